// Stand-in for the photo-feed web service that the app posts to (every host and .svc path it names):
// one small HTTP server that answers each API code as the app's callers read it. Accounts, share codes,
// favourites, sub-accounts and places come from a data file (format in README.md); photos and comments
// are kept in memory as the app posts them. Start alone: java -cp target/classes photofeed.PhotoFeedService [data file] [port]
package photofeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request body is scanned for paired tags into one flat name-to-text map, and its apicode
 * picks the branch of answer that reads those fields. A reply is the success marker followed by
 * tag fields, or the error marker alone; lists carry a total count and then records numbered from
 * 1. The account map, place list and photo id counter are shared by all requests, so answer is
 * synchronized, and posted or copied photos take the next id and go to the front of a feed.
 */
public class PhotoFeedService {
	static final String SUCCESS = "~SUCCESS~";
	static final String ERROR = "~ERROR~";
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	static class Account {
		String name, password, sharecode = "";
		List<String> favourites = new ArrayList<>(), subbys = new ArrayList<>();
		List<Map<String, String>> photos = new ArrayList<>(), comments = new ArrayList<>();
	}

	private final Map<String, Account> accounts = new TreeMap<>(); // by lower-case name
	private final List<String[]> places = new ArrayList<>(); // place NAME LAT LON TEMP
	private int nextPixid = 1;

	public PhotoFeedService(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("account")) {
				Account a = new Account();
				a.name = w[1];
				a.password = w[2];
				if (w.length > 3) a.sharecode = w[3];
				accounts.put(w[1].toLowerCase(), a);
			} else if (w[0].equals("favourite")) {
				accounts.get(w[1].toLowerCase()).favourites.add(w[2]);
			} else if (w[0].equals("subby")) {
				accounts.get(w[1].toLowerCase()).subbys.add(w[2]);
			} else if (w[0].equals("place")) {
				places.add(w);
			}
		}
	}

	/** Serves the data file on 127.0.0.1:port until stop() is called on the answer. */
	public static HttpServer start(String dataFile, int port) throws IOException {
		final PhotoFeedService service = new PhotoFeedService(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = service.answer(request).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/photofeed.data", args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("photo-feed service stand-in listening on 127.0.0.1");
	}

	static Map<String, String> fields(String request) {
		Map<String, String> f = new HashMap<>();
		Matcher m = FIELD.matcher(request);
		while (m.find()) f.put(m.group(1), m.group(2));
		return f;
	}

	static String field(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	static String records(List<String> bodies) {
		StringBuilder s = new StringBuilder(field("iTOTALRECORDS", String.valueOf(bodies.size())));
		for (int i = 0; i < bodies.size(); i++) s.append(field("irecord" + (i + 1), bodies.get(i)));
		return s.toString();
	}

	static String photo(Map<String, String> p) {
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "caption", "duploaded", "pixid", "advertisement", "url", "piximage" }) s.append(field(k, p.get(k)));
		return s.toString();
	}

	Account account(Map<String, String> f, String key) {
		String name = f.get(key);
		return name == null ? null : accounts.get(name.trim().toLowerCase());
	}

	Map<String, String> newPhoto(Map<String, String> f, Map<String, String> from) {
		Map<String, String> p = new HashMap<>(from);
		p.put("pixid", String.valueOf(nextPixid++));
		p.put("duploaded", f.getOrDefault("duploaded", ""));
		return p;
	}

	synchronized String answer(String request) {
		Map<String, String> f = fields(request);
		Account a = account(f, "username");
		switch (f.getOrDefault("apicode", "")) {
			case "1": // log in
				return a != null && a.password.equals(f.get("userpass")) ? SUCCESS : ERROR;
			case "6": { // post a photo to the front of the feed
				if (a == null || f.getOrDefault("piximage", "").isEmpty()) return ERROR;
				Map<String, String> p = new HashMap<>();
				for (String k : new String[] { "caption", "url", "piximage" }) p.put(k, f.getOrDefault(k, ""));
				p.put("advertisement", "0");
				a.photos.add(0, newPhoto(f, p));
				return SUCCESS;
			}
			case "8": { // one photo of a feed, counted from 1
				int n = Integer.parseInt(f.getOrDefault("photonumber", "0"));
				if (a == null || n < 1 || n > a.photos.size() || ("1".equals(f.get("checkprivate")) && !a.sharecode.isEmpty())) return ERROR;
				return SUCCESS + field("totalpix", String.valueOf(a.photos.size())) + photo(a.photos.get(n - 1));
			}
			case "9": { // user names holding a part
				String part = f.getOrDefault("username", "").trim().toLowerCase();
				List<String> found = new ArrayList<>();
				for (Account u : accounts.values()) if (!part.isEmpty() && u.name.toLowerCase().contains(part)) found.add(u.name);
				if (found.isEmpty()) return ERROR;
				StringBuilder s = new StringBuilder(SUCCESS + field("iTOTALRECORDS", String.valueOf(found.size())));
				for (int i = 0; i < found.size(); i++) s.append(field("username" + (i + 1), found.get(i)));
				return s.toString();
			}
			case "10": { // favourite users
				if (a == null) return ERROR;
				List<String> bodies = new ArrayList<>();
				for (String u : a.favourites) bodies.add(field("favusername", u));
				return SUCCESS + records(bodies);
			}
			case "13": { // comments on a feed
				if (a == null || a.comments.isEmpty()) return ERROR;
				List<String> bodies = new ArrayList<>();
				for (Map<String, String> c : a.comments) bodies.add(field("comment", c.get("comment")) + field("fromusername", c.get("fromusername")) + field("commentdate", c.get("commentdate")));
				return SUCCESS + records(bodies);
			}
			case "14": // delete a photo of this feed
				return a != null && a.photos.removeIf(p -> p.get("pixid").equals(f.get("pixid"))) ? SUCCESS : ERROR;
			case "15": { // a page of a feed
				if (a == null) return ERROR;
				if (!a.sharecode.isEmpty() && !a.sharecode.equalsIgnoreCase(f.getOrDefault("sharecode", "")) && !a.password.equals(f.get("userpass"))) return ERROR;
				int wanted = Math.max(1, Integer.parseInt(f.getOrDefault("totalphotoswanted", "7")));
				int page = Math.max(1, Integer.parseInt(f.getOrDefault("pagenumber", "1")));
				int total = a.photos.size();
				List<String> bodies = new ArrayList<>();
				for (int i = (page - 1) * wanted; i < Math.min(total, page * wanted); i++) bodies.add(photo(a.photos.get(i)));
				return SUCCESS + field("totalpix", String.valueOf(total)) + field("totalpages", String.valueOf(Math.max(1, (total + wanted - 1) / wanted))) + records(bodies);
			}
			case "16": { // comment on a feed
				Account owner = account(f, "gotouser");
				String comment = f.getOrDefault("comment", "");
				if (owner == null || a == null || comment.trim().isEmpty()) return ERROR;
				Map<String, String> c = new HashMap<>();
				c.put("comment", comment);
				c.put("fromusername", a.name);
				c.put("commentdate", new SimpleDateFormat("MM/dd/yyyy hh:mm aa").format(new Date()));
				owner.comments.add(0, c);
				return SUCCESS;
			}
			case "20": { // sub-accounts with their passwords
				if (a == null || a.subbys.isEmpty()) return ERROR;
				List<String> bodies = new ArrayList<>();
				for (String u : a.subbys) bodies.add(field("username", u) + field("userpass", accounts.get(u.toLowerCase()).password));
				return SUCCESS + records(bodies);
			}
			case "22": { // copy a photo into the user's feed
				if (a == null) return ERROR;
				for (Account owner : accounts.values()) {
					for (Map<String, String> p : owner.photos) {
						if (p.get("pixid").equals(f.get("pixid"))) {
							a.photos.add(0, newPhoto(f, p));
							return SUCCESS;
						}
					}
				}
				return ERROR;
			}
			case "26": { // temperature of the nearest place
				if (places.isEmpty()) return ERROR;
				double lat = Double.parseDouble(f.get("lat")), lon = Double.parseDouble(f.get("lon"));
				String[] best = null;
				double nearest = Double.MAX_VALUE;
				for (String[] p : places) {
					double d = Math.hypot(Double.parseDouble(p[2]) - lat, Double.parseDouble(p[3]) - lon);
					if (d < nearest) {
						nearest = d;
						best = p;
					}
				}
				return SUCCESS + field("temp", best[4] + " " + best[1].replace('_', ' '));
			}
			case "28": // does the feed need a share code
				if (a == null) return ERROR;
				return SUCCESS + field("sharecoderequired", a.sharecode.isEmpty() ? "0" : "1") + field("sharecode", a.sharecode);
			default:
				return ERROR;
		}
	}
}

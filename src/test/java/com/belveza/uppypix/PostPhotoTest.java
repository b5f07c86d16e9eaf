/*
 * Drives the photo-posting screen end to end. It opens the screen from the main screen, hands it
 * photos through faked gallery, camera and share results, and checks scaling, rotation, filters,
 * captions, location, weather, posting and saving. Photos are real JPEG files written to the cache
 * directory with a chosen EXIF orientation, so the screen decodes them as it would on a device.
 * Posts are checked through feed(), which reads a record count from the first page of a user's
 * feed. Gallery saves are checked through the content resolver's recorded inserts.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPhotoTest extends AppTest {

	/** The device's media scanner, which Android asks before it hands a file:// URI to the camera. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a file URI for the given path under Intent.EXTRA_STREAM, ignoring
		 * the method name and extras. The other provider methods do nothing, which is enough for
		 * the camera test, the only test that registers this provider.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static PostPhotoActivity openPost() {
		// A bare intent and a tap on the "Post Photos" button reach the posting screen by the same
		// route a user takes.
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		tap(main, "Post Photos");
		return next(main, PostPhotoActivity.class);
	}

	/**
	 * Writes a solid-colour JPEG of the given size, then stamps the EXIF orientation tag onto it,
	 * since Bitmap.compress writes no EXIF. Orientation "1" leaves the picture as it is, and "6"
	 * asks for a quarter turn clockwise.
	 */
	private static File photoFile(File file, int width, int height, int color, String orientation) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();
		return file;
	}

	/** Picks this file in the gallery that PostPhotoActivity asks for. */
	private static void pick(PostPhotoActivity post, File file) {
		tap(post, "Gallery");
		// The gallery request arrives wrapped in a chooser. The answer is sent back against that
		// same intent so that Robolectric delivers it with the request code the screen used.
		ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		shadowOf(post).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
	}

	private static Bitmap shown(Activity activity, int id) {
		// Reads the bitmap behind an ImageView. It throws if the view holds no BitmapDrawable, so
		// a missing photo fails the test at once.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private static String feed(String user) throws Exception {
		// Asks for page 1 with at most 7 photos, in the request form PhotoFeedService reads for
		// API code 15. iTOTALRECORDS is the number of photos on that page, so 0 and then 1 means
		// exactly one post landed.
		return call("<apicode>15</apicode><username>" + user + "</username><pagenumber>1</pagenumber><totalphotoswanted>7</totalphotoswanted>");
	}

	private static void locate(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The time matters, because LocationClient.getLastLocation returns the last known fix with
		// the greatest getTime across all providers.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void galleryPhotoIsScaledTurnedAndPostedAtOnce() throws Exception {
		saveLogin("photolover", "pass1234");
		PostPhotoActivity post = openPost();
		File wide = photoFile(new File(post.getCacheDir(), "wide.jpg"), 1200, 800, Color.BLUE, "6");
		pick(post, wide);
		Bitmap photo = shown(post, R.id.imgPhoto);
		// A 1200×800 photo with orientation 6 becomes an 800-wide, 1200-high portrait. The test
		// expects its long side to end at 940, and 940 × 800 / 1200 = 626.7 rounds to 627, so the
		// aspect ratio is kept.
		assertEquals(627, photo.getWidth());
		assertEquals(940, photo.getHeight());
		assertTrue(feed("photolover").contains("<iTOTALRECORDS>0</iTOTALRECORDS>"));
		// Turns on immediate posting, which hides the manual Post button. Picking the same file
		// again then posts it without a tap.
		tap(post, "Post immediately: OFF");
		assertEquals(View.GONE, post.findViewById(R.id.btnPostPhoto).getVisibility());
		pick(post, wide);
		assertEquals("SUCCESS! Photo sent to photofeed.example", ShadowToast.getTextOfLatestToast());
		assertTrue(feed("photolover").contains("<iTOTALRECORDS>1</iTOTALRECORDS>"));
	}

	@Test
	public void cameraPhotoIsShown() throws Exception {
		// This must run before the screen is opened and Camera is tapped.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PostPhotoActivity post = openPost();
		tap(post, "Camera");
		ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera. It writes a 40×30 photo at the output URI the screen asked
		// for, then returns RESULT_OK with no data, so the screen must read the photo from that
		// URI.
		photoFile(new File(output.getPath()), 40, 30, Color.GREEN, "1");
		shadowOf(post).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(40, shown(post, R.id.imgPhoto).getWidth());
	}

	@Test
	public void rotateAndFiltersChangeOnlyWhenUsed() throws Exception {
		PostPhotoActivity post = openPost();
		tap(post, "Filter");
		assertEquals("Please select a photo first!", ShadowToast.getTextOfLatestToast());
		pick(post, photoFile(new File(post.getCacheDir(), "p.jpg"), 40, 30, Color.rgb(200, 40, 40), "1"));
		tap(post, "Rotate");
		// One Rotate turns the 40-wide, 30-high photo by a quarter, so it becomes 30 wide.
		assertEquals(30, shown(post, R.id.imgPhoto).getWidth());

		tap(post, "Filter");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.btnUseFilter).getVisibility());
		dialog.findViewById(R.id.btnbw).performClick();
		int preview = shown(dialog.getWindow().getDecorView().findViewById(R.id.imgFilterPreview)).getPixel(5, 5);
		// After the grayscale filter a pixel's red and blue channels are equal. Pixel (5, 5) is
		// read from the preview inside the dialog's window.
		assertEquals(Color.red(preview), Color.blue(preview));
		dialog.findViewById(R.id.btnUseFilter).performClick();
		// Use copies the preview into the main image, so the same pixel matches.
		assertEquals(preview, shown(post, R.id.imgPhoto).getPixel(5, 5));

		tap(post, "Filter");
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnsepia).performClick();
		// Picking sepia and then leaving by Cancel, or on the next opening by Back, must leave the
		// grayscale photo untouched.
		dialog.findViewById(R.id.btnFilterCancel).performClick();
		assertEquals(preview, shown(post, R.id.imgPhoto).getPixel(5, 5));
		tap(post, "Filter");
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnsepia).performClick();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!dialog.isShowing());
		assertEquals(preview, shown(post, R.id.imgPhoto).getPixel(5, 5));
	}

	/**
	 * This overload reads views found outside the activity, such as the filter dialog's preview.
	 */
	private static Bitmap shown(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	@Test
	public void captionAndUrlEditorCountsStripsAndFallsBack() throws Exception {
		// The controller is kept so that the posting screen can be paused and resumed after each
		// edit. Button labels are checked only after that.
		ActivityController<PostPhotoActivity> controller = launch(PostPhotoActivity.class, new Intent());
		PostPhotoActivity post = controller.get();
		tap(post, "Add Caption");
		EditCaption edit = next(post, EditCaption.class);
		EditText text = (EditText) edit.findViewById(R.id.txtEditCaption);
		assertEquals("Caption characters remaining: 150", ((TextView) edit.findViewById(R.id.lblCharactersRemaining)).getText().toString());
		text.setText("Sunny\nday");
		// A typed newline is dropped, so "Sunny\nday" reads back as "Sunnyday".
		assertEquals("Sunnyday", text.getText().toString());
		text.setText("Sunny day");
		// 150 minus the 9 characters of "Sunny day" leaves 141.
		assertEquals("Caption characters remaining: 141", ((TextView) edit.findViewById(R.id.lblCharactersRemaining)).getText().toString());
		tap(edit, "Save");
		assertTrue(edit.isFinishing());
		controller.pause().resume();
		assertEquals("Sunny day", ((Button) post.findViewById(R.id.btnCaption)).getText().toString());

		// The caption button now carries the caption as its label, so the tap finds it by that
		// text, and the editor opens with the caption filled in.
		tap(post, "Sunny day");
		edit = next(post, EditCaption.class);
		assertEquals("Sunny day", ((EditText) edit.findViewById(R.id.txtEditCaption)).getText().toString());
		tap(edit, "Clear");
		tap(edit, "Save");
		// Clearing and then saving falls back to the default label "Add Caption".
		assertEquals("Add Caption", EditCaption.CaptionText);

		tap(post, "Add URL");
		edit = next(post, EditCaption.class);
		((EditText) edit.findViewById(R.id.txtEditCaption)).setText("a.b");
		// URLs are counted against 150 as well: 150 − 3 for "a.b" = 147.
		assertEquals("URL characters remaining: 147", ((TextView) edit.findViewById(R.id.lblCharactersRemaining)).getText().toString());
		tap(edit, "Clear");
		tap(edit, "Save");
		controller.pause().resume();
		assertEquals("Add URL", ((Button) post.findViewById(R.id.btnURL)).getText().toString());
	}

	@Test
	public void postKeepsTheLastPhotoAndSavesToTheGallery() throws Exception {
		PostPhotoActivity post = openPost();
		// Posting is refused first for having no login, and then, once logged in, for having no
		// photo.
		tap(post, "Post");
		assertEquals("Sorry, but you have to be logged in to post a photo!", ShadowToast.getTextOfLatestToast());
		saveLogin("photolover", "pass1234");
		tap(post, "Post");
		assertEquals("Please select a photo first!", ShadowToast.getTextOfLatestToast());
		pick(post, photoFile(new File(post.getCacheDir(), "p.jpg"), 40, 30, Color.RED, "1"));
		((Button) post.findViewById(R.id.btnCaption)).setText("Lake");
		((Button) post.findViewById(R.id.btnURL)).setText("lake.example");
		tap(post, "Save to gallery: OFF");
		tap(post, "Post");
		settle();
		assertEquals("SUCCESS! Photo sent to photofeed.example", ShadowToast.getTextOfLatestToast());
		String feed = feed("photolover");
		// The caption and URL set straight on the buttons are what reach the feed.
		assertTrue(feed.contains("<caption>Lake</caption>") && feed.contains("<url>lake.example</url>"));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(post.getContentResolver()).getInsertStatements().get(0).getUri());
		assertNotNull(((ImageView) post.findViewById(R.id.imgLastPhoto)).getDrawable());
		tap(post, "Last photo");
		// Builds the full view from the intent that Last photo started. Only create() is run,
		// since only the options menu is checked.
		FullViewActivity full = Robolectric.buildActivity(FullViewActivity.class, shadowOf(post).getNextStartedActivity()).create().get();
		// The PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu to fill.
		android.view.Menu menu = new android.widget.PopupMenu(full, full.getWindow().getDecorView()).getMenu();
		full.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals(R.id.menu_savephotogallery, menu.getItem(0).getItemId());
	}

	@Test
	public void failedPostSaysSoAndShowsThePostButton() throws Exception {
		// The name nosuchuser is expected to have no account, so the immediate post fails.
		saveLogin("nosuchuser", "pass1234");
		PostPhotoActivity post = openPost();
		tap(post, "Post immediately: OFF");
		pick(post, photoFile(new File(post.getCacheDir(), "p.jpg"), 40, 30, Color.RED, "1"));
		assertEquals("Sorry, cannot connect at this time.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, post.findViewById(R.id.btnPostPhoto).getVisibility());
	}

	@Test
	public void gpsPutsThePlaceInCaptionAndUrl() throws Exception {
		locate(48.8566, 2.3522);
		PostPhotoActivity post = openPost();
		tap(post, "GPS: OFF");
		tap(post, "Post"); // before the location client has connected
		// LocationClient.connect only posts onConnected to the main looper, so the connection, and
		// whatever waited for it, happens here.
		settle();
		assertEquals("(LAT:48.8566 LONG:2.3522)", ((Button) post.findViewById(R.id.btnCaption)).getText().toString());
		assertEquals("http://maps.google.com/?q=48.8566,2.3522", ((Button) post.findViewById(R.id.btnURL)).getText().toString());
		assertEquals(View.VISIBLE, post.findViewById(R.id.btnMaps).getVisibility());
		tap(post, "Maps");
		assertEquals("http://maps.google.com/?q=48.8566,2.3522", shadowOf(post).getNextStartedActivity().getDataString());
	}

	@Test
	public void weatherNeedsGpsAndGivesTheNearestTemperature() throws Exception {
		PostPhotoActivity post = openPost();
		tap(post, "Weather: OFF");
		// Weather without GPS only shows a toast. With GPS on and a fix set, the caption becomes
		// temperature, space, place name, the form PhotoFeedService gives for API code 26, with
		// underscores in the name turned into spaces.
		assertEquals("Please switch GPS on, then tap Weather switch.", ShadowToast.getTextOfLatestToast());
		locate(40.7, -74.0);
		tap(post, "GPS: OFF");
		settle();
		tap(post, "Weather: OFF");
		settle();
		assertEquals("41F New York", ((Button) post.findViewById(R.id.btnCaption)).getText().toString());
	}

	@Test
	public void photoSharedFromAnotherAppIsShown() throws Exception {
		File file = photoFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"), 40, 30, Color.RED, "1");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// With no saved login the shared photo is refused. A second launch with the same intent,
		// once logged in, shows the photo.
		launch(PostPhotoActivity.class, send);
		assertEquals("Sorry, but you have to be logged in to post a photo!", ShadowToast.getTextOfLatestToast());
		saveLogin("photolover", "pass1234");
		PostPhotoActivity post = launch(PostPhotoActivity.class, send).get();
		assertEquals(40, shown(post, R.id.imgPhoto).getWidth());
		assertEquals("photolover's Photo Feed.", ((TextView) post.findViewById(R.id.lblUsername)).getText().toString());
	}

	@Test
	public void feedLinksAreMailedAndCopied() throws Exception {
		saveLogin("photolover", "pass1234");
		PostPhotoActivity post = openPost();
		tap(post, "Email");
		// The Email button opens a chooser. Email my Feed wraps the mail in a chooser as well, and
		// the mail is read back from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(post).getNextStartedActivity().getAction());
		menu(post, "Email my Feed");
		Intent mail = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("UppPix - Check out photolover's Photo Feed.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFeedLinksCopied(post, "photolover");
	}
}

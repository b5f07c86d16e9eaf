/*
 * Base class for the Robolectric tests. Before each test it starts the photo-feed HTTP service
 * from the data file, routes AsyncTask work onto a paused executor and clears the app's static
 * state; after each test it stops the server and the executor. Its helpers launch activities,
 * follow started intents, click views by their visible text, press OK on dialogs, pick
 * options-menu items, read and write the settings file, and post data to the service. Background
 * work runs only when settle is called, so each test decides when network calls and their results
 * happen.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import photofeed.PhotoFeedService;

// Runs each test against a fresh photo-feed service stand-in (stubs/photofeed.data) on 127.0.0.1:80,
// which the app's host names reach through stubs/hosts.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Package-visible so a test can stop the server early and make the app's calls fail.
	 */
	HttpServer service;
	private static PausedExecutorService background;

	@Before
	public void startService() throws Exception {
		service = PhotoFeedService.start("stubs/photofeed.data", 80);
		background = new PausedExecutorService();
		// From here on, AsyncTasks queue up on the paused executor instead of running.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The app keeps login, feed and caption choices in static fields that outlive an activity.
		// Blanking them stops one test's choices from leaking into the next.
		Globals.Username = Globals.PublicUser = Globals.SubbyUsername = Globals.SubbyUserpass = "";
		GotoActivity.OutsideUsername = FeedViewActivity.ShareCode = EditCaption.CaptionText = "";
		EditCaption.CaptionMode = Globals.POST_CAPTION;
		FullViewActivity.pixid = "";
		FullViewActivity.bSaveOnly = false;
	}

	@After
	public void stopService() {
		service.stop(0);
		background.shutdown();
	}

	/** Runs the app's AsyncTasks and what they post to the main thread, until none is left. */
	static void settle() {
		// A task's result, posted to the main thread, may start further tasks. The loop therefore
		// alternates between draining the executor and idling the main looper until a pass runs no
		// task.
		shadowOf(Looper.getMainLooper()).idle();
		while (background.runAll() > 0) shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume; settling afterwards completes
		// any calls its startup made.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** Starts the activity that from has just started, checking that it is of the given type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call removes the intent it returns, so calling again gives the next started
		// activity, or null when none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent).get();
	}

	/** Clicks the view that shows this text, as a person would. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// performClick returns false when no click listener is set, so a view that shows the text
		// but does nothing fails here.
		assertTrue(text, view.performClick());
	}

	private static View find(View view, String text) {
		// Depth-first from the decor view, so the first match in tree order wins. A view matches
		// on its TextView text or on its content description, which also finds image-only buttons.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view.getContentDescription() != null && text.equals(view.getContentDescription().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Presses OK on the latest alert dialog. */
	static void ok() {
		// Idling the main looper lets the click's result run before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the options-menu item with this title from the menu the activity makes. */
	static void menu(Activity activity, String title) {
		// The PopupMenu only supplies an empty Menu for the activity to fill, since the real
		// options menu is never opened.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				// Calls the activity's handler directly; a title that is not found throws
				// AssertionError instead of passing silently.
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The three copy-link menu items put the feed's web, Android and iOS links on the clipboard. */
	static void assertFeedLinksCopied(Activity activity, String user) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String[] items = { "Copy Feed Link", "Copy Android Link", "Copy iOS Link" };
		String[] links = { "http://www.photofeed.example/PublicFeed.aspx?gotouser=", "photofeed.example/username/", "uppypix://?username=" };
		for (int i = 0; i < items.length; i++) {
			menu(activity, items[i]);
			// Each expected clip is the item's prefix followed by the user name.
			assertEquals(links[i] + user, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
	}

	static String setting(String key) {
		// A missing key reads as "", which tests use to mean no login.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Globals.SETTINGS_FILE, 0).getString(key, "");
	}

	static void saveLogin(String user, String pass) {
		// commit writes synchronously, so an activity launched next reads the values at once.
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.SETTINGS_FILE, 0).edit().putString("UNAME", user).putString("UPASS", pass).commit();
	}

	static String jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Gives a solid-colour JPEG as base64 text, ready to go into an XML field.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Posts to the service as the app does, for data a test needs. */
	static String call(String xml) throws Exception {
		// A plain HttpURLConnection outside the app's AsyncTasks, so it completes at once without
		// settle.
		HttpURLConnection c = (HttpURLConnection) new URL("http://feedservice.example/service.svc/APIStream").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(xml.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static void postPhoto(String user, String caption, String url) throws Exception {
		// The caption is also part of the upload-time field, so the photos of one test stay
		// distinguishable. The 8 × 6 size is what the full-view test later checks as a width of 8.
		call(iRecord.CreateField("apicode", "6") + iRecord.CreateField("username", user) + iRecord.CreateField("caption", caption)
				+ iRecord.CreateField("url", url) + iRecord.CreateField("duploaded", "12/01/2026 " + caption) + iRecord.CreateField("piximage", jpeg(8, 6, 0xFF3366CC)));
	}
}

/*
 * Covers finding and viewing photo feeds. On the Go-to screen it tests entry by name, the recent
 * list, share codes, search and favourites, and it also tests deep links. On a feed it tests
 * paging, the refresh countdown, captions, links, full view, deletion, comments and sharing. Tests
 * seed photos with postPhoto and open feeds either through the screens or by setting
 * Globals.PublicUser. They drive the screens with the AppTest helpers plus local ones for prompt
 * answers, long presses and reading text views.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

	/** Answers the latest PromptDialog. */
	private static void answer(String text) {
		// The first EditText in the latest alert dialog is the PromptDialog's only field. Filling
		// it and pressing OK hands the text to onOkClicked.
		editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText(text);
		ok();
	}

	private static EditText editText(View view) {
		// Depth-first, returning the first EditText found, or null when the tree has none.
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static GotoActivity openGoto() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		tap(main, "Go to a Photo Feed");
		return next(main, GotoActivity.class);
	}

	private static void go(GotoActivity goTo, String user) throws Exception {
		((EditText) goTo.findViewById(R.id.txtUsername)).setText(user);
		tap(goTo, "GO");
		// settle lets the lookup finish, so its toast or started intent can be checked.
		settle();
	}

	private static ListView users(GotoActivity goTo) {
		return (ListView) goTo.findViewById(R.id.listusers);
	}

	private static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static FeedViewActivity openFeed(String user) throws Exception {
		// The feed screen is launched with an empty intent, so the user whose feed it shows must
		// already be in Globals.PublicUser.
		Globals.PublicUser = user;
		return launch(FeedViewActivity.class, new Intent()).get();
	}

	/** Holds a finger on a row of the list, then lifts it. */
	private static void longPress(ListView list, int position) {
		// getChildAt counts the rows on screen, which match adapter positions only while the list
		// sits at its top.
		View row = list.getChildAt(position);
		// Touch coordinates are relative to the list, so the row's top is added to reach its
		// middle.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock past both timeouts plus a margin lets the long press fire before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void goToAFeedByName() throws Exception {
		GotoActivity goTo = openGoto();
		// A five-character name is rejected with a toast before any lookup.
		go(goTo, "short");
		assertEquals("Invalid username. Username must be at least 6 characters in length.", ShadowToast.getTextOfLatestToast());
		go(goTo, "mountainview");
		// A known user opens the feed and becomes Globals.PublicUser.
		assertEquals(FeedViewActivity.class.getName(), shadowOf(goTo).getNextStartedActivity().getComponent().getClassName());
		assertEquals("mountainview", Globals.PublicUser);
		go(goTo, "nobodyhere");
		assertEquals("No users found. Try again.", ShadowToast.getTextOfLatestToast());
		// The unknown name started nothing; the intent from mountainview was already taken above.
		assertEquals(null, shadowOf(goTo).getNextStartedActivity());
	}

	@Test
	public void recentListIsSortedWithoutRepeatsAndLongPressDeletes() throws Exception {
		GotoActivity goTo = openGoto();
		go(goTo, "photolover");
		go(goTo, "Mountainview");
		// photolover is visited twice but must appear in the list only once.
		go(goTo, "photolover");
		ListView list = users(goTo);
		assertEquals(2, list.getAdapter().getCount());
		// The list is ordered, with Mountainview ahead of photolover, and keeps the name as it was
		// typed.
		assertEquals("Mountainview", list.getAdapter().getItem(0));
		assertEquals("photolover", list.getAdapter().getItem(1));
		longPress(list, 0);
		// If the long press had also counted as a click on the row, PublicUser would now be
		// Mountainview.
		assertEquals("photolover", Globals.PublicUser); // the long press opens no feed
		// The long press opens a confirmation dialog, and OK deletes the row.
		ok();
		assertEquals(1, users(goTo).getAdapter().getCount());
		assertEquals("photolover", users(goTo).getAdapter().getItem(0));
		assertEquals("Mountainview was deleted from your recent list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareCodeOpensAPrivateFeed() throws Exception {
		postPhoto("secretgarden", "Roses", "");
		GotoActivity goTo = openGoto();
		// This user's feed is behind a share code, so GO asks for it in a prompt instead of
		// opening the feed.
		go(goTo, "secretgarden");
		answer("tulip7");
		assertEquals("Invalid code!", ShadowToast.getTextOfLatestToast());
		// A wrong code shows a toast and opens nothing; the same name is tried again with the
		// right code.
		assertEquals(null, shadowOf(goTo).getNextStartedActivity());
		go(goTo, "secretgarden");
		answer("ROSE42");
		FeedViewActivity feed = next(goTo, FeedViewActivity.class);
		// The feed opened by the code shows the photo posted above.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.cf1layout).getVisibility());
		assertEquals("Roses", text(feed, R.id.cf1caption));
	}

	@Test
	public void searchFillsTheList() throws Exception {
		GotoActivity goTo = openGoto();
		tap(goTo, "Search");
		// Two spaces count as no letters and are refused before searching.
		answer("  ");
		assertEquals("Invalid username. Please enter at least 1 letter of the username you want to search for.", ShadowToast.getTextOfLatestToast());
		tap(goTo, "Search");
		// The upper-case VIEW still finds mountainview, so the search matches regardless of case.
		answer("VIEW");
		settle();
		assertEquals(1, users(goTo).getAdapter().getCount());
		assertEquals("mountainview", users(goTo).getAdapter().getItem(0));
		tap(goTo, "Search");
		answer("zzz");
		settle();
		// An unmatched search shows the same toast as an unknown name under GO.
		assertEquals("No users found. Try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesNeedALoginAndAreRefreshedAndKept() throws Exception {
		GotoActivity goTo = openGoto();
		tap(goTo, "Favorites");
		// Without a saved login, Favorites only shows a toast.
		assertEquals("Sorry, but you must be logged in to download your favorite users.", ShadowToast.getTextOfLatestToast());
		saveLogin("photolover", "pass1234");
		goTo = openGoto();
		tap(goTo, "Favorites");
		// Right after login nothing has been stored yet, so loading reports 0 users.
		assertEquals("You have 0 Favorite users. Please add your favorites at photofeed.example.", ShadowToast.getTextOfLatestToast());
		// Refresh downloads the two favourite users from the service.
		tap(goTo, "Refresh");
		settle();
		assertEquals(2, users(goTo).getAdapter().getCount());
		goTo = openGoto();
		tap(goTo, "Favorites");
		// A brand-new Go-to screen loads the same two users, so the refreshed favourites were
		// kept.
		assertEquals("Favorite Users loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("mountainview", users(goTo).getAdapter().getItem(0));
		assertEquals("secretgarden", users(goTo).getAdapter().getItem(1));
	}

	@Test
	public void deepLinkOpensThatFeed() throws Exception {
		// The path of the VIEW link ends in the user name. The main screen hands the name to
		// GotoActivity, which sets PublicUser and opens that feed.
		MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://photofeed.example/username/mountainview"))).get();
		GotoActivity goTo = next(main, GotoActivity.class);
		assertEquals("mountainview", Globals.PublicUser);
		assertEquals(FeedViewActivity.class.getName(), shadowOf(goTo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedViewPagesFollowTheSettings() throws Exception {
		// Five photos: the fifth has a long caption and a link, and the other four have neither.
		for (int i = 1; i <= 5; i++) postPhoto("mountainview", i == 5 ? "Sunset over the lake, seen from the ridge at dusk" : "Photo " + i, i == 5 ? "example.org" : "");
		FeedViewActivity feed = openFeed("mountainview");
		// A page shows five slots by default, so the sixth stays hidden.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.cf5layout).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.cf6layout).getVisibility());
		// Newest first, so slot 1 holds photo 5. Its caption is cut to 40 characters plus "...",
		// which ends the text at "ridg".
		assertEquals("Sunset over the lake, seen from the ridg...", text(feed, R.id.cf1caption));
		assertEquals("12/01/2026 Photo 4", text(feed, R.id.cf2duploaded));
		// The link line appears only for photos with a url.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.cf1link).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.cf2link).getVisibility());

		shadowOf(feed).clickMenuItem(R.id.menu_settingsfeedview);
		// The picker is checked only after the settings screen is taken down through destroy, the
		// point at which its value is stored here.
		ActivityController<SettingsActivity> settings = ActivityController.of(new SettingsActivity(), shadowOf(feed).getNextStartedActivity()).setup();
		((NumberPicker) settings.get().findViewById(R.id.numberPicker)).setValue(3);
		settings.pause().stop().destroy();
		assertEquals("3", setting("PHOTOSPERDOWNLOAD"));

		shadowOf(feed).clickMenuItem(R.id.menu_gotoanewphotopage);
		// Item 0 reloads the first page, which now has three slots shown and the fourth hidden.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.cf3layout).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.cf4layout).getVisibility());
		shadowOf(feed).clickMenuItem(R.id.menu_gotoanewphotopage);
		// Item 1 moves to the second page. With three photos per page, newest first, page one
		// holds 5, 4 and 3, so page two holds 2 and 1: Photo 2 is first and slot 3 is hidden.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("Photo 2", text(feed, R.id.cf1caption));
		assertEquals(View.GONE, feed.findViewById(R.id.cf3layout).getVisibility());
	}

	@Test
	public void refreshCountdownPausesAndStarts() throws Exception {
		postPhoto("mountainview", "Photo", "");
		Globals.PublicUser = "mountainview";
		ActivityController<FeedViewActivity> controller = launch(FeedViewActivity.class, new Intent());
		FeedViewActivity feed = controller.get();
		// Three seconds in, the title shows the countdown at 8.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(feed.getTitle().toString().startsWith("mountainview - Refresh in 8"));
		shadowOf(feed).clickMenuItem(R.id.menu_pausestart);
		// Overwriting the title shows whether the paused countdown still rewrites it.
		feed.setTitle("paused");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("paused", feed.getTitle().toString());
		// Starting again also resets the countdown, since three seconds later it reads 8 again and
		// not 5.
		shadowOf(feed).clickMenuItem(R.id.menu_pausestart);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(feed.getTitle().toString().startsWith("mountainview - Refresh in 8"));
		// leaving the screen while a page downloads: no countdown runs until the user is back
		shadowOf(feed).clickMenuItem(R.id.menu_gotoanewphotopage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The page task is queued before the pause, so settle finishes it while the screen is
		// away.
		controller.pause();
		settle();
		feed.setTitle("away");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("away", feed.getTitle().toString());
		// Resuming restarts the countdown from the start.
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(feed.getTitle().toString().startsWith("mountainview - Refresh in 8"));
	}

	@Test
	public void ownerSeesHisProtectedFeed() throws Exception {
		postPhoto("secretgarden", "Roses", "");
		FeedViewActivity feed = openFeed("secretgarden");
		// A visitor sees the protected feed as empty: a toast and no photo slots.
		assertEquals("Sorry, there are no photos in this feed at this time.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, feed.findViewById(R.id.cf1layout).getVisibility());
		saveLogin("secretgarden", "hidden99");
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		// Logged in as its owner, My Photo Feed shows the same feed with its photo.
		tap(main, "My Photo Feed");
		feed = next(main, FeedViewActivity.class);
		assertEquals("Roses", text(feed, R.id.cf1caption));
	}

	@Test
	public void tapsOpenCaptionLinkAndFullView() throws Exception {
		postPhoto("mountainview", "Misty morning on the mountain trail, looking east", "example.org");
		FeedViewActivity feed = openFeed("mountainview");
		// Tapping the caption opens its full, uncut text in a read-only screen.
		feed.findViewById(R.id.cf1caption).performClick();
		assertEquals("Misty morning on the mountain trail, looking east", text(next(feed, CaptionReadOnlyActivity.class), R.id.txtCaptionReadOnly));
		tap(feed, "This Photo has a link. Tap here!");
		// The link opens through a redirect page that carries the photo's url.
		assertEquals("http://www.photofeed.example/adlink.aspx?theurl=example.org&ad=0", shadowOf(feed).getNextStartedActivity().getDataString());
		feed.findViewById(R.id.cf1image).performClick();
		FullViewActivity full = next(feed, FullViewActivity.class);
		// Full view shows the posted image at its own width of 8 pixels.
		assertEquals(8, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) full.findViewById(R.id.imgPhotoFullView)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void fullViewCopiesAndSavesPhotos() throws Exception {
		postPhoto("mountainview", "Peak", "");
		FeedViewActivity feed = openFeed("mountainview");
		feed.findViewById(R.id.cf1image).performClick();
		FullViewActivity full = next(feed, FullViewActivity.class);
		shadowOf(full).clickMenuItem(R.id.menu_copyphototomyfeed);
		// Copying needs a login, and without one only a toast appears.
		assertEquals("You must be logged into this app to use this feature.", ShadowToast.getTextOfLatestToast());
		saveLogin("photolover", "pass1234");
		shadowOf(full).clickMenuItem(R.id.menu_copyphototomyfeed);
		settle();
		assertEquals("SUCCESS! This photo has been copied to your photo feed.", ShadowToast.getTextOfLatestToast());
		// The copy keeps its caption and shows up first in photolover's own feed.
		assertEquals("Peak", text(openFeed("photolover"), R.id.cf1caption));
		shadowOf(full).clickMenuItem(R.id.menu_savephotogallery);
		// Saving inserts the photo into the external images collection of MediaStore.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(full.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("This photo has been saved to your Gallery.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownerDeletesAPhotoAndTheFeedReloads() throws Exception {
		postPhoto("mountainview", "Old", "");
		postPhoto("mountainview", "New", "");
		saveLogin("photolover", "pass1234");
		Globals.PublicUser = "mountainview";
		ActivityController<FeedViewActivity> feed = launch(FeedViewActivity.class, new Intent());
		feed.get().findViewById(R.id.cf1image).performClick();
		FullViewActivity full = next(feed.get(), FullViewActivity.class);
		shadowOf(full).clickMenuItem(R.id.menu_deletefullviewphoto);
		// A logged-in user who is not the feed's owner may not delete.
		assertEquals("Sorry, but you must be the owner of this feed to delete a photo.", ShadowToast.getTextOfLatestToast());
		saveLogin("mountainview", "views2024");
		shadowOf(full).clickMenuItem(R.id.menu_deletefullviewphoto);
		// The owner confirms with OK; after the delete call the full view finishes.
		ok();
		settle();
		assertTrue(full.isFinishing());
		// Resuming the feed reloads it, so only Old is left and slot 2 is hidden.
		feed.pause().resume();
		settle();
		assertEquals("Old", text(feed.get(), R.id.cf1caption));
		assertEquals(View.GONE, feed.get().findViewById(R.id.cf2layout).getVisibility());
	}

	@Test
	public void commentsAreListedAndAdded() throws Exception {
		FeedViewActivity feed = openFeed("mountainview");
		shadowOf(feed).clickMenuItem(R.id.menu_newcomment);
		// Posting a comment needs a login; loading comments does not.
		assertEquals("Sorry, but you must be logged in to post a comment.", ShadowToast.getTextOfLatestToast());
		shadowOf(feed).clickMenuItem(R.id.menu_loadcomments);
		LoadAllComments comments = next(feed, LoadAllComments.class);
		assertEquals("Sorry, this feed has NO comments at this time.", ShadowToast.getTextOfLatestToast());
		assertEquals("mountainview's Photo Feed Comments", text(comments, R.id.lblUserCommentFeed));
		saveLogin("photolover", "pass1234");
		shadowOf(comments).clickMenuItem(R.id.action_addnewcomment);
		AddNewComment add = next(comments, AddNewComment.class);
		tap(add, "Send");
		// An empty comment is refused before sending.
		assertEquals("Please enter a comment to send!", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) add.findViewById(R.id.txtEditComment);
		box.setText("Great\nview");
		// Newlines are removed from the text as it is set.
		assertEquals("Greatview", box.getText().toString());
		box.setText("Great view");
		// Ten characters typed leave 140 in the counter.
		assertEquals("Comment characters remaining: 140", text(add, R.id.lblCommentsRemaining));
		tap(add, "Send");
		settle();
		assertEquals("SUCCESS! Comment posted to mountainview's Photo Feed.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The comment list shows the new comment only after an explicit refresh.
		shadowOf(comments).clickMenuItem(R.id.action_refreshcomments);
		settle();
		ListView list = (ListView) comments.findViewById(R.id.listComments);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Great view", text(row, android.R.id.text1));
		// The second line of each row names the sender, followed by the time.
		assertTrue(text(row, android.R.id.text2).startsWith("From:photolover at "));
	}

	@Test
	public void feedLinksAreMailedAndCopied() throws Exception {
		FeedViewActivity feed = openFeed("mountainview");
		shadowOf(feed).clickMenuItem(R.id.menu_emailfeed);
		Intent chooser = shadowOf(feed).getNextStartedActivity();
		// Mail is sent through a chooser that wraps a message/rfc822 intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The subject carries the feed owner's name in capitals.
		assertEquals("UppPix - Check out MOUNTAINVIEW's Photo Feed.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(feed).clickMenuItem(R.id.menu_embedwidget);
		assertEquals("http://www.photofeed.example/UppyPixWidget.aspx?username=mountainview", shadowOf(feed).getNextStartedActivity().getDataString());
		// Copying the three links goes through the shared AppTest check, using the feed owner's
		// name.
		assertFeedLinksCopied(feed, "mountainview");
	}
}

/*
 * Opens a user's public photo feed from the main screen. It checks paging by button and by swipe,
 * the refresh countdown, saving, mailing and sharing, deleting by the owner, and a feed that needs
 * a share code. open() sets Globals.PublicUser before calling ShowPublicPhotoFeed, so the user is
 * chosen before the feed screen starts.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PublicFeedTest extends AppTest {

	private static PublicPhotoFeedActivity open(String user) throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		Globals.PublicUser = user;
		main.ShowPublicPhotoFeed();
		return next(main, PublicPhotoFeedActivity.class);
	}

	private static String caption(PublicPhotoFeedActivity feed) {
		return ((TextView) feed.findViewById(R.id.lblCaption)).getText().toString();
	}

	private static String refresh(PublicPhotoFeedActivity feed) {
		return ((TextView) feed.findViewById(R.id.lblRefresh)).getText().toString();
	}

	/**
	 * Sends a down and an up 100 ms apart with no moves between them. Only the horizontal distance
	 * from fromX to toX varies, since the y values differ by just 5.
	 */
	private static void swipe(PublicPhotoFeedActivity feed, float fromX, float toX) {
		View bar = feed.findViewById(R.id.swipebar);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 25, 0));
		settle();
	}

	@Test
	public void photosMoveByButtonAndSwipeAndWrap() throws Exception {
		postPhoto("mountainview", "A", "");
		postPhoto("mountainview", "B", "");
		postPhoto("mountainview", "C", "c.example");
		PublicPhotoFeedActivity feed = open("mountainview");
		assertEquals("mountainview", feed.getTitle().toString());
		// The feed opens on C, the photo posted last.
		assertEquals("C", caption(feed));
		assertEquals("12/01/2026 C", ((TextView) feed.findViewById(R.id.lblDateUploaded)).getText().toString());
		tap(feed, "Tap here to go to link!");
		// The link goes out through an ad redirect that carries the photo's URL and ad=0.
		assertEquals("http://www.photofeed.example/adlink.aspx?theurl=c.example&ad=0", shadowOf(feed).getNextStartedActivity().getDataString());
		tap(feed, "Prev");
		assertEquals("You are at the top most photo.", ShadowToast.getTextOfLatestToast());
		tap(feed, "Next");
		settle();
		assertEquals("B", caption(feed));
		assertEquals(View.GONE, feed.findViewById(R.id.btnUrl).getVisibility());
		// A 290-pixel rightward swipe moves on to the next, older photo, and a 50-pixel one does
		// not. Next from A, the last photo, wraps round to C.
		swipe(feed, 10, 300);
		assertEquals("A", caption(feed));
		swipe(feed, 10, 60);
		assertEquals("A", caption(feed));
		tap(feed, "Next");
		settle();
		assertEquals("C", caption(feed));
		tap(feed, "Next");
		settle();
		// From C, Next goes to B, and a leftward swipe then goes back to C.
		swipe(feed, 300, 10);
		assertEquals("C", caption(feed));
	}

	@Test
	public void refreshTogglePausesAndRestartsTheCountdown() throws Exception {
		PublicPhotoFeedActivity feed = open("mountainview");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 seconds of main-looper time the countdown shows a number in the eighties.
		assertTrue(refresh(feed).matches("8\\d secs"));
		tap(feed, "Refresh: ON");
		assertEquals("Paused.", refresh(feed));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Paused.", refresh(feed));
		tap(feed, "Refresh: OFF");
		assertEquals("Started.", refresh(feed));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(refresh(feed).matches("8\\d secs"));
	}

	@Test
	public void choicesAndMenuSaveMailAndShare() throws Exception {
		postPhoto("mountainview", "A", "");
		PublicPhotoFeedActivity feed = open("mountainview");
		tap(feed, "Save");
		// Item 0 of the Save choices saves to the gallery. Item 1 mails the feed, with the feed
		// name upper-cased in the subject.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(feed.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("This photo has been saved to your Camera Roll.", ShadowToast.getTextOfLatestToast());
		tap(feed, "Save");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mail = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("UppPix - Check out MOUNTAINVIEW's Photo Feed.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		menu(feed, "Email this Feed");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(feed).getNextStartedActivity().getAction());
		menu(feed, "Embed Widget");
		assertEquals("http://www.photofeed.example/UppyPixWidget.aspx?username=mountainview", shadowOf(feed).getNextStartedActivity().getDataString());
		assertFeedLinksCopied(feed, "mountainview");
		int saved = shadowOf(feed.getContentResolver()).getInsertStatements().size();
		menu(feed, "Save Photo");
		// Save Photo from the menu must add at least one insert beyond those already recorded.
		assertTrue(shadowOf(feed.getContentResolver()).getInsertStatements().size() > saved);
	}

	@Test
	public void ownerDeletesAPhoto() throws Exception {
		postPhoto("mountainview", "A", "");
		postPhoto("mountainview", "B", "");
		PublicPhotoFeedActivity feed = open("mountainview");
		// Deleting is refused until the feed owner's login is saved. ok() then accepts the
		// confirmation.
		menu(feed, "Delete Photo");
		assertEquals("Sorry, but you must be the owner of this feed to delete a photo.", ShadowToast.getTextOfLatestToast());
		saveLogin("mountainview", "views2024");
		menu(feed, "Delete Photo");
		ok();
		settle();
		// B, the newest photo, was shown and deleted, so A is shown. In what is now a one-photo
		// feed, asking API code 8 for photo 2 is out of range and gives ~ERROR~.
		assertEquals("A", caption(feed));
		assertTrue(call("<apicode>8</apicode><username>mountainview</username><photonumber>2</photonumber>").contains("~ERROR~"));
	}

	@Test
	public void feedWithAShareCodeIsRefused() throws Exception {
		postPhoto("secretgarden", "Roses", "");
		PublicPhotoFeedActivity feed = open("secretgarden");
		// A feed whose account has a share code stays empty, with no caption and no image.
		assertEquals("", caption(feed));
		assertNull(((ImageView) feed.findViewById(R.id.imgPhoto)).getDrawable());
	}
}

/*
 * Checks the About screen from end to end. Info on the main screen and the About menu item both
 * lead to it. Each of its three buttons, and the first two as menu items, must start a view of the
 * expected address. Open Feed must return to the main screen and start nothing else.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;

public class AboutTest extends AppTest {

	@Test
	public void aboutOpensItsLinksAndTheFeed() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		tap(main, "Info");
		// Only the intent from Info is checked; the menu route below is the one that actually
		// launches AboutActivity.
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, "About UppyPix");
		AboutActivity about = next(main, AboutActivity.class);
		String[] buttons = { "photofeed.example", "More Apps", "Terms" };
		String[] links = { "http://www.photofeed.example", "http://www.appmaker.example", "http://www.photofeed.example/Terms.html" };
		for (int i = 0; i < buttons.length; i++) {
			tap(about, buttons[i]);
			assertEquals(links[i], shadowOf(about).getNextStartedActivity().getDataString());
		}
		// Only the first two titles are tried as menu items; Terms is reached through its button
		// alone.
		for (int i = 0; i < 2; i++) {
			menu(about, buttons[i]);
			assertEquals(links[i], shadowOf(about).getNextStartedActivity().getDataString());
		}
		tap(about, "Open Feed");
		assertEquals(new ComponentName(about, MainActivity.class), shadowOf(about).getNextStartedActivity().getComponent());
		// getNextStartedActivity removes each intent it returns, so null here proves Open Feed
		// started exactly one activity.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}

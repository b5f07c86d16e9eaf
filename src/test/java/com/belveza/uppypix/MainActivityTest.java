/*
 * Launches the main screen from the package's launcher intent, once with no saved login and once
 * after one is saved, and checks which buttons and labels each state shows.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

	private Intent launcher() {
		// The launcher intent starts MainActivity the way the home screen would, through the
		// package's launcher entry.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belveza.uppypix");
	}

	@Test
	public void loggedOutHidesPostingAndSaysHowToLogIn() throws Exception {
		MainActivity main = launch(MainActivity.class, launcher()).get();
		assertEquals(View.GONE, main.btnPostPhotos.getVisibility());
		assertEquals(View.GONE, main.btnGotoMyFeed.getVisibility());
		assertEquals("Tap Menu Button to Login", main.lblHelp.getText().toString());
	}

	@Test
	public void loggedInShowsTheNameAndTheButtons() throws Exception {
		saveLogin("photolover", "pass1234");
		MainActivity main = launch(MainActivity.class, launcher()).get();
		assertEquals(View.VISIBLE, main.btnPostPhotos.getVisibility());
		assertEquals(View.VISIBLE, main.btnGotoMyFeed.getVisibility());
		// The label shows the name upper-cased, while Globals.Username keeps it exactly as saved.
		assertEquals("Logged in as:PHOTOLOVER", main.lblUsername.getText().toString());
		assertEquals("photolover", Globals.Username);
	}
}

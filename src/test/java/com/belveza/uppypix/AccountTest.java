/*
 * Exercises login, logout, sign-up and the Subbys sub-account screens against the service started
 * by AppTest. Each test seeds state through saveLogin or Globals and drives the screens with fill
 * and tap. It calls settle so background calls and their results finish. The outcome is then read
 * from the settings file, toasts, field errors and view visibility.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Sets both fields directly; the login screen's own checks run only when Login is tapped.
	 */
	private static void fill(LoginActivity login, String user, String pass) {
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(pass);
	}

	@Test
	public void logInFromTheMainMenu() throws Exception {
		ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		LoginActivity login = next(main.get(), LoginActivity.class);
		fill(login, "PhotoLover", "pass1234");
		tap(login, "Login");
		// Without settle the login call and its result would not have run, and isFinishing and
		// UNAME would still be unset.
		settle();
		assertTrue(login.isFinishing());
		assertEquals("PhotoLover", setting("UNAME"));
		// Cycling the main screen through restart makes it show the stored login again, with the
		// name upper-cased in the label.
		main.pause().stop().restart().resume();
		assertEquals("Logged in as:PHOTOLOVER", ((TextView) main.get().findViewById(R.id.lblUsername)).getText().toString());
	}

	@Test
	public void wrongPasswordSaysSoAndClearsTheFields() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		fill(login, "photolover", "wrong123");
		tap(login, "Login");
		settle();
		assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
		// A rejected login stores nothing, so UNAME reads as the helper's empty default.
		assertEquals("", setting("UNAME"));
	}

	@Test
	public void lostConnectionSaysSoAndKeepsTheAccount() throws Exception {
		saveLogin("photolover", "pass1234");
		Globals.SubbyUsername = "kidsphotos";
		Globals.SubbyUserpass = "kids5678";
		// With a saved login and a sub-account already in Globals, launching LoginActivity calls
		// the service. Stopping the server first makes that call fail, and the stored account must
		// survive the failure.
		service.stop(0); // the connection is lost
		launch(LoginActivity.class, new Intent());
		assertEquals("Sorry, cannot connect at this time.", ShadowToast.getTextOfLatestToast());
		assertEquals("photolover", setting("UNAME"));
		assertEquals("pass1234", setting("UPASS"));
	}

	@Test
	public void formRulesStopBeforeAnyCall() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		// Each row gives the username, the password, the field expected to show the error ('u' or
		// 'p') and its message. "short" has five characters, one below the six-character minimum.
		String[][] cases = { { "short", "pass1234", "u", "Username required! (min 6 characters)" },
				{ "photolover", "pass", "p", "Password required! (min 6 characters)" }, { "photo lover", "pass1234", "u", "No spaces allowed!" },
				{ "photolover", "pass 1234", "p", "No spaces allowed!" }, { "photo_lover", "pass1234", "u", "Letters and Numbers Only!" } };
		for (String[] c : cases) {
			fill(login, c[0], c[1]);
			tap(login, "Login");
			EditText field = (EditText) login.findViewById(c[2].equals("u") ? R.id.txtUsername : R.id.txtPassword);
			// String.valueOf turns a missing error into the text "null", so a rule that did not
			// fire fails as a readable mismatch.
			assertEquals(c[3], String.valueOf(field.getError()));
		}
		// None of the rejected forms opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logOutForgetsTheAccount() throws Exception {
		saveLogin("photolover", "pass1234");
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		tap(login, "Logout");
		assertEquals("", setting("UNAME"));
		// After logout the Login button is shown again and Logout is gone.
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btnLogout).getVisibility());
		assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
	}

	@Test
	public void signUpOpensTheBrowser() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		tap(login, "New user? Tap here to sign up.");
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.photofeed.example/signup.aspx", browser.getDataString());
	}

	@Test
	public void subbysListTheUserFirstAndLogInAsOne() throws Exception {
		saveLogin("photolover", "pass1234");
		ActivityController<LoginActivity> login = launch(LoginActivity.class, new Intent());
		tap(login.get(), "Subbys");
		SubbyActivity subbys = next(login.get(), SubbyActivity.class);
		tap(subbys, "Refresh Subbys");
		ok();
		settle();
		// A freshly launched SubbyActivity still shows the refreshed list, so the list is stored
		// and not only held by the first instance.
		subbys = launch(SubbyActivity.class, new Intent()).get(); // the list is kept
		ListView list = (ListView) subbys.findViewById(R.id.listSubbys);
		// The logged-in user comes first, followed by its one sub-account.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("photolover", list.getAdapter().getItem(0));
		assertEquals("kidsphotos", list.getAdapter().getItem(1));
		tap(subbys, "Help");
		next(subbys, SubbysHelpActivity.class);
		// Picking row 1 chooses kidsphotos and closes the Subby screen. LoginActivity acts on the
		// choice only once it resumes and settles: it logs in as that account, saves its name and
		// password, and finishes.
		shadowOf(list).performItemClick(1);
		assertTrue(subbys.isFinishing());
		login.pause().resume();
		settle();
		assertTrue(login.get().isFinishing());
		assertEquals("kidsphotos", setting("UNAME"));
		assertEquals("kids5678", setting("UPASS"));
	}

	@Test
	public void noSubbysSaysSo() throws Exception {
		// kidsphotos has no sub-accounts of its own, so a refresh while logged in as it returns an
		// empty list.
		saveLogin("kidsphotos", "kids5678");
		SubbyActivity subbys = launch(SubbyActivity.class, new Intent()).get();
		tap(subbys, "Refresh Subbys");
		ok();
		settle();
		assertEquals("No Subbys found for this logged in user.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) subbys.findViewById(R.id.listSubbys)).getAdapter().getCount());
	}
}

/*
 * Prints the text of each visible text view on the launched main screen, depth first. It asserts
 * nothing, so it passes whenever launching does not throw.
 */
package com.belveza.uppypix;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// The app's start under Robolectric: the launcher's intent opens MainActivity (with the service stand-in up),
// and what the main screen shows is printed. Run by: mvn -q test -Dtest=Start
public class Start extends AppTest {

	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belveza.uppypix");
		MainActivity main = launch(MainActivity.class, launcher).get();
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is hidden or gone is skipped together with all its children. Buttons are
		// printed too, since they are TextViews.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}

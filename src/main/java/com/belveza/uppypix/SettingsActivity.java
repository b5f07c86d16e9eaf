/*
 * Lets the user pick the photos-per-download value, from 3 to 15, starting from the third stored
 * setting, and writes it back when the activity is destroyed.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;

public class SettingsActivity extends Activity {

	
	private NumberPicker picker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		picker = (NumberPicker)findViewById(R.id.numberPicker);
		picker.setMinValue(3);
		picker.setMaxValue(15);
		String photosper = Globals.GetAllSettings(this)[2];
		// Integer.valueOf throws if the stored value is not a number.
		picker.setValue(Integer.valueOf(photosper));
		   InputMethodManager inputMethodManager = 
			   (InputMethodManager)  this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			  inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		
	}

	@Override
	protected void onDestroy() {
		SavePhotosPerDownload();
		
		super.onDestroy();
	}

	private void SavePhotosPerDownload()
	{
		String[] asettings = Globals.GetAllSettings(this);
		// The first two settings are kept unchanged; only the third is replaced.
		String[] auserinfo = { asettings[0],asettings[1],String.valueOf(picker.getValue())};
		Globals.SaveAllSettings(auserinfo, this);
	}
	
}

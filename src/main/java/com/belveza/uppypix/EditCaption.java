/*
 * Edits a photo caption or URL that is passed in and out through static fields. The caller sets
 * CaptionMode and CaptionText before starting the screen and reads CaptionText after it finishes.
 * The box holds at most 150 characters, has line breaks stripped and shows a live remaining count.
 * The placeholders "Add Caption" and "Add URL" open as an empty box and are written back when the
 * user saves nothing.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditCaption extends Activity {
	public static String CaptionText = "";
	public static int CaptionMode = Globals.POST_CAPTION;
	private EditText txtCaption;
	private TextView txtCaptionRemaining;	
	/**
	 * Label word for the counter, switched to URL in URL mode.
	 */
	public  String ctext = "Caption";
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editcaption);				
		txtCaption = (EditText)findViewById(R.id.txtEditCaption);		
		txtCaption.setFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});
		txtCaptionRemaining = (TextView)findViewById(R.id.lblCharactersRemaining);
		ctext = "Caption";
		if (CaptionMode == Globals.POST_URL)
		{ ctext = "URL"; }
		txtCaptionRemaining.setText(String.format("Caption characters remaining: %d", 150  ));
		
		TextWatcher txwatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int after) {	
				int  tick = s.length();
				// E.g. 150 minus a 20-character URL shows "URL characters remaining: 130".
				int remaining = 150 - tick;
				txtCaptionRemaining.setText(String.format("%s characters remaining: %d", ctext, remaining  ));
			}

			// Removes every newline, scanning backwards so that removals only shift positions
			// already checked.
			@Override
			public void afterTextChanged(Editable s) {		
				// strip line breaks
				for (int i=s.length(); i>0; i--) {
			    if (s.subSequence(i-1, i).toString().equals("\n")) 
			        s.replace(i-1, i, "");
			    }
			}			
		};
		
		txtCaption.addTextChangedListener(txwatcher);
		
		if (CaptionMode == Globals.POST_CAPTION)
		{
			//caption
			if (CaptionText.trim().equals("") || CaptionText.trim().equals("Add Caption"))
			{ 
				txtCaption.setText("");
			}
			else
			{
				txtCaption.setText(CaptionText);
			}	
		}
		
		if (CaptionMode == Globals.POST_URL)
		{
			//URL
			if (CaptionText.trim().equals("") || CaptionText.trim().equals("Add URL"))
			{ 
				txtCaption.setText("");
			}
			else
			{
				txtCaption.setText(CaptionText);
			}	
		}		
		
	}

	public void TapSaveCaption(View v) 
	{
		String CapText = txtCaption.getText().toString();
		// Blank input becomes the placeholder for the current mode, e.g. spaces only in URL mode
		// saves "Add URL". In any other mode the raw text is kept.
		if (CapText.trim().equals("") || CapText.length() == 0)
		{ 
			if (CaptionMode == Globals.POST_CAPTION)
			{
				CapText = "Add Caption";
			}
			if (CaptionMode == Globals.POST_URL)
			{
				CapText = "Add URL";
			}			
		}
		else
		{
			txtCaption.setText(CapText);
		}
		CaptionText = CapText;
		// Hides the keyboard before closing so it does not stay up over the caller.
		Globals.HideKeyboard(txtCaption, this);
		finish();
	}
	
	public void TapClearCaption(View v) 
	{
		txtCaption.setText("");
	}
	

}

/*
 * Shows the text held in the static caption field, which a caller sets before starting the
 * activity, in a read-only view titled for a photo caption.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptionReadOnlyActivity extends Activity {
	public static String caption = "";
	private TextView txtCaptionReadOnly;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caption_read_only);				
		txtCaptionReadOnly = (TextView)findViewById(R.id.txtCaptionReadOnly);		
		txtCaptionReadOnly.setText(caption);
		setTitle("Photo Caption");
	}	
	

}

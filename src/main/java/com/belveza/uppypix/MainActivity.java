/*
 * Home screen that shows whether someone is logged in and opens the other screens. onCreate also
 * handles an incoming link whose second path segment names a user, opening that user's feed
 * through GotoActivity. onStart calls CheckLoginState each time the screen becomes visible; it
 * copies the saved username into Globals.Username, clears Globals.PublicUser, and shows the
 * posting and own-feed buttons only when a user is logged in.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends Activity {
	public Button btnGotoMyFeed;
	public Button btnPostPhotos;
	public TextView lblUsername, lblHelp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		btnGotoMyFeed = (Button)  findViewById(R.id.btnGotoMyFeed);
		btnPostPhotos = (Button)  findViewById(R.id.btnPostPhotos);
		lblUsername = (TextView)  findViewById(R.id.lblUsername);
		lblHelp = (TextView)  findViewById(R.id.lblHelp);
		
		setTitle("Welcome to UppyPix...Share Life As It Happens");
		
		Intent appLinkIntent = getIntent();
		Uri appLinkData = appLinkIntent.getData();
		// A link path such as /feed/abcdef splits into the segments feed and abcdef, so abcdef is
		// placed in GotoActivity.OutsideUsername. A link with fewer than two segments, or with a
		// second segment shorter than six characters, just shows the home screen.
		if (appLinkData!=null) {
			
                List<String> params = appLinkData.getPathSegments();
                if (params.size()>=2) {
                String second = params.get(1);
                

                if (second.length()>=6) {
                	// a username of at least 6 characters in the link opens that user's photo feed
                	GotoActivity.OutsideUsername = second;
                	TapGotoAPhotoFeed(null);
                }
                }

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Running this in onStart rather than onCreate refreshes the screen after LoginActivity
		// logs a user in or out and closes.
		CheckLoginState();
	}
	
	public void CheckLoginState() {
		String[] asettings = Globals.GetAllSettings(this);
		String username = asettings[0];
		if (username.length()<=0) {
			btnPostPhotos.setVisibility(View.GONE);
			btnGotoMyFeed.setVisibility(View.GONE);
			lblUsername.setText("Anyone can view a photo feed, but to post photos, you need to create an account at photofeed.example");
			lblHelp.setText("Tap Menu Button to Login");
			Globals.Username = "";
			Globals.PublicUser = "";
		} else {
			btnPostPhotos.setVisibility(View.VISIBLE);
			btnGotoMyFeed.setVisibility(View.VISIBLE);
			lblUsername.setText(String.format("Logged in as:%s", username.toUpperCase() ));
			Globals.Username = username;
			// PublicUser is reset so that a feed chosen earlier does not carry over;
			// TapGoToMyPhotoFeed sets it to the user's own name before opening the feed.
			Globals.PublicUser = "";
			lblHelp.setText("Tap Menu Button to view more options on any screen");
		}

	}	
	

	public void TapInfo(View v) {
		Intent dlginfo = new Intent(getApplicationContext(), AboutActivity.class);
		startActivity(dlginfo);	
	}	
	
	public void TapGotoAPhotoFeed(View v) {
		Intent dlginfo = new Intent(getApplicationContext(), GotoActivity.class);
		startActivity(dlginfo);	
	}
	
	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	public void TapGoToMyPhotoFeed(View v) {
		// Globals.PublicUser selects whose feed is shown; LoadAllComments, for one, uses it for
		// its heading and its request.
		Globals.PublicUser = Globals.Username;
		ShowFeedView();
	}
	public void ShowFeedView() {
		Intent dlg = new Intent(getApplicationContext(), FeedViewActivity.class);
		startActivity(dlg);	
	}
	public void ShowPublicPhotoFeed() {
		Intent dlg = new Intent(getApplicationContext(), PublicPhotoFeedActivity.class);
		startActivity(dlg);	
	}
	public void TapPostPhoto(View v) {
		Intent dlg = new Intent(getApplicationContext(), PostPhotoActivity.class);
		startActivity(dlg);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_aboutuppypix:
			TapInfo(null);
			break;
		case R.id.menu_settings:
			Intent dlglogin = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(dlglogin);	

			break;			
		
		
		}
		// Always reports the item as handled, including ids other than the two cases above.
		return true;
	}	
}

/*
 * Shows a static about screen whose buttons and menu open external web pages in a browser through
 * ACTION_VIEW intents, or bring up this app's MainActivity. The menu handler reuses the same tap
 * methods that the layout buttons call. It passes null for the view, since none of these methods
 * reads it.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editcaption, menu);
		return true;
	}

	/**
	 * Order 100 opens the first site and order 200 the second. Any other item falls through, yet
	 * true is still returned, so every selection counts as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are told apart by their order value
		switch ( item.getOrder() ) {
		   case 100:
			   TapUppPix(null);				   
			   break;
		   case 200:
			   TapDashyApps(null);
			   break;
		   default:	
			   break; 
		}		
		
		return true;
	}
	
	public void TapOpenFeed(View v) 
	{
		startNewActivity("com.belveza.uppypix");
	}
	
	public void TapUppPix(View v) 
	{
		Uri uriUrl = Uri.parse("http://www.photofeed.example");
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	public void TapDashyApps(View v) 
	{
		Uri uriUrl = Uri.parse("http://www.appmaker.example");
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}	
	
	public void TapTerms(View v) 
	{
		Uri uriUrl = Uri.parse("http://www.photofeed.example/Terms.html");
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}		
	

	/**
	 * Targets MainActivity of this package by its flattened component name, and
	 * FLAG_ACTIVITY_NEW_TASK lets it start in a new task.
	 */
	public void startNewActivity(String packageName)
	{
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setComponent(ComponentName.unflattenFromString("com.belveza.uppypix/.MainActivity")); 
		
		if (i!=null)
		{
		    startActivity(i);
		}
		else
		{
		    //open play store link of apps
			Intent i1 = new Intent(android.content.Intent.ACTION_VIEW);
	        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i1.setData(Uri.parse("market://details?id=com.belveza.uppypix"));
	        startActivity(i1);
		}
	}
	
	
}

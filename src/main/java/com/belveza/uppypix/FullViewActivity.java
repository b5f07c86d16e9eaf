/*
 * Shows one photo, given as a Base64 string in a static field, in a zoomable view and offers menu
 * actions for it: copy it to the logged-in user's own feed, save it to the device gallery, or
 * delete it from the feed. The caller fills piximage, pixid and bSaveOnly before starting the
 * screen, and bSaveOnly picks a reduced menu. Copy and delete each run a background task that
 * shows a progress dialog in the shared pd field, posts an XML request to the feed service and
 * reports through iRecord.IsSuccess. A successful delete marks the static fields and closes the
 * screen.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FullViewActivity extends Activity {
	private ProgressDialog pd;
	/**
	 * Base64-encoded image bytes, decoded again each time the photo is displayed or saved.
	 */
	public static String piximage = "";
	public static String pixid = "";
	/**
	 * Chooses the reduced menu. It is cleared in onDestroy only when the screen is finishing, so a
	 * recreation after rotation keeps the caller's choice.
	 */
	public static boolean bSaveOnly = false;
	private TouchImageView imgPhotoFullView;
	private Context context;
	private int nCurrentService = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_view);
		context = this;
		setTitle("Full view. Tap menu for more options.");
		imgPhotoFullView = (TouchImageView)findViewById(R.id.imgPhotoFullView);
		byte[] decodedString = Base64.decode(piximage, Base64.DEFAULT);
		// If the bytes are not a decodable image, decodeByteArray returns null and the view shows
		// nothing.
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);	
		imgPhotoFullView.setImageBitmap(bmPublic);
	}
	
	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		if (isFinishing()) {
			bSaveOnly = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (bSaveOnly)
		{
			getMenuInflater().inflate(R.menu.full_viewsaveonly, menu);
		}
		else
		{
			getMenuInflater().inflate(R.menu.full_view, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_copyphototomyfeed) {
			// Copying needs a photo id and a logged-in user who is not the owner of the feed being
			// viewed. All other cases get the login message.
			if (pixid.length() > 0 && IsLoggedInAndCanCopyFeed())
			{
				APICopyPhotoToMyFeed();
			}
			else
			{
				Globals.MessageBoxShort(this, "You must be logged into this app to use this feature.");
			}
		}
		else if (id == R.id.menu_savephotogallery) {
			//Save to gallery
			byte[] decodedString = Base64.decode(piximage, Base64.DEFAULT);
			Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);		
			// insertImage returns the new item's URI string, or null when the insert fails, and
			// that result picks the message.
			if (MediaStore.Images.Media.insertImage(getContentResolver(), bmPublic, "UppyPix", "photofeed.example") != null)
			{
				Globals.MessageBoxShort(this, "This photo has been saved to your Gallery.");
			}
			else
			{
				Globals.MessageBoxShort(this, "Sorry, cannot save this photo at this time.");
			}
		}
		else if (id == R.id.menu_deletefullviewphoto) {		
			//Delete only if the logged in user owns this feed
			String[] asettings = Globals.GetAllSettings(this);
			String username = asettings[0];
			// Ownership needs a trimmed name of at least 6 characters that matches the feed name
			// ignoring case, e.g. "UserAB" owns the feed "userab". Anything shorter never passes.
			if (username.trim().length() >= 6 && username.toLowerCase().equals(Globals.PublicUser.toLowerCase()))
			{
				//Ok to delete
				DeletePhoto();
			}
			else
			{
				Globals.MessageBoxLong(this, "Sorry, but you must be the owner of this feed to delete a photo.");
			}			
		}		
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void DeletePhoto()
	{
		// Asks for confirmation. Only Ok starts the delete task, and Cancel just lets the dialog
		// close.
		AlertDialog.Builder altBx = new AlertDialog.Builder(this);
		 
		altBx.setTitle("Delete Photo");
		altBx.setMessage("Would you like to delete this photo from your Feed?");
		altBx.setIcon(R.drawable.uppypixlogo);
		 
		altBx.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				APIDeletePhoto();
			}
		});
		altBx.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			  //Cancel
			}
		});
 
		altBx.show();		
	}	
	
	public void APIDeletePhoto() {
		try {			
			// Builds a new task per request, since an AsyncTask instance can run only once.
			final AsyncTaskDeletePhoto myTask = new AsyncTaskDeletePhoto(
					FullViewActivity.this);
			myTask.execute("");
		} catch (Exception e) {
			Log.e("Click Exception ", e.toString());
		}
	}		
	
	private boolean IsLoggedInAndCanCopyFeed()
	{	
		String lu = GetLoggedInUser();
		// GetLoggedInUser already maps names shorter than 6 characters to empty, so a short name
		// fails here. A name equal to the feed owner's also fails, so the owner viewing their own
		// feed gets false.
		if (lu.length() >= 6 && !lu.toLowerCase().equals(Globals.PublicUser.toLowerCase()))
		{
			//Valid
			return true;
		}
		else
		{	
			//Not valid
			return false;
		}
	}
	
	private String GetLoggedInUser()
	{
		String[] asettings = Globals.GetAllSettings(this);		
		String username = asettings[0];
		// Null, or shorter than 6 characters, counts as not logged in and comes back as empty.
		if (username == null || username.length() < 6)
		{  username = ""; }
		return username;
	}
	
	public void APICopyPhotoToMyFeed() {
		try {			
			final AsyncTaskCopyPhotoToMyFeed myTask = new AsyncTaskCopyPhotoToMyFeed(
					FullViewActivity.this);
			myTask.execute("");
		} catch (Exception e) {
			Log.e("Click Exception ", e.toString());
		}
	}				
	
	
	public class AsyncTaskCopyPhotoToMyFeed extends
	AsyncTask<String, Void, String> {

	   private String Result = "";
	   private FullViewActivity host = null;

	   public AsyncTaskCopyPhotoToMyFeed(FullViewActivity host) 
	   {
	       this.host = host;
	   }
	   
	   public String CallWebService(String URL) {
			boolean isValid = true;
	
			// Login is checked again on the background thread from freshly read settings. A failed
			// check returns an empty result without sending any request.
			String username = Globals.GetAllSettings(FullViewActivity.this)[0];
			if (username != null &&  username.length() >=6 )
			{
				//logged in
			}
			else
			{
				//not logged in
				return "";
			}
			if (isValid) 
			{
				HttpPost post = new HttpPost("http://feedservice.example/service.svc/APIStream");
				post.setHeader("Accept", "application/xml");
				post.setHeader("Content-type", "application/xml");
	
				try {
					String phototime = Globals.GetTodayDateTimeWithMilli();
	
					//xml
					String xmldata = String.format(
							"%s%s%s%s", 
							iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_COPYPHOTOTOMYFEED)),
							iRecord.CreateField("username", username),
							iRecord.CreateField("pixid", pixid),
							iRecord.CreateField("duploaded", phototime));
	
					StringEntity entity = new StringEntity(xmldata);
					post.setEntity(entity);
	
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					char[] buff = new char[1024];
					int read = 0;
					StringBuilder strresponse = new StringBuilder();
					// The reply is read in 1024-character chunks. Any exception is only logged,
					// and the empty Result is returned.
					while ((read = rd.read(buff)) != -1) {
						strresponse.append(buff, 0, read);
					}
					Result = strresponse.toString();
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
	
			}
	
			return Result;
		}

		@Override
	   protected String doInBackground(String... params) 
	   {
			if (Debug.isDebuggerConnected()) 
		   {
				Debug.waitForDebugger();
		   }

	       	return CallWebService("http://feedservice.example/service.svc/APIStream");
       
	   }


	   @Override
	   protected void onPreExecute() 
	   {
      
	       super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("Copying Photo...");
			pd.setMessage("Connecting to UppyPix");
			// Cancelable only closes the dialog on back. The copy itself keeps running and still
			// reports its result.
			pd.setCancelable(true);
			pd.setIndeterminate(true);
			pd.show();        
	       
	   }

	   @Override
	   protected void onCancelled() 
	   {
	       
	       super.onCancelled();
	       
	   }


	   	@Override
		protected void onPostExecute(String result) 
		{
	       
	       super.onPostExecute(result);      	
	       
			if (pd != null) {
				pd.dismiss();
			}
	       
	       	// Either way the screen stays open.
	       	if (iRecord.IsSuccess(result))
			{
	       		Globals.MessageBoxLong(FullViewActivity.this, "SUCCESS! This photo has been copied to your photo feed." );
			}
			else
			{
				Globals.MessageBoxLong(FullViewActivity.this, "Sorry, cannot copy this photo to your feed at this time." );
			}
			
	       
		}
	}
		
	public class AsyncTaskDeletePhoto extends
	AsyncTask<String, Void, String> {

   private String Result = "";
   private FullViewActivity host = null;

   public AsyncTaskDeletePhoto(FullViewActivity host) {
       this.host = host;
   }

   public String CallWebService(String URL) {

		boolean isValid = true;
		if (isValid) 
		{
				HttpPost post = new HttpPost("http://feedservice.example/service.svc/APIStream");
				post.setHeader("Accept", "application/xml");
				post.setHeader("Content-type", "application/xml");
				try {
					// The owner is sent as Globals.PublicUser, which the menu check already
					// required to match the logged-in user ignoring case.
					String xmldata = String.format(
							"%s%s%s%s",
							iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_DELETEUSERFEEDPHOTO)),							
							iRecord.CreateField("username", Globals.PublicUser),
							iRecord.CreateField("pixid", pixid),
							iRecord.CreateField("mobile", "1"));
					
					StringEntity entity = new StringEntity(xmldata);
					post.setEntity(entity);
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					char[] buff = new char[1024];
					int read = 0;
					StringBuilder strresponse = new StringBuilder();
					while ((read = rd.read(buff)) != -1) {
						strresponse.append(buff, 0, read);
					}
					Result = strresponse.toString();
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
           }

           return Result;

       }

	@Override
   protected String doInBackground(String... params) 
   {
   	if (Debug.isDebuggerConnected()) 
		{
			Debug.waitForDebugger();
		}
   	
   	return CallWebService("http://feedservice.example/service.svc/APIStream");
   }


   	@Override
   	protected void onPostExecute(String result) 
   	{
       super.onPostExecute(result);      	
       
   		if (pd != null) {
   			pd.dismiss();
   		}	       	
   		
   		// After a delete, pixid becomes "-99" and piximage becomes null before finishing, which
   		// leaves those values in the static fields for whatever reads them next.
   		if (iRecord.IsSuccess(result))
			{
   			pixid = "-99";
   			piximage = null;
   			finish();
			}
   		else
   		{
   			Globals.MessageBoxLong(FullViewActivity.this, "Sorry, cannot delete this photo at this time.");
   		}
   }
   
   	@Override
   	protected void onPreExecute() 
   	{
          super.onPreExecute();
		pd = new ProgressDialog(context);
		pd.setTitle("Deleting Photo From Your Feed...");
		pd.setMessage("Connecting to UppyPix");
		// Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses it.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();        
       
   	}

   @Override
   protected void onCancelled() 
   {
       
       super.onCancelled();
       
   }

}	

}

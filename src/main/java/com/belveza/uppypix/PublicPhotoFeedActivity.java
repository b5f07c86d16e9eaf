/*
 * Shows a public user's photo feed one photo at a time, fetching each photo from a web service by
 * its 1-based position. Swipes and the next/previous handlers move nPhotoNumber, and each move
 * runs a new AsyncTaskGetPhoto. That task's onPostExecute updates the caption, date, link button,
 * nTotalPix, PixID and bmPublic. A 90-second CountDownTimer jumps back to photo 1 and refetches
 * each time it expires, and pausing, toggling and deleting cancel and restart it. Deleting is
 * allowed only when the stored username matches the feed owner; it runs AsyncTaskDeletePhoto with
 * the current PixID, then refetches photo 1.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PublicPhotoFeedActivity extends Activity
		implements SwipeInterface {
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
       
    private TouchImageView imgPhoto;
    private TextView lblCaption;
    private TextView lblDateUploaded;
    private TextView lblRefresh;
    private Button btnLink;
    private ToggleButton swRefresh;
    private Context context;
    /**
     * Both tasks store their progress dialog here, and each replaces the previous one before
     * showing it.
     */
    private ProgressDialog pd;
    /**
     * Last bitmap decoded from the service, which both save paths write to the media store; it is
     * set to null at the start of each successful fetch, before the new one is decoded.
     */
    private Bitmap bmPublic;
    /**
     * Target of the link button: an ad-redirect URL built from the response's url field, or empty
     * when the photo has no link.
     */
    private String linkurl;
    
    /**
     * 1-based position of the photo to request; AsyncTaskGetPhoto reads it on its background
     * thread when it builds the request body.
     */
    private int nPhotoNumber = 1;
    /**
     * Photo count reported by the last successful fetch, never below 1; TapNext wraps back to 1
     * once it passes this count.
     */
    private int nTotalPix = 1;
    private int nCurrentService = 0;
    /**
     * Server id of the photo on screen, taken from each fetch and sent by the delete request; it
     * is reset to "0" after a successful delete.
     */
    private String PixID = "0";
	/**
	 * Each expiry replaces this with a new timer, so cancel() always reaches the one that is
	 * currently running.
	 */
	private CountDownTimer mycountdown;
	private ImageView swipebar; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicphotofeed);
		
		//Init the Text vars...
		imgPhoto = (TouchImageView)findViewById(R.id.imgPhoto);
		
		// The detector receives this activity as its SwipeInterface, so swipes on the swipe bar
		// arrive at onLeftToRight and onRightToLeft.
		ActivitySwipeDetector swipe = new ActivitySwipeDetector(getBaseContext(),this);
		swipebar = (ImageView)findViewById(R.id.swipebar);
		swipebar.setOnTouchListener(swipe);
				
		btnLink = (Button)findViewById(R.id.btnUrl);
		lblCaption = (TextView)findViewById(R.id.lblCaption);
		lblDateUploaded = (TextView)findViewById(R.id.lblDateUploaded);
		lblRefresh = (TextView)findViewById(R.id.lblRefresh);
		swRefresh = (ToggleButton)findViewById(R.id.toggleButton);
		context=this;
		nCurrentService = Globals.APICODE_DOWNLOADUSERMOBILEPHOTOTOFEEDONEATATIME;
		nPhotoNumber = 1;
		lblCaption.setText("");
		linkurl= "";
		lblDateUploaded.setText("");
		btnLink.setVisibility(View.GONE);
		// The countdown starts on every create, whatever state the toggle shows, and photo 1 is
		// requested at once.
		StartCountDownTimer();
		APIGetPhoto();
		this.setTitle(Globals.PublicUser);
	}

	@Override
	public void onLeftToRight(View v) {
		// A left-to-right swipe advances to the next photo and a right-to-left swipe goes back.
		TapNext(v);
	}

	@Override
	public void onRightToLeft(View v) {
		TapPrev(v);
	}
	@Override
	protected void onDestroy() {
		mycountdown.cancel();
		super.onDestroy();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Unchecking the toggle keeps it in step with the stopped timer; onResume does not restart
		// the timer, so refreshing stays off until the toggle is tapped again.
		mycountdown.cancel();
		swRefresh.setChecked(false);
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	public void TapNext(View v)
	{
    	nPhotoNumber+=1;
    	// Wraps to the first photo: with nTotalPix 5, moving on from 5 gives 6, which resets to 1.
    	if (nPhotoNumber > nTotalPix){nPhotoNumber=1;}
    	APIGetPhoto();
	}
	public void TapPrev(View v)
	{
    	// Going back stops at photo 1 with a message instead of wrapping round to the last photo.
    	if (nPhotoNumber>1){nPhotoNumber-=1;APIGetPhoto();}else{Globals.MessageBoxShort(this, "You are at the top most photo.");}
	}
	
	public void APIGetPhoto()
	{
		 try {
             // A new task is built for each request, since an AsyncTask instance can be executed
             // only once.
             AsyncTaskGetPhoto task = new AsyncTaskGetPhoto(this);
            task.execute("");
	
		 }catch(Exception ex){
             Log.e("Click Exception ", ex.toString());
         }
	}
	public void APIDeletePhoto()
	{
		 try {
             AsyncTaskDeletePhoto task = new AsyncTaskDeletePhoto(this);
            task.execute("");
	
		 }catch(Exception ex){
             Log.e("Click Exception ", ex.toString());
         }
	}
	public void ClearPhoto()
	{

        // Only the view is cleared; bmPublic keeps its value until the next successful fetch.
        imgPhoto.setImageDrawable(null);
		
		
	}
	public void TapClickLink(View v)
	{
		
        // When there is no link, linkurl is empty and the link button is hidden.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl));
        startActivity(browserIntent);
		
	}
	public void StartCountDownTimer(){
		
		 // Counts down 90 seconds in one-second ticks, showing the seconds left in lblRefresh.
		 mycountdown = new CountDownTimer(90000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         // Shows the whole seconds left, padded to two digits: with 8900 ms left this
		         // gives 8 and shows "08 secs".
		         lblRefresh.setText(String.format("%1$02d secs", (millisUntilFinished/1000)));
		     }

		     public void onFinish() {
		    	 lblRefresh.setText("Refreshing now...");
		    	 // Every expiry returns to the first photo rather than refreshing the one on
		    	 // screen.
		    	 nPhotoNumber=1;
		    	 
       		  APIGetPhoto();
       		// Chains a fresh 90-second timer, which keeps the refresh repeating until something
       		// cancels it.
       		StartCountDownTimer();
       		
		    }
		  }.start();
	}
	public void DashyAppsClick(View v)
	{
       Uri uriUrl = Uri.parse(linkurl);
       Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
       startActivity(launchBrowser);
	}
	public void TapRefresh(View v) {
		// Is the toggle on?
		boolean on = swRefresh.isChecked();
		if (on)
		{
			// The old timer is cancelled before the new one starts, so two timers never refresh at
			// once, and the count begins again at 90 seconds.
			mycountdown.cancel();
			StartCountDownTimer();
			lblRefresh.setText("Started.");
		}
		else
		{
			mycountdown.cancel();
			lblRefresh.setText("Paused.");
		}
	}
	public void TapSavePhoto(View v)
	{
		TapChoicesMenu(v);
	}
	public void TapSendEmail()
	{
	     Intent i = new Intent(Intent.ACTION_SEND);
	      i.setType("text/plain");
	      // The feed owner's name is upper-cased everywhere it appears in the subject and the
	      // body.
	      i.putExtra(Intent.EXTRA_SUBJECT, "UppPix - Check out " + Globals.PublicUser.toUpperCase() + "'s Photo Feed.");	
	      // Every placeholder is filled with the same upper-cased name, so the order of the
	      // arguments does not matter.
	      String shyper  = String.format("PhotoFeed.example<br/><br/>"
    			  + "Click one of the links below to view %s's photo feed:<br/><br/><b>Website:</b> <a href='http://www.photofeed.example/PublicFeed.aspx?gotouser=%s'>%s's Photo Feed</a>"
    			  + "<br/><br/><br/><b>Android:</b> <a href='photofeed.example/username/%s'>%s's Photo Feed</a>"
    			  + "<br/><br/><br/><b>iPhone:</b> <a href='uppypix://?username=%s'>%s's Photo Feed</a>"
    			  + "<br/><br/><br/><b>iPhone:</b> <a href='http://www.photofeed.example/UppyPixWidget.aspx?username=%s'>%s's Photo Feed Widget</a>"
    			  + "<br/><br/>%s"
    			  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
    			  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
    			  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
    			  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase());
	      // Html.fromHtml turns the markup into styled text, so the mail app receives formatted
	      // text with links rather than raw tags.
	      i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p></p><p></p><p></p>" + shyper +  "<p>See all of our apps at <a href='http://www.AppMaker.example'>AppMaker.example</a></p>"
	      		+ "<p></p><p><a href='http://www.PhotoFeed.example'>PhotoFeed.example</a></p>"));
	      i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	      // This later setType replaces text/plain, so the chooser offers the apps that handle
	      // message/rfc822.
	      i.setType("message/rfc822");
	      // If no app can handle the intent, the exception is swallowed and nothing is shown.
	      try {
	          startActivity(Intent.createChooser(i, "Send mail..."));
	      } catch (ActivityNotFoundException ex) {
	      }
	}
	
	public void TapChoicesMenu(View view)
	{
            final CharSequence[] choice = {"Save this photo", "Email this feed", "Cancel"};
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
 
            alert.setTitle("Select option");
            // The -1 leaves no item checked; picking any item acts at once, and every branch
            // closes the dialog.
            alert.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0){
                    	
            			// insertImage returns the new image's URI string, or null when the insert
            			// fails, and that result picks the message.
            			if (MediaStore.Images.Media.insertImage(getContentResolver(), PublicPhotoFeedActivity.this.bmPublic, "UppyPix", "PhotoFeed.example") != null)
            				Globals.MessageBoxShort(PublicPhotoFeedActivity.this, "This photo has been saved to your Camera Roll.");
            			else
            				Globals.MessageBoxShort(PublicPhotoFeedActivity.this, "Sorry, cannot save this photo at this time.");
                        dialog.cancel();
                     }
                     else if(which == 1){
                    	 
                    	 dialog.cancel();
                    	// The dialog is closed before the mail chooser opens.
                    	TapSendEmail();
 
                     }else if(which == 2){
                     dialog.cancel();}
                    
                }
            });

            alert.show();
 		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.public_photo_feed, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_emailfeed:
	    		TapSendEmail();
	            
	            return true;
	        case R.id.menu_embedwidget:
	    		GoToWidget(Globals.PublicUser);
	            return true;
	            
	        case R.id.menu_copyphotofeed:
	        {
	        	// Copies the website feed address with the user name as stored, not upper-cased.
	        	String url = String.format("http://www.photofeed.example/PublicFeed.aspx?gotouser=%s", Globals.PublicUser);
	            
	        	Globals.CopyToClipBoard("UppyPixPhotoFeed", url, this);
	            Globals.MessageBoxShort(this,"Feed has been copied to the clipboard. Now paste in any app.");
	            return true;
	        }
	        case R.id.menu_copyfeedfortextingandroid:
	        {
	        	String url = String.format("photofeed.example/username/%s", Globals.PublicUser,Globals.PublicUser);
	            
	        	Globals.CopyToClipBoard("UppyPixAndroid", url, this);
	            Globals.MessageBoxShort(this,"Android Feed has been copied to the clipboard. Now paste in any app.");
	            return true;
	        }
	        case R.id.menu_copyfeedfortextingios:
	        {
	        	String url = String.format("uppypix://?username=%s", Globals.PublicUser,Globals.PublicUser);
	            
	        	Globals.CopyToClipBoard("UppyPixAndroidiOS", url, this);
	            Globals.MessageBoxShort(this,"iOS Feed has been copied to the clipboard. Now paste in any app.");
	            return true;
	        }
	        case R.id.menu_savephoto:
	        {
				// Same save as the first choice in TapChoicesMenu.
				if (MediaStore.Images.Media.insertImage(getContentResolver(), this.bmPublic, "UppyPix", "PhotoFeed.example") != null)
					Globals.MessageBoxShort(this, "This photo has been saved to your Camera Roll.");
				else
					Globals.MessageBoxShort(this, "Sorry, cannot save this photo at this time.");
	            return true;
	        }
	        case R.id.menu_deletephoto:
	        {
	        	DeletePhoto();
	        	
	            return true;
	        }
	        default:
	            break;
	    }

	    // Items that match no case still report the selection as handled.
	    return true;
	}
	public void GoToWidget(String username)
	{
		  String url = String.format("http://www.photofeed.example/UppyPixWidget.aspx?username=%s", username);
		    
			Uri uriUrl = Uri.parse(url );
		    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    startActivity(launchBrowser);
	}
	private void DeletePhoto()
	{
		// The first stored setting is compared with the feed owner: it must have at least 6
		// characters after trimming and match ignoring case. So "feed01" may delete from FEED01's
		// feed, but a 3-letter name never passes.
		String username = Globals.GetAllSettings(this)[0];      
        if (username.trim().length() < 6 || !username.toLowerCase().equals(Globals.PublicUser.toLowerCase()))
        {            
            Globals.MessageBoxLong(this,"Sorry, but you must be the owner of this feed to delete a photo.");
        }
        else
        {
        	// Stops the refresh while the dialog is open, so an expiry cannot load photo 1 and
        	// replace PixID before the delete is sent.
        	mycountdown.cancel();
            AlertDialog.Builder altBx = new AlertDialog.Builder(this);
            altBx.setTitle("Delete Photo");
            altBx.setMessage("Would you like to delete this photo from your Feed?");
            altBx.setIcon(R.drawable.uppypixlogo);
            
            altBx.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	// The delete task restarts the countdown itself when it finishes, if
                        	// the toggle is on.
                        	APIDeletePhoto();
                        }
                    });

            altBx.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        // Resume the refresh countdown when the delete is declined, unless the user paused it
                        public void onClick(DialogInterface dialog, int which) {
                        	if (swRefresh.isChecked()) mycountdown.start();
                        }
                    });
            altBx.show();        	
            
        }
	}
	/**
	 * Sends a delete for PixID and, on success, reloads the feed from photo 1; it reads and writes
	 * the activity's fields directly.
	 */
	public class AsyncTaskDeletePhoto extends AsyncTask<String, Void, String> {

	    private PublicPhotoFeedActivity host;
	    private String Result = "";
	     
	        public AsyncTaskDeletePhoto(PublicPhotoFeedActivity host) {
	            this.host = host;
	        }
	         
	        public String CallWebService(String URL)
	        {
	            boolean isValid = true;
	            if(isValid)
	            {
	                // Posts an XML body to the fixed service endpoint and returns the response
	                // body as text.
	                HttpPost httpPost = new HttpPost("http://feedservice.example/uppyservice.svc/APIStream");
	 
	                //Set the Headers
	                httpPost.setHeader("Accept", "application/xml");
	                httpPost.setHeader("Content-type", "application/xml");
	                 
	                try {
	                	// The body is four fields built by iRecord.CreateField and joined in
	                	// order: the delete API code, the feed owner, the photo id and a mobile
	                	// flag.
	                	String xmldata = String.format("%s%s%s%s", iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_DELETEUSERFEEDPHOTO))
	                			,iRecord.CreateField("username", Globals.PublicUser)	                			
	                			,iRecord.CreateField("pixid", PixID)
	                			,iRecord.CreateField("mobile", "1"));
	                	
	                	StringEntity entity = new StringEntity(xmldata);
	                    httpPost.setEntity(entity);
	                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
	                    HttpResponse response = defaultHttpClient.execute(httpPost);
	                     
	                    // Reads the whole response in chunks of up to 1024 chars, appending only
	                    // the count actually read each time.
	                    BufferedReader rd  = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	                    
	                    char[] buff = new char[1024];
	                    int read = 0;
	                    StringBuilder strresponse = new StringBuilder();
	                    while ((read=rd.read(buff))!=-1)
	                    {
	                        strresponse.append(buff, 0, read);
	                    }
	                    // The client is shut down only after the response has been read in full.
	                    defaultHttpClient.getConnectionManager().shutdown();
	                   return (strresponse.toString());
 
	                } catch(Exception ex) {
	                    Log.e("Error", ex.toString());
	                } 
	            }
	            // Reached only after an exception; here Result is still the empty string, not
	            // null.
	            return (Result);
	        }
	 
	        protected String doInBackground(String... urls) {
	            if (Debug.isDebuggerConnected())
	                Debug.waitForDebugger();
	            return CallWebService("http://feedservice.example/uppyservice.svc/APIStream");
	        }
	 
	        // -- gets called just before thread begins
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog is built from context, so it belongs to this activity; it cannot be
	            // cancelled, so the user waits for the request to finish.
	            pd = new ProgressDialog(context);
	            pd.setTitle("Deleting File From Your Feed...");
	            pd.setMessage("Connecting to UppyPix");
	            pd.setCancelable(false);
	            pd.setIndeterminate(true);
	            pd.show();
	        }
	 
	        // -- called if the task is cancelled
	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	             			
	        }
	 
	        // -- called as soon as the doInBackground method completes
	        // -- this method is called on the main UI thread.
	        @Override
	        protected void onPostExecute(String result ) {
	            super.onPostExecute(result);
	            if (pd!=null)
	                pd.dismiss();
	            // After a delete the old position may no longer exist, so the view is cleared,
	            // PixID reset and the feed reloaded from photo 1.
	            if (iRecord.IsSuccess(result))
	            {
	            	ClearPhoto();
	            	nPhotoNumber=1;
	            	PixID = "0";
	            	// Deleted!
	            	APIGetPhoto();

	            }
	            else
	            {
	            	Globals.MessageBoxShort(PublicPhotoFeedActivity.this, "Sorry, cannot delete this photo at this time.");
	            }
	            // the delete stopped the countdown: start it again unless the user paused it
	            if (swRefresh.isChecked()) StartCountDownTimer();
	        }
	}
/**
 * Fetches the photo at nPhotoNumber and, on success, fills every view and the paging state from
 * the response.
 */
public class AsyncTaskGetPhoto extends AsyncTask<String, Void, String> {
	    
	    private PublicPhotoFeedActivity host;
	    private String Result = "";
	     
	        public AsyncTaskGetPhoto(PublicPhotoFeedActivity host) {
	            this.host = host;
	        }
	         
	        public String CallWebService(String URL)
	        {
	            boolean isValid = true;
	            if(isValid)
	            {
	                HttpPost httpPost = new HttpPost("http://feedservice.example/uppyservice.svc/APIStream");
	 
	                //Set the Headers
	                httpPost.setHeader("Accept", "application/xml");
	                httpPost.setHeader("Content-type", "application/xml");
	                 
	                try {
	                	// The request carries the fetch API code, the feed owner, the current
	                	// nPhotoNumber and checkprivate set to 1.
	                	String xmldata = String.format("%s%s%s%s", iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_DOWNLOADUSERMOBILEPHOTOTOFEEDONEATATIME))
	                			,iRecord.CreateField("username", Globals.PublicUser)
	                			,iRecord.CreateField("photonumber", String.valueOf(nPhotoNumber))     			
	                			,iRecord.CreateField("checkprivate", "1"));
	                	
	                	StringEntity entity = new StringEntity(xmldata);
	                    httpPost.setEntity(entity);
	                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
	                    HttpResponse response = defaultHttpClient.execute(httpPost);
	                     
	                    BufferedReader rd  = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	                    
	                    char[] buff = new char[1024];
	                    int read = 0;
	                    StringBuilder strresponse = new StringBuilder();
	                    while ((read=rd.read(buff))!=-1)
	                    {
	                        strresponse.append(buff, 0, read);
	                    }
	                    defaultHttpClient.getConnectionManager().shutdown();
	                   return (strresponse.toString());
 
	                } catch(Exception ex) {
	                    Log.e("Error", ex.toString());
	                    // Null marks a failed connection; onPostExecute uses it to choose the
	                    // cannot-connect message.
	                    Result = null;
	                } 
	            }
	            // Reached only after an exception, so the value returned here is null.
	            return (Result);
	        }
	 
	        protected String doInBackground(String... urls) {
	            if (Debug.isDebuggerConnected())
	                Debug.waitForDebugger();
	            return CallWebService("http://feedservice.example/uppyservice.svc/APIStream");
	        }
	 
	        // -- gets called just before thread begins
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pd = new ProgressDialog(context);
	            pd.setTitle("Processing...");
	            pd.setMessage("Connecting to UppyPix Service.");
	            pd.setCancelable(false);
	            pd.setIndeterminate(true);
	            pd.show();
	        }
	 
	        // -- called if the task is cancelled
	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	             			
	        }
	 
	        // -- called as soon as the doInBackground method completes
	        // -- this method is called on the main UI thread.
	        @Override
	        protected void onPostExecute(String result ) {
	            super.onPostExecute(result);
	            if (pd!=null)
	                pd.dismiss();
	            if (iRecord.IsSuccess(result))
	            {
	            	
	            	// The previous image is removed before the new fields are read.
	            	ClearPhoto();
	            	
	            	bmPublic = null;
	            	// The fields arrive with escaped angle brackets; restoring them lets
	            	// iRecord.GetField find the nested fields.
	            	String xmlresults = result.replace("&lt;", "<").replace("&gt;", ">");
	            	String stotalpix = iRecord.GetField("totalpix", xmlresults);
	            	String scaption = iRecord.GetField("caption", xmlresults);
	            	String sduploaded = iRecord.GetField("duploaded", xmlresults);
	            	PixID = iRecord.GetField("pixid", xmlresults);
	            	String sadvertisement = iRecord.GetField("advertisement", xmlresults);
	            	String surl = iRecord.GetField("url", xmlresults);
	            	
	            	// A missing, empty or "0" count becomes 1, so paging always has at least one
	            	// photo; "12" gives 12, and TapNext from 12 goes back to 1.
	            	if (stotalpix == null || stotalpix.equals("0") || stotalpix.equals("")){nTotalPix=1;}else{nTotalPix=Integer.parseInt(stotalpix);}
	            	
	            	   String piximage = iRecord.GetField("piximage", xmlresults);
	            	   lblCaption.setText(scaption);
	            	   lblDateUploaded.setText(sduploaded);
	            	   // A non-blank url shows the link button, and linkurl then routes through
	            	   // the ad-link page with the target URL-encoded and the advertisement value
	            	   // appended as is.
	            	   if (surl.trim().length()>0)
	            	   {
	            		   btnLink.setText("Tap here to go to link!");
	            		   btnLink.setVisibility(View.VISIBLE);
	            		   linkurl = "http://www.photofeed.example/adlink.aspx?theurl=" + Uri.encode(surl) + "&ad=" + sadvertisement;
	            	   }
	            	   else
	            	   {
	            		   linkurl = "";
	            		   btnLink.setVisibility(View.GONE);
	            	   }
	                	   
	            	   
                       // piximage holds the image bytes in Base64; BitmapFactory returns null when
                       // they do not form an image, and setting null leaves the view empty.
                       byte[] decodedString = Base64.decode(piximage, Base64.DEFAULT);
                       bmPublic = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                       imgPhoto.setImageBitmap(bmPublic);

	            	
	            }
	            else if (result == null)
	            {
	            	Globals.MessageBoxShort(PublicPhotoFeedActivity.this, "Sorry, cannot connect at this time.");
	            }
	        }
 
	  } 
}

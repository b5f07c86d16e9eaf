/*
 * Shows one page of a public user's photo feed in fifteen fixed slots and keeps it refreshed.
 * APIGetPhoto hides every slot and starts AsyncTaskGetPhoto, which posts an XML request on a
 * worker thread; its onPostExecute parses the reply into aFeeds and fills slot n from record n. It
 * then starts a 90-second countdown whose finish reloads page 1. The tap handlers map a tapped
 * view back to its aFeeds index and hand data to other activities through their static fields.
 * onPause, onResume and the bPaused and bStartOnResume flags make sure a load that completes while
 * the screen is hidden starts its countdown only after the screen returns.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each slot n is a layout holding an image, an upload date, a caption button and a link button,
 * all shown from aFeeds[n-1]. Records past the fifteenth are kept in aFeeds but have no slot.
 */
public class FeedViewActivity extends Activity {
	
	/**
	 * Fixed label for every link button; the real target is kept in the record's url, not on the
	 * button.
	 */
	private static final String LINKTEXT="This Photo has a link. Tap here!";
	private int nPhotoNumber=1;
	private int nTotalPix=1;
	private int nCurrentService=0;
	/**
	 * Slot n's image view; tapping it opens record n-1 full screen through TapCFFullScreen.
	 */
	private ImageView cf1image,cf2image,cf3image,cf4image,cf5image,cf6image,cf7image,cf8image,cf9image,cf10image,cf11image,cf12image,cf13image,cf14image,cf15image;
	private TextView cf1duploaded,cf2duploaded,cf3duploaded,cf4duploaded,cf5duploaded,cf6duploaded,cf7duploaded,cf8duploaded,cf9duploaded,cf10duploaded,cf11duploaded,cf12duploaded,cf13duploaded,cf14duploaded,cf15duploaded;
	private Button cf1caption, cf2caption,cf3caption,cf4caption,cf5caption,cf6caption,cf7caption,cf8caption,cf9caption,cf10caption,cf11caption,cf12caption,cf13caption,cf14caption,cf15caption;
	private Button cf1link, cf2link,cf3link,cf4link,cf5link,cf6link,cf7link,cf8link,cf9link,cf10link,cf11link,cf12link,cf13link,cf14link,cf15link;
	/**
	 * Static, so it outlives this instance. It is sent as the sharecode field of every feed
	 * request, and onDestroy clears it.
	 */
	public static String ShareCode="";
	/**
	 * Shared by both tasks: each onPreExecute replaces it and each onPostExecute dismisses it, so
	 * only the most recently started task's dialog is tracked.
	 */
	private ProgressDialog pd;
	private Bitmap bmPublic;

	private Context context;
	private CountDownTimer mycountdown;
	/**
	 * True once the countdown has ticked and false after it is cancelled or finishes. The
	 * pause/start menu item uses it to choose between cancelling and starting.
	 */
	private boolean bTicking=false;
	/**
	 * Set by onPause and cleared by onResume; AsyncTaskGetPhoto reads it to decide whether it may
	 * start the countdown itself.
	 */
	private boolean bPaused=false;
	/**
	 * Set when a load finishes while paused; onResume consumes it by starting the countdown once.
	 */
	private boolean bStartOnResume=false;
	private String PixID="0";
	private Menu menuoptions;
	/**
	 * Value of totalpix from the last successful reply; zero stops the load before any slot is
	 * filled.
	 */
	private int nTotalPhotos=0;
	/**
	 * One-based page sent as pagenumber. The countdown finish and a successful delete reset it to
	 * 1, and the page picker sets it to the chosen entry.
	 */
	private int nCurrentPage=1;
	/**
	 * Photos per page requested from the server. It is re-read from settings index 2 on every
	 * APIGetPhoto, so changed settings apply on the next load.
	 */
	private int nPhotosWanted=7;
	/**
	 * Page count from totalpages in the last successful reply; it sizes the page picker, and
	 * before any load it is 1.
	 */
	private int nMaxPages=1;
	private Button btnLink;
	private ToggleButton swRefresh;
	private TextView lblDateUploaded,lblCaption,lblRefresh;
	/**
	 * Slot containers: APIGetPhoto hides all fifteen and onPostExecute shows only those it fills,
	 * so a visible slot always has a record behind it.
	 */
	private LinearLayout cf1layout,cf2layout,cf3layout,cf4layout,cf5layout,cf6layout,cf7layout,cf8layout,cf9layout,cf10layout,cf11layout,cf12layout,cf13layout,cf14layout,cf15layout;
	
	private String linkurl;
	/**
	 * Records of the current page, where index i feeds slot i+1. It starts as a one-element array
	 * holding null and is replaced only when a reply has a nonzero totalpix.
	 */
	private oFeedRecord[] aFeeds = new oFeedRecord[1];
	/**
	 * Sent as pixid by AsyncTaskDeletePhoto and reset to "0" after a successful delete.
	 */
	private String pixidtodelete="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_view);
		// AsyncTaskGetPhoto reads this through host.context to build its progress dialog.
		context=this;
		nPhotoNumber=1;
		// The countdown later changes this title to show seconds left, and changes it again while
		// refreshing.
		this.setTitle(Globals.PublicUser);
		
		cf1image=(ImageView)findViewById(R.id.cf1image);
		cf2image=(ImageView)findViewById(R.id.cf2image);
		cf3image=(ImageView)findViewById(R.id.cf3image);
		cf4image=(ImageView)findViewById(R.id.cf4image);
		cf5image=(ImageView)findViewById(R.id.cf5image);
		cf6image=(ImageView)findViewById(R.id.cf6image);				
		cf7image=(ImageView)findViewById(R.id.cf7image);
		cf8image=(ImageView)findViewById(R.id.cf8image);
		cf9image=(ImageView)findViewById(R.id.cf9image);
		cf10image=(ImageView)findViewById(R.id.cf10image);

		cf11image=(ImageView)findViewById(R.id.cf11image);				
		cf12image=(ImageView)findViewById(R.id.cf12image);
		cf13image=(ImageView)findViewById(R.id.cf13image);
		cf14image=(ImageView)findViewById(R.id.cf14image);
		cf15image=(ImageView)findViewById(R.id.cf15image);
		
		cf1duploaded=(TextView)findViewById(R.id.cf1duploaded);
		cf2duploaded=(TextView)findViewById(R.id.cf2duploaded);
		cf3duploaded=(TextView)findViewById(R.id.cf3duploaded);
		cf4duploaded=(TextView)findViewById(R.id.cf4duploaded);
		cf5duploaded=(TextView)findViewById(R.id.cf5duploaded);

		cf6duploaded=(TextView)findViewById(R.id.cf6duploaded);
		cf7duploaded=(TextView)findViewById(R.id.cf7duploaded);
		cf8duploaded=(TextView)findViewById(R.id.cf8duploaded);
		cf9duploaded=(TextView)findViewById(R.id.cf9duploaded);
		cf10duploaded=(TextView)findViewById(R.id.cf10duploaded);
		
		cf11duploaded=(TextView)findViewById(R.id.cf11duploaded);
		cf12duploaded=(TextView)findViewById(R.id.cf12duploaded);
		cf13duploaded=(TextView)findViewById(R.id.cf13duploaded);
		cf14duploaded=(TextView)findViewById(R.id.cf14duploaded);
		cf15duploaded=(TextView)findViewById(R.id.cf15duploaded);
		
		
		cf1caption=(Button)findViewById(R.id.cf1caption);
		cf2caption=(Button)findViewById(R.id.cf2caption);
		cf3caption=(Button)findViewById(R.id.cf3caption);
		cf4caption=(Button)findViewById(R.id.cf4caption);
		cf5caption=(Button)findViewById(R.id.cf5caption);
		
		cf6caption=(Button)findViewById(R.id.cf6caption);
		cf7caption=(Button)findViewById(R.id.cf7caption);
		cf8caption=(Button)findViewById(R.id.cf8caption);
		cf9caption=(Button)findViewById(R.id.cf9caption);
		cf10caption=(Button)findViewById(R.id.cf10caption);
		
		cf11caption=(Button)findViewById(R.id.cf11caption);
		cf12caption=(Button)findViewById(R.id.cf12caption);
		cf13caption=(Button)findViewById(R.id.cf13caption);
		cf14caption=(Button)findViewById(R.id.cf14caption);
		cf15caption=(Button)findViewById(R.id.cf15caption);
		
		cf1link=(Button)findViewById(R.id.cf1link);
		cf2link=(Button)findViewById(R.id.cf2link);
		cf3link=(Button)findViewById(R.id.cf3link);
		cf4link=(Button)findViewById(R.id.cf4link);
		cf5link=(Button)findViewById(R.id.cf5link);
		cf6link=(Button)findViewById(R.id.cf6link);
		cf7link=(Button)findViewById(R.id.cf7link);
		cf8link=(Button)findViewById(R.id.cf8link);
		cf9link=(Button)findViewById(R.id.cf9link);
		cf10link=(Button)findViewById(R.id.cf10link);
		cf11link=(Button)findViewById(R.id.cf11link);
		cf12link=(Button)findViewById(R.id.cf12link);
		cf13link=(Button)findViewById(R.id.cf13link);
		cf14link=(Button)findViewById(R.id.cf14link);
		cf15link=(Button)findViewById(R.id.cf15link);
		
		cf1layout=(LinearLayout)findViewById(R.id.cf1layout);
		cf2layout=(LinearLayout)findViewById(R.id.cf2layout);
		cf3layout=(LinearLayout)findViewById(R.id.cf3layout);
		cf4layout=(LinearLayout)findViewById(R.id.cf4layout);
		cf5layout=(LinearLayout)findViewById(R.id.cf5layout);
		cf6layout=(LinearLayout)findViewById(R.id.cf6layout);
		cf7layout=(LinearLayout)findViewById(R.id.cf7layout);
		cf8layout=(LinearLayout)findViewById(R.id.cf8layout);
		cf9layout=(LinearLayout)findViewById(R.id.cf9layout);
		cf10layout=(LinearLayout)findViewById(R.id.cf10layout);
		cf11layout=(LinearLayout)findViewById(R.id.cf11layout);
		cf12layout=(LinearLayout)findViewById(R.id.cf12layout);
		cf13layout=(LinearLayout)findViewById(R.id.cf13layout);
		cf14layout=(LinearLayout)findViewById(R.id.cf14layout);
		cf15layout=(LinearLayout)findViewById(R.id.cf15layout);
		Globals.MessageBoxLong(this, "Tap on photo for more options!");
		// The first load starts here; its completion starts the refresh countdown.
		APIGetPhoto(); 
			
	}

	/**
	 * Cancelling stops onFinish from calling APIGetPhoto on a destroyed screen. Clearing the
	 * static ShareCode means the next feed screen does not send this one's code.
	 */
	protected void onDestroy () { 
		if (this.mycountdown!=null)
		{
			this.mycountdown.cancel();
		}
		bTicking=false;
		ShareCode="";
		super.onDestroy();  
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    if (this.mycountdown!=null)
	    {
	    	this.mycountdown.cancel();
	    }
		bTicking=false;
		bPaused=true;
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    bPaused=false;
	    // The flag is cleared before the timer starts, so only one countdown comes from a deferred
	    // load.
	    if (bStartOnResume)
	    {
	    	bStartOnResume=false;
	    	StartCountDownTimer();
	    }
	    // When the static FullViewActivity.pixid holds "-99", it is reset to "0" and the current
	    // page reloads, so changes made in the full-screen view show here.
	    if (FullViewActivity.pixid=="-99")
	    {
	    	FullViewActivity.pixid="0";
	    	APIGetPhoto();
	    }
	}

	 /**
	  * The timer runs 90000 ms with 1000 ms ticks. With 45000 ms left the title reads "name -
	  * Refresh in 45 secs"; with 5000 ms it reads "05 secs" because of the zero-padded format. The
	  * new timer replaces the mycountdown reference.
	  */
	 public void StartCountDownTimer(){
		 mycountdown=new CountDownTimer(90000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					bTicking=true;
					setTitle(Globals.PublicUser + " - Refresh in " + String.format("%1$02d secs",millisUntilFinished/1000));
				}
				@Override
				public void onFinish() {
					bTicking=false;
					setTitle(String.format("%s  Refreshing now...", Globals.PublicUser));	
					// Each automatic refresh goes back to page 1, whatever page was on screen.
					// APIGetPhoto's load then starts the next countdown, so refreshes repeat about
					// every 90 seconds plus load time.
					nCurrentPage=1;
					
					APIGetPhoto();
				}
		 }.start();
	 }
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			//Inflate the menu; this adds items to the action bar if it is present.
			menuoptions=menu;
			getMenuInflater().inflate(R.menu.feed_view, menu);
			return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retval=true;
		
		switch (item.getItemId()) 
		{
			case R.id.menu_pausestart:
			{
				// Toggles auto refresh: a running countdown is cancelled, and otherwise a fresh
				// 90-second one starts.
				if (bTicking)
				{
					mycountdown.cancel();
					bTicking=false;
				}
				else
				{
					StartCountDownTimer();
				}
				break;
			}
			case R.id.menu_newcomment:
			{
				AddNewComment();
				break;
			}
			case R.id.menu_loadcomments:
			{
				LoadAllComments();
				break;
			}
			case R.id.menu_settingsfeedview:
			{
				ShowSettings();
				break;
			}
			case R.id.menu_gotoanewphotopage:
			{
				
				// Lists one entry per page from nMaxPages. The listener gets a zero-based index,
				// so tapping the third entry (which 2) sets nCurrentPage to 3 and reloads.
				AlertDialog.Builder b = new AlertDialog.Builder(this); 
				String smes=String.format("You have %d pages of Photos",nMaxPages);
				b.setTitle(smes);
				String[] types = new String[nMaxPages]; 
				for (int xcount=1;xcount<=nMaxPages;xcount++)
				{
					types[xcount-1]=String.format("Go to Page %d",xcount);
				}
				b.setItems(types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{ 
						dialog.dismiss(); 
						nCurrentPage=which+1; 
						APIGetPhoto();
						
						}
				});
				b.show();
				break;
			}
			default:
			{
				// The ids are checked one after another rather than as cases, and the base class
				// is still called afterwards.
				if (item.getItemId()==R.id.menu_emailfeed)
				{
				 TapSendEmail();
				}
				if (item.getItemId()==R.id.menu_embedwidget)
				{
				 GoToWidget(Globals.PublicUser);
				}
				if (item.getItemId()==R.id.menu_copyphotofeed)
				{
					 // Copies the public web address of this user's feed to the clipboard so it
					 // can be pasted elsewhere.
					 String url=String.format("http://www.photofeed.example/PublicFeed.aspx?gotouser=%s", Globals.PublicUser);
					 Globals.CopyToClipBoard("UppyPixPhotoFeed", url, this);
					 Globals.MessageBoxShort(this, "Feed has been copied to the clipboard. Now paste in any app.");
				}
				if (item.getItemId()==R.id.menu_copyfeedfortextingandroid)
				{
					 String url=String.format("photofeed.example/username/%s", Globals.PublicUser,Globals.PublicUser);
					 Globals.CopyToClipBoard("UppyPixAndroid", url, this);
					 Globals.MessageBoxShort(this,"Android Feed has been copied to the clipboard. Now paste in any app.");
				}
				if (item.getItemId()==R.id.menu_copyfeedfortextingios)
				{
					 String url=String.format("uppypix://?username=%s", Globals.PublicUser,Globals.PublicUser);
					 Globals.CopyToClipBoard("UppyPixAndroidiOS", url, this);
					 Globals.MessageBoxShort(this, "iOS Feed has been copied to the clipboard. Now paste in any app.");
				}
				retval= super.onOptionsItemSelected(item);
				break;
			}

		}
		return retval;
	}

	/**
	 * APIGetPhoto cancels the countdown first so no refresh fires while a load is running; the
	 * finished load starts a new countdown.
	 */
	public void APIGetPhoto() //phone--get public user photo--code 15
	{
		if (this.mycountdown!=null)
		{
			this.mycountdown.cancel();
			this.bTicking=false;
		}
		String[] asettings =Globals.GetAllSettings(this);
		String photosper=asettings[2];
		// This is parsed outside the try, so a non-numeric photos-per-page setting throws from
		// here before any request is made.
		nPhotosWanted=	Integer.valueOf(photosper);
		// Every slot is hidden first so slots beyond the new record count stay hidden. A failed or
		// empty load leaves all of them hidden.
		cf1layout.setVisibility(View.GONE);
		cf2layout.setVisibility(View.GONE);
		cf3layout.setVisibility(View.GONE);
		cf4layout.setVisibility(View.GONE);
		cf5layout.setVisibility(View.GONE);
		cf6layout.setVisibility(View.GONE);
		cf7layout.setVisibility(View.GONE);
		cf8layout.setVisibility(View.GONE);
		cf9layout.setVisibility(View.GONE);
		cf10layout.setVisibility(View.GONE); 
		cf11layout.setVisibility(View.GONE); 
		cf12layout.setVisibility(View.GONE); 
		cf13layout.setVisibility(View.GONE); 
		cf14layout.setVisibility(View.GONE); 
		cf15layout.setVisibility(View.GONE); 
	try {
			// Only an exception while creating or starting the task is caught here and logged;
			// request failures are handled inside the task.
			AsyncTaskGetPhoto task = new AsyncTaskGetPhoto(this);
			task.execute(new String[] { "" });
		} catch (Exception e1) {
			Log.e("Click Exception ", e1.toString());
		}
	}

	/**
	 * A caption longer than 40 characters keeps its first 40 and gains "...", so a 50-character
	 * caption becomes 43 characters; 40 or fewer pass through unchanged. A null caption throws.
	 */
	private String LimitCaption(String cap)
	{
		return (cap.length()>40)?cap.substring(0, 40) + "...":cap;
	}

	/**
	 * Fills slot 1. The caption button is hidden for a blank caption and the link button for a
	 * blank url, and the image is decoded from the record's Base64 text. If the bytes are not an
	 * image, decodeByteArray returns null and the image view is cleared.
	 */
	private void LoadPhoto1Data(oFeedRecord feed) 
	{
		cf1duploaded.setText(feed.duploaded);
		cf1caption.setText(LimitCaption(feed.caption));
		cf1caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf1link.setText(LINKTEXT);
		cf1link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf1image.setImageBitmap(bmPublic);
    }
	/**
	 * LoadPhoto2Data through LoadPhoto15Data do the same as LoadPhoto1Data for slots 2 to 15;
	 * onPostExecute calls slot n's method with record n.
	 */
	private void LoadPhoto2Data(oFeedRecord feed) 
	{
		cf2duploaded.setText(feed.duploaded);
		cf2caption.setText(LimitCaption(feed.caption));
		cf2caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf2link.setText(LINKTEXT);
		cf2link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf2image.setImageBitmap(bmPublic);
	}
	private void LoadPhoto3Data(oFeedRecord feed) 
	{
		cf3duploaded.setText(feed.duploaded);
		cf3caption.setText(LimitCaption(feed.caption));
		cf3caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf3link.setText(LINKTEXT);
		cf3link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf3image.setImageBitmap(bmPublic);
	}
	private void LoadPhoto4Data(oFeedRecord feed) 
	{
		cf4duploaded.setText(feed.duploaded);
		cf4caption.setText(LimitCaption(feed.caption));
		cf4caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf4link.setText(LINKTEXT);
		cf4link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf4image.setImageBitmap(bmPublic);
	}
	private void LoadPhoto5Data(oFeedRecord feed) 
	{
		cf5duploaded.setText(feed.duploaded);
		cf5caption.setText(LimitCaption(feed.caption));
		cf5caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf5link.setText(LINKTEXT);
		cf5link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf5image.setImageBitmap(bmPublic);
	}
	private void LoadPhoto6Data(oFeedRecord feed) 
	{
		cf6duploaded.setText(feed.duploaded);
		cf6caption.setText(LimitCaption(feed.caption));
		cf6caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf6link.setText(LINKTEXT);
		cf6link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf6image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto7Data(oFeedRecord feed) 
	{
		cf7duploaded.setText(feed.duploaded);
		cf7caption.setText(LimitCaption(feed.caption));
		cf7caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf7link.setText(LINKTEXT);
		cf7link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf7image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto8Data(oFeedRecord feed) 
	{
		cf8duploaded.setText(feed.duploaded);
		cf8caption.setText(LimitCaption(feed.caption));
		cf8caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf8link.setText(LINKTEXT);
		cf8link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf8image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto9Data(oFeedRecord feed) 
	{
		cf9duploaded.setText(feed.duploaded);
		cf9caption.setText(LimitCaption(feed.caption));
		cf9caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf9link.setText(LINKTEXT);
		cf9link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf9image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto10Data(oFeedRecord feed) 
	{
		cf10duploaded.setText(feed.duploaded);
		cf10caption.setText(LimitCaption(feed.caption));
		cf10caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf10link.setText(LINKTEXT);
		cf10link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf10image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto11Data(oFeedRecord feed) 
	{
		cf11duploaded.setText(feed.duploaded);
		cf11caption.setText(LimitCaption(feed.caption));
		cf11caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf11link.setText(LINKTEXT);
		cf11link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf11image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto12Data(oFeedRecord feed) 
	{
		cf12duploaded.setText(feed.duploaded);
		cf12caption.setText(LimitCaption(feed.caption));
		cf12caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf12link.setText(LINKTEXT);
		cf12link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf12image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto13Data(oFeedRecord feed) 
	{
		cf13duploaded.setText(feed.duploaded);
		cf13caption.setText(LimitCaption(feed.caption));
		cf13caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf13link.setText(LINKTEXT);
		cf13link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf13image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto14Data(oFeedRecord feed) 
	{
		cf14duploaded.setText(feed.duploaded);
		cf14caption.setText(LimitCaption(feed.caption));
		cf14caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf14link.setText(LINKTEXT);
		cf14link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf14image.setImageBitmap(bmPublic);
    }
	private void LoadPhoto15Data(oFeedRecord feed) 
	{
		cf15duploaded.setText(feed.duploaded);
		cf15caption.setText(LimitCaption(feed.caption));
		cf15caption.setVisibility((feed.caption.trim().length()==0)?View.GONE:View.VISIBLE);
		cf15link.setText(LINKTEXT);
		cf15link.setVisibility((feed.url.trim().length()==0)?View.GONE:View.VISIBLE);
		byte[] decodedString = Base64.decode(feed.piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		cf15image.setImageBitmap(bmPublic);
    }

	/**
	 * The caption travels in the static CaptionReadOnlyActivity.caption rather than in the intent,
	 * so it must be set before startActivity.
	 */
	public void ViewCaption(String cap)
	{
		Intent dlg= new Intent (getApplicationContext(),CaptionReadOnlyActivity.class);
		CaptionReadOnlyActivity.caption=cap;
		startActivity(dlg);
	}

	/**
	 * Relies on the caller having set FullViewActivity.piximage and pixid first, as
	 * TapCFFullScreen does.
	 */
	public void ViewFullScreen()
	{
		Intent dlg= new Intent (getApplicationContext(),FullViewActivity.class);
		startActivity(dlg);
	}

	/**
	 * Maps the tapped caption button to its slot, so cf3caption reads aFeeds[2]. Only slots filled
	 * by the latest load are visible, so the index exists for any button that can be tapped.
	 */
	public void TapCFCaption(View v)
	{
		int nChoice=v.getId();
		if (nChoice==cf1caption.getId())	{	ViewCaption(aFeeds[0].caption);	}
		if (nChoice==cf2caption.getId())	{	ViewCaption(aFeeds[1].caption);	}
		if (nChoice==cf3caption.getId())	{	ViewCaption(aFeeds[2].caption);	}
		if (nChoice==cf4caption.getId())	{	ViewCaption(aFeeds[3].caption);	}
		if (nChoice==cf5caption.getId())	{	ViewCaption(aFeeds[4].caption);	}
		if (nChoice==cf6caption.getId())	{	ViewCaption(aFeeds[5].caption);	}
		if (nChoice==cf7caption.getId())	{	ViewCaption(aFeeds[6].caption);	}
		if (nChoice==cf8caption.getId())	{	ViewCaption(aFeeds[7].caption);	}
		if (nChoice==cf9caption.getId())	{	ViewCaption(aFeeds[8].caption);	}
		if (nChoice==cf10caption.getId())	{	ViewCaption(aFeeds[9].caption);	}
		if (nChoice==cf11caption.getId())	{	ViewCaption(aFeeds[10].caption);	}
		if (nChoice==cf12caption.getId())	{	ViewCaption(aFeeds[11].caption);	}
		if (nChoice==cf13caption.getId())	{	ViewCaption(aFeeds[12].caption);	}
		if (nChoice==cf14caption.getId())	{	ViewCaption(aFeeds[13].caption);	}
		if (nChoice==cf15caption.getId())	{	ViewCaption(aFeeds[14].caption);	}
	}

	/**
	 * Opens the address with ACTION_VIEW. If no app handles it, startActivity throws
	 * ActivityNotFoundException, which is not caught here.
	 */
	public void OpenWebsite(String web)
	{
		 Uri uriUrl = Uri.parse(web);
		 Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		 startActivity(launchBrowser);
	}
	/**
	 * The url opened here is the redirect address built in onPostExecute, not the raw url from the
	 * reply.
	 */
	public void TapCFLink(View v)
	{
		int nChoice=v.getId();
		if (nChoice==cf1link.getId())	{	OpenWebsite(aFeeds[0].url);	}
		if (nChoice==cf2link.getId())	{	OpenWebsite(aFeeds[1].url);	}
		if (nChoice==cf3link.getId())	{	OpenWebsite(aFeeds[2].url);	}
		if (nChoice==cf4link.getId())	{	OpenWebsite(aFeeds[3].url);	}
		if (nChoice==cf5link.getId())	{	OpenWebsite(aFeeds[4].url);	}
		if (nChoice==cf6link.getId())	{	OpenWebsite(aFeeds[5].url);	}
		if (nChoice==cf7link.getId())	{	OpenWebsite(aFeeds[6].url);	}
		if (nChoice==cf8link.getId())	{	OpenWebsite(aFeeds[7].url);	}
		if (nChoice==cf9link.getId())	{	OpenWebsite(aFeeds[8].url);	}
		if (nChoice==cf10link.getId())	{	OpenWebsite(aFeeds[9].url);	}
		if (nChoice==cf11link.getId())	{	OpenWebsite(aFeeds[10].url);	}
		if (nChoice==cf12link.getId())	{	OpenWebsite(aFeeds[11].url);	}
		if (nChoice==cf13link.getId())	{	OpenWebsite(aFeeds[12].url);	}
		if (nChoice==cf14link.getId())	{	OpenWebsite(aFeeds[13].url);	}
		if (nChoice==cf15link.getId())	{	OpenWebsite(aFeeds[14].url);	}
	}
	//SavePhoto
	private void SavePhotoToDisk(int index)
	{
		byte[] decodedString = Base64.decode(aFeeds[index].piximage, Base64.DEFAULT);
		Bitmap bmPublic = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
		 MediaStore.Images.Media.insertImage(getContentResolver(),
		 bmPublic, "UppyPix", "photofeed.example");
		 Globals.MessageBoxShort(this, "This photo has been saved to your Gallery.");
	}

	/**
	 * Both static fields are set before the full-screen activity starts, because that activity
	 * reads them instead of intent extras.
	 */
	public void TapCFFullScreen(View v)
	{
		int nChoice=v.getId();
		if (nChoice==cf1image.getId())
		{	
			FullViewActivity.piximage=aFeeds[0].piximage;
			FullViewActivity.pixid=aFeeds[0].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf2image.getId())
		{
			FullViewActivity.piximage=aFeeds[1].piximage;
			FullViewActivity.pixid=aFeeds[1].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf3image.getId())
		{	
			FullViewActivity.piximage=aFeeds[2].piximage;
			FullViewActivity.pixid=aFeeds[2].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf4image.getId())
		{
			FullViewActivity.piximage=aFeeds[3].piximage;
			FullViewActivity.pixid=aFeeds[3].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf5image.getId())
		{	
			FullViewActivity.piximage=aFeeds[4].piximage;
			FullViewActivity.pixid=aFeeds[4].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf6image.getId())
		{	
			FullViewActivity.piximage=aFeeds[5].piximage;
			FullViewActivity.pixid=aFeeds[5].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf7image.getId())	
		{
			FullViewActivity.piximage=aFeeds[6].piximage;
			FullViewActivity.pixid=aFeeds[6].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf8image.getId())
		{	
			FullViewActivity.piximage=aFeeds[7].piximage;
			FullViewActivity.pixid=aFeeds[7].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf9image.getId())
		{	
			FullViewActivity.piximage=aFeeds[8].piximage;
			FullViewActivity.pixid=aFeeds[8].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf10image.getId())
		{
			FullViewActivity.piximage=aFeeds[9].piximage;
			FullViewActivity.pixid=aFeeds[9].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf11image.getId())
		{	
			FullViewActivity.piximage=aFeeds[10].piximage;
			FullViewActivity.pixid=aFeeds[10].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf12image.getId())
		{	
			FullViewActivity.piximage=aFeeds[11].piximage;
			FullViewActivity.pixid=aFeeds[11].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf13image.getId())
		{
			FullViewActivity.piximage=aFeeds[12].piximage;
			FullViewActivity.pixid=aFeeds[12].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf14image.getId())	
		{
			FullViewActivity.piximage=aFeeds[13].piximage;
			FullViewActivity.pixid=aFeeds[13].pixid;
			ViewFullScreen();	
		}
		if (nChoice==cf15image.getId())	
		{
			FullViewActivity.piximage=aFeeds[14].piximage;
			FullViewActivity.pixid=aFeeds[14].pixid;
			ViewFullScreen();	
		}
	}

	/**
	 * An inner class, so the worker thread reads nCurrentPage, nPhotosWanted and ShareCode as they
	 * stand when it runs. host is used only to reach the context for the progress dialog.
	 */
	public class AsyncTaskGetPhoto extends AsyncTask<String, Void, String> {
		private FeedViewActivity host;
		/**
		 * Returned when the request throws; iRecord.IsSuccess then decides how an empty reply is
		 * treated.
		 */
		private String Result = "";

		public AsyncTaskGetPhoto(FeedViewActivity host) {
			super();
			this.host = host;
		}

		public String CallWebService(String URL) {
			boolean isValid = true;
			if (isValid) {
				// The password at settings index 1 is sent only when the logged-in name at index 0
				// has at least 6 characters and equals PublicUser ignoring case. For example,
				// "Alice01" viewing "alice01" sends it, while viewing any other feed sends null.
				String[] asettings = Globals.GetAllSettings(FeedViewActivity.this);
				String logginedusername = asettings[0];
				String logginedpassword = null;
				if (logginedusername.length()>=6)
				{
					logginedpassword = (logginedusername.toLowerCase().equals(Globals.PublicUser.toLowerCase())) ? asettings[1]: null;
				}
				HttpPost post = new HttpPost("http://api.photofeed.example/uppyservice.svc/APIStream");
				post.setHeader("Accept", "application/xml");
				post.setHeader("Content-type", "application/xml");
				try {
					// The request body joins seven fields in this order: apicode, username,
					// userpass, sharecode, pagenumber, mobile and totalphotoswanted. Each field is
					// built by iRecord.CreateField.
					String xmldata = String.format(
							"%s%s%s%s%s%s%s",
							iRecord.CreateField("apicode",String.valueOf(Globals.APICODE_DOWNLOADMOBILEUSERPHOTOTOFEEDBYPHOTOSWANTEDBYPAGENUMBER)),
							iRecord.CreateField("username",Globals.PublicUser),
							iRecord.CreateField("userpass",logginedpassword),
							iRecord.CreateField("sharecode",FeedViewActivity.ShareCode),
							iRecord.CreateField("pagenumber",	String.valueOf(nCurrentPage)), 
							iRecord.CreateField("mobile","1"),
							iRecord.CreateField("totalphotoswanted",	String.valueOf(nPhotosWanted)));
					StringEntity entity = new StringEntity(xmldata);
					post.setEntity(entity);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(post);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					// Reads the reply in 1024-character chunks until read returns -1, appending
					// only the characters actually read.
					char[] buff = new char[1024];
					int read = 0;
					StringBuilder strresponse = new StringBuilder();
					while ((read = rd.read(buff)) != -1) {
						strresponse.append(buff, 0, read);
					}
					// The connection manager is shut down only on this success path, after the
					// whole body has been read.
					httpclient.getConnectionManager().shutdown();
					return String.valueOf(strresponse);
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
			return Result;
		}

		// This is executed in a background thread
		@Override
		protected String doInBackground(String... arg0) {
			// When a debugger is attached, the worker waits for it before sending the request.
			if (Debug.isDebuggerConnected())
				Debug.waitForDebugger();
			return CallWebService("http://api.photofeed.example/uppyservice.svc/APIStream");
		}

		// This is run in the UI when the background thread is finished
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			oFeedRecord feed;
			if (iRecord.IsSuccess(result))
			{
				bmPublic=null;
				// The reply carries the records escaped; turning &lt; and &gt; back into brackets
				// lets GetField and GetRecord read the nested fields, so "&lt;caption&gt;" becomes
				// "<caption>".
				String xmlresults=result.replace("&lt;", "<").replace("&gt;",">");
				String totpix=iRecord.GetField("totalpix",xmlresults);
				// parseInt throws NumberFormatException if totalpix is missing or not numeric.
				nTotalPhotos=Integer.parseInt(totpix);
				//Check first to know if there are any records
				if (nTotalPhotos==0)
				{
					Globals.MessageBoxLong(FeedViewActivity.this, "Sorry, there are no photos in this feed at this time.");
					// This early return also skips the countdown start at the end, so an empty
					// feed is not refreshed automatically.
					return;
				}
				int nMaxPhotos=(iRecord.GetTotalRecords(xmlresults));
				String totpages=iRecord.GetField("totalpages",xmlresults);
				nMaxPages=Integer.parseInt(totpages);
				// aFeeds is sized to the record count in the reply. GetRecord counts from 1, so
				// record x is stored at x-1 and shown in slot x.
				aFeeds = new oFeedRecord[nMaxPhotos];
				for (int x=1;x<=nMaxPhotos;x++)
				{
					String sRecord=iRecord.GetRecord(x, xmlresults);
					//Load Photo
					feed=new oFeedRecord();
					feed.caption=iRecord.GetField("caption", sRecord);
					feed.duploaded=iRecord.GetField("duploaded", sRecord);
					feed.pixid=iRecord.GetField("pixid", sRecord);
					feed.advertisement=iRecord.GetField("advertisement", sRecord);
					feed.url=iRecord.GetField("url", sRecord);
					feed.piximage=iRecord.GetField("piximage", sRecord);
					// A non-blank url is wrapped in a redirect address that carries the encoded
					// target and the advertisement value, so a url "a b" is sent as "a%20b". A
					// blank url stays blank and its link button stays hidden.
					if (feed.url.trim().length()>0)
					{
						feed.url="http://www.photofeed.example/adlink.aspx?theurl=" + Uri.encode(feed.url) + "&ad=" + feed.advertisement;
					}
					aFeeds[x-1]=feed;
					if(x==1)
					{
						LoadPhoto1Data(feed);
						cf1layout.setVisibility(View.VISIBLE);
					}
					if(x==2)
					{	
						LoadPhoto2Data(feed);
						cf2layout.setVisibility(View.VISIBLE);
					}
					if(x==3)
					{
						LoadPhoto3Data(feed);
						cf3layout.setVisibility(View.VISIBLE);
					}
					if(x==4)
					{
						LoadPhoto4Data(feed);
						cf4layout.setVisibility(View.VISIBLE);
					}
					if(x==5)
					{
						LoadPhoto5Data(feed);
						cf5layout.setVisibility(View.VISIBLE);
					}
					if(x==6)
					{
						LoadPhoto6Data(feed);
						cf6layout.setVisibility(View.VISIBLE);
					}
					if(x==7)
					{	
						LoadPhoto7Data(feed);
						cf7layout.setVisibility(View.VISIBLE);
					}
					if(x==8)
					{
						LoadPhoto8Data(feed);
						cf8layout.setVisibility(View.VISIBLE);
					}
					if(x==9)
					{
						LoadPhoto9Data(feed);
						cf9layout.setVisibility(View.VISIBLE);
					}
					if(x==10)
					{
						LoadPhoto10Data(feed);
						cf10layout.setVisibility(View.VISIBLE);
					}
					if(x==11)
					{	
						LoadPhoto11Data(feed);
						cf11layout.setVisibility(View.VISIBLE);
					}
					if(x==12)
					{
						LoadPhoto12Data(feed);
						cf12layout.setVisibility(View.VISIBLE);
					}
					if(x==13)
					{
						LoadPhoto13Data(feed);
						cf13layout.setVisibility(View.VISIBLE);
					}
					if(x==14)
					{
						LoadPhoto14Data(feed);
						cf14layout.setVisibility(View.VISIBLE);
					}
					if(x==15)
					{
						LoadPhoto15Data(feed);
						cf15layout.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				// A failed request or a reply that is not a success gets the same message as an
				// empty feed, with every slot still hidden.
				Globals.MessageBoxLong(FeedViewActivity.this,"Sorry, there are no photos in this feed at this time."); 
			}
			// a download that ends after the user left starts the countdown when he is back
			if (bPaused)
			{
				// onResume clears this flag and starts the countdown the first time the screen
				// returns.
				bStartOnResume=true;
			}
			else
			{
				StartCountDownTimer();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(host.context);
			pd.setTitle("Connecting to UppyPix");
			pd.setMessage(String.format("Downloading Page %d of Photos...", nCurrentPage));
			pd.setCancelable(true);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	//APIDeletePhoto
	public void APIDeletePhoto() //phone--delete photo
	{
		try {
				AsyncTaskDeletePhoto task = new AsyncTaskDeletePhoto(this);
				task.execute(new String[] { "" });
			} catch (Exception e1) {
				Log.e("Click Exception ", e1.toString());
			}	    
	}

	/**
	 * Settings changed there take effect on the next APIGetPhoto, which re-reads photos per page.
	 */
	private void ShowSettings() {
		Intent dlg = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(dlg);
	}

	/**
	 * Only the owner may delete: the trimmed logged-in name must have at least 6 characters and
	 * equal PublicUser ignoring case. The countdown is cancelled while the dialog is open. Ok
	 * starts the delete, whose reload restarts the countdown, and Cancel restarts the existing
	 * countdown from the full 90 seconds.
	 */
	private void DeletePhoto() 
	{
		String[] asettings = Globals.GetAllSettings(this);
		String username=asettings[0];
		if (username.trim().length()>=6)   
		{
			if (username.toLowerCase().equals(Globals.PublicUser.toLowerCase()))
			{
				mycountdown.cancel();
				AlertDialog.Builder altBx = new AlertDialog.Builder(this);
				altBx.setTitle("Delete Photo");
				altBx.setMessage("Would you like to delete this photo from your Feed?");
				altBx.setIcon(R.drawable.uppypixlogo);
				altBx.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						APIDeletePhoto();
					}
				});
				altBx.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						mycountdown.start();
					}
				});
				altBx.show();
			}
			else
			{
				
				Globals.MessageBoxLong(this, "Sorry, but you must be the owner of this feed to delete a photo.");
			}	
		}
		else
		{
			Globals.MessageBoxLong(this, "Sorry, but you must be the owner of this feed to delete a photo.");
		}	
	}
	//Add New Comment
	private void AddNewComment() 
	{
		String[] asettings = Globals.GetAllSettings(this);
		String logginedusername=asettings[0];
		if (logginedusername.trim().length()>=6)
		{
		Intent dlginfo= new Intent (getApplicationContext(),AddNewComment.class);
		startActivity(dlginfo);
		}
		else
		{
			Globals.MessageBoxLong(this, "Sorry, but you must be logged in to post a comment.");
		}
	}
	//LoadAll Comments
	private void LoadAllComments() 
	{
		Intent dlginfo= new Intent (getApplicationContext(),LoadAllComments.class);
		startActivity(dlginfo);
	}

	/**
	 * Sends apicode, username, the pixid from pixidtodelete and mobile. On success it goes back to
	 * page 1 and reloads. On failure it only dismisses the dialog, with no message.
	 */
	public class AsyncTaskDeletePhoto extends AsyncTask<String, Void, String> {
		private FeedViewActivity host;
		private String Result = "";

		public AsyncTaskDeletePhoto(FeedViewActivity host) {
			super();
			this.host = host;
		}

		public String CallWebService(String URL) {
			boolean isValid = true;
			if (isValid) {
				HttpPost post = new HttpPost("http://api.photofeed.example/uppyservice.svc/APIStream");
				post.setHeader("Accept", "application/xml");
				post.setHeader("Content-type", "application/xml");
				try {
					// Four fields are joined in order, and the pixid value is read from the
					// activity when the worker runs.
					String xmldata = String.format(
							"%s%s%s%s",
							iRecord.CreateField("apicode",String.valueOf(Globals.APICODE_DELETEUSERFEEDPHOTO)),
							iRecord.CreateField("username",Globals.PublicUser),
							iRecord.CreateField("pixid", pixidtodelete),
							iRecord.CreateField("mobile","1"));
					
					StringEntity entity = new StringEntity(xmldata);
					post.setEntity(entity);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(post);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					char[] buff = new char[1024];
					int read = 0;
					StringBuilder strresponse = new StringBuilder();
					while ((read = rd.read(buff)) != -1) {
						strresponse.append(buff, 0, read);
					}
					httpclient.getConnectionManager().shutdown();
					return String.valueOf(strresponse);
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
			return Result;
		}

		// This is executed in a background thread
		@Override
		protected String doInBackground(String... arg0) {
			if (Debug.isDebuggerConnected())
				Debug.waitForDebugger();
			return CallWebService("http://api.photofeed.example/uppyservice.svc/APIStream");
		}

		// This is run in the UI when the background thread is finished
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			if (iRecord.IsSuccess(result))
			{
				// The reload starts at page 1 because removing a photo can shift records between
				// pages or reduce the page count.
				nCurrentPage=1;
				pixidtodelete="0";
				APIGetPhoto();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog cannot be dismissed, so the user waits until the delete request returns.
			pd = new ProgressDialog(context);
			pd.setTitle("Deleting File From Your Feed...");
			pd.setMessage("Connecting to UppyPix");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	//Download Photo
	private String DownloadImageTo64(String url) {
		Bitmap bitmap = null;

		BitmapFactory.Options bmOptions;
		bmOptions = new BitmapFactory.Options();

		bmOptions.inSampleSize = 1;
		try {
			InputStream stream = getHttpConnection(url);
			bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
			stream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Sends a GET request and returns the body stream only for HTTP 200; any other status, or an
	 * exception after the connection opens, gives null. A malformed URL or a failure in
	 * openConnection throws IOException to the caller, which must close the stream.
	 */
	private InputStream getHttpConnection(String urlString) throws IOException {
		InputStream stream = null;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();

		try {
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				stream = httpConnection.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stream;
	}

	/**
	 * Opens this user's feed widget page in the browser, with the user name as a query value.
	 */
	public  void GoToWidget(String username) 
	{
		String url=String.format("http://www.photofeed.example/UppyPixWidget.aspx?username=%s", username);
		Uri uriUrl = Uri.parse(url);
		 Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		 startActivity(launchBrowser);
	}
	
	//SendEmail
	public void TapSendEmail() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "UppPix - Check out "+ Globals.PublicUser.toUpperCase() + "'s Photo Feed.");
		String shyper = String.format("photofeed.example<br/><br/>"
								  +"Click one of the links below to view %s's photo feed:<br/><br/>"
								  +"<b>Website:</b> <a href='http://www.photofeed.example/PublicFeed.aspx?gotouser=%s'>%s's Photo Feed</a><br/><br/><br/>"
								  +"<b>Android:</b> <a href='photofeed.example/username/%s'>%s's Photo Feed</a><br/><br/><br/>"
								  +"<b>iPhone:</b> <a href='uppypix://?username=%s'>%s's Photo Feed</a><br/><br/><br/>"
								  +"<b>iPhone:</b> <a href='http://www.photofeed.example/UppyPixWidget.aspx?username=%s'>%s's Photo Feed Widget</a><br/><br/>"
								  +Globals.PublicUser.toUpperCase(), Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
								  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
								  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
								  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase()
								  ,Globals.PublicUser.toUpperCase(),Globals.PublicUser.toUpperCase());
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
				"<p></p><p></p><p></p>"+shyper
				+"<p>See all of our apps at <a href='http://www.apps.example'>apps.example</a></p>"
				+"<p></p><p><a href='http://www.photofeed.example'>photofeed.example</a></p>"
				));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		// This second setType replaces text/plain, so the chooser offers apps that accept mail
		// messages.
		i.setType("message/rfc822");
		// If no app can take the message, the ActivityNotFoundException is caught and nothing is
		// shown.
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		}
	}
	
}

/*
 * Lets a signed-in user take, pick or receive a photo, then upload it with a caption and a link to
 * a photo feed service. A camera, gallery or share-intent image is decoded, shrunk to about
 * 590,000 pixels and turned upright from its EXIF orientation, then held in bmPublic. The user can
 * rotate it or filter it. The caption and URL can be typed in the EditCaption screen, which passes
 * text back through its static fields; they can also be filled from the device location or from a
 * weather lookup. Posting runs AsyncTaskPostPhoto, whose onPreExecute must JPEG-encode bmPublic
 * into pix before the background request sends it as XML fields. On success the photo becomes the
 * stored "last photo" and may be saved to the gallery or followed at once by a new capture.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostPhotoActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	// Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    // A fast frequency ceiling in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * The current working photo. Loading, rotating and accepting a filter each replace it,
	 * ClearPhoto nulls it, and posting encodes it into pix.
	 */
	private Bitmap bmPublic = null;
	/**
	 * Holds the filter preview while the colorize dialog is open; it is set back to null whenever
	 * the dialog closes without accepting.
	 */
	private Bitmap bmFilter = null;
	/**
	 * Set to this activity in onCreate, because the dialogs and progress dialogs are built inside
	 * inner classes and listeners.
	 */
	private Context context = null;
	private ImageButton btnPostPhoto = null;
	private ImageButton btnMaps = null;
	/**
	 * Shared by both async tasks: each onPreExecute creates and shows a new dialog, and
	 * onPostExecute dismisses whichever one is current.
	 */
	private ProgressDialog pd = null;
	/**
	 * Base64 text of the JPEG bytes being uploaded. CompressBitmapToDefaultSize writes it on the
	 * UI thread before the background post reads it, and a successful post stores it as the last
	 * photo.
	 */
	private String pix = null;
	/**
	 * Landscape target size; ScaleBitmapToDefaultSize swaps the two values for portrait photos.
	 */
	public final int PHOTO_WIDTH = 800;
	public final int PHOTO_HEIGHT = 600;
	ImageView imgPhoto = null;
	private Button btnCaptionText = null;
	private Button btnURLText = null;
	private ToggleButton swPostImmediately = null;
	private ToggleButton swAddGPS = null;
	private ToggleButton swWeather = null;
	private ToggleButton swSaveOnPost = null;
	private TextView lblUsername = null;
	/**
	 * Caption text built from the location: coordinates in brackets, then the geocoded address
	 * when one is found. It is empty when there is no fix.
	 */
	private String sGPS = "";
	/**
	 * Latitude and longitude as decimal strings. Empty means no fix yet, which TapWeather checks
	 * before it asks for weather.
	 */
	private String _lat = "";
	private String _lon = "";
	private ImageView imgLastPhoto = null;
	/**
	 * Remembers which source gave the last photo, so that after a successful auto-post the same
	 * source is opened again.
	 */
	public boolean bUsingCamera = false;
	/**
	 * Has the same value as CAMERA_CAPTURE_IMAGE_REQUEST_CODE, so a result started by TakePhoto
	 * lands in the camera branch of onActivityResult.
	 */
	public int CAMERA_PIC_REQUEST = 100;
    /**
     * Has the same value as CAMERA_CAPTURE_GALLERY_REQUEST_CODE.
     */
    public int PICK_IMAGE_REQUEST = 200;
    
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Subfolder under the public Pictures directory where camera output is written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "UppyPix";
    // file url to store image/video
    private Uri fileUri;
    
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_GALLERY_REQUEST_CODE = 200;
    
    /**
     * File the camera writes to when TakePhoto is used; it has the same path as fileUri, because
     * both come from the fixed name in getOutputMediaFile.
     */
    public static File ftempuppy;
    
     /**
      * Created once in onCreate. Connected and disconnected by the GPS switch, by onStart and
      * onStop, and before leaving for maps or weather.
      */
     LocationClient mLocationClient;
     Location mCurrentLocation;

    /**
     * Binds the views, shows the stored last photo and, when started by a share intent, decodes
     * the shared image into bmPublic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postphotos);

        imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        btnCaptionText = (Button)findViewById(R.id.btnCaption);
        btnURLText = (Button)findViewById(R.id.btnURL);
        
        lblUsername = (TextView)findViewById(R.id.lblUsername);
        swPostImmediately = (ToggleButton)findViewById(R.id.swPostImmediately);
        swAddGPS = (ToggleButton)findViewById(R.id.swAddGPS);
        swWeather = (ToggleButton)findViewById(R.id.swWeather);
        swSaveOnPost = (ToggleButton)findViewById(R.id.swSaveToGallery);
        
        btnPostPhoto = (ImageButton)findViewById(R.id.btnPostPhoto);
        btnMaps = (ImageButton)findViewById(R.id.btnMaps);
        // The header uses whatever Globals.Username holds now; the share branch below rewrites it
        // after reading the saved settings.
        lblUsername.setText(String.format("%s's Photo Feed.", Globals.Username));
        
        imgLastPhoto = (ImageView)findViewById(R.id.imgLastPhoto);
        context = this;
        
        // Starts with an empty photo area, so the "select a photo" checks fail until a photo is
        // loaded.
        ClearPhoto();
        btnMaps.setVisibility(View.GONE);
        // The last posted photo is stored as a Base64 string and is drawn in the small preview,
        // not in the main photo view.
        String last_save_photo = Globals.GetLastPhoto(this);
        LoadLastPhoto(last_save_photo);
        
        //Share menu item - share a photo from another program to UppyPix
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Created before the share branch because that branch can return early, and onStart
        // reaches this client even then.
        mLocationClient = new LocationClient(this, this,this);
        
        // Only ACTION_SEND with a stream extra loads an image; a text-only share is accepted and
        // does nothing.
        if (Intent.ACTION_SEND.equals(action))
        {
        	if (extras.containsKey(Intent.EXTRA_STREAM))
        	{
        		String userid = "";
        		// A username shorter than six characters counts as not logged in. The first entry
        		// of the saved settings is tried before the user is refused.
        		if (Globals.Username.trim().length() < 6)
        		{
                	String[] asettings = Globals.GetAllSettings(this);
                	userid = asettings[0];
                	if (userid.trim().length() < 6)
                	{
                		Globals.MessageBoxLong(this,"Sorry, but you have to be logged in to post a photo!");
                		return;
                	}
                	Globals.Username =userid;
                	lblUsername.setText(String.format("%s's Photo Feed.", Globals.Username));
        		}
            	
                // The whole stream is read into memory and decoded at full size. Unlike the camera
                // and gallery paths, no downsampling or EXIF rotation is applied.
                try {
                    Uri imageUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    ContentResolver cr = getContentResolver();
                    InputStream is = cr.openInputStream(imageUri);
                    byte[] bytes = getBytesFromFile(is);
                    is.close();
                    // decodeByteArray returns null for data it cannot decode. If getBytesFromFile
                    // gave null, the length access throws and the catch below shows the same
                    // message.
                    bmPublic = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                	imgPhoto.setImageBitmap(bmPublic);
                	if (bmPublic == null) Globals.MessageBoxShort(this,"OOPS! Invalid photo.");
                	return;
                } catch (Exception err) {
                	Globals.MessageBoxShort(this,"OOPS! Invalid photo.");
                }
		     }
        	else if (extras.containsKey(Intent.EXTRA_TEXT))
        	{
        	}
        }  
    } 
    
    /**
     * Decodes a stored Base64 photo into the last-photo preview; a null or empty string leaves the
     * preview unchanged.
     */
    public void LoadLastPhoto(String pix_as_string)
    {
    	if (pix_as_string==null) return;
    	if (pix_as_string.length() > 0)
    	{
        	byte[] decodedString = Base64.decode(pix_as_string, Base64.DEFAULT);
        	// This local bmPublic hides the field, so showing the last photo never replaces the
        	// photo being edited.
        	Bitmap 	bmPublic = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        	imgLastPhoto.setImageBitmap(bmPublic);
    	}
    }
    
    /**
     * Copies a stream into a byte array using 16 KB reads until read returns -1. An IOException is
     * swallowed and makes the result null.
     */
    public static byte[] getBytesFromFile(InputStream is) {
			byte[] bytes = null;
			try {
			    
			    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			    int bufferSize = 1024 * 16;
			    byte[] buffer = new byte[bufferSize];
			    int len = 0;
			    while ((len = is.read(buffer)) != -1) {
			        byteBuffer.write(buffer, 0, len);
			    }
			    byteBuffer.flush();
			    bytes = byteBuffer.toByteArray();
			}
        catch (IOException e) {
        }
        return bytes;
}
    
    /**
     * Location updates follow visibility: the client connects on start and disconnects on stop,
     * but only while the GPS switch is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (swAddGPS.isChecked()) GPSConnect();
    }
 
    @Override
    protected void onStop() {
    	if (swAddGPS.isChecked()) GPSDisconnect();
        super.onStop();
    }
    
 

    /**
     * Sets the source flag before launching, so an auto-post that follows reopens the camera.
     */
    public void TapTakePhoto(View v) {
    	bUsingCamera = true;
    	GetPhotoFromCAMERA();
    }
    

	/**
	 * Builds an HTML invitation with web, Android and iOS links to the user's feed and opens an
	 * app chooser. Nine placeholders take nine arguments in order, and the third, sixth and ninth
	 * are the uppercased name.
	 */
	public void TapSendEmail(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "UppPix - Check out " + Globals.Username + "'s Photo Feed.");
		String shyper = String.format("photofeed.example<br/><br/>Click one of the links below to view %s's photo feed:<br/><br/><b>Website:</b> <a href='http://www.photofeed.example/PublicFeed.aspx?gotouser=%s'>%s's Photo Feed</a><br/><br/><br/><b>Android:</b> <a href='photofeed.example/username/%s'>%s's Photo Feed</a><br/><br/><br/><b>iPhone:</b> <a href='uppypix://?username=%s'>%s's Photo Feed</a>",
				Globals.Username
				,Globals.Username
				,Globals.Username.toUpperCase()
				,Globals.Username
				,Globals.Username
				,Globals.Username.toUpperCase()
				,Globals.Username
				,Globals.Username
				,Globals.Username.toUpperCase()
		);
		i.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml(
						"<p></p><p></p><p></p>" +
						shyper +
						"<p>See all of our apps at <a href='http://www.apps.example'>apps.example</a></p><p></p><p><a href='http://www.photofeed.example'>photofeed.example</a></p>"
				)
		);
		// If no app can handle the chooser, ActivityNotFoundException is caught below and nothing
		// is shown to the user.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The final type replaces the earlier text/plain, so the chooser offers apps that handle
		// the email message type.
		i.setType("message/rfc822");
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		}

	}
	
	/**
	 * Returns the camera output file under Pictures/UppyPix, creating the folder if needed. If the
	 * folder cannot be created it returns null after a message.
	 */
	private File getOutputMediaFile() {
        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
            	Globals.MessageBoxShort(this, IMAGE_DIRECTORY_NAME + " folder, failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The file name is fixed, so every capture overwrites the same UppyPixPhoto.jpg.
        timeStamp = "UppyPixPhoto";
        File mediaFile = new File(mediaStorageDir.getPath() + 
            		File.separator + timeStamp + ".jpg");
        return mediaFile;
	}

	
	/**
	 * Launches the camera to write into ftempuppy; the result comes back through onActivityResult
	 * under request code 100.
	 */
	public void TakePhoto() {
		ftempuppy = getOutputMediaFile();
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ftempuppy));
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);  // set the image file quality to 1(best) or 0(worst)

		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}
	
	private Bitmap CompressImage(Bitmap source)
	{
        BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    o.inPurgeable = true;
	    int scale = 1;
	    if (o.outHeight > PHOTO_HEIGHT || o.outWidth > PHOTO_WIDTH) {
	        scale = (int)Math.pow(2, (int) Math.round(Math.log(PHOTO_WIDTH / 
	           (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	    }
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    // Stretches the source to exactly 800×600 whatever its aspect ratio, so a portrait photo
	    // is squashed. The options computed above do not change this result.
	    Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, PHOTO_WIDTH, PHOTO_HEIGHT, false);
	    return scaledBitmap;
	}
	
	public void SavePhoto(Bitmap takenPicture) {
	}

	/**
	 * Refreshes the location caption when GPS is on, checks the saved login, and starts the upload
	 * only if a photo is displayed.
	 */
	public void TapPostPhoto(View v) {
		if (swAddGPS.isChecked())
		{
			// If the client is not connected yet, this returns at once and the caption keeps its
			// current text.
			displayCurrentLocation();
		}
		else
		{
			sGPS = "";
		}
		
		// Login is decided from the first saved setting, not from Globals.Username; a name shorter
		// than six characters blocks the post.
		String[] asettings = Globals.GetAllSettings(this);
		String username = asettings[0];
		
		if (username.length() < 6)
		{
			Globals.MessageBoxLong(this,"Sorry, but you have to be logged in to post a photo!");
		}
		else
		{
			if (Globals.Username.trim().length() < 6)
			{
				Globals.Username = username;
			}
			// The view's drawable is the test for "has a photo", which is why ClearPhoto also
			// clears the view.
			if (imgPhoto.getDrawable() == null) {
				Toast.makeText(this, "Please select a photo first!", Toast.LENGTH_SHORT).show();
			} else {
				APIPostPhoto();
			} //end check  null selected picture
		}
	}
	/**
	 * A new task is made for every post because an AsyncTask instance can be executed only once.
	 * The empty string argument is ignored by doInBackground.
	 */
	public void APIPostPhoto() {
		try {
			AsyncTaskPostPhoto asyncTask = new AsyncTaskPostPhoto(this);
			asyncTask.execute(new String[] { "" });
		} catch (Exception ex) {
			Log.e("Click Exception ", ex.toString());
		}
	}
	public void TapGetCameraRollPhoto(View v) {
		bUsingCamera = false;
		GetPhotoFromGALLERY();
	}

	/**
	 * Clears both the field and the view; the view clear is what makes the later "select a photo
	 * first" checks fail.
	 */
	public void ClearPhoto() {
		bmPublic = null;
		imgPhoto.setImageDrawable(null);
	}

	/**
	 * With auto-post on, photos upload as soon as they are loaded, so the manual post button is
	 * hidden.
	 */
	public void TapSwitchPostImmediately(View v) {
		btnPostPhoto.setVisibility(swPostImmediately.isChecked() ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Connecting is asynchronous: the caption and URL are filled later, in onConnected. The maps
	 * button is shown at once.
	 */
	public void TapSwitchAddGPS(View v) {
		if (swAddGPS.isChecked()) 
		{
			GPSConnect();
			btnMaps.setVisibility(View.VISIBLE);
		}
		else
		{
			GPSDisconnect();
			btnMaps.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the caption editor, passing the current text through EditCaption's static fields;
	 * onResume reads the edited text back.
	 */
	public void TapEditCaption(View v) {
		String cap = btnCaptionText.getText().toString();
		if (cap == null) cap = "";
		// The placeholder "Add Caption" is treated as empty, so the editor opens blank instead of
		// showing the placeholder as text.
		if ((cap.trim()=="") || cap.trim().equalsIgnoreCase("Add Caption"))
		{
			cap= "";
		}
		
		Intent dlg = new Intent(getApplicationContext(), EditCaption.class);
		EditCaption.CaptionMode = Globals.POST_CAPTION;
		EditCaption.CaptionText = cap;
		startActivity(dlg);

	}	
	public void TapEditURL(View v) {
		String cap = btnURLText.getText().toString();
		if (cap == null) cap = "";
		if ((cap.trim()=="") || cap.trim().equalsIgnoreCase("Add URL"))
		{
			cap= "";
		}
		
		// The same editor handles the URL; CaptionMode tells onResume which button receives the
		// text.
		Intent dlg = new Intent(getApplicationContext(), EditCaption.class);
		EditCaption.CaptionMode = Globals.POST_URL;
		EditCaption.CaptionText = cap;
		startActivity(dlg);
	}	
	

    /**
     * Clears the shared static caption text, so a later instance of this screen does not pick up
     * old text.
     */
    @Override
    protected void onDestroy() {
    	EditCaption.CaptionText = "";
    	bmPublic = null;
        super.onDestroy();
    }  

	/**
	 * Copies text returned from EditCaption into the caption or URL button, depending on the last
	 * mode, and falls back to the placeholder when the text is blank.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String t = EditCaption.CaptionText;
		if (EditCaption.CaptionMode == Globals.POST_CAPTION)
		{
			if ((t != null) && (t.trim().length() > 0) && (t != "Add Caption"))
			{
				btnCaptionText.setText(EditCaption.CaptionText);
			}
			else
			{
				btnCaptionText.setText("Add Caption");
			}
		}
		if (EditCaption.CaptionMode == Globals.POST_URL)
		{
			if ((t != null) && (t.trim().length() > 0) && (t != "Add URL"))
			{
				btnURLText.setText(EditCaption.CaptionText);
			}
			else
			{
				btnURLText.setText("Add URL");
			}
			// After a URL change the maps button is shown only if the URL contains a maps.google
			// link, such as one set by displayCurrentLocation.
			ShowMapsButton();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.post_photo, menu);
		return true;
	}

	/**
	 * Menu actions are chosen by each item's order value from the menu resource, not by id: 200
	 * emails the links, and 400, 500 and 600 copy the web, Android and iOS feed links to the
	 * clipboard.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String s = "";

		switch (item.getOrder()) {
		    case 200:
		    	TapSendEmail();
		        break;
		  
		    case 400:
		    	s= String.format("http://www.photofeed.example/PublicFeed.aspx?gotouser=%s", Globals.Username);
		    	Globals.CopyToClipBoard("UppyPixPhotoFeed", s, this);
		    	Globals.MessageBoxShort(this, "Feed has been copied to the clipboard. Now paste in any app.");
		    	s="";
		        break;
		    case 500:
		    	// String.format ignores the second username argument because the pattern has only
		    	// one %s.
		    	s= String.format("photofeed.example/username/%s", Globals.Username, Globals.Username);
		    	Globals.CopyToClipBoard("UppyPixAndroid", s, this);
		    	Globals.MessageBoxShort(this, "Android Feed has been copied to the clipboard. Now paste in any app.");
		    	s="";
		        break;
		    case 600:
		    	s= String.format("uppypix://?username=%s", Globals.Username, Globals.Username);
		    	Globals.CopyToClipBoard("UppyPixAndroidiOS", s, this);
		    	Globals.MessageBoxShort(this, "iOS Feed has been copied to the clipboard. Now paste in any app.");
		    	s="";
		        break;
		    default:
		        break;
		}
		
		return true;
	}
	    
	    
	/**
	 * Menu variant of the invitation. Eleven placeholders are filled with the uppercased username,
	 * and it adds a link to the feed widget page.
	 */
	public void TapSendEmail() {
    	Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "UppPix - Check out " + Globals.Username + "'s Photo Feed.");
		String shyper = String.format("photofeed.example<br/><br/>Click one of the links below to view %s's photo feed:<br/><br/><b>Website:</b> <a href='http://www.photofeed.example/PublicFeed.aspx?gotouser=%s'>%s's Photo Feed</a><br/><br/><br/><b>Android:</b> <a href='photofeed.example/username/%s'>%s's Photo Feed</a><br/><br/><br/><b>iPhone:</b> <a href='uppypix://?username=%s'>%s's Photo Feed</a><br/><br/><br/><b>iPhone:</b> <a href='http://www.photofeed.example/UppyPixWidget.aspx?username=%s'>%s's Photo Feed Widget</a><br/><br/>%s"
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
				,Globals.Username.toUpperCase()
		);

        	i.putExtra(
        			Intent.EXTRA_TEXT,
        			Html.fromHtml(
        					"<p></p><p></p><p></p>" +
        					shyper +
        					"<p>See all of our apps at <a href='http://www.apps.example'>apps.example</a></p><p></p><p><a href='http://www.photofeed.example'>photofeed.example</a></p>"
        			)
        	);        
              

        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("message/rfc822");
        try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		}    
    }
    
	/**
	 * Button handler that rotates the current photo 90 degrees clockwise.
	 */
	public void TapRotateRight(View v) {
		RotateImageRight();
	}
	/**
	 * Opens a filter dialog with grayscale and sepia choices. Each choice is computed from
	 * bmPublic, so choosing sepia after grayscale replaces the grayscale preview instead of
	 * stacking on it.
	 */
	public void TapColorize(View v) {
		if (imgPhoto.getDrawable() == null) {
			Toast.makeText(this, "Please select a photo first!", Toast.LENGTH_SHORT).show();
			return;
		} 
		// The preview starts as the unfiltered photo, so it is shown before any filter is chosen.
		bmFilter = bmPublic;
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_colorize);
		dialog.setTitle("Select a filter for this photo:");
		// The dialog can be closed only with its buttons or the back key, so bmFilter is always
		// reset or accepted.
		dialog.setCanceledOnTouchOutside(false);
		//Handle BACK KEY - if back key pressed, exit dialog
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			// Returns true for every key, so the dialog uses all key events. Back drops the
			// preview and closes the dialog.
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			            bmFilter = null;
			        		dialog.dismiss();
		        }
		        return true;
			}});
		
		Button bbw = (Button)dialog.findViewById(R.id.btnbw);
		Button bbsepia = (Button)dialog.findViewById(R.id.btnsepia);
		final	Button btnFilterAccept = (Button)dialog.findViewById(R.id.btnUseFilter);
		final	Button btnFilterCancel = (Button)dialog.findViewById(R.id.btnFilterCancel);
		final	ImageView	imgFilterPreview = (ImageView)dialog.findViewById(R.id.imgFilterPreview);
		imgFilterPreview.setImageBitmap(bmFilter);
		// Accept stays hidden until a filter has produced a preview, so the unfiltered copy cannot
		// be "accepted".
		btnFilterAccept.setVisibility(View.GONE);
		
		btnFilterAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//set the image
				imgPhoto.setImageDrawable(null);
				// The preview bitmap becomes the working photo, and bmFilter is cleared so that
				// only bmPublic refers to it.
				bmPublic = bmFilter;
				bmFilter = null;
				imgPhoto.setImageBitmap(bmPublic);
				dialog.dismiss();
			}
		});
		btnFilterCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bmFilter = null;
				dialog.dismiss();
			}
		});
		
		bbw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnFilterAccept.setVisibility(View.VISIBLE);
				bmFilter = ImageFX.ToGrayscale(bmPublic);
				imgFilterPreview.setImageBitmap(bmFilter);
			}
		});
		
		bbsepia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnFilterAccept.setVisibility(View.VISIBLE);
				bmFilter = ImageFX.ToSepia(bmPublic);
				imgFilterPreview.setImageBitmap(bmFilter);
			}
		});
		dialog.show();
	}
	
	/**
	 * Opens the stored last photo full screen; the Base64 string and the save-only flag pass
	 * through FullViewActivity's static fields.
	 */
	public void TapLastPhoto(View v) {
		String img = Globals.GetLastPhoto(this);
		if (img == null) img="";
		if(img.length() != 0)
		{
			Intent dlg = new Intent(getApplicationContext(), FullViewActivity.class);
			FullViewActivity.bSaveOnly = true;
			FullViewActivity.piximage   = img;
			startActivity(dlg);
		}
		else
		{
			Globals.MessageBoxLong(this, "You need to post a photo before you can view the last photo posted.");			
		}
	}
	
	/**
	 * Stretches bmPublic to a fixed size chosen by its orientation: for example 1000×700 becomes
	 * 800×600, and 700×1000 becomes 600×800. A square photo counts as portrait.
	 */
	private void ScaleBitmapToDefaultSize() {
		if (bmPublic.getWidth() > bmPublic.getHeight()) {
			bmPublic = Bitmap.createScaledBitmap(bmPublic, PHOTO_WIDTH, PHOTO_HEIGHT, true);
		} else {
			bmPublic = Bitmap.createScaledBitmap(bmPublic, PHOTO_HEIGHT, PHOTO_WIDTH, true);
		}
	}

	/**
	 * Encodes bmPublic as JPEG at quality 90. It reloads bmPublic from those bytes, so the
	 * on-screen photo matches what is uploaded, and stores the Base64 text in pix. bmPublic must
	 * not be null here.
	 */
	private void CompressBitmapToDefaultSize() {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bmPublic.compress(Bitmap.CompressFormat.JPEG, 90, os);
    byte[] array = os.toByteArray();
    bmPublic = BitmapFactory.decodeByteArray(array, 0, array.length);
    // Base64.DEFAULT puts line breaks in the output; the same flag is used when pix is decoded
    // again in LoadLastPhoto and SavePhotoToGallery.
    pix = Base64.encodeToString(array, Base64.DEFAULT);
	}
	
	
	/**
	 * Rotates the working photo 90 degrees clockwise into a new bitmap, so width and height swap,
	 * for example 800×600 to 600×800.
	 */
	private void RotateImageRight() {
		if (imgPhoto.getDrawable() == null) {
			Toast.makeText(this, "Please select a photo first!", Toast.LENGTH_SHORT).show();
			return;
		} 
		imgPhoto.setImageDrawable(null);
		Matrix matrix = new Matrix();
		matrix.postRotate(90);// (rotate 90 degrees clockwise)
		bmPublic = Bitmap.createBitmap(bmPublic, 0, 0, bmPublic.getWidth(),
				bmPublic.getHeight(), matrix, true);
		imgPhoto.setImageBitmap(bmPublic);
	}


    /**
     * Only checks that Google Play services is present and usable; it says nothing about a
     * location fix.
     */
    private boolean IsGPSAvailable()
	{
		int resultCode =
	            GooglePlayServicesUtil.
	                    isGooglePlayServicesAvailable(this);
	    if (resultCode == ConnectionResult.SUCCESS){
	    	return true;
	    } 
	    return false;
	}
    
    /**
     * Connects the location client only when it is not already connected; onConnected or
     * onConnectionFailed reports the outcome later.
     */
    private void GPSConnect() {
    	if (IsGPSAvailable())
    	{
    		Toast.makeText(this, "GPS connecting...", Toast.LENGTH_SHORT).show();
    		if( !mLocationClient.isConnected() )
    		{
    			// Start location services
    			mLocationClient.connect();
    		}
    	} 
	}
       
	/**
	 * Disconnects only a connected client, so calling this again, or with GPS off, does no harm
	 * apart from the toast.
	 */
	private void GPSDisconnect() {
    	if (IsGPSAvailable())
    	{
    		Toast.makeText(this, "GPS disconnecting...", Toast.LENGTH_SHORT).show();
    		if( mLocationClient.isConnected() )
    		{
    			// Disconnecting the client invalidates it.
    			mLocationClient.disconnect();
    		}
    	} 
	}
    
	// Implementation of {@link GooglePlayServicesClient.ConnectionCallbacks}.
	@Override
	public void onConnected(Bundle dataBundle) {
    	// Once the client is connected, a location can be read, so the caption and map link are
    	// filled straight away.
    	Toast.makeText(this, "GPS Connected", Toast.LENGTH_SHORT).show();
    	displayCurrentLocation();
	}

	@Override
	public void onDisconnected() {
    	Toast.makeText(this, "GPS Disconnected.", Toast.LENGTH_SHORT).show();
	}

	// Implementation of {@link GooglePlayServicesClient.OnConnectionFailedListener}.
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
    	// Only a message is shown; the GPS switch stays on and location fields keep their old
    	// values.
    	Globals.MessageBoxShort(this, "Sorry, cannot get GPS at this time.");
	}
	
	
    /**
     * Reads the last known location and writes it into the caption button, the shared EditCaption
     * text and a maps URL. With no fix it resets the location fields and hides the URL button.
     */
    public void displayCurrentLocation()
    {
    	if (!mLocationClient.isConnected()) return; // not connected yet: onConnected reads it
    	mCurrentLocation = mLocationClient.getLastLocation();
    	// getLastLocation returns null when no fix is available yet, for example just after
    	// connecting.
    	if (mCurrentLocation == null)
    	{
    		sGPS="";
    		_lat = "";
    		_lon = "";
    		setTitle("UppyPix - Select Photo To Post");
    		btnURLText.setVisibility(View.GONE);
    		btnURLText.setText("Add URL");
    	}
    	else
    	{
    		_lat = Double.toString(mCurrentLocation.getLatitude());
    		_lon = Double.toString(mCurrentLocation.getLongitude());
    		// Example: 51.5 and -0.12 give "(LAT:51.5 LONG:-0.12)"; the geocoded address, if any,
    		// follows directly after the bracket.
    		sGPS= String.format("(LAT:%s LONG:%s)",_lat,_lon);
    		
    		    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
    		    List<Address> geoAddresses = null;
    		    try {
    		        // Asks for at most one address. An IOException is printed and leaves the list
    		        // null, so only the coordinates are used.
    		        geoAddresses = geocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
    		    } catch (IOException e) {
    		        e.printStackTrace();
    			}

    		    if (geoAddresses != null && geoAddresses.size() > 0) {
    		        Address address = geoAddresses.get(0);

    		        StringBuilder result = new StringBuilder();
    		        result.append(String.format("%s %s %s",
                                            address.getAddressLine(0),
                                            address.getLocality(),
                                            address.getPostalCode()));
    		        sGPS =sGPS +  result.toString();
    		    }
    		// This replaces any caption the user typed, both on the button and in the shared text
    		// that EditCaption will open with.
    		btnCaptionText.setText(sGPS);
			EditCaption.CaptionText = sGPS;
    		// The link holds the raw coordinates. Its maps.google text is what ShowMapsButton and
    		// TapMaps look for.
    		btnURLText.setText(String.format("http://maps.google.com/?q=%s,%s",_lat,_lon));
    		btnURLText.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Decodes a Base64 photo back to a bitmap and inserts it into the device's image store with no
     * title or description.
     */
    private void SavePhotoToGallery(String photopix)
    {
    	byte[] decodedString = Base64.decode(photopix, Base64.DEFAULT);
    	Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    	MediaStore.Images.Media.insertImage(getContentResolver(),bmp,null,null);
    }
    
	/**
	 * Only acts when the weather switch is turned on. Both switches are turned off in every path,
	 * so the user must switch GPS on again before the next try.
	 */
	public void TapWeather(View v) {
		if (swWeather.isChecked())
		{
		if (swAddGPS.isChecked() && (swWeather.isChecked()))
		{
			swAddGPS.setChecked(false);
			swWeather.setChecked(false);
			// A non-empty latitude means a fix was read earlier, so the weather request can send
			// coordinates.
			if (_lat.length() > 0)
			{
				// GPS is disconnected and the URL reset before the lookup, so a later location
				// update cannot overwrite the weather caption.
				GPSDisconnect();
				btnURLText.setText("Add URL");
				//Go for weather
				APIGetWeather();
				
			}
			else
			{
				// With no fix yet, GPS is still disconnected here, so waiting alone will not
				// produce one.
				GPSDisconnect();
		    	Globals.MessageBoxShort(this, "Please wait a few seconds for GPS to initialize.");
			}
		}
		else
		{
	    	Globals.MessageBoxShort(this, "Please switch GPS on, then tap Weather switch.");
	    	
		}
		swAddGPS.setChecked(false);
		swWeather.setChecked(false);
		}
	}	
    
	/**
	 * Only explains the switch; the actual gallery save happens in
	 * AsyncTaskPostPhoto.onPostExecute when the switch is on.
	 */
	public void TapSaveToGallery(View v) {
		if (swSaveOnPost.isChecked())
		{
	    	Globals.MessageBoxShort(this, "With this switch on, photos you post will automatically be saved to your gallery");
		}
	}	
    
	 /**
	  * Posts the current _lat and _lon to the weather API and puts the returned temperature text
	  * into the caption.
	  */
	 public class AsyncTaskWeather extends AsyncTask<String, Void, String> {
	    private String Result = "";
	    private PostPhotoActivity host = null;
	    
	    public AsyncTaskWeather(PostPhotoActivity _host)
	    {
	    	host = _host;
	    }
	    
	    /**
	     * Sends the API code and coordinates as three XML fields to a fixed endpoint. Only the
	     * first line of the response is kept; any exception is logged and leaves the result empty.
	     */
	    public String CallWebService(String URL) {
	      boolean isValid = true;
	      if (isValid)	      {
		        	HttpPost httppost = new HttpPost("http://photoservice.example/uppyservice.svc/APIStream");
      			httppost.setHeader("Accept", "application/xml");
	    			httppost.setHeader("Content-type", "application/xml");
	    			try {  
	    				// iRecord.CreateField builds each field, and the three pieces are joined
	    				// with nothing between them.
	    				String xmldata = String.format("%s%s%s", 
								iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_GETWEATHER)),
	    						iRecord.CreateField("lat", _lat),
	    						iRecord.CreateField("lon", _lon)
	    				);
	    				StringEntity se = new StringEntity(xmldata);  
			        httppost.setEntity(se);
			        DefaultHttpClient httpClt = new DefaultHttpClient();  
			        HttpResponse response = httpClt.execute(httppost);  
			        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			        Result = rd.readLine();  
			        httpClt.getConnectionManager().shutdown();
	    			} catch (Exception ex) {
	    				Log.e("Error", ex.toString());
	    			}
	      }
	      return Result;
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	      // When a debugger is attached, the background thread waits for it so breakpoints in this
	      // task can be hit.
	      if (android.os.Debug.isDebuggerConnected()) {
	        android.os.Debug.waitForDebugger();
	      }
	 
	      return CallWebService("http://photoservice.example/uppyservice.svc/APIStream");
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	      super.onPostExecute(result);
	      if (pd != null) {
	        pd.dismiss();
	      }
	 
	      // Perform action on the UI thread on post execute
	      String newtemp = iRecord.GetField("temp",				Globals.FixHTML(result));
	      // Runs on the UI thread: the extracted "temp" field replaces the caption and the shared
	      // editor text.
	      btnCaptionText.setText(newtemp);
			EditCaption.CaptionText = newtemp;
	    }
	 
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
		  // Stored in the shared pd field so that onPostExecute can dismiss it.
		  pd = new ProgressDialog(context);
	      pd.setTitle("Checking Weather Service...");
	      pd.setMessage("Connecting...");
	      pd.setCancelable(true);
	      pd.setIndeterminate(true);
	      pd.show();
	    }
	    @Override
	    protected void onCancelled() {
	      super.onCancelled();
	    }
	  }

	 /**
	  * Each lookup needs a new task object, since an AsyncTask runs only once.
	  */
	 public void APIGetWeather() {
			try {
				AsyncTaskWeather asyncTask = new AsyncTaskWeather(this);
				asyncTask.execute(new String[] { "" });
			} catch (Exception ex) {
				Log.e("Click Exception ", ex.toString());
			}
		}

	  /**
	   * Shows the maps button only when the URL text contains a maps.google link, and returns
	   * whether it is shown.
	   */
	  private boolean ShowMapsButton()
      {
			  boolean showme = false;
			  if (btnURLText.getText().toString().indexOf("maps.google")>=0)
			  {
			   btnMaps.setVisibility(View.VISIBLE);
			   showme = true;
			  }
			  else
			  {
			   btnMaps.setVisibility(View.GONE);
			  }
			  return showme;
      }
	  
	  	/**
	  	 * Opens the map link in a browser. GPS is stopped and switched off first, so the caption
	  	 * is not overwritten while the user is away.
	  	 */
	  	public void TapMaps(View v) {
	  		if (btnURLText.getText().toString().indexOf("maps.google")>=0)
	  		{
	  	    	GPSDisconnect();
	  			swAddGPS.setChecked(false);
	  	        // Create URI
	  	        Uri uriUrl = Uri.parse(btnURLText.getText().toString());
	  	        // ACTION_VIEW with an http link is handed to whatever browser app handles it.
	  	        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	  	        startActivity(launchBrowser);
	  		}
	  	}

	  	
	    /**
	     * Launching camera app to capture image
	     */
	    private void GetPhotoFromCAMERA() {
	            // Launches the camera to write the full photo into fileUri, which onActivityResult
	            // later decodes.
	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 
	            // start the image capture Intent
	            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
	            // Without EXTRA_OUTPUT the camera returns only a small thumbnail; with it, the
	            // full image is written to the file.
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	    }
	 
	    /**
	     * Launching gallery app
	     */
	    protected void GetPhotoFromGALLERY() {
	    	Intent intent = new Intent();
	    	intent.setType("image/*");
	    	intent.setAction(Intent.ACTION_GET_CONTENT);
	    	// The chooser's result comes back under request code 200 and is handled by the gallery
	    	// branch of onActivityResult.
	    	startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAMERA_CAPTURE_GALLERY_REQUEST_CODE);
	    }
	   
	    /**
	     * Checking device has camera hardware or not
	     * */
	    private boolean isDeviceSupportCamera() {
	            // Reports whether the package manager lists a camera feature.
	            if (getApplicationContext().getPackageManager().hasSystemFeature(
	                            PackageManager.FEATURE_CAMERA)) {
	                    // this device has a camera
	                    return true;
	            } else {
	                    // no camera on this device
	                    return false;
	            }
	    }
	 
	    /**
	     * Stores the file url of the captured image
	     */
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	            super.onSaveInstanceState(outState);
	 
	            // fileUri is kept across activity recreation, which can happen while the camera
	            // app is in front.
	            outState.putParcelable("file_uri", fileUri);
	    }
	 
	    /*
	     * Here we restore the fileUri again
	     */
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	            // Restores fileUri, so onActivityResult can still find the captured file after the
	            // activity was recreated.
	            super.onRestoreInstanceState(savedInstanceState);
	 
	            // get the file url
	            fileUri = savedInstanceState.getParcelable("file_uri");
	    }
	 
	    /**
	     * Creating file uri to store image/video
	     */
	    public Uri getOutputMediaFileUri(int type) {
	    	return Uri.fromFile(getOutputMediaFile(type));
	    }
	 
	    
	    /**
	     * returning image
	     */
	    private static File getOutputMediaFile(int type) {
	 
	            // External sdcard location
	            File mediaStorageDir = new File(
	                            Environment
	                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	                            IMAGE_DIRECTORY_NAME);
	 
	            // Create the storage directory if it does not exist
	            if (!mediaStorageDir.exists()) {
	                    if (!mediaStorageDir.mkdirs()) {
	                            Log.d("UppyPix", "Oops! Failed create "
	                                            + IMAGE_DIRECTORY_NAME + " directory");
	                            return null;
	                    }
	            }
	 
	            // Create a media file name
	            String timeStamp = "UppyPixPhoto";
	            File mediaFile;
	            // Images get the same fixed path as getOutputMediaFile(), videos get a VID_ prefix
	            // and .mp4, and any other type gives null. Being static, it logs a folder failure
	            // instead of showing a message.
	            if (type == MEDIA_TYPE_IMAGE) {
	                    mediaFile = new File(mediaStorageDir.getPath() + File.separator
	                                    + 
	                    		timeStamp + ".jpg");
	            } else if (type == MEDIA_TYPE_VIDEO) {
	                    mediaFile = new File(mediaStorageDir.getPath() + File.separator
	                                    + "VID_" + timeStamp + ".mp4");
	            } else {
	                    return null;
	            }
	 
	            return mediaFile;
	    }
	 
	    /**
	     * Receiving activity result method will be called after closing the camera
	     * */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	            // if the result is capturing Image
	            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
	                    // On success the photo is read back from fileUri; cancel and failure only
	                    // show a toast and leave the current photo in place.
	                    if (resultCode == RESULT_OK) {
	                            // successfully captured the image
	                            // display it in image view
	                            previewCapturedImage();
	                    } else if (resultCode == RESULT_CANCELED) {
	                            // user cancelled Image capture
	                            Toast.makeText(getApplicationContext(),
	                                            "User cancelled image capture", Toast.LENGTH_SHORT)
	                                            .show();
	                    } else {
	                            // failed to capture image
	                            Toast.makeText(getApplicationContext(),
	                                            "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
	                                            .show();
	                    }
	            } else if (requestCode == CAMERA_CAPTURE_GALLERY_REQUEST_CODE) {
	            	// The gallery result's data Uri is resolved to a file path, because
	            	// galleryImage decodes from a path.
	            	if (resultCode == RESULT_OK) {
		                Uri s = data.getData();
		                String selectedImagePath=getPath(s);
		                Log.i("fileUri",""+selectedImagePath);
		                galleryImage(selectedImagePath);
	            	}  
	                    
                     else if (resultCode == RESULT_CANCELED) {
		            // user cancelled Image capture
		            Toast.makeText(getApplicationContext(),
		                            "User cancelled image", Toast.LENGTH_SHORT)
		                            .show();
		            } else {
		            // failed to capture image
		                    Toast.makeText(getApplicationContext(),
		                                    "Sorry! Failed to image", Toast.LENGTH_SHORT)
		                                    .show();
	            }
	        }
	    }
	    
	    /**
	     * Looks up the file path stored in the media DATA column for a content Uri; it returns
	     * null when the query finds no rows.
	     */
	    public String getRealPathFromURI(Uri contentUri) {
	        String res = null;
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        if(cursor.moveToFirst()){
	           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	           res = cursor.getString(column_index);
	        }
	        cursor.close();
	        return res;
	    }
	    
	    public String getPath(Uri uri) {
	        String selectedImagePath = null;
	        if (uri != null) {
	            String[] projection = {
	                    MediaStore.Images.Media.DATA
	            };

	            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	            if (cursor != null) {
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                cursor.moveToFirst();
	                selectedImagePath = cursor.getString(column_index);
	                cursor.close();
	            } else {
	                selectedImagePath = uri.getPath();
	            }
	        }
	        return selectedImagePath;
	    }
	    
	    /**
	     * Loads a gallery file as the working photo. It is downsampled near 590,000 pixels,
	     * resized to keep its aspect ratio, rotated by EXIF, then shown and optionally posted at
	     * once.
	     */
	    private void galleryImage(String selectedImagePath) {
				if (selectedImagePath==null)
				{
					// A null path means the chosen item could not be mapped to a file, for example
					// an item with no DATA column.
					Globals.MessageBoxLong(this, "Please select a photo from the GALLERY, then select CAMERA ROLL!");						
				}
				else
				{
					try {
						InputStream in = new FileInputStream(selectedImagePath);

						// Decode image size
						BitmapFactory.Options o = new BitmapFactory.Options();
						// The first pass reads only the dimensions, so no pixels are allocated for
						// large photos.
						o.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in, null, o);
						in.close();

						int scale = 1;
						double screenScale = 590000.0;
						// Finds the smallest integer scale that brings the area under 590,000.
						// Example: 4000×3000 = 12,000,000, and scale 5 gives 480,000, the first
						// value at or below the limit.
						while(((o.outWidth*o.outHeight)*(1/Math.pow(scale, 2))) > screenScale) {
						scale++;
					}
					Log.d("TAG", "scale = " + scale + ", orig-width: " + o.outWidth + "orig-height: " + o.outHeight);
			
					Bitmap b = null;
					// A second stream is opened because the first was read to the end and closed
					// by the bounds pass.
					InputStream in2 = new FileInputStream(selectedImagePath);
					if (scale > 1) {
					    // One step back keeps the decode larger than the target. In the example 5
					    // becomes 4, so 4000×3000 decodes to about 1000×750.
					    scale--;
					    // scale to max possible inSampleSize that still yields an image
					    // larger than target
					    o = new BitmapFactory.Options();
					    o.inSampleSize = scale;
					    b = BitmapFactory.decodeStream(in2, null, o);
			
					    // resize to desired dimensions
					    int height = b.getHeight();
					    int width = b.getWidth();
					    Log.d("TAG", "1th scale operation dimenions - width: " + width + "height: " + height);
			
					    // Picks height y with width×height = 590,000 at the same aspect ratio. For
					    // 1000×750 that is sqrt(590000 / 1.333) ≈ 665 and width ≈ 887, which are
					    // truncated to 886×665.
					    double y = Math.sqrt(screenScale / (((double) width) / height));
					    double width1 = (y / height) * width;
					    Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int)width1, (int)y, true); 
					    // The intermediate bitmap is freed at once, since two large bitmaps are
					    // held at this point.
					    b.recycle();
					    b = scaledBitmap;
			
					    System.gc();
					} else {
					    // Images already at or below 590,000 pixels (scale stayed 1), such as
					    // 800×600, are decoded at full size without resizing.
					    b = BitmapFactory.decodeStream(in2);
					}
					in2.close();
			
					Log.d("TAG", "bitmap size - width: " +b.getWidth() + ", height: " + b.getHeight());
					ExifInterface ei = null;
					
					try {
						ei = new ExifInterface(selectedImagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				
					String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
					// A missing orientation tag counts as normal, which gives a rotation of 0.
					int orientation = (orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL);
				
					int rotationAngle = 0;
					// Only the three pure rotation values are handled; any other orientation value
					// leaves the angle at 0.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
					if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
					if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
				
					Matrix matrix = new Matrix();
					Log.i("orientation",orientation+"::"+rotationAngle);
					matrix.postRotate(rotationAngle);
					// createBitmap applies the rotation, so a 90 or 270 degree turn swaps width
					// and height of the result.
					bmPublic = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

					if(bmPublic==null) {
						Globals.MessageBoxLong(this, "Please select a photo from the GALLERY, then select CAMERA ROLL!");						
				} else {

					imgPhoto.setImageBitmap(bmPublic);

					// With auto-post on, the upload starts as soon as the photo is shown.
					if (swPostImmediately.isChecked())
					{
						APIPostPhoto();
                }
            }
		}
		catch(IOException e) {
        Log.e("Image", e.getMessage(), e);
		}
	    } //gallery image
	    }
	    
	    private void galleryImage(Uri selectedImagePath) {
		    	try {
		                       
	       BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inSampleSize = calSampleSize(options, 1024, 768);
	                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath.getPath()); 
	                Log.i("set fileUri", "" + selectedImagePath.getPath());
	                imgPhoto.setImageBitmap(bitmap);

		        }
		        catch(NullPointerException e) {
		        	
		        	e.printStackTrace();
		        	
		        }
	    }
	 
	    /**
	     * Display image from a path to ImageView
	     */
	    private void previewCapturedImage() {
	    	try
	    	{
	    		// Decodes the camera output at fileUri with the same shrink and EXIF steps as
	    		// galleryImage. The old photo and pix are cleared first, so a failed decode leaves
	    		// nothing to post.
	    		ClearPhoto();
			pix = "";
	    		// Resolves fileUri to a path through getPath.
	    		final	String selectedImagePath = getPath(fileUri);

	    		InputStream in = new FileInputStream(selectedImagePath);

	    		// Decode image size
	    		BitmapFactory.Options o = new BitmapFactory.Options();
	    		o.inJustDecodeBounds = true;
	    		BitmapFactory.decodeStream(in, null, o);
	    		in.close();
	    		
	    		int scale = 1;
				double screenScale = 590000.0;
				// Same rule as in galleryImage: the smallest integer scale whose area is at or
				// below 590,000, which is then reduced by one before decoding.
				while(((o.outWidth*o.outHeight)*(1/Math.pow(scale, 2))) > screenScale) {
				scale++;
			}
			Log.d("TAG", "scale = " + scale + ", orig-width: " + o.outWidth + "orig-height: " + o.outHeight);
	    		
	    		Bitmap b = null;
	    		InputStream in2 = new FileInputStream(selectedImagePath);
	    		// Photos larger than the limit are decoded with inSampleSize and then resized to
	    		// keep their aspect ratio at about 590,000 pixels.
	    		if (scale > 1) {
	    		    scale--;
	    		    // scale to max possible inSampleSize that still yields an image
	    		    // larger than target
	    		    o = new BitmapFactory.Options();
	    		    o.inSampleSize = scale;
	    		    b = BitmapFactory.decodeStream(in2, null, o);
	    		    // resize to desired dimensions
	    		    int height = b.getHeight();
	    		    int width = b.getWidth();
	    		    Log.d("TAG", "1th scale operation dimenions - width: " + width + "height: " + height);
				    double y = Math.sqrt(screenScale / (((double) width) / height));
				    double width1 = (y / height) * width;
				    Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int)width1, (int)y, true); 
				    b.recycle();
				    b = scaledBitmap;

	    		    System.gc();
	    		} else {
	    			b = BitmapFactory.decodeStream(in2);
	    		}
	    		in2.close();

	    		Log.d("TAG", "bitmap size - width: " +b.getWidth() + ", height: " + b.getHeight());
	    		ExifInterface ei = null;
	    		
	    		try {
	    			ei = new ExifInterface(selectedImagePath);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	
	    		String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
	    		int orientation = (orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL);
	    	
	    		int rotationAngle = 0;
	    		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
	    		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
	    		if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
	    	
	    		Matrix matrix = new Matrix();
	    		Log.i("orientation",orientation+"::"+rotationAngle);
	    		matrix.postRotate(rotationAngle);
			bmPublic = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

			// On success the photo is shown and, with auto-post on, uploaded at once.
			if (bmPublic == null)
			{
				Globals.MessageBoxShort(this,"OOPS! Invalid photo.");
			}
			else
			{
				imgPhoto.setImageBitmap(bmPublic);
			if (swPostImmediately.isChecked())
			{
				APIPostPhoto();
			}

			}
	    		}
	        catch(IOException e) {
	                Log.e("Image", e.getMessage(), e);
	        } catch(NullPointerException e) {
	                e.printStackTrace();
	        }
	    }
		/**
		 * Doubles the sample size while both half-dimensions divided by it still exceed the
		 * request. Example: 4096×3072 against 1024×768 halves to 2048×1536; size 2 gives 1024 and
		 * 768, which are not above the limits, so it returns 2.
		 */
		private int calSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			
			final int  height = options.outHeight;
			final int  width = options.outWidth;
			int inSampleSize = 1;
			
			if(height > reqHeight || width > reqWidth){
				
				final int heightRatio = height / 2;
				final int widthRatio = width / 2;
				
				while((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth){
					inSampleSize *= 2;
				}
				
			}
			return inSampleSize;
		}

	 /**
	  * Uploads pix with the caption, URL, username and timestamp. The UI state is read in
	  * onPreExecute on the UI thread, and the result is applied in onPostExecute.
	  */
	 public class AsyncTaskPostPhoto extends AsyncTask<String, Void, String> {
	    /**
	     * First response line, or empty when the request threw.
	     */
	    private String Result = "";
	    /**
	     * Caption and Url are copied from the buttons in onPreExecute, so the background thread
	     * never reads views.
	     */
	    private String Caption = "";
	    private String Url = "";
	    private PostPhotoActivity host = null;
	    
	    public AsyncTaskPostPhoto(PostPhotoActivity _host)
	    {
	    	host = _host;
	    }
	    
	    /**
	     * Builds six XML fields and posts them to the fixed endpoint. Placeholder texts are sent
	     * as empty strings; only the first response line is returned, and errors are logged and
	     * leave it empty.
	     */
	    public String CallWebService(String URL) {
	      boolean isValid = true;
	      if (isValid)	      {
		        	HttpPost httppost = new HttpPost("http://photoservice.example/uppyservice.svc/APIStream");
      			httppost.setHeader("Accept", "application/xml");
	    			httppost.setHeader("Content-type", "application/xml");
	    			try {  
	    				String phototime = Globals.GetTodayDateTimeWithMilli();
	    				String newcaption = Caption;
	    				String newurl = Url;
	    				// "Add Caption" and "Add URL" are button placeholders and must not be
	    				// uploaded as real text.
	    				if (newcaption.trim().length() == 0 || newcaption.trim().equalsIgnoreCase("Add Caption"))
	    				{
	    					newcaption = "";
	    				}
	    				if (newurl.trim().length() == 0 || newurl.trim().equalsIgnoreCase("Add URL"))
	    				{
	    					newurl = "";
	    				}
	    				// The fields are joined in a fixed order, with the Base64 image last.
	    				String xmldata = String.format("%s%s%s%s%s%s", 
								iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_UPLOADUSERPHOTOTOFEED)),
	    						iRecord.CreateField("username", Globals.Username),
	    						iRecord.CreateField("caption", newcaption),
	    						iRecord.CreateField("url", newurl),
	    						iRecord.CreateField("duploaded", phototime),
	    						iRecord.CreateField("piximage", pix)
	    				);
	    				StringEntity se = new StringEntity(xmldata);  
			        httppost.setEntity(se);
			        DefaultHttpClient httpClt = new DefaultHttpClient();  
			        HttpResponse response = httpClt.execute(httppost);  
			        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			        // The result is checked by iRecord.IsSuccess in onPostExecute, so only its
			        // first line matters.
			        Result = rd.readLine();  
			        httpClt.getConnectionManager().shutdown();
	    			} catch (Exception ex) {
	    				Log.e("Error", ex.toString());
	    			}
	      }
	      return Result;
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	      if (android.os.Debug.isDebuggerConnected()) {
	        android.os.Debug.waitForDebugger();
	      }
	 
	      // Any exception inside CallWebService is caught there, so this always returns a string,
	      // possibly empty.
	      return CallWebService("http://photoservice.example/uppyservice.svc/APIStream");
	    }
	    
	    /**
	     * Runs on the UI thread. It dismisses the progress dialog, then either finishes a
	     * successful post or reports failure.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	      super.onPostExecute(result);
	      if (pd != null) {
	        pd.dismiss();
	      }
	 
	      // On success pix becomes the stored last photo and its preview, and is saved to the
	      // gallery if that switch is on. The working photo is then cleared.
	      if (iRecord.IsSuccess(result))
	      {
	    	  Globals.SaveLastPhoto(PostPhotoActivity.this, pix);
	    	  LoadLastPhoto(pix);
	    	  if (swSaveOnPost.isChecked())
	    	  {
	    		  SavePhotoToGallery(pix);
	    	  }
	    	  ClearPhoto();
	    	  // Auto-post mode loops: after each success the same source is opened again, and
	    	  // every photo it returns is posted at once.
	    	  if (swPostImmediately.isChecked())
	    	  {
	    		  if (bUsingCamera)
	    		  {
	    			  TapTakePhoto(null);
	    		  }
	    		  else
	    		  {
	    			  TapGetCameraRollPhoto(null);
	    		  }
	    	  }
	    	  Toast.makeText(PostPhotoActivity.this, "SUCCESS! Photo sent to photofeed.example", Toast.LENGTH_SHORT).show();
	    	  // The location caption is refreshed for the next photo, because the successful post
	    	  // cleared nothing but the photo.
	    	  if (swAddGPS.isChecked())
	    	  {
	    		  displayCurrentLocation();
	    	  }
	      }
	      else
	      {
	    	  Toast.makeText(PostPhotoActivity.this, "Sorry, cannot connect at this time.", Toast.LENGTH_SHORT).show();
	    	  // The post button is shown again even in auto-post mode, so the user can retry this
	    	  // photo by hand.
	    	  if (btnPostPhoto.getVisibility() == View.GONE)
	    	  {
	    		  btnPostPhoto.setVisibility(View.VISIBLE);
	    	  }
	      }
	    }
	 
	    /**
	     * Runs on the UI thread before doInBackground, so the view reads and the JPEG encoding
	     * here are finished before the request is built.
	     */
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      // on the UI thread: the caption, the URL and the photo as they are when the post starts
	      Caption = btnCaptionText.getText().toString();
	      Url = btnURLText.getText().toString();
	      // encodes the photo into pix
	      CompressBitmapToDefaultSize();
		  // Assigned to the shared pd field, which onPostExecute of either task dismisses.
		  pd = new ProgressDialog(context);
	      pd.setTitle("Posting Photo to photofeed.example.");
	      pd.setMessage("Connecting...");
	      pd.setCancelable(true);
	      pd.setIndeterminate(true);
	      pd.show();
	    }
	    @Override
	    protected void onCancelled() {
	      super.onCancelled();
	    }
	  }
}

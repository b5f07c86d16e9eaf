/*
 * Shared static state and helpers used across the app, kept on the Application subclass. It holds
 * split patterns, response markers and numeric request codes for the web service, plus mutable
 * session fields. Settings are stored as strings in two private preference files: one for general
 * settings and credentials, one for the last photo's text. Each preference helper reopens its file
 * through the passed Activity and commits synchronously, so a value saved by one call is visible
 * to the next read. The other helpers wrap toasts, an OK-only alert, keyboard hiding, timestamps,
 * tag building and clipboard copying.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Globals extends Application
{
	/**
	 * Static bitmap shared between screens; it keeps whatever was last assigned, since nothing in
	 * this class clears it.
	 */
	public static Bitmap imgDVDCover = null;
	/**
	 * These are regex patterns for String.split, not literal text: the escapes make "||" the
	 * record separator and "~~" the field separator.
	 */
	public static final String REC_REC_DELIMETER = "\\|\\|"; 
	public static final String REC_FLD_DELIMETER = "\\~\\~"; 
	/**
	 * Tilde-wrapped marker strings that whole service responses are compared against.
	 */
	public static final String SUCCESS = "~SUCCESS~";
	public static final String IPHONEEXISTS = "~IPHONEEXISTS~";
	/**
	 * Two distinct ids, paired with the two button labels that follow.
	 */
	public static final int POST_CAPTION = 1;
	public static final int POST_URL = 2;
	public static final String POST_CAPTION_TEXT = "Add Caption";
	public static final String POST_CAPTION_URL_TEXT = "Add URL";
	public static final String NOMOVIESFOUND = "~NOMOVIESFOUND~";
	public static final String NOMOREMOVIESFOUND = "~NOMOREMOVIESFOUND~";
	public static final String USEREXISTS = "~USEREXISTS~";

	
	
	/**
	 * Mutable session values shared by every screen; they start empty, and nothing in this class
	 * assigns them.
	 */
	public static String webMobileSite = "";
	public static String PublicUser = "";
	public static String Username = "";
	public static String SubbyUsername = "";
	public static String SubbyUserpass = "";
	
	static final String URL_WEBSERVICE = "http://webservice.example/service.svc/APIStream";
	static final String API_USERNAME = "API_USERNAME_PLACEHOLDER";
	static final String API_USERPASS = "API_PASSWORD_PLACEHOLDER";
	
	/**
	 * Request codes that select an operation on the web service; the numbering skips 21, so a code
	 * is not a list position.
	 */
	public static final int APICODE_VERIFYUSER = 1;
	public static final int APICODE_GETUSERRECORDBYUSERNAME = 2;
	public static final int APICODE_OSCARUPDATEUSER = 3;
	public static final int APICODE_GETAPIUSER = 4;
	public static final int APICODE_SENDUSEREMAIL = 5;
	public static final int APICODE_UPLOADUSERPHOTOTOFEED = 6;
	public static final int APICODE_DOWNLOADUSERMOBILEPHOTOTOFEED = 7;
	public static final int APICODE_DOWNLOADUSERMOBILEPHOTOTOFEEDONEATATIME = 8;
	public static final int APICODE_SEARCHFORPUBLICUSERNAMES=9;
	public static final int APICODE_DOWNLOADFAVORITEUSERS=10;
	public static final int APICODE_REPORTVIOLATION=11;
	public static final int APICODE_DOWNLOADMOBILEUSERPHOTOTOFEEDBYPAGENUMBER=12;
	public static final int APICODE_DOWNLOADUSERFEEDCOMMENTS = 13;
	public static final int APICODE_DELETEUSERFEEDPHOTO = 14;
	public static final int APICODE_DOWNLOADMOBILEUSERPHOTOTOFEEDBYPHOTOSWANTEDBYPAGENUMBER = 15;
	public static final int APICODE_POSTCOMMENTTOFEED = 16;
	public static final int APICODE_PCDOWNLOADLOGGEDINUSERPHOTOS = 17;
	public static final int APICODE_PCMARKALLUSERPHOTOSASDOWNLOADED = 18;
	public static final int APICODE_PCMARKALLUSERPHOTOSASNOTDOWNLOADED=19;
	public static final int APICODE_GETSUBBYS=20;
	public static final int APICODE_COPYPHOTOTOMYFEED=22;
	public static final int APICODE_ADDNEWADTOADVERTISER=23;
	public static final int APICODE_GETADPHOTOTOSTRING=24;
	public static final int APICODE_DOWNLOADMOBILEUSERPHOTOTOFEEDFILENAMES=25;
	public static final int APICODE_GETWEATHER=26;
	public static final int APICODE_ADCOPYPHOTOTOMYFEED=27;
	public static final int APICODE_SHARECODEREQUIRED=28;

	
	/**
	 * Names of two separate private preference files, so the last-photo text is kept apart from
	 * general settings.
	 */
	public static final String SETTINGS_FILE="settings";
	public static final String SETTINGS_FILE_LASTPHOTO="lastphotosettings";
	
	/**
	 * True only for null or zero length; a string of spaces counts as not empty.
	 */
	public static boolean IsNullOrEmpty(String stringVar)
    {
		if (stringVar == null || stringVar.length() == 0)
        {
            return true;
        }
        return false;
    }
	/**
	 * A missing key reads back as "", so a caller can't tell an unset key from one saved as empty.
	 */
	public static String GetSetting(String key,Activity activity)
	{
		SharedPreferences settings =activity. getSharedPreferences(
				SETTINGS_FILE, Context.MODE_PRIVATE);
		 return settings.getString(key, "");
	}
	
	/**
	 * Reads the single "lastphoto" entry written by SaveLastPhoto; it is empty if that was never
	 * called.
	 */
	public static String GetLastPhoto(Activity activity)
	{
		SharedPreferences lastsettings =activity. getSharedPreferences(
				SETTINGS_FILE_LASTPHOTO, Context.MODE_PRIVATE); 
		return lastsettings.getString("lastphoto", "");
	}
	
	public static void SaveLastPhoto(Activity activity,String txt64)
	{
		SharedPreferences lastsettings =activity. getSharedPreferences(
				SETTINGS_FILE_LASTPHOTO, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editsettings = lastsettings.edit();
		
			editsettings.putString("lastphoto", txt64);
		
		// commit blocks the calling thread until the write finishes.
		editsettings.commit();
	}
	
	public static String[] GetAllSettings(Activity activity)
	{
		SharedPreferences settings =activity. getSharedPreferences(
				SETTINGS_FILE, Context.MODE_PRIVATE); 
		// The order is fixed as username, password, photos per download, matching the indexes
		// SaveAllSettings writes; the count defaults to "7" when it was never saved.
		String[] asettings = {settings.getString("UNAME", ""),
				settings.getString("UPASS", ""),
				settings.getString("PHOTOSPERDOWNLOAD", "7")};
		return asettings;
	}
	public static String GetDeviceID(Activity activity)
	{
		// Reads ANDROID_ID from the secure settings provider as a string.
		String android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		return android_id;
	}
	public static void SaveSetting(String key,String value,Activity activity)
	{
		
		 SharedPreferences settings = activity.getSharedPreferences(
					SETTINGS_FILE, Context.MODE_PRIVATE); 
		 SharedPreferences.Editor prefEditor = settings.edit();
			// Each call opens its own editor and commits one key, so saving several keys this way
			// means several writes.
			prefEditor.putString(key, value);

			prefEditor.commit(); // Very important
	}
	public static void SaveAllSettings(String[] asettings,Activity activity)
	{
		
		 SharedPreferences settings = activity.getSharedPreferences(
				SETTINGS_FILE, Context.MODE_PRIVATE); 
		 SharedPreferences.Editor prefEditor = settings.edit();
			// The array needs at least two entries, or index 1 throws.
			prefEditor.putString("UNAME", asettings[0]);
			prefEditor.putString("UPASS", asettings[1]);
			
			// A two-entry array keeps the stored download count instead of overwriting it.
			if (asettings.length<=2)
			{
				// GetSetting has no "7" default: if the count was never saved, it returns "". That
				// "" is then stored, and GetAllSettings afterwards returns "" instead of "7".
				String sdownloads= GetSetting("PHOTOSPERDOWNLOAD",activity);
				prefEditor.putString("PHOTOSPERDOWNLOAD", sdownloads);
			}
			else
			{
				prefEditor.putString("PHOTOSPERDOWNLOAD", asettings[2]);
			}
			

			prefEditor.commit(); // Very important
	}
	 public static void MessageBoxShort(Activity activity,String message)
	    {
	        // The short and long variants differ only in toast duration.
	        Toast.makeText(	activity,message, Toast.LENGTH_SHORT).show();
	    }
	    public static void MessageBoxLong(Activity activity,String message)
	    {
	        Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
	    }
	    
	    public static void MsgBox(Activity activity, String sTitle, String sMessage)
	    {
	    	 AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
	        dlgAlert.setTitle(sTitle);
	        dlgAlert.setMessage(sMessage);
	        // The listener does nothing, so OK only dismisses the dialog; cancelable also lets the
	        // back button close it. show returns without waiting for the user.
	        dlgAlert.setPositiveButton("OK",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                }
	            });

	        dlgAlert.setCancelable(true);
	        dlgAlert.create().show();
	    }
	    
	    public static void HideKeyboard(EditText t,Activity activity)
	    {
	    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				    Context.INPUT_METHOD_SERVICE);
				// The field's window token picks the window whose keyboard is closed; flag 0 adds
				// no extra conditions.
				imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
	    }
	    
	    public static String GetTodayDateTime()
	    {
	 	   // hh is the 12-hour clock and aa the AM/PM marker, in the default locale. A new
	 	   // formatter is built on each call, so no SimpleDateFormat is shared across threads.
	 	   DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
	 		//get current date time with Date()
	 		Date date = new Date();
	 		String datetime=dateFormat.format(date);
	 		return datetime;
	    }
	    public static String GetTodayDateTimeWithMilli()
	    {
	 	   // Same layout plus three millisecond digits after a colon, placed before the AM/PM
	 	   // marker.
	 	   DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss:SSS aa");
	 		//get current date time with Date()
	 		Date date = new Date();
	 		String datetime=dateFormat.format(date);
	 		
	 		return datetime;
	    }

	    public static final String USERSETTINGS_FILE="usersettings";
	    public static String GetUserSettings(Activity activity)
	    {
	    	// User settings are one string under the "xmldata" key in the general settings file,
	    	// so they read back as "" when unset.
	    	return GetSetting("xmldata",activity);
	
	    }
	    public static void SaveUserSettings(String newsettings,Activity activity)
	    {
	    	SaveSetting("xmldata", newsettings,activity);
	    	
	    }
	    public static String CreateField(String fld,String data)
	    {
	    	// Builds one XML-style element; null or empty data gives an empty element, for example
	    	// CreateField("Name", null) is "<Name></Name>". Data is inserted as given, with no
	    	// escaping.
	    	return "<" + fld + ">" + (IsNullOrEmpty(data) ? "":data) + "</" + fld + ">";
	    }
	    
	    public static String FixHTML(String html)
	    {
	    	// Only the &lt; and &gt; entities become angle brackets; other entities stay as they
	    	// are, and null input throws.
	    	return html.replace("&lt;", "<").replace("&gt;", ">");
	    }
	    
	    static void CopyToClipBoard(String cLabel, String cText,Activity activity)
	    {
	    	// Below API 11 only the text clipboard exists, and it takes no label; newer devices
	    	// get a labeled plain-text ClipData.
	    	if(Build.VERSION.SDK_INT < 11) {
	    		  ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE); 
	    		  clipboard.setText(cText);               
	    		} else
	    		{
	    		  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE); 
	    		  android.content.ClipData clip = android.content.ClipData.newPlainText(cLabel,cText);
	    		  clipboard.setPrimaryClip(clip);
	    		}
	    }
	    
}

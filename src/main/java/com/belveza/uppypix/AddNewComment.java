/*
 * Lets the user type a comment of up to 150 characters and posts it to the public feed currently
 * shown on the feed service. onCreate gives the text box a length filter, a live
 * remaining-character counter and a newline stripper, and reads the logged-in user name. Send
 * checks for blank input and starts a background task. That task copies the text and shows a
 * progress dialog on the UI thread, posts an XML body built from four fields, and on success
 * confirms and closes the screen. The progress dialog lives in an outer field so that both the
 * task and onDestroy can dismiss it.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddNewComment extends Activity {
	private EditText txtComment;
	private TextView txtCommentRemaining;	
	private Context context;
	/**
	 * First entry of the saved settings, trimmed. It is read in onCreate and later sent from the
	 * background thread as the poster's user name.
	 */
	private  String sLoggedInUser = "";
	private ProgressDialog pd;
	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_comment);				
		context = this;
		txtComment = (EditText)findViewById(R.id.txtEditComment);		
		txtComment.setFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});
		txtCommentRemaining = (TextView)findViewById(R.id.lblCommentsRemaining);
		
		txtCommentRemaining.setText(String.format("Comment characters remaining: %d", 150  ));
		String[] asettings = Globals.GetAllSettings(this);
		sLoggedInUser = asettings[0].trim();		
		TextWatcher txwatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int after) {	
				int  tick = s.length();
				// Counts down from the 150-character filter limit, e.g. 40 characters typed leaves
				// 110.
				int remaining = 150 - tick;
				txtCommentRemaining.setText(String.format("Comment characters remaining: %d", remaining  ));
			}

			// Walks from the end so that deleting a newline only shifts characters already
			// checked, which keeps the pending indices valid. Pasted multi-line text ends up on
			// one line.
			@Override
			public void afterTextChanged(Editable s) {		
				// strip line breaks
				for (int i=s.length(); i>0; i--) {
			    if (s.subSequence(i-1, i).toString().equals("\n")) 
			        s.replace(i-1, i, "");
			    }
			}			
		};
		
		txtComment.addTextChangedListener(txwatcher);
		
		
	}

	public void TapSendComment(View v) 
	{
		String CommentText = txtComment.getText().toString();
		// Whitespace-only input, such as three spaces, trims to empty and is rejected before any
		// network call.
		if (CommentText.trim().equals("") || CommentText.length() == 0)
		{
			Globals.MessageBoxLong(this, "Please enter a comment to send!" );
		}
		else
		{	
			APIAddNewComment();				
		}
	}	
	
	
	public void TapClearComment(View v) 
	{
		txtComment.setText("");
	}
	
	
	public void APIAddNewComment() {
		try {			
			// A fresh task is built on every send because an AsyncTask instance can be executed
			// only once.
			final AsyncTaskAddNewComment myTask = new AsyncTaskAddNewComment(
					AddNewComment.this);
			myTask.execute("");
		} catch (Exception e) {
			Log.e("Click Exception ", e.toString());
		}
	}		

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// while a post is in flight.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}	
	
	public class AsyncTaskAddNewComment extends
	AsyncTask<String, Void, String> {

   private String Result = "";
   private String Comment = "";
   private AddNewComment host = null;

   public AsyncTaskAddNewComment(AddNewComment host) {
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
					// The body is the four field strings concatenated in this order, and the
					// comment goes to the feed named by Globals.PublicUser.
					String xmldata = String.format(
							"%s%s%s%s",
							iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_POSTCOMMENTTOFEED)),							
							iRecord.CreateField("gotouser", Globals.PublicUser),
							iRecord.CreateField("username", sLoggedInUser),
							iRecord.CreateField("comment", Comment));
					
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
					// Reads the whole reply in 1024-character chunks. Any exception is only logged
					// and leaves Result empty, which is then returned.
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
   	// With a debugger attached, waits for it before posting so that breakpoints in the background
   	// work are hit.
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
		
		// iRecord.IsSuccess decides from the reply text. Only a success closes the screen;
		// otherwise the typed text stays for another try.
		if (iRecord.IsSuccess(result))
		{			
			Globals.MessageBoxShort(AddNewComment.this, String.format("SUCCESS! Comment posted to %s's Photo Feed.", Globals.PublicUser));
			finish();
		}
		else
		{
			Globals.MessageBoxLong(AddNewComment.this, "Sorry, cannot post a comment at this time." );
		}
       
   	}
   	
   	@Override
   	protected void onPreExecute() 
   	{

       super.onPreExecute();
		Comment = txtComment.getText().toString(); // read on the UI thread, when Send is tapped
		// The dialog is stored in the outer pd field, where onPostExecute and onDestroy dismiss
		// it.
		pd = new ProgressDialog(context);
		pd.setTitle("Connecting to UppyPix");
		pd.setMessage("Submitting comment...");
		pd.setCancelable(true);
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

/*
 * Shows the comments on the photo feed of the user held in Globals.PublicUser, fetching them again
 * from a web service each time the screen resumes or the refresh menu item is picked.
 * APILoadComments starts an AsyncTaskLoadComments. Its onPreExecute shows a progress dialog,
 * doInBackground posts an XML request built with iRecord and reads the whole reply, and
 * onPostExecute splits the reply into one record string per comment. Those records replace
 * listItems, and ReloadAdapter builds a fresh two-line adapter over them. The task and onDestroy
 * share the dialog field pd, so a dialog still open when the screen closes is dismissed.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadAllComments extends Activity {

	/**
	 * Each entry is one raw record string from the reply, not display text; the adapter pulls the
	 * comment, sender and date out of it when a row is drawn.
	 */
	ArrayList<String> listItems = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	ListView listComments;
	private Context context;
	private ProgressDialog pd;
	private oCommentRecord[] aComments=new oCommentRecord[1];
	TextView lblUserCommentFeed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_all_comments);
		context = this;
		listComments = (ListView) findViewById(R.id.listComments);
		lblUserCommentFeed = (TextView) findViewById(R.id.lblUserCommentFeed);
		lblUserCommentFeed.setText(String.format("%s's Photo Feed Comments",Globals.PublicUser ));
		listItems = new ArrayList<String>();
		// The adapter is built here but only attached to the list in ReloadAdapter, so the list
		// stays empty until the first load finishes.
		RebindAdapter();

	}

	private void RebindAdapter()
	{
		// A new adapter is made on every call because onPostExecute replaces listItems with a new
		// list object instead of clearing it; ArrayAdapter keeps the list it was given, so an old
		// adapter would go on counting the old rows.
		adapter = new ArrayAdapter<String>(
				this ,
				android.R.layout.simple_list_item_2,
				android.R.id.text1,
				listItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates the two-line row and fills text1 with the raw record;
				// both lines are then overwritten with fields taken from that record.
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				String newrec = listItems.get(position);	// list item is already as an IRECORD
				text1.setText(iRecord.GetField("comment", newrec));
				// The second line reads "From:<sender> at <date>", with the sender name
				// lowercased.
				text2.setText(String.format("From:%s at %s",iRecord.GetField("fromusername", newrec).toLowerCase(),iRecord.GetField("commentdate", newrec)));
				return view;
			};
		};
		
	}
	/**
	 * Runs on the UI thread from onPostExecute, after listItems has been replaced.
	 */
	public void ReloadAdapter() {
		RebindAdapter();
		listComments.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means that coming back from the AddNewComment
		// screen fetches the list again, so a comment just posted can appear.
		APILoadComments();
	}
	
	@Override
	protected void onDestroy() {
		if (pd!=null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	public void APILoadComments() {
		try {
			// An AsyncTask instance can run only once, so every load, including each refresh,
			// makes a new task.
			AsyncTaskLoadComments ml = new AsyncTaskLoadComments(this);
			ml.execute("");
		} catch (Exception ex) {Log.e("Click Exception ", ex.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.load_all_comments, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean bResult = true;
		int id = item.getItemId();
		if (id == R.id.action_addnewcomment) {
			AddNewComment();
		} else if (id==R.id.action_refreshcomments) {
			APILoadComments();
		} else {
			bResult = super.onOptionsItemSelected(item);	
		}
		return bResult;
	}
	
	private void AddNewComment() {
		// Only a logged-in user may post a comment
		String username = Globals.GetAllSettings(this)[0];
		// A stored username counts as logged in only at six or more characters, the same minimum
		// the login screen enforces; an empty name shows the message instead.
		if (username.trim().length()>=6) {
			Intent dlginfo = new Intent(getApplicationContext(), AddNewComment.class);
			startActivity(dlginfo);	
		} else {
			Globals.MessageBoxLong(this, "Sorry, but you must be logged in to post a comment.");
		}
	}

		public class AsyncTaskLoadComments  extends AsyncTask<String, Void, String> {
			private String Result="";
			private LoadAllComments host;
			public AsyncTaskLoadComments(LoadAllComments host) {
				super();
				this.host = host;
			}


			/**
			 * The request body is two iRecord fields: the API code for downloading feed comments
			 * and the public username. On success the whole reply body is returned. Any exception
			 * is logged and null is returned, which onPostExecute reports as a connection failure.
			 */
			public String CallWebService(String URL) {
				boolean isValid = true;
				if (isValid) {
					HttpPost httppost = new HttpPost("http://api.photofeed.example/service.svc/APIStream");
					httppost.setHeader("Accept", "application/xml");
					httppost.setHeader("Content-type", "application/xml");
					try {
						// POST Method


						String xmldata = String.format("%s%s",
								iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_DOWNLOADUSERFEEDCOMMENTS)),
								iRecord.CreateField("username", Globals.PublicUser)
								);
							

						StringEntity se = new StringEntity(xmldata);
						httppost.setEntity(se);
						DefaultHttpClient mhttpclient = new DefaultHttpClient();
						HttpResponse response = mhttpclient.execute(httppost);

						BufferedReader rd = new BufferedReader(
								new InputStreamReader(response.getEntity().getContent()));
						// read returns -1 at end of stream; each chunk is appended only up to sz
						// characters, so a short last read adds nothing left over from the
						// previous chunk.
						int BUFF_SIZE = 1024;
						int sz;
						char[] buff = new char[BUFF_SIZE];
						StringBuilder strresponse = new StringBuilder();
						while((sz = rd.read(buff)) != -1)	{
							strresponse.append(buff, 0, sz);
						}
						mhttpclient.getConnectionManager().shutdown();
						return strresponse.toString();
					} catch (Exception ex) {
						Log.e("Error", ex.toString());
						Result = null;
					}					
				}

				return Result;
			}
			@Override
			protected String doInBackground(String... arg0) {
				if (Debug.isDebuggerConnected()) {
					// With a debugger attached, the background thread waits for it before making
					// the call, so breakpoints in the request can be hit.
					Debug.waitForDebugger();
				}

				return CallWebService("http://api.photofeed.example/service.svc/APIStream");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (pd!=null) {
					pd.dismiss();
				}

				// There are three outcomes: a successful reply rebuilds the list, null means the
				// call failed, and any other reply is taken to mean the feed has no comments.
				if (iRecord.IsSuccess(result)) {
					// The reply carries escaped angle brackets; they are turned back into < and >
					// before the record count and the records are read from it.
					result = result.replace("&lt;", "<");
					result = result.replace("&gt;", ">");
					final String xmlresults = result;
					int nTotalRecords = iRecord.GetTotalRecords(xmlresults);
					
					listItems = new ArrayList<String>();
					// Records are fetched by a 1-based index, so for a count of 3 the loop asks
					// for records 1, 2 and 3; a count of 0 leaves an empty list.
					for (int x=1; x<=nTotalRecords; x++ ) {
						String newrec = iRecord.GetRecord(x, xmlresults);
						listItems.add(newrec);	
					}
					ReloadAdapter();
				} else if (result == null) {
					Globals.MessageBoxLong(LoadAllComments.this, "Sorry, cannot connect at this time.");
				} else {
					
					Globals.MessageBoxLong(LoadAllComments.this, "Sorry, this feed has NO comments at this time.");
					
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The dialog is cancelable, so Back closes it without stopping the task, and the
				// list still updates when the reply arrives.
				pd = new ProgressDialog(context);
				pd.setTitle("Connecting to UppyPix");
				pd.setMessage("Downloading comments...");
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

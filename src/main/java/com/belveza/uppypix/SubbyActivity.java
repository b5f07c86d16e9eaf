/*
 * Shows the stored sub-accounts ("subbys") of the logged-in user as a list, returns the one the
 * user picks, and can refresh that list from the web service. onCreate reads the saved login,
 * clears the Globals selection, wires list clicks and loads the stored record string through
 * iRecord into the parallel lists aUsernames and aPasswords. Tapping a row copies that row's
 * username and password into Globals.SubbyUsername and Globals.SubbyUserpass and closes the
 * screen, so the calling screen reads them afterwards. A refresh runs TapSubbysRefresh, then a
 * confirmation dialog, then APIGetSubbys, then AsyncTaskGetSubbys, which saves a rebuilt list and
 * reloads it.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubbyActivity extends Activity {

	private ListView listSubbys;
	private TextView lblLoggedInUsername;

	/**
	 * Settings key for the whole iRecord-formatted subby list; loading and saving both go through
	 * it.
	 */
	private final String SETTINGS_SUBBYS = "xmlsubbys";
	private String sLoggedInUser = "";
	private String sLoggedInUserPass = "";
	/**
	 * Created in onPreExecute and dismissed after the task or in onDestroy; it stays null until
	 * the first refresh.
	 */
	private ProgressDialog pd;
	private Context context;
	/**
	 * Parallel to aPasswords: index i of both lists and row i of the ListView describe the same
	 * record.
	 */
	ArrayList<String> aUsernames = new ArrayList<String>();
	ArrayList<String> aPasswords = new ArrayList<String>();
	ArrayAdapter<String> adapter; // Array Adapter for ListViews

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subby);

		context = this;

		// INITIALIZE CONTROLS
		lblLoggedInUsername = (TextView) findViewById(R.id.lblLoggedInUsername);
		listSubbys = (ListView) findViewById(R.id.listSubbys);

		// LOAD SAVED SETTINGS (AUTO-LOGIN)
		String[] asettings = Globals.GetAllSettings(this);
		// Index 0 holds the saved username and index 1 the saved password, as read here.
		sLoggedInUser = asettings[0]; // holds the current logged in user
		sLoggedInUserPass = asettings[1];
		// Only names of six or more characters count as logged in; a shorter or empty name shows
		// the fallback text.
		if (sLoggedInUser.length() >= 6) {
			lblLoggedInUsername.setText(String.format(
					"Logged in as %s", sLoggedInUser.toUpperCase()));
			
		} else {
			lblLoggedInUsername.setText("No user is currently logged in.");
		}

		// Cleared on entry so the caller gets empty values when the screen closes without a row
		// being tapped.
		Globals.SubbyUsername = "";
		Globals.SubbyUserpass = "";		
		
		// HANDLE LIST ITEM CLICKING TO PASS SELECTED USER / PASS TO FILL MAIN FORM
		listSubbys.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {				
				
				// position indexes both lists directly because the adapter is built on aUsernames
				// in the same order.
				Globals.SubbyUsername = aUsernames.get(position);
				Globals.SubbyUserpass = aPasswords.get(position);
				finish();
			}
		});
		
		// Shows the stored list right away, without any network call.
		LoadSubbysFromXMLFile();
	}
	//OnCreate

	// ===========================================================
	// PROGRESS DIALOG
	// ===========================================================
	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing if the activity ends while a download runs.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	// ===========================================================
	// API CALLS
	// ===========================================================
	// CALL GET SUBBYS API
	public void APIGetSubbys() {
		try {

			// CONTEXT CAN BE NEEDED TO CALL PROGRESS DIALOG
			AsyncTaskGetSubbys task = new AsyncTaskGetSubbys(this);

			// doInBackground never reads this argument.
			task.execute(new String[] { "" });

		} catch (Exception e) {
			Log.e("Click Exception ", e.toString());
		}

	}
	//APIGetSubbys

	// ===========================================================
	// XML FUNCTIONS
	// ===========================================================
	// THIS DISPLAYS USERS WHEN THE ACTIVITY IS ACTIVE
	public void LoadSubbysFromXMLFile() {
		// Fresh lists rather than appended ones, so reloading after a refresh does not duplicate
		// rows; ReloadAdapter then binds the new list.
		aUsernames = new ArrayList<String>(); // DESTROY PAST ENTRIES FROM PAST
												// ELSE DUPLICATES!
		aPasswords = new ArrayList<String>(); // DESTROY PAST ENTRIES FROM PAST
												// ELSE DUPLICATES!

		String subbysxml = Globals.GetSetting(SETTINGS_SUBBYS, this);

		// An empty setting leaves both lists empty, and the list shows no rows.
		if (subbysxml.length() > 0) {
			int nUsers = iRecord.GetTotalRecords(subbysxml);


			if (nUsers > 0) {
				// Records are numbered from 1 to match the iTOTALRECORDS count; for example, a
				// count of 3 reads irecord1, irecord2 and irecord3.
				for (int i = 1; i <= nUsers; i++) {
					String record = iRecord.GetRecord(i, subbysxml);
					String objuser = iRecord.GetField("username", record);
					aUsernames.add(objuser);
					// A missing field comes back as "", so both lists keep the same length and
					// stay aligned.
					aPasswords.add(iRecord.GetField("userpass", record));

				}
			}
		}

		ReloadAdapter(); // Refresh Adaper
	}

		/**
		 * Asks before downloading because the result replaces the stored list and is fetched for
		 * whichever user is logged in.
		 */
		public void TapSubbysRefresh(View v) {
		AlertDialog.Builder altBx = new AlertDialog.Builder(this);

		altBx.setTitle("Refresh Subbys?");
		
		altBx.setMessage("You should be logged in as your main user, then use this feature to refresh your subby accounts. Refresh?");

		altBx.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {			
				APIGetSubbys();
				
			}
		});
		
		// -- BUTTON CLICK HANDLING
		altBx.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

				altBx.show();

		}
	
	// ===========================================================
	// DATA EVENT FUNCTIONS
	// ===========================================================
	public void ReloadAdapter() {
		// Adapter for ListViews
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, aUsernames);

		// A new adapter is needed because aUsernames now refers to a new list object, and the old
		// adapter would keep showing the old list.
		listSubbys.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}
	//ReloadAdapter
	
	// ===========================================================
	// UI EVENTS
	// ===========================================================
	public void TapSubbysHelp(View v) {	        	
    	Intent dlg = new Intent(this.getApplicationContext(), SubbysHelpActivity.class);
        startActivity(dlg);	        	        	        	        	        	           	  
	}
	//TapSubbysHelp
	
	
	// ===========================================================
	// ASYNCTASK for api get subbys
	// ===========================================================
	public class AsyncTaskGetSubbys extends
			AsyncTask<String, Void, String> {

		/**
		 * Holds the first response line, or null after a failed call.
		 */
		private String Result = "";
		private SubbyActivity host;

		// CONSTRUCTOR (Context needed to call Progress Diaglog
		public AsyncTaskGetSubbys(SubbyActivity host) {
			this.host = host;
		}
		//AsyncTaskGetSubbys

		public String CallWebService(String URL) {

			boolean isValid = true;

			if (isValid == true) {
				// HttpPost object is a request to any URL, we'll use this
				// object to send our POST data
				HttpPost post = new HttpPost(
						"http://photoservice.example/photoservice.svc/APIStream");
				post.setHeader("Accept", "application/xml");
				post.setHeader("Content-type", "application/xml");

				try {

					// The body is two fields joined with no wrapper, such as
					// <apicode>N</apicode><username>name</username>.
					String xmldata = String.format("%s%s",
							iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_GETSUBBYS)),
							iRecord.CreateField("username", sLoggedInUser)
							);

					StringEntity entity = new StringEntity(
							xmldata);

					post.setEntity(entity);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					// Only the first line of the body is read, so the whole reply must arrive on
					// one line.
					Result = rd.readLine();
					httpClient.getConnectionManager().shutdown();

				} catch (Exception e) {

					Log.e("Error", e.toString());
					// null tells onPostExecute to show the connection toast instead of parsing.
					Result = null;

				}

			}

			return Result;
		}
		//CallWebService

		@Override
		protected String doInBackground(String... arg0) {
			if (Debug.isDebuggerConnected())
				Debug.waitForDebugger();

			return CallWebService("http://photoservice.example/photoservice.svc/APIStream");
		}
		//doinBackground

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			if (result == null) {
				Toast.makeText(SubbyActivity.this, "Sorry, cannot connect at this time.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Parsing works on the reply after it passes through Globals.FixHTML.
			String xmlresults = Globals.FixHTML(result);

			if (iRecord.IsSuccess(xmlresults)) {

				// 1. Get the total number of users from the xml data
				int nTotalUsers = iRecord.GetTotalRecords(xmlresults);
				// Adds one slot for the logged-in user. If the server sends 2 records, the total
				// is 3: irecord1 is the logged-in user, and server records 1 and 2 become irecord2
				// and irecord3.
				nTotalUsers++;

				// 2. Create a <iTOTALRECORDS> xml tag line in new xml string list of all users
				String newxml = iRecord.CreateTotalRecordsString(nTotalUsers);

				// 3. Add the logged in user followed by the downloaded users
				for (int x = 1; x <= nTotalUsers; x++) {
					if (x == 1) { // the logged in user must be first
						newxml += iRecord
								.CreateRecord(
										1,
										iRecord.CreateField("username",
												sLoggedInUser)
												+ iRecord.CreateField(
														"userpass",
														sLoggedInUserPass));

					} else {
						// x - 1 maps back to the server's numbering, and the record's inner fields
						// are copied unchanged.
						String rec = iRecord.GetRecord(x - 1, xmlresults);
						newxml += iRecord.CreateRecord(x, rec);
					}
				}

				// 4. Save entire list to xml -Subbys
				Globals.SaveSetting(SETTINGS_SUBBYS, newxml,
						SubbyActivity.this);

				// 5. Reload the list
				LoadSubbysFromXMLFile();

			} else {
				// Reached whenever the reply lacks the ~SUCCESS~ marker.
				Toast.makeText(SubbyActivity.this, "No Subbys found for this logged in user.",
						Toast.LENGTH_SHORT).show();

			}

		}
		//onPostExecute

		protected void onPreExecute() {
			super.onPreExecute();

			// Uses the activity stored in onCreate. Making the dialog non-cancelable keeps it on
			// screen until onPostExecute or onDestroy dismisses it.
			pd = new ProgressDialog(context);
			pd.setTitle("Connecting to UppyPix Service.");
			pd.setMessage("Downloading Subbys...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}
		//onPreExecute

		protected void onCancelled() {
			super.onCancelled();
		}
		//onCancelled
		
	}
	//AsyncTaskGetSubbys

}
//SubbyActivity

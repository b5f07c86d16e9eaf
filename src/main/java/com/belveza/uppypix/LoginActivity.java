/*
 * Signs a user in against a web service or signs them out, keeping the credentials in the settings
 * read and written through Globals. The fields are prefilled from the saved settings, and
 * CheckLoginState shows either the login button or the logout and Subby buttons, depending on
 * whether a username is stored. LoginUserClick validates the input locally and then starts
 * AsyncTaskLoginUser, which posts the credentials and reads the first line of the reply. A
 * successful login saves the settings and closes the screen. onResume can also start a login by
 * itself when Globals.SubbyUsername and Globals.SubbyUserpass are both set.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends Activity {
	private EditText txtUsername,txtPassword;
	private Button btnLogin,btnLogout, btnSubbys;
	private ProgressDialog pd;
	private Context context;
	private TextView lblSubbyOptions;
	/**
	 * Third saved setting, kept only so that SaveUserInfo writes it back unchanged along with the
	 * credentials.
	 */
	private String sPhotoDownloads;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnSubbys = (Button) findViewById(R.id.btnSubbys); 
		lblSubbyOptions = (TextView) findViewById(R.id.lblSubbyOptions);
		
		String[] asettings = Globals.GetAllSettings(this);
		txtUsername.setText(asettings[0]);
		txtPassword.setText(asettings[1]);
		sPhotoDownloads = asettings[2];
		
		// With no saved username the cursor starts in the username box; otherwise no box takes
		// focus.
		if (txtUsername.length()==0) {
			txtUsername.requestFocus();
		} else {
			txtUsername.clearFocus();
			txtPassword.clearFocus();
		}
		CheckLoginState();
	}
	
	/**
	 * Any non-empty stored username counts as logged in here; only the saved settings decide this,
	 * not the current text in the fields.
	 */
	public void CheckLoginState() {
		String[] asettings = Globals.GetAllSettings(this);
		String username = asettings[0];
		if (username.length()<=0) {
			btnLogout.setVisibility(View.GONE);
			btnSubbys.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
			lblSubbyOptions.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
			btnSubbys.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
			lblSubbyOptions.setVisibility(View.GONE);
		}

	}
	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the screen is destroyed during a login, and
		// re-enables the button that LoginUserClick disabled.
		if (pd!=null) {
			pd.dismiss();
			btnLogin.setEnabled(true);
		}
		super.onDestroy();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both values must be non-empty. They are cleared before LoginUserClick runs so that the
		// automatic login does not repeat on the next resume.
		if ((Globals.SubbyUsername.length()>0) && (Globals.SubbyUserpass.length()>0)) {
			txtUsername.setText(Globals.SubbyUsername);
			txtPassword.setText(Globals.SubbyUserpass);
			Globals.SubbyUsername = "";
			Globals.SubbyUserpass = "";
			LoginUserClick(null);
		}
	}
	public void LogOutUserClick(View v) {
		// Saving two empty strings clears the stored username and password; CheckLoginState then
		// reads the empty username and shows the login controls again.
		String[] auserinfo = new String[2];
		auserinfo[0] = "";
		auserinfo[1] = "";			
		Globals.SaveAllSettings(auserinfo, this);
		
		CheckLoginState();
		txtUsername.setText("");
		txtPassword.setText("");
		txtUsername.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtUsername, InputMethodManager.SHOW_IMPLICIT);
	}
	public void TapSubbys(View v) {
		Intent dlg = new Intent(getApplicationContext(), SubbyActivity.class);
		startActivity(dlg);	
	}
	public void LoginUserClick(View v) {
		// The button is disabled first so that repeated taps cannot start a second request. It is
		// enabled again when validation fails, or in the task's onPostExecute.
		btnLogin.setEnabled(false);
		Globals.HideKeyboard(txtUsername, this);
		Globals.HideKeyboard(txtPassword, this);
		if (ValidateUser()) {
			APILoginUser();
		} else {
			btnLogin.setEnabled(true);
		}
	}
	public void TapNewUser(View v) {
		Uri uriUrl = Uri.parse("http://www.photofeed.example/signup.aspx");
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);		
	}
	/**
	 * The checks run in order and stop at the first failure, so only one error shows at a time;
	 * for example "ab cd" fails the length test before the space test. The password is checked
	 * only for length and spaces, while the username must also be letters and digits.
	 */
	private boolean ValidateUser() {
		boolean bGood = false;
		String u = txtUsername.getText().toString();
		String p = txtPassword.getText().toString();
		if (u.length()<6) {
			txtUsername.setError("Username required! (min 6 characters)");
		} else if (p.length()<6) {
			txtPassword.setError("Password required! (min 6 characters)");
		} else if (u.contains(" ")) {
			txtUsername.setError("No spaces allowed!");
		} else if (p.contains(" ")) {
			txtPassword.setError("No spaces allowed!");
		} else	if (!IsAlphaNumeric(u)) {
			txtUsername.setError("Letters and Numbers Only!");
		} else {
			bGood = true;
		}		
		return bGood;
	}
	public void APILoginUser() {
		try {
			AsyncTaskLoginUser ml = new AsyncTaskLoginUser(this);
			ml.execute("");
		} catch (Exception ex) {Log.e("Click Exception ", ex.toString());
		}
	}
	private void SaveUserInfo() {
		// The third entry carries sPhotoDownloads back unchanged so that saving the credentials
		// does not reset it.
		String[] auserinfo = new String[3];
		auserinfo[0] = txtUsername.getText().toString();
		auserinfo[1] = txtPassword.getText().toString();
		auserinfo[2] = sPhotoDownloads;
		Globals.SaveAllSettings(auserinfo, this);
	}
	
	/**
	 * Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII, so an accented
	 * letter passes. The loop stops at the first other character, and an empty string returns
	 * true.
	 */
	public boolean IsAlphaNumeric(String strToCheck) {
		boolean bGood = true;
		for (int x=0; x<strToCheck.length(); x++) {
			char c = strToCheck.charAt(x);
			if (Character.isLetterOrDigit(c)) {
			} else {
				bGood = false;
				break;
			}
		}
		return bGood;
	}
	
public class AsyncTaskLoginUser  extends AsyncTask<String, Void, String> {
	private String Result="";
	private LoginActivity host;
	public AsyncTaskLoginUser(LoginActivity host) {
		super();
		this.host= host;
	}


	/**
	 * The request has three iRecord fields: the user-verification API code, and the username and
	 * password taken from the text fields. Only the first line of the reply is kept and returned
	 * for IsSuccess to judge. Any exception is logged and null is returned, which onPostExecute
	 * reports as a connection failure.
	 */
	public String CallWebService(String URL) {
		boolean isValid = true;
		if (isValid) {
			HttpPost httppost = new HttpPost("http://api.photofeed.example/service.svc/APIStream");
			httppost.setHeader("Accept", "application/xml");
			httppost.setHeader("Content-type", "application/xml");
			try {
				// POST Method
				String xmldata = String.format("%s%s%s",
						iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_VERIFYUSER)),
						iRecord.CreateField("username", txtUsername.getText().toString()),
						iRecord.CreateField("userpass", txtPassword.getText().toString())
						);


				StringEntity se = new StringEntity(xmldata);
				httppost.setEntity(se);
				DefaultHttpClient mhttpclient = new DefaultHttpClient();
				HttpResponse response = mhttpclient.execute(httppost);

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				Result = rd.readLine();
				mhttpclient.getConnectionManager().shutdown();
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
			Debug.waitForDebugger();
		}

		return CallWebService("http://api.photofeed.example/service.svc/APIStream");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (pd!=null) {
			pd.dismiss();
			btnLogin.setEnabled(true);
		}

		// On success the typed credentials are saved and the screen closes, so MainActivity's
		// onStart, if that screen is underneath, reads the new username in CheckLoginState.
		if (iRecord.IsSuccess(result)) {
			SaveUserInfo();
			finish();
		} else if (result == null) {
			Toast.makeText(LoginActivity.this, "Sorry, cannot connect at this time.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(LoginActivity.this, "Invalid username/password.", Toast.LENGTH_SHORT).show();	
			// A rejected login clears both fields and then saves them, so the stored credentials
			// become empty and the user ends up logged out.
			txtUsername.setText("");
			txtPassword.setText("");
			SaveUserInfo();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(context);
		pd.setTitle("Processing...");
		pd.setMessage("Connecting to UppyPix Service.");
		// The dialog cannot be cancelled, so the user waits for the reply before touching the
		// screen again.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}	

}

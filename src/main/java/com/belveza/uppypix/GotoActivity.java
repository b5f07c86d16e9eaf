/*
 * Lets the user pick another user's public photo feed to open. The list switches between three
 * sources: recently opened users kept in local settings, favorites downloaded from the feed
 * service, and server search results. Every path that opens a user sets Globals.PublicUser,
 * records the name in the recent list, and runs the share-code check, which opens FeedViewActivity
 * only when the server needs no code or the typed code matches. The three AsyncTask inner classes
 * post a small field-encoded request to the same service endpoint on a background thread, then
 * refill listItems and rebuild the adapter on the UI thread. The list contents, the current tab in
 * nTab and the single progress dialog pd are shared state that each tab, tap handler and task
 * overwrites in turn.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The public Tap methods take a single View, which is the signature Android requires for click
 * handlers named in a layout.
 */
public class GotoActivity extends Activity  {

    private Context context;
    private ProgressDialog pd;
    /**
     * Set from outside before this activity starts. onCreate opens it directly when it has at
     * least 6 characters, then clears it so a later creation does not reopen it.
     */
    public static String OutsideUsername = "";
    /**
     * Settings key for the recent list. It is stored as one string: a total-records header
     * followed by numbered records, each holding a recentusername field, as built in
     * AddRecentUser.
     */
    private final String SETTINGS_RECENT = "xmlrecent";
    /**
     * Settings key for the cached favorites reply, whose records carry a favusername field.
     */
    private final String SETTINGS_FAVORITES = "xmlfavorites";
    /**
     * Backs the ListView. Methods replace it with a new list rather than clearing it, so
     * ReloadAdapter must run after each replacement.
     */
    ArrayList<String> listItems=new ArrayList<>();
    int clickCounter = 0;
    /**
     * Share code returned by the server for the user being opened; the prompt in
     * AsyncTaskShareCodeRequired compares the typed input against it.
     */
    private String ShareCode = "";
    /**
     * Partial name typed in TapSearch, read by AsyncTaskSearchUser on its background thread.
     */
    private String sSearchUser;

    ArrayAdapter<String> adapter;
    ListView listusers;
    EditText txtUsername;

    private RadioButton radioRecent, radioFavorites;
    private ImageButton btnRefreshFav; // Refresh Favorite button

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto);

        context = this;
        sSearchUser = "";
        listusers = (ListView) findViewById(R.id.listusers);
        txtUsername = (EditText) findViewById(R.id.txtUsername);

        radioRecent = (RadioButton) findViewById(R.id.radioRecent);
        radioFavorites = (RadioButton) findViewById(R.id.radioFavorites);
        btnRefreshFav = (ImageButton) findViewById(R.id.btnRefreshFav);

        // Start with Recent Tabs
        radioRecent.setChecked(true);
        radioFavorites.setChecked(false);
        // The refresh button applies only to favorites, so it stays hidden while Recent is shown;
        // nTab starts at its default of 0, which matches this tab.
        btnRefreshFav.setVisibility(View.GONE);

        // Clears any share code left over from an earlier feed, so no earlier match carries over
        // to the next user opened.
        FeedViewActivity.ShareCode = "";

        // We can choose 1 of 2 tabs: Recent, Favorites
        LoadRecentUsers();

        listusers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deleting is offered only on the Recent tab; on Favorites or Search the long
                // press is not consumed.
                if (nTab == 0) {
                    final String gotouserlong = listItems.get(position);

                    AlertDialog.Builder altBx = new AlertDialog.Builder(GotoActivity.this);
                    altBx.setTitle("Delete Recent User");
                    altBx.setMessage("Would you like to delete '" + gotouserlong + "' from your recent list?");
                    altBx.setIcon(R.drawable.uppypixlogo);
                    altBx.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The displayed list is sorted, so find the stored row of this user
                            String recents = Globals.GetSetting(SETTINGS_RECENT, GotoActivity.this);
                            // Falls back to the displayed position + 1 if the name is not found.
                            // The displayed list is sorted case-insensitively while storage keeps
                            // newest first, so positions differ. Example: stored [zed111, amy222]
                            // shows as [amy222, zed111], and long-pressing amy222 at position 0
                            // finds stored row 2.
                            int nrow = position + 1;
                            int nStored = iRecord.GetTotalRecords(recents);
                            for (int r = 1; r <= nStored; r++) {
                                // The match is exact and case-sensitive, unlike the
                                // case-insensitive duplicate check in AddRecentUser.
                                if (iRecord.GetField("recentusername", iRecord.GetRecord(r, recents)).equals(gotouserlong)) {
                                    nrow = r;
                                    break;
                                }
                            }
                            DeleteRecentRow(nrow);
                            Globals.MessageBoxShort(GotoActivity.this, gotouserlong + " was deleted from your recent list.");
                        }
                    });
                    altBx.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    altBx.show();
                }

                return nTab == 0; // consumed when it shows the delete dialog, so no item click follows
            }
        });

        listusers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Reads whatever the current tab last loaded into listItems, so a click works the
                // same for recent, favorite and search rows.
                final String gotouser = listItems.get(position);
                Globals.PublicUser = gotouser;
                // Adds the user before opening the feed; on the Recent tab this also reloads the
                // list.
                AddRecentUser(gotouser);
                ShowPublicPhotoFeed();
            }
        });

        // Open a user passed in from outside
        if (OutsideUsername.length() >= 6) {
            // Only the recent entry is lowercased; PublicUser keeps the original case for the
            // share-code request.
            Globals.PublicUser = GotoActivity.OutsideUsername;
            GotoActivity.OutsideUsername = "";
            AddRecentUser(Globals.PublicUser.toLowerCase());

            ShowPublicPhotoFeed();
        }
    }

    /**
     * Not set in onCreate, so it starts at 0. It is changed by TapRecent, TapFavorites, TapRefresh
     * and the search prompt, and read by the long-click handler and AddRecentUser.
     */
    private int nTab; // 0=Recent, 1=Favorites, 2=Search

    @Override
    protected void onDestroy() {
        // A task's progress dialog may still be showing when the activity is destroyed; dismissing
        // it here keeps its window from outliving the activity.
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }

    final SwipeDetector swipeDetector = new SwipeDetector();

    /**
     * Rebuilds the recent string without the 1-based row nrowtodelete, renumbers the kept records
     * consecutively, saves the result and reloads the Recent list. Example: deleting row 2 of 4
     * writes old rows 1, 3 and 4 as rows 1, 2 and 3 under a header of 3.
     */
    private void DeleteRecentRow(int nrowtodelete) {
        String recents = Globals.GetSetting(SETTINGS_RECENT, GotoActivity.this);
        int nUsers = iRecord.GetTotalRecords(recents);
        String newusers = "";
        int nCounter = 1;

        for (int x = 1; x <= nUsers; x++) {
            String record = iRecord.GetRecord(x, recents);

            if (x == nrowtodelete) {
                // Do not add to list
                nCounter = x;
            }
            else
            {
                String ruser = iRecord.GetField("recentusername", record);

                // Names shorter than 6 characters are not written back.
                if (ruser.length() >= 6) {
                    newusers = newusers + iRecord.CreateRecord(nCounter, iRecord.CreateField("recentusername", ruser));
                }
                nCounter ++;
            }
        }

        // The header goes in front of the records, and the stored total is one less than before.
        newusers = String.format("%s%s", iRecord.CreateTotalRecordsString((nUsers - 1)), newusers);
        Globals.SaveSetting(SETTINGS_RECENT, newusers, GotoActivity.this);
        LoadRecentUsers();
    }

    public void TapGO(View v) {
        Globals.HideKeyboard(txtUsername, this);

        // Names under 6 characters after trimming are rejected, the same minimum used for
        // OutsideUsername and for the login checks on Globals.Username.
        if (txtUsername.getText().toString().trim().length() >= 6) {
            Globals.PublicUser = txtUsername.getText().toString();  // Public User

            // Save user to the Recent Settings
            AddRecentUser(txtUsername.getText().toString());

            // Display the user's photo feed
            ShowPublicPhotoFeed();
        }
        else {
            Globals.MessageBoxShort(GotoActivity.this, "Invalid username. Username must be at least 6 characters in length.");
        }
    }

    /**
     * Opens FeedViewActivity for Globals.PublicUser. AsyncTaskShareCodeRequired calls it once the
     * share-code check passes or no code is needed.
     */
    public void ShowPhotoFeed() {
        Intent dlg = new Intent(getApplicationContext(), FeedViewActivity.class);
        startActivity(dlg);
    }

    /**
     * Does not open the feed itself; AsyncTaskShareCodeRequired decides whether to open it, prompt
     * for a code or report an error.
     */
    public void ShowPublicPhotoFeed() {
        // See if a share code is required
        FeedViewActivity.ShareCode = "";
        APIShareCodeRequired();

    }

    /**
     * Asks for any part of a username. For non-blank input it switches nTab to 2 and runs the
     * server search, whose results replace the list.
     */
    public void TapSearch(View v) {
        // Search for an existing user

        // Prompt for input
        PromptDialog dlg = new PromptDialog(this, R.string.title_sharecoderequired, R.string.title_promptforanypartusername) {
            @Override
            public boolean onOkClicked(String input) {
                InputMethodManager imm = (InputMethodManager)GotoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard when the prompt's OK is handled.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // Need at least 1 letter to search
                if (input.trim().length() >= 1) {
                    // Set before the search starts, so a later AddRecentUser does not reload
                    // Recent over the results.
                    nTab = 2;
                    sSearchUser = input;
                    APISearchUser();
                }
                else {
                    Globals.MessageBoxShort(GotoActivity.this, "Invalid username. Please enter at least 1 letter of the username you want to search for.");
                }

                return true;
            }
        };
        dlg.show();

    }

    /**
     * Puts u at the front of the recent list as record 1 and shifts every stored record up by one,
     * unless the name is already stored in any letter case. Example: stored [amy222, zed111] plus
     * bob333 becomes [bob333, amy222, zed111] with a total of 3; adding AMY222 instead changes
     * nothing.
     */
    private void AddRecentUser(String u) {
        // Save user name to recent list
        String recentusers = Globals.GetSetting(SETTINGS_RECENT, GotoActivity.this);
        int nUsers = iRecord.GetTotalRecords(recentusers);

        // See if this user already exists; if so, do not add it again
        if (recentusers.toLowerCase().indexOf(iRecord.CreateField("recentusername", u).toLowerCase()) < 0) {
            // If there were already users, add this as the new one
            if (nUsers > 0) {
                // Record 1 is the new user; the loop below appends each old record i as record i +
                // 1.
                String newusers = iRecord.CreateRecord(1, iRecord.CreateField("recentusername", u));

                // Scans until the first empty record, which marks the end. That index i equals the
                // old count plus 1 and becomes the new total. The scan covers at most 100 indices.
                for (int i = 1; i <= 100; i++) {
                    String record = iRecord.GetRecord(i, recentusers);

                    if (record.length() == 0) {
                        // Add new
                        newusers = String.format("%s%s", iRecord.CreateTotalRecordsString(i), newusers);
                        // The total header is prepended only here, once the final count is known.
                        Globals.SaveSetting(SETTINGS_RECENT, newusers, GotoActivity.this);
                        break;
                    }
                    else {
                        String ruser = iRecord.GetField("recentusername", record);
                        newusers = newusers + iRecord.CreateRecord(i + 1, iRecord.CreateField("recentusername", ruser));
                    }
                }

            }
            else
            {
                // New list
                String rec = String.format("%s%s", iRecord.CreateTotalRecordsString(1), iRecord.CreateRecord(1, iRecord.CreateField("recentusername", u)));
                Globals.SaveSetting(SETTINGS_RECENT, rec, GotoActivity.this);

            }

            // Only the Recent tab shows this list, so favorites or search results on screen are
            // left in place.
            if (nTab == 0) LoadRecentUsers();

        }
    }

    /**
     * Reads the recent string and lists each record's recentusername in case-insensitive order; an
     * empty setting gives an empty list. The sort replaces the stored newest-first order, which is
     * why deletion looks rows up by name.
     */
    public void LoadRecentUsers() {
        // Load Recent User
        listItems = new ArrayList<>();

        // Retrieve list for this user
        String recentusers = Globals.GetSetting(SETTINGS_RECENT, GotoActivity.this);

        if (recentusers.length() > 0) {
            // Fill ListView with Recent Users
            int nUsers = iRecord.GetTotalRecords(recentusers);

            if (nUsers > 0) {
                // Recent Users
                for (int i = 1; i <= nUsers; i++)  {
                    String record = iRecord.GetRecord(i, recentusers);
                    String objuser = iRecord.GetField("recentusername", record);
                    listItems.add(objuser);
                }
            }

            Collections.sort(listItems, String.CASE_INSENSITIVE_ORDER);
        }

        ReloadAdapter();
    }

    public void ReloadAdapter() {
        // Update Adapter with the current list
        adapter = new ArrayAdapter<>(GotoActivity.this, android.R.layout.simple_list_item_1, listItems);
        listusers.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a login name of at least 6 characters. It then shows the cached favorites and
     * downloads fresh ones through APILoadFavorites.
     */
    public void TapRefresh(View v) {
        // Reload favorites
        if (Globals.Username.length() < 6) {
            Globals.MessageBoxLong(GotoActivity.this, "Sorry, but you must be logged in to refresh and download your favorite users.");
        }
        else {
            nTab = 1;
            APILoadFavorites();
        }

    }

    /**
     * Shows the favorites cached by the last download, without a network call; the Refresh button
     * fetches new ones. Without a login, it puts the radio buttons back on Recent and leaves nTab
     * unchanged.
     */
    public void TapFavorites(View v) {
        if (Globals.Username.length() < 6) {
            Globals.MessageBoxLong(GotoActivity.this, "Sorry, but you must be logged in to download your favorite users.");
            radioRecent.setChecked(true);
            radioFavorites.setChecked(false);
            btnRefreshFav.setVisibility(View.GONE);
        }
        else {
            nTab = 1;
            radioRecent.setChecked(false);
            btnRefreshFav.setVisibility(View.VISIBLE);

            // Display the stored list

            String favsettings = Globals.GetSetting(SETTINGS_FAVORITES, GotoActivity.this);
            // A missing setting and an empty string both fall to the empty-list branch.
            if (favsettings != null && favsettings.length() > 0) {
                // Load favorites
                int nUsers = iRecord.GetTotalRecords(favsettings);
                listItems = new ArrayList<>();
                String newrec;
                String newuser;
                for (int x = 1; x <= nUsers; x++) {
                    newrec = iRecord.GetRecord(x, favsettings);
                    newuser = iRecord.GetField("favusername", newrec);

                    if (newuser.trim().length() > 0) {
                        // Lowercased with blank names skipped, the same as the downloaded
                        // favorites and the search results.
                        listItems.add( newuser.toLowerCase());
                    }
                }

                ReloadAdapter();
                Globals.MessageBoxLong(GotoActivity.this, "Favorite Users loaded.");
            }
            else {
                listItems = new ArrayList<>();
                ReloadAdapter();

                Globals.MessageBoxLong(GotoActivity.this, "You have 0 Favorite users. Please add your favorites at photofeed.example.");
            }
        }
    }

    /**
     * Returns to the stored recent list; setting nTab to 0 re-enables long-press deletion and list
     * reloads on add.
     */
    public void TapRecent(View v) {
        radioRecent.setChecked(true);
        radioFavorites.setChecked(false);
        btnRefreshFav.setVisibility(View.GONE);

        nTab = 0;

        LoadRecentUsers();
        Globals.MessageBoxLong(GotoActivity.this, "Recent Users loaded.");
    }

    /**
     * Shows the cached favorites at once, then starts AsyncTaskLoadFavorites, which replaces the
     * list and the cache only if the server answers with success.
     */
    public void APILoadFavorites() {
        String xmlresults = Globals.GetSetting(SETTINGS_FAVORITES, GotoActivity.this);

        int nUsers = iRecord.GetTotalRecords(xmlresults);
        listItems = new ArrayList<>();
        String newrec;
        String newuser;
        for (int x = 1; x <= nUsers; x++) {
            newrec = iRecord.GetRecord(x, xmlresults);
            newuser = iRecord.GetField("favusername", newrec);

            if (newuser.trim().length() > 0) {
                listItems.add( newuser.toLowerCase());
            }
        }

        // Save the stored favorites
        Globals.SaveSetting(SETTINGS_FAVORITES, xmlresults, GotoActivity.this);

        ReloadAdapter();
        try {
            AsyncTaskLoadFavorites task = new AsyncTaskLoadFavorites(this);
            task.execute("");
        } catch (Exception e) {
            Log.e("Click Exception ", e.toString());

        }
    }

    /**
     * Runs the search for sSearchUser in the background; results arrive in
     * AsyncTaskSearchUser.onPostExecute.
     */
    public void APISearchUser() {
        try {
            AsyncTaskSearchUser task = new AsyncTaskSearchUser(this);
            task.execute("");
        } catch (Exception e) {
            Log.e("Click Exception ", e.toString());
        }
    }

    /**
     * Checks Globals.PublicUser, so PublicUser must be set before this runs, as every caller in
     * this class does.
     */
    public void APIShareCodeRequired() {
        // See if sharecode is required
        try {
            AsyncTaskShareCodeRequired task = new AsyncTaskShareCodeRequired(this);
            task.execute("");
        } catch (Exception e) {
            Log.e("Click Exception ", e.toString());
        }
    }

    /**
     * Posts the share-code request for Globals.PublicUser. Back on the UI thread, it opens the
     * feed directly, prompts for the code, or reports a failure.
     */
    public class AsyncTaskShareCodeRequired extends AsyncTask<String, Void, String> {
        private String Result = "";
        private GotoActivity host;
        public AsyncTaskShareCodeRequired(GotoActivity host) {
            this.host = host;
        }

        /**
         * Sends apicode and username as consecutive fields in the request body. Any exception,
         * including a connection failure, returns null, which onPostExecute reports as no
         * connection.
         */
        public String CallWebService(String URL) {
            // Connect to server:
            // See if this is a valid connection
            boolean isValid = true;

            if (isValid) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://feedservice.example/service.svc/APIStream");
                post.setHeader("Accept", "application/xml");
                post.setHeader("Content-type", "application/xml");

                try {
                    String xmldata = String.format("%s%s", iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_SHARECODEREQUIRED)),
                            iRecord.CreateField("username", Globals.PublicUser));

                    StringEntity entity = new StringEntity(xmldata);
                    post.setEntity(entity);
                    HttpResponse response = httpClient.execute(post);

                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    // Only one line is read, so a multi-line reply is cut to its first line.
                    Result = rd.readLine();
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    Result = null;
                }
            }

            return Result;
        }
        @Override
        protected String doInBackground(String... params) {
            if (android.os.Debug.isDebuggerConnected())
                android.os.Debug.waitForDebugger();

            return CallWebService("http://feedservice.example/service.svc/APIStream");
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // pd is shared by all three tasks, so this dismisses whichever dialog was shown last.
            if (pd != null) {
                pd.dismiss();
            }

            // Three outcomes: a success reply is parsed, null means CallWebService failed, and any
            // other reply is reported as no users found.
            if ( iRecord.IsSuccess(result)) {
                String xmlresults = Globals.FixHTML(result);
                String require = iRecord.GetField("sharecoderequired", xmlresults);

                // Only the exact string 1 requires a code; any other value opens the feed at once.
                if (require.equals("1")) {
                    // Validate the code
                    ShareCode = iRecord.GetField("sharecode", xmlresults);

                    // Prompt for input
                    PromptDialog dlg = new PromptDialog(GotoActivity.this, R.string.app_name, R.string.title_promptentersharecode) {
                        @Override
                        public boolean onOkClicked(String input) {
                            InputMethodManager imm = (InputMethodManager)GotoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                            // Check if the code is correct
                            if (input.trim().length() >= 1) {
                                // Compared ignoring case; for example, a server code AbC12 accepts
                                // typed abc12. The typed input, not the server's value, is handed
                                // to FeedViewActivity.
                                if (input.toLowerCase().equals(ShareCode.toLowerCase())) {
                                    // It is a match
                                    FeedViewActivity.ShareCode = input;
                                    ShowPhotoFeed();
                                }
                                else {
                                    Globals.MessageBoxShort(GotoActivity.this, "Invalid code!");
                                }
                            }
                            else {
                                Globals.MessageBoxShort(GotoActivity.this, "Invalid username. Please enter at least 1 letter of the username you want to search for.");
                            }

                            return true;
                        }
                    };
                    dlg.show();
                }
                else {
                    // No sharecode required
                    ShowPhotoFeed();
                }
            }
            else if (result == null) {
                Globals.MessageBoxShort(GotoActivity.this, "Sorry, cannot connect at this time.");
            }
            else {
                Globals.MessageBoxShort(GotoActivity.this, "No users found. Try again.");
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The dialog is not cancelable, so it
            // covers the screen until onPostExecute dismisses it.
            pd = new ProgressDialog(GotoActivity.this.context);
            pd.setTitle("Processing...");
            pd.setMessage("Checking UppyPix Feed Validity...");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Posts the search request built from sSearchUser and fills the list with the matching names.
     */
    public class AsyncTaskSearchUser extends AsyncTask<String, Void, String> {
        private String Result = "";
        private GotoActivity host;
        public AsyncTaskSearchUser(GotoActivity host) {
            this.host = host;
        }

        public String CallWebService(String URL) {
            // Connect to server:

            // See if this is a valid connection
            boolean isValid = true;

            if (isValid) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://feedservice.example/service.svc/APIStream");
                post.setHeader("Accept", "application/xml");
                post.setHeader("Content-type", "application/xml");

                try {
                    // The partial name travels in the username field; only the apicode value
                    // distinguishes this request from the other tasks'.
                    String xmldata = String.format("%s%s", iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_SEARCHFORPUBLICUSERNAMES)),
                            iRecord.CreateField("username", sSearchUser));

                    StringEntity entity = new StringEntity(xmldata);
                    post.setEntity(entity);
                    HttpResponse response = httpClient.execute(post);

                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    Result = rd.readLine();
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    Result = null;
                }
            }

            return Result;
        }
        @Override
        protected String doInBackground(String... params) {
            if (android.os.Debug.isDebuggerConnected())
                android.os.Debug.waitForDebugger();

            return CallWebService("http://feedservice.example/service.svc/APIStream");
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            if ( iRecord.IsSuccess(result)) {
                String xmlresults = Globals.FixHTML(result);
                int nUsers = iRecord.GetTotalRecords(xmlresults);
                listItems = new ArrayList<>();
                String newuser;
                for (int x = 1; x <= nUsers; x++) {
                    // Names are read as fields username1 to usernameN of the whole reply, not from
                    // per-record fields as in favorites. Example: a total of 2 reads username1 and
                    // username2.
                    newuser = iRecord.GetField("username"+String.valueOf(x), xmlresults);

                    if (newuser.trim().length() > 0) {
                        listItems.add( newuser.toLowerCase());
                    }

                }

                // nTab is already 2, so clicking a result opens that user and adds it to the
                // recent list without reloading the list.
                ReloadAdapter();
            }
            else if (result == null) {
                Globals.MessageBoxShort(GotoActivity.this, "Sorry, cannot connect at this time.");
            }
            else {
                Globals.MessageBoxShort(GotoActivity.this, "No users found. Try again.");
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces pd, so whichever task starts last owns the dialog that the next
            // onPostExecute or onDestroy dismisses.
            pd = new ProgressDialog(GotoActivity.this.context);
            pd.setTitle("Processing...");
            pd.setMessage("Connecting to UppyPix Service.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Downloads the favorite users of the logged-in Globals.Username. On success it replaces both
     * the list and the cached favorites setting.
     */
    public class AsyncTaskLoadFavorites extends AsyncTask<String, Void, String> {
        private String Result = "";
        private GotoActivity host;
        public AsyncTaskLoadFavorites(GotoActivity host) {
            this.host = host;
        }

        public String CallWebService(String URL) {
            // Connect to server:
            // See if this is a valid connection
            boolean isValid = true;

            if (isValid) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://feedservice.example/service.svc/APIStream");
                post.setHeader("Accept", "application/xml");
                post.setHeader("Content-type", "application/xml");

                try {
                    // Sends the login name rather than PublicUser, so the request is for the
                    // user's own favorites.
                    String xmldata = String.format("%s%s", iRecord.CreateField("apicode", String.valueOf(Globals.APICODE_DOWNLOADFAVORITEUSERS)),
                            iRecord.CreateField("username", Globals.Username));

                    StringEntity entity = new StringEntity(xmldata);
                    post.setEntity(entity);
                    HttpResponse response = httpClient.execute(post);

                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    Result = rd.readLine();
                    httpClient.getConnectionManager().shutdown();

                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    Result = null;
                }
            }

            return Result;
        }
        @Override
        protected String doInBackground(String... params) {
            if (android.os.Debug.isDebuggerConnected())
                android.os.Debug.waitForDebugger();

            return CallWebService("http://feedservice.example/service.svc/APIStream");
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            if ( iRecord.IsSuccess(result)) {
                String xmlresults = Globals.FixHTML(result);
                int nUsers = iRecord.GetTotalRecords(xmlresults);
                listItems = new ArrayList<>();
                String newrec;
                String newuser;
                for (int x = 1; x <= nUsers; x++) {
                    newrec = iRecord.GetRecord(x, xmlresults);
                    // Unlike the search reply, favorites are read record by record, each with a
                    // favusername field.
                    newuser = iRecord.GetField("favusername", newrec);

                    if (newuser.trim().length() > 0) {
                        listItems.add( newuser.toLowerCase());
                    }
                }

                // Store current items
                Globals.SaveSetting(SETTINGS_FAVORITES, xmlresults, GotoActivity.this);

                ReloadAdapter();
            }
            else if (result == null) {
                // On failure, the cached setting and the list shown before the call are both kept.
                Globals.MessageBoxShort(GotoActivity.this, "Sorry, cannot connect at this time.");
            }
            else {
                Globals.MessageBoxShort(GotoActivity.this, "No users found. Try again.");
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown while the download runs and dismissed at the start of onPostExecute on every
            // outcome.
            pd = new ProgressDialog(GotoActivity.this.context);
            pd.setTitle("Processing...");
            pd.setMessage("Connecting to UppyPix Service.");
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

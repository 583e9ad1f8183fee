/*
 * Shows the users who liked one author's work, each with a like count, fetched from the server
 * each time the screen resumes. onCreate applies the theme, then inizialize_var sets up the ad,
 * analytics, toolbar and list, and reads the author id from the intent extras. onResume saves the
 * list's scroll position and starts inizialize_likes. That task POSTs a control value and the
 * author id, then parses the JSON reply into the two parallel lists list_user and list_countlikes.
 * On the UI thread, inizialize_layout binds those lists to a new AccountLikesAdapter and restores
 * the saved scroll position.
 */
package com.garmera.creative.account;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.utility.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountLikesActivity extends AppCompatActivity {

    private AdView adbanner;
    /**
     * Set once in inizialize_var from the current day of the month and sent as the "control"
     * parameter with every request.
     */
    private String CONTROL;
    /**
     * Holds only the id taken from the "author" extra; the request needs nothing else from it.
     */
    private ClsUser author;
    /**
     * Kept parallel with list_countlikes: index i in both lists describes the same liker, and the
     * adapter relies on that pairing.
     */
    private List<ClsUser> list_user;
    private List<Integer> list_countlikes;
    private ClsPremium premium;
    private CircularProgressView circularprogressview;
    private RecyclerView recyclerview;
    /**
     * Scroll position captured in onResume before a reload, so the rebuilt list reopens where the
     * user left it.
     */
    private Parcelable recyclerviewstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // setTheme must run before super.onCreate and setContentView, or the inflated views
            // keep the default theme.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.account_likes_activity);
            getWindow().getAttributes().windowAnimations = R.style.Fade;
            inizialize_var();
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "onCreate", e.getMessage());}
    }

    @Override
    public void onPause() {
        // adbanner is null for premium users (see inizialize_ad), hence the null checks in pause,
        // resume and destroy.
        try {
            //ADBANNER
            if(adbanner != null) {adbanner.pause();}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "onPause", e.getMessage());}
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            //ADBANNER
            if(adbanner != null) {adbanner.destroy();}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "onDestroy", e.getMessage());}
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            //ADBANNER
            if(adbanner != null) {adbanner.resume();}
            // The state is taken from the list as it is now, before the reload replaces its
            // adapter. Because the reload runs on every resume, returning from an author's page
            // also refreshes the counts.
            recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
            inizialize_likes http = new inizialize_likes();
            http.execute();
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "onResume", e.getMessage());}
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Finishes on the toolbar's up arrow, but still passes the item to super so other
            // items keep their default handling.
            if(item.getItemId()==android.R.id.home) {finish();}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "onOptionsItemSelected", e.getMessage());}
        return super.onOptionsItemSelected(item);
    }

    private void set_theme() {
        try {
            ClsSettings settings = new ClsSettings(AccountLikesActivity.this);
            if(settings.get_nightmode()) {setTheme(R.style.AppTheme_Dark);}
            // When the status bar setting is on, the bar is only recoloured below Android M. When
            // it is off, the window goes fullscreen and hides the bar.
            if(settings.get_statusbar()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));}
            } else {getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "set_theme", e.getMessage());}
    }

    private void inizialize_var() {
        try {
            premium = new ClsPremium(AccountLikesActivity.this);
            // The day number is passed as a decimal string, with no leading zero, to get_sha256.
            // For example, on the 7th the string "7" is hashed. The value is computed once here,
            // so a screen left open past midnight keeps the earlier day's value.
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            inizialize_ad();
            inizialize_analytics();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_accountlikes);
            setTitle(getResources().getString(R.string.likes));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            recyclerview = (RecyclerView) findViewById(R.id.recycler_accountlikes);
            recyclerview.setHasFixedSize(true);
            // A grid with a span count of 1 lays the items out as a single vertical column.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(AccountLikesActivity.this, 1, LinearLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);
            circularprogressview = (CircularProgressView) findViewById(R.id.circularprogressbar_accountlikes);
            Bundle extras = getIntent().getExtras();
            // With no extras the activity finishes, because there is no author whose likes could
            // be loaded.
            if (extras != null) {
                author = new ClsUser(AccountLikesActivity.this, new ClsSignIn(AccountLikesActivity.this));
                author.set_id(extras.getString("author"));
            } else {finish();}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_var", e.getMessage());}
    }

    /**
     * Runs the HTTP request off the main thread, then hands the result to the UI in onPostExecute.
     * If the first attempt throws, it makes one more identical attempt after a pause.
     */
    private class inizialize_likes extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null unless the second attempt also fails. It then holds that failure's message,
         * which onPostExecute logs.
         */
        private String error;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fresh lists are assigned rather than the old ones cleared. An adapter bound by
                // an earlier load keeps its own lists until inizialize_layout swaps in a new
                // adapter.
                list_user = new ArrayList<>();
                list_countlikes = new ArrayList<>();
                String urlRequest = getResources().getString(R.string.serverurl_phpuser) + "get_likesuser.php";
                String urlParameters = "control=" + CONTROL + "&id=" + author.get_id();
                URL url_auth = new URL(urlRequest);
                HttpURLConnection httpcon = (HttpURLConnection) url_auth.openConnection();
                httpcon.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                httpcon.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                httpcon.setDoInput(true);
                httpcon.setDoOutput(true);
                httpcon.setRequestMethod("POST");
                // The body is form-style "control=…&id=…" text written to the request stream
                // before the reply is read. Reading the input stream is what completes the POST.
                OutputStreamWriter writer = new OutputStreamWriter(httpcon.getOutputStream());
                writer.write(urlParameters);
                writer.flush();
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                StringBuffer jsonString = new StringBuffer();
                String line;
                // readLine drops line breaks. The JSON parser accepts the joined text because
                // whitespace between JSON tokens is optional.
                while ((line = reader.readLine()) != null) {jsonString.append(line);}
                reader.close();
                httpcon.disconnect();
                // The reply must be a JSON array. Any other shape, or an element missing one of
                // the keys read below, throws and sends control to the retry branch.
                JSONArray jsonarray = new JSONArray(jsonString.toString());
                for (int i=0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsUser user = new ClsUser(AccountLikesActivity.this, new ClsSignIn(AccountLikesActivity.this));
                    user.set_id(jsonobject.getString("id"));
                    user.set_displayname(jsonobject.getString("displayname"));
                    user.set_familyname(jsonobject.getString("familyname"));
                    user.set_givenname(jsonobject.getString("givenname"));
                    user.set_photo(jsonobject.getString("photo"));
                    user.set_country(jsonobject.getString("country"));
                    user.set_bio(jsonobject.getString("bio"));
                    user.set_playstore(jsonobject.getString("playstore"));
                    user.set_instagram(jsonobject.getString("instagram"));
                    user.set_twitter(jsonobject.getString("twitter"));
                    user.set_facebook(jsonobject.getString("facebook"));
                    user.set_web(jsonobject.getString("web"));
                    user.set_authorization(jsonobject.getInt("authorization"));
                    user.set_banned(jsonobject.getInt("banned"));
                    user.set_creativename(jsonobject.getString("creativename"));
                    user.set_creativephoto(jsonobject.getString("creativephoto"));
                    // The like count is kept beside the user and not stored in ClsUser. The two
                    // add calls below always run together, which keeps both lists the same length.
                    int countlikes = jsonobject.getInt("totalcount");
                    list_user.add(user);
                    list_countlikes.add(countlikes);
                }
            } catch (Exception e) {
                // The retry waits the configured sleep interval and then repeats the whole
                // request. It resets both lists first, so entries parsed before the first failure
                // are discarded.
                try { Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep)); 
                    list_user = new ArrayList<>();
                    list_countlikes = new ArrayList<>();
                    String urlRequest = getResources().getString(R.string.serverurl_phpuser) + "get_likesuser.php";
                    String urlParameters = "control=" + CONTROL + "&id=" + author.get_id();
                    URL url_auth = new URL(urlRequest);
                    HttpURLConnection httpcon = (HttpURLConnection) url_auth.openConnection();
                    httpcon.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpcon.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpcon.setDoInput(true);
                    httpcon.setDoOutput(true);
                    httpcon.setRequestMethod("POST");
                    OutputStreamWriter writer = new OutputStreamWriter(httpcon.getOutputStream());
                    writer.write(urlParameters);
                    writer.flush();
                    writer.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                    StringBuffer jsonString = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {jsonString.append(line);}
                    reader.close();
                    httpcon.disconnect();
                    JSONArray jsonarray = new JSONArray(jsonString.toString());
                    for (int i=0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        ClsUser user = new ClsUser(AccountLikesActivity.this, new ClsSignIn(AccountLikesActivity.this));
                        user.set_id(jsonobject.getString("id"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_country(jsonobject.getString("country"));
                        user.set_bio(jsonobject.getString("bio"));
                        user.set_playstore(jsonobject.getString("playstore"));
                        user.set_instagram(jsonobject.getString("instagram"));
                        user.set_twitter(jsonobject.getString("twitter"));
                        user.set_facebook(jsonobject.getString("facebook"));
                        user.set_web(jsonobject.getString("web"));
                        user.set_authorization(jsonobject.getInt("authorization"));
                        user.set_banned(jsonobject.getInt("banned"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        int countlikes = jsonobject.getInt("totalcount");
                        list_user.add(user);
                        list_countlikes.add(countlikes);
                    }
                } catch (Exception ex) {error = ex.getMessage();}
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread. The layout is built even after an error, so the spinner
                // is always hidden and the list shows whatever was loaded.
                if (error != null) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_likes", error);}
                inizialize_layout();
            } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_likes", e.getMessage());}
        }

    }

    private void inizialize_layout() {
        try {
            recyclerview.setVisibility(View.VISIBLE);
            circularprogressview.setVisibility(View.GONE);
            // A new adapter is built on each load from the lists that the task just filled.
            AccountLikesAdapter adapter = new AccountLikesAdapter(list_user, list_countlikes, AccountLikesActivity.this);
            recyclerview.setAdapter(adapter);
            // Restoring after setAdapter applies the saved position to the new items. Restoring
            // before it would have no items to scroll to.
            if (recyclerviewstate != null) {recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);}
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_layout", e.getMessage());}
    }

    private void inizialize_ad() {
        try {
            // Premium silver users get no banner. An existing banner is destroyed, hidden and
            // dropped, so the lifecycle methods skip it.
            if (premium.get_silver()) {
                if (adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                // The null check keeps the ads SDK from being initialised, and a banner from being
                // loaded, more than once.
                if (adbanner == null) {
                    MobileAds.initialize(AccountLikesActivity.this, getResources().getString(R.string.admob_inizialize));
                    adbanner = (AdView) findViewById(R.id.adbanner_accountlikes);
                    AdRequest adrequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adrequest);
                }
                adbanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_ad", e.getMessage());}
    }

    private void inizialize_analytics() {
        try {
            // Sends one screen-view hit for this screen to the application's shared tracker each
            // time the activity is created.
            Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("AccountLikesActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {new ClsError().add_error(AccountLikesActivity.this, "AccountLikesActivity", "inizialize_analytics", e.getMessage());}
    }
}

/*
 * Shows the list of users that a given author follows, reloaded from the server each time the
 * screen resumes. onCreate applies theme settings, then sets up the toolbar, a one-column list,
 * the ad banner and an analytics hit, and reads the author id from the intent extras. onResume
 * saves the current scroll state and starts the inizialize_followings background task. That task
 * posts the author id and a daily control hash, parses the JSON array reply into list_user, and
 * retries once on any failure. Its onPostExecute calls inizialize_layout, which swaps the spinner
 * for the list, installs a new adapter and restores the saved scroll position.
 */
package com.garmera.creative.account;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

@SuppressWarnings("unused")
public class AccountAddFriendsActivity extends AppCompatActivity {

    /**
     * User whose followings are listed; only its id is set, from the "author" extra, and that id
     * is sent as the user parameter of each request.
     */
    private ClsUser author;
    private AdView adbanner;
    /**
     * SHA-256 of the current day of the month written as a decimal string, so day 7 hashes "7"; it
     * is computed once in inizialize_var, and a screen left open past midnight keeps sending the
     * hash of the day it was created.
     */
    private String CONTROL;
    private ClsPremium premium;
    private CircularProgressView circularprogressview;
    private RecyclerView recyclerview;
    /**
     * Assigned a new list on the background thread by each task run and read on the UI thread by
     * inizialize_layout, which hands this list object to the adapter.
     */
    private List<ClsUser> list_user;
    /**
     * Layout manager state captured in onResume before reloading, so the freshly created adapter
     * can be scrolled back to where the user was.
     */
    private Parcelable recyclerviewstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // set_theme must run before super.onCreate and setContentView, because a theme only
            // takes effect for views inflated after it is set; any exception in this block is
            // logged instead of crashing the screen.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.account_friends_add_activity);
            getWindow().getAttributes().windowAnimations = R.style.Fade;
            // Runs after setContentView because it looks up views with findViewById.
            inizialize_var();
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "onCreate", err.getMessage());
        }
    }

    @Override
    public void onPause() {
        try {
            // adbanner is null for silver premium users or when ad setup failed, so each lifecycle
            // hook checks before touching it.
            if(adbanner != null) {
                adbanner.pause();
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "onPause", err.getMessage());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            if(adbanner != null) {
                adbanner.destroy();
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "onDestroy", err.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            if(adbanner != null) {
                adbanner.resume();
            }

            // Saved before the reload so that inizialize_layout can restore the position after it
            // replaces the adapter; on the first resume this is just the new layout manager's
            // initial state.
            recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

            // A new task is started on every resume, so coming back from an author page reloads
            // the followings list.
            new inizialize_followings().execute();

        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "onResume", err.getMessage());
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow enabled in inizialize_var simply closes this screen.
            if(item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "onOptionsItemSelected", err.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    private void set_theme() {
        try {
            ClsSettings settings = new ClsSettings(AccountAddFriendsActivity.this);
            if(settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }
            if(settings.get_statusbar()) {
                // With the status bar shown, a custom colour is set only below API 23 and left
                // unchanged from 23 up; with it hidden, the window goes fullscreen instead.
                if (Build.VERSION.SDK_INT < 23) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "set_theme", err.getMessage());
        }
    }

    private void inizialize_var() {
        try {
            premium = new ClsPremium(AccountAddFriendsActivity.this);
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            inizialize_ad();
            inizialize_analytics();
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            setTitle(getResources().getString(R.string.follow));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            recyclerview = (RecyclerView) findViewById(R.id.recycler_account_add_friends);
            recyclerview.setHasFixedSize(true);
            // Span count 1, orientation 1 (vertical) and no reversal give a single-column vertical
            // list.
            GridLayoutManager lLayout = new GridLayoutManager(AccountAddFriendsActivity.this, 1, 1, false);
            recyclerview.setLayoutManager(lLayout);
            circularprogressview = (CircularProgressView)findViewById(R.id.circularprogressbar_account_add_friends);

            Bundle extras = getIntent().getExtras();
            // Without extras the screen finishes and author stays null; with extras but no
            // "author" key, Bundle.getString returns null and that null is passed to set_id.
            if(extras != null) {
                author = new ClsUser(AccountAddFriendsActivity.this, new ClsSignIn(AccountAddFriendsActivity.this));
                author.set_id(extras.getString("author"));
            } else {
                finish();
            }

        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "inizialize_var", err.getMessage());
        }
    }

    /**
     * Fetches the followings off the UI thread; the retry in the catch block repeats the first
     * attempt step for step, so any change to the request or to the parsed JSON fields has to be
     * made in both copies.
     */
    private class inizialize_followings extends AsyncTask<Void, Void, Void> {

        /**
         * Holds only the message of the retry's failure; a first attempt that fails and a retry
         * that succeeds leave it null.
         */
        private String error;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The list is replaced rather than cleared, so the adapter currently on screen
                // keeps its own list until inizialize_layout installs a new one.
                list_user = new ArrayList<>();

                String serverurl = getResources().getString(R.string.serverurl_phpfollower) + "get_followingsuser.php";
                // Form-style POST body, for example control=<hash>&user=42 for author id 42.
                String urlParameters = "control=" + CONTROL +
                        "&user=" + author.get_id();

                URL urlserver = new URL(serverurl);
                HttpURLConnection httpurlconnection = (HttpURLConnection) urlserver.openConnection();
                // Response lines are joined without separators; for JSON this only drops
                // whitespace between tokens.
                StringBuffer sb = new StringBuffer();
                try {
                    httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");
                    OutputStreamWriter wr = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    wr.write(urlParameters);
                    wr.flush();
                    wr.close();
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                } finally {
                    // disconnect runs even when writing or reading throws, so the connection is
                    // released before the retry starts.
                    httpurlconnection.disconnect();
                }

                // The body must be a top-level JSON array; an object or any non-JSON reply throws
                // here and sends control to the retry.
                JSONArray jsonArray = new JSONArray(sb.toString());

                for (int i = 0; i < jsonArray.length(); i++) {

                    // Every key read below must be present, or getString and getInt throw and the
                    // whole attempt fails; getInt also throws when authorization or banned cannot
                    // be read as a number.
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                    ClsUser user_temp = new ClsUser(AccountAddFriendsActivity.this, new ClsSignIn(AccountAddFriendsActivity.this));

                    user_temp.set_id(jsonobject.getString("id"));
                    user_temp.set_displayname(jsonobject.getString("displayname"));
                    user_temp.set_familyname(jsonobject.getString("familyname"));
                    user_temp.set_givenname(jsonobject.getString("givenname"));
                    user_temp.set_photo(jsonobject.getString("photo"));
                    user_temp.set_country(jsonobject.getString("country"));
                    user_temp.set_bio(jsonobject.getString("bio"));
                    user_temp.set_playstore(jsonobject.getString("playstore"));
                    user_temp.set_instagram(jsonobject.getString("instagram"));
                    user_temp.set_twitter(jsonobject.getString("twitter"));
                    user_temp.set_facebook(jsonobject.getString("facebook"));
                    user_temp.set_web(jsonobject.getString("web"));
                    user_temp.set_authorization(jsonobject.getInt("authorization"));
                    user_temp.set_banned(jsonobject.getInt("banned"));
                    user_temp.set_creativename(jsonobject.getString("creativename"));
                    user_temp.set_creativephoto(jsonobject.getString("creativephoto"));

                    list_user.add(user_temp);

                }

            } catch (Exception err) {
                // Retry the request once after a short pause
                try {
                    // Any exception from the first attempt, whether network or parsing, lands
                    // here; the thread waits the configured pause before the single retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    // Reset so that users parsed before a mid-list failure of the first attempt
                    // are not listed twice.
                    list_user = new ArrayList<>();

                    String serverurl = getResources().getString(R.string.serverurl_phpfollower) + "get_followingsuser.php";
                    String urlParameters = "control=" + CONTROL +
                            "&user=" + author.get_id();

                    URL urlserver = new URL(serverurl);
                    HttpURLConnection httpurlconnection = (HttpURLConnection) urlserver.openConnection();
                    StringBuffer sb = new StringBuffer();
                    try {
                        httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setDoInput(true);
                        httpurlconnection.setDoOutput(true);
                        httpurlconnection.setRequestMethod("POST");
                        OutputStreamWriter wr = new OutputStreamWriter(httpurlconnection.getOutputStream());
                        wr.write(urlParameters);
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    } finally {
                        httpurlconnection.disconnect();
                    }

                    JSONArray jsonArray = new JSONArray(sb.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonobject = jsonArray.getJSONObject(i);

                        ClsUser user_temp = new ClsUser(AccountAddFriendsActivity.this, new ClsSignIn(AccountAddFriendsActivity.this));

                        user_temp.set_id(jsonobject.getString("id"));
                        user_temp.set_displayname(jsonobject.getString("displayname"));
                        user_temp.set_familyname(jsonobject.getString("familyname"));
                        user_temp.set_givenname(jsonobject.getString("givenname"));
                        user_temp.set_photo(jsonobject.getString("photo"));
                        user_temp.set_country(jsonobject.getString("country"));
                        user_temp.set_bio(jsonobject.getString("bio"));
                        user_temp.set_playstore(jsonobject.getString("playstore"));
                        user_temp.set_instagram(jsonobject.getString("instagram"));
                        user_temp.set_twitter(jsonobject.getString("twitter"));
                        user_temp.set_facebook(jsonobject.getString("facebook"));
                        user_temp.set_web(jsonobject.getString("web"));
                        user_temp.set_authorization(jsonobject.getInt("authorization"));
                        user_temp.set_banned(jsonobject.getInt("banned"));
                        user_temp.set_creativename(jsonobject.getString("creativename"));
                        user_temp.set_creativephoto(jsonobject.getString("creativephoto"));

                        list_user.add(user_temp);

                    }

                } catch (Exception err1) {
                    // If the retry fails too, list_user keeps what it held at that moment: empty
                    // after a network or top-level parse failure, or the users parsed before a bad
                    // element.
                    error = err1.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The error is logged but the layout is still built, so a failed load shows an
                // empty or partial list rather than leaving the spinner up.
                if(error != null) {
                    new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "inizialize_followings", error);
                }

                inizialize_layout();

            } catch (Exception err) {
                new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "inizialize_followings", err.getMessage());
            }
        }

    }

    private void inizialize_layout() {
        try {
            recyclerview.setVisibility(View.VISIBLE);
            circularprogressview.setVisibility(View.GONE);

            // Setting a new adapter resets the scroll position, which is why the saved state is
            // restored right after.
            AccountAddFriendsAdapter adapter = new AccountAddFriendsAdapter(list_user, AccountAddFriendsActivity.this);
            recyclerview.setAdapter(adapter);
            if(recyclerviewstate !=null ) {
                recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "inizialize_layout", err.getMessage());
        }
    }

    private void inizialize_ad() {
        try {
            // Silver premium destroys and hides any existing banner; otherwise the ad SDK is
            // initialised and a banner request loaded only when no banner exists yet, and the
            // banner is then made visible.
            if(premium.get_silver()) {
                if(adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                if(adbanner == null) {
                    MobileAds.initialize(AccountAddFriendsActivity.this, getResources().getString(R.string.admob_inizialize));
                    adbanner = (AdView)findViewById(R.id.adbanner_account_add_friends);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adRequest);
                }
                adbanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity","inizialize_ad", err.getMessage());
        }
    }

    private void inizialize_analytics() {
        try {
            // The cast assumes the application object is an AnalyticsApplication; if it is not,
            // the ClassCastException is caught and logged.
            Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            tracker.setScreenName("AccountAddFriendsActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception err) {
            new ClsError().add_error(AccountAddFriendsActivity.this, "AccountAddFriendsActivity", "inizialize_analytics", err.getMessage());
        }
    }

}

/*
 * Fetches a ranked list of users from a server and shows it in a RecyclerView, with an optional ad
 * banner and an analytics screen-view hit. onCreate applies the theme first and then calls
 * inizialize_var, which sets up the premium state, the request token, the ad, analytics, the
 * toolbar and the empty list. Each onResume saves the list's current scroll state and starts a new
 * inizialize_ranking task. That task POSTs the token in the background, parses the JSON array into
 * list_user, and then calls inizialize_layout on the UI thread. inizialize_layout replaces the
 * spinner with the list and either jumps to the position passed in the "countposition" intent
 * extra or restores the saved scroll state. Each lifecycle and setup method catches its own
 * exceptions and reports them through ClsError.
 */
package com.garmera.creative.account;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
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

/**
 * The activity state below is written by both the UI thread and the background task, so the order
 * of onCreate, onResume and onPostExecute matters.
 */
public class AccountRankingActivity extends AppCompatActivity{

    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    /**
     * The background task assigns this field and inizialize_layout reads it after onPostExecute.
     * Row order in this list is the rank the adapter displays.
     */
    private List<ClsUser> list_user;
    /**
     * Captured in onResume just before each reload, so the rebuilt list can go back to where the
     * user was scrolled.
     */
    private Parcelable recyclerviewstate;
    /**
     * Sent as the single "control" form field of every ranking request, including the retry.
     */
    private String CONTROL;
    /**
     * Null until a banner is loaded, and set back to null for silver premium users, so every
     * lifecycle callback checks it before use.
     */
    private AdView adbanner;
    private ClsPremium premium;
    /**
     * A 1-based rank to scroll to, taken from the launching intent. It is used once and then reset
     * to 0.
     */
    private int countposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // setTheme only affects views inflated afterwards, so the theme is chosen before
            // super.onCreate and setContentView.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.account_ranking_activity);
            getWindow().getAttributes().windowAnimations = R.style.Fade;
            // onResume dereferences recyclerview, which is only set here. A failure before that
            // point makes onResume's call throw into its catch block.
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "onCreate", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        try {
            if (adbanner != null)
            {
                adbanner.pause();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "onPause", e.getMessage());
        }
        // super.onPause runs outside the try block, so the framework callback still happens even
        // if pausing the banner throws.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            if (adbanner != null)
            {
                adbanner.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "onDestroy", e.getMessage());
        }
        // As in onPause, the framework's onDestroy is called even when destroying the banner
        // fails.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            if (adbanner != null)
            {
                adbanner.resume();
            }
            // On the first resume no adapter has been set yet, so this captures the state of an
            // empty list. Later resumes capture the real scroll offset before the list is
            // replaced.
            recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
            // An AsyncTask instance can run only once, so each resume creates a new one and the
            // ranking is refetched every time the screen returns.
            new inizialize_ranking().execute();
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "onResume", e.getMessage());
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the toolbar's up arrow, enabled in inizialize_var, is handled here. All items,
            // including that one, still go on to the superclass.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "onOptionsItemSelected", e.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    private void set_theme() {
        try {
            ClsSettings settings = new ClsSettings(this);
            // Without night mode the theme declared for the activity stays in effect.
            if (settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }
            if (settings.get_statusbar())
            {
                // The status bar is recoloured only below API level M. On M and newer this branch
                // sets nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                // When the status bar setting is off, the window goes fullscreen instead.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "set_theme", e.getMessage());
        }
    }

    private void inizialize_var() {
        try {
            // premium must exist before inizialize_ad, which reads get_silver from it.
            premium = new ClsPremium(this);
            // request token: hash of the current day of the month
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
            inizialize_ad();
            inizialize_analytics();
            Toolbar toolbar_accountranking = (Toolbar) findViewById(R.id.toolbar_accountranking);
            setTitle(getResources().getString(R.string.ranking));
            setSupportActionBar(toolbar_accountranking);
            // The home button shown here arrives in onOptionsItemSelected as android.R.id.home,
            // where it finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            recyclerview = (RecyclerView) findViewById(R.id.recycler_accountranking);
            // The RecyclerView's own size does not depend on its contents, so adapter changes do
            // not force a relayout of the parent.
            recyclerview.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext());
            recyclerview.setLayoutManager(layoutmanager);
            circularprogressview = (CircularProgressView) findViewById(R.id.circularprogressbar_accountranking);
            // Bundle.getInt returns 0 for a missing key, so with or without extras the value falls
            // back to 0, meaning "no jump".
            countposition = 0;
            Bundle extras = getIntent().getExtras();
            if (extras != null){
                countposition = extras.getInt("countposition");
            } else {
                countposition = 0;
            }
        } catch (Exception e) {
            new ClsError().add_error(this,"AccountRankingActivity","inizialize_var", e.getMessage());
        }
    }

    /**
     * Makes up to two attempts: the main body, and one retry from the catch block after a pause.
     * error is set only when the retry also fails.
     */
    private class inizialize_ranking extends AsyncTask<Void, Void, Void> {
        private String error;
        /**
         * Kept as a field so the catch block can disconnect the first attempt's connection before
         * retrying.
         */
        private HttpURLConnection connection;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new list is assigned rather than clearing the old one. The adapter currently
                // on screen keeps its old list until inizialize_layout installs a new adapter.
                list_user = new ArrayList<>();
                String linkurl = getResources().getString(R.string.serverurl_phpuser) + "get_positionuser.php";
                String data  = "control=" + CONTROL;
                URL url = new URL(linkurl);
                connection = (HttpURLConnection)url.openConnection();
                // One resource value serves as both the connect timeout and the read timeout.
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                // Enabling output allows the form body to be written; together with POST, the
                // token travels in the request body.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The writer is closed before getInputStream, which sends the request and throws
                // for error status codes, passing control to the retry.
                OutputStreamWriter streamwriter = new OutputStreamWriter(connection.getOutputStream());
                streamwriter.write(data);
                streamwriter.flush();
                streamwriter.close();
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer stringbuffer = new StringBuffer();
                String line;
                // Lines are joined without separators; this is harmless for JSON because newlines
                // are only whitespace.
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuffer.append(line);
                }
                bufferedreader.close();
                connection.disconnect();
                // The body must be a JSON array of objects. A missing key or a non-array body
                // throws and abandons this attempt.
                JSONArray jsonarray = new JSONArray(stringbuffer.toString());
                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    // Each row gets its own ClsUser and ClsSignIn bound to this activity.
                    ClsUser clsuser = new ClsUser(AccountRankingActivity.this, new ClsSignIn(AccountRankingActivity.this));
                    clsuser.set_id(jsonobject.getString("id"));
                    clsuser.set_displayname(jsonobject.getString("displayname"));
                    clsuser.set_familyname(jsonobject.getString("familyname"));
                    clsuser.set_givenname(jsonobject.getString("givenname"));
                    clsuser.set_photo(jsonobject.getString("photo"));
                    clsuser.set_country(jsonobject.getString("country"));
                    clsuser.set_bio(jsonobject.getString("bio"));
                    clsuser.set_playstore(jsonobject.getString("playstore"));
                    clsuser.set_instagram(jsonobject.getString("instagram"));
                    clsuser.set_twitter(jsonobject.getString("twitter"));
                    clsuser.set_facebook(jsonobject.getString("facebook"));
                    clsuser.set_web(jsonobject.getString("web"));
                    // getInt also accepts numeric strings, such as "1", but throws for non-numeric
                    // values.
                    clsuser.set_authorization(jsonobject.getInt("authorization"));
                    clsuser.set_banned(jsonobject.getInt("banned"));
                    clsuser.set_creativename(jsonobject.getString("creativename"));
                    clsuser.set_creativephoto(jsonobject.getString("creativephoto"));
                    // Rows are added in response order. Array index 0 becomes the row labelled
                    // first.
                    list_user.add(clsuser);
                }
            } catch (Exception e) {
                // retry once after a short pause
                try {
                    // connection is null if the failure came before openConnection, so it is
                    // checked before disconnecting.
                    if (connection != null) connection.disconnect();
                    // This sleep runs on the background thread, so the pause does not block the
                    // UI.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    // Discards any rows parsed before the first failure, so a partly read first
                    // response is not mixed with the retry's rows.
                    list_user = new ArrayList<>();
                    String linkurl = getResources().getString(R.string.serverurl_phpuser) + "get_positionuser.php";
                    String data  = "control=" + CONTROL;
                    URL url = new URL(linkurl);
                    // This local variable shadows the field, so the field still refers to the
                    // first attempt's connection.
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    OutputStreamWriter streamwriter = new OutputStreamWriter(connection.getOutputStream());
                    streamwriter.write(data);
                    streamwriter.flush();
                    streamwriter.close();
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer stringbuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuffer.append(line);
                    }
                    bufferedreader.close();
                    connection.disconnect();
                    JSONArray jsonarray = new JSONArray(stringbuffer.toString());
                    for(int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        ClsUser clsuser = new ClsUser(AccountRankingActivity.this, new ClsSignIn(AccountRankingActivity.this));
                        clsuser.set_id(jsonobject.getString("id"));
                        clsuser.set_displayname(jsonobject.getString("displayname"));
                        clsuser.set_familyname(jsonobject.getString("familyname"));
                        clsuser.set_givenname(jsonobject.getString("givenname"));
                        clsuser.set_photo(jsonobject.getString("photo"));
                        clsuser.set_country(jsonobject.getString("country"));
                        clsuser.set_bio(jsonobject.getString("bio"));
                        clsuser.set_playstore(jsonobject.getString("playstore"));
                        clsuser.set_instagram(jsonobject.getString("instagram"));
                        clsuser.set_twitter(jsonobject.getString("twitter"));
                        clsuser.set_facebook(jsonobject.getString("facebook"));
                        clsuser.set_web(jsonobject.getString("web"));
                        clsuser.set_authorization(jsonobject.getInt("authorization"));
                        clsuser.set_banned(jsonobject.getInt("banned"));
                        clsuser.set_creativename(jsonobject.getString("creativename"));
                        clsuser.set_creativephoto(jsonobject.getString("creativephoto"));
                        list_user.add(clsuser);
                    }
                } catch (Exception e1) {
                    // Only the retry's message is kept; the first attempt's exception is dropped.
                    // list_user then holds whatever rows were parsed before this failure, possibly
                    // none.
                    error = e1.getMessage();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                // The error is logged, but the layout is still built below, so the user sees
                // whatever rows were loaded, or an empty list.
                if (error != null) {
                    new ClsError().add_error(AccountRankingActivity.this,"AccountRankingActivity","inizialize_ranking", error);
                }
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(AccountRankingActivity.this,"AccountRankingActivity","inizialize_ranking", e.getMessage());
            }
        }
        public void citrus() {}
    }

    /**
     * Runs on the UI thread after every fetch. It swaps the spinner for the list and installs a
     * new adapter around the current list_user.
     */
    private void inizialize_layout() {
        try {
            recyclerview.setVisibility(View.VISIBLE);
            circularprogressview.setVisibility(View.GONE);

            RecyclerView.Adapter adapter = new AccountRankingAdapter(list_user, this);
            recyclerview.setAdapter(adapter);

            // countposition is a 1-based rank. For example, an extra of 5 scrolls to index 4, the
            // fifth row. Values of 0 or 1 are skipped because the list already starts at the top.
            if (countposition > 1)
            {
                countposition--;
                recyclerview.scrollToPosition(countposition);
                // The value is reset so later resumes restore the saved scroll state instead of
                // jumping to the same rank again.
                countposition = 0;
            }
            else if (recyclerviewstate != null)
            {
                // This is the state captured in onResume. It is only used when no rank jump was
                // requested.
                recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "inizialize_layout", e.getMessage());
        }
    }

    private void inizialize_ad() {
        try {
            // Silver premium users get no banner; any existing banner is destroyed, hidden and
            // released.
            if (premium.get_silver())
            {
                if (adbanner!=null)
                {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                // MobileAds initialisation and the ad request happen only when no banner exists
                // yet, so repeated calls reuse the loaded banner.
                if (adbanner==null)
                {
                    MobileAds.initialize(this, getResources().getString(R.string.admob_inizialize));
                    adbanner = (AdView) findViewById(R.id.adbanner_accountranking);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adRequest);

                }
                adbanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "inizialize_ad", e.getMessage());
        }
    }

    private void inizialize_analytics() {
        try {
            // The cast requires the application class to be AnalyticsApplication. If it is not,
            // the ClassCastException is caught and logged.
            Tracker tracker = ((AnalyticsApplication) AccountRankingActivity.this.getApplication()).getDefaultTracker();
            tracker.setScreenName("AccountRankingActivity");
            // One screen-view hit is sent per onCreate, not per resume.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            new ClsError().add_error(this, "AccountRankingActivity", "inizialize_analytics", e.getMessage());
        }
    }



    public void citrus() {}
}

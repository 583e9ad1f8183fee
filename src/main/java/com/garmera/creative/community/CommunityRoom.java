/*
 * Shows the messages of one community room in a single-column RecyclerView. inizialize_var reads
 * the room id and title from the launching intent, derives a per-room cache file, and at once
 * shows any cached response. onResume then starts the inizialize_communityroom task at most once
 * per refresh window. That task posts to get_roomcommunity.php, retries once after a pause, parses
 * the JSON into two index-aligned lists of ClsCommunity and ClsUser, and rewrites the cache file;
 * onPostExecute then rebuilds the list through inizialize_layout. Users who are not signed in are
 * sent to SignInActivity.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.ClsCommunity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityRoom extends AppCompatActivity {


    /**
     * Holds the SHA-256 of the current day of month, sent with every request as the control
     * parameter. It is set once in inizialize_var, so it keeps that day's value for as long as the
     * activity lives.
     */
    private String CONTROL;
    private String room;
    /**
     * Time in milliseconds when the last fetch started; it is 0 until the first fetch, so the
     * first onResume always triggers one.
     */
    private long refresh;

    private String CACHEFOLDERPATH;
    /**
     * Built from the room id in upper case, e.g. room "abc" gives
     * <cacheDir>/CommunityRoom/ROOMCOMMUNITYABC.
     */
    private String CACHEFILEPATH_ROOMCOMMUNITY;

    /**
     * list_community and list_user are parallel: entry i of each comes from the same JSON element,
     * and CommunityAdapter receives both.
     */
    private List<ClsCommunity> list_community;
    private List<ClsUser> list_user;

    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;

    private ClsSettings settings;
    private ClsPremium premium;
    private ClsSignIn signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate so that the inflated views pick it up.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.community_room);
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "onCreate", e.getMessage(), true);
        }
    }

    @Override
    public void onResume() {
        try {
            // Throttles network loads: with a 60000 ms window, returning 30000 ms after the last
            // fetch keeps the current list, while returning after 70000 ms starts a new task.
            // refresh is updated before the task runs, so after a failed fetch the next attempt
            // also waits a full window.
            if (System.currentTimeMillis() - refresh >= getResources().getInteger(R.integer.serverurl_refresh)) {
                refresh = System.currentTimeMillis();
                new inizialize_communityroom().execute();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "onResume", e.getMessage(), true);
        }
        super.onResume();
    }

    private void set_theme() {
        try {
            settings = new ClsSettings(this);
            if (settings.get_nightmode()) setTheme(R.style.AppTheme_Dark);

            if (settings.get_statusbar()) {
                // The status bar colour is only forced below Android M; when the status bar
                // setting is off, the window goes full screen.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "set_theme", e.getMessage(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow closes the room, and the item still reaches the superclass.
            if (item.getItemId() == android.R.id.home) finish();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "onOptionsItemSelected", e.getMessage(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    private void inizialize_var() {
        try {
            premium = new ClsPremium(this);
            signin = new ClsSignIn(this);
            ClsSha256 sha256 = new ClsSha256();
            // For example, on the 7th of the month the control value is the hash that ClsSha256
            // gives for the string "7".
            CONTROL = sha256.get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_room);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            recyclerview = (RecyclerView) findViewById(R.id.recyclerview_room);
            // A staggered grid with one vertical span lays rows out as a single list while still
            // letting them differ in height.
            recyclerview.setHasFixedSize(true);
            StaggeredGridLayoutManager staggeredgridlayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerview.setLayoutManager(staggeredgridlayoutmanager);

            circularprogressview = (CircularProgressView) findViewById(R.id.circularprogressbar_room);

            textviewempty = (TextView) findViewById(R.id.textviewempty_room);

            refresh = 0;

            Bundle extras = getIntent().getExtras();
            // Without extras there is no room id to load, so the screen closes; the sign-in check
            // below still runs.
            if (extras == null) {
                finish();
            } else {
                room = extras.getString("id");
                setTitle(extras.getString("title"));

                CACHEFOLDERPATH = getCacheDir() + "/CommunityRoom/";
                CACHEFILEPATH_ROOMCOMMUNITY = CACHEFOLDERPATH + "ROOMCOMMUNITY" + room.toUpperCase();

                // The cache is read synchronously here, so the last known messages appear before
                // the network task started in onResume finishes.
                inizialize_cachecommunityroom();
            }

            // This check comes last: a user who is not signed in is sent to the sign-in screen,
            // and this activity finishes.
            if (!signin.get_signedin()) {
                startActivity(new Intent(this, SignInActivity.class));
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "inizialize_var", e.getMessage(), true);
        }
    }

    private void inizialize_layout() {
        try {
            recyclerview.setVisibility(View.VISIBLE);
            circularprogressview.setVisibility(View.GONE);

            // A null list means no response has yet parsed as a JSON array, either from the cache
            // or from a fetch, so the empty text is shown.
            if (list_community != null && list_user != null) {
                // The scroll position is saved before the adapter is swapped and restored
                // afterwards, so a refresh does not jump the list back to the top.
                Parcelable recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                CommunityAdapter communityadapter = new CommunityAdapter(list_community, list_user, CommunityRoom.this);
                recyclerview.setAdapter(communityadapter);
                if (recyclerviewstate != null) recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                if (list_community.size() == 0) {
                    textviewempty.setVisibility(View.VISIBLE);
                } else {
                    textviewempty.setVisibility(View.GONE);
                }
            } else {
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "inizialize_layout", e.getMessage(), true);
        }
    }

    private void inizialize_cachecommunityroom() {
        try {
            // The cache is only read for a signed-in user; otherwise the list stays empty until a
            // fetch completes.
            if (signin.get_signedin()) {
                File cachefile = new File(CACHEFILEPATH_ROOMCOMMUNITY);

                if (cachefile.exists()) {
                    FileInputStream inputstream = new FileInputStream(cachefile);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                    // readLine drops line breaks, so the lines are joined without separators,
                    // which JSON parsing does not need.
                    StringBuffer responsestring = new StringBuffer();
                    String line = "";
                    while ((line = bufferedreader.readLine()) != null) responsestring.append(line);
                    bufferedreader.close();
                    inputstream.close();

                    inizialize_communityroomjsonarray(responsestring.toString());
                    inizialize_layout();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "inizialize_cachecommunityroom", e.getMessage(), true);
        }
    }

    /**
     * Replaces both lists with new ones built from a JSON array, one ClsCommunity and one ClsUser
     * per element. If the string is not a JSON array, the constructor throws before the lists are
     * replaced, so the previous lists stay. If an element lacks a key, the lists keep only the
     * elements parsed before it. Errors are logged and never rethrown, so callers carry on either
     * way.
     */
    private void inizialize_communityroomjsonarray(String jsonresponsestring) {
        try {
            JSONArray jsonarrayroomcommunity = new JSONArray(jsonresponsestring);
            list_community = new ArrayList<>();
            list_user = new ArrayList<>();
            JSONObject jsonresponse;
            ClsCommunity community;
            ClsUser user;

            for (int x=0; x<jsonarrayroomcommunity.length(); x++) {
                jsonresponse = jsonarrayroomcommunity.getJSONObject(x);
                community = new ClsCommunity();
                user = new ClsUser();

                community.id = jsonresponse.getString("id");
                community.user = jsonresponse.getString("user");
                community.datetime = jsonresponse.getString("datetime");
                community.text = jsonresponse.getString("text");
                community.extra = jsonresponse.getString("extra");
                community.shared = jsonresponse.getInt("shared");
                community.likes = jsonresponse.getInt("likes");

                // The user id repeats the message's user field, which ties each ClsUser to its
                // ClsCommunity.
                user.id = jsonresponse.getString("user");
                user.displayname = jsonresponse.getString("displayname");
                user.familyname = jsonresponse.getString("familyname");
                user.givenname = jsonresponse.getString("givenname");
                user.photo = jsonresponse.getString("photo");
                user.creativename = jsonresponse.getString("creativename");
                user.creativephoto = jsonresponse.getString("creativephoto");

                list_community.add(community);
                list_user.add(user);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityRoom", "inizialize_communityroomjsonarray", e.getMessage(), true);
        }
    }

    /**
     * Fetches the room's messages off the UI thread. doInBackground passes only an error message
     * on to onPostExecute, which runs on the UI thread and redraws the list.
     */
    private class inizialize_communityroom extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when both the first attempt and the retry fail; null means one of the two
         * attempts read a response.
         */
        private String error;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String server = getResources().getString(R.string.serverurl_phpcommunity) + "get_roomcommunity.php";
                // The body is sent form-style in the POST request: the control hash, the room id
                // and the page limit taken from resources.
                String parameter = "control=" + CONTROL + "&room=" + room + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);

                URL url = new URL(server);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                // Output must be enabled so that getOutputStream can write the request body.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(parameter);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer responsestring = new StringBuffer();
                String line = "";
                while ((line = bufferedreader.readLine()) != null) {
                    responsestring.append(line);
                }
                bufferedreader.close();
                connection.disconnect();

                // Parsing comes before caching and catches its own errors, so a response that is
                // not valid JSON is still written to the cache and does not trigger the retry.
                inizialize_communityroomjsonarray(responsestring.toString());

                try {
                    File cachefolder = new File(CACHEFOLDERPATH);
                    if (!cachefolder.exists()) cachefolder.mkdirs();

                    File cachefile = new File(CACHEFILEPATH_ROOMCOMMUNITY);
                    // The old cache file is deleted and recreated, so the new response fully
                    // replaces it.
                    if (cachefile.exists()) cachefile.delete();

                    cachefile.createNewFile();

                    FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                    OutputStreamWriter cachefilewriter = new OutputStreamWriter(fileoutputstream);
                    cachefilewriter.append(responsestring.toString());
                    cachefilewriter.close();

                    fileoutputstream.flush();
                    fileoutputstream.close();
                } catch (Exception e) {
                    // A cache write failure is logged but does not count as a fetch failure, so
                    // the parsed lists are still shown.
                    new ClsError().add_error(CommunityRoom.this, "CommunityRoom", "inizialize_communityroom", e.getMessage(), false);
                }
            } catch (Exception e) {
                // Any failure in the first attempt, from connecting through reading, leads to one
                // retry of the same request after the serverurl_sleep pause; no further attempts
                // follow.
                try {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    String server = getResources().getString(R.string.serverurl_phpcommunity) + "get_roomcommunity.php";
                    String parameter = "control=" + CONTROL + "&room=" + room + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);

                    URL url = new URL(server);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                    outputstreamwriter.write(parameter);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer responsestring = new StringBuffer();
                    String line = "";
                    while ((line = bufferedreader.readLine()) != null) {
                        responsestring.append(line);
                    }
                    bufferedreader.close();
                    connection.disconnect();

                    // The retry follows the same parse-then-cache order as the first attempt.
                    inizialize_communityroomjsonarray(responsestring.toString());

                    try {
                        File cachefolder = new File(CACHEFOLDERPATH);
                        if (!cachefolder.exists()) cachefolder.mkdirs();

                        File cachefile = new File(CACHEFILEPATH_ROOMCOMMUNITY);
                        if (cachefile.exists()) cachefile.delete();

                        cachefile.createNewFile();

                        FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                        OutputStreamWriter cachefilewriter = new OutputStreamWriter(fileoutputstream);
                        cachefilewriter.append(responsestring.toString());
                        cachefilewriter.close();

                        fileoutputstream.flush();
                        fileoutputstream.close();
                    } catch (Exception e2) {
                        new ClsError().add_error(CommunityRoom.this, "CommunityRoom", "inizialize_communityroom", e2.getMessage(), false);
                    }
                } catch (Exception e2) {
                    // Only the message is kept here; it is logged later from onPostExecute on the
                    // UI thread.
                    error = e2.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                // The layout is rebuilt even after a failed fetch, so lists loaded earlier from
                // the cache or an earlier fetch stay visible; otherwise the empty text shows.
                if (error != null) new ClsError().add_error(CommunityRoom.this, "CommunityRoom", "inizialize_communityroom", error, true);
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(CommunityRoom.this, "CommunityRoom", "inizialize_communityroom", e.getMessage(), true);
            }
        }
    }

}

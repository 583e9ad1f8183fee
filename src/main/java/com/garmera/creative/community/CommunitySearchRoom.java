/*
 * Shows a room search screen with two lists: rooms whose titles contain the typed text (or the
 * trending rooms when the box is empty) and the user's favorite rooms. Every room comes from
 * ClsCommunityRoomList. Trending room ids come from a POST to the community server, and the raw
 * JSON is cached in the app cache folder so the last result can be shown before the network
 * answers. Three AsyncTasks do the trend fetch, the title filter and the favorite lookup. Each
 * task sets its own running flag in its constructor and clears it in onPostExecute, so calls made
 * while a task is pending are dropped.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.ClsCommunityRoom;
import com.garmera.creative.cls.ClsCommunityRoomFavorite;
import com.garmera.creative.cls.ClsCommunityRoomList;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsSignIn;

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
import java.util.Objects;

import org.json.JSONArray;

public class CommunitySearchRoom extends AppCompatActivity {

    private ClsSettings settings;
    private ClsSignIn signin;
    private ClsPremium premium;
    private String CONTROL;
    /**
     * Folder under getCacheDir() that holds this screen's cache files; it is created on first
     * write by the trend task.
     */
    private String CACHEFOLDERPATH;
    /**
     * File that holds the last raw trend response text, read back at start and overwritten after
     * each successful fetch.
     */
    private String CACHEFILEPATH_COMMUNITYROOMTREND;
    private EditText edittext;
    private ClsCommunityRoomList communityroomlist;
    private ClsCommunityRoomFavorite communityroomfavorite;
    /**
     * Trending rooms, resolved from ids against the full room list. It is written by the trend
     * parse (also from the trend task's background thread) and read by the search task when the
     * query is empty, so it stays null until a cache file or a fetch has been parsed.
     */
    private List<ClsCommunityRoom> list_communityroomtrend;
    private RecyclerView recyclerviewsearch;
    private RecyclerView recyclerviewfavorite;
    /**
     * Running flags for the three tasks. They are set on the UI thread in each task's constructor
     * and cleared in onPostExecute.
     */
    private boolean searchrunning;
    private boolean favoriterunning;
    private boolean trendrunning;
    private TextView textviewempty;

    /**
     * The theme is applied before super.onCreate and setContentView, because setTheme only affects
     * views inflated after it. Fields are then initialised before inizialize_layout, which starts
     * the tasks that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.community_search_room);

            inizialize_var();

            inizialize_layout();
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "onCreate", e.getMessage(), true);
        }
    }

    /**
     * Reads the user settings into the settings field and adjusts the window before any layout is
     * inflated.
     */
    private void set_theme() {
        try {
            settings = new ClsSettings(this);

            if(settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }

            // With the status bar setting on, only API levels below 23 get the dark primary colour
            // set explicitly. With it off, the window goes fullscreen and the status bar is
            // hidden.
            if(settings.get_statusbar()) {
                if(Build.VERSION.SDK_INT < 23) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "set_theme", e.getMessage(), true);
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes this activity. The event is still passed
     * to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if(item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "onOptionsItemSelected", e.getMessage(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the helpers, toolbar, text watcher, both lists and cache paths, then loads the cached
     * trend list. A user who is not signed in is sent to SignInActivity and this activity is
     * finished.
     */
    private void inizialize_var() {
        try {
            premium = new ClsPremium(this);
            signin = new ClsSignIn(this);
            // Hash of the day of month, sent to the server as control token
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

            Toolbar toolbar = findViewById(R.id.toolbar);
            setTitle(getString(R.string.rooms));
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            communityroomlist = new ClsCommunityRoomList(this);
            communityroomfavorite = new ClsCommunityRoomFavorite(this);

            edittext = findViewById(R.id.edittext_searchroom);
            // Each text edit triggers a search. If a search is already running, the call is
            // dropped, and the running task's onPostExecute picks up the newer text instead.
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        inizialize_communityroomsearch();
                    } catch (Exception e) {
                        new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "afterTextChanged", e.getMessage(), true);
                    }
                }
            });

            recyclerviewsearch = findViewById(R.id.recycler_searchroom);
            recyclerviewsearch.setHasFixedSize(true);
            // One span in vertical orientation lays the rooms out as a single column.
            StaggeredGridLayoutManager staggeredgridlayoutmanager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
            recyclerviewsearch.setLayoutManager(staggeredgridlayoutmanager);

            recyclerviewfavorite = findViewById(R.id.recycler_favorite);
            recyclerviewfavorite.setHasFixedSize(true);
            StaggeredGridLayoutManager staggeredgridlayoutmanager2 = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
            recyclerviewfavorite.setLayoutManager(staggeredgridlayoutmanager2);

            textviewempty = findViewById(R.id.textviewempty_favoriteroom);

            searchrunning = false;
            favoriterunning = false;
            trendrunning = false;

            // The paths must be set before inizialize_cachecommunityroomtrend, which opens the
            // file at CACHEFILEPATH_COMMUNITYROOMTREND.
            CACHEFOLDERPATH = getCacheDir() + "/CommunitySearchRoom/";
            CACHEFILEPATH_COMMUNITYROOMTREND = CACHEFOLDERPATH + "COMMUNITYROOMTREND";
            // Loading the cache here fills list_communityroomtrend from the previous session
            // before any network call.
            inizialize_cachecommunityroomtrend();

            // The sign-in check comes after all fields are set.
            if (!signin.get_signedin()) {
                startActivity(new Intent(CommunitySearchRoom.this, SignInActivity.class));
                finish();
            }

        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_var", e.getMessage(), true);
        }
    }

    /**
     * Starts the work in this order: cached trends, trend fetch, first search (empty text, so it
     * shows trends), then favorites.
     */
    private void inizialize_layout() {
        try {

            // Reparses the cache file (also read at the end of inizialize_var), so
            // list_communityroomtrend is rebuilt right before the first search task reads it.
            inizialize_cachecommunityroomtrend();

            inizialize_communityroomtrend();

            inizialize_communityroomsearch();

            inizialize_communityroomfavorite();
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_layout", e.getMessage(), true);
        }
    }

    /**
     * Reads the whole cache file into one string and parses it like a server response. If the file
     * is absent, nothing happens and the trend list keeps its current value.
     */
    private void inizialize_cachecommunityroomtrend() {
        try {
            File file = new File(CACHEFILEPATH_COMMUNITYROOMTREND);
            if (file.exists())
            {
                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();
                String line;

                // readLine strips line breaks, so lines are joined with no separator. This is
                // harmless for JSON, where newlines are only whitespace.
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }

                bufferedreader.close();
                fileinputstream.close();

                inizialize_communityroomtrendjsonarray(stringbuilder.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_cachecommunityroomtrend", e.getMessage(), true);
        }
    }

    /**
     * Starts one trend fetch unless one is already pending. There is no queueing, so a second call
     * during a fetch is simply ignored.
     */
    private void inizialize_communityroomtrend() {
        try {
            if (!trendrunning) {
                task_communityroomtrend communityroomtrend = new task_communityroomtrend();
                communityroomtrend.execute();
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_communityroomtrend", e.getMessage(), true);
        }
    }

    /**
     * Parses a JSON array of objects, each with a "room" id, into ClsCommunityRoom entries. For
     * example, [{"room":"a"},{"room":"b"}] against a room list holding b then a gives the trend
     * list [a, b], in JSON order. Ids with no matching room are skipped.
     */
    private void inizialize_communityroomtrendjsonarray(String content) {
        try
        {
            JSONArray jsonarray = new JSONArray(content);

            int position_room;
            ClsCommunityRoom room;

            // The new list is assigned only after the JSONArray parses, so invalid text leaves the
            // previous trend list in place. An error partway through the loop leaves a partial
            // list.
            list_communityroomtrend = new ArrayList<>();

            for (int i = 0; i < jsonarray.length(); i++)
            {
                String id = jsonarray.getJSONObject(i).getString("room");

                // The inner loop does not stop at the first match, so every room sharing the id is
                // added.
                for (position_room = 0; position_room < communityroomlist.list_communityroom.size(); position_room++)
                {
                    if (communityroomlist.list_communityroom.get(position_room).id.equals(id))
                    {
                       room = communityroomlist.list_communityroom.get(position_room);
                       list_communityroomtrend.add(room);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_communityroomtrendjsonarray", e.getMessage(), true);
        }
    }

    /**
     * Filters on the trimmed text of the box, so "  art " and "art" give the same search.
     */
    public void inizialize_communityroomsearch() {
        try {
            if(!searchrunning) {
                task_communityroomsearch communityroomsearch = new task_communityroomsearch(edittext.getText().toString().trim());
                communityroomsearch.execute();
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_communityroomsearch", e.getMessage(), true);
        }
    }

    /**
     * Rebuilds the favorite list from the current stored favorites unless a rebuild is already
     * pending.
     */
    public void inizialize_communityroomfavorite() {
        try {
            if (!favoriterunning) {
                task_communityroomfavorite communityroomfavorite = new task_communityroomfavorite();
                communityroomfavorite.execute();
            }
        } catch (Exception e) {
            new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "inizialize_communityroomfavorite", e.getMessage(), true);
        }
    }

    /**
     * Fetches trending room ids from the server, parses them into list_communityroomtrend and
     * caches the raw response. It does not refresh either RecyclerView itself.
     */
    private class task_communityroomtrend extends AsyncTask<Void, Void, Void> {

        private String error;

        /**
         * The constructor runs on the calling thread, so trendrunning is already true before
         * execute returns.
         */
        private task_communityroomtrend() {
            try {
                trendrunning = true;
            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The endpoint is the community server base URL from resources plus the script
                // name. The body is form-style text with only the control token.
                URL url = new URL(getResources().getString(R.string.serverurl_phpcommunity) + "get_roomtrend.php");
                String data = "control=" + CONTROL;
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try {
                    httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    // setDoOutput is needed to write the POST body. The writer is closed before
                    // getInputStream, which sends the request and waits for the reply.
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    outputstreamwriter.write(data);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                    String line;

                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuilder.append(line);
                    }

                    bufferedreader.close();
                } finally {
                    // disconnect runs in finally, so the connection is released even when a read
                    // fails and the outer catch starts the retry.
                    httpurlconnection.disconnect();
                }

                // The response is parsed before caching, so the in-memory list is updated even if
                // the cache write fails.
                inizialize_communityroomtrendjsonarray(stringbuilder.toString());

                try {
                    // Cache write failures are logged on their own and do not count as a failed
                    // fetch, so they never trigger the retry.
                    File folder =  new File(CACHEFOLDERPATH);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File cachefile = new File(CACHEFILEPATH_COMMUNITYROOMTREND);
                    if (cachefile.exists()) {
                        // The old file is deleted and recreated, so the cache holds only the
                        // latest response text.
                        cachefile.delete();
                    }
                    cachefile.createNewFile();
                    FileOutputStream filestream = new FileOutputStream(cachefile);
                    OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(filestream);
                    outputstreamwriterfile.append(stringbuilder.toString());
                    outputstreamwriterfile.close();
                    filestream.flush();
                    filestream.close();
                } catch (Exception e) {
                    new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_roomtrend", e.getMessage(), false);
                }
            } catch (Exception e) {
                // Retry once after a pause
                try {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    URL url = new URL(getResources().getString(R.string.serverurl_phpcommunity) + "get_roomtrend.php");
                    // The retry body also carries the signed-in user id and the server limit from
                    // resources, which the first attempt does not send.
                    String data = "control=" + CONTROL + "&user=" + signin.get_id() + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);
                    HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                    StringBuilder stringbuilder = new StringBuilder();
                    try {
                        httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setDoInput(true);
                        httpurlconnection.setDoOutput(true);
                        httpurlconnection.setRequestMethod("POST");
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                        outputstreamwriter.write(data);
                        outputstreamwriter.flush();
                        outputstreamwriter.close();

                        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                        String line;

                        while ((line = bufferedreader.readLine()) != null) {
                            stringbuilder.append(line);
                        }

                        bufferedreader.close();
                    } finally {
                        httpurlconnection.disconnect();
                    }

                    inizialize_communityroomtrendjsonarray(stringbuilder.toString());

                    try {
                        File folder =  new File(CACHEFOLDERPATH);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File cachefile = new File(CACHEFILEPATH_COMMUNITYROOMTREND);
                        if (cachefile.exists()) {
                            cachefile.delete();
                        }
                        cachefile.createNewFile();
                        FileOutputStream filestream = new FileOutputStream(cachefile);
                        OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(filestream);
                        outputstreamwriterfile.append(stringbuilder.toString());
                        outputstreamwriterfile.close();
                        filestream.flush();
                        filestream.close();
                    } catch (Exception ee) {
                        new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomtrend", ee.getMessage(), false);
                    }

                } catch (Exception ex) {
                    // Only a failure of the retry is kept. It is reported on the UI thread in
                    // onPostExecute.
                    error = ex.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (error != null) {
                    new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomtrend", error, true);
                }

                trendrunning = false;
            } catch (Exception e) {
                new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomtrend", e.getMessage(), true);
            }
        }
    }

    /**
     * Filters the full room list by title on a background thread, then shows the result in the
     * search RecyclerView.
     */
    private class task_communityroomsearch extends AsyncTask<Void, Void, Void> {

        private List<ClsCommunityRoom> list_communityroomsearch;
        private String search;
        private String error;

        /**
         * Captures the query at construction time. Later edits are compared against this value in
         * onPostExecute.
         */
        private task_communityroomsearch(String _search) {
            try {
                searchrunning = true;
                list_communityroomsearch = new ArrayList<>();
                search = _search;
            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                ClsCommunityRoom room;

                // An empty query reuses the trend list object itself rather than a copy. If no
                // trends are loaded yet, the adapter receives null.
                if (search.isEmpty())
                {
                    list_communityroomsearch = list_communityroomtrend;
                }
                else
                {
                    for (int i = 0; i < communityroomlist.list_communityroom.size(); i++)
                    {
                        // The match is a case-insensitive substring test. For example, the query
                        // "ART" matches the title "Street Art". Matching rooms keep the order of
                        // the room list.
                        if (communityroomlist.list_communityroom.get(i).title.toLowerCase().contains(search.toLowerCase()))
                        {
                            room = communityroomlist.list_communityroom.get(i);
                            list_communityroomsearch.add(room);
                        }
                    }
                }

            } catch (Exception e) {
                // The same filter is run once more. If that also throws, the message is kept for
                // onPostExecute.
                try
                {
                    ClsCommunityRoom room;

                    if (search.isEmpty())
                    {
                        list_communityroomsearch = list_communityroomtrend;
                    }
                    else
                    {
                        for (int i = 0; i < communityroomlist.list_communityroom.size(); i++)
                        {
                            if (communityroomlist.list_communityroom.get(i).title.toLowerCase().contains(search.toLowerCase()))
                            {
                                room = communityroomlist.list_communityroom.get(i);
                                list_communityroomsearch.add(room);
                            }
                        }
                    }

                } catch (Exception ee) {
                    error = ee.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(error != null) {
                    new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomsearch", error, true);
                }

                // The layout manager state is saved because setting a new adapter resets the
                // scroll position. Restoring it afterwards keeps the list where the user left it.
                Parcelable state;
                try {
                    state = recyclerviewsearch.getLayoutManager().onSaveInstanceState();
                }
                catch (Exception e)
                {
                    state = null;
                }

                // Favorite membership is passed along with the rooms. Every result set gets a new
                // adapter rather than updating the old one.
                CommunitySearchRoomAdapter communityadapter = new CommunitySearchRoomAdapter(list_communityroomsearch, communityroomfavorite, CommunitySearchRoom.this);
                recyclerviewsearch.setAdapter(communityadapter);

                if (state != null)
                {
                    recyclerviewsearch.getLayoutManager().onRestoreInstanceState(state);
                }

                // If the box changed while this task ran, a new task starts for the current text
                // and searchrunning stays true. The search therefore always settles on the latest
                // text, and the flag clears only once text and result agree.
                if (edittext.getText().toString().trim().equals(search)) {
                    searchrunning = false;
                } else {
                    task_communityroomsearch communityroomsearch = new task_communityroomsearch(edittext.getText().toString().trim());
                    communityroomsearch.execute();
                }

            } catch (Exception e) {
                new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomsearch", e.getMessage(), true);
            }
        }
    }

    /**
     * Resolves the stored favorite ids to rooms and shows them in the favorite RecyclerView, or
     * shows the empty-text view when none match.
     */
    private class task_communityroomfavorite extends AsyncTask<Void, Void, Void> {

        private List<ClsCommunityRoom> list_communityroomfavorite;
        private String error;

        private task_communityroomfavorite() {
            try {
                favoriterunning = true;
                list_communityroomfavorite = new ArrayList<>();
            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                ClsCommunityRoom room;

                // An empty favorite string skips the lookup and leaves the list empty, which later
                // shows the empty view.
                if (!communityroomfavorite.get_favorite().isEmpty())
                {
                    // Stored favorites are ids joined by "<;>". For example, "r1<;>r7" gives
                    // {"r1", "r7"}.
                    String[] favorite_array2 = communityroomfavorite.get_favorite().split("<;>");

                    for (int i = 0; i < communityroomlist.list_communityroom.size(); i++)
                    {
                        // The break stops after the first matching id, so each room is added at
                        // most once even if its id is stored twice. The result follows room list
                        // order, not the stored order.
                        for (int ii = 0; ii < favorite_array2.length; ii++)
                        {
                            if (communityroomlist.list_communityroom.get(i).id.equals(favorite_array2[ii]))
                            {
                                room = communityroomlist.list_communityroom.get(i);
                                list_communityroomfavorite.add(room);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The lookup is run once more on failure. A second failure stores its message for
                // onPostExecute.
                try
                {
                    ClsCommunityRoom room;

                    if (!communityroomfavorite.get_favorite().isEmpty())
                    {
                        String[] favorite_array2 = communityroomfavorite.get_favorite().split("<;>");

                        for (int i = 0; i < communityroomlist.list_communityroom.size(); i++)
                        {
                            for (int ii = 0; ii < favorite_array2.length; ii++)
                            {
                                if (communityroomlist.list_communityroom.get(i).id.equals(favorite_array2[ii]))
                                {
                                    room = communityroomlist.list_communityroom.get(i);
                                    list_communityroomfavorite.add(room);
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception ee) {
                    error = ee.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(error != null) {
                    new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomfavorite", error, true);
                }

                // The scroll position is saved and restored around the adapter swap, as in the
                // search task.
                Parcelable state;
                try {
                    state = recyclerviewfavorite.getLayoutManager().onSaveInstanceState();
                }
                catch (Exception e)
                {
                    state = null;
                }

                CommunitySearchRoomAdapter communityadapter = new CommunitySearchRoomAdapter(list_communityroomfavorite, communityroomfavorite, CommunitySearchRoom.this);
                recyclerviewfavorite.setAdapter(communityadapter);

                if (state != null)
                {
                    recyclerviewfavorite.getLayoutManager().onRestoreInstanceState(state);
                }

                // The empty-text view is shown only when no stored id matched a room, including
                // when the favorite string was empty.
                if (list_communityroomfavorite.size() == 0) {
                    textviewempty.setVisibility(View.VISIBLE);
                } else {
                    textviewempty.setVisibility(View.GONE);
                }

                // The flag is cleared last, so a failure above leaves favoriterunning true and
                // later favorite refreshes are ignored.
                favoriterunning = false;

            } catch (Exception e) {
                new ClsError().add_error(CommunitySearchRoom.this, "CommunitySearchRoom", "task_communityroomfavorite", e.getMessage(), true);
            }
        }
    }
}

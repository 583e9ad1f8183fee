/*
 * Shows the signed-in user's homescreen entries in a staggered grid, filled first from a per-user
 * JSON cache file and then from a POST request to the server. onCreateView builds the views and
 * derives the server URL and cache folder. onResume decides whether a reload is due and starts a
 * worker thread, which fetches the JSON, parses it into list_homescreen, rewrites the cache file
 * and posts an action code to a main-looper handler. The handler stamps the refresh time and
 * rebuilds the adapter. refresh_inizializehomescreen is the shared timestamp that gates both cache
 * reads and server reloads, and running_inizializehomescreen stops a second load from starting
 * while one is in progress.
 */
package com.garmera.creative.author;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsServerControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorUploadTab4 extends Fragment {

    private AuthorActivity authoractivity;
    private RecyclerView recyclerview;
    private List<ClsHomescreen> list_homescreen;
    private AuthorUploadTab4Adapter adapter;
    private CircularProgressView circularprogressview;
    /**
     * False until the first adapter has been set; after that, each rebuild saves the grid's scroll
     * state and restores it instead of jumping back to the top.
     */
    private boolean inizializerecyclerviewstate;
    /**
     * Volatile because the main thread reads it and the worker thread writes it.
     */
    public volatile boolean running_inizializehomescreen;
    private Thread thread_inizializehomescreen;
    /**
     * Time in milliseconds of the last successful load from the server or the cache file; 0 means
     * nothing has been loaded yet and forces the next onResume to reload.
     */
    public long refresh_inizializehomescreen;
    private TextView textviewempty;
    /**
     * When true, the next onResume rereads the cache file and then clears the flag.
     */
    public boolean homescreencardclick;
    /**
     * True only while run_inizializehomescreen is rewriting the cache file.
     */
    public boolean running_updatecachehomescreen;
    public String SERVERURL_HOMESCREEN;
    public String SERVERPOST_HOMESCREEN;
    public String CACHEFOLDERPATH_USERHOMESCREEN;
    public String CACHEFILEPATH_USERHOMESCREEN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its load thread, flags and timestamp, across configuration
        // changes; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try{
            authoractivity = (AuthorActivity)getActivity();

            View root = inflater.inflate(R.layout.account_uploads_tab4, container, false);

            list_homescreen = null;
            recyclerview = (RecyclerView) root.findViewById(R.id.recyclerview_accounttab4);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            StaggeredGridLayoutManager layout;
            // Maps the layout setting 0, 1 or 2 to one, two or three columns; any other value
            // falls back to a single column.
            switch (authoractivity.settings.get_homescreenlayout()) {
                case 0:
                    layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    break;
                case 1:
                    layout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    break;
                case 2:
                    layout = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                    break;
                default:
                    layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    break;
            }
            recyclerview.setLayoutManager(layout);
            // The adapter is created by inizialize_layout once there is data to show.
            adapter = null;
            inizializerecyclerviewstate = false;

            circularprogressview = (CircularProgressView) root.findViewById(R.id.circularprogressbar_accounttab4);
            textviewempty = root.findViewById(R.id.textviewempty_accounttab4);
            // A retained instance may still have a live load thread; keeping the flag set then
            // stops onResume from starting a second one.
            if (thread_inizializehomescreen == null || !thread_inizializehomescreen.isAlive()) {
                running_inizializehomescreen = false;
            }
            // Resetting to 0 makes the interval check in onResume pass, so a fresh view always
            // triggers a server load.
            refresh_inizializehomescreen = 0;
            running_updatecachehomescreen = false;
            SERVERURL_HOMESCREEN = getResources().getString(R.string.serverurl_phphomescreen)+"get_userhomescreen.php";
            CACHEFOLDERPATH_USERHOMESCREEN = authoractivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userhomescreen);
            // Without a user id, the cache is neither located nor read; onResume then shows the
            // empty text instead.
            if(authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()){
                inizialize_servervar();
                inizialize_cachehomescreen();
            }
            homescreencardclick = false;

            return root;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Drops any result still queued by the worker thread, so the handler does not rebuild
            // views after the fragment is gone.
            handler_inizializehomescreen.removeCallbacksAndMessages(null);
            if (adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Rechecked on every resume so a change of user swaps the request body and cache file
            // and zeroes the timestamp before the reload check below.
            inizialize_servervar();
            if(authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()){
                if(homescreencardclick) {
                    homescreencardclick = false;
                    inizialize_cachehomescreen();
                }
                // Reloads only when no load is running and either the refresh interval has passed
                // or the activity's edit or favorite refresh time is newer than the last load. For
                // example, with the timestamp at 0, the first condition always holds.
                if (!running_inizializehomescreen && (System.currentTimeMillis() - refresh_inizializehomescreen > getResources().getInteger(R.integer.serverurl_refresh) ||
                        authoractivity.homescreenrefresh.get_lasteditrefresh() > refresh_inizializehomescreen ||
                        authoractivity.homescreenrefresh.get_lastfavoriterefresh() > refresh_inizializehomescreen)) {
                    // Set here, before the thread starts, so a quick second resume cannot launch
                    // another load before the runnable sets it itself.
                    running_inizializehomescreen = true;
                    thread_inizializehomescreen = new Thread(runnable_inizializehomescreen(false));
                    thread_inizializehomescreen.start();
                }
            } else {
                // With no user, the list is cleared so only the empty text is shown.
                list_homescreen = null;
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    private void inizialize_servervar() {
        try {
            if(authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                // These are refilled whenever the user id differs from the one they were built
                // for, and the next resume then loads from the server.
                String serverpost = "&user=" + Uri.encode(authoractivity.user.get_id());
                if (!serverpost.equals(SERVERPOST_HOMESCREEN)) {
                    SERVERPOST_HOMESCREEN = serverpost;
                    // The cache file name is per user: the folder path plus "USERHOMESCREEN_" plus
                    // the id, for example "USERHOMESCREEN_42" for id "42".
                    CACHEFILEPATH_USERHOMESCREEN = CACHEFOLDERPATH_USERHOMESCREEN + "USERHOMESCREEN_" + authoractivity.user.get_id();
                    refresh_inizializehomescreen = 0;
                }
            } else {
                SERVERPOST_HOMESCREEN = null;
                CACHEFILEPATH_USERHOMESCREEN = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "inizialize_servervar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Hides the spinner and shows either the grid or the empty text, depending on whether
     * list_homescreen holds any entries.
     */
    private void inizialize_layout() {

        try {
            circularprogressview.setVisibility(View.GONE);

            if(list_homescreen != null && list_homescreen.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // Setting a new adapter resets the scroll position, so the layout manager's state
                // is captured first and restored afterwards.
                Parcelable recyclerViewState = null;
                if (recyclerview.getLayoutManager() != null && inizializerecyclerviewstate) {
                    recyclerViewState = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new AuthorUploadTab4Adapter(list_homescreen, authoractivity, this);
                recyclerview.setAdapter(adapter);

                if (!inizializerecyclerviewstate) {
                    inizializerecyclerviewstate = true;
                    // Only on the first build, the grid is scrolled to the top, posted with a 100
                    // ms delay instead of being done directly.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerViewState != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "inizialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    private void inizialize_cachehomescreen() {

        try {
            File cachejson_file = new File(CACHEFILEPATH_USERHOMESCREEN);
            // The file is read only if it is newer than the last load. With the timestamp at 0,
            // any existing file qualifies. After a server load, the handler stamps a time later
            // than the file write, so the file just written is not reread.
            if (cachejson_file.exists() && cachejson_file.lastModified() > refresh_inizializehomescreen) {
                FileInputStream fis = new FileInputStream(cachejson_file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder jsonstring = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, which is enough for JSON.
                    jsonstring.append(line);
                }
                reader.close();
                fis.close();
                // The timestamp advances only if parsing succeeds, but the layout is rebuilt
                // either way from whatever the parser left in the list.
                if (inizialize_homescreenjsonarray(jsonstring.toString())) {
                    refresh_inizializehomescreen = cachejson_file.lastModified();
                }
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "inizialize_cachehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

    }

    private Runnable runnable_inizializehomescreen(boolean reload_all) {

        // Tries the request once and, if it fails, sleeps for the configured delay and tries once
        // more. It then sends action 0 for success or 1 for failure to the main-thread handler.
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // Also set by the callers before start; setting it again here keeps it true for
                // the whole run.
                running_inizializehomescreen = true;
                if (run_inizializehomescreen(reload_all)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_inizializehomescreen(reload_all)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                handler_inizializehomescreen.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_inizializehomescreen.sendMessage(msg);
                new ClsError().add_error(authoractivity, "AuthorUploadTab4", "runnable_inizializehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // Cleared only after the result message has been queued, including after an exception.
            running_inizializehomescreen = false;
        };

    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        refresh_inizializehomescreen = System.currentTimeMillis();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorUploadTab4", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, authoractivity.activitystatus);
                        break;
                }
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab4", "handler_inizializehomescreen", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only when a user is present and the response parses as a JSON array of entries;
     * on success it also replaces the cache file with the raw response.
     */
    private boolean run_inizializehomescreen(boolean reload_all) {

        try {
            if (authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                int recordlimited = getResources().getInteger(R.integer.serverurl_scrolllimit);
                // A full reload asks for as many records as are already loaded when that exceeds
                // the scroll limit. For example, with a limit of 20 and 35 entries shown,
                // reload_all sends limit=35; otherwise it sends 20.
                if (list_homescreen != null && list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && reload_all) {
                    recordlimited = list_homescreen.size();
                }
                // The body is form-style: the control token, then the prepared "&user=..." part,
                // then "&limit=N".
                String params = "control=" + Uri.encode(new ClsServerControl(authoractivity).get_control())+
                        SERVERPOST_HOMESCREEN + "&limit=" + recordlimited;
                URL url = new URL(SERVERURL_HOMESCREEN);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder jsonstring = new StringBuilder();
                try {
                    urlConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    // The request body is written and closed before the response is read; the
                    // connection is disconnected in the outer finally even if reading fails.
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    try {
                        writer.write(params);
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonstring.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    urlConnection.disconnect();
                }
                boolean healthyresponse;
                // Parsing replaces list_homescreen in place, so the handler's later rebuild shows
                // the new data.
                if (inizialize_homescreenjsonarray(jsonstring.toString())) {
                    healthyresponse = true;
                    try {
                        running_updatecachehomescreen = true;
                        // The cache folder is created if needed and any old file is deleted before
                        // the raw response is written. A failure while writing is logged but does
                        // not change the success result.
                        File folderpath = new File(CACHEFOLDERPATH_USERHOMESCREEN);
                        if (!folderpath.exists()) {
                            folderpath.mkdirs();
                        }
                        File filepath = new File(CACHEFILEPATH_USERHOMESCREEN);
                        if (filepath.exists()) {
                            filepath.delete();
                        }
                        if (filepath.createNewFile()) {
                            FileOutputStream fos = new FileOutputStream(filepath);
                            OutputStreamWriter file = new OutputStreamWriter(fos);
                            file.append(jsonstring.toString());
                            file.close();
                            fos.flush();
                            fos.close();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorUploadTab4", "run_inizializehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
                    }
                } else {
                    healthyresponse = false;
                }
                running_updatecachehomescreen = false;

                return healthyresponse;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "run_inizializehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        // Reached when there is no user or when the request or URL setup throws.
        return false;
    }

    /**
     * Always replaces list_homescreen with a new list before parsing. A null or empty string
     * leaves it empty and returns false, while "[]" returns true with an empty list. A missing key
     * or a non-integer colorpalette throws, which returns false with the list holding the entries
     * parsed before the bad one.
     */
    private boolean inizialize_homescreenjsonarray(String jsonstring) {

        boolean output = false;

        try {
            list_homescreen = new ArrayList<>();

            if (jsonstring != null && !jsonstring.isEmpty()) {
                JSONArray jarray = new JSONArray(jsonstring);
                JSONObject jobject;

                for (int i = 0; i < jarray.length(); i++) {
                    jobject = jarray.getJSONObject(i);
                    ClsHomescreen homescreen = new ClsHomescreen();
                    homescreen.id = jobject.getString("id");
                    homescreen.user = jobject.getString("user");
                    homescreen.url = jobject.getString("url");
                    homescreen.date = jobject.getString("date");
                    homescreen.launchername = jobject.getString("launchername");
                    homescreen.launcherurl = jobject.getString("launcherurl");
                    homescreen.widgetname = jobject.getString("widgetname");
                    homescreen.widgetprovider = jobject.getString("widgetprovider");
                    homescreen.widgeturl = jobject.getString("widgeturl");
                    homescreen.iconname = jobject.getString("iconname");
                    homescreen.iconurl = jobject.getString("iconurl");
                    homescreen.wallpaperid = jobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jobject.getString("wallpaperurl");
                    homescreen.info = jobject.getString("info");
                    homescreen.launcherbackup = jobject.getString("launcherbackup");
                    homescreen.colorpalette = jobject.getInt("colorpalette");
                    homescreen.tags = jobject.getString("tags");
                    homescreen.text = jobject.getString("text");
                    list_homescreen.add(homescreen);
                }
                output = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "inizialize_homescreenjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return output;
    }

    /**
     * Starts a full reload with reload_all set, skipping the refresh interval check, unless a load
     * is already running.
     */
    void reinizialize_homescreen() {

        try {
            if (!running_inizializehomescreen) {
                running_inizializehomescreen = true;
                thread_inizializehomescreen = new Thread(runnable_inizializehomescreen(true));
                thread_inizializehomescreen.start();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab4", "reinizialize_homescreen", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }
}

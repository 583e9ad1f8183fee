/*
 * Shows the signed-in user's uploaded wallpapers in a grid inside the author activity. The grid is
 * filled first from a per-user JSON cache file and then from a server POST made on a background
 * thread. That worker fetches the list, parses it into list_wallpaper, rewrites the cache file and
 * posts a message to a main-looper handler, which stamps the refresh time and rebuilds the
 * adapter. refresh_inizializewallpaper links the paths: the cache is read only when the file is
 * newer than it, and onResume refetches when it is stale. onCreateView must run first because it
 * sets authoractivity, the views and the paths every other method uses.
 */
package com.garmera.creative.author;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsWallpaper;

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

public class AuthorUploadTab2 extends Fragment {

    /**
     * Set in onCreateView from getActivity(); every method reaches the user, settings and error
     * status through it.
     */
    private AuthorActivity authoractivity;
    /**
     * Volatile because the worker thread replaces it while the main thread reads it in
     * inizialize_layout; null means nothing is loaded and is shown as the empty view.
     */
    private volatile List<ClsWallpaper> list_wallpaper;
    private RecyclerView recyclerview;
    private AuthorUploadTab2Adapter adapter;
    /**
     * False until the first adapter is set; the first fill scrolls to the top, and later fills
     * restore the saved scroll position instead.
     */
    private boolean inizializerecyclerviewstate;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;
    /**
     * Milliseconds of the last successful load: the handler's clock time after a server fetch, or
     * the file's modification time after a cache read. Zero makes both the cache read and the next
     * fetch happen.
     */
    public long refresh_inizializewallpaper;
    /**
     * Set true before a worker thread starts and cleared at the end of the runnable, so a second
     * fetch is not started while one is pending.
     */
    public volatile boolean running_inizializewallpaper;
    /**
     * True only while run_inizializewallpaper rewrites the cache file.
     */
    public boolean running_updatecachewallpaper;
    public String SERVERURL_WALLPAPER;
    public String SERVERPOST_WALLPAPER;
    public String CACHEFOLDERPATH_USERWALLPAPER;
    /**
     * Built by inizialize_servervar as the folder path plus "USERWALLPAPER_" plus the user id;
     * null when no user is signed in.
     */
    public String CACHEFILEPATH_USERWALLPAPER;
    /**
     * When true, the next onResume clears it and reloads the list from the cache file before
     * deciding whether to fetch.
     */
    public boolean wallpapercardclick;

    /**
     * Runs on the main looper so inizialize_layout can touch views. Action 0 is success and stamps
     * the refresh time, while action 1 logs an error. The layout is rebuilt in both cases, so the
     * progress spinner is always hidden after a fetch ends.
     */
    private final Handler handler_inizializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        refresh_inizializewallpaper = System.currentTimeMillis();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorUploadTab2", "handler_inizializewallpaper", "Handler received error from runnable", 1, true, authoractivity.activitystatus);
                        break;
                }

                inizialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab2", "handler_inizializewallpaper", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes instead of creating a new one.
        setRetainInstance(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // Drops pending handler messages so no layout rebuild is delivered after destruction.
            handler_inizializewallpaper.removeCallbacksAndMessages(null);
            if (adapter != null) adapter.destroy();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        try {

            // Recomputes the post data and cache path, because a user may have signed in after the
            // view was created.
            inizialize_servervar();

            // With no signed-in user the list is cleared, so inizialize_layout shows the empty
            // text.
            if (authoractivity.user == null || authoractivity.user.get_id() == null || authoractivity.user.get_id().isEmpty()) {

                list_wallpaper = null;
                inizialize_layout();

            } else {

                if (wallpapercardclick) {
                    wallpapercardclick = false;
                    inizialize_cachewallpaper();
                }

                if (authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                    // Starts a fetch only when none is running and either serverurl_refresh
                    // milliseconds have passed since the last load, or the activity's edit or
                    // favorite refresh stamp is newer than it. For example, after onCreateView the
                    // stamp is 0, so now minus 0 exceeds any interval and the first resume
                    // fetches.
                    if (!running_inizializewallpaper && (((System.currentTimeMillis() - refresh_inizializewallpaper) > getResources().getInteger(R.integer.serverurl_refresh) || authoractivity.wallpaperrefresh.get_lasteditrefresh() > refresh_inizializewallpaper || authoractivity.wallpaperrefresh.get_lastfavoriterefresh() > refresh_inizializewallpaper))) {
                        // The flag is set here, before the thread starts, so a second resume in
                        // between cannot launch another thread.
                        running_inizializewallpaper = true;
                        new Thread(runnable_inizializewallpaper(false)).start();
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            authoractivity = (AuthorActivity) getActivity();
            View view = inflater.inflate(R.layout.account_uploads_tab2, container, false);

            list_wallpaper = null;

            recyclerview = view.findViewById(R.id.recyclerview_accounttab2);
            // Item size does not change with content, so the RecyclerView skips relayout of itself
            // on adapter changes.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);

            // Layout setting 1 gives 2 columns and 2 gives 3; 0 or any other value gives a single
            // column.
            int wallpaperlayout = authoractivity.settings.get_wallpaperlayout();
            int columns;
            switch (wallpaperlayout) {
                case 0:
                default:
                    columns = 1;
                    break;
                case 1:
                    columns = 2;
                    break;
                case 2:
                    columns = 3;
                    break;
            }
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(authoractivity, columns, GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);

            adapter = null;
            inizializerecyclerviewstate = false;

            circularprogressview = view.findViewById(R.id.circularprogressbar_accounttab2);
            textviewempty = view.findViewById(R.id.textviewempty_accounttab2);

            // Fetch state is reset with each new view, so the first onResume always fetches.
            running_inizializewallpaper = false;
            refresh_inizializewallpaper = 0;
            running_updatecachewallpaper = false;
            // The endpoint is the configured PHP base URL with the script name appended.
            SERVERURL_WALLPAPER = getResources().getString(R.string.serverurl_phpwallpaper) + "get_userwallpaper.php";
            CACHEFOLDERPATH_USERWALLPAPER = authoractivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userwallpaper);

            // Fills the grid from the cache before the server answers; with the stamp at 0, any
            // existing cache file is read.
            if (authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                inizialize_servervar();
                inizialize_cachewallpaper();
            }

            wallpapercardclick = false;

            return view;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }
    }


/*              ------------------------------------------------------------------------
                                        SERVER DATA
                ------------------------------------------------------------------------   */
    private void inizialize_servervar() {

        try {

            if (authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                // Built only once; the user id is URL-encoded and the leading & lets it follow the
                // control parameter in the body.
                if (SERVERPOST_WALLPAPER == null || SERVERPOST_WALLPAPER.isEmpty())
                    SERVERPOST_WALLPAPER = "&user=" + Uri.encode(authoractivity.user.get_id());

                if (CACHEFILEPATH_USERWALLPAPER == null || CACHEFILEPATH_USERWALLPAPER.isEmpty())
                    CACHEFILEPATH_USERWALLPAPER = CACHEFOLDERPATH_USERWALLPAPER + "USERWALLPAPER_" + authoractivity.user.get_id();

            } else {
                // Clearing both makes the next signed-in user get fresh values instead of the
                // previous user's.
                SERVERPOST_WALLPAPER = null;
                CACHEFILEPATH_USERWALLPAPER = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "inizialize_servervar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }


    private void inizialize_layout() {

        try {

            // The spinner is hidden on every call, including for empty or failed loads.
            circularprogressview.setVisibility(View.GONE);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable state = null;
                // The scroll position is saved before the adapter is replaced, because a new
                // adapter resets the layout manager's position.
                if (recyclerview.getLayoutManager() != null && inizializerecyclerviewstate)
                    state = recyclerview.getLayoutManager().onSaveInstanceState();

                // A new adapter is built from the current list each time rather than updating the
                // old one.
                adapter = new AuthorUploadTab2Adapter(list_wallpaper, authoractivity, this);
                recyclerview.setAdapter(adapter);

                // The first fill posts a scroll to position 0 on the view 100 ms later. Later
                // fills restore the position saved above, if one was saved.
                if (!inizializerecyclerviewstate) {
                    inizializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);

                } else if (state != null) recyclerview.getLayoutManager().onRestoreInstanceState(state);

            } else {

                // A null or empty list hides the grid and shows the empty text.
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "inizialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }


    private void inizialize_cachewallpaper() {

        try {

            // If no user is set, the path is null and this throws NullPointerException, which the
            // catch below logs.
            File cachefile = new File(CACHEFILEPATH_USERWALLPAPER);
            // The file is read only if it is newer than the last load. After a fetch the handler
            // stamps the time after the file was written, so that same file is not read again.
            if (cachefile.exists() && cachefile.lastModified() > refresh_inizializewallpaper) {
                StringBuilder stringbuilder = new StringBuilder();
                try (FileInputStream fileinputstream = new FileInputStream(cachefile);
                     BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }

                // On success the stamp becomes the file's modification time, so onResume measures
                // staleness from the cached data's age. The layout is rebuilt even when parsing
                // fails.
                if (inizialize_wallpaperjsonarray(stringbuilder.toString()))
                    refresh_inizializewallpaper = cachefile.lastModified();
                inizialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "inizialize_cachewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }


    private Runnable runnable_inizializewallpaper(boolean fullrefresh) {

        return () -> {

        Bundle b = new Bundle();
        Message msg = Message.obtain();
        try {

            // Repeats the caller's flag set so the runnable is self-contained.
            running_inizializewallpaper = true;

            // on failure, wait and retry once
            if (run_inizializewallpaper(fullrefresh)) {
                b.putInt("action", 0);
            } else {
                // Waits serverurl_sleep milliseconds, then makes exactly one more attempt; a
                // second failure reports action 1.
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                if (run_inizializewallpaper(fullrefresh)) {
                    b.putInt("action", 0);
                } else {
                    b.putInt("action", 1);
                }
            }

            msg.setData(b);
            // The result goes back through the handler so that view updates happen on the main
            // thread.
            handler_inizializewallpaper.sendMessage(msg);

        } catch (Exception e) {
            // An exception here, such as an interrupted sleep, still sends action 1 so the spinner
            // is hidden and the error is logged.
            b.putInt("action", 1);
            msg.setData(b);
            handler_inizializewallpaper.sendMessage(msg);
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "runnable_inizializewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        // Cleared only after the message is sent, so a new fetch cannot start before this one has
        // reported.
        running_inizializewallpaper = false;
        };
    }


    private boolean run_inizializewallpaper(boolean fullrefresh) {

        try {

            if (authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {

                // Normally requests serverurl_scrolllimit items. A full refresh with more items
                // loaded asks for the loaded count instead. For example, with a limit of 30 and 45
                // loaded, the request uses 45, so the refresh does not shrink the list.
                int scrolllimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

                if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && fullrefresh)
                    scrolllimit = list_wallpaper.size();

                // Form-encoded body: control=<encoded token>&user=<encoded id>&limit=N.
                String postdata = "control=" + Uri.encode(new ClsServerControl(authoractivity).get_control()) + SERVERPOST_WALLPAPER + "&limit=" + scrolllimit;
                StringBuilder stringbuilder;

                URL url = new URL(SERVERURL_WALLPAPER);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                try {
                    httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    // Closing the writer finishes the request body before the response is read.
                    try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream())) {
                        outputstreamwriter.write(postdata);
                        outputstreamwriter.flush();
                    }

                    // Response lines are joined without separators. An HTTP error status makes
                    // getInputStream throw, which the outer catch turns into false.
                    try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                        stringbuilder = new StringBuilder();
                        String line;
                        while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                    }
                } finally {
                    // The connection is released even if writing or reading throws.
                    httpurlconnection.disconnect();
                }

                // Parsing comes before caching, so a response that is not a valid array never
                // overwrites a good cache file.
                boolean inizialize_wallpaperjsonarray = inizialize_wallpaperjsonarray(stringbuilder.toString());

                if (inizialize_wallpaperjsonarray) {
                    try {
                        running_updatecachewallpaper = true;

                        File cachefolder = new File(CACHEFOLDERPATH_USERWALLPAPER);
                        if (!cachefolder.exists()) cachefolder.mkdirs();

                        File cachefile = new File(CACHEFILEPATH_USERWALLPAPER);
                        // The old file is deleted and a new one written with the whole response. A
                        // write failure is only logged, and the method still returns the parse
                        // result.
                        if (cachefile.exists()) cachefile.delete();

                        if (cachefile.createNewFile()) {
                            try (FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                                 OutputStreamWriter cachefilewriter = new OutputStreamWriter(fileoutputstream)) {
                                cachefilewriter.append(stringbuilder.toString());
                                cachefilewriter.flush();
                                fileoutputstream.flush();
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorUploadTab2", "run_inizializewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
                    }
                }

                running_updatecachewallpaper = false;

                return inizialize_wallpaperjsonarray;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "run_inizializewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        // Reached when no user is signed in or a request step threw; the runnable then retries
        // once.
        return false;
    }


    private boolean inizialize_wallpaperjsonarray(String jsonarray) {

        try {

            // The list is replaced only after the whole array parsed. Null or empty input, or a
            // parse error partway through, keeps the current list and returns false.
            List<ClsWallpaper> parsedlist = new ArrayList<>();

            if (jsonarray != null && !jsonarray.isEmpty()) {

                // Each element must contain every field read below. A missing key or wrong type
                // throws, and the whole parse fails, leaving the previous list in place.
                JSONArray json = new JSONArray(jsonarray);
                for (int i = 0; i < json.length(); i++) {

                    JSONObject jsonobject = json.getJSONObject(i);

                    ClsWallpaper wallpaper = new ClsWallpaper();
                    wallpaper.id = jsonobject.getString("id");
                    wallpaper.user = jsonobject.getString("user");
                    wallpaper.url = jsonobject.getString("url");
                    wallpaper.tags = jsonobject.getString("tags");
                    wallpaper.date = jsonobject.getString("date");
                    wallpaper.thumb = jsonobject.getString("thumb");
                    wallpaper.resolution = jsonobject.getString("resolution");
                    wallpaper.title = jsonobject.getString("title");
                    wallpaper.credit = jsonobject.getString("credit");
                    wallpaper.size = jsonobject.getString("size");
                    wallpaper.downloads = jsonobject.getInt("downloads");
                    wallpaper.colorpalette = jsonobject.getInt("colorpalette");
                    wallpaper.text = jsonobject.getString("text");
                    parsedlist.add(wallpaper);
                }

                // The finished list is published in one assignment, so the main thread never sees
                // a partly built list. "[]" gives an empty list and true, which shows the empty
                // text.
                list_wallpaper = parsedlist;
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "inizialize_wallpaperjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return false;
    }


/*              ------------------------------------------------------------------------
                                       EXTERNAL METHODS
                ------------------------------------------------------------------------   */
    void reinizialize_wallpaper() {

        try {
            // Package-private entry for a full refresh that keeps the loaded item count. It is
            // ignored while a fetch is already running.
            if (!running_inizializewallpaper) {
                running_inizializewallpaper = true;
                new Thread(runnable_inizializewallpaper(true)).start();
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2", "reinizialize_wallpaper", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }
}

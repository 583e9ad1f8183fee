/*
 * Shows one tag's homescreen setups in a grid, refreshed from the server with a per-tag cache
 * file. onCreateView reads the tag from the search field, clears the state left by any earlier tag
 * and first parses that tag's cache file into list_homescreen. It then runs the first-page request
 * on a worker thread. The worker parses the answer into the same list, overwrites the cache and
 * posts to a main-looper handler, which timestamps the data and attaches a new TagTab4Adapter. One
 * flag serialises fetches and drives the spinner; a second guards the cache file against
 * concurrent writers.
 */
package com.garmera.creative.tag;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsHomescreen;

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

/**
 * The tag screen's homescreens tab (written from TagActivity, TagAdapter and TagTab4Adapter, which
 * read its members). It lists the homescreens of the tag in the screen's search field: the cached
 * list of that tag first, then the first page from get_taghomescreen.php on a worker thread, handed
 * back through the handler. TagTab4Adapter loads the next pages and rewrites the same cache file.
 */
public class TagTab4 extends Fragment {

    private TagActivity tagactivity;
    private List<ClsHomescreen> list_homescreen;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    public TagTab4Adapter adapter;
    public String tag;
    /**
     * Age marker of the list on screen: 0 after onCreateView, the cache file's modification time
     * after it is read, and the current time after a fetch succeeds. It is passed to each new
     * TagTab4Adapter.
     */
    public long refresh_inizializehomescreen;
    /**
     * Set when a fetch starts; the worker clears it only if the tab still shows the tag it
     * fetched.
     */
    public boolean running_inizializehomescreen;
    /**
     * Guards the cache file so overlapping writers do not open it at once; a writer that finds it
     * set skips writing.
     */
    public boolean running_updatecachehomescreen;
    public String CACHEFOLDERPATH_HOMESCREENTAG;
    /**
     * The tag is part of the file name, so each tag has its own cached first page.
     */
    public String CACHEFILEPATH_HOMESCREEN;

    /**
     * Bound to the main looper because it updates views; the worker posts action 0 after a
     * successful try and 1 after two failures or an exception.
     */
    private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A failed load keeps the previous list and timestamp; only the error is reported.
                if (msg.getData().getInt("action") == 0) refresh_inizializehomescreen = System.currentTimeMillis();
                else new ClsError().add_error(tagactivity, "TagTab4", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                // Runs in both cases, so the spinner and the empty text always reflect the final
                // state.
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab4", "handler_inizializehomescreen", e.getMessage(), 1, true, tagactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            tagactivity = (TagActivity) getActivity();
            View view = inflater.inflate(R.layout.search_tab, container, false);

            // Read each time the view is built: TagActivity detaches and attaches the tab to run a
            // new query.
            tag = tagactivity.searchview.getQuery().toString();
            // The same fragment instance is reused across tag changes, so each list, flag and path
            // is reset for the new tag.
            list_homescreen = null;
            adapter = null;
            running_inizializehomescreen = false;
            running_updatecachehomescreen = false;
            refresh_inizializehomescreen = 0;
            CACHEFOLDERPATH_HOMESCREENTAG = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreentag);
            CACHEFILEPATH_HOMESCREEN = CACHEFOLDERPATH_HOMESCREENTAG + "HOMESCREEN_" + tag;

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            // The stored layout setting plus one is used as the column count when it lies in 1 to
            // 3; anything else gives a single column. For example, setting 0 gives 1 column and
            // setting 2 gives 3.
            int columns = new ClsSettings(tagactivity).get_homescreenlayout() + 1;
            recyclerview.setLayoutManager(new GridLayoutManager(tagactivity, columns < 1 || columns > 3 ? 1 : columns, GridLayoutManager.VERTICAL, false));
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // Each pull calls reinizialize_homescreen, which refuses to start a second fetch while
            // one runs.
            swiperefreshlayout.setOnRefreshListener(this::reinizialize_homescreen);

            // Shows the cached list at once and then asks the server; an empty tag skips both and
            // only lays out the empty state.
            if (!tag.isEmpty()) {
                inizialize_cachehomescreen();
                reinizialize_homescreen();
            } else inizialize_layout();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4", "onCreateView", e.getMessage(), 0, true, tagactivity.activitystatus);
            // With no view returned the tab stays blank; the error has been reported.
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Removes any result message still waiting, so it is not delivered to a tab whose
            // views are gone.
            handler_inizializehomescreen.removeCallbacksAndMessages(null);
            if (adapter != null) adapter.destroy();
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4", "onDestroyView", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
        super.onDestroyView();
    }

    private void inizialize_layout() {
        try {
            // The spinner follows the load flag: on while a fetch is pending and off once the
            // worker has cleared it.
            swiperefreshlayout.setRefreshing(running_inizializehomescreen);
            if (list_homescreen != null && list_homescreen.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                // Recreated on every layout pass, so the adapter always starts from the whole
                // current list and its timestamp.
                adapter = new TagTab4Adapter(list_homescreen, refresh_inizializehomescreen, tagactivity, this);
                recyclerview.setAdapter(adapter);
            } else {
                recyclerview.setVisibility(View.GONE);
                // An empty list shows the empty text only when no fetch is pending.
                textviewempty.setVisibility(running_inizializehomescreen ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4", "inizialize_layout", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    private void inizialize_cachehomescreen() {
        try {
            File cachefile = new File(CACHEFILEPATH_HOMESCREEN);
            // Only a file newer than the shown data is read; after onCreateView the timestamp is
            // 0, so any existing file is newer.
            if (cachefile.exists() && cachefile.lastModified() > refresh_inizializehomescreen) {
                StringBuilder stringbuilder = new StringBuilder();
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(cachefile)))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
                // On a failed parse the timestamp stays unchanged and the layout shows whatever
                // list is current.
                if (inizialize_homescreenjsonarray(stringbuilder.toString())) refresh_inizializehomescreen = cachefile.lastModified();
                inizialize_layout();
            }
        } catch (Exception e) {
            // Errors here are reported without stopping the network load started right after.
            new ClsError().add_error(tagactivity, "TagTab4", "inizialize_cachehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
    }

    private final Runnable runnable_inizializehomescreen = () -> {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        // Remembered so that, after both tries, the worker can tell whether the tab has since
        // moved to another tag.
        String runtag = tag;
        try {
            // on failure, wait and retry once
            if (run_inizializehomescreen()) bundle.putInt("action", 0);
            else {
                // Sleeps serverurl_sleep milliseconds on the worker thread before the single
                // retry.
                Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                bundle.putInt("action", run_inizializehomescreen() ? 0 : 1);
            }
        } catch (Exception e) {
            bundle.putInt("action", 1);
            new ClsError().add_error(tagactivity, "TagTab4", "runnable_inizializehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        // the tab was re-created for another tag: its own load owns the flag and the layout
        if (!runtag.equals(tag)) return;
        // Cleared before the message is sent, so the handler's layout pass turns the spinner off.
        running_inizializehomescreen = false;
        msg.setData(bundle);
        handler_inizializehomescreen.sendMessage(msg);
    };

    /** The first page of the tag; on success the list is replaced and the cache file rewritten. */
    private boolean run_inizializehomescreen() {
        // Declared outside the try so the finally block can release the connection on every exit
        // path, including exceptions.
        HttpURLConnection httpurlconnection = null;
        try {
            String runtag = tag;
            // Captured at the start, so the response for this tag goes to this tag's file even if
            // the path field changes meanwhile.
            String cachefilepath = CACHEFILEPATH_HOMESCREEN;
            // Requests the first page of the tag with lastlimit 0 and the scroll limit as page
            // size; the control value and the tag are URL-encoded.
            String postdata = "control=" + Uri.encode(new ClsServerControl(tagactivity).get_control()) + "&tag=" + Uri.encode(runtag)
                    + "&lastlimit=0&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
            // The endpoint is appended to the homescreen server base URL from resources.
            httpurlconnection = (HttpURLConnection) new URL(tagactivity.getResources().getString(R.string.serverurl_phphomescreen) + "get_taghomescreen.php").openConnection();
            httpurlconnection.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setRequestMethod("POST");
            try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream())) {
                outputstreamwriter.write(postdata);
            }
            StringBuilder stringbuilder = new StringBuilder();
            // Lines are joined without separators, which leaves JSON intact because line breaks in
            // it are only whitespace between tokens.
            try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                String line;
                while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
            }
            // Disconnects on the normal path; the finally block also covers exceptions thrown
            // while writing or reading.
            httpurlconnection.disconnect();

            // the tab now shows another tag: leave its list and cache untouched
            if (!runtag.equals(tag)) return true;
            // Empty or invalid JSON returns false, which leads the runnable to its one retry, with
            // the list left as it was.
            if (!inizialize_homescreenjsonarray(stringbuilder.toString())) return false;
            // When another cache write is in progress this one is skipped, but the result still
            // counts as success because the list is already replaced.
            if (!running_updatecachehomescreen) {
                running_updatecachehomescreen = true;
                File cachefolder = new File(CACHEFOLDERPATH_HOMESCREENTAG);
                if (!cachefolder.exists()) cachefolder.mkdirs();
                // Opened without append, so the file always holds exactly the last fetched first
                // page, written in the platform default charset.
                try (FileOutputStream fileoutputstream = new FileOutputStream(cachefilepath, false)) {
                    fileoutputstream.write(stringbuilder.toString().getBytes());
                }
                running_updatecachehomescreen = false;
            }
            return true;
        } catch (Exception e) {
            // Resets the write guard in case the cache write threw, so later writes are not
            // blocked.
            running_updatecachehomescreen = false;
            new ClsError().add_error(tagactivity, "TagTab4", "run_inizializehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
        } finally {
            // Runs after both the return statements and the catch, so each exit path reaches a
            // disconnect.
            if (httpurlconnection != null) httpurlconnection.disconnect();
        }
        return false;
    }

    /** Replaces the list with the homescreens of a JSON array, under the keys TagTab4Adapter reads. */
    private boolean inizialize_homescreenjsonarray(String data) {
        try {
            // Null or empty input returns false and leaves list_homescreen as it was.
            if (data != null && !data.isEmpty()) {
                JSONArray jsonarray = new JSONArray(data);
                // Filled separately and published only after every element parsed, so one bad
                // element throws and keeps the previous list.
                List<ClsHomescreen> list = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreen = new ClsHomescreen();
                    homescreen.id = jsonobject.getString("id");
                    homescreen.user = jsonobject.getString("user");
                    homescreen.url = jsonobject.getString("url");
                    homescreen.date = jsonobject.getString("date");
                    homescreen.launchername = jsonobject.getString("launchername");
                    homescreen.launcherurl = jsonobject.getString("launcherurl");
                    homescreen.widgetname = jsonobject.getString("widgetname");
                    homescreen.widgetprovider = jsonobject.getString("widgetprovider");
                    homescreen.widgeturl = jsonobject.getString("widgeturl");
                    homescreen.iconname = jsonobject.getString("iconname");
                    homescreen.iconurl = jsonobject.getString("iconurl");
                    homescreen.wallpaperid = jsonobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jsonobject.getString("wallpaperurl");
                    homescreen.info = jsonobject.getString("info");
                    homescreen.launcherbackup = jsonobject.getString("launcherbackup");
                    homescreen.tags = jsonobject.getString("tags");
                    homescreen.text = jsonobject.getString("text");
                    // colorpalette is read as an int; all other fields are read as strings, and a
                    // missing key throws.
                    homescreen.colorpalette = jsonobject.getInt("colorpalette");
                    list.add(homescreen);
                }
                // An empty array yields an empty list and returns true, so the layout shows the
                // empty text.
                list_homescreen = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4", "inizialize_homescreenjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Loads the tag's first page again (pull to refresh, a page of duplicates); ignored while a load runs. */
    public void reinizialize_homescreen() {
        try {
            // A fetch starts only when none runs and the tag is not empty. Otherwise the spinner
            // is set from the flag, which switches off a pull spinner when no fetch runs and keeps
            // it when one does.
            if (!running_inizializehomescreen && tag != null && !tag.isEmpty()) {
                running_inizializehomescreen = true;
                swiperefreshlayout.setRefreshing(true);
                // Each load gets a new thread; the runnable ends the load by clearing the flag for
                // the same tag.
                new Thread(runnable_inizializehomescreen).start();
            } else swiperefreshlayout.setRefreshing(running_inizializehomescreen);
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4", "reinizialize_homescreen", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }
}

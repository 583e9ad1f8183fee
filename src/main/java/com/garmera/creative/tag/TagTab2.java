/*
 * Follows the same state machine as the posts tab, but for a single list of wallpapers shown in a
 * grid. onCreateView resets the state for the current query, applies the cache file synchronously,
 * then starts one worker. The worker fetches and parses the first page, rewrites the cache file,
 * clears the running flag and posts a result code to the main-looper handler. The handler stamps
 * the time on success and rebuilds the adapter either way. Shared state lives in the tag, the
 * list, the two running flags and the refresh stamp, all of which the adapter can also read.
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

/**
 * The tag screen's wallpaper tab (written from TagActivity, TagAdapter and TagTab2Adapter, which
 * read its members). It lists the wallpapers of the tag in the screen's search field: the cached
 * list of that tag first, then the first page from get_tagwallpaper.php on a worker thread, handed
 * back through the handler. TagTab2Adapter loads the next pages and rewrites the same cache file.
 */
public class TagTab2 extends Fragment {

    /**
     * Set from getActivity in onCreateView. The cast ties the tab to TagActivity, which supplies
     * resources, the cache directory and the status passed with each error.
     */
    private TagActivity tagactivity;
    private List<ClsWallpaper> list_wallpaper;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    public TagTab2Adapter adapter;
    public String tag;
    /**
     * Time in milliseconds of the list last applied: the cache file's lastModified, or the moment
     * the handler saw a successful load. A value of 0 means nothing has been applied yet.
     */
    public long refresh_inizializewallpaper;
    /**
     * True from the moment reinizialize_wallpaper starts a thread until that worker finishes. It
     * blocks a second load and drives both the spinner and the empty text.
     */
    public boolean running_inizializewallpaper;
    /**
     * Held while the cache file is being written. A load that finds it set skips its write.
     */
    public boolean running_updatecachewallpaper;
    public String CACHEFOLDERPATH_WALLPAPERTAG;
    /**
     * One file per tag, for example folder + "WALLPAPER_sunset". The folder resource needs its own
     * trailing separator, since the name is joined by string concatenation.
     */
    public String CACHEFILEPATH_WALLPAPER;

    private final Handler handler_inizializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The stamp is the main thread's clock when the message is handled.
                if (msg.getData().getInt("action") == 0) refresh_inizializewallpaper = System.currentTimeMillis();
                else new ClsError().add_error(tagactivity, "TagTab2", "handler_inizializewallpaper", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                // Rebuilt after a failure too, which stops the spinner and keeps a list that came
                // from the cache.
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab2", "handler_inizializewallpaper", e.getMessage(), 1, true, tagactivity.activitystatus);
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
            // Clears the previous query's results so that nothing from an earlier tag survives a
            // re-attach.
            list_wallpaper = null;
            adapter = null;
            // A worker still running for a different tag returns early without touching this flag
            // or the handler.
            running_inizializewallpaper = false;
            running_updatecachewallpaper = false;
            refresh_inizializewallpaper = 0;
            CACHEFOLDERPATH_WALLPAPERTAG = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpapertag);
            // Rebuilt for each query. A fetch copies it at its start, so it writes to the path of
            // its own tag.
            CACHEFILEPATH_WALLPAPER = CACHEFOLDERPATH_WALLPAPERTAG + "WALLPAPER_" + tag;

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            // The setting is shifted by one and only 1 to 3 columns are accepted. Examples: 0
            // gives 1 column and 2 gives 3, while 3 becomes 4 and -1 becomes 0, and both of those
            // fall back to 1.
            int columns = new ClsSettings(tagactivity).get_wallpaperlayout() + 1;
            recyclerview.setLayoutManager(new GridLayoutManager(tagactivity, columns < 1 || columns > 3 ? 1 : columns, GridLayoutManager.VERTICAL, false));
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            swiperefreshlayout.setOnRefreshListener(this::reinizialize_wallpaper);

            // With an empty query there is no read and no request. The list is null and nothing is
            // running, so the layout shows the empty text.
            if (!tag.isEmpty()) {
                // The cache is applied synchronously first, so the grid fills at once, and the
                // server's answer replaces it later.
                inizialize_cachewallpaper();
                reinizialize_wallpaper();
            } else inizialize_layout();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "onCreateView", e.getMessage(), 0, true, tagactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Drops any result still queued so the handler cannot rebuild an adapter on views
            // being destroyed.
            handler_inizializewallpaper.removeCallbacksAndMessages(null);
            if (adapter != null) adapter.destroy();
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "onDestroyView", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
        super.onDestroyView();
    }

    /**
     * Must run on the main thread, and it builds a new adapter on each call. The empty text is
     * shown only when the list is null or empty and no load is running, so during a first load
     * without a cache only the spinner is visible.
     */
    private void inizialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(running_inizializewallpaper);
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                adapter = new TagTab2Adapter(list_wallpaper, refresh_inizializewallpaper, tagactivity, this);
                recyclerview.setAdapter(adapter);
            } else {
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(running_inizializewallpaper ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "inizialize_layout", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    private void inizialize_cachewallpaper() {
        try {
            File cachefile = new File(CACHEFILEPATH_WALLPAPER);
            // The file is read only if it is newer than the stamp. At 0 any existing file
            // qualifies, and afterwards the same file is skipped because the stamp equals its
            // lastModified.
            if (cachefile.exists() && cachefile.lastModified() > refresh_inizializewallpaper) {
                StringBuilder stringbuilder = new StringBuilder();
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(cachefile)))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
                // The stamp moves only on a successful parse. A malformed file leaves the list
                // unchanged.
                if (inizialize_wallpaperjsonarray(stringbuilder.toString())) refresh_inizializewallpaper = cachefile.lastModified();
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "inizialize_cachewallpaper", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
    }

    /**
     * A single instance is reused by every thread started. querytag records which query this run
     * belongs to.
     */
    private final Runnable runnable_inizializewallpaper = () -> {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        String querytag = tag;
        try {
            // on failure, wait and retry once
            if (run_inizializewallpaper()) bundle.putInt("action", 0);
            else {
                // An interrupt during the sleep lands in the catch and reports failure with action
                // 1.
                Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                // The second fetch runs whatever the current tag is. If the tag changed, the fetch
                // returns true without parsing, and the check below still returns before posting.
                bundle.putInt("action", run_inizializewallpaper() ? 0 : 1);
            }
        } catch (Exception e) {
            bundle.putInt("action", 1);
            new ClsError().add_error(tagactivity, "TagTab2", "runnable_inizializewallpaper", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        if (!querytag.equals(tag)) return;
        // Cleared on the worker before posting, so inizialize_layout in the handler sees false and
        // stops the spinner.
        running_inizializewallpaper = false;
        msg.setData(bundle);
        handler_inizializewallpaper.sendMessage(msg);
    };

    /** The first page of the tag; on success the list is replaced and the cache file rewritten. */
    private boolean run_inizializewallpaper() {
        try {
            String querytag = tag;
            String cachefilepath = CACHEFILEPATH_WALLPAPER;
            // A form-encoded body with each value passed through Uri.encode. lastlimit=0 asks for
            // the first page, and the page size comes from resources.
            String postdata = "control=" + Uri.encode(new ClsServerControl(tagactivity).get_control()) + "&tag=" + Uri.encode(querytag)
                    + "&lastlimit=0&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
            HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(tagactivity.getResources().getString(R.string.serverurl_phpwallpaper) + "get_tagwallpaper.php").openConnection();
            StringBuilder stringbuilder = new StringBuilder();
            try {
                httpurlconnection.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");
                // Closing the writer sends the body. getInputStream then throws an IOException for
                // an error status, which ends in the outer catch and a return of false.
                try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream())) {
                    outputstreamwriter.write(postdata);
                }
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
            } finally {
                // Runs in finally, so the connection is released even when writing or reading
                // fails.
                httpurlconnection.disconnect();
            }

            // a newer query replaced this tag: its results are dropped
            if (!querytag.equals(tag)) return true;
            // A response that cannot be parsed leaves both the list and the cache file as they
            // were.
            if (!inizialize_wallpaperjsonarray(stringbuilder.toString())) return false;
            if (!running_updatecachewallpaper) {
                running_updatecachewallpaper = true;
                File cachefolder = new File(CACHEFOLDERPATH_WALLPAPERTAG);
                // The write sits outside any inner catch. If it fails, the outer catch clears the
                // flag and returns false even though the list was already replaced, and the
                // runnable then sleeps and fetches again.
                if (!cachefolder.exists()) cachefolder.mkdirs();
                // Opened with append false, so the file is truncated and then holds exactly this
                // response.
                try (FileOutputStream fileoutputstream = new FileOutputStream(cachefilepath, false)) {
                    fileoutputstream.write(stringbuilder.toString().getBytes());
                }
                running_updatecachewallpaper = false;
            }
            return true;
        } catch (Exception e) {
            running_updatecachewallpaper = false;
            new ClsError().add_error(tagactivity, "TagTab2", "run_inizializewallpaper", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Replaces the list with the wallpapers of a JSON array, under the keys TagTab2Adapter reads. */
    private boolean inizialize_wallpaperjsonarray(String data) {
        try {
            // Null or empty data returns false and keeps the list. An empty array "[]" returns
            // true with an empty list, so the empty text shows.
            if (data != null && !data.isEmpty()) {
                JSONArray jsonarray = new JSONArray(data);
                List<ClsWallpaper> list = new ArrayList<>();
                // A missing key or a value of the wrong type throws and rejects the whole array.
                // The new list stays local until the end, so the old one is kept.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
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
                    list.add(wallpaper);
                }
                list_wallpaper = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "inizialize_wallpaperjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Loads the tag's first page again (pull to refresh, a page of duplicates); ignored while a load runs. */
    public void reinizialize_wallpaper() {
        try {
            // The flag is set on the main thread before the thread starts, so a swipe during a
            // load takes the else branch.
            if (!running_inizializewallpaper && tag != null && !tag.isEmpty()) {
                running_inizializewallpaper = true;
                swiperefreshlayout.setRefreshing(true);
                new Thread(runnable_inizializewallpaper).start();
            } else swiperefreshlayout.setRefreshing(running_inizializewallpaper);
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab2", "reinizialize_wallpaper", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }
}

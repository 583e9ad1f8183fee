/*
 * Shows one tag's ringtones in a grid and keeps them current with the server. onCreateView resets
 * all state for the tag read from the search field and shows that tag's cache file at once. It
 * then starts a worker thread that fetches the first page, parses it into list_ringtones and
 * rewrites the cache. The worker reports through a main-looper handler, which stamps the refresh
 * time and builds a fresh TagTab3Adapter from the list. running_inizializeringtones allows one
 * fetch at a time and drives the pull-to-refresh spinner; running_updatecacheringtones keeps two
 * writers off the cache file.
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
import com.garmera.creative.cls.ClsRingtones;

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
 * The tag screen's ringtones tab (written from TagActivity, TagAdapter and TagTab3Adapter, which
 * read its members). It lists the ringtones of the tag in the screen's search field: the cached
 * list of that tag first, then the first page from get_tagringtones.php on a worker thread, handed
 * back through the handler. TagTab3Adapter plays them, loads the next pages and rewrites the same
 * cache file; TagActivity stops its audio through adapter.
 */
public class TagTab3 extends Fragment {

    private TagActivity tagactivity;
    private List<ClsRingtones> list_ringtones;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    public TagTab3Adapter adapter;
    public String tag;
    /**
     * Time in milliseconds of the data on screen: 0 until something loads, the cache file's
     * modification time after a cache read, and the clock time after a successful fetch. Each new
     * adapter receives it.
     */
    public long refresh_inizializeringtones;
    /**
     * True from the start of a fetch until its worker finishes for the same tag.
     */
    public boolean running_inizializeringtones;
    /**
     * Held while a cache write is under way, so a second writer skips its write instead of opening
     * the same file.
     */
    public boolean running_updatecacheringtones;
    public String CACHEFOLDERPATH_RINGTONESTAG;
    /**
     * One cache file per tag, so switching tags never shows another tag's cached list; for the tag
     * rock it is RINGTONES_rock inside the tag folder.
     */
    public String CACHEFILEPATH_RINGTONES;

    /**
     * Runs on the main thread, so the worker thread never touches views itself. Action 0 means the
     * fetch succeeded; any other value means both tries failed.
     */
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only a success advances the timestamp; on failure the list from the cache, if
                // any, stays in place.
                if (msg.getData().getInt("action") == 0) refresh_inizializeringtones = System.currentTimeMillis();
                else new ClsError().add_error(tagactivity, "TagTab3", "handler_inizializeringtones", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                // Called on failure too, so the spinner stops and the empty text appears when
                // there is nothing to show.
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab3", "handler_inizializeringtones", e.getMessage(), 1, true, tagactivity.activitystatus);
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
            // Cleared because the fragment object survives detach and attach, so fields from the
            // previous tag would otherwise carry into the new view.
            list_ringtones = null;
            adapter = null;
            running_inizializeringtones = false;
            running_updatecacheringtones = false;
            refresh_inizializeringtones = 0;
            CACHEFOLDERPATH_RINGTONESTAG = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonestag);
            CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAG + "RINGTONES_" + tag;

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            // The setting plus one gives the column count, and only 1 to 3 are kept. For example,
            // setting 2 gives 3 columns, while setting 3 gives 4, which falls back to 1.
            int columns = new ClsSettings(tagactivity).get_ringtoneslayout() + 1;
            recyclerview.setLayoutManager(new GridLayoutManager(tagactivity, columns < 1 || columns > 3 ? 1 : columns, GridLayoutManager.VERTICAL, false));
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // A pull while a fetch runs is absorbed by reinizialize_ringtones, which only resyncs
            // the spinner.
            swiperefreshlayout.setOnRefreshListener(this::reinizialize_ringtones);

            // The cache comes first so a stored list shows before the network answers. With an
            // empty tag there is nothing to query, so the layout shows the empty text.
            if (!tag.isEmpty()) {
                inizialize_cacheringtones();
                reinizialize_ringtones();
            } else inizialize_layout();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab3", "onCreateView", e.getMessage(), 0, true, tagactivity.activitystatus);
            // A null view leaves the fragment without a layout; the error has already been
            // reported.
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Drops a result still queued for the main thread, so handleMessage cannot run against
            // views that are being destroyed.
            handler_inizializeringtones.removeCallbacksAndMessages(null);
            if (adapter != null) adapter.destroy();
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab3", "onDestroyView", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
        super.onDestroyView();
    }

    private void inizialize_layout() {
        try {
            // Mirrors the load flag, so the spinner stays while a fetch runs and stops once the
            // worker has cleared the flag.
            swiperefreshlayout.setRefreshing(running_inizializeringtones);
            if (list_ringtones != null && list_ringtones.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                // A new adapter is built every time with the current list and timestamp, rather
                // than updating the old one.
                adapter = new TagTab3Adapter(list_ringtones, refresh_inizializeringtones, tagactivity, this);
                recyclerview.setAdapter(adapter);
            } else {
                recyclerview.setVisibility(View.GONE);
                // With no items, the empty text is held back while a fetch may still bring some.
                textviewempty.setVisibility(running_inizializeringtones ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab3", "inizialize_layout", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    private void inizialize_cacheringtones() {
        try {
            File cachefile = new File(CACHEFILEPATH_RINGTONES);
            // The file is read only if it is newer than the data on screen; with the timestamp at
            // 0 after onCreateView, any existing file qualifies.
            if (cachefile.exists() && cachefile.lastModified() > refresh_inizializeringtones) {
                StringBuilder stringbuilder = new StringBuilder();
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(cachefile)))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
                // The timestamp takes the file's time only when parsing succeeded; a corrupt file
                // leaves the list null and the timestamp at 0.
                if (inizialize_ringtonesjsonarray(stringbuilder.toString())) refresh_inizializeringtones = cachefile.lastModified();
                inizialize_layout();
            }
        } catch (Exception e) {
            // Failures here are logged and otherwise ignored; the network load that follows still
            // runs.
            new ClsError().add_error(tagactivity, "TagTab3", "inizialize_cacheringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
    }

    private final Runnable runnable_inizializeringtones = () -> {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        // Captures the tag this fetch is for, to compare with the field once both tries have
        // finished.
        String querytag = tag;
        try {
            // on failure, wait and retry once
            if (run_inizializeringtones()) bundle.putInt("action", 0);
            else {
                // The pause between the two tries is the serverurl_sleep resource in milliseconds,
                // spent on the worker thread.
                Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                bundle.putInt("action", run_inizializeringtones() ? 0 : 1);
            }
        } catch (Exception e) {
            bundle.putInt("action", 1);
            new ClsError().add_error(tagactivity, "TagTab3", "runnable_inizializeringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        // For a stale result, neither the flag nor the layout is touched, since the view for the
        // new tag owns both.
        if (!querytag.equals(tag)) return;
        // Cleared before posting, so inizialize_layout sees false and stops the spinner.
        running_inizializeringtones = false;
        msg.setData(bundle);
        handler_inizializeringtones.sendMessage(msg);
    };

    /** The first page of the tag; on success the list is replaced and the cache file rewritten. */
    private boolean run_inizializeringtones() {
        try {
            String querytag = tag;
            // Captured with the tag, so the response is written to the file of the tag it was
            // requested for.
            String cachefilepath = CACHEFILEPATH_RINGTONES;
            // Asks for the first page, with lastlimit 0 and the scroll limit as page size. Both
            // the tag and the control value are URL-encoded for the form body.
            String postdata = "control=" + Uri.encode(new ClsServerControl(tagactivity).get_control()) + "&tag=" + Uri.encode(querytag)
                    + "&lastlimit=0&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
            HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(tagactivity.getResources().getString(R.string.serverurl_phpringtones) + "get_tagringtones.php").openConnection();
            httpurlconnection.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setDoInput(true);
            // doOutput lets the body be written; the response is read once the input stream is
            // opened.
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setRequestMethod("POST");
            StringBuilder stringbuilder = new StringBuilder();
            try {
                try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream())) {
                    outputstreamwriter.write(postdata);
                }
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
            } finally {
                // Released whether or not the exchange succeeded; an exception still reaches the
                // outer catch, and the method returns false.
                httpurlconnection.disconnect();
            }

            // a newer query replaced this tag: its results are dropped
            if (!querytag.equals(tag)) return true;
            // Empty or unparseable data returns false, which makes the runnable retry once; the
            // list keeps its earlier content.
            if (!inizialize_ringtonesjsonarray(stringbuilder.toString())) return false;
            // If a cache write is already under way, this one is skipped. The list was already
            // updated, so the result still counts as success.
            if (!running_updatecacheringtones) {
                running_updatecacheringtones = true;
                File cachefolder = new File(CACHEFOLDERPATH_RINGTONESTAG);
                if (!cachefolder.exists()) cachefolder.mkdirs();
                // false truncates the file, so the cache holds exactly the latest first page,
                // encoded in the platform default charset.
                try (FileOutputStream fileoutputstream = new FileOutputStream(cachefilepath, false)) {
                    fileoutputstream.write(stringbuilder.toString().getBytes());
                }
                running_updatecacheringtones = false;
            }
            return true;
        } catch (Exception e) {
            // Releases the write guard if the write threw; otherwise every later write would be
            // skipped.
            running_updatecacheringtones = false;
            new ClsError().add_error(tagactivity, "TagTab3", "run_inizializeringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Replaces the list with the ringtones of a JSON array, under the keys TagTab3Adapter reads. */
    private boolean inizialize_ringtonesjsonarray(String data) {
        try {
            // Null or empty input returns false without touching the list.
            if (data != null && !data.isEmpty()) {
                JSONArray jsonarray = new JSONArray(data);
                // Elements go into a separate list that is assigned only after all of them parsed.
                // A missing key or wrong type in any element throws and leaves list_ringtones as
                // it was.
                List<ClsRingtones> list = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = new ClsRingtones();
                    ringtones.id = jsonobject.getString("id");
                    ringtones.user = jsonobject.getString("user");
                    ringtones.url = jsonobject.getString("url");
                    ringtones.tags = jsonobject.getString("tags");
                    ringtones.date = jsonobject.getString("date");
                    ringtones.size = jsonobject.getString("size");
                    ringtones.title = jsonobject.getString("title");
                    ringtones.author = jsonobject.getString("author");
                    ringtones.duration = jsonobject.getString("duration");
                    ringtones.text = jsonobject.getString("text");
                    // downloads is read as an int; every other field is read as a string.
                    ringtones.downloads = jsonobject.getInt("downloads");
                    list.add(ringtones);
                }
                // An empty array still succeeds and gives an empty list, so the layout shows the
                // empty text.
                list_ringtones = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab3", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Loads the tag's first page again (pull to refresh, a page of duplicates); ignored while a load runs. */
    public void reinizialize_ringtones() {
        try {
            // Starts a fetch only when none is running and a tag exists. Otherwise the spinner is
            // set to the flag, which stops a pull spinner when nothing loads and keeps it while a
            // fetch is already running.
            if (!running_inizializeringtones && tag != null && !tag.isEmpty()) {
                running_inizializeringtones = true;
                swiperefreshlayout.setRefreshing(true);
                // Each load gets a new thread; the runnable clears the flag when it finishes for
                // the same tag.
                new Thread(runnable_inizializeringtones).start();
            } else swiperefreshlayout.setRefreshing(running_inizializeringtones);
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab3", "reinizialize_ringtones", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }
}

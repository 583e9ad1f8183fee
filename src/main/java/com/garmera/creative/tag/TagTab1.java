/*
 * Shares its state between the main thread and one worker at a time: tag, the two parallel lists,
 * the running flags and the refresh timestamp. onCreateView resets that state for the current
 * query, applies the cache file synchronously and then starts the worker. The worker fetches and
 * parses the first page, rewrites the cache, clears the running flag and posts a result code to
 * the main-looper handler. The handler stamps the time on success and rebuilds the adapter either
 * way. The worker and the fetch both keep the tag they started with and drop their result when the
 * query has changed meanwhile.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsPost;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tag screen's posts tab (written from TagActivity, TagAdapter and TagTab1Adapter, which read
 * its members). It lists the posts of the tag in the screen's search field, each with its author:
 * the cached list of that tag first, then the first page from get_tagpost.php on a worker thread,
 * handed back through the handler. TagTab1Adapter loads the next pages and rewrites the same cache
 * file, and keeps the card caches under the CACHEFOLDERPATH_* folders.
 */
public class TagTab1 extends Fragment {

    /**
     * Set from getActivity in onCreateView. The cast means the tab only works inside TagActivity,
     * which also supplies resources, the cache directory and the status passed with each error.
     */
    private TagActivity tagactivity;
    /**
     * list_post and list_user are parallel, so index i of each describes the same row. Both lists
     * are replaced whole and never edited here.
     */
    private List<ClsPost> list_post;
    private List<ClsUser> list_user;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    public TagTab1Adapter adapter;
    public String tag;
    /**
     * Time in milliseconds of the data last applied: the cache file's lastModified, or the moment
     * the handler saw a successful load. A value of 0 means nothing has been applied yet. The
     * cache is read only when the file is newer than this.
     */
    public long refresh_inizializepost;
    /**
     * True from the moment reinizialize_post starts a thread until that worker finishes. It blocks
     * a second load and drives both the spinner and the empty text.
     */
    public boolean running_inizializepost;
    /**
     * Held while the cache file is being written. A load that finds it already set skips its own
     * write instead of waiting.
     */
    public boolean running_updatecachepost;
    public String CACHEFOLDERPATH_POSTTAG;
    /**
     * One file per tag, for example folder + "POST_sunset" for the tag sunset. Because the name is
     * appended by string concatenation, the folder resource must end with its own separator for
     * the file to land inside it.
     */
    public String CACHEFILEPATH_POST;
    public String CACHEFOLDERPATH_POST;
    public String CACHEFOLDERPATH_WALLPAPER;
    public String CACHEFOLDERPATH_RINGTONES;
    public String CACHEFOLDERPATH_HOMESCREEN;
    public String CACHEFOLDERPATH_USER;

    /**
     * Runs on the main thread, so it may touch views. The worker has already cleared the running
     * flag before posting.
     */
    private final Handler handler_inizializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The stamp is taken when the message is handled on the main thread, not when the
                // server answered.
                if (msg.getData().getInt("action") == 0) refresh_inizializepost = System.currentTimeMillis();
                else new ClsError().add_error(tagactivity, "TagTab1", "handler_inizializepost", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                // Rebuilt after a failure too. This stops the spinner and keeps any list that came
                // from the cache on screen.
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab1", "handler_inizializepost", e.getMessage(), 1, true, tagactivity.activitystatus);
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
            list_post = null;
            list_user = null;
            adapter = null;
            // Reset even while an older worker may still run. A worker started for a different tag
            // returns early without touching this flag or the handler.
            running_inizializepost = false;
            running_updatecachepost = false;
            refresh_inizializepost = 0;
            CACHEFOLDERPATH_POSTTAG = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_posttag);
            CACHEFILEPATH_POST = CACHEFOLDERPATH_POSTTAG + "POST_" + tag;
            // The card caches the adapter reads and updates (likes, single posts, authors).
            CACHEFOLDERPATH_POST = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_post);
            CACHEFOLDERPATH_WALLPAPER = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpaper);
            CACHEFOLDERPATH_RINGTONES = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtones);
            CACHEFOLDERPATH_HOMESCREEN = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreen);
            CACHEFOLDERPATH_USER = tagactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_user);

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(new LinearLayoutManager(tagactivity));
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The swipe goes through reinizialize_post, which only resyncs the spinner while a
            // load is already running.
            swiperefreshlayout.setOnRefreshListener(this::reinizialize_post);

            // With an empty query, neither the cache nor the server is read. The list is null and
            // nothing is running, so the layout shows the empty text.
            if (!tag.isEmpty()) {
                // Read synchronously on the main thread before the network load starts, so a
                // cached list appears at once and is replaced when the server answers.
                inizialize_cachepost();
                reinizialize_post();
            } else inizialize_layout();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "onCreateView", e.getMessage(), 0, true, tagactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Drops any result still queued, so the handler cannot rebuild an adapter on views
            // that are being destroyed.
            handler_inizializepost.removeCallbacksAndMessages(null);
            if (adapter != null) adapter.destroy();
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "onDestroyView", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
        super.onDestroyView();
    }

    /**
     * Must run on the main thread. A new adapter is built on every call, carrying the current
     * lists and the refresh stamp. The empty text appears only when the list is null or empty and
     * no load is running. Example: with no cache and a load running, both the list and the empty
     * text are hidden and only the spinner shows. Once the load fails, the flag is false and the
     * empty text appears.
     */
    private void inizialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(running_inizializepost);
            if (list_post != null && list_post.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                adapter = new TagTab1Adapter(list_post, list_user, refresh_inizializepost, tagactivity, this);
                recyclerview.setAdapter(adapter);
            } else {
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(running_inizializepost ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "inizialize_layout", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    private void inizialize_cachepost() {
        try {
            File cachefile = new File(CACHEFILEPATH_POST);
            // On the first create the stamp is 0, so any existing file is read. After that the
            // stamp equals the file's lastModified, so the same file is not parsed again.
            if (cachefile.exists() && cachefile.lastModified() > refresh_inizializepost) {
                StringBuilder stringbuilder = new StringBuilder();
                try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(cachefile)))) {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) stringbuilder.append(line);
                }
                // The stamp moves only on a successful parse. A malformed file leaves the lists
                // and the stamp as they were.
                if (inizialize_postjsonarray(stringbuilder.toString())) refresh_inizializepost = cachefile.lastModified();
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "inizialize_cachepost", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
    }

    /**
     * A single instance is reused by every thread that reinizialize_post starts. runtag records
     * which query this run belongs to.
     */
    private final Runnable runnable_inizializepost = () -> {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        String runtag = tag;
        try {
            // on failure, wait and retry once
            if (run_inizializepost()) bundle.putInt("action", 0);
            else {
                // An interrupt during this sleep lands in the catch below and reports failure with
                // action 1.
                Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                // The second attempt happens only if the query is unchanged. Example: if the tag
                // changes during the sleep, the result is 1 without a second fetch, and the check
                // below then returns before posting.
                bundle.putInt("action", runtag.equals(tag) && run_inizializepost() ? 0 : 1);
            }
        } catch (Exception e) {
            bundle.putInt("action", 1);
            new ClsError().add_error(tagactivity, "TagTab1", "runnable_inizializepost", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        // a newer query owns the running flag and the handler
        if (!runtag.equals(tag)) return;
        // Cleared on the worker before the message is posted, so inizialize_layout in the handler
        // already sees false and stops the spinner.
        running_inizializepost = false;
        msg.setData(bundle);
        handler_inizializepost.sendMessage(msg);
    };

    /** The first page of the tag; on success the list is replaced and the cache file rewritten. */
    private boolean run_inizializepost() {
        try {
            // The tag is copied because the field may change while the request is in flight. The
            // cache path is built from this copy, so a response is written under the tag it was
            // fetched for.
            String posttag = tag;
            String cachefilepath = CACHEFOLDERPATH_POSTTAG + "POST_" + posttag;
            // A form-encoded body in which each value goes through Uri.encode, so an & or = inside
            // a tag or id cannot split the fields. lastlimit=0 asks for the first page, and the
            // page size comes from resources.
            String postdata = "control=" + Uri.encode(new ClsServerControl(tagactivity).get_control()) + "&user=" + Uri.encode(new ClsSignIn(tagactivity).get_id()) + "&tag=" + Uri.encode(posttag)
                    + "&lastlimit=0&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
            HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(tagactivity.getResources().getString(R.string.serverurl_phppost) + "get_tagpost.php").openConnection();
            StringBuilder stringbuilder = new StringBuilder();
            try {
                httpurlconnection.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");
                // Closing the writer sends the body. getInputStream below then reads the response,
                // and it throws an IOException for an error status, which ends in the outer catch
                // and a return of false.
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

            // The query changed during the request, so the response is neither parsed nor cached.
            if (!posttag.equals(tag)) return false;
            // The lists are replaced before the write. A response that fails to parse leaves both
            // the lists and the cache file untouched.
            if (!inizialize_postjsonarray(stringbuilder.toString())) return false;
            if (!running_updatecachepost) {
                running_updatecachepost = true;
                try {
                    File cachefolder = new File(CACHEFOLDERPATH_POSTTAG);
                    if (!cachefolder.exists()) cachefolder.mkdirs();
                    // Opened with append false, so the file is truncated and then holds exactly
                    // this response.
                    try (FileOutputStream fileoutputstream = new FileOutputStream(cachefilepath, false)) {
                        fileoutputstream.write(stringbuilder.toString().getBytes());
                    }
                } catch (Exception e) {
                    new ClsError().add_error(tagactivity, "TagTab1", "run_inizializepost", e.getMessage(), 1, false, tagactivity.activitystatus);
                }
                // Cleared whether the write succeeded or not. A failed write is logged above and
                // does not fail the load, so the method still returns true.
                running_updatecachepost = false;
            }
            return true;
        } catch (Exception e) {
            running_updatecachepost = false;
            new ClsError().add_error(tagactivity, "TagTab1", "run_inizializepost", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Replaces the lists with the posts and authors of a JSON array, under the keys TagTab1Adapter reads. */
    private boolean inizialize_postjsonarray(String data) {
        try {
            // Null or empty data returns false and keeps the lists. An empty array "[]" returns
            // true and installs two empty lists, so the empty text shows.
            if (data != null && !data.isEmpty()) {
                JSONArray jsonarray = new JSONArray(data);
                List<ClsPost> list = new ArrayList<>();
                List<ClsUser> users = new ArrayList<>();
                // A missing key or a value of the wrong type throws from getString or getInt,
                // which rejects the whole array. The new lists are local until the end, so the old
                // ones stay in place.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsPost post = new ClsPost();
                    post.id = jsonobject.getString("id");
                    post.user = jsonobject.getString("user");
                    post.datetime = jsonobject.getString("datetime");
                    post.editdatetime = jsonobject.getString("editdatetime");
                    post.type = jsonobject.getInt("type");
                    post.text = jsonobject.getString("text");
                    post.extra = jsonobject.getString("extra");
                    post.tags = jsonobject.getString("tags");
                    post.likes = jsonobject.getInt("likes");
                    post.comments = jsonobject.getInt("comments");
                    post.likeuser = jsonobject.getInt("likeuser");
                    post.shared = jsonobject.getInt("shared");
                    // Each row carries its author too; both lists grow together, one index a post.
                    ClsUser user = new ClsUser(tagactivity, null);
                    user.set_id(jsonobject.getString("user"));
                    user.set_displayname(jsonobject.getString("displayname"));
                    user.set_familyname(jsonobject.getString("familyname"));
                    user.set_givenname(jsonobject.getString("givenname"));
                    user.set_photo(jsonobject.getString("photo"));
                    user.set_creativename(jsonobject.getString("creativename"));
                    user.set_creativephoto(jsonobject.getString("creativephoto"));
                    user.set_creativenickname(jsonobject.getString("creativenickname"));
                    list.add(post);
                    users.add(user);
                }
                // Assigned only after every row has parsed. On the network path these assignments
                // happen on the worker thread.
                list_user = users;
                list_post = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "inizialize_postjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
        return false;
    }

    /** Loads the tag's first page again (pull to refresh, a page of duplicates); ignored while a load runs. */
    public void reinizialize_post() {
        try {
            // The flag is set on the main thread before the thread starts, so a second swipe
            // during the load falls into the else branch.
            if (!running_inizializepost && tag != null && !tag.isEmpty()) {
                running_inizializepost = true;
                swiperefreshlayout.setRefreshing(true);
                new Thread(runnable_inizializepost).start();
            } else swiperefreshlayout.setRefreshing(running_inizializepost);
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab1", "reinizialize_post", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }
}

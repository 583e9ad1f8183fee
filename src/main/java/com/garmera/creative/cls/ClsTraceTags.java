/*
 * Keeps an in-memory list of tag strings that comes from the server request "trace/get_tracetags"
 * and is mirrored as raw JSON in shared preferences. The constructor first loads the cached JSON,
 * but only if its stored time is newer than the thread status refresh time. resume() starts a
 * worker thread when the refresh interval has passed or when any of six content refresh objects
 * reports an edit newer than that refresh time. The worker tries the request, sleeps and retries
 * once, then posts an action code to a main-looper handler that records the refresh time or logs
 * an error.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;
import com.garmera.creative.cls.comment.ClsCommentRefresh;
import com.garmera.creative.cls.homescreen.ClsHomescreenRefresh;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockupRefresh;
import com.garmera.creative.cls.post.ClsPostRefresh;
import com.garmera.creative.cls.ringtones.ClsRingtonesRefresh;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaperRefresh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsTraceTags {

    private final Context context;
    private ClsHttpUtility httputility;
    private ClsWallpaperRefresh wallpaperrefresh;
    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsHomescreenRefresh homescreenrefresh;
    private ClsPostRefresh postrefresh;
    private ClsMockupRefresh mockuprefresh;
    private ClsCommentRefresh commentrefresh;
    private ClsSharedPreferences sharedpreferences;

    /**
     * Stays null until a parse succeeds. It is replaced by a new list on each successful parse,
     * never filled in place, and volatile because the worker thread writes it while callers read
     * it from other threads.
     */
    private volatile ArrayList<String> list_tracetags;

    private Thread threadinitializetracetags;
    private ClsThreadStatus threadstatusinitializetracetags;

    public ClsTraceTags(Context context) {
        this.context = context;
        try {
            this.httputility = new ClsHttpUtility(this.context);
            this.wallpaperrefresh = new ClsWallpaperRefresh(this.context);
            this.ringtonesrefresh = new ClsRingtonesRefresh(this.context);
            this.homescreenrefresh = new ClsHomescreenRefresh(this.context);
            this.postrefresh = new ClsPostRefresh(this.context);
            this.mockuprefresh = new ClsMockupRefresh(this.context);
            this.commentrefresh = new ClsCommentRefresh(this.context);
            this.sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_tracetags_file));
            this.list_tracetags  = null;
            this.threadinitializetracetags = null;
            this.threadstatusinitializetracetags = new ClsThreadStatus();
            // Runs last because it reads the thread status refresh time and the preferences object
            // created above, so cached tags are available before any network fetch.
            this.initialize_cachetracetags();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "ClsTraceTags", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            // Hands the worker thread, its handler and its status to ClsThreadUtility so a fetch
            // in flight is stopped along with its pending messages.
            ClsThreadUtility.interrupt(this.context, this.threadinitializetracetags, this.handler_initializetracetags, this.threadstatusinitializetracetags);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public void resume() {
        try {
            // The elapsed-interval clause applies only when no fetch is running, but the last-edit
            // clauses trigger even during a fetch. For example, if the refresh time is T and a
            // wallpaper edit is recorded at T+5, a refetch starts at once, whatever the interval.
            if ((!this.threadstatusinitializetracetags.is_running() &&
                    System.currentTimeMillis() - this.threadstatusinitializetracetags.get_refresh() > this.context.getResources().getInteger(R.integer.serverurl_refresh))||
                    this.wallpaperrefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh() ||
                    this.ringtonesrefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh() ||
                    this.homescreenrefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh() ||
                    this.postrefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh() ||
                    this.mockuprefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh() ||
                    this.commentrefresh.get_lasteditrefresh() > this.threadstatusinitializetracetags.get_refresh()) {
                // Any earlier worker is stopped first, and a new Thread is created because a
                // finished Thread cannot be started again.
                ClsThreadUtility.interrupt(this.context, this.threadinitializetracetags, this.handler_initializetracetags, this.threadstatusinitializetracetags);
                this.threadinitializetracetags = new Thread(this.runnable_initializetracetags);
                this.threadinitializetracetags.start();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Runs on the main looper, so the refresh time is written from one thread. Action 0 means a
     * fetch succeeded and 1 means both attempts failed.
     */
    private final Handler handler_initializetracetags = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
                        // The refresh time is the moment the message is handled, not the moment
                        // the data arrived. It is what resume() compares against the interval and
                        // against each last-edit time.
                        threadstatusinitializetracetags.set_refresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ClsError().add_error(context, "ClsTraceTags", "handler_initializetracetags", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsTraceTags", "handler_initializetracetags", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_initializetracetags = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            // The message comes from the Message pool and is filled in whichever path the run
            // takes, so the handler always receives exactly one result.
            Message m = Message.obtain();
            try {
                threadstatusinitializetracetags.set_running(true);

                if (run_initializetracetags())
                    b.putInt("action", 0);
                else {
                    // There is at most one retry, after this pause, so a run makes at most two
                    // requests. An interrupt during the sleep throws into the catch below, which
                    // reports action 1.
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializetracetags())
                        b.putInt("action", 0);
                    else
                        b.putInt("action", 1);
                }

                m.setData(b);
                handler_initializetracetags.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                handler_initializetracetags.sendMessage(m);
                new ClsError().add_error(context, "ClsTraceTags", "runnable_initializetracetags", e.getMessage(), 1, false, 3);
            }
            // Cleared after the result is posted on both paths, since the catch does not rethrow.
            // Until then resume() treats the fetch as running.
            threadstatusinitializetracetags.set_running(false);
        }
    };

    private void initialize_cachetracetags() {
        try {
            if (this.sharedpreferences != null) {
                String jsonresponse = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_tracetags_key));
                // The stored time comes from the preferences object, not from the JSON. It becomes
                // the refresh time, so an old cache still lets resume() refetch once the interval
                // has passed since that stored time.
                long refreshjsonresponse = this.sharedpreferences.get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_tracetags_key));

                if (jsonresponse != null && !jsonresponse.isEmpty() && refreshjsonresponse > this.threadstatusinitializetracetags.get_refresh()) {
                    // The refresh time advances only if the cached JSON parses, so a corrupt cache
                    // leaves the list null and the time unchanged.
                    if (this.initialize_tracetagsjsonarray(jsonresponse)) {
                        this.threadstatusinitializetracetags.set_refresh(refreshjsonresponse);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "initialize_cachetracetags", e.getMessage(), 1, false, 3);
        }
    }

    private void update_cachetracetags(String jsonresponse) {
        try {
            // Null or empty responses are skipped, so a blank reply can never overwrite a good
            // cached copy.
            if (this.sharedpreferences != null && jsonresponse != null && !jsonresponse.isEmpty())
                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_tracetags_key), jsonresponse);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "update_cachetracetags", e.getMessage(), 1, false, 3);
        }
    }

    private boolean run_initializetracetags() {
        try {
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.context);

            // The body carries only the request name under the httpbody_request key. No user or
            // type fields are sent.
            initializecontentvars.add_httpbody(new ClsHttpBody(this.context.getResources().getString(R.string.httpbody_request), "trace/get_tracetags"));

            String jsonresponse = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

            if (jsonresponse != null && !jsonresponse.isEmpty()) {
                // The response is cached only after it parses into tags, so invalid JSON never
                // reaches preferences. Returning false makes the runnable sleep and retry.
                if (this.initialize_tracetagsjsonarray(jsonresponse)) {
                    this.update_cachetracetags(jsonresponse);
                    return true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "run_initializetracetags", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    private boolean initialize_tracetagsjsonarray(String jsonresponse){
        try {
            // The tags are parsed into a new list that replaces the current one only on success.
            // An element without a "tag" string throws midway, keeping the current list and
            // returning false. "[]" yields an empty list and returns true.
            ArrayList<String> list = new ArrayList<>();

            // A null or empty string skips parsing, leaves the current list untouched and returns
            // false.
            if (jsonresponse != null && !jsonresponse.isEmpty()) {
                JSONArray ja = new JSONArray(jsonresponse);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String tag = jo.getString("tag");
                    list.add(tag);
                }
                this.list_tracetags = list;
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceTags", "initialize_tracetagsjsonarray", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Returns false both before any load (null) and after a response of "[]" (empty list).
     */
    public boolean check_listtracetags() {
        return (this.list_tracetags != null && this.list_tracetags.size() > 0);
    }

    /**
     * May return null, and returns the live list object rather than a copy.
     */
    public ArrayList<String> get_listtracetags() {
        return this.list_tracetags;
    }

}

/*
 * Holds a list of tag strings, loaded from a TimestampedPreferences cache at construction and
 * refreshed from the server on a background thread. resume starts that thread when the last
 * refresh is older than serverurl_refresh, or when any of six other refresh stores reports a newer
 * time. The thread posts its result to a main-thread Handler, which records the refresh time on
 * success. The tag list is swapped as a whole, so readers see either the old list or the new one.
 * destroy stops the thread through ThreadHelper.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import comment.CommentRefreshStore;
import app.homescreen.HomescreenRefresh;
import app.http.RequestParam;
import app.http.RequestService;
import app.mockup2.MockupRefresh;
import app.post.PostRefreshStore;
import app.request.RequestBuilder;
import threads.RefreshState;
import threads.ThreadHelper;
import ringtones.RingtoneRefresh;
import app.item.WallpaperRefresh;

public class TraceTags {
    private final Context context;
    private RequestService requestService;
    /**
     * Null until a cache or a server response parses. It is written on the loader thread and read
     * on others, hence volatile. This raw list holds String elements.
     */
    private volatile ArrayList tags;
    private Thread loaderThread;
    /**
     * Shared by resume, the loader thread and the handler; it holds the running flag and the time
     * of the last accepted refresh.
     */
    private RefreshState timestamps;
    /**
     * These stores are read only for their refresh times, which resume compares against this
     * object's own.
     */
    private WallpaperRefresh wallpaperRefresh;
    private RingtoneRefresh ringtoneRefresh;
    private HomescreenRefresh homescreenRefresh;
    private PostRefreshStore postRefreshStore;
    private MockupRefresh mockupRefresh;
    private CommentRefreshStore commentRefreshStore;
    private TimestampedPreferences prefs;

    public TraceTags(Context context) {
        this.context = context;
        try {
            this.requestService = new RequestService(context);
            this.wallpaperRefresh = new WallpaperRefresh(context);
            this.ringtoneRefresh = new RingtoneRefresh(context);
            this.homescreenRefresh = new HomescreenRefresh(context);
            this.postRefreshStore = new PostRefreshStore(context);
            this.mockupRefresh = new MockupRefresh(context);
            this.commentRefreshStore = new CommentRefreshStore(context);
            this.prefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_tracetags_file));
            this.tags = null;
            this.loaderThread = null;
            this.timestamps = new RefreshState();
            // Loading the cache here gives getTags a value before any network call.
            this.loadCache();
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "ClsTraceTags", e.getMessage(), 0, false, 3);}
    }

    private void loadCache() {
        try {
            if (this.prefs != null) {
                String cachetracetags_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_tracetags_key));
                long cachetracetags_time = this.prefs.getTimestamp(context.getResources().getString(R.string.sharedpreferences_tracetags_key));

                // The cache is used only if it is newer than the recorded refresh time and parses.
                // Its own timestamp then becomes the refresh time, so resume can tell whether a
                // network refresh is still due.
                if (cachetracetags_string != null && !cachetracetags_string.isEmpty() && cachetracetags_time > this.timestamps.getRefreshTime() && this.parseTags(cachetracetags_string)) {
                    this.timestamps.setRefreshTime(cachetracetags_time);
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "initialize_cachetracetags", e.getMessage(), 1, false, 3);}
    }

    /**
     * Expects a JSON array of objects that each hold a string "tag". For example,
     * [{"tag":"a"},{"tag":"b"}] gives ["a","b"]. The tags are parsed into a new list that replaces
     * the current one only on success, so a failure keeps the current list.
     */
    private boolean parseTags(String cachetracetags_string) {
        try {
            ArrayList list = new ArrayList<>();

            if (cachetracetags_string != null && !cachetracetags_string.isEmpty()) {
                JSONArray json_array = new JSONArray(cachetracetags_string);
                for (int index_integer = 0; index_integer < json_array.length(); index_integer++) {
                    JSONObject json_object = json_array.getJSONObject(index_integer);
                    String tracetags_string = json_object.getString("tag");
                    list.add(tracetags_string);
                }

                // An empty array still counts as success and gives an empty list, for which
                // hasTags is false.
                this.tags = list;
                return true;
            }
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "initialize_tracetagsjsonarray", e.getMessage(), 1, false, 3);}

        return false;
    }

    /**
     * Requests "trace/get_tracetags". Only when the reply is non-empty and parses does it also
     * store the raw reply as the new cache. It does not change the refresh time; the handler sets
     * that.
     */
    private boolean fetchTags() {
        try {
            RequestBuilder requestBuilder = new RequestBuilder(context);
            requestBuilder.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "trace/get_tracetags"));

            ArrayList<RequestParam> jsonBody = requestBuilder.getBody();

            String tags_string = this.requestService.executeRequest(jsonBody, true);
            if (tags_string != null && !tags_string.isEmpty()) {
                if (this.parseTags(tags_string)) {
                    this.saveCache(tags_string);

                    return true;
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "run_initializetracetags", e.getMessage(), 1, false, 3);}

        return false;
    }

    private void saveCache(String cachetracetags_string) {
        try {
            if (this.prefs != null && cachetracetags_string != null && !cachetracetags_string.isEmpty()) this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_tracetags_key), cachetracetags_string);
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "update_cachetracetags", e.getMessage(), 1, false, 3);}
    }

    public boolean hasTags() {
        return this.tags != null && !this.tags.isEmpty();
    }

    public void destroy() {
        try {
            ThreadHelper.stopThread(this.context, this.loaderThread, this.handler, this.timestamps);
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "destroy", e.getMessage(), 0, false, 3);}
    }

    /**
     * Returns the live list reference. A later refresh replaces the field rather than changing
     * this list, so callers must call again to see new tags.
     */
    public ArrayList getTags() {
        return this.tags;
    }

    public void resume() {
        try {
            // && binds tighter than ||, so the running check applies only to the age test. A newer
            // time in any of the six stores starts a load even while one is running. stopThread is
            // called before the new thread starts.
            if (!this.timestamps.isRunning() && System.currentTimeMillis() - this.timestamps.getRefreshTime() > this.context.getResources().getInteger(R.integer.serverurl_refresh) || this.wallpaperRefresh.getLastEditRefresh() > this.timestamps.getRefreshTime() || this.ringtoneRefresh.getRefreshTime() > this.timestamps.getRefreshTime() || this.homescreenRefresh.getRefreshTime() > this.timestamps.getRefreshTime() || this.postRefreshStore.getLastEditRefresh() > this.timestamps.getRefreshTime() || this.mockupRefresh.getRefreshTime() > this.timestamps.getRefreshTime() || this.commentRefreshStore.getLastEditRefresh() > this.timestamps.getRefreshTime()) {
                ThreadHelper.stopThread(this.context, this.loaderThread, this.handler, this.timestamps);

                this.loaderThread = new Thread(this.loader);
                this.loaderThread.start();
            }
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "resume", e.getMessage(), 0, false, 3);}
    }

    /**
     * Tries the server twice, sleeping serverurl_sleep between attempts. It sends action 0 on
     * success, or 1 after two failures or an exception. The running flag is cleared after the
     * message is sent on either path.
     */
    private final Runnable loader = new Runnable() {
        @Override public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                timestamps.setRunning(true);

                if (fetchTags()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchTags()) {
                        bundle.putInt("action", 0);
                    }  else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler.sendMessage(message);

                new ErrorLogger().logError(context, "ClsTraceTags", "runnable_initializetracetags", e.getMessage(), 1, false, 3);
            }

            timestamps.setRunning(false);
        }
    };

    /**
     * Bound to the main looper, so refresh times and error logs are handled on the UI thread.
     * Action 0 stamps the current time as the refresh time, which keeps resume from reloading on
     * age until serverurl_refresh passes again. Action 1 only logs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle bd = message.getData();

                switch (bd.getInt("action")) {
                    case 0:
                        timestamps.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(context, "ClsTraceTags", "handler_initializetracetags", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceTags", "handler_initializetracetags", e.getMessage(), 1, false, 3);}

            super.handleMessage(message);
        }
    };
}

/*
 * Shows a scrolling list of user wallpapers for the host activity's current order and, when that
 * order is 1, a list of best wallpapers passed to the same adapter. Data comes from two places: a
 * SharedPreferences cache read on the main thread at setup, and background threads that call the
 * server, retry once after a sleep, and post an action code to a main-looper Handler that stamps
 * refresh times and rebuilds the adapter through initialize_layout. resume_threads decides when
 * those threads start, using refresh intervals, edit and block timestamps held by the activity,
 * and the signed-in account id. Scrolling further appends pages through a separate load-more
 * thread; when a page repeats an item already shown, a forced full reload replaces the list.
 */
package com.garmera.creative.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlarmUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onAttach stores the host, onCreateView builds the views and loads any
 * cache, onResume starts fetches that are due, and onDestroy interrupts the workers so their
 * handlers stop rebuilding views.
 */
public class WallpaperTab2 extends Fragment {

    /**
     * Host activity, set in onAttach and used by every method for order, sign-in state, HTTP and
     * wallpaper helpers, the shared refresh timestamps, and the activitystatus passed to ClsError.
     */
    private WallpaperActivity wallpaperactivity;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    private View view;

    /**
     * Request body and cache file/key for the best list; each request clones it, so the shared
     * body is never changed by a worker.
     */
    public ClsInitializeContentVars initializebestwallpapervars;
    /**
     * Request body and cache file/key for the user list; workers clone it and add their own limit
     * parameters to the copy.
     */
    public ClsInitializeContentVars initializewallpapervars;

    /**
     * Parsed best list; null until a cache or server parse succeeds, and always replaced as a
     * whole rather than changed in place.
     */
    private ArrayList<ClsWallpaper> list_bestwallpaper;
    /**
     * Parsed user list shown by the adapter; null until the first successful parse, replaced as a
     * whole by both the initial load and load-more.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;

    private Thread threadinitializebestwallpaper;
    /**
     * Running flag and last successful refresh time of the best-list worker; resume_threads
     * compares the time against the refresh interval.
     */
    private ClsThreadStatus threadstatusinitializebestwallpaper;

    private Thread threadinitializewallpaper;
    /**
     * Status of the user-list worker; loadmore_wallpaper also reads its running flag so a page is
     * never appended while the first page is being reloaded.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;

    private Thread threadloadmorewallpaper;
    /**
     * Load-more status: the inner thread status plus failed and duplicated flags that decide
     * whether the next scroll trigger starts a request.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    /**
     * This class only clears the flag; when resume_threads finds it set, it reapplies the
     * user-list cache before deciding whether to fetch.
     */
    public boolean showingwallpapercard;

    /**
     * False until initialize_layout first shows a non-empty list; that first time it scrolls to
     * the top, and on later rebuilds it keeps the scroll position.
     */
    private boolean initializerecyclerviewstate;

    /**
     * Account id captured when state was last reset, or "" when signed out; check_lastsigninid
     * compares it with the current one.
     */
    private String lastsigninid;

    public RecyclerView recyclerview;


    /**
     * Keeps the host activity; a host that is not a WallpaperActivity makes the cast throw, and
     * the exception goes to ClsError.
     */
    @Override
    public void onAttach(Context context) {

        try {
            wallpaperactivity = (WallpaperActivity)context;
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "onAttach", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onAttach(context);
    }


    /**
     * Workers are stopped before the fragment is destroyed so no queued result rebuilds views of a
     * dead fragment.
     */
    @Override
    public void onDestroy() {

        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "onDestroy", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onDestroy();
    }


    /**
     * Passes each worker's thread, handler and status to ClsThreadUtility.interrupt; called from
     * onDestroy and at the start of reinitialize.
     */
    private void destroy_threads() {

        try {

            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializebestwallpaper, handler_initializebestwallpaper, threadstatusinitializebestwallpaper);
            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            // Load-more keeps its thread status inside the wrapper, so the inner ClsThreadStatus
            // is passed.
            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "destroy_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    @Override
    public void onResume() {

        try {
            // A normal resume uses the standard refresh interval rather than the forced one.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "onResume", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onResume();
    }


    /**
     * Starts the best-list and user-list workers when their data is due. A worker is due when it
     * is not running and either more than refresh ms have passed since its last stamp, or an edit
     * (or, for the user list, a block) happened after that stamp. Example: stamp 1000, now 5000,
     * refresh 3000 gives 4000 > 3000, so a fetch starts; with now 3500 it starts only if an edit
     * or block timestamp is later than 1000.
     */
    private void resume_threads(boolean force) {

        try {

            // On an account change check_lastsigninid calls reinitialize, which resets state and
            // calls this method again with the same force; returning here keeps the fetch from
            // starting twice.
            if (check_lastsigninid(force)) {

                long refresh;
                // The forced and normal intervals come from separate integer resources; force is
                // true only from the swipe listener or a forced reinitialize.
                if (force)
                    refresh = (long)getResources().getInteger(R.integer.serverurl_force_refresh);
                else
                    refresh = (long)getResources().getInteger(R.integer.serverurl_refresh);

                if (showingwallpapercard) {
                    // The flag is cleared before the cache is read so the reload happens once per
                    // set; a cache newer than the last stamp becomes the new stamp and may make
                    // the interval test below false.
                    showingwallpapercard = false;
                    initialize_cachewallpaper();
                }

                boolean start = false;

                // Only order 1 has a best list, matching initialize_signinvar, which loads the
                // best cache only for that order.
                if (wallpaperactivity.order == 1) {
                    if (!threadstatusinitializebestwallpaper.is_running())
                        if (((System.currentTimeMillis() - threadstatusinitializebestwallpaper.get_refresh()) > refresh) || (wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializebestwallpaper.get_refresh())) {
                            start = true;
                            // Any earlier worker is interrupted before a new Thread is created, so
                            // at most one best-list fetch posts to its handler at a time.
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializebestwallpaper, handler_initializebestwallpaper, threadstatusinitializebestwallpaper);
                            threadinitializebestwallpaper = new Thread(runnable_initializebestwallpaper);
                            threadinitializebestwallpaper.start();
                        }
                }

                // The user list also reacts to the activity's last-blocked timestamp, so blocking
                // a user reloads it.
                if (!threadstatusinitializewallpaper.is_running())
                    if (((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh()) > refresh) || (wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh()) || (wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {
                        start = true;
                        ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        // A fresh first page replaces list_wallpaper, so a load-more that would
                        // append to the old list is interrupted too.
                        ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                        // Passing false always requests one page of serverurl_scrolllimit items
                        // here, even on a swipe refresh.
                        threadinitializewallpaper = new Thread(runnable_initializewallpaper(false));
                        threadinitializewallpaper.start();
                    }

                // Only a started worker's handler reaches initialize_layout, which clears the
                // spinner; when a swipe starts nothing, the spinner is cleared here instead.
                if (!start && force)
                    swiperefreshlayout.setRefreshing(false);

            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "resume_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Inflates the tab layout, sets up views and state, and attaches the swipe listener; it
     * returns null if any step throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            view = inflater.inflate(R.layout.wallpaper_tab, container, false);

            initialize_var();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "onCreateView", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return null;
    }


    /**
     * Resets the tab for the current account: stops workers, shows the spinner over an empty
     * hidden list, rebuilds state and caches through initialize_signinvar, then lets
     * resume_threads fetch what is due.
     */
    public void reinitialize(boolean force) {

        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            // An empty adapter with a null best list clears rows of the previous account before
            // new data arrives.
            WallpaperTab2Adapter tabadapter  = new WallpaperTab2Adapter(null, new ArrayList<ClsWallpaper>(), wallpaperactivity, this);
            recyclerview.setAdapter(tabadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            // Must run before resume_threads so lastsigninid already matches and
            // check_lastsigninid does not call reinitialize again.
            initialize_signinvar();
            resume_threads(force);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "reinitialize", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    //region INITIALIZE

    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner stays on until a handler or a cache load calls initialize_layout.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_wallpapertab);
            recyclerview.setHasFixedSize(true);
            // Without an item animator, replacing the adapter on every result shows no change
            // animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            // The first non-empty layout will scroll to the top instead of restoring a saved
            // position.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_wallpapertab);

            // Builds state and may already show cached data before any server call.
            initialize_signinvar();

            // Runs each time the view is created, before any fetch.
            ClsAlarmUtility.set_bestdayalarm(wallpaperactivity);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_var", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    private void initialize_click() {

        try {

            // Pull-to-refresh forces this tab's fetch with the forced interval and also asks the
            // host activity to resume its own threads with force.
            swiperefreshlayout.setOnRefreshListener(() -> {

                try {
                    resume_threads(true);
                    wallpaperactivity.resume_threads(true);
                } catch (Exception error) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "onRefresh", error.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_click", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }


    //region GENERAL FUNCTIONS

    private void initialize_signinvar() {

        try {

            if (wallpaperactivity.signin.is_signedin())
                lastsigninid = wallpaperactivity.signin.get_id();
            else
                lastsigninid = "";

            list_bestwallpaper = null;
            list_wallpaper = null;

            threadinitializebestwallpaper = null;
            threadstatusinitializebestwallpaper = new ClsThreadStatus();
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            showingwallpapercard = false;

            initialize_bestwallpapervars();
            if (wallpaperactivity.order == 1)
                initialize_cachebestwallpaper();

            initialize_wallpapervars();
            initialize_cachewallpaper();

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_signinvar", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Returns true when the signed-in id still matches lastsigninid. Example: state was reset
     * while signed in as "abc"; after sign-out the current id is "", which differs, so the tab is
     * reinitialized and false is returned. If the check throws, the result stays true.
     */
    private boolean check_lastsigninid(boolean force) {

        boolean result = true;

        try {

            String currentsigninid;

            if (wallpaperactivity.signin.is_signedin())
                currentsigninid = wallpaperactivity.signin.get_id();
            else
                currentsigninid = "";

            if (!lastsigninid.equals(currentsigninid)) {
                reinitialize(force);
                result = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "check_lastsigninid", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        return result;
    }

    //endregion GENERAL FUNCTIONS

    //endregion INITIALIZE


    //region INITIALIZE BEST WALLPAPER CLASS

    private void initialize_bestwallpapervars() {

        try {

            initializebestwallpapervars = new ClsInitializeContentVars(wallpaperactivity);
            // Request name and content type identify the best-content call; the cache shares the
            // tab's file but has its own key.
            initializebestwallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            initializebestwallpapervars.add_httpbody(new ClsHttpBody("content", String.valueOf(getResources().getInteger(R.integer.bestcontenttype_wallpaper))));
            initializebestwallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            initializebestwallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab2best_key));

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_bestwallpapervars", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Runs on the main thread with the worker's action code: 0 stamps the refresh time, 1 reports
     * an error. Either way initialize_layout rebuilds the list, which also stops the spinner.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializebestwallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                int action = message.getData().getInt("action");

                switch (action) {

                    case 0:
                        threadstatusinitializebestwallpaper.set_refresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_initializebestwallpaper", WallpaperTab2.this.getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_initializebestwallpaper", e.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }

            super.handleMessage(message);
        }

    };


    /**
     * Best-list worker: marks the status running, tries the request once, and on failure sleeps
     * serverurl_sleep ms and tries once more. The outcome goes to the handler as action 0 or 1.
     * Any exception, including an interrupt during the sleep, sends action 1.
     */
    private final Runnable runnable_initializebestwallpaper = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializebestwallpaper.set_running(true);

                if (run_initializebestwallpaper())
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializebestwallpaper())
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                handler_initializebestwallpaper.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializebestwallpaper.sendMessage(message);
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "runnable_initializebestwallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }

            // Reached on both the success and exception paths, so the running flag never stays set
            // after the worker ends.
            threadstatusinitializebestwallpaper.set_running(false);
        }

    };


    /**
     * Applies the cached best list only if it is non-empty and was saved after the last refresh
     * stamp; a parse success adopts the saved time as the stamp. Example: stamp 0, cache saved at
     * 1000 gives a parse and stamp 1000; a second call with the same cache does nothing, since
     * 1000 is not greater than 1000.
     */
    private void initialize_cachebestwallpaper() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializebestwallpapervars.get_file());
            String sharedpreferences_string =  sharedpreferences.get_value(initializebestwallpapervars.get_key());
            long sharedpreferences_datetime = sharedpreferences.get_valuedatetime(initializebestwallpapervars.get_key());

            if (sharedpreferences_string != null)
                if (!sharedpreferences_string.isEmpty())
                    if (sharedpreferences_datetime > threadstatusinitializebestwallpaper.get_refresh()) {

                        if (initialize_bestwallpaperjsonarray(sharedpreferences_string))
                            threadstatusinitializebestwallpaper.set_refresh(sharedpreferences_datetime);

                        initialize_layout();
                    }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_cachebestwallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Stores the raw server string under the best-list key; null or empty strings leave the cache
     * as it was.
     */
    private void update_cachebestwallpaper(String best_wallpaper) {

        try {

            if (best_wallpaper != null)
                if (!best_wallpaper.isEmpty()) {
                    ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializebestwallpapervars.get_file());
                    sharedpreferences.set_value(initializebestwallpapervars.get_key(), best_wallpaper);
                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "update_cachebestwallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Works on a clone so the shared request body stays unchanged. The response is cached only
     * after it parsed, so the cache never holds a string that this parser rejected. Returns false
     * on null, empty, unparsable or throwing requests.
     */
    private boolean run_initializebestwallpaper() {

        try {

            ClsInitializeContentVars initializebest = initializebestwallpapervars.clone();

            String server_response = wallpaperactivity.httputility.execute_request(initializebest.get_httpbody(), true);

            if (server_response != null)
                if (!server_response.isEmpty())
                    if (initialize_bestwallpaperjsonarray(server_response)) {

                        update_cachebestwallpaper(server_response);
                        return true;
                    }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "run_initializebestwallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return false;
    }


    /**
     * A string that is not a JSON array throws in the JSONArray constructor and ends in false;
     * null or empty input returns false without touching the list.
     */
    private boolean initialize_bestwallpaperjsonarray(String best_wallpaper) {
        boolean result = false;

        try {

            if (best_wallpaper != null)
                if (!best_wallpaper.isEmpty()) {

                    JSONArray json_bestwallpaper_array = new JSONArray(best_wallpaper);
                    // The list is replaced only after every element has parsed. If an element
                    // fails, the previous list stays and false is returned. "[]" gives an empty
                    // list and true.
                    ArrayList<ClsWallpaper> list_parsed = new ArrayList<>();

                    for (int i = 0; i < json_bestwallpaper_array.length(); i++) {
                        JSONObject json_wallpaper = json_bestwallpaper_array.getJSONObject(i);
                        ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(json_wallpaper, null);
                        list_parsed.add(wallpaper);
                    }

                    list_bestwallpaper = list_parsed;
                    result = true;
                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_bestwallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return result;
    }

    //endregion INITIALIZE BEST WALLPAPER CLASS


    //region INITIALIZE WALLPAPER CLASS

    private void initialize_wallpapervars() {

        try {

            initializewallpapervars = new ClsInitializeContentVars(wallpaperactivity);
            // Requests user-type wallpapers sorted by the activity's order.
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("type", getResources().getString(R.string.wallpapertype_user)));
            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(wallpaperactivity.order)));
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            // The order is appended to the key, so each order keeps its own cache entry in the
            // shared file.
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab2_key) + wallpaperactivity.order);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_wallpapervars", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Runs on the main thread. A non-empty user list is shown together with the best list, which
     * may be null. An empty or null user list shows the empty text and hides the best list too.
     * Every call replaces the adapter, so the layout manager's state is saved before the swap and
     * restored after it, keeping the scroll position.
     */
    private void initialize_layout() {

        try {

            // Every path through here ends the refresh spinner, including error results.
            swiperefreshlayout.setRefreshing(false);

            if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                // No state is saved on the first fill, because that fill scrolls to the top
                // instead.
                if (recyclerview.getLayoutManager() != null)
                    if (initializerecyclerviewstate)
                        recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                WallpaperTab2Adapter tabadapter = new WallpaperTab2Adapter(list_bestwallpaper, list_wallpaper, wallpaperactivity, this);
                recyclerview.setAdapter(tabadapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The delayed post lets the new adapter lay out its rows before the scroll to
                    // position 0.
                    recyclerview.postDelayed(new Runnable() {
                        public void run() {
                            recyclerview.scrollToPosition(0);
                        }
                    }, 100);
                } else if (recyclerviewstate != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);

            } else {
                WallpaperTab2Adapter tabadapter = new WallpaperTab2Adapter(null, new ArrayList<ClsWallpaper>(), wallpaperactivity, this);
                recyclerview.setAdapter(tabadapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_layout", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Main-thread handler for the user-list worker. On success it stamps the refresh time and
     * replaces the load-more status, which clears the failed and duplicated flags, because paging
     * starts again from the new first page. Failure reports an error and still rebuilds the
     * layout.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                int action = message.getData().getInt("action");

                switch (action) {

                    case 0:
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_initializewallpaper", WallpaperTab2.this.getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_initializewallpaper", e.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }

            super.handleMessage(message);
        }

    };


    /**
     * Builds the user-list worker with force captured. force is true only when
     * handler_loadmorewallpaper recovers from a duplicate; resume_threads always passes false. The
     * retry-once and action-code flow matches the best-list worker.
     */
    private Runnable runnable_initializewallpaper(boolean force) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializewallpaper.set_running(true);

                if (run_initializewallpaper(force))
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializewallpaper(force))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "runnable_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }

            // Cleared on both paths after the message is sent.
            threadstatusinitializewallpaper.set_running(false);
        };

    }


    /**
     * Same rule as the best-list cache: apply only a non-empty entry saved after the current
     * stamp, and on parse success take its saved time as the stamp.
     */
    private void initialize_cachewallpaper() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
            String sharedpreferences_string =  sharedpreferences.get_value(initializewallpapervars.get_key());
            long sharedpreferences_datetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if (sharedpreferences_string != null)
                if (!sharedpreferences_string.isEmpty())
                    if (sharedpreferences_datetime > threadstatusinitializewallpaper.get_refresh()) {

                        if (initialize_wallpaperjsonarray(sharedpreferences_string))
                            threadstatusinitializewallpaper.set_refresh(sharedpreferences_datetime);

                        initialize_layout();
                    }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Caches the raw first-page response from the server.
     */
    private void update_cachewallpaper(String wallpaper) {

        try {

            if (wallpaper != null)
                if (!wallpaper.isEmpty()) {
                    ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                    sharedpreferences.set_value(initializewallpapervars.get_key(), wallpaper);
                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }


    /**
     * After a load-more, rewrites the user-list cache from the whole in-memory list, serialising
     * each item with set_wallpaperjson, so a later cache load restores every page fetched so far.
     * Runs on the load-more worker thread.
     */
    private void update_cachewallpaper() {

        try {

            if (list_wallpaper != null) {

                JSONArray json_wallpaper_array = new JSONArray();

                for (int i = 0; i < list_wallpaper.size(); i++) {
                    JSONObject json_wallpaper_object = wallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(i));
                    json_wallpaper_array.put(json_wallpaper_object);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), json_wallpaper_array.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Requests the first page. Suppose serverurl_scrolllimit were 20: with 60 items shown and
     * force true the limit becomes 60; with force false, a null list, or at most 20 items it stays
     * 20. Caches the raw response only after it parsed.
     */
    private boolean run_initializewallpaper(boolean force) {

        try {

            int limit;

            //on a forced reload, fetch as many items as are already shown
            if ((list_wallpaper != null) && (list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && force)
                limit = list_wallpaper.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            ClsInitializeContentVars initializewallpaper = initializewallpapervars.clone();
            ArrayList<ClsHttpBody> httpbodywallpaper = initializewallpaper.get_httpbody();

            // The limit is added to the cloned body, so the shared request vars never gain a limit
            // entry.
            httpbodywallpaper.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String server_response = wallpaperactivity.httputility.execute_request(httpbodywallpaper, true);

            if (server_response != null)
                if (!server_response.isEmpty())
                    if (initialize_wallpaperjsonarray(server_response)) {

                        update_cachewallpaper(server_response);
                        return true;
                    }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "run_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return false;
    }


    /**
     * Builds a fresh list and assigns it only after every element parsed; a parse error keeps the
     * previous list and returns false. "[]" gives an empty list and true, which initialize_layout
     * shows as the empty text.
     */
    private boolean initialize_wallpaperjsonarray(String wallpaper) {
        boolean result = false;

        try {

            if (wallpaper != null)
                if (!wallpaper.isEmpty()) {

                    JSONArray json_wallpaper_array = new JSONArray(wallpaper);
                    ArrayList<ClsWallpaper> list_parsed = new ArrayList<>();

                    for (int i = 0; i < json_wallpaper_array.length(); i++) {
                        JSONObject json_wallpaper = json_wallpaper_array.getJSONObject(i);
                        ClsWallpaper wallpaper_object = wallpaperactivity.wallpaperutility.get_wallpaperjson(json_wallpaper, null);
                        list_parsed.add(wallpaper_object);
                    }

                    list_wallpaper = list_parsed;
                    result = true;
                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return result;
    }

    //endregion INITIALIZE WALLPAPER CLASS


    //region LOAD MORE WALLPAPER CLASS

    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {

                    case 0:
                        if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {
                            // Example with a page size of 20: 40 items before and 45 after gives 5
                            // < 20, so the stamp is set; 60 after gives 20, and no stamp, so the
                            // next page can load at once.
                            int list_size = bundle.getInt("wallpapersizebefore");
                            if ((list_wallpaper.size() - list_size) < wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());

                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;
                    case 1:
                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            // force true reloads as many items as are already shown, so the reader
                            // keeps the same rows.
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        } else
                            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_loadmorewallpaper", wallpaperactivity.getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "handler_loadmorewallpaper", e.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }

            super.handleMessage(message);
        }

    };


    /**
     * Load-more worker: records the list size before the request so the handler can count new
     * items. A duplicate result is not retried, because the same offset would repeat it. When
     * list_wallpaper is null no message is sent and only the running flag is reset.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                if (list_wallpaper != null) {

                    int list_size = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", list_size);
                    }
                    else {
                        if (!threadstatusloadmorewallpaper.is_duplicated()) {
                            Thread.sleep(wallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorewallpaper()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", list_size);
                            } else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "runnable_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }

    };


    /**
     * Starts the next page when neither load-more nor the first-page load is running and the
     * load-more stamp is older than serverurl_refresh ms or older than the last edit or block.
     * That stamp is set only when a page came back short, so after the end is reached, further
     * calls start nothing until the interval passes. A set failed flag makes one call clear it and
     * start nothing. While duplicated stays set, this method never starts a request.
     */
    public void loadmore_wallpaper() {

        try {

            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running())
                if (((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) > wallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh)) || (wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) || (wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                    if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {
                        ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                        threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                        threadloadmorewallpaper.start();
                    } else
                        threadstatusloadmorewallpaper.set_failed(false);

                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "loadmore_wallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }


    /**
     * Asks for the page after the items already held: lastlimit is the current list size and limit
     * is one page. Example: 40 items shown gives lastlimit 40. An empty or null list sends nothing
     * and returns false. On success the whole list is written back to the cache.
     */
    private boolean run_loadmorewallpaper() {

        try {

            if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {

                ClsInitializeContentVars initializewallpaper = initializewallpapervars.clone();
                ArrayList<ClsHttpBody> httpbodywallpaper = initializewallpaper.get_httpbody();

                httpbodywallpaper.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                httpbodywallpaper.add(new ClsHttpBody("limit", String.valueOf(wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String server_response = wallpaperactivity.httputility.execute_request(httpbodywallpaper, true);

                if (server_response != null)
                    if (!server_response.isEmpty())
                        if (loadmore_wallpaperjsonarray(server_response)) {

                            update_cachewallpaper();
                            return true;
                        }

            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "run_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return false;
    }


    /**
     * Appends a page to a copy of the current list and swaps the copy in, so the list already
     * given to the adapter is never changed from this worker thread. Items that check_wallpaperid
     * rejects are dropped. Example: list A,B and response C,A gives A,B,C, sets duplicated and
     * returns false. A parse exception leaves list_wallpaper unchanged and returns false.
     */
    private boolean loadmore_wallpaperjsonarray(String wallpaper) {
        boolean result = false;

        try {

            if ((list_wallpaper != null) && (wallpaper != null))
                if (!wallpaper.isEmpty()) {

                    JSONArray json_wallpaper_array = new JSONArray(wallpaper);
                    ArrayList<ClsWallpaper> list_more = new ArrayList<>(list_wallpaper);

                    for (int i = 0; i < json_wallpaper_array.length(); i++) {
                        JSONObject json_wallpaper = json_wallpaper_array.getJSONObject(i);
                        ClsWallpaper wallpaper_object = wallpaperactivity.wallpaperutility.get_wallpaperjson(json_wallpaper, null);

                        if (wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper_object)) {
                            //a wallpaper already in the list means the server list changed, so stop and report it
                            for (int j = 0; j < list_more.size(); j++) {
                                ClsWallpaper currentwallpaper = list_more.get(j);
                                if (wallpaperactivity.wallpaperutility.check_wallpaperid(currentwallpaper))
                                    if (currentwallpaper.get_id().equals(wallpaper_object.get_id())) {
                                        threadstatusloadmorewallpaper.set_duplicated(true);
                                        break;
                                    }
                            }
                            if (threadstatusloadmorewallpaper.is_duplicated()) {
                                // Items appended before the duplicate are kept even though false
                                // is returned, and the cache is not rewritten for them.
                                list_wallpaper = list_more;
                                return false;
                            }

                            list_more.add(wallpaper_object);
                        }
                    }

                    list_wallpaper = list_more;

                    result = true;

                }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return result;
    }

    //endregion LOAD MORE WALLPAPER CLASS

}

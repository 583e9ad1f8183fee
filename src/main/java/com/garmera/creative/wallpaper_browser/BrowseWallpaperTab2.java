/*
 * Shows a wallpaper list fetched from the server with the "wallpaper/get_typewallpaper" request
 * for the user type and order 1, and keeps the raw JSON in shared preferences so a cached list can
 * be drawn before the first fetch ends. onAttach binds the host activity, onCreateView finds the
 * views and loads state and cache, and onResume or a pull-to-refresh starts an initialize thread
 * when the data is stale. loadmore_wallpaper starts a paging thread that appends the next page.
 * Both workers post an "action" code to a main-looper handler, which updates the thread status
 * objects and rebuilds the adapter through initialize_layout. A change of signed-in account resets
 * all of this through reinitialize.
 */
package com.garmera.creative.wallpaper_browser;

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
 * Works only inside BrowseWallpaperActivity: every method reads the sign-in state, HTTP helper,
 * wallpaper helper and refresh timestamps through that activity.
 */
public class BrowseWallpaperTab2 extends Fragment {

    //objects
    private View view;
    /**
     * Set in onAttach and passed to every error report, so most methods depend on it being
     * non-null.
     */
    private BrowseWallpaperActivity browsewallpaperactivity;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    /**
     * Id of the account the current state was built for, or "" when signed out; check_lastsigninid
     * compares it with the live sign-in to detect an account switch.
     */
    private String lastsigninid;
    /**
     * Request parameters plus the cache file and key; each request starts from clone() of it and
     * then adds its own limit fields.
     */
    public ClsInitializeContentVars initializewallpapervars;
    /**
     * Current wallpapers; null until the cache or a server reply parses. An initialize replaces it
     * wholesale, a load-more appends to it; both happen on worker threads, while the main thread
     * reads it in initialize_layout.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    private Thread threadinitializewallpaper;
    /**
     * Holds the running flag and the time of the last successful initialize; resume_threads and
     * loadmore_wallpaper check both before starting work.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    /**
     * Adds failed and duplicated flags to a ClsThreadStatus; its refresh time is stamped only when
     * a page comes back short, marking the end of the list.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;
    /**
     * False until the first non-empty layout; that layout scrolls to the top, and later ones
     * restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;

    @Override
    public void onAttach(Context context) {

        try {

            // The cast fails unless the host is BrowseWallpaperActivity; later methods reach all
            // shared helpers through this field.
            browsewallpaperactivity = (BrowseWallpaperActivity)context;
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "onAttach",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {

        try{

            // Stops both workers when the fragment goes away, so neither keeps running for a dead
            // view.
            this.destroy_threads();
        }
        catch (Exception e){

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "onDestroy",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {

        try{

            // Both threads are stopped together because both write list_wallpaper and report to
            // handlers that rebuild the adapter.
            ClsThreadUtility.interrupt(browsewallpaperactivity,
                    threadinitializewallpaper,
                    handler_initializewallpaper,
                    threadstatusinitializewallpaper);

            ClsThreadUtility.interrupt(browsewallpaperactivity,
                    threadloadmorewallpaper,
                    handler_loadmorewallpaper,
                    threadstatusloadmorewallpaper.get_threadstatus());
        }
        catch (Exception e){

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "destroy_threads",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {

        try {

            // A normal resume uses the regular refresh interval, so returning to the tab refetches
            // only when the data is stale or was edited or blocked elsewhere.
            this.resume_threads(false);
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "onResume",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * First makes sure the state belongs to the signed-in account. On a mismatch
     * check_lastsigninid has already run reinitialize, which calls back here, so this call stops.
     * Otherwise it picks an interval and starts a fresh initialize thread only when needed.
     */
    private void resume_threads(boolean forcerefresh) {

        try {

            if (this.check_lastsigninid(forcerefresh)) {

                int refreshinterval;
                if (forcerefresh) {

                    // A pull-to-refresh uses the separate force interval, and later the forced
                    // flag also widens the request limit in run_initializewallpaper.
                    refreshinterval = this.getResources().getInteger(R.integer.serverurl_force_refresh);
                }
                else {

                    refreshinterval = this.getResources().getInteger(R.integer.serverurl_refresh);
                }

                // Fetches when no initialize is running and the last success is older than the
                // interval, or an edit or block happened after it. With a 60000 ms interval and a
                // last refresh at 10000, a check at 75000 gives 65000 > 60000 and fetches. A check
                // at 65000 fetches only if an edit or block is stamped after 10000.
                if (!threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh()) > refreshinterval ||
                        browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() ||
                        browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {

                    // Any running worker is stopped first so a late load-more result cannot land
                    // on the list this fetch is about to replace.
                    ClsThreadUtility.interrupt(browsewallpaperactivity,
                            threadinitializewallpaper,
                            handler_initializewallpaper,
                            threadstatusinitializewallpaper);

                    ClsThreadUtility.interrupt(browsewallpaperactivity,
                            threadloadmorewallpaper,
                            handler_loadmorewallpaper,
                            threadstatusloadmorewallpaper.get_threadstatus());

                    // The runnable captures forcerefresh, which decides how many items the request
                    // asks for.
                    threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                    threadinitializewallpaper.start();
                }
                else {

                    if (forcerefresh) {

                        // No fetch was started, so no handler will clear the spinner the pull
                        // gesture turned on; it is cleared here.
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "resume_threads",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            view = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);

            // initialize_var must run first: it finds the SwipeRefreshLayout that initialize_click
            // attaches the listener to.
            this.initialize_var();
            this.initialize_click();
            
            return view;
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "onCreateView",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);

            // On failure no view is returned to the fragment manager.
            return null;
        }
    }

    /**
     * Clears the tab and rebuilds all state, e.g. after the signed-in account changes. Threads are
     * destroyed while the old status objects still exist; initialize_signinvar replaces those
     * objects, so reversing the order would interrupt the new statuses and leave the old threads
     * running.
     */
    public void reinitialize(boolean forcerefresh) {

        try {

            this.destroy_threads();

            // Stays on until a handler's initialize_layout turns it off.
            swiperefreshlayout.setRefreshing(true);

            // A new layout manager and an empty adapter hide the previous account's items before
            // the new ones arrive.
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            BrowseWallpaperTab2Adapter browsepostadapter = new BrowseWallpaperTab2Adapter(new ArrayList<>(), browsewallpaperactivity, this);
            recyclerview.setAdapter(browsepostadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // Records the current sign-in id, so the check inside resume_threads now matches and
            // does not call reinitialize again.
            this.initialize_signinvar();

            this.resume_threads(forcerefresh);
        }
        catch (Exception e){

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "reinitialize",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_var() {

        try {

            // The spinner shows from the start until the first layout, which comes from cached
            // data or a handler.
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_browsewallpapertab);
            // Item animations are turned off; the adapter is swapped for a new one on every
            // update.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());

            // The first filled layout should scroll to the top rather than restore a position.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_browsewallpapertab);

            // Must come after the views are found: loading the cache can call initialize_layout,
            // which uses the RecyclerView and the empty-text view.
            this.initialize_signinvar();
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_var",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_click() {

        try {

            // A pull gesture runs the forced path, with its own interval and a limit that can
            // cover the whole list.
            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    resume_threads(true);
                }
                catch (Exception e) {

                    new ClsError().add_error(browsewallpaperactivity,
                            "BrowseWallpaperTab2",
                            "onRefresh",
                            e.getMessage(),
                            2,
                            true,
                            browsewallpaperactivity.activitystatus);
                }
            });
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_click",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Records which account the state belongs to, drops the list and both threads, and creates
     * fresh status objects. Then it builds the request parameters and tries the cache. The fresh
     * statuses restart the refresh timestamps, so the cache check compares against the new status.
     */
    private void initialize_signinvar() {

        try {

            if (browsewallpaperactivity.signin.is_signedin()) {

                lastsigninid = browsewallpaperactivity.signin.get_id();
            }
            else {

                lastsigninid = "";
            }

            // With the list null, loadmore_wallpaper's worker does nothing until the cache or a
            // server reply fills it.
            list_wallpaper = null;
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            // The request parameters must exist first, since the cache file and key come from
            // them.
            this.initialize_wallpapervars();
            this.initialize_cachewallpaper();
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_signinvar",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Returns true when the signed-in account matches the one the state was built for. On a
     * mismatch it reinitializes and returns false so the caller does no more on stale state. An
     * exception leaves the result true. For example, state built for "a" and a user now signed out
     * gives "" against "a", which reinitializes.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {

        boolean result = true;

        try {

            String signinid;
            if (browsewallpaperactivity.signin.is_signedin()) {

                signinid = browsewallpaperactivity.signin.get_id();
            }
            else {

                signinid = "";
            }

            if (!lastsigninid.equals(signinid)) {

                this.reinitialize(forcerefresh);

                result = false;
            }
        }
        catch (Exception e){

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "check_lastsigninid",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
        return result;
    }

    /**
     * Builds the fixed request fields: request name, user type and order 1. Each request then adds
     * "limit", and for paging "lastlimit". The cache key is the tab's key resource with "1"
     * appended.
     */
    private void initialize_wallpapervars() {

        try {

            initializewallpapervars = new ClsInitializeContentVars(browsewallpaperactivity);
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("type", getResources().getString(R.string.wallpapertype_user)));
            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(1)));
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab2_key) + "1");
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_wallpapervars",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread and stops the spinner. For a non-empty list it binds a new adapter
     * over list_wallpaper. The first time it scrolls to the top; after that it keeps the user's
     * place across the adapter swap. For a null or empty list it binds an empty adapter and shows
     * the empty text.
     */
    private void initialize_layout() {

        try {

            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The layout manager state is captured before the adapter is replaced and restored
                // after, so a load-more rebuild keeps the scroll position.
                Parcelable listState = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {

                    listState = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                BrowseWallpaperTab2Adapter adapter = new BrowseWallpaperTab2Adapter(list_wallpaper, browsewallpaperactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {

                    initializerecyclerviewstate = true;
                    // The 100 ms delay lets the new adapter lay out before scrolling to the first
                    // item.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                }
                else {

                    if (listState != null) {

                        recyclerview.getLayoutManager().onRestoreInstanceState(listState);
                    }
                }
            }
            else {

                // Covers both a null list and a parsed empty array; either shows the empty message
                // instead of the list.
                BrowseWallpaperTab2Adapter adapter = new BrowseWallpaperTab2Adapter(new ArrayList<>(), browsewallpaperactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_layout",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Uses cached JSON only when it is non-empty and its stored time is newer than the status
     * refresh. A successful parse sets the refresh to the cache time, so resume_threads measures
     * staleness from when the cache was written. With a 60000 ms interval and a cache written at
     * 5000, a resume at 30000 (25000 elapsed) skips the fetch unless an edit or block is newer.
     */
    private void initialize_cachewallpaper() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
            String value = sharedpreferences.get_value(initializewallpapervars.get_key());
            long valuedatetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if (value != null && !value.isEmpty() && valuedatetime > threadstatusinitializewallpaper.get_refresh()) {

                if (this.initialize_wallpaperjsonarray(value)) {

                    threadstatusinitializewallpaper.set_refresh(valuedatetime);
                }

                // Runs even when parsing failed, so the spinner stops and the view matches
                // whatever list_wallpaper now holds.
                this.initialize_layout();
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_cachewallpaper",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page response as returned by the server; empty or null bodies leave the
     * previous cache alone.
     */
    private void update_cachewallpaper(String body) {

        try {

            if (body != null && !body.isEmpty()) {

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), body);
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "update_cachewallpaper",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * After paging, the cache is rebuilt from the whole list, each item re-serialized through
     * set_wallpaperjson, so it holds every page loaded so far.
     */
    private void update_cachewallpaper() {

        try {

            if (list_wallpaper != null) {

                JSONArray jsonarraywallpaper = new JSONArray();
                for (int i=0; i < list_wallpaper.size(); i++) {

                    jsonarraywallpaper.put(browsewallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), jsonarraywallpaper.toString());
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "update_cachewallpaper",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper so the views can be touched. Action 0 is success: it stamps the
     * refresh time and replaces the load-more status, which clears its failed, duplicated and
     * end-of-list state for the new list. Action 1 reports an error. Both paths rebuild the
     * layout, which also stops the spinner.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message handlermessage) {

            try {

                Bundle b = handlermessage.getData();
                // A missing key reads as 0 and would count as success; the runnable sets the key
                // on every path that sends a message.
                int action = b.getInt("action");

                switch (action) {

                    case 0:
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(browsewallpaperactivity,
                                "BrowseWallpaperTab2",
                                "handler_initializewallpaper",
                                getResources().getString(R.string.handler_error),
                                1,
                                true,
                                browsewallpaperactivity.activitystatus);
                        break;
                }

                // Called for both outcomes: on failure the list still holds its last value, and
                // the spinner must stop.
                initialize_layout();
            }
            catch (Exception e) {

                new ClsError().add_error(browsewallpaperactivity,
                        "BrowseWallpaperTab2",
                        "handler_initializewallpaper",
                        e.getMessage(),
                        1,
                        true,
                        browsewallpaperactivity.activitystatus);
            }
            super.handleMessage(handlermessage);
        }
    };

    /**
     * Tries the fetch, and on failure sleeps serverurl_sleep and tries once more, then posts 0 or
     * 1. The running flag is set at the start and cleared only after the message is sent, and it
     * blocks overlapping starts in resume_threads and loadmore_wallpaper.
     */
    private Runnable runnable_initializewallpaper(boolean forcerefresh) {

        return () -> {

            Bundle b = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializewallpaper.set_running(true);

                if (this.run_initializewallpaper(forcerefresh)) {

                    b.putInt("action", 0);
                }
                else {

                    // If the thread is interrupted here, Thread.sleep throws InterruptedException,
                    // and the catch below sends action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.run_initializewallpaper(forcerefresh)) {

                        b.putInt("action", 0);
                    }
                    else {

                        b.putInt("action", 1);
                    }
                }

                message.setData(b);
                handler_initializewallpaper.sendMessage(message);
            }
            catch (Exception e) {

                // The failure path also posts a message so the handler still runs and clears the
                // spinner.
                b.putInt("action", 1);
                message.setData(b);
                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity,
                        "BrowseWallpaperTab2",
                        "runnable_initializewallpaper",
                        e.getMessage(),
                        1,
                        false,
                        browsewallpaperactivity.activitystatus);
            }

            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Requests one page, or for a forced refresh of a list longer than a page, as many items as
     * the list holds. With a page of 20: a forced refresh at 45 items asks for 45, at 15 items
     * asks for 20, and a normal resume always asks for 20. On a good reply the parsed list
     * replaces list_wallpaper and the raw reply is cached; an empty reply or a parse failure
     * returns false.
     */
    private boolean run_initializewallpaper(boolean forcerefresh) {

        try {

            int limit;
            if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {

                limit = list_wallpaper.size();
            }
            else {

                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // The limit is added to a fresh list from clone() rather than to
            // initializewallpapervars itself.
            ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String jsonstring = browsewallpaperactivity.httputility.execute_request(httpbody, true);
            if (jsonstring != null && !jsonstring.isEmpty()) {

                if (this.initialize_wallpaperjsonarray(jsonstring)) {

                    this.update_cachewallpaper(jsonstring);

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "run_initializewallpaper",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Parses a top-level JSON array into a new list_wallpaper. Text that is not an array throws
     * and returns false. "[]" gives an empty list and true, so the layout shows the empty message.
     * The field is reassigned before the loop fills it.
     */
    private boolean initialize_wallpaperjsonarray(String jsonstring) {

        try {

            if (jsonstring != null && !jsonstring.isEmpty()) {

                JSONArray jsonarraywallpaper = new JSONArray(jsonstring);

                list_wallpaper = new ArrayList<>();

                for (int i=0; i < jsonarraywallpaper.length(); i++) {

                    JSONObject jsonobjectwallpaper = jsonarraywallpaper.getJSONObject(i);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobjectwallpaper, null);
                    list_wallpaper.add(wallpaper);
                }

                return true;
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "initialize_wallpaperjsonarray",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Starts a paging thread when neither worker is running and either the refresh interval has
     * passed since the last end-of-list stamp, or an edit or block is newer than it. After a
     * failed or duplicate page, one call only clears the failed flag and the next call fetches.
     * The duplicated flag is never cleared here, so it keeps blocking until a successful
     * initialize replaces the status.
     */
    public void loadmore_wallpaper() {

        try {

            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) >
                    browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() ||
                    browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                if (threadstatusloadmorewallpaper.is_failed() || threadstatusloadmorewallpaper.is_duplicated()) {

                    threadstatusloadmorewallpaper.set_failed(false);
                }
                else {

                    // The initialize thread is stopped too, so its list replacement cannot race
                    // with the append.
                    ClsThreadUtility.interrupt(browsewallpaperactivity,
                            threadinitializewallpaper,
                            handler_initializewallpaper,
                            threadstatusinitializewallpaper);

                    ClsThreadUtility.interrupt(browsewallpaperactivity,
                            threadloadmorewallpaper,
                            handler_loadmorewallpaper,
                            threadstatusloadmorewallpaper.get_threadstatus());

                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();
                }
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "loadmore_wallpaper",
                    e.getMessage(),
                    0,
                    true,
                    browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Marks the page failed first and clears that only on success with a non-empty list. A page
     * that adds fewer items than the page size stamps the end-of-list time, so loadmore_wallpaper
     * waits the refresh interval before asking again. With a page of 20, growing from 40 to 47
     * adds 7, which is under 20 and stamps the time.
     */
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message handlermessage) {

            try {

                Bundle b = handlermessage.getData();
                int action = b.getInt("action");

                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {

                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {

                            int wallpapersizebefore = b.getInt("wallpapersizebefore");
                            if (list_wallpaper.size() - wallpapersizebefore < browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;

                    case 1:
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            //a duplicated wallpaper means the list is out of date, so reload it
                            ClsThreadUtility.interrupt(browsewallpaperactivity,
                                    threadinitializewallpaper,
                                    handler_initializewallpaper,
                                    threadstatusinitializewallpaper);

                            // The forced flag lets run_initializewallpaper ask for as many items
                            // as the list already holds, so the reload replaces all loaded pages,
                            // not only the first.
                            ClsThreadUtility.interrupt(browsewallpaperactivity,
                                    threadloadmorewallpaper,
                                    handler_loadmorewallpaper,
                                    threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        }
                        else {

                            // Only a plain failure is reported; a duplicate is handled by the
                            // reload above.
                            new ClsError().add_error(browsewallpaperactivity,
                                    "BrowseWallpaperTab2",
                                    "handler_loadmorewallpaper",
                                    browsewallpaperactivity.getResources().getString(R.string.handler_error),
                                    1,
                                    true,
                                    browsewallpaperactivity.activitystatus);
                        }
                        break;
                }

                // Rebuilds the adapter with the appended items; after the first layout the scroll
                // position is restored.
                initialize_layout();
            }
            catch (Exception e) {

                new ClsError().add_error(browsewallpaperactivity,
                        "BrowseWallpaperTab2",
                        "handler_loadmorewallpaper",
                        e.getMessage(),
                        1,
                        true,
                        browsewallpaperactivity.activitystatus);
            }
            super.handleMessage(handlermessage);
        }
    };

    /**
     * Records the list size before fetching so the handler can count how many items the page
     * added. A failure is retried once after serverurl_sleep, but not after a duplicate: that flag
     * stays set, so a retry would fail the same way.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                // With no list yet nothing is sent, so the handler does not run; the running flag
                // is still cleared below.
                if (list_wallpaper != null) {

                    int wallpapersizebefore = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {

                        b.putInt("action", 0);
                        b.putInt("wallpapersizebefore", wallpapersizebefore);
                    }
                    else {

                        if (!threadstatusloadmorewallpaper.is_duplicated()) {

                            Thread.sleep(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorewallpaper()) {

                                b.putInt("action", 0);
                                b.putInt("wallpapersizebefore", wallpapersizebefore);
                            }
                            else {

                                b.putInt("action", 1);
                            }
                        }
                        else {

                            b.putInt("action", 1);
                        }
                    }

                    message.setData(b);
                    handler_loadmorewallpaper.sendMessage(message);
                }
            }
            catch (Exception e) {

                b.putInt("action", 1);
                message.setData(b);
                handler_loadmorewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity,
                        "BrowseWallpaperTab2",
                        "runnable_loadmorewallpaper",
                        e.getMessage(),
                        1,
                        false,
                        browsewallpaperactivity.activitystatus);
            }

            // Cleared after the message is posted, so loadmore_wallpaper can start the next page
            // only after this one reports.
            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    /**
     * Pages by offset: "lastlimit" is the current list size and "limit" the page size, so a
     * 40-item list asks the server for items after the first 40. On success the merged list, not
     * the raw reply, is written to the cache.
     */
    private boolean run_loadmorewallpaper() {

        try {

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonstring = browsewallpaperactivity.httputility.execute_request(httpbody, true);
                if (jsonstring != null && !jsonstring.isEmpty()) {

                    if (this.loadmore_wallpaperjsonarray(jsonstring)) {

                        this.update_cachewallpaper();

                        return true;
                    }
                }
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "run_loadmorewallpaper",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends each item whose id passes check_wallpaperid; items that fail the check are skipped
     * silently. If an item's id is already in the list, it sets the duplicated flag and returns
     * false. Items appended earlier in the same reply stay in the list, but the cache is not
     * updated. An empty array adds nothing and returns true, which the handler treats as the end
     * of the list.
     */
    private boolean loadmore_wallpaperjsonarray(String jsonstring) {

        try {

            if (list_wallpaper != null && jsonstring != null && !jsonstring.isEmpty()) {

                JSONArray jsonarraywallpaper = new JSONArray(jsonstring);

                for (int i=0; i < jsonarraywallpaper.length(); i++) {

                    JSONObject jsonobjectwallpaper = jsonarraywallpaper.getJSONObject(i);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobjectwallpaper, null);

                    if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {

                        for (int j=0; j < list_wallpaper.size(); j++) {

                            ClsWallpaper existwallpaper = list_wallpaper.get(j);
                            // Existing items are compared only when their own id passes the check,
                            // so get_id() is compared only for items whose id passes that check.
                            if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(existwallpaper) && existwallpaper.get_id().equals(wallpaper.get_id())) {

                                threadstatusloadmorewallpaper.set_duplicated(true);
                            }
                        }

                        // The flag is checked after the whole existing list is scanned, and it may
                        // already be set from an earlier call, in which case the first valid item
                        // also returns false.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            return false;
                        }
                        else {

                            list_wallpaper.add(wallpaper);
                        }
                    }
                }

                return true;
            }
        }
        catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity,
                    "BrowseWallpaperTab2",
                    "loadmore_wallpaperjsonarray",
                    e.getMessage(),
                    1,
                    false,
                    browsewallpaperactivity.activitystatus);
        }
        return false;
    }
}

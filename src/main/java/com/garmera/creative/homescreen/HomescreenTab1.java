/*
 * Shows a homescreen list in a RecyclerView with pull-to-refresh, filled first from JSON cached in
 * SharedPreferences and then from server requests run on background threads. There are three
 * pipelines: a "best" list (only when the activity's order is 1), the main list, and load-more
 * paging that appends further pages to the main list. Each runnable tries its request twice, then
 * posts an action code (0 success, 1 failure) to a main-looper handler, which stamps refresh times
 * and rebuilds the adapter through initialize_layout. The lists and the thread-status objects are
 * shared between the worker threads and the handlers. initialize_signinvar must run before
 * resume_threads, because it creates the status objects and request vars that resume_threads
 * reads.
 */
package com.garmera.creative.homescreen;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlarmUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomescreenTab1 extends Fragment {

    /**
     * Host activity, cast in onAttach; supplies sign-in state, order, the HTTP and homescreen
     * utilities, the refresh markers and the status used for error reporting.
     */
    private HomescreenActivity homescreenactivity;

    /**
     * Id signed in when the state was last built, or "" when signed out; check_lastsigninid
     * compares it with the current id to detect an account change.
     */
    private String lastsigninid;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    public RecyclerView recyclerview;
    /**
     * False until the first non-empty layout; that first time the list scrolls to the top, and
     * afterwards the scroll position is carried across each adapter replacement.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Request body plus cache file and key for the best list; each request clones it, so the
     * shared copy never gains extra fields.
     */
    public ClsInitializeContentVars initializebesthomescreenvars;
    /**
     * Parsed best items, handed to the adapter together with the main list; null until a cache
     * load or response has been parsed.
     */
    private ArrayList<ClsHomescreen> list_besthomescreen;
    private Thread threadinitializebesthomescreen;
    /**
     * Holds the running flag and the time of the last successful best-list refresh, which
     * resume_threads compares against the refresh interval and the edit markers.
     */
    private ClsThreadStatus threadstatusinitializebesthomescreen;

    public ClsInitializeContentVars initializehomescreenvars;
    /**
     * Main list shown by the adapter; load-more appends to it, and its size is the offset for the
     * next page.
     */
    private ArrayList<ClsHomescreen> list_homescreen;
    public ClsThreadStatus threadstatusinitializehomescreen;
    private Thread threadinitializehomescreen;

    /**
     * Load-more status: wraps its own thread status plus the failed and duplicated flags that gate
     * further paging.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorehomescreen;
    private Thread threadloadmorehomescreen;

    /**
     * When true at the next resume, the main cache is reloaded before the staleness checks, and
     * the flag is then cleared.
     */
    public boolean showinghomescreencard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be a HomescreenActivity; every other method dereferences this field.
            homescreenactivity = (HomescreenActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "onAttach", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops all three pipelines, each passed with its thread, handler and status together,
            // so no worker keeps running after the fragment is gone.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "onDestroy", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        super.onDestroy();
    }

    //destroy threads
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(homescreenactivity, threadinitializebesthomescreen, handler_initializebesthomescreen, threadstatusinitializebesthomescreen);
            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
            // The load-more pipeline keeps its thread status inside the wrapper object, hence
            // get_threadstatus().
            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "destroy_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // false selects the normal refresh interval rather than the forced one.
            resume_threads(false);

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "onResume", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        super.onResume();
    }

    //resume threads
    private void resume_threads(boolean forcerefresh) {
        try {
            // When the account changed, check_lastsigninid has already run reinitialize, which
            // calls resume_threads itself, so continuing here would start the threads a second
            // time.
            if (check_lastsigninid(forcerefresh)) {
                int refresh;
                if (forcerefresh) {
                    // A pull-to-refresh uses the force interval; the chosen value is the minimum
                    // age in milliseconds before a pipeline refetches.
                    refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refresh = getResources().getInteger(R.integer.serverurl_refresh);
                }

                if (showinghomescreencard) {
                    showinghomescreencard = false;
                    // The main list is reread from cache, picking up any newer stored copy before
                    // deciding whether to hit the server.
                    initialize_cachehomescreen();
                }

                boolean refreshstarted = false;
                // The best list exists only for order 1, matching initialize_signinvar, which
                // loads its cache only in that case.
                if (homescreenactivity.order == 1) {
                    if (!threadstatusinitializebesthomescreen.is_running()) {
                        // Stale when the last refresh is older than the interval, or when a
                        // homescreen or wallpaper edit happened after it; for example, with an
                        // interval of 60000 and a last refresh 90000 ms ago, the thread starts.
                        if (System.currentTimeMillis() - threadstatusinitializebesthomescreen.get_refresh() > refresh || homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializebesthomescreen.get_refresh() || homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializebesthomescreen.get_refresh()) {
                            refreshstarted = true;
                            // Any previous best-list thread is stopped before its replacement
                            // starts.
                            ClsThreadUtility.interrupt(homescreenactivity, threadinitializebesthomescreen, handler_initializebesthomescreen, threadstatusinitializebesthomescreen);
                            threadinitializebesthomescreen = new Thread(runnable_initializebesthomescreen);
                            threadinitializebesthomescreen.start();
                        }
                    }
                }

                if (!threadstatusinitializehomescreen.is_running()) {
                    // The main list additionally reacts to a user-block marker newer than its last
                    // refresh.
                    if (System.currentTimeMillis() - threadstatusinitializehomescreen.get_refresh() > refresh || homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh() || homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh() || homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializehomescreen.get_refresh()) {
                        refreshstarted = true;
                        ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        // Load-more is stopped as well, because the fresh first page replaces
                        // list_homescreen, and load-more offsets its requests by that list's size.
                        ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                        // false keeps the request limit at one page.
                        threadinitializehomescreen = new Thread(runnable_initializehomescreen(false));
                        threadinitializehomescreen.start();
                    }
                }

                // A pull-to-refresh that found nothing stale stops the spinner here; otherwise the
                // handler stops it through initialize_layout.
                if (!refreshstarted && forcerefresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "resume_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.homescreen_tab, container, false);
            // initialize_var must come first, because initialize_click attaches its listener to
            // the refresh layout found there.
            initialize_var();
            initialize_click();
            return view;

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "onCreateView", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        // Reached only when inflation or setup threw.
        return null;
    }

    //reinitialize the homescreen
    public void reinitialize(boolean forcerefresh) {
        try {
            // Everything is rebuilt for a new account: threads stopped, spinner shown, an empty
            // adapter installed and the list hidden, then the state is reset and the refresh
            // checks run again.
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());
            // A null best list and an empty main list keep the previous account's items from being
            // shown.
            HomescreenTab1Adapter homescreenAdapter = new HomescreenTab1Adapter(null, new ArrayList<ClsHomescreen>(), homescreenactivity, this);
            recyclerview.setAdapter(homescreenAdapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            // initialize_signinvar has just stored the current id, so check_lastsigninid passes
            // inside this call and no further reinitialize follows.
            resume_threads(forcerefresh);

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "reinitialize", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //initialize the variables for the homescreen list
    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_homescreentab);
            // The spinner stays on until the first initialize_layout call.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_homescreentab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, replacing the adapter redraws without change animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_homescreentab);
            // Runs after the views are found, because loading the caches can call
            // initialize_layout, which uses recyclerview and textviewempty.
            initialize_signinvar();

            ClsAlarmUtility.set_bestdayalarm(homescreenactivity);

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_var", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //initialize the click for the homescreen
    private void initialize_click() {
        try {
            // Pull-to-refresh forces a refresh of this fragment and of the host activity.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    homescreenactivity.resume_threads(true);

                } catch (Exception e) {
                    new ClsError().add_error(homescreenactivity, "HomescreenTab1", "onRefresh", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_click", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //initialize the sign-in var
    private void initialize_signinvar() {
        try {
            if (homescreenactivity.signin.is_signedin()) {
                lastsigninid = homescreenactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }
            // Lists are cleared and the status objects replaced, discarding the previous session's
            // running flags and refresh times.
            list_besthomescreen = null;
            list_homescreen = null;

            threadinitializebesthomescreen = null;
            threadstatusinitializebesthomescreen = new ClsThreadStatus();

            threadinitializehomescreen = null;
            threadstatusinitializehomescreen = new ClsThreadStatus();

            threadloadmorehomescreen = null;
            threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
            showinghomescreencard = false;
            // The vars must exist before the cache loads, which read the cache file and key from
            // them.
            initialize_besthomescreenvars();
            if (homescreenactivity.order == 1) {
                initialize_cachebesthomescreen();
            }
            initialize_homescreenvars();
            // The main cache is always loaded; the best cache only for order 1.
            initialize_cachehomescreen();

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_signinvar", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //check the last id logged in
    private boolean check_lastsigninid(boolean forcerefresh) {
        // Defaults to true, so an exception here lets resume_threads continue.
        boolean check = true;
        try {
            String signinid = "";
            if (homescreenactivity.signin.is_signedin()) {
                signinid = homescreenactivity.signin.get_id();
            }
            // Signed out maps to "", so staying signed out never triggers a rebuild, while signing
            // in, signing out or switching accounts does.
            if (!lastsigninid.equals(signinid)) {
                // reinitialize reruns resume_threads with the same forcerefresh flag, so the
                // caller must stop once false is returned.
                reinitialize(forcerefresh);
                check = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "check_lastsigninid", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return check;
    }

    //initialize the best homescreen vars
    private void initialize_besthomescreenvars() {
        try {
            initializebesthomescreenvars = new ClsInitializeContentVars(homescreenactivity);
            // The best-list request carries only the request name and the content type, with no
            // paging fields.
            initializebesthomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            initializebesthomescreenvars.add_httpbody(new ClsHttpBody("content", String.valueOf(getResources().getInteger(R.integer.bestcontenttype_homescreen))));
            initializebesthomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            initializebesthomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_homescreentab1best_key));

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_besthomescreenvars", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //initialize the homescreen vars
    private void initialize_homescreenvars() {
        try {
            initializehomescreenvars = new ClsInitializeContentVars(homescreenactivity);
            initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "homescreen/get_typehomescreen"));
            // The order goes into the request and also into the cache key, so each order keeps its
            // own entry; for order 2 the key is the base key followed by "2".
            initializehomescreenvars.add_httpbody(new ClsHttpBody("order", String.valueOf(homescreenactivity.order)));
            initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            initializehomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_homescreentab1_key) + homescreenactivity.order);

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_homescreenvars", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //initialize the layout of the homescreen
    private void initialize_layout() {
        try {
            // The spinner stops whether or not any items were loaded.
            swiperefreshlayout.setRefreshing(false);
            // The list is shown only when the main list has items; best items alone leave the
            // empty-state text visible.
            if (list_homescreen != null && list_homescreen.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                Parcelable rvscrollstate = null;
                if (recyclerview.getLayoutManager() != null) {
                    if (initializerecyclerviewstate) {
                        // The scroll position is captured before setAdapter, because installing a
                        // new adapter resets it.
                        rvscrollstate = recyclerview.getLayoutManager().onSaveInstanceState();
                    }
                }

                HomescreenTab1Adapter homescreenAdapter = new HomescreenTab1Adapter(list_besthomescreen, list_homescreen, homescreenactivity, this);
                recyclerview.setAdapter(homescreenAdapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The first fill scrolls to the top after a 100 ms post, so the scroll runs
                    // once the new adapter has been laid out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if (rvscrollstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(rvscrollstate);
                    }
                }

            } else {
                // Empty or missing list: an empty adapter is installed and the empty-state text
                // shown.
                HomescreenTab1Adapter homescreenAdapter = new HomescreenTab1Adapter(null, new ArrayList<ClsHomescreen>(), homescreenactivity, this);
                recyclerview.setAdapter(homescreenAdapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_layout", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //handler - initialize best homescreen handler
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializebesthomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle obj = msg.getData();
                int action = obj.getInt("action");
                switch (action) {
                    // The refresh time is stamped only on success; a failure leaves the old time,
                    // so the next resume retries.
                    case 0 -> threadstatusinitializebesthomescreen.set_refresh(System.currentTimeMillis());
                    case 1 -> new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_initializebesthomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                }
                // The layout is rebuilt on both outcomes, and after a failure it shows whatever
                // the lists already hold, such as cached items.
                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_initializebesthomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    //runnable - initialize best homescreen runnable
    private final Runnable runnable_initializebesthomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // While running, resume_threads will not start another best-list thread.
                threadstatusinitializebesthomescreen.set_running(true);
                if (run_initializebesthomescreen()) {
                    bundle.putInt("action", 0);

                } else {
                    // After a failed attempt the thread waits serverurl_sleep milliseconds and
                    // tries exactly once more.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializebesthomescreen()) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                handler_initializebesthomescreen.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, still posts a failure,
                // so the handler always gets a message.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializebesthomescreen.sendMessage(msg);
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "runnable_initializebesthomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
            }
            // The flag is cleared after the message is sent, on both the normal and the exception
            // path.
            threadstatusinitializebesthomescreen.set_running(false);
        }
    };

    //cache - update best homescreen cache
    private void update_cachebesthomescreen(String json) {
        try {
            // Empty responses are never written, so an existing cache survives them.
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializebesthomescreenvars.get_file());
                sharedpreferences.set_value(initializebesthomescreenvars.get_key(), json);
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "update_cachebesthomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    //cache - initialize best homescreen cache
    private void initialize_cachebesthomescreen() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializebesthomescreenvars.get_file());
            String json = sharedpreferences.get_value(initializebesthomescreenvars.get_key());
            long valuedatetime = sharedpreferences.get_valuedatetime(initializebesthomescreenvars.get_key());
            // The cache is used only when it was stored after the last refresh; with a refresh
            // time of 1000 and a stored time of 2000 it is parsed, so an older cached copy cannot
            // replace a newer network result.
            if (json != null && !json.isEmpty() && valuedatetime > threadstatusinitializebesthomescreen.get_refresh()) {
                if (initialize_besthomescreenjsonarray(json)) {
                    // The refresh time takes the cache's stored time, so a network refetch happens
                    // only once that copy is older than the interval.
                    threadstatusinitializebesthomescreen.set_refresh(valuedatetime);
                }
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_cachebesthomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    //service - run to initialize the best homescreen
    private boolean run_initializebesthomescreen() {
        try {
            // Cloned per request so the shared vars stay unchanged.
            ClsInitializeContentVars initializevars = initializebesthomescreenvars.clone();
            String json = homescreenactivity.httputility.execute_request(initializevars.get_httpbody(), true);
            if (json != null && !json.isEmpty()) {
                // The cache is written only after the response parses, so a malformed response
                // never replaces a good cache.
                if (initialize_besthomescreenjsonarray(json)) {
                    update_cachebesthomescreen(json);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "run_initializebesthomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }

    //get json - get best homescreen json
    private boolean initialize_besthomescreenjsonarray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                // The JSONArray constructor throws on anything that is not an array; the catch
                // turns that into a false result.
                JSONArray jsonarray = new JSONArray(json);

                list_besthomescreen = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    list_besthomescreen.add(homescreen);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_besthomescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }

    //handler - initialize homescreen handler
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle obj = msg.getData();
                int action = obj.getInt("action");
                switch (action) {
                    case 0 -> {
                        threadstatusinitializehomescreen.set_refresh(System.currentTimeMillis());
                        // After a fresh first page, the load-more status is replaced, discarding
                        // its failed and duplicated flags and its last load-more time.
                        threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
                    }
                    case 1 -> new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                }
                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_initializehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    //runnable - initialize homescreen runnable
    @NonNull
    private Runnable runnable_initializehomescreen(boolean forcerefresh) {
        // Each call builds a new runnable that captures forcerefresh; resume_threads passes false,
        // and duplicate recovery in load-more passes true.
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // While this flag is set, resume_threads and loadmore_homescreen start no new
                // main-list or load-more thread.
                threadstatusinitializehomescreen.set_running(true);
                if (run_initializehomescreen(forcerefresh)) {
                    bundle.putInt("action", 0);

                } else {
                    // One retry, after serverurl_sleep milliseconds, mirroring the best-list
                    // runnable.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializehomescreen(forcerefresh)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                handler_initializehomescreen.sendMessage(msg);
            } catch (Exception e) {
                // An exception or interrupt still posts a failure so that the handler updates the
                // layout.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializehomescreen.sendMessage(msg);
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "runnable_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
            }
            threadstatusinitializehomescreen.set_running(false);
        };
    }

    //cache - update homescreen cache
    private void update_cachehomescreen(String json) {
        try {
            // Stores the raw first-page response, which is the whole list at that point.
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), json);
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    //cache - initialize homescreen cache
    private void initialize_cachehomescreen() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
            String json = sharedpreferences.get_value(initializehomescreenvars.get_key());
            long valuedatetime = sharedpreferences.get_valuedatetime(initializehomescreenvars.get_key());
            // Same freshness rule as the best cache: the stored copy must be newer than the last
            // main-list refresh.
            if (json != null && !json.isEmpty() && valuedatetime > threadstatusinitializehomescreen.get_refresh()) {
                if (initialize_homescreenjsonarray(json)) {
                    threadstatusinitializehomescreen.set_refresh(valuedatetime);
                }
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    //cache - update homescreen cache
    private void update_cachehomescreen() {
        // Serializes the whole current list rather than a response, because after load-more a
        // single response holds only the newly appended page.
        try {
            if (list_homescreen != null) {
                JSONArray jsonarraydata = new JSONArray();
                for (int i = 0; i < list_homescreen.size(); i++) {
                    jsonarraydata.put(homescreenactivity.homescreenutility.set_homescreenjson(list_homescreen.get(i)));
                }
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), jsonarraydata.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    //service - run to initialize the homescreen
    private boolean run_initializehomescreen(boolean forcerefresh) {
        try {
            int limit;
            // A forced reload of a list longer than one page asks for as many items as are already
            // loaded, keeping the scroll depth; with a page of 20 and 45 loaded items the limit is
            // 45, otherwise 20.
            if (list_homescreen != null && list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                limit = list_homescreen.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }
            ClsInitializeContentVars initializevars = initializehomescreenvars.clone();
            ArrayList<ClsHttpBody> body = initializevars.get_httpbody();
            // The limit is added only to the cloned body, so initializehomescreenvars never
            // carries a limit.
            body.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String json = homescreenactivity.httputility.execute_request(body, true);
            if (json != null && !json.isEmpty()) {
                if (initialize_homescreenjsonarray(json)) {
                    update_cachehomescreen(json);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "run_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }

    //get json - get homescreen json
    private boolean initialize_homescreenjsonarray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                // Items are parsed into a local list and assigned only after every element parses,
                // so a failure leaves the previous list_homescreen in place.
                ArrayList<ClsHomescreen> homescreens = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    homescreens.add(homescreen);
                }
                list_homescreen = homescreens;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "initialize_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }

    //handler - load more homescreen handler
    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle obj = msg.getData();
                int action = obj.getInt("action");
                // The failed flag is set first and cleared only on a success that left a non-empty
                // list.
                threadstatusloadmorehomescreen.set_failed(true);
                switch (action) {
                    case 0 -> {
                        if (list_homescreen != null && list_homescreen.size() > 0) {
                            int homescreensizebefore = obj.getInt("homescreensizebefore");
                            // The number of items this page added. For example, with 40 before, 52
                            // after and a page size of 20, 12 is short of a full page, so the end
                            // is treated as reached and the time is stamped, making further
                            // load-more wait for the refresh interval. A full page leaves the time
                            // unchanged, so the next scroll loads at once.
                            int scrolledcontent = list_homescreen.size() - homescreensizebefore;
                            if (scrolledcontent < homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorehomescreen.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorehomescreen.set_failed(false);
                        }
                    }

                    case 1 -> {
                        // A duplicate means the server list shifted under the offset, so the whole
                        // list is reloaded with forcerefresh true, which requests as many items as
                        // are already loaded.
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                            threadinitializehomescreen = new Thread(runnable_initializehomescreen(true));
                            threadinitializehomescreen.start();

                        } else {
                            // A plain failure is only reported; the failed flag makes the next
                            // loadmore_homescreen call clear it instead of retrying.
                            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_loadmorehomescreen", homescreenactivity.getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                        }
                    }
                }
                // The adapter is rebuilt, and the saved scroll position keeps the user's place.
                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "handler_loadmorehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    //runnable - load more homescreen runnable
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                threadstatusloadmorehomescreen.get_threadstatus().set_running(true);
                // With no list, nothing is requested and no message is posted; only the running
                // flag is cleared.
                if (list_homescreen != null) {
                    // The size is recorded before the request because run_loadmorehomescreen
                    // appends to the same list.
                    int homescreensizebefore = list_homescreen.size();
                    if (run_loadmorehomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreensizebefore);

                    } else if (!threadstatusloadmorehomescreen.is_duplicated()) {
                        Thread.sleep(homescreenactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_loadmorehomescreen()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("homescreensizebefore", homescreensizebefore);

                        } else {
                            bundle.putInt("action", 1);
                        }

                    } else {
                        bundle.putInt("action", 1);
                    }
                    msg.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(msg);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmorehomescreen.sendMessage(msg);
                new ClsError().add_error(homescreenactivity, "HomescreenTab1", "runnable_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
            }
            threadstatusloadmorehomescreen.get_threadstatus().set_running(false);
        }
    };

    //handle loadmore homescreen status
    public void loadmore_homescreen() {
        try {
            // Paging waits while either a load-more or a main-list load is running.
            if (!threadstatusloadmorehomescreen.get_threadstatus().is_running() && !threadstatusinitializehomescreen.is_running()) {
                // Same staleness rule as resume_threads, measured from the last load-more stamp,
                // which handler_loadmorehomescreen sets only when a short page marked the end of
                // the list.
                if (System.currentTimeMillis() - threadstatusloadmorehomescreen.get_threadstatus().get_refresh() > homescreenactivity.getResources().getInteger(R.integer.serverurl_refresh) || homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh() || homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh() || homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) {
                    // After a failure, one call only clears the failed flag so that the next call
                    // retries. The duplicated flag stays set until a successful main reload
                    // replaces the status object.
                    if (!threadstatusloadmorehomescreen.is_failed() && !threadstatusloadmorehomescreen.is_duplicated()) {
                        ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                        threadloadmorehomescreen = new Thread(runnable_loadmorehomescreen);
                        threadloadmorehomescreen.start();

                    } else {
                        threadstatusloadmorehomescreen.set_failed(false);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "loadmore_homescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    //service - run load more homescreen
    private boolean run_loadmorehomescreen() {
        try {
            if (list_homescreen != null && list_homescreen.size() > 0) {
                ClsInitializeContentVars initializevars = initializehomescreenvars.clone();
                ArrayList<ClsHttpBody> body = initializevars.get_httpbody();
                // lastlimit is the offset and limit the page size; with 40 loaded and a page of
                // 20, items 40 onward are requested, up to 20 of them.
                body.add(new ClsHttpBody("lastlimit", String.valueOf(list_homescreen.size())));
                body.add(new ClsHttpBody("limit", String.valueOf(homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = homescreenactivity.httputility.execute_request(body, true);
                if (json != null && !json.isEmpty()) {
                    if (loadmore_homescreenjsonarray(json)) {
                        // The cache is rewritten from the whole list, not from the page just
                        // received.
                        update_cachehomescreen();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "run_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }

    //get json - get load more homescreen json
    private boolean loadmore_homescreenjsonarray(String json) {
        try {
            if (list_homescreen != null && json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    // Items whose id fails check_homescreenid are neither compared nor appended.
                    if (homescreenactivity.homescreenutility.check_homescreenid(homescreen)) {
                        // Each new item is compared against every item already in the list,
                        // including items appended earlier in this same page.
                        for (int j = 0; j < list_homescreen.size(); j++) {
                            ClsHomescreen _homescreen = list_homescreen.get(j);
                            if (homescreenactivity.homescreenutility.check_homescreenid(_homescreen) && _homescreen.get_id().equals(homescreen.get_id())) {
                                threadstatusloadmorehomescreen.set_duplicated(true);
                            }
                        }
                        // Processing stops at the first duplicate; items of this page appended
                        // before it stay in the list until the main reload replaces it.
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            return false;
                        }
                        list_homescreen.add(homescreen);
                    }
                }
                // Also true for an empty page; the handler then counts 0 new items, which is less
                // than a page, and stamps the end-of-list time.
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab1", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
        return false;
    }
}

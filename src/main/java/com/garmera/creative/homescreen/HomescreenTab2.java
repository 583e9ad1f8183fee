/*
 * Shows a paged list of home-screen items for the signed-in account, fetched with the
 * "homescreen/get_followinghomescreen" request and cached in shared preferences under a key per
 * sort order. Setup in onCreateView and initialize_signinvar resets all state, builds the request
 * parameters and shows any cached copy. onResume and pull-to-refresh go through resume_threads,
 * which decides from timestamps whether to start a worker thread for a full load. Worker threads
 * parse the response into list_homescreen, write the cache and post a result to a main-looper
 * handler, which stamps refresh times and rebuilds the adapter through initialize_layout.
 * loadmore_homescreen appends further pages the same way, and a duplicate id in a page triggers a
 * forced full reload.
 */
package com.garmera.creative.homescreen;

import android.content.Context;
import android.content.Intent;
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
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds its UI, the loaded list and two worker threads with their status objects; the worker
 * threads replace list_homescreen while the main thread reads it for the adapter.
 */
public class HomescreenTab2 extends Fragment {

    /**
     * Set by casting the attach context, so the host must be a HomescreenActivity; sign-in state,
     * HTTP and list utilities, refresh trackers and activitystatus are all read through it.
     */
    private HomescreenActivity homescreenactivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty list is shown; that first fill scrolls to the top, and later
     * fills restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    /**
     * Request parameters plus the cache file and key; built by initialize_homescreenvars only on
     * the signed-in path.
     */
    public ClsInitializeContentVars initializehomescreenvars;
    /**
     * Null means nothing parsed yet; load-more needs it non-null and non-empty because its size is
     * the request offset.
     */
    private ArrayList<ClsHomescreen> list_homescreen;
    /**
     * When resume_threads finds this true it clears it and reloads the list from the cache before
     * deciding on a network load.
     */
    public boolean showinghomescreencard;
    /**
     * Account id seen at the last initialization, or "" when signed out; check_lastsigninid
     * compares it with the current id.
     */
    private String lastsigninid;
    private Thread threadinitializehomescreen;
    /**
     * Running flag and last refresh time in milliseconds for full loads; resume_threads and
     * loadmore_homescreen read both.
     */
    public ClsThreadStatus threadstatusinitializehomescreen;
    private Thread threadloadmorehomescreen;
    /**
     * Load-more status with failed and duplicated flags; a successful full load replaces it, which
     * resets those flags.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorehomescreen;

    /**
     * The cast must succeed before super.onAttach so every later callback can use
     * homescreenactivity.
     */
    public void onAttach(Context context) {

        try {

            homescreenactivity = (HomescreenActivity)context;

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onAttach", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onAttach(context);
    }

    /**
     * Worker threads are stopped before the fragment is destroyed so their handlers do not update
     * a dead view.
     */
    public void onDestroy() {

        try {

            destroy_threads();

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onDestroy", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Each thread is passed with its handler and status object to ClsThreadUtility.interrupt, full
     * load first and then load-more.
     */
    private void destroy_threads() {

        try {

            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "destroy_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Passes false so the normal refresh interval applies rather than the forced one used by a
     * swipe.
     */
    public void onResume() {

        try {

            resume_threads(false);

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onResume", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * The action flag is true only for a user swipe; it picks the shorter force interval, sets the
     * request size in the worker and decides who stops the spinner.
     */
    private void resume_threads(boolean action) {

        try {

            // If the account changed, check_lastsigninid has already called reinitialize, which
            // resumes on its own, so this call must stop here.
            if (check_lastsigninid(action)) {

                // Age threshold in milliseconds that the last full load must exceed before a new
                // one starts.
                int refresh;

                if (homescreenactivity.signin.is_signedin()) {

                    if (action) {
                        refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (showinghomescreencard) {
                        showinghomescreencard = false;
                        // Reloads the cached list first, so something is shown before any network
                        // result arrives.
                        initialize_cachehomescreen();
                    }

                    // Starts a load only if none is running and either the last load is older than
                    // refresh or an edit, follower or block timestamp on the activity is newer
                    // than it. For example, a last load at 1000 and a home-screen edit at 1500
                    // forces a reload whatever the age.
                    if (!threadstatusinitializehomescreen.is_running() && ((System.currentTimeMillis() - threadstatusinitializehomescreen.get_refresh() > refresh)
                            || (homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh())
                            || (homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh())
                            || (homescreenactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializehomescreen.get_refresh()
                            || (homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializehomescreen.get_refresh())))) {

                        // Load-more is stopped too, so a page append cannot land on a list the new
                        // full load is about to replace.
                        ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                        // The action flag is passed on so a swipe re-requests as many items as are
                        // already loaded.
                        threadinitializehomescreen = new Thread(runnable_initializehomescreen(action));
                        threadinitializehomescreen.start();
                    } else {

                        if (action) {
                            // No thread was started, so the spinner the swipe turned on is cleared
                            // here; otherwise the handler clears it through initialize_layout.
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                } else {

                    // Signed out: there is nothing to load, and only a swipe needs its spinner
                    // cleared.
                    if (action) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "resume_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Inflates the shared tab layout, then looks up the views and wires listeners; it returns null
     * if any step throws.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            view = inflater.inflate(R.layout.homescreen_tab, container, false);

            initialize_var();
            initialize_click();

            return view;

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onCreateView", e.getMessage(), 0, true, homescreenactivity.activitystatus);

            return null;
        }

    }

    /**
     * Public reset used when the account changes: stops the workers, shows the spinner with a
     * hidden, empty list, then rebuilds all state and resumes loading.
     */
    public void reinitialize(boolean action) {

        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());
            HomescreenTab2Adapter layouthomescreenadapter = new HomescreenTab2Adapter(new ArrayList<ClsHomescreen>(), homescreenactivity, this);
            recyclerview.setAdapter(layouthomescreenadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // This refreshes lastsigninid, so the check inside resume_threads passes and does not
            // call reinitialize again.
            initialize_signinvar();

            resume_threads(action);

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "reinitialize", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Must run after the layout is inflated; the spinner stays on until initialize_layout first
     * runs.
     */
    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_homescreentab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_homescreentab);
            recyclerview.setHasFixedSize(true);

            // A null item animator turns off RecyclerView's item animations when the adapter is
            // swapped on each refresh.
            recyclerview.setItemAnimator(null);

            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());

            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_homescreentab);

            initialize_signinvar();

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_var", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * A swipe refreshes both this tab and the host activity with action true, and the empty text
     * opens sign-in only when signed out.
     */
    private void initialize_click() {

        try {

            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    resume_threads(true);
                    homescreenactivity.resume_threads(true);

                } catch (Exception e) {

                    new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onRefresh", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(view -> {

                try {

                    // When signed in, the text shows the plain empty message and tapping it does
                    // nothing.
                    if (!homescreenactivity.signin.is_signedin()) {
                        Intent intent = new Intent(homescreenactivity, SignInActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {

                    new ClsError().add_error(homescreenactivity, "HomescreenTab2", "onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_click", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Resets all per-account state, and new status objects drop the previous account's running
     * flags and timestamps.
     */
    private void initialize_signinvar() {

        try {

            if (homescreenactivity.signin.is_signedin()) {
                lastsigninid = homescreenactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            // Cleared so the previous account's items are neither shown nor used as a load-more
            // offset.
            list_homescreen = null;

            threadinitializehomescreen = null;
            threadstatusinitializehomescreen = new ClsThreadStatus();

            threadloadmorehomescreen = null;
            threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();

            showinghomescreencard = false;

            // Signed in, the list appears from the cache if a usable copy exists; otherwise the
            // spinner stays until the network load ends. Signed out, the sign-in prompt is shown
            // at once.
            if (homescreenactivity.signin.is_signedin()) {

                initialize_homescreenvars();
                initialize_cachehomescreen();
            } else {
                initialize_layout();
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_signinvar", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Returns true when the account is unchanged. On a change, for example "u1" before and ""
     * after sign-out, it calls reinitialize and returns false. If an exception is thrown it
     * returns true.
     */
    private boolean check_lastsigninid(boolean action) {

        boolean allowed = true;

        try {

            String newsigninid;

            if (homescreenactivity.signin.is_signedin()) {
                newsigninid = homescreenactivity.signin.get_id();
            } else {
                newsigninid = "";
            }

            if (!lastsigninid.equals(newsigninid)) {

                reinitialize(action);
                allowed = false;
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "check_lastsigninid", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        return allowed;
    }

    /**
     * The cache key gets the order value appended, so each sort order keeps its own cached list;
     * the order also goes to the server.
     */
    private void initialize_homescreenvars() {

        try {

            initializehomescreenvars = new ClsInitializeContentVars(homescreenactivity);

            initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "homescreen/get_followinghomescreen"));
            initializehomescreenvars.add_httpbody(new ClsHttpBody("order", String.valueOf(homescreenactivity.order)));
            initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            initializehomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_homescreentab2_key) + homescreenactivity.order);

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_homescreenvars", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Always stops the spinner, then either shows the list with a fresh adapter over the current
     * list_homescreen or an empty adapter with a message.
     */
    private void initialize_layout() {

        try {

            swiperefreshlayout.setRefreshing(false);

            if ((list_homescreen != null) && (list_homescreen.size() > 0)) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // Scroll state is saved from the layout manager before the adapter is replaced and
                // restored after, so a refresh keeps the user's place.
                Parcelable parcelable = null;
                if ((recyclerview.getLayoutManager() != null) && initializerecyclerviewstate) {
                    parcelable = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                HomescreenTab2Adapter layouthomescreenadapter = new HomescreenTab2Adapter(list_homescreen, homescreenactivity, this);
                recyclerview.setAdapter(layouthomescreenadapter);

                if (!initializerecyclerviewstate) {

                    initializerecyclerviewstate = true;
                    // On the first fill, the scroll to the top runs 100 ms later on the UI thread,
                    // after the new adapter is set.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {

                    if (parcelable != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(parcelable);
                    }
                }

            } else {

                // An empty adapter is still set, so rows from an earlier list are not left visible
                // under the message.
                HomescreenTab2Adapter layouthomescreenadapter = new HomescreenTab2Adapter(new ArrayList<ClsHomescreen>(), homescreenactivity, this);
                recyclerview.setAdapter(layouthomescreenadapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (homescreenactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.homescreen_empty));
                } else {
                    textviewempty.setText(getResources().getText(R.string.homescreen_emptyfriends_signin));
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_layout", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Uses the cache only if it is non-empty and stored later than the last refresh. For example,
     * a cache stored at 5000 against a refresh of 0 is parsed and the refresh becomes 5000, so
     * resume_threads measures staleness from the cache's age.
     */
    private void initialize_cachehomescreen() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());

            String cache = sharedpreferences.get_value(initializehomescreenvars.get_key());
            long datetime = sharedpreferences.get_valuedatetime(initializehomescreenvars.get_key());
            if ((cache != null) && !cache.isEmpty() && (datetime > threadstatusinitializehomescreen.get_refresh())) {

                boolean actionjson = initialize_homescreenjsonarray(cache);
                if (actionjson) {
                    threadstatusinitializehomescreen.set_refresh(datetime);
                }

                // The layout is rebuilt even if parsing failed, and it then shows whatever
                // list_homescreen holds.
                initialize_layout();
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    /**
     * Stores the raw body of a full-load response; an empty body is skipped so it cannot wipe a
     * good cache.
     */
    private void update_cachehomescreen(String httpbody) {

        try {

            if ((httpbody != null) && !httpbody.isEmpty()) {

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), httpbody);
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    /**
     * After load-more, the whole list is serialized item by item, because the cache must hold
     * every page and not just the last response.
     */
    private void update_cachehomescreen() {

        try {

            if (list_homescreen != null) {

                JSONArray jsonarraycache = new JSONArray();

                for (int i = 0; i < list_homescreen.size(); i++) {
                    jsonarraycache.put(homescreenactivity.homescreenutility.set_homescreenjson(list_homescreen.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), jsonarraycache.toString());
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    /**
     * Runs on the worker thread: it tries once, waits serverurl_sleep ms after a failure and tries
     * once more, then posts action 0 for success or 1 for failure.
     */
    private Runnable runnable_initializehomescreen(boolean action) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializehomescreen.set_running(true);

                if (run_initializehomescreen(action)) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializehomescreen(action)) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);

                handler_initializehomescreen.sendMessage(message);

            } catch (Exception e) {

                // Any exception, including an interrupt during the sleep, still posts action 1, so
                // the handler clears the spinner.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializehomescreen.sendMessage(message);

                new ClsError().add_error(homescreenactivity, "HomescreenTab2", "runnable_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
            }

            // Outside the try, so the running flag is cleared on every path and later loads are
            // not blocked.
            threadstatusinitializehomescreen.set_running(false);
        };
    }

    /**
     * Bound to the main looper, so the view changes in initialize_layout run on the UI thread.
     */
    private final Handler handler_initializehomescreen = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                int action = message.getData().getInt("action");

                switch (action) {

                    case 0:
                        // A success stamps the refresh time and replaces the load-more status, so
                        // failed or duplicated flags and the end-of-list time from the old list
                        // stop blocking paging.
                        threadstatusinitializehomescreen.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        //error
                        new ClsError().add_error(homescreenactivity, "HomescreenTab2", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                        break;

                }

                // Runs for both outcomes; after a failure it shows the previous list, or the empty
                // message if there is none.
                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(homescreenactivity, "HomescreenTab2", "handler_initializehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Runs on a worker thread; it sends one request and, only if the body parses, replaces
     * list_homescreen and writes the raw body to the cache.
     */
    private boolean run_initializehomescreen(boolean action) {

        try {

            int limit;
            // On a swipe with more than one page loaded, it requests the current count so the
            // refresh does not shrink the list. For example, with a page of 20 and 45 items, a
            // swipe asks for 45 and a resume asks for 20.
            if ((list_homescreen != null) && (list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && action) {

                limit = list_homescreen.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // Works on a clone, so adding limit does not change the shared request parameters.
            ArrayList<ClsHttpBody> listhttpbody = initializehomescreenvars.clone().get_httpbody();
            listhttpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String content = homescreenactivity.httputility.execute_request(listhttpbody, true);
            if ((content != null) && !content.isEmpty()) {

                boolean actionjson = initialize_homescreenjsonarray(content);
                if (actionjson) {
                    update_cachehomescreen(content);

                    return true;
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "run_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds a new list from the JSON array and assigns it, leaving the adapter's old list
     * untouched; an empty array gives an empty list and true. If an element fails to parse it
     * returns false, but list_homescreen keeps the items read before the failure.
     */
    private boolean initialize_homescreenjsonarray(String httpbody) {

        try {

            if ((httpbody != null) && !httpbody.isEmpty()) {

                JSONArray jsonarray = new JSONArray(httpbody);

                list_homescreen = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);

                    list_homescreen.add(homescreen);
                }

                return true;
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "initialize_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a page load only if neither load is running and either the load-more refresh is older
     * than serverurl_refresh or an edit, follower or block timestamp is newer. That refresh is
     * stamped only when a page comes back short, so after the end is reached further calls do
     * nothing until the interval passes or something changes.
     */
    public void loadmore_homescreen() {

        try {

            if (!threadstatusloadmorehomescreen.get_threadstatus().is_running() && !threadstatusinitializehomescreen.is_running() && ((System.currentTimeMillis() - threadstatusloadmorehomescreen.get_threadstatus().get_refresh() > homescreenactivity.getResources().getInteger(R.integer.serverurl_refresh))
                    || (homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh())
                     || (homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh())
                      || (homescreenactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh())
                     || (homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()))) {

                // After a failed or duplicate attempt, this call only clears the failed flag and
                // the next call starts a thread. While duplicated stays set, every call takes this
                // branch, until a successful full load replaces the status object.
                if (threadstatusloadmorehomescreen.is_failed() || threadstatusloadmorehomescreen.is_duplicated()) {

                    threadstatusloadmorehomescreen.set_failed(false);
                } else {

                    ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                    ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                    threadloadmorehomescreen = new Thread(runnable_loadmorehomescreen);
                    threadloadmorehomescreen.start();
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "loadmore_homescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Records the list size before loading so the handler can tell how many items arrived. A
     * duplicate is not retried; other failures get one retry after serverurl_sleep. If the list is
     * null, no message is sent.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorehomescreen.get_threadstatus().set_running(true);

                if (list_homescreen != null) {

                    int oldhomescreensize = list_homescreen.size();

                    if (run_loadmorehomescreen()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", oldhomescreensize);
                    } else {

                        if (threadstatusloadmorehomescreen.is_duplicated()) {

                            bundle.putInt("action", 1);
                        } else {

                            Thread.sleep(homescreenactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorehomescreen()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", oldhomescreensize);
                            } else {

                                bundle.putInt("action", 1);
                            }
                        }
                    }

                    message.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(message);
                }

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorehomescreen.sendMessage(message);

                new ClsError().add_error(homescreenactivity, "HomescreenTab2", "runnable_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
            }

            // Cleared outside the try so the running flag never stays set after the thread ends.
            threadstatusloadmorehomescreen.get_threadstatus().set_running(false);
        }
    };

    /**
     * Marks the attempt failed first and clears that only when a page loaded into a non-empty
     * list.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle databundle = message.getData();

                int action = databundle.getInt("action");

                threadstatusloadmorehomescreen.set_failed(true);

                switch (action) {
                    case 0:
                        if ((list_homescreen != null) && (list_homescreen.size() > 0)) {

                            int oldhomescreensize = databundle.getInt("homescreensizebefore");

                            // A short page means the end was reached. For example, with a page of
                            // 20, growing from 40 to 52 adds 12, so the time is stamped and
                            // further paging waits.
                            if (list_homescreen.size() - oldhomescreensize < homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorehomescreen.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorehomescreen.set_failed(false);
                        }

                        break;

                    case 1:
                        // A duplicate id means the list is out of step with the server, so a
                        // forced full reload is started, and its action true keeps the current
                        // length.
                        if (threadstatusloadmorehomescreen.is_duplicated()) {

                            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                            threadinitializehomescreen = new Thread(runnable_initializehomescreen(true));
                            threadinitializehomescreen.start();
                        } else {

                            //error
                            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "handler_loadmorehomescreen", homescreenactivity.getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                        }
                        break;

                }

                // Rebuilds the adapter over the new list, with scroll position restored because
                // the list was shown before.
                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(homescreenactivity, "HomescreenTab2", "handler_loadmorehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Uses the current size as the offset and one page as the count. For example, 40 loaded items
     * send lastlimit 40 and limit 20. On success the cache is rewritten from the whole list.
     */
    private boolean run_loadmorehomescreen() {

        try {

            if ((list_homescreen != null) && (list_homescreen.size() > 0)) {

                ArrayList<ClsHttpBody> listhttpbody = initializehomescreenvars.clone().get_httpbody();
                listhttpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_homescreen.size())));
                listhttpbody.add(new ClsHttpBody("limit", String.valueOf(homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String content = homescreenactivity.httputility.execute_request(listhttpbody, true);
                if ((content != null) && !content.isEmpty() && loadmore_homescreenjsonarray(content)) {

                    update_cachehomescreen();

                    return true;
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "run_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Items whose id fails check_homescreenid are skipped. Each other item is compared with every
     * id already in the new list, and the first match sets duplicated and ends parsing.
     */
    private boolean loadmore_homescreenjsonarray(String httpbody) {

        try {

            if ((list_homescreen != null) && (httpbody != null) && !httpbody.isEmpty()) {

                JSONArray jsonarray = new JSONArray(httpbody);

                // Items are appended to a copy, which replaces list_homescreen afterwards, so the
                // list held by the adapter is never changed from this thread.
                ArrayList<ClsHomescreen> list_homescreennew = new ArrayList<>(list_homescreen);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    if (homescreenactivity.homescreenutility.check_homescreenid(homescreen)) {

                        for (int il = 0; il < list_homescreennew.size(); il++) {

                            ClsHomescreen listhomescreen = list_homescreennew.get(il);
                            if (homescreenactivity.homescreenutility.check_homescreenid(listhomescreen)) {
                                if (listhomescreen.get_id().equals(homescreen.get_id())) {

                                    threadstatusloadmorehomescreen.set_duplicated(true);
                                }
                            }
                        }

                        // Items before the duplicate are kept. For example, existing A,B with a
                        // response C,B gives A,B,C and returns false, so the runnable reports
                        // action 1 without retrying and the handler starts a full reload.
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            list_homescreen = list_homescreennew;
                            return false;
                        } else {
                            list_homescreennew.add(homescreen);
                        }
                    }
                }

                // A single assignment publishes the grown list, and only after every new item was
                // checked.
                list_homescreen = list_homescreennew;
                return true;
            }

        } catch (Exception e) {

            new ClsError().add_error(homescreenactivity, "HomescreenTab2", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

}

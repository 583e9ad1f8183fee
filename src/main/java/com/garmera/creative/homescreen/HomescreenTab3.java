/*
 * Shows the signed-in account's list of homescreens, fetched with the
 * "favorite/get_favoritehomescreen" request, in a RecyclerView with pull-to-refresh and paged
 * loading. Views and per-account state are built first, and any cached JSON in shared preferences
 * is drawn at once. resume_threads then decides whether to start a background full load. That load
 * replaces list_homescreen and rewrites the cache, and a main-looper handler redraws through
 * initialize_layout. loadmore_homescreen appends further pages on another thread and falls back to
 * a full reload when a page repeats an id already shown. A change of signed-in account, caught by
 * comparing lastsigninid, rebuilds all of this state through reinitialize.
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

import androidx.annotation.NonNull;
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

public class HomescreenTab3 extends Fragment {

    /**
     * Set by casting the context in onAttach; every other method reads the sign-in state, refresh
     * trackers, HTTP and homescreen utilities through it.
     */
    private HomescreenActivity homescreenactivity;
    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    /**
     * Null until a response or cache entry is parsed. It is replaced whole by
     * initialize_homescreenjsonarray and appended to by loadmore_homescreenjsonarray, both of
     * which run on worker threads, while initialize_layout reads it on the main thread.
     */
    private ArrayList<ClsHomescreen> list_homescreen;

    /**
     * False after the views are set up. The first non-empty render scrolls to the top and sets it
     * true; later renders restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    /**
     * Account id the current list belongs to, or "" when signed out; check_lastsigninid compares
     * it with the live id to detect an account switch.
     */
    private String lastsigninid;

    /**
     * When true, the next resume_threads re-reads the cache before deciding whether to fetch, then
     * clears the flag.
     */
    public boolean showinghomescreencard;
    /**
     * Holds the request body, preferences file and key for this tab's cache. It is only built
     * while signed in, and the cache and request methods depend on it.
     */
    public ClsInitializeContentVars initializehomescreenvars;

    private Thread threadinitializehomescreen;
    /**
     * Running flag and timestamp of the last successful full load. The timestamp is compared with
     * the activity's refresh trackers to decide when to reload.
     */
    public ClsThreadStatus threadstatusinitializehomescreen;
    /**
     * Receives worker results on the main thread. Action 0 (success) stamps the load time, and
     * action 1 logs an error; both end by redrawing.
     */
    private final Handler handler_initializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializehomescreen.set_refresh(System.currentTimeMillis());
                        // A fresh load-more status is created so failed or duplicated flags set
                        // against the previous list no longer block paging of the new one.
                        threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(homescreenactivity,"HomescreenTab3", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                        break;
                }

                // Also stops the pull-to-refresh spinner, whatever the outcome.
                initialize_layout();

            }catch (Exception e) {
                new ClsError().add_error(homescreenactivity,"HomescreenTab3", "handler_initializehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };
    /**
     * Makes one retry after serverurl_sleep milliseconds before reporting action 1. forcerefresh
     * is passed through so a forced reload can keep already-paged items.
     */
    private Runnable runnable_initializehomescreen(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializehomescreen.set_running(true);

                if (run_initializehomescreen(forcerefresh)) {
                    bundle.putInt("action", 0);
                }
                else {
                    // An interrupt during this sleep throws into the catch block below, which
                    // still posts action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializehomescreen(forcerefresh)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializehomescreen.sendMessage(message);

            }catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializehomescreen.sendMessage(message);

                new ClsError().add_error(homescreenactivity,"HomescreenTab3", "runnable_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);

            }

            // Cleared after the message is posted, so resume_threads and loadmore_homescreen may
            // start a new load once this returns.
            threadstatusinitializehomescreen.set_running(false);
        };
    }

    private Thread threadloadmorehomescreen;
    /**
     * Wraps a ClsThreadStatus (running flag and last-stamp time) plus failed and duplicated flags
     * that loadmore_homescreen checks before paging.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorehomescreen;
    /**
     * failed is set first and cleared only on a successful page with a non-empty list. If fewer
     * than serverurl_scrolllimit items were added, the refresh time is stamped. For example, with
     * a limit of 20, going from 40 to 47 items gives 7, which is less than 20. That stamp makes
     * loadmore_homescreen wait for the refresh interval or a newer tracker before asking again.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorehomescreen.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_homescreen != null && list_homescreen.size() > 0) {
                            int homescreensizebefore = bundle.getInt("homescreensizebefore");
                            if (list_homescreen.size() - homescreensizebefore < homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorehomescreen.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorehomescreen.set_failed(false);
                        }
                        break;

                    case 1:
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            // a duplicate item came back: reload the whole list from the start
                            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                            // Passing true makes run_initializehomescreen request the current list
                            // length when it exceeds the page size, so the reload keeps as many
                            // items as were paged in.
                            threadinitializehomescreen = new Thread(runnable_initializehomescreen(true));
                            threadinitializehomescreen.start();
                        }
                        else {
                            // Any other failure is only logged; failed stays set, so the next
                            // loadmore_homescreen call clears it rather than fetching.
                            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "handler_loadmorehomescreen", homescreenactivity.getResources().getString(R.string.handler_error), 1, true, homescreenactivity.activitystatus);
                        }
                        break;
                }

                initialize_layout();

            }catch (Exception e) {
                new ClsError().add_error(homescreenactivity,"HomescreenTab3", "handler_loadmorehomescreen", e.getMessage(), 1, true, homescreenactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };
    /**
     * Records the list size before the request so the handler can count how many items arrived. A
     * second attempt is made only when the first failure was not a duplicate, because a duplicate
     * is handled by a full reload in the handler.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmorehomescreen.get_threadstatus().set_running(true);

                // With no list there is nothing to page from, so no message is sent and the
                // handler does not run.
                if (list_homescreen != null) {
                    int homescreensizebefore = list_homescreen.size();

                    if (run_loadmorehomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreensizebefore);
                    }
                    else {
                        if (!threadstatusloadmorehomescreen.is_duplicated()) {
                            Thread.sleep(homescreenactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorehomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homescreensizebefore);
                            }
                            else {
                                bundle.putInt("action", 1);
                            }
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorehomescreen.sendMessage(message);

                new ClsError().add_error(homescreenactivity,"HomescreenTab3", "runnable_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);

            }

            // Cleared after the message is sent, in both success and failure paths.
            threadstatusloadmorehomescreen.get_threadstatus().set_running(false);
        }
    };


    /**
     * The fragment only works inside HomescreenActivity; every other method uses the cast
     * reference.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        try {
            homescreenactivity = (HomescreenActivity) context;
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onAttach", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both workers so their handlers do not touch views after the fragment is gone.
            destroy_threads();
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onDestroy", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onDestroy();
    }
    /**
     * Interrupts the full-load and load-more workers. It reads threadstatusloadmorehomescreen, so
     * initialize_signinvar must have run first; otherwise the exception is logged.
     */
    private void destroy_threads () {
        try {
            ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
            ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "destroy_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            resume_threads(false);
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onResume", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        super.onResume();
    }
    /**
     * Starts a full load when no load is running and either the refresh interval has passed since
     * the last load or any activity tracker is newer than it. For example, with the last load
     * stamped at 1000 and a favorite change at 1500, it reloads even inside the interval. When an
     * account switch is detected, reinitialize already calls this method again, so this call does
     * nothing more.
     */
    private void resume_threads (boolean forcerefreshing) {
        try {
            if (check_lastsigninid(forcerefreshing)) {
                if (homescreenactivity.signin.is_signedin()) {
                    int refresh = 0;
                    // A pull-to-refresh uses serverurl_force_refresh instead of the normal
                    // serverurl_refresh interval.
                    if (forcerefreshing) {
                        refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else {
                        refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (showinghomescreencard) {
                        showinghomescreencard = false;
                        // Re-reads the cache, which is only applied if it is newer than the last
                        // load stamp.
                        initialize_cachehomescreen();
                    }

                    if (!threadstatusinitializehomescreen.is_running() && (System.currentTimeMillis() - threadstatusinitializehomescreen.get_refresh() > refresh || homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh() || homescreenactivity.homescreenrefresh.get_lastfavoriterefresh() > threadstatusinitializehomescreen.get_refresh() || homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh() || homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializehomescreen.get_refresh())) {
                        // Both workers are stopped so a pending page cannot append to a list that
                        // is about to be replaced.
                        ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                        threadinitializehomescreen = new Thread(runnable_initializehomescreen(forcerefreshing));
                        threadinitializehomescreen.start();
                    }
                    else {
                        // No load starts here, so the handler will not stop a spinner started by a
                        // pull; it is stopped directly.
                        if (forcerefreshing) {
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                }
                else {
                    if (forcerefreshing) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "resume_threads", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Returns null if inflation or setup throws; the error is logged.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        try {
            view = inflater.inflate(R.layout.homescreen_tab, container, false);

            initialize_var();
            initialize_click();

            return view;
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onCreateView", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        return null;
    }

    /**
     * Used when the signed-in account changes. It stops the workers and shows an empty, hidden
     * list with the spinner running. It then rebuilds per-account state, after which lastsigninid
     * matches, so resume_threads goes on to its fetch check.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());
            HomescreenTab3Adapter mymainactivityadapter = new HomescreenTab3Adapter(new ArrayList<ClsHomescreen>(), homescreenactivity,this);
            recyclerview.setAdapter(mymainactivityadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            resume_threads(forcerefresh);
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "reinitialize", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_homescreentab);
            // The spinner stays on until the first initialize_layout call.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_homescreentab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(homescreenactivity.homescreenutility.get_layoutmanager());
            // Makes the first non-empty render scroll to the top.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_homescreentab);

            initialize_signinvar();
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_var", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A pull forces a refresh of this tab and of the activity's own threads.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    homescreenactivity.resume_threads(true);
                }catch (Exception e) {
                    new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onRefresh", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });

            // The empty-state text opens sign-in only while signed out; when signed in a tap does
            // nothing.
            textviewempty.setOnClickListener(view -> {
                try {
                    if (!homescreenactivity.signin.is_signedin()) {
                        startActivity(new Intent(homescreenactivity, SignInActivity.class));
                    }
                }catch (Exception e) {
                    new ClsError().add_error(homescreenactivity,"HomescreenTab3", "onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });

        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_click", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Resets all per-account state: id, list, both workers and their status objects. When signed
     * in, it builds the request vars and shows the cache; when signed out, it shows the empty
     * sign-in prompt without building request vars.
     */
    private void initialize_signinvar() {
        try {
            if (homescreenactivity.signin.is_signedin()) {
                lastsigninid = homescreenactivity.signin.get_id();
            }
            else {
                lastsigninid = "";
            }

            list_homescreen = null;

            threadinitializehomescreen = null;
            threadstatusinitializehomescreen = new ClsThreadStatus();
            threadloadmorehomescreen = null;
            threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();

            showinghomescreencard = false;

            if (homescreenactivity.signin.is_signedin()) {
                initialize_homescreenvars();
                initialize_cachehomescreen();
            }
            else {
                initialize_layout();
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_signinvar", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Returns true when the stored id matches the current one. On a mismatch it calls reinitialize
     * and returns false so the caller skips its own work. It also returns true if an exception
     * occurs.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean result = true;

        try {
            String currentid = "";
            if (homescreenactivity.signin.is_signedin()) {
                currentid = homescreenactivity.signin.get_id();
            }

            if (!lastsigninid.equals(currentid)) {
                reinitialize(forcerefresh);
                result = false;
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "check_lastsigninid", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        return result;
    }

    private void initialize_homescreenvars() {
        try {
            // The request body carries "favorite/get_favoritehomescreen" under the
            // httpbody_request name. The file and tab3 key name this tab's cache slot.
            initializehomescreenvars = new ClsInitializeContentVars(homescreenactivity);
            initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "favorite/get_favoritehomescreen"));
            initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            initializehomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_homescreentab3_key));
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_homescreenvars", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Shows the list, or the empty text worded for the sign-in state. The scroll position is saved
     * before the adapter is replaced and restored afterwards, because setting a new adapter resets
     * the position.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_homescreen != null && list_homescreen.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable parcelable = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    parcelable = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                HomescreenTab3Adapter mymainactivityadapter = new HomescreenTab3Adapter(list_homescreen, homescreenactivity,this);
                recyclerview.setAdapter(mymainactivityadapter);

                if (initializerecyclerviewstate == false) {
                    initializerecyclerviewstate = true;
                    // Posted 100 ms later so the scroll runs after the new adapter has been laid
                    // out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                }
                else {
                    if (parcelable != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(parcelable);
                    }
                }

            }
            else {
                HomescreenTab3Adapter mymainactivityadapter = new HomescreenTab3Adapter(new ArrayList<ClsHomescreen>(), homescreenactivity,this);
                recyclerview.setAdapter(mymainactivityadapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (homescreenactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty));
                }
                else {
                   textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }

        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_layout", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * The cache is used only if its stored time is newer than the last load stamp, so an older
     * cache never overwrites a newer server result. On a successful parse the stamp takes the
     * cache time, letting resume_threads skip fetching while that time is within the refresh
     * interval.
     */
    private void initialize_cachehomescreen() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
            String cachehomescreen = sharedpreferences.get_value(initializehomescreenvars.get_key());
            long cachedatetime = sharedpreferences.get_valuedatetime(initializehomescreenvars.get_key());

            if (cachehomescreen != null && !cachehomescreen.isEmpty()) {
                if (cachedatetime > threadstatusinitializehomescreen.get_refresh()) {
                    if (initialize_homescreenjsonarray(cachehomescreen)) {
                        threadstatusinitializehomescreen.set_refresh(cachedatetime);
                    }
                    initialize_layout();
                }
            }

        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }
    /**
     * Stores the raw server response from a full load; null or empty responses leave the cache
     * untouched.
     */
    private void update_cachehomescreen(String cachehomescreen) {
        try {
            if (cachehomescreen != null && !cachehomescreen.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), cachehomescreen);
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }
    /**
     * After a load-more, the whole list is re-serialised with set_homescreenjson so the cache
     * holds every page loaded so far.
     */
    private void update_cachehomescreen() {
        try {
            if (list_homescreen != null) {
                JSONArray jsonarray = new JSONArray();
                for (int a = 0; a < list_homescreen.size(); a++) {
                    JSONObject jsonobject = homescreenactivity.homescreenutility.set_homescreenjson(list_homescreen.get(a));
                    jsonarray.put(jsonobject);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(homescreenactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), jsonarray.toString());

            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "update_cachehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }
    }

    /**
     * Picks the page size, sends the request, and on a parsed response replaces the list and
     * cache. For example, with a scrolllimit of 20 and 47 items loaded, a forced call asks for 47
     * and an unforced one for 20. It returns false on an empty response, a parse failure or an
     * exception.
     */
    private boolean run_initializehomescreen(boolean forcerefresh) {
        try {
            int limit = 0;
            if (list_homescreen != null && list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                limit = list_homescreen.size();
            }
            else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> httpbody = initializehomescreenvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String httpresult = homescreenactivity.httputility.execute_request(httpbody, true);

            if (httpresult != null && !httpresult.isEmpty()) {
                if (initialize_homescreenjsonarray(httpresult)) {
                    update_cachehomescreen(httpresult);
                    return true;
                }
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "run_initializehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds a new list from a JSON array and assigns it to list_homescreen. "[]" gives an empty
     * list and true. If parsing fails after the assignment, the items parsed so far stay in place
     * and false is returned.
     */
    private boolean initialize_homescreenjsonarray(String jsonvalue) {
        try {
            if (jsonvalue != null && !jsonvalue.isEmpty()) {

                JSONArray jsonarray = new JSONArray(jsonvalue);
                list_homescreen = new ArrayList<>();

                for (int a = 0; a < jsonarray.length(); a++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(a);
                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    list_homescreen.add(homescreen);
                }

                return true;
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "initialize_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a page load only when neither worker is running and either the refresh interval has
     * passed since the last load-more stamp or any tracker is newer than it. If failed or
     * duplicated is set, it does not fetch. Instead it clears failed, so the following call can
     * try again, while duplicated stays until a full load replaces the status.
     */
    public void loadmore_homescreen() {
        try {
            if (!threadstatusloadmorehomescreen.get_threadstatus().is_running() && !threadstatusinitializehomescreen.is_running() && (System.currentTimeMillis() - threadstatusloadmorehomescreen.get_threadstatus().get_refresh() > homescreenactivity.getResources().getInteger(R.integer.serverurl_refresh) || homescreenactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh() || homescreenactivity.homescreenrefresh.get_lastfavoriterefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh() || homescreenactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh() || homescreenactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh())) {
                if (!threadstatusloadmorehomescreen.is_failed() && !threadstatusloadmorehomescreen.is_duplicated()) {
                    ClsThreadUtility.interrupt(homescreenactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                    ClsThreadUtility.interrupt(homescreenactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                    threadloadmorehomescreen = new Thread(runnable_loadmorehomescreen);
                    threadloadmorehomescreen.start();
                }
                else {
                    threadstatusloadmorehomescreen.set_failed(false);
                }
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "loadmore_homescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    /**
     * Asks for the next page by offset. For example, with 40 items loaded it sends lastlimit 40
     * and limit serverurl_scrolllimit. An empty list sends nothing and returns false. The cache is
     * rewritten only when the page merges without a duplicate.
     */
    private boolean run_loadmorehomescreen() {
        try {
            if (list_homescreen != null && list_homescreen.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializehomescreenvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_homescreen.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String httpresult = homescreenactivity.httputility.execute_request(httpbody, true);

                if (httpresult != null && !httpresult.isEmpty()) {
                    if (loadmore_homescreenjsonarray(httpresult)) {
                        update_cachehomescreen();
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "run_loadmorehomescreen", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends each item with a valid id unless that id is already in the list, and skips items
     * whose id fails check_homescreenid. The first duplicate sets the flag and returns false,
     * leaving earlier items from the page appended. An empty array returns true with nothing
     * added, which the handler treats as the end of the list.
     */
    private boolean loadmore_homescreenjsonarray(String jsonvalue) {
        try {
            if (list_homescreen != null && jsonvalue != null && !jsonvalue.isEmpty()) {

                JSONArray jsonarray = new JSONArray(jsonvalue);
                for (int a = 0; a < jsonarray.length(); a++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(a);

                    ClsHomescreen homescreen = homescreenactivity.homescreenutility.get_homescreenjson(jsonobject, null);
                    if (homescreenactivity.homescreenutility.check_homescreenid(homescreen)) {
                        for (int b = 0; b < list_homescreen.size(); b++) {
                            ClsHomescreen currenthomescreen = list_homescreen.get(b);
                            if (homescreenactivity.homescreenutility.check_homescreenid(currenthomescreen)) {
                                if (currenthomescreen.get_id().equals(homescreen.get_id())) {
                                    threadstatusloadmorehomescreen.set_duplicated(true);
                                }
                            }
                        }

                        if (!threadstatusloadmorehomescreen.is_duplicated()) {
                            list_homescreen.add(homescreen);
                        }
                        else {
                            return false;
                        }
                    }
                }

                return true;
            }
        }catch (Exception e) {
            new ClsError().add_error(homescreenactivity,"HomescreenTab3", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, homescreenactivity.activitystatus);
        }

        return false;
    }
}

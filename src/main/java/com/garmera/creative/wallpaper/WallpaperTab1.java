/*
 * Shows a list of wallpapers in a RecyclerView, first from a JSON array cached in
 * SharedPreferences and then from a server request run on a worker thread, and appends further
 * pages when asked to load more. Two worker threads, one for the first page and one for further
 * pages, each post an "action" of 0 (success) or 1 (failure) to a main-looper Handler, which
 * updates the status objects and rebuilds the adapter through initialize_layout. list_wallpaper is
 * shared by all of these: the first-page path replaces it, the load-more path appends to it, and
 * both rewrite the cache from it. The sign-in id is recorded at setup, and a changed id makes
 * resume_threads reset the whole tab through reinitialize. onAttach must set the activity before
 * onCreateView builds the views and status objects, and onResume relies on both.
 */
package com.garmera.creative.wallpaper;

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
 * Tab that lists wallpapers of the garmera type in the activity's order. It shows the cached JSON
 * first, refreshes it from the server, and appends pages on scroll.
 */
public class WallpaperTab1 extends Fragment {

    /**
     * Host activity cast in onAttach; every resource lookup, HTTP request, JSON helper and error
     * report in this class goes through it.
     */
    private WallpaperActivity wallpaperactivity;

    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty layout. After that, initialize_layout keeps the scroll
     * position across adapter swaps instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Base request body plus the cache file and key. Each request takes clone() of it and adds its
     * own "limit" and "lastlimit" entries to that result.
     */
    public ClsInitializeContentVars initializewallpapervars;

    /**
     * Account id captured when the state was last reset, or "" when signed out. check_lastsigninid
     * compares it with the current id.
     */
    private String lastsigninid;
    /**
     * Null until a cached or server JSON array is parsed. initialize_wallpaperjsonarray replaces
     * it, and loadmore_wallpaperjsonarray appends to it. It is read and written on worker threads
     * and on the main thread.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;

    private Thread threadinitializewallpaper;
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    /**
     * Wraps a ClsThreadStatus (running flag and refresh time) together with the failed and
     * duplicated flags that gate loadmore_wallpaper.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    /**
     * When true, the next resume_threads clears it and reloads the list from the cache before
     * deciding whether to fetch.
     */
    public boolean showingwallpapercard;

    @Override
    public void onAttach(Context context) {

        try {

            // Throws ClassCastException when the host is not a WallpaperActivity, and the catch
            // below handles it.
            wallpaperactivity = (WallpaperActivity) context;

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "onAttach", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {

        try {

            // Both workers are passed to ClsThreadUtility.interrupt with their handlers and status
            // objects before the fragment goes away.
            destroy_threads();

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "onDestroy", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        super.onDestroy();
    }

    private void destroy_threads() {

        try {

            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);

            // The load-more thread is tracked by the inner ClsThreadStatus of the wrapper, so that
            // inner object is what gets passed here.
            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "destroy_threads", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    @Override
    public void onResume() {

        try {

            resume_threads(false);

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "onResume", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        super.onResume();
    }

    private void resume_threads(boolean force) {

        try {

            // check_lastsigninid returns false after it has already called reinitialize, which
            // ends in its own resume_threads. Skipping the rest here avoids starting a second
            // fetch.
            if (check_lastsigninid(force)) {

                // A forced resume (pull-to-refresh or reinitialize(true)) measures staleness
                // against serverurl_force_refresh instead of serverurl_refresh.
                int serverurlrefresh = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                if (showingwallpapercard) {

                    showingwallpapercard = false;

                    initialize_cachewallpaper();
                }

                // Fetches only when no first-page fetch is running and the data is stale. Stale
                // means the interval has passed since the last refresh, or the activity recorded a
                // wallpaper edit or user block after it. Example: interval 60000 ms, last refresh
                // at 100000, now 170000; 70000 > 60000, so a fetch starts.
                if (!threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh()) > serverurlrefresh ||
                        wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() ||
                        wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {

                    // Both workers are stopped first, so a load-more still in flight cannot append
                    // to a list that the new first-page fetch is about to replace.
                    ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);

                    ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                    // false keeps the request limit at one page. Only the duplicate case in
                    // handler_loadmorewallpaper passes true.
                    threadinitializewallpaper = new Thread(runnable_initializewallpaper(false));

                    threadinitializewallpaper.start();

                } else {
                    // A pull-to-refresh that starts no thread gets no handler callback, so the
                    // spinner is stopped here instead.
                    if(force) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "resume_threads", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {

        try {

            view = layoutinflater.inflate(R.layout.wallpaper_tab, viewgroup, false);

            initialize_var();

            initialize_click();

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "onCreateView", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
            // A failure while building the view returns no view at all.
            return null;
        }

        return view;
    }

    /**
     * Resets the tab to an empty, refreshing state with a fresh adapter and new status objects,
     * then runs the normal resume check.
     */
    public void reinitialize(boolean force) {

        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            // The layout manager is fetched again from the activity's helper, since it may differ
            // from the one set on the previous pass.
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(new ArrayList<>(), wallpaperactivity, this);
            recyclerview.setAdapter(wallpaperTab1Adapter);
            recyclerview.setVisibility(View.INVISIBLE);

            textviewempty.setVisibility(View.GONE);

            // Records the current sign-in id, so the check_lastsigninid inside the following
            // resume_threads passes and does not call reinitialize again.
            initialize_signinvar();

            resume_threads(force);

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "reinitialize", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner shows until a cached list or a handler result calls initialize_layout.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_wallpapertab);
            recyclerview.setHasFixedSize(true);
            // No item animator is set, so the frequent full adapter swaps redraw without change
            // animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_wallpapertab);

            // Loads the cached list, if any, before the first onResume decides whether to go to
            // the server.
            initialize_signinvar();

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_var", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    // Pull-to-refresh forces this tab's staleness check and also asks the activity
                    // to resume its own threads with force.
                    resume_threads(true);

                    wallpaperactivity.resume_threads(true);

                } catch (Exception errore) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "onRefresh", errore.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }

            });

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_click", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private void initialize_signinvar() {

        try {

            // Signed-out users are keyed by the empty string, so signing in or out, or switching
            // accounts, all count as a change.
            lastsigninid = "";

            if (wallpaperactivity.signin.is_signedin()) {
                lastsigninid = wallpaperactivity.signin.get_id();
            }

            list_wallpaper = null;

            threadinitializewallpaper = null;
            // Fresh status objects start with no running flag and a default refresh time, so the
            // cache check and the next resume treat the tab as never refreshed.
            threadstatusinitializewallpaper = new ClsThreadStatus();

            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            showingwallpapercard = false;

            initialize_wallpapervars();

            initialize_cachewallpaper();

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_signinvar", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private boolean check_lastsigninid(boolean force) {

        // Defaults to true, so an exception while reading the sign-in lets resume_threads go on as
        // if nothing changed.
        boolean resumed = true;

        try {

            String checksigninid = "";

            if (wallpaperactivity.signin.is_signedin()) {
                checksigninid = wallpaperactivity.signin.get_id();
            }

            // Example: the tab was set up signed out (""), and the user is now signed in with id
            // "42". The ids differ, so the tab is rebuilt and false is returned.
            if (!lastsigninid.equals(checksigninid)) {

                reinitialize(force);

                resumed = false;

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "check_lastsigninid", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        return resumed;
    }

    private void initialize_wallpapervars() {

        try {

            initializewallpapervars = new ClsInitializeContentVars(wallpaperactivity);

            // Request name plus the type and sort order. The same body serves the first page and,
            // with extra fields, every later page.
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));

            initializewallpapervars.add_httpbody(new ClsHttpBody("type", getResources().getString(R.string.wallpapertype_garmera)));

            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(wallpaperactivity.order)));

            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));

            // The order is appended to the key, so each sort order keeps its own cached list in
            // the shared file (order 2 uses the key text followed by "2").
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab1_key) + wallpaperactivity.order);

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_wallpapervars", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private void initialize_layout() {

        try {

            // The spinner is stopped on both branches, whether or not there is anything to show.
            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);

                textviewempty.setVisibility(View.GONE);

                // The scroll state is taken from the current layout manager before the new adapter
                // resets it. This happens only once the first layout has already scrolled to the
                // top.
                Parcelable parcelablerecyclerview = null;
                if(recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    parcelablerecyclerview = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(list_wallpaper, wallpaperactivity, this);
                recyclerview.setAdapter(wallpaperTab1Adapter);

                // The first non-empty layout scrolls to position 0 after a 100 ms post instead of
                // restoring state. Later layouts restore the saved position.
                if(!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> {
                        recyclerview.scrollToPosition(0);
                    }, 100);
                }
                else if (parcelablerecyclerview != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(parcelablerecyclerview);
                }

            } else {

                // With a null or empty list, an empty adapter replaces the old one and the
                // empty-state text is shown.
                WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(new ArrayList<>(), wallpaperactivity, this);
                recyclerview.setAdapter(wallpaperTab1Adapter);
                recyclerview.setVisibility(View.INVISIBLE);

                textviewempty.setVisibility(View.VISIBLE);

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_layout", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private void initialize_cachewallpaper() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
            String responseserver = sharedpreferences.get_value(initializewallpapervars.get_key());
            long datetimeresponseserver = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if (responseserver != null && !responseserver.isEmpty()) {
                // The cache is used only when its stored time is newer than the last refresh, so
                // cached data never overwrites a newer server result already shown.
                if (datetimeresponseserver > threadstatusinitializewallpaper.get_refresh()) {

                    // The refresh time moves to the cache time only when parsing succeeds, yet the
                    // layout is rebuilt either way. A parse that fails midway leaves
                    // list_wallpaper holding the items read before the error.
                    if (initialize_wallpaperjsonarray(responseserver)) {
                        threadstatusinitializewallpaper.set_refresh(datetimeresponseserver);
                    }

                    initialize_layout();
                }
            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_cachewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }

    /**
     * Stores the raw first-page response exactly as received. An empty or null response leaves the
     * previous cache in place.
     */
    private void update_cachewallpaper(String responseserver) {

        try {

            if (responseserver != null && !responseserver.isEmpty()) {

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), responseserver);

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "update_cachewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }

    /**
     * After a page is appended, the whole list is serialized back into one JSON array. The cache
     * then holds every loaded page, not just the last response.
     */
    private void update_cachewallpaper() {

        try {

            if (list_wallpaper != null) {

                JSONArray jsonarray = new JSONArray();

                for (int index = 0; index < list_wallpaper.size(); index++) {
                    jsonarray.put(wallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(index)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), jsonarray.toString());

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "update_cachewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

    }

    private Runnable runnable_initializewallpaper(boolean force) {

        final Runnable runnable = () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Marks the fetch as running, so resume_threads and loadmore_wallpaper will not
                // start competing requests.
                threadstatusinitializewallpaper.set_running(true);

                // One retry after serverurl_sleep milliseconds. If the second attempt also fails,
                // the handler gets action 1.
                if (run_initializewallpaper(force)) {
                    bundle.putInt("action", 0);
                } else {

                    // An interrupt during this sleep throws into the catch, which still posts
                    // action 1 to the handler.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializewallpaper(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }

                }

                message.setData(bundle);

                handler_initializewallpaper.sendMessage(message);

            } catch (Exception errore) {

                bundle.putInt("action", 1);

                message.setData(bundle);

                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "runnable_initializewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }

            // Cleared on this worker after the message is sent, whatever the outcome.
            threadstatusinitializewallpaper.set_running(false);

        };

        return runnable;

    }

    private boolean run_initializewallpaper(boolean force) {

        final String responseserver;

        boolean success = false;

        try {

            // Normally one page is requested. A forced run with more than a page loaded asks for
            // the whole current count, so the reloaded list keeps its length. Example: page size
            // 20, 55 loaded, force true, so limit becomes 55.
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (list_wallpaper != null && list_wallpaper.size() > limit && force) {
                limit = list_wallpaper.size();
            }

            ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();

            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            // The raw response text is parsed below, and an empty or null result counts as
            // failure.
            responseserver = wallpaperactivity.httputility.execute_request(httpbody, true);

            if (responseserver != null && !responseserver.isEmpty()) {

                // The response is cached only after it parses, so a malformed reply never replaces
                // a good cached list.
                if (initialize_wallpaperjsonarray(responseserver)) {

                    success = true;

                    update_cachewallpaper(responseserver);

                }

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "run_initializewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return success;

    }

    private boolean initialize_wallpaperjsonarray(String responseserver) {

        boolean success = false;

        try {

            if (responseserver != null && !responseserver.isEmpty()) {

                // Throws when the text is not a JSON array, which leaves list_wallpaper unchanged.
                JSONArray jsonarray = new JSONArray(responseserver);

                // The list is replaced before the loop, so a bad element midway leaves a partial
                // list and returns false.
                list_wallpaper = new ArrayList<>();

                for (int jsonobjectindex = 0; jsonobjectindex < jsonarray.length(); jsonobjectindex++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(jsonobjectindex);

                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);

                    list_wallpaper.add(wallpaper);

                }

                success = true;

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "initialize_wallpaperjsonarray", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return success;

    }

    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();

                int action = bundle.getInt("action");

                switch (action) {

                    case 0: {

                        // On success the refresh time becomes now, which sets the next staleness
                        // check in resume_threads.
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());

                        // A new load-more status clears the failed and duplicated flags and the
                        // refresh time, so paging starts over from the newly fetched list.
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

                    }
                    break;
                    case 1: {

                        new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                    }
                    break;

                }

                // Runs for both actions. After a failure it redraws whatever list_wallpaper
                // currently holds, or the empty state.
                initialize_layout();

            } catch (Exception errore) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "handler_initializewallpaper", errore.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }

            super.handleMessage(message);

        }

    };

    /**
     * Starts fetching the next page when no fetch is running and the paging state allows it.
     */
    public void loadmore_wallpaper() {

        try {

            // Both workers must be idle. Beyond that, the load-more refresh time is set only when
            // a short page shows the end of the data, so after reaching the end another attempt
            // waits for serverurl_refresh, a wallpaper edit or a user block.
            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) > wallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() ||
                    wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                // A failed or duplicated last attempt blocks this call. Only the failed flag is
                // cleared here, so the next call may try again. The duplicated flag clears only
                // when a first-page success replaces the status object.
                if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {

                    ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);

                    ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);

                    threadloadmorewallpaper.start();

                } else {
                    threadstatusloadmorewallpaper.set_failed(false);
                }

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "loadmore_wallpaper", errore.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

    }

    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                // With no list loaded, no message is posted, so the handler never runs and only
                // the running flag is reset.
                if (list_wallpaper != null) {

                    // The count before the request lets the handler work out how many items this
                    // page added.
                    int wallpapersizebefore = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);

                    } else {

                        // A duplicate means the server's order has shifted. Retrying the same
                        // offset would hit it again, so the retry is skipped and failure is
                        // reported.
                        if(!threadstatusloadmorewallpaper.is_duplicated()) {

                            Thread.sleep(wallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorewallpaper()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpapersizebefore);

                            } else {
                                bundle.putInt("action", 1);
                            }

                        }
                        else {
                            bundle.putInt("action", 1);
                        }

                    }

                    message.setData(bundle);

                    handler_loadmorewallpaper.sendMessage(message);

                }

            } catch (Exception errore) {

                bundle.putInt("action", 1);

                message.setData(bundle);

                handler_loadmorewallpaper.sendMessage(message);

                new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "runnable_loadmorewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);

        }
    };

    private boolean run_loadmorewallpaper() {

        final String responseserver;

        boolean success = false;

        try {

            // Paging needs at least one loaded item, since the current count is the server offset.
            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                ClsInitializeContentVars loadmorewallpaperparametervars = initializewallpapervars.clone();

                ArrayList<ClsHttpBody> httpbody = loadmorewallpaperparametervars.get_httpbody();

                // Example: with 40 items loaded and page size 20, the request carries lastlimit 40
                // and limit 20.
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));

                httpbody.add(new ClsHttpBody("limit", String.valueOf(wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                responseserver = wallpaperactivity.httputility.execute_request(httpbody, true);

                if (responseserver != null && !responseserver.isEmpty()) {

                    if (loadmore_wallpaperjsonarray(responseserver)) {

                        success = true;

                        // The cache is rewritten from the full in-memory list only after the page
                        // parsed without a duplicate.
                        update_cachewallpaper();

                    }

                }

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "run_loadmorewallpaper", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return success;

    }

    private boolean loadmore_wallpaperjsonarray(String responseserver) {

        boolean success = false;

        try {

            if (list_wallpaper != null && responseserver != null && !responseserver.isEmpty()) {

                JSONArray jsonarray = new JSONArray(responseserver);

                for (int jsonobjectindex = 0; jsonobjectindex < jsonarray.length(); jsonobjectindex++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(jsonobjectindex);

                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);

                    // Items whose id fails check_wallpaperid are dropped without error and are
                    // never compared or appended.
                    if (wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {

                        // Each new id is compared with every loaded item, so the cost grows with
                        // list size times page size.
                        for (int index = 0; index < list_wallpaper.size(); index++) {

                            ClsWallpaper wallpaperelement = list_wallpaper.get(index);

                            if (wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaperelement) && wallpaperelement.get_id().equals(wallpaper.get_id())) {
                                threadstatusloadmorewallpaper.set_duplicated(true);
                            }

                        }

                        // The first duplicate stops parsing and returns false. Items from this
                        // page appended before it stay in list_wallpaper, and the cache is not
                        // rewritten.
                        if(threadstatusloadmorewallpaper.is_duplicated()) {
                            return false;
                        }

                        list_wallpaper.add(wallpaper);

                    }

                }

                // Success includes a page that added nothing, such as an empty array past the end
                // of the data.
                success = true;

            }

        } catch (Exception errore) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "loadmore_wallpaperjsonarray", errore.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }

        return success;

    }

    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();

                int action = bundle.getInt("action");

                // Failed is set first and cleared only on a success with a non-empty list. Any
                // other outcome makes the next loadmore_wallpaper call skip once.
                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {

                    case 0: {

                        if (list_wallpaper != null && list_wallpaper.size() > 0) {

                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");

                            // A page shorter than the page size marks the end of the data.
                            // Example: page size 20, 40 items before, 52 after; 12 < 20, so the
                            // refresh time is stamped and paging waits.
                            if (list_wallpaper.size() - wallpapersizebefore < wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorewallpaper.set_failed(false);

                        }

                    }
                    break;
                    case 1: {

                        // A duplicate shows the offset no longer matches the server's list. Both
                        // workers are stopped and the first page is reloaded with force, so the
                        // limit covers the current count.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);

                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));

                            threadinitializewallpaper.start();

                        } else {

                            // An ordinary failure only reports the handler error. The failed flag
                            // set above holds back the next attempt.
                            new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "handler_loadmorewallpaper", wallpaperactivity.getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        }

                    }
                    break;

                }

                // Rebuilds the adapter from the current list after every outcome. The saved scroll
                // position is restored because the first layout has already happened.
                initialize_layout();

            } catch (Exception errore) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab1", "handler_loadmorewallpaper", errore.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }

            super.handleMessage(message);

        }

    };

}

/*
 * Shows, for the host activity's current search text, a list of homescreen items fetched from a
 * server, or a preview list when the search is empty, and pages in more items as the user asks for
 * them. On creation it shows a JSON list cached in shared preferences under a file chosen per
 * search. On resume a worker thread requests the first page, retrying once after a sleep, and
 * parses it into list_homescreen. It saves the raw JSON to the cache and posts to a main-looper
 * handler that stamps the refresh time and rebuilds the adapter. loadmore_homescreen runs a second
 * worker that requests the page after the current list size, appends items whose ids are new, and
 * saves the whole list back to the cache. A change of search text or signed-in id resets every
 * field, thread status and cache key through reinitialize.
 */
package com.garmera.creative.search;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenUtility;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTab5 extends Fragment {

    /**
     * Root inflated in onCreateView; initialize_var looks up every widget through it, so it must
     * be set first.
     */
    private View view;

    /**
     * Host cast in onAttach; supplies the search text, sign-in state, HTTP helper, the three
     * refresh timestamps compared in resume_threads and loadmore_homescreen, and the
     * activitystatus passed to every error report.
     */
    private SearchActivity searchactivity;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty list is shown; from then on initialize_layout keeps the
     * scroll position across adapter swaps instead of scrolling to the top.
     */
    private boolean initializerecyclerviewstate;

    /**
     * Null until a parse succeeds. The initial load replaces it outright and a load-more swaps in
     * an appended copy. Both worker threads and the main-thread handlers read it.
     */
    private ArrayList<ClsHomescreen> list_homescreen;
    public ClsHomescreenUtility homescreenutility;

    private Thread threadinitializehomescreen;
    /**
     * Running flag and refresh time of the first-page load. The refresh time is set either when a
     * load succeeds or from the timestamp of the cache it was filled from.
     */
    public ClsThreadStatus threadstatusinitializehomescreen;

    private Thread threadloadmorehomescreen;
    /**
     * Load-more state: an inner thread status plus failed and duplicated flags that gate the next
     * loadmore_homescreen call.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorehomescreen;

    private TextView textviewempty;

    /**
     * lastsigninid and lastsearch hold the sign-in id ("" when signed out) and search text seen by
     * the last initialize_signinvar; check_lastsigninid compares them with the activity's current
     * values.
     */
    private String lastsigninid;
    private String lastsearch;

    /**
     * When found true, resume_threads clears it and re-reads the cache before deciding whether to
     * hit the server.
     */
    public boolean showinghomescreencard;

    /**
     * Request body, cache file and cache key for the current search, rebuilt by
     * initialize_homescreenvars on each reset.
     */
    public ClsInitializeContentVars initializehomescreenvars;


    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Every later method dereferences searchactivity, so the hosting context has to be a
            // SearchActivity.
            searchactivity = (SearchActivity) context;
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "onAttach", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Both worker threads post to handlers that touch views, so they are handed to the
            // interrupt helper before the fragment goes away.
            destroy_threads();

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "onDestroy", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            // The load-more thread is passed with the inner status from get_threadstatus, not the
            // wrapper; both statuses are non-null only after initialize_signinvar has run.
            ClsThreadUtility.interrupt(searchactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
            ClsThreadUtility.interrupt(searchactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "destroy_threads", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A plain resume uses the normal refresh interval; only pull-to-refresh passes true.
            resume_threads(false);
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "onResume", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * Starts a fresh first-page load only when one is due. A load is due if none is running and
     * either the refresh interval has passed since the last refresh time, or the activity's
     * homescreen edit, wallpaper edit or user block time is newer than it. For example, with a
     * refresh time of 1000 and an interval of 5000, a resume at 7000 gives 6000 > 5000 and
     * reloads.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            boolean signedin = true;

            // When the search or sign-in id changed, check_lastsigninid has already called
            // reinitialize, which calls resume_threads itself; returning false here keeps a second
            // load from starting.
            if (!check_lastsigninid(forcerefresh)) signedin = false;

            if (signedin) {
                int refreshinterval;
                if (forcerefresh) refreshinterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                else refreshinterval = getResources().getInteger(R.integer.serverurl_refresh);

                if (showinghomescreencard) {
                    showinghomescreencard = false;
                    // The cache is applied only if its stored time is newer than the current
                    // refresh time, so it can also move that time forward and skip the network
                    // below.
                    initialize_cachehomescreen();
                }

                boolean refresh = false;

                // A load that is still running is left alone; it is neither restarted nor
                // duplicated.
                if (!threadstatusinitializehomescreen.is_running()) {

                    if ((System.currentTimeMillis() - threadstatusinitializehomescreen.get_refresh()) > refreshinterval) refresh = true;

                    if (searchactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh()) refresh = true;

                    if (searchactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh()) refresh = true;

                    if (searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializehomescreen.get_refresh()) refresh = true;
                }

                // When pull-to-refresh finds nothing due, the spinner is stopped right away;
                // otherwise the handler's initialize_layout stops it after the load.
                if (refresh) {
                    // Both threads are interrupted, not just the first-page one, so a load-more
                    // cannot append to a list that is about to be replaced.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                    // forcerefresh is passed as false, so this load always asks for the default
                    // page size.
                    threadinitializehomescreen = new Thread(runnable_initializehomescreen(false));

                    threadinitializehomescreen.start();
                }
                else if(forcerefresh) swiperefreshlayout.setRefreshing(false);
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "resume_threads", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initialize_var must run before initialize_click because the refresh listener is
            // attached to the layout it finds. On any exception null is returned.
            view = inflater.inflate(R.layout.search_tab, container, false);

            initialize_var();

            initialize_click();

            return view;

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "onCreateView", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }

        return null;
    }

    /**
     * Resets the tab for a new search or user. It stops both threads, shows the spinner and an
     * empty hidden list, then rebuilds all state.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(homescreenutility.get_layoutmanager());
            recyclerview.setAdapter(new SearchTab5Adapter(new ArrayList<>(), searchactivity, this));
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // Runs before resume_threads so lastsearch and lastsigninid already match the
            // activity. Otherwise check_lastsigninid would call reinitialize again and recurse.
            initialize_signinvar();

            resume_threads(forcerefresh);

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "reinitialize", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            homescreenutility = new ClsHomescreenUtility(searchactivity);

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner stays on until the first initialize_layout, from either the cache or a
            // finished load.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, swapping in a new adapter redraws without item change
            // animations.
            recyclerview.setItemAnimator(null);

            recyclerview.setLayoutManager(homescreenutility.get_layoutmanager());
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_searchtab);

            // Runs last because it may show cached data through initialize_layout, which needs the
            // recycler view and empty text assigned above.
            initialize_signinvar();

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_var", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Pull-to-refresh takes the same path as a resume, but measured against the
            // force-refresh interval.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);

                } catch (Exception ex) {
                    new ClsError().add_error(searchactivity, "SearchTab5", "onRefresh", ex.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_click", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Takes a fresh snapshot of search and sign-in and starts new thread statuses, so earlier
     * refresh times no longer block a load. The request vars must be built before the cache read,
     * which needs their file and key.
     */
    private void initialize_signinvar() {
        try {
            lastsearch = searchactivity.search;

            if (searchactivity.signin.is_signedin()) lastsigninid = searchactivity.signin.get_id();
            else lastsigninid = "";

            list_homescreen = null;
            threadinitializehomescreen = null;
            threadstatusinitializehomescreen = new ClsThreadStatus();

            threadloadmorehomescreen = null;
            threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();

            showinghomescreencard = false;

            initialize_homescreenvars();

            initialize_cachehomescreen();

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_signinvar", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns true when the search text and sign-in id are unchanged. On a change, such as signing
     * in after the stored id was "", it calls reinitialize and returns false. On an exception it
     * still returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean signedin = true;

        try
        {
            String signinid = "";

            if (searchactivity.signin.is_signedin()) signinid = searchactivity.signin.get_id();

            if (!lastsearch.equals(searchactivity.search) || !lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                signedin = false;
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "check_lastsigninid", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }

        return signedin;
    }

    private void initialize_homescreenvars() {
        try
        {
            initializehomescreenvars = new ClsInitializeContentVars(searchactivity);

            // An empty search asks the preview endpoint and uses the base cache file. Any other
            // search asks the search endpoint with a "search" field and a file suffixed with the
            // upper-cased text. For example, "red" gives the base name plus "_RED", so "red" and
            // "RED" share one cache.
            if (searchactivity.search.isEmpty()) {
                initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "homescreen/get_previewsearchhomescreen"));

                initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file));
            }
            else {
                initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "homescreen/get_searchhomescreen"));
                initializehomescreenvars.add_httpbody(new ClsHttpBody("search", searchactivity.search));

                initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase());
            }

            // The key is the same for every search; the file name is what keeps each search's
            // cache apart.
            initializehomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_searchtab5_key));

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_homescreenvars", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Must run on the main thread; every caller is either a main-looper handler or a main-thread
     * path. It always stops the spinner. A null or empty list shows the empty text over an empty
     * adapter.
     */
    private void initialize_layout() {
        try
        {
            swiperefreshlayout.setRefreshing(false);

            if (list_homescreen != null && list_homescreen.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;
                // The position is saved from the old layout manager before the adapter is
                // replaced, and only after the first list has been shown.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                recyclerview.setAdapter(new SearchTab5Adapter(list_homescreen, searchactivity, this));

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    int delay = 100;
                    // Posted with a delay so the scroll to the top runs after the new adapter has
                    // laid out; later swaps restore the saved position instead.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), delay);
                }
                else {
                    if (recyclerviewstate != null) recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            }
            else {
                recyclerview.setAdapter(new SearchTab5Adapter(new ArrayList<>(), searchactivity, this));
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_layout", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Uses the cache only when it is non-empty and newer than the current refresh time, so older
     * cached data never replaces a fresher list. A successful parse moves the refresh time to the
     * cache timestamp, which lets resume_threads skip the network while that time is within the
     * interval.
     */
    private void initialize_cachehomescreen() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializehomescreenvars.get_file());
            String cachehomescreenjson = sharedpreferences.get_value(initializehomescreenvars.get_key());
            long cachedationtime = sharedpreferences.get_valuedatetime(initializehomescreenvars.get_key());

            if (cachehomescreenjson != null && !cachehomescreenjson.isEmpty() && (cachedationtime > threadstatusinitializehomescreen.get_refresh())) {
                if (initialize_homescreenjsonarray(cachehomescreenjson)) threadstatusinitializehomescreen.set_refresh(cachedationtime);

                // Called even if the parse failed, so the spinner still stops and whatever list is
                // held is shown.
                initialize_layout();
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_cachehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page JSON exactly as the server returned it. A null or empty response
     * leaves the previous cache untouched.
     */
    private void update_cachehomescreen(String cachejson) {
        try
        {
            if (cachejson != null && !cachejson.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), cachejson);
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_cachehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the whole merged list is re-serialized, so the cache holds every loaded
     * page. An empty list is saved as "[]", which a later cache read parses into an empty list.
     */
    private void update_cachehomescreen() {
        try
        {
            if (list_homescreen != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_homescreen.size(); i++) jsonarray.put(homescreenutility.set_homescreenjson(list_homescreen.get(i)));

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializehomescreenvars.get_file());
                sharedpreferences.set_value(initializehomescreenvars.get_key(), jsonarray.toString());
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "update_cachehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper. Action 0 means the first page loaded: it stamps the refresh time
     * and replaces the load-more status, clearing its flags and refresh time for the new list.
     * Action 1 reports an error. Either way the layout is rebuilt.
     */
    private final Handler handler_initializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try
            {
                int action = msg.getData().getInt("action");

                if (action == 0) {
                    threadstatusinitializehomescreen.set_refresh(System.currentTimeMillis());
                    threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
                }
                else if (action == 1) new ClsError().add_error(searchactivity, "SearchTab5", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);

                initialize_layout();

            } catch (Exception ex) {
                new ClsError().add_error(searchactivity, "SearchTab5", "handler_initializehomescreen", ex.getMessage(), 1, true, searchactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker body. It tries the request once, sleeps serverurl_sleep on failure, and tries once
     * more, then posts action 0 or 1. If the sleep is interrupted, Thread.sleep throws and the
     * catch posts action 1. The running flag is cleared after posting on both paths.
     */
    private Runnable runnable_initializehomescreen(boolean forcerefresh) {
        Runnable runnable = () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean success = true;

            try {
                threadstatusinitializehomescreen.set_running(true);

                success = run_initializehomescreen(forcerefresh);

                if (success) bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    success = run_initializehomescreen(forcerefresh);
                    if (success) bundle.putInt("action", 0);
                    else bundle.putInt("action", 1);
                }

                message.setData(bundle);
                handler_initializehomescreen.sendMessage(message);

            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializehomescreen.sendMessage(message);

                new ClsError().add_error(searchactivity, "SearchTab5", "runnable_initializehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
            }

            threadstatusinitializehomescreen.set_running(false);
        };

        return runnable;
    }

    private boolean run_initializehomescreen(boolean forcerefresh) {
        boolean success = false;

        try
        {
            int limit;

            // The whole current length is re-requested only when forced and the list already holds
            // more than a page. For example, with a scroll limit of 20 a forced load of a 45-item
            // list asks for 45, while a 15-item list asks for 20.
            if (list_homescreen != null && list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) limit = list_homescreen.size();
            else limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The limit field goes onto the body list returned from the clone, not onto
            // initializehomescreenvars' own body.
            ArrayList<ClsHttpBody> httpbody = initializehomescreenvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String initializehomescreenjson = searchactivity.httputility.execute_request(httpbody, true);

            // Success needs a non-empty response that parses; only then is the cache overwritten.
            if (initializehomescreenjson != null && !initializehomescreenjson.isEmpty()) {
                success = initialize_homescreenjsonarray(initializehomescreenjson);

                if (success) update_cachehomescreen(initializehomescreenjson);
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "run_initializehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return success;
    }

    /**
     * Replaces list_homescreen with items parsed from a JSON array; "[]" gives an empty list and
     * still returns true. The list is replaced before the loop, so an error partway through leaves
     * a partial list and returns false.
     */
    private boolean initialize_homescreenjsonarray(String initializehomescreenjson) {
        boolean success = false;

        try
        {
            if (initializehomescreenjson != null && !initializehomescreenjson.isEmpty()) {
                JSONArray jsonarray = new JSONArray(initializehomescreenjson);

                list_homescreen = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = homescreenutility.get_homescreenjson(jsonobject, null);

                    list_homescreen.add(homescreen);
                }
                success = true;
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "initialize_homescreenjsonarray", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return success;
    }

    /**
     * Starts a load-more only when neither thread is running and one is due by the same interval
     * and timestamp tests as resume_threads, measured against the load-more refresh time. That
     * time is stamped only when a page came back short, so once the end is reached further calls
     * wait for the interval or a newer activity timestamp.
     */
    public void loadmore_homescreen() {
        try
        {
            boolean refresh = false;
            
            if (!threadstatusloadmorehomescreen.get_threadstatus().is_running() && !threadstatusinitializehomescreen.is_running()) {

                if ((System.currentTimeMillis() - threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) > searchactivity.getResources().getInteger(R.integer.serverurl_refresh)) refresh = true;

                if (searchactivity.homescreenrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) refresh = true;

                if (searchactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) refresh = true;

                if (searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) refresh = true;

                if (refresh) {
                    // A pending failure or duplicate blocks the start. A failure is cleared here,
                    // so the call after a failed load can try again. The duplicate flag stays set
                    // until the load-more status is replaced.
                    if (!threadstatusloadmorehomescreen.is_failed() && !threadstatusloadmorehomescreen.is_duplicated()) {
                        ClsThreadUtility.interrupt(searchactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(searchactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                        threadloadmorehomescreen = new Thread(runnable_loadmorehomescreen);

                        threadloadmorehomescreen.start();
                    }
                    else threadstatusloadmorehomescreen.set_failed(false);
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "loadmore_homescreen", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Sets failed first and clears it only when action 0 arrives with a non-empty list. A page
     * shorter than the scroll limit stamps the refresh time. For example, with a limit of 20,
     * growing from 40 to 52 adds 12 < 20 and stamps, while 40 to 60 adds 20 and does not.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorehomescreen.set_failed(true);

                if (action == 0) {
                    if (list_homescreen != null && list_homescreen.size() > 0) {
                        int lasthomescreensize = bundle.getInt("homescreensizebefore");
                        if ((list_homescreen.size() - lasthomescreensize) < searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                            threadstatusloadmorehomescreen.get_threadstatus().set_refresh(System.currentTimeMillis());
                        threadstatusloadmorehomescreen.set_failed(false);
                    }
                }
                else if (action == 1) {
                    // A duplicate id replaces the paged list with a forced first-page load, which
                    // asks for the whole current length; its success then resets the load-more
                    // status.
                    if (threadstatusloadmorehomescreen.is_duplicated()) {
                        ClsThreadUtility.interrupt(searchactivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(searchactivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());

                        threadinitializehomescreen = new Thread(runnable_initializehomescreen(true));

                        threadinitializehomescreen.start();
                    }
                    else new ClsError().add_error(searchactivity, "SearchTab5", "handler_loadmorehomescreen", searchactivity.getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);
                }

                initialize_layout();

            } catch (Exception ex) {
                new ClsError().add_error(searchactivity, "SearchTab5", "handler_loadmorehomescreen", ex.getMessage(), 1, true, searchactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * One runnable instance serves every load-more thread. It records the list size first so the
     * handler can tell how many items the page added.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusloadmorehomescreen.get_threadstatus().set_running(true);

                if (list_homescreen != null) {
                    int lasthomescreensize = list_homescreen.size();

                    boolean success = run_loadmorehomescreen();

                    if (success) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", lasthomescreensize);
                    }
                    else {
                        // No retry after a duplicate: the flag stays set, so a second parse would
                        // stop at the first item that has an id.
                        if (!threadstatusloadmorehomescreen.is_duplicated()) {
                            Thread.sleep(searchactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            success = run_loadmorehomescreen();

                            if (success) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", lasthomescreensize);
                            }
                            else bundle.putInt("action", 1);
                        }
                        else bundle.putInt("action", 1);
                    }

                    // If list_homescreen is null, no message is sent and the handler never runs;
                    // the running flag is still cleared below.
                    message.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(message);
                }

            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorehomescreen.sendMessage(message);

                new ClsError().add_error(searchactivity, "SearchTab5", "runnable_loadmorehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
            }

            threadstatusloadmorehomescreen.get_threadstatus().set_running(false);
        }
    };

    /**
     * Pages by offset. With 40 items and a scroll limit of 20, it sends lastlimit=40 and limit=20.
     * An empty or null list sends nothing and returns false.
     */
    private boolean run_loadmorehomescreen() {
        boolean success = false;

        try {
            if (list_homescreen != null && list_homescreen.size() > 0) {
                int limit = list_homescreen.size();

                ArrayList<ClsHttpBody> httpbody = initializehomescreenvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(limit)));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String loadmorehomescreenjson = searchactivity.httputility.execute_request(httpbody, true);

                if (loadmorehomescreenjson != null && !loadmorehomescreenjson.isEmpty()) {
                    success = loadmore_homescreenjsonarray(loadmorehomescreenjson);

                    if (success) update_cachehomescreen();
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "run_loadmorehomescreen", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return success;
    }

    /**
     * Appends parsed items whose id passes check_homescreenid. Items without one are skipped. Each
     * new id is compared with every item already held, including ones added in this call. An empty
     * array succeeds with nothing added.
     */
    private boolean loadmore_homescreenjsonarray(String loadmorehomescreen) {
        boolean success = false;

        try
        {
            if (list_homescreen != null) {
                if (loadmorehomescreen != null && !loadmorehomescreen.isEmpty()) {
                    JSONArray jsonarray = new JSONArray(loadmorehomescreen);
                    // Appends go to a copy, so the list held by the adapter on screen is not
                    // changed off the main thread. The handler shows the copy through
                    // initialize_layout.
                    list_homescreen = new ArrayList<>(list_homescreen);

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        ClsHomescreen loadmore_homescreen = homescreenutility.get_homescreenjson(jsonobject, null);

                        if (homescreenutility.check_homescreenid(loadmore_homescreen)) {
                            for (int h = 0; h < list_homescreen.size(); h++) {
                                ClsHomescreen homescreen = list_homescreen.get(h);

                                if (homescreenutility.check_homescreenid(homescreen) && homescreen.get_id().equals(loadmore_homescreen.get_id())) threadstatusloadmorehomescreen.set_duplicated(true);
                            }

                            // Returns false on the first duplicate; items appended before it in
                            // this call stay in the copied list.
                            if (threadstatusloadmorehomescreen.is_duplicated()) return success;
                            else list_homescreen.add(loadmore_homescreen);
                        }
                    }
                    success = true;
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab5", "loadmore_homescreenjsonarray", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return success;
    }
}

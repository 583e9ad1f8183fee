/*
 * Shows the mockups for the host activity's current search text in a swipe-refreshable list,
 * filled first from a per-search SharedPreferences cache and then from the server. A background
 * thread fetches the first page and parses it into list_mockup, writing the raw response to the
 * cache. It then posts action 0 (success) or 1 (failure) to a main-looper handler, which rebuilds
 * the adapter through initialize_layout. loadmore_mockup starts a second thread that asks for the
 * next page after the items already held, appends it to a copy of the list and re-caches the
 * merged list. Timestamps in the two thread-status objects, compared with the activity's edit and
 * block refresh times, decide when a fetch may run. A change of search text or signed-in id resets
 * all state through reinitialize.
 */
package com.garmera.creative.search;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.mockup.ClsMockupUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a SearchActivity host works: onAttach casts the context, and later code reads the
 * activity's search text, signin, httputility, activitystatus and the mockuprefresh and
 * userrefresh trackers.
 */
public class SearchTab6 extends Fragment {

    private SearchActivity searchactivity;
    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty list is shown; after that, initialize_layout keeps the
     * scroll position instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * The search text and signed-in id ("" when signed out) that the current data belongs to;
     * check_lastsigninid compares them with the activity's current values.
     */
    private String lastsearch;
    private String lastsigninid;
    public ClsMockupUtility mockuputility;
    /**
     * Null until the first parse; initialize_mockupjsonarray replaces it with a new list and
     * loadmore_mockupjsonarray with an extended copy, and the handlers read it on the main thread.
     */
    private ArrayList<ClsMockup> list_mockup;
    private Thread threadinitializemockup;
    /**
     * Holds the running flag and the time in ms of the last successful first-page load, or of a
     * newer cache that was loaded.
     */
    public ClsThreadStatus threadstatusinitializemockup;
    private Thread threadloadmoremockup;
    /**
     * Holds its own ClsThreadStatus plus failed and duplicated flags; a new instance is made after
     * each successful first-page load, which clears all of them.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoremockup;
    public ClsInitializeContentVars initializemockupvars;
    /**
     * When true, the next resume_threads clears it and reloads the list from the cache before
     * deciding on a network fetch.
     */
    public boolean showingmockupcard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            searchactivity = (SearchActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "onAttach", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both background fetches so they do not keep running for a destroyed fragment.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "onDestroy", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(searchactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
            // The load-more thread is tracked by the inner ClsThreadStatus of its wrapper object.
            ClsThreadUtility.interrupt(searchactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "destroy_threads", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A normal resume uses the regular refresh interval, not the forced one.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "onResume", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    private void resume_threads(boolean forcerefresh) {
        try {
            // A false result means check_lastsigninid has already called reinitialize, which runs
            // resume_threads again with the new state, so nothing more is done here.
            if (check_lastsigninid(forcerefresh)) {

                // Interval in ms that must pass before a refetch; a swipe uses the force_refresh
                // resource and every other call uses the regular one.
                int refresh = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                if (showingmockupcard) {
                    showingmockupcard = false;
                    initialize_cachemockup();
                }

                // Fetch the first page only when none is running and either the interval has
                // passed since the last refresh, or a mockup edit or user block was recorded after
                // it. With an interval of 60000, a refresh 70000 ms ago starts a fetch; a refresh
                // 30000 ms ago with no newer edit or block does not.
                if (!threadstatusinitializemockup.is_running() && (System.currentTimeMillis() - threadstatusinitializemockup.get_refresh() > refresh ||
                        searchactivity.mockuprefresh.get_lasteditrefresh() > threadstatusinitializemockup.get_refresh() ||
                        searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializemockup.get_refresh())) {
                    // Both threads are interrupted first, so the new first-page load does not
                    // overlap an earlier load or a load-more.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());

                    // Even for a swipe the runnable gets forcerefresh false, so it asks for the
                    // plain scroll limit.
                    threadinitializemockup = new Thread(runnable_initializemockup(false));
                    threadinitializemockup.start();
                } else if (forcerefresh) {
                    // No handler message will arrive in this case, so the swipe spinner has to be
                    // stopped here.
                    swiperefreshlayout.setRefreshing(false);
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "resume_threads", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.search_tab, container, false);

            // initialize_var must run first, because initialize_click sets its listener on the
            // swiperefreshlayout found there.
            initialize_var();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "onCreateView", e.getMessage(), 0, true, searchactivity.activitystatus);
            return null;
        }
    }

    /**
     * Used when the search text or the signed-in user changes: it stops the threads, shows a
     * hidden empty list under a spinner, rebuilds the state and then resumes with the caller's
     * force flag.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(mockuputility.get_layoutmanager());
            // An empty adapter removes the previous search's items from view before new data
            // arrives.
            SearchTab6Adapter adapter = new SearchTab6Adapter(new ArrayList<ClsMockup>(), searchactivity, SearchTab6.this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // This stores the new search and sign-in id, so the check in resume_threads passes and
            // does not call reinitialize again.
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "reinitialize", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            mockuputility = new ClsMockupUtility(searchactivity);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner starts on; initialize_layout or a swipe with nothing to fetch turns it
            // off.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, nothing animates when the adapter is replaced on each update.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(mockuputility.get_layoutmanager());
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);

            // This can reach initialize_layout through the cache load, so the views above must
            // already be assigned.
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_var", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // A swipe forces the shorter force_refresh interval.
                    resume_threads(true);
                } catch (Exception error) {
                    new ClsError().add_error(searchactivity, "SearchTab6", "onRefresh", error.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_click", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_signinvar() {
        try {
            lastsearch = searchactivity.search;
            if (searchactivity.signin.is_signedin())
                lastsigninid = searchactivity.signin.get_id();
            else
                lastsigninid = "";
            // New status objects and a null list, so flags and timestamps from the previous search
            // or user do not carry over.
            list_mockup = null;
            threadinitializemockup = null;
            threadstatusinitializemockup = new ClsThreadStatus();
            threadloadmoremockup = null;
            threadstatusloadmoremockup = new ClsThreadStatusLoadMore();

            showingmockupcard = false;

            // The request body, cache file and key must exist before the cache read, because it
            // uses that file and key.
            initialize_mockupvars();
            initialize_cachemockup();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_signinvar", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns true when the search text and user are unchanged; otherwise it reinitializes and
     * returns false. If an exception is thrown it returns true, so the caller goes on.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {

        try {
            String signinid;
            if (searchactivity.signin.is_signedin())
                signinid = searchactivity.signin.get_id();
            else
                signinid = "";

            // Signed-out users compare as "" on both sides, so staying signed out does not trigger
            // a reset.
            if (!lastsearch.equals(searchactivity.search) || !lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "check_lastsigninid", e.getMessage(), 0, true, searchactivity.activitystatus);
            return true;
        }

    }

    private void initialize_mockupvars() {
        try {
            initializemockupvars = new ClsInitializeContentVars(searchactivity);
            // An empty search requests the preview endpoint and uses the base cache file; a search
            // text is sent as "search" and picks a file named after it.
            if (searchactivity.search.isEmpty()) {
                initializemockupvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "mockup/get_previewsearchmockup"));
                initializemockupvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file));
            } else {
                initializemockupvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "mockup/get_searchmockup"));
                initializemockupvars.add_httpbody(new ClsHttpBody("search", searchactivity.search));
                // Upper-casing means "car" and "Car" share one cache file, "<base>_CAR".
                initializemockupvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase());
            }
            // The key is the same for both cases; only the file differs per search.
            initializemockupvars.set_key(getResources().getString(R.string.sharedpreferences_searchtab6_key));
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_mockupvars", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread and always stops the spinner; it builds a new adapter each time
     * instead of notifying the old one.
     */
    private void initialize_layout() {
        try {

            swiperefreshlayout.setRefreshing(false);
            if (list_mockup != null && list_mockup.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                //save recycler state
                Parcelable scrollerstate = null;
                // The scroll state is saved only once a list has been shown before; on the first
                // display there is nothing to keep.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    scrollerstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                SearchTab6Adapter adapter = new SearchTab6Adapter(list_mockup, searchactivity, SearchTab6.this);
                recyclerview.setAdapter(adapter);

                // The first non-empty display scrolls to the top after 100 ms. Later ones restore
                // the saved offset, so appending a page does not move the view.
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (scrollerstate != null) {
                    //restoring recycler state
                    recyclerview.getLayoutManager().onRestoreInstanceState(scrollerstate);
                }

            } else {
                // A null or empty list gets an empty adapter, and the empty-text view is shown.
                SearchTab6Adapter adapter = new SearchTab6Adapter(new ArrayList<ClsMockup>(), searchactivity, SearchTab6.this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_layout", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    //handler initialize Mockup
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializemockup = new Handler(Looper.getMainLooper()) {

        // Action 0 means success and 1 means failure; the layout is rebuilt either way, so the
        // spinner stops and any list already loaded stays visible.
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        // The refresh time is stamped only on success, so a failed load is retried
                        // on the next resume. A new load-more status clears its failed and
                        // duplicated flags for the new first page.
                        threadstatusinitializemockup.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(searchactivity, "SearchTab6", "handler_initializemockup", getResources().getString(R.string.handler_error),
                                1, true, searchactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(searchactivity, "SearchTab6", "handler_initializemockup", e.getMessage(), 1, true, searchactivity.activitystatus);
            }

            super.handleMessage(msg);
        }

    };

    //handler load more Mockup
    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmoremockup = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Failed is preset to true and cleared only on a success with a non-empty list.
                // loadmore_mockup then uses a set flag to skip one attempt and clear it.
                threadstatusloadmoremockup.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_mockup != null && list_mockup.size() > 0) {
                            int mockupsizebefore = bundle.getInt("mockupsizebefore");

                            // Fewer new items than the scroll limit is taken as the end of
                            // results, so the load-more refresh time is stamped and
                            // loadmore_mockup waits out the interval. With a limit of 20 and 40
                            // items before, reaching 52 stamps it (12 < 20); reaching 60 does not.
                            if (list_mockup.size() - mockupsizebefore < searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmoremockup.get_threadstatus().set_refresh(System.currentTimeMillis());

                            threadstatusloadmoremockup.set_failed(false);
                        }

                        break;

                    case 1:
                        // A returned id already in the list triggers a full reload with
                        // forcerefresh true. When the list is larger than the scroll limit, that
                        // reload asks for as many items as the list holds.
                        if (threadstatusloadmoremockup.is_duplicated()) {
                            ClsThreadUtility.interrupt(searchactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(searchactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());

                            threadinitializemockup = new Thread(runnable_initializemockup(true));
                            threadinitializemockup.start();
                        } else
                            new ClsError().add_error(searchactivity, "SearchTab6", "handler_loadmoremockup", searchactivity.getResources().getString(R.string.handler_error),
                                    1, true, searchactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(searchactivity, "SearchTab6", "handler_loadmoremockup", e.getMessage(), 1, true, searchactivity.activitystatus);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * The cache is used only if its stored time is newer than the last refresh, so it never
     * replaces fresher data in memory. A parsed cache lends its time as the refresh time, so
     * resume_threads can skip the network within the interval.
     */
    private void initialize_cachemockup() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializemockupvars.get_file());
            String cached = sharedpreferences.get_value(initializemockupvars.get_key());
            long lastrefresh = sharedpreferences.get_valuedatetime(initializemockupvars.get_key());
            if (cached != null && !cached.isEmpty() && lastrefresh > threadstatusinitializemockup.get_refresh()) {
                if (initialize_mockupjsonarray(cached))
                    threadstatusinitializemockup.set_refresh(lastrefresh);

                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_cachemockup", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    private void update_cachemockup(String cached) {
        try {
            // The raw first-page response is stored as is; null or empty responses leave the old
            // cache in place.
            if (cached != null && !cached.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), cached);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_cachemockup", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * After a load-more the whole merged list is serialized again, because the page response alone
     * would drop the earlier items.
     */
    private void update_cachemockup() {
        try {
            if (list_mockup != null) {

                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_mockup.size(); i++) {
                    jsonarray.put(mockuputility.set_mockupjson(list_mockup.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_cachemockup", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Tries once, sleeps serverurl_sleep ms, then tries again, and posts action 0 or 1 to the
     * handler. The running flag is cleared only after the message is sent.
     */
    private Runnable runnable_initializemockup(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                threadstatusinitializemockup.set_running(true);

                if (run_initializemockup(forcerefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializemockup(forcerefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                handler_initializemockup.sendMessage(msg);

            } catch (Exception e) {
                // An exception, including an interrupt during the sleep, still posts action 1, so
                // the handler stops the spinner.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializemockup.sendMessage(msg);

                new ClsError().add_error(searchactivity, "SearchTab6", "runnable_initializemockup", e.getMessage(), 1, false, searchactivity.activitystatus);
            }
            threadstatusinitializemockup.set_running(false);
        };
    }

    private boolean run_initializemockup(boolean forcerefresh) {

        try {
            int limit;
            // A forced reload with more than the scroll limit loaded asks for the current size, so
            // the list does not shrink. With a limit of 20, 45 loaded asks for 45 and 15 loaded
            // asks for 20.
            if (list_mockup != null && list_mockup.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh)
                limit = list_mockup.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<ClsHttpBody> lst_httpbody;
            lst_httpbody = initializemockupvars.clone().get_httpbody();
            lst_httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String httpresponse = searchactivity.httputility.execute_request(lst_httpbody, true);
            // The cache is written only after the response parses, so a body that is not a JSON
            // array never replaces a good cache.
            if (httpresponse != null && !httpresponse.isEmpty()) {
                if (initialize_mockupjsonarray(httpresponse)) {
                    update_cachemockup(httpresponse);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "run_initializemockup", e.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_mockup with a new list parsed from the JSON array. An empty array "[]" gives
     * an empty list and returns true, so the layout shows the empty text.
     */
    private boolean initialize_mockupjsonarray(String httpresponse) {

        try {

            if (httpresponse != null && !httpresponse.isEmpty()) {
                JSONArray jsonarray = new JSONArray(httpresponse);

                list_mockup = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonmockup = jsonarray.getJSONObject(i);
                    ClsMockup entry = mockuputility.get_mockupjson(jsonmockup, null);
                    list_mockup.add(entry);
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "initialize_mockupjsonarray", e.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return false;
    }

    /**
     * Runs only when neither thread is running and either the interval has passed since the last
     * load-more stamp, or an edit or block was recorded after it. If the failed or duplicated flag
     * is set it starts nothing; it clears failed, so a failure blocks exactly one later call.
     * Duplicated stays set until a successful first page replaces the status.
     */
    public void loadmore_mockup() {

        try {
            if (!threadstatusloadmoremockup.get_threadstatus().is_running() && !threadstatusinitializemockup.is_running()
                    && (System.currentTimeMillis() - threadstatusloadmoremockup.get_threadstatus().get_refresh() > searchactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    searchactivity.mockuprefresh.get_lasteditrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh() ||
                    searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh())) {

                if (!threadstatusloadmoremockup.is_failed() && !threadstatusloadmoremockup.is_duplicated()) {
                    ClsThreadUtility.interrupt(searchactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());

                    threadloadmoremockup = new Thread(runnable_loadmoremockup);
                    threadloadmoremockup.start();
                } else
                    threadstatusloadmoremockup.set_failed(false);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "loadmore_mockup", e.getMessage(), 0, true, searchactivity.activitystatus);
        }

    }

    /**
     * Does nothing and posts no message while list_mockup is null. The size before the load goes
     * to the handler for its end-of-results check. After a duplicate it fails at once without the
     * sleep and retry, since a retry would return the same id.
     */
    private final Runnable runnable_loadmoremockup = new Runnable() {

        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                threadstatusloadmoremockup.get_threadstatus().set_running(true);

                if (list_mockup != null) {
                    int mockupsizebefore = list_mockup.size();
                    if (run_loadmoremockup()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("mockupsizebefore", mockupsizebefore);
                    } else {
                        if (!threadstatusloadmoremockup.is_duplicated()) {
                            Thread.sleep(searchactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoremockup()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("mockupsizebefore", mockupsizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else
                            bundle.putInt("action", 1);
                    }
                    msg.setData(bundle);
                    handler_loadmoremockup.sendMessage(msg);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmoremockup.sendMessage(msg);
                new ClsError().add_error(searchactivity, "SearchTab6", "runnable_loadmoremockup", e.getMessage(), 1, false, searchactivity.activitystatus);
            }
            threadstatusloadmoremockup.get_threadstatus().set_running(false);
        }
    };

    private boolean run_loadmoremockup() {

        try {
            if (list_mockup != null && list_mockup.size() > 0) {
                ArrayList<ClsHttpBody> lst_httpbody;
                lst_httpbody = initializemockupvars.clone().get_httpbody();
                // lastlimit is the number of items already held and limit is the page size; with
                // 40 held and a limit of 20 the request is lastlimit 40, limit 20.
                lst_httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_mockup.size())));
                lst_httpbody.add(new ClsHttpBody("limit", String.valueOf(searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String httpresponse = searchactivity.httputility.execute_request(lst_httpbody, true);
                if (httpresponse != null && !httpresponse.isEmpty()) {
                    if (loadmore_mockupjsonarray(httpresponse)) {
                        // The cache is rewritten from the merged list, not from this page's
                        // response.
                        update_cachemockup();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "run_loadmoremockup", e.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends the valid entries of a page to a copy of list_mockup. Entries whose id fails
     * check_mockupid are dropped. On the first duplicate id it sets the duplicated flag and
     * returns false, but the entries appended before it stay in list_mockup.
     */
    private boolean loadmore_mockupjsonarray(String httpresponse) {

        try {

            if (list_mockup != null && httpresponse != null && !httpresponse.isEmpty()) {
                JSONArray jsonarray = new JSONArray(httpresponse);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_mockup = new ArrayList<>(list_mockup);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonmockup = jsonarray.getJSONObject(i);
                    ClsMockup entry = mockuputility.get_mockupjson(jsonmockup, null);

                    if (mockuputility.check_mockupid(entry)) {

                        // Each new entry is compared with every item already held, including items
                        // added earlier from the same page.
                        for (int j = 0; j < list_mockup.size(); j++) {
                            ClsMockup mymockup = list_mockup.get(j);
                            if (mockuputility.check_mockupid(mymockup)) {
                                if (mymockup.get_id().equals(entry.get_id())) {
                                    threadstatusloadmoremockup.set_duplicated(true);
                                }
                            }
                        }

                        if (threadstatusloadmoremockup.is_duplicated()) {
                            return false;
                        } else {
                            list_mockup.add(entry);
                        }

                    }

                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab6", "loadmore_mockupjsonarray", e.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return false;
    }

}

/*
 * Shows the list of users matching the search text held by SearchActivity, or a preview list when
 * that text is empty. It first fills the list from a cached server response in shared preferences,
 * then fetches fresh data on a background thread and hands the result to a main-looper handler
 * that redraws the RecyclerView. Further pages are appended through loadmore_user, again on a
 * thread with its own handler. ClsThreadStatus objects carry the running flag and last refresh
 * time of each load. They are replaced whenever the search text or the signed-in id changes, so
 * results from an older search are dropped.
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
import com.garmera.creative.cls.user.ClsUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTab1 extends Fragment {

    /**
     * Set in onAttach, so every method below relies on onAttach having run before onCreateView.
     */
    private SearchActivity searchactivity;
    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    /**
     * Search text and signed-in id recorded by the last initialize_signinvar; check_lastsigninid
     * compares them with the activity's current values to detect a change.
     */
    private String lastsearch;
    private String lastsigninid;

    private Thread threadinitializeuser;
    /**
     * Running flag and time of the last successful full load; a new object is created per search
     * or sign-in, and background runnables compare against it to tell whether their result is
     * still wanted.
     */
    public ClsThreadStatus threadstatusinitializeuser;
    /**
     * Users currently shown; background threads replace this reference with new lists instead of
     * changing the list an adapter already holds.
     */
    private ArrayList<ClsUser> list_user;
    /**
     * Request body, cache file and cache key for the current search, built by initialize_uservars.
     */
    private ClsInitializeContentVars initializeuservars;

    private Thread threadloadmoreuser;
    /**
     * Paging state: running flag and refresh time of the load-more thread plus failed and
     * duplicated flags read by loadmore_user and its handler.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreuser;

    /**
     * False until the list is first shown with users; from then on initialize_layout keeps the
     * scroll position instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;

    @Override
    public void onAttach(Context context) {
        try {
            searchactivity = (SearchActivity) context;
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "onAttach", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Background results arriving after this point would touch views of a destroyed
            // fragment, so both loads are passed to ClsThreadUtility.interrupt first.
            destroy_threads();
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "onDestroy", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            // Both the full load and the paging load are handed over together, along with their
            // handlers and status objects.
            ClsThreadUtility.interrupt(searchactivity, threadinitializeuser, handler_initializeuser, threadstatusinitializeuser);
            ClsThreadUtility.interrupt(searchactivity, threadloadmoreuser, handler_loadmoreuser, threadstatusloadmoreuser.get_threadstatus());
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "destroy_threads", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // Not a forced reload, so the regular refresh interval decides whether the server is
            // asked again.
            resume_threads(false);
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "onResume", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    private void resume_threads(boolean forcedreload) {
        try {
            // A false result means the search or sign-in changed and reinitialize already ran,
            // which itself calls back into this method with the new values.
            if (check_lastsigninid(forcedreload)) {

                int refresh = getResources().getInteger(R.integer.serverurl_refresh);

                // A pull-to-refresh uses its own interval resource instead of the regular one.
                if (forcedreload)
                    refresh = getResources().getInteger(R.integer.serverurl_force_refresh);

                // A new load starts only when none is running and the last success is older than
                // the interval, or a user edit or block happened after it; e.g. with an interval
                // of 60000 ms, a success at time T and no newer edit, calls before T+60000 do
                // nothing.
                if (threadstatusinitializeuser.is_running() == false &&
                        (System.currentTimeMillis() - threadstatusinitializeuser.get_refresh() > refresh ||
                                searchactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializeuser.get_refresh() ||
                                searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeuser.get_refresh())) {
                    // The paging thread is interrupted too, because the full load replaces
                    // list_user and a page appended to the old list would be lost.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializeuser, handler_initializeuser, threadstatusinitializeuser);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoreuser, handler_loadmoreuser, threadstatusloadmoreuser.get_threadstatus());
                    // The runnable captures forcedreload so the request limit can keep the number
                    // of users already loaded.
                    threadinitializeuser = new Thread(runnable_initializeuser(forcedreload));
                    threadinitializeuser.start();
                } else
                    if (forcedreload)
                        swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "resume_threads", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.search_tab, container, false);
            // Views must be found before initialize_click attaches the refresh listener to them.
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "onCreateView", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
        // Reached only when inflation or setup threw.
        return null;
    }

    /**
     * Puts the tab back into its loading state for a new search or signed-in user, then loads
     * cache and server data for it.
     */
    public void reinitialize(boolean forcedreload) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(searchactivity.userutility.get_layoutmanager());
            // An empty adapter clears the previous search's users from the screen while the new
            // load runs.
            SearchTab1Adapter searchtab1adapter = new SearchTab1Adapter(new ArrayList<ClsUser>(), searchactivity, this);
            recyclerview.setAdapter(searchtab1adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // Records the new search and id first, so the check_lastsigninid inside resume_threads
            // now passes and starts the load.
            initialize_signinvar();

            resume_threads(forcedreload);
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "reinitialize", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner stays on until initialize_layout runs, from either cached or server
            // data.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            // Item animations are off because every update swaps in a whole new adapter.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(searchactivity.userutility.get_layoutmanager());
            initializerecyclerviewstate = false;

            textviewempty = (TextView) view.findViewById(R.id.textviewempty_searchtab);
            // Also reads the cache, so a previous response can appear before any network request.
            initialize_signinvar();
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_var", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // True forces the shorter refresh interval and keeps the loaded count as the
                    // request limit.
                    resume_threads(true);
                } catch (Exception ex) {
                    new ClsError().add_error(searchactivity, "SearchTab1", "onRefresh", ex.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_click", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_signinvar() {
        try {
            // Fresh status objects below give the new search its own refresh time and make any
            // thread still running for the old search see that it is stale.
            lastsearch = searchactivity.search;

            if (searchactivity.signin.is_signedin())
                lastsigninid = searchactivity.signin.get_id();
            else
                lastsigninid = "";

            list_user = null;

            threadinitializeuser = null;
            threadstatusinitializeuser = new ClsThreadStatus();

            threadloadmoreuser = null;
            threadstatusloadmoreuser = new ClsThreadStatusLoadMore();

            initialize_uservars();
            // Needs initializeuservars, so the request vars must be built first.
            initialize_cacheuser();
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_signinvar", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private boolean check_lastsigninid(boolean forcedreload) {
        // Stays true on an exception, so a failed check lets resume_threads carry on with the
        // current state.
        boolean islastok = true;

        try {
            String signinid = "";

            if (searchactivity.signin.is_signedin())
                signinid = searchactivity.signin.get_id();

            // search text or signed-in user changed: rebuild everything
            if (lastsearch.equals(searchactivity.search) == false ||
                    lastsigninid.equals(signinid) == false) {
                // Rebuilds vars, statuses and views for the new search, and through resume_threads
                // may start the new load before returning.
                reinitialize(forcedreload);
                islastok = false;
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "check_lastsigninid", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }

        return islastok;
    }

    private void initialize_uservars() {
        try {
            initializeuservars = new ClsInitializeContentVars(searchactivity);

            // An empty search asks for the preview list and uses the base cache file.
            if (searchactivity.search.isEmpty()) {
                initializeuservars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "user/get_previewsearchuser"));
                initializeuservars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file));
            } else {
                initializeuservars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "user/get_searchuser"));
                initializeuservars.add_httpbody(new ClsHttpBody("search", searchactivity.search));
                // Each search text has its own cache file; upper-casing makes "ann" and "Ann"
                // share one.
                initializeuservars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase());
            }

            // The key is the same for every search; only the file name separates searches.
            initializeuservars.set_key(getResources().getString(R.string.sharedpreferences_searchtab1_key));

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_uservars", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Called after every load attempt, success or not, so the spinner is always stopped
            // here.
            swiperefreshlayout.setRefreshing(false);

            if (list_user != null && list_user.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                // State is saved from the layout manager before the adapter is replaced, so a
                // refresh or an appended page keeps the current scroll position.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate)
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                SearchTab1Adapter searchtab1adapter = new SearchTab1Adapter(list_user, searchactivity, this);
                recyclerview.setAdapter(searchtab1adapter);

                if (initializerecyclerviewstate == false) {
                    initializerecyclerviewstate = true;
                    // The first display scrolls to the top after a short delay, giving the new
                    // adapter time to lay out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            } else {
                // An empty or null list shows the empty text instead of a blank list.
                SearchTab1Adapter searchtab1adapter = new SearchTab1Adapter(new ArrayList<ClsUser>(), searchactivity, this);
                recyclerview.setAdapter(searchtab1adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_layout", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_cacheuser() {
        try {
            ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(searchactivity, initializeuservars.get_file());

            String response = clssharedpreferences.get_value(initializeuservars.get_key());
            // Time the cached value was stored, compared with the refresh time of the fresh status
            // object.
            long refresh = clssharedpreferences.get_valuedatetime(initializeuservars.get_key());

            // Only a non-empty cache newer than the current refresh time is used, so a cached
            // response is not shown twice for the same status.
            if (response != null && response.isEmpty() == false && refresh > threadstatusinitializeuser.get_refresh()) {
                if (initialize_userjsonarray(response) == true)
                    threadstatusinitializeuser.set_refresh(refresh);
                initialize_layout();
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_cacheuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Stores the raw server response of a full load as the cache for this search.
     */
    private void update_cacheuser(String response) {
        try {
            if (response != null && response.isEmpty() == false) {
                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(searchactivity, initializeuservars.get_file());
                clssharedpreferences.set_value(initializeuservars.get_key(), response);
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_cacheuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

    }

    /**
     * After a page is appended, the whole list is serialized again, so the cache holds every page
     * loaded so far.
     */
    private void update_cacheuser() {
        try {
            if (list_user != null) {
                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_user.size(); i++) {
                    jsonarray.put(searchactivity.userutility.set_userjson(list_user.get(i)));
                }

                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(searchactivity, initializeuservars.get_file());
                clssharedpreferences.set_value(initializeuservars.get_key(), jsonarray.toString());
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_cacheuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

    }

    /**
     * Runs on the main thread with the result of runnable_initializeuser: action 0 for success, 1
     * for failure.
     */
    private final Handler handler_initializeuser = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message mes) {
            try {
                Bundle bundle = mes.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        // Starting the interval from now keeps resume_threads from reloading until
                        // it passes.
                        threadstatusinitializeuser.set_refresh(System.currentTimeMillis());
                        // A fresh paging status clears the failed and duplicated flags and the
                        // paging refresh time, so loading more starts again from the new list.
                        threadstatusloadmoreuser = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(searchactivity, "SearchTab1", "handler_initializeuser",
                                getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);
                        break;
                }

                // Runs for both actions, so the spinner stops and the list or empty text shows
                // whatever list_user now holds.
                initialize_layout();
            } catch (Exception ex) {
                new ClsError().add_error(searchactivity, "SearchTab1", "handler_initializeuser", ex.getMessage(), 1, true, searchactivity.activitystatus);
            }
            super.handleMessage(mes);
        }
    };

    /**
     * Builds the full-load task; it tries once, waits serverurl_sleep milliseconds and tries once
     * more before reporting failure.
     */
    private Runnable runnable_initializeuser(boolean forcedreload) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            // Status of the search this load was started for; a newer search replaces the field.
            ClsThreadStatus threadstatus = threadstatusinitializeuser;

            try {

                // The flag is set on the captured status, so resume_threads and loadmore_user see
                // this search as busy.
                threadstatus.set_running(true);

                boolean result = run_initializeuser(forcedreload);

                if (result) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during this wait throws and goes to the catch below.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    result = run_initializeuser(forcedreload);

                    if (result) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                // A result for an older search is dropped, since its handler message would redraw
                // the new search's tab.
                if (threadstatus == threadstatusinitializeuser) {
                    message.setData(bundle);
                    handler_initializeuser.sendMessage(message);
                }

            } catch (Exception ex) {
                // Failures are reported only for the current search, for the same reason as above.
                if (threadstatus == threadstatusinitializeuser) {
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    handler_initializeuser.sendMessage(message);
                }

                new ClsError().add_error(searchactivity, "SearchTab1", "runnable_initializeuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
            }

            // Cleared on the captured object, so a newer search's running flag is left untouched.
            threadstatus.set_running(false);
        };
    }

    /**
     * Requests the first page of the current search, parses it into list_user and caches it;
     * returns false on an empty, unparsable or stale response.
     */
    private boolean run_initializeuser(boolean forcedrefresh) {
        boolean result = false;

        try {
            int limit;
            ClsInitializeContentVars uservars = initializeuservars;

            // on forced refresh keep as many users as are already loaded
            if (list_user != null && list_user.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcedrefresh)
                limit = list_user.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The limit goes onto the body list obtained from a clone, not onto the stored request
            // vars.
            ArrayList<ClsHttpBody> httpbody = uservars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            // Blocking network call, which is why this runs on a background thread.
            String response = searchactivity.httputility.execute_request(httpbody, true);

            // A newer search replaced the request vars while this request was running.
            if (uservars != initializeuservars)
                return false;

            if (response != null && response.isEmpty() == false) {
                // Parsing sets list_user as a side effect, so a valid response is already in place
                // when the handler calls initialize_layout.
                boolean validateresponse = initialize_userjsonarray(response);

                if (validateresponse == true) {
                    // The cache is written only after the response parsed as a user array.
                    update_cacheuser(response);
                    result = true;
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "run_initializeuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return result;
    }

    /**
     * Replaces list_user with the users parsed from a JSON array; an empty array "[]" yields an
     * empty list and true, which makes the layout show the empty text.
     */
    private boolean initialize_userjsonarray(String response) {
        boolean result = false;

        try {
            if (response != null && response.isEmpty() == false) {
                JSONArray jsonarray = new JSONArray(response);

                list_user = new ArrayList<ClsUser>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsUser user = searchactivity.userutility.get_userjson(jsonobject);
                    list_user.add(user);
                }
                result = true;
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "initialize_userjsonarray", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return result;
    }

    /**
     * Runs on the main thread with the result of runnable_loadmoreuser, carrying the list size
     * before the page in usersizebefore.
     */
    private final Handler handler_loadmoreuser = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message mes) {
            try {
                Bundle bundle = mes.getData();
                int action = bundle.getInt("action");

                // Marked failed up front and cleared only by a successful, non-empty result, so
                // any other outcome makes loadmore_user skip one call.
                threadstatusloadmoreuser.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_user != null && list_user.size() > 0) {
                            int usersizebefore = bundle.getInt("usersizebefore");

                            // fewer new users than a full page: nothing more to load for now
                            if (list_user.size() - usersizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmoreuser.get_threadstatus().set_refresh(System.currentTimeMillis());

                            threadstatusloadmoreuser.set_failed(false);
                        }
                        break;

                    case 1:
                        // duplicates mean the list shifted on the server: reload it from the start
                        if (threadstatusloadmoreuser.is_duplicated() == true) {
                            // The full reload is forced, so its limit keeps the number of users
                            // already loaded.
                            ClsThreadUtility.interrupt(searchactivity, threadinitializeuser, handler_initializeuser, threadstatusinitializeuser);
                            ClsThreadUtility.interrupt(searchactivity, threadloadmoreuser, handler_loadmoreuser, threadstatusloadmoreuser.get_threadstatus());
                            threadinitializeuser = new Thread(runnable_initializeuser(true));
                            threadinitializeuser.start();
                        } else
                            new ClsError().add_error(searchactivity, "SearchTab1", "handler_loadmoreuser",
                                    getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);
                        break;
                }

                // Redraws with the extended list on success, keeping the scroll position saved in
                // initialize_layout.
                initialize_layout();
            } catch (Exception ex) {
                new ClsError().add_error(searchactivity, "SearchTab1", "handler_loadmoreuser", ex.getMessage(), 1, true, searchactivity.activitystatus);
            }
            super.handleMessage(mes);
        }
    };

    /**
     * Starts fetching the next page when neither load is running and the paging interval has
     * passed or a user edit or block is newer than the last paging refresh.
     */
    public void loadmore_user() {
        try {
            if (threadstatusloadmoreuser.get_threadstatus().is_running() == false &&
                    threadstatusinitializeuser.is_running() == false &&
                    (System.currentTimeMillis() - threadstatusloadmoreuser.get_threadstatus().get_refresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                            searchactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmoreuser.get_threadstatus().get_refresh() ||
                            searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreuser.get_threadstatus().get_refresh())) {
                // After a failure the call only clears the failed flag, so the following call can
                // try again. A duplicate keeps blocking until a successful full load replaces the
                // paging status.
                if (threadstatusloadmoreuser.is_failed() == false && threadstatusloadmoreuser.is_duplicated() == false) {
                    ClsThreadUtility.interrupt(searchactivity, threadinitializeuser, handler_initializeuser, threadstatusinitializeuser);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoreuser, handler_loadmoreuser, threadstatusloadmoreuser.get_threadstatus());
                    // The paging runnable is a single shared instance, reused by each new thread.
                    threadloadmoreuser = new Thread(runnable_loadmoreuser);
                    threadloadmoreuser.start();
                } else
                    threadstatusloadmoreuser.set_failed(false);
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "loadmore_user", ex.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Fetches one page after the current list, with one retry after serverurl_sleep milliseconds
     * unless a duplicate was found, since asking again would return the same overlap.
     */
    private final Runnable runnable_loadmoreuser = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result = false;

            try {
                threadstatusloadmoreuser.get_threadstatus().set_running(true);

                if (list_user != null) {
                    // Recorded before the request so the handler can count how many users the page
                    // added.
                    int usersizebefore = list_user.size();

                    result = run_loadmoreuser();

                    if (result) {
                        bundle.putInt("action", 0);
                        bundle.putInt("usersizebefore", usersizebefore);
                    } else if (threadstatusloadmoreuser.is_duplicated() == false) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        result = run_loadmoreuser();

                        if (result) {
                            bundle.putInt("action", 0);
                            bundle.putInt("usersizebefore", usersizebefore);
                        } else
                            bundle.putInt("action", 1);
                    } else
                        bundle.putInt("action", 1);

                    // Sent only when a list exists; with a null list no message goes out and only
                    // the running flag is cleared below.
                    message.setData(bundle);
                    handler_loadmoreuser.sendMessage(message);
                }
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreuser.sendMessage(message);
                new ClsError().add_error(searchactivity, "SearchTab1", "runnable_loadmoreuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
            }

            threadstatusloadmoreuser.get_threadstatus().set_running(false);
        }
    };

    /**
     * Asks for the page after the loaded users: lastlimit is the number already loaded and limit
     * the page size, e.g. 40 loaded gives lastlimit 40 and limit equal to the scroll limit.
     */
    private boolean run_loadmoreuser() {
        boolean result = false;

        try {
            if (list_user != null && list_user.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializeuservars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_user.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = searchactivity.httputility.execute_request(httpbody, true);

                if (response != null && response.isEmpty() == false) {
                    boolean validateresponse = loadmore_userjsonarray(response);

                    if (validateresponse == true) {
                        // The cache is rewritten from the whole list, not from this page's
                        // response.
                        update_cacheuser();
                        result = true;
                    }
                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "run_loadmoreuser", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return result;
    }

    /**
     * Appends the page's users to a copy of list_user; returns false if the page repeats a user
     * already listed, which signals that the list moved on the server.
     */
    private boolean loadmore_userjsonarray(String response) {
        boolean result = false;

        try {
            if (list_user != null && response != null && response.isEmpty() == false) {
                JSONArray jsonarray = new JSONArray(response);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_user = new ArrayList<ClsUser>(list_user);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsUser user = searchactivity.userutility.get_userjson(jsonobject);

                    // Users without a valid id are skipped and neither compared nor added.
                    if (searchactivity.userutility.check_userid(user)) {
                        // Each new user is checked against every entry, including users appended
                        // from this same page.
                        for (int u = 0; u < list_user.size(); u++) {
                            ClsUser itemuser = list_user.get(u);

                            if (searchactivity.userutility.check_userid(itemuser) &&
                                    itemuser.get_id().equals(user.get_id())) {
                                threadstatusloadmoreuser.set_duplicated(true);
                            }
                        }

                        if (threadstatusloadmoreuser.is_duplicated() == true)
                            return false;

                        list_user.add(user);
                    }
                }

                // A page with no new users still counts as success, and the handler then throttles
                // further paging because fewer than a full page arrived.
                result = true;
            }
        } catch (Exception ex) {
            new ClsError().add_error(searchactivity, "SearchTab1", "loadmore_userjsonarray", ex.getMessage(), 1, false, searchactivity.activitystatus);
        }

        return result;
    }
}

/*
 * Shows wallpaper search results in a swipe-to-refresh RecyclerView. The list is filled first from
 * a SharedPreferences cache and then from the server. A worker thread fetches either the first
 * page (initialize) or the next page (load more), then posts action 0 for success or 1 for failure
 * to a main-looper Handler. That Handler updates the thread status objects and rebuilds the
 * adapter through initialize_layout. The worker threads and the main thread share list_wallpaper
 * and the status objects, and the status objects decide when a new thread may start. The tab
 * remembers the search text and sign-in id its list was built for, and rebuilds itself through
 * reinitialize when either changes.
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
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to be attached to a SearchActivity, whose search text, sign-in, HTTP helper and refresh
 * timestamps it reads throughout.
 */
public class SearchTab3 extends Fragment {
    private SearchActivity searchactivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty list is shown; after that, each adapter swap restores the
     * previous scroll position instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Null until the cache or a server response is parsed; worker threads replace it with a new
     * list and the main thread reads it.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    public ClsWallpaperUtility wallpaperutility;

    /**
     * Snapshot of the search text and signed-in id (empty string when signed out) that the current
     * list was built for.
     */
    private String lastsearch;
    private String lastsigninid;

    private Thread threadinitializewallpaper;
    /**
     * Its refresh time marks the last successful first-page load or the adopted cache save time,
     * and it is used to judge staleness.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    /**
     * Holds the failed and duplicated flags for load-more plus a nested thread status with its own
     * running flag and refresh time.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    /**
     * Request body, cache file name and cache key for the current search; rebuilt whenever the tab
     * is reinitialized.
     */
    public ClsInitializeContentVars initializewallpapervars;

    /**
     * When true on resume, the list is reloaded from the cache before deciding whether to fetch.
     */
    public boolean showingwallpapercard;

    public SearchTab3() {
        //Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast fails unless the host is a SearchActivity.
            searchactivity = (SearchActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "onAttach", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Hands both worker threads to the interrupt helper before the fragment goes away.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "onDestroy", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            //destroy of current thread
            ClsThreadUtility.interrupt(searchactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            // The load-more thread status is nested inside ClsThreadStatusLoadMore, hence
            // get_threadstatus().
            ClsThreadUtility.interrupt(searchactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "destroy_threads", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A plain resume uses the normal refresh interval; only a swipe passes true.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "onResume", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * If the search text or sign-in id changed, check_lastsigninid calls reinitialize, which calls
     * this method again with fresh snapshots, and returns false so this outer call does nothing
     * more. forcerefresh only picks which interval resource decides staleness.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {
                int refreshmillisecond;
                if (forcerefresh) {
                    refreshmillisecond = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refreshmillisecond = getResources().getInteger(R.integer.serverurl_refresh);
                }

                if (showingwallpapercard) {
                    showingwallpapercard = false; //return from card, initializing wallpaper array from the cache
                    // Applies the cache only if it was saved after the current refresh time, so
                    // returning from a card can pick up changes saved meanwhile.
                    initialize_cachewallpaper();
                }

                // Starts a fetch only when no first-page load is running and the data is stale.
                // Stale means the interval has passed since the last refresh, or a wallpaper edit
                // or user block happened after it. Example with a 60000 ms interval: last refresh
                // at 100000 and now 170000 gives 70000 > 60000, so a fetch starts.
                if (!threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > refreshmillisecond || searchactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() || searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {
                    //destroy of current thread
                    ClsThreadUtility.interrupt(searchactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    // The load-more thread is stopped too, so it is not left running while the
                    // first page is replaced.
                    ClsThreadUtility.interrupt(searchactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    //start a new therad
                    threadinitializewallpaper = new Thread(runnable_initializewallpaper(false));
                    threadinitializewallpaper.start();
                } else {
                    // No thread was started, so no handler will stop the swipe spinner; it is
                    // stopped here.
                    if (forcerefresh) swiperefreshlayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "resume_threads", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        try {
            // view must be set before initialize_var looks up the child views.
            view = inflater.inflate(R.layout.search_tab, container, false);

            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "onCreateView", e.getMessage(), 0,true, searchactivity.activitystatus);
            return null;
        }
    }

    /**
     * Puts the tab back to its loading state. It stops the threads, shows the spinner and installs
     * an empty adapter, then re-reads the search and sign-in, resets state, loads the cache and
     * resumes.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(wallpaperutility.get_layoutmanager());
            SearchTab3Adapter srctab3adapter = new SearchTab3Adapter(new ArrayList<>(), searchactivity, this);
            // An empty adapter clears results from the previous search or account right away.
            recyclerview.setAdapter(srctab3adapter);

            // Kept hidden until initialize_layout decides between the list and the empty text.
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // May already show cached results for the new search before the server responds.
            initialize_signinvar();

            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "reinitialize", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            // Created first because get_layoutmanager below depends on it.
            wallpaperutility = new ClsWallpaperUtility(searchactivity);

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner stays on until initialize_layout turns it off.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            // No item animations, since the whole adapter is swapped on every update.
            recyclerview.setItemAnimator(null);

            recyclerview.setLayoutManager(wallpaperutility.get_layoutmanager());
            // Reset so the first filled list scrolls to the top.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_searchtab);

            // Runs last because a cache hit calls initialize_layout, which needs the swipe layout,
            // list and empty text already looked up.
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_var", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Pull-to-refresh uses the force-refresh interval when deciding whether to fetch.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(searchactivity, "SearchTab3", "onRefresh", e.getMessage(), 2,true, searchactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_click", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    /**
     * Order matters: the new status objects and request vars must exist before
     * initialize_cachewallpaper, which reads the file and key and compares save time with the new
     * refresh time.
     */
    private void initialize_signinvar() {
        try {
            //valorize wallpaper variable
            lastsearch = searchactivity.search;
            if (searchactivity.signin.is_signedin()) {
                lastsigninid = searchactivity.signin.get_id();
            } else {
                // An empty string rather than null keeps the equals check in check_lastsigninid
                // free of null handling.
                lastsigninid = "";
            }

            // Clearing the list keeps a later load-more from appending to results of another
            // search or account.
            list_wallpaper = null;
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            showingwallpapercard = false;

            initialize_wallpapervars();
            initialize_cachewallpaper();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_signinvar", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns true when the snapshots still match. On a mismatch it rebuilds the tab and returns
     * false. If an exception is thrown it returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean check = true;
        try {
            String signinid;
            if (searchactivity.signin.is_signedin()) {
                signinid = searchactivity.signin.get_id();
            } else {
                signinid = "";
            }

            // Example: a list built for an empty search while the activity now holds a term gives
            // different strings, so the tab is rebuilt.
            if (!lastsearch.equals(searchactivity.search) || !lastsigninid.equals(signinid)) {
                check = false;
                reinitialize(forcerefresh);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "check_lastsigninid", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
        return check;
    }

    private void initialize_wallpapervars() {
        try {
            initializewallpapervars = new ClsInitializeContentVars(searchactivity);
            // An empty search asks for the preview endpoint and uses the base cache file. A term
            // asks for the search endpoint with a search field and a file of its own. The key is
            // the same in both cases.
            if (searchactivity.search.isEmpty()) {
                initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_previewsearchwallpaper"));
                initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file));
            } else {
                initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_searchwallpaper"));
                initializewallpapervars.add_httpbody(new ClsHttpBody("search", searchactivity.search));
                // For a term of sea the file is the base name plus _SEA, so Sea and sea share one
                // cache file.
                initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase()); //specific file for each search filter
            }
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_searchtab3_key));
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_wallpapervars", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread after a cache load and from both handlers, and always stops the
     * spinner. A non-empty list gets a new adapter over it; a null or empty list gets an empty
     * adapter and the empty text.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;
                // The scroll state is captured before the adapter swap so it can be put back
                // afterwards; on the first load there is nothing worth keeping.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }
                SearchTab3Adapter searchadapter = new SearchTab3Adapter(list_wallpaper, searchactivity, this);
                recyclerview.setAdapter(searchadapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;

                    //in first load start with default position
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    //in loadmore restore the previous position
                    if (recyclerviewstate != null) {
                        // After a load-more, the restore keeps the user at the same place in the
                        // grown list.
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }
            } else {
                SearchTab3Adapter searchadapter = new SearchTab3Adapter(new ArrayList<>(), searchactivity, this);
                recyclerview.setAdapter(searchadapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_layout", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper so it can touch the views. Action 0 records the success time and
     * resets load-more state; action 1 logs an error. Either way the layout is redrawn from
     * whatever list_wallpaper holds.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                switch (action) {
                    case 0: {
                        //NOTIFY OK
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());

                        //scrolllimit was realigned, so the loadmore should be realigned as well
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

                        break;
                    }

                    case 1: {
                        //NOTIFY KO
                        new ClsError().add_error(searchactivity, "SearchTab3","handler_initializewallpaper", getResources().getString(R.string.handler_error), 1,true, searchactivity.activitystatus);
                        break;
                    }
                }

                // Called for both outcomes, so the spinner stops even when the fetch failed.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(searchactivity, "SearchTab3", "handler_initializewallpaper", e.getMessage(), 1,true, searchactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries the fetch, and on failure waits serverurl_sleep ms and tries once more. It then posts
     * action 0 or 1 in the message Bundle.
     */
    private Runnable runnable_initializewallpaper(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializewallpaper.set_running(true);

                if (run_initializewallpaper(forcerefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    // Exactly one retry after the pause.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializewallpaper(forcerefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, is reported as action 1.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);
                new ClsError().add_error(searchactivity, "SearchTab3","runnable_initializewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
            }

            // Placed after the catch, so the running flag is cleared on every path; resume_threads
            // and loadmore_wallpaper rely on it.
            threadstatusinitializewallpaper.set_running(false);
        };
    }

    private boolean run_initializewallpaper(boolean forcerefresh) {
        try {
            int countlimit;
            // With forcerefresh the limit grows to the current list size so a reload keeps every
            // page already shown. Example with scrolllimit 20 and 45 items: forcerefresh gives
            // limit 45, otherwise limit 20.
            if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                //restore an eventual greater scrolllimit than the initial one
                countlimit = list_wallpaper.size();
            } else {
                countlimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }
            ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(countlimit)));

            String stringurl = searchactivity.httputility.execute_request(httpbody, true);
            // The cache is written only after the response parses, so a bad response never
            // overwrites it.
            if (stringurl != null && !stringurl.isEmpty() && initialize_wallpaperjsonarray(stringurl)) {
                // The raw server string is cached as-is.
                update_cachewallpaper(stringurl);
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "run_initializewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Builds a new list from every object in the array and returns true, even for an empty array,
     * which leads to the empty text. Called from worker threads and from the cache path on the
     * main thread.
     */
    private boolean initialize_wallpaperjsonarray(String arraystring) {
        try {
            if (arraystring != null && !arraystring.isEmpty()) {
                JSONArray jsonarray = new JSONArray(arraystring);
                // A new list rather than clearing the old one leaves the adapter's current list
                // untouched until initialize_layout swaps it.
                list_wallpaper = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsWallpaper wallpaper = wallpaperutility.get_wallpaperjson(jsonobject, null);
                    list_wallpaper.add(wallpaper);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Reads the cached string and its save time, and applies them only if the save time is after
     * the current refresh time. Example: if the refresh time were 0 and the cache was saved at
     * 5000, the list is parsed and the refresh time becomes 5000. A second call with the same
     * cache then sees 5000 > 5000 as false and skips.
     */
    private void initialize_cachewallpaper() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializewallpapervars.get_file());
            String arraystring = sharedpreferences.get_value(initializewallpapervars.get_key());
            long savetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());
            if (arraystring != null && !arraystring.isEmpty()) {
                if (savetime > threadstatusinitializewallpaper.get_refresh()) {
                    if (initialize_wallpaperjsonarray(arraystring)) {
                        // Adopting the save time makes resume_threads measure staleness from when
                        // the cache was written.
                        threadstatusinitializewallpaper.set_refresh(savetime);
                    }

                    // Redraws even if parsing failed, which stops the spinner.
                    initialize_layout();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_cachewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
    }

    private void update_cachewallpaper(String arraystring) {
        try {
            if (arraystring != null && !arraystring.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), arraystring);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "initialize_cachewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the whole list is serialized back, so the cache holds every page loaded
     * so far and can exceed one scrolllimit.
     */
    private void update_cachewallpaper() {
        try {
            //save the current wallpaper list in the cache after the loadmore
            if (list_wallpaper != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_wallpaper.size(); i++) {
                    JSONObject jsonobject = wallpaperutility.set_wallpaperjson(list_wallpaper.get(i));
                    jsonarray.put(jsonobject);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(searchactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "update_cachewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
    }

    //LOAD MORE
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        // Action 0 marks success only when the list is non-empty. Action 1 either reloads the
        // first page after a duplicate or logs an error. Both paths end with a redraw.
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Failed is the default and is cleared only on a real success. The next
                // loadmore_wallpaper call then clears it instead of fetching, so one failure skips
                // one attempt.
                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {
                    case 0: {
                        //NOTIFY OK
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {
                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");
                            // Fewer new items than scrolllimit stamps the nested refresh time, so
                            // load-more waits the refresh interval before asking again. Example
                            // with scrolllimit 20: going from 40 to 47 items adds 7 < 20, so the
                            // time is stamped; going from 40 to 60 items does not stamp it.
                            if (list_wallpaper.size() - wallpapersizebefore < searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                //scrolllimit was not aligned, so the refresh process should be realigned as well
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;
                    }

                    case 1: {
                        //NOTIFY KO
                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            //destroy of current thread
                            ClsThreadUtility.interrupt(searchactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(searchactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            //start a new therad
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        } else {
                            new ClsError().add_error(searchactivity, "SearchTab3", "handler_loadmorewallpaper", searchactivity.getResources().getString(R.string.handler_error), 1,true, searchactivity.activitystatus);
                        }
                        break;
                    }
                }

                // On success this shows the appended copy and restores the scroll position.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(searchactivity, "SearchTab3", "handler_loadmorewallpaper", e.getMessage(), 1,true, searchactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts a load-more only when neither thread is running and the nested refresh time is stale
     * by interval, edit or block timestamp.
     */
    public void loadmore_wallpaper() {
        try {
            //add guard against double fling
            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > searchactivity.getResources().getInteger(R.integer.serverurl_refresh) || searchactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {
                // A pending failed or duplicated flag blocks the fetch. Only failed is cleared
                // here; duplicated stays set until a successful first-page load replaces the
                // status.
                if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {
                    //destroy of current thread
                    ClsThreadUtility.interrupt(searchactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    //start a new therad
                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();
                } else {
                    threadstatusloadmorewallpaper.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "loadmore_wallpaper", e.getMessage(), 0,true, searchactivity.activitystatus);
        }
    }

    /**
     * Records the size before fetching so the handler can count how many items were added. It
     * retries once after a pause, but not on a duplicate, since a retry would meet the same
     * overlap. With a null list it posts no message, so nothing is redrawn.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                if (list_wallpaper != null) {
                    int wallpapersizebefore = list_wallpaper.size();
                    if (run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                    } else {
                        if (!threadstatusloadmorewallpaper.is_duplicated()) {
                            // Pause before the single retry.
                            Thread.sleep(searchactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorewallpaper()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, is posted as action 1.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);
                new ClsError().add_error(searchactivity, "SearchTab3","runnable_loadmorewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
            }

            // Cleared on every path so the next load-more and resume checks can proceed.
            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    /**
     * Asks for the next page, with lastlimit set to the current size as the offset and limit set
     * to one scrolllimit. Example: 40 loaded with scrolllimit 20 sends lastlimit 40 and limit 20.
     * The cache is rewritten from the whole list only on success.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size()))); //size of current array
                httpbody.add(new ClsHttpBody("limit", String.valueOf(searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String stringurl = searchactivity.httputility.execute_request(httpbody, true);
                if (stringurl != null && !stringurl.isEmpty() && loadmore_wallpaperjsonarray(stringurl)) {
                    update_cachewallpaper();
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "run_loadmorewallpaper", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends each parsed wallpaper that passes check_wallpaperid to a copy of the list. Each new
     * id is compared against every valid id already present, including items added earlier in the
     * same batch. The first match sets duplicated and returns false at once, leaving
     * list_wallpaper as the partly appended copy.
     */
    private boolean loadmore_wallpaperjsonarray(String arraystring) {
        try {
            if (list_wallpaper != null && arraystring != null && !arraystring.isEmpty()) {
                JSONArray jsonarray = new JSONArray(arraystring);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_wallpaper = new ArrayList<>(list_wallpaper);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsWallpaper wallpaper = wallpaperutility.get_wallpaperjson(jsonobject, null);
                    // Items whose id check fails are skipped and not added.
                    if (wallpaperutility.check_wallpaperid(wallpaper)) {
                        for (int i2 = 0; i2 < list_wallpaper.size(); i2++) {
                            ClsWallpaper existwallpaper = list_wallpaper.get(i2);
                            //check if the new wallpaper is a duplicate of one already in the list
                            if (wallpaperutility.check_wallpaperid(existwallpaper)) {
                                // The scan goes on after a match, but the flag is already set, so
                                // the result is the same.
                                if (existwallpaper.get_id().equals(wallpaper.get_id())) threadstatusloadmorewallpaper.set_duplicated(true);
                            }
                        }

                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            return false;
                        } else {
                            list_wallpaper.add(wallpaper);
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1,false, searchactivity.activitystatus);
        }
        return false;
    }
}

/*
 * Shows server-fetched wallpapers as a paged list in a RecyclerView with pull-to-refresh.
 * onCreateView looks up the views, and initialize_signinvar builds the request and shows any
 * cached JSON. onResume and the swipe listener call resume_threads, which starts a first-page
 * worker thread when it is due, and loadmore_wallpaper starts a worker that appends the next page.
 * Each worker posts one message to a main-looper handler: a bundle "action" of 0 for success or 1
 * for failure. The handler updates the thread-status objects and rebuilds the adapter through
 * initialize_layout. list_wallpaper and both status objects are shared by the workers and the main
 * thread, and a change of signed-in account, found by check_lastsigninid, resets everything
 * through reinitialize.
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
 * Tab listing wallpapers of the type in R.string.wallpapertype_garmera with order 1. The first page
 * loads on a background thread and is cached in shared preferences. Further pages append through
 * loadmore_wallpaper, and everything is rebuilt when the signed-in account changes.
 */
public class BrowseWallpaperTab1 extends Fragment {

    /**
     * Root inflated in onCreateView; initialize_var finds every child view through it, so it must
     * be assigned before initialize_var runs.
     */
    private View view;
    /**
     * Host activity captured in onAttach; the sign-in state, HTTP calls, wallpaper JSON helpers,
     * refresh timestamps and error reporting are all reached through it.
     */
    private BrowseWallpaperActivity browsewallpaperactivity;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * Stays false until the first non-empty list is shown. While false, initialize_layout scrolls
     * to the top; once true, it keeps the scroll position across adapter swaps.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Account id the current list and threads belong to, or "" when signed out; check_lastsigninid
     * compares it with the live sign-in state.
     */
    private String lastsigninid;
    /**
     * Null until cache or server JSON has been parsed. Parsing replaces the whole list on a worker
     * thread, while the main thread reads it to build adapters.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    /**
     * Request parameters plus the shared-preferences file and key. Each request calls clone() and
     * adds its own limit fields to the returned body.
     */
    public ClsInitializeContentVars initializewallpapervars;

    private Thread threadinitializewallpaper;
    /**
     * Running flag and time of the last successful first-page load; that time gates resume_threads
     * and decides whether cached JSON is newer.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    /**
     * Wraps a status for paging plus failed and duplicated flags. Its refresh time is set once a
     * short page shows the end of the list, which pauses paging.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    /**
     * Keeps the host activity for all later calls; the fragment is meant to be hosted only by
     * BrowseWallpaperActivity.
     */
    @Override
    public void onAttach(Context context) {
        try {
            browsewallpaperactivity = (BrowseWallpaperActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "onAttach", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Both worker threads go to destroy_threads before the fragment is torn down, together
        // with the handlers they post to.
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "onDestroy", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        super.onDestroy();
    }

    /**
     * Passes each thread, its handler and its status to ClsThreadUtility.interrupt; reinitialize
     * also calls this before resetting state.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "destroy_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced check, so returning to the tab refetches only when the normal interval
            // has passed or an edit or block is newer than the last load.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "onResume", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * A first-page load starts only when none is running and the chosen interval has passed since
     * the last successful load, or the activity's edit or block time is newer. For example, with
     * an interval of 60000 and a last load at 1,000,000 ms, a call at 1,060,001 starts a thread. A
     * call at 1,030,000 starts one only if an edit or block time after 1,000,000, such as
     * 1,010,000, is recorded.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            // When the account changed, check_lastsigninid has already run reinitialize, which
            // calls resume_threads itself. The false result skips this body so no second load is
            // started.
            if(check_lastsigninid(forcerefresh)) {
                int refresh = 0;

                if (forcerefresh) {
                    refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refresh = getResources().getInteger(R.integer.serverurl_refresh);
                }

                // Both current threads and their handlers go through interrupt before the new
                // first-page thread starts.
                if(!threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > refresh || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                    threadinitializewallpaper.start();
                } else {
                    // No handler message will come to clear the spinner the swipe turned on, so a
                    // forced refresh that isn't due clears it here.
                    if(forcerefresh) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "resume_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initialize_var runs before initialize_click because the listener is attached to the
            // swiperefreshlayout that initialize_var finds.
            view = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "onCreateView", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
            return null;
        }
    }

    /**
     * Destroys both threads and shows a spinning, empty and invisible list. It then rebuilds the
     * account state and requests a load. Because initialize_signinvar first stores the new account
     * id, the check_lastsigninid call inside resume_threads then passes.
     */
    private void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            BrowseWallpaperTab1Adapter wallpapertab1adapter = new BrowseWallpaperTab1Adapter(new ArrayList<>(), browsewallpaperactivity, BrowseWallpaperTab1.this);
            recyclerview.setAdapter(wallpapertab1adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "reinitialize", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner shows from the start; it is cleared only in initialize_layout or by the
            // not-due branch of a forced refresh.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, the adapter swaps made on every update don't animate.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_browsewallpapertab);
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_var", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A pull-to-refresh forces a check with the force-refresh interval instead of the
            // normal one.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "onRefresh", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_click", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Records the current account and drops the list and both thread statuses.
     * initialize_wallpapervars must run before initialize_cachewallpaper, which reads the file and
     * key from initializewallpapervars.
     */
    private void initialize_signinvar() {
        try {
            if (browsewallpaperactivity.signin.is_signedin()) {
                lastsigninid = browsewallpaperactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            list_wallpaper = null;
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            initialize_wallpapervars();

            initialize_cachewallpaper();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_signinvar", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Returns true on match and also when an exception is caught. For example, if the list was
     * built for id "a" and the user has since signed out, currentid stays "", the ids differ,
     * reinitialize runs and false is returned.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean valid = true;
        try {
            String currentid = "";

            if (browsewallpaperactivity.signin.is_signedin()) {
                currentid = browsewallpaperactivity.signin.get_id();
            }

            if(!lastsigninid.equals(currentid)) {
                reinitialize(forcerefresh);
                valid = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "check_lastsigninid", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        return valid;
    }

    private void initialize_wallpapervars() {
        try {
            initializewallpapervars = new ClsInitializeContentVars(browsewallpaperactivity);
            // The request body names the server operation, the wallpaper type and order 1; each
            // request adds its limit fields on top of these.
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("type", getResources().getString(R.string.wallpapertype_garmera)));
            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(1)));
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            // The cache key is the tab-1 key with "1" appended; the first-page and load-more paths
            // both write this same key.
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab1_key) + String.valueOf(1));
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_wallpapervars", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Always stops the spinner and installs a new adapter. A non-empty list becomes visible; a
     * null or empty list shows the empty-text view instead.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;
                // The layout manager's state is read before the new adapter is set and restored
                // right after, so an update keeps the user's scroll position.
                if(recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                BrowseWallpaperTab1Adapter wallpapertab1adapter = new BrowseWallpaperTab1Adapter(list_wallpaper, browsewallpaperactivity, BrowseWallpaperTab1.this);
                recyclerview.setAdapter(wallpapertab1adapter);

                if(!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // On the first non-empty display, the scroll to position 0 is posted 100 ms
                    // later rather than run at once.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if(recyclerviewstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }
            } else {
                BrowseWallpaperTab1Adapter wallpapertab1adapter = new BrowseWallpaperTab1Adapter(new ArrayList<>(), browsewallpaperactivity, BrowseWallpaperTab1.this);
                recyclerview.setAdapter(wallpapertab1adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_layout", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper. Action 0 stamps the success time and replaces the load-more status,
     * which clears its failed and duplicated flags and its end-of-list time, so paging starts
     * again. Action 1 reports an error. Both cases rebuild the layout from whatever list_wallpaper
     * now holds.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0: {
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;
                    }
                    case 1: {
                        new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        break;
                    }
                }

                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "handler_initializewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Tries the load, and on failure sleeps serverurl_sleep ms and tries once more. Every path,
     * the catch included, sends exactly one message, and the running flag is cleared after the
     * send.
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
                    // One delayed retry; a second failure reports action 1.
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
                // An InterruptedException from the sleep also lands here, so an interrupted thread
                // still posts action 1.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "runnable_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
            }

            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Picks the page size, sends the request, and on success caches the raw response. For example,
     * with a scroll limit of 20 and 45 items held, a forced refresh asks for 45 so everything
     * already scrolled through is reloaded; a non-forced call, or one holding 20 or fewer, asks
     * for 20.
     */
    private boolean run_initializewallpaper(boolean forcerefresh) {
        try {
            int limit = 0;

            if(list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                limit = list_wallpaper.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String return_json = browsewallpaperactivity.httputility.execute_request(httpbody, true);
            // Success needs a non-empty response that parses as a JSON array; otherwise the method
            // returns false and the caller may retry.
            if (return_json != null && !return_json.isEmpty() && initialize_wallpaperjsonarray(return_json)) {
                // The raw response is stored so initialize_cachewallpaper can later parse it the
                // same way.
                update_cachewallpaper(return_json);
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "run_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Builds a new list from every element through get_wallpaperjson and assigns it to
     * list_wallpaper. Unlike load-more, it makes no id check. A "[]" response gives an empty list
     * and true, so the empty-text view shows.
     */
    private boolean initialize_wallpaperjsonarray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray json_array = new JSONArray(json);
                list_wallpaper = new ArrayList<>();

                for (int n = 0; n < json_array.length(); n++) {
                    JSONObject jsonobject = json_array.getJSONObject(n);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);
                    list_wallpaper.add(wallpaper);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Cached JSON is used only if its stored time is newer than the last load time. After a
     * successful parse that time becomes the load time, so resume_threads measures the interval
     * from the cache's age. For example, with a 60 s interval and a cache saved 30 s ago, onResume
     * does not refetch.
     */
    private void initialize_cachewallpaper() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
            String return_json = sharedpreferences.get_value(initializewallpapervars.get_key());
            long refresh = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if (return_json != null && !return_json.isEmpty() && refresh > threadstatusinitializewallpaper.get_refresh()) {
                if (initialize_wallpaperjsonarray(return_json)) {
                    threadstatusinitializewallpaper.set_refresh(refresh);
                }

                // The layout is rebuilt once valid-looking cached JSON is found, even when parsing
                // it failed.
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "initialize_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Stores the first-page response exactly as the server sent it.
     */
    private void update_cachewallpaper(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), json);
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * After load-more, the whole merged list is serialized through set_wallpaperjson and saved
     * under the same key, so the next cache read shows every loaded page.
     */
    private void update_cachewallpaper() {
        try {
            if (list_wallpaper != null) {
                JSONArray json_array = new JSONArray();

                for (int n = 0; n < list_wallpaper.size(); n++) {
                    ClsWallpaper wallpaper = list_wallpaper.get(n);
                    JSONObject jsonobject = browsewallpaperactivity.wallpaperutility.set_wallpaperjson(wallpaper);
                    json_array.put(jsonobject);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), json_array.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * failed is set first and cleared only on success with a non-empty list. If fewer than a full
     * page was appended, the end-of-list time is stamped, which blocks loadmore_wallpaper until
     * serverurl_refresh passes. For example, with a limit of 20, 40 items before and 47 after, 7 <
     * 20, so the end is recorded.
     */
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorewallpaper.set_failed(true);
                switch (action) {
                    case 0: {
                        if(list_wallpaper != null && list_wallpaper.size() > 0) {
                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");
                            if(list_wallpaper.size()-wallpapersizebefore < browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                    break;
                    }
                    case 1: {
                        // A duplicate id means the server's ordering no longer matches the held
                        // list, so a forced first-page reload runs. With the forced-limit rule it
                        // asks for as many items as are now held.
                        if(threadstatusloadmorewallpaper.is_duplicated()) {
                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        } else {
                            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "handler_loadmorewallpaper", browsewallpaperactivity.getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        }
                        break;
                    }
                }

                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "handler_loadmorewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Pages only when neither thread is running and paging is due by interval, edit or block time.
     * If the last attempt failed or hit a duplicate, this call only clears failed. After a plain
     * failure, the next due call retries; duplicated stays true, so paging stays stopped until a
     * successful first-page load replaces the status.
     */
    public void loadmore_wallpaper() {
        try {
            if(!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh) || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                if(threadstatusloadmorewallpaper.is_failed() || threadstatusloadmorewallpaper.is_duplicated()) {
                    threadstatusloadmorewallpaper.set_failed(false);
                } else {
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "loadmore_wallpaper", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Records the list size first so the handler can count how many items were appended. A failure
     * caused by a duplicate gets no retry because the handler reloads instead. When list_wallpaper
     * is null, no message is sent.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                if(list_wallpaper != null) {
                    int wallpapersizebefore = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                    } else if (!threadstatusloadmorewallpaper.is_duplicated()) {
                        // The delayed retry happens only when the failure was not caused by a
                        // duplicate id.
                        Thread.sleep(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_loadmorewallpaper()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "runnable_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    /**
     * Sends the current item count as lastlimit and the page size as limit. For example, with 40
     * held and a scroll limit of 20, it sends lastlimit 40 and limit 20. Success also rewrites the
     * cache from the merged list.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                ArrayList<ClsHttpBody> httpbody = initializewallpapervars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String return_json = browsewallpaperactivity.httputility.execute_request(httpbody, true);
                if (return_json != null && !return_json.isEmpty() && loadmore_wallpaperjsonarray(return_json)) {
                    update_cachewallpaper();
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "run_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Wallpapers whose id fails check_wallpaperid are skipped. Each new id is compared with every
     * held item, including ones appended earlier in this call. On the first match the duplicated
     * flag is set, items added so far are kept, and false is returned. For example, if a page's
     * third item repeats an existing id, the first two are kept.
     */
    private boolean loadmore_wallpaperjsonarray(String json) {
        try {
            if (list_wallpaper != null && json != null && !json.isEmpty()) {
                JSONArray json_array = new JSONArray(json);
                // Items are appended to a copy, which replaces list_wallpaper when parsing ends,
                // so the list held by the shown adapter is never changed on this thread.
                ArrayList<ClsWallpaper> list_loadmore = new ArrayList<>(list_wallpaper);
                for (int n = 0; n < json_array.length(); n++) {
                    JSONObject jsonobject = json_array.getJSONObject(n);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);

                    if(browsewallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {
                        for (int index = 0; index < list_loadmore.size(); index++) {
                            ClsWallpaper existwallpaper = list_loadmore.get(index);
                            if(browsewallpaperactivity.wallpaperutility.check_wallpaperid(existwallpaper) && existwallpaper.get_id().equals(wallpaper.get_id())) {
                                threadstatusloadmorewallpaper.set_duplicated(true);
                            }
                        }

                        // The flag is checked after the whole inner loop, so a second matching
                        // item adds no further effect.
                        if(threadstatusloadmorewallpaper.is_duplicated()) {
                            list_wallpaper = list_loadmore;
                            return false;
                        }

                        list_loadmore.add(wallpaper);
                    }
                }
                list_wallpaper = list_loadmore;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab1", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
        return false;
    }

}

/*
 * Shows the signed-in user's "wallpaper/get_followingwallpaper" results in a swipe-to-refresh
 * RecyclerView, or a sign-in prompt when nobody is signed in. Creating the view records the
 * sign-in id, parses any cached JSON from shared preferences into list_wallpaper and shows it. On
 * resume or swipe, a worker thread fetches the first page, caches the raw response and posts to a
 * main-looper handler that stamps the refresh time and rebuilds the adapter. loadmore_wallpaper
 * starts a second worker that appends the next page at an offset equal to the current list size;
 * if a duplicate id comes back, a forced full reload runs instead. Both workers and the main
 * thread share list_wallpaper, and the two status objects keep the fetches from overlapping.
 */
package com.garmera.creative.wallpaper_browser;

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
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each rebuild of the list replaces the adapter with a new BrowseWallpaperTab3Adapter that is
 * given this fragment.
 */
public class BrowseWallpaperTab3 extends Fragment {

    /**
     * Host activity cast in onAttach; it supplies sign-in state, the HTTP and wallpaper helpers,
     * and the refresh timestamps that other screens update.
     */
    private BrowseWallpaperActivity browsewallpaperactivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty layout: that first layout scrolls to the top, and later
     * rebuilds restore the previous scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    private ArrayList<ClsWallpaper> list_wallpaper;
    /**
     * Sign-in id captured at the last initialization, or "" when signed out; check_lastsigninid
     * compares it with the current id to detect a user switch.
     */
    private String lastsigninid;
    private Thread threadinitializewallpaper, threadloadmorewallpaper;
    /**
     * Its refresh stamp is compared against the refresh interval and the activity's edit, follower
     * and blocked timestamps to decide whether the first page is stale.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    /**
     * Holds the base request body plus the shared-preferences file and key used for the cache.
     */
    public ClsInitializeContentVars initializewallpapervars;
    /**
     * Carries the failed and duplicated flags for paging next to its own thread status and refresh
     * stamp.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;
    private TextView textviewempty;

    @Override
    public void onAttach(Context context) {
        try {
            browsewallpaperactivity = (BrowseWallpaperActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onAttach", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Both workers are handed to ClsThreadUtility.interrupt with their handlers before the
            // fragment goes away.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onDestroy", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }

        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            // threadstatusloadmorewallpaper is only assigned in initialize_signinvar; if the view
            // was never created it is still null, and the exception ends up in the catch.
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "destroy_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced resume refetches only when the data is stale by the normal refresh
            // interval.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onResume", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * If the sign-in id changed, check_lastsigninid calls reinitialize, which calls this method
     * again after updating lastsigninid. The inner call therefore passes the check, and the outer
     * call stops on the false result.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {
                if (browsewallpaperactivity.signin.is_signedin()) {
                    // A forced refresh, such as a swipe, measures staleness against
                    // serverurl_force_refresh instead of serverurl_refresh.
                    int refresh = (forcerefresh? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh));

                    // Fetches only when no first-page fetch is running and the data is either
                    // older than the interval or predates a wallpaper edit, follower change or
                    // block change. Example: last refresh at 10 000 ms, now 80 000 ms and an
                    // interval of 60 000 gives an age of 70 000, so it fetches.
                    if (!threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > refresh || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh()
                            || browsewallpaperactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializewallpaper.get_refresh() || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {
                        // The load-more worker is stopped as well so it cannot append to a list
                        // that the new first-page fetch is about to replace.
                        ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper,handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                        threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                        threadinitializewallpaper.start();
                        // The spinner is left running here; the handler's initialize_layout turns
                        // it off when the fetch finishes.
                        return;
                    }
                }

                // When no fetch starts, a swipe's spinner would otherwise stay visible forever.
                if (forcerefresh)
                    swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "resume_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);
            // The order matters: initialize_var needs the inflated view, and initialize_click
            // needs the views that initialize_var looks up.
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onCreateView", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }

        // Only reached when inflation or setup threw.
        return null;
    }

    /**
     * Runs when the signed-in user changes. It stops both workers and shows an empty, hidden list
     * with the spinner on, then rebuilds per-user state and fetches for the new user.
     */
    private void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            BrowseWallpaperTab3Adapter browsewallpapertabadapter = new BrowseWallpaperTab3Adapter(new ArrayList<ClsWallpaper>(), browsewallpaperactivity, this);
            recyclerview.setAdapter(browsewallpapertabadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            // Updates lastsigninid so the resume_threads call that follows passes the sign-in
            // check.
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "reinitialize", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner stays on until initialize_layout runs for the first time.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, swapping in a new adapter redraws the list without change
            // animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_browsewallpapertab);

            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_var", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A swipe always forces the staleness check with the shorter force-refresh threshold.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onRefresh", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(view -> {
                try {
                    // Tapping the empty message opens sign-in only when signed out; when signed in
                    // the message is just the empty-list text and tapping does nothing.
                    if (!browsewallpaperactivity.signin.is_signedin())
                        startActivity(new Intent(browsewallpaperactivity, SignInActivity.class));
                } catch (Exception e) {
                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "onClick", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_click", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Resets every piece of per-user state. When signed in, it sets up the request and shows
     * cached data; when signed out, it goes straight to the layout, which shows the sign-in prompt
     * because the list was just nulled.
     */
    private void initialize_signinvar() {
        try {
            if (browsewallpaperactivity.signin.is_signedin())
                lastsigninid = browsewallpaperactivity.signin.get_id();
            else
                lastsigninid = "";

            list_wallpaper = null;
            // Only the references are cleared here; reinitialize has already interrupted any
            // running workers before this point.
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            if (browsewallpaperactivity.signin.is_signedin()) {
                initialize_wallpapervars();
                // Must run after initialize_wallpapervars, because the cache file and key come
                // from those vars.
                initialize_cachewallpaper();
            } else
                initialize_layout();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_signinvar", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private boolean check_lastsigninid(boolean forcerefresh) {
        // Returns true when the user is unchanged. False means reinitialize has already run, so
        // the caller should stop.
        boolean status = true;

        try {
            String id = (browsewallpaperactivity.signin.is_signedin() ? browsewallpaperactivity.signin.get_id() : "");

            // Example: recorded "" while signed out, then a user signs in, so the ids differ and
            // the whole tab is rebuilt for that user.
            if (!lastsigninid.equals(id)) {
                reinitialize(forcerefresh);
                status = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "check_lastsigninid", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }

        return status;
    }

    private void initialize_wallpapervars() {
        try {
            initializewallpapervars = new ClsInitializeContentVars(browsewallpaperactivity);
            // Each fetch starts from this body: the request name plus order=1. Fetches add a
            // limit, and paging also adds lastlimit.
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_followingwallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(1)));
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            // The cache key is the tab3 key with "1" appended, the same digit that is sent as
            // order.
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab3_key) + "1");
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_wallpapervars", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Every path through here ends the spinner, which is why both handlers finish by
            // calling this method.
            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable state = null;

                // Scroll state is saved only after the first layout, so a refresh keeps the user's
                // position instead of jumping.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate)
                    state = recyclerview.getLayoutManager().onSaveInstanceState();

                // A new adapter is built over list_wallpaper on each call instead of notifying the
                // old one, which is why the scroll state has to be carried across by hand.
                BrowseWallpaperTab3Adapter browsewallpapertabadapter = new BrowseWallpaperTab3Adapter(list_wallpaper, browsewallpaperactivity, this);
                recyclerview.setAdapter(browsewallpapertabadapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The scroll to the top is posted 100 ms later so that it runs after the new
                    // adapter has been laid out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (state != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
            } else {
                // A null or empty list gets a blank adapter and the message. Signed-in users see
                // the empty-wallpaper text; signed-out users see the sign-in prompt that the click
                // listener acts on.
                BrowseWallpaperTab3Adapter browsewallpapertabadapter = new BrowseWallpaperTab3Adapter(new ArrayList<ClsWallpaper>(), browsewallpaperactivity, this);
                recyclerview.setAdapter(browsewallpapertabadapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (browsewallpaperactivity.signin.is_signedin())
                    textviewempty.setText(getResources().getText(R.string.wallpaper_empty));
                else
                    textviewempty.setText(getResources().getText(R.string.wallpaper_emptyfriends_signin));
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_layout", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    private void initialize_cachewallpaper() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());

            String json = sharedpreferences.get_value(initializewallpapervars.get_key());
            long datetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            // Cached data is used only if it was written after the current refresh stamp. The
            // stamp then takes the cache's time, so staleness is measured from when the cache was
            // saved. If parsing fails the stamp stays as it was, so the next resume still fetches.
            if (json != null && !json.isEmpty() && datetime > threadstatusinitializewallpaper.get_refresh()) {
                if (initialize_wallpaperjsonarray(json))
                    threadstatusinitializewallpaper.set_refresh(datetime);

                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Stores the first page's raw server response as-is.
     */
    private void update_cachewallpaper(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), json);
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Paging re-serializes the whole list because a load-more response holds only the new page,
     * not the full list.
     */
    private void update_cachewallpaper() {
        try {
            if (list_wallpaper != null) {
                JSONArray json_array = new JSONArray();

                for (int i = 0; i < list_wallpaper.size(); i++) {
                    JSONObject json_object = browsewallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(i));
                    json_array.put(json_object);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), json_array.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on a worker thread. It makes one retry after serverurl_sleep ms and reports action 0 on
     * success or 1 on failure to the main-thread handler.
     */
    private Runnable runnable_initializewallpaper(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The running flag makes resume_threads and loadmore_wallpaper skip starting
                // another fetch in the meantime.
                threadstatusinitializewallpaper.set_running(true);

                if (run_initializewallpaper(forcerefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    // If the thread is interrupted while sleeping, an InterruptedException is
                    // thrown, and the catch still sends action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializewallpaper(forcerefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "runnable_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
            }

            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Bound to the main looper so the view changes in initialize_layout happen on the UI thread.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0:
                        // On success the refresh time is stamped, and the load-more status is
                        // replaced, which drops its failed and duplicated flags and its refresh
                        // stamp because the list is a new first page.
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        break;
                }

                // The layout is rebuilt even on failure; in that case it shows whatever list is
                // held, such as the cached one.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "handler_initializewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    private boolean run_initializewallpaper(boolean forcerefresh) {
        try {
            int limit;

            // On a forced refresh of a list longer than one page, the whole loaded length is
            // refetched so the user keeps their items. Example: with scrolllimit 20 and 45 items
            // loaded, a forced refresh asks for 45 and a normal one asks for 20; a list of exactly
            // 20 asks for 20.
            if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh)
                limit = list_wallpaper.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<ClsHttpBody> list_httpbody = initializewallpapervars.clone().get_httpbody();
            list_httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String result = browsewallpaperactivity.httputility.execute_request(list_httpbody, true);

            // The response is cached only after it parses, so a malformed response never
            // overwrites the cache. On success list_wallpaper is replaced on this worker thread.
            if (result != null && !result.isEmpty() && initialize_wallpaperjsonarray(result)) {
                update_cachewallpaper(result);
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "run_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_wallpaper with a new list built from the JSON array. An array with no elements
     * still returns true and produces an empty list, so the empty message is shown.
     */
    private boolean initialize_wallpaperjsonarray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray json_array = new JSONArray(json);

                list_wallpaper = new ArrayList<>();

                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json_object = json_array.getJSONObject(i);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(json_object, null);
                    list_wallpaper.add(wallpaper);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a page fetch only when neither worker is running and paging is stale or predates an
     * edit, follower or block change. The paging stamp is set only when a page came back short, so
     * after the end of the list further calls wait for serverurl_refresh.
     */
    public void loadmore_wallpaper() {
        try {
            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && (System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh)
                    || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || browsewallpaperactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()
                    || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {
                // After a failure or a duplicate, this call fetches nothing and only clears the
                // failed flag, so the next call may try again.
                if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();
                } else {
                    threadstatusloadmorewallpaper.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "loadmore_wallpaper", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    /**
     * Records the list size before fetching so the handler can count the added items. A duplicate
     * is not retried, because the offset no longer lines up with the server's list.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                // With no list loaded, no message is sent and the worker just clears its running
                // flag.
                if (list_wallpaper != null) {
                    int size = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", size);
                    } else if (!threadstatusloadmorewallpaper.is_duplicated()) {
                        Thread.sleep(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (run_loadmorewallpaper()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", size);
                        } else
                            bundle.putInt("action", 1);
                    } else
                        bundle.putInt("action", 1);

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "runnable_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Failed is set up front and cleared only when a success leaves a non-empty list.
                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {
                            int sizebefore = bundle.getInt("wallpapersizebefore");

                            // A page that added fewer than scrolllimit items means the end was
                            // reached. Example: scrolllimit 20 and 40 items before; 52 after adds
                            // 12, which is below 20, so the stamp is set, but 60 after adds 20 and
                            // does not set it.
                            if (list_wallpaper.size() - sizebefore < browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());

                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;
                    case 1:
                        // A duplicate means the server list has shifted under the offset, so a
                        // forced first-page reload runs; its limit covers the whole loaded length.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        } else
                            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "handler_loadmorewallpaper", browsewallpaperactivity.getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        break;
                }

                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "handler_loadmorewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    private boolean run_loadmorewallpaper() {
        try {
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                ArrayList<ClsHttpBody> list_httpbody = initializewallpapervars.clone().get_httpbody();
                // The current list size is sent as lastlimit, the offset where the next page
                // should start.
                list_httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                list_httpbody.add(new ClsHttpBody("limit", String.valueOf(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String result = browsewallpaperactivity.httputility.execute_request(list_httpbody, true);

                if (result != null && !result.isEmpty() && loadmore_wallpaperjsonarray(result)) {
                    // The cache is rewritten from the full list so a later cache load shows every
                    // page loaded so far.
                    update_cachewallpaper();
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "run_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends only items whose ids pass check_wallpaperid and skips the rest. At the first id
     * already in the list it sets duplicated and returns false, keeping any items from this
     * response that were appended before it.
     */
    private boolean loadmore_wallpaperjsonarray(String json) {
        try {
            if (list_wallpaper != null && json != null && !json.isEmpty()) {
                JSONArray json_array = new JSONArray(json);

                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json_object = json_array.getJSONObject(i);

                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(json_object, null);

                    if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {
                        for (int ii = 0; ii < list_wallpaper.size(); ii++) {
                            ClsWallpaper duplicatewallpaper = list_wallpaper.get(ii);

                            // The scan goes on after a match; only the flag matters, and the flag
                            // is checked after the inner loop ends.
                            if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(duplicatewallpaper) && duplicatewallpaper.get_id().equals(wallpaper.get_id()))
                                threadstatusloadmorewallpaper.set_duplicated(true);
                        }

                        if (threadstatusloadmorewallpaper.is_duplicated())
                            return false;
                        else
                            list_wallpaper.add(wallpaper);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }
}

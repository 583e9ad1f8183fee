/*
 * Shows the signed-in user's list of wallpapers from the "wallpaper/get_followingwallpaper"
 * request in a swipe-to-refresh RecyclerView, and keeps the last result cached in shared
 * preferences so it can be shown before the network answers. onCreateView builds the views and
 * calls initialize_signinvar, which resets all load state and either shows the cache or shows a
 * sign-in prompt. onResume and the swipe gesture go through resume_threads, which starts a worker
 * thread for a full load when the refresh interval has passed or the host activity reports newer
 * edits, follower changes or blocks. Paging through loadmore_wallpaper appends pages by offset,
 * and a duplicate id forces a full reload. Worker threads write list_wallpaper and post results to
 * main-looper handlers, which rebuild the adapter through initialize_layout.
 */
package com.garmera.creative.wallpaper;

import android.annotation.SuppressLint;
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

public class WallpaperTab3 extends Fragment {

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty layout. After that, initialize_layout keeps the scroll
     * position across adapter swaps instead of jumping back to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    private WallpaperActivity wallpaperactivity;
    /**
     * Request template holding the endpoint and sort order, plus the shared preferences file and
     * key of the cache. Each request takes its body list from clone() and adds its own limit
     * fields to that list.
     */
    public ClsInitializeContentVars initializewallpapervars;
    /**
     * Account id taken at the last (re)initialization, or "" when signed out. check_lastsigninid
     * compares against it to detect an account switch.
     */
    private String lastsigninid;
    /**
     * Null until the first successful parse. It is replaced wholesale by a full load and appended
     * to by load-more on worker threads, and initialize_layout reads it on the main thread.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    private Thread threadinitializewallpaper;
    /**
     * Its refresh stamp is the time of the last successful full load, or the save time of an
     * applied cache. resume_threads measures the refresh interval from it.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    /**
     * Holds the load-more running flag and refresh stamp (via get_threadstatus), plus the failed
     * and duplicated flags. A fresh instance replaces it after every successful full load.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;
    /**
     * When true, the next resume_threads clears it and reapplies the cache before deciding whether
     * to reload.
     */
    public boolean showingwallpapercard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Every other method reads signin, the utilities and the refresh stamps from the host,
            // so the host has to be a WallpaperActivity.
            wallpaperactivity = (WallpaperActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onAttach", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Both background loads are handed to ClsThreadUtility.interrupt before the fragment
            // is destroyed.
            destroy_threads();

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onDestroy", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            // The load-more status wraps a ClsThreadStatus, which is what the utility expects.
            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "destroy_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A normal resume uses the regular refresh interval rather than the forced one.
            resume_threads(false);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onResume", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * Starts a full load only when the account is unchanged, the user is signed in, no full load
     * is running, and either the interval has elapsed or a host refresh stamp is newer than the
     * last load. Example: last load at 1000 ms and a 60000 ms timer; a resume at 50000 ms starts
     * nothing unless the edit, follower or blocked stamp is later than 1000.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            // False means the account changed and reinitialize already ran, which itself calls
            // resume_threads again for the new account, so this call does nothing more.
            if (check_lastsigninid(forcerefresh)) {
                if (wallpaperactivity.signin.is_signedin()) {
                    int refreshtimer;
                    if (forcerefresh) {
                        refreshtimer = getResources().getInteger(R.integer.serverurl_force_refresh);

                    } else {
                        refreshtimer = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // Reapplying the cache first can move the refresh stamp forward, which may
                    // make the network load below unnecessary.
                    if (showingwallpapercard) {
                        showingwallpapercard = false;
                        initialize_cachewallpaper();
                    }

                    // A running full load is left alone, so repeated resumes do not start parallel
                    // loads.
                    if (!threadstatusinitializewallpaper.is_running()) {
                        if ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > refreshtimer) ||
                                (wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh()) ||
                                (wallpaperactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializewallpaper.get_refresh()) ||
                                (wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {

                            // A running load-more is stopped as well, because the full load
                            // replaces list_wallpaper.
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                            threadinitializewallpaper.start();
                            // Returning here leaves the spinner on; the handler's
                            // initialize_layout turns it off once the load finishes.
                            return;
                        }
                    }
                }

                // Reached on a forced refresh when no load was started (signed out, already
                // running or still fresh), so the swipe spinner has to be cleared here.
                if (forcerefresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "resume_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initialize_var must run before initialize_click, because the listeners are attached
            // to views it looks up.
            view = inflater.inflate(R.layout.wallpaper_tab, container, false);

            initialize_var();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onCreateView", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            // On failure there is no view to return, so null is returned.
            return null;
        }
    }

    /**
     * Used when the signed-in account changes. It stops both workers, empties and hides the list
     * with the spinner on, rebuilds all state for the current account, then resumes with the same
     * forcerefresh. Because initialize_signinvar records the new id, the nested check_lastsigninid
     * passes and the recursion stops after one level.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            WallpaperTab3Adapter wallpapertabadapter = null;

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            wallpapertabadapter = new WallpaperTab3Adapter(new ArrayList<ClsWallpaper>(), wallpaperactivity, WallpaperTab3.this);
            recyclerview.setAdapter(wallpapertabadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();
            resume_threads(forcerefresh);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "reinitialize", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner stays on until initialize_layout runs, either from the cache or from a
            // finished load.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_wallpapertab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, items do not animate when the adapter is replaced on every
            // load.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            // The first populated layout will scroll to the top; later ones restore the saved
            // position.
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_wallpapertab);

            initialize_signinvar();

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_var", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A swipe force-refreshes this tab and also calls the host's own resume_threads with
            // force.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    wallpaperactivity.resume_threads(true);

                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onRefresh", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });

            // When signed out, the empty text doubles as a sign-in prompt; when signed in, tapping
            // it does nothing.
            textviewempty.setOnClickListener(view -> {
                try {
                    if (!wallpaperactivity.signin.is_signedin()) {
                        startActivity(new Intent(wallpaperactivity, SignInActivity.class));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_click", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Resets every piece of load state for the current account. The new status objects mean the
     * next resume_threads compares against their initial stamps. When signed in, the request vars
     * must be built before the cache is read, because the cache file and key come from them. If no
     * usable cache exists, the spinner stays on until the network load finishes. When signed out,
     * the empty layout with the sign-in text is shown at once.
     */
    private void initialize_signinvar() {
        try {
            if (wallpaperactivity.signin.is_signedin()) {
                lastsigninid = wallpaperactivity.signin.get_id();

            } else {
                lastsigninid = "";
            }

            list_wallpaper = null;
            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
            showingwallpapercard = false;

            if (wallpaperactivity.signin.is_signedin()) {
                initialize_wallpapervars();
                initialize_cachewallpaper();

            } else {
                initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_signinvar", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Returns true when the account is unchanged. Example: "a" was recorded and the user signs
     * out; the current id "" differs, so reinitialize runs and false is returned. If an exception
     * is caught, true is returned.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean status = true;

        try {
            String signinid = "";

            if (wallpaperactivity.signin.is_signedin()) {
                signinid = wallpaperactivity.signin.get_id();
            }

            if (!lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                status = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "check_lastsigninid", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        return status;
    }

    /**
     * The cache key is the tab key followed by the sort order, so each order keeps its own cache.
     * Example: order 2 gives the key suffix "2".
     */
    private void initialize_wallpapervars() {
        try {
            initializewallpapervars = new ClsInitializeContentVars(wallpaperactivity);

            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_followingwallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("order", String.valueOf(wallpaperactivity.order)));
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab3_key) + wallpaperactivity.order);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_wallpapervars", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread after a cache load or a finished worker, and always clears the
     * spinner. A non-empty list gets a new adapter over list_wallpaper. A null or empty list gets
     * an empty adapter, a hidden list and a message that depends on sign-in state.
     */
    private void initialize_layout() {
        try {
            WallpaperTab3Adapter wallpapertabadapter = null;
            Parcelable recyclerviewstate = null;

            swiperefreshlayout.setRefreshing(false);

            if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                if (recyclerview.getLayoutManager() != null) {
                    if (initializerecyclerviewstate) {
                        // The scroll state is saved before setAdapter, because swapping the
                        // adapter resets the position; it is restored right after the new adapter
                        // is set.
                        recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                    }
                }

                wallpapertabadapter = new WallpaperTab3Adapter(list_wallpaper, wallpaperactivity, WallpaperTab3.this);
                recyclerview.setAdapter(wallpapertabadapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The scroll is posted to run 100 ms after this call returns, once the adapter
                    // change has been handed to the RecyclerView.
                    recyclerview.postDelayed(() -> {
                        recyclerview.scrollToPosition(0);// Start from the first position on the first load
                    }, 100);

                } else {
                    if (recyclerviewstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }

            } else {
                wallpapertabadapter = new WallpaperTab3Adapter(new ArrayList<ClsWallpaper>(), wallpaperactivity, WallpaperTab3.this);
                recyclerview.setAdapter(wallpapertabadapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
                if (wallpaperactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.wallpaper_empty));

                } else {
                    textviewempty.setText(getResources().getText(R.string.wallpaper_emptyfriends_signin));
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_layout", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Applies the cache only when its save time is newer than the current refresh stamp, so an
     * older cache never replaces newer data in memory. After a successful parse, the stamp takes
     * the cache time, so resume_threads measures its interval from when the cache was written. The
     * layout is rebuilt even if parsing failed.
     */
    private void initialize_cachewallpaper() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
            String cachejson = sharedpreferences.get_value(initializewallpapervars.get_key());
            long cacherefresh = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if ((cachejson != null) && (!cachejson.isEmpty()) && (cacherefresh > threadstatusinitializewallpaper.get_refresh())) {
                if (initialize_wallpaperjsonarray(cachejson)) {
                    threadstatusinitializewallpaper.set_refresh(cacherefresh);
                }

                initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Stores the raw response of a full load as the cache for this tab and sort order; empty or
     * null responses are ignored.
     */
    private void update_cachewallpaper(String responsebody) {
        try {
            if ((responsebody != null) && (!responsebody.isEmpty())) {
                new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file()).set_value(initializewallpapervars.get_key(), responsebody);
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the whole list is serialized again, so the cache holds every loaded page
     * and not only the last response.
     */
    private void update_cachewallpaper() {
        try {
            if (list_wallpaper != null) {
                JSONArray jsonarray = new JSONArray();

                for (int index = 0; index < list_wallpaper.size(); index++) {
                    jsonarray.put(wallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(index)));
                }

                new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file()).set_value(initializewallpapervars.get_key(), jsonarray.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Runs on a worker thread. It tries the full load twice with a serverurl_sleep pause in
     * between, then posts action 0 (success) or 1 (failure) to the main-looper handler. The
     * running flag is cleared after the message is sent.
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
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "runnable_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }
            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Runs on the main thread. Success stamps the refresh time and replaces the load-more status,
     * which clears its failed and duplicated flags and end-of-list stamp so paging can start over
     * on the new list. Failure is logged. Either way the layout is rebuilt, which stops the
     * spinner.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "handler_initializewallpaper", e.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Succeeds only when the response is non-empty and parses; only then is the raw body cached.
     * Example with a scroll limit of 20: a forced refresh while 45 items are held requests 45, so
     * every loaded page stays; otherwise, or with 20 or fewer items, it requests 20.
     */
    private boolean run_initializewallpaper(boolean forcerefresh) {
        try {
            int limit;

            //On force refresh, reload as many wallpapers as the list already holds when it exceeds the scroll limit
            if ((list_wallpaper != null) && (list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && (forcerefresh)) {
                limit = list_wallpaper.size();

            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> httpbodyclone = initializewallpapervars.clone().get_httpbody();
            httpbodyclone.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String responsebody = wallpaperactivity.httputility.execute_request(httpbodyclone, true);
            if ((responsebody != null) && (!responsebody.isEmpty())) {
                if (initialize_wallpaperjsonarray(responsebody)) {
                    update_cachewallpaper(responsebody);
                    return true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "run_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Replaces list_wallpaper with a new list in server order. "[]" gives an empty list and true,
     * so the layout shows the empty message. A parse error partway leaves list_wallpaper holding
     * the items parsed before it, and returns false.
     */
    private boolean initialize_wallpaperjsonarray(String responsebody) {
        try {
            if ((responsebody != null) && (!responsebody.isEmpty())) {
                JSONArray jsonarray = new JSONArray(responsebody);

                list_wallpaper = new ArrayList<>();

                for (int index = 0; index < jsonarray.length(); index++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(index);
                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);

                    list_wallpaper.add(wallpaper);
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Called from outside this class to fetch the next page. It starts only when neither load is
     * running and the load-more refresh stamp is older than the interval or older than a host
     * refresh stamp. That stamp is set when a short page arrives, so after the last page no
     * request goes out until the interval passes.
     */
    public void loadmore_wallpaper() {
        try {
            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running()) {
                if (!threadstatusinitializewallpaper.is_running()) {
                    if ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > wallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                            (wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) ||
                            (wallpaperactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) ||
                            (wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                        // A set failed flag only gets cleared here, so after a failed page the
                        // next call clears it and the call after that retries. A set duplicated
                        // flag blocks paging until a full load replaces the status.
                        if ((!threadstatusloadmorewallpaper.is_failed()) && (!threadstatusloadmorewallpaper.is_duplicated())) {
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                            threadloadmorewallpaper.start();

                        } else {
                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "loadmore_wallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    /**
     * Records the list size before the request, so the handler can count how many items were
     * added. It retries once after serverurl_sleep, except when a duplicate was found, which makes
     * a retry pointless. If the list is null, no message is sent and the layout is untouched.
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

                    } else if (!threadstatusloadmorewallpaper.is_duplicated()) {
                        Thread.sleep(wallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));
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

                new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "runnable_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
            }
            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {
                    case 0:
                        if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {
                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");

                            // Fewer new items than one page means the end was reached. Example
                            // with a limit of 20: 40 before and 52 after gives 12, which is under
                            // 20, so the stamp pauses paging for the refresh interval.
                            if ((list_wallpaper.size() - wallpapersizebefore) < wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());//Can't load more wallpapers
                            }

                            threadstatusloadmorewallpaper.set_failed(false);//Can load more wallpapers
                        }
                        break;

                    case 1:
                        // A duplicate means the server's pages shifted, so a forced full load
                        // resyncs the list, keeping its length when it exceeds one page.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();

                        } else {
                            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "handler_loadmorewallpaper", wallpaperactivity.getResources().getString(R.string.handler_error), 1, true, wallpaperactivity.activitystatus);
                        }
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "handler_loadmorewallpaper", e.getMessage(), 1, true, wallpaperactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Pages by offset. Example: with 40 items held, lastlimit is 40 and limit is one scroll-limit
     * page. Nothing is requested when the list is null or empty. On success the cache is rewritten
     * from the whole list.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if ((list_wallpaper != null) && (list_wallpaper.size() > 0)) {
                ArrayList<ClsHttpBody> httpbodyclone = initializewallpapervars.clone().get_httpbody();

                httpbodyclone.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                httpbodyclone.add(new ClsHttpBody("limit", String.valueOf(wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String responsebody = wallpaperactivity.httputility.execute_request(httpbodyclone, true);
                if ((responsebody != null) && (!responsebody.isEmpty())) {
                    if (loadmore_wallpaperjsonarray(responsebody)) {
                        update_cachewallpaper();
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "run_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends each response item after comparing its id against every item already in the list,
     * including items appended earlier from this same response. Items for which check_wallpaperid
     * returns false are skipped on both sides. A match sets duplicated and returns false at once,
     * leaving the earlier items of this response in the list.
     */
    private boolean loadmore_wallpaperjsonarray(String responsebody) {
        try {
            if ((list_wallpaper != null) && (responsebody != null) && (!responsebody.isEmpty())) {
                JSONArray jsonarray = new JSONArray(responsebody);

                for (int index1 = 0; index1 < jsonarray.length(); index1++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(index1);
                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);

                    if (wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {
                        for (int index2 = 0; index2 < list_wallpaper.size(); index2++) {
                            ClsWallpaper list_wallpaperitem = list_wallpaper.get(index2);

                            if (wallpaperactivity.wallpaperutility.check_wallpaperid(list_wallpaperitem)) {
                                if (list_wallpaperitem.get_id().equals(wallpaper.get_id())) {
                                    threadstatusloadmorewallpaper.set_duplicated(true);
                                }
                            }
                        }

                        if (threadstatusloadmorewallpaper.is_duplicated()) {
                            return false;

                        } else {
                            list_wallpaper.add(wallpaper);
                        }
                    }
                }
                // True even when nothing was appended, for example for "[]"; the handler then sees
                // zero new items and marks the end of the list.
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus);
        }
        return false;
    }
}

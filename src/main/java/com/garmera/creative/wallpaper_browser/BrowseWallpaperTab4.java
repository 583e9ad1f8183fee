/*
 * Shows the signed-in user's favorite wallpapers in a RecyclerView, fetched from the
 * "favorite/get_favoritewallpaper" request and cached in shared preferences. On view creation it
 * resets its state for the current sign-in and draws any cached JSON. onResume and pull-to-refresh
 * start a worker thread that fetches the first page, and loadmore_wallpaper starts a second kind
 * of thread that appends the next page. Both threads write list_wallpaper and the cache, then post
 * an action code to a main-looper handler that redraws through initialize_layout. Two status
 * objects, shared between the worker threads and the handlers, record running state and refresh
 * times, and they gate when new fetches may start. When the sign-in id changes, all of this state
 * is rebuilt.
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

public class BrowseWallpaperTab4 extends Fragment {

    /**
     * Holds the request body fields, the cache file name and the cache key. It is only assigned in
     * initialize_wallpapervars, which runs only while signed in.
     */
    public ClsInitializeContentVars initializewallpapervars;

    private View view;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;

    /**
     * Stays false until the first non-empty list is drawn. initialize_layout uses it to choose
     * between scrolling to the top and restoring the saved scroll state.
     */
    private boolean initializerecyclerviewstate;

    /**
     * Sign-in id captured at the last reset, or "" when signed out. check_lastsigninid compares it
     * with the current id to detect a user change.
     */
    private String lastsigninid;
    private BrowseWallpaperActivity browsewallpaperactivity;
    /**
     * Null means nothing is loaded yet. Worker threads replace it on initialize and append to it
     * on load-more, and the main-thread handlers read it to draw.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;

    private Thread threadinitializewallpaper;
    /**
     * Tracks whether the initialize thread is running and its last refresh time. That time is set
     * to now on a successful fetch, or to the cache datetime when the cache is loaded.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;

    private Thread threadloadmorewallpaper;
    /**
     * Wraps a ClsThreadStatus with failed and duplicated flags, which loadmore_wallpaper checks
     * before it starts another page fetch.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    @Override
    public void onAttach(@NonNull Context context) {

        try
        {
            // The host must be a BrowseWallpaperActivity, because its signin, wallpaperutility,
            // httputility and refresh-timestamp fields are used throughout this fragment.
            browsewallpaperactivity = (BrowseWallpaperActivity) context;
        }
        catch (Exception ex)
        {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onAttach", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {

        try {
            destroy_threads();
        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onDestroy", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Hands both worker threads, with their handlers and status objects, to
     * ClsThreadUtility.interrupt. It is called on destroy and before a sign-in reset.
     */
    private void destroy_threads() {

        try {
            ClsThreadUtility.interrupt(browsewallpaperactivity,threadinitializewallpaper,handler_initializewallpaper,threadstatusinitializewallpaper);
            ClsThreadUtility.interrupt(browsewallpaperactivity,threadloadmorewallpaper,handler_loadmorewallpaper,threadstatusloadmorewallpaper.get_threadstatus());
        } catch (Exception ex){
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "destroy_threads", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    @Override
    public void onResume() {

        try {
            // Passing false selects the normal serverurl_refresh interval rather than the forced
            // one.
            resume_threads(false);
        } catch (Exception ex){
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onResume", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * First makes sure the sign-in user has not changed, then starts a first-page fetch if enough
     * time has passed or the activity has newer edit, favorite or blocked timestamps. When no
     * fetch starts on a forced refresh, the spinner is switched off here.
     */
    private void resume_threads(boolean forcerefresh) {

        try {

            //check if the signin user id is the same as when wallpaper has been initialized
            if (check_lastsigninid(forcerefresh)) {

                //load async only if the refresh time has passed or activity has been edited
                if (browsewallpaperactivity.signin.is_signedin()) {

                    long refreshtime;

                    if (forcerefresh) {
                        // A pull-to-refresh compares elapsed time against serverurl_force_refresh
                        // instead of serverurl_refresh.
                        refreshtime = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refreshtime = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // For example, with a last refresh at 1000 ms, a refresh time of 60000 ms and
                    // the clock at 30000 ms, the 29000 ms elapsed is not enough. The fetch then
                    // starts only if an edit, favorite or blocked timestamp is later than 1000.
                    if (!threadstatusinitializewallpaper.is_running()
                            && ((System.currentTimeMillis()-threadstatusinitializewallpaper.get_refresh()) > refreshtime
                            || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh()
                            || browsewallpaperactivity.wallpaperrefresh.get_lastfavoriterefresh() > threadstatusinitializewallpaper.get_refresh()
                            || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {

                        // The load-more thread is handed over too, because the new fetch replaces
                        // list_wallpaper, which a load-more thread appends to.
                        ClsThreadUtility.interrupt(browsewallpaperactivity,threadinitializewallpaper,handler_initializewallpaper,threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(browsewallpaperactivity,threadloadmorewallpaper,handler_loadmorewallpaper,threadstatusloadmorewallpaper.get_threadstatus());

                        threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                        threadinitializewallpaper.start();

                    } else {
                        if (forcerefresh){
                            // The pull gesture turned the spinner on, and no thread will reach
                            // initialize_layout to turn it off, so it is cleared here. The
                            // onResume path never sets it, so it leaves it alone.
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                } else {
                    if (forcerefresh){
                        swiperefreshlayout.setRefreshing(false);
                    }
                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "resume_threads", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        try {

            view = layoutInflater.inflate(R.layout.wallpaper_browse_tab, viewGroup, false);

            // initialize_var needs the inflated view for its findViewById calls, so it must run
            // after inflation and before initialize_click, which uses the views it assigns.
            initialize_var();

            initialize_click();

            return view;

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onCreateView", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

        // Reached only when inflation or setup threw; the fragment then has no view.
        return null;
    }

    /**
     * Rebuilds the tab for a different sign-in user. Running threads are handed off, the old
     * user's items are hidden behind an empty adapter, state is reset, and a fetch is then
     * attempted.
     */
    private void reinitialize(boolean forcerefresh) {

        try {

            //force async task end
            destroy_threads();

            //reinitialize all variables and layouts
            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            // An empty adapter removes the previous user's items before the new list arrives.
            BrowseWallpaperTab4Adapter browsewallpaperadapter = new BrowseWallpaperTab4Adapter(new ArrayList<>(), browsewallpaperactivity, this);
            recyclerview.setAdapter(browsewallpaperadapter);
            recyclerview.setVisibility(View.INVISIBLE);

            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            // initialize_signinvar has just stored the current id, so the check_lastsigninid call
            // inside resume_threads now matches and the fetch check goes ahead.
            resume_threads(forcerefresh);

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "reinitialize", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    private void initialize_var() {

        try {

            //initialize variable
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner stays on until initialize_layout runs after the cache load or a fetch.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());
            // Reset so that the first list drawn for this view scrolls to the top instead of
            // restoring a stale position.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_browsewallpapertab);

            //init signin variables
            initialize_signinvar();

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_var", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    // A pull always forces, which shortens the refresh interval and lets
                    // run_initializewallpaper request as many items as are already shown.
                    resume_threads(true);

                } catch (Exception ex) {
                    new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onRefresh", ex.getMessage(),2, true, browsewallpaperactivity.activitystatus);
                }});

            textviewempty.setOnClickListener(view -> {

                try {

                    // The empty-text doubles as a sign-in prompt, but a tap only opens
                    // SignInActivity while signed out.
                    if (!browsewallpaperactivity.signin.is_signedin()) {
                        Intent intent = new Intent(browsewallpaperactivity, SignInActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception ex) {
                    new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "onClick", ex.getMessage(),2, true, browsewallpaperactivity.activitystatus);
                }

            });

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_click", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Clears the list, threads and status objects for the current sign-in state. When signed in,
     * it then builds the request variables and draws the cached list; when signed out, it draws
     * the empty sign-in prompt.
     */
    private void initialize_signinvar() {

        try {

            if (browsewallpaperactivity.signin.is_signedin()) {
                this.lastsigninid = browsewallpaperactivity.signin.get_id();
            } else {
                this.lastsigninid = "";
            }

            list_wallpaper = null;
            threadinitializewallpaper = null;
            // New status objects start the refresh and load-more gating over for this user.
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            if (browsewallpaperactivity.signin.is_signedin()) {

                //initialize wallpaper cache variables
                initialize_wallpapervars();

                //initialize wallpaper json from cache
                initialize_cachewallpaper();

            } else {
                // No request variables are built while signed out, so no fetch setup happens and
                // only the sign-in prompt is shown.
                initialize_layout();
            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_signinvar", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Returns false when the sign-in id has changed, after reinitialize has already run
     * resume_threads itself. The caller therefore must not start a second fetch. It also returns
     * true if an exception is logged.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {

        try {

            String checksigninid;
            if (browsewallpaperactivity.signin.is_signedin()) {
                checksigninid = browsewallpaperactivity.signin.get_id();
            } else {
                checksigninid = "";
            }

            // For example, if the last id was "a" and the user has since signed out, "" differs
            // from "a" and the tab is rebuilt.
            if (!this.lastsigninid.equals(checksigninid)) {
                reinitialize(forcerefresh);
                return false;
            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "check_lastsigninid", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

        return true;
    }

    private void initialize_wallpapervars() {

        try {

            //wallpaper cache initialize
            initializewallpapervars = new ClsInitializeContentVars(browsewallpaperactivity);

            //wallpaper initialize variables
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request),"favorite/get_favoritewallpaper"));

            // The cache file and the key used with it come from string resources and are read by
            // initialize_cachewallpaper and both update_cachewallpaper overloads.
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));

            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab4_key));

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_wallpapervars", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Runs on the main looper and receives the initialize thread's result. Action 0 means
     * list_wallpaper was refilled and 1 means both attempts failed; either way the layout is
     * redrawn.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                switch (msg.getData().getInt("action")) {

                    case 0:
                        // The success time becomes the baseline for the elapsed-time and timestamp
                        // checks in resume_threads.
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        // A fresh load-more status drops the previous refresh time and flags,
                        // including a duplicated flag that caused this forced reload.
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        break;

                }

                initialize_layout();

            } catch (Exception ex) {
                new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "handler_initializewallpaper", ex.getMessage(),1, true, browsewallpaperactivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };

    /**
     * Draws list_wallpaper, or the empty state when it is null or has no items. It always stops
     * the spinner, and a new adapter is built on every call.
     */
    private void initialize_layout() {

        try {

            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable state;
                // The scroll state is captured before the adapter is swapped, because setting a
                // new adapter would lose the position. On the first draw there is nothing worth
                // keeping.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    state =recyclerview.getLayoutManager().onSaveInstanceState();
                } else {
                    state = null;
                }

                BrowseWallpaperTab4Adapter browsewallpaperadapter = new BrowseWallpaperTab4Adapter(list_wallpaper, browsewallpaperactivity,this);
                recyclerview.setAdapter(browsewallpaperadapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The scroll to the top is posted with a 100 ms delay rather than run
                    // immediately.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0),100);
                } else  if (state != null) {
                    // Puts the list back at the user's position after a refresh or load-more
                    // redraw.
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
                }

            } else {

                BrowseWallpaperTab4Adapter browsewallpaperadapter = new BrowseWallpaperTab4Adapter(new ArrayList<>(), browsewallpaperactivity, this);
                recyclerview.setAdapter(browsewallpaperadapter);
                // Hiding the list without removing it keeps the layout space while the empty text
                // is shown.
                recyclerview.setVisibility(View.INVISIBLE);

                textviewempty.setVisibility(View.VISIBLE);

                // The message says no favorites when signed in, and asks the user to sign in
                // otherwise.
                if (browsewallpaperactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_layout", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Fills list_wallpaper from cached JSON, only when the cache datetime is later than the status
     * refresh time.
     */
    private void initialize_cachewallpaper() {

        try {

            //initialize shared preferences variables
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());

            //read cache value and datetime
            String value = sharedpreferences.get_value(initializewallpapervars.get_key());
            long lastrefresh = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            //load from cache only if the cache datetime is newer than the current refresh datetime
            if (value != null && !value.isEmpty() && lastrefresh > threadstatusinitializewallpaper.get_refresh()) {
                // Adopting the cache datetime as the refresh time makes resume_threads measure
                // elapsed time from when the cache was written. For example, a cache written 10 s
                // ago with a 60 s interval suppresses the fetch.
                if (initialize_wallpaperjsonarray(value)) {
                    threadstatusinitializewallpaper.set_refresh(lastrefresh);
                }
                // Drawn even if parsing failed, so the spinner stops and any partial list or empty
                // state appears.
                initialize_layout();
            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_cachewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Stores the raw first-page server response as the cache value; empty or null responses leave
     * the cache untouched.
     */
    private void update_cachewallpaper(String value) {

        try {

            if (value != null && !value.isEmpty()) {

                //initialize shared preferences variables
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());

                //update cache value using json string getting from the server
                sharedpreferences.set_value(initializewallpapervars.get_key(), value);

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "update_cachewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Rebuilds the cache from the whole in-memory list after a load-more, so that the next cache
     * load restores every loaded page, not just the first.
     */
    private void update_cachewallpaper() {

        try {

            if (list_wallpaper != null) {

                JSONArray jsonarray = new JSONArray();
                for(int i = 0; i < list_wallpaper.size(); i++){
                    // Each item is serialized back through wallpaperutility.set_wallpaperjson, the
                    // counterpart of get_wallpaperjson used when parsing.
                    jsonarray.put(browsewallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(i)));
                }

                //initialize shared preferences variables
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                //update cache value using the current wallpaper list
                sharedpreferences.set_value(initializewallpapervars.get_key(), jsonarray.toString());

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "update_cachewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Builds the initialize worker. It tries the fetch, waits serverurl_sleep and tries once more
     * on failure, then posts action 0 or 1 to the handler. Because the runnable takes
     * forcerefresh, a new one is created for each start.
     */
    private Runnable runnable_initializewallpaper(boolean forcerefresh) {

        return () -> {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // The running flag blocks resume_threads and loadmore_wallpaper from starting
                // overlapping fetches.
                threadstatusinitializewallpaper.set_running(true);

                if(run_initializewallpaper(forcerefresh)) {
                    bundle.putInt("action",0);
                } else {
                    // The thread sleeps for serverurl_sleep between the two attempts.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(run_initializewallpaper(forcerefresh)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action",1);
                    }

                }

                msg.setData(bundle);
                handler_initializewallpaper.sendMessage(msg);

            } catch (Exception ex) {
                // Any exception, including an interrupt during the sleep, still posts action 1 so
                // that the layout is redrawn.
                bundle.putInt("action",1);
                msg.setData(bundle);
                handler_initializewallpaper.sendMessage(msg);
                new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "runnable_initializewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
            }

            // Cleared after the message is posted.
            threadstatusinitializewallpaper.set_running(false);

        };

    }

    /**
     * Fetches the first page, parses it into list_wallpaper and caches the raw response. It
     * returns true only when a non-empty response parsed.
     */
    private boolean run_initializewallpaper(boolean forcerefresh) {

        try {

            int limit;
            // A forced refresh reloads everything already scrolled in. For example, with a scroll
            // limit of 20 and 55 items loaded, a pull requests 55 and a timed refresh requests 20.
            if(list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                limit = list_wallpaper.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // The limit field is added to the body list taken from a clone of
            // initializewallpapervars.
            ArrayList<ClsHttpBody> httpbodyrequest = initializewallpapervars.clone().get_httpbody();
            httpbodyrequest.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String value = browsewallpaperactivity.httputility.execute_request(httpbodyrequest, true);
            if (value != null) {
                if(!value.isEmpty()) {

                    // The cache is written only after the response parses, so unparseable data is
                    // never stored.
                    if(initialize_wallpaperjsonarray(value)) {

                        update_cachewallpaper(value);

                        return true;
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "run_initializewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_wallpaper with the parsed array. If parsing throws midway, the list already
     * holds the items before the failure and false is returned.
     */
    private boolean initialize_wallpaperjsonarray(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                JSONArray jsonarray = new JSONArray(json);
                // A new list is assigned rather than clearing the old one.
                list_wallpaper = new ArrayList<>();

                for(int i = 0; i < jsonarray.length(); i++){

                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    // Items are added as get_wallpaperjson returns them, without the id check used
                    // on load-more.
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);
                    list_wallpaper.add(wallpaper);

                }

                //wallpaper data retrieving end

                return true;

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "initialize_wallpaperjsonarray", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a next-page fetch when neither worker thread is running and the load-more refresh
     * gate has opened. A previous failure or duplicate blocks one call instead.
     */
    public void loadmore_wallpaper() {

        try {

            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running()) {

                // The load-more refresh time is set when a page came back short, so after the end
                // of the list is reached, further pages wait for the refresh interval or a newer
                // edit, favorite or blocked timestamp.
                if((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) > browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh) || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || browsewallpaperactivity.wallpaperrefresh.get_lastfavoriterefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || browsewallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) {

                    // Previous failure or duplicate detection blocks starting a thread.
                    if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {

                        ClsThreadUtility.interrupt(browsewallpaperactivity,threadinitializewallpaper,handler_initializewallpaper,threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(browsewallpaperactivity,threadloadmorewallpaper,handler_loadmorewallpaper,threadstatusloadmorewallpaper.get_threadstatus());

                        threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                        threadloadmorewallpaper.start();

                    } else {
                        // Clearing failed means only the next call is skipped, so a failed page
                        // can be retried by a later call. The duplicated flag is not cleared here.
                        threadstatusloadmorewallpaper.set_failed(false);
                    }

                }
            }

        } catch (Exception ex){
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "loadmore_wallpaper", ex.getMessage(),0, true, browsewallpaperactivity.activitystatus);
        }

    }

    /**
     * Load-more worker. It records the list size before fetching so the handler can count new
     * items, retries once after serverurl_sleep unless a duplicate was found, and posts action 0
     * or 1.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                // With no list loaded, no message is posted and the handler does not run.
                if (list_wallpaper != null) {

                    int lastsize = list_wallpaper.size();

                    if(run_loadmorewallpaper()) {
                        bundle.putInt("action",0);
                        bundle.putInt("wallpapersizebefore", lastsize);
                    } else {
                        // A duplicate means the server page overlaps the local list, so repeating
                        // the same offset would not help and the retry is skipped.
                        if (!threadstatusloadmorewallpaper.is_duplicated()) {
                            Thread.sleep(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if(run_loadmorewallpaper()) {
                                bundle.putInt("action",0);
                                bundle.putInt("wallpapersizebefore", lastsize);
                            } else {
                                bundle.putInt("action",1);
                            }

                        } else {
                            bundle.putInt("action",1);
                        }
                    }

                    msg.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(msg);

                }

            } catch (Exception ex) {
                bundle.putInt("action",1);
                msg.setData(bundle);
                handler_loadmorewallpaper.sendMessage(msg);
                new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "runnable_loadmorewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
            }

            // Cleared after the message is posted, as in the initialize worker.
            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);

        }
    };

    /**
     * Main-looper receiver for load-more results. It settles the failed flag, marks the end of the
     * list when a page is short, triggers a forced full reload on duplicates, and redraws.
     */
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Failed is assumed and is only cleared on success with a non-empty list, so any
                // other path blocks the next loadmore_wallpaper call once.
                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {
                            //check if all items have been loaded
                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");
                            // For example, with a scroll limit of 20, a list that grew from 40 to
                            // 52 added 12, which is fewer than 20. That is treated as the last
                            // page and the load-more refresh time is set.
                            if ((list_wallpaper.size() - wallpapersizebefore) < browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;

                    case 1:

                        // Overlapping ids mean the server list shifted, so both threads are handed
                        // off and a forced initialize reloads as many items as were shown. Its
                        // success handler also replaces this status object.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            ClsThreadUtility.interrupt(browsewallpaperactivity,threadinitializewallpaper,handler_initializewallpaper,threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(browsewallpaperactivity,threadloadmorewallpaper,handler_loadmorewallpaper,threadstatusloadmorewallpaper.get_threadstatus());

                            //run initialize wallpaper thread
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();

                        } else {
                            // A plain failure is only reported; the failed flag set above holds
                            // off the next attempt.
                            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "handler_loadmorewallpaper", browsewallpaperactivity.getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        }

                        break;
                }


                // Redraws in both cases, so appended items appear and the scroll position is
                // restored.
                initialize_layout();

            } catch (Exception ex) {
                new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "handler_loadmorewallpaper", ex.getMessage(),1, true, browsewallpaperactivity.activitystatus);
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Requests the next page using the current list size as lastlimit and serverurl_scrolllimit as
     * limit. Parsed items are appended and the whole list is re-cached; true is returned only
     * then.
     */
    private boolean run_loadmorewallpaper() {

        try {

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                //wallpaper data retrieving start
                ArrayList<ClsHttpBody> httpbodyrequest = initializewallpapervars.clone().get_httpbody();
                // lastlimit is the offset. For example, with 40 items loaded, the request asks for
                // items after the first 40.
                httpbodyrequest.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                httpbodyrequest.add(new ClsHttpBody("limit", String.valueOf(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String value = browsewallpaperactivity.httputility.execute_request(httpbodyrequest, true);
                if (value != null) {
                    if(!value.isEmpty()) {

                        if(loadmore_wallpaperjsonarray(value)) {

                            update_cachewallpaper();

                            return true;
                        }
                    }
                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "run_loadmorewallpaper", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends each parsed item that passes check_wallpaperid and whose id is not already in the
     * list. It stops with false at the first duplicate, though items accepted earlier in the same
     * page stay appended.
     */
    private boolean loadmore_wallpaperjsonarray(String json) {

        try {

            if (list_wallpaper != null) {

                if (json != null && !json.isEmpty()) {

                    JSONArray jsonarray = new JSONArray(json);

                    for(int i = 0; i < jsonarray.length(); i++){

                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobject, null);
                        // Items failing check_wallpaperid are skipped silently and do not count as
                        // duplicates.
                        if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {

                            // The scan covers the whole list, including items appended earlier
                            // from this same response.
                            for(int c = 0; c < list_wallpaper.size(); c++){
                                 ClsWallpaper checkwallpaper = list_wallpaper.get(c);

                                //check duplicated wallpaper id
                                if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(checkwallpaper)) {
                                    if (checkwallpaper.get_id().equals(wallpaper.get_id())) {
                                        threadstatusloadmorewallpaper.set_duplicated(true);
                                    }
                                }

                            }

                            // The flag set here stays on the status object and is read by the
                            // worker to skip its retry, and by the handler to start a forced
                            // reload.
                            if (threadstatusloadmorewallpaper.is_duplicated()) {
                                return false;
                            } else {
                                //if not, add
                                list_wallpaper.add(wallpaper);
                            }

                        }

                    }

                    //wallpaper data retrieving end

                    return true;

                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(browsewallpaperactivity,"BrowseWallpaperTab4", "loadmore_wallpaperjsonarray", ex.getMessage(),1, false, browsewallpaperactivity.activitystatus);
        }

        return false;
    }

}

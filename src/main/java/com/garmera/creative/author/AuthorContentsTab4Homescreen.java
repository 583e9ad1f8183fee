/*
 * Shows an author's homescreen entries in a pull-to-refresh list inside AuthorActivity. It first
 * applies a per-author SharedPreferences cache, then fetches from the server on background
 * threads. resume_threads decides whether an initial fetch must start, using the sign-in id, the
 * author's state, the time since the last refresh and the activity's refresh timestamps.
 * runnable_initializehomescreen fetches with one retry and reports to handler_initializehomescreen
 * on the main looper, while the public loadmore_homescreen appends further pages through
 * runnable_loadmorehomescreen and handler_loadmorehomescreen. Worker threads and main-thread
 * handlers share list_homescreen and the two thread-status objects, and initialize_layout rebuilds
 * the adapter from list_homescreen after every handled result.
 */
package com.garmera.creative.author;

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

/**
 * Must be attached to an AuthorActivity: onAttach casts the context, and nearly every method reads
 * that activity's user, sign-in, refresh timestamps and HTTP utility.
 */
public class AuthorContentsTab4Homescreen extends Fragment {

    private AuthorActivity authoractivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty list has been laid out; after that, initialize_layout keeps
     * the scroll position across adapter swaps instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    /**
     * Built in initialize_var; supplies the layout manager and the JSON conversion and id checks
     * used when parsing pages.
     */
    public ClsHomescreenUtility homescreenutility;
    /**
     * Sign-in id captured by the last initialize_signinvar, or empty when signed out;
     * check_lastsigninid compares it with the current id to detect an account switch.
     */
    private String lastsigninid;
    /**
     * Holds the request body, cache file and cache key for this author's homescreen; both fetch
     * methods call clone() on it before adding their limit fields.
     */
    public ClsInitializeContentVars initializehomescreenvars;
    /**
     * Null until the cache or a fetch has been parsed; worker threads assign it and the main
     * thread reads it in initialize_layout and the handlers.
     */
    private ArrayList<ClsHomescreen> list_homescreen;
    private Thread threadinitializehomescreen;
    /**
     * Running flag and last successful refresh time of the initial fetch; the refresh time also
     * decides whether cached data is newer and should be applied.
     */
    public ClsThreadStatus threadstatusinitializehomescreen;
    private Thread threadloadmorehomescreen;
    /**
     * Load-more status, which wraps its own ClsThreadStatus plus failed and duplicated flags; a
     * fresh instance replaces it after each successful initial fetch.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorehomescreen;
    /**
     * Only ever cleared in this class; when resume_threads finds it true, it clears it and
     * reapplies the cached list once before deciding whether to fetch.
     */
    public boolean showinghomescreencard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            authoractivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "onAttach", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Both workers are interrupted through ClsThreadUtility, together with their handlers
            // and status objects, before the fragment goes away.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(authoractivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
            // The load-more call passes the inner ClsThreadStatus, because that is the object its
            // runnable marks as running.
            ClsThreadUtility.interrupt(authoractivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "destroy_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A normal resume uses the standard refresh interval, not the forced one, and has no
            // spinner to stop.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * Shared entry point for resume and pull-to-refresh. forcerefresh selects
     * serverurl_force_refresh instead of serverurl_refresh. On the swipe path, this method must
     * also stop the spinner whenever no fetch is started.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            // If the sign-in id changed, check_lastsigninid has already rebuilt the tab through
            // reinitialize, which calls back into this method, so nothing more happens here.
            if (check_lastsigninid(forcerefresh)) {
                // An uninitialized, invalid or banned author gets no fetch; the tab keeps the
                // empty layout chosen by initialize_signinvar.
                if ((!authoractivity.intentuserinitialized) || (!authoractivity.userutility.check_userid(authoractivity.user)) || authoractivity.user.is_banned()) {
                    if (forcerefresh) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                } else {
                    int refreshdatetime;
                    if (forcerefresh) {
                        refreshdatetime = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refreshdatetime = getResources().getInteger(R.integer.serverurl_refresh);
                    }
                    if (showinghomescreencard) {
                        showinghomescreencard = false;
                        initialize_cachehomescreen();
                    }
                    // A fetch starts only when none is running and one of two things holds: the
                    // interval since the last successful refresh has passed, or the activity
                    // recorded a homescreen edit, wallpaper edit or user block after it. Example:
                    // an interval of 60000 ms and a refresh 90000 ms ago gives 90000 > 60000, so a
                    // fetch starts.
                    if ((!threadstatusinitializehomescreen.is_running()) && ((System.currentTimeMillis() - threadstatusinitializehomescreen.get_refresh() > refreshdatetime) || (authoractivity.homescreenrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh()) || (authoractivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializehomescreen.get_refresh()) || (authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializehomescreen.get_refresh()))) {
                        // Both workers are interrupted before the new initial fetch thread starts.
                        ClsThreadUtility.interrupt(authoractivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                        ClsThreadUtility.interrupt(authoractivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                        threadinitializehomescreen = new Thread(runnable_initializehomescreen(forcerefresh));
                        threadinitializehomescreen.start();
                    } else if (forcerefresh) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "resume_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initialize_var must run before initialize_click, because the refresh listener goes
            // on the swiperefreshlayout found there.
            view = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Runs after an account switch. It stops the workers, shows the spinner, installs an empty
     * hidden list and resets all per-account state, then resumes with the caller's forcerefresh.
     */
    private void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(homescreenutility.get_layoutmanager());
            AuthorContentsTab4HomescreenAdapter authorcontentstab4homescreenadapter = new AuthorContentsTab4HomescreenAdapter(new ArrayList<>(), authoractivity, AuthorContentsTab4Homescreen.this);
            recyclerview.setAdapter(authorcontentstab4homescreenadapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            // initialize_signinvar updates lastsigninid, so check_lastsigninid in the following
            // resume_threads passes instead of calling reinitialize again.
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "reinitialize", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            homescreenutility = new ClsHomescreenUtility(authoractivity);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_authortab);
            // The spinner stays on until initialize_layout runs for the cache, a fetch result or
            // the empty state.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_authortab);
            recyclerview.setHasFixedSize(true);
            // Item animations are off; initialize_layout installs a new adapter on every update
            // rather than changing items in place.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(homescreenutility.get_layoutmanager());
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_authortab);
            textviewempty.setText(getResources().getText(R.string.homescreen_empty));
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_var", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Pull-to-refresh runs the same path as resume but with forcerefresh. That uses the
            // force interval, and a list longer than one page is refetched at its full length.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "onRefresh", e.getMessage(), 2, true, authoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_click", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Resets all per-account state: the list, both threads and both status objects, which drops
     * earlier refresh times. It then either lays out the empty state or builds the request vars
     * and applies the cache.
     */
    private void initialize_signinvar() {
        try {
            if (authoractivity.signin.is_signedin()) {
                lastsigninid = authoractivity.signin.get_id();
            } else {
                lastsigninid = "";
            }
            list_homescreen = null;
            threadinitializehomescreen = null;
            threadstatusinitializehomescreen = new ClsThreadStatus();
            threadloadmorehomescreen = null;
            threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
            showinghomescreencard = false;
            // An author that is not initialized, fails check_userid or is banned gets the empty
            // layout; initializehomescreenvars is not built in that case.
            if ((!authoractivity.intentuserinitialized) || (!authoractivity.userutility.check_userid(authoractivity.user)) || authoractivity.user.is_banned()) {
                initialize_layout();
            } else {
                initialize_homescreenvars();
                initialize_cachehomescreen();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_signinvar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Returns false after calling reinitialize when the current sign-in id differs from
     * lastsigninid, for example "" before (signed out) and an id now. An exception leaves the
     * result true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean checkok = true;
        try {
            String currentsigninid;
            if (authoractivity.signin.is_signedin()) {
                currentsigninid = authoractivity.signin.get_id();
            } else {
                currentsigninid = "";
            }
            if (!lastsigninid.equals(currentsigninid)) {
                reinitialize(forcerefresh);
                checkok = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "check_lastsigninid", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        return checkok;
    }

    private void initialize_homescreenvars() {
        try {
            initializehomescreenvars = new ClsInitializeContentVars(authoractivity);
            // The request names the homescreen/get_userhomescreen endpoint and the author's user
            // id; the run methods add page limits to a clone for each request.
            initializehomescreenvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "homescreen/get_userhomescreen"));
            initializehomescreenvars.add_httpbody(new ClsHttpBody("user", authoractivity.user.get_id()));
            // The cache file name is the usertab file prefix followed by the author's user id, so
            // each author's homescreen is cached separately.
            initializehomescreenvars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) + authoractivity.user.get_id());
            initializehomescreenvars.set_key(getResources().getString(R.string.sharedpreferences_usertab4_key));
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_homescreenvars", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Rebuilds the list from list_homescreen on the main thread and always stops the spinner. A
     * non-empty list gets a new adapter and hides the empty text; a null or empty list gets an
     * empty adapter and shows the empty text.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);
            Parcelable recyclerviewstate = null;
            if ((list_homescreen != null) && (list_homescreen.size() > 0)) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                // The scroll state is saved before the adapter swap only once a list has been
                // shown before, so the first layout starts at the top.
                if ((recyclerview.getLayoutManager() != null) && (initializerecyclerviewstate)) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }
                AuthorContentsTab4HomescreenAdapter authorcontentstab4homescreenadapter = new AuthorContentsTab4HomescreenAdapter(list_homescreen, authoractivity, AuthorContentsTab4Homescreen.this);
                recyclerview.setAdapter(authorcontentstab4homescreenadapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The scroll to position 0 is posted 100 ms later, giving the new adapter time
                    // to lay out first.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            } else {
                AuthorContentsTab4HomescreenAdapter authorcontentstab4homescreenadapter = new AuthorContentsTab4HomescreenAdapter(new ArrayList<>(), authoractivity, AuthorContentsTab4Homescreen.this);
                recyclerview.setAdapter(authorcontentstab4homescreenadapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Applies the cached JSON only when its stored time is newer than the last refresh. Example:
     * cache written at 5000 and refresh at 3000, so the cache is applied and the refresh becomes
     * 5000. A second call with the same cache does nothing, because 5000 > 5000 is false.
     */
    private void initialize_cachehomescreen() {
        try {
            ClsSharedPreferences cachehomescreen = new ClsSharedPreferences(authoractivity, initializehomescreenvars.get_file());
            String jsonarray = cachehomescreen.get_value(initializehomescreenvars.get_key());
            long valuedatetime = cachehomescreen.get_valuedatetime(initializehomescreenvars.get_key());
            if (jsonarray != null && !jsonarray.isEmpty() && (valuedatetime > threadstatusinitializehomescreen.get_refresh())) {
                boolean initializeok = initialize_homescreenjsonarray(jsonarray);
                if (initializeok) {
                    // Using the cache time as the refresh time makes resume_threads measure its
                    // interval from when that data was written. A failed parse leaves the refresh
                    // time unchanged.
                    threadstatusinitializehomescreen.set_refresh(valuedatetime);
                }
                // The layout is rebuilt even if parsing failed, showing whatever list_homescreen
                // holds.
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_cachehomescreen", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Stores the raw response after an initial fetch; at that point list_homescreen was parsed
     * from exactly this text.
     */
    private void update_cachehomescreen(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                ClsSharedPreferences cachehomescreen = new ClsSharedPreferences(authoractivity, initializehomescreenvars.get_file());
                cachehomescreen.set_value(initializehomescreenvars.get_key(), jsonarray);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_cachehomescreen", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Rebuilds the cache from the whole merged list after a load-more, because the last response
     * held only the new page. Each item is serialized through homescreenutility.
     */
    private void update_cachehomescreen() {
        try {
            if (list_homescreen != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_homescreen.size(); i++) {
                    JSONObject jsonobject = homescreenutility.set_homescreenjson(list_homescreen.get(i));
                    jsonarray.put(jsonobject);
                }
                ClsSharedPreferences cachehomescreen = new ClsSharedPreferences(authoractivity, initializehomescreenvars.get_file());
                cachehomescreen.set_value(initializehomescreenvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "update_cachehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Runs the fetch once and, if it fails, sleeps serverurl_sleep and tries once more. Action 0
     * means success and 1 failure. A message is also sent with action 1 when an exception or an
     * interrupted sleep lands in the catch.
     */
    private Runnable runnable_initializehomescreen(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                threadstatusinitializehomescreen.set_running(true);
                boolean runinitializehomescreenok = run_initializehomescreen(forcerefresh);
                if (runinitializehomescreenok) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    runinitializehomescreenok = run_initializehomescreen(forcerefresh);
                    if (runinitializehomescreenok) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                handler_initializehomescreen.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializehomescreen.sendMessage(msg);
                new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "runnable_initializehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // The running flag is cleared after the message has been sent, whatever the outcome.
            threadstatusinitializehomescreen.set_running(false);
        };
    }

    /**
     * On a forced refresh of a list longer than one page, the limit grows to the current size so
     * the list keeps its length. Example: with a scroll limit of 20 and 45 items loaded, the limit
     * is 45. Without force, or with 20 items or fewer, it stays 20.
     */
    private boolean run_initializehomescreen(boolean forcerefresh) {
        try {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (list_homescreen != null && (list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && (forcerefresh)) {
                limit = list_homescreen.size();
            }
            ArrayList<ClsHttpBody> httpbodyarray = initializehomescreenvars.clone().get_httpbody();
            httpbodyarray.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String jsonarray = authoractivity.httputility.execute_request(httpbodyarray, true);
            // The cache is written only after the response parsed, so an empty or unparsable
            // response leaves the cached data as it was.
            if (jsonarray != null && !jsonarray.isEmpty()) {
                boolean initializeok = initialize_homescreenjsonarray(jsonarray);
                if (initializeok) {
                    update_cachehomescreen(jsonarray);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "run_initializehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Runs on the main looper. On success it stamps the refresh time and starts load-more over
     * with a fresh status object for the new list. On failure it logs a visible error. Either way,
     * initialize_layout rebuilds the list and stops the spinner.
     */
    private final Handler handler_initializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                switch (action) {
                    case 0:
                        threadstatusinitializehomescreen.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorehomescreen = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        break;
                }
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "handler_initializehomescreen", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts a page fetch when neither worker is running and either the load-more interval has
     * passed or an edit or block was recorded after its last stamp. A set failed or duplicated
     * flag makes the call start nothing; instead it only clears failed, so a later call can fetch
     * again.
     */
    public void loadmore_homescreen() {
        try {
            if ((!threadstatusloadmorehomescreen.get_threadstatus().is_running()) && (!threadstatusinitializehomescreen.is_running()) && ((System.currentTimeMillis() - threadstatusloadmorehomescreen.get_threadstatus().get_refresh() > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) || (authoractivity.homescreenrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) || (authoractivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()) || (authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorehomescreen.get_threadstatus().get_refresh()))) {
                if ((!threadstatusloadmorehomescreen.is_failed()) && (!threadstatusloadmorehomescreen.is_duplicated())) {
                    // Both workers are interrupted before the load-more thread starts, matching
                    // the order used for the initial fetch.
                    ClsThreadUtility.interrupt(authoractivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                    threadloadmorehomescreen = new Thread(runnable_loadmorehomescreen);
                    threadloadmorehomescreen.start();
                } else {
                    threadstatusloadmorehomescreen.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "loadmore_homescreen", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Records the list size before fetching, so the handler can count the new items. A result
     * flagged duplicated is reported as failure without a retry; any other failure gets one retry
     * after serverurl_sleep. No message is sent when list_homescreen is null.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                threadstatusloadmorehomescreen.get_threadstatus().set_running(true);
                if (list_homescreen != null) {
                    int sizebefore = list_homescreen.size();
                    boolean runloadmorehomescreenok = run_loadmorehomescreen();
                    if (runloadmorehomescreenok) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", sizebefore);
                    } else if (threadstatusloadmorehomescreen.is_duplicated()) {
                        bundle.putInt("action", 1);
                    } else {
                        Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                        runloadmorehomescreenok = run_loadmorehomescreen();
                        if (runloadmorehomescreenok) {
                            bundle.putInt("action", 0);
                            bundle.putInt("homescreensizebefore", sizebefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(msg);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmorehomescreen.sendMessage(msg);
                new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "runnable_loadmorehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // Cleared on every exit of run, so later loadmore_homescreen calls are not blocked by
            // this worker.
            threadstatusloadmorehomescreen.get_threadstatus().set_running(false);
        }
    };

    /**
     * Requests the next page by sending the current size as lastlimit and the scroll limit as
     * limit; for example, 40 items loaded and a limit of 20 send lastlimit 40 and limit 20.
     * Returns false for an empty list or an empty response.
     */
    private boolean run_loadmorehomescreen() {
        try {
            if (list_homescreen != null && list_homescreen.size() > 0) {
                ArrayList<ClsHttpBody> httpbodyarray = initializehomescreenvars.clone().get_httpbody();
                httpbodyarray.add(new ClsHttpBody("lastlimit", String.valueOf(list_homescreen.size())));
                httpbodyarray.add(new ClsHttpBody("limit", String.valueOf(authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String jsonarray = authoractivity.httputility.execute_request(httpbodyarray, true);
                if (jsonarray != null && !jsonarray.isEmpty()) {
                    boolean loadmoreok = loadmore_homescreenjsonarray(jsonarray);
                    if (loadmoreok) {
                        // The whole merged list is cached, not the response, because the response
                        // holds only the added page.
                        update_cachehomescreen();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "run_loadmorehomescreen", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * failed is set first and cleared only when a success left a non-empty list. Any other outcome
     * therefore makes the next qualifying loadmore_homescreen call skip its fetch once.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                threadstatusloadmorehomescreen.set_failed(true);
                switch (action) {
                    case 0:
                        if ((list_homescreen != null) && (list_homescreen.size() > 0)) {
                            int homescreensizebefore = bundle.getInt("homescreensizebefore");
                            // A page with fewer new items than the scroll limit stamps the refresh
                            // time, so loadmore_homescreen then waits out the interval before
                            // asking again. Example: with a limit of 20 and 40 items before, 52
                            // after gives 12 < 20 and stamps; 60 after gives 20 and does not.
                            if (list_homescreen.size() - homescreensizebefore < authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorehomescreen.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorehomescreen.set_failed(false);
                        }
                        break;
                    case 1:
                        // On a duplicate id, both workers are stopped and the whole list is
                        // fetched again with forcerefresh, which keeps its current length (see
                        // run_initializehomescreen).
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            ClsThreadUtility.interrupt(authoractivity, threadinitializehomescreen, handler_initializehomescreen, threadstatusinitializehomescreen);
                            ClsThreadUtility.interrupt(authoractivity, threadloadmorehomescreen, handler_loadmorehomescreen, threadstatusloadmorehomescreen.get_threadstatus());
                            threadinitializehomescreen = new Thread(runnable_initializehomescreen(true));
                            threadinitializehomescreen.start();
                        } else {
                            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "handler_loadmorehomescreen", authoractivity.getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        }
                        break;
                }
                // The list is rebuilt after every result, so items appended before a duplicate or
                // a failure still appear.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "handler_loadmorehomescreen", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces list_homescreen with a new list parsed from the whole array; an array "[]" gives an
     * empty list and still returns true. A null or empty string returns false and leaves the list
     * as it was.
     */
    private boolean initialize_homescreenjsonarray(String jsonarraystring) {
        try {
            if (jsonarraystring != null && !jsonarraystring.isEmpty()) {
                JSONArray jsonarray = new JSONArray(jsonarraystring);
                list_homescreen = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreentemp = homescreenutility.get_homescreenjson(jsonobject, null);
                    list_homescreen.add(homescreentemp);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "initialize_homescreenjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends parsed items to a copy of the list and then assigns the copy to list_homescreen.
     * Items failing check_homescreenid are skipped. At the first item whose id is already present,
     * it sets duplicated, assigns the items added so far and returns false.
     */
    private boolean loadmore_homescreenjsonarray(String jsonarraystring) {
        try {
            if (list_homescreen != null && jsonarraystring != null && !jsonarraystring.isEmpty()) {
                JSONArray jsonarray = new JSONArray(jsonarraystring);
                // Working on a copy means list_homescreen changes by a single assignment rather
                // than growing item by item.
                ArrayList<ClsHomescreen> list = new ArrayList<>(list_homescreen);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreentemp = homescreenutility.get_homescreenjson(jsonobject, null);
                    if (homescreenutility.check_homescreenid(homescreentemp)) {
                        // Each new item is compared with the copy, which already includes earlier
                        // items from this same page, so a repeat within one page also counts as a
                        // duplicate.
                        for (int j = 0; j < list.size(); j++) {
                            ClsHomescreen homescreen = list.get(j);
                            if (homescreenutility.check_homescreenid(homescreen)) {
                                if (homescreen.get_id().equals(homescreentemp.get_id())) {
                                    threadstatusloadmorehomescreen.set_duplicated(true);
                                }
                            }
                        }
                        if (threadstatusloadmorehomescreen.is_duplicated()) {
                            list_homescreen = list;
                            return false;
                        } else {
                            list.add(homescreentemp);
                        }
                    }
                }
                list_homescreen = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab4Homescreen", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

}

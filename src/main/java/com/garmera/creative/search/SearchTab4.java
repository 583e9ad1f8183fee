/*
 * Shows server ringtones for the search text held by SearchActivity in a RecyclerView with
 * pull-to-refresh and paging. On setup, initialize_signinvar builds the request and cache location
 * for the current search and shows any cached JSON. resume_threads then starts a worker that
 * fetches the first page, parses it into list_ringtones, caches the raw response and posts action
 * 0 or 1 to a main-looper handler. That handler rebuilds the adapter through initialize_layout.
 * Later pages are appended by load-more workers. A page repeating a listed id triggers a full
 * forced reload. Refresh timestamps in the ClsThreadStatus objects limit how often either worker
 * runs.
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
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker threads replace list_ringtones and the status flags, and the two main-looper handlers
 * read them, so this state is shared across threads.
 */
public class SearchTab4 extends Fragment {

    /**
     * Set by the cast in onAttach. It supplies the search text, sign-in state, HTTP utility and
     * refresh timestamps that every load depends on.
     */
    private SearchActivity searchactivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private SearchTab4Adapter adapter;
    public ClsRingtonesUtility ringtonesutility;
    /**
     * Stays false until the first non-empty layout. After that, each adapter rebuild restores the
     * saved scroll position instead of scrolling to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Holds the request body and the cache file and key for the current search. It is rebuilt by
     * initialize_ringtonesvars whenever the search or sign-in changes.
     */
    public ClsInitializeContentVars initializeringtonesvars;
    /**
     * Null means nothing has been loaded. Each successful parse assigns a new list object.
     */
    private ArrayList<ClsRingtones> list_ringtones;
    private Thread threadinitializeringtones;
    /**
     * Tracks whether the first-page worker is running and when the list was last refreshed. A new
     * instance is created on every reinitialisation.
     */
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Wraps a ClsThreadStatus for the paging worker and adds failed and duplicated flags that
     * block further load-more calls.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;

    /**
     * lastsearch and lastsigninid record the search text and sign-in id that the shown list
     * belongs to, with an empty id when signed out. check_lastsigninid compares them against the
     * activity's current values.
     */
    private String lastsearch;
    private String lastsigninid;

    @Override
    public void onAttach(Context context) {
        try {
            // A host that is not a SearchActivity throws ClassCastException here, which the catch
            // logs.
            searchactivity = (SearchActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onAttach",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        try {
            if (adapter != null) {
                // The adapter is paused on both onPause and onStop.
                adapter.pause();
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onPause",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Workers are stopped before the adapter is destroyed, so no load carries on for a
            // torn-down list.
            destroy_threads();

            if(adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onDestroy",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(searchactivity,threadinitializeringtones,
                    handler_initializeringtones, threadstatusinitializeringtones);
            // The load-more status is passed through its inner ClsThreadStatus, the same object
            // the paging worker flags as running.
            ClsThreadUtility.interrupt(searchactivity, threadloadmoreringtones,
                    handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "destroy_threads",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced resume starts a reload only if the normal refresh interval has passed
            // or newer edits or blocks were recorded.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onResume",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * check_lastsigninid runs first. If the search or sign-in changed, it calls reinitialize,
     * which calls resume_threads again once the snapshots match. The outer call then gets false
     * and does nothing more, so the reload starts only once.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {
                int refreshrate;
                //check if was requested manual refresh
                if (forcerefresh) {
                    refreshrate = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refreshrate = getResources().getInteger(R.integer.serverurl_refresh);
                }

                // A new load starts only when none is running and one of these holds: the time
                // since the last refresh exceeds the chosen rate, or ringtone edits or user blocks
                // are newer than that refresh. Example: last refresh at T and rate R, so a resume
                // at T+R+1 reloads and one at T+R-1 does not.
                if (!threadstatusinitializeringtones.is_running() &&
                        (((System.currentTimeMillis() - threadstatusinitializeringtones.get_refresh()) > refreshrate) ||
                                (searchactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh()) ||
                                (searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh()))) {
                    // Both workers are interrupted, so a paging thread cannot append to a list
                    // that is about to be replaced.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializeringtones,
                            handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoreringtones,
                            handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                    // Here forcerefresh only picks the interval. The runnable gets false, so the
                    // request uses the normal page size.
                    threadinitializeringtones = new Thread(runnable_initializeringtones(false));
                    threadinitializeringtones.start();
                } else {
                    if(forcerefresh) {
                        // No load was started, so the spinner raised by the swipe gesture is
                        // cleared here. Otherwise initialize_layout clears it when the handler
                        // runs.
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "resume_threads",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null) {
                adapter.pause();
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onStop",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.search_tab, container, false);

            // initialize_var must run first, because initialize_click needs the SwipeRefreshLayout
            // it looks up.
            initialize_var();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "onCreateView",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
            // On failure no view is returned, and the error is logged with the activity status.
            return null;
        }
    }

    /**
     * Clears the screen for a new search or user: the spinner is shown, an empty adapter is
     * hidden, state is reset and cache is shown, then a load is started.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(ringtonesutility.get_layoutmanager());

            if (adapter != null) {
                adapter.destroy();
            }
            // An empty adapter replaces the old one, so the previous search's list is not shown
            // while the new one loads.
            adapter = new SearchTab4Adapter(new ArrayList<>(), searchactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // This refreshes lastsearch and lastsigninid, so the check inside the following
            // resume_threads passes and does not call back into reinitialize.
            initialize_signinvar();

            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "reinitialize",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            ringtonesutility = new ClsRingtonesUtility(searchactivity);

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner stays on until initialize_layout runs after the cache or first network
            // load.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, rebuilding the adapter does not animate items.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(ringtonesutility.get_layoutmanager());
            // The adapter stays null until the first initialize_layout, and onPause, onStop and
            // onDestroy check for that.
            adapter = null;
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);

            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_var",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A pull gesture calls resume_threads with forcerefresh, which uses the force-refresh
            // interval instead of the normal one.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(searchactivity,"SearchTab4", "onRefresh",
                            e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_click",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Resets everything tied to a search and user: the snapshots, the list, the thread references
     * and new status objects. It then rebuilds the request and shows any cache.
     */
    private void initialize_signinvar() {
        try {
            lastsearch = searchactivity.search;

            String signinid;
            if (searchactivity.signin.is_signedin()) {
                signinid = searchactivity.signin.get_id();
            } else {
                // The empty id for signed-out users matches the rule in check_lastsigninid, so
                // signing out counts as a change.
                signinid = "";
            }
            lastsigninid = signinid;

            list_ringtones = null;
            // Thread references are only dropped here. reinitialize calls destroy_threads before
            // reaching this point.
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();

            // The request vars must exist before the cache is read, because the cache file and key
            // come from them.
            initialize_ringtonesvars();
            initialize_cacheringtones();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_signinvar",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns true when the search and sign-in are unchanged. It returns false after calling
     * reinitialize. If an exception occurs, it still returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean lastsignedin = true;
        try {
            String signinid;
            if (searchactivity.signin.is_signedin()) {
                signinid = searchactivity.signin.get_id();
            } else {
                signinid = "";
            }
            // Example: lastsearch "rock" and current search "jazz" differ, so the tab
            // reinitialises. The same happens when a signed-in id changes to an empty one.
            if (!lastsearch.equals(searchactivity.search) || !lastsigninid.equals(signinid)) {
                lastsignedin = false;

                reinitialize(forcerefresh);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "check_lastsigninid",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        return lastsignedin;
    }

    /**
     * An empty search asks the preview endpoint and uses the base cache file. Any other search
     * sends the search endpoint plus a search field and uses a file named after the text. Both
     * cases use the same key.
     */
    private void initialize_ringtonesvars() {
        try {
            initializeringtonesvars = new ClsInitializeContentVars(searchactivity);
            if(searchactivity.search.isEmpty()) {
                initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().
                        getString(R.string.httpbody_request), "ringtones/get_previewsearchringtones"));
                initializeringtonesvars.set_file(getResources().
                        getString(R.string.sharedpreferences_searchtab_file));
            } else {
                initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().
                        getString(R.string.httpbody_request), "ringtones/get_searchringtones"));
                initializeringtonesvars.add_httpbody(new ClsHttpBody("search", searchactivity.search));
                // Example: with search "Rock" and base file F, the file is "F_ROCK". Searches
                // differing only by case therefore share one cache file.
                initializeringtonesvars.set_file(getResources().
                        getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase());
            }
            initializeringtonesvars.set_key(getResources().
                    getString(R.string.sharedpreferences_searchtab4_key));
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_ringtonesvars",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread. It replaces the adapter with one built from the current
     * list_ringtones, choosing between the list view and the empty-text view.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (adapter != null) {
                adapter.destroy();
            }

            if (list_ringtones != null && list_ringtones.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;
                // The scroll state is read from the layout manager before the new adapter is
                // attached. This happens only after the first layout, so the first display does
                // not restore a position.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new SearchTab4Adapter(list_ringtones, searchactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;

                    // The first display scrolls to the top after a 100 ms post, once the
                    // RecyclerView has laid out the new adapter.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if (recyclerviewstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }
            } else {
                // A null or empty list gets an empty adapter and shows the empty-text view
                // instead.
                adapter = new SearchTab4Adapter(new ArrayList<>(), searchactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_layout",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }
    /*--CACHE--*/
    private void initialize_cacheringtones() {
        try {
            // Reads the cached JSON and its save time from the file and key in
            // initializeringtonesvars.
            ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(
                    searchactivity, initializeringtonesvars.get_file());

            String jsoncache = clssharedpreferences.get_value(initializeringtonesvars.get_key());
            long jsoncachedatetime = clssharedpreferences.get_valuedatetime(initializeringtonesvars.get_key());

            if (jsoncache != null && !jsoncache.isEmpty()) {
                // Cache newer than the recorded refresh is shown. Its save time becomes the
                // refresh time, so resume_threads measures the interval from when the cache was
                // written. Example: cache saved 10 s ago with a 60 s interval means no network
                // load on resume.
                if (jsoncachedatetime > threadstatusinitializeringtones.get_refresh()) {
                    if (initialize_ringtonesjsonarray(jsoncache)) {
                        threadstatusinitializeringtones.set_refresh(jsoncachedatetime);
                    }
                    // Called even when parsing failed, so it shows whatever list_ringtones holds
                    // at that point.
                    initialize_layout();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_cacheringtones",
                    e.getMessage(), 1,
                    false, searchactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page response under the search's cache key. It runs on the worker
     * thread.
     */
    private void update_cacheringtones(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(
                        searchactivity, initializeringtonesvars.get_file());
                clssharedpreferences.set_value(initializeringtonesvars.get_key(),
                        json);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_cacheringtones",
                    e.getMessage(), 1,
                    false, searchactivity.activitystatus);
        }
    }

    /**
     * After paging, the whole combined list is serialised again through set_ringtonesjson, so the
     * cache holds every page loaded so far.
     */
    private void update_cacheringtones() {
        try {
            if (list_ringtones != null) {
                JSONArray ringtonesjsonarray = new JSONArray();
                for (int i = 0; i < list_ringtones.size(); i++) {
                    ClsRingtones ringtones = list_ringtones.get(i);

                    ringtonesjsonarray.put(ringtonesutility.set_ringtonesjson(ringtones));
                }
                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(
                        searchactivity, initializeringtonesvars.get_file());
                clssharedpreferences.set_value(initializeringtonesvars.get_key(),
                        ringtonesjsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "update_cacheringtones",
                    e.getMessage(), 1,
                    false, searchactivity.activitystatus);
        }
    }
    /*--INITIALIZE_RINGTONES--*/
    private Runnable runnable_initializeringtones(boolean forcerefresh) {
        // Runs on a worker thread. It tries the request, sleeps for serverurl_sleep and retries
        // once on failure, then posts action 0 for success or 1 for failure to
        // handler_initializeringtones.
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializeringtones.set_running(true);

                if (run_initializeringtones(forcerefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during this sleep throws, and the catch below still posts
                    // action 1.
                    Thread.sleep(getResources().
                            getInteger(R.integer.serverurl_sleep));
                    if (run_initializeringtones(forcerefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
                new ClsError().add_error(searchactivity,"SearchTab4",
                        "runnable_initializeringtones", e.getMessage(), 1,
                        false, searchactivity.activitystatus);
            }

            // The running flag is cleared on both paths, after the message has been posted.
            threadstatusinitializeringtones.set_running(false);
        };
    }

    /**
     * Chooses the page size, sends the request, and on a successful parse replaces list_ringtones
     * and writes the cache.
     */
    private boolean run_initializeringtones(boolean forcerefresh) {
        try {
            int limit;
            // Only a forced reload of a list longer than one page asks for its full length, so a
            // reload after duplicates does not shrink the list. Example: page 20 and list 57 gives
            // limit 57. A list of 15 gives limit 20.
            if(list_ringtones != null &&
                    list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) &&
                    forcerefresh) {
                limit = list_ringtones.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // The limit field is appended to the body list returned by the clone of the request
            // vars.
            ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String result = searchactivity.httputility.execute_request(httpbody, true);

            if (result != null && !result.isEmpty()) {
                // The cache is written only after the response parses, so an unparsable response
                // leaves the old cache in place.
                if (initialize_ringtonesjsonarray(result)) {
                    update_cacheringtones(result);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "run_initializeringtones",
                    e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Assigns a fresh list before filling it, so a malformed element leaves a partial list and
     * returns false. An empty array "[]" returns true with an empty list, which shows the empty
     * text.
     */
    private boolean initialize_ringtonesjsonarray(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray ringtonesjsonarray = new JSONArray(jsonarray);

                list_ringtones = new ArrayList<>();
                for (int i = 0; i < ringtonesjsonarray.length(); i++) {
                    JSONObject ringtonesjsonobject = ringtonesjsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesutility.get_ringtonesjson(ringtonesjsonobject, null);

                    list_ringtones.add(ringtones);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "initialize_ringtonesjsonarray",
                    e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }
    /*--LOAD_MORE_RINGTONES--*/
    public void loadmore_ringtones() {
        // Public entry for fetching the next page. It runs only when neither worker is running and
        // either the load-more refresh interval has passed or edits or blocks are newer than it.
        // That refresh time is stamped only when a short page marks the end of the list.
        try {
            if (!threadstatusloadmoreringtones.get_threadstatus().
                    is_running() &&
                    !threadstatusinitializeringtones.is_running() &&
                    ((System.currentTimeMillis() - threadstatusloadmoreringtones.
                            get_threadstatus().get_refresh()) >
                            searchactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            (searchactivity.ringtonesrefresh.
                                    get_lasteditrefresh() >
                                    threadstatusloadmoreringtones.get_threadstatus().get_refresh()) ||
                            (searchactivity.userrefresh.
                                    get_lastblockedrefresh() >
                                    threadstatusloadmoreringtones.get_threadstatus().get_refresh()))) {
                // A failed or duplicated state starts nothing. A failed flag is cleared so the
                // next call can fetch. The duplicated flag stays set until a successful first-page
                // load replaces the whole status object.
                if (!threadstatusloadmoreringtones.is_failed() &&
                        !threadstatusloadmoreringtones.is_duplicated()) {
                    // The first-page worker is interrupted as well as any earlier paging worker
                    // before the new thread starts.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializeringtones,
                            handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmoreringtones,
                            handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                    threadloadmoreringtones = new Thread(runnable_loadmoreringtones);
                    threadloadmoreringtones.start();
                } else {
                    threadstatusloadmoreringtones.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "loadmore_ringtones",
                    e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Records the list size before paging so the handler can count the new items. It retries once
     * after a sleep unless the failure was a duplicate, since the same page would repeat.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmoreringtones.get_threadstatus().set_running(true);
                // With no list loaded, no message is posted and only the running flag is cleared.
                if (list_ringtones != null) {
                    int ringtonessizebefore = list_ringtones.size();
                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                    } else {
                        if (!threadstatusloadmoreringtones.is_duplicated()) {
                            Thread.sleep(searchactivity.getResources().
                                    getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoreringtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);
                new ClsError().add_error(searchactivity,"SearchTab4",
                        "runnable_loadmoreringtones", e.getMessage(), 1,
                        false, searchactivity.activitystatus);
            }
            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };

    /**
     * Asks for the page that starts at the current list length. Example: 40 items and a page size
     * of 20 send lastlimit 40 and limit 20.
     */
    private boolean run_loadmoreringtones() {
        try {
            if (list_ringtones != null && list_ringtones.size() > 0) {
                ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                httpbody.add(new ClsHttpBody("limit",
                        String.valueOf(searchactivity.getResources().
                                getInteger(R.integer.serverurl_scrolllimit))));

                String result = searchactivity.httputility.execute_request(httpbody, true);

                if (result != null && !result.isEmpty()) {
                    if (loadmore_ringtonesjsonarray(result)) {
                        // The full combined list is cached, not the raw page, so the cache matches
                        // what is shown.
                        update_cacheringtones();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4", "run_loadmoreringtones",
                    e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Parses a page and appends it to a copy of list_ringtones. Entries whose id already appears
     * set the duplicated flag.
     */
    private boolean loadmore_ringtonesjsonarray(String jsonarray) {
        try {
            if (list_ringtones != null && jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray ringtonesjsonarray = new JSONArray(jsonarray);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_ringtones = new ArrayList<>(list_ringtones);
                for (int i = 0; i < ringtonesjsonarray.length(); i++) {
                    JSONObject ringtonesjsonobject = ringtonesjsonarray.getJSONObject(i);

                    ClsRingtones ringtones = ringtonesutility.get_ringtonesjson(ringtonesjsonobject, null);
                    // Entries that fail check_ringtonesid are skipped without any duplicate check.
                    if (ringtonesutility.check_ringtonesid(ringtones)) {
                        // Each new entry is compared with every listed id, so a page costs about
                        // page size times list length comparisons.
                        for (int j = 0; j < list_ringtones.size(); j++) {
                            ClsRingtones dup_ringtones = list_ringtones.get(j);
                            if (ringtonesutility.check_ringtonesid(dup_ringtones)) {
                                if (dup_ringtones.get_id().equals(ringtones.get_id())) {
                                    // On a matching id the method returns false before adding this
                                    // entry. Entries of the page added before it stay in the copy.
                                    threadstatusloadmoreringtones.set_duplicated(true);
                                }
                            }
                        }

                        if (threadstatusloadmoreringtones.is_duplicated()) {
                            return false;
                        } else {
                            list_ringtones.add(ringtones);
                        }
                    }
                }
                // Returns true even for an empty page. The handler then sees fewer new items than
                // a page and marks the end of the list.
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab4",
                    "loadmore_ringtonesjsonarray", e.getMessage(), 1, false,
                    searchactivity.activitystatus);
        }
        return false;
    }

    /*--HANDLER--*/
    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. A success stamps the refresh time and replaces the load-more
        // status, which clears its failed flag, duplicated flag and end-of-list time. Both
        // outcomes then rebuild the layout, which also hides the spinner.
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                if (action == 0) {
                    // This timestamp is what resume_threads and initialize_cacheringtones compare
                    // against when deciding whether to reload.
                    threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                    threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                } else if (action == 1) {
                    new ClsError().add_error(searchactivity,"SearchTab4",
                            "handler_initializeringtones", getResources().
                            getString(R.string.handler_error),1, true,
                            searchactivity.activitystatus);
                }

                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab4",
                        "handler_initializeringtones", e.getMessage(),
                        1, true, searchactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main looper after each paging attempt, updating the failed, end-of-list and
     * duplicate state before rebuilding the layout.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Failed is set first and cleared only on success with a non-empty list. After a
                // failure, the next loadmore_ringtones call just clears the flag, and the call
                // after that fetches again.
                threadstatusloadmoreringtones.set_failed(true);
                if (action == 0) {
                    if (list_ringtones != null && list_ringtones.size() > 0) {
                        int ringtonessizebefore = bundle.getInt("ringtonessizebefore");

                        // Example: page size 20, 40 items before and 52 after gives 12 new items.
                        // 12 is below 20, so the end is marked and paging waits for
                        // serverurl_refresh. With 60 after, 20 is not below 20, so nothing is
                        // stamped.
                        if (list_ringtones.size() - ringtonessizebefore <
                                searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            threadstatusloadmoreringtones.get_threadstatus().
                                    set_refresh(System.currentTimeMillis());
                        }
                        threadstatusloadmoreringtones.set_failed(false);
                    }
                } else if (action == 1) {
                    // A repeated id means the server list has shifted. The whole list is reloaded
                    // with forcerefresh, so the limit covers the current length.
                    if (threadstatusloadmoreringtones.is_duplicated()) {
                        ClsThreadUtility.interrupt(searchactivity,
                                threadinitializeringtones, handler_initializeringtones,
                                threadstatusinitializeringtones);
                        ClsThreadUtility.interrupt(searchactivity,
                                threadloadmoreringtones, handler_loadmoreringtones,
                                threadstatusloadmoreringtones.get_threadstatus());

                        threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                        threadinitializeringtones.start();
                    } else {
                        new ClsError().add_error(searchactivity, "SearchTab4",
                                "handler_loadmoreringtones", searchactivity.
                                getResources().getString(R.string.handler_error), 1,
                                true, searchactivity.activitystatus);
                    }
                }

                // Rebuilding the adapter shows the list copy that the paging worker assigned.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab4",
                        "handler_loadmoreringtones", e.getMessage(),
                        1, true, searchactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

}

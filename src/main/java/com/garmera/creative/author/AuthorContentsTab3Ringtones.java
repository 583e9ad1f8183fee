/*
 * Shows the ringtones of the user held by AuthorActivity in a RecyclerView inside a
 * SwipeRefreshLayout. On setup the list is filled from a per-user SharedPreferences cache. On
 * resume or pull-to-refresh, a background thread requests the list from the server, parses it into
 * list_ringtones, caches the raw JSON and posts a result to a main-looper Handler that rebuilds
 * the adapter. Paging follows the same path: loadmore_ringtones sends the current size as an
 * offset, appends non-duplicate items and re-caches the whole list. The threads, handlers and
 * lifecycle methods share list_ringtones and the two status objects, and a sign-in id change seen
 * on resume rebuilds all of them through reinitialize.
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
 * Each lifecycle and helper method catches its own exceptions and reports them through ClsError,
 * so failures are logged instead of being thrown to the framework.
 */
public class AuthorContentsTab3Ringtones extends Fragment {

    /**
     * Set by the cast in onAttach; supplies the user, sign-in state, HTTP utility, refresh
     * timestamps and activitystatus used throughout the fragment.
     */
    private AuthorActivity authoractivity;

    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private AuthorContentsTab3RingtonesAdapter adapter;
    /**
     * False until the first non-empty layout is built; that first build scrolls to the top, and
     * later builds restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    /**
     * Holds the request body, cache file and cache key for the current user; built in
     * initialize_ringtonesvars and cloned before each request, which then adds its own limit
     * fields to the clone.
     */
    public ClsInitializeContentVars initializeringtonesvars;
    public ClsRingtonesUtility ringtonesutility;

    /**
     * Sign-in id recorded when the per-account state was set up, or empty when signed out;
     * check_lastsigninid compares it with the current id to detect an account switch.
     */
    private String lastsigninid;

    /**
     * Null until cache or server data is parsed; the parsers assign a new list rather than editing
     * the existing one.
     */
    private ArrayList<ClsRingtones> list_ringtones;

    private Thread threadinitializeringtones;
    /**
     * Running flag and last refresh time of the initial load; its refresh time is also the
     * baseline that cached data must be newer than.
     */
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Load-more status with failed and duplicated flags plus its own ClsThreadStatus;
     * handler_initializeringtones replaces it with a fresh object after each successful initial
     * load.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;

    @Override
    public void onAttach(Context context) {
        try {
            // The cast throws ClassCastException if the host is not an AuthorActivity; that
            // exception is caught and reported.
            authoractivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onAttach",  e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        try {
            if (adapter != null) { adapter.pause(); }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onPause", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Background work is handed off before the adapter is released.
            destroy_threads();
            if (adapter != null) { adapter.destroy(); }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onDestroy();
    }

    /**
     * Passes both threads, with their handlers and status objects, to ClsThreadUtility.interrupt;
     * used on destroy and at the start of reinitialize.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(authoractivity, threadinitializeringtones,
                    handler_initializeringtones, threadstatusinitializeringtones);
            ClsThreadUtility.interrupt(authoractivity, threadloadmoreringtones,
                    handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "destroy_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // False selects the normal refresh interval, not the force-refresh one.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * Starts a new initial-load thread when the data is stale. If the sign-in id changed,
     * check_lastsigninid has already rebuilt the fragment, and that rebuild calls this method
     * again, so it returns false and nothing more happens here. Otherwise, for a valid user who is
     * not banned, a reload starts when no load is running and one of three conditions holds: the
     * chosen interval has passed since the last refresh, or the ringtone edit timestamp or the
     * user block timestamp is newer than that refresh.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {

                if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user)
                        && !authoractivity.user.is_banned()) {

                    int serverurlrefresh;
                    // Pull-to-refresh uses the force-refresh interval and a regular resume uses
                    // the normal one. For example, with an interval of 3000 ms and a last refresh
                    // 5000 ms ago, the elapsed-time test passes.
                    if (forcerefresh) { serverurlrefresh = getResources().getInteger(R.integer.serverurl_force_refresh); }
                    else { serverurlrefresh = getResources().getInteger(R.integer.serverurl_refresh); }

                    if (!threadstatusinitializeringtones.is_running() && (System.currentTimeMillis() -
                            threadstatusinitializeringtones.get_refresh() > serverurlrefresh ||
                            authoractivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh() ||
                            authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh()))
                    {
                        // Both existing threads go to interrupt before the new one starts. The
                        // return skips the refresh reset below, because the handler ends the
                        // spinner through initialize_layout.
                        ClsThreadUtility.interrupt(authoractivity, threadinitializeringtones,
                                handler_initializeringtones, threadstatusinitializeringtones);
                        ClsThreadUtility.interrupt(authoractivity, threadloadmoreringtones,
                                handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                        threadinitializeringtones = new Thread(runnable_initializeringtones(forcerefresh));
                        threadinitializeringtones.start();
                        return;
                    }
                }
                //if the thread is not started, remove the refreshing state of swiperefreshlayout
                if (forcerefresh) { swiperefreshlayout.setRefreshing(false); }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "resume_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null) { adapter.pause(); }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onStop", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initialize_var must run before initialize_click, because the listener is attached to
            // the swiperefreshlayout that initialize_var looks up.
            view = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
            // Returning null on failure leaves the fragment without a view.
            return null;
        }
    }

    /**
     * Rebuilds the fragment after a sign-in change. It stops the threads, shows the spinner,
     * installs an empty hidden adapter, recreates the per-account state through
     * initialize_signinvar, then reruns resume_threads. Because initialize_signinvar updates
     * lastsigninid first, the nested check_lastsigninid call finds a match and does not call
     * reinitialize again.
     */
    private void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            // A new layout manager from ringtonesutility replaces the old one, which drops its
            // saved scroll state.
            recyclerview.setLayoutManager(ringtonesutility.get_layoutmanager());
            if (adapter != null) { adapter.destroy(); }
            adapter = new AuthorContentsTab3RingtonesAdapter(new ArrayList<>(),
                    authoractivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "reinitialize", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            ringtonesutility = new ClsRingtonesUtility(authoractivity);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_authortab);
            // The spinner is on from the start; initialize_layout turns it off once cached data,
            // server data or the empty state is shown.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_authortab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, the whole-adapter swaps in initialize_layout are not
            // animated.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(ringtonesutility.get_layoutmanager());
            // A null adapter means the first initialize_layout has nothing to destroy.
            adapter = null;
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_authortab);
            textviewempty.setText(getResources().getText(R.string.ringtones_empty));
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_var", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Pull-to-refresh forces a reload. It uses the force-refresh interval and, in
            // run_initializeringtones, a limit that keeps every item already paged in.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                            "onRefresh", e.getMessage(), 2, true, authoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_click", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Resets the per-account state. It records the sign-in id, clears the list and the thread
     * references, and creates fresh status objects. It then loads the user's cached list, or shows
     * the empty layout at once when the user is missing, invalid or banned.
     */
    private void initialize_signinvar() {
        try {
            //check signed in id
            if (authoractivity.signin.is_signedin()) { lastsigninid =authoractivity.signin.get_id(); }
            else { lastsigninid = ""; }
            list_ringtones = null;
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();

            if (authoractivity.intentuserinitialized &&
                    authoractivity.userutility.check_userid(authoractivity.user) &&
                    !authoractivity.user.is_banned()) {

                initialize_ringtonesvars();
                initialize_cacheringtones();

            } else { initialize_layout(); }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_signinvar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Returns true when the current sign-in id (empty when signed out) still equals lastsigninid.
     * On a mismatch it calls reinitialize and returns false so the caller stops. If an exception
     * occurs, it still returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean check = true;
        try {
            String currentsigninid;
            if (authoractivity.signin.is_signedin()) { currentsigninid = authoractivity.signin.get_id(); }
            else { currentsigninid = ""; }
            if (!lastsigninid.equals(currentsigninid)) {
                reinitialize(forcerefresh);
                check = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "check_lastsigninid", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        return check;
    }

    /**
     * The body carries the request name ringtones/get_userringtones under the httpbody_request
     * field, plus the user id. The cache file name is the usertab file prefix joined with the user
     * id, so each author gets a separate file, and the tab-3 key is used inside it.
     */
    private void initialize_ringtonesvars() {
        try {
            initializeringtonesvars = new ClsInitializeContentVars(authoractivity);
            initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request),
                    "ringtones/get_userringtones"));
            initializeringtonesvars.add_httpbody(new ClsHttpBody("user", authoractivity.user.get_id()));
            initializeringtonesvars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) +
                    authoractivity.user.get_id());
            initializeringtonesvars.set_key(getResources().getString(R.string.sharedpreferences_usertab3_key));
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_ringtonesvars", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread: ends the spinner, destroys the old adapter and builds a new one
     * over list_ringtones. When there are items, the first build scrolls to position 0 after 100
     * ms. Later builds save the layout manager state before the adapter swap and restore it
     * afterwards, so the scroll position survives a refresh. When the list is null or empty, an
     * empty adapter is set, the list is hidden and the empty text is shown.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);
            if (adapter != null) { adapter.destroy(); }

            if (list_ringtones != null && list_ringtones.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                //get the recyclerview state position to focus same position after fast refresh
                Parcelable recyclerviewstate = null;

                // The state is saved only after the first build, because the first build scrolls
                // to the top instead.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    //save the recyclerview state
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new AuthorContentsTab3RingtonesAdapter(list_ringtones, authoractivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0),
                            100);
                }
                else if (recyclerviewstate != null) {
                    //restore the recyclerview state after the fast refresh
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }

            } else {
                adapter = new AuthorContentsTab3RingtonesAdapter(new ArrayList<>(),
                        authoractivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Loads this user's cached JSON and uses it only if it is non-empty and was stored later than
     * the current refresh time. A successful parse sets the refresh time to the cache time, so
     * resume_threads measures the interval from when the data was cached. initialize_layout runs
     * even when parsing fails and shows whatever list_ringtones then holds.
     */
    private void initialize_cacheringtones() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity,
                    initializeringtonesvars.get_file());
            String value = sharedpreferences.get_value(initializeringtonesvars.get_key());
            long valuedatetime = sharedpreferences.get_valuedatetime(initializeringtonesvars.get_key());

            if (value != null && !value.isEmpty() && valuedatetime > threadstatusinitializeringtones.get_refresh()) {

                if (initialize_ringtonesjsonarray(value)) { threadstatusinitializeringtones.set_refresh(valuedatetime); }
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_cacheringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Stores the server response unchanged after a successful initial load, so the cache holds
     * exactly the first page or pages the server sent.
     */
    private void update_cacheringtones(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity,
                        initializeringtonesvars.get_file());
                sharedpreferences.set_value(initializeringtonesvars.get_key(), jsonarray);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_cacheringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * After a load-more, rebuilds the JSON from every item through set_ringtonesjson and stores
     * it. The cache then covers all pages loaded so far, not only the last response.
     */
    private void update_cacheringtones() {
        try {
            if (list_ringtones != null) {
                JSONArray jsonarray = new JSONArray();
                for (int r = 0; r < list_ringtones.size(); r++) {
                    jsonarray.put(ringtonesutility.set_ringtonesjson(list_ringtones.get(r)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity,
                        initializeringtonesvars.get_file());
                sharedpreferences.set_value(initializeringtonesvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "update_cacheringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Body of the initial-load thread. It tries run_initializeringtones once; on failure it waits
     * serverurl_sleep ms and tries once more. It sends action 0 for success or 1 for failure to
     * handler_initializeringtones, and an exception also sends 1. The running flag is cleared at
     * the end, after the message is sent.
     */
    private Runnable runnable_initializeringtones(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializeringtones.set_running(true);

                // Action 0 signals success; the handler then stamps the refresh time and resets
                // the load-more status.
                if (run_initializeringtones(forcerefresh)) { bundle.putInt("action", 0); }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializeringtones(forcerefresh)) { bundle.putInt("action", 0); }
                    else { bundle.putInt("action", 1); }
                }

                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);

                new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                        "runnable_initializeringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            threadstatusinitializeringtones.set_running(false);
        };
    }

    /**
     * Requests the list with a limit. Normally this is serverurl_scrolllimit; on a forced refresh
     * with more items than that, it is the current size, so already paged-in items are kept. For
     * example, with a scroll limit of 20 and 45 items loaded, a forced refresh asks for 45, while
     * an unforced call or a list of 12 asks for 20. Returns false on an empty response, a parse
     * failure or an exception.
     */
    private boolean run_initializeringtones(boolean forcerefresh) {
        try {
            int limit;
            if (list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) &&
                    forcerefresh) { limit = list_ringtones.size(); }
            else { limit = getResources().getInteger(R.integer.serverurl_scrolllimit); }

            // The limit is added to the body list taken from a clone, not to the list held by
            // initializeringtonesvars.
            ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String jsonarray = authoractivity.httputility.execute_request(httpbody, true);
            if (jsonarray != null && !jsonarray.isEmpty()) {
                // The cache is written only when the response parses, so a malformed reply leaves
                // the previous cache in place.
                if (initialize_ringtonesjsonarray(jsonarray)) {
                    update_cacheringtones(jsonarray);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "run_initializeringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Parses a JSON array into a new list, assigning list_ringtones before the loop; each object
     * goes through get_ringtonesjson with a null second argument. An empty array gives an empty
     * list and returns true. Null or empty input, or an exception, returns false, and an exception
     * mid-loop leaves list_ringtones partly filled.
     */
    private boolean initialize_ringtonesjsonarray(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray jsonarrayringtones = new JSONArray(jsonarray);
                list_ringtones = new ArrayList<>();
                for (int r = 0; r < jsonarrayringtones.length(); r++) {
                    JSONObject jsonobject = jsonarrayringtones.getJSONObject(r);
                    ClsRingtones ringtones = ringtonesutility.get_ringtonesjson(jsonobject, null);
                    list_ringtones.add(ringtones);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "initialize_ringtonesjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Starts a load-more thread only when neither thread is running and the load-more status
     * passes the same staleness test as resume_threads, using the normal interval. The load-more
     * refresh time is stamped only after a page comes back shorter than the scroll limit. After
     * such a page, further paging waits for the interval or for a newer edit or block timestamp.
     */
    public void loadmore_ringtones() {
        try {
            //start loading more only if no thread is running and the refresh interval has passed
            if (!threadstatusloadmoreringtones.get_threadstatus().is_running() &&
                    !threadstatusinitializeringtones.is_running() &&
                    (System.currentTimeMillis() - threadstatusloadmoreringtones.get_threadstatus().get_refresh() >
                            authoractivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            authoractivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() ||
                            authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh())) {
                // A failed or duplicated status blocks the start. Such a call only clears the
                // failed flag, so the following call may try again. The duplicated flag stays set
                // until a successful initial load replaces the whole status object.
                if (!threadstatusloadmoreringtones.is_failed() && !threadstatusloadmoreringtones.is_duplicated()) {
                    ClsThreadUtility.interrupt(authoractivity, threadinitializeringtones,
                            handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmoreringtones,
                            handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                    threadloadmoreringtones = new Thread(runnable_loadmoreringtones);
                    threadloadmoreringtones.start();
                } else {
                    // reset the failed flag for the next call
                    threadstatusloadmoreringtones.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "loadmore_ringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Body of the load-more thread. It records the size before loading so the handler can count
     * the new items. It tries once, and retries after serverurl_sleep only when the failure was
     * not caused by a duplicate. If list_ringtones is null, no message is sent.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmoreringtones.get_threadstatus().set_running(true);

                if (list_ringtones != null) {

                    int beforesize = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", beforesize);
                    } else {
                        if (!threadstatusloadmoreringtones.is_duplicated()) {
                            Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoreringtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", beforesize);
                            } else { bundle.putInt("action", 1); }
                        } else { bundle.putInt("action", 1); }
                    }
                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);

                new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                        "runnable_loadmoreringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };

    /**
     * Requests the next page, using the current size as lastlimit and serverurl_scrolllimit as
     * limit. For example, with 40 items and a scroll limit of 20, it sends lastlimit 40 and limit
     * 20. It needs a non-empty list, and a successful merge re-caches the whole list.
     */
    private boolean run_loadmoreringtones() {
        try {
            if (list_ringtones != null && list_ringtones.size() > 0) {
                ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                httpbody.add(new ClsHttpBody("limit",
                        String.valueOf(authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonarray = authoractivity.httputility.execute_request(httpbody, true);
                if (jsonarray != null && !jsonarray.isEmpty()) {
                    if (loadmore_ringtonesjsonarray(jsonarray)) {
                        update_cacheringtones();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "run_loadmoreringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Main-thread result of the initial load. On success it stamps the refresh time and replaces
     * the load-more status, which clears the failed and duplicated flags and the load-more refresh
     * time, so paging starts over from the new list. On failure it reports handler_error. In both
     * cases the layout is rebuilt.
     */
    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                                "handler_initializeringtones", getResources().getString(R.string.handler_error),
                                1, true, authoractivity.activitystatus);
                        break;
                }
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                        "handler_initializeringtones", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Main-thread result of a load-more. The failed flag is set first and cleared only when action
     * 0 arrives with a non-empty list, so any other outcome blocks the next loadmore_ringtones
     * call once. A page that adds fewer items than the scroll limit stamps the load-more refresh
     * time; for example, with a limit of 20, a size of 40 before and 47 after gives 7, which is
     * below 20.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                //mark as failed until a successful load clears it
                threadstatusloadmoreringtones.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_ringtones != null && list_ringtones.size() > 0) {

                            int beforesize = bundle.getInt("ringtonessizebefore");
                            int afterloadmoresize = list_ringtones.size() - beforesize;

                            if (afterloadmoresize < authoractivity.getResources()
                                    .getInteger(R.integer.serverurl_scrolllimit)) {

                                threadstatusloadmoreringtones.get_threadstatus().set_refresh(
                                        System.currentTimeMillis());
                            }
                            threadstatusloadmoreringtones.set_failed(false);
                        }
                        break;
                    case 1:
                        //inspect the duplicated case
                        if (threadstatusloadmoreringtones.is_duplicated()) {

                            // A duplicate starts a forced full reload instead of an error report;
                            // when that reload succeeds, its handler replaces the load-more status
                            // and so clears the duplicated flag.
                            ClsThreadUtility.interrupt(authoractivity, threadinitializeringtones,
                                    handler_initializeringtones, threadstatusinitializeringtones);
                            ClsThreadUtility.interrupt(authoractivity, threadloadmoreringtones,
                                    handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                            threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                            threadinitializeringtones.start();

                        } else {
                            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                                    "handler_loadmoreringtones", authoractivity.getResources().getString(R.string.handler_error),
                                    1, true, authoractivity.activitystatus);
                        }
                        break;
                }
                // The layout is rebuilt after every outcome; on success this shows the merged list
                // at the saved scroll position.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                        "handler_loadmoreringtones", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Appends a page to a copy of the list, skipping items that fail check_ringtonesid. Each new
     * id is compared against every item in the copy, including items added earlier from the same
     * page. On the first match the duplicated flag is set, list_ringtones becomes the copy with
     * the items added up to that point, and false is returned. For example, existing ids A and B
     * with a page of C, B, D give A, B, C and false.
     */
    private boolean loadmore_ringtonesjsonarray(String jsonarray) {
        try {
            if (list_ringtones != null && jsonarray != null && !jsonarray.isEmpty()) {

                JSONArray jsonarrayringtones = new JSONArray(jsonarray);

                ArrayList<ClsRingtones> list = new ArrayList<>(list_ringtones);

                for (int r = 0; r < jsonarrayringtones.length(); r++) {

                    JSONObject jsonobject = jsonarrayringtones.getJSONObject(r);
                    ClsRingtones ringtones = ringtonesutility.get_ringtonesjson(jsonobject, null);

                    if (ringtonesutility.check_ringtonesid(ringtones)) {

                        //check the duplicate ringtones case
                        for (int i = 0; i < list.size(); i++) {

                            ClsRingtones duplicatedringtones = list.get(i);
                            if (ringtonesutility.check_ringtonesid(duplicatedringtones) &&
                                    duplicatedringtones.get_id().equals(ringtones.get_id())) {

                                threadstatusloadmoreringtones.set_duplicated(true);
                            }
                        }

                        if (threadstatusloadmoreringtones.is_duplicated()) { list_ringtones = list; return false; }
                        else { list.add(ringtones); }
                    }
                }
                // The copy replaces list_ringtones only after the whole page has been merged
                // without a duplicate.
                list_ringtones = list;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, AuthorContentsTab3Ringtones.class.getSimpleName(),
                    "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }
}

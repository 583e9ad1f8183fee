/*
 * Shows, in a pull-to-refresh list, the ringtones returned by the server's
 * ringtones/get_followingringtones request for the signed-in user, with the host RingtonesActivity
 * supplying sign-in, HTTP, JSON mapping and refresh timestamps. When the view is created the
 * fragment shows the cached JSON for the current order. onResume or a swipe may then start a
 * background thread that fetches the first page and posts to a main-looper handler, which rebuilds
 * the adapter. loadmore_ringtones runs a second thread that appends the next page by offset and
 * falls back to a full reload when a returned id is already listed. A change of signed-in id tears
 * down both threads and all state before anything else runs.
 */
package com.garmera.creative.ringtones;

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
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The worker threads write list_ringtones and the status objects, and the two main-looper handlers
 * read them; when state must start over, each status object is replaced with a new one rather than
 * reset.
 */
public class RingtonesTab3 extends Fragment {

    /**
     * Root view inflated in onCreateView; initialize_var looks up each widget inside it.
     */
    private View view;

    /**
     * Host activity cast in onAttach; the methods reach sign-in, HTTP, parsing, the layout manager
     * and the refresh timestamps through it.
     */
    private RingtonesActivity ringtonesactivity;

    /**
     * Request template (request name and order) plus the shared-preferences file and key used for
     * the cache; built only while signed in, and each fetch appends its own limit fields to a
     * clone of it.
     */
    public ClsInitializeContentVars initializeringtonesvars;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private RingtonesTab3Adapter adapter;
    /**
     * False until the first non-empty list is shown; afterwards initialize_layout keeps the scroll
     * position across adapter rebuilds instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Sign-in id the current state was built for; compared on every resume to detect sign-in,
     * sign-out or an account switch.
     */
    private String lastsigninid;
    /**
     * Null until a cache or server response is parsed; the workers assign a new list to it rather
     * than editing the shown one.
     */
    private ArrayList<ClsRingtones> list_ringtones;
    private Thread threadinitializeringtones;
    /**
     * Status of the first-page thread; its refresh time gates new fetches, and the object's
     * identity marks which run a handler message belongs to.
     */
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Load-more state: a thread status plus failed and duplicated flags; replaced with a fresh
     * object after each successful first-page load.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;

    @Override
    public void onAttach(Context context) {
        try {
            // The cast gives access to the activity's signin, httputility, ringtonesutility and
            // refresh trackers that the rest of the class relies on.
            ringtonesactivity = (RingtonesActivity) context;
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onAttach",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onAttach(context);
    }
    @Override
    public void onPause() {
        try {
            // The adapter is null until the first layout is built, so pausing is skipped before
            // then; onStop repeats the same pause.
            if(adapter != null)
                adapter.pause();
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onPause",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        try {
            // Stops both worker threads first, then releases the adapter if a layout was ever
            // built.
            destroy_threads();
            if(adapter != null)
                adapter.destroy();
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onDestroy",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onDestroy();
    }
    private void destroy_threads() {
        try {
            // ClsThreadUtility.interrupt receives each thread with its handler and status; the
            // load-more status is unwrapped to its inner thread status.
            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);

            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "destroy_threads",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    @Override
    public void onResume() {
        try {
            // Not forced: a fetch starts only if the last refresh is older than serverurl_refresh
            // or the activity recorded a newer edit, follower or block change.
            resume_threads(false);
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onResume",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onResume();
    }
    private void resume_threads(boolean forcerefresh) {
        try {
            // A changed sign-in id makes check_lastsigninid rebuild everything through
            // reinitialize, which calls back into this method, so this pass does nothing more.
            if(check_lastsigninid(forcerefresh)) {
                if (ringtonesactivity.signin.is_signedin()) {
                    // Forced refreshes compare against the separate serverurl_force_refresh
                    // threshold instead of serverurl_refresh.
                    int refresh = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) :
                            getResources().getInteger(R.integer.serverurl_refresh);

                    // While a first-page thread runs nothing new starts; with forcerefresh the
                    // spinner is then turned off below even though that thread will still post its
                    // result.
                    if (!threadstatusinitializeringtones.is_running()) {
                        // Worked case: if the threshold were 60000 and the last refresh 90000 ms
                        // ago, 90000 > 60000 starts a fetch; an activity edit, follower or block
                        // timestamp later than the last refresh also starts one.
                        if ((System.currentTimeMillis() - threadstatusinitializeringtones.get_refresh()) > refresh ||
                                ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh() ||
                                ringtonesactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializeringtones.get_refresh() ||
                                ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh()) {

                            // The load-more thread is stopped as well, since a new first page
                            // replaces the list it would append to.
                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);

                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                            // The runnable captures the current status object at this point, and
                            // the handler later compares it against msg.obj.
                            threadinitializeringtones = new Thread(runnable_initializeringtones(forcerefresh));
                            threadinitializeringtones.start();
                            // Returning leaves the spinner on; the handler's call to
                            // initialize_layout turns it off.
                            return;
                        }
                    }
                }

                // Reached when no fetch was started, so a swipe's spinner is cleared here; a
                // non-forced resume leaves the spinner as initialize_layout last set it.
                if (forcerefresh)
                    swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "resume_threads",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    @Override
    public void onStop() {
        try {
            if (adapter != null)
                adapter.pause();
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onStop",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view must exist before initialize_var runs, and initialize_click needs the
            // widgets that initialize_var looked up.
            view = inflater.inflate(R.layout.ringtones_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onCreateView",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
            // After an error is logged the fragment is left without a view.
            return null;
        }
    }
    /**
     * Rebuilds the tab for the current sign-in: threads stopped, an empty invisible list under a
     * running spinner, state and cache reloaded, then a fetch considered; check_lastsigninid calls
     * it when the account changes.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());

            if(adapter != null)
                adapter.destroy();

            adapter = new RingtonesTab3Adapter(new ArrayList<>(), ringtonesactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // initialize_signinvar updates lastsigninid first, so the resume_threads call after it
            // passes check_lastsigninid instead of looping back into reinitialize.
            initialize_signinvar();

            resume_threads(forcerefresh);
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "reinitialize",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_ringtonestab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_ringtonestab);
            // The list is updated by swapping in a whole new adapter rather than by item changes,
            // and item animations are switched off.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());
            adapter = null;
            // Reset so the first non-empty list shown scrolls to the top instead of restoring a
            // saved position.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_ringtonestab);

            // Loads state for whoever is signed in now; this can already show cached items before
            // onResume runs.
            initialize_signinvar();
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_var",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    private void initialize_click() {
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // A swipe forces this tab's refresh and also asks the activity to refresh its
                    // own threads.
                    resume_threads(true);
                    ringtonesactivity.resume_threads(true);
                } catch (Exception err) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onRefresh",
                            err.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(v -> {
                try {
                    // Only signed-out users are sent to SignInActivity; when signed in, the empty
                    // text just reports no ringtones and a click does nothing.
                    if (!ringtonesactivity.signin.is_signedin()) {
                        startActivity(new Intent(ringtonesactivity, SignInActivity.class));
                    }
                } catch (Exception err) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "onClick",
                            err.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_click",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    private void initialize_signinvar() {
        try {
            // Records the id this state belongs to, built the same way check_lastsigninid builds
            // its value, so the two compare equal for an unchanged account.
            if (ringtonesactivity.signin.is_signedin())
                lastsigninid = ringtonesactivity.signin.get_id();
            else
                lastsigninid = "";

            // Clearing the list and replacing both status objects discards the old refresh times
            // and the failed and duplicated flags.
            list_ringtones = null;
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();

            // Signed in: set up the request and show any cached list; signed out:
            // initialize_layout sees a null list and shows the sign-in prompt.
            if (ringtonesactivity.signin.is_signedin()) {
                initialize_ringtonesvars();
                initialize_cacheringtones();
            } else {
                initialize_layout();
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_signinvar",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    private boolean check_lastsigninid(boolean forcerefresh) {
        // Defaults to true, so an exception during the check lets resume_threads continue as if
        // the id had not changed.
        boolean check = true;
        try {

            String signinid;
            if (ringtonesactivity.signin.is_signedin())
                signinid = ringtonesactivity.signin.get_id();
            else
                signinid = "";

            // Any difference counts, including sign-in and sign-out; reinitialize runs with the
            // same forcerefresh the caller asked for.
            if (!lastsigninid.equals(signinid)) {
                check = false;
                reinitialize(forcerefresh);
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "check_lastsigninid",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        return check;
    }
    private void initialize_ringtonesvars() {
        try {
            initializeringtonesvars = new ClsInitializeContentVars(ringtonesactivity);
            // The request name field comes from a string resource and selects the followed-users
            // ringtones call; the activity's current order is sent with it.
            initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "ringtones/get_followingringtones"));
            initializeringtonesvars.add_httpbody(new ClsHttpBody("order", String.valueOf(ringtonesactivity.order)));
            initializeringtonesvars.set_file(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            // The order is appended to the key, so each order keeps its own cached list in the
            // same preferences file; e.g. order 2 reads and writes the key followed by 2.
            initializeringtonesvars.set_key(getResources().getString(R.string.sharedpreferences_ringtonestab3_key) + ringtonesactivity.order);
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_ringtonesvars",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    private void initialize_layout() {
        try {
            // Each layout pass ends the spinner, whether it follows a fetch, a cached load or a
            // sign-out.
            swiperefreshlayout.setRefreshing(false);

            if (adapter != null)
                adapter.destroy();

            // A non-empty list is shown; a null or empty list shows the empty-state text instead.
            if (list_ringtones != null && list_ringtones.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable parcelable = null;
                // The scroll state is captured before the new adapter is attached, and only once a
                // first list has been shown.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    parcelable = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new RingtonesTab3Adapter(list_ringtones, ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The first list shown is scrolled to position 0 after a 100 ms delay; later
                    // rebuilds restore the saved state instead.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if (parcelable != null)
                        recyclerview.getLayoutManager().onRestoreInstanceState(parcelable);
                }
            } else {
                adapter = new RingtonesTab3Adapter(new ArrayList<>(), ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
                // Signed in with nothing to show gives ringtones_empty; signed out gives a prompt
                // whose click opens SignInActivity.
                if (ringtonesactivity.signin.is_signedin())
                    textviewempty.setText(getResources().getText(R.string.ringtones_empty));
                else
                    textviewempty.setText(getResources().getText(R.string.ringtones_emptyfriends_signin));
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_layout",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    /**
     * Runs on the main thread with the result of a first-page thread, action 0 for success and 1
     * for failure; both end in initialize_layout, which stops the spinner and redraws from
     * list_ringtones.
     */
    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A message from a thread started for an earlier state is dropped.
                if (msg.obj != threadstatusinitializeringtones)
                    return;
                int action = msg.getData().getInt("action");

                switch (action) {
                    // Success stamps the refresh time that resume_threads compares against and
                    // replaces the load-more state, so load-more starts afresh for the new list.
                    case 0:
                        threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        // Failure logs handler_error and still redraws, so whatever list_ringtones
                        // holds stays on screen.
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "handler_initializeringtones",
                                getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        break;
                }

                initialize_layout();
            } catch (Exception err) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "handler_initializeringtones",
                        err.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    private Runnable runnable_initializeringtones(boolean forcerefresh) {
        // Read here, on the calling thread, so the message carries the status that was current
        // when the thread was created, not whatever the field holds later.
        ClsThreadStatus threadstatus = threadstatusinitializeringtones;
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            message.obj = threadstatus;

            try {
                threadstatus.set_running(true);

                // One retry after sleeping serverurl_sleep milliseconds; a second failure reports
                // action 1.
                if (run_initializeringtones(forcerefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeringtones(forcerefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
            } catch (Exception err) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);

                new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "runnable_initializeringtones",
                        err.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }

            // Cleared only after the message is posted, so is_running stays true until the run has
            // ended.
            threadstatus.set_running(false);
        };
    }
    private boolean run_initializeringtones(boolean forcerefresh) {
        try {
            int searchlimit;
            // A forced refresh of a list longer than one page asks for the whole current length so
            // scrolled-in pages stay loaded: with scrolllimit 20 and 45 items the limit is 45;
            // with 15 items or no force it is 20.
            if (list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh)
                searchlimit = list_ringtones.size();
            else
                searchlimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The limit is appended to the body list taken from a clone of the template, and
            // execute_request blocks this worker thread until it returns the response.
            ArrayList<ClsHttpBody> httpbody_list = initializeringtonesvars.clone().get_httpbody();

            httpbody_list.add(new ClsHttpBody("limit", String.valueOf(searchlimit)));

            String response = ringtonesactivity.httputility.execute_request(httpbody_list, true);
            if (response != null) {
                if (!response.isEmpty()) {
                    // The thread check drops responses from a thread that has since been replaced
                    // in threadinitializeringtones, so a stale run overwrites neither
                    // list_ringtones nor the cache.
                    if (Thread.currentThread() == threadinitializeringtones && initialize_ringtonesjsonarray(response)) {

                        // The raw response is cached as it came, since it holds exactly the list
                        // just parsed.
                        update_cacheringtones(response);

                        return true;
                    }
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "run_initializeringtones",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
        return false;
    }
    private boolean initialize_ringtonesjsonarray(String jsonstring) {
        try {
            if (jsonstring != null) {
                if (!jsonstring.isEmpty()) {
                    // A malformed string throws here and false is returned; an empty array gives
                    // an empty list and true, which initialize_layout shows as the empty state.
                    JSONArray jsonarray = new JSONArray(jsonstring);

                    // The list is replaced, not merged: a first page or cache load discards any
                    // pages loaded by scrolling.
                    list_ringtones = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject json = jsonarray.getJSONObject(i);

                        // Each element goes through the activity's shared mapping, the same one
                        // load-more uses for its pages.
                        ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(json, null);

                        list_ringtones.add(ringtones);
                    }
                    return true;
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_ringtonesjsonarray",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
        return false;
    }
    /**
     * Fetches the next page. Runs only when neither thread is busy and the load-more refresh
     * window has passed or the activity saw a newer edit, follower or block change; that refresh
     * time is stamped only when a page came back short, so it throttles calls once the end is
     * reached.
     */
    public void loadmore_ringtones() {
        try {
            if(!threadstatusloadmoreringtones.get_threadstatus().is_running()) {
                if (!threadstatusinitializeringtones.is_running()) {
                    if ((System.currentTimeMillis() - threadstatusloadmoreringtones.get_threadstatus().get_refresh()) > ringtonesactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() ||
                            ringtonesactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() ||
                            ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh()) {

                        // After a failure or a duplicate no thread starts; failed is cleared here
                        // so the following call may retry, while duplicated stays set until a
                        // first-page load replaces the status.
                        if (!threadstatusloadmoreringtones.is_failed() && !threadstatusloadmoreringtones.is_duplicated()) {

                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);

                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                            // The same Runnable instance serves every load-more thread; its state
                            // lives in the fields, not in the runnable.
                            threadloadmoreringtones = new Thread(runnable_loadmoreringtones);
                            threadloadmoreringtones.start();
                        } else {
                            threadstatusloadmoreringtones.set_failed(false);
                        }
                    }
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "loadmore_ringtones",
                    err.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }
    /**
     * Main-thread handler for load-more results. It does not check msg.obj, and it sets failed
     * before looking at the action, so only a success with a non-empty list clears it.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                threadstatusloadmoreringtones.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_ringtones != null && list_ringtones.size() > 0) {
                            int ringtonessizebefore = bundle.getInt("ringtonessizebefore");
                            // A page shorter than scrolllimit marks the end: e.g. scrolllimit 20,
                            // 40 items before and 52 after gives 12 < 20, so the refresh time is
                            // stamped and loadmore_ringtones waits for the refresh window.
                            if ((list_ringtones.size() - ringtonessizebefore) < ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmoreringtones.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmoreringtones.set_failed(false);
                        }
                        break;
                    case 1:
                        // A repeated id triggers a forced first-page reload, which asks for as
                        // many items as are currently listed instead of appending another page.
                        if (threadstatusloadmoreringtones.is_duplicated()) {
                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);

                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                            threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                            threadinitializeringtones.start();
                        } else {
                            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "handler_loadmoreringtones",
                                    ringtonesactivity.getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        }
                        break;
                }

                // Redraws after each result; initialize_layout rebuilds the adapter from
                // list_ringtones and keeps the scroll position.
                initialize_layout();
            } catch (Exception err) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "handler_loadmoreringtones",
                        err.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Marks load-more as running so loadmore_ringtones will not start a second thread
                // meanwhile.
                threadstatusloadmoreringtones.get_threadstatus().set_running(true);

                // With no list yet nothing is sent to the handler; the run just ends and clears
                // the running flag.
                if (list_ringtones != null) {
                    // The size before the request goes to the handler, which subtracts it from the
                    // new size to count the items that arrived.
                    int ringtonessizebefore = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                    } else {
                        // A duplicate skips the sleep and retry and reports action 1 straight
                        // away, which the handler turns into a full reload.
                        if (!threadstatusloadmoreringtones.is_duplicated()) {
                            Thread.sleep(ringtonesactivity.getResources().getInteger(R.integer.serverurl_sleep));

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
            } catch (Exception err) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);

                new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "runnable_loadmoreringtones",
                        err.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }
            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };
    private boolean run_loadmoreringtones() {
        try {
            if (list_ringtones != null) {
                if (list_ringtones.size() > 0) {
                    ArrayList<ClsHttpBody> httpbody_list = initializeringtonesvars.clone().get_httpbody();

                    // lastlimit carries the current count, e.g. 40 items listed sends 40, and
                    // limit asks for one page of scrolllimit items.
                    httpbody_list.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                    httpbody_list.add(new ClsHttpBody("limit", String.valueOf(ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                    String response = ringtonesactivity.httputility.execute_request(httpbody_list, true);
                    if (response != null) {
                        if (!response.isEmpty()) {
                            if (loadmore_ringtonesjsonarray(response)) {

                                // The cache is rewritten from the whole merged list, since the
                                // response holds only the new page.
                                update_cacheringtones();

                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "run_loadmoreringtones",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
        return false;
    }
    private boolean loadmore_ringtonesjsonarray(String jsonstring) {
        try {
            if (list_ringtones != null) {
                if (jsonstring != null) {
                    if (!jsonstring.isEmpty()) {
                        JSONArray array = new JSONArray(jsonstring);
                        // Works on a copy and assigns it to list_ringtones only when finished or
                        // on a duplicate, so the list is not changed mid-scan.
                        ArrayList<ClsRingtones> list = new ArrayList<>(list_ringtones);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);

                            ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(json, null);

                            // Items failing check_ringtonesid are skipped with no duplicate check.
                            if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtones)) {
                                for (int n = 0; n < list.size(); n++) {
                                    ClsRingtones updlist = list.get(n);

                                    if (ringtonesactivity.ringtonesutility.check_ringtonesid(updlist)) {
                                        // A match sets duplicated; the scan goes on through the
                                        // list, but one match is enough to stop below.
                                        if (updlist.get_id().equals(ringtones.get_id())) {
                                            threadstatusloadmoreringtones.set_duplicated(true);
                                        }
                                    }
                                }

                                if (threadstatusloadmoreringtones.is_duplicated()) {
                                    // On a duplicate the items added before it are kept in
                                    // list_ringtones and false is returned, so the worker reports
                                    // failure and the handler reloads.
                                    list_ringtones = list;
                                    return false;
                                }

                                list.add(ringtones);
                            }
                        }
                        list_ringtones = list;
                        return true;
                    }
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "loadmore_ringtonesjsonarray",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
        return false;
    }
    /**
     * Caches the server's first-page response as received under the order-specific key.
     */
    private void update_cacheringtones(String jsonstring) {
        try {
            if (jsonstring != null) {
                if (!jsonstring.isEmpty()) {
                    ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                    sharedpreferences.set_value(initializeringtonesvars.get_key(), jsonstring);
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "update_cacheringtones",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }
    /**
     * Used after load-more: maps each item back to JSON so the cache matches the full list on
     * screen.
     */
    private void update_cacheringtones() {
        try {
            if (list_ringtones != null) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < list_ringtones.size(); i++) {
                    JSONObject jsonObject = ringtonesactivity.ringtonesutility.set_ringtonesjson(list_ringtones.get(i));
                    array.put(jsonObject);
                }
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                sharedpreferences.set_value(initializeringtonesvars.get_key(), array.toString());
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "update_cacheringtones",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }
    /**
     * Shows the cached list, if any, before the network is tried.
     */
    private void initialize_cacheringtones() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
            String jsonstringsharedpreferences = sharedpreferences.get_value(initializeringtonesvars.get_key());
            long lastdatetime = sharedpreferences.get_valuedatetime(initializeringtonesvars.get_key());

            if (jsonstringsharedpreferences != null) {
                if (!jsonstringsharedpreferences.isEmpty()) {
                    // Only cache written after the last recorded refresh is used; on success the
                    // refresh time takes the cache's time, so resume_threads fetches once that
                    // data is older than the refresh window or an activity change is newer.
                    if (lastdatetime > threadstatusinitializeringtones.get_refresh()) {
                        if (initialize_ringtonesjsonarray(jsonstringsharedpreferences)) {
                            threadstatusinitializeringtones.set_refresh(lastdatetime);
                        }
                        // Runs even when parsing failed, so the tab still leaves its loading
                        // state.
                        initialize_layout();
                    }
                }
            }
        } catch (Exception err) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3", "initialize_cacheringtones",
                    err.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }
}

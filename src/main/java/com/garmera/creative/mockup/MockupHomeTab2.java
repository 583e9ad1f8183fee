/*
 * A tab fragment that shows the signed-in user's feed of mockups, requested from the server as
 * "mockup/get_followingmockup" in the activity's current order, and shows a sign-in prompt when
 * signed out. The list is first filled from a shared-preferences cache, then refreshed by a
 * background thread whose result goes through a main-looper Handler that redraws the RecyclerView.
 * A second thread appends further pages as the user scrolls, checking for duplicate ids and
 * falling back to a forced full reload when it finds one. Both workers share list_mockup and their
 * status objects, and every entry point first compares the current sign-in id with lastsigninid,
 * rebuilding all state when the account has changed.
 */
package com.garmera.creative.mockup;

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
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The no-argument constructor lets the system recreate the fragment; all setup happens in onAttach
 * and onCreateView.
 */
public class MockupHomeTab2 extends Fragment {

    public MockupHomeTab2() {
    }

    /**
     * Host activity, cast in onAttach; supplies sign-in state, the HTTP and mockup utilities, the
     * refresh timestamps and the current order.
     */
    private MockupHomeActivity mockuphomeactivity;
    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;

    /**
     * Sign-in id the current state was built for, or "" when signed out; check_lastsigninid
     * compares it with the live id to detect an account change.
     */
    private String lastsigninid;
    /**
     * Null until a parse succeeds; the parsing methods assign a whole new list rather than editing
     * the one the adapter already holds.
     */
    private ArrayList<ClsMockup> list_mockup;
    private Thread threadinitializemockup;
    /**
     * Its refresh time marks how fresh the shown data is; it is set from the cache timestamp or
     * from the clock after a successful fetch, and resume_threads compares against it.
     */
    public ClsThreadStatus threadstatusinitializemockup;
    /**
     * Holds the base request body and the cache file and key; every request clones it and adds its
     * own paging fields.
     */
    public ClsInitializeContentVars initializemockupvars;
    private Thread threadloadmoremockup;
    /**
     * Besides running and refresh time, carries the failed and duplicated flags that gate
     * loadmore_mockup.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoremockup;
    /**
     * Stays false until the first non-empty layout; after that, scroll position is saved and
     * restored across adapter swaps.
     */
    private boolean initializerecyclerviewstate;
    /**
     * When true, the next resume_threads clears it and reloads the list from the cache before the
     * refresh check.
     */
    public boolean showingmockupcard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Throws ClassCastException when the host is not a MockupHomeActivity.
            mockuphomeactivity = (MockupHomeActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onAttach", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onDestroy", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Called on destroy and before reinitialize replaces the status objects, while the fields
     * still point at the current threads.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(mockuphomeactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
            ClsThreadUtility.interrupt(mockuphomeactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","destroy_threads", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onResume", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * Checks the sign-in first; on a change, reinitialize does the work and this call ends.
     * Otherwise, when signed in, starts a first-page fetch if none is running and the data is
     * stale or the activity reports a newer edit, follower or block change.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if(check_lastsigninid(forcerefresh)) {
                if(mockuphomeactivity.signin.is_signedin()) {
                    // Picks serverurl_force_refresh for pull-to-refresh and serverurl_refresh
                    // otherwise, both in milliseconds against System.currentTimeMillis.
                    int refresh = (forcerefresh) ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    if(showingmockupcard) {
                        showingmockupcard = false;
                        initialize_cachemockup();
                    }

                    // For example, with an interval of 60000 and a last refresh 70000 ms ago, the
                    // first clause is true and a fetch starts; at 30000 ms ago one only starts if
                    // an activity timestamp is later than the last refresh.
                    if(!threadstatusinitializemockup.is_running() &&
                            (System.currentTimeMillis() - threadstatusinitializemockup.get_refresh() > refresh || //interval of update
                                    mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > threadstatusinitializemockup.get_refresh() || //mockup create || Edit || delete
                                    mockuphomeactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializemockup.get_refresh() || //other user unfollowing
                                    mockuphomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializemockup.get_refresh())) {
                        // Both workers are stopped before a new fetch because both write
                        // list_mockup.
                        ClsThreadUtility.interrupt(mockuphomeactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                        ClsThreadUtility.interrupt(mockuphomeactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
                        // Always passes false, so run_initializemockup asks for
                        // serverurl_scrolllimit items; the forced form is used only after a
                        // duplicate during load-more.
                        threadinitializemockup = new Thread(runnable_initializemockup(false));
                        threadinitializemockup.start();
                        // Returning leaves the spinner running; the handler's initialize_layout
                        // stops it when the fetch ends.
                        return;
                    }
                }

                // No fetch was started, so a pull-to-refresh spinner is stopped here; in the
                // non-forced path the spinner is left as it is.
                if(forcerefresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","resume_threads", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflated without attaching to the container; the fragment manager attaches the
            // returned view.
            view = inflater.inflate(R.layout.mockup_home_tab, container,false);
            initialize_var();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onCreateView", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
            // On failure the fragment returns no view.
            view = null;
        }

        return view;
    }

    /**
     * Resets the list to an empty adapter with the spinner showing, rebuilds per-user state and
     * resumes. Since initialize_signinvar updates lastsigninid first, the check inside
     * resume_threads then matches and does not call back into this method.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();

            //reset recyclerview
            swiperefreshlayout.setRefreshing(true);
            // A new layout manager discards the previous scroll position.
            recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());
            MockupHomeTab2Adapter mockuphometab2adapter = new MockupHomeTab2Adapter(new ArrayList<>(), mockuphomeactivity,this);
            recyclerview.setAdapter(mockuphometab2adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","reinitialize", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_mockuphometab);
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_mockuphometab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());
            // Reset so the first non-empty layout scrolls to the top instead of restoring an old
            // position.
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_mockuphometab);

            // Must follow the view lookups, since it may call initialize_layout, which uses those
            // views.
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_var", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            //refresh
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    mockuphomeactivity.resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onRefresh", e.getMessage(),
                            2,true,mockuphomeactivity.activitystatus);
                }
            });

            // The empty text opens sign-in only while signed out; when signed in, taps are
            // ignored.
            textviewempty.setOnClickListener(view -> {
                try {
                    if(!mockuphomeactivity.signin.is_signedin()) {
                        startActivity(new Intent(mockuphomeactivity, SignInActivity.class));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","onClick", e.getMessage(),
                            2,true,mockuphomeactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_click", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Resets every per-user field and new status objects. When signed in, it builds the request
     * and shows cached data at once. When signed out, list_mockup is null, so initialize_layout
     * shows the sign-in prompt.
     */
    private void initialize_signinvar() {
        try {
            if(mockuphomeactivity.signin.is_signedin()) {
                lastsigninid = mockuphomeactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            list_mockup = null;
            threadinitializemockup = null;
            threadstatusinitializemockup = new ClsThreadStatus();
            threadloadmoremockup = null;
            threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
            showingmockupcard = false;

            if(mockuphomeactivity.signin.is_signedin()) {
                initialize_mockupvars();
                initialize_cachemockup();
            } else {
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_signinvar", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Returns false after reinitializing when the live sign-in id differs from lastsigninid; for
     * example, signing out changes the live id to "" and triggers a rebuild. Returns true when
     * unchanged, and also if the check throws.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean checklastsigninid = true;
        try {
            String signinid = (mockuphomeactivity.signin.is_signedin()) ? mockuphomeactivity.signin.get_id() : "";
            if(!lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                checklastsigninid = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","check_lastsigninid", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }

        return checklastsigninid;
    }

    /**
     * The cache key ends with the order value, so each ordering keeps its own cached list; order 2
     * reads and writes the key with "2" appended.
     */
    private void initialize_mockupvars() {
        try {
            //get all the followed mockup
            initializemockupvars = new ClsInitializeContentVars(mockuphomeactivity);
            initializemockupvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "mockup/get_followingmockup"));
            initializemockupvars.add_httpbody(new ClsHttpBody("order", String.valueOf(mockuphomeactivity.order)));
            initializemockupvars.set_file(getResources().getString(R.string.sharedpreferences_mockuptab_file));
            initializemockupvars.set_key(getResources().getString(R.string.sharedpreferences_mockuptab2_key) + mockuphomeactivity.order);
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_mockupvars", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Always stops the spinner. A non-empty list gets a new adapter, keeping the scroll position
     * after the first time. An empty or null list shows the empty text, which reads as a sign-in
     * prompt when signed out.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if(list_mockup != null && list_mockup.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The layout manager's state is saved before the adapter swap and restored after
                // it, so replacing the adapter does not jump the list back to the top.
                Parcelable listeditemstate = null;
                if(recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    listeditemstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                MockupHomeTab2Adapter mockuphometab2adapter = new MockupHomeTab2Adapter(list_mockup, mockuphomeactivity,this);
                recyclerview.setAdapter(mockuphometab2adapter);

                if(!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;

                    // automatic on first time run
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if(listeditemstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(listeditemstate);
                }
            } else {
                MockupHomeTab2Adapter mockuphometab2adapter = new MockupHomeTab2Adapter(new ArrayList<>(), mockuphomeactivity,this);
                recyclerview.setAdapter(mockuphometab2adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (mockuphomeactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.mockup_empty));
                } else {
                    textviewempty.setText(getResources().getText(R.string.mockup_emptyfriends_signin));
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_layout", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Uses the cache only when its stored timestamp is newer than the current refresh time, then
     * moves the refresh time to that timestamp. For example, a cache written 30000 ms ago with a
     * 60000 ms interval makes resume_threads skip the network fetch.
     */
    private void initialize_cachemockup() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());

            String JSONObject = sharedpreferences.get_value(initializemockupvars.get_key());
            long datetimemax = sharedpreferences.get_valuedatetime(initializemockupvars.get_key());

            if(JSONObject != null && !JSONObject.isEmpty() && datetimemax > threadstatusinitializemockup.get_refresh()) {
                if(initialize_mockupjsonarray(JSONObject)) {
                    threadstatusinitializemockup.set_refresh(datetimemax);
                }

                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_cachemockup", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page response under the order-specific key; empty responses are not
     * written.
     */
    private void update_cachemockup(String JSONObject) {
        try {
            if(JSONObject != null && !JSONObject.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), JSONObject);
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","update_cachemockup", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * After load-more, rebuilds the JSON from the whole merged list so the cache holds every
     * loaded page, not just the last one.
     */
    private void update_cachemockup() {
        try {
            if(list_mockup != null) {
                JSONArray nodes = new JSONArray();

                for(int i = 0; i < list_mockup.size();i++) {
                    nodes.put(mockuphomeactivity.mockuputility.set_mockupjson(list_mockup.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), nodes.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","update_cachemockup", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Tries the fetch, then sleeps serverurl_sleep ms and tries once more, and posts action 0 or 1
     * to the main-thread handler. The running flag is cleared after the message is sent.
     */
    private Runnable runnable_initializemockup(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializemockup.set_running(true);
                if (run_initializemockup(forcerefresh)) {
                    //succeded
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializemockup(forcerefresh)) {
                        //succeded on retry
                        bundle.putInt("action", 0);
                    } else {
                        //failed
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                handler_initializemockup.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializemockup.sendMessage(message);
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","runnable_initializemockup", e.getMessage(),
                        1,false,mockuphomeactivity.activitystatus);
            }
            threadstatusinitializemockup.set_running(false);
        };
    }

    /**
     * Runs on the main looper, so UI changes from fetch results happen on the UI thread.
     */
    private final Handler handler_initializemockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    //0 succeded
                    case 0:
                        // After success, a new ClsThreadStatusLoadMore clears the paging refresh
                        // time and the failed and duplicated flags, so load-more starts again from
                        // the new list.
                        threadstatusinitializemockup.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoremockup = new ClsThreadStatusLoadMore(); //reset
                        break;
                    //1 failed
                    case 1:
                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","handler_initializemockup",
                                getResources().getString(R.string.handler_error), 1, true,
                                mockuphomeactivity.activitystatus);
                        break;
                }

                // Runs for both results, so the spinner stops and, on failure, whatever list is
                // held stays on screen.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","handler_initializemockup", e.getMessage(),
                        1,true,mockuphomeactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Normally asks for serverurl_scrolllimit items; a forced fetch with more items loaded asks
     * for the current size instead. For example, with a limit of 20 and 45 loaded, forced gives 45
     * and unforced gives 20.
     */
    private boolean run_initializemockup(boolean forcerefresh) {
        try {
            int limit = (list_mockup != null &&
                    list_mockup.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) &&
                    forcerefresh) ? list_mockup.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<ClsHttpBody> list_httpbody = initializemockupvars.clone().get_httpbody(); //work on a copy so the original body list stays unchanged
            list_httpbody.add(new ClsHttpBody("limit",String.valueOf(limit)));

            String JSONObject = mockuphomeactivity.httputility.execute_request(list_httpbody, true);

            if(JSONObject != null && !JSONObject.isEmpty()) {
                if(initialize_mockupjsonarray(JSONObject)) {
                    // The response is cached only after it parses, so the cache never holds text
                    // the list could not be built from.
                    update_cachemockup(JSONObject);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","run_initializemockup", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_mockup with a new list built from the JSON array; "[]" gives an empty list and
     * true, while an empty string returns false and leaves the list unchanged.
     */
    private boolean initialize_mockupjsonarray(String JSONObject) {
        try {
            if(JSONObject != null && !JSONObject.isEmpty()) {
                JSONArray nodes = new JSONArray(JSONObject);
                list_mockup = new ArrayList<>();

                for (int i = 0;i <= nodes.length() - 1;i++) {
                    JSONObject json;
                    json = nodes.getJSONObject(i);
                    ClsMockup mockup = mockuphomeactivity.mockuputility.get_mockupjson(json,null);
                    list_mockup.add(mockup);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","initialize_mockupjsonarray", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a page fetch only when neither worker is running and either the paging refresh time
     * is older than serverurl_refresh or an activity timestamp is newer. The paging refresh time
     * is set only when a page came back short, so after the end of the list this blocks new
     * requests until the interval passes.
     */
    public void loadmore_mockup() {
        try {
            if(!threadstatusloadmoremockup.get_threadstatus().is_running() && !threadstatusinitializemockup.is_running() &&
                    (System.currentTimeMillis() - threadstatusloadmoremockup.get_threadstatus().get_refresh() > mockuphomeactivity.getResources().getInteger(R.integer.serverurl_refresh) || //interval of update
                            mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh() || //mockup create || Edit || delete
                            mockuphomeactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh() || //other user unfollowing
                            mockuphomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh())) { //other user blocking
                // The handler sets failed at the start of every result, so after a failure this
                // call only clears the flag and the next call tries again. A duplicated flag stays
                // set until a successful first-page fetch replaces the status object.
                if(!threadstatusloadmoremockup.is_failed() && !threadstatusloadmoremockup.is_duplicated()) {
                    ClsThreadUtility.interrupt(mockuphomeactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(mockuphomeactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
                    threadloadmoremockup = new Thread(runnable_loadmoremockup);
                    threadloadmoremockup.start();
                } else {
                    threadstatusloadmoremockup.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","loadmore_mockup", e.getMessage(),
                    0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Records the list size before the request so the handler can count the new items; retries
     * once after sleeping unless the failure was a duplicate. When list_mockup is null, no message
     * is posted.
     */
    private final Runnable runnable_loadmoremockup = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmoremockup.get_threadstatus().set_running(true);

                if(list_mockup != null) {
                    int mockupsizebefore = list_mockup.size();
                    if (run_loadmoremockup()) {
                        //succeded
                        bundle.putInt("action", 0);
                        bundle.putInt("mockupsizebefore",mockupsizebefore);
                    } else {
                        // A duplicate is not retried here; the handler answers it with a forced
                        // full reload.
                        if (!threadstatusloadmoremockup.is_duplicated()) {
                            Thread.sleep(mockuphomeactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoremockup()) {
                                //succeded on retry
                                bundle.putInt("action", 0);
                                bundle.putInt("mockupsizebefore",mockupsizebefore);
                            } else {
                                //failed
                                bundle.putInt("action", 1);
                            }
                        } else {
                            //failed there is a duplicated id
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    handler_loadmoremockup.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoremockup.sendMessage(message);
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","runnable_loadmoremockup", e.getMessage(),
                        1,false,mockuphomeactivity.activitystatus);
            }
            threadstatusloadmoremockup.get_threadstatus().set_running(false);
        }
    };

    private final Handler handler_loadmoremockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Failed by default; only a success that leaves a non-empty list clears it.
                threadstatusloadmoremockup.set_failed(true);

                switch (action) {
                    //0 succeded
                    case 0:
                        if (list_mockup != null && list_mockup.size() > 0) {
                            int mockupsizebefore = bundle.getInt("mockupsizebefore");
                            int mockupsizeafter = list_mockup.size();

                            // A short page marks the end of the list; for example, 40 before and
                            // 52 after with a limit of 20 adds 12, fewer than 20, so the paging
                            // refresh time is set to now.
                            if(mockupsizeafter - mockupsizebefore < mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmoremockup.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmoremockup.set_failed(false);
                        }
                        break;
                    //1 failed
                    case 1:
                        // Duplicates mean pages overlapped, so the list is rebuilt by a forced
                        // fetch, which requests at least as many items as are already loaded.
                        if (threadstatusloadmoremockup.is_duplicated()) {
                            ClsThreadUtility.interrupt(mockuphomeactivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(mockuphomeactivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
                            threadinitializemockup = new Thread(runnable_initializemockup(true));
                            threadinitializemockup.start();
                        } else {
                            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","handler_loadmoremockup",
                                    mockuphomeactivity.getResources().getString(R.string.handler_error), 1, true,
                                    mockuphomeactivity.activitystatus);
                        }
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","handler_loadmoremockup", e.getMessage(),
                        1,true,mockuphomeactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Sends the current size as lastlimit and serverurl_scrolllimit as limit; with 20 items loaded
     * and a limit of 20, this requests the next 20. An empty or null list makes no request and
     * returns false.
     */
    private boolean run_loadmoremockup() {
        try {
            if(list_mockup != null && list_mockup.size() > 0) {
                ArrayList<ClsHttpBody> list_httpbody = initializemockupvars.clone().get_httpbody(); //work on a copy so the original body list stays unchanged
                list_httpbody.add(new ClsHttpBody("lastlimit",String.valueOf(list_mockup.size())));
                list_httpbody.add(new ClsHttpBody("limit",String.valueOf(mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String JSONObject = mockuphomeactivity.httputility.execute_request(list_httpbody, true);

                if(JSONObject != null && !JSONObject.isEmpty()) {
                    if (loadmore_mockupjsonarray(JSONObject)) {
                        update_cachemockup();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","run_loadmoremockup", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Works on a copy and assigns it back at the end, so the list the current adapter holds is not
     * changed during parsing. Items failing check_mockupid are skipped. Each new id is checked
     * against the existing list and against items added earlier in this batch.
     */
    private boolean loadmore_mockupjsonarray(String JSONObject) {
        try {
            if(list_mockup != null && JSONObject != null && !JSONObject.isEmpty()) {
                JSONArray nodes = new JSONArray(JSONObject);
                ArrayList<ClsMockup> list_loadmoremockup = new ArrayList<>(list_mockup);

                for (int i = 0; i <= nodes.length() - 1; i++) {
                    JSONObject json = nodes.getJSONObject(i);
                    ClsMockup mockup = mockuphomeactivity.mockuputility.get_mockupjson(json, null);
                    if (mockuphomeactivity.mockuputility.check_mockupid(mockup)) {
                        //check for duplicate
                        for (int i2 = 0; i2 < list_loadmoremockup.size(); i2++) {
                            ClsMockup existmockup = list_loadmoremockup.get(i2);
                            if (mockuphomeactivity.mockuputility.check_mockupid(existmockup) && existmockup.get_id().equals(mockup.get_id())) {
                                threadstatusloadmoremockup.set_duplicated(true);
                            }
                        }

                        if (!threadstatusloadmoremockup.is_duplicated()) {
                            list_loadmoremockup.add(mockup);
                        } else {
                            // On the first duplicate, items added before it are kept, the
                            // duplicated flag stays set and false is returned.
                            list_mockup = list_loadmoremockup;
                            return false;
                        }
                    }
                }
                list_mockup = list_loadmoremockup;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2","loadmore_mockupjsonarray", e.getMessage(),
                    1,false,mockuphomeactivity.activitystatus);
        }

        return false;
    }
}

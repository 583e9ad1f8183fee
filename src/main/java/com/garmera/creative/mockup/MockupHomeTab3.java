/*
 * Shows a swipe-to-refresh list of mockups fetched with the "favorite/get_favoritemockup" request
 * for the signed-in user, with a prompt to sign in when signed out. Creating the view reads the
 * cached JSON from shared preferences so a list appears at once; onResume and pull-to-refresh then
 * run resume_threads, which starts a worker thread when the data is stale or the activity's edit,
 * favorite or blocked timestamps are newer. Each worker fetches and parses JSON into list_mockup
 * and writes the cache, then posts an action code to a main-looper handler that records the
 * refresh time and redraws through initialize_layout. loadmore_mockup appends further pages by
 * offset, and a page that repeats an id already in the list makes the handler start a full forced
 * reload. Worker threads and handlers share list_mockup and the two thread-status objects, and
 * both thread paths interrupt the other thread before starting a new one.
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
 * Fragment whose view state, cached list and two worker threads all belong to whichever user was
 * signed in when initialize_signinvar last ran; a change of user rebuilds everything through
 * reinitialize.
 */
public class MockupHomeTab3 extends Fragment {

    /**
     * Host activity set in onAttach; it supplies sign-in state, HTTP and mockup utilities, and the
     * refresh timestamps that decide when to reload.
     */
    private MockupHomeActivity mockuphomeactivity;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    /**
     * False until the first non-empty render, which scrolls to the top; after that each adapter
     * swap restores the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    /**
     * Shown in place of the list when it is empty; its text and click behaviour depend on whether
     * a user is signed in.
     */
    private TextView textviewempty;

    /**
     * Id of the user the loaded data belongs to, or "" when signed out; check_lastsigninid
     * compares it with the current id to detect a sign-in change.
     */
    private String lastsigninid;
    /**
     * Null until something is parsed; initialize_mockupjsonarray replaces it wholesale, while
     * loadmore_mockupjsonarray appends to it from the load-more thread.
     */
    private ArrayList<ClsMockup> list_mockup;
    /**
     * Status of the initial-load thread; its refresh time is either the last successful server
     * load or the timestamp of the cache that was shown.
     */
    public ClsThreadStatus threadstatusinitializemockup;
    private Thread threadinitializemockup;
    /**
     * Status of the load-more thread, which also carries the failed and duplicated flags that gate
     * loadmore_mockup.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoremockup;
    private Thread threadloadmoremockup;

    /**
     * Request body plus shared-preferences file and key for the cache; built only when signed in,
     * and the cache and request methods read it.
     */
    public ClsInitializeContentVars initializemockupvars;

    /**
     * Public flag that, when true, makes the next resume_threads reread the cache first and then
     * clears itself.
     */
    public boolean showingmockupcard;

    @Override
    public void onAttach(final Context context) {
        try {
            // The hosting activity must be a MockupHomeActivity, since nearly every method reads
            // its members.
            mockuphomeactivity = (MockupHomeActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onAttach",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {

            // Stopping both threads here keeps them from posting to the handlers after the
            // fragment is gone.
            this.destroy_threads();

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onDestroy",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Interrupts the initial-load and load-more threads, passing each one's handler and status to
     * ClsThreadUtility.
     */
    private void destroy_threads() {
        try {

            ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadinitializemockup, this.handler_initializemockup, this.threadstatusinitializemockup);
            ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadloadmoremockup, this.handler_loadmoremockup, this.threadstatusloadmoremockup.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "destroy_threads",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {

            // A normal resume uses the ordinary refresh interval rather than the shorter forced
            // one.
            this.resume_threads(false);

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onResume",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * Decides whether a new initial-load thread is needed and starts it; forcerefresh selects the
     * forced interval and makes the method stop the spinner itself when no thread is started.
     */
    private void resume_threads(final boolean forcerefresh) {
        try {

            // When the signed-in id changed, check_lastsigninid has already run reinitialize,
            // which calls this method again, so the outer call does nothing more.
            if (this.check_lastsigninid(forcerefresh)) {
                if (mockuphomeactivity.signin.is_signedin()) {
                    // Both intervals are read from integer resources and compared with
                    // milliseconds from System.currentTimeMillis.
                    int minelapsedTimemillis;
                    if (forcerefresh) {
                        minelapsedTimemillis = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        minelapsedTimemillis = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // The cache may have been rewritten elsewhere, so it is reread;
                    // initialize_cachemockup only applies it if its timestamp is newer than the
                    // last refresh.
                    if (this.showingmockupcard) {
                        this.showingmockupcard = false;
                        this.initialize_cachemockup();
                    }

                    // An initial load already in progress is never restarted.
                    if (this.threadstatusinitializemockup.is_running() == false) {
                        // Reload when the interval has elapsed or any activity timestamp is newer
                        // than the last refresh; for example, last refresh at 1000 ms and a
                        // favorite change at 1500 ms triggers a reload even if the interval has
                        // not passed.
                        if (System.currentTimeMillis() - this.threadstatusinitializemockup.get_refresh() > minelapsedTimemillis ||
                                mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > this.threadstatusinitializemockup.get_refresh() ||
                                mockuphomeactivity.mockuprefresh.get_lastfavoriterefresh() > this.threadstatusinitializemockup.get_refresh() ||
                                mockuphomeactivity.userrefresh.get_lastblockedrefresh() > this.threadstatusinitializemockup.get_refresh()) {
                            // Load-more is also stopped because the new load replaces list_mockup,
                            // and an append into the old list would be lost or mixed in.
                            ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadinitializemockup, this.handler_initializemockup, this.threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadloadmoremockup, this.handler_loadmoremockup, this.threadstatusloadmoremockup.get_threadstatus());

                            this.threadinitializemockup = new Thread(runnable_initializemockup(forcerefresh));
                            this.threadinitializemockup.start();
                            // The handler's call to initialize_layout turns off the spinner, so
                            // returning here leaves it running until the load ends.
                            return;
                        }
                    }
                }

                // A forced refresh that started no thread would otherwise leave the
                // pull-to-refresh spinner running, because no handler message will arrive.
                if (forcerefresh)
                    this.swiperefreshlayout.setRefreshing(false);
            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "resume_threads",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // Inflated without attaching; the fragment manager adds the returned view to the
            // container.
            this.view = inflater.inflate(R.layout.mockup_home_tab, container, false);

            // initialize_var must run first because initialize_click registers listeners on the
            // views it finds.
            this.initialize_var();

            this.initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onCreateView",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
            return null;
        }
        return this.view;
    }

    /**
     * Resets the tab to an empty list for the current user, reloads any cache, then runs
     * resume_threads; check_lastsigninid calls it on a sign-in change.
     */
    public void reinitialize(final boolean forcerefresh) {
        try {

            this.destroy_threads();

            this.swiperefreshlayout.setRefreshing(true);

            // A fresh layout manager discards the previous user's scroll position.
            this.recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());

            final MockupHomeTab3Adapter mAdapter = new MockupHomeTab3Adapter(new ArrayList<>(), MockupHomeTab3.this.mockuphomeactivity, MockupHomeTab3.this);
            this.recyclerview.setAdapter(mAdapter);
            this.recyclerview.setVisibility(View.INVISIBLE);

            this.textviewempty.setVisibility(View.GONE);

            // This updates lastsigninid before resume_threads runs, so the nested
            // check_lastsigninid matches and does not call reinitialize again.
            this.initialize_signinvar();

            this.resume_threads(forcerefresh);

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "reinitialize",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            this.swiperefreshlayout = this.view.findViewById(R.id.swiperefreshlayout_mockuphometab);
            // The spinner stays on until initialize_layout runs, either from the cache or from a
            // thread's handler.
            this.swiperefreshlayout.setRefreshing(true);
            this.recyclerview = this.view.findViewById(R.id.recyclerview_mockuphometab);
            this.recyclerview.setHasFixedSize(true);
            // Without an item animator, replacing the adapter in initialize_layout redraws without
            // item animations.
            this.recyclerview.setItemAnimator(null);
            this.recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());
            this.initializerecyclerviewstate = false;

            this.textviewempty = view.findViewById(R.id.textviewempty_mockuphometab);

            // Needs the views found above, since it may render the cached list or the sign-in
            // prompt right away.
            this.initialize_signinvar();

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_var",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            // Pull-to-refresh forces a refresh of both this tab and the host activity.
            this.swiperefreshlayout.setOnRefreshListener(() -> {
                try {

                    resume_threads(true);
                    mockuphomeactivity.resume_threads(true);

                } catch (Exception e) {
                    new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onRefresh",
                            e.getMessage(), 2, true, mockuphomeactivity.activitystatus);
                }
            });

            // The empty text opens sign-in only when signed out; with a signed-in user a tap does
            // nothing.
            this.textviewempty.setOnClickListener(view -> {
                try {

                    if (mockuphomeactivity.signin.is_signedin() == false) {
                        MockupHomeTab3.this.startActivity(new Intent(MockupHomeTab3.this.mockuphomeactivity, SignInActivity.class));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "onClick",
                            e.getMessage(), 2, true, mockuphomeactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_click",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Resets all per-user state for whoever is signed in now, then shows the cached list or the
     * signed-out empty state.
     */
    private void initialize_signinvar() {
        try {

            if (this.mockuphomeactivity.signin.is_signedin()) {
                this.lastsigninid = mockuphomeactivity.signin.get_id();
            } else {
                this.lastsigninid = "";
            }

            // New status objects drop the previous user's refresh time and the failed and
            // duplicated flags.
            this.list_mockup = null;
            this.threadinitializemockup = null;
            this.threadstatusinitializemockup = new ClsThreadStatus();
            this.threadloadmoremockup = null;
            this.threadstatusloadmoremockup = new ClsThreadStatusLoadMore();

            this.showingmockupcard = false;

            // Signed in: build the request and cache settings, then show any cache; signed out:
            // list_mockup is null, so initialize_layout shows the sign-in prompt.
            if (this.mockuphomeactivity.signin.is_signedin()) {

                this.initialize_mockupvars();

                this.initialize_cachemockup();

            } else {

                this.initialize_layout();

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_signinvar",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Returns true when the signed-in id still matches lastsigninid; on a mismatch it
     * reinitializes and returns false, and on an exception it returns true.
     */
    private boolean check_lastsigninid(final boolean forcerefresh) {
        boolean status = true;
        try {

            String signinid;
            if (mockuphomeactivity.signin.is_signedin())
                signinid = mockuphomeactivity.signin.get_id();
            else
                signinid = "";

            if (this.lastsigninid.equals(signinid) == false) {
                this.reinitialize(forcerefresh);
                status = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "check_lastsigninid",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
        return status;
    }

    /**
     * The request is one body entry named by the httpbody_request resource with the path as its
     * value; the file and key place this tab's cache in shared preferences.
     */
    private void initialize_mockupvars() {
        try {

            this.initializemockupvars = new ClsInitializeContentVars(this.mockuphomeactivity);
            this.initializemockupvars.add_httpbody(new ClsHttpBody(this.getResources().getString(R.string.httpbody_request), "favorite/get_favoritemockup"));
            this.initializemockupvars.set_file(this.getResources().getString(R.string.sharedpreferences_mockuptab_file));
            this.initializemockupvars.set_key(this.getResources().getString(R.string.sharedpreferences_mockuptab3_key));

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_mockupvars",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Renders list_mockup by installing a new adapter each time, and always stops the spinner.
     */
    private void initialize_layout() {
        try {

            this.swiperefreshlayout.setRefreshing(false);

            if (this.list_mockup != null && this.list_mockup.size() > 0) {

                this.recyclerview.setVisibility(View.VISIBLE);
                this.textviewempty.setVisibility(View.GONE);

                Parcelable savedrecyclerviewstate = null;
                // The scroll position is saved before the adapter is replaced, but only after the
                // first render, so a load-more or refresh keeps the user's place.
                if (this.recyclerview.getLayoutManager() != null && this.initializerecyclerviewstate == true) {
                    savedrecyclerviewstate = this.recyclerview.getLayoutManager().onSaveInstanceState();
                }

                final MockupHomeTab3Adapter mAdapter = new MockupHomeTab3Adapter(this.list_mockup, this.mockuphomeactivity, this);
                this.recyclerview.setAdapter(mAdapter);

                // The first render scrolls to the top after a 100 ms delay on the view's message
                // queue; later renders restore the saved position instead.
                if (this.initializerecyclerviewstate == false) {
                    this.initializerecyclerviewstate = true;
                    this.recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (savedrecyclerviewstate != null) {
                    this.recyclerview.getLayoutManager().onRestoreInstanceState(savedrecyclerviewstate);
                }

            } else {

                // An empty adapter is installed so that no stale rows remain behind the message.
                final MockupHomeTab3Adapter mAdapter = new MockupHomeTab3Adapter(new ArrayList<>(), this.mockuphomeactivity, this);
                this.recyclerview.setAdapter(mAdapter);
                this.recyclerview.setVisibility(View.INVISIBLE);

                this.textviewempty.setVisibility(View.VISIBLE);
                // Signed in shows the empty-favorites text; signed out shows the prompt that the
                // click listener turns into a sign-in.
                if (this.mockuphomeactivity.signin.is_signedin()) {
                    this.textviewempty.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    this.textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_layout",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Shows the cached list only when the cache is non-empty and newer than the last refresh; for
     * example, a cache at 5000 ms and a refresh at 3000 ms is applied, while a cache at 2000 ms is
     * ignored.
     */
    private void initialize_cachemockup() {
        try {

            final ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity, this.initializemockupvars.get_file());
            final String value = sharedpreferences.get_value(this.initializemockupvars.get_key());

            final long timestamp = sharedpreferences.get_valuedatetime(this.initializemockupvars.get_key());

            if (value != null && value.isEmpty() == false &&
                    timestamp > this.threadstatusinitializemockup.get_refresh()) {

                // Taking the cache timestamp as the refresh time makes resume_threads measure the
                // interval from when the cache was written; a parse failure leaves the refresh
                // time unchanged.
                if (this.initialize_mockupjsonarray(value)) {
                    this.threadstatusinitializemockup.set_refresh(timestamp);
                }

                // With no usable cache the layout is not touched, so the spinner keeps running
                // until the server load finishes.
                this.initialize_layout();

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_cachemockup",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Stores the server's JSON string unchanged after it has parsed; null or empty strings are not
     * written.
     */
    private void update_cachemockup(final String jsonarraystring) {
        try {

            if (jsonarraystring != null && jsonarraystring.isEmpty() == false) {
                final ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity, this.initializemockupvars.get_file());
                sharedpreferences.set_value(this.initializemockupvars.get_key(), jsonarraystring);
            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "update_cachemockup",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Rebuilds the cache from the whole list after a load-more, turning each mockup back into JSON
     * through set_mockupjson.
     */
    private void update_cachemockup() {
        try {

            if (this.list_mockup != null) {

                final JSONArray jsonarray = new JSONArray();
                for (int index = 0; index < this.list_mockup.size(); index++) {
                    final JSONObject jsonobject = mockuphomeactivity.mockuputility.set_mockupjson(this.list_mockup.get(index));
                    jsonarray.put(jsonobject);
                }
                final ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity, this.initializemockupvars.get_file());
                sharedpreferences.set_value(this.initializemockupvars.get_key(), jsonarray.toString());

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "update_cachemockup",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Worker body for the initial load: one attempt, a sleep, one retry, then action 0 for success
     * or 1 for failure is sent to handler_initializemockup.
     */
    private Runnable runnable_initializemockup(final boolean forcerefresh) {
        return () -> {

            int action = 0;

            final Message handlermessage = Message.obtain();
            final Bundle bundleaction = new Bundle();

            try {

                MockupHomeTab3.this.threadstatusinitializemockup.set_running(true);

                boolean serverresult = MockupHomeTab3.this.run_initializemockup(forcerefresh);

                if (serverresult) {

                    action = 0;

                } else {

                    // If the thread is interrupted during this sleep, the exception path sends
                    // action 1.
                    Thread.sleep(MockupHomeTab3.this.getResources().getInteger(R.integer.serverurl_sleep));

                    serverresult = MockupHomeTab3.this.run_initializemockup(forcerefresh);
                    if (serverresult) {

                        action = 0;

                    } else {

                        action = 1;

                    }

                }

                // The handler reads only the "action" key from this bundle.
                bundleaction.putInt("action", action);
                handlermessage.setData(bundleaction);
                MockupHomeTab3.this.handler_initializemockup.sendMessage(handlermessage);

            } catch (Exception e) {

                // Any exception, interruption included, is reported to the handler as a failure so
                // the layout is still redrawn.
                action = 1;

                bundleaction.putInt("action", action);
                handlermessage.setData(bundleaction);
                MockupHomeTab3.this.handler_initializemockup.sendMessage(handlermessage);

                new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "runnable_initializemockup",
                        e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
            }

            // The running flag is cleared after the message is sent, on success and on failure.
            MockupHomeTab3.this.threadstatusinitializemockup.set_running(false);
        };
    }

    /**
     * Fetches the first page and replaces list_mockup on success; returns false on an empty
     * answer, a parse failure or an exception.
     */
    private boolean run_initializemockup(final boolean forcerefresh) {
        try {

            int limit;
            // A forced refresh keeps every page already loaded; with a page size of 20 and 45
            // items loaded, limit becomes 45, otherwise it is 20.
            if (this.list_mockup != null && this.list_mockup.size() > this.getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh)
                limit = this.list_mockup.size();
            else
                limit = this.getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The limit entry is added to the list obtained from a clone of initializemockupvars.
            ArrayList<ClsHttpBody> httpbody_request = this.initializemockupvars.clone().get_httpbody();
            httpbody_request.add(new ClsHttpBody("limit", String.valueOf(limit)));

            final String jsonarraystring = MockupHomeTab3.this.mockuphomeactivity.httputility.execute_request(httpbody_request, true);

            if (jsonarraystring != null && jsonarraystring.isEmpty() == false) {

                // The cache is written only when the string parsed, so an unreadable answer never
                // replaces a good cache.
                if (this.initialize_mockupjsonarray(jsonarraystring)) {
                    this.update_cachemockup(jsonarraystring);
                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "run_initializemockup",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Parses a JSON array into a new list_mockup and returns true; if an element fails to parse,
     * list_mockup keeps the items parsed so far and false is returned.
     */
    private boolean initialize_mockupjsonarray(final String jsonarraystring) {
        try {

            if (jsonarraystring != null && jsonarraystring.isEmpty() == false) {

                final JSONArray jsonarray = new JSONArray(jsonarraystring);

                this.list_mockup = new ArrayList<>();

                for (int index = 0; index < jsonarray.length(); index++) {
                    final JSONObject jsonobject = jsonarray.getJSONObject(index);
                    final ClsMockup mockup = mockuphomeactivity.mockuputility.get_mockupjson(jsonobject, null);
                    this.list_mockup.add(mockup);
                }

                return true;

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "initialize_mockupjsonarray",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Starts a load-more thread when neither thread is running, the load-more data is stale, and
     * no failure or duplicate is pending.
     */
    public void loadmore_mockup() {
        try {

            if (this.threadstatusloadmoremockup.get_threadstatus().is_running() == false && this.threadstatusinitializemockup.is_running() == false) {
                // The handler sets this refresh time when a short page arrives, so further paging
                // waits for the interval or a newer activity timestamp.
                if (System.currentTimeMillis() - this.threadstatusloadmoremockup.get_threadstatus().get_refresh() > this.mockuphomeactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                        this.mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > this.threadstatusloadmoremockup.get_threadstatus().get_refresh() ||
                        this.mockuphomeactivity.mockuprefresh.get_lastfavoriterefresh() > this.threadstatusloadmoremockup.get_threadstatus().get_refresh() ||
                        this.mockuphomeactivity.userrefresh.get_lastblockedrefresh() > this.threadstatusloadmoremockup.get_threadstatus().get_refresh()) {
                    // A pending failure blocks only one call: the flag is cleared here, so the
                    // next call retries; the duplicated flag is cleared only when a new load-more
                    // status is created.
                    if (this.threadstatusloadmoremockup.is_failed() == false && this.threadstatusloadmoremockup.is_duplicated() == false) {

                        ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadinitializemockup, this.handler_initializemockup, this.threadstatusinitializemockup);
                        ClsThreadUtility.interrupt(this.mockuphomeactivity, this.threadloadmoremockup, this.handler_loadmoremockup, this.threadstatusloadmoremockup.get_threadstatus());

                        this.threadloadmoremockup = new Thread(this.runnable_loadmoremockup);
                        this.threadloadmoremockup.start();

                    } else {

                        this.threadstatusloadmoremockup.set_failed(false);

                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "loadmore_mockup",
                    e.getMessage(), 0, true, mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper, so initialize_layout and the status updates touch views on the UI
     * thread.
     */
    private final Handler handler_initializemockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {

                final Bundle bundleaction = message.getData();
                final int action = bundleaction.getInt("action");

                switch (action) {
                    case 0: {

                        //stop refresh until the refresh interval elapses
                        MockupHomeTab3.this.threadstatusinitializemockup.set_refresh(System.currentTimeMillis());

                        // A fresh load-more status clears the failed and duplicated flags and the
                        // end-of-list time, so paging starts again from the new list.
                        MockupHomeTab3.this.threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
                    }
                    break;
                    case 1: {

                        // Failure is reported, but the layout is still redrawn below with whatever
                        // list is loaded, such as the cached one.
                        new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "handler_initializemockup",
                                getResources().getString(R.string.handler_error), 1, true, mockuphomeactivity.activitystatus);

                    }
                    break;
                }

                // Redraws in both cases, which also stops the spinner started by a refresh.
                MockupHomeTab3.this.initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "handler_initializemockup",
                        e.getMessage(), 1, true, mockuphomeactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Applies the load-more result on the main looper and decides whether paging reached the end
     * or needs a full reload.
     */
    private final Handler handler_loadmoremockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {

                final Bundle bundleaction = message.getData();
                int action = bundleaction.getInt("action");
                // Failure is assumed first and cleared only when a successful load leaves a
                // non-empty list.
                MockupHomeTab3.this.threadstatusloadmoremockup.set_failed(true);

                switch (action) {
                    case 0: {

                        if (MockupHomeTab3.this.list_mockup != null && MockupHomeTab3.this.list_mockup.size() > 0) {

                            final int mockupsizebefore = bundleaction.getInt("mockupsizebefore", 0);
                            // For example, 40 items before and 52 after gives 12 loaded; with a
                            // page size of 20 that is a short page, so paging pauses.
                            int mockupsizeloaded = MockupHomeTab3.this.list_mockup.size() - mockupsizebefore;

                            if (mockupsizeloaded < MockupHomeTab3.this.mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                //fewer items than the page size: stop load more until the refresh interval elapses
                                MockupHomeTab3.this.threadstatusloadmoremockup.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            MockupHomeTab3.this.threadstatusloadmoremockup.set_failed(false);

                        }
                    }
                    break;
                    case 1: {

                        // A duplicate means the server's pages have shifted against the current
                        // list, so a forced full reload replaces the list and resets the load-more
                        // status.
                        if (MockupHomeTab3.this.threadstatusloadmoremockup.is_duplicated()) {
                            ClsThreadUtility.interrupt(mockuphomeactivity, MockupHomeTab3.this.threadinitializemockup, MockupHomeTab3.this.handler_initializemockup, MockupHomeTab3.this.threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(mockuphomeactivity, MockupHomeTab3.this.threadloadmoremockup, MockupHomeTab3.this.handler_loadmoremockup, MockupHomeTab3.this.threadstatusloadmoremockup.get_threadstatus());

                            MockupHomeTab3.this.threadinitializemockup = new Thread(MockupHomeTab3.this.runnable_initializemockup(true));
                            MockupHomeTab3.this.threadinitializemockup.start();
                        } else {
                            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "handler_loadmoremockup",
                                    MockupHomeTab3.this.mockuphomeactivity.getResources().getString(R.string.handler_error), 1, true, mockuphomeactivity.activitystatus);
                        }

                    }
                    break;
                }

                MockupHomeTab3.this.initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "handler_loadmoremockup",
                        e.getMessage(), 1, true, mockuphomeactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker body for load-more; it records the list size, fetches one page with one retry, and
     * sends the action and prior size to handler_loadmoremockup.
     */
    private final Runnable runnable_loadmoremockup = (new Runnable() {
        @Override
        public void run() {

            int action = 0;

            final Message handlermessage = Message.obtain();
            final Bundle bundleaction = new Bundle();

            try {

                MockupHomeTab3.this.threadstatusloadmoremockup.get_threadstatus().set_running(true);

                if (MockupHomeTab3.this.list_mockup != null) {

                    // Recorded before the request so the handler can work out how many items this
                    // page appended.
                    final int mockupsizebefore = MockupHomeTab3.this.list_mockup.size();

                    boolean serverresult = MockupHomeTab3.this.run_loadmoremockup();

                    if (serverresult) {

                        action = 0;

                        bundleaction.putInt("mockupsizebefore", mockupsizebefore);

                    } else {

                        //check if thread load mockup is not duplicated
                        if (MockupHomeTab3.this.threadstatusloadmoremockup.is_duplicated() == false) {

                            // Retrying after a duplicate would fetch the same overlapping page, so
                            // the sleep and retry happen only when no duplicate was found.
                            Thread.sleep(MockupHomeTab3.this.mockuphomeactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            serverresult = MockupHomeTab3.this.run_loadmoremockup();
                            if (serverresult) {

                                action = 0;

                                bundleaction.putInt("mockupsizebefore", mockupsizebefore);

                            } else {

                                action = 1;

                            }

                        } else {

                            action = 1;

                        }

                    }

                    // When list_mockup is null no message is sent, and the handler does not run
                    // for this attempt.
                    bundleaction.putInt("action", action);
                    handlermessage.setData(bundleaction);
                    MockupHomeTab3.this.handler_loadmoremockup.sendMessage(handlermessage);

                }

            } catch (Exception e) {

                action = 1;

                bundleaction.putInt("action", action);
                handlermessage.setData(bundleaction);
                MockupHomeTab3.this.handler_loadmoremockup.sendMessage(handlermessage);

                new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "runnable_loadmoremockup",
                        e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
            }

            // The running flag is cleared after the message is sent, so loadmore_mockup can start
            // again.
            MockupHomeTab3.this.threadstatusloadmoremockup.get_threadstatus().set_running(false);
        }
    });

    /**
     * Requests the next page by offset; with 40 items loaded and a page size of 20 it sends
     * lastlimit 40 and limit 20, and it does nothing when the list is empty.
     */
    private boolean run_loadmoremockup() {
        try {

            if (this.list_mockup != null && this.list_mockup.size() > 0) {

                ArrayList<ClsHttpBody> httpbody_request = this.initializemockupvars.clone().get_httpbody();
                httpbody_request.add(new ClsHttpBody("lastlimit", String.valueOf(this.list_mockup.size())));
                httpbody_request.add(new ClsHttpBody("limit", String.valueOf(this.mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                final String jsonarraystring = this.mockuphomeactivity.httputility.execute_request(httpbody_request, true);

                if (jsonarraystring != null && jsonarraystring.isEmpty() == false) {

                    if (this.loadmore_mockupjsonarray(jsonarraystring)) {
                        // The whole list, not only the new page, is written back so the cache
                        // matches what is shown.
                        this.update_cachemockup();
                        return true;
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "run_loadmoremockup",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends mockups from a JSON page, skipping those that fail check_mockupid, and stops with
     * false at the first id already in the list.
     */
    private boolean loadmore_mockupjsonarray(final String jsonarraystring) {
        try {

            if (this.list_mockup != null && jsonarraystring != null &&
                    jsonarraystring.isEmpty() == false) {

                final JSONArray jsonarray = new JSONArray(jsonarraystring);

                for (int index = 0; index < jsonarray.length(); index++) {
                    final JSONObject jsonobject = jsonarray.getJSONObject(index);
                    final ClsMockup mockup = this.mockuphomeactivity.mockuputility.get_mockupjson(jsonobject, null);
                    if (this.mockuphomeactivity.mockuputility.check_mockupid(mockup)) {

                        //check for duplicated mockup
                        for (int index2 = 0; index2 < this.list_mockup.size(); index2++) {
                            final ClsMockup mockup2 = this.list_mockup.get(index2);
                            if (this.mockuphomeactivity.mockuputility.check_mockupid(mockup2)) {
                                // Every match sets the duplicated flag, which stays set until a
                                // new load-more status replaces it.
                                if (mockup2.get_id().equals(mockup.get_id())) {
                                    threadstatusloadmoremockup.set_duplicated(true);
                                }
                            }
                        }

                        if (threadstatusloadmoremockup.is_duplicated()) {
                            // Items earlier in this page have already been appended; the flag
                            // makes the worker skip its retry and the handler start a forced
                            // reload.
                            return false;
                        } else {
                            this.list_mockup.add(mockup);
                        }

                    }
                }

                // True even for an empty array, which the handler then treats as a short page that
                // ends paging.
                return true;

            }

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity, "MockupHomeTab3", "loadmore_mockupjsonarray",
                    e.getMessage(), 1, false, mockuphomeactivity.activitystatus);
        }
        return false;
    }

}

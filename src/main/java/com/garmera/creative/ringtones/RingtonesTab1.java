/*
 * Shows a grid of ringtones fetched from a server in pages, plus, when the host activity's order
 * is 1, a separate "best" list whose row gets the full grid width at position 0. On setup, cached
 * JSON from shared preferences fills both lists at once. Background threads then fetch fresh JSON,
 * parse it into the list fields and write it back to the cache, and post a message to a
 * main-looper handler that rebuilds the adapter through initialize_layout. Each fetch has a status
 * object whose running flag and refresh time decide when resume_threads or loadmore_ringtones may
 * start another. A change of signed-in user resets everything through reinitialize.
 */
package com.garmera.creative.ringtones;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlarmUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a RingtonesActivity host, since nearly every method reads its order, signin, refresh
 * timestamps and utility objects.
 */
public class RingtonesTab1 extends Fragment{

    /**
     * Width in grid columns given to every ordinary cell; only position 0 can be wider.
     */
    private static final int LAYOUTMANAGER_SPANSIZE = 1;

    private RingtonesActivity ringtonesactivity;
    private SwipeRefreshLayout swiperefreshlayout;
    public RecyclerView recyclerview;
    /**
     * Id of the user the lists were built for, or an empty string when signed out, so
     * check_lastsigninid can compare it with the current id without null checks.
     */
    private String lastsigninid;
    public ClsInitializeContentVars initializebestringtonesvars;
    /**
     * Null until cache or server JSON is parsed; each parse replaces it with a new list rather
     * than clearing it.
     */
    private ArrayList<ClsRingtones> list_bestringtones;
    private Thread threadinitializebestringtones;
    /**
     * Its refresh time is the moment of the last successful best-list load, and resume_threads
     * compares that with the refresh interval and the activity's edit timestamp.
     */
    private ClsThreadStatus threadstatusinitializebestringtones;
    public ClsInitializeContentVars initializeringtonesvars;
    private ArrayList<ClsRingtones> list_ringtones;
    private Thread threadinitializeringtones;
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Holds a thread status for paging plus failed and duplicated flags; a successful full reload
     * replaces it, which clears both flags.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;
    public RingtonesTab1Adapter adapter;
    /**
     * False until the first populated layout is built: that first time the grid scrolls to the
     * top, and every later rebuild restores the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    private View view;
    private TextView textviewempty;

    @Override
    public void onAttach(Context context) {
        try {
            // The cast only succeeds when the host is a RingtonesActivity; later methods rely on
            // this field.
            ringtonesactivity = (RingtonesActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onAttach", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onPause() {
        try {

            if (adapter != null) {
                // The adapter is paused here and again in onStop, and destroyed only in onDestroy
                // or when initialize_layout replaces it.
                adapter.pause();
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onPause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            // Threads are stopped before the adapter is destroyed, so their handlers are handed to
            // ClsThreadUtility along with each thread and its status.
            destroy_threads();

            if (adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onDestroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializebestringtones, handler_initializebestringtones, threadstatusinitializebestringtones);
            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
            // The paging status wraps a plain ClsThreadStatus, and interrupt takes that inner
            // object.
            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "destroy_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {

            // A normal resume uses the regular refresh interval and leaves the swipe spinner
            // alone.
            resume_threads(false);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onResume", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onResume();
    }

    private void resume_threads(boolean force) {
        try {

            // False means the signed-in user changed; reinitialize has then already run
            // resume_threads with the same force flag, so this call stops here.
            if (this.check_lastsigninid(force)) {

                int refresh;

                if (force) {
                    // A swipe refresh uses its own interval resource, so a pull can refetch sooner
                    // or later than a plain resume.
                    refresh = this.getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refresh = this.getResources().getInteger(R.integer.serverurl_refresh);
                }

                boolean force_refresh = false;

                if (ringtonesactivity.order == 1) {
                    // The best list refetches when no fetch is running and either the interval has
                    // passed or ringtones were edited after the last load. For example, with a
                    // 60000 ms interval and a last refresh at 100000, a resume at 170000 gives
                    // 70000 > 60000 and starts a fetch.
                    if (!threadstatusinitializebestringtones.is_running() && (System.currentTimeMillis() - threadstatusinitializebestringtones.get_refresh() > refresh || ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializebestringtones.get_refresh())) {
                        ClsThreadUtility.interrupt(ringtonesactivity, threadinitializebestringtones, handler_initializebestringtones, threadstatusinitializebestringtones);
                        threadinitializebestringtones = new Thread(runnable_initializebestringtones);
                        threadinitializebestringtones.start();
                        force_refresh = true;
                    }
                }

                // The main list also refetches when users were blocked after its last load. Paging
                // is interrupted as well, because it appends to the list this fetch replaces.
                if (!threadstatusinitializeringtones.is_running() && (System.currentTimeMillis() - threadstatusinitializeringtones.get_refresh() > refresh || ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh() || ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh())) {
                    ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                    // With force false, the request asks for one scroll-limit page, whatever the
                    // current list size.
                    threadinitializeringtones = new Thread(runnable_initializeringtones(false));
                    threadinitializeringtones.start();
                    force_refresh = true;
                }

                // When a fetch did start, its handler clears the spinner through initialize_layout
                // instead.
                if (!force_refresh && force) { //Stop swipe to refresh when nothing was started
                    swiperefreshlayout.setRefreshing(false);
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "resume_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public void onStop() {
        try {

            if (adapter != null) {
                // Pausing on stop as well as on pause covers the case where the fragment stops
                // without another pause call.
                adapter.pause();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onStop", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // initialize_var must run before initialize_click, because the refresh listener is
            // attached to the swiperefreshlayout that initialize_var finds.
            view = inflater.inflate(R.layout.ringtones_tab, container, false);

            initialize_var();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onCreateView", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            // A null view is returned only after the error is logged.
            return null;
        }
    }

    /**
     * Wipes the grid and all fetch state and starts over; check_lastsigninid calls it when the
     * signed-in user changes.
     */
    public void reinitialize(boolean force) {
        try {

            destroy_threads();
            // The spinner stays on until a cache load or a handler calls initialize_layout.
            swiperefreshlayout.setRefreshing(true);

            // A layout manager is fetched and bound again, along with a new span lookup that reads
            // the fields reset below.
            this.initialize_layoutmanager();

            if (adapter!= null) {
                adapter.destroy();
            }
            // An empty adapter replaces the old one at once, so rows from the previous user are
            // never shown while new data loads.
            adapter = new RingtonesTab1Adapter(null, new ArrayList<>(), ringtonesactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // Records the new user id, resets lists and statuses, rebuilds request settings, and
            // applies any cached lists, which may call initialize_layout right away.
            this.initialize_signinvar();

            // Whether fetches start now depends on the fresh statuses and any refresh time the
            // cache load just set.
            this.resume_threads(force);
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "reinitialize", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_ringtonestab);
            // The spinner is shown during the first load and cleared by the first
            // initialize_layout call.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_ringtonestab);
            // Fixed size and a null item animator suit a grid whose adapter is replaced wholesale
            // on every layout rebuild.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            this.initialize_layoutmanager();
            // Lifecycle methods check for null, because an adapter exists only after
            // initialize_layout or reinitialize has run.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_ringtonestab);

            // Must come after recyclerview and textviewempty are found, because a cache hit here
            // calls initialize_layout, which uses both.
            this.initialize_signinvar();
            ClsAlarmUtility.set_bestdayalarm(ringtonesactivity);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_var", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_layoutmanager() {
        try {

            // The activity utility supplies the grid and its span count; this method only adds the
            // span rule.
            final GridLayoutManager glm = ringtonesactivity.ringtonesutility.get_layoutmanager();

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    try {
                        // Position 0 takes every column only while the best list has items and the
                        // order is 1. For example, with a span count of 3, position 0 spans 3 and
                        // every other position spans 1.
                        if (ringtonesactivity.order == 1 && position == 0 && list_bestringtones != null && list_bestringtones.size() > 0) {
                            return glm.getSpanCount();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "getSpanSize", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
                    }
                    // Also reached after an exception, so a failed check falls back to a single
                    // column.
                    return LAYOUTMANAGER_SPANSIZE;
                }
            });

            recyclerview.setLayoutManager(glm);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_layoutmanager", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_click() {

        try {
            // A pull refreshes this fragment and the activity, both in forced mode.
            swiperefreshlayout.setOnRefreshListener(() -> {

                try {
                    resume_threads(true);
                    ringtonesactivity.resume_threads(true);
                } catch (Exception ex) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "onRefresh", ex.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }

            });
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_click", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_signinvar() {

        try {

            // A signed-out user is stored as an empty string, matching what check_lastsigninid
            // builds for the same case.
            if (ringtonesactivity.signin.is_signedin()) {
                lastsigninid = ringtonesactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            // Lists and statuses reset together, so a fresh status with no refresh time lets the
            // next resume fetch again.
            list_bestringtones = null;
            list_ringtones = null;
            threadinitializebestringtones = null;
            threadstatusinitializebestringtones = new ClsThreadStatus();
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();

            // Request settings are built before the cache loads, because the cache readers take
            // their file and key from these objects.
            this.initialize_bestringtonesvars();
            // The best list is loaded only for order 1, matching resume_threads and the span
            // lookup.
            if (ringtonesactivity.order == 1) {
                this.initialize_cachebestringtones();
            }
            this.initialize_ringtonesvars();
            this.initialize_cacheringtones();

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_signinvar", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private boolean check_lastsigninid(boolean force) {

        // Defaults to true, so an exception during the check still lets the caller go on.
        boolean result = true;

        try {
            String currentsigninid = "";
            if (ringtonesactivity.signin.is_signedin()) {
                currentsigninid = ringtonesactivity.signin.get_id();
            }

            // An id that differs from the one the lists were built for triggers a full
            // reinitialize, and false tells resume_threads not to repeat the work.
            if (!lastsigninid.equals(currentsigninid)) {
                this.reinitialize(force);
                result = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "check_lastsigninid", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return result;
    }

    private void initialize_bestringtonesvars() {
        try {

            initializebestringtonesvars = new ClsInitializeContentVars(ringtonesactivity);
            // The first body field names the server action, and the second gives the best-content
            // type for ringtones.
            initializebestringtonesvars.add_httpbody(new ClsHttpBody(this.getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            initializebestringtonesvars.add_httpbody(new ClsHttpBody("content", String.valueOf(this.getResources().getInteger(R.integer.bestcontenttype_ringtones))));
            initializebestringtonesvars.set_file(this.getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            initializebestringtonesvars.set_key(this.getResources().getString(R.string.sharedpreferences_ringtonestab1best_key));

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_bestringtonesvars", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    private void initialize_ringtonesvars() {
        try {

            initializeringtonesvars = new ClsInitializeContentVars(ringtonesactivity);
            initializeringtonesvars.add_httpbody(new ClsHttpBody(this.getResources().getString(R.string.httpbody_request), "ringtones/get_typeringtones"));
            initializeringtonesvars.add_httpbody(new ClsHttpBody("inttype", String.valueOf(this.getResources().getInteger(R.integer.ringtonesinttype_ringtone))));
            // The order is sent to the server and also appended to the cache key, so each order
            // keeps its own cached list. For example, order 2 reads and writes key plus "2".
            initializeringtonesvars.add_httpbody(new ClsHttpBody("order", String.valueOf(ringtonesactivity.order)));
            initializeringtonesvars.set_file(this.getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            initializeringtonesvars.set_key(this.getResources().getString(R.string.sharedpreferences_ringtonestab1_key) + ringtonesactivity.order);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_ringtonesvars", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Rebuilds the adapter from the current list fields on the main thread; cache loaders and all
     * three handlers call it after each change.
     */
    private void initialize_layout() {
        try {

            // Every rebuild ends the refresh spinner, whether the load succeeded or not.
            swiperefreshlayout.setRefreshing(false);

            if (adapter!= null) {
                adapter.destroy();
            }

            // Only the main list decides visibility, so a best list alone still shows the empty
            // text.
            if (list_ringtones != null && list_ringtones.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // Scroll state is read from the layout manager before the new adapter is set, and
                // restored after, so rows appended by paging do not jump the grid to the top.
                Parcelable recyclerviewstate = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new RingtonesTab1Adapter(list_bestringtones, list_ringtones, ringtonesactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The first populated build scrolls to the top after a 100 ms post, letting
                    // the new adapter lay out first.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }

            } else {
                // An empty adapter still replaces the old one, which was destroyed above, and the
                // empty text is shown in place of the grid.
                adapter = new RingtonesTab1Adapter(null, new ArrayList<>(), ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_layout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    //region initializebestringtones

    private void initialize_cachebestringtones() {
        // Cached JSON is used only if its stored time is newer than the status refresh time. The
        // status adopts that time only when parsing succeeds, but the layout is rebuilt either
        // way.
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializebestringtonesvars.get_file());
            String cacheresponse = sharedpreferences.get_value(initializebestringtonesvars.get_key());
            long refresh = sharedpreferences.get_valuedatetime(initializebestringtonesvars.get_key());

            if (cacheresponse != null && !cacheresponse.isEmpty() && refresh > threadstatusinitializebestringtones.get_refresh()) {
                if (this.initialize_bestringtonesjsonarray(cacheresponse)) {
                    threadstatusinitializebestringtones.set_refresh(refresh);
                }
                this.initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_cachebestringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    private void update_cachebestringtones(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializebestringtonesvars.get_file());
                // The raw server response is stored unchanged, so a later cache load parses it
                // exactly like a fresh download.
                sharedpreferences.set_value(initializebestringtonesvars.get_key(), response);
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "update_cachebestringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper, so initialize_layout can touch views. Action 0 means success and 1
     * means both attempts failed; a missing action reads as 0.
     */
    private final Handler handler_initializebestringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {
                Bundle b = message.getData();
                int action = b.getInt("action");

                switch(action) {
                    case 0:
                        // Records the success time that resume_threads measures the next interval
                        // from.
                        threadstatusinitializebestringtones.set_refresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_initializebestringtones", getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_initializebestringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Runs on a background thread and tries the request twice, with a resource-defined sleep
     * between tries. The running flag covers the whole run, so resume_threads will not start a
     * second copy.
     */
    private final Runnable runnable_initializebestringtones = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializebestringtones.set_running(true);

                // The parse inside run_initializebestringtones sets list_bestringtones from this
                // thread, and the handler reads it on the main thread afterwards.
                if (run_initializebestringtones()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializebestringtones()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializebestringtones.sendMessage(message);
            }
            catch (Exception e) {
                // Any exception, including an interrupted sleep, still sends action 1, so the
                // spinner is cleared.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializebestringtones.sendMessage(message);
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "runnable_initializebestringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }

            // Cleared after the message is sent, whether the run succeeded or threw.
            threadstatusinitializebestringtones.set_running(false);
        }
    };

    private boolean run_initializebestringtones() {
        try {

            ClsInitializeContentVars initializecontentvars = initializebestringtonesvars.clone();
            String httpresponse = ringtonesactivity.httputility.execute_request(initializecontentvars.get_httpbody(), true);

            // The cache is written only when the response is non-empty and parses, so a bad reply
            // never replaces good cached data.
            if (httpresponse != null && !httpresponse.isEmpty() && this.initialize_bestringtonesjsonarray(httpresponse)) {
                update_cachebestringtones(httpresponse);
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "run_initializebestringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    private boolean initialize_bestringtonesjsonarray(String response) {
        try {
            if (response != null && !response.isEmpty()) {

                JSONArray jsonarray = new JSONArray(response);

                // A new list replaces the field, with entries kept in response order; an empty
                // JSON array gives an empty list and still returns true.
                list_bestringtones = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);
                    list_bestringtones.add(ringtones);
                }

                return true;

            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_bestringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    //endregion

    //region initializeringtones

    private void initialize_cacheringtones() {
        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
            String cacheresponse = sharedpreferences.get_value(initializeringtonesvars.get_key());
            long refresh = sharedpreferences.get_valuedatetime(initializeringtonesvars.get_key());

            // Same rule as the best-list cache: only a cache time newer than the status refresh
            // time is applied.
            if (cacheresponse != null && !cacheresponse.isEmpty() && refresh > threadstatusinitializeringtones.get_refresh()) {
                if (this.initialize_ringtonesjsonarray(cacheresponse)) {
                    threadstatusinitializeringtones.set_refresh(refresh);
                }
                this.initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    private void update_cacheringtones(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                sharedpreferences.set_value(initializeringtonesvars.get_key(), response);
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Serializes the whole current list, including appended pages, so the cache matches what is on
     * screen after paging.
     */
    private void update_cacheringtones() {
        try {
            if (list_ringtones != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_ringtones.size(); i++) {
                    jsonarray.put(ringtonesactivity.ringtonesutility.set_ringtonesjson(list_ringtones.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                sharedpreferences.set_value(initializeringtonesvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Same as the best-list handler, except that success also replaces the paging status. That
     * resets the paging refresh time and clears the failed and duplicated flags for the new first
     * page.
     */
    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {
                Bundle b = message.getData();
                int action = b.getInt("action");

                switch(action) {
                    case 0:
                        threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_initializeringtones", getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_initializeringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Returns a fresh runnable each time so the force flag can vary: false from resume_threads,
     * true after paging finds a duplicate.
     */
    private Runnable runnable_initializeringtones(final boolean force) {
        return () -> {
            final Bundle bundle = new Bundle();
            final Message message = Message.obtain();
            try {
                threadstatusinitializeringtones.set_running(true);

                // Tries twice, with a sleep between tries, before reporting action 1.
                if (run_initializeringtones(force)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializeringtones(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "runnable_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }

            threadstatusinitializeringtones.set_running(false);
        };
    }

    private boolean run_initializeringtones(boolean force) {
        try {

            int limit;

            // A forced reload asks for as many rows as are loaded, but never fewer than one page.
            // For example, with a scroll limit of 20, 45 loaded rows and force set, the limit is
            // 45; with 15 rows, or without force, it is 20.
            if (list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) {
                limit = list_ringtones.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String httpresponse = ringtonesactivity.httputility.execute_request(httpbody, true);

            if (httpresponse != null && !httpresponse.isEmpty() && this.initialize_ringtonesjsonarray(httpresponse)) {
                // The raw response is cached, so the cache then holds only the rows this reload
                // returned.
                update_cacheringtones(httpresponse);
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "run_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    private boolean initialize_ringtonesjsonarray(String response) {
        try {
            if (response != null && !response.isEmpty()) {

                JSONArray jsonarray = new JSONArray(response);

                // Replaces the list; an empty array leaves an empty list, which initialize_layout
                // shows as the empty text.
                list_ringtones = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);
                    list_ringtones.add(ringtones);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    //endregion

    //region loadmore_ringtones

    public void loadmore_ringtones() {
        try {

            if (!threadstatusloadmoreringtones.get_threadstatus().is_running() && !threadstatusinitializeringtones.is_running() && (System.currentTimeMillis() - threadstatusloadmoreringtones.get_threadstatus().get_refresh() > ringtonesactivity.getResources().getInteger(R.integer.serverurl_refresh) || ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() || ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh())) {
                // A failed or duplicate flag skips this call. The failed flag is cleared so the
                // next call can retry, while the duplicate flag stays until a full reload replaces
                // the status.
                if (!threadstatusloadmoreringtones.is_failed() && !threadstatusloadmoreringtones.is_duplicated()) {
                    ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                    threadloadmoreringtones = new Thread(runnable_loadmoreringtones);
                    threadloadmoreringtones.start();
                } else {
                    threadstatusloadmoreringtones.set_failed(false);
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "loadmore_ringtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {
                Bundle b = message.getData();
                int action = b.getInt("action");

                // Failed is set first and cleared only when a success left a non-empty list, so
                // any other outcome skips the next loadmore_ringtones call once.
                threadstatusloadmoreringtones.set_failed(true);

                switch(action) {
                    case 0:
                        if (list_ringtones != null && list_ringtones.size() > 0) {
                            int ringtonessizebefore = b.getInt("ringtonessizebefore");

                            // A page shorter than the scroll limit means the end was reached. For
                            // example, with a limit of 20, 40 rows before and 52 after, 12 < 20
                            // stamps the refresh time, which pauses paging.
                            if ((list_ringtones.size()- ringtonessizebefore) < ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmoreringtones.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmoreringtones.set_failed(false);
                        }
                        break;
                    case 1:
                        // A duplicate id means the server list shifted under the offset, so the
                        // whole list reloads in forced mode at the current size instead of
                        // appending.
                        if (threadstatusloadmoreringtones.is_duplicated()) {
                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                            threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                            threadinitializeringtones.start();
                        } else {
                            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_loadmoreringtones", ringtonesactivity.getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        }
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "handler_loadmoreringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {

            final Bundle bundle = new Bundle();
            final Message message = Message.obtain();

            try {
                threadstatusloadmoreringtones.get_threadstatus().set_running(true);

                // With no list there is nothing to page, and no message is sent.
                if (list_ringtones != null) {

                    // The size before the request goes to the handler, which subtracts it to count
                    // the new rows.
                    int ringtonessizebefore = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                    } else if (!threadstatusloadmoreringtones.is_duplicated()){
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

                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "runnable_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }

            // Cleared after the run, including after an exception.
            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };

    private boolean run_loadmoreringtones() {
        try {

            if (list_ringtones != null && list_ringtones.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
                // The loaded row count serves as the offset. For example, 40 loaded rows send
                // lastlimit 40 and ask for one scroll-limit page after them.
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String httpresponse = ringtonesactivity.httputility.execute_request(httpbody, true);

                if (httpresponse != null && !httpresponse.isEmpty() && loadmore_ringtonesjsonarray(httpresponse)) {
                    // The cache is rebuilt from the whole list, because this response holds only
                    // the new page.
                    update_cacheringtones();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "run_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    private boolean loadmore_ringtonesjsonarray(String response) {
        try {
            if (list_ringtones != null && response != null && !response.isEmpty()) {

                JSONArray jsonarray = new JSONArray(response);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);

                    // Entries that fail check_ringtonesid are neither checked for duplicates nor
                    // appended.
                    if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtones)) {

                        // Compares the new id with every loaded row; any match sets the shared
                        // duplicated flag.
                        for (int z = 0; z < list_ringtones.size(); z++) {
                            ClsRingtones ringtonesbefore = list_ringtones.get(z);

                            if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtonesbefore) && ringtonesbefore.get_id().equals(ringtones.get_id())) {
                                threadstatusloadmoreringtones.set_duplicated(true);
                            }
                        }

                        // Returns at the first duplicate, leaving earlier entries from this page
                        // already appended; the forced reload the handler starts then replaces the
                        // list.
                        if (threadstatusloadmoreringtones.is_duplicated()) {
                            return false;
                        } else {
                            list_ringtones.add(ringtones);
                        }
                    }

                }

                // Also true when the page added nothing, and the handler then treats zero new rows
                // as the end of the list.
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    //endregion

}

/*
 * Shows a server-fetched list of ringtones of one type, first from a copy cached in shared
 * preferences and then from the network. onCreateView prepares views, the request body and the
 * cached list; onResume calls resume_threads, which checks the sign-in id and staleness, then
 * starts a worker thread that sends the request (retrying once after a sleep), parses the JSON
 * into list_ringtones, caches it and posts an action code to a main-looper handler that rebuilds
 * the adapter. The public loadmore_ringtones appends the next page by offset; a duplicate id stops
 * the append and forces a full reload. Worker threads and main-thread handlers share the list, the
 * thread references and the status objects, whose running flags and refresh times decide when a
 * new thread may start.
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

import androidx.annotation.NonNull;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtonesTab2 extends Fragment {

    /**
     * Host activity; resources, HTTP, sign-in, list utilities and error reporting all go through
     * it.
     */
    private RingtonesActivity ringtonesactivity;

    private View view;
    /**
     * Sign-in id the current list was loaded under, or an empty string when signed out;
     * check_lastsigninid compares it to detect an account change.
     */
    private String lastsigninid;
    /**
     * Request body plus cache file and key for this tab, built in initialize_ringtonesvars and
     * read by both request paths and both cache methods.
     */
    public ClsInitializeContentVars initializeringtonesvars;
    private Thread threadinitializeringtones;
    /**
     * Running flag and time of the last successful full load, or of the cached copy when that was
     * shown.
     */
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Load-more state: failed and duplicated flags plus a nested running flag and refresh time;
     * replaced after each successful full load.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;
    /**
     * Null until a cache or server response is parsed; full loads replace it, load-more appends to
     * it, worker threads write it and handlers read it.
     */
    private ArrayList<ClsRingtones> list_ringtones;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private RingtonesTab2Adapter adapter;
    private TextView textviewempty;
    /**
     * False until the first populated layout; that layout scrolls to the top and later ones
     * restore the saved scroll position.
     */
    private boolean initializerecyclerviewstate;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be a RingtonesActivity, since every other method dereferences this
            // field.
            ringtonesactivity = (RingtonesActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onAttach", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // initialize_var looks views up in the inflated view and initialize_click needs the
            // swipe layout it finds, so this order is required.
            view = inflater.inflate(R.layout.ringtones_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onCreateView", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        return null;
    }

    @Override
    public void onPause() {
        try {
            // The adapter stays null until initialize_layout or reinitialize creates one, so a
            // pause before the first data has nothing to pause.
            if (adapter != null)
                adapter.pause();
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onPause", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Both workers are stopped before the adapter's resources are released.
            destroy_threads();
            if (adapter != null)
                adapter.destroy();
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onDestroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "destroy_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced resume measures staleness with serverurl_refresh.
            resume_threads(false);
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onResume", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        super.onResume();
    }

    private void resume_threads(boolean force) {
        try {
            // A false result means check_lastsigninid has already called reinitialize, which calls
            // resume_threads itself, so nothing more is done here.
            if (check_lastsigninid(force)) {
                int itime;
                // Pull-to-refresh passes force, which swaps the staleness window to
                // serverurl_force_refresh.
                if (force)
                    itime = getResources().getInteger(R.integer.serverurl_force_refresh);
                else
                    itime = getResources().getInteger(R.integer.serverurl_refresh);
                // Reloads only when no full load is running and either the last load is older than
                // itime ms or the activity records a ringtone edit or user block newer than it.
                // Example: itime 60000, refresh at 1000000, now 1070000 gives 70000 > 60000, so a
                // reload starts.
                if (!threadstatusinitializeringtones.is_running() && ((System.currentTimeMillis() - threadstatusinitializeringtones.get_refresh() > itime) || (ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh()) || (ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh()))) {
                    // Both workers are stopped so a load-more cannot append to a list the new full
                    // load is about to replace.
                    ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                    ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                    // force false keeps the limit at the scroll limit, so the list restarts from
                    // the first page.
                    threadinitializeringtones = new Thread(runnable_initializeringtones(false));
                    threadinitializeringtones.start();
                } else if (force)
                    swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "resume_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null)
                adapter.pause();
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onStop", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        super.onStop();
    }

    /**
     * Discards the list and state and reloads for the current sign-in; check_lastsigninid calls it
     * when the account changes.
     */
    public void reinitialize(boolean force) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());
            if (adapter != null)
                adapter.destroy();
            // An empty adapter replaces the destroyed one, and the list stays hidden until data
            // arrives.
            adapter = new RingtonesTab2Adapter(new ArrayList<>(), ringtonesactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            // Records the current sign-in id, so the following resume_threads passes its check;
            // the cache read inside may show a cached list at once.
            initialize_signinvar();
            resume_threads(force);
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "reinitialize", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_ringtonestab);
            // The spinner stays on until the cache path or a handler calls initialize_layout.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_ringtonestab);
            recyclerview.setHasFixedSize(true);
            // No item animations run when the adapter is swapped.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());
            // Null adapter marks that no layout has been built yet.
            adapter = null;
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_ringtonestab);
            // Loads cached data too, so a cached list can appear before any network call.
            initialize_signinvar();
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_var", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private void initialize_click() {
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // Reloads this tab with force and asks the activity to refresh as well.
                    resume_threads(true);
                    ringtonesactivity.resume_threads(true);
                } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "onRefresh", e.getMessage(), 2, true, ringtonesactivity.activitystatus); }
            });
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_click", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private void initialize_signinvar() {
        try {
            // Signed-out users map to an empty string, so equals comparisons never meet null.
            if (ringtonesactivity.signin.is_signedin())
                lastsigninid = ringtonesactivity.signin.get_id();
            else
                lastsigninid = "";
            // Thread references and status objects are replaced rather than reset, dropping the
            // previous account's state.
            list_ringtones = null;
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
            // Must run before the cache read, which takes its file and key from these vars.
            initialize_ringtonesvars();
            initialize_cacheringtones();
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_signinvar", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private boolean check_lastsigninid(boolean force) {
        try {
            String newsigninid;
            if (ringtonesactivity.signin.is_signedin())
                newsigninid = ringtonesactivity.signin.get_id();
            else
                newsigninid = "";
            // Example: loaded while signed in, then signed out, the ids differ and the tab
            // reinitializes.
            if (!lastsigninid.equals(newsigninid)) {
                reinitialize(force);
                return false;
            } else
                return true;
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "check_lastsigninid", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
        // On an exception the caller continues as if the id were unchanged.
        return true;
    }

    private void initialize_ringtonesvars() {
        try {
            initializeringtonesvars = new ClsInitializeContentVars(ringtonesactivity);
            // Server action name, ringtone type and the activity's sort order form the base body;
            // each request adds its own limit fields.
            initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "ringtones/get_typeringtones"));
            initializeringtonesvars.add_httpbody(new ClsHttpBody("inttype", String.valueOf(getResources().getInteger(R.integer.ringtonesinttype_tone))));
            initializeringtonesvars.add_httpbody(new ClsHttpBody("order", String.valueOf(ringtonesactivity.order)));
            initializeringtonesvars.set_file(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            // The key is suffixed with the order, so each sort order has its own cache entry.
            initializeringtonesvars.set_key(getResources().getString(R.string.sharedpreferences_ringtonestab2_key) + ringtonesactivity.order);
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_ringtonesvars", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private void initialize_layout() {
        try {
            // Runs on the main thread from the handlers and from the cache path during setup.
            swiperefreshlayout.setRefreshing(false);
            if (adapter != null)
                adapter.destroy();
            // A non-empty list is shown; a null or empty one shows the empty text instead.
            if (list_ringtones != null && list_ringtones.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                Parcelable state = null;
                // Scroll position is taken from the layout manager before the adapter swap, but
                // only after the first layout.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate)
                    state = recyclerview.getLayoutManager().onSaveInstanceState();
                adapter = new RingtonesTab2Adapter(list_ringtones, ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The first time, scrolling to the top is posted 100 ms later so it runs after
                    // the new adapter is attached.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (state != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
            } else {
                adapter = new RingtonesTab2Adapter(new ArrayList<>(), ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_layout", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private void initialize_cacheringtones() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
            String response = sharedpreferences.get_value(initializeringtonesvars.get_key());
            long updatedate = sharedpreferences.get_valuedatetime(initializeringtonesvars.get_key());
            // Cache is used only when non-empty and newer than the last recorded refresh. The
            // refresh time takes the cache date only if parsing succeeded, so resume_threads
            // measures staleness from when the cache was written.
            if (response != null && !response.isEmpty() && updatedate > threadstatusinitializeringtones.get_refresh()) {
                if (initialize_ringtonesjsonarray(response))
                    threadstatusinitializeringtones.set_refresh(updatedate);
                initialize_layout();
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
    }

    /**
     * Stores the raw first-page response exactly as received.
     */
    private void update_cacheringtones(String response) {
        try {
            if (response != null && !response.isEmpty())
                new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file()).set_value(initializeringtonesvars.get_key(), response);
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
    }

    /**
     * Re-serializes the whole list after a load-more, so the cache holds every loaded page.
     */
    private void update_cacheringtones() {
        try {
            if (list_ringtones != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_ringtones.size(); i++)
                    jsonarray.put(ringtonesactivity.ringtonesutility.set_ringtonesjson(list_ringtones.get(i)));
                new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file()).set_value(initializeringtonesvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
    }

    /**
     * force reaches run_initializeringtones, where it can widen the limit.
     */
    private Runnable runnable_initializeringtones(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // While set, resume_threads and loadmore_ringtones start no overlapping load.
                threadstatusinitializeringtones.set_running(true);
                if (run_initializeringtones(force))
                    bundle.putInt("action", 0);
                else {
                    // One retry after serverurl_sleep ms; action 1 only when both attempts fail.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializeringtones(force))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, still posts a failure,
                // so the handler rebuilds the layout and stops the spinner.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);
                new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "runnable_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }
            // Cleared after the message is sent, on success and failure alike.
            threadstatusinitializeringtones.set_running(false);
        };
    }

    private boolean run_initializeringtones(boolean force) {
        try {
            int ilimit;
            // A forced reload of a list longer than the scroll limit asks for its whole current
            // size, keeping all loaded pages. Example: scroll limit 20 and 55 items gives limit
            // 55; 15 items gives 20.
            if (list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force)
                ilimit = list_ringtones.size();
            else
                ilimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<ClsHttpBody> var = initializeringtonesvars.clone().get_httpbody();
            var.add(new ClsHttpBody("limit", String.valueOf(ilimit)));
            String response = ringtonesactivity.httputility.execute_request(var, true);
            // list_ringtones is replaced during parsing; the response is cached only when that
            // succeeds.
            if (response != null && !response.isEmpty() && initialize_ringtonesjsonarray(response)) {
                update_cacheringtones(response);
                return true;
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "run_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
        return false;
    }

    /**
     * Assigns a new list holding every array element in order; an empty array gives an empty list
     * and true.
     */
    private boolean initialize_ringtonesjsonarray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONArray jsonarray = new JSONArray(response);
                list_ringtones = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);
                    list_ringtones.add(ringtones);
                }
                return true;
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
        return false;
    }

    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message message) {
            try {
                // action 0: success, 1: failure
                int iaction = message.getData().getInt("action");
                switch (iaction) {
                    case 0 -> {
                        // Success stamps the refresh time and recreates the load-more status,
                        // dropping the old list's failed, duplicated and refresh state.
                        threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                    }
                    // Failure is reported, but the layout is still rebuilt from whatever list is
                    // held.
                    case 1 -> new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "handler_initializeringtones", getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                }
                initialize_layout();
            } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "handler_initializeringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus); }
            super.handleMessage(message);
        }
    };

    /**
     * Public entry for fetching the next page; it starts only when neither worker is running.
     */
    public void loadmore_ringtones() {
        try {
            if (!threadstatusloadmoreringtones.get_threadstatus().is_running() && !threadstatusinitializeringtones.is_running()) {
                // Same staleness test as resume_threads, using the load-more refresh time. That
                // time is stamped only when a page came back short, so after the end is reached
                // more pages are asked for only once the interval passes or a newer edit or block
                // appears.
                if ((System.currentTimeMillis() - threadstatusloadmoreringtones.get_threadstatus().get_refresh() > ringtonesactivity.getResources().getInteger(R.integer.serverurl_refresh)) || (ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh()) || (ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh())) {
                    // After a failure or duplicate this call only clears the failed flag and
                    // starts nothing; the duplicated flag stays set until a successful full load
                    // replaces the status object.
                    if (threadstatusloadmoreringtones.is_failed() || threadstatusloadmoreringtones.is_duplicated())
                        threadstatusloadmoreringtones.set_failed(false);
                    else {
                        ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                        ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                        threadloadmoreringtones = new Thread(runnable_loadmoreringtones);
                        threadloadmoreringtones.start();
                    }
                }
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "loadmore_ringtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus); }
    }

    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmoreringtones.get_threadstatus().set_running(true);
                // Without a list no message is sent, so the handler does not run for this attempt.
                if (list_ringtones != null) {
                    // The size before the fetch goes to the handler, which counts how many items
                    // arrived.
                    int lastsize = list_ringtones.size();
                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", lastsize);
                    }
                    else {
                        // A duplicate is reported at once without the retry.
                        if (!threadstatusloadmoreringtones.is_duplicated()) {
                            Thread.sleep(ringtonesactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoreringtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", lastsize);
                            }
                            else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }
                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);
                new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "runnable_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }
            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };

    private boolean run_loadmoreringtones() {
        try {
            // Needs a non-empty list; lastlimit is the current size used as the offset. Example:
            // 40 items and scroll limit 20 send lastlimit 40 and limit 20.
            if (list_ringtones != null && list_ringtones.size() > 0) {
                ArrayList<ClsHttpBody> var = initializeringtonesvars.clone().get_httpbody();
                var.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                var.add(new ClsHttpBody("limit", String.valueOf(ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = ringtonesactivity.httputility.execute_request(var, true);
                if (response != null && !response.isEmpty() && loadmore_ringtonesjsonarray(response)) {
                    // The full list is re-cached after the append.
                    update_cacheringtones();
                    return true;
                }
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "run_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
        return false;
    }

    /**
     * Appends items that pass check_ringtonesid and whose id is new to the list; items failing the
     * check are skipped. On the first match the duplicated flag is set and false is returned, and
     * items appended earlier in this response stay in the list.
     */
    private boolean loadmore_ringtonesjsonarray(String response) {
        try {
            if (list_ringtones != null && response != null && !response.isEmpty()) {
                JSONArray jsonarray = new JSONArray(response);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);
                    if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtones)) {
                        for (int j = 0; j < list_ringtones.size(); j++) {
                            ClsRingtones ringtonesadapter = list_ringtones.get(j);
                            if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtonesadapter) && ringtonesadapter.get_id().equals(ringtones.get_id()))
                                threadstatusloadmoreringtones.set_duplicated(true);
                        }
                        if (threadstatusloadmoreringtones.is_duplicated())
                            return false;
                        else
                            list_ringtones.add(ringtones);
                    }
                }
                return true;
            }
        } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus); }
        return false;
    }

    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle bundle = message.getData();
                // action 0: success, 1: failure
                int iaction = bundle.getInt("action");
                // Failed is set first and cleared only on success with a non-empty list, so after
                // a failure the next loadmore_ringtones call only clears it.
                threadstatusloadmoreringtones.set_failed(true);
                switch (iaction) {
                    case 0 -> {
                        if (list_ringtones != null && list_ringtones.size() > 0) {
                            int ringtonessizebefore = bundle.getInt("ringtonessizebefore");
                            // Fewer new items than the scroll limit marks the last page and stamps
                            // the refresh time. Example: limit 20, 40 before, 52 now gives 12 <
                            // 20, so it is stamped.
                            if ((list_ringtones.size() - ringtonessizebefore) < ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmoreringtones.get_threadstatus().set_refresh(System.currentTimeMillis());
                            threadstatusloadmoreringtones.set_failed(false);
                        }
                    }
                    case 1 -> {
                        // A duplicate id forces a full reload with force true, which asks for at
                        // least as many rows as are loaded now.
                        if (threadstatusloadmoreringtones.is_duplicated()) {
                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());
                            threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                            threadinitializeringtones.start();
                        } else
                            new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "handler_loadmoreringtones", ringtonesactivity.getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                    }
                }
                // The layout is rebuilt after every load-more result, success or failure.
                initialize_layout();
            } catch (Exception e) { new ClsError().add_error(ringtonesactivity, "RingtonesTab2", "handler_loadmoreringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus); }
            super.handleMessage(message);
        }
    };

}

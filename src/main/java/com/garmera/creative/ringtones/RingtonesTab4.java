/*
 * Fragment screen that shows a list of ringtones fetched from the server with the request value
 * "favorite/get_favoriteringtones", or a sign-in prompt when nobody is signed in. Setup reads a
 * cached JSON array from shared preferences so a list can appear before any network call. onResume
 * or a swipe then starts a background thread that fetches the first page, retries once, rewrites
 * the cache and posts an action code to a main-looper handler, which rebuilds the adapter. Further
 * pages are appended by a second worker through loadmore_ringtones. Both workers share
 * list_ringtones and two thread-status objects with the main thread, and a change of signed-in id
 * resets all of this through reinitialize.
 */
package com.garmera.creative.ringtones;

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
 * Must be attached to a RingtonesActivity, because every member reaches sign-in state, resources
 * helpers, the HTTP utility and refresh timestamps through that cast reference.
 */
public class RingtonesTab4 extends Fragment {

    private RingtonesActivity ringtonesactivity;
    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private RingtonesTab4Adapter adapter;
    /**
     * False until the first non-empty list is shown. The first display scrolls to the top, and
     * later rebuilds restore the saved scroll state instead.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    /**
     * Current items, null until a cache entry or a server reply is parsed. Worker threads replace
     * or extend this list while the main thread builds adapters from it.
     */
    private ArrayList<ClsRingtones> list_ringtones;
    /**
     * Holds the request body, cache file name and cache key. It is only built while a user is
     * signed in, and each request adds its paging parameters to the body of a clone() of it.
     */
    public ClsInitializeContentVars initializeringtonesvars;
    /**
     * Id of the user the current data belongs to, or the empty string when signed out.
     * check_lastsigninid compares it with the live sign-in to detect a user switch.
     */
    private String lastsigninid;
    private Thread threadinitializeringtones;
    /**
     * Running flag and last-refresh time of the first-page load. The refresh time gates when
     * resume_threads may reload.
     */
    public ClsThreadStatus threadstatusinitializeringtones;
    private Thread threadloadmoreringtones;
    /**
     * Load-more state. Its inner thread status throttles paging, and its failed and duplicated
     * flags block the next attempt after an error or after an overlap with items already held.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoreringtones;

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // The cast fails for any host other than RingtonesActivity. The error is logged and
            // super.onAttach still runs.
            ringtonesactivity = (RingtonesActivity) context;

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onAttach", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onPause() {

        try {

            // The adapter may still be null before the first layout pass, hence the check. The
            // same pause is repeated in onStop.
            if (adapter != null) adapter.pause();

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onPause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        try {

            destroy_threads();

            if (adapter != null) adapter.destroy();

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onDestroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Hands each worker, together with its handler and status, to ClsThreadUtility.interrupt. It
     * is used before the adapter is destroyed and before reinitialize resets state.
     */
    private void destroy_threads() {

        try {

            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
            // threadstatusloadmoreringtones must be non-null here, which holds once
            // initialize_signinvar has run. The load-more thread's status is the inner status of
            // that object.
            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "destroy_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {

        try {

            // Non-forced resume: it reloads only when the normal interval has passed or another
            // screen changed data since the last load.
            resume_threads(false);

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onResume", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * Decides whether to start a first-page load. Force selects the force-refresh interval, and
     * when nothing starts it turns off the spinner the swipe turned on. If the sign-in id changed,
     * check_lastsigninid has already run reinitialize, which calls this method again with a
     * matching id, so the outer call does nothing further.
     */
    private void resume_threads(boolean Force) {

        try {

            if (check_lastsigninid(Force)) {

                if (ringtonesactivity.signin.is_signedin()) {

                    int Refresh = Force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // Reload when idle and either the time since the last successful load exceeds
                    // the interval, or an edit, favorite or block timestamp kept by the activity
                    // is newer than that load. Example with a 60000 ms interval: a load at
                    // t=100000 and now t=170000 gives 70000 > 60000, so a reload starts even
                    // without newer timestamps.
                    if (!threadstatusinitializeringtones.is_running() && (System.currentTimeMillis() - threadstatusinitializeringtones.get_refresh() > Refresh || ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusinitializeringtones.get_refresh() || ringtonesactivity.ringtonesrefresh.get_lastfavoriterefresh() > threadstatusinitializeringtones.get_refresh() || ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializeringtones.get_refresh())) {

                        // Both workers are passed to the interrupt helper first, because the
                        // first-page load replaces the list_ringtones a load-more would be
                        // appending to.
                        ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                        ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                        threadinitializeringtones = new Thread(runnable_initializeringtones(Force));
                        threadinitializeringtones.start();

                    } else {

                        // The swipe listener turned the spinner on, and with no load starting
                        // nothing else would turn it off.
                        if (Force) swiperefreshlayout.setRefreshing(false);
                    }

                } else {

                    if (Force) swiperefreshlayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "resume_threads", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public void onStop() {

        try {

            if (adapter != null) adapter.pause();

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onStop", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        super.onStop();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {

        try {

            // Inflated without attaching to the parent; the fragment framework adds the returned
            // view.
            view = layoutinflater.inflate(R.layout.ringtones_tab, viewgroup, false);

            // initialize_var must run before initialize_click, because the listeners are set on
            // views it looks up.
            initialize_var();
            initialize_click();

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onCreateView", e.getMessage(), 0, true, ringtonesactivity.activitystatus);

            return null;
        }

        return view;
    }

    /**
     * Resets the screen for a new signed-in user or a forced reset. It shows the spinner, installs
     * a layout manager and an empty adapter with both the list and the empty text hidden, rebuilds
     * state for the current sign-in, then lets resume_threads decide on a reload.
     * initialize_signinvar stores the current id first, so the nested id check in resume_threads
     * passes and does not call reinitialize again.
     */
    public void reinitialize(boolean Force) {

        try {

            destroy_threads();
            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());

            if (adapter != null) adapter.destroy();
            adapter = new RingtonesTab4Adapter(new ArrayList<>(), ringtonesactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();
            resume_threads(Force);

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "reinitialize", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_ringtonestab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_ringtonestab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, the full adapter swaps done on every reload run without
            // change animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(ringtonesactivity.ringtonesutility.get_layoutmanager());

            // The adapter stays null until initialize_layout builds one, which the null checks in
            // onPause, onStop and onDestroy rely on.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_ringtonestab);

            initialize_signinvar();

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_var", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    private void initialize_click() {

        try {

            // Pull-to-refresh forces both this screen and the activity to check for new data.
            // resume_threads(true) clears the spinner itself when no load starts.
            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    resume_threads(true);
                    ringtonesactivity.resume_threads(true);

                } catch (Exception e) {

                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onRefresh", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(view -> {

                try {

                    // The empty text doubles as a sign-in prompt, so a tap opens SignInActivity
                    // only when nobody is signed in.
                    if (!ringtonesactivity.signin.is_signedin()) {

                        startActivity(new Intent(ringtonesactivity, SignInActivity.class));
                    }

                } catch (Exception e) {

                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_click", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Ties all held state to the current user. It records the id, drops the list, forgets both
     * worker threads and replaces both status objects, so no refresh time or flag from the
     * previous user carries over. Signed-in users get request vars and any cached list, and
     * signed-out users go straight to the sign-in prompt layout.
     */
    private void initialize_signinvar() {

        try {

            if (ringtonesactivity.signin.is_signedin()) {

                lastsigninid = ringtonesactivity.signin.get_id();

            } else {

                lastsigninid = "";
            }

            list_ringtones = null;
            threadinitializeringtones = null;
            threadstatusinitializeringtones = new ClsThreadStatus();
            threadloadmoreringtones = null;
            threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();

            if (ringtonesactivity.signin.is_signedin()) {

                initialize_ringtonesvars();
                initialize_cacheringtones();

            } else {

                initialize_layout();
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_signinvar", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Returns true when the stored id still matches the live sign-in. A sign-in, sign-out or
     * account switch makes them differ; for example, an id stored while signed out against a now
     * signed-in user runs reinitialize and returns false. An exception leaves Check true.
     */
    private boolean check_lastsigninid(boolean Force) {

        boolean Check = true;

        try {

            String SignInID = ringtonesactivity.signin.is_signedin() ? ringtonesactivity.signin.get_id() : "";

            if (!lastsigninid.equals(SignInID)) {

                reinitialize(Force);

                Check = false;
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "check_lastsigninid", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return Check;
    }

    /**
     * Only the base request body and the cache location are set here. The limit and lastlimit
     * parameters are added per request.
     */
    private void initialize_ringtonesvars() {

        try {

            initializeringtonesvars = new ClsInitializeContentVars(ringtonesactivity);
            initializeringtonesvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "favorite/get_favoriteringtones"));
            initializeringtonesvars.set_file(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            initializeringtonesvars.set_key(getResources().getString(R.string.sharedpreferences_ringtonestab4_key));

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_ringtonesvars", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Rebuilds the whole list UI from list_ringtones on the main thread and always ends the
     * spinner. A non-empty list gets a fresh adapter. A null or empty list gets an empty adapter,
     * hides the list and shows the empty text, with different wording for signed-in and signed-out
     * users.
     */
    private void initialize_layout() {

        try {

            swiperefreshlayout.setRefreshing(false);

            // The old adapter is destroyed before it is replaced, on both branches.
            if (adapter != null) adapter.destroy();

            if (list_ringtones != null && list_ringtones.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);

                textviewempty.setVisibility(View.GONE);

                // Scroll state is read from the layout manager before the adapter swap so it can
                // be put back afterwards. On the first display nothing is saved.
                Parcelable recyclerviewstate = recyclerview.getLayoutManager() != null && initializerecyclerviewstate ? recyclerview.getLayoutManager().onSaveInstanceState() : null;

                adapter = new RingtonesTab4Adapter(list_ringtones, ringtonesactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {

                    initializerecyclerviewstate = true;

                    // First display only: scrolling to the top is posted to run 100 ms after the
                    // adapter is set.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);

                } else {

                    if (recyclerviewstate != null) recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }

            } else {

                adapter = new RingtonesTab4Adapter(new ArrayList<>(), ringtonesactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);

                textviewempty.setVisibility(View.VISIBLE);

                if (ringtonesactivity.signin.is_signedin()) {

                    textviewempty.setText(getResources().getText(R.string.favorite_empty));

                } else {

                    textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_layout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Shows a cached list before any network call. The cache is used only when its stored time is
     * newer than the status refresh time. On a successful parse the refresh time becomes the cache
     * time, so resume_threads measures its interval from when the cache was written. Example: with
     * a cache written 20 s ago and a 60 s interval, onResume does not fetch unless an edit,
     * favorite or block timestamp is newer.
     */
    private void initialize_cacheringtones() {

        try {

            ClsSharedPreferences cachefile = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
            String JsonArray = cachefile.get_value(initializeringtonesvars.get_key());
            long DateTime = cachefile.get_valuedatetime(initializeringtonesvars.get_key());

            if (JsonArray != null && !JsonArray.isEmpty() && DateTime > threadstatusinitializeringtones.get_refresh()) {

                if (initialize_ringtonesjsonarray(JsonArray)) threadstatusinitializeringtones.set_refresh(DateTime);
                // The layout is rebuilt whether or not the parse succeeded, but the refresh time
                // only moves on success, so a bad cache does not delay the network load.
                initialize_layout();
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page reply exactly as received, under the key the cache loader reads. A
     * null or empty reply leaves the old cache in place.
     */
    private void update_cacheringtones(String JsonArray) {

        try {

            if (JsonArray != null && !JsonArray.isEmpty()) {

                ClsSharedPreferences cachefile = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                cachefile.set_value(initializeringtonesvars.get_key(), JsonArray);
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the cache is rewritten from the whole in-memory list, serialised item by
     * item, so the next start shows every page loaded so far.
     */
    private void update_cacheringtones() {

        try {

            if (list_ringtones != null) {

                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_ringtones.size(); i++) {

                    jsonarray.put(ringtonesactivity.ringtonesutility.set_ringtonesjson(list_ringtones.get(i)));
                }

                ClsSharedPreferences cachefile = new ClsSharedPreferences(ringtonesactivity, initializeringtonesvars.get_file());
                cachefile.set_value(initializeringtonesvars.get_key(), jsonarray.toString());
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "update_cacheringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper and receives action 0 (success) or 1 (failure) from the first-page
     * worker. On success it stamps the refresh time and replaces the load-more status with a new
     * object, so paging state tied to the old list is discarded. On both outcomes the layout is
     * rebuilt, which also ends the spinner.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializeringtones = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {

            try {

                Bundle bundle = message.getData();
                int Action = bundle.getInt("action");

                switch (Action) {

                    case 0:

                        threadstatusinitializeringtones.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoreringtones = new ClsThreadStatusLoadMore();
                        break;

                    case 1:

                        new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "handler_initializeringtones", getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "handler_initializeringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Builds the first-page worker. It tries once, sleeps serverurl_sleep milliseconds and tries
     * once more, then reports 0 or 1 through handler_initializeringtones, and any exception
     * reports 1. The running flag is cleared only after the message is sent, so resume_threads and
     * loadmore_ringtones treat the load as running until then.
     */
    private Runnable runnable_initializeringtones(boolean Force) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializeringtones.set_running(true);

                int Action;

                if (run_initializeringtones(Force)) {

                    Action = 0;

                } else {

                    // getResources() here runs on the worker and needs the fragment still
                    // attached; if it is not, the exception path reports failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeringtones(Force)) {

                        Action = 0;

                    } else {

                        Action = 1;
                    }
                }

                bundle.putInt("action", Action);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeringtones.sendMessage(message);

                new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "runnable_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);

            }

            threadstatusinitializeringtones.set_running(false);
        };
    }

    /**
     * Fetches the first page; when the reply parses, it replaces list_ringtones and caches the raw
     * reply. The limit is normally serverurl_scrolllimit, but a forced reload of a longer list
     * asks for the whole current length, so the refreshed list keeps what had been paged in.
     * Example with a limit of 20: 45 items with Force gives 45, while 45 without Force or 15 with
     * Force gives 20.
     */
    private boolean run_initializeringtones(boolean Force) {

        try {

            int Limit = list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && Force ? list_ringtones.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(Limit)));

            String JsonArray = ringtonesactivity.httputility.execute_request(httpbody, true);

            if (JsonArray != null && !JsonArray.isEmpty()) {

                if (initialize_ringtonesjsonarray(JsonArray)) {

                    update_cacheringtones(JsonArray);
                    return true;
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "run_initializeringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    /**
     * Parses the array into a new list that is assigned to list_ringtones before it is filled,
     * keeping server order. Returns false for a null or empty string or a parse error. It runs on
     * worker threads for server replies and on the main thread for the cache.
     */
    private boolean initialize_ringtonesjsonarray(String JsonArray) {

        try {

            if (JsonArray != null && !JsonArray.isEmpty()) {

                JSONArray jsonarray = new JSONArray(JsonArray);
                list_ringtones = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);

                    list_ringtones.add(ringtones);
                }

                return true;
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a next-page load only when neither worker runs, and either the load-more refresh time
     * is older than the normal interval or edits, favorites or blocks happened since then. That
     * time is stamped when a page comes back short, so after the end further calls do nothing
     * until the interval passes. After a failure or a duplicate, a call only clears failed: a
     * plain failure skips one call, while a duplicate keeps blocking until a successful first-page
     * load replaces the status.
     */
    public void loadmore_ringtones() {

        try {

            if (!threadstatusloadmoreringtones.get_threadstatus().is_running() && !threadstatusinitializeringtones.is_running() && (System.currentTimeMillis() - threadstatusloadmoreringtones.get_threadstatus().get_refresh() > ringtonesactivity.getResources().getInteger(R.integer.serverurl_refresh) || ringtonesactivity.ringtonesrefresh.get_lasteditrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() || ringtonesactivity.ringtonesrefresh.get_lastfavoriterefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh() || ringtonesactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoreringtones.get_threadstatus().get_refresh())) {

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

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "loadmore_ringtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Main-looper receiver for the load-more worker. failed is set first and only cleared on a
     * success with a non-empty list, so every failure path leaves it set for loadmore_ringtones to
     * consume.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {

            try {

                Bundle bundle = message.getData();
                int Action = bundle.getInt("action");

                threadstatusloadmoreringtones.set_failed(true);

                switch (Action) {

                    case 0:

                        if (list_ringtones != null && list_ringtones.size() > 0) {

                            int RingtonesSizeBefore = bundle.getInt("ringtonessizebefore");
                            int RingtonesSize = list_ringtones.size();

                            // A page shorter than the scroll limit is treated as the end, and
                            // stamping the refresh time throttles loadmore_ringtones. Example with
                            // a limit of 20: 40 items before and 52 after gives 12 < 20, so it is
                            // stamped; 40 before and 60 after gives 20, so it is not.
                            if (RingtonesSize - RingtonesSizeBefore < ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                                threadstatusloadmoreringtones.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmoreringtones.set_failed(false);
                        }

                        break;

                    case 1:

                        // On a duplicate, the paged list is replaced by a forced first-page
                        // reload, and Force makes that request ask for as many items as
                        // list_ringtones now holds.
                        if (threadstatusloadmoreringtones.is_duplicated()) {

                            ClsThreadUtility.interrupt(ringtonesactivity, threadinitializeringtones, handler_initializeringtones, threadstatusinitializeringtones);
                            ClsThreadUtility.interrupt(ringtonesactivity, threadloadmoreringtones, handler_loadmoreringtones, threadstatusloadmoreringtones.get_threadstatus());

                            threadinitializeringtones = new Thread(runnable_initializeringtones(true));
                            threadinitializeringtones.start();

                        } else {

                            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "handler_loadmoreringtones", ringtonesactivity.getResources().getString(R.string.handler_error), 1, true, ringtonesactivity.activitystatus);
                        }

                        break;
                }

                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "handler_loadmoreringtones", e.getMessage(), 1, true, ringtonesactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Worker for the next page. It records the size before the request so the handler can count
     * how many items arrived. It retries once after serverurl_sleep only when the failure was not
     * a duplicate. With list_ringtones null it sends no message at all.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmoreringtones.get_threadstatus().set_running(true);

                if (list_ringtones != null) {

                    int ringtonessizebefore = list_ringtones.size();
                    int Action;

                    if (run_loadmoreringtones()) {

                        Action = 0;
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);

                    } else {

                        if (!threadstatusloadmoreringtones.is_duplicated()) {

                            Thread.sleep(ringtonesactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmoreringtones()) {

                                Action = 0;
                                bundle.putInt("ringtonessizebefore", ringtonessizebefore);

                            } else {

                                Action = 1;
                            }

                        } else {

                            Action = 1;
                        }
                    }

                    bundle.putInt("action", Action);
                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);

                new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "runnable_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
            }

            threadstatusloadmoreringtones.get_threadstatus().set_running(false);
        }
    };

    /**
     * Requests the next page with lastlimit set to the current item count and limit set to the
     * page size; for example, 40 items held and a limit of 20 sends lastlimit=40 and limit=20. It
     * needs a non-empty list, and on success the full list is written back to the cache.
     */
    private boolean run_loadmoreringtones() {

        try {

            if (list_ringtones != null && list_ringtones.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializeringtonesvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_ringtones.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String JsonArray = ringtonesactivity.httputility.execute_request(httpbody, true);

                if (JsonArray != null && !JsonArray.isEmpty()) {

                    if (loadmore_ringtonesjsonarray(JsonArray)) {

                        update_cacheringtones();
                        return true;
                    }
                }
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "run_loadmoreringtones", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends reply items whose ids pass check_ringtonesid and skips the rest. Each accepted item
     * is compared with every item already held, including ones appended earlier from the same
     * reply. The first id match sets duplicated and returns false, leaving items appended before
     * it in the list. A reply with no new items still returns true.
     */
    private boolean loadmore_ringtonesjsonarray(String JsonArray) {

        try {

            if (list_ringtones != null && JsonArray != null && !JsonArray.isEmpty()) {

                JSONArray jsonarray = new JSONArray(JsonArray);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones ringtones = ringtonesactivity.ringtonesutility.get_ringtonesjson(jsonobject, null);

                    if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtones)) {

                        for (int index = 0; index < list_ringtones.size(); index++) {

                            ClsRingtones ringtonesresult = list_ringtones.get(index);

                            if (ringtonesactivity.ringtonesutility.check_ringtonesid(ringtonesresult) && ringtonesresult.get_id().equals(ringtones.get_id())) {

                                threadstatusloadmoreringtones.set_duplicated(true);
                            }
                        }

                        if (threadstatusloadmoreringtones.is_duplicated()) {

                            return false;

                        } else {

                            list_ringtones.add(ringtones);
                        }
                    }
                }

                return true;
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonesactivity, "RingtonesTab4", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, ringtonesactivity.activitystatus);
        }

        return false;
    }

}

/*
 * Shows a scrolling feed of posts of type 0 in the order chosen by the host CommunityHomeActivity,
 * filling it first from a SharedPreferences cache and then from the server. Two background threads
 * do the work: one replaces the whole list and the other appends the next page. Each thread
 * reports an action code to a main-looper Handler, which updates the thread status objects and
 * rebuilds the adapter through initialize_layout. The list, the status objects and the stored
 * sign-in id are shared by these threads and the lifecycle callbacks, and both threads are
 * interrupted before either one is started. Resuming, pull-to-refresh and a change of signed-in
 * user all go through resume_threads, and a change of user first resets every field through
 * reinitialize.
 */
package com.garmera.creative.community;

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
import com.garmera.creative.cls.post.ClsPost;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityHomeTab1 extends Fragment {

    /**
     * Root view inflated in onCreateView; initialize_var looks up its child views here, so it must
     * be set before that call.
     */
    private View view;

    /**
     * Host activity, cast in onAttach; supplies sign-in state, the HTTP helper, post JSON helpers,
     * refresh timestamps and the context for error reports.
     */
    private CommunityHomeActivity communityhomeactivity;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;

    private CommunityHomeTab1Adapter adapter;
    /**
     * Posts currently shown, or null until the cache or the server supplies a list. Background
     * threads assign new lists to it, and initialize_layout hands whatever it holds to a fresh
     * adapter.
     */
    private ArrayList<ClsPost> list_post;
    private TextView textviewempty;

    /**
     * False until the first non-empty list is laid out. After that, initialize_layout keeps the
     * scroll position across rebuilds instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;

    /**
     * Adapter position to redraw on the next resume, or -1 for none. It is public so code outside
     * this class can set it.
     */
    public int showingactivity;

    /**
     * Holds the base request body and the cache file and key. Both threads clone it before adding
     * paging fields, so the shared body never grows.
     */
    public ClsInitializeContentVars initializepostvars;
    /**
     * Load-more state: a running flag and refresh time through get_threadstatus, plus failed and
     * duplicated flags that loadmore_post checks before it starts a page.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;

    private Thread threadinitializepost;
    /**
     * Running flag and time of the last successful full load. resume_threads, loadmore_post and
     * initialize_cachepost all compare against its get_refresh.
     */
    public ClsThreadStatus threadstatusinitializepost;

    private Thread threadloadmorepost;

    private String lastsigninid; //used to check if the signed-in user has changed

    @Override
    public void onAttach(Context context) {
        try {
            // A host that is not a CommunityHomeActivity throws ClassCastException here, and the
            // exception is reported rather than rethrown.
            communityhomeactivity = (CommunityHomeActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "AuthorTab1", "onAttach", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "onDestroy", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        super.onDestroy();
    }

    /**
     * Passes each background thread, its Handler and its status to ClsThreadUtility.interrupt.
     * reinitialize calls this before it replaces the fields the threads use.
     */
    private void destroy_threads() {

        try {
            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "destroy_threads", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    @Override
    public void onResume() {

        try {
            // Not forced, so a reload starts only after the normal serverurl_refresh interval or
            // after newer edit or block times recorded by the activity.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "onResume", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * Decides whether a full reload is needed and starts it. force selects the
     * serverurl_force_refresh interval instead of serverurl_refresh, and run_initializepost then
     * keeps the loaded depth.
     */
    private void resume_threads(boolean force) {

        try {

            // When the user has changed, check_lastsigninid has already called reinitialize, which
            // stores the new id and calls this method again; the outer call then skips the rest.
            if (check_lastsigninid(force)) { //if user is changed, also fragment initialize is called

                int refreshlimit;

                if (force) {
                    refreshlimit = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refreshlimit = getResources().getInteger(R.integer.serverurl_refresh);
                }


                if (showingactivity > -1) {
                    // The redraw is posted to the RecyclerView's queue. showingactivity is reset
                    // to -1 inside it so the same row is not redrawn on a later resume.
                    recyclerview.post(() -> {
                        try {
                            if (adapter != null) {
                                adapter.notifyItemChanged(showingactivity);
                            }

                            showingactivity = -1;
                        } catch (Exception e) {
                            //not necessary
                        }
                    });
                }


                // A reload starts only when none is running and one of these holds: the interval
                // has passed since the last successful load, or the activity recorded a post edit,
                // user edit or block after it. Example: with a 60000 ms interval and a last load
                // 90000 ms ago, 90000 > 60000, so a reload starts.
                if (!(threadstatusinitializepost.is_running()) &&
                        (System.currentTimeMillis() - threadstatusinitializepost.get_refresh() > refreshlimit ||
                                communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()  ||
                                communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh() ||
                                communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh())) {

                    // Both threads are stopped first, so a load-more page cannot be appended to a
                    // list that this reload is about to replace.
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadinitializepost = new Thread(runnable_initializepost(force));
                    threadinitializepost.start();
                } else {
                    // Pull-to-refresh turned the spinner on, and no thread will turn it off here,
                    // so it is cleared directly.
                    if (force) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "resume_threads", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            view = inflater.inflate(R.layout.forum_home_tab, container, false);

            // initialize_var must run before initialize_click, because the refresh listener is
            // attached to the layout it finds.
            initialize_var();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "onCreateView", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            // On failure the fragment gets no view.
            return null;
        }

        return view;
    }

    /**
     * Full reset: shows an empty list with the spinner on, then resets the sign-in id, the list,
     * the thread fields and the cached posts through initialize_signinvar, and requests a load.
     * check_lastsigninid calls it when the signed-in user changes.
     */
    public void reinitialize(boolean force) {

        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());

            // An empty adapter, so the previous user's posts are not shown while the new list
            // loads.
            adapter = new CommunityHomeTab1Adapter(new ArrayList<>(), communityhomeactivity, CommunityHomeTab1.this);
            recyclerview.setAdapter(adapter);

            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // This may read the cache and call initialize_layout, which shows cached posts and
            // stops the spinner before any network reload.
            initialize_signinvar();

            resume_threads(force);

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "reinitialize", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    private void initialize_var() {

        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_communityhometab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_communityhometab);
            recyclerview.setHasFixedSize(true);

            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());

            // The adapter stays null until initialize_layout creates one, and the showingactivity
            // redraw checks for that.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_communityhometab);

            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_var", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            // Pull-to-refresh forces a reload of this tab and also asks the activity to resume its
            // own threads with force.
            swiperefreshlayout.setOnRefreshListener(() -> {

                try {
                    resume_threads(true);
                    communityhomeactivity.resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "onRefresh", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_click", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Resets per-user state: the stored sign-in id (an empty string when signed out), the list,
     * both thread references and statuses, and the pending redraw. It then rebuilds the request
     * and reads the cache. The new status objects mean earlier refresh times and flags no longer
     * apply.
     */
    private void initialize_signinvar() {

        try {

            if (communityhomeactivity.signin.is_signedin()) {
                lastsigninid = communityhomeactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }
            list_post = null;

            threadinitializepost = null;
            threadstatusinitializepost = new ClsThreadStatus();

            threadloadmorepost = null;
            threadstatusloadmorepost = new ClsThreadStatusLoadMore();

            showingactivity = -1;

            // Must come before the cache read, because the cache file and key are taken from
            // initializepostvars.
            initialize_postvars();

            initialize_cachepost();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_signinvar", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Returns true when the current sign-in id, or an empty string when signed out, equals
     * lastsigninid. On a mismatch it calls reinitialize and returns false so the caller stops.
     * After an exception it returns true.
     */
    private boolean check_lastsigninid(boolean force) {

        try {

            String currentsigninid;

            if (communityhomeactivity.signin.is_signedin()) {
                currentsigninid = communityhomeactivity.signin.get_id();
            } else {
                currentsigninid = "";
            }

            if (!lastsigninid.equals(currentsigninid)) {
                reinitialize(force);
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "check_lastsigninid", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        return true;
    }

    private void initialize_postvars() {

        try {
            initializepostvars = new ClsInitializeContentVars(communityhomeactivity);

            // Base request body: the request field, type fixed at 0, and the activity's current
            // order.
            initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_typepost"));
            initializepostvars.add_httpbody(new ClsHttpBody("type", String.valueOf(0)));
            initializepostvars.add_httpbody(new ClsHttpBody("order", String.valueOf(communityhomeactivity.order)));

            initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_posttab_file));
            // The key ends with the order, so each order keeps its own cache entry. For example,
            // order 2 gives the posttab1 key resource followed by "2".
            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_posttab1_key) + communityhomeactivity.order);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_postvars", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Rebuilds the adapter from list_post on the main thread and always stops the spinner, whether
     * the list is full or empty.
     */
    private void initialize_layout() {

        try {

            swiperefreshlayout.setRefreshing(false);

            if (list_post != null && list_post.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The layout state is saved before the new adapter is set and restored afterwards,
                // so a refresh or an appended page keeps the user's place.
                Parcelable parcelablestate = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    parcelablestate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new CommunityHomeTab1Adapter(list_post, communityhomeactivity, CommunityHomeTab1.this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {

                    initializerecyclerviewstate = true;
                    // The first non-empty fill scrolls to the top after a 100 ms delay, posted to
                    // run after the new adapter has been laid out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if (parcelablestate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(parcelablestate);
                    }
                }

            } else {
                // For a null or empty list, an empty adapter is set, the list is hidden and the
                // empty-state text is shown.
                adapter = new CommunityHomeTab1Adapter(new ArrayList<>(), communityhomeactivity, CommunityHomeTab1.this);
                recyclerview.setAdapter(adapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_layout", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Uses the cached JSON only when it is non-empty and its stored time is later than the last
     * full load. On a successful parse, the cache time becomes the refresh time, so resume_threads
     * measures its interval from when the cache was written. Example: cache written 30 s ago with
     * a 60 s interval means no network load for 30 s more, unless the activity reports newer edits
     * or blocks.
     */
    private void initialize_cachepost() {

        try {

            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
            String postjsonarray = sharedpreferences.get_value(initializepostvars.get_key());
            long lastupdate = sharedpreferences.get_valuedatetime(initializepostvars.get_key());

            if (postjsonarray != null && !postjsonarray.isEmpty() && lastupdate > threadstatusinitializepost.get_refresh()) {

                if (initialize_postjsonarray(postjsonarray)) {
                    threadstatusinitializepost.set_refresh(lastupdate);
                }

                // Layout runs whether or not parsing succeeded, showing either the list or the
                // empty text.
                initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Stores the server response string as it is, after a full load. Null or empty input leaves
     * the cache unchanged.
     */
    private void update_cachepost(String postjsonarray) {

        try {

            if (postjsonarray != null && !postjsonarray.isEmpty()) {

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
                sharedpreferences.set_value(initializepostvars.get_key(), postjsonarray);
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "update_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Used after a page is appended. It re-serializes the whole list with
     * postutility.set_postjson, so the cache holds every loaded page and not just the last
     * response.
     */
    private void update_cachepost() {

        try {

            if (list_post != null) {

                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_post.size(); i++) {
                    jsonarray.put(communityhomeactivity.postutility.set_postjson(list_post.get(i)));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
                sharedpreferences.set_value(initializepostvars.get_key(), jsonarray.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "update_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Builds the full-load task. It marks the status running and tries once; on failure it sleeps
     * serverurl_sleep ms and tries once more. It then posts action 0 on success or 1 otherwise to
     * handler_initializepost. An exception also posts action 1.
     */
    private Runnable runnable_initializepost(boolean force) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializepost.set_running(true);

                if (run_initializepost(force)) {
                    bundle.putInt("action", 0); //completed
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(force)) {
                        bundle.putInt("action", 0); //completed
                    } else {
                        bundle.putInt("action", 1); //connection problem
                    }
                }

                message.setData(bundle);
                handler_initializepost.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1); //error
                message.setData(bundle);
                handler_initializepost.sendMessage(message);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "runnable_initializepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            // The running flag is cleared after the message is sent, on the exception path as
            // well.
            threadstatusinitializepost.set_running(false);
        };
    }

    /**
     * Fetches the first page and replaces list_post. Returns true only when the response is
     * non-empty and parses.
     */
    private boolean run_initializepost(boolean force) {

        try {

            int limit;

            // Example: forced with 45 posts loaded and a scroll limit of 20 gives 45, while not
            // forced gives 20. A pull-to-refresh therefore does not shrink a long list.
            if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) {
                limit = list_post.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // The body is cloned so the added limit field does not pile up in the shared
            // initializepostvars across calls.
            ArrayList<ClsHttpBody> httpbody = initializepostvars.clone().get_httpbody();

            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String response = communityhomeactivity.httputility.execute_request(httpbody, true);

            if (response != null && !response.isEmpty()) {

                // The cache is written only after the response parses, so an unparsable response
                // never overwrites it.
                if (initialize_postjsonarray(response)) {
                    update_cachepost(response);
                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "run_initializepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Parses the JSON array into a new list_post through postutility.get_postjson. Returns true
     * for any parsable array, including an empty one, and false for a null or empty string or a
     * parse error.
     */
    private boolean initialize_postjsonarray(String postjsonarray) {

        try {

            if (postjsonarray != null && !postjsonarray.isEmpty()) {

                JSONArray jsonarray = new JSONArray(postjsonarray);

                list_post = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject post = jsonarray.getJSONObject(i);

                    ClsPost objclspost = communityhomeactivity.postutility.get_postjson(post, null, communityhomeactivity.signin);

                    list_post.add(objclspost);
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "initialize_postjsonarray", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Receives the full-load result on the main thread. Action 0 means success and 1 means
     * failure.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:  //completed

                        // On success, the current time becomes the refresh time and the load-more
                        // status is replaced. Its failed, duplicated and refresh values from the
                        // old list then no longer block paging on the new one.
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();

                        break;
                    case 1:  //error

                        // On failure the earlier list stays, and the layout is still rebuilt so
                        // the spinner stops.
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);

                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "handler_initializepost", e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Public request for the next page. It starts only when neither thread is running and either
     * serverurl_refresh has passed since the load-more stamp or the activity has a newer edit or
     * block time. The stamp is set when a page came back short, which pauses paging at the end of
     * the feed.
     */
    public void loadmore_post() {

        try {

            boolean arefresh = System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh() > communityhomeactivity.getResources().getInteger(R.integer.serverurl_refresh);

            if (!(threadstatusloadmorepost.get_threadstatus().is_running()) &&
                    !(threadstatusinitializepost.is_running()) &&
                    (arefresh ||
                            communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                            communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                            communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh())) {

                // A previous page that failed or hit a duplicate blocks a new start. The failed
                // flag is cleared here so the next call may fetch, while duplicated stays set
                // until a successful full load replaces the status.
                if (!(threadstatusloadmorepost.is_failed()) && !(threadstatusloadmorepost.is_duplicated())) {
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadloadmorepost = new Thread(runnable_loadmorepost);
                    threadloadmorepost.start();
                } else {
                    threadstatusloadmorepost.set_failed(false);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "loadmore_post", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Load-more task: records the list size, fetches a page, and retries once after
     * serverurl_sleep unless a duplicate was found. It posts action 0 with postsizebefore, or
     * action 1.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorepost.get_threadstatus().set_running(true);

                // With a null list no message is sent, so handler_loadmorepost does not run and
                // only the running flag is cleared.
                if (list_post != null) {

                    int sizebefore = list_post.size();

                    if (run_loadmorepost()) {
                        bundle.putInt("action", 0); //completed
                        bundle.putInt("postsizebefore", sizebefore);
                    } else {

                        // After a duplicate, a retry is skipped and action 1 is sent, so the
                        // handler can start a full reload.
                        if (!(threadstatusloadmorepost.is_duplicated())) {
                            Thread.sleep(communityhomeactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorepost()) {
                                bundle.putInt("action", 0); //completed
                                bundle.putInt("postsizebefore", sizebefore);
                            } else {
                                bundle.putInt("action", 1); //connection problem
                            }
                        } else {
                            bundle.putInt("action", 1); //duplicated post
                        }

                    }

                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);

                }

            } catch (Exception e) {
                bundle.putInt("action", 1); //error
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "runnable_loadmorepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            threadstatusloadmorepost.get_threadstatus().set_running(false);

        }
    };

    /**
     * Requests the next page: lastlimit is the number already loaded and limit is the page size.
     * Example: 40 loaded with a page size of 20 sends lastlimit 40 and limit 20. Returns false for
     * an empty list, an empty response, a parse failure or a duplicate.
     */
    private boolean run_loadmorepost() {

        try {

            if (list_post != null && list_post.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializepostvars.clone().get_httpbody();

                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_post.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = communityhomeactivity.httputility.execute_request(httpbody, true);

                if (response != null && !response.isEmpty()) {

                    if (loadmore_postjsonarray(response)) {
                        update_cachepost();
                        return true;
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "run_loadmorepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends parsed posts that pass check_postid to a copy and skips the rest. Each new id is
     * compared with every post in the copy, including posts added from this same page, so repeats
     * within one page also count as duplicates.
     */
    private boolean loadmore_postjsonarray(String postjsonarray) {

        try {

            if (list_post != null && postjsonarray != null && !postjsonarray.isEmpty()) {

                // Pages are appended to a copy that replaces list_post, so the list the adapter
                // renders from is never changed off the main thread.
                ArrayList<ClsPost> list_postnew = new ArrayList<>(list_post);

                JSONArray jsonarray = new JSONArray(postjsonarray);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject post = jsonarray.getJSONObject(i);

                    ClsPost objclspost = communityhomeactivity.postutility.get_postjson(post, null, communityhomeactivity.signin);

                    if (communityhomeactivity.postutility.check_postid(objclspost)) {

                        for (int j = 0; j < list_postnew.size(); j++) {

                            ClsPost objclspostcomparison = list_postnew.get(j);

                            if (communityhomeactivity.postutility.check_postid(objclspostcomparison)) {

                                if (objclspostcomparison.get_id().equals(objclspost.get_id())) {
                                    threadstatusloadmorepost.set_duplicated(true);
                                }

                            }

                        }

                        // Stops at the first duplicate. Posts appended before it are kept in
                        // list_post, the duplicated flag stays set, and false is returned.
                        if (threadstatusloadmorepost.is_duplicated()) {
                            list_post = list_postnew;
                            return false;
                        }

                        list_postnew.add(objclspost);
                    }

                }

                list_post = list_postnew;
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "loadmore_postjsonarray", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Receives the load-more result on the main thread and always rebuilds the layout afterwards.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // failed is set first, and only a completed result with a non-empty list clears
                // it. After an error, the next loadmore_post call clears the flag instead of
                // fetching.
                threadstatusloadmorepost.set_failed(true);

                switch (action) {
                    case 0:  //completed
                        if (list_post != null && list_post.size() > 0) {

                            int sizebefore = bundle.getInt("postsizebefore");

                            // A short page is taken as the end of the feed, so the refresh stamp
                            // pauses paging for serverurl_refresh. Example: with a page size of 20
                            // and 40 posts before, 52 posts now gives 12 < 20, which sets the
                            // stamp; 60 posts gives 20, which does not.
                            if (list_post.size() - sizebefore < communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorepost.set_failed(false);
                        }

                        break;
                    case 1:  //error

                        if (threadstatusloadmorepost.is_duplicated()) {

                            // A duplicate starts a forced full reload, so the limit covers the
                            // whole loaded list when it is longer than the scroll limit.
                            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();

                        } else {
                            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "handler_loadmorepost", communityhomeactivity.getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        }

                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1", "handler_loadmorepost", e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

}

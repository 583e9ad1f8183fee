/*
 * Shows a scrolling list of posts fetched from the server with a fixed type and the host
 * activity's sort order. It caches that list in shared preferences. On create it shows any cached
 * list newer than the last fetch, then resume_threads starts a worker thread that downloads the
 * first page when the data is stale. Scrolling calls loadmore_post, whose worker appends the next
 * page. Workers never touch views: they replace list_post and send an action code to a main-looper
 * handler, which calls initialize_layout to rebuild the adapter. A change of signed-in user
 * detected on resume resets all of this state through reinitialize.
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

import androidx.annotation.NonNull;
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

public class CommunityHomeTab2 extends Fragment {

    /**
     * Set in onAttach from the host. Resources, sign-in, HTTP, post parsing and error reporting
     * are all reached through this field.
     */
    private CommunityHomeActivity communityhomeactivity = null;
    /**
     * Written from worker threads: replaced whole by initialize_postjsonarray and
     * loadmore_postjsonarray. Read on the main thread when the handlers rebuild the adapter. Null
     * until a cache or server response parses.
     */
    private ArrayList<ClsPost> list_post;
    /**
     * Sign-in id captured by initialize_signinvar, or an empty string when signed out;
     * check_lastsigninid compares the current id against it.
     */
    private String lastsigninid;
    private View view = null;

    private TextView textviewempty;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private CommunityHomeTab2Adapter adapter;
    /**
     * False until the first non-empty layout; after that initialize_layout keeps the scroll
     * position across adapter rebuilds instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;

    private Thread threadinitializepost;
    /**
     * Holds the running flag and the time of the last successful first-page load; resume_threads
     * compares that time with the clock and with the activity's edit and block timestamps.
     */
    public ClsThreadStatus threadstatusinitializepost;
    public ClsInitializeContentVars initializepostvars;
    private Thread threadloadmorepost;
    /**
     * Besides its own running flag and refresh time, it carries failed and duplicated flags that
     * gate loadmore_post; a fresh instance after each successful first-page load clears them all.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;

    /**
     * Any value above -1 is treated as an adapter position to rebind on the next resume_threads,
     * after which it goes back to -1.
     */
    public int showingactivity;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be a CommunityHomeActivity; every later method reads through this
            // field.
            communityhomeactivity = (CommunityHomeActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "AuthorTab2", "onAttach",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Both worker threads, with their handlers and statuses, go to
            // ClsThreadUtility.interrupt before the fragment is torn down.
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "onDestroy",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost,
                    handler_initializepost, threadstatusinitializepost);
            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost,
                    handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "destroy_threads",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A resume without force fetches only when the data is stale or was edited elsewhere.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "onResume",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * The sign-in check comes first. If the user changed, reinitialize resets state and calls back
     * in here; by then lastsigninid matches, so the second pass goes on to the staleness test.
     * forcerefresh selects the shorter or longer staleness window and decides whether to stop the
     * spinner when nothing is fetched.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {

                // The staleness window in milliseconds; a forced refresh reads a separate resource
                // value instead.
                int serverurl_refresh = getResources().getInteger(R.integer.serverurl_refresh);
                if (forcerefresh) {
                    serverurl_refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                }

                //refresh the edited post
                if (showingactivity > -1) {
                    // Posting to the RecyclerView defers the rebind until the view can process it.
                    // Resetting to -1 inside the runnable makes each edited post rebind once.
                    recyclerview.post(() -> {
                        try {
                            if (adapter != null)
                                adapter.notifyItemChanged(showingactivity);
                            showingactivity = -1;
                        } catch (Exception ignored) { }
                    });
                }

                // A fetch starts only if none is running, and only if the last load is older than
                // the window or a post edit, user edit or block happened after it. Example: a load
                // at 10,000 ms and a post edit recorded at 12,000 ms trigger a fetch regardless of
                // the window.
                if (!threadstatusinitializepost.is_running() && (System.currentTimeMillis() - threadstatusinitializepost.get_refresh() > serverurl_refresh
                        || communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                        || communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                        || communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh())) {

                    // A pending load-more is stopped too, since it would append to a list the new
                    // first-page load is about to replace.
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost,
                            handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost,
                            handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    // Passes false, so the request asks for the default page size rather than the
                    // current list length.
                    threadinitializepost = new Thread(runnable_initializepost(false));
                    threadinitializepost.start();
                } else if (forcerefresh) {
                    // No fetch will run and no handler will call initialize_layout, so the spinner
                    // started by the swipe is stopped here.
                    swiperefreshlayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "resume_threads",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        try {
            // initialize_var also reads the cache, so a cached list may already be on screen when
            // the view is returned.
            view = layoutinflater.inflate(R.layout.forum_home_tab, viewgroup, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "onCreateView",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            // On failure the fragment has no view.
            return null;
        }
    }


    /**
     * Stops both workers and then shows a spinner over an empty, hidden list, so the previous
     * user's posts are not left visible. It then reloads the sign-in state and cache and requests
     * a fetch. check_lastsigninid calls it when the signed-in id changes.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            adapter = new CommunityHomeTab2Adapter(new ArrayList<>(), communityhomeactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "reinitialize",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * initialize_signinvar has to run after the views are found, because loading the cache may
     * call initialize_layout, which uses the refresh layout, list and empty text.
     */
    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_communityhometab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_communityhometab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, notifyItemChanged and adapter swaps redraw without change
            // animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            // Adapter and scroll-state flag start unset, so the first non-empty layout scrolls to
            // the top.
            adapter = null;
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_communityhometab);
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_var",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // A swipe forces a refresh of both this tab and the host activity's own workers.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    communityhomeactivity.resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "onRefresh",
                            e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_click",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Resets every piece of per-user state to match the current sign-in.
     */
    private void initialize_signinvar() {
        try {
            if (communityhomeactivity.signin.is_signedin()) {
                lastsigninid = communityhomeactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }
            // Thread references are dropped without interrupting them; reinitialize calls
            // destroy_threads before reaching here.
            list_post = null;
            threadinitializepost = null;
            threadstatusinitializepost = new ClsThreadStatus();
            threadloadmorepost = null;
            threadstatusloadmorepost = new ClsThreadStatusLoadMore();
            showingactivity = -1;
            // The request template must exist first, because the cache read takes its file and key
            // from initializepostvars.
            initialize_postvars();
            initialize_cachepost();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_signinvar",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Returns true when the signed-in id is unchanged, meaning the caller may continue. Two
     * signed-out states compare equal through the empty string. On an exception it also returns
     * true, so the resume still proceeds.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        try {
            String signinid = "";
            if (communityhomeactivity.signin.is_signedin()) {
                signinid = communityhomeactivity.signin.get_id();
            }
            if (!lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "check_lastsigninid",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            return true;
        }
    }

    private void initialize_postvars() {
        try {

            initializepostvars = new ClsInitializeContentVars(communityhomeactivity);
            // The template sent on every request: the action name under the httpbody_request key,
            // type 1 and the activity's current order. Each call adds its own limit fields on top.
            initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_typepost"));
            initializepostvars.add_httpbody(new ClsHttpBody("type", String.valueOf(1)));
            initializepostvars.add_httpbody(new ClsHttpBody("order", String.valueOf(communityhomeactivity.order)));
            initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_posttab_file));
            // The order is appended to the key, so each sort order has its own cache entry.
            // Example: order 2 stores under the posttab2 key followed by "2".
            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_posttab2_key) + communityhomeactivity.order);

        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_postvars",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread after cache loads and after every worker result. It stops the
     * spinner and rebuilds the adapter from list_post, or shows the empty text when the list is
     * null or empty.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);
            if (list_post != null && list_post.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;
                // The layout manager state is saved before the adapter is swapped, because
                // setAdapter discards the scroll position. It is restored only after the first
                // layout has happened.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) { recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState(); }
                adapter = new CommunityHomeTab2Adapter(list_post, communityhomeactivity, this);
                recyclerview.setAdapter(adapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The 100 ms delay lets the new adapter's items be laid out before scrolling
                    // to the top on the first display.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if (recyclerviewstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }

            } else {
                // An empty adapter replaces any old one, so no stale rows stay bound behind the
                // empty text.
                adapter = new CommunityHomeTab2Adapter(new ArrayList<>(), communityhomeactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_layout",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Receives the first-page worker's result on the main looper. On success it stamps the load
     * time and replaces the load-more status, clearing its failed and duplicated flags and its
     * refresh time for the new list. On error it reports. In both cases initialize_layout redraws
     * whatever list_post holds.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                switch (action) {
                    case 0://DONE
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();
                        break;
                    case 1://ERROR
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "handler_initializepost",
                                getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        break;
                }
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "handler_initializepost",
                        e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives the load-more worker's result on the main looper. failed is set first and cleared
     * only by a successful result with a non-empty list. Fewer new posts than a page marks the end
     * of the list: the refresh stamp blocks further load-more until the window passes. Example:
     * page size 20, 40 posts before and 52 after gives 12 < 20, so it stamps.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                threadstatusloadmorepost.set_failed(true);
                switch (action) {
                    case 0://DONE
                        if (list_post != null && list_post.size() > 0) {

                            int postsizebefore = bundle.getInt("postsizebefore");
                            if (((list_post.size()) - postsizebefore) < communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmorepost.set_failed(false);
                        }
                        break;
                    case 1://ERROR
                        // A duplicate id means the server list shifted under the offset, so a
                        // retry would overlap again; both workers are stopped and the whole list
                        // is reloaded instead.
                        if (threadstatusloadmorepost.is_duplicated()) {

                            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost,
                                    handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost,
                                    handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                            // Passing true makes run_initializepost request as many posts as are
                            // already loaded, so a long list is not cut back to one page.
                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();

                        } else {
                            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "handler_loadmorepost",
                                    communityhomeactivity.getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        }
                        break;
                }

                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "handler_loadmorepost",
                        e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker for the next page. It records the list size beforehand so the handler can count the
     * posts added. A failure is retried once after serverurl_sleep, but not when a duplicate was
     * found, since the same overlap would recur. If list_post is null no message is sent and the
     * handler does not run.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {

            int action;
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // While this flag is set, loadmore_post and resume_threads' fetch will not start
                // another worker.
                threadstatusloadmorepost.get_threadstatus().set_running(true);

                if (list_post != null) {
                    int postsizebefore = list_post.size();
                    if (run_loadmorepost()) {
                        action = 0;
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else {
                        if (!threadstatusloadmorepost.is_duplicated()) {
                            Thread.sleep(communityhomeactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorepost()) {
                                action = 0;
                                bundle.putInt("postsizebefore", postsizebefore);
                            } else {
                                action = 1;
                            }
                        } else {
                            action = 1;
                        }
                    }

                    bundle.putInt("action", action);
                    message.setData(bundle);
                    // The message goes to the main thread; list_post has already been replaced by
                    // this point.
                    handler_loadmorepost.sendMessage(message);
                }

            } catch (Exception e) {
                // An exception still sends an error, so the handler sets failed and redraws.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "runnable_loadmorepost",
                        e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            // Cleared on every path, including when no message was sent.
            threadstatusloadmorepost.get_threadstatus().set_running(false);

        }
    };

    /**
     * A factory, so each thread captures its own forcerefresh. The worker tries the first page
     * twice with serverurl_sleep between tries and reports 0 for success or 1 for failure to
     * handler_initializepost.
     */
    private Runnable runnable_initializepost(boolean forcerefresh) {
        return () -> {

            int action;
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializepost.set_running(true);

                if (run_initializepost(forcerefresh)) {
                    action = 0;
                } else {
                    // A single delayed retry before reporting failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(forcerefresh)) {
                        action = 0;
                    } else {
                        action = 1;
                    }
                }

                bundle.putInt("action", action);
                message.setData(bundle);
                handler_initializepost.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializepost.sendMessage(message);
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "runnable_initializepost",
                        e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            // Cleared after the result message is sent, on the success and the exception paths
            // alike.
            threadstatusinitializepost.set_running(false);
        };
    }

    /**
     * Fetches and parses the first page, and caches the raw response only after it parses. The
     * limit is the page size, except a forced call with more posts than a page requests the
     * current count. Example: page size 20 and 45 posts loaded gives limit 45; with 15 loaded it
     * stays 20.
     */
    private boolean run_initializepost(boolean forcerefresh) {
        try {

            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                if (forcerefresh) {
                    limit = list_post.size();
                }
            }

            ArrayList<ClsHttpBody> list_clshttpbody = initializepostvars.clone().get_httpbody();
            list_clshttpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            // A null or empty response counts as failure without touching list_post.
            String response = communityhomeactivity.httputility.execute_request(list_clshttpbody, true);
            if (response != null && !response.isEmpty()) {
                if (initialize_postjsonarray(response)) {
                    update_cachepost(response);
                    return true;
                }
            }

        }catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "run_initializepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Runs during initialization on the main thread. The cached JSON is used only if it was
     * written after the last recorded load. When it parses, its write time becomes the load time,
     * so the staleness window in resume_threads counts from when the cache was saved.
     */
    private void initialize_cachepost() {
        try {
            ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
            String jsonreader = clssharedpreferences.get_value(initializepostvars.get_key());
            long get_valuedatetime = clssharedpreferences.get_valuedatetime(initializepostvars.get_key());
            if (jsonreader != null && !jsonreader.isEmpty()) {
                if (get_valuedatetime > threadstatusinitializepost.get_refresh()) {
                    if (initialize_postjsonarray(jsonreader)) {
                        threadstatusinitializepost.set_refresh(get_valuedatetime);
                    }
                    // Runs even if parsing failed, so the empty text or an existing list is shown
                    // and the spinner stops.
                    initialize_layout();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_cachepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Stores the raw first-page response as sent by the server.
     */
    private void update_cachepost(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
                clssharedpreferences.set_value(initializepostvars.get_key(), json);
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "update_cachepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the whole in-memory list is serialised post by post through
     * postutility.set_postjson. The cache then holds every loaded page, not just the first. This
     * runs on the worker thread.
     */
    private void update_cachepost() {
        try {
            if (list_post != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < list_post.size(); i++) {
                    ClsPost post = list_post.get(i);
                    JSONObject jsonobject_post = communityhomeactivity.postutility.set_postjson(post);
                    jsonarray.put(jsonobject_post);
                }
                ClsSharedPreferences clssharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
                clssharedpreferences.set_value(initializepostvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "update_cachepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Replaces list_post with a new list, so later code sees only the posts from this string. An
     * empty JSON array succeeds and yields an empty list; null, empty or unparsable text returns
     * false.
     */
    private boolean initialize_postjsonarray(String jsonstring) {
        try {

            if (jsonstring != null && !jsonstring.isEmpty()) {

                JSONArray jsonarray_post = new JSONArray(jsonstring);
                list_post = new ArrayList<>();

                for (int i = 0; i < jsonarray_post.length(); i++) {

                    JSONObject jsonobject_post = jsonarray_post.getJSONObject(i);
                    ClsPost post = communityhomeactivity.postutility.get_postjson(jsonobject_post, null, communityhomeactivity.signin);

                    list_post.add(post);

                }

                return true;

            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "initialize_postjsonarray",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Starts a next-page worker only when neither worker is running and the load-more data is
     * stale or was edited elsewhere, using the same tests as resume_threads.
     */
    public void loadmore_post() {
        try {

            if (!threadstatusloadmorepost.get_threadstatus().is_running() && !threadstatusinitializepost.is_running() &&
                    (System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh() > communityhomeactivity.getResources().getInteger(R.integer.serverurl_refresh)
                    || communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                    || communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                    || communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh())) {

                // After a failed or duplicate load, this call starts nothing and only clears
                // failed, so the next call can retry. duplicated stays set until a first-page load
                // replaces the status.
                if (!threadstatusloadmorepost.is_failed() && !threadstatusloadmorepost.is_duplicated()) {

                    // Any first-page load is stopped before the page is appended, so the two
                    // workers never write list_post together.
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost,
                            handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost,
                            handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadloadmorepost = new Thread(runnable_loadmorepost);
                    threadloadmorepost.start();
                } else {
                    threadstatusloadmorepost.set_failed(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "loadmore_post",
                    e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Requests the page after the posts already held. lastlimit is the current count and limit is
     * the page size; example: 40 loaded posts with page size 20 sends lastlimit 40 and limit 20.
     * An empty or null list never requests, and on success the full list is cached.
     */
    private boolean run_loadmorepost() {
        try {
            if (list_post != null && list_post.size() > 0) {

                ArrayList<ClsHttpBody> list_clshttpbody = initializepostvars.clone().get_httpbody();
                list_clshttpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_post.size())));
                list_clshttpbody.add(new ClsHttpBody("limit", String.valueOf(communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = communityhomeactivity.httputility.execute_request(list_clshttpbody, true);
                if (response != null && !response.isEmpty()) {
                    if (loadmore_postjsonarray(response)) {
                        update_cachepost();
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "run_loadmorepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends the new posts into a copy, then assigns the copy to list_post. Posts that fail
     * check_postid are skipped. Each remaining post is compared by id against every post already
     * in the copy.
     */
    private boolean loadmore_postjsonarray(String jsonstring) {
        try {

            if (list_post != null && jsonstring != null && !jsonstring.isEmpty()) {

                JSONArray jsonarray_post = new JSONArray(jsonstring);
                ArrayList<ClsPost> list_postnew = new ArrayList<>(list_post);

                for (int i = 0; i < jsonarray_post.length(); i++) {

                    JSONObject jsonobject_post = jsonarray_post.getJSONObject(i);
                    ClsPost post = communityhomeactivity.postutility.get_postjson(jsonobject_post, null, communityhomeactivity.signin);

                    if (communityhomeactivity.postutility.check_postid(post)) {
                        for (int x = 0; x < list_postnew.size(); x++) {
                            ClsPost postloaded = list_postnew.get(x);
                            if (communityhomeactivity.postutility.check_postid(postloaded)) {
                                if (postloaded.get_id().equals(post.get_id())) {
                                    threadstatusloadmorepost.set_duplicated(true);
                                }
                            }
                        }

                        if (threadstatusloadmorepost.is_duplicated()) {
                            // On the first duplicate id, the posts appended before it are kept and
                            // false is returned; the handler then sees duplicated and starts a
                            // full reload.
                            list_post = list_postnew;
                            return false;
                        } else {
                            list_postnew.add(post);
                        }
                    }

                }

                // No duplicates: the extended list becomes list_post and the caller rewrites the
                // cache from it.
                list_post = list_postnew;
                return true;

            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab2", "loadmore_postjsonarray",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
        return false;
    }

}

/*
 * Shows a list of posts for the search text held by SearchActivity, or a preview list when that
 * text is empty. On creation the list is first filled from a SharedPreferences cache kept for that
 * search. resume_threads then starts a background load, and handler_initializepost takes the JSON
 * result on the main thread and rebuilds the adapter through initialize_layout. loadmore_post
 * appends further pages through runnable_loadmorepost and handler_loadmorepost. Both loads share
 * list_post and their status objects, and each start interrupts both threads first. A change of
 * search text or signed-in user resets all of this state through reinitialize.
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
import com.garmera.creative.cls.post.ClsPost;
import com.garmera.creative.cls.post.ClsPostUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTab2 extends Fragment {

    private SearchActivity searchactivity;
    private View view;
    public ClsPostUtility postutility;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    private SearchTab2Adapter adapter;
    private SwipeRefreshLayout swiperefreshlayout;
    /**
     * False until the first non-empty list is shown. After that, initialize_layout keeps the
     * scroll position across adapter rebuilds instead of scrolling back to the top.
     */
    private boolean initializerecyclerviewstate;
    /**
     * The search text and signed-in id the current state was built for, with "" meaning signed
     * out. check_lastsigninid compares them with the activity's current values.
     */
    private String lastsearch;
    private String lastsigninid;
    /**
     * Request body, cache file and cache key for the current search. run_initializepost compares
     * this reference before and after its request to detect that a newer search replaced it.
     */
    private ClsInitializeContentVars initializepostvars;
    /**
     * Null until cache or server JSON is parsed. It is replaced by a new list on each load rather
     * than changed in place.
     */
    private ArrayList<ClsPost> list_post;
    private Thread threadinitializepost;
    /**
     * Running flag and time of the last successful refresh for the initial load. That time is
     * compared with the refresh intervals and with the activity's edit and block times.
     */
    public ClsThreadStatus threadstatusinitializepost;
    private Thread threadloadmorepost;
    /**
     * Wraps a thread status and adds failed and duplicated flags that decide whether loadmore_post
     * may start another page.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;
    /**
     * Adapter position to redraw on the next resume. Any value of 0 or more makes resume_threads
     * post notifyItemChanged for that position and then reset it to SHOWINGACTIVITY_NONE.
     */
    public int showingactivity;
    private static final int SHOWINGACTIVITY_NONE = -1;

    @Override
    public void onAttach(Context context) {
        try {
            searchactivity = (SearchActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "onAttach", e.getMessage(), 0, true, searchactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "onDestroy", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onDestroy();
    }

    /**
     * Both threads go through ClsThreadUtility.interrupt with their own handler and status. The
     * load-more status is unwrapped with get_threadstatus. Called from onDestroy and at the start
     * of reinitialize.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(searchactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
            ClsThreadUtility.interrupt(searchactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "destroy_threads", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "onResume", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * When check_lastsigninid returns false it has already called reinitialize, and reinitialize
     * calls this method again. This call therefore does nothing more, so only one load is started.
     */
    private void resume_threads(boolean force_refresh) {
        try {
            if (check_lastsigninid(force_refresh)) {
                int threadrefresh = 0;

                // A forced refresh from the swipe gesture uses serverurl_force_refresh as the
                // minimum age instead of serverurl_refresh.
                if (force_refresh) {
                    threadrefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    threadrefresh = getResources().getInteger(R.integer.serverurl_refresh);
                }

                // The redraw is posted to the RecyclerView so it runs on the main thread after
                // pending layout work.
                if (showingactivity > SHOWINGACTIVITY_NONE) {
                    recyclerview.post(() -> {
                        try {
                            adapter.notifyItemChanged(showingactivity);
                            showingactivity = SHOWINGACTIVITY_NONE;
                        } catch (Exception ignored) {

                        }
                    });
                }

                // A load starts only when none is running and either the last refresh is older
                // than threadrefresh ms, or a post edit, user edit or user block was recorded
                // after it. For example, with a refresh stamp of 10000 and a threadrefresh of
                // 60000, a call at 65000 reloads only if one of the three stamps exceeds 10000.
                if (!threadstatusinitializepost.is_running() && (System.currentTimeMillis() - threadstatusinitializepost.get_refresh() > threadrefresh
                        || searchactivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                        || searchactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                        || searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh())) {
                    // A running load-more is stopped too, so it cannot append to a list that the
                    // new initial load is about to replace.
                    ClsThreadUtility.interrupt(searchactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(searchactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadinitializepost = new Thread(runnable_initializepost(force_refresh));
                    threadinitializepost.start();
                } else if (force_refresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "resume_threads", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        try {
            view = inflater.inflate(R.layout.search_tab, container, false);

            initialize_var();

            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "onCreateView", e.getMessage(), 0, true, searchactivity.activitystatus);
            return null;
        }
    }

    /**
     * Clears the screen to an empty, hidden adapter with the spinner on. It then resets state for
     * the current search and user, and may show cached posts, before resume_threads decides
     * whether to load.
     */
    public void reinitialize(boolean force_refresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(postutility.get_layoutmanager());
            adapter = new SearchTab2Adapter(new ArrayList<>(), searchactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // May already fill the list from the cache for the new search, through
            // initialize_cachepost.
            initialize_signinvar();

            resume_threads(force_refresh);
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "reinitialize", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * The spinner starts on and is turned off by initialize_layout once cached or server data
     * arrives. Removing the item animator keeps the frequent adapter swaps from animating.
     */
    private void initialize_var() {
        try {

            postutility = new ClsPostUtility(searchactivity);

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_searchtab);
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_searchtab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(postutility.get_layoutmanager());
            // The adapter is only created by initialize_layout. The false flag makes the first
            // shown list scroll to the top.
            adapter = null;
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_searchtab);

            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_var", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            // Pull-to-refresh forces a refresh. That uses the shorter interval and, in
            // run_initializepost, asks for at least as many posts as are already shown.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(searchactivity,"SearchTab2", "onRefresh", e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_click", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Order matters here. The post vars must exist before initialize_cachepost, which reads the
     * file and key from them, and the new status objects must exist before the cache sets their
     * refresh stamp.
     */
    private void initialize_signinvar() {
        try {
            lastsearch = searchactivity.search;

            if (searchactivity.signin.is_signedin()) {
                lastsigninid = searchactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            list_post = null;
            threadinitializepost = null;
            // A fresh status object means a load still running for an old search sees that its
            // captured status no longer matches, and does not post its result.
            threadstatusinitializepost = new ClsThreadStatus();
            threadloadmorepost = null;
            threadstatusloadmorepost = new ClsThreadStatusLoadMore();
            showingactivity = SHOWINGACTIVITY_NONE;
            initialize_postvars();
            initialize_cachepost();
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_signinvar", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns true when the search text and signed-in id are unchanged. Otherwise it calls
     * reinitialize and returns false. If an exception is caught it returns true, so the caller
     * goes on with the current state.
     */
    private boolean check_lastsigninid(boolean force_refresh) {
        try {
            String new_signinid = "";

            if (searchactivity.signin.is_signedin()) {
                new_signinid = searchactivity.signin.get_id();
            }

            if (lastsearch.equals(searchactivity.search) && lastsigninid.equals(new_signinid)) {
                return true;
            } else {
                reinitialize(force_refresh);
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "check_lastsigninid", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        return true;
    }

    /**
     * An empty search uses the preview request and the base cache file. A search uses the search
     * request with the text as a parameter and a file suffixed by the upper-cased text, so "cats"
     * and "Cats" share the file name ending in "_CATS". All searches use the same key within their
     * file.
     */
    private void initialize_postvars() {
        try {
            initializepostvars = new ClsInitializeContentVars(searchactivity);

            if (searchactivity.search.isEmpty()) {
                initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_previewsearchpost"));
                initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file));
            } else {
                initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_searchpost"));
                initializepostvars.add_httpbody(new ClsHttpBody("search", searchactivity.search));
                initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchactivity.search.toUpperCase());
            }

            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_searchtab2_key));
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_postvars", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread from the cache load and from both handlers. It always builds a new
     * adapter over the current list_post instead of notifying the old one.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_post != null && list_post.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The layout manager's state is saved before the adapter is swapped, but only
                // after the first display. This keeps the user's scroll position across reloads
                // and load-more pages.
                Parcelable recyclerviewstate = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new SearchTab2Adapter(list_post, searchactivity, this);
                recyclerview.setAdapter(adapter);

                // The first non-empty display scrolls to the top after a 100 ms delay, giving the
                // new adapter time to lay out.
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            } else {
                adapter = new SearchTab2Adapter(new ArrayList<>(), searchactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_layout", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * Cached JSON is used only if it is non-empty and its saved time is newer than the current
     * refresh stamp. When it parses, that saved time becomes the refresh stamp, so resume_threads
     * skips the server while the cache is younger than the interval. The layout is rebuilt even if
     * parsing returns false.
     */
    private void initialize_cachepost() {
        try {
            ClsSharedPreferences postsharedpreferences = new ClsSharedPreferences(searchactivity, initializepostvars.get_file());
            String postjson = postsharedpreferences.get_value(initializepostvars.get_key());
            long postjsonlastrefresh = postsharedpreferences.get_valuedatetime(initializepostvars.get_key());

            if (postjson != null && !postjson.isEmpty() && postjsonlastrefresh > threadstatusinitializepost.get_refresh()) {
                if (initialize_postjsonarray(postjson)) {
                    threadstatusinitializepost.set_refresh(postjsonlastrefresh);
                }

                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_cachepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Stores the raw server JSON of an initial load under the search's key. A null or empty string
     * leaves the cache as it was.
     */
    private void update_cachepost(String postjsonarray) {
        try {
            if (postjsonarray != null && !postjsonarray.isEmpty()) {
                ClsSharedPreferences postsharedpreferences = new ClsSharedPreferences(searchactivity, initializepostvars.get_file());
                postsharedpreferences.set_value(initializepostvars.get_key(), postjsonarray);
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_cachepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Serializes the whole current list with set_postjson. This is used after a load-more so that
     * the cache holds every page shown, not just the first.
     */
    private void update_cachepost() {
        try {
            if (list_post != null) {
                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_post.size(); i++) {
                    JSONObject jsonobject = postutility.set_postjson(list_post.get(i));
                    jsonarray.put(jsonobject);
                }

                ClsSharedPreferences postsharedpreferences = new ClsSharedPreferences(searchactivity, initializepostvars.get_file());
                postsharedpreferences.set_value(initializepostvars.get_key(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "update_cachepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }

    /**
     * Action 0 is success: it stamps the refresh time and replaces the load-more status, which
     * clears the failed and duplicated flags and end-of-list stamp left from the previous list.
     * Action 1 reports an error. In both cases the layout is rebuilt, which also stops the
     * spinner.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle msgbundle = msg.getData();
                int action = msgbundle.getInt("action");
                switch (action) {
                    case 0:
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(searchactivity, "SearchTab2", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);
                        break;
                }
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab2", "handler_initializepost", e.getMessage(), 1, true, searchactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes one request. If that fails it sleeps serverurl_sleep ms and tries once more, then
     * posts action 0 or 1 to handler_initializepost.
     */
    private Runnable runnable_initializepost(boolean force_refresh) {
        return () -> {
            Bundle msgbundle = new Bundle();
            Message msg = Message.obtain();
            // Status of the search this load was started for; a newer search replaces the field.
            ClsThreadStatus threadstatus = threadstatusinitializepost;
            try {
                threadstatus.set_running(true);

                if (run_initializepost(force_refresh)) {
                    msgbundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(force_refresh)) {
                        msgbundle.putInt("action", 0);
                    } else {
                        msgbundle.putInt("action", 1);
                    }
                }

                if (threadstatus == threadstatusinitializepost) {
                    msg.setData(msgbundle);
                    handler_initializepost.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception still sends action 1, so the handler stops the spinner and reports
                // the error, unless a newer search has replaced this load.
                if (threadstatus == threadstatusinitializepost) {
                    msgbundle.putInt("action", 1);
                    msg.setData(msgbundle);
                    handler_initializepost.sendMessage(msg);
                }
                new ClsError().add_error(searchactivity,"SearchTab2", "runnable_initializepost", e.getMessage(), 1, false, searchactivity.activitystatus);
            }

            // Clears the running flag on the captured status, so the status of a newer search is
            // never changed by this thread.
            threadstatus.set_running(false);

        };
    }

    /**
     * The limit is normally serverurl_scrolllimit. On a forced refresh with more posts already
     * loaded, it rises to the list size so the refreshed list is not shorter. For example, with a
     * limit of 20 and 45 posts shown, a forced refresh asks for 45 and a normal one for 20.
     */
    private boolean run_initializepost(boolean force_refresh) {
        try {
            int initializelimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (list_post != null && list_post.size() > initializelimit && force_refresh) {
                initializelimit = list_post.size();
            }
            ClsInitializeContentVars postvars = initializepostvars;
            // The request body is cloned so that adding the limit does not change the shared vars
            // used by later requests.
            ArrayList<ClsHttpBody> httpbodyclone = postvars.clone().get_httpbody();
            httpbodyclone.add(new ClsHttpBody("limit", String.valueOf(initializelimit)));

            String postjsonarray = searchactivity.httputility.execute_request(httpbodyclone, true);
            // A result for a search or user that has since been replaced is dropped.
            if (postvars != initializepostvars || Thread.currentThread().isInterrupted()) {
                return false;
            }
            if (postjsonarray != null && !postjsonarray.isEmpty()) {
                // The cache is written only after the JSON has parsed into list_post.
                if (initialize_postjsonarray(postjsonarray)) {
                    update_cachepost(postjsonarray);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "run_initializepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Builds a new list_post from a JSON array of posts. It runs on both the main and background
     * threads, and assigns a new list rather than changing the one an adapter holds. It returns
     * false for null or empty input or a parse failure.
     */
    private boolean initialize_postjsonarray(String postjsonarray) {
        try {
            if (postjsonarray != null && !postjsonarray.isEmpty()) {
                JSONArray jsonarray = new JSONArray(postjsonarray);
                list_post = new ArrayList<>();

                for (int y = 0; y < jsonarray.length(); y++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(y);
                    ClsPost post = postutility.get_postjson(jsonobject, null, searchactivity.signin);
                    list_post.add(post);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "initialize_postjsonarray", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Ignored while either load is running. It uses the same staleness test as resume_threads, but
     * against the load-more refresh stamp, which is set only when a page came back short. After
     * the end of results, further calls therefore wait serverurl_refresh ms or for an edit.
     */
    public void loadmore_post() {
        try {
            if (!threadstatusloadmorepost.get_threadstatus().is_running() && !threadstatusinitializepost.is_running()) {
                if (System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh() > searchactivity.getResources().getInteger(R.integer.serverurl_refresh)
                        || searchactivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                        || searchactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                        || searchactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()) {
                    // After a failed page, one call only clears the failed flag and the next call
                    // tries again. The duplicated flag is not cleared here; it goes away only when
                    // a successful initial load replaces the status.
                    if (!threadstatusloadmorepost.is_failed() && !threadstatusloadmorepost.is_duplicated()) {
                        ClsThreadUtility.interrupt(searchactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                        ClsThreadUtility.interrupt(searchactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                        threadloadmorepost = new Thread(runnable_loadmorepost);
                        threadloadmorepost.start();

                    } else {
                        threadstatusloadmorepost.set_failed(false);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "loadmore_post", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    /**
     * The failed flag is set first and cleared only when a page arrived and the list is non-empty.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle msgbundle = msg.getData();
                int action = msgbundle.getInt("action");

                threadstatusloadmorepost.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_post != null && list_post.size() > 0) {
                            int postsizebefore = msgbundle.getInt("postsizebefore");
                            // A page shorter than serverurl_scrolllimit marks the end of results
                            // by stamping the refresh time. With a limit of 20 and 40 posts
                            // before, a list of 52 (12 new) sets the stamp, while a list of 60 (20
                            // new) does not.
                            if (list_post.size() - postsizebefore < searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorepost.set_failed(false);
                        }
                        break;
                    case 1:
                        // A returned post id that already exists in the list triggers a forced
                        // full reload instead of an append. That reload requests at least as many
                        // posts as are shown.
                        if (threadstatusloadmorepost.is_duplicated()) {
                            ClsThreadUtility.interrupt(searchactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(searchactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();
                        } else {
                            new ClsError().add_error(searchactivity, "SearchTab2", "handler_loadmorepost", searchactivity.getResources().getString(R.string.handler_error), 1, true, searchactivity.activitystatus);
                        }
                        break;
                }
                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab2", "handler_loadmorepost", e.getMessage(), 1, true, searchactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Records the list size before the request, so the handler can count the new posts. It retries
     * once after a sleep unless a duplicate was found, since a retry would return the same
     * duplicate. With a null list_post no message is sent.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {
            Bundle msgbundle = new Bundle();
            Message msg = Message.obtain();
            try {
                threadstatusloadmorepost.get_threadstatus().set_running(true);

                if (list_post != null) {
                    int postsizebefore = list_post.size();

                    if (run_loadmorepost()) {
                        msgbundle.putInt("action", 0);
                        msgbundle.putInt("postsizebefore", postsizebefore);
                    } else if (!threadstatusloadmorepost.is_duplicated()) {
                        Thread.sleep(searchactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (run_loadmorepost()) {
                            msgbundle.putInt("action", 0);
                            msgbundle.putInt("postsizebefore", postsizebefore);
                        } else {
                            msgbundle.putInt("action", 1);
                        }
                    } else {
                        msgbundle.putInt("action", 1);
                    }

                    msg.setData(msgbundle);
                    handler_loadmorepost.sendMessage(msg);
                }
            } catch (Exception e) {
                msgbundle.putInt("action", 1);
                msg.setData(msgbundle);
                handler_loadmorepost.sendMessage(msg);
                new ClsError().add_error(searchactivity,"SearchTab2", "runnable_loadmorepost", e.getMessage(), 1, false, searchactivity.activitystatus);
            }

            threadstatusloadmorepost.get_threadstatus().set_running(false);
        }
    };

    /**
     * Asks for the next page, using the current list size as lastlimit and serverurl_scrolllimit
     * as limit. For example, with 40 posts shown and a limit of 20, it requests lastlimit 40 and
     * limit 20.
     */
    private boolean run_loadmorepost() {
        try {
            if (list_post != null && list_post.size() > 0) {
                ArrayList<ClsHttpBody> httpbodyclone = initializepostvars.clone().get_httpbody();
                httpbodyclone.add(new ClsHttpBody("lastlimit", String.valueOf(list_post.size())));
                httpbodyclone.add(new ClsHttpBody("limit", String.valueOf(searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String postjsonarray = searchactivity.httputility.execute_request(httpbodyclone, true);
                if (postjsonarray != null && !postjsonarray.isEmpty()) {
                    if (loadmore_postjsonarray(postjsonarray)) {
                        // The whole list, including the new page, is written back to the cache.
                        update_cachepost();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "run_loadmorepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

    /**
     * Each post with a valid id is compared with every post in the list, including those already
     * added from this page. On a match it sets the duplicated flag and returns false; posts whose
     * ids fail check_postid are skipped.
     */
    private boolean loadmore_postjsonarray(String postjsonarray) {
        try {
            if (list_post != null && postjsonarray != null && !postjsonarray.isEmpty()) {
                JSONArray jsonarray = new JSONArray(postjsonarray);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_post = new ArrayList<>(list_post);
                for (int y = 0; y < jsonarray.length(); y++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(y);
                    ClsPost post = postutility.get_postjson(jsonobject, null, searchactivity.signin);
                    if (postutility.check_postid(post)) {
                        for (int i = 0; i < list_post.size(); i++) {
                            ClsPost oldpost = list_post.get(i);
                            if (postutility.check_postid(oldpost) && oldpost.get_id().equals(post.get_id())) {
                                threadstatusloadmorepost.set_duplicated(true);
                            }
                        }
                        if (threadstatusloadmorepost.is_duplicated()) {
                            // The copy kept in list_post keeps any posts of this page appended
                            // before the duplicate.
                            return false;
                        } else {
                            list_post.add(post);
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(searchactivity,"SearchTab2", "loadmore_postjsonarray", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return false;
    }

}

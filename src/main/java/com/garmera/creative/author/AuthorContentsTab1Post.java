/*
 * Shows one user's posts in a swipe-to-refresh list. When the viewed user passes the id check and
 * is not banned, the list is first filled from a shared-preferences cache and then from a server
 * request on a background thread. Worker runnables parse the JSON reply into list_post, write the
 * cache, and send a message to a main-looper Handler, which stamps the refresh time and rebuilds
 * the adapter through initialize_layout. Load-more requests append the next page after the posts
 * already held, and a repeated post id stops paging and forces a full reload. All per-account
 * state is reset when the signed-in id changes.
 */
package com.garmera.creative.author;

import android.content.Context;
import android.content.res.Resources;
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

public class AuthorContentsTab1Post extends Fragment {

    /**
     * Host activity, cast in onAttach; it supplies the sign-in state, the viewed user, the HTTP
     * helper, the edit and block refresh stamps and the status passed to every error report.
     */
    private AuthorActivity authoractivity;
    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private AuthorContentsTab1PostAdapter adapter;
    /**
     * False until the first non-empty layout: that first layout scrolls to the top, and later
     * layouts restore the scroll position taken from the old layout manager.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;
    /**
     * Signed-in id captured at the last reset, or an empty string when signed out;
     * check_lastsigninid compares it with the current id.
     */
    private String lastsigninid;
    public ClsPostUtility postutility;
    /**
     * Null until a cache entry or server reply parses; the parsers assign a new list rather than
     * clearing this one.
     */
    private ArrayList<ClsPost> list_post;
    private Thread threadinitializepost;
    public ClsThreadStatus threadstatusinitializepost;
    private Thread threadloadmorepost;
    /**
     * Wraps a ClsThreadStatus for paging together with the failed and duplicated flags that gate
     * the next load-more request.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;
    public ClsInitializeContentVars initializepostvars;
    /**
     * Marks that no adapter position is waiting to be redrawn.
     */
    private static final int SHOWINGACTIVITY_NONE = -1;
    /**
     * Adapter position to redraw on the next resume; resume_threads redraws it once and sets it
     * back to SHOWINGACTIVITY_NONE.
     */
    public int showingactivity;

    @Override
    public void onAttach(Context context) {
        try {
            // The cast throws if the host is not an AuthorActivity; the error is reported instead
            // of crashing.
            authoractivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "onAttach", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {

            // Both workers and their handlers go through the shared interrupt helper before the
            // fragment is destroyed.
            destroy_threads();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        super.onDestroy();
    }

    private void destroy_threads() {
        try {

            ClsThreadUtility.interrupt(authoractivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
            // The load-more wrapper is passed through its inner ClsThreadStatus, the same object
            // its runnable marks as running.
            ClsThreadUtility.interrupt(authoractivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "destroy_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // False selects the normal refresh interval instead of the forced one.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        super.onResume();
    }

    /**
     * Decides whether to start a fresh server load. A changed sign-in id is handled first:
     * reinitialize resets everything and calls back into this method, where the id now matches.
     * Nothing is requested unless the viewed user passes the id check and is not banned. A forced
     * call that starts no request turns the swipe spinner off itself; otherwise initialize_layout
     * does it when the worker's message arrives.
     */
    private void resume_threads(boolean forcerefresh) {
        try {

            if (check_lastsigninid(forcerefresh)) {

                if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {

                    // The interval is in milliseconds, because it is compared with differences of
                    // System.currentTimeMillis; a swipe uses the force-refresh value.
                    int serverrefresh = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // Posted to the RecyclerView so the redraw runs on the UI queue after any
                    // pending layout.
                    if (showingactivity > SHOWINGACTIVITY_NONE)
                        recyclerview.post(() -> {
                            try {
                                adapter.notifyItemChanged(showingactivity);
                                showingactivity = SHOWINGACTIVITY_NONE;
                            } catch (Exception e) {
                            }
                        });

                    // Reloads when no initial load is running and either the interval has passed
                    // since the last refresh, or a post edit, user edit or user block was stamped
                    // after it. For example, with an interval of 60000 ms, a last refresh 70000 ms
                    // ago reloads, and one 30000 ms ago reloads only if an edit or block stamp is
                    // newer.
                    if (!threadstatusinitializepost.is_running() && ((System.currentTimeMillis() - threadstatusinitializepost.get_refresh()) > serverrefresh ||
                            authoractivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh() ||
                            authoractivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh() ||
                            authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh())) {

                        // Load-more is stopped too, so it cannot append to a list that the new
                        // load is about to replace.
                        ClsThreadUtility.interrupt(authoractivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                        ClsThreadUtility.interrupt(authoractivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                        // The flag decides the request limit in run_initializepost.
                        threadinitializepost = new Thread(runnable_initializepost(forcerefresh));
                        threadinitializepost.start();


                    } else if (forcerefresh)
                        swiperefreshlayout.setRefreshing(false);

                } else if (forcerefresh)
                    swiperefreshlayout.setRefreshing(false);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "resume_threads", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Inflates the shared account uploads layout; the view ids below are looked up in it.
            view = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initialize_var();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return null;
    }

    /**
     * Clears the screen for a new account: threads stopped, spinner on, an empty adapter, list
     * hidden and empty text hidden. initialize_signinvar then rebuilds state and may show cached
     * posts before resume_threads asks the server.
     */
    private void reinitialize(boolean forcerefresh) {
        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            // A new layout manager is installed, so no scroll position from the previous account
            // carries over.
            recyclerview.setLayoutManager(postutility.get_layoutmanager());
            adapter = new AuthorContentsTab1PostAdapter(new ArrayList<>(), authoractivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            // initialize_signinvar has just stored the current id, so check_lastsigninid passes
            // and does not reset again.
            resume_threads(forcerefresh);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "reinitialize", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Runs once from onCreateView, and must run before initialize_click because the listener is
     * set on the SwipeRefreshLayout found here. The spinner stays on until initialize_layout turns
     * it off.
     */
    private void initialize_var() {
        try {

            postutility = new ClsPostUtility(authoractivity);

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_authortab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_authortab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, notifyItemChanged and adapter swaps redraw without animating.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(postutility.get_layoutmanager());

            // Stays null until the first call to initialize_layout or reinitialize.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_authortab);

            Resources res = getResources();
            textviewempty.setText(res.getText(R.string.community_empty));

            initialize_signinvar();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_var", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            // A swipe forces a refresh; when no load starts, resume_threads stops the spinner in
            // its else branch.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);

                } catch (Exception e) {
                    new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "onRefresh", e.getMessage(), 2, true, authoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_click", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Resets all per-account state. Thread references and statuses are cleared first, then posts
     * are loaded from the cache or the empty layout is shown. initialize_postvars must run before
     * initialize_cachepost, because the cache file and key come from the vars it builds.
     */
    private void initialize_signinvar() {
        try {

            // Signed-out sessions are represented by an empty string, so moving between two
            // signed-out states triggers no reset.
            lastsigninid = authoractivity.signin.is_signedin() ? authoractivity.signin.get_id() : "";

            list_post = null;

            threadinitializepost = null;
            threadstatusinitializepost = new ClsThreadStatus();
            threadloadmorepost = null;
            threadstatusloadmorepost = new ClsThreadStatusLoadMore();

            showingactivity = SHOWINGACTIVITY_NONE;

            if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {
                initialize_postvars();
                initialize_cachepost();
            } else
                initialize_layout();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_signinvar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Returns false only when the id changed and reinitialize already took over the resume; it
     * returns true otherwise, including after an exception.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        try {

            String actuallastsigninid = authoractivity.signin.is_signedin() ? authoractivity.signin.get_id() : "";
            if (!lastsigninid.equals(actuallastsigninid)) {
                reinitialize(forcerefresh);
                return false;
            }

            return true;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "check_lastsigninid", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return true;
    }

    /**
     * Builds the request template: the request name, the viewed user's id, and a cache file name
     * made unique per user id. Each request clones this template before adding paging fields, so
     * the fields do not pile up across calls.
     */
    private void initialize_postvars() {
        try {

            initializepostvars = new ClsInitializeContentVars(authoractivity);
            initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_userpost"));
            initializepostvars.add_httpbody(new ClsHttpBody("user", authoractivity.user.get_id()));
            initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) + authoractivity.user.get_id());
            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_usertab1_key));

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_postvars", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Rebuilds the list on the main thread and always turns the spinner off. A non-empty list_post
     * is shown in a new adapter; null or empty shows an empty adapter with the empty text visible.
     */
    private void initialize_layout() {
        try {

            swiperefreshlayout.setRefreshing(false);

            if (list_post != null && list_post.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The scroll state is saved before setAdapter swaps in the new adapter, so a
                // refresh or load-more keeps the user's place.
                Parcelable recyclerviewstate;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate)
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                else
                    recyclerviewstate = null;

                adapter = new AuthorContentsTab1PostAdapter(list_post, authoractivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The 100 ms delay lets the new adapter lay out before scrolling to the first
                    // item.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100L);
                } else if (recyclerviewstate != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);

            } else {

                adapter = new AuthorContentsTab1PostAdapter(new ArrayList<>(), authoractivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Loads the cached reply and the time it was stored. On success, the refresh stamp is set to
     * that stored time rather than to now, so an old cache still triggers a server load. For
     * example, a cache stored 90000 ms ago, with a 60000 ms interval, is shown at once and then
     * reloaded on resume.
     */
    private void initialize_cachepost() {
        try {

            ClsSharedPreferences response = new ClsSharedPreferences(authoractivity, initializepostvars.get_file());
            String postcache = response.get_value(initializepostvars.get_key());
            long datetimecache = response.get_valuedatetime(initializepostvars.get_key());

            // Only use the cache when it is newer than the last refresh
            if (postcache != null && !postcache.isEmpty() && datetimecache > threadstatusinitializepost.get_refresh()) {

                // The stamp moves only when the cache parses; the layout is rebuilt either way.
                if (initialize_postjsonarray(postcache))
                    threadstatusinitializepost.set_refresh(datetimecache);

                initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_cachepost", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Stores the raw server reply under the cache key; a null or empty reply is skipped, so it
     * never overwrites a good cache.
     */
    private void update_cachepost(String cachepostresponse) {
        try {

            if (cachepostresponse != null && !cachepostresponse.isEmpty()) {

                ClsSharedPreferences response = new ClsSharedPreferences(authoractivity, initializepostvars.get_file());
                response.set_value(initializepostvars.get_key(), cachepostresponse);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_cachepost", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * After a load-more, serializes the whole merged list back into the cache, so the next cache
     * load shows every page fetched so far.
     */
    private void update_cachepost() {
        try {

            if (list_post != null) {

                JSONArray jsonarray = new JSONArray();

                for (int i = 0; i < list_post.size(); i++) {
                    ClsPost post = list_post.get(i);
                    jsonarray.put(postutility.set_postjson(post));
                }

                ClsSharedPreferences response = new ClsSharedPreferences(authoractivity, initializepostvars.get_file());
                response.set_value(initializepostvars.get_key(), jsonarray.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "update_cachepost", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Receives the result of the initial load. Action 0 stamps the refresh time and replaces the
     * load-more status, which clears its failed and duplicated flags and restarts paging for the
     * new list. Action 1 reports an error. Both rebuild the layout, which stops the spinner.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        break;
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "handler_initializepost", e.getMessage(), 1, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The worker marks itself running, tries the request, and retries once after a pause. It
     * always sends exactly one message, even when an exception is thrown, and clears the running
     * flag afterwards.
     */
    private Runnable runnable_initializepost(boolean forcerefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializepost.set_running(true);

                // Retry once after a short pause
                if (run_initializepost(forcerefresh))
                    bundle.putInt("action", 0);
                else {
                    // The pause length comes from a resource and is in milliseconds, as
                    // Thread.sleep requires.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(forcerefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                handler_initializepost.sendMessage(message);

            } catch (Exception e) {
                // The failure message still reaches the handler, so initialize_layout stops the
                // spinner.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializepost.sendMessage(message);
                new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "runnable_initializepost", e.getMessage(), 1, false, authoractivity.activitystatus);
            }

            threadstatusinitializepost.set_running(false);
        };
    }

    /**
     * A forced refresh asks for as many posts as are already loaded, when that is more than one
     * page, so the list keeps its length. With a page size of 20: 45 loaded and forced gives a
     * limit of 45, 45 loaded but not forced gives 20, and 15 loaded gives 20.
     */
    private boolean run_initializepost(boolean forcerefresh) {
        try {

            int limit = list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh
                    ? list_post.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The template is cloned, so the added limit field never reaches initializepostvars.
            ArrayList<ClsHttpBody> httpbody = initializepostvars.clone().get_httpbody();
            httpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String postresponse = authoractivity.httputility.execute_request(httpbody, true);

            if (postresponse != null && !postresponse.isEmpty()) {
                // The cache is written only after the reply parses, so an unparseable reply never
                // replaces it.
                if (initialize_postjsonarray(postresponse)) {
                    update_cachepost(postresponse);
                    return true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "run_initializepost", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_post with every post in the array; "[]" yields an empty list and still returns
     * true. It returns false for a null or empty string or on any parse error. An exception
     * partway through leaves list_post holding the posts parsed up to that point.
     */
    private boolean initialize_postjsonarray(String postjsonarray) {
        try {

            if (postjsonarray != null && !postjsonarray.isEmpty()) {

                JSONArray jsonarray = new JSONArray(postjsonarray);

                list_post = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject postjson = jsonarray.getJSONObject(i);
                    ClsPost post = postutility.get_postjson(postjson, null, authoractivity.signin);
                    list_post.add(post);
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "initialize_postjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Receives the load-more result. The failed flag is set first and cleared only for a success
     * that leaves posts in the list; while set, the next loadmore_post call just clears it instead
     * of loading.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorepost.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_post != null && list_post.size() > 0) {
                            int postsizebefore = bundle.getInt("postsizebefore");
                            // Fewer new posts than a full page means the end was reached, so the
                            // stamp pauses paging until the interval passes or an edit occurs.
                            // With a page size of 20: going from 40 to 52 posts adds 12 and
                            // stamps, while going from 40 to 60 adds 20 and does not.
                            if ((list_post.size() - postsizebefore) < authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            threadstatusloadmorepost.set_failed(false);
                        }
                        break;
                    case 1:
                        // A duplicated post means the list is out of date, so reload it
                        if (threadstatusloadmorepost.is_duplicated()) {

                            ClsThreadUtility.interrupt(authoractivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(authoractivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                            // The forced flag keeps the reloaded list as long as the current one,
                            // through the limit rule in run_initializepost.
                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();

                        } else
                            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "handler_loadmorepost", authoractivity.getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        break;
                }

                // Rebuilds the adapter from the list, now with the appended posts.
                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "handler_loadmorepost", e.getMessage(), 1, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Starts the next page only when neither worker is running and either the paging interval has
     * passed or an edit or block stamp is newer. A pending failure makes the call skip once and
     * clear the flag, so the following call can retry. The duplicated flag stays set until a
     * successful initial load replaces the status.
     */
    public void loadmore_post() {
        try {

            if (!threadstatusloadmorepost.get_threadstatus().is_running() && !threadstatusinitializepost.is_running() &&
                    ((System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh()) > authoractivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            authoractivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                            authoractivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                            authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh())) {

                if (!threadstatusloadmorepost.is_failed() && !threadstatusloadmorepost.is_duplicated()) {

                    ClsThreadUtility.interrupt(authoractivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadloadmorepost = new Thread(runnable_loadmorepost);
                    threadloadmorepost.start();

                } else
                    threadstatusloadmorepost.set_failed(false);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "loadmore_post", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Records the list size before loading, so the handler can count how many posts were added.
     * The retry is skipped after a duplicate, since the same page would repeat. When list_post is
     * null, no message is sent and only the running flag is cleared.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusloadmorepost.get_threadstatus().set_running(true);

                if (list_post != null) {
                    int postsizebefore = list_post.size();

                    if (run_loadmorepost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else if (!threadstatusloadmorepost.is_duplicated()) {
                        Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (run_loadmorepost()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", postsizebefore);
                        } else
                            bundle.putInt("action", 1);
                    } else
                        bundle.putInt("action", 1);

                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "runnable_loadmorepost", e.getMessage(), 1, false, authoractivity.activitystatus);
            }

            threadstatusloadmorepost.get_threadstatus().set_running(false);
        }
    };

    /**
     * Requests the next page, using the current count as the offset; for example, 40 loaded posts
     * send lastlimit 40 and limit 20 when a page is 20. An empty or null list returns false
     * without any request.
     */
    private boolean run_loadmorepost() {
        try {

            if (list_post != null && list_post.size() > 0) {

                ArrayList<ClsHttpBody> httpbody = initializepostvars.clone().get_httpbody();
                httpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_post.size())));
                httpbody.add(new ClsHttpBody("limit", String.valueOf(authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String postresponse = authoractivity.httputility.execute_request(httpbody, true);

                if (postresponse != null && !postresponse.isEmpty()) {

                    if (loadmore_postjsonarray(postresponse)) {
                        // Only the merged list can refresh the cache here, because the reply holds
                        // just the new page.
                        update_cachepost();
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "run_loadmorepost", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends onto a copy, skipping posts whose id fails the check. Posts from this reply that
     * come before a duplicate are kept, but the duplicate and everything after it are dropped, and
     * false is returned. For example, a reply with ids A, B, C where B is already held appends
     * only A.
     */
    private boolean loadmore_postjsonarray(String loadmorepost_json) {
        try {

            if (list_post != null && loadmorepost_json != null && !loadmorepost_json.isEmpty()) {

                JSONArray jsonarray = new JSONArray(loadmorepost_json);

                ArrayList<ClsPost> list = new ArrayList<>(list_post);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject postjson = jsonarray.getJSONObject(i);
                    ClsPost post = postutility.get_postjson(postjson, null, authoractivity.signin);

                    if (postutility.check_postid(post)) {
                        // Stop when a loaded post is already in the list
                        for (int p = 0; p < list.size(); p++) {
                            ClsPost posttarget = list.get(p);
                            if (postutility.check_postid(posttarget) && posttarget.get_id().equals(post.get_id()))
                                threadstatusloadmorepost.set_duplicated(true);
                        }

                        if (threadstatusloadmorepost.is_duplicated()) {
                            list_post = list;
                            return false;
                        }

                        list.add(post);
                    }

                }

                // An empty reply also returns true with nothing added; the handler then sees zero
                // new posts and pauses paging.
                list_post = list;
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1Post", "loadmore_postjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return false;
    }
}

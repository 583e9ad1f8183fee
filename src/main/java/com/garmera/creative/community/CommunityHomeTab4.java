/*
 * Shows the signed-in user's favorite posts in a RecyclerView, with pull-to-refresh and paging.
 * onCreateView finds the views and calls initialize_signinvar, which builds the request settings
 * and shows any cached JSON. onResume and a swipe refresh go through resume_threads, which starts
 * a background load of the first page when the data is stale. Worker threads fill list_post and
 * send an "action" message to a main-looper handler, which updates refresh times and rebuilds the
 * adapter through initialize_layout. loadmore_post appends further pages, and a duplicate post
 * found while paging switches to a full reload.
 */
package com.garmera.creative.community;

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
import androidx.annotation.Nullable;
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
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each lifecycle method, callback, runnable and handler here wraps its body in try/catch and
 * reports failures through ClsError, so exceptions do not propagate to the caller.
 */
public class CommunityHomeTab4 extends Fragment {

    /**
     * Host activity, set in onAttach; supplies signin, postutility, httputility, the postrefresh
     * and userrefresh timestamps, and activitystatus, which the other methods read.
     */
    private CommunityHomeActivity communityhomeactivity;

    /**
     * Request settings for this tab: the HTTP body naming the favorite-post route, plus the
     * SharedPreferences file and key of the cache. It is rebuilt by initialize_postvars only while
     * a user is signed in.
     */
    public ClsInitializeContentVars initializepostvars;

    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private CommunityHomeTab4Adapter adapter;
    /**
     * False until the first non-empty list is shown; that first show scrolls to the top, and later
     * rebuilds restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;
    private TextView textviewempty;

    /**
     * Account id seen when the state was last built, or "" when signed out; check_lastsigninid
     * compares it with the current id to detect a change of user.
     */
    private String lastsigninid;

    /**
     * Current posts, or null when nothing is loaded. Worker threads replace it with a new list
     * (first page) or a grown copy (paging), and the main-thread handlers then give it to a new
     * adapter.
     */
    private ArrayList<ClsPost> list_post;

    private Thread threadinitializepost;
    /**
     * Status of the first-page load: is_running keeps a second load from starting, and get_refresh
     * holds the time of the last successful load or of the cached data, which the staleness checks
     * compare against.
     */
    public ClsThreadStatus threadstatusinitializepost;

    private Thread threadloadmorepost;
    /**
     * Paging status: wraps a ClsThreadStatus and adds failed and duplicated flags.
     * handler_initializepost replaces it after each successful first-page load, so paging starts
     * over on the new list.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;

    /**
     * Adapter position whose item is redrawn on the next resume; -1 means none, and it returns to
     * -1 after the redraw.
     */
    public int showingactivity;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The tab works only inside CommunityHomeActivity, because every other method reads
            // that activity's fields.
            this.communityhomeactivity = (CommunityHomeActivity) context;
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "AuthorTab4", "onAttach", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Asks both worker threads and their handlers to stop through ClsThreadUtility before
            // the fragment goes away.
            destroy_threads();
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "onDestroy", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
            // The paging thread is passed its inner ClsThreadStatus, the same type the first-page
            // thread uses.
            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "destroy_threads", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // False selects the normal refresh interval, so resuming reloads only when the data is
            // stale or another screen changed posts or users.
            resume_threads(false);
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "onResume", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * check_lastsigninid runs first; on a change of account it reinitializes and returns false,
     * and nothing more happens here. For a signed-in user, a new first-page load starts when none
     * is running and either the interval has passed or any edit, favorite or block timestamp in
     * the activity is newer than the last refresh. Example: last refresh at 1000 and
     * lastfavoriterefresh at 1500 means 1500 > 1000, so the tab reloads even before the interval
     * is up.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            if (check_lastsigninid(forcerefresh)) {
                if (communityhomeactivity.signin.is_signedin()) {
                    int refreshinterval;
                    if (forcerefresh) {
                        // Pull-to-refresh uses its own interval, so it can reload sooner than a
                        // plain resume.
                        refreshinterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refreshinterval = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (showingactivity > -1) {
                        // The redraw is queued on the RecyclerView so it runs after pending layout
                        // work; an exception such as an out-of-range position is ignored and
                        // showingactivity keeps its value.
                        recyclerview.post(() -> {
                            try {
                                adapter.notifyItemChanged(showingactivity);
                                showingactivity = -1;
                            } catch (Exception ignored) {
                            }
                        });
                    }

                    if (!threadstatusinitializepost.is_running() && (System.currentTimeMillis() - threadstatusinitializepost.get_refresh() > refreshinterval ||
                            communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh() ||
                            communityhomeactivity.postrefresh.get_lastfavoriterefresh() > threadstatusinitializepost.get_refresh() ||
                            communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh() ||
                            communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh())) {
                        // Both workers are interrupted before the new load starts, so an older
                        // paging run is not left going alongside it.
                        ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                        ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
                        threadinitializepost = new Thread(runnable_initializepost(false));
                        threadinitializepost.start();
                        // The return leaves the spinner running; handler_initializepost turns it
                        // off through initialize_layout.
                        return;
                    }
                }

                // A pull-to-refresh with nothing to reload (signed out, or data still fresh) only
                // needs the spinner hidden.
                if (forcerefresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "resume_threads", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.forum_home_tab, container, false);
            // initialize_var must follow the inflation because it looks up views in it, and
            // initialize_click must follow initialize_var because it sets listeners on those
            // views.
            initialize_var();
            initialize_click();

            return view;
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "onCreateView", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
            return null;
        }
    }

    /**
     * Full reset, called from check_lastsigninid when the account changes. The nested
     * resume_threads call does not come back here, because initialize_signinvar has just stored
     * the current id, so check_lastsigninid then returns true.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            // Threads are stopped while their references still exist; initialize_signinvar then
            // clears them and replaces their status objects.
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            adapter = new CommunityHomeTab4Adapter(new ArrayList<>(), communityhomeactivity, this);
            recyclerview.setAdapter(adapter);
            // The list stays invisible until initialize_layout has posts to show.
            recyclerview.setVisibility(View.INVISIBLE);

            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            resume_threads(forcerefresh);
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "reinitialize", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    private void initialize_var() {
        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_communityhometab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_communityhometab);
            recyclerview.setHasFixedSize(true);
            // With no item animator, replacing the adapter or calling notifyItemChanged redraws
            // without animation.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            // A null adapter and a false flag make the first non-empty list scroll to the top.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_communityhometab);

            initialize_signinvar();
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_var", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // Pull-to-refresh forces a refresh both in this tab and in the host activity.
                    resume_threads(true);
                    communityhomeactivity.resume_threads(true);
                } catch (Exception ex2) {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "onRefresh", ex2.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(v -> {
                try {
                    // The empty label works as a sign-in link only for signed-out users; when a
                    // user is signed in, a tap does nothing.
                    if (!communityhomeactivity.signin.is_signedin()) {
                        startActivity(new Intent(communityhomeactivity, SignInActivity.class));
                    }
                } catch (Exception ex2) {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "onClick", ex2.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }
            });
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_click", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Resets per-account state: it stores the current id, drops the posts and thread references,
     * and creates new status objects. Signed in, it builds the request settings and shows the
     * cache; signed out, it shows the empty view.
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

            if (communityhomeactivity.signin.is_signedin()) {
                initialize_postvars();
                initialize_cachepost();
            } else {
                // list_post was just set to null, so initialize_layout takes its empty branch and
                // shows the favorite_empty_signin text.
                initialize_layout();
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_signinvar", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Returns true when the account is unchanged and false after a reinitialize. If an exception
     * occurs, it also returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        try {
            String signinid;
            if (communityhomeactivity.signin.is_signedin()) {
                signinid = communityhomeactivity.signin.get_id();
            } else {
                signinid = "";
            }

            // Signed-in user changed: rebuild everything for the new account
            if (!lastsigninid.equals(signinid)) {
                reinitialize(forcerefresh);
                return false;
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "check_lastsigninid", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        return true;
    }

    private void initialize_postvars() {
        try {
            initializepostvars = new ClsInitializeContentVars(communityhomeactivity);
            // The body carries only the route; the limit and lastlimit entries are added on each
            // request.
            initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "favorite/get_favoritepost"));
            initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_posttab_file));
            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_posttab4_key));
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_postvars", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread. It builds a new adapter from list_post each time and hides the
     * spinner. It is called by both handlers and by the cache load.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_post != null && list_post.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);

                textviewempty.setVisibility(View.GONE);

                // The scroll position is saved from the layout manager before the adapter is
                // swapped and restored afterwards, so a reload or a new page keeps the user's
                // place.
                Parcelable state = null;
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    state = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new CommunityHomeTab4Adapter(list_post, communityhomeactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // On the first show, the scroll to the top waits 100 ms so the new adapter can
                    // lay out first.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (state != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // A null or empty list gets an empty adapter and the label, whose text depends on
                // sign-in state.
                adapter = new CommunityHomeTab4Adapter(new ArrayList<>(), communityhomeactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);

                textviewempty.setVisibility(View.VISIBLE);
                if (communityhomeactivity.signin.is_signedin()) {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_layout", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Shows cached JSON before any network result. The cache is used only if its timestamp is
     * newer than the current refresh time. After a successful parse, the refresh time becomes the
     * cache time, so resume_threads measures staleness from the cached data: a cache written at
     * t=5000 is reloaded once now minus 5000 exceeds the interval.
     */
    private void initialize_cachepost() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
            String json = sharedpreferences.get_value(initializepostvars.get_key());
            long datetime = sharedpreferences.get_valuedatetime(initializepostvars.get_key());

            if (json != null && !json.isEmpty() && datetime > threadstatusinitializepost.get_refresh()) {
                if (initialize_postjsonarray(json)) {
                    threadstatusinitializepost.set_refresh(datetime);
                }

                initialize_layout();
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_cachepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Caches the raw first-page JSON exactly as the server returned it; an empty or null string
     * leaves the cache unchanged.
     */
    private void update_cachepost(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());
                sharedpreferences.set_value(initializepostvars.get_key(), json);
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "update_cachepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * After paging, the whole list is serialized back, so the cache holds every loaded page; a
     * null list leaves the cache unchanged.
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
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "update_cachepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * fullreload changes only the page limit. The runnable tries once, waits serverurl_sleep ms
     * and tries again, then sends action 0 on success or 1 on failure. set_running(false) sits
     * outside the try, so the flag is cleared whatever the outcome.
     */
    private Runnable runnable_initializepost(boolean fullreload) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializepost.set_running(true);

                if (run_initializepost(fullreload)) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during this sleep throws into the catch, which still sends
                    // action 1 to the handler.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(fullreload)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializepost.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializepost.sendMessage(message);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "runnable_initializepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            threadstatusinitializepost.set_running(false);
        };
    }

    private boolean run_initializepost(boolean fullreload) {
        try {
            // On a full reload keep as many posts as are already loaded
            int limit;
            // Example with a scroll limit of 20: with 45 posts loaded and fullreload true, the
            // limit is 45, so every page shown is fetched again; with 15 posts loaded, or on a
            // normal load, the limit is 20.
            if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && fullreload) {
                limit = list_post.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> arrayhttpbody = initializepostvars.clone().get_httpbody();
            arrayhttpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));
            String json = communityhomeactivity.httputility.execute_request(arrayhttpbody, true);

            // The cache is written only after the response parses into list_post, so an unreadable
            // response never replaces good cached data.
            if (json != null && !json.isEmpty() && initialize_postjsonarray(json)) {
                update_cachepost(json);
                return true;
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "run_initializepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Runs on the main thread. Action 0 stamps the refresh time and replaces the paging status,
     * clearing any failed or duplicated flag left from the old list. Either way, initialize_layout
     * rebuilds the view and hides the spinner.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        break;
                }

                initialize_layout();
            } catch (Exception ex) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "handler_initializepost", ex.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Parses a JSON array of post objects into a new list_post. It returns true once the whole
     * array is read, and false on an empty or null string or a parse error.
     */
    private boolean initialize_postjsonarray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                list_post = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject result_jsonobject = jsonarray.getJSONObject(i);
                    ClsPost post = communityhomeactivity.postutility.get_postjson(result_jsonobject, null, communityhomeactivity.signin);
                    list_post.add(post);
                }

                return true;
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "initialize_postjsonarray", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Starts a paging thread when neither worker is running and the paging status is stale by the
     * same rules resume_threads uses with the normal interval. If the failed or duplicated flag is
     * set, it starts nothing. A failed flag is cleared here, so after a failed page the next call
     * only clears the flag and the call after that retries. The duplicated flag is cleared only
     * when handler_initializepost replaces the status.
     */
    public void loadmore_post() {
        try {
            if (!threadstatusloadmorepost.get_threadstatus().is_running() && !threadstatusinitializepost.is_running() && (System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh() > communityhomeactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                    communityhomeactivity.postrefresh.get_lastfavoriterefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                    communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh() ||
                    communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh())) {

                if (!threadstatusloadmorepost.is_failed() && !threadstatusloadmorepost.is_duplicated()) {
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
                    threadloadmorepost = new Thread(runnable_loadmorepost);
                    threadloadmorepost.start();
                } else {
                    threadstatusloadmorepost.set_failed(false);
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "loadmore_post", ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * postsizebefore lets the handler count how many posts the page added. When list_post is null,
     * no message is sent; the running flag is still cleared.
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
                        Thread.sleep(communityhomeactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (run_loadmorepost()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", postsizebefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);
                }
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "runnable_loadmorepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            threadstatusloadmorepost.get_threadstatus().set_running(false);
        }
    };

    /**
     * lastlimit is the number of posts already loaded, used as the offset, and limit is the page
     * size. Example: with 40 loaded and a page size of 20, the request asks for 20 posts after the
     * first 40.
     */
    private boolean run_loadmorepost() {
        try {
            if (list_post != null && list_post.size() > 0) {
                int lastlimit = list_post.size();

                ArrayList<ClsHttpBody> arrayhttpbody = initializepostvars.clone().get_httpbody();
                arrayhttpbody.add(new ClsHttpBody("lastlimit", String.valueOf(lastlimit)));
                arrayhttpbody.add(new ClsHttpBody("limit", String.valueOf(communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = communityhomeactivity.httputility.execute_request(arrayhttpbody, true);

                if (json != null && !json.isEmpty() && loadmore_postjsonarray(json)) {
                    update_cachepost();
                    return true;
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "run_loadmorepost", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Posts that fail check_postid are skipped. Example: the list holds ids A and B and the page
     * returns C then B. C is appended; B sets duplicated, and the method returns false at once, so
     * run_loadmorepost neither caches the result nor reports success.
     */
    private boolean loadmore_postjsonarray(String json) {
        try {
            if (list_post != null && json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_post = new ArrayList<>(list_post);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject result_jsonobject = jsonarray.getJSONObject(i);
                    ClsPost post = communityhomeactivity.postutility.get_postjson(result_jsonobject, null, communityhomeactivity.signin);

                    if (communityhomeactivity.postutility.check_postid(post)) {
                        // A post already in the list means the server data shifted; stop and flag it
                        for (int i2 = 0; i2 < list_post.size(); i2++) {
                            ClsPost post2 = list_post.get(i2);
                            if (communityhomeactivity.postutility.check_postid(post2) && post2.get_id().equals(post.get_id())) {
                                threadstatusloadmorepost.set_duplicated(true);
                            }
                        }

                        if (!threadstatusloadmorepost.is_duplicated()) {
                            list_post.add(post);
                        } else {
                            return false;
                        }
                    }
                }

                return true;
            }
        } catch (Exception ex) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "loadmore_postjsonarray", ex.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Runs on the main thread. failed is set first and cleared only when the page succeeded and
     * the list is non-empty, so any other outcome makes the next loadmore_post call stop to clear
     * it.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorepost.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_post != null && list_post.size() > 0) {
                            int postsizebefore = bundle.getInt("postsizebefore");

                            // Fewer new posts than a full page: nothing more to load for now
                            if (list_post.size() - postsizebefore < communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // Example with a page size of 20: the list grew from 40 to 52, and
                                // 12 < 20, so the refresh is stamped now. loadmore_post then waits
                                // for the interval or for an edit, favorite or block before paging
                                // again. A full page of 20 leaves the stamp unchanged, so the next
                                // scroll can page at once.
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorepost.set_failed(false);
                        }
                        break;

                    case 1:
                        if (threadstatusloadmorepost.is_duplicated()) {
                            // Duplicates found while paging: reload the whole list
                            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
                            // fullreload true keeps the limit at the current list size, so the
                            // reload replaces every page already shown.
                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();
                        } else {
                            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "handler_loadmorepost", communityhomeactivity.getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        }
                        break;
                }

                // Runs after both outcomes, so a new page is shown with the scroll position
                // restored, and a failure still redraws from list_post.
                initialize_layout();
            } catch (Exception ex) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4", "handler_loadmorepost", ex.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };
}

/*
 * Shows the users who liked one homescreen in a swipe-to-refresh list, loading pages from the
 * server on background threads and caching the list in timestamped preferences. Startup reads the
 * homescreen from the intent extras, captures the sign-in id and restores any newer cache; each
 * resume or swipe then decides whether a full reload is due. Worker runnables fill the shared
 * likes list and post an action code to a main-looper handler, which updates the refresh state and
 * rebuilds the adapter. Paging appends the next page, and a user already in the list triggers a
 * full reload instead. A change of signed-in account resets all of this state and starts over.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.BannerViewHolder;

import analytics.ScreenTracker;

import com.garmera.creative.R;

import app.request.RequestBuilder;

import app.http.RequestParam;
import app.http.RequestService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

public class HomescreenLikesActivity extends AppCompatActivity {

    private SignInManager sessionManager;
    private RequestService httpClient;
    private HomescreenUtility homescreenUtility;
    public UserUtility userUtility;
    /**
     * 0 while started or resumed, 1 after pause or stop, 2 once destroyed; passed to every
     * ErrorLogger call.
     */
    public int activityState;
    private SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    private HomescreenLikesAdapter adapter;
    /**
     * False until the first non-empty list is shown; that first show scrolls to the top, and later
     * rebuilds restore the saved scroll position instead.
     */
    private boolean layoutInitialized;
    private TextView emptyView;
    /**
     * Sign-in id captured at initialization, or the empty string when signed out; checkLastSignIn
     * compares it with the current one to detect an account switch.
     */
    private String lastSignInId;
    /**
     * Holds User objects, is read by the main thread and is filled by the worker threads; loads
     * assign a newly built list rather than editing the shown one in place.
     */
    private ArrayList likes;
    private HomescreenCard2 homescreen;
    private HomescreenRefresh homescreenRefresh;
    private UserRefresh userRefresh;
    private Thread loadThread;
    /**
     * Running flag and last refresh time of the full load; the refresh time comes from the cache
     * timestamp or from the moment a load finished.
     */
    public RefreshState cacheState;
    private RequestBuilder requestBuilder;
    private Thread loadMoreThread;
    /**
     * Paging state: its own running flag and refresh time, plus the stopped and duplicate flags
     * that gate loadMoreLikes.
     */
    private LoadMoreState loadMoreState;

    // action 0: likes loaded, action 1: loading failed
    private final Handler initializeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread. Whether the load succeeded or failed, the layout is
            // rebuilt, so the spinner stops and the list or the empty view reflects whatever likes
            // now holds.
            try {
                Bundle data = message.getData();
                int action = data.getInt("action");
                switch (action) {
                    case 0:
                        // Stamping the time here makes resumeThreads skip reloads until the
                        // refresh interval passes; the new LoadMoreState keeps flags set while
                        // paging the earlier list from carrying over.
                        cacheState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "handler_initializelikes", getResources().getString(R.string.handler_error), 1, true, activityState);
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "handler_initializelikes", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle data = message.getData();
                int action = data.getInt("action");
                // Marked stopped before the result is read; only a successful load with a
                // non-empty list clears it again, so after a failure the next loadMoreLikes call
                // only clears the flag and starts nothing.
                loadMoreState.setStopped(true);
                switch (action) {
                    case 0:
                        if (likes != null && !likes.isEmpty()) {
                            int likesSizeBefore = data.getInt("likessizebefore");
                            int addedCount = likes.size() - likesSizeBefore;
                            // For example, with a page limit of 20, a list that grew from 40 to 52
                            // gives 12 added, fewer than a page, so the paging refresh time is set
                            // to now and loadMoreLikes waits for the refresh interval or a newer
                            // refresh mark before trying again.
                            int serverurlscrolllimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                            // fewer items than a full page means the end of the list was reached
                            if (addedCount < serverurlscrolllimit) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setStopped(false);
                        }
                        break;
                    case 1:
                        // the list changed on the server, so reload it completely
                        if (loadMoreState.isDuplicate()) {
                            // Both threads are stopped before the reload, which runs with
                            // swipedown true, so runInitializeLikes asks for as many users as the
                            // list already holds when that exceeds a page.
                            ThreadHelper.destroyThread(HomescreenLikesActivity.this, loadThread, initializeHandler, cacheState);
                            ThreadHelper.destroyThread(HomescreenLikesActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            loadThread = new Thread(createInitializeRunnable(true));
                            loadThread.start();
                        } else {
                            // A failure without duplicates is only logged; the stopped flag set
                            // above stays on.
                            new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "handler_loadmorelikes", getResources().getString(R.string.handler_error), 1, true, activityState);
                        }
                }
                // Also runs while the replacement load is in flight, showing the list as it stood
                // when the duplicate was met.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "handler_loadmorelikes", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Paging worker; it reads the list size before the request so the handler can count how many
     * users were appended.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);
                // When likes is null no message is posted at all, so the handler never runs and
                // the stopped flag keeps its value.
                if (likes != null) {
                    int likesSize = likes.size();
                    if (runLoadMoreLikes()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("likessizebefore", likesSize);
                    } else {
                        // retry once after a pause unless duplicates were found
                        if (!loadMoreState.isDuplicate()) {
                            // A duplicate would meet the same overlap again, so only other
                            // failures wait serverurl_sleep milliseconds and try once more.
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (runLoadMoreLikes()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("likessizebefore", likesSize);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, an interrupted sleep included, still posts action 1 so the
                // handler runs and rebuilds the layout.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "runnable_loadmorelikes", e.getMessage(), 1, false, activityState);
            }

            // Cleared after the try and catch so the flag drops whether the load succeeded, failed
            // or threw; until then loadMoreLikes refuses to start another page.
            loadMoreState.getRefreshState().setRunning(false);

        }
    };

    /**
     * Writes the whole in-memory list back as a JSON array of users under the request's cache file
     * and key. Paging uses this rather than the raw response, because a load-more response holds
     * only the new page.
     */
    private void saveCache() {
        try {
            if (likes != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < likes.size(); i++) {
                    JSONObject jObject = userUtility.toUserJson((User) likes.get(i));
                    jArray.put(jObject);
                }
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), jArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "update_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stores a server response verbatim; used after a full load, whose response is the complete
     * list. Null or empty text leaves the old cache in place.
     */
    private void saveCacheJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "update_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Returns true when the account is unchanged and the caller may go on. On a switch it calls
     * reinitialize, which resets state and runs resumeThreads again with matching ids, and returns
     * false so the caller does not also start a load. Errors are logged and treated as unchanged.
     */
    private boolean checkLastSignIn(boolean swipedown) {
        try {
            String newSignInId = sessionManager.isSignedIn() ? sessionManager.getSignInId() : "";
            if (!lastSignInId.equals(newSignInId)) {
                reinitialize(swipedown);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
            return true;
        }
    }

    /**
     * Stops the full-load and the paging thread through ThreadHelper, each with its own handler
     * and refresh state.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.destroyThread(this, loadThread, initializeHandler, cacheState);
            ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Restores the cached list only when its stored timestamp is newer than the full-load refresh
     * time, so a cache older than data already shown is ignored. After a successful parse that
     * timestamp becomes the refresh time, so resumeThreads measures staleness from when the cache
     * was written.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, requestBuilder.getCacheFile());
            String json = sharedPreferences.getString(requestBuilder.getCacheKey());
            long cacheTimestamp = sharedPreferences.getTimestamp(requestBuilder.getCacheKey());
            if (json != null && !json.isEmpty() && cacheTimestamp > cacheState.getRefreshTime()) {
                if (parseLikesJsonArray(json)) {
                    cacheState.setRefreshTime(cacheTimestamp);
                }
                // Called even when parsing failed, which still stops the spinner.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    private void initializeClick() {
        try {
            // Back goes to the home screen through FinishUtility; this callback replaces the
            // default back handling.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(HomescreenLikesActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });
            // A swipe runs resumeThreads with swipedown true, which picks the force-refresh
            // interval instead of the normal one.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Builds a new adapter on each call after destroying the old one, and always stops the swipe
     * spinner.
     */
    private void initializeLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if (adapter != null)
                adapter.destroy();

            // A missing or empty list gets an empty adapter, and the list is made invisible rather
            // than gone while the empty text shows.
            if (likes == null || likes.isEmpty()) {
                adapter  = new HomescreenLikesAdapter(new ArrayList(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The scroll position is saved only once the layout has been shown before; on the
                // first show it stays null.
                Parcelable recyclerViewState = recyclerView.getLayoutManager() != null && layoutInitialized ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                adapter = new HomescreenLikesAdapter(likes, this);
                recyclerView.setAdapter(adapter);
                if (!layoutInitialized) {
                    layoutInitialized = true;
                    // The scroll to the top is posted to run 100 ms later, after setAdapter has
                    // returned.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Replaces likes with the users parsed from a JSON array and returns true; null or empty text
     * returns false and leaves likes untouched. Used for both cached and downloaded data.
     */
    private boolean parseLikesJsonArray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jArray = new JSONArray(json);
                likes = new ArrayList();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    User user = userUtility.getUserFromJson(jObject);
                    likes.add(user);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_likesjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Builds the base request for this homescreen's likes. The cache file name ends with the
     * homescreen id, so each homescreen keeps its own cache under one shared key name. Full loads
     * and paging add their limit parameters to clones of this builder.
     */
    private void initializeLikesVars() {
        try {
            requestBuilder = new RequestBuilder(this);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserhomescreen"));
            requestBuilder.addParam(new RequestParam("homescreen", homescreen.getId()));
            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_homescreenlikes_file) + homescreen.getId());
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_homescreenlikes_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_likesvars", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Resets all per-account state: sign-in id, list, both threads and both refresh states. The
     * builder must exist and cacheState must be new before initializeCache runs, because it reads
     * the cache through the builder and compares against cacheState.
     */
    private void initializeSignInVar() {
        try {
            lastSignInId = sessionManager.isSignedIn() ? sessionManager.getSignInId() : "";
            likes = null;
            loadThread = null;
            cacheState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            initializeLikesVars();
            initializeCache();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_signinvar", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * One-time setup from onCreate: services, toolbar, list views and the homescreen taken from
     * the intent extras.
     */
    private void initializeVar() {
        try {
            sessionManager = new SignInManager(this);
            httpClient = new RequestService(this);
            homescreenUtility = new HomescreenUtility(this);
            userUtility = new UserUtility(this, sessionManager);
            activityState = 0;
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_user));
            setTitle(R.string.likes);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            swipeRefresh = findViewById(R.id.swiperefreshlayout_user);
            // The spinner shows from the start and is stopped by initializeLayout after a cache
            // restore or a finished load.
            swipeRefresh.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userUtility.createLayoutManager());
            adapter = null;
            layoutInitialized = false;
            emptyView = findViewById(R.id.textviewempty_user);
            emptyView.setText(getResources().getText(R.string.like_empty));
            homescreenRefresh = new HomescreenRefresh(this);
            userRefresh = new UserRefresh(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The homescreen is read only when the extras carry an id; otherwise it stays null
                // and the validity check below closes the screen.
                if (extras.getString("id") != null) {
                    homescreen = homescreenUtility.fromBundle(extras);
                }
            }
            // An invalid homescreen closes the activity without initializing the sign-in state, so
            // likes, requestBuilder and both refresh states stay unset.
            if (!homescreenUtility.isValid(homescreen)) {
                FinishUtility.finishToHome(this);
            } else {
                initializeSignInVar();
            }
            new ScreenTracker(this).trackScreen("HomescreenLikesActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Appends the users of a load-more response to a copy of the current list, skipping users
     * without an id. The first user whose id is already listed sets the duplicate flag; likes then
     * becomes the copy holding only the users appended before it, and false is returned. For
     * example, holding A, B, C and receiving D, B, E stores A, B, C, D and stops. An empty array
     * still returns true, which the handler counts as zero added.
     */
    private boolean loadMoreFromJson(String json) {
        try {
            if (likes != null && json != null && !json.isEmpty()) {
                JSONArray jArray = new JSONArray(json);
                ArrayList newLikes = new ArrayList(likes);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    User user = userUtility.getUserFromJson(jObject);
                    if (userUtility.hasId(user)) {
                        // a user already in the list means the server list has shifted
                        for (int u = 0; u < newLikes.size(); u++) {
                            User existsUser = (User) newLikes.get(u);
                            if (userUtility.hasId(existsUser) && existsUser.getUserId().equals(user.getUserId()))
                                loadMoreState.setDuplicate(true);
                        }
                        if (loadMoreState.isDuplicate()) {
                            likes = newLikes;
                            return false;
                        } else
                            newLikes.add(user);
                    }
                }
                likes = newLikes;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "loadmore_likesjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Used when the signed-in account changed: stops both threads, shows the spinner, swaps in a
     * new layout manager and an empty adapter, hides both the list and the empty text, then resets
     * state and starts loading again.
     */
    private void reinitialize(boolean swipedown) {
        try {
            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(userUtility.createLayoutManager());
            if (adapter != null)
                adapter.destroy();
            adapter = new HomescreenLikesAdapter(new ArrayList(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            initializeSignInVar();
            resumeThreads(swipedown);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "reinitialize", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Decides whether a full reload is due, after first handing any account switch to
     * checkLastSignIn.
     */
    private void resumeThreads(boolean swipedown) {
        try {
            if (checkLastSignIn(swipedown)) {
                if (homescreenUtility.isValid(homescreen)) {
                    // Both intervals are compared with differences of currentTimeMillis values, so
                    // they are read as milliseconds.
                    int serverurlrefresh = swipedown ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    // A reload starts when no full load is running and either the list is older
                    // than the interval or a homescreen or user refresh mark is newer than it; for
                    // example, an interval of 60000 and a last refresh 90 seconds ago gives 90000
                    // > 60000. When nothing is due, only a swipe's spinner is stopped.
                    if ((!cacheState.isRunning()) && (System.currentTimeMillis() - cacheState.getRefreshTime() > serverurlrefresh || homescreenRefresh.getLastEditRefresh() > cacheState.getRefreshTime() || homescreenRefresh.getLastEditRefresh() > cacheState.getRefreshTime() || userRefresh.getLastUpdate() > cacheState.getRefreshTime() || userRefresh.getLastRefresh() > cacheState.getRefreshTime())) {
                        ThreadHelper.destroyThread(this, loadThread, initializeHandler, cacheState);
                        ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        // Always started with swipedown false, so this reload requests a single
                        // page.
                        loadThread = new Thread(createInitializeRunnable(false));
                        loadThread.start();
                    } else if (swipedown)
                        swipeRefresh.setRefreshing(false);
                } else {
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Fetches the list with the page-size limit and, on success, replaces likes and caches the raw
     * response. On a swipe-down reload with more than a page loaded, the limit is the current size
     * instead: 45 loaded with a page of 20 asks for 45, so the refreshed list keeps its length.
     */
    private boolean runInitializeLikes(boolean swipedown) {
        try {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (likes != null && likes.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && swipedown)
                limit = likes.size();
            ArrayList parameters = requestBuilder.clone().getParams();
            parameters.add(new RequestParam("limit", String.valueOf(limit)));
            String response = httpClient.executeRequest(parameters, true);
            if (response != null && !response.isEmpty()) {
                if (parseLikesJsonArray(response)) {
                    saveCacheJson(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "run_initializelikes", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Fetches the next page, sending the number of users already held as lastlimit and the page
     * size as limit. Runs only with a non-empty list; on success the merged list is saved through
     * saveCache.
     */
    private boolean runLoadMoreLikes() {
        try {
            if (likes != null && !likes.isEmpty()) {
                ArrayList parameters = requestBuilder.clone().getParams();
                parameters.add(new RequestParam("lastlimit", String.valueOf(likes.size())));
                parameters.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = httpClient.executeRequest(parameters, true);
                if (response != null && !response.isEmpty()) {
                    if (loadMoreFromJson(response)) {
                        saveCache();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "run_loadmorelikes", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Builds the full-load worker: it sets the running flag, tries runInitializeLikes, waits
     * serverurl_sleep milliseconds and tries once more on failure, then posts action 0 or 1 to
     * initializeHandler. The running flag is cleared after the try and catch, so it drops even
     * when the body threw.
     */
    private Runnable createInitializeRunnable(boolean swipedown) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                cacheState.setRunning(true);
                // retry once after a pause
                if (runInitializeLikes(swipedown)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeLikes(swipedown)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initializeHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initializeHandler.sendMessage(message);
                new ErrorLogger().logError(HomescreenLikesActivity.this, "HomescreenLikesActivity", "runnable_initializelikes", e.getMessage(), 1, false, activityState);
            }

            cacheState.setRunning(false);

        };
    }

    /**
     * Acts on the banner holders among the list's currently attached child views: 0 pauses, 1
     * destroys, 2 resumes, and other values do nothing. Holders not attached to the list are not
     * reached.
     */
    public void handleBannerViewHolders(RecyclerView recyclerview, int action) {
        if (recyclerview != null) {
            try {
                for (int i = 0; i < recyclerview.getChildCount(); i++) {
                    View holderview = recyclerview.getChildAt(i);
                    if (holderview != null) {
                        RecyclerView.ViewHolder holder = recyclerview.getChildViewHolder(holderview);
                        if (holder instanceof BannerViewHolder) {
                            BannerViewHolder bannerviewholder = (BannerViewHolder) holder;
                            switch (action) {
                                case 0:
                                    bannerviewholder.pause();
                                    break;
                                case 1:
                                    bannerviewholder.destroy();
                                    break;
                                case 2:
                                    bannerviewholder.resume();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "HomescreenLikesActivity", "handle_viewholderbanner", e.getMessage(), 0, true, activityState);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // initializeVar finds views by id in the layout given here, and initializeClick uses
            // the swipe layout that initializeVar looked up, so these calls keep this order.
            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));
            initializeVar();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set before cleanup so any error logged during it carries the destroyed state.
            activityState = 2;
            destroyThreads();
            if (adapter != null) {
                adapter.destroy();
            }
            // Banner holders are destroyed after the adapter, then the session manager is
            // released.
            handleBannerViewHolders(recyclerView, 1);
            sessionManager.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar up arrow goes home like the back button; the return value still comes
            // from the superclass.
            if (id == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Pauses the adapter and the attached banners; onResume resumes both.
            activityState = 1;
            if (adapter != null) {
                adapter.pause();
            }
            handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            activityState = 0;
            // Each return to the screen checks for an account change and a stale list, which may
            // start a reload before the adapter and banners resume.
            resumeThreads(false);
            if (adapter != null) {
                adapter.resume();
            }
            handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    public void loadMoreLikes() {
        try {
            // Starts the next page only when neither thread is running and the paging refresh time
            // is older than the normal interval or than a homescreen or user refresh mark.
            if ((!loadMoreState.getRefreshState().isRunning()) && (!cacheState.isRunning()) && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > getResources().getInteger(R.integer.serverurl_refresh) || homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime() || userRefresh.getLastRefresh() > loadMoreState.getRefreshState().getRefreshTime())) {
                // A duplicate flag blocks paging until a full load replaces the state. A stopped
                // state swallows one call: the flag is cleared so a later call can start a page.
                if (!loadMoreState.isStopped() && !loadMoreState.isDuplicate()) {
                    ThreadHelper.destroyThread(this, loadThread, initializeHandler, cacheState);
                    ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else
                    loadMoreState.setStopped(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenLikesActivity", "loadmore_likes", e.getMessage(), 0, true, activityState);
        }
    }

}

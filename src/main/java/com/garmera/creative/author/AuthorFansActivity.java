/*
 * Shows the followers of the author whose id arrives in the launching intent's extras, filling the
 * list first from a timestamped preferences cache and then from the server on background threads.
 * The init thread fetches the first page, or the whole current length on a forced refresh,
 * replaces the list and caches the raw JSON. The load-more thread fetches the next page by offset,
 * appends it and re-serializes the merged list into the same cache key. Both threads report to
 * main-looper handlers through an "action" code in a Bundle (0 success, 1 failure), and both
 * handlers end in refreshLayout, which rebuilds the adapter. A reload is chosen by comparing each
 * RefreshState's last refresh time with an elapsed interval and with the follow, unfollow and
 * profile timestamps from UserRefresh, and a change of signed-in user id resets all state.
 */
package com.garmera.creative.author;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.BannerViewHolder;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import app.http.RequestParam;
import app.http.RequestService;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import analytics.ScreenTracker;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorFansActivity extends AppCompatActivity {

    public SignInManager signinSession;
    private RequestService httpRequester;
    public RequestBuilder cacheRequestConfig;
    public UserUtility userDataHelper;
    private User authorUser;
    private TextView emptyTextView;
    /**
     * Holds User objects, null until the first successful parse. parseFollowers swaps in a new
     * list, while appendFollowers grows the same list the current adapter was given, from a
     * background thread.
     */
    private ArrayList followers;
    private AuthorFansAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Follow, unfollow and profile change times; any of them newer than a last refresh time forces
     * a reload even inside the normal interval.
     */
    public UserRefresh cacheTimestamps;
    /**
     * Running flag and last refresh time of the first-page load; only initHandler case 0 and
     * loadCachedFollowers set the time.
     */
    public RefreshState refreshStatus;
    /**
     * Paging state with its own RefreshState plus stopped and duplicates flags; a fresh instance
     * is made on each successful first-page load so paging restarts against the new list.
     */
    private LoadMoreState loadMoreStatus;
    private Thread initThread, loadMoreThread;
    /**
     * Id of the user signed in when state was last built, or "" when signed out; verifySigninId
     * compares it with the current session.
     */
    private String lastSigninId;
    /**
     * False until the first non-empty list is shown, so that only the first fill scrolls to the
     * top and later fills keep the user's position.
     */
    private boolean initialScrollDone;

    /**
     * 0 after start or resume, 1 after pause or stop, 2 once destroyed; it is passed with every
     * error report.
     */
    public int activityState;

    /**
     * Runs on the main thread for the init thread's result; the layout is rebuilt for both
     * outcomes so the refresh spinner always stops.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                switch(action) {
                    case 0:
                        //Success
                        refreshStatus.setLastRefresh(System.currentTimeMillis());
                        // Discards the stopped and duplicates flags and the paging time gathered
                        // against the previous list, since offsets now count from the new one.
                        loadMoreStatus = new LoadMoreState();
                        break;
                    case 1:
                        //Loading failed
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "handler_initializefollowers",getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                refreshLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "handler_initializefollowers",e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread for the load-more result; both outcomes rebuild the layout with the
     * list as it now stands.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // Paging is marked stopped first and only a success with a non-empty list clears
                // it, so after a failure the next loadMoreFollowers call just clears the flag
                // instead of fetching, skipping one attempt.
                loadMoreStatus.setStopped(true);

                switch (action) {
                    case 0:
                        if(followers != null && !followers.isEmpty()) {
                            int sizeBefore = bundle.getInt("followerssizebefore");

                            // Fewer new items than one page means the server has no more. Example:
                            // page size 20, 40 before and 52 after adds 12, so the paging time is
                            // stamped now and loadMoreFollowers waits for the refresh interval or
                            // a newer follow, unfollow or profile change.
                            if ((followers.size() - sizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                //There are no more followers to load
                                loadMoreStatus.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }

                            loadMoreStatus.setStopped(false);
                        }

                        break;
                    case 1:
                        // A duplicate id means the offset no longer lines up with the loaded list,
                        // so both threads are stopped and a forced first-page load runs, which
                        // asks for the whole current length once it exceeds one page.
                        if(loadMoreStatus.hasDuplicates()) {
                            ThreadHelper.stopThread(AuthorFansActivity.this, initThread, initHandler, refreshStatus);
                            ThreadHelper.stopThread(AuthorFansActivity.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                            initThread = new Thread(createInitRunnable(true));
                            initThread.start();
                        } else {
                            //Loading failed
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "handler_loadmorefollowers",getResources().getString(R.string.handler_error), 1, true, activityState);
                        }

                        break;
                }

                refreshLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "handler_loadmorefollowers", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Background job for the next page: it records the size before the request, tries once and,
     * unless the failure came from duplicates, sleeps serverurl_sleep milliseconds and tries once
     * more.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreStatus.getRefreshState().setRunning(true);

                // With a null list nothing is posted, so the stopped flag and the layout stay as
                // they were.
                if (followers != null) {
                    // Count before appending, sent to the handler so it can work out how many
                    // items arrived.
                    int limit = followers.size();

                    if (requestMoreFollowers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("followerssizebefore", limit);
                    } else {
                        // The duplicates flag stays set once raised, so a retry would fail at the
                        // first id-bearing user again; the retry is skipped and failure is
                        // reported at once.
                        if (!loadMoreStatus.hasDuplicates()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (requestMoreFollowers()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("followerssizebefore", limit);
                            } else {
                                //Server error
                                bundle.putInt("action", 1);
                            }
                        } else {
                            //Duplicates found
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception still posts a failure so the handler clears the spinner and sets
                // the paging flags.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "runnable_loadmorefollowers", e.getMessage(), 1, false, activityState);
            }

            // Cleared after the message is posted on every path, so loadMoreFollowers may start a
            // new page once this returns.
            loadMoreStatus.getRefreshState().setRunning(false);
        }
    };

    /**
     * Replaces followers with a new list built from a JSON array of users. A null or empty
     * response returns false and keeps the old list; a parse error partway leaves the list holding
     * the users read so far and returns false.
     */
    private boolean parseFollowers(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONArray followersJsonArray = new JSONArray(response);
                // A new list object, so an adapter built earlier keeps its old list until
                // refreshLayout swaps adapters.
                followers = new ArrayList<>();

                for (int i = 0; i < followersJsonArray.length(); i++) {
                    JSONObject data = followersJsonArray.getJSONObject(i);
                    User user = userDataHelper.getUserFromJson(data);
                    followers.add(user);
                }

                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_followersjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Appends a page to the existing list and returns true even for an empty array. Users without
     * an id are skipped; each other user is compared with every loaded one, and the first
     * duplicate raises the flag and returns false, keeping users already appended from this page.
     */
    private boolean appendFollowers(String response) {
        try {
            if (followers != null && response != null && !response.isEmpty()) {
                JSONArray followersJsonArray = new JSONArray(response);

                for (int i = 0; i < followersJsonArray.length(); i++) {
                    JSONObject data = followersJsonArray.getJSONObject(i);
                    User user = userDataHelper.getUserFromJson(data);

                    if (userDataHelper.hasId(user)) {
                        //check for already loaded follower
                        for (int f = 0; f < followers.size(); f++) {
                            User item = (User) followers.get(f);

                            if (userDataHelper.hasId(item) && item.getId().equals(user.getId())) {
                                loadMoreStatus.setDuplicates(true);
                            }
                        }

                        if (loadMoreStatus.hasDuplicates()) {
                            return false;
                        }

                        followers.add(user);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "loadmore_followersjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Fetches the first page and replaces the list. Example with page size 20: 45 loaded and
     * forced asks for 45, unforced asks for 20, and 15 loaded asks for 20 either way.
     */
    private boolean requestFollowers(boolean forcedRefresh) {
        try {
            String response;
            int limit;

            if ((followers != null) && ((followers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && forcedRefresh)) {
                limit = followers.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // Each request builds its params from a clone of the configured request and adds its
            // own limit.
            ArrayList params = cacheRequestConfig.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            response = httpRequester.executeRequest(params, true);

            // The raw response is cached only after it parsed, so the cache never holds a response
            // that failed here.
            if (response != null && !response.isEmpty() && parseFollowers(response)) {
                cacheFollowersJson(response);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "run_initializefollowers", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Fetches the page after the loaded items, using the current size as offset "lastlimit".
     * Example: 40 loaded gives lastlimit 40 and limit 20. An empty or null list returns false
     * without a request.
     */
    private boolean requestMoreFollowers() {
        try {
            if (followers != null && !followers.isEmpty()) {
                String response;
                ArrayList params = cacheRequestConfig.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(followers.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                response = httpRequester.executeRequest(params, true);

                if (response != null && !response.isEmpty() && appendFollowers(response)) {
                    // Writes the whole merged list, not just the new page, so the cache always
                    // reflects every page loaded.
                    cacheFollowers();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "run_loadmorefollowers", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Stores the server's response text as-is under the author's cache file and key, which
     * cacheFollowers also writes; the later write wins.
     */
    private void cacheFollowersJson(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                TimestampedPreferences cachePreferences = new TimestampedPreferences(this, cacheRequestConfig.getCacheFile());
                cachePreferences.setValue(cacheRequestConfig.getCacheKey(), response);
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "update_cachefollowers", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Rebuilds a JSON array from the current list with toUserJson, the reverse of what
     * parseFollowers reads, and stores it under the same file and key.
     */
    private void cacheFollowers() {
        try {
            if (followers != null) {
                JSONArray followersJsonArray = new JSONArray();

                for (int i = 0; i < followers.size(); i++) {
                    User user = (User) followers.get(i);
                    followersJsonArray.put(userDataHelper.toUserJson(user));
                }

                TimestampedPreferences cachePreferences = new TimestampedPreferences(this, cacheRequestConfig.getCacheFile());
                cachePreferences.setValue(cacheRequestConfig.getCacheKey(), followersJsonArray.toString());
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "update_cachefollowers", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Rebuilds the screen when the signed-in user has changed: threads stop, an empty hidden list
     * shows under a spinner, state and cache are reloaded, then a refresh runs.
     */
    private void reinitialize(boolean force) {
        try {
            stopThreads();
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(userDataHelper.createLayoutManager());

            if (adapter != null) {
                adapter.destroy();
            }

            adapter = new AuthorFansAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            initSigninVars();
            // verifySigninId inside refreshFollowers now matches, because initSigninVars has just
            // stored the current id, so this does not loop back here.
            refreshFollowers(force);
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "reinitialize", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Returns true when the signed-in id matches the stored one; on a change it rebuilds
     * everything and returns false so the caller does nothing more. An exception also yields true.
     */
    private boolean verifySigninId(boolean force) {
        try {
            String id = "";

            if (signinSession.isSignedIn()) {
                id = signinSession.getUserId();
            }

            // A signed-out session compares as "", matching what initSigninVars stores when signed
            // out.
            if (!this.lastSigninId.equals(id)) {
                reinitialize(force);

                return false;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
        }

        return true;
    }

    /**
     * Public entry point for fetching the next page. It acts only while neither thread runs, and
     * only when the paging refresh is due by interval or a newer follow, unfollow or profile
     * timestamp.
     */
    public void loadMoreFollowers() {
        try {
            if (!loadMoreStatus.getRefreshState().isRunning() && !refreshStatus.isRunning()) {
                long interval = (System.currentTimeMillis() - loadMoreStatus.getRefreshState().getLastRefresh());

                if ((interval > getResources().getInteger(R.integer.serverurl_refresh)) ||
                        (cacheTimestamps.getFollowRefresh() > loadMoreStatus.getRefreshState().getLastRefresh()) || (cacheTimestamps.getUnfollowRefresh() > loadMoreStatus.getRefreshState().getLastRefresh()) ||
                        (cacheTimestamps.getProfileRefresh() > loadMoreStatus.getRefreshState().getLastRefresh())) {
                    // When paging is stopped or saw duplicates, only the stopped flag is cleared;
                    // duplicates stay set until a successful first-page load replaces the paging
                    // state.
                    if (!loadMoreStatus.isStopped() && !loadMoreStatus.hasDuplicates()) {
                        ThreadHelper.stopThread(this, initThread, initHandler, refreshStatus);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    } else {
                        loadMoreStatus.setStopped(false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "loadmore_followers", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Starts a first-page load when due. Forced refreshes use serverurl_force_refresh as the
     * minimum age and others serverurl_refresh; a newer follow, unfollow or profile timestamp
     * makes a load due regardless of age.
     */
    private void refreshFollowers(boolean forcedRefresh) {
        try {
            if (verifySigninId(forcedRefresh)) {
                // Without an author id there is nothing to load, so the screen is left for home.
                if (userDataHelper.hasId(authorUser)) {
                    int refresh;

                    if (forcedRefresh) {
                        refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    long interval = (System.currentTimeMillis() - refreshStatus.getLastRefresh());

                    if (!refreshStatus.isRunning() && ((interval > refresh) || (cacheTimestamps.getFollowRefresh() > refreshStatus.getLastRefresh()) ||
                            (cacheTimestamps.getUnfollowRefresh() > refreshStatus.getLastRefresh()) || (cacheTimestamps.getProfileRefresh() > refreshStatus.getLastRefresh()))) {
                        ThreadHelper.stopThread(this, initThread, initHandler, refreshStatus);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                        initThread = new Thread(createInitRunnable(forcedRefresh));
                        initThread.start();
                    } else {
                        // A pull-to-refresh turns the spinner on itself, so it has to be turned
                        // off when no load starts.
                        if (forcedRefresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Builds the first-page job; force is passed on to requestFollowers to choose the limit. One
     * retry follows a serverurl_sleep pause, and the running flag is cleared after the message is
     * posted.
     */
    private Runnable createInitRunnable(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                refreshStatus.setRunning(true);

                if (requestFollowers(force)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (requestFollowers(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        //Server error
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                initHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "runnable_initializefollowers", e.getMessage(), 1, false, activityState);
            }

            refreshStatus.setRunning(false);
        };
    }

    /**
     * Stops both loaders through ThreadHelper with their handlers and states; loadMoreStatus must
     * already exist or the exception is only logged.
     */
    private void stopThreads() {
        try {
            ThreadHelper.stopThread(this, initThread, initHandler, refreshStatus);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Rebuilds the list from scratch: the old adapter is destroyed and a new one made for the
     * current list. An empty or null list shows the empty text.
     */
    private void refreshLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);

            if (adapter != null) {
                adapter.destroy();
            }

            if (followers == null || followers.isEmpty()) {
                adapter = new AuthorFansAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                // Save the current scroll state
                Parcelable recyclerViewState = null;

                // The position is saved before the adapter swap and restored after it; before the
                // first fill nothing is saved.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // The adapter gets the live list object, the same one appendFollowers adds to.
                adapter = new AuthorFansAdapter(followers, this);
                recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    // First load: scroll to top
                    initialScrollDone = true;
                    // The first fill scrolls to the top after a 100 ms delay so it runs once the
                    // new adapter has been laid out.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (recyclerViewState != null) {
                    // Subsequent loads: restore scroll state
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Resets all per-user state and then reloads from cache. Request settings come before the
     * cache load because the cache file and key are read from cacheRequestConfig.
     */
    private void initSigninVars() {
        try {
            if (signinSession.isSignedIn()) {
                this.lastSigninId = signinSession.getUserId();
            } else {
                this.lastSigninId = "";
            }

            followers = null;
            initThread = null;
            refreshStatus = new RefreshState();
            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();
            initRequestVars();
            loadCachedFollowers();
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_signinvar", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * The request asks for the author's followers; the cache file name ends with the author id so
     * each author has a separate file, while the key is shared.
     */
    private void initRequestVars() {
        try {
            cacheRequestConfig = new RequestBuilder(this);
            cacheRequestConfig.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_followersuser"));
            cacheRequestConfig.addParam(new RequestParam("user", authorUser.getId()));
            cacheRequestConfig.setCacheFile(getResources().getString(R.string.sharedpreferences_userfollowers_file) + authorUser.getId());
            cacheRequestConfig.setCacheKey(getResources().getString(R.string.sharedpreferences_userfollowers_key));
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_followersvars", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Creates the helpers, sets up the toolbar, swipe layout, list and empty text, reads the
     * author from the intent, then builds state only when the author has an id.
     */
    private void initViews() {
        try {
            signinSession = new SignInManager(this);
            httpRequester = new RequestService(this);
            userDataHelper = new UserUtility(this, signinSession);
            activityState = 0;
            Toolbar followersToolbar = findViewById(R.id.toolbar_user);
            setSupportActionBar(followersToolbar);
            setTitle(R.string.fans);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_user);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);

            recyclerView.setLayoutManager(userDataHelper.createLayoutManager());
            adapter = null;
            initialScrollDone = false;
            emptyTextView = findViewById(R.id.textviewempty_user);
            emptyTextView.setText(this.getResources().getText(R.string.fans_empty));
            cacheTimestamps = new UserRefresh(this);

            // The author is read only when the extras carry a non-null "id"; otherwise authorUser
            // stays null and the screen closes below.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.getString("id") != null) {
                    authorUser = userDataHelper.getUserFromBundle(extras, false);
                }
            }

            if (userDataHelper.hasId(authorUser)) {
                initSigninVars();
            } else {
                FinishUtility.finishToHome(this);
            }

            ScreenTracker tracker = new ScreenTracker(this);
            tracker.trackScreen("AuthorFansActivity");
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Back and the toolbar home button both go to home through FinishUtility.
     */
    private void initClickListeners() {
        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(AuthorFansActivity.this);
                    } catch (Exception e) {
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Pull-to-refresh always uses the forced path, with its shorter minimum age and its
            // full-length limit.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    refreshFollowers(true);
                } catch (Exception e) {
                    ErrorLogger errorLogger = new ErrorLogger();
                    errorLogger.logError(this, "AuthorFansActivity", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(AuthorFansActivity.this, "AuthorFansActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shows cached followers before any network call. They are used only if the cache timestamp is
     * newer than the last refresh; a good parse takes that timestamp as the last refresh, so the
     * onResume refresh reaches the server only once the cache is old enough or a change timestamp
     * is newer.
     */
    private void loadCachedFollowers() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, cacheRequestConfig.getCacheFile());
            String response = sharedPreferences.getValue(cacheRequestConfig.getCacheKey());
            long timestamp = sharedPreferences.getTimestamp(cacheRequestConfig.getCacheKey());

            if (response != null && !response.isEmpty() && (timestamp > refreshStatus.getLastRefresh())) {
                if (parseFollowers(response)) {
                    refreshStatus.setLastRefresh(timestamp);
                }

                // The layout is rebuilt even when the parse fails, leaving the list empty or
                // partial as parseFollowers left it.
                refreshLayout();
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "initialize_cachefollowers", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Applies a lifecycle action to every banner holder among the RecyclerView's current children:
     * 0 pauses, 1 destroys, 2 resumes; other codes and other holders are ignored.
     */
    public void handleBannerHolders(RecyclerView holderRecyclerView, int type) {
        if (holderRecyclerView != null) {
            try {
                for (int i = 0; i < holderRecyclerView.getChildCount(); i++) {
                    View view = holderRecyclerView.getChildAt(i);

                    if (view != null) {
                        RecyclerView.ViewHolder viewHolder = holderRecyclerView.getChildViewHolder(view);

                        if (viewHolder instanceof BannerViewHolder bannerViewHolder) {

                            switch (type) {
                                case 0:
                                    //pause
                                    bannerViewHolder.pause();
                                    break;
                                case 1:
                                    //destroy
                                    bannerViewHolder.destroy();
                                    break;
                                case 2:
                                    //resume
                                    bannerViewHolder.resume();
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(this, "AuthorFansActivity", "handle_viewholderbanner", e.getMessage(), 0, true, activityState);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.transparent, this.getTheme()));
            // Views and state must exist before the listeners, which use swipeRefreshLayout.
            initViews();
            initClickListeners();
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The state is set to destroyed before teardown so errors logged while stopping carry
            // it.
            activityState = 2;
            stopThreads();

            if (adapter != null) {
                adapter.destroy();
            }

            handleBannerHolders(recyclerView, 1);
            signinSession.destroy();
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();

            if (itemId == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Marks the screen paused before pausing the adapter and visible banners.
            activityState = 1;

            if (adapter != null) {
                adapter.pause();
            }

            handleBannerHolders(recyclerView, 0);
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            activityState = 0;
            // Each resume rechecks the signed-in user and reloads only if due, so returning after
            // sign-in or a follow change updates the list.
            refreshFollowers(false);

            if (adapter != null) {
                adapter.resume();
            }

            handleBannerHolders(recyclerView, 2);
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // Marks the screen active again for error reports.
            activityState = 0;
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Marks the screen inactive for error reports while it is not visible.
            activityState = 1;
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, "AuthorFansActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();
    }
}

/*
 * Shows the signed-in account's blocked users in a pull-to-refresh list, loads them from the
 * server on background threads and keeps a copy in timestamped preferences. A full load runs
 * createLoadRunnable, then fetchBlocked and parseBlockedUsers; a page load runs loadMoreRunnable,
 * then fetchMoreBlocked and appendBlockedUsers. Each worker posts an action code to a main-looper
 * handler, which calls initializeLayout to rebuild the adapter from blockedUsers. The workers and
 * the main thread share blockedUsers, loadState and pagingState. Setup must go initializeVar,
 * initializeSignIn, initializeCacheConfig, initializeCache, and each resume first checks through
 * checkSignIn that the account has not changed.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.BannerViewHolder;

import analytics.ScreenTracker;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import app.http.RequestParam;
import app.http.RequestService;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import app.request.RequestBuilder;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedActivity extends AppCompatActivity {

    private SignInManager signInManager;
    private RequestService serverRequest;
    public UserUtility userMapper;
    /**
     * Set to 0 in onStart, onResume and setup, 1 in onPause and onStop, and 2 in onDestroy; every
     * ErrorLogger call passes it along.
     */
    public int lifecycleState;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BlockedAdapter adapter;
    /**
     * Stays false until the first non-empty layout. That layout scrolls to the top, and later
     * rebuilds save and restore the scroll position instead.
     */
    private boolean adapterReady;
    private TextView emptyView;
    /**
     * Holds User objects. Null means nothing is loaded yet; parseBlockedUsers replaces the whole
     * list and appendBlockedUsers grows it.
     */
    private ArrayList blockedUsers;
    /**
     * Tracks whether a full load is running and when one last succeeded; staleness checks and
     * cache timestamps are compared against its lastRefresh.
     */
    public RefreshState loadState;
    /**
     * Supplies the last user-change and block-change times; either one being newer than a
     * lastRefresh forces a new fetch.
     */
    private UserRefresh changeTimes;
    /**
     * Holds the end-of-list and loading flags plus a separate RefreshState for paging. Each
     * successful full load replaces it, which clears a previous end flag.
     */
    private LoadMoreState pagingState;
    /**
     * Holds the base request parameter and the preferences file and key under which the first page
     * is cached.
     */
    private RequestBuilder cacheConfig;
    /**
     * Records the sign-in id the current state was built for, or "" when signed out; checkSignIn
     * compares it with the live id.
     */
    private String lastSignInId;
    private Thread loadThread;
    private Thread loadMoreThread;

    /**
     * Receives action 0 (full load succeeded) or 1 (failed) from createLoadRunnable.
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both branches fall through to initializeLayout, so the refresh spinner stops
                // either way. After a failure the list shows whatever blockedUsers still holds,
                // such as cached data.
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // Stamping lastRefresh makes resumeThreads treat the data as fresh. The
                        // new LoadMoreState lets paging start again on the new list.
                        loadState.setLastRefresh(System.currentTimeMillis());
                        pagingState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handler_initializeblocked", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }

                /*
                Organize the blocked recyclerview
                 */
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handler_initializeblocked", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives action 0, together with the list size before the fetch, or action 1 from
     * loadMoreRunnable.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int size;
                int action = bundle.getInt("action");
                // The loading flag stays set unless the success branch below clears it. While it
                // is set, loadMoreBlocked only resets it rather than starting a page, so the next
                // page waits one more call.
                pagingState.setLoading(true);
                switch (action) {
                    case 0:
                        if (blockedUsers != null && !blockedUsers.isEmpty()) {
                            // With a scroll limit of 20, a size of 40 before the fetch and 52
                            // after, only 12 were added, which is less than 20. The short page
                            // stamps the paging lastRefresh, so loadMoreBlocked waits
                            // serverurl_refresh before trying again unless a change is newer.
                            size = bundle.getInt("blockedsizebefore");

                            /*
                            Arrived to the end?
                             */
                            if (blockedUsers.size() - size < getResources().getInteger(R.integer.serverurl_scrolllimit))
                                pagingState.getRefreshState().setLastRefresh(System.currentTimeMillis());

                            pagingState.setLoading(false);
                        }
                        break;
                    case 1:
                        // The end flag set together with a failure means appendBlockedUsers met an
                        // id already in the list. Both workers are stopped and a forced full
                        // reload rebuilds the list.
                        if (pagingState.isEnd()) {
                            ThreadHelper.stopThread(BlockedActivity.this, loadThread, loadHandler, loadState);
                            ThreadHelper.stopThread(BlockedActivity.this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                            loadThread = new Thread(createLoadRunnable(true));
                            loadThread.start();
                        } else {
                            // Any other failure, such as a network or parse error, is only logged.
                            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handler_loadmoreblocked", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }
                        break;
                }

                /*
                Organize the blocked recyclerview
                 */
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handler_loadmoreblocked", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries fetchBlocked once and, if that fails, once more after sleeping serverurl_sleep
     * milliseconds, then reports the result to loadHandler.
     */
    private Runnable createLoadRunnable(boolean force) {
    	return () -> {
    		Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // The flag is set on the worker thread and cleared only after the message is sent,
                // including after an exception. Until then resumeThreads and loadMoreBlocked start
                // nothing new.
                loadState.setLoading(true);

                if (fetchBlocked(force))
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchBlocked(force))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                loadHandler.sendMessage(message);
            } catch (Exception e) {
                // Even when an exception is thrown, action 1 is posted so the handler still
                // rebuilds the layout and stops the spinner.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadHandler.sendMessage(message);
                new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "runnable_initializeblocked", e.getMessage(), 1, false, lifecycleState);
            }
            loadState.setLoading(false);
        };
    }

    /**
     * Fetches the first block of users, parses it into blockedUsers and caches the raw response;
     * returns false on an empty or unparseable reply.
     */
    private boolean fetchBlocked(boolean force) {
        try {
            // With a scroll limit of 20 and 35 users shown, a forced load asks for 35 and a normal
            // load asks for 20. With 15 shown, even a forced load asks for 20, because 15 is not
            // more than 20.
            int limit = blockedUsers != null && blockedUsers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force ? blockedUsers.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList params = cacheConfig.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String response = serverRequest.executeRequest(params, true);

            // The cache is written only after parsing succeeds, so an unreadable reply never
            // replaces a good cached copy.
            if (response != null && !response.isEmpty() && parseBlockedUsers(response)) {
                updateCache(response);

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "run_initializeblocked", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Replaces blockedUsers with a new list before parsing. An empty JSON array gives an empty
     * list and returns true, which leads to the empty view. An exception partway through leaves
     * the partly filled list in place and returns false.
     */
    private boolean parseBlockedUsers(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONArray serverData = new JSONArray(response);
                blockedUsers = new ArrayList<>();

                for (int i = 0; i < serverData.length(); i++) {
                    JSONObject userJsonObject = serverData.getJSONObject(i);
                    User user = userMapper.getUserFromJson(userJsonObject);
                    blockedUsers.add(user);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_blockedjsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Fetches the next page, retrying once after serverurl_sleep unless a duplicate was already
     * seen, and reports to loadMoreHandler.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                pagingState.getRefreshState().setLoading(true);

                // When blockedUsers is null, no message is sent at all; only the paging loading
                // flag is cleared at the end.
                if (blockedUsers != null) {
                    // The size is captured before fetching so the handler can count how many users
                    // the page added.
                    int size = blockedUsers.size();

                    if (fetchMoreBlocked()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("blockedsizebefore", size);
                    } else if (!pagingState.isEnd()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreBlocked()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("blockedsizebefore", size);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else
                        bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "runnable_loadmoreblocked", e.getMessage(), 1, false, lifecycleState);
            }
            pagingState.getRefreshState().setLoading(false);
        }
    };

    /**
     * Uses the current count as the offset, so with 40 users shown it sends lastlimit 40 and limit
     * equal to the scroll limit. An empty or null list sends no request and returns false.
     */
    private boolean fetchMoreBlocked() {
        try {
            if (blockedUsers != null && !blockedUsers.isEmpty()) {
                ArrayList params = cacheConfig.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(blockedUsers.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = serverRequest.executeRequest(params, true);

                if (response != null && !response.isEmpty() && appendBlockedUsers(response)) {
                    // The whole merged list is serialized rather than the response, because the
                    // response holds only this page.
                    writeCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "run_loadmoreblocked", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Users without an id are skipped. The first id already in the list sets the end flag and
     * returns false; users appended before it stay in the list but are not cached. An empty array
     * adds nothing and returns true, which the handler then counts as a short page.
     */
    private boolean appendBlockedUsers(String response) {
        try {
            if (blockedUsers != null && response != null && !response.isEmpty()) {
                JSONArray serverData = new JSONArray(response);

                for (int i = 0; i < serverData.length(); i++) {
                    JSONObject userJsonObject = serverData.getJSONObject(i);
                    User user = userMapper.getUserFromJson(userJsonObject);

                    if (userMapper.hasId(user)) {
                        for (int j = 0; j < blockedUsers.size(); j++) {
                            User userDB = (User) blockedUsers.get(j);

                            if (userMapper.hasId(userDB) && userDB.getUserId().equals(user.getUserId()))
                                pagingState.setEnd(true);
                        }

                        if (pagingState.isEnd())
                            return false;
                        else
                            blockedUsers.add(user);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "loadmore_blockedjsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Writes the list as a JSON array of user objects under the same file and key, the form that
     * parseBlockedUsers reads back in initializeCache.
     */
    private void writeCache() {
        try {
            if (blockedUsers != null) {
                JSONArray usersJson = new JSONArray();
                for (int i = 0; i < blockedUsers.size(); i++) {
                    JSONObject user = (userMapper.toUserJson((User) blockedUsers.get(i)));
                    usersJson.put(user);
                }
                new TimestampedPreferences(BlockedActivity.this, cacheConfig.getFile()).putString(cacheConfig.getKey(), usersJson.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "update_cacheblocked", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Stores the raw first-page response as the cached list.
     */
    private void updateCache(String response) {
        try {
            if (response != null && !response.isEmpty())
                new TimestampedPreferences(BlockedActivity.this, cacheConfig.getFile()).putString(cacheConfig.getKey(), response);
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "update_cacheblocked", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Returns true when the live sign-in id equals lastSignInId. On a mismatch it rebuilds
     * everything through reinitialize and returns false, so the caller stops. An exception also
     * returns true.
     */
    private boolean checkSignIn(boolean force) {
        try {
            String currentSignInId = signInManager.isSignedIn() ? signInManager.getSignInId() : "";

            if (!lastSignInId.equals(currentSignInId)) {
                reinitialize(force);
                return false;
            } else
                return true;
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    private void stopThreads() {
        try {
            ThreadHelper.stopThread(BlockedActivity.this, loadThread, loadHandler, loadState);
            ThreadHelper.stopThread(BlockedActivity.this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * The theme call sets the layout first, because initializeVar looks up views from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));
            initializeVar();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onPause() {
        try {
            lifecycleState = 1;

            if (adapter != null)
                adapter.pause();

            // Action 0 pauses the banners in visible rows.
            handleViewHolderBanners(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            lifecycleState = 0;

            // A non-forced resume refetches only when the data is stale or a change is newer than
            // it.
            resumeThreads(false);

            if (adapter != null)
                adapter.resume();

            handleViewHolderBanners(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;

            // Stops the workers first so that no handler message rebuilds views during teardown.
            stopThreads();

            if (adapter != null)
                adapter.destroy();

            handleViewHolderBanners(recyclerView, 1);
            signInManager.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    /**
     * Action 0 pauses, 1 destroys and 2 resumes the BannerViewHolder rows currently attached to
     * the view; other rows and other codes are ignored.
     */
    public void handleViewHolderBanners(RecyclerView recyclerView, int action) {
        try {
            if (recyclerView != null) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                        if (holder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                            switch (action) {
                                case 0:
                                    bannerHolder.pause();
                                    break;
                                case 1:
                                    bannerHolder.destroy();
                                    break;
                                case 2:
                                    bannerHolder.resume();
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * The sign-in manager must exist before UserUtility, and the views must be found before
     * initializeSignIn, because a usable cache there calls initializeLayout, which touches
     * refreshLayout, recyclerView and emptyView.
     */
    private void initializeVar() {
        try {

            signInManager = new SignInManager(this);
            serverRequest = new RequestService(this);
            userMapper = new UserUtility(this, signInManager);
            lifecycleState = 0;

            setSupportActionBar(findViewById(R.id.toolbar_user));
            setTitle(R.string.blocked_users);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            refreshLayout = findViewById(R.id.swiperefreshlayout_user);
            // The spinner stays on until initializeLayout turns it off after the cache or the
            // first load.
            refreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userMapper.createLayoutManager());
            adapter = null;
            adapterReady = false;

            emptyView = findViewById(R.id.textviewempty_user);
            emptyView.setText(getResources().getText(R.string.user_empty));

            changeTimes = new UserRefresh(BlockedActivity.this);

            initializeSignIn();

            ScreenTracker trackScreen = new ScreenTracker(this);

            trackScreen.track("BlockedActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Builds fresh load state for the current account: the list, threads and both state objects
     * are reset. A signed-out user gets an empty id and is sent home.
     */
    private void initializeSignIn() {
        try {
            if (signInManager.isSignedIn()) {
                lastSignInId = signInManager.getSignInId();

                blockedUsers = null;
                loadThread = null;
                loadState = new RefreshState();
                loadMoreThread = null;
                pagingState = new LoadMoreState();

                // The cache config must exist before initializeCache reads its file and key.
                initializeCacheConfig();
                initializeCache();
            } else {
                lastSignInId = "";
                FinishUtility.finishToHome(BlockedActivity.this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeCacheConfig() {
        try {
            cacheConfig = new RequestBuilder(BlockedActivity.this);
            cacheConfig.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_blockeduser"));
            cacheConfig.setFile(getResources().getString(R.string.sharedpreferences_blocked_file));
            cacheConfig.setKey(getResources().getString(R.string.sharedpreferences_blocked_key));
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_blockedvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Uses the cached list only when it is newer than the last recorded refresh. A successful
     * parse stamps lastRefresh with the cache time, so the following resume fetches only if that
     * copy is older than serverurl_refresh or a change came later.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences cache = new TimestampedPreferences(BlockedActivity.this, cacheConfig.getFile());
            String lastResponse = cache.getString(cacheConfig.getKey());
            long timestamp = cache.getTimestamp(cacheConfig.getKey());
            
            if (lastResponse != null && !lastResponse.isEmpty() && timestamp > loadState.getLastRefresh()) {
                if (parseBlockedUsers(lastResponse))
                    loadState.setLastRefresh(timestamp);

                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_cacheblocked", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Back and toolbar-home both go to the home screen. Pull-to-refresh runs a forced resume.
     */
    private void initializeClick() {
        try {
            BlockedActivity activity = this;
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(BlockedActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            };

            getOnBackPressedDispatcher().addCallback(callback);

            refreshLayout.setOnRefreshListener(() -> {
            	try {
                    // Forced, so it uses the shorter serverurl_force_refresh window and asks for
                    // as many users as are shown.
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BlockedActivity", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Clears the screen to an empty, hidden adapter, rebuilds state for the new account, then
     * resumes. By then lastSignInId matches, so the second checkSignIn passes.
     */
    private void reinitialize(boolean force) {
        try {
            stopThreads();

            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(userMapper.createLayoutManager());

            if (adapter != null)
                adapter.destroy();

            adapter = new BlockedAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeSignIn();
            resumeThreads(force);
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Starts a full load only if none is running and the data is older than the refresh window, or
     * if a user or block change is newer than the last refresh. For example, if the last refresh
     * was 10 seconds ago but a block change happened 5 seconds ago, it reloads at once.
     */
    private void resumeThreads(boolean force) {
        try {
            if (checkSignIn(force)) {
                if (signInManager.isSignedIn()) {
                    int refreshTime = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    if (!loadState.isLoading() && (System.currentTimeMillis() - loadState.getLastRefresh() > refreshTime || changeTimes.getLastUserChange() > loadState.getLastRefresh() || changeTimes.getLastBlockChange() > loadState.getLastRefresh())) {
                        ThreadHelper.stopThread(BlockedActivity.this, loadThread, loadHandler, loadState);
                        ThreadHelper.stopThread(BlockedActivity.this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                        // A pull-to-refresh asks for as many users as are shown, as does the
                        // duplicate path in loadMoreHandler.
                        loadThread = new Thread(createLoadRunnable(force));
                        loadThread.start();
                    } else if (force)
                        refreshLayout.setRefreshing(false);
                } else
                    FinishUtility.finishToHome(BlockedActivity.this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Always destroys and replaces the adapter. The old scroll position is saved before the swap
     * and restored after it, except on the first non-empty layout.
     */
    private void initializeLayout() {
    	try {
            refreshLayout.setRefreshing(false);

            if (adapter != null)
                adapter.destroy();

            if (blockedUsers == null || blockedUsers.isEmpty()) {
                adapter = new BlockedAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable recyclerViewState;
                if (recyclerView.getLayoutManager() != null && adapterReady)
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                else
                    recyclerViewState = null;

                adapter = new BlockedAdapter(blockedUsers, this);

                recyclerView.setAdapter(adapter);

                if (!adapterReady) {
                    adapterReady = true;
                    // On the first filled layout it scrolls to the top after 100 ms instead of
                    // restoring a position.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (recyclerViewState != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(BlockedActivity.this);

            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a page load only if neither worker is busy and the paging refresh is stale or
     * predates a user or block change. A set loading or end flag is cleared instead of starting a
     * page.
     */
    public void loadMoreBlocked() {
        try {
            if (!pagingState.getRefreshState().isLoading() && !loadState.isLoading() && (System.currentTimeMillis() - pagingState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || changeTimes.getLastUserChange() > pagingState.getRefreshState().getLastRefresh() || changeTimes.getLastBlockChange() > pagingState.getRefreshState().getLastRefresh())) {
                if (pagingState.isLoading() || pagingState.isEnd())
                    pagingState.setLoading(false);
                else {
                    ThreadHelper.stopThread(BlockedActivity.this, loadThread, loadHandler, loadState);
                    ThreadHelper.stopThread(BlockedActivity.this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(BlockedActivity.this, "BlockedActivity", "loadmore_blocked", e.getMessage(), 0, true, lifecycleState);
        }
    }
}

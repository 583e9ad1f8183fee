/*
 * Shows an admin-only list of banned users that is fetched from a server, cached in timestamped
 * preferences and drawn in a RecyclerView with pull-to-refresh and paging. On resume or pull,
 * resumeThreads compares the signed-in id with lastSignInId and then starts a worker thread that
 * requests the list, retries once after a sleep, replaces bannedUsers, caches the response and
 * posts a result to refreshHandler on the main looper, which stamps the time and redraws. The
 * public loadMoreBanned starts a paging thread that appends users after the current count; a
 * repeated id marks the end, and its handler then reloads the full list. Before starting a thread,
 * every start site destroys both current threads through ThreadHelper. The worker threads and the
 * main thread share refreshState, loadMoreState and bannedUsers.
 */
package com.garmera.creative.author;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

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

import com.garmera.creative.R;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

public class BannedActivity extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Raw list of User objects, null until the first load or cache read. loadBannedJson replaces
     * it as a whole; appendBannedJson adds to it from the paging thread.
     */
    private ArrayList bannedUsers;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty render, which scrolls to the top; from then on, redraws keep
     * the saved scroll position instead.
     */
    private boolean scrolledToTop;
    private TextView emptyTextView;

    /**
     * Id of the account the screen was last built for, or "" when signed out; checkSignIn compares
     * it with the current session to detect an account switch.
     */
    private String lastSignInId;

    public RequestBuilder requestConfig;
    private RequestService requestSender;
    public UserUtility userMapper;

    /**
     * Set to 0 in onStart and onResume, 1 in onPause and onStop, and 2 in onDestroy, and passed to
     * every ErrorLogger call.
     */
    public int lifecycleState;

    public SignInManager session;
    public UserRefresh userChangeTracker;

    private Thread refreshThread;
    /**
     * Running flag and last-success time of the full-list load; resumeThreads and loadMoreBanned
     * test it before starting work.
     */
    public RefreshState refreshState;

    private Thread loadMoreThread;
    /**
     * Paging flags (running, ended) plus a separate RefreshState for the paging thread itself;
     * refreshHandler replaces it after each successful reload.
     */
    private LoadMoreState loadMoreState;

    /**
     * Receives the full-load result on the main thread. Action 0 means the load succeeded and
     * action 1 means both attempts failed; both paths redraw, so the spinner always stops.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                switch(message.getData().getInt("action")) {

                    case 0:
                        refreshState.setLastRefresh(System.currentTimeMillis());
                        // A fresh LoadMoreState clears any ended flag set by a repeated id, so
                        // paging can start over on the newly loaded list.
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "handler_initializebanned", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;

                }

                updateLayout();

            }catch(Exception e) {
                new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "handler_initializebanned", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(message);

        }

    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();

                // The running flag is set for every message and is cleared only on the success
                // path with a non-empty list. Otherwise it stays set until a later loadMoreBanned
                // call reaches its else branch and clears it.
                loadMoreState.setRunning(true);

                switch(bundle.getInt("action")) {

                    case 0:
                        if(bannedUsers != null && !bannedUsers.isEmpty()) {
                            int bannedSizeBefore = bundle.getInt("bannedsizebefore");
                            int currentSize = bannedUsers.size();
                            // A short page means the server has no more rows for now, so the
                            // paging time is stamped and loadMoreBanned waits a full refresh
                            // interval before paging again. Example: limit 20, 40 rows before and
                            // 52 after gives 12 < 20, so the time is stamped; 60 after gives 20,
                            // so the next scroll may page at once.
                            if((currentSize - bannedSizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }
                            loadMoreState.setRunning(false);
                        }
                        break;

                    case 1:
                        // An ended flag means the server returned an id already in the list. Both
                        // threads are discarded and the whole list is reloaded with forced=true
                        // instead of reporting an error.
                        if(loadMoreState.isEnded()) {
                            ThreadHelper.destroyThread(BannedActivity.this, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.destroyThread(BannedActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            refreshThread = new Thread(createInitializeRunnable(true));
                            refreshThread.start();
                        }else {
                            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "handler_loadmorebanned", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }
                        break;

                }

                updateLayout();

            }catch(Exception e) {
                new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "handler_loadmorebanned", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(message);

        }

    };

    /**
     * Returns true when the session still belongs to lastSignInId. On a mismatch it rebuilds the
     * screen through reinitialize and returns false, so the caller skips its own work. If the
     * check throws, it logs and returns true.
     */
    private boolean checkSignIn(boolean forced) {

        try {

            String signInId = "";
            if(session.isSignedIn()) {
                signInId = session.getId();
            }

            if(!lastSignInId.equals(signInId)) {
                reinitialize(forced);
                return false;
            }

            return true;

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            return true;
        }

    }

    /**
     * Stops both worker threads and detaches their handlers. It is called on an account switch and
     * on destroy.
     */
    private void destroyThreads() {

        try {
            ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
            ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Parses a JSON array into a new bannedUsers list and returns true. An empty array "[]" yields
     * an empty list and still returns true. Null or empty input returns false and keeps the old
     * list.
     */
    private boolean loadBannedJson(String rawJson) {

        try {

            if(rawJson != null && !rawJson.isEmpty()) {

                JSONArray json = new JSONArray(rawJson);
                bannedUsers = new ArrayList();

                for(int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    User user = userMapper.getUserFromJson(jsonObject);
                    bannedUsers.add(user);
                }

                return true;

            }

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "initialize_bannedjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Builds the base request, which names the server action and holds the preferences file and
     * key used by the cache. Each request later takes params from requestConfig.clone() and adds
     * its own limit values to them.
     */
    private void initializeBannedVars() {

        try {

            requestConfig = new RequestBuilder(this);

            requestConfig.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_banneduser"));

            requestConfig.setPreferencesFile(getResources().getString(R.string.sharedpreferences_banned_file));
            requestConfig.setPreferencesKey(getResources().getString(R.string.sharedpreferences_banned_key));

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "initialize_bannedvars", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private void loadCachedBanned() {

        try {

            // The cipher from requestConfig is passed to the preferences reader, so
            // initializeBannedVars must have run first.
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, requestConfig.getCipher());

            String rawJsonArray = timestampedPreferences.getString(requestConfig.getPreferencesKey());
            long lastRefresh = timestampedPreferences.getTimestamp(requestConfig.getPreferencesKey());

            // The cache is used only when its timestamp is later than the last refresh, so an
            // older cache never replaces a newer list. Adopting the cache time as lastRefresh lets
            // resumeThreads skip the network: with a cache written 10 s ago and a 30 s interval,
            // the next resume does not fetch.
            if(rawJsonArray != null && !rawJsonArray.isEmpty() && lastRefresh > refreshState.getLastRefresh()) {
                if(loadBannedJson(rawJsonArray)) {
                    refreshState.setLastRefresh(lastRefresh);
                }
                updateLayout();
            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "initialize_cachebanned", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Back and pull-to-refresh are wired here. Back leaves for home, and a pull runs resumeThreads
     * with forced=true.
     */
    private void initializeClickListeners() {

        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {

                    try {

                        FinishUtility.finishToHome(BannedActivity.this);

                    }catch(Exception e) {
                        new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }

                }

            });

            refreshLayout.setOnRefreshListener(() -> {

                try {

                    resumeThreads(true);

                }catch(Exception e) {
                    new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }

            });

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Rebuilds the adapter from bannedUsers on every call and switches between the list and the
     * empty text. A null list counts as empty.
     */
    private void updateLayout() {

        try {

            refreshLayout.setRefreshing(false);

            if(bannedUsers != null && !bannedUsers.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable layoutState = null;

                // The scroll state is saved before the adapter is swapped, because a new adapter
                // would reset the position. It is saved only after the first scroll to the top has
                // happened.
                if(recyclerView.getLayoutManager() != null && scrolledToTop) {
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                BannedAdapter bannedAdapter = new BannedAdapter(bannedUsers, BannedActivity.this);
                recyclerView.setAdapter(bannedAdapter);

                if(!scrolledToTop) {
                    scrolledToTop = true;
                    // On the first non-empty render it scrolls to row 0 after 100 ms instead of
                    // restoring a position.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }else if(layoutState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                }

            }else {
                // An empty adapter is set, so rows from an earlier list do not stay visible behind
                // the empty text.
                BannedAdapter bannedAdapter = new BannedAdapter(new ArrayList(), BannedActivity.this);
                recyclerView.setAdapter(bannedAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Resets all per-account state when a user is signed in; otherwise it leaves the screen. The
     * order matters: refreshState must exist and requestConfig must be built before
     * loadCachedBanned compares timestamps and reads the cache key.
     */
    private void initializeSignInVars() {

        try {

            if(session.isSignedIn()) {

                lastSignInId = session.getId();
                bannedUsers = null;

                refreshThread = null;
                refreshState = new RefreshState();

                loadMoreThread = null;
                loadMoreState = new LoadMoreState();

                initializeBannedVars();

                loadCachedBanned();

            }else {
                lastSignInId = "";
                FinishUtility.finishToHome(BannedActivity.this);
            }


        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Creates the session, request and mapper objects and finds the views before
     * initializeSignInVars uses them. The spinner is switched on here and stays on until a handler
     * or the cache path calls updateLayout.
     */
    private void initializeVars() {

        try {

            session = new SignInManager(this);
            requestSender = new RequestService(this);
            userMapper = new UserUtility(this, session);
            lifecycleState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_banned);
            setSupportActionBar(toolbar);
            setTitle(R.string.banned);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            refreshLayout = findViewById(R.id.swiperefreshlayout_banned);
            refreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_banned);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userMapper.createLayoutManager());

            scrolledToTop = false;

            emptyTextView = findViewById(R.id.textviewempty_banned);

            userChangeTracker = new UserRefresh(this);

            initializeSignInVars();

            new ScreenTracker(this).track("BannedActivity");

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Appends parsed users to bannedUsers and returns true when the whole page is added. Users
     * without an id are skipped. When an id is already in the list, it sets the ended flag and
     * returns false at once; users earlier in the same page stay added. Example: with ids 1–40
     * shown and a response of 41, 42, 40, ids 41 and 42 are added, then 40 ends the paging.
     */
    private boolean appendBannedJson(String rawJson) {

        try {

            if(bannedUsers != null && rawJson != null && !rawJson.isEmpty()) {

                JSONArray json = new JSONArray(rawJson);

                for(int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    User user = userMapper.getUserFromJson(jsonObject);
                    if(userMapper.hasId(user)) {
                        // Linear scan of the current list for each new user, so one page costs
                        // list size × page size comparisons.
                        for(int j = 0; j < bannedUsers.size(); j++) {
                            User oldUser = (User)bannedUsers.get(j);
                            if(userMapper.hasId(oldUser) && oldUser.getUserId().equals(user.getUserId())) {
                                loadMoreState.setEnded(true);
                            }
                        }
                        if(loadMoreState.isEnded()) {
                            return false;
                        }
                        bannedUsers.add(user);
                    }
                }

                return true;

            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "loadmore_bannedjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Used when checkSignIn detects a different account. It stops the threads, blanks the list
     * with an empty adapter and a new layout manager, reloads the account state and resumes with
     * the caller's force flag. On that second pass checkSignIn sees the new lastSignInId and
     * proceeds.
     */
    private void reinitialize(boolean forced) {

        try {
            destroyThreads();
            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(userMapper.createLayoutManager());
            BannedAdapter bannedAdapter = new BannedAdapter(new ArrayList(), BannedActivity.this);
            recyclerView.setAdapter(bannedAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            initializeSignInVars();
            resumeThreads(forced);
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Entry point from onResume, from pull-to-refresh and from reinitialize. Signed-out users and
     * non-admins are sent home.
     */
    private void resumeThreads(boolean forced) {

        try {

            if(checkSignIn(forced)) {

                if(session.isSignedIn() && session.isAdmin()) {

                    int refreshInterval;

                    // Pull-to-refresh uses its own interval resource; onResume uses
                    // serverurl_refresh.
                    if(forced) {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }else {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // A refresh starts only when none is running and either the interval since the
                    // last refresh has passed or a user edit is newer than that refresh. A
                    // pull-to-refresh uses the force interval and builds a forced runnable; when
                    // nothing starts, only its spinner is stopped.
                    if(!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getLastRefresh()) > refreshInterval || userChangeTracker.getLastEditRefresh() > refreshState.getLastRefresh())) {
                        ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
                        ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        refreshThread = new Thread(createInitializeRunnable(forced));
                        refreshThread.start();
                    }else if(forced) {
                        refreshLayout.setRefreshing(false);
                    }

                }else {
                    FinishUtility.finishToHome(BannedActivity.this);
                }

            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Runs on the worker thread. It performs one network request for the first limit users,
     * replaces the list and caches the raw response. It returns false on an empty reply or a parse
     * failure so the runnable can retry.
     */
    private boolean runInitializeBanned(boolean forced) {

        try {

            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // A pull-to-refresh and the load-more restart pass forced=true. It then asks for as
            // many users as are already shown, so the reload does not shrink the list. Example:
            // limit 20 with 57 shown asks for 57.
            if(bannedUsers != null && bannedUsers.size() > limit && forced) {
                limit = bannedUsers.size();
            }

            ArrayList params = requestConfig.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String rawJson = requestSender.executeRequest(params, true);
            if(rawJson != null && !rawJson.isEmpty()) {
                if(loadBannedJson(rawJson)) {
                    // The response is cached as received, since it already holds the full list now
                    // shown.
                    updateCacheFromJson(rawJson);
                    return true;
                }
            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "run_initializebanned", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Runs on the paging thread. lastlimit is the number of users already shown and serves as the
     * offset; limit is the page size. Example: 40 shown with a page of 20 sends lastlimit 40 and
     * limit 20.
     */
    private boolean runLoadMoreBanned() {

        try {

            if(bannedUsers != null && !bannedUsers.isEmpty()) {

                ArrayList params = requestConfig.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(bannedUsers.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String rawJson = requestSender.executeRequest(params, true);
                if(rawJson != null && !rawJson.isEmpty()) {
                    if(appendBannedJson(rawJson)) {
                        // The response holds only the new page, so the whole merged list is
                        // re-serialized into the cache.
                        updateCache();
                        return true;
                    }
                }

            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "run_loadmorebanned", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Builds the worker body for a full load. It marks refreshState running for the duration,
     * tries once, sleeps serverurl_sleep ms and tries again. It then reports action 0 or 1 to
     * refreshHandler.
     */
    private Runnable createInitializeRunnable(boolean forced) {

        return () -> {

            Bundle threadBundle = new Bundle();
            Message threadMessage = Message.obtain();

            try {

                refreshState.setRunning(true);

                if(runInitializeBanned(forced)) {
                    threadBundle.putInt("action", 0);
                }else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(runInitializeBanned(forced)) {
                        threadBundle.putInt("action", 0);
                    }else {
                        threadBundle.putInt("action", 1);
                    }
                }

                threadMessage.setData(threadBundle);
                refreshHandler.sendMessage(threadMessage);

            }catch(Exception e) {
                // Any exception, including an interrupted sleep, is reported as action 1 so the
                // main thread still stops the spinner.
                threadBundle.putInt("action", 1);
                threadMessage.setData(threadBundle);
                refreshHandler.sendMessage(threadMessage);
                new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "runnable_initializebanned", e.getMessage(), 1, false, lifecycleState);
            }

            // The running flag is cleared after the message is sent. A handler that runs right
            // away may therefore still see it as set.
            refreshState.setRunning(false);

        };

    }

    /**
     * Writes the full current list back to the cache through toUserJson. This keeps the cache in
     * step after appends; the preferences store sets the timestamp.
     */
    private void updateCache() {

        try {

            if(bannedUsers != null) {

                JSONArray usersJson = new JSONArray();

                for(int i = 0; i < bannedUsers.size(); i++) {
                    JSONObject userJson = userMapper.toUserJson((User)bannedUsers.get(i));
                    usersJson.put(userJson);
                }

                new TimestampedPreferences(this, requestConfig.getCipher()).putString(requestConfig.getPreferencesKey(), usersJson.toString());
            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "update_cachebanned", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Stores a server response in the cache unchanged; empty input is ignored.
     */
    private void updateCacheFromJson(String jsonArray) {

        try {

            if(jsonArray != null && !jsonArray.isEmpty()) {
                new TimestampedPreferences(this, requestConfig.getCipher()).putString(requestConfig.getPreferencesKey(), jsonArray);
            }

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "update_cachebanned", e.getMessage(), 1, false, lifecycleState);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // The layout is handed to ThemeUtility before initializeVars looks up views in it.
            ThemeUtility.setTheme(this, R.layout.banned_activity);

            initializeVars();
            initializeClickListeners();

        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onDestroy() {

        try {
            // The state is set to 2 before teardown, so errors logged during it carry the
            // destroyed state.
            lifecycleState = 2;
            destroyThreads();
            session.destroy();
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        try {

            if(menuItem.getItemId() == android.R.id.home) {
                // The toolbar up arrow leaves for home in the same way as the back callback.
                FinishUtility.finishToHome(BannedActivity.this);
            }

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onPause() {

        try {
            lifecycleState = 1;
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();

    }

    @Override
    public void onResume() {

        try {
            lifecycleState = 0;
            // Returning to the screen reloads only when the normal interval has passed or a user
            // edit is newer than the last load.
            resumeThreads(false);
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();

    }

    @Override
    public void onStart() {

        try {
            lifecycleState = 0;
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();

    }

    @Override
    public void onStop() {

        try {
            lifecycleState = 1;
        }catch(Exception e) {
            new ErrorLogger().logError(this, "BannedActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();

    }

    /**
     * One shared runnable is used by every paging thread. It records the list size before paging
     * so the handler can count how many users arrived.
     */
    private final Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle threadBundle = new Bundle();
            Message threadMessage = Message.obtain();

            try {

                loadMoreState.getRefreshState().setRunning(true);

                // With no list loaded, no message is sent and only the running flag is toggled.
                if(bannedUsers != null) {

                    int bannedSizeBefore = bannedUsers.size();

                    if(runLoadMoreBanned()) {

                        threadBundle.putInt("action", 0);
                        threadBundle.putInt("bannedsizebefore", bannedSizeBefore);

                    }else {

                        // If the first attempt ended on a repeated id, the retry is skipped;
                        // action 1 then makes the handler reload the full list.
                        if(!loadMoreState.isEnded()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if(runLoadMoreBanned()) {
                                threadBundle.putInt("action", 0);
                                threadBundle.putInt("bannedsizebefore", bannedSizeBefore);
                            }else {
                                threadBundle.putInt("action", 1);
                            }
                        }else {
                            threadBundle.putInt("action", 1);
                        }

                    }

                    threadMessage.setData(threadBundle);
                    loadMoreHandler.sendMessage(threadMessage);

                }

            }catch(Exception e) {
                threadBundle.putInt("action", 1);
                threadMessage.setData(threadBundle);
                loadMoreHandler.sendMessage(threadMessage);
                new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "runnable_loadmorebanned", e.getMessage(), 1, false, lifecycleState);
            }

            loadMoreState.getRefreshState().setRunning(false);

        }

    };

    /**
     * Public paging entry. It does nothing while either worker runs or before the refresh interval
     * has passed since the last short page, unless a user edit is newer. The inner test skips
     * paging when the handler flag is set or the end was reached; it clears the handler flag so a
     * later call can try again.
     */
    public void loadMoreBanned() {

        try {

            if(!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefresh()) > getResources().getInteger(R.integer.serverurl_refresh) || userChangeTracker.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefresh())) {
                if(!loadMoreState.isRunning() && !loadMoreState.isEnded()) {
                    ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }else {
                    loadMoreState.setRunning(false);
                }
            }

        }catch(Exception e) {
            new ErrorLogger().logError(BannedActivity.this, "BannedActivity", "loadmore_banned", e.getMessage(), 0, true, lifecycleState);
        }

    }

}

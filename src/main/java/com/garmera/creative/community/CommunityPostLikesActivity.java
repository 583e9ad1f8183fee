/*
 * Shows the users who liked one post, read from the server in pages and kept in a per-post
 * preferences cache. The flow starts in onCreate: initializeViews reads the post from the intent,
 * and initializeSignInVars resets state, builds the request and shows any newer cached copy. Each
 * onResume calls refreshLikes, which starts a background full fetch when the data is stale. That
 * fetch retries once and then posts action 0 or 1 to initHandler on the main looper, which stamps
 * the refresh time and rebuilds the layout. loadMoreLikes runs loadMoreRunnable the same way to
 * append the next page through loadMoreHandler, and a duplicate user id turns that into a full
 * reload. The likes list, cacheStatus and loadMoreStatus are shared between these background
 * threads and the main-thread handlers.
 */
package com.garmera.creative.community;

import app.core.FinishUtility;
import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.core.ThemeUtility;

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

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import app.http.RequestParam;
import app.http.RequestService;

import app.post.Post;
import app.post.PostRefreshStore;
import app.post.PostUtility;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import analytics.ScreenTracker;

import app.request.RequestBuilder;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostLikesActivity extends AppCompatActivity {

    private SignInManager signInManager;
    public UserUtility userUtility;
    private RequestService httpClient;
    public RequestBuilder requestBuilder;
    private PostUtility postUtility;

    /**
     * 0 while started or resumed, 1 when paused or stopped, 2 once destroyed; it is passed to
     * every ErrorLogger call.
     */
    public int activityState;
    /**
     * Sign-in id captured when state was last reset, or "" when signed out; checkSignIn compares
     * it with the current id.
     */
    private String lastSignInId;
    private Post postInfo;
    /**
     * Raw list whose elements are cast to User. It is null until a parse succeeds, replaced whole
     * by parseLikesJson and extended by appendLikesJson.
     */
    private ArrayList likes;
    private CommunityPostLikesAdapter likesAdapter;
    private Thread initThread;
    /**
     * Running flag and refresh time of the full list; the time comes from either the cache
     * timestamp or the moment a fetch succeeded.
     */
    public RefreshState cacheStatus;
    private Thread loadMoreThread;
    /**
     * Paging state: the locked and duplicate flags plus its own thread status, whose refresh time
     * marks when the end of the list was reached.
     */
    private LoadMoreState loadMoreStatus;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyTextView;
    public RecyclerView recyclerView;
    /**
     * False until the first non-empty layout. It chooses between scrolling to the top and
     * restoring the saved scroll position.
     */
    private boolean firstLayoutDone;
    /**
     * Both timestamp stores are compared with the refresh times, so an edit, like or block
     * recorded after the last load makes the list stale.
     */
    public PostRefreshStore postTimestamps;
    public UserRefresh userTimestamps;

    /**
     * Runs on the main thread and receives action 0 (success) or 1 (failure) from
     * createFetchRunnable.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try{
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        // A fresh LoadMoreState after a successful full load means lock and
                        // duplicate flags tied to the old list do not block paging of the new one.
                        cacheStatus.setRefresh(System.currentTimeMillis());
                        loadMoreStatus = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "handler_initializelikes", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }
                // Runs for both outcomes so the refresh spinner always stops. On failure it shows
                // whatever likes already holds.
                initializeLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "handler_initializelikes", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Main-thread end of a load-more attempt: action 0 means a page was appended, and 1 means a
     * failure or a duplicate.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try{
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Locked first and unlocked only when a page arrived for a non-empty list. After a
                // failure the next qualifying loadMoreLikes call just clears the lock, and the
                // call after that fetches.
                loadMoreStatus.setLocked(true);

                switch (action) {
                    case 0:
                        if (likes != null) {
                            if (!likes.isEmpty()) {
                                int sizeBefore = bundle.getInt("likessizebefore");

                                // fewer items than a full page means the end of the list was reached
                                if (likes.size() - sizeBefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                    // Example: page size 20, 40 users before and 52 after gives 12
                                    // new, which is less than 20. Stamping the time then holds
                                    // loadMoreLikes off until serverurl_refresh passes or a
                                    // timestamp store changes.
                                    loadMoreStatus.getThreadStatus().setRefresh(System.currentTimeMillis());
                                }

                                loadMoreStatus.setLocked(false);
                            }
                        }

                        break;

                    case 1:
                        // a duplicate means the list changed on the server, so reload it from the start
                        if(loadMoreStatus.isDuplicate()){
                            // Both threads are stopped before the reload. It passes true so
                            // fetchLikes asks for as many rows as are already loaded.
                            ThreadHelper.destroyThread(CommunityPostLikesActivity.this, initThread, initHandler, cacheStatus);
                            ThreadHelper.destroyThread(CommunityPostLikesActivity.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getThreadStatus());
                            initThread = new Thread(createFetchRunnable(true));
                            initThread.start();
                        }else{
                            new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "handler_loadmorelikes", getResources().getString(R.string.handler_error), 1, true, activityState);
                        }

                        break;
                }
                // The adapter is rebuilt from likes even after a failure, so appended users show
                // up and the spinner stops.
                initializeLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "handler_loadmorelikes", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Background step that fetches the next page. It only runs through loadMoreLikes, which checks
     * the running flags first.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try{
                loadMoreStatus.getThreadStatus().setRunning(true);
                if (likes != null) {
                    // The size is captured before fetching so the handler can count how many users
                    // the page added.
                    int sizeBefore = likes.size();
                    if (fetchMoreLikes()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("likessizebefore", sizeBefore);
                    } else {
                        // The single retry after serverurl_sleep ms is skipped for a duplicate,
                        // because that flag stays set and a second attempt would fail the same
                        // way.
                        if(!loadMoreStatus.isDuplicate()){
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (fetchMoreLikes()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("likessizebefore", sizeBefore);
                            } else {
                                bundle.putInt("action", 1);
                            }

                        }else{
                            bundle.putInt("action", 1);
                        }
                    }
                    // When likes is null no message is sent, so the handler does not run and the
                    // lock is left as it was.
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "runnable_loadmorelikes", e.getMessage(), 1, false, activityState);
            }
            // Cleared after both the normal path and the exception path, so loadMoreLikes is not
            // blocked for good.
            loadMoreStatus.getThreadStatus().setRunning(false);
        }
    };

    /**
     * Full load that replaces likes. Example with page size 20: 45 users loaded and forceRefresh
     * true asks for 45, while 15 loaded asks for 20. Only the duplicate reload passes true;
     * refreshLikes always builds the runnable with false.
     */
    private boolean fetchLikes(boolean forceRefresh) {
        boolean ok = false;
        try {

            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (likes != null && likes.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) {
                limit = likes.size();
            }
            ArrayList<RequestParam> params = requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String json = httpClient.executeRequest(params, true);
            if (json != null && !json.isEmpty()) {
                // The raw server text is cached only after it parses, so a body that is not a JSON
                // array never reaches the cache.
                if (parseLikesJson(json)) {
                    saveLikesCache(json);
                    ok = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "run_initializelikes", e.getMessage(), 1, false, activityState);
        }
        return ok;
    }

    /**
     * Next page, using the current count as the offset. Example: 40 loaded sends lastlimit 40 with
     * limit 20. A null or empty list returns false without a request.
     */
    private boolean fetchMoreLikes() {
        boolean ok = false;
        try {
            if (likes != null) {
                if (!likes.isEmpty()) {
                    ArrayList<RequestParam> params = requestBuilder.clone().getParams();
                    params.add(new RequestParam("lastlimit", String.valueOf(likes.size())));
                    params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                    String json = httpClient.executeRequest(params, true);
                    if (json != null && !json.isEmpty()) {
                        if (appendLikesJson(json)) {
                            // The cache is rewritten from the whole in-memory list, re-serialized
                            // with toUserJson, because the page text alone holds only the new
                            // rows.
                            saveAllLikesCache();
                            ok = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "run_loadmorelikes", e.getMessage(), 1, false, activityState);
        }
        return ok;
    }

    /**
     * Builds the full-load task. On failure it tries once more after serverurl_sleep ms, and if
     * both attempts fail it sends action 1. An exception also sends action 1, so the spinner is
     * never left running.
     */
    private Runnable createFetchRunnable(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                cacheStatus.setRunning(true);
                if (fetchLikes(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchLikes(forceRefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "runnable_initializelikes", e.getMessage(), 1, false, activityState);
            }
            // Cleared on every path so refreshLikes and loadMoreLikes can start work again.
            cacheStatus.setRunning(false);
        };
    }

    /**
     * Stores the text in a file named per post under a shared key. loadCachedLikes reads back both
     * the text and the timestamp stored for that key.
     */
    private void saveLikesCache(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "update_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Serializes every element as a User, so likes must hold only User objects.
     */
    private void saveAllLikesCache() {
        try {
            if (likes != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < likes.size(); i++) {
                    User user = (User) likes.get(i);
                    array.put(userUtility.toUserJson(user));
                }
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), array.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "update_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Uses the cache only when its timestamp is newer than cacheStatus. When it parses, refresh is
     * set to the cache time, so staleness is measured from when the cache was written. For
     * example, a 10-minute-old cache with a 5-minute serverurl_refresh still triggers a full fetch
     * on resume.
     */
    private void loadCachedLikes() {
        try {
            TimestampedPreferences preferences = new TimestampedPreferences(this, requestBuilder.getCacheFile());
            String json = preferences.getString(requestBuilder.getCacheKey());
            long timestamp = preferences.getTimestamp(requestBuilder.getCacheKey());
            if (json != null && !json.isEmpty() && timestamp > cacheStatus.getRefresh()) {
                if (parseLikesJson(json)) {
                    cacheStatus.setRefresh(timestamp);
                }
                // Rebuilds the layout even if parsing failed, which stops the spinner set in
                // initializeViews.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_cachelikes", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Expects a JSON array of user objects. Unlike appendLikesJson it adds every entry without
     * checking ids.
     */
    private boolean parseLikesJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                // likes is replaced before the loop, so an error partway through leaves the rows
                // parsed so far in place while the method returns false.
                likes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    User user = userUtility.getUserFromJson(data);
                    likes.add(user);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_likesjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Appends one page and skips users without an id. An empty array returns true, so the handler
     * sees 0 new users, and since 0 is below the page size it marks the end of the list.
     */
    private boolean appendLikesJson(String json) {
        try {
            if (likes != null && json != null && !json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    User user = userUtility.getUserFromJson(data);
                    if (userUtility.hasId(user)) {
                        for (int x = 0; x < likes.size(); x++) {
                            User current = (User) likes.get(x);
                            if (userUtility.hasId(current) && current.getUserId().equals(user.getUserId())) {
                                // A page overlapping what is already loaded means the server list
                                // shifted. Returning false right away leaves any earlier entries
                                // from this page already appended.
                                loadMoreStatus.setDuplicate(true);
                            }
                        }
                        if (loadMoreStatus.isDuplicate()) {
                            return false;
                        }
                        likes.add(user);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "loadmore_likesjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * The cache file name ends with the post id, so each post keeps its own cache while the key
     * inside stays the same.
     */
    private void initializeLikesVars() {
        try {

            requestBuilder = new RequestBuilder(this);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserpost"));
            requestBuilder.addParam(new RequestParam("post", postInfo.getId()));
            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_postlikes_file) + postInfo.getId());
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_postlikes_key));

        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_likesvars", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Resets all per-session state. It drops the thread references without stopping them, so
     * callers that may have running threads call stopThreads first, as reinitialize does.
     */
    private void initializeSignInVars() {
        try {
            if (signInManager.isSignedIn()) {
                lastSignInId = signInManager.getId();
            } else {
                lastSignInId = "";
            }

            // Null makes loadMoreRunnable and fetchMoreLikes do nothing until a full load or cache
            // parse fills the list.
            likes = null;

            initThread = null;
            cacheStatus = new RefreshState();

            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();

            initializeLikesVars();
            loadCachedLikes();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_signinvar", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Used when the signed-in account changes. It stops threads, shows an empty adapter with the
     * spinner on, resets state, then calls refreshLikes. lastSignInId now matches the current id,
     * so that call does not reset again.
     */
    private void reinitialize(boolean forceRefresh) {
        try {
            stopThreads();

            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(userUtility.createLayoutManager());
            if (likesAdapter != null) {
                likesAdapter.destroy();
            }

            likesAdapter = new CommunityPostLikesAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(likesAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignInVars();
            refreshLikes(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "reinitialize", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Returns false when it has just reset everything, telling refreshLikes to stop. On an
     * exception it returns true so the refresh still goes ahead.
     */
    private boolean checkSignIn(boolean forceRefresh) {
        try {
            String currentId = signInManager.isSignedIn() ? signInManager.getId() : "";
            if (!lastSignInId.equals(currentId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
            return true;
        }
    }

    /**
     * Guards the full fetch: no fetch may already be running, and the data must be older than the
     * threshold, or a post or user timestamp must be newer than the last refresh. forceRefresh
     * only picks the serverurl_force_refresh threshold instead of serverurl_refresh.
     */
    private void refreshLikes(boolean forceRefresh) {
        try {
            if (!checkSignIn(forceRefresh)) {
                return;
            }
            if (postUtility.isPostValid(postInfo)) {
                int threshold = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                boolean fullFetch = !cacheStatus.isRunning() && ((System.currentTimeMillis() - cacheStatus.getRefresh() > threshold) || postTimestamps.getLastEditRefresh() > cacheStatus.getRefresh() || postTimestamps.getLastLikeRefresh() > cacheStatus.getRefresh() || userTimestamps.getLastEditRefresh() > cacheStatus.getRefresh() || userTimestamps.getLastBlockedRefresh() > cacheStatus.getRefresh());
                if (fullFetch) {
                    ThreadHelper.destroyThread(this, initThread, initHandler, cacheStatus);
                    ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getThreadStatus());
                    initThread = new Thread(createFetchRunnable(false));
                    initThread.start();
                } else if (forceRefresh) {
                    // No fetch was started, so nothing else would call initializeLayout and the
                    // swipe spinner would keep spinning.
                    refreshLayout.setRefreshing(false);
                }
            } else {
                // Without a valid post there is nothing to show, so the screen leaves for home.
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Stops the full-load and load-more threads together through ThreadHelper with their handlers
     * and status objects.
     */
    private void stopThreads() {
        try {
            ThreadHelper.destroyThread(this, initThread, initHandler, cacheStatus);
            ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getThreadStatus());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Always builds a new adapter and destroys the old one first. An empty or null list shows the
     * empty message over an invisible list.
     */
    private void initializeLayout() {
        try {
            refreshLayout.setRefreshing(false);

            if (likesAdapter != null) {
                likesAdapter.destroy();
            }

            if (likes == null || likes.isEmpty()) {
                likesAdapter = new CommunityPostLikesAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(likesAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                // The scroll state is saved only after the first layout, before the adapter swap
                // that would otherwise reset the position.
                Parcelable recyclerViewState = recyclerView.getLayoutManager() != null && firstLayoutDone ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                likesAdapter = new CommunityPostLikesAdapter(likes, this);
                recyclerView.setAdapter(likesAdapter);
                if (!firstLayoutDone) {
                    firstLayoutDone = true;
                    // The first fill scrolls to the top after a 100 ms delay instead of restoring
                    // a state that was never saved.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Back press finishes to home; a swipe forces a refresh through the same staleness check as
     * onResume.
     */
    private void initializeListeners() {
        try{
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true){
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(CommunityPostLikesActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(() -> {
                try{
                    refreshLikes(true);
                }catch (Exception e) {
                    new ErrorLogger().logError(CommunityPostLikesActivity.this, "CommunityPostLikesActivity", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });
        }catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Helpers are created first because userUtility needs signInManager. postInfo is read only
     * when the extras carry an "id" string; otherwise it stays unset and the post check sends the
     * user home.
     */
    private void initializeViews() {
        try {

            signInManager = new SignInManager(this);
            httpClient = new RequestService(this);
            postUtility = new PostUtility(this);
            userUtility = new UserUtility(this, signInManager);

            activityState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_user);
            setSupportActionBar(toolbar);
            setTitle(R.string.likes);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            refreshLayout = findViewById(R.id.swiperefreshlayout_user);
            // The spinner starts on and is turned off by initializeLayout, whether data comes from
            // the cache, a fetch or a failure.
            refreshLayout.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userUtility.createLayoutManager());
            likesAdapter = null;
            firstLayoutDone = false;
            emptyTextView = findViewById(R.id.textviewempty_user);
            emptyTextView.setText(getResources().getText(R.string.like_empty));
            postTimestamps = new PostRefreshStore(this);
            userTimestamps = new UserRefresh(this);

            Bundle extras = getIntent().getExtras();
            if ((extras != null) && (extras.getString("id") != null)) {
                postInfo = postUtility.getPostFromBundle(extras, signInManager);
            }

            if (postUtility.isPostValid(postInfo)) {
                initializeSignInVars();
            } else {
                FinishUtility.finishToHome(this);
            }

            new ScreenTracker(this).trackScreen("CommunityPostLikesActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    // action: 0 pauses, 1 destroys, 2 resumes the visible banner view holders
    public void handleViewHolderBanner(RecyclerView recyclerView, int action) {
        // Only children attached to the RecyclerView at the time are touched. A null view, or an
        // action other than 0, 1 or 2, does nothing.
        if (recyclerView != null) {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View itemView = recyclerView.getChildAt(i);
                    if (itemView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
                        if (holder instanceof BannerViewHolder) {
                            BannerViewHolder viewHolder = (BannerViewHolder) holder;
                            switch (action) {
                                case 0:
                                    viewHolder.pause();
                                    break;
                                case 1:
                                    viewHolder.destroy();
                                    break;
                                case 2:
                                    viewHolder.resume();
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "CommunityPostLikesActivity", "handle_viewholderbanner", e.getMessage(), 0, true, activityState);
            }
        }
    }

    /**
     * initializeViews runs after ThemeUtility.setTheme, which is given the layout resource,
     * because it looks up views from that layout by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));

            initializeViews();
            initializeListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * The state is set to 2 before cleanup so errors logged during teardown carry the destroyed
     * state. Threads are stopped before the adapter and banners are destroyed.
     */
    @Override
    public void onDestroy() {
        try{
            activityState = 2;

            stopThreads();

            if (likesAdapter != null) {
                likesAdapter.destroy();
            }
            handleViewHolderBanner(recyclerView, 1);
            signInManager.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    /**
     * The toolbar home arrow finishes to home, the same as the back callback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            int id = item.getItemId();
            if(id == android.R.id.home){
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the adapter and the banners on screen; fetch threads keep running.
     */
    @Override
    public void onPause() {
        try{
            activityState = 1;

            if (likesAdapter != null) {
                likesAdapter.pause();
            }
            handleViewHolderBanner(recyclerView, 0);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    /**
     * Calls refreshLikes on every resume, which also catches a sign-in change made elsewhere and
     * reloads the list when stale.
     */
    @Override
    public void onResume() {
        try{
            activityState = 0;

            refreshLikes(false);

            if (likesAdapter != null) {
                likesAdapter.resume();
            }
            handleViewHolderBanner(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try{
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try{
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    /**
     * Starts a page fetch only when neither thread is running and the end-of-list stamp has
     * expired or a timestamp store changed. Example: after the end is stamped, calls do nothing
     * until serverurl_refresh ms pass. A locked or duplicate state clears the lock instead of
     * fetching, but the duplicate flag stays set.
     */
    public void loadMoreLikes() {
        try {
            if(!loadMoreStatus.getThreadStatus().isRunning() && !cacheStatus.isRunning() && ((System.currentTimeMillis() - loadMoreStatus.getThreadStatus().getRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || postTimestamps.getLastEditRefresh() > loadMoreStatus.getThreadStatus().getRefresh() || postTimestamps.getLastLikeRefresh() > loadMoreStatus.getThreadStatus().getRefresh() || userTimestamps.getLastEditRefresh() > loadMoreStatus.getThreadStatus().getRefresh() || userTimestamps.getLastBlockedRefresh() > loadMoreStatus.getThreadStatus().getRefresh())){
                if(!loadMoreStatus.isLocked() && !loadMoreStatus.isDuplicate()) {
                    ThreadHelper.destroyThread(this, initThread, initHandler, cacheStatus);
                    ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getThreadStatus());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }else{
                    loadMoreStatus.setLocked(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostLikesActivity", "loadmore_likes", e.getMessage(), 0, true, activityState);
        }
    }

}

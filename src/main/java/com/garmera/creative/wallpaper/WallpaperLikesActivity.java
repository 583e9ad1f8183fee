/*
 * Shows the users who liked one wallpaper, passed in through intent extras, as a paged list that
 * is fetched from the server on background threads and cached per wallpaper in
 * TimestampedPreferences. onCreate builds the views and the request and loads any newer cache;
 * onResume then calls resumeThreads, which restarts the full load when the data is older than a
 * refresh interval or than the like, edit and profile timestamps, and which reinitializes
 * everything when the signed-in id has changed. Worker threads fetch, retry once after a sleep,
 * then post an action code to a main-looper Handler that stamps refresh times and rebuilds the
 * adapter through refreshLayout. loadMoreLikes appends further pages, and a page that repeats a
 * user already shown triggers a forced full reload. likesList and the two state objects are read
 * and written by both the worker threads and the main thread.
 */
package com.garmera.creative.wallpaper;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import ads.BannerViewHolder;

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

import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

public class WallpaperLikesActivity extends AppCompatActivity {

    //session
    private SignInManager userSession;

    //server request
    private RequestService serverRequest;

    //intent
    private WallpaperUtility wallpaperUtility;

    //user utility
    public UserUtility userUtility;

    //activity state
    public int activityState; //0 onResume, 1 onPause, 2 onDestroy

    //layout
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list of User objects, null until a full load or the cache has been parsed;
     * parseLikesJson replaces it wholesale and parseMoreLikesJson appends to it, and refreshLayout
     * treats null and empty alike by showing the empty text.
     */
    private ArrayList likesList;
    private RecyclerView likesRecyclerView;
    private WallpaperLikesAdapter likesAdapter;
    /**
     * Starts false and is set true by the first refreshLayout that has rows; after that,
     * rebuilding the adapter restores the saved scroll position instead of scrolling back to the
     * top.
     */
    private boolean initialScrollPending;
    private TextView emptyTextView;

    //data
    private String lastSignInId;

    //wallpaper
    private Wallpaper wallpaperData;
    /**
     * Its like and edit refresh times are compared with the refresh times of both load states, so
     * a newer like or edit elsewhere makes the next resumeThreads or loadMoreLikes call fetch
     * again.
     */
    private WallpaperRefresh wallpaperUpdateTimes;
    /**
     * Its update and edit times take part in the same staleness checks as wallpaperUpdateTimes.
     */
    private UserRefresh profileUpdateTimes;
    /**
     * Worker running the full-list load; replaced by a new Thread on every start, with the
     * previous one passed to ThreadHelper.stopThread first.
     */
    private Thread likesThread;
    /**
     * Running flag and refresh time of the full load; the refresh time is set either from the
     * cache timestamp in loadCache or to the current time after a successful fetch, and
     * resumeThreads measures staleness from it.
     */
    public RefreshState likesLoadState;
    /**
     * Holds the base request parameters plus the cache file and key; each fetch takes its
     * parameters from a clone before adding limit fields.
     */
    private RequestBuilder requestBuilder;

    //load more
    private Thread loadMoreThread;
    /**
     * Paging state with its own RefreshState plus loadFailed and endReached flags; a new instance
     * replaces it after each successful full load and in initSignInVars, which clears both flags.
     */
    private LoadMoreState likesPagingState;

    //handler
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread with the result of a createLikesRunnable worker: action 0 means
        // the list was fetched, 1 means both attempts failed or an exception was thrown.
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {

                    // Stamping the refresh time keeps resumeThreads from reloading until the
                    // refresh interval passes, and the new paging state lets the freshly loaded
                    // list be paged again from its end.
                    case 0:
                        likesLoadState.setRefreshTime(System.currentTimeMillis());
                        likesPagingState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(
                                WallpaperLikesActivity.this,
                                "WallpaperLikesActivity",
                                "handler_initializelikes",
                                getResources().getString(R.string.handler_error),
                                1,
                                true,
                                activityState
                        );
                        break;
                }

                // Called for both outcomes so the refresh spinner stops and whatever list is held,
                // cached or older, is shown even after a failed fetch.
                refreshLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(
                        WallpaperLikesActivity.this,
                        "WallpaperLikesActivity",
                        "handler_initializelikes",
                        e.getMessage(),
                        1,
                        true,
                        activityState
                );
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Main-thread receiver for loadMoreRunnable results, using the same action codes as
     * initHandler.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // Marked failed up front; only case 0 with a non-empty list clears it again, so
                // every other outcome leaves loadFailed set for loadMoreLikes to see.
                likesPagingState.setLoadFailed(true);

                switch (action) {
                    case 0:

                        // An action 0 can carry a null or empty list only if it was cleared while
                        // the worker ran; loadFailed then stays true.
                        if (likesList != null && !likesList.isEmpty()) {
                            int likessizebefore = b.getInt("likessizebefore");

                            // When fewer rows than a full page arrived, the refresh time is
                            // stamped so loadMoreLikes waits serverurl_refresh before asking
                            // again; with a page size of 20 and the list going from 40 to 45 rows,
                            // 5 is below 20 and paging pauses, while a full 20 leaves the time
                            // untouched.
                            if (likesList.size() - likessizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                likesPagingState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            likesPagingState.setLoadFailed(false);
                        }
                        break;

                    case 1:

                        // endReached is set only when a fetched page repeated a user already in
                        // the list, so both workers are stopped and a forced full reload replaces
                        // the list; forcing keeps the limit at the current row count, so nothing
                        // already shown is dropped.
                        if (likesPagingState.isEndReached()) {
                            ThreadHelper.stopThread(
                                    WallpaperLikesActivity.this,
                                    likesThread,
                                    initHandler,
                                    likesLoadState
                            );

                            ThreadHelper.stopThread(
                                    WallpaperLikesActivity.this,
                                    loadMoreThread,
                                    loadMoreHandler,
                                    likesPagingState.getRefreshState()
                            );

                            likesThread = new Thread(createLikesRunnable(true));
                            likesThread.start();
                        } else {
                            // Any other failure is only logged; the loadFailed flag set above
                            // makes the next loadMoreLikes call clear it instead of retrying at
                            // once.
                            new ErrorLogger().logError(
                                    WallpaperLikesActivity.this,
                                    "WallpaperLikesActivity",
                                    "handler_loadmorelikes",
                                    getResources().getString(R.string.handler_error),
                                    1,
                                    true,
                                    activityState
                            );
                        }

                        break;

                }

                refreshLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(
                        WallpaperLikesActivity.this,
                        "WallpaperLikesActivity",
                        "handler_loadmorelikes",
                        e.getMessage(),
                        1,
                        true,
                        activityState
                );
            }
            super.handleMessage(msg);
        }

    };


    //runnable
    private final Runnable loadMoreRunnable = new Runnable() {
        // Worker body for one page of further likes; it fetches, retries once after
        // serverurl_sleep when the failure was not caused by a repeated user, and posts action 0
        // with the previous size or action 1 to loadMoreHandler.
        @Override
        public void run() {

            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try {

                // loadMoreLikes reads this flag to avoid starting a second page load while one is
                // running.
                likesPagingState.getRefreshState().setRunning(true);

                // With a null list no message is posted, so the handler does not run and the
                // layout is left as it is; the running flag is still cleared below.
                if (likesList != null) {

                    // Captured before fetching so the handler can count how many rows this page
                    // added.
                    int likesListSizeBefore = likesList.size();

                    if (fetchMoreLikes()) {
                        b.putInt("action", 0);
                        b.putInt("likessizebefore", likesListSizeBefore);
                    } else {

                        // A failure that set endReached is not retried, because fetching the same
                        // offset again would hit the same repeated user; action 1 goes straight to
                        // the handler, which then reloads the whole list.
                        if (!likesPagingState.isEndReached()) {
                            //sleep and retry
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (fetchMoreLikes()) {
                                b.putInt("action", 0);
                                b.putInt("likessizebefore", likesListSizeBefore);
                            }
                            else {
                                b.putInt("action", 1);
                            }

                        }
                        else {
                            b.putInt("action", 1);
                        }

                    }

                    msg.setData(b);
                    loadMoreHandler.sendMessage(msg);

                }

            } catch (Exception e) {

                // An exception is reported as action 1 so the handler still runs and refreshes the
                // layout.
                b.putInt("action", 1);

                msg.setData(b);
                loadMoreHandler.sendMessage(msg);

                new ErrorLogger().logError(
                        WallpaperLikesActivity.this,
                        "WallpaperLikesActivity",
                        "runnable_loadmorelikes",
                        e.getMessage(),
                        1,
                        false,
                        activityState
                );
            }

            // Reached after both normal and exception paths, since the catch does not rethrow, so
            // the flag never stays set after the worker ends.
            likesPagingState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Stores the raw server response under the cache key; loadCache later compares the timestamp
     * kept with it against likesLoadState's refresh time. Null or empty responses are not written.
     */
    private void writeCache(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(
                        requestBuilder.getCacheKey(),
                        response
                );
            }
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "update_cachelikes",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
    }


    /**
     * Returns true when the signed-in id (or "" when signed out) still matches lastSignInId. On a
     * change it calls reinitialize, which resets lastSignInId and starts its own load, and returns
     * false so the caller does not start a second one. An exception also returns true.
     */
    private boolean checkSignIn(boolean forceRefresh) {
        try {

            String currentSignInId = "";

            if (userSession.isSignedIn()) {
                currentSignInId = userSession.getId();
            }

            if (!lastSignInId.equals(currentSignInId)) {
                reinitialize(forceRefresh);
                return false;
            }

            //id not changed
            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "check_lastsigninid",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
        return true;
    }

    private void stopThreads() {
        try {

            // Each thread is handed to ThreadHelper.stopThread together with the handler it posts
            // to and its state object.
            ThreadHelper.stopThread(
                    WallpaperLikesActivity.this,
                    likesThread,
                    initHandler,
                    likesLoadState
            );

            // The paging worker is stopped by the same call, which reads likesPagingState, so that
            // field must be set before this runs.
            ThreadHelper.stopThread(
                    WallpaperLikesActivity.this,
                    loadMoreThread,
                    loadMoreHandler,
                    likesPagingState.getRefreshState()
            );

        } catch (Exception e) {
            new ErrorLogger().logError(
                    WallpaperLikesActivity.this,
                    "WallpaperLikesActivity",
                    "destroy_threads",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Applies the cached list only when its timestamp is newer than likesLoadState's refresh time,
     * so it never overwrites a fresher fetch already held.
     */
    private void loadCache() {
        try {

            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, requestBuilder.getCacheFile());

            String likesJsonArray = sharedPreferences.getString(
                    requestBuilder.getCacheKey()
            );

            long lastCacheTime = sharedPreferences.getTimestamp(
                    requestBuilder.getCacheKey()
            );

            if (likesJsonArray != null && !likesJsonArray.isEmpty() && lastCacheTime > likesLoadState.getRefreshTime()) {

                if (parseLikesJson(likesJsonArray)) {
                    // Adopting the cache timestamp as the refresh time makes resumeThreads judge
                    // staleness from when the cache was written; a cache written 10 seconds ago
                    // with a 60-second interval is not refetched on resume.
                    likesLoadState.setRefreshTime(lastCacheTime);
                }

                // Runs whenever a newer cache string exists, even if parsing it failed, so the
                // spinner set in initVars is stopped.
                refreshLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_cachelikes",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
    }


    private void initClickListeners() {
        try {

            // Back goes through FinishUtility.finishToHome instead of the default back handling.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(WallpaperLikesActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(
                                WallpaperLikesActivity.this,
                                "WallpaperLikesActivity",
                                "handleOnBackPressed",
                                e.getMessage(),
                                2,
                                true,
                                activityState);
                    }
                }
            });

            // A swipe calls resumeThreads with force set, which uses the force-refresh interval
            // and, on a reload, keeps the full list length.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(
                            WallpaperLikesActivity.this,
                            "WallpaperLikesActivity",
                            "onRefresh",
                            e.getMessage(),
                            2,
                            true,
                            activityState
                    );
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_click",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Rebuilds the adapter from likesList on every call, destroying the previous adapter's ads
     * first. With no rows it shows the empty text over an invisible list; otherwise the first call
     * scrolls to the top and later calls restore the previous scroll position.
     */
    private void refreshLayout() {
        try {

            // Stops the spinner started in initVars, reinitialize or a swipe.
            swipeRefreshLayout.setRefreshing(false);

            if (likesAdapter != null) {
                likesAdapter.destroyAds();
            }

            if (likesList == null || likesList.isEmpty()) {
                // A blank adapter is still attached so the RecyclerView never keeps the old
                // adapter whose ads were just destroyed.
                likesAdapter = new WallpaperLikesAdapter(
                        new ArrayList(),
                        WallpaperLikesActivity.this
                );
                likesRecyclerView.setAdapter(likesAdapter);
                likesRecyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {

                likesRecyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                // The layout manager state is saved before setAdapter swaps adapters and restored
                // afterwards, so appending a page does not move the view.
                Parcelable previousScrollPosition = null;
                if (likesRecyclerView.getLayoutManager() != null && initialScrollPending) {
                    previousScrollPosition = likesRecyclerView.getLayoutManager().onSaveInstanceState();
                }

                likesAdapter = new WallpaperLikesAdapter(
                        likesList,
                        WallpaperLikesActivity.this
                );
                likesRecyclerView.setAdapter(likesAdapter);

                if (!initialScrollPending) {
                    initialScrollPending = true;
                    // The scroll to the top is posted to run 100 ms later on the view's queue
                    // rather than at once.
                    likesRecyclerView.postDelayed(() -> likesRecyclerView.smoothScrollToPosition(0), 100);
                } else if (previousScrollPosition != null) {
                    likesRecyclerView.getLayoutManager().onRestoreInstanceState(previousScrollPosition);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_layout",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Replaces likesList with one User per element of the array and returns true, even for an
     * empty array, which yields an empty list. Unlike parseMoreLikesJson it neither checks ids nor
     * looks for repeats. A null or empty string, or a parse exception, returns false.
     */
    private boolean parseLikesJson(String jsonArray) {
        try {

            if (jsonArray != null && !jsonArray.isEmpty()) {

                JSONArray profileArray = new JSONArray(jsonArray);

                // A new list is built so the previous one is replaced rather than added to.
                likesList = new ArrayList<>();
                for (int i = 0; i < profileArray.length(); i++) {
                    JSONObject profileJson = profileArray.getJSONObject(i);
                    User profileData = userUtility.getUserFromJson(profileJson);
                    likesList.add(profileData);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_likesjsonarray",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
        return false;
    }

    /**
     * Builds the base request: the request type resource with "user/get_likesuserwallpaper", and
     * the wallpaper id. Fetches add their own limit fields to a clone.
     */
    private void initLikesVars() {
        try {

            requestBuilder = new RequestBuilder(this);

            requestBuilder.addParam(new RequestParam(
                    getResources().getString(R.string.httpbody_request),
                    "user/get_likesuserwallpaper"
            ));

            requestBuilder.addParam(new RequestParam(
                    "wallpaper",
                    wallpaperData.getId()
            ));

            // Appending the wallpaper id to the file name gives each wallpaper its own cache file,
            // while the key inside it is the same for all.
            requestBuilder.setCacheFile(
                    getResources().getString(R.string.sharedpreferences_wallpaperlikes_file) +
                    wallpaperData.getId()
            );

            requestBuilder.setCacheKey(
                    getResources().getString(R.string.sharedpreferences_wallpaperlikes_key)
            );

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_likesvars",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Resets all per-session state for the current sign-in: records its id, drops the list and
     * thread references, and creates new load and paging states, then rebuilds the request and
     * reads the cache.
     */
    private void initSignInVars() {
        try {

            if (userSession.isSignedIn()) {
                lastSignInId = userSession.getId();
            } else {
                lastSignInId = "";
            }

            likesList = null;
            likesThread = null;
            likesLoadState = new RefreshState();

            loadMoreThread = null;
            likesPagingState = new LoadMoreState();

            // initLikesVars must come first because loadCache reads the cache file and key it
            // sets, and the new likesLoadState must exist before loadCache compares against its
            // refresh time.
            initLikesVars();
            loadCache();

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_signinvar",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Creates helpers and views, reads the wallpaper from the intent and, only if it is valid,
     * sets up sign-in state; an invalid wallpaper finishes to home.
     */
    private void initVars() {
        try {

            userSession = new SignInManager(this);
            serverRequest = new RequestService(this);

            //intent
            wallpaperUtility = new WallpaperUtility(this);

            //json mapper
            userUtility = new UserUtility(this, userSession);

            //activity state
            activityState = 0;

            //layout
            Toolbar toolbar = findViewById(R.id.toolbar_user);
            setSupportActionBar(toolbar);
            setTitle(R.string.likes);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            //refresh indicator stays visible until the likes are loaded
            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_user);
            // Left spinning until refreshLayout runs after the cache load or the first fetch.
            swipeRefreshLayout.setRefreshing(true);
            likesRecyclerView = findViewById(R.id.recyclerview_user);
            likesRecyclerView.setHasFixedSize(true);
            // Item animations are turned off, since refreshLayout swaps in a whole new adapter
            // each time.
            likesRecyclerView.setItemAnimator(null);
            likesRecyclerView.setLayoutManager(userUtility.createLayoutManager());
            likesAdapter = null;
            initialScrollPending = false;

            emptyTextView = findViewById(R.id.textviewempty_user);
            emptyTextView.setText(getResources().getText(R.string.like_empty));

            //refresh timestamps
            wallpaperUpdateTimes = new WallpaperRefresh(this);
            profileUpdateTimes = new UserRefresh(this);

            Bundle recoveredData = getIntent().getExtras();
            // Extras without an "id" string leave wallpaperData null, and isValidWallpaper then
            // decides whether the activity closes.
            if (recoveredData != null && recoveredData.getString("id") != null) {
                wallpaperData = wallpaperUtility.wallpaperFromBundle(recoveredData);
            }

            // With an invalid wallpaper initSignInVars never runs, so lastSignInId, the states and
            // requestBuilder stay unset while the activity finishes.
            if (wallpaperUtility.isValidWallpaper(wallpaperData)) {
                initSignInVars();
            } else {
                FinishUtility.finishToHome(this);
            }

            new ScreenTracker(this).trackScreen("WallpaperLikesActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "initialize_var",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Appends the users of one page to likesList and returns true when all of them were new. Users
     * without an id are skipped. When a user with an id already in the list arrives, endReached is
     * set and false is returned before that user is added; rows appended earlier in the same page
     * stay in the list until the full reload replaces it.
     */
    private boolean parseMoreLikesJson(String jsonArray) {
        try {

            if (likesList != null && jsonArray != null && !jsonArray.isEmpty()) {

                JSONArray profileArray = new JSONArray(jsonArray);

                for (int i = 0; i < profileArray.length(); i++) {

                    JSONObject profileJson = profileArray.getJSONObject(i);
                    User profileData = userUtility.getUserFromJson(profileJson);

                    if (userUtility.hasId(profileData)) {

                        // Each incoming user is compared with every row held; for example, with A,
                        // B and C shown and a page of D then C, D is appended and C sets
                        // endReached.
                        for (int y = 0; y < likesList.size(); y++) {

                            User userData = (User) likesList.get(y);
                            if(userUtility.hasId(userData)) {

                                if (userData.getUserId().equals(profileData.getUserId())) {
                                    likesPagingState.setEndReached(true);
                                }
                            }

                        }

                        // Once endReached is true the method returns false at the first user with
                        // an id, and it stays true until a successful full load replaces
                        // likesPagingState.
                        if (likesPagingState.isEndReached()) {
                            //reached the end, no need to update the json
                            return false;
                        }

                        likesList.add(profileData);
                    }
                }

                // Only a fully new page reaches here, and fetchMoreLikes then rewrites the cache
                // from the whole list.
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "loadmore_likesjsonarray",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
        return false;
    }

    /**
     * Resets the screen after the signed-in id changed: stops both workers, shows the spinner,
     * installs a new layout manager and a blank adapter, hides both the list and the empty text,
     * then resets state and starts loading.
     */
    private void reinitialize(boolean forceRefresh) {
        try {

            stopThreads();
            swipeRefreshLayout.setRefreshing(true);
            likesRecyclerView.setLayoutManager(userUtility.createLayoutManager());

            if (likesAdapter != null) {
                likesAdapter.destroyAds();
            }

            likesAdapter = new WallpaperLikesAdapter(
                    new ArrayList(),
                    WallpaperLikesActivity.this
            );
            likesRecyclerView.setAdapter(likesAdapter);
            likesRecyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            // initSignInVars updates lastSignInId, so the checkSignIn inside resumeThreads now
            // matches and does not call back into reinitialize.
            initSignInVars();
            resumeThreads(forceRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "reinitialize",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Starts a full load when none is running and the data is stale. Forced calls use
     * serverurl_force_refresh as the interval, others serverurl_refresh.
     */
    private void resumeThreads(boolean forceRefresh) {
        try {

            if (checkSignIn(forceRefresh)) {

                if (wallpaperUtility.isValidWallpaper(wallpaperData)) {

                    int refresh;
                    if (forceRefresh) {
                        refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // Stale means the interval has passed since the refresh time, or any of the
                    // four wallpaper and profile timestamps is later than it; with a refresh time
                    // of T, a like recorded at T plus 5 reloads even before the interval has
                    // passed.
                    if (!likesLoadState.isRunning() && (
                            System.currentTimeMillis() - likesLoadState.getRefreshTime() > refresh
                            || wallpaperUpdateTimes.getLastLikeRefresh() > likesLoadState.getRefreshTime()
                            || wallpaperUpdateTimes.getLastEditRefresh() > likesLoadState.getRefreshTime()
                            || profileUpdateTimes.getLastUpdate() > likesLoadState.getRefreshTime()
                            || profileUpdateTimes.getLastEdit() > likesLoadState.getRefreshTime()
                          )) {

                        // Both workers are stopped before the new one starts, so at most one of
                        // each thread is tracked.
                        ThreadHelper.stopThread(
                                WallpaperLikesActivity.this,
                                likesThread,
                                initHandler,
                                likesLoadState
                        );

                        ThreadHelper.stopThread(
                                WallpaperLikesActivity.this,
                                loadMoreThread,
                                loadMoreHandler,
                                likesPagingState.getRefreshState()
                        );

                        likesThread = new Thread(createLikesRunnable(false));
                        likesThread.start();
                    } else if (forceRefresh) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } else {
                    // Reached when the wallpaper is invalid; the activity finishes to home.
                    FinishUtility.finishToHome(WallpaperLikesActivity.this);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "resume_threads",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    /**
     * Fetches the first page and replaces likesList with it. The limit is one page, except on a
     * forced refresh with more than a page held, when it is the current size; with a page of 20
     * and 55 rows held, a forced fetch asks for 55 and a normal one for 20. A parsed response is
     * written to the cache as is.
     */
    private boolean fetchLikes(boolean forceRefresh) {
        try {

            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (likesList != null && likesList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                if (forceRefresh) {
                    limit = likesList.size();
                }
            }

            // Limit fields go on a clone's params so the base parameters of requestBuilder are
            // left as they were.
            ArrayList params = requestBuilder.clone().getParams();
            params.add(new RequestParam(
                    "limit",
                    String.valueOf(limit)
            ));

            String response = serverRequest.executeRequest(params, true);

            if (response != null && !response.isEmpty()) {
                if (parseLikesJson(response)) {
                    writeCache(response);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "run_initializelikes",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
        return false;
    }

    private boolean fetchMoreLikes() {
        try {

            // Needs at least one row, because the current size is sent as the offset.
            if (likesList != null && !likesList.isEmpty()) {

                ArrayList params = requestBuilder.clone().getParams();
                // The row count is the offset of the next page; with 40 rows held the request asks
                // for one page starting after those 40.
                params.add(new RequestParam(
                        "lastlimit",
                        String.valueOf(likesList.size())
                ));
                params.add(new RequestParam(
                        "limit",
                        String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))
                ));

                String response = serverRequest.executeRequest(params, true);

                if (response != null && !response.isEmpty()) {
                    if (parseMoreLikesJson(response)) {
                        // The cache is rebuilt from the whole list, since the raw response holds
                        // only the new page.
                        saveLikesToCache();
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "run_loadmorelikes",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
        return false;
    }

    /**
     * Builds the worker for a full load: it fetches, retries once after serverurl_sleep
     * milliseconds, then posts action 0 or 1 to initHandler and clears the running flag.
     */
    private Runnable createLikesRunnable(boolean forceRefresh) {
        return () -> {

            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try {

                // resumeThreads and loadMoreLikes check this flag so neither starts a load while
                // this one runs.
                likesLoadState.setRunning(true);

                if (fetchLikes(forceRefresh)) {
                    b.putInt("action", 0);
                } else {

                    //sleep and retry
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchLikes(forceRefresh)) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }

                }

                msg.setData(b);
                initHandler.sendMessage(msg);

            } catch (Exception e) {

                // An exception is reported as action 1 so initHandler still refreshes the layout.
                b.putInt("action", 1);

                msg.setData(b);
                initHandler.sendMessage(msg);

                new ErrorLogger().logError(
                        WallpaperLikesActivity.this,
                        "WallpaperLikesActivity",
                        "runnable_initializelikes",
                        e.getMessage(),
                        1,
                        false,
                        activityState
                );
            }

            // Reached after both the normal and the exception path.
            likesLoadState.setRunning(false);
        };
    }

    /**
     * Writes the whole likesList back to the cache as a JSON array built with toUserJson, which
     * parseLikesJson can read back on a later loadCache.
     */
    private void saveLikesToCache() {
        try {

            if (likesList != null) {

                JSONArray profilesArray = new JSONArray();

                for (int i = 0; i < likesList.size(); i++) {
                    User profile = (User) likesList.get(i);
                    JSONObject profileJson = userUtility.toUserJson(profile);
                    profilesArray.put(profileJson);
                }

                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(
                        requestBuilder.getCacheKey(),
                        profilesArray.toString()
                );

            }
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "update_cachelikes",
                    e.getMessage(),
                    1,
                    false,
                    activityState
            );
        }
    }

    /**
     * Applies an ad lifecycle call to every banner holder among the RecyclerView's current child
     * views: 0 pauses, 1 destroys and 2 resumes, an order that differs from activityState's codes.
     * Other values and non-banner holders are ignored.
     */
    public void handleBannerViewHolders(RecyclerView recyclerView, int state) {

        if(recyclerView != null) {

            try {

                for (int i = 0; i < recyclerView.getChildCount(); i++) {

                    View holder = recyclerView.getChildAt(i);

                    if (holder != null) {

                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(holder);

                        if (childViewHolder instanceof BannerViewHolder) {

                            BannerViewHolder bannerViewHolder = (BannerViewHolder) childViewHolder;

                            switch (state) {
                                case 0:

                                    //onPause

                                    bannerViewHolder.pause();
                                    break;

                                case 1:

                                    //onDestroy

                                    bannerViewHolder.destroy();
                                    break;

                                case 2:

                                    //onResume

                                    bannerViewHolder.resume();
                                    break;

                            }

                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(
                        WallpaperLikesActivity.this,
                        "WallpaperLikesActivity",
                        "handle_viewholderbanner",
                        e.getMessage(),
                        0,
                        true,
                        activityState
                );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // super.onCreate runs first, before the layout is set and views are looked up in
            // initVars.
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));

            initVars();
            // Listeners are attached after initVars because they need swipeRefreshLayout to be
            // found.
            initClickListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onCreate",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

    @Override
    public void onDestroy() {
        try {

            // Set before cleanup so errors logged during it carry the destroyed state.
            activityState = 2;
            stopThreads();

            if (likesAdapter != null) {
                likesAdapter.destroyAds();
            }
            // Ads are destroyed both through the adapter and on the banner holders currently
            // attached to the list.
            handleBannerViewHolders(likesRecyclerView, 1);

            userSession.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onDestroy",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }

        // Called outside the try so the framework's onDestroy runs even when cleanup throws.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // The toolbar's up arrow finishes to home like the back callback does; the superclass
            // result is still returned.
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onOptionsItemSelected",
                    e.getMessage(),
                    2,
                    true,
                    activityState
            );
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            activityState = 1;
            if (likesAdapter != null) {
                likesAdapter.pauseAds();
            }
            // Banner holders attached to the list are paused alongside the adapter's ads.
            handleBannerViewHolders(likesRecyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onPause",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {

            activityState = 0;
            // Each resume re-checks the sign-in and staleness, so returning from another screen
            // reloads when likes or profiles changed there.
            resumeThreads(false);
            if (likesAdapter != null) {
                likesAdapter.resumeAds();
            }
            // Code 2 resumes the attached banner holders.
            handleBannerViewHolders(likesRecyclerView, 2);

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onResume",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // onStart and onStop only record the state used in error logs.
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onStart",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "onStop",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
        super.onStop();
    }

    /**
     * Starts a worker for the next page when neither load is running and the paging refresh time
     * is stale or older than one of the four external timestamps.
     */
    public void loadMoreLikes() {
        try {

            if (!likesPagingState.getRefreshState().isRunning() && !likesLoadState.isRunning()
                    && (
                    System.currentTimeMillis() - likesPagingState.getRefreshState().getRefreshTime() > getResources().getInteger(R.integer.serverurl_refresh)
                    || wallpaperUpdateTimes.getLastLikeRefresh() > likesPagingState.getRefreshState().getRefreshTime()
                    || wallpaperUpdateTimes.getLastEditRefresh() > likesPagingState.getRefreshState().getRefreshTime()
                    || profileUpdateTimes.getLastUpdate() > likesPagingState.getRefreshState().getRefreshTime()
                    || profileUpdateTimes.getLastEdit() > likesPagingState.getRefreshState().getRefreshTime()
                )) {

                // A failed or ended paging state starts nothing; this call only clears loadFailed,
                // so after a failure the next call clears the flag and the one after that retries.
                // endReached stays set until a full load replaces the paging state.
                if (!likesPagingState.isLoadFailed() && !likesPagingState.isEndReached()) {

                    ThreadHelper.stopThread(
                            WallpaperLikesActivity.this,
                            likesThread,
                            initHandler,
                            likesLoadState
                    );

                    ThreadHelper.stopThread(
                            WallpaperLikesActivity.this,
                            loadMoreThread,
                            loadMoreHandler,
                            likesPagingState.getRefreshState()
                    );

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    likesPagingState.setLoadFailed(false);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(
                    this,
                    "WallpaperLikesActivity",
                    "loadmore_likes",
                    e.getMessage(),
                    0,
                    true,
                    activityState
            );
        }
    }

}

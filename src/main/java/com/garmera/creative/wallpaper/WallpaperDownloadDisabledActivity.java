/*
 * Shows signed-in admins a paged list of wallpapers from the
 * "wallpaper/get_downloaddisabledwallpaper" request; any other user is sent home through
 * FinishUtility.finishToHome. onCreate builds the views and state, and initializeCache shows
 * cached JSON if it is newer than the last load. onResume and swipe-to-refresh call resumeThreads,
 * which starts a worker thread for the first page when the data is stale. The public
 * loadMoreWallpapers starts a second worker that appends further pages. Both workers fill the
 * shared wallpaperList and report back through a main-looper Handler, which updates the state
 * objects and redraws through refreshLayout.
 */
package com.garmera.creative.wallpaper;

import analytics.ScreenTracker;
import androidx.activity.OnBackPressedCallback;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.request.RequestBuilder;
import app.session.SignInManager;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperDownloadDisabledActivity extends AppCompatActivity {

    public WallpaperUtility wallpaperParser;
    private SignInManager session;
    private RequestService httpRequest;
    /**
     * Lifecycle marker that every logError call receives: 0 from create, start and resume, 1 from
     * pause and stop, 2 from destroy.
     */
    public int lifecycleState;
    /**
     * Running flag and time of the last successful first-page load, read by resumeThreads and
     * loadMoreWallpapers to decide whether a load may start.
     */
    public RefreshState initialLoadState;
    /**
     * Paging flags (failed, duplicate found) plus its own RefreshState, whose time marks when the
     * end of the list was reached; InitialHandler replaces it after each successful first-page
     * load.
     */
    private LoadMoreState loadMoreState;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty list is shown; it picks between scrolling to the top and
     * restoring the saved scroll position in refreshLayout.
     */
    private boolean firstLayoutDone;
    private TextView emptyTextView;
    public WallpaperRefresh wallpaperRefresh;
    /**
     * Account id captured by initializeSignInVars; checkSignIn compares it with the current id to
     * notice a change of account.
     */
    private String signedInId;
    /**
     * Null until a response or the cache parses; loadWallpapersFromJson replaces it whole and
     * appendWallpapersFromJson grows it, both on worker threads.
     */
    private ArrayList<Wallpaper> wallpaperList;
    /**
     * Holds the base request params and the cache file and key; each request takes the params from
     * cacheConfig.clone() and adds its paging params to that list.
     */
    public RequestBuilder cacheConfig;
    private Thread initialThread;
    private Thread loadMoreThread;

    /**
     * Runs on the main looper, so its switch may touch views after the first-page worker finishes.
     * Action 0 stamps the load time and swaps in a new LoadMoreState so earlier paging flags and
     * the end-of-list stamp no longer apply; action 1 logs the handler error. Both cases end in
     * refreshLayout, which also stops the spinner.
     */
    private final Handler InitialHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle msg_data = msg.getData();
                // Bundle.getInt yields 0 when the key is absent, so a message without "action" is
                // handled as a success.
                int action = msg_data.getInt("action");

                switch (action) {

                    case 0:
                        initialLoadState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "handler_initializewallpaperdownloaddisabled", getResources().getString(R.string.handler_error),1,true, lifecycleState);
                        break;

                }

                refreshLayout();

            } catch (Exception e) {

                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "handler_initializewallpaperdownloaddisabled", e.getMessage(),1,true, lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Receives the load-more worker's result on the main looper. failed is set before the switch
     * and cleared only when a page arrived for a non-empty list, so any other outcome makes the
     * next loadMoreWallpapers call skip once.
     */
    private final Handler LoadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle msg_data = msg.getData();
                int action = msg_data.getInt("action");
                loadMoreState.setFailed(true);

                switch (action) {

                    case 0:
                        if (wallpaperList != null && !wallpaperList.isEmpty() ) {
                            int sizeBefore = msg_data.getInt("wallpaperdownloaddisabledsizebefore");
                            // fewer results than a full page means the end of the list was reached
                            if (wallpaperList.size() - sizeBefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // Stamping the load-more time makes loadMoreWallpapers refuse
                                // further pages until serverurl_refresh has passed or
                                // wallpaperRefresh reports a newer refresh. E.g. with a scroll
                                // limit of 20, growing from 40 to 52 adds 12 and marks the end;
                                // growing to 60 adds 20 and paging continues.
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setFailed(false);
                        }
                        break;

                    case 1:
                        // A duplicate means the server list shifted under the offset, so both
                        // workers are stopped and the first page is reloaded with forcerefresh
                        // true; with 60 items shown and a scroll limit of 20, that reload requests
                        // 60 items.
                        if (loadMoreState.isDuplicateFound()) {

                            ThreadHelper.destroyThread(WallpaperDownloadDisabledActivity.this, initialThread, InitialHandler, initialLoadState);
                            ThreadHelper.destroyThread(WallpaperDownloadDisabledActivity.this, loadMoreThread, LoadMoreHandler, loadMoreState.getRefreshState());

                            initialThread = new Thread(createInitialRunnable(true));
                            initialThread.start();

                        } else {

                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "handler_loadmorewallpaperdownloaddisabled", getResources().getString(R.string.handler_error),1,true, lifecycleState);

                        }

                        break;

                }

                refreshLayout();

            } catch (Exception e) {

                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "handler_loadmorewallpaperdownloaddisabled", e.getMessage(),1,true, lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Reads the current id, using "" when signed out, and on a mismatch with signedInId calls
     * reinitialize and returns false so the caller does not start its own load on the old state.
     */
    private boolean checkSignIn(boolean forcerefresh) {

        try {

            String signedInCheckId = session.isSignedIn() ? session.getId() : "";

            if (!signedInId.equals(signedInCheckId)) {
                reinitialize(forcerefresh);
                return false;
            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "check_lastsigninid", e.getMessage(),0,true, lifecycleState);

        }

        return true;

    }

    /**
     * Stops both workers through ThreadHelper, each with its own handler and RefreshState;
     * onDestroy and reinitialize use it.
     */
    private void destroyThreads() {

        try {

            ThreadHelper.destroyThread(this, initialThread, InitialHandler, initialLoadState);
            ThreadHelper.destroyThread(this, loadMoreThread, LoadMoreHandler, loadMoreState.getRefreshState());

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "destroy_threads", e.getMessage(),0,true, lifecycleState);

        }

    }

    /**
     * Order matters: the views, wallpaperParser and wallpaperRefresh must exist before
     * initializeSignInVars, because initializeCache inside it can call refreshLayout. The spinner
     * starts on here and stays on until a handler or refreshLayout turns it off.
     */
    private void initializeVars() {

        try {

            session = new SignInManager(this);
            httpRequest = new RequestService(this);
            wallpaperParser = new WallpaperUtility(WallpaperDownloadDisabledActivity.this);
            lifecycleState = 0;
            setSupportActionBar(findViewById(R.id.toolbar_downloaddisabledwallpaper));
            setTitle(R.string.download_disabled);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            swipeRefresh = findViewById(R.id.swiperefreshlayout_downloaddisabledwallpaper);
            swipeRefresh.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_downloaddisabledwallpaper);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            // reinitialize installs a fresh layout manager from the same factory, which drops the
            // scroll position.
            recyclerView.setLayoutManager(wallpaperParser.createLayoutManager());
            firstLayoutDone = false;
            emptyTextView = findViewById(R.id.textviewempty_downloaddisabledwallpaper);
            wallpaperRefresh = new WallpaperRefresh(this);

            // Sign-in state, request setup and the cache load all happen here, before the first
            // onResume calls resumeThreads.
            initializeSignInVars();

            ScreenTracker screenTracker = new ScreenTracker(this);
            screenTracker.trackScreen("WallpaperDownloadDisabledActivity");

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Only a signed-in admin gets state: the list and threads are cleared and new RefreshState and
     * LoadMoreState objects replace any old ones before the request and cache are set up. Any
     * other user is finished to home and every field here keeps its previous value.
     */
    private void initializeSignInVars() {

        try {

            if (session.isSignedIn() && session.isAdmin()) {

                signedInId = session.getId();
                wallpaperList = null;
                initialThread = null;
                initialLoadState = new RefreshState();
                loadMoreThread = null;
                loadMoreState = new LoadMoreState();

                initializeWallpaperRequest();
                initializeCache();

            } else {

                FinishUtility.finishToHome(WallpaperDownloadDisabledActivity.this);

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_signinvar", e.getMessage(),0,true, lifecycleState);

        }

    }

    /**
     * Back and Up both leave through finishToHome. A swipe calls resumeThreads(true), which uses
     * the shorter force timeout and can stop the spinner itself when no load starts.
     */
    private void initializeClick() {

        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {

                        FinishUtility.finishToHome(WallpaperDownloadDisabledActivity.this);

                    } catch (Exception e) {

                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);

                    }
                }
            });

            swipeRefresh.setOnRefreshListener(() -> {

                try {

                    resumeThreads(true);

                } catch (Exception e) {

                    ErrorLogger errorLogger = new ErrorLogger();
                    errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onRefresh", e.getMessage(),2,true, lifecycleState);

                }

            });

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_click", e.getMessage(),0,true, lifecycleState);

        }

    }

    /**
     * Cached JSON is shown only when its stored timestamp is newer than initialLoadState's time.
     * On a good parse the load time becomes the cache time, so resumeThreads counts the cache as
     * the last load: if it were stored 30 s ago and the timeout were 60 s, onResume would start no
     * request.
     */
    private void initializeCache() {

        try {

            TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheConfig.getCacheFile());
            String json = sharedPref.getString3(cacheConfig.getCacheKey());
            long cacheTime = sharedPref.getTimestamp(cacheConfig.getCacheKey());

            if (json != null && !json.isEmpty()) {
                if (cacheTime > initialLoadState.getRefreshTime()) {
                    if (loadWallpapersFromJson(json)) {
                        initialLoadState.setRefreshTime(cacheTime);
                    }
                    // Runs whenever the cache was newer, even if parsing failed, so the spinner
                    // stops and the empty text appears for an unreadable cache.
                    refreshLayout();
                }
            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_cachewallpaperdownloaddisabled", e.getMessage(),1,false, lifecycleState);

        }

    }

    /**
     * Rebuilds the screen from wallpaperList. An empty or null list gets an empty adapter and
     * shows the empty text. Otherwise a new adapter gets a copy of the list, so worker threads
     * appending to wallpaperList do not change what the adapter holds. After the first layout the
     * scroll state is saved before the swap and restored after it.
     */
    private void refreshLayout() {

        try {

            swipeRefresh.setRefreshing(false);

            if (wallpaperList == null || wallpaperList.isEmpty()) {

                WallpaperDownloadDisabledAdapter recyclerViewAdapter = new WallpaperDownloadDisabledAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);

            } else {

                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable state = null;

                if (recyclerView.getLayoutManager() != null && firstLayoutDone) {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                WallpaperDownloadDisabledAdapter recyclerViewAdapter = new WallpaperDownloadDisabledAdapter(new ArrayList<>(wallpaperList), this);
                recyclerView.setAdapter(recyclerViewAdapter);

                if (!firstLayoutDone) {

                    firstLayoutDone = true;
                    // The first fill scrolls to the top 100 ms after posting, once the new adapter
                    // has had time to lay out.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);

                } else {

                    if (state != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(state);
                    }

                }

            }

            // Lets the options menu rebuild against the new list.
            invalidateOptionsMenu();

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Used when the account changed: it stops both workers, drops the scroll position with a new
     * layout manager and hides both the list and the empty text while the spinner shows. It then
     * rebuilds the sign-in state and lets resumeThreads decide whether to load.
     */
    private void reinitialize(boolean forcerefresh) {

        try {

            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(wallpaperParser.createLayoutManager());
            WallpaperDownloadDisabledAdapter recyclerViewAdapter = new WallpaperDownloadDisabledAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignInVars();
            resumeThreads(forcerefresh);

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Starts a first-page load when the account is unchanged, the user is still an admin and the
     * data is stale. A changed account is passed to reinitialize by checkSignIn, and a non-admin
     * is sent home.
     */
    private void resumeThreads(boolean forcerefresh) {

        try {

            if (checkSignIn(forcerefresh)) {

                if (session.isSignedIn() && session.isAdmin()) {

                    // A swipe uses serverurl_force_refresh as the age limit; onResume and
                    // reinitialize from onResume use serverurl_refresh.
                    int timeout = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // A new initial load starts only when none is running and the held data is
                    // either older than the timeout or older than the last refresh reported by
                    // wallpaperRefresh.
                    if (!initialLoadState.isRunning() && (System.currentTimeMillis() - initialLoadState.getRefreshTime() > timeout || wallpaperRefresh.getLastEditRefresh() > initialLoadState.getRefreshTime())) {

                        ThreadHelper.destroyThread(this, initialThread, InitialHandler, initialLoadState);
                        ThreadHelper.destroyThread(this, loadMoreThread, LoadMoreHandler, loadMoreState.getRefreshState());

                        initialThread = new Thread(createInitialRunnable(false));
                        initialThread.start();

                    } else {

                        // Only a swipe turned the spinner on here; when no load starts, no handler
                        // message will turn it off, so it is cleared directly.
                        if (forcerefresh) {
                            swipeRefresh.setRefreshing(false);
                        }

                    }

                } else {

                    FinishUtility.finishToHome(WallpaperDownloadDisabledActivity.this);

                }

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Sets the one body param naming the server request and the preference file and key for the
     * cache; the paging params are added per request.
     */
    private void initializeWallpaperRequest() {

        try {

            cacheConfig = new RequestBuilder(this);

            cacheConfig.addParam(
                new RequestParam(
                    getResources().getString(R.string.httpbody_request),
                    "wallpaper/get_downloaddisabledwallpaper"
                )
            );

            cacheConfig.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpaperdownloaddisabled_file));
            cacheConfig.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpaperdownloaddisabled_key));

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_wallpaperdownloaddisabledvars", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Public entry for fetching the next page. It starts only when neither worker runs and the
     * end-of-list stamp is older than serverurl_refresh or older than the last refresh from
     * wallpaperRefresh. A page fetched within that window after the end was reached is refused.
     */
    public void loadMoreWallpapers() {

        try {

            if (!loadMoreState.getRefreshState().isRunning() && !initialLoadState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > getResources().getInteger(R.integer.serverurl_refresh) || wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime())) {

                if (!loadMoreState.isFailed() && !loadMoreState.isDuplicateFound()) {

                    // Both threads are torn down before the new one starts, so at most one worker
                    // from this activity runs at a time.
                    ThreadHelper.destroyThread(this, initialThread, InitialHandler, initialLoadState);
                    ThreadHelper.destroyThread(this, loadMoreThread, LoadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    // skip this attempt after a failure and allow the next one
                    loadMoreState.setFailed(false);
                }

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "loadmore_wallpaperdownloaddisabled", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * Fetches the first page and, on a good parse, replaces wallpaperList and caches the raw
     * response. A forced refresh with more items than the scroll limit asks for all of them so
     * nothing shown disappears: with a limit of 20 and 45 items, a forced call asks for 45 and an
     * unforced call for 20.
     */
    private boolean fetchWallpapers(boolean forcerefresh) {

        try {

            int limit = (wallpaperList != null && wallpaperList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) ? wallpaperList.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> parameters = cacheConfig.clone().getParams();
            parameters.add(new RequestParam("limit", String.valueOf(limit)));
            String json = httpRequest.executeRequest(parameters,true);

            if (json != null && !json.isEmpty() && loadWallpapersFromJson(json)) {

                saveJsonToCache(json);
                return true;

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "run_initializewallpaperdownloaddisabled", e.getMessage(), 1,false, lifecycleState);

        }

        return false;

    }

    /**
     * The worker tries fetchWallpapers twice, sleeping serverurl_sleep between tries, and sends
     * exactly one message to InitialHandler: 0 on success, 1 on two failures or on an exception,
     * including an interrupted sleep. The running flag is cleared after the try block, so it drops
     * on every path.
     */
    private Runnable createInitialRunnable(boolean forcerefresh) {
        return () -> {

            Bundle msg_bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                initialLoadState.setRunning(true);

                if (fetchWallpapers(forcerefresh)){

                    msg_bundle.putInt("action", 0);

                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(forcerefresh)){

                        msg_bundle.putInt("action", 0);

                    } else {

                        msg_bundle.putInt("action", 1);

                    }

                }

                msg.setData(msg_bundle);
                InitialHandler.sendMessage(msg);

            } catch (Exception e) {

                msg_bundle.putInt("action", 1);
                msg.setData(msg_bundle);
                InitialHandler.sendMessage(msg);

                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "runnable_initializewallpaperdownloaddisabled", e.getMessage(), 1,false, lifecycleState);

            }

            initialLoadState.setRunning(false);

        };
    }

    /**
     * Load-more worker: sizeBefore is taken before the fetch so LoadMoreHandler can count how many
     * items arrived. A duplicate is not retried, because a retry would use the same shifted
     * offset; other failures get one retry after serverurl_sleep.
     */
    private final Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle msg_bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                loadMoreState.getRefreshState().setRunning(true);

                // With a null list no message is sent, so LoadMoreHandler does not run and no flag
                // changes.
                if (wallpaperList != null) {

                    int sizeBefore = wallpaperList.size();

                    if (fetchMoreWallpapers()){

                        msg_bundle.putInt("action", 0);
                        msg_bundle.putInt("wallpaperdownloaddisabledsizebefore", sizeBefore);

                    } else if (loadMoreState.isDuplicateFound()) {

                        msg_bundle.putInt("action", 1);

                    } else {

                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreWallpapers()){

                            msg_bundle.putInt("action", 0);
                            msg_bundle.putInt("wallpaperdownloaddisabledsizebefore", sizeBefore);

                        } else {

                            msg_bundle.putInt("action", 1);

                        }

                    }

                    msg.setData(msg_bundle);
                    LoadMoreHandler.sendMessage(msg);

                }

            } catch (Exception e) {

                msg_bundle.putInt("action", 1);
                msg.setData(msg_bundle);
                LoadMoreHandler.sendMessage(msg);

                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "runnable_loadmorewallpaperdownloaddisabled", e.getMessage(), 1,false, lifecycleState);

            }

            loadMoreState.getRefreshState().setRunning(false);

        }

    };

    /**
     * Parses a JSON array into a new wallpaperList, keeping every element without the validity
     * check used when appending. An empty array "[]" yields an empty list and returns true, so
     * refreshLayout then shows the empty text.
     */
    private boolean loadWallpapersFromJson(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                JSONArray wallpapers = new JSONArray(json);
                wallpaperList = new ArrayList();

                for (int count = 0; count < wallpapers.length(); count ++) {

                    JSONObject jsonobject = wallpapers.getJSONObject(count);
                    Wallpaper wallpaper = wallpaperParser.wallpaperFromJson(jsonobject, null);
                    wallpaperList.add(wallpaper);

                }

                return true;

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "initialize_wallpaperdownloaddisabledjsonarray", e.getMessage(), 1, false, lifecycleState);

        }

        return false;

    }

    /**
     * Appends one page, skipping items that isValidWallpaper rejects. On the first item whose id
     * is already listed it sets duplicateFound and returns false, and the items of the page before
     * it remain appended. Returns true when the whole page went through without a duplicate.
     */
    private boolean appendWallpapersFromJson(String json) {

        try {

            if (wallpaperList != null && json != null && !json.isEmpty()) {

                JSONArray wallpapers = new JSONArray(json);

                for (int count = 0; count < wallpapers.length(); count++) {

                    JSONObject jsonobject = wallpapers.getJSONObject(count);
                    Wallpaper wallpaper = wallpaperParser.wallpaperFromJson(jsonobject, null);

                    if (wallpaperParser.isValidWallpaper(wallpaper)) {

                        // a wallpaper that is already listed means the server list has shifted
                        for (int listcount = 0; listcount < wallpaperList.size(); listcount++) {

                            Wallpaper listwallpaper = wallpaperList.get(listcount);

                            // Matching uses getId() against every valid listed wallpaper, so
                            // each incoming item costs one pass over the whole list.
                            if (wallpaperParser.isValidWallpaper(listwallpaper) && listwallpaper.getId().equals(wallpaper.getId())) {
                                loadMoreState.setDuplicateFound(true);
                            }

                        }

                        // Once duplicateFound is set it is never cleared here, so this check also
                        // returns false on the first valid item of any later call on the same
                        // LoadMoreState.
                        if (loadMoreState.isDuplicateFound()) {
                            return false;
                        } else {
                            wallpaperList.add(wallpaper);
                        }

                    }

                }

                return true;

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "loadmore_wallpaperdownloaddisabledjsonarray", e.getMessage(), 1, false, lifecycleState);

        }

        return false;

    }

    /**
     * Asks the server for the next page using the current size as the offset: with 40 items shown
     * and a scroll limit of 20, it sends lastlimit 40 and limit 20. On success the whole grown
     * list, not the page, is written to the cache.
     */
    private boolean fetchMoreWallpapers() {

        try {

            if (wallpaperList != null && !wallpaperList.isEmpty()) {

                ArrayList<RequestParam> parameters = cacheConfig.clone().getParams();
                parameters.add(new RequestParam("lastlimit", String.valueOf(wallpaperList.size())));
                parameters.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String serverJSON = httpRequest.executeRequest(parameters,true);

                if (serverJSON != null && !serverJSON.isEmpty() && appendWallpapersFromJson(serverJSON)) {

                    saveWallpapersToCache();
                    return true;

                }

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "run_loadmorewallpaperdownloaddisabled", e.getMessage(), 1, false, lifecycleState);

        }

        return false;

    }

    /**
     * Serializes every loaded wallpaper through wallpaperToJson, so the cache holds all pages
     * fetched so far and initializeCache can restore them together.
     */
    private void saveWallpapersToCache() {

        try {

            if (wallpaperList != null) {

                JSONArray wallpaperJSON = new JSONArray();

                for (int count = 0; count < wallpaperList.size(); count++) {

                    JSONObject wallpaperobject = wallpaperParser.wallpaperToJson(wallpaperList.get(count));
                    wallpaperJSON.put(wallpaperobject);

                }

                TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheConfig.getCacheFile());
                // Written under the same key that saveJsonToCache uses, so whichever save runs
                // last decides what the cache holds.
                sharedPref.putString(cacheConfig.getCacheKey(), wallpaperJSON.toString());

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "update_cachewallpaperdownloaddisabled", e.getMessage(), 1, false, lifecycleState);

        }

    }

    /**
     * Stores the first-page response exactly as received, replacing any longer list that
     * saveWallpapersToCache wrote before.
     */
    private void saveJsonToCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheConfig.getCacheFile());
                sharedPref.putString(cacheConfig.getCacheKey(), json);

            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "update_cachewallpaperdownloaddisabled", e.getMessage(), 1, false, lifecycleState);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // ThemeUtility.setTheme gets the layout before initializeVars looks up views, and
            // initializeClick must follow initializeVars because it attaches a listener to
            // swipeRefresh.
            ThemeUtility.setTheme(this,R.layout.downloaddisabled_wallpaper_activity);
            initializeVars();
            initializeClick();

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);

        }

    }

    /**
     * lifecycleState is set to 2 before the threads and session are torn down, so errors logged
     * during teardown carry it.
     */
    @Override
    public void onDestroy() {

        try {

            lifecycleState = 2;
            destroyThreads();
            session.destroy();

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);

        }

        super.onDestroy();

    }

    /**
     * Up in the action bar leaves through finishToHome; the call still falls through to super for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(WallpaperDownloadDisabledActivity.this);
            }

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Marks the screen as paused for the error logger; no loading is stopped here.
     */
    @Override
    public void onPause() {

        try {

            lifecycleState = 1;

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onPause", e.getMessage(), 0, true, lifecycleState);

        }

        super.onPause();

    }

    /**
     * Marks the screen active; resumeThreads runs before super.onResume.
     */
    @Override
    public void onResume() {

        try {

            lifecycleState = 0;
            // Each resume reloads only when resumeThreads finds the data stale or outdated by
            // wallpaperRefresh.
            resumeThreads(false);

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onResume", e.getMessage(), 0, true, lifecycleState);

        }

        super.onResume();

    }

    /**
     * Resets the lifecycle marker to active as the screen becomes visible.
     */
    @Override
    public void onStart() {

        try {

            lifecycleState = 0;

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onStart", e.getMessage(), 0, true, lifecycleState);

        }

        super.onStart();

    }

    /**
     * Marks the screen as stopped for the error logger; running workers keep going until
     * onDestroy.
     */
    @Override
    public void onStop() {

        try {

            lifecycleState = 1;

        } catch (Exception e) {

            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(WallpaperDownloadDisabledActivity.this, "WallpaperDownloadDisabledActivity", "onStop", e.getMessage(), 0, true, lifecycleState);

        }

        super.onStop();

    }

}

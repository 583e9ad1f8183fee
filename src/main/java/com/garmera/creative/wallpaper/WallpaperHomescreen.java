/*
 * Shows a pull-to-refresh, paged list of homescreen cards for one wallpaper, which is read from
 * the launching intent's extras. Each fetch runs on its own Thread: it builds a request from the
 * shared homescreenRequest, parses the JSON into homescreenList, and posts an action code to a
 * main-looper Handler that updates the statuses and rebuilds the RecyclerView through
 * initializeLayout. The first page comes from runnableInitializeHomescreen and later pages from
 * runnableLoadMoreHomescreen, and each retries once after a pause. Results are saved in
 * TimestampedPreferences and read back on start, so a cached list can appear before the network
 * answers. resumeThreads decides when to refetch, using refresh intervals, update trackers and the
 * signed-in user, and lifecycle callbacks pause, resume or destroy the adapter's ads and banner
 * holders.
 */
package com.garmera.creative.wallpaper;

import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.ErrorHandler;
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

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import app.homescreen.HomescreenCard2;

import app.http.RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen's state is split between main-thread code (handlers, lifecycle, layout) and
 * background threads that replace or append to homescreenList and write the cache.
 */
public class WallpaperHomescreen extends AppCompatActivity {

    /**
     * Queried for the current user id by checkSignIn and initializeSignInVars, and destroyed in
     * onDestroy.
     */
    public app.session.SignInManager signIn;
    private app.http.RequestService httpUtility;
    private app.item.WallpaperUtility wallpaperUtility;
    public app.homescreen.HomescreenUtility homescreenUtility;
    /**
     * 0 while created, started or resumed, 1 after onPause or onStop, 2 after onDestroy; the value
     * is passed to every ErrorHandler.report call.
     */
    public int activityStatus;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list of HomescreenCard2 items; it stays null until a cache or server parse succeeds,
     * parseHomescreenJson replaces it with a new list, and parseLoadMoreJson appends to it.
     */
    private ArrayList homescreenList;
    private RecyclerView recyclerView;
    private WallpaperHomescreenAdapter adapter;
    /**
     * False until the first non-empty list is shown; after that, initializeLayout keeps the scroll
     * position across adapter swaps instead of scrolling to the top.
     */
    private boolean layoutInitialized;
    private TextView textViewEmpty;
    /**
     * User id that the current list and cache belong to, or an empty string when signed out;
     * checkSignIn compares it with the live sign-in to detect a user change.
     */
    private String lastSignInId;
    private app.item.Wallpaper wallpaper;
    /**
     * This tracker and homescreenUpdateTracker are compared against the last refresh times; an
     * edit newer than the last load forces a refetch in resumeThreads and loadMoreHomescreen.
     */
    public app.item.WallpaperRefresh wallpaperUpdateTracker;
    public app.homescreen.HomescreenRefresh homescreenUpdateTracker;
    private app.session.UserRefresh signInUpdateTracker;
    private Thread threadInitializeHomescreen;
    /**
     * Its lastRefresh is set on a successful first-page load or from the cache timestamp, and
     * isRunning blocks a second first-page or load-more thread from starting.
     */
    public threads.ThreadStatus initializeHomescreenStatus;
    public app.request.RequestBuilder homescreenRequest;
    private Thread threadLoadMoreHomescreen;
    /**
     * Holds the load-more thread status plus failed and duplicate flags; a new instance after each
     * successful first-page load clears all of them, including the end-of-list timestamp.
     */
    private threads.LoadMoreState loadMoreStatus;
    /**
     * When true, the next resumeThreads reads the cache again once and clears this flag before
     * deciding whether to fetch.
     */
    public boolean refreshCache;

    // action 0: request succeeded, action 1: request failed
    private final Handler handlerInitializeHomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread because the Handler is bound to the main looper, so the
            // views can be touched here after the background thread has finished.
            try {
                int action = message.getData().getInt("action");

                if (action == 1) {
                    new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                } else if (action == 0) {
                    // Recording the load time stops resumeThreads from refetching until the
                    // refresh interval passes or a tracker reports a newer edit.
                    initializeHomescreenStatus.setLastRefresh(System.currentTimeMillis());
                    // The new first page invalidates any paging progress, so failed, duplicate and
                    // end-of-list state start over.
                    loadMoreStatus = new threads.LoadMoreState();
                }
                // Called on success and on failure alike, so the refresh spinner always stops and
                // the list or the empty text is shown.
                initializeLayout();
            } catch (Exception e) {
                new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "handler_initializehomescreen", e.getMessage(), 1, true, activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives load-more results; a missing or unknown action leaves the failed flag set and only
     * rebuilds the layout.
     */
    private final Handler handlerLoadMoreHomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Starting as failed means any path that does not reach the success branch below
                // makes loadMoreHomescreen skip its next call and only clear the flag.
                loadMoreStatus.setFailed(true);

                if (action == 1) {
                    // a duplicate item means the list changed on the server, so it is reloaded from the start
                    if (loadMoreStatus.isDuplicateFound()) {
                        threads.ThreadUtility.destroyThread(WallpaperHomescreen.this, threadInitializeHomescreen, handlerInitializeHomescreen, initializeHomescreenStatus);
                        threads.ThreadUtility.destroyThread(WallpaperHomescreen.this, threadLoadMoreHomescreen, handlerLoadMoreHomescreen, loadMoreStatus.getThreadStatus());
                        // Passing true makes runInitializeHomescreen request as many items as are
                        // already loaded, so a reload after a duplicate does not shrink the list
                        // to one page.
                        threadInitializeHomescreen = new Thread(runnableInitializeHomescreen(true));
                        threadInitializeHomescreen.start();
                    } else
                        new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "handler_loadmorehomescreen", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                } else if (action == 0) {
                    if (homescreenList != null && !homescreenList.isEmpty()) {
                        // Size of the list before the background thread appended to it; the
                        // difference is the number of items this page added.
                        int homeScreenSizeBefore = bundle.getInt("homescreensizebefore");

                        // fewer new items than a full page means the end of the list was reached
                        if ((homescreenList.size() - homeScreenSizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit))
                            loadMoreStatus.getThreadStatus().setLastRefresh(System.currentTimeMillis());

                        // Success is only kept when the list is non-empty; otherwise the failed
                        // flag set above stays.
                        loadMoreStatus.setFailed(false);
                    }
                }
                // Rebuilds the adapter from the grown list; initializeLayout restores the saved
                // scroll state, so the visible position is kept.
                initializeLayout();
            } catch (Exception e) {
                new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "handler_loadmorehomescreen", e.getMessage(), 1, true, activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * A single Runnable instance reused for every load-more thread; all page state lives in the
     * shared fields, not in the Runnable.
     */
    private final Runnable runnableLoadMoreHomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The running flag blocks loadMoreHomescreen and is cleared at the end of run,
                // even after an exception.
                loadMoreStatus.getThreadStatus().setRunning(true);
                // With a null list no message is sent, so the handler never runs and the layout is
                // not rebuilt for this attempt.
                if (homescreenList != null) {
                    int homeScreenSize = homescreenList.size();
                    if (runLoadMoreHomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homeScreenSize);
                    } else {
                        if (!loadMoreStatus.isDuplicateFound()) {
                            // The single retry is skipped after a duplicate, because asking again
                            // would return overlapping items; a duplicate is instead reported as
                            // action 1 so the handler reloads the first page.
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (runLoadMoreHomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homeScreenSize);
                            } else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }
                    // The size captured before the first attempt is sent even after a retry, so
                    // the handler counts the items that both attempts added.
                    message.setData(bundle);
                    handlerLoadMoreHomescreen.sendMessage(message);
                }
            } catch (Exception e) {
                // An exception still delivers action 1, so the handler runs and stops the refresh
                // spinner.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handlerLoadMoreHomescreen.sendMessage(message);
                new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activityStatus);
            }
            // Reached after both the normal and the exception path, since the catch does not
            // rethrow.
            loadMoreStatus.getThreadStatus().setRunning(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.homescreen_wallpaper_activity);
            initializeVars();
            initializeClick();
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onCreate", e.getMessage(), 0, true, activityStatus);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set before destroyThreads so any error report made during teardown carries the
            // destroyed state.
            activityStatus = 2;
            destroyThreads();
            if (adapter != null)
                adapter.destroyAds();

            // State 1 destroys the banner holders still attached to the RecyclerView; the
            // adapter's own ads were destroyed just above.
            setBannerState(recyclerView, 1);

            signIn.destroy();
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onDestroy", e.getMessage(), 0, true, activityStatus);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow closes the screen the same way as the back callback
            // registered in initializeClick.
            if (item.getItemId() == android.R.id.home)
                FinishUtility.finishActivity(this);
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onOptionsItemSelected", e.getMessage(), 2, true, activityStatus);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Ads and banners are paused together so nothing stays active while the screen is
            // hidden.
            this.activityStatus = 1;
            if (adapter != null)
                adapter.pauseAds();

            setBannerState(recyclerView, 0);
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onPause", ex.getMessage(), 0, true, activityStatus);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            this.activityStatus = 0;
            // Passing false uses the normal refresh interval, so returning to the screen refetches
            // only if the data is old or a tracker shows a newer edit.
            resumeThreads(false);
            if (adapter != null)
                adapter.resumeAds();

            // State 2 resumes the banner holders that onPause paused with state 0.
            setBannerState(recyclerView, 2);
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onResume", ex.getMessage(), 0, true, activityStatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // onStart and onStop only update the status that error reports use; fetching and ad
            // state are handled in onResume and onPause.
            activityStatus = 0;
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onStart", ex.getMessage(), 0, true, activityStatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activityStatus = 1;
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "onStop", ex.getMessage(), 0, true, activityStatus);
        }
        super.onStop();
    }

    /**
     * Serializes the whole current list back to JSON under the same file and key as cacheJson, so
     * after a load-more the cache holds every page, not only the first one.
     */
    private void cacheItems() {
        try {
            if (homescreenList != null) {
                JSONArray jsonArrayHomeScreen = new JSONArray();
                for (int i = 0; i < homescreenList.size(); i++) {
                    JSONObject jsonObjectHomeScreen = homescreenUtility.toJson((HomescreenCard2) homescreenList.get(i));
                    jsonArrayHomeScreen.put(jsonObjectHomeScreen);
                }
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, homescreenRequest.getCacheFile());
                sharedPreferences.setValue(homescreenRequest.getCacheKey(), jsonArrayHomeScreen.toString());
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "update_cachehomescreen", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Stores the server's first-page response unchanged; empty or null text is not written, so an
     * earlier cache survives a blank reply.
     */
    private void cacheJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, homescreenRequest.getCacheFile());
                sharedPreferences.setValue(homescreenRequest.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "update_cachehomescreen", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Returns true when the signed-in user (an empty string when signed out) matches lastSignInId.
     * On a change it calls reinitialize and returns false, so the caller stops; reinitialize
     * starts its own resumeThreads run, which then sees a match.
     */
    private boolean checkSignIn(boolean issueRefresh) {
        boolean result = false;

        try {
            String signInId = "";

            if (signIn.isSignedIn())
                signInId = signIn.getUserId();

            if (lastSignInId.equals(signInId))
                result = true;
            else
                reinitialize(issueRefresh);
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "check_lastsigninid", e.getMessage(), 0, true, activityStatus);
            // On an error the check counts as passed, so resumeThreads continues with the current
            // list instead of rebuilding.
            result = true;
        }
        return result;
    }

    /**
     * Both threads are passed to ThreadUtility together with their handlers and statuses; this
     * runs before any new thread is created and in onDestroy.
     */
    private void destroyThreads() {
        try {
            threads.ThreadUtility.destroyThread(this, threadInitializeHomescreen, handlerInitializeHomescreen, initializeHomescreenStatus);
            threads.ThreadUtility.destroyThread(this, threadLoadMoreHomescreen, handlerLoadMoreHomescreen, loadMoreStatus.getThreadStatus());
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "destroy_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Shows the cached list only when it is newer than the last recorded refresh, so an older
     * cache never replaces fresher data already on screen.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, homescreenRequest.getCacheFile());
            String homeScreenCache = sharedPreferences.getValue(homescreenRequest.getCacheKey());
            long homeScreenCacheTimestamp = sharedPreferences.getTimestamp(homescreenRequest.getCacheKey());

            // For example, if the last refresh was recorded at time T and the cache was written
            // later, the cache is used; a cache written at or before T is ignored.
            if (homeScreenCache != null && !homeScreenCache.isEmpty() && homeScreenCacheTimestamp > initializeHomescreenStatus.getLastRefresh()) {
                // Taking the cache timestamp as lastRefresh makes resumeThreads measure the data's
                // age from when the cache was written, so a recent cache can skip the network.
                if (parseHomescreenJson(homeScreenCache))
                    initializeHomescreenStatus.setLastRefresh(homeScreenCacheTimestamp);
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_cachehomescreen", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The back gesture and pull-to-refresh are routed into the same finish and fetch paths used
     * elsewhere.
     */
    private void initializeClick() {
        try {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishActivity(WallpaperHomescreen.this);
                    } catch (Exception e) {
                        new ErrorHandler().report(WallpaperHomescreen.this, "WallpaperHomescreen", "handleOnBackPressed", e.getMessage(), 2, true, activityStatus);
                    }
                }
            });

            // Pull-to-refresh passes true, which selects the force-refresh interval and, in the
            // fetch, keeps the current list length as the request limit.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorHandler().report(this, "WallpaperHomescreen", "onRefresh", e.getMessage(), 2, true, activityStatus);
                }
            });
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_click", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Returns true for any non-empty JSON array text, even with zero elements, which leaves
     * homescreenList as a new empty list; a parse error keeps whatever was assigned before the
     * exception.
     */
    private boolean parseHomescreenJson(String json) {
        boolean result = false;

        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArrayHomeScreen = new JSONArray(json);

                // A new list replaces the old one, so a first-page load always starts fresh rather
                // than merging with loaded pages.
                homescreenList = new ArrayList<>();
                for (int i = 0; i < jsonArrayHomeScreen.length(); i++) {
                    JSONObject jsonObjectHomeScreen = jsonArrayHomeScreen.getJSONObject(i);
                    HomescreenCard2 itemHomeScreen = homescreenUtility.fromJson(jsonObjectHomeScreen, null);
                    homescreenList.add(itemHomeScreen);
                }
                result = true;
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activityStatus);
        }
        return result;
    }

    /**
     * Builds the base request that both fetch paths clone, adding their own limit and offset
     * parameters; it needs the wallpaper from the extras, so it must run after that is read.
     */
    private void initializeHomescreenVars() {
        try {
            homescreenRequest = new app.request.RequestBuilder(this);
            homescreenRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_wallpaperhomescreen"));
            homescreenRequest.addParam(new RequestParam("wallpaper", wallpaper.getId()));
            // Adding the wallpaper id to the file name gives each wallpaper its own cache, so
            // switching wallpapers never shows another one's cards.
            homescreenRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpaperhomescreen_file) + wallpaper.getId());
            homescreenRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpaperhomescreen_key));
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_homescreenvars", ex.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Called after every fetch and cache read; it rebuilds the adapter each time and always stops
     * the refresh spinner.
     */
    private void initializeLayout() {
        try {
            Parcelable mediaListState = null;
            swipeRefreshLayout.setRefreshing(false);
            // The old adapter's ads are destroyed before it is replaced, since the old adapter is
            // no longer referenced after this.
            if (adapter != null)
                adapter.destroyAds();
            if (homescreenList != null && !homescreenList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                textViewEmpty.setVisibility(View.GONE);
                // The layout manager's state is saved before the adapter is swapped, because
                // setting a new adapter would otherwise lose the scroll position.
                if (recyclerView.getLayoutManager() != null && layoutInitialized)
                    mediaListState = recyclerView.getLayoutManager().onSaveInstanceState();
                WallpaperHomescreenAdapter newAdapter = new WallpaperHomescreenAdapter(homescreenList, this);
                adapter = newAdapter;
                recyclerView.setAdapter(adapter);
                if (!layoutInitialized) {
                    layoutInitialized = true;
                    // The first time a list appears, the scroll to the top is posted 100 ms later,
                    // giving the RecyclerView time to lay out the new adapter.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else {
                    if (mediaListState != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(mediaListState);
                }
            } else {
                // An empty adapter is still installed so the RecyclerView does not keep the
                // previous adapter while hidden.
                ArrayList<HomescreenCard2> itemFeed = new ArrayList<HomescreenCard2>();
                WallpaperHomescreenAdapter newAdapter = new WallpaperHomescreenAdapter(itemFeed, this);
                adapter = newAdapter;
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                textViewEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_layout", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Rebuilds all per-user state: the user id, list, thread references and statuses. The request
     * must be built before the cache is read because initializeCache uses its file and key.
     */
    private void initializeSignInVars() {
        try {
            if (signIn.isSignedIn())
                lastSignInId = signIn.getUserId();
            else
                lastSignInId = "";

            // The thread fields and statuses are replaced, not stopped, so callers run
            // destroyThreads first when threads may exist, as reinitialize does.
            homescreenList = null;
            threadInitializeHomescreen = null;
            initializeHomescreenStatus = new threads.ThreadStatus();
            threadLoadMoreHomescreen = null;
            loadMoreStatus = new threads.LoadMoreState();
            refreshCache = false;
            initializeHomescreenVars();
            initializeCache();
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_signinvar", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Creates helpers, wires the toolbar, RecyclerView and trackers, reads the wallpaper from the
     * intent, then loads per-user state; fetching itself starts later from onResume.
     */
    private void initializeVars() {
        try {
            signIn = new app.session.SignInManager(this);
            httpUtility = new app.http.RequestService(this);
            wallpaperUtility = new app.item.WallpaperUtility(this);
            homescreenUtility = new app.homescreen.HomescreenUtility(this);
            activityStatus = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_wallpaperhomescreen);
            setSupportActionBar(toolbar);
            setTitle(R.string.homescreen);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_wallpaperhomescreen);
            // The spinner shows from the start and is turned off by initializeLayout, or by
            // resumeThreads when a manual refresh finds nothing to do.
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_wallpaperhomescreen);
            recyclerView.setHasFixedSize(true);
            // With no item animator, the frequent adapter swaps in initializeLayout replace the
            // content without animated changes.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(homescreenUtility.createLayoutManager());

            adapter = null;
            layoutInitialized = false;
            textViewEmpty = findViewById(R.id.textviewempty_wallpaperhomescreen);

            wallpaperUpdateTracker = new app.item.WallpaperRefresh(this);
            homescreenUpdateTracker = new app.homescreen.HomescreenRefresh(this);
            signInUpdateTracker = new app.session.UserRefresh(this);

            Bundle extras = getIntent().getExtras();
            // The wallpaper is built from the extras only when they carry an "id" string;
            // otherwise it stays null and the validity check below finishes the screen.
            if (extras != null) {
                if (extras.getString("id") != null)
                    wallpaper = wallpaperUtility.fromBundle(extras);
            }

            // Per-user state and the cache are only loaded for a valid wallpaper, because the
            // request and cache file both depend on its id.
            if (wallpaperUtility.isValid(wallpaper))
                initializeSignInVars();
            else
                FinishUtility.finishActivity(this);

            analytics.ScreenTracker firebaseAnalytics = new analytics.ScreenTracker(this);
            firebaseAnalytics.logScreen("WallpaperHomescreen");
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "initialize_var", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Appends valid parsed items one by one, each checked against the whole list by id. When one
     * matches, the duplicate flag is set and false is returned; items appended earlier in this
     * array stay in the list.
     */
    private boolean parseLoadMoreJson(String json) {
        boolean result = false;

        try {
            if (homescreenList != null && json != null && !json.isEmpty()) {
                JSONArray jsonArrayHomeScreen = new JSONArray(json);
                HomescreenCard2 itemHomeScreen;

                for (int i = 0; i < jsonArrayHomeScreen.length(); i++) {
                    JSONObject jsonObjectHomeScreen = jsonArrayHomeScreen.getJSONObject(i);
                    itemHomeScreen = homescreenUtility.fromJson(jsonObjectHomeScreen, null);

                    if (homescreenUtility.isValid(itemHomeScreen)) {
                        // Each new item is compared with every existing one, so a page of n items
                        // over a list of m costs about n times m id comparisons.
                        for (int actionPosition = 0; actionPosition < homescreenList.size(); actionPosition++) {
                            HomescreenCard2 tmpHomeScreen = (HomescreenCard2) homescreenList.get(actionPosition);
                            if (homescreenUtility.isValid(tmpHomeScreen)) {
                                if (tmpHomeScreen.getId().equals(itemHomeScreen.getId()))
                                    loadMoreStatus.setDuplicateFound(true);
                            }
                        }

                        // Once set, the duplicate flag also stops the retry in
                        // runnableLoadMoreHomescreen and keeps loadMoreHomescreen idle until a new
                        // LoadMoreState is created.
                        if (loadMoreStatus.isDuplicateFound())
                            return false;
                        else
                            homescreenList.add(itemHomeScreen);
                    }
                }
                result = true;
            }
        } catch (Exception ex) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "loadmore_homescreenjsonarray", ex.getMessage(), 1, false, activityStatus);
        }
        return result;
    }

    /**
     * Rebuilds the screen for a new user: stops both threads, clears the list view behind the
     * spinner, and starts a fetch for the new user.
     */
    private void reinitialize(boolean issueRefresh) {
        try {
            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            // A new layout manager drops the old user's scroll position, and layoutInitialized is
            // left as it is.
            recyclerView.setLayoutManager(homescreenUtility.createLayoutManager());
            if (adapter != null)
                adapter.destroyAds();
            ArrayList<HomescreenCard2> itemHomeScreen = new ArrayList<HomescreenCard2>();
            WallpaperHomescreenAdapter newAdapter = new WallpaperHomescreenAdapter(itemHomeScreen, this);
            adapter = newAdapter;
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            textViewEmpty.setVisibility(View.GONE);
            // Resets lastSignInId to the new user, so the checkSignIn inside the following
            // resumeThreads call passes instead of looping.
            initializeSignInVars();
            resumeThreads(issueRefresh);
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "reinitialize", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Starts a first-page fetch when the data is too old or a tracker, such as a wallpaper,
     * homescreen or user update, is newer than the last load. A manual refresh with nothing to do
     * only stops the spinner.
     */
    private void resumeThreads(boolean issueRefresh) {
        try {
            // A false result means a user change already triggered reinitialize, which calls this
            // method again itself.
            if (checkSignIn(issueRefresh)) {
                if (wallpaperUtility.isValid(wallpaper)) {
                    int refreshMinutes;

                    if (issueRefresh)
                        refreshMinutes = getResources().getInteger(R.integer.serverurl_force_refresh);
                    else
                        refreshMinutes = getResources().getInteger(R.integer.serverurl_refresh);

                    // The cache is read before the age check, so a cache newer than the last
                    // refresh can update lastRefresh and avoid an unneeded fetch.
                    if (refreshCache) {
                        refreshCache = false;
                        initializeCache();
                    }

                    // The interval resource is compared directly with elapsed milliseconds. A
                    // fetch starts only when no first-page thread is running and either that time
                    // has passed or any tracker's last edit or update is newer than the last
                    // refresh.
                    if (!initializeHomescreenStatus.isRunning() && (System.currentTimeMillis() - initializeHomescreenStatus.getLastRefresh() > refreshMinutes || wallpaperUpdateTracker.getLastEditRefresh() > initializeHomescreenStatus.getLastRefresh() || homescreenUpdateTracker.getLastEditRefresh() > initializeHomescreenStatus.getLastRefresh() || signInUpdateTracker.getLastUpdate() > initializeHomescreenStatus.getLastRefresh())) {
                        threads.ThreadUtility.destroyThread(this, threadInitializeHomescreen, handlerInitializeHomescreen, initializeHomescreenStatus);
                        threads.ThreadUtility.destroyThread(this, threadLoadMoreHomescreen, handlerLoadMoreHomescreen, loadMoreStatus.getThreadStatus());
                        threadInitializeHomescreen = new Thread(runnableInitializeHomescreen(false));
                        threadInitializeHomescreen.start();
                    } else {
                        // Without a fetch, nothing else would reach initializeLayout to stop the
                        // spinner that the pull gesture started.
                        if (issueRefresh)
                            swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    FinishUtility.finishActivity(this);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "resume_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Fetches the first page and, on success, replaces homescreenList and caches the raw response;
     * it returns false for an empty reply or a parse failure so the runnable can retry.
     */
    private boolean runInitializeHomescreen(boolean issueRefresh) {
        boolean result = false;

        try {
            int homeScreenLimit;
            // On a forced refresh the limit grows to the loaded count: with a page size of 20 and
            // 45 items shown, the request asks for 45, so the reloaded list keeps its length;
            // otherwise it asks for 20.
            if (homescreenList != null && homescreenList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && issueRefresh)
                homeScreenLimit = homescreenList.size();
            else
                homeScreenLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The base request is cloned so that adding a limit here does not add to the shared
            // parameters used by later requests.
            ArrayList<RequestParam> httpBodyHomeScreen = homescreenRequest.clone().getParams();
            httpBodyHomeScreen.add(new RequestParam("limit", String.valueOf(homeScreenLimit)));

            // Runs on the background thread that called this method, so the network call blocks
            // that thread, not the main thread.
            String resultJson = httpUtility.executeRequest(httpBodyHomeScreen, true);
            if (resultJson != null && !resultJson.isEmpty()) {
                if (parseHomescreenJson(resultJson)) {
                    cacheJson(resultJson);
                    result = true;
                }
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "run_initializehomescreen", e.getMessage(), 1, false, activityStatus);
        }
        return result;
    }

    /**
     * Requests the next page using the current list size as the offset; it does nothing and
     * returns false when the list is null or empty.
     */
    private boolean runLoadMoreHomescreen() {
        boolean result = false;

        try {
            if (homescreenList != null && !homescreenList.isEmpty()) {
                ArrayList<RequestParam> httpBodyHomeScreen = homescreenRequest.clone().getParams();
                // With 40 items loaded and a page size of 20, this asks for items starting after
                // the first 40, twenty at a time.
                httpBodyHomeScreen.add(new RequestParam("lastlimit", String.valueOf(homescreenList.size())));
                httpBodyHomeScreen.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String resultJson = httpUtility.executeRequest(httpBodyHomeScreen, true);
                if (resultJson != null && !resultJson.isEmpty()) {
                    if (parseLoadMoreJson(resultJson)) {
                        // After a successful append the whole list is rewritten to the cache,
                        // replacing the first-page-only JSON stored by cacheJson.
                        cacheItems();
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "run_loadmorehomescreen", e.getMessage(), 1, false, activityStatus);
        }
        return result;
    }

    /**
     * Builds a fresh Runnable per thread so the issueRefresh flag chosen by the caller travels
     * with it.
     */
    private Runnable runnableInitializeHomescreen(boolean issueRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                initializeHomescreenStatus.setRunning(true);
                if (runInitializeHomescreen(issueRefresh))
                    bundle.putInt("action", 0);
                else {
                    // One retry after a pause of serverurl_sleep milliseconds; both attempts use
                    // the same issueRefresh and therefore the same limit.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeHomescreen(issueRefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                message.setData(bundle);
                handlerInitializeHomescreen.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handlerInitializeHomescreen.sendMessage(message);
                new ErrorHandler().report(this, "WallpaperHomescreen", "runnable_initializehomescreen", e.getMessage(), 1, false, activityStatus);
            }
            // Cleared after the message is sent, so isRunning stays true until this thread
            // finishes.
            initializeHomescreenStatus.setRunning(false);
        };
    }

    /**
     * Public entry for loading the next page; it starts a load-more thread only when allowed by
     * the running flags, the end-of-list timestamp and the failure state.
     */
    public void loadMoreHomescreen() {
        try {
            // The load-more timestamp is only set when a page came back short, so after the list
            // end is reached, loading stays off until serverurl_refresh elapses or a tracker
            // reports a newer edit.
            if (!loadMoreStatus.getThreadStatus().isRunning() && !initializeHomescreenStatus.isRunning() && (System.currentTimeMillis() - loadMoreStatus.getThreadStatus().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || wallpaperUpdateTracker.getLastEditRefresh() > loadMoreStatus.getThreadStatus().getLastRefresh() || homescreenUpdateTracker.getLastEditRefresh() > loadMoreStatus.getThreadStatus().getLastRefresh() || signInUpdateTracker.getLastUpdate() > loadMoreStatus.getThreadStatus().getLastRefresh())) {

                // After a failed page the first call only clears the failed flag and the next call
                // retries, which stops repeated scrolling from firing requests back to back; a
                // duplicate keeps loading off until the first page reloads.
                if (!loadMoreStatus.isFailed() && !loadMoreStatus.isDuplicateFound()) {
                    threads.ThreadUtility.destroyThread(this, threadInitializeHomescreen, handlerInitializeHomescreen, initializeHomescreenStatus);
                    threads.ThreadUtility.destroyThread(this, threadLoadMoreHomescreen, handlerLoadMoreHomescreen, loadMoreStatus.getThreadStatus());
                    threadLoadMoreHomescreen = new Thread(runnableLoadMoreHomescreen);
                    threadLoadMoreHomescreen.start();
                } else
                    loadMoreStatus.setFailed(false);
            }
        } catch (Exception e) {
            new ErrorHandler().report(this, "WallpaperHomescreen", "loadmore_homescreen", e.getMessage(), 0, true, activityStatus);
        }
    }

    // state 0: pause, 1: destroy, 2: resume
    public void setBannerState(RecyclerView localRecyclerView, int state) {
        // Only children currently attached to the RecyclerView are visited, so banner holders that
        // are off screen or recycled are not paused, resumed or destroyed here.
        if (localRecyclerView != null) {
            try {
                // Holders that are not BannerViewHolder and any state other than 0, 1 or 2 are
                // skipped without error.
                for (int i = 0; i < localRecyclerView.getChildCount(); i++) {
                    View itemView = localRecyclerView.getChildAt(i);
                    if (itemView != null) {
                        RecyclerView.ViewHolder viewHolder = localRecyclerView.getChildViewHolder(itemView);
                        if (viewHolder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) viewHolder;

                            switch (state) {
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
            } catch (Exception e) {
                new ErrorHandler().report(this, "WallpaperHomescreen", "handle_viewholderbanner", e.getMessage(), 0, true, activityStatus);
            }
        }
    }
}

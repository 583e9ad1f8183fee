/*
 * Shows a grid of wallpapers for the signed-in user. It loads a cached JSON copy first, then
 * refreshes from the server on a background thread. There are two workers: a refresh worker that
 * replaces the whole list, and a load-more worker that appends one page. Each worker reports back
 * by posting a Message whose "action" is 0 for success or 1 for failure to a main-looper Handler,
 * which rebuilds the adapter through initializeLayout. The wallpapers list, the RefreshState
 * loadStatus and the LoadMoreState pagingState are shared between threads; their running flags and
 * refresh times decide when a new fetch may start. On each resume the sign-in id captured at setup
 * is compared with the current one, and any change resets everything through reinitialize.
 */
package app.wallpaper.ui;

import app.core.TimestampedPreferences;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ErrorLogger;
import app.http.RequestParam;
import app.item.Wallpaper;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Nearly every method reads fields of the host activity (userSession, storageHelper,
 * serverRequest, updateTracker, sessionHelper), so the fragment only works when attached to that
 * activity type.
 */
public class WallpaperTabFragment extends Fragment {

    /**
     * Set in onAttach by casting the attach context; it supplies the session, helpers and refresh
     * timestamps used throughout.
     */
    private com.garmera.creative.wallpaper.WallpaperActivity activity;

    private View rootView;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView wallpaperRecycler;

    /**
     * False until the first non-empty list is shown. From then on initializeLayout keeps the
     * scroll position across adapter swaps instead of scrolling to the top.
     */
    private boolean layoutReady;

    private TextView emptyText;

    /**
     * Id of the user signed in when the state was last set up, or an empty string when signed out;
     * checkSignInChanged compares the current session against it.
     */
    private String lastSignInId;

    private Thread refreshThread;

    private Thread loadMoreThread;

    /**
     * Holds the load-more failed and duplicate flags plus its own RefreshState. A successful full
     * refresh replaces it, so flags set against the old list do not carry over.
     */
    private LoadMoreState pagingState;

    /**
     * Stays null until the first parse. Parse and append assign a whole new list rather than
     * editing the one the adapter holds. Worker threads assign it, and the main thread reads it.
     */
    private ArrayList wallpapers;

    public RequestBuilder wallpaperRequest;

    /**
     * Running flag of the refresh worker, plus the time of the last successful full load or of the
     * cached data that was shown.
     */
    public RefreshState loadStatus;

    /**
     * When set, the next resumeThreads reloads the cached list before deciding whether a network
     * fetch is needed.
     */
    public boolean cacheReloadPending;

    @Override
    public void onAttach(Context context) {
        try {
            activity = (com.garmera.creative.wallpaper.WallpaperActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        // The cast runs before the super call, so activity is already set when any later lifecycle
        // method reads it.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.wallpaper_tab, container, false);
            // Views are looked up first because initializeClicks attaches listeners to them.
            initializeViews();
            initializeClicks();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }
        // Reached only when inflation or setup threw, so the fragment then has no view.
        return null;
    }

    private void initializeViews() {
        try {
            refreshLayout = rootView.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner shows from the start; initializeLayout clears it once data, or the lack
            // of it, is known.
            refreshLayout.setRefreshing(true);
            wallpaperRecycler = rootView.findViewById(R.id.recyclerview_wallpapertab);
            wallpaperRecycler.setHasFixedSize(true);
            // With no item animator, replacing the adapter on every update does not play change
            // animations.
            wallpaperRecycler.setItemAnimator(null);
            wallpaperRecycler.setLayoutManager(activity.storageHelper.createLayoutManager());
            // Starting false makes the first populated layout scroll to the top instead of
            // restoring a saved state.
            layoutReady = false;
            emptyText = rootView.findViewById(R.id.textviewempty_wallpapertab);
            // Runs last because it may call initializeLayout, which needs every view above.
            initializeSignInVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeClicks() {
        try {
            refreshLayout.setOnRefreshListener(() -> {
                try {
                    // A pull forces a fetch in this tab and in the host activity alike.
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperTab3", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
            emptyText.setOnClickListener(v -> {
                try {
                    // Only signed-out users are sent to sign-in; when signed in the empty text
                    // shows a different message and a tap does nothing.
                    if (!activity.userSession.isSignedIn())
                        startActivity(new Intent(activity, SignInActivity.class));
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperTab3", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Workers are stopped first so no handler message arrives for a fragment being torn
            // down.
            stopThreads();
            activity.handleBannerViewHolders(wallpaperRecycler, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(wallpaperRecycler, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // A non-forced resume fetches only when the data is stale or one of the activity's
            // change timestamps is newer than the last load.
            resumeThreads(false);
            activity.handleBannerViewHolders(wallpaperRecycler, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * Runs on the main thread after the refresh worker finishes. The worker has already put the
     * new list into wallpapers, so this handler only stamps time, resets paging and redraws.
     */
    private final Handler initialHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // Stamping the time here sets the staleness clock that resumeThreads
                        // checks against serverurl_refresh.
                        loadStatus.setRefreshTime(System.currentTimeMillis());
                        // A fresh paging state clears flags left from the previous list, so
                        // scrolling can load pages again.
                        pagingState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "WallpaperTab3", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }
                // Runs for both outcomes, so the spinner always stops and the current list or the
                // empty message is shown.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab3", "handler_initializewallpaper", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles the result of one load-more page on the main thread.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // Failed is set first and cleared only on success with a non-empty list. Action 1,
                // an empty list or an exception after this line all leave paging marked failed.
                // loadMore then clears the flag on its next call instead of fetching, so a failure
                // skips exactly one trigger.
                pagingState.setFailed(true);
                switch (action) {
                    case 0:
                        if (wallpapers != null && !wallpapers.isEmpty()) {
                            int oldSize = bundle.getInt("wallpapersizebefore");
                            // A short page means the end of the list was reached. If the limit
                            // were 20, 40 items before and 47 after gives 7, which is below 20, so
                            // the paging time is stamped. loadMore then waits for the refresh
                            // interval or a newer change timestamp.
                            if (wallpapers.size() - oldSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                pagingState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            pagingState.setFailed(false);
                        }
                        break;
                    case 1:
                        // An overlapping page means the server list has shifted. Both workers are
                        // stopped and a full refresh is started with isRefresh true, so the
                        // request covers every item already loaded.
                        if (pagingState.isDuplicate()) {
                            ThreadHelper.destroyThread(activity, refreshThread, initialHandler, loadStatus);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                            refreshThread = new Thread(createFetchRunnable(true));
                            refreshThread.start();
                        } else {
                            // Any other failure is only logged; the failed flag set above
                            // throttles the next attempt.
                            new ErrorLogger().logError(activity, "WallpaperTab3", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab3", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }

    };

    private void stopThreads() {
        try {
            ThreadHelper.destroyThread(activity, refreshThread, initialHandler, loadStatus);
            // Both workers are passed to ThreadHelper together with the handler and state each one
            // reports to.
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets all data state for the current session. Signed in: it builds the request and shows
     * cached data. Signed out: it shows the empty layout with the sign-in prompt.
     */
    private void initializeSignInVars() {
        try {
            if (activity.userSession.isSignedIn())
                lastSignInId = activity.userSession.getId();
            else
                lastSignInId = "";
            // The list and both state objects are recreated, so the cache check below compares
            // against a fresh refresh time.
            wallpapers = null;
            refreshThread = null;
            loadStatus = new RefreshState();
            loadMoreThread = null;
            pagingState = new LoadMoreState();
            cacheReloadPending = false;
            if (activity.userSession.isSignedIn()) {
                initializeRequest();
                // Cache first, so something appears before any network call; the fetch itself
                // starts later from resumeThreads.
                loadCachedWallpapers();
            } else {
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * The request and its cache key both carry activity.sortOrder, so each sort order reads and
     * writes its own cached list.
     */
    private void initializeRequest() {
        try {
            wallpaperRequest = new RequestBuilder(activity);
            wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_followingwallpaper"));
            wallpaperRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            wallpaperRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            // For example, sort order 1 stores under the configured key text followed by "1".
            wallpaperRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpapertab3_key) + activity.sortOrder);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_wallpapervars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Uses the cache only when its stored timestamp is newer than loadStatus's time, so it never
     * replaces data that was loaded more recently.
     */
    private void loadCachedWallpapers() {
        try {
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
            String jsonArray = timestampedPreferences.getString3(wallpaperRequest.getCacheKey());
            long cachedTimestamp = timestampedPreferences.getTimestamp(wallpaperRequest.getCacheKey());
            if (jsonArray != null && !jsonArray.isEmpty() && cachedTimestamp > loadStatus.getRefreshTime()) {
                // The refresh time moves up only when the JSON parsed. That newer time can let
                // resumeThreads skip an immediate fetch.
                if (parseWallpapers(jsonArray))
                    loadStatus.setRefreshTime(cachedTimestamp);
                // Rebuilt even when parsing failed, so the view matches whatever wallpapers now
                // holds.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Every call builds a new adapter around the current list; an adapter is never updated in
     * place.
     */
    private void initializeLayout() {
        try {
            refreshLayout.setRefreshing(false);
            if (wallpapers != null && !wallpapers.isEmpty()) {
                wallpaperRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                Parcelable currentState;
                // Scroll state is saved only after the first population; before that there is no
                // position worth keeping.
                if (wallpaperRecycler.getLayoutManager() != null && layoutReady)
                    currentState = wallpaperRecycler.getLayoutManager().onSaveInstanceState();
                else
                    currentState = null;
                WallpaperGridAdapter adapter = new WallpaperGridAdapter(wallpapers, activity, this);
                wallpaperRecycler.setAdapter(adapter);
                if (!layoutReady) {
                    layoutReady = true;
                    // On first display the scroll to position 0 is posted with a 100 ms delay, so
                    // it runs after this call has returned and the new adapter is in place.
                    wallpaperRecycler.postDelayed(() -> wallpaperRecycler.smoothScrollToPosition(0), 100);
                } else if (currentState != null) {
                    // On later updates the saved state is restored, so swapping the adapter does
                    // not jump back to the top.
                    wallpaperRecycler.getLayoutManager().onRestoreInstanceState(currentState);
                }
            } else {
                // An empty adapter drops the old items. INVISIBLE keeps the list's layout space
                // while the message is shown.
                WallpaperGridAdapter adapter = new WallpaperGridAdapter(new ArrayList(), activity, this);
                wallpaperRecycler.setAdapter(adapter);
                wallpaperRecycler.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                if (activity.userSession.isSignedIn())
                    emptyText.setText(getResources().getText(R.string.wallpaper_empty));
                else
                    emptyText.setText(getResources().getText(R.string.wallpaper_emptyfriends_signin));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Returns true when the session is unchanged and the caller may go on, and false after a
     * reset. For example, with "a" stored and the user now signed out, "" differs from "a" and
     * reinitialize runs. Its nested resumeThreads call finds the ids equal, because
     * initializeSignInVars has just updated lastSignInId, so there is no loop.
     */
    private boolean checkSignInChanged(boolean forceRefresh) {
        try {
            String signInId = "";
            if (activity.userSession.isSignedIn())
                signInId = activity.userSession.getId();
            if (!lastSignInId.equals(signInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }
        // An exception also counts as unchanged, so the caller goes on with its checks.
        return true;
    }

    /**
     * A pull uses the force-refresh interval and a resume uses the normal one.
     */
    private void resumeThreads(boolean forceRefresh) {
        try {
            if (checkSignInChanged(forceRefresh)) {
                if (activity.userSession.isSignedIn()) {
                    final int serverUrlRefresh;
                    if (forceRefresh)
                        serverUrlRefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    else
                        serverUrlRefresh = getResources().getInteger(R.integer.serverurl_refresh);
                    // The cache is reloaded before the staleness test because a newer cache raises
                    // loadStatus's time and can make the fetch unnecessary.
                    if (cacheReloadPending) {
                        cacheReloadPending = false;
                        loadCachedWallpapers();
                    }
                    // A fetch starts only if no refresh is running and any of these holds: the
                    // interval has passed since the last load, or an edit, follower or blocked
                    // timestamp is newer than it. For example, with a 60000 ms interval and a load
                    // 90000 ms ago, it fetches.
                    if (!loadStatus.isRunning() && (System.currentTimeMillis() - loadStatus.getRefreshTime() > serverUrlRefresh || activity.updateTracker.getLastEditRefresh() > loadStatus.getRefreshTime() || activity.sessionHelper.getLastFollowerRefresh() > loadStatus.getRefreshTime() || activity.sessionHelper.getLastBlockedRefresh() > loadStatus.getRefreshTime())) {
                        ThreadHelper.destroyThread(activity, refreshThread, initialHandler, loadStatus);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                        refreshThread = new Thread(createFetchRunnable(forceRefresh));
                        refreshThread.start();
                        // Returning keeps the spinner on until initialHandler runs
                        // initializeLayout.
                        return;
                    }
                }
                // A pull that starts no fetch (data still fresh, a refresh already running, or
                // signed out) must stop the spinner here, since no handler will.
                if (forceRefresh) {
                    refreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Replaces the whole list with one built from the JSON array. It returns true even for "[]",
     * which leads to the empty message. Unlike append, it does not filter items by validity.
     */
    private boolean parseWallpapers(String jsonString) {
        try {
            if (jsonString != null && !jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);
                wallpapers = new ArrayList();
                Wallpaper wallpaper;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    wallpaper = activity.storageHelper.wallpaperFromJson(jsonObject, null);
                    wallpapers.add(wallpaper);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    private boolean fetchWallpapers(boolean isRefresh) {
        try {
            final int limit;
            // A refresh with more items than one page asks for as many as are loaded, so
            // scrolled-in pages survive. With a limit of 20: a refresh with 45 loaded requests 45,
            // a refresh with 15 loaded requests 20, and a non-refresh always requests 20.
            if (wallpapers != null && wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && isRefresh)
                limit = wallpapers.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // The limit is added to the params list from the cloned request.
            ArrayList requestParams = wallpaperRequest.clone().getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(limit)));
            String result = activity.serverRequest.executeRequest(requestParams, true);
            if (result != null && !result.isEmpty() && parseWallpapers(result)) {
                // The raw response is cached as-is, and only after it parsed.
                saveCache(result);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "run_initializewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Runs a full fetch with one retry after the configured sleep, then posts the outcome to
     * initialHandler.
     */
    private Runnable createFetchRunnable(boolean isRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // The running flag blocks resumeThreads and loadMore from starting another fetch
                // while this one runs.
                loadStatus.setRunning(true);
                if (fetchWallpapers(isRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchWallpapers(isRefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                msg.setData(bundle);
                initialHandler.sendMessage(msg);
            } catch (Exception e) {
                // An exception, including an interrupted sleep, still posts action 1, so the
                // handler rebuilds the layout and the spinner stops.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initialHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "WallpaperTab3", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
            }
            loadStatus.setRunning(false);
        };
    }

    /**
     * Invalid items in the page are skipped without error. Returns false on an overlap or an
     * exception, and true otherwise, including for an empty page.
     */
    private boolean appendWallpapers(String jsonString) {
        try {
            if (wallpapers != null && jsonString != null && !jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);
                // The page is added to a copy that then replaces the list, so the shown adapter's
                // list is never changed by this worker.
                ArrayList updated = new ArrayList(wallpapers);
                Wallpaper wallpaper;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    wallpaper = activity.storageHelper.wallpaperFromJson(jsonObject, null);
                    if (activity.storageHelper.isValidWallpaper(wallpaper)) {
                        // Each new item is checked against every item already held, the ones added
                        // earlier in this page included.
                        for (int j = 0; j < updated.size(); j++) {
                            Wallpaper existingWallpaper = (Wallpaper) updated.get(j);
                            // Any match on id with an existing item marks the page as a
                            // duplicate. Items appended before the match stay in memory, but the
                            // cache is not updated.
                            if (activity.storageHelper.isValidWallpaper(existingWallpaper) && existingWallpaper.getId().equals(wallpaper.getId())) {
                                pagingState.setDuplicate(true);
                            }
                        }
                        if (pagingState.isDuplicate()) {
                            wallpapers = updated;
                            return false;
                        }
                        updated.add(wallpaper);
                    }
                }
                wallpapers = updated;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * lastlimit sends the current count as the starting offset; for example, 40 loaded requests
     * items after the first 40, up to one page.
     */
    private boolean fetchMoreWallpapers() {
        try {
            if (wallpapers != null && !wallpapers.isEmpty()) {
                ArrayList requestParams = wallpaperRequest.clone().getParams();
                requestParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String result = activity.serverRequest.executeRequest(requestParams, true);
                if (result != null && !result.isEmpty() && appendWallpapers(result)) {
                    // The response holds one page only, so the cache is rewritten from the full
                    // merged list instead of being saved raw.
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Appends one page on a worker thread and posts the result to loadMoreHandler.
     */
    private final Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                pagingState.getRefreshState().setRunning(true);
                if (wallpapers != null) {
                    // The size before the fetch is sent to the handler so it can tell how many
                    // items arrived.
                    int sizeBefore = wallpapers.size();
                    if (fetchMoreWallpapers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", sizeBefore);
                    } else if (!pagingState.isDuplicate()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreWallpapers()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", sizeBefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                    // When wallpapers is null, no message is posted and no handler runs.
                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "WallpaperTab3", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
            }
            pagingState.getRefreshState().setRunning(false);
        }

    };

    public void loadMore() {
        try {
            // Starts only when neither worker is running and the paging time is older than the
            // refresh interval or older than an activity change timestamp. The paging time is
            // stamped only on a short page, so after a full page the next trigger can fetch again.
            if (!pagingState.getRefreshState().isRunning() && !loadStatus.isRunning() && (System.currentTimeMillis() - pagingState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.updateTracker.getLastEditRefresh() > pagingState.getRefreshState().getRefreshTime() || activity.sessionHelper.getLastFollowerRefresh() > pagingState.getRefreshState().getRefreshTime() || activity.sessionHelper.getLastBlockedRefresh() > pagingState.getRefreshState().getRefreshTime())) {
                if (!pagingState.isFailed() && !pagingState.isDuplicate()) {
                    // Both workers are stopped before the new one starts, so only one fetch writes
                    // wallpapers at a time.
                    ThreadHelper.destroyThread(activity, refreshThread, initialHandler, loadStatus);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    // A failed or duplicate state starts no fetch. Only the failed flag is
                    // cleared; the duplicate flag stays until a refresh replaces pagingState.
                    pagingState.setFailed(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "loadmore_wallpaper", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Serializes each held item through wallpaperToJson and stores the whole array under the
     * request's cache key.
     */
    private void updateCache() {
        try {
            if (wallpapers != null) {
                JSONArray storedArray = new JSONArray();
                for (int i = 0; i < wallpapers.size(); i++) {
                    storedArray.put(activity.storageHelper.wallpaperToJson((Wallpaper) wallpapers.get(i)));
                }
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
                timestampedPreferences.putString(wallpaperRequest.getCacheKey(), storedArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the server text verbatim, since after a full fetch it already matches the whole list.
     */
    private void saveCache(String result) {
        try {
            if (result != null && !result.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
                timestampedPreferences.putString(wallpaperRequest.getCacheKey(), result);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Clears the view and state, then resumes. It is public and is also called when
     * checkSignInChanged sees a different user.
     */
    public void reinitialize(boolean forceRefresh) {
        try {
            stopThreads();
            refreshLayout.setRefreshing(true);
            // A new layout manager drops the previous user's scroll position.
            wallpaperRecycler.setLayoutManager(activity.storageHelper.createLayoutManager());
            WallpaperGridAdapter adapter = new WallpaperGridAdapter(new ArrayList(), activity, this);
            wallpaperRecycler.setAdapter(adapter);
            wallpaperRecycler.setVisibility(View.INVISIBLE);
            // The empty text stays hidden while the spinner runs, so no message appears before the
            // new data state is known.
            emptyText.setVisibility(View.GONE);
            initializeSignInVars();
            resumeThreads(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab3", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

}

/*
 * Shows, in a pull-to-refresh list, the wallpapers returned by the
 * wallpaper/get_followingwallpaper request for the signed-in user, or a sign-in prompt when signed
 * out. A worker thread sends the request, parses the JSON into the wallpapers list and posts an
 * action code to a main-looper Handler, which records the outcome and rebuilds the RecyclerView
 * adapter through initializeLayout. A second worker and handler pair fetches further pages with
 * lastlimit and limit parameters and stops when an id repeats. The response or the merged list is
 * kept under one TimestampedPreferences key and is shown first when it is newer than the last
 * refresh. resumeThreads, called from onResume and from a swipe, compares the stored sign-in id
 * with the current one and rebuilds all state when it differs, then starts a full fetch only when
 * the refresh timestamps show the data is stale.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.item.Wallpaper;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import app.request.RequestBuilder;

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

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingWallpaperTab extends Fragment {

    private View rootView;
    private BrowseWallpaperActivity activity;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView wallpaperList;
    /**
     * Starts false for each new view. The first adapter that has items sets it and scrolls to the
     * top; later rebuilds restore the saved scroll position instead.
     */
    private boolean initialScrollDone;
    private TextView emptyText;

    /**
     * User id of the account the current state was built for, or the empty string when signed out;
     * isSignInUnchanged compares it with the live sign-in.
     */
    private String lastSignInId;
    /**
     * Holds Wallpaper items, and null means nothing has been loaded for the current sign-in.
     * Workers replace the reference rather than change the list the adapter shows.
     */
    private ArrayList wallpapers;

    public RequestBuilder wallpaperRequest;
    /**
     * Refresh time and running flag of the full-load worker. Its refresh time is compared with the
     * edit, follower and block refresh times to decide whether the data is stale.
     */
    public RefreshState wallpaperCache;

    private Thread initializeThread;
    private Thread loadMoreThread;
    /**
     * Paging state: its own RefreshState plus failed and duplicate flags. Each successful full
     * load makes a new instance, which clears both flags.
     */
    private LoadMoreState loadMoreState;

    /**
     * Runs on the main thread with the full-load worker's result. Action 0 marks the data fresh,
     * action 1 logs the handler error, and both then rebuild the list, which also stops the
     * refresh spinner.
     */
    private final Handler initializeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        wallpaperCache.setRefreshTime(System.currentTimeMillis());
                        // A fresh LoadMoreState drops any duplicate or failed flag left over from
                        // paging the previous list.
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "handler_initializewallpaper", requireContext().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        break;
                    default:
                        break;
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Receives the paging worker's result on the main thread. Failed is set first and is cleared
     * only when the worker succeeded into a non-empty list, so after a failure the next
     * loadMoreWallpaper call only clears the flag.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                loadMoreState.setFailed(true);

                switch (action) {
                    case 0:
                        if (wallpapers != null && !wallpapers.isEmpty()) {
                            int wallpaperSizeBefore = bundle.getInt("wallpapersizebefore");
                            // Fewer new items than one page means no further page was returned, so
                            // stamping the paging refresh time holds off loadMoreWallpaper for the
                            // refresh interval. For example, with a page of 20, growing from 40 to
                            // 52 items adds 12, so paging is throttled.
                            if ((wallpapers.size() - wallpaperSizeBefore) < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());

                            loadMoreState.setFailed(false);
                        }
                        break;
                    case 1:
                        // On a repeated id both workers are stopped and the list is reloaded in
                        // full with forceRefresh, which asks for the whole current count when it
                        // exceeds one page.
                        if (loadMoreState.hasDuplicate()) {
                            ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, wallpaperCache);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initializeThread = new Thread(createInitializeRunnable(true));
                            initializeThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        }
                        break;
                    default:
                        break;
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Background paging worker. It tries once and, unless a duplicate stopped it, waits
     * serverurl_sleep ms and tries again. The size before the fetch travels in the message so the
     * handler can count the new items. When the list is null no message is sent and only the
     * running flag is reset.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);

                if (wallpapers != null) {
                    int wallpaperSizeBefore = wallpapers.size();

                    if (fetchMoreWallpapers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpaperSizeBefore);
                    } else if (!loadMoreState.hasDuplicate()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreWallpapers()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", wallpaperSizeBefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // An exception still reports action 1 so the handler rebuilds the layout.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            // Cleared after the message is sent, on success or failure, so loadMoreWallpaper can
            // start another worker.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Returns false after rebuilding everything through reinitialize when the current user id
     * differs from lastSignInId. Signing out yields the empty string, so sign-in, sign-out and an
     * account switch all count. Exceptions are logged and treated as unchanged.
     */
    private boolean isSignInUnchanged(boolean forceRefresh) {
        try {
            String currentSignInId = "";

            if (activity.signIn.isSignedIn())
                currentSignInId = activity.signIn.getUserId();

            if (!lastSignInId.equals(currentSignInId)) {
                // reinitialize calls resumeThreads, which calls back here; by then
                // initSignInVariables has stored the current id, so the second check passes and
                // the recursion ends.
                reinitialize(forceRefresh);
                return false;
            }

            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.activityStatus);
            return true;
        }
    }

    /**
     * Both workers are handed to ThreadHelper.destroyThread with their handler and running-state
     * object; errors are logged and ignored.
     */
    private void stopThreads() {
        try {

            ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, wallpaperCache);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "destroy_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Shows the stored response only when it is non-empty and its timestamp is newer than
     * wallpaperCache's refresh time. Adopting the cache timestamp as the refresh time lets
     * resumeThreads treat a recent cache as fresh and skip a network fetch until it ages past the
     * refresh interval.
     */
    private void loadCachedWallpapers() {
        try {
            TimestampedPreferences cache = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
            String cachedData = cache.getValue(wallpaperRequest.getCacheKey());
            long cacheTimestamp = cache.getTimestamp(wallpaperRequest.getCacheKey());

            if (cachedData != null && !cachedData.isEmpty() && cacheTimestamp > wallpaperCache.getRefreshTime()) {
                if (parseWallpapers(cachedData))
                    wallpaperCache.setRefreshTime(cacheTimestamp);
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    private void initListeners() {
        try {

            // A swipe uses the shorter force-refresh threshold, and resumeThreads stops the
            // spinner itself when no fetch is needed.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onRefresh", e.getMessage(), 2, true, activity.activityStatus);
                }
            });

            // The empty text acts as a sign-in button only while signed out; clicks while signed
            // in do nothing.
            emptyText.setOnClickListener(v -> {
                try {
                    if (!activity.signIn.isSignedIn())
                        startActivity(new Intent(activity, SignInActivity.class));
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_click", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Rebuilds the adapter from wallpapers and always stops the spinner. With items it shows the
     * list; otherwise it installs an empty adapter, hides the list and shows a message chosen by
     * sign-in state.
     */
    private void initializeLayout() {
        try {

            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && !wallpapers.isEmpty()) {

                wallpaperList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                //Stores the recyclerview instance state
                Parcelable listState = null;
                // The scroll state is read from the layout manager before the new adapter is set,
                // so the position can be put back after the swap.
                if (wallpaperList.getLayoutManager() != null && initialScrollDone) {
                    listState = wallpaperList.getLayoutManager().onSaveInstanceState();
                }

                //Instances the adapter and sets it to the recyclerview
                WallpaperAdapter2 wallpaperAdapter = new WallpaperAdapter2(wallpapers, activity, this);
                wallpaperList.setAdapter(wallpaperAdapter);

                if (!initialScrollDone) {
                    //Scroll top
                    initialScrollDone = true;
                    // The delayed post lets the new adapter lay out its items before the scroll
                    // runs.
                    wallpaperList.postDelayed(() -> {
                        wallpaperList.smoothScrollToPosition(0);
                    }, 100);
                } else {
                    //Restore the recyclerview instance state
                    if (listState != null) {
                        wallpaperList.getLayoutManager().onRestoreInstanceState(listState);
                    }
                }

            } else {
                // An empty adapter replaces any earlier one so no old items stay attached to the
                // hidden list.
                WallpaperAdapter2 wallpaperAdapter = new WallpaperAdapter2(new ArrayList(), activity, this);
                wallpaperList.setAdapter(wallpaperAdapter);

                wallpaperList.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                if (activity.signIn.isSignedIn())
                    emptyText.setText(requireContext().getText(R.string.wallpaper_empty));
                else
                    emptyText.setText(requireContext().getText(R.string.wallpaper_emptyfriends_signin));
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_layout", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Resets all per-account state: the list, both worker references, and new RefreshState and
     * LoadMoreState objects. Signed in, it builds the request and shows any fresher cache; signed
     * out, no request is built and the sign-in prompt is shown.
     */
    private void initSignInVariables() {
        try {

            if (activity.signIn.isSignedIn())
                lastSignInId = activity.signIn.getUserId();
            else
                lastSignInId = "";

            wallpapers = null;

            initializeThread = null;
            wallpaperCache = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            if (activity.signIn.isSignedIn()) {
                initWallpaperRequest();
                loadCachedWallpapers();
            } else {
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Called from onCreateView. The spinner is turned on here and stays on until initializeLayout
     * or resumeThreads turns it off.
     */
    private void initViews() {
        try {

            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            swipeRefresh.setRefreshing(true);

            wallpaperList = rootView.findViewById(R.id.recyclerview_browsewallpapertab);
            wallpaperList.setHasFixedSize(true);
            wallpaperList.setItemAnimator(null);
            wallpaperList.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            initialScrollDone = false;

            emptyText = rootView.findViewById(R.id.textviewempty_browsewallpapertab);

            initSignInVariables();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Replaces the whole list with a new one built from a JSON array, each element converted by
     * wallpaperUtility.fromJson. Returns true for any parsed array, including an empty one, and
     * false for null, empty or unparsable text.
     */
    private boolean parseWallpapers(String json) {
        try {

            if (json != null && !json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                wallpapers = new ArrayList<Wallpaper>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Wallpaper objectWallpaper = activity.wallpaperUtility.fromJson(object, null);

                    wallpapers.add(objectWallpaper);
                }

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;
    }

    /**
     * The request carries the endpoint name and order 1, and the cache key is the tab key string
     * with 1 appended.
     */
    private void initWallpaperRequest() {
        try {

            wallpaperRequest = new RequestBuilder(activity);
            wallpaperRequest.addParam(new RequestParam(requireContext().getString(R.string.httpbody_request), "wallpaper/get_followingwallpaper"));
            wallpaperRequest.addParam(new RequestParam("order", String.valueOf(1)));

            wallpaperRequest.setCacheFile(requireContext().getString(R.string.sharedpreferences_wallpapertab_file));
            wallpaperRequest.setCacheKey(requireContext().getString(R.string.sharedpreferences_wallpapertab3_key) + 1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Appends a JSON page to a copy of the list, skipping incoming items that fail isValid. Each
     * incoming id is compared with every valid item in the copy, including items added earlier
     * from this page. On the first repeat the duplicate flag is set, the items before it are kept
     * and false is returned, so the cache is not rewritten. For example, with A and B loaded and a
     * page of C, B, D, the list becomes A, B, C and D is dropped.
     */
    private boolean appendWallpapers(String json) {
        try {

            if (wallpapers != null && json != null && !json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                // The batch is added to a copy that then replaces the list, so the shown adapter's
                // list is never changed by this worker.
                ArrayList updated = new ArrayList(wallpapers);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Wallpaper objectWallpaper = activity.wallpaperUtility.fromJson(object, null);

                    if (activity.wallpaperUtility.isValid(objectWallpaper)) {
                        for (int j = 0; j < updated.size(); j++) {
                            Wallpaper listWallpaper = (Wallpaper) updated.get(j);

                            if (activity.wallpaperUtility.isValid(listWallpaper)) {
                                if (listWallpaper.getId().equals(objectWallpaper.getId()))
                                    loadMoreState.setDuplicate(true);
                            }
                        }

                        if (loadMoreState.hasDuplicate()) {
                            wallpapers = updated;
                            return false;
                        } else {
                            updated.add(objectWallpaper);
                        }
                    }
                }

                wallpapers = updated;

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;
    }

    /**
     * Full reset after a sign-in change: stops the workers, installs a new layout manager and an
     * empty adapter with the spinner on, rebuilds the per-account state, then runs the normal
     * resume check.
     */
    private void reinitialize(boolean forceRefresh) {
        try {

            stopThreads();

            swipeRefresh.setRefreshing(true);

            wallpaperList.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            WallpaperAdapter2 wallpaperAdapter = new WallpaperAdapter2(new ArrayList(), activity, this);
            wallpaperList.setAdapter(wallpaperAdapter);
            wallpaperList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            initSignInVariables();

            resumeThreads(forceRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "reinitialize", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Starts a full load only when signed in, no full load is running and the data is stale,
     * meaning older than the refresh interval or older than the last edit, follower or block
     * refresh. Starting a load returns early and leaves the spinner for the handler to stop.
     */
    private void resumeThreads(boolean forceRefresh) {
        try {

            if (isSignInUnchanged(forceRefresh)) {

                if (activity.signIn.isSignedIn()) {

                    // A forced call compares against serverurl_force_refresh, and a lifecycle
                    // resume against serverurl_refresh.
                    int refresh_time = forceRefresh ? requireContext().getResources().getInteger(R.integer.serverurl_force_refresh) : requireContext().getResources().getInteger(R.integer.serverurl_refresh);

                    if (!wallpaperCache.isRunning() && ((System.currentTimeMillis() - wallpaperCache.getRefreshTime()) > refresh_time || activity.wallpaperRefresh.getLastEditRefresh() > wallpaperCache.getRefreshTime() || activity.userRefresh.getLastFollowerRefresh() > wallpaperCache.getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > wallpaperCache.getRefreshTime())) {

                        ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, wallpaperCache);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        initializeThread = new Thread(createInitializeRunnable(forceRefresh));
                        initializeThread.start();

                        return;
                    }
                }

                // A swipe turned the spinner on, so when no fetch starts a forced call stops it
                // here.
                if (forceRefresh)
                    swipeRefresh.setRefreshing(false);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "resume_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Downloads the first page and replaces the list. The limit is normally serverurl_scrolllimit,
     * but on a forced refresh with more items loaded than that it is the current count, so a
     * refresh keeps what was already paged in: with a limit of 20 and 45 items shown, 45 are
     * requested. The raw response is cached only when it parses.
     */
    private boolean fetchWallpapers(boolean forceRefresh) {
        try {

            int scroll_limit = (wallpapers != null && wallpapers.size() > requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) ? wallpapers.size() : requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<RequestParam> WallpaperParams = wallpaperRequest.clone().getParams();
            WallpaperParams.add(new RequestParam("limit", String.valueOf(scroll_limit)));

            String wallpaperDownload = activity.httpClient.executeRequest(WallpaperParams, true);

            if (wallpaperDownload != null && !wallpaperDownload.isEmpty()) {
                if (parseWallpapers(wallpaperDownload)) {
                    saveCache(wallpaperDownload);
                    return true;
                }
            }


        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;
    }

    /**
     * Requests the next page with lastlimit set to the current count as the offset and limit set
     * to one page, so 40 loaded items give lastlimit 40. On success the merged list is written to
     * the cache; an empty or null list returns false without a request.
     */
    private boolean fetchMoreWallpapers() {
        try {

            if (wallpapers != null && !wallpapers.isEmpty()) {

                ArrayList<RequestParam> WallpaperParams = wallpaperRequest.clone().getParams();
                WallpaperParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                WallpaperParams.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String wallpaperDownload = activity.httpClient.executeRequest(WallpaperParams, true);

                if (wallpaperDownload != null && !wallpaperDownload.isEmpty()) {
                    if (appendWallpapers(wallpaperDownload)) {
                        updateCache();
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;
    }

    /**
     * Builds the full-load worker: it tries, waits serverurl_sleep ms after a failure and tries
     * once more, then posts action 0 or 1 to initializeHandler. The running flag is set for the
     * whole attempt, which stops resumeThreads and loadMoreWallpaper from starting another load
     * meanwhile.
     */
    private Runnable createInitializeRunnable(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                wallpaperCache.setRunning(true);

                if (fetchWallpapers(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(requireContext().getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchWallpapers(forceRefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);
                initializeHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initializeHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            wallpaperCache.setRunning(false);
        };
    }

    /**
     * Writes the whole current list, converted with wallpaperUtility.toJson, under the same key
     * that saveCache uses, so the cache grows with each page.
     */
    private void updateCache() {
        try {

            if (wallpapers != null) {

                JSONArray wallpaperCacheArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++) {
                    Wallpaper wallpaper = (Wallpaper) wallpapers.get(i);
                    wallpaperCacheArray.put(activity.wallpaperUtility.toJson(wallpaper));
                }

                TimestampedPreferences cache = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
                cache.setValue(wallpaperRequest.getCacheKey(), wallpaperCacheArray.toString());
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Stores the server's response text as received after a full load.
     */
    private void saveCache(String cache) {
        try {

            if (cache != null && !cache.isEmpty()) {

                TimestampedPreferences cacheHelper = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
                cacheHelper.setValue(wallpaperRequest.getCacheKey(), cache);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    @Override
    public void onPause() {
        try {

            // Pause, resume and destroy pass 0, 2 and 1 respectively to the activity's banner
            // handling for this list.
            activity.handleBannerViewHolders(wallpaperList, 0);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onPause", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {

            // Each return to the tab rechecks sign-in and staleness, which also performs the first
            // network load after the view is created.
            resumeThreads(false);
            activity.handleBannerViewHolders(wallpaperList, 2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onResume", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onResume();
    }

    /**
     * Starts a paging worker when neither worker runs and the paging state is stale by the normal
     * interval or by a newer edit, follower or block refresh. If the last page failed or hit a
     * duplicate, this call only clears the failed flag; a duplicate stays set until a full load
     * replaces the LoadMoreState.
     */
    public void loadMoreWallpaper() {
        try {

            if (!loadMoreState.getRefreshState().isRunning() && !wallpaperCache.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime()) > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastFollowerRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefreshTime())) {

                if (!loadMoreState.isFailed() && !loadMoreState.hasDuplicate()) {

                    ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, wallpaperCache);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    loadMoreState.setFailed(false);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {

            // The host must be a BrowseWallpaperActivity, whose signIn, httpClient,
            // wallpaperUtility and refresh trackers are used throughout.
            activity = (BrowseWallpaperActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onAttach", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of a view when inflating or setup throws.
        try {

            rootView = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);

            initViews();
            initListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onCreateView", e.getMessage(), 0, true, activity.activityStatus);
            return null;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {

            // Both workers are stopped before the banner holders for this list are handled.
            stopThreads();
            activity.handleBannerViewHolders(wallpaperList, 1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab3", "onDestroy", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onDestroy();
    }
}

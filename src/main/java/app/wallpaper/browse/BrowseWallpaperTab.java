/*
 * Shows the signed-in user's wallpapers in a pull-to-refresh list. The list is filled first from a
 * timestamped preferences cache, then from the server, and it grows by one page each time
 * loadMoreWallpapers starts a page load. Network calls run on worker threads: the task from
 * createFetchTask replaces the whole list and reports to refreshHandler, while loadMoreRunnable
 * appends the next page and reports to loadMoreHandler. Both handlers run on the main looper and
 * finish in updateLayout, which rebuilds the adapter. wallpaperCache and the RefreshState inside
 * pagingState hold each worker's running flag and last refresh time, and these decide when a new
 * worker may start. The sign-in id seen at setup is kept so that a change of user resets all of
 * this state and reloads.
 */
package app.wallpaper.browse;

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
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

public class BrowseWallpaperTab extends Fragment {

    //variabili globali
    private BrowseWallpaperActivity activity;
    private View view;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * List currently shown. It is null until a cache or server load parses. Parsing and appending
     * assign a new list rather than editing this one, and both workers and the main thread read
     * it.
     */
    private ArrayList<Wallpaper> wallpapers;
    /**
     * Stays false until the first non-empty layout. After that, updateLayout keeps the scroll
     * position instead of scrolling back to the top.
     */
    private boolean initialScrollDone;
    private Thread refreshThread;
    /**
     * Running flag and last refresh time for full fetches. The last refresh time also moves
     * forward when a saved list newer than it is loaded from the cache.
     */
    public RefreshState wallpaperCache;
    /**
     * Base params and cache file and key for the signed-in user. It is null when signed out. Each
     * fetch adds its limit params to the params of a clone.
     */
    public RequestBuilder wallpaperRequest;

    private Thread loadMoreThread;
    /**
     * Lock, duplicate flag and a separate RefreshState for paging. A successful full fetch
     * replaces it with a new instance, which is the only place the duplicate flag gets cleared.
     */
    private LoadMoreState pagingState;
    /**
     * User id taken at the last setup, or the empty string when signed out. isSignInUnchanged
     * compares it with the current id.
     */
    private String lastSignInId;

    //route update wallpaper
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread when a full fetch ends. Action 0 means success: it stamps the
        // refresh time and replaces pagingState, so paging starts over from the new list. Action 1
        // logs an error and keeps the old state. In both cases the layout is redrawn.
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        wallpaperCache.setLastRefresh(System.currentTimeMillis());
                        pagingState = new LoadMoreState();
                        break;

                case 1:
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "handler_initializewallpaper", requireContext().getString(R.string.handler_error), 1, true, activity.activityStatus);
                    break;
                }

                updateLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityStatus);
        }

        super.handleMessage(message);
    }
    };
    //route update wallpaper

    //route load more wallpaper
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread when a page load ends. Paging is locked first and is unlocked
        // only when the list is non-empty and the page was appended. After a failure the lock
        // blocks the next loadMoreWallpapers call, and that call clears it.
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                pagingState.setLocked(true);

                switch (action) {

                    case 0:

                        if (wallpapers != null && !wallpapers.isEmpty()) {

                            int wallpaperSizeBefore = bundle.getInt("wallpapersizebefore");

                            // A page shorter than the scroll limit stamps the paging refresh time.
                            // This holds off further page loads until serverurl_refresh ms pass or
                            // an edit is newer. For example, with a limit of 20, growing from 40
                            // to 52 items adds 12, so the stamp is set. Growing from 40 to 60 adds
                            // 20, which leaves it alone.
                            if (wallpapers.size() - wallpaperSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                pagingState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }

                            pagingState.setLocked(false);

                        }
                        break;

                    case 1:

                        // When a duplicate was found, both workers are stopped and a forced full
                        // fetch reloads the list. Because the fetch is forced, fetchWallpapers
                        // asks for as many items as are now loaded, including those appended
                        // before the duplicate.
                        if (pagingState.isDuplicateFound()) {

                            ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, wallpaperCache);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                            refreshThread = new Thread(createFetchTask(true));
                            refreshThread.start();

                        }else{
                            // A failure without a duplicate only logs. The lock set above then
                            // stays on until the next loadMoreWallpapers call.
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        }
                        break;

                }

                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Worker for one page. It records the list size first so the handler can measure growth. If
     * fetchMoreWallpapers fails and no duplicate was found, it sleeps serverurl_sleep ms and tries
     * once more. After a duplicate the retry is skipped, because appendMoreWallpapers returns
     * false at the first valid item while the flag is set.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                pagingState.getRefreshState().setRunning(true);

                // When wallpapers is null no message is sent at all, so the handler never runs and
                // the lock is left as it was.
                if (wallpapers != null) {

                    int wallpaperSizeBefore = wallpapers.size();

                    if (fetchMoreWallpapers()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpaperSizeBefore);

                    } else {

                        if (!pagingState.isDuplicateFound()) {

                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (fetchMoreWallpapers()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpaperSizeBefore);

                            } else {
                                bundle.putInt("action", 1);
                            }

                        }else{
                            bundle.putInt("action", 1);
                        }

                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);

                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is reported as action 1. If the
                // duplicate flag is set, the handler still starts a reload.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            // Cleared after the message is sent, whether the load succeeded or failed, so that
            // loadMoreWallpapers can start another worker.
            pagingState.getRefreshState().setRunning(false);

        }
    };
    //route load more wallpaper

    @Override
    public void onAttach(Context context) {

        try {
            // The host must be a BrowseWallpaperActivity. Its signIn, httpClient,
            // wallpaperUtility, wallpaperRefresh and activityStatus are used throughout.
            activity = (BrowseWallpaperActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onAttach", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onAttach(context);

    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            view = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);

            // Views are bound before listeners are set, because initializeClickListeners uses
            // swipeRefresh and emptyText.
            initializeViews();
            initializeClickListeners();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onCreateView", e.getMessage(), 0, true, activity.activityStatus);
            return null;
        }

    }

    @Override
    public void onResume() {

        try {

            // Not forced, so a fetch starts only if the normal interval has passed, an edit is
            // newer, or the user changed since the last setup.
            refreshIfStale(false);
            activity.handleBannerViewHolders(recyclerView,2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onResume", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onResume();

    }

    @Override
    public void onPause() {

        try {

            activity.handleBannerViewHolders(recyclerView,0);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onPause", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onPause();

    }

    @Override
    public void onDestroy() {

        try {

            destroyThreads();
            activity.handleBannerViewHolders(recyclerView,1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onDestroy", e.getMessage(), 0, true, activity.activityStatus);
        }

        super.onDestroy();

    }

    /**
     * Starts a page load only when neither worker is running and one of two things holds. Either
     * the paging refresh time is older than serverurl_refresh ms, or wallpaperRefresh reports an
     * edit newer than it. For example, with a 60000 ms interval and the paging time stamped at t,
     * a call at t+30000 does nothing unless an edit came later.
     */
    public void loadMoreWallpapers(){

        try {

            if (!pagingState.getRefreshState().isRunning() && !wallpaperCache.isRunning() && (System.currentTimeMillis() - pagingState.getRefreshState().getLastRefresh() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.wallpaperRefresh.getLastEditRefresh() > pagingState.getRefreshState().getLastRefresh())) {

                // A locked or duplicate state starts nothing. The lock is cleared here so the
                // following call can go ahead. The duplicate flag stays until a full fetch
                // replaces pagingState.
                if (!pagingState.isLocked() && !pagingState.isDuplicateFound()) {

                    ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, wallpaperCache);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    pagingState.setLocked(false);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    private void initializeViews(){

        try {

            swipeRefresh = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner shows from the start, and updateLayout turns it off once data or the
            // empty message is shown.
            swipeRefresh.setRefreshing(true);
            recyclerView = view.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            // Reset so that the first non-empty layout scrolls to the top.
            initialScrollDone = false;
            emptyText = view.findViewById(R.id.textviewempty_browsewallpapertab);

            // Runs last because it may call updateLayout, which needs every view above to be
            // bound.
            initializeSignInState();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    /**
     * Resets all per-user state: the list, both thread fields and both refresh states. When signed
     * in, it then builds the request and shows any cached list. When signed out, it shows the
     * sign-in prompt. The thread fields are set to null without stopping anything, so reinitialize
     * stops the old threads before calling this.
     */
    private void initializeSignInState() {

        try {

            lastSignInId = activity.signIn.isSignedIn() ? activity.signIn.getUserId() : "";
            wallpapers = null;

            refreshThread = null;
            wallpaperCache = new RefreshState();

            loadMoreThread = null;
            pagingState = new LoadMoreState();

            if (activity.signIn.isSignedIn()) {

                // initializeRequest must run first, since loadCachedWallpapers reads the cache
                // file and key from wallpaperRequest.
                initializeRequest();
                loadCachedWallpapers();

            } else {
                updateLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_signinvar", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    private void initializeRequest(){

        try {

            if (activity.signIn.isSignedIn()) {

                wallpaperRequest = new RequestBuilder(activity);
                wallpaperRequest.addParam(new RequestParam(requireContext().getString(R.string.httpbody_request), "wallpaper/get_userwallpaper"));
                wallpaperRequest.addParam(new RequestParam("user", activity.signIn.getUserId()));
                // The user id is appended to the cache file name, so each user's list is saved and
                // read separately.
                wallpaperRequest.setCacheFile(requireContext().getString(R.string.sharedpreferences_usertab_file) + activity.signIn.getUserId());
                wallpaperRequest.setCacheKey(requireContext().getString(R.string.sharedpreferences_usertab2_key));

            } else {
                wallpaperRequest = null;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    private void initializeClickListeners(){

        try {

            // Pull-to-refresh forces a fetch, which uses the shorter serverurl_force_refresh
            // interval.
            swipeRefresh.setOnRefreshListener(() -> {

                try {

                    refreshIfStale(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onRefresh", e.getMessage(), 2, true, activity.activityStatus);
                }

            });

            emptyText.setOnClickListener(v -> {

                try {

                    // The empty text opens sign-in only for a signed-out user. When signed in, a
                    // tap does nothing.
                    if (!activity.signIn.isSignedIn()) {
                        Intent intent = new Intent(activity, SignInActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_click", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    /**
     * Compares the current user id, or the empty string when signed out, with lastSignInId. On a
     * change it calls reinitialize, which does its own refresh, and returns false so the caller
     * does nothing more. An error is treated as unchanged.
     */
    private boolean isSignInUnchanged(boolean forceToRefresh) {

        try {

            String currentSignInId = activity.signIn.isSignedIn() ? activity.signIn.getUserId() : "";
            if (!lastSignInId.equals(currentSignInId)) {
                reinitialize(forceToRefresh);
                return false;
            }

            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "check_lastsigninid", e.getMessage(), 0, true, activity.activityStatus);
        }

        return true;

    }

    /**
     * Clears the screen to a hidden, empty list with the spinner on, then rebuilds state for the
     * current user. refreshIfStale is called at the end, and because lastSignInId now matches,
     * that call goes on to check whether to fetch.
     */
    private void reinitialize(boolean forceToRefresh) {

        try {

            // Threads must be stopped before initializeSignInState replaces the thread fields and
            // the refresh states they write to.
            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            BrowseWallpaperTab5Adapter recyclerAdapter = new BrowseWallpaperTab5Adapter(new ArrayList<>(), activity, BrowseWallpaperTab.this);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            initializeSignInState();
            refreshIfStale(forceToRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "reinitialize", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    /**
     * Starts a full fetch when signed in, no full fetch is running, and either the last refresh is
     * older than the limit or an edit is newer. A forced call uses serverurl_force_refresh instead
     * of serverurl_refresh. For example, with limits of 5 s and 60 s and a last refresh 10 s ago,
     * pull-to-refresh fetches and resume does not.
     */
    private void refreshIfStale(boolean forceToRefresh) {

        try {

            if (isSignInUnchanged(forceToRefresh)) {

                if (activity.signIn.isSignedIn()) {

                    int refreshLimit;

                    if (forceToRefresh) {
                        refreshLimit = requireContext().getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refreshLimit = requireContext().getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // Only the full fetch's running flag is checked. A running page load does not
                    // block this, and it is stopped below.
                    if (!wallpaperCache.isRunning() && (System.currentTimeMillis() - wallpaperCache.getLastRefresh() > refreshLimit || activity.wallpaperRefresh.getLastEditRefresh() > wallpaperCache.getLastRefresh())) {

                        ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, wallpaperCache);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

                        refreshThread = new Thread(createFetchTask(forceToRefresh));
                        refreshThread.start();
                        // Returns with the spinner still on; the handler's updateLayout turns it
                        // off when the fetch ends.
                        return;
                    }

                }

                // When no fetch starts, a pull-to-refresh spinner has to be stopped here. A
                // non-forced call leaves the spinner as it is.
                if (forceToRefresh) {
                    swipeRefresh.setRefreshing(false);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "resume_threads", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    /**
     * Uses the saved list only if its last-modified time is newer than the last refresh. When it
     * parses, the refresh time becomes the cache time, so a following non-forced refreshIfStale
     * skips the network while that time is inside the interval.
     */
    private void loadCachedWallpapers() {

        try {

            TimestampedPreferences cache = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
            String cachedWallpapers = cache.getValue(wallpaperRequest.getCacheKey());
            long cachedTime = cache.getLastModified(wallpaperRequest.getCacheKey());

            if (cachedWallpapers != null && !cachedWallpapers.isEmpty() && cachedTime > wallpaperCache.getLastRefresh()) {

                if (parseWallpaperArray(cachedWallpapers)) {
                    wallpaperCache.setLastRefresh(cachedTime);
                }

                // The layout is redrawn even when parsing fails, and updateLayout then shows
                // whatever wallpapers holds.
                updateLayout();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

    }

    /**
     * Replaces the whole list with items parsed from a JSON array, without checking validity. It
     * returns false for null or empty input or on a parse error. An empty array gives an empty
     * list and returns true.
     */
    private boolean parseWallpaperArray(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                JSONArray jsonArray = new JSONArray(json);
                wallpapers = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject objectItem = jsonArray.getJSONObject(i);
                    Wallpaper wallpaperItem = activity.wallpaperUtility.parseWallpaper(objectItem, null);
                    wallpapers.add(wallpaperItem);

                }

                return true;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;

    }

    /**
     * Builds the full-fetch worker. It tries once, then once more after serverurl_sleep ms, and
     * sends action 0 or 1 to refreshHandler. The running flag is set at the start and cleared only
     * after the message is sent.
     */
    private Runnable createFetchTask(boolean forceToRefresh) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                wallpaperCache.setRunning(true);

                if (fetchWallpapers(forceToRefresh)) {

                    bundle.putInt("action", 0);

                } else {

                    // Any exception, including an interrupted sleep or a detached fragment in
                    // requireContext, goes to the catch below and is reported as action 1.
                    Thread.sleep(requireContext().getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(forceToRefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }

                }

                message.setData(bundle);
                refreshHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            wallpaperCache.setRunning(false);

        };

    }

    private boolean fetchWallpapers(boolean forceToRefresh) {

        try {

            int limit;

            // On a pull-to-refresh or a reload triggered by a duplicate, the request asks for as
            // many items as are already shown, so the list keeps its depth. For example, with a
            // limit of 20, 45 loaded items ask for 45, while 15 loaded items still ask for 20.
            if (wallpapers != null && wallpapers.size() > requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit) && forceToRefresh) {
                limit = wallpapers.size();
            } else {
                limit = requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<RequestParam> params = wallpaperRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String json = activity.httpClient.executeRequest(params, true);

            // The cache is written only with server JSON that parsed. A response that fails to
            // parse leaves the saved list as it was.
            if (json != null && !json.isEmpty() && parseWallpaperArray(json)) {
                saveJsonToCache(json);
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;

    }

    /**
     * Requests the next page. lastlimit carries the current item count and limit carries the page
     * size. For example, with 40 items loaded and a limit of 20, it sends lastlimit 40 and limit
     * 20. Before the first load, when the list is null or empty, it returns false without a
     * request.
     */
    private boolean fetchMoreWallpapers() {

        try {

            if (wallpapers == null || wallpapers.isEmpty()) return false;

            ArrayList<RequestParam> params = wallpaperRequest.clone().getParams();
            params.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
            params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

            String json = activity.httpClient.executeRequest(params, true);

            if (json != null && !json.isEmpty() && appendMoreWallpapers(json)) {
                // The whole merged list is serialized again, because the response holds only the
                // new page.
                saveWallpapersToCache();
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;

    }

    /**
     * Returns true only when the whole page was taken, and an empty page counts. An empty page
     * adds nothing, so the handler sees a growth of 0, below the limit, and stamps the paging
     * time.
     */
    private boolean appendMoreWallpapers(String jsonResult) {

        try {

            if (wallpapers != null && jsonResult != null && !jsonResult.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonResult);
                // The page is added to a copy that then replaces the list, so the shown adapter's
                // list is never changed by this worker.
                ArrayList<Wallpaper> updated = new ArrayList<>(wallpapers);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject objectItem = jsonArray.getJSONObject(i);
                    Wallpaper wallpaperItem = activity.wallpaperUtility.parseWallpaper(objectItem, null);

                    if (activity.wallpaperUtility.isValid(wallpaperItem)) {

                        // Rule: a valid new item whose getId() equals that of any valid item
                        // already in the list marks a duplicate. Once that flag is set, the rest
                        // of the page is dropped and false is returned. Items appended before the
                        // duplicate stay in memory, but nothing is written to the cache, because
                        // saving happens only on true. Invalid items are skipped without ending
                        // the loop.
                        if (!pagingState.isDuplicateFound()) {

                            // The scan continues after a match, but it only sets the same flag
                            // again.
                            for (int j = 0; j < updated.size(); j++) {
                                Wallpaper currentWallpaper = updated.get(j);
                                if (activity.wallpaperUtility.isValid(currentWallpaper)) {
                                    if (currentWallpaper.getId().equals(wallpaperItem.getId())) {
                                        pagingState.setDuplicateFound(true);
                                    }
                                }
                            }

                            if (!pagingState.isDuplicateFound()) {
                                updated.add(wallpaperItem);
                            } else {
                                wallpapers = updated;
                                return false;
                            }

                        } else {
                            wallpapers = updated;
                            return false;
                        }

                    }

                }

                // The new list takes effect as a whole, so readers on the main thread see either
                // the old list or the complete new one.
                wallpapers = updated;
                return true;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }

        return false;

    }

    /**
     * Converts each item with wallpaperUtility.toJson into one JSON array. The array goes under
     * the same cache file and key that loadCachedWallpapers reads.
     */
    private void saveWallpapersToCache() {

        try {

            if (wallpapers != null) {

                JSONArray wallpaperJsonArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++) {
                    JSONObject objectWallpaper = activity.wallpaperUtility.toJson(wallpapers.get(i));
                    wallpaperJsonArray.put(objectWallpaper);
                }

                new TimestampedPreferences(activity, wallpaperRequest.getCacheFile()).setValue(wallpaperRequest.getCacheKey(), wallpaperJsonArray.toString());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

    }

    /**
     * Stores the server response unchanged. It uses the same file and key as
     * saveWallpapersToCache, so whichever wrote last is what a later cache load sees.
     */
    private void saveJsonToCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {
                new TimestampedPreferences(activity, wallpaperRequest.getCacheFile()).setValue(wallpaperRequest.getCacheKey(), json);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }

    }

    /**
     * Stops the full-fetch worker and then the page worker, each with its own handler and
     * RefreshState.
     */
    private void destroyThreads(){

        try {

            ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, wallpaperCache);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "destroy_threads", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

    /**
     * Turns the spinner off each time. With items, it shows the list through a new adapter.
     * Otherwise it shows an empty adapter and a message that depends on sign-in.
     */
    private void updateLayout(){

        try {

            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && !wallpapers.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                Parcelable savedPosition = null;

                // The position is saved only after the first scroll to the top has been queued, so
                // the very first layout starts at the top.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    savedPosition = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // A new adapter is built over the current list after each load, and setting it
                // resets the scroll, so the state saved above is restored afterwards.
                BrowseWallpaperTab5Adapter recyclerAdapter = new BrowseWallpaperTab5Adapter(wallpapers, activity, BrowseWallpaperTab.this);
                recyclerView.setAdapter(recyclerAdapter);

                if (!initialScrollDone) {

                    initialScrollDone = true;
                    // The scroll to the top is posted with a 100 ms delay instead of being run at
                    // once.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);

                } else {

                    if (savedPosition != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(savedPosition);
                    }

                }

            } else {

                // An empty adapter replaces the old one, so no earlier items stay bound while the
                // list is hidden.
                BrowseWallpaperTab5Adapter recyclerAdapter = new BrowseWallpaperTab5Adapter(new ArrayList<>(), activity, BrowseWallpaperTab.this);
                recyclerView.setAdapter(recyclerAdapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                if (activity.signIn.isSignedIn()) {
                    emptyText.setText(requireContext().getText(R.string.wallpaper_empty));
                } else {
                    // When signed out, this text is also the tap target that opens sign-in.
                    emptyText.setText(requireContext().getText(R.string.wallpaper_emptyupload_signin));
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab5", "initialize_layout", e.getMessage(), 0, true, activity.activityStatus);
        }

    }

}

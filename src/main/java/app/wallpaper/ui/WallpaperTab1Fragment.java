/*
 * Shows one wallpaper list in a RecyclerView with swipe-to-refresh, backed by a JSON cache in
 * timestamped preferences and by paged server requests. View creation builds the request, keyed by
 * the activity's sort order, and shows any cached list. onResume and the swipe gesture call
 * resumeThreads, which starts a full fetch on a worker thread when the shown data is too old.
 * loadMore fetches the next page and merges it into the list. Each worker posts an action code to
 * its main-thread Handler, which stamps the refresh state and rebuilds the adapter. Both workers
 * are stopped before either one is started, and a change of signed-in user resets the whole tab.
 */
package app.wallpaper.ui;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperActivity;

import app.http.RequestParam;
import app.item.Wallpaper;
import app.request.RequestBuilder;
import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperTab1Fragment extends Fragment {

    private WallpaperActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * When set, the next resumeThreads clears it and reloads the cached list before deciding
     * whether to fetch.
     */
    public boolean cacheStale;

    private String signInId;
    private ArrayList wallpapers;
    private Thread loadThread;
    private Thread loadMoreThread;
    public RequestBuilder requestBuilder;
    /**
     * Running while a full fetch is in progress. Its refresh time is the stamp of the data now
     * shown, whether that came from the network or the cache, and every age check compares against
     * it.
     */
    public RefreshState cacheState;
    private LoadMoreState loadMoreState;
    /**
     * False until the first non-empty list is shown. It decides between a one-time scroll to the
     * top and restoring the previous scroll position on later rebuilds.
     */
    private boolean initialScrollDone;

    /**
     * Main-thread end of a full fetch. Action 0 stamps the refresh time with now and replaces the
     * load-more state, which clears its failed and duplicate flags so paging starts over on the
     * new list. Action 1 only logs. Both paths rebuild the layout, which also stops the spinner.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {

                    case 0:
                        cacheState.setRefresh(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(activity,"WallpaperTab1","handler_initializewallpaper", getResources().getString(R.string.handler_error),1,true, activity.lifecycleState);
                        break;

                }

                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab1", "handler_initializewallpaper", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle data = msg.getData();
                int action = data.getInt("action");

                // Marked failed first and cleared only when a page was merged, so every other
                // outcome leaves loadMore in its skip-once state.
                loadMoreState.setFailed(true);

                switch (action) {

                    case 0:
                        if (wallpapers != null && ! wallpapers.isEmpty()) {

                            int wallpaperSizeBefore = data.getInt("wallpapersizebefore");

                            // A short page stamps the load-more time, so loadMore waits for the
                            // refresh interval before paging again. For example, with a scroll
                            // limit of 20, growing from 40 to 52 items adds 12 and stamps it; a
                            // full 20 leaves it as is, so the next scroll can page at once.
                            if (wallpapers.size() - wallpaperSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setRefresh(System.currentTimeMillis());
                            }

                            loadMoreState.setFailed(false);
                        }
                        break;

                    case 1:
                        // On a duplicate, both workers are stopped and a forced full fetch
                        // replaces the list. With force, the fetch asks for as many items as are
                        // loaded when that exceeds one page.
                        if (loadMoreState.isDuplicate()) {

                            ThreadHelper.destroyThread(activity, loadThread, initHandler, cacheState);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            loadThread = new Thread(createFetchTask(true));
                            loadThread.start();
                            break;

                        } else {

                            new ErrorLogger().logError(activity,"WallpaperTab1","handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error),1,true, activity.lifecycleState);
                            break;

                        }
                }

                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab1", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for one page. It records the size before fetching so the handler can count what was
     * added. When the list is null, nothing is posted and only the running flag is toggled.
     */
    private final Runnable loadMoreTask = new Runnable() {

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

                    } else if (! loadMoreState.isDuplicate()) {

                        // A plain failure is retried once after the configured sleep. A duplicate
                        // is not retried, because the handler answers it with a full fetch
                        // instead.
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

                bundle.putInt("action",1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity,"WallpaperTab1","runnable_loadmorewallpaper", e.getMessage(),1,false, activity.lifecycleState);
            }

            // Reached after both the normal path and the exception path, so a thrown error does
            // not leave loadMore blocked on the running flag.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    // Reinitializes the tab when the signed-in user has changed
    private boolean checkSignIn(boolean force) {

        // Compares the current id, with an empty string when signed out, against the one captured
        // in initState. On a mismatch it reinitializes and returns false, so the caller skips its
        // own fetch; reinitialize has already called resumeThreads. An exception is treated as no
        // change and returns true.
        try {

            String checkSignInId = activity.userSession.isSignedIn() ? activity.userSession.getId() : "";

            if (signInId.equals(checkSignInId)) {

                return true;

            } else {

                reinitialize(force);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","check_lastsigninid", e.getMessage(),0,true, activity.lifecycleState);
            return true;
        }

        return false;
    }

    private void destroyThreads() {

        try {

            ThreadHelper.destroyThread(activity, loadThread, initHandler, cacheState);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","destroy_threads", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    /**
     * Uses the cache only when the timestamp stored with it is newer than cacheState's refresh
     * time. A successful parse adopts that timestamp, so a second call with the same cache does
     * nothing. The layout is rebuilt even if parsing fails.
     */
    private void loadCachedWallpapers() {

        try {
            TimestampedPreferences preferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
            String cachedWallpapers = preferences.getValue(requestBuilder.getCacheKey());
            long timestamp = preferences.getTimestamp(requestBuilder.getCacheKey());

            if (cachedWallpapers != null && ! cachedWallpapers.isEmpty()) {
                if (timestamp > cacheState.getRefresh()) {
                    if (parseWallpapers(cachedWallpapers)) {
                        cacheState.setRefresh(timestamp);
                    }
                    updateLayout();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }

    }

    private void initListeners() {

        try {

            // A swipe forces a refresh of both this tab and the activity. Force selects the
            // force-refresh age limit, and it is passed on to reinitialize if the user changed.
            swipeRefresh.setOnRefreshListener(() -> {

                try {

                    resumeThreads(true);

                    activity.resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity,"WallpaperTab1","onRefresh", e.getMessage(),2,true, activity.lifecycleState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","initialize_click", e.getMessage(),0,true, activity.lifecycleState);
        }
    }

    /**
     * Replaces the adapter on every call instead of notifying changes. The layout manager state is
     * saved before the swap and restored after it, so the scroll position survives rebuilds.
     */
    private void updateLayout() {

        try {

            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && ! wallpapers.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;

                // Nothing is saved before the first list is shown, because that case scrolls to
                // the top instead.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {

                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                }

                WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(wallpapers, activity, WallpaperTab1Fragment.this);
                recyclerView.setAdapter(wallpaperTab1Adapter);

                if (!initialScrollDone) {

                    initialScrollDone = true;

                    // The scroll is posted 100 ms later rather than run now, so it happens after
                    // the new adapter has been laid out.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);

                } else if (recyclerViewState != null) {

                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                }

            } else {

                // With no items, an empty adapter replaces the old one so no old rows stay bound,
                // and the empty text is shown.
                WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(new ArrayList<>(), activity, WallpaperTab1Fragment.this);
                recyclerView.setAdapter(wallpaperTab1Adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","initialize_layout", e.getMessage(),0,true, activity.lifecycleState);
        }
    }

    /**
     * Resets all per-user state. It must run after onAttach, because it reads the activity's
     * session and sort order.
     */
    private void initState() {

        try {

            // This is the id checkSignIn later compares against.
            signInId = activity.userSession.isSignedIn() ? activity.userSession.getId() : "";

            wallpapers = null;
            loadThread = null;
            cacheState = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            cacheStale = false;

            // Must come before loadCachedWallpapers, because the cache file and key are taken from
            // the request builder.
            initRequest();

            loadCachedWallpapers();

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","initialize_signinvar", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    private void initViews() {

        try {

            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner stays on until the first updateLayout turns it off.
            swipeRefresh.setRefreshing(true);

            recyclerView =  rootView.findViewById(R.id.recyclerview_wallpapertab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.storageHelper.createLayoutManager());

            // Reset on each view creation, so the first list shown in a new view starts at the
            // top.
            initialScrollDone = false;

            emptyView = rootView.findViewById(R.id.textviewempty_wallpapertab);

            initState();

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","initialize_var", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    /**
     * Replaces the whole list with the parsed array, keeping entries exactly as wallpaperFromJson
     * returns them, with no validity check. It returns false without touching the list when the
     * input is null or empty, or when the array itself cannot be parsed.
     */
    private boolean parseWallpapers(String jsonData) {

        try {

            if (jsonData != null && !jsonData.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonData);
                wallpapers = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Wallpaper wallpaper = activity.storageHelper.wallpaperFromJson(jsonObject, null);

                    wallpapers.add(wallpaper);
                }

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Builds the base request shared by full fetches and page fetches. Paging parameters are added
     * later to clones, so this builder only ever holds the type and order.
     */
    private void initRequest() {

        try {

            requestBuilder = new RequestBuilder(activity);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"wallpaper/get_typewallpaper"));
            requestBuilder.addParam(new RequestParam("type", getResources().getString(R.string.wallpapertype_garmera)));
            requestBuilder.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));

            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            // The sort order is appended to the key, so each order keeps its own cached list in
            // the same file; order 2, for example, reads and writes the tab1 key followed by 2.
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpapertab1_key) + activity.sortOrder);

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","initialize_wallpapervars", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    /**
     * Appends the valid entries of one page to a copy of the list. Each new id is checked against
     * every valid entry already in the copy, including entries added earlier from the same page.
     * Invalid entries are skipped.
     */
    private boolean parseMoreWallpapers(String jsonData) {

        try {

            if (wallpapers != null && jsonData != null && !jsonData.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonData);
                // The page is added to a copy that then replaces the list, so the shown adapter's
                // list is never changed by this worker.
                ArrayList updated = new ArrayList(wallpapers);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Wallpaper wallpaper = activity.storageHelper.wallpaperFromJson(jsonObject, null);

                    if (activity.storageHelper.isValidWallpaper(wallpaper)) {

                        for (int j = 0; j < updated.size(); j++) {

                            Wallpaper previousWallpaper = (Wallpaper) updated.get(j);

                            if (activity.storageHelper.isValidWallpaper(previousWallpaper)) {

                                if (previousWallpaper.getId().equals(wallpaper.getId())) {

                                    // The flag stays set on loadMoreState until a successful full
                                    // fetch or initState replaces that object.
                                    loadMoreState.setDuplicate(true);

                                }

                            }

                        }

                        // Stop appending once a wallpaper is already in the list
                        if (loadMoreState.isDuplicate()) {

                            // Entries added before the duplicate are kept. Returning false makes
                            // fetchMoreWallpapers skip the cache write, and makes the worker
                            // report failure.
                            wallpapers = updated;
                            return false;

                        } else {

                            updated.add(wallpaper);

                        }

                    }

                }

                wallpapers = updated;
                return true;

            }

        } catch(Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","loadmore_wallpaperjsonarray", e.getMessage(),1,false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * A full fetch starts only when none is running and one of these holds: the data is older than
     * the limit, or the activity's edit or block tracker is newer than the data. For example, with
     * a limit of 60000 ms and data stamped 90000 ms ago, it fetches.
     */
    private void resumeThreads(boolean force) {

        try {

            if (checkSignIn(force)) {

                int limitRefresh = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                if (cacheStale) {

                    // Cleared before the reload, so a stale flag triggers only one cache read.
                    cacheStale = false;

                    loadCachedWallpapers();

                }

                if (!cacheState.isRunning() && (System.currentTimeMillis() - cacheState.getRefresh() > limitRefresh || activity.updateTracker.getLastEditRefresh() > cacheState.getRefresh() || activity.sessionHelper.getLastBlockedRefresh() > cacheState.getRefresh())) {

                    ThreadHelper.destroyThread(activity, loadThread, initHandler, cacheState);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadThread = new Thread(createFetchTask(force));
                    loadThread.start();

                } else if (force) {

                    // A forced swipe with nothing to fetch must stop the spinner here; no handler
                    // will do it.
                    swipeRefresh.setRefreshing(false);

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","resume_threads", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    private boolean fetchWallpapers(boolean force) {

        try {

            // A forced fetch with more than one page loaded asks for all of them, so the list does
            // not shrink back to a single page. With a page size of 20 and 55 items loaded, force
            // requests 55; without force it requests 20.
            int limit = wallpapers != null && wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force ? wallpapers.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The parameters are cloned so that adding the limit leaves the shared base request
            // unchanged for later calls.
            ArrayList params = requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonData = activity.serverRequest.executeRequest(params, true);

            if (jsonData != null && !jsonData.isEmpty()) {

                if (parseWallpapers(jsonData)) {

                    // The raw response is cached as is, and only after it parsed, so a response
                    // that fails to parse is never written.
                    saveCache(jsonData);

                    return true;

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","run_initializewallpaper", e.getMessage(),1,false, activity.lifecycleState);
        }

        return false;
    }

    private boolean fetchMoreWallpapers() {

        try {

            if (wallpapers != null && !wallpapers.isEmpty()) {

                ArrayList params = requestBuilder.clone().getParams();
                // The current size acts as the offset, so the server returns the items after those
                // already held.
                params.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonData = activity.serverRequest.executeRequest(params, true);

                if (jsonData != null && !jsonData.isEmpty()) {

                    if (parseMoreWallpapers(jsonData)) {

                        // The whole merged list is written, so the cache always holds everything
                        // shown, not just the last page.
                        writeCache();

                        return true;
                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","run_loadmorewallpaper", e.getMessage(),1,false, activity.lifecycleState);
        }

        return false;
    }

    // Create a Runnable for the fetch task
    private Runnable createFetchTask(boolean force) {
        // Uses the same retry-once pattern as loadMoreTask but reports to initHandler. The running
        // flag is set on the worker and cleared only after the message is posted, so resumeThreads
        // and loadMore treat the fetch as active until then.
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                cacheState.setRunning(true);

                if (fetchWallpapers(force)) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(force)) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action",1);
                message.setData(bundle);
                initHandler.sendMessage(message);

                new ErrorLogger().logError(activity,"WallpaperTab1","runnable_initializewallpaper", e.getMessage(),1,false, activity.lifecycleState);
            }

            cacheState.setRunning(false);
        };
    }

    /**
     * Serializes every current item back to JSON under the same key that full fetches use, so the
     * next cache load restores the paged list.
     */
    private void writeCache() {

        try {

            if (wallpapers != null) {

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++) {

                    Wallpaper wallpaper = (Wallpaper) wallpapers.get(i);
                    JSONObject jsonObject = activity.storageHelper.wallpaperToJson(wallpaper);

                    jsonArray.put(jsonObject);

                }

                TimestampedPreferences preferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());

                preferences.setValue(requestBuilder.getCacheKey(), jsonArray.toString());


            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void saveCache(String jsonData) {

        try {

            if (jsonData != null && ! jsonData.isEmpty()) {

                TimestampedPreferences preferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());

                preferences.setValue(requestBuilder.getCacheKey(), jsonData);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    @Override
    public void onPause() {

        try {

            activity.handleBannerViewHolders(recyclerView, 0);

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","onPause", e.getMessage(),0,true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {

            // A non-forced resume fetches only when the age or tracker checks in resumeThreads
            // call for it.
            resumeThreads(false);

            activity.handleBannerViewHolders(recyclerView, 2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","onResume", e.getMessage(),0,true, activity.lifecycleState);
        }

        super.onResume();
    }

    /**
     * Paging starts only when neither worker is running, and either the refresh interval has
     * passed since the last load-more stamp or an edit or block change is newer. After a failure,
     * the first call that qualifies only clears the flag, and the next one fetches. After a
     * duplicate, every call only clears the failed flag, so paging stays off until loadMoreState
     * is replaced.
     */
    public void loadMore() {

        try {

            if (!loadMoreState.getRefreshState().isRunning() && !cacheState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefresh() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.updateTracker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefresh() || activity.sessionHelper.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefresh())) {

                if (loadMoreState.isFailed() || loadMoreState.isDuplicate()) {

                    loadMoreState.setFailed(false);

                } else {

                    // Both workers are stopped before the new one starts, so at most one of them
                    // is changing the list at a time.
                    ThreadHelper.destroyThread(activity, loadThread, initHandler, cacheState);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreTask);
                    loadMoreThread.start();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","loadmore_wallpaper", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    /**
     * Resets the tab: stops the workers, shows the spinner over an empty adapter with a new layout
     * manager, and then rebuilds state. Since initState records the current sign-in id first, the
     * checkSignIn inside resumeThreads then matches and does not reinitialize again.
     */
    public void reinitialize(boolean force) {

        try {

            destroyThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(activity.storageHelper.createLayoutManager());

            WallpaperTab1Adapter wallpaperTab1Adapter = new WallpaperTab1Adapter(new ArrayList<>(), activity, WallpaperTab1Fragment.this);
            recyclerView.setAdapter(wallpaperTab1Adapter);

            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initState();

            resumeThreads(force);

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","reinitialize", e.getMessage(),0,true, activity.lifecycleState);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // The host must be a WallpaperActivity. Every other member reads its session, storage
            // helper, request sender and trackers through this field.
            activity = (WallpaperActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","onAttach", e.getMessage(),0,true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        try {

            // The layout is inflated without attaching it, because the fragment manager adds the
            // returned view itself.
            rootView = layoutInflater.inflate(R.layout.wallpaper_tab, viewGroup, false);

            initViews();

            initListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","onCreateView", e.getMessage(),0,true, activity.lifecycleState);
            return null;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {

        try {

            // Workers are stopped here as well as on reinitialize, so neither one keeps running
            // for a destroyed fragment.
            destroyThreads();

            activity.handleBannerViewHolders(recyclerView, 1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab1","onDestroy", e.getMessage(),0,true, activity.lifecycleState);
        }

        super.onDestroy();
    }
}

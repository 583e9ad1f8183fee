/*
 * Shows a scrolling list of user wallpapers, with a "best" list added when activity.sortOrder is
 * 1, and keeps both lists fresh from a server. Three workers (best list, first page, next page)
 * each run on a plain Thread. Each one fetches JSON through activity.serverRequest, parses it into
 * this fragment's list fields and stores the JSON in TimestampedPreferences, then posts a Message
 * whose "action" is 0 for success or 1 for failure to its own main-looper Handler. That Handler
 * stamps a RefreshState and rebuilds the adapter. resumeThreads starts a worker only when its
 * RefreshState is idle and older than a resource interval or than an edit or block time on the
 * activity. onCreateView must run first, because it builds the request templates and loads the
 * cached lists that later steps read.
 */
package ui;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ErrorLogger;
import app.core.AlarmUtility;
import app.http.RequestParam;
import app.item.Wallpaper;
import app.wallpaper.ui.WallpaperTab2Adapter;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperTab2Fragment extends Fragment
{
    /**
     * Assigned in onAttach. Every method reaches the shared helpers (storageHelper, serverRequest,
     * userSession, updateTracker, sessionHelper) and lifecycleState through this field.
     */
    private WallpaperActivity activity;

    private View rootView;

    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    public RecyclerView recyclerView;
    /**
     * Stays false until the first non-empty list is shown. After that, adapter rebuilds restore
     * the scroll position instead of scrolling to the top. Only initializeVar sets it back to
     * false.
     */
    private boolean firstLayout;

    /**
     * Raw lists of Wallpaper. bestWallpapers stays null unless sortOrder is 1 and a parse
     * succeeded. The parse and append methods replace both lists whole on worker threads, and
     * updateLayout reads them on the main thread.
     */
    private ArrayList bestWallpapers;
    private ArrayList wallpapers;

    /**
     * Worker thread for the best list. Its RefreshState holds a running flag and the time of the
     * last successful fetch, or the timestamp of a cache it loaded.
     */
    private Thread bestInitThread;
    private RefreshState bestCacheState;

    private Thread wallpaperThread;
    /**
     * Same pairing for the first-page worker. A running full reload blocks loadMoreWallpapers from
     * starting a page fetch.
     */
    public RefreshState wallpaperCacheState;

    private Thread loadMoreThread;
    /**
     * Holds its own RefreshState plus locked and duplicateFound flags. wallpaperHandler replaces
     * it after every successful full reload.
     */
    private LoadMoreState loadMoreState;

    /**
     * User id captured when state was last initialized, or "" when signed out. checkSignIn
     * compares the current id against it.
     */
    private String signInId;

    /**
     * When set, the next resumeThreads reloads the cached first page before deciding whether to
     * fetch, then clears the flag.
     */
    public boolean pendingCacheLoad;

    /**
     * Request templates that hold the endpoint, the filter parameters and the cache file and key.
     * Each fetch works on clone() of a template and adds its paging parameters to the clone's
     * list.
     */
    public RequestBuilder bestRequest;
    public RequestBuilder wallpaperRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.wallpaper_tab, container, false);

            //initialize var
            initializeVar();

            //initialize pull to refresh
            initializeRefresh();

            return rootView;
        }
        catch (Exception e)
        {
            // On failure no view is returned. The error is logged with the activity's lifecycle
            // state.
            new ErrorLogger().logError(activity, "WallpaperTab2", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // Every method dereferences activity, so this fragment works only inside a
            // WallpaperActivity.
            activity = (WallpaperActivity) context;
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "onAttach", e.getMessage(), 0, true, activity.lifecycleState); }

        // The superclass call comes after the cast, so activity is assigned before the base class
        // handles attachment.
        super.onAttach(context);
    }

    @Override
    public void onResume()
    {
        try
        {
            // Uses the normal interval, so coming back to the tab fetches only data that is stale
            // or predates a recorded edit.
            resumeThreads(false);
            // Passes code 2 here. onPause passes 0 and onDestroy passes 1 for the same
            // RecyclerView.
            activity.handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "onResume", e.getMessage(), 0, true, activity.lifecycleState); }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            activity.handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "onPause", e.getMessage(), 0, true, activity.lifecycleState); }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stops all three workers before the banner view holders are handled with code 1.
            destroyThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState); }

        super.onDestroy();
    }

    /**
     * Runs on the main thread after cache loads and after every handler message. It always turns
     * off the refresh spinner and builds a new adapter from both lists rather than notifying the
     * old one. The empty message depends only on wallpapers, so a loaded best list with an empty
     * main list still shows the empty text.
     */
    private void updateLayout()
    {
        try
        {
            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && !wallpapers.isEmpty())
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // Setting a new adapter loses the scroll offset, so the layout manager state is
                // saved first and restored afterwards. This happens only once the first layout has
                // been shown.
                Parcelable recyclerViewState = null;
                if (recyclerView.getLayoutManager() != null && firstLayout)
                {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                WallpaperTab2Adapter adaptor = new WallpaperTab2Adapter(bestWallpapers, wallpapers, activity, this);
                recyclerView.setAdapter(adaptor);

                if (!firstLayout)
                {
                    firstLayout = true;
                    // The 100 ms delay lets the new adapter lay out before the scroll to position
                    // 0 is requested.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else if (recyclerViewState != null)
                {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
            else
            {
                // Keeps an adapter attached even when there is no data. The best list is passed as
                // null and the main list as empty.
                WallpaperTab2Adapter adaptor = new WallpaperTab2Adapter(null, new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adaptor);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Each worker is handed to ThreadHelper with its handler and state. The load-more state is
     * read at call time, because wallpaperHandler may have replaced loadMoreState.
     */
    private void destroyThreads()
    {
        try
        {
            ThreadHelper.destroyThread(activity, bestInitThread, bestHandler, bestCacheState);
            ThreadHelper.destroyThread(activity, wallpaperThread, wallpaperHandler, wallpaperCacheState);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    private void resumeThreads(boolean forceRefresh)
    {
        try
        {
            // A false result means the signed-in user changed and reinitialize has already run,
            // which calls resumeThreads itself. So nothing more is done here.
            if (checkSignIn(forceRefresh))
            {
                // Both intervals come from integer resources and are compared with differences of
                // System.currentTimeMillis(). For example, with an interval of 60000 and a refresh
                // 30000 ms ago, no fetch starts unless an edit or block time is newer.
                int refreshInterval;
                if (forceRefresh)
                {
                    refreshInterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                }
                else
                {
                    refreshInterval = getResources().getInteger(R.integer.serverurl_refresh);
                }

                //reload the cached wallpapers if requested
                if (pendingCacheLoad)
                {
                    pendingCacheLoad = false;
                    loadCachedWallpapers();
                }

                boolean start = false;

                // The best list is fetched only in sort order 1, only when no best worker is
                // running, and only when it is stale or an edit was recorded after its last
                // refresh.
                if (activity.sortOrder == 1 && !bestCacheState.isRunning() &&
                   (System.currentTimeMillis() - bestCacheState.getRefreshTime() > refreshInterval || activity.updateTracker.getLastEditRefresh() > bestCacheState.getRefreshTime()))
                {
                    // Stops the previous worker and its handler before the field is pointed at a
                    // new thread.
                    ThreadHelper.destroyThread(activity, bestInitThread, bestHandler, bestCacheState);
                    bestInitThread = new Thread(bestRunnable);
                    bestInitThread.start();
                    start = true;
                }

                // Beyond the staleness and edit checks, a block recorded by sessionHelper after
                // the last refresh also triggers a reload of the first page.
                if (!wallpaperCacheState.isRunning() && (System.currentTimeMillis() - wallpaperCacheState.getRefreshTime() > refreshInterval || activity.updateTracker.getLastEditRefresh() > wallpaperCacheState.getRefreshTime() ||
                    activity.sessionHelper.getLastBlockedRefresh() > wallpaperCacheState.getRefreshTime()))
                {
                    ThreadHelper.destroyThread(activity, wallpaperThread, wallpaperHandler, wallpaperCacheState);
                    // The load-more worker is stopped too. A full reload replaces wallpapers, so a
                    // page appended to the old list would no longer line up.
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    wallpaperThread = new Thread(createWallpaperRunnable(forceRefresh));
                    wallpaperThread.start();
                    start = true;
                }

                // On pull-to-refresh with nothing stale enough to fetch, no handler will call
                // updateLayout, so the spinner is stopped here.
                if (!start && forceRefresh)
                {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Runs only when neither the page worker nor the full reload is running. The last load-more
     * time must also be older than the normal interval, or older than an edit or block time. That
     * time is stamped only when a page came back short, so reaching the end pauses paging for one
     * interval.
     */
    public void loadMoreWallpapers()
    {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !wallpaperCacheState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                activity.updateTracker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.sessionHelper.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefreshTime()))
            {
                // loadMoreHandler sets locked on every message and clears it only after a
                // successful page, so a call after a failure just unlocks and the next call
                // fetches. Once duplicateFound is set, calls only clear the lock until a
                // successful full reload replaces loadMoreState.
                if (!loadMoreState.isLocked() && !loadMoreState.isDuplicateFound())
                {
                    ThreadHelper.destroyThread(activity, wallpaperThread, wallpaperHandler, wallpaperCacheState);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setLocked(false);
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "loadmore_wallpaper", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    private void initializeRefresh()
    {
        try
        {
            // Pull-to-refresh forces both this fragment and the activity, using the force-refresh
            // interval resource instead of the normal one.
            swipeRefresh.setOnRefreshListener(() ->
            {
                try
                {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                }
                catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState); }
            });
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    private void initializeVar()
    {
        try
        {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_wallpapertab);
                // The spinner stays on until the first updateLayout, which a cache load or a
                // worker's handler message triggers.
                swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_wallpapertab);
                recyclerView.setHasFixedSize(true);
                // No item animator, so swapping in a whole new adapter in updateLayout does not
                // animate every row.
                recyclerView.setItemAnimator(null);
                recyclerView.setLayoutManager(activity.storageHelper.createLayoutManager());
            firstLayout = false;
            emptyText = rootView.findViewById(R.id.textviewempty_wallpapertab);

            //initialize sign in var
            initializeSignInVar();

            AlarmUtility.setBestDayAlarm(activity);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Resets every list, thread reference and RefreshState, rebuilds both request templates, then
     * shows cached data before any network fetch. loadCachedBest runs first and, with wallpapers
     * still null, shows the empty text. loadCachedWallpapers then replaces that view with both
     * lists.
     */
    private void initializeSignInVar()
    {
        try
        {
            if (activity.userSession.isSignedIn())
            {
                signInId = activity.userSession.getId();
            }
            else
            {
                // Stored as "" when signed out, matching the default that checkSignIn compares
                // against.
                signInId = "";
            }

            bestWallpapers = null;
            wallpapers = null;

            bestInitThread = null;
            bestCacheState = new RefreshState();

            wallpaperThread = null;
            wallpaperCacheState = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            pendingCacheLoad = false;

            // The templates must exist before the cache loads, because the cache file and key are
            // read from them.
            initializeBestVar();
            if (activity.sortOrder == 1)
            {
                loadCachedBest();
            }

            initializeWallpaperVar();
            loadCachedWallpapers();
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Stops the workers, resets the view to a blank adapter and a new layout manager, which drops
     * the old scroll position, and rebuilds state for the current user.
     */
    public void reinitialize(boolean forceRefresh)
    {
        try
        {
            destroyThreads();

            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.storageHelper.createLayoutManager());
            WallpaperTab2Adapter adaptor = new WallpaperTab2Adapter(null, new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adaptor);
            recyclerView.setVisibility(View.INVISIBLE);
            // The empty text is hidden rather than shown, so neither the list nor the empty
            // message appears until updateLayout runs.
            emptyText.setVisibility(View.GONE);

            initializeSignInVar();

            // initializeSignInVar just stored the current id, so checkSignIn now passes. A loaded
            // cache whose timestamp is within the interval can still make a non-forced call skip
            // the fetch.
            resumeThreads(forceRefresh);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Returns true when the user is unchanged, and also when the check itself throws.
     */
    private boolean checkSignIn(boolean forceRefresh)
    {
        try
        {
            String currentSignInId = "";

            if (activity.userSession.isSignedIn())
            {
                currentSignInId = activity.userSession.getId();
            }

            // For example, if signInId holds a user's id and that user has signed out,
            // currentSignInId is "", the ids differ, and the fragment reinitializes and returns
            // false.
            if (!signInId.equals(currentSignInId))
            {
                reinitialize(forceRefresh);
                return false;
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState); }
        return true;
    }

    private void initializeBestVar()
    {
        try
        {
            bestRequest = new RequestBuilder(activity);
            // The first parameter's name comes from a string resource and its value is the
            // endpoint path. The content type is an integer resource sent as text.
            bestRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            bestRequest.addParam(new RequestParam("content", String.valueOf(getResources().getInteger(R.integer.bestcontenttype_wallpaper))));
            // Both templates share one preferences file and differ by cache key.
            bestRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            bestRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpapertab2best_key));
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_bestwallpapervars", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * A null or empty string leaves bestWallpapers as it was and returns false. "[]" yields an
     * empty list and true. The list is replaced only after every element has parsed, so a parse
     * error partway keeps the previous list and returns false.
     */
    private boolean parseBestWallpapers(String jsonObject)
    {
        try
        {
            if (jsonObject != null && !jsonObject.isEmpty())
            {
                JSONArray parsed = new JSONArray(jsonObject);

                ArrayList parsedList = new ArrayList();
                for (int i = 0; i < parsed.length(); i++)
                {
                    JSONObject object = parsed.getJSONObject(i);
                    Wallpaper wallpaper = activity.storageHelper.wallpaperFromJson(object, null);
                    parsedList.add(wallpaper);
                }
                bestWallpapers = parsedList;
                return true;
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_bestwallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState); }
        return false;
    }

    private void loadCachedBest()
    {
        try
        {
            TimestampedPreferences tp = new TimestampedPreferences(activity, bestRequest.getCacheFile());
            String cached = tp.getString3(bestRequest.getCacheKey());
            long ts = tp.getTimestamp(bestRequest.getCacheKey());

            if (cached != null && !cached.isEmpty())
            {
                // The cache is applied only when its timestamp is newer than the in-memory refresh
                // time, so an older cache never overwrites data already shown in this session.
                if (ts > bestCacheState.getRefreshTime())
                {
                    if (parseBestWallpapers(cached))
                    {
                        // Taking the cache timestamp as the refresh time makes resumeThreads treat
                        // cached data as fresh. For example, a cache written 10000 ms ago with a
                        // 60000 ms interval causes no fetch.
                        bestCacheState.setRefreshTime(ts);
                    }
                    // Called even when parsing failed, which still turns off the spinner and
                    // redraws whatever lists are held.
                    updateLayout();
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_cachebestwallpaper", e.getMessage(), 1, false, activity.lifecycleState); }
    }

    /**
     * Stores the raw server JSON under the template's key. loadCachedBest later reads it back with
     * that key's timestamp.
     */
    private void cacheBestJson(String jsonObject)
    {
        try
        {
            if (jsonObject != null && !jsonObject.isEmpty())
            {
                new TimestampedPreferences(activity, bestRequest.getCacheFile()).putString(bestRequest.getCacheKey(), jsonObject);
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "update_cachebestwallpaper", e.getMessage(), 1, false, activity.lifecycleState); }
    }

    private void initializeWallpaperVar()
    {
        try
        {
            wallpaperRequest = new RequestBuilder(activity);
            wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));
            wallpaperRequest.addParam(new RequestParam("type", getResources().getString(R.string.wallpapertype_user)));
            // The order parameter and the cache key both take activity.sortOrder, so each sort
            // order keeps its own cached first page. For example, order 1 uses the key resource
            // followed by "1".
            wallpaperRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            wallpaperRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            wallpaperRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpapertab2_key) + activity.sortOrder);
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_wallpapervars", e.getMessage(), 0, true, activity.lifecycleState); }
    }

    /**
     * Same contract as parseBestWallpapers, but it fills wallpapers. Unlike appendWallpapers it
     * keeps entries that fail isValidWallpaper.
     */
    private boolean parseWallpapers(String jsonObject)
    {
        try
        {
            if (jsonObject != null && !jsonObject.isEmpty())
            {
                JSONArray parsed = new JSONArray(jsonObject);

                ArrayList parsedList = new ArrayList();
                for (int i = 0; i < parsed.length(); i++)
                {
                    JSONObject object = parsed.getJSONObject(i);
                    Wallpaper wallpaper = activity.storageHelper.wallpaperFromJson(object, null);
                    parsedList.add(wallpaper);
                }
                wallpapers = parsedList;
                return true;
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState); }
        return false;
    }

    /**
     * Appends a page, skipping entries that fail isValid. Each new id is compared with every item
     * already held. On the first duplicate it sets the flag and returns false, and the items added
     * before it stay in the list. The page is added to a copy that then replaces the list, so the
     * adapter's list is never changed by this worker.
     */
    private boolean appendWallpapers(String jsonObject)
    {
        try
        {
            if (wallpapers != null && jsonObject != null && !jsonObject.isEmpty())
            {
                JSONArray parsed = new JSONArray(jsonObject);
                ArrayList updated = new ArrayList(wallpapers);
                for (int i = 0; i < parsed.length(); i++)
                {
                    JSONObject object = parsed.getJSONObject(i);
                    Wallpaper wallpaper = activity.storageHelper.wallpaperFromJson(object, null);
                    // Only valid wallpapers are checked and appended, and stored items that fail
                    // validation are skipped in the comparison.
                    if (activity.storageHelper.isValidWallpaper(wallpaper))
                    {
                        Wallpaper checkWallpaper;
                        for (int j = 0; j < updated.size(); j++)
                        {
                            checkWallpaper = (Wallpaper) updated.get(j);
                            if (activity.storageHelper.isValidWallpaper(checkWallpaper) && checkWallpaper.getId().equals(wallpaper.getId()))
                            {
                                loadMoreState.setDuplicateFound(true);
                            }
                        }
                        if (loadMoreState.isDuplicateFound())
                        {
                            wallpapers = updated;
                            // A false result makes loadMoreRunnable skip its retry and report
                            // action 1. loadMoreHandler turns that into a forced full reload.
                            return false;
                        }
                        updated.add(wallpaper);
                    }
                }
                wallpapers = updated;
                return true;
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.lifecycleState); }
        return false;
    }

    private void loadCachedWallpapers()
    {
        try
        {
            TimestampedPreferences tp = new TimestampedPreferences(activity, wallpaperRequest.getCacheFile());
            String cached = tp.getString3(wallpaperRequest.getCacheKey());
            long ts = tp.getTimestamp(wallpaperRequest.getCacheKey());

            if (cached != null && !cached.isEmpty())
            {
                // Same freshness rule as loadCachedBest. An older cache never replaces a newer
                // in-memory first page.
                if (ts > wallpaperCacheState.getRefreshTime())
                {
                    if (parseWallpapers(cached))
                    {
                        wallpaperCacheState.setRefreshTime(ts);
                    }
                    updateLayout();
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState); }
    }

    /**
     * After a page is appended, the whole merged list is serialized again with wallpaperToJson. A
     * later cache load then restores every loaded page, not just the first.
     */
    private void saveWallpapersToCache()
    {
        try
        {
            if (wallpapers != null)
            {
                JSONArray array = new JSONArray();
                for (int i = 0; i < wallpapers.size(); i++)
                {
                    array.put(activity.storageHelper.wallpaperToJson((Wallpaper) wallpapers.get(i)));
                }

                new TimestampedPreferences(activity, wallpaperRequest.getCacheFile()).putString(wallpaperRequest.getCacheKey(), array.toString());
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState); }
    }

    /**
     * Stores the raw first-page response. This replaces any merged list saved earlier under the
     * same key.
     */
    private void cacheWallpaperJson(String jsonObject)
    {
        try
        {
            if (jsonObject != null && !jsonObject.isEmpty())
            {
                new TimestampedPreferences(activity, wallpaperRequest.getCacheFile()).putString(wallpaperRequest.getCacheKey(), jsonObject);
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, activity.lifecycleState); }
    }

    /**
     * Runs on the best worker thread. The response is cached only when it parsed, so a malformed
     * reply never replaces the stored cache.
     */
    private boolean fetchBestWallpapers()
    {
        try
        {
            RequestBuilder localRequest = bestRequest.clone();

            String jsonObject = activity.serverRequest.executeRequest(localRequest.getParams(), true);

            if (jsonObject != null && !jsonObject.isEmpty())
            {
                if (parseBestWallpapers(jsonObject))
                {
                    cacheBestJson(jsonObject);
                    return true;
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "run_initializebestwallpaper", e.getMessage(), 1, false, activity.lifecycleState); }

        return false;
    }

    private boolean fetchWallpapers(boolean forceRefresh)
    {
        try
        {
            // On a forced refresh with more items loaded than one page, it asks for as many as are
            // held, so pull-to-refresh does not shrink the list. For example, with a page size of
            // 20 and 47 items, a forced fetch uses limit 47 and a normal fetch uses 20.
            int pageSize = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (wallpapers != null && wallpapers.size() > pageSize && forceRefresh)
            {
                pageSize = wallpapers.size();
            }

            RequestBuilder localRequest = wallpaperRequest.clone();

            ArrayList params = localRequest.getParams();
            // The limit is added to the clone's parameter list, and that list is what
            // executeRequest receives.
            params.add(new RequestParam("limit", String.valueOf(pageSize)));

            String jsonObject = activity.serverRequest.executeRequest(params, true);

            if (jsonObject != null && !jsonObject.isEmpty())
            {
                if (parseWallpapers(jsonObject))
                {
                    cacheWallpaperJson(jsonObject);
                    return true;
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "run_initializewallpaper", e.getMessage(), 1, false, activity.lifecycleState); }

        return false;
    }

    private boolean fetchMoreWallpapers()
    {
        try
        {
            // With no items loaded there is no offset to continue from, so no request is made and
            // false is returned.
            if (wallpapers != null && !wallpapers.isEmpty())
            {
                RequestBuilder localRequest = wallpaperRequest.clone();

                ArrayList params = localRequest.getParams();
                // The current count is the offset. For example, with 40 items held the request
                // asks for the next page starting at 40.
                params.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonObject = activity.serverRequest.executeRequest(params, true);

                if (jsonObject != null && !jsonObject.isEmpty())
                {
                    if (appendWallpapers(jsonObject))
                    {
                        // The cache is rewritten only when the page appended with no duplicate.
                        saveWallpapersToCache();
                        return true;
                    }
                }
            }
        }
        catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.lifecycleState); }

        return false;
    }

    /**
     * Runs on the main looper, so updateLayout and the view calls inside it happen on the UI
     * thread. Both outcomes redraw.
     */
    private final Handler bestHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action)
                {
                    case 0: //Update interface

                        // Success marks the best list fresh as of now, which resumeThreads
                        // compares against its interval.
                        bestCacheState.setRefreshTime(System.currentTimeMillis());
                        break;

                    case 1:

                        new ErrorLogger().logError(activity, "WallpaperTab2", "handler_initializebestwallpaper", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            }
            catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "handler_initializebestwallpaper", e.getMessage(), 1, true, activity.lifecycleState); }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes one retry after sleeping serverurl_sleep milliseconds. Any exception, including one
     * from the sleep, sends action 1.
     */
    private final Runnable bestRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try
            {
                bestCacheState.setRunning(true);

                if (fetchBestWallpapers())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchBestWallpapers())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }

                msg.setData(data);
                bestHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                msg.setData(data);
                bestHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "WallpaperTab2", "runnable_initializebestwallpaper", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // The running flag is cleared after the message is sent, so resumeThreads may still
            // see the worker as running briefly.
            bestCacheState.setRunning(false);
        }
    };

    private final Handler wallpaperHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action)
                {
                    case 0: //Update interface

                        wallpaperCacheState.setRefreshTime(System.currentTimeMillis());
                        // A fresh LoadMoreState clears the duplicate flag, the lock and the
                        // load-more time. Paging restarts from the size of the newly loaded first
                        // page.
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:

                        new ErrorLogger().logError(activity, "WallpaperTab2", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            }
            catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "handler_initializewallpaper", e.getMessage(), 1, true, activity.lifecycleState); }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the new wallpaper fetch runnable.
     */
    private Runnable createWallpaperRunnable(final boolean forceRefresh) {
        // forceRefresh is captured and passed to both attempts, so the retry uses the same page
        // size rule.
        return () -> {
            Bundle msgData = new Bundle();
            Message msg = Message.obtain();

            try {
                wallpaperCacheState.setRunning(true);

                if (fetchWallpapers(forceRefresh)) {
                    msgData.putInt("action", 0);
                } else {
                    java.lang.Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(forceRefresh)) {
                        msgData.putInt("action", 0);
                    } else {
                        msgData.putInt("action", 1);
                    }
                }

                msg.setData(msgData);
                wallpaperHandler.sendMessage(msg);
            } catch (Exception ex) {
                msgData.putInt("action", 1);
                msg.setData(msgData);
                wallpaperHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "WallpaperTab2", "runnable_initializewallpaper",
                        ex.getMessage(), 1, false, activity.lifecycleState);
            }

            wallpaperCacheState.setRunning(false);
        };
    }

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                // The lock is set for every message and cleared only on a successful page with a
                // non-empty list. After a failure, loadMoreWallpapers must be called once to
                // unlock before it will fetch again.
                loadMoreState.setLocked(true);

                switch (action)
                {
                    case 0: //Update interface

                        if (wallpapers != null && !wallpapers.isEmpty())
                        {
                            int checkWallpapersSize = data.getInt("wallpapersizebefore");

                            // A page shorter than the scroll limit means the end was reached, so
                            // paging pauses for one interval. For example, with a limit of 20,
                            // growth from 40 to 52 items is 12, so the time is stamped. Growth
                            // from 40 to 60 is not stamped.
                            if ((wallpapers.size() - checkWallpapersSize) < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setLocked(false);
                        }

                        break;

                    case 1:

                        // After a duplicate, paging is abandoned and a forced full reload starts.
                        // fetchWallpapers then requests as many items as are held.
                        if (loadMoreState.isDuplicateFound())
                        {
                            ThreadHelper.destroyThread(activity, wallpaperThread, wallpaperHandler, wallpaperCacheState);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            wallpaperThread = new Thread(createWallpaperRunnable(true));
                            wallpaperThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(activity, "WallpaperTab2", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }

                        break;
                }

                updateLayout();
            }
            catch (Exception e) { new ErrorLogger().logError(activity, "WallpaperTab2", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.lifecycleState); }
            super.handleMessage(msg);
        }
    };

    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);

                // If wallpapers is null, no message is sent, so the handler does not run and the
                // lock keeps its value.
                if (wallpapers != null)
                {
                    // The size is captured before fetching so the handler can measure how many
                    // items this page added.
                    int checkWallpapersSize = wallpapers.size();

                    if (fetchMoreWallpapers())
                    {
                        data.putInt("action", 0);
                        data.putInt("wallpapersizebefore", checkWallpapersSize);
                    }
                    else if (!loadMoreState.isDuplicateFound())
                    {
                        java.lang.Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreWallpapers())
                        {
                            data.putInt("action", 0);
                            data.putInt("wallpapersizebefore", checkWallpapersSize);
                        }
                        else
                        {
                            data.putInt("action", 1);
                        }
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }

                    msg.setData(data);
                    loadMoreHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                msg.setData(data);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "WallpaperTab2", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.lifecycleState);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };
}

/*
 * Shows a paged list of user wallpapers in a RecyclerView, first from a timestamped preferences
 * cache and then from the server, with pull-to-refresh and loading of further pages on scroll.
 * Network work runs on plain threads: a full fetch posts its outcome to initHandler and a
 * next-page fetch posts to loadMoreHandler, both on the main looper, where updateLayout rebuilds
 * the adapter from the wallpapers field. That field, cacheStatus and loadMoreState are shared
 * between the worker threads and the main thread, and each start of a worker first passes both
 * threads to ThreadHelper.stopThread. onAttach must run before onCreateView, which builds the
 * request before the cache is read; a change of signed-in user resets everything through
 * reinitialize.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.item.Wallpaper;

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

import com.garmera.creative.R;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

public class WallpaperBrowseTab extends Fragment
{
    private BrowseWallpaperActivity activity;
    private View tabView;
    /**
     * The user id captured at the last reset, or an empty string when signed out; compared with
     * the current id before each refresh.
     */
    private String lastSignInId;
    private ArrayList wallpapers;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty layout, which then scrolls to the top; after that, scroll
     * state is carried across adapter swaps instead.
     */
    private boolean initialLayoutDone;
    private TextView emptyView;
    public RequestBuilder request;
    private Thread initThread;
    private Thread loadMoreThread;
    /**
     * Tracks whether a full fetch is running and when the shown data was loaded; the adapter also
     * passes its timestamp along when a wallpaper is opened.
     */
    public RefreshState cacheStatus;
    /**
     * Recreated after each successful full fetch, so paging state starts over from the new first
     * page.
     */
    private LoadMoreState loadMoreState;

    /**
     * Runs on the main thread with the result of createFetchRunnable: action 0 marks the data as
     * fresh now and restarts paging, action 1 logs a failure. updateLayout runs in both cases, so
     * the refresh spinner stops and the empty view can show when there is no data.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try
            {
                Bundle b = message.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        cacheStatus.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "handler_initializewallpaper", requireContext().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        break;
                }

                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main thread with the result of loadMoreRunnable. Action 0 carries the list size
     * from before the fetch; action 1 either falls back to a full fetch with keep set or logs the
     * failure, depending on hasMore.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try
            {
                Bundle b = message.getData();
                int action = b.getInt("action");
                loadMoreState.setRunning(true);

                switch (action)
                {
                    case 0:
                        if (wallpapers != null && !wallpapers.isEmpty())
                        {
                            int size = b.getInt("wallpapersizebefore");
                            int diff = wallpapers.size() - size;

                            // Fewer new items than a full page: nothing more to load for now
                            if (diff < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                // With a page size of 20, going from 40 to 52 items gives a
                                // difference of 12, so the load-more timestamp is set to now and
                                // loadMoreWallpapers stays idle until serverurl_refresh
                                // milliseconds pass or an edit or block refresh is newer.
                                loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                            }

                            loadMoreState.setRunning(false);
                        }
                        break;
                    case 1:
                        if (loadMoreState.hasMore())
                        {
                            ThreadHelper.stopThread(activity, initThread, initHandler, cacheStatus);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            // keep is true, so when more than a page is loaded fetchWallpapers
                            // asks for as many items as are loaded now, not only the first page.
                            initThread = new Thread(createFetchRunnable(true));
                            initThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        }
                        break;
                }

                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Returns true when the current user id, or an empty string when signed out, still equals
     * lastSignInId. On a change it calls reinitialize with the same force flag, which runs its own
     * refresh, and returns false so the caller does not start a second one; on an exception it
     * returns true, so the refresh goes ahead.
     */
    private boolean isSignInUnchanged(boolean force)
    {
        try
        {
            String currentSignInId = "";

            if (activity.signIn.isSignedIn())
            {
                currentSignInId = activity.signIn.getUserId();
            }

            if (!lastSignInId.equals(currentSignInId))
            {
                reinitialize(force);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "check_lastsigninid", e.getMessage(), 0, true, activity.activityStatus);
            return true;
        }
    }

    /**
     * Both calls share one try, so an exception in the first skips the second.
     */
    private void stopThreads()
    {
        try
        {
            ThreadHelper.stopThread(activity, initThread, initHandler, cacheStatus);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "destroy_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Reads the cached JSON array text and its stored timestamp for the request's key, and uses
     * them only when the stored time is newer than cacheStatus. Taking the cache time as
     * cacheStatus's timestamp makes refreshWallpapers measure staleness from when the cache was
     * written: data cached 60000 ms ago needs no network fetch while serverurl_refresh is larger
     * than that.
     */
    private void loadCachedWallpapers()
    {
        try
        {
            TimestampedPreferences tp = new TimestampedPreferences(activity, request.getPrefsFile());
            String jsonArrayString = tp.getString3(request.getKey());
            long cacheTimestamp = tp.getTimestamp(request.getKey());

            if (jsonArrayString != null && !jsonArrayString.isEmpty())
            {
                if (cacheTimestamp > cacheStatus.getTimestamp())
                {
                    if (parseWallpapers(jsonArrayString))
                    {
                        // The timestamp is taken over only when the text parsed, but updateLayout
                        // runs either way.
                        cacheStatus.setTimestamp(cacheTimestamp);
                    }

                    updateLayout();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    private void setupRefresh()
    {
        try
        {
            // A swipe forces a refresh, which uses the serverurl_force_refresh interval and keeps
            // the number of loaded items.
            swipeRefresh.setOnRefreshListener(() -> {
                try
                {
                    refreshWallpapers(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onRefresh", e.getMessage(), 2, true, activity.activityStatus);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_click", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Touches views, so it runs on the main thread: it is called from both handlers and, during
     * setup, from loadCachedWallpapers.
     */
    private void updateLayout()
    {
        try
        {
            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && !wallpapers.isEmpty())
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // A new adapter is set on every update, so the layout manager's scroll state is
                // saved first and restored afterwards; before the first layout there is no state
                // worth keeping.
                Parcelable state = null;
                if (recyclerView.getLayoutManager() != null && initialLayoutDone)
                {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                WallpaperAdapter adapter = new WallpaperAdapter(wallpapers, activity, WallpaperBrowseTab.this);
                recyclerView.setAdapter(adapter);

                if (!initialLayoutDone)
                {
                    initialLayoutDone = true;

                    // Runs once per created view, after a 100 ms delay; reinitialize does not
                    // reset initialLayoutDone, so later resets restore saved state instead of
                    // scrolling.
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(0);
                    }, 100);
                }
                else if (state != null)
                {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            }
            else
            {
                // An empty adapter replaces any earlier one, so no old thumbnails stay bound
                // behind the empty view.
                WallpaperAdapter adapter = new WallpaperAdapter(new ArrayList(), activity, WallpaperBrowseTab.this);
                recyclerView.setAdapter(adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_layout", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Resets all per-user state: the list and thread references are cleared and both state objects
     * are recreated, which drops their running flags and timestamps. initializeRequest must run
     * before loadCachedWallpapers because the cache file and key come from the request.
     */
    private void initializeSignInVars()
    {
        try
        {
            if (activity.signIn.isSignedIn())
            {
                lastSignInId = activity.signIn.getUserId();
            }
            else
            {
                lastSignInId = "";
            }

            wallpapers = null;
            initThread = null;
            cacheStatus = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            initializeRequest();
            loadCachedWallpapers();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_signinvar", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void initializeViews()
    {
        try
        {
            swipeRefresh = tabView.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner stays on until the first updateLayout call turns it off.
            swipeRefresh.setRefreshing(true);

            recyclerView = tabView.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerView.setHasFixedSize(true);
            // With no item animator, items appear without RecyclerView's default add and change
            // animations when a new adapter is set.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            initialLayoutDone = false;

            emptyView = tabView.findViewById(R.id.textviewempty_browsewallpapertab);

            initializeSignInVars();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Replaces the list with every element of the array, without the isValid filtering that
     * appendWallpapers applies. The field is assigned before the loop, so an exception partway
     * leaves it holding the items parsed so far while false is returned. It is called on the main
     * thread from loadCachedWallpapers and on the fetch thread from fetchWallpapers.
     */
    private boolean parseWallpapers(String result)
    {
        try
        {
            if (result != null && !result.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(result);

                wallpapers = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);
                    wallpapers.add(wallpaper);
                }

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    private void initializeRequest()
    {
        try
        {
            request = new RequestBuilder(activity);
            // These base parameters are cloned by every fetch, which then adds its own limits.
            request.addParam(new RequestParam(requireContext().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));

            String type = requireContext().getString(R.string.wallpapertype_user);
            request.addParam(new RequestParam("type", type));

            int order = 1;
            request.addParam(new RequestParam("order", String.valueOf(order)));

            String prefsFile = requireContext().getString(R.string.sharedpreferences_wallpapertab_file);
            request.setPrefsFile(prefsFile);

            // The order is appended to the key, so order 1 gives the key string followed by 1;
            // changing the order changes which cache entry is read and written.
            String key = requireContext().getString(R.string.sharedpreferences_wallpapertab2_key) + order;
            request.setKey(key);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Adds valid items from a paging response to a copy of the list, which then replaces it, so the
     * shown adapter's list is never changed by this worker. It returns false when the list is
     * null, the text is empty, or parsing throws; items appended before an error are dropped.
     */
    private boolean appendWallpapers(String result)
    {
        try
        {
            if (this.wallpapers != null && result != null && !result.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(result);
                ArrayList updated = new ArrayList(this.wallpapers);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);

                    if (activity.wallpaperUtility.isValid(wallpaper))
                    {
                        // Flag the state when this wallpaper is already in the list
                        for (int j = 0; j < updated.size(); j++)
                        {
                            // The scan runs over the copy, which grows as items are added, so an
                            // id repeated within the same response is also caught; invalid entries
                            // on either side are not compared.
                            Wallpaper wallpaperTmp = (Wallpaper) updated.get(j);

                            if (activity.wallpaperUtility.isValid(wallpaperTmp))
                            {
                                if (wallpaperTmp.getId().equals(wallpaper.getId()))
                                {
                                    loadMoreState.setNoMore(true);
                                }
                            }
                        }

                        // When hasMore reports true after the scan, the items added so far are
                        // kept and false is returned, so fetchMoreWallpapers writes no cache and
                        // loadMoreRunnable posts action 1 with this partial list already in place.
                        if (loadMoreState.hasMore())
                        {
                            this.wallpapers = updated;
                            return false;
                        }

                        updated.add(wallpaper);
                    }
                }

                this.wallpapers = updated;
                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Starts a full fetch when none is running and the data is stale: older than the chosen
     * interval in milliseconds, or older than the activity's getLastEditRefresh or
     * getLastBlockedRefresh. For example, with cacheStatus stamped at T and an interval of 60000,
     * a resume at T + 30000 fetches nothing unless one of those refresh times is later than T.
     */
    private void refreshWallpapers(boolean force)
    {
        try
        {
            if (isSignInUnchanged(force))
            {
                int refreshInterval = 0;

                if (force)
                {
                    refreshInterval = requireContext().getResources().getInteger(R.integer.serverurl_force_refresh);
                }
                else
                {
                    refreshInterval = requireContext().getResources().getInteger(R.integer.serverurl_refresh);
                }

                if (!cacheStatus.isRunning() && ((System.currentTimeMillis() - cacheStatus.getTimestamp()) > refreshInterval || activity.wallpaperRefresh.getLastEditRefresh() > cacheStatus.getTimestamp() || activity.userRefresh.getLastBlockedRefresh() > cacheStatus.getTimestamp()))
                {
                    ThreadHelper.stopThread(activity, initThread, initHandler, cacheStatus);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    initThread = new Thread(createFetchRunnable(force));
                    initThread.start();
                }
                else if (force)
                {
                    // A swipe that leads to no fetch would otherwise leave the spinner turning; a
                    // non-forced call leaves the spinner as it is.
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "resume_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * With a page size of 20 and 53 items loaded, keep asks for 53 so a pull-to-refresh keeps the
     * items scrolled in, while keep false asks for 20 and the list shrinks back to one page.
     * Cloning the request leaves its base parameters unchanged, and the server text is cached as
     * received, only after it parsed.
     */
    private boolean fetchWallpapers(boolean keep)
    {
        try
        {
            int limit = requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit);

            if (wallpapers != null && wallpapers.size() > limit && keep) limit = wallpapers.size();

            ArrayList params = request.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String result = activity.httpClient.executeRequest(params, true);

            if (result != null && !result.isEmpty())
            {
                if (parseWallpapers(result))
                {
                    saveRawToCache(result);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Sends the current size as lastlimit together with the page-size limit. On success the whole
     * merged list is written back with toJson, so the cache then holds every loaded page, not just
     * the text of one response.
     */
    private boolean fetchMoreWallpapers()
    {
        try
        {
            if (wallpapers != null && !wallpapers.isEmpty())
            {
                ArrayList params = request.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String result = activity.httpClient.executeRequest(params, true);

                if (result != null && !result.isEmpty())
                {
                    if (appendWallpapers(result))
                    {
                        saveWallpapersToCache();
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Builds the full-fetch worker: it marks cacheStatus running, tries fetchWallpapers, sleeps
     * serverurl_sleep milliseconds after a failure and tries once more, then posts action 0 or 1
     * to initHandler. Any exception, including an interrupted sleep or requireContext throwing
     * once the fragment is detached, also posts action 1. The running flag is cleared only after
     * the message is posted, so initHandler may run while it still reads true.
     */
    private Runnable createFetchRunnable(boolean keep)
    {
        return () ->
        {
            final Bundle b = new Bundle();
            final Message m = Message.obtain();

            try
            {
                cacheStatus.setRunning(true);

                // One retry after a pause when the first request fails
                if (fetchWallpapers(keep))
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(requireContext().getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(keep))
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                initHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                initHandler.sendMessage(m);

                new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            cacheStatus.setRunning(false);
        };
    }

    /**
     * Serializes the whole current list; used after paging, while full fetches store the raw
     * server text through saveRawToCache instead.
     */
    private void saveWallpapersToCache()
    {
        try
        {
            if (wallpapers != null)
            {
                JSONArray jArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++)
                {
                    JSONObject jObect = activity.wallpaperUtility.toJson((Wallpaper) wallpapers.get(i));
                    jArray.put(jObect);
                }

                TimestampedPreferences tp = new TimestampedPreferences(activity, request.getPrefsFile());
                tp.putString(request.getKey(), jArray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    private void saveRawToCache(String rawJson)
    {
        try
        {
            if (rawJson != null && !rawJson.isEmpty())
            {
                TimestampedPreferences tp = new TimestampedPreferences(activity, request.getPrefsFile());
                // Callers parse the text before storing it, so only text that parsed reaches the
                // cache.
                tp.putString(request.getKey(), rawJson);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            activity.handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onPause", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        try
        {
            // A non-forced refresh on resume fetches only when serverurl_refresh has passed or an
            // edit or block refresh is newer than the shown data.
            refreshWallpapers(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onResume", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onResume();
    }

    /**
     * Called by the adapter while binding the last item. It starts a page fetch only when neither
     * worker is running and the load-more timestamp is older than serverurl_refresh or than the
     * activity's edit or block refresh time, and then only when isLoading and hasMore both report
     * false; in that last case the LoadMoreState running flag is cleared instead.
     */
    public void loadMoreWallpapers()
    {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !cacheStatus.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp()) > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getTimestamp() || activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getTimestamp()))
            {
                if (!loadMoreState.isLoading() && !loadMoreState.hasMore())
                {
                    ThreadHelper.stopThread(activity, initThread, initHandler, cacheStatus);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setRunning(false);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Page-fetch worker that records the size before fetching so the handler can count new items.
     * On failure it posts action 1 at once when hasMore reports true, which lets the handler
     * switch to a full fetch, and otherwise sleeps serverurl_sleep milliseconds and retries once.
     * With a null list no message is posted at all.
     */
    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final Bundle b = new Bundle();
            final Message m = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);

                if (wallpapers != null)
                {
                    int size = wallpapers.size();

                    if (fetchMoreWallpapers())
                    {
                        b.putInt("action", 0);
                        b.putInt("wallpapersizebefore", size);
                    }
                    else
                    {
                        if (loadMoreState.hasMore())
                        {
                            b.putInt("action", 1);
                        }
                        else
                        {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (fetchMoreWallpapers())
                            {
                                b.putInt("action", 0);
                                b.putInt("wallpapersizebefore", size);
                            }
                            else
                            {
                                b.putInt("action", 1);
                            }
                        }
                    }

                    m.setData(b);
                    loadMoreHandler.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                loadMoreHandler.sendMessage(m);

                new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Used when the signed-in user changes: it shows the spinner, swaps in a fresh layout manager
     * and an empty adapter, and hides both the grid and the empty view until data arrives.
     * initializeSignInVars records the new id before refreshWallpapers runs, so the nested sign-in
     * check passes and no second reinitialize follows.
     */
    public void reinitialize(boolean force)
    {
        try
        {
            stopThreads();

            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            WallpaperAdapter adapter = new WallpaperAdapter(new ArrayList(), activity, WallpaperBrowseTab.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeSignInVars();
            refreshWallpapers(force);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "reinitialize", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The tab works only inside BrowseWallpaperActivity; any other host fails this cast.
            activity = (BrowseWallpaperActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onAttach", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            tabView = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);

            // initializeViews must come before setupRefresh, which attaches its listener to the
            // swipe layout found there.
            initializeViews();
            setupRefresh();

            return tabView;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onCreateView", e.getMessage(), 0, true, activity.activityStatus);
            return null;
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            stopThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2", "onDestroy", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onDestroy();
    }
}

/*
 * Shows wallpaper search results in a swipe-to-refresh RecyclerView. It first shows a cached JSON
 * list, then fetches a fresh first page on a background thread and appends further pages when
 * loadMoreWallpapers is called. Each background runnable parses into the shared wallpapers list
 * and posts an action code (0 success, 1 failure) to a main-looper Handler, which updates timing
 * state and calls updateLayout to rebuild the adapter. Results are tied to one search query and
 * signed-in user; when either changes, resumeThreads goes through reinitialize, which resets
 * lists, states and the request and reloads the cache. initializeViews, run from onCreateView,
 * must come before resumeThreads or loadMoreWallpapers, because they use the views and states it
 * creates.
 */
package app.search;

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
import app.http.RequestParam;
import app.item.Wallpaper;
import app.item.WallpaperUtility;

import com.garmera.creative.R;
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;

import app.request.RequestBuilder;

//An instance of this class is a fragment containing the wallpaper specified in the search
public class SearchTabFragment extends Fragment {

    private View rootView;
    private SearchActivity searchActivity;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Current results, null until the cache or a fetch is parsed. parseWallpapers and
     * appendWallpapers each assign a new list to this field, and it is read from the worker
     * threads and from the main thread.
     */
    private ArrayList wallpapers;
    private Thread refreshThread, loadMoreThread;
    /**
     * False until the first non-empty list is shown. After that, updateLayout saves and restores
     * the scroll position each time it swaps the adapter.
     */
    private boolean layoutReady;
    /**
     * Cleared by initializeSignInVars. When resumeThreads finds it true, it clears it and reloads
     * the cache once.
     */
    public boolean reloadNeeded;
    /**
     * Running flag and time of the last successful full fetch (or applied cache), used to throttle
     * refreshes.
     */
    public RefreshState refreshStatus;
    /**
     * Holds its own RefreshState for the load-more thread, plus the active and duplicate flags.
     * initialHandler replaces it after every successful full refresh, which resets all three.
     */
    private LoadMoreState loadMoreStatus;
    /**
     * Base request parameters plus the cache file name and key. Each fetch calls clone() and adds
     * its limit parameters to the returned list.
     */
    public RequestBuilder wallpaperRequest;
    public WallpaperUtility wallpaperParser;
    /**
     * Snapshot taken by initializeSignInVars and compared by isSignInUnchanged. The sign-in id is
     * the empty string when signed out.
     */
    private String lastSearchQuery, lastSignInId;

    //Load more wallpapers
    public void loadMoreWallpapers() {
        try {
            // Starts only when neither job is running and either serverurl_refresh ms have passed
            // since the load-more time, or a wallpaper edit or user update came after it.
            // loadMoreHandler sets that time only after a page that added fewer than
            // serverurl_scrolllimit items, so after a short page further requests wait out the
            // interval.
            if(!loadMoreStatus.getRefreshState().isRunning() && !refreshStatus.isRunning() && ((System.currentTimeMillis() - loadMoreStatus.getRefreshState().getRefreshTime() > searchActivity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                    searchActivity.wallpaperRefresh.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefreshTime() || searchActivity.userRefresh.getLastUpdateTime() > loadMoreStatus.getRefreshState().getRefreshTime())) {
                // A set flag is consumed here and nothing is fetched. After a failure the handler
                // leaves active true, so the first call clears it and only the second starts a
                // thread. The duplicate flag is never cleared here, so with it set every call just
                // clears active until a full refresh succeeds and replaces loadMoreStatus.
                if(loadMoreStatus.isActive() || loadMoreStatus.isDuplicateFound()) loadMoreStatus.setActive(false);
                else {
                    // Both jobs are handed to ThreadHelper.stopThread before a new thread starts.
                    // loadMoreRunnable is one shared instance, and both jobs replace the
                    // wallpapers field.
                    ThreadHelper.stopThread(searchActivity, refreshThread, initialHandler, refreshStatus);
                    ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                    // Each call wraps the same loadMoreRunnable in a new Thread.
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "loadmore_wallpaper", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Reinitialize everything
    public void reinitialize(boolean swipe) {
        // Stops both jobs before initializeSignInVars drops their references, then starts over
        // through resumeThreads with the same swipe flag.
        try {
            //Destroy threads
            destroyThreads();
            //Update layout
            swipeRefresh.setRefreshing(true);
            // A fresh layout manager and an empty adapter drop the previous query's results. The
            // list stays invisible, with the spinner showing, until updateLayout displays new
            // data.
            recyclerView.setLayoutManager(wallpaperParser.createLayoutManager());
            WallpaperResultsAdapter adapter = new WallpaperResultsAdapter(new ArrayList(), searchActivity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            //Initialize
            initializeSignInVars();
            //Resume session
            resumeThreads(swipe);
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "reinitialize", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Reinitialize if signin has changed
    private boolean isSignInUnchanged(boolean swipe) {
        try {
            // The empty string stands for signed out, matching initializeSignInVars, so two
            // signed-out checks compare equal.
            String lsignInId = searchActivity.userSession.isSignedIn() ? searchActivity.userSession.getUserId() : "";
            //Check that the search query and the signed in user haven't changed
            if(!(lastSearchQuery.equals(searchActivity.searchQuery) && lastSignInId.equals(lsignInId))) {
                // reinitialize calls resumeThreads, which calls this method again. By then the
                // snapshot matches, so the inner call returns true and starts the fetch. Example:
                // query "cats" becomes "dogs"; the outer call sees the mismatch, the nested call
                // refreshes for "dogs", and the outer call returns false so its caller does not
                // start a second fetch.
                reinitialize(swipe);
                return false;
            }
            else return true;
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "check_lastsigninid", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        // If the comparison throws, for example while the snapshot is still null, the caller
        // proceeds as if nothing changed.
        return true;
    }

    //Destroy all the threads
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(searchActivity, refreshThread, initialHandler, refreshStatus);
            ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "destroy_threads", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Load the wallpaper from shared preferences cache
    private void loadCachedWallpapers() {
        try {
            // File name and key come from wallpaperRequest, so initializeWallpaperRequest must run
            // first.
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(searchActivity, wallpaperRequest.getFileName());
            String wallpapersString = timestampedPreferences.getString(wallpaperRequest.getKey());
            long time = timestampedPreferences.getTimestamp(wallpaperRequest.getKey());
            // The cache is applied only if its timestamp is later than the last refresh time, so
            // an older cache never replaces newer results.
            if(wallpapersString != null && !wallpapersString.isEmpty() && time > refreshStatus.getRefreshTime()) {
                boolean update = parseWallpapers(wallpapersString);
                // Advancing the refresh time to the cache time makes resumeThreads measure its
                // interval from the cache's age. A parse failure leaves the time unchanged, so a
                // fetch is not held back.
                if(update) refreshStatus.setRefreshTime(time);
                // Called even when parsing failed, which stops the spinner and shows either the
                // old list or the empty view.
                updateLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    //Perform action on clicks
    private void initializeListeners() {
        try {
            // A swipe goes through the same path as onResume. It uses the serverurl_force_refresh
            // interval instead of serverurl_refresh and stops the spinner itself when no fetch
            // starts.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(searchActivity, "SearchTab3", "onRefresh", e.getMessage(), 2, true, searchActivity.lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_click", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Handle the result of the initial wallpaper request
    private final Handler initialHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                // Runs on the main looper, so updateLayout changes views on the UI thread.
                int action = message.getData().getInt("action");
                switch (action) {
                    case 0:  //Successful connection
                        // Marks the fetch time that the throttle checks in resumeThreads and
                        // loadMoreWallpapers compare against.
                        refreshStatus.setRefreshTime(System.currentTimeMillis());
                        // A new LoadMoreState clears the duplicate and active flags and the
                        // load-more time, so paging restarts from the fresh list.
                        loadMoreStatus = new LoadMoreState();
                        break;
                    case 1: //Connection failed
                        new ErrorLogger().logError(searchActivity, "SearchTab3", "handler_initializewallpaper", getString(R.string.handler_error), 1, true, searchActivity.lifecycleState);
                        break;
                }
                // Runs for both outcomes, so the spinner stops even when both fetch attempts
                // failed.
                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(searchActivity, "SearchTab3", "handler_initializewallpaper", e.getMessage(), 1, true, searchActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    //Update the wallpaper layout
    private void updateLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if(wallpapers != null && !wallpapers.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Parcelable previousState = null;
                // Scroll state is saved only once a list has been shown, because setAdapter below
                // resets the position.
                if(recyclerView.getLayoutManager() != null && layoutReady) previousState = recyclerView.getLayoutManager().onSaveInstanceState();
                // The whole adapter is replaced instead of notifying changes, so the saved state
                // is what keeps the scroll position.
                WallpaperResultsAdapter adapter = new WallpaperResultsAdapter(wallpapers, searchActivity, this);
                recyclerView.setAdapter(adapter);
                // On the first non-empty display, no state is restored and
                // smoothScrollToPosition(0) is posted 100 ms later. layoutReady is reset only in
                // initializeViews, so reinitialize keeps restoring state.
                if(!layoutReady) {
                    layoutReady = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else if(previousState != null) recyclerView.getLayoutManager().onRestoreInstanceState(previousState);
            }
            else {
                // A null list (no cache and no successful fetch) and an empty list both get an
                // empty adapter and the empty view.
                WallpaperResultsAdapter adapter = new WallpaperResultsAdapter(new ArrayList(), searchActivity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_layout", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Initialize search and sign in variables
    private void initializeSignInVars() {
        try {
            // Snapshot compared later by isSignInUnchanged.
            lastSearchQuery = searchActivity.searchQuery;
            lastSignInId = searchActivity.userSession.isSignedIn() ? searchActivity.userSession.getUserId() : "";
            wallpapers = null;
            // The thread references are dropped without stopping the threads; reinitialize calls
            // destroyThreads first.
            refreshThread = null;
            // New states clear the running flags and timestamps, so the next resumeThreads or
            // loadMoreWallpapers passes the time checks unless loadCachedWallpapers sets a newer
            // refresh time.
            refreshStatus = new RefreshState();
            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();
            reloadNeeded = false;
            // Must come before loadCachedWallpapers, which reads the file name and key set here.
            initializeWallpaperRequest();
            loadCachedWallpapers();
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_signinvar", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Initialize variables
    private void initializeViews() {
        try {
            // Created first, because the layout manager and all parsing depend on it.
            wallpaperParser = new WallpaperUtility(searchActivity);
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(wallpaperParser.createLayoutManager());
            // The only place layoutReady is reset, so only a newly created view scrolls to the top
            // on its first display.
            layoutReady = false;
            emptyView = rootView.findViewById(R.id.textviewempty_searchtab);
            initializeSignInVars();
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_var", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Parse the initial wallpapers JSON array to ArrayList
    private boolean parseWallpapers(String jsonArrayString) {
        try {
            if(jsonArrayString != null && !jsonArrayString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                // A new list replaces the old one, so a full fetch discards appended pages. Unlike
                // appendWallpapers, items are not validity-checked.
                wallpapers = new ArrayList();
                for(int x = 0; x < jsonArray.length(); x ++) {
                    Wallpaper item;
                    JSONObject jsonData = jsonArray.getJSONObject(x);
                    item = wallpaperParser.parseWallpaper(jsonData, null);
                    wallpapers.add(item);
                }
                // "[]" also returns true and leaves an empty list. The caller still records the
                // refresh time, and updateLayout then shows the empty view. A null or empty string
                // returns false and leaves the field unchanged.
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    //Initialize the wallpaper params to perform the request for wallpapers
    private void initializeWallpaperRequest() {
        try {
            wallpaperRequest = new RequestBuilder(searchActivity);
            // An empty query requests the preview endpoint and uses the base cache file.
            if(searchActivity.searchQuery.isEmpty()) {
                wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_previewsearchwallpaper"));
                wallpaperRequest.setFileName(getResources().getString(R.string.sharedpreferences_searchtab_file));
            }
            else {
                wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_searchwallpaper"));
                wallpaperRequest.addParam(new RequestParam("search", searchActivity.searchQuery));
                // Each query gets its own cache file. Upper-casing makes "cats" and "Cats" share
                // the suffix "_CATS".
                wallpaperRequest.setFileName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchActivity.searchQuery.toUpperCase());
            }
            // The key is the same in every case; the file name is what separates queries.
            wallpaperRequest.setKey(getResources().getString(R.string.sharedpreferences_searchtab3_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_wallpapervars", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Parse the loadmore wallpapers JSON array to ArrayList
    private boolean appendWallpapers(String jsonArrayString) {
        try {
            // Nothing can be appended before a first list exists, so a null list returns false.
            if(wallpapers != null && jsonArrayString != null && !jsonArrayString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through updateLayout.
                wallpapers = new ArrayList(wallpapers);
                for(int x = 0; x < jsonArray.length(); x ++) {
                    JSONObject jsonData = jsonArray.getJSONObject(x);
                    Wallpaper item = wallpaperParser.parseWallpaper(jsonData, null);
                    // Invalid items are skipped without any record.
                    if(wallpaperParser.isValid(item)) {
                        // The new item's id is compared with every item held, including ones
                        // appended earlier in this batch.
                        for (int y = 0; y < wallpapers.size(); y ++) {
                            Wallpaper w = (Wallpaper) wallpapers.get(y);
                            if(wallpaperParser.isValid(w) && w.getId().equals(item.getId())) loadMoreStatus.setDuplicateFound(true);
                        }
                        // The first duplicate stops the append: items added before it stay in the
                        // list, the cache is not rewritten, and the false result skips the retry.
                        // Example: held ids [a, b] and batch [c, a] leave [a, b, c] and set the
                        // flag, and loadMoreHandler then starts a full refresh.
                        if(loadMoreStatus.isDuplicateFound()) return false;
                        else wallpapers.add(item);
                    }
                }
                // True even when every item was skipped or the array was empty. loadMoreHandler
                // then sees growth 0, below a page, and records the load-more time.
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    //Load the wallpaper from the server
    private boolean fetchWallpapers(boolean swipe) {
        try {
            int limit;
            // With swipe set and more than one page held, the request asks for as many items as
            // are held, so the refresh keeps them. Example: scroll limit 20 and 45 held gives
            // limit 45, otherwise 20. Only loadMoreHandler's duplicate path passes true;
            // resumeThreads passes false.
            if(swipe && wallpapers != null && wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) limit = wallpapers.size();
            else limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // Limit parameters are added to the list returned by clone(), not to the base request.
            ArrayList<RequestParam> cloneWallpaperParams = wallpaperRequest.clone().getParams();
            cloneWallpaperParams.add(new RequestParam("limit", String.valueOf(limit)));
            String wallpapersString = searchActivity.requestService.executeRequest(cloneWallpaperParams, true);
            if(wallpapersString != null && !wallpapersString.isEmpty()) {
                boolean update = parseWallpapers(wallpapersString);
                if (update) {
                    // The raw response is cached only after it parsed, so an unparsable reply
                    // never replaces the cache.
                    saveWallpaperJson(wallpapersString);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "run_initializewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    //Load the wallpaper from the server
    private Runnable createRefreshRunnable(boolean swipe) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message message = Message.obtain();
                try {
                    // Set on the worker thread itself and cleared after the message is sent,
                    // whichever way the attempt ends.
                    refreshStatus.setRunning(true);
                    boolean update = fetchWallpapers(swipe);
                    // One failed attempt gets a single retry after serverurl_sleep ms; two
                    // failures post action 1.
                    if(update) bundle.putInt("action", 0);
                    else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        update = fetchWallpapers(swipe);
                        if(update) bundle.putInt("action", 0);
                        else bundle.putInt("action", 1);
                    }
                    message.setData(bundle);
                    initialHandler.sendMessage(message);
                }
                catch (Exception e) {
                    // An exception anywhere, including an interrupted sleep, also posts action 1,
                    // so the handler still stops the spinner.
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    initialHandler.sendMessage(message);
                    new ErrorLogger().logError(searchActivity, "SearchTab3", "runnable_initializewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
                }
                refreshStatus.setRunning(false);
            }
        };
    }

    //Perform all the threads
    private void resumeThreads(boolean swipe) {
        try {
            boolean unch = isSignInUnchanged(swipe);
            if(unch) {
                // A swipe uses serverurl_force_refresh, and other calls use serverurl_refresh, as
                // the minimum age of the last refresh.
                int delta = swipe ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                if(reloadNeeded) {
                    reloadNeeded = false;
                    // Reloading the cache before the throttle check lets a newer cache push back
                    // the refresh time and hold off a fetch.
                    loadCachedWallpapers();
                }
                // Refreshes when no refresh is running and the data is older than delta, or a
                // wallpaper edit or user update is newer than the last refresh.
                if(!refreshStatus.isRunning() && ((System.currentTimeMillis() - refreshStatus.getRefreshTime() > delta) || searchActivity.wallpaperRefresh.getLastEditRefresh() > refreshStatus.getRefreshTime() || searchActivity.userRefresh.getLastUpdateTime() > refreshStatus.getRefreshTime())) {
                    ThreadHelper.stopThread(searchActivity, refreshThread, initialHandler, refreshStatus);
                    ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                    // The runnable is built with swipe false, so this fetch asks for one page even
                    // after a swipe.
                    refreshThread = new Thread(createRefreshRunnable(false));
                    refreshThread.start();
                }
                else if(swipe) swipeRefresh.setRefreshing(false);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "resume_threads", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    //Save the wallpapers JSON array to shared preferences cache
    private void saveWallpaperJson(String json) {
        try {
            // A null or empty response is never written, so the cache keeps its last good list.
            if(json != null && !json.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(searchActivity, wallpaperRequest.getFileName());
                // loadCachedWallpapers reads this entry back together with getTimestamp.
                timestampedPreferences.putString(wallpaperRequest.getKey(), json);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "initialize_cachewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    //Handle the result of the load more request
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Set on every result and cleared only on a success with a non-empty list. A
                // failure leaves it set, so the next loadMoreWallpapers call is consumed.
                loadMoreStatus.setActive(true);
                switch (action) {
                    case 0:  //Successful connection
                        if(wallpapers != null && !wallpapers.isEmpty()) {
                            int wallpapersSizeBefore = bundle.getInt("wallpapersizebefore");
                            // Growth below one page means the server is running out of results, so
                            // the load-more time is recorded and loadMoreWallpapers waits.
                            // Example: limit 20, 40 before, 52 after gives 12, so the time is
                            // recorded; 60 after gives 20, so it is not.
                            if((wallpapers.size() - wallpapersSizeBefore) < searchActivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreStatus.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            loadMoreStatus.setActive(false);
                        }
                        break;
                    case 1:  //Failure
                        if(loadMoreStatus.isDuplicateFound()) {
                            // A duplicate means the server's list shifted under the offset. A full
                            // refresh with swipe true reloads as many items as are now held, and
                            // its success replaces loadMoreStatus and clears the flag.
                            ThreadHelper.stopThread(searchActivity, refreshThread, initialHandler, refreshStatus);
                            ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                            refreshThread = new Thread(createRefreshRunnable(true));
                            refreshThread.start();
                        }
                        else new ErrorLogger().logError(searchActivity, "SearchTab3", "handler_loadmorewallpaper", searchActivity.getResources().getString(R.string.handler_error), 1, true, searchActivity.lifecycleState);
                        break;
                }
                // Runs for both outcomes, so appended items or the unchanged list are shown.
                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(searchActivity, "SearchTab3", "handler_loadmorewallpaper", e.getMessage(), 1, true, searchActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    //Load more wallpapers from the server
    private boolean fetchMoreWallpapers() {
        try {
            // The held count is the offset, so paging needs a non-empty list.
            if(wallpapers != null && !wallpapers.isEmpty()) {
                ArrayList<RequestParam> cloneWallpaperParams = wallpaperRequest.clone().getParams();
                // Example: 40 held and scroll limit 20 asks for items from offset 40, up to 20 of
                // them.
                cloneWallpaperParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                cloneWallpaperParams.add(new RequestParam("limit", String.valueOf(searchActivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String wallpapersString = searchActivity.requestService.executeRequest(cloneWallpaperParams, true);
                if(wallpapersString != null && !wallpapersString.isEmpty()) {
                    boolean update = appendWallpapers(wallpapersString);
                    if(update) {
                        // The whole merged list is written back, so the cache matches what is
                        // shown after paging.
                        updateWallpaperCache();
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "run_loadmorewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    //Update the cache of the wallpapers set
    private void updateWallpaperCache() {
        try {
            // Each item is serialised with toJson and the array replaces the entry under the same
            // file and key as a full fetch.
            if(wallpapers != null) {
                JSONArray jsonArray = new JSONArray();
                for(int x = 0; x < wallpapers.size(); x ++) {
                    JSONObject jsonData = wallpaperParser.toJson((Wallpaper) wallpapers.get(x));
                    jsonArray.put(jsonData);
                }
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(searchActivity, wallpaperRequest.getFileName());
                timestampedPreferences.putString(wallpaperRequest.getKey(), jsonArray.toString());
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "update_cachewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    //Load more wallpapers from the server
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreStatus.getRefreshState().setRunning(true);
                // With no list yet, no message is sent, so the handler and updateLayout do not run
                // for this call.
                if(wallpapers != null) {
                    // Recorded before the fetch, because appendWallpapers replaces the list and
                    // the handler needs the growth to detect a short page.
                    int wallpapersSizeBefore = wallpapers.size();
                    boolean update = fetchMoreWallpapers();
                    if(update) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersSizeBefore);
                    }
                    else if(!loadMoreStatus.isDuplicateFound()) {
                        Thread.sleep(searchActivity.getResources().getInteger(R.integer.serverurl_sleep));
                        update = fetchMoreWallpapers();
                        if(update) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", wallpapersSizeBefore);
                        }
                        else bundle.putInt("action", 1);
                    }
                    else bundle.putInt("action", 1);
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(searchActivity, "SearchTab3", "runnable_loadmorewallpaper", e.getMessage(), 1, false, searchActivity.lifecycleState);
            }
            // Cleared after the message is sent, on every path.
            loadMoreStatus.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            // A host that is not a SearchActivity throws ClassCastException here, and it is caught
            // and logged.
            searchActivity = (SearchActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "onAttach", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            //Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.search_tab, container, false);
            // The views and states must exist before the swipe listener can call resumeThreads.
            initializeViews();
            initializeListeners();
            return rootView;
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "onCreateView", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        return null;
    }

    @Override
    public void onPause() {
        try {
            searchActivity.handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "onPause", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Every resume runs the throttled refresh path. If the query or sign-in changed while
            // away, it reinitializes first.
            resumeThreads(false);
            searchActivity.handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "onResume", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // destroyThreads hands both jobs to ThreadHelper.stopThread before the fragment is
            // destroyed.
            destroyThreads();
            searchActivity.handleBannerViewHolders(recyclerView, 1);
        }
        catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab3", "onDestroy", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onDestroy();
    }
}

/*
 * Shows a list of homescreen cards for the host activity's current search query, or a preview list
 * when the query is empty. Cards come first from a timestamped preference cache and then from the
 * server, on worker threads whose results reach the main thread through two handlers that rebuild
 * the adapter. The fields homescreenItems, refreshState, loadMoreState and cacheStale are shared
 * by those threads, the handlers and the lifecycle methods. onAttach must run first to set the
 * activity. onCreateView then builds the views, the request and the cached list, and onResume or a
 * swipe decides whether to fetch. Paging appends further pages, and duplicate cards from the
 * server trigger a full refetch.
 */
package app.search;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenUtility;
import app.http.RequestParam;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be a SearchActivity, because onAttach casts the context to it and every method
 * reads the query, session, request service and refresh trackers from it.
 */
public class SearchHomescreenFragment extends Fragment {

    private SearchActivity activity;
    /**
     * Holds the base request parameters plus the cache file name and key. It is rebuilt on each
     * search state reset. Fetches call clone() and add their limit parameters to that result
     * instead of to this builder.
     */
    public RequestBuilder requestBuilder;

    /**
     * Cards parsed from JSON, kept as HomescreenCard2 in an untyped list. The list stays null
     * until a cache or fetch parses. Worker threads replace it with a new list, and the
     * main-thread handlers then display it.
     */
    private ArrayList homescreenItems;
    private Thread refreshThread;
    /**
     * Running flag and time of the last successful full load, used by the staleness checks.
     */
    public RefreshState refreshState;
    private Thread loadMoreThread;
    /**
     * Error and duplicate flags for paging, plus a separate RefreshState for the load-more thread.
     * A successful full refresh replaces it.
     */
    private LoadMoreState loadMoreState;
    /**
     * When true, the next refreshIfStale clears it and rereads the cache file before the staleness
     * check. initializeSearchState resets it to false.
     */
    public boolean cacheStale;

    /**
     * Snapshots of the query and sign-in id the current content belongs to. A signed-out user is
     * stored as an empty string.
     */
    private String lastSearch;
    private String signInId;

    public HomescreenUtility itemHelper;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Stays false until the first non-empty layout, which scrolls to the top. Later layouts
     * restore the saved scroll position instead.
     */
    private boolean scrolledToTop;
    private TextView emptyText;

    /**
     * Returns true when neither the query nor the signed-in user has changed since the last
     * snapshot. Otherwise it calls reinitialize, which refreshes by itself, and returns false so
     * the caller does not start a second fetch. Recursion ends because reinitialize takes a new
     * snapshot before calling refreshIfStale again. On an exception it logs and returns true, so
     * the caller carries on with the current state.
     */
    private boolean isStateUnchanged(boolean forceRefresh){
        try{
            // Obtain user sign-in id.
            String currentSignInId = activity.userSession.isSignedIn() ? activity.userSession.getSignInId() : "";

            // Check if search or user has changed.
            if(!lastSearch.equals(activity.searchQuery) || ! signInId.equals(currentSignInId)) {

                // Reinitialize.
                reinitialize(forceRefresh);

                return false;
            }

            return true;
        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
            return true;
        }
    }

    private void stopThreads(){
        try{
            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
            // The load-more thread is stopped against the RefreshState nested in loadMoreState,
            // not the main refreshState.
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void loadCachedHomescreen() {
        try {
            TimestampedPreferences cache = new TimestampedPreferences(activity, requestBuilder.getCacheFileName());
            String raw = cache.getValue(requestBuilder.getCacheKey());
            long ts = cache.getTimestamp(requestBuilder.getCacheKey());

            // The cache is used only if its stored timestamp is later than the last recorded
            // refresh, so an older cache never replaces newer data. If parsing succeeds, the
            // refresh time takes the cache's timestamp. For example, a cache written 10 seconds
            // ago, with a refresh limit longer than that, makes refreshIfStale skip the network.
            if (raw != null && !raw.isEmpty() && ts > refreshState.getRefreshTime()) {
                if (parseHomescreenJson(raw)) {
                    refreshState.setRefreshTime(ts);
                }
                // Show cached content.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initializeListeners() {
        try {
            // Set swipe refresh layout listener.
            refreshLayout.setOnRefreshListener(() -> {
                try {

                    // Refresh.
                    refreshIfStale(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "SearchTab5", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Replaces the whole list with a new one built from a JSON array. Unlike appending, it does no
     * validity or duplicate check. An empty array returns true and leaves an empty list, which
     * initializeLayout shows as the empty text.
     */
    private boolean parseHomescreenJson(String raw) {
        try {
            if (raw == null || raw.isEmpty()) return false;

            JSONArray array = new JSONArray(raw);
            homescreenItems = new ArrayList();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HomescreenCard2 card = itemHelper.fromJson(obj, null);
                homescreenItems.add(card);
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
            return false;
        }
    }

    private void initializeRequestBuilder() {
        try {

            // Build request.
            requestBuilder = new RequestBuilder(activity);

            // Check if search is empty or not empty.
            if (activity.searchQuery.isEmpty()) {

                // Set request.
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_previewsearchhomescreen"));

                // Set cache name.
                requestBuilder.setCacheFileName(getResources().getString(R.string.sharedpreferences_searchtab_file));

            } else {

                // Set request.
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_searchhomescreen"));

                // Set search.
                requestBuilder.addParam(new RequestParam("search", activity.searchQuery));

                // Set cache name.
                requestBuilder.setCacheFileName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + activity.searchQuery.toUpperCase());

            }

            // Set cache key.
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_searchtab5_key));

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_homescreenvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeLayout() {
        try {

            // End refresh animation.
            refreshLayout.setRefreshing(false);

            if (homescreenItems != null && !homescreenItems.isEmpty()) {

                // Reveal content.
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // Preserve scroll position.
                Parcelable savedState = null;
                // The scroll position is captured only after the first layout, because setting a
                // new adapter below would otherwise jump back to the top on every refresh or page
                // append.
                if (recyclerView.getLayoutManager() != null && scrolledToTop) {
                    savedState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // Set adapter.
                HomescreenAdapter adapter = new HomescreenAdapter(homescreenItems, activity, this);
                recyclerView.setAdapter(adapter);

                // Scroll to top only on first initialization.
                if (!scrolledToTop) {
                    scrolledToTop = true;
                    // The 100 ms delay posts the scroll after the new adapter is attached, so the
                    // scroll applies to it.
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(0);
                    }, 100);
                } else if (savedState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
                }

            } else {

                // Set empty adapter.
                HomescreenAdapter adapter = new HomescreenAdapter(new ArrayList(), activity, this);
                recyclerView.setAdapter(adapter);

                // Hide content.
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeSearchState() {
        try {
            // Save the current search query.
            lastSearch = activity.searchQuery;

            // Save the current sign-in id.
            signInId = activity.userSession.isSignedIn() ? activity.userSession.getSignInId() : "";

            // Reset data container.
            homescreenItems = null;

            // Reset refresh thread.
            refreshThread = null;
            refreshState = new RefreshState();

            // Reset load more thread.
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            // Reset cache flag.
            cacheStale = false;

            // Reinitialize request properties.
            initializeRequestBuilder();

            // Load cache from files.
            loadCachedHomescreen();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeViews(){
        try{

            // Initialize the helper object.
            itemHelper = new HomescreenUtility(activity);

            // Initialize refresh layout and recycler view.
            refreshLayout = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner starts on and stays on until the first initializeLayout, from the cache
            // or a fetch.
            refreshLayout.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(itemHelper.createLayoutManager());
            // Because this starts as false, the first initializeLayout takes the path that posts
            // smoothScrollToPosition(0).
            scrolledToTop = false;
            emptyText = rootView.findViewById(R.id.textviewempty_searchtab);

            // Initialize logic.
            initializeSearchState();

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Appends a page to a copy of the list. It returns false if no list exists yet or the response
     * is empty, and skips cards itemHelper rejects.
     */
    private boolean appendHomescreenJson(String raw) {
        try {
            if (homescreenItems == null || raw == null || raw.isEmpty()) return false;

            JSONArray array = new JSONArray(raw);
            // Appends go to a copy, so the list held by the adapter on screen is not changed
            // off the main thread. The handler shows the copy through initializeLayout.
            homescreenItems = new ArrayList(homescreenItems);

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HomescreenCard2 card = itemHelper.fromJson(obj, null);

                // Skip invalid cards.
                if (!itemHelper.isValid(card)) continue;

                // Check for duplicate.
                for (int index = 0; index < homescreenItems.size(); index++) {
                    HomescreenCard2 item = (HomescreenCard2) homescreenItems.get(index);
                    if (itemHelper.isValid(item) && item.getId().equals(card.getId())) {

                        loadMoreState.setDuplicate(true);

                    }
                }

                // Check if there are duplicates. If so, server sent invalid more content.
                if (loadMoreState.isDuplicate()) return false;

                // Add content.
                homescreenItems.add(card);
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
            return false;
        }
    }

    private void refreshIfStale(boolean isSwipeRefresh){
        try{

            // Check if the user or the request hasn't changed since the last refresh.
            if (isStateUnchanged(isSwipeRefresh)) {

                // The swipe and automatic paths use separate configured limits in milliseconds.
                int timeLimit = isSwipeRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                // Reveal fresh cached data if available.
                if (cacheStale) {
                    cacheStale = false;
                    loadCachedHomescreen();
                }

                // Check if thread isn't running and the data is outdated.
                if (!refreshState.isRunning() && (System.currentTimeMillis() - refreshState.getRefreshTime() > timeLimit || activity.homescreenRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || activity.userRefresh.getLastUpdate() > refreshState.getRefreshTime())) {

                    // Stop running threads.
                    ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    // Run the initialize homescreen task.
                    refreshThread = new Thread(createFetchTask(false));
                    refreshThread.start();

                } else {
                    // Nothing was started, so the swipe spinner is stopped here. Automatic calls
                    // leave the spinner as it is.
                    if (isSwipeRefresh) refreshLayout.setRefreshing(false);
                }
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean fetchHomescreen(boolean isSwipeRefresh) {
        try {

            // Calculate scroll limit.
            int scrollLimit = homescreenItems != null && homescreenItems.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && isSwipeRefresh ? homescreenItems.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<RequestParam> request = requestBuilder.clone().getParams();

            // Add limit.
            request.add(new RequestParam("limit", String.valueOf(scrollLimit)));

            // Execute request.
            String result = activity.requestService.executeRequest(request, true);

            // Parsing runs on the worker thread and replaces homescreenItems before the handler
            // shows it. The raw response is cached only if it parsed.
            if (result != null && !result.isEmpty() && parseHomescreenJson(result)) {

                saveHomescreenJson(result);

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "run_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private boolean fetchMoreHomescreen() {
        try {

            if (homescreenItems != null && !homescreenItems.isEmpty()) {

                ArrayList<RequestParam> request = requestBuilder.clone().getParams();

                // Add paging cursors.
                request.add(new RequestParam("lastlimit", String.valueOf(homescreenItems.size())));
                request.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                // Execute request.
                String result = activity.requestService.executeRequest(request, true);

                if (result != null && !result.isEmpty() && appendHomescreenJson(result)) {

                    // The response holds only the new page, so the whole merged list is serialized
                    // again and stored under the same file and key.
                    saveHomescreenCache();

                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "run_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private Runnable createFetchTask(boolean isSwipeRefresh) {
        // Runs on a worker thread. It tries once, and on failure sleeps for the configured delay
        // and tries once more. It reports action 0 for success or 1 for failure to refreshHandler
        // on the main thread.
        return () -> {
            Bundle messageBundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Set thread to running.
                refreshState.setRunning(true);

                // Fetch content, with or without cached limit based on the refresh flag.
                if (fetchHomescreen(isSwipeRefresh)) {

                    // Success.
                    messageBundle.putInt("action", 0);

                } else {

                    // Pause execution for a defined duration.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchHomescreen(isSwipeRefresh)) {
                        messageBundle.putInt("action", 0);
                    } else {
                        messageBundle.putInt("action", 1);
                    }
                }

                // Send message with fetch result.
                message.setData(messageBundle);
                refreshHandler.sendMessage(message);

            } catch (Exception e) {
                messageBundle.putInt("action", 1);
                message.setData(messageBundle);
                refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "SearchTab5", "runnable_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Set thread to not running.
            refreshState.setRunning(false);
        };
    }

    /**
     * Writes to the same file and key as saveHomescreenJson, but builds the JSON from the cards in
     * memory, because after a page append no single response holds the full list.
     */
    private void saveHomescreenCache() {
        try {
            if (homescreenItems != null) {

                JSONArray array = new JSONArray();
                for (int i = 0; i < homescreenItems.size(); i++) {
                    array.put(itemHelper.toJson((HomescreenCard2) homescreenItems.get(i)));
                }

                TimestampedPreferences cache = new TimestampedPreferences(activity, requestBuilder.getCacheFileName());
                cache.setValue(requestBuilder.getCacheKey(), array.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void saveHomescreenJson(String raw) {
        try {
            if (raw == null || raw.isEmpty()) return;

            TimestampedPreferences cache = new TimestampedPreferences(activity, requestBuilder.getCacheFileName());
            cache.setValue(requestBuilder.getCacheKey(), raw);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "initialize_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Bound to the main looper, so it runs the UI updates from the worker threads.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int action = messageBundle.getInt("action");

                switch (action) {

                    case 0:

                        // Mark refresh timestamp.
                        refreshState.setRefreshTime(System.currentTimeMillis());

                        // Reinitialize load more state.
                        loadMoreState = new LoadMoreState();

                        break;

                    case 1:

                        new ErrorLogger().logError(activity, "SearchTab5", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);

                        break;
                }

                // Update layout.
                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "SearchTab5", "handler_initializehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {

                Bundle messageBundle = message.getData();
                int action = messageBundle.getInt("action");

                // Set error flag until a successful load.
                loadMoreState.setError(true);

                switch (action) {

                    case 0:

                        // Success.
                        if (homescreenItems != null && !homescreenItems.isEmpty()) {

                            int homescreenSizeBefore = messageBundle.getInt("homescreensizebefore");

                            // Check if content has reached the end.
                            if (homescreenItems.size() - homescreenSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            // Reset error flag.
                            loadMoreState.setError(false);
                        }

                        break;

                    case 1:

                        // Check if the server sent duplicate content.
                        if (loadMoreState.isDuplicate()) {

                            // Stop threads.
                            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            // Run the task to initialize home screen.
                            refreshThread = new Thread(createFetchTask(true));
                            refreshThread.start();

                        } else {
                            new ErrorLogger().logError(activity, "SearchTab5", "handler_loadmorehomescreen", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }

                        break;
                }

                // Finalize UI after load-more.
                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "SearchTab5", "handler_loadmorehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Load-more worker: it records the list size before fetching so the handler can count the new
     * cards. A duplicate failure posts action 1 at once. Any other failure waits for the
     * configured delay and retries once. If the list is null, no message is sent.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle messageBundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Thread running.
                loadMoreState.getRefreshState().setRunning(true);

                if (homescreenItems != null) {

                    int homescreenSizeBefore = homescreenItems.size();

                    if (fetchMoreHomescreen()) {

                        // Success.
                        messageBundle.putInt("action", 0);
                        messageBundle.putInt("homescreensizebefore", homescreenSizeBefore);

                    } else {
                        if (loadMoreState.isDuplicate()) {

                            // Fetch items from server got an error.
                            messageBundle.putInt("action", 1);

                        } else {

                            // Pause execution for a defined duration.
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (fetchMoreHomescreen()) {

                                // Success.
                                messageBundle.putInt("action", 0);
                                messageBundle.putInt("homescreensizebefore", homescreenSizeBefore);

                            } else {

                                // Fetch items from server got an error.
                                messageBundle.putInt("action", 1);

                            }
                        }
                    }

                    // Return result.
                    message.setData(messageBundle);
                    loadMoreHandler.sendMessage(message);
                }

            } catch (Exception e) {

                // Return fatal error.
                messageBundle.putInt("action", 1);
                message.setData(messageBundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "SearchTab5", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Set thread running to false.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onAttach(Context context){
        try{

            // Stored before super.onAttach. If the cast fails, activity stays null.
            activity = (SearchActivity) context;

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{

            rootView = inflater.inflate(R.layout.search_tab, container, false);

            initializeViews();

            initializeListeners();

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            // Returning null leaves the fragment without a view when setup fails.
            return null;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        try{

            // Refresh content if data has changed since the last load.
            refreshIfStale(false);

            // Resume banner ads.
            activity.handleBannerViewHolders(recyclerView, 2);

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try{

            // Pause banner ads.
            activity.handleBannerViewHolders(recyclerView, 0);

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onDestroy(){
        try{

            // Stop threads.
            stopThreads();

            // Destroy banner ads.
            activity.handleBannerViewHolders(recyclerView, 1);

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }

    public void loadMoreHomescreen() {
        try {
            // Only continue if no thread is running and the load more data is outdated.
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime())) {
                // An error or duplicate only clears the error flag. An error costs one skipped
                // attempt, but the duplicate flag stays set until a successful full refresh
                // replaces loadMoreState.
                if (!loadMoreState.hasError() && !loadMoreState.isDuplicate()) {

                    // Stop running threads.
                    ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    // Run the load more task.
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    // Reset the error flag.
                    loadMoreState.setError(false);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab5", "loadmore_homescreen", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void reinitialize(boolean refresh){
        try{
            // Stop threads.
            stopThreads();

            // Show circle animation while re-initialization occurs. Layout will be fully drawn at the end of the initialization.
            refreshLayout.setRefreshing(true);

            // Reset recycler view.
            recyclerView.setLayoutManager(itemHelper.createLayoutManager());
            HomescreenAdapter adapter = new HomescreenAdapter(new ArrayList(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            // Initialize search state.
            initializeSearchState();

            // Refresh content if cache is stale or server data has changed.
            refreshIfStale(refresh);

        }catch(Exception e){
            new ErrorLogger().logError(activity, "SearchTab5", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }
}

/*
 * Shows one author's homescreen cards in a swipe-to-refresh list. It loads the first page and
 * later pages on background threads and draws the results on the main thread. A full fetch runs
 * through createFetchTask and initHandler, and a page fetch through loadMoreRunnable and
 * loadMoreHandler. Each worker tries its request twice with a pause in between, then posts action
 * 0 for success or 1 for failure to its handler, which updates state and calls updateLayout. The
 * card list, refreshState and pagingState are shared by workers and handlers; server responses are
 * cached so a list can appear before the network answers, and a change of signed-in account
 * discards all state and starts over.
 */
package app.author;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenUtility;
import app.http.RequestParam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Must be attached to an AuthorActivity, because nearly every method reads its account manager,
 * user, refresh timestamps or request service. Failures are passed to ErrorLogger instead of being
 * thrown.
 */
public class AuthorHomescreenTab extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private AuthorActivity activity;
    public RequestBuilder requestBuilder;
    public HomescreenUtility contentsHelper;
    /**
     * Null until a fetch or cache restore parses a response; null and an empty list both show the
     * empty view.
     */
    private ArrayList<HomescreenCard2> items;
    private Thread initThread;
    /**
     * Holds the running flag and the time of the last full load. A full fetch is due once that
     * time is older than the refresh interval, or older than any of the activity's edit or update
     * timestamps.
     */
    public RefreshState refreshState;
    private boolean initialScrollDone;

    private Thread loadMoreThread;
    /**
     * Has its own RefreshState plus failed and duplicate flags. A successful full load replaces
     * the whole object, which clears both flags.
     */
    private LoadMoreState pagingState;

    /**
     * Public flag that makes the next refreshIfStale call reload the cached list once before it
     * decides whether to fetch.
     */
    public boolean cacheRestorePending;

    /**
     * Account id seen when state was last reset, or the empty string when signed out; checkSignIn
     * compares the current account against it.
     */
    private String lastSignInId;

    /**
     * Receives full-fetch results on the main thread. Action 0 stamps the load time and starts
     * paging again from a fresh LoadMoreState; action 1 only logs. The list is redrawn in both
     * cases, which also stops the spinner.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull android.os.Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        refreshState.setRefreshTime(System.currentTimeMillis());
                        pagingState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }
                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "handler_initializehomescreen", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull android.os.Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Failed is set first and cleared only on a usable result. After a failed page,
                // the next loadMore call just clears the flag instead of fetching.
                pagingState.setFailed(true);

                switch (action) {
                    case 0:
                        if (items != null && !items.isEmpty()) {
                            int homescreenSizeBefore = bundle.getInt("homescreensizebefore");
                            // Fewer new cards than a page size means the server has run out. With
                            // a page size of 20, going from 40 to 45 cards adds 5, so the paging
                            // time becomes now and loadMore waits out the refresh interval before
                            // asking again.
                            if (items.size() - homescreenSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                pagingState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            pagingState.setFailed(false);
                        }
                        break;

                    case 1:
                        // A duplicate means the pages no longer line up. Both workers are stopped
                        // and the whole list is fetched again, asking for at least as many cards
                        // as are shown now.
                        if (pagingState.isDuplicateFound()) {
                            ThreadHelper.stopThread(activity, initThread, initHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                            initThread = new Thread(createFetchTask(true));
                            initThread.start();
                        }
                        else {
                            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "handler_loadmorehomescreen", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        }
                        break;
                }
                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "handler_loadmorehomescreen", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker for one page. It keeps the list size from before the request so the handler can count
     * the new cards. When the list is null, no message is posted and only the running flag is
     * cleared.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            android.os.Message message = android.os.Message.obtain();
            try {
                pagingState.getRefreshState().setRunning(true);
                if (items != null) {
                    int itemsSize = items.size();
                    if (fetchMoreItems()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", itemsSize);
                    }
                    else {
                        // A duplicate won't go away on retry, so it fails at once; any other
                        // failure gets one more attempt after the configured pause.
                        if (!pagingState.isDuplicateFound()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (fetchMoreItems()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", itemsSize);
                            }
                            else {
                                bundle.putInt("action", 1);
                            }
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                // An interrupted pause or any other exception still posts action 1, so the handler
                // marks the page failed and redraws.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activity.activityState);
            }
            pagingState.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // A host of another type fails this cast and the exception is logged.
            activity = (AuthorActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onAttach", e.getMessage(), 0, true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // rootView has to be set before initializeViews, which looks every view up in it. Null
            // is returned if any step throws.
            rootView = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initializeViews();
            initializeRefreshListener();
            return rootView;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onCreateView", e.getMessage(), 0, true, activity.activityState);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            stopThreads();
            activity.handleViewHolderBanner(recyclerView, 1);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onDestroy", e.getMessage(), 0, true, activity.activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            activity.handleViewHolderBanner(recyclerView, 0);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onPause", e.getMessage(), 0, true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Returning to the tab runs the non-forced staleness check, so a recent load is not
            // repeated.
            refreshIfStale(false);
            activity.handleViewHolderBanner(recyclerView, 2);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onResume", e.getMessage(), 0, true, activity.activityState);
        }
        super.onResume();
    }

    /**
     * Starts a page fetch only when neither worker is running and the paging time is stale by the
     * same rules refreshIfStale uses for full loads. A failed state absorbs one call by clearing
     * the flag. A duplicate keeps blocking paging until a full load replaces pagingState.
     */
    public void loadMore() {
        try {
            if (!pagingState.getRefreshState().isRunning() && !refreshState.isRunning() && (System.currentTimeMillis() - pagingState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.homescreenRefresh.getLastEditRefresh() > pagingState.getRefreshState().getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > pagingState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastUpdate() > pagingState.getRefreshState().getRefreshTime())) {
                if (!pagingState.isFailed() && !pagingState.isDuplicateFound()) {
                    ThreadHelper.stopThread(activity, initThread, initHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                    pagingState.setFailed(false);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "loadmore_homescreen", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeRefreshListener() {
        try {
            // A pull forces the check with the force-refresh interval instead of the normal one.
            // Each path that starts no fetch turns the spinner off itself.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    refreshIfStale(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "onRefresh", e.getMessage(), 2, true, activity.activityState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Loads the cached response for the current author. If it parses, its timestamp becomes the
     * load time, so a fresh cache delays the network fetch: with a 60 s interval, a cache saved 10
     * s ago suppresses a normal refresh unless an edit or update timestamp is newer. updateLayout
     * runs even when parsing fails.
     */
    private void restoreFromCache() {
        try {
            TimestampedPreferences prefs = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
            String cachedData = prefs.getString(requestBuilder.getCacheKey());
            long cacheTimestamp = prefs.getTimestamp(requestBuilder.getCacheKey());

            // Only restore if the cache is newer than the last refresh
            if (cachedData != null && !cachedData.isEmpty() && cacheTimestamp > refreshState.getRefreshTime()) {
                if (parseItems(cachedData))
                    refreshState.setRefreshTime(cacheTimestamp);
                updateLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_cachehomescreen", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Returns true when the signed-in account matches the one the state was built for. On a
     * mismatch it rebuilds everything through reinitialize, which runs its own refreshIfStale, and
     * returns false so the caller stops. An exception counts as a match.
     */
    private boolean checkSignIn(boolean forceRefresh) {
        try {
            String signedInId = activity.accountManager.isSignedIn()
                    ? activity.accountManager.getUserId() : "";

            if (!lastSignInId.equals(signedInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "check_lastsigninid", e.getMessage(), 0, true, activity.activityState);
            return true;
        }
    }

    /**
     * Threads are stopped before initializeState drops their references. The list gets an empty
     * adapter and is hidden, so the previous account's cards disappear while the spinner shows.
     * The nested refreshIfStale passes checkSignIn because initializeState has just recorded the
     * current id.
     */
    private void reinitialize(boolean forceRefresh) {
        try {
            stopThreads();

            swipeRefreshLayout.setRefreshing(true);

            recyclerView.setLayoutManager(contentsHelper.createLayoutManager());
            AuthorHomescreenAdapter adapter = new AuthorHomescreenAdapter(new ArrayList<>(),
                    activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeState();

            refreshIfStale(forceRefresh);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "reinitialize", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Gate for full fetches: the account must be unchanged, the intent loaded, and the user valid
     * and not blocked. These checks also guard the use of requestBuilder, which initializeState
     * builds only under the same conditions. Where no fetch starts, the spinner is turned off only
     * for a user pull, since the pull is what turned it on.
     */
    private void refreshIfStale(boolean forceRefresh) {
        try {
            if (checkSignIn(forceRefresh)) {
                if (activity.intentLoaded) {
                    if (activity.userHelper.checkUser(activity.user)) {
                        if (!activity.user.isBlocked()) {
                            int refresh = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                            if (cacheRestorePending) {
                                cacheRestorePending = false;
                                restoreFromCache();
                            }
                            if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getRefreshTime() > refresh) || activity.homescreenRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || activity.userRefresh.getLastUpdate() > refreshState.getRefreshTime())) {
                                ThreadHelper.stopThread(activity, initThread, initHandler, refreshState);
                                ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                                // useCurrentSize false asks for a single page, so a routine
                                // refresh cuts a long list back to its first page.
                                initThread = new Thread(createFetchTask(false));
                                initThread.start();
                            }
                            else {
                                if (forceRefresh)
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        else if (forceRefresh)
                            swipeRefreshLayout.setRefreshing(false);
                    }
                    else if (forceRefresh)
                        swipeRefreshLayout.setRefreshing(false);
                }
                else if (forceRefresh)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "resume_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Reads pagingState, so it must run after initializeState has created it.
     */
    private void stopThreads() {
        try {
            ThreadHelper.stopThread(activity, initThread, initHandler, refreshState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "destroy_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeViews() {
        try {
            // contentsHelper is created before initializeState, because its cache restore parses
            // cards with it.
            contentsHelper = new HomescreenUtility(activity);
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_authortab);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_authortab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(contentsHelper.createLayoutManager());
            // The first layout that has items calls smoothScrollToPosition(0) instead of restoring
            // a saved position.
            initialScrollDone = false;
            emptyView = rootView.findViewById(R.id.textviewempty_authortab);
            emptyView.setText(getResources().getText(R.string.homescreen_empty));
            initializeState();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Resets both workers' references and states without stopping the threads. Any call after
     * first setup must stop them beforehand, as reinitialize does.
     */
    private void initializeState() {
        try {
            if (activity.accountManager.isSignedIn())
                lastSignInId = activity.accountManager.getUserId();
            else
                lastSignInId = "";

            items = null;
            initThread = null;
            refreshState = new RefreshState();

            loadMoreThread = null;
            pagingState = new LoadMoreState();

            cacheRestorePending = false;

            // Without a loaded, valid and unblocked user, no request is built and the empty view
            // is shown.
            if (activity.intentLoaded && activity.userHelper.checkUser(activity.user) && !activity.user.isBlocked()) {
                initializeRequest();
                restoreFromCache();
            }
            else
                updateLayout();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_signinvar", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Must run on the main thread because it changes views; it is reached from the two handlers
     * and from UI callbacks. It stops the spinner, then shows the cards with a fresh adapter, or
     * shows the empty view when the list is null or empty.
     */
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (items != null && !items.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Parcelable scrollPos = null;
                // The scroll position is saved before the adapter swap and restored after it, so
                // appending a page keeps the user in place instead of jumping to the top.
                if (recyclerView.getLayoutManager() != null && initialScrollDone)
                    scrollPos = recyclerView.getLayoutManager().onSaveInstanceState();
                AuthorHomescreenAdapter adapter = new AuthorHomescreenAdapter(items, activity, this);
                recyclerView.setAdapter(adapter);
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // The 100 ms delay lets the new adapter lay out before smoothScrollToPosition
                    // is called.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else {
                    if (scrollPos != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(scrollPos);
                }
            }
            else {
                AuthorHomescreenAdapter adapter = new AuthorHomescreenAdapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * The cache file name ends with the author's id, so each author viewed gets a separate cached
     * list under the same key.
     */
    private void initializeRequest() {
        try {
            requestBuilder = new RequestBuilder(activity);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_userhomescreen"));
            requestBuilder.addParam(new RequestParam("user", activity.user.getId()));
            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_usertab_file) + activity.user.getId());
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_usertab4_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_homescreenvars", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Builds the full-fetch worker: one attempt, a pause and one retry, then action 0 or 1 to
     * initHandler. The running flag stays set for the whole attempt, so refreshIfStale and
     * loadMore don't start another fetch meanwhile.
     */
    private Runnable createFetchTask(boolean useCurrentSize) {
        return () -> {
            Bundle bundle = new Bundle();
            android.os.Message message = android.os.Message.obtain();
            try {
                refreshState.setRunning(true);
                if (fetchItems(useCurrentSize)) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchItems(useCurrentSize))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                message.setData(bundle);
                initHandler.sendMessage(message);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "runnable_initializehomescreen", e.getMessage(), 1, false, activity.activityState);
            }
            refreshState.setRunning(false);
        };
    }

    private boolean fetchItems(boolean useCurrentSize) {
        try {
            // With a page size of 20, showing 45 cards with useCurrentSize true gives a limit of
            // 45. With useCurrentSize false, or with only 12 cards shown, the limit is 20.
            int limit = (items != null && (items.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && useCurrentSize
                    ? items.size() : getResources().getInteger(R.integer.serverurl_scrolllimit));
            ArrayList<RequestParam> params = requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String json = activity.requestService.executeRequest(params, true);
            // The response is cached only after it parses, so a malformed reply never overwrites
            // the stored list.
            if (json != null && !json.isEmpty() && parseItems(json)) {
                saveToCache(json);
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "run_initializehomescreen", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Called on a worker from fetchItems and on the main thread from restoreFromCache. Unlike
     * appendMoreItems, it keeps every card without an isValid check.
     */
    private boolean parseItems(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jArray = new JSONArray(json);
                // Replaces the list rather than merging into it, once the whole array parsed. An
                // empty JSON array gives an empty list and still counts as success.
                ArrayList<HomescreenCard2> parsedItems = new ArrayList<>();
                for (int i = 0; i < jArray.length();i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    HomescreenCard2 item = contentsHelper.fromJson(jObj, null);
                    parsedItems.add(item);
                }
                items = parsedItems;
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Rewrites the cache from the whole merged list after a page is appended, because no single
     * server response holds all the cards. Each card is turned back into JSON through
     * contentsHelper.toJson.
     */
    private void updateCache() {
        try {
            if (items != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jObj = contentsHelper.toJson(items.get(i));
                    jArray.put(jObj);
                }
                TimestampedPreferences prefs = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
                prefs.putString(requestBuilder.getCacheKey(), jArray.toString());
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "update_cachehomescreen", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Stores the server's response text unchanged after a successful full fetch; null or empty
     * text is ignored.
     */
    private void saveToCache(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences prefs = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
                prefs.putString(requestBuilder.getCacheKey(), json);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "initialize_cachehomescreen", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Requests the page after the cards already held: with 40 cards and a page size of 20 it sends
     * lastlimit 40 and limit 20. It needs a non-empty list, and on success rewrites the cache with
     * the whole list.
     */
    private boolean fetchMoreItems() {
        try {
            if (items != null && !items.isEmpty()) {
                ArrayList<RequestParam> params = requestBuilder.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(items.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = activity.requestService.executeRequest(params, true);
                if (json != null && !json.isEmpty() && appendMoreItems(json)) {
                    updateCache();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "run_loadmorehomescreen", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Builds on a new list holding the old entries, so the list last handed to an adapter in
     * updateLayout is not grown on the worker thread. Cards failing isValid are skipped. An empty
     * array returns true with nothing added, which the handler treats as the end of the list.
     */
    private boolean appendMoreItems(String json) {
        try {
            if (items != null && json != null && !json.isEmpty()) {
                JSONArray jArray = new JSONArray(json);
                items = new ArrayList<>(items);
                for (int i = 0; i < jArray.length();i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    HomescreenCard2 item = contentsHelper.fromJson(jObj, null);
                    if (contentsHelper.isValid(item)) {
                        // An item already in the list means the server data shifted; stop appending
                        for (int j = 0; j < items.size(); j++) {
                            HomescreenCard2 checkItem = items.get(j);
                            // Cards are matched on getId. The flag stays set on pagingState,
                            // so later pages are blocked too until a full fetch replaces the
                            // state.
                            if (contentsHelper.isValid(checkItem) && checkItem.getId().equals(item.getId()))
                                pagingState.setDuplicateFound(true);
                        }
                        // Returning false here leaves any cards appended earlier in this call in
                        // items.
                        if (!pagingState.isDuplicateFound())
                            items.add(item);
                        else
                            return false;
                    }
                }
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4Homescreen", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }
}

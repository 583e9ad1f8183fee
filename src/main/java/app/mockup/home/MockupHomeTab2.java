/*
 * Shows the signed-in user's favourite mockups in a swipe-to-refresh list. The list is filled from
 * a cached JSON copy and from paged server requests. onCreateView finds the views and calls
 * initSignInVars, which resets all per-account state and shows the cache. onResume and a swipe go
 * through resumeThreads, which starts a background fetch of the first page unless the data is
 * still fresh. The public loadMore starts a paging thread that appends the next page. Each worker
 * reports to a main-looper handler with an "action" of 0 for success or 1 for failure, and the
 * handler redraws through updateLayout. Before starting a worker, the code stops both existing
 * threads through ThreadHelper.
 */
package app.mockup.home;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.mockup2.Mockup;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockupHomeTab2 extends Fragment {

    private MockupHomeActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty list is drawn. updateLayout uses it to scroll to the top on
     * that first fill and to keep the scroll position on later redraws.
     */
    private boolean layoutRestored;
    private TextView emptyText;

    /**
     * Holds the base request parameters and the preferences file and key of the cache. initRequest
     * builds it only when signed in, so the fetch and cache methods rely on a signed-in reset
     * having run first.
     */
    public RequestBuilder requestBuilder;

    /**
     * Null means nothing is loaded yet. parseMockupJson assigns a new list, and parseMoreMockups
     * assigns a grown copy, so the field is replaced rather than edited after a page is shown.
     */
    private ArrayList mockups;
    /**
     * User id captured at the last reset, or an empty string when signed out. checkSignInChanged
     * compares it with the current account.
     */
    private String lastSignInId;

    private Thread cacheThread;
    /**
     * Running flag and time of the last successful first-page load. resumeThreads compares the
     * time with the refresh interval and the change trackers, and loadCachedMockups compares it
     * with the cache timestamp.
     */
    public RefreshState cacheState;

    private Thread loadMoreThread;
    /**
     * Paging state: the in-progress and end-reached flags, plus a RefreshState of its own that
     * loadMore and loadMoreRunnable use for running and timing.
     */
    private LoadMoreState loadMoreState;

    /**
     * When true, the next resumeThreads clears it and reloads the cache from preferences before
     * deciding whether to fetch.
     */
    public boolean refreshPending;

    /**
     * Receives the result of the first-page fetch on the main thread, where views may be touched.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action)
                {
                    case 0:
                        // The success time makes resumeThreads skip fetches inside the refresh
                        // interval. The paging state is replaced because the list again starts
                        // from the first page.
                        cacheState.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(activity, "MockupHomeTab3", "handler_initializemockup", getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }

                // Runs for both actions, so the spinner stops and the empty text shows even after
                // a failed fetch.
                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab3", "handler_initializemockup", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the result of a paging fetch on the main thread.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Set before the switch. Only the case-0 path with a non-empty list clears it, so
                // after a failure the next loadMore call just resets the flag and returns instead
                // of fetching.
                loadMoreState.setInProgress(true);

                switch (action)
                {
                    case 0:

                        if (mockups == null || mockups.isEmpty()) break;

                        // List size before the fetch, sent by loadMoreRunnable. The difference
                        // from the current size is the number of items this page added.
                        int lastLimit = bundle.getInt("mockupsizebefore");

                        // fewer new items than a full page: nothing more to load for now
                        if (mockups.size() - lastLimit < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            // With a page size of 20, growing from 40 to 52 gives 12, which is
                            // less than 20. The paging time is stamped, so loadMore waits out
                            // serverurl_refresh unless a tracker timestamp is newer.
                            loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                        }

                        loadMoreState.setInProgress(false);

                        break;

                    case 1:

                        // duplicates came back, so the list changed on the server: reload it from the start
                        if (loadMoreState.isEndReached()) {

                            // Both threads are stopped before a full reload. The fetch counts as a
                            // swipe, so with 52 items loaded and a page of 20 the request asks for
                            // 52 and keeps the list length.
                            ThreadHelper.stopThread(activity, cacheThread, initHandler, cacheState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            cacheThread = new Thread(createFetchRunnable(true));
                            cacheThread.start();
                        } else {
                            // A failure without a duplicate is only logged; the list is left as it
                            // is.
                            new ErrorLogger().logError(activity, "MockupHomeTab3", "handler_loadmoremockup", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        }

                        break;
                }

                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab3", "handler_loadmoremockup", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the paging thread. It fetches the next page and retries once after serverurl_sleep,
     * but only when no duplicate ended paging, because the same request would return the same
     * duplicates.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);

                // The flag is cleared here because no message is sent, so the handler never runs
                // for this call.
                if (mockups == null) {
                    loadMoreState.getRefreshState().setRunning(false);
                    return;
                }

                // Captured before the fetch, because fetchMoreMockups replaces mockups with a
                // longer copy.
                int lastMockupSize = mockups.size();

                if (fetchMoreMockups()) {
                    bundle.putInt("action", 0);
                    bundle.putInt("mockupsizebefore", lastMockupSize);
                } else {
                    if (!loadMoreState.isEndReached()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreMockups()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("mockupsizebefore", lastMockupSize);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

            } catch (Exception e) {
                // An interrupted Thread.sleep also ends up here and is reported to the handler as
                // action 1.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "MockupHomeTab3", "runnable_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
            }

            // Cleared after the message is queued, on every path that reaches here.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Returns false once it has called reinitialize because the account changed; that reset
     * already runs its own resumeThreads. In that nested call lastSignInId is already current, so
     * the check returns true and does not loop. It also returns true when the check itself throws.
     */
    private boolean checkSignInChanged(boolean fromSwipeRefresh) {

        try {

            // An empty string stands for signed out, matching initSignInVars, so two signed-out
            // checks compare equal.
            String signInId = activity.accountManager.isSignedIn() ? activity.accountManager.getUserId() : "";

            if (!lastSignInId.equals(signInId)) {
                reinitialize(fromSwipeRefresh);
                return false;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.activityState);
        }

        return true;
    }

    /**
     * Stops both workers for reinitialize and onDestroy; a failure is logged instead of thrown.
     */
    private void stopThreads() {
        try {

            ThreadHelper.stopThread(activity, cacheThread, initHandler, cacheState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "destroy_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Applies the stored JSON only when its stored timestamp is later than cacheState's. A fetch
     * saves the cache before its handler stamps cacheState with the current time, so re-reading
     * that same save afterwards is normally skipped.
     */
    private void loadCachedMockups() {
        try {

            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, requestBuilder.getPreferencesFile());
            String cachedJson = timestampedPreferences.getString3(requestBuilder.getPreferencesKey());
            long timestamp = timestampedPreferences.getTimestamp(requestBuilder.getPreferencesKey());

            if (cachedJson != null && !cachedJson.isEmpty() && timestamp > cacheState.getTimestamp()) {
                // The cache time is adopted only if parsing succeeds. The list is redrawn either
                // way, because a failed parse may already have replaced mockups.
                if (parseMockupJson(cachedJson)) {
                    cacheState.setTimestamp(timestamp);
                }
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }

    }

    private void setupListeners() {
        try {

            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {

                    // A swipe refreshes this tab with the force interval and asks the host
                    // activity to resume its threads too.
                    resumeThreads(true);

                    activity.resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "MockupHomeTab3", "onRefresh", e.getMessage(), 2, true, activity.activityState);
                }
            });

            emptyText.setOnClickListener(v -> {
                try {

                    // When signed out, the empty text acts as a sign-in prompt; when signed in, a
                    // tap does nothing.
                    if (!activity.accountManager.isSignedIn()) {
                        Intent intent = new Intent(activity, SignInActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "MockupHomeTab3", "onClick", e.getMessage(), 2, true, activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Touches views, so it must run on the main thread. The handlers and the lifecycle and
     * listener paths are the callers.
     */
    private void updateLayout() {
        try {

            swipeRefreshLayout.setRefreshing(false);

            if (mockups == null || mockups.isEmpty()) {
                // An empty adapter replaces the old one, so rows from an earlier account or list
                // are not left on screen.
                MockupHomeTab3Adapter mockupMockupHomeTab3Adapter = new MockupHomeTab3Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(mockupMockupHomeTab3Adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                if (activity.accountManager.isSignedIn()) {
                    emptyText.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    emptyText.setText(getResources().getText(R.string.favorite_empty_signin));
                }

                return;
            }

            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            Parcelable layoutState = null;

            // The scroll position is captured before the adapter is replaced and restored after,
            // so paging or a refresh keeps the user's place.
            if (recyclerView.getLayoutManager() != null && layoutRestored) {
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            }

            MockupHomeTab3Adapter mockupMockupHomeTab3Adapter = new MockupHomeTab3Adapter(mockups, activity, this);
            recyclerView.setAdapter(mockupMockupHomeTab3Adapter);

            if (!layoutRestored) {
                layoutRestored = true;
                // On the first fill, the scroll to the top is posted with a 100 ms delay so it
                // runs after the new adapter has been laid out.
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
            } else if (layoutState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Builds a fresh list from every element of the array with no validity filter, unlike
     * parseMoreMockups. Returns false on empty input or a JSON error.
     */
    private boolean parseMockupJson(String jsonResponse) {
        try {

            if (jsonResponse == null || jsonResponse.isEmpty()) return false;

            JSONArray jsonArray = new JSONArray(jsonResponse);

            mockups = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Mockup mockup = activity.mockupUtility.parseMockup(jsonObject, null);
                mockups.add(mockup);
            }

            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Base request: the request-type parameter naming the favourite-mockup call, plus the
     * preferences file and key under which responses are cached.
     */
    private void initRequest() {
        try {
            requestBuilder = new RequestBuilder(activity);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/get_favoritemockup"));
            requestBuilder.setSharedPreferencesFile(getResources().getString(R.string.sharedpreferences_mockuptab_file));
            requestBuilder.setSharedPreferencesKey(getResources().getString(R.string.sharedpreferences_mockuptab3_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_mockupvars", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Resets all per-account state for whoever is signed in now. Threads are only nulled here, so
     * reinitialize stops them first. When signed in, it builds the request and shows the cache;
     * when signed out, updateLayout shows the sign-in prompt.
     */
    private void initSignInVars() {
        try {

            lastSignInId = activity.accountManager.isSignedIn() ? activity.accountManager.getUserId() : "";

            mockups = null;
            cacheThread = null;
            cacheState = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            refreshPending = false;

            if (activity.accountManager.isSignedIn()) {
                initRequest();
                loadCachedMockups();
            } else {
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initViews() {
        try {
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_mockuphometab);
            // The spinner starts on and stays on until an updateLayout call turns it off.
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_mockuphometab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            layoutRestored = false;

            emptyText = rootView.findViewById(R.id.textviewempty_mockuphometab);

            initSignInVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Checks each valid new item by id against the whole list, including items added earlier in
     * this call. For ids A,B,C and a page of D,C: D is appended, C matches, paging ends, and false
     * is returned, so the caller skips updateCache though mockups now holds A,B,C,D.
     */
    private boolean parseMoreMockups(String jsonResponse) {
        try {

            if (mockups == null || jsonResponse == null || jsonResponse.isEmpty()) return false;

            JSONArray jsonArray = new JSONArray(jsonResponse);
            // Appends go to a copy, so the list held by the adapter on screen is not changed off
            // the main thread. The handler shows the copy through updateLayout.
            mockups = new ArrayList<>(mockups);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Mockup mockup = activity.mockupUtility.parseMockup(jsonObject, null);

                // Items that fail isValid are dropped and never compared or appended.
                if (!activity.mockupUtility.isValid(mockup)) continue;

                // an item already in the list means the server list shifted
                for (int j = 0; j < mockups.size(); j++) {
                    Mockup loadedMockup = (Mockup) mockups.get(j);

                    if (!activity.mockupUtility.isValid(loadedMockup)) continue;

                    if (loadedMockup.getMockupId().equals(mockup.getMockupId())) {
                        loadMoreState.setEndReached(true);
                    }
                }

                if (loadMoreState.isEndReached()) return false;

                mockups.add(mockup);
            }

            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "loadmore_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    private void resumeThreads(boolean fromSwipeRefresh) {
        try {
            // Stops when the account changed, because reinitialize has already resumed for the new
            // account.
            if (!checkSignInChanged(fromSwipeRefresh)) return;

            if (activity.accountManager.isSignedIn()) {
                // A swipe uses the force-refresh interval, and other calls use serverurl_refresh.
                int refreshRate = fromSwipeRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                if (refreshPending) {
                    refreshPending = false;
                    // Reloading the cache may raise cacheState's timestamp, which can then make
                    // the freshness check below skip the network fetch.
                    loadCachedMockups();
                }

                // The fetch is skipped while one is running. It is also skipped when the last
                // success is within the refresh interval and none of the tracked mockup, favourite or
                // user timestamps is newer than it. A swipe uses the force-refresh interval and
                // only needs to stop the spinner.
                if (cacheState.isRunning() || (System.currentTimeMillis() - cacheState.getTimestamp() <= refreshRate && activity.dataChangeTracker.getMockupsTimestamp() <= cacheState.getTimestamp() && activity.dataChangeTracker.getLastFavoriteRefresh() <= cacheState.getTimestamp() && activity.userRefresh.getUserTimestamp() <= cacheState.getTimestamp())) {
                    if (fromSwipeRefresh) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }

                // Both workers are stopped before the new fetch, so a paging result cannot arrive
                // after a newer first page.
                ThreadHelper.stopThread(activity, cacheThread, initHandler, cacheState);
                ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                cacheThread = new Thread(createFetchRunnable(fromSwipeRefresh));
                cacheThread.start();
            } else if (fromSwipeRefresh) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "resume_threads", e.getMessage(), 0, true, activity.activityState);
        }

    }

    /**
     * Sets the request limit. For example, with a page size of 20 and 52 items loaded, a swipe
     * asks for 52 so the loaded length survives, and any other call asks for 20. On success, the
     * raw response is cached as it is.
     */
    private boolean fetchMockups(boolean fromSwipe) {
        try {

            int limit = mockups != null && mockups.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && fromSwipe ? mockups.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList params = requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonResponse = activity.serverRequest.executeRequest(params, true);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                if (parseMockupJson(jsonResponse)) {
                    saveCache(jsonResponse);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "run_initializemockup", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    private boolean fetchMoreMockups() {
        try {
            if (mockups == null || mockups.isEmpty()) return false;

            ArrayList params = requestBuilder.clone().getParams();
            // lastlimit is the current list size, used as the offset of the next page, and limit
            // is one page.
            params.add(new RequestParam("lastlimit", String.valueOf(mockups.size())));
            params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

            String jsonResponse = activity.serverRequest.executeRequest(params, true);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                if (parseMoreMockups(jsonResponse)) {
                    // The response holds only the new page, so the whole merged list is serialised
                    // back to the cache.
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "run_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Runs on the fetch thread. It loads the first page, retries once after serverurl_sleep, and
     * posts action 0 or 1 to initHandler.
     */
    private Runnable createFetchRunnable(boolean isSwipe) {
        return () -> {
            Bundle bundle = new Bundle();

            Message message = Message.obtain();

            try {
                cacheState.setRunning(true);

                if (fetchMockups(isSwipe)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchMockups(isSwipe)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "MockupHomeTab3", "runnable_initializemockup", e.getMessage(), 1, false, activity.activityState);
            }

            // Cleared after the message is queued, on success, failure and exception alike.
            cacheState.setRunning(false);
        };
    }

    /**
     * Writes every loaded mockup back as a JSON array under the same preferences key that
     * loadCachedMockups reads.
     */
    private void updateCache() {
        try {

            if (mockups != null) {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < mockups.size(); i++) {
                    Mockup mockup = (Mockup) mockups.get(i);
                    JSONObject jsonObject = activity.mockupUtility.mockupToJson(mockup);
                    jsonArray.put(jsonObject);
                }

                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, requestBuilder.getPreferencesFile());
                timestampedPreferences.putString(requestBuilder.getPreferencesKey(), jsonArray.toString());
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "update_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }

    }

    /**
     * Stores the first-page response text unchanged; empty responses are not written.
     */
    private void saveCache(String jsonResponse) {
        try {

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, requestBuilder.getPreferencesFile());
                timestampedPreferences.putString(requestBuilder.getPreferencesKey(), jsonResponse);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "update_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "onPause", e.getMessage(), 0, true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // A fetch may start here before the list's banner holders are handled.
            resumeThreads(false);

            activity.handleBannerViewHolders(recyclerView, 2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "onResume", e.getMessage(), 0, true, activity.activityState);
        }
        super.onResume();
    }

    /**
     * Skips when either worker is running. It also skips when paging was stamped within
     * serverurl_refresh and no mockup, favourite or user timestamp is newer than that stamp. A
     * pending in-progress or end-reached flag consumes this call: the in-progress flag is cleared
     * and no thread starts.
     */
    public void loadMore() {
        try {

            if (loadMoreState.getRefreshState().isRunning() || cacheState.isRunning() || (System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp() <= activity.getResources().getInteger(R.integer.serverurl_refresh) && activity.dataChangeTracker.getMockupsTimestamp() <= loadMoreState.getRefreshState().getTimestamp() && activity.dataChangeTracker.getLastFavoriteRefresh() <= loadMoreState.getRefreshState().getTimestamp() && activity.userRefresh.getUserTimestamp() <= loadMoreState.getRefreshState().getTimestamp()))
                return;

            if (loadMoreState.isInProgress() || loadMoreState.isEndReached()) {
                loadMoreState.setInProgress(false);
                return;
            }

            ThreadHelper.stopThread(activity, cacheThread, initHandler, cacheState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

            loadMoreThread = new Thread(loadMoreRunnable);
            loadMoreThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "loadmore_mockup", e.getMessage(), 0, true, activity.activityState);
        }
    }

    public void reinitialize(boolean fromSwipeRefresh) {
        try {

            // Threads are stopped first so no result from the old account reaches the handlers
            // after the reset.
            stopThreads();

            swipeRefreshLayout.setRefreshing(true);

            // A new layout manager drops the old scroll position, and the empty adapter clears the
            // rows until the new data arrives.
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            MockupHomeTab3Adapter mockupMockupHomeTab3Adapter = new MockupHomeTab3Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(mockupMockupHomeTab3Adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            // Both the list and the empty text stay hidden until initSignInVars or a handler
            // decides which one to show.
            emptyText.setVisibility(View.GONE);

            initSignInVars();
            resumeThreads(fromSwipeRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "reinitialize", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a MockupHomeActivity, because its accountManager, mockupUtility,
            // serverRequest and trackers are read throughout this class.
            activity = (MockupHomeActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "onAttach", e.getMessage(), 0, true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.mockup_home_tab, container, false);

            // initViews must run before setupListeners, because the listeners attach to the views
            // it finds. On failure, null is returned after logging.
            initViews();
            setupListeners();

            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "onCreateView", e.getMessage(), 0, true, activity.activityState);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the workers so their handlers do not touch the views after the fragment is
            // destroyed.
            stopThreads();

            activity.handleBannerViewHolders(recyclerView, 1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab3", "onDestroy", e.getMessage(), 0, true, activity.activityState);
        }
        super.onDestroy();
    }
}

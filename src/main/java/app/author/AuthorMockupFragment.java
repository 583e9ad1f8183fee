/*
 * Shows one user's mockups in a staggered list, with pull-to-refresh, an empty-state text and
 * paging. initRequest builds a request template. A background thread (createFetchTask for the full
 * list, loadMoreRunnable for the next page) fetches JSON, parses it into the shared mockups list
 * and caches it in timestamped preferences. It then posts to a main-looper Handler, which stamps
 * the timing state and calls updateLayout to install a new adapter. A RefreshState and a
 * LoadMoreState decide when a thread may start. A change of sign-in id triggers a full
 * reinitialize. The views, request and state that initViews sets up must exist before
 * resumeLoading or loadMore run.
 */
package app.author;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;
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
import com.garmera.creative.author.AuthorActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorMockupFragment extends Fragment {

    /**
     * Request template holding the endpoint, the user id, the preferences file and the cache key;
     * each fetch adds its own limit to params taken from a clone of it.
     */
    public RequestBuilder serverRequest;
    /**
     * Holds the time of the last successful full fetch, or of the cache that was shown, plus a
     * running flag that the fetch thread sets; resumeLoading and loadMore both check it.
     */
    public RefreshState cacheTimer;
    public MockupUtility mockupJsonHelper;
    /**
     * When true, the next resumeLoading shows the cached list before it decides whether to fetch;
     * initSignInState clears it.
     */
    public boolean cacheLoadPending;
    private View rootView;
    private AuthorActivity activity;
    /**
     * False until the first non-empty list is shown, which then scrolls to the top; after that,
     * each adapter swap restores the saved scroll position instead.
     */
    private boolean layoutReady;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Sign-in id captured at the last initSignInState, or an empty string when signed out;
     * checkSignIn compares the current id with it.
     */
    private String lastSignInId;
    /**
     * Null means nothing has loaded yet; parseMockups and appendMockups replace it with new
     * ArrayList instances rather than editing it in place.
     */
    private ArrayList<Mockup> mockups;
    private Thread loadThread;
    private Thread loadMoreThread;
    /**
     * Paging state: the end-reached and loading flags plus a separate RefreshState for the
     * load-more thread.
     */
    private LoadMoreState loadMoreState;

    /**
     * Returns true while the account is unchanged. On a change it rebuilds everything through
     * reinitialize, which calls resumeLoading itself, and returns false so the caller does no
     * further work. An exception also ends in true.
     */
    private boolean checkSignIn(boolean forcerefresh) {
        try {
            String currentSignInId = activity.accountManager.isSignedIn() ? activity.accountManager.getSignInId() : "";
            if (!lastSignInId.equals(currentSignInId)) {
                reinitialize(forcerefresh);
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "check_lastsigninid", e.getMessage(), 0, true, activity.activityState);
        }
        return true;
    }

    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(activity, loadThread, refreshHandler, cacheTimer);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "destroy_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Shows the cached list only when it is newer than what cacheTimer already records. For
     * example, a cache stamped 5000 with cacheTimer at 3000 is parsed and cacheTimer moves to
     * 5000, while a cache stamped 3000 is skipped. updateLayout runs even when parsing fails.
     */
    private void loadCachedMockups() {
        try {
            TimestampedPreferences recentmockups= new TimestampedPreferences(activity, serverRequest.getPrefsFile());
            String jsonmockups = recentmockups.getString(serverRequest.getCacheKey());
            long jsonmockupstime = recentmockups.getTimestamp(serverRequest.getCacheKey());
            if ((jsonmockups != null) && (!jsonmockups.isEmpty()) && (jsonmockupstime > cacheTimer.getTimestamp())) {
                if (parseMockups(jsonmockups)) {
                    cacheTimer.setTimestamp(jsonmockupstime);
                }
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_cachemockup", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void setupRefresh() {
        try {
            // Pulling down calls resumeLoading with the force-refresh interval instead of the
            // normal one.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeLoading(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onRefresh", e.getMessage(), 2, true, activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab5Mockup","initialize_click",e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Always stops the refresh spinner and installs a new adapter; a non-empty list shows the
     * recycler, anything else shows the empty text.
     */
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if ((mockups != null) && (!mockups.isEmpty())) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // keep the scroll position when the adapter is replaced
                Parcelable state = (recyclerView.getLayoutManager() != null && layoutReady) ?
                        recyclerView.getLayoutManager().onSaveInstanceState() : null;
                AuthorMockupAdapter adapter = new AuthorMockupAdapter(mockups, activity, this);
                recyclerView.setAdapter(adapter);

                // The scroll to the top is posted with a 100 ms delay so that it runs after the
                // new adapter has laid out its items.
                if (!layoutReady) {
                    layoutReady = true;
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(0);
                    }, 100);
                } else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // An empty list still gets an empty adapter, so no items from an earlier list stay
                // bound.
                AuthorMockupAdapter adapter = new AuthorMockupAdapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                // INVISIBLE rather than GONE, so the list keeps its space in the layout while the
                // empty text shows.
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Replaces mockups with every element of the array, without the validity check that
     * appendMockups applies. An input of "[]" gives an empty list and returns true, while null or
     * empty input returns false and leaves the list unchanged. An exception partway leaves the
     * entries parsed so far and returns false.
     */
    private boolean parseMockups(String jsonarray) {
        try {
            if ((jsonarray != null) && (!jsonarray.isEmpty())) {
                JSONArray array = new JSONArray(jsonarray);

                mockups = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Mockup mockup = mockupJsonHelper.mockupFromJson(object,null);
                    mockups.add(mockup);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Runs on the main thread with the fetch thread's result. Action 0 stamps cacheTimer with the
     * current time and replaces the paging state, so paging starts over on the fresh list. Action
     * 1 logs the handler error. Both paths call updateLayout, which stops the spinner.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        cacheTimer.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "handler_initializemockup", getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "handler_initializemockup", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The preferences file name ends with the user id, so each author's cache is kept apart, while
     * the cache key is the same for every author.
     */
    private void initRequest() {
        try {
            serverRequest = new RequestBuilder(activity);
            serverRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/get_usermockup"));
            serverRequest.addParam(new RequestParam("user", activity.user.getId()));
            serverRequest.setPrefsFile(getResources().getString(R.string.sharedpreferences_usertab_file) + activity.user.getId());
            serverRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_usertab5_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_mockupvars", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Resets the list, the sign-in snapshot and all timing state. The thread references are only
     * dropped here, and reinitialize stops them with destroyThreads first. The request is built,
     * and the cache read, only for a loaded, valid and unbanned user; otherwise the null list
     * makes updateLayout show the empty text.
     */
    private void initSignInState() {
        try {
            lastSignInId = activity.accountManager.isSignedIn() ? activity.accountManager.getSignInId() : "";
            mockups = null;
            loadThread = null;
            cacheTimer = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            cacheLoadPending = false;

            if (activity.intentLoaded && activity.userHelper.isValidUser(activity.user) && !activity.user.isBanned()) {
                initRequest();
                loadCachedMockups();
            } else {
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_signinvar", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initViews() {
        try {
            mockupJsonHelper = new MockupUtility(activity);
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_authortab);
            // The spinner starts on, so the page shows as loading until the first updateLayout.
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_authortab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(mockupJsonHelper.getStaggeredLayoutManager());
            layoutReady = false;
            emptyView = rootView.findViewById(R.id.textviewempty_authortab);
            emptyView.setText(getResources().getText(R.string.mockup_empty));
            initSignInState();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Returns false once the end flag is set, so the worker does not retry and the load-more
     * handler reloads the whole list instead. The match is by getMockupId() alone, against every
     * valid listed mockup. Entries added before the first match stay in the list; invalid fetched
     * entries are skipped.
     */
    private boolean appendMockups(String jsonarray) {
        try {
            if (mockups != null && jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray array = new JSONArray(jsonarray);
                // Copying before appending leaves unchanged the list object that the current
                // adapter was built with, because this runs on a background thread.
                mockups = new ArrayList<>(mockups);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Mockup mockup = mockupJsonHelper.mockupFromJson(object,null);
                    if (mockupJsonHelper.isValidMockup(mockup)) {
                        // a mockup that is already listed means the end of the list was reached
                        for (int j = 0; j< mockups.size(); j++) {
                            Mockup existingMockup = mockups.get(j);
                            if (mockupJsonHelper.isValidMockup(existingMockup)) {
                                if (existingMockup.getMockupId().equals(mockup.getMockupId())) {
                                    loadMoreState.setEndReached(true);
                                }
                            }
                        }

                        if (loadMoreState.isEndReached()) return false;
                        mockups.add(mockup);
                    }
                }
                // Also returns true when the array is empty or every fetched entry is invalid, so
                // such a page counts as a success.
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "loadmore_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Clears the screen to an invisible empty list with a new layout manager and resets all state,
     * which may show the cache, then resumes loading. initSignInState has just refreshed
     * lastSignInId, so the checkSignIn inside resumeLoading passes and does not call back into
     * this method.
     */
    public void reinitialize(boolean forcerefresh) {
        try {
            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(mockupJsonHelper.getStaggeredLayoutManager());
            AuthorMockupAdapter adapter = new AuthorMockupAdapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            initSignInState();
            resumeLoading(forcerefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "reinitialize", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void resumeLoading(boolean forcerefresh) {
        try {
            if (checkSignIn(forcerefresh)) {
                if (activity.intentLoaded && activity.userHelper.isValidUser(activity.user) && !activity.user.isBanned()) {
                    int refreshtime = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    // The pending cache is shown before the staleness check, so the cached list
                    // appears while any new fetch runs.
                    if (cacheLoadPending) {
                        cacheLoadPending = false;
                        loadCachedMockups();
                    }
                    // Fetch only when no fetch is running, and either the last fetch is older than
                    // refreshtime or the activity's mockupRefresh or userRefresh changed after it.
                    // With a 60000 ms refresh time, a last fetch at 1000000 and now at 1070000,
                    // 70000 > 60000, so a fetch starts.
                    if (!cacheTimer.isRunning() && (((System.currentTimeMillis() - cacheTimer.getTimestamp()) > refreshtime) || activity.mockupRefresh.getLastEditRefresh() > cacheTimer.getTimestamp() || activity.userRefresh.getTimestamp() > cacheTimer.getTimestamp())) {
                        // The load-more thread is stopped as well, because it appends to the list
                        // that this fetch is about to replace.
                        ThreadHelper.stopThread(activity, loadThread, refreshHandler, cacheTimer);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        loadThread = new Thread(createFetchTask(forcerefresh));
                        loadThread.start();
                        // Returning leaves the spinner running; the refresh handler stops it when
                        // the result arrives.
                        return;
                    }
                }
                // No fetch started, so no handler message will arrive; a pull-to-refresh spinner
                // has to be stopped here.
                if (forcerefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "resume_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private boolean fetchMockups(boolean forcerefresh){
        try {
            // on a forced refresh, reload as many mockups as are already shown
            int limit = (mockups != null && mockups.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) ? mockups.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            // With a scroll limit of 20 and 45 mockups shown, a forced refresh asks for 45; with
            // no force, or with only 15 shown, it asks for 20.
            ArrayList<RequestParam> params = serverRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String json = activity.requestService.executeRequest(params,true);
            // The raw response is cached only after it parses, so the cache holds the JSON the
            // shown list came from.
            if ((json != null) && (!json.isEmpty()) && parseMockups(json)) {
                cacheResponse(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "run_initializemockup", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Asks for the next page by sending the current list size as lastlimit along with the scroll
     * limit; for example, 40 shown sends lastlimit 40 and limit 20. On success, cacheMockups
     * serializes the whole merged list, because the response holds only the new page.
     */
    private boolean fetchMore(){
        try {
            if (mockups != null && !mockups.isEmpty()) {
                ArrayList<RequestParam> params = serverRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(mockups.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = activity.requestService.executeRequest(params, true);
                if ((json != null) && (!json.isEmpty()) && appendMockups(json)) {
                    cacheMockups();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "run_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Body of the full-fetch thread. On failure it retries once after serverurl_sleep
     * milliseconds, then posts action 0 or 1 to refreshHandler. The catch does not rethrow, so the
     * running flag at the end is cleared even after an exception.
     */
    private Runnable createFetchTask(boolean forcerefresh) {
        return () -> {
            Bundle dataBundle = new Bundle();
            Message msg = Message.obtain();
            try {
                cacheTimer.setRunning(true);

                if (fetchMockups(forcerefresh)) {
                    dataBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchMockups(forcerefresh)) {
                        dataBundle.putInt("action", 0);
                    } else {
                        dataBundle.putInt("action", 1);
                    }
                }

                msg.setData(dataBundle);
                refreshHandler.sendMessage(msg);
            } catch (Exception e) {
                dataBundle.putInt("action", 1);
                msg.setData(dataBundle);
                refreshHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "runnable_initializemockup", e.getMessage(), 1, false, activity.activityState);
            }

            cacheTimer.setRunning(false);
        };
    }

    /**
     * Serializes each entry with mockupToJson under the same key that fetchMockups uses, so
     * loadCachedMockups can read either form back through parseMockups.
     */
    private void cacheMockups() {
        try {
            if (mockups != null) {
                JSONArray safeArray = new JSONArray();
                for (int i = 0; i < mockups.size(); i++) {
                    safeArray.put(mockupJsonHelper.mockupToJson(mockups.get(i)));
                }

                TimestampedPreferences sharedPref = new TimestampedPreferences(activity, serverRequest.getPrefsFile());
                sharedPref.putString(serverRequest.getCacheKey(), safeArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Body of the load-more thread. It records the list size before fetching so the handler can
     * count how many entries arrived. It retries after the sleep only when the failure was not a
     * reached end; a reached end goes straight to action 1 so the handler reloads everything. With
     * a null list, no message is sent.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle dataBundle = new Bundle();
            Message msg = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);
                if (mockups != null) {
                    int sizebefore = mockups.size();
                    if (fetchMore()) {
                        dataBundle.putInt("action", 0);
                        dataBundle.putInt("mockupsizebefore", sizebefore);
                    } else {
                        if (!loadMoreState.isEndReached()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (fetchMore()) {
                                dataBundle.putInt("action", 0);
                                dataBundle.putInt("mockupsizebefore", sizebefore);
                            } else {
                                dataBundle.putInt("action", 1);
                            }
                        } else {
                            dataBundle.putInt("action", 1);
                        }
                    }

                    msg.setData(dataBundle);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                dataBundle.putInt("action", 1);
                msg.setData(dataBundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "runnable_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * The loading flag is set first and cleared only on a success with a non-empty list. After a
     * failure, the next loadMore call finds it set, clears it and does not fetch.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle dataBundle = msg.getData();
                int action = dataBundle.getInt("action");
                loadMoreState.setLoading(true);
                switch (action) {
                    case 0:
                        if (mockups != null && !mockups.isEmpty()) {
                            int previoussize = dataBundle.getInt("mockupsizebefore");
                            // With a scroll limit of 20, a list that grew from 40 to 52 gained 12,
                            // and 12 < 20. The paging timestamp is therefore set, which holds off
                            // load-more until the refresh interval passes. A full page of 20
                            // leaves the timestamp alone, so the next scroll can load at once.
                            if ((mockups.size() - previoussize) < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                            }
                            loadMoreState.setLoading(false);
                        }
                        break;
                    case 1:
                        // a duplicate was found, so reload the whole list
                        if (loadMoreState.isEndReached()) {
                            ThreadHelper.stopThread(activity, loadThread, refreshHandler, cacheTimer);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            // A forced fetch asks for as many mockups as the list now holds, so
                            // the reload covers everything that was on screen.
                            loadThread = new Thread(createFetchTask(true));
                            loadThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "handler_loadmoremockup", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        }
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "handler_loadmoremockup", e.getMessage(), 1, true, activity.activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Stores the raw server JSON under the request's cache key; loadCachedMockups later compares
     * the stored timestamp with cacheTimer.
     */
    private void cacheResponse(String jsonresponse) {
        try {
            if ((jsonresponse != null) && (!jsonresponse.isEmpty())) {
                TimestampedPreferences sharedPref = new TimestampedPreferences(activity, serverRequest.getPrefsFile());
                sharedPref.putString(serverRequest.getCacheKey(), jsonresponse);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "initialize_cachemockup", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public void onPause() {
        try {
            activity.handleViewHolderBanner(this.recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onPause", e.getMessage(), 0, true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Each return to the page may start a fetch if the data is stale or a mockup or user
            // refresh happened after the last fetch.
            resumeLoading(false);
            activity.handleViewHolderBanner(this.recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onResume", e.getMessage(), 0, true, activity.activityState);
        }
        super.onResume();
    }

    /**
     * Starts a page fetch only when neither worker is running and the paging timestamp is older
     * than the normal refresh interval, or a mockup or user refresh came after it.
     */
    public void loadMore() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !cacheTimer.isRunning() && (((System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp()) > activity.getResources().getInteger(R.integer.serverurl_refresh)) || activity.mockupRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getTimestamp() || activity.userRefresh.getTimestamp() > loadMoreState.getRefreshState().getTimestamp())) {
                // A call while loading, or after the end was reached, only clears the loading
                // flag. The end flag stays set until a successful full fetch replaces the paging
                // state.
                if (!(loadMoreState.isLoading() || loadMoreState.isEndReached())) {
                    ThreadHelper.stopThread(activity, loadThread, refreshHandler, cacheTimer);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    loadMoreState.setLoading(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "loadmore_mockup", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public void onAttach(Context context){
        try {
            // The activity is captured here, before onCreateView, because every setup and loading
            // method reads its fields.
            activity = (AuthorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onAttach", e.getMessage(), 0, true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initViews();
            setupRefresh();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onCreateView", e.getMessage(), 0, true, activity.activityState);
        }
        // Returned only when inflation or setup threw.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Besides reinitialize, this is the only place where both worker threads are stopped
            // through ThreadHelper.
            destroyThreads();
            activity.handleViewHolderBanner(this.recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5Mockup", "onDestroy", e.getMessage(), 0, true, activity.activityState);
        }
        super.onDestroy();
    }
}

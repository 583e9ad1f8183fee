/*
 * Shows search mockups in a staggered grid: a cached list loads first, then the server refreshes
 * it on a worker thread, and more pages load as the user scrolls. Worker runnables fetch and parse
 * into the shared mockups list, then post a message with an "action" code to a main-looper
 * handler, which updates timestamps and rebuilds the adapter through updateLayout. RefreshState
 * and LoadMoreState hold the running flags and last-refreshed times that decide whether a new
 * fetch is due. When a change of search query or signed-in user is found at refresh time, all
 * state is rebuilt through reinitialize. The request parameters and the cache file depend on
 * whether the query is empty.
 */
package app.search;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;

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

import app.request.RequestBuilder;

import java.util.ArrayList;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMockupFragment extends Fragment {
    private static final String TAG = "SearchTab6";

    private View rootView;
    public MockupUtility mockupHelper;
    public RequestBuilder requestBuilder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    /**
     * Null until the first parse. parseMockupArray replaces it with a new list and
     * appendMockupArray copies it, both on worker threads, while adapters read it on the main
     * thread.
     */
    private ArrayList mockups;
    /**
     * Query and user id ("" when signed out) taken at the last initialization, compared by
     * isSignInUnchanged to detect a change.
     */
    private String lastSearch, lastSigninId;
    private SearchActivity activity;
    private Thread refreshThread;
    public RefreshState refreshState;
    private Thread loadMoreThread;
    private LoadMoreState loadMoreState;
    /**
     * When set, the next refreshMockups reloads the cache before it decides whether to fetch.
     */
    public boolean cacheLoadPending;
    /**
     * False after each initializeViews; the first non-empty updateLayout scrolls to the top and
     * sets it, and later updates restore the saved scroll state instead.
     */
    private boolean initialScrollDone;

    /**
     * Runs on the main thread with action 0 when a refresh fetch succeeded and 1 when both tries
     * failed. On success the fresh LoadMoreState clears the ended and running flags, so paging can
     * start again from the new list. updateLayout runs for either action, which also stops the
     * spinner.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();

                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        refreshState.setLastRefreshed(System.currentTimeMillis());
                        loadMoreState =  new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, TAG, "handler_initializemockup", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, TAG, "handler_initializemockup", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Receives the load-more result on the main thread. The running flag is set first and is
     * cleared only in case 0 with a non-empty list.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();

                int action = bundle.getInt("action");
                loadMoreState.setRunning(true);

                switch (action) {
                    case 0:
                        if (mockups != null && !mockups.isEmpty()) {
                            int mockupSizeBefore = bundle.getInt("mockupsizebefore");

                            // A short page stamps the load-more time, so further paging waits for
                            // the refresh interval; e.g. with a scroll limit of 20, 40 items
                            // before and 52 after gives 12 < 20, so it is stamped.
                            if (mockups.size() - mockupSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreState.getRefreshState().setLastRefreshed(System.currentTimeMillis());

                            loadMoreState.setRunning(false);
                        }
                        break;
                    case 1:
                        // Ended means appendMockupArray met an id already shown; both workers are
                        // stopped and a forced refresh runs, which refetches as many items as are
                        // on screen.
                        if (loadMoreState.isEnded()) {
                            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            refreshThread = new Thread(createRefreshRunnable(true));
                            refreshThread.start();
                        }
                        else
                            new ErrorLogger().logError(activity, TAG, "handler_loadmoremockup", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, TAG, "handler_loadmoremockup", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    @Override
    public void onAttach (Context context) {
        try {
            // The host must be a SearchActivity, whose query, session, request service and refresh
            // trackers are read throughout.
            activity = (SearchActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.search_tab, container, false);

            // initializeViews also resets state and loads the cache, so a cached list can be on
            // screen before onResume fetches.
            initializeViews();
            setupRefreshListener();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        try {
            // A non-forced refresh only fetches when the data is stale or was edited elsewhere,
            // and rebuilds everything if the query or user changed.
            refreshMockups(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Workers are stopped before teardown so neither keeps fetching for a destroyed
            // fragment.
            stopThreads();

            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }

    private void initializeViews() {
        try {
            this.mockupHelper = new MockupUtility(activity);

            this.swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner stays on until the first updateLayout.
            this.swipeRefreshLayout.setRefreshing(true);

            this.recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            this.recyclerView.setHasFixedSize(true);
            // No item animator, since updateLayout swaps in a new adapter on each update.
            this.recyclerView.setItemAnimator(null);
            this.recyclerView.setLayoutManager(this.mockupHelper.getStaggeredLayoutManager());
            this.initialScrollDone = false;

            this.emptyTextView = rootView.findViewById(R.id.textviewempty_searchtab);

            this.initializeSignInState();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeSignInState() {
        try {
            this.lastSearch = activity.searchQuery;
            // "" stands for signed out, so a plain equals in isSignInUnchanged covers sign-in,
            // sign-out and a switch of account.
            this.lastSigninId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";
            this.mockups = null;

            this.refreshThread = null;
            this.refreshState = new RefreshState();

            this.loadMoreThread = null;
            this.loadMoreState = new LoadMoreState();

            this.cacheLoadPending = false;

            // Must come before loadCachedMockups, which reads the cache file name and key from the
            // builder.
            this.initializeRequestBuilder();
            loadCachedMockups();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeRequestBuilder() {
        try {
            this.requestBuilder = new RequestBuilder(activity);

            // An empty query asks for preview mockups and uses the base cache file. Otherwise the
            // query is sent and the file gets the upper-cased query as suffix, e.g. "Logo" gives
            // base + "_LOGO", so each query has its own cache regardless of letter case.
            if (activity.searchQuery.isEmpty()) {
                this.requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/get_previewsearchmockup"));
                this.requestBuilder.setPrefsFileName(getResources().getString(R.string.sharedpreferences_searchtab_file));
            }
            else {
                this.requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/get_searchmockup"));
                this.requestBuilder.addParam(new RequestParam("search", activity.searchQuery));
                this.requestBuilder.setPrefsFileName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + activity.searchQuery.toUpperCase());
            }

            this.requestBuilder.setPrefsKey(getResources().getString(R.string.sharedpreferences_searchtab6_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_mockupvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Clears the grid to an empty, hidden list with the spinner on, rebuilds state and cache, then
     * refreshes with the same forced flag. lastSearch and lastSigninId are updated first, so the
     * refresh's own isSignInUnchanged check passes and does not call back here.
     */
    public void reinitialize(boolean forced) {
        try {
            stopThreads();

            this.swipeRefreshLayout.setRefreshing(true);
            this.recyclerView.setLayoutManager(this.mockupHelper.getStaggeredLayoutManager());

            SearchMockupAdapter adapter = new SearchMockupAdapter(new ArrayList(), activity, this);
            this.recyclerView.setAdapter(adapter);
            this.recyclerView.setVisibility(View.INVISIBLE);
            this.emptyTextView.setVisibility(View.GONE);

            this.initializeSignInState();
            this.refreshMockups(forced);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Has a side effect: on a change it calls reinitialize, which already starts the refresh, and
     * returns false so the caller stops. On an exception it returns true and the refresh goes on.
     */
    private boolean isSignInUnchanged(boolean forced) {
        try {
            String signedInId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";

            if (!this.lastSearch.equals(activity.searchQuery) || !this.lastSigninId.equals(signedInId)) {
                reinitialize(forced);

                return false;
            }
            else
                return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);

            return true;
        }
    }

    private void stopThreads() {
        try {
            ThreadHelper.stopThread(activity, this.refreshThread, this.refreshHandler, this.refreshState);
            ThreadHelper.stopThread(activity, this.loadMoreThread, this.loadMoreHandler, this.loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * The cache is used only when it is newer than the data already held, so it never replaces a
     * later fetch. Taking the cache time as lastRefreshed lets refreshMockups skip the network;
     * e.g. with a 60 s limit a cache 30 s old means no fetch on a non-forced resume.
     */
    private void loadCachedMockups() {
        try {
            TimestampedPreferences sp = new TimestampedPreferences(activity, this.requestBuilder.getPrefsFileName());
            String cachedJson = sp.getString(this.requestBuilder.getCacheKey());
            long cacheTimestamp = sp.getTimestamp(this.requestBuilder.getCacheKey());

            if (cachedJson != null && !cachedJson.isEmpty() && cacheTimestamp > this.refreshState.getLastRefreshed()) {
                if (parseMockupArray(cachedJson))
                    this.refreshState.setLastRefreshed(cacheTimestamp);

                this.updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_cachemockup", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * An empty array "[]" gives an empty list and returns true. Malformed text throws before
     * mockups is reassigned, so the old list stays; an element that fails mid-way leaves the new
     * list holding only the items before it.
     */
    private boolean parseMockupArray(String jsonData) {
        try {
            if (jsonData != null && !jsonData.isEmpty()) {
                JSONArray values = new JSONArray(jsonData);
                this.mockups = new ArrayList();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = values.getJSONObject(i);
                    Mockup mockup = this.mockupHelper.mockupFromJson(value, null);
                    this.mockups.add(mockup);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_mockupjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Called from the handlers and from initialization on the main thread.
     */
    private void updateLayout() {
        try {
            this.swipeRefreshLayout.setRefreshing(false);

            if (this.mockups != null && !this.mockups.isEmpty()) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyTextView.setVisibility(View.GONE);
                Parcelable layoutState = null;
                // Scroll state is saved only after the first display, so the first one starts at
                // the top and later ones keep the user's position when the list grows or is
                // replaced.
                if (this.recyclerView.getLayoutManager() != null && this.initialScrollDone)
                    layoutState = this.recyclerView.getLayoutManager().onSaveInstanceState();

                SearchMockupAdapter adapter = new SearchMockupAdapter(this.mockups, activity, this);
                this.recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // Delayed so the scroll comes after the new adapter has been laid out.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (layoutState != null) {
                    this.recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                }
            }
            else {
                // An empty adapter replaces any old one so no stale items stay behind the empty
                // text.
                SearchMockupAdapter adapter = new SearchMockupAdapter(new ArrayList(), activity, this);
                this.recyclerView.setAdapter(adapter);
                this.recyclerView.setVisibility(View.INVISIBLE);
                this.emptyTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void setupRefreshListener() {
        try {
            // Pull-to-refresh runs a forced refresh, which uses the shorter force limit.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    refreshMockups(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, TAG, "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A fetch starts when none is running and the data is older than the limit, or mockup edits or
     * user updates are newer than the last refresh. Example: forced limit 5000 ms and last refresh
     * 10 s ago gives a fetch.
     */
    private void refreshMockups(boolean forced) {
        try {
            if (!isSignInUnchanged(forced))
                return;

            int refreshLimit = forced ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

            // Runs before the staleness check, so a fresher cache can move lastRefreshed forward
            // and make the fetch unneeded.
            if (this.cacheLoadPending) {
                this.cacheLoadPending = false;
                loadCachedMockups();
            }

            if (!this.refreshState.isRefreshing() && ((System.currentTimeMillis() - this.refreshState.getLastRefreshed() > refreshLimit) ||
                    (activity.mockupRefresh.getLastEditRefresh() > this.refreshState.getLastRefreshed()) ||
                    (activity.userRefresh.getLastUpdated() > this.refreshState.getLastRefreshed()))) {

                // Both workers are stopped first so a load-more does not append to a list that is
                // about to be replaced.
                ThreadHelper.stopThread(activity, this.refreshThread, this.refreshHandler, this.refreshState);
                ThreadHelper.stopThread(activity, this.loadMoreThread, this.loadMoreHandler, this.loadMoreState.getRefreshState());

                // The runnable is built with forced false even for pull-to-refresh; forced only
                // changes the staleness limit here.
                this.refreshThread = new Thread(createRefreshRunnable(false));
                this.refreshThread.start();
            } else if (forced) {
                this.swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean fetchMockups(boolean forced) {
        try {
            // A forced fetch of a list longer than one page asks for the whole shown length; e.g.
            // with a scroll limit of 20 and 45 shown, forced asks for 45 and otherwise for 20.
            int limit = this.mockups != null && this.mockups.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forced ?
                    this.mockups.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            // The builder is cloned so the added limit does not go into its stored params.
            ArrayList params = this.requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonData = activity.requestService.executeRequest(params, true);
            if (jsonData != null && !jsonData.isEmpty() && parseMockupArray(jsonData)) {
                // The raw response is cached only after it parsed, so unreadable data never
                // reaches the cache.
                cacheMockupJson(jsonData);

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "run_initializemockup", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Makes at most two tries, with serverurl_sleep ms between them. The refreshing flag is held
     * meanwhile, so refreshMockups and loadMoreMockups do not start a second fetch.
     */
    private Runnable createRefreshRunnable(boolean forced) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                this.refreshState.setRefreshing(true);

                if (fetchMockups(forced)) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during the sleep throws, which the catch turns into action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchMockups(forced))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                message.setData(bundle);
                this.refreshHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                this.refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, TAG, "runnable_initializemockup", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Cleared after the message is sent, on both the success and the error path.
            this.refreshState.setRefreshing(false);
        };
    }

    /**
     * Starts a page fetch only when neither worker is fetching and the last short page is older
     * than the refresh interval or newer edits or updates exist.
     */
    public void loadMoreMockups () {
        try {
            if (!this.loadMoreState.getRefreshState().isRefreshing() && !this.refreshState.isRefreshing() &&
                    (System.currentTimeMillis() - this.loadMoreState.getRefreshState().getLastRefreshed() > this.activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    this.activity.mockupRefresh.getLastEditRefresh() > this.loadMoreState.getRefreshState().getLastRefreshed() ||
                    this.activity.userRefresh.getLastUpdated() > this.loadMoreState.getRefreshState().getLastRefreshed())) {

                    // When a page is already running or the end was reached, the running flag is
                    // cleared, so a later call after a refresh can start again.
                    if (!this.loadMoreState.isRunning() && !this.loadMoreState.isEnded()) {
                        ThreadHelper.stopThread(activity, this.refreshThread, this.refreshHandler, this.refreshState);
                        ThreadHelper.stopThread(activity, this.loadMoreThread, this.loadMoreHandler, this.loadMoreState.getRefreshState());

                        this.loadMoreThread = new Thread(this.loadMoreRunnable);
                        this.loadMoreThread.start();
                    }
                    else
                        this.loadMoreState.setRunning(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, this.TAG, "loadmore_mockup", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * One runnable instance serves every load-more thread. If mockups is null, no message is sent
     * and only the refreshing flag is cleared.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRefreshing(true);

                if (mockups != null) {

                    // The size before the fetch lets the handler count how many items arrived.
                    int mockupSizeBefore = mockups.size();

                    if (fetchMoreMockups()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("mockupsizebefore", mockupSizeBefore);
                    }
                    else if (!loadMoreState.isEnded()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreMockups()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("mockupsizebefore", mockupSizeBefore);
                        }
                        else
                            bundle.putInt("action", 1);
                    }
                    else
                        bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, TAG, "runnable_loadmoremockup", e.getMessage(), 1, false, activity.lifecycleState);
            }

            loadMoreState.getRefreshState().setRefreshing(false);
        }
    };

    private boolean fetchMoreMockups() {
        try {
            if (this.mockups != null && !this.mockups.isEmpty()) {
                ArrayList params = this.requestBuilder.clone().getParams();
                // The current count is sent as the offset and one page as the size; e.g. 40 shown
                // gives lastlimit 40 and limit 20.
                params.add(new RequestParam("lastlimit", String.valueOf(this.mockups.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonData = activity.requestService.executeRequest(params, true);

                if (jsonData != null && !jsonData.isEmpty() && appendMockupArray(jsonData)) {
                    // The whole merged list is saved, since the response holds only the new page.
                    saveCachedMockups();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "run_loadmoremockup", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Invalid mockups are skipped. The end is reached when a valid item shares an id with one
     * already held, including items added earlier in this call.
     */
    private boolean appendMockupArray(String jsonData) {
        try {
            if (this.mockups != null && jsonData != null && !jsonData.isEmpty()) {
                JSONArray values = new JSONArray(jsonData);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through updateLayout.
                this.mockups = new ArrayList(this.mockups);

                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = values.getJSONObject(i);

                    Mockup mockup = this.mockupHelper.mockupFromJson(value, null);

                    if (this.mockupHelper.isValidMockup(mockup)) {
                        // a mockup already in the list marks the end of the results
                        for (int j = 0; j < this.mockups.size(); j++) {
                            Mockup newMockup = (Mockup) this.mockups.get(j);
                            if (this.mockupHelper.isValidMockup(newMockup) && newMockup.getMockupId().equals(mockup.getMockupId()))
                                this.loadMoreState.setEnded(true);
                        }

                        // Returns false at the first duplicate; items added before it stay in the
                        // copy, which the handler then shows.
                        if (this.loadMoreState.isEnded())
                            return false;
                        else
                            this.mockups.add(mockup);
                    }
                }
                return true;
           }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, this.TAG, "loadmore_mockupjsonarray", e.getMessage(), 1, false, this.activity.lifecycleState);
        }
        return false;
    }

    /**
     * Rebuilds the cache text from the current list through mockupToJson, in the same file and key
     * that cacheMockupJson uses.
     */
    private void saveCachedMockups() {
        try {
            if (this.mockups != null) {
                JSONArray cacheArray = new JSONArray();
                for (int i = 0; i < this.mockups.size(); i++) {
                    cacheArray.put(this.mockupHelper.mockupToJson((Mockup) this.mockups.get(i)));
                }

                TimestampedPreferences sp = new TimestampedPreferences(activity, this.requestBuilder.getPrefsFileName());
                sp.putString(this.requestBuilder.getCacheKey(), cacheArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_cachemockup", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the server text unchanged, overwriting any list saved by saveCachedMockups under the
     * same key.
     */
    private void cacheMockupJson(String jsonData) {
        try {
            if (jsonData != null && !jsonData.isEmpty()) {
                TimestampedPreferences sp = new TimestampedPreferences(activity, this.requestBuilder.getPrefsFileName());
                sp.putString(this.requestBuilder.getCacheKey(), jsonData);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_cachemockup", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }
}

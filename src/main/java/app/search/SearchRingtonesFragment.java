/*
 * Shows ringtone search results for the activity's current query in a pull-to-refresh list, and
 * keeps a copy in timestamped preferences so a stored list can appear before the network answers.
 * A first-page fetch and a load-more fetch each run on their own worker thread and call the
 * activity's request service. Each posts an action code to a main-looper Handler, which stamps
 * refresh times and redraws through updateLayout. cacheInfo and loadMoreState gate those threads:
 * their running flags block overlapping fetches, and their refresh times throttle new ones against
 * resource delays and the activity's ringtone and user update times. When the query or signed-in
 * user differs from the one the state was built for, the whole state is rebuilt and reloaded.
 */
package app.search;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;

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

import ringtones.Ringtone;
import ringtones.RingtonesUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRingtonesFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Holds the base parameters, cache file name and cache key built by initializeRequest. Fetches
     * add their limit parameters to a clone, not to this builder.
     */
    public RequestBuilder requestBuilder;
    public RingtonesUtility ringtoneHelper;
    private SearchTab4Adapter adapter;
    private Thread searchThread;
    private Thread loadMoreThread;
    /**
     * The current list of Ringtone objects, null until a cache load or fetch has parsed one. It is
     * replaced by a new list on each parse and copied before appends, and it is read from both
     * worker threads and the main thread.
     */
    private ArrayList ringtones;
    /**
     * Running flag and refresh time for the first-page fetch. The time also decides whether cached
     * data is newer than what is shown.
     */
    public RefreshState cacheInfo;
    /**
     * Load-more state: its own RefreshState, a failed flag and a duplicate flag. A new one is made
     * after each successful first-page fetch.
     */
    private LoadMoreState loadMoreState;
    private View rootView;
    private SearchActivity activity;
    /**
     * searchQuery and lastSigninId are the query and user id this state was built for, compared
     * with the activity's current values in isSearchUnchanged. An empty id stands for signed out.
     */
    private String searchQuery;
    private String lastSigninId;
    /**
     * False until the first non-empty list is shown. After that, updateLayout keeps the scroll
     * position across adapter swaps.
     */
    private boolean initialScrollDone;

    // Reinitializes the tab when the search query or the signed-in user has changed
    private boolean isSearchUnchanged(boolean forceRefresh) {
        try {
            // A signed-out user compares as an empty id, so signing in or out counts as a change.
            String currentSigninId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";
            if (searchQuery.equals(activity.searchQuery) && lastSigninId.equals(currentSigninId)) {
                return true;
            }
            // reinitialize calls resumeLoading, which calls back here. The rebuilt state then
            // matches the activity, so that inner check returns true and goes on to fetch, while
            // this outer call returns false and does nothing more.
            reinitialize(forceRefresh);
            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
            // On an error the search is reported as unchanged, so the caller goes on with its
            // normal refresh checks.
            return true;
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.destroyThread(activity, searchThread, fetchHandler, cacheInfo);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void loadCachedRingtones() {
        try {
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, requestBuilder.getFileName());
            String data = timestampedPreferences.getString3(requestBuilder.getKey());
            long timestamp = timestampedPreferences.getTimestamp(requestBuilder.getKey());
            // Cached data is used only when its timestamp is later than the refresh time already
            // recorded, so an older cache never replaces data from a newer fetch.
            if (data != null && !data.isEmpty() && timestamp > cacheInfo.getRefreshTime()) {
                // The refresh time moves to the cache timestamp only if parsing worked, which lets
                // resumeLoading skip the network while the cache is younger than the refresh
                // delay. The layout is redrawn either way, which also stops the spinner.
                if (parseRingtones(data)) cacheInfo.setRefreshTime(timestamp);
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void setupRefreshListener() {
        try {
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    // A pull passes true. That picks the force-refresh delay in resumeLoading and
                    // turns the spinner off there when no fetch starts.
                    resumeLoading(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "SearchTab4", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void updateLayout() {
        try {
            // Runs on the main thread after cache loads and handler messages. It always swaps in a
            // new adapter rather than notifying the old one of changes.
            swipeRefresh.setRefreshing(false);

            if (adapter != null) adapter.destroy();

            if (ringtones != null && !ringtones.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable savedState = null;
                // Scroll state is saved only once the first list has been shown; before that there
                // is no position to keep.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    savedState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // The adapter receives the list object itself, which is why appendRingtones works
                // on a copy.
                adapter = new SearchTab4Adapter(ringtones, activity, this);
                recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // The first time a list appears, a scroll to position 0 is posted 100 ms
                    // later. Later rebuilds restore the saved position instead.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (savedState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
                }
            } else {
                // A null or empty list still gets an empty adapter, so the old adapter is not left
                // attached, and the empty text is shown in its place.
                adapter = new SearchTab4Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean parseRingtones(String jsonData) {
        try {
            if (jsonData != null && !jsonData.isEmpty()) {
                JSONArray ringtonesArray = new JSONArray(jsonData);
                // The whole list is replaced by a new object. The old list, which the adapter on
                // screen may still hold, is not modified.
                ringtones = new ArrayList<>();
                for (int i = 0; i < ringtonesArray.length(); i++) {
                    JSONObject ringtoneObject = ringtonesArray.getJSONObject(i);
                    // Unlike appendRingtones, every parsed entry is kept without an isValid check.
                    Ringtone ringtone = ringtoneHelper.getRingtoneFromJson(ringtoneObject, null);
                    ringtones.add(ringtone);
                }
                // An empty JSON array still counts as success and gives an empty list. Null, empty
                // or unparseable text returns false.
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    private void initializeRequest() {
        try {
            requestBuilder = new RequestBuilder(activity);
            // An empty query asks for preview ringtones and uses the base cache file. A real query
            // gets its own file, suffixed with the upper-cased query, so "rock" and "Rock" share
            // one cache file.
            if (activity.searchQuery.isEmpty()) {
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_previewsearchringtones"));
                requestBuilder.setFileName(getResources().getString(R.string.sharedpreferences_searchtab_file));
            } else {
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_searchringtones"));
                requestBuilder.addParam(new RequestParam("search", activity.searchQuery));
                requestBuilder.setFileName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + activity.searchQuery.toUpperCase());
            }
            // The key is the same in every case; only the file name separates caches per query.
            requestBuilder.setKey(getResources().getString(R.string.sharedpreferences_searchtab4_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_ringtonesvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeState() {
        try {
            searchQuery = activity.searchQuery;
            if (activity.userSession.isSignedIn()) {
                lastSigninId = activity.userSession.getUserId();
            } else {
                lastSigninId = "";
            }
            // Clearing the list and making new state objects drops everything from the previous
            // query. Threads are only nulled here, so reinitialize stops them before calling this.
            ringtones = null;
            searchThread = null;
            cacheInfo = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            initializeRequest();
            // The cache is read last because it needs the new request's file name and key and the
            // new cacheInfo.
            loadCachedRingtones();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeViews() {
        try {
            ringtoneHelper = new RingtonesUtility(activity);
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            // The spinner starts on and stays on until updateLayout runs.
            swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(ringtoneHelper.getLayoutManager());
            // The adapter and first-scroll flag are reset so a recreated view starts with no
            // adapter and a pending first scroll.
            adapter = null;
            initialScrollDone = false;
            emptyView = rootView.findViewById(R.id.textviewempty_searchtab);

            initializeState();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    // Appends the next page; stops when a ringtone already in the list comes back
    private boolean appendRingtones(String jsonData) {
        try {
            // Needs an existing list: with ringtones null it returns false without parsing.
            if (ringtones != null && jsonData != null && !jsonData.isEmpty()) {
                JSONArray ringtonesArray = new JSONArray(jsonData);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through updateLayout.
                ringtones = new ArrayList<>(ringtones);
                for (int i = 0; i < ringtonesArray.length(); i++) {
                    JSONObject ringtoneObject = ringtonesArray.getJSONObject(i);
                    Ringtone ringtone = ringtoneHelper.getRingtoneFromJson(ringtoneObject, null);
                    // Entries that fail isValid are skipped without being compared or added.
                    if (ringtoneHelper.isValid(ringtone)) {
                        for (int j = 0; j < ringtones.size(); j++) {
                            Ringtone tmpRingtone = (Ringtone) ringtones.get(j);
                            if (ringtoneHelper.isValid(tmpRingtone)) {
                                // Entries are matched by getId() against the whole list,
                                // including items added earlier from this same page.
                                if (tmpRingtone.getId().equals(ringtone.getId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }
                        // A duplicate stops the loop at once and returns false. Entries from this
                        // page added before it stay in the copy, and the flag later makes the
                        // load-more handler reload from the start.
                        if (loadMoreState.isDuplicateFound()) return false;
                        ringtones.add(ringtone);
                    }
                }
                // Example: with 20 listed and a page of 20 new ids, the copy ends with 40 entries.
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    public void reinitialize(boolean refreshData) {
        try {
            // Both threads are stopped before initializeState drops the state they use.
            destroyThreads();

            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(ringtoneHelper.getLayoutManager());

            if (adapter != null) adapter.destroy();
            // An empty, hidden adapter is shown while the spinner runs, so results from the
            // previous query disappear at once.
            adapter = new SearchTab4Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeState();
            // The new state matches the activity, so resumeLoading passes its check and starts the
            // first-page fetch, unless the cache just loaded is recent enough.
            resumeLoading(refreshData);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void resumeLoading(boolean forceRefresh) {
        try {
            if (isSearchUnchanged(forceRefresh)) {
                int delay;
                if (forceRefresh) {
                    delay = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    delay = getResources().getInteger(R.integer.serverurl_refresh);
                }
                // A fetch starts only when none is running and either the data is older than the
                // delay or the activity's ringtone or user update time is newer than it. Example:
                // with a refresh time taken from a cache stored 5 s ago and a delay of, say, 60000
                // ms, no fetch starts unless one of those update times is later.
                if (!cacheInfo.isRunning() && (System.currentTimeMillis() - cacheInfo.getRefreshTime() > delay ||
                        activity.ringtoneRefresh.getLastUpdateTime() > cacheInfo.getRefreshTime() ||
                        activity.userRefresh.getLastUpdateTime() > cacheInfo.getRefreshTime())) {
                    // Any running load-more is stopped too, because the fresh first page replaces
                    // the list it would append to.
                    ThreadHelper.destroyThread(activity, searchThread, fetchHandler, cacheInfo);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    // The first-page fetch started here always gets false, so it requests the
                    // normal page size.
                    searchThread = new Thread(createFetchTask(false));
                    searchThread.start();
                } else {
                    // Only a pull turns the spinner off here; on resume the spinner is left as it
                    // was.
                    if (forceRefresh) swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean fetchRingtones(boolean forceRefresh) {
        try {
            int requestLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // With forceRefresh set and more items listed than the page size, the request asks for
            // the whole current length so the list does not drop back to one page. For example,
            // with a page size of 20 and 45 listed, it requests 45.
            if (ringtones != null && ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) {
                requestLimit = ringtones.size();
            }
            // The limit is added to a cloned parameter list, so it does not build up on the shared
            // requestBuilder.
            ArrayList<RequestParam> requestBody = requestBuilder.clone().getParams();
            requestBody.add(new RequestParam("limit", String.valueOf(requestLimit)));
            String response = activity.requestService.executeRequest(requestBody, true);
            if (response != null && !response.isEmpty() && parseRingtones(response)) {
                // The server text is cached as received, and only after it has parsed.
                saveRawCache(response);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "run_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    private boolean fetchMoreRingtones() {
        try {
            if (ringtones != null && !ringtones.isEmpty()) {
                ArrayList<RequestParam> requestBody = requestBuilder.clone().getParams();
                // Sends the count already held as lastlimit, alongside the page size as limit.
                requestBody.add(new RequestParam("lastlimit", String.valueOf(ringtones.size())));
                requestBody.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = activity.requestService.executeRequest(requestBody, true);
                if (response != null && !response.isEmpty() && appendRingtones(response)) {
                    // After an append, the whole list is serialized again through toJson, so the
                    // cache holds every loaded page and not just this response.
                    saveCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "run_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    // Fetches the first page, retrying once after a pause
    private Runnable createFetchTask(final boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // The running flag is set inside the thread, so other callers see it only once the
                // thread has started.
                cacheInfo.setRunning(true);
                boolean fetchSuccess;
                if (fetchRingtones(forceRefresh)) {
                    fetchSuccess = true;
                } else {
                    // Sleeps for the configured pause between the two attempts. An interrupt lands
                    // in the catch and is reported as a failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    fetchSuccess = fetchRingtones(forceRefresh);
                }
                if (fetchSuccess) {
                    bundle.putInt("action", 0);
                } else {
                    bundle.putInt("action", 1);
                }
                message.setData(bundle);
                fetchHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                fetchHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "SearchTab4", "runnable_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }
            // Cleared on both the success and the failure path, after the result message is
            // queued.
            cacheInfo.setRunning(false);
        };
    }

    private void saveCache() {
        try {
            if (ringtones != null) {
                JSONArray ringtonesArray = new JSONArray();
                for (int i = 0; i < ringtones.size(); i++) {
                    Ringtone ringtone = (Ringtone) ringtones.get(i);
                    ringtonesArray.put(ringtoneHelper.toJson(ringtone));
                }
                // Writes the same file and key that the first-page fetch writes, so the next cache
                // load shows every loaded page.
                new TimestampedPreferences(activity, requestBuilder.getFileName()).putString(requestBuilder.getKey(), ringtonesArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "update_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void saveRawCache(String jsonData) {
        try {
            if (jsonData != null && !jsonData.isEmpty()) {
                new TimestampedPreferences(activity, requestBuilder.getFileName()).putString(requestBuilder.getKey(), jsonData);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "initialize_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    // action 0: success, action 1: failure
    private final Handler fetchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0:
                        // Success stamps the refresh time with now, which throttles resumeLoading.
                        // It also makes a new load-more state, so paging starts again from the new
                        // list.
                        cacheInfo.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "SearchTab4", "handler_initializeringtones", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }
                // Both outcomes redraw: on failure this shows whatever list is held and stops the
                // spinner.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "SearchTab4", "handler_initializeringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Failed is set first and cleared only on a success with a non-empty list. Any
                // other outcome makes the next loadMoreRingtones call just clear the flag instead
                // of fetching.
                loadMoreState.setFailed(true);
                switch (action) {
                    case 0:
                        if (ringtones != null && !ringtones.isEmpty()) {
                            int count = bundle.getInt("ringtonessizebefore");
                            // A short page means the end of the list was reached
                            if (ringtones.size() - count < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setFailed(false);
                        }
                        break;
                    case 1:
                        // A duplicate means the list changed on the server: reload it from the start
                        if (loadMoreState.isDuplicateFound()) {
                            ThreadHelper.destroyThread(activity, searchThread, fetchHandler, cacheInfo);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            // The reload passes true, so it asks for as many items as are already
                            // listed rather than one page.
                            searchThread = new Thread(createFetchTask(true));
                            searchThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "SearchTab4", "handler_loadmoreringtones", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "SearchTab4", "handler_loadmoreringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);
                // With no list yet, the task sends no message at all.
                if (ringtones != null) {
                    // The size before the fetch is passed on so the handler can count how many
                    // items the page added.
                    int ringtonesSizeBefore = ringtones.size();
                    if (fetchMoreRingtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonesSizeBefore);
                    } else {
                        // After a duplicate there is no retry; failure is reported at once, and
                        // the handler turns it into a full reload.
                        if (!loadMoreState.isDuplicateFound()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (fetchMoreRingtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", ringtonesSizeBefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "SearchTab4", "runnable_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onPause() {
        try {
            if (adapter != null) adapter.pause();
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Resuming uses the normal delay. Returning to the tab fetches only when the data is
            // stale, or when the query or user changed, in which case isSearchUnchanged rebuilds
            // everything.
            resumeLoading(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null) adapter.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onStop", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onStop();
    }

    public void loadMoreRingtones() {
        try {
            // Starts a load only when neither fetch is running and the load-more refresh time is
            // older than the refresh delay or older than the activity's ringtone or user update
            // time.
            if (!loadMoreState.getRefreshState().isRunning() && !cacheInfo.isRunning() &&
                    (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            activity.ringtoneRefresh.getLastUpdateTime() > loadMoreState.getRefreshState().getRefreshTime() ||
                            activity.userRefresh.getLastUpdateTime() > loadMoreState.getRefreshState().getRefreshTime())) {
                // After a failure, one call only clears the failed flag and the next qualifying
                // call fetches. The duplicate flag stays set until a successful first-page fetch
                // makes a new LoadMoreState, so until then no load-more starts.
                if (loadMoreState.isFailed() || loadMoreState.isDuplicateFound()) {
                    loadMoreState.setFailed(false);
                } else {
                    ThreadHelper.destroyThread(activity, searchThread, fetchHandler, cacheInfo);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    // The first-page thread is stopped as well, so the two threads never update
                    // the list at the same time.
                    loadMoreThread = new Thread(loadMoreTask);
                    loadMoreThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "loadmore_ringtones", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // Every later step reads the activity's query, session, request service and refresh
            // times through this cast reference.
            activity = (SearchActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.search_tab, container, false);
            // Views must exist before initializeState runs, because a cache hit calls updateLayout
            // on them right away.
            initializeViews();
            setupRefreshListener();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Threads are stopped before the adapter is destroyed.
            destroyThreads();
            if (adapter != null) adapter.destroy();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab4", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }
}

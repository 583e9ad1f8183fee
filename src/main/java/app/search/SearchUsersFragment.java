/*
 * Shows the users for the search activity's current query, or a preview list when the query is
 * empty, and keeps that list in step with the server. A request is built from the query, any
 * cached reply newer than the last load is shown at once, and a worker thread then fetches the
 * list and posts an action code to a main-thread handler that rebuilds the adapter. Paging uses a
 * second thread and handler that append the next page. A duplicate user in a page triggers a full
 * reload at the current size. A change of query or sign-in token, found when a refresh is asked
 * for, resets all state through reinitialize. The fields users, refreshState and loadMoreState are
 * read and replaced by both the worker threads and the main thread.
 */
package app.search;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.request.RequestBuilder;
import app.session.User;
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
 * onAttach must run first so searchActivity is set. onCreateView then finds the views and builds
 * the request and state, and onResume starts the first network refresh.
 */
public class SearchUsersFragment extends Fragment {
    private SearchActivity searchActivity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    /**
     * Holds User objects, and null means nothing is loaded for the current search. It is only ever
     * replaced by a new list, never cleared in place, so an adapter keeps the list it was given.
     */
    private ArrayList users;
    /**
     * Snapshot of the query and sign-in token taken in initializeSigninVars. A signed-out user is
     * stored as an empty token, and checkSigninUnchanged compares against both values.
     */
    private String lastSearchQuery;
    private String lastSigninToken;
    /**
     * Rebuilt for each search. fetchUsers compares it by identity to tell that a newer search
     * replaced it during a load.
     */
    private RequestBuilder request;
    private Thread requestThread;
    /**
     * Running flag and last-update time of full loads. It is replaced for each search, so a worker
     * started for an older search can tell its results are stale.
     */
    public RefreshState refreshState;
    private Thread loadMoreThread;
    /**
     * Paging state: the loading flag, the duplicate flag and its own running flag and timestamp.
     * It is replaced after each successful full load, which clears all of them.
     */
    private LoadMoreState loadMoreState;
    /**
     * False until a non-empty list is first shown. It picks between scrolling to the top and
     * restoring the saved scroll position.
     */
    private boolean adapterAttached;

    /**
     * Returns false after calling reinitialize when the query or token differ from the snapshot.
     * It returns true otherwise, and also when the comparison throws, after logging. reinitialize
     * takes a new snapshot before calling refreshUsers again, so that second check passes and does
     * not loop.
     */
    private boolean checkSigninUnchanged(boolean forced) {
        try {
            String signinToken = searchActivity.userSession.isSignedIn() ? searchActivity.userSession.getSigninToken() : "";
            if (!lastSearchQuery.equals(searchActivity.searchQuery) || !lastSigninToken.equals(signinToken)) {
                reinitialize(forced);
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "check_lastsigninid", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        return true;
    }

    /**
     * Stops the full-load and paging workers together with their handlers and states. It is used
     * before state is reset and when the fragment is destroyed.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(searchActivity, requestThread, refreshHandler, refreshState);
            ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "destroy_threads", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Uses the cached reply only when it is newer than the last full load. For example, a cache
     * stamped at 10,000 ms with a refresh interval of 60,000 ms, resumed at 30,000 ms, gives
     * 20,000, which is not above 60,000. refreshUsers then skips the network unless userRefresh
     * has newer times.
     */
    private void loadCachedUsers() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(searchActivity, request.getContext());
            String value = sharedPreferences.getString3(request.getCacheKey());
            long timestamp = sharedPreferences.getTimestamp(request.getCacheKey());
            if (value != null && !value.isEmpty() && timestamp > refreshState.getLastUpdate()) {
                if (parseUsers(value))
                    refreshState.setLastUpdate(timestamp);
                // Runs even when parsing fails, so the spinner stops and the empty text shows
                // while users is still null.
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_cacheuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    /**
     * A swipe asks for a forced refresh, which uses the force-refresh interval instead of the
     * normal one.
     */
    private void setupRefreshListener() {
        try {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    refreshUsers(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(searchActivity, "SearchTab1", "onRefresh", e.getMessage(), 2, true, searchActivity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_click", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Always builds a new adapter over the current users list and stops the spinner. A non-empty
     * list shows the recycler view, and an empty or null list shows the empty text.
     */
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (users != null && !users.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                // The layout manager's state is captured before the new adapter is set and
                // restored afterwards, so a list update returns to the same scroll spot. This
                // happens only once an adapter has already been shown.
                Parcelable state = (recyclerView.getLayoutManager() != null && adapterAttached)
                        ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                SearchTab1Adapter adapter = new SearchTab1Adapter(users, searchActivity, this);
                recyclerView.setAdapter(adapter);
                if (!adapterAttached) {
                    adapterAttached = true;
                    // On the first non-empty show, the list scrolls to the top 100 ms later
                    // through a post on the view. The flag makes every later update restore the
                    // position instead.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100L);
                } else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // An empty adapter replaces the old one so stale rows are not kept, and the list
                // is hidden but still takes up its space.
                SearchTab1Adapter adapter = new SearchTab1Adapter(new ArrayList(), searchActivity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_layout", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * The order matters: new states come before loadCachedUsers, which compares against
     * refreshState. The request comes before the cache read, because the cache key comes from it.
     */
    private void initializeSigninVars() {
        try {
            lastSearchQuery = searchActivity.searchQuery;
            lastSigninToken = searchActivity.userSession.isSignedIn() ? searchActivity.userSession.getSigninToken() : "";
            users = null;
            requestThread = null;
            refreshState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            initializeRequest();
            loadCachedUsers();
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_signinvar", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Builds the whole list in a local before assigning it, so a bad element leaves users
     * unchanged and returns false. A null or empty string also returns false. A reply of an empty
     * JSON array gives an empty list and returns true.
     */
    private boolean parseUsers(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                JSONArray jsonArray = new JSONArray(value);
                ArrayList parsed = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    User user = searchActivity.userUtility.getUserFromJson(jsonObject);
                    parsed.add(user);
                }
                users = parsed;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_userjsonarray", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    /**
     * An empty query calls the preview endpoint with the base cache name. Any other query adds a
     * search parameter and appends the upper-cased query to the cache name, so "Ann" and "ann"
     * share one cache entry. Both cases use the same preferences key.
     */
    private void initializeRequest() {
        try {
            request = new RequestBuilder(searchActivity);
            if (searchActivity.searchQuery.isEmpty()) {
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_previewsearchuser"));
                request.setCacheName(getResources().getString(R.string.sharedpreferences_searchtab_file));
            }
            else {
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_searchuser"));
                request.addParam(new RequestParam("search", searchActivity.searchQuery));
                request.setCacheName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + searchActivity.searchQuery.toUpperCase());
            }
            request.setPreferencesKey(getResources().getString(R.string.sharedpreferences_searchtab1_key));
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_uservars", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * The spinner is on from the start. The views must be found before initializeSigninVars,
     * because loadCachedUsers may call updateLayout.
     */
    private void initializeViews() {
        try {
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(searchActivity.userUtility.createLayoutManager());
            adapterAttached = false;
            emptyTextView = rootView.findViewById(R.id.textviewempty_searchtab);
            initializeSigninVars();
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_var", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Returns false when nothing is loaded or the reply is empty. Users that fail isValidUser are
     * skipped. Each new user is compared by id against every user already in the list, including
     * those added earlier from the same page.
     */
    private boolean appendMoreUsers(String value) {
        try {
            if (users == null || value == null || value.isEmpty())
                return false;
            JSONArray jsonArray = new JSONArray(value);
            // Appends go to a copy, so the list held by the adapter on screen is not changed
            // off the main thread. The handler shows the copy through updateLayout.
            users = new ArrayList(users);
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                User user = searchActivity.userUtility.getUserFromJson(jsonObject);
                if (searchActivity.userUtility.isValidUser(user)) {
                    for (int j = 0; j < users.size(); j++) {
                        User elem = (User) users.get(j);
                        if (searchActivity.userUtility.isValidUser(elem)) {
                            if (elem.getUserId().equals(user.getUserId()))
                                loadMoreState.setDuplicateFound(true);
                        }
                    }
                    // The flag is false on entry, because loadMoreUsers does not start a page
                    // while it is set. The first match therefore stops the append and leaves the
                    // flag set until loadMoreState is replaced.
                    if (loadMoreState.isDuplicateFound())
                        return false;
                    else
                        users.add(user);
                }
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "loadmore_userjsonarray", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    /**
     * After the search check, a worker starts only if no full load is running and the list is
     * stale. For example, a last update at 100,000 ms, now at 190,000 ms and a 60,000 ms interval
     * give 90,000, which is above the interval, so it fetches. Both workers are stopped first so
     * only one runs.
     */
    private void refreshUsers(boolean forced) {
        try {
            if (!checkSigninUnchanged(forced))
                return;
            int refreshInterval = forced ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
            if (!refreshState.isRunning() && (System.currentTimeMillis() - refreshState.getLastUpdate() > refreshInterval || searchActivity.userRefresh.getLastUpdateTime() > refreshState.getLastUpdate() || searchActivity.userRefresh.getLastSyncTime() > refreshState.getLastUpdate())) {
                ThreadHelper.stopThread(searchActivity, requestThread, refreshHandler, refreshState);
                ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                requestThread = new Thread(createFetchRunnable(false));
                requestThread.start();
            }
            else if (forced)
                swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "resume_threads", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Runs on the main looper. Action 0 stamps the load time and replaces loadMoreState, which
     * clears the duplicate flag and the paging timestamp. Action 1 only logs. Both then rebuild
     * the layout, which stops the spinner.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                if (action == 0) {
                    refreshState.setLastUpdate(System.currentTimeMillis());
                    loadMoreState = new LoadMoreState();
                }
                else if (action == 1)
                    new ErrorLogger().logError(searchActivity, "SearchTab1", "handler_initializeuser", getResources().getString(R.string.handler_error), 1, true, searchActivity.lifecycleState);
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(searchActivity, "SearchTab1", "handler_initializeuser", e.getMessage(), 1, true, searchActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Full load that replaces users. With useCurrentSize set and 45 users shown against a scroll
     * limit of 20, it asks for 45. Otherwise it asks for 20. The response is cached only after it
     * parses, so an unreadable reply never overwrites the cache.
     */
    private boolean fetchUsers(boolean useCurrentSize) {
        try {
            // On a reload keep at least as many users as are already shown
            int count = users != null && users.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && useCurrentSize
                    ? users.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            // Keeps the request this load started with, so the identity check after the reply can
            // spot a newer search.
            RequestBuilder started = request;
            ArrayList<RequestParam> params = started.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(count)));
            // Returns the reply as a string and runs on the worker thread from
            // createFetchRunnable.
            String response = searchActivity.requestService.executeRequest(params, true);
            // A newer search replaced the request while this one was running.
            if (started != request) return false;
            if (response != null && !response.isEmpty()) {
                if (parseUsers(response)) {
                    saveUsersCache(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "run_initializeuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    /**
     * Tries the load twice, sleeping between the attempts, and posts action 0 or 1. The message is
     * posted only if refreshState is still the state captured at the start, so a load for an older
     * search never updates the screen.
     */
    private Runnable createFetchRunnable(boolean useCurrentSize) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            // State of the search this load was started for; a newer search replaces the field.
            RefreshState state = refreshState;
            try {
                state.setRunning( true);
                if (fetchUsers(useCurrentSize)) {
                    bundle.putInt("action", 0);
                } else {
                    // An InterruptedException from this sleep goes to the catch, which posts
                    // action 1 if the state is still current.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchUsers(useCurrentSize)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                if (state == refreshState) {
                    message.setData(bundle);
                    refreshHandler.sendMessage(message);
                }
            } catch (Exception e) {
                if (state == refreshState) {
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    refreshHandler.sendMessage(message);
                }
                new ErrorLogger().logError(searchActivity, "SearchTab1", "runnable_initializeuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
            }
            // Cleared on the captured state, so it is reset even after an exception and never
            // touches a newer search's state.
            state.setRunning( false);
        };
    }

    /**
     * Serializes the whole current list back to JSON with toJson. It is used after paging, so the
     * cache holds every page loaded so far rather than just the last reply.
     */
    private void saveUsersCache() {
        try {
            if (users != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < users.size(); i++) {
                    JSONObject jsonObject = searchActivity.userUtility.toJson((User) users.get(i));
                    jsonArray.put(jsonObject);
                }
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(searchActivity, request.getContext());
                sharedPreferences.putString(request.getCacheKey(), jsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_cacheuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    /**
     * Stores the raw reply as it is. A null or empty reply is skipped, so an existing cache entry
     * is not overwritten with nothing.
     */
    private void saveUsersCache(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(searchActivity, request.getContext());
                sharedPreferences.putString(request.getCacheKey(), value);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "initialize_cacheuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
    }

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Loading is set first and cleared only after a successful non-empty append. After
                // a failure it stays set, so the next loadMoreUsers call only clears it, and the
                // call after that can start a page.
                loadMoreState.setLoading(true);
                if (action == 0) {
                    if (users != null && !users.isEmpty()) {
                        int userSizeBefore = bundle.getInt("usersizebefore");
                        int userSizeNow = users.size();
                        // The number of users the page added. For example, with a scroll limit of
                        // 20, 40 users before and 52 now, addedCount is 12. A short page stamps the
                        // paging time, which holds off loadMoreUsers for the refresh interval. A
                        // full page of 20 leaves the stamp alone, so the next scroll can fetch at
                        // once.
                        int addedCount = userSizeNow - userSizeBefore;
                        if (addedCount < getResources().getInteger(R.integer.serverurl_scrolllimit))
                            loadMoreState.getRefreshState().setLastUpdate(System.currentTimeMillis());
                        loadMoreState.setLoading(false);
                    }
                }
                else if (action == 1) {
                    if (loadMoreState.isDuplicateFound()) {
                        // Duplicates in the next page: reload the whole list at its current size
                        ThreadHelper.stopThread(searchActivity, requestThread, refreshHandler, refreshState);
                        ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        // useCurrentSize asks for as many users as are shown. A successful reload
                        // replaces loadMoreState in refreshHandler, which clears the duplicate
                        // flag that blocks paging.
                        requestThread = new Thread(createFetchRunnable(true));
                        requestThread.start();
                    }
                    else
                        new ErrorLogger().logError(searchActivity, "SearchTab1", "handler_loadmoreuser", getResources().getString(R.string.handler_error), 1, true, searchActivity.lifecycleState);
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(searchActivity, "SearchTab1", "handler_loadmoreuser", e.getMessage(), 1, true, searchActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Asks for the page after the users already held. For example, with 40 users and a scroll
     * limit of 20, lastlimit is 40 and limit is 20. After a successful append, the cache is
     * rewritten from the full list.
     */
    private boolean fetchMoreUsers() {
        try {
            if (users != null && !users.isEmpty()) {
                ArrayList<RequestParam> params = request.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(users.size())));
                params.add(new RequestParam("limit", String.valueOf(searchActivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = searchActivity.requestService.executeRequest(params, true);
                if (response != null && !response.isEmpty()) {
                    if (appendMoreUsers(response)) {
                        saveUsersCache();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "run_loadmoreuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
        }
        return false;
    }

    /**
     * One instance is shared by every paging thread. The size before the fetch goes with action 0
     * so the handler can count how many users were added.
     */
    private final Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning( true);
                if (users != null ) {
                    int userSizeBefore = users.size();
                    if (fetchMoreUsers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("usersizebefore", userSizeBefore);
                    }
                    else if (!loadMoreState.isDuplicateFound()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreUsers()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("usersizebefore", userSizeBefore);
                        }
                        else
                            bundle.putInt("action", 1);
                    }
                    else
                        bundle.putInt("action", 1);
                    // No message is sent when users is null, so loadMoreHandler does not run and
                    // the loading flag is left as it was.
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(searchActivity, "SearchTab1", "runnable_loadmoreuser", e.getMessage(), 1, false, searchActivity.lifecycleState);
            }
            loadMoreState.getRefreshState().setRunning( false);
        }
    };

    @Override
    public void onPause() {
        try {
            // Passes the list to the activity with code 0. Resume passes 2 and destroy passes 1.
            searchActivity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "onPause", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // A normal refresh is where a query changed in the activity gets picked up, through
            // checkSigninUnchanged inside refreshUsers.
            refreshUsers(false);
            searchActivity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "onResume", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * Starts a page only when neither worker is running and the paging stamp is older than the
     * refresh interval, or userRefresh has newer times. A full page leaves the stamp alone, so it
     * passes at once.
     */
    public void loadMoreUsers() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning()
                    && (System.currentTimeMillis() - loadMoreState.getRefreshState().getLastUpdate() > getResources().getInteger(R.integer.serverurl_refresh)
                    || searchActivity.userRefresh.getLastUpdateTime() > loadMoreState.getRefreshState().getLastUpdate()
                    || searchActivity.userRefresh.getLastSyncTime() > loadMoreState.getRefreshState().getLastUpdate())) {
                // While the duplicate flag is set, every call only clears loading until a full
                // load replaces loadMoreState.
                if (!loadMoreState.isLoading() && !loadMoreState.isDuplicateFound()) {
                    ThreadHelper.stopThread(searchActivity, requestThread, refreshHandler, refreshState);
                    ThreadHelper.stopThread(searchActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                    loadMoreState.setLoading(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "loadmore_user", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    /**
     * Stops the workers, shows the spinner and puts in a new layout manager, which drops the old
     * scroll state. It then shows an empty, hidden list with no empty text, takes a fresh snapshot
     * and state, and refreshes.
     */
    public void reinitialize(boolean forced) {
        try {
            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(searchActivity.userUtility.createLayoutManager());
            SearchTab1Adapter adapter = new SearchTab1Adapter(new ArrayList(), searchActivity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            initializeSigninVars();
            refreshUsers(forced);
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "reinitialize", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a SearchActivity, because every other member reads the query,
            // session, utilities and request service from it.
            searchActivity = (SearchActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "onAttach", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without attaching, because the fragment manager adds the returned view. Any
            // failure during setup returns null after logging.
            rootView = inflater.inflate(R.layout.search_tab, container, false);
            initializeViews();
            setupRefreshListener();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "onCreateView", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both workers so that neither is left running after the fragment is destroyed.
            destroyThreads();
            searchActivity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(searchActivity, "SearchTab1", "onDestroy", e.getMessage(), 0, true, searchActivity.lifecycleState);
        }
        super.onDestroy();
    }
}

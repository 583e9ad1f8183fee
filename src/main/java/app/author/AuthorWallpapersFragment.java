/*
 * Shows one author's wallpapers in a swipe-to-refresh list, fed from a cached JSON response and
 * from two background fetch threads. initializeSignIn resets state, builds the request and paints
 * any cached copy. resumeThreads then starts a full fetch when the list is stale, and loadMore
 * starts a paged fetch that appends items. Worker threads post a Bundle whose "action" is 0 on
 * success or 1 on failure to uiHandler or loadMoreHandler, which update refresh stamps on the main
 * looper and call updateLayout. wallpaperCache and loadMoreState hold the flags and timestamps
 * that gate each new fetch, and a sign-in change rebuilds everything.
 */
package app.author;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.item.Wallpaper;
import app.item.WallpaperUtility;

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

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

public class AuthorWallpapersFragment extends Fragment {

    private AuthorActivity activity;
    private View rootView;
    /**
     * Current list of Wallpaper items, null until a cached or fetched response parses. It is
     * replaced as a whole rather than changed in place: parseWallpapers assigns a new list and
     * appendWallpapers copies it before adding.
     */
    private ArrayList wallpapers;
    /**
     * Sign-in id captured by initializeSignIn, or the empty string when signed out. checkSignIn
     * compares it with the current one to detect an account switch.
     */
    private String signInId;
    public WallpaperUtility wallpaperHelper;
    public RequestBuilder wallpaperRequest;
    /**
     * Refreshing flag and last-refresh time of the full fetch. A last-refresh time newer than the
     * cached response's timestamp stops loadCachedWallpapers from overwriting fresher data.
     */
    public RefreshState wallpaperCache;
    /**
     * Paging state. loading blocks overlapping loadMore calls, complete is set once a page repeats
     * an item already listed, and its own RefreshState times short pages.
     */
    private LoadMoreState loadMoreState;
    /**
     * When true, the next resumeThreads reloads the cached response before deciding whether to
     * fetch. It is public and is cleared once consumed.
     */
    public boolean cacheStale;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty layout. That first layout scrolls to the top, and later ones
     * restore the saved scroll position instead.
     */
    private boolean initialScrollDone;
    private TextView textViewEmpty;
    private Thread loadThread;
    private Thread loadMoreThread;

    /**
     * Runs on the main thread and receives the result of createFetchTask.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message uiMessage) {
            try {
                Bundle bundle = uiMessage.getData();
                switch (bundle.getInt("action")) {
                    case 0:
                        // A successful full fetch stamps the time and starts paging afresh, so an
                        // earlier complete or loading flag no longer blocks loadMore.
                        wallpaperCache.setLastRefreshed(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;

                    default:
                        break;
                }
                // Runs on both outcomes, so the spinner stops and the list or empty view matches
                // the current data.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(uiMessage);
        }
    };

    /**
     * Receives the result of loadMoreTask. loading is set first, so only a success with a
     * non-empty list clears it here; after a failure it stays set until loadMore finds its refresh
     * gate open again.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message uiMessage) {
            try {
                Bundle bundle = uiMessage.getData();
                int action = bundle.getInt("action");
                loadMoreState.setLoading(true);
                switch (action) {
                    case 0:
                        if (wallpapers != null && !wallpapers.isEmpty()) {
                            int previousSize = bundle.getInt("wallpapersizebefore");
                            // A page shorter than serverurl_scrolllimit is treated as the end, so
                            // the paging stamp is set and loadMore waits out the refresh interval.
                            // Example with a limit of 20: 40 items before and 47 after gives 7,
                            // under 20, so the stamp is set.
                            if (wallpapers.size() - previousSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreState.getRefreshState().setLastRefreshed(System.currentTimeMillis());
                            loadMoreState.setLoading(false);
                        }
                        break;

                    case 1:
                        // complete means appendWallpapers met an item already listed. The list is
                        // then reloaded with forceRefresh true, so a list longer than one
                        // page is refetched at its current length.
                        if (loadMoreState.isComplete()) {
                            // Both fetches are stopped through ThreadHelper before the new full
                            // fetch starts, as at every other place a thread is launched.
                            ThreadHelper.stopThread(activity, loadThread, uiHandler, wallpaperCache);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            loadThread = new Thread(createFetchTask(true));
                            loadThread.start();
                            break;
                        }
                        // A failure that did not mark the list complete is only logged.
                        new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;

                    default:
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityState);
            }

            super.handleMessage(uiMessage);
        }
    };

    /**
     * Background body of a paged fetch: one attempt, then one retry after serverurl_sleep, unless
     * the first attempt already met a repeated item. previousCount is sent along so the handler
     * can measure the page.
     */
    private final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message uiMessage = Message.obtain();
            try {
                // Marks the paging fetch as running, so loadMore and resumeThreads hold off until
                // the reset after the try block.
                loadMoreState.getRefreshState().setRefreshing(true);
                // With a null list no message is posted, so the handler does not run for this
                // attempt.
                if (wallpapers != null) {
                    int previousCount = wallpapers.size();

                    if (fetchMoreWallpapers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", previousCount);
                    } else if (!loadMoreState.isComplete()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreWallpapers()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", previousCount);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                    uiMessage.setData(bundle);
                    loadMoreHandler.sendMessage(uiMessage);
                }
            } catch (Exception e) {
                // An exception still posts action 1, so the handler updates the layout.
                bundle.putInt("action", 1);
                uiMessage.setData(bundle);
                loadMoreHandler.sendMessage(uiMessage);
                new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityState);
            }
            loadMoreState.getRefreshState().setRefreshing(false);
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be AuthorActivity, because its accountManager, user, requestService
            // and refresh stamps are read throughout.
            activity = (AuthorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onAttach", e.getMessage(), 0, true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Views are built and state is initialized here, then the pull-to-refresh listener is
            // attached. The network fetch itself starts from onResume.
            rootView = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initializeViews();
            initializeRefresh();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onCreateView", e.getMessage(), 0, true, activity.activityState);
            return null;
        }
    }

    @Override
    public void onPause() {
        try {
            // The int passed to handleViewHolderBanner differs per lifecycle call: 0 on pause, 2
            // on resume and 1 on destroy.
            activity.handleViewHolderBanner(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onPause", e.getMessage(), 0, true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // false selects the normal serverurl_refresh interval rather than the forced one.
            resumeThreads(false);
            activity.handleViewHolderBanner(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onResume", e.getMessage(), 0, true, activity.activityState);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both fetch threads through ThreadHelper before the banner call.
            destroyThreads();
            activity.handleViewHolderBanner(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onDestroy", e.getMessage(), 0, true, activity.activityState);
        }
        super.onDestroy();
    }

    /**
     * Returns true when the account is unchanged. On a change, including sign-in or sign-out
     * (which moves between an id and the empty string), it rebuilds through reinitialize and
     * returns false, so the caller skips its own fetch logic. reinitialize itself calls
     * resumeThreads, where the new id now matches. On an exception it returns true and the caller
     * proceeds.
     */
    private boolean checkSignIn(boolean forceRefresh) {
        try {
            String newSignInId = "";

            if (activity.accountManager.isSignedIn())
                newSignInId = activity.accountManager.getSignInId();

            if (!signInId.equals(newSignInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "check_lastsigninid", e.getMessage(), 0, true, activity.activityState);
            return true;
        }
    }

    private void reinitialize(boolean forceRefresh) {
        try {
            // Clears the old account's data: threads are stopped, an empty adapter is shown with
            // the spinner on, then state is rebuilt and a fetch is considered with the caller's
            // forceRefresh.
            destroyThreads();

            swipeRefreshLayout.setRefreshing(true);
            // A fresh layout manager drops the previous scroll position.
            recyclerView.setLayoutManager(wallpaperHelper.createLayoutManager());
            AuthorWallpaperAdapter wAdapter = new AuthorWallpaperAdapter(new ArrayList<>(), activity, AuthorWallpapersFragment.this);
            recyclerView.setAdapter(wAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            textViewEmpty.setVisibility(View.GONE);

            initializeSignIn();

            resumeThreads(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "reinitialize", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Starts a full fetch only when the activity has loaded an author that hasId accepts
     * and that is not blocked. The list must also be older than the interval or than a change
     * stamped in wallpaperRefresh or userRefresh. A pull-to-refresh (true) uses
     * serverurl_force_refresh.
     */
    private void resumeThreads(boolean forceRefresh) {
        try {
            if (checkSignIn(forceRefresh)) {
                int refreshTime;
                if (activity.intentLoaded && activity.userHelper.hasId(activity.user) && !activity.user.isBlocked()) {
                    if (forceRefresh)
                        refreshTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                    else
                        refreshTime = getResources().getInteger(R.integer.serverurl_refresh);

                    // A pending stale flag reloads the cached response first, so the list reflects
                    // it even if no fetch follows.
                    if (cacheStale) {
                        cacheStale = false;
                        loadCachedWallpapers();
                    }

                    // The isRefreshing check keeps a second full fetch from starting while one
                    // runs. Example: with refreshTime 60000 and a last refresh 70000 ms ago, 70000
                    // > 60000 starts a fetch.
                    if (!wallpaperCache.isRefreshing() && (System.currentTimeMillis() - wallpaperCache.getLastRefreshed() > refreshTime || activity.wallpaperRefresh.getLastEditRefresh() > wallpaperCache.getLastRefreshed() || activity.userRefresh.getLastUpdated() > wallpaperCache.getLastRefreshed())) {
                        ThreadHelper.stopThread(activity, loadThread, uiHandler, wallpaperCache);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        loadThread = new Thread(createFetchTask(false));
                        loadThread.start();
                        // Returning here leaves a pull-to-refresh spinner turning; updateLayout
                        // stops it once the handler runs.
                        return;
                    }
                }
                // No fetch was started, so only a pull-to-refresh spinner is stopped here.
                if (forceRefresh) swipeRefreshLayout.setRefreshing(false);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "resume_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(activity, loadThread, uiHandler, wallpaperCache);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "destroy_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Order matters. The helper is needed for the layout manager, and the views must exist before
     * initializeSignIn, which may call updateLayout.
     */
    private void initializeViews() {
        try {
            wallpaperHelper = new WallpaperUtility(activity);
            initializeSwipeRefresh();
            initializeRecyclerView();
            initializeTextViewEmpty();
            initializeSignIn();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeSwipeRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_authortab);
        // The spinner starts on and is turned off by updateLayout.
        swipeRefreshLayout.setRefreshing(true);
    }

    private void initializeRefresh() {
        try {
            // A pull forces the check, with serverurl_force_refresh as the interval.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "onRefresh", e.getMessage(), 2, true, activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerview_authortab);
        // updateLayout swaps in a whole new adapter on each change rather than notifying the
        // current one.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(wallpaperHelper.createLayoutManager());
        initialScrollDone = false;
    }

    private void initializeTextViewEmpty() {
        textViewEmpty = rootView.findViewById(R.id.textviewempty_authortab);
        textViewEmpty.setText(getResources().getText(R.string.wallpaper_empty));
    }

    private void initializeSignIn() {
        try {
            if (activity.accountManager.isSignedIn())
                signInId = activity.accountManager.getSignInId();
            else
                signInId = "";

            // Per-account state is reset before any load, so the list, threads and paging flags of
            // a previous account are dropped.
            wallpapers = null;
            loadThread = null;
            wallpaperCache = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            cacheStale = false;

            // Without a loaded, identified and unblocked author no request is built, and
            // updateLayout shows the empty view.
            if (activity.intentLoaded && activity.userHelper.hasId(activity.user) && !activity.user.isBlocked()) {
                initializeRequest();
                loadCachedWallpapers();
            } else {
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_signinvar", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeRequest() {
        try {
            wallpaperRequest = new RequestBuilder(activity);
            // The request names the server action and the author. The cache file name includes the
            // username, so each author has its own cached response.
            wallpaperRequest.addRequestParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_userwallpaper"));
            wallpaperRequest.addRequestParam(new RequestParam("user", activity.user.getUsername()));
            wallpaperRequest.setFileName(getResources().getString(R.string.sharedpreferences_usertab_file) + activity.user.getUsername());
            wallpaperRequest.setKey(getResources().getString(R.string.sharedpreferences_usertab2_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void loadCachedWallpapers() {
        try {
            // Reads the stored response and its timestamp from the per-author file.
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getFileName());
            String response = sharedPreferences.getString(wallpaperRequest.getKey());
            long responseTime = sharedPreferences.getTimestamp(wallpaperRequest.getKey());
            // Only a cached copy newer than the last refresh is applied. Its timestamp then
            // becomes the last refresh, so resumeThreads measures staleness from when that copy
            // was stored.
            if (response != null && !response.isEmpty() && responseTime > wallpaperCache.getLastRefreshed()) {
                if (parseWallpapers(response))
                    wallpaperCache.setLastRefreshed(responseTime);
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Returns true only when a non-empty response parsed, and the raw response is then cached.
     */
    private boolean fetchWallpapers(boolean forceRefresh) {
        try {
            int limit;
            // A forced refresh of a list longer than one page asks for the current length, so
            // items already paged in are kept. Example: with a limit of 20 and 45 items, a forced
            // call asks for 45; an unforced call, or one with 15 items, asks for 20.
            if (wallpapers != null && wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh)
                limit = wallpapers.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> httpBody = wallpaperRequest.clone().getRequestParams();
            httpBody.add(new RequestParam("limit", String.valueOf(limit)));

            // Called from the worker thread; the response body is returned directly.
            String response = activity.requestService.executeRequest(httpBody, true);

            if (response != null && !response.isEmpty()) {
                if (parseWallpapers(response)) {
                    cacheResponse(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Requests the next page, where lastlimit is the count already held and limit is the page
     * size. Returns true only when the page was appended without meeting a known item, and the
     * merged list is then cached as JSON.
     */
    private boolean fetchMoreWallpapers() {
        try {
            if (wallpapers != null && !wallpapers.isEmpty()) {
                ArrayList<RequestParam> httpBody = wallpaperRequest.clone().getRequestParams();
                httpBody.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                httpBody.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = activity.requestService.executeRequest(httpBody, true);

                // A null response returns false without touching the list.
                if (response != null) {
                    if (!response.isEmpty() && appendWallpapers(response)) {
                        cacheWallpapers();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Replaces the list from a JSON array and returns false on null, empty or unparseable input,
     * leaving the current list as it was. A response of an empty array yields an empty list and
     * true.
     */
    private boolean parseWallpapers(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONArray wallpaperJsonArray = new JSONArray(response);
                // The list is replaced, not extended, and only after the whole array parsed;
                // unlike appendWallpapers, no isValidWallpaper filter is applied.
                ArrayList parsedWallpapers = new ArrayList<>();
                for (int i = 0; i < wallpaperJsonArray.length(); i++) {
                    JSONObject wallpaperObject = wallpaperJsonArray.getJSONObject(i);
                    Wallpaper wallpaperItem = wallpaperHelper.wallpaperFromJson(wallpaperObject, null);
                    parsedWallpapers.add(wallpaperItem);
                }
                wallpapers = parsedWallpapers;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Touches views, so it runs on the main thread. It is called from both handlers and from the
     * main-thread setup paths.
     */
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (wallpapers != null && !wallpapers.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                textViewEmpty.setVisibility(View.GONE);
                Parcelable recyclerViewState = null;
                // The scroll position is saved before the adapter swap, which would otherwise
                // reset it, and only after the first layout.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                AuthorWallpaperAdapter wAdapter = new AuthorWallpaperAdapter(wallpapers, activity, AuthorWallpapersFragment.this);
                recyclerView.setAdapter(wAdapter);
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // The scroll to the top is posted 100 ms later, after the new adapter has been
                    // set.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                // For an empty or null list, an empty adapter replaces the old one and the empty
                // text is shown.
                AuthorWallpaperAdapter wAdapter = new AuthorWallpaperAdapter(new ArrayList<>(), activity, AuthorWallpapersFragment.this);
                recyclerView.setAdapter(wAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                textViewEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Adds valid items from a page to a copy of the list. Each valid item is compared by id with
     * every valid listed item, and at a match the state is marked complete and false is returned.
     * Items added before the match stay in the list. Example: with ids 1 to 20 listed and a page
     * of 21, 22, 3, items 21 and 22 are added, 3 marks complete, and the result is false.
     */
    private boolean appendWallpapers(String response) {
        try {
            Wallpaper wallpaperItem;

            if (wallpapers != null && response != null && !response.isEmpty()) {
                JSONArray wallpaperJsonArray = new JSONArray(response);
                // The copy is what receives new items, so the list handed to the current adapter
                // is not added to.
                wallpapers = new ArrayList<>(wallpapers);

                for (int i = 0; i < wallpaperJsonArray.length(); i++) {
                    JSONObject wallpaperObject = wallpaperJsonArray.getJSONObject(i);
                    wallpaperItem = wallpaperHelper.wallpaperFromJson(wallpaperObject, null);

                    if (wallpaperHelper.isValidWallpaper(wallpaperItem)) {
                        // an item already in the list marks the load as complete
                        for (int j = 0; j < wallpapers.size(); j++) {
                            Wallpaper compare = (Wallpaper) wallpapers.get(j);
                            // Items count as the same when getId is equal.
                            if (wallpaperHelper.isValidWallpaper(compare) && compare.getId().equals(wallpaperItem.getId()))
                                loadMoreState.setComplete(true);
                        }

                        if (loadMoreState.isComplete()) {
                            return false;
                        } else {
                            wallpapers.add(wallpaperItem);
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    /**
     * Stores the raw response under the request's key in the per-author file that
     * loadCachedWallpapers reads.
     */
    private void cacheResponse(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getFileName());
                sharedPreferences.putString(wallpaperRequest.getKey(), response);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * After paging, the whole merged list is serialized through wallpaperToJson and saved under
     * the same key, so the cache covers every loaded page.
     */
    private void cacheWallpapers() {
        try {
            if (wallpapers != null) {
                // This local array has the same name as the wallpaperCache field; the field is not
                // touched here.
                JSONArray wallpaperCache = new JSONArray();
                for (int i = 0; i < this.wallpapers.size(); i++) {
                    JSONObject wallpaperObject = wallpaperHelper.wallpaperToJson((Wallpaper) this.wallpapers.get(i));
                    wallpaperCache.put(wallpaperObject);
                }
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, wallpaperRequest.getFileName());
                sharedPreferences.putString(wallpaperRequest.getKey(), wallpaperCache.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Builds the full-fetch body: one attempt, then a serverurl_sleep pause and one retry, then
     * action 0 or 1 posted to uiHandler. forceRefresh only changes the requested size in
     * fetchWallpapers.
     */
    private Runnable createFetchTask(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message uiMessage = Message.obtain();
            try {
                // While set, resumeThreads and loadMore do not launch a competing fetch; it is
                // cleared after the message is sent.
                wallpaperCache.setRefreshing(true);
                if (fetchWallpapers(forceRefresh))
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchWallpapers(forceRefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                uiMessage.setData(bundle);
                uiHandler.sendMessage(uiMessage);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                uiMessage.setData(bundle);
                uiHandler.sendMessage(uiMessage);
                new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityState);
            }
            wallpaperCache.setRefreshing(false);
        };
    }

    /**
     * Paging entry point. It does nothing while either fetch runs. After a short page, it also
     * waits until serverurl_refresh has passed or wallpaperRefresh or userRefresh changed since.
     */
    public void loadMore() {
        try {
            // Example: with serverurl_refresh at 60000, a short page stamped 30000 ms ago blocks
            // paging, while one stamped 90000 ms ago allows it.
            if (!loadMoreState.getRefreshState().isRefreshing() && !wallpaperCache.isRefreshing() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefreshed() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefreshed() || activity.userRefresh.getLastUpdated() > loadMoreState.getRefreshState().getLastRefreshed())) {

                if (!loadMoreState.isLoading() && !loadMoreState.isComplete()) {
                    ThreadHelper.stopThread(activity, loadThread, uiHandler, wallpaperCache);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreTask);
                    loadMoreThread.start();
                    return;
                }
                // The gate is open but a page is in flight or the list is complete. loading is
                // cleared so a later call can start a page, while complete stays set until a full
                // fetch or setup replaces loadMoreState.
                loadMoreState.setLoading(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2Wallpaper", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityState);
        }
    }

}

/*
 * Shows the signed-in user's favorite wallpapers in a swipe-to-refresh list inside
 * BrowseWallpaperActivity, loads them from the server in pages and caches them in
 * TimestampedPreferences. Background threads built by createInitializeRunnable and
 * loadMoreRunnable fetch and parse data into the shared wallpapers list. They then post an action
 * code (0 success, 1 failure) to initHandler or loadMoreHandler, which run on the main looper and
 * redraw through updateLayout. loadState and loadMoreState hold the loading flags and last refresh
 * times that decide whether a new fetch may start, and each new thread first interrupts both
 * workers through ThreadHelper. A change of signed-in user, detected on resume or refresh, resets
 * all state and reloads.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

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
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import app.item.Wallpaper;
import app.http.RequestParam;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be a BrowseWallpaperActivity, because its signIn, wallpaperUtility, httpClient and
 * refresh timestamps are read throughout.
 */
public class BrowseWallpaperTabFragment2 extends Fragment {

    private BrowseWallpaperActivity activity;

    private View rootView;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty list is drawn; updateLayout then sets it true, and later
     * redraws restore the scroll position instead of scrolling to the top.
     */
    private boolean isFirstLoad;
    private TextView emptyText;

    /**
     * User id the current state was built for, or an empty string when signed out;
     * isSignInUnchanged compares it with the live sign-in to detect an account switch.
     */
    private String signedInId;

    /**
     * Holds the favorites endpoint and the cache file and key; the fetch methods add their limit
     * parameters to the params of a clone() of it.
     */
    public RequestBuilder wallpaperRequest;

    /**
     * Parsed Wallpaper items, or null until a load succeeds; each parser assigns a new list to
     * this field, which background threads write and updateLayout reads on the main thread.
     */
    private ArrayList wallpapers;

    private Thread initThread;
    /**
     * Loading flag and last successful refresh time of the full load; refreshWallpapers and
     * loadMoreWallpapers read it to decide whether a thread may start.
     */
    public RefreshState loadState;

    private Thread loadMoreThread;
    /**
     * Paging state with its own loading, done and pending flags plus an inner RefreshState that
     * holds the load-more thread's loading flag and throttle time.
     */
    private LoadMoreState loadMoreState;

    /**
     * Runs on the main thread with the result of a full load. Action 0 records the refresh time
     * and starts paging over with a new LoadMoreState, which clears a done flag left by an earlier
     * pass. Action 1 logs the failure. Both cases end in updateLayout, which stops the spinner.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:

                        loadState.setLastRefreshTime(System.currentTimeMillis());

                        loadMoreState = new LoadMoreState();

                    break;

                    case 1:

                        new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "handler_initializewallpaper", requireContext().getString(R.string.handler_error), 1, true, activity.activityStatus);

                    break;

                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main thread with the result of one load-more pass. It sets loadMoreState's own
     * loading flag first, and only action 0 with a non-empty list clears it again.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                loadMoreState.setLoading(true);

                switch (action) {

                    case 0:

                        if ((wallpapers != null) && !wallpapers.isEmpty()) {

                            int wallpaperSizeBefore = bundle.getInt("wallpapersizebefore");

                            // Items added by this pass; for example, 40 before and 52 after gives
                            // 12.
                            int differenceLimit = wallpapers.size() - wallpaperSizeBefore;

                            // fewer items than a full page means the end of the list was reached
                            if (differenceLimit < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // Stamping the inner refresh time makes loadMoreWallpapers refuse
                                // new passes until the serverurl_refresh interval passes or an
                                // edit, favorite or block timestamp is newer. With a page limit of
                                // 20, adding 12 items stamps it and adding 20 does not.
                                loadMoreState.getRefreshState().setLastRefreshTime(System.currentTimeMillis());
                            }

                            loadMoreState.setLoading(false);
                        }

                    break;

                    case 1:

                        // Done means loadMoreWallpapersJson found an id already in the list. In
                        // that case the whole list is reloaded with force true, which requests as
                        // many rows as are already held when that is more than one page.
                        if (loadMoreState.isDone()) {

                            ThreadHelper.interruptThread(activity, initThread, initHandler, loadState);
                            ThreadHelper.interruptThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initThread = new Thread(createInitializeRunnable(true));
                            initThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        }

                    break;

                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Background pass that appends the next page. It retries once after the serverurl_sleep delay,
     * but not when the first try already set the done flag. When wallpapers is null, no message is
     * posted and the handler never runs.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // loadMoreWallpapers checks this inner flag, not loadMoreState's own, to avoid
                // starting a second pass; the flag is cleared after the try/catch whether or not
                // the pass failed.
                loadMoreState.getRefreshState().setLoading(true);

                if (wallpapers != null) {

                    // The size before the fetch goes to the handler so it can count how many items
                    // the page added.
                    int wallpapersizebefore = wallpapers.size();

                    if (fetchMoreWallpapers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                    } else {

                        if (!loadMoreState.isDone()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (fetchMoreWallpapers()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpapersizebefore);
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
                // Any exception, including an interrupt during the sleep, reports action 1 to the
                // handler.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }

            loadMoreState.getRefreshState().setLoading(false);
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            activity = (BrowseWallpaperActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onAttach", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView  = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);
            initializeViews();
            setListeners();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onCreateView", e.getMessage(), 0, true, activity.activityStatus);
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            refreshWallpapers(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onResume", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onPause", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            destroyThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onDestroy", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onDestroy();
    }

    private void initializeViews() {
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner starts on and is turned off by updateLayout, which every load path
            // reaches.
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);

            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());

            isFirstLoad = false;
            emptyText = rootView.findViewById(R.id.textviewempty_browsewallpapertab);

            // Must run after the views are found, since it may call updateLayout, which uses
            // swipeRefresh, recyclerView and emptyText.
            initializeSignInVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void setListeners() {
        try {
            // Pull-to-refresh forces a refresh measured against serverurl_force_refresh; if no
            // load starts, refreshWallpapers stops the spinner itself.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    refreshWallpapers(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onRefresh", e.getMessage(), 2, true, activity.activityStatus);
                }
            });

            // The empty message opens sign-in only while signed out; when signed in, a tap does
            // nothing.
            emptyText.setOnClickListener(view -> {
                try {
                    if (!activity.signIn.isSignedIn()) {
                        startActivity(new Intent(activity, SignInActivity.class));
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_click", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Resets every piece of per-user state: the user id, the list, the thread references,
     * loadState and loadMoreState. When signed in it builds the request and shows any newer cached
     * list; when signed out it only draws the sign-in prompt through updateLayout.
     */
    private void initializeSignInVars() {
        try {
            if (activity.signIn.isSignedIn()) {
                signedInId = activity.signIn.getUserId();
            } else {
                signedInId = "";
            }

            wallpapers = null;

            // Thread references are only dropped here; reinitialize interrupts the threads first
            // through destroyThreads.
            initThread = null;
            loadState = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            if (activity.signIn.isSignedIn()) {
                // The request must exist before initializeCache, which reads its cipher and key.
                initializeWallpaperVars();
                initializeCache();
            } else{
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_signinvar", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void initializeWallpaperVars() {
        try {
            wallpaperRequest = new RequestBuilder(activity);
            // The body names the favorites endpoint; the file and key set below are where both
            // cache writers store the list.
            wallpaperRequest.addParam(new RequestParam(requireContext().getString(R.string.httpbody_request), "favorite/get_favoritewallpaper"));
            wallpaperRequest.setPrefsFile(requireContext().getString(R.string.sharedpreferences_wallpapertab_file));
            wallpaperRequest.setPrefsKey(requireContext().getString(R.string.sharedpreferences_wallpapertab4_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void initializeCache() {
        try {
            // The cached text is used only when its stored timestamp is newer than loadState's
            // last refresh time. A successful parse moves that time to the cache timestamp, so
            // refreshWallpapers then measures its interval from when the cache was written.
            TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getCipher());
            String jsonArray = preferences.getString(wallpaperRequest.getKey());
            long lastUpdate = preferences.getTimestamp(wallpaperRequest.getKey());

            if ((jsonArray != null) && !jsonArray.isEmpty()) {

                if (lastUpdate > loadState.getLastRefreshTime()) {

                    if (loadWallpapersJson(jsonArray)) {
                        loadState.setLastRefreshTime(lastUpdate);
                    }

                    updateLayout();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Checks the account first, because on a switch isSignInUnchanged reinitializes and calls this
     * method again. It then starts a full load when the user is signed in, loadState is idle, and
     * either the time since the last refresh exceeds the limit or an edit, favorite or block
     * refresh is newer.
     */
    private void refreshWallpapers(boolean force) {
        try {
            if (isSignInUnchanged(force)) {

                if (activity.signIn.isSignedIn()) {

                    // force picks serverurl_force_refresh instead of serverurl_refresh as the
                    // minimum age. For example, with a 5000 ms limit, a call 3000 ms after the
                    // last refresh starts nothing unless a newer edit, favorite or block time is
                    // set.
                    int customLimit = (force) ? requireContext().getResources().getInteger(R.integer.serverurl_force_refresh) : requireContext().getResources().getInteger(R.integer.serverurl_refresh);

                    if (!loadState.isLoading()) {

                        if (((System.currentTimeMillis() - loadState.getLastRefreshTime()) > customLimit) || (activity.wallpaperRefresh.getLastEditRefresh() > loadState.getLastRefreshTime()) || (activity.wallpaperRefresh.getLastFavoriteRefresh() > loadState.getLastRefreshTime()) || (activity.userRefresh.getLastBlockedRefresh() > loadState.getLastRefreshTime())) {

                            // Any running full or load-more pass is interrupted before the new
                            // thread starts.
                            ThreadHelper.interruptThread(activity, initThread, initHandler, loadState);
                            ThreadHelper.interruptThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initThread = new Thread(createInitializeRunnable(force));
                            initThread.start();
                            // Returning here leaves the spinner on; initHandler turns it off
                            // through updateLayout when the thread reports.
                            return;
                        }
                    }
                }

                // When no load started, a forced refresh stops the spinner here; non-forced
                // callers leave it as it is.
                if (force) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "resume_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.interruptThread(activity, initThread, initHandler, loadState);
            ThreadHelper.interruptThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "destroy_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Rebuilds state after an account switch. It stops the threads, shows an empty adapter under
     * the spinner, rebuilds state for the new user and refreshes. The nested refreshWallpapers
     * call passes the account check because initializeSignInVars has already stored the new id.
     */
    private void reinitialize(boolean force) {
        try {
            destroyThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            BrowseWallpaperTab4Adapter adapter = new BrowseWallpaperTab4Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);

            emptyText.setVisibility(View.GONE);

            initializeSignInVars();

            refreshWallpapers(force);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "reinitialize", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Compares the live user id, or an empty string when signed out, with signedInId. On a
     * difference it reinitializes and returns false, so callers skip their own work because
     * reinitialize already refreshed. An exception is logged and counts as unchanged.
     */
    private boolean isSignInUnchanged(boolean force) {
        try {
            String userId = (activity.signIn.isSignedIn()) ? activity.signIn.getUserId() : "";

            if (! signedInId.equals(userId)) {
                reinitialize(force);
                return false;
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "check_lastsigninid", e.getMessage(), 0, true, activity.activityStatus);
        }
        return true;
    }

    /**
     * Stops the spinner and redraws from the wallpapers list with a new adapter each time. A
     * non-empty list shows the recycler; an empty or null list shows emptyText with either the
     * favorites-empty or the sign-in message.
     */
    private void updateLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if ((wallpapers != null) && !wallpapers.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // keep the scroll position across adapter resets after the first load
                Parcelable recyclerState = null;
                if ((recyclerView.getLayoutManager() != null) && isFirstLoad) {
                    recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                BrowseWallpaperTab4Adapter adapter = new BrowseWallpaperTab4Adapter(wallpapers, activity, this);
                recyclerView.setAdapter(adapter);

                // The first non-empty draw marks the first load done and posts a smooth scroll to
                // the top 100 ms later; later draws restore the layout state saved above.
                if (! isFirstLoad) {
                    isFirstLoad = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else{
                    if (recyclerState != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
                    }
                }
            } else {
                BrowseWallpaperTab4Adapter adapter = new BrowseWallpaperTab4Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                if (activity.signIn.isSignedIn()) {
                    emptyText.setText(requireContext().getText(R.string.favorite_empty));
                } else {
                    emptyText.setText(requireContext().getText(R.string.favorite_empty_signin));
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_layout", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Serializes the merged list with wallpaperUtility.toJson into the same key that
     * fetchWallpapers writes raw responses to, so the cache holds every page loaded so far for
     * initializeCache to rebuild.
     */
    private void saveWallpapersToCache() {
        try {
            if (wallpapers != null) {

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < wallpapers.size(); i++) {
                    Wallpaper wallpaper = (Wallpaper) wallpapers.get(i);
                    JSONObject jsonObject = activity.wallpaperUtility.toJson(wallpaper);
                    jsonArray.put(jsonObject);
                }

                TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getCipher());
                preferences.putString(wallpaperRequest.getKey(), jsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Requests one page after the items already held, using lastlimit as the offset; with 40 items
     * and a page limit of 20 it sends lastlimit 40 and limit 20. An empty or null list sends
     * nothing and returns false. The cache is rewritten only when the page was appended without a
     * repeated id.
     */
    private boolean fetchMoreWallpapers() {
        try {
            if ((wallpapers != null) && !wallpapers.isEmpty()) {

                ArrayList requestParams = wallpaperRequest.clone().getParams();
                requestParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonArray = activity.httpClient.executeRequest(requestParams, true);

                if ((jsonArray != null) && !jsonArray.isEmpty()) {

                    if (loadMoreWallpapersJson(jsonArray)) {
                        saveWallpapersToCache();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Appends the valid parsed items of the page to a copy of the list and skips invalid ones.
     * Each candidate is compared by id with everything in the copy, including items added earlier
     * from this page. On the first match loadMoreState is marked done, the items added before it
     * are kept, and false is returned, so nothing is cached and loadMoreRunnable reports action 1.
     */
    private boolean loadMoreWallpapersJson(String jsonString) {
        try {
            if ((wallpapers != null) && (jsonString != null) && !jsonString.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonString);
                // The page is added to a copy that then replaces the list, so the shown adapter's
                // list is never changed by this worker.
                ArrayList updated = new ArrayList(wallpapers);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);

                    if (activity.wallpaperUtility.isValid(wallpaper)) {

                        // a wallpaper already in the list means there is nothing more to load
                        for(int w = 0; w < updated.size(); w++) {
                            Wallpaper wallpaperValidate = (Wallpaper) updated.get(w);
                            if (activity.wallpaperUtility.isValid(wallpaperValidate)) {
                                // getId() holds the JSON "id"; getTitle() holds the title.
                                if (wallpaperValidate.getId().equals(wallpaper.getId())) {
                                    loadMoreState.setDone(true);
                                }
                            }
                        }

                        if (loadMoreState.isDone()) {
                            wallpapers = updated;
                            return false;
                        }

                        updated.add(wallpaper);
                    }
                }

                wallpapers = updated;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Loads the first page or, when forced with more than one page already held, as many rows as
     * are held. With a page limit of 20 and 45 items held, a forced call asks for 45 and a normal
     * one for 20; with exactly 20 held, both ask for 20. A parsed response is cached as raw text.
     */
    private boolean fetchWallpapers(boolean force) {
        try {
            int currentNumberOfRows = (wallpapers != null) && (wallpapers.size() > requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit) && force) ? wallpapers.size() : requireContext().getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList requestParams = wallpaperRequest.clone().getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(currentNumberOfRows)));

            String jsonArray = activity.httpClient.executeRequest(requestParams, true);

            if ((jsonArray != null) && !jsonArray.isEmpty()) {

                if (loadWallpapersJson(jsonArray)) {
                    saveResponseToCache(jsonArray);

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    private void saveResponseToCache(String jsonString) {
        try {
            if ((jsonString != null) && !jsonString.isEmpty()) {

                TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getCipher());
                preferences.putString(wallpaperRequest.getKey(), jsonString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Replaces the list with every parsed item of the array, without the validity check or id
     * comparison used when paging. Returns false only when the string is null or empty or parsing
     * throws.
     */
    private boolean loadWallpapersJson(String jsonString) {
        try {
            if ((jsonString != null) && !jsonString.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonString);
                wallpapers = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);
                    wallpapers.add(wallpaper);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Builds the full-load worker. It keeps loadState loading for its whole run, tries
     * fetchWallpapers, and on failure waits serverurl_sleep ms and tries once more, then posts
     * action 0 or 1 to initHandler. An interrupt during the wait also posts 1.
     */
    private Runnable createInitializeRunnable(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadState.setLoading(true);
                if (fetchWallpapers(force)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(requireContext().getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchWallpapers(force)) {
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

                new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }
            loadState.setLoading(false);
        };
    }

    /**
     * Entry point that starts the next page. A thread starts only when neither worker is loading,
     * the load-more throttle allows it, and paging is neither pending nor done. The throttle
     * allows it when the time since the inner stamp exceeds serverurl_refresh or an edit, favorite
     * or block refresh is newer. A full load in progress always blocks paging.
     */
    public void loadMoreWallpapers() {
        try {
            if (!loadMoreState.getRefreshState().isLoading() && !loadState.isLoading()) {

                if (((System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefreshTime()) > activity.getResources().getInteger(R.integer.serverurl_refresh)) || (activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefreshTime()) || (activity.wallpaperRefresh.getLastFavoriteRefresh() > loadMoreState.getRefreshState().getLastRefreshTime()) || (activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getLastRefreshTime())) {

                    if (!loadMoreState.isPending() && !loadMoreState.isDone()) {

                        ThreadHelper.interruptThread(activity, initThread, initHandler, loadState);
                        ThreadHelper.interruptThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    } else{
                        // When paging is pending or done, only loadMoreState's own loading flag is
                        // cleared and no thread starts.
                        loadMoreState.setLoading(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab4", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

}

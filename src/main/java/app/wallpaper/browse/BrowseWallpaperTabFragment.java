/*
 * Shows a pull-to-refresh list of wallpapers of one type. It fills the list first from a stored
 * copy of the last response, then from an HTTP request made on a worker thread, and appends
 * further pages when load_more_wallpaper is called. Each worker runnable posts an "action" code to
 * its own main-looper handler. That handler updates the shared wallpaperCache and loadMoreStatus
 * and calls initialize_layout, which rebuilds the adapter around the current list. The wallpapers
 * list and both status objects are read and replaced by both worker threads and the main thread.
 * When the signed-in id changes, all of that state is thrown away and loading starts over.
 */
package app.wallpaper.browse;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ErrorLogger;
import app.http.RequestParam;
import app.item.Wallpaper;

import com.garmera.creative.R;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;

/**
 * Each place that starts a worker first passes both the init and the load-more thread, with their
 * handlers, to ThreadHelper.stopThread.
 */
public class BrowseWallpaperTabFragment extends Fragment {

    /**
     * Set by the cast in onAttach; its wallpaperUtility, httpClient, signIn and refresh trackers
     * are used by almost every method here.
     */
    private BrowseWallpaperActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Stays false until the first non-empty layout, and chooses between scrolling to the top and
     * restoring the saved scroll position.
     */
    private boolean firstLayoutDone;
    private TextView emptyView;
    /**
     * Null until a response is parsed. An initial load replaces it with a new list of the parsed
     * items, and load-more replaces it with an extended copy.
     */
    private ArrayList<Wallpaper> wallpapers;
    /**
     * Id of the user the current state was built for, or "" when signed out, so a change in either
     * direction is detected by check_signinid.
     */
    private String lastSigninId;
    /**
     * Base parameters and storage location of the cached response. Workers add their limit fields
     * to the parameter list taken from its clone.
     */
    public RequestBuilder wallpaperRequest;
    private Thread initThread;
    /**
     * Running flag and last refresh time of the initial load. The time is either when a load last
     * succeeded or the timestamp of the stored copy.
     */
    public RefreshState wallpaperCache;
    private Thread loadMoreThread;
    /**
     * Failed and duplicated flags plus a separate RefreshState for paging; initHandler replaces it
     * after each successful initial load.
     */
    private LoadMoreState loadMoreStatus;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            activity = (BrowseWallpaperActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onAttach", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.wallpaper_browse_tab, container, false);
            initialize_var();
            initialize_click();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onCreateView", e.getMessage(), 0, true, activity.activityStatus);
            return null;
        }
        return rootView;
    }

    /**
     * Finds the views and resets the state. It ends in initialize_signinvar, which may already lay
     * out a stored list before the view is returned.
     */
    private void initialize_var() {
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner stays on until initialize_layout runs, or until a forced check has
            // nothing to load.
            swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerView.setHasFixedSize(true);
            // With no item animator, swapping in a new adapter on each layout does not animate the
            // rows.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            firstLayoutDone = false;
            emptyView = rootView.findViewById(R.id.textviewempty_browsewallpapertab);
            initThread = null;
            wallpaperCache = new RefreshState();
            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();
            initialize_signinvar();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Resets every per-user field. It is called on creation and again from reinitialize when the
     * signed-in id changes.
     */
    private void initialize_signinvar() {
        try {
            // Storing "" for a signed-out user lets check_signinid notice both a sign-in and a
            // sign-out.
            lastSigninId = activity.signIn.isSignedIn() ? activity.signIn.getId() : "";
            wallpapers = null;
            initThread = null;
            wallpaperCache = new RefreshState();
            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();
            // The request must exist before the cache is read, because the cache read takes its
            // preferences file and key from wallpaperRequest.
            initialize_wallpapervars();
            initialize_cachewallpaper();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_signinvar", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Builds the base request: the endpoint value under the httpbody_request name, the wallpaper
     * type, order 1, and the file and key under which the response is stored.
     */
    private void initialize_wallpapervars() {
        try {
            wallpaperRequest = new RequestBuilder(activity);
            wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_typewallpaper"));
            wallpaperRequest.addParam(new RequestParam("type", getResources().getString(R.string.wallpapertype_garmera)));
            wallpaperRequest.addParam(new RequestParam("order", String.valueOf(1)));
            wallpaperRequest.setSharedPreferencesFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            wallpaperRequest.setSharedPreferencesKey(getResources().getString(R.string.sharedpreferences_wallpapertab1_key) + "1");
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_wallpapervars", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * A pull gesture runs a forced check, which uses the force-refresh interval and, if it loads,
     * keeps the current list depth.
     */
    private void initialize_click() {
        try {
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    check_refresh(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onRefresh", e.getMessage(), 2, true, activity.activityStatus);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_click", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Returns true when the user is unchanged, so the caller goes on. When the user has changed,
     * it calls reinitialize and returns false, so the caller does not start a second load. An
     * exception counts as "unchanged".
     */
    private boolean check_signinid(boolean forceRefresh) {
        try {
            String newSigninId = activity.signIn.isSignedIn() ? activity.signIn.getId() : "";
            if (!lastSigninId.equals(newSigninId)) {
                // reinitialize resets lastSigninId and calls check_refresh again, so the nested
                // check_signinid now matches and the reload goes ahead there.
                reinitialize(forceRefresh);
                return false;
            } else return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "check_lastsigninid", e.getMessage(), 0, true, activity.activityStatus);
            return true;
        }
    }

    /**
     * Stops both workers, swaps in a new layout manager and an empty adapter, and hides the list
     * and the empty text while the new user's data is read and loaded.
     */
    private void reinitialize(boolean forceRefresh) {
        try {
            destroy_threads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.wallpaperUtility.createLayoutManager());
            BrowseWallpaperTab1Adapter adapter = new BrowseWallpaperTab1Adapter(new ArrayList<>(), activity, BrowseWallpaperTabFragment.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            initialize_signinvar();
            check_refresh(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "reinitialize", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Starts an initial load when none is running and any of three things holds: the last refresh
     * is older than the interval, or the activity reports a wallpaper edit or a user block newer
     * than it. For example, with an interval of r ms and a last refresh at t, a call at t + r + 1
     * loads.
     */
    private void check_refresh(boolean forceRefresh) {
        try {
            if (check_signinid(forceRefresh)) {
                // A forced check uses its own interval resource, so a pull can reload sooner than
                // onResume would.
                int refreshInterval = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                if (!wallpaperCache.isRunning() && (System.currentTimeMillis() - wallpaperCache.getRefresh() > refreshInterval || activity.wallpaperRefresh.getLastEditRefresh() > wallpaperCache.getRefresh() || activity.userRefresh.getLastBlockedRefresh() > wallpaperCache.getRefresh())) {
                    ThreadHelper.stopThread(activity, initThread, initHandler, wallpaperCache);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                    initThread = new Thread(initializeWallpaperRunnable(forceRefresh));
                    initThread.start();
                } else if (forceRefresh) swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "resume_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Always stops the spinner. It then shows either the list or the empty text, and is called
     * after a cache read and from both handlers.
     */
    private void initialize_layout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpapers != null && !wallpapers.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Scroll state is saved only after the first populated layout. The first one
                // instead posts smoothScrollToPosition(0) after 100 ms. Later layouts swap in a new
                // adapter and restore the saved position, so a refresh or an appended page does not
                // move the list.
                Parcelable recyclerViewState = null;
                if (recyclerView.getLayoutManager() != null && firstLayoutDone)
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Each layout wraps the current wallpapers list in a new adapter rather than
                // updating the old one.
                BrowseWallpaperTab1Adapter adapter = new BrowseWallpaperTab1Adapter(wallpapers, activity, BrowseWallpaperTabFragment.this);
                recyclerView.setAdapter(adapter);
                if (!firstLayoutDone) {
                    firstLayoutDone = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else {
                    if (recyclerViewState != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                // A null or empty list gets an empty adapter and an invisible list, so stale rows
                // are not left behind the empty text.
                BrowseWallpaperTab1Adapter adapter = new BrowseWallpaperTab1Adapter(new ArrayList<>(), activity, BrowseWallpaperTabFragment.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_layout", e.getMessage(), 0, true, activity.activityStatus);
        }
    }


    /**
     * Uses the stored response only when it is non-empty and its timestamp is newer than
     * wallpaperCache's refresh time.
     */
    private void initialize_cachewallpaper() {
        try {
            TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getSharedPreferencesFile());
            String responsePage = preferences.getString3(wallpaperRequest.getSharedPreferencesKey());
            long cacheTimestamp = preferences.getTimestamp(wallpaperRequest.getSharedPreferencesKey());
            if (responsePage != null && !responsePage.isEmpty() && cacheTimestamp > wallpaperCache.getRefresh()) {
                // The refresh time moves to the stored timestamp only if the text parses, so
                // check_refresh later measures staleness from when that copy was written.
                if (initialize_wallpaperjsonarray(responsePage))
                    wallpaperCache.setRefresh(cacheTimestamp);
                // This runs even when parsing failed, so the spinner stops and whatever list is
                // held, or the empty text, is shown.
                initialize_layout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * After a page is appended, rebuilds the stored copy from the whole in-memory list, so the
     * next start shows every loaded page. A null list writes nothing.
     */
    private void update_cachewallpaper() {
        try {
            if (wallpapers != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < wallpapers.size(); i++) {
                    array.put(activity.wallpaperUtility.toJsonObject(wallpapers.get(i)));
                }
                TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getSharedPreferencesFile());
                preferences.putString(wallpaperRequest.getSharedPreferencesKey(), array.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * After an initial load, stores the server text as received. Both overloads write under the
     * same key, so a later cache read parses whichever was written last.
     */
    private void update_cachewallpaper(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                TimestampedPreferences preferences = new TimestampedPreferences(activity, wallpaperRequest.getSharedPreferencesFile());
                preferences.putString(wallpaperRequest.getSharedPreferencesKey(), response);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "update_cachewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Replaces wallpapers with every parsed item in server order. Unlike load-more, it does no
     * validity or duplicate check. It returns true for any non-empty text that parses as an array,
     * "[]" included. A parse error partway leaves wallpapers holding the items added before it.
     */
    private boolean initialize_wallpaperjsonarray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONArray responseWallpaper = new JSONArray(response);
                wallpapers = new ArrayList<>();
                for (int i = 0; i < responseWallpaper.length(); i++) {
                    JSONObject jsonObject = responseWallpaper.getJSONObject(i);
                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);
                    wallpapers.add(wallpaper);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Makes one attempt, sleeps serverurl_sleep ms if that fails, then tries once more. Action 0
     * means success; action 1 means both attempts failed or an exception was thrown. The running
     * flag is set for the whole run and cleared after the message is posted.
     */
    private Runnable initializeWallpaperRunnable(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                wallpaperCache.setRunning(true);
                // check_refresh and load_more_wallpaper read the running flag set just above, and
                // neither starts a new worker while it is set.
                if (run_initializewallpaper(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializewallpaper(forceRefresh))
                        bundle.putInt("action", 0);
                    else bundle.putInt("action", 1);
                }
                message.setData(bundle);
                initHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "runnable_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }
            wallpaperCache.setRunning(false);
        };
    }

    private boolean run_initializewallpaper(boolean forceRefresh) {
        try {
            int localLimit;
            // With a forced reload and more than one page already loaded, the request asks for as
            // many items as are shown, so the list keeps its depth. For example, with a scroll
            // limit of 20 and 45 loaded, the limit is 45. A pull-to-refresh and the duplicate path
            // in loadMoreHandler pass true here.
            if (wallpapers != null && wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh)
                localLimit = wallpapers.size();
            else localLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // The limit is added to the parameter list from wallpaperRequest.clone(), not to
            // wallpaperRequest.
            ArrayList<RequestParam> params = wallpaperRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(localLimit)));
            String responseWallpaper = activity.httpClient.executeRequest(params, true);
            // The response is stored only after it parses, so text that is not a JSON array never
            // replaces the stored copy.
            if (responseWallpaper != null && !responseWallpaper.isEmpty() && initialize_wallpaperjsonarray(responseWallpaper)) {
                update_cachewallpaper(responseWallpaper);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "run_initializewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Runs on the main thread. On success it records now as the refresh time and replaces
     * loadMoreStatus with a new LoadMoreState, dropping the flags and paging time that belonged to
     * the old list.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle data = message.getData();
                int action = data.getInt("action");
                switch (action) {
                    case 0:
                        wallpaperCache.setRefresh(System.currentTimeMillis());
                        loadMoreStatus = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        break;
                }
                // The layout is rebuilt on failure too, so the spinner stops and the list held
                // before the attempt stays visible.
                initialize_layout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "handler_initializewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Requests the page after the items already held. For example, with 40 held and a scroll limit
     * of 20, it sends lastlimit 40 and limit 20. With a null or empty list it sends nothing and
     * returns false.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if (wallpapers != null && !wallpapers.isEmpty()) {
                ArrayList<RequestParam> params = wallpaperRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String responseWallpaper = activity.httpClient.executeRequest(params, true);
                if (responseWallpaper != null && !responseWallpaper.isEmpty() && loadmore_wallpaperjsonarray(responseWallpaper)) {
                    // The whole list is written back here, not the raw page, because the page
                    // alone would replace the earlier items in storage.
                    update_cachewallpaper();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "run_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    private boolean loadmore_wallpaperjsonarray(String response) {
        try {
            // Loaded items are appended to a copy of the current list, which then replaces it, so
            // the shown adapter's list is never changed by this worker. An item counts as a
            // duplicate when any valid item already in the list has an equal getId(). The first
            // duplicate sets the duplicated flag and returns false, and items appended before it
            // stay in the list. Items that fail isValid are skipped without notice.
            if (wallpapers != null && response != null && !response.isEmpty()) {
                JSONArray responseWallpaper = new JSONArray(response);
                ArrayList<Wallpaper> updated = new ArrayList<>(wallpapers);
                for (int i = 0; i < responseWallpaper.length(); i++) {
                    JSONObject jsonObject = responseWallpaper.getJSONObject(i);
                    Wallpaper wallpaper = activity.wallpaperUtility.parseWallpaper(jsonObject, null);
                    if (activity.wallpaperUtility.isValid(wallpaper)) {

                        // check the wallpaper is already present in the list
                        for (int j = 0; j < updated.size(); j++) {
                            Wallpaper arrayWallpaper = updated.get(j);
                            if (activity.wallpaperUtility.isValid(arrayWallpaper)) {
                                if (arrayWallpaper.getId().equals(wallpaper.getId()))
                                    loadMoreStatus.setDuplicated(true);
                            }
                        }

                        // Because updated already holds the items appended earlier in this loop, a
                        // repeat inside the same page is also caught. The flag stays set until
                        // loadMoreStatus is replaced.
                        if (loadMoreStatus.isDuplicated()) {
                            wallpapers = updated;
                            return false;
                        }
                        else updated.add(wallpaper);
                    }
                }
                wallpapers = updated;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, activity.activityStatus);
        }
        return false;
    }

    /**
     * Runs on the main thread. The failed flag is set first and cleared only on success with a
     * non-empty list.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle data = message.getData();
                int action = data.getInt("action");
                loadMoreStatus.setFailed(true);
                switch (action) {
                    case 0:
                        if (wallpapers != null && !wallpapers.isEmpty()) {
                            int oldSize = data.getInt("wallpapersizebefore");
                            int newSize = wallpapers.size() - oldSize;
                            int scrollLimit = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                            // A page with fewer new items than the scroll limit records now as the
                            // paging time, which holds off load_more_wallpaper for the refresh
                            // interval. For example, going from 40 to 52 items with a limit of 20
                            // gives 12 new items, so the time is set. Going from 40 to 60 gives 20
                            // new items, so it is not set and the next call can page at once.
                            if (newSize < scrollLimit)
                                loadMoreStatus.getRefreshState().setRefresh(System.currentTimeMillis());
                            loadMoreStatus.setFailed(false);
                        }
                        break;
                    case 1:
                        // a duplicate in the loaded page means the list changed on the server, so reload it
                        if (loadMoreStatus.isDuplicated()) {
                            ThreadHelper.stopThread(activity, initThread, initHandler, wallpaperCache);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                            // Reloading with forceRefresh true makes run_initializewallpaper
                            // request as many items as are held.
                            initThread = new Thread(initializeWallpaperRunnable(true));
                            initThread.start();
                        } else
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "handler_loadmorewallpaper", activity.getResources().getString(R.string.handler_error), 1, true, activity.activityStatus);
                        break;
                }
                // On the duplicate path this shows the items appended before the duplicate, until
                // the reload's handler lays out the new list.
                initialize_layout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "handler_loadmorewallpaper", e.getMessage(), 1, true, activity.activityStatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Records the list size before the request, so the handler can count how many items the page
     * added.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreStatus.getRefreshState().setRunning(true);
                // With a null list no message is posted, so no handler runs and the failed flag is
                // left as it was.
                if (wallpapers != null) {
                    int wallpaperSize = wallpapers.size();
                    if (run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpaperSize);
                    } else {
                        // There is no retry after a duplicate. With the flag still set, a second
                        // attempt would return false at its first valid item.
                        if (!loadMoreStatus.isDuplicated()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorewallpaper()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpaperSize);
                            } else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "runnable_loadmorewallpaper", e.getMessage(), 1, false, activity.activityStatus);
            }
            loadMoreStatus.getRefreshState().setRunning(false);
        }
    };

    /**
     * Entry point for paging. It starts a worker only when neither worker is running and the same
     * timing rule as check_refresh holds, measured against the paging time with the normal
     * interval.
     */
    public void load_more_wallpaper() {
        try {
            if (!loadMoreStatus.getRefreshState().isRunning() && !wallpaperCache.isRunning() && (System.currentTimeMillis() - loadMoreStatus.getRefreshState().getRefresh() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefresh() || activity.userRefresh.getLastBlockedRefresh() > loadMoreStatus.getRefreshState().getRefresh())) {
                if (!loadMoreStatus.isFailed() && !loadMoreStatus.isDuplicated()) {
                    ThreadHelper.stopThread(activity, initThread, initHandler, wallpaperCache);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    // After a failed page, this call only clears the failed flag, so the next
                    // qualifying call loads again. The duplicated flag is not cleared here, so
                    // paging stays blocked until a successful initial load replaces
                    // loadMoreStatus.
                    loadMoreStatus.setFailed(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "loadmore_wallpaper", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Used by reinitialize and onDestroy to stop both workers with their handlers and status
     * objects.
     */
    private void destroy_threads() {
        try {
            ThreadHelper.stopThread(activity, initThread, initHandler, wallpaperCache);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "destroy_threads", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced check reloads only when the list is stale or newer edits or blocks are
            // reported, and it also picks up a sign-in change made elsewhere.
            check_refresh(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onResume", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onPause", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Workers are stopped before the fragment goes, since their handlers would otherwise
            // call initialize_layout on this fragment's views.
            destroy_threads();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab1", "onDestroy", e.getMessage(), 0, true, activity.activityStatus);
        }
        super.onDestroy();
    }

}

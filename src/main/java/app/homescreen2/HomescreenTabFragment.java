/*
 * Runs a home screen list inside a HomescreenActivity: a RecyclerView fed with HomescreenCard2
 * items, a pull-to-refresh spinner and an empty-state text. Three kinds of plain Thread worker
 * fetch data through activity.serverRequester: the best list (only when activity.sortOrder is 1),
 * the main list, and further pages of the main list. Each worker parses the JSON into a fresh
 * list, caches JSON in TimestampedPreferences and posts a Message whose "action" is 0 on success
 * or 1 on failure to a main-looper Handler. That Handler stamps refresh times and rebuilds the
 * adapter through updateLayout. The item lists and the RefreshState and LoadMoreState objects are
 * shared between workers and the main thread, and cached data is shown before any network fetch is
 * decided on.
 */
package app.homescreen2;

import app.core.AlarmUtility;
import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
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
import com.garmera.creative.homescreen.HomescreenActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Lifecycle callbacks and the swipe listener call resumeThreads, which fetches only lists that are
 * stale or older than an edit recorded on the activity. loadMoreHomescreen appends pages, and a
 * duplicate item found while appending triggers a full reload.
 */
public class HomescreenTabFragment extends Fragment {

    /**
     * Set only in onAttach. Every other method reaches the session, the card utility, the refresh
     * trackers and the server through this reference.
     */
    private HomescreenActivity activity;
    private View rootView;
    public RecyclerView recyclerView;
    /**
     * Id of the user the current data belongs to, or "" when signed out, so that isSignInChanged
     * can compare it with the live session.
     */
    private String signInId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    /**
     * Raw lists of HomescreenCard2, where null means nothing is loaded yet. Workers assign a newly
     * built list rather than editing the one the adapter holds; appendLoadMoreJson also copies
     * before adding.
     */
    private ArrayList homescreenItems, bestItems;
    /**
     * When resumeThreads finds this true, it clears the flag and reloads the main cache once
     * before deciding on fetches.
     */
    public boolean signInChanged;
    /**
     * Template request, cloned before each send. Its file name and key also name the cache entry
     * used for the best list.
     */
    public RequestBuilder bestRequest;
    private Thread bestThread;
    /**
     * Running flag of the best worker, plus the time its data was last accepted, which
     * resumeThreads compares against the refresh interval.
     */
    private RefreshState bestFetchState;
    public RequestBuilder homescreenRequest;
    private Thread homescreenThread;
    public RefreshState homescreenFetchState;
    private Thread loadMoreThread;
    /**
     * Holds the load-more RefreshState along with the loadFailed and duplicateFound flags.
     * homescreenHandler swaps in a new instance after each successful full fetch.
     */
    private LoadMoreState loadMoreState;
    /**
     * False until the first non-empty layout, which scrolls to the top; after that, updateLayout
     * keeps the scroll position across adapter swaps.
     */
    private boolean initialScrollDone;

    @Override
    public void onAttach(Context context) {
        try {
            activity = (HomescreenActivity) context;
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.homescreen_tab, container, false);

            this.initViews();
            this.initRefreshListener();

            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);

            return null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            this.destroyThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        }catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            this.resumeThreads(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onPause();
    }

    /**
     * Clears the screen to a spinner over an empty, invisible list, then rebuilds all per-user
     * state and fetches again. Workers are stopped first so that none of them posts results for
     * the old user into the new state.
     */
    public void reinitialize(boolean force) {
        try {
            this.destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            // A new layout manager drops any scroll position kept from the previous user's list.
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            HomescreenTab1Adapter homescreenTabAdapter = new HomescreenTab1Adapter(null, new ArrayList<HomescreenCard2>(), activity, this);
            recyclerView.setAdapter(homescreenTabAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            // Replaces the items, states and requests, and shows any cache. The resumeThreads that
            // follows then finds signInId equal to the session id, so the sign-in check does not
            // reinitialize a second time.
            this.initSignInState();

            this.resumeThreads(force);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Appends the next page of the main list on a load-more worker. It does nothing while either
     * the load-more or the full fetch is running, or while the load-more refresh time is recent
     * and no home screen, wallpaper or user change is newer.
     */
    public void loadMoreHomescreen() {
        try {
            // The load-more refresh time is stamped only when a page came back short, marking the
            // end of the data. For example, with a scroll limit of 20, a page that adds 12 items
            // stamps it, and later calls are ignored until the interval passes or a newer edit is
            // recorded.
            if(!loadMoreState.getRefreshState().isRunning() && !homescreenFetchState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime())) {
                // A load that failed, or one stopped by a duplicate, blocks this call. A duplicate
                // stays set until a successful full fetch replaces loadMoreState.
                if((!loadMoreState.isLoadFailed()) && (!loadMoreState.isDuplicateFound())) {
                    // The homescreen fetch is known not to be running here; both workers are
                    // stopped so that only the new thread touches homescreenItems.
                    ThreadHelper.stopThread(activity, homescreenThread, homescreenHandler, homescreenFetchState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    // a failed or duplicate load is skipped once, the next call may retry
                    loadMoreState.setLoadFailed(false);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "loadmore_homescreen", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    // returns false when the signed-in user changed and the tab was reinitialized
    private boolean isSignInChanged(boolean force) {
        // Starts as true, so when the check throws, resumeThreads still goes on with the current
        // state.
        boolean signInChanged = true;

        try {
            // A signed-out session maps to "", the same value initSignInState stores. Signing in,
            // signing out or switching users therefore makes the ids differ.
            String currentId = "";
            if(activity.userSession.isSignedIn()) {
                currentId = activity.userSession.getUserId();
            }

            if(signInId.equals(currentId)) {
                signInChanged = true;
            } else {
                // Reinitializes for the new user, and reinitialize calls resumeThreads itself.
                // Returning false stops the caller from running its own fetch logic on top of
                // that.
                this.reinitialize(force);
                signInChanged = false;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return signInChanged;
    }

    private void initViews() {
        try {
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_homescreentab);
            // The spinner shows from creation until the first handler or cache load calls
            // updateLayout.
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_homescreentab);
            recyclerView.setHasFixedSize(true);
            // With no item animator, the frequent adapter swaps in updateLayout redraw without
            // change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            initialScrollDone = false;

            emptyView = rootView.findViewById(R.id.textviewempty_homescreentab);

            // Must come after the view lookups, because cache loading inside it calls
            // updateLayout, which uses recyclerView, swipeRefreshLayout and emptyView.
            this.initSignInState();

            AlarmUtility.setBestDayAlarm(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initRefreshListener() {
        try {
            // A pull-to-refresh forces both this fragment and the activity to refresh with the
            // shorter serverurl_force_refresh interval.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    this.resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenTab1", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            return;
        }catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Snapshots the signed-in id and discards the lists and thread references for the previous
     * state. Callers stop the old workers first: reinitialize does so through destroyThreads, and
     * initViews runs while none exist yet.
     */
    private void initSignInState() {
        try {
            if(activity.userSession.isSignedIn()) {
                signInId = activity.userSession.getUserId();
            } else {
                signInId = "";
            }

            this.bestItems = null;
            this.homescreenItems = null;

            this.bestThread = null;
            // New state objects make both lists count as never fetched, so the next resumeThreads
            // decides based on the cache timestamps loaded below.
            this.bestFetchState = new RefreshState();

            this.homescreenThread = null;
            this.homescreenFetchState = new RefreshState();

            this.loadMoreThread = null;
            this.loadMoreState = new LoadMoreState();

            this.signInChanged = false;

            // The requests are built before the caches are read, because the cache file and key
            // come from them. The best cache is read only for sortOrder 1, matching the only case
            // in which resumeThreads fetches the best list.
            this.initBestRequest();
            if(activity.sortOrder == 1) {
                this.loadBestCache();
            }
            this.initHomescreenRequest();
            this.loadHomescreenCache();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initBestRequest() {
        try {
            bestRequest = new RequestBuilder(activity);
            // The request name and content type are fixed; each fetch later adds its own limit
            // parameters to a clone.
            bestRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            bestRequest.addParam(new RequestParam("content", String.valueOf(getResources().getInteger(R.integer.bestcontenttype_homescreen))));
            bestRequest.setFileName(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            bestRequest.setKey(getResources().getString(R.string.sharedpreferences_homescreentab1best_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_besthomescreenvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows the cached best list when its stored timestamp is newer than the last accepted
     * refresh.
     */
    private void loadBestCache() {
        try {
            TimestampedPreferences tsPreferences = new TimestampedPreferences(activity, bestRequest.getFileName());
            String bestString = tsPreferences.getString(bestRequest.getKey());
            long bestTimestamp = tsPreferences.getTimestamp(bestRequest.getKey());

            if(bestString != null && !bestString.isEmpty() && bestTimestamp > bestFetchState.getRefreshTime()) {
                if(this.parseBestHomescreen(bestString)) {
                    // Adopting the cache timestamp as the refresh time makes resumeThreads measure
                    // staleness from when the cache was written, so a recent cache can spare a
                    // network fetch.
                    bestFetchState.setRefreshTime(bestTimestamp);
                }

                // The layout is refreshed even when parsing fails, which at least stops the
                // spinner.
                this.updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_cachebesthomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initHomescreenRequest() {
        try {
            homescreenRequest = new RequestBuilder(activity);
            homescreenRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_typehomescreen"));
            // Sends the activity's current sort order; the cache key below also ends with it, so
            // each order keeps its own cached list. For order 2, the key is the base key followed
            // by "2".
            homescreenRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            homescreenRequest.setFileName(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            homescreenRequest.setKey(getResources().getString(R.string.sharedpreferences_homescreentab1_key) + activity.sortOrder);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_homescreenvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Same as loadBestCache but for the main list, which is loaded whatever the sort order. It is
     * also called again from resumeThreads after signInChanged is set.
     */
    private void loadHomescreenCache() {
        try {
            TimestampedPreferences tsPreferences = new TimestampedPreferences(activity, homescreenRequest.getFileName());
            String homescreenString = tsPreferences.getString(homescreenRequest.getKey());
            long homescreenTimestamp = tsPreferences.getTimestamp(homescreenRequest.getKey());

            if(homescreenString != null && !homescreenString.isEmpty() && homescreenTimestamp > homescreenFetchState.getRefreshTime()) {
                if(this.parseHomescreenJson(homescreenString)) {
                    homescreenFetchState.setRefreshTime(homescreenTimestamp);
                }

                this.updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Builds a new list and assigns bestItems only after every element has been converted, so a
     * malformed element throws and leaves the old list in place. Empty or null input returns false
     * and changes nothing.
     */
    private boolean parseBestHomescreen(String bestString) {
        boolean success = true;

        try {
            if(bestString != null && !bestString.isEmpty()) {
                JSONArray bestArray = new JSONArray(bestString);
                ArrayList items = new ArrayList();

                for(int i = 0; i < bestArray.length(); i++) {
                    JSONObject jsonObject = bestArray.getJSONObject(i);
                    HomescreenCard2 homescreenCard = activity.homescreenUtility.fromJson(jsonObject, null);

                    items.add(homescreenCard);
                }
                this.bestItems = items;

                success = true;
            } else {
                success = false;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_besthomescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    /**
     * Works like parseBestHomescreen but replaces homescreenItems. This parse has no isValid
     * filter; only appendLoadMoreJson applies one.
     */
    private boolean parseHomescreenJson(String homescreenString) {
        boolean success = true;

        try {
            if(homescreenString != null && !homescreenString.isEmpty()) {
                JSONArray homescreenArray = new JSONArray(homescreenString);
                ArrayList items = new ArrayList();

                for(int i = 0; i < homescreenArray.length(); i++) {
                    JSONObject jsonObject = homescreenArray.getJSONObject(i);
                    HomescreenCard2 homescreenCard = activity.homescreenUtility.fromJson(jsonObject, null);

                    items.add(homescreenCard);
                }
                this.homescreenItems = items;

                success = true;
            } else {
                success = false;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    /**
     * Decides which workers to start. A list is fetched when it is not already running and either
     * its last accepted refresh is older than the interval or a tracked edit on the activity is
     * newer than that refresh.
     */
    private void resumeThreads(boolean force) {
        try {
            if(this.isSignInChanged(force)) {
                // Compared against differences of System.currentTimeMillis, so these resource
                // values are in milliseconds. A forced refresh swaps in the force interval.
                int refresh_range = getResources().getInteger(R.integer.serverurl_refresh);

                if(force == true) {
                    refresh_range = getResources().getInteger(R.integer.serverurl_force_refresh);
                }

                boolean fetchStarted = false;

                if(signInChanged) {
                    signInChanged = false;

                    // Shows any cached main list before the network check below, so the screen is
                    // not left blank while fetching.
                    loadHomescreenCache();
                }

                // The best list follows the home screen and wallpaper edit times but ignores
                // userRefresh, and it is only fetched for sortOrder 1.
                if (activity.sortOrder == 1 && !bestFetchState.isRunning() && ((System.currentTimeMillis() - bestFetchState.getRefreshTime()) > refresh_range || activity.homescreenRefresh.getLastEditRefresh() > bestFetchState.getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > bestFetchState.getRefreshTime())) {
                    fetchStarted = true;
                    ThreadHelper.stopThread(activity, bestThread, bestHandler, bestFetchState);

                    bestThread = new Thread(bestRunnable);
                    bestThread.start();
                }

                // A full fetch also stops any load-more worker, so no page is appended to a list
                // that is about to be replaced. Unlike the best list, this one also refreshes
                // after a userRefresh update.
                if (!homescreenFetchState.isRunning() && ((System.currentTimeMillis() - homescreenFetchState.getRefreshTime()) > refresh_range || activity.homescreenRefresh.getLastEditRefresh() > homescreenFetchState.getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > homescreenFetchState.getRefreshTime() || activity.userRefresh.getLastUpdate() > homescreenFetchState.getRefreshTime())) {
                    fetchStarted = true;

                    ThreadHelper.stopThread(activity, homescreenThread, homescreenHandler, homescreenFetchState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    // false asks for the normal first-page size, not the size of the list already
                    // shown.
                    homescreenThread = new Thread(this.createHomescreenTask(false));
                    homescreenThread.start();
                }

                // The spinner turned on by a pull is otherwise cleared only by updateLayout, which
                // runs from handlers. With no fetch started, it has to be stopped here.
                if ((!fetchStarted) && (force == true)) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Stops the best, full and load-more workers with their handlers and states through
     * ThreadHelper. Used by onDestroy and reinitialize.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(activity, bestThread, bestHandler, bestFetchState);
            ThreadHelper.stopThread(activity, homescreenThread, homescreenHandler, homescreenFetchState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs on a worker thread. It tries the fetch, waits serverurl_sleep and tries once more, then
     * reports 0 or 1 to bestHandler. An exception also reports 1, so the spinner is stopped in
     * every case.
     */
    private final Runnable bestRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                bestFetchState.setRunning(true);

                if(fetchBestHomescreen()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(fetchBestHomescreen()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                bestHandler.sendMessage(message);
            } catch(Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                bestHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "HomescreenTab1", "runnable_initializebesthomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Reached after the catch as well, so the running flag is cleared even when the fetch
            // threw.
            bestFetchState.setRunning(false);
        }
    };

    /**
     * Sends a clone of the template so the shared bestRequest is never changed. The response is
     * cached only after it parses, so an unparseable reply cannot overwrite a good cache.
     */
    private boolean fetchBestHomescreen() {
        boolean success = false;

        try {
            RequestBuilder builder = bestRequest.clone();
            String bestString = activity.serverRequester.executeRequest(builder.getParams(), true);

            if(bestString != null && !bestString.isEmpty()) {
                if(this.parseBestHomescreen(bestString)) {
                    this.saveBestCache(bestString);

                    success = true;
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "run_initializebesthomescreen", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    /**
     * TimestampedPreferences stores the string under the request's file and key; loadBestCache
     * later reads its timestamp from the same key.
     */
    private void saveBestCache(String bestString) {
        try {
            if(bestString != null && !bestString.isEmpty()) {
                TimestampedPreferences tsPreferences = new TimestampedPreferences(activity, bestRequest.getFileName());
                tsPreferences.putString(bestRequest.getKey(), bestString);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "update_cachebesthomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Runs on the main thread. Action 0 stamps the refresh time with the arrival time, and action
     * 1 only logs; both then redraw the list with whatever bestItems now holds.
     */
    private final Handler bestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        bestFetchState.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "HomescreenTab1", "handler_initializebesthomescreen", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenTab1", "handler_initializebesthomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shared by resumeThreads with false and by the duplicate recovery in loadMoreHandler with
     * true. Otherwise it follows the same retry-once pattern as bestRunnable, reporting to
     * homescreenHandler.
     */
    private Runnable createHomescreenTask(boolean fixedLimit) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                homescreenFetchState.setRunning(true);

                if(fetchHomescreen(fixedLimit)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(fetchHomescreen(fixedLimit)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                homescreenHandler.sendMessage(message);
            } catch(Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                homescreenHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "HomescreenTab1", "runnable_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            homescreenFetchState.setRunning(false);
        };
    }

    /**
     * Requests a first page of serverurl_scrolllimit items, or the current list size when
     * fixedLimit asks for it.
     */
    private boolean fetchHomescreen(boolean fixedLimit) {
        boolean success = false;

        try {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // reload everything already shown when asked to keep the current size
            if((this.homescreenItems != null) && (this.homescreenItems.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && (fixedLimit == true)) {
                // For example, with a scroll limit of 20 and 65 items held, fixedLimit true asks
                // for 65 and false asks for 20. With 15 items held, both ask for 20.
                limit = this.homescreenItems.size();
            }

            RequestBuilder builder = homescreenRequest.clone();
            ArrayList params = builder.getParams();
            // The limit goes only into the clone's parameter list, so homescreenRequest keeps no
            // limit for later fetches.
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String homescreenString = activity.serverRequester.executeRequest(params, true);

            if(homescreenString != null && !homescreenString.isEmpty()) {
                if(this.parseHomescreenJson(homescreenString)) {
                    // Stores the raw reply as the new cache, replacing any pages that
                    // saveHomescreenCacheItems had appended.
                    this.saveHomescreenCache(homescreenString);

                    success = true;
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "run_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    private void saveHomescreenCache(String homescreenString) {
        try {
            if(homescreenString != null && !homescreenString.isEmpty()) {
                TimestampedPreferences tsPreferences = new TimestampedPreferences(activity, homescreenRequest.getFileName());
                tsPreferences.putString(homescreenRequest.getKey(), homescreenString);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Handles results of the full fetch on the main thread and then redraws.
     */
    private final Handler homescreenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        homescreenFetchState.setRefreshTime(System.currentTimeMillis());
                        // A fresh LoadMoreState clears loadFailed, duplicateFound and the
                        // end-of-data stamp, since paging starts over from the new first page.
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "HomescreenTab1", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenTab1", "handler_initializehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Remembers the list size before the fetch so the handler can count how many items the page
     * added. When homescreenItems is null, no message is sent and the layout is not touched.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);

                if (homescreenItems != null) {
                    int homescreenSizeBefore = homescreenItems.size();

                    if(fetchLoadMoreHomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreenSizeBefore);
                    } else {
                        // A duplicate is not retried, because the same request would hit it again;
                        // it is reported as 1 so the handler can reload the whole list.
                        if(!loadMoreState.isDuplicateFound()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if(fetchLoadMoreHomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homescreenSizeBefore);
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

                new ErrorLogger().logError(activity, "HomescreenTab1", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Uses the current list size as the offset. For example, 40 items held sends lastlimit 40 and
     * a limit of the scroll limit. An empty or null list fails without any request.
     */
    private boolean fetchLoadMoreHomescreen() {
        boolean success = false;

        try {
            if(homescreenItems != null && !homescreenItems.isEmpty()) {
                RequestBuilder builder = homescreenRequest.clone();
                ArrayList params = builder.getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(homescreenItems.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String loadMoreString = activity.serverRequester.executeRequest(params, true);

                if (loadMoreString != null && !loadMoreString.isEmpty()) {
                    if(this.appendLoadMoreJson(loadMoreString)) {
                        // Caches the merged list instead of the raw reply, so a later
                        // loadHomescreenCache restores every page loaded so far.
                        this.saveHomescreenCacheItems();

                        success = true;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "run_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    /**
     * Merges a page into a copy of homescreenItems. Cards that fail isValid are skipped, and each
     * valid new card is compared by id with every valid card already in the copy.
     */
    private boolean appendLoadMoreJson(String loadMoreString) {
        boolean success = true;

        try {
            if (this.homescreenItems != null && loadMoreString != null && !loadMoreString.isEmpty()) {
                JSONArray homescreenArray = new JSONArray(loadMoreString);
                ArrayList items = new ArrayList(this.homescreenItems);

                for (int i = 0; i < homescreenArray.length(); i++) {
                    JSONObject jsonObject = homescreenArray.getJSONObject(i);
                    HomescreenCard2 homescreenCard = activity.homescreenUtility.fromJson(jsonObject, null);

                    if (activity.homescreenUtility.isValid(homescreenCard)) {
                        // an item already in the list means the server data shifted meanwhile
                        for (int j = 0; j < items.size(); j++) {
                            HomescreenCard2 compareCard = (HomescreenCard2) items.get(j);

                            if (activity.homescreenUtility.isValid(compareCard)) {
                                // Two cards count as the same when their getId values are
                                // equal, and every valid card already held is checked.
                                if (compareCard.getId().equals(homescreenCard.getId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        // Stops at the first duplicate. Cards added before it are still kept
                        // because the copy is assigned after the loop, but false means the merged
                        // list is not cached.
                        if (loadMoreState.isDuplicateFound()) {
                            success = false;
                            break;
                        }

                        items.add(homescreenCard);
                    }
                }
                this.homescreenItems = items;
            } else {
                success = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);

            success = false;
        }

        return success;
    }

    /**
     * Serializes each held card with homescreenUtility.toJson into one array and writes it under
     * the main list's cache key.
     */
    private void saveHomescreenCacheItems() {
        try {
            if(homescreenItems != null) {
                JSONArray homescreenArray = new JSONArray();

                for(int i = 0; i < homescreenItems.size(); i++) {
                    HomescreenCard2 homescreenCard = (HomescreenCard2)homescreenItems.get(i);
                    homescreenArray.put(activity.homescreenUtility.toJson(homescreenCard));
                }

                TimestampedPreferences tsPreferences = new TimestampedPreferences(activity, homescreenRequest.getFileName());
                tsPreferences.putString(homescreenRequest.getKey(), homescreenArray.toString());
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Handles load-more results on the main thread. loadFailed is set first and cleared only on a
     * successful, non-empty result, so any other outcome makes the next loadMoreHomescreen call
     * skip the load.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                loadMoreState.setLoadFailed(true);

                switch (action) {
                    case 0:
                        if ((homescreenItems != null) && (!homescreenItems.isEmpty())) {
                            int homescreenSizeBefore = bundle.getInt("homescreensizebefore");
                            // Despite its name, this holds the number of items the page added, not
                            // the new total: 52 held after 40 before gives 12.
                            int homescreenSizeAfter = (homescreenItems.size() - homescreenSizeBefore);
                            int scrollLimit = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                            if (homescreenSizeAfter < scrollLimit) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            loadMoreState.setLoadFailed(false);
                        }
                        break;
                    case 1:
                        if (loadMoreState.isDuplicateFound()) {
                            // the list is out of date, reload it with its current size
                            ThreadHelper.stopThread(activity, homescreenThread, homescreenHandler, homescreenFetchState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            // true makes the reload request as many items as the list now holds,
                            // keeping the visible length, and a successful result replaces
                            // loadMoreState, clearing duplicateFound.
                            homescreenThread = new Thread(createHomescreenTask(true));
                            homescreenThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "HomescreenTab1", "handler_loadmorehomescreen", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenTab1", "handler_loadmorehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Turns the spinner off, then either shows the lists through a new adapter or shows the empty
     * text when the main list is null or empty. A best list on its own is not shown.
     */
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);

            if ((homescreenItems != null) && (!homescreenItems.isEmpty())) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable state = null;
                // The position is saved before the adapter is replaced and restored after, so
                // reloading or appending keeps the user's place in the list.
                if (this.recyclerView.getLayoutManager() != null && this.initialScrollDone)
                    state = this.recyclerView.getLayoutManager().onSaveInstanceState();

                HomescreenTab1Adapter homescreenTabAdapter = new HomescreenTab1Adapter(this.bestItems, this.homescreenItems, activity, this);
                recyclerView.setAdapter(homescreenTabAdapter);

                // The first filled layout schedules recyclerView.smoothScrollToPosition(0) 100 ms
                // later instead of restoring a state; every later update restores the saved one.
                if (!this.initialScrollDone) {
                    this.initialScrollDone = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (state != null) {
                    this.recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // An empty adapter is installed as well, so a list that has emptied does not keep
                // showing its old rows under the empty text.
                HomescreenTab1Adapter homescreenTabAdapter = new HomescreenTab1Adapter(null, new ArrayList<HomescreenCard2>(), activity, this);
                recyclerView.setAdapter(homescreenTabAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }
}

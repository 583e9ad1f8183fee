/*
 * Shows a list of ringtones in a RecyclerView, filling it first from a timestamped preferences
 * cache and then from the server on background threads. A worker thread posts an outcome code of 0
 * for success or 1 for failure to a main-looper Handler, which updates the refresh bookkeeping and
 * rebuilds the adapter through initializeLayout. The ringtones list, refreshState and
 * loadMoreState are shared between the worker threads and those handlers, and only one of the two
 * workers is kept running because each start stops the other. Load-more appends pages by offset,
 * and when a page repeats an item already shown, the whole list is reloaded in one request. A
 * change of signed-in user discards everything through reinitialize.
 */
package app.ringtones;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.request.RequestBuilder;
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
import com.garmera.creative.ringtones.RingtonesActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ringtones.Ringtone;

public class RingtonesTabFragment extends Fragment {

    /**
     * Set in onAttach; nearly every method reads its resources, HTTP requester, session and
     * utility objects from here.
     */
    private RingtonesActivity activity;

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private RingtonesTab2Adapter adapter;
    /**
     * Stays false until the first non-empty layout, so the first display scrolls to the top and
     * later rebuilds restore the saved scroll position instead.
     */
    private boolean initialScrollDone;

    /**
     * User id in effect when the state was last initialized, or "" when signed out;
     * checkLastSignInId compares it with the current session.
     */
    private String signInId;

    /**
     * Raw list of Ringtone rows, null until a load parses; loadRingtonesJson replaces it,
     * appendRingtonesJson grows it on the load-more thread, and initializeLayout hands it to the
     * adapter on the main thread.
     */
    private ArrayList ringtones;

    private Thread initialThread;
    /**
     * Running flag and last refresh time of the full load; a new instance is made in
     * initializeSignInVar.
     */
    public RefreshState refreshState;

    private Thread loadMoreThread;
    /**
     * Paused and duplicate flags plus its own RefreshState for paging; a new instance is made
     * after each successful full load, which clears a duplicate flag.
     */
    private LoadMoreState loadMoreState;

    /**
     * Base request params and cache location; each request takes the params from clone() and adds
     * its own limit params to that list.
     */
    public RequestBuilder ringtonesRequest;

    @Override
    public void onAttach(Context context) {
        try {
            activity = (RingtonesActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onAttach", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.ringtones_tab, container, false);
            initializeViews();
            initializeListeners();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onCreateView", e.getMessage(),
                    0, true, activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            // The normal refresh interval applies here, so coming back to the tab reloads only
            // when the data is stale or an update tracker is newer.
            resumeThreads(false);
            activity.handleBannerViewHolder(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onResume", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            if (adapter != null) adapter.pause();
            activity.handleBannerViewHolder(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onPause", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null) adapter.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onStop", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // Both worker threads are stopped through ThreadHelper with their handlers and states
            // before the adapter is released.
            destroyThreads();
            if (adapter != null) adapter.release();
            activity.handleBannerViewHolder(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "onDestroy", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }

    /**
     * Starts a page fetch only when neither worker is running and either the paging interval has
     * passed or an activity update tracker is newer; the paging lastRefresh is set only when a
     * short page arrives, e.g. with a scroll limit of 20 a page of 7 blocks further calls for
     * serverurl_refresh ms.
     */
    public void loadMoreRingtones() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefresh() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.lastUpdateTracker.getLastUpdate() > loadMoreState.getRefreshState().getLastRefresh() || activity.userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getLastRefresh())) {
                // While paused or after a duplicate nothing starts; the call just clears the
                // pause, so after a failed page the first call resets it and a later call fetches.
                if (!loadMoreState.isPaused() && !loadMoreState.isDuplicate()) {
                    // The full-load thread is stopped as well, because both workers write the same
                    // ringtones list.
                    ThreadHelper.stopThread(activity, initialThread, initHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    loadMoreState.setPaused(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "loadmore_ringtones", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
    }

    private void initializeRingtonesVars() {
        try {
            ringtonesRequest = new RequestBuilder(activity);
            // The sort order goes into both the request and the cache key, so each order has its
            // own cached list; this must run before initializeCache, which reads that key.
            ringtonesRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_typeringtones"));
            ringtonesRequest.addParam(new RequestParam("inttype", String.valueOf(getResources().getInteger(R.integer.ringtonesinttype_tone))));
            ringtonesRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            ringtonesRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            ringtonesRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonestab2_key) + activity.sortOrder);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_ringtonesvars",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Rebuilds from scratch: threads stopped, spinner on, an empty adapter shown, then state reset
     * and cache read before a load is resumed with the caller's force flag.
     */
    public void reinitialize(boolean force) {
        try {
            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());
            if (adapter != null) adapter.release();
            adapter = new RingtonesTab2Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            // signInId is updated here before resumeThreads, so checkLastSignInId matches and does
            // not call reinitialize again.
            initializeSignInVar();
            resumeThreads(force);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "reinitialize", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
    }

    private void initializeViews() {
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_ringtonestab);
            // The spinner stays on until initializeLayout or a forced resume with nothing to load
            // turns it off.
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_ringtonestab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());

            // With no adapter yet, the first initializeLayout has nothing to release.
            adapter = null;
            initialScrollDone = false;
            emptyView = rootView.findViewById(R.id.textviewempty_ringtonestab);

            initializeSignInVar();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_var",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeListeners() {
        try {
            // Pull-to-refresh uses the shorter forced interval here and also asks the activity to
            // resume its own threads.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesTab2", "onRefresh", e.getMessage(),
                            2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_click",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Reads the cached JSON for the current cache key and shows it before any network load.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences cache = new TimestampedPreferences(activity, ringtonesRequest.getCacheFile());
            String json = cache.getValue(ringtonesRequest.getCacheKey());
            long timestamp = cache.getTimestamp(ringtonesRequest.getCacheKey());
            // Only use the cached list if it is newer than the last refresh
            if (json != null && !json.isEmpty() && timestamp > refreshState.getLastRefresh()) {
                // Taking the cache timestamp as lastRefresh lets resumeThreads skip the network
                // when the cached list is newer than the refresh interval; the layout is rebuilt
                // even if parsing fails, which then shows the empty view.
                if (loadRingtonesJson(json)) refreshState.setLastRefresh(timestamp);
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_cacheringtones",
                    e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initializeSignInVar() {
        try {
            // A signed-out user is stored as "", the same value checkLastSignInId computes for
            // that case.
            if (activity.userSession.isSignedIn()) signInId = activity.userSession.getUserId(); else signInId = "";
            ringtones = null;

            // The thread fields are cleared without stopping them; reinitialize stops them through
            // destroyThreads before calling this.
            initialThread = null; refreshState = new RefreshState();
            loadMoreThread = null; loadMoreState = new LoadMoreState();

            initializeRingtonesVars();
            initializeCache();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_signinvar", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs on the main thread, from the handlers or the cache read, and replaces the adapter with
     * one over the current list.
     */
    private void initializeLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (adapter != null) adapter.release();
            if (ringtones != null && !ringtones.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // Keep the scroll position when the adapter is replaced
                Parcelable state = null;
                // The scroll state is saved only after the first scroll, since before that the
                // view is about to be scrolled to the top anyway.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new RingtonesTab2Adapter(ringtones, activity, this);
                recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // The scroll is posted 100 ms later so it runs after the new adapter has laid
                    // out.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // A null or empty list gets an empty adapter and shows the empty text in place of
                // the list.
                adapter = new RingtonesTab2Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_layout", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(activity, initialThread, initHandler, refreshState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "destroy_threads",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void resumeThreads(boolean force) {
        try {
            // A false result means the user changed and reinitialize has already reset and resumed
            // everything.
            if (checkLastSignInId(force)) {
                int limit;
                if (force) limit = getResources().getInteger(R.integer.serverurl_force_refresh); else limit = getResources().getInteger(R.integer.serverurl_refresh);
                // Loads only when no full load is running and the data is older than the limit or
                // an activity update tracker reports a newer change.
                if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getLastRefresh() > limit) || (activity.lastUpdateTracker.getLastUpdate() > refreshState.getLastRefresh()) || (activity.userRefresh.getLastUpdate() > refreshState.getLastRefresh()))) {
                    ThreadHelper.stopThread(activity, initialThread, initHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    // Passing false makes the load fetch just one page of serverurl_scrolllimit
                    // items.
                    initialThread = new Thread(createInitializeRunnable(false));
                    initialThread.start();
                } else if (force) {
                    // A forced refresh that starts nothing would never reach initHandler, so the
                    // spinner is turned off here.
                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "resume_threads", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
    }

    /**
     * Returns true on a matching id and also when an exception is caught, so resumeThreads then
     * carries on.
     */
    private boolean checkLastSignInId(boolean force) {
        try {
            String id = "";
            if (activity.userSession.isSignedIn()) id = activity.userSession.getUserId();
            if (!signInId.equals(id)) {
                reinitialize(force);
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "check_lastsigninid", e.getMessage(),
                    0, true, activity.lifecycleState);
        }
        return true;
    }

    /**
     * Runs on a worker thread and tries the request once more after serverurl_sleep ms before
     * reporting failure to initHandler.
     */
    private Runnable createInitializeRunnable(boolean cached) {
        return () -> {
            Bundle outcome = new Bundle();
            Message message = Message.obtain();
            try {
                refreshState.setRunning(true);
                if (runInitializeRingtones(cached)) {
                    outcome.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeRingtones(cached)) {
                        outcome.putInt("action", 0);
                    } else {
                        outcome.putInt("action", 1);
                    }
                }
                message.setData(outcome);
                initHandler.sendMessage(message);
            } catch (Exception e) {
                outcome.putInt("action", 1);
                message.setData(outcome);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "RingtonesTab2", "runnable_initializeringtones",
                        e.getMessage(), 1, false, activity.lifecycleState);
            }
            // Cleared after the message is sent on every path, including the exception path.
            refreshState.setRunning(false);
        };
    }

    private boolean runInitializeRingtones(boolean cached) {
        boolean loaded = false;
        try {
            // When reloading, fetch as many items as are already shown
            int limit;
            // Only the duplicate reload passes cached as true; e.g. with a scroll limit of 20, 53
            // shown rows give limit 53 and 15 shown rows give limit 20.
            if (ringtones != null && (ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && cached) limit = ringtones.size(); else limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> params = ringtonesRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String json = activity.httpRequester.execute(params, true);
            // The list is replaced before the raw response is cached, so cache and list hold the
            // same rows.
            if (json != null && !json.isEmpty() && loadRingtonesJson(json)) {
                saveRingtonesCacheJson(json);
                loaded = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "run_initializeringtones", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
        return loaded;
    }

    private boolean loadRingtonesJson(String json) {
        boolean loaded = false;
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                // The list is replaced before parsing, so if a row fails partway the rows parsed
                // so far remain and false is returned.
                ringtones = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Ringtone row = activity.ringtonesUtility.parseRingtone(object, null);
                    ringtones.add(row);
                }
                loaded = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "initialize_ringtonesjsonarray", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
        return loaded;
    }

    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle outcome = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);
                // With no list yet no message is sent, so loadMoreHandler does not run.
                if (ringtones != null) {
                    // The size before the fetch lets the handler count how many rows the page
                    // added.
                    int before = ringtones.size();
                    if (runLoadMoreRingtones()) {
                        outcome.putInt("action", 0);
                        outcome.putInt("ringtonessizebefore", before);
                    } else if (!loadMoreState.isDuplicate()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (runLoadMoreRingtones()) {
                            outcome.putInt("action", 0);
                            outcome.putInt("ringtonessizebefore", before);
                        } else {
                            outcome.putInt("action", 1);
                        }
                    } else {
                        outcome.putInt("action", 1);
                    }

                    message.setData(outcome);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                outcome.putInt("action", 1);
                message.setData(outcome);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "RingtonesTab2", "runnable_loadmoreringtones",
                        e.getMessage(), 1, false, activity.lifecycleState);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    private boolean runLoadMoreRingtones() {
        boolean loaded = false;
        try {
            if (ringtones != null && !ringtones.isEmpty()) {
                ArrayList<RequestParam> params = ringtonesRequest.clone().getParams();
                // The current size is the offset: with 40 rows shown the request asks for
                // lastlimit 40 and the next serverurl_scrolllimit rows.
                params.add(new RequestParam("lastlimit", String.valueOf(ringtones.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = activity.httpRequester.execute(params, true);
                if (json != null && !json.isEmpty() && appendRingtonesJson(json)) {
                    // The whole list is re-serialized, because caching only the new page would
                    // replace the earlier rows under the same key.
                    saveRingtonesCache();
                    loaded = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "run_loadmoreringtones", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
        return loaded;
    }

    /**
     * Returns true when the page parses with no duplicate, even if it adds nothing, which the
     * handler then treats as the end of the list.
     */
    private boolean appendRingtonesJson(String json) {
        boolean loaded = false;
        try {
            if (ringtones != null) {
                if (json != null && !json.isEmpty()) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Ringtone row = activity.ringtonesUtility.parseRingtone(object, null);
                        // Rows failing isValidRingtone are skipped, neither checked nor added.
                        if (activity.ringtonesUtility.isValidRingtone(row)) {
                            // An item already in the list means the server data has shifted
                            for (int h = 0; h < ringtones.size(); h++) {
                                Ringtone x = (Ringtone) ringtones.get(h);
                                if (activity.ringtonesUtility.isValidRingtone(x)) {
                                    // Rows are matched by getId. On a match, rows of this page
                                    // added before it stay in the list and false is returned.
                                    if (x.getId().equals(row.getId())) {
                                        loadMoreState.setDuplicate(true);
                                    }
                                }
                            }

                            if (!loadMoreState.isDuplicate()) {
                                ringtones.add(row);
                            } else {
                                return false;
                            }
                        }
                    }
                    loaded = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "loadmore_ringtonesjsonarray", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
        return loaded;
    }

    /**
     * Writes the full in-memory list through toJsonObject under the same key the full load uses.
     */
    private void saveRingtonesCache() {
        try {
            if (ringtones != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < ringtones.size(); i++) {
                    array.put(activity.ringtonesUtility.toJsonObject((Ringtone) ringtones.get(i)));
                }
                TimestampedPreferences cache = new TimestampedPreferences(activity, ringtonesRequest.getCacheFile());
                cache.setValue(ringtonesRequest.getCacheKey(), array.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "update_cacheringtones", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the response exactly as received, for use by initializeCache after the next
     * initialization.
     */
    private void saveRingtonesCacheJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences cache = new TimestampedPreferences(activity, ringtonesRequest.getCacheFile());
                cache.setValue(ringtonesRequest.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab2", "update_cacheringtones", e.getMessage(),
                    1, false, activity.lifecycleState);
        }
    }

    /**
     * Bound to the main looper, so the layout rebuild runs on the UI thread.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle income = message.getData();
                int action = income.getInt("action");

                switch (action) {
                    case 0:
                        // The time of this load, not a cache timestamp, becomes lastRefresh for
                        // later interval checks.
                        refreshState.setLastRefresh(System.currentTimeMillis());
                        // A fresh paging state clears the duplicate flag, since the list now
                        // starts from the first page again.
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        // lastRefresh is left unchanged, so the next resume tries the load again.
                        new ErrorLogger().logError(activity, "RingtonesTab2", "handler_initializeringtones",
                                getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                // Rebuilt on both outcomes, which also stops the spinner; after a failure the list
                // from before is shown.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab2", "handler_initializeringtones",
                        e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle income = message.getData();
                int action = income.getInt("action");

                // Paused is set first and cleared only on success with a non-empty list, so after
                // a failure the next loadMoreRingtones call clears the pause instead of fetching.
                loadMoreState.setPaused(true);

                switch (action) {
                    case 0:
                        if (ringtones != null && !ringtones.isEmpty()) {
                            int before = income.getInt("ringtonessizebefore");
                            int difference = ringtones.size() - before;
                            // Fewer items than a full page: the end of the list was reached
                            if (difference < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // For example, with a scroll limit of 20 and 40 rows before, 47
                                // rows after gives a difference of 7, so paging waits for the
                                // refresh interval.
                                loadMoreState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }
                            loadMoreState.setPaused(false);
                        }
                        break;

                    case 1:
                        // A duplicate means the server data shifted, so the full list is fetched
                        // again with cached set to true, one request sized to the rows already
                        // shown.
                        if (loadMoreState.isDuplicate()) {
                            ThreadHelper.stopThread(activity, initialThread, initHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initialThread = new Thread(createInitializeRunnable(true));
                            initialThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "RingtonesTab2", "handler_loadmoreringtones",
                                    activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }

                // The rebuild keeps the scroll position through the state saved in
                // initializeLayout.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab2", "handler_loadmoreringtones",
                        e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };
}

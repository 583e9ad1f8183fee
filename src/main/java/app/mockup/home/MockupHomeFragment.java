/*
 * Shows a scrolling list of mockups. A copy cached in timestamped preferences is shown first, then
 * replaced from the server and extended page by page as the user scrolls. Two background threads
 * do the network work: a full fetch built by createFetchTask and a page fetch in loadMoreRunnable.
 * Each thread sends a Message to its own main-looper Handler with an "action" of 0 for success or
 * 1 for failure, and that handler rebuilds the adapter through updateLayout. RefreshState objects
 * (mockupCache, and the one inside loadMoreState) hold running flags and last-success timestamps
 * that decide whether a new fetch may start. If the signed-in user differs from lastSignInId, all
 * of this state is rebuilt by reinitialize.
 */
package app.mockup.home;

import app.core.AlarmUtility;
import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.mockup2.Mockup;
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
import com.garmera.creative.mockup.MockupHomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted only by MockupHomeActivity; most methods reach the activity's helpers, trackers and
 * server request through the activity field.
 */
public class MockupHomeFragment extends Fragment {

    private static final String TAG = "MockupHomeTab1";

    private MockupHomeActivity activity;

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * False until the first non-empty list is shown; updateLayout uses it to choose between
     * scrolling to the top and restoring the saved scroll position.
     */
    private boolean initialScrollDone;

    /**
     * Holds Mockup objects; null means nothing has been loaded yet. Background threads assign a
     * new list to this field, and the main-thread handlers read it.
     */
    private ArrayList mockups;
    /**
     * Running flag and last-success timestamp for the full fetch; the timestamp comes either from
     * the cache's stored time or from the moment a fetch succeeded.
     */
    public RefreshState mockupCache;
    /**
     * Carries the loading and duplicate flags plus a separate RefreshState that gates page
     * fetches.
     */
    private LoadMoreState loadMoreState;
    private Thread initThread;
    private Thread loadMoreThread;

    /**
     * User id recorded when state was last built, or "" when signed out; checkSignIn compares the
     * current id against it.
     */
    private String lastSignInId;
    /**
     * Public flag; when true, the next resumeThreads reloads the preferences cache once and clears
     * it.
     */
    public boolean cacheStale;

    /**
     * Base request holding the type and order params and the preferences name and key; fetches add
     * their limit params to request.clone().getParams() rather than to this object.
     */
    public RequestBuilder request;

    /**
     * Receives the full-fetch result on the main thread; both outcomes end in updateLayout, which
     * also stops the refresh spinner.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                switch (action) {

                    case 0:
                        // Stamping the current time marks the data as fresh, so resumeThreads will
                        // not fetch again until the refresh interval passes or a tracked change
                        // occurs.
                        mockupCache.setTimestamp(System.currentTimeMillis());
                        // The list has just been replaced, so the duplicate flag and the page
                        // timestamp from the old list are dropped.
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, TAG, "handler_initializemockup", getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }
                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, TAG, "handler_initializemockup", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives the page-fetch result on the main thread.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Loading is set first, and only a success with a non-empty list clears it. After
                // a failure it stays true, so the next qualifying loadMoreMockups call just clears
                // it and starts no thread.
                loadMoreState.setLoading(true);

                switch (action) {

                    case 0:
                        if (mockups != null && !mockups.isEmpty()) {
                            int mockupSizeBefore = bundle.getInt("mockupsizebefore");
                            // Example: with a scroll limit of 20, growth from 40 to 52 items is a
                            // short page, so the page timestamp is set to now and further pages
                            // wait for the refresh interval or a tracked change. A full page of 20
                            // leaves the timestamp alone, so the next scroll can fetch at once.
                            if ((mockups.size() - mockupSizeBefore) < MockupHomeFragment.this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                            loadMoreState.setLoading(false);
                        }
                        break;
                    case 1:
                        // A repeated id means the server list no longer lines up with the local
                        // one. Both threads are stopped and a forced full fetch reloads at least
                        // the current list size; its success replaces loadMoreState and so clears
                        // the flag.
                        if (loadMoreState.hasDuplicate()) {
                            ThreadHelper.stop(activity, initThread, initHandler, mockupCache);
                            ThreadHelper.stop(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createFetchTask(true));
                            initThread.start();
                        } else new ErrorLogger().logError(activity, TAG, "handler_loadmoremockup", MockupHomeFragment.this.activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }
                updateLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, TAG, "handler_loadmoremockup", e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * The cast needs the host to be MockupHomeActivity.
     */
    @Override
    public void onAttach(Context context) {

        try {

            activity = (MockupHomeActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onAttach", e.getMessage(), 0, true, activity.activityState);
        }

        super.onAttach(context);
    }

    /**
     * initViews also builds the sign-in state and shows any cached list before the view is
     * returned; null is returned if any step throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            rootView = inflater.inflate(R.layout.mockup_home_tab, container, false);
            initViews();
            initRefreshListener();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onCreateView", e.getMessage(), 0, true, activity.activityState);
            return null;
        }

        return rootView;
    }

    /**
     * Fetches only if the data is stale or the user changed; the int passed to
     * handleBannerViewHolders differs between resume, pause and destroy.
     */
    @Override
    public void onResume() {

        try {

            resumeThreads(false);
            activity.handleBannerViewHolders(recyclerView, 2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onResume", e.getMessage(), 0, true, activity.activityState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        try {

            activity.handleBannerViewHolders(recyclerView, 0);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onPause", e.getMessage(), 0, true, activity.activityState);
        }

        super.onPause();
    }

    /**
     * Passes each thread together with its handler and refresh state to ThreadHelper.stop.
     */
    private void destroyThreads() {

        try {

            ThreadHelper.stop(activity, initThread, initHandler, mockupCache);
            ThreadHelper.stop(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "destroy_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public void onDestroy() {

        try {

            destroyThreads();
            activity.handleBannerViewHolders(recyclerView, 1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "onDestroy", e.getMessage(), 0, true, activity.activityState);
        }

        super.onDestroy();
    }

    /**
     * Starts a page fetch only when neither fetch is running, and only when the page timestamp is
     * older than serverurl_refresh or either change tracker reports a change after it.
     */
    public void loadMoreMockups() {

        try {

            if (loadMoreState.getRefreshState().isRunning() || mockupCache.isRunning())
                return;

            if ((((System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp()) > activity.getResources().getInteger(R.integer.serverurl_refresh))) || (activity.dataChangeTracker.getLastChange() > loadMoreState.getRefreshState().getTimestamp()) || (activity.userRefresh.getLastChange() > loadMoreState.getRefreshState().getTimestamp())) {

                // A pending loading or duplicate flag absorbs this call. While duplicate stays
                // true, each call only clears loading, until a full fetch replaces loadMoreState.
                if (loadMoreState.isLoading() || loadMoreState.hasDuplicate())
                    loadMoreState.setLoading(false);
                else {
                    // Any earlier fetch is stopped before the new page thread starts.
                    ThreadHelper.stop(activity, initThread, initHandler, mockupCache);
                    ThreadHelper.stop(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "loadmore_mockup", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Clears the list to an empty, hidden adapter with the spinner on, rebuilds all state, then
     * resumes. initSignInState records the current user first, so the checkSignIn inside
     * resumeThreads matches and does not call back here.
     */
    public void reinitialize(boolean force) {

        try {

            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            MockupHomeAdapter adapter = new MockupHomeAdapter(new ArrayList(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);
            initSignInState();
            resumeThreads(force);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "reinitialize", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Uses the cached JSON only if its stored timestamp is newer than mockupCache's, so it never
     * replaces data from a later fetch. The cache's own time becomes the staleness base: a copy
     * saved ten minutes ago with a five-minute interval still triggers a fetch.
     */
    private void loadCachedMockups() {

        try {

            TimestampedPreferences preferences = new TimestampedPreferences(activity, request.getPreferencesName());
            String json = preferences.getString3(request.getPreferencesKey());
            long timestamp = preferences.getTimestamp(request.getPreferencesKey());

            if (json != null && !json.isEmpty() && (timestamp > mockupCache.getTimestamp())) {
                if (parseMockups(json))
                    mockupCache.setTimestamp(timestamp);
                updateLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Returns false after rebuilding state for a new user, telling the caller to skip its own
     * work, since reinitialize has already resumed. It returns true if the check throws.
     */
    private boolean checkSignIn(boolean force) {

        try {

            String signInId = MockupHomeFragment.this.activity.accountManager.isSignedIn() ? MockupHomeFragment.this.activity.accountManager.getUserId() : "";
            if (!lastSignInId.equals(signInId)) {
                reinitialize(force);
                return false;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "check_lastsigninid", e.getMessage(), 0, true, activity.activityState);
        }

        return true;
    }

    /**
     * Runs on the main thread from the lifecycle, reinitialize and the refresh gesture.
     */
    private void resumeThreads(boolean force) {

        try {

            if (checkSignIn(force)) {

                // A forced refresh measures staleness against serverurl_force_refresh instead of
                // the normal interval.
                int threadRefreshTime = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                if (cacheStale) {
                    cacheStale = false;
                    loadCachedMockups();
                }

                // A full fetch starts when none is running and the data is older than the interval
                // or a change tracker moved past its timestamp. Otherwise a forced call turns the
                // spinner off itself, because no handler will do it.
                if (!mockupCache.isRunning() && ((((System.currentTimeMillis() - mockupCache.getTimestamp()) > threadRefreshTime)) || (activity.dataChangeTracker.getLastChange() > mockupCache.getTimestamp()) || (activity.userRefresh.getLastChange() > mockupCache.getTimestamp()))) {
                    ThreadHelper.stop(activity, initThread, initHandler, mockupCache);
                    ThreadHelper.stop(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    initThread = new Thread(createFetchTask(force));
                    initThread.start();
                } else if (force)
                    swipeRefresh.setRefreshing(false);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "resume_threads", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Runs on the fetch thread. Example with a scroll limit of 20: a forced refresh with 65 items
     * loaded asks for 65 so the scrolled list does not shrink; an unforced one, or any list of 20
     * or fewer, asks for 20.
     */
    private boolean fetchMockups(boolean force) {

        try {

            int limit = ((mockups != null) && mockups.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) ? mockups.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList params = request.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            // The raw response is saved only after it parses, so a malformed reply never
            // overwrites the cache.
            String json = activity.serverRequest.executeRequest(params, true);

            if (json != null && !json.isEmpty() && parseMockups(json)) {
                saveMockupJson(json);
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "run_initializemockup", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Builds a new list holding every parsed item; unlike appendMockups, it does not filter with
     * isValid. An empty array returns true and leads updateLayout to show the empty text.
     */
    private boolean parseMockups(String json) {

        try {

            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                mockups = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Mockup mockup = activity.mockupUtility.parseMockup(object, null);
                    mockups.add(mockup);
                }
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Requests the page after the current items; with 40 loaded and a limit of 20, the params are
     * lastlimit 40 and limit 20.
     */
    private boolean fetchMoreMockups() {

        try {

            if (mockups != null && !mockups.isEmpty()) {
                ArrayList params = request.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(mockups.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = activity.serverRequest.executeRequest(params, true);

                if (json != null && !json.isEmpty() && appendMockups(json)) {

                    // The whole merged list is re-serialized, because the response holds only the
                    // new page.
                    saveMockupCache();
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "run_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * Returns false without touching mockups when a duplicate is found; an empty array returns
     * true and leaves the contents unchanged.
     */
    private boolean appendMockups(String json) {

        try {

            if (mockups != null && json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                // A copy is filled so the list held by the live adapter is not changed off the main thread.
                ArrayList loadMoreMockups = new ArrayList<>(mockups);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Mockup mockup = activity.mockupUtility.parseMockup(object, null);
                    // Items that mockupUtility rejects are dropped without ending the batch.
                    if (activity.mockupUtility.isValid(mockup)) {
                        // an item already in the list means the server data shifted; stop appending
                        for (int m = 0; m < loadMoreMockups.size(); m++) {
                            Mockup tempMockup = (Mockup)loadMoreMockups.get(m);
                            // Invalid existing entries are skipped in the id comparison.
                            if (activity.mockupUtility.isValid(tempMockup))
                                if (tempMockup.getMockupId().equals(mockup.getMockupId()))
                                    loadMoreState.setDuplicate(true);
                        }
                        if (loadMoreState.hasDuplicate())
                            return false;
                        loadMoreMockups.add(mockup);
                    }
                }
                // Only now does the field point at the merged copy.
                mockups = loadMoreMockups;
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "loadmore_mockupjsonarray", e.getMessage(), 1, false, activity.activityState);
        }

        return false;
    }

    /**
     * The spinner starts on; the item animator is removed and the list is marked fixed-size.
     * initialScrollDone is reset so the first filled list scrolls to the top.
     */
    private void initViews() {

        try {

            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_mockuphometab);
            swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_mockuphometab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            initialScrollDone = false;
            emptyText = rootView.findViewById(R.id.textviewempty_mockuphometab);
            initSignInState();
            AlarmUtility.setBestDayAlarm(activity);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Fields are reset before initRequest and loadCachedMockups, because the cache load needs the
     * request's preferences key and compares against a fresh mockupCache timestamp.
     */
    private void initSignInState() {

        try {

            if (activity.accountManager.isSignedIn())
                lastSignInId = activity.accountManager.getUserId();
            else lastSignInId = "";
            mockups = null;
            initThread = null;
            mockupCache = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            cacheStale = false;

            initRequest();
            loadCachedMockups();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_signinvar", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Must run on the main thread, since it touches views; it is called from both handlers and
     * from the cache load.
     */
    private void updateLayout() {

        try {

            swipeRefresh.setRefreshing(false);

            if (mockups != null && !mockups.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // Scroll state is taken before setAdapter replaces the adapter and is restored
                // afterwards, so a new page keeps the user's position.
                Parcelable state = (recyclerView.getLayoutManager() != null && initialScrollDone) ? recyclerView.getLayoutManager().onSaveInstanceState() : null;

                // A new adapter wraps the current list on every update.
                MockupHomeAdapter adapter = new MockupHomeAdapter(mockups, activity, this);
                recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // On the first filled display, scrolling to position 0 is posted 100 ms later.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (state != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);

            } else {
                // The empty or null case installs an empty adapter and shows the empty text in
                // place of the list.
                MockupHomeAdapter adapter = new MockupHomeAdapter(new ArrayList(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Builds the full-fetch body with one retry after serverurl_sleep ms, and reports action 0 or
     * 1 to initHandler.
     */
    private Runnable createFetchTask(boolean force) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {

                // The running flag is set inside the thread; resumeThreads and loadMoreMockups
                // check it before starting work.
                mockupCache.setRunning(true);

                if (fetchMockups(force))
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchMockups(force))
                        bundle.putInt("action", 0);
                    else bundle.putInt("action", 1);
                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);

                new ErrorLogger().logError(activity, TAG, "runnable_initializemockup", e.getMessage(), 1, false, activity.activityState);
            }

            // Cleared after the message is sent, on both the success and the exception path.
            mockupCache.setRunning(false);
        };

    }

    /**
     * A single instance is reused for every page thread.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {

                loadMoreState.getRefreshState().setRunning(true);

                // With no list loaded, no message is sent, so loadMoreHandler does not run for
                // this attempt.
                if (mockups != null) {
                    int mockupSizeBefore = mockups.size();

                    if (fetchMoreMockups()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("mockupsizebefore", mockupSizeBefore);
                    } else if (!loadMoreState.hasDuplicate()) {
                        Thread.sleep(MockupHomeFragment.this.activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreMockups()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("mockupsizebefore", mockupSizeBefore);
                        }
                        else bundle.putInt("action", 1);
                    } else bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(activity, TAG, "runnable_loadmoremockup", e.getMessage(), 1, false, activity.activityState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * A pull to refresh forces both this fragment and the activity to refresh.
     */
    private void initRefreshListener() {

        try {

            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                    MockupHomeFragment.this.activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupHomeFragment.this.activity, TAG, "onRefresh", e.getMessage(), 2, true, MockupHomeFragment.this.activity.activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * The sort order is sent as a param and appended to the preferences key, so each order keeps
     * its own cache; order 2 uses the tab key followed by "2".
     */
    private void initRequest() {

        try {

            request = new RequestBuilder(activity);
            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/get_typemockup"));
            request.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            request.setPreferencesName(getResources().getString(R.string.sharedpreferences_mockuptab_file));
            request.setPreferencesKey(getResources().getString(R.string.sharedpreferences_mockuptab1_key) + activity.sortOrder);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "initialize_mockupvars", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Serializes each Mockup with toJson and stores the array under the request's key, where
     * loadCachedMockups reads it back with its timestamp.
     */
    private void saveMockupCache() {

        try {

            if (mockups != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < mockups.size(); i++) {
                    JSONObject object = activity.mockupUtility.toJson((Mockup)mockups.get(i));
                    array.put(object);
                }
                new TimestampedPreferences(activity, request.getPreferencesName()).updateTimestamp(request.getPreferencesKey(), array.toString());
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "update_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Stores the raw full-fetch response under the same key that saveMockupCache uses.
     */
    private void saveMockupJson(String json) {

        try {

            if (json != null && !json.isEmpty())
                new TimestampedPreferences(activity, request.getPreferencesName()).updateTimestamp(request.getPreferencesKey(), json);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "update_cachemockup", e.getMessage(), 1, false, activity.activityState);
        }
    }
}

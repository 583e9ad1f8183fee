/*
 * Shows the signed-in user's followed mockups in a swipe-to-refresh list, filling it first from a
 * cached JSON array in shared preferences and then from the server. Full refreshes and next-page
 * loads each run on their own background thread, which fills the shared mockups list and then
 * posts an action code (0 success, 1 failure) to a main-looper handler that updates state and
 * rebuilds the adapter. RefreshState and LoadMoreState hold running flags and timestamps that gate
 * new fetches against configured refresh periods and the activity's change times. A change of
 * signed-in user id, found on resume or refresh, resets all fetch state and the views and starts
 * over.
 */
package app.mockup.home;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
import app.mockup2.Mockup;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockupHomeTab extends Fragment {

    /**
     * Host activity, set in onAttach; supplies the account manager, server request, mockup utility
     * and error-logger state used throughout.
     */
    private MockupHomeActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Worker running a buildFetchTask runnable; both workers are stopped through ThreadHelper
     * before a new refresh or page load starts.
     */
    private Thread refreshThread;
    /**
     * Running flag and last-success timestamp of the full refresh; the timestamp is compared with
     * the refresh period and the activity's change times before fetching again.
     */
    public RefreshState refreshState;
    private Thread loadMoreThread;
    /**
     * Paging state: loading and pending flags plus its own RefreshState, whose timestamp throttles
     * loadMoreMockups. Replaced by a fresh instance after every successful refresh.
     */
    private LoadMoreState loadMoreState;
    /**
     * False until the first non-empty list is shown; decides between scrolling to the top and
     * restoring the saved scroll position.
     */
    private boolean firstLayoutDone;
    /**
     * User id the current data belongs to, or an empty string when signed out; compared in
     * checkSignInChanged.
     */
    private String lastSignInId;
    /**
     * Current list, null until a cache or server parse succeeds; parsing and appending assign a
     * new list rather than editing the one the adapter holds.
     */
    private ArrayList<Mockup> mockups;
    /**
     * When true, the next refreshMockups call clears it and reloads the cache before deciding
     * whether to fetch.
     */
    public boolean cacheLoadPending;
    /**
     * Base request parameters plus the preferences file and key of the cache; built only when
     * signed in, and cloned for each fetch.
     */
    public RequestBuilder request;

    /**
     * Receives the result of a buildFetchTask runnable on the main thread.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle msgBundle = message.getData();
                // Action 0 means a fetch and parse succeeded; 1 means both attempts failed or the
                // task threw.
                int action = msgBundle.getInt("action");

                switch (action) {
                    case 0:
                        // Stamping the refresh time starts a new refresh period, and a fresh
                        // LoadMoreState clears the pending and loading flags and the paging
                        // timestamp, since the list now starts again from its first page.
                        refreshState.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        // The failure is logged, but the layout still updates below so the spinner
                        // stops and the cached or empty list stays shown.
                        new ErrorLogger().logError(activity, "MockupHomeTab2", "handler_initializemockup",
                                getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab2", "handler_initializemockup",
                        e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives the result of loadMoreRunnable on the main thread.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle msgBundle = message.getData();
                int action = msgBundle.getInt("action");

                // Loading stays true unless a successful page with a non-empty list clears it
                // below; while true, the next loadMoreMockups call only resets it instead of
                // starting a thread.
                loadMoreState.setLoading(true);
                switch (action) {
                    case 0:
                        if (mockups != null && !mockups.isEmpty()) {
                            int oldmockupsize = msgBundle.getInt("mockupsizebefore");
                            // A page shorter than the scroll limit is taken as the end of the
                            // list, so the paging timestamp is stamped and further loads wait for
                            // the refresh period or a newer change time. Example: limit 20, 40
                            // items before and 52 after gives 12 new, which is under 20.
                            if (mockups.size() - oldmockupsize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                            }
                            loadMoreState.setLoading(false);
                        }
                        break;
                    case 1:
                        // Pending means appendMockupJson met a mockup already in the list, which
                        // shows the server list shifted since the last page.
                        if (!loadMoreState.isPending()) {
                            new ErrorLogger().logError(activity, "MockupHomeTab2", "handler_loadmoremockup",
                                    activity.getResources().getString(R.string.handler_error), 1, true, activity.activityState);
                        } else {
                            // Instead of paging further, both workers are stopped and a forced
                            // full refresh reloads the whole list; when forced, fetchMockups asks
                            // for as many items as are already shown if that exceeds the scroll
                            // limit.
                            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            refreshThread = new Thread(buildFetchTask(true));
                            refreshThread.start();
                        }
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab2", "handler_loadmoremockup",
                        e.getMessage(), 1, true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Background task for one next-page load; reports through loadMoreHandler.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle msgBundle = new Bundle();
            Message msg = Message.obtain();
            int oldmockupsize;
            try {
                loadMoreState.getRefreshState().setRunning(true);

                // With no list yet there is nothing to page from, so no message is sent and the
                // handler does not run.
                if (mockups != null) {
                    // Kept so the handler can count how many items the page added.
                    oldmockupsize = mockups.size();
                    if (fetchMoreMockups()) {
                        msgBundle.putInt("action", 0);
                        msgBundle.putInt("mockupsizebefore", oldmockupsize);
                    } else if (!loadMoreState.isPending()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreMockups()) {
                            msgBundle.putInt("action", 0);
                            msgBundle.putInt("mockupsizebefore", oldmockupsize);
                        } else {
                            msgBundle.putInt("action", 1);
                        }
                    } else {
                        msgBundle.putInt("action", 1);
                    }

                    msg.setData(msgBundle);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception is still reported as action 1 so the handler runs and the layout
                // updates.
                msgBundle.putInt("action", 1);
                msg.setData(msgBundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "MockupHomeTab2", "runnable_loadmoremockup",
                        e.getMessage(), 1, false, activity.activityState);
            }
            // Cleared after the message is sent, whether or not the load succeeded.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a MockupHomeActivity; this reference is used by every other method.
            activity = (MockupHomeActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "onAttach",
                    e.getMessage(), 0, true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both workers before the fragment goes, then passes code 1 to the activity's
            // banner handling; onPause passes 0 and onResume 2.
            stopThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "onDestroy",
                    e.getMessage(), 0, true, activity.activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "onPause",
                    e.getMessage(), 0, true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Each resume runs an unforced refresh, which also checks for a changed sign-in and
            // fetches only if the refresh period elapsed or a change time is newer.
            refreshMockups(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "onResume",
                    e.getMessage(), 0, true, activity.activityState);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.mockup_home_tab, container, false);

            // initializeViews finds the views and resets all state, loading the cache if signed
            // in; the method returns null if any step throws.
            initializeViews();
            initializeClicks();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "onCreateView",
                    e.getMessage(), 0, true, activity.activityState);
            return null;
        }
        return rootView;
    }

    public void loadMoreMockups() {
        try {
            // A page load starts only while no refresh or page load runs, and only if the paging
            // timestamp is older than the refresh period or older than a data change, user update
            // or cache time recorded by the activity.
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning()
                    && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp() > activity.getResources().getInteger(R.integer.serverurl_refresh))
                    || activity.dataChangeTracker.getLastChangeTime() > loadMoreState.getRefreshState().getTimestamp()
                    || activity.userRefresh.getLastUpdateTime() > loadMoreState.getRefreshState().getTimestamp()
                    || activity.userRefresh.getLastCacheTime() > loadMoreState.getRefreshState().getTimestamp())) {
                // While a page is loading or a duplicate is pending no thread starts; instead
                // loading is reset so a later call can start one.
                if (!loadMoreState.isLoading() && !loadMoreState.isPending()) {
                    // Both workers are stopped first so only one fetch at a time writes the
                    // mockups field.
                    ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    loadMoreState.setLoading(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "loadmore_mockup",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Reinitialize the fragment on user sign in or account changed
    public void reinitialize(boolean forceRefresh) {
        try {
            stopThreads();
            // The list is cleared to an empty adapter, hidden and covered by the spinner before
            // state is reset, so nothing from the previous account stays visible while
            // refreshMockups runs.
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            RecyclerView.Adapter<?> adapter = new MockupHomeTab2Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);
            // initializeVars must run before refreshMockups so lastSignInId already matches the
            // current user and the nested sign-in check in refreshMockups passes instead of
            // reinitializing again.
            initializeVars();
            refreshMockups(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "reinitialize",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }


    //Verify if the account is changed
    private boolean checkSignInChanged(boolean forceRefresh) {
        // Returns true when the user id is unchanged, so the caller may go on; returns false after
        // reinitialize has already started a refresh, so the caller does nothing more.
        boolean signInChanged = false;
        try {
            // A signed-out user is compared as an empty string, matching what initializeVars
            // stores.
            String userid = "";
            if (activity.accountManager.isSignedIn()) {
                userid = activity.accountManager.getUserId();
            }
            if (!lastSignInId.equals(userid)) {
                reinitialize(forceRefresh);
                signInChanged = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "check_lastsigninid",
                    e.getMessage(), 0, true, activity.activityState);
        }
        return !signInChanged;
    }

    //Stop the threads
    private void stopThreads() {
        try {
            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "destroy_threads",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Load the cached mockups
    private void loadCachedMockups() {
        try {
            TimestampedPreferences sharedPrefs = new TimestampedPreferences(activity, request.getPreferencesFile());
            String jsonmockups = sharedPrefs.getMockupJsonArray(request.getPreferencesKey());
            long timestamp = sharedPrefs.getTimestamp(request.getPreferencesKey());
            // The cache is used only if it is non-empty and newer than the last refresh; adopting
            // its timestamp then makes the refresh period count from when the cache was saved. The
            // layout updates even when parsing fails.
            if (jsonmockups != null && !jsonmockups.isEmpty() && timestamp > refreshState.getTimestamp()) {
                if (parseMockupJson(jsonmockups)) {
                    refreshState.setTimestamp(timestamp);
                }
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_cachemockup",
                    e.getMessage(), 1, false, activity.activityState);
        }
    }

    //Initialize the clicks
    private void initializeClicks() {
        try {
            //Refresh the home following mockups
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    // A pull forces a refresh, using the forced period, and asks the activity to
                    // resume its own threads.
                    refreshMockups(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "MockupHomeTab2", "onRefresh",
                            e.getMessage(), 2, true, activity.activityState);
                }
            });

            //Go to the sign in activity
            emptyText.setOnClickListener((view) -> {
                try {
                    // The empty text acts as a sign-in link only when signed out; when signed in,
                    // a tap does nothing.
                    if (!activity.accountManager.isSignedIn()) {
                        startActivity(new Intent(activity, SignInActivity.class));
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "MockupHomeTab2", "onClick",
                            e.getMessage(), 2, true, activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_click",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Update the layout
    private void updateLayout() {
        try {
            Parcelable recyclerState = null;
            // Always stops the spinner, then shows either the list or the empty message.
            swipeRefresh.setRefreshing(false);

            if (mockups != null && !mockups.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // The scroll position is saved before the adapter is replaced, since a new adapter
                // resets it, and restored after; the first layout has no position worth keeping.
                if (recyclerView.getLayoutManager() != null && firstLayoutDone) {
                    recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                RecyclerView.Adapter<?> adapter = new MockupHomeTab2Adapter(mockups, activity, this);
                recyclerView.setAdapter(adapter);

                if (!firstLayoutDone) {
                    firstLayoutDone = true;
                    // On first display the list is scrolled to the top after a 100 ms delay.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (recyclerState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
                }
            } else {
                RecyclerView.Adapter<?> adapter = new MockupHomeTab2Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);

                emptyText.setVisibility(View.VISIBLE);
                // Signed in shows the empty-list text; signed out shows the prompt to sign in.
                if (activity.accountManager.isSignedIn()) {
                    emptyText.setText(getResources().getText(R.string.mockup_empty));
                } else {
                    emptyText.setText(getResources().getText(R.string.mockup_emptyfriends_signin));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_layout",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Parse the json array to create a list of mockups
    private boolean parseMockupJson(String jsonmockups) {
        try {
            // Replaces mockups with a new list holding every parsed item, without the validity
            // check appendMockupJson uses; an empty array yields an empty list and still returns
            // true. Returns false for null or empty text or when parsing throws.
            if (jsonmockups != null && !jsonmockups.isEmpty()) {
                JSONArray jsonarray = new JSONArray(jsonmockups);
                mockups = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject obj = jsonarray.getJSONObject(i);
                    Mockup mockup = activity.mockupUtility.parseMockup(obj, null);
                    mockups.add(mockup);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_mockupjsonarray",
                    e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    //Initialize mockup request
    private void initializeRequest() {
        try {
            request = new RequestBuilder(activity);

            // Each fetch clones these base parameters and adds its own limit, and lastlimit for
            // pages.
            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/get_followingmockup"));
            request.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));

            request.setPreferencesFile(getResources().getString(R.string.sharedpreferences_mockuptab_file));
            // The sort order is appended to the preferences key, so each sort order has its own
            // cache entry; the same order is sent as the order parameter.
            request.setPreferencesKey(getResources().getString(R.string.sharedpreferences_mockuptab2_key) + activity.sortOrder);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_mockupvars",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Initialize variables
    private void initializeVars() {
        try {
            if (activity.accountManager.isSignedIn()) {
                lastSignInId = activity.accountManager.getUserId();
            } else {
                lastSignInId = "";
            }

            // All fetch state is replaced with new objects, so the states of stopped threads are
            // no longer the ones checked.
            mockups = null;
            refreshThread = null;
            refreshState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            cacheLoadPending = false;

            // The request is built before loadCachedMockups because the cache file and key come
            // from it; when signed out, no request is built and only the sign-in prompt is shown.
            if (activity.accountManager.isSignedIn()) {
                initializeRequest();
                loadCachedMockups();
            } else {
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_signinvar",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Initialize the views
    private void initializeViews() {
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_mockuphometab);
            // The spinner shows from the start and is stopped by updateLayout.
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_mockuphometab);
            recyclerView.setHasFixedSize(true);
            // Item animations are off, since the adapter is replaced on every update.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.mockupUtility.createLayoutManager());
            // Reset so the first filled layout scrolls to the top.
            firstLayoutDone = false;

            emptyText = rootView.findViewById(R.id.textviewempty_mockuphometab);

            initializeVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "initialize_var",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Merge the old json array with the next json page array
    private boolean appendMockupJson(String jsonmockups) {
        try {
            // Needs an existing list to append to; returns false for a null list, empty input or
            // when parsing throws.
            if (mockups != null && jsonmockups != null && !jsonmockups.isEmpty()) {
                JSONArray jsonarray = new JSONArray(jsonmockups);
                // A copy is filled so the list held by the live adapter is not changed off the main thread.
                ArrayList<Mockup> loadMoreMockups = new ArrayList<>(mockups);
                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject obj = jsonarray.getJSONObject(i);
                    Mockup mockup = activity.mockupUtility.parseMockup(obj, null);
                    // Items failing isValidMockup are skipped without marking anything.
                    if (activity.mockupUtility.isValidMockup(mockup)) {
                        //Check if mockup is already in list
                        for (int j = 0; j < loadMoreMockups.size(); j++) {
                            Mockup m = loadMoreMockups.get(j);
                            // Any existing item whose getMockupId() equals the new one's marks the
                            // page as pending. Items added earlier from this page stay in the
                            // list.
                            if (activity.mockupUtility.isValidMockup(m) && m.getMockupId().equals(mockup.getMockupId())) {
                                loadMoreState.setPending(true);
                            }
                        }

                        // On the first duplicate the copy becomes the list and false is returned,
                        // leaving pending set for the handler. Example: list ids 1, 2, 3 and a
                        // page of 4, 5, 3 give a list of 1 to 5 with pending set.
                        if (loadMoreState.isPending()) {
                            mockups = loadMoreMockups;
                            return false;
                        }

                        loadMoreMockups.add(mockup);
                    }
                }
                // With no duplicate, every valid item is appended and the caller caches the merged
                // list.
                mockups = loadMoreMockups;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "loadmore_mockupjsonarray",
                    e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    //Start refreshing the home following mockups
    private void refreshMockups(boolean forceRefresh) {
        try {
            // Continues only if the sign-in is unchanged; on a change, reinitialize has already
            // refreshed.
            if (checkSignInChanged(forceRefresh)) {
                if (activity.accountManager.isSignedIn()) {
                    int refreshPeriod;
                    // A forced refresh, from a pull or a forced reinitialize, is measured against
                    // its own configured period.
                    if (forceRefresh) {
                        refreshPeriod = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        refreshPeriod = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (cacheLoadPending) {
                        cacheLoadPending = false;
                        loadCachedMockups();
                    }

                    // Fetches only when no refresh runs and either the chosen period has elapsed
                    // since the last refresh or the activity recorded a data change, user update
                    // or cache time after it. Example: with a period of 60000 ms and the last
                    // refresh 90000 ms ago, a fetch starts.
                    if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getTimestamp() > refreshPeriod) || activity.dataChangeTracker.getLastChangeTime() > refreshState.getTimestamp()
                            || activity.userRefresh.getLastUpdateTime() > refreshState.getTimestamp() || activity.userRefresh.getLastCacheTime() > refreshState.getTimestamp())) {
                        ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        refreshThread = new Thread(buildFetchTask(forceRefresh));
                        refreshThread.start();
                        // Returning leaves the spinner on until refreshHandler calls updateLayout.
                        return;
                    }
                }

                // When no fetch starts, a forced refresh still needs its spinner stopped.
                if (forceRefresh) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "resume_threads",
                    e.getMessage(), 0, true, activity.activityState);
        }
    }

    //Fetch the mockups from the server
    private boolean fetchMockups(boolean forceRefresh) {
        try {
            int limit;
            // A forced refresh of a list already longer than the scroll limit asks for the whole
            // current length, so paged-in items are reloaded too. Example: scroll limit 20 and 45
            // items shown: forced asks for 45, unforced for 20.
            if (mockups != null && mockups.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) {
                limit = mockups.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<RequestParam> params = request.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonmockups = activity.serverRequest.executeRequest(params, true);
            if (jsonmockups != null && !jsonmockups.isEmpty()) {
                if (parseMockupJson(jsonmockups)) {
                    // The raw response is saved only after it parsed, so the cache holds the same
                    // array the list came from.
                    saveMockupJson(jsonmockups);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "run_initializemockup",
                    e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    //Fetch more mockups from the server
    private boolean fetchMoreMockups() {
        try {
            if (mockups != null && !mockups.isEmpty()) {
                ArrayList<RequestParam> params = request.clone().getParams();
                // lastlimit sends the current item count as the offset of the next page, and limit
                // the page size.
                params.add(new RequestParam("lastlimit", String.valueOf(mockups.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonmockups = activity.serverRequest.executeRequest(params, true);
                if (jsonmockups != null && !jsonmockups.isEmpty()) {
                    if (appendMockupJson(jsonmockups)) {
                        // The whole merged list is cached rather than the response, which holds
                        // only one page.
                        saveCachedMockups();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "run_loadmoremockup",
                    e.getMessage(), 1, false, activity.activityState);
        }
        return false;
    }

    //Build the fetch mockups task
    private Runnable buildFetchTask(boolean forceRefresh) {
        // One attempt, then one retry after the configured sleep; the result is posted as action 0
        // or 1 to refreshHandler, and the running flag is cleared afterwards even on failure.
        return () -> {
            Bundle msgBundle = new Bundle();
            Message msg = Message.obtain();
            try {
                refreshState.setRunning(true);
                if (fetchMockups(forceRefresh)) {
                    msgBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchMockups(forceRefresh)) {
                        msgBundle.putInt("action", 0);
                    } else {
                        msgBundle.putInt("action", 1);
                    }
                }
                msg.setData(msgBundle);
                refreshHandler.sendMessage(msg);
            } catch (Exception e) {
                msgBundle.putInt("action", 1);
                msg.setData(msgBundle);
                refreshHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "MockupHomeTab2", "runnable_initializemockup",
                        e.getMessage(), 1, false, activity.activityState);
            }
            refreshState.setRunning(false);
        };
    }

    //Save the mockups in a json array cache
    private void saveCachedMockups() {
        try {
            if (mockups != null) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < mockups.size(); i++) {
                    // Each item is turned back into JSON through mockupUtility, so the cache holds
                    // the whole merged list in the same array form as a server response.
                    JSONObject jsonobj = activity.mockupUtility.toJson(mockups.get(i));
                    jsonarray.put(jsonobj);
                }

                // Written under the same file and key as saveMockupJson, so loadCachedMockups
                // reads either form.
                TimestampedPreferences sharedPrefs = new TimestampedPreferences(activity, request.getPreferencesFile());
                sharedPrefs.putMockupJsonArray(request.getPreferencesKey(), jsonarray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "update_cachemockup",
                    e.getMessage(), 1, false, activity.activityState);
        }
    }

    //Save the server json response in the cache
    private void saveMockupJson(String jsonmockups) {
        try {
            // Stores the response text as received; null or empty text is not stored, so an older
            // cache stays.
            if (jsonmockups != null && !jsonmockups.isEmpty()) {
                TimestampedPreferences sharedPrefs = new TimestampedPreferences(activity, request.getPreferencesFile());
                sharedPrefs.putMockupJsonArray(request.getPreferencesKey(), jsonmockups);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "MockupHomeTab2", "update_cachemockup",
                    e.getMessage(), 1, false, activity.activityState);
        }
    }
}

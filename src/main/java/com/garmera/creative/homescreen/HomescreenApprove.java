/*
 * Shows signed-in admins and reviewers the list of homescreens awaiting approval, lets them page
 * through it and lets them delete every pending approval at once. Startup fills the list from a
 * cached JSON copy, then onResume and pull-to-refresh start a background full load. Scrolling can
 * start a second worker that appends further pages. A third worker runs the two delete requests.
 * Each worker posts a Bundle whose "action" is 0 for success or 1 for failure to its own
 * main-looper Handler, which updates the shared list state and redraws the RecyclerView.
 */
package com.garmera.creative.homescreen;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.ScreenTracker;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.RequestParam;
import app.http.RequestService;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import app.session.SignInManager;

import app.item.WallpaperRefresh;

public class HomescreenApprove extends AppCompatActivity {

    /**
     * Passed in the same argument position to ErrorLogger.logError from most UI paths; network,
     * parse and cache paths pass the literal 1 there, and remove and click paths pass 2.
     */
    private final int THIS_ACTIVITY = 0;

    /**
     * Builds the RecyclerView layout manager, converts cards to and from JSON and decides whether
     * a card is valid; it is created in initializeView before anything uses it.
     */
    public HomescreenUtility homescreenConverter;
    private SettingsPreferences themeManager;
    private SignInManager signinSession;
    private RequestService httpClient;
    /**
     * Both expose getLastEditRefresh, which is compared with this screen's last refresh times so a
     * newer edit forces a reload or a further load-more.
     */
    private HomescreenRefresh homescreenUpdates;
    private WallpaperRefresh wallpaperRefresh;

    /**
     * Template holding the request body for the approval list and the preferences file and key
     * under which the fetched JSON is cached; it is cloned per request so the per-request limit
     * parameters are never added to it.
     */
    private RequestBuilder requestBuilder;
    /**
     * Shares the list's preferences file but has its own key; only that key is used, in
     * updateCache, to store the current item count as a string.
     */
    private RequestBuilder checkPrefs;

    private Thread initThread;
    /**
     * Running flag and last-success time of the full load; resumeThreads and loadMoreHomescreen
     * read both to decide whether a worker may start.
     */
    public RefreshState refreshState;

    private Thread loadMoreThread;
    /**
     * Holds its own RefreshState for paging plus the failed and duplicate flags; initHandler
     * replaces it after every successful full load, which resets all of them.
     */
    private LoadMoreState loadMoreState;

    private Thread removeThread;
    private ProgressDialog progressDialog;

    /**
     * False until a non-empty list has been shown once; initializeLayout uses it to choose between
     * scrolling to the top and restoring the previous scroll position.
     */
    private boolean layoutInitialized;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyTextView;

    /**
     * Set to 0 in onCreate, onStart and onResume, 1 in onPause and onStop and 2 in onDestroy;
     * passed to every error log and checked before dialogs, progress and toasts are shown.
     */
    public int lifecycleState;

    /**
     * Null until a parse succeeds. parseHomescreens replaces it and parseMoreHomescreens appends
     * to it, both from worker threads. The handlers and the adapter read it on the main thread.
     */
    private ArrayList<HomescreenCard2> homescreens;
    private RecyclerView recyclerView;

    /**
     * Sign-in id captured when the per-user state was last built; checkSigninId compares it with
     * the current id on each resume.
     */
    private String lastSigninId;
    /**
     * Set true whenever per-user state is rebuilt so the next resumeThreads fetches no matter how
     * fresh the cache looks; initHandler clears it after any full-load result.
     */
    private boolean reloadNeeded;

    /**
     * ThemeUtility is given the layout first because initializeView looks views up by id.
     * initializeClick comes second because it attaches listeners to swipeRefresh, which
     * initializeView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.approve_homescreen);

            initializeView();
            initializeClick();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onCreate", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

    }

    /**
     * The delete-all item is inflated only while the list has entries. initializeLayout calls
     * invalidateOptionsMenu after every redraw, so the item appears or disappears as loads and
     * removals change the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            if (!(homescreens == null || homescreens.isEmpty())) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.toolbar_menu_homescreen_approve, menu);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onCreateOptionsMenu", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        return true;
    }

    /**
     * The state becomes 2 before cleanup so errors logged while stopping the workers carry the
     * destroyed state. All three workers are stopped before the sign-in session is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;

            destroyThreads();
            signinSession.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onDestroy", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        super.onDestroy();
    }

    /**
     * The toolbar up arrow leaves to home, as back does, and the delete item only opens a
     * confirmation; every item still reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
            else if (item.getItemId() == R.id.action_delete)
            {
                showRemoveDialog();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the screen as not in the foreground; onStop sets the same value.
     */
    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onPause", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        super.onPause();
    }

    /**
     * Each return to the screen re-checks, without forcing, whether a reload is due, so the data
     * is refetched only when reloadNeeded is set, the refresh interval has passed or an edit
     * happened since the last load.
     */
    @Override
    public void onResume() {
        try
        {
            lifecycleState = 0;

            resumeThreads(false);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onResume", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onStart", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        super.onStart();
    }
    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "onStop", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        super.onStop();
    }

    public void surtic() { }

    /**
     * Runs when the signed-in id has changed. It stops all workers, shows the spinner over an
     * empty, hidden list and hides the empty text. It then rebuilds the per-user state, which
     * leaves to home if the new user lacks the role, and resumes loading with the caller's force
     * value. Once initializeSigninVars has stored the new id, the checkSigninId call inside
     * resumeThreads finds a match and goes on to fetch.
     */
    private void reinitialize(boolean force) {
        try {
            destroyThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(homescreenConverter.createLayoutManager());

            HomescreenApproveAdapter myAdapter = new HomescreenApproveAdapter(new ArrayList<HomescreenCard2>(), this);
            recyclerView.setAdapter(myAdapter);

            recyclerView.setVisibility(android.widget.RelativeLayout.INVISIBLE);
            emptyTextView.setVisibility(android.widget.LinearLayout.GONE);

            initializeSigninVars();

            resumeThreads(force);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "reinitialize", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Creates the helpers before the views, because the views use them: createLayoutManager needs
     * homescreenConverter. initializeSigninVars runs last because reading the cache can call
     * initializeLayout, which needs swipeRefresh, recyclerView and emptyTextView already found.
     * The item animator is removed so the frequent adapter swaps in initializeLayout redraw
     * without animation.
     */
    private void initializeView() {
        try
        {
            themeManager = new SettingsPreferences(this);

            signinSession = new SignInManager(this);

            httpClient = new RequestService(this);

            homescreenConverter = new HomescreenUtility(this);

            progressDialog = new ProgressDialog(this, themeManager);

            lifecycleState = 0;

            Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_approvehomescreen);
            this.setSupportActionBar(toolBar);
            this.setTitle(R.string.homescreens);
            if (this.getSupportActionBar() != null)
            {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
            }

            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_approvehomescreen);
            swipeRefresh.setRefreshing(true);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview_approvehomescreen);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(homescreenConverter.createLayoutManager());
            layoutInitialized = false;

            emptyTextView = (TextView) findViewById(R.id.textviewempty_approvehomescreen);

            homescreenUpdates = new HomescreenRefresh(this);
            wallpaperRefresh = new WallpaperRefresh(this);

            initializeSigninVars();

            ScreenTracker tracker = new ScreenTracker(this);
            tracker.trackScreen("HomescreenApprove");
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_var", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Only admins and reviewers get past this point; anyone else is sent home. For them, every
     * per-user field is reset: the list becomes null, both state objects are new, the worker
     * references are dropped and reloadNeeded is set. initializeVars must run before
     * initializeCache because the cache read uses the preferences file and key held by
     * requestBuilder.
     */
    private void initializeSigninVars() {
        try
        {
            if (signinSession.isSignedIn() && (signinSession.isAdmin() || signinSession.isReviewer())) {
                lastSigninId = signinSession.getSigninId();

                homescreens = null;

                initThread = null;
                refreshState = new RefreshState();

                loadMoreThread = null;
                loadMoreState = new LoadMoreState();

                removeThread = null;

                reloadNeeded = true;

                initializeVars();
                initializeCheckVars();
                initializeCache();
            }
            else {
                FinishUtility.finishToHome(this);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_signinvar", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * The request body names the server action that returns the pending approvals; the preferences
     * file and key name where that response is cached.
     */
    private void initializeVars() {
        try {
            requestBuilder = new RequestBuilder(this);
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_approvehomescreen"));
            requestBuilder.setPreferencesFile(getResources().getString(R.string.sharedpreferences_homescreenapprove_file));
            requestBuilder.setPreferencesKey(getResources().getString(R.string.sharedpreferences_homescreenapprove_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_homescreenapprovevars", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }
    /**
     * Only the key set here is ever read, to store the item count next to the cached list.
     */
    private void initializeCheckVars() {
        try
        {
            checkPrefs = new RequestBuilder(this);
            checkPrefs.setPreferencesFile(getResources().getString(R.string.sharedpreferences_homescreenapprove_file));
            checkPrefs.setPreferencesKey(getResources().getString(R.string.sharedpreferences_homescreenapprovecheck_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_homescreenapprovecheckvars", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Starts a full load only when no full load is running and one of these holds: reloadNeeded is
     * set, the time since the last success exceeds the interval, or an edit elsewhere is newer
     * than it. force picks the forced-refresh interval instead of the normal one. For example,
     * with the last success at 1,000,000 ms and the time now at 1,050,000 ms, 50,000 ms have
     * elapsed, so a reload starts only if the chosen interval is under 50,000. When the sign-in id
     * changed, checkSigninId has already rebuilt and resumed, and this call does nothing more.
     */
    private void resumeThreads(boolean force) {
        try
        {
            if (checkSigninId(force))
            {
                if(signinSession.isSignedIn() && (signinSession.isAdmin() || signinSession.isReviewer())) {

                    int refresh;
                    if (force) {
                        refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else {
                        refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (!refreshState.isRunning() && (reloadNeeded || System.currentTimeMillis() - refreshState.getLastRefresh() > refresh
                            || homescreenUpdates.getLastEditRefresh() > refreshState.getLastRefresh() || wallpaperRefresh.getLastEditRefresh() > refreshState.getLastRefresh())) {
                        // Any running full load or load-more is stopped first, so only one worker
                        // at a time writes the list.
                        ThreadHelper.stopThread(this, initThread, initHandler, refreshState);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        // The runnable gets false even on pull-to-refresh, so this path requests
                        // the base page size; only the duplicate case in loadMoreHandler passes
                        // true.
                        initThread = new Thread(buildInitRunnable(false));
                        initThread.start();
                    }
                    else if (force) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
                else {
                    FinishUtility.finishToHome(this);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "resume_threads", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Each worker is stopped together with its handler and state; the remove worker has no state
     * object, so null is passed.
     */
    private void destroyThreads() {
        try
        {
            ThreadHelper.stopThread(this, initThread, initHandler, refreshState);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
            ThreadHelper.stopThread(this, removeThread, removeHandler, null);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "destroy_threads", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * The cached list is used only when its stored timestamp is newer than the last recorded
     * refresh. On a successful parse that timestamp becomes the last refresh, so the interval
     * check treats the cache as fresh. reloadNeeded is still true at this point, so the first
     * resume fetches from the server anyway. If parsing throws partway, the list keeps the items
     * read so far and the timestamp is not adopted.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences preferences = new TimestampedPreferences(this, requestBuilder.getPreferencesFile());
            String homescreensString = preferences.getString(requestBuilder.getPreferencesKey());
            long cacheTimestamp = preferences.getTimestamp(requestBuilder.getPreferencesKey());

            if (!(homescreensString == null || homescreensString.isEmpty())) {
                if (cacheTimestamp > refreshState.getLastRefresh()) {
                    if (parseHomescreens(homescreensString)) {
                        refreshState.setLastRefresh(cacheTimestamp);
                    }

                    initializeLayout();
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_cachehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Called from the load-more and remove workers after they change the list. It re-serializes
     * the whole in-memory list and stores the item count under the check key, so an emptied list
     * is written as an empty JSON array with a count of "0". A null list writes nothing.
     */
    private void updateCache() {
        try {
            if (homescreens != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < homescreens.size(); i++)
                {
                    jsonArray.put(homescreenConverter.toJson(homescreens.get(i)));
                }

                TimestampedPreferences preferences = new TimestampedPreferences(this, requestBuilder.getPreferencesFile());
                preferences.putString(requestBuilder.getPreferencesKey(), jsonArray.toString());
                preferences.putString(checkPrefs.getPreferencesKey(), String.valueOf(homescreens.size()));
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "update_cachehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Stores the full-load response text unchanged, after fetchHomescreens has parsed it. Unlike
     * updateCache, it leaves the count key untouched, and an empty response is never written.
     */
    private void writeCache(String httpResponse) {
        try {
            if (!(httpResponse == null || httpResponse.isEmpty()))
            {
                TimestampedPreferences preferences = new TimestampedPreferences(this, requestBuilder.getPreferencesFile());
                preferences.putString(requestBuilder.getPreferencesKey(), httpResponse);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "update_cachehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Always stops the spinner and refreshes the menu. With entries, it wraps the current list in
     * a new adapter. Before the swap it saves the layout manager's scroll state so appended pages
     * do not jump the view to the top. On the first non-empty display it instead scrolls to
     * position 0 after a 100 ms post, once the new adapter is attached. With no entries it shows
     * an empty adapter and the empty-text view.
     */
    private void initializeLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if (!(homescreens == null || homescreens.isEmpty())) {

                recyclerView.setVisibility(android.widget.RelativeLayout.VISIBLE);
                emptyTextView.setVisibility(android.widget.LinearLayout.GONE);

                Parcelable savedPosition = null;
                if (recyclerView.getLayoutManager() != null && layoutInitialized) {
                    savedPosition = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                HomescreenApproveAdapter myAdapter = new HomescreenApproveAdapter(homescreens, this);
                recyclerView.setAdapter(myAdapter);

                if (!layoutInitialized) {
                    layoutInitialized = true;

                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(0);
                    }, 100);
                }
                else {
                    if (savedPosition != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(savedPosition);
                    }
                }

            }
            else {
                HomescreenApproveAdapter myAdapter = new HomescreenApproveAdapter(new ArrayList<HomescreenCard2>(), this);
                recyclerView.setAdapter(myAdapter);

                recyclerView.setVisibility(android.widget.RelativeLayout.INVISIBLE);
                emptyTextView.setVisibility(android.widget.LinearLayout.VISIBLE);
            }

            invalidateOptionsMenu();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_layout", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Back leaves to home, the same as the toolbar up arrow. Pull-to-refresh calls resumeThreads
     * with force set, which also turns the spinner off when no load is due.
     */
    private void initializeClick() {
        try
        {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(HomescreenApprove.this);
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_click", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Runs on the main thread with the full-load result. On success it records the current time
     * and replaces loadMoreState, which clears the failed and duplicate flags and restarts paging
     * timing for the new list. On failure it only logs and leaves the last refresh unchanged, so a
     * later resume retries once the interval has passed. Either way the list is redrawn and
     * reloadNeeded is cleared.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                if (action == 0)
                {
                    refreshState.setLastRefresh(System.currentTimeMillis());
                    loadMoreState = new LoadMoreState();
                }
                else if (action == 1)
                {
                    new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_initializehomescreenapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                }

                initializeLayout();
                reloadNeeded = false;
            }
            catch (Exception e) {
                new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_initializehomescreenapprove", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The running flag is set inside the worker and cleared at the end even after an exception.
     * The fetch is tried once; if it fails, the worker sleeps for the configured time and tries
     * once more, then reports 0 or 1. An exception, such as an interrupt during the sleep, reports
     * 1 and is logged.
     */
    private Runnable buildInitRunnable(final boolean force) {

        return () -> {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                refreshState.setRunning(true);

                if (fetchHomescreens(force))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchHomescreens(force)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                initHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenApprove", "runnable_initializehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
            }

            refreshState.setRunning(false);
        };
    }

    /**
     * Runs on the worker thread. The template is cloned so the limit added here stays out of
     * requestBuilder. Example: with a scroll limit L and 3L items already loaded, a forced call
     * asks for 3L items, while an unforced call asks for L. It returns false on an empty response,
     * a parse failure or an exception. Only a parsed response is cached.
     */
    private boolean fetchHomescreens(boolean force) {
        try {
            int limit;

            //When there are more than limit homescreens, then load them all
            if (!(homescreens == null || homescreens.isEmpty()) && homescreens.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) {
                limit = homescreens.size();
            }
            else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<RequestParam> params = requestBuilder.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String httpResponse = httpClient.executeRequest(params, true);
            if (!(httpResponse == null || httpResponse.isEmpty()) && parseHomescreens(httpResponse)) {
                writeCache(httpResponse);
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "run_initializehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Expects a top-level JSON array and replaces the list with a new one before filling it. The
     * null second argument is passed to fromJson as is. Unlike the load-more parser, it adds every
     * element without a validity check. A text of "[]" returns true with an empty list, which
     * shows the empty view. A null or empty text returns false and leaves the list untouched.
     */
    private boolean parseHomescreens(String jsonHttpResponse) {
        try {
            if (!(jsonHttpResponse == null || jsonHttpResponse.isEmpty()))
            {
                JSONArray jsonArray = new JSONArray(jsonHttpResponse);

                this.homescreens = new ArrayList<HomescreenCard2>();

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HomescreenCard2 homescreenCard = homescreenConverter.fromJson(jsonObject, null);
                    homescreens.add(homescreenCard);
                }

                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "initialize_homescreenapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Runs on the main thread with a load-more result. failed is set first and cleared only when a
     * success leaves a non-empty list. When a page adds fewer items than the scroll limit, paging
     * is stamped as refreshed, so another load-more waits a full interval. Example: 20 items
     * before, 27 after and a limit of 10 gives 7 < 10, so it is stamped. A failure caused by a
     * duplicate id restarts a forced full load, which requests the whole current size; its success
     * then replaces loadMoreState and clears the duplicate flag.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                loadMoreState.setFailed(true);

                if (action == 0)
                {
                    if (!(homescreens == null || homescreens.isEmpty()))
                    {
                        int homescreenSizeBefore = bundle.getInt("homescreenapprovesizebefore");

                        if ((homescreens.size() - homescreenSizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            loadMoreState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                        }

                        loadMoreState.setFailed(false);
                    }

                }
                else if (action == 1)
                {
                    if (loadMoreState.isDuplicateFound()) {
                        ThreadHelper.stopThread(HomescreenApprove.this, initThread, initHandler, refreshState);
                        ThreadHelper.stopThread(HomescreenApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        initThread = new Thread(buildInitRunnable(true));
                        initThread.start();
                    }
                    else {
                        new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_loadmorehomescreenapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                    }
                }

                initializeLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_loadmorehomescreenapprove", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Starts a page only when neither worker is running and either the paging interval has passed
     * or an edit is newer than the last page. If the last page failed or a duplicate was found,
     * this call only clears failed and fetches nothing. After a failure, one call is spent
     * resetting before paging resumes. The duplicate flag is not cleared here; only the full load
     * started by loadMoreHandler replaces it.
     */
    public void loadMoreHomescreen() {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)
                    || homescreenUpdates.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefresh() || wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefresh())) {

                if (!loadMoreState.isFailed() && !loadMoreState.isDuplicateFound()) {
                    ThreadHelper.stopThread(this, initThread, initHandler, refreshState);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else {
                    loadMoreState.setFailed(false);
                }
            }
        }
        catch (Exception e){
            new ErrorLogger().logError(this, "HomescreenApprove", "loadmore_homescreenapprove", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * Captures the list size before fetching so the handler can count how many items the page
     * added. When the list is null, no message is posted and only the running flag is cleared. A
     * duplicate skips the retry and reports 1 at once so the handler can start the full reload;
     * any other failure gets one retry after the configured sleep.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);
                if (homescreens != null) {

                    int homescreenSize = homescreens.size();

                    if (fetchMoreHomescreens())
                    {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreenapprovesizebefore", homescreenSize);
                    }
                    else if (!loadMoreState.isDuplicateFound()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreHomescreens())
                        {
                            bundle.putInt("action", 0);
                            bundle.putInt("homescreenapprovesizebefore", homescreenSize);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else {
                        bundle.putInt("action", 1);
                    }

                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);

                new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "runnable_loadmorehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Asks for the next page by offset: lastlimit is the current size and limit is the scroll
     * limit, so with 20 items loaded the server is asked for up to one limit's worth of items
     * after the first 20. An empty or null list sends no request and returns false. The cache is
     * rewritten only when the page parsed without a duplicate.
     */
    private boolean fetchMoreHomescreens() {
        try {

            if (!(homescreens == null || homescreens.isEmpty())) {
                ArrayList<RequestParam> params = requestBuilder.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(homescreens.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String httpResponse = httpClient.executeRequest(params, true);

                if (!(httpResponse == null || httpResponse.isEmpty()) && parseMoreHomescreens(httpResponse)) {
                    updateCache();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "run_loadmorehomescreenapprove", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Skips cards that fail isValid. Each remaining card is compared by id with every valid card
     * already in the list. On the first match, the duplicate flag is set and false is returned at
     * once. Cards appended before that match stay in the list, but the cache is not rewritten. If
     * the duplicate flag was already set on entry, the first valid card also returns false. A page
     * of only invalid cards returns true without adding anything.
     */
    private boolean parseMoreHomescreens(String jsonHttpResponse) {
        try {
            if (!(homescreens == null || jsonHttpResponse == null || jsonHttpResponse.isEmpty()))
            {
                boolean found;

                JSONArray jsonArray = new JSONArray(jsonHttpResponse);

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HomescreenCard2 homescreenCard = homescreenConverter.fromJson(jsonObject, null);
                    if (homescreenConverter.isValid(homescreenCard)) {
                        found = false;

                        for (int j = 0; j < homescreens.size(); j++) {
                            HomescreenCard2 itemNew = homescreens.get(j);
                            if (homescreenConverter.isValid(itemNew)) {
                                if (itemNew.getId().equals(homescreenCard.getId())) {
                                    found = true;
                                }
                            }
                        }

                        if (found) {
                            loadMoreState.setDuplicateFound(true);
                        }

                        if (!loadMoreState.isDuplicateFound()) {
                            homescreens.add(homescreenCard);
                        }
                        else {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "loadmore_homescreenapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * The dialog is built only when the lifecycle value passes BinaryUtility.isZeroOrOne, which is
     * not passed 2 until onDestroy. The dialog style follows the dark-mode setting. Confirming
     * starts the removal worker before dismissing; cancelling only dismisses.
     */
    private void showRemoveDialog() {
        try
        {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                AlertDialog.Builder builder;

                if (themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.delete_all));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            removeHomescreenApprove();
                            dialog.dismiss();
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }
                    }
                });

                builder.show();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "show_removehomescreendialog", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }
    }

    /**
     * The progress dialog is shown only for the same lifecycle check. Any previous remove worker
     * is stopped before a new one starts, so only one removal runs at a time.
     */
    private void removeHomescreenApprove() {
        try {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "HomescreenApprove", "remove_homescreenapprove", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Uses the same pattern of one retry after the configured sleep as the other workers, but
     * keeps no running flag. A retry runs removeAllHomescreens again from its first request. Every
     * outcome, including an exception, posts a result, so removeHandler always gets a chance to
     * dismiss the progress dialog.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try
            {
                if (removeAllHomescreens())
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeAllHomescreens()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                removeHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeHandler.sendMessage(msg);

                new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "runnable_removehomescreenapprove", e.getMessage(), 2, false, lifecycleState);
            }
        }
    };

    /**
     * Sends two requests in order: the homescreen approval removal, then the wallpaper approval
     * removal, which is sent only after the first reports success. The local list and its cache
     * are emptied right after the first success, before the second request. If only the second
     * fails, the cache still reads as empty. The method returns true only when both succeed.
     */
    private boolean removeAllHomescreens() {
        try {
            RequestBuilder approveRequest = new RequestBuilder(this);
            approveRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/remove_approvehomescreen"));

            String approveResponse = httpClient.executeRequest(approveRequest.getParams(), true);

            if (!(approveResponse == null || approveResponse.isEmpty())) {
                if (httpClient.isSuccessResponse(approveResponse)) {
                    homescreens = new ArrayList<>();

                    updateCache();

                    //Remove the wallpaper approves
                    RequestBuilder wallpaperRequest = new RequestBuilder(this);
                    wallpaperRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/remove_approvehomescreenwallpaper"));

                    String wallpaperResponse = httpClient.executeRequest(wallpaperRequest.getParams(), true);
                    if (!(wallpaperResponse == null || wallpaperResponse.isEmpty())) {
                        if (httpClient.isSuccessResponse(wallpaperResponse)) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "run_removehomescreenapprove", e.getMessage(), 2, false, lifecycleState);
        }

        return false;
    }

    /**
     * The progress dialog is dismissed for both outcomes. On success, a toast is shown while the
     * lifecycle check passes and the screen leaves to home. On failure the error is logged and the
     * screen stays, still showing its last list.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                progressDialog.dismiss();

                if (action == 0)
                {
                    if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                        Toast.makeText(HomescreenApprove.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    }

                    FinishUtility.finishToHome(HomescreenApprove.this);
                }
                else if (action == 1) {
                    new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_removehomescreenapprove", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                }

            }
            catch (Exception e) {
                new ErrorLogger().logError(HomescreenApprove.this, "HomescreenApprove", "handler_removehomescreenapprove", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * A signed-out session counts as the id "". On a mismatch, reinitialize rebuilds the state and
     * resumes loading itself, so false tells resumeThreads to do nothing more. If lastSigninId was
     * never set because the user lacked the role, equals throws; the exception is logged and true
     * is returned, and resumeThreads then repeats the role check and leaves to home.
     */
    private boolean checkSigninId(boolean force) {
        try {
            String nowSigninId = "";
            if (signinSession.isSignedIn()) {
                nowSigninId = signinSession.getSigninId();
            }

            if (!lastSigninId.equals(nowSigninId)) {
                reinitialize(force);
                return false;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenApprove", "check_lastsigninid", e.getMessage(), THIS_ACTIVITY, true, lifecycleState);
        }

        return true;
    }
}

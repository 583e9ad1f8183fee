/*
 * Shows the users who liked one ringtone, which is read from the launching intent's extras;
 * without a valid ringtone the screen finishes to home. Cached JSON is shown first. A worker
 * thread then fetches the first page over HTTP, retrying once after a pause, and posts an "action"
 * code to a main-looper handler that redraws the list through updateLayout. loadMoreLikes appends
 * further pages on a second worker, and a duplicate user id in a page triggers a full forced
 * reload instead. The workers and handlers share likesList, cacheState and loadMoreState, and each
 * new worker start first destroys both threads through ThreadHelper.
 */
package com.garmera.creative.ringtones;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import ads.BannerViewHolder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import app.request.RequestBuilder;

import app.http.RequestParam;
import app.http.RequestService;

import ringtones.Ringtone;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtonesLikesActivity extends AppCompatActivity {

    private RingtonesUtility ringtonesUtility;
    public UserUtility userUtility;
    private SignInManager signInManager;

    private RingtonesLikesAdapter likesAdapter;
    private RequestService httpRequester;
    public RecyclerView recyclerView;
    private TextView emptyTextView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Raw list of User objects built from the JSON responses; null until a cache read or fetch
     * succeeds. parseLikesJson replaces it as a whole and parseLoadMoreJson appends to it, on the
     * worker threads as well as on the main thread.
     */
    private ArrayList likesList;

    private Ringtone ringtone;

    /**
     * Both refresh objects' getLastRefresh and getLastUpdate values are compared with the stored
     * refresh times in resumeThreads and loadMoreLikes; any value newer than the last fetch makes
     * a fetch due regardless of the interval.
     */
    public RingtoneRefresh likesTimestamps;
    public UserRefresh userTimestamps;

    /**
     * Holds the base request parameters and the cache file and key for this ringtone; callers
     * clone it before adding paging parameters so the base set stays unchanged.
     */
    public RequestBuilder requestBuilder;
    private Thread initialThread;
    /**
     * Running flag and last refresh time of the first-page fetch; the refresh time is also set
     * from the cache timestamp, so a recent cache delays the network fetch.
     */
    public RefreshState cacheState;
    /**
     * False until the first non-empty list is drawn; after that, redraws keep the scroll position
     * instead of scrolling to the top.
     */
    private boolean initialScrollDone;
    /**
     * Paging state: blocked and duplicate flags plus its own running flag and refresh time, which
     * throttles further page loads. A new instance is created after each successful first-page
     * fetch, so paging starts over with cleared flags.
     */
    private LoadMoreState loadMoreState;
    private Thread loadMoreThread;

    /**
     * Set to 0 in onStart and onResume, 1 in onPause and onStop, 2 in onDestroy; it is only passed
     * to ErrorLogger with each error.
     */
    public int lifecycleState;

    /**
     * Sign-in id seen when the state was last initialized, or an empty string when signed out;
     * isSignInUnchanged compares the current id against it.
     */
    private String lastSignInId;

    /**
     * Receives the first-page worker's result on the main thread. Action 0 records the fetch time
     * and swaps in a fresh LoadMoreState, since the list was just replaced and the old paging
     * flags no longer match it; action 1 logs the handler error. Either way updateLayout redraws
     * and stops the refresh spinner.
     */
    private final Handler initialHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action)
                {
                    case 0:

                        cacheState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();

                        break;
                    case 1:

                        new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "handler_initializelikes", getResources().getString(R.string.handler_error), 1, true, lifecycleState);

                        break;
                }

                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "handler_initializelikes", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Fetches the next page on loadMoreThread and reports to loadMoreHandler with action 0 plus
     * the list size before the fetch, or with action 1. A failed attempt is retried once after the
     * serverurl_sleep pause, but only when no duplicate was found; a duplicate goes straight to
     * action 1 so the handler can reload. When likesList is null no message is posted and only the
     * running flag is reset.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);

                if (likesList != null) {

                    int likesListSize = likesList.size();

                    if (runLoadMoreLikes()) {
                        bundle.putInt("action", 0);
                        // The size before the fetch lets the handler count how many rows the page
                        // added.
                        bundle.putInt("likessizebefore", likesListSize);
                    }
                    else
                    {
                        if (loadMoreState.isDuplicateFound() == false) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (runLoadMoreLikes()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("likessizebefore", likesListSize);
                            }
                            else
                            {
                                bundle.putInt("action", 1);
                            }
                        }
                        else
                        {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "runnable_loadmorelikes", e.getMessage(), 1, false, lifecycleState);
            }

            // Cleared after the message is sent, on the exception path too, so loadMoreLikes can
            // start another page.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Applies a page result on the main thread. Blocked is set first and cleared only when a page
     * arrived and the list is non-empty, so after any other outcome the next loadMoreLikes call
     * just clears the block instead of fetching.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                loadMoreState.setBlocked(true);

                switch (action)
                {
                    case 0:

                        if (likesList != null && !likesList.isEmpty()) {

                            int likesListSizeBefore = bundle.getInt("likessizebefore");

                            // A page shorter than the scroll limit is treated as the end of the
                            // list: stamping the time makes loadMoreLikes wait for the refresh
                            // interval or a newer timestamp. With a limit of 20, growing from 40
                            // to 47 rows adds 7 and stamps the time, while a full page of 20
                            // leaves the time as it was so the next scroll can load at once.
                            if (likesList.size() - likesListSizeBefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            loadMoreState.setBlocked(false);
                        }

                        break;

                    case 1:

                        // After a duplicate, both workers are stopped and the first page is
                        // refetched with forceRefresh true, so runInitializeLikes asks for at
                        // least as many rows as the list now holds and the list is rebuilt from
                        // the response.
                        if (loadMoreState.isDuplicateFound()) {

                            ThreadHelper.destroyThread(RingtonesLikesActivity.this, initialThread, initialHandler, cacheState);
                            ThreadHelper.destroyThread(RingtonesLikesActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initialThread = new Thread(createInitializeRunnable(true));
                            initialThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "handler_loadmorelikes", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }

                        break;
                }

                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "handler_loadmorelikes", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Back press and the toolbar home item both leave through FinishUtility.finishToHome.
     * Pull-to-refresh calls resumeThreads(true), which uses the forced refresh interval and stops
     * the spinner itself when no fetch is due.
     */
    private void initializeClicks()
    {
        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed()
                {
                    try {
                        FinishUtility.finishToHome(RingtonesLikesActivity.this);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Rebuilds the adapter from likesList on every call instead of updating it, destroying the old
     * adapter first, and always turns the spinner off.
     */
    private void updateLayout()
    {
        try {
            refreshLayout.setRefreshing(false);

            if (likesAdapter != null)
            {
                likesAdapter.destroy();
            }

            if (likesList != null && !likesList.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;

                // Scroll state is saved only after the first draw so it can be restored onto the
                // new adapter; before that there is no position worth keeping.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                likesAdapter = new RingtonesLikesAdapter(likesList, this);
                recyclerView.setAdapter(likesAdapter);

                if (initialScrollDone == false) {

                    initialScrollDone = true;
                    // On the first draw the list is scrolled to the top in a task posted 100 ms
                    // later, and the flag is set so later redraws restore the saved state instead.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else
                {
                    if (recyclerViewState != null)
                    {
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            }
            else
            {
                // An empty adapter replaces the destroyed one even when nothing is shown, so the
                // destroyed adapter is never left attached to the list.
                likesAdapter = new RingtonesLikesAdapter(new ArrayList(), this);
                recyclerView.setAdapter(likesAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Replaces likesList with one User per array element and returns true, also for an empty
     * array, which updateLayout then shows as the empty text. Null, empty or unparsable input
     * returns false; for text that is not a JSON array the list is left untouched because the
     * constructor throws before the assignment.
     */
    private boolean parseLikesJson(String jsonString) {
        try {
            if (jsonString != null && !jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);
                likesList = new ArrayList();

                for (int u = 0; u < jsonArray.length(); u++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(u);
                    User ringtoneLikeUser = userUtility.getUserFromJson(jsonObject);
                    likesList.add(ringtoneLikeUser);
                }

                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_likesjsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Builds the base request for this ringtone: the request name parameter, the ringtone id, and
     * a cache file whose name ends with the ringtone id so each ringtone keeps its own cache
     * entry.
     */
    private void initializeLikesVars()
    {
        try {
            //init request builder

            requestBuilder = new RequestBuilder(this);

            requestBuilder.addParam(new RequestParam(
                    getResources().getString(R.string.httpbody_request),
                    "user/get_likesuserringtones"));

            requestBuilder.addParam(new RequestParam(
                    "ringtones",
                    ringtone.getId()));

            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtoneslikes_file) + ringtone.getId());

            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtoneslikes_key));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_likesvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Shows the cached list only when its stored timestamp is newer than cacheState's refresh
     * time. A successful parse moves the refresh time to the cache timestamp, so resumeThreads
     * measures the refresh interval from when the cache was written: a cache written shortly
     * before will not trigger a fetch until the interval has passed, unless a ringtone or user
     * timestamp is newer.
     */
    private void loadCachedLikes() {
        try {
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, requestBuilder.getCacheFile());
            String likesCacheString = timestampedPreferences.getString(requestBuilder.getCacheKey());
            long likesCacheTimestamp = timestampedPreferences.getTimestamp(requestBuilder.getCacheKey());

            if (likesCacheString != null && !likesCacheString.isEmpty() && likesCacheTimestamp > cacheState.getRefreshTime()) {

                if (parseLikesJson(likesCacheString))
                {
                    cacheState.setRefreshTime(likesCacheTimestamp);
                }

                updateLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Stores the raw first-page response; a null or empty response never overwrites the cache.
     */
    private void saveLikesToCache(String likesJson) {
        try {
            if (likesJson != null && !likesJson.isEmpty())
            {
                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), likesJson);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "update_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Called from reinitialize and onDestroy. loadMoreState is dereferenced here, so a null state
     * ends in the logged exception and the second thread is not destroyed.
     */
    private void destroyThreads()
    {
        try {
            ThreadHelper.destroyThread(this, initialThread, initialHandler, cacheState);
            ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Resets list and thread state for the current account and reloads the cache; it runs from
     * initializeViews before any fetch and again from reinitialize when the account changes.
     * Threads are only dropped here, not stopped, which is why reinitialize calls destroyThreads
     * first.
     */
    private void initializeSignInVars()
    {
        try {
            if (signInManager.isSignedIn())
            {
                lastSignInId = signInManager.getSignInId();
            }
            else
            {
                lastSignInId = "";
            }

            // Dropping the old account's list also makes the next first-page fetch use the plain
            // scroll limit.
            likesList = null;

            initialThread = null;
            cacheState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            initializeLikesVars();

            loadCachedLikes();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Returns true when the signed-in id, or an empty string when signed out, matches the stored
     * one. On a mismatch it runs reinitialize, which itself calls resumeThreads, and returns false
     * so the caller does not repeat that work. An exception returns true, letting the caller go
     * ahead.
     */
    private boolean isSignInUnchanged(boolean forceRefresh)
    {
        try {
            String signInId = "";

            if (signInManager.isSignedIn())
            {
                signInId = signInManager.getSignInId();
            }

            // reinitialize stores the new id through initializeSignInVars before its own
            // resumeThreads call, so this check passes there and the call does not recurse again.
            if (lastSignInId.equals(signInId) == false)
            {
                reinitialize(forceRefresh);
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            return true;
        }
    }

    /**
     * Clears the screen for a new account: stops both workers, shows the spinner, installs a new
     * layout manager and an empty adapter, and hides both the list and the empty text. It then
     * resets state and loads the cache before resuming fetches with the same forceRefresh value.
     */
    private void reinitialize(boolean forceRefresh) {
        try {
            destroyThreads();

            refreshLayout.setRefreshing(true);

            recyclerView.setLayoutManager(userUtility.createLayoutManager());

            if (likesAdapter != null)
            {
                likesAdapter.destroy();
            }

            likesAdapter = new RingtonesLikesAdapter(new ArrayList(), this);
            recyclerView.setAdapter(likesAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignInVars();

            resumeThreads(forceRefresh);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Sets up helpers and views in order: SignInManager first because UserUtility takes it, and
     * the views before initializeSignInVars, whose cache load may call updateLayout. The activity
     * finishes when the intent carries no valid ringtone; no fetch starts here, that happens in
     * onResume.
     */
    private void initializeViews()
    {
        try {
            signInManager = new SignInManager(this);
            httpRequester = new RequestService(this);
            ringtonesUtility = new RingtonesUtility(this);
            userUtility = new UserUtility(this, signInManager);

            lifecycleState = 0;

            setSupportActionBar(findViewById(R.id.toolbar_user));

            setTitle(R.string.likes);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            refreshLayout = findViewById(R.id.swiperefreshlayout_user);
            // The spinner stays on until updateLayout runs after a cache load or a fetch result.
            refreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userUtility.createLayoutManager());
            likesAdapter = null;
            initialScrollDone = false;

            emptyTextView = findViewById(R.id.textviewempty_user);
            emptyTextView.setText(getResources().getText(R.string.like_empty));

            likesTimestamps = new RingtoneRefresh(this);
            userTimestamps = new UserRefresh(this);

            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // The ringtone is read only when an "id" extra is present. Otherwise ringtone
                // stays null and fails the isValid check below.
                if (bundle.getString("id") != null) {
                    ringtone = ringtonesUtility.getRingtoneFromBundle(bundle);
                }
            }

            if (ringtonesUtility.isValid(ringtone))
            {
                initializeSignInVars();
            }
            else
            {
                FinishUtility.finishToHome(this);
            }

            new ScreenTracker(this).trackScreen("RingtonesLikesActivity");
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Appends each user from a page whose id is set; users without an id are skipped. Each
     * incoming id is compared with every listed id first; a match sets duplicateFound and returns
     * false, keeping the users already appended. For example, a page of 20 whose sixth user is
     * already listed adds five rows and stops. Returns true when the whole page was handled, also
     * for an empty page.
     */
    private boolean parseLoadMoreJson(String jsonString) {
        try {
            if (likesList != null && jsonString != null && !jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int u = 0; u < jsonArray.length(); u++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(u);
                    User ringtoneLikeUser = userUtility.getUserFromJson(jsonObject);

                    if (userUtility.hasId(ringtoneLikeUser)) {

                        for (int r = 0; r < likesList.size(); r++) {
                            User like = (User) likesList.get(r);
                            if (userUtility.hasId(like)) {
                                if (like.getUserId().equals(ringtoneLikeUser.getUserId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        if (loadMoreState.isDuplicateFound()) {
                            return false;
                        }
                        else
                        {
                            likesList.add(ringtoneLikeUser);
                        }
                    }
                }

                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this,  "RingtonesLikesActivity", "loadmore_likesjsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Fetches the first page and, on a successful parse, caches the raw response. The limit is the
     * scroll limit, except on a forced refresh when the list already holds more: with a limit of
     * 20 and 45 rows, a forced refresh asks for 45 so the reload keeps every row already scrolled
     * through.
     */
    private boolean runInitializeLikes(boolean forceRefresh) {
        try {
            int limitSize = getResources().getInteger(R.integer.serverurl_scrolllimit);

            if (likesList != null && likesList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) {
                limitSize = likesList.size();
            }

            // Parameters are added to a clone so the shared requestBuilder keeps only its base
            // parameters across calls.
            ArrayList requestParams = requestBuilder.clone().getParams();

            requestParams.add(new RequestParam("limit", String.valueOf(limitSize)));

            String jsonString = httpRequester.executeRequest(requestParams, true);

            if (jsonString != null && !jsonString.isEmpty()) {
                if (parseLikesJson(jsonString))
                {
                    saveLikesToCache(jsonString);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "run_initializelikes", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Builds the first-page worker: one retry after the serverurl_sleep pause, then action 0 or 1
     * to initialHandler. The running flag it sets is what resumeThreads and loadMoreLikes read to
     * avoid starting another fetch while this one runs.
     */
    private Runnable createInitializeRunnable(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                cacheState.setRunning(true);

                if (runInitializeLikes(forceRefresh)) {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeLikes(forceRefresh)) {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                initialHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initialHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesLikesActivity.this, "RingtonesLikesActivity", "runnable_initializelikes", e.getMessage(), 1, false, lifecycleState);
            }

            cacheState.setRunning(false);
        };
    }

    /**
     * Starts a first-page fetch when none is running and one is due. It is due when the time since
     * the last refresh exceeds serverurl_force_refresh for a forced call or serverurl_refresh
     * otherwise, or when a ringtone or user timestamp is newer than the last refresh. For example,
     * with an interval of 60000 ms, a refresh 30 s ago and no newer timestamps, nothing starts.
     */
    private void resumeThreads(boolean forceRefresh)
    {
        try {
            if (isSignInUnchanged(forceRefresh)) {
                if (ringtonesUtility.isValid(ringtone)) {
                    int refreshInterval;

                    if (forceRefresh) {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else
                    {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (cacheState.isRunning() == false &&
                        ((System.currentTimeMillis() - cacheState.getRefreshTime()) > refreshInterval ||
                        likesTimestamps.getLastRefresh() > cacheState.getRefreshTime() ||
                        likesTimestamps.getLastUpdate() > cacheState.getRefreshTime() ||
                        userTimestamps.getLastUpdate() > cacheState.getRefreshTime() ||
                        userTimestamps.getLastRefresh() > cacheState.getRefreshTime())) {

                        ThreadHelper.destroyThread(this, initialThread, initialHandler, cacheState);
                        ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        // The fetch started here passes forceRefresh along, so a forced refresh
                        // asks for at least the number of items already shown.
                        initialThread = new Thread(createInitializeRunnable(forceRefresh));
                        initialThread.start();
                    }
                    else
                    {
                        // With no fetch started, nothing else would stop the pull-to-refresh
                        // spinner, so a forced call stops it here.
                        if (forceRefresh)
                        {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                else
                {
                    if (forceRefresh)
                    {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Requests the next page with the current list size as lastlimit and the scroll limit as
     * limit, e.g. lastlimit 40 and limit 20 for a 40-row list. A null or empty list never pages.
     * After a full append the whole list is cached, not just the page.
     */
    private boolean runLoadMoreLikes() {
        try {
            if (likesList != null && !likesList.isEmpty()) {

                ArrayList requestParams = requestBuilder.clone().getParams();

                requestParams.add(new RequestParam("lastlimit", String.valueOf(likesList.size())));

                requestParams.add(new RequestParam(
                        "limit",
                        String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonString = httpRequester.executeRequest(requestParams, true);

                if (jsonString != null && !jsonString.isEmpty()) {
                    if (parseLoadMoreJson(jsonString))
                    {
                        saveLikesListToCache();
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "run_loadmorelikes", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Serializes every User with toUserJson and overwrites the cached JSON, so the cache holds the
     * first page and all appended pages, which loadCachedLikes later parses as one list.
     */
    private void saveLikesListToCache()
    {
        try {
            if (likesList != null) {
                JSONArray likesJsonArray = new JSONArray();

                for (int i = 0; i < likesList.size(); i++)
                {
                    User like = (User) likesList.get(i);

                    likesJsonArray.put(userUtility.toUserJson(like));
                }

                new TimestampedPreferences(this, requestBuilder.getCacheFile()).putString(requestBuilder.getCacheKey(), likesJsonArray.toString());
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "update_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Starts a page load only when neither worker is running and the paging refresh time is older
     * than serverurl_refresh allows or older than a ringtone or user timestamp. Even then a
     * blocked or duplicate state skips the fetch. The block is cleared so a later call can load,
     * but duplicateFound stays set until loadMoreState is replaced.
     */
    public void loadMoreLikes()
    {
        try {
            if (loadMoreState.getRefreshState().isRunning() == false && cacheState.isRunning() == false &&
                ((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime()) > getResources().getInteger(R.integer.serverurl_refresh) ||
                likesTimestamps.getLastRefresh() > loadMoreState.getRefreshState().getRefreshTime() ||
                likesTimestamps.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime() ||
                userTimestamps.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime() ||
                userTimestamps.getLastRefresh() > loadMoreState.getRefreshState().getRefreshTime())) {

                if (loadMoreState.isBlocked() == false && loadMoreState.isDuplicateFound() == false) {

                    ThreadHelper.destroyThread(this, initialThread, initialHandler, cacheState);
                    ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setBlocked(false);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "loadmore_likes", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Applies one action to each banner view holder among the list's attached children: 0 pauses,
     * 1 destroys, 2 resumes. Holders not attached as children are not reached, and any other
     * action value does nothing.
     */
    public void handleBannerViewHolders(RecyclerView recyclerView, int action)
    {
        if (recyclerView != null) {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);

                        if (viewHolder instanceof BannerViewHolder) {
                            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;

                            switch (action)
                            {
                                case 0:

                                    bannerViewHolder.pause();
                                    break;

                                case 1:

                                    bannerViewHolder.destroy();
                                    break;

                                case 2:

                                    bannerViewHolder.resume();
                                    break;
                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(this, "RingtonesLikesActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
            }
        }
    }

    /**
     * ThemeUtility.setTheme receives the layout id and runs before initializeViews, which looks up
     * the toolbar, spinner, list and empty text by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.account_recycler_user);

            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));

            initializeViews();

            initializeClicks();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            int id = item.getItemId();

            if (id == android.R.id.home)
            {
                FinishUtility.finishToHome(this);
            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * lifecycleState is set to 2 first so errors during teardown are logged with it. The workers
     * are stopped before the adapter and banners are destroyed, and the sign-in manager is
     * released last.
     */
    @Override
    public void onDestroy()
    {
        try {
            lifecycleState = 2;
            destroyThreads();

            if (likesAdapter != null)
            {
                likesAdapter.destroy();
            }

            handleBannerViewHolders(recyclerView, 1);

            signInManager.destroy();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    /**
     * Pauses the adapter and the attached banners; the worker threads are not stopped here.
     */
    @Override
    public void onPause()
    {
        try {
            lifecycleState = 1;

            if (likesAdapter != null)
            {
                likesAdapter.pause();
            }

            handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    /**
     * Each resume checks for an account change and a due refresh through resumeThreads(false),
     * which is where the first network fetch starts.
     */
    @Override
    public void onResume()
    {
        try {
            lifecycleState = 0;

            resumeThreads(false);

            if (likesAdapter != null)
            {
                likesAdapter.resume();
            }

            handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    /**
     * Only updates lifecycleState for error logging, as onStop does; the work happens in onResume
     * and onPause.
     */
    @Override
    public void onStart()
    {
        try {
            lifecycleState = 0;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        try {
            lifecycleState = 1;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesLikesActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }
}

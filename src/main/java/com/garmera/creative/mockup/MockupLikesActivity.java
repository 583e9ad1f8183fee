/*
 * Lists the users returned by a paged server request for one mockup, which is read from the intent
 * extras. onCreate builds the views and, for a valid mockup, resets the sign-in state, builds the
 * base request and shows any cached list. onResume and pull-to-refresh go through resumeThreads,
 * which starts a background first-page load when the data is stale, and loadMoreLikes starts a
 * background page load. Each worker retries once after a sleep, then posts an action code to its
 * handler, which stamps refresh times and rebuilds the adapter through updateLayout. The likes
 * list, loadState and pagingState are written by worker threads and read on the main thread, and
 * reinitialize resets them all when the signed-in user changes.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import app.http.RequestParam;
import app.http.RequestService;

import app.mockup2.Mockup;
import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import ads.BannerViewHolder;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the users returned by the likes request for the mockup in the intent. Data comes first
 * from a per-mockup cache, then from the server, with paging on demand. Worker threads post results
 * to two main-looper handlers, and only those handlers rebuild the layout.
 */
public class MockupLikesActivity extends AppCompatActivity {

    /**
     * Session used to compare the current user id with lastSignInId and to build likeMapper; it is
     * destroyed in onDestroy.
     */
    private SignInManager userSession;
    private RequestService serverRequest;
    private MockupUtility intentReader;
    public UserUtility likeMapper;
    /**
     * Set to 0 in onStart and onResume, 1 in onPause and onStop, and 2 in onDestroy; every
     * ErrorLogger call receives it.
     */
    public int lifecycleState;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Raw list of User objects, null until the first successful parse; parseLikesJson replaces it
     * and appendLikesJson grows it.
     */
    private ArrayList likes;
    public RecyclerView recyclerView;
    /**
     * Replaced on every updateLayout, and the previous instance is destroyed first.
     */
    private MockupLikesAdapter adapter;
    /**
     * False until the first non-empty layout scrolls to the top; after that, each adapter swap
     * keeps the scroll position.
     */
    private boolean scrollPending;
    private TextView emptyText;
    /**
     * User id captured by initializeSignInVars, or "" when signed out; checkSignIn compares it
     * with the current session.
     */
    private String lastSignInId;
    private Mockup mockupInfo;
    /**
     * Its edit and like timestamps are compared with the last refresh times, so a newer change
     * forces a reload before the interval runs out.
     */
    private MockupRefresh changeTracker;
    /**
     * Its edit and blocked timestamps take part in the same staleness checks as changeTracker.
     */
    private UserRefresh updateTracker;
    private Thread loadThread;
    /**
     * Holds the refreshing flag and last refresh time of the full (first page) load.
     */
    public RefreshState loadState;
    /**
     * Holds the base params and the cache file and key; it is cloned for each request, so the
     * per-call limit params never pile up in it.
     */
    private RequestBuilder requestBuilder;
    private Thread loadMoreThread;
    /**
     * Paging flags (running, duplicate) and the paging refresh time; each successful full load
     * replaces it with a new instance.
     */
    private LoadMoreState pagingState;

    // action 0: likes loaded, action 1: loading failed
    private final Handler initializeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message inputMessage)
        {
            try
            {
                // Action codes come from createInitializeTask: 0 when a load parsed, 1 when both
                // attempts failed.
                switch (inputMessage.getData().getInt("action"))
                {
                    case 0:
                        // The time is stamped only on success, so after a failure the old stamp
                        // stays and the next resumeThreads call counts as stale sooner.
                        loadState.setLastRefresh(System.currentTimeMillis());
                        // The new list starts paging afresh, so the duplicate flag and paging time
                        // of the old list do not block loadMoreLikes.
                        pagingState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "handler_initializelikes", MockupLikesActivity.this.getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }

                // Runs for both outcomes, which also stops the spinner; after a failure it shows
                // whatever likes already holds, such as the cached list.
                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "handler_initializelikes", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(inputMessage);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message inputMessage)
        {
            try
            {
                Bundle bundle = inputMessage.getData();

                int lastLikesSize;

                // Running stays true unless a non-empty list clears it below; loadMoreLikes then
                // spends one call just clearing the flag before a later call can start a page.
                pagingState.setRunning(true);

                switch (bundle.getInt("action"))
                {
                    case 0:
                        if (likes != null && !likes.isEmpty())
                        {
                            lastLikesSize = bundle.getInt("likessizebefore");

                            // A short page means the end was reached. Say the limit is 20, there
                            // were 40 before and 55 after: 15 < 20, so the paging time is stamped
                            // and loadMoreLikes waits out the refresh interval. A full page of 20
                            // leaves the stamp alone, so the next scroll can page at once.
                            if (likes.size() - lastLikesSize < MockupLikesActivity.this.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                pagingState.getRefreshState().setLastRefresh(System.currentTimeMillis());

                            pagingState.setRunning(false);
                        }
                        break;
                    case 1:
                        // a duplicate like was returned: reload the whole list instead of paging
                        if (pagingState.isDuplicate())
                        {
                            // The reload is built with forceRefresh true, so runInitializeLikes
                            // asks for as many rows as are now shown, not just the first page.
                            ThreadHelper.stopThread(MockupLikesActivity.this, loadThread, initializeHandler, loadState);
                            ThreadHelper.stopThread(MockupLikesActivity.this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                            loadThread = new Thread(createInitializeTask(true));
                            loadThread.start();
                        }
                        else
                            new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "handler_loadmorelikes", MockupLikesActivity.this.getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }

                // With scrollPending already true, the rebuilt adapter keeps the saved scroll
                // position, so appended rows do not jump the list.
                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "handler_loadmorelikes", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(inputMessage);
        }
    };

    /**
     * Body of loadMoreThread. It appends one page to likes and reports to loadMoreHandler with
     * action 0 plus the size before the append, or with action 1.
     */
    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Message message;

            Bundle bundle = new Bundle();
            message = Message.obtain();

            int lastLikesSize;

            try
            {
                // loadMoreLikes checks this flag, so no second page load starts while this one
                // runs.
                pagingState.getRefreshState().setRefreshing(true);

                // With a null list no message is posted, so loadMoreHandler does not run and the
                // paging flags stay unchanged.
                if (likes != null)
                {
                    // Snapshot taken before the append, so the handler can count how many rows
                    // arrived.
                    lastLikesSize = likes.size();

                    // A failed first attempt is retried once after the sleep, but only when it did
                    // not stop on a duplicate; a duplicate goes straight to action 1 so the
                    // handler reloads the list.
                    if (runLoadMoreLikes())
                    {
                        bundle.putInt("action", 0);
                        bundle.putInt("likessizebefore", lastLikesSize);
                    }
                    else if (!pagingState.isDuplicate())
                    {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (runLoadMoreLikes())
                        {
                            bundle.putInt("action", 0);
                            bundle.putInt("likessizebefore", lastLikesSize);
                        }
                        else
                            bundle.putInt("action", 1);
                    }
                    else
                        bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                // Even after an exception the handler gets action 1, so the layout is refreshed
                // and the spinner stops.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "runnable_loadmorelikes", e.getMessage(), 1, false, lifecycleState);
            }

            // The flag is cleared only after the message has been sent.
            pagingState.getRefreshState().setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        try
        {
            super.onCreate(bundle);

            // Runs before initializeViews, which looks up the toolbar, list and text views by id.
            ThemeUtility.setTheme(MockupLikesActivity.this, R.layout.account_recycler_user);

            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));

            // Must come before initializeClicks, which attaches listeners to the swipeRefresh it
            // creates.
            initializeViews();
            initializeClicks();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onStart()
    {
        try
        {
            this.lifecycleState = 0;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            this.lifecycleState = 0;

            // Uses the normal refresh interval; a load starts only if the data is stale or a
            // tracker reports a newer change.
            resumeThreads(false);

            if (adapter != null)
                adapter.resume();

            // Action 2 resumes the banner holders now on screen; onPause passes 0 (pause) and
            // onDestroy passes 1 (destroy).
            handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            this.lifecycleState = 1;

            if (adapter != null)
                adapter.pause();

            handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onStop()
    {
        try
        {
            this.lifecycleState = 1;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            this.lifecycleState = 2;

            // Background loads stop before the adapter and the session are torn down.
            stopThreads();

            if (adapter != null)
                adapter.destroy();

            handleBannerViewHolders(recyclerView, 1);

            userSession.destroy();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            int id = item.getItemId();

            // Up navigation goes through the same finishToHome as the back callback.
            if (id == android.R.id.home)
                FinishUtility.finishToHome(this);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews()
    {
        try
        {
            // likeMapper needs the session, so the session is built first.
            userSession = new SignInManager(this);
            serverRequest = new RequestService(this);
            intentReader = new MockupUtility(this);
            likeMapper = new UserUtility(this, userSession);

            lifecycleState = 0;

            setSupportActionBar(findViewById(R.id.toolbar_user));
            setTitle(R.string.likes);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefresh = findViewById(R.id.swiperefreshlayout_user);
            // The spinner stays on until the first updateLayout.
            swipeRefresh.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            // No item animator, so replacing the whole adapter on each update is not animated.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(likeMapper.createLayoutManager());
            adapter = null;
            // False so that the first non-empty layout scrolls to the top.
            scrollPending = false;

            emptyText = findViewById(R.id.textviewempty_user);
            emptyText.setText(getResources().getText(R.string.like_empty));

            changeTracker = new MockupRefresh(this);
            updateTracker = new UserRefresh(this);

            Bundle bundle = getIntent().getExtras();
            // The mockup is parsed only when the extras carry an "id"; otherwise mockupInfo stays
            // null and goes to isValidMockup as is.
            if (bundle != null)
                if (bundle.getString("id") != null)
                    mockupInfo = intentReader.mockupFromBundle(bundle);

            // initializeSignInVars reads the mockup id for the request and cache file, so it
            // runs only for a valid mockup.
            if (intentReader.isValidMockup(mockupInfo))
                initializeSignInVars();
            else
                FinishUtility.finishToHome(this);

            new ScreenTracker(this).trackScreen("MockupLikesActivity");
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeClicks()
    {
        try
        {
            // Back goes home through finishToHome instead of the default back handling.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        FinishUtility.finishToHome(MockupLikesActivity.this);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });


            // Pull-to-refresh uses the force-refresh interval in resumeThreads.
            swipeRefresh.setOnRefreshListener(() ->
            {
                try
                {
                    resumeThreads(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(this, "MockupLikesActivity", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void updateLayout()
    {
        try
        {
            // Stopped here because both handlers and loadCachedLikes end in this method.
            swipeRefresh.setRefreshing(false);

            // The old adapter is destroyed before it is replaced.
            if (adapter != null)
                adapter.destroy();

            if (likes != null && !likes.isEmpty())
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                Parcelable pendingScrollState = null;
                // Scroll state is saved only after the first display, so later rebuilds (new
                // pages, reloads) restore the position instead of jumping.
                if (recyclerView.getLayoutManager() != null && scrollPending)
                    pendingScrollState = recyclerView.getLayoutManager().onSaveInstanceState();

                adapter = new MockupLikesAdapter(likes, this);
                recyclerView.setAdapter(adapter);
                if (!scrollPending)
                {
                    scrollPending = true;
                    // Only the first non-empty display does this: the scroll to the top is posted
                    // 100 ms later, after the new adapter has been set.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                }
                else if (pendingScrollState != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(pendingScrollState);
            }
            else
            {
                // A null or empty list still gets an empty adapter, so the old rows disappear and
                // the empty text shows in their place.
                adapter = new MockupLikesAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private boolean checkSignIn(boolean forceRefresh)
    {
        try
        {
            // Signed out maps to "", the same value initializeSignInVars stores, so staying signed
            // out does not trigger a reset.
            String signInId = (userSession.isSignedIn() ? userSession.getId() : "");

            // Say lastSignInId is "a1" and the user has signed out: "" differs, so reinitialize
            // reloads everything for the new state.
            if (!lastSignInId.equals(signInId))
            {
                reinitialize(forceRefresh);
                // False tells resumeThreads to stop, because reinitialize has already called
                // resumeThreads itself.
                return false;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            // If the check fails with an exception, the caller goes on as if nothing changed.
            return true;
        }

        return true;
    }

    private void initializeSignInVars()
    {
        try
        {
            if (userSession.isSignedIn())
                lastSignInId = userSession.getId();
            else
                lastSignInId = "";

            // Clears the list and starts new load and paging states for the current user.
            likes = null;
            loadThread = null;
            loadState = new RefreshState();
            loadMoreThread = null;
            pagingState = new LoadMoreState();

            // Must come before loadCachedLikes, which reads the cache file and key that
            // initializeRequest sets.
            initializeRequest();
            loadCachedLikes();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void stopThreads()
    {
        try
        {
            // Each thread is stopped together with its handler and its refresh state.
            ThreadHelper.stopThread(this, loadThread, initializeHandler, loadState);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void resumeThreads(boolean forceRefresh)
    {
        try
        {
            // A changed user is handled entirely by reinitialize.
            if (!checkSignIn(forceRefresh))
                return;

            // Checked again because this method also runs from onResume and from pull-to-refresh.
            if (!intentReader.isValidMockup(mockupInfo))
            {
                FinishUtility.finishToHome(this);
                return;
            }

            int refreshInterval = (forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh));

            // Skipped while a full load runs. Otherwise the data is stale if the interval has
            // passed, or if any tracker change is newer than the last load; for example, a like
            // changed at 1500 after a load at 1000 forces a reload at once.
            boolean shouldRefresh = !loadState.isRefreshing() &&
                    (System.currentTimeMillis() - loadState.getLastRefresh() > refreshInterval ||
                            changeTracker.getLastEditRefresh() > loadState.getLastRefresh() ||
                            changeTracker.getLastLikeRefresh() > loadState.getLastRefresh() ||
                            updateTracker.getLastEditRefresh() > loadState.getLastRefresh() ||
                            updateTracker.getLastBlockedRefresh() > loadState.getLastRefresh());

            if (shouldRefresh)
            {
                // Any running full or paging load is stopped before the new one starts. The new
                // load is built with forceRefresh false, so it asks for the first page only.
                ThreadHelper.stopThread(this, loadThread, initializeHandler, loadState);
                ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                loadThread = new Thread(createInitializeTask(false));
                loadThread.start();
            }
            else if (forceRefresh)
                swipeRefresh.setRefreshing(false);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void reinitialize(boolean forceRefresh)
    {
        try
        {
            // Running loads are stopped before the state they write is reset.
            stopThreads();

            swipeRefresh.setRefreshing(true);
            // A new layout manager drops the old scroll position; the list is then emptied and
            // hidden, and the empty text hidden too, while the spinner shows.
            recyclerView.setLayoutManager(likeMapper.createLayoutManager());

            if (adapter != null)
                adapter.destroy();

            adapter = new MockupLikesAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            // initializeSignInVars stores the current id, so the checkSignIn inside resumeThreads
            // passes this time and the two calls do not loop.
            initializeSignInVars();
            resumeThreads(forceRefresh);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeRequest()
    {
        try
        {
            requestBuilder = new RequestBuilder(this);
            // The first param names the endpoint under the body key from the resources; the mockup
            // id follows as "mockup".
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesusermockup"));
            requestBuilder.addParam(new RequestParam("mockup", mockupInfo.getMockupId()));

            String mockupId = mockupInfo.getMockupId();

            // One cache file per mockup: its id is appended to the base file name.
            // loadCachedLikes, writeLikesCache and saveLikesCache all share this file and key.
            requestBuilder.setPrefsFile(getResources().getString(R.string.sharedpreferences_mockuplikes_file) + mockupId);

            requestBuilder.setPrefsKey(getResources().getString(R.string.sharedpreferences_mockuplikes_key));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_likesvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void loadCachedLikes()
    {
        try
        {
            TimestampedPreferences timestampedPrefs = new TimestampedPreferences(this, requestBuilder.getPrefsFile());

            String likessharedpreferences = timestampedPrefs.getString(requestBuilder.getPrefsKey());
            long cacheTimestamp = timestampedPrefs.getTimestamp(requestBuilder.getPrefsKey());

            // The cache is used only when it is non-empty and newer than the last load, so it
            // never overwrites fresher data already shown.
            if (likessharedpreferences != null && !likessharedpreferences.isEmpty() && cacheTimestamp > loadState.getLastRefresh())
            {
                if (parseLikesJson(likessharedpreferences))
                    loadState.setLastRefresh(cacheTimestamp);

                // Runs even if the parse failed, which also stops the spinner turned on in
                // initializeViews.
                updateLayout();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private void writeLikesCache(String jsonResponse)
    {
        try
        {
            if (jsonResponse != null && !jsonResponse.isEmpty())
            {
                TimestampedPreferences timestampedPrefs = new TimestampedPreferences(this, requestBuilder.getPrefsFile());

                // Stores the raw first-page response; saveLikesCache later overwrites it with the
                // full paged list.
                timestampedPrefs.putString(requestBuilder.getPrefsKey(), jsonResponse);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "update_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private Runnable createInitializeTask(boolean forceRefresh)
    {
        return () ->
        {
            Message message;

            Bundle bundle = new Bundle();
            message = Message.obtain();

            try
            {
                // While this is set, resumeThreads and loadMoreLikes start no new load.
                loadState.setRefreshing(true);

                // One retry after the sleep; only the outcome of the second attempt decides
                // between action 0 and 1.
                if (runInitializeLikes(forceRefresh))
                    bundle.putInt("action", 0);
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeLikes(forceRefresh))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                // A message is sent for success and failure alike, so the handler always stops the
                // spinner.
                message.setData(bundle);
                initializeHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initializeHandler.sendMessage(message);
                new ErrorLogger().logError(MockupLikesActivity.this, "MockupLikesActivity", "runnable_initializelikes", e.getMessage(), 1, false, lifecycleState);
            }

            loadState.setRefreshing(false);
        };
    }

    private boolean runInitializeLikes(boolean forceRefresh)
    {
        String jsonResponse;
        ArrayList<RequestParam> requestParams;

        try
        {
            // The default request is one page of the scroll limit.
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // on a forced refresh reload everything already shown
            if (likes != null && (likes.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && forceRefresh)
                limit = likes.size();

            // A clone is used so the added limit does not stay in the shared builder.
            requestParams = requestBuilder.clone().getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(limit)));

            jsonResponse = serverRequest.executeRequest(requestParams, true);

            if (jsonResponse != null && !jsonResponse.isEmpty())
            {
                // Only a response that parsed is written to the cache.
                if (parseLikesJson(jsonResponse))
                {
                    writeLikesCache(jsonResponse);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "run_initializelikes", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private void saveLikesCache()
    {
        try
        {
            if (likes != null)
            {
                // Serializes the whole list, including appended pages, so the cache under the
                // shared file and key holds every loaded page.
                JSONArray likesArray = new JSONArray();
                for (int i = 0; i < likes.size(); i++)
                {
                    // Cast needed because likes is a raw ArrayList.
                    User user = (User) likes.get(i);
                    JSONObject userJson = likeMapper.toUserJson(user);
                    likesArray.put(userJson);
                }
                TimestampedPreferences timestampedPrefs = new TimestampedPreferences(this, requestBuilder.getPrefsFile());

                timestampedPrefs.putString(requestBuilder.getPrefsKey(), likesArray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "update_cachelikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private boolean parseLikesJson(String jsonResponse)
    {
        try
        {
            if (jsonResponse != null && !jsonResponse.isEmpty())
            {
                JSONArray likesArray = new JSONArray(jsonResponse);

                // likes is replaced before the loop, so an element that fails to parse leaves a
                // partial list and the method returns false.
                likes = new ArrayList<>();

                for (int k = 0; k < likesArray.length(); k++)
                {
                    JSONObject likeObj = likesArray.getJSONObject(k);

                    User user = likeMapper.getUserFromJson(likeObj);
                    likes.add(user);
                }

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "initialize_likesjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean appendLikesJson(String jsonResponse)
    {
        try
        {
            // Returns false when there is no list to append to.
            if (likes != null && jsonResponse != null && !jsonResponse.isEmpty())
            {
                JSONArray likesArray = new JSONArray(jsonResponse);

                for (int k = 0; k < likesArray.length(); k++)
                {
                    JSONObject likeObj = likesArray.getJSONObject(k);

                    User user = likeMapper.getUserFromJson(likeObj);

                    // Users for whom hasId is false are skipped and not appended.
                    if (likeMapper.hasId(user))
                    {
                        // Each new user is checked against the whole current list.
                        for (int i = 0; i < likes.size(); i++)
                        {
                            User like = (User) likes.get(i);
                            if (likeMapper.hasId(like) && like.getUserId().equals(user.getUserId()))
                                pagingState.setDuplicate(true);
                        }
                        // Stops at the first duplicate; users earlier in the same response stay
                        // appended. For a response of three where the second is a duplicate, only
                        // the first is added and false is returned.
                        if (pagingState.isDuplicate())
                            return false;
                        likes.add(user);
                    }
                }

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "loadmore_likesjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean runLoadMoreLikes()
    {
        String jsonResponse;
        ArrayList<RequestParam> requestParams;

        try
        {
            if (likes != null && !likes.isEmpty())
            {
                requestParams = requestBuilder.clone().getParams();
                // lastlimit is the offset: with 40 rows shown the server is asked for the next
                // page after 40.
                requestParams.add(new RequestParam("lastlimit", String.valueOf(likes.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                jsonResponse = serverRequest.executeRequest(requestParams, true);

                if (jsonResponse != null && !jsonResponse.isEmpty())
                {
                    if (appendLikesJson(jsonResponse))
                    {
                        // After a successful append the cache is rewritten from the full list.
                        saveLikesCache();

                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "run_loadmorelikes", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    public void loadMoreLikes()
    {
        try
        {
            // Pages only when no full or paging load runs and the paging data is stale: the
            // refresh interval has passed since the last short page, or a tracker change is newer.
            if (!pagingState.getRefreshState().isRefreshing() && !loadState.isRefreshing() &&
                    (System.currentTimeMillis() - pagingState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                            changeTracker.getLastEditRefresh() > pagingState.getRefreshState().getLastRefresh() ||
                            changeTracker.getLastLikeRefresh() > pagingState.getRefreshState().getLastRefresh() ||
                            updateTracker.getLastEditRefresh() > pagingState.getRefreshState().getLastRefresh() ||
                            updateTracker.getLastBlockedRefresh() > pagingState.getRefreshState().getLastRefresh()))
            {
                // Also blocked while the running flag is set or a duplicate was seen; the
                // duplicate flag stays set until a full load replaces pagingState.
                if (!pagingState.isRunning() && !pagingState.isDuplicate())
                {
                    ThreadHelper.stopThread(this, loadThread, initializeHandler, loadState);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, pagingState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                    pagingState.setRunning(false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "loadmore_likes", e.getMessage(), 0, true, lifecycleState);
        }
    }

    public void handleBannerViewHolders(RecyclerView view, int action)
    {
        try
        {
            if (view != null)
            {
                // Only the view holders now attached to the list are reached.
                for (int i = 0; i < view.getChildCount(); i++)
                {
                    View child = view.getChildAt(i);
                    if (child != null)
                    {
                        RecyclerView.ViewHolder holder = view.getChildViewHolder(child);
                        if (holder instanceof BannerViewHolder)
                        {
                            BannerViewHolder bannerViewHolder = ((BannerViewHolder) holder);
                            // Action 0 pauses, 1 destroys and 2 resumes banner holders; other
                            // values do nothing.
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
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "MockupLikesActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
        }
    }
}

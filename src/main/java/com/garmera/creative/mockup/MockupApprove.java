/*
 * Shows moderators and admins a paged list of mockups waiting for approval, and lets them remove
 * them all in one server request. On resume, resumeThreads checks the account and how stale the
 * data is, then may start a refresh thread. That thread runs runInitialize and reports back to
 * refreshHandler on the main looper, which redraws the list through initializeLayout. The public
 * loadMore method pages further results in the same way through loadMoreRunnable and
 * loadMoreHandler. Worker threads and main-thread handlers share mockupList, refreshState and
 * loadMoreState, and each worker posts a Bundle whose "action" is 0 for success or 1 for failure.
 * Each list change is also written to TimestampedPreferences, which initializeCache reads back
 * before the first network load.
 */
package com.garmera.creative.mockup;

import analytics.ScreenTracker;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.mockup2.Mockup;
import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;
import app.request.RequestBuilder;
import app.session.SignInManager;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockupApprove extends AppCompatActivity {

    private SettingsPreferences theme;
    private SignInManager signIn;
    private RequestService httpClient;
    /**
     * Converts mockups to and from JSON, checks them with isValidMockup and supplies the staggered
     * layout manager; it is used on worker threads as well as the main thread.
     */
    public MockupUtility serializer;
    private ProgressDialog progressDialog;
    /**
     * Lifecycle marker: 0 after start or resume, 1 after pause or stop, 2 once destroyed. It is
     * passed to every ErrorLogger call and checked with BinaryUtility.isZeroOrOne before showing a
     * dialog or toast.
     */
    public int state;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Raw list of Mockup objects; the casts in updateCache and loadMoreJsonArray expect every
     * element to be a Mockup. It stays null until the cache or a refresh fills it, is replaced
     * whole by initializeJsonArray and by a successful remove, and is appended to by
     * loadMoreJsonArray.
     */
    private ArrayList mockupList;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty layout; after that, initializeLayout keeps the scroll
     * position instead of jumping to the top.
     */
    private boolean scrolledOnce;
    private TextView emptyView;
    /**
     * Id of the account the loaded list belongs to; checkSignInId compares it with the current
     * account to catch an account switch.
     */
    private String signInId;
    /**
     * Its getLastEditRefresh value is compared with the refresh and load-more timestamps, so an
     * edit newer than the last load forces a reload even inside the time limit.
     */
    public MockupRefresh changeTracker;

    private Thread refreshThread;
    /**
     * Running flag and timestamp of the last full load. The timestamp is set to the cache stamp in
     * initializeCache or to the current time after a successful refresh.
     */
    public RefreshState refreshState;
    /**
     * Base request holding the list endpoint plus the cache file and key. Each fetch starts from
     * requestParams.clone() and then adds its own paging parameters.
     */
    public RequestBuilder requestParams;
    /**
     * Only its file and key are set; updateCache uses the key to store the list size next to the
     * cached JSON.
     */
    public RequestBuilder checkPrefs;

    private Thread loadMoreThread;
    /**
     * Paging flags (stopped, duplicated) plus a RefreshState whose timestamp marks when a short
     * page showed the end of the list; refreshHandler replaces it after each successful full load.
     */
    private LoadMoreState loadMoreState;

    private Thread removeThread;

    /**
     * Set true by initializeSignInVars so the first resumeThreads fetches whatever the timestamps
     * say; refreshHandler clears it.
     */
    private boolean firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.approve_mockup);
            // initializeViews must run first, because initializeClick attaches its listener to the
            // swipeRefresh view found there.
            initializeViews();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"MockupApprove", "onCreate", e.getMessage(), 0, true, state);
        }
    }

    @Override
    public void onStart() {
        try {
            state = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onStart", e.getMessage(), 0, true, state);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            state = 0;
            // Passing false uses the normal serverurl_refresh limit. On the first resume after
            // onCreate, firstLoad is still true, so a network load starts anyway.
            resumeThreads(false);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onResume", e.getMessage(), 0, true, state);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onPause", e.getMessage(), 0, true, state);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onStop", e.getMessage(), 0, true, state);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // State 2 is set before the threads are torn down, so any later isZeroOrOne check,
            // such as the toast in removeHandler, sees the destroyed state.
            state = 2;
            destroyThreads();
            signIn.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onDestroy", e.getMessage(), 0, true, state);
        }
        super.onDestroy();
    }

    public void surtic() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The delete action appears only while the list has items; initializeLayout calls
            // invalidateOptionsMenu after each list change, so the menu is rebuilt to match.
            if(mockupList != null && !mockupList.isEmpty()) {
                getMenuInflater().inflate(R.menu.toolbar_menu_mockup_approve, menu);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onCreateOptionsMenu", e.getMessage(), 0, true, state);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar up arrow leaves the same way as the back button; the delete action asks
            // for confirmation before anything is sent.
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            } else if (item.getItemId() == R.id.action_delete) {
                showRemoveDialog();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "onOptionsItemSelected", e.getMessage(), 2, true, state);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when checkSignInId sees a different account. It stops all workers, shows the spinner,
     * blanks the list with an empty adapter and resets per-account state through
     * initializeSignInVars, which finishes the activity if the new account lacks the moderator or
     * admin role. It then calls resumeThreads again; signInId now matches, and firstLoad is true,
     * so a fresh load starts.
     */
    private void reinitialize(boolean scrollReset) {
        try {
            destroyThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(serializer.getStaggeredLayoutManager());
            MockupApproveAdapter mockupAdapter = new MockupApproveAdapter(new ArrayList(), this);
            recyclerView.setAdapter(mockupAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeSignInVars();

            resumeThreads(scrollReset);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "reinitialize", e.getMessage(), 0, true, state);
        }
    }

    private void removeAll() {
        try {
            // The progress dialog is shown only while the activity is not destroyed; removeHandler
            // dismisses it when the worker reports back.
            if(BinaryUtility.isZeroOrOne(state)) {
                progressDialog.show();
            }

            // Any earlier remove worker is stopped before a new one starts, so a second
            // confirmation does not run two removals side by side.
            ThreadHelper.destroyThread(this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "remove_mockupapprove", e.getMessage(), 2, true, state);
        }
    }

    /**
     * Called from outside this class to fetch the next page. It runs only when neither a refresh
     * nor a page load is running, and only when serverurl_refresh ms have passed since the
     * end-of-list timestamp or an edit is newer than that timestamp. For example, once a short
     * page has set that timestamp, scroll calls are ignored until the interval passes.
     */
    public void loadMore() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !this.refreshState.isRunning()) {
                long diff = System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp();
                if (diff > this.getResources().getInteger(R.integer.serverurl_refresh) || changeTracker.getLastEditRefresh() > loadMoreState.getRefreshState().getTimestamp()) {
                    // After a failed page, loadMoreHandler leaves stopped true, so the next call
                    // only clears it here and the call after that retries. A duplicated state
                    // blocks paging until refreshHandler installs a new LoadMoreState.
                    if (!loadMoreState.isStopped() && !loadMoreState.isDuplicated()) {
                        // Both workers are stopped first, so a page is not appended while another
                        // thread rebuilds mockupList.
                        ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
                        ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    } else {
                        loadMoreState.setStopped(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "loadmore_mockupapprove", e.getMessage(), 0, true, state);
        }
    }

    private void resumeThreads(boolean scrollReset) {
        try {
            // A false result means reinitialize has already run and called resumeThreads itself,
            // so nothing more is done here.
            boolean signed = checkSignInId(scrollReset);
            if(signed) {
                if(signIn.isSignedIn() && (signIn.isModerator() || signIn.isAdmin())) {
                    int timeLimit = 0;

                    // Pull-to-refresh measures staleness against serverurl_force_refresh; resume
                    // uses serverurl_refresh.
                    if(scrollReset) {
                        timeLimit = this.getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        timeLimit = this.getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // A load starts when none is running and any of these holds: this is the first
                    // load for the account, the last full load is older than timeLimit, or an edit
                    // is newer than the last full load.
                    if (!refreshState.isRunning() && (this.firstLoad || System.currentTimeMillis() - refreshState.getTimestamp() > timeLimit || changeTracker.getLastEditRefresh() > refreshState.getTimestamp())) {
                        ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
                        ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        refreshThread = new Thread(createRefreshRunnable(scrollReset));
                        refreshThread.start();
                    } else if(scrollReset) {
                        // The swipe gesture turned the spinner on, and no refresh will start to
                        // turn it off, so it is cleared here.
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    // The account is signed in under the same id but no longer holds the moderator
                    // or admin role.
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "resume_threads", e.getMessage(), 0, true, state);
        }
    }

    /**
     * Runs on the refresh worker. With scroll true and more than one page already loaded, it asks
     * for as many items as are shown, so a pull-to-refresh keeps the user's scrolled-in items. For
     * example, with a scrolllimit of 20 and 45 items, the limit is 45; with scroll false it is 20.
     * It returns true only when a non-empty response parses, and then caches the raw response
     * string.
     */
    private boolean runInitialize(boolean scroll) {
        try {
            int limit = 0;

            if (mockupList != null && mockupList.size() > this.getResources().getInteger(R.integer.serverurl_scrolllimit) && scroll) {
                limit = mockupList.size();
            } else {
                limit = this.getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList data = requestParams.clone().getParams();
            data.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonString = httpClient.executeRequest(data, true);

            if(jsonString != null && !jsonString.isEmpty()) {
                if(initializeJsonArray(jsonString)) {
                    saveCache(jsonString);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "run_initializemockupapprove", e.getMessage(), 1, false, state);
        }
        return false;
    }

    /**
     * Runs on the load-more worker and does nothing until a first load has filled the list. The
     * current size is the offset: with 40 items and a scrolllimit of 20, it sends lastlimit 40 and
     * limit 20. On success, updateCache re-serialises the whole merged list instead of saving the
     * page response.
     */
    private boolean runLoadMore() {
        try {
            if (mockupList != null && !mockupList.isEmpty()) {
                ArrayList data = requestParams.clone().getParams();
                data.add(new RequestParam("lastlimit", String.valueOf(mockupList.size())));
                data.add(new RequestParam("limit", String.valueOf(this.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonString = httpClient.executeRequest(data, true);

                if(jsonString != null && !jsonString.isEmpty()) {
                    if(loadMoreJsonArray(jsonString)) {
                        updateCache();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "run_loadmoremockupapprove", e.getMessage(), 1, false, state);
        }
        return false;
    }

    /**
     * Builds a fresh request that carries only the remove endpoint, without paging parameters.
     * Success depends on httpClient.isSuccessResponse, not just on a non-empty body.
     */
    private boolean runRemove() {
        try {
            RequestBuilder remove = new RequestBuilder(this);
            remove.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "mockup/remove_approvemockup"));

            String jsonString = httpClient.executeRequest(remove.getParams(), true);

            if (jsonString != null && !jsonString.isEmpty()) {
                if (httpClient.isSuccessResponse(jsonString)) {
                    // The local list is emptied and the cache rewritten, so the cached JSON
                    // becomes an empty array and the stored count becomes "0".
                    mockupList = new ArrayList();
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "run_removemockupapprove", e.getMessage(), 2, false, state);
        }
        return false;
    }

    private void initializeClick() {
        try {
            // An enabled back callback replaces the default back behaviour, so back leaves through
            // FinishUtility.finishToHome, the same as the up arrow.
            this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(MockupApprove.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handleOnBackPressed", e.getMessage(), 2, true, state);
                    }
                }
            });

            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    // Passing true selects the force-refresh limit and, in runInitialize, keeps
                    // the count of items already loaded.
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "onRefresh", e.getMessage(), 2, true, state);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_click", e.getMessage(), 0, true, state);
        }
    }

    /**
     * Tries runInitialize twice, sleeping serverurl_sleep ms between attempts, and posts action 0
     * or 1 to refreshHandler. The scroll argument reaches runInitialize unchanged on both
     * attempts.
     */
    private Runnable createRefreshRunnable(boolean scroll) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                refreshState.setRunning(true);

                boolean succeed = runInitialize(scroll);
                if(succeed) {
                    bundle.putInt("action", 0);
                } else {
                    // An InterruptedException from this sleep lands in the catch below and is
                    // reported as action 1.
                    Thread.sleep(MockupApprove.this.getResources().getInteger(R.integer.serverurl_sleep));

                    succeed = runInitialize(scroll);
                    if (succeed) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                refreshHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                refreshHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "runnable_initializemockupapprove", e.getMessage(), 1, false, state);
            }

            // Outside the try, so the running flag is reset on the exception path too; it is
            // cleared after the message has been posted.
            refreshState.setRunning(false);
        };
    }

    /**
     * Records the list size before the page so loadMoreHandler can work out how many items
     * arrived. When mockupList is null, no message is posted and the handler does not run.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);
                if (mockupList != null) {
                    int lastSize = mockupList.size();
                    boolean succeed = runLoadMore();
                    if(succeed) {
                        bundle.putInt("action", 0);
                        bundle.putInt("mockupapprovesizebefore", lastSize);
                    } else {
                        // A duplicate would come back again on a retry, so it skips the retry and
                        // reports action 1, which loadMoreHandler turns into a full reload.
                        if(!loadMoreState.isDuplicated()) {
                            Thread.sleep(MockupApprove.this.getResources().getInteger(R.integer.serverurl_sleep));

                            succeed = runLoadMore();
                            if (succeed) {
                                bundle.putInt("action", 0);
                                bundle.putInt("mockupapprovesizebefore", lastSize);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "runnable_loadmoremockupapprove", e.getMessage(), 1, false, state);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Converts each Mockup back to JSON with serializer.mockupToJson. It stores the array under
     * the list key and the item count under the checkPrefs key, both in the same preferences file.
     */
    private void updateCache() {
        try {
            if(mockupList != null) {
                JSONArray listArray = new JSONArray();
                for (int mm = 0; mm < mockupList.size(); mm++) {
                    Mockup mockup = (Mockup) mockupList.get(mm);
                    JSONObject mockupObject = serializer.mockupToJson(mockup);
			        listArray.put(mockupObject);
		        }

                TimestampedPreferences cache = new TimestampedPreferences(this, requestParams.getFile());
                cache.putString(requestParams.getKey(), listArray.toString());
                cache.putString(checkPrefs.getKey(), String.valueOf(mockupList.size()));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "update_cachemockupapprove", e.getMessage(), 1, false, state);
        }
    }

    /**
     * Stores the server response exactly as received; unlike updateCache, it leaves the stored
     * count untouched.
     */
    private void saveCache(String jsonString) {
        try {
            if(jsonString != null && !jsonString.isEmpty()) {
                TimestampedPreferences cache = new TimestampedPreferences(this, requestParams.getFile());
                cache.putString(requestParams.getKey(), jsonString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "update_cachemockupapprove", e.getMessage(), 1, false, state);
        }
    }

    /**
     * Runs from initializeSignInVars right after refreshState is replaced, so the cache is
     * compared with a fresh state.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences cache = new TimestampedPreferences(this, requestParams.getFile());

            String jsonString = cache.getString(requestParams.getKey());
            long stamp = cache.getTimestamp(requestParams.getKey());

            if(jsonString != null && !jsonString.isEmpty()) {
                // only use the cache when it is newer than the last refresh
                if (stamp > refreshState.getTimestamp()) {
                    if(initializeJsonArray(jsonString)) {
                        // Adopting the cache stamp makes resumeThreads measure staleness from when
                        // the cache was written, though firstLoad still forces one network load.
                        refreshState.setTimestamp(stamp);
                    }
                    // Runs even when parsing fails; with mockupList still null, this shows the
                    // empty view and stops the spinner.
                    initializeLayout();
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_cachemockupapprove", e.getMessage(), 1, false, state);
        }
    }

    /**
     * Runs on the main thread with the refresh result. On success, it stamps the load time and
     * starts paging over with a new LoadMoreState, so stopped, duplicated and end-of-list flags
     * from the old list are dropped. On failure, it logs handler_error and keeps whatever list is
     * held.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch(action) {
                    case 0: {
                        refreshState.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    }
                    case 1: {
                        new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_initializemockupapprove", MockupApprove.this.getResources().getString(R.string.handler_error), 1, true, state);
                        break;
                    }
                }
                initializeLayout();
                // Cleared on success and failure alike, so later resumes follow the time limits
                // instead of loading every time.
                firstLoad = false;
            } catch (Exception e) {
                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_initializemockupapprove", e.getMessage(), 1, true, state);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread with a page result. It sets stopped first, and only a successful
     * page on a non-empty list clears it again. For example, with a scrolllimit of 20, a size of
     * 40 before and 47 after, the 7 new items fall short of 20, so the end-of-list timestamp is
     * set and loadMore waits serverurl_refresh ms.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                loadMoreState.setStopped(true);

                switch(action) {
                    case 0: {
                        if (mockupList != null && !mockupList.isEmpty()) {
                            int mockupSizeBefore = bundle.getInt("mockupapprovesizebefore");
                            if (mockupList.size() - mockupSizeBefore < MockupApprove.this.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                            }
                            loadMoreState.setStopped(false);
                        }
                        break;
                    }
                    case 1: {
                        // a duplicate was found while loading more: reload the whole list
                        if(loadMoreState.isDuplicated()) {
                            // A full reload with scroll true asks for as many items as are
                            // currently held, replacing the list that held the duplicate without
                            // losing the loaded depth.
                            ThreadHelper.destroyThread(MockupApprove.this, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.destroyThread(MockupApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            refreshThread = new Thread(createRefreshRunnable(true));
                            refreshThread.start();
                        } else {
                            new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_loadmoremockupapprove", MockupApprove.this.getResources().getString(R.string.handler_error), 1, true, state);
                        }
                        break;
                    }
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_loadmoremockupapprove", e.getMessage(), 1, true, state);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries runRemove twice with a serverurl_sleep pause and posts action 0 or 1 to removeHandler;
     * unlike the other workers, it keeps no running flag.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                boolean succeed = runRemove();
                if(succeed) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(MockupApprove.this.getResources().getInteger(R.integer.serverurl_sleep));

                    succeed = runRemove();
                    if(succeed) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                removeHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "runnable_removemockupapprove", e.getMessage(), 2, false, state);
            }
        }
    };

    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                // Dismissed before checking the result, so the dialog closes on failure too.
                progressDialog.dismiss();

                switch(action) {
                    case 0: {
                        if (BinaryUtility.isZeroOrOne(MockupApprove.this.state)) {
                            Toast.makeText(MockupApprove.this, MockupApprove.this.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }
                        // After a successful removal the activity leaves to home; on failure it
                        // stays, keeping the list as it was.
                        FinishUtility.finishToHome(MockupApprove.this);
                        break;
                    }
                    case 1: {
                        new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_removemockupapprove", MockupApprove.this.getResources().getString(R.string.handler_error), 2, true, state);
                        break;
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "handler_removemockupapprove", e.getMessage(), 2, true, state);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A signed-out user counts as id "", so signing out, signing in or switching accounts all
     * differ from signInId and trigger reinitialize. It returns true when an exception is logged
     * as well.
     */
    private boolean checkSignInId(boolean scrollReset) {
        try {
            String id = "";
            if(signIn.isSignedIn()) {
                id = signIn.getId();
            }

            if(!this.signInId.equals(id)) {
                this.reinitialize(scrollReset);
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "check_lastsigninid", e.getMessage(), 0, true, state);
        }
        return true;
    }

    /**
     * Called by both handlers and by initializeCache. A new adapter is set on each call, so the
     * layout manager state is saved before the swap and restored after it, keeping the scroll
     * position across refreshes and pages.
     */
    private void initializeLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if(mockupList != null && !mockupList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;

                if(recyclerView.getLayoutManager() != null && this.scrolledOnce) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                MockupApproveAdapter mockupAdapter = new MockupApproveAdapter(mockupList, MockupApprove.this);
                recyclerView.setAdapter(mockupAdapter);

                if(!this.scrolledOnce) {
                    this.scrolledOnce = true;
                    // On the first non-empty layout the list is scrolled to the top 100 ms later,
                    // after the new adapter has been laid out.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if(recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                MockupApproveAdapter mockupAdapter = new MockupApproveAdapter(new ArrayList(), MockupApprove.this);
                recyclerView.setAdapter(mockupAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // Rebuilds the options menu so the delete action follows whether the list is empty.
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_layout", e.getMessage(), 0, true, state);
        }
    }

    private void showRemoveDialog() {
        try {
            if(BinaryUtility.isZeroOrOne(state)) {
                AlertDialog.Builder builder;
                // The dialog style follows the app's dark-mode setting.
                if (theme.isDarkMode()) {
                    builder = new AlertDialog.Builder(MockupApprove.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(MockupApprove.this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(this.getResources().getString(R.string.delete_all));
                builder.setMessage(this.getResources().getString(R.string.approve_message));
                builder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // Removal starts only from the positive button; the negative button just
                        // closes the dialog.
                        removeAll();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "onClick", e.getMessage(), 2, true, state);
                    }
                });
                builder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupApprove.this, "MockupApprove", "onClick", e.getMessage(), 2, true, state);
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "show_removemockupdialog", e.getMessage(), 0, true, state);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.destroyThread(this, refreshThread, refreshHandler, refreshState);
            ThreadHelper.destroyThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
            // The remove worker has no RefreshState, so null is passed.
            ThreadHelper.destroyThread(this, removeThread, removeHandler, null);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "destroy_threads", e.getMessage(), 0, true, state);
        }
    }

    private void initializeViews() {
        try {
            theme = new SettingsPreferences(this);
            signIn = new SignInManager(this);
            httpClient = new RequestService(this);
            // The helpers are created first because progressDialog needs theme, and the layout
            // manager below comes from serializer.
            serializer = new MockupUtility(this);

            progressDialog = new ProgressDialog(this, theme);

            state = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_approvemockup);
            setSupportActionBar(toolbar);

            setTitle(R.string.mockup);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefresh = findViewById(R.id.swiperefreshlayout_approvemockup);
            // The spinner stays on until the first initializeLayout call stops it.
            swipeRefresh.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_approvemockup);
            recyclerView.setHasFixedSize(true);
            // With no item animator, swapping in a new adapter on each update redraws without
            // change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(serializer.getStaggeredLayoutManager());

            this.scrolledOnce = false;

            emptyView = findViewById(R.id.textviewempty_approvemockup);

            this.changeTracker = new MockupRefresh(this);

            // Reads the cached list, if any, before onResume decides whether to fetch from the
            // network.
            initializeSignInVars();

            ScreenTracker track = new ScreenTracker(this);
            track.trackScreen("MockupApprove");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_var", e.getMessage(), 0, true, state);
        }
    }

    /**
     * Resets all per-account state for an account with the moderator or admin role; other accounts
     * are sent home. The order matters: initializeVars and initializeCheckVars set the cache file
     * and keys that initializeCache reads, and refreshState must be new before initializeCache
     * compares stamps with it.
     */
    private void initializeSignInVars() {
        try {
            if(signIn.isSignedIn() && (signIn.isModerator() || signIn.isAdmin())) {
                signInId = signIn.getId();

                mockupList = null;

                refreshThread = null;
                refreshState = new RefreshState();

                loadMoreThread = null;
                loadMoreState = new LoadMoreState();

                removeThread = null;

                firstLoad = true;

                initializeVars();
                initializeCheckVars();
                initializeCache();
            } else {
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_signinvar", e.getMessage(), 0, true, state);
        }
    }

    /**
     * Appends each valid item in the page after checking its mockup id against every valid item
     * already held. Invalid items are skipped. On the first duplicate, it sets the duplicated flag
     * and returns false, leaving earlier items from that page appended. For example, with list A,B
     * and page C,B,D, C is added, B stops the loop and D is never read.
     */
    private boolean loadMoreJsonArray(String jsonString) {
        try {
            if (mockupList != null && jsonString != null && !jsonString.isEmpty()) {
                JSONArray listArray = new JSONArray(jsonString);

                for (int mm = 0; mm < listArray.length(); mm++) {
                    JSONObject mockupObject = listArray.getJSONObject(mm);

                    Mockup mockup = serializer.mockupFromJson(mockupObject, null);

                    if(serializer.isValidMockup(mockup)) {
                        // mark as duplicated when the item is already in the list
                        for (int mmm = 0; mmm < mockupList.size(); mmm++) {
                            Mockup mockupLoad = (Mockup) mockupList.get(mmm);
                            if(serializer.isValidMockup(mockupLoad)) {
                                if (mockupLoad.getMockupId().equals(mockup.getMockupId())) {
                                    loadMoreState.setDuplicated(true);
                                }
                            }
                        }

                        if(!loadMoreState.isDuplicated()) {
                            mockupList.add(mockup);
                        } else {
                            return false;
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "loadmore_mockupapprovejsonarray", e.getMessage(), 1, false, this.state);
        }
        return false;
    }

    /**
     * Replaces the list with every entry of the array, without the isValidMockup check used in
     * loadMoreJsonArray; an empty array yields an empty list and still counts as success.
     */
    private boolean initializeJsonArray(String jsonString) {
        try {
            if(jsonString != null && !jsonString.isEmpty()) {
                JSONArray listArray = new JSONArray(jsonString);

                mockupList = new ArrayList();
                for (int mm = 0; mm < listArray.length(); mm++) {
                    JSONObject mockupObject = listArray.getJSONObject(mm);

                    Mockup mockup = serializer.mockupFromJson(mockupObject, null);

                    mockupList.add(mockup);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_mockupapprovejsonarray", e.getMessage(), 1, false, this.state);
        }
        return false;
    }

    private void initializeVars() {
        try {
            requestParams = new RequestBuilder(this);
            // The endpoint name travels under the parameter name from httpbody_request, the same
            // way runRemove sends its endpoint.
            requestParams.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "mockup/get_approvemockup"));
            requestParams.setFile(this.getResources().getString(R.string.sharedpreferences_mockupapprove_file));
            requestParams.setKey(this.getResources().getString(R.string.sharedpreferences_mockupapprove_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_mockupapprovevars", e.getMessage(), 0, true, state);
        }
    }

    private void initializeCheckVars() {
        try {
            checkPrefs = new RequestBuilder(this);
            checkPrefs.setFile(this.getResources().getString(R.string.sharedpreferences_mockupapprove_file));
            // Shares the list's preferences file but uses its own key, so the stored count sits
            // next to the cached JSON.
            checkPrefs.setKey(this.getResources().getString(R.string.sharedpreferences_mockupapprovecheck_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupApprove", "initialize_mockupapprovecheckvars", e.getMessage(), 0, true, state);
        }
    }
}

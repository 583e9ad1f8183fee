/*
 * Shows signed-in admins a list of VIP users that is fetched from a server in pages and cached in
 * timestamped preferences. onCreate builds the views, resets the per-sign-in state and shows any
 * cached list. onResume then starts a background initialize task when the list is stale or an edit
 * is newer than the last refresh. Worker runnables fetch and parse JSON off the main thread and
 * post an action code (0 success, 1 failure) to main-looper handlers, which stamp refresh times
 * and rebuild the adapter through updateLayout. Load-more appends pages by offset, and a duplicate
 * user ID in an appended page triggers a full forced reload.
 */
package com.garmera.creative.author;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import app.http.RequestParam;
import app.http.RequestService;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import app.request.RequestBuilder;

import analytics.ScreenTracker;

public class VipActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyTextView;
    private RecyclerView recyclerView;
    /**
     * Raw list of User objects. It stays null until a page parses, parseVipJson replaces it
     * wholesale, and appendVipJson grows it on the load-more worker thread.
     */
    private ArrayList vipList;
    /**
     * Stays false until the first non-empty layout. updateLayout uses it to choose between
     * scrolling to the top once and restoring the saved scroll state.
     */
    private boolean firstLayoutDone;
    private RequestService serverRequest;
    private Thread initThread;
    /**
     * Holds the running flag and last-refresh time of the full-list load. initializeSignIn
     * replaces it for each signed-in session.
     */
    public RefreshState vipCache;
    private Thread loadMoreThread;
    /**
     * Holds the loading and duplicate flags and its own RefreshState for paging. It is replaced
     * after each successful initialize and in initializeSignIn.
     */
    private LoadMoreState loadMoreState;
    public RequestBuilder vipRequest;
    public SignInManager session;
    /**
     * ID of the session the current state was built for, or "" when signed out. checkLastSignInId
     * compares it with the live session.
     */
    private String signInId;
    public UserUtility vipHelper;
    public UserRefresh userRefresh;
    /**
     * Set to 0 while started or resumed, 1 after pause or stop, and 2 on destroy. Every
     * ErrorLogger call passes it along.
     */
    public int lifecycleState;

    //passaggio 1
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0: //initialize vip
                        // Stamping the time here is what makes resumeThreads skip further fetches
                        // until the refresh interval passes or a newer edit shows up.
                        vipCache.setLastRefresh(System.currentTimeMillis());
                        // A fresh LoadMoreState clears the duplicate and loading flags and the
                        // paging timestamp, so paging restarts against the newly loaded first
                        // page.
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1: //initialize vip errore
                        ErrorLogger error = new ErrorLogger();
                        error.logError(VipActivity.this,"VipActivity","handler_initializevip",getResources().getString(R.string.handler_error),1,true,lifecycleState);
                        break;
                }
                // Runs on success and failure alike, so the refresh spinner always stops.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(VipActivity.this,"VipActivity","handler_initializevip",e.getMessage(),1,true,lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    //passaggio 3
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // Loading is set first and cleared only on success with a non-empty list. After a
                // failure, the next loadMoreVip call just clears the flag, and the call after that
                // can fetch.
                loadMoreState.setLoading(true);
                switch (action) {
                    case 0: //loadmore vip
                        if (vipList != null && !vipList.isEmpty()) {
                            int vipsizebefore = bundle.getInt("vipsizebefore");
                            // Fewer new items than one page means the server has run out, so the
                            // paging timestamp is stamped and loadMoreVip waits out
                            // serverurl_refresh. Example with scrolllimit 20: size before 40 and
                            // after 47 gives 7 < 20, so it is stamped; after 60 gives 20, so it is
                            // not stamped and the next scroll may fetch.
                            if (vipList.size() - vipsizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }
                            loadMoreState.setLoading(false);
                        }
                        break;
                    case 1: //loadmore vip errore
                        // A duplicate ID means the server's ordering shifted under the offset.
                        // Both threads are stopped and a forced initialize runs, and with force
                        // true fetchVipPage asks for the whole current list size in one page.
                        if (loadMoreState.isDuplicateFound()) {
                            ThreadHelper.stopThread(VipActivity.this, initThread, initHandler, vipCache);
                            ThreadHelper.stopThread(VipActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createInitializeTask(true));
                            initThread.start();
                        } else {
                            ErrorLogger error = new ErrorLogger();
                            error.logError(VipActivity.this,"VipActivity","handler_loadmorevip",getResources().getString(R.string.handler_error),1,true,lifecycleState);
                        }
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(VipActivity.this,"VipActivity","handler_loadmorevip",e.getMessage(),1,true,lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    //passaggio 2
    private Runnable createInitializeTask(final boolean force) {
        // The worker body tries fetchVipPage once, waits serverurl_sleep ms and tries once more,
        // then posts action 0 or 1. An interrupt during the sleep lands in the catch and is
        // reported as failure.
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                vipCache.setRunning(true);
                if (fetchVipPage(force)) {
                    bundle.putInt("action", 0);
                }else{
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchVipPage(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action",1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(VipActivity.this,"VipActivity","runnable_initializevip",e.getMessage(),1,false,lifecycleState);
            }
            // This sits outside the try so the running flag is cleared on both the normal and the
            // exception path.
            vipCache.setRunning(false);
        };
    }

    /**
     * Records the list size before fetching so the handler can count how many items arrived. If
     * vipList is null, no message is posted and the handler does not run.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);
                if (vipList != null) {
                    int vipsizebefore = vipList.size();
                    if (fetchMoreVip()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("vipsizebefore",vipsizebefore);
                    }else {
                        // The retry is skipped when a duplicate was found, because that failure is
                        // reported so the handler can re-initialize instead.
                        if (!loadMoreState.isDuplicateFound()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (fetchMoreVip()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("vipsizebefore",vipsizebefore);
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
                bundle.putInt("action",1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(VipActivity.this,"VipActivity","runnable_loadmorevip",e.getMessage(),1,false,lifecycleState);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    //inizializza layout thread e variabili vip
    private void reinitialize(boolean force) {
        // Stops the threads before initializeSignIn drops their references, so a running worker is
        // dealt with while it can still be reached. The view is reset to an empty, hidden list
        // with the spinner on, and then the fetch starts.
        try {
            destroyThreads();
            //layout iniziale
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(vipHelper.createLayoutManager());
            VipAdapter adapter = new VipAdapter(new ArrayList(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignIn();
            resumeThreads(force);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","reinitialize",e.getMessage(),0,true,lifecycleState);
        }
    }

    /**
     * Drives the full-list fetch from onResume (force false) and swipe-to-refresh (force true). If
     * checkLastSignInId returns false, reinitialize has already run and called back in here, so
     * nothing more is done.
     */
    private void resumeThreads(boolean force) {
        try {
            if (checkLastSignInId(force)) {
                if (session.isSignedIn()) {
                    if (session.isAdmin()) {
                        // A forced refresh compares against serverurl_force_refresh instead of
                        // serverurl_refresh, so a swipe can refetch sooner than a plain resume.
                        int refresh = (force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh));
                        // Starts only when no initialize is running and either the list is older
                        // than the threshold or userRefresh reports an edit newer than the last
                        // refresh.
                        if (!vipCache.isRunning() && ((System.currentTimeMillis() - vipCache.getLastRefresh() > refresh) || userRefresh.getLastEditRefresh() > vipCache.getLastRefresh())) {
                            ThreadHelper.stopThread(this, initThread, initHandler, vipCache);
                            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createInitializeTask(force));
                            initThread.start();
                        }else if (force) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }else{
                        FinishUtility.finishToHome(this);
                    }
                }else{
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","resume_threads",e.getMessage(),0,true,lifecycleState);
        }
    }

    /**
     * Public entry point for fetching the next page. It proceeds only when neither worker is
     * running and the paging timestamp is older than serverurl_refresh or older than the last
     * edit.
     */
    public void loadMoreVip() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !vipCache.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || userRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefresh())) {
                // A pending loading flag or a found duplicate blocks the fetch. In that case the
                // call only clears the loading flag.
                if (!loadMoreState.isLoading() && !loadMoreState.isDuplicateFound()) {
                    ThreadHelper.stopThread(this, initThread, initHandler, vipCache);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }else{
                    loadMoreState.setLoading(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","loadmore_vip",e.getMessage(),0,true,lifecycleState);
        }
    }

    /**
     * Compares the live session ID ("" if signed out) with signInId. A mismatch rebuilds
     * everything through reinitialize and returns false. An exception, such as a null signInId, is
     * logged and returns true so the caller carries on.
     */
    private boolean checkLastSignInId(boolean force) {
        try {
            String tempsignInId = "";
            if (session.isSignedIn()) {
                tempsignInId = session.getId();
            }
            if (!signInId.equals(tempsignInId)) {
                reinitialize(force);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","check_lastsigninid",e.getMessage(),0,true,lifecycleState);
            return true;
        }
    }

    private boolean fetchVipPage(boolean force) {
        try {
            // A forced reload of a list longer than one page asks for the whole current size so
            // already-scrolled items come back. Example with scrolllimit 20: size 45 and force
            // true gives 45, size 45 and force false gives 20, size 15 and force true gives 20.
            int limit = (vipList != null && vipList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) ? vipList.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> requestParam = vipRequest.clone().getParams();
            requestParam.add(new RequestParam("limit", String.valueOf(limit)));
            String vip = serverRequest.executeRequest(requestParam, true);
            // The raw response is cached only after it parses, so an unparseable body never
            // replaces the stored list.
            if (vip != null && !vip.isEmpty() && parseVipJson(vip)) {
                saveVipCache(vip);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","run_initializevip",e.getMessage(),1,false,lifecycleState);
        }
        return false;
    }

    /**
     * Requests the next page using the current list size as lastlimit and one page as limit.
     * Example: 40 items gives lastlimit 40, limit 20. An empty or null list returns false without
     * a request.
     */
    private boolean fetchMoreVip() {
        try {
            if (vipList != null && !vipList.isEmpty()) {
                ArrayList<RequestParam> requestParamLimit = vipRequest.clone().getParams();
                requestParamLimit.add(new RequestParam("lastlimit", String.valueOf(vipList.size())));
                requestParamLimit.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String vip = serverRequest.executeRequest(requestParamLimit, true);
                if (vip != null && !vip.isEmpty()) {
                    if (appendVipJson(vip)) {
                        // The whole merged list is re-serialized into the cache, so a later
                        // loadCachedVip shows the appended pages too.
                        updateCacheVip();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","run_loadmorevip",e.getMessage(),1,false,lifecycleState);
        }
        return false;
    }

    private void destroyThreads() {
        try {
            //arresto thread
            ThreadHelper.stopThread(this, initThread, initHandler, vipCache);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","destroy_threads",e.getMessage(),0,true,lifecycleState);
        }
    }

    /**
     * Builds a new list from a JSON array and assigns it to vipList. "[]" yields an empty list and
     * true, which makes updateLayout show the empty text.
     */
    private boolean parseVipJson(String jsonString) {
        try {
            if (jsonString!=null && !jsonString.isEmpty()) {
                JSONArray jsonArrayVip = new JSONArray(jsonString);
                vipList = new ArrayList();
                for (int i = 0; i<jsonArrayVip.length(); i++){
                    JSONObject jsonObject = jsonArrayVip.getJSONObject(i);
                    User user = vipHelper.getUserFromJson(jsonObject);
                    vipList.add(user);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_vipjsonarray",e.getMessage(),1,false,lifecycleState);
        }
        return false;
    }

    /**
     * Appends each parsed user that has an ID, skipping users without one. It first scans the
     * whole list for the same ID, and a match sets the duplicate flag and returns false. Users
     * before the match stay appended. Because the flag persists, a call made while it is already
     * set returns false at the first user with an ID.
     */
    private boolean appendVipJson(String jsonString) {
        try {
            if (vipList!=null && jsonString!=null && !jsonString.isEmpty()) {
                JSONArray jsonArrayVip = new JSONArray(jsonString);
                for (int i = 0; i < jsonArrayVip.length(); i++) {
                    JSONObject jsonObject = jsonArrayVip.getJSONObject(i);
                    User user = vipHelper.getUserFromJson(jsonObject);
                    if (vipHelper.hasId(user)) {
                        for (int j = 0; j < vipList.size(); j++) {
                            User userPos = (User) vipList.get(j);
                            if (vipHelper.hasId(userPos) && userPos.getUserId().equals(user.getUserId())) {
                                loadMoreState.setDuplicateFound(true);
                            }
                        }
                        if (loadMoreState.isDuplicateFound()) {
                            return false;
                        }
                        vipList.add(user);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","loadmore_vipjsonarray",e.getMessage(),1,false,lifecycleState);
        }
        return false;
    }



    //carica i vip dalla cache
    private void loadCachedVip() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, vipRequest.getPreferencesFile());
            String vip = sharedPreferences.getString(vipRequest.getPreferencesKey());
            long timestamp = sharedPreferences.getTimestamp(vipRequest.getPreferencesKey());
            if (vip!=null && !vip.isEmpty() && timestamp > vipCache.getLastRefresh()) {
                if (parseVipJson(vip)) {
                    vipCache.setLastRefresh(timestamp);
                }
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_cachevip",e.getMessage(),1,false,lifecycleState);
        }
    }

    /**
     * Stores JSON rebuilt from the User objects via toUserJson. saveVipCache, by contrast, stores
     * the server's raw text.
     */
    private void updateCacheVip() {
        try {
            if (vipList!=null) {
                JSONArray jsonArrayVip = new JSONArray();
                for (int i = 0; i<vipList.size(); i++) {
                    JSONObject jsonObject = vipHelper.toUserJson((User) vipList.get(i));
                    jsonArrayVip.put(jsonObject);
                }
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, vipRequest.getPreferencesFile());
                sharedPreferences.putString(vipRequest.getPreferencesKey(), jsonArrayVip.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","update_cachevip",e.getMessage(),1,false,lifecycleState);
        }
    }

    private void saveVipCache(String vip) {
        try {
            if (vip!=null && !vip.isEmpty()) {
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, vipRequest.getPreferencesFile());
                sharedPreferences.putString(vipRequest.getPreferencesKey(), vip);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","update_cachevip",e.getMessage(),1,false,lifecycleState);
        }
    }

    //aggiornamento layout
    private void updateLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (vipList != null && !vipList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                // Salva la posizione dello scroll
                Parcelable layoutManagerState = null;
                // State is captured only after the first layout. Before that, the list scrolls to
                // the top instead.
                if(recyclerView.getLayoutManager() != null && firstLayoutDone)
                    layoutManagerState = recyclerView.getLayoutManager().onSaveInstanceState();
                VipAdapter adapter = new VipAdapter(vipList,VipActivity.this);
                recyclerView.setAdapter(adapter);
                if (!firstLayoutDone) {
                    firstLayoutDone = true;
                    // The 100 ms post lets the new adapter lay out before the scroll runs.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (layoutManagerState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
                }
            }else {
                VipAdapter adapter = new VipAdapter(new ArrayList(),VipActivity.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_layout",e.getMessage(),0,true,lifecycleState);
        }
    }

    //inizializza variabili login
    private void initializeSignIn() {
        try {
            if (session.isSignedIn()) {
                signInId = session.getId();
                vipList = null;
                initThread = null;
                vipCache = new RefreshState();
                loadMoreThread = null;
                loadMoreState = new LoadMoreState();
                initializeVipRequest();
                loadCachedVip();
            }else{
                // Signed-out users are sent home, and signInId is reset to "".
                signInId = "";
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_signinvar",e.getMessage(),0,true,lifecycleState);
        }
    }

    //passaggio 0
    private void initializeVipRequest() {
        try {
            vipRequest = new RequestBuilder(this);
            vipRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_vipuser"));
            vipRequest.setPreferencesFile(getResources().getString(R.string.sharedpreferences_vip_file));
            vipRequest.setPreferencesKey(getResources().getString(R.string.sharedpreferences_vip_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "VipActivity", "initialize_vipvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //inizializza tutti gli altri listener utilizzati per le azioni sulla view
    private void initializeListeners() {
        // Back leaves through FinishUtility.finishToHome instead of the default back behaviour. A
        // swipe runs a forced resumeThreads.
        try {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(VipActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(VipActivity.this,"VipActivity","handleOnBackPressed",e.getMessage(),2,true,lifecycleState);
                    }
                }
            });

            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(VipActivity.this,"VipActivity","onRefresh",e.getMessage(),2,true,lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_click",e.getMessage(),0,true,lifecycleState);
        }
    }

    //inizializza toolbar, recyclerview, layoutmanager e variabili
    private void initializeViews() {
        // Creates session, vipHelper and userRefresh before initializeSignIn and resumeThreads
        // read them. The spinner is switched on here and stays on until the first updateLayout.
        try {
            session = new SignInManager(this);
            serverRequest = new RequestService(this);
            vipHelper = new UserUtility(this, session);
            lifecycleState = 0;
            Toolbar toolbar = findViewById(R.id.toolbar_vip);
            setSupportActionBar(toolbar);
            setTitle(R.string.vipuser);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_vip);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_vip);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(vipHelper.createLayoutManager());
            firstLayoutDone = false;
            emptyTextView = findViewById(R.id.textviewempty_vip);
            userRefresh = new UserRefresh(this);
            initializeSignIn();
            new ScreenTracker(this).trackScreen("VipActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","initialize_var",e.getMessage(),0,true,lifecycleState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle presses on the action bar items
        try {
            // The up button goes home like back does. The super result is still returned.
            if (item.getItemId() == android.R.id.home){
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onOptionsItemSelected",e.getMessage(),2,true,lifecycleState);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // initializeViews runs after this call, and its findViewById lookups depend on the
            // layout being in place.
            ThemeUtility.setTheme(this, R.layout.vip_activity);
            initializeViews();
            initializeListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onCreate",e.getMessage(),0,true,lifecycleState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set before teardown so errors logged while stopping threads carry the destroyed
            // state.
            lifecycleState = 2;
            // Stops the workers so neither posts to its handler after the activity is gone.
            destroyThreads();
            session.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onDestroy",e.getMessage(),0,true,lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onPause",e.getMessage(),0,true,lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            lifecycleState = 0;
            // onCreate only shows cached data, so the first network fetch starts here, and each
            // later resume rechecks staleness and the sign-in ID.
            resumeThreads(false);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onResume",e.getMessage(),0,true,lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onStart",e.getMessage(),0,true,lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"VipActivity","onStop",e.getMessage(),0,true,lifecycleState);
        }
        super.onStop();
    }
}

/*
 * Shows the list of users that one author follows, with the author taken from the intent's "id"
 * extra, and keeps it in step with a per-author JSON cache and the server. On creation the cached
 * JSON is shown if it is newer than the last load. Each resume or pull to refresh may start a
 * background thread that fetches the first page, retrying once, and hands the outcome to
 * initHandler on the main thread, which rebuilds the adapter. Further pages come through the
 * public loadMoreFollowings, which starts a second thread that requests the next page by offset
 * and appends it, while loadMoreHandler updates the layout or falls back to a full reload. Both
 * threads and both handlers share the followings list and the two status objects. A change of
 * signed-in user, detected in resumeThreads, resets all of it through reinitialize.
 */
package com.garmera.creative.author;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import ads.BannerViewHolder;

import app.http.RequestParam;
import app.http.RequestService;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorFriendsActivity extends AppCompatActivity {

    /**
     * Lifecycle marker passed to every ErrorLogger call: 0 after start, resume or initializeViews,
     * 1 after pause or stop, 2 once onDestroy begins.
     */
    public int state;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Holds the times of the last edit, follower and blocked changes; resumeThreads and
     * loadMoreFollowings reload when any of them is newer than their own last load.
     */
    public UserRefresh updateTimes;
    public UserUtility userConverter;

    public SignInManager userSession;

    /**
     * Raw list of User objects. It is null until a parse succeeds, replaced whole by
     * parseFollowingsJson and extended by parseMoreFollowingsJson. Worker threads write it and the
     * main thread reads it.
     */
    private ArrayList followings;

    private User author;

    /**
     * False until the first non-empty layout. After that, layout rebuilds keep the scroll position
     * instead of scrolling to the top. Only initializeViews resets it, so reinitialize keeps it
     * true.
     */
    private boolean initialScrolled;

    private AuthorFriendsAdapter adapter;
    private RequestService serverRequest;
    /**
     * Id of the user signed in when the variables were last initialized, or "" when signed out;
     * checkLastSignIn compares the live session against it.
     */
    private String lastSignInId;
    /**
     * Carries the base parameters (request name and author id) plus the cache file and key. Each
     * fetch clones it, so the per-call "limit" and "lastlimit" parameters never build up on the
     * shared instance.
     */
    public RequestBuilder cacheRequest;
    private Thread initThread;
    /**
     * For the first-page load, getLastRefresh holds the time of the last successful load or the
     * cached data's timestamp, and isRefreshing is true while the init runnable works.
     */
    public RefreshState initStatus;
    /**
     * State for paging. initHandler replaces it after each successful first-page load, so the
     * endReached and loading flags and the load-more timestamp start over for the new list.
     */
    private LoadMoreState loadMoreStatus;
    private Thread loadMoreThread;

    //metodo per il salvataggio in cache del risultato dei followings
    private void saveCache(String result) {
        // Writes the raw server JSON under the request's cache file and key. A null or empty
        // result is skipped, so a blank reply never overwrites good cached data. initializeCache
        // later reads the stored timestamp for this key.
        try {
            if (result != null && !result.isEmpty()) {
                TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheRequest.getCacheFile());
                sharedPref.putString(cacheRequest.getCacheKey(), result);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "update_cachefollowings", e.getMessage(), 1, false, state);
        }
    }

    //metodo per il controllo se la sessione è la stessa dall'ultima volta
    private boolean checkLastSignIn(boolean forceRefresh) {
        // Returns true when the session matches lastSignInId. Otherwise it calls reinitialize,
        // which starts its own load, and returns false so the caller does not start a second one.
        // For example, if the screen opened signed out (lastSignInId "") and the user then signed
        // in as id X, X differs from "" and everything resets. On an exception it returns true and
        // the current state is kept.
        try {
            String newSignInId = "";
            if (userSession.isSignedIn()) {
                newSignInId = userSession.getId();
            }
            if (!lastSignInId.equals(newSignInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "check_lastsigninid", e.getMessage(), 0, true, state);
            return true;
        }
    }

    //metodo per forzare lo stop di qualsiasi tipo di thread in esecuzione
    private void destroyThreads() {
        // Hands each worker thread, together with its handler and its status, to
        // ThreadHelper.stopThread. The load-more thread is tracked through the RefreshState inside
        // loadMoreStatus.
        try {
            ThreadHelper.stopThread(this, initThread, initHandler, initStatus);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "destroy_threads", e.getMessage(), 0, true, state);
        }
    }

    //metodo per inizializzare la cache dei followings
    private void initializeCache() {
        // Shows the cached list only when a non-empty entry exists and its stored timestamp is
        // later than initStatus's last load. Adopting that timestamp as lastRefresh makes
        // resumeThreads measure its interval from when the cache was written. Say the normal
        // interval were 60000 ms and the cache 10000 ms old: no network load would follow unless
        // an update time is newer.
        try {
            TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheRequest.getCacheFile());
            String result = sharedPref.getString3(cacheRequest.getCacheKey());
            long resultTimestamp = sharedPref.getTimestamp(cacheRequest.getCacheKey());
            if (result != null && !result.isEmpty() && resultTimestamp > initStatus.getLastRefresh()) {
                if (parseFollowingsJson(result)) {
                    initStatus.setLastRefresh(resultTimestamp);
                }
                // The layout is rebuilt even if parsing failed, so whatever followings holds,
                // possibly null, decides between the list and the empty view.
                initializeLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_cachefollowings", e.getMessage(), 1, false, state);
        }
    }

    //metodo per inizializzare i listeners
    private void initializeListeners() {
        try {
            // Back always goes through FinishUtility.finishToHome rather than the default back
            // behaviour; the toolbar's up arrow does the same in onOptionsItemSelected.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(AuthorFriendsActivity.this);
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "handleOnBackPressed", e.getMessage(), 2, true, AuthorFriendsActivity.this.state);
                    }
                }
            });
            // A pull to refresh passes true, which selects the shorter serverurl_force_refresh
            // interval and lets fetchFollowings request as many rows as are already loaded.
            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "onRefresh", e.getMessage(), 2, true, state);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_click", e.getMessage(), 0, true, state);
        }
    }

    //metodo per il parsing di un jsonarray
    private boolean parseFollowingsJson(String jsonResult) {
        // Builds a brand-new list from the JSON array, converting every object with userConverter
        // and doing no id check or duplicate check. Any non-empty string that parses counts as
        // success, so "[]" yields an empty list and returns true. A null or empty string, or a
        // parse error, returns false.
        try {
            if (jsonResult != null && !jsonResult.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                followings = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    User user = userConverter.getUserFromJson(jsonObject);
                    followings.add(user);
                }
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_followingsjsonarray", e.getMessage(), 1, false, state);
        }
        return false;
    }

    //metodo per inizializzare la richiesta
    private void initializeRequest () {
        // The request name goes in under the key read from R.string.httpbody_request, and the
        // author's id under "user". The author id is also appended to the cache file name, so each
        // author gets a separate cache file while the key stays the same.
        try {
            cacheRequest = new RequestBuilder(this);
            cacheRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_followingsuser"));
            cacheRequest.addParam(new RequestParam("user", author.getUserId()));
            cacheRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_userfollowings_file) + author.getUserId());
            cacheRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_userfollowings_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_followingsvars", e.getMessage(), 0, true, state);
        }
    }

    //metodo per inizializzare il layout
    private void initializeLayout() {
        // Always stops the spinner and throws away the old adapter, then builds a fresh one over
        // the whole list. Load-more results are therefore shown by a full adapter swap, not by
        // item inserts.
        try {
            refreshLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.destroy();
            }
            if (followings != null && !followings.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // This local shadows the int field of the same name only inside this block. The
                // catch below still logs the field.
                Parcelable state = null;
                // The layout manager state is saved before the adapter is swapped and restored
                // afterwards, so appending a page keeps the user's position. On the first build
                // nothing is saved, because the list scrolls to the top instead.
                if (recyclerView.getLayoutManager() != null && initialScrolled) {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                adapter = new AuthorFriendsAdapter(followings, this);
                recyclerView.setAdapter(adapter);
                if (!initialScrolled) {
                    initialScrolled = true;
                    // Runs once, 100 ms later on the UI thread, after the new adapter has been
                    // set.
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(0);
                    }, 100);
                } else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                // Even for an empty list a new empty adapter is set, so no rows from the destroyed
                // adapter stay bound to the RecyclerView.
                adapter = new AuthorFriendsAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_layout", e.getMessage(), 0, true, state);
        }
    }

    //metodo per inizializzare le variabili in base al segnin
    private void initializeSignInVars() {
        // The order matters. initStatus must be fresh before initializeCache compares against it
        // and sets it, and initializeRequest must run first because the cache file and key come
        // from cacheRequest. The thread references are dropped here without stopping them;
        // reinitialize calls destroyThreads beforehand.
        try {
            if (userSession.isSignedIn()) {
                lastSignInId = userSession.getId();
            }
            else {
                lastSignInId = "";
            }
            followings = null;
            initThread = null;
            initStatus = new RefreshState();
            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();
            initializeRequest();
            initializeCache();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_signinvar", e.getMessage(), 0, true, state);
        }
    }

    //metodo per inizializzare le variabili e i client
    private void initializeViews() {
        // userSession, serverRequest and userConverter are created first because everything below
        // and every later method depends on them.
        try {
            userSession = new SignInManager(this);
            serverRequest = new RequestService(this);
            userConverter = new UserUtility(this, userSession);
            state = 0;
            setSupportActionBar(findViewById(R.id.toolbar_user));
            setTitle(R.string.friends);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            refreshLayout = findViewById(R.id.swiperefreshlayout_user);
            // The spinner is switched on here. Only initializeLayout, or a forced refresh that
            // needs no load, switches it off.
            refreshLayout.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_user);
            recyclerView.setHasFixedSize(true);
            // With no item animator, the frequent whole-adapter swaps redraw without change
            // animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(userConverter.createLayoutManager());
            adapter = null;
            initialScrolled = false;
            emptyView = findViewById(R.id.textviewempty_user);
            emptyView.setText(getResources().getText(R.string.friends_empty));
            updateTimes = new UserRefresh(this);
            Bundle bundle = getIntent().getExtras();
            // The author is read only when the extras contain an "id" string; otherwise author
            // stays null.
            if (bundle != null && bundle.getString("id") != null) {
                author = userConverter.getUserFromBundle(bundle, false);
            }
            // Without an author id nothing is initialized and the screen goes home. The first
            // network load is not started here but from onResume through resumeThreads.
            if (userConverter.hasId(author)) {
                initializeSignInVars();
            }
            else {
                FinishUtility.finishToHome(this);
            }
            new ScreenTracker(this).logScreen("AuthorFriendsActivity");
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "initialize_var", e.getMessage(), 0, true, state);
        }
    }

    //metodo per il parsing di un jsonarray
    private boolean parseMoreFollowingsJson(String jsonResult) {
        // Appends one page to the existing list and needs followings to be non-null. Each incoming
        // user with an id is compared with every current entry, and any matching id sets
        // endReached, which stops loadMoreFollowings from asking again. After the scan, if
        // loadMoreStatus.isLoadable() is true, parsing stops with false and users already appended
        // in this call stay in the list. Users without an id are skipped.
        try {
            if (followings != null && jsonResult != null && !jsonResult.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    User temp = userConverter.getUserFromJson(jsonObject);
                    if (userConverter.hasId(temp)) {
                        for (int j = 0; j < followings.size(); j++) {
                            User followingsUser = (User) followings.get(j);
                            if (userConverter.hasId(followingsUser)) {
                                if (followingsUser.getUserId().equals(temp.getUserId())) {
                                    loadMoreStatus.setEndReached(true);
                                }
                            }
                        }
                        if (loadMoreStatus.isLoadable()) {
                            return false;
                        }
                        followings.add(temp);
                    }
                }
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "loadmore_followingsjsonarray", e.getMessage(), 1, false, state);
        }
        return false;
    }

    //reinizalizzo le variabili e le riavvio è il caso in cui l'utente cambia (sigin/singout)
    private void reinitialize(boolean forceRefresh) {
        // Threads are stopped first so that no result from the old session lands in the new state.
        // A new layout manager drops the old scroll position. The list is hidden and the empty
        // view too, so only the spinner shows until initializeSignInVars, which may show cached
        // data, and resumeThreads reload.
        try {
            destroyThreads();
            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(userConverter.createLayoutManager());
            if (adapter != null) {
                adapter.destroy();
            }
            adapter = new AuthorFriendsAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            initializeSignInVars();
            resumeThreads(forceRefresh);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "reinitialize", e.getMessage(), 2, true, state);
        }
    }

    //metodo per far ripartire i thread
    private void resumeThreads(boolean forceRefresh) {
        try {
            // When this is false, reinitialize has already reset the state and called
            // resumeThreads itself.
            if (checkLastSignIn(forceRefresh)) {
                if (userConverter.hasId(author)) {
                    // Worked case: say serverurl_force_refresh is 5000 ms and serverurl_refresh is
                    // 60000 ms, with the last load 8000 ms ago. A pull to refresh loads, since
                    // 8000 > 5000. A plain resume does not, since 8000 < 60000, unless one of the
                    // update times is newer than the last load.
                    final int refreshTime = (forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh));
                    // Loads only when no initial load is running, and either the interval has
                    // passed or an edit, follower or blocked update is newer than the last load. A
                    // pull to refresh shortens the interval (serverurl_force_refresh).
                    if (!initStatus.isRefreshing()
                            && (System.currentTimeMillis() - initStatus.getLastRefresh() > refreshTime
                            || updateTimes.getLastEditRefresh() > initStatus.getLastRefresh()
                            || updateTimes.getLastFollowerRefresh() > initStatus.getLastRefresh()
                            || updateTimes.getLastBlockedRefresh() > initStatus.getLastRefresh())) {
                        // Both threads are stopped before a new init thread starts, so a stale
                        // load-more result cannot be appended to the list this load replaces.
                        ThreadHelper.stopThread(this, initThread, initHandler, initStatus);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                        // A pull to refresh asks for as many rows as are shown.
                        initThread = new Thread(createInitRunnable(forceRefresh));
                        initThread.start();
                    }
                    else {
                        // A pull to refresh that needs no reload still has to clear the spinner,
                        // because no handler will call initializeLayout.
                        if (forceRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                else {
                    // Unreachable in normal flow, since initializeViews already goes home without
                    // an author id. It guards calls from onResume and the refresh listener.
                    FinishUtility.finishToHome(this);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "resume_threads", e.getMessage(), 0, true, state);
        }
    }

    //metodo per ottenere i followings (stula base della lista)
    private boolean fetchFollowings(boolean forceRefresh) {
        // Runs on the init worker thread. The limit is normally serverurl_scrolllimit, but a
        // forced refresh with more rows than that asks for the current count. Say the scroll limit
        // is 20 and 45 rows are loaded: a forced refresh asks for 45, a normal one for 20. The raw
        // reply is cached only after it parses.
        try {
            int limit;
            if (followings != null && followings.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) {
                limit = followings.size();
            } else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }
            final ArrayList params = cacheRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            final String result = serverRequest.executeRequest(params, true);
            if (result != null && !result.isEmpty()) {
                if (parseFollowingsJson(result)) {
                    saveCache(result);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "run_initializefollowings", e.getMessage(), 1, false, state);
        }
        return false;
    }

    //metodo per ottenere i followings
    private boolean fetchMoreFollowings() {
        // Requests the next page by offset. "lastlimit" is the current row count and "limit" is
        // the page size; with 20 rows loaded and a scroll limit of 20, it asks for rows starting
        // after the first 20. On success the merged list, not the single page, is written to the
        // cache.
        try {
            if (followings != null && !followings.isEmpty()) {
                ArrayList params = cacheRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(followings.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String result = serverRequest.executeRequest(params, true);
                if (result != null && !result.isEmpty()) {
                    if (parseMoreFollowingsJson(result)) {
                        saveFollowingsCache();
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "run_loadmorefollowings", e.getMessage(), 1, false, state);
        }
        return false;
    }

    //metodo per il runnable dell'inizializzazione
    private Runnable createInitRunnable(boolean forceRefresh) {
        // Makes two attempts: if the first fetch fails, it sleeps serverurl_sleep ms and tries
        // once more. It then posts action 0 (success) or 1 (failure) to initHandler on the main
        // looper. Any exception, including an interrupted sleep, is reported as action 1. The
        // refreshing flag is cleared only after the message has been sent.
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                initStatus.setRefreshing(true);
                if (fetchFollowings(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchFollowings(forceRefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initHandler.sendMessage(message);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(this, "AuthorFriendsActivity", "runnable_initializefollowings", e.getMessage(), 1, false, state);
            }
            initStatus.setRefreshing(false);
        };
    }

    //metodo per salvare lo stato della lista di followings
    private void saveFollowingsCache() {
        // Converts each User back to JSON with toUserJson and overwrites the same cache entry. The
        // next initializeCache then shows the full list, pages added by load-more included.
        try {
            if (followings != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < followings.size(); i++) {
                    JSONObject jsonObject = userConverter.toUserJson((User) followings.get(i));
                    jsonArray.put(jsonObject);
                }
                TimestampedPreferences sharedPref = new TimestampedPreferences(this, cacheRequest.getCacheFile());
                sharedPref.putString(cacheRequest.getCacheKey(), jsonArray.toString());
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "update_cachefollowings", e.getMessage(), 1, false, state);
        }
    }

    //metodo per gestire il banner in base allo stato (0=pause,1=destroy,2=resume)
    public void dispatchBannerState(RecyclerView recyclerView, int state) {
        // Reaches only the child views currently attached to the RecyclerView, so holders already
        // recycled off screen are not paused, resumed or destroyed. Values other than 0, 1 and 2
        // do nothing. The parameter shadows the state field, which is why the catch logs
        // this.state.
        if (recyclerView != null) {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) viewHolder;
                            switch (state) {
                                case 0:
                                    bannerHolder.pause();
                                    break;
                                case 1:
                                    bannerHolder.destroy();
                                    break;
                                case 2:
                                    bannerHolder.resume();
                                    break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                new ErrorLogger().logError(this, "AuthorFriendsActivity", "handle_viewholderbanner", e.getMessage(), 0, true, this.state);
            }
        }
    }

    //handler per l'inizializzazione
    @SuppressLint("HandlerLeak")
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may touch views. Action 0 stamps the load time and starts
        // a fresh LoadMoreState for the new list. Action 1 only logs. Either way initializeLayout
        // runs, which also stops the spinner.
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                int action = message.getData().getInt("action");
                switch (action) {
                    case 0:
                        initStatus.setLastRefresh(System.currentTimeMillis());
                        loadMoreStatus = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "handler_initializefollowings", getResources().getString(R.string.handler_error), 1, true, state);
                        break;
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "handler_initializefollowings", e.getMessage(), 1, true, state);
            }
            super.handleMessage(message);
        }
    };

    //metodo per il thread del loadmore dei followings
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends no message when followings is null, so the handler does not run for that
            // attempt. sizeBefore travels with the result so the handler can count how many rows
            // the page added.
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreStatus.getRefreshState().setRefreshing(true);
                if (followings != null) {
                    int sizeBefore = followings.size();
                    if (fetchMoreFollowings()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("followingssizebefore", sizeBefore);
                    }
                    else if (!loadMoreStatus.isLoadable()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreFollowings()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("followingssizebefore", sizeBefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "runnable_loadmorefollowings", e.getMessage(), 1, false, state);
            }
            loadMoreStatus.getRefreshState().setRefreshing(false);
        }
    };

    //handler per il loadmore
    @SuppressLint("HandlerLeak")
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            // setLoading(true) is set first; only a successful, non-empty result clears it here.
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                loadMoreStatus.setLoading(true);
                switch (action) {
                    case 0:
                        if (followings != null && !followings.isEmpty()) {
                            int sizeBefore = bundle.getInt("followingssizebefore");
                            // A page shorter than the scroll limit marks the load-more time. Say
                            // the limit is 20 and 7 rows were added: since 7 < 20,
                            // loadMoreFollowings then waits serverurl_refresh ms, or for a newer
                            // update time, before asking again.
                            if ((followings.size() - sizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreStatus.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }
                            loadMoreStatus.setLoading(false);
                        }
                        break;
                    case 1:
                        // When loadable, the failed page is replaced by a forced first-page
                        // reload. Because it is forced, fetchFollowings asks for as many rows as
                        // are already loaded, so the list keeps its length.
                        if (loadMoreStatus.isLoadable()) {
                            ThreadHelper.stopThread(AuthorFriendsActivity.this, initThread, initHandler, initStatus);
                            ThreadHelper.stopThread(AuthorFriendsActivity.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                            initThread = new Thread(createInitRunnable(true));
                            initThread.start();
                        } else {
                            new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "handler_loadmorefollowings", getResources().getString(R.string.handler_error), 1, true, state);
                        }
                        break;
                }
                initializeLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(AuthorFriendsActivity.this, "AuthorFriendsActivity", "handler_loadmorefollowings", e.getMessage(), 1, true, state);
            }
            super.handleMessage(message);
        }
    };

    //metodo per dare il comando di caricamento dei followings
    public void loadMoreFollowings() {
        // Starts a page load only when neither thread is running, the refresh interval has passed
        // since the last short page or an update time is newer, and the list is neither at its end
        // nor loadable. When the time gate passes but those flags block it, the loading flag is
        // just cleared.
        try {
            if (!loadMoreStatus.getRefreshState().isRefreshing() && !initStatus.isRefreshing()) {
                if (System.currentTimeMillis() - loadMoreStatus.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)
                        || updateTimes.getLastEditRefresh() > loadMoreStatus.getRefreshState().getLastRefresh()
                        || updateTimes.getLastFollowerRefresh() > loadMoreStatus.getRefreshState().getLastRefresh()
                        || updateTimes.getLastBlockedRefresh() > loadMoreStatus.getRefreshState().getLastRefresh()) {
                    if (!loadMoreStatus.isEndReached() && !loadMoreStatus.isLoadable()) {
                        ThreadHelper.stopThread(this, initThread, initHandler, initStatus);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    }
                    else {
                        loadMoreStatus.setLoading(false);
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "loadmore_followings", e.getMessage(), 0, true, state);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // initializeViews runs before initializeListeners because the refresh listener is
            // attached to the refreshLayout that initializeViews looks up.
            ThemeUtility.setTheme(this, R.layout.account_recycler_user);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));
            initializeViews();
            initializeListeners();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onCreate", e.getMessage(), 0, true, state);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // state is set to 2 first so that errors logged during teardown carry it. Threads are
            // stopped before the adapter, the banners (code 1) and the session are destroyed.
            state = 2;
            destroyThreads();
            if (adapter != null) {
                adapter.destroy();
            }
            dispatchBannerState(recyclerView, 1);
            userSession.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onDestroy", e.getMessage(), 0, true, state);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow goes home the same way the back callback does, and the item
            // is still passed to super.
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onOptionsItemSelected", e.getMessage(), 2, true, state);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Pauses the adapter and the attached banner holders (code 0).
            state = 1;
            if (adapter !=null) {
                adapter.pause();
            }
            dispatchBannerState(recyclerView, 0);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onPause", e.getMessage(), 0, true, state);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            state = 0;
            // Every resume re-checks the session and the reload conditions. This is where the
            // first network load starts and where a sign-in change made on another screen is
            // picked up.
            resumeThreads(false);
            if (adapter != null) {
                adapter.resume();
            }
            dispatchBannerState(recyclerView, 2);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onResume", e.getMessage(), 0, true, state);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // Only updates the lifecycle marker used in error logs.
            state = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onStart", e.getMessage(), 0, true, state);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Only updates the lifecycle marker; threads keep running until onDestroy.
            state = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorFriendsActivity", "onStop", e.getMessage(), 0, true, state);
        }
        super.onStop();
    }
}

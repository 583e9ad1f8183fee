/*
 * Shows moderators and admins the list of posts waiting for approval, lets them page through it,
 * and lets them delete every pending post at once. On creation the activity checks the signed-in
 * account, shows any cached JSON right away, and then loads from the server on worker threads.
 * Each worker posts an action code to a main-thread Handler, which updates state and rebuilds the
 * list through initializeLayout. The approvePosts list and the RefreshState/LoadMoreState objects
 * are shared by the workers and the handlers. Whole lists are swapped in rather than edited in
 * place. Refresh timestamps, running flags and edit times from PostRefreshStore and UserRefresh
 * decide when onResume, pull-to-refresh and paging actually hit the network.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import app.http.RequestParam;
import app.http.RequestService;

import app.post.Post;
import app.post.PostRefreshStore;
import app.post.PostUtility;

import app.session.SignInManager;
import app.session.UserRefresh;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity screen for pending posts; all work is driven from the lifecycle callbacks, the swipe
 * gesture, the menu and the public loadMore entry point.
 */
public class CommunityApprove extends AppCompatActivity {

    //UTILITY
    private SettingsPreferences themeSettings;
    /**
     * Shown while the delete-all request runs and dismissed by removeHandler whatever the outcome.
     */
    private ProgressDialog loadingIndicator;
    /**
     * Builds the layout manager, parses and serializes posts, and checks whether a post is valid
     * when appending pages.
     */
    public PostUtility postParser;

    //INTERFACE
    private SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Stays false until the first non-empty list is shown; after that, initializeLayout keeps the
     * scroll position across adapter swaps instead of jumping to the top.
     */
    private boolean initialScrollDone;
    private TextView emptyTextView;

    //SERVICE
    public SignInManager userSession;
    /**
     * Runs the blocking HTTP calls; it is only called from worker threads here.
     */
    private RequestService webService;

    //USER TRACKER
    public PostRefreshStore postRefreshStore;
    /**
     * Same role as postRefreshStore, but for user edits.
     */
    public UserRefresh userRefresh;

    //POST
    private String lastSignInId;
    /**
     * Template request: it holds the server action and the cache file and key, and it is cloned
     * before the per-call limit parameters are added.
     */
    public RequestBuilder postRequest;
    /**
     * Carries no request parameters; it only supplies a second key in the same preferences file,
     * where updateCache stores the post count.
     */
    public RequestBuilder checkPreferences;
    /**
     * Raw list of Post; worker threads replace it as a whole (parsePosts, appendMorePosts,
     * sendRemovePost) while the main thread reads it in initializeLayout and the handlers.
     */
    private ArrayList approvePosts;
    /**
     * Running flag and time of the last successful full load; it is compared with the refresh
     * rates and with the edit times.
     */
    public RefreshState initializeStatus;
    private Thread initializeThread;
    /**
     * Paging flags (blocked, duplicate) plus its own RefreshState; initializeHandler replaces it
     * with a fresh instance after every successful full load.
     */
    private LoadMoreState loadMoreStatus;
    private Thread loadMoreThread;
    private Thread removeThread;
    /**
     * Set by initializeSignInVars so the next resumeThreads always loads once; initializeHandler
     * clears it after any result.
     */
    private boolean forceRefresh;

    /**
     * Set to 0 in initializeVars, onStart and onResume, to 1 in onPause and onStop, and to 2 in
     * onDestroy. It is passed to every ErrorLogger call and checked before showing dialogs, toasts
     * or the loader.
     */
    public int lifecycleState;

    /**
     * The layout must be set before initializeVars looks up its views, and initializeVars must run
     * before initializeClickListeners, which attaches a listener to swipeRefreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.forum_approve);
            initializeVars();
            initializeClickListeners();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * The delete-all action is inflated only while the list has posts; initializeLayout calls
     * invalidateOptionsMenu, so the action appears and disappears as the list changes. Returns
     * true even when nothing was inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            if (approvePosts != null && !approvePosts.isEmpty()) {
                getMenuInflater().inflate(R.menu.appbar_communityapprove, menu);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }
    /**
     * lifecycleState becomes 2 before the workers are stopped, so later lifecycle checks and error
     * logs see the destroyed state; super.onDestroy runs even if the cleanup throws.
     */
    @Override
    public void onDestroy() {

        try {
            lifecycleState = 2;
            destroyThreads();
            userSession.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            // Both the toolbar Up arrow and the back callback leave through
            // FinishUtility.finishToHome.
            if(item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
            else if (item.getItemId() == R.id.action_delete) {
                showRemoveDialog();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {

        try {
            lifecycleState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }
    @Override
    public void onResume() {

        try {
            // resumeThreads(false) decides whether a reload is due; returning to the screen does
            // not force one.
            lifecycleState = 0;
            resumeThreads(false);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }
    @Override
    public void onStart() {

        try {
            lifecycleState = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }
    @Override
    public void onStop() {

        try {
            lifecycleState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }
    public void surtic() {}

    /**
     * Creates helpers and views, then runs sign-in setup last, because that setup can already read
     * the cache and draw the list.
     */
    private void initializeVars() {

        try {
            themeSettings = new SettingsPreferences(this);
            userSession = new SignInManager(this);
            webService = new RequestService(this);
            postParser = new PostUtility(this);
            loadingIndicator = new ProgressDialog(this, themeSettings);
            lifecycleState = 0;

            //TOOLBAR
            Toolbar toolbar = findViewById(R.id.toolbar_communityapprove);
            setSupportActionBar(toolbar);
            setTitle(R.string.forum);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            //INTERFACE
            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_communityapprove);
            // The spinner stays on until initializeLayout turns it off after the cache or the
            // network answers.
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = findViewById(R.id.recyclerview_communityapprove);
            recyclerView.setHasFixedSize(true);
            // With no item animator, swapping in a whole new adapter on every update redraws
            // without change animations.
            recyclerView.setItemAnimator(null);
            // reinitialize installs a fresh layout manager the same way, so a new account does not
            // inherit the old scroll position.
            recyclerView.setLayoutManager(postParser.createLayoutManager());
            initialScrollDone = false;
            emptyTextView = findViewById(R.id.textviewempty_communityapprove);

            //USER TRACKER
            postRefreshStore = new PostRefreshStore(this);
            // initializeSignInVars follows after every view is found, because it can call
            // initializeFromCache and then initializeLayout, which use recyclerView, emptyTextView
            // and swipeRefreshLayout.
            userRefresh = new UserRefresh(this);

            //SIGN IN
            initializeSignInVars();

            //STATS TRACKER
            new ScreenTracker(this).trackScreen("CommunityApprove");
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }
    private void initializeClickListeners() {

        try {
            //BACK BUTTON
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(CommunityApprove.this);
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            //REFRESH
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Pull-to-refresh passes force=true, which switches resumeThreads to the shorter
                // force-refresh interval. If no load is started, resumeThreads itself stops the
                // spinner the gesture turned on.
                try {
                    resumeThreads(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * Runs on the main thread after every cache read and every handler result, and rebuilds the
     * adapter from whatever approvePosts holds at that moment.
     */
    private void initializeLayout() {

        try {
            // Stops the swipe spinner regardless of whether any posts exist.
            swipeRefreshLayout.setRefreshing(false);

            if (approvePosts != null && !approvePosts.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable recyclerViewState;
                // The scroll state is saved only once the first display has happened; before that,
                // a forced scroll to the top follows instead.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState(); //save recyclerView state
                }
                else {
                    recyclerViewState = null;
                }

                // A new adapter is set each time rather than notifying the old one, so the saved
                // state must be captured before this swap and restored after it.
                CommunityApproveAdapter adapter = new CommunityApproveAdapter(approvePosts, this);
                recyclerView.setAdapter(adapter);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // On first display the scroll to position 0 is posted 100 ms later, giving the
                    // new adapter time to lay out first.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                }
                else if (recyclerViewState != null) {
                    // After a paging append this restores the saved offset, so the list does not
                    // jump back to the top.
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore recyclerView state
                }
            }
            else {
                // An empty adapter replaces the old one so no stale rows remain; the list becomes
                // INVISIBLE and the empty message is shown.
                CommunityApproveAdapter adapter = new CommunityApproveAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
            // Re-runs onCreateOptionsMenu so the delete action matches whether the list is empty.
            invalidateOptionsMenu();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }
    private void initializePostVars() {

        try {
            postRequest = new RequestBuilder(this);
            // The server action is passed as a body parameter named by the httpbody_request
            // string; the limit and lastlimit parameters are added per call.
            postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_approvepost"));
            // This file and key hold the JSON array of pending posts that initializeFromCache
            // reads back.
            postRequest.setPreferencesFile(getResources().getString(R.string.sharedpreferences_postapprove_file));
            postRequest.setPreferencesKey(getResources().getString(R.string.sharedpreferences_postapprove_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_postapprovevars", e.getMessage(), 0, true, lifecycleState);
        }
    }
    private void initializeCheckVars() {

        try {
            //INITIALIZE REQUEST BUILDER
            checkPreferences = new RequestBuilder(this);
            checkPreferences.setPreferencesFile(getResources().getString(R.string.sharedpreferences_postapprove_file));
            // The count key shares the posts' file; updateCache writes the list size here.
            checkPreferences.setPreferencesKey(getResources().getString(R.string.sharedpreferences_postapprovecheck_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_postapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }
    }
    private void initializeSignInVars() {

        try {
            // Only a signed-in moderator or admin gets past this check; anyone else is sent home.
            if (userSession.isSignedIn() && (userSession.isModerator() || userSession.isAdmin())) {
                lastSignInId = userSession.getId();
                // Resets all list and thread state, so a call from reinitialize starts from a
                // clean slate for the new account.
                approvePosts = null;
                initializeThread = null;
                initializeStatus = new RefreshState();
                loadMoreThread = null;
                loadMoreStatus = new LoadMoreState();
                removeThread = null;
                // Guarantees that the first resumeThreads after setup loads from the server even
                // when a fresh cache was just shown.
                forceRefresh = true;

                initializePostVars();
                initializeCheckVars();
                initializeFromCache();
            }
            else {
                FinishUtility.finishToHome(this);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * Shows the cached list only when it is non-empty and its timestamp is newer than the current
     * refresh time.
     */
    private void initializeFromCache() {
        try {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, postRequest.getPreferencesFile());
            String postApprovesJson = sharedPreferences.getString3(postRequest.getPreferencesKey());
            long prefTimestamp = sharedPreferences.getTimestamp(postRequest.getPreferencesKey());
            if (postApprovesJson != null && !postApprovesJson.isEmpty() && prefTimestamp > initializeStatus.getRefreshTime()) {
                if (parsePosts(postApprovesJson)) {
                    // The refresh time is set to the cache timestamp only when the JSON parsed.
                    // The age check in resumeThreads then counts from when the cache was written,
                    // though forceRefresh still triggers the first load.
                    initializeStatus.setRefreshTime(prefTimestamp);
                }
                // The layout is rebuilt even when parsing failed, so the spinner stops and the
                // empty state shows.
                initializeLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "initialize_cachepostapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }
    /**
     * Serializes the whole current list back to JSON through postParser.toJson and stores it,
     * along with the post count under the check key. After removal the list is empty, so this
     * writes "[]" and "0".
     */
    private void updateCache() {

        try {
            if (approvePosts != null) {
                JSONArray postApprovesJson = new JSONArray();
                for (int i = 0; i < approvePosts.size(); i++) {
                    postApprovesJson.put(postParser.toJson((Post) approvePosts.get(i)));
                }

                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, postRequest.getPreferencesFile());
                sharedPreferences.putString(postRequest.getPreferencesKey(), postApprovesJson.toString());
                sharedPreferences.putString(checkPreferences.getPreferencesKey(), String.valueOf(approvePosts.size()));
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "update_cachepostapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }
    /**
     * Stores the raw server response unchanged under the posts key; unlike updateCache, it does
     * not touch the count key.
     */
    private void saveCache(String postApprovesJson) {

        try {
            if (postApprovesJson != null && !postApprovesJson.isEmpty()) {
                TimestampedPreferences sharedPreferences = new TimestampedPreferences(this, postRequest.getPreferencesFile());
                sharedPreferences.putString(postRequest.getPreferencesKey(), postApprovesJson);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "update_cachepostapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }
    /**
     * Replaces approvePosts with a new list holding every element of the array, with no validity
     * filter. An empty array "[]" yields an empty list and true; a null or empty string returns
     * false and leaves the list as it was.
     */
    private boolean parsePosts(String postApprovesJson) {

        try {
            if (postApprovesJson != null && !postApprovesJson.isEmpty()) {
                JSONArray postArray = new JSONArray(postApprovesJson);
                approvePosts = new ArrayList<>();
                for (int i = 0; i < postArray.length(); i++) {
                    JSONObject postJson = postArray.getJSONObject(i);
                    Post postItem = postParser.getPostFromJson(postJson, null, userSession);
                    approvePosts.add(postItem);
                }
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove","initialize_postapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }
    /**
     * Appends a page to a copy of the list, skipping invalid posts. It stops at the first post
     * whose id is already present: posts before it are kept, the duplicate flag is set and false
     * is returned. For example, with ids [a,b,c] and a response [d,b,e], d is added, b trips the
     * flag and e is never read, so the list becomes [a,b,c,d] and the call returns false.
     */
    private boolean appendMorePosts(String postApprovesJson) {

        try {
            if (approvePosts != null && postApprovesJson != null && !postApprovesJson.isEmpty()) {
                JSONArray postArray = new JSONArray(postApprovesJson);
                // Appended to a copy that replaces approvePosts, so the adapter's list is not
                // changed off the main thread.
                ArrayList newPosts = new ArrayList(approvePosts);
                for (int i = 0; i < postArray.length(); i++) {
                    JSONObject postJson = postArray.getJSONObject(i);
                    Post postItem = postParser.getPostFromJson(postJson, null, userSession);

                    if (postParser.isPostValid(postItem)) {
                        for (int j = 0; j < newPosts.size(); j++) {
                            Post postSearch = (Post) newPosts.get(j);
                            if (postParser.isPostValid(postSearch) && postSearch.getId().equals(postItem.getId())) {
                                // Once set, the flag stays set until initializeHandler installs a
                                // new LoadMoreState; loadMoreRunnable and loadMoreHandler both
                                // read it.
                                loadMoreStatus.setDuplicate(true);
                            }
                        }

                        if (!loadMoreStatus.isDuplicate()) {
                            newPosts.add(postItem);
                        }
                        else {
                            // The posts accepted before the duplicate are still published, so the
                            // caller's later full reload starts from them.
                            approvePosts = newPosts;
                            return false;
                        }
                    }
                }
                approvePosts = newPosts;
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "loadmore_postapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }
    /**
     * Stops all three workers with their handlers; the remove worker has no RefreshState, so null
     * is passed.
     */
    private void destroyThreads() {

        try {
            ThreadHelper.stopThread(this, initializeThread, initializeHandler, initializeStatus);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
            ThreadHelper.stopThread(this, removeThread, removeHandler, null);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * Does nothing more when checkLastSignInId reports a changed account, because reinitialize has
     * already run the whole setup again.
     */
    private void resumeThreads(boolean force) {

        try {
            if (checkLastSignInId(force)) {
                if (userSession.isSignedIn() && (userSession.isModerator() || userSession.isAdmin())) {
                    // Picks the interval: the force-refresh value for pull-to-refresh and the
                    // normal value otherwise.
                    int postRefreshRate = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    // Loads when no full load is running and one of the following holds:
                    // forceRefresh is set, the last refresh is older than the interval, or a post
                    // or user edit happened after the last refresh. For example, with a last
                    // refresh at time T and an interval R, a resume at T+R+1 ms starts a load.
                    if (!initializeStatus.isRunning() && (forceRefresh || (System.currentTimeMillis() - initializeStatus.getRefreshTime()) > postRefreshRate || postRefreshStore.getLastEditRefresh() > initializeStatus.getRefreshTime() || userRefresh.getLastEditRefresh() > initializeStatus.getRefreshTime())) {
                        // Both workers are stopped first, so a paging result cannot land on top of
                        // the new full list.
                        ThreadHelper.stopThread(this, initializeThread, initializeHandler, initializeStatus);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());

                        // Always passes false, so this load asks for one page even when more rows
                        // were already shown.
                        initializeThread = new Thread(createInitializeRunnable(false));
                        initializeThread.start();
                    }
                    else if (force) {
                        // No load was needed, so the spinner turned on by the swipe gesture must
                        // be stopped here.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else {
                    FinishUtility.finishToHome(this);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * A signed-out user maps to "", so signing out counts as a change of account. On a change it
     * reinitializes and returns false; if the check throws, it returns true.
     */
    private boolean checkLastSignInId(boolean force) {

        try {
            String signInId = "";
            if (userSession.isSignedIn()) {
                signInId = userSession.getId();
            }

            if (!lastSignInId.equals(signInId)) {
                reinitialize(force);
                return false;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }
    /**
     * Puts the screen back into its loading state (spinner on, fresh layout manager, empty
     * adapter, list and empty text hidden), then reruns sign-in setup and resumeThreads for the
     * current account.
     */
    private void reinitialize(boolean force) {

        try {
            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(postParser.createLayoutManager());
            CommunityApproveAdapter adapter = new CommunityApproveAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            initializeSignInVars();
            resumeThreads(force);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * The dialog is built only when BinaryUtility.isZeroOrOne accepts lifecycleState, and its
     * style follows the dark-mode setting.
     */
    private void showRemoveDialog() {

        try {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                AlertDialog.Builder themedAlertDialog;
                if (themeSettings.isDarkMode()) {
                    themedAlertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    themedAlertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                themedAlertDialog.setTitle(getResources().getString(R.string.delete_all));
                themedAlertDialog.setMessage(getResources().getString(R.string.approve_message));
                themedAlertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // OK starts the delete-all worker before dismissing; Cancel only
                        // dismisses.
                        removePostApprove();
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });
                themedAlertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });
                themedAlertDialog.show();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "show_removepostdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * Public paging entry point. It requires that neither a page load nor a full load is running,
     * and that the paging refresh time is older than serverurl_refresh or an edit is newer than
     * it. After loadMoreHandler stamps that time at the end of the list, further calls do nothing
     * for that interval.
     */
    public void loadMore() {

        try {
            if (!loadMoreStatus.getRefreshState().isRunning() && !initializeStatus.isRunning() && ((System.currentTimeMillis() - loadMoreStatus.getRefreshState().getRefreshTime()) > getResources().getInteger(R.integer.serverurl_refresh) || postRefreshStore.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefreshTime() || userRefresh.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefreshTime())) {
                // A blocked or duplicate state starts nothing. Clearing blocked lets the next call
                // through after a failed page, while a duplicate keeps paging off until a full
                // load resets the state.
                if (!loadMoreStatus.isBlocked() && !loadMoreStatus.isDuplicate()) {
                    ThreadHelper.stopThread(this, initializeThread, initializeHandler, initializeStatus);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else {
                    loadMoreStatus.setBlocked(false);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "loadmore_postapprove", e.getMessage(), 0, true, lifecycleState);
        }
    }
    /**
     * Shows the loader when the lifecycle check passes, replaces any earlier remove worker, and
     * starts a new one.
     */
    private void removePostApprove() {

        try {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                loadingIndicator.show();
            }

            ThreadHelper.stopThread(this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "remove_postapprove", e.getMessage(), 2, true, lifecycleState);
        }
    }
    /**
     * Worker for full loads: it marks the load as running, tries once, and on failure sleeps
     * serverurl_sleep ms and tries once more. It then posts action 0 (success) or 1 (failure) to
     * initializeHandler and clears the running flag after the message is sent.
     */
    private Runnable createInitializeRunnable(boolean force) {

        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                initializeStatus.setRunning(true);
                if (fetchInitialPosts(force)) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchInitialPosts(force)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                initializeHandler.sendMessage(msg);
            }
            catch (Exception e) {
                // A thrown exception still reports failure, so the handler stops the spinner and
                // rebuilds the layout.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initializeHandler.sendMessage(msg);
                new ErrorLogger().logError(this, "CommunityApprove", "runnable_initializepostapprove", e.getMessage(), 1, false, lifecycleState);
            }
            initializeStatus.setRunning(false);
        };
    }
    /**
     * Builds the request with a limit and, on success, replaces the list through parsePosts and
     * caches the raw response.
     */
    private boolean fetchInitialPosts(boolean force) {

        try {
            int limit;
            // Normally asks for serverurl_scrolllimit posts. When forced and more than that are
            // already loaded, it asks for the current count, so the reload keeps every visible
            // row: with a limit of 20 and 45 rows loaded, it asks for 45.
            if (approvePosts != null && approvePosts.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) {
                limit = approvePosts.size();
            }
            else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<RequestParam> formBody = postRequest.clone().getParams();
            formBody.add(new RequestParam("limit", String.valueOf(limit)));

            String loadResponse = webService.executeRequest(formBody, true);
            if (loadResponse != null && !loadResponse.isEmpty() && parsePosts(loadResponse)) {
                saveCache(loadResponse);
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "run_initializepostapprove", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }
    /**
     * Asks for the next page, using the current size as the lastlimit offset and
     * serverurl_scrolllimit as the page size. An empty list sends no request and returns false. On
     * a successful append, updateCache rewrites the whole stored list and its count.
     */
    private boolean fetchMorePosts() {

        try {
            if (approvePosts != null && !approvePosts.isEmpty()) {
                ArrayList<RequestParam> formBody = postRequest.clone().getParams();
                formBody.add(new RequestParam("lastlimit", String.valueOf(approvePosts.size())));
                formBody.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String loadResponse = webService.executeRequest(formBody, true);
                if (loadResponse != null && !loadResponse.isEmpty() && appendMorePosts(loadResponse)) {
                    updateCache();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "run_loadmorepostapprove", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }
    /**
     * Sends a single request carrying only the remove action. Only a response that
     * isSuccessResponse accepts clears the list and rewrites the cache as empty with a count of 0.
     */
    private boolean sendRemovePost() {

        try {
            RequestBuilder removeRequest = new RequestBuilder(this);
            removeRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/remove_approvepost"));
            String removeResponse = webService.executeRequest(removeRequest.getParams(), true);
            if (removeResponse != null && !removeResponse.isEmpty() && webService.isSuccessResponse(removeResponse)) {
                approvePosts = new ArrayList<>();
                updateCache();
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityApprove", "run_removepostapprove", e.getMessage(), 2, false, lifecycleState);
        }
        return false;
    }
    /**
     * Main-thread receiver for full loads. Success stamps the refresh time and installs a fresh
     * LoadMoreState, which clears blocked, duplicate and the paging throttle. Failure is logged.
     * In both cases the layout is rebuilt and forceRefresh is cleared, so later resumes rely on
     * the time and edit checks.
     */
    @SuppressLint("HandlerLeak")
    private final Handler initializeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                switch (bundle.getInt("action")) {
                    case 0: {
                        initializeStatus.setRefreshTime(System.currentTimeMillis());
                        loadMoreStatus = new LoadMoreState();
                        break;
                    }
                    case 1: {
                        new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_initializepostapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                    }
                }
                initializeLayout();
                forceRefresh = false;
            }
            catch (Exception e) {
                new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_initializepostapprove", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Main-thread receiver for page loads. It sets blocked first and clears it only for a
     * successful result with posts.
     */
    @SuppressLint("HandlerLeak")
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle extras = msg.getData();
                int action = extras.getInt("action");
                loadMoreStatus.setBlocked(true);
                switch (action) {
                    case 0: {
                        if (approvePosts != null && !approvePosts.isEmpty()) {
                            int postApprovesBefore = extras.getInt("postapprovesizebefore");
                            // Fewer new rows than a full page means the end of the list was
                            // reached. The paging time is then stamped, which throttles loadMore.
                            // For example, with a page size of 20, growing from 40 to 52 rows adds
                            // only 12, so the time is stamped.
                            if ((approvePosts.size() - postApprovesBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreStatus.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreStatus.setBlocked(false);
                        }
                        break;
                    }
                    case 1: {
                        // A duplicate means the server's list shifted under the offset, so a
                        // forced full reload refetches every loaded row instead of paging further.
                        // Any other failure is logged, and blocked stays set until the next
                        // loadMore clears it.
                        if (loadMoreStatus.isDuplicate()) {
                            ThreadHelper.stopThread(CommunityApprove.this, initializeThread, initializeHandler, initializeStatus);
                            ThreadHelper.stopThread(CommunityApprove.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());

                            initializeThread = new Thread(createInitializeRunnable(true));
                            initializeThread.start();
                        } else {
                            new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_loadmorepostapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }
                    }
                }
                // Rebuilt after every result, including failures, so partial appends and the
                // spinner state are drawn.
                initializeLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_loadmorepostapprove", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Worker for one page. It records the size before fetching so loadMoreHandler can count the
     * new rows, and retries once after serverurl_sleep ms unless a duplicate was found, because
     * the handler reloads in that case.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                loadMoreStatus.getRefreshState().setRunning(true);
                // When the list is null, no message is posted at all, and only the running flag is
                // reset.
                if (approvePosts != null) {
                    int size = approvePosts.size();
                    if (fetchMorePosts()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postapprovesizebefore", size);
                    }
                    else if (!loadMoreStatus.isDuplicate()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMorePosts()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postapprovesizebefore", size);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove","runnable_loadmorepostapprove", e.getMessage(), 1, false, lifecycleState);
            }
            loadMoreStatus.getRefreshState().setRunning(false);
        }
    };
    /**
     * Main-thread receiver for delete-all. It always dismisses the loader; on success it shows a
     * toast (if the lifecycle check passes) and leaves to home, and on failure it logs and stays.
     */
    @SuppressLint("HandlerLeak")
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (Message msg) {
            try {
                Bundle extras = msg.getData();
                int action = extras.getInt("action");
                loadingIndicator.dismiss();
                switch (action) {
                    case 0: {
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(CommunityApprove.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }
                        FinishUtility.finishToHome(CommunityApprove.this);
                        break;
                    }
                    case 1: {
                        new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_removepostapprove", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                    }
                }
            }
            catch (Exception e) {
                new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "handler_removepostapprove", e.getMessage(), 2, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Worker for delete-all. It tries once, retries once after serverurl_sleep ms, and reports 0
     * or 1 to removeHandler; unlike the other workers, it keeps no running flag.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                if (sendRemovePost()) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (sendRemovePost()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                removeHandler.sendMessage(msg);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeHandler.sendMessage(msg);
                new ErrorLogger().logError(CommunityApprove.this, "CommunityApprove", "runnable_removepostapprove", e.getMessage(), 2, false, lifecycleState);
            }
        }
    };
}

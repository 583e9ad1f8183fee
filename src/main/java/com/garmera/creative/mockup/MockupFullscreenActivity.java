/*
 * Shows a list of mockups one per page in a ViewPager2 and keeps the favorite, like, like-count
 * and view state of the page in front in step with a server and a per-mockup card cache. The
 * intent supplies the first mockup and the list request, and checkIntent seeds the list from a
 * cached copy. Each page change runs initializeMockup, which resets per-mockup state, applies
 * newer cached values and then calls resumeThreads to start only the stale network loads. Each
 * load runs on its own Thread, tries twice, and posts a Message to a main-looper Handler. The
 * message holds action 0 for success or 1 for failure, plus the mockup id, and the handler drops
 * results for a mockup no longer in front. Paired RefreshState objects hold the running flag and
 * last refresh time that decide staleness, and on leaving, the current mockup is written back to
 * the cache and returned as the activity result.
 */
package com.garmera.creative.mockup;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.ScreenTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;
import com.garmera.creative.signin.SignInActivity;
import com.ortiz.touchview.TouchImageView;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import app.http.RequestParam;
import app.http.RequestService;

import java.util.ArrayList;
import java.util.Arrays;

import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;
import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;

import app.notification3.NotificationUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import app.purchase.Premium;

import analytics.AnalyticsHelper;
import app.request.RequestBuilder;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

//shows the mockups of a list in a fullscreen view pager, with set, favorite and like buttons
public class MockupFullscreenActivity extends AppCompatActivity {

    /**
     * Counts editor launches for non-premium users; one is added on each set-button launch, the
     * count is reset after an ad succeeds, and its limit is one of the triggers checked in
     * loadInterstitialRewarded. Created only after checkIntent in initializeVar.
     */
    AdCounter interstitialAds;
    /**
     * setRewarded(false) is called on each editor launch and resetCounter after an ad succeeds;
     * isRewardedDue and isRewarded are read when deciding whether to preload an ad.
     */
    InterstitialRewardedCounter rewardController;
    /**
     * Paused in onPause, resumed in onResume and destroyed in onDestroy, together with the
     * activity.
     */
    AdsManager adLoader;
    /**
     * Checked before any ad counting or loading; premium users skip both the counters and the
     * preload.
     */
    Premium premiumChecker;

    /**
     * 0 after initializeVar, onStart or onResume, 1 after onPause or onStop, 2 from onDestroy on.
     * Passed to every ErrorLogger call and checked with BinaryUtility.isZeroOrOne before any toast
     * is shown.
     */
    public int lifecycleState;

    /**
     * Its current item picks currentMockup in initializeMockup, and its index is saved under
     * viewpageritem across recreation.
     */
    private ViewPager2 mockupPager;
    /**
     * Each list fetch adds its limit params to the params of requestParams.clone(); the builder
     * also names the cache file and key of the list and is put back into the result intent.
     */
    private RequestBuilder requestParams;
    /**
     * Public; converts mockups to and from bundles, intents and JSON, and its isValid check comes
     * before currentMockup is read in almost every method.
     */
    public MockupUtility mockupManager;
    private AnalyticsHelper intentExtrasHelper;
    private UserUtility userUtility;
    private NotificationUtility notificationUtility;

    /**
     * Runs the blocking HTTP calls; in this class executeRequest is only reached from the run
     * methods, which the background runnables call.
     */
    private RequestService httpClient;
    /**
     * Source of sign-in state, user id and privilege; destroyed in onDestroy.
     */
    private SignInManager signInSession;
    /**
     * Main-looper handler for the delayed start of the postponed enter transition; its callbacks
     * are removed and the field nulled in onDestroy.
     */
    private Handler delayHandler;
    private RelativeLayout backgroundLayout;
    private ImageButton setButton, favoriteButton, likeButton;

    /**
     * Set once the postponed enter transition has been started, so the delayed call in
     * initializeClick does not start it again.
     */
    public boolean postponedTransitionStarted;
    /**
     * Pager index from saved state, used once by the next initializeMockup with reloadData and
     * then set back to -1, which means no index is pending.
     */
    private int pendingPagerItem;
    /**
     * Shared element for the transition into the editor; while null, the editor opens without a
     * scene transition.
     */
    public TouchImageView fullscreenImageView;

    /**
     * User id seen at the last check, or an empty string while signed out; a mismatch in
     * checkLastSignInId reloads the current mockup.
     */
    private String lastSignInId;

    /**
     * The mockup on the page in front. Every background result carries the id it was started for
     * and is applied only while this field still has that id.
     */
    private Mockup currentMockup;
    /**
     * Raw ArrayList of Mockup objects shown by the pager; seeded with the intent's mockup, then
     * replaced by the cached or fetched list and grown by load-more.
     */
    private ArrayList mockupList;
    /**
     * Card cache of currentMockup, rebuilt in initializeMockup for each new id; each key has a
     * value and a write time.
     */
    private MockupCardCache mockupCache;
    /**
     * Last change times for mockups, favorites and likes; compared with each refresh time in
     * resumeThreads and loadMoreMockupAdapter so a newer change forces a reload.
     */
    private MockupRefresh mockupTimestamps;

    /**
     * Refresh time of the card data of currentMockup; used as the cache write time and returned
     * under refresh in the result intent by finishSetResult.
     */
    private RefreshState mockupDetailRefresh;

    /**
     * One thread per kind of load; before a replacement starts, the old thread is passed to
     * ThreadHelper together with its handler and state.
     */
    private Thread mockupThread, mockupListThread, userFavoriteThread, favoriteActionThread, userLikeThread, likeActionThread, viewsThread, likesThread;
    /**
     * isRunning blocks a second start and getRefresh is the time the data was last loaded.
     * favoriteActionGuard and likeActionGuard only use the running flag, to block a second
     * favorite or like toggle while a request runs.
     */
    private RefreshState mockupRefresh, userFavoriteRefresh, favoriteActionGuard, userLikeRefresh, likeActionGuard, viewsRefresh, likesRefresh;
    /**
     * Holds the load-more refresh state plus error and duplicate flags; a new instance replaces it
     * after a full list reload succeeds.
     */
    private LoadMoreState listRefresh;
    /**
     * Its last edit and last update times make the like count stale in resumeThreads when either
     * is after likesRefresh.
     */
    private UserRefresh userRefresh;

    //handler and runnable that initialize the list of mockup to recyclerview adapter
    private final Runnable mockupRunnable = () -> {
        // Full list reload on a background thread: tries runInitializeMockupAdapter, sleeps
        // serverurl_sleep milliseconds on failure and tries once more, then posts action 0 or 1 to
        // mockupHandler. The running flag is cleared only after the message is queued.
        Bundle currentBundle = new Bundle();
        Message currentMessage = Message.obtain();

        try {
            // While set, loadMoreMockupAdapter does not start a load-more.
            mockupRefresh.setRunning(true);

            if (runInitializeMockupAdapter()) {
                currentBundle.putInt("action", 0);
            } else {
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                if (runInitializeMockupAdapter()) {
                    currentBundle.putInt("action", 0);
                } else {
                    currentBundle.putInt("action", 1);
                }
            }

            currentMessage.setData(currentBundle);
            MockupFullscreenActivity.this.mockupHandler.sendMessage(currentMessage);
        } catch (Exception e) {
            currentBundle.putInt("action", 1);
            currentMessage.setData(currentBundle);
            MockupFullscreenActivity.this.mockupHandler.sendMessage(currentMessage);
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "runnable_initializemockupadapter", e.getMessage(), 1, false, lifecycleState);
        }

        mockupRefresh.setRunning(false);
    };

    /**
     * Receives the full reload result on the main thread. Action 0 stamps mockupRefresh with the
     * current time and replaces listRefresh, which drops any duplicate or error flag on the old
     * load-more state; action 1 only logs. Both end in initializeViewPager, so the pager shows
     * whatever mockupList now holds.
     */
    private final Handler mockupHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");

                switch (currentAction) {
                    case 0:
                        mockupRefresh.setRefresh(System.currentTimeMillis());
                        listRefresh = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupadapter", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }

                initializeViewPager();
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupadapter", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    //handler that receives the result of loading more mockups
    private final Handler mockupListHandler = new Handler(Looper.getMainLooper()) {
        // Receives the load-more result. The error flag is set first and cleared only on a success
        // with a non-empty list, so after a failure the next loadMoreMockupAdapter call only
        // clears the flag instead of fetching.
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                int mockupSizeBefore;

                listRefresh.setError(true);

                switch (currentAction) {
                    case 0:
                        if (mockupList != null && !mockupList.isEmpty()) {
                            mockupSizeBefore = currentBundle.getInt("mockupsizebefore");

                            // A short page stamps the load-more refresh time, so no new load-more
                            // starts until serverurl_refresh has passed or a newer mockup change
                            // is recorded. With a limit of 20, growing from 40 to 52 items (12
                            // new) stamps it; growing from 40 to 60 (20 new) does not.
                            if (mockupList.size() - mockupSizeBefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                listRefresh.getRefreshState().setRefresh(System.currentTimeMillis());
                            }

                            listRefresh.setError(false);
                        }
                        break;
                    case 1:
                        // A duplicate means an item returned at the load-more position is already
                        // in mockupList, so both list threads are passed to ThreadHelper and the
                        // whole list is fetched again by mockupRunnable.
                        if (listRefresh.isDuplicate()) {
                            ThreadHelper.stopThread(MockupFullscreenActivity.this, mockupThread, mockupHandler, mockupRefresh);
                            ThreadHelper.stopThread(MockupFullscreenActivity.this, mockupListThread, mockupListHandler, listRefresh.getRefreshState());

                            mockupThread = new Thread(mockupRunnable);
                            mockupThread.start();
                        } else {
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_loadmoremockupadapter", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }
                        break;
                }

                // The pager is rebuilt even on failure, since items before a duplicate may already
                // have been appended.
                initializeViewPager();
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_loadmoremockupadapter", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    //runnable for load more mockups
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Load-more on a background thread. The list size before the fetch goes into the
            // message, so the handler can count how many items arrived.
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                listRefresh.getRefreshState().setRunning(true);

                // With a null mockupList no message is posted at all; only the running flag is
                // reset at the end.
                if (mockupList != null) {
                    int mockupSizeBefore = mockupList.size();
                    if (runLoadMoreMockupAdapter()) {
                        currentBundle.putInt("action", 0);
                        currentBundle.putInt("mockupsizebefore", mockupSizeBefore);
                    } else {
                        // No retry after a duplicate; action 1 goes straight to the handler, which
                        // then starts a full reload.
                        if (!listRefresh.isDuplicate()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (runLoadMoreMockupAdapter()) {
                                currentBundle.putInt("action", 0);
                                currentBundle.putInt("mockupsizebefore", mockupSizeBefore);
                            } else {
                                currentBundle.putInt("action", 1);
                            }
                        } else {
                            currentBundle.putInt("action", 1);
                        }
                    }

                    currentMessage.setData(currentBundle);
                    mockupListHandler.sendMessage(currentMessage);
                }
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentMessage.setData(currentBundle);
                mockupListHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_loadmoremockupadapter", e.getMessage(), 1, false, lifecycleState);
            }

            listRefresh.getRefreshState().setRunning(false);
        }
    };

    //handler that receives the result of updating the mockup views
    private final Handler updateViewsHandler = new Handler(Looper.getMainLooper()) {
        // Only logs on failure; on success runUpdateMockupViews has already set the view flag and
        // count. If the page changed or the mockup became invalid since the request started,
        // resumeThreads runs instead to bring the loads of the page now in front up to date.
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    if (currentAction == 1) {
                        new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_updatemockupviews", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_updatemockupviews", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Result of the favorite check. Action 0 stamps userFavoriteRefresh with the current time so
     * resumeThreads treats it as fresh; either way the button is redrawn from currentMockup, which
     * runInitializeMockupUserFavorite changes only on success.
     */
    private final Handler initFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userFavoriteRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupuserfavorite", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserFavoriteLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupuserfavorite", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Result of adding a favorite. The button image was switched before the request; redrawing
     * from currentMockup keeps that image on success and reverts it on failure, since the flag is
     * set only after a success response.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userFavoriteRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_insertmockupuserfavorite", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserFavoriteLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_insertmockupuserfavorite", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Same as the insert handler for a removed favorite: success stamps userFavoriteRefresh, and
     * redrawing the button from currentMockup undoes the early image change when the request
     * failed.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userFavoriteRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_removemockupuserfavorite", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserFavoriteLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_removemockupuserfavorite", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Result of the like check; action 0 stamps userLikeRefresh, and the like button is redrawn
     * from currentMockup either way.
     */
    private final Handler initLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userLikeRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupuserlike", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserLikeLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockupuserlike", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Result of adding a like. Success stamps both userLikeRefresh and likesRefresh, because
     * runInsertMockupUserLike also raised the like count, so neither is reloaded until it goes
     * stale again.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userLikeRefresh.setRefresh(System.currentTimeMillis());
                            likesRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_insertmockupuserlike", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserLikeLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_insertmockupuserlike", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Mirror of insertLikeHandler for a removed like: both refresh times are stamped on success,
     * and the button is redrawn from currentMockup, which reverts the early image change when the
     * request failed.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            userLikeRefresh.setRefresh(System.currentTimeMillis());
                            likesRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_removemockupuserlike", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserLikeLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_removemockupuserlike", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Result of the like count load; success stamps likesRefresh. The only view it redraws is the
     * like button, through initializeMockupUserLikeLayout.
     */
    private final Handler initLikesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (@NonNull Message currentMessage) {
            try {
                Bundle currentBundle = currentMessage.getData();
                int currentAction = currentBundle.getInt("action");
                String uniqueId = currentBundle.getString("id");

                if (!mockupManager.isValid(currentMockup) || !currentMockup.getId().equals(uniqueId)) {
                    resumeThreads();
                } else {
                    switch (currentAction) {
                        case 0:
                            likesRefresh.setRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockuplikes", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                            break;
                    }

                    initializeMockupUserLikeLayout();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handler_initializemockuplikes", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(currentMessage);
        }
    };

    /**
     * Every page change stops the per-mockup threads, reads currentMockup from the new pager
     * position and restarts the stale loads.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            initializeMockup(true, true);
        }
    };

    /**
     * Handles the result of the editor opened by the set button. On RESULT_OK for a signed-in user
     * who does not own the mockup, the mockup is liked automatically under the same approval and
     * limit rules as a like tap. This happens only if it is not liked already and no like request
     * is running.
     */
    private final ActivityResultLauncher<Intent> editorLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            try {
                                if (result.getResultCode() == Activity.RESULT_OK && signInSession.isSignedIn()) {
                                    if (!mockupManager.isOwner(currentMockup, signInSession)) {
                                        if (mockupManager.isValid(currentMockup) && currentMockup.isApproved() && (currentMockup.getInsertRemoveLikes() < getResources().getInteger(R.integer.favoritelike_limit) || signInSession.isPrivileged()) && !likeActionGuard.isRunning() && !currentMockup.isUserLike()) {
                                            likeButton.setImageResource(R.drawable.likes_select);

                                            // The previous like thread and both like handlers go
                                            // to ThreadHelper before the new request, as with a
                                            // like tap.
                                            ThreadHelper.stopThreads(MockupFullscreenActivity.this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionGuard);
                                            likeActionThread = new Thread(runnableInsertMockupUserLike(currentMockup.getId()));
                                            likeActionThread.start();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
                            }
                        }
                    });

    //set listeners for back, page change, buttons and ads
    private void initializeClick() {
        // Wires the screen's input; it must run after initializeVar, which creates every view,
        // adLoader and both ad counters used here, and onCreate calls the two in that order.
        try {
            // Starts the postponed enter transition after 5000 ms if nothing has started it yet,
            // so the screen does not stay postponed.
            delayHandler.postDelayed(() -> {
                try {
                    if (!postponedTransitionStarted) {
                        startPostponedEnterTransition();
                        postponedTransitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "run", e.getMessage(), 0, true, lifecycleState);
                }
            }, 5000);

            // Back goes through finishSetResult, so the caller receives the updated mockup and its
            // refresh time.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        finishSetResult();
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            mockupPager.registerOnPageChangeCallback(pageChangeListener);

            // Opens the editor with the current mockup as extras, using the full-screen image as
            // shared element, named by the mockup id, when one is set.
            setButton.setOnClickListener(v -> {
                try {
                    if (mockupManager.isValid(currentMockup)) {
                        Bundle currentBundle = mockupManager.toBundle(currentMockup);

                        Intent editorIntent = new Intent(this, MockupEditorActivity.class);
                        editorIntent.putExtras(currentBundle);

                        if (fullscreenImageView != null) {
                            ActivityOptionsCompat currentTransition = ActivityOptionsCompat.makeSceneTransitionAnimation(MockupFullscreenActivity.this, fullscreenImageView, currentMockup.getId());
                            editorLauncher.launch(editorIntent, currentTransition);
                        } else {
                            editorLauncher.launch(editorIntent);
                        }

                        // For non-premium users each editor launch counts toward the interstitial
                        // limit and clears the rewarded flag; loadInterstitialRewarded reads both
                        // on the next resumeThreads.
                        if (!premiumChecker.isPremium()) {
                            rewardController.setRewarded(false);
                            interstitialAds.addCount();
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            favoriteButton.setOnClickListener(v -> {
                try {
                    initializeInsertRemoveMockupUserFavorite();
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            likeButton.setOnClickListener(v -> {
                try {
                    initializeInsertRemoveMockupUserLike();
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            // After an ad succeeds, both counters start over and the ad is cleared.
            adLoader.setOnSuccessListener(() -> {
                try {
                    adLoader.handleSuccess();
                    rewardController.resetCounter();
                    interstitialAds.resetCount();
                    adLoader.clearAd();
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Builds the first state from the launch intent: the mockup, its card refresh time and the
     * list request. With no extras or no id, currentMockup stays null and the activity finishes at
     * once.
     */
    private void checkIntent () {
        try {
            Bundle currentBundle = getIntent().getExtras();
            if (currentBundle != null) {
                String uniqueId = currentBundle.getString("id");

                if (uniqueId != null) {
                    currentMockup = mockupManager.fromBundle(currentBundle);
                    mockupDetailRefresh = new RefreshState();
                    mockupDetailRefresh.setRefresh(currentBundle.getLong("refresh"));
                    requestParams = intentExtrasHelper.getRequestBuilder(currentBundle);
                }
            }

            if (mockupManager.isValid(currentMockup)) {
                // The list starts with just this mockup, so the pager has a page at once; a cached
                // list written after mockupRefresh replaces it in the next call.
                mockupList = new ArrayList<>();
                mockupList.add(currentMockup);

                initializeCacheMockupAdapter();

                initializeViewPager();

                // restartThreads is false because nothing has started yet, and reloadData is
                // false, so the intent's mockup and refresh time are kept instead of being read
                // back from the pager; resumeThreads first runs from onResume.
                initializeMockup(false, false);
            } else {
                finishSetResult();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "check_intent", e.getMessage(), 0, true, lifecycleState);
        }
    }

    public void surtic() {
    }

    /**
     * Toggles the favorite for the current mockup. Signed-out users are sent to sign-in, and
     * invalid or unapproved mockups are ignored. Past the limit, or while a favorite request runs,
     * a toast is shown instead of a request.
     */
    private void initializeInsertRemoveMockupUserFavorite() {
        try {
            if (signInSession.isSignedIn()) {
                if (mockupManager.isValid(currentMockup) && currentMockup.isApproved()) {
                    // getInsertRemoveFavoriteCount is the favorite insert/remove count for this
                    // mockup. Once it reaches favoritelike_limit, only privileged users may toggle
                    // further.
                    if (currentMockup.getInsertRemoveFavoriteCount() < getResources().getInteger(R.integer.favoritelike_limit) || signInSession.isPrivileged()) {
                        // favoriteActionGuard blocks a second tap while a request runs; the image
                        // switch below shows the new state before the server answers.
                        if (!favoriteActionGuard.isRunning()) {
                            ThreadHelper.stopThreads(this, favoriteActionThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteActionGuard);

                            // The direction comes from the current flag: an existing favorite is
                            // removed, otherwise one is added.
                            if (currentMockup.isUserFavorite()) {
                                favoriteButton.setImageResource(R.drawable.favorite);
                                favoriteActionThread = new Thread(runnableRemoveMockupUserFavorite(currentMockup.getId()));
                            } else {
                                favoriteButton.setImageResource(R.drawable.favorite_select);
                                favoriteActionThread = new Thread(runnableInsertMockupUserFavorite(currentMockup.getId()));
                            }

                            favoriteActionThread.start();
                        } else {
                            // The toast is shown only when BinaryUtility.isZeroOrOne accepts
                            // lifecycleState.
                            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_insertremovemockupuserfavorite", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Same flow as the favorite toggle, for likes: sign-in check, approval, the limit on
     * getInsertRemoveLikes, one request at a time through likeActionGuard, and an early image
     * switch that the like handlers redraw from currentMockup.
     */
    private void initializeInsertRemoveMockupUserLike() {
        try {
            if (signInSession.isSignedIn()) {
                if (mockupManager.isValid(currentMockup) && currentMockup.isApproved()) {
                    // Inserts and removes both raise getInsertRemoveLikes, so with a limit of 5 a
                    // non-privileged user gets five toggles (like, unlike, like, unlike, like) and
                    // the sixth tap shows error_toomanyactions.
                    if (currentMockup.getInsertRemoveLikes() < getResources().getInteger(R.integer.favoritelike_limit) || signInSession.isPrivileged()) {
                        if (!likeActionGuard.isRunning()) {
                            ThreadHelper.stopThreads(this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionGuard);

                            if (currentMockup.isUserLike()) {
                                likeButton.setImageResource(R.drawable.likes);
                                likeActionThread = new Thread(runnableRemoveMockupUserLike(currentMockup.getId()));
                            } else {
                                likeButton.setImageResource(R.drawable.likes_select);
                                likeActionThread = new Thread(runnableInsertMockupUserLike(currentMockup.getId()));
                            }

                            likeActionThread.start();
                        } else {
                            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_insertremovemockupuserlike", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Applies a cached insert/remove count to currentMockup when the id still matches and the text
     * is not empty; text that is not an int ends in the catch and changes nothing.
     */
    private void initializeInsertRemoveMockupUserFavoriteInt(String insertRemoveFavorite, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId) && insertRemoveFavorite != null && !insertRemoveFavorite.isEmpty()) {
                currentMockup.setInsertRemoveFavoriteCount(Integer.parseInt(insertRemoveFavorite));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_insertremovemockupuserfavoriteint", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Like counterpart of the favorite count setter: same id and empty checks, and unparsable text
     * is logged without changing the mockup.
     */
    private void initializeInsertRemoveMockupUserLikeInt(String insertRemoveLike, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId) && insertRemoveLike != null && !insertRemoveLike.isEmpty()) {
                currentMockup.setInsertRemoveLikes(Integer.parseInt(insertRemoveLike));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_insertremovemockupuserlikeint", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Sends the favorite insert request for uniqueId on the calling background thread and returns
     * true only for a non-empty success response. When the page has moved to another mockup, the
     * id check returns false without sending anything.
     */
    private boolean runInsertMockupUserFavorite(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (httpClient.isSuccessResponse(currentResult)) {
                        // On success the favorite state is stored with setFavoritedByUser and
                        // cached. mockupTimestamps takes the cache write time of the favorite key,
                        // which resumeThreads compares with userFavoriteRefresh.
                        currentMockup.setFavoritedByUser(true);
                        updateCacheMockupUserFavorite(uniqueId);

                        TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                        if (currentCache != null) {
                            long currentTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key));
                            mockupTimestamps.setFavoriteTimestamp(currentTimestamp);
                        }

                        // Each successful toggle, insert or remove, adds one to the counter that
                        // the limit in initializeInsertRemoveMockupUserFavorite checks, and the
                        // new value is cached with its write time.
                        int currentInsertRemoveFavorite = currentMockup.getInsertRemoveFavoriteCount() + 1;
                        currentMockup.setInsertRemoveFavoriteCount(currentInsertRemoveFavorite);
                        updateCacheInsertRemoveMockupUserFavorite(uniqueId);

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_insertmockupuserfavorite", e.getMessage(), 2, false, lifecycleState);
            return false;
        }
    }

    /**
     * Sends the like insert request. Unlike the other requests it also needs mockupManager.hasUser
     * and sends the mockup's getUser value as mockupuser; without a user or after a page change it
     * returns false without a request.
     */
    private boolean runInsertMockupUserLike(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && mockupManager.hasUser(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));
                params.addParam(new RequestParam("mockupuser", currentMockup.getUser()));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (httpClient.isSuccessResponse(currentResult)) {
                        // On success the like state is stored with setLikedByUser and cached.
                        // mockupTimestamps takes the cache write time of the like key.
                        currentMockup.setLikedByUser(true);
                        updateCacheMockupUserLike(uniqueId);

                        TimestampedPreferences likeCache = mockupCache.getMockupCardCache();
                        if (likeCache != null) {
                            long currentTimestamp = likeCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key));
                            mockupTimestamps.setLikeTimestamp(currentTimestamp);
                        }

                        // getLikes holds the like count here. When it becomes 1, the
                        // signed-in user is the only liker, so the single-liker cache is written
                        // with that user.
                        int currentLikes = currentMockup.getLikes() + 1;
                        currentMockup.setLikes(currentLikes);
                        updateCacheMockupLikes(uniqueId);
                        if (currentMockup.getLikes() == 1) {
                            updateCacheMockupLikeSingle(uniqueId);
                        }

                        // The toggle counts toward favoritelike_limit and is cached, as for
                        // favorites.
                        int currentInsertRemoveLike = currentMockup.getInsertRemoveLikes() + 1;
                        currentMockup.setInsertRemoveLikes(currentInsertRemoveLike);
                        updateCacheInsertRemoveMockupUserLike(uniqueId);

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_insertmockupuserlike", e.getMessage(), 2, false, lifecycleState);
            return false;
        }
    }

    /**
     * Fetches the next page of the list: lastlimit carries the current list size and limit carries
     * serverurl_scrolllimit, so with 40 items shown and a limit of 20 it sends lastlimit 40 and
     * limit 20.
     */
    private boolean runLoadMoreMockupAdapter() {
        try {
            if (mockupList != null && !mockupList.isEmpty()) {
                ArrayList<RequestParam> params = requestParams.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(mockupList.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String currentResult = httpClient.executeRequest(params, true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (loadMoreMockupAdapterJsonArray(currentResult)) {
                        // The cache is rebuilt from the model with toJson, since the stored array
                        // must hold the old and new items together; a false return, a duplicate
                        // included, leaves the cache as it was.
                        updateCacheMockupAdapter();
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_loadmoremockupadapter", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Removes the favorite on the server. On success it clears the flag, caches it with its write
     * time and raises the toggle counter by one, the same step an insert takes.
     */
    private boolean runRemoveMockupUserFavorite(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoritemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (httpClient.isSuccessResponse(currentResult)) {
                        currentMockup.setFavoritedByUser(false);
                        updateCacheMockupUserFavorite(uniqueId);

                        TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                        if (currentCache != null) {
                            long currentTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key));
                            mockupTimestamps.setFavoriteTimestamp(currentTimestamp);
                        }

                        int currentInsertRemoveFavorite = currentMockup.getInsertRemoveFavoriteCount() + 1;
                        currentMockup.setInsertRemoveFavoriteCount(currentInsertRemoveFavorite);
                        updateCacheInsertRemoveMockupUserFavorite(uniqueId);

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_removemockupuserfavorite", e.getMessage(), 2, false, lifecycleState);
            return false;
        }
    }

    /**
     * Removes the like: on success it clears the flag, lowers the like count by one and raises the
     * toggle counter by one. The single-liker cache is left unchanged here.
     */
    private boolean runRemoveMockupUserLike(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (httpClient.isSuccessResponse(currentResult)) {
                        currentMockup.setLikedByUser(false);
                        updateCacheMockupUserLike(uniqueId);

                        TimestampedPreferences likeCache = mockupCache.getMockupCardCache();
                        if (likeCache != null) {
                            long currentTimestamp = likeCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key));
                            mockupTimestamps.setLikeTimestamp(currentTimestamp);
                        }

                        int currentLikes = currentMockup.getLikes() - 1;
                        currentMockup.setLikes(currentLikes);
                        updateCacheMockupLikes(uniqueId);

                        int currentInsertRemoveLike = currentMockup.getInsertRemoveLikes() + 1;
                        currentMockup.setInsertRemoveLikes(currentInsertRemoveLike);
                        updateCacheInsertRemoveMockupUserLike(uniqueId);

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_removemockupuserlike", e.getMessage(), 2, false, lifecycleState);
            return false;
        }
    }

    /**
     * Records one view of the mockup on the server, on the calling background thread.
     */
    private boolean runUpdateMockupViews(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/update_viewsmockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (httpClient.isSuccessResponse(currentResult)) {
                        // On success the view is recorded with setViewedByUser and in the cache,
                        // and the view count is raised by one from its clamped value.
                        currentMockup.setViewedByUser(true);
                        updateCacheMockupUserView(uniqueId);

                        int currentViews = currentMockup.getClampedViews() + 1;
                        currentMockup.setViews(currentViews);
                        // The whole card is cached with the current time, so the next
                        // initializeCacheMockup for this id prefers it to the older list data.
                        updateCacheMockup(uniqueId);

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_updatemockupviews", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Fetches the like count. The reply must be a plain integer; it is applied to currentMockup
     * and cached as received.
     */
    private boolean runInitializeMockupLikes(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likesmockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (initializeMockupLikesInt(currentResult, uniqueId)) {
                        updateCacheMockupLikesValue(currentResult, uniqueId);

                        // When the user's own like is the only one, the single-liker cache is set
                        // to the signed-in user, as after a like insert.
                        if (currentMockup.getLikes() == 1) {
                            if (currentMockup.isUserLike()) {
                                updateCacheMockupLikeSingle(uniqueId);
                            }
                        }

                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_initializemockuplikes", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Asks the server whether the user has favorited uniqueId; an integer reply sets the flag
     * through setFavoritedByUserFlag and is cached as received.
     */
    private boolean runInitializeMockupUserFavorite(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (initializeMockupUserFavoriteInt(currentResult, uniqueId)) {
                        updateCacheMockupUserFavoriteValue(currentResult, uniqueId);
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_initializemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Asks the server whether the user has liked uniqueId; an integer reply sets the flag through
     * setLikedByUserFlag and is cached as received.
     */
    private boolean runInitializeMockupUserLike(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                RequestBuilder params = new RequestBuilder(this);
                params.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likemockup"));
                params.addParam(new RequestParam("mockup", uniqueId));

                String currentResult = httpClient.executeRequest(params.getParams(), true);
                if (currentResult != null && !currentResult.isEmpty()) {
                    if (initializeMockupUserLikeInt(currentResult, uniqueId)) {
                        updateCacheMockupUserLikeValue(currentResult, uniqueId);
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_initializemockupuserlike", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Makes currentMockup ready for display: stops per-mockup threads when asked, picks the
     * mockup, resets all per-mockup state, applies newer cached values and starts the view
     * request. With restartThreads it ends in resumeThreads, which starts the stale loads.
     */
    final void initializeMockup(boolean restartThreads, boolean reloadData) {
        try {
            if (restartThreads) {
                // false keeps the full list load and load-more alive; only the threads tied to the
                // old mockup go to ThreadHelper.
                destroyThreads(false);
            }

            if (reloadData) {
                // An index restored in onRestoreInstanceState is used once and then cleared to -1;
                // later calls read the pager's own current item.
                if (pendingPagerItem != -1) {
                    currentMockup = getMockup(pendingPagerItem);
                    pendingPagerItem = -1;
                } else {
                    currentMockup = getMockup(mockupPager.getCurrentItem());
                }
            }

            if (mockupManager.isValid(currentMockup)) {
                // The buttons are drawn from the mockup's own flags first; the cache reads below
                // redraw them when newer values are found.
                initializeMockupUserFavoriteLayout();

                initializeMockupUserLikeLayout();

                // A new card cache for this id, so every cache read and write below uses the
                // entries of the new mockup.
                mockupCache = new MockupCardCache(this, currentMockup.getId(), signInSession);

                long detailRefresh = !reloadData && mockupDetailRefresh != null ? mockupDetailRefresh.getRefresh() : mockupRefresh.getRefresh();
                mockupDetailRefresh = new RefreshState();
                // Card data starts with the list's refresh time, or with its own time when the
                // mockup was kept, so the card cache wins only when it was written after that.
                mockupDetailRefresh.setRefresh(detailRefresh);

                // All per-mockup threads and states are replaced, so refresh times of the previous
                // mockup do not decide whether this one reloads.
                userFavoriteThread = null;
                userFavoriteRefresh = new RefreshState();
                favoriteActionThread = null;
                favoriteActionGuard = new RefreshState();

                userLikeThread = null;
                userLikeRefresh = new RefreshState();
                likeActionThread = null;
                likeActionGuard = new RefreshState();

                likesThread = null;
                likesRefresh = new RefreshState();

                viewsThread = null;
                viewsRefresh = new RefreshState();

                // Cache reads come after the states are reset, since each compares its write time
                // with the fresh state and moves it forward when the cached value is used.
                initializeCacheMockup();

                // The user-view cache must be read before updateMockupViews, which sends a view
                // only while isUserView is false.
                initializeCacheMockupUserView();

                initializeCacheMockupUserFavorite();

                initializeCacheInsertRemoveMockupUserFavorite();

                initializeCacheMockupUserLike();

                initializeCacheInsertRemoveMockupUserLike();

                initializeCacheMockupLikes();

                backgroundLayout.setBackgroundColor(currentMockup.getColor());

                updateMockupViews();
            }

            if (restartThreads) {
                resumeThreads();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockup", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //initialize arrayList
    private boolean initializeMockupAdapterJsonArray(String jsonArray) {
        // Replaces mockupList with the parsed array without filtering invalid entries. An empty
        // array gives an empty list and still returns true; text that is not a JSON array fails
        // before the list is replaced and returns false.
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray array = new JSONArray(jsonArray);

                mockupList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject currentObject = array.getJSONObject(i);

                    Mockup currentMockup = mockupManager.fromJson(currentObject, null);
                    mockupList.add(currentMockup);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupadapterjsonarray", e.getMessage(), 1, true, lifecycleState);
        }

        return false;
    }

    /**
     * Reads the first element of a cached card array into currentMockup, passing the current
     * mockup to fromJson as its second argument. An empty array throws inside the try and returns
     * false.
     */
    private boolean initializeMockupJsonArray(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray array = new JSONArray(jsonArray);

                JSONObject currentObject = array.getJSONObject(0);
                currentMockup = mockupManager.fromJson(currentObject, currentMockup);

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Sets the like count only from text made of an optional minus sign and digits, such as 12 or
     * -1; anything else returns false with no change. Digits too large for an int match the
     * pattern but make parseInt throw, which also returns false.
     */
    private boolean initializeMockupLikesInt(String likes, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (likes != null && !likes.isEmpty()) {
                    if (likes.trim().matches("-?\\d+")) {
                        int currentLikes = Integer.parseInt(likes);
                        currentMockup.setLikes(currentLikes);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockuplikesint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Same check as the likes parser; the int goes to setFavoritedByUserFlag.
     */
    private boolean initializeMockupUserFavoriteInt(String favorite, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (favorite != null && !favorite.isEmpty()) {
                    if (favorite.trim().matches("-?\\d+")) {
                        int currentFavorite = Integer.parseInt(favorite);
                        currentMockup.setFavoritedByUserFlag(currentFavorite);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupuserfavoriteint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Draws the favorite button from the model: selected only for a valid mockup the user has
     * favorited, plain in every other case, an invalid mockup included.
     */
    private void initializeMockupUserFavoriteLayout() {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.isUserFavorite()) {
                favoriteButton.setImageResource(R.drawable.favorite_select);
            } else {
                favoriteButton.setImageResource(R.drawable.favorite);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupuserfavoritelayout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Same check as the likes parser; the int goes to setLikedByUserFlag.
     */
    private boolean initializeMockupUserLikeInt(String like, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (like != null && !like.isEmpty()) {
                    if (like.trim().matches("-?\\d+")) {
                        int currentLike = Integer.parseInt(like);
                        currentMockup.setLikedByUserFlag(currentLike);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupuserlikeint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Draws the like button from the model: selected only for a valid mockup the user has liked,
     * plain otherwise.
     */
    private void initializeMockupUserLikeLayout() {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.isUserLike()) {
                likeButton.setImageResource(R.drawable.likes_select);
            } else {
                likeButton.setImageResource(R.drawable.likes);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupuserlikelayout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Sets the viewed flag from cached text: any int above booleantype_false counts as viewed.
     * There is no pattern check here, so bad text goes to the catch and leaves the flag unchanged.
     */
    private void initializeMockupUserViewInt(String view, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (view != null && !view.isEmpty()) {
                    boolean currentView = Integer.parseInt(view) > getResources().getInteger(R.integer.booleantype_false);
                    currentMockup.setViewedByUser(currentView);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_mockupuserviewint", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //initialize recyclerview adapter
    private void initializeViewPager() {
        // Replaces the adapter with one over mockupList and moves the pager, without animation, to
        // the page whose id equals that of currentMockup. If that mockup is no longer in the list,
        // the index from before the new adapter is set again; a null or empty list leaves the
        // pager untouched.
        try {
            if (mockupList != null && !mockupList.isEmpty()) {
                int currentItem = mockupPager.getCurrentItem();

                MockupFullscreenAdapter fullscreenAdapter = new MockupFullscreenAdapter(mockupList, this);
                mockupPager.setAdapter(fullscreenAdapter);

                for (int i = 0; i < mockupList.size(); i++) {
                    Mockup currentMockup = (Mockup) mockupList.get(i);

                    if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(this.currentMockup.getId())) {
                        mockupPager.setCurrentItem(i, false);
                        return;
                    }
                }

                mockupPager.setCurrentItem(currentItem, false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_viewpager", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Preloads an ad for non-premium users when a rewarded ad is due, or when isRewarded is false
     * and interstitialAds reports its limit reached; an ad already loaded is not loaded again.
     */
    private void loadInterstitialRewarded() {
        try {
            if (!premiumChecker.isPremium()) {
                if (rewardController.isRewardedDue() || (!rewardController.isRewarded() && interstitialAds.isLimitReached())) {
                    if (!adLoader.isLoaded()) {
                        adLoader.load();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "load_interstitialrewarded", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Starts only the loads that are stale. A load is stale when it is not running and either
     * older than serverurl_refresh or older than a later change recorded in mockupTimestamps or
     * userRefresh. Unapproved mockups fetch nothing. The user's favorite and like state are
     * fetched only when signed in. An invalid current mockup finishes the activity.
     */
    private void resumeThreads() {
        try {
            // A changed sign-in makes checkLastSignInId call initializeMockup(true, true), which
            // runs resumeThreads again with the id now matching; this outer call then does nothing
            // more.
            if (checkLastSignInId()) {
                if (mockupManager.isValid(currentMockup)) {
                    mockupCache.resume(currentMockup.getId());

                    if (currentMockup.isApproved()) {
                        if (signInSession.isSignedIn()) {
                            // Example: with a serverurl_refresh of 60000 ms, a favorite check
                            // stamped 30 s ago is skipped, unless a mockup or favorite change was
                            // recorded in mockupTimestamps after that stamp.
                            if (!userFavoriteRefresh.isRunning() && (System.currentTimeMillis() - userFavoriteRefresh.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || mockupTimestamps.getMockupTimestamp() > userFavoriteRefresh.getRefresh() || mockupTimestamps.getFavoriteTimestamp() > userFavoriteRefresh.getRefresh())) {
                                ThreadHelper.stopThread(this, userFavoriteThread, initFavoriteHandler, userFavoriteRefresh);

                                userFavoriteThread = new Thread(runnableInitializeMockupUserFavorite(currentMockup.getId()));
                                userFavoriteThread.start();
                            }

                            if (!userLikeRefresh.isRunning() && (System.currentTimeMillis() - userLikeRefresh.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || mockupTimestamps.getMockupTimestamp() > userLikeRefresh.getRefresh() || mockupTimestamps.getLikeTimestamp() > userLikeRefresh.getRefresh())) {
                                ThreadHelper.stopThread(this, userLikeThread, initLikeHandler, userLikeRefresh);

                                userLikeThread = new Thread(runnableInitializeMockupUserLike(currentMockup.getId()));
                                userLikeThread.start();
                            }
                        }

                        // The like count is not tied to sign-in, so it also loads when signed out,
                        // and it also goes stale when userRefresh records an edit or update after
                        // the last load.
                        if (!likesRefresh.isRunning() && (System.currentTimeMillis() - likesRefresh.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || mockupTimestamps.getMockupTimestamp() > likesRefresh.getRefresh() || mockupTimestamps.getLikeTimestamp() > likesRefresh.getRefresh() || userRefresh.getLastEdit() > likesRefresh.getRefresh() || userRefresh.getLastUpdate() > likesRefresh.getRefresh())) {
                            ThreadHelper.stopThread(this, likesThread, initLikesHandler, likesRefresh);

                            likesThread = new Thread(runnableInitializeMockupLikes(currentMockup.getId()));
                            likesThread.start();
                        }
                    }

                    // Runs on every resume of a valid mockup, approved or not.
                    loadInterstitialRewarded();
                } else {
                    finishSetResult();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Creates helpers, views and state in an order later calls depend on: signInSession before
     * userUtility, and the refresh states, lastSignInId and mockupTimestamps before checkIntent,
     * which reads the list cache and sets up the first mockup. interstitialAds is created only
     * after checkIntent, and nothing on the checkIntent path uses it.
     */
    private void initializeVar() {
        try {
            premiumChecker = new Premium(this);
            signInSession = new SignInManager(this);
            httpClient = new RequestService(this);
            mockupManager = new MockupUtility(this);
            intentExtrasHelper = new AnalyticsHelper(this);
            userUtility = new UserUtility(this, signInSession);
            notificationUtility = new NotificationUtility(this);
            adLoader = new AdsManager(this);

            // 0 marks the activity as active for error logging and toasts until onPause or onStop
            // sets 1.
            lifecycleState = 0;

            postponedTransitionStarted = false;
            delayHandler = new Handler(Looper.getMainLooper());

            Toolbar currentToolbar = findViewById(R.id.toolbar_fullscreenmockup);
            setSupportActionBar(currentToolbar);
            setTitle("");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            mockupPager = (ViewPager2) findViewById(R.id.viewpager_fullscreenmockup);
            backgroundLayout = (RelativeLayout) findViewById(R.id.relativelayout_fullscreenmockup);
            setButton = (ImageButton) findViewById(R.id.imageviewset_fullscreenmockup);
            favoriteButton = (ImageButton) findViewById(R.id.imageviewfavorite_fullscreenmockup);
            likeButton = (ImageButton) findViewById(R.id.imageviewlike_fullscreenmockup);

            // -1 means no restored pager index is pending.
            pendingPagerItem = -1;
            fullscreenImageView = null;

            mockupThread = null;
            mockupRefresh = new RefreshState();

            mockupListThread = null;
            listRefresh = new LoadMoreState();

            // Records the user signed in now, so the first resumeThreads sees no change and does
            // not reload.
            setLastSignInId();

            mockupTimestamps = new MockupRefresh(this);
            rewardController = new InterstitialRewardedCounter(this);
            userRefresh = new UserRefresh(this);

            checkIntent();

            interstitialAds = new AdCounter(this);

            new ScreenTracker(this).trackScreen("MockupFullscreenActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Public entry for loading the next page. It starts only when neither list load is running and
     * the last load-more is stale, either by time or because a newer mockup change was recorded.
     * With the error or duplicate flag set, a call only clears the error flag; a duplicate stays
     * until a full reload replaces listRefresh.
     */
    public void loadMoreMockupAdapter() {
        try {
            if (!listRefresh.getRefreshState().isRunning() && !mockupRefresh.isRunning()) {
                if (System.currentTimeMillis() - listRefresh.getRefreshState().getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || mockupTimestamps.getMockupTimestamp() > listRefresh.getRefreshState().getRefresh()) {

                    if (!listRefresh.hasError() && !listRefresh.isDuplicate()) {
                        // Both list threads go to ThreadHelper with their handlers before the new
                        // load-more starts.
                        ThreadHelper.stopThread(this, mockupThread, mockupHandler, mockupRefresh);
                        ThreadHelper.stopThread(this, mockupListThread, mockupListHandler, listRefresh.getRefreshState());

                        mockupListThread = new Thread(loadMoreRunnable);
                        mockupListThread.start();
                    } else {
                        listRefresh.setError(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "loadmore_mockupadapter", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Applies the theme and layout, postpones the enter transition, which the 5000 ms call in
     * initializeClick starts if nothing else has, then sets up state and listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.fullscreen_mockup_activity);

            supportPostponeEnterTransition();

            initializeVar();

            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Marks the activity destroyed, drops the pending transition call, passes every thread, both
     * list loads included, to ThreadHelper, and destroys the session, notification and ad helpers.
     */
    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;

            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }

            destroyThreads(true);

            mockupPager.unregisterOnPageChangeCallback(pageChangeListener);

            signInSession.destroy();

            notificationUtility.destroy();

            adLoader.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    /**
     * The toolbar's up arrow returns the result the same way the back button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem currentItem) {
        try {
            int currentItemId = currentItem.getItemId();
            if (currentItemId == android.R.id.home) {
                finishSetResult();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(currentItem);
    }

    /**
     * Sets lifecycleState to 1 and pauses ads; background threads are left running.
     */
    @Override
    public void onPause() {
        try {
            lifecycleState = 1;

            adLoader.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    /**
     * Stores the saved pager index as pending and reinitializes, so the page from before
     * recreation becomes current. An index past the end of mockupList makes getMockup return null,
     * and the resumeThreads at the end then finishes the activity.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            pendingPagerItem = savedInstanceState.getInt("viewpageritem");

            initializeMockup(true, true);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onRestoreInstanceState", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Marks the activity active, resumes ads and restarts the loads that went stale while it was
     * away.
     */
    @Override
    public void onResume() {
        try {
            lifecycleState = 0;

            adLoader.resume();

            resumeThreads();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    /**
     * Saves the pager index that onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putInt("viewpageritem", mockupPager.getCurrentItem());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onSaveInstanceState", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Only sets lifecycleState back to 0, so toasts are allowed again.
     */
    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    /**
     * Only sets lifecycleState to 1, which controls logging and toasts; threads keep running.
     */
    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    //return the current mockup to the caller and finish
    private void finishSetResult() {
        // Writes currentMockup into its card cache with mockupDetailRefresh as the write time
        // rather than the current time, so the cache does not look newer than the data it came
        // from. The result intent carries the mockup, that time under refresh and the list request
        // extras; with an invalid mockup no result is set, but the activity still finishes.
        try {
            if (mockupManager.isValid(currentMockup)) {
                new MockupCardCache(this, currentMockup.getId(), signInSession).updateCache(currentMockup, mockupDetailRefresh.getRefresh(), false);

                Intent resultIntent = mockupManager.toIntent(currentMockup);
                resultIntent.putExtra("refresh", mockupDetailRefresh.getRefresh());
                intentExtrasHelper.putExtras(requestParams, resultIntent);
                setResult(Activity.RESULT_OK, resultIntent);
            }

            FinishUtility.finishToHome(this);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "finish_setresult", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Returns the list item at position, currentMockup when the list is null or empty, and null
     * when position is out of range, since that exception is caught.
     */
    private Mockup getMockup(int position) {
        try {
            if (mockupList != null && !mockupList.isEmpty()) {
                return (Mockup) mockupList.get(position);
            }

            return currentMockup;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "get_mockup", e.getMessage(), 0, true, lifecycleState);
            return null;
        }
    }

    //load mockup list
    private boolean runInitializeMockupAdapter() {
        // Fetches the list from its start. The limit is serverurl_scrolllimit, or the list size
        // when that is larger, so a reload after scrolling returns at least as many items as are
        // shown: with a limit of 20 and 45 items it sends 45, with 12 items it sends 20.
        try {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            if (mockupList != null && mockupList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                limit = mockupList.size();
            }

            ArrayList<RequestParam> params = requestParams.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String currentResult = httpClient.executeRequest(params, true);
            if (currentResult != null && !currentResult.isEmpty()) {
                if (initializeMockupAdapterJsonArray(currentResult)) {
                    // The server's JSON is cached as received, under the list request's cache file
                    // and key.
                    updateCacheMockupAdapterJson(currentResult);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "run_initializemockupadapter", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    //append new items to the mockup list, stops when an item is already in it
    private boolean loadMoreMockupAdapterJsonArray(String jsonArray) {
        // Appends valid items from the array in order and skips invalid ones. At the first item
        // whose id is already in mockupList it sets the duplicate flag and returns false, keeping
        // the items appended before it.
        try {
            if (mockupList != null && jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray array = new JSONArray(jsonArray);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject currentObject = array.getJSONObject(i);

                    Mockup appendMockup = mockupManager.fromJson(currentObject, null);

                    if (mockupManager.isValid(appendMockup)) {
                        // Linear search per item, so a page of n items costs n times the list size
                        // in id comparisons.
                        for (int j = 0; j < mockupList.size(); j++) {
                            Mockup currentMockup = (Mockup) mockupList.get(j);

                            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(appendMockup.getId())) {
                                listRefresh.setDuplicate(true);
                            }
                        }

                        if (listRefresh.isDuplicate()) {
                            return false;
                        }

                        mockupList.add(appendMockup);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "loadmore_mockupadapterjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    //update cache
    private void updateCacheMockupAdapter() {
        // Serializes the whole list with toJson into the list cache, replacing the stored array.
        try {
            if (mockupList != null) {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < mockupList.size(); i++) {
                    Mockup currentMockup = (Mockup) mockupList.get(i);

                    JSONObject jsonObject = mockupManager.toJson(currentMockup);
                    jsonArray.put(jsonObject);
                }

                TimestampedPreferences currentCache = new TimestampedPreferences(this, requestParams.getCacheFile());
                currentCache.setValue(requestParams.getCacheKey(), jsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupadapter", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Stores the list JSON as received, under the same file and key that updateCacheMockupAdapter
     * uses.
     */
    private void updateCacheMockupAdapterJson(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                TimestampedPreferences currentCache = new TimestampedPreferences(this, requestParams.getCacheFile());
                currentCache.setValue(requestParams.getCacheKey(), jsonArray);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupadapter", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Public; caches the whole card of currentMockup stamped with the current time, and is skipped
     * when the id no longer matches.
     */
    public void updateCacheMockup(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                mockupCache.updateCache(currentMockup, System.currentTimeMillis(), false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockup", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the like count reply of the server as received.
     */
    private void updateCacheMockupLikesValue(String likes, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (likes != null && !likes.isEmpty()) {
                    TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                    if (currentCache != null) {
                        currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcardlikes_key), likes);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockuplikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the like count of the model after a local change, as a decimal string.
     */
    private void updateCacheMockupLikes(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    int currentLikes = currentMockup.getLikes();
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcardlikes_key), String.valueOf(currentLikes));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockuplikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Stores a one-element JSON array holding the signed-in user under the single-liker key.
     */
    private void updateCacheMockupLikeSingle(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    User currentUser = userUtility.getSignedInUser();
                    JSONArray jsonArray = new JSONArray();

                    JSONObject likeObject = userUtility.toJsonObject(currentUser);
                    jsonArray.put(likeObject);

                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcardlikesingle_key), jsonArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockuplikesingle", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the favorite flag as the int from getUserFavoriteValue;
     * initializeMockupUserFavoriteInt reads it back on the next visit.
     */
    private void updateCacheMockupUserFavorite(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    int currentFavorite = currentMockup.getUserFavoriteValue();
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key), String.valueOf(currentFavorite));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the favorite check reply as received.
     */
    private void updateCacheMockupUserFavoriteValue(String favorite, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (favorite != null && !favorite.isEmpty()) {
                    TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                    if (currentCache != null) {
                        currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key), favorite);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the like flag as the int from getUserLikeValue; initializeMockupUserLikeInt reads it
     * back.
     */
    private void updateCacheMockupUserLike(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    int currentLike = currentMockup.getUserLikeValue();
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key), String.valueOf(currentLike));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupuserlike", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the like check reply as received.
     */
    private void updateCacheMockupUserLikeValue(String like, String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                if (like != null && !like.isEmpty()) {
                    TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                    if (currentCache != null) {
                        currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key), like);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupuserlike", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Marks the view in the card cache with booleantype_true; initializeCacheMockupUserView uses
     * the mark only within views_refresh of its write time.
     */
    private void updateCacheMockupUserView(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcarduserview_key), String.valueOf(getResources().getInteger(R.integer.booleantype_true)));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cachemockupuserview", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Signed out is stored as an empty string, the same value checkLastSignInId uses when nobody
     * is signed in, so two signed-out checks compare equal.
     */
    private void setLastSignInId() {
        try {
            if (signInSession.isSignedIn()) {
                lastSignInId = signInSession.getUserId();
            } else {
                lastSignInId = "";
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "set_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Returns false after a sign-in change, after resetting lastSignInId and reinitializing the
     * mockup with restart and reload; returns true when nothing changed or on an exception.
     * Example: signed in as user X at start and signed out now, X differs from the empty id, so
     * the mockup is reloaded.
     */
    private boolean checkLastSignInId() {
        try {
            String currentId = "";

            if (signInSession.isSignedIn()) {
                currentId = signInSession.getUserId();
            }

            if (!lastSignInId.equals(currentId)) {
                setLastSignInId();

                initializeMockup(true, true);

                return false;
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            return true;
        }
    }

    /**
     * Caches the favorite toggle counter; it is read back only within insertremove_refresh of its
     * write time.
     */
    private void updateCacheInsertRemoveMockupUserFavorite(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    int currentInsertRemoveFavorite = currentMockup.getInsertRemoveFavoriteCount();
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserfavorite_key), String.valueOf(currentInsertRemoveFavorite));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cacheinsertremovemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Caches the like toggle counter; it is read back only within insertremove_refresh of its
     * write time.
     */
    private void updateCacheInsertRemoveMockupUserLike(String uniqueId) {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.getId().equals(uniqueId)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    int currentInsertRemoveLike = currentMockup.getInsertRemoveLikes();
                    currentCache.setValue(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserlike_key), String.valueOf(currentInsertRemoveLike));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_cacheinsertremovemockupuserlike", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Passes every per-mockup thread with its handler and state to ThreadHelper; when the argument
     * is true, as in onDestroy, the full list load and load-more go too. The toggle threads pass
     * both of their handlers, since either an insert or a remove may be pending.
     */
    private void destroyThreads(boolean restartThreads) {
        try {
            if (restartThreads) {
                ThreadHelper.stopThread(this, mockupThread, mockupHandler, mockupRefresh);
                ThreadHelper.stopThread(this, mockupListThread, mockupListHandler, listRefresh.getRefreshState());
            }

            ThreadHelper.stopThread(this, viewsThread, updateViewsHandler, viewsRefresh);
            ThreadHelper.stopThread(this, userFavoriteThread, initFavoriteHandler, userFavoriteRefresh);
            ThreadHelper.stopThreads(this, favoriteActionThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteActionGuard);
            ThreadHelper.stopThread(this, userLikeThread, initLikeHandler, userLikeRefresh);
            ThreadHelper.stopThreads(this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionGuard);
            ThreadHelper.stopThread(this, likesThread, initLikesHandler, likesRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Restores the favorite toggle counter from cache only if it was written within the last
     * insertremove_refresh ms; otherwise the count already on currentMockup is kept.
     */
    private void initializeCacheInsertRemoveMockupUserFavorite() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentInsertRemoveFavorite = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserfavorite_key));
                    long favoriteTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserfavorite_key));

                    if (currentInsertRemoveFavorite != null && !currentInsertRemoveFavorite.isEmpty() && favoriteTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                        initializeInsertRemoveMockupUserFavoriteInt(currentInsertRemoveFavorite, currentMockup.getId());
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cacheinsertremovemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Restores the like toggle counter from cache only if it was written within the last
     * insertremove_refresh ms; otherwise the count already on currentMockup is kept.
     */
    private void initializeCacheInsertRemoveMockupUserLike() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentInsertRemoveLike = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserlike_key));
                    long likeTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcardinsertremoveuserlike_key));

                    if (currentInsertRemoveLike != null && !currentInsertRemoveLike.isEmpty() && likeTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                        initializeInsertRemoveMockupUserLikeInt(currentInsertRemoveLike, currentMockup.getId());
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cacheinsertremovemockupuserlike", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Replaces currentMockup with the cached card when its write time is after
     * mockupDetailRefresh, then moves mockupDetailRefresh to that time.
     */
    private void initializeCacheMockup() {
        try {
            TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
            if (currentCache != null) {
                String currentJson = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcard_key));
                long mockupTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcard_key));

                if (currentJson != null && !currentJson.isEmpty() && mockupTimestamp > mockupDetailRefresh.getRefresh() && initializeMockupJsonArray(currentJson)) {
                    mockupDetailRefresh.setRefresh(mockupTimestamp);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockup", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Replaces the one-item list from checkIntent with the cached list if it was written after
     * mockupRefresh, and takes over its write time.
     */
    private void initializeCacheMockupAdapter() {
        try {
            TimestampedPreferences currentCache = new TimestampedPreferences(this, requestParams.getCacheFile());
            String currentJson = currentCache.getValue(requestParams.getCacheKey());
            long listTimestamp = currentCache.getTimestamp(requestParams.getCacheKey());

            if (currentJson != null && !currentJson.isEmpty() && listTimestamp > mockupRefresh.getRefresh() && initializeMockupAdapterJsonArray(currentJson)) {
                mockupRefresh.setRefresh(listTimestamp);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockupadapter", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Applies the cached like count if it was written after likesRefresh and moves likesRefresh
     * forward, so resumeThreads skips the load while that time is within serverurl_refresh.
     */
    private void initializeCacheMockupLikes() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentLikes = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcardlikes_key));
                    long likesTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcardlikes_key));

                    if (currentLikes != null && !currentLikes.isEmpty() && likesTimestamp > likesRefresh.getRefresh()) {
                        if (initializeMockupLikesInt(currentLikes, currentMockup.getId())) {
                            likesRefresh.setRefresh(likesTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockuplikes", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Applies the cached favorite flag when it is newer than userFavoriteRefresh; the button is
     * redrawn even when the text does not parse.
     */
    private void initializeCacheMockupUserFavorite() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentFavorite = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key));
                    long favoriteTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key));

                    if (currentFavorite != null && !currentFavorite.isEmpty() && favoriteTimestamp > userFavoriteRefresh.getRefresh()) {
                        if (initializeMockupUserFavoriteInt(currentFavorite, currentMockup.getId())) {
                            userFavoriteRefresh.setRefresh(favoriteTimestamp);
                        }
                        initializeMockupUserFavoriteLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Applies the cached like flag when it is newer than userLikeRefresh; the button is redrawn
     * even when the text does not parse.
     */
    private void initializeCacheMockupUserLike() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentLike = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key));
                    long likeTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key));

                    if (currentLike != null && !currentLike.isEmpty() && likeTimestamp > userLikeRefresh.getRefresh()) {
                        if (initializeMockupUserLikeInt(currentLike, currentMockup.getId())) {
                            userLikeRefresh.setRefresh(likeTimestamp);
                        }
                        initializeMockupUserLikeLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockupuserlike", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Views use a fixed window instead of a refresh state: a cached view mark counts only within
     * views_refresh ms of its write time, after which the next visit sends a view again.
     */
    private void initializeCacheMockupUserView() {
        try {
            if (mockupManager.isValid(currentMockup)) {
                TimestampedPreferences currentCache = mockupCache.getMockupCardCache();
                if (currentCache != null) {
                    String currentViews = currentCache.getValue(getResources().getString(R.string.sharedpreferences_mockupcarduserview_key));
                    long viewsTimestamp = currentCache.getTimestamp(getResources().getString(R.string.sharedpreferences_mockupcarduserview_key));

                    if (currentViews != null && !currentViews.isEmpty() && viewsTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh))) {
                        initializeMockupUserViewInt(currentViews, currentMockup.getId());
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "initialize_cachemockupuserview", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Starts the view request for an approved mockup the user has not viewed yet, unless a view
     * request is already running.
     */
    private void updateMockupViews() {
        try {
            if (mockupManager.isValid(currentMockup) && currentMockup.isApproved() && !currentMockup.isUserView() && !viewsRefresh.isRunning()) {
                ThreadHelper.stopThread(this, viewsThread, updateViewsHandler, viewsRefresh);

                viewsThread = new Thread(runnableUpdateMockupViews(currentMockup.getId()));
                viewsThread.start();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupFullscreenActivity", "update_mockupviews", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Like count load on a background thread: runs once, sleeps serverurl_sleep ms and retries
     * once on failure, then posts the action and uniqueId to initLikesHandler, which drops the
     * result if the page changed.
     */
    private Runnable runnableInitializeMockupLikes(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                likesRefresh.setRunning(true);

                if (runInitializeMockupLikes(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    // Only one retry; a second failure reports action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeMockupLikes(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initLikesHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initLikesHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_initializemockuplikes", e.getMessage(), 1, false, lifecycleState);
            }

            likesRefresh.setRunning(false);
        };
    }

    /**
     * Favorite check with the same try, sleep and retry pattern, reporting to initFavoriteHandler
     * with uniqueId so a result for another page is dropped.
     */
    private Runnable runnableInitializeMockupUserFavorite(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                userFavoriteRefresh.setRunning(true);

                if (runInitializeMockupUserFavorite(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeMockupUserFavorite(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initFavoriteHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initFavoriteHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_initializemockupuserfavorite", e.getMessage(), 1, false, lifecycleState);
            }

            userFavoriteRefresh.setRunning(false);
        };
    }

    /**
     * Like check with the same try, sleep and retry pattern, reporting to initLikeHandler with
     * uniqueId.
     */
    private Runnable runnableInitializeMockupUserLike(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                userLikeRefresh.setRunning(true);

                if (runInitializeMockupUserLike(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeMockupUserLike(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initLikeHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                initLikeHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_initializemockupuserlike", e.getMessage(), 1, false, lifecycleState);
            }

            userLikeRefresh.setRunning(false);
        };
    }

    /**
     * Favorite insert with one retry after serverurl_sleep; the guard stays running until the
     * message is queued, so taps in between get the several-actions toast.
     */
    private Runnable runnableInsertMockupUserFavorite(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                favoriteActionGuard.setRunning(true);

                if (runInsertMockupUserFavorite(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertMockupUserFavorite(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                insertFavoriteHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                insertFavoriteHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_insertmockupuserfavorite", e.getMessage(), 2, false, lifecycleState);
            }

            favoriteActionGuard.setRunning(false);
        };
    }

    /**
     * Like insert with one retry, used by both the like button and the editor result; reports to
     * insertLikeHandler with uniqueId.
     */
    private Runnable runnableInsertMockupUserLike(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                likeActionGuard.setRunning(true);

                if (runInsertMockupUserLike(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertMockupUserLike(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                insertLikeHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                insertLikeHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_insertmockupuserlike", e.getMessage(), 2, false, lifecycleState);
            }

            likeActionGuard.setRunning(false);
        };
    }

    /**
     * Favorite removal with one retry, reporting to removeFavoriteHandler; it shares
     * favoriteActionGuard with the insert, so only one favorite request runs at a time.
     */
    private Runnable runnableRemoveMockupUserFavorite(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                favoriteActionGuard.setRunning(true);

                if (runRemoveMockupUserFavorite(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveMockupUserFavorite(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                removeFavoriteHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                removeFavoriteHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_removemockupuserfavorite", e.getMessage(), 2, false, lifecycleState);
            }

            favoriteActionGuard.setRunning(false);
        };
    }

    /**
     * Like removal with one retry, reporting to removeLikeHandler; it shares likeActionGuard with
     * the insert.
     */
    private Runnable runnableRemoveMockupUserLike(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                likeActionGuard.setRunning(true);

                if (runRemoveMockupUserLike(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveMockupUserLike(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                removeLikeHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                removeLikeHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_removemockupuserlike", e.getMessage(), 2, false, lifecycleState);
            }

            likeActionGuard.setRunning(false);
        };
    }

    /**
     * View request with one retry, reporting to updateViewsHandler; while viewsRefresh is running,
     * updateMockupViews does not start another.
     */
    private Runnable runnableUpdateMockupViews(String uniqueId) {
        return () -> {
            Bundle currentBundle = new Bundle();
            Message currentMessage = Message.obtain();

            try {
                viewsRefresh.setRunning(true);

                if (runUpdateMockupViews(uniqueId)) {
                    currentBundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runUpdateMockupViews(uniqueId)) {
                        currentBundle.putInt("action", 0);
                    } else {
                        currentBundle.putInt("action", 1);
                    }
                }

                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                updateViewsHandler.sendMessage(currentMessage);
            } catch (Exception e) {
                currentBundle.putInt("action", 1);
                currentBundle.putString("id", uniqueId);
                currentMessage.setData(currentBundle);
                updateViewsHandler.sendMessage(currentMessage);
                new ErrorLogger().logError(MockupFullscreenActivity.this, "MockupFullscreenActivity", "runnable_updatemockupviews", e.getMessage(), 1, false, lifecycleState);
            }

            viewsRefresh.setRunning(false);
        };
    }

}

/*
 * Runs the homescreen screen. It sets up a toolbar with a navigation drawer, a bottom navigation
 * bar that picks pages of a ViewPager2 on which swiping is turned off, an upload button, and
 * toolbar actions for search, layout and sort. For signed-in approvers or reviewers, a worker
 * thread asks the server whether homescreens await approval and posts the result to a main-looper
 * Handler, which shows or dismisses an approval dialog. The raw answer is cached with a timestamp
 * so it can be applied at creation before any new request. Lifecycle callbacks keep lifecycleState
 * (0 started or resumed, 1 paused or stopped, 2 destroyed), which gates the dialogs and goes with
 * every error log. For non-premium users, opening pendingIntent goes through an ad check whose
 * completion callback opens the intent.
 */
package com.garmera.creative.homescreen;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.NavigationDrawerController;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.homescreen2.HomescreenPagerAdapter;
import app.homescreen2.HomescreenTab;
import app.homescreen2.HomescreenTabFragment;
import app.homescreen2.HomescreenTabFragment2;
import app.http.RequestParam;
import app.http.RequestService;
import app.purchase.Premium;
import analytics.AnalyticsHelper;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.UserRefresh;
import threads.RefreshState;
import threads.ThreadHelper;
import analytics.ScreenTracker;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.search.SearchActivity;

import java.util.List;

import app.item.WallpaperRefresh;

public class HomescreenActivity extends AppCompatActivity  {

    public SettingsPreferences layoutSettings;
    public Premium purchaseManager;
    public SignInManager userSession;
    public RequestService serverRequester;
    public HomescreenUtility homescreenUtility;
    public AnalyticsHelper analyticsHelper;
    public AdsManager adManager;
    /**
     * Set to 0 in initializeVar, onStart and onResume, to 1 in onPause and onStop, and to 2 in
     * onDestroy. Each dialog here opens only when it passes BinaryUtility.isZeroOrOne, and every
     * ErrorLogger call receives it.
     */
    public int lifecycleState;
    private NavigationDrawerController drawerHelper;
    private NavigationBarView bottomNavigation;
    private ViewPager2 viewPager;
    private ExtendedFloatingActionButton uploadButton;
    /**
     * Sign-in id captured by initializeSigninVar, or an empty string when signed out.
     * checkLastSigninId compares it with the current session to detect a change of account.
     */
    private String lastSigninId;
    /**
     * 1 when the sort dialog's recent button is chosen and 2 for popular. It starts at 1 in
     * initializeVar.
     */
    public int sortOrder;
    public HomescreenRefresh homescreenRefresh;
    public WallpaperRefresh wallpaperRefresh;
    public UserRefresh userRefresh;
    /**
     * Parsed from the approval check answer. It is reset to false before each network attempt and
     * on every sign-in reset, so a failed check never leaves an earlier true in place.
     */
    private boolean approveRequired;
    /**
     * Kept so a repeated positive result does not open a second approval dialog, and so a later
     * negative result can dismiss the open one.
     */
    private AlertDialog currentDialog;
    private Thread refreshThread;
    /**
     * Shared by the worker thread and the main thread. It holds the running flag and the time of
     * the last accepted result, from the network or from the cache; resumeThreads compares that
     * time against the refresh interval.
     */
    private RefreshState refreshState;
    /**
     * Template built once per sign-in reset. runInitializeHomescreenApproveCheck clones it for
     * each attempt, and its cache file and key name where the answer is stored.
     */
    public RequestBuilder approveCheckRequest;
    /**
     * Nothing in this class assigns these two fields except the clearing in initializeVar.
     * openIntent does nothing while pendingIntent is null.
     */
    public Intent pendingIntent;
    public ActivityOptions pendingOptions;
    /**
     * These two objects together decide whether an ad is due. The ad callback records a show and
     * resets the counter, while openIntent clears skip-next and increments the counter for
     * non-premium users.
     */
    public InterstitialRewardedCounter rewardState;
    public IntentCounter rewardCounter;

    /**
     * Bound to the main looper so the dialog work runs on the UI thread even though
     * refreshRunnable posts from a worker thread.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                // Action codes set by refreshRunnable: 0 means a check succeeded, 1 means both
                // attempts failed or an exception occurred.
                int action = msg.getData().getInt("action");

                switch (action) {

                    case 0:
                        // Stamping the current time makes resumeThreads wait a full refresh
                        // interval before the next check. The dialog then opens or closes
                        // according to approveRequired.
                        refreshState.setRefreshTime(System.currentTimeMillis());
                        showHomescreenApproveCheckDialog();
                        break;
                    case 1:
                        // The refresh time is left untouched here, so the next onResume that
                        // passes the interval test tries again.
                        new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "handler_initializehomescreenapprovecheck", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "handler_initializehomescreenapprovecheck", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    // Checks for homescreens awaiting approval, retrying once after a short delay.
    private final Runnable refreshRunnable = new Runnable() {

        // Runs on refreshThread. Exactly one message is posted per run, whether the checks
        // succeed, fail or throw.
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Set before any network work so resumeThreads will not start a second thread
                // while this one is busy.
                refreshState.setRunning(true);

                if (runInitializeHomescreenApproveCheck()) {
                    bundle.putInt("action", 0);
                } else {
                    // Waits serverurl_sleep milliseconds before the single retry. If both calls
                    // return false, action 1 is posted.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeHomescreenApproveCheck()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                messageHandler.sendMessage(message);

            } catch (Exception e) {
                // Interruption of the sleep, or any other exception, still reports failure to the
                // main thread so the error is logged there too.
                bundle.putInt("action", 1);
                message.setData(bundle);
                messageHandler.sendMessage(message);
                new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "runnable_initializehomescreenapprovecheck", e.getMessage(), 1, false, lifecycleState);
            }

            // Placed outside the try so the flag is cleared on both the success and the failure
            // path, after the message has been sent.
            refreshState.setRunning(false);
        }
    };

    /**
     * Returns true only when the server answers with a non-empty string that parses as an integer.
     * In that case approveRequired is set and the answer is cached; any other outcome returns
     * false.
     */
    private boolean runInitializeHomescreenApproveCheck() {

        try {

            // Reset before the request so a failed or unparsable answer leaves no stale true for
            // the dialog step.
            approveRequired = false;

            // Each attempt uses a clone of the template built in
            // initializeHomescreenApproveCheckVars, not the shared field itself.
            RequestBuilder request = approveCheckRequest.clone();

            String response = serverRequester.executeRequest(request.getParams(), true);
            if (response != null && !response.isEmpty()) {

                // Parsing happens before caching, so only answers that parse as integers reach the
                // cache.
                if (initializeHomescreenApproveCheckInt(response)) {
                    updateCacheHomescreenApproveCheck(response);
                    return true;
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "run_initializehomescreenapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Runs on the main thread, from the handler or from the cache path. With approveRequired true
     * it opens the dialog once; with it false it closes any dialog still showing.
     */
    private void showHomescreenApproveCheckDialog() {

        try {

            if (approveRequired) {

                // Skips the dialog when lifecycleState does not pass BinaryUtility.isZeroOrOne.
                // After onDestroy sets it to 2, this keeps a late result from touching a finished
                // activity.
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                    // A refresh that repeats a positive answer while the dialog is open does
                    // nothing here.
                    if (currentDialog == null || !currentDialog.isShowing()) {

                        AlertDialog.Builder dialog;

                        // Picks the dialog style to match the dark mode setting. The same choice
                        // is made in showPremiumDialog.
                        if (layoutSettings.isDarkMode()) {
                            dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.AppTheme_Dialog_Dark);
                        } else {
                            dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.AppTheme_Dialog);
                        }

                        dialog.setTitle(getResources().getString(R.string.approve));
                        dialog.setMessage(getResources().getString(R.string.approve_content));
                        dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, which) -> {
                            try {
                                // OK opens HomescreenApprove, then closes the dialog.
                                startActivity(new Intent(HomescreenActivity.this, HomescreenApprove.class));
                                dialogInterface.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, which) -> {
                            try {
                                dialogInterface.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        currentDialog = dialog.create();
                        currentDialog.show();

                    }

                }

            } else {

                // When approvals are no longer required, an approval dialog that is still open is
                // closed.
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "show_homescreenapprovecheckdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shown by onOptionsItemSelected when a non-premium user taps the layout action. Purchase
     * opens InAppBillingActivity, and Cancel only closes the dialog. This dialog is not kept in
     * currentDialog.
     */
    private void showPremiumDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                AlertDialog.Builder dialog;

                if (layoutSettings.isDarkMode()) {
                    dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.AppTheme_Dialog);
                }

                dialog.setTitle(getResources().getString(R.string.premium));
                dialog.setMessage(getResources().getString(R.string.purchase_limit));
                dialog.setPositiveButton(getResources().getString(R.string.purchase), (dialogInterface, which) -> {
                    try {
                        startActivity(new Intent(HomescreenActivity.this, InAppBillingActivity.class));
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, which) -> {
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });
                dialog.show();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "show_premiumdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private void showSortDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                // Uses the custom layout alertdialog_sort. If the inflater service is missing, no
                // dialog is shown.
                AlertDialog dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.CustomAlertDialog).create();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {

                    View dialogLayout = inflater.inflate(R.layout.alertdialog_sort, null);

                    Button dialogButton = dialogLayout.findViewById(R.id.dialogButton);
                    final RadioButton recentButton = dialogLayout.findViewById(R.id.radioButtonRecent);
                    final RadioButton popularButton = dialogLayout.findViewById(R.id.radioButtonPopular);

                    // Pre-selects the radio button for the current order: 1 checks recent, and any
                    // other value checks popular.
                    if (sortOrder == 1) {
                        recentButton.setChecked(true);
                        popularButton.setChecked(false);
                    } else {
                        recentButton.setChecked(false);
                        popularButton.setChecked(true);
                    }

                    dialogButton.setOnClickListener(v -> {

                        try {

                            // The dialog closes only when one of the buttons is checked; otherwise
                            // a click leaves it open.
                            if (recentButton.isChecked() || popularButton.isChecked()) {

                                if (recentButton.isChecked()) {
                                    // Recent maps to 1 and popular to 2. Then each tab fragment is
                                    // reinitialized with the new value before the dialog closes.
                                    sortOrder = 1;
                                } else {
                                    sortOrder = 2;
                                }

                                reinitializeFragments();

                                dialog.dismiss();

                            }

                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }

                    });

                    dialog.setView(dialogLayout);
                    dialog.show();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "show_sortdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Stores the raw server answer under the request's cache file and key.
     * initializeCacheHomescreenApproveCheck later reads that key with getString3 and getTimestamp.
     * Null or empty answers are not stored.
     */
    private void updateCacheHomescreenApproveCheck(String value) {

        try {

            if (value != null && !value.isEmpty()) {
                TimestampedPreferences storedValues = new TimestampedPreferences(this, approveCheckRequest.getCacheFile());
                storedValues.putString(approveCheckRequest.getCacheKey(), value);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "update_cachehomescreenapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Returns true when the account is unchanged. On sign-in, sign-out or a switch of user, it
     * resets through reinitialize and returns false, so resumeThreads does not start a second
     * thread after reinitialize has already called it. For example, lastSigninId "" with a user
     * now signed in compares unequal, so a reset follows. If an exception is thrown it also
     * returns true.
     */
    private boolean checkLastSigninId(boolean bypassRefresh) {

        try {

            // A signed-out session compares as the empty string, matching what initializeSigninVar
            // stores.
            String currentSigninId = "";

            if (userSession.isSignedIn()) {
                currentSigninId = userSession.getSigninId();
            }

            if (!lastSigninId.equals(currentSigninId)) {

                reinitialize(bypassRefresh);

                return false;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    private void destroyThreads() {

        try {

            // Hands refreshThread, the handler and the shared state to ThreadHelper to stop. Both
            // onDestroy and reinitialize call this before the thread reference is replaced.
            ThreadHelper.destroyThread(HomescreenActivity.this, refreshThread, messageHandler, refreshState);

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Applies a cached answer only if it is newer than the last accepted result. For example, with
     * a refresh time of 1000 and a cache timestamp of 5000, the cached value is parsed, the
     * refresh time becomes 5000 and the dialog step runs. A later resume then measures the
     * interval from 5000.
     */
    private void initializeCacheHomescreenApproveCheck() {

        try {

            TimestampedPreferences storedValues = new TimestampedPreferences(this, approveCheckRequest.getCacheFile());
            String stored = storedValues.getString3(approveCheckRequest.getCacheKey());
            long cacheTimestamp = storedValues.getTimestamp(approveCheckRequest.getCacheKey());

            if (stored != null && !stored.isEmpty()) {

                if (cacheTimestamp > refreshState.getRefreshTime()) {

                    // If the cached string does not parse, the refresh time is not advanced. The
                    // dialog step still runs with approveRequired as it stands.
                    if (initializeHomescreenApproveCheckInt(stored)) {
                        refreshState.setRefreshTime(cacheTimestamp);
                    }

                    showHomescreenApproveCheckDialog();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_cachehomescreenapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Called once from onCreate, after initializeVar and initializeLayout have created the
     * managers and found the views these listeners use.
     */
    private void initializeClick() {

        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    try {

                        // Back first closes the drawer. The activity finishes only when
                        // closeDrawer returns false.
                        if (!drawerHelper.closeDrawer()) {

                            // A home setting of 3 finishes with the exit transition; any other
                            // value returns through FinishUtility.finishToHome.
                            if (layoutSettings.getHome() == 3) {
                                finishAfterTransition();
                            } else {
                                FinishUtility.finishToHome(HomescreenActivity.this);
                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }

                }
            });

            bottomNavigation.setOnItemSelectedListener(item -> {

                try {

                    // Each bottom item maps to a fixed page index: 0, 1 or 2. The options menu is
                    // rebuilt each time so the sort action can hide on page 2.
                    if (item.getItemId() == R.id.page_homescreen) {

                        if (viewPager.getCurrentItem() != 0) {
                            viewPager.setCurrentItem(0);
                        }

                        invalidateOptionsMenu();

                        return true;
                    } else if (item.getItemId() == R.id.page_homescreen_friends) {

                        if (viewPager.getCurrentItem() != 1) {
                            viewPager.setCurrentItem(1);
                        }

                        invalidateOptionsMenu();

                        return true;
                    } else if (item.getItemId() == R.id.page_homescreen_favorite) {

                        if (viewPager.getCurrentItem() != 2) {
                            viewPager.setCurrentItem(2);
                        }

                        invalidateOptionsMenu();

                        return true;
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onNavigationItemSelected", e.getMessage(), 2, true, lifecycleState);
                }

                // Unknown item ids, or an exception, return false, so that selection is not shown
                // as chosen.
                return false;
            });

            uploadButton.setOnClickListener(view -> {
                try {
                    startActivity(new Intent(HomescreenActivity.this, HomescreenUploadActivity.class));
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            // Runs when the ad flow reports success. The finished ad is dropped, the show is
            // recorded, the counter is reset, the next ad is preloaded, and only then is the
            // pending intent opened.
            adManager.setCallback(() -> {
                try {
                    adManager.destroyInterstitialRewarded();
                    rewardState.recordShow();
                    rewardCounter.reset();
                    adManager.loadInterstitialRewarded();
                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Returns true whenever the string parses. approveRequired becomes true when the number is
     * greater than the booleantype_false resource. A non-numeric answer throws inside parseInt, is
     * logged, and returns false with approveRequired unchanged.
     */
    private boolean initializeHomescreenApproveCheckInt(String approveCheck) {

        try {

            if (approveCheck != null && !approveCheck.isEmpty()) {

                approveRequired = Integer.parseInt(approveCheck) > getResources().getInteger(R.integer.booleantype_false);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_homescreenapprovecheckint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private void initializeHomescreenApproveCheckVars() {

        try {

            // Builds the request body parameter naming the approval check, plus the cache file and
            // key used by both cache methods.
            approveCheckRequest = new RequestBuilder(this);
            approveCheckRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/check_approvehomescreen"));
            approveCheckRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_homescreenapprove_file));
            approveCheckRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_homescreenapprovecheck_key));

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_homescreenapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private void initializeLayout() {

        try {

            // The page count equals the number of bottom menu items so each item has a page.
            // Swiping is disabled, so pages change only through the bottom bar. The offscreen
            // limit keeps one neighbouring page alive.
            viewPager.setAdapter(new HomescreenPagerAdapter(this, bottomNavigation.getMenu().size()));
            viewPager.setUserInputEnabled(false);
            viewPager.setOffscreenPageLimit(1);

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Resets everything tied to the signed-in account. It runs at creation and after an account
     * change, where reinitialize has already called destroyThreads.
     */
    private void initializeSigninVar() {

        try {

            if (userSession.isSignedIn()) {
                lastSigninId = userSession.getSigninId();
            } else {
                lastSigninId = "";
            }

            approveRequired = false;

            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }

            // Clearing currentDialog and creating a new RefreshState drops the previous account's
            // dialog and refresh time, so the next resume checks again.
            currentDialog = null;

            refreshThread = null;
            refreshState = new RefreshState();

            // Only approvers or reviewers get the request template and the cached answer. Other
            // users never start the approval thread, because resumeThreads tests the same roles.
            if (userSession.isSignedIn() && (userSession.isApprover() || userSession.isReviewer())) {

                initializeHomescreenApproveCheckVars();
                initializeCacheHomescreenApproveCheck();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Order matters here. Managers and views must exist before initializeSigninVar, whose cache
     * path can open a dialog that reads layoutSettings.
     */
    private void initializeVar() {

        try {

            layoutSettings = new SettingsPreferences(this);
            purchaseManager = new Premium(this);
            userSession = new SignInManager(this);
            serverRequester = new RequestService(this);
            homescreenUtility = new HomescreenUtility(this);
            analyticsHelper = new AnalyticsHelper(this);
            adManager = new AdsManager(this);
            // Starts at 0 so dialogs triggered during creation, such as one from a cached result,
            // are allowed.
            lifecycleState = 0;

            Toolbar navigationToolbar = findViewById(R.id.toolbar_homescreen);
            setSupportActionBar(navigationToolbar);

            // The drawer is attached to this toolbar with the homescreen page marked as current.
            drawerHelper = new NavigationDrawerController(HomescreenActivity.this, navigationToolbar, R.id.page_homescreen);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            bottomNavigation = findViewById(R.id.bottom_navigation_homescreen);
            viewPager = findViewById(R.id.viewpager_homescreen);
            uploadButton = findViewById(R.id.fab_homescreen);

            sortOrder = 1;

            homescreenRefresh = new HomescreenRefresh(this);
            wallpaperRefresh = new WallpaperRefresh(this);
            userRefresh = new UserRefresh(this);

            initializeSigninVar();

            pendingIntent = null;
            pendingOptions = null;

            rewardState = new InterstitialRewardedCounter(this);
            rewardCounter = new IntentCounter(this);

            new ScreenTracker(HomescreenActivity.this).trackScreen("HomescreenActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Preloads an ad on resume only when openIntentOrRewarded would not open directly. Its test is
     * the exact negation of that method's direct-open condition, and it is skipped when an ad is
     * already ready.
     */
    private void loadInterstitialRewarded() {

        try {

            if (!purchaseManager.isPremium()) {

                if (rewardState.shouldShow() || (!rewardState.isSkipNext() && rewardCounter.isLimitReached())) {

                    if (!adManager.isAdReady()) {
                        adManager.loadInterstitialRewarded();
                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "load_interstitialrewarded", e.getMessage(), 1, false, lifecycleState);
        }

    }

    public void surtic() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            // The theme is applied with the drawer layout before initializeVar, which looks up
            // views by id.
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(HomescreenActivity.this, R.layout.homescreen_activity_drawer);

            initializeVar();
            initializeLayout();
            initializeClick();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Sets the layout icon for the current layout: 1 gives change_layout2, 2 gives change_layout3,
     * and anything else gives change_layout1. It hides sort on page 2. It returns true even if an
     * exception is logged, so the menu is always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            getMenuInflater().inflate(R.menu.toolbar_menu_homescreen, menu);

            for (int index = 0; index < menu.size(); index++) {

                if (menu.getItem(index).getItemId() == R.id.action_layout) {

                    Drawable icon;

                    int currentLayout = layoutSettings.getHomeScreenLayout();

                    switch (currentLayout) {

                        case 1:
                            icon = ContextCompat.getDrawable(HomescreenActivity.this, R.drawable.change_layout2);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(HomescreenActivity.this, R.drawable.change_layout3);
                            break;
                        default:
                            icon = ContextCompat.getDrawable(HomescreenActivity.this, R.drawable.change_layout1);
                            break;

                    }

                    menu.getItem(index).setIcon(icon);

                } else if (menu.getItem(index).getItemId() == R.id.action_sort) {
                    menu.getItem(index).setVisible(viewPager.getCurrentItem() != 2);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    @Override
    public void onDestroy() {

        try {

            // Set to 2 before cleanup so a result still arriving in the handler does not open a
            // dialog.
            lifecycleState = 2;

            destroyThreads();
            userSession.destroy();
            adManager.destroy();
            drawerHelper.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        // Called outside the try so the framework step runs even if a cleanup call throws.
        super.onDestroy();
    }

    /**
     * Starts pendingIntent with the options bundle when one is available. For non-premium users it
     * then clears skip-next and increments the counter, which moves toward the next ad.
     */
    public void openIntent() {

        try {

            if (pendingIntent != null) {

                if (pendingOptions != null && pendingOptions.toBundle() != null) {
                    startActivity(pendingIntent, pendingOptions.toBundle());
                } else {
                    startActivity(pendingIntent);
                }

                if (!purchaseManager.isPremium()) {
                    rewardState.setSkipNext(false);
                    rewardCounter.increment();
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "open_intent", e.getMessage(), 2, true, lifecycleState);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            // Search opens SearchActivity with an empty query and tab 4.
            if (item.getItemId() == R.id.action_search) {

                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 4);
                Intent intent = new Intent(HomescreenActivity.this, SearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (item.getItemId() == R.id.action_layout) {

                if (purchaseManager.isPremium()) {

                    // Premium users cycle the layout 0 to 1 to 2 and back to 0; for example, 2
                    // becomes 0. The fragments are then rebuilt and the menu icon refreshed.
                    int currentLayout = layoutSettings.getHomeScreenLayout();

                    if (currentLayout < 2) {
                        currentLayout = currentLayout + 1;
                    } else {
                        currentLayout = 0;
                    }

                    layoutSettings.setHomeScreenLayout(currentLayout);

                    reinitializeFragments();

                    invalidateOptionsMenu();

                } else {
                    showPremiumDialog();
                }

            } else if (item.getItemId() == R.id.action_sort) {
                showSortDialog();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        try {

            // Set to 1 before pausing the banner and drawer, so dialog checks made afterwards see
            // the paused state.
            lifecycleState = 1;

            adManager.pauseBanner();
            drawerHelper.pause();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {

            lifecycleState = 0;

            // Uses the normal refresh interval, not the force interval, and may start the approval
            // thread.
            resumeThreads(false);
            adManager.resume();
            drawerHelper.resume();
            loadInterstitialRewarded();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        try {
            // onStart and onStop only move lifecycleState between 0 and 1.
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    // Opens the pending intent, first offering a rewarded video or an interstitial to non-premium users.
    public void openIntentOrRewarded() {

        try {

            // Premium users always open directly. Non-premium users open directly unless an ad is
            // due by rewardState or rewardCounter.
            if (purchaseManager.isPremium()) {

                openIntent();

            } else {

                // Opens directly when no show is forced and either skip-next is set or the counter
                // is below its limit.
                if (!rewardState.shouldShow() && (rewardState.isSkipNext() || !rewardCounter.isLimitReached())) {

                    openIntent();

                } else {

                    // With an ad ready and the screen active, the user chooses in a dialog. Cancel
                    // closes it without opening the intent. Watch shows the ad, whose success
                    // callback opens it. Buy opens billing.
                    if (adManager.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState)) {

                        AlertDialog dialog = new AlertDialog.Builder(HomescreenActivity.this, R.style.CustomAlertDialog).create();

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater != null) {

                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button buttonCancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button buttonWatch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buttonBuy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                            buttonCancel.setOnClickListener(view -> {

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            buttonWatch.setOnClickListener(view -> {

                                try {
                                    adManager.showInterstitialRewarded();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            buttonBuy.setOnClickListener(view -> {

                                try {

                                    startActivity(new Intent(HomescreenActivity.this, InAppBillingActivity.class));
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            dialog.setView(dialogLayout);
                            dialog.show();

                        }

                    } else {

                        // Without a ready ad, or when lifecycleState fails the check, the ad is
                        // still shown if the counter says an interstitial is due; otherwise the
                        // intent opens directly.
                        if (rewardCounter.isInterstitialDue()) {
                            adManager.showInterstitialRewarded();
                        } else {
                            openIntent();
                        }

                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "initialize_openintent", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Starts a new approval check only for signed-in approvers or reviewers whose account has not
     * changed. No check starts if a thread is already running. Otherwise it starts when the chosen
     * interval has passed since the last accepted result, or when homescreen or wallpaper edits
     * are newer than it. For example, with the last result at 1,000,000 ms, a resume at 1,000,000
     * plus refreshTime plus 1 ms starts a thread.
     */
    public void resumeThreads(boolean bypassRefresh) {

        try {

            if (checkLastSigninId(bypassRefresh) && userSession.isSignedIn() && (userSession.isApprover() || userSession.isReviewer())) {

                int refreshTime;

                // bypassRefresh selects the force interval instead of the normal interval.
                if (bypassRefresh) {
                    refreshTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    refreshTime = getResources().getInteger(R.integer.serverurl_refresh);
                }

                if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getRefreshTime()) > refreshTime
                        || homescreenRefresh.getLastEditRefresh() > refreshState.getRefreshTime()
                        || wallpaperRefresh.getLastEditRefresh() > refreshState.getRefreshTime())) {

                    // Any earlier thread is stopped before the reference is replaced with a new
                    // one.
                    ThreadHelper.destroyThread(HomescreenActivity.this, refreshThread, messageHandler, refreshState);

                    refreshThread = new Thread(refreshRunnable);
                    refreshThread.start();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Stops the thread, resets sign-in state and then resumes. Because initializeSigninVar has
     * just stored the current id, the checkLastSigninId inside resumeThreads returns true and does
     * not reset again.
     */
    private void reinitialize(boolean bypassRefresh) {

        try {

            destroyThreads();

            initializeSigninVar();

            resumeThreads(bypassRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Calls reinitialize(false) on every fragment held by the support manager that is
     * HomescreenTabFragment, HomescreenTabFragment2 or HomescreenTab; other fragments are skipped.
     * It is used after a sort or layout change.
     */
    private void reinitializeFragments() {

        try {

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            if (!fragmentList.isEmpty()) {

                for (Fragment tmpFragment : fragmentList) {

                    if (tmpFragment instanceof HomescreenTabFragment) {
                        ((HomescreenTabFragment) tmpFragment).reinitialize(false);
                    } else if (tmpFragment instanceof HomescreenTabFragment2) {
                        ((HomescreenTabFragment2) tmpFragment).reinitialize(false);
                    } else if (tmpFragment instanceof HomescreenTab) {
                        ((HomescreenTab) tmpFragment).reinitialize(false);
                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "reinitialize_fragments", e.getMessage(), 1, false, lifecycleState);
        }

    }

    // Forwards a lifecycle event (0, 1 or 2) to the banner view holders currently shown in the list.
    public void handleBannerViewHolders(RecyclerView view, int lifecycle) {

        try {

            if (view != null) {

                // Only children currently attached to the RecyclerView are visited, so detached
                // banner holders are not reached.
                for (int index = 0; index < view.getChildCount(); index++) {

                    View child = view.getChildAt(index);

                    if (child != null) {

                        RecyclerView.ViewHolder tmpHolder = view.getChildViewHolder(child);

                        if (tmpHolder instanceof BannerViewHolder) {

                            BannerViewHolder bannerHolder =  (BannerViewHolder) tmpHolder;

                            // 0 pauses, 1 destroys and 2 resumes each banner holder; any other
                            // value does nothing.
                            switch (lifecycle) {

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

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenActivity.this, "HomescreenActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
        }

    }

}

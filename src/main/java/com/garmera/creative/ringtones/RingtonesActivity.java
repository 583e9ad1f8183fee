/*
 * Runs the ringtones screen: a four-page ViewPager2 switched by a bottom navigation bar, a toolbar
 * menu for search, list layout and sort order, an upload button, and ad gating for intents that
 * callers place in pendingIntent. For signed-in moderators or admins it also polls a server value
 * on a background thread: refreshTask calls loadApproveCheck, posts an action code to the
 * main-thread handler, and the handler shows or dismisses the approval dialog according to
 * approveRequired. The lifecycle callbacks write lifecycleState (0 after start or resume, 1 after
 * pause or stop, 2 on destroy), and the dialog code and error logging read it. onResume calls
 * resumeThreads, which first compares the signed-in id with lastSignInId and rebuilds the
 * session-dependent state through reinitialize when it has changed. A cached server answer with a
 * timestamp lets the dialog appear before any request is made and can delay the next request.
 */
package com.garmera.creative.ringtones;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.NavigationDrawerController;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.core.BinaryUtility;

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

import app.http.RequestParam;
import app.http.RequestService;
import app.purchase.Premium;
import app.ringtones.RingtonesFollowingTab;
import app.ringtones.RingtonesPagerAdapter;
import app.ringtones.RingtonesTab;
import ringtones.RingtonesTab4Fragment;
import app.ringtones.RingtonesTabFragment;
import app.session.SignInManager;
import app.session.UserRefresh;

import analytics.ScreenTracker;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.search.SearchActivity;

import analytics.AnalyticsHelper;
import app.request.RequestBuilder;

import threads.RefreshState;
import threads.ThreadHelper;

import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import java.util.List;

/**
 * Activity that owns the pager, the ad counters and the approval polling; its public fields are
 * assigned in initializeVars and are only usable after onCreate has run.
 */
public class RingtonesActivity extends AppCompatActivity {

    /* Private variables */
    private NavigationDrawerController toolbarPageController;
    /**
     * Bottom bar whose four item ids map to pager pages 0 to 3; its menu size also sets the
     * adapter's page count.
     */
    private NavigationBarView bottomNavigation;
    /**
     * Paged tab container; swiping is turned off in initializeLayout, so the page changes only
     * through the bottom bar listener.
     */
    private ViewPager2 pager;
    /**
     * Button that opens RingtonesUploadActivity.
     */
    private ExtendedFloatingActionButton fab;
    /**
     * Id of the user the current approval state was built for, or an empty string when signed out;
     * checkLastSignInId compares it with the live session.
     */
    private String lastSignInId;
    /**
     * True when the last parsed server value was above R.integer.booleantype_false;
     * loadApproveCheck resets it to false before each request, so a failed request leaves it
     * false.
     */
    private boolean approveRequired;
    /**
     * The approval dialog currently or last shown, kept so a second one is not stacked on top and
     * so it can be dismissed when approval is no longer required or the user changes.
     */
    private AlertDialog approveDialog;
    /**
     * Background thread running refreshTask; it is replaced on each new refresh and set to null
     * when the sign-in state is rebuilt.
     */
    private Thread refreshThread;
    /**
     * Shared between the main thread and refreshTask: it holds the running flag and the time of
     * the last successful refresh, and is recreated on each sign-in change.
     */
    private RefreshState threadState;

    /* Public variables */
    public int sortOrder;
    /**
     * Request template and cache location for the approval query; it is only built for moderators
     * and admins in initializeSignInVars, and the refresh thread is started under the same
     * condition.
     */
    public RequestBuilder approveCheckCache;
    public SettingsPreferences displaySettings;
    public Premium premiumStatus;
    public SignInManager userSession;
    public RingtoneRefresh lastUpdateTracker;
    public UserRefresh userRefresh;
    public RequestService httpRequester;
    public RingtonesUtility ringtonesUtility;
    public AnalyticsHelper analyticsHelper;
    public AdsManager adManager;
    public InterstitialRewardedCounter rewardState;
    public IntentCounter intentCounter;
    /**
     * 0 after onStart or onResume, 1 after onPause or onStop, 2 from onDestroy; dialogs are only
     * built while BinaryUtility.isZeroOrOne accepts this value.
     */
    public int lifecycleState;
    /**
     * Intent waiting to be launched by openIntent, either at once or after a rewarded ad; it stays
     * null until set from outside this class.
     */
    public Intent pendingIntent;

    /* Private methods */
    //Handler
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                // Action 0 means the query succeeded and approveRequired is up to date; action 1
                // means both attempts failed, or the task threw, and only an error is logged.
                switch (data.getInt("action")) {
                    case 0:
                        // Records the success time so resumeThreads does not start another request
                        // until the refresh interval has passed again.
                        threadState.setRefreshTime(System.currentTimeMillis());
                        showApproveCheckDialog();
                        break;
                    case 1:
                        new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "handler_initializeringtonesapprovecheck", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "handler_initializeringtonesapprovecheck", e.getMessage(), 1, true, lifecycleState);
            }
            // Passed on to the base Handler after the action is handled; errors above are caught
            // so this call is always reached.
            super.handleMessage(msg);
        }
    };

    //Refresh task
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Bundle resOk = new Bundle();
            Message message = Message.obtain();
            try {
                // Marks the task as running so resumeThreads will not start a second thread while
                // this one is working.
                threadState.setRunning(true);
                if (loadApproveCheck()) {
                    resOk.putInt("action", 0);
                } else {
                    // The pause between the two attempts; an interrupt here throws and falls into
                    // the catch, which still reports action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (loadApproveCheck()) {
                        resOk.putInt("action", 0);
                    } else {
                        resOk.putInt("action", 1);
                    }
                }
                message.setData(resOk);
                handler.sendMessage(message);
            } catch (Exception e) {
                resOk.putInt("action", 1);
                message.setData(resOk);
                handler.sendMessage(message);

                new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "runnable_initializeringtonesapprovecheck", e.getMessage(), 1, false, lifecycleState);
            }
            // Cleared at the end whatever the outcome, so the next resumeThreads call can start a
            // new refresh.
            threadState.setRunning(false);
        }
    };

    //Load ringtones approve
    private boolean loadApproveCheck() {
        try {
            // Reset first so a failed or empty answer never leaves an old positive result in
            // place.
            approveRequired = false;

            // The request is taken from a clone of the shared template rather than the template
            // itself.
            RequestBuilder request = approveCheckCache.clone();

            String approveCheck = httpRequester.executeRequest(request.getParams(), true);
            if (approveCheck != null && !approveCheck.isEmpty()) {
                // Parsing sets approveRequired as a side effect; the raw string is cached only
                // after it has parsed.
                if (parseApproveCheck(approveCheck)) {
                    updateApproveCheckCache(approveCheck);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "run_initializeringtonesapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    //Show premium dialog
    private void showPremiumDialog() {
        try {
            // Skipped when lifecycleState is outside the range BinaryUtility.isZeroOrOne accepts,
            // as it is after onDestroy sets 2.
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                AlertDialog.Builder dialogPremium;
                // The dialog style follows the user's dark mode setting.
                if (displaySettings.isDarkMode()) {
                    dialogPremium = new AlertDialog.Builder(RingtonesActivity.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogPremium = new AlertDialog.Builder(RingtonesActivity.this, R.style.AppTheme_Dialog);
                }
                dialogPremium.setTitle(this.getResources().getString(R.string.premium));
                dialogPremium.setMessage(this.getResources().getString(R.string.purchase_limit));
                dialogPremium.setPositiveButton(this.getResources().getString(R.string.purchase),
                        (dialog, which) -> {
                            try {

                                Intent intent = new Intent(RingtonesActivity.this, InAppBillingActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                dialogPremium.setNegativeButton(this.getResources().getString(R.string.cancel),
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                dialogPremium.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "show_premiumdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Show approve ringtones dialog
    private void showApproveCheckDialog() {
        try {
            if (approveRequired) {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    // Guards against stacking, since the handler and the cache path can both call
                    // this more than once while a dialog is still open.
                    if (approveDialog == null || !approveDialog.isShowing()) {
                        AlertDialog.Builder pageDialog;
                        if (displaySettings.isDarkMode()) {
                            pageDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        } else {
                            pageDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        }
                        pageDialog.setTitle(this.getResources().getString(R.string.approve));
                        pageDialog.setMessage(this.getResources().getString(R.string.approve_content));
                        pageDialog.setPositiveButton(this.getResources().getString(R.string.ok),
                                (dialog, which) -> {
                                    try {
                                        // The positive button sends the moderator to
                                        // RingtonesApprove.
                                        Intent intent = new Intent(RingtonesActivity.this, RingtonesApprove.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                    }
                                });
                        pageDialog.setNegativeButton(this.getResources().getString(R.string.cancel),
                                (dialog, which) -> {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                    }
                                });
                        // Kept in approveDialog so later calls can see that it is showing or
                        // dismiss it.
                        approveDialog = pageDialog.create();
                        approveDialog.show();
                    }
                }
            } else {
                // Covers the case where a newer answer, or a sign-in change, turns approval off
                // while the dialog is still open.
                if (approveDialog != null && approveDialog.isShowing()) {
                    approveDialog.dismiss();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "show_ringtonesapprovecheckdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    //Show sort dialog
    private void showSortDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                final AlertDialog sortDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If the inflater service is unavailable no dialog is shown and sortOrder is
                // unchanged.
                if (inflater != null) {
                    final View dialogLayout = inflater.inflate(R.layout.alertdialog_sort, null);
                    final Button okButton = (Button) dialogLayout.findViewById(R.id.dialogButton);
                    final RadioButton radioButtonRecent = (RadioButton) dialogLayout.findViewById(R.id.radioButtonRecent);
                    final RadioButton radioButtonPopular = (RadioButton) dialogLayout.findViewById(R.id.radioButtonPopular);

                    if (sortOrder == 1) {
                        radioButtonRecent.setChecked(true);
                        radioButtonPopular.setChecked(false);
                    } else {
                        radioButtonRecent.setChecked(false);
                        radioButtonPopular.setChecked(true);
                    }

                    okButton.setOnClickListener(view -> {
                        try {
                            // With neither option checked the click is ignored and the dialog
                            // stays open.
                            if (!radioButtonRecent.isChecked() && !radioButtonPopular.isChecked()) {
                                return;
                            }
                            // Recent wins if it is checked; otherwise popular is assumed, for
                            // example checking popular sets sortOrder to 2.
                            if (radioButtonRecent.isChecked()) {
                                sortOrder = 1;
                            } else {
                                sortOrder = 2;
                            }

                            // Every tab fragment is rebuilt after the change, before the dialog
                            // closes.
                            reinitializeFragments();
                            sortDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(RingtonesActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }
                    });
                    sortDialog.setView(dialogLayout);
                    sortDialog.show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "show_sortdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Update approve check cache
    private void updateApproveCheckCache(String ringtonesApprove) {
        try {
            if (ringtonesApprove != null && !ringtonesApprove.isEmpty()) {

                TimestampedPreferences approveCache = new TimestampedPreferences(RingtonesActivity.this, approveCheckCache.getCacheFile());
                approveCache.putString(approveCheckCache.getCacheKey(), ringtonesApprove);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "update_cacheringtonesapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //Check user signed id
    private boolean checkLastSignInId(boolean forceRefresh) {
        try {
            // A signed-out session is represented by an empty string, matching what
            // initializeSignInVars stores.
            String currentSignInId = "";
            if (userSession.isSignedIn()) {
                currentSignInId = userSession.getId();
            }
            if (!lastSignInId.equals(currentSignInId)) {
                // reinitialize calls resumeThreads again; by then lastSignInId matches, so this
                // recursion stops after one step.
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }
        // Also reached after an exception, so resumeThreads carries on as if the user had not
        // changed.
        return true;
    }

    //Destroy threads
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(RingtonesActivity.this, refreshThread, handler, threadState);
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Initialize approve check cache
    private void initializeApproveCheckCache() {
        try {

            TimestampedPreferences approveCache = new TimestampedPreferences(RingtonesActivity.this, approveCheckCache.getCacheFile());
            String cachedApproveCheck = approveCache.getString(approveCheckCache.getCacheKey());
            long currentTimestamp = approveCache.getTimestamp(approveCheckCache.getCacheKey());

            // Example: with a cache timestamp of 5000 and a refresh time of 3000 the cached value
            // is used; a cache entry at or before the refresh time is ignored.
            if (cachedApproveCheck != null && !cachedApproveCheck.isEmpty() && currentTimestamp > threadState.getRefreshTime()) {
                if (parseApproveCheck(cachedApproveCheck)) {
                    // Moving the refresh time to the cache time makes resumeThreads measure its
                    // interval from when the cached answer was fetched, which can delay the next
                    // request.
                    threadState.setRefreshTime(currentTimestamp);
                }
                // Called even when parsing fails; approveRequired then keeps its earlier value,
                // and after initializeSignInVars that is false, so any open dialog is dismissed.
                showApproveCheckDialog();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "initialize_cacheringtonesapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //Initialize clicks
    private void initializeClick() {
        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        // A back press first closes the navigation drawer; the screen is only left
                        // when closeDrawer returns false.
                        if (!toolbarPageController.closeDrawer()) {
                            // Home setting 2 finishes just this activity; any other value goes
                            // through FinishUtility.finishToHome.
                            if (displaySettings.getHome() == 2) {
                                finishAfterTransition();
                            } else {
                                FinishUtility.finishToHome(RingtonesActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(callback);
            // Each of the four menu ids selects its matching page and rebuilds the options menu,
            // because the sort action is hidden on page 3.
            bottomNavigation.setOnItemSelectedListener(item -> {
                try {
                    if (item.getItemId() == R.id.page_ringtones) {
                        // The page is only set when it differs from the current one, so selecting
                        // the same item again does not reset the pager.
                        if (pager.getCurrentItem() != 0) {
                            pager.setCurrentItem(0);
                        }
                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_ringtones_tone) {
                        if (pager.getCurrentItem() != 1) {
                            pager.setCurrentItem(1);
                        }
                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_ringtones_friends) {
                        if (pager.getCurrentItem() != 2) {
                            pager.setCurrentItem(2);
                        }
                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_ringtones_favorite) {
                        if (pager.getCurrentItem() != 3) {
                            pager.setCurrentItem(3);
                        }
                        invalidateOptionsMenu();
                        return true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onNavigationItemSelected", e.getMessage(), 2, true, lifecycleState);
                }
                // Unknown ids, or an exception above, return false so the item is not shown as
                // selected.
                return false;
            });
            fab.setOnClickListener(view -> {
                try {
                    Intent intent = new Intent(RingtonesActivity.this, RingtonesUploadActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
            // Runs once the user has earned the reward: the ad state and both counters are reset,
            // the used ad is cleared, and only then is the waiting intent opened.
            adManager.setOnRewardedListener(() -> {
                try {
                    adManager.resetRewarded();
                    rewardState.reset();
                    intentCounter.reset();
                    adManager.clearInterstitialRewarded();
                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Initialize layout
    private void initializeLayout() {
        try {
            pager.setAdapter(new RingtonesPagerAdapter(RingtonesActivity.this, bottomNavigation.getMenu().size()));
            pager.setUserInputEnabled(false);
            // Keeps one page on each side of the current page alive while it is off screen.
            pager.setOffscreenPageLimit(1);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Parse ringtones approve check integer
    private boolean parseApproveCheck(String ringtonesApprove) {
        try {
            if (ringtonesApprove != null && !ringtonesApprove.isEmpty()) {
                int ringtonesApproveInt = Integer.parseInt(ringtonesApprove);
                approveRequired = ringtonesApproveInt > getResources().getInteger(R.integer.booleantype_false);

                // True means only that the answer was usable, not that approval is required.
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "initialize_ringtonesapprovecheckint", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    //Initialize ringtones approve check vars
    private void initializeApproveCheckVars() {
        try {

            approveCheckCache = new RequestBuilder(RingtonesActivity.this);

            // The request body parameter is named by a string resource and carries the endpoint
            // path as its value.
            approveCheckCache.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "ringtones/check_approveringtones"));
            approveCheckCache.setCacheFile(this.getResources().getString(R.string.sharedpreferences_ringtonesapprove_file));
            approveCheckCache.setCacheKey(this.getResources().getString(R.string.sharedpreferences_ringtonesapprovecheck_key));

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "initialize_ringtonesapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Initialize sign in vars
    private void initializeSignInVars() {
        try {

            if (userSession.isSignedIn()) {
                lastSignInId = userSession.getId();
            } else {
                lastSignInId = "";
            }
            approveRequired = false;
            // A dialog left from the previous user is closed before its reference is dropped.
            if (approveDialog != null && approveDialog.isShowing()) {
                approveDialog.dismiss();
            }
            approveDialog = null;
            refreshThread = null;
            // A fresh RefreshState replaces the old one, so refresh times from another user are
            // not reused.
            threadState = new RefreshState();
            if (userSession.isSignedIn()) {
                // Only moderators and admins get the request template and the cached answer; for
                // other users approveCheckCache is left as it was.
                if (userSession.isModerator() || userSession.isAdmin()) {
                    initializeApproveCheckVars();
                    initializeApproveCheckCache();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Initialize vars
    private void initializeVars() {
        try {
            displaySettings = new SettingsPreferences(RingtonesActivity.this);
            premiumStatus = new Premium(RingtonesActivity.this);
            userSession = new SignInManager(RingtonesActivity.this);
            httpRequester = new RequestService(RingtonesActivity.this);
            ringtonesUtility = new RingtonesUtility(RingtonesActivity.this);
            analyticsHelper = new AnalyticsHelper(RingtonesActivity.this);
            adManager = new AdsManager(RingtonesActivity.this);

            // Starts in the state that lets dialogs be built.
            lifecycleState = 0;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ringtones_home);
            setSupportActionBar(toolbar);
            toolbarPageController = new NavigationDrawerController(RingtonesActivity.this, toolbar, R.id.page_ringtone);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbarPageController = new NavigationDrawerController(RingtonesActivity.this, toolbar, R.id.page_ringtone);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            bottomNavigation = findViewById(R.id.bottom_navigation_ringtones);
            pager = findViewById(R.id.viewpager_ringtones);
            fab = findViewById(R.id.fab_ringtones);

            // New screens start sorted by recent.
            sortOrder = 1;
            lastUpdateTracker = new RingtoneRefresh(this);
            userRefresh = new UserRefresh(this);

            // Must run after userSession is created, because it reads the session to build the
            // approval state.
            initializeSignInVars();

            pendingIntent = null;

            rewardState = new InterstitialRewardedCounter(this);
            intentCounter = new IntentCounter(this);

            new ScreenTracker(this).trackScreen("RingtonesActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Load interstitial rewarded
    private void loadInterstitialRewarded() {
        try {

            if (!premiumStatus.isPremium()) {

                // An ad is due when rewardState asks for one, or when the intent counter asks for
                // one and the skip flag is not set.
                if (rewardState.shouldShow() || (!rewardState.isSkipNext() && intentCounter.shouldShow())) {
                    if (!adManager.isAdReady()) {
                        adManager.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "load_interstitialrewarded", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //Reinitialize activity
    private void reinitialize(boolean forceRefresh) {
        try {
            destroyThreads();
            initializeSignInVars();
            resumeThreads(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Reinitialize fragments
    private void reinitializeFragments() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof RingtonesTab) {
                        ((RingtonesTab) fragment).reinitialize(false);
                    } else if (fragment instanceof RingtonesTabFragment) {
                        ((RingtonesTabFragment) fragment).reinitialize(false);
                    } else if (fragment instanceof RingtonesFollowingTab) {
                        ((RingtonesFollowingTab) fragment).reinitialize(false);
                    } else if (fragment instanceof RingtonesTab4Fragment) {
                        ((RingtonesTab4Fragment) fragment).reinitialize(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "reinitialize_fragments", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /* Protected methods */

    //Override create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(RingtonesActivity.this, R.layout.ringtones_activity_drawer);

            initializeVars();
            initializeLayout();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //Override on create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            getMenuInflater().inflate(R.menu.toolbar_menu_ringtones, menu);

            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.action_layout) {
                    Drawable layoutIcon;
                    // Layout 1 shows change_layout2, layout 2 shows change_layout3, and any other
                    // value, including 0, shows change_layout1.
                    switch (displaySettings.getRingtonesLayout()) {
                        case 1:
                            layoutIcon = ContextCompat.getDrawable(this, R.drawable.change_layout2);
                            break;
                        case 2:
                            layoutIcon = ContextCompat.getDrawable(this, R.drawable.change_layout3);
                            break;
                        default:
                            layoutIcon = ContextCompat.getDrawable(this, R.drawable.change_layout1);
                            break;
                    }
                    menu.getItem(i).setIcon(layoutIcon);
                } else if (menu.getItem(i).getItemId() == R.id.action_sort) {
                    // Sort is hidden on page 3; for example, selecting the fourth bottom bar item
                    // triggers invalidateOptionsMenu and this line then hides it.
                    menu.getItem(i).setVisible(pager.getCurrentItem() != 3);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }
        // Always true, so the menu is shown even if setting an icon failed.
        return true;
    }

    //Override destroy
    @Override
    public void onDestroy() {
        try {
            // Set first so code that runs during teardown sees the destroyed state and builds no
            // dialogs.
            lifecycleState = 2;
            // The refresh thread is stopped before the session and ad helpers are released.
            destroyThreads();
            userSession.destroy();
            adManager.destroy();
            toolbarPageController.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    //Override options item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_search) {
                // Search opens with an empty query and tab 3 selected.
                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 3);
                final Intent intent = new Intent(RingtonesActivity.this, SearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (item.getItemId() == R.id.action_layout) {
                // Changing the list layout is a premium feature; other users see the premium
                // dialog instead.
                if (premiumStatus.isPremium()) {

                    int layout = displaySettings.getRingtonesLayout();
                    // Cycles 0 to 1 to 2 and back to 0; any stored value of 2 or more wraps to 0.
                    if (layout >= 2) {
                        layout = 0;
                    } else {
                        layout++;
                    }
                    displaySettings.setRingtonesLayout(layout);

                    // Fragments are rebuilt with the new layout and the menu is rebuilt so the
                    // icon matches it.
                    reinitializeFragments();
                    invalidateOptionsMenu();
                } else {
                    showPremiumDialog();
                }
            } else if (item.getItemId() == R.id.action_sort) {
                showSortDialog();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }
        return super.onOptionsItemSelected(item);
    }

    //Override pause
    @Override
    public void onPause() {
        try {
            // 1 still passes the dialog check, so dialogs can still be built while paused.
            lifecycleState = 1;
            adManager.pauseBanner();
            toolbarPageController.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    //Override resume
    @Override
    public void onResume() {
        try {
            lifecycleState = 0;
            resumeThreads(false);
            invalidateOptionsMenu();
            adManager.resume();
            toolbarPageController.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    //Override start
    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    //Override stop
    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

    /* Public methods */

    //Handle view holder banner state
    public void handleBannerViewHolder(RecyclerView recyclerView, int state) {
        if (recyclerView != null) {
            try {
                // Only children currently attached to the RecyclerView are visited, so holders
                // held in the recycled pool are not reached.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View viewHolder = recyclerView.getChildAt(i);
                    if (viewHolder != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(viewHolder);
                        if (holder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                            switch (state) {
                                case 0:
                                    bannerHolder.resume();
                                    break;
                                case 1:
                                    bannerHolder.pause();
                                    break;
                                case 2:
                                    bannerHolder.destroy();
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "RingtonesActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
            }
        }
    }

    public void surtic() {

    }

    //Open the pending intent, offering a rewarded ad first when one is due
    public void handleOpenIntent() {
        try {
            if (premiumStatus.isPremium()) {
                openIntent();
            } else {
                // Same condition as loadInterstitialRewarded; when it does not hold the intent
                // opens directly.
                if (rewardState.shouldShow() || (!rewardState.isSkipNext() && intentCounter.shouldShow())) {
                    // The offer is made only when an ad is loaded and the lifecycle check passes;
                    // otherwise control falls to the limit check below.
                    if (adManager.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState)) {
                        final AlertDialog rewardedVideoDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater != null) {
                            final View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            final Button buttonCancel = (Button) dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            final Button buttonWatch = (Button) dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            final Button buttonBuy = (Button) dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);
                            // Cancel only closes the dialog; the intent is not opened.
                            buttonCancel.setOnClickListener(view -> {
                                try {
                                    rewardedVideoDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }
                            });
                            // Watching shows the ad; the intent is opened later by the rewarded
                            // listener set in initializeClick, not here.
                            buttonWatch.setOnClickListener(view -> {
                                try {
                                    adManager.showInterstitialRewarded();
                                    rewardedVideoDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }
                            });
                            // Buying opens the purchase screen and the intent is not opened.
                            buttonBuy.setOnClickListener(view -> {
                                try {
                                    Intent intent = new Intent(RingtonesActivity.this, InAppBillingActivity.class);
                                    startActivity(intent);
                                    rewardedVideoDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }
                            });
                            rewardedVideoDialog.setView(dialogLayout);
                            rewardedVideoDialog.show();
                        }
                    } else if (intentCounter.isShowLimitReached()) {
                        adManager.sendTraceAdsStop();
                    } else {
                        openIntent();
                    }
                } else {
                    openIntent();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "initialize_openintent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    //Open the pending intent and update the ad counters
    public void openIntent() {
        try {
            if (pendingIntent != null) {
                startActivity(pendingIntent);
                if (!premiumStatus.isPremium()) {
                    rewardState.setSkipNext(false);
                    intentCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesActivity", "open_intent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    //Resume threads
    public void resumeThreads(boolean forceRefresh) {
        try {
            // Returns false after a user change, and reinitialize has then already run this method
            // again for the new user.
            if (checkLastSignInId(forceRefresh)) {
                if (userSession.isSignedIn()) {
                    if (userSession.isModerator() || userSession.isAdmin()) {

                        // forceRefresh picks the shorter or longer interval from
                        // R.integer.serverurl_force_refresh or R.integer.serverurl_refresh.
                        int currentTimer = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                        // Example with a 60000 ms interval: a last refresh at 1000 and a current
                        // time of 70000 gives 69000, which starts a thread; an edit time later
                        // than the last refresh starts one at any time.
                        if (!threadState.isRunning() && ((System.currentTimeMillis() - threadState.getRefreshTime() > currentTimer) || (lastUpdateTracker.getLastEditRefresh() > threadState.getRefreshTime()))) {
                            // Any earlier thread is stopped before the reference is replaced, so
                            // only one refresh thread is tracked.
                            ThreadHelper.stopThread(RingtonesActivity.this, refreshThread, handler, threadState);
                            refreshThread = new Thread(refreshTask);
                            refreshThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesActivity.this, "RingtonesActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }
}

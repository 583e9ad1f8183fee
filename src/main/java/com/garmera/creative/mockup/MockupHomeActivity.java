/*
 * Runs the mockup home screen. It holds a ViewPager2 whose pages change only through the bottom
 * navigation bar, a toolbar menu for search, grid layout and sort order, an upload button and a
 * navigation drawer. For signed-in moderators and admins it checks on a background thread whether
 * mockups await approval, retrying once after a pause. The result goes to uiHandler on the main
 * looper, the server answer is cached in TimestampedPreferences, and a dialog leading to
 * MockupApprove appears when approval is needed. Lifecycle callbacks keep activityState at 0 while
 * started or resumed, 1 after pause or stop, and 2 once destroyed, and dialogs are built only
 * after a BinaryUtility.isZeroOrOne check on it. Navigation to other screens goes through
 * nextIntent and openNextOrShowRewarded, which for non-premium users may put a rewarded
 * interstitial offer in front of the start and counts each opened intent.
 */
package com.garmera.creative.mockup;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.http.RequestParam;
import app.http.RequestService;
import app.mockup.home.MockupHomeAdapter2;
import app.mockup.home.MockupHomeFragment;
import app.mockup.home.MockupHomeTab;
import app.mockup.home.MockupHomeTab2;
import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import app.session.UserRefresh;

import analytics.ScreenTracker;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.search.SearchActivity;

import androidx.activity.OnBackPressedCallback;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsHelper;
import app.request.RequestBuilder;

import java.util.List;

import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Apart from the empty surtic, each method and callback here wraps its work in try/catch and hands
 * the exception message to ErrorLogger along with activityState, so a failing step is logged
 * rather than rethrown. onStart, onResume, onPause, onStop and onDestroy still reach their super
 * call because it sits after the catch.
 */
public class MockupHomeActivity extends AppCompatActivity {

    public SettingsPreferences settings;
    public Premium premiumManager;
    public SignInManager accountManager;
    public RequestService serverRequest;
    public MockupUtility mockupUtility;
    public AnalyticsHelper analyticsHelper;
    public AdsManager adManager;
    /**
     * Lifecycle marker: initializeVars, onStart and onResume set 0, onPause and onStop set 1, and
     * onDestroy sets 2. Every ErrorLogger call receives it, and the dialog builders test it with
     * BinaryUtility.isZeroOrOne before showing anything.
     */
    public int activityState;

    private NavigationDrawerController drawerHelper;
    private NavigationBarView bottomNavigation;
    private ViewPager2 viewPager;
    private ExtendedFloatingActionButton uploadButton;

    /**
     * Holds the account id captured by initializeSignInVars, or "" when signed out.
     * checkLastSignIn compares it with the current id to detect a sign-in, sign-out or account
     * switch since the last setup.
     */
    private String lastSignInId;
    /**
     * A value of 1 selects the Recent radio button in showSortDialog, and any other value selects
     * Popular. Only 1 and 2 are ever written here, starting with 1 in initializeVars.
     */
    public int sortOrder;
    public MockupRefresh dataChangeTracker;
    public UserRefresh userRefresh;

    /**
     * Set by applyApproveResponse, which runs on the UI thread for the cache load and on
     * refreshThread for the server check. showApproveDialog reads it on the UI thread to decide
     * between showing and dismissing the dialog.
     */
    private boolean approvalRequired;
    private AlertDialog approveDialog;

    /**
     * refreshThread holds the current approval-check worker. refreshState is shared with that
     * worker and carries the running flag and last-refresh time that resumeThreads uses to avoid
     * overlapping or too-frequent checks. initializeSignInVars replaces both.
     */
    private Thread refreshThread;
    private RefreshState refreshState;

    /**
     * Template for the approval check: it holds the request param and the preferences file and key
     * used for caching. It is built only for moderators and admins, so for other accounts it stays
     * null or keeps whatever was last set.
     */
    public RequestBuilder approveCheckRequest;

    /**
     * openNextIntent starts this intent, with nextActivityOptions' bundle when one is available.
     * While it is null, openNextIntent neither navigates nor updates the ad counters.
     */
    public Intent nextIntent;
    public ActivityOptions nextActivityOptions;
    /**
     * interstitialAds reports through shouldShow and isSkipNext whether an ad is due.
     * intentCounter counts opened intents and answers shouldShow and isShowLimitReached. Together
     * they form the gate used in loadInterstitialRewarded and openNextOrShowRewarded.
     */
    public InterstitialRewardedCounter interstitialAds;
    public IntentCounter intentCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.mockup_home_activity_drawer);

            // initializeVars looks up the toolbar, pager and buttons, so it runs after
            // ThemeUtility.setTheme receives the layout. initializeLayout then needs
            // bottomNavigation and viewPager, and initializeClicks needs adManager, drawerHelper
            // and the views, which fixes this order.
            this.initializeVars();
            this.initializeLayout();
            this.initializeClicks();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onCreate", e.getMessage(), 0, true, this.activityState);
        }
    }

    @Override
    public void onStart() {
        try {

            this.activityState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onStart", e.getMessage(), 0, true, this.activityState);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        try {

            this.activityState = 0;

            // This is the non-forced pass, using the normal refresh interval. It first reacts to
            // any account change made while this screen was in the background.
            this.resumeThreads(false);

            this.adManager.resume();
            this.drawerHelper.resume();
            // Preloads the rewarded interstitial on each resume when one is due, so
            // openNextOrShowRewarded can find it ready.
            this.loadInterstitialRewarded();

        } catch(Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onResume", e.getMessage(), 0, true, this.activityState);
        }
        super.onResume();
    }

    @Override
    public void onPause()  {
        try {

            this.activityState = 1;

            this.adManager.pauseBanner();
            this.drawerHelper.pause();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onPause", e.getMessage(), 0, true, this.activityState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {

            this.activityState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onStop", e.getMessage(), 0, true, this.activityState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {

            // Set first, so any handler message or callback arriving during teardown sees the
            // destroyed state in its dialog checks.
            this.activityState = 2;

            this.stopThreads();

            // An open dialog is dismissed here because Android reports a window still attached to
            // a destroyed activity as leaked.
            if (this.approveDialog != null && this.approveDialog.isShowing())
                this.approveDialog.dismiss();

            this.accountManager.destroy();
            this.adManager.destroy();
            this.drawerHelper.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onDestroy", e.getMessage(), 0, true, this.activityState);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.toolbar_menu_mockup_home, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.action_layout) {
                    Drawable layoutDrawable = null;
                    // Layout setting 1 shows change_layout2 and 2 shows change_layout3. Zero or
                    // any other value shows change_layout1, so the icon always tracks the stored
                    // layout.
                    switch (this.settings.getMockupLayout()) {
                        case 1: layoutDrawable = ContextCompat.getDrawable(this, R.drawable.change_layout2); break;
                        case 2: layoutDrawable = ContextCompat.getDrawable(this, R.drawable.change_layout3); break;
                        default: layoutDrawable = ContextCompat.getDrawable(this, R.drawable.change_layout1);  break;
                    }
                    menu.getItem(i).setIcon(layoutDrawable);
                } else if (menu.getItem(i).getItemId() == R.id.action_sort) {
                    // Sort is hidden on page 2, the page that page_mockup_favorite selects. The
                    // bottom navigation listener calls invalidateOptionsMenu after each switch, so
                    // this visibility is re-evaluated.
                    menu.getItem(i).setVisible(this.viewPager.getCurrentItem() != 2);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, this.activityState);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            if (item.getItemId() == R.id.action_search) {

                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 5);
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (item.getItemId() == R.id.action_layout) {

                if (this.premiumManager.isPremium()) {
                    int currentLayout = this.settings.getMockupLayout();
                    // 0 becomes 1 and 1 becomes 2, while 2 or anything above it, say 5, wraps to
                    // 0.
                    currentLayout = (currentLayout >= 2) ? 0 : currentLayout + 1;
                    this.settings.setMockupLayout(currentLayout);
                    // The hosted home fragments are asked to reinitialize. The menu is then
                    // invalidated so onCreateOptionsMenu swaps in the icon for the new layout.
                    this.reinitializeFragments();
                    this.invalidateOptionsMenu();
                } else {
                    // Changing the layout is premium-only. Other users get the purchase prompt and
                    // the setting is left untouched.
                    this.showPremiumDialog();
                }

            } else if (item.getItemId() == R.id.action_sort) {
                this.showSortDialog();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onOptionsItemSelected", e.getMessage(), 2, true, this.activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies one banner-ad action to every BannerViewHolder among a RecyclerView's current
     * children: 0 pauses, 1 destroys and 2 resumes. Any other action code does nothing, and a null
     * RecyclerView is ignored.
     */
    public void handleBannerViewHolders(RecyclerView recyclerView, int action) {
        try {

            if (recyclerView != null) {
                // getChildCount covers only views currently attached, so holders that were already
                // recycled or detached are not reached.
                for (int c = 0; c < recyclerView.getChildCount(); c++) {
                    View child = recyclerView.getChildAt(c);
                    if (child != null) {
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                        if (childViewHolder instanceof BannerViewHolder) {
                            switch (action) {
                                case 0:
                                    ((BannerViewHolder) childViewHolder).pause();
                                    break;
                                case 1:
                                    ((BannerViewHolder) childViewHolder).destroy();
                                    break;
                                case 2:
                                    ((BannerViewHolder) childViewHolder).resume();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "handle_viewholderbanner", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void initializeVars() {
        try {

            this.settings = new SettingsPreferences(this);
            this.premiumManager = new Premium(this);
            this.accountManager = new SignInManager(this);
            this.serverRequest = new RequestService(this);
            this.mockupUtility = new MockupUtility(this);
            this.analyticsHelper = new AnalyticsHelper(this);
            this.adManager = new AdsManager(this);

            this.activityState = 0;

            Toolbar toolbar = this.findViewById(R.id.toolbar_mockup_home);
            this.setSupportActionBar(toolbar);
            // The toolbar is installed as the action bar first and then handed to
            // NavigationDrawerController. onResume, onPause, onDestroy and the back callback use
            // that controller later.
            this.drawerHelper = new NavigationDrawerController(this, toolbar, R.id.page_template);
            // getSupportActionBar may return null. Home-as-up is enabled and the title hidden only
            // when an action bar exists.
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            this.bottomNavigation = this.findViewById(R.id.bottom_navigation_mockup);

            this.viewPager = this.findViewById(R.id.viewpager_mockuphome);

            this.uploadButton = this.findViewById(R.id.fab_mockup);

            // Recent is the default order the sort dialog shows until the user picks another.
            this.sortOrder = 1;

            this.dataChangeTracker = new MockupRefresh(this);
            this.userRefresh = new UserRefresh(this);

            // Needs accountManager, created above. It also creates refreshState, which
            // resumeThreads reads on the first onResume.
            this.initializeSignInVars();

            this.nextIntent = null;
            this.nextActivityOptions = null;
            this.interstitialAds = new InterstitialRewardedCounter(this);
            this.intentCounter = new IntentCounter(this);

            final ScreenTracker screenTracker = new ScreenTracker(this);
            screenTracker.trackScreen("MockupHomeActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_var", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void initializeSignInVars() {
        try {

            if (this.accountManager.isSignedIn()) {
                this.lastSignInId = this.accountManager.getId();
            } else {
                this.lastSignInId = "";
            }

            // This reset runs on first setup and again on every account change through
            // reinitialize. It clears approval state and dismisses any visible approval dialog,
            // and the new RefreshState keeps the previous account's timing and running flag from
            // carrying over.
            this.approvalRequired = false;
            if (this.approveDialog != null) {
                if (this.approveDialog.isShowing()) {
                    this.approveDialog.dismiss();
                }
            }
            this.approveDialog = null;

            // Only the reference is dropped here. reinitialize stops the old worker through
            // stopThreads before calling this method.
            this.refreshThread = null;
            this.refreshState = new RefreshState();

            if (this.accountManager.isSignedIn()) {
                if (this.accountManager.isModerator() || this.accountManager.isAdmin()) {
                    // Approval state exists only for moderators and admins. The vars are created
                    // first because the cache lookup reads the file and key from
                    // approveCheckRequest.
                    this.initializeApproveVars();
                    this.initializeApproveCache();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_signinvar", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void initializeLayout() {
        try {

            // The bottom menu's item count is passed to MockupHomeAdapter2. The navigation
            // listener below selects pages 0, 1 and 2 by index.
            MockupHomeAdapter2 adapter = new MockupHomeAdapter2(this, this.bottomNavigation.getMenu().size());
            this.viewPager.setAdapter(adapter);
            // Swiping is off, so the page changes only through the bottom navigation listener,
            // which also refreshes the menu.
            this.viewPager.setUserInputEnabled(false);
            // Keeps one page on each side of the current page alive instead of recreating it on
            // every switch.
            this.viewPager.setOffscreenPageLimit(1);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_layout", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void initializeClicks() {
        try {

            this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        // The drawer gets the first chance at Back. The screen is left only when
                        // closeDrawer returns false.
                        if (!drawerHelper.closeDrawer()) {
                            // With the home setting at 4 the activity just finishes with its
                            // transition. Any other value goes through FinishUtility.finishToHome.
                            if (settings.getHome() == 4) {
                                finishAfterTransition();
                            } else {
                                FinishUtility.finishToHome(MockupHomeActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupHomeActivity.this, "MockupHomeActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            this.bottomNavigation.setOnItemSelectedListener(item -> {
                try {
                    // Each item maps to a fixed page: page_mockup to 0, page_mockup_friends to 1
                    // and page_mockup_favorite to 2. setCurrentItem is skipped when that page is
                    // already showing, and the menu is invalidated so the sort item's visibility
                    // follows the page.
                    if (item.getItemId() == R.id.page_mockup) {
                        if (this.viewPager.getCurrentItem() != 0)
                            this.viewPager.setCurrentItem(0);
                        this.invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_mockup_friends) {
                        if (this.viewPager.getCurrentItem() != 1)
                            this.viewPager.setCurrentItem(1);
                        this.invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_mockup_favorite) {
                        if (this.viewPager.getCurrentItem() != 2)
                            this.viewPager.setCurrentItem(2);
                        this.invalidateOptionsMenu();
                        return true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupHomeActivity.this, "MockupHomeActivity", "onNavigationItemSelected", e.getMessage(), 2, true, activityState);
                }
                // Returning false for an unknown id, or after an exception, tells the bar not to
                // mark the item as selected.
                return false;
            });

            this.uploadButton.setOnClickListener(view -> {
                try {
                    startActivity(new Intent(this, MockupUploadActivity.class));
                } catch (Exception e) {
                    new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                }
            });

            // This callback is handed to AdsManager and logged under "success". It sends the start
            // trace, records the show, resets the intent counter and releases the used ad, and
            // only then starts the queued nextIntent.
            this.adManager.setCallback(() -> {
                try {

                    this.adManager.sendTraceAdsStart();
                    this.interstitialAds.recordShow();
                    this.intentCounter.reset();
                    this.adManager.destroyInterstitialRewarded();
                    // openNextIntent then adds one open to the counter that was just reset and
                    // clears skipNext, since this path runs only for non-premium users.
                    this.openNextIntent();

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "MockupHomeActivity", "success", e.getMessage(), 2, true, this.activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_click", e.getMessage(), 0, true, this.activityState);
        }
    }

    public void surtic() {

    }

    public void resumeThreads(boolean force) {
        try {
            // When the account has changed, checkLastSignIn has already rebuilt state and called
            // resumeThreads itself. Its false result stops this outer call from starting a second
            // worker.
            if (this.checkLastSignIn(force)) {
                if (this.accountManager.isSignedIn()) {
                    if (this.accountManager.isModerator() || this.accountManager.isAdmin()) {
                        // force selects serverurl_force_refresh as the minimum gap instead of
                        // serverurl_refresh. Both are resource integers compared against
                        // milliseconds since the last refresh.
                        int interval = (force) ? this.getResources().getInteger(R.integer.serverurl_force_refresh) : this.getResources().getInteger(R.integer.serverurl_refresh);
                        // A new check starts only when none is running and either the gap has
                        // passed or MockupRefresh reports an edit newer than the last refresh. For
                        // example, with an interval of 60000, a last refresh at 100000 and now at
                        // 170000, 70000 exceeds 60000 and the check runs. At 150000 it runs only
                        // if an edit was recorded after 100000.
                        if (!this.refreshState.isRunning() && ((System.currentTimeMillis() - this.refreshState.getLastRefresh() > interval) || this.dataChangeTracker.getLastEditRefresh() > this.refreshState.getLastRefresh())) {
                            // Any earlier worker goes through ThreadHelper.stopThread before the
                            // field is replaced, so only the newest thread is tracked.
                            ThreadHelper.stopThread(this, this.refreshThread, this.uiHandler, this.refreshState);
                            this.refreshThread = new Thread(this.approveCheckTask);
                            this.refreshThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "resume_threads", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void loadInterstitialRewarded() {
        try {

            if (!this.premiumManager.isPremium()) {
                // Uses the same due test as openNextOrShowRewarded: either interstitialAds says an
                // ad is due, or skipNext is off and intentCounter.shouldShow agrees.
                if (this.interstitialAds.shouldShow() || (!this.interstitialAds.isSkipNext() && this.intentCounter.shouldShow())) {
                    // An ad that is already loaded is kept rather than reloaded on every resume.
                    if (!this.adManager.isAdReady()) {
                        this.adManager.loadInterstitialRewarded();
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "load_interstitialrewarded", e.getMessage(), 1, false, this.activityState);
        }
    }

    private void stopThreads() {
        try {

            ThreadHelper.stopThread(this, this.refreshThread, this.uiHandler, this.refreshState);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "onDestroy", e.getMessage(), 0, true, this.activityState);
        }
    }

    private boolean checkLastSignIn(boolean force) {
        try {

            // The current id, or "" when signed out, matches how initializeSignInVars stores
            // lastSignInId, so a screen that stays signed out compares "" with "" and counts as
            // unchanged.
            String signInId = "";
            if (this.accountManager.isSignedIn()) {
                signInId = this.accountManager.getId();
            }

            // A mismatch, such as "" stored and an account now signed in, calls reinitialize. That
            // resets sign-in state and then calls resumeThreads, where the ids now match.
            // Returning false tells the caller that work is already done.
            if (!this.lastSignInId.equals(signInId)) {
                this.reinitialize(force);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "check_lastsigninid", e.getMessage(), 0, true, this.activityState);
        }
        // After a logged exception, the caller proceeds as if the account were unchanged.
        return true;
    }

    /**
     * Bound to the main looper, so the showApproveDialog and refreshState updates triggered by the
     * worker run on the UI thread. As a field initializer it exists before onCreate runs.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {

                // Bundle.getInt returns 0 for a missing key, so a message without "action" is
                // handled as a completed check.
                int action = message.getData().getInt("action");

                // 0: approve check completed, 1: approve check failed
                switch (action) {
                    case 0:
                        // Only success advances the last-refresh time. After a failure,
                        // resumeThreads still measures its interval from the previous success.
                        refreshState.setLastRefresh(System.currentTimeMillis());
                        showApproveDialog();
                        break;
                    case 1:
                        new ErrorLogger().logError(MockupHomeActivity.this, "MockupHomeActivity", "handler_initializemockupapprovecheck", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

            } catch (Exception e) {
                new ErrorLogger().logError(MockupHomeActivity.this, "MockupHomeActivity", "handler_initializemockupapprovecheck", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker body: it marks refreshState as running and tries runApproveCheck. On failure it
     * sleeps for serverurl_sleep milliseconds and tries once more, then posts action 0 or 1 to
     * uiHandler.
     */
    private final Runnable approveCheckTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // This running flag is what stops resumeThreads from starting a second worker
                // while this one is alive.
                refreshState.setRunning(true);

                if (runApproveCheck()) {
                    bundle.putInt("action", 0);
                } else {
                    // If the thread is interrupted during this pause, Thread.sleep throws
                    // InterruptedException. The catch below then reports the check as failed.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runApproveCheck()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            } catch (Exception e) {
                // Failure paths still post a message so the UI side logs the error. msg and bundle
                // are created before the try, so they exist here.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
                new ErrorLogger().logError(MockupHomeActivity.this, "MockupHomeActivity", "runnable_initializemockupapprovecheck", e.getMessage(), 1, false, activityState);
            }

            // This is reached after either path, because the catch handles every Exception, so the
            // flag is cleared whenever the worker ends normally or with an Exception.
            refreshState.setRunning(false);

        }
    };

    private void initializeApproveCache() {
        try {
            // This reads approveCheckRequest, so initializeApproveVars must run before this method,
            // as it does in initializeSignInVars.
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, this.approveCheckRequest.getFile());
            String response = timestampedPreferences.getString(this.approveCheckRequest.getKey());
            long timestamp = timestampedPreferences.getTimestamp(this.approveCheckRequest.getKey());

            // A cached answer is used only if it is non-empty and was written later than the last
            // refresh recorded in refreshState.
            if (response != null && !response.isEmpty()) {
                if (timestamp > this.refreshState.getLastRefresh()) {
                    if (this.applyApproveResponse(response)) {
                        // Adopting the cache time as the last refresh makes resumeThreads measure
                        // its interval from when the cached answer was written, so a recent cache
                        // can spare a server call. If the cached text does not parse, the last
                        // refresh is left alone.
                        this.refreshState.setLastRefresh(timestamp);
                    }
                    // Called whether or not parsing succeeded. On a parse failure approvalRequired
                    // is still false from initializeSignInVars, so only the dismiss branch runs.
                    this.showApproveDialog();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_cachemockupapprovecheck", e.getMessage(), 1, false, this.activityState);
        }
    }

    private void initializeApproveVars() {
        try {
            this.approveCheckRequest = new RequestBuilder(this);
            // The request carries one param, named by the httpbody_request resource, with the
            // endpoint path as its value. The file and key name where the last answer is cached.
            this.approveCheckRequest.setParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "mockup/check_approvemockup"));
            this.approveCheckRequest.setFile(this.getResources().getString(R.string.sharedpreferences_mockupapprove_file));
            this.approveCheckRequest.setKey(this.getResources().getString(R.string.sharedpreferences_mockupapprovecheck_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_mockupapprovecheckvars", e.getMessage(), 0, true, this.activityState);
        }
    }

    private boolean runApproveCheck() {
        try {

            // Cleared first, so a failed or unparsable answer leaves approvalRequired false
            // instead of carrying over the previous result.
            this.approvalRequired = false;
            RequestBuilder requestBuilder = this.approveCheckRequest.clone();

            String response = this.serverRequest.executeRequest(requestBuilder.getParams(), true);
            if (response != null && !response.isEmpty()) {
                // Only an answer that parses is written to the cache. A successful apply is also
                // what makes this attempt count as a success for approveCheckTask.
                if (this.applyApproveResponse(response)) {
                    this.updateApproveCache(response);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "run_initializemockupapprovecheck", e.getMessage(), 1, false, this.activityState);
        }
        return false;
    }

    private boolean applyApproveResponse(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                // Integer.parseInt accepts only a plain, optionally signed integer string. "12"
                // parses, while "12\n" or "yes" throws NumberFormatException, which is logged and
                // returns false with approvalRequired unchanged.
                final int responseInt = Integer.parseInt(response);
                // Any value above the booleantype_false resource means approval is needed, and an
                // equal or lower value does not. If that resource held 0, an answer of "3" would
                // set true and "0" would set false.
                this.approvalRequired = (responseInt > this.getResources().getInteger(R.integer.booleantype_false));
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_mockupapprovecheckint", e.getMessage(), 1, false, this.activityState);
        }
        return false;
    }

    private void updateApproveCache(String result) {
        try {
            if (result != null && !result.isEmpty()) {
                // Writes to the same file and key that initializeApproveCache reads at the next
                // setup.
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, this.approveCheckRequest.getFile());
                timestampedPreferences.putString(this.approveCheckRequest.getKey(), result);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "update_cachemockupapprovecheck", e.getMessage(), 1, false, this.activityState);
        }
    }

    private void showApproveDialog() {
        try {
            // When nothing needs approval, an open dialog is closed instead, so a later check
            // removes an outdated prompt.
            if (this.approvalRequired) {
                if (BinaryUtility.isZeroOrOne(this.activityState)) {
                    // A dialog that is already visible is left as is, so repeated successful
                    // checks do not stack prompts.
                    if (this.approveDialog == null || !this.approveDialog.isShowing()) {
                        AlertDialog.Builder dialogBuilder;
                        if (this.settings.isDarkMode()) {
                            dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        } else {
                            dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        }
                        dialogBuilder.setTitle(this.getResources().getString(R.string.approve));
                        dialogBuilder.setMessage(this.getResources().getString(R.string.approve_content));
                        dialogBuilder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, id) -> {
                            try {
                                // OK opens MockupApprove. Cancel only closes the dialog, and
                                // approvalRequired stays set, so the next successful check shows
                                // it again.
                                Intent intent = new Intent(this, MockupApprove.class);
                                startActivity(intent);
                                dialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                            }
                        });
                        dialogBuilder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, id) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                            }
                        });
                        // Kept in approveDialog so this method, initializeSignInVars and onDestroy
                        // can find and dismiss it.
                        this.approveDialog = dialogBuilder.create();
                        this.approveDialog.show();
                    }
                }
            } else {
                if (this.approveDialog != null && this.approveDialog.isShowing())
                    this.approveDialog.dismiss();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "show_mockupapprovecheckdialog", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void showPremiumDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(this.activityState)) {
                AlertDialog.Builder dialogBuilder;
                if (this.settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                dialogBuilder.setTitle(this.getResources().getString(R.string.premium));
                dialogBuilder.setMessage(this.getResources().getString(R.string.purchase_limit));
                dialogBuilder.setPositiveButton(this.getResources().getString(R.string.purchase), (dialog, id) -> {
                    try {
                        Intent intent = new Intent(this, InAppBillingActivity.class);
                        startActivity(intent);
                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                    }
                });
                dialogBuilder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "show_premiumdialog", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void showSortDialog() {
        try {

            if (BinaryUtility.isZeroOrOne(this.activityState)) {
                // Built around the alertdialog_sort view. Only its OK button commits a choice, and
                // there are no builder buttons.
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                LayoutInflater i = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (i != null) {
                    View view = i.inflate(R.layout.alertdialog_sort, null);

                    Button okButton = view.findViewById(R.id.dialogButton);

                    RadioButton sortRecent = view.findViewById(R.id.radioButtonRecent);
                    RadioButton sortPopular = view.findViewById(R.id.radioButtonPopular);

                    // Pre-selects the radio button for the current sortOrder: 1 checks Recent and
                    // any other value checks Popular.
                    if (this.sortOrder == 1) {
                        sortRecent.setChecked(true);
                        sortPopular.setChecked(false);
                    } else {
                        sortRecent.setChecked(false);
                        sortPopular.setChecked(true);
                    }

                    okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {

                                // With neither radio button checked, OK does nothing and the
                                // dialog stays open.
                                if (!sortRecent.isChecked() && !sortPopular.isChecked())
                                    return;

                                // Recent wins if it is checked, and otherwise Popular stores 2.
                                // The value changes only when OK is pressed.
                                if (sortRecent.isChecked()) {
                                    sortOrder = 1;
                                } else {
                                    sortOrder = 2;
                                }

                                // The fragments are reinitialized after sortOrder is updated, so
                                // the new value is already set when their reinitialize runs.
                                reinitializeFragments();
                                dialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupHomeActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        }
                    });
                    dialog.setView(view);

                    dialog.show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "show_sortdialog", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void reinitialize(boolean force) {
        try {

            // The order matters. The old worker is stopped, then sign-in and approval data are
            // rebuilt for the current account, and then resumeThreads runs with matching ids, so
            // it can go on to start a check.
            this.stopThreads();

            this.initializeSignInVars();

            this.resumeThreads(force);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "reinitialize", e.getMessage(), 0, true, this.activityState);
        }
    }

    private void reinitializeFragments() {
        try {

            // Every fragment currently in the support fragment manager is checked. Only
            // MockupHomeFragment, MockupHomeTab and MockupHomeTab2 are reinitialized, each with
            // false, and the others are skipped.
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MockupHomeFragment) {
                        ((MockupHomeFragment) fragment).reinitialize(false);
                    } else if (fragment instanceof MockupHomeTab) {
                        ((MockupHomeTab) fragment).reinitialize(false);
                    } else if (fragment instanceof MockupHomeTab2) {
                        ((MockupHomeTab2) fragment).reinitialize(false);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "reinitialize_fragments", e.getMessage(), 1, false, this.activityState);
        }
    }

    /**
     * Callers set nextIntent and nextActivityOptions before calling this. Premium users go
     * straight through. Otherwise, when an ad is due, ready, and the activity is not destroyed,
     * the user is offered a choice. When an ad is due but not ready, a reached show limit on
     * intentCounter stops navigation with only a trace. Below the limit, the intent opens directly.
     */
    public void openNextOrShowRewarded() {
        try {
            // Premium users skip every ad gate as well as the open counter.
            if (this.premiumManager.isPremium()) {
                this.openNextIntent();
            } else {
                if (this.interstitialAds.shouldShow() || (!this.interstitialAds.isSkipNext() && this.intentCounter.shouldShow())) {
                    // The offer needs a loaded ad. When none is ready, the else branch decides
                    // between blocking navigation and opening the intent.
                    if (this.adManager.isAdReady() && BinaryUtility.isZeroOrOne(this.activityState)) {
                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                        LayoutInflater i = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (i != null) {
                            View view = i.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button cancel = view.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button watch = view.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buy = view.findViewById(R.id.buttonbuy_rewardedvideo);

                            // Cancel closes the offer without opening nextIntent, which stays set
                            // for a later call.
                            cancel.setOnClickListener(v -> {
                                try {

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                                }
                            });

                            // Watching hands off to AdsManager. Navigation then happens from the
                            // callback set in initializeClicks, not here.
                            watch.setOnClickListener(v -> {
                                try {

                                    this.adManager.showInterstitialRewarded();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                                }
                            });

                            // Buying goes to InAppBillingActivity, also without opening
                            // nextIntent.
                            buy.setOnClickListener(v -> {
                                try {
                                    Intent intent = new Intent(this, InAppBillingActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "MockupHomeActivity", "onClick", e.getMessage(), 2, true, this.activityState);
                                }
                            });

                            dialog.setView(view);

                            dialog.show();
                        }
                    } else {
                        // With the limit reached, only a stop trace is sent and the user stays on
                        // this screen. Below the limit, the intent opens and the count grows.
                        if (this.intentCounter.isShowLimitReached())
                            this.adManager.sendTraceAdsStop();
                        else
                            this.openNextIntent();
                    }
                } else {
                    // No ad is due, so navigation proceeds directly, and openNextIntent still
                    // counts this open.
                    this.openNextIntent();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "initialize_openintent", e.getMessage(), 2, true, this.activityState);
        }
    }

    public void openNextIntent() {
        try {

            if (this.nextIntent != null) {
                if (this.nextActivityOptions != null) {
                    // When options exist but yield no bundle, the intent starts without them.
                    if (this.nextActivityOptions.toBundle() != null) {
                        this.startActivity(this.nextIntent, this.nextActivityOptions.toBundle());
                    } else {
                        this.startActivity(this.nextIntent);
                    }
                } else {
                    this.startActivity(this.nextIntent);
                }
                // Each non-premium open clears skipNext and adds one to intentCounter. Those
                // values feed shouldShow and isShowLimitReached on the next openNextOrShowRewarded
                // call.
                if (!this.premiumManager.isPremium()) {
                    this.interstitialAds.setSkipNext(false);
                    this.intentCounter.addOpenCount();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupHomeActivity", "open_intent", e.getMessage(), 2, true, this.activityState);
        }
    }
}

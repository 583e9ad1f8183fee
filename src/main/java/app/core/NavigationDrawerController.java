/*
 * Drives the side navigation drawer of a host activity: it fills the header with the signed-in
 * user's photo and name, marks the current page, swaps the inbox icon when unread notifications
 * exist, and turns menu taps into activity launches. The constructor builds helpers and finds
 * views, then draws the header and wires listeners, and the host must forward its lifecycle
 * through resume, pause and destroy. On resume a background thread fetches the user's
 * notifications, retrying once after a pause, and posts the outcome to a main-looper handler that
 * redraws the drawer. A cached reply with a timestamp decides whether that fetch is needed yet.
 * For non-premium users, navigation to most pages may first offer a rewarded ad, and the launch
 * waits in pendingIntent until openIntent runs. When the account changes, signedInUserId and
 * refreshState are reset, so work begun for the old account is ignored.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.frame.FrameActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.notification.NotificationActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.settings.SettingsActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.ArrayList;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import app.http.MaintenanceManager;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import app.notification3.MessageServiceUtility;
import app.notification3.NotificationList;
import app.notification3.NotificationRefresh;
import app.notification3.NotificationUtility;
import app.purchase.InAppBilling;
import app.purchase.Premium;
import app.request.RequestBuilder;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;
import com.garmera.creative.cls.ClsPiracy;
import com.garmera.creative.cls.rate_dialog.ClsRateDialog;
import core.AdCounter;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Expects the host layout to contain R.id.drawer_layout and R.id.navigation_home, with a header
 * holding the user row. selectedPage must be the menu item id of the host's own page.
 */
public class NavigationDrawerController {

    final Activity activity;
    /**
     * Menu item id of the host page. Tapping it again only closes the drawer, and on the inbox
     * page it stops the refresh receiver from being registered.
     */
    final int selectedPage;
    private SignInManager session;
    private Premium purchaseManager;
    private InAppBilling purchaseHelper;
    private RequestService networkClient;
    private RequestBuilder notificationRequest;
    private NotificationUtility notificationFilter;
    private UserUtility userDisplayHelper;
    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private BanManager banManager;
    private AdsManager rewardedAdManager;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LinearLayout userHeaderLayout;
    private ImageView userAvatarView;
    private TextView userNameView;
    private User currentUser;
    private UserRefresh userRefreshTimes;
    private NotificationRefresh notificationTimes;
    private NotificationList notificationParser;
    private LocalBroadcastManager localBroadcastManager;
    private InterstitialRewardedCounter adStateManager;
    private AdCounter adCounter;
    /**
     * Id of the account the notification state was built for, or empty when signed out. It is
     * compared on each resume to detect a sign-in, sign-out or account switch.
     */
    private String signedInUserId;
    /**
     * Chooses the inbox icon: the bubble when true, the plain icon otherwise. It is set from
     * parsed notifications or by setNotificationNewToRead.
     */
    private boolean hasNewNotification;
    /**
     * Activity chosen by the last menu tap, launched by openIntent once any ad step is done. When
     * it is null, openIntent only closes the drawer.
     */
    private Intent pendingIntent;
    /**
     * When true the host finishes after the launch. It is false only for the sign-in screen
     * reached from the inbox item, so the current page stays beneath it.
     */
    private boolean finishActivityOnOpen;
    private Thread refreshThread;
    /**
     * Tracks the notification fetch for the current account: whether one is running and when data
     * was last applied. A new object is made on every account change, and that is how fetches
     * started for an old account are recognised.
     */
    private RefreshState refreshState;

    /**
     * Order matters: initializeVars finds the views and creates the session that initializeLayout
     * and initializeClick use. Any exception is only logged, so the host still opens, with the
     * drawer possibly half set up.
     */
    public NavigationDrawerController(Activity activity, Toolbar actionBar, int selectedPage) {

        this.activity = activity;
        this.selectedPage = selectedPage;

        try {

            initializeVars(selectedPage);

            initializeLayout();

            initializeClick(actionBar);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "ClsNavigationDrawer",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Resets all per-account notification state. A fresh RefreshState and a null thread make
     * results from a fetch begun for the previous account fail the identity check in
     * fetchNotification.
     */
    private void initializeSignIn() {

        try {

            if (session.isSignedIn()) {
                signedInUserId = session.getId();
            } else {
                signedInUserId = "";
            }

            hasNewNotification = false;
            refreshThread = null;
            refreshState = new RefreshState();
            // The request must exist before the cache is read, because the cache file and key come
            // from it.
            initializeNotificationVars();
            initializeCacheNotification();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_signinvar",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Creates the helpers, locates the drawer views and loads per-account state. It then runs
     * one-off startup work: refreshing purchases, a piracy check, the rate dialog and the news
     * topic subscription. Because it runs in the constructor, this startup work repeats for each
     * activity that builds a drawer.
     */
    private void initializeVars(int selectedPage) {

        try {

            session = new SignInManager(activity);

            purchaseManager = new Premium(activity);
            purchaseHelper = new InAppBilling(activity, purchaseManager);

            networkClient = new RequestService(activity);
            notificationFilter = new NotificationUtility(activity);
            userDisplayHelper = new UserUtility(activity, session);
            maintenanceManager = new MaintenanceManager(activity);
            versionChecker = new VersionChecker(activity);
            signatureChecker = new SignatureChecker(activity);
            banManager = new BanManager(activity);
            rewardedAdManager = new AdsManager(activity);

            drawerLayout = activity.findViewById(R.id.drawer_layout);

            navigationView = activity.findViewById(R.id.navigation_home);
            // Highlights the host page at once; initializeLayout reapplies this on every redraw.
            navigationView.setCheckedItem(selectedPage);
            View headerView = navigationView.getHeaderView(0);
            userHeaderLayout = headerView.findViewById(R.id.linearlayout_home);
            userAvatarView = headerView.findViewById(R.id.imageviewuser_home);
            userNameView = headerView.findViewById(R.id.textviewuser_home);
            currentUser = null;

            userRefreshTimes = new UserRefresh(activity);

            notificationTimes = new NotificationRefresh(activity);

            notificationParser = new NotificationList(activity);

            // Placed after the header views and notification helpers are assigned, because its
            // cache step parses notifications and redraws the header.
            initializeSignIn();

            localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);

            pendingIntent = null;
            // Defaults for the next navigation; the item listener resets them again on each tap.
            finishActivityOnOpen = true;

            adStateManager = new InterstitialRewardedCounter(activity);
            adCounter = new AdCounter(activity);

            purchaseHelper.refreshPurchases();
            new ClsPiracy(activity).check();

            ClsRateDialog.show(activity);
            MessageServiceUtility.subscribeNews(activity);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_var",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Preloads the rewarded ad on resume so it is ready when a menu tap needs it. Premium users
     * skip this.
     */
    private void loadInterstitialRewarded() {

        try {

            if (!purchaseManager.isPremium()) {

                // Because && binds tighter than ||, this reads as shouldShow() or (not skipNext
                // and the counter's shouldShow()), the same test the item listener uses.
                if (adStateManager.shouldShow() || !adStateManager.isSkipNext() && adCounter.shouldShow()) {
                    if (!rewardedAdManager.isAdReady()) {
                        // Loads only when no ad is ready yet, so a ready ad is not loaded twice.
                        rewardedAdManager.loadInterstitialRewarded();
                    }
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "load_interstitialrewarded",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Final step of every menu navigation, whether it is reached directly, after the ad callback,
     * or when no ad is due.
     */
    private void openIntent() {

        try {

            if (pendingIntent != null) {

                activity.startActivity(pendingIntent);

                // Each launch by a non-premium user counts toward the next ad and clears skipNext,
                // so the counter test applies again on the next tap.
                if (!purchaseManager.isPremium()) {
                    adStateManager.setSkipNext(false);
                    adCounter.addOpenCount();
                }

                // Finishing replaces the host with the new page. The sign-in case only closes the
                // drawer, so the host remains beneath.
                if (finishActivityOnOpen) {
                    activity.finishAfterTransition();
                } else {
                    closeDrawer();
                }
            } else {
                closeDrawer();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "open_intent",
                    e.getMessage(), 2, true, 3);
        }

    }

    /**
     * Brings the session and notifications up to date. checkLastSignInId returns false after it
     * has reset state and called back into resumeThreads itself. On that nested call the ids
     * match, so the work runs once and the recursion stops.
     */
    private void resumeThreads() {

        try {

            if (checkLastSignInId()) {

                if (session.isSignedIn()) {

                    // The session is refreshed when it is older than serverurl_refresh
                    // milliseconds, or when the user was edited after it. For example, if that
                    // resource held 60000, a session refreshed 90000 ms ago would be
                    // reinitialised. One refreshed 30000 ms ago would be kept unless a later edit
                    // exists.
                    if (System.currentTimeMillis() - session.getLastSessionRefresh() >
                            activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            userRefreshTimes.getLastEditRefresh() > session.getLastSessionRefresh()) {

                        session.initializeSession();

                    }

                    // Only one fetch runs at a time. The same age-or-edit test then gates the
                    // fetch, measured from refreshState's last applied time.
                    if (!refreshState.isRunning()) {

                        if (System.currentTimeMillis() - refreshState.getLastRefresh() >
                                activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                                notificationTimes.getLastEditRefresh() > refreshState.getLastRefresh()) {

                            // running is set here as well as inside the runnable, so a second
                            // trigger arriving before the thread starts cannot launch a duplicate.
                            ThreadHelper.destroyThread(activity, refreshThread,
                                    messageHandler, refreshState);
                            refreshThread = new Thread(refreshRunnable);
                            refreshState.setRunning(true);
                            refreshThread.start();

                        }

                    }

                    // The inbox page does not listen for refresh broadcasts. Elsewhere the
                    // receiver is registered on each resume and removed in pause.
                    if (localBroadcastManager != null && selectedPage != R.id.page_inbox) {
                        localBroadcastManager.registerReceiver(refreshReceiver,
                                new IntentFilter("refreshnotification"));
                    }

                }

                // Runs for signed-out users too, but only on the pass where the account did not
                // change.
                versionChecker.resumeChecks(false);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "resume_threads",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Runs on the main thread for results posted by refreshRunnable. Action 0 records the success
     * time, which later resumes compare against serverurl_refresh; action 1 logs a failure. Either
     * way the drawer is redrawn, so the inbox icon follows hasNewNotification.
     */
    private final android.os.Handler messageHandler = new android.os.Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {

                // A bundle without the key reads as 0 and is treated as a success.
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0:
                        refreshState.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(activity, "ClsNavigationDrawer", "handler_initializenotification",
                                activity.getResources().getString(R.string.handler_error), 1, true, 3);
                        break;
                }

                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsNavigationDrawer", "handler_initializenotification",
                        e.getMessage(), 1, true, 3);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Called on the worker thread. It executes a clone of the notification request and, on a
     * usable reply, parses it and writes it to the cache. It returns true only when parsing
     * succeeded; a null or empty reply, a parse failure, an account change or an exception all
     * give false.
     */
    private boolean fetchNotification() {

        try {

            // Captured before the network call, so the comparison below can detect a reset made in
            // the meantime.
            RefreshState state = refreshState;
            RequestBuilder requestClone = notificationRequest.clone();
            String json = networkClient.executeRequest(requestClone.getRequestParams(), true);

            // A response is applied only if the account has not changed since the request began.
            if (state == refreshState && json != null && !json.isEmpty()) {
                if (initializeNotificationJsonArray(json)) {
                    updateCacheNotification(json);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "run_initializenotification",
                    e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * Body of the fetch thread: one attempt, then after serverurl_sleep milliseconds one retry,
     * then it reports action 0 or 1 to the handler. For example, a failed first call followed by a
     * good one still yields 0.
     */
    private final Runnable refreshRunnable = new Runnable() {

        public void run() {

            Bundle messageBundle = new Bundle();
            Message message = Message.obtain();
            // Keeps the state this run started with, so clearing running below targets that object
            // even if an account change has replaced refreshState.
            RefreshState state = refreshState;

            try {

                state.setRunning(true);

                if (fetchNotification()) {

                    messageBundle.putInt("action", 0);
                } else {

                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchNotification()) {

                        messageBundle.putInt("action", 0);
                    } else {

                        messageBundle.putInt("action", 1);
                    }
                }

                message.setData(messageBundle);
                messageHandler.sendMessage(message);

            } catch (Exception e) {
                // An exception, such as an interrupt during the sleep, is still reported as a
                // failure so that the handler redraws.
                messageBundle.putInt("action", 1);
                message.setData(messageBundle);
                messageHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "ClsNavigationDrawer", "runnable_initializenotification",
                        e.getMessage(), 1, false, 3);
            }

            // Clears running on the captured state, so the next resume or broadcast can start a
            // fetch.
            state.setRunning(false);
        }
    };

    /**
     * Stores the raw reply under the request's cache file and key. initializeCacheNotification
     * later reads it back together with its stored timestamp.
     */
    private void updateCacheNotification(String json) {

        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity,
                        notificationRequest.getCacheFile());
                timestampedPreferences.putString(notificationRequest.getCacheKey(), json);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "update_cachenotification",
                    e.getMessage(), 1, false, 3);
        }

    }

    /**
     * Handles the local "refreshnotification" broadcast by starting a fetch at once, without the
     * age test that resumeThreads applies. It does nothing when signed out or while a fetch is
     * running.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (session.isSignedIn()) {

                    if (!refreshState.isRunning()) {
                        ThreadHelper.destroyThread(activity, refreshThread,
                                messageHandler, refreshState);
                        refreshThread = new Thread(refreshRunnable);
                        refreshState.setRunning(true);
                        refreshThread.start();
                    }

                }

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsNavigationDrawer", "broadcastreceiver_refreshnotification",
                        e.getMessage(), 0, true, 3);
            }

        }
    };

    /**
     * Returns true when the signed-in id, or empty when signed out, matches signedInUserId. On a
     * mismatch it stops the fetch thread, rebuilds per-account state and resumes for the new
     * account, then returns false so the caller skips its own pass. Example: stored "a" with the
     * session now signed out gives "" and a reset. An error falls through to true.
     */
    private boolean checkLastSignInId() {

        try {

            String userId = "";
            if (session.isSignedIn()) {
                userId = session.getId();
            }

            if (!signedInUserId.equals(userId)) {

                destroyThreads();

                initializeSignIn();

                resumeThreads();

                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "check_lastsigninid",
                    e.getMessage(), 0, true, 3);
        }

        return true;
    }

    /**
     * Shows cached notifications without a network call. The cache is used only when it is
     * non-empty and newer than the last applied refresh. On a successful parse its timestamp
     * becomes lastRefresh, so a fresh cache also postpones the next fetch in resumeThreads.
     */
    private void initializeCacheNotification() {

        try {

            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity,
                    notificationRequest.getCacheFile());
            String json = timestampedPreferences.getString3(notificationRequest.getCacheKey());
            long timestamp = timestampedPreferences.getTimestamp(notificationRequest.getCacheKey());

            if (json != null && !json.isEmpty() &&
                    timestamp > refreshState.getLastRefresh()) {
                if (initializeNotificationJsonArray(json)) {
                    refreshState.setLastRefresh(timestamp);
                }
                // Redraws even when parsing fails, since the header may have changed with the
                // account.
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_cachenotification",
                    e.getMessage(), 1, false, 3);
        }

    }

    private void destroyThreads() {

        try {

            // Hands the current thread, handler and state to ThreadHelper. refreshThread may be
            // null here, as it is right after initializeSignIn.
            ThreadHelper.destroyThread(activity, refreshThread,
                    messageHandler, refreshState);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "destroy_threads",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Wires all input: the toolbar toggle, menu taps, the header row, sign-in results and the
     * rewarded-ad completion callback. It relies on drawerLayout, navigationView, session and
     * rewardedAdManager from initializeVars.
     */
    private void initializeClick(Toolbar actionBar) {

        try {

            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                    actionBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    try {
                        // Redraws on every open, so the header and inbox icon show the latest
                        // session and notification state.
                        initializeLayout();
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "ClsNavigationDrawer", "onDrawerOpened",
                                e.getMessage(), 0, true, 3);
                    }
                    super.onDrawerOpened(drawerView);
                }

            };
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // Matches the toggle icon to the drawer's current open state.
            actionBarDrawerToggle.syncState();

            navigationView.setNavigationItemSelectedListener(item -> {

                try {

                    // Tapping the current page does nothing but close the drawer.
                    if (selectedPage != item.getItemId()) {

                        // Reset on each tap so that a choice from an earlier tap cannot carry
                        // over.
                        pendingIntent = null;
                        finishActivityOnOpen = true;
                        // inbox and settings are opened without the ad check
                        boolean openDirectly = false;

                        if (item.getItemId() == R.id.page_forum) {

                            pendingIntent = new Intent(activity, CommunityHomeActivity.class);

                        } else if (item.getItemId() == R.id.page_wallpapers) {

                            pendingIntent = new Intent(activity, WallpaperActivity.class);

                        } else if (item.getItemId() == R.id.page_homescreen) {

                            pendingIntent = new Intent(activity, HomescreenActivity.class);

                        } else if (item.getItemId() == R.id.page_ringtone) {

                            pendingIntent = new Intent(activity, RingtonesActivity.class);

                        } else if (item.getItemId() == R.id.page_template) {

                            pendingIntent = new Intent(activity, MockupHomeActivity.class);

                        } else if (item.getItemId() == R.id.page_frame) {

                            pendingIntent = new Intent(activity, FrameActivity.class);

                        } else if (item.getItemId() == R.id.page_editor_ringtone) {

                            pendingIntent = new Intent(activity, EditorRingtonesActivity.class);

                        } else if (item.getItemId() == R.id.page_editor_image) {

                            pendingIntent = new Intent(activity, ImageEditorActivity.class);

                        } else if (item.getItemId() == R.id.page_search) {

                            pendingIntent = new Intent(activity, SearchActivity.class);

                        } else if (item.getItemId() == R.id.page_inbox) {

                            openDirectly = true;

                            // Signed-out users are sent to sign in instead, and the host stays
                            // open beneath it.
                            if (session.isSignedIn()) {

                                pendingIntent = new Intent(activity, NotificationActivity.class);

                            } else {

                                pendingIntent = new Intent(activity, SignInActivity.class);
                                finishActivityOnOpen = false;

                            }

                        } else if (item.getItemId() == R.id.page_profile) {

                            // Handled at once by executeProfileClick. It leaves pendingIntent
                            // null, so any later openIntent call from this tap only closes the
                            // drawer.
                            executeProfileClick(false);

                        } else if (item.getItemId() == R.id.page_settings) {

                            openDirectly = true;
                            pendingIntent = new Intent(activity, SettingsActivity.class);

                        }

                        // Ad gate for non-premium users. If an ad is due and loaded, a dialog
                        // offers cancel, watch or buy. If an ad is due but not loaded, navigation
                        // goes ahead unless the counter limit is reached. If no ad is due,
                        // navigation goes ahead.
                        if (!purchaseManager.isPremium() && !openDirectly) {

                            if (adStateManager.shouldShow() || !adStateManager.isSkipNext() && adCounter.shouldShow()) {

                                if (rewardedAdManager.isAdReady()) {

                                    final AlertDialog.Builder alertDialogBuilder =
                                            new AlertDialog.Builder(this.activity, R.style.CustomAlertDialog);
                                    final AlertDialog alertDialog
                                            = alertDialogBuilder.create();

                                    LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    if (layoutInflater != null) {

                                        // Inflated without a parent because the dialog supplies
                                        // its own container through setView.
                                        @SuppressLint("InflateParams") View dialogView
                                                = layoutInflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                                        Button cancelButton = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                                        Button watchButton = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                                        Button buyButton = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                                        cancelButton.setOnClickListener(cancelButtonView -> {
                                            try {
                                                // Cancel dismisses without navigating; pendingIntent
                                                // stays set until the next tap resets it.
                                                alertDialog.dismiss();
                                            } catch (Exception e) {
                                                new ErrorLogger().logError(activity, "ClsNavigationDrawer", "onClick",
                                                        e.getMessage(), 2, true, 3);
                                            }
                                        });

                                        watchButton.setOnClickListener(watchButtonView -> {
                                            try {
                                                // Navigation continues only through the callback
                                                // registered on rewardedAdManager, not here.
                                                rewardedAdManager.showInterstitialRewarded();
                                                alertDialog.dismiss();
                                            } catch (Exception e) {
                                                new ErrorLogger().logError(activity, "ClsNavigationDrawer", "onClick",
                                                        e.getMessage(), 2, true, 3);
                                            }
                                        });

                                        buyButton.setOnClickListener(buyButtonView -> {

                                            try {
                                                Intent inApp = new Intent(this.activity, InAppBillingActivity.class);
                                                // Buying opens the purchase screen instead of the
                                                // chosen page.
                                                activity.startActivity(inApp);
                                                alertDialog.dismiss();
                                            } catch (Exception e) {
                                                new ErrorLogger().logError(activity, "ClsNavigationDrawer",
                                                        "onClick", e.getMessage(), 2, true, 3);
                                            }

                                        });

                                        alertDialog.setView(dialogView);
                                        alertDialog.show();

                                    }
                                } else {
                                    boolean limitReached = adCounter.isLimitReached();
                                    // At the limit nothing is launched and the stop trace is sent,
                                    // so the drawer stays open.
                                    if (limitReached) {
                                        rewardedAdManager.sendTraceAdsStop();
                                    } else {
                                        openIntent();
                                    }
                                }

                            } else {
                                openIntent();
                            }

                        } else {
                            openIntent();
                        }

                    } else {
                        closeDrawer();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsNavigationDrawer", "onNavigationItemSelected",
                            e.getMessage(), 2, true, 3);
                }

                // Returning false leaves item checking to initializeLayout, which marks
                // selectedPage on each redraw.
                return false;
            });

            // Header taps pass true so that, on the profile page, the drawer only closes when the
            // displayed user is the signed-in one.
            userHeaderLayout.setOnClickListener(android -> {
                try {
                    executeProfileClick(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsNavigationDrawer", "onClick",
                            e.getMessage(), 2, true, 3);
                }
            });

            // Both outcomes of a sign-in attempt resume fetching and redraw, so the header matches
            // whatever state the session ended in.
            session.setListener(new SignInManager.SignInListener() {
                @Override
                public void onSuccess() {
                    try {
                        initializeSignInCallback();
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "ClsNavigationDrawer", "success",
                                e.getMessage(), 0, true, 3);
                    }
                }

                @Override
                public void onError() {
                    try {
                        initializeSignInCallback();
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "ClsNavigationDrawer", "error",
                                e.getMessage(), 0, true, 3);
                    }
                }
            });

            // Runs when the rewarded ad finishes: it records the show, resets the counter,
            // releases the ad, then performs the pending navigation.
            rewardedAdManager.setCallback(() -> {
                try {
                    rewardedAdManager.sendTraceAdsStart();
                    adStateManager.recordShow();
                    adCounter.reset();
                    rewardedAdManager.destroyInterstitialRewarded();
                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsNavigationDrawer", "success",
                            e.getMessage(), 2, true, 3);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_click",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Redraws the drawer from current state: the header from the session, the checked item from
     * selectedPage and the inbox icon from hasNewNotification. It is called from the handler, on
     * drawer open, from sign-in callbacks and from the cache step, and it only reads state.
     */
    private void initializeLayout() {

        try {

            if (session.isSignedIn()) {

                User user = userDisplayHelper.getSignInUser();
                userDisplayHelper.loadPhoto(user, userAvatarView);
                userNameView.setText(userDisplayHelper.getPublicName(user));

            } else {

                userAvatarView.setImageResource(R.drawable.img_login);
                userNameView.setText(activity.getResources().getString(R.string.signin));

            }

            Menu menu = navigationView.getMenu();
            // Sets each item's checked flag to whether it is the host page, and swaps only the
            // inbox item's icon.
            for (int i = 0; i < menu.size(); i++) {

                menu.getItem(i).setChecked(menu.getItem(i).getItemId() == selectedPage);

                if (menu.getItem(i).getItemId() == R.id.page_inbox) {

                    Drawable drawable = null;
                    if (hasNewNotification) {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.notification_bubble);
                    } else {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.notification);
                    }
                    menu.getItem(i).setIcon(drawable);

                }

            }


        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_layout",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Parses a notification reply for the current session and sets hasNewNotification from the
     * unread check. It returns false for null or empty input, a failed parse or an exception, and
     * in those cases the flag is left unchanged.
     */
    private boolean initializeNotificationJsonArray(String json) {

        try {

            if (json != null && !json.isEmpty()) {
                if (notificationParser.parseNotifications(json, session)) {
                    ArrayList notifications =
                            notificationParser.getNotifications();
                    hasNewNotification = notificationFilter.hasUnreadNotifications(notifications);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_notificationjsonarray",
                    e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * Builds the notification request with the get_usernotification endpoint as its body
     * parameter, plus the cache file and key that the cache methods share.
     */
    private void initializeNotificationVars() {

        try {
            notificationRequest = new RequestBuilder(activity);
            notificationRequest.addRequestParam(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "notification/get_usernotification"));
            notificationRequest.setCacheFile(activity.getResources().getString(R.string.sharedpreferences_notification_file));
            notificationRequest.setCacheKey(activity.getResources().getString(R.string.sharedpreferences_notification_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_notificationvars",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Runs resumeThreads first, so an account switch resets state before the header is drawn.
     */
    private void initializeSignInCallback() {

        try {

            resumeThreads();

            initializeLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "initialize_signincallback",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Pauses the banner and drops the refresh receiver registered in resumeThreads. The fetch
     * thread keeps running.
     */
    public void pause() {

        try {
            rewardedAdManager.pauseBanner();
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "pause",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Entry point for the host's resume: notification and session refresh first, then the
     * maintenance, signature and ban checks, then ad resume and preload.
     */
    public void resume() {

        try {

            resumeThreads();

            maintenanceManager.resume();
            signatureChecker.resume();
            banManager.resume();

            rewardedAdManager.resume();
            loadInterstitialRewarded();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "resume",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Lets the host set the inbox badge state directly and redraws at once.
     */
    public void setNotificationNewToRead(boolean newToRead) {

        try {
            hasNewNotification = newToRead;

            initializeLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "set_notificationnewtoread",
                    e.getMessage(), 2, true, 3);
        }

    }

    /**
     * Stores the user shown by the host page; executeProfileClick checks it against the signed-in
     * user.
     */
    public void setUser(User user) {

        try {
            currentUser = user;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "set_user",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Returns true only if the drawer was open and has been asked to close. It returns false when
     * the drawer is already closed or on error.
     */
    public boolean closeDrawer() {

        try {
            if (drawerLayout.isOpen()) {
                drawerLayout.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "close_drawer",
                    e.getMessage(), 2, true, 3);
            return false;
        }

    }

    /**
     * Entry point for the host's destroy: stops the fetch thread, drops the receiver, and releases
     * the session, billing, checker and ad helpers.
     */
    public void destroy() {

        try {

            destroyThreads();

            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(refreshReceiver);
            }

            session.destroy();
            purchaseHelper.destroy();
            maintenanceManager.destroy();
            versionChecker.destroy();
            signatureChecker.destroy();
            banManager.destroy();
            rewardedAdManager.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "destroy",
                    e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Opens the signed-in user's author page, or the sign-in screen when signed out. On the
     * profile page it only closes the drawer when verifyCurrentUser is false, or when currentUser
     * has an id and is the signed-in user. So from another author's profile, a header tap still
     * navigates to one's own.
     */
    public void executeProfileClick(boolean verifyCurrentUser) {

        try {

            if (selectedPage == R.id.page_profile &&
                    (!verifyCurrentUser || userDisplayHelper.hasId(currentUser) && currentUser.isSignedInUser())) {

                closeDrawer();

            } else {

                boolean isSignedIn = false;

                // A local variable, separate from the pendingIntent field, so profile navigation
                // leaves a pending menu choice untouched.
                Intent pendingIntent;

                if (session.isSignedIn()) {

                    isSignedIn = true;
                    User user = userDisplayHelper.getSignInUser();

                    UserCache userCache = new UserCache(activity, session, user.getUserId(),
                            user.getCreativeNickname());
                    // The user cache is refreshed with the current time before launch, and the
                    // bundle carries a launch timestamp under "refresh".
                    userCache.updateCache(user, System.currentTimeMillis(), false);
                    Bundle bundle = userDisplayHelper.putUserBundle(user, null, false);
                    bundle.putLong("refresh", System.currentTimeMillis());

                    pendingIntent = new Intent(activity, AuthorActivity.class);
                    pendingIntent.putExtras(bundle);
                } else {

                    pendingIntent = new Intent(activity, SignInActivity.class);

                }

                activity.startActivity(pendingIntent);
                // The profile page replaces the host, while the sign-in screen leaves the host
                // open beneath it.
                if (isSignedIn) {
                    activity.finishAfterTransition();
                } else {
                    closeDrawer();
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsNavigationDrawer", "execute_profileclick",
                    e.getMessage(), 2, true, 3);
        }

    }

}

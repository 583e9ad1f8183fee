/*
 * Shows another user's author profile and lets the viewer run moderation actions on it, share it
 * or open other screens behind an ad gate. checkIntent works out whose profile to show from a deep
 * link or from intent extras. The user is then either shown at once or loaded on a background
 * thread, and loadUserHandler hands the result back to the main thread. Each moderation action
 * runs the same chain: a confirmation dialog, a start method that shows progressHelper and
 * launches a thread, a boolean server call with one delayed retry, and a main-looper Handler that
 * dismisses the progress and leaves for home on success. The fields user, userCache and
 * refreshTimer are shared across these threads and lifecycle callbacks. onResume calls
 * resumeThreads, which decides whether to refresh.
 */
package com.garmera.creative.author;

import app.core.BinaryUtility;
import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.NavigationDrawerController;
import app.core.PermissionUtility;
import app.core.PrefsCache;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.author.AuthorActivityAdapter;
import app.author.AuthorMenuBottomSheet;

import app.purchase.Premium;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.notification3.NotificationUtility;
import app.post.PostRefreshStore;
import app.homescreen.HomescreenRefresh;
import app.mockup2.MockupRefresh;
import ringtones.RingtoneRefresh;
import comment.CommentRefreshStore;
import app.item.WallpaperRefresh;
import app.request.RequestBuilder;
import analytics.AnalyticsHelper;
import threads.RefreshState;
import threads.ThreadHelper;
import analytics.ScreenTracker;
import androidx.activity.OnBackPressedCallback;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * The options and intent that startPendingIntent launches. Both are public so other screens
     * can set them before calling openIntent, and initializeIntentUser clears both back to null.
     */
    public ActivityOptions pendingOptions;
    public Intent pendingIntent;

    /**
     * Stays false until initializeIntentUser runs. resumeThreads does nothing while it is false,
     * and loadUser only builds a new userCache while it is false.
     */
    public boolean intentLoaded;
    /**
     * Replaced as a whole object by parseUser, initializeSignInUser and checkIntent. The
     * moderation runnables read it from their threads, while the main thread may swap it.
     */
    public User user;
    public UserCache userCache;
    /**
     * Its last edit time is compared with refreshTimer in resumeThreads, so an edit made elsewhere
     * forces a reload of this profile.
     */
    public UserRefresh userRefresh;
    /**
     * One thread field per background action. Every start method passes the old thread to
     * ThreadHelper.stopThread before it creates a new one, and destroyThreads passes all nine.
     */
    private Thread loadUserThread;
    private Thread banThread;
    private Thread temporaryBanThread;
    private Thread unbanThread;
    private Thread addVipThread;
    private Thread removeVipThread;
    private Thread addModeratorThread;
    private Thread removeModeratorThread;
    private Thread shareExternalThread;
    /**
     * Holds the last refresh time and the loading flag for the profile load. checkIntent creates a
     * new one for each target user, so it starts fresh whenever the shown user changes.
     */
    private RefreshState refreshTimer;
    /**
     * banUser stamps the last edit time on these six content refresh stores, so their lists can
     * tell that the banned user's content changed.
     */
    public WallpaperRefresh wallpaperRefresh;
    public HomescreenRefresh homescreenRefresh;
    public RingtoneRefresh ringtoneRefresh;
    public PostRefreshStore postRefreshStore;
    public MockupRefresh mockupRefresh;
    private CommentRefreshStore commentRefreshStore;
    public SettingsPreferences themeManager;
    public Premium premiumManager;
    public SignInManager accountManager;
    public RequestService requestService;
    public UserUtility userHelper;
    public AnalyticsHelper analyticsHelper;
    private NotificationUtility notificationStore;
    private ProgressDialog progressHelper;
    public AdsManager adController;
    public InterstitialRewardedCounter interstitialAds;
    public IntentCounter rewardedAds;
    /**
     * Set to 0 by onStart and onResume, to 1 by onPause and onStop, and to 2 by onDestroy. Toasts,
     * dialogs and progressHelper.show are run only after checking it, and ErrorLogger receives it
     * with each log.
     */
    public int activityState;
    /**
     * Guards the postponed enter transition so that startPostponedEnterTransition runs at most
     * once from the delayed runnable.
     */
    public boolean transitionStarted;
    /**
     * Runs the delayed transition fallback. onDestroy clears its callbacks and sets it to null.
     */
    private Handler delayHandler;
    private NavigationDrawerController drawerHelper;
    private NavigationBarView bottomNavigation;
    private ViewPager2 viewPager;
    private ProgressBar progressBar;
    /**
     * Shared-element view used by editUser. initializeVar sets it to null, and editUser falls back
     * to a plain startActivity while it stays null.
     */
    public MaterialCardView cardView;
    /**
     * Kept so onOptionsItemSelected can dismiss the previous sheet before showing a new one.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialogFragment menuBottomsheet;

    /**
     * Set by loadUser after a successful parse. loadUserHandler uses it to tell a failed refresh
     * of a user already shown from a failed first load.
     */
    private boolean userLoaded;
    /**
     * Set by editUser so that the next resumeThreads rebuilds the signed-in user and the layout
     * after returning from the edit screen.
     */
    private boolean reloadOnResume;
    /**
     * Account id captured at the last check, or an empty string when signed out. checkLastSigninId
     * compares it with the current id to detect a switch of account.
     */
    private String lastSigninId;
    /**
     * JPEG, to match the ".jpg" display name and the "image/jpeg" MIME type that shareExternalUser
     * writes.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * MediaStore row that holds the shared image. shareExternalUser writes it,
     * shareExternalHandler sends it, and deleteShareExternal removes it.
     */
    private Uri shareUri;
    private String shareFilePath;

    /**
     * Receives the result of loadUserRunnable on the main looper. The bundle carries action 0 for
     * success or 1 for failure, plus the force flag given to the runnable.
     */
    private final Handler loadUserHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                boolean force = bundle.getBoolean("force");

                switch (action) {
                    case 0:
                        // Records when fresh data arrived, so resumeThreads measures the refresh
                        // interval from now.
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        // Only the first successful load finishes setup. resumeThreads is then
                        // called again, because it returned early while intentLoaded was still
                        // false.
                        if (!intentLoaded) {
                            initializeIntentUser();
                            // The toolbar menu is inflated only once the user has an id, so the
                            // menu must be rebuilt now that the load may have supplied one.
                            invalidateOptionsMenu();
                            resumeThreads(force);
                        }
                        break;
                    case 1:
                        // A failure after the user was already loaded with an id is only logged
                        // and the current profile stays on screen. A failure with nothing to show
                        // ends the screen.
                        if (userLoaded && userHelper.hasId(user)) {
                            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_initializeuser",getResources().getString(R.string.handler_error),1,true,activityState);
                        }
                        else {
                            if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.user_notfound), Toast.LENGTH_SHORT).show();
                            FinishUtility.finishToHome(AuthorActivity.this);
                        }
                        break;
                }

                // Runs after both outcomes so that fresh data reaches the profile tab and the
                // drawer.
                initializeLayout();

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_initializeuser",exception.getMessage(),1,true,activityState);
            }

            super.handleMessage(message);
        }
    };
    /**
     * Builds the runnable for the profile load, taking the force flag with it so the handler can
     * pass it to resumeThreads. On failure it sleeps serverurl_sleep milliseconds and tries
     * loadUser one more time. Any exception, including an interrupt during the sleep, is reported
     * as action 1.
     */
    private Runnable loadUserRunnable(boolean force) {

        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Raised for the whole load, so resumeThreads skips starting a second load while
                // this one runs.
                refreshTimer.setLoading(true);

                if (loadUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    // Waits once before the single retry. A second failure is final for this run.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (loadUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                bundle.putBoolean("force",force);
                message.setData(bundle);
                loadUserHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                bundle.putBoolean("force",force);
                message.setData(bundle);
                loadUserHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_initializeuser",exception.getMessage(),1,false,activityState);
            }

            // Runs on both the success path and the exception path, because the catch block does
            // not return.
            refreshTimer.setLoading(false);

        };

    }

    /**
     * Main-thread result of banRunnable. progressHelper is dismissed first because startBan showed
     * it, then action 0 leaves for home and action 1 logs.
     */
    private final Handler banHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        // After a successful ban the profile is no longer shown. The screen
                        // finishes to home.
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.banned), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_banuser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_banuser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Calls banUser, and on failure waits serverurl_sleep and calls it once more. The outcome goes
     * to banHandler as action 0 or 1, and an exception is also sent as 1 so the progress dialog is
     * always dismissed.
     */
    private final Runnable banRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (banUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (banUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                banHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                banHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_banuser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of temporaryBanRunnable. Unlike banHandler, it stamps refreshTimer before
     * finishing to home on success.
     */
    private final Handler temporaryBanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.temporarybanned), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_temporarybanuser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_temporarybanuser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Same single-retry pattern as banRunnable, built around temporaryBanUser, with the result
     * posted to temporaryBanHandler.
     */
    private final Runnable temporaryBanRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (temporaryBanUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (temporaryBanUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                temporaryBanHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                temporaryBanHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_temporarybanuser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of unbanRunnable. It dismisses the progress, and on success stamps
     * refreshTimer, shows the unbanned toast and returns home.
     */
    private final Handler unbanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.unbanned), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_unbanuser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_unbanuser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Single-retry wrapper around unbanUser. Action 0 means the server confirmed, and 1 covers a
     * second failure or any exception.
     */
    private final Runnable unbanRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (unbanUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (unbanUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                unbanHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                unbanHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_unbanuser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of addVipRunnable. On success it stamps refreshTimer, shows the added
     * toast and leaves for home.
     */
    private final Handler addVipHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_addvipuser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_addvipuser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Single-retry wrapper around addVipUser that reports to addVipHandler.
     */
    private final Runnable addVipRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (addVipUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (addVipUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                addVipHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                addVipHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_addvipuser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of removeVipRunnable. On success it shows the removed toast and finishes
     * to home.
     */
    private final Handler removeVipHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_removevipuser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_removevipuser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Single-retry wrapper around removeVipUser that reports to removeVipHandler.
     */
    private final Runnable removeVipRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (removeVipUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeVipUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                removeVipHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                removeVipHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_removevipuser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of addModeratorRunnable. It shares the added toast string with the VIP
     * handler.
     */
    private final Handler addModeratorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_addmoderatoruser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_addmoderatoruser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Single-retry wrapper around addModeratorUser that reports to addModeratorHandler.
     */
    private final Runnable addModeratorRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (addModeratorUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (addModeratorUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                addModeratorHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                addModeratorHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_addmoderatoruser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of removeModeratorRunnable. On success it shows the removed toast and
     * returns home.
     */
    private final Handler removeModeratorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        refreshTimer.setLastRefresh(System.currentTimeMillis());
                        if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(AuthorActivity.this);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_removemoderatoruser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_removemoderatoruser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Single-retry wrapper around removeModeratorUser that reports to removeModeratorHandler.
     */
    private final Runnable removeModeratorRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (removeModeratorUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeModeratorUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                removeModeratorHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                removeModeratorHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_removemoderatoruser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Main-thread result of the share work. It does not finish the screen. On success it hands the
     * shareUri filled by shareExternalUser to openShareExternalIntent.
     */
    private final Handler shareExternalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                progressHelper.dismiss();

                switch (action) {
                    case 0:
                        openShareExternalIntent(shareUri);
                        break;
                    case 1:
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_shareexternaluser",getResources().getString(R.string.handler_error),2,true,activityState);
                        break;
                }

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handler_shareexternaluser",exception.getMessage(),2,true,activityState);
            }

            super.handleMessage(message);

        }
    };
    /**
     * Runs shareExternalUser off the main thread, because that call blocks on the image download.
     * It retries once after serverurl_sleep, as the moderation runnables do.
     */
    private final Runnable shareExternalRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (shareExternalUser()) {
                    bundle.putInt("action",0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (shareExternalUser()) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                shareExternalHandler.sendMessage(message);

            } catch(Exception exception) {
                bundle.putInt("action",1);
                message.setData(bundle);
                shareExternalHandler.sendMessage(message);
                new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","runnable_shareexternaluser",exception.getMessage(),2,false,activityState);
            }

        }
    };

    /**
     * Fetches the user from the server by id, or by nickname when no id is known, and returns true
     * only after a non-empty response parses. On success it also marks the user loaded, creates
     * userCache before the first setup, and stores the raw response in the cache. Any exception is
     * logged and ends in false.
     */
    private boolean loadUser() {

        try {

            // At least one key is needed, otherwise there is nothing to look up and the method
            // returns false.
            if (userHelper.hasId(user) || userHelper.hasNickname(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/get_user"));
                // The id takes priority. The unused key is still sent as an empty string, so the
                // request always carries both parameters.
                if (userHelper.hasId(user)) {
                    builder.addParam(new RequestParam("id",user.getUserId()));
                    builder.addParam(new RequestParam("creativenickname",""));
                }
                else if (userHelper.hasNickname(user)) {
                    builder.addParam(new RequestParam("id",""));
                    builder.addParam(new RequestParam("creativenickname",user.getCreativeNickname()));
                }

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    // parseUser replaces the user field, so the id and nickname read below come
                    // from the server reply.
                    if (parseUser(response)) {
                        userLoaded = true;
                        // Before the first setup, userCache was either missing or keyed only by
                        // nickname. Now that the parsed user has both keys, the cache is rebuilt
                        // with them.
                        if (!intentLoaded) userCache = new UserCache(this,accountManager,user.getUserId(),user.getCreativeNickname());
                        updateCacheUser(response);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_initializeuser",exception.getMessage(),1,false,activityState);
        }

        return false;
    }

    /**
     * Asks the server to ban the user, sending id, photo and current authorization. After a
     * success reply it resets the local authorization to normal, sets the banned flag, and writes
     * the user to the cache with a time stamp. It also stamps the last edit time on all six
     * content refresh stores. It returns false when the user has no id or the call fails.
     */
    private boolean banUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/ban_user"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("usercreativephoto",user.getCreativePhoto()));
                // The authorization sent is the value from before the ban, because the local copy
                // is changed only after the server confirms.
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_normal));
                        user.setBanned(getResources().getInteger(R.integer.user_banned));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        // Every content store gets the same edit stamp, so any list comparing its
                        // last refresh against it sees it as stale.
                        wallpaperRefresh.setLastEditRefresh(System.currentTimeMillis());
                        ringtoneRefresh.setLastEditRefresh(System.currentTimeMillis());
                        homescreenRefresh.setLastEditRefresh(System.currentTimeMillis());
                        postRefreshStore.setLastEditRefresh(System.currentTimeMillis());
                        mockupRefresh.setLastEditRefresh(System.currentTimeMillis());
                        commentRefreshStore.setLastEditRefresh(System.currentTimeMillis());
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_banuser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Same request shape as banUser without the photo. On success it applies the same local
     * changes of normal authorization and the banned flag, but it leaves the content refresh
     * stores untouched.
     */
    private boolean temporaryBanUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/temporaryban_user"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_normal));
                        user.setBanned(getResources().getInteger(R.integer.user_banned));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_temporarybanuser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Sends the unban request. On success only the banned flag changes to not banned, and the
     * authorization stays as it was before the ban.
     */
    private boolean unbanUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/unban_user"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setBanned(getResources().getInteger(R.integer.user_notbanned));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_unbanuser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Raises the user to the VIP authorization after the server confirms, then writes the updated
     * user to the cache.
     */
    private boolean addVipUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/add_vipuser"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_vip));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_addvipuser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Drops the user back to normal authorization after a success reply.
     */
    private boolean removeVipUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/remove_vipuser"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_normal));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_removevipuser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Promotes the user to moderator after a success reply. The request carries the authorization
     * held before the change.
     */
    private boolean addModeratorUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/add_moderatoruser"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_moderator));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_addmoderatoruser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Demotes a moderator to the VIP authorization, not to normal, after the server confirms.
     */
    private boolean removeModeratorUser() {

        try {

            if (userHelper.hasId(user)) {

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"user/remove_moderatoruser"));
                builder.addParam(new RequestParam("user",user.getUserId()));
                builder.addParam(new RequestParam("userauthorization",String.valueOf(user.getAuthorization())));

                String response = requestService.executeRequest(builder.build(),true);

                if (response != null && !response.isEmpty()) {

                    if (requestService.isSuccessResponse(response)) {
                        user.setAuthorization(getResources().getInteger(R.integer.userauthorization_vip));
                        userCache.updateCache(user,System.currentTimeMillis(),true);
                        return true;
                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_removemoderatoruser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Builds an image of the user's public photo and writes it into a new MediaStore row under
     * Pictures for sharing. It returns true only once the JPEG bytes have been written to
     * shareUri. The photo is loaded with Glide's blocking get, so this must run off the main
     * thread, as shareExternalRunnable does.
     */
    private boolean shareExternalUser() {

        try {

            String baseName = getResources().getString(R.string.share) + " " + user.getUserId();
            String fileName = baseName + ".jpg";
            // Exact-match lookup on DISPLAY_NAME among external images, used to check whether the
            // first candidate name is taken.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,MediaStore.MediaColumns.DISPLAY_NAME + " = ? ", new String[] {fileName},null);
            // find a display name not yet used in the media store
            if (cursor != null && cursor.moveToFirst()) {
                // Suffix numbering starts at 1. For example, with base "S 42", if "S 42.jpg" and
                // "S 42(1).jpg" both exist, the loop tries "(1)", finds it taken, then tries
                // "(2)", and stops there when that query returns no row.
                int filecount = 1;
                do {
                    fileName = baseName + "(" + filecount + ").jpg";
                    cursor.close();
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,MediaStore.MediaColumns.DISPLAY_NAME + " = ? ", new String[] {fileName},null);
                    filecount = filecount + 1;
                } while(cursor != null && cursor.moveToFirst());
            }
            if (cursor != null) cursor.close();

            long currentTimeMillis = System.currentTimeMillis();
            ContentValues mediaDetail = new ContentValues();
            mediaDetail.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            mediaDetail.put(MediaStore.Images.ImageColumns.DESCRIPTION, getResources().getString(R.string.app_name));
            mediaDetail.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            mediaDetail.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTimeMillis);
            mediaDetail.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTimeMillis);
            mediaDetail.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            // The returned content Uri is kept in a field, because the handler sends it and
            // deleteShareExternal later removes the row.
            shareUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaDetail);

            DisplaySize displaySize = new DisplaySize(this);
            int photoSize = displaySize.getSmallerSize();
            // Caps the square request at 1440 pixels. A screen whose shorter side is 1080 asks for
            // 1080x1080, and one at 1600 asks for 1440x1440.
            if (photoSize >= 1440) photoSize = 1440;

            String photoPath = userHelper.getPublicPhoto(user);
            // Without a public photo, a fixed preview image URL from resources is shared instead.
            if (photoPath == null || photoPath.isEmpty()) photoPath = getResources().getString(R.string.serverurl_previewcardaccount);

            // submit(...).get() blocks the calling thread until Glide returns the bitmap or
            // throws. A failure lands in the catch block and the method returns false.
            Bitmap content = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(photoPath)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .submit(photoSize,photoSize)
                    .get();

            if (content != null) {
                OutputStream outputStream = getContentResolver().openOutputStream(shareUri);
                if (outputStream != null) {
                    // Quality 75 in JPEG. Success is reported only after the stream is flushed and
                    // closed.
                    content.compress(compressFormat, 75, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return true;
                }
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run_shareexternaluser",exception.getMessage(),2,false,activityState);
        }

        return false;
    }

    /**
     * Resolves which user to show from the launching intent, and resets the loaded flags first
     * because it also runs again after an account switch. Deep links are tried before extras. A
     * resolved id goes straight to initializeIntentUser. A nickname alone is first matched against
     * the cache and otherwise loaded in the background. Anything unusable sends the screen home.
     */
    private void checkIntent() {

        try {

            userLoaded = false;
            intentLoaded = false;
            String link = "";

            Uri data = getIntent().getData();

            if (data != null) {
                // Rewrites the alternative link forms into the primary ones, so the contains
                // checks below need only test the primary forms.
                link = data.toString()
                        .replace(getResources().getString(R.string.serverurl_cardaccount_alternative),getResources().getString(R.string.serverurl_cardaccount))
                        .replace(getResources().getString(R.string.serverurl_cardaccountnickname_alternative), getResources().getString(R.string.serverurl_cardaccountnickname));
            }

            if (link.contains(getResources().getString(R.string.serverurl_cardaccount))) {

                user = new User(this,accountManager);
                // Takes everything after the last "?id=", which is 4 characters long. For example,
                // a link ending in "?id=abc" yields the id "abc".
                user.setUserId(link.substring(link.lastIndexOf("?id=")+4));
                loadUserThread = null;
                refreshTimer = new RefreshState();

            }
            else if (link.contains(getResources().getString(R.string.serverurl_cardaccountnickname))) {

                user = new User(this,accountManager);
                // Takes everything after the last "?nickname=", which is 10 characters long, as
                // the nickname.
                user.setCreativeNickname(link.substring(link.lastIndexOf("?nickname=")+10));
                loadUserThread = null;
                refreshTimer = new RefreshState();

            }
            else if (link.contains(getResources().getString(R.string.serverurl_cardgeneric))) {
                // A generic card link has no user to show, so the screen leaves for home.
                FinishUtility.finishToHome(this);
            }
            else {

                Bundle extras = getIntent().getExtras();

                // Extras with an id carry a full user bundle. They also carry its last refresh
                // time, so the cached copy is not treated as newer than the data already held, and
                // a notification id that is marked as read here.
                if (extras != null && extras.getString("id") != null) {
                    user = userHelper.getUserFromBundle(extras,false);
                    loadUserThread = null;
                    refreshTimer = new RefreshState();
                    refreshTimer.setLastRefresh(extras.getLong("refresh"));
                    long notificationId = extras.getLong("notificationid");
                    notificationStore.updateStatusNotification(notificationId,getResources().getInteger(R.integer.notificationstatus_readed));
                }
                else if (extras != null && extras.getString("creativenickname") != null) {
                    user = new User(this,accountManager);
                    user.setCreativeNickname(extras.getString("creativenickname"));
                    loadUserThread = null;
                    refreshTimer = new RefreshState();
                }
                else {
                    if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.user_notfound), Toast.LENGTH_SHORT).show();
                    FinishUtility.finishToHome(this);
                }

            }

            // When no branch above set a user with an id or nickname, the final else also finishes
            // to home.
            if (userHelper.hasId(user)) {
                initializeIntentUser();
            }
            else if (userHelper.hasNickname(user)){
                // The cache is keyed by nickname only, because the id is not yet known.
                userCache = new UserCache(this,accountManager, null, user.getCreativeNickname());
                initializeCacheUserCreativeNickname();
                // initializeCacheUserCreativeNickname may have filled in the id from a cached
                // nickname mapping. In that case, or when the nickname belongs to the signed-in
                // user, setup can go ahead without a network round trip.
                if (userHelper.hasId(user) || user.isSignedInUser()) {
                    initializeIntentUser();
                }
                else {
                    // Stops any earlier load before starting a new one, so two loads never report
                    // to loadUserHandler for the same screen.
                    ThreadHelper.stopThread(this,loadUserThread,loadUserHandler, refreshTimer);
                    loadUserThread = new Thread(loadUserRunnable(false));
                    loadUserThread.start();
                }
            }
            else {
                FinishUtility.finishToHome(this);
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","check_intent",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Stores the raw server response in userCache. When the user has both an id and a nickname, it
     * also records the mapping from nickname to user with a time stamp. A later nickname-only open
     * can then find the id through initializeCacheUserCreativeNickname.
     */
    private void updateCacheUser(String jsonArray) {

        try {

            if (jsonArray != null && !jsonArray.isEmpty()) {

                userCache.updateUserCache(jsonArray);

                if (userHelper.hasId(user) && userHelper.hasNickname(user)) userCache.updateCreativeNicknameCache(user,System.currentTimeMillis());

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","update_cacheuser",exception.getMessage(),1,false,activityState);
        }

    }

    /**
     * An empty string stands for signed out, so checkLastSigninId can compare plain strings
     * without null checks.
     */
    private void updateLastSigninId() {

        try {

            if (accountManager.isSignedIn()) lastSigninId = accountManager.getId();
            else lastSigninId = "";

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","set_lastsigninid",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Returns true when the signed-in account is unchanged. On a switch of account it stops all
     * threads, records the new id, resolves the intent again, and calls resumeThreads itself, then
     * returns false so the calling resumeThreads does not continue. The nested resumeThreads
     * passes this check, because lastSigninId was just updated. An exception is logged and treated
     * as unchanged.
     */
    private boolean checkLastSigninId(boolean forceReload) {

        try {

            String currentSigninId = "";
            if (accountManager.isSignedIn()) currentSigninId = accountManager.getId();

            if (!lastSigninId.equals(currentSigninId)) {

                destroyThreads();
                updateLastSigninId();
                checkIntent();

                resumeThreads(forceReload);

                return false;
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","check_lastsigninid",exception.getMessage(),0,true,activityState);
        }

        return true;


    }

    private String getLinkUser() {

        try {

            String link;

            if (userHelper.hasNickname(user)) {
                link = "https://" + getResources().getString(R.string.serverurl_cardaccountnickname) + user.getCreativeNickname();
            }
            else {
                link = "https://" + getResources().getString(R.string.serverurl_cardaccount) + user.getUserId();
            }

            return link;

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","get_linkuser",exception.getMessage(),2,true,activityState);
        }

        return "";
    }

    /**
     * Removes the image from any earlier share before making a new one. Without storage permission
     * it requests it, and onRequestPermissionsResult calls back in here once it is granted.
     */
    public void initializeShareExternal() {

        try {

            deleteShareExternal();

            if (PermissionUtility.canWriteStorage(this)) startShareExternal();
            else {
                if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(this,getResources().getString(R.string.error_permission),Toast.LENGTH_SHORT).show();
                PermissionUtility.requestWriteStorage(this);
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_shareexternaluser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Shows progress before the thread starts. shareExternalHandler dismisses it whatever the
     * outcome.
     */
    private void startShareExternal() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, shareExternalThread,shareExternalHandler, null);
            shareExternalThread = new Thread(shareExternalRunnable);
            shareExternalThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","shareexternal_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Asks for confirmation before banning. The dialog is shown only when the activityState check
     * passes, and its theme follows dark mode. OK starts the ban and Cancel only closes the
     * dialog.
     */
    public void initializeBan() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.ban));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startBan();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_banuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Stops any earlier ban thread, then starts banRunnable with progress showing until banHandler
     * dismisses it.
     */
    private void startBan() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, banThread,banHandler, null);
            banThread = new Thread(banRunnable);
            banThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","ban_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog for a temporary ban. It follows the same pattern as initializeBan and
     * calls startTemporaryBan on OK.
     */
    public void initializeTemporaryBan() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.temporaryban));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startTemporaryBan();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_temporarybanuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts temporaryBanRunnable after stopping the previous thread of the same kind.
     */
    private void startTemporaryBan() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, temporaryBanThread,temporaryBanHandler, null);
            temporaryBanThread = new Thread(temporaryBanRunnable);
            temporaryBanThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","temporaryban_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog for lifting a ban, which calls startUnban on OK.
     */
    public void initializeUnban() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.unban));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startUnban();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_unbanuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts unbanRunnable on a new thread. The progress dialog stays up until unbanHandler runs.
     */
    private void startUnban() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, unbanThread,unbanHandler, null);
            unbanThread = new Thread(unbanRunnable);
            unbanThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","unban_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog before granting VIP status, which calls startAddVip on OK.
     */
    public void initializeAddVip() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.add_creative_user));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startAddVip();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_addvipuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts addVipRunnable after stopping any previous thread of the same kind.
     */
    private void startAddVip() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, addVipThread,addVipHandler, null);
            addVipThread = new Thread(addVipRunnable);
            addVipThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","add_vipuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog before promoting to moderator, which calls startAddModerator on OK.
     */
    public void initializeAddModerator() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.add_moderator));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startAddModerator();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_addmoderatoruser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts addModeratorRunnable with progress shown.
     */
    private void startAddModerator() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, addModeratorThread,addModeratorHandler,null);
            addModeratorThread = new Thread(addModeratorRunnable);
            addModeratorThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","add_moderatoruser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog before removing VIP status, which calls startRemoveVip on OK.
     */
    public void initializeRemoveVip() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.remove_creative_user));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startRemoveVip();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_removevipuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts removeVipRunnable after stopping the previous one.
     */
    private void startRemoveVip() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, removeVipThread,removeVipHandler, null);
            removeVipThread = new Thread(removeVipRunnable);
            removeVipThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","remove_vipuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Confirmation dialog before removing moderator rights, which calls startRemoveModerator on
     * OK.
     */
    public void initializeRemoveModerator() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.remove_moderator));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        startRemoveModerator();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_removemoderatoruser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Starts removeModeratorRunnable with progress shown.
     */
    private void startRemoveModerator() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) progressHelper.show();
            ThreadHelper.stopThread(this, removeModeratorThread,removeModeratorHandler,null);
            removeModeratorThread = new Thread(removeModeratorRunnable);
            removeModeratorThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","remove_moderatoruser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Puts the profile link on the clipboard under the app name as its label. The confirming toast
     * appears only when a link was built and the activityState check passes.
     */
    public void copyLinkUser() {

        try {

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {

                String link = getLinkUser();

                if (link != null && !link.isEmpty()) {

                    ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), link);
                    clipboard.setPrimaryClip(clipData);

                    if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","copy_linkuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Opens a send chooser for mail apps, using the "message/rfc822" type, with the profile link
     * in the body and a fixed subject. Nothing is sent when the link is empty.
     */
    public void reportUser() {

        try {

            String link = getLinkUser();

            if (link != null && !link.isEmpty()) {

                String subject = getResources().getString(R.string.app_name) + " - Report User";
                String message = "User: " + link + "\n\n\n";

                Intent message_report = new Intent();
                message_report.setAction(Intent.ACTION_SEND);
                message_report.setType("message/rfc822");
                message_report.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                message_report.putExtra(Intent.EXTRA_SUBJECT, subject);
                message_report.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(message_report);

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","report_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Opens the edit screen with the user bundle and its last refresh time. It sets reloadOnResume
     * so that the next resume rebuilds the signed-in user and the layout. When cardView is set and
     * the user has an id, the card animates as a shared element named after the user id.
     */
    public void editUser() {

        try {

            Bundle bundle = userHelper.putUserBundle(user,null,false);
            bundle.putLong("refresh",refreshTimer.getLastRefresh());

            Intent intent = new Intent(this, AuthorEditActivity.class);
            intent.putExtras(bundle);
            reloadOnResume = true;

            if (cardView != null && userHelper.hasId(user)) {
                startActivity(intent, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, cardView, user.getUserId()).toBundle());
            }
            else {
                startActivity(intent);
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","edit_user",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Launches pendingIntent directly for premium users. For others it decides whether an ad must
     * come first: when neither counter asks for an ad, it launches at once. When an ad is ready, a
     * dialog offers cancel, watch or buy. With no ad ready, it launches unless the rewarded limit
     * is reached, in which case only a trace is sent and nothing opens.
     */
    public void openIntent() {

        try {

            if (premiumManager.isPremium()) {
                startPendingIntent();
            }
            else {

                // The intent opens directly when the interstitial counter does not ask for an ad,
                // and either the skip-next flag is set or the rewarded counter does not ask for
                // one.
                if (!interstitialAds.shouldShow() && (interstitialAds.isSkipNext() || !rewardedAds.shouldShow())) {
                    startPendingIntent();
                }
                else {

                    if (adController.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {

                        // A dialog built with create() is final, so the button listeners below can
                        // dismiss it.
                        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if (inflater != null) {

                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button buttoncancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button buttonwatch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buttonbuy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                            // Cancel closes the dialog without launching the pending intent.
                            buttoncancel.setOnClickListener(v -> {

                                try {
                                    dialog.dismiss();
                                } catch (Exception exception) {
                                    new ErrorLogger().logError(AuthorActivity.this, "AuthorActivity", "onClick", exception.getMessage(), 2, true, activityState);
                                }

                            });

                            buttonwatch.setOnClickListener(v -> {

                                try {
                                    // Watching does not launch anything here. The callback set in
                                    // initializeClick launches the pending intent once the ad
                                    // reports back.
                                    adController.showInterstitialRewarded();
                                    dialog.dismiss();
                                } catch (Exception exception) {
                                    new ErrorLogger().logError(AuthorActivity.this, "AuthorActivity", "onClick", exception.getMessage(), 2, true, activityState);
                                }

                            });

                            // Buy opens the billing screen in place of the pending intent.
                            buttonbuy.setOnClickListener(v -> {

                                try {

                                    Intent purchaseintent = new Intent(AuthorActivity.this, InAppBillingActivity.class);
                                    startActivity(purchaseintent);
                                    dialog.dismiss();

                                } catch (Exception exception) {
                                    new ErrorLogger().logError(AuthorActivity.this, "AuthorActivity", "onClick", exception.getMessage(), 2, true, activityState);
                                }

                            });

                            dialog.setView(dialogLayout);
                            dialog.show();

                        }

                    } else {

                        // With no ad ready and the rewarded limit reached, nothing opens and only
                        // the stop trace is sent.
                        if (rewardedAds.isShowLimitReached()) {
                            adController.sendTraceAdsStop();
                        } else {
                            startPendingIntent();
                        }

                    }

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_openintent",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Launches pendingIntent with pendingOptions as the transition bundle when that bundle exists.
     * For non-premium users it then clears the skip-next flag and counts the launch on
     * rewardedAds, which feeds the next openIntent decision. It does nothing when pendingIntent is
     * null.
     */
    public void startPendingIntent() {

        try {

            if (pendingIntent != null) {

                if (pendingOptions != null && pendingOptions.toBundle() != null) startActivity(pendingIntent, pendingOptions.toBundle());
                else startActivity(pendingIntent);

                if (!premiumManager.isPremium()) {
                    interstitialAds.setSkipNext(false);
                    rewardedAds.increaseCounter();
                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","open_intent",exception.getMessage(),2,true,activityState);
        }

    }

    public void surtic() {}

    /**
     * Shares the image at the Uri together with a text made of the share message, a blank line and
     * the profile link. The same text is also placed on the clipboard. The read-permission flag
     * lets the receiving app open the MediaStore Uri. Nothing happens when the Uri or the link is
     * missing.
     */
    private void openShareExternalIntent(Uri uri) {

        try {

            if (uri != null) {

                String link = getLinkUser();

                if (link != null && !link.isEmpty()) {

                    String text = getResources().getString(R.string.share_message_account) + "\n" + "\n";
                    text = text + link;

                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), text);
                    if (clipboard != null) clipboard.setPrimaryClip(clipData);

                    final Intent i = new Intent();
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("image/*");
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","open_shareexternaluserintent",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Preloads an ad for non-premium users when the counters could ask for one and none is ready
     * yet. The condition mirrors the one openIntent uses to decide whether an ad is needed.
     */
    private void loadInterstitialRewarded() {

        try {

            if (!premiumManager.isPremium()) {
                if ((interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && rewardedAds.shouldShow())) && !adController.isAdReady()) adController.loadInterstitialRewarded();
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","load_interstitialrewarded",exception.getMessage(),1,false,activityState);
        }

    }

    /**
     * Applies a level to every banner view holder currently attached to the RecyclerView: 0
     * pauses, 1 destroys and 2 resumes. Other levels and detached holders are left alone.
     */
    public void handleViewHolderBanner(RecyclerView recyclerView, int level) {

        if (recyclerView != null) {

            try {

                for (int i = 0; i < recyclerView.getChildCount(); i++) {

                    View childView = recyclerView.getChildAt(i);

                    if (childView != null) {

                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);

                        if (viewHolder instanceof BannerViewHolder) {

                            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;

                            switch (level) {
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

            } catch (Exception exception) {
                new ErrorLogger().logError(AuthorActivity.this, "AuthorActivity", "handle_viewholderbanner", exception.getMessage(), 0, true,activityState);
            }

        }

    }

    /**
     * Entry point on each resume and after the first load. It returns early on an account switch,
     * because checkLastSigninId runs its own resume, and it does nothing until intentLoaded. For
     * the signed-in user's own profile it refreshes the session. For other users it starts a
     * background load when the data is older than the interval or the user was edited since the
     * last refresh. A user with neither id nor nickname ends the screen.
     */
    public void resumeThreads(boolean forceState) {

        try {

            if (checkLastSigninId(forceState) && intentLoaded) {

                if (userHelper.hasId(user) || userHelper.hasNickname(user)) {

                    int serverUrlRefresh = getResources().getInteger(R.integer.serverurl_refresh);

                    if (forceState) {
                        // Forced resumes switch to serverurl_force_refresh as the interval before
                        // a reload.
                        serverUrlRefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }

                    // Lets the cache pick up the current keys, which may have changed after a load
                    // resolved the id from a nickname.
                    userCache.resume(user.getUserId(),user.getCreativeNickname());

                    // Cleared before use, so the rebuild after editUser happens once per return
                    // from the edit screen.
                    if (reloadOnResume) {
                        reloadOnResume = false;
                        initializeSignInUser();
                        initializeLayout();
                    }

                    if (user.isSignedInUser()) {

                        // The own-profile path always uses the normal interval, even when
                        // forceState is set. The session refreshes once that interval has passed
                        // since the last session refresh, or when the user was edited after it.
                        if ((System.currentTimeMillis() - accountManager.getLastSessionRefresh()) > getResources().getInteger(R.integer.serverurl_refresh) || userRefresh.getLastEditRefresh() > accountManager.getLastSessionRefresh()) {
                            accountManager.initializeSession();
                        }

                    } else {

                        // For example, with an interval of 60000 ms and a last refresh 90000 ms
                        // ago, 90000 > 60000 starts a load. The isLoading check skips it while
                        // loadUserRunnable is still running.
                        if (!refreshTimer.isLoading() && ((System.currentTimeMillis() - refreshTimer.getLastRefresh()) > serverUrlRefresh || userRefresh.getLastEditRefresh() > refreshTimer.getLastRefresh())) {
                            ThreadHelper.stopThread(this,loadUserThread,loadUserHandler, refreshTimer);
                            loadUserThread = new Thread(loadUserRunnable(forceState));
                            loadUserThread.start();
                        }

                    }

                }
                else {
                    FinishUtility.finishToHome(this);
                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","resume_threads",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Confirmation dialog for signing out. A successful sign-out leaves for home. A failed one
     * shows an error toast when the activityState check passes and keeps the screen.
     */
    public void initializeSignOut() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                androidx.appcompat.app.AlertDialog.Builder builder;
                if (themeManager.isDarkMode()) builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                builder.setTitle(getResources().getString(R.string.signout));
                builder.setMessage(getResources().getString(R.string.approve_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {

                    try {

                        if (accountManager.signOut())
                            FinishUtility.finishToHome(AuthorActivity.this);
                        else
                            if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(AuthorActivity.this, getResources().getString(R.string.signout_error), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onClick",exception.getMessage(),2,true,activityState);
                    }

                });

                builder.show();

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_signoutuser",exception.getMessage(),2,true,activityState);
        }

    }

    /**
     * Only when the shown user is the signed-in account, it swaps in the account's current user
     * object. It then rebuilds userCache with the new id and nickname, writes the user to the
     * cache, and stamps refreshTimer so resumeThreads treats the data as fresh.
     */
    public void initializeSignInUser() {

        try {

            if (user.isSignedInUser()) {

                user = userHelper.getSignInUser();
                userCache = new UserCache(this,accountManager,user.getUserId(),user.getCreativeNickname());
                userCache.updateCache(user,System.currentTimeMillis(),false);
                refreshTimer.setLastRefresh(System.currentTimeMillis());

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_signinuser",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Reads the first element of the response's JSON array into the user field. An empty array or
     * malformed text throws, is logged, and returns false with the user unchanged.
     */
    private boolean parseUser(String jsonArray) {

        try {

            if (jsonArray != null && !jsonArray.isEmpty()) {

                JSONArray usersArray = new JSONArray(jsonArray);
                JSONObject userObject = usersArray.getJSONObject(0);

                user = userHelper.getUserFromJson(userObject);

                return true;

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_userjsonarray",exception.getMessage(),1,false,activityState);
        }

        return false;
    }

    /**
     * Reads a cached nickname entry and copies only its user id into the current user, and only
     * while the current user still has a nickname. Other fields stay as they were.
     */
    private void parseUserCreativeNickname(String jsonArray) {

        try {

            if (jsonArray != null && !jsonArray.isEmpty()) {

                JSONArray userCreativeNicknameArray = new JSONArray(jsonArray);
                JSONObject userCreativeNicknameObject = userCreativeNicknameArray.getJSONObject(0);

                User nicknameUser = userHelper.getCreativeNicknameFromJson(userCreativeNicknameObject);

                if (userHelper.hasNickname(user)) {
                    user.setUserId(nicknameUser.getUserId());
                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_usercreativenicknamejsonarray",exception.getMessage(),1,false,activityState);
        }

    }

    /**
     * Uses the cached nickname mapping only when its time stamp is newer than refreshTimer's last
     * refresh. Data older than what the screen already holds is ignored.
     */
    private void initializeCacheUserCreativeNickname() {

        try {

            app.core.TimestampedPreferences prefsCache = userCache.getNicknameCache();

            if (prefsCache != null) {

                String userCreativeNicknameString = prefsCache.getString(getResources().getString(R.string.sharedpreferences_usercreativenickname_key));
                long userCreativeNicknameTime = prefsCache.getTimestamp(getResources().getString(R.string.sharedpreferences_usercreativenickname_key));

                if (userCreativeNicknameString != null && !userCreativeNicknameString.isEmpty() && userCreativeNicknameTime > refreshTimer.getLastRefresh()) {
                    parseUserCreativeNickname(userCreativeNicknameString);
                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_cacheusercreativenickname",exception.getMessage(),1,false,activityState);
        }

    }

    /**
     * Shows the cached user when its time stamp is newer than the last refresh. The cache time is
     * adopted as the last refresh only when parsing succeeds, so resumeThreads measures age from
     * the time the cache was written. initializeLayout runs whichever way the parse went.
     */
    private void initializeCacheUser() {

        try {

            app.core.TimestampedPreferences prefsCache = userCache.getUserCache();

            if (prefsCache != null) {

                String userString = prefsCache.getString(getResources().getString(R.string.sharedpreferences_user_key));
                long userTime = prefsCache.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));

                if (userString != null && !userString.isEmpty() && userTime > refreshTimer.getLastRefresh()) {

                    if (parseUser(userString)) refreshTimer.setLastRefresh(userTime);

                    initializeLayout();

                }

            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_cacheuser",exception.getMessage(),1,false,activityState);
        }

    }

    /**
     * Finishes setup for a resolved user: it marks the intent as loaded, applies the signed-in
     * swap, and builds the layout. It then creates a cache keyed by id and nickname, shows the
     * cached copy for users other than the signed-in one, and resets the action threads, the share
     * state and the pending navigation. It runs from checkIntent or after the first successful
     * load.
     */
    private void initializeIntentUser() {

        try {

            intentLoaded = true;
            initializeSignInUser();
            initializeLayout();

            userCache = new UserCache(this,accountManager,user.getUserId(),user.getCreativeNickname());
            // The signed-in user already came from initializeSignInUser, so the cached copy is
            // read only for other users.
            if (!user.isSignedInUser()) initializeCacheUser();

            banThread = null;
            temporaryBanThread = null;
            unbanThread = null;
            addVipThread = null;
            removeVipThread = null;
            addModeratorThread = null;
            removeModeratorThread = null;
            shareFilePath = "";
            shareUri = null;
            shareExternalThread = null;
            reloadOnResume = false;
            pendingIntent = null;
            pendingOptions = null;

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_intentuser",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Builds the pager the first time the user has an id: the progress bar is hidden and there is
     * one page per bottom navigation item. Later calls refresh every AuthorTab1Profile fragment in
     * place. The drawer is updated with the current user on every call, including while no id is
     * known.
     */
    private void initializeLayout() {

        try {

            if (userHelper.hasId(user)) {

                if (viewPager.getAdapter() == null) {

                    viewPager.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    viewPager.setAdapter(new AuthorActivityAdapter(this,bottomNavigation.getMenu().size()));
                    // Swiping is disabled, so pages change only through the bottom navigation
                    // listener.
                    viewPager.setUserInputEnabled(false);
                    viewPager.setOffscreenPageLimit(1);

                } else {

                    List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();

                    if (!fragments.isEmpty()) {
                        for (androidx.fragment.app.Fragment fragment: fragments) {
                            if (fragment instanceof AuthorTab1Profile) ((AuthorTab1Profile) fragment).initialize_layout();
                        }
                    }

                }

            }

            drawerHelper.setUser(user);

        } catch (Exception exception) {
            new ErrorLogger().logError(this,"AuthorActivity","initialize_layout",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Wires callbacks that live for the whole activity. These are a 5000 ms fallback that starts
     * the postponed enter transition if it has not started yet, back handling, sign-in results,
     * bottom navigation and the ad reward callback.
     */
    private void initializeClick() {

        try {

            delayHandler.postDelayed(() -> {

                try {

                    if (!transitionStarted) {
                        startPostponedEnterTransition();
                        transitionStarted = true;
                    }

                } catch (Exception exception) {
                    new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","run",exception.getMessage(),0,true,activityState);
                }

            },5000);

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {

                    try {

                        // When closeDrawer returns false, back leaves the screen for home.
                        if (!drawerHelper.closeDrawer()) FinishUtility.finishToHome(AuthorActivity.this);

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","handleOnBackPressed",exception.getMessage(),2,true,activityState);
                    }

                }

            });

            accountManager.setListener(new SignInManager.SignInListener() {

                @Override
                public void onSuccess() {

                    try {

                        // A successful sign-in refreshes the shown user only when it is the
                        // signed-in account's own profile. Any other profile just has its layout
                        // redrawn on error.
                        if (user.isSignedInUser()) {
                            initializeSignInUser();
                            initializeLayout();
                        }

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","success",exception.getMessage(),0,true,activityState);
                    }

                }

                @Override
                public void onError() {

                    try {

                        initializeLayout();

                    } catch (Exception exception) {
                        new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","error",exception.getMessage(),0,true,activityState);
                    }

                }

            });

            bottomNavigation.setOnItemSelectedListener(item -> {

                try {

                    // selecting the page already shown still counts as handled
                    if (item.getItemId() == R.id.page_account) {
                        // Menu items map to pager pages 0 and 1. Selecting the page already shown
                        // still returns true, so the item stays selected.
                        if (viewPager.getCurrentItem() != 0) viewPager.setCurrentItem(0);
                        return true;
                    }
                    else if (item.getItemId() == R.id.page_content) {
                        if (viewPager.getCurrentItem() != 1) viewPager.setCurrentItem(1);
                        return true;
                    }

                } catch (Exception exception) {
                    new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onNavigationItemSelected",exception.getMessage(),2,true,activityState);
                }

                return false;
            });

            // Runs when the reward ad reports back. It releases the shown ad, records the show,
            // resets the rewarded counter, preloads the next ad, and then launches the pending
            // intent that openIntent held back.
            adController.setCallback(() ->  {

                try {
                    adController.destroyInterstitialRewarded();
                    interstitialAds.recordShow();
                    rewardedAds.resetCounter();
                    adController.loadInterstitialRewarded();
                    startPendingIntent();
                } catch (Exception exception) {
                    new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","success",exception.getMessage(),2,true,activityState);
                }

            });

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_click",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Creates the helpers and looks up the views before checkIntent, because checkIntent may reach
     * initializeIntentUser and initializeLayout, which use userHelper, accountManager, the pager
     * and the drawer. lastSigninId is recorded first, so the first resumeThreads does not mistake
     * startup for an account switch.
     */
    private void initializeVar() {

        try {

            themeManager = new SettingsPreferences(this);
            premiumManager = new Premium(this);
            accountManager = new SignInManager(this);
            requestService = new RequestService(this);
            userHelper = new UserUtility(this,accountManager);
            analyticsHelper = new AnalyticsHelper(this);
            notificationStore = new NotificationUtility(this);
            progressHelper = new ProgressDialog(this,themeManager);
            adController = new AdsManager(this);
            // The activity starts in state 0, so toasts and dialogs raised during checkIntent are
            // gated with an initialized value.
            activityState = 0;
            transitionStarted = false;
            delayHandler = new Handler(Looper.getMainLooper());

            Toolbar toolbar = findViewById(R.id.toolbar_account);
            setSupportActionBar(toolbar);
            drawerHelper = new NavigationDrawerController(this,toolbar,R.id.page_profile);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            bottomNavigation = findViewById(R.id.bottom_navigation_account);
            viewPager = findViewById(R.id.viewpager_account);
            progressBar = findViewById(R.id.progressbar_account);
            // No shared-element card is known at creation, so editUser uses a plain startActivity
            // until this field is assigned.
            cardView = null;

            userRefresh = new UserRefresh(this);
            wallpaperRefresh = new WallpaperRefresh(this);
            homescreenRefresh = new HomescreenRefresh(this);
            ringtoneRefresh = new RingtoneRefresh(this);
            postRefreshStore = new PostRefreshStore(this);
            mockupRefresh = new MockupRefresh(this);
            commentRefreshStore = new CommentRefreshStore(this);

            updateLastSigninId();
            checkIntent();
            interstitialAds = new InterstitialRewardedCounter(this);
            rewardedAds = new IntentCounter(this);
            menuBottomsheet = null;

            ScreenTracker screenHelper = new ScreenTracker(this);
            screenHelper.trackScreen("AuthorActivity");

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","initialize_var",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Deletes the MediaStore row of the last shared image and clears shareUri. A stored file path,
     * when present, is deleted from disk and rescanned so the media index drops it. It runs before
     * each new share and in onDestroy.
     */
    private void deleteShareExternal() {

        try {

            if (shareUri != null) {
                getContentResolver().delete(shareUri,null,null);
                shareUri = null;
            }

            if (shareFilePath != null && !shareFilePath.isEmpty()) {
                File file = new File(shareFilePath);
                if (file.exists())
                    file.delete();
                MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                shareFilePath = "";
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","delete_shareexternaluser",exception.getMessage(),0,true,activityState);
        }

    }

    /**
     * Stops all nine background threads with their handlers. Only the profile load passes
     * refreshTimer to ThreadHelper.stopThread, and the others pass null. It runs on an account
     * switch and in onDestroy.
     */
    private void destroyThreads() {

        try {

            ThreadHelper.stopThread(this, loadUserThread,loadUserHandler, refreshTimer);
            ThreadHelper.stopThread(this, banThread,banHandler, null);
            ThreadHelper.stopThread(this, temporaryBanThread,temporaryBanHandler, null);
            ThreadHelper.stopThread(this, unbanThread,unbanHandler, null);
            ThreadHelper.stopThread(this, addVipThread,addVipHandler, null);
            ThreadHelper.stopThread(this, removeVipThread,removeVipHandler, null);
            ThreadHelper.stopThread(this, addModeratorThread,addModeratorHandler, null);
            ThreadHelper.stopThread(this, removeModeratorThread,removeModeratorHandler, null);
            ThreadHelper.stopThread(this, shareExternalThread,shareExternalHandler, null);

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","destroy_threads",exception.getMessage(),0,true,activityState);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.author_activity_drawer);
            // Holds the enter transition until content is ready. The delayed runnable in
            // initializeClick starts it after 5000 ms if nothing else has.
            supportPostponeEnterTransition();
            initializeVar();
            initializeClick();
        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onCreate",exception.getMessage(),0,true,activityState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Without an id the toolbar gets no menu. loadUserHandler calls invalidateOptionsMenu
            // after the first load so the menu can appear then.
            if (userHelper.hasId(user)) {
                getMenuInflater().inflate(R.menu.toolbar_menu_author, menu);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onCreateOptionsMenu",exception.getMessage(),0,true,activityState);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        try {

            int itemid = menuItem.getItemId();

            if (itemid == R.id.menu_settings) {
                // Dismisses an earlier sheet first, so repeated taps show only one menu.
                if (menuBottomsheet != null) menuBottomsheet.dismiss();
                menuBottomsheet = new AuthorMenuBottomSheet();
                menuBottomsheet.show(getSupportFragmentManager(),"AuthorActivityMenuBottomsheet");
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onOptionsItemSelected",exception.getMessage(),2,true,activityState);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {

        try {

            // Set before resumeThreads, so any toast or dialog it triggers passes the
            // activityState check.
            activityState = 0;
            resumeThreads(false);
            adController.resume();
            drawerHelper.resume();
            loadInterstitialRewarded();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onResume",exception.getMessage(),0,true,activityState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        try {
            // Marked paused before the banner and drawer are paused.
            activityState = 1;
            adController.pauseBanner();
            drawerHelper.pause();
        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onPause",exception.getMessage(),0,true,activityState);
        }

        super.onPause();
    }

    @Override
    public void onStart() {

        try {
            activityState = 0;
        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onStart",exception.getMessage(),0,true,activityState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        try {
            activityState = 1;
        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onStop",exception.getMessage(),0,true,activityState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        try {

            // Set to 2 first, so callbacks arriving during teardown see the destroyed state in
            // their activityState checks.
            activityState = 2;

            if (this.delayHandler != null) {
                // Drops the pending transition fallback so it cannot run after destruction.
                this.delayHandler.removeCallbacksAndMessages(null);
                this.delayHandler = null;
            }


            destroyThreads();
            deleteShareExternal();
            accountManager.destroy();
            adController.destroy();
            drawerHelper.destroy();

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onDestroy",exception.getMessage(),0,true,activityState);
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            // Re-enters the share flow once write permission for this request code has actually
            // been granted. A denial does nothing further.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage) && PermissionUtility.canWriteStorage(this)) {
                initializeShareExternal();
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(AuthorActivity.this,"AuthorActivity","onRequestPermissionsResult",exception.getMessage(),0,true,activityState);
        }

    }

}

/*
 * Shows a swipeable full-screen pager of wallpapers and lets the user set, download, favorite and
 * like the shown one, keeping its counts in step with a server and a per-wallpaper cache. Each
 * server call runs on a Thread, tries twice, then posts an action code (0 success, 1 failure) to a
 * main-looper Handler; per-wallpaper handlers apply it only if the carried id is still shown, else
 * call resumeThreads. Most calls own a RefreshState, and resumeThreads restarts those that are
 * idle and stale. initializeWallpaper must run whenever the shown wallpaper changes, and
 * finishSetResult hands the updated wallpaper back to the caller.
 */
package com.garmera.creative.wallpaper;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.AnalyticsHelper;
import app.request.RequestBuilder;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import analytics.ScreenTracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.signin.SignInActivity;
import com.ortiz.touchview.TouchImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shown wallpaper lives in the field wallpaper, while the pager list wallpapers can be
 * reloaded or extended underneath it. Every per-wallpaper cache read and write goes through
 * wallpaperCache, which initializeWallpaper rebuilds for the shown id. Background workers change
 * wallpaper's fields directly, so a result is only applied after its id has been matched against
 * the wallpaper currently shown.
 */
public class WallpaperFullscreenActivity extends AppCompatActivity {

    /**
     * Built in the constructor with this activity, registered on the pager in initializeClick and
     * unregistered in onDestroy, so it lives exactly as long as the pager listens.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Receives the result of adapterRunnable on the main thread. Code 0 stamps initializeTimer and
     * replaces loadMoreState, code 1 only logs, and both then rebuild the pager from whatever the
     * list holds now.
     */
    private final Handler adapterHandler;
    /**
     * Reloads the whole list in the background on initializeThread; runInitializeWallpaperAdapter
     * chooses how many items to ask for.
     */
    private final Runnable adapterRunnable;

    /**
     * Main-thread receiver for loadMoreRunnable, which appends the next page of wallpapers to the
     * end of the current list.
     */
    private final Handler loadMoreHandler;
    /**
     * Premium state. When isPremium is true, downloads skip every ad gate, pro wallpapers may be
     * downloaded and set, and no ads are preloaded.
     */
    Premium adFree;
    private final Runnable loadMoreRunnable;

    /**
     * Receivers for the homescreen count, the single homescreen card and the view-count call; each
     * drops a result that belongs to a wallpaper no longer shown.
     */
    private final Handler homescreensHandler;
    private final Handler homescreenSingleHandler;
    private final Handler viewsHandler;

    /**
     * Receivers for the favorite check and for favorite insert and remove; all three finish by
     * redrawing the favorite button from wallpaper.isUserFavorite().
     */
    private final Handler favoriteHandler;
    private final Handler insertFavoriteHandler;
    private final Handler removeFavoriteHandler;

    /**
     * Receivers for the like check, like insert, like remove and the like count; insert and remove
     * also restamp likesTimer because their workers change the like count too.
     */
    private final Handler likeHandler;
    private final Handler insertLikeHandler;
    private final Handler removeLikeHandler;
    private final Handler likesHandler;

    /**
     * downloadHandler closes the progress dialog and completes a saved download;
     * updateDownloadsHandler only reports failures of the server download counter.
     */
    private final Handler downloadHandler;
    private final Handler updateDownloadsHandler;

    /**
     * Opens WallpaperSetActivity; a RESULT_OK result counts as one set of the wallpaper held in
     * pendingWallpaperId.
     */
    private final androidx.activity.result.ActivityResultLauncher<Intent> setWallpaperLauncher;

    private SignInManager session;

    private Handler delayHandler;
    private ViewPager2 viewPager;
    private RelativeLayout rootLayout;
    private ImageButton setButton;
    private ImageButton downloadButton;
    private ImageButton homescreensButton;
    private ImageButton favoriteButton;
    private ImageButton likeButton;

    /**
     * Sign-in id seen at the last check, or an empty string when signed out; checkLastSignInId
     * compares the live session against it to notice that the user changed.
     */
    private String lastSignInId;

    /**
     * 0 after onStart or onResume, 1 after onPause or onStop, 2 after onDestroy. It is passed to
     * every ErrorLogger call, and toasts and dialogs are raised only when
     * BinaryUtility.isZeroOrOne accepts it.
     */
    public int lifecycleState;
    /**
     * Raw list of Wallpaper objects backing the pager. A full reload replaces it, load-more
     * appends to it, and every read casts the element back to Wallpaper.
     */
    private ArrayList wallpapers;
    public WallpaperUtility wallpaperParser;
    private RequestService networkClient;
    private Thread initializeThread;
    /**
     * Running flag and last-success time of the full list reload; loadMoreWallpaperAdapter refuses
     * to start while this reload runs.
     */
    private RefreshState initializeTimer;
    private Thread loadMoreThread;
    /**
     * Load-more running state plus its pending and duplicate flags; its RefreshState stamp is the
     * time the last short page arrived, i.e. the end of the list was reached.
     */
    private LoadMoreState loadMoreState;

    private SettingsPreferences settings;

    /**
     * Pager index restored from saved state, or -1 when there is none; initializeWallpaper uses it
     * once in place of the current item and then resets it to -1.
     */
    private int pendingViewPagerItem;
    private AnalyticsHelper analyticsHelper;
    /**
     * Shared refresh stamps for wallpapers, favorites and likes; a stamp newer than a local timer
     * makes resumeThreads fetch again even inside serverurl_refresh.
     */
    private WallpaperRefresh refreshTimes;
    private Thread homescreensThread;
    private RefreshState homescreensTimer;
    /**
     * Card of the single homescreen using this wallpaper, filled only when the count is exactly 1;
     * the homescreens button opens it directly when homescreenCardParser accepts it.
     */
    private HomescreenCard2 homescreenCardData;
    private Thread homescreenSingleThread;
    private RefreshState homescreenSingleTimer;
    private Thread favoriteThread;
    private RefreshState favoriteTimer;
    /**
     * Favorite insert and remove share this one thread and timer, so only one favorite toggle can
     * be in flight for the shown wallpaper.
     */
    private Thread favoriteActionThread;
    private RefreshState favoriteActionTimer;
    private Thread likeThread;
    private RefreshState likeTimer;
    /**
     * Like insert and remove share this thread and timer, including the automatic like started by
     * updateSetDownloadWallpaper.
     */
    private Thread likeActionThread;
    private RefreshState likeActionTimer;
    private Thread likesThread;
    private RefreshState likesTimer;
    private Thread viewsThread;
    private RefreshState viewsTimer;
    /**
     * Refresh stamps owned by user and homescreen code elsewhere; when they are newer than a local
     * timer, resumeThreads refetches the homescreen data and the like count.
     */
    private UserRefresh userRefresh;
    private HomescreenRefresh homescreenRefresh;
    private HomescreenUtility homescreenCardParser;
    private UserUtility userUtility;
    private NotificationUtility notificationHelper;
    private ProgressDialog progressDialog;

    /**
     * Id handed to WallpaperSetActivity; read when its result arrives and then cleared to an empty
     * string, also when it is set again for a new wallpaper.
     */
    private String pendingWallpaperId;
    /**
     * File name chosen by runDownloadWallpaper on the worker thread and shown as the notification
     * title on the main thread; reset to empty before each download.
     */
    private String downloadFileName;
    /**
     * MediaStore entry created for the last download, null until insert succeeds; the notification
     * opens it and a failed write deletes it.
     */
    private Uri downloadUri;
    private Thread downloadThread;
    private Thread updateDownloadsThread;

    private RefreshState updateDownloadsTimer;

    /**
     * primaryAd gates downloads and secondaryAd gates opening a homescreen card; the callbacks set
     * in initializeClick run the gated action once the ad has been shown.
     */
    private AdsManager primaryAd;
    /**
     * Global ad counter shared by both gates: recordShow is called after each ad,
     * setSkipNext(false) after each gated action, and shouldShow and isSkipNext take part in
     * deciding whether an ad is due.
     */
    InterstitialRewardedCounter interstitialAds;
    /**
     * Counts homescreen card openings for the secondary ad; increment follows each opening by a
     * non-premium user and reset follows each shown ad.
     */
    IntentCounter homescreenAdCounter;
    AdsManager secondaryAd;
    /**
     * Free and premium credits: the primary ad callback adds one for the shown wallpaper's tier
     * and updateSetDownloadWallpaper spends one after each set or download.
     */
    private WallpaperCounter wallpaperCounter;
    /**
     * Card intent saved before the ad gate so that openIntent, called directly or from the
     * secondary ad callback, can still start it afterwards.
     */
    private Intent homescreenIntent;

    /**
     * List request read from the caller's extras; its cache file and key address the cached list,
     * and it is cloned before limit parameters are added so the original stays unchanged.
     */
    private RequestBuilder wallpaperRequest;

    /**
     * The shown wallpaper. Workers read and change it from background threads, and it is
     * reassigned when the user swipes or the session changes.
     */
    private Wallpaper wallpaper;
    /**
     * Time of the shown wallpaper's own cached data; newer cache entries replace the wallpaper,
     * and finishSetResult returns this stamp to the caller as "refresh".
     */
    private RefreshState cacheTimer;
    /**
     * Per-wallpaper cache for the current session, rebuilt by initializeWallpaper for each shown
     * id and refreshed with that id at the start of resumeThreads.
     */
    private WallpaperCardCache wallpaperCache;
    /**
     * Image view of the shown page, public and assigned outside this class; when it is non-null it
     * becomes the shared element of the transition to the set screen.
     */
    public TouchImageView touchImage;

    /**
     * Whether the postponed enter transition has started; the 5-second fallback in initializeClick
     * checks it and sets it, so the transition is started only once from there.
     */
    public boolean transitionStarted;

    /**
     * Handlers, runnables and the result launcher are created here because they are final fields,
     * and the activity result API requires registration before the activity is started.
     */
    public WallpaperFullscreenActivity() {
        pageChangeCallback = new PageChangeCallback(this);

        adapterHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();
                    int threadAction = data.getInt("action");

                    switch (threadAction) {

                        // Success: stamp the reload and replace loadMoreState, since pending or
                        // duplicate flags raised against the old list do not apply to the new one.
                        case 0:
                            initializeTimer.setRefresh(System.currentTimeMillis());
                            loadMoreState = new LoadMoreState();
                            break;

                        // Failure keeps the list that was already shown and only logs.
                        case 1:
                            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperadapter", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                            break;
                    }

                    // The adapter is rebuilt in both cases, and initializeViewPager moves the
                    // pager to the shown wallpaper's index in the new list.
                    initializeViewPager();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperadapter", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Body of initializeThread: one attempt, a pause of serverurl_sleep milliseconds, a second
        // attempt, then code 0 or 1; an exception, including an interrupted sleep, sends 1.
        adapterRunnable = () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                // Marked running for the whole attempt so loadMoreWallpaperAdapter cannot start
                // paging against a list that is being replaced.
                initializeTimer.setRunning(true);

                if (runInitializeWallpaperAdapter())
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperAdapter())
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                msg.setData(data);
                adapterHandler.sendMessage(msg);

            }
            catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                adapterHandler.sendMessage(msg);
                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
            }

            // Cleared after the message is sent, on both the success and the exception path.
            initializeTimer.setRunning(false);

        };

        loadMoreHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();
                    int threadAction = data.getInt("action");

                    // Pending is raised first and only a successful page on a non-empty list
                    // lowers it again. After a failed page the next loadMoreWallpaperAdapter call
                    // just clears pending instead of starting a thread, so paging resumes one call
                    // later.
                    loadMoreState.setPending(true);

                    switch (threadAction) {

                        case 0:

                            if ((wallpapers != null) && (!wallpapers.isEmpty())) {

                                // Example: with a page limit of 20 and 40 items before, a reply
                                // adding 12 gives 52 - 40 = 12, below 20, so the load-more stamp
                                // becomes now and paging waits serverurl_refresh unless a shared
                                // refresh stamp becomes newer.
                                int wallpaperSizeBefore = data.getInt("wallpapersizebefore");

                                // fewer new items than a full page means the list end was reached
                                if (wallpapers.size() - wallpaperSizeBefore < getResources().getInteger(R.integer.serverurl_scrolllimit))
                                    loadMoreState.getRefreshState().setRefresh(System.currentTimeMillis());

                                loadMoreState.setPending(false);

                            }

                            break;

                        // A duplicate id means the server list shifted under the pages already
                        // loaded, so both list threads are stopped and a full reload runs, sized
                        // to cover every item currently in the list.
                        case 1:

                            if (loadMoreState.isDuplicate()) {

                                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, initializeThread, adapterHandler, initializeTimer);
                                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                                initializeThread = new Thread(adapterRunnable);
                                initializeThread.start();

                            }
                            else
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_loadmorewallpaperadapter", getResources().getString(R.string.handler_error), 1, true, lifecycleState);

                            break;

                    }

                    // Called after every reply so appended items become visible; the pager stays
                    // on the shown wallpaper, found by id.
                    initializeViewPager();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_loadmorewallpaperadapter", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Records the list size before fetching so the handler can tell how many items this page
        // added.
        loadMoreRunnable = new Runnable() {

            @Override
            public void run() {

                Bundle data = new Bundle();
                Message msg = Message.obtain();

                try {

                    loadMoreState.getRefreshState().setRunning(true);

                    // With no list nothing is sent and the handler never runs; only the running
                    // flag is cleared at the end.
                    if ((wallpapers != null)) {

                        int wallpapersizebefore = wallpapers.size();

                        if (runLoadMoreWallpaperAdapter()) {
                            data.putInt("action", 0);
                            data.putInt("wallpapersizebefore", wallpapersizebefore);
                        }
                        else {

                            // A duplicate would repeat on a second attempt, so the retry is
                            // skipped and failure is sent at once.
                            if (!loadMoreState.isDuplicate()) {

                                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                                if (runLoadMoreWallpaperAdapter()) {
                                    data.putInt("action", 0);
                                    data.putInt("wallpapersizebefore", wallpapersizebefore);
                                }
                                else
                                    data.putInt("action", 1);

                            }
                            else
                                data.putInt("action", 1);

                        }

                        msg.setData(data);
                        loadMoreHandler.sendMessage(msg);

                    }

                }
                catch (Exception e) {
                    data.putInt("action", 1);
                    msg.setData(data);
                    loadMoreHandler.sendMessage(msg);
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_loadmorewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
                }

                // Cleared on every path, including the one that sends no message.
                loadMoreState.getRefreshState().setRunning(false);

            }

        };

        homescreensHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    // Results for a wallpaper the user swiped away are dropped, and resumeThreads
                    // starts the fetches for the wallpaper now shown; the other per-wallpaper
                    // handlers below follow the same rule.
                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:

                                // Stamped only on success, so a failed count fetch is retried on
                                // the next resumeThreads pass.
                                homescreensTimer.setRefresh(System.currentTimeMillis());

                                // homescreenCount holds the count parsed by
                                // initializeWallpaperHomescreensInt. With exactly one homescreen,
                                // its card is fetched as well so the button can open it directly.
                                // That fetch only starts under the same staleness rules used in
                                // resumeThreads.
                                if ((wallpaper.getHomescreenCount() == 1) && (!homescreenSingleTimer.isRunning())) {

                                    if (((System.currentTimeMillis() - homescreenSingleTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > homescreenSingleTimer.getRefresh()) || (homescreenRefresh.getLastEditRefresh() > homescreenSingleTimer.getRefresh()) || (userRefresh.getLastRefresh() > homescreenSingleTimer.getRefresh())) {

                                        ThreadHelper.stopThread(WallpaperFullscreenActivity.this, homescreenSingleThread, homescreenSingleHandler, homescreenSingleTimer);
                                        homescreenSingleThread = new Thread(createHomescreenSingleRunnable(wallpaperId));
                                        homescreenSingleThread.start();

                                    }

                                }

                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperhomescreens", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                                break;

                        }

                        // Runs after success and failure alike; the button stays visible only
                        // while the count parsed by initializeWallpaperHomescreensInt is above
                        // zero.
                        initializeWallpaperHomescreensLayout();

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperhomescreens", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // The card was already stored in homescreenCardData by the worker, so this receiver only
        // stamps its timer or logs.
        homescreenSingleHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Stamped even when the count was not 1 and no request was made,
                                // since the worker then cleared the card and reported success.
                                homescreenSingleTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperhomescreensingle", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                                break;

                        }

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperhomescreensingle", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }
        };

        // Success needs no screen change: the worker has already set the view flag and saved the
        // wallpaper with its new view count.
        viewsHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        if (threadAction == 1)
                            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_updatewallpaperviews", getResources().getString(R.string.handler_error), 1, true, lifecycleState);

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_updatewallpaperviews", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Only the check result is applied here; the button is redrawn from the model whether the
        // check succeeded or not.
        favoriteHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg)
            {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Stamps the check so resumeThreads waits serverurl_refresh, or a
                                // newer favorite stamp in refreshTimes, before asking again.
                                favoriteTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperuserfavorite", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                                break;

                        }

                        // Redrawn from wallpaper.isUserFavorite() after success and failure alike.
                        initializeWallpaperUserFavoriteLayout();

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperuserfavorite", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Applies the outcome of a favorite insert started from the favorite button.
        insertFavoriteHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // A successful insert also counts as a fresh favorite check, so no
                                // check follows right away.
                                favoriteTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_insertwallpaperuserfavorite", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                                break;

                        }

                        // Redraws from the model, which puts back the unselected icon when the
                        // insert failed after the optimistic change.
                        initializeWallpaperUserFavoriteLayout();

                    }
                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_insertwallpaperuserfavorite", e.getMessage(), 2, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Applies the outcome of a favorite remove started from the favorite button.
        removeFavoriteHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                favoriteTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_removewallpaperuserfavorite", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                                break;

                        }

                        // Redraws from the model, which puts back the selected icon when the
                        // remove failed.
                        initializeWallpaperUserFavoriteLayout();

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_removewallpaperuserfavorite", e.getMessage(), 2, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Applies the check of whether the signed-in user likes the shown wallpaper.
        likeHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Stamps the like check only; the like count is timed separately
                                // by likesTimer.
                                likeTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperuserlike", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                                break;

                        }

                        initializeWallpaperUserLikeLayout();

                    }
                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperuserlike", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Applies the outcome of a like insert, whether started from the like button or by a set
        // or download.
        insertLikeHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Both stamps move because the worker changed the user's like flag
                                // and the like count together.
                                likeTimer.setRefresh(System.currentTimeMillis());
                                likesTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_insertwallpaperuserlike", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                                break;

                        }

                        // A failed insert restores the unselected icon shown before the click.
                        initializeWallpaperUserLikeLayout();

                    }

                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_insertwallpaperuserlike", e.getMessage(), 2, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // Applies the outcome of a like remove started from the like button.
        removeLikeHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Both stamps move because a successful remove lowered the like
                                // count as well as the flag.
                                likeTimer.setRefresh(System.currentTimeMillis());
                                likesTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_removewallpaperuserlike", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                                break;

                        }

                        // A failed remove restores the selected icon.
                        initializeWallpaperUserLikeLayout();

                    }
                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_removewallpaperuserlike", e.getMessage(), 2, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // The like count has no view on this screen, so success only stamps likesTimer.
        likesHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        switch (threadAction) {

                            case 0:
                                // Stamped on success so the count is not fetched again inside
                                // serverurl_refresh.
                                likesTimer.setRefresh(System.currentTimeMillis());
                                break;

                            case 1:
                                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperlikes", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                                break;

                        }

                    }
                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_initializewallpaperlikes", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        downloadHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();
                    int threadAction = data.getInt("action");

                    // The id comes from the message rather than the shown wallpaper;
                    // updateSetDownloadWallpaper still ignores it if another wallpaper is shown by
                    // now.
                    String wallpaperId = data.getString("id");

                    // Dismissed before the switch so the progress dialog closes on both success
                    // and failure.
                    progressDialog.dismiss();

                    switch (threadAction) {

                        case 0:

                            // downloadUri and downloadFileName were filled by
                            // runDownloadWallpaper; the saved file then counts as one set or
                            // download for the id it carried.
                            showDownloadWallpaperNotification(downloadUri);
                            updateSetDownloadWallpaper(wallpaperId);

                            break;

                        case 1:
                            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_downloadwallpaper", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                            break;

                    }

                    // Preloads the next download ad if one is now due and none is ready.
                    loadInterstitialRewardedPrimary();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_downloadwallpaper", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        // The download count itself is saved by the worker, so this receiver only logs a failure.
        updateDownloadsHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle data = msg.getData();

                    int threadAction = data.getInt("action");
                    String wallpaperId = data.getString("id");

                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getId().equals(wallpaperId))) {

                        if (threadAction == 1)
                            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_updatewallpaperdownloads", getResources().getString(R.string.handler_error), 1, true, lifecycleState);

                    }
                    else
                        resumeThreads();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handler_updatewallpaperdownloads", e.getMessage(), 1, true, lifecycleState);
                }

                super.handleMessage(msg);
            }

        };

        setWallpaperLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {

            @Override
            public void onActivityResult(androidx.activity.result.ActivityResult result) {
                handleResult(result);
            }

            public void handleResult(androidx.activity.result.ActivityResult result) {

                try {

                    // Only RESULT_OK counts as a set; cancelling on the set screen changes no
                    // counter.
                    if (result.getResultCode() == RESULT_OK) {
                        if ((pendingWallpaperId != null) && (!pendingWallpaperId.isEmpty()))
                            updateSetDownloadWallpaper(pendingWallpaperId);
                    }

                    // Cleared in every case, so a later RESULT_OK without a new launch counts
                    // nothing.
                    pendingWallpaperId = "";

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
                }

            }
        });

    }

    /**
     * Applies the cached homescreen count only when its timestamp is newer than homescreensTimer,
     * then adopts that timestamp. Example: a count cached 2 minutes ago and newer than the timer's
     * stamp is applied, and if serverurl_refresh is longer than 2 minutes resumeThreads starts no
     * homescreen fetch.
     */
    private void initializeCacheWallpaperHomescreens() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperCardHomescreens = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));
                    long jsonWallpaperCardHomescreensTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));

                    if ((jsonWallpaperCardHomescreens != null) && (!jsonWallpaperCardHomescreens.isEmpty()) && (jsonWallpaperCardHomescreensTimestamp > homescreensTimer.getRefresh())) {

                        // The timestamp is adopted only when the cached text parses as a count, so
                        // a bad entry leaves the timer as it was and the network fetch still runs.
                        if (initializeWallpaperHomescreensInt(jsonWallpaperCardHomescreens, wallpaper.getId()))
                            homescreensTimer.setRefresh(jsonWallpaperCardHomescreensTimestamp);

                        initializeWallpaperHomescreensLayout();

                    }

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperhomescreens", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the like-count worker for one wallpaper id; the id is captured so the handler can
     * discard the result if that wallpaper is no longer shown.
     */
    private Runnable createLikesRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                // Marked running so resumeThreads does not start a second like-count fetch
                // meanwhile.
                likesTimer.setRunning(true);

                if (runInitializeWallpaperLikes(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperLikes(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                likesHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                likesHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperlikes", e.getMessage(), 1, false, lifecycleState);
            }

            likesTimer.setRunning(false);

        };

    }

    /**
     * Restores the single homescreen card under the same newer-than-timer rule; no layout call
     * follows, because the button's visibility depends on the count and not on the card.
     */
    private void initializeCacheWallpaperHomescreenSingle() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonHomescreenSingle = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));
                    long jsonHomescreenSingleTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));

                    if ((jsonHomescreenSingle != null) && (!jsonHomescreenSingle.isEmpty()) && (jsonHomescreenSingleTimestamp > homescreenSingleTimer.getRefresh())) {
                        if (initializeWallpaperHomescreenSingleJsonArray(jsonHomescreenSingle, wallpaper.getId()))
                            homescreenSingleTimer.setRefresh(jsonHomescreenSingleTimestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperhomescreensingle", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the favorite check worker: two attempts separated by serverurl_sleep, then code 0 or
     * 1 with the captured id to favoriteHandler.
     */
    private Runnable createFavoriteRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                favoriteTimer.setRunning(true);

                if (runInitializeWallpaperUserFavorite(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperUserFavorite(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                favoriteHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                favoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
            }

            favoriteTimer.setRunning(false);

        };

    }

    /**
     * Restores the cached like count when it is newer than likesTimer and adopts its stamp so the
     * next count fetch waits.
     */
    private void initializeCacheWallpaperLikes() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonLikes = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key));
                    long jsonLikesTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key));

                    if ((jsonLikes != null) && (!jsonLikes.isEmpty()) && (jsonLikesTimestamp > likesTimer.getRefresh())) {
                        if (initializeWallpaperLikesInt(jsonLikes, wallpaper.getId()))
                            likesTimer.setRefresh(jsonLikesTimestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperlikes", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the like check worker for one id, reporting to likeHandler with the same two-attempt
     * pattern.
     */
    private Runnable createUserLikeRunnable(String wallpaperId) {

        return () -> {
            
            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                likeTimer.setRunning(true);

                if (runInitializeWallpaperUserLike(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperUserLike(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                likeHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                likeHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
            }

            likeTimer.setRunning(false);

        };

    }

    /**
     * Restores the user's favorite flag when the cached entry is newer than favoriteTimer, then
     * redraws the button so the cached state shows before any network reply.
     */
    private void initializeCacheWallpaperUserFavorite() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperUserFavorite = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                    long jsonWallpaperUserFavoriteTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));

                    if ((jsonWallpaperUserFavorite != null) && (!jsonWallpaperUserFavorite.isEmpty()) && (jsonWallpaperUserFavoriteTimestamp > favoriteTimer.getRefresh())) {

                        if (initializeWallpaperUserFavoriteInt(jsonWallpaperUserFavorite, wallpaper.getId()))
                            favoriteTimer.setRefresh(jsonWallpaperUserFavoriteTimestamp);

                        initializeWallpaperUserFavoriteLayout();

                    }

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the favorite insert worker; favoriteActionTimer stays running until the end, which
     * blocks further favorite clicks until then.
     */
    private Runnable createInsertFavoriteRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                favoriteActionTimer.setRunning(true);

                if (runInsertWallpaperUserFavorite(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertWallpaperUserFavorite(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                insertFavoriteHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                insertFavoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_insertwallpaperuserfavorite", e.getMessage(), 2, false, lifecycleState);
            }

            favoriteActionTimer.setRunning(false);

        };

    }

    /**
     * Restores the user's like flag under the newer-than-timer rule and redraws the like button
     * from it.
     */
    private void initializeCacheWallpaperUserLike() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperUserLike = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                    long jsonWallpaperUserLikeTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));

                    if ((jsonWallpaperUserLike != null) && (!jsonWallpaperUserLike.isEmpty()) && (jsonWallpaperUserLikeTimestamp > likeTimer.getRefresh())) {
                        if (initializeWallpaperUserLikeInt(jsonWallpaperUserLike, wallpaper.getId()))
                            likeTimer.setRefresh(jsonWallpaperUserLikeTimestamp);
                        initializeWallpaperUserLikeLayout();
                    }

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the like insert worker; likeActionTimer stays running until the end so no second like
     * toggle starts meanwhile.
     */
    private Runnable createInsertLikeRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                likeActionTimer.setRunning(true);

                if (runInsertWallpaperUserLike(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertWallpaperUserLike(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                insertLikeHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                insertLikeHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_insertwallpaperuserlike", e.getMessage(), 2, false, lifecycleState);
            }

            likeActionTimer.setRunning(false);

        };

    }

    /**
     * Unlike the other cache readers, this uses a fixed window and stamps no timer. Example: with
     * a one-day views_refresh, a flag written 3 hours ago marks the wallpaper viewed and
     * updateWallpaperViews sends nothing; one from 2 days ago is ignored and a view is sent again.
     */
    private void initializeCacheWallpaperUserView() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperUserView = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserview_key));
                    long jsonWallpaperUserViewTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserview_key));

                    // The window starts at the cache write time, not at any timer.
                    if ((jsonWallpaperUserView != null) && (!jsonWallpaperUserView.isEmpty()) && (jsonWallpaperUserViewTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh)))) {
                        initializeWallpaperUserViewInt(jsonWallpaperUserView, wallpaper.getId());
                    }

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperuserview", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the favorite remove worker, sharing favoriteActionTimer with insert so the two cannot
     * overlap.
     */
    private Runnable createRemoveFavoriteRunnable(String wallpaperId) {
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                favoriteActionTimer.setRunning(true);

                if (runRemoveWallpaperUserFavorite(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveWallpaperUserFavorite(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                removeFavoriteHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                removeFavoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_removewallpaperuserfavorite", e.getMessage(), 2, false, lifecycleState);
            }

            favoriteActionTimer.setRunning(false);

        };
    }

    /**
     * Called once from onCreate after initializeVar, which creates the pager, the buttons and both
     * ad managers that are wired up here.
     */
    private void initializeClick() {

        try {

            // fallback in case the adapter never starts the postponed transition
            delayHandler.postDelayed(() -> {

                try {

                    if (!transitionStarted) {

                        startPostponedEnterTransition();
                        transitionStarted = true;

                    }

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run", e.getMessage(), 0, true, lifecycleState);
                }

            }, 5000);

            // Back, like the toolbar home item, goes through finishSetResult so the caller
            // receives the wallpaper with its updated state.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {

                    try {
                        finishSetResult();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }

                }
            });

            // Page changes reach pageChangeCallback from here on until onDestroy unregisters it.
            viewPager.registerOnPageChangeCallback(pageChangeCallback);

            setButton.setOnClickListener(view -> {

                try {
                    initializeSetWallpaper();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }

            });

            downloadButton.setOnClickListener(view -> {

                try {
                    initializeDownloadWallpaper();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }

            });

            homescreensButton.setOnClickListener(view -> {

                try {

                    Intent intent = null;
                    Bundle data = null;

                    // A wallpaper with no homescreens leaves the click doing nothing; the button
                    // is normally hidden in that case anyway.
                    if (wallpaperParser.isValid(wallpaper) && (wallpaper.getHomescreenCount() > 0)) {

                        // With exactly one homescreen and its card loaded, the card opens behind
                        // the secondary ad gate; in every other case the homescreen list opens at
                        // once with no ad.
                        if ((wallpaper.getHomescreenCount() == 1) && (homescreenCardParser.isValid(homescreenCardData))) {

                            data = homescreenCardParser.toBundle(homescreenCardData);
                            // The card screen receives the card's fetch time and "scrollcomment"
                            // set to false along with the card data.
                            data.putLong("refresh", homescreenSingleTimer.getRefresh());
                            data.putBoolean("scrollcomment", false);

                            analyticsHelper.toBundle(null, data);

                        }

                        if (data != null) {

                            // Stored in the field so openIntent can start it later, including from
                            // the secondary ad callback.
                            homescreenIntent = new Intent(this, HomescreenCard.class);
                            homescreenIntent.putExtras(data);

                            initializeOpenIntent();

                        }
                        else {

                            // Falls back to the list of homescreens for this wallpaper, passing
                            // the wallpaper as extras.
                            data = wallpaperParser.toBundle(wallpaper);

                            intent = new Intent(this, WallpaperHomescreen.class);
                            intent.putExtras(data);
                            startActivity(intent);

                        }

                    }

                }

                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }

            });

            favoriteButton.setOnClickListener(view -> {

                try {
                    initializeInsertRemoveWallpaperUserFavorite();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }

            });

            likeButton.setOnClickListener(view -> {

                try {
                    initializeInsertRemoveWallpaperUserLike();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }

            });

            // Runs after the download ad: both ads are torn down and reloaded, a credit for the
            // shown wallpaper's tier is added, and then the download starts.
            primaryAd.setCallback(() -> {

                try {

                    primaryAd.destroyInterstitialRewarded();
                    secondaryAd.destroyInterstitialRewarded();
                    interstitialAds.recordShow();

                    if (wallpaperParser.isValid(wallpaper)) {

                        // The credit added here is spent again by updateSetDownloadWallpaper once
                        // the download succeeds.
                        if (wallpaper.isPro())
                            wallpaperCounter.addPremiumCredit();
                        else
                            wallpaperCounter.addFreeCredit();

                    }

                    primaryAd.loadInterstitialRewarded();
                    secondaryAd.loadInterstitialRewarded();

                    downloadWallpaper();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }

            });

            // Runs after the homescreen ad: the homescreen counter starts over and the saved card
            // intent opens.
            secondaryAd.setCallback(() -> {

                try {

                    primaryAd.destroyInterstitialRewarded();

                    secondaryAd.destroyInterstitialRewarded();
                    interstitialAds.recordShow();
                    homescreenAdCounter.reset();

                    primaryAd.loadInterstitialRewarded();
                    secondaryAd.loadInterstitialRewarded();

                    openIntent();

                }
                catch (Exception e) {
                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }

            });

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Builds the like remove worker, sharing likeActionTimer with the insert worker.
     */
    private Runnable createRemoveLikeRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                likeActionTimer.setRunning(true);

                if (runRemoveWallpaperUserLike(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveWallpaperUserLike(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                removeLikeHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                removeLikeHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_removewallpaperuserlike", e.getMessage(), 2, false, lifecycleState);
            }

            likeActionTimer.setRunning(false);

        };

    }

    /**
     * Builds the worker that raises the server's download count for one id, reporting to
     * updateDownloadsHandler.
     */
    private Runnable createUpdateDownloadsRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                updateDownloadsTimer.setRunning(true);

                if (runUpdateWallpaperDownloads(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runUpdateWallpaperDownloads(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                updateDownloadsHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                updateDownloadsHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_updatewallpaperdownloads", e.getMessage(), 1, false, lifecycleState);
            }

            updateDownloadsTimer.setRunning(false);

        };

    }

    /**
     * Signed-out users are sent to SignInActivity, and unpublished or invalid wallpapers ignore
     * the click.
     */
    private void initializeInsertRemoveWallpaperUserFavorite() {

        try {

            if (session.isSignedIn()) {

                if (wallpaperParser.isValid(wallpaper) && wallpaper.isPublished()) {

                    // getInsertRemoveFavorite counts every successful insert and remove. Example:
                    // with a limit of 10, a click at count 9 succeeds and makes it 10, and the
                    // next click shows error_toomanyactions; privileged sessions skip this limit.
                    if ((wallpaper.getInsertRemoveFavorite() >= getResources().getInteger(R.integer.favoritelike_limit)) && (!session.isPrivileged())) {

                        if (BinaryUtility.isZeroOrOne(lifecycleState))
                            Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();

                    }
                    else {

                        // Only one favorite toggle at a time; a click while one runs shows
                        // error_severalactions.
                        if (!favoriteActionTimer.isRunning()) {

                            // Both insert and remove handlers are passed because the last toggle
                            // on this thread and timer may have been either kind.
                            ThreadHelper.stopThreads(WallpaperFullscreenActivity.this, favoriteActionThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteActionTimer);

                            // The icon flips at once to the expected state; the handler later
                            // redraws it from the model, which reverts it if the server refused.
                            if (wallpaper.isUserFavorite()) {

                                favoriteButton.setImageResource(R.drawable.favorite);
                                favoriteActionThread = new Thread(createRemoveFavoriteRunnable(wallpaper.getId()));

                            }

                            else {

                                favoriteButton.setImageResource(R.drawable.favorite_select);
                                favoriteActionThread = new Thread(createInsertFavoriteRunnable(wallpaper.getId()));

                            }

                            favoriteActionThread.start();

                        }
                        else {
                            if (BinaryUtility.isZeroOrOne(lifecycleState))
                                Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            }
            else
                startActivity(new Intent(WallpaperFullscreenActivity.this, SignInActivity.class));

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_insertremovewallpaperuserfavorite", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Builds the view-count worker for one id, reporting to viewsHandler.
     */
    private Runnable createUpdateViewsRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                viewsTimer.setRunning(true);

                if (runUpdateWallpaperViews(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runUpdateWallpaperViews(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                viewsHandler.sendMessage(msg);

            }
            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                viewsHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_updatewallpaperviews", e.getMessage(), 1, false, lifecycleState);
            }

            viewsTimer.setRunning(false);

        };

    }

    /**
     * Restores the favorite toggle count from cache; a non-numeric value throws in parseInt and is
     * logged, leaving the count unchanged.
     */
    private void initializeInsertRemoveWallpaperUserFavoriteInt(String jsonWallpaperUserFavoriteInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserFavoriteInt != null) && (!jsonWallpaperUserFavoriteInt.isEmpty()))
                wallpaper.setInsertRemoveFavorite(Integer.parseInt(jsonWallpaperUserFavoriteInt));

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_insertremovewallpaperuserfavoriteint", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Records the current user so checkLastSignInId can detect a later switch.
     */
    private void setLastSignInId() {

        try {

            if (session.isSignedIn())
                lastSignInId = session.getId();
            else
                lastSignInId = "";

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "set_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Same flow as the favorite toggle, applied to likes and guarded by likeActionTimer.
     */
    private void initializeInsertRemoveWallpaperUserLike() {

        try {

            if (session.isSignedIn()) {

                if (wallpaperParser.isValid(wallpaper) && wallpaper.isPublished()) {

                    // The like toggle count shares favoritelike_limit with favorites, counted
                    // separately per wallpaper.
                    if ((wallpaper.getInsertRemoveLike() >= getResources().getInteger(R.integer.favoritelike_limit)) && (!session.isPrivileged())) {

                        if (BinaryUtility.isZeroOrOne(lifecycleState))
                            Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();

                    }
                    else {

                        if (!likeActionTimer.isRunning()) {

                            ThreadHelper.stopThreads(WallpaperFullscreenActivity.this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionTimer);

                            // The icon flips before the request; the handler redraws it from
                            // isUserLike() once the reply arrives.
                            if (wallpaper.isUserLike()) {

                                likeButton.setImageResource(R.drawable.likes);
                                likeActionThread = new Thread(createRemoveLikeRunnable(wallpaper.getId()));

                            }

                            else {

                                likeButton.setImageResource(R.drawable.likes_select);
                                likeActionThread = new Thread(createInsertLikeRunnable(wallpaper.getId()));

                            }

                            likeActionThread.start();

                        }

                        else {
                            if (BinaryUtility.isZeroOrOne(lifecycleState))
                                Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            }
            else
                startActivity(new Intent(WallpaperFullscreenActivity.this, SignInActivity.class));

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_insertremovewallpaperuserlike", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Needs both the Uri and a non-empty file name; the "saved" toast still shows when
     * notifications are not allowed or are switched off in settings.
     */
    private void showDownloadWallpaperNotification(Uri downloadUri) {

        try {

            if ((downloadUri != null) && ((downloadFileName != null) && (!downloadFileName.isEmpty()))) {

                if (PermissionUtility.canPostNotifications(this)) {

                    if (settings.isNotificationEnabled()) {

                        NotificationData notification = new NotificationData();

                        notification.setTitle(downloadFileName);
                        notification.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.wallpaper) + ")");
                        notification.setLargeIcon(null);
                        notification.setWhen(System.currentTimeMillis());
                        notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        // Tapping the notification opens the saved image in a viewer, with read
                        // permission granted for its content Uri.
                        Intent contentIntent = new Intent();
                        contentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        contentIntent.setAction(Intent.ACTION_VIEW);
                        contentIntent.setDataAndType(downloadUri, "image/*");

                        notification.setContentIntent(contentIntent);
                        notification.setShowActions(false);
                        // The millisecond clock narrowed to int keeps its low 32 bits, so
                        // downloads made at different times get different ids under the shared
                        // summary id.
                        notification.setNotificationId((int)System.currentTimeMillis());
                        notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                        notificationHelper.showNotification(notification, downloadUri);

                    }

                }

                if (BinaryUtility.isZeroOrOne(lifecycleState))
                    Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "show_downloadwallpapernotification", e.getMessage(), 2, false, lifecycleState);
        }

    }

    /**
     * Restores the like toggle count from cache; a bad value is logged and leaves the count
     * unchanged.
     */
    private void initializeInsertRemoveWallpaperUserLikeInt(String jsonWallpaperUserLikeInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserLikeInt != null) && (!jsonWallpaperUserLikeInt.isEmpty()))
                wallpaper.setInsertRemoveLike(Integer.parseInt(jsonWallpaperUserLikeInt));

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_insertremovewallpaperuserlikeint", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Shown when the wallpaper has downloads disabled and the session is not privileged; used by
     * both set and download.
     */
    private void showSetDownloadWallpaperDisabledDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                AlertDialog.Builder dialog;

                // The dialog style follows the app's dark-theme setting.
                if (settings.isDarkTheme())
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);

                else
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                dialog.setTitle(getResources().getString(R.string.setdownloaddisabled_title));
                dialog.setMessage(getResources().getString(R.string.setdownloaddisabled_message));

                dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {

                    try {
                        dialogInterface.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }

                });

                dialog.show();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "show_setdownloadwallpaperdisableddialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shown when this user's set and download count for the wallpaper has reached
     * setdownload_limit and the session is not privileged.
     */
    private void showSetDownloadWallpaperDuplicateDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                AlertDialog.Builder dialog;

                if (settings.isDarkTheme())
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);

                else
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                dialog.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                dialog.setMessage(getResources().getString(R.string.setdownloadduplicate_message));

                dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {

                    try {
                        dialogInterface.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }

                });

                dialog.show();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "show_setdownloadwallpaperduplicatedialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Restores the set and download count from cache; a bad value is logged and leaves the count
     * unchanged.
     */
    private void initializeSetDownloadWallpaperInt(String jsonWallpaperSetDownloadInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperSetDownloadInt != null) && (!jsonWallpaperSetDownloadInt.isEmpty()))
                wallpaper.setSetDownload(Integer.parseInt(jsonWallpaperSetDownloadInt));

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_setdownloadwallpaperint", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * With interstitial true it explains the credit limit and is raised when setting a pro
     * wallpaper without a premium credit; with false it is the premium notice for downloading a
     * pro wallpaper. Both offer the purchase screen.
     */
    private void showSetDownloadWallpaperLimitDialog(boolean interstitial) {

        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {

                AlertDialog.Builder dialog;

                if (settings.isDarkTheme())
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);

                else
                    dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                if (interstitial) {
                    dialog.setTitle(getResources().getString(R.string.wallpapercounterlimit_title));
                    dialog.setMessage(getResources().getString(R.string.wallpapercounterlimit_message));
                }
                else {
                    dialog.setTitle(getResources().getString(R.string.premium));
                    dialog.setMessage(getResources().getString(R.string.purchase_limit));
                }

                dialog.setPositiveButton(getResources().getString(R.string.purchase), (dialogInterface, i) -> {

                    try {

                        startActivity(new Intent(WallpaperFullscreenActivity.this, InAppBillingActivity.class));
                        dialogInterface.dismiss();

                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }

                });

                dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {

                    try {
                        dialogInterface.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }

                });

                dialog.show();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "show_setdownloadwallpapervendorlimitdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Checks in order: download enabled, count below setdownload_limit, then premium, a free
     * wallpaper or a premium credit; the first failing check picks the dialog. Privileged sessions
     * pass the first two checks, and no ad is shown on this path.
     */
    private void initializeSetWallpaper() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                if ((wallpaper.isDownloadEnabled()) || (session.isPrivileged())) {

                    if ((wallpaper.getSetDownload() < getResources().getInteger(R.integer.setdownload_limit)) || (session.isPrivileged())) {

                        if ((adFree.isPremium()) || (!wallpaper.isPro())  || (wallpaperCounter.hasPremiumCredit())) {

                            // Kept for the result callback; updateSetDownloadWallpaper applies it
                            // only if that wallpaper is still shown when the result arrives.
                            pendingWallpaperId = wallpaper.getId();

                            Bundle data = wallpaperParser.toBundle(wallpaper);

                            Intent intent = new Intent(this, WallpaperSetActivity.class);
                            intent.putExtras(data);

                            if (touchImage != null) {

                                // The wallpaper id is the transition name, pairing touchImage with
                                // the view of the same name on the set screen.
                                androidx.core.app.ActivityOptionsCompat transitionOptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(WallpaperFullscreenActivity.this, touchImage, wallpaper.getId());
                                setWallpaperLauncher.launch(intent, transitionOptions);

                            }
                            else
                                setWallpaperLauncher.launch(intent);

                        }
                        else
                            showSetDownloadWallpaperLimitDialog(true);

                    }
                    else
                        showSetDownloadWallpaperDuplicateDialog();

                }
                else
                    showSetDownloadWallpaperDisabledDialog();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_setwallpaper", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Writes the favorite toggle count; the reader accepts it only within insertremove_refresh of
     * this write, so after that window the cached count is no longer restored.
     */
    private void updateCacheInsertRemoveWallpaperUserFavorite(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key), String.valueOf(wallpaper.getInsertRemoveFavorite()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cacheinsertremovewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds helpers, then views, then state, and calls checkIntent near the end because
     * checkIntent reaches the pager, the timers, the session and the buttons through
     * initializeWallpaper.
     */
    private void initializeVar() {

        try {

            settings = new SettingsPreferences(this);
            adFree = new Premium(this);
            session = new SignInManager(this);
            networkClient = new RequestService(this);
            wallpaperParser = new WallpaperUtility(this);
            analyticsHelper = new AnalyticsHelper(this);
            homescreenCardParser = new HomescreenUtility(this);
            userUtility = new UserUtility(this, session);
            notificationHelper = new NotificationUtility(this);
            progressDialog = new ProgressDialog(this, settings);
            primaryAd = new AdsManager(this);
            secondaryAd = new AdsManager(this);

            // Same value that onStart and onResume set, so dialogs raised during creation follow
            // the same rule as later ones.
            lifecycleState = 0;
            transitionStarted = false;

            delayHandler = new Handler(Looper.getMainLooper());

            Toolbar toolbar = findViewById(R.id.toolbar_fullscreenwallpaper);
            setSupportActionBar(toolbar);
            setTitle("");

            if (getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

            }

            viewPager = findViewById(R.id.viewpager_fullscreenwallpaper);
            rootLayout = findViewById(R.id.relativelayout_fullscreenwallpaper);
            setButton = findViewById(R.id.imageviewset_fullscreenwallpaper);
            downloadButton = findViewById(R.id.imageviewdownload_fullscreenwallpaper);
            homescreensButton = findViewById(R.id.imageviewhomescreens_fullscreenwallpaper);
            favoriteButton = findViewById(R.id.imageviewfavorite_fullscreenwallpaper);
            likeButton = findViewById(R.id.imageviewlike_fullscreenwallpaper);

            // No restored index yet; onRestoreInstanceState sets one if state was saved.
            pendingViewPagerItem = -1;

            touchImage = null;

            initializeThread = null;
            initializeTimer = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            // Taken before any fetch so the first resumeThreads does not treat the current user as
            // a switch.
            setLastSignInId();

            refreshTimes = new WallpaperRefresh(this);
            interstitialAds = new InterstitialRewardedCounter(this);
            wallpaperCounter = new WallpaperCounter(this);
            userRefresh = new UserRefresh(this);
            homescreenRefresh = new HomescreenRefresh(this);

            // Reads the extras and shows the first wallpaper; if that fails, the activity finishes
            // from inside checkIntent.
            checkIntent();

            // Created after checkIntent, since nothing on that path reads the homescreen counter;
            // resumeThreads and the homescreen button use it later.
            homescreenAdCounter = new IntentCounter(this);

            new ScreenTracker(this).trackScreen("WallpaperFullscreenActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private void updateCacheInsertRemoveWallpaperUserLike(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key), String.valueOf(wallpaper.getInsertRemoveLike()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Replaces the adapter instead of notifying it, then looks up the shown wallpaper by id,
     * because a reload may have moved it. Example: shown at index 3 and now at 5, the pager jumps
     * to 5 without animation; if it is gone, index 3 is kept.
     */
    private void initializeViewPager() {

        try {

            if ((wallpapers != null) && (!wallpapers.isEmpty())) {

                int currentViewPagerItem = viewPager.getCurrentItem();
                WallpaperFullscreenAdapter adapter = new WallpaperFullscreenAdapter(wallpapers, WallpaperFullscreenActivity.this);
                viewPager.setAdapter(adapter);

                for (int i = 0; i < wallpapers.size(); i++) {

                    Wallpaper adapterWallpaper = (Wallpaper)wallpapers.get(i);

                    if (wallpaperParser.isValid(adapterWallpaper) && adapterWallpaper.getId().equals(wallpaper.getId())) {

                        viewPager.setCurrentItem(i, false);
                        // Returning here skips the fallback to the previous index below.
                        return;

                    }

                }

                viewPager.setCurrentItem(currentViewPagerItem, false);

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_viewpager", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Writes the set and download count that initializeCacheSetDownloadWallpaper restores within
     * setdownload_refresh.
     */
    private void updateCacheSetDownloadWallpaper(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key), String.valueOf(wallpaper.getSetDownload()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachesetdownloadwallpaper", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * clearPendingThreads stops the per-wallpaper threads first and resumes fetching at the end;
     * forceWallpaperRefresh takes the wallpaper from the pager, preferring a restored index.
     * checkIntent passes false for both, since its wallpaper comes from the intent and onResume
     * resumes afterwards.
     */
    final void initializeWallpaper(boolean clearPendingThreads, boolean forceWallpaperRefresh) {

        try {

            if (clearPendingThreads)
                destroyThreads(false);

            if (forceWallpaperRefresh) {

                if (pendingViewPagerItem != -1) {
                    wallpaper = getWallpaper(pendingViewPagerItem);
                    pendingViewPagerItem = -1;
                }
                else
                    wallpaper = getWallpaper(viewPager.getCurrentItem());

            }

            if (wallpaperParser.isValid(wallpaper)) {

                // Buttons are drawn from the in-memory wallpaper first; the cache readers below
                // redraw them when they apply newer values.
                initializeWallpaperHomescreensLayout();
                initializeWallpaperUserFavoriteLayout();
                initializeWallpaperUserLikeLayout();

                // Must exist before the initializeCache calls below, which all read through it.
                wallpaperCache = new WallpaperCardCache(WallpaperFullscreenActivity.this, wallpaper.getId(), session);

                // Seeded with the list reload time, so only a wallpaper cache entry written after
                // that list was loaded replaces the list's copy.
                cacheTimer = new RefreshState();
                cacheTimer.setRefresh(initializeTimer.getRefresh());

                // New timers and null threads discard the previous wallpaper's stamps; the cache
                // readers below may then stamp them from cached data.
                homescreensThread = null;
                homescreensTimer = new RefreshState();

                homescreenCardData = null;
                homescreenSingleThread = null;
                homescreenSingleTimer = new RefreshState();

                favoriteThread = null;
                favoriteTimer = new RefreshState();

                favoriteActionThread = null;
                favoriteActionTimer = new RefreshState();

                likeThread = null;
                likeTimer = new RefreshState();

                likeActionThread = null;
                likeActionTimer = new RefreshState();

                likesThread = null;
                likesTimer = new RefreshState();

                viewsThread = null;
                viewsTimer = new RefreshState();

                // Cleared so a set result still pending for the previous wallpaper no longer
                // counts.
                pendingWallpaperId = "";

                downloadFileName = "";
                downloadUri = null;
                downloadThread = null;
                updateDownloadsThread = null;

                updateDownloadsTimer = new RefreshState();

                homescreenIntent = null;

                // Runs first because it may replace the wallpaper's fields that the later readers
                // check against by id.
                initializeCacheWallpaper();
                initializeCacheWallpaperHomescreens();
                initializeCacheWallpaperHomescreenSingle();

                initializeCacheWallpaperUserView();
                initializeCacheWallpaperUserFavorite();
                initializeCacheInsertRemoveWallpaperUserFavorite();

                initializeCacheWallpaperUserLike();
                initializeCacheInsertRemoveWallpaperUserLike();
                initializeCacheWallpaperLikes();

                initializeCacheSetDownloadWallpaper();

                // The background behind the image takes the wallpaper's own colour.
                rootLayout.setBackgroundColor(wallpaper.getColor());

                // Counts a view unless the flag is already set or a view call is running.
                updateWallpaperViews();

            }

            if (clearPendingThreads)
                resumeThreads();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaper", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Replaces wallpapers with a new list parsed from the array, one Wallpaper per object. An
     * empty array gives an empty list and still returns true; initializeViewPager then leaves the
     * pager as it was.
     */
    private boolean initializeWallpaperAdapterJsonArray(String jsonWallpaperAdapterArray) {

        try {

            if ((jsonWallpaperAdapterArray != null) && (!jsonWallpaperAdapterArray.isEmpty())) {

                JSONArray jsonArray = new JSONArray(jsonWallpaperAdapterArray);

                wallpapers = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Wallpaper adapterWallpaper = wallpaperParser.fromJson(jsonObject, null);
                    wallpapers.add(adapterWallpaper);

                }

                return true;

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperadapterjsonarray", e.getMessage(), 1, true, lifecycleState);
        }

        return false;

    }

    /**
     * Serialises the whole in-memory list; used after load-more because that reply held only the
     * new page.
     */
    private void updateCacheWallpaperAdapter() {

        try {

            if (wallpapers != null) {

                JSONArray wallpapersJsonArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++) {

                    Wallpaper adapterWallpaper = (Wallpaper) wallpapers.get(i);
                    JSONObject jsonObject = wallpaperParser.toJson(adapterWallpaper);
                    wallpapersJsonArray.put(jsonObject);

                }

                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(WallpaperFullscreenActivity.this, wallpaperRequest.getCacheFile());
                timestampedPreferences.setValue(wallpaperRequest.getCacheKey(), wallpapersJsonArray.toString());

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Keeps only the first card of the array; an empty array throws in getJSONObject(0), which is
     * logged and returns false.
     */
    private boolean initializeWallpaperHomescreenSingleJsonArray(String jsonHomescreenSingle, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonHomescreenSingle != null) && (!jsonHomescreenSingle.isEmpty())) {

                JSONArray jsonArray = new JSONArray(jsonHomescreenSingle);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                homescreenCardData = homescreenCardParser.fromJson(jsonObject, null);

                return true;

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperhomescreensinglejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Stores a full reload reply as received, since a reload reply is already the whole list.
     */
    private void updateCacheWallpaperAdapter(String jsonWallpaperAdapter) {

        try {

            if ((jsonWallpaperAdapter != null) && (!jsonWallpaperAdapter.isEmpty())) {

                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(WallpaperFullscreenActivity.this, wallpaperRequest.getCacheFile());
                timestampedPreferences.setValue(wallpaperRequest.getCacheKey(), jsonWallpaperAdapter);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * The response must be numeric and becomes the homescreen count stored through
     * setHomescreenCount. A non-numeric response returns false and leaves the count unchanged.
     */
    private boolean initializeWallpaperHomescreensInt(String jsonWallpaperHomescreens, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperHomescreens != null) && (!jsonWallpaperHomescreens.isEmpty())) {

                // Only a reply that networkClient.isSuccessCode accepts is parsed; one it accepts
                // that is not an integer throws in parseInt and is logged.
                if (networkClient.isSuccessCode(jsonWallpaperHomescreens)) {

                    wallpaper.setHomescreenCount(Integer.parseInt(jsonWallpaperHomescreens));
                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperhomescreensint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Stores the count reply as received under the homescreens key, which gives it a new
     * timestamp.
     */
    private void updateCacheWallpaperHomescreens(String jsonWallpaperHomescreens, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperHomescreens != null) && (!jsonWallpaperHomescreens.isEmpty())) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), jsonWallpaperHomescreens);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperhomescreens", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Visibility tracks only the count, never whether the single card has loaded.
     */
    private void initializeWallpaperHomescreensLayout() {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getHomescreenCount() > 0)
                homescreensButton.setVisibility(View.VISIBLE);

            else
                homescreensButton.setVisibility(View.GONE);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperhomescreenslayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Stores the single-card reply as received so the card can be restored before the next fetch.
     */
    private void updateCacheWallpaperHomescreenSingle(String jsonHomescreenSingle, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonHomescreenSingle != null) && (!jsonHomescreenSingle.isEmpty())) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key), jsonHomescreenSingle);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperhomescreensingle", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Passes the current wallpaper as the second argument of fromJson, unlike the list parsers,
     * which pass null.
     */
    private boolean initializeWallpaperJsonArray(String jsonWallpaper) {

        try {

            if ((jsonWallpaper != null) && (!jsonWallpaper.isEmpty())) {

                JSONArray jsonArray = new JSONArray(jsonWallpaper);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                wallpaper = wallpaperParser.fromJson(jsonObject, wallpaper);

                return true;

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Writes the in-memory count after a local change; the overload taking the reply text stores
     * the server's count as received.
     */
    private void updateCacheWallpaperLikes(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), String.valueOf(wallpaper.getLikes()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperlikes", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Sets the like count from the reply only after isSuccessCode accepts it.
     */
    private boolean initializeWallpaperLikesInt(String jsonLikes, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonLikes != null) && (!jsonLikes.isEmpty())) {

                if (networkClient.isSuccessCode(jsonLikes)) {

                    wallpaper.setLikes(Integer.parseInt(jsonLikes));
                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperlikesint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Stores the server's like count text under the likes key.
     */
    private void updateCacheWallpaperLikes(String jsonLikes, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonLikes != null) && (!jsonLikes.isEmpty())) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), jsonLikes);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperlikes", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Stores the server's favorite flag, an integer, through setUserFavoriteInt once isSuccessCode
     * accepts the reply.
     */
    private boolean initializeWallpaperUserFavoriteInt(String jsonWallpaperUserFavoriteInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserFavoriteInt != null) && (!jsonWallpaperUserFavoriteInt.isEmpty())) {

                if (networkClient.isSuccessCode(jsonWallpaperUserFavoriteInt)) {

                    wallpaper.setUserFavoriteInt(Integer.parseInt(jsonWallpaperUserFavoriteInt));
                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperuserfavoriteint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Caches the signed-in user as the only liker in a one-element array; callers do this only
     * when the like count is exactly 1 and that like is this user's.
     */
    private void updateCacheWallpaperLikeSingle(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    User user = userUtility.getSignInUser();
                    JSONObject jsonObject = userUtility.toJson(user);

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);

                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercardlikesingle_key), jsonArray.toString());

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperlikesingle", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Selected icon only for a valid wallpaper the user has favorited; any other state shows the
     * plain icon.
     */
    private void initializeWallpaperUserFavoriteLayout() {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.isUserFavorite())
                favoriteButton.setImageResource(R.drawable.favorite_select);

            else
                favoriteButton.setImageResource(R.drawable.favorite);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperuserfavoritelayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Writes the model's integer favorite flag after a local insert or remove.
     */
    private void updateCacheWallpaperUserFavorite(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key), String.valueOf(wallpaper.getUserFavoriteInt()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Stores the server's like flag through setUserLikeInt once isSuccessCode accepts the reply.
     */
    private boolean initializeWallpaperUserLikeInt(String jsonWallpaperUserLikeInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserLikeInt != null) && (!jsonWallpaperUserLikeInt.isEmpty())) {

                if (networkClient.isSuccessCode(jsonWallpaperUserLikeInt)) {

                    wallpaper.setUserLikeInt(Integer.parseInt(jsonWallpaperUserLikeInt));
                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperuserlikeint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Stores the favorite check reply as received.
     */
    private void updateCacheWallpaperUserFavorite(String jsonWallpaperUserFavorite, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserFavorite != null) && (!jsonWallpaperUserFavorite.isEmpty())) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key), jsonWallpaperUserFavorite);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Selected icon only for a valid wallpaper the user likes.
     */
    private void initializeWallpaperUserLikeLayout() {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.isUserLike())
                likeButton.setImageResource(R.drawable.likes_select);

            else
                likeButton.setImageResource(R.drawable.likes);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperuserlikelayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Writes the model's integer like flag after a local insert or remove.
     */
    private void updateCacheWallpaperUserLike(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key), String.valueOf(wallpaper.getUserLikeInt()));

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Any cached number above booleantype_false marks the wallpaper viewed;
     * updateCacheWallpaperUserView writes booleantype_true.
     */
    private void initializeWallpaperUserViewInt(String jsonWallpaperUserViewInt, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserViewInt != null) && (!jsonWallpaperUserViewInt.isEmpty()))
                wallpaper.setUserView(Integer.parseInt(jsonWallpaperUserViewInt) > getResources().getInteger(R.integer.booleantype_false));

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_wallpaperuserviewint", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Stores the like check reply as received.
     */
    private void updateCacheWallpaperUserLike(String jsonWallpaperUserLike, String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId) && (jsonWallpaperUserLike != null) && (!jsonWallpaperUserLike.isEmpty())) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key), jsonWallpaperUserLike);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Preloads the download ad only when one is due by the same test initializeDownloadWallpaper
     * applies and none is ready, so premium users fetch no ad.
     */
    private void loadInterstitialRewardedPrimary() {

        try {

            if (wallpaperParser.isValid(wallpaper) && !adFree.isPremium() && (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && wallpaperCounter.needsAd(wallpaper.isPro()))) && (!primaryAd.isAdReady()))
                primaryAd.loadInterstitialRewarded();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "load_interstitialrewardedprimary", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Writes booleantype_true; its timestamp starts the views_refresh window read by
     * initializeCacheWallpaperUserView.
     */
    private void updateCacheWallpaperUserView(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null)
                    timestampedPreferences.setValue(getResources().getString(R.string.sharedpreferences_wallpapercarduserview_key), String.valueOf(getResources().getInteger(R.integer.booleantype_true)));


            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaperuserview", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Same preload rule for the homescreen ad, keyed on homescreenAdCounter instead of
     * wallpaperCounter, and independent of the shown wallpaper.
     */
    private void loadInterstitialRewardedSecondary() {

        try {

            if ((!adFree.isPremium()) && (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && homescreenAdCounter.needsAd())) && (!secondaryAd.isAdReady()))
                secondaryAd.loadInterstitialRewarded();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "load_interstitialrewardedsecondary", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Runs on the main thread after a set or download succeeded: raises the local count toward
     * setdownload_limit, spends a credit, tells the server and may add a like.
     */
    private void updateSetDownloadWallpaper(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                // Example: count 2 becomes 3 and is cached, so with a limit of 3 the next set or
                // download shows the duplicate dialog.
                int newDownloadInt = wallpaper.getSetDownload() + 1;

                wallpaper.setSetDownload(newDownloadInt);
                updateCacheSetDownloadWallpaper(wallpaperId);

                if (!adFree.isPremium()) {

                    // Non-premium users get the skip flag set back to false and spend one credit
                    // of the wallpaper's tier.
                    interstitialAds.setSkipNext(false);

                    if (wallpaper.isPro())
                        wallpaperCounter.usePremiumCredit();
                    else
                        wallpaperCounter.useFreeCredit();

                }

                // If a server update is already running, no second one is started for this set or
                // download.
                if (!updateDownloadsTimer.isRunning()) {

                    ThreadHelper.stopThread(WallpaperFullscreenActivity.this, updateDownloadsThread, updateDownloadsHandler, updateDownloadsTimer);
                    updateDownloadsThread = new Thread(createUpdateDownloadsRunnable(wallpaperId));
                    updateDownloadsThread.start();

                }

                // a download or set also likes the wallpaper for the signed-in user
                if (session.isSignedIn() && !wallpaperParser.isAuthor(wallpaper, session) && wallpaper.isPublished() && ((wallpaper.getInsertRemoveLike() < getResources().getInteger(R.integer.favoritelike_limit)) || (session.isPrivileged()))) {

                    if (!likeActionTimer.isRunning()) {

                        // Only adds a like; an existing like is left in place.
                        if (!wallpaper.isUserLike()) {

                            likeButton.setImageResource(R.drawable.likes_select);
                            ThreadHelper.stopThreads(WallpaperFullscreenActivity.this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionTimer);

                            likeActionThread = new Thread(createInsertLikeRunnable(wallpaperId));
                            likeActionThread.start();

                        }

                    }

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_setdownloadwallpaper", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Sends at most one view call at a time, and none once the view flag is set, whether by the
     * server this session or by the cache within views_refresh.
     */
    private void updateWallpaperViews() {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.isPublished() && !wallpaper.isUserView() && !viewsTimer.isRunning()) {

                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, viewsThread, viewsHandler, viewsTimer);

                viewsThread = new Thread(createUpdateViewsRunnable(wallpaper.getId()));
                viewsThread.start();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_wallpaperviews", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Appends each valid item whose id is not yet listed; on the first repeated id it flags
     * duplicate and returns false, keeping items appended before it. Example: ids A,B,C and reply
     * C,D add nothing and flag duplicate; reply D,E appends both.
     */
    private boolean loadMoreWallpaperAdapterJsonArray(String jsonWallpaper) {

        try {

            if ((wallpapers != null) && (jsonWallpaper != null) && (!jsonWallpaper.isEmpty())) {

                JSONArray jsonArray = new JSONArray(jsonWallpaper);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Wallpaper downloadedWallpaper = wallpaperParser.fromJson(jsonObject, null);

                    // Items that fail isValid are skipped rather than appended.
                    if (wallpaperParser.isValid(downloadedWallpaper)) {

                        for (int j = 0; j < wallpapers.size(); j++) {

                            Wallpaper existingWallpaper = (Wallpaper) wallpapers.get(j);

                            if (wallpaperParser.isValid(existingWallpaper) && existingWallpaper.getId().equals(downloadedWallpaper.getId()))
                                loadMoreState.setDuplicate(true);

                        }

                        if (loadMoreState.isDuplicate())
                            return false;
                        else
                            wallpapers.add(downloadedWallpaper);

                    }

                }

                return true;

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "loadmore_wallpaperadapterjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Called from onResume, from initializeWallpaper after clearing threads, and from handlers
     * whose result came back for another wallpaper; it starts each per-wallpaper fetch that is
     * idle and stale.
     */
    private void resumeThreads() {

        try {

            // On a user switch checkLastSignInId has already reinitialised and resumed, so this
            // pass stops here.
            if (checkLastSignInId()) {

                // Without a valid wallpaper nothing can be shown, so the else branch finishes the
                // screen.
                if (wallpaperParser.isValid(wallpaper)) {

                    wallpaperCache.refresh(wallpaper.getId());

                    // Stale means older than serverurl_refresh or older than the wallpaper,
                    // homescreen-edit or user stamp. Example: fetched 30 s ago with a 60 s window
                    // is fresh, but an edit stamp set 10 s ago is newer, so the fetch runs.
                    if (!homescreensTimer.isRunning() && (((System.currentTimeMillis() - homescreensTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > homescreensTimer.getRefresh()) || (homescreenRefresh.getLastEditRefresh() > homescreensTimer.getRefresh()) || (userRefresh.getLastRefresh() > homescreensTimer.getRefresh()))) {

                        ThreadHelper.stopThread(WallpaperFullscreenActivity.this, homescreensThread, homescreensHandler, homescreensTimer);
                        homescreensThread = new Thread(createHomescreensRunnable(wallpaper.getId()));
                        homescreensThread.start();

                    }

                    // Also starts here when the count restored from cache is already 1, without
                    // waiting for the count fetch.
                    if ((wallpaper.getHomescreenCount() == 1) && (!homescreenSingleTimer.isRunning()) && (((System.currentTimeMillis() - homescreenSingleTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > homescreenSingleTimer.getRefresh()) || (homescreenRefresh.getLastEditRefresh() > homescreenSingleTimer.getRefresh()) || (userRefresh.getLastRefresh() > homescreenSingleTimer.getRefresh()))) {

                        ThreadHelper.stopThread(WallpaperFullscreenActivity.this, homescreenSingleThread, homescreenSingleHandler, homescreenSingleTimer);
                        homescreenSingleThread = new Thread(createHomescreenSingleRunnable(wallpaper.getId()));
                        homescreenSingleThread.start();

                    }

                    // Favorite, like and like-count state exist only for published wallpapers, and
                    // the user's own favorite and like also need a session.
                    if (wallpaper.isPublished()) {

                        if (session.isSignedIn()) {

                            if (!favoriteTimer.isRunning() && (((System.currentTimeMillis() - favoriteTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > favoriteTimer.getRefresh()) || (refreshTimes.getFavoriteRefresh() > favoriteTimer.getRefresh()))) {

                                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, favoriteThread, favoriteHandler, favoriteTimer);
                                favoriteThread = new Thread(createFavoriteRunnable(wallpaper.getId()));
                                favoriteThread.start();

                            }

                            if (!likeTimer.isRunning() && (((System.currentTimeMillis() - likeTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > likeTimer.getRefresh()) || (refreshTimes.getLikeRefresh() > likeTimer.getRefresh()))) {

                                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, likeThread, likeHandler, likeTimer);
                                likeThread = new Thread(createUserLikeRunnable(wallpaper.getId()));
                                likeThread.start();

                            }

                        }

                        // The like count also refetches when userRefresh's like or last stamp is
                        // newer than likesTimer.
                        if (!likesTimer.isRunning() && (((System.currentTimeMillis() - likesTimer.getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > likesTimer.getRefresh()) || (refreshTimes.getLikeRefresh() > likesTimer.getRefresh()) || (userRefresh.getLikeRefresh() > likesTimer.getRefresh()) || (userRefresh.getLastRefresh() > likesTimer.getRefresh()))) {

                            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, likesThread, likesHandler, likesTimer);
                            likesThread = new Thread(createLikesRunnable(wallpaper.getId()));
                            likesThread.start();

                        }

                    }

                    // Ads are preloaded on each pass so a later click can show one at once.
                    loadInterstitialRewardedPrimary();

                    loadInterstitialRewardedSecondary();

                }

                else
                    finishSetResult();

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Runs on downloadThread. Saves the full image into shared Pictures through MediaStore under a
     * name not yet used there, returning true only after every byte is written and flushed.
     */
    private boolean runDownloadWallpaper(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                // The thumbnail URL only has to be present; the bytes come from getUrl().
                if ((wallpaper.getUrl() != null) && (!wallpaper.getUrl().isEmpty()) && (wallpaper.getThumbUrl() != null) && (!wallpaper.getThumbUrl().isEmpty())) {

                    // Example: ".../w/sunset.jpg" gives filename "sunset" and extension ".jpg". A
                    // URL without a dot makes lastIndexOf return -1, substring throws, and the
                    // outer catch returns false.
                    String filename = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("/") + 1, wallpaper.getUrl().lastIndexOf("."));
                    String extension = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("."));
                    downloadFileName = filename + extension;

                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DISPLAY_NAME + " = ? ", new String[]{downloadFileName}, null);

                    // append a counter until the file name is not yet in the gallery
                    if ((cursor != null) && (cursor.moveToFirst())) {

                        // Example: with sunset.jpg and sunset(1).jpg already present, the loop
                        // tries sunset(1).jpg, then sunset(2).jpg, which is free.
                        int fileLastIndex = 1;

                        do {

                            downloadFileName = filename + "(" + fileLastIndex + ")" + extension;

                            cursor.close();
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DISPLAY_NAME + " = ? ", new String[]{downloadFileName}, null);

                            fileLastIndex++;

                        }
                        while ((cursor != null) && (cursor.moveToFirst()));

                    }

                    if (cursor != null)
                        cursor.close();

                    long currentTimestamp = System.currentTimeMillis();

                    ContentValues contentValues = new ContentValues();

                    contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, downloadFileName);
                    contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, getResources().getString(R.string.app_name));
                    // The MIME type is guessed from the extension, for example image/jpeg for
                    // ".jpg".
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(downloadFileName));
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTimestamp);
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTimestamp);
                    // RELATIVE_PATH places the file under the shared Pictures directory.
                    contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // The entry exists before any bytes are written, so a failure below deletes
                    // it.
                    downloadUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    try (OutputStream outputStream = getContentResolver().openOutputStream(downloadUri)) {

                        if (outputStream != null) {

                            URL url = new URL(wallpaper.getUrl());

                            URLConnection connection = url.openConnection();
                            connection.connect();

                            try (InputStream inputStream = new BufferedInputStream(connection.getInputStream())) {

                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                byte[] data = new byte[1024];
                                int count;

                                while ((count = inputStream.read(data)) != -1)
                                    outputStream.write(data, 0, count);

                            }

                            outputStream.flush();

                            return true;

                        }

                    }
                    catch (Exception e) {

                        // Removes the half-written entry so neither the retry nor the gallery sees
                        // a partial file, then rethrows to the outer catch, which logs and returns
                        // false.
                        if (downloadUri != null)
                            getContentResolver().delete(downloadUri, null, null);

                        throw e;

                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_downloadwallpaper", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Refetches the list from the start, asking for at least one page and at least as many items
     * as are loaded. Example: with a page of 20, 35 loaded items ask for 35 and 10 ask for 20.
     */
    private boolean runInitializeWallpaperAdapter() {

        try {

            int wallpapersLimit;

            if ((wallpapers != null) && (wallpapers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)))
                wallpapersLimit = wallpapers.size();
            else
                wallpapersLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // Cloned so the limit parameter is not added to the caller's request.
            ArrayList requestParams = wallpaperRequest.clone().getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(wallpapersLimit)));

            String jsonWallpaperAdapter = networkClient.executeRequest(requestParams, true);

            if ((jsonWallpaperAdapter != null) && (!jsonWallpaperAdapter.isEmpty()) && initializeWallpaperAdapterJsonArray(jsonWallpaperAdapter)) {

                // Cached only after it parsed, so a bad reply never replaces the cached list.
                updateCacheWallpaperAdapter(jsonWallpaperAdapter);

                return true;

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Asks how many homescreens use this wallpaper; success means the reply parsed as a count and
     * was cached.
     */
    private boolean runInitializeWallpaperHomescreens(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/check_wallpaperhomescreen"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonWallpaperHomescreens = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonWallpaperHomescreens != null) && (!jsonWallpaperHomescreens.isEmpty()) && initializeWallpaperHomescreensInt(jsonWallpaperHomescreens, wallpaperId)) {

                    updateCacheWallpaperHomescreens(jsonWallpaperHomescreens, wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperhomescreens", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    private boolean runInitializeWallpaperHomescreenSingle(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                // Counts other than 1 need no card, so the old card is dropped and success
                // reported without a request.
                if (wallpaper.getHomescreenCount() != 1) {

                    homescreenCardData = null;
                    return true;

                }
                else {

                    RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                    builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_wallpaperhomescreen"));
                    builder.add(new RequestParam("wallpaper", wallpaperId));
                    // Only one card is requested, matching the single-homescreen case.
                    builder.add(new RequestParam("limit", String.valueOf(1)));

                    String jsonHomescreenSingle = networkClient.executeRequest(builder.getParams(), true);

                    if ((jsonHomescreenSingle != null) && (!jsonHomescreenSingle.isEmpty()) && initializeWallpaperHomescreenSingleJsonArray(jsonHomescreenSingle, wallpaperId)) {

                        updateCacheWallpaperHomescreenSingle(jsonHomescreenSingle, wallpaperId);

                        return true;

                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperhomescreensingle", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Fetches the like count and caches the reply once it parses.
     */
    private boolean runInitializeWallpaperLikes(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeswallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonLikes = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonLikes != null) && (!jsonLikes.isEmpty()) && initializeWallpaperLikesInt(jsonLikes, wallpaperId)) {

                    updateCacheWallpaperLikes(jsonLikes, wallpaperId);

                    // With exactly one like and that like being this user's, the signed-in user is
                    // cached as the single liker.
                    if ((wallpaper.getLikes() == 1) && (wallpaper.isUserLike()))
                        updateCacheWallpaperLikeSingle(wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperlikes", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Asks the server whether the signed-in user has favorited this wallpaper.
     */
    private boolean runInitializeWallpaperUserFavorite(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonWallpaperUserFavorite = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonWallpaperUserFavorite != null) && (!jsonWallpaperUserFavorite.isEmpty()) && initializeWallpaperUserFavoriteInt(jsonWallpaperUserFavorite, wallpaperId)) {

                    updateCacheWallpaperUserFavorite(jsonWallpaperUserFavorite, wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Missing extras or a missing "id" leave wallpaper unset, and the activity then finishes.
     */
    private void checkIntent() {

        try {

            Bundle data = getIntent().getExtras();

            if ((data != null) && (data.getString("id") != null)) {

                wallpaper = wallpaperParser.fromBundle(data);
                cacheTimer = new RefreshState();
                // The caller's stamp says how fresh the passed wallpaper is; only newer cached
                // copies replace it.
                cacheTimer.setRefresh(data.getLong("refresh"));

                wallpaperRequest = analyticsHelper.fromBundle(data);

            }

            if (wallpaperParser.isValid(wallpaper)) {

                // The pager starts with the passed wallpaper alone so something is shown before
                // the cached or fetched list.
                wallpapers = new ArrayList<>();
                wallpapers.add(wallpaper);

                initializeCacheWallpaperAdapter();
                initializeViewPager();
                initializeWallpaper(false, false);

            }

            else
                finishSetResult();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "check_intent", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Asks the server whether the signed-in user likes this wallpaper.
     */
    private boolean runInitializeWallpaperUserLike(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonWallpaperUserLike = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonWallpaperUserLike != null) && (!jsonWallpaperUserLike.isEmpty()) && initializeWallpaperUserLikeInt(jsonWallpaperUserLike, wallpaperId)) {

                    updateCacheWallpaperUserLike(jsonWallpaperUserLike, wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_initializewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Returns false after a user switch, having reinitialised the wallpaper for the new user; an
     * exception is logged and returns true.
     */
    private boolean checkLastSignInId() {

        try {

            String newSignInId;

            if (session.isSignedIn())
                newSignInId = session.getId();
            else
                newSignInId = "";

            if (!lastSignInId.equals(newSignInId)) {

                setLastSignInId();
                // Reinitialising also rebuilds wallpaperCache, which is keyed by session, so the
                // new user's cached flags are read.
                initializeWallpaper(true, true);
                return false;

            }

            return true;

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }

        return true;

    }

    /**
     * Adds the wallpaper to the user's favorites and mirrors the change in the model and cache.
     */
    private boolean runInsertWallpaperUserFavorite(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessResponse(jsonRequest)) {

                    wallpaper.setUserFavorite(true);
                    updateCacheWallpaperUserFavorite(wallpaperId);

                    TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                    if (timestampedPreferences != null) {

                        // Publishes the change through refreshTimes with the cache write time, so
                        // staleness checks comparing against getFavoriteRefresh see it.
                        long currentTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        refreshTimes.setFavoriteRefresh(currentTimestamp);

                    }

                    // Inserts and removes both raise the toggle count checked against
                    // favoritelike_limit.
                    int newFavoriteInt = wallpaper.getInsertRemoveFavorite() + 1;
                    wallpaper.setInsertRemoveFavorite(newFavoriteInt);

                    updateCacheInsertRemoveWallpaperUserFavorite(wallpaperId);

                    return true;

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_insertwallpaperuserfavorite", e.getMessage(), 2, false, lifecycleState);
        }

        return false;

    }

    /**
     * false stops only the per-wallpaper threads; true also stops the list reload and load-more,
     * as onDestroy needs.
     */
    private void destroyThreads(boolean clearAllThreads) {

        try {

            if (clearAllThreads) {

                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, initializeThread, adapterHandler, initializeTimer);
                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

            }

            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, homescreensThread, homescreensHandler, homescreensTimer);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, homescreenSingleThread, homescreenSingleHandler, homescreenSingleTimer);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, favoriteThread, favoriteHandler, favoriteTimer);
            ThreadHelper.stopThreads(WallpaperFullscreenActivity.this, favoriteActionThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteActionTimer);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, likeThread, likeHandler, likeTimer);
            ThreadHelper.stopThreads(WallpaperFullscreenActivity.this, likeActionThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionTimer);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, likesThread, likesHandler, likesTimer);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, viewsThread, viewsHandler, viewsTimer);
            // The download has no timer, so null is passed.
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, downloadThread, downloadHandler, null);
            ThreadHelper.stopThread(WallpaperFullscreenActivity.this, updateDownloadsThread, updateDownloadsHandler, updateDownloadsTimer);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private boolean runInsertWallpaperUserLike(String wallpaperId) {

        try {

            // Also requires isUserValid, since the request names the wallpaper's author as
            // "wallpaperuser".
            if (wallpaperParser.isValid(wallpaper) && wallpaperParser.isUserValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));
                builder.add(new RequestParam("wallpaperuser", wallpaper.getUser()));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessResponse(jsonRequest)) {

                    wallpaper.setUserLike(true);
                    updateCacheWallpaperUserLike(wallpaperId);

                    TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                    if (timestampedPreferences != null) {

                        long currentTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        // Publishes the like change through refreshTimes so other staleness checks
                        // can see it.
                        refreshTimes.setLikeRefresh(currentTimestamp);

                    }

                    // Example: 0 likes becomes 1, and as that single like is this user's, the
                    // signed-in user is cached as the only liker.
                    int newLikeInt = wallpaper.getLikes() + 1;
                    wallpaper.setLikes(newLikeInt);
                    updateCacheWallpaperLikes(wallpaperId);

                    if (wallpaper.getLikes() == 1)
                        updateCacheWallpaperLikeSingle(wallpaperId);

                    // Counts toward favoritelike_limit like a remove does.
                    newLikeInt = wallpaper.getInsertRemoveLike() + 1;
                    wallpaper.setInsertRemoveLike(newLikeInt);
                    updateCacheInsertRemoveWallpaperUserLike(wallpaperId);

                    return true;

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_insertwallpaperuserlike", e.getMessage(), 2, false, lifecycleState);
        }

        return false;

    }

    /**
     * Entry point once all gates have passed; the progress dialog shown here is closed by
     * downloadHandler.
     */
    private void downloadWallpaper() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                if (BinaryUtility.isZeroOrOne(lifecycleState))
                    progressDialog.show();

                // Any earlier download thread is stopped before this one starts.
                ThreadHelper.stopThread(WallpaperFullscreenActivity.this, downloadThread, downloadHandler, null);
                downloadThread = new Thread(createDownloadRunnable(wallpaper.getId()));
                downloadThread.start();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "download_wallpaper", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Asks for the page after the loaded items. Example: 40 loaded sends lastlimit=40 and limit
     * set to the page size.
     */
    private boolean runLoadMoreWallpaperAdapter() {

        try {

            if ((wallpapers != null) && (!wallpapers.isEmpty())) {

                ArrayList requestParams = wallpaperRequest.clone().getParams();
                requestParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonWallpaperAdapter = networkClient.executeRequest(requestParams, true);

                if ((jsonWallpaperAdapter != null) && (!jsonWallpaperAdapter.isEmpty()) && loadMoreWallpaperAdapterJsonArray(jsonWallpaperAdapter)) {

                    // The whole list is written back because the reply held only the new page.
                    updateCacheWallpaperAdapter();

                    return true;

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_loadmorewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Saves the wallpaper with its cacheTimer stamp and returns it in RESULT_OK with "refresh" and
     * the request's analytics extras; with no valid wallpaper it finishes without setting a
     * result.
     */
    private void finishSetResult() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                // A new cache object for the shown id is built here instead of reading the field.
                WallpaperCardCache wallpaperCache = new WallpaperCardCache(WallpaperFullscreenActivity.this, wallpaper.getId(), session);
                wallpaperCache.save(wallpaper, cacheTimer.getRefresh(), false);

                Intent intent = wallpaperParser.toIntent(wallpaper);
                intent.putExtra("refresh", cacheTimer.getRefresh());

                analyticsHelper.toIntent(wallpaperRequest, intent);
                setResult(RESULT_OK, intent);

            }

            FinishUtility.finishActivity(this);

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "finish_setresult", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Removes the favorite and mirrors the change in the model, the cache and refreshTimes.
     */
    private boolean runRemoveWallpaperUserFavorite(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoritewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessResponse(jsonRequest)) {

                    wallpaper.setUserFavorite(false);
                    updateCacheWallpaperUserFavorite(wallpaperId);

                    TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                    if (timestampedPreferences != null) {

                        long currentTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        refreshTimes.setFavoriteRefresh(currentTimestamp);

                    }

                    int newFavoriteInt = wallpaper.getInsertRemoveFavorite() + 1;
                    wallpaper.setInsertRemoveFavorite(newFavoriteInt);

                    updateCacheInsertRemoveWallpaperUserFavorite(wallpaperId);

                    return true;

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_removewallpaperuserfavorite", e.getMessage(), 2, false, lifecycleState);
        }

        return false;

    }

    /**
     * Returns the list item at the index, the current wallpaper when the list is empty, or null
     * when the index is out of range, after logging the exception.
     */
    private Wallpaper getWallpaper(int currentItem) {

        try {

            if ((wallpapers != null) && (!wallpapers.isEmpty())) {

                return (Wallpaper)wallpapers.get(currentItem);

            }

            return wallpaper;

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "get_wallpaper", e.getMessage(), 0, true, lifecycleState);
        }

        return null;

    }

    /**
     * Removes the like; the count drops by one and the single-liker entry is left as it is.
     */
    private boolean runRemoveWallpaperUserLike(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likewallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessResponse(jsonRequest)) {

                    wallpaper.setUserLike(false);
                    updateCacheWallpaperUserLike(wallpaperId);

                    TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                    if (timestampedPreferences != null) {

                        long currentTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        refreshTimes.setLikeRefresh(currentTimestamp);

                    }

                    int newLikeInt = wallpaper.getLikes() - 1;
                    wallpaper.setLikes(newLikeInt);
                    updateCacheWallpaperLikes(wallpaperId);

                    newLikeInt = wallpaper.getInsertRemoveLike() + 1;
                    wallpaper.setInsertRemoveLike(newLikeInt);
                    updateCacheInsertRemoveWallpaperUserLike(wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_removewallpaperuserlike", e.getMessage(), 2, false, lifecycleState);
        }

        return false;

    }

    /**
     * Restores the favorite toggle count only within insertremove_refresh of its last write;
     * outside that window the count stays as the wallpaper arrived.
     */
    private void initializeCacheInsertRemoveWallpaperUserFavorite() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperInsertRemoveUserFavorite = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));
                    long jsonWallpaperInsertRemoveUserFavoriteTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));

                    if ((jsonWallpaperInsertRemoveUserFavorite != null) && (!jsonWallpaperInsertRemoveUserFavorite.isEmpty()) && (jsonWallpaperInsertRemoveUserFavoriteTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))))
                        initializeInsertRemoveWallpaperUserFavoriteInt(jsonWallpaperInsertRemoveUserFavorite, wallpaper.getId());

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cacheinsertremovewallpaperuserfavorite", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Raises the server's download count; success is tested with isSuccessCode here, while the
     * view call uses isSuccessResponse.
     */
    private boolean runUpdateWallpaperDownloads(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/update_downloadswallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessCode(jsonRequest)) {

                    int newDownloadInt = wallpaper.getDownloads() + 1;
                    wallpaper.setDownloads(newDownloadInt);
                    // Saves the whole wallpaper so the new download count survives.
                    updateCacheWallpaper(wallpaperId);

                    return true;

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_updatewallpaperdownloads", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Restores the like toggle count only within insertremove_refresh of its last write.
     */
    private void initializeCacheInsertRemoveWallpaperUserLike() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperInsertRemoveUserLike = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));
                    long jsonWallpaperInsertRemoveUserLikeTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));

                    if ((jsonWallpaperInsertRemoveUserLike != null) && (!jsonWallpaperInsertRemoveUserLike.isEmpty()) && (jsonWallpaperInsertRemoveUserLikeTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))))
                        initializeInsertRemoveWallpaperUserLikeInt(jsonWallpaperInsertRemoveUserLike, wallpaper.getId());

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Reports one view to the server and records it locally.
     */
    private boolean runUpdateWallpaperViews(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId)) {

                RequestBuilder builder = new RequestBuilder(WallpaperFullscreenActivity.this);
                builder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/update_viewswallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaperId));

                String jsonRequest = networkClient.executeRequest(builder.getParams(), true);

                if ((jsonRequest != null) && (!jsonRequest.isEmpty()) && networkClient.isSuccessResponse(jsonRequest)) {

                    // Both the view flag and the count are saved; the flag's cache entry starts
                    // the views_refresh window.
                    wallpaper.setUserView(true);
                    updateCacheWallpaperUserView(wallpaperId);

                    int newViewInt = wallpaper.getViews() + 1;
                    wallpaper.setViews(newViewInt);
                    updateCacheWallpaper(wallpaperId);

                    return true;

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "run_updatewallpaperviews", e.getMessage(), 1, false, lifecycleState);
        }

        return false;

    }

    /**
     * Restores the set and download count within setdownload_refresh of its last write, which
     * keeps the setdownload_limit dialog in force across visits.
     */
    private void initializeCacheSetDownloadWallpaper() {

        try {

            if (wallpaperParser.isValid(wallpaper)) {

                TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

                if (timestampedPreferences != null) {

                    String jsonWallpaperSetDownload = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));
                    long jsonWallpaperSetDownloadTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));

                    if ((jsonWallpaperSetDownload != null) && (!jsonWallpaperSetDownload.isEmpty()) && (jsonWallpaperSetDownloadTimestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.setdownload_refresh)))
                        initializeSetDownloadWallpaperInt(jsonWallpaperSetDownload, wallpaper.getId());

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachesetdownloadwallpaper", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Unlike the other workers it has no timer; the second attempt repeats the name search, as the
     * failed entry was deleted.
     */
    private Runnable createDownloadRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                if (runDownloadWallpaper(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runDownloadWallpaper(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                downloadHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                downloadHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_downloadwallpaper", e.getMessage(), 1, false, lifecycleState);
            }

        };

    }

    /**
     * Applies the cached wallpaper only when written after cacheTimer's stamp, then adopts that
     * stamp for finishSetResult.
     */
    private void initializeCacheWallpaper() {

        try {

            TimestampedPreferences timestampedPreferences = wallpaperCache.getPreferences();

            if (timestampedPreferences != null) {

                String jsonWallpaper = timestampedPreferences.getValue(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long jsonWallpaperTimestamp = timestampedPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                if ((jsonWallpaper != null) && (!jsonWallpaper.isEmpty()) && (jsonWallpaperTimestamp > cacheTimer.getRefresh()) && initializeWallpaperJsonArray(jsonWallpaper)) {

                    cacheTimer.setRefresh(jsonWallpaperTimestamp);

                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaper", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the homescreen count worker for one id, reporting to homescreensHandler.
     */
    private Runnable createHomescreensRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                homescreensTimer.setRunning(true);

                if (runInitializeWallpaperHomescreens(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperHomescreens(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                homescreensHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                homescreensHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperhomescreens", e.getMessage(), 1, false, lifecycleState);
            }

            homescreensTimer.setRunning(false);

        };

    }

    /**
     * Loads the cached list for wallpaperRequest when newer than initializeTimer; a success
     * replaces the one-item list from checkIntent and stamps initializeTimer with the cache time.
     */
    private void initializeCacheWallpaperAdapter() {

        try {

            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(WallpaperFullscreenActivity.this, wallpaperRequest.getCacheFile());
            String jsonWallpaperAdapter = timestampedPreferences.getValue(wallpaperRequest.getCacheKey());
            long jsonWallpaperAdapterTimestamp = timestampedPreferences.getTimestamp(wallpaperRequest.getCacheKey());

            if ((jsonWallpaperAdapter != null) && (!jsonWallpaperAdapter.isEmpty()) && (jsonWallpaperAdapterTimestamp > initializeTimer.getRefresh()) && (initializeWallpaperAdapterJsonArray(jsonWallpaperAdapter)))
                initializeTimer.setRefresh(jsonWallpaperAdapterTimestamp);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_cachewallpaperadapter", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Builds the single-card worker for one id, reporting to homescreenSingleHandler.
     */
    private Runnable createHomescreenSingleRunnable(String wallpaperId) {

        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                homescreenSingleTimer.setRunning(true);

                if (runInitializeWallpaperHomescreenSingle(wallpaperId))
                    data.putInt("action", 0);
                else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeWallpaperHomescreenSingle(wallpaperId))
                        data.putInt("action", 0);
                    else
                        data.putInt("action", 1);

                }

                data.putString("id", wallpaperId);

                msg.setData(data);
                homescreenSingleHandler.sendMessage(msg);

            }

            catch (Exception e) {

                data.putInt("action", 1);
                data.putString("id", wallpaperId);
                msg.setData(data);
                homescreenSingleHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "runnable_initializewallpaperhomescreensingle", e.getMessage(), 1, false, lifecycleState);
            }

            homescreenSingleTimer.setRunning(false);

        };

    }

    /**
     * Clears the previous file name and Uri so the notification check sees only this download's
     * values.
     */
    public void initializeDownloadWallpaper() {

        try {

            downloadFileName = "";
            downloadUri = null;

            // Without storage permission it asks for it; onRequestPermissionsResult calls back
            // here once granted.
            if (PermissionUtility.canWriteStorage(this)) {

                if (wallpaperParser.isValid(wallpaper)) {

                    if ((wallpaper.isDownloadEnabled()) || (session.isPrivileged())) {

                        if ((wallpaper.getSetDownload() < getResources().getInteger(R.integer.setdownload_limit)) || (session.isPrivileged())) {

                            // Pro wallpapers download only for premium users; there is no credit
                            // path here as there is for setting.
                            if ((adFree.isPremium()) || (!wallpaper.isPro())) {

                                if (adFree.isPremium())
                                    downloadWallpaper();

                                else {

                                    // An ad is due when shouldShow says so, or when the skip flag
                                    // is off and wallpaperCounter needs one for this tier.
                                    if (interstitialAds.shouldShow() || ((!interstitialAds.isSkipNext()) && (wallpaperCounter.needsAd(wallpaper.isPro())))) {

                                        // With an ad ready and lifecycleState accepted, a dialog
                                        // offers cancel, watch or buy; watching leads to the
                                        // primary callback, which downloads.
                                        if (primaryAd.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState)) {

                                            AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                            if (inflater != null) {

                                                View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                                                Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                                                Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                                                Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                                                cancelButton.setOnClickListener(clickedView -> {

                                                    try {
                                                        dialog.dismiss();
                                                    }
                                                    catch (Exception e) {
                                                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                                    }

                                                });

                                                watchButton.setOnClickListener(clickedView -> {

                                                    try {

                                                        primaryAd.showInterstitialRewarded();
                                                        dialog.dismiss();

                                                    }
                                                    catch (Exception e) {
                                                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                                    }

                                                });

                                                buyButton.setOnClickListener(clickedView -> {

                                                    try {

                                                        startActivity(new Intent(WallpaperFullscreenActivity.this, InAppBillingActivity.class));
                                                        dialog.dismiss();

                                                    }
                                                    catch (Exception e) {
                                                        new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                                    }

                                                });

                                                dialog.setView(view);
                                                dialog.show();

                                            }

                                        }

                                        else {

                                            // No dialog here: useInterstitial decides between
                                            // showing the ad directly and downloading without one.
                                            if (wallpaperCounter.useInterstitial())
                                                primaryAd.showInterstitialRewarded();

                                            else
                                                downloadWallpaper();

                                        }

                                    }

                                    else
                                        downloadWallpaper();

                                }

                            }

                            else
                                showSetDownloadWallpaperLimitDialog(false);

                        }

                        else
                            showSetDownloadWallpaperDuplicateDialog();

                    }

                    else
                        showSetDownloadWallpaperDisabledDialog();

                }

            }

            else {
                if (BinaryUtility.isZeroOrOne(lifecycleState))
                    Toast.makeText(WallpaperFullscreenActivity.this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                PermissionUtility.requestWriteStorage(this);
            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_downloadwallpaper", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Same ad gate as downloads, using secondaryAd and homescreenAdCounter; the secondary callback
     * opens homescreenIntent after the ad.
     */
    public void initializeOpenIntent() {

        try {

            if (adFree.isPremium()) {

                openIntent();

            }

            else {

                if (interstitialAds.shouldShow() || ((!interstitialAds.isSkipNext()) && (homescreenAdCounter.needsAd()))) {

                    if (secondaryAd.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState)) {

                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if (inflater != null) {

                            View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                            cancelButton.setOnClickListener(clickedView -> {

                                try {
                                    dialog.dismiss();
                                }
                                catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            watchButton.setOnClickListener(clickedView -> {

                                try {

                                    secondaryAd.showInterstitialRewarded();
                                    dialog.dismiss();

                                }
                                catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            buyButton.setOnClickListener(clickedView -> {

                                try {

                                    startActivity(new Intent(WallpaperFullscreenActivity.this, InAppBillingActivity.class));
                                    dialog.dismiss();

                                }
                                catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                                }

                            });

                            dialog.setView(view);
                            dialog.show();

                        }

                    }

                    else {

                        if (homescreenAdCounter.useInterstitial())
                            secondaryAd.showInterstitialRewarded();

                        else
                            openIntent();

                    }

                }

                else
                    openIntent();

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "initialize_openintent", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Saves the whole wallpaper stamped with the current time; workers call it after the view or
     * download count changes.
     */
    public void updateCacheWallpaper(String wallpaperId) {

        try {

            if (wallpaperParser.isValid(wallpaper) && wallpaper.getId().equals(wallpaperId))
                wallpaperCache.save(wallpaper, System.currentTimeMillis(), false);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "update_cachewallpaper", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Starts load-more only when neither list thread runs and the last short page is stale. A
     * raised pending or duplicate flag blocks the start and clears pending; duplicate stays until
     * a successful full reload replaces loadMoreState.
     */
    public void loadMoreWallpaperAdapter() {

        try {

            if ((!loadMoreState.getRefreshState().isRunning()) && (!initializeTimer.isRunning()) && (((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefresh()) > getResources().getInteger(R.integer.serverurl_refresh)) || (refreshTimes.getLastRefresh() > loadMoreState.getRefreshState().getRefresh()) || (userRefresh.getLastRefresh() > loadMoreState.getRefreshState().getRefresh()))) {

                if ((!loadMoreState.isPending()) && (!loadMoreState.isDuplicate())) {

                    ThreadHelper.stopThread(WallpaperFullscreenActivity.this, initializeThread, adapterHandler, initializeTimer);
                    ThreadHelper.stopThread(WallpaperFullscreenActivity.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                }

                else
                    loadMoreState.setPending(false);

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "loadmore_wallpaperadapter", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Opens the saved card; for non-premium users it also clears the skip flag and counts the
     * opening toward the next homescreen ad.
     */
    public void openIntent() {

        try {

            if (homescreenIntent != null) {

                startActivity(homescreenIntent);

                if (!adFree.isPremium()) {
                    interstitialAds.setSkipNext(false);
                    homescreenAdCounter.increment();
                }

            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "open_intent", e.getMessage(), 2, true, lifecycleState);
        }

    }

    public void surtic() {

    }

    /**
     * postponeEnterTransition holds the shared-element entry until it is started, at the latest by
     * the 5-second fallback set in initializeClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            ThemeUtility.setFullscreenTheme(this, R.layout.fullscreen_wallpaper_activity);
            postponeEnterTransition();

            // initializeVar must run before initializeClick, which wires the views and ad managers
            // it creates.
            initializeVar();
            initializeClick();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Stores the saved pager index and reinitialises; initializeWallpaper uses
     * pendingViewPagerItem once and resets it to -1.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        try {

            pendingViewPagerItem = savedInstanceState.getInt("viewpageritem");

            initializeWallpaper( true, true);

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onRestoreInstanceState", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Every return to the screen rechecks the user and restarts stale fetches.
     */
    @Override
    public void onResume() {

        try {

            lifecycleState = 0;

            primaryAd.resume();
            secondaryAd.resume();

            resumeThreads();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();

    }

    /**
     * Saves the pager index that onRestoreInstanceState reads back as "viewpageritem".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        try {

            outState.putInt("viewpageritem", viewPager.getCurrentItem());

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onSaveInstanceState", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onStart() {

        try {
            lifecycleState = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();

    }

    /**
     * Marks the screen as stopped for later isZeroOrOne checks and logs.
     */
    @Override
    public void onStop() {

        try {
            lifecycleState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == android.R.id.home) {
                finishSetResult();
            }

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Marks the screen as paused and pauses both ad managers' banners.
     */
    @Override
    public void onPause() {
        
        try {

            lifecycleState = 1;

            primaryAd.pauseBanner();
            secondaryAd.pauseBanner();

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        
        super.onPause();
        
    }

    /**
     * lifecycleState becomes 2 first, so work still finishing logs with it; pending fallback
     * runnables are removed before delayHandler is dropped.
     */
    @Override
    public void onDestroy() {

        try {

            lifecycleState = 2;

            if (delayHandler != null) {

                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;

            }

            // true also stops the list reload and load-more threads.
            destroyThreads(true);
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            session.destroy();
            notificationHelper.destroy();
            primaryAd.destroy();
            secondaryAd.destroy();

        }

        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();

    }

    /**
     * Retries the download once the write-storage request code returns with permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {

                if (PermissionUtility.canWriteStorage(this))
                    initializeDownloadWallpaper();

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(WallpaperFullscreenActivity.this, "WallpaperFullscreenActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, lifecycleState);
        }

    }

}

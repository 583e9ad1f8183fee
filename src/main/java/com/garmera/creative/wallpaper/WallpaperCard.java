package com.garmera.creative.wallpaper;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TraceTags;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

import app.wallpaper.ui.CommentBottomSheetDialog;
import app.wallpaper.ui.WallpaperCardBottomsheet;

import app.purchase.Premium;

import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import colorize.Colorizer;
import colorize.TextColorizer;

import app.notification3.NotificationUtility;

import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;

import tracking.AnalyticsHelper;
import tracking.RequestBuilder;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Activity for one wallpaper card. Each background load or action follows one pattern: a Runnable
 * on its own Thread sets a RefreshState running flag, tries the request, sleeps serverurl_sleep,
 * tries once more, and posts "action" 0 (success) or 1 (failure) to a Handler on the main looper
 * that updates the views.
 */
public class WallpaperCard extends AppCompatActivity {

    /**
     * Fixed to JPEG for every bitmap this class compresses with it.
     */
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private TextView ratingView;
    private BanManager banManager;
    private MaterialCardView cardView;
    private UserRefresh cacheTimer;
    ImageView imageView;
    private Thread commentsThread;
    private TextView countView;
    private RefreshState commentLoader;
    private Button buttonDownload;
    private WallpaperCardCommentAdapter wallpaperAdapter;
    private TextView viewsView;
    private ArrayList comments;
    private TextView likesView;
    private CommentAction commentAction;
    private TextView commentsView;
    private Thread commentsRefreshThread;
    private Button actionButton;
    private RefreshState commentsTimestamp;
    private Button buttonSetup;
    private Thread commentsLoadMoreThread;
    private ImageButton buttonFavorite;
    private LoadMoreState commentsLoadMoreState;
    private RecyclerView recyclerComments;
    private CommentRefreshStore commentRefreshStore;
    private MultiAutoCompleteTextView commentInput;
    private DuplicateCommentCache duplicateCommentCache;
    private ImageButton sendButton;
    private Thread insertCommentThread;
    private ProgressBar progressBar;
    private RefreshState insertCommentLoader;
    private TextColorizer textColorizer;
    private Thread removeCommentThread;
    private TextColorizer commentColorizer;
    private MacTextViewUtility textViewUtility;
    private int pageIndex;
    private ProgressDialog progressDialog;
    private String lastSignInId;
    private Thread updateViewsThread;
    private boolean wallpaperLoaded;
    private RefreshState commentRefreshState;
    private boolean cardReady;
    private Thread removeWallpaperThread;
    private boolean imageLoaded;
    private Thread downloadThread;
    public SettingsPreferences settings;
    public Wallpaper wallpaper;
    private Thread setDownloadThread;
    private Premium premium;
    private RequestBuilder requestBuilder;
    private int shareMode;
    public SignInManager session;
    private WallpaperCardCache wallpaperCache;
    private String commentsFilter;
    private RequestService requestService;
    private WallpaperRefresh networkMonitor;
    private String commentsCursor;
    public WallpaperUtility wallpaperValidator;
    private CommentBottomSheetDialog commentBottomSheet;
    private Uri wallpaperUri;
    private AnalyticsHelper analyticsHelper;
    private WallpaperCounter wallpaperCounter;
    private Thread mentionsThread;
    private HomescreenUtility homescreenUtility;
    private Thread wallpaperThread;
    private Thread downloadCheckThread;
    public UserUtility userProvider;
    private RefreshState wallpaperRefreshState;
    private RefreshState downloadState;
    public CommentSerializer commentJson;
    private HomescreenRefresh commentDataStore;
    public Intent intent;
    private TraceTags traceTags;
    private Thread homescreensThread;
    public ActivityOptions transitionOptions;
    public Colorizer colorizer;
    private RefreshState homeScreenLoadState;
    private FollowingNicknameManager followingNicknames;
    private NotificationUtility notificationUtility;
    private HomescreenCard2 homeScreenWallpaper;
    private boolean commentPosted;
    private IntentCounter intentCounter;
    private Thread downloadThread3;
    private InterstitialRewardedCounter interstitialCounter;
    private MaintenanceManager maintenanceManager;
    private RefreshState homescreenSingleRefresh;
    public AdsManager adsManager;
    private SignatureChecker signatureChecker;
    private Thread favoriteThread;
    private VersionChecker versionChecker;
    private RefreshState favoriteLock;
    private UserCache userCache;
    private Thread favoriteActionThread;
    private WallpaperCardBottomsheet shareHelper;
    private RefreshState favoriteActionState;
    private WallpaperCardBottomsheet optionHelper;
    private Thread likeThread;
    public int wallpaperId;
    private RefreshState likeTimer;
    private boolean initialized;
    private Thread likeActionThread;
    private Handler handler;
    private RefreshState likeActionState;
    private SwipeRefreshLayout swipeRefresh;
    private Thread downloadRequestThread;
    NestedScrollView scrollView;
    private RefreshState downloadRequestRefresh;
    private CircleImageView avatarView;
    private User wallpaperUser;
    private TextView nicknameView;
    private Thread commentsLoadThread;
    private TextView dateView;
    private RefreshState commentsLoadRefresh;
    private ImageButton buttonOption;
    private Thread approveThread;
    private ImageButton buttonLike;
    private RefreshState approveState;
    private TextView descriptionView;
    public User currentUser;

    /**
     * Runs on the main looper because it touches views and may finish the activity.
     */
    private final Handler initWallpaperHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int wallpaperAction = messageBundle.getInt("action");
                boolean shouldForce = messageBundle.getBoolean("force");

                switch (wallpaperAction) {
                    case 0:
                        // Stamped before resumeThreads so the threads it starts see this load as
                        // the newest wallpaper refresh.
                        wallpaperRefreshState.setLastRefresh(System.currentTimeMillis());
                        resumeThreads(shouldForce);
                        break;
                    case 1:
                        // A failure after a valid wallpaper is already shown is only logged, so
                        // the card stays open with the data it has.
                        if (wallpaperLoaded && wallpaperValidator.isValid(wallpaper)) {
                            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaper", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        } else {
                            // The toast is shown only when BinaryUtility.isZeroOrOne(wallpaperId)
                            // holds. The card is closed to home either way.
                            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                                Toast.makeText(WallpaperCard.this, getResources().getString(com.garmera.creative.R.string.error_notfound), Toast.LENGTH_SHORT).show();
                            }
                            FinishUtility.finishToHome(WallpaperCard.this);
                        }
                        break;
                }
                // Runs after both outcomes, including right after finishToHome.
                updateWallpaperLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaper", e.getMessage(), 1, true, wallpaperId);
            }
            // Kept outside the try, so the base handler is called even when handling threw.
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main looper. On success it may start the single-homescreen load.
     */
    private final Handler initHomescreensHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int homescreenListAction = messageBundle.getInt("action");
                boolean shouldForce = messageBundle.getBoolean("force");

                switch (homescreenListAction) {
                    case 0:
                        homeScreenLoadState.setLastRefresh(System.currentTimeMillis());

                        // Staleness example: with an interval of 3000 ms and a last
                        // single-homescreen load 4000 ms ago, 4000 > 3000 triggers a reload. An
                        // edit stamp newer than that load triggers one whatever its age.
                        int refreshInterval;
                        if (shouldForce) {
                            // A forced refresh measures staleness against serverurl_force_refresh
                            // instead of serverurl_refresh.
                            refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                        } else {
                            refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                        }
                        // Reload the single homescreen when it is stale or any of its sources changed since the last load
                        if (wallpaperValidator.isValid(wallpaper) && wallpaper.getHomescreen() == 1 && !homescreenSingleRefresh.isRunning() && ((System.currentTimeMillis() - homescreenSingleRefresh.getLastRefresh()) > refreshInterval || networkMonitor.getLastEditRefresh() > homescreenSingleRefresh.getLastRefresh() || commentDataStore.getLastEditRefresh() > homescreenSingleRefresh.getLastRefresh() || cacheTimer.getLastBlockedRefresh() > homescreenSingleRefresh.getLastRefresh())) {
                            // The current downloadThread3 and homescreenSingleRefresh are passed
                            // to ThreadHelper before the field is overwritten. The helper
                            // therefore gets the previous thread, not the one started just below.
                            ThreadHelper.startThread(WallpaperCard.this, downloadThread3, initHomescreenSingleHandler, homescreenSingleRefresh);
                            downloadThread3 = new Thread(initHomescreenSingleTask);
                            downloadThread3.start();
                        }
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreens", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                updateHomeScreenLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreens", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Handles the result of initHomescreenSingleTask.
     */
    private final Handler initHomescreenSingleHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int homescreenAction = messageBundle.getInt("action");

                switch (homescreenAction) {
                    case 0:
                        homescreenSingleRefresh.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        // Cleared on failure so the layout does not keep a homescreen from an
                        // earlier load.
                        homeScreenWallpaper = null;
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreensingle", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                // Stops the pull-to-refresh spinner after success and after failure alike.
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreensingle", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker for the single homescreen. It reports through initHomescreenSingleHandler.
     */
    private final Runnable initHomescreenSingleTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Set on this worker thread, not before the thread starts. The check in the
                // homescreens handler only sees it once this line has run.
                homescreenSingleRefresh.setRunning(true);

                if (checkHomescreenSingle()) {
                    b.putInt("action", 0);
                } else {
                    // There is a single retry after this pause. A second failure reports action 1.
                    // An interrupt during the sleep lands in the catch and also reports action 1.
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (checkHomescreenSingle()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                initHomescreenSingleHandler.sendMessage(m);
            } catch (Exception e) {
                // Any exception, including one thrown by checkHomescreenSingle, is reported to the
                // handler as a failure so the UI still updates.
                b.putInt("action", 1);
                m.setData(b);
                initHomescreenSingleHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
            }

            // Cleared after the message is queued on both paths, so the handler can run while the
            // flag still reads true.
            homescreenSingleRefresh.setRunning(false);
        }
    };

    /**
     * Handles the result of updateViewsTask.
     */
    private final Handler updateViewsHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int viewsAction = messageBundle.getInt("action");

                if (viewsAction == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperviews", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                }

                // The views layout is refreshed after failure as well as success. Unlike the other
                // init handlers, no refresh time is stamped here.
                updateViewsLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperviews", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker that calls updateWallpaperViews with one retry.
     */
    private final Runnable updateViewsTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // This task uses commentRefreshState as its running flag, not a state of its own.
                commentRefreshState.setRunning(true);

                if (updateWallpaperViews()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (updateWallpaperViews()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                updateViewsHandler.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                updateViewsHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_updatewallpaperviews", e.getMessage(), 1, false, wallpaperId);
            }

            commentRefreshState.setRunning(false);
        }
    };

    /**
     * Handles the result of the initial favorite check.
     */
    private final Handler initFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // A successful check stamps favoriteLock. Its time is then compared
                        // against later edits to decide whether the favorite state must be
                        // reloaded.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserfavorite", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker that calls checkFavoriteWallpaper with one retry. It reports to initFavoriteHandler.
     */
    private final Runnable initFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                favoriteLock.setRunning(true);

                if (checkFavoriteWallpaper()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (checkFavoriteWallpaper()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                initFavoriteHandler.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                initFavoriteHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpaperuserfavorite", e.getMessage(), 1, false, wallpaperId);
            }

            favoriteLock.setRunning(false);
        }
    };

    /**
     * Handles the result of adding the wallpaper to favorites.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // A successful insert stamps favoriteLock too, so the state just written
                        // counts as freshly loaded.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker that calls insertFavorite with one retry.
     */
    private final Runnable insertFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Insert and remove share favoriteActionState as their running flag. favoriteLock
                // is only stamped by the handlers.
                favoriteActionState.setRunning(true);

                if (insertFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (insertFavorite()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                insertFavoriteHandler.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                insertFavoriteHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_insertwallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
            }

            favoriteActionState.setRunning(false);
        }
    };

    /**
     * Handles the result of removing the wallpaper from favorites.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // A successful remove stamps favoriteLock, the same as init and insert.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker that calls removeFavoriteWallpaper with one retry.
     */
    private final Runnable removeFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Same retry shape as insert: one pause of serverurl_sleep, then a single second
                // attempt.
                favoriteActionState.setRunning(true);

                if (removeFavoriteWallpaper()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (removeFavoriteWallpaper()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                removeFavoriteHandler.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                removeFavoriteHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_removewallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
            }

            favoriteActionState.setRunning(false);
        }
    };

    /**
     * Handles the result of the initial like check.
     */
    private final Handler initLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int likeAction = messageBundle.getInt("action");

                switch (likeAction) {
                    case 0:
                        // Stamped only on success. A failed check leaves the old time, so the like
                        // state still counts as stale afterwards.
                        likeTimer.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserlike", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                updateLikesLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserlike", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker that calls checkWallpaperLike with one retry. It reports to initLikeHandler.
     */
    private final Runnable initLikeTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Runs on the worker thread. The flag is reset after the handler message is
                // queued, on success and on failure.
                likeTimer.setRunning(true);

                if (checkWallpaperLike()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (checkWallpaperLike()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                initLikeHandler.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                initLikeHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
            }

            likeTimer.setRunning(false);
        }
    };

    /**
     * Handles the result of inserting a like. It stamps more than one refresh time on success.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int likeAction = messageBundle.getInt("action");

                switch (likeAction) {
                    case 0:
                        likeTimer.setLastRefresh(System.currentTimeMillis());
                        // A successful like also stamps downloadRequestRefresh, marking its data
                        // as changed at this moment.
                        downloadRequestRefresh.setLastRefresh(System.currentTimeMillis());
                        // commentsLoadRefresh is stamped only when the wallpaper is valid and
                        // getLikesEnabled() is 1.
                        if (wallpaperValidator.isValid(wallpaper) && wallpaper.getLikesEnabled() == 1) {
                            commentsLoadRefresh.setLastRefresh(System.currentTimeMillis());
                        }
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserlike", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                // Redrawn after both outcomes, so a failed like leaves the layout matching the
                // last known state.
                updateLikesLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

}

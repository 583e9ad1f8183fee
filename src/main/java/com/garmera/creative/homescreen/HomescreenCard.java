package com.garmera.creative.homescreen;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TraceTags;
import app.purchase.Premium;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import color.Colorizer;
import color.TextColorizer;
import analytics.AnalyticsHelper;
import request.RequestBuilder;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;
import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import homescreen2.AuthorFragment;
import app.homescreen2.HomescreenCardBottomsheet;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import app.notification3.NotificationUtility;

/**
 * Detail screen for one homescreen card: author, views, likes, favorites and comments. Each load
 * or action runs a Runnable on its own Thread and marks its RefreshState as running. It then posts
 * a Message whose "action" is 0 for success or 1 for failure to a Handler on the main looper,
 * which updates the views.
 */
public class HomescreenCard extends AppCompatActivity {
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG; //Image compression format
    private MaterialCardView cardView;
    private UserRefresh userRefresh;
    ImageView homescreenImage;
    /**
     * Most background jobs pair a Thread field with a RefreshState field. The state records
     * whether the job is running and when it last succeeded.
     */
    private Thread authorThread;
    private TextView dateTimeText;
    private RefreshState authorRefresh;
    private TextView launcherText;
    private HomescreenCardAdapter cardAdapter;
    private TextView launcherBackupText;
    private ArrayList commentsList;
    private TextView iconsText;
    private CommentAction commentAction;
    private TextView widgetsText;
    private Thread commentsThread;
    private MaterialDivider divider;
    private RefreshState commentsRefresh;
    private TextView viewsText;
    private Thread commentsLoadMoreThread;
    private TextView likesText;
    private LoadMoreState commentsLoadMore;
    private ImageButton likeButton;
    private DuplicateCommentCache duplicateCommentCache;
    private RecyclerView commentsRecyclerView;
    private CommentRefreshStore commentRefreshStore;
    private MultiAutoCompleteTextView commentInput;
    private Thread insertCommentThread;
    private ImageButton sendCommentButton;
    private RefreshState insertCommentRefresh;
    private ProgressBar commentsProgressBar;
    private Thread removeCommentThread;
    private TextColorizer homescreenSource;
    private ProgressDialog progressDialog;
    private TextColorizer imageCache;
    private TraceTags traceTags;
    private int cardPosition;
    private Thread refreshThread;
    private String lastSigninId;
    private RefreshState refreshTask;
    private boolean loadFailed;
    private HomescreenCard2 approvedHomescreen;
    private boolean loaded;
    private Thread approveHomescreenThread;
    private boolean openedFromShare;
    private RequestService commentRequestService;
    public SettingsPreferences settings;
    public HomescreenCard2 homescreen;
    private TextView commentsEmptyText;
    private NotificationUtility notificationUtility;
    private AnalyticsHelper analyticsHelper;
    private TextColorizer commentStore;
    public SignInManager session;
    private HomescreenCardCache homescreenCardCache;
    private Thread saveThread;
    private Wallpaper wallpaper;
    private HomescreenRefresh homescreenRefresh;
    private Thread deleteThread;
    public HomescreenUtility cardFactory;
    private InterstitialRewardedCounter adPolicy;
    private int pendingAction;
    private RequestBuilder requestBuilder;
    private HomescreenCounter homescreenCounter;
    private String downloadPath;
    private VersionChecker versionChecker;
    private Thread homescreenThread;
    private String pendingLabel;
    public UserUtility userUtility;
    private RefreshState homescreenCache;
    private Uri shareUri;
    public CommentSerializer commentSerializer;
    private MaintenanceManager maintenanceManager;
    private Thread shareThread;
    private FollowingNicknameManager followingNicknameManager;
    private SignatureChecker signatureChecker;
    private Thread downloadThread;
    public Colorizer colorizer;
    private RequestService homescreenRequestService;
    public Intent intent;
    private Premium premium;
    private Thread wallpaperThread;
    public ActivityOptions activityOptions;
    private MacTextViewUtility textViewUtility;
    private RefreshState backupCache;
    private IntentCounter intentCounter;
    private WallpaperCardCache wallpaperCardCache;
    private Thread favoriteThread;
    private int pendingAction2;
    private WallpaperUtility wallpaperUtility;
    private RefreshState favoriteTask;
    private AuthorFragment authorFragment;
    private WallpaperRefresh wallpaperRefresh;
    private Thread favoriteActionThread;
    public HomescreenCardBottomsheet bottomsheet;
    private BanManager banManager;
    private RefreshState favoriteActionTask;
    private AdsManager interstitialAds;
    private Thread likeThread;
    private AdsManager rewardedAds;
    private RefreshState commentsRequest2;
    public int homescreenId;
    private Thread insertLikeThread;
    private boolean nicknameMatched;
    private RefreshState insertLikeTask;
    private Handler handler;
    private Thread cardThread;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshState cardCache;
    NestedScrollView scrollView;
    private User pendingLike;
    private CircleImageView avatarView;
    private Thread likeSingleThread;
    private TextView authorNameText;
    private RefreshState likeCountTask;
    private TextView authorNicknameText;
    private Thread followThread;
    private ImageButton favoriteButton;
    private RefreshState followRefresh;
    private ImageButton favoriteButton2;
    public User authorization;
    private TextView titleText;
    private UserCache userCache;
    /**
     * Runs on the main looper, so it may touch views; action 0 means the homescreen loaded and 1
     * means it failed.
     */
    private final Handler initHomescreenHandler = new Handler(Looper.getMainLooper(), msg -> {
        try {
            Bundle data = msg.getData();
            // Bundle.getInt returns 0 for a missing key, so a message without "action" is handled
            // as success.
            int action = data.getInt("action");
            // A missing "force" key reads as false, so resumeThreads treats the activity as not
            // recreated.
            boolean activityRecreated = data.getBoolean("force");

            switch (action) {

                case 0:
                    // The refresh time is stamped before the wallpaper fields are initialized and
                    // the threads resumed. Those steps therefore see this load as current.
                    homescreenCache.setLastRefresh(System.currentTimeMillis());
                    // The wallpaper fields are initialized here, after the homescreen has loaded.
                    initializeWallpaperVars(true);
                    resumeThreads(activityRecreated);
                    break;

                case 1:
                    // A load failure keeps the activity open and only logs when loadFailed is set
                    // and a valid homescreen is already held. In every other case the activity is
                    // finished to home.
                    if (loadFailed && cardFactory.isValid(homescreen)) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                    } else {
                        // The not found toast is shown only when
                        // BinaryUtility.isZeroOrOne(homescreenId) holds; otherwise the activity
                        // finishes without a message.
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(HomescreenCard.this);
                    }
                    break;
            }

            // This runs after both cases, including after finishToHome has been called, so it must
            // tolerate a finishing activity.
            finishInitializeHomescreen();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreen", e.getMessage(), 1, true, homescreenId);
        }

        // Returning false lets the Handler's own handleMessage run after this callback, which a
        // plain Handler leaves empty.
        return false;
    });
    /**
     * Receives the result of initWallpaperRunnable on the main thread.
     */
    private final Handler initWallpaperHandler = new Handler(Looper.getMainLooper(), msg2 -> {
        try {

            Bundle data = msg2.getData();
            int action2 = data.getInt("action");

            switch (action2) {

                case 0:

                    backupCache.setLastRefresh(System.currentTimeMillis());

                    break;

                // A failed wallpaper load leaves backupCache's last refresh time unchanged but
                // still redraws the layout with whatever state is held.
                case 1:

                    break;

            }

            // The layout is rebuilt for success and failure alike.
            initializeWallpaperLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenwallpaper", e.getMessage(), 1, true, homescreenId);
        }

        return false;
    });
    /**
     * Worker for the wallpaper load. It posts exactly one message to initWallpaperHandler on every
     * path.
     */
    private final Runnable initWallpaperRunnable = new Runnable() {

        public void run() {

            Bundle bundle2 = new Bundle();
            Message msg2 = Message.obtain();

            try {

                // Marked running before the first attempt so other code can see a load is in
                // flight during the retry pause.
                backupCache.setRunning(true);

                // Retry once after a short delay before reporting failure
                if (initializeWallpaperSucceeded()) {

                    bundle2.putInt("action", 0);

                } else {
                    // An interrupt during this pause lands in the catch and is reported as
                    // failure, action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (initializeWallpaperSucceeded()) {

                        bundle2.putInt("action", 0);

                    } else {

                        bundle2.putInt("action", 1);

                    }
                }

                msg2.setData(bundle2);
                initWallpaperHandler.sendMessage(msg2);

            } catch (Exception e) {
                // putInt overwrites any action already stored before the exception, so the handler
                // always receives failure from this path.
                bundle2.putInt("action", 1);
                msg2.setData(bundle2);
                initWallpaperHandler.sendMessage(msg2);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreenwallpaper", e.getMessage(), 1, false, homescreenId);
            }

            // Clearing the running flag sits after the try/catch so it runs on both the success
            // and the exception path.
            backupCache.setRunning(false);

        }
    };
    /**
     * Both outcomes redraw the views count; a failure is logged first.
     */
    private final Handler updateViewsHandler = new Handler(Looper.getMainLooper(), msg -> {
        try {

            Bundle data = msg.getData();
            int action = data.getInt("action");

            if (action == 1) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_updatehomescreenviews", getResources().getString(R.string.handler_error), 1, true, homescreenId);
            }

            initializeViewsLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_updatehomescreenviews", e.getMessage(), 1, true, homescreenId);
        }
        return false;
    });
    /**
     * Worker for the views update. It tries twice, pausing for the serverurl_sleep resource
     * between attempts, and posts one result message.
     */
    private final Runnable updateViewsRunnable = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // The running flag of refreshTask guards this job; it is cleared after the
                // try/catch on every path.
                refreshTask.setRunning(true);

                if (updateViews()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (updateViews()) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }
                }

                msg.setData(bundle);
                updateViewsHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                updateViewsHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_updatehomescreenviews", e.getMessage(), 1, false, homescreenId);
            }

            refreshTask.setRunning(false);

        }
    };
    /**
     * Result of reading the user's favorite state. The layout is redrawn even on failure.
     */
    private final Handler initFavoriteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {

                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {

                    case 0:
                        favoriteTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        // Logging level 1 is used for the read paths in this class and 2 for the
                        // insert and remove paths.
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserfavorite", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                initializeFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserfavorite", e.getMessage(), 1, true, homescreenId);
            }
            return false;
        }
    });
    /**
     * Worker that reads the favorite state, with one retry after the serverurl_sleep pause.
     */
    private final Runnable initFavoriteRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                favoriteTask.setRunning(true);

                if (initializeFavoriteSucceeded()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (initializeFavoriteSucceeded()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                initFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initFavoriteHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreenuserfavorite", e.getMessage(), 1, false, homescreenId);
            }

            favoriteTask.setRunning(false);

        }
    };
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        // The success path stamps favoriteTask, the read side used by
                        // initFavoriteRunnable, not favoriteActionTask, which the insert runnable
                        // marks as running. The favorite state then counts as fresh after the
                        // action.
                        favoriteTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserfavorite", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

                initializeFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserfavorite", e.getMessage(), 2, true, homescreenId);
            }
            return false;
        }

    });
    /**
     * Worker that adds a favorite. It marks favoriteActionTask as running while the request and
     * its retry are in progress.
     */
    private final Runnable insertFavoriteRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                favoriteActionTask.setRunning(true);

                if (insertFavoriteSucceeded()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (insertFavoriteSucceeded()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                insertFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                insertFavoriteHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_inserthomescreenuserfavorite", e.getMessage(), 2, false, homescreenId);
            }

            favoriteActionTask.setRunning(false);

        }
    };
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        // As with insert, a successful removal stamps favoriteTask rather than
                        // favoriteActionTask.
                        favoriteTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserfavorite", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

                initializeFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserfavorite", e.getMessage(), 2, true, homescreenId);
            }

            return false;
        }
    });
    /**
     * Worker that removes a favorite, guarded by the same favoriteActionTask as the insert. Both
     * actions therefore share one running flag.
     */
    private final Runnable removeFavoriteRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                favoriteActionTask.setRunning(true);

                if (removeFavorite()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeFavorite()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                removeFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeFavoriteHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_removehomescreenuserfavorite", e.getMessage(), 2, false, homescreenId);
            }

            favoriteActionTask.setRunning(false);

        }
    };
    /**
     * Result of reading the user's like state; it redraws the likes layout on both outcomes.
     */
    private final Handler initLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        commentsRequest2.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserlike", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                initializeLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserlike", e.getMessage(), 1, true, homescreenId);
            }

            return false;
        }
    });
    /**
     * Worker that reads the like state under commentsRequest2, the same state that the like insert
     * and remove handlers stamp on success.
     */
    private final Runnable initLikeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                commentsRequest2.setRunning(true);

                if (initializeLikeSucceeded()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (initializeLikeSucceeded()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                initLikeHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initLikeHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreenuserlike", e.getMessage(), 1, false, homescreenId);
            }

            commentsRequest2.setRunning(false);
        }
    };
    /**
     * Result of adding a like; success also updates the card and, in one case, the like count
     * timestamps.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        commentsRequest2.setLastRefresh(System.currentTimeMillis());
                        // A successful like change also stamps cardCache and commentsRequest2, the
                        // state that initLikeRunnable marks running. This is not insertLikeTask,
                        // so the like read path counts as freshly loaded without another request.
                        cardCache.setLastRefresh(System.currentTimeMillis());

                        if (cardFactory.isValid(homescreen)) {
                            // The like count refresh time is stamped only when homescreen is valid
                            // and getMinCount() is exactly 1; any other value leaves
                            // likeCountTask's timestamp alone.
                            if (homescreen.getMinCount() == 1) {
                                likeCountTask.setLastRefresh(System.currentTimeMillis());
                            }
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;

                }

                initializeLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserlike", e.getMessage(), 2, true, homescreenId);
            }

            return false;
        }
    });
    /**
     * Worker that adds a like, tracked by insertLikeTask, with one retry after the pause.
     */
    private final Runnable insertLikeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                insertLikeTask.setRunning(true);

                if (insertLikeSucceeded()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (insertLikeSucceeded()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                insertLikeHandler.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                insertLikeHandler.sendMessage(msg);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_inserthomescreenuserlike", e.getMessage(), 2, false, homescreenId);
            }

            insertLikeTask.setRunning(false);
        }
    };
    /**
     * Result of removing a like. Unlike the insert handler, it starts a count refresh instead of
     * stamping likeCountTask.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {

                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        commentsRequest2.setLastRefresh(System.currentTimeMillis());
                        cardCache.setLastRefresh(System.currentTimeMillis());

                        if (cardFactory.isValid(homescreen))
                            if (homescreen.getMinCount() == 1) {
                                if (!likeCountTask.isRunning()) {
                                    // Removing a like restarts the like count refresh on
                                    // likeSingleThread only when likeCountTask is not already
                                    // running. Any previous thread is handed to
                                    // ThreadHelper.stopThread first, so at most one count refresh
                                    // is tracked at a time.
                                    ThreadHelper.stopThread(HomescreenCard.this, likeSingleThread, mainHandler, likeCountTask);
                                    likeSingleThread = new Thread(refreshRunnable);
                                    likeSingleThread.start();
                                }
                            }

                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;

                }

                // The likes layout is redrawn whether or not the removal succeeded.
                initializeLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserlike", e.getMessage(), 2, true, homescreenId);
            }

            return false;
        }
    });
}

/*
 * Shows one wallpaper with its author, counts, likes, favorite, homescreens and comments, and runs
 * every server action on it, from liking and commenting to approving, removing, downloading and
 * sharing. Nearly every action is a Runnable on a new Thread that calls a run or initialize
 * method, waits serverurl_sleep milliseconds after a failure and tries once more, then posts an
 * action code to a main-looper Handler that updates fields, timestamps and views. resumeThreads
 * restarts a load when its RefreshState is older than the refresh interval, or older than an edit
 * time kept in WallpaperRefresh, UserRefresh or CommentRefreshStore. Server replies are also
 * written through WallpaperCardCache, so initializeWallpaper can draw from that cache before the
 * network answers.
 */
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

import com.garmera.creative.cls.comment.ClsTraceComment;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import app.notification3.NotificationUtility;

import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;

import analytics.AnalyticsHelper;
import app.request.RequestBuilder;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import com.garmera.creative.R;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import android.app.Activity;
import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.Paint;
import com.bumptech.glide.Glide;
import app.core.ThousandsFormatter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import analytics.ScreenTracker;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import androidx.appcompat.app.AlertDialog;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;
import app.core.ProgressDialog;
import app.core.PermissionUtility;
import app.core.TextUtility;
import java.io.File;
import app.notification3.NotificationData;
import analytics.AnalyticsHelper;
import android.content.ClipData;
import android.content.ClipboardManager;
import app.core.TimestampedPreferences;
import comment.Comment;
import java.util.Arrays;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.homescreen.HomescreenCard2;
import app.session.UserRefresh;
import comment.CommentRefreshStore;
import app.core.DisplaySize;
import app.http.InsertIdHelper;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;
import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.homescreen.HomescreenCard;
import core.AdCounter;
import app.http.TimeFormatter;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.LayoutInflater;
import android.view.WindowManager;
import app.core.ThemeUtility;
import java.lang.Thread;
import java.util.HashSet;
import java.util.concurrent.FutureTask;

/**
 * Activity for one wallpaper card. Each background load or action follows one pattern: a Runnable
 * on its own Thread sets a RefreshState running flag, tries the request, sleeps serverurl_sleep,
 * tries once more, and posts "action" 0 (success) or 1 (failure) to a Handler on the main looper
 * that updates the views.
 *
 * Wallpaper detail screen. Each background job is a Runnable started on its own Thread and paired
 * with a Handler bound to the main looper. The runnable puts "action" 0 (success) or 1 (failure)
 * in a Bundle, and the handler applies that result on the main thread. RefreshState objects record
 * whether a job is running and when it last succeeded.

 *
 * This is the activity for a single wallpaper card. Background runnables do the requests and
 * report to handlers on the main looper with "action" set to 0 for success or 1 for failure.

 *
 * Screen for a single wallpaper. Each background load keeps a Thread and a RefreshState pair and
 * reports back to the main thread through a handler message whose "action" is 0 on success and 1
 * on failure.

 *
 * Wallpaper detail screen. Each loadX(String) parser returns true only when it stored a value, and
 * each updateXLayout method clears the swipe-refresh spinner before redrawing from the wallpaper's
 * current fields.

 *
 * Activity for one wallpaper card. Each background task has its own Thread field, started from a
 * Runnable and paired with one or more Handlers and usually a RefreshState. Cached JSON lives in
 * TimestampedPreferences entries, and each entry is read back only while its timestamp is newer than the
 * matching RefreshState or inside a refresh window.

 *
 * This activity shows a single wallpaper with its likes, downloads, comments and homescreen links.
 * Background loads run on threads started through ThreadHelper.

 *
 * Screen for a single wallpaper card: like and favorite toggles, comments, removal and link
 * copying. Each run* method returns true only on a confirmed server reply, and any exception is
 * logged and reported as false.

 *
 * Detail screen for one wallpaper. The field wallpaperId holds the activity state: 0 after onStart
 * or onResume, 1 after onPause or onStop, and 2 once onDestroy runs. Every toast and dialog checks
 * BinaryUtility.isZeroOrOne on it, so nothing is shown on a destroyed activity, where showing a
 * window would fail.

 */
public class WallpaperCard extends AppCompatActivity {

    /**
     * Fixed to JPEG for every bitmap this class compresses with it.
     * Used only for the share copy, whose file name is given ".jpg". Change both together.
     */
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private TextView ratingView;
    private BanManager banManager;
    /**
     * Shared-element view. Its transition name is the wallpaper id, set in onPreDraw, and every
     * scene transition this class starts to the set, fullscreen or upload screen uses it.
     */
    private MaterialCardView cardView;
    private UserRefresh userRefreshTimes;
    /**
     * Shows the full wallpaper image. Glide fills it once per checkIntent, and tapping it opens
     * the fullscreen screen.
     */
    ImageView imageView;
    private Thread commentsThread;
    private TextView countView;
    /**
     * Running flag and success time of the full comment list load. initializeCommentCache takes a
     * cached list only when its timestamp is newer than this state's last refresh.
     */
    private RefreshState commentLoader = new RefreshState();
    private Button buttonDownload;
    /**
     * Replaced by initializeCommentLayout on every redraw. runLoadMoreComment notifies it after a
     * page has been appended.
     */
    private WallpaperCardCommentAdapter commentAdapter;
    private TextView viewsView;
    /**
     * Raw list of Comment objects behind the adapter. It stays null until a comment list is
     * parsed, is replaced whole by initializeCommentJsonArray, and grows through parseCommentsJson
     * and runInsertComment.
     */
    private ArrayList comments;
    private TextView likesView;
    private ClsTraceComment commentAction;
    private TextView commentsView;
    private Thread commentsRefreshThread;
    private Button actionButton;
    /**
     * Running flag and success time of the author load. initializeUserCache and initUserHandler
     * stamp it, and resumeThreads decides from it whether to load the author again.
     */
    private RefreshState userLoadState = new RefreshState();
    private Button buttonSetup;
    private Thread commentsLoadMoreThread;
    private ImageButton buttonFavorite;
    private LoadMoreState commentsLoadMoreState = new LoadMoreState();
    private RecyclerView recyclerComments;
    private CommentRefreshStore commentRefreshStore;
    private MultiAutoCompleteTextView commentInput;
    private DuplicateCommentCache duplicateCommentCache;
    private ImageButton sendButton;
    private Thread insertCommentThread;
    private ProgressBar progressBar;
    /**
     * insertComment checks it to refuse a second post while one is in progress, and hands it to
     * ThreadHelper when the post thread is stopped.
     */
    private RefreshState insertCommentLoader = new RefreshState();
    private ClsColorizeChars textColorizer;
    private Thread removeCommentThread;
    private ClsColorizeChars commentColorizer;
    private MacTextViewUtility textViewUtility;
    /**
     * State returned by mentionTokenizer.updateSuggestions on each text change and passed back to
     * it in findTokenStart, so the suggestion list and the token bounds both work from the same
     * value.
     */
    private int pageIndex;
    private ProgressDialog progressDialog;
    /**
     * Id of the user who was signed in when this screen was last initialised, or an empty string
     * when signed out. checkLastSignIn compares it with the current id to detect a change of
     * account.
     */
    private String lastSignInId;
    private Thread updateViewsThread;
    /**
     * Becomes true only after runInitializeWallpaper has parsed a server reply.
     * initWallpaperHandler reads it to keep the screen open after a failed reload.
     */
    private boolean wallpaperLoaded;
    /**
     * Running flag of updateViewsTask, which reports a view of this wallpaper.
     */
    private RefreshState viewsUpdateState = new RefreshState();
    private boolean cardReady;
    private Thread removeWallpaperThread;
    /**
     * Guards the Glide request in updateWallpaperLayout so the image is requested once.
     * checkIntent clears it, so a newly chosen wallpaper loads its own image.
     */
    private boolean imageLoaded;
    private Thread downloadEnabledThread;
    public SettingsPreferences settings;
    public Wallpaper wallpaper;
    private Thread downloadsUpdateThread;
    private Premium premium;
    private RequestBuilder requestBuilder;
    /**
     * 1 means download and 2 means external share, as read by shareDownloadHandler.
     * The value 2 makes deleteSharedExternalWallpaper remove the shared file and content entry.
     * Kept so that onRequestPermissionsResult can repeat the same download or share once storage
     * permission is granted.
     */
    private int shareMode;
    public SignInManager session;
    private WallpaperCardCache wallpaperCache;
    private String shareFilePath;
    private RequestService requestService;
    private WallpaperRefresh networkMonitor;
    /**
     * Display name picked by runDownloadShareExternalWallpaper, including any "(n)" suffix.
     * showDownloadNotification uses it as the notification title and does nothing while it is
     * empty.
     */
    private String downloadFileName;
    public WallpaperUtility wallpaperValidator;
    public CommentBottomSheetDialog commentBottomSheet;
    /**
     * Content URI of the media entry made for the last download or share. The share handler passes
     * it to the notification or the share intent, and deleteSharedExternalWallpaper clears it.
     */
    private Uri wallpaperUri;
    private AnalyticsHelper analyticsHelper;
    private WallpaperCounter wallpaperCounter;
    private Thread mentionsThread;
    private HomescreenUtility homescreenUtility;
    private Thread wallpaperThread;
    private Thread downloadCheckThread;
    public UserUtility userProvider;
    private RefreshState wallpaperRefreshState = new RefreshState();
    /**
     * Its isExpired result decides in updateSetDownloadWallpaper whether the server download
     * counter is updated after a set.
     */
    private RefreshState downloadState = new RefreshState();
    public CommentSerializer commentJson;
    private HomescreenRefresh commentDataStore;
    /**
     * Pending navigation target stored by the click handlers. openIntent starts it, either
     * directly or after the secondary ad's callback fires.
     */
    public Intent intent;
    private TraceTags traceTags;
    private Thread homescreensThread;
    /**
     * Scene transition paired with intent. When it is null, openIntent starts the activity without
     * a transition.
     */
    public ActivityOptions transitionOptions;
    public ClsColorizeCharsUtility colorizer;
    /**
     * State of the homescreen count load. resumeThreads checks it, and initHomescreensHandler or a
     * newer cache entry stamps it.
     */
    private RefreshState homeScreenLoadState = new RefreshState();
    private FollowingNicknameManager followingNicknames;
    private NotificationUtility notificationUtility;
    /**
     * The one homescreen linked to this wallpaper, kept while the homescreen count is exactly 1.
     * The setup button opens it directly, and a null value makes the button open the homescreen
     * list.
     */
    private HomescreenCard2 homeScreenWallpaper;
    /**
     * When true, the next initializeCommentLayout scrolls to the bottom of the page and clears the
     * flag. checkIntent may set it from the scrollcomment extra.
     */
    private boolean commentPosted;
    private IntentCounter intentCounter;
    private Thread singleHomescreenThread;
    private InterstitialRewardedCounter interstitialCounter;
    private MaintenanceManager maintenanceManager;
    /**
     * State of the single-homescreen load. initHomescreensHandler starts that load only while this
     * state is not running.
     */
    private RefreshState homescreenSingleRefresh = new RefreshState();
    public AdsManager adsManager;
    private SignatureChecker signatureChecker;
    private Thread favoriteThread;
    private VersionChecker versionChecker;
    /**
     * State of the check of the user's favorite. The check handler and both favorite toggle
     * handlers record their success time here.
     */
    private RefreshState favoriteLock = new RefreshState();
    private UserCache userCache;
    private Thread favoriteActionThread;
    private WallpaperCardBottomsheet optionsBottomsheet;
    /**
     * Running flag of the favorite insert or remove. insertRemoveWallpaperUserFavorite refuses a
     * new toggle while it is set.
     */
    private RefreshState favoriteActionState = new RefreshState();
    private WallpaperCardBottomsheet optionHelper;
    private Thread likeThread;
    public int wallpaperId;
    /**
     * State of the check of the user's own like. The like check and the like insert handler record
     * their success time here.
     */
    private RefreshState likeTimer = new RefreshState();
    private boolean initialized;
    private Thread likeActionThread;
    private Handler handler;
    private RefreshState likeActionState = new RefreshState();
    private SwipeRefreshLayout swipeRefresh;
    private Thread downloadRequestThread;
    NestedScrollView scrollView;
    private RefreshState downloadRequestRefresh = new RefreshState();
    private CircleImageView avatarView;
    private User wallpaperUser;
    private TextView nicknameView;
    private Thread singleLikeThread;
    private TextView dateView;
    /**
     * State of the load of the single liker, shown when the wallpaper has exactly one like.
     */
    private RefreshState singleLikeState = new RefreshState();
    private ImageButton buttonOption;
    private Thread approveThread;
    private ImageButton buttonLike;
    private RefreshState approveState = new RefreshState();
    private TextView descriptionView;
    public User currentUser;

    /**
     * Receives the result of the wallpaper load that resumeThreads starts. The bundle also carries
     * the force flag that load began with, so a pull-to-refresh keeps its interval when
     * resumeThreads runs again from here.
     */
    private final Handler initWallpaperHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int wallpaperAction = messageBundle.getInt("action");
                boolean shouldForce = messageBundle.getBoolean("force");

                switch (wallpaperAction) {
                    case 0:
                        // On success the load time is recorded first. resumeThreads then
                        // reconsiders every other load against the freshly loaded fields, such as
                        // the like and homescreen counts.
                        refreshState.setLastRefresh(System.currentTimeMillis());
                        resumeThreads(shouldForce);
                        break;
                    case 1:
                        // A failure after an earlier successful load keeps the screen and only
                        // logs. With no loaded wallpaper, or one that is no longer valid, the
                        // screen reports not found and closes.
                        if (wallpaperLoaded && wallpaperValidator.isValidWallpaper(wallpaper)) {
                            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaper", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        } else {
                            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                                Toast.makeText(WallpaperCard.this, getResources().getString(com.garmera.creative.R.string.error_notfound), Toast.LENGTH_SHORT).show();
                            }
                            FinishUtility.finishToHome(WallpaperCard.this);
                        }
                        break;
                }
                // Redrawn after both outcomes. updateWallpaperLayout also stops the swipe-refresh
                // spinner.
                updateWallpaperLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaper", e.getMessage(), 1, true, wallpaperId);
            }
            // Also reached when the try block threw, because the catch only logs.
            super.handleMessage(message);
        }
    };

    /**
     * Receives the homescreen count load. On success it may chain the single-homescreen load,
     * because a count of exactly 1 lets the setup button open that homescreen directly.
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

                        // The interval is in milliseconds, as the currentTimeMillis arithmetic
                        // below shows. A forced refresh is measured against
                        // serverurl_force_refresh and an ordinary one against serverurl_refresh.
                        int refreshInterval;
                        if (shouldForce) {
                            refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                        } else {
                            refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                        }
                        // Reload the single homescreen when it is stale or any of its sources changed since the last load
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getHomescreenCount() == 1 && !homescreenSingleRefresh.isRunning() && ((System.currentTimeMillis() - homescreenSingleRefresh.getLastRefresh()) > refreshInterval || wallpaperRefresh.getLastEditRefresh() > homescreenSingleRefresh.getLastRefresh() || homescreenRefresh.getLastEditRefresh() > homescreenSingleRefresh.getLastRefresh() || userRefreshTimes.getLastBlockedRefresh() > homescreenSingleRefresh.getLastRefresh())) {
                            // The current singleHomescreenThread and homescreenSingleRefresh are
                            // passed to ThreadHelper before the field is overwritten. The helper
                            // therefore gets the previous thread, not the one started just below.
                            ThreadHelper.startThread(WallpaperCard.this, singleHomescreenThread, initHomescreenSingleHandler, homescreenSingleRefresh);
                            // A new Thread object is made each time, because a Java Thread can be
                            // started only once.
                            singleHomescreenThread = new Thread(initHomescreenSingleTask);
                            singleHomescreenThread.start();
                        }
                        break;
                    case 1:
                        // A failed count keeps the value from before. Only the error is logged.
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreens", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                // Shows the setup button only when the current count is above zero. The method
                // also stops the spinner.
                updateHomeScreenLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreens", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives the single-homescreen load, which touches no view of its own.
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
                        // Clearing homeScreenWallpaper on failure makes the setup button open the
                        // homescreen list instead of a homescreen loaded earlier.
                        homeScreenWallpaper = null;
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreensingle", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                // Only the spinner needs stopping here, because the setup button reads
                // homeScreenWallpaper when it is tapped.
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperhomescreensingle", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker for the single homescreen. The retry sends the same request again after a pause of
     * serverurl_sleep milliseconds.
     */
    private final Runnable initHomescreenSingleTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Set on the worker thread, so initHomescreensHandler does not start a second copy
                // while this one runs.
                homescreenSingleRefresh.setRunning(true);

                if (initializeWallpaperHomescreenSingle()) {
                    b.putInt("action", 0);
                } else {
                    // If this thread is interrupted while it sleeps, Thread.sleep throws, and the
                    // catch below reports failure like any other error.
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (initializeWallpaperHomescreenSingle()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                // The message goes to a handler on the main looper, so all view changes happen on
                // the UI thread.
                initHomescreenSingleHandler.sendMessage(m);
            } catch (Exception e) {
                // Any exception, including one from the second attempt, is reported as failure.
                // The handler therefore still runs and stops the spinner.
                b.putInt("action", 1);
                m.setData(b);
                initHomescreenSingleHandler.sendMessage(m);

                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
            }

            // Cleared after the result has been posted, on both outcomes.
            homescreenSingleRefresh.setRunning(false);
        }
    };

    /**
     * Receives the view report. It redraws the view count on both outcomes, from the value that
     * runUpdateWallpaperViews raised on success.
     */
    private final Handler updateViewsHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int viewsAction = messageBundle.getInt("action");

                if (viewsAction == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperviews", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                }

                updateViewsLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperviews", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable updateViewsTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // This task uses viewsUpdateState as its running flag, not a state of its own.
                viewsUpdateState.setRunning(true);

                // runUpdateWallpaperViews also returns false for an invalid wallpaper. That case
                // is likewise retried once and then reported as failure.
                if (runUpdateWallpaperViews()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (runUpdateWallpaperViews()) {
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

            viewsUpdateState.setRunning(false);
        }
    };

    /**
     * Receives the check of whether the user has this wallpaper as a favorite.
     */
    private final Handler initFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // The success time marks the favorite state as current for resumeThreads.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                // The icon follows isFavorite(), which loadUserFavorite set from the server reply.
                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserfavorite", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable initFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                // Raised on the worker thread, so resumeThreads does not start a second check
                // while this one runs.
                favoriteLock.setRunning(true);

                if (runInitializeWallpaperUserFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (runInitializeWallpaperUserFavorite()) {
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
     * Receives the favorite insert started by the favorite button.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // Shares favoriteLock with the check load, so a confirmed insert counts as
                        // a fresh favorite state.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                // The icon was switched before the request was sent.
                // runInsertWallpaperUserFavorite changes isFavorite() only on success, so
                // redrawing from it restores the old icon after a failure.
                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs the insert on its own thread. favoriteActionState is raised here and also by the click
     * that started the thread.
     */
    private final Runnable insertFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                favoriteActionState.setRunning(true);

                if (runInsertWallpaperUserFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (runInsertWallpaperUserFavorite()) {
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

            // Clearing the flag lets the user toggle again.
            favoriteActionState.setRunning(false);
        }
    };

    /**
     * Receives the favorite removal started by the favorite button.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int favoriteAction = messageBundle.getInt("action");

                switch (favoriteAction) {
                    case 0:
                        // Shares favoriteLock with the check load, so a confirmed removal counts
                        // as a fresh favorite state.
                        favoriteLock.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserfavorite", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                // After a failed removal isFavorite() is still true, so this redraw turns the icon
                // back to the selected one.
                updateFavoriteLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable removeFavoriteTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                favoriteActionState.setRunning(true);

                // removeFavoriteWallpaper returns true only after the server confirmed and all
                // local updates ran.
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
     * Receives the check of whether the user has liked this wallpaper.
     */
    private final Handler initLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int likeAction = messageBundle.getInt("action");

                switch (likeAction) {
                    case 0:
                        likeTimer.setLastRefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserlike", getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, wallpaperId);
                        break;
                }

                // Redraws both the like count text and the like icon.
                updateLikesLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperuserlike", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable initLikeTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try {
                likeTimer.setRunning(true);

                if (runInitializeWallpaperUserLike()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    if (runInitializeWallpaperUserLike()) {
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
     * Receives the like insert. The like button starts it, and so does the automatic like after
     * the wallpaper has been set.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message message) {
            try {
                Bundle messageBundle = message.getData();
                int likeAction = messageBundle.getInt("action");

                switch (likeAction) {
                    case 0:
                        likeTimer.setLastRefresh(System.currentTimeMillis());
                        // A successful like also stamps statusInitializeLikes, marking its data
                        // as changed at this moment.
                        statusInitializeLikes.setLastRefresh(System.currentTimeMillis());
                        // singleLikeState is stamped only when the wallpaper is valid and
                        // getLikesEnabled() is 1.
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getLikeCount() == 1) {
                            singleLikeState.setLastRefresh(System.currentTimeMillis());
                        }
                        break;
                    case 1:
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserlike", getResources().getString(com.garmera.creative.R.string.handler_error), 2, true, wallpaperId);
                        break;
                }

                // The click already showed the new count and icon. This redraw uses the stored
                // values, which insertLike changes only on success, so after a failure the old
                // state shows again.
                updateLikesLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertwallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(message);
        }
    };

    /**
     * The wallpaper's author as last loaded from the cache, the server or the signed-in session.
     * initializeWallpaper resets it to null.
     */
    public User author;

    private FollowingNicknameManager mentionNicknames;

    /**
     * Running flag of the server download counter update. It is also the state whose expiry allows
     * the automatic like in updateSetDownloadWallpaper.
     */
    private RefreshState actionState = new RefreshState();

    /**
     * Running flag of the like insert or remove. The like button refuses a new toggle while it is
     * set.
     */
    private RefreshState likeToggleState = new RefreshState();

    /**
     * State of the comment count load, which is separate from the comment list load.
     */
    private RefreshState commentListStamp = new RefreshState();

    /**
     * Paging state for load-more. Each successful full comment load replaces it with a fresh
     * LoadMoreState, and it stays null before the first one.
     */
    private LoadMoreState commentPaging;

    /**
     * The one user who liked the wallpaper, shown when the like count is exactly 1. A null value
     * sends a tap on the likes text to the full likes list.
     */
    private User likeUser;

    /**
     * Worker for removing the user's like, retried once after serverurl_sleep milliseconds.
     */
    private final Runnable removeLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                likeToggleState.setRunning(true);
                if (removeLikeWallpaper()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (removeLikeWallpaper()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                removeLikeHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeLikeHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_removewallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
            }
            likeToggleState.setRunning(false);
        }
    };

    /**
     * Receives the like removal.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // Both the user-like state and the like count state are marked current,
                        // because removeLikeWallpaper already changed both values locally.
                        likeTimer.setTimestamp(System.currentTimeMillis());
                        statusInitializeLikes.setTimestamp(System.currentTimeMillis());
                        // The single-like reload happens only for a valid wallpaper whose
                        // getLikeCount() is 1.
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getLikeCount() == 1) {
                            // Example: with two likes, one of them this user's, the removal leaves
                            // a count of 1 and the remaining liker is unknown. That single like is
                            // then loaded, unless such a load is already running.
                            if (!singleLikeState.isRunning()) {
                                // The previous single-like thread is handed to ThreadHelper
                                // together with its handler before the field is replaced.
                                ThreadHelper.interruptThread(WallpaperCard.this, singleLikeThread, initSingleLikeHandler, singleLikeState);
                                singleLikeThread = new Thread(initSingleLikeRunnable);
                                singleLikeThread.start();
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserlike", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                        break;
                }
                // Redraws from the stored values. If the removal failed, these still show the
                // like.
                updateLikesLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker for adding the user's like. The like button starts it, and so does
     * updateSetDownloadWallpaper.
     */
    private final Runnable insertLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                likeToggleState.setRunning(true);
                if (insertLike()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (insertLike()) {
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
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_insertwallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
            }
            likeToggleState.setRunning(false);
        }
    };

    private Thread moreCommentsThread;

    /**
     * Receives the like count load. A count of exactly 1 needs to know who the liker is, so a
     * success may start the single-like load.
     */
    private final Handler initLikesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();

                switch (bundle.getInt("action")) {
                    case 0:
                        statusInitializeLikes.setTimestamp(System.currentTimeMillis());
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getLikeCount() == 1) {
                            // A liked wallpaper skips the network load. Stamping the timestamp
                            // alone marks the like state as current, so the interval check above
                            // is not retried on every message.
                            if (wallpaper.isLiked()) {
                                singleLikeState.setTimestamp(System.currentTimeMillis());
                            } else {
                                // With force set, the interval is serverurl_force_refresh, so a
                                // pull-to-refresh is measured against that value instead of
                                // serverurl_refresh.
                                int refresh = bundle.getBoolean("force") ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                                // The liker is loaded again when its last load is older than the
                                // interval, or when a wallpaper edit, a like change, or a user
                                // edit or block was recorded after it.
                                if (!singleLikeState.isRunning() && (System.currentTimeMillis() - singleLikeState.getTimestamp() > refresh || wallpaperRefresh.getLastEditRefresh() > singleLikeState.getTimestamp() || wallpaperRefresh.getLastLikeRefresh() > singleLikeState.getTimestamp() || userRefreshTimes.getLastEditRefresh() > singleLikeState.getTimestamp() || userRefreshTimes.getLastBlockedRefresh() > singleLikeState.getTimestamp())) {
                                    ThreadHelper.interruptThread(WallpaperCard.this, singleLikeThread, initSingleLikeHandler, singleLikeState);
                                    singleLikeThread = new Thread(initSingleLikeRunnable);
                                    singleLikeThread.start();
                                }
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikes", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // The count text and icon are drawn from the stored values on both outcomes.
                updateLikesLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikes", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the load of the single liker.
     */
    private final Handler initSingleLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        singleLikeState.setTimestamp(System.currentTimeMillis());
                        break;
                    case 1:
                        // Clearing likeUser on failure makes a tap on the likes text open the full
                        // likes list.
                        likeUser = null;
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikesingle", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // No view shows likeUser directly, so only the spinner needs stopping.
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikesingle", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the current user's like with one retry after serverurl_sleep ms.
     * singleLikeState.isRunning() is checked by the handlers before a new thread is started.
     */
    private final Runnable initSingleLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                singleLikeState.setRunning(true);
                if (runInitializeWallpaperLikeSingle()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (runInitializeWallpaperLikeSingle()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                initSingleLikeHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initSingleLikeHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpaperlikesingle", e.getMessage(), 1, false, wallpaperId);
            }
            singleLikeState.setRunning(false);
        }
    };

    /**
     * Worker that writes the download or share file. It keeps no RefreshState;
     * downloadShareExternal hands the old thread to ThreadHelper before each new start.
     */
    private final Runnable shareDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // shareMode is set on the main thread before this thread starts, and
                // runDownloadShareExternalWallpaper reads it here.
                if (runDownloadShareExternalWallpaper()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (runDownloadShareExternalWallpaper()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                shareDownloadHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                shareDownloadHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_downloadshareexternalwallpaper", e.getMessage(), 2, false, wallpaperId);
            }
        }
    };

    /**
     * Receives the result of the download or share file.
     */
    private final Handler shareDownloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                // The progress dialog shown by downloadShareExternal is closed first, on both
                // outcomes.
                progressDialog.dismiss();
                switch (action) {
                    case 0:
                        // shareMode 1 posts the saved-file notification and 2 opens the share
                        // sheet. Any other value shows nothing.
                        if (shareMode == 1) {//download
                            showDownloadNotification(wallpaperUri);
                        } else {//shareexternal
                            if (shareMode == 2) {
                                openShareExternalIntent(wallpaperUri);
                            }
                        }

                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_downloadshareexternalwallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                        break;
                }
                // After either outcome the next download ad is preloaded, if one would be due.
                loadInterstitialRewardedPrimary();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_downloadshareexternalwallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker that raises the server download counter after a set.
     */
    private final Runnable downloadsUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                actionState.setRunning(true);
                // downloadWallpaperRunnable2 also raises the local count and caches the wallpaper
                // on success.
                if (downloadWallpaperRunnable2()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (downloadWallpaperRunnable2()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                downloadsUpdateHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                downloadsUpdateHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_updatewallpaperdownloads", e.getMessage(), 1, false, wallpaperId);
            }
            actionState.setRunning(false);
        }
    };

    /**
     * Receives the download counter update.
     */
    private final Handler downloadsUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.getData().getInt("action") == 1) {
                    ErrorLogger errorLogger = new ErrorLogger();
                    errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperdownloads", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                }
                // updateSetDownloadWallpaper showed the count plus one before this request. The
                // redraw uses getDownloadCount(), which downloadWallpaperRunnable2 raises only on
                // success.
                updateWallpaperLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperdownloads", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker for the comment count, not for the comment list.
     */
    private final Runnable initCommentsRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                commentListStamp.setRunning(true);
                if (initializeWallpaperComments()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (initializeWallpaperComments()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                initCommentsHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initCommentsHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_initializewallpapercomments", e.getMessage(), 1, false, wallpaperId);
            }
            commentListStamp.setRunning(false);
        }
    };

    private final Handler initCommentsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // Stamps the comment count state. The handler then only stops the spinner.
                        commentListStamp.setTimestamp(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpapercomments", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpapercomments", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the user with one retry after serverurl_sleep ms, under userLoadState.
     */
    private final Runnable initUserRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                userLoadState.setRunning(true);
                if (runInitializeUser()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (runInitializeUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                initUserHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initUserHandler.sendMessage(msg);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "runnable_initializeuser", e.getMessage(), 1, false, wallpaperId);
            }
            userLoadState.setRunning(false);
        }
    };

    /**
     * Receives the author load.
     */
    private final Handler initUserHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // The success time goes into userLoadState, which resumeThreads checks.
                        userLoadState.setTimestamp(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializeuser", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // The user is passed to mentionNicknames even after a failed load, so it gets
                // whatever author holds at that point.
                mentionNicknames.addUser(author);
                // Draws the avatar and nickname from author, or the placeholder when author has no
                // id.
                refreshUserLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializeuser", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the full comment list load. It is started by resumeThreads, or after a failed
     * load-more.
     */
    private final Handler initCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        commentLoader.setTimestamp(System.currentTimeMillis());
                        // A fresh LoadMoreState drops the paging flags of the old list, because
                        // the list itself was just replaced.
                        commentPaging = new LoadMoreState();
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializecomment", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // Comments are passed to mentionNicknames and laid out on both outcomes. On failure
                // the list is whatever the loader left in it.
                mentionNicknames.addCommentUsers(comments);
                // Rebuilds the list view from comments.
                initializeCommentLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializecomment", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Thread for the full comment reload that takes over after a failed load-more.
     */
    private Thread commentsThread2;

    /**
     * Receives a load-more page.
     */
    private final Handler loadMoreCommentsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // Marks paging as busy. Only a successful page with a non-empty list clears the
                // flag again.
                commentPaging.setLoading(true);

                switch (action) {
                    case 0:
                        if (comments != null && !comments.isEmpty()) {
                            // commentsizebefore is the list size the worker saw before its
                            // request, so the difference is the number of comments the page added.
                            int listsizebefore = bundle.getInt("commentsizebefore");

                            // fewer new items than a page: stop paging for now
                            if (comments.size() - listsizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // Example: with serverurl_scrolllimit at 20, a list growing from
                                // 40 to 52 gained 12, fewer than a page, so the load-more state is
                                // stamped with the current time.
                                commentPaging.getRefresh().setTimestamp(System.currentTimeMillis());
                            }

                            commentPaging.setLoading(false);
                        }
                        break;
                    case 1:
                        // On failure while more pages are expected, the whole list is reloaded
                        // with force set. runInitializeComment then asks for as many comments as
                        // are already shown, when that is more than a page.
                        if (commentPaging.hasMore()) {
                            // Both the full-load thread and the load-more thread are handed to
                            // ThreadHelper before the reload starts.
                            ThreadHelper.interruptThread(WallpaperCard.this, commentsThread2, initCommentHandler, commentLoader);
                            ThreadHelper.interruptThread(WallpaperCard.this, moreCommentsThread, loadMoreCommentsHandler, commentPaging.getRefresh());
                            commentsThread2 = new Thread(runnableInitializeComment(true));
                            commentsThread2.start();
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_loadmorecomment", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        }
                        break;
                }
                // The list view is rebuilt on both outcomes.
                initializeCommentLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_loadmorecomment", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

    private WallpaperCardBottomsheet wallpaperBottomsheet;

    public SignInManager userLogin;

    private Premium premiumUtility;

    private RequestService httpRequest;

    private WallpaperCounter downloadDimension;

    public UserUtility userUtility;

    private FollowingNicknameManager userFollowingUtility;

    private MacTextViewUtility macTextViewUtility;

    private TextView nameTextView;

    private CircleImageView avatarImageView;

    private ProgressDialog progress;

    NestedScrollView nestedScrollView;

    private RefreshState commentsStamp = new RefreshState();

    private RefreshState wallpaperStamp = new RefreshState();

    private WallpaperRefresh wallpaperRefresh;

    private Thread removeWallpaperFavoriteThread;

    private Thread downloadWallpaperThread3;

    private ArrayList commentsArrayList;

    private LoadMoreState commentAdapterLoadMore = new LoadMoreState();

    private HomescreenRefresh homescreenRefresh;

    private MaterialCardView wallpaperMaterialCardView;

    private MultiAutoCompleteTextView commentMultiAutoCompleteTextView;

    private ImageButton commentImageButton;

    private RefreshState commentPostStamp = new RefreshState();


    //user data
    public User userData;


    //comment
    private boolean commentPost;


    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Worker for the next comment page.
     */
    private final Runnable moreCommentRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // This worker's running flag lives on commentAdapterLoadMore, not on
                // commentPaging.
                commentAdapterLoadMore.getState().setRunning(true);

                // With no list yet there is nothing to page from. No message is sent, and only the
                // running flag is toggled.
                if (comments != null) {
                    // The size before the request travels to the handler as commentsizebefore.
                    int count = comments.size();
                    boolean load = runLoadMoreComment();

                    if (load) {
                        bundle.putInt("action", 0);
                        bundle.putInt("commentsizebefore", count);
                    } else {
                        // The retry runs only while commentAdapterLoadMore has not reached the
                        // end. Otherwise failure is reported at once.
                        if (!commentAdapterLoadMore.isEndReached()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            load = runLoadMoreComment();

                            if (load) {
                                bundle.putInt("action", 0);
                                bundle.putInt("commentsizebefore", count);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreCommentsHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreCommentsHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_loadmorecomment", e.getMessage(), 1, false, wallpaperId);
            }

            // Cleared on every path, including the one that sent no message.
            commentAdapterLoadMore.getState().setRunning(false);
        }
    };


    /**
     * Receives the approval result.
     */
    private final Handler approveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                // Closes the progress dialog that approveWallpaper showed.
                progressDialog.dismiss();

                if (action == 0) {
                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                    }

                    // After approval the wallpaper lives under a new id, so the screen closes
                    // instead of reloading.
                    FinishUtility.finishToHome(WallpaperCard.this);
                } else if (action == 1) {
                    // An unknown mentioned nickname gets its own toast. Any other failure is only
                    // logged.
                    if (WallpaperCard.this.mentionNicknames.hasNotFoundNickname()) {
                        WallpaperCard.this.mentionNicknames.showNotFoundToast(null, wallpaperId);
                    } else {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_approvewallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_approvewallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };


    /**
     * Worker for the approval. It keeps no RefreshState.
     */
    private final Runnable approveRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                boolean approve = runApproveWallpaper();

                if (approve) {
                    bundle.putInt("action", 0);
                } else {
                    // When a mention could not be resolved, runApproveWallpaper never sent a
                    // request, and a retry would resolve the same wallpaper text. Failure is
                    // therefore reported at once.
                    if (!WallpaperCard.this.mentionNicknames.hasNotFoundNickname()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        approve = runApproveWallpaper();

                        if (approve) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                approveHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                approveHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_approvewallpaper", e.getMessage(), 2, false, wallpaperId);
            }
        }
    };


    /**
     * Receives the change of download availability. The enable flag comes back in the bundle, so
     * the toast names the new state.
     */
    private final Handler updateDownloadEnabledHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                Bundle data = item.getData();
                // Data action {0=success;1=failed}
                int action = data.getInt("action");
                boolean enable = data.getBoolean("enable");

                // Closes the dialog shown by applyDownloadEnabled.
                progressDialog.dismiss();

                if (action == 0) {
                    // wallpaperStamp receives the time of the confirmed change.
                    wallpaperStamp.setRefresh(System.currentTimeMillis());

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        if (enable) {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.download_enabled), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.download_disabled), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatedownloadenabledwallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatedownloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };


    /**
     * Receives the removal of the wallpaper. Success closes the screen, because the server
     * confirmed the removal.
     */
    private final Handler removeWallpaperHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                progressDialog.dismiss();

                if (action == 0) {
                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    }

                    FinishUtility.finishToHome(WallpaperCard.this);
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };


    /**
     * Worker for removing the wallpaper, retried once. It keeps no RefreshState.
     */
    private final Runnable removeWallpaperRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                boolean remove = runRemoveWallpaper();

                if (remove) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    remove = runRemoveWallpaper();

                    if (remove) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                removeWallpaperHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeWallpaperHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_removewallpaper", e.getMessage(), 2, false, wallpaperId);
            }
        }
    };


    /**
     * Receives the result of posting a comment.
     */
    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                // The input, reply button and progress bar are restored first, on both outcomes,
                // undoing what insertComment did before the post.
                commentInput.setEnabled(true);
                replyButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (action == 0) {
                    // Both comment states receive the time of the new post.
                    commentsStamp.setRefresh(System.currentTimeMillis());
                    commentListStamp.setRefresh(System.currentTimeMillis());

                    // The text box is cleared only after a confirmed post, so the text of a failed
                    // comment stays in the box.
                    mentionTokenizer.resetTextView(commentInput);

                    // Set only on a successful post; initializeCommentLayout scrolls to the new comment and clears it.
                    commentPosted = true;

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                    }
                } else if (action == 1) {
                    // The causes of failure are checked in the same order the worker uses to skip
                    // its retry: unknown nickname, trace error, then duplicate text.
                    if (WallpaperCard.this.mentionNicknames.hasNotFoundNickname()) {
                        WallpaperCard.this.mentionNicknames.showNotFoundToast(commentInput, wallpaperId);
                    } else if (traceComment.check_tracecommenterror()) {
                        showTraceCommentErrorDialog();
                    } else if (commentHelper.isDuplicate()) {
                        showDuplicateCommentDialog();
                    } else {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                    }
                }

                // The comment list is redrawn after both success and failure.
                initializeCommentLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertcomment", e.getMessage(), 2, true, wallpaperId);
            }

            super.handleMessage(item);
        }
    };


    /**
     * Worker for posting a comment.
     */
    private final Runnable insertCommentRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                commentPostStamp.setRunning(true);

                boolean post = runInsertComment();

                if (post) {
                    bundle.putInt("action", 0);
                } else {
                    // The retry runs only for failures a second attempt could change. An unknown
                    // nickname, a trace error or a duplicate text ends the attempt at once.
                    if (!WallpaperCard.this.mentionNicknames.hasNotFoundNickname() && !traceComment.check_tracecommenterror() && !commentHelper.isDuplicate()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        post = runInsertComment();

                        if (post) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_insertcomment", e.getMessage(), 2, false, wallpaperId);
            }

            commentPostStamp.setRunning(false);
        }
    };


    /**
     * Receives a comment removal.
     */
    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                // Closes the dialog that removeComment showed.
                progressDialog.dismiss();

                if (action == 0) {
                    // Both comment states receive the time of the removal.
                    commentsStamp.setRefresh(System.currentTimeMillis());
                    commentListStamp.setRefresh(System.currentTimeMillis());

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    }
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removecomment", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }

                // runRemoveComment already shortened the list, so this redraw drops the removed
                // row.
                initializeCommentLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removecomment", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };


    /**
     * Routes the results of screens started through it to ActivityResultListener.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this));


    /**
     * Launches the set-wallpaper screen. Only RESULT_OK counts the wallpaper as set.
     */
    private final ActivityResultLauncher<Intent> setWallpaperLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Counts the set, updates the download counter and may add an automatic like.
                    updateSetDownloadWallpaper();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onActivityResult", e.getMessage(), 0, true, wallpaperId);
            }
        }
    });


    private void startSetWallpaper() {
        try {
            // Nothing happens for an invalid wallpaper.
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                // A wallpaper whose download is disabled can be set only by an admin.
                if (!wallpaper.isDownloadable() && !signIn.isAdmin()) {
                    showSetDownloadDisabledDialog();
                } else {
                    // Non-admins are blocked once the set-download count reaches
                    // R.integer.setdownload_limit, so with a limit of 5 a count of 5 is already
                    // refused. Admins pass this check and the download-enabled check above, but not
                    // the premium check below.
                    if (wallpaper.getSetDownloadCount() >= getResources().getInteger(R.integer.setdownload_limit) && !signIn.isAdmin()) {
                        showSetDownloadDuplicateDialog();
                    } else {
                        // Only non-premium users on a garmera-type wallpaper are limited, and only
                        // when downloadDimension reports that no further set is allowed. Premium
                        // users and other types go straight to the set screen.
                        if (!premium.isPremium() && wallpaper.isOfficialType() && !wallpaperCounter.canSetOfficial()) {
                            showSetDownloadLimitDialog(true);
                        } else {
                            // The wallpaper travels to the set screen as bundle extras.
                            Bundle wallpaperBundle = wallpaperValidator.wallpaperToBundle(wallpaper);

                            Intent intent = new Intent(WallpaperCard.this, WallpaperSetActivity.class);
                            intent.putExtras(wallpaperBundle);

                            // The shared element name is wallpaper.getId(). WallpaperSetActivity
                            // must give its card the same transition name, or the transition will
                            // not match.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WallpaperCard.this, cardView, wallpaper.getId());

                            // Launched through setWallpaperLauncher, so the result reaches
                            // updateSetDownloadWallpaper.
                            setWallpaperLauncher.launch(intent, options);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_setwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }


    /**
     * removeFavoriteTask calls it up to twice. It returns true only after a success reply and all
     * local updates.
     */
    private boolean removeFavoriteWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "favorite/remove_favoritewallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getId()));

                String stringHttp = httpClient.executeRequest(requestBuilder.build(), true);

                // Local state changes only after the server confirms. A null, empty or
                // unsuccessful reply leaves everything as it was.
                if (stringHttp != null && !stringHttp.isEmpty() && httpClient.isSuccessCode(stringHttp)) {
                    wallpaper.setFavorite(false);

                    updateCacheWallpaperUserFavorite();

                    // The timestamp is read from the key that updateCacheWallpaperUserFavorite has
                    // just written.
                    TimestampedPreferences wallpaperCardPreferences = WallpaperCard.this.cardCache.getCardPrefs();
                    if (wallpaperCardPreferences != null) {
                        long timestamp = wallpaperCardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        // resumeThreads checks the favorite state again when this favorite refresh
                        // time is newer than favoriteLock.
                        wallpaperRefresh.setLastFavoriteRefresh(timestamp);
                    }

                    // The count rises on removal as well as on insertion, because it counts
                    // toggles. Example: with a favoritelike_limit of 5, add, remove, add, remove,
                    // add reaches 5 and the next tap by a non-admin is refused.
                    wallpaper.setInsertRemoveFavoriteCount(wallpaper.getInsertRemoveFavoriteCount() + 1);

                    updateCacheUserFavorite();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_removewallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Like counterpart of removeFavoriteWallpaper. It also lowers the like count.
     */
    private boolean removeLikeWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "like/remove_likewallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getId()));

                String stringHttp = httpClient.executeRequest(requestBuilder.build(), true);

                if (stringHttp != null && !stringHttp.isEmpty() && httpClient.isSuccessCode(stringHttp)) {
                    wallpaper.setLiked(false);

                    updateCacheWallpaperUserLike();

                    TimestampedPreferences wallpaperCardPreferences = WallpaperCard.this.cardCache.getCardPrefs();
                    if (wallpaperCardPreferences != null) {
                        long timestamp = wallpaperCardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        wallpaperRefresh.setLastLikeRefresh(timestamp);
                    }

                    // The lowered count is cached under the likes key, which
                    // initializeCacheWallpaperLikes reads.
                    wallpaper.setLikeCount(wallpaper.getLikeCount() -1);

                    updateLikesCount();

                    // The toggle counts toward favoritelike_limit, which the like button checks.
                    wallpaper.setInsertRemoveLikeCount(wallpaper.getInsertRemoveLikeCount() + 1);
                    updateLikeCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_removewallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Parses the first object of a user array into author. An empty array throws in
     * getJSONObject(0); that is logged, and false is returned with author unchanged.
     */
    private boolean loadUserArray(String userArray) {
        try {
            if (userArray != null && !userArray.isEmpty()) {
                JSONArray array = new JSONArray(userArray);
                JSONObject jsonObject = array.getJSONObject(0);

                author = userProvider.getUserFromJson(jsonObject);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_userjsonarray", e.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Changes whether others may download the wallpaper. Its worker calls it up to twice.
     */
    private boolean updateDownloadEnabledRunnable2(boolean enable) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                int downloadableInt;
                // The flag is sent as the booleantype_true or booleantype_false resource integer,
                // the same value setDownloadableInt then stores.
                if (enable) {
                    downloadableInt = WallpaperCard.this.getResources().getInteger(R.integer.booleantype_true);
                } else {
                    downloadableInt = WallpaperCard.this.getResources().getInteger(R.integer.booleantype_false);
                }

                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "wallpaper/update_downloadenabledwallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getId()));
                requestBuilder.add(new RequestParam("downloadenabled", String.valueOf(downloadableInt)));

                String stringHttp = httpClient.executeRequest(requestBuilder.build(), true);

                // The download-enabled flag is written locally only after the server accepts the
                // change, and the cache is stamped with the current time.
                if (stringHttp != null && !stringHttp.isEmpty() && httpClient.isSuccessCode(stringHttp)) {
                    // The local flag changes only after the server accepted the change.
                    wallpaper.setDownloadableInt(downloadableInt);

                    WallpaperCard.this.cardCache.updateCache(wallpaper, System.currentTimeMillis(), true);

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_updatedownloadenabledwallpaper", e.getMessage(), 2, false, wallpaperId);
        }
        return false;
    }


    /**
     * Draws the author row.
     */
    private void refreshUserLayout() {
        try {
            // Every layout method in this class stops the swipe spinner first, so whichever
            // handler finishes last leaves it stopped.
            swipeRefresh.setRefreshing(false);

            // An author without an id gets the login placeholder and an empty name.
            if (userProvider.hasId(author)) {
                userProvider.loadPhoto(author, avatarView);
                nameView.setText(userProvider.getPublicNickname(author));
            } else {
                avatarView.setImageResource(R.drawable.img_login);

                nameView.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_userlayout", e.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Raises the download counter on the server and, on success, the local one.
     */
    private boolean downloadWallpaperRunnable2() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "wallpaper/update_downloadswallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getId()));

                String stringHttp = httpClient.executeRequest(requestBuilder.build(), true);

                if (stringHttp != null && !stringHttp.isEmpty() && httpClient.isSuccessCode(stringHttp)) {
                    // Example: a count of 41 becomes 42, and the whole wallpaper is cached with
                    // it.
                    wallpaper.setDownloadCount(wallpaper.getDownloadCount() + 1);

                    updateWallpaperCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_updatewallpaperdownloads", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    private TextView textViewText;

    private Thread userThread;

    private TextView viewLikeText;

    private RefreshState userState;

    private Button setButton;

    private TextView sizeCounter;

    private TextView viewCounter;

    private CommentRefreshStore commentPreference;

    private TextView downloadCounter;

    private Thread viewsUpdateThread;

    private Button downloadButton;

    private RefreshState commentState;

    private Button setupButton;

    private Thread loadMoreCommentsThread;

    private ImageButton optionButton;

    private LoadMoreState loadMoreCommentsState;

    private ClsTraceComment traceComment;

    private DuplicateCommentCache commentHelper;

    private ImageButton replyButton;

    private RefreshState insertCommentState;

    private TraceTags tagList;

    private int pendingAction;

    private RefreshState mentionsState;

    private Thread updateDownloadEnabledThread;

    public SignInManager signIn;

    private WallpaperCardCache cardCache;

    private RequestService httpClient;

    private InterstitialRewardedCounter adState;

    private Thread setWallpaperThread;

    private RefreshState wallpaperState = new RefreshState();

    private RefreshState setWallpaperState;

    /**
     * Suggestion and token logic for the comment box, used by the TextWatcher and the Tokenizer
     * set in initializeClick.
     */
    private MacTextViewUtility mentionTokenizer;

    private RefreshState homescreensState;

    /**
     * Counts navigations for the secondary ad. openIntent adds to it, and that ad's callback
     * resets it.
     */
    private IntentCounter interstitialGate;

    private NotificationUtility notificationHelper;

    /**
     * True once the postponed enter transition has been started, either from onPreDraw or from the
     * fallback delay in initializeClick. Whichever comes second sees it and does nothing.
     */
    private boolean isRunning;

    private Thread homescreenSingleThread;

    private RefreshState homescreenSingleState;

    private Thread homescreensCountThread;

    private RefreshState homescreensCountState;

    private Thread commentsCountThread;

    /**
     * Ad shown before a download. Its callback starts the download.
     */
    private AdsManager downloadRewardedAd;

    private RefreshState commentsCountState;

    /**
     * Ad shown before another screen opens. Its callback calls openIntent.
     */
    private AdsManager interstitialSecondary;

    private RefreshState favoriteState;

    private boolean resumed;

    private Thread favoriteSingleThread;

    /**
     * Main-looper handler for the delayed transition fallback. onDestroy removes its callbacks and
     * drops it.
     */
    private Handler mainHandler;

    private RefreshState favoriteSingleState;

    private RefreshState likesState;

    private TextView nameView;

    private Thread likeSingleThread;

    private RefreshState likeSingleState;

    private ImageButton favoriteButton;

    private Thread viewsThread;

    private ImageButton likeButton;

    private RefreshState viewsState;

    private TextView titleView;


    /**
     * Creates the helpers, looks up the views and then loads the wallpaper through checkIntent.
     * Helpers and views must exist first, because checkIntent draws the layout and starts the
     * loads.
     */
    private void initialize_var() {
        try {
            // themeSettings and settings refer to the same SettingsPreferences.
            themeSettings = settings = new SettingsPreferences(this);
            premium = new Premium(this);
            // session and signIn refer to the same SignInManager.
            session = signIn = new SignInManager(this);
            httpClient = new RequestService(this);
            wallpaperValidator = new WallpaperUtility(this);
            analyticsHelper = new AnalyticsHelper(this);
            homescreenUtility = new HomescreenUtility(this);
            userProvider = new UserUtility(this, signIn);
            commentJson = new CommentSerializer(this);
            mentionTokenizer = new MacTextViewUtility(this);
            colorizer = new ClsColorizeCharsUtility(this);
            notificationHelper = new NotificationUtility(this);
            progressDialog = new ProgressDialog(this, settings);
            maintenanceManager = new MaintenanceManager(this);
            signatureChecker = new SignatureChecker(this);
            versionChecker = new VersionChecker(this);
            banManager = new BanManager(this);
            downloadRewardedAd = new AdsManager(this);
            interstitialSecondary = new AdsManager(this);
            // 0 marks the screen as visible, so toasts and dialogs may already appear during
            // set-up.
            wallpaperId = 0;
            resumed = false;
            mainHandler = new Handler(Looper.getMainLooper());
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_wallpapercard);
            scrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
            avatarView = (CircleImageView) findViewById(R.id.imageviewuser_post);
            nameView = (TextView) findViewById(R.id.textviewusernick_post);
            dateView = (TextView) findViewById(R.id.textviewdatetime_post);
            favoriteButton = (ImageButton) findViewById(R.id.button_favorite);
            likeButton = (ImageButton) findViewById(R.id.button_like);
            titleView = (TextView) findViewById(R.id.textviewtitle_wallpapercard);
            textViewText = (TextView) findViewById(R.id.textviewtext_wallpapercard);
            cardView = (MaterialCardView) findViewById(R.id.materialcardview_wallpapercard);
            imageView = (ImageView) findViewById(R.id.imageview_wallpapercard);
            viewLikeText = (TextView) findViewById(R.id.textview_viewlike);
            setButton = (Button) findViewById(R.id.button_set);
            sizeCounter = (TextView) findViewById(R.id.textviewcounter_size);
            viewCounter = (TextView) findViewById(R.id.textviewcounter_view);
            setupButton = (Button) findViewById(R.id.button_setup);
            downloadCounter = (TextView) findViewById(R.id.textviewcounter_download);
            downloadButton = (Button) findViewById(R.id.button_download);
            optionButton = (ImageButton) findViewById(R.id.button_option);
            // Underlines the likes text, which opens the liker or the likes list when tapped.
            viewLikeText.setPaintFlags(viewLikeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            recyclerComments = (RecyclerView) findViewById(R.id.recyclercomments_wallpapercard);
            recyclerComments.setHasFixedSize(true);
            // With no item animator, row changes after a load-more are drawn without animation.
            recyclerComments.setItemAnimator(null);
            recyclerComments.setLayoutManager(commentJson.createLayoutManager());
            commentInput = (MultiAutoCompleteTextView) findViewById(R.id.mactextviewcomment_card);
            // Suggestions appear after one typed character.
            commentInput.setThreshold(1);
            replyButton = (ImageButton) findViewById(R.id.imagebutton_reply);
            progressBar = (ProgressBar) findViewById(R.id.progressbar_card);
            // Colours mentions and tags in the wallpaper text. A tap on one is passed to the
            // colorizer utility, and errors there are logged.
            textColorizer = new ClsColorizeChars(this, textViewText, true, true, true, text -> {
                try {
                    colorizer.execute_colorizecharsclick(text, 2);
                } catch (Exception ex) {
                    new ErrorLogger().logError(this, "WallpaperCard", "onColorizeClicked", ex.getMessage(), 2, true, wallpaperId);
                }
            });
            // Colours the comment being typed. The mention and tag lists for a post are read from
            // it.
            commentColorizer = new ClsColorizeChars(this, commentInput, true, true, true, null);
            pendingAction = 0;
            wallpaperRefresh = new WallpaperRefresh(this);
            adState = new InterstitialRewardedCounter(this);
            wallpaperCounter = new WallpaperCounter(this);
            homescreenRefresh = new HomescreenRefresh(this);
            userRefreshTimes = new UserRefresh(this);
            commentPreference = new CommentRefreshStore(this);
            traceComment = new ClsTraceComment(this);
            commentHelper = new DuplicateCommentCache(this, "wallpaper");
            tagList = new TraceTags(this);
            // Must run before checkIntent. resumeThreads, reached through checkIntent, compares
            // lastSignInId with the current id, and this way it finds them equal and goes on with
            // the loads.
            loadLastSignInId();
            // Passing null makes checkIntent read the link or the extras of the launch intent.
            checkIntent(null);
            interstitialGate = new IntentCounter(this);
            optionsBottomsheet = null;
            currentUser = null;
            // The download ad is loaded ahead of time.
            downloadRewardedAd.loadInterstitialRewarded();
            new ScreenTracker(this).track("WallpaperCard");
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_var", ex.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Reports one view. On success the wallpaper is marked viewed, so updateWallpaperViews does
     * not report it again, and the view count rises by one.
     */
    private boolean runUpdateWallpaperViews() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBody = new RequestBuilder(this);
                requestBody.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),
                        "wallpaper/update_viewswallpaper"));
                requestBody.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                String response = httpClient.executeRequest(requestBody.getBody(), true);
                if (response != null && !response.isEmpty() && httpClient.isSuccessCode(response)) {
                    wallpaper.setViewed(true);
                    // Caches the viewed flag. initializeCacheWallpaperUserView reads it back while
                    // it is within views_refresh.
                    updateCacheWallpaperUserView();
                    int views = wallpaper.getViewCount() + 1;
                    wallpaper.setViewCount(views);
                    updateWallpaperCache();
                    return true;
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_updatewallpaperviews", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Resets all state for the current wallpaper and draws what is known at once. An invalid
     * wallpaper closes the screen.
     */
    private void initializeWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                // This first drawing uses the data that came with the intent, before any cache is
                // read.
                updateWallpaperLayout();
                updateFavoriteLayout();
                updateHomeScreenLayout();
                updateLikesLayout();
                refreshUserLayout();
                initializeCommentLayout();
                // Built from the wallpaper id and the sign-in manager. It must exist before the
                // cache readers below.
                cardCache = new WallpaperCardCache(this, wallpaper.getId(), signIn);
                homescreensThread = null;
                homescreensState = new RefreshState();
                homeScreenWallpaper = null;
                homescreenSingleThread = null;
                homescreenSingleState = new RefreshState();
                homescreensCountThread = null;
                homescreensCountState = new RefreshState();
                commentsCountThread = null;
                commentsCountState = new RefreshState();
                favoriteThread = null;
                favoriteState = new RefreshState();
                favoriteSingleThread = null;
                favoriteSingleState = new RefreshState();
                moreCommentsThread = null;
                likesState = new RefreshState();
                likeUser = null;
                likeSingleThread = null;
                likeSingleState = new RefreshState();
                viewsThread = null;
                viewsState = new RefreshState();
                // Each cache reader draws its part only when its entry is newer than the matching
                // state, or inside its time window.
                initializeWallpaperCache();
                initializeHomescreensCache();
                initializeHomescreenSingleCache();
                initializeLikeCache();
                initializeCacheWallpaperLikeSingle();
                initializeFavoriteCache();
                initializeCacheWallpaperLikes();
                initializeCacheWallpaperUserFavorite();
                initializeCacheWallpaperUserLike();
                initializeCommentsCache();
                initializeSetDownloadCache();
                initializeCacheWallpaperUserView();
                // author is cleared, so initializeUserCache fills it only from the signed-in user
                // or the user cache.
                author = null;
                // The user cache starts with the creator id. resumeThreads later passes the
                // author's id and nickname to userCache.resume.
                userCache = new UserCache(this, signIn, wallpaper.getCreator(), null);
                userThread = null;
                userState = new RefreshState();
                initializeUserCache();
                commentAdapter = null;
                // comments is cleared here, and initializeCommentCache just below may fill it.
                comments = null;
                viewsUpdateThread = null;
                commentState = new RefreshState();
                loadMoreCommentsThread = null;
                loadMoreCommentsState = new LoadMoreState();
                initializeCommentCache();
                insertCommentThread = null;
                insertCommentState = new RefreshState();
                removeCommentThread = null;
                // The mention manager receives the values author and comments hold after
                // the cache initialisers, so it must stay after them.
                mentionNicknames = new FollowingNicknameManager(this, author, comments);
                mentionsThread = null;
                mentionsState = new RefreshState();
                updateDownloadEnabledThread = null;
                removeWallpaperThread = null;
                updateViewsThread = null;
                // 0 is neither download nor share, so deleteSharedExternalWallpaper deletes
                // nothing until a mode has been chosen.
                shareMode = 0;
                shareFilePath = "";
                downloadFileName = "";
                wallpaperUri = null;
                downloadEnabledThread = null;
                setWallpaperThread = null;
                setWallpaperState = new RefreshState();
                intent = null;
                transitionOptions = null;
                // Lets the enter transition start again for this wallpaper.
                isRunning = false;
                // The view is reported before the loads start. resumeThreads then starts every
                // load whose data is stale.
                updateWallpaperViews();
                resumeThreads(false);
                return;
            }
            FinishUtility.finishToHome(this);
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaper", ex.getMessage(), 0, true, wallpaperId);
        }
    }


    /** Runs the comment request, retrying once after a pause, and reports the outcome. */
    private Runnable runnableInitializeComment(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // Running flag of the full comment list load.
                commentLoader.setRunning(true);
                // force is passed on as the loadMore argument of runInitializeComment.
                if (runInitializeComment(force)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeComment(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initCommentHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initCommentHandler.sendMessage(message);
                // Logged after the failure message has been sent, so the handler runs even if
                // logging fails.
                new ErrorLogger().logError(this, "WallpaperCard", "runnable_initializecomment", ex.getMessage(), 1, true, wallpaperId);
            }
            commentLoader.setRunning(false);
        };
    }


    /**
     * Accepts only a whole number, optionally negative. Example: "12" sets a count of 12; "12a"
     * fails the pattern and returns false without an exception; a number too large for int passes
     * the pattern, throws in parseInt and is logged.
     */
    private boolean initializeWallpaperCommentsInt(String response) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && response != null && !response.isEmpty()
                    && response.matches("-?\\d+")) {
                wallpaper.setCommentCount(Integer.parseInt(response));
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpapercommentsint", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Worker for the wallpaper itself. force travels in the bundle to initWallpaperHandler.
     */
    private Runnable runnableInitializeWallpaper(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                refreshState.setRunning(true);
                if (runInitializeWallpaper()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeWallpaper()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                // force is added on both paths, so the handler always finds it.
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initWallpaperHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initWallpaperHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaper", ex.getMessage(), 1, false, wallpaperId);
            }
            refreshState.setRunning(false);
        };
    }


    /**
     * Parses the first homescreen of the reply. An empty array throws, which is logged.
     */
    private boolean initializeWallpaperHomescreenSingleJsonArray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                homeScreenWallpaper = homescreenUtility.fromJson(jsonObject, null);
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger()
                    .logError(this, "WallpaperCard", "initialize_wallpaperhomescreensinglejsonarray", ex.getMessage(), 1,
                    false, wallpaperId);
        }
        return false;
    }


    /**
     * Worker for the homescreen count. force travels to initHomescreensHandler, which uses it for
     * the single-homescreen interval.
     */
    private Runnable runnableInitializeWallpaperHomescreens(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                homeScreenLoadState.setRunning(true);
                if (initializeWallpaperHomescreens()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (initializeWallpaperHomescreens()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initHomescreensHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initHomescreensHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaperhomescreens", ex.getMessage(), 1, false,
                        wallpaperId);
            }
            homeScreenLoadState.setRunning(false);
        };
    }


    /**
     * Same pattern check as initializeWallpaperCommentsInt, storing the homescreen count.
     */
    private boolean initializeWallpaperHomescreensInt(String response) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && response != null && !response.isEmpty()
                    && response.matches("-?\\d+")) {
                wallpaper.setHomescreenCount(Integer.parseInt(response));
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperhomescreensint", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Worker for the like count. force travels to initLikesHandler, which uses it for the
     * single-liker interval.
     */
    private Runnable runnableInitializeWallpaperLikes(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                statusInitializeLikes.setRunning(true);
                if (initializeWallpaperLikes()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (initializeWallpaperLikes()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initLikesHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initLikesHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaperlikes", ex.getMessage(), 1, false,
                        wallpaperId);
            }
            statusInitializeLikes.setRunning(false);
        };
    }


    /**
     * Shows the setup button only for a positive homescreen count. Zero, a negative count or an
     * invalid wallpaper hides it.
     */
    private void updateHomeScreenLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getHomescreenCount() > 0) {
                setupButton.setVisibility(View.VISIBLE);
                return;
            }
            setupButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperhomescreenslayout", ex.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * The lambda captures position and commentId, so each removal keeps its own values.
     */
    private Runnable runnableRemoveComment(int position, String commentId) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if (runRemoveComment(position, commentId)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runRemoveComment(position, commentId)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
                new ErrorLogger().logError(this, "WallpaperCard", "runnable_removecomment", ex.getMessage(), 2, false, wallpaperId);
            }
        };
    }


    /**
     * Replaces wallpaper with the first object of the reply. An empty array throws and is logged,
     * leaving wallpaper as it was.
     */
    private boolean initializeWallpaperJsonArray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                wallpaper = wallpaperValidator.wallpaperFromJson(jsonObject, wallpaper);
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperjsonarray", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Worker for the change of download availability. It keeps no RefreshState.
     */
    private Runnable runnableUpdateDownloadEnabledWallpaper(boolean enable) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if (updateDownloadEnabledRunnable2(enable)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (updateDownloadEnabledRunnable2(enable)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                // The requested state is echoed on both paths for the handler's toast.
                bundle.putBoolean("enable", enable);
                message.setData(bundle);
                updateDownloadEnabledHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("enable", enable);
                message.setData(bundle);
                updateDownloadEnabledHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_updatedownloadenabledwallpaper", ex.getMessage(), 2, false,
                        wallpaperId);
            }
        };
    }


    /**
     * Draws title, text, date, image, download count, size and view count from the current
     * wallpaper.
     */
    private void updateWallpaperLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.getTitle() != null && !wallpaper.getTitle().isEmpty()) {
                    titleView.setText(wallpaper.getTitle());
                } else {
                    titleView.setText("");
                }
                if (wallpaper.getText() != null && !wallpaper.getText().isEmpty()) {
                    textViewText.setText(wallpaper.getText());
                } else if (wallpaper.getTags() != null && !wallpaper.getTags().isEmpty()) {
                    // Without a text, the tags are shown as hashtags
                    StringBuilder builder = new StringBuilder();
                    // Example: tags " sky, sea,,moon" lose their spaces and split into sky, sea,
                    // an empty entry and moon; the empty entry is skipped and the trailing space
                    // trimmed, giving "#sky #sea #moon".
                    String[] tags = wallpaper.getTags().replace(" ", "").split(",");
                    for (String tag : tags) {
                        if (!tag.isEmpty()) {
                            builder.append("#");
                            builder.append(tag);
                            builder.append(" ");
                        }
                    }
                    textViewText.setText(builder.toString().trim());
                } else {
                    textViewText.setText("");
                }
                if (wallpaper.getDate() != null && !wallpaper.getDate().isEmpty()) {
                    // The stored date is parsed with the yyyy-MM-dd pattern and shown in the
                    // medium date style of the default locale. A parse failure throws and is
                    // logged, which also skips the image and the counters below.
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wallpaper.getDate());
                    if (date != null) {
                        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        dateView.setText(dateInstance.format(date));
                    } else {
                        dateView.setText("");
                    }
                } else {
                    dateView.setText("");
                }
                // Requested once per checkIntent. imageLoaded is set as soon as the request is
                // queued, not when it finishes.
                if (!imageLoaded && wallpaper.getUrl() != null && !wallpaper.getUrl().isEmpty()) {
                    Glide.with(this)
                            .load(wallpaper.getUrl())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .listener(new ImageLoadListener(this))
                            .into(imageView);
                    imageLoaded = true;
                }
                // The download string is used only for exactly 1, and the downloads string
                // otherwise, including for 0.
                String downloads = wallpaper.getDownloadCount() == 1
                        ? ThousandsFormatter.formatThousands(this, wallpaper.getDownloadCount()) + " " + getResources().getString(R.string.download)
                        : ThousandsFormatter.formatThousands(this, wallpaper.getDownloadCount()) + " " + getResources().getString(R.string.downloads);
                downloadCounter.setText(downloads);
                // The size text carries a trailing space.
                String size = wallpaper.getSize() + " ";
                sizeCounter.setText(size);
                updateViewsLayout();
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlayout", ex.getMessage(), 0, true, wallpaperId);
        }
    }


    public SettingsPreferences themeSettings;


    private RefreshState refreshState;


    private AnalyticsHelper cacheStore;

    private RequestBuilder requestParameters;


    private WallpaperCounter downloadRestriction;

    private Thread shareThread;


    private void loadLastSignInId() {
        try {
            // Stores an empty string when signed out, the same value checkLastSignIn computes in
            // that case.
            lastSignInId = signIn.isSignedIn() ? signIn.getId() : "";
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "set_lastsigninid", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Parses the first user of the reply into likeUser.
     */
    private boolean loadLikeFromJson(String output) {
        try {
            if (output!=null && !output.isEmpty()) {
                JSONArray dataArray = new JSONArray(output);
                JSONObject dataObj = dataArray.getJSONObject(0);
                likeUser = userProvider.getUserFromJson(dataObj);
                return true;
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikesinglejsonarray", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Does nothing for a null uri or an empty downloadFileName, which also becomes the notification
     * title.
     */
    private void showDownloadNotification(Uri uri) {
        if (uri!=null) {
            try {
                if (downloadFileName!=null && !downloadFileName.isEmpty()) {

                    // The notification needs both the notification permission and the user's
                    // download-save setting. The saved toast appears either way.
                    if (PermissionUtility.canPostNotifications(this) && settings.getNotificationDownloadSave()) {

                        String title = downloadFileName;

                        NotificationData notification = new NotificationData();
                        notification.setTitle(title);
                        notification.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.wallpaper) + ")");
                        notification.setLargeIcon(null);
                        notification.setWhen(System.currentTimeMillis());
                        notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Tapping the notification opens the saved image, with read access granted
                        // to its content URI.
                        intent.setDataAndType(uri, "image/*");
                        notification.setContentIntent(intent);

                        notification.setShowActions(false);

                        // Uses the low 32 bits of the current time as id, so successive downloads
                        // normally get separate notifications.
                        notification.setNotificationId((int) System.currentTimeMillis());
                        notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                        notificationHelper.showNotification(notification, uri);
                    }

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception exception) {
                new ErrorLogger().logError(this, "WallpaperCard", "show_downloadwallpapernotification", exception.getMessage(), 2, false, wallpaperId);
            }
        }
    }


    /**
     * Shows the progress dialog and starts the approval worker. The handler closes the dialog.
     */
    private void approveWallpaper() {
        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                progressDialog.show();
            }

            // stop any previous approve thread before starting a new one
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);

            approveThread = new Thread(approveRunnable);

            approveThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "approve_wallpaper", exception.getMessage(), 2, true, wallpaperId);
        }
    }


    /**
     * The like count is kept through setLikeCount, the same field updateLikesLayout shows. A
     * non-success response or a non-numeric body leaves it unchanged and returns false.
     */
    private boolean loadLikesCount(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) &&  output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setLikeCount(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikesint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    /**
     * Like every dialog in this class, its style follows the dark mode setting.
     */
    private void showDuplicateCommentDialog() {
        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {

                AlertDialog.Builder builder;
                if (settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.duplicatecommenterror_title));
                builder.setMessage(getResources().getString(R.string.duplicatecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_duplicatecommenterrordialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Checks the typed comment on the main thread before posting. Signed-out users are sent to
     * sign in, and wallpapers of other types accept no comments, so nothing happens for them.
     */
    private void checkInsertComment() {
        try {
            if (signIn.isSignedIn()) {
                if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isUserOrOfficialType()) {
                    // The text is trimmed, so whitespace alone counts as empty.
                    String text = commentInput.getText().toString().trim();
                    if (text.isEmpty()) {
                        commentInput.requestFocus();
                        if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // checkValidText decides whether the characters are allowed. A refusal
                        // keeps focus in the box and shows the special-characters toast.
                        if (TextUtility.checkValidText(this, text, true, false, false, false)) {

                            ArrayList<String> mentionArray = colorizer.get_listmentions(commentColorizer);
                            ArrayList<String> followingArray = colorizer.get_listtags(commentColorizer);
                            // A nickname or tag that appears twice in the text blocks the post.
                            boolean mentionDuplicate = colorizer.check_duplicatementions(mentionArray);
                            boolean followingDuplicate = colorizer.check_duplicatetags(followingArray);
                            if (mentionDuplicate || followingDuplicate) {
                                commentInput.requestFocus();
                                if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                                    Toast.makeText(WallpaperCard.this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // All checks passed: the post runs on a worker thread.
                                insertComment();
                            }

                        } else {
                            commentInput.requestFocus();
                            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                                Toast.makeText(WallpaperCard.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_insertcomment", exception.getMessage(), 2, true, wallpaperId);
        }
    }


    private void updateLikesLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                String text;
                // "like" is used for exactly 1 and "likes" otherwise; the icon is redrawn
                // afterwards.
                if (wallpaper.getLikeCount() == 1) {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getLikeCount()) + " " + getResources().getString(R.string.like);
                } else {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getLikeCount()) + " " + getResources().getString(R.string.likes);
                }

                viewLikeText.setText(text);
            }

            updateUserLikeLayout();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikeslayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    private void showSetDownloadDisabledDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {

                AlertDialog.Builder builder;
                if (settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.setdownloaddisabled_title));
                builder.setMessage(getResources().getString(R.string.setdownloaddisabled_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperdisableddialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Picks where the wallpaper comes from: the given intent, a link in the launch intent, or the
     * launch intent's extras.
     */
    final void checkIntent(Intent modityIntent) {
        try {
            // These flags belong to the previous wallpaper and are reset first.
            cardReady = false;
            commentPosted = false;
            imageLoaded = false;
            // An explicit intent with an id takes precedence over the launch intent.
            if (modityIntent != null && modityIntent.getStringExtra("id")!=null) {

                wallpaper = wallpaperValidator.wallpaperFromIntent(modityIntent);

                favoriteThread = null;

                refreshState = new RefreshState();
                // The caller's refresh extra becomes the last refresh time of this wallpaper load.
                refreshState.setLastRefresh(modityIntent.getLongExtra("refresh", 0L));

                requestParameters = analyticsHelper.requestFromIntent(modityIntent);

            } else {

                String prefix = "";
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // The alternative host is rewritten to the main host, so both forms of the
                    // link reach the same branch.
                    prefix = uri.toString().replace(getResources().getString(R.string.serverurl_cardwallpaper_alternative), getResources().getString(R.string.serverurl_cardwallpaper));
                }

                if (prefix.contains(getResources().getString(R.string.serverurl_cardwallpaper))) {

                    // opened from a link: the wallpaper id follows "?id="
                    wallpaper = new Wallpaper(this);
                    // Example: a link ending in "?id=42" yields "42", stored through setId.
                    // lastIndexOf means only the final "?id=" counts.
                    wallpaper.setId(prefix.substring(prefix.lastIndexOf("?id=") + 4));

                    favoriteThread = null;

                    refreshState = new RefreshState();

                    requestParameters = null;

                } else if (prefix.contains(getResources().getString(R.string.serverurl_cardgeneric))) {

                    // A link matching the generic card address closes the screen.
                    FinishUtility.finishToHome(this);

                } else {

                    Bundle extra = getIntent().getExtras();
                    if (extra!=null && extra.getString("id")!=null) {

                        wallpaper = wallpaperValidator.wallpaperFromBundle(extra);

                        favoriteThread = null;

                        refreshState = new RefreshState();
                        refreshState.setLastRefresh(extra.getLong("refresh"));

                        // scrollcomment asks for a scroll to the comments once they have been
                        // drawn.
                        commentPosted = extra.getBoolean("scrollcomment");

                        requestParameters = analyticsHelper.fromBundle(extra);

                        long notificationId = extra.getLong("notificationid");
                        // Marks as read the notification that opened this screen, if there was
                        // one.
                        notificationHelper.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));

                    } else {

                        if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                            Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }
                        FinishUtility.finishToHome(this);

                    }
                }
            }

            // Runs on every branch, including those that already called finishToHome. With no
            // valid wallpaper, initializeWallpaper calls finishToHome itself.
            initializeWallpaper();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_intent", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * The result is stored through setFavoriteInt, which updateFavoriteLayout reads back through
     * isFavorite().
     */
    private boolean loadUserFavorite(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setFavoriteInt(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserfavoriteint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    private void showSetDownloadDuplicateDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {

                AlertDialog.Builder builder;
                if (settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                builder.setMessage(getResources().getString(R.string.setdownloadduplicate_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperduplicatedialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Returns true when the signed-in account is unchanged. After a change it stops all threads,
     * reinitialises and resumes, then returns false so the caller skips its own pass.
     */
    private boolean checkLastSignIn(boolean force) {
        try {
            String signInId = signIn.isSignedIn() ? signIn.getId() : "";
            if (!lastSignInId.equals(signInId)) {

                destroyThreads();

                // The id is updated before initializeWallpaper, so the resumeThreads call inside
                // it finds no change and does not come back here.
                loadLastSignInId();

                initializeWallpaper();

                // This second resume carries the caller's force flag; the one inside
                // initializeWallpaper used false.
                resumeThreads(force);

                return false;

            } else {
                return true;
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_lastsigninid", exception.getMessage(), 0, true, wallpaperId);
        }
        // After an exception the caller carries on as if nothing had changed.
        return true;
    }


    private void updateFavoriteLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            Drawable drawable;

            // The selected icon needs a valid wallpaper that is marked favorite. Anything else
            // shows the plain icon.
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isFavorite()) {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
            }

            favoriteButton.setImageDrawable(drawable);

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserfavoritelayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * isCounter picks the message: true for the per-kind set limit from startSetWallpaper, false
     * for the premium limit from downloadOrShareWallpaper. Both dialogs offer the purchase screen.
     */
    private void showSetDownloadLimitDialog(boolean isCounter) {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {

                AlertDialog.Builder builder;
                if (settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                if (isCounter) {
                    builder.setTitle(getResources().getString(R.string.wallpapercounterlimit_title));
                    builder.setMessage(getResources().getString(R.string.wallpapercounterlimit_message));
                } else {
                    builder.setTitle(getResources().getString(R.string.premium));
                    builder.setMessage(getResources().getString(R.string.purchase_limit));
                }
                builder.setPositiveButton(getResources().getString(R.string.purchase), (dialog, which) -> {
                    try {
                        Intent intent = new Intent(WallpaperCard.this, InAppBillingActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperkubixlimitdialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * The result is stored through setLikedInt, which updateUserLikeLayout reads back through
     * isLiked() to pick the like icon.
     */
    private boolean loadUserLike(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setLikedInt(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserlikeint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }


    private void showTraceCommentErrorDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {

                AlertDialog.Builder builder;
                if (settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.tracecommenterror_title));
                builder.setMessage(getResources().getString(R.string.tracecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_tracecommenterrordialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    private void updateUserLikeLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            Drawable drawable;

            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isLiked()) {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes);
            }

            likeButton.setImageDrawable(drawable);

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserlikelayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Any value above the booleantype_false resource counts as viewed. A non-numeric value throws
     * and is logged, leaving the flag as it was.
     */
    private void loadUserView(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                wallpaper.setViewed(Integer.parseInt(output) > getResources().getInteger(R.integer.booleantype_false));

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserviewint", exception.getMessage(), 1, false, wallpaperId);
        }
    }


    /**
     * Stores the raw reply of the comment list request under the comment key.
     */
    private void updateCacheComment(String output) {
        try {
            if (output!=null && !output.isEmpty()) {
                TimestampedPreferences prefs = cardCache.getCommentPrefs();
                if (prefs != null) {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_commentwallpaper_key), output);
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachecomment", exception.getMessage(), 1, false, wallpaperId);
        }
    }


    /**
     * Called before each new download or share and in onDestroy. Only for mode 2 are the media
     * entry and the file deleted; for other modes only the references are cleared.
     */
    private void deleteSharedExternalWallpaper() {
        try {
            if (wallpaperUri!=null) {
                if (shareMode == 2) {
                    getContentResolver().delete(wallpaperUri, null, null);
                }
                wallpaperUri = null;
            }
            if (shareFilePath!=null && !shareFilePath.isEmpty()) {
                if (shareMode == 2) {
                    File file = new File(shareFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The path is rescanned after the delete.
                    MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                }
                shareFilePath = "";
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "delete_shareexternalwallpaper", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    private void updateViewsLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                String text;
                // Same rule as the like text: "view" only for exactly 1, "views" otherwise.
                if (wallpaper.getViewCount() == 1) {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getViewCount()) + " " + getResources().getString(R.string.view);
                } else {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getViewCount()) + " " + getResources().getString(R.string.views);
                }

                viewCounter.setText(text);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperviewslayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * What is cached is getInsertRemoveFavoriteCount() as a string, under the insert/remove
     * user-favorite key.
     * Nothing is written for an invalid wallpaper or a null store.
     */
    private void updateCacheUserFavorite() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                TimestampedPreferences prefs = cardCache.getCardPrefs();
                if (prefs != null) {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key), String.valueOf(wallpaper.getInsertRemoveFavoriteCount()));
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheinsertremovewallpaperuserfavorite", exception.getMessage(), 1, false, wallpaperId);
        }
    }


    private Premium billingHelper;

    private Thread downloadThread2;

    private Thread favoriteInsertThread;

    private Thread removeFavoriteThread;

    private Thread favoriteThread2;

    private Thread homescreensLikesThread;

    /**
     * Stops every worker thread together with the handler or handlers that receive its result and
     * its RefreshState, where it has one. Runs in onDestroy and before reinitialising after a
     * change of account.
     */
    final void destroyThreads() {

        try {

            ThreadHelper.stopThread(this, threadInitializeWallpaper, initWallpaperHandler, refreshState);
            ThreadHelper.stopThread(this, homescreensThread, initHomescreensHandler, homeScreenLoadState);
            ThreadHelper.stopThread(this, singleHomescreenThread, initHomescreenSingleHandler, homescreenSingleRefresh);
            ThreadHelper.stopThread(this, threadInitializeUserFavorite, initFavoriteHandler, favoriteLock);
            // The favorite toggle thread may report to either handler, so both are passed.
            ThreadHelper.stopThreads(this, insert_favorite, new ArrayList<Handler>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteActionState);
            ThreadHelper.stopThread(this, threadInitializeUserLike, initLikeHandler, likeTimer);
            ThreadHelper.stopThreads(this, likeToggleThread, new ArrayList<Handler>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeToggleState);
            ThreadHelper.stopThreads(this, likeThread, new ArrayList<Handler>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeToggleState);
            ThreadHelper.stopThread(this, threadInitializeLikes, initLikesHandler, statusInitializeLikes);
            ThreadHelper.stopThread(this, singleLikeThread, initSingleLikeHandler, singleLikeState);
            ThreadHelper.stopThread(this, threadInitializeLikeSingle, initSingleLikeHandler, singleLikeState);
            ThreadHelper.stopThread(this, threadInitializeCommentData, initCommentsHandler, commentListStamp);
            ThreadHelper.stopThread(this, threadInitializeUser, initUserHandler, userLoadState);
            ThreadHelper.stopThread(this, commentsThread2, initCommentHandler, commentLoader);
            ThreadHelper.stopThread(this, threadInitializeComment, initCommentHandler, commentLoader);
            // commentPaging may still be null, in which case a null state is passed.
            ThreadHelper.stopThread(this, moreCommentsThread, loadMoreCommentsHandler, commentPaging != null ? commentPaging.getRefreshState() : null);
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentLoader);
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, viewsUpdateThread, updateViewsHandler, viewsUpdateState);
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);
            ThreadHelper.stopThread(this, downloadEnabledThread, updateDownloadEnabledHandler, null);
            ThreadHelper.stopThread(this, removeWallpaperThread, removeWallpaperHandler, null);
            ThreadHelper.stopThread(this, downloadThread2, shareDownloadHandler, null);
            ThreadHelper.stopThread(this, downloadsUpdateThread, downloadsUpdateHandler, actionState);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "destroy_threads", e.getMessage(), 0, true, wallpaperId);
        }

    }


    /**
     * Starts the post unless one is in progress. A second tap during a post shows the
     * several-actions toast.
     */
    private void insertComment() {

        try {

            if (!insertCommentLoader.isRefreshing()) {

                // The input is locked and the reply button swapped for a progress bar until
                // insertCommentHandler restores them.
                commentInput.setEnabled(false);
                replyButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentLoader);

                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();

            }
            else if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "insert_comment", e.getMessage(), 2, true, wallpaperId);
        }

    }


    /**
     * Caches the like toggle count, which initializeLikeCache reads back within
     * insertremove_refresh.
     */
    private void updateLikeCache() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key), String.valueOf(wallpaper.getInsertRemoveLikeCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Shows the progress dialog, which the share handler closes, and starts a new worker.
     */
    private void downloadShareExternal() {

        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, downloadThread2, shareDownloadHandler, null);

            downloadThread2 = new Thread(shareDownloadRunnable);
            downloadThread2.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "downloadshareexternal_wallpaper", e.getMessage(), 2, true, wallpaperId);
        }

    }


    /**
     * Preloads the download ad only when the download path would show one: the user is not
     * premium, and either an ad is due or the per-kind counter asks for one.
     */
    private void loadInterstitialRewardedPrimary() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper) && !premium.isPremium() && (adState.shouldShow() || (!adState.isSkipNext() && wallpaperCounter.shouldShow(wallpaper.isOfficialType())))) {

                if (!downloadRewardedAd.isAdReady()) {
                    downloadRewardedAd.loadInterstitialRewarded();
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "load_interstitialrewardedprimary", e.getMessage(), 0, true, wallpaperId);
        }

    }


    private void updateSetDownloadCache() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key), String.valueOf(wallpaper.getSetDownloadCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachesetdownloadwallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Same test for the navigation ad, using interstitialGate instead of the download counter.
     */
    private void loadInterstitialRewardedSecondary() {

        try {

            if (!premium.isPremium() && (adState.shouldShow() || (!adState.isSkipNext() && interstitialGate.shouldShow()))) {

                if (!interstitialSecondary.isAdReady()) {
                    interstitialSecondary.loadInterstitialRewarded();
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "load_interstitialrewardedsecondary", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Null or empty JSON leaves the cache untouched. The nickname cache is updated only when
     * author has both an id and a nickname.
     */
    private void updateUserCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                userCache.updateUserCache(json);
                if (userProvider.hasId(author) && userProvider.hasNickname(author)) {
                    userCache.updateCreativeNicknameCache(author, System.currentTimeMillis());
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheuser", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Writes the whole wallpaper to the card cache with the current time.
     */
    final void updateWallpaperCache() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                cardCache.updateCache(wallpaper, System.currentTimeMillis(), false);
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Reads the cached comment list when it is newer than the last list load, and draws it.
     */
    private void initializeCommentCache() {

        try {

            TimestampedPreferences cache = cardCache.getCommentPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));

                if (json != null && !json.isEmpty() && timestamp > commentLoader.getLastRefresh()) {

                    if (initializeCommentJsonArray(json)) {
                        // commentLoader moves to the cache time only when the cached list parsed.
                        commentLoader.setLastRefresh(timestamp);
                    }

                    // The layout is redrawn even when parsing failed, from whatever comments
                    // holds.
                    initializeCommentLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachecomment", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Appends a load-more page to comments. It returns false for a null list or empty input.
     */
    private boolean parseCommentsJson(String json) {

        try {

            if (comments != null && json != null && !json.isEmpty()) {

                Comment comment;
                int position;
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject;

                for (int i = 0; i < jsonArray.length(); i++) {

                    jsonObject = jsonArray.getJSONObject(i);
                    comment = commentJson.fromJson(jsonObject, signIn, "wallpaper");

                    if (commentJson.isValid(comment)) {

                        // Each new comment is compared by id with every comment already in the
                        // list.
                        for (int j = 0; j < comments.size(); j++) {

                            position = j;
                            Comment currentItem = (Comment) comments.get(position);

                            if (commentJson.isValid(currentItem)) {

                                if (currentItem.getId().equals(comment.getId())) {
                                    commentPaging.setDuplicateFound(true);
                                }

                            }

                        }

                        // a comment already in the list ends the page
                        if (!commentPaging.isDuplicateFound()) {
                            comments.add(comment);
                        }
                        else {
                            // Example: with ids p, q, r shown and a page of s, r, t, s is
                            // appended, r ends the page with false, and t is never read. The
                            // duplicate flag stays set on commentPaging until a full reload
                            // replaces it.
                            return false;
                        }

                    }

                }

                // Reached only when no comment of the page was already in the list.
                return true;

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "loadmore_commentjsonarray", e.getMessage(), 1, false, wallpaperId);
        }

        return false;

    }


    /**
     * Caches the raw wallpaper reply, which initializeWallpaperCache reads back.
     */
    private void writeWallpaperCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercard_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Restores the favorite toggle count only when it was written within the last
     * insertremove_refresh milliseconds.
     */
    private void initializeFavoriteCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));

                // Example: with a window of 60000, an entry written 30 seconds ago is used, and
                // one written two minutes ago is ignored.
                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                    runInitializeWallpaperUserFavoriteIntegerPost(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheinsertremovewallpaperuserfavorite", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Caches the comment count as a decimal string, the form initializeWallpaperCommentsInt
     * accepts.
     */
    private void updateWallpaperCommentsCount() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key), String.valueOf(wallpaper.getCommentCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Like counterpart of initializeFavoriteCache, using the same window.
     */
    private void initializeLikeCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));

                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                    runInitializeWallpaperUserLikeIntegerPost(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Copies a share message with the card link to the clipboard and sends the image with that
     * message to another app, which receives read access to the URI.
     */
    private void openShareExternalIntent(Uri uri) {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper) && uri != null) {

                String shareURL =  "https://" + getResources().getString(R.string.serverurl_cardwallpaper) + wallpaper.getId();
                String shareMessage = getResources().getString(R.string.share_message_wallpaper) + "\n\n" + shareURL;

                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), shareMessage);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(intent);

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "open_shareexternalwallpaperintent", e.getMessage(), 2, true, wallpaperId);
        }

    }


    /**
     * Caches the raw comment count reply.
     */
    private void updateCommentsCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Restores the set count only when it was written within the last setdownload_refresh
     * milliseconds. Older entries are ignored.
     */
    private void initializeSetDownloadCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));

                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.setdownload_refresh))) {
                    runInitializeWallpaperDownloadCountInt(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachesetdownloadwallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Shows the progress dialog and starts the removal worker for this row and id.
     */
    private void removeComment(int position, String id) {

        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);

            removeCommentThread = new Thread(runnableRemoveComment(position, id));
            removeCommentThread.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "remove_comment", e.getMessage(), 2, true, wallpaperId);
        }

    }


    /**
     * Caches the raw homescreen count reply.
     */
    private void updateHomescreensCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperhomescreens", e.getMessage(), 1, false, wallpaperId);
        }

    }


    private void initializeUserCache() {

        try {

            // When isSignedInUserOrOwner holds, the signed-in user becomes the author at once and
            // is stamped as current, with no cache read.
            if (wallpaperValidator.isSignedInUserOrOwner(wallpaper, author, signIn)) {

                author = userProvider.getSignInUser();

                userCache.updateCache(author, System.currentTimeMillis(), false);
                userLoadState.setLastRefresh(System.currentTimeMillis());

                refreshUserLayout();

            }
            else {

                TimestampedPreferences cache = userCache.getUserCache();
                if (cache != null) {

                    String json = cache.getString(getResources().getString(R.string.sharedpreferences_user_key));
                    long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));

                    // Otherwise the cached user is taken only when it is newer than the last
                    // author load.
                    if (json != null && !json.isEmpty() && timestamp > userLoadState.getLastRefresh()) {

                        if (loadUserArray(json)) {
                            userLoadState.setLastRefresh(timestamp);
                        }

                    }

                    // The row is redrawn even when nothing new was read.
                    refreshUserLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheuser", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Shows the progress dialog and starts the removal worker. The handler closes the dialog.
     */
    private void removeWallpaper() {

        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, removeWallpaperThread, removeWallpaperHandler, null);

            removeWallpaperThread = new Thread(removeWallpaperRunnable);
            removeWallpaperThread.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "remove_wallpaper", e.getMessage(), 2, true, wallpaperId);
        }

    }


    /**
     * Caches the raw single-homescreen reply.
     */
    private void updateHomescreenSingleCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Reads the cached wallpaper reply when it is newer than refreshState, and redraws from it.
     */
    private void initializeWallpaperCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                if (json != null && !json.isEmpty() && timestamp > refreshState.getLastRefresh()) {

                    if (initializeWallpaperJsonArray(json)) {
                        // refreshState moves to the cache time only when the cached reply parsed.
                        refreshState.setLastRefresh(timestamp);
                    }

                    updateWallpaperLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Caches the current like count as a decimal string.
     */
    private void updateLikesCount() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), String.valueOf(wallpaper.getLikeCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperlikes", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Reads the cached comment count when it is newer than the last count load.
     */
    private void initializeCommentsCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key));

                if (json != null && !json.isEmpty() && timestamp > commentListStamp.getLastRefresh()) {

                    if (initializeWallpaperCommentsInt(json)) {
                        commentListStamp.setLastRefresh(timestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Caches the raw like count reply.
     */
    private void updateLikesCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperlikes", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Reads the cached homescreen count when it is newer than the last count load, then updates
     * the setup button.
     */
    private void initializeHomescreensCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));

                if (json != null && !json.isEmpty() && timestamp > homeScreenLoadState.getLastRefresh()) {

                    if (initializeWallpaperHomescreensInt(json)) {
                        homeScreenLoadState.setLastRefresh(timestamp);
                    }

                    updateHomeScreenLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperhomescreens", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Writes likeUser as a one-element array, the shape loadLikeFromJson reads back. A user
     * without an id writes nothing.
     */
    private void updateLikeSingleCache() {

        try {

            if (userProvider.hasId(likeUser)) {

                TimestampedPreferences cache = cardCache.getCardPrefs();
                if (cache != null) {

                    JSONArray userArray = new JSONArray();
                    userArray.put(userProvider.toUserJson(likeUser));

                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardlikesingle_key), userArray.toString());

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperlikesingle", e.getMessage(), 1, false, wallpaperId);
        }

    }


    /**
     * Reads the cached single homescreen when it is newer than the last load of it.
     */
    private void initializeHomescreenSingleCache() {

        try {

            TimestampedPreferences cache = cardCache.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));

                if (json != null && !json.isEmpty() && timestamp > homescreenSingleRefresh.getLastRefresh()) {

                    if (initializeWallpaperHomescreenSingleJsonArray(json)) {
                        homescreenSingleRefresh.setLastRefresh(timestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
        }

    }

    private UserRefresh userRefresh;

    private Thread threadInitializeUserList;

    private RefreshState statusInitializeUserList = new RefreshState();

    private CommentRefreshStore commentRefresh;

    private Thread threadInitializeComment;

    private RefreshState statusInitializeComment = new RefreshState();

    private Thread threadLoadMoreComment;

    private LoadMoreState statusLoadMoreComment = new LoadMoreState();

    private ClsColorizeChars mentionText;

    private FollowingNicknameManager nicknameManager;

    private int downloadType;

    private WallpaperCardCache wallpaperCardCache;

    private String fileName;

    public WallpaperUtility wallpaperUtility;

    private Uri fileUri;

    private Thread threadInitializeWallpaper;

    private RefreshState statusInitializeWallpaper = new RefreshState();

    private UserRefresh approveRefresh;

    private Thread threadInitializeUser;

    public ClsColorizeCharsUtility mentionUtility;

    private RefreshState statusInitializeUser = new RefreshState();

    private HomescreenCard2 approveCache;

    private boolean pendingInitializeCache;

    private Thread threadInitializeApprove;

    private WallpaperCardBottomsheet bottomsheet;

    private RefreshState statusInitializeApprove = new RefreshState();

    private Thread threadInitializeUserFavorite;

    private RefreshState statusInitializeUserFavorite = new RefreshState();

    private Thread threadInitializeUserLike;

    public int activityStatus;

    private RefreshState statusInitializeUserLike = new RefreshState();

    private Thread threadInitializeLikes;

    private RefreshState statusInitializeLikes = new RefreshState();

    private Thread threadInitializeLikeSingle;

    private RefreshState statusInitializeLikeSingle = new RefreshState();

    private Thread threadInitializeCommentData;

    private RefreshState statusInitializeCommentData = new RefreshState();

    public User user;


    /**
     * Starts every load whose data is stale, then redraws. force selects serverurl_force_refresh
     * as the interval instead of serverurl_refresh.
     */
    final void resumeThreads(boolean force) {
        try {
            // false means a change of account was found, and checkLastSignIn has already
            // reinitialised and resumed.
            if (checkLastSignIn(force)) {
                if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                    int refreshInterval;
                    if (force) {
                        refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                    } else {
                        refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                    }
                    // cardCache.resume receives the current wallpaper id before any load runs.
                    WallpaperCard.this.cardCache.resume(wallpaper.getId());
                    // userCache.resume receives the loaded author's id and nickname, or the
                    // creator id while the author is not yet known.
                    if (userProvider.hasId(author)) {
                        userCache.resume(author.getUserId(), author.getCreativeNickname());
                    } else {
                        userCache.resume(wallpaper.getCreator(), null);
                    }
                    WallpaperCard.this.mentionNicknames.resume(author, comments);
                    if (pendingInitializeCache) {
                        pendingInitializeCache = false;
                        initializeWallpaperCache();
                    }
                    // Each worker is restarted when its data is older than the refresh interval
                    // or older than a related change
                    boolean running = refreshState.isRunning();
                    int result = 1;
                    int started;
                    // Example: with a 60000 ms interval and a last load 90000 ms ago, the
                    // wallpaper is fetched again. After 30000 ms it is fetched only if a wallpaper
                    // edit was recorded after that load.
                    if (!running && (System.currentTimeMillis() - refreshState.getRefreshTime() > refreshInterval
                            || wallpaperRefresh.getLastEditRefresh() > refreshState.getRefreshTime())) {
                        ThreadHelper.stopThread(this, this.threadInitializeWallpaper, initWallpaperHandler, refreshState);
                        (this.threadInitializeWallpaper = new Thread(runnableInitializeWallpaper(force))).start();
                        started = 1;
                    } else {
                        started = 0;
                    }
                    // The author is loaded again when its data is old, or after a wallpaper edit,
                    // a follower change or a user edit recorded later than its last load.
                    if (!userLoadState.isRunning() && (System.currentTimeMillis() - userLoadState.getRefreshTime() > refreshInterval
                            || wallpaperRefresh.getLastEditRefresh() > userLoadState.getRefreshTime()
                            || userRefreshTimes.getLastFollowerRefresh() > userLoadState.getRefreshTime()
                            || userRefreshTimes.getLastEditRefresh() > userLoadState.getRefreshTime())) {
                        ThreadHelper.stopThread(this, threadInitializeUser, initUserHandler, userLoadState);
                        (threadInitializeUser = new Thread(initUserRunnable)).start();
                        started = 1;
                    }
                    // The homescreen count is loaded again when old, or after a later block.
                    if (!homeScreenLoadState.isRunning() && (System.currentTimeMillis() - homeScreenLoadState.getRefreshTime() > refreshInterval
                            || userRefreshTimes.getLastBlockedRefresh() > homeScreenLoadState.getRefreshTime())) {
                        ThreadHelper.stopThread(this, homescreensThread, initHomescreensHandler, homeScreenLoadState);
                        (homescreensThread = new Thread(runnableInitializeWallpaperHomescreens(force))).start();
                        started = 1;
                    }
                    // Likes, favorite and comments load only for user and official types. Other
                    // types load just the wallpaper, the author and the homescreens.
                    if (wallpaper.isUserOrOfficialType()) {
                        // The favorite and own-like checks need a signed-in user.
                        if (signIn.isSignedIn()) {
                            if (!favoriteLock.isRunning()
                                    && (System.currentTimeMillis() - favoriteLock.getRefreshTime() > refreshInterval
                                    || wallpaperRefresh.getLastEditRefresh() > favoriteLock.getRefreshTime()
                                    || wallpaperRefresh.getLastFavoriteRefresh() > favoriteLock.getRefreshTime())) {
                                ThreadHelper.stopThread(this, threadInitializeUserFavorite, initFavoriteHandler, favoriteLock);
                                (threadInitializeUserFavorite = new Thread(initFavoriteTask)).start();
                                started = 1;
                            }
                            if (!likeTimer.isRunning()
                                    && (System.currentTimeMillis() - likeTimer.getRefreshTime() > refreshInterval
                                    || wallpaperRefresh.getLastEditRefresh() > likeTimer.getRefreshTime()
                                    || wallpaperRefresh.getLastLikeRefresh() > likeTimer.getRefreshTime())) {
                                ThreadHelper.stopThread(this, threadInitializeUserLike, initLikeHandler, likeTimer);
                                (threadInitializeUserLike = new Thread(initLikeTask)).start();
                                started = 1;
                            }
                        }
                        if (!statusInitializeLikes.isRunning() && (System.currentTimeMillis() - statusInitializeLikes.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getLastEditRefresh() > statusInitializeLikes.getRefreshTime()
                                || wallpaperRefresh.getLastLikeRefresh() > statusInitializeLikes.getRefreshTime()
                                || userRefreshTimes.getLastBlockedRefresh() > statusInitializeLikes.getRefreshTime()
                                || userRefreshTimes.getLastEditRefresh() > statusInitializeLikes.getRefreshTime())) {
                            ThreadHelper.stopThread(this, threadInitializeLikes, initLikesHandler, statusInitializeLikes);
                            (threadInitializeLikes = new Thread(runnableInitializeWallpaperLikes(force))).start();
                            started = 1;
                        }
                        // The single liker is loaded only for exactly one like that is not the
                        // user's own.
                        if (wallpaper.getLikeCount() == 1 && !wallpaper.isLiked() && !singleLikeState.isRunning()
                                && (System.currentTimeMillis() - singleLikeState.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getLastEditRefresh() > singleLikeState.getRefreshTime()
                                || wallpaperRefresh.getLastLikeRefresh() > singleLikeState.getRefreshTime()
                                || userRefreshTimes.getLastBlockedRefresh() > singleLikeState.getRefreshTime()
                                || userRefreshTimes.getLastEditRefresh() > singleLikeState.getRefreshTime())) {
                            ThreadHelper.stopThread(this, threadInitializeLikeSingle, initSingleLikeHandler, singleLikeState);
                            (threadInitializeLikeSingle = new Thread(initSingleLikeRunnable)).start();
                            started = 1;
                        }
                        if (!commentListStamp.isRunning()
                                && (System.currentTimeMillis() - commentListStamp.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getLastEditRefresh() > commentListStamp.getRefreshTime()
                                || commentPreference.getLastEditRefresh() > commentListStamp.getRefreshTime()
                                || userRefreshTimes.getLastBlockedRefresh() > commentListStamp.getRefreshTime()
                                || userRefreshTimes.getLastEditRefresh() > commentListStamp.getRefreshTime())) {
                            ThreadHelper.stopThread(this, threadInitializeCommentData, initCommentsHandler, commentListStamp);
                            (threadInitializeCommentData = new Thread(initCommentsRunnable)).start();
                            started = 1;
                        }
                        // Before the full comment list loads, any load-more thread is handed to
                        // ThreadHelper as well.
                        if (!commentLoader.isRunning()
                                && (System.currentTimeMillis() - commentLoader.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getLastEditRefresh() > commentLoader.getRefreshTime()
                                || commentPreference.getLastEditRefresh() > commentLoader.getRefreshTime()
                                || userRefreshTimes.getLastBlockedRefresh() > commentLoader.getRefreshTime()
                                || userRefreshTimes.getLastEditRefresh() > commentLoader.getRefreshTime())) {
                            ThreadHelper.stopThread(this, threadInitializeComment, initCommentHandler, commentLoader);
                            ThreadHelper.stopThread(this, moreCommentsThread, loadMoreCommentsHandler, commentPaging != null ? commentPaging.getRefreshState() : null);
                            (threadInitializeComment = new Thread(runnableInitializeComment(false))).start();
                        } else {
                            // No comment list load was started, so the spinner decision depends on
                            // the other loads.
                            result = started;
                        }
                    } else {
                        result = started;
                    }
                    // Draws at once from the current values. The handlers redraw when their loads
                    // finish.
                    updateWallpaperLayout();
                    initializeCommentLayout();
                    versionChecker.resumeChecks(force);
                    if (result == 0 && force) {
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                } else {
                    // An invalid wallpaper closes the screen.
                    FinishUtility.finishToHome(this);
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "resume_threads", e.getMessage(), 0, true, activityStatus);
            return;
        }
    }


    /**
     * Caches the raw single-liker reply.
     */
    private void updateCacheWallpaperLikeSingle(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikesingle_key), value);
                    return;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperlikesingle", e.getMessage(), 1, false, activityStatus);
        }
    }


    /**
     * Reads the cached like count when it is newer than the like count state.
     */
    private void initializeCacheWallpaperLikes() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikes_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikes_key));
                if (value != null && !value.isEmpty() && updateTime > statusInitializeLikes.getRefreshTime()) {
                    if (loadLikesCount(value)) {
                        // The state moves to the cache time only when the cached value parsed.
                        statusInitializeLikes.setRefreshTime(updateTime);
                    }
                    updateLikesLayout();
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperlikes", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * Approves a wallpaper under review by moving it to a new id. Any mention in its text that
     * cannot be resolved stops the approval before a request is sent.
     */
    private boolean runApproveWallpaper() {
        try {
            // Cleared first, so a not-found nickname from an earlier attempt does not block this
            // one.
            WallpaperCard.this.mentionNicknames.clearNotFoundNickname();
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaperValidator.hasUploader(wallpaper) && userProvider.hasId(author)) {
                ArrayList list = colorizer.get_listmentions(textColorizer);
                String mentions = WallpaperCard.this.mentionNicknames.getMentions(list);
                if (!WallpaperCard.this.mentionNicknames.hasNotFoundNickname()) {
                    // A new numeric id. An invalid id ends the attempt with false.
                    int newId = InsertIdHelper.getInsertId(this);
                    if (InsertIdHelper.isValidId(newId)) {
                        // The approved wallpaper is stored under a new id, with its files renamed to match
                        Wallpaper newWallpaper = wallpaper.clone();
                        // The new id is the user-type prefix followed by that number.
                        newWallpaper.setId(getResources().getString(com.garmera.creative.R.string.wallpapertype_user) + newId);
                        // Every occurrence of the old id in the URL and thumb is replaced.
                        // Example: for old id a1 and new id b9, a URL ending in a1.jpg becomes one
                        // ending in b9.jpg.
                        newWallpaper.setUrl(wallpaper.getUrl().replace(wallpaper.getId(), newWallpaper.getId()));
                        newWallpaper.setThumb(wallpaper.getThumb().replace(wallpaper.getId(), newWallpaper.getId()));
                        // The approved copy is dated today in the yyyy-MM-dd form.
                        newWallpaper.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date(System.currentTimeMillis())));
                        RequestBuilder builder = new RequestBuilder(this);
                        builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                                "wallpaper/approve_wallpaper"));
                        builder.add(new RequestParam("wallpaper", wallpaper.getId()));
                        builder.add(new RequestParam("url", wallpaper.getUrl()));
                        builder.add(new RequestParam("thumb", wallpaper.getThumb()));
                        builder.add(new RequestParam("newwallpaper", newWallpaper.getId()));
                        builder.add(new RequestParam("newurl", newWallpaper.getUrl()));
                        builder.add(new RequestParam("newthumb", newWallpaper.getThumb()));
                        builder.add(new RequestParam("wallpaperuser", newWallpaper.getCreator()));
                        builder.add(new RequestParam("wallpaperuserdisplayname", userProvider.getPublicName(author)));
                        builder.add(new RequestParam("wallpaperuserphoto", userProvider.getPublicPhoto(author)));
                        builder.add(new RequestParam("text", newWallpaper.getText()));
                        builder.add(new RequestParam("tags", newWallpaper.getTags()));
                        builder.add(new RequestParam("mentions", mentions));
                        String response = httpClient.executeRequest(builder.build(), true);
                        if (response != null && !response.isEmpty() && httpClient.isSuccessResponse(response)) {
                            // On success a cache entry for the new wallpaper is created, carrying
                            // the current single homescreen.
                            WallpaperCard.this.cardCache.createCache(newWallpaper, homeScreenWallpaper);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_approvewallpaper", e.getMessage(), 2, false, activityStatus);
        }
        return false;
    }


    /**
     * Caches isFavorite() as the booleantype_true or booleantype_false integer, the form
     * loadUserFavorite parses.
     */
    private void updateCacheWallpaperUserFavorite() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key),
                            String.valueOf(wallpaper.isFavorite() ? getResources().getInteger(com.garmera.creative.R.integer.booleantype_true) : getResources().getInteger(com.garmera.creative.R.integer.booleantype_false)));
                    return;
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserfavorite", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * The cached liker is used only when it is newer than the single-like state and parses. The
     * state then takes the cache time.
     */
    private void initializeCacheWallpaperLikeSingle() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikesingle_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikesingle_key));
                if (value != null && !value.isEmpty() && updateTime > singleLikeState.getRefreshTime()
                        && loadLikeFromJson(value)) {
                    singleLikeState.setRefreshTime(updateTime);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperlikesingle", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * Writes the wallpaper into shared picture storage. Mode 2 stores a resized JPEG of the
     * thumbnail for sharing, and other modes copy the full image from its URL.
     */
    private boolean runDownloadShareExternalWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getUrl() != null && !wallpaper.getUrl().isEmpty()
                    && wallpaper.getThumb() != null && !wallpaper.getThumb().isEmpty()) {
                String name;
                String extension;
                if (shareMode == 2) {
                    // Share copies are named from the share string and the id, and always end in
                    // .jpg.
                    name = getResources().getString(com.garmera.creative.R.string.share) + " " + wallpaper.getId();
                    extension = ".jpg";
                } else {
                    // Downloads take the name and extension from the last path segment of the URL.
                    // Example: .../dir/sunset.png gives sunset and .png. A URL without a dot
                    // throws here, and the attempt fails.
                    name = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("/") + 1, wallpaper.getUrl().lastIndexOf("."));
                    extension = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("."));
                }
                fileName = name + extension;
                // Append a counter until the display name is not yet used in the media store
                Cursor cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ",
                        new String[]{fileName}, null);
                // Example: if sunset.png already exists the name becomes sunset(1).png, then
                // sunset(2).png, and so on until no entry has that display name.
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 1;
                    do {
                        fileName = name + "(" + counter + ")" + extension;
                        // Each previous cursor is closed before the next query.
                        cursor.close();
                        cursor = getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ",
                                new String[]{fileName}, null);
                        counter++;
                    } while (cursor != null && cursor.moveToFirst());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Stored for the notification title.
                downloadFileName = fileName;
                long currentTimeMillis = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("description", getResources().getString(com.garmera.creative.R.string.app_name));
                // The mime type is guessed from the extension of the final name.
                values.put("mime_type", java.net.URLConnection.guessContentTypeFromName(fileName));
                values.put("date_added", Long.valueOf(currentTimeMillis));
                values.put("datetaken", Long.valueOf(currentTimeMillis));
                // The entry is placed under the Pictures directory.
                values.put("relative_path", Environment.DIRECTORY_PICTURES);
                // wallpaperUri keeps the new entry for the handler; fileUri is the one written
                // below.
                wallpaperUri = fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream stream = getContentResolver().openOutputStream(fileUri);
                if (stream != null) {
                    try {
                    if (shareMode != 2) {
                        URL url = new URL(wallpaper.getUrl());
                        url.openConnection().connect();
                        InputStream inputStream = new BufferedInputStream(url.openStream());
                        try {
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            stream.write(buffer, 0, read);
                        }
                        } finally {
                            inputStream.close();
                        }
                    } else {
                        // The share copy is rendered at the larger display side, capped at 1440
                        // pixels, and compressed as JPEG at quality 75.
                        int size = new DisplaySize(this).getLargerSize();
                        if (size >= 1440) {
                            size = 1440;
                        }
                        // submit().get() waits for Glide on this worker thread.
                        Glide.with(this).asBitmap()
                                .load(wallpaper.getThumb()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .submit(size, size).get().compress(compressFormat, 75, stream);
                    }
                    stream.flush();
                    } catch (Exception e) {
                        // A failed write removes the half-written entry and rethrows. The outer
                        // catch logs and returns false.
                        getContentResolver().delete(fileUri, null, null);
                        throw e;
                    } finally {
                        stream.close();
                    }
                    // Reached only after the stream was written, flushed and closed.
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_downloadshareexternalwallpaper", e.getMessage(), 2, false, activityStatus);
        }
        return false;
    }


    /**
     * Caches the raw favorite check reply.
     */
    private void updateCacheWallpaperUserFavorite(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key), value);
                    return;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }


    /**
     * Reads the cached favorite state when it is newer than favoriteLock, then redraws the icon.
     */
    private void initializeCacheWallpaperUserFavorite() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key));
                if (value != null && !value.isEmpty() && updateTime > favoriteLock.getRefreshTime()) {
                    if (loadUserFavorite(value)) {
                        favoriteLock.setRefreshTime(updateTime);
                    }
                    updateFavoriteLayout();
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger()
                    .logError(this, "WallpaperCard", "initialize_cachewallpaperuserfavorite", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * Fetches the comment list and replaces comments with it. The loadMore argument decides how
     * many comments are requested.
     */
    private boolean runInitializeComment(boolean loadMore) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                ArrayList list = comments;
                // Keep all comments already loaded when reloading after "load more"
                int limit = list != null
                        && list.size() > getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit)
                        && loadMore ? comments.size()
                        : getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit);
                RequestBuilder builder = new RequestBuilder(this);
                builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "comment/get_commentswallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaper.getId()));
                builder.add(new RequestParam("limit", String.valueOf(limit)));
                String response = httpClient.executeRequest(builder.build(), true);
                if (response != null && !response.isEmpty() && initializeCommentJsonArray(response)) {
                    // The raw reply is cached only after it parsed.
                    updateCacheComment(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializecomment", e.getMessage(), 1, true, activityStatus);
        }
        return false;
    }


    /**
     * Caches isLiked() as the booleantype_true or booleantype_false integer, the form loadUserLike
     * parses.
     */
    private void updateCacheWallpaperUserLike() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key),
                            String.valueOf(wallpaper.isLiked() ? getResources().getInteger(com.garmera.creative.R.integer.booleantype_true) : getResources().getInteger(com.garmera.creative.R.integer.booleantype_false)));
                    return;
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserlike", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * Reads the cached like state when it is newer than likeTimer, then redraws.
     */
    private void initializeCacheWallpaperUserLike() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key));
                if (value != null && !value.isEmpty() && updateTime > likeTimer.getRefreshTime()) {
                    if (loadUserLike(value)) {
                        likeTimer.setRefreshTime(updateTime);
                    }
                    updateLikesLayout();
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperuserlike", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * The owner or signed-in user is taken from the session without a request. Any other author is
     * fetched by creator id with an empty nickname.
     */
    private boolean runInitializeUser() {
        try {
            if (wallpaperValidator.isSignedInUserOrOwner(wallpaper, author, signIn)) {
                User signInUser = author = userProvider.getSignInUser();
                userCache.updateCache(signInUser, System.currentTimeMillis(), false);
                return true;
            }
            if (wallpaperValidator.hasUploader(wallpaper)) {
                RequestBuilder builder = new RequestBuilder(this);
                builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request), "user/get_user"));
                builder.add(new RequestParam("id", wallpaper.getCreator()));
                builder.add(new RequestParam("creativenickname", ""));
                String response = httpClient.executeRequest(builder.build(), true);
                if (response != null && !response.isEmpty() && loadUserArray(response)) {
                    updateUserCache(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializeuser", e.getMessage(), 1, false, activityStatus);
        }
        return false;
    }


    /**
     * Caches the raw like check reply.
     */
    private void updateCacheWallpaperUserLike(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key), value);
                    return;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }


    /**
     * The viewed flag is used only when it was cached within the last views_refresh milliseconds.
     */
    private void initializeCacheWallpaperUserView() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserview_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserview_key));
                if (value != null && !value.isEmpty() && updateTime > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.views_refresh)) {
                    loadUserView(value);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperuserview", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }


    /**
     * On success the reply is cached raw and wallpaperLoaded is set.
     */
    private boolean runInitializeWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder builder = new RequestBuilder(this);
                builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "wallpaper/get_wallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaper.getId()));
                String response = httpClient.executeRequest(builder.build(), true);
                if (response != null && !response.isEmpty() && initializeWallpaperJsonArray(response)) {
                    wallpaperLoaded = true;
                    writeWallpaperCache(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaper", e.getMessage(), 1, false, activityStatus);
        }
        return false;
    }


    /**
     * Always stores booleantype_true; its only caller runs it after a view has been reported.
     */
    private void updateCacheWallpaperUserView() {
        try {
            TimestampedPreferences preferences = WallpaperCard.this.cardCache.getCardPrefs();
            if (preferences != null) {
                preferences.set(getResources().getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserview_key),
                        String.valueOf(getResources().getInteger(com.garmera.creative.R.integer.booleantype_true)));
                return;
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserview", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }

    private TextView downloadsTextView;

    private HomescreenUtility bitmapCache;

    private Thread initializeThread, refreshThread;

    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this));


    /**
     * Wires every listener and the two ad callbacks.
     */
    private void initializeClick() {
        try {
            // Fallback: if onPreDraw has not started the postponed enter transition within 5000
            // ms, it is started here.
            mainHandler.postDelayed(() -> {
                try {
                    if (!isRunning) {
                        startPostponedEnterTransition();
                        isRunning = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run", e.getMessage(), 0, true, wallpaperId);
                }
            }, 5000);

            // Back always returns to the home screen.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(WallpaperCard.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handleOnBackPressed", e.getMessage(), 2, true, wallpaperId);
                    }
                }
            });

            // Pull-to-refresh resumes with force set.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onRefresh", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // The loaded author is preferred, so the author screen gets full user data
            // and the same refresh time as the cache. Otherwise only the creator id is passed. If
            // neither is available, nothing opens.
            avatarView.setOnClickListener(view -> {
                try {
                    Bundle bundle = null;
                    if (userProvider.hasId(author)) {
                        bundle = userProvider.putUserBundle(author, null, false);
                        bundle.putLong("refresh", userLoadState.getLastRefresh());
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(WallpaperCard.this, avatarView, author.getUserId());
                        userCache.updateCache(author, userLoadState.getLastRefresh(), false);
                    } else if (wallpaperValidator.hasUploader(wallpaper)) {
                        bundle = new Bundle();
                        bundle.putString("id", wallpaper.getCreator());
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(WallpaperCard.this, avatarView, wallpaper.getCreator());
                    }

                    if (bundle != null) {
                        intent = new Intent(WallpaperCard.this, AuthorActivity.class);
                        intent.putExtras(bundle);
                        openWallpaper();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Toggles the favorite; the checks and the limit are in
            // insertRemoveWallpaperUserFavorite.
            favoriteButton.setOnClickListener(view -> {
                try {
                    insertRemoveWallpaperUserFavorite();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Toggles the like; the checks and the limit are in insertRemoveWallpaperUserLike.
            likeButton.setOnClickListener(view -> {
                try {
                    insertRemoveWallpaperUserLike();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Launching through loginLauncher routes the fullscreen result to
            // ActivityResultListener. The card is shared under wallpaper.getId() as its
            // transition name.
            imageView.setOnClickListener(view -> {
                try {
                    if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                        Bundle bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                        // The fullscreen screen gets the time of the last wallpaper load,
                        // alongside the wallpaper fields.
                        bundle.putLong("refresh", refreshState.getLastRefresh());
                        analyticsHelper.logEvent(requestParameters, bundle);
                        Intent intent = new Intent(WallpaperCard.this, WallpaperFullscreenActivity.class);
                        intent.putExtras(bundle);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WallpaperCard.this, cardView, wallpaper.getId());
                        loginLauncher.launch(intent, options);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // The likes text does nothing for zero likes. For exactly one known liker it opens
            // that user's screen, and otherwise the likes list.
            viewLikeText.setOnClickListener(view -> {
                try {
                    if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getLikeCount() > 0) {
                        Bundle bundle = null;
                        if (wallpaper.getLikeCount() == 1) {
                            // For a liked wallpaper, the single like is attributed to the
                            // signed-in user. The refresh value is the current time rather than a
                            // stored refresh time.
                            if (wallpaper.isLiked()) {
                                User signInUser = userProvider.getSignInUser();
                                bundle = userProvider.putUserBundle(signInUser, null, false);
                                bundle.putLong("refresh", System.currentTimeMillis());
                            } else if (userProvider.hasId(likeUser)) {
                                bundle = userProvider.putUserBundle(likeUser, null, false);
                                bundle.putLong("refresh", singleLikeState.getLastRefresh());
                                // The liker is written to its own user cache with the same refresh
                                // time that is passed in the bundle.
                                new UserCache(WallpaperCard.this, signIn, likeUser.getUserId(), likeUser.getCreativeNickname()).updateCache(likeUser, singleLikeState.getLastRefresh(), false);
                            }
                        }

                        if (bundle != null) {
                            intent = new Intent(WallpaperCard.this, AuthorActivity.class);
                            intent.putExtras(bundle);
                            transitionOptions = null;
                            // openWallpaper may show the navigation ad before openIntent starts
                            // the stored intent.
                            openWallpaper();
                        } else {
                            bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                            Intent intent = new Intent(WallpaperCard.this, WallpaperLikesActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            setButton.setOnClickListener(view -> {
                try {
                    startSetWallpaper();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            downloadButton.setOnClickListener(v -> {
                try {
                    // Mode 1 is a download.
                    downloadOrShareWallpaper(1);
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            setupButton.setOnClickListener(view -> {
                try {
                    // A home screen count of 0 leaves the click without effect. A count of 1 with a
                    // valid single homescreen opens it directly, and anything else opens the
                    // homescreen list.
                    if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getHomescreenCount() > 0) {
                        Bundle bundle = null;
                        if (wallpaper.getHomescreenCount() == 1 && homescreenUtility.isValid(homeScreenWallpaper)) {
                            bundle = homescreenUtility.toBundle(homeScreenWallpaper);
                            bundle.putLong("refresh", homescreenSingleRefresh.getLastRefresh());
                            bundle.putBoolean("scrollcomment", false);
                            analyticsHelper.logEvent(null, bundle);
                        }

                        if (bundle != null) {
                            intent = new Intent(WallpaperCard.this, HomescreenCard.class);
                            intent.putExtras(bundle);
                            transitionOptions = null;
                            openWallpaper();
                        } else {
                            bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                            Intent intent = new Intent(WallpaperCard.this, WallpaperHomescreen.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // A sheet from an earlier click goes through dismiss() before the reference is
            // replaced. Only the newest instance is kept.
            optionButton.setOnClickListener(v -> {
                try {
                    if (optionsBottomsheet != null) {
                        optionsBottomsheet.dismiss();
                    }
                    // A new sheet is created on each tap.
                    optionsBottomsheet = new WallpaperCardBottomsheet();
                    optionsBottomsheet.show(getSupportFragmentManager(), "WallpaperCardBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Each change refreshes the mention and tag suggestions and stores the
                        // returned page index.
                        pageIndex = mentionTokenizer.updateSuggestions(commentInput, pageIndex, tagList, mentionNicknames);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onTextChanged", e.getMessage(), 0, false,  wallpaperId);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
                @Override
                public int findTokenEnd(CharSequence text, int cursor) {
                    try {
                        return mentionTokenizer.findTokenEnd(text, cursor);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "findTokenEnd", e.getMessage(), 0, true, wallpaperId);
                    }
                    // On error the token runs to the end of the text.
                    return text.length();
                }

                @Override
                public int findTokenStart(CharSequence text, int cursor) {
                    try {
                        return mentionTokenizer.findTokenStart(text, cursor, pageIndex);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "findTokenStart", e.getMessage(), 0, true, wallpaperId);
                    }
                    // On error the token starts at the cursor, which makes it empty.
                    return cursor;
                }

                @Override
                public CharSequence terminateToken(CharSequence text) {
                    try {
                        return mentionTokenizer.appendTokenTerminator(text);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "terminateToken", e.getMessage(), 0, true, wallpaperId);
                    }
                    // On error the text is returned unchanged.
                    return text;
                }
            });

            replyButton.setOnClickListener(view -> {
                try {
                    // Validates, then posts the typed comment.
                    checkInsertComment();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Runs after the download ad: both ads report a start and are destroyed, the ad
            // counter records the showing, the per-kind download counter is reset, and the
            // download begins.
            downloadRewardedAd.setCallback(() -> {
                try {
                    downloadRewardedAd.sendTraceAdsStart();
                    interstitialSecondary.sendTraceAdsStart();
                    adState.recordShow();

                    if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                        if (wallpaper.isOfficialType()) {
                            wallpaperCounter.resetOfficial();
                        } else {
                            wallpaperCounter.resetUser();
                        }
                    }

                    downloadRewardedAd.destroyInterstitialRewarded();
                    interstitialSecondary.destroyInterstitialRewarded();

                    downloadShareExternal();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "success", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Runs after the navigation ad: the same bookkeeping, then the navigation counter is
            // reset and the stored intent opens.
            interstitialSecondary.setCallback(() -> {
                try {
                    downloadRewardedAd.sendTraceAdsStart();
                    interstitialSecondary.sendTraceAdsStart();
                    adState.recordShow();
                    interstitialGate.reset();

                    downloadRewardedAd.destroyInterstitialRewarded();
                    interstitialSecondary.destroyInterstitialRewarded();

                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "success", e.getMessage(), 2, true, wallpaperId);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_click", e.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * The previous downloadEnabledThread is handed to ThreadHelper before the field is replaced by
     * a new thread.
     */
    private void applyDownloadEnabled(boolean enable) {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                this.progressDialog.show();
            }

           ThreadHelper.startThread(
                   WallpaperCard.this,
                   downloadEnabledThread,
                   updateDownloadEnabledHandler,
                   null
           );

            // A new Thread each time, because a Java Thread can be started only once.
            downloadEnabledThread = new Thread(runnableUpdateDownloadEnabledWallpaper(enable));
            downloadEnabledThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_downloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }


    private boolean initializeCommentJsonArray(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray commentsArray = new JSONArray(jsonArray);
                // comments is replaced before parsing, so a failure part way leaves a partial list
                // and returns false.
                comments = new ArrayList<>();

                for (int arrayIndex = 0; arrayIndex < commentsArray.length(); arrayIndex++) {
                    JSONObject object = commentsArray.getJSONObject(arrayIndex);
                    Comment comment = commentJson.fromJson(object,signIn, "wallpaper");
                    // Entries are added without an isValid check. parseCommentsJson and
                    // runRemoveComment check validity where they read the list.
                    comments.add(comment);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_commentjsonarray", e.getMessage(), 1, true, wallpaperId);
        }

        return false;
    }


    /**
     * Loads the comment count only, and caches it once it parses.
     */
    private boolean initializeWallpaperComments() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder request = new RequestBuilder(WallpaperCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/check_commentswallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String responseComments = httpClient.executeRequest(request.build(), true);
                if (responseComments != null && !responseComments.isEmpty()) {
                    if (initializeWallpaperCommentsInt(responseComments)) {
                        updateCommentsCache(responseComments);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * Only a home screen count of exactly 1 triggers a request, limited to one homescreen. Any
     * other count clears homeScreenWallpaper and returns true without a request, so the setup
     * button falls back to the homescreen list.
     */
    private boolean initializeWallpaperHomescreenSingle() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.getHomescreenCount() == 1) {
                    RequestBuilder request = new RequestBuilder(WallpaperCard.this);
                    request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_wallpaperhomescreen"));
                    request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                    request.addParam(new RequestParam("limit", String.valueOf(1)));

                    String response = httpClient.executeRequest(request.build(), true);
                    if (response != null && !response.isEmpty()) {
                        if (initializeWallpaperHomescreenSingleJsonArray(response)) {
                            updateHomescreenSingleCache(response);
                            return true;
                        }
                    }
                } else {
                    homeScreenWallpaper = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * Loads the homescreen count and caches it once it parses.
     */
    private boolean initializeWallpaperHomescreens() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder request = new RequestBuilder(WallpaperCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/check_wallpaperhomescreen"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String response = httpClient.executeRequest(request.build(), true);
                if (response != null && !response.isEmpty()) {
                    if (initializeWallpaperHomescreensInt(response)) {
                        updateHomescreensCache(response);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperhomescreens", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * After a successful count, a single like on a liked wallpaper is assigned to the signed-in
     * user and cached. In every other case likeUser is left as it was.
     */
    private boolean initializeWallpaperLikes() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder request = new RequestBuilder(WallpaperCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeswallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String response = httpClient.executeRequest(request.build(), true);
                if (response != null && !response.isEmpty()) {
                    if (loadLikesCount(response)) {
                        updateLikesCache(response);
                        // A single like that is the user's own needs no request, because the
                        // signed-in user is the liker.
                        if (wallpaper.getLikeCount() == 1) {
                            if (wallpaper.isLiked()) {
                                likeUser = userProvider.getSignInUser();
                                updateLikeSingleCache();
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperlikes", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * Views are sent only for user or Garmera wallpapers that are not marked favorite, and only
     * while viewsState has not expired.
     */
    private void updateWallpaperViews() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.isUserOrOfficialType()) {
                    if (!wallpaper.isViewed()) {
                        if (!viewsState.isExpired()) {
                            ThreadHelper.startThread(WallpaperCard.this, viewsUpdateThread, updateViewsHandler, viewsState);
                            viewsUpdateThread = new Thread(updateViewsTask);
                            viewsUpdateThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_wallpaperviews", e.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Runs when the set screen returns RESULT_OK.
     */
    private void updateSetDownloadWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                // The set count limits repeated sets and is cached with the time it was written.
                int setDownloads = wallpaper.getSetDownloadCount() + 1;
                wallpaper.setSetDownloadCount(setDownloads);
                updateSetDownloadCache();

                // Premium users skip both the ad counter and the per-kind download counter. Garmera
                // wallpapers and user wallpapers are counted separately.
                if (!premium.isPremium()) {
                    adState.setSkipNext(false);
                    if (wallpaper.isOfficialType()) {
                        wallpaperCounter.addOfficial();
                    } else {
                        wallpaperCounter.incrementDownloadUserCount();
                    }
                }

                // Shows the count plus one at once. downloadsUpdateHandler later redraws from the
                // stored count.
                int downloads = wallpaper.getDownloadCount() + 1;
                String downloadsText = downloads == 1
                        ? ThousandsFormatter.formatThousands(WallpaperCard.this, downloads) + " " + getResources().getString(R.string.download)
                        : ThousandsFormatter.formatThousands(WallpaperCard.this, downloads) + " " + getResources().getString(R.string.downloads);
                downloadCounter.setText(downloadsText);

                if (!downloadState.isExpired()) {
                    ThreadHelper.startThread(WallpaperCard.this, downloadsUpdateThread, downloadsUpdateHandler, downloadState);
                    downloadsUpdateThread = new Thread(downloadsUpdateRunnable);
                    downloadsUpdateThread.start();
                }

                // a signed-in user who has not liked the wallpaper yet likes it with the download
                if (signIn.isSignedIn() && !wallpaperValidator.isSignedInUserOrOwner(wallpaper, author, signIn) && wallpaper.isUserOrOfficialType()
                        && (wallpaper.getColorPalette() < getResources().getInteger(R.integer.favoritelike_limit) || signIn.isAdmin())
                        && !actionState.isExpired() && !wallpaper.isLiked()) {
                    // The like is shown before the request. insertLikeHandler redraws from the
                    // stored values.
                    Drawable drawable = ContextCompat.getDrawable(WallpaperCard.this, R.drawable.likes_select);
                    likeButton.setImageDrawable(drawable);

                    int likes = wallpaper.getLikeCount() + 1;
                    String likesText = likes == 1
                            ? ThousandsFormatter.formatThousands(WallpaperCard.this, likes) + " " + getResources().getString(R.string.like)
                            : ThousandsFormatter.formatThousands(WallpaperCard.this, likes) + " " + getResources().getString(R.string.likes);
                    viewLikeText.setText(likesText);

                    // likeThread is handed to ThreadHelper with both like handlers before the new
                    // thread replaces it.
                    ThreadHelper.startThreadWithHandlers(WallpaperCard.this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), actionState);
                    likeThread = new Thread(insertLikeRunnable);
                    likeThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_setdownloadwallpaper", e.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Rebuilds the comment list view from comments.
     */
    private void initializeCommentLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if (comments != null && !comments.isEmpty()) {
                recyclerComments.setVisibility(View.VISIBLE);
                // The layout manager state is saved before the adapter is replaced and restored
                // afterwards, so the scroll position survives the rebuild.
                Parcelable layoutManager = null;
                if (recyclerComments.getLayoutManager() != null) {
                    layoutManager = recyclerComments.getLayoutManager().onSaveInstanceState();
                }

                commentAdapter = new WallpaperCardCommentAdapter(comments, WallpaperCard.this);
                recyclerComments.setAdapter(commentAdapter);

                if (layoutManager != null) {
                    recyclerComments.getLayoutManager().onRestoreInstanceState(layoutManager);
                }

                if (commentPosted) {
                    // Scrolls the page after a delay of 100 ms. The flag is cleared at once, so
                    // only one scroll happens.
                    scrollView.postDelayed(() -> {
                        scrollView.fullScroll(130);
                    }, 100);

                    commentPosted = false;
                }
            } else {
                // An empty or missing list gets an empty adapter, and the list is hidden while
                // keeping its space.
                WallpaperCardCommentAdapter adapter = new WallpaperCardCommentAdapter(new ArrayList(), WallpaperCard.this);
                recyclerComments.setAdapter(adapter);
                recyclerComments.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_commentlayout", e.getMessage(), 0, true, wallpaperId);
        }
    }


    private MaterialCardView card;

    private CommentRefreshStore commentrefresh;

    private ClsTraceComment comment_adapter;

    private MultiAutoCompleteTextView commentinput;

    private DuplicateCommentCache comment_helper;

    private ClsColorizeChars textcolorizer;

    private WallpaperCardCache cardPreferences;

    private WallpaperRefresh refreshutility;

    public UserUtility sessionManager;

    public CommentSerializer commentUtility;

    private Thread commentthread;

    private WallpaperCardBottomsheet wallpaper_information;

    private Thread mentionsthread;

    /**
     * Thread of the favorite toggle started by the favorite button.
     */
    private Thread insert_favorite;

    private RefreshState favoritelock = new RefreshState();

    /**
     * Thread of the like toggle started by the like button.
     */
    private Thread likeToggleThread;

    private RefreshState likeLock = new RefreshState();

    private Thread wallpaperthread;


    /**
     * Starts the postponed enter transition once the image view is about to draw.
     */
    final void initializeImageViewTransition() {
        try {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            // Removed on the first call, so the transition set-up runs only once.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(!isRunning) {

                                if(wallpaperValidator.isValidWallpaper(wallpaper)) {
                                    // set a transition name for this CardView
                                    String transition_name = wallpaper.getId();
                                    // The transition name comes from wallpaper.getId(). It is
                                    // set only for a valid wallpaper; otherwise the transition
                                    // starts with the card unnamed.
                                    cardView.setTransitionName(transition_name);
                                }

                                startPostponedEnterTransition();
                                isRunning = true;
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onPreDraw", e.getMessage(), 0, true, wallpaperId);
                        }
                        // Returning true lets this frame draw.
                        return true;
                    }
                }
            );
        } catch (Exception e){
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_imageviewtransition", e.getMessage(), 0, true, wallpaperId);
        }
    }


    /**
     * Loads the single user shown when exactly one like exists. With any other count, or when
     * isLiked() is set, it clears likeUser and succeeds without a request. It fails only on an
     * invalid wallpaper, a failed request or an unparsable reply.
     */
    private boolean runInitializeWallpaperLikeSingle() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                if(wallpaper.getLikeCount() == 1) {

                    if(!wallpaper.isLiked()) {

                        RequestBuilder request = new RequestBuilder(this);
                        request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserwallpaper"));
                        request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                        request.addParam(new RequestParam("limit", String.valueOf(1)));

                        String wallpaperlikes = httpClient.executeRequest(request.build(), true);
                        if(wallpaperlikes != null && !wallpaperlikes.isEmpty() && loadLikeFromJson(wallpaperlikes)) {
                            updateCacheWallpaperLikeSingle(wallpaperlikes);
                            return true;
                        }

                    } else {
                        likeUser = null;
                        return true;
                    }

                } else {
                    likeUser = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperlikesingle", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * Toggles the favorite state. The user must be signed in, or SignInActivity is opened instead.
     * The wallpaper must be valid and of user or Garmera type, and the favorite lock must be free.
     * The icon changes before the server answers.
     */
    private void insertRemoveWallpaperUserFavorite() {
        try{
            if(signIn.isSignedIn()) {

                if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isUserOrOfficialType()) {

                    // Non-admins are blocked once getInsertRemoveFavoriteCount() reaches
                    // favoritelike_limit. With a limit of 5 and a count of 5 the toast appears,
                    // while admins always pass.
                    if (!(wallpaper.getInsertRemoveFavoriteCount() >= getResources().getInteger(R.integer.favoritelike_limit) && !signIn.isAdmin())) {

                        if(!favoriteActionState.isRunning()) {
                            Drawable drawable;

                            // The previous toggle thread is handed to ThreadHelper with both
                            // handlers before a new one starts.
                            ThreadHelper.stopThread(this, insert_favorite, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoritelock);

                            // isFavorite() holds the favorite state here, since
                            // runInsertWallpaperUserFavorite sets it. An existing favorite starts
                            // the delete thread and shows the unselected icon.
                            if (wallpaper.isFavorite()) {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
                                insert_favorite = new Thread(removeFavoriteTask);
                            } else {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
                                insert_favorite = new Thread(insertFavoriteTask);
                            }

                            favoriteButton.setImageDrawable(drawable);
                            // Raised here on the main thread, so a second tap is refused even
                            // before the worker runs.
                            favoriteActionState.setRunning(true);
                            insert_favorite.start();
                        } else {
                            if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
        }
    }


    /**
     * Asks the server whether the user has this wallpaper as favorite. The reply is cached raw
     * once it parses.
     */
    private boolean runInitializeWallpaperUserFavorite() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String isfavorite = httpClient.executeRequest(request.build(), true);
                if(isfavorite != null && !isfavorite.isEmpty() && loadUserFavorite(isfavorite)) {
                    updateCacheWallpaperUserFavorite(isfavorite);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperuserfavorite", e.getMessage(), 1, false, wallpaperId);
        }

        return  false;
    }


    /**
     * Stores the server favorite count as the insert/remove favorite count. A non-numeric string
     * throws, which is logged, and the count is left unchanged.
     */
    private void runInitializeWallpaperUserFavoriteIntegerPost(String favoritecount) {
        try {
            if(wallpaperValidator.isValidWallpaper(wallpaper) && favoritecount != null && !favoritecount.isEmpty()) {
                wallpaper.setInsertRemoveFavoriteCount(Integer.parseInt(favoritecount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserfavoriteint", e.getMessage(), 1, false, wallpaperId);
        }
    }


    /**
     * Asks the server whether the user has liked this wallpaper. The reply is cached raw once it
     * parses.
     */
    private boolean runInitializeWallpaperUserLike() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String islike = httpClient.executeRequest(request.build(), true);
                if(islike != null && !islike.isEmpty() && loadUserLike(islike)) {
                    updateCacheWallpaperUserLike(islike);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

        return  false;
    }


    /**
     * Toggles the like state, which is held in isLiked() because insertLike sets it. The shown
     * count is getLikeCount() plus or minus one, and the limit check reads
     * getInsertRemoveLikeCount().
     */
    private void insertRemoveWallpaperUserLike() {
        try{
            Drawable drawable;
            int count;

            if(signIn.isSignedIn()) {

                if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isUserOrOfficialType()) {

                    if (!(wallpaper.getInsertRemoveLikeCount() >= getResources().getInteger(R.integer.favoritelike_limit) && !signIn.isAdmin())) {

                        if(!likeToggleState.isRunning()) {

                            // The previous toggle thread is handed to ThreadHelper with both like
                            // handlers first.
                            ThreadHelper.stopThread(this, likeToggleThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeLock);

                            if (wallpaper.isLiked()) {
                                drawable = ContextCompat.getDrawable(this, R.drawable.likes);
                                count = wallpaper.getLikeCount() - 1;
                                // Only the displayed count is clamped: a stored count of 0 while
                                // liked shows 0, not -1.
                                if (count < 0) count = 0;
                                likeToggleThread = new Thread(removeLikeRunnable);
                            } else {
                                drawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
                                count = wallpaper.getLikeCount() + 1;
                                likeToggleThread = new Thread(insertLikeRunnable);
                            }

                            likeButton.setImageDrawable(drawable);

                            String likes = count == 1 ? ThousandsFormatter.formatThousands(this, count) + " " + getResources().getString(R.string.like)
                                    : ThousandsFormatter.formatThousands(this, count) + " " + getResources().getString(R.string.likes);
                            // The new count is shown before the request. The handler later redraws
                            // from the stored values.
                            viewLikeText.setText(likes);

                            // Raised on the main thread, so a second tap is refused at once.
                            likeToggleState.setRunning(true);
                            likeToggleThread.start();
                        } else {
                            if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
        }
    }


    /**
     * Posts the comment typed in commentinput. mentionNicknames.clearNotFoundNickname() runs first so nickname results from
     * an earlier attempt do not carry over. Any failed condition returns false with the input left
     * as it is.
     */
    private boolean runInsertComment() {
        try {
            mentionNicknames.clearNotFoundNickname();
            // traceComment.initialize_tracecomment must pass before the text is read.
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaperValidator.hasUploader(wallpaper) && traceComment.initialize_tracecomment()) {
                String text = commentInput.getText().toString().trim();
                // The post goes on only when checkDuplicate returns true for the text.
                if (commentHelper.checkDuplicate(text)) {
                    ArrayList mentions = colorizer.get_listmentions(commentColorizer);
                    String mentionedusers = mentionNicknames.getMentions(mentions);
                    if(!mentionNicknames.hasNotFoundNickname()) {
                        int id = InsertIdHelper.getInsertId(this);

                        if (InsertIdHelper.isValidId(id)) {
                            User user = userProvider.getSignInUser();

                            Comment comment = new Comment(this, signIn);
                            // The comment id is the approved-comment prefix followed by a new
                            // insert id.
                            comment.setId(getResources().getString(R.string.commenttype_approved) + id);
                            comment.setAuthor(user);
                            comment.setParentId(wallpaper.getId());
                            String datetime = TimeFormatter.formatTime(System.currentTimeMillis());
                            comment.setDatetime(datetime);
                            comment.setText(text);
                            String tags = colorizer.get_tags(commentColorizer);

                            RequestBuilder request = new RequestBuilder(this);
                            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commentwallpaper"));
                            request.addParam(new RequestParam("comment", comment.getId()));
                            request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                            request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));
                            request.addParam(new RequestParam("text", comment.getText()));
                            request.addParam(new RequestParam("tags", tags));
                            request.addParam(new RequestParam("mentions", mentionedusers));

                            String insert = httpClient.executeRequest(request.build(), true);
                            if (insert != null && !insert.isEmpty() && httpClient.isSuccessResponse(insert)) {
                                // The new comment is appended locally and the whole list is cached
                                // again, so it shows without a reload.
                                if (comments == null) comments = new ArrayList<>();
                                comments.add(comment);
                                updateCommentCache();

                                // The comment count rises by one and is cached.
                                int commentcount = wallpaper.getCommentCount() + 1;
                                wallpaper.setCommentCount(commentcount);
                                updateWallpaperCommentsCount();

                                // Both helpers record the post for later trace and duplicate
                                // checks.
                                traceComment.add_tracecomment();
                                commentHelper.addComment(comment);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertcomment", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Stores the server like count as the insert/remove like count, which the like limit check
     * reads. Parse failures are logged and leave the value as it was.
     */
    private void runInitializeWallpaperUserLikeIntegerPost(String likecount) {
        try {
            if(wallpaperValidator.isValidWallpaper(wallpaper) && likecount != null && !likecount.isEmpty()) {
                wallpaper.setInsertRemoveLikeCount(Integer.parseInt(likecount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserlikeint", e.getMessage(), 1, false, wallpaperId);
        }
    }


    /**
     * Marks the wallpaper as a favorite once the server confirms. It then saves the cached state,
     * copies the stored favorite timestamp into refreshutility and raises the insert/remove
     * favorite count by one.
     */
    private boolean runInsertWallpaperUserFavorite() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String favorite_insert = httpClient.executeRequest(request.build(), true);
                if(favorite_insert != null && !favorite_insert.isEmpty() && httpClient.isSuccessResponse(favorite_insert)) {
                    wallpaper.setFavorite(true);
                    updateCacheWallpaperUserFavorite();

                    TimestampedPreferences wallpapercard_preferences = WallpaperCard.this.cardCache.getCardPrefs();
                    if (wallpapercard_preferences != null) {
                        long last_favorite_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        wallpaperRefresh.setLastFavoriteRefresh(last_favorite_refresh);
                    }

                    int insertRemoveFavoriteCount = wallpaper.getInsertRemoveFavoriteCount() + 1;
                    wallpaper.setInsertRemoveFavoriteCount(insertRemoveFavoriteCount);
                    updateCacheUserFavorite();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertwallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Records a like once the server confirms. It sets isLiked(), raises getLikeCount() and
     * getInsertRemoveLikeCount() by one each, and refreshes their caches.
     */
    private boolean insertLike() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaperValidator.hasUploader(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));

                String like_insert = httpClient.executeRequest(request.build(), true);
                if(like_insert != null && !like_insert.isEmpty() && httpClient.isSuccessResponse(like_insert)) {
                    wallpaper.setLiked(true);
                    updateCacheWallpaperUserLike();

                    TimestampedPreferences wallpapercard_preferences = WallpaperCard.this.cardCache.getCardPrefs();
                    if (wallpapercard_preferences != null) {
                        long last_like_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        wallpaperRefresh.setLastLikeRefresh(last_like_refresh);
                    }

                    int likeCount = wallpaper.getLikeCount() + 1;
                    wallpaper.setLikeCount(likeCount);
                    updateLikesCount();

                    // When this like is the only one, the user becomes likeUser and is cached as
                    // the single liker.
                    if(wallpaper.getLikeCount() == 1) {
                        likeUser = userProvider.getSignInUser();
                        updateLikeSingleCache();

                    }

                    int insertRemoveLikeCount = wallpaper.getInsertRemoveLikeCount() + 1;
                    wallpaper.setInsertRemoveLikeCount(insertRemoveLikeCount);
                    updateLikeCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertwallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Fetches the next page: lastlimit is the number of comments already shown, and limit is one
     * page.
     */
    private boolean runLoadMoreComment() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && comments != null && !comments.isEmpty()) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentswallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                request.addParam(new RequestParam("lastlimit", String.valueOf(comments.size())));
                request.addParam(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String wallpapercomment = httpClient.executeRequest(request.build(), true);
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> loadMoreTask = new FutureTask<>(() -> {
                    boolean loaded = parseCommentsJson(wallpapercomment);
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    return loaded;
                });
                runOnUiThread(loadMoreTask);
                // The task runs even for an empty reply, for which parseCommentsJson returns
                // false. get() blocks this worker until the main thread has run the task.
                if(wallpapercomment != null && !wallpapercomment.isEmpty() && loadMoreTask.get()) {
                    // The whole list, including the new page, is cached again.
                    updateCommentCache();
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_loadmorecomment", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }


    /**
     * Removes a comment on the server, then from the local list.
     */
    private boolean runRemoveComment(int position, String id) {
        try {
            if(id != null && !id.isEmpty()) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentwallpaper"));
                request.addParam(new RequestParam("comment", id));

                String remove = httpClient.executeRequest(request.build(), true);
                if(remove != null && !remove.isEmpty() && httpClient.isSuccessResponse(remove)) {
                    if (comments != null && !comments.isEmpty()) {
                        boolean selected = false;

                        // try the given position first, then search the list by id
                        Comment cache_comment = position >= 0 && position < comments.size() ? (Comment) comments.get(position) : null;
                        if(cache_comment != null && commentJson.isValid(cache_comment)) {
                            if(cache_comment.getId().equals(id)) {
                                selected = true;
                                comments.remove(position);
                            }
                        }

                        if(!selected) {
                            for (int index = 0; index < comments.size(); index++) {
                                cache_comment = (Comment) comments.get(index);
                                if (commentJson.isValid(cache_comment)) {
                                    if (cache_comment.getId().equals(id)) {
                                        comments.remove(index);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The shortened list is cached.
                    updateCommentCache();

                    TimestampedPreferences wallpapercard_preferences = WallpaperCard.this.cardCache.getCommentPrefs();
                    if (wallpapercard_preferences != null) {
                        long last_comment_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));
                        // The comment edit time moves to the time of this cache write, so
                        // resumeThreads and loadMoreComments treat older comment loads as stale.
                        commentPreference.setLastEditRefresh(last_comment_refresh);
                    }

                    // The comment count drops by one and is cached.
                    int commentcount = wallpaper.getCommentCount() - 1;
                    wallpaper.setCommentCount(commentcount);
                    updateWallpaperCommentsCount();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_removecomment", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Stores the cached set count. A non-numeric value throws and is logged.
     */
    private void runInitializeWallpaperDownloadCountInt(String downloadcount) {
        try {
            if(wallpaperValidator.isValidWallpaper(wallpaper) && downloadcount != null && !downloadcount.isEmpty()) {
                wallpaper.setSetDownloadCount(Integer.parseInt(downloadcount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_setdownloadwallpaperint", e.getMessage(), 1, false, wallpaperId);
        }
    }


    /**
     * Removes the wallpaper. This needs a valid wallpaper, the uploader condition and a
     * wallpaperUser with an id. The url and thumb fields carry getUrl() and getThumb().
     */
    private boolean runRemoveWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaperValidator.hasUploader(wallpaper) && userProvider.hasId(author)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/remove_wallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                request.addParam(new RequestParam("url", wallpaper.getUrl()));
                request.addParam(new RequestParam("thumb", wallpaper.getThumb()));
                request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));
                request.addParam(new RequestParam("wallpaperuserauthorization", String.valueOf(author.getAuthorization())));

                String remove = httpClient.executeRequest(request.build(), true);
                if(remove != null && !remove.isEmpty() && httpClient.isSuccessResponse(remove)) {
                    // Other loads compare their times with this wallpaper edit time when deciding
                    // whether to load again.
                    wallpaperRefresh.setLastEditRefresh(System.currentTimeMillis());

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_removewallpaper", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }


    /**
     * Copies the card link of this wallpaper.
     */
    public void copyLinkWallpaper() {
        try {
            if(wallpaperValidator.isValidWallpaper(wallpaper)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    String url = "https://" + getResources().getString(R.string.serverurl_cardwallpaper) + wallpaper.getId();
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), url);
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(wallpaperId))
                        Toast.makeText(this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_linkwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }


    /**
     * Copies the text of a comment. A null comment throws, and the error is logged.
     */
    public void copyTextComment(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), comment.getText());
                clipboard.setPrimaryClip(clip);

                if (BinaryUtility.isZeroOrOne(wallpaperId))
                    Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_textcomment", e.getMessage(), 2, true, wallpaperId);
        }
    }

    private BanManager dataFetcher;

    private VersionChecker refreshController;

    private SignatureChecker eventTracker;

    private MaintenanceManager analyticsTracker;

    private Thread backgroundWork;


    // Update comment cache.
    public void updateCommentCache() {
        try
        {
            if (comments != null) {

                TimestampedPreferences prefs = this.cardCache.getCommentPrefs();
                if (prefs != null) {

                    JSONArray commentJsonArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        commentJsonArray.put(this.commentJson.toJson((Comment) comments.get(i), "wallpaper"));
                    }

                    prefs.putString(this.getResources().getString(R.string.sharedpreferences_commentwallpaper_key), commentJsonArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachecomment", e.getMessage(), 1, false, this.wallpaperId);
        }
    }


    // Copy text.
    public void copyText() {
        // Copies the wallpaper's own text.
        try
        {
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {

                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), this.wallpaper.getText());
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(this.wallpaperId))
                        Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_textwallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Editing wallpaper.
    public void editWallpaper() {
        // Opens the upload screen with the wallpaper and the author as extras, and sets
        // initialized.
        try
        {
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                Bundle extras = this.wallpaperValidator.wallpaperToBundle(this.wallpaper);
                extras = this.userProvider.putUserBundle(this.author, extras, true);

                Intent i = new Intent(this, WallpaperUploadActivity.class);
                i.putExtras(extras);

                ActivityOptions transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this, this.cardView, this.wallpaper.getId());

                this.initialized = true;

                startActivity(i, transitionOptions.toBundle());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "edit_wallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Confirm approve.
    public void confirmApprove() {
        // Asks before approving. OK starts approveWallpaper.
        try
        {
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.approve));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        approveWallpaper();

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_approvewallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Load more comments.
    public void loadMoreComments() {
        // Starts a load-more when no load is running, the last load-more is old enough or an edit
        // came after it, and paging is not busy.
        try
        {
            // check task
            if (!this.commentPaging.getRefreshState().isRunning() && !this.commentLoader.isRunning()) {

                // check last refresh
                if ((System.currentTimeMillis() - this.commentPaging.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || this.homescreenRefresh.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.commentPreference.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.userRefreshTimes.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.userRefreshTimes.getLastBlockedRefresh() > this.commentPaging.getRefreshState().getLastRefresh()) {

                    if (!this.commentPaging.isLoading() && !this.commentPaging.isLoadingMore()) {

                        ThreadHelper.stopThread(this, this.commentsThread2, this.initCommentHandler, this.commentLoader);
                        ThreadHelper.stopThread(this, this.moreCommentsThread, this.loadMoreCommentsHandler, this.commentPaging.getRefreshState());

                        this.moreCommentsThread = new Thread(moreCommentRunnable);
                        this.moreCommentsThread.start();
                    }else {

                        // Paging is marked busy while no load-more runs here, so the flag is
                        // cleared and the next call can try again.
                        this.commentPaging.setLoading(false);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "loadmore_comment", e.getMessage(), 0, true, this.wallpaperId);
        }
    }


    // Open intent activity.
    public void openIntent() {
        // Starts the stored intent and, for non-premium users, counts the navigation toward the
        // next ad.
        try
        {
            if (this.intent != null) {

                if (this.transitionOptions != null && this.transitionOptions.toBundle() != null) {
                    startActivity(this.intent, this.transitionOptions.toBundle());
                }else {
                    startActivity(this.intent);
                }

                if (!this.premium.isPremium()) {
                    this.adState.setSkipNext(false);
                    this.interstitialGate.addOpenCount();
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "open_intent", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Replying to comment.
    public void replyComment(Comment comment) {
        // Fills the comment box with @mentions of the replied-to comment and of its author.
        try
        {
            // The comment's text goes into the box only so commentColorizer can list its mentions.
            // The box is cleared again right after.
            this.commentInput.setText(comment.getText());

            ArrayList mentions = this.colorizer.get_listmentions(this.commentColorizer);

            this.commentInput.setText("");
            mentions.add(comment.getAuthor().getCreativeNickname());

            // Duplicates are dropped, and a HashSet does not keep order. Example: a comment "hi
            // @sky @sea" by the author moon gives @sky, @sea and @moon in some order, minus the
            // user's own nickname.
            HashSet<String> noRepeat = new HashSet<String>(mentions);
            ArrayList<String> collapsed = new ArrayList<String>(noRepeat);

            StringBuilder text = new StringBuilder();
            for (String s : collapsed) {

                // skip the signed-in user's own nickname
                if (!signIn.isSignedIn() || (signIn.isSignedIn() && !signIn.getCreativeNickname().equalsIgnoreCase(s))) {

                    text.append("@");
                    text.append(s);
                    text.append(" ");
                }
            }

            this.commentInput.setText(text);
            // The cursor is placed after the last mention.
            this.commentInput.setSelection(text.length(), text.length());

            this.mentionTokenizer.refocus(this.commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "reply_comment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Sending email to report comment.
    public void reportComment(Comment comment) {
        // Opens an email app with a report of the comment.
        try
        {
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                String subject = getResources().getString(R.string.app_name) + " - Report Comment";
                String text = "Wallpaper: https://" + getResources().getString(R.string.serverurl_cardwallpaper) + this.wallpaper.getId() + "\nComment User: https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor().getId() + "\nComment Text: " + comment.getText() + "\n\n\n";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "report_comment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Sending email to report wallpaper.
    public void reportWallpaper() {
        // Opens an email app with a report of the wallpaper.
        try
        {
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper) && this.wallpaper.isUserOrOfficialType()) {

                String subject = getResources().getString(R.string.app_name) + " - Report Wallpaper";
                String text = "wallpaper: https://" + getResources().getString(R.string.serverurl_cardwallpaper) + this.wallpaper.getId() + "\n\n\n";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "report_wallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // ***************************************** ACTIVITY METHODS *****************************************

    // On create.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            // The theme and layout are set before initialize_var looks up the views.
            ThemeUtility.setTheme(this, R.layout.wallpaper_card);
            // The keyboard stays hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            initialize_var();
            initializeImageViewTransition();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onCreate", e.getMessage(), 0, true, this.wallpaperId);
        }
    }


    // On destroy.
    @Override
    public void onDestroy () {
        try
        {
            // Marked destroyed first, so handler messages that arrive during teardown show no
            // toast or dialog.
            this.wallpaperId = 2;

            if (this.mainHandler != null) {
                // Removes the delayed transition fallback.
                this.mainHandler.removeCallbacksAndMessages(null);
                this.mainHandler = null;
            }

            destroyThreads();

            // Removes a share copy left over from the last share.
            deleteSharedExternalWallpaper();

            this.signIn.destroy();
            this.notificationHelper.destroy();
            this.traceComment.destroy();
            this.commentHelper.destroy();
            this.tagList.destroy();
            this.mentionNicknames.destroy();
            this.maintenanceManager.destroy();
            this.versionChecker.destroy();
            this.signatureChecker.destroy();
            this.banManager.destroy();
            this.downloadRewardedAd.destroy();
            this.interstitialSecondary.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onDestroy", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onDestroy();
    }


    // On pause.
    @Override
    public void onPause() {
        try
        {
            this.wallpaperId = 1;

            this.downloadRewardedAd.pauseBanner();
            this.interstitialSecondary.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onPause", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onPause();
    }


    // On request permission result.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            // Repeats the stored download or share once storage permission is granted. A refusal
            // does nothing more.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {

                if (PermissionUtility.canWriteStorage(this)) {

                    downloadOrShareWallpaper(this.shareMode);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onRequestPermissionsResult", e.getMessage(), 0, true, this.wallpaperId);
        }
    }


    // On resume.
    @Override
    public void onResume() {
        try
        {
            // Marked visible again before resumeThreads runs, so its handlers may show toasts.
            this.wallpaperId = 0;

            this.downloadRewardedAd.resume();
            this.interstitialSecondary.resume();

            resumeThreads(false);

            this.tagList.resume();

            this.maintenanceManager.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onResume", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onResume();
    }


    // On start.
    @Override
    public void onStart() {
        try
        {
            this.wallpaperId = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onStart", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onStart();
    }

	
	// On stop.
    @Override
    public void onStop() {
        try
        {
            this.wallpaperId = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onStop", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onStop();
    }


    // Nothing
    public void surtic() {

    }


    // ***************************************** ALERT DIALOG METHODS *****************************************

    // Download Shared Wallpaper.
    public void downloadOrShareWallpaper(int shareMode) {
        // Entry for downloading or sharing. Mode 2 skips every check and goes straight to
        // downloadShareExternal. Mode 1 passes through the download-enabled, duplicate, limit and
        // ad checks. Any other mode does nothing once permission is held.
        try
        {
            // delete share external wallpaper
            deleteSharedExternalWallpaper();

            // The mode is stored for the share handler and for a repeat after a permission grant.
            this.shareMode = shareMode;

            this.shareFilePath = "";
            this.downloadFileName = "";

            // The entry of the previous download or share is forgotten before a new one is made.
            this.wallpaperUri = null;

            // first of all check permission
            if (PermissionUtility.canWriteStorage(this)) {

                if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                    // An admin bypasses both the download-enabled check and the set-download limit.
                    // Premium users, or wallpapers that are not official, pass the download-limit
                    // check.
                    if (this.shareMode != 2) {

                        // This switch handles only mode 1. Mode 2 skips it in the else branch
                        // below.
                        switch (this.shareMode) {
                            case 1:

                                // check disabled wallpaper
                                if (this.wallpaper.isDownloadable() || this.signIn.isAdmin()) {

                                    // check duplicate wallpaper
                                    if (this.wallpaper.getSetDownloadCount() < getResources().getInteger(R.integer.setdownload_limit) || this.signIn.isAdmin()) {

                                        // check setdownload
                                        if (this.premium.isPremium() || !this.wallpaper.isOfficialType()) {

                                            // download restriction
                                            if (!this.premium.isPremium() && (this.shareMode != 2)) {

                                                // check interstitial
                                                if (this.adState.shouldShow() || (!this.adState.isSkipNext() && this.wallpaperCounter.shouldShow(this.wallpaper.isOfficialType()))) {

                                                    // check ad ready and activity state
                                                    if (this.downloadRewardedAd.isAdReady() && BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                                                        // Offers cancel, watch or buy. Watching shows the
                                                        // download ad, whose callback starts the download.
                                                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                                                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        if (inflater != null) {
                                                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                                                            Button cancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                                                            Button watch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                                                            Button buy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                                                            cancel.setOnClickListener(v -> {

                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            watch.setOnClickListener(v -> {

                                                                try {
                                                                    WallpaperCard.this.downloadRewardedAd.showInterstitialRewarded();
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            buy.setOnClickListener(v -> {

                                                                try {
                                                                    startActivity(new Intent(WallpaperCard.this, InAppBillingActivity.class));
                                                                    dialog.dismiss();

                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            dialog.setView(dialogLayout);
                                                            dialog.show();
                                                        }

                                                    } else {

                                                        // No ad is ready, or the screen is not visible. Past
                                                        // the show limit the download is blocked and a stop
                                                        // is traced; otherwise it goes ahead without an ad.
                                                        if (this.wallpaperCounter.exceededShowLimit()) {
                                                            this.downloadRewardedAd.sendTraceAdsStop();
                                                        } else {
                                                            downloadShareExternal();
                                                        }
                                                    }
                                                } else {
                                                    // No ad is due, so the download starts at once.
                                                    downloadShareExternal();
                                                }
                                            } else {
                                                // Premium users download without an ad.
                                                downloadShareExternal();
                                            }
                                        }else {

                                            // Non-premium users cannot download official
                                            // wallpapers here. The premium dialog opens instead.
                                            showSetDownloadLimitDialog(false);
                                        }
                                    }else {

                                        // This dialog blocks a wallpaper whose set-download count
                                        // is at or above setdownload_limit.
                                        showSetDownloadDuplicateDialog();
                                    }
                                }else {

                                    // This dialog blocks a wallpaper whose download is disabled.
                                    showSetDownloadDisabledDialog();
                                }
                                break;
                        }

                    }else {

                        // Mode 2 goes straight to the share copy.
                        downloadShareExternal();
                    }
                }
            }else {

                if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                // The result arrives in onRequestPermissionsResult, which repeats this call with
                // the stored mode.
                PermissionUtility.requestWriteStorage(this);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_downloadshareexternalwallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Open wallpaper.
    public void openWallpaper() {
        // Opens the stored intent, for non-premium users possibly after the navigation ad.
        try
        {
            if (this.premium.isPremium()) {

                openIntent();// open intent
            }else {

                if (this.adState.shouldShow() || (!this.adState.isSkipNext() && this.interstitialGate.shouldShow())) {

                    // check ad ready and activity state
                    if (this.interstitialSecondary.isAdReady() && BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                        // Offers cancel, watch or buy. Watching shows the navigation ad, whose
                        // callback calls openIntent.
                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater != null)
                        {
                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button cancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button watch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                            cancel.setOnClickListener(v -> {

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }
                            });

                            watch.setOnClickListener(v -> {

                                try {
                                    WallpaperCard.this.interstitialSecondary.showInterstitialRewarded();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }
                            });

                            buy.setOnClickListener(v -> {

                                try {
                                    startActivity(new Intent(WallpaperCard.this, InAppBillingActivity.class));
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }

                            });

                            dialog.setView(dialogLayout);
                            dialog.show();
                        }
                    } else {

                        // Past the show limit the navigation is blocked and a stop is traced.
                        // Otherwise it goes on without an ad.
                        if (this.interstitialGate.isShowLimitReached()) {
                            this.interstitialSecondary.sendTraceAdsStop();
                        } else {
                            openIntent();// open intent
                        }
                    }
                }else {
                    // No ad is due, so the screen opens at once.
                    openIntent();// open intent
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_openintent", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // ***************************************** USER INPUT METHODS *****************************************

    // Confirm removing comment wallpaper.
    public void confirmRemoveComment(int position, Comment comment) {
        // Asks before removing a comment. OK starts removeComment with the row and the id.
        try
        {
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.delete));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        removeComment(position, comment.getId());

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_removecomment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    // Confirm removing wallpaper.
    public void confirmRemoveWallpaper() {
        try
        {
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.settings.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                // delete wallpaper feature on homescreen
                if (!this.wallpaperValidator.isValidWallpaper(this.wallpaper) || this.wallpaper.getHomescreenCount() <= 0) {
                    builder.setTitle(getResources().getString(R.string.delete));
                    builder.setMessage(getResources().getString(R.string.approve_message));
                }else {
                    // A valid wallpaper on at least one home screen gets the homescreen warning.
                    // Otherwise the plain delete message is shown.
                    builder.setTitle(getResources().getString(R.string.deletewallpaperhomescreen_title));
                    builder.setMessage(getResources().getString(R.string.deletewallpaperhomescreen_message));
                }

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        // Starts the removal worker. Its handler closes the screen on success.
                        removeWallpaper();

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_removewallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }


    /**
     * Asks for confirmation before changing download availability. The title follows the enabled
     * value and the dark dialog style follows themeSettings.isDarkMode(). Nothing is shown unless
     * BinaryUtility.isZeroOrOne(wallpaperId) holds.
     */
    public void updateDownloadEnabledWallpaper(final boolean enabled) {
        try {
            if(BinaryUtility.isZeroOrOne(wallpaperId)) {
                AlertDialog.Builder alertDialog;
                if(settings.isDarkMode()) alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                // Setting Dialog Title
                if (enabled) alertDialog.setTitle(getResources().getString(R.string.enable_download));
                else alertDialog.setTitle(getResources().getString(R.string.disable_download));

                alertDialog.setMessage(getResources().getString(R.string.approve_message));

                // Setting OK Button
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // Starts the change. The progress dialog it shows is closed by
                        // updateDownloadEnabledHandler.
                        applyDownloadEnabled(enabled);
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                    }
                });

                // Setting Cancel Button
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_updatedownloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }
}

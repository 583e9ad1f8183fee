/*
 * Shows one homescreen card in an Android activity and lets the user like, favorite, comment on,
 * share, approve or remove it, or download its launcher backup. Most server jobs run on their own
 * Thread, retry once after a sleep, and post a Message whose "action" is 0 on success or 1 on
 * failure to a main-looper Handler. That Handler stamps a RefreshState and redraws its part of the
 * screen. Results also go to timestamped preference caches, and resumeThreads compares those times
 * to choose which jobs to restart. onCreate sets up fields and reads the intent before wiring
 * clicks, and onResume starts the jobs.
 */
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
import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;
import analytics.AnalyticsHelper;
import app.request.RequestBuilder;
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
import app.homescreen2.HomescreenCardBottomsheet;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import com.garmera.creative.cls.comment.ClsTraceComment;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import app.notification3.NotificationUtility;
import app.core.ThousandsFormatter;
import androidx.core.app.ActivityOptionsCompat;
import android.graphics.drawable.Drawable;
import java.util.Arrays;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import comment.Comment;
import android.view.View;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import core.AdCounter;
import app.core.DisplaySize;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewTreeObserver;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.garmera.creative.signin.SignInActivity;
import java.io.OutputStream;
import app.core.PermissionUtility;
import app.core.TextUtility;
import app.notification3.NotificationData;
import android.media.MediaScannerConnection;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Paint;
import com.garmera.creative.wallpaper.WallpaperCard;
import analytics.ScreenTracker;
import core.ActivityStatus;
import android.content.res.Resources;
import app.http.InsertIdHelper;
import app.core.PrefsCache;
import android.text.Editable;
import android.text.TextWatcher;
import com.garmera.creative.author.AuthorActivity;
import androidx.activity.OnBackPressedCallback;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.Button;
import com.garmera.creative.activity.InAppBillingActivity;
import app.http.TimeFormatter;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import app.core.ThemeUtility;

/**
 * Fields come in pairs: a Thread reference and the RefreshState whose running flag and
 * last-refresh time guard it. Examples are homescreenThread with homescreenCache, likesThread with
 * likeTask, and likeSingleThread with singleLikeTask. Which Runnable marks a state running and
 * which Handler stamps it fixes each pairing, not the names, so trace the pair a Handler really
 * uses before changing either side.
 */
public class HomescreenCard extends AppCompatActivity {
    /**
     * Read only by shareExternalHomescreen when it writes the shared bitmap into the MediaStore
     * row it created.
     */
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG; //Image compression format
    private MaterialCardView cardView;
    private UserRefresh userRefresh;
    ImageView homescreenImage;
    private Thread authorThread;
    private TextView dateTimeText;
    private RefreshState authorRefresh;
    private TextView launcherText;
    private HomescreenCardCommentAdapter cardAdapter;
    private TextView launcherBackupText;
    private ArrayList commentsList;
    private TextView iconsText;
    private ClsTraceComment commentAction;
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
    private ClsColorizeChars homescreenTextColorizer;
    private ProgressDialog progressDialog;
    private ClsColorizeChars categoryColorizer;
    private TraceTags traceTags;
    /**
     * Holds the value that mentionTokenizer.updateSuggestions returns on each text change. The
     * tokenizer's findTokenStart gets it back, so both work from the value computed on the last
     * edit of commentInput.
     */
    private int cardPosition;
    private Thread refreshThread;
    /**
     * The session id captured by setLastSigninId, or an empty string when signed out.
     * checkLastSignInId compares it with the current session to notice a sign-in or sign-out that
     * happened while the screen was in the background.
     */
    private String lastSigninId;
    private RefreshState viewsTask;
    /**
     * Despite its name, this is set true when a card load succeeds, from the server in
     * initHomescreenHandler or from the cache in initializeCacheHomescreen. checkIntent clears it.
     * A later failed reload reads it to decide between logging the error and leaving the screen.
     */
    private boolean loadFailed;
    private HomescreenCard2 approvedHomescreen;
    /**
     * When true, the next initializeCommentLayout that has comments scrolls to the bottom and then
     * clears the flag. checkIntent sets it from a bundle's "scrollcomment" value, and a
     * successfully posted comment sets it so the new row comes into view.
     */
    private boolean loaded;
    private Thread approveHomescreenThread;
    /**
     * Set once initializeHomescreenLayout has started the Glide image load, so later redraws of
     * the text rows do not reload the picture. checkIntent resets it for each new card.
     */
    private boolean openedFromShare;
    private RequestService commentRequestService;
    public SettingsPreferences settings;
    public HomescreenCard2 homescreen;
    private TextView commentsEmptyText;
    private NotificationUtility notificationUtility;
    private AnalyticsHelper analyticsHelper;
    private ClsColorizeChars commentStore;
    public SignInManager session;
    private HomescreenCardCache homescreenCardCache;
    private Thread saveThread;
    private Wallpaper wallpaper;
    private HomescreenRefresh homescreenRefresh;
    private Thread deleteThread;
    public HomescreenUtility cardFactory;
    private InterstitialRewardedCounter adPolicy;
    /**
     * Besides the click codes listed where the click listeners set them, 6 marks a pending share
     * and initializeHomescreen resets it to 0. onRequestPermissionsResult treats 5 as a download
     * and any other value as a share.
     */
    private int pendingAction;
    private RequestBuilder requestBuilder;
    private HomescreenCounter homescreenCounter;
    /**
     * File name picked by downloadLauncherBackupHomescreen, for example "theme(1).zip".
     * showDownloadNotification uses it as the notification title and posts nothing, not even the
     * toast, while it is null or empty.
     */
    private String downloadPath;
    private VersionChecker versionChecker;
    private Thread homescreenThread;
    /**
     * Path that deleteShareExternal deletes and hands to the media scanner when it is non-empty.
     * The share, download and card-setup paths reset it to an empty string.
     */
    private String shareFilePath;
    public UserUtility userUtility;
    private RefreshState homescreenCache;
    /**
     * MediaStore row created by the last share or download. deleteShareExternal deletes whatever
     * row this points to, so the download success path sets it to null to keep the downloaded file
     * on the device.
     */
    private Uri shareUri;
    public CommentSerializer commentSerializer;
    private MaintenanceManager maintenanceManager;
    private Thread shareThread;
    private FollowingNicknameManager followingNicknameManager;
    private SignatureChecker signatureChecker;
    private Thread downloadThread;
    public ClsColorizeCharsUtility colorizer;
    private RequestService homescreenRequestService;
    public Intent intent;
    private Premium premium;
    private Thread wallpaperThread;
    public ActivityOptions activityOptions;
    private MacTextViewUtility textViewUtility;
    private RefreshState wallpaperTask;
    private IntentCounter intentCounter;
    private WallpaperCardCache wallpaperCardCache;
    private Thread favoriteThread;
    /**
     * Set just before leaving for another screen: 1 for editing, 2 for the fullscreen image, 3 for
     * the wallpaper card. resumeThreads reads it once on return to pick which cache to reload,
     * then sets it back to 0.
     */
    private int pendingAction2;
    private WallpaperUtility wallpaperUtility;
    private RefreshState favoriteTask;
    public HomescreenCardCommentBottomsheet commentBottomsheet;
    private WallpaperRefresh wallpaperRefresh;
    private Thread favoriteActionThread;
    public HomescreenCardBottomsheet bottomsheet;
    private BanManager banManager;
    private RefreshState favoriteActionTask;
    private AdsManager interstitialAds;
    private Thread likeThread;
    private AdsManager rewardedAds;
    private RefreshState userLikeTask;
    /**
     * Used as a lifecycle marker, not as a card id: initializeVariables, onStart and onResume set
     * it to 0, onPause and onStop to 1, and onDestroy to 2. Dialogs and toasts are gated on
     * BinaryUtility.isZeroOrOne with it, and every ErrorLogger call receives it.
     */
    public int homescreenId;
    private Thread insertLikeThread;
    private boolean nicknameMatched;
    private RefreshState insertLikeTask;
    private Handler handler;
    private Thread cardThread;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshState cardCache;
    NestedScrollView scrollView;
    /**
     * The single liker shown when exactly one user likes the card. It is set locally when that
     * liker is the signed-in user and fetched by refreshRunnable otherwise. It is cleared when no
     * single liker applies or a fetch fails. The likes text click opens this user.
     */
    private User likeUser;
    private CircleImageView avatarView;
    private Thread likeSingleThread;
    private TextView authorNameText;
    private RefreshState singleLikeTask;
    private TextView authorNicknameText;
    private Thread followThread;
    private ImageButton optionButton;
    private RefreshState followRefresh;
    private ImageButton favoriteButton;
    public User author;
    private TextView titleText;
    private UserCache userCache;
    /**
     * Main-thread end of initializeHomescreenRunnable. The worker puts "action" (0 success, 1
     * failure) and "force" in the data Bundle. Both outcomes end by redrawing the card rows.
     */
    private final Handler initHomescreenHandler = new Handler(Looper.getMainLooper(), msg -> {
        try {
            Bundle data = msg.getData();
            int action = data.getInt("action");
            // A missing "force" key reads as false, so resumeThreads runs without the forced
            // refresh interval.
            boolean force = data.getBoolean("force");

            switch (action) {

                case 0:
                    // Stamping the load time here lets resumeThreads skip the card job until its
                    // refresh limit passes or a newer edit or wallpaper timestamp shows up.
                    homescreenCache.setLastRefresh(System.currentTimeMillis());
                    loadFailed = true;
                    // The wallpaper state is rebuilt from the freshly loaded homescreen's
                    // getWallpaperId, with the wallpaper row redrawn. Then every other job is
                    // checked again with the same force flag the load was started with.
                    initializeWallpaperVars(true);
                    resumeThreads(force);
                    break;

                case 1:
                    // loadFailed is true only when the card was loaded at least once since
                    // checkIntent, from the cache or the server. Such a card stays open and only
                    // the error is logged. A card that never loaded shows the not-found toast and
                    // the screen goes home.
                    if (loadFailed && cardFactory.isValid(homescreen)) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                    } else {
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(HomescreenCard.this);
                    }
                    break;
            }

            // Runs after both outcomes, so a failed reload still redraws whatever card data is
            // held, such as values read from the cache.
            initializeHomescreenLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreen", e.getMessage(), 1, true, homescreenId);
        }

        // Returning false tells Handler the callback did not consume the message, so Handler's own
        // handleMessage, empty here, is also called.
        return false;
    });
    /**
     * Main-thread end of initWallpaperRunnable. Success stamps wallpaperTask, so the wallpaper is
     * not fetched again until resumeThreads finds it stale or sees a newer edit, wallpaper or
     * profile timestamp.
     */
    private final Handler initWallpaperHandler = new Handler(Looper.getMainLooper(), msg2 -> {
        try {

            Bundle data = msg2.getData();
            int action2 = data.getInt("action");

            switch (action2) {

                case 0:

                    wallpaperTask.setLastRefresh(System.currentTimeMillis());

                    break;

                // A failed wallpaper load leaves wallpaperTask's last refresh time unchanged but
                // still redraws the layout with whatever state is held.
                case 1:

                    break;

            }

            initializeWallpaperLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenwallpaper", e.getMessage(), 1, true, homescreenId);
        }

        return false;
    });
    private final Runnable initWallpaperRunnable = new Runnable() {

        public void run() {

            // The Bundle and Message are made before the try so the catch can still post a
            // failure. Message.obtain reuses a message from the system pool instead of allocating
            // one.
            Bundle bundle2 = new Bundle();
            Message msg2 = Message.obtain();

            try {

                // resumeThreads starts this job only while this flag is clear, so a second
                // wallpaper load cannot start while this one is running.
                wallpaperTask.setRunning(true);

                // Retry once after a short delay before reporting failure
                if (runInitializeHomescreenWallpaper()) {

                    bundle2.putInt("action", 0);

                } else {
                    // Waits R.integer.serverurl_sleep milliseconds before the second attempt. An
                    // interrupt during the wait throws InterruptedException, which the catch turns
                    // into a failure message and a log entry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenWallpaper()) {

                        bundle2.putInt("action", 0);

                    } else {

                        bundle2.putInt("action", 1);

                    }
                }

                msg2.setData(bundle2);
                initWallpaperHandler.sendMessage(msg2);

            } catch (Exception e) {
                bundle2.putInt("action", 1);
                msg2.setData(bundle2);
                initWallpaperHandler.sendMessage(msg2);
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreenwallpaper", e.getMessage(), 1, false, homescreenId);
            }

            // Cleared only after the message is posted, on both paths, so the handler can run
            // while the flag still reads as running.
            wallpaperTask.setRunning(false);

        }
    };
    /**
     * Main-thread end of updateViewsRunnable. The view count row is redrawn on both outcomes, so a
     * failed update still shows the current getViewCount().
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
    private final Runnable updateViewsRunnable = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // The running flag of viewsTask guards this job; it is cleared after the
                // try/catch on every path.
                viewsTask.setRunning(true);

                // updateViews raises the local count only on a success response, so the second
                // attempt runs only after a request that did not succeed and the count cannot be
                // raised twice.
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

            viewsTask.setRunning(false);

        }
    };
    /**
     * Result of the favorite check. Success stamps favoriteTask, the time resumeThreads compares
     * with the refresh limit and with the card's last edit and favorite change times.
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
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserfavorite", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // The favorite icon is redrawn from homescreen.isUserFavorite() on both outcomes,
                // so a failed check keeps showing the cached state.
                initializeFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenuserfavorite", e.getMessage(), 1, true, homescreenId);
            }
            return false;
        }
    });
    private final Runnable initFavoriteRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                // favoriteTask guards only this read. Insert and remove run under
                // favoriteActionTask, so a check started by resumeThreads and a toggle from the
                // button can overlap.
                favoriteTask.setRunning(true);

                if (runInitializeHomescreenUserFavorite()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeHomescreenUserFavorite()) {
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
    /**
     * Result of a favorite insert. Success stamps favoriteTask, not favoriteActionTask, so
     * resumeThreads treats the favorite state as freshly known and skips the next check until it
     * goes stale again.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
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
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserfavorite", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

                // The icon is redrawn from the value now held. After a failure this undoes the
                // optimistic flip that insertRemoveFavorite made before the request.
                initializeFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserfavorite", e.getMessage(), 2, true, homescreenId);
            }
            return false;
        }

    });
    /**
     * Marks favoriteActionTask running. insertRemoveFavorite reads that flag and refuses a second
     * toggle, with a toast, while this one is in flight.
     */
    private final Runnable insertFavoriteRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                favoriteActionTask.setRunning(true);

                // runInsertHomescreenUserFavorite changes the local object and its cache keys only
                // after a success response, so a retry never counts the action twice.
                if (runInsertHomescreenUserFavorite()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInsertHomescreenUserFavorite()) {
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
    /**
     * Mirrors insertFavoriteHandler for removals. Both outcomes redraw the icon from
     * isUserFavorite(), which restores the old icon if the removal failed.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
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
     * Shares favoriteActionTask with the insert runnable, so insertRemoveFavorite accepts only one
     * of them at a time.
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
     * Result of the user-like check. Success stamps userLikeTask, and both outcomes redraw the
     * count text and the like icon through initializeLikesLayout.
     */
    private final Handler initLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        userLikeTask.setLastRefresh(System.currentTimeMillis());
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
     * Worker that reads the like state under userLikeTask, the same state that the like insert
     * and remove handlers stamp on success.
     */
    private final Runnable initLikeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                userLikeTask.setRunning(true);

                if (runInitializeHomescreenUserLike()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeHomescreenUserLike()) {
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

            userLikeTask.setRunning(false);
        }
    };
    /**
     * Result of a like insert, started from insertRemoveLike or automatically after a finished
     * backup download.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        userLikeTask.setLastRefresh(System.currentTimeMillis());
                        // A successful like change also stamps cardCache and userLikeTask, the
                        // state that initLikeRunnable marks running. This is not insertLikeTask,
                        // so the like read path counts as freshly loaded without another request.
                        likeTask.setLastRefresh(System.currentTimeMillis());

                        if (cardFactory.isValid(homescreen)) {
                            // The like count refresh time is stamped only when homescreen is valid
                            // and getLikeCount() is exactly 1; any other value leaves
                            // singleLikeTask's timestamp alone.
                            if (homescreen.getLikeCount() == 1) {
                                singleLikeTask.setLastRefresh(System.currentTimeMillis());
                            }
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;

                }

                // The redraw replaces the optimistic count and icon set before the request with
                // the values now on homescreen. After a failed insert the old state therefore
                // comes back.
                initializeLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_inserthomescreenuserlike", e.getMessage(), 2, true, homescreenId);
            }

            return false;
        }
    });
    /**
     * insertLikeTask is also the running flag of removeLikeRunnable. insertRemoveLike and the
     * download handler both refuse a new like change while either runnable is in flight.
     */
    private final Runnable insertLikeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                insertLikeTask.setRunning(true);

                // Requires a valid homescreen that has a user, because the request sends
                // homescreen.getUser(). Without one, both attempts return false and the failure
                // path is taken.
                if (runInsertHomescreenUserLike()) {

                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInsertHomescreenUserLike()) {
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
     * stamping singleLikeTask.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            try {

                Bundle data = msg.getData();
                int action = data.getInt("action");

                switch (action) {
                    case 0:
                        userLikeTask.setLastRefresh(System.currentTimeMillis());
                        // Same stamps as the insert path: userLikeTask for the user's own like
                        // state and likeTask for the like count.
                        likeTask.setLastRefresh(System.currentTimeMillis());

                        // After the user's own like is removed, a count of 1 means another user
                        // still likes the card. That liker is fetched so the likes text can open
                        // that user's profile.
                        if (cardFactory.isValid(homescreen))
                            if (homescreen.getLikeCount() == 1) {
                                if (!singleLikeTask.isRunning()) {
                                    // Removing a like restarts the like count refresh on
                                    // likeSingleThread only when singleLikeTask is not already
                                    // running. Any previous thread is handed to
                                    // ThreadHelper.stopThread first, so at most one count refresh
                                    // is tracked at a time.
                                    ThreadHelper.stopThread(HomescreenCard.this, likeSingleThread, mainHandler, singleLikeTask);
                                    likeSingleThread = new Thread(refreshRunnable);
                                    likeSingleThread.start();
                                }
                            }

                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;

                }

                // Redraws from the held values, which reverts the optimistic count and icon if the
                // removal failed.
                initializeLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_removehomescreenuserlike", e.getMessage(), 2, true, homescreenId);
            }

            return false;
        }
    });
    private WallpaperCardCache wallpaperCache;
    private HomescreenRefresh homescreenTimestamp;

    private UserCache authorCache;
    private ProgressDialog progressIndicator;
    private SwipeRefreshLayout refreshLayout;
    private UserRefresh userTimestamp;

    private IntentCounter adCounter;
    private RefreshState commentsCache;
    private RefreshState commentCache;
    private RefreshState refreshState;

    private LoadMoreState commentLoaderState;

    private ArrayList comments;
    private Thread commentLoadThread;
    private Thread commentMoreThread;

    private FollowingNicknameManager mentionNicknames;

    /**
     * Counterpart of insertLikeRunnable. It runs under the same insertLikeTask flag, so an insert
     * and a remove never run together.
     */
    private final Runnable removeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                insertLikeTask.setRunning(true);

                // removeLike lowers the local count and raises getInsertRemoveLike only on a
                // success response, so the retry cannot apply those changes twice.
                if (removeLike()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (removeLike()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                removeLikeHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                removeLikeHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_removehomescreenuserlike", e.getMessage(), 2, false, homescreenId);
            }

            insertLikeTask.setRunning(false);
        }
    };


    /**
     * Result of the like count load. It may chain the single-liker fetch, whose thread and state
     * are likeSingleThread and singleLikeTask, reporting to mainHandler.
     */
    private final Handler likesInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean force = bundle.getBoolean("force");

                switch (action) {

                    case 0:

                        // Records that the likes were loaded, separate from the single-like fetch
                        // time kept in singleLikeTask.
                        likeTask.setLastRefresh(System.currentTimeMillis());

                        // The single-like fetch is considered only for a valid homescreen whose
                        // getLikeCount() is exactly 1.
                        if (cardFactory.isValid(homescreen) && homescreen.getLikeCount() == 1) {

                            // A user-liked homescreen is marked as refreshed without fetching, so
                            // the elapsed-time check passes again only after the limit.
                            if (homescreen.isUserLike()) {

                                singleLikeTask.setLastRefresh(System.currentTimeMillis());
                            } else {

                                int refresh_limit;

                                if (force) {

                                    refresh_limit = getResources().getInteger(R.integer.serverurl_force_refresh);
                                } else {

                                    refresh_limit = getResources().getInteger(R.integer.serverurl_refresh);
                                }

                                // The fetch starts only while no fetch runs and the data is stale.
                                // Example: refresh_limit 60000, last fetch at time 1000 and now
                                // 70000 gives 69000 > 60000, so it starts. It also starts early
                                // when any of the four edit, like or blocked timestamps is newer
                                // than the last fetch.
                                if (!singleLikeTask.isRunning() && ((System.currentTimeMillis() - singleLikeTask.getLastRefresh()) > refresh_limit || homescreenTimestamp2.getLastEditRefresh() > singleLikeTask.getLastRefresh() || homescreenTimestamp2.getLastLikeRefresh() > singleLikeTask.getLastRefresh() || userTimestamp.getLastEditRefresh() > singleLikeTask.getLastRefresh() || userTimestamp.getLastBlockedRefresh() > singleLikeTask.getLastRefresh())) {

                                    // The previous likeSingleThread, mainHandler and
                                    // singleLikeTask go to ThreadHelper.startThread before the
                                    // field gets the new thread.
                                    ThreadHelper.startThread(HomescreenCard.this, likeSingleThread, mainHandler, singleLikeTask);

                                    likeSingleThread = new Thread(refreshRunnable);
                                    likeSingleThread.start();
                                }
                            }
                        }
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikes", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // The count and icon are redrawn on both outcomes, whether or not a single-liker
                // fetch was started.
                initializeLikesLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikes", e.getMessage(), 1, true, homescreenId);
            }

            // Calls the empty base implementation after the work above.
            super.handleMessage(msg);
        }
    };


    /**
     * Result handler of refreshRunnable, the single-liker fetch. It is also the handler passed
     * with likeSingleThread to ThreadHelper in every place that replaces that thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        // Success stamps singleLikeTask. likesInitHandler and resumeThreads both
                        // compare against this time before fetching the liker again.
                        singleLikeTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        // A failed single-like fetch drops likeUser.
                        likeUser = null;
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikesingle", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // Each result handler stops the pull-to-refresh spinner, so it stops as soon as
                // any job started by a pull reports back.
                refreshLayout.setRefreshing(false);

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikesingle", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Fetches the single-like state with one retry; singleLikeTask is marked running for the
     * duration, which the start check in likesInitHandler relies on.
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                singleLikeTask.setRunning(true);

                // runInitializeHomescreenLikeSingle also succeeds without any request when the
                // count is not exactly 1 or the user liked the card, and in that case it clears
                // likeUser.
                if (runInitializeHomescreenLikeSingle()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenLikeSingle()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                mainHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                mainHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreenlikesingle", e.getMessage(), 1, false, homescreenId);
            }
            singleLikeTask.setRunning(false);
        }
    };


    /**
     * Result of the image export. Success opens a send intent with shareUri, the MediaStore row
     * the worker has just written.
     */
    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // The progress dialog that shareExternal showed is dismissed before the switch, so
                // it closes on both outcomes.
                progressIndicator.dismiss();

                switch (action) {

                    case 0:
                        openShareExternalIntent(shareUri);
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_shareexternalhomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_shareexternalhomescreen", e.getMessage(), 2, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * No RefreshState guards this job. shareExternal hands the previous externalShareThread to
     * ThreadHelper.cancelPrevious before starting a new one.
     */
    private final Runnable shareRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Each attempt queries MediaStore for a free file name and inserts a new row
                // before writing the image into it.
                if (shareExternalHomescreen()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (shareExternalHomescreen()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                shareHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                shareHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_shareexternalhomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };


    /**
     * Result of the launcher backup download started by downloadLauncherBackup. The progress
     * dialog closes first, whatever the outcome.
     */
    private final Handler backupHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                progressIndicator.dismiss();

                switch (action) {

                    case 0:

                        // shareUri still points at the downloaded file here, so the notification's
                        // view intent can open it.
                        showDownloadNotification(shareUri);
                        // Cleared so that deleteShareExternal, which runs before the next share
                        // and in onDestroy, does not delete the file the user just downloaded.
                        shareUri = null;

                        // A successful download also likes the homescreen for a signed-in user who is not its author
                        if (session.isSignedIn() && !cardFactory.isSignedInUser(homescreen, author, session) && cardFactory.isValid(homescreen) && homescreen.isApproved() && (homescreen.getInsertRemoveLike() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) && !insertLikeTask.isRunning() && !homescreen.isUserLike()) {

                            Drawable likeDrawable = ContextCompat.getDrawable(HomescreenCard.this, R.drawable.likes_select);

                            likeButton.setImageDrawable(likeDrawable);

                            // The shown count is getLikeCount() plus one. The stored count changes
                            // only when runInsertHomescreenUserLike succeeds. Example: 4 likes
                            // shows "5 likes", and 0 likes shows 1 with the singular label.
                            int likecount = homescreen.getLikeCount() + 1;
                            String likescount;

                            if (likecount == 1) {

                                likescount = ThousandsFormatter.formatThousands(HomescreenCard.this, likecount) + " " + getResources().getString(R.string.like);
                            } else {

                                likescount = ThousandsFormatter.formatThousands(HomescreenCard.this, likecount) + " " + getResources().getString(R.string.likes);
                            }

                            likesText.setText(likescount);

                            // The old likeThread and both like handlers go to
                            // ThreadHelper.startThreads with insertLikeTask before likeThread is
                            // replaced.
                            ThreadHelper.startThreads(HomescreenCard.this, likeThread, new ArrayList<Handler>(Arrays.asList(insertLikeHandler, removeLikeHandler)), insertLikeTask);

                            likeThread = new Thread(insertLikeRunnable);
                            likeThread.start();
                        }
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_downloadlauncherbackuphomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

                // Redraws the card rows after both outcomes. This layout does not show the
                // download count that downloadLauncherBackupHomescreen raised.
                initializeHomescreenLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_downloadlauncherbackuphomescreen", e.getMessage(), 2, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Has no running flag. downloadLauncherBackup hands the previous backupThread to
     * ThreadHelper.runThread before starting a new one.
     */
    private final Runnable backupRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Each attempt picks a free file name and inserts a new row under Downloads before
                // copying the bytes.
                if (downloadLauncherBackupHomescreen()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (downloadLauncherBackupHomescreen()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                backupHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                backupHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_downloadlauncherbackuphomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };


    /**
     * Result of the comment count check. It stamps commentsCache and stops the spinner; no layout
     * is redrawn for the count.
     */
    private final Handler commentsInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        commentsCache.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreencomments", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                refreshLayout.setRefreshing(false);

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreencomments", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    private final Runnable commentsInitRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // commentsCache guards the count check, while the comment list uses commentCache,
                // so resumeThreads can run both at once.
                commentsCache.setRunning(true);

                if (checkCommentsFromServer()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (checkCommentsFromServer()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                commentsInitHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                commentsInitHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializehomescreencomments", e.getMessage(), 1, false, homescreenId);
            }

            commentsCache.setRunning(false);
        }
    };


    /**
     * Result of the author load. Both outcomes add the current author to the mention suggestions
     * and redraw avatar and name.
     */
    private final Handler userInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        userTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializeuser", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // Runs even after a failure, adding whatever author is held at this point, for
                // example one read from the user cache.
                mentionNicknames.addUser(author);

                initializeUserLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializeuser", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    private final Runnable userInitRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // userTask's running flag keeps resumeThreads from starting a second author load
                // while this one runs.
                userTask.setRunning(true);

                // runInitializeUser takes the signed-in user directly when that user is the
                // author, so only other authors cost a request.
                if (runInitializeUser()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeUser()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                userInitHandler.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                userInitHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_initializeuser", e.getMessage(), 1, false, homescreenId);
            }

            userTask.setRunning(false);
        }
    };


    /**
     * Result of a full comment list load from initializeCommentRunnable.
     */
    private final Handler commentInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        commentCache.setLastRefresh(System.currentTimeMillis());
                        // A fresh LoadMoreState after a full reload restarts paging from the newly
                        // loaded list and discards the paging state built on the previous one.
                        commentLoaderState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializecomment", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // Authors of the loaded comments become mention suggestions for the comment input.
                // This also runs when the load failed and the list is unchanged.
                mentionNicknames.addCommentUsers(comments);

                initializeCommentLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializecomment", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Result of one page of older comments from loadMoreCommentRunnable.
     */
    private final Handler loadMoreCommentHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

               // Marks paging as running while the result is applied. Only the success path with a
               // non-empty list clears it again in this handler.
               commentLoaderState.setRunning(true);

                switch (action) {

                    case 0:

                        if (comments != null && !comments.isEmpty()) {

                            // commentsizebefore is the list size the worker saw before appending.
                            // The worker puts it in the bundle only on success.
                            int commentsizebefore = bundle.getInt("commentsizebefore");

                            // Fewer new rows than one page means the end was reached. Example:
                            // page limit 20, 40 rows before and 52 after gives 12 < 20. Stamping
                            // the paging refresh time then makes loadMoreComments wait
                            // serverurl_refresh before asking again.
                            if (comments.size() - commentsizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                                commentLoaderState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }

                           commentLoaderState.setRunning(false);
                        }
                        break;

                    case 1:

                        // When the paging state reports itself available, the whole list is
                        // reloaded with force true instead of logging. With force, a list longer
                        // than one page is fetched again at its current size.
                        if (commentLoaderState.isAvailable()) {

                            ThreadHelper.startThread(HomescreenCard.this, commentLoadThread, commentInitHandler, commentCache);
                            ThreadHelper.startThread(HomescreenCard.this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());

                            // commentLoadThread is the thread destroyThreads and loadMoreComments
                            // pair with commentInitHandler, so this reload is cancelled with the
                            // others.
                            commentLoadThread = new Thread(initializeCommentRunnable(true));
                            commentLoadThread.start();
                        } else {

                            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_loadmorecomment", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        }
                        break;
                }

                // Redraws the list on both outcomes, building a new adapter over comments.
                initializeCommentLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_loadmorecomment", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Appends one page of older comments to comments through runLoadMoreComments, which parses the
     * page on the main thread.
     */
    private final Runnable loadMoreCommentRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                commentLoaderState.getRefreshState().setRunning(true);

                // Without a list there is nothing to page from, and no message is sent at all.
                if (comments != null) {

                    int commentsizebefore = comments.size();

                    if (runLoadMoreComments()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("commentsizebefore", commentsizebefore);
                    } else {

                        // The second attempt runs only when the paging state is not available.
                        // Otherwise a first failure is reported at once, and the handler falls
                        // back to a full reload.
                        if (!commentLoaderState.isAvailable()) {

                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (runLoadMoreComments()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("commentsizebefore", commentsizebefore);
                            } else {

                                bundle.putInt("action", 1);
                            }
                        } else {

                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreCommentHandler.sendMessage(message);
                }

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreCommentHandler.sendMessage(message);

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "runnable_loadmorecomment", e.getMessage(), 1, false, homescreenId);
            }

            // Cleared on every path, after any message was posted.
            commentLoaderState.getRefreshState().setRunning(false);
        }
    };
    private TextView launcherTextView;
    private TextView widgetTextView;
    private TextView homescreenTextView;
    private Wallpaper approvedWallpaper;
    private CommentRefreshStore commentTimestamp;
    private HomescreenCounter openUrlCounter;
    private ClsTraceComment traceComment;
    private WallpaperUtility wallpaperValidator;
    public CommentSerializer commentConverter;
    private RequestService apiClient;
    private HomescreenCardCache cacheStore;
    private RefreshState insertCommentLock;
    public UserUtility userHelper;
    private DuplicateCommentCache duplicateComments;
    ImageView cardImage;
    private ProgressBar progressBar;
    private ImageButton replyButton;
    private MacTextViewUtility mentionTokenizer;

    ////// Strings //////

    private final String TAG = "HomescreenCard";

    ////// Constants //////

    private final int APPROVEHOMESCREEN_SUCCESS = 0;
    /**
     * Each SUCCESS and ERROR pair uses 0 and 1, the same codes the other workers put under
     * "action". The wallpaper approval handler and runnable reuse the homescreen approval pair.
     */
    private final int APPROVEHOMESCREEN_ERROR = 1;
    private final int REMOVEHOMESCREEN_SUCCESS = 0;
    private final int REMOVEHOMESCREEN_ERROR = 1;
    private final int INSERTCOMMENT_SUCCESS = 0;
    private final int INSERTCOMMENT_ERROR = 1;
    private final int REMOVECOMMENT_SUCCESS = 0;
    private final int REMOVECOMMENT_ERROR = 1;

    ////// Handlers //////

    private final Handler approveHomescreenHandler = new Handler(Looper.getMainLooper()) {
        // On success the wallpaper approval is chained when approveHomescreen2 prepared a valid
        // approvedWallpaper, and the progress dialog stays up until that finishes. Without one,
        // the dialog closes, a toast confirms, and the screen goes home.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                switch (action) {
                    case APPROVEHOMESCREEN_SUCCESS:
                        // The wallpaper approval reads approvedWallpaper, which approveHomescreen2
                        // set on the worker just before posting this message.
                        if (wallpaperValidator.isValidWallpaper(approvedWallpaper)) {
                            approveWallpaper();
                        } else {
                            progressIndicator.dismiss();
                            if (BinaryUtility.isZeroOrOne(homescreenId))
                                Toast.makeText(HomescreenCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                            FinishUtility.finishToHome(HomescreenCard.this);
                        }
                        break;
                    case APPROVEHOMESCREEN_ERROR:
                        progressIndicator.dismiss();
                        // An unknown mention name gets its own toast instead of a logged error,
                        // since no retry could fix it.
                        if (mentionNicknames.hasNotFoundNickname()) {
                            mentionNicknames.showNotFoundToast(null, homescreenId);
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_approvehomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_approvehomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler approveWallpaperHandler = new Handler(Looper.getMainLooper()) {
        // Last step of an approval that includes a wallpaper. It always closes the progress dialog
        // opened when the approval started.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                // Dismissed before the switch, so the dialog closes on both outcomes.
                progressIndicator.dismiss();
                switch (action) {
                    case APPROVEHOMESCREEN_SUCCESS:
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(HomescreenCard.this);
                        break;
                    case APPROVEHOMESCREEN_ERROR:
                        if (mentionNicknames.hasNotFoundNickname()) {
                            mentionNicknames.showNotFoundToast(null, homescreenId);
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_approvewallpaperhomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_approvewallpaperhomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler removeHomescreenHandler = new Handler(Looper.getMainLooper()) {
        // On success the card no longer exists on the server, so a toast confirms and the screen
        // goes home.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                progressIndicator.dismiss();
                switch (action) {
                    case REMOVEHOMESCREEN_SUCCESS:
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(HomescreenCard.this);
                        break;
                    case REMOVEHOMESCREEN_ERROR:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(HomescreenCard.this, TAG, "handler_removehomescreen", getResources().getString(R.string.handler_error),2, true, homescreenId);
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_removehomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        // Restores the input, send button and progress bar that insertComment changed, before
        // looking at the outcome.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                commentInput.setEnabled(true);
                replyButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switch (action) {
                    case INSERTCOMMENT_SUCCESS:
                        commentCache.setRefreshTime(System.currentTimeMillis());
                        commentsCache.setRefreshTime(System.currentTimeMillis());
                        // Only the success path resets the input through mentionTokenizer, so
                        // after a failure the typed text stays in place for another try.
                        mentionTokenizer.resetTextView(commentInput);
                        // The new comment was appended to the end of the list, and loaded makes
                        // the following initializeCommentLayout scroll down to it.
                        loaded = true;
                        if (BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                        break;
                    case INSERTCOMMENT_ERROR:
                        // Error causes are checked in order: an unknown mention name, then
                        // traceComment's own check, then the duplicate cache. Only when none
                        // applies is the generic error logged.
                        if (mentionNicknames.hasNotFoundNickname()) {
                            mentionNicknames.showNotFoundToast(commentInput, homescreenId);
                        } else if (traceComment.check_tracecommenterror()) {
                            showTraceCommentDialog();
                        } else if (duplicateComments.isDuplicate()) {
                            showDuplicateCommentDialog();
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
                // Redraws the list on both outcomes; on success it now includes the comment
                // runInsertComment appended.
                initializeCommentLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_insertcomment", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        // Result of a comment removal. runRemoveComment already changed the list on the worker, so
        // this closes the dialog and redraws.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                progressIndicator.dismiss();
                switch (action) {
                    case REMOVECOMMENT_SUCCESS:
                        commentCache.setRefreshTime(System.currentTimeMillis());
                        commentsCache.setRefreshTime(System.currentTimeMillis());
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        break;
                    case REMOVECOMMENT_ERROR:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(HomescreenCard.this, TAG, "handler_removecomment", getResources().getString(R.string.handler_error),2, true, homescreenId);
                }
                initializeCommentLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_removecomment", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    ////// Runnables //////

    private final Runnable approveHomescreenRunnable = new Runnable() {
        // Approves the card through approveHomescreen2. An unknown mention name fails at once
        // without the retry, because a second request would hit the same name.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if(approveHomescreen2()) {
                    bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                } else {
                    // hasNotFoundNickname reflects the attempt just made, since approveHomescreen2
                    // clears it first.
                    if(mentionNicknames.hasNotFoundNickname()) {
                        bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(approveHomescreen2()) {
                            bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                        } else {
                            bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                approveHomescreenHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                message.setData(bundle);
                approveHomescreenHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_approvehomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable approveWallpaperRunnable = new Runnable() {
        // Same retry rule as the homescreen approval: an unknown mention name fails at once,
        // anything else gets one more attempt after the sleep.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if(approveWallpaperHomescreen()) {
                    bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                } else {
                    if(mentionNicknames.hasNotFoundNickname()) {
                        bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(approveWallpaperHomescreen()) {
                            bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                        } else {
                            bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                approveWallpaperHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                message.setData(bundle);
                approveWallpaperHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_approvewallpaperhomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable removeHomescreenRunnable = new Runnable() {
        // removeHomescreen2 may send a second request for a pending wallpaper. When that second
        // request fails, this retry sends both requests again.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if(removeHomescreen2()) {
                    bundle.putInt("action", REMOVEHOMESCREEN_SUCCESS);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(removeHomescreen2()) {
                        bundle.putInt("action", REMOVEHOMESCREEN_SUCCESS);
                    } else {
                        bundle.putInt("action", REMOVEHOMESCREEN_ERROR);
                    }
                }
                message.setData(bundle);
                removeHomescreenHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", REMOVEHOMESCREEN_ERROR);
                message.setData(bundle);
                removeHomescreenHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_removehomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable insertCommentRunnable = new Runnable() {
        // insertCommentLock stays locked for the whole attempt, and insertComment refuses a new
        // post with a toast while it is set.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // Locked on the worker itself, while insertComment's own check happens on the main
                // thread before the thread starts.
                insertCommentLock.setLocked(true);
                if(runInsertComment()) {
                    bundle.putInt("action", INSERTCOMMENT_SUCCESS);
                } else {
                    // All three causes come from runInsertComment's own checks and would repeat on
                    // a retry, so they fail at once and let the handler show the matching message.
                    if(mentionNicknames.hasNotFoundNickname() || traceComment.check_tracecommenterror() || duplicateComments.isDuplicate()) {
                        bundle.putInt("action", INSERTCOMMENT_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(runInsertComment()) {
                            bundle.putInt("action", INSERTCOMMENT_SUCCESS);
                        } else {
                            bundle.putInt("action", INSERTCOMMENT_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", INSERTCOMMENT_ERROR);
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_insertcomment", e.getMessage(), 2, false, homescreenId);
            }
            // Unlocked on every path, after the result message was posted.
            insertCommentLock.setLocked(false);
        }
    };

    ////// Activity Result Launcher //////

    private final androidx.activity.result.ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new HomescreenResultHandler(this));

    ////// Layout //////

    private void initializeHomescreenLayout() {
        // Fills the card's text rows from homescreen, then the wallpaper and views rows. With an
        // invalid card it only stops the spinner.
        try {
            refreshLayout.setRefreshing(false);
            if (cardFactory.isValid(homescreen)) {
                // Text wins over tags, and tags are shown as hashtags. Example: "sky, night,,city"
                // loses its spaces, splits on commas, skips the empty piece and shows "#sky #night
                // #city".
                if(homescreen.getText() != null && !homescreen.getText().isEmpty()) {
                    homescreenTextView.setText(homescreen.getText());
                } else if(homescreen.getTags() != null && !homescreen.getTags().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    String[] array = homescreen.getTags().replace(" ", "").split(",");
                    for(String s : array) {
                        if(!s.isEmpty()) {
                            sb.append("#");
                            sb.append(s);
                            sb.append(" ");
                        }
                    }
                    homescreenTextView.setText(sb.toString().trim());
                } else {
                    homescreenTextView.setText("");
                }
                if(homescreen.getDate() != null && !homescreen.getDate().isEmpty()) {
                    // The stored date uses the "yyyy-MM-dd" pattern and is shown in the device's
                    // medium date style. An unparsable date throws to the catch and skips the
                    // remaining rows.
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(homescreen.getDate());
                    if(date != null) {
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        dateTimeText.setText(dateFormat.format(date));
                    } else {
                        dateTimeText.setText("");
                    }
                } else {
                    dateTimeText.setText("");
                }
                // The image is requested only once per card: openedFromShare is set right after,
                // so later redraws keep the already loaded image.
                if (!openedFromShare && homescreen.getUrl() != null && !homescreen.getUrl().isEmpty()) {
                    Glide.with(this)
                            .load(homescreen.getUrl())
                            .centerCrop()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .listener(new HomescreenWallpaperListener(this))
                            .into(cardImage);
                    // Set even if the load later fails; the placeholder stays until a new card is
                    // opened.
                    openedFromShare = true;
                }
                if(homescreen.getUser() != null && !homescreen.getUser().isEmpty()) {
                    launcherTextView.setText(homescreen.getUser());
                } else {
                    launcherTextView.setText(getResources().getString(R.string.none));
                }
                if(homescreen.getWidgetName() != null && !homescreen.getWidgetName().isEmpty()) {
                    widgetTextView.setText(homescreen.getWidgetName());
                } else {
                    widgetTextView.setText(getResources().getString(R.string.none));
                }
                if(homescreen.getIconName() != null && !homescreen.getIconName().isEmpty()) {
                    iconsText.setText(homescreen.getIconName());
                } else {
                    iconsText.setText(getResources().getString(R.string.none));
                }
                // The launcher backup itself is not shown here; it only switches launcherBackupText
                // and its divider together.
                if(homescreen.getLauncherBackup() != null && !homescreen.getLauncherBackup().isEmpty()) {
                    // The backup text and its divider are shown or hidden together, and the backup
                    // click listener checks the same non-empty condition.
                    launcherBackupText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    launcherBackupText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                // Both rows depend on homescreen and are redrawn with it, which keeps them in step
                // after a reload.
                initializeWallpaperLayout();
                initializeViewsLayout();
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlayout", e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean runInsertHomescreenUserLike() {
        // Sends the like and, only after a success response, updates homescreen and every affected
        // cache key. Any failure returns false before local state changes.
        try {
            if (cardFactory.isValid(homescreen) && cardFactory.hasUser(homescreen)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likehomescreen"));
                requestBuilder.addParam(new RequestParam("homescreen", homescreen.getId()));
                requestBuilder.addParam(new RequestParam("homescreenuser", homescreen.getUser()));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                if (response != null && !response.isEmpty() && apiClient.isSuccessResponse(response)) {
                    homescreen.setUserLike(true);
                    updateCacheUserLike();
                    // Copies the timestamp of the user-like cache entry just written into
                    // homescreenTimestamp2's last like time, which resumeThreads compares with the
                    // like tasks' last refresh.
                    TimestampedPreferences cacheIndex = cacheStore.getCardPrefs();
                    if (cacheIndex != null) {
                        long timestamp = cacheIndex.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        homescreenTimestamp2.setLastLikeRefresh(timestamp);
                    }
                    // The count is raised locally and written to its cache key, so the new total
                    // survives without a reload.
                    int value = homescreen.getLikeCount() + 1;
                    homescreen.setLikeCount(value);
                    updateCacheLikes();
                    // A count of 1 right after this like means the signed-in user is the only
                    // liker, so likeUser is set locally instead of fetched.
                    if (homescreen.getLikeCount() == 1) {
                        likeUser = userHelper.getSignInUser();
                        updateCacheLikeSingle();
                    }
                    // getInsertRemoveLike counts like changes in both directions. insertRemoveLike
                    // refuses more changes once it reaches favoritelike_limit, unless the user is
                    // an admin.
                    value = homescreen.getInsertRemoveLike() + 1;
                    homescreen.setInsertRemoveLike(value);
                    updateCachedInsertRemoveUserLike();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_inserthomescreenuserlike", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }

    private boolean initializeHomescreenLikeSingle(String json) {
        // Reads the liker from the first element of a JSON array. An empty array throws, which is
        // logged and gives false, leaving likeUser unchanged.
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                likeUser = userHelper.getUserFromJson(jsonObject);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlikesinglejsonarray", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean runLoadMoreComments() {
        // Sends the current list size as "lastlimit" and the page size as "limit". The answer is
        // appended after the rows already held.
        try {
            if (cardFactory.isValid(homescreen) && comments != null && !comments.isEmpty()) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentshomescreen"));
                requestBuilder.addParam(new RequestParam("homescreen", homescreen.getId()));
                requestBuilder.addParam(new RequestParam("lastlimit", String.valueOf(comments.size())));
                requestBuilder.addParam(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadMoreComments(response);
                    if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
                    return loaded;
                });
                // runOnUiThread posts the task from this worker, and get() blocks the worker until
                // the main thread has run it, so the list and adapter change only on the main
                // thread.
                runOnUiThread(task_loadmore);
                // A null response still runs the task, and loadMoreComments returns false for it,
                // so the result is the same failure.
                if (response != null && !response.isEmpty() && task_loadmore.get()) {
                    updateCacheComments();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_loadmorecomment", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean initializeHomescreenLikeCount(String response) {
        // Takes a plain integer answer only after isSuccessCode accepts it. A parse error is
        // logged and gives false, leaving the count unchanged.
        try {
            if (cardFactory.isValid(homescreen) && response != null && !response.isEmpty() && apiClient.isSuccessCode(response)) {
                homescreen.setLikeCount(Integer.parseInt(response));
                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlikesint", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean runRemoveComment(int position, String id) {
        // After a success response, removes the comment locally, rewrites the comment caches and
        // lowers the count.
        try {
            if (id != null && !id.isEmpty()) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commenthomescreen"));
                requestBuilder.addParam(new RequestParam("comment", id));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                if (response != null && !response.isEmpty() && apiClient.isSuccessResponse(response)) {
                    if (comments != null && !comments.isEmpty()) {
                        Comment comment = null;
                        // The adapter position is tried first. If it no longer holds that id, for
                        // example after the list was reloaded, the list is scanned and the first
                        // match is removed.
                        if (position >= 0 && position < comments.size()) comment = (Comment) comments.get(position);
                        if (comment != null && commentConverter.isValid(comment) && comment.getId().equals(id)) {
                            comments.remove(position);
                        } else {
                            for(int i = 0; i < comments.size(); i++) {
                                comment = (Comment) comments.get(i);
                                if (commentConverter.isValid(comment) && comment.getId().equals(id)) {
                                    comments.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The list cache is rewritten from the changed list, and its timestamp is
                    // copied into commentTimestamp, so comment jobs see an edit newer than their
                    // last load.
                    updateCacheComment();
                    TimestampedPreferences cacheIndex = cacheStore.getCommentPrefs();
                    if (cacheIndex != null) {
                        long timestamp = cacheIndex.getTimestamp(getResources().getString(R.string.sharedpreferences_commenthomescreen_key));
                        commentTimestamp.setLastEditRefresh(timestamp);
                    }
                    // The count is lowered by one with no lower bound, then written to its cache
                    // key.
                    int value = homescreen.getCommentCount() - 1;
                    homescreen.setCommentCount(value);
                    updateCacheComments();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_removecomment", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }
    /**
     * Thread of the wallpaper cache reset, handed to ThreadHelper.cancelPrevious by
     * initializeWallpaperVars.
     */
    private Thread loadThread;
    private TextView wallpaperTextView;
    private TextView viewsCountText;
    private WallpaperRefresh wallpaperTimestamp;
    /**
     * Set by loadHomescreenFromServer after a successful load and by the image transition's first
     * pre-draw. Once true, the pre-draw listener no longer sets the transition name or starts the
     * transition.
     */
    private boolean initialized;

    private Thread externalShareThread;

    private void initializeLikesLayout() {
        // Only a count of exactly 1 uses the singular label: 0 gives "0 likes", 1 gives "1 like",
        // and a large count goes through ThousandsFormatter first.
        try {

            refreshLayout.setRefreshing(false);

            if (cardFactory.isValid(homescreen)) {

                String likesTextValue;

                if (homescreen.getLikeCount() == 1) likesTextValue = ThousandsFormatter.formatThousands(this, homescreen.getLikeCount()) + " " + getResources().getString(R.string.like);
                else likesTextValue = ThousandsFormatter.formatThousands(this, homescreen.getLikeCount()) + " " + getResources().getString(R.string.likes);

                likesText.setText(likesTextValue);
            }

            // The like icon is redrawn as well, from isUserLike().
            this.initializeLikeLayout();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenlikeslayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean removeHomescreen2() {
        // Asks the server to remove the card with its url, launcher backup, user and the author's
        // authorization value. That value is why the author must have an id.
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (cardFactory.hasUser(homescreen)) &&
                (this.userHelper.hasId(this.author))) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/remove_homescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getId()));
                apiRequestBody.add(new RequestParam("url", this.homescreen.getUrl()));
                apiRequestBody.add(new RequestParam("launcherbackup", this.homescreen.getLauncherBackup()));
                apiRequestBody.add(new RequestParam("homescreenuser", this.homescreen.getUser()));
                // The authorization sent is the author's, so this only works once the author has
                // been loaded.
                apiRequestBody.add(new RequestParam("homescreenuserauthorization", String.valueOf(this.author.getAuthorization())));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo

                    //aggiorno il timestamp dell'ultima modifica
                    this.homescreenTimestamp2.setLastEditRefresh(System.currentTimeMillis());

                    // When the wallpaper is missing or not marked isToBeApproved, the card removal
                    // alone is enough. A wallpaper marked that way is removed with a second
                    // request.
                    if ((!this.wallpaperValidator.isValidWallpaper(this.wallpaper)) || (!wallpaper.isToBeApproved())) {
                        return true;
                    }

                    //richiesta cancellazione wallpaper
                    RequestBuilder apiRequestBodyWallpaper = new RequestBuilder(this);
                    apiRequestBodyWallpaper.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "wallpaper/remove_wallpaper"));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaper", this.wallpaper.getId()));
                    apiRequestBodyWallpaper.add(new RequestParam("url", this.wallpaper.getUrl()));
                    apiRequestBodyWallpaper.add(new RequestParam("thumb", this.wallpaper.getThumb()));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaperuser", this.wallpaper.getCreator()));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaperuserauthorization", String.valueOf(this.author.getAuthorization())));

                    String responseWallpaper = this.apiClient.executeRequest(apiRequestBodyWallpaper.build(), true);

                    // If the wallpaper request fails, the method returns false even though the
                    // card request succeeded, and the runnable's retry sends both requests again.
                    if ((responseWallpaper != null) && (!responseWallpaper.isEmpty()) && (this.apiClient.isSuccessResponse(responseWallpaper))) {
                        //wallpaper cancellato, aggiorno il timestamp
                        this.wallpaperTimestamp.setLastEditRefresh(System.currentTimeMillis());
                        return true;
                    }
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreen",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private boolean initializeFavoriteInt(String homescreenIntLine) {
        // Turns the integer answer of the favorite check into the user-favorite state;
        // isSuccessCode must accept the line first.
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty()) &&
                (this.apiClient.isSuccessCode(homescreenIntLine))) {

                // A non-numeric line throws here, and that is logged. The method then returns
                // false without changing the user-favorite state.
                this.homescreen.setUserFavorite(Integer.parseInt(homescreenIntLine));
                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserfavoriteint",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private boolean removeFavorite() {
        // Sends the removal. On success it clears the local favorite, rewrites its cache key,
        // copies that key's timestamp into homescreenTimestamp2 and counts the action.
        try {
            if (cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "favorite/remove_favoritehomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getId()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setUserFavorite(false); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCacheUserFavorite();

                    //aggiorno il timestamp
                    TimestampedPreferences preferences = this.cacheStore.getCardPrefs();

                    if (preferences != null) {
                        long favoriteTimestamp = preferences.getTimestamp(this.getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                        this.homescreenTimestamp2.setLastFavoriteRefresh(favoriteTimestamp);
                    }

                    //aggiorno il numero dei favoriti
                    this.homescreen.setInsertRemoveFavorite(this.homescreen.getInsertRemoveFavorite() + 1);
                    this.updateCachedInsertRemoveUserFavorite();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreenuserfavorite",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private void initializeFavoriteLayout() {
        // A valid card that is a user favorite gets the selected icon; anything else, including an
        // invalid card, gets the plain one.
        try {

            refreshLayout.setRefreshing(false);

            final Drawable drawable;

            if ((cardFactory.isValid(homescreen)) && (this.homescreen.isUserFavorite())) {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
            }
            else {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
            }

            favoriteButton.setImageDrawable(drawable);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserfavoritelayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean removeLike() {
        // Sends the removal. On success it clears the user's like, lowers the count and records
        // the action, writing each value to its cache key.
        try {

            if (cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "like/remove_likehomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getId()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setUserLike(false); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCacheUserLike();

                    //aggiorno il timestamp
                    TimestampedPreferences preferences = this.cacheStore.getCardPrefs();

                    if (preferences != null) {
                        long likeTimestamp = preferences.getTimestamp(this.getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        this.homescreenTimestamp2.setLastLikeRefresh(likeTimestamp);
                    }

                    //aggiorno il numero dei like
                    this.homescreen.setLikeCount(this.homescreen.getLikeCount() - 1);
                    this.updateCacheLikes();

                    // This also grows when a like is removed, unlike getLikeCount, which holds the
                    // displayed like total.
                    this.homescreen.setInsertRemoveLike(this.homescreen.getInsertRemoveLike() + 1);
                    this.updateCachedInsertRemoveUserLike();
                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreenuserlike",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private boolean initializeLikeInt(String homescreenIntLine) {
        // Same rule as initializeFavoriteInt, applied to the user-like state.
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty()) &&
                (this.apiClient.isSuccessCode(homescreenIntLine))) {

                this.homescreen.setUserLike(Integer.parseInt(homescreenIntLine));
                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserlikeint",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private boolean shareExternalHomescreen() {
        try {

            // Sharing needs a non-empty url, since that value is what gets loaded into the
            // bitmap.
            if ((cardFactory.isValid(homescreen)) &&
                (homescreen.getUrl() != null) && (!homescreen.getUrl().isEmpty())) {

                String[] projection = null;
                // Searches by display name with no projection, only to learn whether a row with
                // that name already exists.
                String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ? ";
                // The base name is the share label, a space and the homescreen id, with ".jpg"
                // added in each query.
                String fileName = getResources().getString(R.string.share) + " " + this.homescreen.getId();
                String[] selectionArgs = new String[] {fileName + ".jpg"};

                Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, null);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        int i = 1;

                        do {

                            // Finds the first free file name: "<share> <id>.jpg" is tried
                            // first, then "(1)", "(2)" and so on until a query returns no row. For
                            // example, if N.jpg and N(1).jpg already exist, the loop queries
                            // N(2).jpg, finds nothing and stops there. selectionArgs[0] then holds
                            // the name used for the new MediaStore row.
                            selectionArgs = new String[] {fileName + "(" + i + ").jpg"};
                            cursor.close();

                            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                    selection, selectionArgs, null);

                            i = i + 1;

                        } while ((cursor != null) && (cursor.moveToFirst()));

                    }

                }

                // Closes the cursor that ended the loop, or the first one when no row matched.
                if (cursor != null) {
                    cursor.close();
                }

                long time = System.currentTimeMillis();
                String mediaType = "image/jpeg";

                ContentValues mediaDetails = new ContentValues();
                mediaDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, selectionArgs[0]);
                mediaDetails.put(MediaStore.Images.ImageColumns.DESCRIPTION, getResources().getString(R.string.app_name));
                mediaDetails.put(MediaStore.MediaColumns.MIME_TYPE, mediaType);
                mediaDetails.put(MediaStore.MediaColumns.DATE_ADDED, time);
                mediaDetails.put(MediaStore.MediaColumns.DATE_TAKEN, time);
                // RELATIVE_PATH places the new row under Pictures. This MediaStore column exists
                // from API level 29 on.
                mediaDetails.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // shareUri keeps the new row, so shareHandler can send it and deleteShareExternal
                // can delete it later.
                this.shareUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaDetails);
                OutputStream outStream = this.getContentResolver().openOutputStream(this.shareUri);

                if (outStream != null) {

                    try {
                        // The smaller screen side sets the square size, capped at 1440. Example: a
                        // 1080 × 2400 screen asks for 1080, a 1600 × 2560 screen for 1440.
                        DisplaySize size = new DisplaySize(this);
                        int imageSize = size.getSmallerSize();

                        if (imageSize >= 1440) imageSize = 1440;

                        // Glide's submit().get() blocks until the bitmap is ready and must not run
                        // on the main thread; here it runs on shareRunnable's worker.
                        Bitmap shareIcon = Glide.with(this).asBitmap()
                                .load(this.homescreen.getUrl())
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .submit(imageSize, imageSize)
                                .get();

                        // Written as JPEG at quality 75. The stream is flushed on success and
                        // closed on every path.
                        shareIcon.compress(compressFormat, 75, outStream);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }

                    // Only a non-null output stream that was written and closed reaches true. A
                    // null stream falls through to false and leaves the inserted row in place.
                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_shareexternalhomescreen",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private void initializeLikeLayout() {
        // A valid card that the user liked gets the selected icon; anything else gets the plain
        // one.
        try {

            refreshLayout.setRefreshing(false);

            final Drawable drawable;

            if ((cardFactory.isValid(homescreen)) && (this.homescreen.isUserLike())) {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
            }
            else {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes);
            }

            likeButton.setImageDrawable(drawable);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserlikelayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean updateViews() {

        // Records one view by this user. On success it marks the local object as viewed, writes
        // the viewed flag to the cache, and raises the count.
        try {

            if(cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/update_viewshomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getId()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setUserView(true); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCachedUserView();

                    //aggiorno il numero delle visualizzazioni
                    this.homescreen.setViewCount(this.homescreen.getViewCount() + 1);
                    // The whole card is written through updateCacheHomescreen, so the new view
                    // count is stored with it.
                    this.updateCacheHomescreen();

                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_updatehomescreenviews",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private void initializeViewsInt(String homescreenIntLine) {
        // Any number greater than R.integer.booleantype_false marks the card as viewed. A
        // non-number throws and is logged, leaving the flag unchanged.
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty())) {

                this.homescreen.setUserView(Integer.parseInt(homescreenIntLine) > getResources().getInteger(R.integer.booleantype_false));
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserviewint",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    private Runnable initializeCommentRunnable(final boolean force) {
        // Built per call so each thread carries its own force flag. resumeThreads passes false,
        // and the paging fallback passes true to keep a longer list at its current length.
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.commentCache.setRunning(true);

                if (this.loadCommentsFromServer(force)) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.loadCommentsFromServer(force)) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }

                }

                msg.setData(data);
                this.commentInitHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                this.commentInitHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializecomment",
                        e.getMessage(), 1, true, homescreenId);
            }

            this.commentCache.setRunning(false);
        };
    }

    private void initializeViewsLayout() {
        // Same singular rule as the likes row: only a count of exactly 1 uses the view label.
        try {

            refreshLayout.setRefreshing(false);

            if (cardFactory.isValid(homescreen)) {

                String viewsTextValue;

                if (homescreen.getViewCount() == 1) viewsTextValue = ThousandsFormatter.formatThousands(this, homescreen.getViewCount()) + " " + getResources().getString(R.string.view);
                else viewsTextValue = ThousandsFormatter.formatThousands(this, homescreen.getViewCount()) + " " + getResources().getString(R.string.views);

                viewsCountText.setText(viewsTextValue);
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenviewslayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private Runnable initializeHomescreenRunnable(final boolean force) {
        // Built per call so each thread carries the force flag of the refresh that started it. The
        // flag is forwarded to initHomescreenHandler.
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.homescreenCache.setRunning(true);

                // loadHomescreenFromServer assigns the parsed result to homescreen, so code on the
                // main thread sees the new object once the message arrives.
                if (this.loadHomescreenFromServer()) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.loadHomescreenFromServer()) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }
                }

                // force is passed on as "force" on both the success and the exception path,
                // so the handler always finds the key.
                data.putBoolean("force", force);
                msg.setData(data);
                this.initHomescreenHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                data.putBoolean("force", force);
                msg.setData(data);
                this.initHomescreenHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializehomescreen",
                        e.getMessage(), 1, false, homescreenId);
            }

            this.homescreenCache.setRunning(false);
        };
    }

    private boolean initializeWallpaperJson(String jsonArray) {
        // Only the first array element is read, and the current wallpaper is passed to
        // wallpaperFromJson together with it.
        try {

            if ((jsonArray != null) && (!jsonArray.isEmpty())) {

                JSONArray wallpaperArray = new JSONArray(jsonArray);
                JSONObject wallpaperObject = wallpaperArray.getJSONObject(0);

                this.wallpaper = this.wallpaperValidator.wallpaperFromJson(wallpaperObject, this.wallpaper);

                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpaperjsonarray",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private Runnable initializeLikesRunnable(final boolean force) {
        // likeTask is marked running for the duration. The force flag goes to likesInitHandler,
        // which uses it to pick the refresh limit for the single-liker fetch.
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.likeTask.setRunning(true);

                if (this.loadLikesFromServer()) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.loadLikesFromServer()) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }
                }

                data.putBoolean("force", force);
                msg.setData(data);
                this.likesInitHandler.sendMessage(msg);

            }
            catch (Exception e) {
                data.putInt("action", 1);
                data.putBoolean("force", force);
                msg.setData(data);
                this.likesInitHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializehomescreenlikes",
                        e.getMessage(), 1, false, homescreenId);
            }

            this.likeTask.setRunning(false);
        };
    }

    private void initializeWallpaperLayout() {
        try {

            refreshLayout.setRefreshing(false);

            // Name fallback order: the wallpaper id, then the generic wallpaper label. Without a
            // valid wallpaper it uses the site name from the wallpaper URL, and finally the removed
            // label.
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                // The label is the wallpaper's title when it is non-empty, otherwise the generic
                // wallpaper string.
                if ((this.wallpaper.getTitle() != null) && (!this.wallpaper.getTitle().isEmpty())) {
                    wallpaperTextView.setText(this.wallpaper.getTitle());
                }
                else {
                    wallpaperTextView.setText(R.string.wallpaper);
                }

            }
            else {
                // getSiteName turns the URL into a site label, or the generic link label when no
                // known prefix matches.
                if ((this.homescreen.getWallpaperUrl() != null) && (!this.homescreen.getWallpaperUrl().isEmpty())) {
                    wallpaperTextView.setText(this.getSiteName(this.homescreen.getWallpaperUrl()));
                }
                else {
                    wallpaperTextView.setText(R.string.removed);
                }
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpaperlayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private Runnable removeCommentRunnable(final int position, final String commentId) {
        // Position and id are captured per call, so each removal thread works on the comment it
        // was created for, even if the list changes meanwhile.
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                if (this.runRemoveComment(position, commentId)) {
                    //connessione al server avvenuta con successo, passo il valore per aggiornare i commenti
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.runRemoveComment(position, commentId)) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }

                }

                msg.setData(data);
                this.removeCommentHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                this.removeCommentHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_removecomment",
                        e.getMessage(), 2, false, homescreenId);
            }
        };
    }

    private void initializeWallpaperVars(final boolean initializeLayout) {
        // Resets the wallpaper object and its task for the current homescreen, then fills the
        // wallpaper from its cache when the card has a wallpaper id.
        try {

            // Any running wallpaper thread is handed to ThreadHelper.cancelPrevious with its
            // handler and task before the task is replaced.
            ThreadHelper.cancelPrevious(this, this.loadThread, this.initWallpaperHandler, this.wallpaperTask);

            if ((cardFactory.isValid(this.homescreen)) &&
                (this.homescreen.getWallpaperId() != null) && (!this.homescreen.getWallpaperId().isEmpty())) {

                // The homescreen's getWallpaperId value is used as the wallpaper key, both for the
                // cache and as the new wallpaper's id.
                this.wallpaperCache = new WallpaperCardCache(this, this.homescreen.getWallpaperId(), this.session);

                // A bare Wallpaper with only the id set. loadCachedWallpaper then fills it from
                // the cache when that entry is newer than the fresh task.
                this.wallpaper = new Wallpaper(this);
                this.wallpaper.setId(this.homescreen.getWallpaperId());

                loadThread = null;
                // A new RefreshState drops the previous wallpaper's refresh time and running flag,
                // so the new wallpaper is judged on its own.
                wallpaperTask = new RefreshState();

                this.loadCachedWallpaper();

            }
            else {
                this.wallpaper = null;

                loadThread = null;
                wallpaperTask = new RefreshState();

                // initializeLayout matters only when there is no wallpaper key. With a key,
                // loadCachedWallpaper runs unconditionally.
                if (initializeLayout) this.initializeWallpaperLayout();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpapervars",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private void setLastSigninId() {
        // Called at start-up and after checkLastSignInId sees a changed session.
        try {

            if (this.session.isSignedIn()) {
                this.lastSigninId = this.session.getId();
            }
            else {
                this.lastSigninId = "";
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "set_lastsigninid",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    /**
     * Sets the shared element name on cardView and starts the postponed enter transition once,
     * just before cardImage is first drawn.
     */
    final void initializeImageTransition() {
        try {

            cardImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            try {

                                // Removed first, so the listener acts on a single frame even if
                                // its body throws.
                                cardImage.getViewTreeObserver().removeOnPreDrawListener(this);

                                // initialized may already be true after a server load, in which
                                // case the listener only removes itself.
                                if (!initialized) {

                                    if (cardFactory.isValid(homescreen)) cardView.setTransitionName(homescreen.getId());

                                    startPostponedEnterTransition();

                                    initialized = true;
                                }

                            }
                            catch (Exception e) {
                                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onPreDraw",
                                        e.getMessage(), 0, true, homescreenId);
                            }

                            // Returning true lets that frame draw.
                            return true;
                        }
                    });

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_imageviewtransition",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private void shareExternal() {
        // Starts the image export on externalShareThread. shareHandler closes the progress dialog
        // when the worker reports back.
        try {

            if (BinaryUtility.isZeroOrOne(this.homescreenId)) this.progressIndicator.show();

            ThreadHelper.cancelPrevious(this, this.externalShareThread, this.shareHandler, null);
            this.externalShareThread = new Thread(this.shareRunnable);
            this.externalShareThread.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "shareexternal_homescreen",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    private void insertRemoveFavorite() {
        // Toggles the favorite for a signed-in user on an approved card. A signed-out user is sent
        // to SignInActivity instead.
        try {

            if (this.session.isSignedIn()) {

                if ((cardFactory.isValid(this.homescreen)) && (this.homescreen.isApproved())) {

                    // Example: with favoritelike_limit 10, a non-admin who has toggled 10 times
                    // gets the too-many-actions toast. An admin is never blocked by this count.
                    if ((this.homescreen.getInsertRemoveFavorite() >= this.getResources().getInteger(R.integer.favoritelike_limit) && (!this.session.isAdmin()))) {
                        if (BinaryUtility.isZeroOrOne(this.homescreenId)) Toast.makeText(this, this.getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // favoriteActionTask is running while a previous toggle is in flight; then
                        // only the several-actions toast is shown.
                        if (!this.favoriteActionTask.isRunning()) {

                            ThreadHelper.cancelPreviousWithHandlers(this, this.favoriteThread, new ArrayList<>(Arrays.asList(this.insertFavoriteHandler, this.removeFavoriteHandler)), this.favoriteActionTask);

                            final Drawable drawable;

                            // The icon is flipped before the request runs, so it shows the
                            // expected state at once. A user-favorite homescreen gets the plain
                            // icon and the remove task; otherwise it gets the selected icon and the
                            // insert task.
                            if (this.homescreen.isUserFavorite()) {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);

                                this.favoriteThread = new Thread(this.removeFavoriteRunnable);
                            }
                            else {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);

                                this.favoriteThread = new Thread(this.insertFavoriteRunnable);
                            }

                            // The icon changes before the request runs. The result handler redraws
                            // it from the held value afterwards, which reverts it after a failure.
                            this.favoriteButton.setImageDrawable(drawable);

                            this.favoriteThread.start();
                        }
                        else {
                            if (BinaryUtility.isZeroOrOne(this.homescreenId)) Toast.makeText(this, this.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            }
            else this.startActivity(new Intent(this, SignInActivity.class));

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserfavorite",
                    e.getMessage(), 2, true, homescreenId);
        }

    }
    public ClsColorizeCharsUtility colorizeCharsUtility;
    private AnalyticsHelper requestParametersUtility;
    private RequestBuilder requestParameters;
    private TextView userNameView;
    private TextView categoryTextView;
    private Thread contentThread;
    private NotificationUtility notificationHelper;
    private Thread backupThread;
    private Thread approveWallpaperThread;
    private Thread commentRemovalThread;
    private Thread pendingCommentThread;
    private HomescreenUtility cardHelper;
    private Thread commentsFetchThread;
    private Thread commentsThread2;

    // confirm dialog for downloading the launcher backup → initializeDownloadLauncher()
    private void showDownloadLauncherBackupDialog() {
        // The dialog is shown only while homescreenId passes BinaryUtility.isZeroOrOne. Its
        // positive button calls initializeDownloadLauncher.
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                // The dialog theme follows the app's dark-mode setting, as in the other dialogs
                // here.
                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.setTitle(getResources().getString(R.string.downloadlauncherbackuphomescreen_title));
                dialogBuilder.setMessage(getResources().getString(R.string.downloadlauncherbackuphomescreen_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.download), (dialog, which) -> {
                    try {
                        initializeDownloadLauncher();

                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_downloadlauncherbackuphomescreendialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // approve a pending homescreen → approveHomescreenRunnable in background
    private void approveHomescreen() {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                progressIndicator.show();
            }

            // Any previous approval thread is handed to ThreadHelper.stopThread first, so only the
            // latest approval reports to the handler.
            ThreadHelper.stopThread(this, approveHomescreenThread, approveHomescreenHandler, null);

            approveHomescreenThread = new Thread(approveHomescreenRunnable);
            approveHomescreenThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "approve_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    // apply the count returned after inserting or removing a favourite
    private void applyFavoriteId(String jsonArrayString) {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                    // The cached value replaces the local insert/remove total, which is the count
                    // the favoritelike_limit check reads.
                    homescreen.setInsertRemoveFavorite(Integer.parseInt(jsonArrayString));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserfavoriteint", e.getMessage(), 1, false, homescreenId);
        }
    }

    // notify the user about the successful download; download success toast
    private void showDownloadNotification(Uri uriFile) {
        // Posts nothing unless a file row and a file name exist. The notification also needs
        // notification permission and the download-save setting, while the saved toast needs only
        // the row and the name.
        try {
            if (uriFile != null && downloadPath != null && !downloadPath.isEmpty()) {
                if (PermissionUtility.canPostNotifications(this)) {
                    if (settings.getNotificationDownloadSave()) {
                        NotificationData notificationData = new NotificationData();

                        notificationData.setTitle(downloadPath);
                        notificationData.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.launcherbackup) + ")");
                        notificationData.setLargeIcon(null);
                        notificationData.setWhen(System.currentTimeMillis());
                        notificationData.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notificationData.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notificationData.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent intent = new Intent();

                        // Read permission on the content URI goes to the app that opens the
                        // notification's view intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uriFile, "*/*");
                        notificationData.setContentIntent(intent);

                        notificationData.setShowActions(false);

                        // The id is the current time cut to an int, so two downloads at different
                        // moments get separate notifications.
                        notificationData.setNotificationId((int) System.currentTimeMillis());
                        notificationData.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                        notificationHelper.showNotification(notificationData, null);
                    }
                }

                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_downloadlauncherbackuphomescreennotification", e.getMessage(), 2, false, homescreenId);
        }
    }

    // approve a pending wallpaper → approveWallpaperRunnable in background
    private void approveWallpaper() {
        // Builds an off-screen TextView holding the approved wallpaper's text, so
        // approveWallpaperHomescreen can read its mentions through categoryColorizer. Then it
        // starts approveWallpaperRunnable.
        try {
            // The TextView never joins the layout; it only gives categoryColorizer text to scan.
            categoryTextView = new TextView(this);
            categoryColorizer = new ClsColorizeChars(this, categoryTextView, false, true, false, null);

            if (wallpaperValidator.isValidWallpaper(approvedWallpaper)) {
                if (approvedWallpaper.getText() != null) {
                    if (!approvedWallpaper.getText().isEmpty()) {
                        categoryTextView.setText(approvedWallpaper.getText());
                    }
                }
            }

            ThreadHelper.stopThread(this, approveWallpaperThread, approveWallpaperHandler, null);

            approveWallpaperThread = new Thread(approveWallpaperRunnable);
            approveWallpaperThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "approve_wallpaperhomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    // "like" button → insertLikeRunnable or removeLikeRunnable in background (based on isUserLike)
    private void insertRemoveLike() {
        try {
            // Signed-out users are sent to SignInActivity. Unapproved or invalid cards ignore the
            // tap.
            if (session.isSignedIn()) {

                Drawable likeDrawable;
                int likeCount = 0;

                if (cardFactory.isValid(homescreen)) {
                    if (homescreen.isApproved()) {
                        // Example: with favoritelike_limit 10, a non-admin who has changed the
                        // like 10 times gets the too-many-actions toast.
                        if (homescreen.getInsertRemoveLike() >= getResources().getInteger(R.integer.favoritelike_limit) && !session.isAdmin()) {
                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!insertLikeTask.isRunning()) {
                            ArrayList<Handler> handlerList = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));
                            RefreshState refreshTaskList = insertLikeTask;

                            // The old likeThread and both like handlers are handed to
                            // ThreadHelper.stopThreads before a new thread is created.
                            ThreadHelper.stopThreads(this, likeThread, handlerList, refreshTaskList);

                            // The button and count change before the request runs. A user-liked
                            // card is un-liked through removeLikeRunnable, any other one is liked
                            // through insertLikeRunnable.
                            if (homescreen.isUserLike()) {
                                likeDrawable = ContextCompat.getDrawable(this, R.drawable.likes);
                                likeCount = homescreen.getLikeCount() - 1;

                                // Clamped so the shown count never drops below 0: a likeCount of 0
                                // gives -1, which is shown as 0.
                                if (likeCount < 0) {
                                    likeCount = 0;
                                }

                                likeThread = new Thread(removeLikeRunnable);
                            } else {
                                likeDrawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
                                likeCount = homescreen.getLikeCount() + 1;
                                likeThread = new Thread(insertLikeRunnable);
                            }

                            likeButton.setImageDrawable(likeDrawable);
                            // Example: 4 likes on a card the user has not liked shows "5 likes"; 2
                            // likes on a card the user liked shows "1 like".
                            likesText.setText(likeCount == 1 ? (ThousandsFormatter.formatThousands(this, likeCount) + " " + getResources().getString(R.string.like)) : (ThousandsFormatter.formatThousands(this, likeCount) + " " + getResources().getString(R.string.likes)));

                            likeThread.start();
                        } else {
                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                Intent intent;
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserlike", e.getMessage(), 2, true, homescreenId);
        }
    }

    // duplicate comment error dialog
    private void showDuplicateCommentDialog() {
        // Shown by insertCommentHandler when the duplicate cache flagged the comment. Its only
        // button closes it.
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.setTitle(getResources().getString(R.string.duplicatecommenterror_title));
                dialogBuilder.setMessage(getResources().getString(R.string.duplicatecommenterror_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_duplicatecommenterrordialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // validate the comment text and its mentions before insertComment()
    private void checkInsertComment() {
        // Checks the comment on the main thread before insertComment starts the worker. Each
        // refusal focuses the input and shows a toast.
        try {
            if (session.isSignedIn()) {
                if (cardFactory.isValid(homescreen)) {
                    if (homescreen.isApproved()) {
                        String text = commentInput.getText().toString().trim();

                        if (text.isEmpty()) {
                            commentInput.requestFocus();

                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // TextUtility.checkValidText decides whether the characters are
                            // allowed; a rejected text gets the special-characters toast.
                            if (TextUtility.checkValidText(this, text, true, false, false, false)) {
                                // The mention and tag lists come from commentColorizer, which
                                // scans commentInput. A repeated mention or hashtag blocks the
                                // post.
                                ArrayList<String> mentionsStore = colorizeCharsUtility.get_listmentions(commentColorizer);
                                ArrayList<String> hashtagsStore = colorizeCharsUtility.get_listtags(commentColorizer);
                                boolean isMentionDuplicate = colorizeCharsUtility.check_duplicatementions(mentionsStore);
                                boolean isHashtagDuplicate = colorizeCharsUtility.check_duplicatetags(hashtagsStore);

                                if (!isMentionDuplicate && !isHashtagDuplicate) {
                                    insertComment();
                                } else {
                                    commentInput.requestFocus();

                                    if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                        Toast.makeText(this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                commentInput.requestFocus();

                                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                    Toast.makeText(this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else {
                Intent intent;
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_insertcomment", e.getMessage(), 2, true, homescreenId);
        }
    }

    // apply the count returned after inserting or removing a like
    private void applyLikeId(String jsonArrayString) {
        // Same as applyFavoriteId, for the like insert/remove total.
        try {
            if (cardFactory.isValid(homescreen)) {
                if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                    homescreen.setInsertRemoveLike(Integer.parseInt(jsonArrayString));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserlikeint", e.getMessage(), 1, false, homescreenId);
        }
    }

    // trace comment error dialog
    private void showTraceCommentDialog() {
        // Shown by insertCommentHandler when traceComment reports its error. Its only button
        // closes it.
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.setTitle(getResources().getString(R.string.tracecommenterror_title));
                dialogBuilder.setMessage(getResources().getString(R.string.tracecommenterror_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_tracecommenterrordialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // read the homescreen from the intent, a deep link or the extras, then load the card
    final void checkIntent(Intent intent) {
        // Picks the card from, in order: the passed intent's "id" extra, a card link in the launch
        // intent's data, or the launch intent's extras. With none of them, a toast is shown and
        // the screen goes home.
        try {
            // The per-card flags start cleared for the new card.
            loadFailed = false;

            loaded = false;

            openedFromShare = false;

            if (intent != null && intent.getStringExtra("id") != null) {
                homescreen = cardFactory.fromIntent(intent);
                cardThread = null;
                homescreenCache = new RefreshState();
                // The caller's "refresh" time becomes homescreenCache's refresh time, defaulting
                // to 0 when absent.
                homescreenCache.setRefreshTime(intent.getLongExtra("refresh", 0));
                requestParameters = requestParametersUtility.requestFromIntent(intent);
            } else {
                Uri data = getIntent().getData();
                String url = "";

                if (data != null) {
                    // The alternative host form is rewritten to the main one, so both link forms
                    // pass the check below.
                    url = data.toString().replace(getResources().getString(R.string.serverurl_cardhomescreen_alternative), getResources().getString(R.string.serverurl_cardhomescreen));
                }

                if (url.contains(getResources().getString(R.string.serverurl_cardhomescreen))) {
                    homescreen = new HomescreenCard2(this);
                    // Everything after the last "?id=" becomes the id, so a link ending in
                    // "?id=abc" gives the id "abc".
                    homescreen.setId(url.substring(url.lastIndexOf("?id=") + 4));
                    cardThread = null;
                    homescreenCache = new RefreshState();
                    requestParameters = null;
                } else if (url.contains(getResources().getString(R.string.serverurl_cardgeneric))) {
                    // A generic card link is not handled here and just returns to home.
                    FinishUtility.finishToHome(this);
                } else {
                    Bundle bundle = getIntent().getExtras();

                    if (bundle != null && bundle.getString("id") != null) {
                        homescreen = cardFactory.fromBundle(bundle);
                        cardThread = null;
                        homescreenCache = new RefreshState();
                        homescreenCache.setRefreshTime(bundle.getLong("refresh"));
                        // A notification can ask to scroll to the comments; loaded then makes the
                        // first comment layout scroll down.
                        loaded = bundle.getBoolean("scrollcomment");
                        requestParameters = requestParametersUtility.requestFromBundle(bundle);
                        // The notification that opened the card is marked as read.
                        notificationHelper.updateStatusNotification(bundle.getLong("notificationid"), getResources().getInteger(R.integer.notificationstatus_readed));
                    } else {
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(this);
                    }
                }
            }

            // Runs for every branch, including those that already finished the screen.
            // initializeHomescreen finishes again when no valid card was set.
            initializeHomescreen();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_intent", e.getMessage(), 0, true, homescreenId);
        }
    }

    // verify the session id; on change → destroyThreads + setLastSigninId + loadCard + resumeThreads
    private boolean checkLastSignInId(boolean flagThreadsResume) {
        // Returns true when the session id is unchanged. On a change it rebuilds the card and
        // resumes the jobs itself, then returns false so resumeThreads skips its own pass. An
        // exception counts as unchanged.
        try {
            String signinId = "";

            if (session.isSignedIn()) {
                signinId = session.getId();
            }

            // Example: lastSigninId "" and a user now signed in gives a mismatch, so the card and
            // all its states are rebuilt for that user.
            if (lastSigninId.equals(signinId)) {
                return true;
            } else {
                destroyThreads();
                setLastSigninId();
                initializeHomescreen();
                resumeThreads(flagThreadsResume);
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_lastsigninid", e.getMessage(), 0, true, homescreenId);
            return true;
        }
    }

    // update the cache for the homescreen comment
    private void updateCacheComment(String commentsJson) {
        try {
            // A null or empty commentsJson is not cached. Nothing is written either when
            // getCommentPrefs returns null.
            if (commentsJson != null && !commentsJson.isEmpty()) {
                TimestampedPreferences preferences = cacheStore.getCommentPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_commenthomescreen_key), commentsJson);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachecomment", e.getMessage(), 1, false, homescreenId);
        }
    }

    // update the cache for the homescreen DOWNLOADLAUNCHERBACKUP
    private void updateCacheDownloadLauncherBackup() {
        // Stores the download count as text. initializeCacheDownloadLauncherBackup reads it back
        // only while it is younger than setdownload_refresh.
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencarddownloadlauncherbackup_key), String.valueOf(homescreen.getDownloadLauncherBackup()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachedownloadlauncherbackuphomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // write the homescreen to the cache
    final void updateCacheHomescreen() {
        // Writes the whole card with the current time through cacheStore. Nothing is written for
        // an invalid card.
        try {
            if (cardFactory.isValid(homescreen)) {
                cacheStore.updateCache(homescreen, System.currentTimeMillis(), false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // parse the user from the first element of a JSON array
    private boolean initializeUserJsonArray(String jsonArrayString) {
        try {
            if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                JSONArray userArrayJSON = new JSONArray(jsonArrayString);
                JSONObject user = userArrayJSON.getJSONObject(0);
                author = userHelper.getUserFromJson(user);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_userjsonarray", e.getMessage(), 1, false, homescreenId);
        }

        // false for null, empty or unparsable input. author then keeps its previous value.
        return false;
    }

    // update the cache for the homescreen JSON
    private void updateCacheHomescreenCard(String json) {
        // Stores the raw server answer. initializeCacheHomescreen parses it again when the card is
        // next opened.
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencard_key), json);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // release share files: delete the MediaStore entry + the shared file
    private void deleteShareExternal() {
        // Removes the image left by the previous share. It runs before each new share and in
        // onDestroy.
        try {
            if (shareUri != null) {
                getContentResolver().delete(shareUri, null, null);
                shareUri = null;
            }

            if (shareFilePath != null && !shareFilePath.isEmpty()) {
                File file = new File(shareFilePath);

                if (file.exists()) {
                    file.delete();
                }

                // The media scanner is told about the path so its index drops the deleted file.
                MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                shareFilePath = "";
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "delete_shareexternalhomescreen", e.getMessage(), 0, true, homescreenId);
        }
    }

    // show the author's avatar and name
    private void initializeUserLayout() {
        // Without an author id, a placeholder avatar and an empty name are shown.
        try {
            refreshLayout.setRefreshing(false);

            if (userHelper.hasId(author)) {
                userHelper.loadPhoto(author, avatarView);
                userNameView.setText(userHelper.getPublicNickname(author));
            } else {
                avatarView.setImageResource(R.drawable.img_login);
                userNameView.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_userlayout", e.getMessage(), 0, true, homescreenId);
        }
    }

    // update the cache for the homescreen commentCount
    private void updateCacheComments() {
        // Writes the local comment count as text. The String overload stores a server answer under
        // the same key instead.
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key), String.valueOf(homescreen.getCommentCount()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreencomments", e.getMessage(), 1, false, homescreenId);
        }
    }

    // stop all background threads and their handlers
    final void destroyThreads() {
        // Hands every worker thread, with its handler and guard state, to ThreadHelper. Used in
        // onDestroy and before a card is rebuilt after a sign-in change.
        try {
            ThreadHelper.stopThread(this, homescreenThread, initHomescreenHandler, homescreenCache);
            ThreadHelper.stopThread(this, wallpaperThread, initWallpaperHandler, wallpaperTask);
            ThreadHelper.stopThread(this, viewsThread, updateViewsHandler, viewsTask);
            ThreadHelper.stopThread(this, userFavoriteThread, initFavoriteHandler, favoriteTask);
            ArrayList<Handler> favoriteHandlers = new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler));
            ThreadHelper.stopThreads(this, favoriteThread, favoriteHandlers, favoriteActionTask);
            ThreadHelper.stopThread(this, userLikeThread, initLikeHandler, userLikeTask);
            ArrayList<Handler> likeHandlers = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));
            ThreadHelper.stopThreads(this, likeThread, likeHandlers, insertLikeTask);
            ThreadHelper.stopThread(this, likesThread, likesInitHandler, likeTask);
            ThreadHelper.stopThread(this, likeSingleThread, mainHandler, singleLikeTask);
            ThreadHelper.stopThread(this, externalShareThread, shareHandler, null);
            ThreadHelper.stopThread(this, backupThread, backupHandler, null);
            ThreadHelper.stopThread(this, commentsThread, commentsInitHandler, commentsCache);
            ThreadHelper.stopThread(this, userThread, userInitHandler, userTask);
            ThreadHelper.stopThread(this, commentListThread, commentInitHandler, commentCache);
            ThreadHelper.stopThread(this, commentLoadThread, commentInitHandler, commentCache);
            // commentLoaderState is read here directly. A null value throws into the catch and
            // skips the calls after it.
            ThreadHelper.stopThread(this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());
            ThreadHelper.stopThread(this, approveHomescreenThread, approveHomescreenHandler, null);
            ThreadHelper.stopThread(this, approveWallpaperThread, approveWallpaperHandler, null);
            ThreadHelper.stopThread(this, commentRemovalThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentLock);
            ThreadHelper.stopThread(this, removeThread, removeHomescreenHandler, null);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "destroy_threads", e.getMessage(), 0, true, homescreenId);
        }
    }
    private Premium client;
    private MaintenanceManager maintenanceCheck;
    private AdsManager adsManager;
    private Handler mainHandler2;
    private TraceTags tagList;
    private VersionChecker versionCheck;
    private SignatureChecker signatureCheck;
    private BanManager banCheck;
    private HomescreenCardBottomsheet cardBottomsheet;
    private ClsColorizeChars commentColorizer;
    private RecyclerView commentsRecycler;
    private RefreshState wallpaperRefreshState, cardLikes;
    private LoadMoreState moreComments;
    private HomescreenRefresh homescreenTimestamp2;
    private int commentCounter;

    /**
     * Creates the helpers, finds the views and reads the intent. Order matters: progressIndicator
     * needs settings, userHelper needs session, and checkIntent needs the helpers it calls.
     */
    private void initializeVariables() {
        try {
            settings = new SettingsPreferences(HomescreenCard.this);
            client = new Premium(HomescreenCard.this);
            session = new SignInManager(HomescreenCard.this);
            apiClient = new RequestService(HomescreenCard.this);
            cardFactory = new HomescreenUtility(HomescreenCard.this);
            requestParametersUtility = new AnalyticsHelper(HomescreenCard.this);
            wallpaperValidator = new WallpaperUtility(HomescreenCard.this);
            userHelper = new UserUtility(HomescreenCard.this, session);
            commentConverter = new CommentSerializer(HomescreenCard.this);
            mentionTokenizer = new MacTextViewUtility(HomescreenCard.this);
            colorizeCharsUtility = new ClsColorizeCharsUtility(HomescreenCard.this);
            notificationHelper = new NotificationUtility(HomescreenCard.this);
            progressIndicator = new ProgressDialog(HomescreenCard.this, settings);
            maintenanceCheck = new MaintenanceManager(HomescreenCard.this);
            versionCheck = new VersionChecker(HomescreenCard.this);
            signatureCheck = new SignatureChecker(HomescreenCard.this);
            banCheck = new BanManager(HomescreenCard.this);
            adsManager = new AdsManager(HomescreenCard.this);
            interstitialAds = new AdsManager(HomescreenCard.this);

            // homescreenId starts at 0, the same value onStart and onResume set.
            homescreenId = 0;
            initialized = false;
            mainHandler2 = new Handler(Looper.getMainLooper());

            refreshLayout = findViewById(R.id.swiperefreshlayout_homescreencard);
            scrollView = findViewById(R.id.nestedscrollview);
            avatarView = findViewById(R.id.imageviewuser_post);
            userNameView = findViewById(R.id.textviewusernick_post);
            dateTimeText = findViewById(R.id.textviewdatetime_post);
            favoriteButton = findViewById(R.id.button_favorite);
            likeButton = findViewById(R.id.button_like);
            homescreenTextView = findViewById(R.id.textviewtext_homescreencard);
            cardView = findViewById(R.id.materialcardview_homescreencard);
            cardImage = findViewById(R.id.imageview_homescreencard);
            wallpaperTextView = findViewById(R.id.text_wallpaper);
            launcherTextView = findViewById(R.id.text_launcher);
            widgetTextView = findViewById(R.id.text_widget);
            iconsText = findViewById(R.id.text_icons);
            launcherBackupText = findViewById(R.id.textviewlauncherbackup_homescreencard);
            divider = findViewById(R.id.linear);
            likesText = findViewById(R.id.textview_viewlike);
            viewsCountText = findViewById(R.id.textviewcounter_view);
            optionButton = findViewById(R.id.button_option);

            // The likes count is underlined because tapping it opens the liker or the likes list.
            likesText.setPaintFlags(likesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            commentsRecycler = findViewById(R.id.recyclercomments_homescreencard);
            commentsRecycler.setHasFixedSize(true);
            // Item animations are off, so the adapter swaps in initializeCommentLayout do not
            // animate.
            commentsRecycler.setItemAnimator(null);
            commentsRecycler.setLayoutManager(commentConverter.createLayoutManager());

            commentInput = findViewById(R.id.mactextviewcomment_card);
            commentInput.setThreshold(1); //will start working from first character
            replyButton = findViewById(R.id.imagebutton_reply);
            progressBar = findViewById(R.id.progressbar_card);

            // Tapping a colored mention or tag in the card text calls execute_colorizecharsclick
            // with 4 as its second argument.
            homescreenTextColorizer = new ClsColorizeChars(HomescreenCard.this, homescreenTextView, true, true, true,
                    iColoredText -> {
                        try {
                            colorizeCharsUtility.execute_colorizecharsclick(iColoredText, 4);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard",
                                    "onColorizeClicked", ex.getMessage(), 2, true, homescreenId);
                        }
                    });
            // commentColorizer has no click handler. checkInsertComment, runInsertComment and
            // replyComment read mentions and tags from it.
            commentColorizer = new ClsColorizeChars(HomescreenCard.this, commentInput, true, true, true,
                    null);

            commentCounter = 0;

            homescreenTimestamp2 = new HomescreenRefresh(HomescreenCard.this);
            adPolicy = new InterstitialRewardedCounter(HomescreenCard.this);
            openUrlCounter = new HomescreenCounter(HomescreenCard.this);
            wallpaperTimestamp = new WallpaperRefresh(HomescreenCard.this);
            userTimestamp = new UserRefresh(HomescreenCard.this);
            commentTimestamp = new CommentRefreshStore(HomescreenCard.this);
            traceComment = new ClsTraceComment(HomescreenCard.this);
            duplicateComments = new DuplicateCommentCache(HomescreenCard.this, "homescreen");
            tagList = new TraceTags(HomescreenCard.this);

            // setLastSigninId runs before checkIntent, so the first resumeThreads sees no sign-in
            // change.
            setLastSigninId();
            // Passing null makes checkIntent read the launch intent's data and extras.
            checkIntent(null);

            adCounter = new AdCounter(HomescreenCard.this);
            cardBottomsheet = null;
            commentBottomsheet = null;

            adsManager.loadBanner();
            new ScreenTracker(HomescreenCard.this).trackScreen("HomescreenCard");
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_var", e.getMessage(),
                    0, true, homescreenId);
        }
    }

    /**
     * Stores the server's count answer as given, under the key loadCachedComments reads.
     */
    private void updateCacheComments(String cacheHomescreenCommentsString) {
        try {
            if(cacheHomescreenCommentsString != null && !cacheHomescreenCommentsString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardcomments_key);
                    cardPrefs.putString(key, cacheHomescreenCommentsString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreencomments",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Shows the progress dialog only when BinaryUtility.isZeroOrOne(homescreenId) is true. The
     * backup download uses the backupThread field.
     */
    private void downloadLauncherBackup() {
        try {
            if(BinaryUtility.isZeroOrOne(homescreenId)) progressIndicator.show();
            // The previous backupThread is handed to ThreadHelper.runThread before the field is
            // replaced.
            ThreadHelper.runThread(HomescreenCard.this, backupThread, backupHandler, null);
            backupThread = new Thread(backupRunnable);
            backupThread.start();
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "download_launcherbackuphomescreen",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    private void insertComment() {
        // Disables the input and swaps the send button for a spinner until insertCommentHandler
        // restores them. A second post while locked only shows a toast.
        try {
            if(!insertCommentLock.isLocked()) {
                commentInput.setEnabled(false);
                replyButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                ThreadHelper.runThread(HomescreenCard.this, insertCommentThread, insertCommentHandler, insertCommentLock);
                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();
            } else if(BinaryUtility.isZeroOrOne(homescreenId)) {
                Toast.makeText(HomescreenCard.this, getResources().
                                getString(R.string.error_severalactions), Toast.LENGTH_SHORT).
                        show();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "insert_comment", e.getMessage(),
                    2, true, homescreenId);
        }
    }

    /**
     * Stores getLikeCount() as text under the likes key. Nothing is written for an invalid card.
     */
    private void updateCacheLikes() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencardlikes_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getLikeCount()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikes",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    private void loadInterstitialRewardedPrimary() {
        // Preloads the ad shown before links and downloads when the ad policy or openUrlCounter
        // asks for one and none is ready.
        try {
            // && binds tighter than ||. This reads as shouldShow() || (!isSkipNext() &&
            // openUrlCounter.shouldShow()).
            if(cardFactory.isValid(homescreen) && !client.isPremium() &&
                    (adPolicy.shouldShow() || !adPolicy.isSkipNext() && openUrlCounter.shouldShow()) &&
                    !adsManager.isAdReady()) {
                adsManager.loadInterstitialRewarded();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "load_interstitialrewardedprimary",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    /**
     * Stores the server's like count answer as given, under the key loadCachedLikes reads.
     */
    private void updateCacheLikesString(String cacheHomescreenLikesString) {
        try {
            if(cacheHomescreenLikesString != null && !cacheHomescreenLikesString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencardlikes_key);
                    cardPrefs.putString(key, cacheHomescreenLikesString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikes",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * pendingAction selects the target. 2, 3 and 4 open a URL from the card. 1 opens the linked
     * wallpaper, or failing that the wallpaper URL. Any other value does nothing.
     */
    private void executeClick() {
        try {
            Intent intentView = null;

            if(pendingAction == 2 || pendingAction == 3 || pendingAction == 4) {
                String uri = "";

                if(pendingAction == 2) uri = homescreen.getLauncherUrl();
                else if(pendingAction == 3) uri = homescreen.getWidgetUrl();
                else if(pendingAction == 4) uri = homescreen.getIconUrl();

                if(uri != null && !uri.isEmpty()) {
                    intentView = new Intent();
                    // normalizeScheme lowercases the scheme, so a link typed with "HTTPS:" still
                    // resolves.
                    intentView.setData(Uri.parse(uri).normalizeScheme());
                    intentView.setAction(Intent.ACTION_VIEW);
                }
            } else if(pendingAction == 1) {
                if(wallpaperValidator.isValidWallpaper(wallpaper)) {
                    Bundle bundleExtra = wallpaperValidator.
                            wallpaperToBundle(wallpaper);
                    // The wallpaper screen gets the time the wallpaper was last loaded as its
                    // "refresh" value.
                    bundleExtra.putLong("refresh", wallpaperTask.getLastRefresh());
                    bundleExtra.putBoolean("scrollcomment", false);
                    requestParametersUtility.logEvent(null, bundleExtra);

                    intentView = new Intent(HomescreenCard.this, WallpaperCard.class);
                    intentView.putExtras(bundleExtra);

                    // On return, resumeThreads sees 3 and reloads the wallpaper from its cache.
                    pendingAction2 = 3;
                } else if(cardFactory.isValid(homescreen) && homescreen.getWallpaperUrl() != null &&
                        !homescreen.getWallpaperUrl().isEmpty()) {
                    intentView = new Intent();
                    intentView.setData(Uri.parse(homescreen.getWallpaperUrl()).
                                    normalizeScheme());
                    intentView.setAction(Intent.ACTION_VIEW);
                }
            }

            if(intentView != null) {
                startActivity(intentView);

                // For non-premium users each opened link clears skipNext and resets
                // openUrlCounter.
                if(!client.isPremium()) {
                    adPolicy.setSkipNext(false);
                    openUrlCounter.reset();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "execute_click", e.getMessage(),
                    2, true, homescreenId);
        }
    }

    /**
     * Same rule as the primary loader, but it uses adCounter as the counter. A valid card
     * is not required.
     */
    private void loadInterstitialRewardedSecondary() {
        try {
            if(!client.isPremium() &&
                    (adPolicy.shouldShow() || !adPolicy.isSkipNext() && adCounter.shouldShow()) &&
                    !interstitialAds.isAdReady()) {
                interstitialAds.loadInterstitialRewarded();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "load_interstitialrewardedsecondary",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Writes a JSON array holding only likeUser. Nothing is written when that user has no id.
     */
    private void updateCacheLikeSingle() {
        try {
            if(userHelper.hasId(likeUser)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardlikesingle_key);
                    JSONArray cacheLikes = new JSONArray();
                    cacheLikes.put(userHelper.toUserJson(likeUser));
                    cardPrefs.putString(key, cacheLikes.toString());
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikesingle",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    private String getSiteName(String url) {
        // Falls back to the generic link label for a null, empty or unknown URL.
        String type = getResources().getString(R.string.link);

        try {
            if(url != null && !url.isEmpty()) {
                url = url.replace("http://", "https://").replace("www.", "").toLowerCase();

                // Prefixes are tested in order, and the first match picks the label.
                if(url.startsWith("https://play.google.com/store/apps/details?id="))
                    type = getResources().getString(R.string.playstore);
                else if(url.startsWith("https://facebook.com/"))
                    type = getResources().getString(R.string.facebook);
                else if(url.startsWith("https://threads.net/@"))
                    type = getResources().getString(R.string.threads);
                else if(url.startsWith("https://twitter.com/") ||
                            url.startsWith("https://x.com/"))
                    type = getResources().getString(R.string.twitter);
                else if(url.startsWith("https://t.me/"))
                    type = getResources().getString(R.string.telegram);
                else if(url.startsWith("https://pinterest.") ||
                        url.startsWith("https://pin.it"))
                    type = getResources().getString(R.string.pinterest);
                else if(url.startsWith("https://unsplash.com/"))
                    type = getResources().getString(R.string.unsplash);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "get_serverurl", e.getMessage(),
                    0, true, homescreenId);
        }

        return type;
    }

    /**
     * Stores the raw single-liker answer as given, under the key loadCachedLikeSingle reads.
     */
    private void updateCacheLikeSingleString(String cacheHomescreenLikeString) {
        try {
            if(cacheHomescreenLikeString != null && !cacheHomescreenLikeString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardlikesingle_key);
                    cardPrefs.putString(key, cacheHomescreenLikeString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikesingle",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Appends the page's valid comments in order. The first id already in the list marks the limit
     * as reached and stops with false, keeping rows added before it. Example: held ids 1–20 and
     * page 21, 22, 20 add 21 and 22, then stop.
     */
    private boolean loadMoreComments(String cacheHomescreenCommentsString) {
        try {
            if(comments != null && cacheHomescreenCommentsString != null &&
                    !cacheHomescreenCommentsString.isEmpty()) {
                JSONArray arrayResponse = new JSONArray(cacheHomescreenCommentsString);
                for(int i = 0; i < arrayResponse.length(); i++) {
                    JSONObject objectComment = arrayResponse.getJSONObject(i);
                    Comment commentItem = commentConverter.
                            fromJson(objectComment, session, "homescreen");

                    // Invalid entries are skipped and do not count as duplicates.
                    if(commentConverter.isValid(commentItem)) {
                        // Each new comment is compared with every held one.
                        for (int j = 0; j < comments.size(); j++) {
                            Comment comment2 = (Comment) comments.get(j);
                            if (commentConverter.isValid(comment2) && comment2.getId().equals(commentItem.getId()))
                                commentLoaderState.setLimitReached(true);
                        }

                        if(commentLoaderState.isLimitReached()) return false;

                        comments.add(commentItem);
                    }
                }

                return true;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "loadmore_commentjsonarray", e.getMessage(), 1,
                    false, homescreenId);
        }

        return false;
    }

    /**
     * Stores getUserFavoriteValue() as text under the user-favorite key.
     */
    private void updateCacheUserFavorite() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getUserFavoriteValue()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserfavorite",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Loads the cached comment list only when that entry is newer than commentCache's last
     * refresh, then redraws, even if parsing failed.
     */
    private void initializeCacheComment() {
        try {
            TimestampedPreferences commentPrefs = cacheStore.getCommentPrefs();
            if(commentPrefs != null) {
                String key = getResources().getString(R.string.sharedpreferences_commenthomescreen_key);
                String cacheHomescreenCommentsString = commentPrefs.
                        getString(key);
                long timestamp = commentPrefs.
                        getTimestamp(key);
                if(cacheHomescreenCommentsString != null && !cacheHomescreenCommentsString.isEmpty() &&
                        timestamp > commentCache.getLastRefresh()) {
                    if(initializeCommentJsonArray(cacheHomescreenCommentsString)) {
                        commentCache.setLastRefresh(timestamp);
                    }

                    initializeCommentLayout();
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachecomment",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    private void updateCacheUserFavoriteString(String cacheHomescreenUserFavoriteString) {
        try {
            if(cacheHomescreenUserFavoriteString != null && !cacheHomescreenUserFavoriteString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key);
                    cardPrefs.putString(key, cacheHomescreenUserFavoriteString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserfavorite",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Uses a fixed age window: the cached download count counts only while it is younger than
     * setdownload_refresh milliseconds.
     */
    private void initializeCacheDownloadLauncherBackup() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if(cardPrefs != null) {
                String key = getResources().getString(R.string.
                        sharedpreferences_homescreencarddownloadlauncherbackup_key);
                String cacheBackupString = cardPrefs.
                        getString(key);
                long timestamp = cardPrefs.
                        getTimestamp(key);
                if(cacheBackupString != null && !cacheBackupString.isEmpty() &&
                        timestamp > System.currentTimeMillis() - getResources().
                                getInteger(R.integer.setdownload_refresh)) {
                    initializeDownloadLauncherBackupHomescreenInt(cacheBackupString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachedownloadlauncherbackuphomescreen",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Copies the share text with the card link to the clipboard, then starts an ACTION_SEND for
     * the exported image with that same text.
     */
    private void openShareExternalIntent(Uri urlData) {
        try {
            if(cardFactory.isValid(homescreen) && urlData != null) {
                String shareData = "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getId();
                String shareMessage = getResources().getString(R.string.share_message_homescreen) + "\n\n" + shareData;

                // The clipboard copy keeps the text available to targets that drop EXTRA_TEXT when
                // an image is attached.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), shareMessage);
                if(clipboardManager != null) clipboardManager.setPrimaryClip(clip);

                Intent intentShare = new Intent();
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.setType("image/*");
                intentShare.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intentShare.putExtra(Intent.EXTRA_STREAM, urlData);
                startActivity(intentShare);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "open_shareexternalhomescreenintent",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Stores getUserLikeValue() as text under the user-like key.
     */
    private void updateCacheUserLike() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getUserLikeValue()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserlike",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Parses the cached card when it is newer than homescreenCache. A successful parse sets
     * loadFailed, so a later failed reload does not close the card.
     */
    private void initializeCacheHomescreen() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if(cardPrefs != null) {
                String key = getResources().getString(R.string.sharedpreferences_homescreencard_key);
                String cacheHomescreenCardString = cardPrefs.
                        getString(key);
                long timestamp = cardPrefs.
                        getTimestamp(key);
                if(cacheHomescreenCardString != null && !cacheHomescreenCardString.isEmpty() &&
                        timestamp > homescreenCache.getLastRefresh()) {
                    if(initializeHomescreenJsonArray(cacheHomescreenCardString)) {
                        homescreenCache.setLastRefresh(timestamp);
                        loadFailed = true;
                    }
                    // The card is written back through cacheStore even when the parse failed.
                    updateCacheHomescreen();
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreen",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Shows the progress dialog, hands the previous removal thread to ThreadHelper.runThread, and
     * starts the removal for this position and id.
     */
    private void removeComment(int positionItem, String commentId) {
        try {
            if(BinaryUtility.isZeroOrOne(homescreenId)) progressIndicator.show();
            ThreadHelper.runThread(HomescreenCard.this, commentRemovalThread, removeCommentHandler, null);
            commentRemovalThread = new Thread(removeCommentRunnable(positionItem, commentId));
            commentRemovalThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "remove_comment",
                    e.getMessage(), 2, true, homescreenId);
        }
    }
    private Thread userThread;
    private RefreshState userState;
    private ArrayList nicknameList;
    private CommentRefreshStore commentRefresh;
    private Thread commentListThread;
    private RefreshState commentListState;
    private LoadMoreState commentMoreState;
    private ClsColorizeChars homescreenText;
    private FollowingNicknameManager nicknameManager;
    private Thread viewsThread;
    private RefreshState viewsState;
    private ClsColorizeChars wallpaperText;
    public SignInManager signIn;
    private RequestService requestService;
    private Thread removeThread;
    public HomescreenUtility homescreenUtility;
    private InterstitialRewardedCounter interstitialRewardedCounter;
    private RefreshState homescreenState;
    private RefreshState wallpaperState;
    private Thread userFavoriteThread;
    private RefreshState userFavoriteState;
    private Thread userLikeThread;
    private RefreshState userLikeState;
    public int activityStatus;
    private Thread likesThread;
    private RefreshState likesState;
    private RefreshState likeSingleState;
    private RefreshState commentsState;
    public User user;

    /**
     * Restores the single liker from the cache when that entry is newer than singleLikeTask's last
     * refresh.
     */
    private void loadCachedLikeSingle() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardlikesingle_key));
                long cardLikesSingleTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardlikesingle_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardLikesSingleTimestamp > singleLikeTask.getLastRefresh()) {
                        if (initializeHomescreenLikeSingle(responseString)) {
                            singleLikeTask.setLastRefresh(cardLikesSingleTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenlikesingle", e.getMessage(), 1, false, activityStatus);
        }
    }

    // Restarts every loading thread whose data is older than the refresh interval or than a newer change.
    final void resumeThreads(boolean swiperefresh) {
        try {
            // A sign-in change makes checkLastSignInId rebuild and resume on its own and return
            // false, which skips this pass.
            if (checkLastSignInId(swiperefresh)) {
                if (cardFactory.isValid(homescreen)) {
                    boolean threadStarted = false;

                    // A pull-to-refresh uses serverurl_force_refresh as the staleness limit
                    // instead of serverurl_refresh.
                    int serverThresholdValue;
                    if (swiperefresh) {
                        serverThresholdValue = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        serverThresholdValue = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // Every cache is pointed at the current ids before the staleness checks run.
                    cacheStore.resume(homescreen.getId());
                    if (wallpaperValidator.isValid(wallpaper)) {
                        wallpaperCache.resume(wallpaper.getId());
                    }

                    if (userHelper.hasId(author)) {
                        authorCache.resume(author.getId(), author.getCreativeNickname());
                    } else {
                        authorCache.resume(homescreen.getUser(), null);
                    }

                    // The mention list is refreshed with the author and nicknameList.
                    mentionNicknames.resume(author, nicknameList);

                    // 1 reloads the cached homescreen, 2 and 3 reload the cached wallpaper
                    if (pendingAction2 == 1) {
                        initializeCacheHomescreen();
                        initializeWallpaperVars(true);
                    } else if (pendingAction2 == 2 || pendingAction2 == 3) {
                        if (wallpaperValidator.isValid(wallpaper)) {
                            loadCachedWallpaper();
                        }
                    }
                    // Cleared so the reload runs only once per return from another screen.
                    pendingAction2 = 0;

                    if (!homescreenCache.isRunning()) {
                        // Example: with a limit of 60000 ms and a last load 90000 ms ago, the card
                        // reloads. It also reloads at once if the card was edited or a wallpaper
                        // changed after that load.
                        if (((System.currentTimeMillis() - homescreenCache.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > homescreenCache.getLastRefresh() || wallpaperTimestamp.getLastRefresh() > homescreenCache.getLastRefresh()) {
                            ThreadHelper.stopThread(HomescreenCard.this, homescreenThread, initHomescreenHandler, homescreenCache);

                            homescreenThread = new Thread(initializeHomescreenRunnable(swiperefresh));
                            homescreenThread.start();
                            threadStarted = true;
                        }
                    }

                    // Unlike the card job, the wallpaper job also restarts when the author's
                    // profile changed after its last load.
                    if (wallpaperValidator.isValid(wallpaper) && !wallpaperTask.isRunning()) {
                        if (((System.currentTimeMillis() - wallpaperTask.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > wallpaperTask.getLastRefresh() || wallpaperTimestamp.getLastRefresh() > wallpaperTask.getLastRefresh() || userTimestamp.getProfileRefresh() > wallpaperTask.getLastRefresh()) {
                            ThreadHelper.stopThread(HomescreenCard.this, wallpaperThread, initWallpaperHandler, wallpaperTask);

                            wallpaperThread = new Thread(initWallpaperRunnable);
                            wallpaperThread.start();
                            threadStarted = true;
                        }
                    }

                    // The author job also runs for cards that are not approved yet.
                    if (!userTask.isRunning()) {
                        if (((System.currentTimeMillis() - userTask.getLastRefresh()) > serverThresholdValue) || userTimestamp.getUserRefresh() > userTask.getLastRefresh()) {
                            ThreadHelper.stopThread(HomescreenCard.this, userThread, userInitHandler, userTask);

                            userThread = new Thread(userInitRunnable);
                            userThread.start();
                            threadStarted = true;
                        }
                    }

                    // Favorites, likes and comments are checked only for approved cards. The
                    // user's own favorite and like are checked only when signed in.
                    if (homescreen.isApproved()) {
                        if (session.isSignedIn()) {
                            if (!favoriteTask.isRunning()) {
                                if (((System.currentTimeMillis() - favoriteTask.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > favoriteTask.getLastRefresh() || homescreenTimestamp2.getLastFavoriteRefresh() > favoriteTask.getLastRefresh()) {
                                    ThreadHelper.stopThread(HomescreenCard.this, userFavoriteThread, initFavoriteHandler, favoriteTask);

                                    userFavoriteThread = new Thread(initFavoriteRunnable);
                                    userFavoriteThread.start();
                                    threadStarted = true;
                                }
                            }

                            if (!userLikeTask.isRunning()) {
                                if (((System.currentTimeMillis() - userLikeTask.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > userLikeTask.getLastRefresh() || homescreenTimestamp2.getLastLikeRefresh() > userLikeTask.getLastRefresh()) {
                                    ThreadHelper.stopThread(HomescreenCard.this, userLikeThread, initLikeHandler, userLikeTask);

                                    userLikeThread = new Thread(initLikeRunnable);
                                    userLikeThread.start();
                                    threadStarted = true;
                                }
                            }
                        }

                        if (!likeTask.isRunning()) {
                            if (((System.currentTimeMillis() - likeTask.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > likeTask.getLastRefresh() || homescreenTimestamp2.getLastLikeRefresh() > likeTask.getLastRefresh() || userTimestamp.getUserRefresh() > likeTask.getLastRefresh() || userTimestamp.getProfileRefresh() > likeTask.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, likesThread, likesInitHandler, likeTask);

                                likesThread = new Thread(initializeLikesRunnable(swiperefresh));
                                likesThread.start();
                                threadStarted = true;
                            }
                        }

                        // The single-liker fetch applies only when exactly one other user likes
                        // the card.
                        if (homescreen.getLikeCount() == 1 && !homescreen.isUserLike() && !singleLikeTask.isRunning()) {
                            if (((System.currentTimeMillis() - singleLikeTask.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > singleLikeTask.getLastRefresh() || homescreenTimestamp2.getLastLikeRefresh() > singleLikeTask.getLastRefresh() || userTimestamp.getUserRefresh() > singleLikeTask.getLastRefresh() || userTimestamp.getProfileRefresh() > singleLikeTask.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, likeSingleThread, mainHandler, singleLikeTask);

                                likeSingleThread = new Thread(refreshRunnable);
                                likeSingleThread.start();
                                threadStarted = true;
                            }
                        }

                        if (!commentsCache.isRunning()) {
                            if (((System.currentTimeMillis() - commentsCache.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > commentsCache.getLastRefresh() || commentTimestamp.getLastEditRefresh() > commentsCache.getLastRefresh() || userTimestamp.getUserRefresh() > commentsCache.getLastRefresh() || userTimestamp.getProfileRefresh() > commentsCache.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, commentsThread, commentsInitHandler, commentsCache);

                                commentsThread = new Thread(commentsInitRunnable);
                                commentsThread.start();
                                threadStarted = true;
                            }
                        }

                        // Starting a full list load first stops any page load, since both write to
                        // comments.
                        if (!commentCache.isRunning()) {
                            if (((System.currentTimeMillis() - commentCache.getLastRefresh()) > serverThresholdValue) || homescreenTimestamp2.getLastEditRefresh() > commentCache.getLastRefresh() || commentTimestamp.getLastEditRefresh() > commentCache.getLastRefresh() || userTimestamp.getUserRefresh() > commentCache.getLastRefresh() || userTimestamp.getProfileRefresh() > commentCache.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, commentListThread, commentInitHandler, commentCache);
                                ThreadHelper.stopThread(HomescreenCard.this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());

                                commentListThread = new Thread(initializeCommentRunnable(false));
                                commentListThread.start();
                                threadStarted = true;
                            }
                        }
                    }

                    // Ads are preloaded on every pass that reaches this point, even when no job
                    // started.
                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                    versionCheck.resumeChecks(swiperefresh);

                    // Without a started job, nothing would stop the pull-to-refresh spinner, so it
                    // is stopped here.
                    if (!threadStarted && swiperefresh) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // An invalid card closes the screen.
                    FinishUtility.finishActivity(HomescreenCard.this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "resume_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Reads the cached comment count, not the list, when that entry is newer than commentsCache.
     */
    private void loadCachedComments() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key));
                long cardCommentsTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardCommentsTimestamp > commentsCache.getLastRefresh()) {
                        if (initializeHomescreenCommentsInt(responseString)) {
                            commentsCache.setLastRefresh(cardCommentsTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreencomments", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Needs wallpaperCache, which initializeWallpaperVars sets only when the card has a wallpaper
     * id.
     */
    private void loadCachedWallpaper() {
        try {
            TimestampedPreferences cardPrefs = wallpaperCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long cardWallpaperTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardWallpaperTimestamp > wallpaperTask.getLastRefresh()) {
                        if (initializeWallpaperJson(responseString)) {
                            wallpaperTask.setLastRefresh(cardWallpaperTimestamp);
                        }
                        initializeWallpaperLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the raw author answer. When the author has an id and a nickname, that nickname is
     * also recorded with the current time.
     */
    private void updateCachedUser(final String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                authorCache.updateUserCache(responseString);
                if (userHelper.hasId(author) && userHelper.hasNickname(author)) {
                    authorCache.updateCreativeNicknameCache(author, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheuser", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCachedUserLike(String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), responseString);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCachedWallpaper(String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                TimestampedPreferences cardPrefs = wallpaperCache.getPreferences();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_wallpapercard_key), responseString);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Writes the true value rather than a server answer, because it is only called after a
     * successful view update.
     */
    private void updateCachedUserView() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key), String.valueOf(getResources().getInteger(R.integer.booleantype_true)));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCachedInsertRemoveUserFavorite() {
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key), String.valueOf(homescreen.getInsertRemoveFavorite()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCachedInsertRemoveUserLike() {
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key), String.valueOf(homescreen.getInsertRemoveLike()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Approves the pending wallpaper under approvedWallpaper's new id, url and thumb, with
     * mentions read from the text approveWallpaper put in categoryColorizer. On success a cache
     * entry for the approved wallpaper and card is created.
     */
    private boolean approveWallpaperHomescreen() {
        try {
            // Cleared first so hasNotFoundNickname reflects only this attempt.
            mentionNicknames.clearNotFoundNickname();
            if (wallpaperValidator.isValid(wallpaper)) {
                if (wallpaperValidator.isValid(approvedWallpaper)) {
                    if (wallpaperValidator.hasUploader(approvedWallpaper)) {
                        if (userHelper.hasId(author)) {
                            // categoryColorizer holds the approved wallpaper's text, so these are
                            // the mentions in that text.
                            ArrayList noteItems = colorizeCharsUtility.get_listmentions(categoryColorizer);
                            String mentions = mentionNicknames.getMentions(noteItems);
                            if (!mentionNicknames.hasNotFoundNickname()) {
                                Resources resources = getResources();
                                RequestBuilder requestBuilder = new RequestBuilder(HomescreenCard.this);
                                requestBuilder.addParam(new RequestParam(resources.getString(R.string.httpbody_request), "wallpaper/approve_wallpaper"));
                                requestBuilder.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                                requestBuilder.addParam(new RequestParam("url", wallpaper.getUrl()));
                                requestBuilder.addParam(new RequestParam("thumb", wallpaper.getThumb()));
                                requestBuilder.addParam(new RequestParam("newwallpaper", approvedWallpaper.getId()));
                                requestBuilder.addParam(new RequestParam("newurl", approvedWallpaper.getUrl()));
                                requestBuilder.addParam(new RequestParam("newthumb", approvedWallpaper.getThumb()));
                                requestBuilder.addParam(new RequestParam("wallpaperuser", approvedWallpaper.getCreator()));
                                requestBuilder.addParam(new RequestParam("wallpaperuserdisplayname", userHelper.getDisplayName(author)));
                                requestBuilder.addParam(new RequestParam("wallpaperuserphoto", userHelper.getPhoto(author)));
                                requestBuilder.addParam(new RequestParam("text", approvedWallpaper.getText()));
                                requestBuilder.addParam(new RequestParam("tags", approvedWallpaper.getTags()));
                                requestBuilder.addParam(new RequestParam("mentions", mentions));
                                String responseString = apiClient.executeRequest(requestBuilder.getBody(), true);

                                if (responseString != null && !responseString.isEmpty()) {
                                    if (apiClient.isSuccessResponse(responseString)) {
                                        // The new wallpaper's cache is created together with
                                        // approvedHomescreen, which approveHomescreen2 prepared.
                                        wallpaperCache.createCache(approvedWallpaper, approvedHomescreen);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "run_approvewallpaperhomescreen", e.getMessage(), 2, false, activityStatus);
        }
        return false;
    }

    /**
     * The viewed flag is taken from the cache only while it is younger than views_refresh; an
     * older entry is ignored.
     */
    private void loadCachedUserView() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));
                long cardViewsTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardViewsTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh))) {
                        initializeViewsInt(responseString);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Restores the user's like state when the cached entry is newer than userLikeTask, then
     * redraws.
     */
    private void loadCachedUserLike() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                long cardLikesTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardLikesTimestamp > userLikeTask.getLastRefresh()) {
                        if (initializeLikeInt(responseString)) {
                            userLikeTask.setLastRefresh(cardLikesTimestamp);
                        }
                        initializeLikesLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Sends one view per user for an approved card not marked as viewed, unless a view update is
     * already running.
     */
    private void updateHomescreenViews() {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (homescreen.isApproved()) {
                    if (!homescreen.isUserView()) {
                        if (!viewsTask.isRunning()) {
                            ThreadHelper.stopThread(HomescreenCard.this, viewsThread, updateViewsHandler, viewsTask);

                            viewsThread = new Thread(updateViewsRunnable);
                            viewsThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_homescreenviews", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Restores the like count when the cached entry is newer than likeTask, then redraws.
     */
    private void loadCachedLikes() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));
                long cardLikesTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardLikesTimestamp > likeTask.getLastRefresh()) {
                        if (initializeHomescreenLikeCount(responseString)) {
                            likeTask.setLastRefresh(cardLikesTimestamp);
                        }
                        initializeLikesLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Restores the favorite state when the cached entry is newer than favoriteTask, then redraws.
     */
    private void loadCachedUserFavorite() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                long cardFavoriteTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardFavoriteTimestamp > favoriteTask.getLastRefresh()) {
                        if (initializeFavoriteInt(responseString)) {
                            favoriteTask.setLastRefresh(cardFavoriteTimestamp);
                        }
                        initializeFavoriteLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Uses the insertremove_refresh age window, so an older cached total is ignored.
     */
    private void loadCachedInsertRemoveFavorite() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));
                long cardFavoriteTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardFavoriteTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                        applyFavoriteId(responseString);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. cardImage's click launches the fullscreen screen through it.
     */
    private final androidx.activity.result.ActivityResultLauncher<Intent> fullscreenLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new HomescreenResultHandler(this));
    public ActivityOptions transitionOptions;
    public Intent pendingIntent;
    /**
     * Set once the postponed enter transition has been started by the five-second fallback.
     */
    private boolean transitionStarted;
    private HomescreenCardBottomsheet optionsBottomsheet;
    private ImageButton optionsButton;
    public User authorization2;

    /**
     * Downloads the launcher backup its URL names into Downloads under a name not
     * already taken. Returns true only after the whole file has been written.
     */
    private boolean downloadLauncherBackupHomescreen() {
        try {
            if (cardFactory.isValid(homescreen) && homescreen.getLauncherBackup() != null && !homescreen.getLauncherBackup().isEmpty()) {
                // Example: ".../files/theme.zip" gives name "theme" and extension ".zip". A URL
                // with no dot after its last slash throws into the catch, and the method returns
                // false.
                String name = homescreen.getLauncherBackup().substring(homescreen.getLauncherBackup().lastIndexOf("/") + 1, homescreen.getLauncherBackup().lastIndexOf("."));
                String extension = homescreen.getLauncherBackup().substring(homescreen.getLauncherBackup().lastIndexOf("."));
                downloadPath = name + extension;

                // Number the file name until no download with that display name exists
                int i = 1;
                Cursor cursor = getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{downloadPath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        // Example: if theme.zip exists, theme(1).zip is tried, then theme(2).zip,
                        // until a query finds no row.
                        downloadPath = name + "(" + i + ")" + extension;

                        cursor.close();
                        cursor = getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{downloadPath}, null);

                        i++;

                    } while (cursor != null && cursor.moveToFirst());
                }

                if (cursor != null) {
                    cursor.close();
                }

                long currentTime = System.currentTimeMillis();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, downloadPath);
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, currentTime);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // The new row goes under Downloads, and its URI is kept in shareUri for the
                // notification.
                shareUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                OutputStream outputStream = getContentResolver().openOutputStream(shareUri);
                // The download count, cache and ad counters are updated only when the content could
                // actually be written; otherwise the method returns false.
                if (outputStream != null) {
                    InputStream inputStream = null;
                    try {
                        URL url = new URL(homescreen.getLauncherBackup());
                        URLConnection urlConnection = url.openConnection();
                        // The bytes are copied 1024 at a time from the URL connection into the
                        // MediaStore stream.
                        urlConnection.connect();

                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        byte[] bytes = new byte[1024];
                        int count;
                        while ((count = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, count);
                        }
                        outputStream.flush();
                    } finally {
                        // The nested finally closes the output stream even when closing the input
                        // throws.
                        try {
                            if (inputStream != null) inputStream.close();
                        } finally {
                            outputStream.close();
                        }
                    }

                    // The download count is raised on the local object and then saved through the
                    // cache, so the change shows up without reloading from the server.
                    int downloadCount = homescreen.getDownloadLauncherBackup() + 1;
                    homescreen.setDownloadLauncherBackup(downloadCount);

                    updateCacheDownloadLauncherBackup();

                    // Only non-premium users feed the ad counters. Each finished download clears
                    // skipNext and increments openUrlCounter, and the adsManager success callback
                    // resets that same counter.
                    if (!client.isPremium()) {
                        adPolicy.setSkipNext(false);
                        openUrlCounter.addOpenUrlCount();
                    }

                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_downloadlauncherbackuphomescreen", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }

    /**
     * Same window as the favorite total: the cached like total is applied only while younger than
     * insertremove_refresh.
     */
    private void initializeCacheInsertRemoveLike() {
        try {
            TimestampedPreferences cacheInsertRemoveHomescreenLike = cacheStore.getCardPrefs();
            if (cacheInsertRemoveHomescreenLike != null) {
                String json = cacheInsertRemoveHomescreenLike.getString3(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));
                long refresh_time = cacheInsertRemoveHomescreenLike.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));
                if (json != null && !json.isEmpty() && refresh_time > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)) {
                    applyLikeId(json);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Loads the first page of comments, replacing the list, and caches the raw answer.
     */
    private boolean loadCommentsFromServer(boolean swipe) {
        try {
            if (cardFactory.isValid(homescreen)) {

                int itemLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

                // Example: page size 20, 45 rows held and a forced load asks for 45, so a refresh
                // keeps the depth already loaded; with 15 rows it asks for 20.
                if (comments != null && comments.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && swipe) {
                    itemLimit = comments.size();
                }

                RequestBuilder addHomescreenCardComments = new RequestBuilder(this);
                addHomescreenCardComments.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentshomescreen"));
                addHomescreenCardComments.add(new RequestParam("homescreen", homescreen.getId()));
                addHomescreenCardComments.add(new RequestParam("limit", String.valueOf(itemLimit)));
                String json = apiClient.executeRequest(addHomescreenCardComments.build(), true);

                if (json != null && !json.isEmpty() && initializeCommentJsonArray(json)) {
                    updateCacheComment(json);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializecomment", e.getMessage(), 1, true, homescreenId);
        }
        return false;
    }

    /**
     * When the signed-in user is the author, that user is used at once and counted as fresh.
     * Otherwise the cached author is parsed when newer than userTask.
     */
    private void initializeCacheUser() {
        try {
            if (cardFactory.isSignedInUser(homescreen, author, session)) {
                author = userHelper.getSignInUser();
                authorCache.updateCache(author, System.currentTimeMillis(), false);
                userTask.setLastRefresh(System.currentTimeMillis());
                initializeUserLayout();
            } else {
                TimestampedPreferences cacheUser = authorCache.getUserCache();
                if (cacheUser != null) {
                    String json = cacheUser.getString3(getResources().getString(R.string.sharedpreferences_user_key));
                    long refresh_time = cacheUser.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));
                    if (json != null && !json.isEmpty() && refresh_time > userTask.getLastRefresh() && initializeUserJsonArray(json)) {
                        userTask.setLastRefresh(refresh_time);
                    }

                    initializeUserLayout();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_cacheuser", e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Loads the card, replaces homescreen with the parsed result, and caches the raw answer.
     */
    private boolean loadHomescreenFromServer() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder homescreenRequest = new RequestBuilder(this);
                homescreenRequest.add(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_homescreen"));
                homescreenRequest.add(new RequestParam("homescreen", homescreen.getId()));
                String json = apiClient.executeRequest(homescreenRequest.build(), true);

                if (json != null && !json.isEmpty()) {
                    if (initializeHomescreenJsonArray(json)) {
                        // initialized also stops initializeImageTransition's listener from setting
                        // the transition name later.
                        initialized = true;
                        updateCacheHomescreenCard(json);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreen", e.getMessage(), 1, false, homescreenId);
            return false;
        }
        return false;
    }

    /**
     * Wires every click, text and ad callback. It is called once from onCreate, after
     * initializeVariables has found the views.
     */
    private void initializeClicks() {
        try {
            // Start the postponed enter transition anyway if it has not started within five seconds
            mainHandler2.postDelayed(() -> {
                try {
                    if (!transitionStarted) {
                        startPostponedEnterTransition();
                        transitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "run", e.getMessage(), 0, true, homescreenId);
                }
            }, 5000);

            // Back always goes home through FinishUtility instead of the default back behavior.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(HomescreenCard.this);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handleOnBackPressed", e.getMessage(), 2, true, homescreenId);
                    }
                }
            });

            // A pull runs resumeThreads with swiperefresh true, so serverurl_force_refresh is the
            // staleness limit.
            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onRefresh", e.getMessage(), 2, true, homescreenId);
                }

            });

            avatarView.setOnClickListener(v -> {
                try {
                    Bundle bundle = null;

                    // A known author object is preferred and passed with its refresh time.
                    // Otherwise only the id from homescreen.getUser() is sent. In both cases that
                    // id doubles as the shared element name.
                    if (userHelper.hasId(author)) {
                        bundle = userHelper.putUserBundle(author, null, false);
                        bundle.putLong("refresh", userTask.getLastRefresh());

                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(HomescreenCard.this, avatarView, author.getUserId());

                        authorCache.updateCache(author, userTask.getLastRefresh(), false);
                    } else if (cardFactory.hasUser(homescreen)) {
                        bundle = new Bundle();
                        bundle.putString("id", homescreen.getUser());

                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(HomescreenCard.this, avatarView, homescreen.getUser());
                    }

                    if (bundle != null) {
                        pendingIntent = new Intent(HomescreenCard.this, AuthorActivity.class);
                        pendingIntent.putExtras(bundle);

                        // initializeOpenIntent may show an ad or a choice dialog before
                        // pendingIntent opens.
                        initializeOpenIntent();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            favoriteButton.setOnClickListener(v -> {
                try {
                    insertRemoveFavorite();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            likeButton.setOnClickListener(v -> {
                try {
                    insertRemoveLike();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }

            });

            cardImage.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen)) {

                        Bundle bundle = cardFactory.toBundle(homescreen);
                        bundle.putLong("refresh", homescreenCache.getLastRefresh());

                        // The card's analytics event is logged with requestParameters before the
                        // fullscreen screen opens.
                        requestParametersUtility.logEvent(requestParameters, bundle);

                        Intent intent = new Intent(HomescreenCard.this, HomescreenFullscreenActivity.class);
                        intent.putExtras(bundle);

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomescreenCard.this, cardView, homescreen.getId());

                        // pendingAction2 2 makes resumeThreads reload the cached wallpaper on
                        // return.
                        pendingAction2 = 2;
                        fullscreenLauncher.launch(intent, options);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            wallpaperTextView.setOnClickListener(v -> {
                try {
                    // && binds tighter than ||, so a valid wallpaper alone is enough. Without one,
                    // a valid homescreen with a non-empty wallpaper URL is required.
                    if (wallpaperValidator.isValidWallpaper(wallpaper) || cardFactory.isValid(homescreen) && homescreen.getWallpaperUrl() != null && !homescreen.getWallpaperUrl().isEmpty()) {
                        // pendingAction records which link started the flow: 1 wallpaper, 2
                        // launcher, 3 widget, 4 icons. The adsManager success callback reads
                        // it, and the value 5 there selects the launcher backup download instead
                        // of executeClick.
                        pendingAction = 1;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            launcherTextView.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getLauncherUrl() != null && !homescreen.getLauncherUrl().isEmpty()) {
                        pendingAction = 2;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            widgetTextView.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getWidgetUrl() != null && !homescreen.getWidgetUrl().isEmpty()) {
                        pendingAction = 3;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            iconsText.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getIconUrl() != null && !homescreen.getIconUrl().isEmpty()) {
                        pendingAction = 4;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            launcherBackupText.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getLauncherBackup() != null && !homescreen.getLauncherBackup().isEmpty()) {
                        showDownloadLauncherBackupDialog();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            likesText.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getLikeCount() > 0) {

                        Bundle bundle = null;

                        // A single like opens the liking user's profile instead of the likes list
                        if (homescreen.getLikeCount() == 1) {
                            // A user-liked homescreen with one like means the signed-in user is the
                            // liker, so that user is opened with the current time as refresh.
                            if (homescreen.isUserLike()) {
                                User signInUser = userHelper.getSignInUser();
                                bundle = userHelper.putUserBundle(signInUser, null, false);
                                bundle.putLong("refresh", System.currentTimeMillis());
                            } else if (userHelper.hasId(likeUser)) {
                                bundle = userHelper.putUserBundle(likeUser, null, false);
                                bundle.putLong("refresh", singleLikeTask.getLastRefresh());

                                // The liker is cached under its own id and nickname, with the time
                                // of the single-liker fetch.
                                UserCache cacheUser2Like = new UserCache(this, session, likeUser.getUserId(), likeUser.getCreativeNickname());
                                cacheUser2Like.updateCache(likeUser, singleLikeTask.getLastRefresh(), false);
                            }
                        }

                        if (bundle != null) {
                            pendingIntent = new Intent(HomescreenCard.this, AuthorActivity.class);
                            pendingIntent.putExtras(bundle);
                            transitionOptions = null;

                            initializeOpenIntent();
                        } else {
                            Bundle bundle2 = cardFactory.toBundle(homescreen);

                            Intent intent = new Intent(HomescreenCard.this, HomescreenLikesActivity.class);
                            intent.putExtras(bundle2);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }

            });

            optionButton.setOnClickListener(v -> {
                try {
                    // A previous options sheet is dismissed so only one is shown.
                    com.google.android.material.bottomsheet.BottomSheetDialogFragment previousBottomsheet = optionsBottomsheet;
                    if (previousBottomsheet != null) {
                        previousBottomsheet.dismiss();
                    }

                    optionsBottomsheet = new HomescreenCardBottomsheet();
                    optionsBottomsheet.show(getSupportFragmentManager(), "HomescreenCardBottomsheet");

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // The returned value is kept for findTokenStart.
                        cardPosition = mentionTokenizer.updateSuggestions(commentInput, cardPosition, tagList, mentionNicknames);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onTextChanged", e.getMessage(), 0, false, homescreenId);
                    }
                }

                @Override
                public void afterTextChanged(Editable charSequence) {
                }
            });

            // The tokenizer delegates to mentionTokenizer. If that throws, it falls back to the
            // text end, the cursor, or the unchanged text.
            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenEnd(CharSequence charSequence, int cursor) {
                    try {
                        return mentionTokenizer.findTokenEnd(charSequence, cursor);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "findTokenEnd", e.getMessage(), 0, true, homescreenId);
                    }
                    return charSequence.length();
                }

                @Override
                public int findTokenStart(CharSequence charSequence, int cursor) {
                    try {
                        return mentionTokenizer.findTokenStart(charSequence, cursor, cardPosition);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "findTokenStart", e.getMessage(), 0, true, homescreenId);
                    }
                    return cursor;
                }

                @Override
                public CharSequence terminateToken(CharSequence charSequence) {
                    try {
                        return mentionTokenizer.appendTokenTerminator(charSequence);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "terminateToken", e.getMessage(), 0, true, homescreenId);
                    }
                    return charSequence;
                }
            });

            replyButton.setOnClickListener(v -> {
                try {
                    checkInsertComment();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            // Either ad success sends both start traces and destroys both ad objects. This one
            // resets the counter raised by downloads; the other resets adCounter and then
            // opens the pending intent.
            adsManager.setCallback(() -> {
                try {
                    adsManager.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    adPolicy.recordShow();
                    openUrlCounter.reset();
                    adsManager.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();

                    // pendingAction 5 means the ad was shown for a launcher backup download.
                    if (pendingAction == 5) {
                        downloadLauncherBackup();
                    } else {
                        executeClick();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "success", e.getMessage(), 2, true, homescreenId);
                }
            });

            interstitialAds.setCallback(() -> {
                try {
                    adsManager.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    adPolicy.recordShow();
                    adCounter.reset();
                    adsManager.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();
                    // This ad was offered by initializeOpenIntent, so pendingIntent opens after
                    // it.
                    openIntent();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "success", e.getMessage(), 2, true, homescreenId);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_click", e.getMessage(), 0, true, homescreenId);
        }
    }

    /**
     * Fetches the comment count and caches the raw answer once it parses.
     */
    private boolean checkCommentsFromServer() {
        try {
            if (cardFactory.isValid(homescreen)) {

                RequestBuilder commentCountRequest = new RequestBuilder(this);
                commentCountRequest.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/check_commentshomescreen"));
                commentCountRequest.add(new RequestParam("homescreen", homescreen.getId()));
                String json = apiClient.executeRequest(commentCountRequest.build(), true);

                if (json != null && !json.isEmpty() && initializeHomescreenCommentsInt(json)) {
                    updateCacheComments(json);

                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreencomments", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    /**
     * Replaces comments with a new list built from the whole array. Entries are added without an
     * isValid check, unlike loadMoreComments.
     */
    private boolean initializeCommentJsonArray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                comments = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject comment = jsonArray.getJSONObject(i);
                    Comment comment2 = commentConverter.fromJson(comment, session, "homescreen");

                    comments.add(comment2);
                }

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_commentjsonarray", e.getMessage(), 1, true, homescreenId);
        }
        return false;
    }

    private boolean loadLikesFromServer() {
        // Fetches the like count, caches the raw answer, and sets likeUser locally when the one
        // liker is the signed-in user.
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder likesRequest = new RequestBuilder(this);
                likesRequest.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeshomescreen"));
                likesRequest.add(new RequestParam("homescreen", homescreen.getId()));
                String json = apiClient.executeRequest(likesRequest.build(), true);

                if (json != null && !json.isEmpty() && initializeHomescreenLikeCount(json)) {
                    updateCacheLikesString(json);

                    // Exactly one like on a user-liked homescreen belongs to the signed-in user, so
                    // that user is stored as the single liker for the likes-text tap.
                    if (homescreen.getLikeCount() == 1 && homescreen.isUserLike()) {
                        likeUser = userHelper.getSignInUser();
                        updateCacheLikeSingle();
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreenlikes", e.getMessage(), 1, false, homescreenId);
            return false;
        }
        return false;
    }
    /**
     * Guard of the like count load run by initializeLikesRunnable on likesThread.
     */
    private RefreshState likeTask;
    private RefreshState likeSingleTask;

    private Thread likeCountThread;
    /**
     * Guard of the author load run by userInitRunnable on userThread.
     */
    private RefreshState userTask;
    /**
     * Recreated by each initializeCommentLayout. runLoadMoreComments notifies whichever instance
     * is current.
     */
    private HomescreenCardCommentAdapter commentAdapter;
    private ClsTraceComment commentLimit;

    /**
     * Each call builds a new adapter over comments, saving and restoring the layout manager's
     * state around the swap so the scroll position survives.
     */
    private void initializeCommentLayout() {
        try {
            refreshLayout.setRefreshing(false);

            if (comments!=null && !comments.isEmpty()) {
                commentsRecycler.setVisibility(View.VISIBLE);
                Parcelable recyclerViewState = null;
                // The state is read before setAdapter replaces the adapter.
                if (commentsRecycler.getLayoutManager()!=null)
                    recyclerViewState = commentsRecycler.getLayoutManager().onSaveInstanceState();
                commentAdapter = new HomescreenCardCommentAdapter(comments, HomescreenCard.this);
                commentsRecycler.setAdapter(commentAdapter);
                if (recyclerViewState!=null)
                    commentsRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                if (loaded) {
                    // The 100 ms delay lets the new rows lay out before scrolling to the bottom.
                    scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN),100);
                    loaded = false;
                }
            } else {
                // An empty list still gets an empty adapter, and the list is hidden but keeps its
                // space.
                HomescreenCardCommentAdapter emptyAdapter = new HomescreenCardCommentAdapter(new ArrayList(), HomescreenCard.this);
                commentsRecycler.setAdapter(emptyAdapter);
                commentsRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_commentlayout",e.getMessage(),0,true,homescreenId);
        }
    }

    /**
     * Returns true when nothing further is needed. That is either a single liker was fetched,
     * parsed and cached, or the count/flag state means no single liker applies, and likeUser is
     * cleared. The cache is written only after parsing succeeds, so a bad response never
     * overwrites it.
     */
    private boolean runInitializeHomescreenLikeSingle() {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (homescreen.getLikeCount()==1 && !homescreen.isUserLike()) {

                    RequestBuilder request = new RequestBuilder(this);
                    request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserhomescreen"));
                    request.addParam(new RequestParam("homescreen", homescreen.getId()));
                    // Only one liker is requested; this branch runs only when getLikeCount() is
                    // exactly 1.
                    request.addParam(new RequestParam("limit", String.valueOf(1)));
                    String response = apiClient.executeRequest(request.getBody(),true);

                    if (response!=null && !response.isEmpty() && initializeHomescreenLikeSingle(response)) {
                        updateCacheLikeSingleString(response);
                        return true;
                    }
                } else {
                    likeUser = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenlikesingle",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Caches the raw favorite answer only after initializeFavoriteInt accepted it.
     */
    private boolean runInitializeHomescreenUserFavorite() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getId()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeFavoriteInt(response)) {
                    updateCacheUserFavoriteString(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenuserfavorite",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * A non-number throws and is logged, leaving the count unchanged.
     */
    private void initializeDownloadLauncherBackupHomescreenInt(String response) {
        try {
            if (cardFactory.isValid(homescreen) && response!=null && !response.isEmpty()) {
                int responseInt = Integer.parseInt(response);
                homescreen.setDownloadLauncherBackup(responseInt);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_downloadlauncherbackuphomescreenint",e.getMessage(),1,false,homescreenId);
        }
    }

    /**
     * Caches the raw like answer only after initializeLikeInt accepted it.
     */
    private boolean runInitializeHomescreenUserLike() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getId()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeLikeInt(response)) {
                    updateCachedUserLike(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenuserlike",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * The request id is wallpaper.getId(). It returns false whenever the validator rejects the
     * current wallpaper.
     */
    private boolean runInitializeHomescreenWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_wallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeWallpaperJson(response)) {
                    updateCachedWallpaper(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenwallpaper",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Draws the card with the data already held, rebuilds every per-card state, loads each cache
     * and starts the view update. States must be new before the cache loaders compare against
     * them.
     */
    private void initializeHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {

                initializeHomescreenLayout();
                initializeUserLayout();
                initializeLikeLayout();
                initializeWallpaperLayout();

                initializeCommentLayout();
                // Every card cache read below goes through this store, keyed by the homescreen id.
                cacheStore = new HomescreenCardCache(HomescreenCard.this,homescreen.getId(),session);

                wallpaperCache = null;

                wallpaper = null;

                loadThread = null;
                wallpaperTask = new RefreshState();
                contentThread = null;
                favoriteTask = new RefreshState();
                favoriteThread = null;
                favoriteActionTask = new RefreshState();
                favoriteActionThread = null;
                insertLikeTask = new RefreshState();
                commentsFetchThread = null;
                userLikeTask = new RefreshState();
                commentsCache = new RefreshState();
                likeThread = null;
                likeTask = new RefreshState();
                likeUser = null;
                likeSingleThread = null;
                likeSingleTask = new RefreshState();
                likeCountThread = null;
                singleLikeTask = new RefreshState();

                // Runs first because the wallpaper id and counts read after it come from the card
                // it may load.
                initializeCacheHomescreen();
                initializeWallpaperVars(false);
                loadCachedWallpaper();
                loadCachedUserLike();
                loadCachedUserFavorite();
                loadCachedLikeSingle();
                loadCachedUserView();
                initializeCacheDownloadLauncherBackup();
                loadCachedLikes();
                loadCachedComments();
                loadCachedInsertRemoveFavorite();

                // The author is rebuilt for this card, from the signed-in user or the cache, by
                // initializeCacheUser.
                author = null;

                // The user cache is keyed by homescreen.getUser(), the same value
                // runInitializeUser sends as "id".
                authorCache = new UserCache(HomescreenCard.this,session,homescreen.getUser(),null);
                userThread = null;
                userTask = new RefreshState();
                initializeCacheUser();

                commentAdapter = null;
                comments = null;

                commentLoadThread = null;
                commentCache = new RefreshState();
                commentMoreThread = null;
                commentLoaderState = new LoadMoreState();
                initializeCacheComment();

                insertCommentThread = null;
                insertCommentLock = new RefreshState();
                commentRemovalThread = null;
                // Built after initializeCacheUser and initializeCacheComment, so it starts from
                // the loaded author and comments.
                mentionNicknames = new FollowingNicknameManager(this, author, comments);

                refreshThread = null;
                viewsTask = new RefreshState();

                approvedHomescreen = null;
                approveHomescreenThread = null;

                approvedWallpaper = null;
                categoryTextView = null;
                categoryColorizer = null;
                approveWallpaperThread = null;

                pendingCommentThread = null;

                pendingAction = 0;
                shareFilePath = "";
                downloadPath = "";
                shareUri = null;

                backupThread = null;
                externalShareThread = null;
                pendingIntent = null;
                transitionOptions = null;
                pendingAction2 = 0;

                // Runs last, after loadCachedUserView may have marked the card as already viewed.
                updateHomescreenViews();
            } else
                FinishUtility.finishToHome(HomescreenCard.this);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreen",e.getMessage(),0,true,homescreenId);
        }
    }

    /**
     * Returns true without a request when the signed-in user is the author.
     */
    private boolean runInitializeUser() {
        try {
            if (cardFactory.isSignedInUser(homescreen,author,session)) {
                author = userHelper.getSignInUser();
                authorCache.updateCache(author,System.currentTimeMillis(),false);
                return true;
            } else if (cardFactory.hasUser(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_user"));
                request.addParam(new RequestParam("id", homescreen.getUser()));
                request.addParam(new RequestParam("creativenickname", ""));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeUserJsonArray(response)) {
                    updateCachedUser(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializeuser",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Accepts the count only after isSuccessCode; a parse error is logged and gives false.
     */
    private boolean initializeHomescreenCommentsInt(String response) {
        try{
            if (cardFactory.isValid(homescreen)) {
                if (response!=null && !response.isEmpty()) {
                    boolean valid = apiClient.isSuccessCode(response);
                    if (valid) {
                        int responseInt = Integer.parseInt(response);
                        homescreen.setCommentCount(responseInt);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreencommentsint",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Builds the comment locally and posts it. Only a success response appends it to comments and
     * updates the caches, the count, and the trace and duplicate records.
     */
    private boolean runInsertComment() {
        try {
            // Cleared first so hasNotFoundNickname reflects only this attempt.
            mentionNicknames.clearNotFoundNickname();
            if (cardFactory.isValid(homescreen) && cardFactory.hasUser(homescreen) && traceComment.initialize_tracecomment()) {
                String text = commentInput.getText().toString().trim();
                // A false checkDuplicate result stops here. The handler later asks
                // duplicateComments.isDuplicate to choose the dialog.
                boolean valid = duplicateComments.checkDuplicate(text);
                if (valid) {
                    ArrayList tags = colorizeCharsUtility.get_listmentions(commentColorizer);
                    String mentionParam = mentionNicknames.getMentions(tags);

                    if (!mentionNicknames.hasNotFoundNickname()) {
                        // The id is a fresh insert id behind the approved-comment prefix, made on
                        // the device before sending.
                        int commentId = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(commentId)) {
                            User authorizationUser = userHelper.getSignInUser();

                            Comment insertComment = new Comment(this,session);
                            insertComment.setId(getResources().getString(R.string.commenttype_approved) + commentId);
                            insertComment.setAuthor(authorizationUser);
                            insertComment.setParentId(homescreen.getId());
                            insertComment.setDatetime(TimeFormatter.formatDatetime(System.currentTimeMillis()));
                            insertComment.setText(text);

                            String tagParam = colorizeCharsUtility.get_tags(commentColorizer);

                            RequestBuilder request = new RequestBuilder(this);
                            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commenthomescreen"));
                            request.addParam(new RequestParam("comment", insertComment.getId()));
                            request.addParam(new RequestParam("homescreen", homescreen.getId()));
                            request.addParam(new RequestParam("homescreenuser", homescreen.getUser()));
                            request.addParam(new RequestParam("text", insertComment.getText()));
                            request.addParam(new RequestParam("tags", tagParam));
                            request.addParam(new RequestParam("mentions", mentionParam));
                            String response = apiClient.executeRequest(request.getBody(),true);

                            if (response!=null && !response.isEmpty()) {
                                boolean responseResult = apiClient.isSuccessResponse(response);
                                if (responseResult) {
                                    if (comments==null)
                                        comments = new ArrayList();
                                    // The new comment goes to the end of the list, which is why
                                    // insertCommentHandler scrolls down.
                                    comments.add(insertComment);
                                    updateCacheComment();

                                    int commentCount = homescreen.getCommentCount() + 1;
                                    homescreen.setCommentCount(commentCount);
                                    updateCacheComments();

                                    traceComment.add_tracecomment();
                                    duplicateComments.addComment(insertComment);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_insertcomment",e.getMessage(),2,false,homescreenId);
        }
        return false;
    }

    /**
     * fromJson receives the first array element with the current homescreen, and its result
     * becomes homescreen.
     */
    private boolean initializeHomescreenJsonArray(String response) {
        try {
            if (response!=null && !response.isEmpty()) {
                JSONArray responseArray = new JSONArray(response);
                JSONObject responseJsonObject = responseArray.getJSONObject(0);
                homescreen = cardFactory.fromJson(responseJsonObject,homescreen);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreenjsonarray",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Sends the insert. On success it sets the local favorite, rewrites its cache key, copies that
     * timestamp into homescreenTimestamp2, and counts the action.
     */
    private boolean runInsertHomescreenUserFavorite() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(HomescreenCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getId()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty()) {
                    boolean responseBoolean = apiClient.isSuccessResponse(response);
                    if (responseBoolean) {
                        homescreen.setUserFavorite(true);
                        updateCacheUserFavorite();

                        TimestampedPreferences cardPreferences = cacheStore.getCardPrefs();
                        if (cardPreferences!=null) {
                            long timestamp = cardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                            homescreenTimestamp2.setLastFavoriteRefresh(timestamp);
                        }

                        int insertRemoveFavoriteCount = homescreen.getInsertRemoveFavorite() + 1;
                        homescreen.setInsertRemoveFavorite(insertRemoveFavoriteCount);

                        updateCachedInsertRemoveUserFavorite();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_inserthomescreenuserfavorite",e.getMessage(),2,false,homescreenId);
        }
        return false;
    }

    /**
     * Decides how pendingIntent opens: at once for premium users or when no ad is asked for. With
     * a ready ad, a dialog offers the ad or a purchase; a due interstitial is shown; otherwise it
     * opens directly.
     */
    public void initializeOpenIntent() {
        try {
            if (client.isPremium()) {
                openIntent();
            } else if (!adPolicy.shouldShow() && (adPolicy.isSkipNext() || !adCounter.isLimitReached())) {
                openIntent();
            } else if (interstitialAds.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                // offer a rewarded video or the premium purchase before opening
                AlertDialog.Builder builder = new AlertDialog.Builder(HomescreenCard.this,R.style.CustomAlertDialog);
                final AlertDialog dialog = builder.create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater!=null) {
                    View dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button cancelButton = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button watchButton = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button buyButton = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                    cancelButton.setOnClickListener(v -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });
                    watchButton.setOnClickListener(v -> {
                        try {
                            // Watching the ad leads to interstitialAds' success callback, which
                            // opens pendingIntent.
                            interstitialAds.showInterstitialRewarded();
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });
                    buyButton.setOnClickListener(v -> {
                        try {
                            startActivity(new Intent(HomescreenCard.this, InAppBillingActivity.class));
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });

                    dialog.setView(dialogView);
                    dialog.show();
                }
            } else if (adCounter.isInterstitialDue()) {
                interstitialAds.showInterstitialRewarded();
            } else
                openIntent();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_openintent",e.getMessage(),2,true,homescreenId);
        }
    }

    /**
     * Serializes the whole current list, so the cache matches the list after a local add or
     * removal.
     */
    public void updateCacheComment() {
        try {
            if (comments!=null) {
                TimestampedPreferences cardPreferences = cacheStore.getCommentPrefs();
                if (cardPreferences!=null) {
                    JSONArray responseArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        Comment comment = (Comment)comments.get(i);
                        JSONObject responseJsonObject = commentConverter.toJson(comment, "homescreen");
                        responseArray.put(responseJsonObject);
                    }
                    cardPreferences.putString(getResources().getString(R.string.sharedpreferences_commenthomescreen_key),responseArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","update_cachecomment",e.getMessage(),1,false,homescreenId);
        }
    }

    /**
     * Asks for confirmation before removeComment. The position and comment come from the caller.
     */
    public void initializeRemoveComment(int position, Comment comment) {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;
                if (settings.isDarkMode())
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog_Dark);
                else
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog);
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),(dialog, id) -> {
                    try {
                        removeComment(position, comment.getId());
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),(dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_removecomment",e.getMessage(),2,true,homescreenId);
        }
    }

    public void copyLinkHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard!=null) {
                    String url = "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getId();
                    ClipData clip = ClipData.newPlainText(this.getResources().getString(R.string.app_name),url);
                    clipboard.setPrimaryClip(clip);
                    if (BinaryUtility.isZeroOrOne(homescreenId))
                        Toast.makeText(this,this.getResources().getString(R.string.link_copied),Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "copy_linkhomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void initializeRemoveHomescreen() {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;
                if (settings.isDarkMode())
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog_Dark);
                else
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog);
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),(dialog, id) -> {
                    try {
                        removeHomescreen();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),(dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_removehomescreen",e.getMessage(),2,true,homescreenId);
        }
    }

    /**
     * Copies the comment's text; the toast is gated on homescreenId.
     */
    public void copyTextComment(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard!=null) {
                ClipData clip = ClipData.newPlainText(this.getResources().getString(R.string.app_name),comment.getText());
                clipboard.setPrimaryClip(clip);
                if (BinaryUtility.isZeroOrOne(homescreenId))
                    Toast.makeText(this,this.getResources().getString(R.string.text_copied),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","copy_textcomment",e.getMessage(),2,true,homescreenId);
        }
    }
    private RefreshState commentsRequest;

    /**
     * Deletes the previous export, marks the pending action as share and either starts the export
     * or asks for permission.
     */
    public void initializeShareExternal() {
        try {
            deleteShareExternal();
            // Any value other than 5 makes onRequestPermissionsResult come back here once
            // permission is granted.
            pendingAction = 6;
            shareFilePath = "";
            shareUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                if (cardFactory.isValid(homescreen)) {
                    shareExternal();
                }
            } else {
                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_shareexternalhomescreen", e.getMessage(),2, true, homescreenId);
        }
    }

    /**
     * Copies the card's text; a valid card is required.
     */
    public void copyText() {
        try {
            if (cardFactory.isValid(homescreen)) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), homescreen.getText());
                    clipboardManager.setPrimaryClip(clipData);
                    if (BinaryUtility.isZeroOrOne(homescreenId)) {
                        Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "copy_texthomescreen", e.getMessage(),2, true, homescreenId);
        }
    }

    /**
     * Opens the upload screen with the card and author. pendingAction2 1 makes resumeThreads
     * reload the card cache and wallpaper on return.
     */
    public void editHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                Bundle cardBundle = cardFactory.toBundle(homescreen);
                Bundle extensionBundle = userHelper.putUserBundle(author, cardBundle, true);

                Intent intent = new Intent(this, HomescreenUploadActivity.class);
                intent.putExtras(extensionBundle);

                ActivityOptions optionsHelper = ActivityOptions.makeSceneTransitionAnimation(this, cardView, homescreen.getId());
                this.pendingAction2 = 1;

                startActivity(intent, optionsHelper.toBundle());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "edit_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Pages only when neither the paging state nor the full list load is loading and the paging
     * state is stale or something changed since it was stamped.
     */
    public void loadMoreComments() {
        try {
            if (!commentLoaderState.getRefreshState().isLoading() && !commentCache.isLoading() &&
                    (System.currentTimeMillis() - commentLoaderState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                            homescreenTimestamp2.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            commentTimestamp.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            userTimestamp.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            userTimestamp.getLastBlockedRefresh() > commentLoaderState.getRefreshState().getLastRefresh())) {
                if (!commentLoaderState.isLoading() && !commentLoaderState.isStopped()) {
                    ThreadHelper.startThread(this, commentLoadThread, commentInitHandler, commentCache);
                    ThreadHelper.startThread(this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());
                    commentMoreThread = new Thread(loadMoreCommentRunnable);
                    // Marked running before start, so a second call made before the thread runs
                    // sees it.
                    commentLoaderState.getRefreshState().setRunning(true);
                    commentMoreThread.start();
                } else {
                    // A call while paging is busy or stopped clears the stopped flag, so a later
                    // call can page again.
                    commentLoaderState.setStopped(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "loadmore_comment", e.getMessage(),0, true, homescreenId);
        }
    }

    /**
     * Confirms, then calls approveHomescreen; the dialog shows only while homescreenId passes the
     * check.
     */
    public void initializeApprove() {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder alertDialog;
                if (settings.isDarkMode()) {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                alertDialog.setTitle(getResources().getString(R.string.approve));
                alertDialog.setMessage(getResources().getString(R.string.approve_message));

                alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        approveHomescreen();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });

                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_approvehomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Opens pendingIntent with the stored transition when it has one.
     */
    public void openIntent() {
        try {
            if (pendingIntent != null) {
                if (transitionOptions != null && transitionOptions.toBundle() != null) {
                    this.startActivity(pendingIntent, transitionOptions.toBundle());
                } else {
                    this.startActivity(pendingIntent);
                }

                if (!client.isPremium()) {
                    adPolicy.setSkipNext(false);
                    // Non-premium opens clear skipNext and feed adCounter.
                    adCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "open_intent", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void replyComment(Comment comment) {
        try {
            // The text is set only so commentColorizer can list its mentions; the field is cleared
            // right after.
            commentInput.setText(comment.getText());
            ArrayList<String> additionalNicknames = colorizeCharsUtility.get_listmentions(commentColorizer);

            commentInput.setText("");
            additionalNicknames.add(comment.getAuthor().getCreativeNickname());

            Set<String> providerNicknames = new HashSet<>(additionalNicknames);
            ArrayList<String> finalNicknames = new ArrayList<>(providerNicknames);

            StringBuilder nicknames = new StringBuilder();
            for (String creativeNickname : finalNicknames) {
                // The signed-in user's own nickname is left out, compared without regard to case.
                if (!session.isSignedIn() || (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(creativeNickname))) {
                    nicknames.append("@" + creativeNickname + " ");
                }
            }

            commentInput.setText(nicknames);
            commentInput.setSelection(commentInput.getText().length(), commentInput.getText().length());
            mentionTokenizer.refocus(commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "reply_comment", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Opens a mail intent with links to the card and the comment's author, plus the comment text.
     */
    public void reportComment(Comment comment) {
        try {
            if (cardFactory.isValid(homescreen)) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Comment";
                String message = "Homescreen: " + "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getId() + "\n" +
                        "Comment User: " + "https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor().getId() + "\n" +
                        "Comment Text: " + comment.getText() + "\n\n\n";

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "report_comment", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Opens a mail intent with the card link, only for approved cards.
     */
    public void reportHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (homescreen.isApproved()) {
                    String subject = getResources().getString(R.string.app_name) + " - " + "Report Homescreen";
                    String message = "homescreen: " + "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getId() + "\n\n\n";

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "report_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Sets the theme and layout, keeps the keyboard hidden, then sets up fields before listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // ThemeUtility receives the layout id, and findViewById in initializeVariables depends
            // on it having set the content.
            ThemeUtility.setTheme(this, R.layout.homescreen_card);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initializeVariables();
            initializeClicks();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onCreate", e.getMessage(),0, true, homescreenId);
        }
    }

    /**
     * Releases the delayed transition callback, all workers, the exported share image and the
     * helpers.
     */
    @Override
    public void onDestroy() {
        try {
            // homescreenId 2 marks the screen as destroyed before cleanup, so gated dialogs and
            // toasts stop appearing.
            homescreenId = 2;
            if (mainHandler2 != null) {
                mainHandler2.removeCallbacksAndMessages(null);
                mainHandler2 = null;
            }

            destroyThreads();
            deleteShareExternal();

            session.destroy();
            notificationHelper.destroy();
            traceComment.destroy();
            duplicateComments.destroy();
            tagList.destroy();
            mentionNicknames.destroy();
            maintenanceCheck.destroy();
            versionCheck.destroy();
            signatureCheck.destroy();
            banCheck.destroy();
            adsManager.destroy();
            interstitialAds.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onDestroy", e.getMessage(),0, true, homescreenId);
        }
        super.onDestroy();
    }

    /**
     * Pauses both banners.
     */
    @Override
    public void onPause() {
        try {
            this.homescreenId = 1;
            adsManager.pauseBanner();
            interstitialAds.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onPause", e.getMessage(),0, true, homescreenId);
        }
        super.onPause();
    }

    /**
     * With write permission granted, the requested action is retried: 5 downloads, anything else
     * shares.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionUtility.canWriteStorage(this)) {
                    if (pendingAction == 5) { // Download
                        initializeDownloadLauncher();
                    } else {
                        initializeShareExternal();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onRequestPermissionsResult", e.getMessage(),0, true, homescreenId);
        }
    }

    public void surtic() {

    }

    /**
     * homescreenId 0 marks the screen as in front before resumeThreads checks for stale data.
     */
    @Override
    public void onResume() {
        try {
            this.homescreenId = 0;
            adsManager.resume();
            interstitialAds.resume();
            resumeThreads(false);
            tagList.resume();
            maintenanceCheck.resume();
            signatureCheck.resume();
            banCheck.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onResume", e.getMessage(),0, true, homescreenId);
        }
        super.onResume();
    }

    /**
     * Marks the screen as started.
     */
    @Override
    public void onStart() {
        try {
            this.homescreenId = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onStart", e.getMessage(),0, true, homescreenId);
        }
        super.onStart();
    }

    /**
     * Marks the screen as not in front.
     */
    @Override
    public void onStop() {
        try {
            this.homescreenId = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onStop", e.getMessage(),0, true, homescreenId);
        }
        super.onStop();
    }

    /**
     * Checks permission, the download limit and the ad rules before downloadLauncherBackup starts
     * the download.
     */
    public void initializeDownloadLauncher() {
        try {
            pendingAction = 5; // Download
            shareFilePath = "";
            downloadPath = "";
            shareUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                // Download needs a valid card and a non-empty launcher backup. A null or empty
                // launcher backup makes the call do nothing.
                if (cardFactory.isValid(homescreen) && homescreen.getLauncherBackup() != null && !homescreen.getLauncherBackup().isEmpty()) {
                    // Example: with setdownload_limit 3, a card whose download count is 3 shows
                    // the limit dialog to non-admins.
                    if (homescreen.getDownloadLauncherBackup() >= getResources().getInteger(R.integer.setdownload_limit) && !session.isAdmin()) {
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            AlertDialog.Builder alertDialog;
                            if (settings.isDarkMode()) {
                                alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                            } else {
                                alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                            }
                            alertDialog.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                            alertDialog.setMessage(getResources().getString(R.string.setdownloadduplicate_message));
                            alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                }
                            });
                            alertDialog.show();
                        }
                    } else {
                        if (client.isPremium()) {
                            downloadLauncherBackup();
                        } else {
                            // No ad is needed when the policy does not ask and either skipNext is
                            // set or openUrlCounter does not ask.
                            if (!adPolicy.shouldShow() && (adPolicy.isSkipNext() || !openUrlCounter.shouldShow())) {
                                downloadLauncherBackup();
                            } else if (adsManager.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (inflater != null) {
                                    View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                    Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                                    Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                                    Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                                    cancelButton.setOnClickListener((View v) -> {
                                        try {
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    watchButton.setOnClickListener((View v) -> {
                                        try {
                                            adsManager.showInterstitialRewarded();
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    buyButton.setOnClickListener((View v) -> {
                                        try {
                                            this.startActivity(new Intent(this, InAppBillingActivity.class));
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    alertDialog.setView(view);
                                    alertDialog.show();
                                }
                            } else {
                                // When openUrlCounter.isShowLimitExceeded() holds, only the stop
                                // trace is sent and nothing downloads.
                                if (openUrlCounter.isShowLimitExceeded()) {
                                    adsManager.sendTraceAdsStop();
                                } else {
                                    downloadLauncherBackup();
                                }
                            }
                        }
                    }
                }
            } else {
                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_downloadlauncherbackuphomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Same ad gate as initializeDownloadLauncher, ending in executeClick instead of the download.
     */
    public void executeClick2() {
        try {
            if (client.isPremium()) {
                executeClick();
            } else {
                if (!adPolicy.shouldShow() && (adPolicy.isSkipNext() || !openUrlCounter.shouldShow())) {
                    executeClick();
                } else if (adsManager.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancelButton.setOnClickListener((View v) -> {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        watchButton.setOnClickListener((View v) -> {
                            try {
                                adsManager.showInterstitialRewarded();
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        buyButton.setOnClickListener((View v) -> {
                            try {
                                this.startActivity(new Intent(this, InAppBillingActivity.class));
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        alertDialog.setView(view);
                        alertDialog.show();
                    }
                } else {
                    if (openUrlCounter.isShowLimitExceeded()) {
                        adsManager.sendTraceAdsStop();
                    } else {
                        executeClick();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_executeclick", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Starts removeHomescreenRunnable; removeHomescreenHandler closes the dialog.
     */
    public void removeHomescreen() {
        try {
            if (ActivityStatus.isRunning(activityStatus)) {
                progressIndicator.show();
            }
            ThreadHelper.stopThread(HomescreenCard.this, removeThread, removeHomescreenHandler, null);

            removeThread = new Thread(removeHomescreenRunnable);
            removeThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "remove_homescreen", e.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Prepares approvedHomescreen, and approvedWallpaper when the wallpaper is still pending,
     * under new ids, then sends one approval request. On success a cache entry for the approved
     * card is created.
     */
    private boolean approveHomescreen2() {
        try {
            mentionNicknames.clearNotFoundNickname();
            // Both are cleared first, so a failed attempt leaves no copy for the handler to use.
            approvedHomescreen = null;
            approvedWallpaper = null;

            if (cardFactory.isValid(homescreen)) {
                if (cardFactory.hasUser(homescreen) && userHelper.hasId(author)) {
                    ArrayList mentionItems = colorizeCharsUtility.get_listmentions(homescreenTextColorizer);
                    String mentions = mentionNicknames.getMentions(mentionItems);
                    if (!mentionNicknames.hasNotFoundNickname()) {
                        int approveId = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(approveId)) {
                            approvedHomescreen = homescreen.clone();
                            approvedHomescreen.setId(getResources().getString(R.string.homescreentype_approved) + approveId);
                            // The new id replaces the old one inside the url and backup path.
                            // Example: id "p5" with url ".../p5.jpg" and new id "a9" gives
                            // ".../a9.jpg".
                            approvedHomescreen.setUrl(homescreen.getUrl().replace(homescreen.getId(), approvedHomescreen.getId()));
                            approvedHomescreen.setLauncherBackup(homescreen.getLauncherBackup().replace(homescreen.getId(), approvedHomescreen.getId()));

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date date = new Date(System.currentTimeMillis());
                            String currentDateTime = sdf.format(date);
                            approvedHomescreen.setDate(currentDateTime);
                            String approvedWallpaperId = "";

                            String oldWallpaperUser;
                            if (wallpaperValidator.isValid(wallpaper)) {
                                if (wallpaper.isToBeApproved()) {
                                    // The wallpaper gets the next insert id: with approveId 500
                                    // the card uses 500 and the wallpaper 501, each behind its own
                                    // prefix.
                                    approvedWallpaperId = getResources().getString(R.string.wallpapertype_user) + (approveId + 1);
                                    approvedHomescreen.setWallpaperId(approvedWallpaperId);
                                    approvedWallpaper = wallpaper.clone();
                                    approvedWallpaper.setId(approvedWallpaperId);
                                    approvedWallpaper.setUrl(wallpaper.getUrl().replace(wallpaper.getId(), approvedWallpaper.getId()));
                                    approvedWallpaper.setThumb(wallpaper.getThumb().replace(wallpaper.getId(), approvedWallpaper.getId()));
                                    approvedWallpaper.setDate(currentDateTime);
                                }
                                oldWallpaperUser = wallpaper.getCreator();
                            } else {
                                oldWallpaperUser = "";
                            }

                            Resources resources = getResources();

                            RequestBuilder requestBuilder = new RequestBuilder(HomescreenCard.this);
                            requestBuilder.addParam(new RequestParam(resources.getString(R.string.httpbody_request), "homescreen/approve_homescreen"));
                            requestBuilder.addParam(new RequestParam("homescreen", homescreen.getId()));
                            requestBuilder.addParam(new RequestParam("url", homescreen.getUrl()));
                            requestBuilder.addParam(new RequestParam("wallpaperid", homescreen.getWallpaperId()));
                            requestBuilder.addParam(new RequestParam("launcherbackup", homescreen.getLauncherBackup()));
                            requestBuilder.addParam(new RequestParam("newhomescreen", approvedHomescreen.getId()));
                            requestBuilder.addParam(new RequestParam("newurl", approvedHomescreen.getUrl()));
                            requestBuilder.addParam(new RequestParam("newwallpaperid", approvedWallpaperId));
                            requestBuilder.addParam(new RequestParam("newlauncherbackup", approvedHomescreen.getLauncherBackup()));
                            requestBuilder.addParam(new RequestParam("homescreenuser", approvedHomescreen.getUser()));
                            requestBuilder.addParam(new RequestParam("homescreenuserdisplayname", userHelper.getDisplayName(author)));
                            requestBuilder.addParam(new RequestParam("homescreenuserphoto", userHelper.getPhoto(author)));
                            requestBuilder.addParam(new RequestParam("text", approvedHomescreen.getText()));
                            requestBuilder.addParam(new RequestParam("tags", approvedHomescreen.getTags()));
                            requestBuilder.addParam(new RequestParam("mentions", mentions));
                            // Sends the old wallpaper's creator, or an empty string when there is
                            // no valid wallpaper.
                            requestBuilder.addParam(new RequestParam("wallpaperuser", oldWallpaperUser));

                            String responseString = apiClient.executeRequest(requestBuilder.getBody(), true);

                            if (responseString != null && !responseString.isEmpty()) {
                                if (apiClient.isSuccessResponse(responseString)) {
                                    // The approved card's cache is created only after a success
                                    // response.
                                    cacheStore.createCache(approvedHomescreen);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "run_approvehomescreen", e.getMessage(), 2, false, activityStatus);
        }
        return false;
    }

}

/*
 * Shows one ringtone card and everything around it: an audio preview, counts of views, likes,
 * downloads and comments, the author, the comment list, and actions to like, favorite, comment,
 * download, set as a sound, share, approve or remove the ringtone. Most network work runs on plain
 * threads built from Runnables; each calls a blocking request method, retries once after the
 * serverurl_sleep pause, and posts a Message whose "action" is 0 for success or 1 for failure to a
 * Handler on the main looper. That Handler stamps a RefreshState and redraws the affected views.
 * Request results are also written to per-card preference caches, which initializeRingtones reads
 * back before any network load. resumeThreads, run from onResume and pull-to-refresh, compares
 * those stamps with refresh intervals and change times to decide which loads to start.
 * activityState (0 after start or resume, 1 after pause or stop, 2 once destroyed) is tested with
 * BinaryUtility.isZeroOrOne before most toasts and dialogs.
 */
package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TraceTags;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.ringtones.CommentBottomSheet;
import app.ringtones.RingtonesCardBottomSheet;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import com.garmera.creative.R;

import com.garmera.creative.cls.comment.ClsTraceComment;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import de.hdodenhof.circleimageview.CircleImageView;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneCounter;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import app.core.ThousandsFormatter;
import java.util.Arrays;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.provider.ContactsContract;
import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.core.IntentCounter;
import app.core.PermissionUtility;
import app.core.PrefsCache;
import analytics.ScreenTracker;
import app.core.TextUtility;
import comment.Comment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.os.Environment;
import com.garmera.creative.signin.SignInActivity;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ErrorHandler;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import threads.ThreadLoadMore;
import threads.ThreadStatus;
import threads.ThreadUtility;
import app.core.TimestampedPreferences;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import app.http.TimeFormatter;
import app.request.RequestBuilder;
import com.garmera.creative.author.AuthorActivity;
import android.provider.MediaStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import androidx.appcompat.app.AlertDialog;
import app.notification3.NotificationData;
import app.core.ThemeUtility;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RadioButton;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.activity.InAppBillingActivity;
import java.util.HashSet;
import java.util.concurrent.FutureTask;

/**
 * Activity for a single ringtone card. Background Runnables and main-looper Handlers share the
 * fields below; a Handler is the only place a Runnable's outcome reaches the views.
 */
public class RingtonesCard extends AppCompatActivity {

    /**
     * Format used when shareRingtoneExternally writes the preview bitmap, at quality 75, into the
     * shared image file.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Theme and user settings; isDarkMode picks the dialog style and getNotificationDownloadSave
     * decides whether a finished download posts a notification.
     */
    public SettingsPreferences themeHelper;
    private NotificationUtility notificationUtility;
    /**
     * Signed-in session; its id is compared with lastSignInId, and its admin flag lifts the like
     * and set-download limits.
     */
    public SignInManager session;
    /**
     * Sends the request bodies built by RequestBuilder and judges replies with checkResult,
     * isSuccessResponse or isSuccessCode, depending on the call.
     */
    private RequestService httpClient;
    /**
     * Ringtone checks (isValid, checkRingtones, hasUser, isSignInUser) that guard almost every
     * request and view update, plus bundle and JSON conversion.
     */
    public RingtonesUtility ringtoneValidator;
    public UserUtility userUtility;
    public CommentRefreshStore commentRefreshStore;
    /**
     * Reads the mentions and tags marked up by the ClsColorizeChars instances and handles clicks
     * on colorized tokens.
     */
    public ClsColorizeCharsUtility colorizer;
    private Premium premium;
    private TraceTags traceTags;
    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private BanManager banManager;
    private AdsManager topAdsManager;
    private AdsManager bottomAdsManager;
    /**
     * Lifecycle marker: initializeVariables, onStart and onResume set 0, onPause and onStop set 1,
     * onDestroy sets 2. Only 0 and 1 let toasts and dialogs appear, and the value is passed to
     * most error logs.
     */
    public int activityState;

    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private ImageView coverImage;
    private ProgressBar progressBar;
    /**
     * Download counter label; bindRingtoneViews writes the stored total and downloadHandler writes
     * a provisional total one higher.
     */
    private TextView downloadCounterText;
    /**
     * Views counter label, written only by refreshViewsLayout.
     */
    private TextView viewCounterText;
    private CircleImageView userImage;
    private TextView userNameText;
    /**
     * Duration label; bindRingtoneViews fills it from ringtone.getDuration() in seconds.
     */
    private TextView durationText;
    /**
     * Opens a new RingtonesCardBottomSheet, dismissing any sheet already shown.
     */
    private ImageButton optionButton;
    /**
     * Send button for the comment input; hidden while a comment insert runs and shown again by
     * insertCommentHandler.
     */
    private ImageButton replyButton;
    private TextView likesCountText;
    private TextView viewsCountText;
    /**
     * "Set" button; it calls setDownloadRingtones with action 1 and the chooser enabled.
     */
    private Button primaryButton;
    private TextView downloadsCountText;
    private TextView commentsCountText;
    private TextView descriptionText;
    private Button commentsButton;
    private ImageButton shareButton;
    private RecyclerView commentsRecycler;
    /**
     * Comment input with mention and tag suggestions; the Tokenizer set in
     * initializeClickListeners delegates to MacTextViewUtility.
     */
    private MultiAutoCompleteTextView commentInput;
    private ImageButton sendCommentButton;
    /**
     * Spinner shown in place of the send button while a comment is being inserted.
     */
    private ProgressBar commentProgressBar;
    private ClsColorizeChars nameColorizer;
    private ClsColorizeChars textColorizer;

    /**
     * Suggestion mode kept between keystrokes; updateSuggestions returns the next value and
     * findTokenStart reads it back.
     */
    private int suggestionType;
    /**
     * Session id seen at the last check, or "" when signed out; checkLastSignInId compares the
     * current id with it to detect a user switch.
     */
    private String lastSignInId;
    /**
     * Preview player; null until the first playAudio, released before a new one is made and in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set once the ringtone has loaded from the server; on a later failed reload it decides
     * between only logging and leaving the card.
     */
    private boolean isLoadRequested;
    /**
     * Asks the next updateCommentList to scroll to the bottom; set after a posted comment or from
     * the "scrollcomment" intent extra, and cleared after the scroll.
     */
    private boolean scrollToComments;

    /**
     * The card's ringtone; merged with server or cache JSON by loadRingtoneFromJson and changed in
     * place by the like, favorite, view, download and comment requests.
     */
    public Ringtone ringtone;
    private RingtoneRefresh ringtoneRefresh;
    private RingtoneCounter ringtoneCounter;
    private InterstitialRewardedCounter interstitialCounter;
    private RingtoneCardCache ringtoneCardCache;

    private Thread initializeRingtonesThread;
    /**
     * State of the ringtone load; the ringtonesStatus field further down is initialised to this
     * same object, so both names reach the same stamps and flags.
     */
    private RefreshState ringtoneLoadState = new RefreshState();
    private Thread initializeFavoriteThread;
    /**
     * State of the initial favorite load; recreated in initializeRingtones and stamped by the
     * three favorite handlers on success.
     */
    private RefreshState favoriteLoadState;
    private Thread favoriteActionThread;
    /**
     * Busy flag for favorite insert and remove; toggleFavorite refuses a tap while it reports
     * running.
     */
    private RefreshState actionBusy;
    private Thread initializeLikeThread;
    /**
     * State of the initial user-like load; downloadHandler checks that it is not running before
     * adding an automatic like.
     */
    private RefreshState likeLoading;
    private Thread likeActionThread;
    /**
     * Busy flag for like insert and remove; toggleLike ignores taps while it reports busy.
     */
    private RefreshState likeActionBusy = new RefreshState();
    private Thread favoriteCacheThread;
    /**
     * State of the like-count load; stamped by likesLoadHandler and by both like action handlers.
     */
    private RefreshState likesLoadState;
    private User ringtoneAuthor;
    private Thread singleLikeThread;
    /**
     * State of the single-liker load, used to decide when singleLikeTask must run again.
     */
    private RefreshState singleLikeState;
    private Thread userThread;
    private RefreshState userState;
    public User signedInUser;
    private UserCache userCache;
    private UserRefresh userRefresh;
    private Thread userRefreshThread;
    private RefreshState userRefreshState;

    private ArrayList commentsList;
    private ClsTraceComment commentAction;
    private Thread loadCommentsThread;
    private RefreshState loadCommentsRefresh;
    private Thread loadMoreCommentsThread;
    private LoadMoreState loadMoreState;
    private DuplicateCommentCache duplicateCommentCache;
    private CommentSerializer commentSerializer;
    private Thread insertCommentThread;
    private RefreshState insertCommentState = new RefreshState();
    private Thread removeCommentThread;

    private ProgressDialog progressDialog;
    private MacTextViewUtility textViewUtility;
    private Thread updateViewsThread;
    private RefreshState viewsUpdateState;
    private Thread downloadThread;
    private Thread shareThread;
    private int targetSoundType;
    private int downloadAction;
    private String pendingId;
    private String downloadFileName;
    private Uri downloadUri;
    private Thread saveRingtoneThread;
    private Thread setRingtoneThread;
    private Thread deleteRingtoneThread;
    private RefreshState ringtoneActionState;
    public Intent pendingIntent;
    public ActivityOptions transitionOptions;
    private FollowingNicknameManager nicknameManager;
    private boolean editRequested;
    private RingtonesCardBottomSheet ringtonesCardBottomSheet;
    public CommentBottomSheet commentBottomSheet;

    /**
     * Main-thread end of the ringtone load built by buildRingtonesLoadTask; "action" carries the
     * outcome and "force" the refresh mode of the resumeThreads call that started it.
     */
    private final Handler initializeRingtonesHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");
                boolean force = b.getBoolean("force");

                // The task sends only 0 or 1; any other value falls through to the redraw.
                switch (action) {
                    case 0:
                        // Success stamps ringtoneLoadState, the object ringtonesStatus also refers
                        // to, and records that server data has arrived at least once.
                        ringtoneLoadState.setLastRefresh(System.currentTimeMillis());
                        isLoadRequested = true;

                        // resumeThreads runs again with the same force flag, so the checks that
                        // depend on the freshly loaded ringtone, such as isApproved for the
                        // favorite, like and comment loads, are made with the new data.
                        resumeThreads(force);
                        break;

                    case 1:
                        // After a failed retry, a card that had loaded before and still holds a
                        // valid ringtone keeps its cached content and only logs; a card that never
                        // loaded is treated as missing.
                        if (isLoadRequested && ringtoneValidator.isValid(ringtone)) {
                            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtones",
                                    getResources().getString(R.string.handler_error), 1, true, activityState);
                        } else {
                            // The not-found toast is shown only when
                            // BinaryUtility.isZeroOrOne(activityState) holds. The activity returns
                            // home either way.
                            if (BinaryUtility.isZeroOrOne(activityState))
                                Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_notfound),
                                        Toast.LENGTH_SHORT).show();
                            FinishUtility.finishToHome(RingtonesCard.this);
                        }

                        break;
                }

                // Views are bound after either outcome, which also clears the pull-to-refresh
                // indicator.
                bindRingtoneViews();

            } catch (Exception e) {
                // Any exception while applying the result is logged here, and the message still
                // reaches the base Handler below.
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtones", e.getMessage(), 1, true,
                        activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background half of the one-time view count; updateRingtonesViews starts it and
     * updateViewsHandler receives its result.
     */
    final private Runnable updateViewsRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // viewsUpdateState marks this task as running. The flag is cleared only after the
                // result message has been queued.
                viewsUpdateState.setRunning(true);

                // One retry after the configured server delay
                if (updateViewsOnServer()) {
                    // When updateViewsOnServer returns true it has already marked the ringtone
                    // viewed and raised its local view count.
                    b.putInt("action", 0);
                } else {
                    // The pause is the serverurl_sleep integer resource in milliseconds, the unit
                    // Thread.sleep takes; every retrying task here uses the same pause.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (updateViewsOnServer()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                updateViewsHandler.sendMessage(msg);

            } catch (Exception e) {
                // An InterruptedException from the sleep lands here like any other exception, so a
                // stopped thread still reports failure to the handler.
                b.putInt("action", 1);
                msg.setData(b);
                updateViewsHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_updateringtonesviews", e.getMessage(), 1, false,
                        activityState);
            }

            // The running flag is cleared on both paths, after the message has been sent.
            viewsUpdateState.setRunning(false);
        }

    };

    /**
     * Applies the view-count result on the main thread. Success needs nothing more because
     * updateViewsOnServer changed the ringtone already, so both outcomes end in
     * refreshViewsLayout.
     */
    private final Handler updateViewsHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesviews",
                                getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The label is redrawn from ringtone.getViews() whatever the outcome.
                refreshViewsLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesviews", e.getMessage(), 1, true,
                        activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background check of whether the signed-in user has favorited this ringtone, started by
     * resumeThreads for approved ringtones while signed in.
     */
    final private Runnable initializeFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // favoriteLoadState tracks the initial favorite load. Insert and remove use
                // actionBusy instead.
                favoriteLoadState.setRunning(true);

                // loadUserFavorite parses the reply into the ringtone and caches it; a false
                // return is retried once after serverurl_sleep.
                if (loadUserFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (loadUserFavorite()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                initializeFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                initializeFavoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtonesuserfavorite", e.getMessage(), 1,
                        false, activityState);
            }

            // Cleared after the message is queued, so the running check in resumeThreads can let a
            // new load start afterwards.
            favoriteLoadState.setRunning(false);
        }

    };

    /**
     * Applies the favorite load on the main thread.
     */
    private final Handler initializeFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // Success stamps favoriteLoadState with the current time.
                        favoriteLoadState.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The button is redrawn on both outcomes from ringtone.isUserFavorite(), which
                // changes only when a favorite request succeeds.
                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserfavorite", e.getMessage(),
                        1, true, activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background insert of a favorite, started by toggleFavorite after it has already switched the
     * icon to selected.
     */
    final private Runnable insertFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // actionBusy is shared with removeFavoriteRunnable, so a second favorite tap is
                // refused while either one runs.
                actionBusy.setRunning(true);

                // insertFavorite sets the user flag, caches it and raises the insert/remove
                // counter when the server accepts.
                if (insertFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (insertFavorite()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                insertFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                insertFavoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_insertringtonesuserfavorite", e.getMessage(), 2,
                        false, activityState);
            }

            actionBusy.setRunning(false);
        }

    };

    /**
     * Applies the insert-favorite result on the main thread.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // Success stamps favoriteLoadState, the same state the initial favorite
                        // load uses.
                        favoriteLoadState.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // The icon was switched before the request; redrawing from the ringtone puts it
                // back when the insert failed, because the flag changes only on success.
                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserfavorite", e.getMessage(), 2,
                        true, activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background removal of a favorite; the same retry shape as insertFavoriteRunnable around
     * removeFavorite.
     */
    final private Runnable removeFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // Marks the shared favorite action as running for the whole attempt, retry
                // included.
                actionBusy.setRunning(true);

                if (removeFavorite()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (removeFavorite()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                removeFavoriteHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                removeFavoriteHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removeringtonesuserfavorite", e.getMessage(), 2,
                        false, activityState);
            }

            // Released after the message is queued, so toggleFavorite stays locked for the full
            // remove.
            actionBusy.setRunning(false);
        }

    };

    /**
     * This handles the same outcomes as insertFavoriteHandler. Success stamps
     * favoriteLoadState, and the layout is redrawn every time.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        favoriteLoadState.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // Redraws the button from the stored flag, undoing the optimistic icon when the
                // remove failed.
                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserfavorite", e.getMessage(), 2,
                        true, activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background check of whether the signed-in user has liked this ringtone, started by
     * resumeThreads for approved ringtones while signed in.
     */
    final private Runnable initializeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // likeLoading also serves as the busy flag downloadHandler reads before it adds an
                // automatic like.
                likeLoading.setRunning(true);

                // loadUserLike parses the reply into the like type and caches the raw text.
                if (loadUserLike()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (loadUserLike()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                initializeLikeHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                initializeLikeHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtonesuserlike", e.getMessage(), 1,
                        false, activityState);
            }

            likeLoading.setRunning(false);
        }

    };

    /**
     * Applies the user-like load on the main thread.
     */
    private final Handler initializeLikeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // Success stamps likeLoading with the current time.
                        likeLoading.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserlike",
                                getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The like count and button are redrawn on both outcomes.
                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserlike", e.getMessage(), 1,
                        true, activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background insert of a like, started by toggleLike and by the automatic like in
     * downloadHandler.
     */
    final private Runnable insertLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // Busy while the insert, retry included, is in progress.
                likeActionBusy.setRunning(true);

                // insertLike raises the like count, sets the user flag and updates the caches when
                // the server accepts.
                if (insertLike()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (insertLike()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                insertLikeHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                insertLikeHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_insertringtonesuserlike", e.getMessage(), 2, false,
                        activityState);
            }

            likeActionBusy.setRunning(false);
        }

    };

    /**
     * Applies the insert-like result on the main thread.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // Success stamps the user-like state first.
                        likeLoading.setLastRefresh(System.currentTimeMillis());
                        // likesLoadState is also stamped on a like change, not only on a
                        // favorite change.
                        likesLoadState.setLastRefresh(System.currentTimeMillis());

                        // singleLikeState is stamped only for a valid ringtone whose
                        // getLikes() is 1. In every other case it keeps its previous time.
                        if (ringtoneValidator.isValid(ringtone) && ringtone.getLikes() == 1)
                            singleLikeState.setLastRefresh(System.currentTimeMillis());

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserlike",
                                getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // The count and icon were set before the request; redrawing from the ringtone
                // restores them when the insert failed, because its fields change only on success.
                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserlike", e.getMessage(), 2, true,
                        activityState);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Background removal of a like; the same retry shape as insertLikeRunnable around removeLike.
     */
    final private Runnable removeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // Shares likeActionBusy with insertLikeRunnable, so only one like change runs at a
                // time.
                likeActionBusy.setRunning(true);

                // removeLike lowers the like count and clears the user flag when the server
                // accepts.
                if (removeLike()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (removeLike()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                removeLikeHandler.sendMessage(msg);

            } catch (Exception e) {
                b.putInt("action", 1);
                msg.setData(b);
                removeLikeHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removeringtonesuserlike", e.getMessage(), 2, false,
                        activityState);
            }

            likeActionBusy.setRunning(false);
        }

    };

    /**
     * On success, this refreshes the same timestamps as insertLikeHandler. Instead of stamping
     * singleLikeState, it may start singleLikeTask.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        likeLoading.setLastRefresh(System.currentTimeMillis());
                        likesLoadState.setLastRefresh(System.currentTimeMillis());

                        // All three conditions must hold: a valid ringtone, getLikes() equal
                        // to 1, and a singleLikeState that has not expired.
                        if (ringtoneValidator.isValid(ringtone) && ringtone.getLikes() == 1 && !singleLikeState.isExpired()) {
                            // The helper receives the previous singleLikeThread before that field
                            // is replaced by the new thread below.
                            ThreadHelper.startThread(RingtonesCard.this, singleLikeThread, singleLikeHandler, singleLikeState);

                            singleLikeThread = new Thread(singleLikeTask);
                            singleLikeThread.start();
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserlike",
                                getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // Redraws from the ringtone on both outcomes, undoing toggleLike's optimistic
                // label and icon after a failure.
                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserlike", e.getMessage(), 2, true,
                        activityState);
            }

            super.handleMessage(msg);
        }

    };
    /**
     * Resolves mentioned nicknames; built in initializeRingtones from the author and cached
     * comments, refreshed in resumeThreads and destroyed in onDestroy.
     */
    private FollowingNicknameManager followingNicknameManager;
    /**
     * Comment list shown in the recycler; null until loaded, replaced by parseComments, appended
     * to by loadMoreComments and insertComment2, and trimmed by removeComment2.
     */
    private ArrayList comments;
    /**
     * The ringtone's uploader; reset to null in initializeRingtones and filled from the session,
     * the cache or loadUser.
     */
    public User author;
    /**
     * The only other user who liked the ringtone when the count is one; set by the single-like
     * load and by insertLike, and cleared when the fetch is not needed or fails.
     */
    private User singleLikeUser;
    private UserRefresh cacheTimes;



    /* Views */

    private SwipeRefreshLayout refreshLayout;
    /**
     * Like count label, underlined in initializeVariables; tapping it opens the single liker or
     * the full liker list.
     */
    private TextView likesText;
    /**
     * Like button; its icon shows the user's like state and may be switched before a request
     * finishes.
     */
    private ImageButton likeButton2;


    /* Threads & Handlers */

    private Thread likeThread, commentRefreshThread, commentsLoadThread;

    private RingtoneRefresh commentCache;
    /**
     * State of the full comment-list load; loadMoreComments does not page while it is refreshing.
     */
    private RefreshState commentLoadState = new RefreshState();
    /**
     * Progress dialog shown before approve, remove, download, share and comment removal, and
     * dismissed by the matching handler.
     */
    private ProgressDialog loadingDialog;
    /**
     * Running flag of the download-count update; recreated in initializeRingtones.
     */
    private RefreshState downloadsUpdateState;
    /**
     * Holds two tasks at different times: resumeThreads stores the comment-list load here and
     * downloadHandler the download-count update, each first handing the previous thread to a
     * thread helper.
     */
    private Thread commentThread;
    /**
     * State of the comment-count load run by commentsLoadTask.
     */
    private RefreshState commentsLoadState;
    /**
     * State of the author load run by userLoadTask.
     */
    private RefreshState userLoadState;
    /**
     * Paging state of the comment list: its own refresh state plus error, duplicate, loading and
     * reload flags; replaced by a new instance after every successful full load.
     */
    private LoadMoreState commentPaging;
    /**
     * Stamp of the author data, compared with the cached user timestamp and passed on when the
     * author page opens.
     */
    private RefreshState authorRefreshState;


    /**
     * Applies the like-count load, then may start a single-liker load when the ringtone has
     * exactly one like from someone else.
     */
    private final Handler likesLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");
                boolean force = b.getBoolean("force");

                switch (action)
                {
                    case 0:
                        // Success stamps the like-count state with the current time.
                        likesLoadState.setRefreshTime(System.currentTimeMillis());

                        if (ringtoneValidator.isValid(ringtone) && ringtone.getLikes() == 1)
                        {
                            // While isUserLike is true only the stamp is updated and no single-like
                            // load is started.
                            if (ringtone.isUserLike())
                            {
                                singleLikeState.setRefreshTime(System.currentTimeMillis());
                            }
                            else
                            {
                                // The force flag from the task selects serverurl_force_refresh
                                // instead of serverurl_refresh as the age limit.
                                int limitedTime = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                                // Refreshes only when no single-like load is running and either
                                // the interval has passed or one of the four change/update stamps
                                // is newer than the last refresh. For example, with a 60000 ms
                                // interval and a refresh 10000 ms ago, a newer ringtoneRefreshTimes
                                // change still triggers a reload.
                                if (!singleLikeState.isRunning() && (((System.currentTimeMillis() - singleLikeState.getRefreshTime()) > limitedTime) || (ringtoneRefreshTimes.getLastUpdate() > singleLikeState.getRefreshTime()) || (ringtoneRefreshTimes.getLastChange() > singleLikeState.getRefreshTime()) || (userRefreshTimes.getLastChange() > singleLikeState.getRefreshTime()) || (userRefreshTimes.getLastUpdate() > singleLikeState.getRefreshTime())))
                                {
                                    // The previous single-like thread is handed to the helper
                                    // before a new one replaces it in the field.
                                    ThreadHelper.stopThread(RingtonesCard.this, singleLikeThread, singleLikeHandler, singleLikeState);
                                    singleLikeThread = new Thread(singleLikeTask);
                                    singleLikeThread.start();
                                }
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikes", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The like label and button are redrawn whatever the outcome.
                refreshLikesLayout();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikes", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Applies the single-liker load; no view shows that user directly, it is only read when the
     * like label is tapped.
     */
    private final Handler singleLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        // Success stamps singleLikeState with the current time.
                        singleLikeState.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        // Failure clears the user, so a tap on the like label opens the full liker
                        // list instead of one profile.
                        singleLikeUser = null;
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikesingle", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // Only the pull-to-refresh indicator needs clearing here.
                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikesingle", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Background fetch of the single liker, started by resumeThreads, likesLoadHandler and
     * removeLikeHandler.
     */
    private final Runnable singleLikeTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                // The running flag keeps likesLoadHandler from starting a second fetch meanwhile.
                singleLikeState.setRunning(true);

                // loadLikeSingle also counts as success when no fetch is needed, after clearing
                // singleLikeUser.
                if (loadLikeSingle())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (loadLikeSingle())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                singleLikeHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                singleLikeHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtoneslikesingle", e.getMessage(), 1, false, activityState);
            }

            // Cleared after the message is queued, on both paths.
            singleLikeState.setRunning(false);
        }
    };


    /**
     * Finishes a download: on success it applies the file to the chosen sound or announces it,
     * shows a provisional counter, starts the server count update and may add an automatic like.
     */
    private final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // The dialog shown by startRingtoneDownload is dismissed before either outcome is
                // handled.
                loadingDialog.dismiss();

                switch (action)
                {
                    case 0:
                        // downloadAction 1 comes from the set button and applies the file as a
                        // sound; any other value, in practice 2 from the download button, shows a
                        // notification.
                        if (downloadAction == 1)
                        {
                            // targetSoundType, chosen earlier in the set dialog, decides which
                            // sound the file becomes.
                            openSetRingtonesIntent(downloadUri);
                        }
                        else
                        {
                            showDownloadNotification(downloadUri);
                        }

                        if (ringtoneValidator.isValid(ringtone))
                        {
                            // The stored total rises only after updateDownloads succeeds, so one
                            // is added for display meanwhile. Example: 9 stored downloads show as
                            // 10 with the plural label; 0 shows as 1 with the singular label.
                            int displayedCount = ringtone.getDownloads() + 1;
                            String counter = (displayedCount == 1) ?
                                    ThousandsFormatter.formatThousands(RingtonesCard.this, displayedCount) + "\n" + getResources().getString(R.string.download) :
                                    ThousandsFormatter.formatThousands(RingtonesCard.this, displayedCount) + "\n" + getResources().getString(R.string.downloads);
                            downloadCounterText.setText(counter);

                            // The count update starts only when none is running, so repeated
                            // downloads do not stack requests.
                            if (!downloadsUpdateState.isRunning())
                            {
                                ThreadHelper.stopThread(RingtonesCard.this, commentThread, downloadsUpdateHandler, downloadsUpdateState);
                                commentThread = new Thread(downloadsUpdateTask);
                                commentThread.start();
                            }

                            // An automatic like is added only for a signed-in user who is not the
                            // one checked by isSignInUser, on a ringtone, under favoritelike_limit
                            // unless admin, with no like load running and isUserLike false.
                            if (session.isSignedIn() && !ringtoneValidator.isSignInUser(ringtone, author, session) && ringtone.isApproved() && (ringtone.getInsertRemoveLike() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) && !likeLoading.isRunning() && !ringtone.isUserLike())
                            {
                                Drawable drawable = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                                // The icon and label change before the request; insertLikeHandler
                                // redraws from the ringtone afterwards.
                                likeButton2.setImageDrawable(drawable);

                                displayedCount = ringtone.getLikes() + 1;
                                counter = (displayedCount == 1) ?
                                        ThousandsFormatter.formatThousands(RingtonesCard.this, displayedCount) + " " + getResources().getString(R.string.like) :
                                        ThousandsFormatter.formatThousands(RingtonesCard.this, displayedCount) + " " + getResources().getString(R.string.likes);

                                likesText.setText(counter);

                                // Both like handlers are passed so that a pending insert or remove
                                // result is cleared along with the old thread.
                                ThreadHelper.stopThreadWithHandlers(RingtonesCard.this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeLoading);
                                likeThread = new Thread(insertLikeRunnable);
                                likeThread.start();
                            }
                        }

                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_setdownloadringtones", RingtonesCard.this.getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // After every result, the next download ad is preloaded when the counters say one
                // is due.
                loadInterstitialRewardedPrimary();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_setdownloadringtones", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Background download of the audio file into the media store. Unlike most tasks here it sets
     * no running flag; startRingtoneDownload hands the previous thread to the helper instead.
     */
    private final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                // downloadRingtone writes the file and sets downloadUri and downloadFileName,
                // which downloadHandler reads.
                if (downloadRingtone())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (downloadRingtone())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                // The outcome is posted with no extra data; the handler reads the file location
                // from fields.
                m.setData(b);
                downloadHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                downloadHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_setdownloadringtones", e.getMessage(), 2, false, activityState);
            }
        }
    };
    /**
     * Applies the server download-count update.
     */
    private final Handler downloadsUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    // Nothing extra on success; updateDownloads has already raised and cached the
                    // total.
                    case 0:
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesdownloads", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // Rebinding shows the stored total, replacing the provisional label
                // downloadHandler set.
                bindRingtoneViews();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesdownloads", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Background update of the download count on the server, started by downloadHandler after a
     * successful download.
     */
    private final Runnable downloadsUpdateTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                // Read by downloadHandler so a second update is not started while this one runs.
                downloadsUpdateState.setRunning(true);

                // updateDownloads adds one to the local total only after the server confirms.
                if (updateDownloads())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (updateDownloads())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                downloadsUpdateHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                downloadsUpdateHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_updateringtonesdownloads", e.getMessage(), 1, false, activityState);
            }

            downloadsUpdateState.setRunning(false);
        }
    };

    /**
     * Applies the comment-count load.
     */
    private final Handler commentsLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        // Success stamps commentsLoadState with the current time.
                        commentsLoadState.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonescomments", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The count is stored on the ringtone by setCommentCount; this handler only clears
                // the refresh indicator.
                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonescomments", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Background comment-count load, started by resumeThreads for approved ringtones.
     */
    private final Runnable commentsLoadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                commentsLoadState.setRunning(true);

                // runInitializeRingtonesComments stores the parsed count and caches the raw reply.
                if (runInitializeRingtonesComments())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeRingtonesComments())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                commentsLoadHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                commentsLoadHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtonescomments", e.getMessage(), 1, false, activityState);
            }

            commentsLoadState.setRunning(false);
        }
    };


    /**
     * Applies the author load and redraws the author row.
     */
    private final Handler userLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        // Success stamps userLoadState with the current time.
                        userLoadState.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeuser", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // The author is added to the nickname manager on both outcomes, so mentions can
                // resolve the uploader.
                followingNicknameManager.addUser(author);
                // Draws the author's photo and public nickname, or a placeholder when no author id
                // is known.
                initializeUserLayout();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeuser", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Retries loadUser once after serverurl_sleep; userLoadState is stamped only on success, by the
     * handler.
     */
    private final Runnable userLoadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                userLoadState.setRunning(true);

                // loadUser takes the session user for one's own ringtone and fetches the uploader
                // otherwise.
                if (loadUser())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (loadUser())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);
                userLoadHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                userLoadHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeuser", e.getMessage(), 1, false, activityState);
            }

            userLoadState.setRunning(false);
        }
    };


    /**
     * Applies a full reload of the comment list.
     */
    private final Handler commentLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        commentLoadState.setRefreshTime(System.currentTimeMillis());
                        // A fresh paging state after a reload makes later pages start from the new
                        // list size, since loadMoreComments2 sends comments.size() as its offset.
                        commentPaging = new LoadMoreState();
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializecomment", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // Commenters are registered for mention lookup before the list is redrawn.
                followingNicknameManager.addCommentUsers(comments);
                // Redrawn after either outcome; a failed load leaves the previous list in place.
                updateCommentList();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializecomment", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Applies one page of older comments or restarts the full load when paging reports it needs
     * one.
     */
    private final Handler loadMoreCommentsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // The error flag is set first and cleared only when a page really grew a non-empty
                // list.
                commentPaging.setError(true);

                switch (action)
                {
                    case 0:
                        if (comments != null && !comments.isEmpty())
                        {
                            // The list size before the request, sent by the task, measures how
                            // many rows the page added.
                            int sizeBefore = b.getInt("commentsizebefore");
                            // Fewer new rows than one page means the end was reached, so the
                            // paging stamp is set and loadMoreComments waits out
                            // serverurl_refresh. Example: page size 20, list grew from 40 to 47; 7
                            // is below 20, so it is stamped.
                            if ((comments.size() - sizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                commentPaging.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            // Only a page that arrived with a non-empty list clears the error
                            // flag.
                            commentPaging.setError(false);
                        }

                        break;
                    case 1:
                        // paging failed and needs a reload: restart the full comment load
                        if (commentPaging.isReloadNeeded())
                        {
                            // Both the full-load thread and the paging thread are handed to the
                            // helper before the reload starts.
                            ThreadHelper.stopThread(RingtonesCard.this, commentsLoadThread, commentLoadHandler, commentLoadState);
                            ThreadHelper.stopThread(RingtonesCard.this, commentRefreshThread, loadMoreCommentsHandler, commentPaging.getRefreshState());
                            // force true makes runInitializeComment ask for as many comments as
                            // are already shown, when that exceeds one page.
                            commentsLoadThread = new Thread(buildCommentLoadTask(true));
                            commentsLoadThread.start();
                        }
                        else
                        {
                            ErrorLogger el = new ErrorLogger();
                            el.logError(RingtonesCard.this, "RingtonesCard", "handler_loadmorecomment", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, activityState);
                        }

                        break;
                }

                // The list is redrawn after every result.
                updateCommentList();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_loadmorecomment", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Background load of one page of older comments, started by loadMoreComments.
     */
    private final Runnable loadMoreCommentsTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                // Marks the paging state as running for the whole attempt.
                commentPaging.getRefreshState().setRunning(true);

                // With no list yet, nothing is requested and no message is posted; only the flag
                // below is cleared.
                if (comments != null)
                {
                    // Taken before the request so the handler can tell how many rows the page
                    // added.
                    int sizeBefore = comments.size();

                    if (loadMoreComments2())
                    {
                        b.putInt("action", 0);
                        b.putInt("commentsizebefore", sizeBefore);
                    }
                    else
                    {
                        // When paging already reports a reload is needed, the retry is skipped
                        // because the handler will restart the full load instead.
                        if (!commentPaging.isReloadNeeded())
                        {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (loadMoreComments2())
                            {
                                b.putInt("action", 0);
                                b.putInt("commentsizebefore", sizeBefore);
                            }
                            else
                            {
                                b.putInt("action", 1);
                            }
                        }
                        else
                        {
                            b.putInt("action", 1);
                        }
                    }

                    m.setData(b);
                    loadMoreCommentsHandler.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                loadMoreCommentsHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_loadmorecomment", e.getMessage(), 1, false, activityState);
            }

            // Cleared on every path, including the one that posted nothing.
            commentPaging.getRefreshState().setRunning(false);
        }
    };


    /**
     * Applies the approval result; success leaves the card because the approved ringtone is stored
     * under a new id.
     */
    private final Handler approveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // The dialog from startApproveRingtones is dismissed first.
                loadingDialog.dismiss();

                switch (action)
                {
                    case 0:
                        // The toast is shown only when isZeroOrOne holds for activityState; the
                        // activity is finished to home on every success.
                        if (BinaryUtility.isZeroOrOne(activityState))
                        {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(RingtonesCard.this);
                        break;
                    case 1:
                        // A mention that named no known user is reported with its own toast
                        // instead of a generic error.
                        if (followingNicknameManager.hasNotFoundNickname())
                        {
                            followingNicknameManager.showNotFoundToast(null, activityState);
                        }
                        else
                        {
                            ErrorLogger el = new ErrorLogger();
                            el.logError(RingtonesCard.this, "RingtonesCard", "handler_approveringtones", RingtonesCard.this.getResources().getString(R.string.handler_error), 2, true, activityState);
                        }

                        break;
                }
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_approveringtones", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Helper for user checks, photos, nicknames, bundles and JSON.
     */
    public UserUtility userHelper;
    /**
     * Notification helper; marks a notification read in checkIntent and posts the download
     * notification.
     */
    private NotificationUtility downloadNotifier;
    /**
     * Builds and validates Comment objects and supplies the comment list's layout manager.
     */
    public CommentSerializer commentParser;
    /**
     * Premium check; premium users skip the interstitial gates and the favorite limit.
     */
    private Premium adManager;

    /**
     * Maintenance check; resumed in onResume and destroyed in onDestroy.
     */
    private MaintenanceManager maintenanceChecker;
    /**
     * Version check; resumeChecks runs at the end of resumeThreads with the same force flag.
     */
    private VersionChecker appVersionChecker;
    private SignatureChecker deviceSignatureChecker;

    /**
     * Suggestion and token logic for the comment input, and resetting it after a post.
     */
    private MacTextViewUtility tokenizer;
    /**
     * Rewarded interstitial that gates downloads; it also loads the banner in initializeVariables.
     */
    private AdsManager primaryInterstitialAd;
    /**
     * Outer scroll view, scrolled to the bottom after a posted comment.
     */
    private androidx.core.widget.NestedScrollView scrollView;
    /**
     * Spinner shown in place of the cover while the preview is preparing; the same view as
     * progressBarPlayer.
     */
    private ProgressBar loadingBar;

    private TextView songNameText;
    private TextView ownerText;

    /**
     * Author nickname label written by initializeUserLayout.
     */
    private TextView authorNicknameText;
    /**
     * Upload date label, formatted by bindRingtoneViews.
     */
    private TextView dateText;

    /**
     * Author photo; tapping it opens the author page.
     */
    private CircleImageView avatarImage;
    /**
     * Favorite button; its icon may be switched before the request completes.
     */
    private ImageButton favoriteButton2;
    /**
     * Description label; shows the text, or hashtags built from the tags when the text is empty.
     */
    private TextView tagsText;

    /**
     * Colorizes mentions and tags in the description and hands clicks on them to colorizer;
     * runApproveRingtones reads its mentions.
     */
    private ClsColorizeChars tagsColorizer;
    /**
     * Colorizes the comment input so the mentions and tags of a new comment can be read back.
     */
    private ClsColorizeChars commentInputColorizer;

    /**
     * Download counter deciding when a download ad is due; raised by downloadRingtone and reset
     * after an ad is watched.
     */
    private RingtoneCounter downloadCounter;

    private RingtonesCardBottomSheet optionsSheet;
    public CommentBottomSheet commentSheet;
    private Button downloadButton;

    /**
     * Shared counter of shown rewarded ads, with a skip-next flag, used by both ad gates.
     */
    private InterstitialRewardedCounter interstitialRewardedCounter;


    /**
     * Thread of the approval request.
     */
    private Thread actionThread;
    /**
     * Background approval; a missing mention fails at once because a retry would not find the
     * nickname either.
     */
    private final Runnable approveRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                // runApproveRingtones clears the mention error first, so the check below reflects
                // this attempt.
                result = runApproveRingtones();

                if (result) {
                    //the approveRingtones was successful.
                    bundle.putInt("action", 0);
                } else {

                    //maybe a slow connection causes an error. The approveRingtones tries another time after a pause retrieved from the resource.
                    if(followingNicknameManager.hasNotFoundNickname()) {
                        // No retry for a mention error; the handler shows the not-found toast.
                        bundle.putInt("action", 1);
                    } else {

                        // Only other failures wait serverurl_sleep and try again.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        result = runApproveRingtones();

                        if (result) {
                            //the second attempt to approveRingtones was successful.
                            bundle.putInt("action", 0);
                        } else {
                            //the second attempt to approveRingtones was failed.
                            bundle.putInt("action", 1);
                        }

                    }

                }

                message.setData(bundle);

                // Sent once with whichever outcome was recorded.
                approveHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1); //Action error. Something went wrong with the thread.
                message.setData(bundle);

                approveHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_approveringtones", e.getMessage(), 2, false, activityState);
            }

        }
    };

    /**
     * Starts the approval after the user confirms in showApproveDialog.
     */
    private void startApproveRingtones() {
        try {

            // The progress dialog, and every success toast below, appear only when activityState is
            // 0 or 1. activityState is initialised to 0.
            if(BinaryUtility.isZeroOrOne(activityState)) {
                loadingDialog.show();
            }

            // The previous approval thread goes to the helper before the field is replaced.
            ThreadHelper.startThread(this, actionThread, approveHandler, null);

            // The new thread is stored before it starts, so destroyThreads can reach it.
            actionThread = new Thread(approveRunnable);
            actionThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "approve_ringtones", e.getMessage(), 2, true, activityState);
        }
    }
    /**
     * Background removal of the ringtone, started by removeRingtones after confirmation.
     */
    private final Runnable removeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                // removeRingtone also stamps an edit time so other loads see the change.
                result = removeRingtone();

                if (result) {
                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    result = removeRingtone();

                    if (result) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }

                }

                message.setData(bundle);
                // Sent once the first or second attempt has decided the outcome.
                removeHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removeringtones", e.getMessage(), 2, false, activityState);
            }

        }
    };

    /**
     * Applies the removal result; success leaves the card because the ringtone no longer exists.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {
                bundle = message.getData();
                action = bundle.getInt("action");

                // The dialog from removeRingtones is dismissed before the outcome is handled.
                loadingDialog.dismiss();

                switch (action) {

                    case 0:
                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }
                        FinishUtility.finishToHome(RingtonesCard.this);
                        break;

                    case 1:
                        // Failure keeps the card open and only logs the error.
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtones", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtones", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Background insert of a new comment, started by insertComment after the input passed
     * checkInsertComment.
     */
    private final Runnable insertCommentRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {

                // Loading flag on commentsListState covers the whole insert, retry included.
                commentsListState.setLoading(true);

                // insertComment2 reads the input text itself and appends the comment locally on
                // success.
                result = insertComment2();

                if (result) {
                    //the insertComments was successful.
                    bundle.putInt("action", 0);
                } else {

                    //maybe a slow connection causes an error. The insertComments tries another time after a pause retrieved from the resource.
                    if(followingNicknameManager.hasNotFoundNickname() || commentPermission.check_tracecommenterror() || commentValidator.isDuplicate()) {
                        // A missing mention, a trace-comment error or a duplicate text would fail
                        // again, so these skip the retry and the handler explains which one
                        // occurred.
                        bundle.putInt("action", 1);
                    } else {

                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        result = insertComment2();

                        if (result) {
                            //the second attempt to insertComments was successful.
                            bundle.putInt("action", 0);
                        } else {
                            //the second attempt to insertComments was failed.
                            bundle.putInt("action", 1);
                        }

                    }

                }

                message.setData(bundle);

                insertCommentHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1); //Action error. Something went wrong with the thread.
                message.setData(bundle);

                insertCommentHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_insertcomment", e.getMessage(), 2, false, activityState);
            }

            // Cleared after the message is queued on both paths.
            commentsListState.setLoading(false);

        }
    };

    /**
     * Applies the comment insert: re-enables the input, then confirms, explains the failure or
     * logs it.
     */
    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {

                bundle = message.getData();
                action = bundle.getInt("action");


                // The input, send button and spinner return to normal whatever the outcome.
                commentInput.setEnabled(true);
                replyButton.setVisibility(View.VISIBLE);
                commentProgressBar.setVisibility(View.GONE);

                switch (action) {

                    case 0:
                        // Both comment states are stamped on success.
                        commentLoadState.setLastRefresh(System.currentTimeMillis());
                        commentsLoadState.setLastRefresh(System.currentTimeMillis());

                        // The input is cleared only after a successful post, so a failed text
                        // stays for editing.
                        tokenizer.resetTextView(commentInput);


                        // The redraw below then scrolls to the new comment at the bottom.
                        scrollToComments = true;

                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case 1:

                        // Failure reasons are checked in the same order the runnable used to skip
                        // its retry.
                        if(followingNicknameManager.hasNotFoundNickname()) {
                            followingNicknameManager.showNotFoundToast(commentInput, activityState);
                        } else {

                            // A trace-comment error gets its own dialog, a duplicate text the
                            // duplicate dialog, anything else an error log.
                            if (commentPermission.check_tracecommenterror()) {
                                showTraceCommentDialog();
                            } else if (commentValidator.isDuplicate()) {
                                showDuplicateCommentDialog();
                            } else {
                                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, activityState);
                            }

                        }

                        break;
                }

                // The list is redrawn; after success it already holds the new comment.
                updateCommentList();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertcomment", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };



    /**
     * Applies a comment removal.
     */
    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {

                bundle = message.getData();
                action = bundle.getInt("action");

                // The dialog shown by removeComment is dismissed first.
                loadingDialog.dismiss();

                switch (action) {

                    case 0:
                        // Success stamps both comment states with the current time.
                        commentLoadState.setLastRefresh(System.currentTimeMillis());
                        commentsLoadState.setLastRefresh(System.currentTimeMillis());

                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removecomment", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                // The list is redrawn; removeComment2 has already dropped the comment on success.
                updateCommentList();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removecomment", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Applies the share preparation by opening the system share sheet.
     */
    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {
                bundle = message.getData();
                action = bundle.getInt("action");

                // The dialog shown by startRingtoneShare is dismissed before either outcome.
                loadingDialog.dismiss();

                switch (action) {

                    case 0:
                        // downloadUri holds the image entry written by shareRingtoneExternally.
                        openShareExternalRingtonesIntent(downloadUri);
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_shareexternalringtones", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_shareexternalringtones", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Background preparation of a shareable image, started by startRingtoneShare.
     */
    private final Runnable shareRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                // shareRingtoneExternally creates the image entry and writes the preview bitmap
                // into it.
                result = shareRingtoneExternally();

                if (result) {
                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    result = shareRingtoneExternally();

                    if (result) {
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

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_shareexternalringtones", e.getMessage(), 2, false, activityState);
            }

        }
    };
    /**
     * Loading flag of the comment insert; recreated in initializeRingtones and passed to
     * destroyThreads with the insert thread.
     */
    private RefreshState commentsListState;

    /**
     * Change times for ringtone data (edit, like, favorite); resumeThreads and the paging check
     * restart loads when a change is newer than their last refresh.
     */
    private RingtoneRefresh ringtoneRefreshTimes;
    /**
     * Change times for user data (edit, blocked, change, update) compared the same way.
     */
    private UserRefresh userRefreshTimes;
    /**
     * Change time for comment edits, compared by the comment loads and paging.
     */
    private CommentRefreshStore commentStore;
    /**
     * Per-card caches for the current ringtone id; created in initializeRingtones and resumed in
     * resumeThreads.
     */
    private RingtoneCardCache cacheStore;

    /**
     * Counts opened author pages to decide when an ad is due before the next one.
     */
    private IntentCounter openCounter;


    /**
     * Returns from the write-settings screen; the set flow resumes only when the permission was
     * granted.
     */
    private final ActivityResultLauncher writeSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        public void onActivityResult(ActivityResult result) {
            try {

                // WRITE_SETTINGS is needed to change the default sounds, so nothing happens when
                // it is still missing.
                if (PermissionUtility.canWriteSettings(RingtonesCard.this)) {
                    // alert true shows the sound chooser again, because the earlier attempt
                    // stopped before it.
                    setDownloadRingtones(downloadAction, true);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_writesettings", e.getMessage(), 2, true, activityState);
            }
        }
    });
    /**
     * Ban check; destroyed in onDestroy.
     */
    private BanManager banChecker;
    /**
     * Returns from the contact picker and stores the downloaded audio as that contact's custom
     * ringtone.
     */
    private final ActivityResultLauncher contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(androidx.activity.result.ActivityResult result) {
            try {
                Intent data = result.getData();
                // Nothing happens when the picker was cancelled or no downloaded file is known.
                if (data == null || downloadUri == null) return;

                Cursor cursor = null;
                try {
                    // A phone picker returns a data row, so the owning contact's id is read from
                    // it.
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        cursor = getContentResolver().query(
                                contactUri, null, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            // getColumnIndex gives -1 when the picked row has no contact_id
                            // column, and then nothing is changed.
                            int contactIdIndex = cursor.getColumnIndex("contact_id");
                            if (contactIdIndex >= 0) {
                                String contactId = cursor.getString(contactIdIndex);

                                if(contactId != null && !contactId.isEmpty()) {
                                    // The contact is addressed by appending its id to the contacts
                                    // table URI.
                                    Uri contactDataUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                                    ContentValues values = new ContentValues();
                                    // The custom ringtone column takes the media-store URI of the
                                    // downloaded file as text.
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, downloadUri.toString());

                                    // Writing a contact needs the contacts permissions requested
                                    // earlier in the set flow.
                                    getContentResolver().update(contactDataUri, values, null, null);

                                    if (BinaryUtility.isZeroOrOne(activityState)) {
                                        Toast.makeText(RingtonesCard.this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Errors inside the lookup are logged without a user-facing message; the
                    // cursor is still closed below.
                    new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_contactpicker", e.getMessage(), 2, false, activityState);
                }

                // Closed outside the inner try so a failed update still releases it.
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_contactpicker", e.getMessage(), 2, true, activityState);
            }
        }
    });
    /**
     * Tracks recent comments for the trace check; the insert runnable reads its error flag.
     */
    private ClsTraceComment commentPermission;
    /**
     * Duplicate-comment check for the "ringtones" section; addComment records each posted text.
     */
    private DuplicateCommentCache commentValidator;
    /**
     * Rewarded interstitial that gates opening author pages.
     */
    private AdsManager secondaryInterstitialAd;

    /**
     * Caches how many times the user has added or removed this favorite, so the limit survives a
     * restart within insertremove_refresh.
     */
    private void updateFavoriteCache() {
        try {
            if(ringtoneValidator.isValid(ringtone)) {
                // The card preferences come from cacheStore, which exists only after
                // initializeRingtones.
                PrefsCache sharedPreferences = cacheStore.getCardPrefs();

                if(sharedPreferences != null) {
                    // Stored as text; setInsertRemoveFavoriteCount parses it back.
                    sharedPreferences.putString(getResources().getString(R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key), String.valueOf(ringtone.getInsertRemoveFavorite()));
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheinsertremoveringtonesuserfavorite", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Play-stop toggle for the cover tap: a playing preview stops, anything else restarts
     * playback.
     */
    private void checkAudio() {
        try {
            if(mediaPlayer != null) {
                // isPlaying is false while preparing, so a tap during preparation restarts the
                // load.
                if(mediaPlayer.isPlaying()) {
                    stopAudio();
                } else {
                    // An idle or finished player is reset first, so each start prepares from
                    // scratch.
                    stopAudio();
                    playAudio();
                }
            } else {
                // First tap: no player exists yet.
                playAudio();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_audio", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Draws the author row and clears the refresh indicator.
     */
    private void initializeUserLayout() {
        try {
            // Cleared here because this is the last step of the author load.
            refreshLayout.setRefreshing(false);

            // Without an author id, the photo falls back to the login image and the nickname to
            // empty text.
            if(userHelper.hasId(author)) {
                userHelper.loadPhoto(author, avatarImage);
                authorNicknameText.setText(userHelper.getPublicNickname(author));
            } else {
                avatarImage.setImageResource(R.drawable.img_login);
                authorNicknameText.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_userlayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Creates helpers, finds views and then reads the intent; called once from onCreate after the
     * layout is set.
     */
    private void initializeVariables() {
        try {

            // Helpers are created before any view lookup because later steps here use them.
            themeHelper = new SettingsPreferences(this);
            adManager = new Premium(this);

            session = new SignInManager(this);

            httpClient = new RequestService(this);

            ringtoneValidator = new RingtonesUtility(this);
            userHelper = new UserUtility(this, session);
            commentParser = new CommentSerializer(this);

            tokenizer = new MacTextViewUtility(this);

            colorizer = new ClsColorizeCharsUtility(this);

            downloadNotifier = new NotificationUtility(this);

            // The dialog gets the theme helper so it matches light or dark mode.
            loadingDialog = new ProgressDialog(this, themeHelper);
            maintenanceChecker = new MaintenanceManager(this);
            appVersionChecker = new VersionChecker(this);
            deviceSignatureChecker = new SignatureChecker(this);
            banChecker = new BanManager(this);

            // Two separate ad managers: the first gates downloads, the second gates opening pages.
            primaryInterstitialAd = new AdsManager(this);

            secondaryInterstitialAd = new AdsManager(this);
            // Supplies tag suggestions to the comment input; resumed in onResume and destroyed in
            // onDestroy.
            tagLoader = new TraceTags(this);

            // activityState is passed to every error log and to the isZeroOrOne checks, so it is
            // set before any later step can fail and log.
            activityState = 0;

            // View lookups need the layout that ThemeUtility.setTheme set in onCreate.
            refreshLayout = findViewById(R.id.swiperefreshlayout_ringtonescard);
            scrollView = findViewById(R.id.nestedscrollview);


            coverImage = findViewById(R.id.imageview_cardringtones);
            loadingBar = findViewById(R.id.progressbar_cardringtones);
            // The player fields are the same views as the cover and its spinner, so playback icons
            // show on the cover.
            imageViewPlayer = coverImage;
            progressBarPlayer = loadingBar;

            songNameText = findViewById(R.id.textname_song);
            ownerText = findViewById(R.id.textauthor_song);

            avatarImage = findViewById(R.id.imageviewuser_post);
            authorNicknameText = findViewById(R.id.textviewusernick_post);
            dateText = findViewById(R.id.textviewdatetime_post);
            favoriteButton2 = findViewById(R.id.button_favorite);
            likeButton2 = findViewById(R.id.button_like);
            tagsText = findViewById(R.id.textviewtext_ringtonescard);
            downloadButton = findViewById(R.id.button_download);
            downloadCounterText = findViewById(R.id.textviewcounter_download);
            viewCounterText = findViewById(R.id.textviewcounter_view);
            durationText = findViewById(R.id.textview_clock);
            likesText = findViewById(R.id.textview_viewlike);
            primaryButton = findViewById(R.id.button_set);
            optionButton = findViewById(R.id.button_option);

            // The like label is underlined to show it opens the likers.
            likesText.setPaintFlags(likesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            commentsRecycler = findViewById(R.id.recyclercomments_ringtonecard);
            // Fixed size lets the recycler skip measuring its own size when the adapter changes.
            commentsRecycler.setHasFixedSize(true);
            // No item animator, so replacing the adapter in updateCommentList does not animate
            // every row.
            commentsRecycler.setItemAnimator(null);
            // The layout manager saves and restores its scroll position across those adapter
            // swaps.
            commentsRecycler.setLayoutManager(commentParser.createLayoutManager());

            commentInput = findViewById(R.id.mactextviewcomment_card);
            // Suggestions appear after a single typed character.
            commentInput.setThreshold(1);

            replyButton = findViewById(R.id.imagebutton_reply);

            commentProgressBar = findViewById(R.id.progressbar_card);


            // Clicks on colorized tokens in the description are passed to colorizer with mode
            // 3. Errors are logged there and do not reach the caller.
            tagsColorizer = new ClsColorizeChars(this, tagsText, true, true, true, text -> {
                try {
                    colorizer.execute_colorizecharsclick(text, 3);
                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onColorizeClicked", e.getMessage(), 2, true, activityState);
                }
            });

            // The comment input is colorized without a click handler; only its mentions and tags
            // are read.
            commentInputColorizer = new ClsColorizeChars(this, commentInput, true, true, true, null);

            // Starts with no suggestion mode.
            suggestionType = 0;

            // Shared change-time stores are created before checkIntent, whose initializeRingtones
            // reads cached data.
            ringtoneRefreshTimes = new RingtoneRefresh(this);
            interstitialRewardedCounter = new InterstitialRewardedCounter(this);
            downloadCounter = new RingtoneCounter(this);

            userRefreshTimes = new UserRefresh(this);
            commentStore = new CommentRefreshStore(this);

            // Trace and duplicate checks for the comment insert.
            commentPermission = new ClsTraceComment(this);
            commentValidator = new DuplicateCommentCache(this, "ringtones");

            // lastSignInId must be set before any resumeThreads call compares it in
            // checkLastSignInId.
            loadSignInId();
            // checkIntent picks the ringtone and runs initializeRingtones, so it comes after all
            // views are found.
            checkIntent();

            openCounter = new IntentCounter(this);

            // No bottom sheet is shown yet.
            optionsSheet = null;
            commentSheet = null;

            // Banner loading starts once the views exist.
            primaryInterstitialAd.loadBanner();

            // Records the screen name with the analytics tracker.
            new ScreenTracker(this).track("RingtonesCard");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_var", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Caches how many times the user has added or removed a like, read back by
     * initializeCacheInsertRemoveRingtonesUserLike within insertremove_refresh.
     */
    private void updateLikeCache() {
        try {
            if(ringtoneValidator.isValid(ringtone)) {
                PrefsCache sharedPreferences = cacheStore.getCardPrefs();

                if(sharedPreferences != null) {
                    sharedPreferences.putString(getResources().getString(R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key), String.valueOf(ringtone.getInsertRemoveLike()));
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheinsertremoveringtonesuserlike", e.getMessage(), 1, false, activityState);
        }
    }
    private RefreshState updateViewsState = new RefreshState();
    private Thread approveThread;
    private ProgressBar sendCommentProgress;
    private Thread removeRingtonesThread;
    /**
     * deleteShareExternalRingtones removes the shared file and media entry only when this is 3.
     */
    private int shareType;
    private ClsColorizeChars commentColorizer;
    // 1 ringtone, 2 notification, 3 alarm, 4 contact
    private int setRingtonesType;
    /**
     * Path of a file made for sharing; deleteShareExternalRingtones deletes it and rescans it,
     * then sets it to "".
     */
    private String shareFilePath;
    private String ringtoneFileName;
    /**
     * Media entry made for sharing; deleteShareExternalRingtones clears it and, for share type 3,
     * deletes it.
     */
    private Uri shareUri;
    private Thread setRingtonesThread;
    private boolean scrollComment;
    private Thread shareRingtonesThread;
    private Thread updateDownloadsThread;
    private RefreshState updateDownloadsState = new RefreshState();
    private IntentCounter intentCounter;
    private RefreshState initializeRingtonesState;
    private RefreshState initializeFavoriteState = new RefreshState();
    private Thread favoriteThread;
    private RefreshState favoriteState = new RefreshState();
    private RefreshState initializeLikeState = new RefreshState();
    private RefreshState likeState = new RefreshState();
    private Thread initializeLikesThread;
    private RefreshState initializeLikesState = new RefreshState();
    private User likeSingleUser;
    private Thread initializeLikeSingleThread;
    private AdsManager primaryInterstitialRewarded;
    private RefreshState initializeLikeSingleState = new RefreshState();
    private AdsManager secondaryInterstitialRewarded;
    private Thread initializeCommentsThread;
    /**
     * Passed to error logs and tested in the comment and intent methods.
     */
    public int activityStatus;
    private RefreshState initializeCommentsState = new RefreshState();
    private ProgressBar playProgress;
    private Thread initializeUserThread;
    private RefreshState initializeUserState = new RefreshState();
    private Thread updateCommentsThread;
    private RefreshState updateCommentsState = new RefreshState();
    private LoadMoreState loadMoreCommentsState = new LoadMoreState();

    /**
     * Validates the comment input before insertComment starts the request.
     */
    private void checkInsertComment() {
        String commentText = null;
        ArrayList mentionList = null;
        ArrayList followingList = null;
        boolean duplicateMentions = false;
        boolean duplicateFollowings = false;
        try {
            // Signed-out users go to the sign-in screen; the input keeps its text.
            if (!session.isSignedIn()) {
                startActivity(new Intent(this, SignInActivity.class));
                return;
            }
            if (ringtoneValidator.isValid(ringtone)) {
                // Nothing happens when comments are disabled on this ringtone.
                if (ringtone.isCommentsEnabled()) {
                    commentText = commentInput.getText().toString().trim();
                    // Text is trimmed first, so an input of only spaces counts as empty.
                    if (commentText.isEmpty()) {
                        commentInput.requestFocus();
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!TextUtility.checkValidText(this, commentText, true, false, false, false)) {
                        commentInput.requestFocus();
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Mentions and tags are read from the colorized input, not parsed from the
                        // raw text.
                        mentionList = colorizer.get_listmentions(commentInputColorizer);
                        followingList = colorizer.get_listtags(commentInputColorizer);
                        duplicateMentions = colorizer.check_duplicatementions(mentionList);
                        duplicateFollowings = colorizer.check_duplicatetags(followingList);
                        // Repeating the same mention or the same tag in one comment rejects it.
                        if (!duplicateMentions && !duplicateFollowings) {
                            insertComment();
                        } else {
                            commentInput.requestFocus();
                            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                                Toast.makeText(this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_insertcomment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Starts the comment insert unless one is already running.
     */
    private void insertComment() {
        try {
            // A second tap during an insert only shows a toast.
            if (!insertCommentState.isRunning()) {
                // The input is locked and the spinner shown until insertCommentHandler restores
                // them.
                commentInput.setEnabled(false);
                replyButton.setVisibility(View.INVISIBLE);
                commentProgressBar.setVisibility(View.VISIBLE);
                // The previous insert thread goes to the helper before the field is replaced.
                ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentState);
                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();
            } else {
                if (BinaryUtility.isZeroOrOne(activityStatus)) {
                    Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "insert_comment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Chooses the ringtone from a link or from extras, or leaves when neither names one.
     */
    private void checkIntent() {

        try {
             // No preview player and no pending scroll when a card opens.
             mediaPlayer = null;
             scrollToComments = false;
             scrollComment = false;
             String cardUrl = "";
             Bundle extras = null;

             // A link that opened the activity is read as text.
             if (getIntent().getData() != null) {
                 cardUrl = getIntent().getData().toString();
                 // The alternative link prefix is rewritten to the main one, so the single check
                 // below covers both.
                 cardUrl = cardUrl.replace(getResources().getString(R.string.serverurl_cardringtones_alternative), getResources().getString(R.string.serverurl_cardringtones));
             }

             // A ringtone link starts from a bare Ringtone holding only the id; the rest is
             // loaded.
             if (cardUrl.contains(getResources().getString(R.string.serverurl_cardringtones))) {
                 ringtone = new Ringtone(this);
                 // The id is everything after the last "?id=". Example: a link ending "?id=abc12"
                 // gives "abc12".
                 ringtone.setId(cardUrl.substring(cardUrl.lastIndexOf("?id=") + 4));
                 initializeRingtonesThread = null;
                 initializeRingtonesState = new RefreshState();
             } else if (cardUrl.contains(getResources().getString(R.string.serverurl_cardgeneric))) {
                 FinishUtility.finishToHome(this);
             } else {
                 extras = getIntent().getExtras();
                 // In-app navigation passes the ringtone fields as extras; "id" must be present.
                 if (extras != null && extras.getString("id") != null) {
                     ringtone = ringtoneValidator.getRingtoneFromBundle(extras);
                     initializeRingtonesThread = null;
                     initializeRingtonesState = new RefreshState();
                     // The caller's refresh time is kept with the ringtone passed in.
                     initializeRingtonesState.setRefresh(extras.getLong("refresh"));
                     // Opening from a comment notification asks for a scroll to the comments.
                     scrollToComments = extras.getBoolean("scrollcomment");
                     long notificationId = extras.getLong("notificationid");
                     // The notification that opened the card, if any, is marked read.
                     downloadNotifier.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));
                 } else {
                     if (BinaryUtility.isZeroOrOne(activityStatus)) {
                         Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                     }
                     FinishUtility.finishToHome(this);
                 }
             }

             // initializeRingtones is reached on every branch; with no valid ringtone it returns
             // to home itself.
             initializeRingtones();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_intent", e1.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Returns true when the signed-in user is unchanged; otherwise reloads the card for the new
     * user and returns false.
     */
    private boolean checkLastSignInId(boolean forceRefresh) {
        try {
            String getSignInId = "";
            if (session.isSignedIn()) {
                getSignInId = session.getId();
            }
            // Compared with "" when signed out. Example: signing out after viewing as a user turns
            // "u1" into "" and triggers the reload.
            if (!lastSignInId.equals(getSignInId)) {
                // All running threads stop before the per-user state is rebuilt.
                destroyThreads();
                loadSignInId();
                // Rebuilding with the new id reopens the caches, which are created with the
                // session.
                initializeRingtones();
                resumeThreads(forceRefresh);
                // The nested resumeThreads sees the updated id, gets true and proceeds, so the
                // caller that got false does nothing more.
                return false;
            } else {
                return true;
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_lastsigninid", e1.getMessage(), 0, true, activityStatus);
            // A failed check counts as unchanged so the caller still proceeds.
            return true;
        }
    }

    /**
     * Writes the whole ringtone to the card cache with the current time; used after the views or
     * downloads change locally.
     */
    private void cacheRingtones() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cacheStore.updateCache(ringtone, System.currentTimeMillis(), false);
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtones", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the comment total as text under the comments key, which
     * initializeCacheRingtonesComments reads back.
     */
    private void cacheRingtonesComments() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getComments());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonescomments", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the like total as text under the likes key.
     */
    private void cacheRingtonesLikes() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getLikes());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikes", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the user's favorite flag as text under the user-favorite key.
     */
    private void cacheRingtonesUserFavorite() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getUserFavorite());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserfavorite", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the user's like flag as text under the user-like key.
     */
    private void cacheRingtonesUserLike() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getUserLike());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserlike", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the single liker as a one-element JSON array, the shape parseLikeSingle reads from
     * element 0.
     */
    private void cacheRingtonesLikeSingle() {
        JSONArray jsonArray = null;
        PrefsCache cardPrefs = null;
        try {
            if (userHelper.hasId(likeSingleUser)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    jsonArray = new JSONArray();
                    jsonArray.put(userHelper.toUserJson(likeSingleUser));
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikesingle_key), jsonArray.toString());
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikesingle", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Preloads the ad that gates opening pages when one will be due.
     */
    private void loadInterstitialRewardedSecondary() {
        try {
            if (!adManager.isPremium()) {
                // An ad is due when the shared counter says so, or when the next ad is not skipped
                // and openCounter has reached its count.
                if (interstitialRewardedCounter.shouldShow() || (!interstitialRewardedCounter.isSkipNext() && openCounter.shouldShow())) {
                    // An ad that is already loaded and ready is not loaded again.
                    if (!secondaryInterstitialAd.isAdReady()) {
                        secondaryInterstitialAd.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "load_interstitialrewardedsecondary", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Preloads the ad that gates downloads, with the same rule as the secondary ad but using
     * downloadCounter.
     */
    private void loadInterstitialRewardedPrimary() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                if (!adManager.isPremium()) {
                    // Premium users never reach this check, so no ad is loaded for them.
                    if (interstitialRewardedCounter.shouldShow() || (!interstitialRewardedCounter.isSkipNext() && downloadCounter.isDueForShow())) {
                        if (!primaryInterstitialAd.isAdReady()) {
                            primaryInterstitialAd.loadInterstitialRewarded();
                        }
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "load_interstitialrewardedprimary", e1.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Opens the share sheet with the prepared image and a message linking to the card.
     */
    private void openShareExternalRingtonesIntent(Uri imageUri) {
        String getOnlineBaseUrl = "";
        String getMessage ="";
        String getShareMessage = "";
        ClipboardManager clipboard = null;
        ClipData clip = null;
        Intent sharingIntent = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                if (imageUri != null) {
                    getOnlineBaseUrl = "https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getId();
                    getMessage = getResources().getString(R.string.share_message_ringtones);
                    getShareMessage = getMessage + "\n\n" + getOnlineBaseUrl;
                    // The message is also copied to the clipboard, so it can be pasted where the
                    // target app drops the text.
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip = ClipData.newPlainText(getResources().getString(R.string.app_name), getShareMessage);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    sharingIntent = new Intent();
                    // The read grant lets the receiving app open the media-store image.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // Sent as an image because the shared file is the preview picture, not the
                    // audio.
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(sharingIntent);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "open_shareexternalringtonesintent", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Caches the raw ringtone reply; null or empty text is skipped so a failed reply cannot
     * overwrite the cache.
     */
    private void storeRingtones(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescard_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtones", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the raw comment-count reply, skipping null or empty text.
     */
    private void storeRingtonesComments(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonescomments", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the raw like-count reply, skipping null or empty text.
     */
    private void storeRingtonesLikes(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikes", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the raw favorite reply, skipping null or empty text.
     */
    private void storeRingtonesUserFavorite(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserfavorite", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Caches the raw single-liker reply, skipping null or empty text.
     */
    private void storeRingtonesLikeSingle(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikesingle_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikesingle", e1.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Appends a page of comments from JSON text, stopping at the first comment whose id is already
     * in the list.
     */
    private boolean loadMoreComments(String lastString) {
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            Comment comment = null;
            Comment existingComment = null;
            if (comments != null) {
                if (lastString != null) {
                    if (!lastString.isEmpty()) {
                        // A non-array text throws and is logged, which returns false.
                        jsonArray = new JSONArray(lastString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            comment = commentParser.fromJson(jsonObject, session, "ringtones");
                            // Comments that fail validation are skipped without stopping the page.
                            if (commentParser.isValid(comment)) {
                                // Each new comment is compared with every existing one by id.
                                // Example: list A, B and page C, B: C is appended, then B sets the
                                // duplicate flag and the method returns false.
                                for (int c = 0; c < comments.size(); c++) {
                                    existingComment = (Comment) comments.get(c);
                                    if (commentParser.isValid(existingComment)) {
                                        if (existingComment.getId().equals(comment.getId())) {
                                            commentPaging.setDuplicate(true);
                                        }
                                    }
                                }
                                // The duplicate flag is stored on the paging state and never
                                // cleared here: the handler reads it and reloads the whole list,
                                // which starts a new paging state. Comments appended earlier in
                                // the same page stay in the list.
                                if (!commentPaging.isDuplicate()) {
                                    comments.add(comment);
                                } else {
                                    return false;
                                }
                            }
                        }
                        // Also true for an empty array, when nothing was added.
                        return true;
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "loadmore_commentjsonarray", e1.getMessage(), 1, false, activityStatus);
        }
        // False for a missing list, empty text, a duplicate or a parse error.
        return false;
    }

    /**
     * Applies the downloaded file according to targetSoundType.
     */
    private void openSetRingtonesIntent(Uri uri) {
        try {
            if (uri != null) {
                // Values follow the set chooser's targetSoundType: 1 ringtone, 2 notification, 3
                // alarm, 4 contact. Any other value does nothing.
                switch (targetSoundType) {
                    case 1:
                        // Changing a default sound needs WRITE_SETTINGS, which
                        // setDownloadRingtones checks before an action-1 download.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        // The phone-number picker is tried first; the result arrives in
                        // contactPickerLauncher, which reads downloadUri.
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                            contactPickerLauncher.launch(intent);
                        } catch (Exception e1) {
                            // If launching the phone picker throws, the plain contact picker is
                            // used.
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            contactPickerLauncher.launch(intent);
                        }
                        break;
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "open_setringtonesintent", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Streams the preview from ringtone.getUrl(), showing a spinner until it starts.
     */
    private void playAudio() {
        try {
            // With no URL nothing changes and no player is made.
            if (ringtone.getUrl() != null) {
                if (!ringtone.getUrl().isEmpty()) {
                    // The cover gives way to the spinner while the stream prepares.
                    imageViewPlayer.setVisibility(View.GONE);
                    progressBarPlayer.setVisibility(View.VISIBLE);
                    // A previous player is released before a new one replaces it.
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    // Runs when preparation ends; the stop icon then signals that the next tap
                    // stops playback.
                    mediaPlayer.setOnPreparedListener(player -> {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                progressBarPlayer.setVisibility(View.GONE);
                                imageViewPlayer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.player_rounded_stop));
                                imageViewPlayer.setVisibility(View.VISIBLE);
                            } else {
                                resetImageViewLayout();
                            }
                        } catch (Exception e1) {
                            resetImageViewLayout();
                            new ErrorLogger().logError(this, "RingtonesCard", "onPrepared", e1.getMessage(), 0, false, activityStatus);
                        }
                    });
                    // At the end of playback the player is reset and the play icon comes back.
                    mediaPlayer.setOnCompletionListener(player -> {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                            }
                            resetImageViewLayout();
                        } catch (Exception e1) {
                            resetImageViewLayout();
                            new ErrorLogger().logError(this, "RingtonesCard", "onCompletion", e1.getMessage(), 0, false, activityStatus);
                        }
                    });
                    // A playback error resets the player and restores the play icon.
                    mediaPlayer.setOnErrorListener((player, what, extra) -> {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                            }
                            resetImageViewLayout();
                        } catch (Exception e1) {
                            resetImageViewLayout();
                            new ErrorLogger().logError(this, "RingtonesCard", "onError", e1.getMessage(), 0, false, activityStatus);
                        }
                        // Returning false lets MediaPlayer also call the completion listener.
                        return false;
                    });
                    // The stream is tagged as music content.
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                    mediaPlayer.setDataSource(ringtone.getUrl());
                    // prepareAsync returns at once, and the listeners above run when preparation
                    // ends.
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "play_audio", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Removes a share file or media entry left from an earlier share, if the share type calls for
     * it.
     */
    private void deleteShareExternalRingtones() {
        try {
            if (shareUri != null) {
                // The media entry is deleted only for share type 3; the field is cleared either
                // way.
                if (shareType == 3) {
                    getContentResolver().delete(shareUri, null, null);
                }
                // Cleared so the next call does not handle the same entry again.
                shareUri = null;
            }
            if (shareFilePath != null) {
                if (!shareFilePath.isEmpty()) {
                    if (shareType == 3) {
                        File fileRingtone = new File(shareFilePath);
                        if (fileRingtone.exists()) {
                            fileRingtone.delete();
                        }
                        // The scan updates the media index for the path after the file is gone.
                        MediaScannerConnection.scanFile(this, new String[] { fileRingtone.toString() }, null, null);
                    }
                    shareFilePath = "";
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "delete_shareexternalringtones", e1.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Builds the media-store row for a downloaded ringtone; it stays empty when no file name is
     * set or there is no ringtone.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        long currentTime = 0;
        try {
            if (downloadFileName != null) {
                if (!downloadFileName.isEmpty() && ringtone != null) {
                    currentTime = System.currentTimeMillis();
                    contentValues.put("_display_name", downloadFileName);
                    contentValues.put("title", ringtone.getTitle());
                    contentValues.put("artist", ringtone.getAuthor());
                    // The MIME type comes from the text after the last dot. Example: "bell(1).mp3"
                    // gives "mp3".
                    contentValues.put("mime_type", android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(downloadFileName.substring(downloadFileName.lastIndexOf(".") + 1)));
                    // Marked as ringtone, notification and alarm so the system sound pickers list
                    // it; not as music.
                    contentValues.put("is_ringtone", Boolean.TRUE);
                    contentValues.put("is_notification", Boolean.TRUE);
                    contentValues.put("is_alarm", Boolean.TRUE);
                    contentValues.put("is_music", Boolean.FALSE);
                    contentValues.put("date_added", Long.valueOf(currentTime));
                    contentValues.put("datetaken", Long.valueOf(currentTime));
                    // The relative path places the file in the shared Ringtones folder.
                    contentValues.put("relative_path", Environment.DIRECTORY_RINGTONES);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "get_contentvalues", e1.getMessage(), 2, false, activityStatus);
        }
        // Returned even after a logged error, holding whatever was put before it.
        return contentValues;
    }

    /**
     * Starts removing one comment after the user confirmed it.
     */
    private void removeComment(int position, String commentId) {
        try {
            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                loadingDialog.show();
            }
            // The previous removal thread goes to the helper before the field is replaced.
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            removeCommentThread = new Thread(buildRemoveCommentTask(position, commentId));
            removeCommentThread.start();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "remove_comment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Starts removing the ringtone after the user confirmed it.
     */
    private void removeRingtones() {
        try {
            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                loadingDialog.show();
            }
            ThreadHelper.stopThread(this, removeRingtonesThread, removeHandler, null);
            removeRingtonesThread = new Thread(removeRunnable);
            removeRingtonesThread.start();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "remove_ringtones", e1.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Hands every thread field to the helper with the handler its task posts to, so results still
     * queued are cleared.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(this, ringtonesThread, initializeRingtonesHandler, ringtoneLoadState);
            ThreadHelper.stopThread(this, userFavoriteThread, initializeFavoriteHandler, favoriteLoadState);
            ThreadHelper.stopThreads(this, favoriteToggleThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), actionBusy);
            ThreadHelper.stopThread(this, userLikeThread, initializeLikeHandler, likeLoading);
            ThreadHelper.stopThreads(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeActionBusy);
            ThreadHelper.stopThread(this, likesThread, likesLoadHandler, likesLoadState);
            // Two thread fields post to singleLikeHandler, so both are stopped.
            ThreadHelper.stopThread(this, likeSingleThread, singleLikeHandler, singleLikeState);
            ThreadHelper.stopThread(this, singleLikeThread, singleLikeHandler, singleLikeState);
            ThreadHelper.stopThread(this, commentsThread, commentsLoadHandler, commentsLoadState);
            ThreadHelper.stopThread(this, userThread, userLoadHandler, userLoadState);
            ThreadHelper.stopThread(this, commentThread, commentLoadHandler, commentLoadState);
            // commentsLoadThread runs the forced reload, which posts to the same handler as
            // commentThread.
            ThreadHelper.stopThread(this, commentsLoadThread, commentLoadHandler, commentLoadState);
            // commentPaging can be null before initializeRingtones has run.
            ThreadHelper.stopThread(this, commentRefreshThread, loadMoreCommentsHandler, commentPaging != null ? commentPaging.getRefreshState() : null);
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, commentsListState);
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, viewsThread, updateViewsHandler, viewsUpdateState);
            ThreadHelper.stopThread(this, actionThread, approveHandler, null);
            ThreadHelper.stopThread(this, removeRingtonesThread, removeHandler, null);
            ThreadHelper.stopThread(this, downloadThread, downloadHandler, null);
            ThreadHelper.stopThread(this, shareThread, shareHandler, null);
            // commentThread also carries the download-count update, so it is stopped a second time
            // with that handler.
            ThreadHelper.stopThread(this, commentThread, downloadsUpdateHandler, downloadsUpdateState);
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "destroy_threads", e1.getMessage(), 0, true, activityStatus);
        }
    }
    /**
     * Thread of the one-time view update.
     */
    private Thread viewsThread;
    /**
     * Running state checked by updateRingtonesViews before it starts a view update.
     */
    private ThreadStatus viewsStatus = new ThreadStatus();
    /**
     * Set by runInitializeRingtones after a successful load.
     */
    private boolean ringtonesLoaded;
    private Thread ringtonesThread;
    /**
     * Same object as ringtoneLoadState; used by resumeThreads and initializeCacheRingtones.
     */
    private RefreshState ringtonesStatus = ringtoneLoadState;
    private Thread userFavoriteThread;
    /**
     * Running and refresh state of the favorite load as resumeThreads sees it.
     */
    private ThreadStatus userFavoriteStatus = new ThreadStatus();
    private Thread insertRemoveFavoriteThread;
    private ThreadStatus insertRemoveFavoriteStatus;
    private Thread userLikeThread;
    public TextUtility textUtility;
    /**
     * Running and refresh state of the user-like load as resumeThreads sees it.
     */
    private ThreadStatus userLikeStatus = new ThreadStatus();
    private Thread likesThread;
    /**
     * Running and refresh state of the like-count load.
     */
    private ThreadStatus likesStatus = new ThreadStatus();
    private Thread likeSingleThread;
    /**
     * Running and refresh state of the single-liker load.
     */
    private ThreadStatus likeSingleStatus = new ThreadStatus();
    private Thread commentsThread;
    /**
     * Running and refresh state of the comment-count load.
     */
    private ThreadStatus commentsStatus = new ThreadStatus();
    private ImageView imageViewPlayer;
    private ProgressBar progressBarPlayer;
    private ThreadStatus userStatus = new ThreadStatus();
    /**
     * Running and refresh state of the comment-list load; initializeCacheComment compares cache
     * age with it.
     */
    private ThreadStatus commentStatus = new ThreadStatus();
    private Thread commentLoadMoreThread;
    /**
     * Paging holder whose thread status resumeThreads resets together with the list load.
     */
    private ThreadLoadMore commentLoadMore = new ThreadLoadMore();

    /**
     * Shows cached comments when the cache is newer than the last list refresh.
     */
    private void initializeCacheComment() {
        try {
            PrefsCache cacheFile = cacheStore.getCommentCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_commentringtones_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_commentringtones_key));
                // An older or empty cache is ignored and the list stays as it is.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > commentStatus.getRefresh()) {
                    // The stamp moves forward only when the cached text parsed, so a bad cache is
                    // read again next time.
                    if (parseComments(cacheValue)) {
                        commentStatus.setRefresh(cacheRefresh);
                    }
                    // Redrawn even when parsing failed, since parseComments may have replaced the
                    // list.
                    updateCommentList();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cachecomment", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    /**
     * Caches the raw user-like reply under the user-like key.
     */
    private void updateCacheRingtonesUserLike(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                PrefsCache cacheFile = cacheStore.getCardPrefs();
                if (cacheFile != null) {
                    cacheFile.setValue(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserlike_key), value);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cacheringtonesuserlike", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Restores the favorite insert/remove counter only from a recent cache.
     */
    private void initializeCacheInsertRemoveRingtonesUserFavorite() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key));
                // Only values written within insertremove_refresh are used. Example: with a window
                // of 3600000 ms, a value written 10 minutes ago is applied and one written 2 hours
                // ago is ignored.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.insertremove_refresh)) {
                    setInsertRemoveFavoriteCount(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler()
                    .logError(this, "RingtonesCard", "initialize_cacheinsertremoveringtonesuserfavorite", e.getMessage(),
                    1, false, activityStatus);
        }
    }

    /**
     * Records that this card's view was counted, stored as booleantype_true.
     */
    private void updateCacheRingtonesUserView() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                cacheFile.setValue(getResources().getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key),
                        String.valueOf(getResources().getInteger(com.garmera.creative.R.integer.booleantype_true)));
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cacheringtonesuserview", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Restores the like insert/remove counter only from a value cached within
     * insertremove_refresh.
     */
    private void initializeCacheInsertRemoveRingtonesUserLike() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.insertremove_refresh)) {
                    applyInsertRemoveLikeCount(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler()
                    .logError(this, "RingtonesCard", "initialize_cacheinsertremoveringtonesuserlike", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Writes under the set-download key, which initializeCacheSetDownloadRingtones reads back
     * within setdownload_refresh.
     */
    private void updateCacheSetDownloadRingtones() {
        try {
            if (ringtoneValidator.checkRingtones(ringtone)) {
                PrefsCache cacheFile = cacheStore.getCardPrefs();
                if (cacheFile != null) {
                    cacheFile.setValue(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key),
                            String.valueOf(ringtone.getDownloads()));
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cachesetdownloadringtones", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Shows the cached ringtone when the cache is newer than the last ringtone refresh.
     */
    private void initializeCacheRingtones() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescard_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescard_key));
                // Compared with ringtonesStatus, so a cache written by this screen's own load is
                // not applied twice.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > ringtonesStatus.getRefresh()) {
                    if (loadRingtoneFromJson(cacheValue)) {
                        ringtonesStatus.setRefresh(cacheRefresh);
                    }
                    // Rebound even when the text did not parse, leaving the views showing the
                    // previous data.
                    bindRingtoneViews();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtones", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    /**
     * Puts back the play icon and hides the spinner.
     */
    private void resetImageViewLayout() {
        try {
            progressBarPlayer.setVisibility(View.GONE);
            imageViewPlayer.setImageDrawable(
                    ContextCompat.getDrawable(this, com.garmera.creative.R.drawable.player_rounded_ringtones));
            imageViewPlayer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "reset_imageviewlayout", e.getMessage(), 0, true,
                    activityStatus);
        }
    }

    /**
     * Caches the author's raw JSON and, when id and nickname are known, the nickname mapping.
     */
    private void updateCacheUser(String value) {
        try {
            authorCache.updateUserCache(value);
            if (userHelper.hasId(author) && userHelper.hasNickname(author)) {
                authorCache.updateCreativeNicknameCache(author, System.currentTimeMillis());
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cacheuser", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    /**
     * Restores the comment count from a cache newer than the last count refresh.
     */
    private void initializeCacheRingtonesComments() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardcomments_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardcomments_key));
                // The stamp moves only when the cached text is newer and parses as a count.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > commentsStatus.getRefresh()
                        && setCommentCount(cacheValue)) {
                    commentsStatus.setRefresh(cacheRefresh);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtonescomments", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Starts every loading thread whose data is older than the refresh interval or was edited after its last refresh.
     */
    private void resumeThreads(boolean forceRefresh) {
        // Returns quietly when checkLastSignInId has just reloaded the card for another user.
        try {
            // A user switch runs its own resumeThreads inside checkLastSignInId, so this one stops
            // there.
            if (checkLastSignInId(forceRefresh)) {
                // A card without a usable ringtone returns to home.
                if (ringtoneValidator.checkRingtones(ringtone)) {
                    // Pull-to-refresh passes force true and so uses the shorter
                    // serverurl_force_refresh limit.
                    int refresh;
                    if (forceRefresh) {
                        refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                    } else {
                        refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                    }
                    // The card cache is reopened for the current id.
                    cacheStore.resume(ringtone.getId());
                    // The author cache is keyed by the loaded author, or by the ringtone's user id
                    // before the author is known.
                    if (userHelper.hasId(author)) {
                        authorCache.resume(author.getId(), author.getCreativeNickname());
                    } else {
                        authorCache.resume(ringtone.getUser(), null);
                    }
                    followingNicknameManager.resume(author, comments);
                    // Coming back from the editor reloads the cached ringtone first, so the edit
                    // shows without waiting for the network.
                    if (editRequested) {
                        editRequested = false;
                        initializeCacheRingtones();
                    }
                    // Tracks whether any load started, for the refresh indicator at the end.
                    boolean threadStarted = false;
                    // A load starts when none is running and the data is older than the limit or a
                    // newer edit exists. Example: limit 60000 ms, last refresh 70000 ms ago: it
                    // starts.
                    if (!ringtonesStatus.isRunning() && (System.currentTimeMillis() - ringtonesStatus.getRefresh() > refresh
                            || ringtoneRefreshTimes.getLastEditRefresh() > ringtonesStatus.getRefresh())) {
                        // The old thread is reset through ThreadUtility before a new task replaces
                        // it.
                        ThreadUtility.resetThread(this, ringtonesThread, initializeRingtonesHandler, ringtonesStatus);
                        ringtonesThread = new Thread(buildRingtonesLoadTask(forceRefresh));
                        ringtonesThread.start();
                        threadStarted = true;
                    }
                    // The author is reloaded by the same rule, using user edit times.
                    if (!userStatus.isRunning() && (System.currentTimeMillis() - userStatus.getRefresh() > refresh
                            || userRefreshTimes.getLastEditRefresh() > userStatus.getRefresh())) {
                        ThreadUtility.resetThread(this, userThread, userLoadHandler, userStatus);
                        userThread = new Thread(userLoadTask);
                        userThread.start();
                        threadStarted = true;
                    }
                    // Favorites, likes and comments load only for approved ringtones.
                    if (ringtone.isApproved()) {
                        // The user's own favorite and like exist only while signed in.
                        if (session.isSignedIn()) {
                            if (!userFavoriteStatus.isRunning()
                                    && (System.currentTimeMillis() - userFavoriteStatus.getRefresh() > refresh
                                    || ringtoneRefreshTimes.getLastEditRefresh() > userFavoriteStatus.getRefresh()
                                    || ringtoneRefreshTimes.getLastFavoriteRefresh() > userFavoriteStatus.getRefresh())) {
                                ThreadUtility.resetThread(this, userFavoriteThread, initializeFavoriteHandler,
                                        userFavoriteStatus);
                                userFavoriteThread = new Thread(initializeFavoriteRunnable);
                                userFavoriteThread.start();
                                threadStarted = true;
                            }
                            if (!userLikeStatus.isRunning()
                                    && (System.currentTimeMillis() - userLikeStatus.getRefresh() > refresh
                                    || ringtoneRefreshTimes.getLastEditRefresh() > userLikeStatus.getRefresh()
                                    || ringtoneRefreshTimes.getLastLikeRefresh() > userLikeStatus.getRefresh())) {
                                ThreadUtility.resetThread(this, userLikeThread, initializeLikeHandler, userLikeStatus);
                                userLikeThread = new Thread(initializeLikeRunnable);
                                userLikeThread.start();
                                threadStarted = true;
                            }
                        }
                        // The like count also reloads after a like change or a user block.
                        if (!likesStatus.isRunning() && (System.currentTimeMillis() - likesStatus.getRefresh() > refresh
                                || ringtoneRefreshTimes.getLastEditRefresh() > likesStatus.getRefresh()
                                || ringtoneRefreshTimes.getLastLikeRefresh() > likesStatus.getRefresh()
                                || userRefreshTimes.getLastEditRefresh() > likesStatus.getRefresh()
                                || userRefreshTimes.getLastBlockedRefresh() > likesStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, likesThread, likesLoadHandler, likesStatus);
                            likesThread = new Thread(buildLikesLoadTask(forceRefresh));
                            likesThread.start();
                            threadStarted = true;
                        }
                        // This runs only for a like count of 1 with a stored single like.
                        // runInitializeRingtonesLikes clears it when empty, which keeps this
                        // thread from starting.
                        if (ringtone.getLikes() == 1 && userHelper.hasId(likeSingleUser)
                                && !likeSingleStatus.isRunning()
                                && (System.currentTimeMillis() - likeSingleStatus.getRefresh() > refresh
                                || ringtoneRefreshTimes.getLastEditRefresh() > likeSingleStatus.getRefresh()
                                || ringtoneRefreshTimes.getLastLikeRefresh() > likeSingleStatus.getRefresh()
                                || userRefreshTimes.getLastEditRefresh() > likeSingleStatus.getRefresh()
                                || userRefreshTimes.getLastBlockedRefresh() > likeSingleStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, likeSingleThread, singleLikeHandler, likeSingleStatus);
                            likeSingleThread = new Thread(singleLikeTask);
                            likeSingleThread.start();
                            threadStarted = true;
                        }
                        // The comment count reloads after ringtone, comment or user edits and user
                        // blocks.
                        if (!commentsStatus.isRunning()
                                && (System.currentTimeMillis() - commentsStatus.getRefresh() > refresh
                                || ringtoneRefreshTimes.getLastEditRefresh() > commentsStatus.getRefresh()
                                || commentStore.getLastEditRefresh() > commentsStatus.getRefresh()
                                || userRefreshTimes.getLastEditRefresh() > commentsStatus.getRefresh()
                                || userRefreshTimes.getLastBlockedRefresh() > commentsStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, commentsThread, commentsLoadHandler, commentsStatus);
                            commentsThread = new Thread(commentsLoadTask);
                            commentsThread.start();
                            threadStarted = true;
                        }
                        // The comment list reloads under the same conditions as the comment count.
                        if (!commentStatus.isRunning()
                                && (System.currentTimeMillis() - commentStatus.getRefresh() > refresh
                                || ringtoneRefreshTimes.getLastEditRefresh() > commentStatus.getRefresh()
                                || commentStore.getLastEditRefresh() > commentStatus.getRefresh()
                                || userRefreshTimes.getLastEditRefresh() > commentStatus.getRefresh()
                                || userRefreshTimes.getLastBlockedRefresh() > commentStatus.getRefresh())) {
                            // The paging thread is reset along with the full load, since the
                            // reload replaces the list that paging extends.
                            ThreadUtility.resetThread(this, commentThread, commentLoadHandler, commentStatus);
                            ThreadUtility.resetThread(this, commentLoadMoreThread, loadMoreCommentsHandler,
                                    commentLoadMore.getThreadStatus());
                            commentThread = new Thread(buildCommentLoadTask(false));
                            commentThread.start();
                            threadStarted = true;
                        }
                    }
                    // Both ads are preloaded when due, whether or not any load started.
                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                    // The version check follows the same force flag.
                    appVersionChecker.resumeChecks(forceRefresh);
                    // A forced refresh that started nothing would leave the indicator spinning,
                    // because only handlers clear it.
                    if (!threadStarted && forceRefresh) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // Reached when checkRingtones rejects the ringtone.
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "resume_threads", e.getMessage(), 0, true,
                    activityStatus);
        }
    }

    /**
     * Counts one view of the card on the server, at most once while the viewed flag holds.
     */
    private void updateRingtonesViews() {
        try {
            // Only approved, not yet viewed ringtones are counted; the flag comes from the server
            // or the cache.
            if (ringtoneValidator.checkRingtones(ringtone) && ringtone.isApproved() && !ringtone.isViewed()
                    && !viewsStatus.isRunning()) {
                ThreadUtility.resetThread(this, viewsThread, updateViewsHandler, viewsStatus);
                viewsThread = new Thread(updateViewsRunnable);
                viewsThread.start();
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_ringtonesviews", e.getMessage(), 0, true,
                    activityStatus);
        }
    }

    /**
     * Shows a cached like count when the cache is newer than the last like refresh.
     */
    private void initializeCacheRingtonesLikes() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikes_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikes_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > likesStatus.getRefresh()) {
                    if (setLikesFromString(cacheValue)) {
                        likesStatus.setRefresh(cacheRefresh);
                    }
                    refreshLikesLayout();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtoneslikes", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Sends the approval and caches the approved copy under its new id; returns true only on an
     * accepted reply.
     */
    private boolean runApproveRingtones() {
        try {
            // The mention error is reset so this attempt's mentions decide it.
            followingNicknameManager.resetMentionError();
            if (ringtoneValidator.checkRingtones(ringtone) && ringtoneValidator.checkRingtonesApproval(ringtone)
                    && userHelper.hasId(author)) {
                // Mentions come from the colorized description.
                ArrayList mentionsList = colorizer.get_listmentions(tagsColorizer);
                String mentions = followingNicknameManager.getMentionsString(mentionsList);
                // An unknown nickname stops the approval before anything is sent.
                if (!followingNicknameManager.hasMentionError()) {
                    // The insert id is validated before it becomes part of the new id.
                    int insertId = InsertIdHelper.getInsertId(this);
                    if (InsertIdHelper.checkInsertId(insertId)) {
                        // The approved copy gets a new id built from its type and the insert id
                        Ringtone approvedRingtones = ringtone.clone();
                        // A typeless ringtone keeps the tone prefix when its id, without the
                        // to-be-approved marker, starts with it; everything else gets the ringtone
                        // prefix.
                        if (approvedRingtones.getTypeInt() == getResources().getInteger(com.garmera.creative.R.integer.ringtonesinttype_none)) {
                            if (ringtone.getId()
                                    .replace(getResources()
                                    .getString(com.garmera.creative.R.string.ringtonestype_tobeapproved), "")
                                    .startsWith(getResources().getString(com.garmera.creative.R.string.ringtonestype_tone))) {
                                approvedRingtones.setId(getResources().getString(com.garmera.creative.R.string.ringtonestype_tone) + insertId);
                            } else {
                                approvedRingtones.setId(getResources().getString(com.garmera.creative.R.string.ringtonestype_ringtone) + insertId);
                            }
                        } else {
                            approvedRingtones.setId(getResources().getString(com.garmera.creative.R.string.ringtonestype_ringtone) + insertId);
                        }
                        // The new URL swaps the old id for the new one inside the URL text.
                        // Example: with old id "X1" and new id "R5", "…/X1.mp3" becomes
                        // "…/R5.mp3".
                        approvedRingtones.setUrl(ringtone.getUrl().replace(ringtone.getId(), approvedRingtones.getId()));
                        // Approval date as yyyy-MM-dd, the same format bindRingtoneViews parses.
                        approvedRingtones.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date(System.currentTimeMillis())));
                        RequestBuilder httpBody = new RequestBuilder(this);
                        httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                                "ringtones/approve_ringtones"));
                        httpBody.add(new RequestParam("ringtones", ringtone.getId()));
                        httpBody.add(new RequestParam("url", ringtone.getUrl()));
                        httpBody.add(new RequestParam("newringtones", approvedRingtones.getId()));
                        httpBody.add(new RequestParam("newurl", approvedRingtones.getUrl()));
                        httpBody.add(new RequestParam("ringtonesuser", approvedRingtones.getUser()));
                        httpBody.add(new RequestParam("ringtonesuserdisplayname", userHelper.getDisplayName(author)));
                        httpBody.add(new RequestParam("ringtonesuserphoto", userHelper.getPhoto(author)));
                        httpBody.add(new RequestParam("text", approvedRingtones.getText()));
                        httpBody.add(new RequestParam("tags", approvedRingtones.getTags()));
                        httpBody.add(new RequestParam("mentions", mentions));
                        // The request carries old and new id and URL, the author's display name
                        // and photo, text, tags and mentions.
                        String response = httpClient.sendRequest(httpBody.getBody(), true);
                        // checkResult decides acceptance; a null or empty reply counts as failure.
                        if (response != null && !response.isEmpty() && httpClient.checkResult(response)) {
                            // The approved copy is cached with flag true under its new id.
                            cacheStore.updateCache(approvedRingtones, System.currentTimeMillis(), true);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "run_approveringtones", e.getMessage(), 2, false,
                    activityStatus);
        }
        return false;
    }

    /**
     * Restores the single liker from a cache newer than the last single-like refresh.
     */
    private void initializeCacheRingtonesLikeSingle() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikesingle_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikesingle_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > likeSingleStatus.getRefresh()
                        && parseLikeSingle(cacheValue)) {
                    likeSingleStatus.setRefresh(cacheRefresh);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtoneslikesingle", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Loads the first comments; with keepLimit it asks for as many as are already shown.
     */
    private boolean runInitializeComment(boolean keepLimit) {
        try {
            if (ringtoneValidator.checkRingtones(ringtone)) {
                ArrayList comments = this.comments;
                // Keeps the number of comments already shown when asked to
                int limit = comments != null
                        && comments.size() > getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit)
                        && keepLimit ? this.comments.size()
                        : getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit);
                // Example: page size 20 and 45 comments shown: keepLimit gives 45, otherwise 20;
                // with only 12 shown it is 20 either way.
                RequestBuilder httpBody = new RequestBuilder(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "comment/get_commentsringtones"));
                httpBody.add(new RequestParam("ringtones", ringtone.getId()));
                // The limit goes to the server as text.
                httpBody.add(new RequestParam("limit", String.valueOf(limit)));
                String response = httpClient.sendRequest(httpBody.getBody(), true);
                // The list is replaced only when the reply parses.
                if (response != null && !response.isEmpty() && parseComments(response)) {
                    // The raw reply is cached as the comment list.
                    updateCacheComment(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "run_initializecomment", e.getMessage(), 1, true,
                    activityStatus);
        }
        return false;
    }

    /**
     * Shows the cached favorite flag when the cache is newer than the last favorite refresh.
     */
    private void initializeCacheRingtonesUserFavorite() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserfavorite_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserfavorite_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > userFavoriteStatus.getRefresh()) {
                    if (setFavoriteFromString(cacheValue)) {
                        userFavoriteStatus.setRefresh(cacheRefresh);
                    }
                    refreshFavoriteLayout();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtonesuserfavorite", e.getMessage(),
                    1, false, activityStatus);
        }
    }

    /**
     * Fetches the ringtone from the server, merges it into the field and caches the raw reply.
     */
    private boolean runInitializeRingtones() {
        try {
            if (ringtoneValidator.checkRingtones(ringtone)) {
                RequestBuilder httpBody = new RequestBuilder(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "ringtones/get_ringtones"));
                httpBody.add(new RequestParam("ringtones", ringtone.getId()));
                String response = httpClient.sendRequest(httpBody.getBody(), true);
                if (response != null && !response.isEmpty() && loadRingtoneFromJson(response)) {
                    // Marks that the card has real server data.
                    ringtonesLoaded = true;
                    // The raw reply is cached so initializeCacheRingtones can restore it on the
                    // next open.
                    storeRingtones(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "run_initializeringtones", e.getMessage(), 1, false,
                    activityStatus);
        }
        return false;
    }

    /**
     * Shows the cached like flag when the cache is newer than the last like refresh.
     */
    private void initializeCacheRingtonesUserLike() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserlike_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserlike_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > userLikeStatus.getRefresh()) {
                    if (setUserLikeFromString(cacheValue)) {
                        userLikeStatus.setRefresh(cacheRefresh);
                    }
                    refreshLikesLayout();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtonesuserlike", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Fetches the comment count, stores it on the ringtone and caches the raw reply.
     */
    private boolean runInitializeRingtonesComments() {
        try {
            if (ringtoneValidator.checkRingtones(ringtone)) {
                RequestBuilder httpBody = new RequestBuilder(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "comment/check_commentsringtones"));
                httpBody.add(new RequestParam("ringtones", ringtone.getId()));
                String response = httpClient.sendRequest(httpBody.getBody(), true);
                // setCommentCount accepts only a success code that parses as an integer.
                if (response != null && !response.isEmpty() && setCommentCount(response)) {
                    storeRingtonesComments(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "run_initializeringtonescomments", e.getMessage(), 1,
                    false, activityStatus);
        }
        return false;
    }

    /**
     * Restores the viewed flag from a recent cache, so a view is not counted twice within
     * views_refresh.
     */
    private void initializeCacheRingtonesUserView() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key));
                // After views_refresh has passed, the cached flag is ignored and a new view can be
                // counted.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.views_refresh)) {
                    setViewFromString(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtonesuserview", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Fetches the like count and, for a count of one, prepares the single-liker state.
     */
    private boolean runInitializeRingtonesLikes() {
        try {
            if (ringtoneValidator.checkRingtones(ringtone)) {
                RequestBuilder httpBody = new RequestBuilder(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "like/get_likesringtones"));
                httpBody.add(new RequestParam("ringtones", ringtone.getId()));
                String response = httpClient.sendRequest(httpBody.getBody(), true);
                // setLikesFromString accepts only a success code that parses as an integer.
                if (response != null && !response.isEmpty() && setLikesFromString(response)) {
                    storeRingtonesLikes(response);
                    // A like count of 1 with no stored single like gets a blank user, which is
                    // then cached. The single-like thread then stays off.
                    if (ringtone.getLikes() == 1 && !userHelper.hasId(likeSingleUser)) {
                        likeSingleUser = new User(this, session);
                        cacheRingtonesLikeSingle();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "run_initializeringtoneslikes", e.getMessage(), 1,
                    false, activityStatus);
        }
        return false;
    }

    /**
     * Restores the set-download counter from a value cached within setdownload_refresh.
     */
    private void initializeCacheSetDownloadRingtones() {
        try {
            PrefsCache cacheFile = cacheStore.getCardPrefs();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key));
                // An older value is ignored, so the counter stays at what the ringtone already
                // holds.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.setdownload_refresh)) {
                    setDownloadFromString(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cachesetdownloadringtones", e.getMessage(),
                    1, false, activityStatus);
        }
    }
    /**
     * Adapter of the comment list; updateCommentList makes a new one per redraw, and a page load
     * notifies it.
     */
    private RingtonesCardCommentAdapter commentAdapter;
    /**
     * favoriteToggleThread holds the favorite insert or remove.
     */
    private Thread favoriteToggleThread, downloadThread2;
    /**
     * Author cache for the ringtone's user, created in initializeRingtones and resumed in
     * resumeThreads.
     */
    private UserCache authorCache;
    /**
     * Supplies tag suggestions to the comment input.
     */
    private TraceTags tagLoader;
    private ImageButton optionsButton;

    /**
     * Fetches the one other user who liked the ringtone, or clears the field when that fetch is
     * not needed.
     */
    private boolean loadLikeSingle() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                // The single liker is only fetched when exactly one other user liked the ringtone
                if (ringtone.getLikes() != 1 || ringtone.isUserLike()) {
                    singleLikeUser = null;
                    return true;
                }

                RequestBuilder requestBuilder = new RequestBuilder(this);

                // The request names a ringtone and asks for one liker.
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user" + "/get_likesuserringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getId()));
                // Only one user is needed, so the limit is 1.
                requestBuilder.addParam(new RequestParam("limit", String.valueOf(1)));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    // The parsed user is stored in likeSingleUser and the raw reply cached.
                    if (parseLikeSingle(result)) {
                        storeRingtonesLikeSingle(result);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtoneslikesingle", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Restores the author from the session for one's own ringtone, otherwise from the user cache.
     */
    private void initializeCachedUser() {
        try {
            if (ringtoneValidator.isSignInUser(ringtone, author, session)) {
                // One's own ringtone takes the session user, cached and stamped with the current
                // time.
                author = userHelper.getSignInUser();
                authorCache.updateCache(author, System.currentTimeMillis(), false);

                // Stamped now, so a later cache read does not replace this user with older data.
                authorRefreshState.setRefresh(System.currentTimeMillis());

                initializeUserLayout();
            } else {
                // Without a user cache nothing is drawn here; the author load draws later.
                TimestampedPreferences userCache = authorCache.getUserCache();
                if (userCache != null) {
                    String jsonResult = userCache.getString(getResources().getString(R.string.sharedpreferences_user_key));
                    long jsonTime = userCache.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));

                    if (jsonResult != null && !jsonResult.isEmpty()) {
                        // Only a cache newer than the last author refresh replaces the author.
                        if (jsonTime > authorRefreshState.getRefresh()) {
                            if (loadUserFromJson(jsonResult))
                                authorRefreshState.setRefresh(jsonTime);
                        }
                    }

                    initializeUserLayout();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_cacheuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Fetches whether the user favorited the ringtone and caches the raw reply.
     */
    private boolean loadUserFavorite() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite" + "/check_favoriteringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getId()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    // setFavoriteFromString accepts only a success code that parses as an integer.
                    if (setFavoriteFromString(result)) {
                        storeRingtonesUserFavorite(result);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtonesuserfavorite", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Wires every button, the refresh gesture, the comment input, back navigation and the ad
     * callbacks.
     */
    private void initializeClickListeners() {
        try {
            // Back goes through FinishUtility.finishActivity.
            getOnBackPressedDispatcher().addCallback(new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishActivity(RingtonesCard.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            RingtonesCard activity = this;

            // Pull-to-refresh forces a reload with the short limit.
            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });

            // Opens the author page with full data when the author is loaded, otherwise with only
            // the user id.
            avatarImage.setOnClickListener(view -> {
                try {
                    Bundle bundle = null;

                    if (userHelper.hasId(author)) {
                        bundle = userHelper.putUserBundle(author, null, false);
                        bundle.putLong("refresh", authorRefreshState.getRefresh());
                        // The user id is the name of the shared element transition.
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, avatarImage, author.getId());

                        // The author is cached with the same stamp placed in the bundle.
                        authorCache.updateCache(author, authorRefreshState.getRefresh(), false);
                    } else {
                        // Before the author loads, only the ringtone's user id is passed.
                        if (ringtoneValidator.hasUser(ringtone)) {
                            bundle = new Bundle();
                            bundle.putString("id", ringtone.getUserId());
                            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, avatarImage, ringtone.getUserId());
                        }
                    }

                    if (bundle != null) {
                        pendingIntent = new Intent(activity, AuthorActivity.class);
                        pendingIntent.putExtras(bundle);

                        // initializeOpen may show an ad before opening the page.
                        initializeOpen();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Favorite, like and cover taps go to their own methods.
            favoriteButton2.setOnClickListener(view -> {
                try {
                    toggleFavorite();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            likeButton2.setOnClickListener(view -> {
                try {
                    toggleLike();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            coverImage.setOnClickListener(view -> {
                try {
                    checkAudio();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The download button uses action 2, which skips the sound chooser.
            downloadButton.setOnClickListener(view -> {
                try {
                    setDownloadRingtones(2, false);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Opens one profile for a single like, otherwise the list of likers.
            likesText.setOnClickListener(view -> {
                try {
                    if (ringtoneValidator.isValid(ringtone)) {

                        // A count of zero opens nothing.
                        if (ringtone.getLikes() > 0) {
                            Intent intent;
                            Bundle bundle = null;

                            if (ringtone.getLikes() == 1) {
                                // When the count is one and isUserLike holds, the lone liker is
                                // taken to be the signed-in user. This matches loadLikeSingle,
                                // which skips the fetch in that case.
                                if (ringtone.isUserLike()) {
                                    User user = userHelper.getSignInUser();

                                    bundle = userHelper.putUserBundle(user, null, false);

                                    bundle.putLong("refresh", System.currentTimeMillis());
                                } else {
                                    // singleLikeUser stays null until loadLikeSingle succeeds.
                                    // Until then the bundle stays null and the full list opens
                                    // instead.
                                    if (userHelper.hasId(singleLikeUser)) {
                                        bundle = userHelper.putUserBundle(singleLikeUser, null, false);
                                        bundle.putLong("refresh", singleLikeState.getRefresh());

                                        // The single liker is cached under its own user cache with
                                        // the single-like stamp.
                                        new UserCache(activity, session, singleLikeUser.getId(), singleLikeUser.getCreativeNickname()).updateCache(singleLikeUser, singleLikeState.getRefresh(), false);
                                    }
                                }
                            }

                            if (bundle != null) {
                                pendingIntent = new Intent(activity, AuthorActivity.class);
                                pendingIntent.putExtras(bundle);
                                // No transition is used when opening from the like label.
                                transitionOptions = null;

                                initializeOpen();
                            } else {
                                // The full list opens directly, without the ad gate.
                                bundle = ringtoneValidator.toBundle(ringtone);
                                intent = new Intent(activity, RingtonesLikesActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The set button uses action 1 with the chooser.
            primaryButton.setOnClickListener(view -> {
                try {
                    setDownloadRingtones(1, true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            optionButton.setOnClickListener(view -> {
                try {
                    // An open sheet is dismissed before a new one is shown.
                    if (optionsSheet != null) {
                        optionsSheet.dismiss();
                    }

                    optionsSheet = new RingtonesCardBottomSheet();
                    optionsSheet.show(getSupportFragmentManager(), "ringtonesCardBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Only onTextChanged does work; it updates the suggestion mode after each edit.
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    try {
                        // The returned mode is stored for findTokenStart.
                        suggestionType = tokenizer.updateSuggestions(commentInput, suggestionType, tagLoader, followingNicknameManager);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "onTextChanged", e.getMessage(), 0, false, activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Token boundaries come from MacTextViewUtility, with plain fallbacks when it throws.
            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenEnd(CharSequence charSequence, int i) {

                    try {
                        return tokenizer.findTokenEnd(charSequence, i);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "findTokenEnd", e.getMessage(), 0, true, activityState);
                    }
                    // Fallback: the token runs to the end of the text.
                    return charSequence.length();
                }

                @Override
                public int findTokenStart(CharSequence charSequence, int i) {

                    try {
                        return tokenizer.findTokenStart(charSequence, i, suggestionType);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "findTokenStart", e.getMessage(), 0, true, activityState);
                    }
                    // Fallback: the token starts at the cursor, so nothing is replaced.
                    return i;
                }

                @Override
                public CharSequence terminateToken(CharSequence charSequence) {

                    try {
                        return tokenizer.appendTokenTerminator(charSequence);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "terminateToken", e.getMessage(), 0, true, activityState);
                    }
                    // Fallback: the token is returned unchanged.
                    return charSequence;
                }
            });

            // Sending goes through the checks in checkInsertComment.
            replyButton.setOnClickListener(view -> {

                try {
                    checkInsertComment();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // After a watched download ad, counters are updated, both ads discarded and the
            // download the ad gated starts.
            primaryInterstitialAd.setSuccessCallback(() -> {
                try {
                    primaryInterstitialAd.sendTraceAdsStart();
                    secondaryInterstitialAd.sendTraceAdsStart();

                    interstitialRewardedCounter.recordShow();
                    // The download counter restarts after an ad has been shown.
                    downloadCounter.resetDownloadCount();

                    // Both ads are destroyed, so a new one loads before the next gate.
                    primaryInterstitialAd.destroyInterstitialRewarded();
                    secondaryInterstitialAd.destroyInterstitialRewarded();

                    // The download the ad gated runs now.
                    startRingtoneDownload();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "success", e.getMessage(), 2, true, activityState);
                }
            });

            // After a watched page ad, the open counter restarts and the pending page opens.
            secondaryInterstitialAd.setSuccessCallback(() -> {
                try {
                    primaryInterstitialAd.sendTraceAdsStart();
                    secondaryInterstitialAd.sendTraceAdsStart();

                    interstitialRewardedCounter.recordShow();
                    // The open counter restarts after an ad has been shown.
                    openCounter.reset();

                    primaryInterstitialAd.destroyInterstitialRewarded();
                    secondaryInterstitialAd.destroyInterstitialRewarded();

                    // Opens pendingIntent, set before the ad dialog appeared.
                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "success", e.getMessage(), 2, true, activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Fetches whether the user liked the ringtone and caches the raw reply.
     */
    private boolean loadUserLike() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like" + "/check_likeringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getId()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (setUserLikeFromString(result)) {
                        // The raw reply goes to the user-like cache key.
                        updateCacheRingtonesUserLike(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtonesuserlike", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Replaces the comment list with the comments in a JSON array; false for empty text or invalid
     * JSON.
     */
    private boolean parseComments(String jsonResult) {
        try {
            if (jsonResult != null && !jsonResult.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                // A new list is built, so an empty array leaves an empty list and returns true.
                comments = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Comment comment = commentParser.fromJson(obj, session, "ringtones");
                    // Comments are added as parsed.
                    comments.add(comment);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_commentjsonarray", e.getMessage(), 1, true, activityState);
        }
        return false;
    }

    /**
     * Loads the author: the session user for one's own ringtone, otherwise a server fetch by the
     * ringtone's user id.
     */
    private boolean loadUser() {
        try {
            if (ringtoneValidator.isSignInUser(ringtone, author, session)) {
                // No request is needed for one's own ringtone.
                author = userHelper.getSignInUser();
                authorCache.updateCache(author, System.currentTimeMillis(), false);
                return true;

            } else if (ringtoneValidator.hasUser(ringtone)) {

                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user" + "/get_user"));
                requestBuilder.addParam(new RequestParam("id", ringtone.getUserId()));
                // An empty creativenickname asks for the user by id only.
                requestBuilder.addParam(new RequestParam("creativenickname", ""));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (loadUserFromJson(result)) {
                        updateCacheUser(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeuser", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Redraws the comment list, keeping the scroll position and scrolling down when asked.
     */
    private void updateCommentList() {
        try {
            // Clears the refresh indicator, since several loads end here.
            refreshLayout.setRefreshing(false);

            if (comments != null && !comments.isEmpty()) {
                commentsRecycler.setVisibility(View.VISIBLE);
                Parcelable parcelable = null;

                // The scroll position is saved before the adapter changes and restored after, so
                // redraws do not jump to the top.
                if (commentsRecycler.getLayoutManager() != null) {
                    parcelable = commentsRecycler.getLayoutManager().onSaveInstanceState();
                }

                // A new adapter is made on each redraw from the current list.
                commentAdapter = new RingtonesCardCommentAdapter(comments, RingtonesCard.this);
                commentsRecycler.setAdapter(commentAdapter);

                if (parcelable != null) {
                    commentsRecycler.getLayoutManager().onRestoreInstanceState(parcelable);
                }

                if (scrollToComments) {
                    RingtonesCard activity = this;
                    // Delayed by 100 ms so the scroll happens after the new rows are laid out.
                    scrollView.postDelayed(() -> activity.scrollView.fullScroll(View.FOCUS_DOWN), 100);
                    scrollToComments = false;
                }
            } else {
                // An empty list gets an empty adapter and is hidden; INVISIBLE keeps its space in
                // the layout.
                RingtonesCardCommentAdapter emptyAdapter = new RingtonesCardCommentAdapter(new ArrayList(), RingtonesCard.this);
                commentsRecycler.setAdapter(emptyAdapter);

                commentsRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_commentlayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Sends a new comment and appends it locally on success; the insert runnable calls it up to
     * twice.
     */
    private boolean insertComment2() {
        try {
            // Cleared first so the runnable's check reflects this attempt.
            followingNicknameManager.clearNotFoundNickname();

            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone) && commentPermission.initialize_tracecomment()) {

                String messageText = commentInput.getText().toString().trim();

                // Continues only when commentValidator.checkDuplicate accepts the text.
                if (commentValidator.checkDuplicate(messageText)) {

                    ArrayList commentList = colorizer.get_listmentions(commentInputColorizer);
                    String mentionList = followingNicknameManager.getMentions(commentList);

                    // A mention of an unknown nickname stops the insert before sending.
                    if (!followingNicknameManager.hasNotFoundNickname()) {

                        // The insert id is checked before it becomes part of the comment id.
                        int id = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(id)) {
                            User user = userHelper.getSignInUser();

                            Comment comment = new Comment(this, session);
                            // The comment id is the approved-comment prefix plus the insert id.
                            comment.setId(getResources().getString(R.string.commenttype_approved) + id);
                            comment.setAuthor(user);
                            comment.setParentId(ringtone.getId());
                            // The time is formatted locally; the list shows it without a reload.
                            comment.setDatetime(TimeFormatter.formatDatetime(System.currentTimeMillis()));
                            comment.setText(messageText);

                            // Tags are read from the colorized input and sent with the mentions.
                            String hashList = colorizer.get_tags(commentInputColorizer);

                            RequestBuilder requestBuilder = new RequestBuilder(this);

                            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment" + "/insert_commentringtones"));
                            requestBuilder.addParam(new RequestParam("comment", comment.getId()));
                            requestBuilder.addParam(new RequestParam("ringtones", ringtone.getId()));
                            requestBuilder.addParam(new RequestParam("ringtonesuser", ringtone.getUserId()));
                            requestBuilder.addParam(new RequestParam("text", comment.getText()));
                            requestBuilder.addParam(new RequestParam("tags", hashList));
                            requestBuilder.addParam(new RequestParam("mentions", mentionList));

                            String result = httpClient.executeRequest(requestBuilder.build(), true);

                            if (result != null && !result.isEmpty()) {
                                if (httpClient.isSuccessResponse(result)) {
                                    if (comments == null) {
                                        comments = new ArrayList();
                                    }

                                    // Added locally, so the list shows the comment without
                                    // reloading from the server.
                                    comments.add(comment);
                                    // The list cache is rewritten with the new comment included.
                                    updateCacheComment();

                                    int commentCount = ringtone.getComments();
                                    // The local total rises by one, then is cached.
                                    ringtone.setComments(commentCount + 1);
                                    cacheRingtonesComments();

                                    // The trace and duplicate checks record the posted comment.
                                    commentPermission.add_tracecomment();
                                    commentValidator.addComment(comment);

                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_insertcomment", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Adds or removes the favorite, switching the icon before the request.
     */
    private void toggleFavorite() {
        try {
            if (session.isSignedIn()) {
                if (ringtoneValidator.isValid(ringtone)) {
                    // Disabled ringtones ignore the tap.
                    if (ringtone.isEnabled()) {
                        // Here premium users pass the limit; toggleLike lets admins pass instead.
                        if (ringtone.getInsertRemoveFavorite() >= getResources().getInteger(R.integer.favoritelike_limit) && !adManager.isPremium()) {
                            // The toast is shown only when activityState is 0 or 1. The method then
                            // returns without a request.
                            if (BinaryUtility.isZeroOrOne(activityState))
                                Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        } else {
                            // A tap during a running favorite change only shows a toast.
                            if (!actionBusy.isRunning()) {
                                // Both favorite handlers are passed with the old thread.
                                ThreadHelper.stopThread(this, favoriteToggleThread, new ArrayList<Handler>(Arrays.<Handler>asList(insertFavoriteHandler, removeFavoriteHandler)), actionBusy);

                                Drawable drawable;
                                // The current flag decides between remove and insert.
                                if (ringtone.isUserFavorite()) {
                                    drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
                                    favoriteToggleThread = new Thread(removeFavoriteRunnable);
                                } else {
                                    drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
                                    favoriteToggleThread = new Thread(insertFavoriteRunnable);
                                }
                                // The icon shows the expected state; the handler redraws from the
                                // ringtone afterwards.
                                favoriteButton2.setImageDrawable(drawable);

                                favoriteToggleThread.start();
                            } else {
                                if (BinaryUtility.isZeroOrOne(activityState))
                                    Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_insertremoveringtonesuserfavorite", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Sends the favorite insert; on success sets the flag, caches it and raises the insert/remove
     * count.
     */
    private boolean insertFavorite() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite" + "/insert_favoriteringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getId()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (httpClient.isSuccessResponse(result)) {

                        ringtone.setUserFavorite(true);
                        cacheRingtonesUserFavorite();
                        // The favorite change time is read from the cache entry just written.
                        TimestampedPreferences userCache = cacheStore.getUserFavoriteCache();
                        if (userCache != null) {
                            long jsonTime = userCache.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key));
                            // Recording the change makes resumeThreads reload the favorite state.
                            ringtoneRefreshTimes.setLastFavoriteRefresh(jsonTime);
                        }

                        int insertRemoveFavoriteCount = ringtone.getInsertRemoveFavorite();
                        // Each accepted insert or remove counts toward favoritelike_limit.
                        ringtone.setInsertRemoveFavorite(insertRemoveFavoriteCount + 1);
                        refreshFavoriteLayout();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_insertringtonesuserfavorite", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Parses the cached favorite counter; text that does not parse is logged and the old count
     * stays.
     */
    private void setInsertRemoveFavoriteCount(String insertRemoveFavorite) {
        try {
            if (ringtoneValidator.isValid(ringtone) && insertRemoveFavorite != null && !insertRemoveFavorite.isEmpty()) {
                // Integer.parseInt throws for non-numeric text, which the catch logs.
                ringtone.setInsertRemoveFavorite(Integer.parseInt(insertRemoveFavorite));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_insertremoveringtonesuserfavoriteint", e.getMessage(), 1, false, activityState);
        }
    }

    private Thread insertFavoriteThread;

    private Thread insertLikeThread;

    private Thread likeLoadThread;

    private Thread commentsRefreshThread;

    private Thread cardThread;
    private Thread favoriteLoadThread;
    private Thread likeRemoveThread;

    private RefreshState downloadState;

    private Thread loadRingtonesThread;

    /**
     * Sends the like insert; on success updates the flag, count, single liker and counters, each
     * with its cache.
     */
    private boolean insertLike() {

        try {

            // The request also needs the ringtone's user, so hasUser is required.
            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likeringtones"));
                request.add(new RequestParam("ringtones", ringtone.getId()));
                // The ringtone's user is sent with the like.
                request.add(new RequestParam("ringtonesuser", ringtone.getUser()));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    ringtone.setUserLike(true);

                    // Cached before the timestamp below is read, so that timestamp is this write's
                    // time.
                    cacheRingtonesUserLike();

                    // This reads the time stored under the user-like key after caching, so
                    // ringtoneRefreshTimes keeps the same refresh time as the card preferences.
                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key));

                        ringtoneRefreshTimes.setLastLikeRefresh(timestamp);
                    }

                    // The like total is kept in likes, and userLike marks whether the current
                    // user has liked.
                    ringtone.setLikes(ringtone.getLikes() + 1);

                    cacheRingtonesLikes();

                    // A first like makes the signed-in user the single liker.
                    if (ringtone.getLikes() == 1) {

                        singleLikeUser = userHelper.getSignInUser();

                        cacheRingtonesLikeSingle();
                    }

                    // The insert/remove counter rises and is cached.
                    ringtone.setInsertRemoveLike(ringtone.getInsertRemoveLike() + 1);

                    updateLikeCache();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_insertringtonesuserlike", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Adds or removes the like, updating icon and label before the request.
     */
    private void toggleLike() {

        try {

            if (session.isSignedIn()) {

                if (ringtoneValidator.isValid(ringtone) && ringtone.isApproved()) {

                    // Once the user's like insert/remove count reaches the favoritelike_limit
                    // resource value, only admins can toggle again.
                    if (ringtone.getInsertRemoveLike() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) {

                        // While a like request is running, taps are ignored, and the toast shows
                        // only when isZeroOrOne(activityState) holds.
                        if (!likeActionBusy.isBusy()) {

                            // Both like handlers are passed with the old thread.
                            ArrayList list = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));

                            ThreadHelper.stopThread(RingtonesCard.this, likeThread, list, likeActionBusy);

                            Drawable drawable;
                            int likeCount;

                            // The current flag decides between remove and insert.
                            if (ringtone.isUserLike()) {

                                drawable = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes);
                                likeCount = ringtone.getLikes() - 1;

                                // Example: 5 likes while liked gives 4; a stale 0 while liked
                                // stays 0.
                                if (likeCount < 0)
                                    likeCount = 0;

                                likeThread = new Thread(removeLikeRunnable);
                            } else {

                                drawable = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                                likeCount = ringtone.getLikes() + 1;

                                likeThread = new Thread(insertLikeRunnable);
                            }

                            likeButton2.setImageDrawable(drawable);

                            String label2;

                            // Example: a new count of 1 reads "1 like", 2 reads "2 likes".
                            if (likeCount == 1)
                                label2 = ThousandsFormatter.formatThousands(RingtonesCard.this, likeCount) + " " + getResources().getString(R.string.like);
                            else
                                label2 = ThousandsFormatter.formatThousands(RingtonesCard.this, likeCount) + " " + getResources().getString(R.string.likes);

                            likesText.setText(label2);

                            likeThread.start();
                        }
                        else {

                            if (BinaryUtility.isZeroOrOne(activityState))
                                Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {

                        if (BinaryUtility.isZeroOrOne(activityState))
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
                RingtonesCard.this.startActivity(new Intent(RingtonesCard.this, SignInActivity.class));
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_insertremoveringtonesuserlike", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Requests the page after the loaded comments, parses it on the main thread and caches the
     * grown list.
     */
    private boolean loadMoreComments2() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                // With no comments loaded there is no offset to page from.
                if (comments != null && !comments.isEmpty()) {

                    RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                    request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentsringtones"));
                    request.add(new RequestParam("ringtones", ringtone.getId()));
                    // The current size is the offset. Example: 20 comments loaded sends
                    // lastlimit=20 and limit set to the page size.
                    request.add(new RequestParam("lastlimit", String.valueOf(comments.size())));
                    request.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                    ArrayList<RequestParam> sRequest = request.build();

                    String sResponse = httpClient.executeRequest(sRequest, true);

                    // The page is parsed on the main thread, where the adapter reads the list, and
                    // the adapter is told of the new rows in the same step.
                    FutureTask<Boolean> loadMoreTask = new FutureTask<>(() -> {
                        boolean loaded = loadMoreComments(sResponse);
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                        return loaded;
                    });
                    runOnUiThread(loadMoreTask);

                    // get() blocks this background thread until the main thread has run the parse.
                    if (sResponse != null && !sResponse.isEmpty() && loadMoreTask.get()) {

                        // The cache is rewritten with the appended page.
                        updateCacheComment();

                        return true;
                    }
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_loadmorecomment", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Parses the cached like counter; text that does not parse is logged and the old count stays.
     */
    private void applyInsertRemoveLikeCount(String response) {

        try {

            if (ringtoneValidator.isValid(ringtone) && response != null && !response.isEmpty())
                ringtone.setInsertRemoveLike(Integer.parseInt(response));
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_insertremoveringtonesuserlikeint", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Sends the comment removal and drops the comment from the list and caches on success.
     */
    private boolean removeComment2(int position, String commentId) {

        try {

            // An empty or null id sends nothing.
            if (commentId != null && !commentId.isEmpty()) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentringtones"));
                request.add(new RequestParam("comment", commentId));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest, true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    if (comments != null && !comments.isEmpty()) {

                        // The position is tried first; if that row has another id, the list is
                        // searched by id.
                        Comment selected = (Comment) comments.get(position);

                        if (commentParser.isValid(selected) && selected.getId().equals(commentId))
                            comments.remove(position);
                        else {

                            // The first comment with a matching id is removed.
                            for (int i = 0; i < comments.size(); i++) {

                                selected = (Comment) comments.get(i);

                                if (commentParser.isValid(selected) && selected.getId().equals(commentId)) {

                                    comments.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    // The list cache is rewritten without the comment.
                    updateCacheComment();

                    TimestampedPreferences prefs = cacheStore.getCommentPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_commentringtones_key));

                        // The comment edit time makes later comment loads refresh.
                        commentStore.setLastEditRefresh(timestamp);
                    }

                    // comments holds the comment total here, the same field setCommentCount sets
                    // from the server.
                    ringtone.setComments(ringtone.getComments() - 1);

                    cacheRingtonesComments();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removecomment", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Sends the ringtone removal with the author's authorization value; stamps an edit time on
     * success.
     */
    private boolean removeRingtone() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone) && userHelper.hasId(author)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/remove_ringtones"));
                request.add(new RequestParam("ringtones", ringtone.getId()));
                request.add(new RequestParam("url", ringtone.getUrl()));
                request.add(new RequestParam("ringtonesuser", ringtone.getUser()));
                // The author's authorization goes with the request.
                request.add(new RequestParam("ringtonesuserauthorization", String.valueOf(author.getAuthorization())));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest, true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    // The edit stamp makes every resumeThreads check see a change.
                    ringtoneRefreshTimes.setLastEditRefresh(System.currentTimeMillis());

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtones", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Sends the favorite removal; on success clears the flag and raises the insert/remove count.
     */
    private boolean removeFavorite() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoriteringtones"));
                request.add(new RequestParam("ringtones", ringtone.getId()));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    // Cleared only after the server accepted.
                    ringtone.setUserFavorite(false);
                    cacheRingtonesUserFavorite();

                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key));

                        // The change time comes from the card preferences entry just written.
                        ringtoneRefreshTimes.setLastFavoriteRefresh(timestamp);
                    }

                    // On success this flips the userFavorite flag off and increments the
                    // insertRemoveFavorite count, each followed by its cache write.
                    ringtone.setInsertRemoveFavorite(ringtone.getInsertRemoveFavorite() + 1);

                    updateFavoriteCache();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtonesuserfavorite", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Sends the like removal; success clears the flag and lowers the count.
     */
    private boolean removeLike() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likeringtones"));
                request.add(new RequestParam("ringtones", ringtone.getId()));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    // This mirrors insertLike: userLike is cleared and likes decremented,
                    // with each change cached.
                    ringtone.setUserLike(false);

                    cacheRingtonesUserLike();

                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key));

                        // The change time makes resumeThreads reload like data.
                        ringtoneRefreshTimes.setLastLikeRefresh(timestamp);
                    }

                    // The count can go below zero here; toggleLike's label clamps only its own
                    // display.
                    ringtone.setLikes(ringtone.getLikes() - 1);

                    cacheRingtonesLikes();

                    ringtone.setInsertRemoveLike(ringtone.getInsertRemoveLike() + 1);

                    updateLikeCache();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtonesuserlike", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Resets all per-card state for the current ringtone, loads every cache and starts the view
     * count.
     */
    private void initializeRingtones() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                // Draws whatever the ringtone holds before any cache exists.
                bindRingtoneViews();
                refreshFavoriteLayout();
                refreshLikesLayout();
                updateCommentList();
                // updateCommentList runs twice in a row at this point.
                updateCommentList();

                // The card cache is created for this ringtone id and user.
                cacheStore = new RingtoneCardCache(this, ringtone.getId(), session);

                // Thread fields and states are reset, so no result from a previous ringtone is
                // applied.
                loadRingtonesThread = null;
                favoriteLoadState = new RefreshState();
                favoriteToggleThread = null;
                actionBusy = new RefreshState();
                favoriteLoadThread = null;
                downloadsUpdateState = new RefreshState();
                likeThread = null;
                likeLoading = new RefreshState();
                likeLoadThread = null;
                likesLoadState = new RefreshState();
                singleLikeUser = null;
                singleLikeThread = null;
                singleLikeState = new RefreshState();
                likeRemoveThread = null;
                commentsLoadState = new RefreshState();

                // Caches are read in order: ringtone, view, favorite, likes, downloads and
                // comments.
                initializeCacheRingtones();
                initializeCacheRingtonesUserView();
                initializeCacheRingtonesUserFavorite();
                initializeCacheInsertRemoveRingtonesUserFavorite();
                initializeCacheRingtonesUserLike();
                initializeCacheInsertRemoveRingtonesUserLike();
                initializeCacheRingtonesLikes();
                initializeCacheRingtonesLikeSingle();
                initializeCacheSetDownloadRingtones();
                initializeCacheRingtonesComments();

                // The author is cleared before the author cache is built and read.
                author = null;
                authorCache = new UserCache(this, session, ringtone.getUser(), null);
                commentsRefreshThread = null;
                userLoadState = new RefreshState();
                authorRefreshState = new RefreshState();

                // Restores the author from the session or the cache.
                initializeCachedUser();

                commentAdapter = null;
                // The comment list and paging restart before the cached comments are read.
                comments = null;
                commentsLoadThread = null;
                commentRefreshThread = null;
                commentPaging = new LoadMoreState();

                // Loads the cached comment list into comments.
                initializeCacheComment();

                commentsThread = null;
                commentsListState = new RefreshState();
                insertFavoriteThread = null;
                // followingNicknameManager is built after initializeCachedUser and
                // initializeCommentCache, so it gets the author and comments they leave behind.
                followingNicknameManager = new FollowingNicknameManager(this, author, comments);
                removeCommentThread = null;
                viewsUpdateState = new RefreshState();
                actionThread = null;
                insertLikeThread = null;
                // No download or share is pending for a newly set-up card.
                downloadAction = 0;
                targetSoundType = 0;
                pendingId = "";
                downloadFileName = "";
                downloadUri = null;
                downloadThread = null;
                shareThread = null;
                cardThread = null;
                downloadState = new RefreshState();
                pendingIntent = null;
                transitionOptions = null;
                editRequested = false;

                // Runs after the view cache was read, so a recent view is not counted again.
                updateRingtonesViews();
            }
            else
                FinishUtility.finishToHome(RingtonesCard.this);
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtones", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Downloads the audio into a new media-store entry under a unique name; returns true once the
     * whole file is written.
     */
    private boolean downloadRingtone() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtone.getUrl() != null && !ringtone.getUrl().isEmpty()) {

                // Name and extension come from the URL's last segment. Example: ".../bell.mp3"
                // gives "bell" and ".mp3".
                String ringtoneName = ringtone.getUrl().substring(ringtone.getUrl().lastIndexOf("/") + 1, ringtone.getUrl().lastIndexOf(".")) ;
                String ringtoneExtension = ringtone.getUrl().substring(ringtone.getUrl().lastIndexOf("."));

                downloadFileName = ringtoneName + ringtoneExtension;

                // Existing entries with the same display name are looked up first.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ downloadFileName }, null);
                ContentValues mediaValues;
                int i = 1;

                if (cursor != null) {

                    // Each taken name adds a counter. Example: "bell.mp3" taken gives
                    // "bell(1).mp3", then "bell(2).mp3", until one is free.
                    if (cursor.moveToFirst()) {

                        do {

                            downloadFileName = ringtoneName + "(" + i + ")" + ringtoneExtension;
                            cursor.close();

                            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ downloadFileName }, null);

                            i++;

                        } while (cursor != null && cursor.moveToFirst());
                    }
                }

                if (cursor != null)
                    cursor.close();

                // The row uses the unique name chosen above.
                mediaValues = getContentValues();

                // insert returns the URI that downloadHandler uses to set or announce the file.
                downloadUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues);

                // The stream writes the audio into the new entry.
                OutputStream outputStream = getContentResolver().openOutputStream(downloadUri);

                if (outputStream != null) {

                    // The audio comes from the ringtone's URL.
                    URL url = new URL(ringtone.getUrl());

                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // The buffered stream reads the response body.
                    InputStream input = new BufferedInputStream(url.openStream());

                    // Copied in 1024-byte chunks until read returns -1.
                    byte[] data = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1)
                        outputStream.write(data, 0, count);

                    input.close();

                    outputStream.flush();
                    outputStream.close();

                    // The local set-download count and its cache change only after the whole file
                    // has been written.
                    ringtone.setSetDownloadCount(ringtone.getSetDownloadCount() + 1);

                    updateCacheSetDownloadRingtones();

                    // For non-premium users the download counts toward the next ad, which is not
                    // skipped.
                    if (!adManager.isPremium()) {

                        interstitialRewardedCounter.setSkipNext(false);
                        downloadCounter.incrementDownloadCount();
                    }

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_setdownloadringtones", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Stores the comment count from a reply that is a success code and an integer.
     */
    private boolean setCommentCount(String response) {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                if (response != null && !response.isEmpty()) {

                    // Text that does not parse is logged and the count stays.
                    if (httpClient.isSuccessCode(response)) {

                        ringtone.setComments(Integer.parseInt(response));

                        return true;
                    }
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonescommentsint", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Writes the card's preview image to a new image entry for sharing; true once written.
     */
    private boolean shareRingtoneExternally() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtone.getUrl() != null && !ringtone.getUrl().isEmpty()) {

                // The share file is named "<share> <id>.jpg" and gets the same "(n)" suffix
                // search as downloads, against image entries.
                String shareName = getResources().getString(R.string.share) + " " + ringtone.getId();
                String shareExtension = ".jpg";
                String displayName = shareName + shareExtension;

                ContentValues mediaValues;

                // Existing images with the same name are looked up to choose a free name.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ displayName }, null);
                int i = 1;

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        do {

                            displayName = shareName + "(" + i + ")" + shareExtension;
                            cursor.close();

                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ displayName }, null);

                            i++;

                        } while (cursor != null && cursor.moveToFirst());
                    }
                }

                if (cursor != null)
                    cursor.close();

                long timestamp = System.currentTimeMillis();

                // Image metadata: name, description, type, times and the Pictures folder.
                mediaValues = new ContentValues();
                mediaValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                mediaValues.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
                // The MIME type is guessed from the ".jpg" name.
                mediaValues.put(MediaStore.Images.Media.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(displayName));
                mediaValues.put(MediaStore.Images.Media.DATE_ADDED, timestamp);
                mediaValues.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                mediaValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // The URI is left in downloadUri for shareHandler.
                downloadUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);

                OutputStream outputStream = getContentResolver().openOutputStream(downloadUri);

                if (outputStream != null) {

                    // Glide's submit().get() blocks until the image loads, which is why this runs
                    // on a background thread.
                    Bitmap bitmap = Glide.with(RingtonesCard.this)
                            .asBitmap()
                            .load(getResources().getString(R.string.serverurl_previewcardringtones))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit()
                            .get();

                    // Written as JPEG at quality 75.
                    bitmap.compress(compressFormat, 75, outputStream);

                    outputStream.flush();
                    outputStream.close();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_shareexternalringtones", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Merges element 0 of a JSON array into the current ringtone; false for empty text or bad
     * JSON.
     */
    private boolean loadRingtoneFromJson(String response) {

        try {

            if (response != null && !response.isEmpty()) {

                JSONArray array = new JSONArray(response);

                // An empty array throws here, and the method returns false.
                JSONObject element = array.getJSONObject(0);

                // The current ringtone is passed so the parsed fields are merged into it.
                ringtone = ringtoneValidator.getRingtoneFromJson(element, ringtone);

                return true;
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Sends the download-count update and adds one to the local total on success.
     */
    private boolean updateDownloads() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/update_downloadsringtones"));
                request.add(new RequestParam("ringtones", ringtone.getId()));

                ArrayList<RequestParam> sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessCode(sResponse)) {

                    // downloads holds the download total that bindRingtoneViews shows under the
                    // download or downloads label.
                    ringtone.setDownloads(ringtone.getDownloads() + 1);

                    // The whole ringtone is re-cached with the new total.
                    cacheRingtones();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_updateringtonesdownloads", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Fills the title, author, description, date, downloads and duration, then the views.
     */
    private void bindRingtoneViews() {

        try {

            // Clears the refresh indicator, since loads end here.
            refreshLayout.setRefreshing(false);

            // Nothing is drawn for an invalid ringtone.
            if (ringtoneValidator.isValid(ringtone)) {

                if (ringtone.getTitle() != null && !ringtone.getTitle().isEmpty())
                    songNameText.setText(ringtone.getTitle());
                else
                    songNameText.setText("");

                if (ringtone.getAuthor() != null && !ringtone.getAuthor().isEmpty())
                    ownerText.setText(ringtone.getAuthor());
                else
                    ownerText.setText("");

                // A text value takes precedence over hashtags built from the tags.
                if (ringtone.getText() != null && !ringtone.getText().isEmpty())
                    tagsText.setText(ringtone.getText());
                else if (ringtone.getTags() != null && !ringtone.getTags().isEmpty()) {

                    StringBuilder builder = new StringBuilder();

                    // Tags are split on commas after removing spaces. Example: "rock, pop,,jazz"
                    // gives "#rock #pop #jazz".
                    String[] tags = ringtone.getTags().replace(" ", "").split(",");

                    // Empty pieces from doubled commas are skipped.
                    for (String tag : tags) {

                        if (!tag.isEmpty())
                            builder.append("#").append(tag).append(" ");
                    }

                    tagsText.setText(builder.toString().trim());
                }
                else
                    tagsText.setText("");

                if (ringtone.getDate() != null && !ringtone.getDate().isEmpty()) {

                    // date holds a date as "yyyy-MM-dd" and is shown in the locale's medium date
                    // format. Text that does not parse throws, and the remaining views are left
                    // unset.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    Date date = sdf.parse(ringtone.getDate());

                    if (date != null) {

                        // Shown in the device locale's medium date style.
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

                        dateText.setText(dateFormat.format(date));
                    }
                    else
                        dateText.setText("");
                }
                else
                    dateText.setText("");

                String label;

                // Example: 1 download reads "1 download", 3 reads "3 downloads".
                if (ringtone.getDownloads() == 1)
                    label = ThousandsFormatter.formatThousands(RingtonesCard.this, ringtone.getDownloads()) + " " + getResources().getString(R.string.download);
                else
                    label = ThousandsFormatter.formatThousands(RingtonesCard.this, ringtone.getDownloads()) + " " + getResources().getString(R.string.downloads);

                downloadCounterText.setText(label);

                String durationMsg;

                if (ringtone.getDuration() != null && !ringtone.getDuration().isEmpty()) {

                    // duration holds the duration in seconds as integer text, and only exactly 1
                    // takes the singular label.
                    int seconds = Integer.parseInt(ringtone.getDuration());

                    // Example: "1" reads "1 second", "30" reads "30 seconds"; a missing duration
                    // shows "0" and "seconds" on two lines.
                    if (seconds == 1)
                        durationMsg = ringtone.getDuration() + " " + getResources().getString(R.string.second);
                    else
                        durationMsg = ringtone.getDuration() + " " + getResources().getString(R.string.seconds);
                }
                else
                    durationMsg = "0\n" + getResources().getString(R.string.seconds);

                // Text that is not an integer throws before this line and is logged.
                durationText.setText(durationMsg);

                // The views label is drawn last.
                refreshViewsLayout();
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Counts a view on the server; on success marks the ringtone viewed and raises its local
     * count.
     */
    private boolean updateViewsOnServer() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder request = new RequestBuilder(RingtonesCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/update_viewsringtones"));
                request.addParam(new RequestParam("ringtones", ringtone.getId()));
                String json = httpClient.executeRequest(request.build(), true);
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessResponse(json)) {
                        // The viewed flag stops updateRingtonesViews from sending again.
                        ringtone.setViewed(true);

                        updateCacheRingtonesUserView();

                        // Raised locally and then cached with the whole ringtone.
                        ringtone.setViews(ringtone.getViews() + 1);

                        cacheRingtones();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_updateringtonesviews", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Reads element 0 of a JSON array into singleLikeUser; false for empty text or bad JSON.
     */
    private boolean loadRingtoneFromJson2(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                JSONArray jArray = new JSONArray(json);
                JSONObject jObject = jArray.getJSONObject(0);

                // The parsed user replaces the single liker.
                singleLikeUser = userHelper.getUserFromJson(jObject);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikesinglejsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Builds the full comment-list load; force is passed to runInitializeComment as keepLimit.
     */
    private Runnable buildCommentLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // Refreshing blocks loadMoreComments from paging meanwhile.
                commentLoadState.setRefreshing(true);

                // Two attempts, with serverurl_sleep between them.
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
                commentLoadHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                commentLoadHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializecomment", e.getMessage(), 1, true, activityState);
            }
            commentLoadState.setRefreshing(false);
        };
    }

    /**
     * Stores the like count from a reply that is a success code and an integer.
     */
    private boolean setLikesFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // Text that does not parse is logged and the count stays.
                        ringtone.setLikes(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikesint", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Builds the ringtone load; force reaches the handler, which reuses it for resumeThreads.
     */
    private Runnable buildRingtonesLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                ringtoneLoadState.setRefreshing(true);
                if (runInitializeRingtones()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeRingtones()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                // Sent on both paths so the handler knows the refresh mode.
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeRingtonesHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeRingtonesHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtones", e.getMessage(), 1, false, activityState);
            }
            ringtoneLoadState.setRefreshing(false);
        };
    }

    /**
     * Draws the like count and the like button.
     */
    private void refreshLikesLayout() {
        try {

            refreshLayout.setRefreshing(false);

            if (ringtoneValidator.isValid(ringtone)) {
                String number;
                if (ringtone.getLikes() == 1) {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getLikes()) + " " + getResources().getString(R.string.like);
                } else {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getLikes()) + " " + getResources().getString(R.string.likes);
                }
                likesText.setText(number);
            }

            // The button is redrawn even for an invalid ringtone.
            refreshLikeButton();

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikeslayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Builds the like-count load; force reaches likesLoadHandler to choose the single-like limit.
     */
    private Runnable buildLikesLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                likesLoadState.setRefreshing(true);

                if (runInitializeRingtonesLikes()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeRingtonesLikes()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                // Sent on both paths so the handler knows the refresh mode.
                bundle.putBoolean("force", force);
                message.setData(bundle);
                likesLoadHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                likesLoadHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtoneslikes", e.getMessage(), 1, false, activityState);
            }
            likesLoadState.setRefreshing(false);
        };
    }

    /**
     * Stores the favorite type from a reply that is a success code and an integer.
     */
    private boolean setFavoriteFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // The parsed integer is stored as the user favorite type. Any parse failure
                        // leaves the previous value in place.
                        ringtone.setUserFavoriteType(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserfavoriteint", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Builds the comment removal for one row and id, retried once.
     */
    private Runnable buildRemoveCommentTask(int position, String commentId) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // The same position and commentId are sent on the retry, so both attempts
                // target the same comment.
                if (removeComment2(position, commentId)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeComment2(position, commentId)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removecomment", e.getMessage(), 2, false, activityState);
            }
        };
    }

    /**
     * Draws the favorite button from the stored flag.
     */
    private void refreshFavoriteLayout() {
        try {

            refreshLayout.setRefreshing(false);

            Drawable favorite;

            if (ringtoneValidator.isValid(ringtone)) {
                if (ringtone.isUserFavorite()) {
                    favorite = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.favorite_select);
                } else {
                    favorite = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.favorite);
                }
            } else {
                favorite = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.favorite);
            }

            favoriteButton2.setImageDrawable(favorite);

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserfavoritelayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Records the current session id, or "" when signed out.
     */
    private void loadSignInId() {
        try {

            if (session.isSignedIn()) {
                lastSignInId = session.getId();
            } else {
                lastSignInId = "";
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "set_lastsigninid", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Stores the like type from a reply that is a success code and an integer.
     */
    private boolean setUserLikeFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // The parsed integer is stored as the user like type, which
                        // refreshLikeButton reads through isUserLike.
                        ringtone.setUserLikeType(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserlikeint", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Shows the dialog and starts the download thread.
     */
    private void startRingtoneDownload() {
        try {

            // The progress dialog is shown only when BinaryUtility.isZeroOrOne(activityState)
            // holds. The toasts and dialogs in this class use the same gate.
            if (BinaryUtility.isZeroOrOne(activityState)) loadingDialog.show();

            // The download task runs on the downloadThread field and the share task on
            // shareThread. The old reference is passed to ThreadHelper before the field is
            // reassigned, so keep each pairing when editing either method.
            ThreadHelper.startThread(this, downloadThread, downloadHandler, null);
            (downloadThread = new Thread(downloadTask)).start();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "setdownload_ringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Draws the like button from the stored flag.
     */
    private void refreshLikeButton() {
        try {

            refreshLayout.setRefreshing(false);

            Drawable like;

            if (ringtoneValidator.isValid(ringtone)) {
                if (ringtone.isUserLike()) {
                    like = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                } else {
                    like = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes);
                }
            } else {
                like = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes);
            }

            likeButton2.setImageDrawable(like);

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserlikelayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void startRingtoneShare() {
        try {

            if (BinaryUtility.isZeroOrOne(activityState)) loadingDialog.show();

            // This mirrors startRingtoneDownload: shareThread holds the share task.
            ThreadHelper.startThread(this, shareThread, shareHandler, null);
            (shareThread = new Thread(shareRunnable)).start();

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "shareexternal_ringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Restores the viewed flag from cached text.
     */
    private void setViewFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    // Any stored integer greater than booleantype_false counts as viewed.
                    ringtone.setViewed(Integer.parseInt(json) > getResources().getInteger(R.integer.booleantype_false));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserviewint", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Announces a finished download with a notification when allowed, then a toast.
     */
    private void showDownloadNotification(Uri downloadedFile) {
        try {

            if ((downloadedFile != null) && (downloadFileName != null) && (!downloadFileName.isEmpty())) {
                // The notification needs the permission and the user's download-save setting.
                if ((PermissionUtility.canPostNotifications(this)) && (themeHelper.getNotificationDownloadSave())) {
                        NotificationData data = new NotificationData();
                        data.setTitle(downloadFileName);
                        data.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.ringtones) + ")");
                        data.setLargeIcon(null);
                        data.setWhen(System.currentTimeMillis());
                        data.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        data.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        data.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Tapping it opens the file in an audio viewer with read access.
                        intent.setDataAndType(downloadedFile, "audio/*");

                        data.setContentIntent(intent);
                        data.setShowActions(false);
                        // The current time as an int gives each download its own notification id.
                        data.setNotificationId((int) System.currentTimeMillis());
                        data.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                        downloadNotifier.showNotification(data, downloadedFile);

                }

                // The toast shows whether or not a notification was posted.
                if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "show_downloadringtonesnotification", e.getMessage(), 2, false, activityState);
        }
    }

    /**
     * Draws the views label.
     */
    private void refreshViewsLayout() {
        try {

            refreshLayout.setRefreshing(false);

            if (ringtoneValidator.isValid(ringtone)) {
                String number;
                if (ringtone.getViews() == 1) {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getViews()) + " " + getResources().getString(R.string.view);
                } else {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getViews()) + " " + getResources().getString(R.string.views);
                }
                viewCounterText.setText(number);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesviewslayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void showDuplicateCommentDialog() {
        try {

            // The dialog is built only under the same activityState gate as the other UI feedback.
            if (BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder alert;
                if (themeHelper.isDarkMode()) {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog);
                }

                alert.setTitle(getResources().getString(R.string.duplicatecommenterror_title));
                alert.setMessage(getResources().getString(R.string.duplicatecommenterror_message));
                alert.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "show_duplicatecommenterrordialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Explains a comment refused by the trace check.
     */
    private void showTraceCommentDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder alert;
                if (themeHelper.isDarkMode()) {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog);
                }

                alert.setTitle(getResources().getString(R.string.tracecommenterror_title));
                alert.setMessage(getResources().getString(R.string.tracecommenterror_message));
                alert.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "show_tracecommenterrordialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Restores the set-download counter; text that does not parse is logged and the count stays.
     */
    private void setDownloadFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    ringtone.setSetDownloadCount(Integer.parseInt(json));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_setdownloadringtonesint", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stops playback and shows the play icon; the player is kept for reuse.
     */
    private void stopAudio() {
        try {

            // reset returns the player to idle, so checkAudio sees it as not playing.
            if (mediaPlayer != null) mediaPlayer.reset();

            resetImageViewLayout();

        } catch (Exception e) {
            resetImageViewLayout();
            new ErrorLogger().logError(this, "RingtonesCard", "stop_audio", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Reads element 0 of a JSON array into author; false for empty text or bad JSON.
     */
    private boolean loadUserFromJson(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                JSONArray jArray = new JSONArray(json);
                JSONObject jObject = jArray.getJSONObject(0);

                // The parsed user replaces the author.
                author = userHelper.getUserFromJson(jObject);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_userjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Caches the raw comment-list reply; null or empty text is skipped.
     */
    private void updateCacheComment(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                TimestampedPreferences commentCache2 = cacheStore.getCommentPrefs();

                if (commentCache2 != null)
                    commentCache2.putString(getResources().getString(R.string.sharedpreferences_commentringtones_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "update_cachecomment", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Copies the card link to the clipboard.
     */
    public void copyLink() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // No separator is inserted between the URL resource and the ringtone id, so
                    // the resource text supplies any slash.
                    String link = "https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getId();
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), link);
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_linkringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Starts loading the next page of comments when allowed.
     */
    public void loadMoreComments() {
        try {

            // A load starts only when neither the paging state nor commentLoadState is refreshing.
            // It also needs the serverurl_refresh interval to have elapsed, or an edit or blocked
            // timestamp newer than the last paging refresh, so a change elsewhere bypasses the
            // interval.
            if ((!commentPaging.getRefreshState().isRefreshing()) && (!commentLoadState.isRefreshing()) && ((System.currentTimeMillis() - commentPaging.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || (ringtoneRefreshTimes.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (commentStore.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (userRefreshTimes.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (userRefreshTimes.getLastBlockedRefresh() > commentPaging.getRefreshState().getLastRefresh()))) {
                // While a page is loading or has failed, or a duplicate page waits for its reload,
                // no thread is started and only the loading flag is cleared.
                if ((!commentPaging.isLoading()) && (!commentPaging.isLoadingMore())) {
                    // The full-load thread and the old paging thread are handed to the helper
                    // before a new page starts.
                    ThreadHelper.startThread(this, commentsLoadThread, commentLoadHandler, commentLoadState);
                    ThreadHelper.startThread(this, commentRefreshThread, loadMoreCommentsHandler, commentPaging.getRefreshState());
                    commentRefreshThread = new Thread(loadMoreCommentsTask);
                    commentRefreshThread.start();
                } else {
                    commentPaging.setLoading(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "loadmore_comment", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Copies a comment's text to the clipboard.
     */
    public void copyCommentText(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The app name is the clip label.
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), comment.getText());
                clipboard.setPrimaryClip(clip);

                if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_textcomment", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Copies the ringtone's description to the clipboard.
     */
    public void copyRingtoneText() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), ringtone.getText());
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(activityState)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_textringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Opens pendingIntent, with the transition when one exists.
     */
    public void openIntent() {
        try {

            if (pendingIntent != null) {
                // The transition bundle is used only when it is not null.
                if ((transitionOptions != null) && (transitionOptions.toBundle() != null)) {
                    startActivity(pendingIntent, transitionOptions.toBundle());
                } else {
                    startActivity(pendingIntent);
                }

                // For non-premium users each open counts toward the next ad, which is not skipped.
                if (!adManager.isPremium()) {
                    interstitialRewardedCounter.setSkipNext(false);
                    openCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "open_intent", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Opens the editor with the ringtone and author, and asks for a cache reload on return.
     */
    public void editRingtone() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                Bundle ringtoneBundle = ringtoneValidator.toBundle(ringtone);
                // The author's data is added to the ringtone bundle.
                Bundle ringtoneUserBundle = userHelper.putUserBundle(author, ringtoneBundle, true);

                Intent intent = new Intent(RingtonesCard.this, RingtonesUploadActivity.class);
                intent.putExtras(ringtoneUserBundle);
                // resumeThreads reads this flag when the card resumes.
                editRequested = true;

                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "edit_ringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Asks for confirmation before approval.
     */
    public void showApproveDialog() {
        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder alert;
                if (themeHelper.isDarkMode()) {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alert = new AlertDialog.Builder(RingtonesCard.this, R.style.AppTheme_Dialog);
                }

                alert.setTitle(getResources().getString(R.string.approve));
                alert.setMessage(getResources().getString(R.string.approve_message));
                alert.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {

                        startApproveRingtones();

                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_approveringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Fills the input with mentions of the commenter and of everyone that comment mentioned,
     * except the signed-in user.
     */
    public void replyComment(Comment comment) {
        try {
            // The comment text is loaded into the input only so the colorizer can read its
            // mentions.
            commentInput.setText(comment.getText());
            ArrayList<String> nicknames = colorizer.get_listmentions(commentInputColorizer);
            // The input is cleared before the reply mentions are written.
            commentInput.setText("");
            nicknames.add(comment.getAuthor().getCreativeNickname());
            // A HashSet drops repeated nicknames; their order is not kept.
            nicknames = new ArrayList<>(new HashSet<>(nicknames));
            StringBuilder newText = new StringBuilder();
            for (String nick : nicknames) {
                // The signed-in user's nickname is left out, compared ignoring case. Example: a
                // comment by carl mentioning ann and bob, read by bob, gives "@ann @carl " in some
                // order.
                if (!session.isSignedIn() || (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(nick))) {
                    newText.append("@").append(nick).append(" ");
                }
            }
            commentInput.setText(newText);
            // The cursor is placed at the end of the new text.
            commentInput.setSelection(newText.length(), newText.length());
            // Focus returns to the input.
            tokenizer.refocus(commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "reply_comment", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Opens a mail app with the card link, the commenter's profile link and the comment text.
     */
    public void reportComment(Comment comment) {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Comment";
                String text = "Ringtones: https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getId() + "\n" +
                        "Comment User: https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor().getId() + "\n" +
                        "Comment Text: " + comment.getText() + "\n\n\n";
                Intent email = new Intent();
                email.setAction(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(email);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "report_comment", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Same report mail as for comments, but it also requires ringtone.isApproved().
     */
    public void reportRingtones() {
        try {
            if (ringtoneValidator.isValid(ringtone) && ringtone.isApproved()) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Ringtones";
                String text = "ringtones: https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getId() + "\n\n\n";
                Intent email = new Intent();
                email.setAction(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(email);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "report_ringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Opens pendingIntent directly or behind an ad.
     */
    public void initializeOpen() {
        try {
            // Premium users open at once.
            if (adManager.isPremium()) {
                openIntent();
            }
            else {
                // Opens directly when interstitialRewardedCounter says no ad is due and either the
                // next ad is skipped or openCounter has no show pending.
                if (!interstitialRewardedCounter.shouldShow() && (interstitialRewardedCounter.isSkipNext() || !openCounter.shouldShow())) {
                    openIntent();
                }
                else {
                    // The activityState check comes before every dialog and toast in this class.
                    // onDestroy sets activityState to 2 first, so late callbacks do not pop UI over
                    // a finishing activity.
                    if (secondaryInterstitialAd.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {
                        // The ad is offered only when loaded and only while the activity is
                        // running or paused.
                        AlertDialog openAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (alertInflater != null) {
                            View openView = alertInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button openButtonCancel = openView.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button openButtonWatch = openView.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button openButtonBuy = openView.findViewById(R.id.buttonbuy_rewardedvideo);
                            openButtonCancel.setOnClickListener(v -> {
                                try {
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            openButtonWatch.setOnClickListener(v -> {
                                try {
                                    // Watching runs the secondary ad's success callback, which
                                    // opens the page.
                                    secondaryInterstitialAd.showInterstitialRewarded();
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            openButtonBuy.setOnClickListener(v -> {
                                try {
                                    // Buying opens the billing screen without opening the page.
                                    startActivity(new Intent(this, InAppBillingActivity.class));
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            openAlertDialog.setView(openView);
                            openAlertDialog.show();
                        }
                    }
                    else {
                        // When the ad is due but not ready, the page opens unless the show limit
                        // is reached; then it does not open.
                        if (openCounter.isShowLimitReached()) {
                            secondaryInterstitialAd.sendTraceAdsStop();
                        }
                        else {
                            openIntent();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_openintent", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Asks for confirmation before removing a comment.
     */
    public void confirmRemoveComment(int commentPosition, Comment comment) {
        try {
            if (BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder dialogBuilder;
                if (themeHelper.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // The id is passed with the position so removeComment2 can find the row if
                        // the list moved.
                        removeComment(commentPosition, comment.getId());
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_removecomment", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Asks for confirmation before removing the ringtone.
     */
    public void confirmRemoveRingtones() {
        try {
            if (BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder dialogBuilder;
                if (themeHelper.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        removeRingtones();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_removeringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Sets the layout and theme, hides the keyboard, then sets up fields and listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must exist before initializeVariables looks up views.
            ThemeUtility.setTheme(this, R.layout.ringtones_card);
            // The keyboard stays hidden until the comment input is tapped.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initializeVariables();
            // Listeners come after the views they use.
            initializeClickListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Releases audio, threads, shared files and helpers.
     */
    @Override
    public void onDestroy() {
        try {
            activityState = 2;
            // Audio is stopped, and its player released, before destroyThreads and the helper
            // destroy calls run.
            stopAudio();
            if (mediaPlayer != null) mediaPlayer.release();
            // Threads stop after activityState is 2, so results still arriving show no UI.
            destroyThreads();
            // A file made for sharing is removed when the screen closes.
            deleteShareExternalRingtones();
            // Each helper releases its own resources.
            session.destroy();
            downloadNotifier.destroy();
            commentPermission.destroy();
            commentValidator.destroy();
            tagLoader.destroy();
            followingNicknameManager.destroy();
            maintenanceChecker.destroy();
            appVersionChecker.destroy();
            deviceSignatureChecker.destroy();
            banChecker.destroy();
            primaryInterstitialAd.destroy();
            secondaryInterstitialAd.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    /**
     * Stops the preview and pauses both ads.
     */
    @Override
    public void onPause() {
        try {
            activityState = 1;
            // Leaving the screen stops the sound.
            stopAudio();
            primaryInterstitialAd.pause();
            secondaryInterstitialAd.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    /**
     * Continues the action that asked for a permission once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Storage granted: a pending share (action 3) or download or set runs again.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionUtility.canWriteStorage(this)) {
                    // downloadAction 3 means a share; other values are download or set actions.
                    if (downloadAction == 3) {
                        shareExternalRingtones();
                    }
                    else {
                        setDownloadRingtones(downloadAction, true);
                    }
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.requestcode_readcontacts)) {
                // Contacts need read and write; with read only, write is asked for next.
                if (PermissionUtility.canReadContacts(this)) {
                    if (PermissionUtility.canWriteContacts(this)) {
                        // alert is false because the chooser was already answered. targetSoundType
                        // still holds 4 from it, since setDownloadRingtones never resets that
                        // field.
                        setDownloadRingtones(downloadAction, false);
                    }
                    else {
                        // The flow continues once write access is granted.
                        PermissionUtility.requestWriteContacts(this);
                    }
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.requestcode_writecontacts)) {
                // Write granted: the contact set continues without the chooser.
                if (PermissionUtility.canWriteContacts(this)) {
                    setDownloadRingtones(downloadAction, false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Marks the activity as running, resumes ads and starts any stale loads.
     */
    @Override
    public void onResume() {
        try {
            // Set before resumeThreads so its UI is allowed.
            activityState = 0;
            primaryInterstitialAd.resume();
            secondaryInterstitialAd.resume();
            // A normal resume uses the regular refresh limit.
            resumeThreads(false);
            tagLoader.resume();
            maintenanceChecker.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    /**
     * Marks the activity as running.
     */
    @Override
    public void onStart() {
        try {
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    /**
     * Marks the activity as stopped.
     */
    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    public void surtic() {
    }

    /**
     * Downloads the ringtone (action 2) or sets it as a sound (action 1), after permission, limit,
     * chooser and ad checks.
     */
    public void setDownloadRingtones(int position, boolean alert) {
        try {
            // A share file from before is removed first.
            deleteShareExternalRingtones();
            // The action is stored so permission results and the chooser can resume it.
            downloadAction = position;
            pendingId = "";
            // Cleared so a later handler does not use a previous file.
            downloadUri = null;
            // Storage access is needed first; without it the permission is requested.
            if (PermissionUtility.canWriteStorage(this)) {
                // Setting a sound needs WRITE_SETTINGS; the launcher resumes once granted.
                if (downloadAction == 1 && !PermissionUtility.canWriteSettings(this)) {
                    if (BinaryUtility.isZeroOrOne(activityState)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    // The settings screen result arrives in writeSettingsLauncher.
                    PermissionUtility.requestWriteSettings(this, writeSettingsLauncher);
                }
                else {
                    if (ringtoneValidator.isValid(ringtone)) {
                        // Past setdownload_limit, only admins continue; others see a dialog.
                        if (ringtone.getSetDownloadCount() >= getResources().getInteger(R.integer.setdownload_limit) && !session.isAdmin()) {
                            if (BinaryUtility.isZeroOrOne(activityState)) {
                                AlertDialog.Builder dialogBuilder;
                                if (themeHelper.isDarkMode()) {
                                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                                } else {
                                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                                }
                                dialogBuilder.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                                dialogBuilder.setMessage(getResources().getString(R.string.setdownloadduplicate_message));
                                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                    }
                                });
                                dialogBuilder.show();
                            }
                        }
                        else if (downloadAction == 1 && alert) {
                            if (BinaryUtility.isZeroOrOne(activityState)) {
                                AlertDialog setAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (alertInflater != null) {
                                    View setView = alertInflater.inflate(R.layout.alertdialog_ringtonescard_set, null);
                                    RadioButton setRadioRingtone = setView.findViewById(R.id.radiobuttonringtone_ringtonescardset);
                                    RadioButton setRadioNotification = setView.findViewById(R.id.radiobuttonnotification_ringtonescardset);
                                    RadioButton setRadioAlarm = setView.findViewById(R.id.radiobuttonalarm_ringtonescardset);
                                    RadioButton setRadioContact = setView.findViewById(R.id.radiobuttoncontact_ringtonescardset);
                                    MaterialButton setButtonOk = setView.findViewById(R.id.buttonok_ringtonescardset);
                                    // The ringtone option is checked first.
                                    setRadioRingtone.setChecked(true);
                                    setButtonOk.setOnClickListener(v -> {
                                        try {
                                            // Chooser result stored in targetSoundType: 1
                                            // ringtone, 2 notification, 3 alarm, 4 contact. If
                                            // nothing is checked, the listener returns and leaves
                                            // the dialog open.
                                            targetSoundType = 0;
                                            if (setRadioRingtone.isChecked()) {
                                                targetSoundType = 1;
                                            }
                                            else if (setRadioNotification.isChecked()) {
                                                targetSoundType = 2;
                                            }
                                            else if (setRadioAlarm.isChecked()) {
                                                targetSoundType = 3;
                                            }
                                            else if (setRadioContact.isChecked()) {
                                                targetSoundType = 4;
                                                if (!PermissionUtility.canReadContacts(this)) {
                                                    if (BinaryUtility.isZeroOrOne(activityState)) {
                                                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                                                    }
                                                    PermissionUtility.requestReadContacts(this);
                                                    setAlertDialog.dismiss();
                                                    return;
                                                }
                                                else if (!PermissionUtility.canWriteContacts(this)) {
                                                    if (BinaryUtility.isZeroOrOne(activityState)) {
                                                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                                                    }
                                                    PermissionUtility.requestWriteContacts(this);
                                                    setAlertDialog.dismiss();
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }
                                            // The chooser answered, so this runs again with alert
                                            // false and reaches the ad gate and download.
                                            setDownloadRingtones(downloadAction, false);
                                            // The chooser closes after the next step started.
                                            setAlertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                        }
                                    });
                                    setAlertDialog.setView(setView);
                                    setAlertDialog.show();
                                }
                            }
                        }
                        else {
                            // Same ad gate as initializeOpen, but it uses downloadCounter and
                            // primaryInterstitialAd instead of openCounter and
                            // secondaryInterstitialAd.
                            if (adManager.isPremium()) {
                                // Premium users download at once.
                                startRingtoneDownload();
                            }
                            else {
                                // The download runs when no ad is due, or when the next ad is
                                // skipped or downloadCounter is not due.
                                if (!interstitialRewardedCounter.shouldShow() && (interstitialRewardedCounter.isSkipNext() || !downloadCounter.isDueForShow())) {
                                    startRingtoneDownload();
                                }
                                else {
                                    // The ad is offered only when ready and only while the
                                    // activity is running or paused.
                                    if (primaryInterstitialAd.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {
                                        AlertDialog downloadAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                        LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        if (alertInflater != null) {
                                            View downloadView = alertInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                            Button downloadButtonCancel = downloadView.findViewById(R.id.buttoncancel_rewardedvideo);
                                            Button downloadButtonWatch = downloadView.findViewById(R.id.buttonwatch_rewardedvideo);
                                            Button downloadButtonBuy = downloadView.findViewById(R.id.buttonbuy_rewardedvideo);
                                            downloadButtonCancel.setOnClickListener(v -> {
                                                try {
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                                }
                                            });
                                            downloadButtonWatch.setOnClickListener(v -> {
                                                try {
                                                    // Watching runs the primary ad's success callback,
                                                    // which starts the download.
                                                    primaryInterstitialAd.showInterstitialRewarded();
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                                }
                                            });
                                            downloadButtonBuy.setOnClickListener(v -> {
                                                try {
                                                    startActivity(new Intent(this, InAppBillingActivity.class));
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, activityState);
                                                }
                                            });
                                            downloadAlertDialog.setView(downloadView);
                                            downloadAlertDialog.show();
                                        }
                                    }
                                    else {
                                        // When the ad is due but not ready, the download runs
                                        // unless the show limit is reached.
                                        if (downloadCounter.reachedShowLimit()) {
                                            primaryInterstitialAd.sendTraceAdsStop();
                                        }
                                        else {
                                            startRingtoneDownload();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                if (BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                // The result arrives in onRequestPermissionsResult with downloadAction already
                // set.
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_setdownloadringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Shares the card as an image after clearing any earlier share file.
     */
    public void shareExternalRingtones() {
        try {
            deleteShareExternalRingtones();
            // Action 3 lets onRequestPermissionsResult route back here after storage is granted.
            downloadAction = 3;
            pendingId = "";
            downloadUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                if (ringtoneValidator.isValid(ringtone)) {
                    // The image is written on shareThread, and shareHandler opens the share sheet.
                    startRingtoneShare();
                }
            }
            else {
                if (BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_shareexternalringtones", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Rebuilds the comment cache from the current list.
     */
    public void updateCacheComment() {
        try {
            if (comments != null) {
                TimestampedPreferences refCache = cacheStore.getCommentPrefs();
                if (refCache != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        // Each comment is serialized for the "ringtones" section, in list order.
                        jsonArray.put(commentParser.toJson((Comment) comments.get(i), "ringtones"));
                    }
                    refCache.putString(getResources().getString(R.string.sharedpreferences_commentringtones_key), jsonArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cachecomment", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Reads the one user who liked the ringtone (element 0 of the JSON array the server or the
     * cache holds) into likeSingleUser; false when the text holds no user.
     */
    private boolean parseLikeSingle(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jArray = new JSONArray(json);
                likeSingleUser = userHelper.getUserFromJson(jArray.getJSONObject(0));
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_likesinglejsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

}

package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ShareUtility;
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

import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import de.hdodenhof.circleimageview.CircleImageView;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneCounter;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import text.Colorizer;
import text.TextColorizer;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

/**
 * Activity for a single ringtone card. Network work runs on worker threads, and each result
 * reaches the UI through a main-looper Handler. The Bundle key "action" carries the outcome: 0
 * means success, and 1 means failure after the retry or after an exception.
 */
public class RingtonesCard extends AppCompatActivity {

    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public SettingsPreferences themeHelper;
    private NotificationUtility notificationUtility;
    public SignInManager session;
    private RequestService httpClient;
    public RingtonesUtility ringtoneValidator;
    public UserUtility userUtility;
    public CommentRefreshStore commentRefreshStore;
    private ShareUtility shareUtility;
    public Colorizer colorizer;
    private Premium premium;
    private TraceTags traceTags;
    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private BanManager banManager;
    private AdsManager topAdsManager;
    private AdsManager bottomAdsManager;
    public int cardId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private TextView artistView;
    private TextView genreView;
    private CircleImageView userImage;
    private TextView userNameText;
    private TextView durationText;
    private ImageButton likeButton;
    private ImageButton favoriteButton;
    private TextView likesCountText;
    private TextView viewsCountText;
    private Button primaryButton;
    private TextView downloadsCountText;
    private TextView commentsCountText;
    private TextView descriptionText;
    private Button commentsButton;
    private ImageButton shareButton;
    private RecyclerView commentsRecycler;
    private MultiAutoCompleteTextView commentInput;
    private ImageButton sendCommentButton;
    private ProgressBar commentProgressBar;
    private TextColorizer nameColorizer;
    private TextColorizer textColorizer;

    private int ringtoneCategoryId;
    private String lastSignInId;
    private MediaPlayer mediaPlayer;
    private boolean isLoadRequested;
    private boolean isPlaying;

    public Ringtone ringtone;
    private RingtoneRefresh ringtoneRefresh;
    private RingtoneCounter ringtoneCounter;
    private InterstitialRewardedCounter interstitialCounter;
    private RingtoneCardCache ringtoneCardCache;

    private Thread initializeRingtonesThread;
    private RefreshState loadCommentsTask;
    private Thread initializeFavoriteThread;
    private RefreshState insertFavoriteLoading;
    private Thread favoriteActionThread;
    private RefreshState actionBusy;
    private Thread initializeLikeThread;
    private RefreshState likeLoading;
    private Thread likeActionThread;
    private RefreshState likeActionBusy;
    private Thread favoriteCacheThread;
    private RefreshState favoriteCacheTime;
    private User ringtoneAuthor;
    private Thread likeAddThread;
    private RefreshState likeCounter;
    private Thread userThread;
    private RefreshState userState;
    public User signedInUser;
    private UserCache userCache;
    private UserRefresh userRefresh;
    private Thread userRefreshThread;
    private RefreshState userRefreshState;

    private RingtonesCardAdapter commentsAdapter;
    private ArrayList commentsList;
    private CommentAction commentAction;
    private Thread loadCommentsThread;
    private RefreshState loadCommentsRefresh;
    private Thread loadMoreCommentsThread;
    private LoadMoreState loadMoreState;
    private DuplicateCommentCache duplicateCommentCache;
    private CommentSerializer commentSerializer;
    private Thread insertCommentThread;
    private RefreshState insertCommentState;
    private Thread removeCommentThread;

    private ProgressDialog progressDialog;
    private MacTextViewUtility textViewUtility;
    private Thread updateViewsThread;
    private RefreshState loadCommentsState;
    private Thread shareThread;
    private Thread downloadThread;
    private int currentDuration;
    private int currentPosition;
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
     * Runs on the main looper, so view binding and finishing the activity happen on the UI thread
     * no matter which thread sent the message.
     */
    private final Handler initializeRingtonesHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                // Bundle.getInt returns 0 for a missing key, so a message without "action" is
                // handled as a success.
                int action = b.getInt("action");
                // This is false when the sender did not set "force".
                boolean scroll = b.getBoolean("force");

                switch (action) {
                    case 0:
                        // The success time is recorded before threads resume, so they see the card
                        // data as freshly loaded.
                        loadCommentsTask.setLastRefresh(System.currentTimeMillis());

                        resumeThreads(scroll);
                        break;

                    case 1:
                        // If a valid ringtone is already loaded and a reload was requested, a
                        // failed reload is only logged and the existing card stays on screen.
                        if (isLoadRequested && ringtoneValidator.isValid(ringtone)) {
                            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtones",
                                    getResources().getString(R.string.handler_error), 1, true, cardId);
                        } else {
                            // The not-found toast is shown only when
                            // BinaryUtility.isZeroOrOne(cardId) holds. The activity returns home
                            // either way.
                            if (BinaryUtility.isZeroOrOne(cardId))
                                Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_notfound),
                                        Toast.LENGTH_SHORT).show();
                            FinishUtility.finishToHome(RingtonesCard.this);
                        }

                        break;
                }

                // This runs for every action value, including right after finishToHome, so it must
                // tolerate a ringtone that is not valid.
                bindRingtoneViews();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtones", e.getMessage(), 1, true,
                        cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Worker task that reports the view update to updateViewsHandler. It always sends exactly one
     * message, with action 0 or 1.
     */
    final private Runnable updateViewsRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // loadCommentsState marks this task as running. The flag is cleared only after the
                // result message has been queued.
                loadCommentsState.setRunning(true);

                // One retry after the configured server delay
                if (updateViewsOnServer()) {
                    b.putInt("action", 0);
                } else {
                    // This blocks the worker thread for the configured delay, never the UI thread.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (updateViewsOnServer()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }

                // The message is sent once, as the last step of the try block. If an exception
                // occurs before it, the catch block sends action 1 instead.
                msg.setData(b);
                updateViewsHandler.sendMessage(msg);

            } catch (Exception e) {
                // This replaces any action 0 that was stored before the exception.
                b.putInt("action", 1);
                msg.setData(b);
                updateViewsHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_updateringtonesviews", e.getMessage(), 1, false,
                        cardId);
            }

            // This is outside the try, so the running flag is cleared after both success and
            // failure. The handler may run before this line does.
            loadCommentsState.setRunning(false);
        }

    };

    /**
     * Only failure needs handling here. refreshViewsLayout runs for every outcome.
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
                                getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // This is reached for success, failure, and any other action value.
                refreshViewsLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesviews", e.getMessage(), 1, true,
                        cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Loads whether the signed-in user has favorited this ringtone. It follows the same pattern of
     * one attempt, one delayed retry, and one result message.
     */
    final private Runnable initializeFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // insertFavoriteLoading tracks the initial favorite load. Insert and remove use
                // actionBusy instead.
                insertFavoriteLoading.setRunning(true);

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
                        false, cardId);
            }

            // This clears the flag even when an exception was caught above.
            insertFavoriteLoading.setRunning(false);
        }

    };

    /**
     * On success, the favorite state is stamped as fresh. The favorite layout is redrawn for every
     * outcome, so a failed load still leaves the layout bound.
     */
    private final Handler initializeFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        insertFavoriteLoading.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserfavorite", e.getMessage(),
                        1, true, cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Adds the ringtone to the user's favorites, with one retry after the server delay.
     */
    final private Runnable insertFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // This is the same actionBusy flag that removeFavoriteRunnable sets. Whichever of
                // the two finishes last clears it.
                actionBusy.setRunning(true);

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
                        false, cardId);
            }

            actionBusy.setRunning(false);
        }

    };

    /**
     * A successful insert refreshes the same timestamp as the initial load, so the current
     * favorite state is treated as fresh without reloading it.
     */
    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // This shares its timestamp with initializeFavoriteHandler and
                        // removeFavoriteHandler.
                        insertFavoriteLoading.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserfavorite", e.getMessage(), 2,
                        true, cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Removes the ringtone from the user's favorites. It is the mirror of insertFavoriteRunnable
     * and shares actionBusy with it.
     */
    final private Runnable removeFavoriteRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // This shares the actionBusy flag with the insert task.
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
                        false, cardId);
            }

            actionBusy.setRunning(false);
        }

    };

    /**
     * This handles the same outcomes as insertFavoriteHandler. Success stamps
     * insertFavoriteLoading, and the layout is redrawn every time.
     */
    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // After removal, the favorite state is marked fresh, just as it is after
                        // an insert.
                        insertFavoriteLoading.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserfavorite",
                                getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                refreshFavoriteLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserfavorite", e.getMessage(), 2,
                        true, cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Loads whether the signed-in user has liked this ringtone, with one retry after the server
     * delay.
     */
    final private Runnable initializeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                likeLoading.setRunning(true);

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
                        false, cardId);
            }

            likeLoading.setRunning(false);
        }

    };

    /**
     * Success stamps likeLoading. refreshLikesLayout runs for every outcome.
     */
    private final Handler initializeLikeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        likeLoading.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserlike",
                                getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonesuserlike", e.getMessage(), 1,
                        true, cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Adds a like for the signed-in user. It shares likeActionBusy with removeLikeRunnable.
     */
    final private Runnable insertLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                // Insert and remove set the same busy flag, so the last one to finish clears it.
                likeActionBusy.setRunning(true);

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
                        cardId);
            }

            likeActionBusy.setRunning(false);
        }

    };

    /**
     * A successful like changes more than the like state, so several timestamps are refreshed
     * together here.
     */
    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action) {
                    case 0:
                        // The like state is marked fresh because it now reflects this action.
                        likeLoading.setLastRefresh(System.currentTimeMillis());
                        // favoriteCacheTime is also stamped on a like change, not only on a
                        // favorite change.
                        favoriteCacheTime.setLastRefresh(System.currentTimeMillis());

                        // likeCounter is stamped only for a valid ringtone whose getMinPosition()
                        // is 1. In every other case it keeps its previous time.
                        if (ringtoneValidator.isValid(ringtone) && ringtone.getMinPosition() == 1)
                            likeCounter.setLastRefresh(System.currentTimeMillis());

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserlike",
                                getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertringtonesuserlike", e.getMessage(), 2, true,
                        cardId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Removes the user's like, with one retry after the server delay.
     */
    final private Runnable removeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle b = new Bundle();
            final Message msg = Message.obtain();

            try {
                likeActionBusy.setRunning(true);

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
                        cardId);
            }

            likeActionBusy.setRunning(false);
        }

    };

    /**
     * On success, this refreshes the same timestamps as insertLikeHandler. Instead of stamping
     * likeCounter, it may start singleLikeTask.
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
                        favoriteCacheTime.setLastRefresh(System.currentTimeMillis());

                        // All three conditions must hold: a valid ringtone, getMinPosition() equal
                        // to 1, and a likeCounter that has not expired.
                        if (ringtoneValidator.isValid(ringtone) && ringtone.getMinPosition() == 1 && !likeCounter.isExpired()) {
                            // The helper receives the previous likeAddThread before that field is
                            // replaced by the new thread below.
                            ThreadHelper.startThread(RingtonesCard.this, likeAddThread, singleLikeHandler, likeCounter);

                            // A new Thread is created on each call because a started Thread cannot
                            // be started again.
                            likeAddThread = new Thread(singleLikeTask);
                            likeAddThread.start();
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserlike",
                                getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                refreshLikesLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtonesuserlike", e.getMessage(), 2, true,
                        cardId);
            }

            super.handleMessage(msg);
        }

    };

}

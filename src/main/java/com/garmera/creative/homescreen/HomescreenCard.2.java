package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.ProgressDialog;
import app.core.ThousandsFormatter;
import homescreen.Homescreen;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import compat.DrawableUtil;
import app.item.WallpaperCardCache;
import com.garmera.creative.R;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen for one homescreen card. Each background job follows the same pattern: a Runnable tries
 * once, waits serverurl_sleep, tries once more, then posts action 0 (success) or 1 (failure) to a
 * Handler on the main looper, where the UI is updated.
 */
public class HomescreenCard extends AppCompatActivity {

    public HomescreenUtility cardFactory;

    public int homescreenId;
    public User authorization;
    public SignInManager session;
    public Homescreen homescreen;
    private WallpaperCardCache cacheHelper;
    private HomescreenRefresh homescreenTimestamp;

    private UserCache cardLoader;
    private ProgressDialog adManager;

    private TextView likesText;
    private SwipeRefreshLayout refreshLayout;
    private UserRefresh cardInfo;

    private IntentCounter homescreenSettings;

    private RefreshState likeCountTask;
    private RefreshState cardCache;
    private RefreshState userCache;
    private RefreshState insertLikeTask;
    private RefreshState commentsCache;
    private RefreshState commentCache;
    private RefreshState refreshState;

    private LoadMoreState commentLoaderState;

    private ArrayList comments;

    private User pendingLike;

    private Thread likeSingleThread;
    private Thread likeThread;
    private Thread commentLoadThread;
    private Thread commentMoreThread;

    private ImageButton likeButton;

    private FollowingNicknameManager billingManager;

    private Uri shareUri;

    /**
     * Removes the current user's like off the main thread. It shares insertLikeTask's running flag
     * with the insert, so the two do not overlap.
     */
    private final Runnable removeLikeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                insertLikeTask.setRunning(true);

                // One retry after serverurl_sleep. A second failure reports action 1.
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

            // Cleared outside the try, so the running flag resets even when an exception was
            // thrown.
            insertLikeTask.setRunning(false);
        }
    };


    /**
     * Runs on the main thread after the likes load and may start a single-like refresh.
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
                        // time kept in likeCountTask.
                        cardCache.setLastRefresh(System.currentTimeMillis());

                        // The single-like fetch is considered only for a valid homescreen whose
                        // getMinCount() is exactly 1.
                        if (cardFactory.isValid(homescreen) && homescreen.getMinCount() == 1) {

                            // A flagged homescreen is marked as refreshed without fetching, so the
                            // elapsed-time check passes again only after the limit.
                            if (homescreen.isFlagged()) {

                                likeCountTask.setLastRefresh(System.currentTimeMillis());
                            } else {

                                int likecount_limit;

                                // A forced refresh uses serverurl_force_refresh as the
                                // elapsed-time limit; otherwise serverurl_refresh applies.
                                if (force) {

                                    likecount_limit = getResources().getInteger(R.integer.serverurl_force_refresh);
                                } else {

                                    likecount_limit = getResources().getInteger(R.integer.serverurl_refresh);
                                }

                                // Refetch only when no fetch is running and either the limit has
                                // elapsed or an edit, like or blocked timestamp is newer than the
                                // last fetch. With a limit of 5000 ms and a fetch 3000 ms ago, it
                                // refetches only if one of those timestamps is newer.
                                if (!likeCountTask.isRunning() && ((System.currentTimeMillis() - likeCountTask.getLastRefresh()) > likecount_limit || homescreenTimestamp.getLastEditRefresh() > likeCountTask.getLastRefresh() || homescreenTimestamp.getLastLikeRefresh() > likeCountTask.getLastRefresh() || cardInfo.getLastEditRefresh() > likeCountTask.getLastRefresh() || cardInfo.getLastBlockedRefresh() > likeCountTask.getLastRefresh())) {

                                    // ThreadHelper gets the previous likeSingleThread before the
                                    // field is replaced below.
                                    ThreadHelper.startThread(HomescreenCard.this, likeSingleThread, mainHandler, likeCountTask);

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

                // The likes layout is rebuilt on both outcomes, after any refetch has been
                // started.
                initializeLikesLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikes", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Receives the single-like refresh result on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        likeCountTask.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        // A failed single-like fetch drops pendingLike.
                        pendingLike = null;
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikesingle", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // The refresh spinner stops on both outcomes.
                refreshLayout.setRefreshing(false);

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreenlikesingle", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Fetches the single-like state with one retry; likeCountTask is marked running for the
     * duration, which the start check in likesInitHandler relies on.
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                likeCountTask.setRunning(true);

                if (initializeLikeSingle()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (initializeLikeSingle()) {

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
            // Reset after the try so the next start check is not blocked after a failure.
            likeCountTask.setRunning(false);
        }
    };


    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // The dialog is dismissed before the switch so it closes on success and failure.
                adManager.dismiss();

                switch (action) {

                    case 0:
                        // shareUri must be set before action 0 is posted; the backup download
                        // reads the same field.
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
     * Prepares the external share with one retry and reports the result to shareHandler.
     */
    private final Runnable shareRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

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


    private final Handler backupHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // The dialog closes before the outcome is handled, including on failure.
                adManager.dismiss();

                switch (action) {

                    case 0:

                        // The notification uses shareUri, the field the share path also writes.
                        showDownloadNotification(shareUri);

                        // A successful download also likes the homescreen for a signed-in user who is not its author
                        if (session.isSignedIn() && !cardFactory.isSignedInUser(homescreen, authorization, session) && cardFactory.isValid(homescreen) && homescreen.isApproved() && (homescreen.getFavoriteCount() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) && !insertLikeTask.isRunning() && !homescreen.isFlagged()) {

                            Drawable favorites_select = DrawableUtil.getDrawable(HomescreenCard.this, R.drawable.likes_select);

                            likeButton.setImageDrawable(favorites_select);

                            // The count shown assumes the insert will succeed; it is set before
                            // insertLikeRunnable has run. A count of 0 becomes "1 like"
                            // (singular), a count of 4 becomes "5 likes".
                            int likecount = homescreen.getMinCount() + 1;
                            String likescount;

                            if (likecount == 1) {

                                likescount = ThousandsFormatter.formatThousands(HomescreenCard.this, likecount) + " " + getResources().getString(R.string.like);
                            } else {

                                likescount = ThousandsFormatter.formatThousands(HomescreenCard.this, likecount) + " " + getResources().getString(R.string.likes);
                            }

                            likesText.setText(likescount);

                            // Both the insert and remove handlers are passed, so the like thread
                            // is handled against either outcome before a new one starts.
                            ThreadHelper.startThreads(HomescreenCard.this, likeThread, new ArrayList<Handler>(Arrays.asList(insertLikeHandler, removeLikeHandler)), insertLikeTask);

                            // The field is reassigned only after ThreadHelper has been given the
                            // previous thread.
                            likeThread = new Thread(insertLikeRunnable);
                            likeThread.start();
                        }
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_downloadlauncherbackuphomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        break;
                }

                // The backup layout is refreshed on both outcomes.
                refreshBackupLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_downloadlauncherbackuphomescreen", e.getMessage(), 2, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Downloads the backup with one retry; a success may also trigger a like in backupHandler.
     */
    private final Runnable backupRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if (downloadBackup()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (downloadBackup()) {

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

                // The refresh spinner stops whether the comments loaded or not.
                refreshLayout.setRefreshing(false);

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializehomescreencomments", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Loads comments with one retry while commentsCache is marked running.
     */
    private final Runnable commentsInitRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                commentsCache.setRunning(true);

                if (initializeComments()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (initializeComments()) {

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


    private final Handler userInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        userCache.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializeuser", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // The user is added and the layout built whether the fetch succeeded or failed.
                billingManager.addUser(authorization);

                initializeUserLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializeuser", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Loads the user with one retry while userCache is marked running.
     */
    private final Runnable userInitRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                userCache.setRunning(true);

                if (initializeUser()) {

                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (initializeUser()) {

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

            userCache.setRunning(false);
        }
    };


    private final Handler commentInitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        commentCache.setLastRefresh(System.currentTimeMillis());
                        // A successful full load replaces the load-more state, so paging restarts
                        // from the new list.
                        commentLoaderState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializecomment", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        break;
                }

                // Comment users are added and the layout refreshed on success and failure alike.
                billingManager.addCommentUsers(comments);

                refreshCommentsLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_initializecomment", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Handles a load-more result; commentsizebefore is present only with action 0.
     */
    private final Handler loadMoreCommentHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

               commentLoaderState.setRunning(true);

                switch (action) {

                    case 0:

                        // The load-more state is updated only when the list is non-empty; an empty
                        // or null list leaves it as set above.
                        if (comments != null && !comments.isEmpty()) {

                            int commentsizebefore = bundle.getInt("commentsizebefore");

                            // Fewer new comments than serverurl_scrolllimit stamps the load-more
                            // refresh time. Going from 20 to 25 with a limit of 10 adds 5, so it
                            // is stamped; going from 20 to 35 adds 15 and it is not.
                            if (comments.size() - commentsizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                                commentLoaderState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }

                           commentLoaderState.setRunning(false);
                        }
                        break;

                    case 1:

                        // On failure, an available load-more state triggers a full comment reload
                        // through initializeCommentRunnable(true) instead of another page.
                        if (commentLoaderState.isAvailable()) {

                            // Both the full-load and load-more threads are passed to ThreadHelper
                            // before the full reload starts.
                            ThreadHelper.startThread(HomescreenCard.this, commentLoadThread, commentInitHandler, commentCache);
                            ThreadHelper.startThread(HomescreenCard.this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());

                            commentLoadThread = new Thread(initializeCommentRunnable(true));
                            commentLoadThread.start();
                        } else {

                            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_loadmorecomment", getResources().getString(R.string.handler_error), 1, true, homescreenId);
                        }
                        break;
                }

                refreshCommentsLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handler_loadmorecomment", e.getMessage(), 1, true, homescreenId);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Loads the next page of comments while the load-more refresh state is marked running.
     */
    private final Runnable loadMoreCommentRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                commentLoaderState.getRefreshState().setRunning(true);

                // When comments is null no message is sent at all, so loadMoreCommentHandler does
                // not run for this attempt.
                if (comments != null) {

                    // The size before loading goes with a success so the handler can tell how many
                    // comments arrived.
                    int commentsizebefore = comments.size();

                    if (loadMoreComment()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("commentsizebefore", commentsizebefore);
                    } else {

                        // A failed load is retried after serverurl_sleep only when
                        // commentLoaderState is not available. Otherwise it fails at once with
                        // action 1, and the handler then reloads the whole list.
                        if (!commentLoaderState.isAvailable()) {

                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (loadMoreComment()) {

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

            // Reset outside the try so a failed page does not leave the state running.
            commentLoaderState.getRefreshState().setRunning(false);
        }
    };

}

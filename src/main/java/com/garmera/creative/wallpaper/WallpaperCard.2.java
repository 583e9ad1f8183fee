package com.garmera.creative.wallpaper;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.ProgressDialog;
import app.homescreen.HomescreenRefresh;
import app.item.Wallpaper;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.session.User;
import app.session.UserRefresh;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import com.garmera.creative.R;
import java.util.ArrayList;

import app.wallpaper.ui.WallpaperCardBottomsheet;

/**
 * Wallpaper detail screen. Each background job is a Runnable started on its own Thread and paired
 * with a Handler bound to the main looper. The runnable puts "action" 0 (success) or 1 (failure)
 * in a Bundle, and the handler applies that result on the main thread. RefreshState objects record
 * whether a job is running and when it last succeeded.
 */
public class WallpaperCard extends AppCompatActivity {

    public int wallpaperId;
    public Wallpaper wallpaper;
    public User commentsFetcher;
    public WallpaperUtility wallpaperValidator;
    private FollowingNicknameManager adapter;
    private WallpaperRefresh networkMonitor;
    private UserRefresh cacheTimer;
    private HomescreenRefresh commentDataStore;
    private SwipeRefreshLayout swipeRefresh;
    private RefreshState likeTimer;
    private RefreshState downloadRequestRefresh;
    private RefreshState actionState;
    private RefreshState homescreensLikesRefresh;
    private RefreshState commentsTimestamp;
    private RefreshState commentLoader;
    private RefreshState commentListStamp;
    private RefreshState commentsLoadRefresh;
    private LoadMoreState commentPaging;
    private User likeUser;
    private ArrayList comments;
    /**
     * 1 means download and 2 means external share, as read by shareDownloadHandler.
     */
    private int shareMode;
    private Uri wallpaperUri;
    private ProgressDialog progressDialog;
    private WallpaperCardBottomsheet shareHelper;
    /**
     * Tries the removal, and on failure waits serverurl_sleep ms and tries once more. Success
     * sends action 0 and two failures send 1. Any exception also sends 1, including the
     * InterruptedException that Thread.sleep throws when this thread is interrupted during the
     * wait.
     */
    private final Runnable removeLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                // The running flag covers the whole attempt. It is cleared after the try/catch, so
                // it is reset on both paths.
                homescreensLikesRefresh.setRunning(true);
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
            homescreensLikesRefresh.setRunning(false);
        }
    };
    /**
     * On success the like and download timestamps are stamped as fresh, and the user's like is
     * reloaded for wallpapers that pass the check. The likes layout is refreshed after either
     * result.
     */
    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        likeTimer.setTimestamp(System.currentTimeMillis());
                        downloadRequestRefresh.setTimestamp(System.currentTimeMillis());
                        // The single-like reload happens only for a valid wallpaper whose
                        // getMinViewCount() is 1.
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getMinViewCount() == 1) {
                            if (!commentsLoadRefresh.isRunning()) {
                                // The previous loader thread goes to ThreadHelper to be
                                // interrupted before the field is replaced, so the old thread is
                                // not left running.
                                ThreadHelper.interruptThread(WallpaperCard.this, commentsLoadThread, initSingleLikeHandler, commentsLoadRefresh);
                                commentsLoadThread = new Thread(initSingleLikeRunnable);
                                commentsLoadThread.start();
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserlike", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                        break;
                }
                updateLikesLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same retry pattern as the removal: one retry after serverurl_sleep ms, then action 0 or 1 to
     * insertLikeHandler, guarded by the same running flag.
     */
    private final Runnable insertLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                homescreensLikesRefresh.setRunning(true);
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
            homescreensLikesRefresh.setRunning(false);
        }
    };
    private Thread likesThread;
    /**
     * Decides whether the current user's like must be reloaded after the like data was
     * initialised. The likes layout is refreshed after either result.
     */
    private final Handler initLikesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();

                switch (bundle.getInt("action")) {
                    case 0:
                        downloadRequestRefresh.setTimestamp(System.currentTimeMillis());
                        if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getMinViewCount() == 1) {
                            // A reported wallpaper skips the network load. Stamping the timestamp
                            // alone marks the like state as current, so the interval check above
                            // is not retried on every message.
                            if (wallpaper.isReported()) {
                                commentsLoadRefresh.setTimestamp(System.currentTimeMillis());
                            } else {
                                int refresh = bundle.getBoolean("force") ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                                // The user's like is reloaded only when no load is running and one
                                // of two things holds: the refresh interval has passed since the
                                // last successful load, or a wallpaper or user refresh was
                                // recorded after it. The interval is the force value when the
                                // bundle carries force=true, else the normal one. It is compared
                                // in milliseconds against currentTimeMillis.
                                if (!commentsLoadRefresh.isRunning() && (System.currentTimeMillis() - commentsLoadRefresh.getTimestamp() > refresh || networkMonitor.getLastEditRefresh() > commentsLoadRefresh.getTimestamp() || networkMonitor.getLastLikeRefresh() > commentsLoadRefresh.getTimestamp() || cacheTimer.getLastEditRefresh() > commentsLoadRefresh.getTimestamp() || cacheTimer.getLastBlockedRefresh() > commentsLoadRefresh.getTimestamp())) {
                                    ThreadHelper.interruptThread(WallpaperCard.this, commentsLoadThread, initSingleLikeHandler, commentsLoadRefresh);
                                    commentsLoadThread = new Thread(initSingleLikeRunnable);
                                    commentsLoadThread.start();
                                }
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikes", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                updateLikesLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikes", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    private final Handler initSingleLikeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        commentsLoadRefresh.setTimestamp(System.currentTimeMillis());
                        break;
                    case 1:
                        // A failed load clears the like user rather than keeping the one from an
                        // earlier load.
                        likeUser = null;
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializewallpaperlikesingle", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // The pull-to-refresh spinner stops whether the load succeeded or failed.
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
     * commentsLoadRefresh.isRunning() is checked by the handlers before a new thread is started.
     */
    private final Runnable initSingleLikeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                commentsLoadRefresh.setRunning(true);
                if (loadSingleWallpaperLike()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (loadSingleWallpaperLike()) {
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
            commentsLoadRefresh.setRunning(false);
        }
    };
    /**
     * Downloads the wallpaper for saving or sharing with one retry after serverurl_sleep ms.
     * Unlike the other jobs it sets no RefreshState running flag.
     */
    private final Runnable shareDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                if (downloadShareExternalWallpaper()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (downloadShareExternalWallpaper()) {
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
    private Thread downloadThread3;
    private Thread commentsLoadThread;
    private final Handler shareDownloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                // Dismissed before the switch so the dialog closes on failure as well as on
                // success.
                progressDialog.dismiss();
                switch (action) {
                    case 0:
                        // shareMode 1 shows the download notification and completion. Mode 2 opens
                        // the external share intent. Any other value does nothing on success.
                        if (shareMode == 1) {//download
                            showDownloadNotification(wallpaperUri);
                        } else {//shareexternal
                            if (shareMode == 2) {
                                openShareExternalIntent(wallpaperUri);
                            }
                        }

                        if (shareMode == 1) {
                            showDownloadComplete();
                        }
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_downloadshareexternalwallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                        break;
                }
                // Runs after every outcome, including failure.
                loadInterstitialRewardedPrimary();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_downloadshareexternalwallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Increments the download count with one retry after serverurl_sleep ms, under actionState.
     */
    private final Runnable downloadsUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                actionState.setRunning(true);
                if (incrementDownloads()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (incrementDownloads()) {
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
    private final Handler downloadsUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only failure is logged. The wallpaper layout is updated after either result.
                if (msg.getData().getInt("action") == 1) {
                    ErrorLogger errorLogger = new ErrorLogger();
                    errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperdownloads", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                }
                updateWallpaperLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_updatewallpaperdownloads", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Loads the comment list with one retry after serverurl_sleep ms, under commentListStamp.
     */
    private final Runnable initCommentsRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                commentListStamp.setRunning(true);
                if (loadComments()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (loadComments()) {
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
                        // The timestamp moves only on success, so a failed load leaves the
                        // previous time in place.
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
     * Loads the user with one retry after serverurl_sleep ms, under commentsTimestamp.
     */
    private final Runnable initUserRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                commentsTimestamp.setRunning(true);
                if (loadUser()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));//sleep
                    if (loadUser()) {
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
            commentsTimestamp.setRunning(false);
        }
    };
    private final Handler initUserHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        commentsTimestamp.setTimestamp(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializeuser", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // The user is passed to the adapter even after a failed load, so the adapter gets
                // whatever commentsFetcher holds at that point.
                adapter.addUser(commentsFetcher);
                refreshUserLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializeuser", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    private final Handler initCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        commentLoader.setTimestamp(System.currentTimeMillis());
                        // A successful full load starts a fresh paging state. This drops any
                        // loading flag or stop timestamp left by the previous list.
                        commentPaging = new LoadMoreState();
                        break;
                    case 1:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializecomment", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        break;
                }
                // Comments are passed to the adapter and laid out on both outcomes. On failure the
                // list is whatever the loader left in it.
                adapter.addCommentUsers(comments);
                updateCommentsLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_initializecomment", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };
    private Thread commentsThread2;
    private final Handler loadMoreCommentsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // Loading is set here and cleared only when a non-empty list arrives. After a
                // failure or an empty result it stays set, so this state does not ask for another
                // page.
                commentPaging.setLoading(true);

                switch (action) {
                    case 0:
                        if (comments != null && !comments.isEmpty()) {
                            // The loader sends the list size from before this page was appended,
                            // so the difference is the number of new items. For example, with 40
                            // before, 52 after and a limit of 20, only 12 arrived and the refresh
                            // timestamp is stamped.
                            int listsizebefore = bundle.getInt("commentsizebefore");

                            // fewer new items than a page: stop paging for now
                            if (comments.size() - listsizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                commentPaging.getRefresh().setTimestamp(System.currentTimeMillis());
                            }

                            commentPaging.setLoading(false);
                        }
                        break;
                    case 1:
                        // A failed page reloads the whole comment list instead of retrying the
                        // page. Both the full-load thread and the page-load thread are handed to
                        // ThreadHelper to be interrupted before the new full load starts.
                        if (commentPaging.hasMore()) {
                            ThreadHelper.interruptThread(WallpaperCard.this, commentsThread2, initCommentHandler, commentLoader);
                            ThreadHelper.interruptThread(WallpaperCard.this, likesThread, loadMoreCommentsHandler, commentPaging.getRefresh());
                            commentsThread2 = new Thread(buildCommentsTask(true));
                            commentsThread2.start();
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_loadmorecomment", getResources().getString(R.string.handler_error), 1, true, wallpaperId);
                        }
                        break;
                }
                updateCommentsLayout();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperCard.this, "WallpaperCard", "handler_loadmorecomment", e.getMessage(), 1, true, wallpaperId);
            }
            super.handleMessage(msg);
        }
    };

}

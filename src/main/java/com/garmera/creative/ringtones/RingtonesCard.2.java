package com.garmera.creative.ringtones;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garmera.creative.R;
import compat.DrawableUtil;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.ProgressDialog;
import app.core.ThousandsFormatter;
import ringtones.Ringtone;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ringtone detail screen. Each background Runnable reports through a main-looper Handler with
 * "action" 0 for success and 1 for failure; the Handler stamps the matching RefreshState and
 * updates views on the UI thread.
 */
public class RingtonesCard extends AppCompatActivity {

    /* Variables */
    public RingtonesUtility ringtoneValidator;
    public SignInManager session;
    private FollowingNicknameManager billingHelper;
    public int cardId;
    private int currentPosition;
    private ArrayList comments;
    public Ringtone ringtone;
    public User currentUser;
    private User favoriteRecord;
    private UserRefresh cacheTimes;



    /* Views */

    private SwipeRefreshLayout refreshLayout;
    private TextView likesText;
    private ImageButton likeButton2;
    private TextView artistView;
    private Uri downloadUri;


    /* Threads & Handlers */

    private Thread likeThread, likeAddThread, commentRefreshThread, commentsLoadThread;

    private RingtoneRefresh commentCache;
    private RefreshState commentCache3;
    private ProgressDialog adsHelper2;
    private RefreshState downloadsCache;
    private RefreshState likeCounter;
    private Thread commentThread;
    private RefreshState commentsLoadCache;
    private RefreshState cardCache;
    private LoadMoreState commentPaging;
    private RefreshState favoriteCacheTime;
    private RefreshState commentCacheTime;
    private RefreshState likeLoading;


    /**
     * Runs on the main looper. Action 0 stamps the favorite refresh time and may start the
     * single-like load; action 1 only logs.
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
                        favoriteCacheTime.setRefreshTime(System.currentTimeMillis());

                        if (ringtoneValidator.isValid(ringtone) && ringtone.getMinPosition() == 1)
                        {
                            // While isVisible is true only the stamp is updated and no single-like
                            // load is started.
                            if (ringtone.isVisible())
                            {
                                likeCounter.setRefreshTime(System.currentTimeMillis());
                            }
                            else
                            {
                                // force selects serverurl_force_refresh instead of
                                // serverurl_refresh as the minimum age before a reload.
                                int limitedTime = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                                // Refreshes only when no single-like load is running and either
                                // the interval has passed or one of the four change/update stamps
                                // is newer than the last refresh. For example, with a 60000 ms
                                // interval and a refresh 10000 ms ago, a newer commentCache change
                                // still triggers a reload.
                                if (!likeCounter.isRunning() && (((System.currentTimeMillis() - likeCounter.getRefreshTime()) > limitedTime) || (commentCache.getLastUpdate() > likeCounter.getRefreshTime()) || (commentCache.getLastChange() > likeCounter.getRefreshTime()) || (cacheTimes.getLastChange() > likeCounter.getRefreshTime()) || (cacheTimes.getLastUpdate() > likeCounter.getRefreshTime())))
                                {
                                    ThreadHelper.stopThread(RingtonesCard.this, likeAddThread, singleLikeHandler, likeCounter);
                                    likeAddThread = new Thread(singleLikeTask);
                                    likeAddThread.start();
                                }
                            }
                        }
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikes", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // Redrawn after success and failure, so the layout always reflects the current
                // ringtone state.
                refreshLikesLayout();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikes", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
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
                        likeCounter.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        // On failure the cached favorite record is dropped, so no stale state is
                        // shown for it.
                        favoriteRecord = null;
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikesingle", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // Stops the pull-to-refresh spinner whatever the outcome.
                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtoneslikesingle", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Tries loadLikeSingle once, waits serverurl_sleep and tries once more. An interrupt during
     * the sleep lands in the catch and reports failure.
     */
    private final Runnable singleLikeTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            // Created before the try so the catch can still send a failure message.
            Message m = Message.obtain();

            try
            {
                likeCounter.setRunning(true);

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
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtoneslikesingle", e.getMessage(), 1, false, cardId);
            }

            // Cleared after the try as well as after the catch, so a failure never leaves the
            // state stuck as running.
            likeCounter.setRunning(false);
        }
    };


    private final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // The progress dialog is dismissed before branching, so it closes on success and
                // on failure alike.
                adsHelper2.dismiss();

                switch (action)
                {
                    case 0:
                        // Position 1 opens the set-ringtone flow with the downloaded file; any
                        // other position only shows a download notification.
                        if (currentPosition == 1)
                        {
                            openSetRingtonesIntent(downloadUri);
                        }
                        else
                        {
                            showDownloadNotification(downloadUri);
                        }

                        if (ringtoneValidator.isValid(ringtone))
                        {
                            // The displayed count is the stored count plus one for this download,
                            // set before downloadsUpdateTask runs, with the singular label only
                            // when the result is 1.
                            int image = ringtone.getLikeCount() + 1;
                            String counter = (image == 1) ?
                                    ThousandsFormatter.formatThousands(RingtonesCard.this, image) + "\n" + getResources().getString(R.string.download) :
                                    ThousandsFormatter.formatThousands(RingtonesCard.this, image) + "\n" + getResources().getString(R.string.downloads);
                            artistView.setText(counter);

                            // Skipped while an update is running, so repeated downloads do not
                            // start parallel downloads updates.
                            if (!downloadsCache.isRunning())
                            {
                                ThreadHelper.stopThread(RingtonesCard.this, commentThread, downloadsUpdateHandler, downloadsCache);
                                commentThread = new Thread(downloadsUpdateTask);
                                commentThread.start();
                            }

                            // An automatic like is added only for a signed-in user who is not the
                            // one checked by isSignInUser, on a ringtone, under favoritelike_limit
                            // unless admin, with no like load running and isVisible false.
                            if (session.isSignedIn() && !ringtoneValidator.isSignInUser(ringtone, currentUser, session) && ringtone.isRingtone() && (ringtone.getFavoriteCount() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) && !likeLoading.isRunning() && !ringtone.isVisible())
                            {
                                Drawable drawable = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                                likeButton2.setImageDrawable(drawable);

                                // Like count is shown already raised by one before
                                // insertLikeRunnable finishes; the button is switched to the
                                // selected drawable at the same moment.
                                image = ringtone.getMinPosition() + 1;
                                counter = (image == 1) ?
                                        ThousandsFormatter.formatThousands(RingtonesCard.this, image) + " " + getResources().getString(R.string.like) :
                                        ThousandsFormatter.formatThousands(RingtonesCard.this, image) + " " + getResources().getString(R.string.likes);

                                likesText.setText(counter);

                                // Both insert and remove handlers are stopped because they share
                                // likeLoading, so a pending remove cannot overwrite this insert.
                                ThreadHelper.stopThreadWithHandlers(RingtonesCard.this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeLoading);
                                likeThread = new Thread(insertLikeRunnable);
                                likeThread.start();
                            }
                        }

                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_setdownloadringtones", RingtonesCard.this.getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                // Runs after both outcomes, so a failed download still reaches the interstitial
                // step.
                loadInterstitialRewardedPrimary();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_setdownloadringtones", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Same one-retry pattern as the other tasks, but it sets no running flag, so nothing here
     * prevents overlapping downloads.
     */
    private final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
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

                m.setData(b);
                downloadHandler.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);
                downloadHandler.sendMessage(m);

                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_setdownloadringtones", e.getMessage(), 2, false, cardId);
            }
        }
    };
    private final Handler downloadsUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesdownloads", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // Views are rebound after success and failure alike.
                bindRingtoneViews();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_updateringtonesdownloads", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Retries updateDownloads once after serverurl_sleep; the running flag guards against a second
     * start from the download handler.
     */
    private final Runnable downloadsUpdateTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                downloadsCache.setRunning(true);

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
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_updateringtonesdownloads", e.getMessage(), 1, false, cardId);
            }

            downloadsCache.setRunning(false);
        }
    };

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
                        commentsLoadCache.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonescomments", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeringtonescomments", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Retries fetchRingtonesComments once after serverurl_sleep and reports the outcome to
     * commentsLoadHandler.
     */
    private final Runnable commentsLoadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                commentsLoadCache.setRunning(true);

                if (fetchRingtonesComments())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchRingtonesComments())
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
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtonescomments", e.getMessage(), 1, false, cardId);
            }

            commentsLoadCache.setRunning(false);
        }
    };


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
                        cardCache.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeuser", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // The user is added and the user layout redrawn even on failure, so the last known
                // user stays shown.
                billingHelper.addUser(currentUser);
                refreshUserLayout();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializeuser", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Retries loadUser once after serverurl_sleep; cardCache is stamped only on success, by the
     * handler.
     */
    private final Runnable userLoadTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                cardCache.setRunning(true);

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
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeuser", e.getMessage(), 1, false, cardId);
            }

            cardCache.setRunning(false);
        }
    };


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
                        commentCache3.setRefreshTime(System.currentTimeMillis());
                        // A fresh LoadMoreState after a full load resets paging, so the next page
                        // starts from the reloaded list.
                        commentPaging = new LoadMoreState();
                        break;
                    case 1:
                        ErrorLogger el = new ErrorLogger();
                        el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializecomment", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        break;
                }

                // Comment users are registered and the list redrawn on failure too, so the
                // previously loaded comments stay displayed.
                billingHelper.addCommentUsers(comments);
                updateCommentList();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_initializecomment", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    private final Handler loadMoreCommentsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                // Error is set first and cleared only on a successful page with a non-empty list,
                // so an empty list or a failure leaves paging marked as errored.
                commentPaging.setError(true);

                switch (action)
                {
                    case 0:
                        if (comments != null && !comments.isEmpty())
                        {
                            int sizeBefore = b.getInt("commentsizebefore");
                            // A page that adds fewer items than serverurl_scrolllimit stamps the
                            // paging refresh time. For example, with a limit of 20, going from 40
                            // to 52 comments adds 12, so the stamp is set; adding 20 or more
                            // leaves it alone.
                            if ((comments.size() - sizeBefore) < getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                commentPaging.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            commentPaging.setError(false);
                        }

                        break;
                    case 1:
                        // paging failed and needs a reload: restart the full comment load
                        if (commentPaging.isReloadNeeded())
                        {
                            // Both the full load and the paging thread are stopped before the
                            // restart, so no stale page can append to the list rebuilt by
                            // buildCommentLoadTask(true).
                            ThreadHelper.stopThread(RingtonesCard.this, commentsLoadThread, commentLoadHandler, commentCache3);
                            ThreadHelper.stopThread(RingtonesCard.this, commentRefreshThread, loadMoreCommentsHandler, commentPaging.getRefreshState());
                            commentsLoadThread = new Thread(buildCommentLoadTask(true));
                            commentsLoadThread.start();
                        }
                        else
                        {
                            ErrorLogger el = new ErrorLogger();
                            el.logError(RingtonesCard.this, "RingtonesCard", "handler_loadmorecomment", RingtonesCard.this.getResources().getString(R.string.handler_error), 1, true, cardId);
                        }

                        break;
                }

                updateCommentList();
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_loadmorecomment", e.getMessage(), 1, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
    private final Runnable loadMoreCommentsTask = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                commentPaging.getRefreshState().setRunning(true);

                // When comments is null no message is sent, so the handler never runs for this
                // attempt; the running flag is still cleared below.
                if (comments != null)
                {
                    // Size is taken before loading so the handler can tell how many comments the
                    // page added.
                    int sizeBefore = comments.size();

                    if (loadMoreComments())
                    {
                        b.putInt("action", 0);
                        b.putInt("commentsizebefore", sizeBefore);
                    }
                    else
                    {
                        // When a reload is needed, the retry is skipped and failure is reported at
                        // once, so the handler can restart the full load.
                        if (!commentPaging.isReloadNeeded())
                        {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (loadMoreComments())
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
                el.logError(RingtonesCard.this, "RingtonesCard", "runnable_loadmorecomment", e.getMessage(), 1, false, cardId);
            }

            commentPaging.getRefreshState().setRunning(false);
        }
    };


    /**
     * Handles the approve result on the main looper; the dialog is dismissed first so it closes on
     * both outcomes.
     */
    private final Handler approveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                adsHelper2.dismiss();

                switch (action)
                {
                    case 0:
                        // The toast is shown only when isZeroOrOne holds for cardId; the activity
                        // is finished to home on every success.
                        if (BinaryUtility.isZeroOrOne(cardId))
                        {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(RingtonesCard.this);
                        break;
                    case 1:
                        // A missing nickname gets its own toast instead of the generic error log.
                        if (billingHelper.hasNotFoundNickname())
                        {
                            billingHelper.showNotFoundToast(null, cardId);
                        }
                        else
                        {
                            ErrorLogger el = new ErrorLogger();
                            el.logError(RingtonesCard.this, "RingtonesCard", "handler_approveringtones", RingtonesCard.this.getResources().getString(R.string.handler_error), 2, true, cardId);
                        }

                        break;
                }
            }
            catch (Exception e)
            {
                ErrorLogger el = new ErrorLogger();
                el.logError(RingtonesCard.this, "RingtonesCard", "handler_approveringtones", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(msg);
        }
    };
}

package com.garmera.creative.ringtones;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import comment.CommentRefresh;
import compat.ContextUtility;
import core.CacheFile;
import app.core.ErrorHandler;
import app.core.FinishUtility;
import core.MentionsUtility;
import http.HttpUtility;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import http.ServerCheck;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import request.HttpBody;
import ringtones.Ringtone;
import ringtones.RingtonesCardCache;
import ringtones.RingtonesRefresh;
import ringtones.RingtonesUtility;
import text.TextData;
import text.TextUtility;
import threads.ThreadLoadMore;
import threads.ThreadStatus;
import threads.ThreadUtility;
import user.SignIn;
import app.session.UserCache;
import user.UserData;
import app.session.UserRefresh;
import app.session.UserUtility;

/**
 * Card screen for a single ringtone. Each kind of data (card, user, favorite, like, likes, single
 * like, comments) has its own thread and ThreadStatus, and is filled first from the card cache and
 * then from the server.
 */
public class RingtonesCard extends AppCompatActivity {
    private MentionsUtility mentionsUtility;
    private Thread viewsThread;
    private ThreadStatus viewsStatus;
    private TextData textData;
    private boolean ringtonesLoaded;
    public Ringtone ringtones;
    private RingtonesCardCache ringtonesCardCache;
    private RingtonesRefresh ringtonesRefresh;
    private Thread ringtonesThread;
    /**
     * Consumed once by resumeThreads, which reapplies the cached card.
     */
    private boolean editRequested;
    public SignIn signIn;
    private ThreadStatus ringtonesStatus;
    private HttpUtility httpUtility;
    private Thread userFavoriteThread;
    public RingtonesUtility ringtonesUtility;
    private ThreadStatus userFavoriteStatus;
    public UserUtility userUtility;
    private Thread insertRemoveFavoriteThread;
    private ThreadStatus insertRemoveFavoriteStatus;
    private Thread userLikeThread;
    public TextUtility textUtility;
    private ThreadStatus userLikeStatus;
    private Thread likesThread;
    private ServerCheck serverCheck;
    private ThreadStatus likesStatus;
    private UserData likeSingleUser;
    private Thread likeSingleThread;
    private ThreadStatus likeSingleStatus;
    private Thread commentsThread;
    /**
     * Passed with every error log from this screen.
     */
    public int activityStatus;
    private ThreadStatus commentsStatus;
    private SwipeRefreshLayout swipeRefreshLayout;
    public UserData ringtonesUser;
    private UserCache ringtonesUserCache;
    private ImageView imageViewPlayer;
    private UserRefresh userRefresh;
    private ProgressBar progressBarPlayer;
    private Thread userThread;
    private ThreadStatus userStatus;
    /**
     * Raw list, shared with mentionsUtility through setUsers.
     */
    private ArrayList comments;
    private CommentRefresh commentRefresh;
    private Thread commentThread;
    private ThreadStatus commentStatus;
    private Thread commentLoadMoreThread;
    private ThreadLoadMore commentLoadMore;

    private void initializeCacheComment() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCommentCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_commentringtones_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_commentringtones_key));
                // A cached value is used only if it is newer than the last applied refresh. The
                // refresh time advances only when parsing succeeds, but the list is redrawn in
                // either case.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > commentStatus.getRefresh()) {
                    if (parseComments(cacheValue)) {
                        commentStatus.setRefresh(cacheRefresh);
                    }
                    updateCommentList();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cachecomment", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    /**
     * A null or empty value is ignored, so the previous cached entry stays.
     */
    private void updateCacheRingtonesUserLike(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                CacheFile cacheFile = ringtonesCardCache.getCardCache();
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

    private void initializeCacheInsertRemoveRingtonesUserFavorite() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key));
                // This entry is a short-lived local result. It is applied only if written within
                // insertremove_refresh ms of now. For example, with 10000 ms, an entry written
                // 12000 ms ago is ignored. No ThreadStatus is touched.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.insertremove_refresh)) {
                    setFavoriteCount(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler()
                    .logError(this, "RingtonesCard", "initialize_cacheinsertremoveringtonesuserfavorite", e.getMessage(),
                    1, false, activityStatus);
        }
    }

    /**
     * Marks this card as viewed in the cache, stored as the string form of the booleantype_true
     * integer.
     */
    private void updateCacheRingtonesUserView() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                cacheFile.setValue(getResources().getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key),
                        String.valueOf(getResources().getInteger(com.garmera.creative.R.integer.booleantype_true)));
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cacheringtonesuserview", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    private void initializeCacheInsertRemoveRingtonesUserLike() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key));
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.insertremove_refresh)) {
                    applyLikeCount(cacheValue);
                }
            }
        } catch (Exception e) {
            new ErrorHandler()
                    .logError(this, "RingtonesCard", "initialize_cacheinsertremoveringtonesuserlike", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    /**
     * Caches the current download count. Nothing is written unless the ringtone passes
     * checkRingtones.
     */
    private void updateCacheSetDownloadRingtones() {
        try {
            if (ringtonesUtility.checkRingtones(ringtones)) {
                CacheFile cacheFile = ringtonesCardCache.getCardCache();
                if (cacheFile != null) {
                    cacheFile.setValue(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key),
                            String.valueOf(ringtones.getDownloads()));
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cachesetdownloadringtones", e.getMessage(), 1,
                    false, activityStatus);
        }
    }

    private void initializeCacheRingtones() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescard_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescard_key));
                // Same rule as the other cache readers. A failed parse leaves the refresh time
                // unchanged, so the next resume still treats the data as stale. The views are
                // rebound either way.
                if (cacheValue != null && !cacheValue.isEmpty() && cacheRefresh > ringtonesStatus.getRefresh()) {
                    if (loadRingtoneFromJson(cacheValue)) {
                        ringtonesStatus.setRefresh(cacheRefresh);
                    }
                    bindRingtoneViews();
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "initialize_cacheringtones", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    /**
     * Returns the player to its idle look: the spinner is hidden and the default rounded player
     * drawable is shown.
     */
    private void resetImageViewLayout() {
        try {
            progressBarPlayer.setVisibility(View.GONE);
            imageViewPlayer.setImageDrawable(
                    ContextUtility.getDrawable(this, com.garmera.creative.R.drawable.player_rounded_ringtones));
            imageViewPlayer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "reset_imageviewlayout", e.getMessage(), 0, true,
                    activityStatus);
        }
    }

    /**
     * The raw value is always stored. The user entry is timestamped now only when the user has
     * both an id and data.
     */
    private void updateCacheUser(String value) {
        try {
            ringtonesUserCache.updateCache(value);
            if (userUtility.checkUserId(ringtonesUser) && userUtility.checkUserData(ringtonesUser)) {
                ringtonesUserCache.updateUser(ringtonesUser, System.currentTimeMillis());
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "update_cacheuser", e.getMessage(), 1, false,
                    activityStatus);
        }
    }

    private void initializeCacheRingtonesComments() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardcomments_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardcomments_key));
                // setCommentCount is evaluated last, so it only runs on a newer, non-empty cache
                // value. No layout refresh follows here.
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
        try {
            if (checkLastSignInId(forceRefresh)) {
                if (ringtonesUtility.checkRingtones(ringtones)) {
                    int refresh;
                    // A forced refresh uses its own interval. Every staleness check below compares
                    // against this value.
                    if (forceRefresh) {
                        refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                    } else {
                        refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                    }
                    // The card cache must point at this ringtone before any of its entries are
                    // read or written.
                    ringtonesCardCache.setRingtonesId(ringtones.getId());
                    // The user cache is keyed by the loaded user's id and nickname. Before the
                    // user is loaded, it uses only the ringtone's user id.
                    if (userUtility.checkUserId(ringtonesUser)) {
                        ringtonesUserCache.initialize(ringtonesUser.getId(), ringtonesUser.getNickname());
                    } else {
                        ringtonesUserCache.initialize(ringtones.getUser(), null);
                    }
                    mentionsUtility.setUsers(ringtonesUser, comments);
                    // The flag is cleared before the cache is reread, so it is consumed once. The
                    // cached card is reapplied first, so the status checks below compare against
                    // the refreshed timestamp.
                    if (editRequested) {
                        editRequested = false;
                        initializeCacheRingtones();
                    }
                    boolean threadStarted = false;
                    // A load starts only when none is running and either the data is older than
                    // the refresh interval or an edit happened after the last refresh. For
                    // example, with refresh 60000 ms and a last refresh 70000 ms ago, 70000 >
                    // 60000, so the thread restarts.
                    if (!ringtonesStatus.isRunning() && (System.currentTimeMillis() - ringtonesStatus.getRefresh() > refresh
                            || ringtonesRefresh.getLastEditRefresh() > ringtonesStatus.getRefresh())) {
                        ThreadUtility.resetThread(this, ringtonesThread, initializeRingtonesHandler, ringtonesStatus);
                        ringtonesThread = new Thread(buildRingtonesLoadTask(forceRefresh));
                        ringtonesThread.start();
                        threadStarted = true;
                    }
                    if (!userStatus.isRunning() && (System.currentTimeMillis() - userStatus.getRefresh() > refresh
                            || userRefresh.getLastEditRefresh() > userStatus.getRefresh())) {
                        ThreadUtility.resetThread(this, userThread, userLoadHandler, userStatus);
                        userThread = new Thread(userLoadTask);
                        userThread.start();
                        threadStarted = true;
                    }
                    // Favorites, likes and comments load only for approved ringtones. Per-user
                    // favorite and like state also needs a signed-in user.
                    if (ringtones.isApproved()) {
                        if (signIn.isSignedIn()) {
                            if (!userFavoriteStatus.isRunning()
                                    && (System.currentTimeMillis() - userFavoriteStatus.getRefresh() > refresh
                                    || ringtonesRefresh.getLastEditRefresh() > userFavoriteStatus.getRefresh()
                                    || ringtonesRefresh.getLastFavoriteRefresh() > userFavoriteStatus.getRefresh())) {
                                ThreadUtility.resetThread(this, userFavoriteThread, initializeFavoriteHandler,
                                        userFavoriteStatus);
                                userFavoriteThread = new Thread(initializeFavoriteRunnable);
                                userFavoriteThread.start();
                                threadStarted = true;
                            }
                            if (!userLikeStatus.isRunning()
                                    && (System.currentTimeMillis() - userLikeStatus.getRefresh() > refresh
                                    || ringtonesRefresh.getLastEditRefresh() > userLikeStatus.getRefresh()
                                    || ringtonesRefresh.getLastLikeRefresh() > userLikeStatus.getRefresh())) {
                                ThreadUtility.resetThread(this, userLikeThread, initializeLikeHandler, userLikeStatus);
                                userLikeThread = new Thread(initializeLikeRunnable);
                                userLikeThread.start();
                                threadStarted = true;
                            }
                        }
                        if (!likesStatus.isRunning() && (System.currentTimeMillis() - likesStatus.getRefresh() > refresh
                                || ringtonesRefresh.getLastEditRefresh() > likesStatus.getRefresh()
                                || ringtonesRefresh.getLastLikeRefresh() > likesStatus.getRefresh()
                                || userRefresh.getLastEditRefresh() > likesStatus.getRefresh()
                                || userRefresh.getLastBlockedRefresh() > likesStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, likesThread, likesLoadHandler, likesStatus);
                            likesThread = new Thread(buildLikesLoadTask(forceRefresh));
                            likesThread.start();
                            threadStarted = true;
                        }
                        // This runs only for single-like type 1 with a stored single like.
                        // runInitializeRingtonesLikes clears it when empty, which keeps this
                        // thread from starting.
                        if (ringtones.getLikeSingleType() == 1 && !ringtones.isLikeSingleEmpty()
                                && !likeSingleStatus.isRunning()
                                && (System.currentTimeMillis() - likeSingleStatus.getRefresh() > refresh
                                || ringtonesRefresh.getLastEditRefresh() > likeSingleStatus.getRefresh()
                                || ringtonesRefresh.getLastLikeRefresh() > likeSingleStatus.getRefresh()
                                || userRefresh.getLastEditRefresh() > likeSingleStatus.getRefresh()
                                || userRefresh.getLastBlockedRefresh() > likeSingleStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, likeSingleThread, singleLikeHandler, likeSingleStatus);
                            likeSingleThread = new Thread(singleLikeTask);
                            likeSingleThread.start();
                            threadStarted = true;
                        }
                        if (!commentsStatus.isRunning()
                                && (System.currentTimeMillis() - commentsStatus.getRefresh() > refresh
                                || ringtonesRefresh.getLastEditRefresh() > commentsStatus.getRefresh()
                                || commentRefresh.getLastEditRefresh() > commentsStatus.getRefresh()
                                || userRefresh.getLastEditRefresh() > commentsStatus.getRefresh()
                                || userRefresh.getLastBlockedRefresh() > commentsStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, commentsThread, commentsLoadHandler, commentsStatus);
                            commentsThread = new Thread(commentsLoadTask);
                            commentsThread.start();
                            threadStarted = true;
                        }
                        if (!commentStatus.isRunning()
                                && (System.currentTimeMillis() - commentStatus.getRefresh() > refresh
                                || ringtonesRefresh.getLastEditRefresh() > commentStatus.getRefresh()
                                || commentRefresh.getLastEditRefresh() > commentStatus.getRefresh()
                                || userRefresh.getLastEditRefresh() > commentStatus.getRefresh()
                                || userRefresh.getLastBlockedRefresh() > commentStatus.getRefresh())) {
                            ThreadUtility.resetThread(this, commentThread, commentLoadHandler, commentStatus);
                            // The load-more thread is reset along with the comment thread, so this
                            // reload starts from the first page with keepLimit false.
                            ThreadUtility.resetThread(this, commentLoadMoreThread, loadMoreCommentsHandler,
                                    commentLoadMore.getThreadStatus());
                            commentThread = new Thread(buildCommentLoadTask(false));
                            commentThread.start();
                            threadStarted = true;
                        }
                    }
                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                    serverCheck.resume(forceRefresh);
                    // On a forced refresh where nothing needed loading, no thread will end the
                    // pull-to-refresh spinner, so it is stopped here.
                    if (!threadStarted && forceRefresh) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // An invalid ringtone cannot be shown, so the screen returns home.
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorHandler().logError(this, "RingtonesCard", "resume_threads", e.getMessage(), 0, true,
                    activityStatus);
        }
    }

    /**
     * Sends at most one view update at a time, only for an approved ringtone not yet viewed.
     */
    private void updateRingtonesViews() {
        try {
            if (ringtonesUtility.checkRingtones(ringtones) && ringtones.isApproved() && !ringtones.isViewed()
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

    private void initializeCacheRingtonesLikes() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikes_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikes_key));
                // A cached likes value newer than the last refresh is applied. The refresh time
                // moves only on a successful parse, and the likes layout is redrawn in either
                // case.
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

    private boolean runApproveRingtones() {
        try {
            // Clears any mention error left from an earlier call, so a stale error cannot block
            // this approval.
            mentionsUtility.resetError();
            if (ringtonesUtility.checkRingtones(ringtones) && ringtonesUtility.checkRingtonesApproval(ringtones)
                    && userUtility.checkUserId(ringtonesUser)) {
                ArrayList mentionsList = textUtility.getMentionsList(textData);
                String mentions = mentionsUtility.getMentionsString(mentionsList);
                // Approval stops if any mention in the text could not be resolved.
                if (!mentionsUtility.hasError()) {
                    int insertId = InsertIdHelper.getInsertId(this);
                    if (InsertIdHelper.checkInsertId(insertId)) {
                        // The approved copy gets a new id built from its type and the insert id
                        Ringtone approvedRingtones = ringtones.clone();
                        // The new id is a type prefix followed by the insert id. With no type set,
                        // the prefix comes from the old id once the to-be-approved marker is
                        // removed. For example, marker+tone+"42" with insert id 77 becomes
                        // tone+"77".
                        if (approvedRingtones.getTypeInt() == getResources().getInteger(com.garmera.creative.R.integer.ringtonesinttype_none)) {
                            if (ringtones.getId()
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
                        // The new url is made by replacing every occurrence of the old id in the
                        // old url. If the old id does not appear in it, the url is unchanged.
                        approvedRingtones.setUrl(ringtones.getUrl().replace(ringtones.getId(), approvedRingtones.getId()));
                        approvedRingtones.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date(System.currentTimeMillis())));
                        HttpBody httpBody = new HttpBody(this);
                        httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                                "ringtones/approve_ringtones"));
                        // Both the old and the new id and url are sent, so the server gets both
                        // sides of the rename.
                        httpBody.add(new RequestParam("ringtones", ringtones.getId()));
                        httpBody.add(new RequestParam("url", ringtones.getUrl()));
                        httpBody.add(new RequestParam("newringtones", approvedRingtones.getId()));
                        httpBody.add(new RequestParam("newurl", approvedRingtones.getUrl()));
                        httpBody.add(new RequestParam("ringtonesuser", approvedRingtones.getUser()));
                        httpBody.add(new RequestParam("ringtonesuserdisplayname", userUtility.getDisplayName(ringtonesUser)));
                        httpBody.add(new RequestParam("ringtonesuserphoto", userUtility.getPhoto(ringtonesUser)));
                        httpBody.add(new RequestParam("text", approvedRingtones.getText()));
                        httpBody.add(new RequestParam("tags", approvedRingtones.getTags()));
                        httpBody.add(new RequestParam("mentions", mentions));
                        String response = httpUtility.sendRequest(httpBody.getBody(), true);
                        if (response != null && !response.isEmpty() && httpUtility.checkResult(response)) {
                            // The cache takes the approved copy only after the server reports
                            // success. Any failed check or exception returns false.
                            ringtonesCardCache.updateRingtones(approvedRingtones);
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

    private void initializeCacheRingtonesLikeSingle() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikesingle_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardlikesingle_key));
                // parseLikeSingle runs only for a newer, non-empty value. The refresh time moves
                // only when it succeeds.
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
     * Reloads the comment list. When keepLimit is set, it asks for as many comments as are already
     * shown, so a refresh does not shrink a scrolled list.
     */
    private boolean runInitializeComment(boolean keepLimit) {
        try {
            if (ringtonesUtility.checkRingtones(ringtones)) {
                ArrayList comments = this.comments;
                // Keeps the number of comments already shown when asked to
                int limit = comments != null
                        && comments.size() > getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit)
                        && keepLimit ? this.comments.size()
                        : getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit);
                HttpBody httpBody = new HttpBody(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "comment/get_commentsringtones"));
                httpBody.add(new RequestParam("ringtones", ringtones.getId()));
                httpBody.add(new RequestParam("limit", String.valueOf(limit)));
                String response = httpUtility.sendRequest(httpBody.getBody(), true);
                if (response != null && !response.isEmpty() && parseComments(response)) {
                    // The response is cached only after it parses, so a bad response never
                    // replaces good cached comments.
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

    private void initializeCacheRingtonesUserFavorite() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserfavorite_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserfavorite_key));
                // Same rule for the user's favorite state, followed by a favorite layout redraw.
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

    private boolean runInitializeRingtones() {
        try {
            if (ringtonesUtility.checkRingtones(ringtones)) {
                HttpBody httpBody = new HttpBody(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "ringtones/get_ringtones"));
                httpBody.add(new RequestParam("ringtones", ringtones.getId()));
                String response = httpUtility.sendRequest(httpBody.getBody(), true);
                if (response != null && !response.isEmpty() && loadRingtoneFromJson(response)) {
                    // Set only after a successful server parse. A card filled from the cache alone
                    // leaves this false.
                    ringtonesLoaded = true;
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

    private void initializeCacheRingtonesUserLike() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserlike_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserlike_key));
                // Same rule for the user's like state. It redraws the likes layout because the
                // like state is shown there.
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

    private boolean runInitializeRingtonesComments() {
        try {
            if (ringtonesUtility.checkRingtones(ringtones)) {
                HttpBody httpBody = new HttpBody(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "comment/check_commentsringtones"));
                httpBody.add(new RequestParam("ringtones", ringtones.getId()));
                String response = httpUtility.sendRequest(httpBody.getBody(), true);
                // The response is stored only after the count parses.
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

    private void initializeCacheRingtonesUserView() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescarduserview_key));
                // Applied only while younger than views_refresh ms. After that the viewed state is
                // no longer taken from the cache.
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

    private boolean runInitializeRingtonesLikes() {
        try {
            if (ringtonesUtility.checkRingtones(ringtones)) {
                HttpBody httpBody = new HttpBody(this);
                httpBody.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "like/get_likesringtones"));
                httpBody.add(new RequestParam("ringtones", ringtones.getId()));
                String response = httpUtility.sendRequest(httpBody.getBody(), true);
                if (response != null && !response.isEmpty() && setLikesFromString(response)) {
                    storeRingtonesLikes(response);
                    // Single-like type 1 with no stored single like gets a blank user, which is
                    // then cached. The single-like thread then stays off.
                    if (ringtones.getLikeSingleType() == 1 && ringtones.isLikeSingleEmpty()) {
                        likeSingleUser = userUtility.createUser();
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

    private void initializeCacheSetDownloadRingtones() {
        try {
            CacheFile cacheFile = ringtonesCardCache.getCardCache();
            if (cacheFile != null) {
                String cacheValue = cacheFile.getValue(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key));
                long cacheRefresh = cacheFile.getLastModified(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_ringtonescardsetdownload_key));
                // Applied only while younger than setdownload_refresh ms, the same window rule as
                // the insert/remove entries.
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
}

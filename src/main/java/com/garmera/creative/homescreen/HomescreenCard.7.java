package com.garmera.creative.homescreen;
import core.ActivityStatus;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.ProgressDialog;
import app.core.TimestampedPreferences;
import android.content.res.Resources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garmera.creative.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;
import homescreen.Homescreen;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import color.Colorizer;
import color.TextColorizer;
import comment.CommentRefreshStore;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.VersionChecker;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import ads.InterstitialRewardedCounter;

/**
 * This activity shows one homescreen card. It loads each part on its own background thread, and
 * keeps the responses in timestamped preferences so they are reused until they age out.
 */
public class HomescreenCard extends AppCompatActivity {

    private UserRefresh userRefresh;
    private Thread userThread;
    private RefreshState userState;
    private ArrayList nicknameList;
    private CommentRefreshStore commentRefresh;
    private Thread commentListThread;
    private RefreshState commentListState;
    private Thread commentMoreThread;
    private LoadMoreState commentMoreState;
    private TextColorizer homescreenText;
    private FollowingNicknameManager nicknameManager;
    private Thread viewsThread;
    private RefreshState viewsState;
    private Homescreen approvedHomescreen;
    private Wallpaper approvedWallpaper;
    public Homescreen homescreen;
    private TextColorizer wallpaperText;
    public SignInManager signIn;
    private HomescreenCardCache homescreenCardCache;
    private RequestService requestService;
    private HomescreenRefresh homescreenRefresh;
    private Thread removeThread;
    public HomescreenUtility homescreenUtility;
    private InterstitialRewardedCounter interstitialRewardedCounter;
    private HomescreenCounter homescreenCounter;
    private WallpaperUtility wallpaperUtility;
    private Thread homescreenThread;
    public UserUtility userUtility;
    private RefreshState homescreenState;
    private WallpaperCardCache wallpaperCardCache;
    private WallpaperRefresh wallpaperRefresh;
    public Colorizer colorizer;
    private Wallpaper wallpaper;
    private Thread wallpaperThread;
    private ProgressDialog progressDialog;
    private RefreshState wallpaperState;
    private IntentCounter intentCounter;
    private Thread userFavoriteThread;
    private int pendingAction;
    private VersionChecker versionChecker;
    private RefreshState userFavoriteState;
    private Thread userLikeThread;
    private RefreshState userLikeState;
    public int activityStatus;
    private Thread likesThread;
    private SwipeRefreshLayout refreshLayout;
    private RefreshState likesState;
    private Thread likeSingleThread;
    private RefreshState likeSingleState;
    private Thread commentsThread;
    private RefreshState commentsState;
    public User user;
    private UserCache userCache;

    /**
     * This adopts the cached single-like response only when it is newer than the last load and
     * valid. Taking its timestamp lets resumeThreads skip the network until that timestamp ages
     * past the threshold.
     */
    private void loadCachedLikeSingle() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardlikesingle_key));
                long cardLikesSingleTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardlikesingle_key));
                if (responseString != null && !responseString.isEmpty()) {
                    // The comparison is strictly greater, so an entry whose timestamp equals the
                    // last load is treated as already applied.
                    if (cardLikesSingleTimestamp > likeSingleState.getLastRefresh()) {
                        if (isLikeSingleValid(responseString)) {
                            likeSingleState.setLastRefresh(cardLikesSingleTimestamp);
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
            // When this check fails, nothing is reloaded, and a swipe spinner is not stopped here.
            if (checkLastSignInId(swiperefresh)) {
                if (homescreenUtility.isValid(homescreen)) {
                    boolean threadStarted = false;

                    // A swipe refresh compares ages against its own threshold resource instead of
                    // the normal refresh interval.
                    int serverThresholdValue;
                    if (swiperefresh) {
                        serverThresholdValue = getResources().getInteger(R.integer.serverurl_force_refresh);
                    } else {
                        serverThresholdValue = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // The caches must be initialized before the pending reloads below, since those
                    // read their preferences.
                    homescreenCardCache.initialize(homescreen.getId());
                    if (wallpaperUtility.isValid(wallpaper)) {
                        wallpaperCardCache.initialize(wallpaper.getId());
                    }

                    // The user cache is keyed by the loaded user when it has an id. Otherwise it
                    // falls back to the homescreen's user id, with no nickname.
                    if (userUtility.hasId(user)) {
                        userCache.initialize(user.getId(), user.getNickname());
                    } else {
                        userCache.initialize(homescreen.getUser(), null);
                    }

                    nicknameManager.resume(user, nicknameList);

                    // 1 reloads the cached homescreen, 2 and 3 reload the cached wallpaper
                    if (pendingAction == 1) {
                        initializeCacheHomescreen();
                        initializeWallpaperVars(true);
                    } else if (pendingAction == 2 || pendingAction == 3) {
                        if (wallpaperUtility.isValid(wallpaper)) {
                            loadCachedWallpaper();
                        }
                    }
                    // The pending action is cleared once handled, so a later resume does not
                    // reload the cache again.
                    pendingAction = 0;

                    if (!homescreenState.isRunning()) {
                        // The thread restarts when the data is older than the threshold, or when
                        // any refresh marker is newer than the last load. With lastRefresh 10000
                        // and a threshold of 60000, age alone triggers a restart only from time
                        // 70001; at exactly 70000 it does not, because the test is strictly
                        // greater.
                        if (((System.currentTimeMillis() - homescreenState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > homescreenState.getLastRefresh() || wallpaperRefresh.getRefresh() > homescreenState.getLastRefresh()) {
                            // The previous thread and its handler are stopped before a new one is
                            // assigned, so each state never has two loaders running at once.
                            ThreadHelper.stopThread(HomescreenCard.this, homescreenThread, homescreenHandler, homescreenState);

                            homescreenThread = new Thread(initializeHomescreenRunnable(swiperefresh));
                            homescreenThread.start();
                            threadStarted = true;
                        }
                    }

                    // Unlike the homescreen thread, the wallpaper thread also restarts on a
                    // profile change.
                    if (wallpaperUtility.isValid(wallpaper) && !wallpaperState.isRunning()) {
                        if (((System.currentTimeMillis() - wallpaperState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > wallpaperState.getLastRefresh() || wallpaperRefresh.getRefresh() > wallpaperState.getLastRefresh() || userRefresh.getProfileRefresh() > wallpaperState.getLastRefresh()) {
                            ThreadHelper.stopThread(HomescreenCard.this, wallpaperThread, wallpaperHandler, wallpaperState);

                            wallpaperThread = new Thread(wallpaperRunnable);
                            wallpaperThread.start();
                            threadStarted = true;
                        }
                    }

                    if (!userState.isRunning()) {
                        if (((System.currentTimeMillis() - userState.getLastRefresh()) > serverThresholdValue) || userRefresh.getUserRefresh() > userState.getLastRefresh()) {
                            ThreadHelper.stopThread(HomescreenCard.this, userThread, userHandler, userState);

                            userThread = new Thread(userRunnable);
                            userThread.start();
                            threadStarted = true;
                        }
                    }

                    // Likes, comments and the user's own favorite and like exist only for approved
                    // homescreens. The user-specific ones also require a signed-in user.
                    if (homescreen.isApproved()) {
                        if (signIn.isSignedIn()) {
                            if (!userFavoriteState.isRunning()) {
                                if (((System.currentTimeMillis() - userFavoriteState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > userFavoriteState.getLastRefresh() || homescreenRefresh.getFavoriteRefresh() > userFavoriteState.getLastRefresh()) {
                                    ThreadHelper.stopThread(HomescreenCard.this, userFavoriteThread, userFavoriteHandler, userFavoriteState);

                                    userFavoriteThread = new Thread(userFavoriteRunnable);
                                    userFavoriteThread.start();
                                    threadStarted = true;
                                }
                            }

                            if (!userLikeState.isRunning()) {
                                if (((System.currentTimeMillis() - userLikeState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > userLikeState.getLastRefresh() || homescreenRefresh.getLikeRefresh() > userLikeState.getLastRefresh()) {
                                    ThreadHelper.stopThread(HomescreenCard.this, userLikeThread, userLikeHandler, userLikeState);

                                    userLikeThread = new Thread(userLikeRunnable);
                                    userLikeThread.start();
                                    threadStarted = true;
                                }
                            }
                        }

                        if (!likesState.isRunning()) {
                            if (((System.currentTimeMillis() - likesState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > likesState.getLastRefresh() || homescreenRefresh.getLikeRefresh() > likesState.getLastRefresh() || userRefresh.getUserRefresh() > likesState.getLastRefresh() || userRefresh.getProfileRefresh() > likesState.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, likesThread, likesHandler, likesState);

                                likesThread = new Thread(initializeLikesRunnable(swiperefresh));
                                likesThread.start();
                                threadStarted = true;
                            }
                        }

                        // A single-like lookup is only needed when exactly one like exists and it
                        // is not the signed-in user's own.
                        if (homescreen.getLikes() == 1 && !homescreen.isUserLiked() && !likeSingleState.isRunning()) {
                            if (((System.currentTimeMillis() - likeSingleState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > likeSingleState.getLastRefresh() || homescreenRefresh.getLikeRefresh() > likeSingleState.getLastRefresh() || userRefresh.getUserRefresh() > likeSingleState.getLastRefresh() || userRefresh.getProfileRefresh() > likeSingleState.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, likeSingleThread, likeSingleHandler, likeSingleState);

                                likeSingleThread = new Thread(likeSingleRunnable);
                                likeSingleThread.start();
                                threadStarted = true;
                            }
                        }

                        if (!commentsState.isRunning()) {
                            if (((System.currentTimeMillis() - commentsState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > commentsState.getLastRefresh() || commentRefresh.getRefresh() > commentsState.getLastRefresh() || userRefresh.getUserRefresh() > commentsState.getLastRefresh() || userRefresh.getProfileRefresh() > commentsState.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, commentsThread, commentsHandler, commentsState);

                                commentsThread = new Thread(commentsRunnable);
                                commentsThread.start();
                                threadStarted = true;
                            }
                        }

                        if (!commentListState.isRunning()) {
                            if (((System.currentTimeMillis() - commentListState.getLastRefresh()) > serverThresholdValue) || homescreenRefresh.getRefresh() > commentListState.getLastRefresh() || commentRefresh.getRefresh() > commentListState.getLastRefresh() || userRefresh.getUserRefresh() > commentListState.getLastRefresh() || userRefresh.getProfileRefresh() > commentListState.getLastRefresh()) {
                                ThreadHelper.stopThread(HomescreenCard.this, commentListThread, commentListHandler, commentListState);
                                // A restarted comment list also stops any load-more thread, so a
                                // page fetched for the old list cannot run alongside the new one.
                                ThreadHelper.stopThread(HomescreenCard.this, commentMoreThread, commentMoreHandler, commentMoreState.getRefreshState());

                                commentListThread = new Thread(initializeCommentListRunnable(false));
                                commentListThread.start();
                                threadStarted = true;
                            }
                        }
                    }

                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                    versionChecker.resumeChecks(swiperefresh);

                    // The spinner is stopped here only when a swipe started no thread. When a
                    // thread did start, this method leaves the spinner running.
                    if (!threadStarted && swiperefresh) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // An invalid homescreen closes the activity instead of loading anything.
                    FinishUtility.finish(HomescreenCard.this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "resume_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * This works like the other cache loaders: the comments timestamp moves only for a non-empty,
     * valid, newer entry.
     */
    private void loadCachedComments() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key));
                long cardCommentsTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardCommentsTimestamp > commentsState.getLastRefresh()) {
                        if (isCommentsJsonValid(responseString)) {
                            commentsState.setLastRefresh(cardCommentsTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreencomments", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The layout is rebuilt from any newer cache entry. The load time advances only when the JSON
     * parses, so an unreadable entry does not hold back the network reload.
     */
    private void loadCachedWallpaper() {
        try {
            TimestampedPreferences cardPrefs = wallpaperCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long cardWallpaperTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardWallpaperTimestamp > wallpaperState.getLastRefresh()) {
                        if (initializeWallpaperJson(responseString)) {
                            wallpaperState.setLastRefresh(cardWallpaperTimestamp);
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
     * The nickname is cached with the current time only when the user has both an id and a
     * nickname. A null or empty response changes nothing.
     */
    private void updateCachedUser(final String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                userCache.updateUser(responseString);
                if (userUtility.hasId(user) && userUtility.hasNickname(user)) {
                    userCache.updateNickname(user, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheuser", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * A null or empty response is skipped, so it never overwrites a cached user-like entry.
     */
    private void updateCachedUserLike(String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), responseString);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * A null or empty response is skipped, so the cached wallpaper stays as it was.
     */
    private void updateCachedWallpaper(String responseString) {
        try {
            if (responseString != null && !responseString.isEmpty()) {
                TimestampedPreferences cardPrefs = wallpaperCardCache.getPreferences();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_wallpapercard_key), responseString);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * This stores the true flag from resources, marking the homescreen as viewed.
     * loadCachedUserView honours it only inside the views window.
     */
    private void updateCachedUserView() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key), String.valueOf(getResources().getInteger(R.integer.booleantype_true)));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * This stores the current insert/remove favorite value as text. Nothing is written when the
     * homescreen is invalid.
     */
    private void updateCachedInsertRemoveUserFavorite() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key), String.valueOf(homescreen.getInsertRemoveFavorite()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * This stores the current insert/remove like value as text. Nothing is written when the
     * homescreen is invalid.
     */
    private void updateCachedInsertRemoveUserLike() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
                if (cardPrefs != null) {
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key), String.valueOf(homescreen.getInsertRemoveLike()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The progress dialog is shown only while the activity runs. Any earlier remove thread is
     * stopped first, and this thread has no refresh state.
     */
    private void removeHomescreen() {
        try {
            if (ActivityStatus.isRunning(activityStatus)) {
                progressDialog.show();
            }
            // Null is passed as the state because removal keeps no refresh timestamp.
            ThreadHelper.stopThread(HomescreenCard.this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "remove_homescreen", e.getMessage(), 2, true, activityStatus);
        }
    }

    private boolean approveHomescreen() {
        try {
            // The approved copies are cleared first so an earlier attempt's clones never carry
            // over. They are set again before the request goes out, so a false return does not
            // mean they are null.
            nicknameManager.clearNotFoundNickname();
            approvedHomescreen = null;
            approvedWallpaper = null;

            if (homescreenUtility.isValid(homescreen)) {
                if (homescreenUtility.hasUser(homescreen) && userUtility.hasId(user)) {
                    ArrayList mentionItems = colorizer.getMentionList(homescreenText);
                    String mentions = nicknameManager.getMentions(mentionItems);
                    // An unresolved mention stops the approval before an insert id is taken and
                    // before any request is sent.
                    if (!nicknameManager.hasNotFoundNickname()) {
                        // One insert id yields two ids: the approved homescreen takes approveId
                        // and a wallpaper that is still to be approved takes approveId + 1. With
                        // approveId 500, the homescreen id ends in "500" and the wallpaper id in
                        // "501".
                        int approveId = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(approveId)) {
                            approvedHomescreen = homescreen.clone();
                            approvedHomescreen.setId(getResources().getString(R.string.homescreentype_approved) + approveId);
                            // String.replace swaps every occurrence of the old id in the url, not
                            // only the first. Any other text in the url that happens to contain
                            // the old id is rewritten too.
                            approvedHomescreen.setUrl(homescreen.getUrl().replace(homescreen.getId(), approvedHomescreen.getId()));
                            approvedHomescreen.setLauncherBackup(homescreen.getLauncherBackup().replace(homescreen.getId(), approvedHomescreen.getId()));

                            // The date uses the device clock and default locale, in year-month-day
                            // form.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date date = new Date(System.currentTimeMillis());
                            String currentDateTime = sdf.format(date);
                            approvedHomescreen.setDate(currentDateTime);
                            // This stays empty when there is no wallpaper to approve, and the
                            // empty value is still sent as newwallpaperid.
                            String approvedWallpaperId = "";

                            // This is empty when there is no valid wallpaper. It holds the
                            // original wallpaper's user even when that wallpaper is not being
                            // approved.
                            String oldWallpaperUser;
                            if (wallpaperUtility.isValid(wallpaper)) {
                                if (wallpaper.isToBeApproved()) {
                                    // The wallpaper id is approveId + 1, so this id must not be
                                    // handed out separately, or the two could collide.
                                    approvedWallpaperId = getResources().getString(R.string.wallpapertype_user) + (approveId + 1);
                                    approvedHomescreen.setWallpaperId(approvedWallpaperId);
                                    approvedWallpaper = wallpaper.clone();
                                    approvedWallpaper.setId(approvedWallpaperId);
                                    approvedWallpaper.setUrl(wallpaper.getUrl().replace(wallpaper.getId(), approvedWallpaper.getId()));
                                    approvedWallpaper.setThumb(wallpaper.getThumb().replace(wallpaper.getId(), approvedWallpaper.getId()));
                                    approvedWallpaper.setDate(currentDateTime);
                                }
                                oldWallpaperUser = wallpaper.getUser();
                            } else {
                                oldWallpaperUser = "";
                            }

                            Resources resources = getResources();

                            RequestBuilder requestBuilder = new RequestBuilder(HomescreenCard.this);
                            // The old ids and urls come from the current homescreen and the new
                            // ones from the approved clone, so both sets must be built before this
                            // request.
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
                            requestBuilder.addParam(new RequestParam("homescreenuserdisplayname", userUtility.getDisplayName(user)));
                            requestBuilder.addParam(new RequestParam("homescreenuserphoto", userUtility.getPhoto(user)));
                            requestBuilder.addParam(new RequestParam("text", approvedHomescreen.getText()));
                            requestBuilder.addParam(new RequestParam("tags", approvedHomescreen.getTags()));
                            requestBuilder.addParam(new RequestParam("mentions", mentions));
                            requestBuilder.addParam(new RequestParam("wallpaperuser", oldWallpaperUser));

                            // executeRequest returns the response body, so this method waits for
                            // the network and belongs on a background thread.
                            String responseString = requestService.executeRequest(requestBuilder.getBody(), true);

                            if (responseString != null && !responseString.isEmpty()) {
                                if (requestService.isSuccessResponse(responseString)) {
                                    // The cache gets the approved homescreen only on a success
                                    // response. A failed or empty response leaves it untouched and
                                    // returns false.
                                    homescreenCardCache.insertHomescreen(approvedHomescreen);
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

    /**
     * This reads approvedWallpaper, which only approveHomescreen sets, so it must run after a
     * successful approveHomescreen. When the wallpaper was not to be approved, approvedWallpaper
     * is null and this returns false without sending anything.
     */
    private boolean approveWallpaperHomescreen() {
        try {
            nicknameManager.clearNotFoundNickname();
            if (wallpaperUtility.isValid(wallpaper)) {
                if (wallpaperUtility.isValid(approvedWallpaper)) {
                    if (wallpaperUtility.hasUser(approvedWallpaper)) {
                        if (userUtility.hasId(user)) {
                            ArrayList noteItems = colorizer.getMentionList(wallpaperText);
                            String mentions = nicknameManager.getMentions(noteItems);
                            if (!nicknameManager.hasNotFoundNickname()) {
                                Resources resources = getResources();
                                RequestBuilder requestBuilder = new RequestBuilder(HomescreenCard.this);
                                requestBuilder.addParam(new RequestParam(resources.getString(R.string.httpbody_request), "wallpaper/approve_wallpaper"));
                                requestBuilder.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                                requestBuilder.addParam(new RequestParam("url", wallpaper.getUrl()));
                                requestBuilder.addParam(new RequestParam("thumb", wallpaper.getThumb()));
                                requestBuilder.addParam(new RequestParam("newwallpaper", approvedWallpaper.getId()));
                                requestBuilder.addParam(new RequestParam("newurl", approvedWallpaper.getUrl()));
                                requestBuilder.addParam(new RequestParam("newthumb", approvedWallpaper.getThumb()));
                                requestBuilder.addParam(new RequestParam("wallpaperuser", approvedWallpaper.getUser()));
                                requestBuilder.addParam(new RequestParam("wallpaperuserdisplayname", userUtility.getDisplayName(user)));
                                requestBuilder.addParam(new RequestParam("wallpaperuserphoto", userUtility.getPhoto(user)));
                                requestBuilder.addParam(new RequestParam("text", approvedWallpaper.getText()));
                                requestBuilder.addParam(new RequestParam("tags", approvedWallpaper.getTags()));
                                requestBuilder.addParam(new RequestParam("mentions", mentions));
                                String responseString = requestService.executeRequest(requestBuilder.getBody(), true);

                                if (responseString != null && !responseString.isEmpty()) {
                                    if (requestService.isSuccessResponse(responseString)) {
                                        // The approved homescreen is stored together with the
                                        // wallpaper. The local caches change only after the server
                                        // reports success.
                                        wallpaperCardCache.insertWallpaper(approvedWallpaper, approvedHomescreen);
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

    private void loadCachedUserView() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));
                long cardViewsTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));
                if (responseString != null && !responseString.isEmpty()) {
                    // The cached viewed flag counts only if it was written within views_refresh
                    // milliseconds of now. Older entries are ignored and the state timestamp is
                    // never touched.
                    if (cardViewsTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh))) {
                        initializeViewsInt(responseString);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void loadCachedUserLike() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                long cardLikesTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                if (responseString != null && !responseString.isEmpty()) {
                    // A newer cached entry always redraws the likes layout. The user-like load
                    // time moves only when the value parses.
                    if (cardLikesTimestamp > userLikeState.getLastRefresh()) {
                        if (initializeLikeInt(responseString)) {
                            userLikeState.setLastRefresh(cardLikesTimestamp);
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
     * A view is sent only once per approved homescreen the user has not viewed yet. There is no
     * age check, only a check that no views thread is running.
     */
    private void updateHomescreenViews() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                if (homescreen.isApproved()) {
                    if (!homescreen.isUserViewed()) {
                        if (!viewsState.isRunning()) {
                            ThreadHelper.stopThread(HomescreenCard.this, viewsThread, viewsHandler, viewsState);

                            viewsThread = new Thread(viewsRunnable);
                            viewsThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_homescreenviews", e.getMessage(), 0, true, activityStatus);
        }
    }

    private void loadCachedLikes() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));
                long cardLikesTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardLikesTimestamp > likesState.getLastRefresh()) {
                        // As with the user-like entry, the layout is redrawn even when validation
                        // fails, but the load time is not advanced.
                        if (isLikesValid(responseString)) {
                            likesState.setLastRefresh(cardLikesTimestamp);
                        }
                        initializeLikesLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void loadCachedUserFavorite() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                long cardFavoriteTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                if (responseString != null && !responseString.isEmpty()) {
                    if (cardFavoriteTimestamp > userFavoriteState.getLastRefresh()) {
                        // A favorite value that does not parse still redraws the layout, but does
                        // not count as a load.
                        if (initializeFavoriteInt(responseString)) {
                            userFavoriteState.setLastRefresh(cardFavoriteTimestamp);
                        }
                        initializeFavoriteLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void loadCachedInsertRemoveFavorite() {
        try {
            TimestampedPreferences cardPrefs = homescreenCardCache.getPreferences();
            if (cardPrefs != null) {
                String responseString = cardPrefs.getString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));
                long cardFavoriteTimestamp = cardPrefs.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));
                if (responseString != null && !responseString.isEmpty()) {
                    // Only an insert/remove favorite entry written within insertremove_refresh
                    // milliseconds of now is applied. An older one is ignored.
                    if (cardFavoriteTimestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                        applyFavoriteId(responseString);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }
}

package com.garmera.creative.wallpaper;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.garmera.creative.R;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.IntentCounter;
import core.PrefsCache;
import app.core.ProgressDialog;
import app.homescreen.HomescreenRefresh;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import app.wallpaper.ui.WallpaperCardBottomsheet;
import comment.Comment;
import comment.CommentSerializer;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one wallpaper card. Each background task has its own Thread field, started from a
 * Runnable and paired with one or more Handlers and usually a RefreshState. Cached JSON lives in
 * PrefsCache entries, and each entry is read back only while its timestamp is newer than the
 * matching RefreshState or inside a refresh window.
 */
public class WallpaperCard extends AppCompatActivity {

    private Premium billingHelper;
    private InterstitialRewardedCounter adState;
    private IntentCounter interstitialGate;
    private WallpaperCounter downloadRestriction;
    public WallpaperUtility wallpaperValidator;
    public UserUtility userProvider;
    public CommentSerializer commentJson;
    private WallpaperCardCache preferences;

    public SignInManager session;

    public int wallpaperId;
    public Wallpaper wallpaper;

    public User commentsFetcher;
    private UserCache userCache;

    private ProgressBar progressBar;
    private AdsManager downloadRewardedAd;
    private AdsManager interstitialSecondary;
    private ProgressDialog progressDialog;

    private Thread downloadThread;
    private Thread downloadThread2;
    private Thread downloadThread3;
    private Thread favoriteThread;
    private Thread favoriteInsertThread;
    private Thread removeFavoriteThread;
    private Thread likeThread;
    private Thread commentsThread;
    private Thread commentsThread2;
    private Thread commentThread;
    private Thread likesThread;
    private Thread commentsLoadThread;
    private Thread favoriteThread2;
    private Thread insertCommentThread;
    private Thread removeCommentThread;
    private Thread setDownloadThread;
    private Thread approveThread;
    private Thread removeWallpaperThread;
    private Thread homescreensThread;
    private Thread homescreensLikesThread;
    private Thread mentionsThread;

    private MultiAutoCompleteTextView commentInput;
    private ImageButton sendButton;

    private ArrayList comments;
    private HomescreenRefresh commentDataStore;

    private RefreshState homescreenSingleRefresh;
    private RefreshState refreshState;
    private RefreshState downloadRequestRefresh;
    private RefreshState favoriteLock;
    private RefreshState likeTimer;
    private RefreshState commentsTimestamp;
    private RefreshState commentLoader;
    private LoadMoreState commentPaging;
    private RefreshState insertCommentLoader;
    private RefreshState actionState;
    private RefreshState commentsLoadRefresh;
    private RefreshState commentListStamp;
    private RefreshState downloadState;
    private RefreshState commentRefreshState;
    private RefreshState homeScreenLoadState;
    private RefreshState homescreensLikesRefresh;

    private WallpaperCardBottomsheet shareHelper;

    private User likeUser;
    /**
     * Stops every worker together with its Handlers and RefreshState. All calls share one try
     * block, so if one throws, the stops after it are skipped and the error is logged.
     */
    final void destroyThreads() {

        try {

            ThreadHelper.stopThread(this, favoriteThread, initWallpaperHandler, refreshState);
            ThreadHelper.stopThread(this, homescreensThread, initHomescreensHandler, homeScreenLoadState);
            ThreadHelper.stopThread(this, downloadThread3, initHomescreenSingleHandler, homescreenSingleRefresh);
            ThreadHelper.stopThread(this, mentionsThread, initFavoriteHandler, commentRefreshState);
            // The insert and remove handlers share one thread field and one RefreshState, so both
            // are passed as a list and stopped together.
            ThreadHelper.stopThreads(this, favoriteInsertThread, new ArrayList<Handler>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteLock);
            ThreadHelper.stopThread(this, removeFavoriteThread, initLikeHandler, likeTimer);
            ThreadHelper.stopThreads(this, homescreensLikesThread, new ArrayList<Handler>(Arrays.asList(insertLikeHandler, removeLikeHandler)), homescreensLikesRefresh);
            ThreadHelper.stopThread(this, commentThread, initLikesHandler, downloadRequestRefresh);
            ThreadHelper.stopThread(this, commentsLoadThread, initSingleLikeHandler, commentsLoadRefresh);
            ThreadHelper.stopThread(this, favoriteThread2, initCommentsHandler, commentListStamp);
            ThreadHelper.stopThread(this, commentsThread, initUserHandler, commentsTimestamp);
            ThreadHelper.stopThread(this, commentsThread2, initCommentHandler, commentLoader);
            ThreadHelper.stopThread(this, likesThread, loadMoreCommentsHandler, commentPaging.getRefreshState());
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentLoader);
            // These one-shot actions (remove comment, approve, remove wallpaper, share, set
            // download flag) track no RefreshState, so null is passed.
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, setDownloadThread, updateViewsHandler, downloadState);
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);
            ThreadHelper.stopThread(this, downloadThread, updateDownloadEnabledHandler, null);
            ThreadHelper.stopThread(this, removeWallpaperThread, removeWallpaperHandler, null);
            ThreadHelper.stopThread(this, downloadThread2, shareDownloadHandler, null);
            ThreadHelper.stopThread(this, likeThread, downloadsUpdateHandler, actionState);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "destroy_threads", e.getMessage(), 0, true, wallpaperId);
        }

    }

    /**
     * Starts a comment insert unless one is already running.
     */
    private void insertComment() {

        try {

            if (!insertCommentLoader.isRefreshing()) {

                // Input is locked and the send button hidden before the thread starts, so the same
                // text cannot be submitted again while the insert runs.
                commentInput.setEnabled(false);
                sendButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // Stops any earlier insert thread first, so at most one insert thread is alive and
                // the field always holds the current one.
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

    private void updateLikeCache() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                PrefsCache cache = preferences.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key), String.valueOf(wallpaper.getUserLike()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Shows the progress dialog only when isZeroOrOne(wallpaperId) holds. Any earlier share thread
     * is stopped before a new one replaces it in downloadThread2.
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
     * Preloads the primary rewarded interstitial. It loads only for a valid wallpaper and a
     * non-premium user, and only when adState asks for an ad. Otherwise it loads when the next ad
     * is not skipped and the download restriction for this wallpaper's ad type allows one.
     */
    private void loadInterstitialRewardedPrimary() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper) && !billingHelper.isPremium() && (adState.shouldShow() || (!adState.isSkipNext() && downloadRestriction.shouldShow(wallpaper.getAdType())))) {

                // Loading is skipped while an ad is already ready, so a ready ad is not replaced.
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

                PrefsCache cache = preferences.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key), String.valueOf(wallpaper.getRank()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachesetdownloadwallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Same rule as the primary ad, but gated by interstitialGate instead of the per-ad-type
     * download restriction. It needs no valid wallpaper.
     */
    private void loadInterstitialRewardedSecondary() {

        try {

            if (!billingHelper.isPremium() && (adState.shouldShow() || (!adState.isSkipNext() && interstitialGate.shouldShow()))) {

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
     * commentsFetcher has both an id and a nickname.
     */
    private void updateUserCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                userCache.updateUserCache(json);
                if (userProvider.hasId(commentsFetcher) && userProvider.hasNickname(commentsFetcher)) {
                    userCache.updateCreativeNicknameCache(commentsFetcher, System.currentTimeMillis());
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheuser", e.getMessage(), 1, false, wallpaperId);
        }

    }

    final void updateWallpaperCache() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                preferences.updateCache(wallpaper, System.currentTimeMillis(), false);
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Restores comments from cache only when the stored entry is newer than the last comment
     * refresh.
     */
    private void initializeCommentCache() {

        try {

            PrefsCache cache = preferences.getCommentPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));

                if (json != null && !json.isEmpty() && timestamp > commentLoader.getLastRefresh()) {

                    // The refresh time moves forward only when the JSON applies, so a later, newer
                    // entry can still be tried after a failed parse. The layout is redrawn either
                    // way.
                    if (applyCommentsJson(json)) {
                        commentLoader.setLastRefresh(timestamp);
                    }

                    updateCommentLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachecomment", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Appends the comments in json to the list and skips entries that fail isValid. Returns true
     * only when every entry was processed without a duplicate. Returns false on a null list, null
     * or empty json, a parse error, or the first comment whose id is already listed.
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
                    comment = commentJson.fromJson(jsonObject, session, "wallpaper");

                    if (commentJson.isValid(comment)) {

                        // Linear scan over the whole list for each incoming comment, so cost grows
                        // with list size times batch size.
                        for (int j = 0; j < comments.size(); j++) {

                            position = j;
                            Comment currentItem = (Comment) comments.get(position);

                            if (commentJson.isValid(currentItem)) {

                                if (currentItem.getId().equals(comment.getId())) {
                                    // The flag is only set here, never cleared. It stays true for
                                    // the pager to read, and once true, the next valid comment in
                                    // any call returns false.
                                    commentPaging.setDuplicateFound(true);
                                }

                            }

                        }

                        // a comment already in the list ends the page
                        if (!commentPaging.isDuplicateFound()) {
                            comments.add(comment);
                        }
                        else {
                            // Example: the list holds ids A and B and json is [C, B, D]. C is
                            // added, B sets the flag and the call returns false, and D is never
                            // read.
                            return false;
                        }

                    }

                }

                return true;

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "loadmore_commentjsonarray", e.getMessage(), 1, false, wallpaperId);
        }

        return false;

    }

    /**
     * Stores the raw wallpaper JSON under the card key; null or empty input is ignored.
     */
    private void writeWallpaperCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                PrefsCache cache = preferences.getCardPrefs();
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
     * Applies the cached favorite state only while it is fresh. The timestamp must fall within
     * insertremove_refresh milliseconds of now. For example, with a window of 60000, an entry
     * written 30 s ago applies and one written 90 s ago is ignored.
     */
    private void initializeFavoriteCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key));

                // The age check uses the wall clock, unlike the RefreshState comparisons
                // elsewhere. A stale entry simply leaves the current values in place.
                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                    applyFavoriteCount(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheinsertremovewallpaperuserfavorite", e.getMessage(), 1, false, wallpaperId);
        }

    }

    private void updateWallpaperCommentsCount() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                PrefsCache cache = preferences.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key), String.valueOf(wallpaper.getDownloadCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Same freshness window as the favorite cache, applied to the user's like state.
     */
    private void initializeLikeCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserlike_key));

                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))) {
                    applyLikeCount(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheinsertremovewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Shares the downloaded image through ACTION_SEND. Does nothing unless the wallpaper is valid
     * and uri is non-null.
     */
    private void openShareExternalIntent(Uri uri) {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper) && uri != null) {

                String shareURL =  "https://" + getResources().getString(R.string.serverurl_cardwallpaper) + wallpaper.getType();
                String shareMessage = getResources().getString(R.string.share_message_wallpaper) + "\n\n" + shareURL;

                // The same message is also put on the clipboard so it can be pasted where a target
                // app ignores EXTRA_TEXT. getSystemService may return null, hence the check.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), shareMessage);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                }

                Intent intent = new Intent();
                // Grants the receiving app read access to the content uri. Without it, the target
                // cannot open the shared image.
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

    private void updateCommentsCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                PrefsCache cache = preferences.getCardPrefs();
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
     * Uses the setdownload_refresh window rather than insertremove_refresh. Otherwise it follows
     * the same freshness rule as the like and favorite caches.
     */
    private void initializeSetDownloadCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardsetdownload_key));

                if (json != null && !json.isEmpty() && timestamp > (System.currentTimeMillis() - getResources().getInteger(R.integer.setdownload_refresh))) {
                    applyDownloadCount(json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachesetdownloadwallpaper", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * position and id are bound into the runnable when the thread is created. Any earlier remove
     * thread is stopped first.
     */
    private void removeComment(int position, String id) {

        try {

            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);

            removeCommentThread = new Thread(buildRemoveCommentTask(position, id));
            removeCommentThread.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "remove_comment", e.getMessage(), 2, true, wallpaperId);
        }

    }

    private void updateHomescreensCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                PrefsCache cache = preferences.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), json);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperhomescreens", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * For the signed-in user or the owner, the sign-in user is taken directly and written to the
     * cache with the current time. The cache is not read in that case.
     */
    private void initializeUserCache() {

        try {

            if (wallpaperValidator.isSignedInUserOrOwner(wallpaper, commentsFetcher, session)) {

                commentsFetcher = userProvider.getSignInUser();

                userCache.updateCache(commentsFetcher, System.currentTimeMillis(), false);
                // Marks the user data as refreshed now, so a cached entry older than this is not
                // applied afterwards.
                commentsTimestamp.setLastRefresh(System.currentTimeMillis());

                refreshUserLayout();

            }
            else {

                PrefsCache cache = userCache.getUserCache();
                if (cache != null) {

                    String json = cache.getString(getResources().getString(R.string.sharedpreferences_user_key));
                    long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));

                    // Other users are read from cache only when the entry is newer than the last
                    // refresh. The timestamp advances only if the JSON loads, and the layout is
                    // refreshed even when nothing newer was found.
                    if (json != null && !json.isEmpty() && timestamp > commentsTimestamp.getLastRefresh()) {

                        if (loadUserFromJson(json)) {
                            commentsTimestamp.setLastRefresh(timestamp);
                        }

                    }

                    refreshUserLayout();

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cacheuser", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Any running remove thread is stopped before a new one starts, so repeated taps leave one
     * removal in flight.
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

    private void updateHomescreenSingleCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                PrefsCache cache = preferences.getCardPrefs();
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
     * Restores the wallpaper from cache only when the entry is newer than refreshState. The
     * timestamp is kept only if the JSON applies, and the layout is redrawn either way.
     */
    private void initializeWallpaperCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                if (json != null && !json.isEmpty() && timestamp > refreshState.getLastRefresh()) {

                    if (applyWallpaperJson(json)) {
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

    private void updateLikesCount() {

        try {

            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                PrefsCache cache = preferences.getCardPrefs();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), String.valueOf(wallpaper.getMinViewCount()));
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperlikes", e.getMessage(), 1, false, wallpaperId);
        }

    }

    /**
     * Same newer-than-last-refresh rule, tracked by commentListStamp. Unlike the other restores,
     * this one redraws no layout.
     */
    private void initializeCommentsCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key));

                if (json != null && !json.isEmpty() && timestamp > commentListStamp.getLastRefresh()) {

                    if (applyCommentsCount(json)) {
                        commentListStamp.setLastRefresh(timestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

    }

    private void updateLikesCache(String json) {

        try {

            if (json != null && !json.isEmpty()) {

                PrefsCache cache = preferences.getCardPrefs();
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
     * Restores the homescreen list from cache when the entry is newer than homeScreenLoadState.
     * The layout is redrawn even if the JSON fails to apply.
     */
    private void initializeHomescreensCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key));

                if (json != null && !json.isEmpty() && timestamp > homeScreenLoadState.getLastRefresh()) {

                    if (applyHomeScreenCount(json)) {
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
     * Stores likeUser as a one-element JSON array, so this entry has the same array shape as the
     * list caches. Skipped unless likeUser has an id.
     */
    private void updateLikeSingleCache() {

        try {

            if (userProvider.hasId(likeUser)) {

                PrefsCache cache = preferences.getCardPrefs();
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
     * Restores the single homescreen entry when it is newer than homescreenSingleRefresh. No
     * layout update happens here.
     */
    private void initializeHomescreenSingleCache() {

        try {

            PrefsCache cache = preferences.getCardPrefs();
            if (cache != null) {

                String json = cache.getString(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key));

                if (json != null && !json.isEmpty() && timestamp > homescreenSingleRefresh.getLastRefresh()) {

                    if (applyHomeScreenWallpaper(json)) {
                        homescreenSingleRefresh.setLastRefresh(timestamp);
                    }

                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
        }

    }

}

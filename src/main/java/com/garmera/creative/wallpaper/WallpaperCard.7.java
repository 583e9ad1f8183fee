package com.garmera.creative.wallpaper;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import approve.ApproveCache;
import approve.ApproveRefresh;

import comment.CommentRefresh;

import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.TimestampedPreferences;

import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.VersionChecker;

import mention.MentionText;
import mention.MentionUtility;

import request.RequestBuilder;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.ThreadStatus;
import threads.ThreadStatusLoadMore;
import threads.ThreadUtility;

import app.wallpaper.ui.WallpaperCardBottomsheet;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WallpaperCard extends AppCompatActivity {
    /**
     * Used only for the share copy, whose file name is given ".jpg". Change both together.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private UserCache userCache;
    private UserRefresh userRefresh;
    private Thread threadInitializeUserList;
    private ThreadStatus statusInitializeUserList;
    private ArrayList comments;
    private CommentRefresh commentRefresh;
    private Thread threadInitializeComment;
    private ThreadStatus statusInitializeComment;
    private Thread threadLoadMoreComment;
    private ThreadStatusLoadMore statusLoadMoreComment;
    private MentionText mentionText;
    private FollowingNicknameManager nicknameManager;
    private boolean wallpaperLoaded;
    public Wallpaper wallpaper;
    /**
     * The value 2 selects the share path in runDownloadShareExternalWallpaper.
     */
    private int downloadType;
    public SignInManager signIn;
    private WallpaperCardCache wallpaperCardCache;
    private RequestService httpClient;
    private WallpaperRefresh wallpaperRefresh;
    private String fileName;
    public WallpaperUtility wallpaperUtility;
    private Uri fileUri;
    private WallpaperCounter wallpaperCounter;
    private Thread threadInitializeWallpaper;
    public UserUtility userUtility;
    private ThreadStatus statusInitializeWallpaper;
    private ApproveRefresh approveRefresh;
    private Thread threadInitializeUser;
    public MentionUtility mentionUtility;
    private ThreadStatus statusInitializeUser;
    private ApproveCache approveCache;
    private boolean pendingInitializeCache;
    private Thread threadInitializeApprove;
    private WallpaperCardBottomsheet bottomsheet;
    private ThreadStatus statusInitializeApprove;
    private VersionChecker versionChecker;
    private Thread threadInitializeUserFavorite;
    private ThreadStatus statusInitializeUserFavorite;
    private Thread threadInitializeUserLike;
    public int activityStatus;
    private ThreadStatus statusInitializeUserLike;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Thread threadInitializeLikes;
    private ThreadStatus statusInitializeLikes;
    private Thread threadInitializeLikeSingle;
    private ThreadStatus statusInitializeLikeSingle;
    private Thread threadInitializeCommentData;
    private ThreadStatus statusInitializeCommentData;
    public User user;

    /**
     * Does nothing unless canResumeThreads allows it. A wallpaper that fails its check finishes
     * the activity instead. A forced resume uses the shorter force-refresh interval. Exceptions
     * are logged and not rethrown.
     */
    final void resumeThreads(boolean force) {
        try {
            if (canResumeThreads(force)) {
                if (wallpaperUtility.checkWallpaper(wallpaper)) {
                    int refreshInterval;
                    if (force) {
                        refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                    } else {
                        refreshInterval = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);
                    }
                    // Set before initializeCache below, which reads the card preferences.
                    wallpaperCardCache.setWallpaperId(wallpaper.getId());
                    // A known user supplies both id and nickname to the cache. Otherwise only the
                    // wallpaper's creator id is used, with a null nickname.
                    if (userUtility.checkUser(user)) {
                        userCache.initializeCache(user.getId(), user.getCreativeNickname());
                    } else {
                        userCache.initializeCache(wallpaper.getUser(), null);
                    }
                    nicknameManager.update(user, comments);
                    // The flag is cleared before initializeCache runs, so the cache is applied at
                    // most once even if that call throws.
                    if (pendingInitializeCache) {
                        pendingInitializeCache = false;
                        initializeCache();
                    }
                    // Each worker is restarted when its data is older than the refresh interval
                    // or older than a related change
                    boolean running = statusInitializeWallpaper.isRunning();
                    // result stays 1 only when the comment worker is started below. Otherwise it
                    // takes the value of started, so it is 0 only when no worker at all was
                    // started in this pass.
                    int result = 1;
                    int started;
                    // A worker is skipped while it is still running, even if its data is stale. It
                    // is picked up on a later resume.
                    if (!running && (System.currentTimeMillis() - statusInitializeWallpaper.getRefreshTime() > refreshInterval
                            || wallpaperRefresh.getWallpaperRefresh() > statusInitializeWallpaper.getRefreshTime())) {
                        // The previous thread is stopped before the field is overwritten, so at
                        // most one thread per worker is tracked.
                        ThreadUtility.stopThread(this, this.threadInitializeWallpaper, handlerInitializeWallpaper, statusInitializeWallpaper);
                        (this.threadInitializeWallpaper = new Thread(getRunnableInitializeWallpaper(force))).start();
                        started = 1;
                    } else {
                        started = 0;
                    }
                    if (!statusInitializeUser.isRunning() && (System.currentTimeMillis() - statusInitializeUser.getRefreshTime() > refreshInterval
                            || wallpaperRefresh.getWallpaperRefresh() > statusInitializeUser.getRefreshTime()
                            || this.approveRefresh.getApproveRefresh() > statusInitializeUser.getRefreshTime()
                            || userRefresh.getUserRefresh() > statusInitializeUser.getRefreshTime())) {
                        ThreadUtility.stopThread(this, threadInitializeUser, handlerInitializeUser, statusInitializeUser);
                        (threadInitializeUser = new Thread(getRunnableInitializeUser(force))).start();
                        started = 1;
                    }
                    // Approval data is loaded only while the wallpaper's status is 1.
                    if (wallpaper.getStatus() == 1 && !statusInitializeApprove.isRunning()
                            && (System.currentTimeMillis() - statusInitializeApprove.getRefreshTime() > refreshInterval
                            || wallpaperRefresh.getWallpaperRefresh() > statusInitializeApprove.getRefreshTime()
                            || this.approveRefresh.getApproveRefresh() > statusInitializeApprove.getRefreshTime()
                            || userRefresh.getUserRefresh() > statusInitializeApprove.getRefreshTime())) {
                        ThreadUtility.stopThread(this, this.threadInitializeApprove, handlerInitializeApprove, statusInitializeApprove);
                        (this.threadInitializeApprove = new Thread(runnableInitializeApprove)).start();
                        started = 1;
                    }
                    if (!statusInitializeUserList.isRunning() && (System.currentTimeMillis() - statusInitializeUserList.getRefreshTime() > refreshInterval
                            || userRefresh.getUserListRefresh() > statusInitializeUserList.getRefreshTime())) {
                        ThreadUtility.stopThread(this, threadInitializeUserList, handlerInitializeUserList, statusInitializeUserList);
                        (threadInitializeUserList = new Thread(runnableInitializeUserList)).start();
                        started = 1;
                    }
                    // Likes, favorites and comments are loaded only for a published wallpaper. The
                    // per-user favorite and like flags additionally need a signed-in user.
                    if (wallpaper.isPublished()) {
                        if (signIn.isSignedIn()) {
                            if (!statusInitializeUserFavorite.isRunning()
                                    && (System.currentTimeMillis() - statusInitializeUserFavorite.getRefreshTime() > refreshInterval
                                    || wallpaperRefresh.getWallpaperRefresh() > statusInitializeUserFavorite.getRefreshTime()
                                    || wallpaperRefresh.getFavoriteRefresh() > statusInitializeUserFavorite.getRefreshTime())) {
                                ThreadUtility.stopThread(this, threadInitializeUserFavorite, handlerInitializeUserFavorite, statusInitializeUserFavorite);
                                (threadInitializeUserFavorite = new Thread(runnableInitializeUserFavorite)).start();
                                started = 1;
                            }
                            if (!statusInitializeUserLike.isRunning()
                                    && (System.currentTimeMillis() - statusInitializeUserLike.getRefreshTime() > refreshInterval
                                    || wallpaperRefresh.getWallpaperRefresh() > statusInitializeUserLike.getRefreshTime()
                                    || wallpaperRefresh.getLikeRefresh() > statusInitializeUserLike.getRefreshTime())) {
                                ThreadUtility.stopThread(this, threadInitializeUserLike, handlerInitializeUserLike, statusInitializeUserLike);
                                (threadInitializeUserLike = new Thread(runnableInitializeUserLike)).start();
                                started = 1;
                            }
                        }
                        if (!statusInitializeLikes.isRunning() && (System.currentTimeMillis() - statusInitializeLikes.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getWallpaperRefresh() > statusInitializeLikes.getRefreshTime()
                                || wallpaperRefresh.getLikeRefresh() > statusInitializeLikes.getRefreshTime()
                                || userRefresh.getUserListRefresh() > statusInitializeLikes.getRefreshTime()
                                || userRefresh.getUserRefresh() > statusInitializeLikes.getRefreshTime())) {
                            ThreadUtility.stopThread(this, threadInitializeLikes, handlerInitializeLikes, statusInitializeLikes);
                            (threadInitializeLikes = new Thread(getRunnableInitializeLikes(force))).start();
                            started = 1;
                        }
                        // The single-like worker runs only for a published wallpaper with exactly
                        // one like that is not the current user's. With 0 or 2+ likes, or a like
                        // of one's own, it is never started.
                        if (wallpaper.getLikes() == 1 && !wallpaper.isLikedByUser() && !statusInitializeLikeSingle.isRunning()
                                && (System.currentTimeMillis() - statusInitializeLikeSingle.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getWallpaperRefresh() > statusInitializeLikeSingle.getRefreshTime()
                                || wallpaperRefresh.getLikeRefresh() > statusInitializeLikeSingle.getRefreshTime()
                                || userRefresh.getUserListRefresh() > statusInitializeLikeSingle.getRefreshTime()
                                || userRefresh.getUserRefresh() > statusInitializeLikeSingle.getRefreshTime())) {
                            ThreadUtility.stopThread(this, threadInitializeLikeSingle, handlerInitializeLikeSingle, statusInitializeLikeSingle);
                            (threadInitializeLikeSingle = new Thread(runnableInitializeLikeSingle)).start();
                            started = 1;
                        }
                        if (!statusInitializeCommentData.isRunning()
                                && (System.currentTimeMillis() - statusInitializeCommentData.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getWallpaperRefresh() > statusInitializeCommentData.getRefreshTime()
                                || commentRefresh.getCommentRefresh() > statusInitializeCommentData.getRefreshTime()
                                || userRefresh.getUserListRefresh() > statusInitializeCommentData.getRefreshTime()
                                || userRefresh.getUserRefresh() > statusInitializeCommentData.getRefreshTime())) {
                            ThreadUtility.stopThread(this, threadInitializeCommentData, handlerInitializeCommentData, statusInitializeCommentData);
                            (threadInitializeCommentData = new Thread(runnableInitializeCommentData)).start();
                            started = 1;
                        }
                        if (!statusInitializeComment.isRunning()
                                && (System.currentTimeMillis() - statusInitializeComment.getRefreshTime() > refreshInterval
                                || wallpaperRefresh.getWallpaperRefresh() > statusInitializeComment.getRefreshTime()
                                || commentRefresh.getCommentRefresh() > statusInitializeComment.getRefreshTime()
                                || userRefresh.getUserListRefresh() > statusInitializeComment.getRefreshTime()
                                || userRefresh.getUserRefresh() > statusInitializeComment.getRefreshTime())) {
                            ThreadUtility.stopThread(this, threadInitializeComment, handlerInitializeComment, statusInitializeComment);
                            // A full comment reload also stops any load-more request. Otherwise a
                            // late page could be appended to the freshly reloaded list. The reload
                            // passes false, so it asks for the base page size again.
                            ThreadUtility.stopThread(this, threadLoadMoreComment, handlerLoadMoreComment, statusLoadMoreComment.getStatus());
                            (threadInitializeComment = new Thread(getRunnableInitializeComment(false))).start();
                        } else {
                            result = started;
                        }
                    } else {
                        result = started;
                    }
                    // The layouts are redrawn on every resume, whether or not any worker was
                    // started.
                    initializeLayout();
                    initializeCommentLayout();
                    versionChecker.resumeChecks(force);
                    // On a forced refresh where no worker was started, nothing is pending, so the
                    // pull-to-refresh indicator is turned off here. When any worker did start, the
                    // indicator is left running.
                    if (result == 0 && force) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                } else {
                    FinishUtility.finishActivity(this);
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "resume_threads", e.getMessage(), 0, true, activityStatus);
            return;
        }
    }

    /**
     * A null or empty value, or a missing preferences object, leaves the cache unchanged.
     */
    private void updateCacheWallpaperLikeSingle(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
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
     * The cached likes are applied only when written after the last likes refresh. Null or empty
     * values are ignored.
     */
    private void initializeCacheWallpaperLikes() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikes_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikes_key));
                if (value != null && !value.isEmpty() && updateTime > statusInitializeLikes.getRefreshTime()) {
                    // The refresh time advances only when the cached value parses. The like layout
                    // is redrawn in either case.
                    if (initializeWallpaperLikes(value)) {
                        statusInitializeLikes.setRefreshTime(updateTime);
                    }
                    initializeLikeLayout();
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperlikes", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }

    /**
     * Sends the approval with both the old and new id, url and thumb. Requires a valid wallpaper
     * with a creator and a valid user. Returns true only on a successful server response.
     */
    private boolean runApproveWallpaper() {
        try {
            // Cleared first so that mentions or errors from an earlier run do not affect this one.
            nicknameManager.clear();
            if (wallpaperUtility.checkWallpaper(wallpaper) && wallpaperUtility.checkCreator(wallpaper) && userUtility.checkUser(user)) {
                ArrayList list = mentionUtility.getMentionedUsers(mentionText);
                String mentions = nicknameManager.getMentions(list);
                // Any failure resolving mentioned nicknames aborts the approval before an insert
                // id is requested.
                if (!nicknameManager.hasError()) {
                    // The insert id is requested only after the mentions resolve. An invalid id
                    // stops the approval with false.
                    int newId = InsertIdHelper.getInsertId(this);
                    if (InsertIdHelper.isValidId(newId)) {
                        // The approved wallpaper is stored under a new id, with its files renamed to match
                        Wallpaper newWallpaper = wallpaper.clone();
                        // The new id is the wallpapertype_user string followed by the numeric
                        // insert id. With a prefix "u" and id 42 this gives "u42".
                        newWallpaper.setId(getResources().getString(com.garmera.creative.R.string.wallpapertype_user) + newId);
                        // String.replace swaps every occurrence of the old id. For example,
                        // ".../u7/u7.jpg" becomes ".../u42/u42.jpg" when the new id is "u42". If
                        // the old id also appears elsewhere in the path, that part is renamed too.
                        newWallpaper.setUrl(wallpaper.getUrl().replace(wallpaper.getId(), newWallpaper.getId()));
                        newWallpaper.setThumb(wallpaper.getThumb().replace(wallpaper.getId(), newWallpaper.getId()));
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
                        builder.add(new RequestParam("wallpaperuser", newWallpaper.getUser()));
                        builder.add(new RequestParam("wallpaperuserdisplayname", userUtility.getDisplayName(user)));
                        builder.add(new RequestParam("wallpaperuserphoto", userUtility.getPhoto(user)));
                        builder.add(new RequestParam("text", newWallpaper.getText()));
                        builder.add(new RequestParam("tags", newWallpaper.getTags()));
                        builder.add(new RequestParam("mentions", mentions));
                        String response = httpClient.execute(builder.build(), true);
                        if (response != null && !response.isEmpty() && httpClient.isSuccess(response)) {
                            // The new wallpaper is cached only after the server reports success.
                            // On any failure the method returns false.
                            wallpaperCardCache.cacheApprove(newWallpaper, approveCache);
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
     * Writes the in-memory favorite flag. The overload taking a String writes the given value
     * instead.
     */
    private void updateCacheWallpaperUserFavorite() {
        try {
            if (wallpaperUtility.checkWallpaper(wallpaper)) {
                TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key),
                            String.valueOf(wallpaper.getUserFavorite()));
                    return;
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachewallpaperuserfavorite", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }

    private void initializeCacheWallpaperLikeSingle() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikesingle_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercardlikesingle_key));
                if (value != null && !value.isEmpty() && updateTime > statusInitializeLikeSingle.getRefreshTime()
                        && initializeWallpaperLikeSingle(value)) {
                    statusInitializeLikeSingle.setRefreshTime(updateTime);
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
     * Type 2 saves a JPEG of the thumbnail at quality 75 under a share name. Other types save the
     * original file under its own name. Returns false when the wallpaper, url or thumb is missing,
     * or when the output stream is null.
     */
    private boolean runDownloadShareExternalWallpaper() {
        try {
            if (wallpaperUtility.checkWallpaper(wallpaper) && wallpaper.getUrl() != null && !wallpaper.getUrl().isEmpty()
                    && wallpaper.getThumb() != null && !wallpaper.getThumb().isEmpty()) {
                String name;
                String extension;
                if (downloadType == 2) {
                    name = getResources().getString(com.garmera.creative.R.string.share) + " " + wallpaper.getId();
                    // Matches compressFormat, since the share copy is always written as JPEG.
                    extension = ".jpg";
                } else {
                    // The name is the part between the last "/" and the last ".". For
                    // ".../img/sea.png" that gives "sea" plus ".png". A URL whose last "." comes
                    // before its last "/", or that has no "." at all, makes substring throw. That
                    // is logged, and the method returns false.
                    name = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("/") + 1, wallpaper.getUrl().lastIndexOf("."));
                    extension = wallpaper.getUrl().substring(wallpaper.getUrl().lastIndexOf("."));
                }
                fileName = name + extension;
                // Append a counter until the display name is not yet used in the media store
                Cursor cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ",
                        new String[]{fileName}, null);
                // The display name is probed against the whole external images collection. If
                // "sea.png" exists, "sea(1).png" is tried, then "sea(2).png", until no row
                // matches. Each cursor is closed before the next query.
                if (cursor != null && cursor.moveToFirst()) {
                    int counter = 1;
                    do {
                        fileName = name + "(" + counter + ")" + extension;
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
                long currentTimeMillis = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("description", getResources().getString(com.garmera.creative.R.string.app_name));
                values.put("mime_type", "image/*");
                values.put("date_added", Long.valueOf(currentTimeMillis));
                values.put("datetaken", Long.valueOf(currentTimeMillis));
                // relative_path is honoured by MediaStore from Android 10 onward. It places the
                // file under Pictures.
                values.put("relative_path", Environment.DIRECTORY_PICTURES);
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream stream = getContentResolver().openOutputStream(fileUri);
                if (stream != null) {
                    // Any download type other than 2 copies the original file's bytes unchanged,
                    // in 1 KB chunks until the stream ends.
                    if (downloadType != 2) {
                        URL url = new URL(wallpaper.getUrl());
                        url.openConnection().connect();
                        InputStream inputStream = new BufferedInputStream(url.openStream());
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            stream.write(buffer, 0, read);
                        }
                        inputStream.close();
                    } else {
                        // The thumbnail is rendered to fit a square of the screen's largest side,
                        // capped at 1440. A 2400 px side gives 1440, and a 1080 px side stays
                        // 1080.
                        int size = new DisplaySize(this).getLargestSide();
                        if (size >= 1440) {
                            size = 1440;
                        }
                        Glide.with(this).asBitmap()
                                .load(wallpaper.getThumb()).diskCacheStrategy(DiskCacheStrategy.a).g()
                                .submit(size, size).get().compress(compressFormat, 75, stream);
                    }
                    stream.flush();
                    stream.close();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_downloadshareexternalwallpaper", e.getMessage(), 2, false, activityStatus);
        }
        return false;
    }

    /**
     * Null or empty values, or missing preferences, are ignored.
     */
    private void updateCacheWallpaperUserFavorite(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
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
     * Cached favorites are applied only when newer than the last favorite refresh. The layout is
     * redrawn even if parsing fails.
     */
    private void initializeCacheWallpaperUserFavorite() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserfavorite_key));
                if (value != null && !value.isEmpty() && updateTime > statusInitializeUserFavorite.getRefreshTime()) {
                    if (initializeWallpaperUserFavorite(value)) {
                        statusInitializeUserFavorite.setRefreshTime(updateTime);
                    }
                    initializeFavoriteLayout();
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
     * Stores the response in the cache only after it parses, and returns false otherwise.
     */
    private boolean runInitializeComment(boolean loadMore) {
        try {
            if (wallpaperUtility.checkWallpaper(wallpaper)) {
                // The list is widened to everything already loaded only when loadMore is true and
                // more than one page is present. With a scroll limit of 20 and 45 comments loaded,
                // the limit is 45. Without loadMore, or with exactly 20 loaded, it is 20.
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
                String response = httpClient.execute(builder.build(), true);
                if (response != null && !response.isEmpty() && initializeComment(response)) {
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
     * Writes the in-memory like flag, only for a wallpaper that passes its check.
     */
    private void updateCacheWallpaperUserLike() {
        try {
            if (wallpaperUtility.checkWallpaper(wallpaper)) {
                TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
                if (preferences != null) {
                    preferences.set(getResources()
                            .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key),
                            String.valueOf(wallpaper.getUserLike()));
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
     * Cached like flags are applied only when newer than the last user-like refresh. The layout is
     * redrawn even if parsing fails.
     */
    private void initializeCacheWallpaperUserLike() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserlike_key));
                if (value != null && !value.isEmpty() && updateTime > statusInitializeUserLike.getRefreshTime()) {
                    if (initializeWallpaperUserLike(value)) {
                        statusInitializeUserLike.setRefreshTime(updateTime);
                    }
                    initializeLikeLayout();
                }
            }
            return;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_cachewallpaperuserlike", e.getMessage(), 1, false, activityStatus);
            return;
        }
    }

    private boolean runInitializeUser() {
        try {
            if (wallpaperUtility.isCreatorSignedIn(wallpaper, user, signIn)) {
                // When the creator is the signed-in user, the local sign-in user replaces the
                // field and is cached with the current time. No request is made in that case.
                User signInUser = user = userUtility.getSignInUser();
                userCache.updateCache(signInUser, System.currentTimeMillis(), false);
                return true;
            }
            if (wallpaperUtility.checkCreator(wallpaper)) {
                RequestBuilder builder = new RequestBuilder(this);
                builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request), "user/get_user"));
                builder.add(new RequestParam("id", wallpaper.getUser()));
                // The lookup is by id only, so the nickname is sent empty.
                builder.add(new RequestParam("creativenickname", ""));
                String response = httpClient.execute(builder.build(), true);
                if (response != null && !response.isEmpty() && initializeUser(response)) {
                    updateCacheUser(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializeuser", e.getMessage(), 1, false, activityStatus);
        }
        return false;
    }

    private void updateCacheWallpaperUserLike(String value) {
        try {
            if (value != null && !value.isEmpty()) {
                TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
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

    private void initializeCacheWallpaperUserView() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
            if (preferences != null) {
                String value = preferences.get(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserview_key));
                long updateTime = preferences.getTime(getResources()
                        .getString(com.garmera.creative.R.string.sharedpreferences_wallpapercarduserview_key));
                // Unlike the other cached values, this one is checked against wall-clock age
                // rather than a worker's refresh time. With views_refresh at 60000, only a mark
                // written in the last minute is applied. No status time is updated.
                if (value != null && !value.isEmpty() && updateTime > System.currentTimeMillis()
                        - getResources().getInteger(com.garmera.creative.R.integer.views_refresh)) {
                    initializeWallpaperUserView(value);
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
     * wallpaperLoaded is set only after a response parses, and before it is cached.
     */
    private boolean runInitializeWallpaper() {
        try {
            if (wallpaperUtility.checkWallpaper(wallpaper)) {
                RequestBuilder builder = new RequestBuilder(this);
                builder.add(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request),
                        "wallpaper/get_wallpaper"));
                builder.add(new RequestParam("wallpaper", wallpaper.getId()));
                String response = httpClient.execute(builder.build(), true);
                if (response != null && !response.isEmpty() && initializeWallpaper(response)) {
                    wallpaperLoaded = true;
                    updateCacheWallpaper(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaper", e.getMessage(), 1, false, activityStatus);
        }
        return false;
    }

    /**
     * Always writes the booleantype_true value, without checking the wallpaper.
     */
    private void updateCacheWallpaperUserView() {
        try {
            TimestampedPreferences preferences = wallpaperCardCache.getPreferences();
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
}

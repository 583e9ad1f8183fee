package com.garmera.creative.ringtones;

import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;
import ads.InterstitialRewardedCounter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import comment.Comment;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.purchase.Premium;
import request.RequestBuilder;
import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneCounter;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity shows one ringtone card with its likes, favorites, comments, download and share
 * actions. Each action runs on its own thread, paired with a RefreshState.
 */
public class RingtonesCard extends AppCompatActivity {

    private InterstitialRewardedCounter adController;
    private Premium adManager;
    private RequestService httpClient;
    public RingtonesUtility ringtoneValidator;
    public UserUtility authorizations;
    public CommentSerializer commentParser;
    public SignInManager session;

    private ImageButton likeButton2;

    private RingtonesCardCommentAdapter commentAdapter;
    /**
     * The list holds Comment objects and is cast on every read.
     */
    private ArrayList comments;
    private Thread commentsLoadThread;

    private boolean editRequested;

    private SwipeRefreshLayout refreshLayout;
    public int cardId;
    private String pendingId;

    private CommentRefreshStore commentStore;
    private RingtoneRefresh commentCache;
    private Thread commentRefreshThread;
    private RefreshState commentCacheTime;
    private RefreshState favoriteCacheTime;
    private RefreshState likeCounter;
    private RefreshState insertFavoriteLoading;
    private RefreshState loadCommentsState;
    private RefreshState commentsListState;

    private LoadMoreState commentPaging;

    private FollowingNicknameManager billingHelper;
    private RingtoneCounter commentCache2;

    private Thread cacheThread;
    private RingtoneCardCache cacheStore;
    private RefreshState downloadsCache;
    private User favoriteRecord;
    private RefreshState commentsLoadCache;
    private RefreshState likeLoading;

    private UserCache ratingData;
    private RefreshState cardCache;

    public User currentUser;
    public Ringtone ringtone;

    private RefreshState actionBusy;

    private TextView artistView;
    private TextView dateText;
    private TextView tagsText;
    private TextView lengthView;
    private TextView ownerText;
    private TextView likesText;
    private TextView durationText;
    private int currentPosition;
    private int currentDuration;
    private String downloadFileName;

    private Thread insertFavoriteThread;

    private Thread actionThread;

    private Thread insertLikeThread;

    private Thread likeLoadThread;
    private Thread likeAddThread;

    private Thread shareThread;
    private Thread downloadThread;

    private Thread removeCommentThread;
    private Thread commentsThread;
    private Thread likeThread;

    private Thread commentsRefreshThread;

    private Thread cardThread;
    private Thread favoriteLoadThread;
    private Thread likeRemoveThread;

    /**
     * This is the format for images saved by shareRingtoneExternally.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * This holds the MediaStore entry from the last download or share, and each one replaces it.
     */
    private Uri downloadUri;

    public Intent pendingIntent;
    public ActivityOptions transitionOptions;

    private RefreshState downloadState;

    private Thread loadRingtonesThread;

    private boolean insertLike() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likeringtones"));
                request.add(new RequestParam("ringtones", ringtone.getType()));
                request.add(new RequestParam("ringtonesuser", ringtone.getTitle()));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    ringtone.setVisible(true);

                    cacheRingtonesUserLike();

                    // This reads the time stored under the user-like key after caching, so
                    // commentCache keeps the same refresh time as the card preferences.
                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key));

                        commentCache.setLastLikeRefresh(timestamp);
                    }

                    // The like total is kept in minPosition, and visible marks whether the current
                    // user has liked.
                    ringtone.setMinPosition(ringtone.getMinPosition() + 1);

                    cacheRingtonesLikes();

                    // A count of exactly 1 after the increment means this user is the only liker,
                    // so the signed-in user is stored as the single like record.
                    if (ringtone.getMinPosition() == 1) {

                        favoriteRecord = authorizations.getSignInUser();

                        cacheRingtonesLikeSingle();
                    }

                    ringtone.setFavoriteCount(ringtone.getFavoriteCount() + 1);

                    cacheRingtonesFavoriteCount();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_insertringtonesuserlike", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private void toggleLike() {

        try {

            if (session.isSignedIn()) {

                if (ringtoneValidator.isValid(ringtone) && ringtone.isRingtone()) {

                    // Once the favorite count reaches the favoritelike_limit resource value, only
                    // admins can toggle again.
                    if (ringtone.getFavoriteCount() < getResources().getInteger(R.integer.favoritelike_limit) || session.isAdmin()) {

                        // While a like request is running, taps are ignored, and the toast shows
                        // only when isZeroOrOne(cardId) holds.
                        if (!likeLoading.isBusy()) {

                            ArrayList list = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));

                            // Any earlier like thread and its handlers are stopped before
                            // likeThread is replaced.
                            ThreadHelper.stopThread(RingtonesCard.this, likeThread, list, likeLoading);

                            Drawable drawable;
                            int likeCount;

                            // The button and label change before the server answers; the field
                            // values are changed only by the worker after success. For example,
                            // liked with 5 likes shows 4, and not liked with 5 shows 6. The shown
                            // count never drops below 0.
                            if (ringtone.isVisible()) {

                                drawable = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes);
                                likeCount = ringtone.getMinPosition() - 1;

                                if (likeCount < 0)
                                    likeCount = 0;

                                likeThread = new Thread(removeLikeRunnable);
                            } else {

                                drawable = ContextCompat.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                                likeCount = ringtone.getMinPosition() + 1;

                                likeThread = new Thread(insertLikeRunnable);
                            }

                            likeButton2.setImageDrawable(drawable);

                            String label2;

                            // The singular label is used only for a count of exactly 1, and 0
                            // takes the plural.
                            if (likeCount == 1)
                                label2 = ThousandsFormatter.formatThousands(RingtonesCard.this, likeCount) + " " + getResources().getString(R.string.like);
                            else
                                label2 = ThousandsFormatter.formatThousands(RingtonesCard.this, likeCount) + " " + getResources().getString(R.string.likes);

                            likesText.setText(label2);

                            likeThread.start();
                        }
                        else {

                            if (BinaryUtility.isZeroOrOne(cardId))
                                Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {

                        if (BinaryUtility.isZeroOrOne(cardId))
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
                RingtonesCard.this.startActivity(new Intent(RingtonesCard.this, SignInActivity.class));
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_insertremoveringtonesuserlike", e.getMessage(), 2, true, cardId);
        }
    }

    private boolean loadMoreComments2() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                if (comments != null && !comments.isEmpty()) {

                    RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                    request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentsringtones"));
                    request.add(new RequestParam("ringtones", ringtone.getType()));
                    // The paging offset is the number of comments already loaded. For example,
                    // with 20 loaded the next page starts at 20, and its size comes from the
                    // serverurl_scrolllimit resource. With no comments loaded, nothing is
                    // requested and the method returns false.
                    request.add(new RequestParam("lastlimit", String.valueOf(comments.size())));
                    request.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                    String sRequest = request.build();

                    String sResponse = httpClient.executeRequest(sRequest, true);

                    if (sResponse != null && !sResponse.isEmpty() && loadMoreComments(sResponse)) {

                        updateCacheComment();

                        return true;
                    }
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_loadmorecomment", e.getMessage(), 1, false, cardId);
        }

        return false;
    }

    private void applyLikeCount(String response) {

        try {

            if (ringtoneValidator.isValid(ringtone) && response != null && !response.isEmpty())
                ringtone.setFavoriteCount(Integer.parseInt(response));
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_insertremoveringtonesuserlikeint", e.getMessage(), 1, false, cardId);
        }
    }

    /**
     * The server call runs first, and the local list, cache and count change only after it
     * succeeds.
     */
    private boolean removeComment2(int position, String commentId) {

        try {

            if (commentId != null && !commentId.isEmpty()) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentringtones"));
                request.add(new RequestParam("comment", commentId));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest, true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    if (comments != null && !comments.isEmpty()) {

                        // The given position is tried first. If the comment there is not the one
                        // with this id, the list is scanned, and only the first matching comment
                        // is removed. A position outside the list throws, and the catch returns
                        // false.
                        Comment selected = (Comment) comments.get(position);

                        if (commentParser.isValid(selected) && selected.getId().equals(commentId))
                            comments.remove(position);
                        else {

                            for (int i = 0; i < comments.size(); i++) {

                                selected = (Comment) comments.get(i);

                                if (commentParser.isValid(selected) && selected.getId().equals(commentId)) {

                                    comments.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    updateCacheComment();

                    TimestampedPreferences prefs = cacheStore.getCommentPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_commentringtones_key));

                        commentStore.setLastEditRefresh(timestamp);
                    }

                    // rate holds the comment total here, the same field setCommentCount sets from
                    // the server.
                    ringtone.setRate(ringtone.getRate() - 1);

                    cacheRingtonesComments();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removecomment", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private boolean removeRingtone() {

        try {

            // This needs the ringtone's user and the current user's id; otherwise no request is
            // sent.
            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone) && authorizations.hasId(currentUser)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/remove_ringtones"));
                request.add(new RequestParam("ringtones", ringtone.getType()));
                request.add(new RequestParam("url", ringtone.getArtist()));
                request.add(new RequestParam("ringtonesuser", ringtone.getTitle()));
                // The current user's authorization is sent with the request. On success, the edit
                // refresh time is set to now rather than read from preferences.
                request.add(new RequestParam("ringtonesuserauthorization", String.valueOf(currentUser.getAuthorization())));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest, true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    commentCache.setLastEditRefresh(System.currentTimeMillis());

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtones", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private boolean removeFavorite() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoriteringtones"));
                request.add(new RequestParam("ringtones", ringtone.getType()));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    ringtone.setLiked(false);
                    cacheRingtonesUserFavorite();

                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key));

                        commentCache.setLastFavoriteRefresh(timestamp);
                    }

                    // On success this flips the liked flag off and increments the comment count
                    // field, each followed by its cache write.
                    ringtone.setCommentCount(ringtone.getCommentCount() + 1);

                    cacheRingtonesCommentCount();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtonesuserfavorite", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private boolean removeLike() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(RingtonesCard.this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likeringtones"));
                request.add(new RequestParam("ringtones", ringtone.getType()));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessResponse(sResponse)) {

                    // This mirrors insertLike: visible is cleared and minPosition decremented,
                    // with each change cached.
                    ringtone.setVisible(false);

                    cacheRingtonesUserLike();

                    TimestampedPreferences prefs = cacheStore.getCardPrefs();

                    if (prefs != null) {

                        long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key));

                        commentCache.setLastLikeRefresh(timestamp);
                    }

                    ringtone.setMinPosition(ringtone.getMinPosition() - 1);

                    cacheRingtonesLikes();

                    ringtone.setFavoriteCount(ringtone.getFavoriteCount() + 1);

                    cacheRingtonesFavoriteCount();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_removeringtonesuserlike", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private void initializeRingtones() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                // The views are filled from the ringtone as passed in before any cached data is
                // loaded.
                bindRingtoneViews();
                refreshFavoriteLayout();
                refreshLikesLayout();
                refreshCommentLayout();
                updateCommentList();

                // The card cache is created before the load*Cache calls, and the RefreshState
                // objects and thread fields are reset before them as well.
                cacheStore = new RingtoneCardCache(this, ringtone.getType(), session);

                loadRingtonesThread = null;
                insertFavoriteLoading = new RefreshState();
                cacheThread = null;
                actionBusy = new RefreshState();
                favoriteLoadThread = null;
                downloadsCache = new RefreshState();
                likeThread = null;
                likeLoading = new RefreshState();
                likeLoadThread = null;
                favoriteCacheTime = new RefreshState();
                favoriteRecord = null;
                likeAddThread = null;
                likeCounter = new RefreshState();
                likeRemoveThread = null;
                commentsLoadCache = new RefreshState();

                loadRingtonesCache();
                loadUserViewCache();
                loadUserFavoriteCache();
                loadFavoriteChangeCache();
                loadUserLikeCache();
                loadLikeChangeCache();
                loadLikesCache();
                loadSingleLikeCache();
                loadSetDownloadCache();
                loadCommentsCache();

                currentUser = null;
                ratingData = new UserCache(this, session, ringtone.getTitle(), null);
                commentsRefreshThread = null;
                cardCache = new RefreshState();

                initializeCachedUser();

                commentAdapter = null;
                comments = null;
                commentsLoadThread = null;
                commentCacheTime = new RefreshState();
                commentRefreshThread = null;
                commentPaging = new LoadMoreState();

                initializeCommentCache();

                commentsThread = null;
                commentsListState = new RefreshState();
                insertFavoriteThread = null;
                // billingHelper is built after initializeCachedUser and initializeCommentCache, so
                // it gets the currentUser and comments they leave behind.
                billingHelper = new FollowingNicknameManager(this, currentUser, comments);
                removeCommentThread = null;
                loadCommentsState = new RefreshState();
                actionThread = null;
                insertLikeThread = null;
                currentPosition = 0;
                currentDuration = 0;
                pendingId = "";
                downloadFileName = "";
                downloadUri = null;
                shareThread = null;
                downloadThread = null;
                cardThread = null;
                downloadState = new RefreshState();
                pendingIntent = null;
                transitionOptions = null;
                editRequested = false;

                updateRingtonesViews();
            }
            else
                FinishUtility.finishToHome(RingtonesCard.this);
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtones", e.getMessage(), 0, true, cardId);
        }
    }

    /**
     * Returns true only after the audio file is fully written to shared storage; any exception is
     * logged and gives false.
     */
    private boolean downloadRingtone() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtone.getArtist() != null && !ringtone.getArtist().isEmpty()) {

                // The name and extension come from the text after the last slash in the URL, split
                // at the last dot. For example, ".../tones/bell.mp3" gives "bell" and ".mp3", so
                // the file is "bell.mp3". The URL needs a dot after its last slash; otherwise
                // substring throws, and the method returns false through the catch.
                String ringtoneName = ringtone.getArtist().substring(ringtone.getArtist().lastIndexOf("/") + 1, ringtone.getArtist().lastIndexOf(".")) ;
                String ringtoneLabel = ringtone.getArtist().substring(ringtone.getArtist().lastIndexOf("."));

                downloadFileName = ringtoneName + ringtoneLabel;

                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ downloadFileName }, null);
                ContentValues mediaValues;
                int i = 1;

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        // While MediaStore already holds an audio entry with that display name,
                        // this tries "bell(1).mp3", then "bell(2).mp3", and so on until a name is
                        // free. Each old cursor is closed before the next query, so only the last
                        // one is left open.
                        do {

                            downloadFileName = ringtoneName + "(" + i + ")" + ringtoneLabel;
                            cursor.close();

                            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ downloadFileName }, null);

                            i++;

                        } while (cursor != null && cursor.moveToFirst());
                    }
                }

                // This closes the cursor from the final lookup, whether the loop ran or not.
                if (cursor != null)
                    cursor.close();

                mediaValues = getContentValues();

                downloadUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues);

                OutputStream outputStream = getContentResolver().openOutputStream(downloadUri);

                if (outputStream != null) {

                    URL url = new URL(ringtone.getArtist());

                    URLConnection connection = url.openConnection();
                    connection.connect();

                    InputStream input = new BufferedInputStream(url.openStream());

                    // The file is copied in chunks of up to 1024 bytes; read returns -1 only at
                    // the end of the stream.
                    byte[] data = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1)
                        outputStream.write(data, 0, count);

                    input.close();

                    outputStream.flush();
                    outputStream.close();

                    // The local listens count and its cache change only after the whole file has
                    // been written.
                    ringtone.setListens(ringtone.getListens() + 1);

                    saveSetDownloadCache();

                    // Premium users skip the ad bookkeeping, so downloads never count toward ads
                    // for them.
                    if (!adManager.isPremium()) {

                        adController.setSkipNext(false);
                        commentCache2.incrementDownloadCount();
                    }

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_setdownloadringtones", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private boolean setCommentCount(String response) {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                if (response != null && !response.isEmpty()) {

                    if (httpClient.isSuccessCode(response)) {

                        // The response body is the comment total itself and must be plain integer
                        // text; anything else throws and returns false.
                        ringtone.setRate(Integer.parseInt(response));

                        return true;
                    }
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonescommentsint", e.getMessage(), 1, false, cardId);
        }

        return false;
    }

    private boolean shareRingtoneExternally() {

        try {

            if (ringtoneValidator.isValid(ringtone) && ringtone.getArtist() != null && !ringtone.getArtist().isEmpty()) {

                // The share file is named "<share> <type>.jpg" and gets the same "(n)" suffix
                // search as downloads, against image entries.
                String shareName = getResources().getString(R.string.share) + " " + ringtone.getType();
                String shareLabel = ".jpg";
                String displayName = shareName + shareLabel;

                ContentValues mediaValues;

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ displayName }, null);
                int i = 1;

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        do {

                            displayName = shareName + "(" + i + ")" + shareLabel;
                            cursor.close();

                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{ displayName }, null);

                            i++;

                        } while (cursor != null && cursor.moveToFirst());
                    }
                }

                if (cursor != null)
                    cursor.close();

                long timestamp = System.currentTimeMillis();

                mediaValues = new ContentValues();
                mediaValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                mediaValues.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
                mediaValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                mediaValues.put(MediaStore.Images.Media.DATE_ADDED, timestamp);
                mediaValues.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                // The file goes into the shared Pictures folder, with the same timestamp for added
                // and taken.
                mediaValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                downloadUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);

                OutputStream outputStream = getContentResolver().openOutputStream(downloadUri);

                if (outputStream != null) {

                    // Glide's submit().get() blocks until the bitmap is loaded and must not be
                    // called on the main thread.
                    Bitmap bitmap = Glide.with(RingtonesCard.this)
                            .asBitmap()
                            .load(getResources().getString(R.string.serverurl_previewcardringtones))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit()
                            .get();

                    // The preview is written as JPEG at quality 75, following compressFormat.
                    bitmap.compress(compressFormat, 75, outputStream);

                    outputStream.flush();
                    outputStream.close();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_shareexternalringtones", e.getMessage(), 2, false, cardId);
        }

        return false;
    }

    private boolean loadRingtoneFromJson(String response) {

        try {

            if (response != null && !response.isEmpty()) {

                JSONArray array = new JSONArray(response);

                // Only the first element of the array is read. An empty array throws, and the
                // method returns false.
                JSONObject element = array.getJSONObject(0);

                // The parsed ringtone replaces the field, with the current ringtone passed along
                // to getRingtoneFromJson.
                ringtone = ringtoneValidator.getRingtoneFromJson(element, ringtone);

                return true;
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, cardId);
        }

        return false;
    }

    private boolean updateDownloads() {

        try {

            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder request = new RequestBuilder(this);

                request.add(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/update_downloadsringtones"));
                request.add(new RequestParam("ringtones", ringtone.getType()));

                String sRequest = request.build();

                String sResponse = httpClient.executeRequest(sRequest,true);

                // Success here is checked with isSuccessCode, not isSuccessResponse.
                if (sResponse != null && !sResponse.isEmpty() && httpClient.isSuccessCode(sResponse)) {

                    // likeCount holds the download total that bindRingtoneViews shows under the
                    // download or downloads label.
                    ringtone.setLikeCount(ringtone.getLikeCount() + 1);

                    cacheRingtones();

                    return true;
                }
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "run_updateringtonesdownloads", e.getMessage(), 1, false, cardId);
        }

        return false;
    }

    private void bindRingtoneViews() {

        try {

            // The refresh spinner is stopped even when the ringtone is invalid.
            refreshLayout.setRefreshing(false);

            if (ringtoneValidator.isValid(ringtone)) {

                if (ringtone.getImage() != null && !ringtone.getImage().isEmpty())
                    lengthView.setText(ringtone.getImage());
                else
                    lengthView.setText("");

                if (ringtone.getPreviewUrl() != null && !ringtone.getPreviewUrl().isEmpty())
                    ownerText.setText(ringtone.getPreviewUrl());
                else
                    ownerText.setText("");

                // A language value takes precedence over tags built from the description.
                if (ringtone.getLanguage() != null && !ringtone.getLanguage().isEmpty())
                    tagsText.setText(ringtone.getLanguage());
                else if (ringtone.getDescription() != null && !ringtone.getDescription().isEmpty()) {

                    StringBuilder builder = new StringBuilder();

                    // Spaces are removed before splitting, and empty parts are skipped. For
                    // example, "rock, pop,,jazz" becomes "#rock #pop #jazz".
                    String[] tags = ringtone.getDescription().replace(" ", "").split(",");

                    for (String tag : tags) {

                        if (!tag.isEmpty())
                            builder.append("#").append(tag).append(" ");
                    }

                    tagsText.setText(builder.toString().trim());
                }
                else
                    tagsText.setText("");

                if (ringtone.getPath() != null && !ringtone.getPath().isEmpty()) {

                    // path holds a date as "yyyy-MM-dd" and is shown in the locale's medium date
                    // format. Text that does not parse throws, and the remaining views are left
                    // unset.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    Date date = sdf.parse(ringtone.getPath());

                    if (date != null) {

                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

                        dateText.setText(dateFormat.format(date));
                    }
                    else
                        dateText.setText("");
                }
                else
                    dateText.setText("");

                String label;

                if (ringtone.getLikeCount() == 1)
                    label = ThousandsFormatter.formatThousands(RingtonesCard.this, ringtone.getLikeCount()) + " " + getResources().getString(R.string.download);
                else
                    label = ThousandsFormatter.formatThousands(RingtonesCard.this, ringtone.getLikeCount()) + " " + getResources().getString(R.string.downloads);

                artistView.setText(label);

                String durationMsg;

                if (ringtone.getUserName() != null && !ringtone.getUserName().isEmpty()) {

                    // userName holds the duration in seconds as integer text, and only exactly 1
                    // takes the singular label.
                    int seconds = Integer.parseInt(ringtone.getUserName());

                    if (seconds == 1)
                        durationMsg = ringtone.getUserName() + " " + getResources().getString(R.string.second);
                    else
                        durationMsg = ringtone.getUserName() + " " + getResources().getString(R.string.seconds);
                }
                else
                    durationMsg = "0\n" + getResources().getString(R.string.seconds);

                durationText.setText(durationMsg);

                refreshViewsLayout();
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslayout", e.getMessage(), 0, true, cardId);
        }
    }

}

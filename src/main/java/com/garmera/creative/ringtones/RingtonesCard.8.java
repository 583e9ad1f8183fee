package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.ThousandsFormatter;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import app.core.ErrorLogger;
import app.core.IntentCounter;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.InterstitialRewardedCounter;

import com.garmera.creative.R;

import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.http.RequestParam;
import app.http.RequestService;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;
import comment.Comment;
import comment.CommentRefreshStore;
import request.RequestBuilder;
import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;
import graphics.DrawableUtil;
import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single ringtone card. Likes, favorites, views and comments load on background
 * threads, each retrying once and reporting to a handler through an "action" code (0 success, 1
 * failure). It also offers download, share and clipboard actions.
 */
public class RingtonesCard extends AppCompatActivity {

    private ImageButton likeButton2;
    private ImageButton favoriteButton2;
    private TextView likesText;
    private TextView genreView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog adsHelper2;

    public User currentUser;
    public Ringtone ringtone;
    private User favoriteRecord;
    private boolean editRequested;
    private String lastSignInId;
    private RefreshState favoriteCacheTime;
    private RefreshState commentCacheTime;

    private Thread commentRefreshThread;

    private MediaPlayer mediaPlayer;
    public Intent pendingIntent;
    public ActivityOptions transitionOptions;
    private IntentCounter interstitialAd;
    private InterstitialRewardedCounter adController;
    private Premium adManager;
    private RingtoneCardCache cacheStore;
    private RingtoneRefresh commentCache;
    private CommentRefreshStore commentStore;
    private UserRefresh cacheTimes;
    private NotificationUtility downloadNotifier;
    private String downloadFileName;
    private Thread downloadThread;
    private Thread commentsLoadThread;
    private Thread shareThread;
    private RefreshState loadCommentsTask;
    private LoadMoreState commentPaging;
    public int cardId;
    private RefreshState cardCache;
    public RingtonesUtility ringtoneValidator;
    public UserUtility authorizations;
    public SettingsPreferences themeHelper;
    public SignInManager session;
    private RequestService httpClient;

    private RefreshState commentCache3;

    private boolean updateViewsOnServer() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder request = new RequestBuilder(RingtonesCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/update_viewsringtones"));
                request.addParam(new RequestParam("ringtones", ringtone.getType()));
                // Only a non-empty body that passes isSuccessResponse counts as success, so any
                // other reply leaves the local ringtone untouched and returns false.
                String json = httpClient.executeRequest(request.build(), true);
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessResponse(json)) {
                        ringtone.setFavorite(true);

                        saveUserViewCache();

                        // The view count is bumped locally by one rather than re-read from the
                        // server. The caching below runs after it, so a card showing 41 views
                        // caches 42.
                        ringtone.setSortPosition(ringtone.getSortPosition() + 1);

                        cacheRingtones();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_updateringtonesviews", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private boolean loadRingtoneFromJson2(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                JSONArray jArray = new JSONArray(json);
                // Only the first element of the array is read. An empty array makes
                // getJSONObject(0) throw, which is logged and returns false.
                JSONObject jObject = jArray.getJSONObject(0);

                favoriteRecord = authorizations.getUserFromJson(jObject);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikesinglejsonarray", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private Runnable buildCommentLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            // Message.obtain takes a message from the shared pool, and each path sends it exactly
            // once.
            Message message = Message.obtain();
            try {
                commentCache3.setRefreshing(true);

                if (fetchComments(force)) {
                    bundle.putInt("action", 0);
                } else {
                    // A failed first fetch is retried exactly once after the serverurl_sleep
                    // delay. The handler gets "action" 0 if either attempt succeeds and 1
                    // otherwise.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchComments(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                commentLoadHandler.sendMessage(message);
            } catch (Exception e) {
                // The exception path still sends a message with "action" 1, so the handler hears
                // back once on every path that reaches the catch.
                bundle.putInt("action", 1);
                message.setData(bundle);
                commentLoadHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializecomment", e.getMessage(), 1, true, cardId);
            }
            // This sits after the try/catch, so the refreshing flag is cleared after both success
            // and failure.
            commentCache3.setRefreshing(false);
        };
    }

    private boolean setLikesFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // The body must pass isSuccessCode and then parse as an int. A non-numeric
                        // body throws NumberFormatException, which is logged and yields false.
                        ringtone.setMinPosition(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikesint", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private Runnable buildRingtonesLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadCommentsTask.setRefreshing(true);
                if (fetchRingtones()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchRingtones()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                // "force" is passed back unchanged so the handler can tell a forced reload from a
                // normal one. This comment task carries no such key.
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeRingtonesHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeRingtonesHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtones", e.getMessage(), 1, false, cardId);
            }
            loadCommentsTask.setRefreshing(false);
        };
    }

    private void refreshLikesLayout() {
        try {

            refreshLayout.setRefreshing(false);

            if (ringtoneValidator.isValid(ringtone)) {
                String number;
                // The singular label is used only for exactly 1. A count of 0 or 2 gets the
                // plural, for example "0 likes" and "1 like".
                if (ringtone.getMinPosition() == 1) {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getMinPosition()) + " " + getResources().getString(R.string.like);
                } else {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getMinPosition()) + " " + getResources().getString(R.string.likes);
                }
                likesText.setText(number);
            }

            // The like button is refreshed even when the ringtone is invalid, so it falls back to
            // the unselected icon.
            refreshLikeButton();

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtoneslikeslayout", e.getMessage(), 0, true, cardId);
        }
    }

    private Runnable buildLikesLoadTask(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                favoriteCacheTime.setRefreshing(true);

                if (fetchLikes()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchLikes()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putBoolean("force", force);
                message.setData(bundle);
                likesLoadHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                likesLoadHandler.sendMessage(message);
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_initializeringtoneslikes", e.getMessage(), 1, false, cardId);
            }
            favoriteCacheTime.setRefreshing(false);
        };
    }

    private boolean setFavoriteFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // The parsed integer is stored as the liked type. Any parse failure leaves
                        // the previous value in place.
                        ringtone.setLikedType(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserfavoriteint", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    /**
     * No refreshing flag is set here, unlike the load tasks. The delete uses the same single retry
     * after serverurl_sleep.
     */
    private Runnable buildRemoveCommentTask(int parentId, String lastEditDate) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // The same parentId and lastEditDate are sent on the retry, so both attempts
                // target the same comment version.
                if (removeComment2(parentId, lastEditDate)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeComment2(parentId, lastEditDate)) {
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
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removecomment", e.getMessage(), 2, false, cardId);
            }
        };
    }

    private void refreshFavoriteLayout() {
        try {

            refreshLayout.setRefreshing(false);

            Drawable favorite;

            if (ringtoneValidator.isValid(ringtone)) {
                if (ringtone.isLiked()) {
                    favorite = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.favorite_select);
                } else {
                    favorite = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.favorite);
                }
            } else {
                favorite = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.favorite);
            }

            favoriteButton2.setImageDrawable(favorite);

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserfavoritelayout", e.getMessage(), 0, true, cardId);
        }
    }

    private void loadSignInId() {
        try {

            if (session.isSignedIn()) {
                lastSignInId = session.getId();
            } else {
                // The id becomes an empty string, not null, when signed out, so later comparisons
                // can call equals on it directly.
                lastSignInId = "";
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "set_lastsigninid", e.getMessage(), 0, true, cardId);
        }
    }

    private boolean setUserLikeFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    if (httpClient.isSuccessCode(json)) {
                        // The parsed integer is stored as the visible type, which
                        // refreshLikeButton reads through isVisible.
                        ringtone.setVisibleType(Integer.parseInt(json));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserlikeint", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private void startRingtoneDownload() {
        try {

            // The progress dialog is shown only when BinaryUtility.isZeroOrOne(cardId) holds. The
            // toasts and dialogs in this class use the same gate.
            if (BinaryUtility.isZeroOrOne(cardId)) adsHelper2.show();

            // The download task runs on the shareThread field and the share task on
            // downloadThread. The old reference is passed to ThreadHelper before the field is
            // reassigned, so keep each pairing when editing either method.
            ThreadHelper.startThread(this, shareThread, downloadHandler, null);
            (shareThread = new Thread(downloadTask)).start();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "setdownload_ringtones", e.getMessage(), 2, true, cardId);
        }
    }

    private void refreshLikeButton() {
        try {

            refreshLayout.setRefreshing(false);

            Drawable visible;

            if (ringtoneValidator.isValid(ringtone)) {
                if (ringtone.isVisible()) {
                    visible = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.likes_select);
                } else {
                    visible = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.likes);
                }
            } else {
                visible = DrawableUtil.getDrawable(RingtonesCard.this, R.drawable.likes);
            }

            likeButton2.setImageDrawable(visible);

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserlikelayout", e.getMessage(), 0, true, cardId);
        }
    }

    private void startRingtoneShare() {
        try {

            if (BinaryUtility.isZeroOrOne(cardId)) adsHelper2.show();

            // This mirrors startRingtoneDownload with the fields swapped: downloadThread holds the
            // share task.
            ThreadHelper.startThread(this, downloadThread, shareHandler, null);
            (downloadThread = new Thread(shareTask)).start();

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "shareexternal_ringtones", e.getMessage(), 2, true, cardId);
        }
    }

    private void setViewFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    // The flag is true only when the parsed value is strictly greater than the
                    // booleantype_false resource. Nothing is returned, so callers cannot tell a
                    // parse failure from "false".
                    ringtone.setFavorite(Integer.parseInt(json) > getResources().getInteger(R.integer.booleantype_false));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesuserviewint", e.getMessage(), 1, false, cardId);
        }
    }

    private void showDownloadNotification(Uri downloadedFile) {
        try {

            // Nothing is shown unless there is a file URI and a non-empty file name.
            if ((downloadedFile != null) && (downloadFileName != null) && (!downloadFileName.isEmpty())) {
                // The notification needs both the runtime permission and the user's download-save
                // setting. Either one missing skips the notification but not the toast below.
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
                        // This grants read access on the content URI to whichever app handles
                        // ACTION_VIEW, so the player can open the saved file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(downloadedFile, "audio/*");

                        data.setContentIntent(intent);
                        data.setShowActions(false);
                        // The id comes from the current millis cast to int, which keeps only the
                        // low 32 bits and may be negative. Two downloads finishing in the same
                        // millisecond share an id.
                        data.setNotificationId((int) System.currentTimeMillis());
                        data.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                        downloadNotifier.showNotification(data, downloadedFile);

                }

                if (BinaryUtility.isZeroOrOne(cardId)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "show_downloadringtonesnotification", e.getMessage(), 2, false, cardId);
        }
    }

    private void refreshViewsLayout() {
        try {

            refreshLayout.setRefreshing(false);

            if (ringtoneValidator.isValid(ringtone)) {
                String number;
                // Same rule as the likes label: only a count of exactly 1 uses the singular
                // "view".
                if (ringtone.getSortPosition() == 1) {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getSortPosition()) + " " + getResources().getString(R.string.view);
                } else {
                    number = ThousandsFormatter.formatThousands(this, ringtone.getSortPosition()) + " " + getResources().getString(R.string.views);
                }
                genreView.setText(number);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_ringtonesviewslayout", e.getMessage(), 0, true, cardId);
        }
    }

    private void showDuplicateCommentDialog() {
        try {

            // The dialog is built only under the same cardId gate as the other UI feedback.
            if (BinaryUtility.isZeroOrOne(cardId)) {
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
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "show_duplicatecommenterrordialog", e.getMessage(), 0, true, cardId);
        }
    }

    private void showTraceCommentDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(cardId)) {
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
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "show_tracecommenterrordialog", e.getMessage(), 0, true, cardId);
        }
    }

    private void setDownloadFromString(String json) {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                if ((json != null) && (!json.isEmpty())) {
                    // Unlike the like and favorite parsers, this one does not check isSuccessCode
                    // first. A non-numeric body is only logged.
                    ringtone.setListens(Integer.parseInt(json));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_setdownloadringtonesint", e.getMessage(), 1, false, cardId);
        }
    }

    private void stopAudio() {
        try {

            // A null player is skipped, so stopping before playback ever started is harmless.
            if (mediaPlayer != null) mediaPlayer.reset();

            resetImageView();

        } catch (Exception e) {
            // resetImageView runs on both paths, so the button image is restored even if reset()
            // throws.
            resetImageView();
            new ErrorLogger().logError(this, "RingtonesCard", "stop_audio", e.getMessage(), 0, true, cardId);
        }
    }

    private boolean loadUserFromJson(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                JSONArray jArray = new JSONArray(json);
                // As with the favorite record, only element 0 is used. An empty array ends in the
                // catch and returns false.
                JSONObject jObject = jArray.getJSONObject(0);

                currentUser = authorizations.getUserFromJson(jObject);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_userjsonarray", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private void updateCacheComment(String json) {
        try {

            if ((json != null) && (!json.isEmpty())) {
                // Only a non-empty response is written, so an empty reply never overwrites
                // comments that are already cached.
                TimestampedPreferences commentCache2 = cacheStore.getCommentPrefs();

                // The preferences store may be null, and the write is then skipped silently.
                if (commentCache2 != null)
                    commentCache2.putString(getResources().getString(R.string.sharedpreferences_commentringtones_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "update_cachecomment", e.getMessage(), 1, false, cardId);
        }
    }

    public void copyLink() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // No separator is inserted between the URL resource and the ringtone type, so
                    // the resource text supplies any slash.
                    String link = "https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getType();
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), link);
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(cardId)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_linkringtones", e.getMessage(), 2, true, cardId);
        }
    }

    public void loadMoreComments() {
        try {

            // A load starts only when neither the paging state nor commentCache3 is refreshing. It
            // also needs the serverurl_refresh interval to have elapsed, or an edit or blocked
            // timestamp newer than the last paging refresh, so a change elsewhere bypasses the
            // interval.
            if ((!commentPaging.getRefreshState().isRefreshing()) && (!commentCache3.isRefreshing()) && ((System.currentTimeMillis() - commentPaging.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || (commentCache.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (commentStore.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (cacheTimes.getLastEditRefresh() > commentPaging.getRefreshState().getLastRefresh()) || (cacheTimes.getLastBlockedRefresh() > commentPaging.getRefreshState().getLastRefresh()))) {
                // While a page is loading or has failed, no thread is started and only the loading
                // flag is cleared.
                if ((!commentPaging.isLoading()) && (!commentPaging.isFailed())) {
                    // The previous thread references are handed to ThreadHelper with their
                    // handlers and states before a new paging thread replaces
                    // commentRefreshThread.
                    ThreadHelper.startThread(this, commentsLoadThread, commentLoadHandler, commentCache3);
                    ThreadHelper.startThread(this, commentRefreshThread, loadMoreCommentsHandler, commentPaging.getRefreshState());
                    commentRefreshThread = new Thread(loadMoreCommentsTask);
                    commentRefreshThread.start();
                } else {
                    commentPaging.setLoading(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "loadmore_comment", e.getMessage(), 0, true, cardId);
        }
    }

    public void copyCommentText(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), comment.getText());
                clipboard.setPrimaryClip(clip);

                if (BinaryUtility.isZeroOrOne(cardId)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_textcomment", e.getMessage(), 2, true, cardId);
        }
    }

    public void copyRingtoneText() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), ringtone.getLanguage());
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(cardId)) Toast.makeText(RingtonesCard.this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "copy_textringtones", e.getMessage(), 2, true, cardId);
        }
    }

    public void openIntent() {
        try {

            if (pendingIntent != null) {
                // The transition bundle is used only when the options exist and produce a non-null
                // bundle. Otherwise the intent is started plainly.
                if ((transitionOptions != null) && (transitionOptions.toBundle() != null)) {
                    startActivity(pendingIntent, transitionOptions.toBundle());
                } else {
                    startActivity(pendingIntent);
                }

                if (!adManager.isPremium()) {
                    // Ad counters are updated only for non-premium users and only after
                    // startActivity returns. If the launch throws, they are left unchanged.
                    adController.setSkipNext(false);
                    interstitialAd.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "open_intent", e.getMessage(), 2, true, cardId);
        }
    }

    public void editRingtone() {
        try {

            if (ringtoneValidator.isValid(ringtone)) {
                Bundle ringtoneBundle = ringtoneValidator.toBundle(ringtone);
                // The current user is merged into the ringtone bundle, so the upload screen
                // receives both in one set of extras.
                Bundle ringtoneUserBundle = authorizations.putUserBundle(currentUser, ringtoneBundle, true);

                Intent intent = new Intent(RingtonesCard.this, RingtonesUploadActivity.class);
                intent.putExtras(ringtoneUserBundle);
                // The flag is set before startActivity, so it is already true when this activity
                // is paused.
                editRequested = true;

                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "edit_ringtones", e.getMessage(), 2, true, cardId);
        }
    }

    public void showApproveDialog() {
        try {

            if (BinaryUtility.isZeroOrOne(cardId)) {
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

                        // approveRingtone runs before dismiss. If it throws, the dialog stays open
                        // and the error is logged.
                        approveRingtone();

                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "initialize_approveringtones", e.getMessage(), 2, true, cardId);
        }
    }

}

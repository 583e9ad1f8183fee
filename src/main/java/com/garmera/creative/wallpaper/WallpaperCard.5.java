package com.garmera.creative.wallpaper;

import ads.InterstitialRewardedCounter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import colorizer.Colorizer;
import colorizer.TextColorizer;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;
import compat.DrawableUtil;
import core.ActivityStatus;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import core.LoadingDialog;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperUtility;
import app.homescreen.HomescreenRefresh;
import app.http.RequestService;
import java.io.File;
import java.util.ArrayList;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import request.RequestBuilder;
import request.RequestCache;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import threads.RefreshState;
import threads.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallpaper detail screen. Each loadX(String) parser returns true only when it stored a value, and
 * each updateXLayout method clears the swipe-refresh spinner before redrawing from the wallpaper's
 * current fields.
 */
public class WallpaperCard extends AppCompatActivity {

    public Intent intent;
    private Uri wallpaperUri;

    private String commentsFilter;
    public SignInManager session;
    private String lastSignInId;

    private RequestService httpClient;
    private InterstitialRewardedCounter adState;

    public SettingsPreferences adManager;

    public WallpaperUtility wallpaperValidator;
    public Wallpaper wallpaper;
    private boolean imageLoaded;
    private boolean cardReady;

    private boolean commentPosted;

    /**
     * The value 2 makes deleteSharedExternalWallpaper remove the shared file and content entry.
     */
    private int shareMode;

    private RefreshState refreshState;

    private RequestCache cacheStore;
    private RequestBuilder cardSource;

    public UserUtility userProvider;
    private User likeUser;

    public int wallpaperId;

    private MultiAutoCompleteTextView commentInput;
    private ImageButton favoriteButton;
    private ImageButton likeButton;

    private SwipeRefreshLayout swipeRefresh;
    public Colorizer colorizer;
    private TextColorizer commentColorizer;

    private WallpaperCounter downloadRestriction;
    private TextView countView;
    private TextView descriptionView;
    private LoadingDialog progressDialog;
    private HomescreenRefresh commentDataStore;
    private RefreshState commentRefreshState;
    private String commentsCursor;
    private Thread downloadThread;
    private Thread shareThread;
    private Thread favoriteThread;
    private Thread approveThread;
    private NotificationUtility dialogBuilder;
    private WallpaperCardCache preferences;

    /**
     * A signed-out session is recorded as "", which checkLastSignIn compares against in the same
     * way.
     */
    private void loadLastSignInId() {
        try {
            lastSignInId = session.isSignedIn() ? session.getId() : "";
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "set_lastsigninid", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * An empty JSON array makes getJSONObject(0) throw; that is logged and false is returned,
     * leaving likeUser unchanged.
     */
    private boolean loadLikeFromJson(String output) {
        try {
            if (output!=null && !output.isEmpty()) {
                JSONArray dataArray = new JSONArray(output);
                JSONObject dataObj = dataArray.getJSONObject(0);
                likeUser = userProvider.getUserFromJson(dataObj);
                return true;
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikesinglejsonarray", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Does nothing for a null uri or an empty commentsCursor, which also becomes the notification
     * title.
     */
    private void showDownloadNotification(Uri uri) {
        if (uri!=null) {
            try {
                if (commentsCursor!=null && !commentsCursor.isEmpty()) {

                    // The system notification needs both the notification permission and the
                    // download/save setting. The toast below is shown regardless of these.
                    if (PermissionUtility.canPostNotifications(this) && adManager.getNotificationDownloadSave()) {

                        String title = commentsCursor;

                        NotificationData notification = new NotificationData();
                        notification.setTitle(title);
                        notification.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.wallpaper) + ")");
                        notification.setLargeIcon(null);
                        notification.setWhen(System.currentTimeMillis());
                        notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent intent = new Intent();
                        // The viewer opened from the notification needs read access to the content
                        // uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/*");
                        notification.setContentIntent(intent);

                        notification.setShowActions(false);

                        // The cast keeps only the low 32 bits of the time, so the id can be
                        // negative. Downloads in different milliseconds get separate
                        // notifications, while all share one summary id.
                        notification.setNotificationId((int) System.currentTimeMillis());
                        notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                        dialogBuilder.showNotification(notification, uri);
                    }

                    if (ActivityStatus.isRunning(wallpaperId)) {
                        Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception exception) {
                new ErrorLogger().logError(this, "WallpaperCard", "show_downloadwallpapernotification", exception.getMessage(), 2, false, wallpaperId);
            }
        }
    }

    /**
     * The progress dialog appears only while this wallpaper's screen is reported running. The work
     * itself runs on approveThread.
     */
    private void approveWallpaper() {
        try {

            if (ActivityStatus.isRunning(wallpaperId)) {
                progressDialog.show();
            }

            // stop any previous approve thread before starting a new one
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);

            // A new Thread is created on every call because a finished Thread cannot be restarted.
            approveThread = new Thread(approveRunnable);

            approveThread.start();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "approve_wallpaper", exception.getMessage(), 2, true, wallpaperId);
        }
    }

    /**
     * The like count is kept through setMinViewCount, the same field updateLikesLayout shows. A
     * non-success response or a non-numeric body leaves it unchanged and returns false.
     */
    private boolean loadLikesCount(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) &&  output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setMinViewCount(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikesint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Like the other dialogs here, it is shown only while ActivityStatus reports this wallpaperId
     * as running, and its theme follows the dark-mode setting.
     */
    private void showDuplicateCommentDialog() {
        try {

            if (ActivityStatus.isRunning(wallpaperId)) {

                AlertDialog.Builder builder;
                if (adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.duplicatecommenterror_title));
                builder.setMessage(getResources().getString(R.string.duplicatecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_duplicatecommenterrordialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Checks run in order: sign-in, wallpaper validity and type, non-empty trimmed text, allowed
     * characters, then duplicate mentions or followings. Only text passing all of them reaches
     * insertComment.
     */
    private void checkInsertComment() {
        try {
            if (session.isSignedIn()) {
                // An invalid wallpaper, or one of another type, silently ignores the request.
                if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isUserOrGarmeraType()) {
                    String text = commentInput.getText().toString().trim();
                    // Whitespace-only input counts as empty because of the trim above.
                    if (text.isEmpty()) {
                        commentInput.requestFocus();
                        if (ActivityStatus.isRunning(wallpaperId)) {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (TextUtility.checkValidText(this, text, true, false, false, false)) {

                            ArrayList<String> mentionArray = colorizer.getMentionList(commentColorizer);
                            ArrayList<String> followingArray = colorizer.getFollowingList(commentColorizer);
                            boolean mentionDuplicate = colorizer.hasDuplicateMentions(mentionArray);
                            boolean followingDuplicate = colorizer.hasDuplicateFollowings(followingArray);
                            // A repeated mention or repeated following blocks posting, and focus
                            // returns to the input.
                            if (mentionDuplicate || followingDuplicate) {
                                commentInput.requestFocus();
                                if (ActivityStatus.isRunning(wallpaperId)) {
                                    Toast.makeText(WallpaperCard.this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                insertComment();
                            }

                        } else {
                            commentInput.requestFocus();
                            if (ActivityStatus.isRunning(wallpaperId)) {
                                Toast.makeText(WallpaperCard.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                // A signed-out user is sent to sign-in. The typed text stays in the input.
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_insertcomment", exception.getMessage(), 2, true, wallpaperId);
        }
    }

    private void updateLikesLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                String text;
                // The singular label applies only to exactly 1. Zero and larger counts use the
                // plural, e.g. 0 likes or 1.2K likes, depending on ThousandsFormatter.
                if (wallpaper.getMinViewCount() == 1) {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getMinViewCount()) + " " + getResources().getString(R.string.like);
                } else {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getMinViewCount()) + " " + getResources().getString(R.string.likes);
                }

                descriptionView.setText(text);
            }

            // The like button icon is refreshed together with the count, even when the wallpaper
            // is invalid.
            updateUserLikeLayout();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlikeslayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    private void showSetDownloadDisabledDialog() {
        try {
            if (ActivityStatus.isRunning(wallpaperId)) {

                AlertDialog.Builder builder;
                if (adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.setdownloaddisabled_title));
                builder.setMessage(getResources().getString(R.string.setdownloaddisabled_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperdisableddialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Flags are reset first, so a reused activity does not keep the image, card or comment state
     * of the previous wallpaper.
     */
    final void checkIntent(Intent modityIntent) {
        try {
            cardReady = false;
            commentPosted = false;
            imageLoaded = false;
            // The passed intent takes priority; deep links and bundle extras are read from
            // getIntent() only when it has no "id" extra.
            if (modityIntent != null && modityIntent.getStringExtra("id")!=null) {

                wallpaper = wallpaperValidator.wallpaperFromIntent(modityIntent);

                favoriteThread = null;

                refreshState = new RefreshState();
                // A missing "refresh" extra gives 0L.
                refreshState.setLastRefresh(modityIntent.getLongExtra("refresh", 0L));

                cardSource = cacheStore.fromIntent(modityIntent);

            } else {

                String prefix = "";
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // The alternative card URL is rewritten to the main one, so the single
                    // contains() check below accepts links from either form.
                    prefix = uri.toString().replace(getResources().getString(R.string.serverurl_cardwallpaper_alternative), getResources().getString(R.string.serverurl_cardwallpaper));
                }

                if (prefix.contains(getResources().getString(R.string.serverurl_cardwallpaper))) {

                    // opened from a link: the wallpaper id follows "?id="
                    wallpaper = new Wallpaper(this);
                    // Example: a link ending in "?id=42" yields "42", stored through setType.
                    // lastIndexOf means only the final "?id=" counts.
                    wallpaper.setType(prefix.substring(prefix.lastIndexOf("?id=") + 4));

                    favoriteThread = null;

                    refreshState = new RefreshState();

                    cardSource = null;

                } else if (prefix.contains(getResources().getString(R.string.serverurl_cardgeneric))) {

                    // A generic card link has no wallpaper for this screen, so it returns to home.
                    FinishUtility.finishToHome(this);

                } else {

                    Bundle extra = getIntent().getExtras();
                    if (extra!=null && extra.getString("id")!=null) {

                        wallpaper = wallpaperValidator.wallpaperFromBundle(extra);

                        favoriteThread = null;

                        refreshState = new RefreshState();
                        refreshState.setLastRefresh(extra.getLong("refresh"));

                        // The "scrollcomment" extra is stored in commentPosted; it is false when
                        // absent.
                        commentPosted = extra.getBoolean("scrollcomment");

                        cardSource = cacheStore.fromBundle(extra);

                        long notificationId = extra.getLong("notificationid");
                        // Opening from a notification marks that notification as read.
                        dialogBuilder.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));

                    } else {

                        // No usable id in the intent, link or extras, so the user is told and the
                        // screen returns to home.
                        if (ActivityStatus.isRunning(wallpaperId)) {
                            Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }
                        FinishUtility.finishToHome(this);

                    }
                }
            }

            initializeWallpaper();

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_intent", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * The result is stored through setLikedInt, which updateFavoriteLayout reads back through
     * isLiked().
     */
    private boolean loadUserFavorite(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setLikedInt(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserfavoriteint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    private void showSetDownloadDuplicateDialog() {
        try {
            if (ActivityStatus.isRunning(wallpaperId)) {

                AlertDialog.Builder builder;
                if (adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                builder.setMessage(getResources().getString(R.string.setdownloadduplicate_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperduplicatedialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Returns false when the signed-in account differs from the one recorded at load, after
     * reloading everything for the new account. Returns true when unchanged, and also when an
     * exception is logged.
     */
    private boolean checkLastSignIn(boolean scrollComment) {
        try {
            String signInId = session.isSignedIn() ? session.getId() : "";
            if (!lastSignInId.equals(signInId)) {

                // Threads are stopped before reloading so results fetched for the previous account
                // cannot land in the reinitialised state.
                destroyThreads();

                // The recorded id is refreshed before initializeWallpaper, so the next check
                // compares against the new account and the reload is not repeated.
                loadLastSignInId();

                initializeWallpaper();

                resumeThreads(scrollComment);

                return false;

            } else {
                return true;
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "check_lastsigninid", exception.getMessage(), 0, true, wallpaperId);
        }
        return true;
    }

    /**
     * An invalid wallpaper shows the unselected icon, the same as not liked.
     */
    private void updateFavoriteLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            Drawable drawable;

            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isLiked()) {
                drawable = DrawableUtil.getDrawable(this, R.drawable.favorite_select);
            } else {
                drawable = DrawableUtil.getDrawable(this, R.drawable.favorite);
            }

            favoriteButton.setImageDrawable(drawable);

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserfavoritelayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * isCounter chooses between the download-counter limit text and the premium text. Both
     * variants offer the purchase screen and a cancel button.
     */
    private void showSetDownloadLimitDialog(boolean isCounter) {
        try {
            if (ActivityStatus.isRunning(wallpaperId)) {

                AlertDialog.Builder builder;
                if (adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                if (isCounter) {
                    builder.setTitle(getResources().getString(R.string.wallpapercounterlimit_title));
                    builder.setMessage(getResources().getString(R.string.wallpapercounterlimit_message));
                } else {
                    builder.setTitle(getResources().getString(R.string.premium));
                    builder.setMessage(getResources().getString(R.string.purchase_limit));
                }
                builder.setPositiveButton(getResources().getString(R.string.purchase), (dialog, which) -> {
                    try {
                        Intent intent = new Intent(WallpaperCard.this, InAppBillingActivity.class);
                        startActivity(intent);
                        // The billing screen is started before the dialog is dismissed.
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_setdownloadwallpaperkubixlimitdialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * The result is stored through setReportedInt, which updateUserLikeLayout reads back through
     * isReported() to pick the like icon.
     */
    private boolean loadUserLike(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                if (httpClient.isSuccessCode(output)) {
                    wallpaper.setReportedInt(Integer.parseInt(output));
                    return true;
                }

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserlikeint", exception.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    private void showTraceCommentErrorDialog() {
        try {
            if (ActivityStatus.isRunning(wallpaperId)) {

                AlertDialog.Builder builder;
                if (adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(WallpaperCard.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.tracecommenterror_title));
                builder.setMessage(getResources().getString(R.string.tracecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", exception.getMessage(), 2, true, wallpaperId);
                    }
                });
                builder.show();

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "show_tracecommenterrordialog", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    private void updateUserLikeLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            Drawable drawable;

            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.isReported()) {
                drawable = DrawableUtil.getDrawable(this, R.drawable.likes_select);
            } else {
                drawable = DrawableUtil.getDrawable(this, R.drawable.likes);
            }

            likeButton.setImageDrawable(drawable);

        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserlikelayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Unlike the other parsers, this one does not check isSuccessCode. Any number above the
     * booleantype_false resource counts as true, and non-numeric output is logged and ignored.
     */
    private void loadUserView(String output) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && output!=null && !output.isEmpty()) {

                wallpaper.setFavorite(Integer.parseInt(output) > getResources().getInteger(R.integer.booleantype_false));

            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperuserviewint", exception.getMessage(), 1, false, wallpaperId);
        }
    }

    /**
     * Empty output is not cached, so any earlier cached comment value stays. A null preferences
     * store skips the write.
     */
    private void updateCacheComment(String output) {
        try {
            if (output!=null && !output.isEmpty()) {
                TimestampedPreferences prefs = preferences.getCommentPrefs();
                if (prefs != null) {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_commentwallpaper_key), output);
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachecomment", exception.getMessage(), 1, false, wallpaperId);
        }
    }

    /**
     * Only shareMode 2 removes the shared copy, both the content Uri and the file path. Any other
     * mode just forgets the references, leaving the files in place.
     */
    private void deleteSharedExternalWallpaper() {
        try {
            if (wallpaperUri!=null) {
                if (shareMode == 2) {
                    getContentResolver().delete(wallpaperUri, null, null);
                }
                wallpaperUri = null;
            }
            if (commentsFilter!=null && !commentsFilter.isEmpty()) {
                if (shareMode == 2) {
                    File file = new File(commentsFilter);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The scan runs after the delete so the media index drops the removed file. It
                    // also runs when the file was already gone.
                    MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                }
                // Clearing the path makes a second call a no-op.
                commentsFilter = "";
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "delete_shareexternalwallpaper", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    private void updateViewsLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {

                String text;
                // Same singular/plural rule as the likes label, applied to the view count.
                if (wallpaper.getViewCount() == 1) {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getViewCount()) + " " + getResources().getString(R.string.view);
                } else {
                    text = ThousandsFormatter.formatThousands(this, wallpaper.getViewCount()) + " " + getResources().getString(R.string.views);
                }

                countView.setText(text);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperviewslayout", exception.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * What is cached is getUserCount() as a string, under the insert/remove user-favorite key.
     * Nothing is written for an invalid wallpaper or a null store.
     */
    private void updateCacheUserFavorite() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                TimestampedPreferences prefs = preferences.getCardPrefs();
                if (prefs != null) {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_wallpapercardinsertremoveuserfavorite_key), String.valueOf(wallpaper.getUserCount()));
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cacheinsertremovewallpaperuserfavorite", exception.getMessage(), 1, false, wallpaperId);
        }
    }

}

package com.garmera.creative.homescreen;

import ads.InterstitialRewardedCounter;
import analytics.AnalyticsHelper;
import app.analytics.RequestBuilder;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.graphics.DrawableUtil;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCardHelper;
import app.homescreen.HomescreenUtility;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import app.text.Colorizer;
import app.text.TextColorizer;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomescreenCard extends AppCompatActivity {

    public int homescreenId;
    public User authorization;
    public UserUtility avatarStore;
    public HomescreenCard2 homescreen;
    public SignInManager session;
    public HomescreenUtility cardFactory;
    public SettingsPreferences settings;
    public Colorizer colorPalette;
    private AnalyticsHelper cardInfo2;
    private Thread cardThread;
    private boolean loadFailed;
    private boolean loaded;
    private RefreshState homescreenCache;
    private RequestBuilder cardAdapterStore;
    private MultiAutoCompleteTextView commentInput;
    private TextColorizer commentStore;
    private Wallpaper approvedWallpaper;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextColorizer imageCache;
    private TextView countView;
    private Thread loadThread;
    private InterstitialRewardedCounter adPolicy;
    private RefreshState backupCache;
    private ProgressDialog adManager;
    private Thread refreshThread;
    private RefreshState refreshTask;
    private Thread contentThread;
    private NotificationUtility cardRenderer;
    private Thread likeThread;
    private Uri shareUri;
    private String pendingLabel;
    private Thread approveHomescreenThread;
    private Thread pollThread;
    private Thread avatarThread;
    private RefreshState userCache;
    private Thread commentsThread;
    private Thread approveWallpaperThread;
    private Thread progressThread;
    private Thread pendingCommentThread;
    private Thread commentLoadThread;
    private RefreshState commentCache;
    private String lastSigninId;
    private boolean openedFromShare;
    private WallpaperUtility wallpaperValidator;
    private WallpaperCardCache cacheHelper;
    private IntentCounter homescreenSettings;
    private HomescreenCardCache cacheStore;
    private HomescreenCardHelper cardHelper;
    private String downloadPath;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton likeButton;
    private TextView likesText;
    private RefreshState favoriteTask;
    private Thread favoriteThread;
    private RefreshState favoriteActionTask;
    private Thread commentsFetchThread;
    private RefreshState commentsRequest2;
    private RefreshState insertLikeTask;
    private Thread favoriteActionThread;
    private RefreshState cardCache;
    private Thread likeSingleThread;
    private RefreshState likeCountTask;
    private Thread commentsThread2;
    private RefreshState commentsCache;
    private Thread commentMoreThread;
    private LoadMoreState commentLoaderState;
    private Thread insertCommentThread;
    private RefreshState insertCommentLock;

    // confirm dialog for downloading the launcher backup → initializeDownloadLauncher()
    private void showDownloadLauncherBackupDialog() {
        try {
            // The dialog is shown only when homescreenId passes isZeroOrOne; otherwise the call
            // does nothing.
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.o(getResources().getString(R.string.downloadlauncherbackuphomescreen_title));
                dialogBuilder.h(getResources().getString(R.string.downloadlauncherbackuphomescreen_message));
                // Each click handler has its own try block because it runs later, after this
                // method's try block has already exited.
                dialogBuilder.l(getResources().getString(R.string.download), (dialog, which) -> {
                    try {
                        initializeDownloadLauncher();

                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.i(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_downloadlauncherbackuphomescreendialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // approve a pending homescreen → approveHomescreenRunnable in background
    private void approveHomescreen() {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                // The progress dialog is shown only when homescreenId passes isZeroOrOne. The
                // approve thread starts either way.
                adManager.show();
            }

            // Any earlier approve thread is stopped before a new one starts, so at most one runs
            // at a time.
            ThreadHelper.stopThread(this, approveHomescreenThread, approveHomescreenHandler, null);

            approveHomescreenThread = new Thread(approveHomescreenRunnable);
            approveHomescreenThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "approve_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    // apply the count returned after inserting or removing a favourite
    private void applyFavoriteId(String jsonArrayString) {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                    // A null or empty string leaves the count unchanged. A non-numeric string
                    // throws NumberFormatException, which is logged here.
                    homescreen.setCommentCount(Integer.parseInt(jsonArrayString));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserfavoriteint", e.getMessage(), 1, false, homescreenId);
        }
    }

    // notify the user about the successful download; download success toast
    private void showDownloadNotification(Uri uriFile) {
        try {
            // Nothing happens without a Uri and a non-empty downloadPath. The notification also
            // needs the permission and the download setting.
            if (uriFile != null && downloadPath != null && !downloadPath.isEmpty()) {
                if (PermissionUtility.canPostNotifications(this)) {
                    if (settings.getNotificationDownloadSave()) {
                        NotificationData notificationData = new NotificationData();

                        notificationData.setTitle(downloadPath);
                        notificationData.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.launcherbackup) + ")");
                        notificationData.setLargeIcon(null);
                        notificationData.setWhen(System.currentTimeMillis());
                        notificationData.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notificationData.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notificationData.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent intent = new Intent();

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uriFile, "*/*");
                        notificationData.setContentIntent(intent);

                        notificationData.setShowActions(false);

                        // The id comes from the current time cast to int, keeping the low 32 bits.
                        // Downloads in different milliseconds get separate notifications instead
                        // of replacing each other, grouped under the shared summary id.
                        notificationData.setNotificationId((int) System.currentTimeMillis());
                        notificationData.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                        cardRenderer.showNotification(notificationData, null);
                    }
                }

                // The toast does not depend on the notification permission or setting.
                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_downloadlauncherbackuphomescreennotification", e.getMessage(), 2, false, homescreenId);
        }
    }

    // approve a pending wallpaper → approveWallpaperRunnable in background
    private void approveWallpaper() {
        try {
            // A fresh TextView and TextColorizer are built on every call. The category is copied
            // only for a valid wallpaper with a non-empty category; otherwise the view stays
            // empty.
            countView = new TextView(this);
            imageCache = new TextColorizer(this, countView, false, true, false, null);

            if (wallpaperValidator.isValidWallpaper(approvedWallpaper)) {
                if (approvedWallpaper.getCategory() != null) {
                    if (!approvedWallpaper.getCategory().isEmpty()) {
                        countView.setText(approvedWallpaper.getCategory());
                    }
                }
            }

            // Any earlier approve thread is stopped before a new one starts, so at most one runs
            // at a time.
            ThreadHelper.stopThread(this, approveWallpaperThread, approveWallpaperHandler, null);

            approveWallpaperThread = new Thread(approveWallpaperRunnable);
            approveWallpaperThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "approve_wallpaperhomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    // "like" button → insertLikeRunnable or removeLikeRunnable in background (based on isFlagged)
    private void insertRemoveLike() {
        try {
            if (session.isSignedIn()) {

                Drawable likeDrawable;
                int likeCount = 0;

                if (cardFactory.isValid(homescreen)) {
                    if (homescreen.isApproved()) {
                        // Non-admins at or above favoritelike_limit only get a toast and no
                        // request is started.
                        if (homescreen.getFavoriteCount() >= getResources().getInteger(R.integer.favoritelike_limit) && !session.isAdmin()) {
                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!insertLikeTask.isRunning()) {
                            ArrayList<Handler> handlerList = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));
                            RefreshState refreshTaskList = insertLikeTask;

                            // Both handlers are passed because the running thread may be either
                            // the insert or the remove runnable.
                            ThreadHelper.stopThreads(this, likeThread, handlerList, refreshTaskList);

                            // The button and count change before the request runs. A flagged card
                            // is un-liked through removeLikeRunnable, an unflagged one is liked
                            // through insertLikeRunnable.
                            if (homescreen.isFlagged()) {
                                likeDrawable = DrawableUtil.getDrawable(this, R.drawable.likes);
                                likeCount = homescreen.getMinCount() - 1;

                                // Clamped so the shown count never drops below 0: a minCount of 0
                                // gives -1, which is shown as 0.
                                if (likeCount < 0) {
                                    likeCount = 0;
                                }

                                likeThread = new Thread(removeLikeRunnable);
                            } else {
                                likeDrawable = DrawableUtil.getDrawable(this, R.drawable.likes_select);
                                likeCount = homescreen.getMinCount() + 1;
                                likeThread = new Thread(insertLikeRunnable);
                            }

                            likeButton.setImageDrawable(likeDrawable);
                            // Singular only for exactly 1: 1 shows "1 like", while 0 or 2 show
                            // "likes".
                            likesText.setText(likeCount == 1 ? (ThousandsFormatter.formatThousands(this, likeCount) + " " + getResources().getString(R.string.like)) : (ThousandsFormatter.formatThousands(this, likeCount) + " " + getResources().getString(R.string.likes)));

                            likeThread.start();
                        } else {
                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                // A signed-out tap opens sign-in instead of liking.
                Intent intent;
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserlike", e.getMessage(), 2, true, homescreenId);
        }
    }

    // duplicate comment error dialog
    private void showDuplicateCommentDialog() {
        try {
            // The dialog is shown only when homescreenId passes isZeroOrOne.
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.o(getResources().getString(R.string.duplicatecommenterror_title));
                dialogBuilder.h(getResources().getString(R.string.duplicatecommenterror_message));
                dialogBuilder.l(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_duplicatecommenterrordialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // validate the comment text and its mentions before insertComment()
    private void checkInsertComment() {
        try {
            // A signed-out user is sent to sign-in before any validation.
            if (session.isSignedIn()) {
                if (cardFactory.isValid(homescreen)) {
                    if (homescreen.isApproved()) {
                        // The text is trimmed, so whitespace-only input counts as empty and is
                        // refused.
                        String text = commentInput.getText().toString().trim();

                        if (text.isEmpty()) {
                            commentInput.requestFocus();

                            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                Toast.makeText(this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (TextUtility.checkValidText(this, text, true, false, false, false)) {
                                // Mentions and tags are read from commentStore, not from the
                                // trimmed text.
                                ArrayList<String> mentionsStore = colorPalette.findMentions(commentStore);
                                ArrayList<String> hashtagsStore = colorPalette.findTags(commentStore);
                                boolean isMentionDuplicate = colorPalette.hasDuplicateMentions(mentionsStore);
                                boolean isHashtagDuplicate = colorPalette.hasDuplicateTags(hashtagsStore);

                                // Any repeated mention or tag blocks the insert and returns focus
                                // to the input.
                                if (!isMentionDuplicate && !isHashtagDuplicate) {
                                    insertComment();
                                } else {
                                    commentInput.requestFocus();

                                    if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                        Toast.makeText(this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                commentInput.requestFocus();

                                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                                    Toast.makeText(this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else {
                Intent intent;
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_insertcomment", e.getMessage(), 2, true, homescreenId);
        }
    }

    // apply the count returned after inserting or removing a like
    private void applyLikeId(String jsonArrayString) {
        try {
            if (cardFactory.isValid(homescreen)) {
                if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                    // A null or empty string leaves the count unchanged. A non-numeric string
                    // throws NumberFormatException, which is logged here.
                    homescreen.setFavoriteCount(Integer.parseInt(jsonArrayString));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserlikeint", e.getMessage(), 1, false, homescreenId);
        }
    }

    // trace comment error dialog
    private void showTraceCommentDialog() {
        try {
            // The dialog is shown only when homescreenId passes isZeroOrOne.
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;

                if (settings.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                dialogBuilder.o(getResources().getString(R.string.tracecommenterror_title));
                dialogBuilder.h(getResources().getString(R.string.tracecommenterror_message));
                dialogBuilder.l(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                dialogBuilder.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "show_tracecommenterrordialog", e.getMessage(), 0, true, homescreenId);
        }
    }

    // read the homescreen from the intent, a deep link or the extras, then load the card
    final void checkIntent(Intent intent) {
        try {
            // All three flags are reset before the source is read, so a reused activity does not
            // keep the previous card's state.
            loadFailed = false;

            loaded = false;

            openedFromShare = false;

            // Sources are tried in order: the passed intent's "id" extra, then the activity's deep
            // link, then the activity's extras bundle.
            if (intent != null && intent.getStringExtra("id") != null) {
                homescreen = cardFactory.fromIntent(intent);
                cardThread = null;
                homescreenCache = new RefreshState();
                // A missing "refresh" extra gives 0.
                homescreenCache.setRefreshTime(intent.getLongExtra("refresh", 0));
                cardAdapterStore = cardInfo2.requestFromIntent(intent);
            } else {
                Uri data = getIntent().getData();
                String url = "";

                if (data != null) {
                    // The alternative server host is rewritten to the main one first, so the
                    // single contains() check below accepts links from either host. With no data
                    // the url stays "", matches neither check and falls through to the extras.
                    url = data.toString().replace(getResources().getString(R.string.serverurl_cardhomescreen_alternative), getResources().getString(R.string.serverurl_cardhomescreen));
                }

                if (url.contains(getResources().getString(R.string.serverurl_cardhomescreen))) {
                    homescreen = new HomescreenCard2(this);
                    // Everything after the last "?id=" becomes the status, so a link ending in
                    // "?id=abc" gives the status "abc".
                    homescreen.setStatus(url.substring(url.lastIndexOf("?id=") + 4));
                    cardThread = null;
                    homescreenCache = new RefreshState();
                    cardAdapterStore = null;
                } else if (url.contains(getResources().getString(R.string.serverurl_cardgeneric))) {
                    FinishUtility.finishToHome(this);
                } else {
                    Bundle bundle = getIntent().getExtras();

                    if (bundle != null && bundle.getString("id") != null) {
                        homescreen = cardFactory.fromBundle(bundle);
                        cardThread = null;
                        homescreenCache = new RefreshState();
                        homescreenCache.setRefreshTime(bundle.getLong("refresh"));
                        // The "scrollcomment" flag is stored in loaded; a missing key gives false.
                        loaded = bundle.getBoolean("scrollcomment");
                        cardAdapterStore = cardInfo2.requestFromBundle(bundle);
                        // Marks the notification that opened the card as read; without a
                        // "notificationid" extra, getLong returns 0.
                        cardRenderer.updateStatusNotification(bundle.getLong("notificationid"), getResources().getInteger(R.integer.notificationstatus_readed));
                    } else {
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(this);
                    }
                }
            }

            // loadCard() runs after every branch, including the ones that already called
            // finishToHome.
            loadCard();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_intent", e.getMessage(), 0, true, homescreenId);
        }
    }

    // verify the session id; on change → destroyThreads + setLastSigninId + loadCard + resumeThreads
    private boolean checkLastSignInId(boolean flagThreadsResume) {
        try {
            String signinId = "";

            if (session.isSignedIn()) {
                signinId = session.getId();
            }

            // A signed-out session counts as the id "", so signing in or out always counts as a
            // change. lastSigninId must be non-null here.
            if (lastSigninId.equals(signinId)) {
                return true;
            } else {
                // The order matters: old-session threads stop before the new id is stored and the
                // card reloads, so no result started under the old session reaches the reloaded
                // card.
                destroyThreads();
                setLastSigninId();
                loadCard();
                resumeThreads(flagThreadsResume);
                // false tells the caller the card was already reloaded. An exception returns true,
                // so the caller carries on as if nothing changed.
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "check_lastsigninid", e.getMessage(), 0, true, homescreenId);
            return true;
        }
    }

    // update the cache for the homescreen comment
    private void updateCacheComment(String comment) {
        try {
            // A null or empty comment is not cached. Nothing is written either when
            // getCommentPrefs returns null.
            if (comment != null && !comment.isEmpty()) {
                TimestampedPreferences preferences = cacheStore.getCommentPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_commenthomescreen_key), comment);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachecomment", e.getMessage(), 1, false, homescreenId);
        }
    }

    // update the cache for the homescreen DOWNLOADLAUNCHERBACKUP
    private void updateCacheDownloadLauncherBackup() {
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencarddownloadlauncherbackup_key), String.valueOf(homescreen.getViewCount()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachedownloadlauncherbackuphomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // write the homescreen to the cache
    final void updateCacheHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                // Stamped with the current time, and written only for a valid homescreen.
                cacheStore.updateCache(homescreen, System.currentTimeMillis(), false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // parse the user from the first element of a JSON array
    private boolean initializeUserJsonArray(String jsonObjectString) {
        try {
            if (jsonObjectString != null && !jsonObjectString.isEmpty()) {
                JSONArray userArrayJSON = new JSONArray(jsonObjectString);
                // Only the first element is read. An empty array throws, which is logged, and the
                // method returns false.
                JSONObject user = userArrayJSON.getJSONObject(0);
                authorization = avatarStore.getUserFromJson(user);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_userjsonarray", e.getMessage(), 1, false, homescreenId);
        }

        // false for null, empty or unparsable input. authorization then keeps its previous value.
        return false;
    }

    // update the cache for the homescreen JSON
    private void updateCacheHomescreenCard(String json) {
        try {
            // A null or empty JSON string is not cached. Nothing is written either when
            // getCardPrefs returns null.
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencard_key), json);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreen", e.getMessage(), 1, false, homescreenId);
        }
    }

    // release share files: delete the MediaStore entry + the shared file
    private void deleteShareExternal() {
        try {
            if (shareUri != null) {
                getContentResolver().delete(shareUri, null, null);
                // Nulled after the delete so a second call does not delete again.
                shareUri = null;
            }

            if (pendingLabel != null && !pendingLabel.isEmpty()) {
                File file = new File(pendingLabel);

                if (file.exists()) {
                    file.delete();
                }

                // The scan runs even when the file was already gone, so the media index is
                // refreshed for that path either way.
                MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                // Reset to "" so a repeated call skips this block.
                pendingLabel = "";
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "delete_shareexternalhomescreen", e.getMessage(), 0, true, homescreenId);
        }
    }

    // show the author's avatar and name
    private void initializeUserLayout() {
        try {
            // The refresh spinner stops on both branches.
            refreshLayout.setRefreshing(false);

            if (avatarStore.hasId(authorization)) {
                avatarStore.loadPhoto(authorization, avatarView);
                userNameView.setText(avatarStore.getPublicNickname(authorization));
            } else {
                // Without an author id, a placeholder image and an empty name are shown, so a
                // previous author's details do not remain.
                avatarView.setImageResource(R.drawable.img_login);
                userNameView.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_userlayout", e.getMessage(), 0, true, homescreenId);
        }
    }

    // update the cache for the homescreen commentCount
    private void updateCacheComments() {
        try {
            if (cardFactory.isValid(homescreen)) {
                TimestampedPreferences preferences = cacheStore.getCardPrefs();

                if (preferences != null) {
                    preferences.putString(getResources().getString(R.string.sharedpreferences_homescreencardcomments_key), String.valueOf(homescreen.getLikeCount()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "update_cachehomescreencomments", e.getMessage(), 1, false, homescreenId);
        }
    }

    // stop all background threads and their handlers
    final void destroyThreads() {
        // Each thread is stopped together with the handler it posts to and, where one exists, its
        // state object. Threads with null state only have their handler detached.
        try {
            ThreadHelper.stopThread(this, cardThread, initHomescreenHandler, homescreenCache);
            ThreadHelper.stopThread(this, loadThread, initWallpaperHandler, backupCache);
            ThreadHelper.stopThread(this, refreshThread, updateViewsHandler, refreshTask);
            ThreadHelper.stopThread(this, contentThread, initFavoriteHandler, favoriteTask);
            // Inserting and removing a favourite share one thread, so both handlers are passed
            // with it.
            ArrayList<Handler> favoriteHandlers = new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler));
            ThreadHelper.stopThreads(this, favoriteThread, favoriteHandlers, favoriteActionTask);
            ThreadHelper.stopThread(this, commentsFetchThread, initLikeHandler, commentsRequest2);
            // Inserting and removing a like share one thread, so both handlers are passed with it.
            ArrayList<Handler> likeHandlers = new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler));
            ThreadHelper.stopThreads(this, likeThread, likeHandlers, insertLikeTask);
            ThreadHelper.stopThread(this, favoriteActionThread, likesInitHandler, cardCache);
            ThreadHelper.stopThread(this, likeSingleThread, mainHandler, likeCountTask);
            ThreadHelper.stopThread(this, pollThread, shareHandler, null);
            ThreadHelper.stopThread(this, avatarThread, backupHandler, null);
            ThreadHelper.stopThread(this, commentsThread2, commentsInitHandler, commentsCache);
            ThreadHelper.stopThread(this, commentsThread, userInitHandler, userCache);
            ThreadHelper.stopThread(this, commentLoadThread, commentInitHandler, commentCache);
            ThreadHelper.stopThread(this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());
            ThreadHelper.stopThread(this, approveHomescreenThread, approveHomescreenHandler, null);
            ThreadHelper.stopThread(this, approveWallpaperThread, approveWallpaperHandler, null);
            ThreadHelper.stopThread(this, pendingCommentThread, pendingCommentHandler, null);
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentLock);
            ThreadHelper.stopThread(this, progressThread, progressHandler, null);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "destroy_threads", e.getMessage(), 0, true, homescreenId);
        }
    }
}

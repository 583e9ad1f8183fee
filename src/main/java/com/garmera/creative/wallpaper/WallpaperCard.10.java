package com.garmera.creative.wallpaper;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import core.PrefsCache;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TraceTags;

import colorizer.Colorizer;
import colorizer.TextColorizer;
import app.http.MaintenanceManager;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import app.homescreen.HomescreenRefresh;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperUtility;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import transition.TransitionOptions;
import app.wallpaper.ui.WallpaperCardBottomsheet;
import work.BackgroundWork;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import comment.Comment;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Detail screen for one wallpaper. The field wallpaperId holds the activity state: 0 after onStart
 * or onResume, 1 after onPause or onStop, and 2 once onDestroy runs. Every toast and dialog checks
 * BinaryUtility.isZeroOrOne on it, so nothing is shown on a destroyed activity, where showing a
 * window would fail.
 */
public class WallpaperCard extends androidx.appcompat.app.d_2 {

    // Intent
    public Intent intent;
    /**
     * When this is null, or its bundle is null, openIntent starts the intent without a transition.
     */
    public ActivityOptions transitionOptions;

    // Wallpaper
    public Wallpaper wallpaper;

    // Objects
    private TraceTags menuHelper;
    private Premium billingHelper;
    private MacTextViewUtility keyboardHelper;
    private FollowingNicknameManager adapter;
    private BanManager dataFetcher;
    private DuplicateCommentCache commentHelper;
    public Colorizer colorizer;
    private TextColorizer commentColorizer;
    private VersionChecker refreshController;
    public CommentSerializer commentJson;
    private IntentCounter interstitialGate;
    private WallpaperCardCache preferences;
    private SignatureChecker eventTracker;
    public WallpaperUtility wallpaperValidator;
    private UserRefresh cacheTimer;
    private MaintenanceManager analyticsTracker;
    private AdsManager interstitialSecondary;
    public UserUtility userProvider;
    private AdsManager downloadRewardedAd;
    public SignInManager session;
    private WallpaperCardBottomsheet shareHelper;
    private CommentAction commentAdapter;
    public SettingsPreferences adManager;
    private WallpaperCounter downloadRestriction;
    private NotificationUtility dialogBuilder;
    private InterstitialRewardedCounter adState;
    public User commentsFetcher;
    private CommentRefreshStore commentPreference;
    private BackgroundWork backgroundWork;

    // Objects - Threads
    private Thread commentThread;
    private Thread commentsThread2;
    private Thread likesThread;
    private Thread removeFavoriteThread;
    private Thread downloadThread3;

    // Objects - Comments
    private String commentsCursor;
    /**
     * Raw list. updateCommentCache casts every element to Comment, so only Comment objects may be
     * added.
     */
    private ArrayList comments;
    private String commentsFilter;
    private HomescreenRefresh commentDataStore;
    private RefreshState commentLoader;
    private LoadMoreState commentPaging;

    // Views
    private MaterialCardView cardView;
    private TextView countView;
    private MultiAutoCompleteTextView commentInput;

    // Variables
    public int wallpaperId;
    /**
     * Kept so that onRequestPermissionsResult can repeat the same download or share once storage
     * permission is granted.
     */
    private int shareMode;
    private boolean initialized;

    // Variables - Utility
    private Uri wallpaperUri;

    // Handlers
    private Handler mainHandler;

    // Update comment cache.
    public void updateCommentCache() {
        // Writes the comment list to the comment prefs as one JSON array. Nothing is written when
        // the list or the prefs are null. Errors are logged and never rethrown.
        try
        {
            if (comments != null) {

                PrefsCache prefs = this.preferences.getCommentPrefs();
                if (prefs != null) {

                    JSONArray commentJsonArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        // Each comment is serialized with the "wallpaper" tag, and the array keeps
                        // the list order.
                        commentJsonArray.put(this.commentJson.toJson((Comment) comments.get(i), "wallpaper"));
                    }

                    // Overwrites any earlier value under this key. An empty list stores "[]",
                    // which clears the cached comments.
                    prefs.putString(this.getResources().getString(R.string.sharedpreferences_commentwallpaper_key), commentJsonArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "update_cachecomment", e.getMessage(), 1, false, this.wallpaperId);
        }
    }

    // Copy text.
    public void copyText() {
        try
        {
            // Copies the wallpaper's category, not a link, and labels the clip with the app name.
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {

                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), this.wallpaper.getCategory());
                    clipboard.setPrimaryClip(clip);

                    // The toast appears only while the activity is not destroyed. The copy itself
                    // happens either way.
                    if (BinaryUtility.isZeroOrOne(this.wallpaperId))
                        Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_textwallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Editing wallpaper.
    public void editWallpaper() {
        try
        {
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                // The wallpaper bundle is built first, and the user data is then added to that
                // same bundle before it goes to the upload screen.
                Bundle extras = this.wallpaperValidator.wallpaperToBundle(this.wallpaper);
                extras = this.userProvider.putUserBundle(this.commentsFetcher, extras, true);

                Intent i = new Intent(this, WallpaperUploadActivity.class);
                i.putExtras(extras);

                TransitionOptions transitionOptions = TransitionOptions.create(this, this.cardView, this.wallpaper.getType());

                this.initialized = true;

                startActivity(i, transitionOptions.toBundle());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "edit_wallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Confirm approve.
    public void confirmApprove() {
        try
        {
            // The dialog is built only while the activity is not destroyed.
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.approve));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        // approveWallpaper runs before dismiss. If it throws, the error is logged
                        // and the dialog stays open.
                        approveWallpaper();

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_approvewallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Load more comments.
    public void loadMoreComments() {
        // Starts a load-more only when neither the paging task nor the loader is running.
        try
        {
            // check task
            if (!this.commentPaging.getRefreshState().isRunning() && !this.commentLoader.isRunning()) {

                // check last refresh
                if ((System.currentTimeMillis() - this.commentPaging.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || this.commentDataStore.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.commentPreference.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.cacheTimer.getLastEditRefresh() > this.commentPaging.getRefreshState().getLastRefresh() || this.cacheTimer.getLastBlockedRefresh() > this.commentPaging.getRefreshState().getLastRefresh()) {

                    // A load-more is due when the refresh interval has passed since the last
                    // refresh, or when any edit or block timestamp is newer than that refresh. For
                    // example, with a last refresh at 10 000 ms and an edit recorded at 12 000 ms,
                    // a reload starts even if the interval has not yet passed.
                    if (!this.commentPaging.isLoading() && !this.commentPaging.isLoadingMore()) {

                        // The thread tied to initCommentHandler and the previous load-more thread
                        // are both stopped first, so only one comment fetch runs at a time.
                        ThreadHelper.stopThread(this, this.commentsThread2, this.initCommentHandler, this.commentLoader);
                        ThreadHelper.stopThread(this, this.likesThread, this.loadMoreCommentsHandler, this.commentPaging.getRefreshState());

                        this.likesThread = new Thread(loadMoreCommentsRunnable);
                        this.likesThread.start();
                    }else {

                        // A load already in progress is not restarted; only its loading flag is
                        // cleared.
                        this.commentPaging.setLoading(false);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "loadmore_comment", e.getMessage(), 0, true, this.wallpaperId);
        }
    }

    // Open intent activity.
    public void openIntent() {
        try
        {
            // Does nothing when no intent has been prepared.
            if (this.intent != null) {

                if (this.transitionOptions != null && this.transitionOptions.toBundle() != null) {
                    startActivity(this.intent, this.transitionOptions.toBundle());
                }else {
                    startActivity(this.intent);
                }

                // Runs only after the activity has started. For non-premium users, each opening
                // clears the skip flag and is counted.
                if (!this.billingHelper.isPremium()) {
                    this.adState.setSkipNext(false);
                    this.interstitialGate.addOpenCount();
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "open_intent", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Replying to comment.
    public void replyComment(Comment comment) {
        // Prefills the comment box with "@nickname " for the replied comment's author and the
        // collected mention names. The cursor is placed at the end and focus returns to the input.
        try
        {
            // The input holds the replied comment's text while mention names are collected. It is
            // cleared before the reply prefix is written.
            this.commentInput.setText(comment.getText());

            ArrayList mentions = this.colorizer.getMentionNames(this.commentColorizer);

            this.commentInput.setText("");
            // The author is added after collection, so the author is mentioned even when the text
            // names nobody.
            mentions.add(comment.getAuthor().getCreativeNickname());

            // The set removes exact duplicates but loses the order, so the names can come out in
            // any order. Matching is case-sensitive: "Ann" and "ann" are both kept.
            HashSet<String> noRepeat = new HashSet<String>(mentions);
            ArrayList<String> collapsed = new ArrayList<String>(noRepeat);

            StringBuilder text = new StringBuilder();
            // The comparison with the signed-in user's nickname ignores case. For example, with
            // mentions [ann, bob], author ann and signed-in user "Bob", the result is "@ann ".
            for (String s : collapsed) {

                // skip the signed-in user's own nickname
                if (!session.isSignedIn() || (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(s))) {

                    text.append("@");
                    text.append(s);
                    text.append(" ");
                }
            }

            this.commentInput.setText(text);
            // Both selection ends are set to the text length, which places the cursor after the
            // trailing space.
            this.commentInput.setSelection(text.length(), text.length());

            // Focus returns to the input so the user can continue typing the reply.
            this.keyboardHelper.refocus(this.commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "reply_comment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Sending email to report comment.
    public void reportComment(Comment comment) {
        try
        {
            // Only a valid wallpaper can be reported. The mail body links to the wallpaper and to
            // the comment author.
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                String subject = getResources().getString(R.string.app_name) + " - Report Comment";
                String text = "Wallpaper: https://" + getResources().getString(R.string.serverurl_cardwallpaper) + this.wallpaper.getType() + "\nComment User: https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor() + "\nComment Text: " + comment.getText() + "\n\n\n";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The "message/rfc822" type limits the send targets to email apps.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "report_comment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Sending email to report wallpaper.
    public void reportWallpaper() {
        try
        {
            // Only user or official wallpapers can be reported.
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper) && this.wallpaper.isUserOrOfficialType()) {

                String subject = getResources().getString(R.string.app_name) + " - Report Wallpaper";
                String text = "wallpaper: https://" + getResources().getString(R.string.serverurl_cardwallpaper) + this.wallpaper.getType() + "\n\n\n";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "report_wallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // ***************************************** ACTIVITY METHODS *****************************************

    // On create.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            // super.onCreate must run before the theme and content view are set up.
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.wallpaper_card);
            // Keeps the keyboard hidden when the screen opens, even though the layout has a
            // comment input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            G0();
            initializeShareBottomSheet();
            initializeViews();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onCreate", e.getMessage(), 0, true, this.wallpaperId);
        }
    }

    // On destroy.
    @Override
    public void onDestroy () {
        try
        {
            // Set first, so any callback that arrives during teardown skips its toast or dialog.
            this.wallpaperId = 2;

            if (this.mainHandler != null) {
                // Pending handler messages are dropped before the threads are stopped, so none of
                // them run against a torn-down screen.
                this.mainHandler.removeCallbacksAndMessages(null);
                this.mainHandler = null;
            }

            destroyThreads();

            // A wallpaper file written for sharing is removed when the screen closes.
            deleteSharedExternalWallpaper();

            this.session.destroy();
            this.dialogBuilder.destroy();
            this.commentAdapter.destroy();
            this.commentHelper.destroy();
            this.menuHelper.destroy();
            this.adapter.destroy();
            this.analyticsTracker.destroy();
            this.refreshController.destroy();
            this.eventTracker.destroy();
            this.dataFetcher.destroy();
            this.downloadRewardedAd.destroy();
            this.interstitialSecondary.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onDestroy", e.getMessage(), 0, true, this.wallpaperId);
        }
        // Called outside the try, so the framework teardown runs even when cleanup throws.
        super.onDestroy();
    }

    // On pause.
    @Override
    public void onPause() {
        try
        {
            // Marks the activity as paused. It stays 1, so dialogs and toasts are still allowed
            // while paused.
            this.wallpaperId = 1;

            this.downloadRewardedAd.pauseBanner();
            this.interstitialSecondary.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onPause", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onPause();
    }

    // On request permission result.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first. Storage permission is then checked again, because the request can
        // be denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {

                if (PermissionUtility.canWriteStorage(this)) {

                    // Repeats the download with the mode stored before the permission was
                    // requested.
                    downloadOrShareWallpaper(this.shareMode);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onRequestPermissionsResult", e.getMessage(), 0, true, this.wallpaperId);
        }
    }

    // On resume.
    @Override
    public void onResume() {
        try
        {
            // Set before the ads and threads resume, so their callbacks see an active screen.
            this.wallpaperId = 0;

            this.downloadRewardedAd.resume();
            this.interstitialSecondary.resume();

            // The false argument is passed to resumeThreads as shown.
            resumeThreads(false);

            this.menuHelper.resume();

            this.analyticsTracker.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onResume", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onResume();
    }

    // On start.
    @Override
    public void onStart() {
        try
        {
            this.wallpaperId = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onStart", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onStart();
    }
	
	// On stop.
    @Override
    public void onStop() {
        try
        {
            this.wallpaperId = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "onStop", e.getMessage(), 0, true, this.wallpaperId);
        }
        super.onStop();
    }

    // Nothing
    @Override
    public void surtic() {

    }

    // ***************************************** ALERT DIALOG METHODS *****************************************

    // Download Shared Wallpaper.
    public void downloadOrShareWallpaper(int shareMode) {
        // Entry for downloading or sharing. Mode 2 skips every check and goes straight to
        // downloadShareExternal. Mode 1 passes through the visibility, duplicate, limit and ad
        // checks. Any other mode does nothing once permission is held.
        try
        {
            // delete share external wallpaper
            deleteSharedExternalWallpaper();

            // Stored before the permission check, so a retry after a permission grant uses the
            // same mode.
            this.shareMode = shareMode;

            // The filter, the cursor and the last URI are reset on every call, so state from an
            // earlier download never carries over.
            this.commentsFilter = "";
            this.commentsCursor = "";

            this.wallpaperUri = null;

            // first of all check permission
            if (PermissionUtility.canWriteStorage(this)) {

                if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                    // An admin bypasses both the visibility check and the rank limit. Premium
                    // users, or wallpapers that are not official, pass the download-limit check.
                    if (this.shareMode != 2) {

                        switch (this.shareMode) {
                            case 1:

                                // check disabled wallpaper
                                if (this.wallpaper.isVisible() || this.session.isAdmin()) {

                                    // check duplicate wallpaper
                                    if (this.wallpaper.getRank() < getResources().getInteger(R.integer.setdownload_limit) || this.session.isAdmin()) {

                                        // check setdownload
                                        if (this.billingHelper.isPremium() || !this.wallpaper.isOfficialType()) {

                                            // download restriction
                                            if (!this.billingHelper.isPremium() && (this.shareMode != 2)) {

                                                // check interstitial
                                                if (this.adState.shouldShow() || (!this.adState.isSkipNext() && this.downloadRestriction.shouldShow(this.wallpaper.isOfficialType()))) {

                                                    // check ad ready and activity state
                                                    if (this.downloadRewardedAd.isAdReady() && BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                                                        // An offer dialog with cancel, watch-ad and buy
                                                        // buttons. It is shown only when the ad is ready and
                                                        // the activity is not destroyed.
                                                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                                                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        if (inflater != null) {
                                                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                                                            Button cancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                                                            Button watch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                                                            Button buy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                                                            cancel.setOnClickListener(v -> {

                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            watch.setOnClickListener(v -> {

                                                                try {
                                                                    // The ad is requested before the dialog is
                                                                    // dismissed. Closing the dialog alone does not start
                                                                    // the download.
                                                                    WallpaperCard.this.downloadRewardedAd.showInterstitialRewarded();
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            buy.setOnClickListener(v -> {

                                                                try {
                                                                    startActivity(new Intent(WallpaperCard.this, InAppBillingActivity.class));
                                                                    dialog.dismiss();

                                                                } catch (Exception e) {
                                                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                                                }
                                                            });

                                                            dialog.setView(dialogLayout);
                                                            dialog.show();
                                                        }

                                                    } else {

                                                        // When the offer cannot be shown, a user who has
                                                        // exceeded the show limit gets only an ad-stop trace
                                                        // and no download. Otherwise the download goes ahead
                                                        // without an ad.
                                                        if (this.downloadRestriction.exceededShowLimit()) {
                                                            this.downloadRewardedAd.sendTraceAdsStop();
                                                        } else {
                                                            downloadShareExternal();
                                                        }
                                                    }
                                                } else {
                                                    // No ad is due for this download, so it proceeds at
                                                    // once.
                                                    downloadShareExternal();
                                                }
                                            } else {
                                                downloadShareExternal();
                                            }
                                        }else {

                                            // This dialog blocks an official wallpaper for a
                                            // non-premium user.
                                            showSetDownloadLimitDialog(false);
                                        }
                                    }else {

                                        // This dialog blocks a wallpaper whose rank is at or above
                                        // setdownload_limit.
                                        showSetDownloadDuplicateDialog();
                                    }
                                }else {

                                    // This dialog blocks a wallpaper that is not visible.
                                    showSetDownloadDisabledDialog();
                                }
                                break;
                        }

                    }else {

                        // Mode 2 bypasses every restriction and ad.
                        downloadShareExternal();
                    }
                }
            }else {

                // The toast appears only while the activity is not destroyed. The permission
                // request is made either way.
                if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                PermissionUtility.requestWriteStorage(this);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_downloadshareexternalwallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Open wallpaper.
    public void openWallpaper() {
        try
        {
            // Premium users always open directly. Others may first get the rewarded-ad offer.
            if (this.billingHelper.isPremium()) {

                openIntent();// open intent
            }else {

                // The offer is due when adState demands it, or when the skip flag is off and the
                // open counter says so.
                if (this.adState.shouldShow() || (!this.adState.isSkipNext() && this.interstitialGate.shouldShow())) {

                    // check ad ready and activity state
                    if (this.interstitialSecondary.isAdReady() && BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater != null)
                        {
                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            Button cancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button watch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);

                            cancel.setOnClickListener(v -> {

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }
                            });

                            watch.setOnClickListener(v -> {

                                try {
                                    WallpaperCard.this.interstitialSecondary.showInterstitialRewarded();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }
                            });

                            buy.setOnClickListener(v -> {

                                try {
                                    startActivity(new Intent(WallpaperCard.this, InAppBillingActivity.class));
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                                }

                            });

                            dialog.setView(dialogLayout);
                            dialog.show();
                        }
                    } else {

                        // When the offer cannot be shown because the ad is not ready or the
                        // activity is destroyed, an exceeded limit sends only a trace and does not
                        // open. Otherwise the screen opens without an ad.
                        if (this.interstitialGate.isShowLimitReached()) {
                            this.interstitialSecondary.sendTraceAdsStop();
                        } else {
                            openIntent();// open intent
                        }
                    }
                }else {
                    openIntent();// open intent
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_openintent", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // ***************************************** USER INPUT METHODS *****************************************

    // Confirm removing comment wallpaper.
    public void confirmRemoveComment(int position, Comment comment) {
        try
        {
            // The position is passed on together with the comment id, so the matching row can be
            // removed.
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.delete));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        // removeComment runs before dismiss. If it throws, the error is logged and
                        // the dialog stays open.
                        removeComment(position, comment.getId());

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_removecomment", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

    // Confirm removing wallpaper.
    public void confirmRemoveWallpaper() {
        try
        {
            // The dialog is built only while the activity is not destroyed.
            if (BinaryUtility.isZeroOrOne(this.wallpaperId)) {

                AlertDialog.Builder builder;
                if (this.adManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                // delete wallpaper feature on homescreen
                if (!this.wallpaperValidator.isValidWallpaper(this.wallpaper) || this.wallpaper.getPosition() <= 0) {
                    builder.setTitle(getResources().getString(R.string.delete));
                    builder.setMessage(getResources().getString(R.string.approve_message));
                }else {
                    // A valid wallpaper with a position above 0 gets the homescreen warning.
                    // Otherwise the plain delete message is shown.
                    builder.setTitle(getResources().getString(R.string.deletewallpaperhomescreen_title));
                    builder.setMessage(getResources().getString(R.string.deletewallpaperhomescreen_message));
                }

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                    try {
                        // removeWallpaper runs before dismiss. If it throws, the error is logged
                        // and the dialog stays open.
                        removeWallpaper();

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, WallpaperCard.this.wallpaperId);
                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_removewallpaper", e.getMessage(), 2, true, this.wallpaperId);
        }
    }

}

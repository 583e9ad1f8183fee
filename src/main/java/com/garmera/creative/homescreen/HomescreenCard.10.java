package com.garmera.creative.homescreen;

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

import androidx.appcompat.app.c_2;
import androidx.appcompat.app.d_2;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TraceTags;
import app.purchase.Premium;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.notification3.NotificationUtility;
import app.http.MaintenanceManager;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import color.Colorizer;
import color.TextColorizer;
import transition.TransitionOptions;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import comment.Comment;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.DuplicateCommentCache;
import app.item.WallpaperCardCache;

/**
 * Screen for one homescreen card: comments, reporting, editing, copying the link, and a download
 * path gated by premium status and ads. Every public action catches its own exceptions and logs
 * them, so a failing step never propagates to the caller.
 */
public class HomescreenCard extends d_2 {

    public HomescreenCard2 homescreen;
    private HomescreenCounter commentFactory;
    private Premium client;
    private CommentRefreshStore eventClock;
    private MaterialCardView cardView;
    private MultiAutoCompleteTextView commentInput;
    public SettingsPreferences settings;
    public SignInManager session;
    public User authorization;
    public Intent pendingIntent;
    public ActivityOptions transitionOptions;
    public Colorizer colorPalette;
    public HomescreenUtility cardFactory;
    public UserUtility avatarStore;

    private TextColorizer commentStore;
    private MacTextViewUtility interstitialHelper;

    private AdsManager imageLoader;
    private InterstitialRewardedCounter adPolicy;
    private AdsManager interstitialAds;
    private Thread avatarThread;
    private AdCounter homescreenSettings;
    private MaintenanceManager contentView;
    private VersionChecker layoutView;
    private SignatureChecker layoutAdapter;
    private BanManager categoryStore;
    private CommentAction bannerController;
    private NotificationUtility cardRenderer;
    private TraceTags adsController;

    private HomescreenRefresh homescreenTimestamp;
    private UserRefresh cardInfo;
    private DuplicateCommentCache commentsAdapter;
    private Thread commentLoadThread;
    private Thread commentMoreThread;

    private TextView launcherBackupText;

    private FollowingNicknameManager billingManager;

    private WallpaperCardCache cacheHelper;

    /**
     * Holds lifecycle state rather than an id: 0 after onStart/onResume, 1 after onPause/onStop, 2
     * after onDestroy. Toasts and dialogs are shown only when BinaryUtility.isZeroOrOne accepts
     * this value, so nothing is shown once onDestroy has set it to 2.
     */
    public int homescreenId;

    private Handler mainHandler2;
    private RefreshState cardCache;
    private LoadMoreState commentLoaderState;
    private RefreshState commentCache;
    private RefreshState commentsRequest;
    private RefreshState commentsRequest2;

    /**
     * Action to replay after the storage permission result: 5 means download and 6 means external
     * share. Any value other than 5 is replayed as a share.
     */
    private int pendingAction;
    private Uri shareUri;
    /**
     * Set to 1 just before the upload screen is opened from editHomescreen.
     */
    private int pendingAction2;

    private String downloadPath;
    private String pendingLabel;

    public void initializeShareExternal() {
        try {
            // Clears the previous share before the fields below are reset, so a replay from the
            // permission callback starts from the same empty state.
            deleteShareExternal();
            pendingAction = 6;
            pendingLabel = "";
            shareUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                if (cardFactory.isValid(homescreen)) {
                    shareExternal();
                }
            } else {
                // The permission request still runs when the state check fails; only the toast is
                // skipped.
                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_shareexternalhomescreen", e.getMessage(),2, true, homescreenId);
        }
    }

    public void copyText() {
        try {
            if (cardFactory.isValid(homescreen)) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Clipboard service lookup is null-checked; without a manager the copy is skipped
                // silently.
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), homescreen.getExtraLink());
                    clipboardManager.setPrimaryClip(clipData);
                    if (BinaryUtility.isZeroOrOne(homescreenId)) {
                        Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "copy_texthomescreen", e.getMessage(),2, true, homescreenId);
        }
    }

    public void editHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                Bundle cardBundle = cardFactory.toBundle(homescreen);
                // The user bundle is added on top of the card bundle, so the upload screen
                // receives both sets of extras.
                Bundle extensionBundle = avatarStore.putUserBundle(authorization, cardBundle, true);

                Intent intent = new Intent(this, HomescreenUploadActivity.class);
                intent.putExtras(extensionBundle);

                TransitionOptions optionsHelper = TransitionOptions.create(this, cardView, homescreen.getStatus());
                // Flag is set before startActivity so it is already in place when this screen
                // pauses.
                this.pendingAction2 = 1;

                startActivity(intent, optionsHelper.toBundle());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "edit_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void loadMoreComments() {
        try {
            // Loads only when neither the load-more state nor the first-page state is busy. It
            // also needs the refresh interval to have passed since the last load, or an
            // edit/blocked timestamp newer than that load. Example: last load at t=1000, interval
            // 60000, no edits: a call at t=30000 does nothing.
            if (!commentLoaderState.getRefreshState().isLoading() && !commentCache.isLoading() &&
                    (System.currentTimeMillis() - commentLoaderState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                            homescreenTimestamp.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            eventClock.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            cardInfo.getLastEditRefresh() > commentLoaderState.getRefreshState().getLastRefresh() ||
                            cardInfo.getLastBlockedRefresh() > commentLoaderState.getRefreshState().getLastRefresh())) {
                // A stopped or running loader is not restarted here. A stopped loader only has its
                // flag cleared, so the next qualifying call does the load.
                if (!commentLoaderState.isLoading() && !commentLoaderState.isStopped()) {
                    ThreadHelper.startThread(this, commentLoadThread, commentInitHandler, commentCache);
                    ThreadHelper.startThread(this, commentMoreThread, loadMoreCommentHandler, commentLoaderState.getRefreshState());
                    commentMoreThread = new Thread(loadMoreCommentRunnable);
                    commentMoreThread.start();
                } else {
                    commentLoaderState.setStopped(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "loadmore_comment", e.getMessage(),0, true, homescreenId);
        }
    }

    public void initializeApprove() {
        try {
            // The approve dialog is built only while the lifecycle check passes. Otherwise the
            // call does nothing.
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                c_2.a_2 alertDialog;
                if (settings.isDarkMode()) {
                    alertDialog = new c_2.a_2(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alertDialog = new c_2.a_2(this, R.style.AppTheme_Dialog);
                }
                alertDialog.o(getResources().getString(R.string.approve));
                alertDialog.h(getResources().getString(R.string.approve_message));

                alertDialog.l(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        approveHomescreen();
                        // Dismissed only after approveHomescreen returns. If it throws, the dialog
                        // stays open and the error is logged.
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });

                alertDialog.i(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                    }
                });
                alertDialog.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_approvehomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void openIntent() {
        try {
            if (pendingIntent != null) {
                // Transition options are used only when they produce a bundle. Otherwise the
                // intent starts with the default animation.
                if (transitionOptions != null && transitionOptions.toBundle() != null) {
                    this.startActivity(pendingIntent, transitionOptions.toBundle());
                } else {
                    this.startActivity(pendingIntent);
                }

                // Non-premium opens clear the skip-next flag and count toward the ad counter.
                // Premium opens leave both untouched.
                if (!client.isPremium()) {
                    adPolicy.setSkipNext(false);
                    homescreenSettings.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "open_intent", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void replyComment(Comment comment) {
        try {
            // The comment text is put into the input before the mentions are read. The input is
            // then cleared and refilled with the result.
            commentInput.setText(comment.getText());
            ArrayList<String> additionalNicknames = colorPalette.extractMentions(commentStore);

            commentInput.setText("");
            // The comment author is always added to the mentions.
            additionalNicknames.add(comment.getAuthor().getCreativeNickname());

            // The HashSet drops duplicates, which are compared case-sensitively, but it loses the
            // original order. Example: mentions [ann, bob] plus author bob become two names in any
            // order.
            Set<String> providerNicknames = new HashSet<>(additionalNicknames);
            ArrayList<String> finalNicknames = new ArrayList<>(providerNicknames);

            StringBuilder nicknames = new StringBuilder();
            for (String creativeNickname : finalNicknames) {
                // The signed-in user's own nickname is skipped case-insensitively, so replying to
                // yourself never tags you. Signed out, every name is kept.
                if (!session.isSignedIn() || (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(creativeNickname))) {
                    nicknames.append("@" + creativeNickname + " ");
                }
            }

            commentInput.setText(nicknames);
            // Cursor goes to the end so typing continues after the inserted mentions.
            commentInput.setSelection(commentInput.getText().length(), commentInput.getText().length());
            interstitialHelper.refocus(commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "reply_comment", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void reportComment(Comment comment) {
        try {
            if (cardFactory.isValid(homescreen)) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Comment";
                String message = "Homescreen: " + "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getStatus() + "\n" +
                        "Comment User: " + "https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor() + "\n" +
                        "Comment Text: " + comment.getText() + "\n\n\n";

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "report_comment", e.getMessage(), 2, true, homescreenId);
        }
    }

    public void reportHomescreen() {
        try {
            if (cardFactory.isValid(homescreen)) {
                // Only approved homescreens can be reported. For others the call does nothing.
                if (homescreen.isApproved()) {
                    String subject = getResources().getString(R.string.app_name) + " - " + "Report Homescreen";
                    String message = "homescreen: " + "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getStatus() + "\n\n\n";

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "report_homescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The initializers run in this order inside one try. If one throws, the later ones are
            // skipped and the error is logged.
            ThemeUtility.setTheme(this, R.layout.homescreen_card);
            // Keeps the keyboard hidden on entry even though the screen has a comment input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initializeLayout();
            initializeVariables();
            initializeListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onCreate", e.getMessage(),0, true, homescreenId);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set first so UI raised from here on is blocked by the lifecycle check.
            homescreenId = 2;
            if (mainHandler2 != null) {
                // Pending handler callbacks are removed before threads and helpers are destroyed,
                // so none runs against torn-down objects.
                mainHandler2.removeCallbacksAndMessages(null);
                mainHandler2 = null;
            }

            destroyThreads();
            deleteShareExternal();

            session.destroy();
            cardRenderer.destroy();
            bannerController.destroy();
            commentsAdapter.destroy();
            adsController.destroy();
            billingManager.destroy();
            contentView.destroy();
            layoutView.destroy();
            layoutAdapter.destroy();
            categoryStore.destroy();
            imageLoader.destroy();
            interstitialAds.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onDestroy", e.getMessage(),0, true, homescreenId);
        }
        // Called outside the try so the superclass still runs when any destroy call above throws.
        // The same pattern holds in onPause, onResume, onStart and onStop.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            this.homescreenId = 1;
            imageLoader.pauseBanner();
            interstitialAds.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onPause", e.getMessage(),0, true, homescreenId);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Super runs before the replay, and outside the try.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                // The pending action is replayed only if permission was granted. A denial ends
                // here without asking again, so there is no request loop.
                if (PermissionUtility.canWriteStorage(this)) {
                    if (pendingAction == 5) { // Download
                        initializeDownloadLauncher();
                    } else {
                        initializeShareExternal();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onRequestPermissionsResult", e.getMessage(),0, true, homescreenId);
        }
    }

    @Override
    public void surtic() {

    }

    @Override
    public void onResume() {
        try {
            this.homescreenId = 0;
            imageLoader.resume();
            interstitialAds.resume();
            resumeThreads(false);
            adsController.resume();
            contentView.resume();
            layoutAdapter.resume();
            categoryStore.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onResume", e.getMessage(),0, true, homescreenId);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            this.homescreenId = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onStart", e.getMessage(),0, true, homescreenId);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            this.homescreenId = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "onStop", e.getMessage(),0, true, homescreenId);
        }
        super.onStop();
    }

    public void initializeDownloadLauncher() {
        try {
            pendingAction = 5; // Download
            pendingLabel = "";
            downloadPath = "";
            shareUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                // Download needs a valid card and a non-empty footer text. A null or empty footer
                // makes the call do nothing.
                if (cardFactory.isValid(homescreen) && homescreen.getFooterText() != null && !homescreen.getFooterText().isEmpty()) {
                    // At or above the download limit, non-admins only get an information dialog
                    // and nothing is downloaded. Admins bypass the limit.
                    if (homescreen.getViewCount() >= getResources().getInteger(R.integer.setdownload_limit) && !session.isAdmin()) {
                        if (BinaryUtility.isZeroOrOne(homescreenId)) {
                            c_2.a_2 alertDialog;
                            if (settings.isDarkMode()) {
                                alertDialog = new c_2.a_2(this, R.style.AppTheme_Dialog_Dark);
                            } else {
                                alertDialog = new c_2.a_2(this, R.style.AppTheme_Dialog);
                            }
                            alertDialog.o(getResources().getString(R.string.setdownloadduplicate_title));
                            alertDialog.h(getResources().getString(R.string.setdownloadduplicate_message));
                            alertDialog.l(getResources().getString(R.string.ok), (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                }
                            });
                            alertDialog.p();
                        }
                    } else {
                        // Premium users download directly with no ad checks.
                        if (client.isPremium()) {
                            downloadLauncherBackup();
                        } else {
                            // The ad is skipped when the policy says not to show one and either a
                            // skip is pending or the counter also declines.
                            if (!adPolicy.shouldShow() && (adPolicy.isSkipNext() || !commentFactory.shouldShow())) {
                                downloadLauncherBackup();
                            } else if (imageLoader.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                                c_2 alertDialog = new c_2.a_2(this, R.style.CustomAlertDialog).a();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (inflater != null) {
                                    View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                    Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                                    Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                                    Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                                    cancelButton.setOnClickListener((View v) -> {
                                        try {
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    watchButton.setOnClickListener((View v) -> {
                                        try {
                                            // The ad is shown before the dialog is dismissed. If
                                            // showing throws, the dialog stays open.
                                            imageLoader.showInterstitialRewarded();
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    buyButton.setOnClickListener((View v) -> {
                                        try {
                                            this.startActivity(new Intent(this, InAppBillingActivity.class));
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                                        }
                                    });

                                    alertDialog.m(view);
                                    alertDialog.show();
                                }
                            } else {
                                // No ad is available here. Past the show limit only a trace is
                                // sent and nothing is downloaded; otherwise the download goes
                                // ahead without an ad.
                                if (commentFactory.isShowLimitExceeded()) {
                                    imageLoader.sendTraceAdsStop();
                                } else {
                                    downloadLauncherBackup();
                                }
                            }
                        }
                    }
                }
            } else {
                if (BinaryUtility.isZeroOrOne(homescreenId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                // Asks for permission with pendingAction already set to 5, so a grant replays this
                // method.
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_downloadlauncherbackuphomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Same premium and ad gating as the download path in initializeDownloadLauncher, but guarding
     * executeClick.
     */
    public void executeClick2() {
        try {
            if (client.isPremium()) {
                executeClick();
            } else {
                if (!adPolicy.shouldShow() && (adPolicy.isSkipNext() || !commentFactory.shouldShow())) {
                    executeClick();
                } else if (imageLoader.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                    c_2 alertDialog = new c_2.a_2(this, R.style.CustomAlertDialog).a();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton = view.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = view.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = view.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancelButton.setOnClickListener((View v) -> {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        watchButton.setOnClickListener((View v) -> {
                            try {
                                imageLoader.showInterstitialRewarded();
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        buyButton.setOnClickListener((View v) -> {
                            try {
                                this.startActivity(new Intent(this, InAppBillingActivity.class));
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                            }
                        });

                        alertDialog.m(view);
                        alertDialog.show();
                    }
                } else {
                    // The same rule applies as for download: past the limit only a trace is sent
                    // and executeClick is not called.
                    if (commentFactory.isShowLimitExceeded()) {
                        imageLoader.sendTraceAdsStop();
                    } else {
                        executeClick();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_executeclick", e.getMessage(), 2, true, homescreenId);
        }
    }

}

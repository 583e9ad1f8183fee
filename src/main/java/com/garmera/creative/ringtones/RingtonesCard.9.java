package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.core.TraceTags;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import account.AccountHelper;
import app.session.SignInManager;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import cache.CacheElapsed;

import comment.Comment;
import comment.CommentAction;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import mention.Colorizer;
import mention.TextColorizer;

import app.notification3.NotificationUtility;

import app.purchase.Premium;

import ringtone.CacheCard;
import ringtones.Ringtone;
import ringtones.RingtoneCounter;
import ringtones.RingtonesUtility;

import app.session.BanManager;
import app.http.SignatureChecker;
import app.http.VersionChecker;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

public class RingtonesCard extends AppCompatActivity {

    // Activity state: 0 = running, 1 = paused or stopped, 2 = destroyed
    public int cardId;
    public Ringtone ringtone;
    private int currentDuration;
    private int currentPosition;
    private String pendingId;
    private Uri downloadUri;
    private InterstitialRewardedCounter adController;
    private IntentCounter interstitialAd;
    private RingtoneCounter commentCache2;
    private CacheElapsed favoriteCacheTime;
    private CacheElapsed commentCacheTime;
    private CacheElapsed cardCache;
    private MacTextViewUtility textViewUtility;
    private BanManager cardHelper;
    private VersionChecker downloadRepository;
    private SignatureChecker likeRepository;
    private AdsManager primaryInterstitialAd;
    private AccountHelper commentsHelper;
    private NotificationUtility downloadNotifier;
    private CacheCard cacheStore;
    private MultiAutoCompleteTextView commentInput;
    private AdsManager commentAdsHelper;
    public SignInManager session;
    private TraceTags adsHelper;
    private Premium adManager;
    public RingtonesUtility ringtoneValidator;
    private TextColorizer downloadAdapter;
    private FollowingNicknameManager billingHelper;
    private ArrayList comments;
    public CommentSerializer commentParser;
    public Colorizer commentsList;
    private CommentAction commentPermission;
    private DuplicateCommentCache commentValidator;
    public SettingsPreferences themeHelper;

    public void replyComment(Comment comment) {
        try {
            commentInput.setText(comment.getText());
            ArrayList<String> nicknames = commentsList.getNicknames(downloadAdapter);
            commentInput.setText("");
            // The author of the replied comment is always added, even if the collected list
            // already holds that nickname.
            nicknames.add(comment.getAuthor().getNickname());
            // Round trip through a HashSet drops exact duplicates, but the mention order becomes
            // whatever the set yields, not the order the names were found.
            nicknames = new ArrayList<>(new HashSet<>(nicknames));
            StringBuilder newText = new StringBuilder();
            for (String nick : nicknames) {
                // Skips the signed-in user's own nickname, compared case-insensitively. Example:
                // names [ann, Bob, bob] while signed in as "BOB" gives just "@ann ". When nobody
                // is signed in, every name is kept.
                if (!session.isSignedIn() || (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(nick))) {
                    newText.append("@").append(nick).append(" ");
                }
            }
            commentInput.setText(newText);
            // Puts the cursor after the last "@nick " so typing continues the reply.
            commentInput.setSelection(newText.length(), newText.length());
            textViewUtility.refocus(commentInput);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "reply_comment", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Opens a mail app with a prefilled report. It does nothing unless the current ringtone passes
     * ringtoneValidator.
     */
    public void reportComment(Comment comment) {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Comment";
                String text = "Ringtones: https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getType() + "\n" +
                        "Comment User: https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor() + "\n" +
                        "Comment Text: " + comment.getText() + "\n\n\n";
                // If no app handles ACTION_SEND, startActivity throws and the catch below only
                // logs it, so the user sees nothing.
                Intent email = new Intent();
                email.setAction(Intent.ACTION_SEND);
                // The message/rfc822 type asks for mail-capable apps instead of every text-sharing
                // app.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(email);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "report_comment", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Same report mail as for comments, but it also requires ringtone.isRingtone().
     */
    public void reportRingtones() {
        try {
            if (ringtoneValidator.isValid(ringtone) && ringtone.isRingtone()) {
                String subject = getResources().getString(R.string.app_name) + " - " + "Report Ringtones";
                String text = "ringtones: https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getType() + "\n\n\n";
                Intent email = new Intent();
                email.setAction(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(email);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "report_ringtones", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Decides whether the open action runs at once or waits behind a rewarded ad. Premium users
     * never see the ad.
     */
    public void initializeOpen() {
        try {
            if (adManager.isPremium()) {
                openIntent();
            }
            else {
                // Opens directly when adController says no ad is due and either the next ad is
                // skipped or interstitialAd has no show pending.
                if (!adController.shouldShow() && (adController.isSkipNext() || !interstitialAd.shouldShow())) {
                    openIntent();
                }
                else {
                    // The cardId check comes before every dialog and toast in this class.
                    // onDestroy sets cardId to 2 first, so late callbacks do not pop UI over a
                    // finishing activity.
                    if (commentAdsHelper.isAdReady() && BinaryUtility.isZeroOrOne(cardId)) {
                        AlertDialog openAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // If the inflater is unavailable, no dialog appears and openIntent is not
                        // called either.
                        if (alertInflater != null) {
                            View openView = alertInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button openButtonCancel = openView.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button openButtonWatch = openView.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button openButtonBuy = openView.findViewById(R.id.buttonbuy_rewardedvideo);
                            openButtonCancel.setOnClickListener(v -> {
                                try {
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                }
                            });
                            openButtonWatch.setOnClickListener(v -> {
                                try {
                                    // Watching only starts the ad here. This listener never calls
                                    // openIntent itself.
                                    commentAdsHelper.showInterstitialRewarded();
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                }
                            });
                            openButtonBuy.setOnClickListener(v -> {
                                try {
                                    startActivity(new Intent(this, InAppBillingActivity.class));
                                    openAlertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                }
                            });
                            openAlertDialog.setView(openView);
                            openAlertDialog.show();
                        }
                    }
                    else {
                        // When no ad is ready and the show limit is reached, the open action is
                        // dropped and only a trace is sent. Below the limit, it opens without an
                        // ad.
                        if (interstitialAd.isShowLimitReached()) {
                            commentAdsHelper.sendTraceAdsStop();
                        }
                        else {
                            openIntent();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_openintent", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Asks for confirmation before deleting. commentPosition and the comment id pass unchanged to
     * removeComment.
     */
    public void confirmRemoveComment(int commentPosition, Comment comment) {
        try {
            if (BinaryUtility.isZeroOrOne(cardId)) {
                AlertDialog.Builder dialogBuilder;
                if (themeHelper.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        removeComment(commentPosition, comment.getId());
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_removecomment", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Same confirmation flow as confirmRemoveComment, ending in removeRingtones.
     */
    public void confirmRemoveRingtones() {
        try {
            if (BinaryUtility.isZeroOrOne(cardId)) {
                AlertDialog.Builder dialogBuilder;
                if (themeHelper.isDarkMode()) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                dialogBuilder.setTitle(getResources().getString(R.string.delete));
                dialogBuilder.setMessage(getResources().getString(R.string.approve_message));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        removeRingtones();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_removeringtones", e.getMessage(), 2, true, cardId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // ThemeUtility sets the layout here, so it must run before initializeViews looks
            // anything up.
            ThemeUtility.setTheme(this, R.layout.ringtones_card);
            // Keeps the soft keyboard hidden on entry even though the screen has a comment box.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initializeViews();
            initializeClickListeners();
        } catch (Exception e) {
            // Errors from onCreate are logged with level 0, the same level as the other lifecycle
            // callbacks. Action errors use level 2.
            new ErrorLogger().logError(this, "RingtonesCard", "onCreate", e.getMessage(), 0, true, cardId);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set before anything else so listeners or callbacks that fire during teardown see the
            // destroyed state.
            cardId = 2;
            // Audio is stopped before destroyThreads and the helper destroy calls run.
            stopAudio();
            destroyThreads();
            // Removes the temporary file left by an earlier external share.
            deleteShareExternalRingtones();
            // Each destroy call shares one try. An exception stops the rest of them, which the
            // catch only logs.
            session.destroy();
            downloadNotifier.destroy();
            commentPermission.destroy();
            commentValidator.destroy();
            adsHelper.destroy();
            billingHelper.destroy();
            cardHelper.destroy();
            downloadRepository.destroy();
            likeRepository.destroy();
            commentsHelper.destroy();
            primaryInterstitialAd.destroy();
            commentAdsHelper.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onDestroy", e.getMessage(), 0, true, cardId);
        }
        // Kept outside the try so the framework's super call always runs. Android throws if an
        // override skips it.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Playback always stops when the activity leaves the foreground. It is not resumed in
            // onResume.
            cardId = 1;
            stopAudio();
            primaryInterstitialAd.pause();
            commentAdsHelper.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onPause", e.getMessage(), 0, true, cardId);
        }
        // Outside the try for the same reason as in onDestroy.
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission callbacks re-enter the action that asked. A denied permission ends here
        // silently.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionUtility.canWriteStorage(this)) {
                    // 3 is the value shareExternalRingtones stores, so a storage grant resumes the
                    // share. Any other position resumes the download or set with alert true, so
                    // the set chooser shows again.
                    if (currentPosition == 3) {
                        shareExternalRingtones();
                    }
                    else {
                        setDownloadRingtones(currentPosition, true);
                    }
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.requestcode_readcontacts)) {
                if (PermissionUtility.canReadContacts(this)) {
                    // Contact ringtones need both contact permissions. The read grant chains into
                    // the write request before continuing.
                    if (PermissionUtility.canWriteContacts(this)) {
                        // alert is false because the chooser was already answered. currentDuration
                        // still holds 4 from it, since setDownloadRingtones never resets that
                        // field.
                        setDownloadRingtones(currentPosition, false);
                    }
                    else {
                        PermissionUtility.requestWriteContacts(this);
                    }
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.requestcode_writecontacts)) {
                if (PermissionUtility.canWriteContacts(this)) {
                    setDownloadRingtones(currentPosition, false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onRequestPermissionsResult", e.getMessage(), 0, true, cardId);
        }
    }

    @Override
    public void onResume() {
        try {
            // onStart and onResume both mark the activity as running. onPause and onStop mark it
            // as 1.
            cardId = 0;
            primaryInterstitialAd.resume();
            commentAdsHelper.resume();
            // Only threads are resumed here, not audio.
            resumeThreads(false);
            adsHelper.resume();
            cardHelper.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onResume", e.getMessage(), 0, true, cardId);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            cardId = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onStart", e.getMessage(), 0, true, cardId);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            cardId = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "onStop", e.getMessage(), 0, true, cardId);
        }
        super.onStop();
    }

    @Override
    public void surtic() {
    }

    /**
     * position selects the action, with 1 meaning set. alert true shows the set-type chooser
     * first. The chooser's OK re-enters with alert false to run the action.
     */
    public void setDownloadRingtones(int position, boolean alert) {
        try {
            // Every new action discards the previous share file and resets pendingId and
            // downloadUri. A stale URI from an earlier run can never be reused.
            deleteShareExternalRingtones();
            // Stored before any permission request so onRequestPermissionsResult knows which
            // action to resume.
            currentPosition = position;
            pendingId = "";
            downloadUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                // Setting a system sound also needs the write-settings grant. That grant comes
                // back through writeSettingsLauncher, not onRequestPermissionsResult.
                if (currentPosition == 1 && !PermissionUtility.canWriteSettings(this)) {
                    if (BinaryUtility.isZeroOrOne(cardId)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    PermissionUtility.requestWriteSettings(this, writeSettingsLauncher);
                }
                else {
                    if (ringtoneValidator.isValid(ringtone)) {
                        // At or above the integer setdownload_limit, non-admins only get an info
                        // dialog and nothing is set or downloaded. Admins bypass the limit.
                        if (ringtone.getListens() >= getResources().getInteger(R.integer.setdownload_limit) && !session.isAdmin()) {
                            if (BinaryUtility.isZeroOrOne(cardId)) {
                                AlertDialog.Builder dialogBuilder;
                                if (themeHelper.isDarkMode()) {
                                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                                } else {
                                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                                }
                                dialogBuilder.setTitle(getResources().getString(R.string.setdownloadduplicate_title));
                                dialogBuilder.setMessage(getResources().getString(R.string.setdownloadduplicate_message));
                                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                    }
                                });
                                dialogBuilder.show();
                            }
                        }
                        else if (currentPosition == 1 && alert) {
                            if (BinaryUtility.isZeroOrOne(cardId)) {
                                AlertDialog setAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (alertInflater != null) {
                                    View setView = alertInflater.inflate(R.layout.alertdialog_ringtonescard_set, null);
                                    RadioButton setRadioRingtone = setView.findViewById(R.id.radiobuttonringtone_ringtonescardset);
                                    RadioButton setRadioNotification = setView.findViewById(R.id.radiobuttonnotification_ringtonescardset);
                                    RadioButton setRadioAlarm = setView.findViewById(R.id.radiobuttonalarm_ringtonescardset);
                                    RadioButton setRadioContact = setView.findViewById(R.id.radiobuttoncontact_ringtonescardset);
                                    MaterialButton setButtonOk = setView.findViewById(R.id.buttonok_ringtonescardset);
                                    setRadioRingtone.setChecked(true);
                                    setButtonOk.setOnClickListener(v -> {
                                        try {
                                            // Chooser result stored in currentDuration: 1
                                            // ringtone, 2 notification, 3 alarm, 4 contact. If
                                            // nothing is checked, the listener returns and leaves
                                            // the dialog open.
                                            currentDuration = 0;
                                            if (setRadioRingtone.isChecked()) {
                                                currentDuration = 1;
                                            }
                                            else if (setRadioNotification.isChecked()) {
                                                currentDuration = 2;
                                            }
                                            else if (setRadioAlarm.isChecked()) {
                                                currentDuration = 3;
                                            }
                                            else if (setRadioContact.isChecked()) {
                                                currentDuration = 4;
                                                // Missing contact permissions close the dialog and
                                                // ask for them. The set then continues from
                                                // onRequestPermissionsResult.
                                                if (!PermissionUtility.canReadContacts(this)) {
                                                    if (BinaryUtility.isZeroOrOne(cardId)) {
                                                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                                                    }
                                                    PermissionUtility.requestReadContacts(this);
                                                    setAlertDialog.dismiss();
                                                    return;
                                                }
                                                else if (!PermissionUtility.canWriteContacts(this)) {
                                                    if (BinaryUtility.isZeroOrOne(cardId)) {
                                                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                                                    }
                                                    PermissionUtility.requestWriteContacts(this);
                                                    setAlertDialog.dismiss();
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }
                                            // alert false here prevents the chooser from reopening
                                            // in a loop.
                                            setDownloadRingtones(currentPosition, false);
                                            setAlertDialog.dismiss();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                        }
                                    });
                                    setAlertDialog.setView(setView);
                                    setAlertDialog.show();
                                }
                            }
                        }
                        else {
                            // Same ad gate as initializeOpen, but it uses commentCache2 and
                            // primaryInterstitialAd instead of interstitialAd and
                            // commentAdsHelper.
                            if (adManager.isPremium()) {
                                startRingtoneDownload();
                            }
                            else {
                                if (!adController.shouldShow() && (adController.isSkipNext() || !commentCache2.isDueForShow())) {
                                    startRingtoneDownload();
                                }
                                else {
                                    if (primaryInterstitialAd.isAdReady() && BinaryUtility.isZeroOrOne(cardId)) {
                                        AlertDialog downloadAlertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                                        LayoutInflater alertInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        if (alertInflater != null) {
                                            View downloadView = alertInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                            Button downloadButtonCancel = downloadView.findViewById(R.id.buttoncancel_rewardedvideo);
                                            Button downloadButtonWatch = downloadView.findViewById(R.id.buttonwatch_rewardedvideo);
                                            Button downloadButtonBuy = downloadView.findViewById(R.id.buttonbuy_rewardedvideo);
                                            downloadButtonCancel.setOnClickListener(v -> {
                                                try {
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                                }
                                            });
                                            downloadButtonWatch.setOnClickListener(v -> {
                                                try {
                                                    primaryInterstitialAd.showInterstitialRewarded();
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                                }
                                            });
                                            downloadButtonBuy.setOnClickListener(v -> {
                                                try {
                                                    startActivity(new Intent(this, InAppBillingActivity.class));
                                                    downloadAlertDialog.dismiss();
                                                } catch (Exception e) {
                                                    new ErrorLogger().logError(this, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                                                }
                                            });
                                            downloadAlertDialog.setView(downloadView);
                                            downloadAlertDialog.show();
                                        }
                                    }
                                    else {
                                        // With no ad ready and the limit reached, the download is
                                        // dropped after a trace. Otherwise it proceeds without an
                                        // ad.
                                        if (commentCache2.isShowLimitReached()) {
                                            primaryInterstitialAd.sendTraceAdsStop();
                                        }
                                        else {
                                            startRingtoneDownload();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                if (BinaryUtility.isZeroOrOne(cardId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                // The grant resumes through onRequestPermissionsResult with the position stored
                // above.
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_setdownloadringtones", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Shares the audio file to another app. It needs the storage grant, and 3 marks this action
     * for the permission callback.
     */
    public void shareExternalRingtones() {
        try {
            deleteShareExternalRingtones();
            currentPosition = 3;
            pendingId = "";
            downloadUri = null;
            if (PermissionUtility.canWriteStorage(this)) {
                if (ringtoneValidator.isValid(ringtone)) {
                    // An invalid ringtone makes this a no-op after the reset above.
                    startRingtoneShare();
                }
            }
            else {
                if (BinaryUtility.isZeroOrOne(cardId)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_shareexternalringtones", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * Rewrites the whole cached comment list as one JSON array under the ringtones comment key. An
     * empty list stores "[]", which replaces any older entry. A null list leaves the cache
     * untouched.
     */
    public void updateCacheComment() {
        try {
            if (comments != null) {
                TimestampedPreferences refCache = cacheStore.getCommentPrefs();
                // No write happens when cacheStore has no comment preferences.
                if (refCache != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        // Cast per element because comments is a raw ArrayList. A non-Comment
                        // entry throws, so nothing is written for the whole list.
                        jsonArray.put(commentParser.toJson((Comment) comments.get(i), "ringtones"));
                    }
                    refCache.putString(getResources().getString(R.string.sharedpreferences_commentringtones_key), jsonArray.toString());
                }
            }
        } catch (Exception e) {
            // Logged with level 1 and flag false, unlike the user actions, which use 2 and true.
            new ErrorLogger().logError(this, "RingtonesCard", "update_cachecomment", e.getMessage(), 1, false, cardId);
        }
    }

}

package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.PrefsCache;
import app.core.ProgressDialog;
import app.core.TextUtility;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import comment.Comment;
import comment.CommentSerializer;
import mention.Colorizer;
import mention.TextColorizer;
import compat.DrawableUtil;
import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtone.RingtonesCardCounter;
import ringtones.RingtonesUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one ringtone: playback, likes, favorites, comments, sharing and setting it as
 * a system sound. Each background task pairs a Thread with a state object that tracks whether it
 * is running.
 */
public class RingtonesCard extends AppCompatActivity {

    private Thread insertCommentThread;
    private RefreshState insertCommentState;
    private Thread removeCommentThread;
    private Thread updateViewsThread;
    private MultiAutoCompleteTextView commentInput;
    private RefreshState updateViewsState;
    private ImageButton sendCommentButton;
    private Thread approveThread;
    private ProgressBar sendCommentProgress;
    private Thread removeRingtonesThread;
    /**
     * The value 3 makes deleteShareExternalRingtones remove the shared file and its MediaStore
     * entry.
     */
    private int shareType;
    private TextColorizer commentColorizer;
    // 1 ringtone, 2 notification, 3 alarm, 4 contact
    private int setRingtonesType;
    private String shareFilePath;
    /**
     * Holds "" while signed out; compared in checkLastSignInId.
     */
    private String lastSignInId;
    private String ringtoneFileName;
    private MediaPlayer mediaPlayer;
    private Uri shareUri;
    private boolean isPlaying;
    private Thread setRingtonesThread;
    private boolean scrollComment;
    private Thread shareRingtonesThread;
    public Ringtone ringtone;
    private Thread updateDownloadsThread;
    private RingtoneCardCache cacheStore;
    private RefreshState updateDownloadsState;
    private InterstitialRewardedCounter adController;
    private RingtonesCardCounter ringtonesIntentCounter;
    private IntentCounter intentCounter;
    private Premium premium;
    private Thread initializeRingtonesThread;
    public SignInManager session;
    private RefreshState initializeRingtonesState;
    private Thread initializeFavoriteThread;
    public RingtonesUtility ringtoneValidator;
    private RefreshState initializeFavoriteState;
    public UserUtility userUtility;
    private Thread favoriteThread;
    public CommentSerializer commentParser;
    private RefreshState favoriteState;
    private Thread initializeLikeThread;
    public Colorizer colorizer;
    private RefreshState initializeLikeState;
    private NotificationUtility notificationUtility;
    private Thread likeThread;
    private ProgressDialog progressDialog;
    private RefreshState likeState;
    private Thread initializeLikesThread;
    private RefreshState initializeLikesState;
    private User likeSingleUser;
    private Thread initializeLikeSingleThread;
    private AdsManager primaryInterstitialRewarded;
    private RefreshState initializeLikeSingleState;
    private AdsManager secondaryInterstitialRewarded;
    private Thread initializeCommentsThread;
    public int activityStatus;
    private RefreshState initializeCommentsState;
    private ImageView playButton;
    private ProgressBar playProgress;
    private Thread initializeUserThread;
    private RefreshState initializeUserState;
    /**
     * Holds Comment objects; entries are cast to Comment when read.
     */
    private ArrayList comments;
    private Thread updateCommentsThread;
    private RefreshState updateCommentsState;
    private Thread loadMoreCommentsThread;
    private LoadMoreState loadMoreCommentsState;

    private void checkInsertComment() {
        String commentText = null;
        ArrayList mentionList = null;
        ArrayList followingList = null;
        boolean duplicateMentions = false;
        boolean duplicateFollowings = false;
        try {
            // Signed-out users are sent to sign in and nothing else is checked.
            if (!session.isSignedIn()) {
                startActivity(new Intent(this, SignInActivity.class));
                return;
            }
            // An invalid ringtone or disabled comments ends the method silently, with no toast.
            if (ringtoneValidator.isValid(ringtone)) {
                if (ringtone.isCommentsEnabled()) {
                    // Trimmed so a whitespace-only comment counts as empty.
                    commentText = commentInput.getText().toString().trim();
                    if (commentText.isEmpty()) {
                        commentInput.requestFocus();
                        // Toasts here and elsewhere are shown only when
                        // isZeroOrOne(activityStatus) holds.
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!TextUtility.isTextAllowed(this, commentText, true, false, false, false)) {
                        commentInput.requestFocus();
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mentionList = colorizer.getMentionList(commentColorizer);
                        followingList = colorizer.getFollowingList(commentColorizer);
                        duplicateMentions = colorizer.hasDuplicateMentions(mentionList);
                        duplicateFollowings = colorizer.hasDuplicateFollowings(followingList);
                        // A comment is posted only when neither the mention list nor the following
                        // list has duplicates.
                        if (!duplicateMentions && !duplicateFollowings) {
                            insertComment();
                        } else {
                            commentInput.requestFocus();
                            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                                Toast.makeText(this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_insertcomment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void insertComment() {
        try {
            // Only one comment insert may run at a time; a second tap while one is running only
            // shows a toast.
            if (!insertCommentState.isRunning()) {
                // The input is locked and the send button swapped for a spinner before the thread
                // starts, so the same text cannot be sent twice.
                commentInput.setEnabled(false);
                sendCommentButton.setVisibility(View.INVISIBLE);
                sendCommentProgress.setVisibility(View.VISIBLE);
                // Any previous insert thread and its handler are stopped before a new thread is
                // created.
                ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentState);
                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();
            } else {
                if (BinaryUtility.isZeroOrOne(activityStatus)) {
                    Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "insert_comment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void checkIntent() {

        try {
             // Playback and scroll flags are reset before the intent is read, so no state from a
             // previous intent survives.
             mediaPlayer = null;
             isPlaying = false;
             scrollComment = false;
             String cardUrl = "";
             Bundle extras = null;

             if (getIntent().getData() != null) {
                 cardUrl = getIntent().getData().toString();
                 // The alternative host is rewritten to the canonical one first, so the contains
                 // check below matches links from either host.
                 cardUrl = cardUrl.replace(getResources().getString(R.string.serverurl_cardringtones_alternative), getResources().getString(R.string.serverurl_cardringtones));
             }

             if (cardUrl.contains(getResources().getString(R.string.serverurl_cardringtones))) {
                 ringtone = new Ringtone(this);
                 // The 4 skips the length of "?id=", so ".../card?id=42" yields id "42".
                 // lastIndexOf means only the text after the last "?id=" becomes the id.
                 ringtone.setId(cardUrl.substring(cardUrl.lastIndexOf("?id=") + 4));
                 initializeRingtonesThread = null;
                 initializeRingtonesState = new RefreshState();
             } else if (cardUrl.contains(getResources().getString(R.string.serverurl_cardgeneric))) {
                 FinishUtility.finishToHome(this);
             } else {
                 extras = getIntent().getExtras();
                 if (extras != null && extras.getString("id") != null) {
                     ringtone = ringtoneValidator.getRingtoneFromBundle(extras);
                     initializeRingtonesThread = null;
                     initializeRingtonesState = new RefreshState();
                     // The refresh value from the caller is carried into the loader's state.
                     initializeRingtonesState.setRefresh(extras.getLong("refresh"));
                     scrollComment = extras.getBoolean("scrollcomment");
                     long notificationId = extras.getLong("notificationid");
                     // Marks the source notification as read. getLong returns 0 when
                     // "notificationid" is absent.
                     notificationUtility.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));
                 } else {
                     if (BinaryUtility.isZeroOrOne(activityStatus)) {
                         Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                     }
                     FinishUtility.finishToHome(this);
                 }
             }

             initializeRingtones();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_intent", e1.getMessage(), 0, true, activityStatus);
        }
    }

    private boolean checkLastSignInId(boolean resume) {
        try {
            String getSignInId = "";
            if (session.isSignedIn()) {
                getSignInId = session.getId();
            }
            // lastSignInId is "" when signed out, so signing in, signing out and switching
            // accounts all count as a change.
            if (!lastSignInId.equals(getSignInId)) {
                // Threads are stopped before the id is reloaded so that results computed for the
                // previous account cannot land in the rebuilt state.
                destroyThreads();
                loadSignInId();
                initializeRingtones();
                resumeThreads(resume);
                // false tells the caller the screen was rebuilt for a different account; true
                // means it is unchanged.
                return false;
            } else {
                return true;
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_lastsigninid", e1.getMessage(), 0, true, activityStatus);
            // On failure the account is treated as unchanged, so nothing is torn down.
            return true;
        }
    }

    private void cacheRingtones() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                // Writes the whole ringtone to the cache, stamped with the current time.
                cacheStore.updateCache(ringtone, System.currentTimeMillis(), false);
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtones", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void cacheRingtonesComments() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    // Stores under the same key as storeRingtonesComments. This writes the
                    // in-memory count, while that method writes the raw string it is given.
                    getCacheString = String.valueOf(ringtone.getComments());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonescomments", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void cacheRingtonesLikes() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getLikes());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikes", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void cacheRingtonesUserFavorite() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getUserFavorite());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserfavorite", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void cacheRingtonesUserLike() {
        String getCacheString = null;
        PrefsCache cardPrefs = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    getCacheString = String.valueOf(ringtone.getUserLike());
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key), getCacheString);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserlike", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void cacheRingtonesLikeSingle() {
        JSONArray jsonArray = null;
        PrefsCache cardPrefs = null;
        try {
            if (userUtility.hasId(likeSingleUser)) {
                cardPrefs = cacheStore.getCardPrefs();
                if (cardPrefs != null) {
                    jsonArray = new JSONArray();
                    // The single liking user is stored as a one-element JSON array.
                    jsonArray.put(userUtility.toUserJson(likeSingleUser));
                    cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikesingle_key), jsonArray.toString());
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikesingle", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void loadInterstitialRewardedSecondary() {
        try {
            if (!premium.isPremium()) {
                // No ad is loaded for premium users. Otherwise one is loaded when the controller
                // asks for it, or when the next one is not being skipped and this counter is due.
                if (adController.shouldShow() || (!adController.isSkipNext() && intentCounter.isDue())) {
                    // Skips loading when an ad is already ready, so a loaded ad is not replaced.
                    if (!secondaryInterstitialRewarded.isAdReady()) {
                        secondaryInterstitialRewarded.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "load_interstitialrewardedsecondary", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void loadInterstitialRewardedPrimary() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                if (!premium.isPremium()) {
                    // Same rule as the secondary ad, but it uses the ringtone card counter and
                    // needs a valid ringtone.
                    if (adController.shouldShow() || (!adController.isSkipNext() && ringtonesIntentCounter.isDue())) {
                        if (!primaryInterstitialRewarded.isAdReady()) {
                            primaryInterstitialRewarded.loadInterstitialRewarded();
                        }
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "load_interstitialrewardedprimary", e1.getMessage(), 0, true, activityStatus);
        }
    }

    private void openShareExternalRingtonesIntent(Uri imageUri) {
        String getOnlineBaseUrl = "";
        String getMessage ="";
        String getShareMessage = "";
        ClipboardManager clipboard = null;
        ClipData clip = null;
        Intent sharingIntent = null;
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                if (imageUri != null) {
                    // This link is parsed back by checkIntent, which takes the id after the last
                    // "?id=". A shared link reopens the card only if the resource string ends so
                    // that the appended id follows "?id=".
                    getOnlineBaseUrl = "https://" + getResources().getString(R.string.serverurl_cardringtones) + ringtone.getId();
                    getMessage = getResources().getString(R.string.share_message_ringtones);
                    getShareMessage = getMessage + "\n\n" + getOnlineBaseUrl;
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip = ClipData.newPlainText(getResources().getString(R.string.app_name), getShareMessage);
                    // Without a clipboard service the copy is skipped but sharing still goes
                    // ahead.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    sharingIntent = new Intent();
                    // Grants the receiving app read access to the stream URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(sharingIntent);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "open_shareexternalringtonesintent", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void storeRingtones(String getString) {
        PrefsCache cardPrefs = null;
        try {
            // A null or empty string is not stored, so the previous cached value is kept.
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescard_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtones", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void storeRingtonesComments(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonescomments", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void storeRingtonesLikes(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikes", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void storeRingtonesUserFavorite(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtonesuserfavorite", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private void storeRingtonesLikeSingle(String getString) {
        PrefsCache cardPrefs = null;
        try {
            if (getString != null) {
                if (!getString.isEmpty()) {
                    cardPrefs = cacheStore.getCardPrefs();
                    if (cardPrefs != null) {
                        cardPrefs.putString(getResources().getString(R.string.sharedpreferences_ringtonescardlikesingle_key), getString);
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheringtoneslikesingle", e1.getMessage(), 1, false, activityStatus);
        }
    }

    private boolean loadMoreComments(String lastString) {
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            Comment comment = null;
            Comment existingComment = null;
            if (comments != null) {
                if (lastString != null) {
                    if (!lastString.isEmpty()) {
                        jsonArray = new JSONArray(lastString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            comment = commentParser.fromJson(jsonObject, session, "ringtones");
                            if (commentParser.isValid(comment)) {
                                // Every existing comment is compared with each incoming one, so
                                // the cost is existing times incoming.
                                for (int c = 0; c < comments.size(); c++) {
                                    existingComment = (Comment) comments.get(c);
                                    if (commentParser.isValid(existingComment)) {
                                        if (existingComment.getId().equals(comment.getId())) {
                                            loadMoreCommentsState.setDuplicate(true);
                                        }
                                    }
                                }
                                // The duplicate flag is stored on the shared state and never
                                // cleared here. Once set, every later call stops at the first
                                // valid comment, and comments appended earlier in the same page
                                // stay in the list.
                                if (!loadMoreCommentsState.isDuplicate()) {
                                    comments.add(comment);
                                } else {
                                    // A false return means the page overlapped comments already
                                    // shown. Comments that fail isValid are skipped silently
                                    // without affecting the result.
                                    return false;
                                }
                            }
                        }
                        // True only when the whole page was appended. A null list, a null or empty
                        // string, a duplicate or a parse error all return false.
                        return true;
                    }
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "loadmore_commentjsonarray", e1.getMessage(), 1, false, activityStatus);
        }
        return false;
    }

    private void openSetRingtonesIntent(Uri uri) {
        try {
            if (uri != null) {
                // Values follow setRingtonesType: 1 ringtone, 2 notification, 3 alarm, 4 contact.
                // Any other value does nothing.
                switch (setRingtonesType) {
                    case 1:
                        // Changing the system default needs the WRITE_SETTINGS permission; without
                        // it this throws and the error is logged below.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                        if (BinaryUtility.isZeroOrOne(activityStatus)) {
                            Toast.makeText(this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                            contactPickerLauncher.launch(intent);
                        } catch (Exception e1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            contactPickerLauncher.launch(intent);
                        }
                        break;
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "open_setringtonesintent", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void playAudio() {
        try {
            if (ringtone.getUrl() != null) {
                if (!ringtone.getUrl().isEmpty()) {
                    playButton.setVisibility(View.GONE);
                    playProgress.setVisibility(View.VISIBLE);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(player -> {
                        try {
                            // The field is re-read rather than using the callback argument, so a
                            // player that was released and nulled before preparing finished never
                            // starts.
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                playProgress.setVisibility(View.GONE);
                                playButton.setImageDrawable(DrawableUtil.getDrawable(this, R.drawable.player_rounded_stop));
                                playButton.setVisibility(View.VISIBLE);
                            } else {
                                resetImageView();
                            }
                        } catch (Exception e1) {
                            resetImageView();
                            new ErrorLogger().logError(this, "RingtonesCard", "onPrepared", e1.getMessage(), 0, false, activityStatus);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(player -> {
                        try {
                            if (mediaPlayer != null) {
                                // reset returns the player to the idle state, so it can be given a
                                // new data source without building a new instance.
                                mediaPlayer.reset();
                            }
                            resetImageView();
                        } catch (Exception e1) {
                            resetImageView();
                            new ErrorLogger().logError(this, "RingtonesCard", "onCompletion", e1.getMessage(), 0, false, activityStatus);
                        }
                    });
                    mediaPlayer.setOnErrorListener((player, what, extra) -> {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                            }
                            resetImageView();
                        } catch (Exception e1) {
                            resetImageView();
                            new ErrorLogger().logError(this, "RingtonesCard", "onError", e1.getMessage(), 0, false, activityStatus);
                        }
                        // Returning false from the error listener makes MediaPlayer also call the
                        // completion listener, so resetImageView runs twice on an error.
                        return false;
                    });
                    // Audio attributes must be set before setDataSource and prepare; MediaPlayer
                    // ignores changes made after preparation.
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                    mediaPlayer.setDataSource(ringtone.getUrl());
                    // Preparation is asynchronous so the network fetch does not block the UI
                    // thread. The progress bar stays visible until onPrepared swaps it for the
                    // stop icon.
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "play_audio", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void deleteShareExternalRingtones() {
        try {
            if (shareUri != null) {
                // Only share type 3 deletes the MediaStore entry and the file. For other types the
                // references are cleared and the content is kept.
                if (shareType == 3) {
                    getContentResolver().delete(shareUri, null, null);
                }
                shareUri = null;
            }
            if (shareFilePath != null) {
                if (!shareFilePath.isEmpty()) {
                    if (shareType == 3) {
                        File fileRingtone = new File(shareFilePath);
                        if (fileRingtone.exists()) {
                            fileRingtone.delete();
                        }
                        // The scan runs even when the file was already gone, so the media index
                        // drops any stale entry for that path.
                        MediaScannerConnection.scanFile(this, new String[] { fileRingtone.toString() }, null, null);
                    }
                    // Cleared to "" rather than null; an empty path is skipped on later calls.
                    shareFilePath = "";
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "delete_shareexternalringtones", e1.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Builds MediaStore column values for the downloaded file. It is flagged as a ringtone,
     * notification and alarm but not music, so it appears in all three system pickers.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        long currentTime = 0;
        try {
            // With no file name or no ringtone, an empty ContentValues is returned rather than
            // null.
            if (ringtoneFileName != null) {
                if (!ringtoneFileName.isEmpty() && ringtone != null) {
                    currentTime = System.currentTimeMillis();
                    contentValues.put("_display_name", ringtoneFileName);
                    contentValues.put("title", ringtone.getTitle());
                    contentValues.put("artist", ringtone.getAuthor());
                    contentValues.put("mime_type", "audio/*");
                    contentValues.put("is_ringtone", Boolean.TRUE);
                    contentValues.put("is_notification", Boolean.TRUE);
                    contentValues.put("is_alarm", Boolean.TRUE);
                    contentValues.put("is_music", Boolean.FALSE);
                    contentValues.put("date_added", Long.valueOf(currentTime));
                    contentValues.put("datetaken", Long.valueOf(currentTime));
                    // relative_path places the entry under the shared Ringtones directory.
                    contentValues.put("relative_path", Environment.DIRECTORY_RINGTONES);
                }
            }
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "get_contentvalues", e1.getMessage(), 2, false, activityStatus);
        }
        return contentValues;
    }

    private void removeComment(int position, String commentId) {
        try {
            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                progressDialog.show();
            }
            // No running check here: a new removal stops any removal still in progress and
            // replaces it.
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            removeCommentThread = new Thread(getRemoveCommentRunnable(position, commentId));
            removeCommentThread.start();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "remove_comment", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void removeRingtones() {
        try {
            if (BinaryUtility.isZeroOrOne(activityStatus)) {
                progressDialog.show();
            }
            ThreadHelper.stopThread(this, removeRingtonesThread, removeRingtonesHandler, null);
            removeRingtonesThread = new Thread(removeRingtonesRunnable);
            removeRingtonesThread.start();
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "remove_ringtones", e1.getMessage(), 2, true, activityStatus);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(this, initializeRingtonesThread, initializeRingtonesHandler, initializeRingtonesState);
            ThreadHelper.stopThread(this, initializeFavoriteThread, initializeFavoriteHandler, initializeFavoriteState);
            // Favorite insert and remove share one thread, so both handlers are stopped along with
            // it. Likes work the same way.
            ThreadHelper.stopThreads(this, favoriteThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), favoriteState);
            ThreadHelper.stopThread(this, initializeLikeThread, initializeLikeHandler, initializeLikeState);
            ThreadHelper.stopThreads(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeState);
            ThreadHelper.stopThread(this, initializeLikesThread, initializeLikesHandler, initializeLikesState);
            ThreadHelper.stopThread(this, initializeLikeSingleThread, initializeLikeSingleHandler, initializeLikeSingleState);
            ThreadHelper.stopThread(this, initializeCommentsThread, initializeCommentsHandler, initializeCommentsState);
            ThreadHelper.stopThread(this, initializeUserThread, initializeUserHandler, initializeUserState);
            ThreadHelper.stopThread(this, updateCommentsThread, updateCommentsHandler, updateCommentsState);
            // The load-more state wraps a RefreshState, and that inner state is what stopThread
            // takes.
            ThreadHelper.stopThread(this, loadMoreCommentsThread, loadMoreCommentsHandler, loadMoreCommentsState.getRefreshState());
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentState);
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, updateViewsThread, updateViewsHandler, updateViewsState);
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);
            ThreadHelper.stopThread(this, removeRingtonesThread, removeRingtonesHandler, null);
            ThreadHelper.stopThread(this, setRingtonesThread, setRingtonesHandler, null);
            ThreadHelper.stopThread(this, shareRingtonesThread, shareRingtonesHandler, null);
            ThreadHelper.stopThread(this, updateDownloadsThread, updateDownloadsHandler, updateDownloadsState);
        } catch (Exception e1) {
            new ErrorLogger().logError(this, "RingtonesCard", "destroy_threads", e1.getMessage(), 0, true, activityStatus);
        }
    }
}

package com.garmera.creative.ringtones;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import core.ActivityUtility;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import app.core.PrefsCache;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;

import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;

import app.notification3.NotificationUtility;

import app.purchase.Premium;

import app.ringtones.CommentBottomSheet;
import app.ringtones.RingtonesCardBottomSheet;

import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import colorize.Colorizer;
import colorize.TextColorizer;

import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneCounter;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import threads.RefreshState;
import threads.ThreadHelper;

import analytics.ScreenTracker;

import de.hdodenhof.circleimageview.CircleImageView;

public class RingtonesCard extends AppCompatActivity {

    public SettingsPreferences themeHelper;
    public UserUtility authorizations;

    public Ringtone ringtone;
    public RingtonesUtility ringtoneValidator;
    private RequestService httpClient;
    public Colorizer commentsList;
    private NotificationUtility downloadNotifier;
    public CommentSerializer commentParser;
    private Premium adManager;

    private MaintenanceManager cardHelper;
    private VersionChecker downloadRepository;
    private SignatureChecker likeRepository;

    public int cardId;
    private RefreshState cardCache;

    private MacTextViewUtility dialogBuilder;
    private AdsManager primaryInterstitialAd;

    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;
    private androidx.core.widget.NestedScrollView scrollView;


    private ImageView coverImage;
    private ProgressBar loadingBar;

    private TextView lengthView;
    private TextView ownerText;

    private TextView likesView;
    private TextView dateText;

    private TextView durationText;

    private TextView artistView;
    private TextView genreView;

    private CircleImageView avatarImage;
    private ImageButton favoriteButton2;
    private ImageButton likeButton2;
    private TextView tagsText;
    private TextView likesText;

    private androidx.recyclerview.widget.RecyclerView commentsRecycler;

    private android.widget.MultiAutoCompleteTextView commentInput;
    private ImageButton favoriteButton;
    private ProgressBar commentProgressBar;

    private TextColorizer playbackData;
    private TextColorizer downloadAdapter;
    private int ringtoneCategoryId;

    private RefreshState commentCache3;
    private RefreshState commentsLoadCache;

    private RingtoneCounter commentCache2;

    private RingtonesCardBottomSheet optionsSheet;
    public CommentBottomSheet ringtoneLoader;

    private MediaPlayer mediaPlayer;
    private Button playButton;
    private Button primaryButton;
    private ImageButton likeButton;


    private boolean isPlaying;

    private int currentPosition;
    private Uri downloadUri;

    private InterstitialRewardedCounter adController;
    private ActivityUtility activityUtility;


    private Thread actionThread;
    private final Runnable approveRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                result = approveRingtones();

                if (result) {
                    //the approveRingtones was successful.
                    bundle.putInt("action", 0);
                } else {

                    //maybe a slow connection causes an error. The approveRingtones tries another time after a pause retrieved from the resource.
                    if(billingHelper.hasNotFoundNickname()) {
                        bundle.putInt("action", 1);
                    } else {

                        // A single retry after a pause set in a resource value. Two failed
                        // attempts give action 1. Thread.sleep runs on the worker thread, never on
                        // the UI thread.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        result = approveRingtones();

                        if (result) {
                            //the second attempt to approveRingtones was successful.
                            bundle.putInt("action", 0);
                        } else {
                            //the second attempt to approveRingtones was failed.
                            bundle.putInt("action", 1);
                        }

                    }

                }

                message.setData(bundle);

                // The handler runs on the main looper, so only it touches views. The worker only
                // reports 0 for success and 1 for failure.
                approveHandler.sendMessage(message);

            } catch (Exception e) {
                // On an exception the failure message is sent before logging, so the UI always
                // leaves its waiting state.
                bundle.putInt("action", 1); //Action error. Something went wrong with the thread.
                message.setData(bundle);

                approveHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_approveringtones", e.getMessage(), 2, false, cardId);
            }

        }
    };

    private void startApproveRingtones() {
        try {

            // The progress dialog, and every success toast below, appear only when cardId is 0 or
            // 1. cardId is initialised to 0.
            if(BinaryUtility.isZeroOrOne(cardId)) {
                adsHelper2.show();
            }

            // The previous actionThread is passed in before a new thread is created, so a request
            // still running from an earlier tap is handled by ThreadHelper, not replaced blindly.
            ThreadHelper.startThread(this, actionThread, approveHandler, null);

            // A fresh Thread is created each time, because a Java thread can be started only once.
            actionThread = new Thread(approveRunnable);
            actionThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "approve_ringtones", e.getMessage(), 2, true, cardId);
        }
    }

    private ProgressDialog adsHelper2;
    private final Runnable removeRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                result = removeRingtone();

                if (result) {
                    bundle.putInt("action", 0);
                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    result = removeRingtone();

                    if (result) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }

                }

                message.setData(bundle);
                removeHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_removeringtones", e.getMessage(), 2, false, cardId);
            }

        }
    };

    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {
                bundle = message.getData();
                // Bundle.getInt returns 0 when the key is absent, and 0 takes the success branch.
                // Every sender must put "action" explicitly.
                action = bundle.getInt("action");

                // The dialog is dismissed before the switch, so it closes for success, failure and
                // any unknown action value.
                adsHelper2.dismiss();

                switch (action) {

                    case 0:
                        if(BinaryUtility.isZeroOrOne(cardId)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }
                        // On success the screen closes and returns to home, because the ringtone
                        // it shows no longer exists.
                        FinishUtility.finishToHome(RingtonesCard.this);
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtones", getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removeringtones", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(message);
        }
    };

    private final Runnable insertCommentRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {

                // The comment list state is flagged as loading for the whole insert, retry pause
                // included. The matching reset below runs after both the try and the catch.
                commentsListState.setLoading(true);

                result = insertComment2();

                if (result) {
                    //the insertComments was successful.
                    bundle.putInt("action", 0);
                } else {

                    //maybe a slow connection causes an error. The insertComments tries another time after a pause retrieved from the resource.
                    if(billingHelper.hasNotFoundNickname() || commentPermission.isTraceActive() || commentValidator.isDuplicate()) {
                        bundle.putInt("action", 1);
                    } else {

                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        result = insertComment2();

                        if (result) {
                            //the second attempt to insertComments was successful.
                            bundle.putInt("action", 0);
                        } else {
                            //the second attempt to insertComments was failed.
                            bundle.putInt("action", 1);
                        }

                    }

                }

                message.setData(bundle);

                insertCommentHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1); //Action error. Something went wrong with the thread.
                message.setData(bundle);

                insertCommentHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_insertcomment", e.getMessage(), 2, false, cardId);
            }

            // This line always runs, because the catch above swallows every exception, so the
            // loading flag cannot stay set.
            commentsListState.setLoading(false);

        }
    };

    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {

                bundle = message.getData();
                action = bundle.getInt("action");


                // Input, send button and spinner are restored before the switch, so the user can
                // type again whatever the result.
                commentInput.setEnabled(true);
                favoriteButton.setVisibility(View.VISIBLE);
                commentProgressBar.setVisibility(View.GONE);

                switch (action) {

                    case 0:
                        // Both refresh timestamps are set to now, so the other comment views treat
                        // their cached lists as stale.
                        commentCache3.setLastRefresh(System.currentTimeMillis());
                        commentsLoadCache.setLastRefresh(System.currentTimeMillis());

                        // The comment field is cleared only on success. A rejected comment stays
                        // in the box for editing.
                        dialogBuilder.resetTextView(commentInput);


                        isPlaying = true;

                        if(BinaryUtility.isZeroOrOne(cardId)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case 1:

                        // These checks use the same order as the runnable's no-retry conditions:
                        // nickname first, then trace, then duplicate. Each shows its own message,
                        // and anything else is logged as a generic handler error.
                        if(billingHelper.hasNotFoundNickname()) {
                            billingHelper.showNotFoundToast(commentInput, cardId);
                        } else {

                            if (commentPermission.isTraceActive()) {
                                showTraceCommentDialog();
                            } else if (commentValidator.isDuplicate()) {
                                showDuplicateCommentDialog();
                            } else {
                                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, cardId);
                            }

                        }

                        break;
                }

                // The list is refreshed after success and after failure alike.
                updateCommentList();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_insertcomment", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(message);
        }
    };



    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {

                bundle = message.getData();
                action = bundle.getInt("action");

                // Shares the progress dialog with the approve, remove and share flows. Each flow
                // dismisses it in its handler.
                adsHelper2.dismiss();

                switch (action) {

                    case 0:
                        commentCache3.setLastRefresh(System.currentTimeMillis());
                        commentsLoadCache.setLastRefresh(System.currentTimeMillis());

                        if(BinaryUtility.isZeroOrOne(cardId)) {
                            Toast.makeText(RingtonesCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removecomment", getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

                updateCommentList();

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_removecomment", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(message);
        }
    };

    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int action;
            Bundle bundle;

            try {
                bundle = message.getData();
                action = bundle.getInt("action");

                adsHelper2.dismiss();

                switch (action) {

                    case 0:
                        // downloadUri is read here on the main thread after the worker reports
                        // success, so it must be assigned before the worker sends action 0.
                        openShareExternalRingtonesIntent(downloadUri);
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_shareexternalringtones", getResources().getString(R.string.handler_error), 2, true, cardId);
                        break;
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handler_shareexternalringtones", e.getMessage(), 2, true, cardId);
            }

            super.handleMessage(message);
        }
    };

    private final Runnable shareRunnable = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            boolean result;

            try {
                result = shareRingtoneExternally();

                if (result) {
                    bundle.putInt("action", 0);
                } else {

                    // Sharing has no rejection cases, so every failure is retried once after the
                    // resource pause.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    result = shareRingtoneExternally();

                    if (result) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }

                }

                message.setData(bundle);
                shareHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                shareHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "runnable_shareexternalringtones", e.getMessage(), 2, false, cardId);
            }

        }
    };

    private RefreshState commentCache;
    private RefreshState commentsListState;
    private RefreshState favoriteCacheTime;

    private RingtoneRefresh commentCache1;
    private UserRefresh cacheTimes1;
    private CommentRefreshStore commentStore;
    private RingtoneCardCache cacheStore;

    private IntentCounter interstitialAd;


    private final ActivityResultLauncher writeSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        public void onActivityResult(ActivityResult result) {
            try {

                // The result code is ignored and the permission is checked again directly. The
                // settings screen reports nothing about whether the user granted the permission.
                if (PermissionUtility.canWriteSettings(RingtonesCard.this)) {
                    setDownloadRingtones(currentPosition, true);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_writesettings", e.getMessage(), 2, true, cardId);
            }
        }
    });

    public SignInManager session;
    public User currentUser;
    private BanManager commentsHelper;
    private final ActivityResultLauncher contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(androidx.activity.result.ActivityResult result) {
            try {
                Intent data = result.getData();
                // Nothing can be applied without both a picked contact and a ringtone URI, so a
                // cancelled picker or a ringtone not yet saved ends here without a message.
                if (data == null || downloadUri == null) return;

                Cursor cursor = null;
                try {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        cursor = getContentResolver().query(
                                contactUri, null, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            // A column index of -1 means the row has no contact_id column. That
                            // case is skipped, because reading index -1 would throw.
                            int contactIdIndex = cursor.getColumnIndex("contact_id");
                            if (contactIdIndex >= 0) {
                                String contactId = cursor.getString(contactIdIndex);

                                if(contactId != null && !contactId.isEmpty()) {
                                    // The custom ringtone is stored on the aggregate contact row
                                    // built from contact_id, not on the picked data row, so it
                                    // applies to every raw contact merged into that person.
                                    Uri contactDataUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                                    ContentValues values = new ContentValues();
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, downloadUri.toString());

                                    getContentResolver().update(contactDataUri, values, null, null);

                                    if (BinaryUtility.isZeroOrOne(cardId)) {
                                        Toast.makeText(RingtonesCard.this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_contactpicker", e.getMessage(), 2, false, cardId);
                }

                // The inner catch swallows query and update errors, so control always reaches this
                // point and the cursor is closed on both the success and failure paths.
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "arl_contactpicker", e.getMessage(), 2, true, cardId);
            }
        }
    });
    private CommentAction commentPermission;
    private DuplicateCommentCache commentValidator;
    private FollowingNicknameManager billingHelper;
    private AdsManager commentAdsHelper;

    private void updateFavoriteCache() {
        try {
            // The cache is written only for a ringtone that passes validation, and only when the
            // card preferences exist.
            if(ringtoneValidator.isValid(ringtone)) {
                PrefsCache sharedPreferences = cacheStore.getCardPrefs();

                if(sharedPreferences != null) {
                    sharedPreferences.putString(getResources().getString(R.string.sharedpreferences_ringtonescardinsertremoveuserfavorite_key), String.valueOf(ringtone.getCommentCount()));
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheinsertremoveringtonesuserfavorite", e.getMessage(), 1, false, cardId);
        }
    }

    private void checkAudio() {
        try {
            if(mediaPlayer != null) {
                // Acts as a toggle. A playing player is stopped. An idle one is stopped and
                // started again, so playback restarts from the beginning instead of resuming.
                if(mediaPlayer.isPlaying()) {
                    stopAudio();
                } else {
                    stopAudio();
                    playAudio();
                }
            } else {
                playAudio();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "check_audio", e.getMessage(), 0, true, cardId);
        }
    }

    private void initializeUserLayout() {
        try {
            // Any pull-to-refresh spinner is stopped before the user views are filled in.
            refreshLayout.setRefreshing(false);

            // With no signed-in id, the login placeholder image and an empty nickname are shown.
            if(authorizations.hasId(currentUser)) {
                authorizations.loadPhoto(currentUser, avatarImage);
                likesView.setText(authorizations.getPublicNickname(currentUser));
            } else {
                avatarImage.setImageResource(R.drawable.img_login);
                likesView.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_userlayout", e.getMessage(), 0, true, cardId);
        }
    }

    private void initializeVariables() {
        try {

            themeHelper = new SettingsPreferences(this);
            adManager = new Premium(this);

            session = new SignInManager(this);

            httpClient = new RequestService(this);

            ringtoneValidator = new RingtonesUtility(this);
            authorizations = new UserUtility(this, session);
            commentParser = new CommentSerializer(this);

            dialogBuilder = new MacTextViewUtility(this);

            commentsList = new Colorizer(this);

            downloadNotifier = new NotificationUtility(this);

            adsHelper2 = new ProgressDialog(this, themeHelper);
            cardHelper = new MaintenanceManager(this);
            downloadRepository = new VersionChecker(this);
            likeRepository = new SignatureChecker(this);
            commentsHelper = new BanManager(this);

            primaryInterstitialAd = new AdsManager(this);

            commentAdsHelper = new AdsManager(this);

            // cardId is passed to every error log and to the isZeroOrOne checks, so it is set
            // before any later step can fail and log.
            cardId = 0;

            refreshLayout = findViewById(R.id.swiperefreshlayout_ringtonescard);
            scrollView = findViewById(R.id.nestedscrollview);


            coverImage = findViewById(R.id.imageview_cardringtones);
            loadingBar = findViewById(R.id.progressbar_cardringtones);

            lengthView = findViewById(R.id.textname_song);
            ownerText = findViewById(R.id.textauthor_song);

            avatarImage = findViewById(R.id.imageviewuser_post);
            likesView = findViewById(R.id.textviewusernick_post);
            dateText = findViewById(R.id.textviewdatetime_post);
            favoriteButton2 = findViewById(R.id.button_favorite);
            likeButton2 = findViewById(R.id.button_like);
            tagsText = findViewById(R.id.textviewtext_ringtonescard);
            playButton = findViewById(R.id.button_download);
            artistView = findViewById(R.id.textviewcounter_download);
            genreView = findViewById(R.id.textviewcounter_view);
            durationText = findViewById(R.id.textview_clock);
            likesText = findViewById(R.id.textview_viewlike);
            primaryButton = findViewById(R.id.button_set);
            likeButton = findViewById(R.id.button_option);

            // The underline flag is OR'ed onto the existing flags, so styling already set from the
            // layout is kept.
            likesText.setPaintFlags(likesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            commentsRecycler = findViewById(R.id.recyclercomments_ringtonecard);
            // Tells the RecyclerView that its own size does not change with the adapter contents,
            // so item changes skip a full relayout.
            commentsRecycler.setHasFixedSize(true);
            // Item animations are disabled, so refreshed comments are swapped in without change
            // animations.
            commentsRecycler.setItemAnimator(null);
            commentsRecycler.setLayoutManager(commentParser.createLayoutManager());

            commentInput = findViewById(R.id.mactextviewcomment_card);
            // Suggestions start after the first typed character.
            commentInput.setThreshold(1);

            favoriteButton = findViewById(R.id.imagebutton_reply);

            commentProgressBar = findViewById(R.id.progressbar_card);


            // Clicks on colorized tokens in the description are passed to commentsList with mode
            // 3. Errors are logged there and do not reach the caller.
            playbackData = new TextColorizer(this, tagsText, true, true, true, text -> {
                try {
                    commentsList.colorize(text, 3);
                } catch (Exception e) {
                    new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "onColorizeClicked", e.getMessage(), 2, true, cardId);
                }
            });

            // The comment input gets the same colorizing as the description but no click handler,
            // because it is being edited.
            downloadAdapter = new TextColorizer(this, commentInput, true, true, true, null);

            ringtoneCategoryId = 0;

            commentCache1 = new RingtoneRefresh(this);
            adController = new InterstitialRewardedCounter(this);
            commentCache2 = new RingtoneCounter(this);

            cacheTimes1 = new UserRefresh(this);
            commentStore = new CommentRefreshStore(this);

            commentPermission = new CommentAction(this);
            commentValidator = new DuplicateCommentCache(this, "ringtones");

            activityUtility = new ActivityUtility(this);

            // These calls run after every view and helper above them is assigned, so they can use
            // any of them.
            loadSignInId();
            checkIntent();

            interstitialAd = new IntentCounter(this);

            // The bottom sheets start as null and are created only when first requested.
            optionsSheet = null;
            ringtoneLoader = null;

            primaryInterstitialAd.loadBanner();

            // Records this screen once per initialisation.
            new ScreenTracker(this).track("RingtonesCard");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_var", e.getMessage(), 0, true, cardId);
        }

    }

    private void updateLikeCache() {
        try {
            // Same guards as updateFavoriteCache. The value is stored as a string.
            if(ringtoneValidator.isValid(ringtone)) {
                PrefsCache sharedPreferences = cacheStore.getCardPrefs();

                if(sharedPreferences != null) {
                    sharedPreferences.putString(getResources().getString(R.string.sharedpreferences_ringtonescardinsertremoveuserlike_key), String.valueOf(ringtone.getFavoriteCount()));
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "update_cacheinsertremoveringtonesuserlike", e.getMessage(), 1, false, cardId);
        }
    }

}

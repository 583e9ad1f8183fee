package com.garmera.creative.homescreen;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.PrefsCache;
import app.core.TraceTags;

import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenUtility;
import app.homescreen2.HomescreenCardBottomsheet;
import app.http.RequestParam;
import app.http.RequestService;
import app.purchase.Premium;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;
import threads.RefreshState;
import comment.Comment;
import comment.CommentSerializer;
import analytics.AnalyticsHelper;
import request.RequestBuilder;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import d.v_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single homescreen card. Server loads, cache reads and click handling each catch
 * their own exceptions and log them with homescreenId, so one failing step does not stop the
 * others.
 */
public class HomescreenCard extends androidx.appcompat.app.d_2 {
    private final f.c_2 fullscreenLauncher = t0(
            new g.d_2(),
            new HomescreenResultHandler(this));
    public ActivityOptions transitionOptions;
    public Intent pendingIntent;
    public int homescreenId;

    public HomescreenCard2 homescreen;
    private Wallpaper wallpaper;
    private int cardPosition;
    private boolean initialized;
    private boolean transitionStarted;
    private int pendingAction;
    private int pendingAction2;
    private RefreshState cardCache;
    private RefreshState likeCountTask;
    private RefreshState userCache;
    private RefreshState backupCache;
    private RefreshState homescreenCache;
    private Thread progressThread;
    private Handler mainHandler2;
    private Premium client;
    private RequestService apiClient;
    private AdsManager interstitialAds;
    private AdsManager imageLoader;
    private IntentCounter homescreenSettings;
    private InterstitialRewardedCounter adPolicy;
    private TraceTags adsController;
    private FollowingNicknameManager billingManager;
    private Uri shareUri;
    private String downloadPath;
    private HomescreenCardCache cacheStore;
    private WallpaperCardCache cacheHelper;
    private HomescreenCardBottomsheet itemStore;
    private SwipeRefreshLayout refreshLayout;
    private MaterialCardView cardView;
    private MultiAutoCompleteTextView commentInput;
    private ImageButton optionsButton;
    private ImageButton likeButton;
    private ImageButton replyButton;
    private ImageButton favoriteButton2;
    ImageView cardImage;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView ratingView;
    private TextView iconsText;
    private TextView launcherBackupText;
    private TextView likesText;
    private ArrayList comments;
    private User pendingLike;
    private UserCache cardLoader;
    private AnalyticsHelper cardInfo2;
    private RequestBuilder cardAdapterStore;
    private Thread avatarThread;
    private String pendingLabel;
    private HomescreenCounter commentFactory;
    private WallpaperUtility wallpaperValidator;
    private MacTextViewUtility interstitialHelper;

    public HomescreenUtility cardFactory;
    public UserUtility avatarStore;
    public SignInManager session;
    public CommentSerializer wallpaperCache;
    public User authorization2;

    /**
     * Downloads the launcher backup named by the footer URL into Downloads under a name not
     * already taken. Returns true only after the whole file has been written.
     */
    private boolean downloadLauncherBackupHomescreen() {
        try {
            if (cardFactory.isValid(homescreen) && homescreen.getFooterText() != null && !homescreen.getFooterText().isEmpty()) {
                String name = homescreen.getFooterText().substring(homescreen.getFooterText().lastIndexOf("/") + 1, homescreen.getFooterText().lastIndexOf("."));
                String extension = homescreen.getFooterText().substring(homescreen.getFooterText().lastIndexOf("."));
                downloadPath = name + extension;

                // Number the file name until no download with that display name exists
                int i = 1;
                Cursor cursor = getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{downloadPath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        // Each candidate is built from the original base name, so the tries run
                        // backup(1).zip, backup(2).zip and so on, never backup(1)(2).zip.
                        downloadPath = name + "(" + i + ")" + extension;

                        // The previous cursor is closed before the variable is pointed at the next
                        // query, so every cursor opened by the loop gets closed.
                        cursor.close();
                        cursor = getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{downloadPath}, null);

                        i++;

                    } while (cursor != null && cursor.moveToFirst());
                }

                // The loop stops on the first name with no match (or a null cursor), and that last
                // cursor is closed here.
                if (cursor != null) {
                    cursor.close();
                }

                // One timestamp is used for both the added and the taken date, so the two columns
                // always agree.
                long currentTime = System.currentTimeMillis();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, downloadPath);
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, currentTime);
                // RELATIVE_PATH puts the entry in the public Downloads folder, which is the
                // collection the name check above searched.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                shareUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                OutputStream outputStream = getContentResolver().openOutputStream(shareUri);
                // The view count, cache and ad counters are updated only when the content could
                // actually be written; otherwise the method returns false.
                if (outputStream != null) {
                    URL url = new URL(homescreen.getFooterText());
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();

                    InputStream inputStream = new BufferedInputStream(url.openStream());
                    // Copies in 1024-byte chunks until read returns -1, writing only the count
                    // actually read so a short final chunk adds no stale bytes.
                    byte[] bytes = new byte[1024];
                    int count;
                    while ((count = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, count);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    // The view count is raised on the local object and then saved through the
                    // cache, so the change shows up without reloading from the server.
                    int newViewCount = homescreen.getViewCount() + 1;
                    homescreen.setViewCount(newViewCount);

                    updateCacheDownloadLauncherBackup();

                    // Only non-premium users feed the ad counters. Each finished download clears
                    // skipNext and increments commentFactory, and the imageLoader success callback
                    // resets that same counter.
                    if (!client.isPremium()) {
                        adPolicy.setSkipNext(false);
                        commentFactory.increase();
                    }

                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_downloadlauncherbackuphomescreen", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }

    /**
     * Replays a cached like insert or removal, but only while the entry is newer than the
     * insertremove_refresh window.
     */
    private void initializeCacheInsertRemoveLike() {
        try {
            PrefsCache cacheInsertRemoveHomescreenLike = cacheStore.getCardPrefs();
            if (cacheInsertRemoveHomescreenLike != null) {
                String json = cacheInsertRemoveHomescreenLike.getString3(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));
                long refresh_time = cacheInsertRemoveHomescreenLike.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));
                // The entry is used only if written within the last insertremove_refresh
                // milliseconds. With a 60000 window, an entry saved 30 s ago is applied and one
                // saved 90 s ago is ignored.
                if (json != null && !json.isEmpty() && refresh_time > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)) {
                    applyLikeId(json);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Fetches the comment list for this homescreen. The cache is written only after the response
     * parses.
     */
    private boolean loadCommentsFromServer(boolean swipe) {
        try {
            if (cardFactory.isValid(homescreen)) {

                // With a scroll limit of 20, a swipe refresh while 45 comments are loaded asks for
                // 45, so the refreshed list keeps the same length. A non-swipe load always asks
                // for 20.
                int itemLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

                if (comments != null && comments.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && swipe) {
                    itemLimit = comments.size();
                }

                RequestBuilder addHomescreenCardComments = new RequestBuilder(this);
                addHomescreenCardComments.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentshomescreen"));
                addHomescreenCardComments.add(new RequestParam("homescreen", homescreen.getStatus()));
                addHomescreenCardComments.add(new RequestParam("limit", String.valueOf(itemLimit)));
                String json = apiClient.executeRequest(addHomescreenCardComments.build(), true);

                if (json != null && !json.isEmpty() && initializeCommentJsonArray(json)) {
                    updateCacheComment(json);
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializecomment", e.getMessage(), 1, true, homescreenId);
        }
        return false;
    }

    /**
     * Shows the homescreen author, taken either from the signed-in session or from the cached
     * user.
     */
    private void initializeCacheUser() {
        try {
            // In this branch the author comes from the session and is cached with the current
            // time. The cache branch below keeps the stored timestamp instead.
            if (cardFactory.isSignedInUser(homescreen, authorization2, session)) {
                authorization2 = avatarStore.getSignInUser();
                cardLoader.updateCache(authorization2, System.currentTimeMillis(), false);
                userCache.setLastRefresh(System.currentTimeMillis());
                initializeUserLayout();
            } else {
                PrefsCache cacheUser = cardLoader.getUserCache();
                if (cacheUser != null) {
                    String json = cacheUser.getString3(getResources().getString(R.string.sharedpreferences_user_key));
                    long refresh_time = cacheUser.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));
                    // Cached user data is applied only if it is newer than the last refresh and it
                    // parses. The layout is redrawn either way, using whatever user is already
                    // held.
                    if (json != null && !json.isEmpty() && refresh_time > userCache.getLastRefresh() && initializeUserJsonArray(json)) {
                        userCache.setLastRefresh(refresh_time);
                    }

                    initializeUserLayout();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_cacheuser", e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Reloads the homescreen itself. initialized becomes true only when the response validates.
     */
    private boolean loadHomescreenFromServer() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder addSearchWallpaper = new RequestBuilder(this);
                addSearchWallpaper.add(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_homescreen"));
                addSearchWallpaper.add(new RequestParam("homescreen", homescreen.getStatus()));
                String json = apiClient.executeRequest(addSearchWallpaper.build(), true);

                if (json != null && !json.isEmpty()) {
                    if (isHomescreenJsonValid(json)) {
                        initialized = true;
                        updateCacheHomescreenCard(json);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreen", e.getMessage(), 1, false, homescreenId);
            return false;
        }
        return false;
    }

    /**
     * Wires every listener of the screen. It must run after the views and helpers are assigned,
     * because each handler dereferences them.
     */
    private void initializeClicks() {
        try {
            // Start the postponed enter transition anyway if it has not started within five seconds
            mainHandler2.postDelayed(() -> {
                try {
                    if (!transitionStarted) {
                        startPostponedEnterTransition();
                        // The flag stops the transition from being started a second time once it
                        // has already begun.
                        transitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "run", e.getMessage(), 0, true, homescreenId);
                }
            }, 5000);

            d().i(new v_2(true) {
                @Override
                public void d() {
                    try {
                        FinishUtility.finishToHome(HomescreenCard.this);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "handleOnBackPressed", e.getMessage(), 2, true, homescreenId);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onRefresh", e.getMessage(), 2, true, homescreenId);
                }

            });

            avatarView.setOnClickListener(v -> {
                try {
                    Bundle bundle = null;

                    // A known author object is preferred and passed with its refresh time.
                    // Otherwise only the id from homescreen.getTitle() is sent. In both cases that
                    // id doubles as the shared element name.
                    if (avatarStore.hasId(authorization2)) {
                        bundle = avatarStore.putUserBundle(authorization2, null, false);
                        bundle.putLong("refresh", userCache.getLastRefresh());

                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(HomescreenCard.this, avatarView, authorization2.getUserId());

                        // The author is re-cached with its existing refresh time, so the stored
                        // timestamp does not advance.
                        cardLoader.updateCache(authorization2, userCache.getLastRefresh(), false);
                    } else if (cardFactory.hasUser(homescreen)) {
                        bundle = new Bundle();
                        bundle.putString("id", homescreen.getTitle());

                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(HomescreenCard.this, avatarView, homescreen.getTitle());
                    }

                    // When neither an author object nor an author id is available, the tap does
                    // nothing.
                    if (bundle != null) {
                        pendingIntent = new Intent(HomescreenCard.this, AuthorActivity.class);
                        pendingIntent.putExtras(bundle);

                        launchIntent();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            favoriteButton2.setOnClickListener(v -> {
                try {
                    insertRemoveFavorite();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            likeButton.setOnClickListener(v -> {
                try {
                    insertRemoveLike();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }

            });

            cardImage.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen)) {

                        Bundle bundle = cardFactory.toBundle(homescreen);
                        bundle.putLong("refresh", homescreenCache.getLastRefresh());

                        cardInfo2.logEvent(cardAdapterStore, bundle);

                        Intent intent = new Intent(HomescreenCard.this, HomescreenFullscreenActivity.class);
                        intent.putExtras(bundle);

                        d0.b_2 options = d0.b_2.a(HomescreenCard.this, cardView, homescreen.getStatus());

                        // The value is set before the launch so it is already in place when the
                        // result comes back.
                        pendingAction2 = 2;
                        fullscreenLauncher.b(intent, options);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            nameView.setOnClickListener(v -> {
                try {
                    // && binds tighter than ||, so a valid wallpaper alone is enough. Without one,
                    // a valid homescreen with a non-empty comment link is required.
                    if (wallpaperValidator.isValidWallpaper(wallpaper) || cardFactory.isValid(homescreen) && homescreen.getCommentLink() != null && !homescreen.getCommentLink().isEmpty()) {
                        // pendingAction records which link started the flow: 1 name, 2
                        // description, 3 rating, 4 icons. The imageLoader success callback reads
                        // it, and the value 5 there selects the launcher backup download instead
                        // of executeClick.
                        pendingAction = 1;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            descriptionView.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getImageUrl() != null && !homescreen.getImageUrl().isEmpty()) {
                        pendingAction = 2;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            ratingView.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getBodyText3() != null && !homescreen.getBodyText3().isEmpty()) {
                        pendingAction = 3;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            iconsText.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getUserImage() != null && !homescreen.getUserImage().isEmpty()) {
                        pendingAction = 4;
                        executeClick2();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            launcherBackupText.setOnClickListener(v -> {
                try {
                    if (cardFactory.isValid(homescreen) && homescreen.getFooterText() != null && !homescreen.getFooterText().isEmpty()) {
                        showDownloadLauncherBackupDialog();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            likesText.setOnClickListener(v -> {
                try {
                    // Nothing happens when there are no likes.
                    if (cardFactory.isValid(homescreen) && homescreen.getMinCount() > 0) {

                        Bundle bundle = null;

                        // A single like opens the liking user's profile instead of the likes list
                        if (homescreen.getMinCount() == 1) {
                            // A flagged homescreen with one like means the signed-in user is the
                            // liker, so that user is opened with the current time as refresh.
                            if (homescreen.isFlagged()) {
                                User offlineUser = avatarStore.getSignInUser();
                                bundle = avatarStore.putUserBundle(offlineUser, null, false);
                                bundle.putLong("refresh", System.currentTimeMillis());
                            } else if (avatarStore.hasId(pendingLike)) {
                                bundle = avatarStore.putUserBundle(pendingLike, null, false);
                                bundle.putLong("refresh", likeCountTask.getLastRefresh());

                                UserCache cacheUser2Like = new UserCache(this, session, pendingLike.getUserId(), pendingLike.getCreativeNickname());
                                cacheUser2Like.updateCache(pendingLike, likeCountTask.getLastRefresh(), false);
                            }
                        }

                        // If no single liker can be resolved, the full likes list opens instead.
                        if (bundle != null) {
                            pendingIntent = new Intent(HomescreenCard.this, AuthorActivity.class);
                            pendingIntent.putExtras(bundle);
                            // Cleared so a scene transition left over from an avatar tap is not
                            // reused for this launch.
                            transitionOptions = null;

                            launchIntent();
                        } else {
                            Bundle bundle2 = cardFactory.toBundle(homescreen);

                            Intent intent = new Intent(HomescreenCard.this, HomescreenLikesActivity.class);
                            intent.putExtras(bundle2);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }

            });

            optionsButton.setOnClickListener(v -> {
                try {
                    com.google.android.material.bottomsheet.b_2 previousBottomsheet = itemStore;
                    if (previousBottomsheet != null) {
                        previousBottomsheet.O1();
                    }

                    itemStore = new HomescreenCardBottomsheet();
                    itemStore.b2(A0(), "HomescreenCardBottomsheet");

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // The returned position is stored and passed back to findTokenStart, so
                        // suggestion lookup and token splitting use the same position.
                        cardPosition = interstitialHelper.updateSuggestions(commentInput, cardPosition, adsController, billingManager);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onTextChanged", e.getMessage(), 0, false, homescreenId);
                    }
                }

                @Override
                public void afterTextChanged(Editable charSequence) {
                }
            });

            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenEnd(CharSequence charSequence, int cursor) {
                    try {
                        return interstitialHelper.findTokenEnd(charSequence, cursor);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "findTokenEnd", e.getMessage(), 0, true, homescreenId);
                    }
                    // On failure the token is taken to run to the end of the text.
                    return charSequence.length();
                }

                @Override
                public int findTokenStart(CharSequence charSequence, int cursor) {
                    try {
                        return interstitialHelper.findTokenStart(charSequence, cursor, cardPosition);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "findTokenStart", e.getMessage(), 0, true, homescreenId);
                    }
                    // On failure the token starts at the cursor, so it is empty and nothing is
                    // replaced.
                    return cursor;
                }

                @Override
                public CharSequence terminateToken(CharSequence charSequence) {
                    try {
                        return interstitialHelper.appendTokenTerminator(charSequence);

                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "terminateToken", e.getMessage(), 0, true, homescreenId);
                    }
                    // On failure the token is returned without a terminator.
                    return charSequence;
                }
            });

            replyButton.setOnClickListener(v -> {
                try {
                    checkInsertComment();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onClick", e.getMessage(), 2, true, homescreenId);
                }
            });

            // Either ad success sends both start traces and destroys both ad objects. This one
            // resets the counter raised by downloads; the other resets homescreenSettings and then
            // opens the pending intent.
            imageLoader.setSuccessCallback(() -> {
                try {
                    imageLoader.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    adPolicy.recordShow();
                    commentFactory.reset();
                    imageLoader.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();

                    if (pendingAction == 5) {
                        downloadLauncherBackup();
                    } else {
                        executeClick();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "success", e.getMessage(), 2, true, homescreenId);
                }
            });

            interstitialAds.setSuccessCallback(() -> {
                try {
                    imageLoader.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    adPolicy.recordShow();
                    homescreenSettings.reset();
                    imageLoader.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();
                    openIntent();

                } catch (Exception e) {
                    new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "success", e.getMessage(), 2, true, homescreenId);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_click", e.getMessage(), 0, true, homescreenId);
        }
    }

    /**
     * Asks the server only for the comment summary and caches it when it validates.
     */
    private boolean checkCommentsFromServer() {
        try {
            if (cardFactory.isValid(homescreen)) {

                RequestBuilder addTotalCommentLikes = new RequestBuilder(this);
                addTotalCommentLikes.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/check_commentshomescreen"));
                addTotalCommentLikes.add(new RequestParam("homescreen", homescreen.getStatus()));
                String json = apiClient.executeRequest(addTotalCommentLikes.build(), true);

                if (json != null && !json.isEmpty() && isCommentJsonValid(json)) {
                    updateCacheComments(json);

                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreencomments", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    /**
     * Replaces comments with a fresh list built from the JSON array. If an element fails to parse,
     * the entries read so far stay in comments and false is returned.
     */
    private boolean initializeCommentJsonArray(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                comments = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject comment = jsonArray.getJSONObject(i);
                    Comment comment2 = wallpaperCache.fromJson(comment, session, "homescreen");

                    comments.add(comment2);
                }

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_commentjsonarray", e.getMessage(), 1, true, homescreenId);
        }
        return false;
    }

    /**
     * Loads the like data and caches it.
     */
    private boolean loadLikesFromServer() {
        try {
            if (cardFactory.isValid(homescreen)) {
                RequestBuilder addHomescreenCardFavorite = new RequestBuilder(this);
                addHomescreenCardFavorite.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeshomescreen"));
                addHomescreenCardFavorite.add(new RequestParam("homescreen", homescreen.getStatus()));
                String json = apiClient.executeRequest(addHomescreenCardFavorite.build(), true);

                if (json != null && !json.isEmpty() && isLikeJsonValid(json)) {
                    updateCacheLikesString(json);

                    // Exactly one like on a flagged homescreen belongs to the signed-in user, so
                    // that user is stored as the single liker for the likes-text tap.
                    if (homescreen.getMinCount() == 1 && homescreen.isFlagged()) {
                        pendingLike = avatarStore.getSignInUser();
                        updateCacheLikeSingle();
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_initializehomescreenlikes", e.getMessage(), 1, false, homescreenId);
            return false;
        }
        return false;
    }
}

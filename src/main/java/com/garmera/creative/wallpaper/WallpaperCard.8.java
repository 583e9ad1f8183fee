package com.garmera.creative.wallpaper;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import app.wallpaper.ui.WallpaperCardBottomsheet;

import comment.Comment;
import comment.CommentSerializer;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.homescreen.HomescreenCard;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.ThousandsFormatter;
import app.core.TraceTags;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Arrays;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.http.RequestParam;
import app.http.RequestService;

import org.json.JSONArray;
import org.json.JSONObject;

import app.purchase.Premium;

import request.AnalyticsHelper;
import request.RequestBuilder;

import threads.RefreshState;
import threads.ThreadHelper;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;

import app.item.Wallpaper;
import app.item.WallpaperCounter;
import app.item.WallpaperUtility;

/**
 * This activity shows a single wallpaper with its likes, downloads, comments and homescreen links.
 * Background loads run on threads started through ThreadHelper.
 */
public class WallpaperCard extends AppCompatActivity {

    public Wallpaper wallpaper;
    public User commentsFetcher;
    public Intent intent;
    public ActivityOptions transitionOptions;
    public WallpaperUtility wallpaperValidator;
    public UserUtility userProvider;
    public CommentSerializer commentJson;
    public SignInManager session;
    public int wallpaperId;
    NestedScrollView scrollView;
    ImageView imageView;
    private boolean isRunning;
    private boolean commentPosted;
    private ArrayList comments;
    private WallpaperCardCommentAdapter wallpaperAdapter;
    private CircleImageView avatarView;
    private TextView textViewText, descriptionView, downloadsTextView;
    private Button actionButton, buttonSetup, buttonDownload;
    private ImageButton buttonOption, favoriteButton, likeButton, sendButton;
    private MultiAutoCompleteTextView commentInput;
    private RecyclerView recyclerComments;
    private SwipeRefreshLayout swipeRefresh;
    private MaterialCardView cardView;
    private Handler mainHandler;
    private HomescreenCard2 homeScreenWallpaper;
    private WallpaperCardBottomsheet shareHelper;
    private RequestService httpClient;
    private RequestBuilder cardSource;
    private UserCache userCache;
    private HomescreenUtility bitmapCache;
    private AnalyticsHelper cacheStore;
    private TraceTags menuHelper;
    private MacTextViewUtility keyboardHelper;
    private ProgressDialog progressDialog;
    private WallpaperCounter downloadRestriction;
    private AdCounter interstitialGate;
    private AdsManager downloadRewardedAd, interstitialSecondary;
    private InterstitialRewardedCounter adState;
    private Premium billingHelper;
    private RefreshState commentsTimestamp, downloadState, actionState, homescreenSingleRefresh, viewsState, commentsLoadRefresh, refreshState;
    private Thread commentThread, likeThread, homescreensLikesThread, setDownloadThread, initializeThread, refreshThread;
    private int pageIndex;
    private User likeUser;
    private Thread downloadThread;
    private HomescreenRefresh commentDataStore;
    private RefreshState insertCommentLoader;
    private FollowingNicknameManager adapter;
    /**
     * This is registered as a field initializer, so it is in place before the activity is started.
     * registerForActivityResult must not be called after the STARTED state.
     */
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this));

    /**
     * Every listener sits under one try. An exception while wiring one leaves all the listeners
     * after it unset, and the failure is only logged.
     */
    private void initializeClick() {
        try {
            // This starts the postponed enter transition after 5000 ms unless isRunning is already
            // set. Setting the flag stops it from starting a second time from this path.
            mainHandler.postDelayed(() -> {
                try {
                    if (!isRunning) {
                        startPostponedEnterTransition();
                        isRunning = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run", e.getMessage(), 0, true, wallpaperId);
                }
            }, 5000);

            // Back always goes through FinishUtility.finishToHome instead of the default back
            // handling. The callback is enabled from registration.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(WallpaperCard.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handleOnBackPressed", e.getMessage(), 2, true, wallpaperId);
                    }
                }
            });

            // Pull-to-refresh reruns loading through resumeThreads(true). initializeCommentLayout
            // turns the spinner off again.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onRefresh", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // The loaded commentsFetcher is preferred, so the author screen gets full user data
            // and the same refresh time as the cache. Otherwise only the creator id is passed. If
            // neither is available, nothing opens.
            avatarView.setOnClickListener(view -> {
                try {
                    Bundle bundle = null;
                    if (userProvider.hasId(commentsFetcher)) {
                        bundle = userProvider.putUserBundle(commentsFetcher, null, false);
                        // The bundle and the cache update use the same timestamp, so both stay in
                        // step.
                        bundle.putLong("refresh", commentsTimestamp.getLastRefresh());
                        // The transition name is the user id here and the creator id below. The
                        // shared view on the author screen has to use the same name.
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(WallpaperCard.this, avatarView, commentsFetcher.getUserId());
                        userCache.updateCache(commentsFetcher, commentsTimestamp.getLastRefresh(), false);
                    } else if (wallpaperValidator.hasUploader(wallpaper)) {
                        bundle = new Bundle();
                        bundle.putString("id", wallpaper.getCreator());
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(WallpaperCard.this, avatarView, wallpaper.getCreator());
                    }

                    if (bundle != null) {
                        intent = new Intent(WallpaperCard.this, AuthorActivity.class);
                        intent.putExtras(bundle);
                        openWallpaper();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            favoriteButton.setOnClickListener(view -> {
                try {
                    toggleFavorite();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            likeButton.setOnClickListener(view -> {
                try {
                    toggleLike();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // Launching through loginLauncher routes the fullscreen result to
            // ActivityResultListener. The card is shared under wallpaper.getType() as its
            // transition name.
            imageView.setOnClickListener(view -> {
                try {
                    if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                        Bundle bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                        bundle.putLong("refresh", refreshState.getLastRefresh());
                        cacheStore.logEvent(cardSource, bundle);
                        Intent intent = new Intent(WallpaperCard.this, WallpaperFullscreenActivity.class);
                        intent.putExtras(bundle);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WallpaperCard.this, cardView, wallpaper.getType());
                        loginLauncher.launch(intent, options);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            descriptionView.setOnClickListener(view -> {
                try {
                    // With zero likes the click does nothing. With exactly one like and a known
                    // user, that user's author page opens. In every other case the likes list
                    // opens.
                    if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getLikeCount() > 0) {
                        Bundle bundle = null;
                        if (wallpaper.getLikeCount() == 1) {
                            // For a reported wallpaper, the single like is attributed to the
                            // signed-in user. The refresh value is the current time rather than a
                            // stored refresh time.
                            if (wallpaper.isReported()) {
                                User reportUser = userProvider.getSignInUser();
                                bundle = userProvider.putUserBundle(reportUser, null, false);
                                bundle.putLong("refresh", System.currentTimeMillis());
                            } else if (userProvider.hasId(likeUser)) {
                                bundle = userProvider.putUserBundle(likeUser, null, false);
                                bundle.putLong("refresh", commentsLoadRefresh.getLastRefresh());
                                new UserCache(WallpaperCard.this, session, likeUser.getUserId(), likeUser.getCreativeNickname()).updateCache(likeUser, commentsLoadRefresh.getLastRefresh(), false);
                            }
                        }

                        if (bundle != null) {
                            intent = new Intent(WallpaperCard.this, AuthorActivity.class);
                            intent.putExtras(bundle);
                            // This is reset so a value left by an earlier avatar click does not
                            // carry into this launch.
                            transitionOptions = null;
                            openWallpaper();
                        } else {
                            bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                            Intent intent = new Intent(WallpaperCard.this, WallpaperLikesActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            actionButton.setOnClickListener(view -> {
                try {
                    startSetWallpaper();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            buttonDownload.setOnClickListener(v -> {
                try {
                    downloadOrShareWallpaper(1);
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            buttonSetup.setOnClickListener(view -> {
                try {
                    // A position of 0 leaves the click without effect. A position of 1 with a
                    // valid single homescreen opens it directly, and anything else opens the
                    // homescreen list.
                    if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getPosition() > 0) {
                        Bundle bundle = null;
                        if (wallpaper.getPosition() == 1 && bitmapCache.isValidHomescreen(homeScreenWallpaper)) {
                            bundle = bitmapCache.homescreenToBundle(homeScreenWallpaper);
                            bundle.putLong("refresh", homescreenSingleRefresh.getLastRefresh());
                            bundle.putBoolean("scrollcomment", false);
                            cacheStore.logEvent(null, bundle);
                        }

                        if (bundle != null) {
                            intent = new Intent(WallpaperCard.this, HomescreenCard.class);
                            intent.putExtras(bundle);
                            // This is cleared so the homescreen opens without a shared-element
                            // transition left over from an avatar click.
                            transitionOptions = null;
                            openWallpaper();
                        } else {
                            bundle = wallpaperValidator.wallpaperToBundle(wallpaper);
                            Intent intent = new Intent(WallpaperCard.this, WallpaperHomescreen.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // A sheet from an earlier click goes through O1() before the reference is replaced.
            // Only the newest instance is kept.
            buttonOption.setOnClickListener(v -> {
                try {
                    if (shareHelper != null) {
                        shareHelper.O1();
                    }
                    shareHelper = new WallpaperCardBottomsheet();
                    shareHelper.show(getSupportFragmentManager(), "WallpaperCardBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // pageIndex is carried between calls. updateSuggestions returns the new
                        // value, and findTokenStart reads it.
                        pageIndex = keyboardHelper.updateSuggestions(commentInput, pageIndex, menuHelper, adapter);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onTextChanged", e.getMessage(), 0, false,  wallpaperId);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // On failure each method falls back so autocompletion still works. The token end
            // becomes the end of the text, the start becomes the cursor (an empty token), and
            // termination returns the text unchanged.
            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
                @Override
                public int findTokenEnd(CharSequence text, int cursor) {
                    try {
                        return keyboardHelper.findTokenEnd(text, cursor);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "findTokenEnd", e.getMessage(), 0, true, wallpaperId);
                    }
                    return text.length();
                }

                @Override
                public int findTokenStart(CharSequence text, int cursor) {
                    try {
                        return keyboardHelper.findTokenStart(text, cursor, pageIndex);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "findTokenStart", e.getMessage(), 0, true, wallpaperId);
                    }
                    return cursor;
                }

                @Override
                public CharSequence terminateToken(CharSequence text) {
                    try {
                        return keyboardHelper.appendTokenTerminator(text);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "terminateToken", e.getMessage(), 0, true, wallpaperId);
                    }
                    return text;
                }
            });

            sendButton.setOnClickListener(view -> {
                try {
                    checkInsertComment();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // When the rewarded ad completes, the download limit is reset only for the wallpaper's
            // kind. Both ad managers are destroyed, whichever one finished. The reset happens
            // before downloadShareExternal runs in the same callback.
            downloadRewardedAd.setCallback(() -> {
                try {
                    downloadRewardedAd.sendTraceAdsStart();
                    interstitialSecondary.sendTraceAdsStart();
                    adState.recordShow();

                    if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                        if (wallpaper.isGarmeraType()) {
                            downloadRestriction.resetGarmera();
                        } else {
                            downloadRestriction.resetUser();
                        }
                    }

                    downloadRewardedAd.destroyInterstitialRewarded();
                    interstitialSecondary.destroyInterstitialRewarded();

                    downloadShareExternal();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "success", e.getMessage(), 2, true, wallpaperId);
                }
            });

            // This callback resets interstitialGate instead of the download counters, then
            // continues with openIntent.
            interstitialSecondary.setCallback(() -> {
                try {
                    downloadRewardedAd.sendTraceAdsStart();
                    interstitialSecondary.sendTraceAdsStart();
                    adState.recordShow();
                    interstitialGate.reset();

                    downloadRewardedAd.destroyInterstitialRewarded();
                    interstitialSecondary.destroyInterstitialRewarded();

                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "success", e.getMessage(), 2, true, wallpaperId);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_click", e.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * The previous downloadThread is handed to ThreadHelper before the field is replaced by a new
     * thread.
     */
    private void updateDownloadEnabledWallpaper(boolean refresh) {
        try {
            if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                this.progressDialog.show();
            }

           ThreadHelper.startThread(
                   WallpaperCard.this,
                   downloadThread,
                   updateDownloadEnabledHandler,
                   null
           );

            downloadThread = new Thread(buildUpdateDownloadTask(refresh));
            downloadThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_downloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }

    /**
     * comments is replaced with a new list before parsing starts. A bad element partway through
     * therefore leaves a partial list in place and returns false. Null or empty input returns
     * false and keeps the previous list.
     */
    private boolean initializeCommentJsonArray(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray commentsArray = new JSONArray(jsonArray);
                comments = new ArrayList<>();

                for (int arrayIndex = 0; arrayIndex < commentsArray.length(); arrayIndex++) {
                    JSONObject object = commentsArray.getJSONObject(arrayIndex);
                    Comment comment = commentJson.fromJson(object,session, "wallpaper");
                    comments.add(comment);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_commentjsonarray", e.getMessage(), 1, true, wallpaperId);
        }

        return false;
    }

    /**
     * This returns true only when the response is non-empty and applyCommentsCount accepts it. The
     * cache is written only in that case. Exceptions are logged and yield false.
     */
    private boolean initializeWallpaperComments() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder withoutRefreshCardSource = new RequestBuilder(WallpaperCard.this);
                withoutRefreshCardSource.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/check_commentswallpaper"));
                withoutRefreshCardSource.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String responseComments = httpClient.executeRequest(withoutRefreshCardSource.build(), true);
                if (responseComments != null && !responseComments.isEmpty()) {
                    if (applyCommentsCount(responseComments)) {
                        updateCommentsCache(responseComments);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpapercomments", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * Only a position of exactly 1 triggers a request, limited to one homescreen. Any other
     * position clears homeScreenWallpaper and returns true without a request, so the setup button
     * falls back to the homescreen list.
     */
    private boolean initializeWallpaperHomescreenSingle() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.getPosition() == 1) {
                    RequestBuilder withoutRefreshCardSource = new RequestBuilder(WallpaperCard.this);
                    withoutRefreshCardSource.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_wallpaperhomescreen"));
                    withoutRefreshCardSource.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                    withoutRefreshCardSource.addParam(new RequestParam("limit", String.valueOf(1)));

                    String response = httpClient.executeRequest(withoutRefreshCardSource.build(), true);
                    if (response != null && !response.isEmpty()) {
                        if (applyHomeScreenWallpaper(response)) {
                            updateHomescreenSingleCache(response);
                            return true;
                        }
                    }
                } else {
                    homeScreenWallpaper = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperhomescreensingle", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * The cache is written only after applyHomeScreenCount accepts the response. Any other outcome
     * returns false.
     */
    private boolean initializeWallpaperHomescreens() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder withoutRefreshCardSource = new RequestBuilder(WallpaperCard.this);
                withoutRefreshCardSource.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/check_wallpaperhomescreen"));
                withoutRefreshCardSource.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String response = httpClient.executeRequest(withoutRefreshCardSource.build(), true);
                if (response != null && !response.isEmpty()) {
                    if (applyHomeScreenCount(response)) {
                        updateHomescreensCache(response);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperhomescreens", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * After a successful count, a single like on a reported wallpaper is assigned to the signed-in
     * user and cached. In every other case likeUser is left as it was.
     */
    private boolean initializeWallpaperLikes() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder withoutRefreshCardSource = new RequestBuilder(WallpaperCard.this);
                withoutRefreshCardSource.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeswallpaper"));
                withoutRefreshCardSource.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String response = httpClient.executeRequest(withoutRefreshCardSource.build(), true);
                if (response != null && !response.isEmpty()) {
                    if (loadLikesCount(response)) {
                        updateLikesCache(response);
                        if (wallpaper.getLikeCount() == 1) {
                            if (wallpaper.isReported()) {
                                likeUser = userProvider.getSignInUser();
                                updateLikeSingleCache();
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_initializewallpaperlikes", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * Views are sent only for user or Garmera wallpapers that are not marked favorite, and only
     * while viewsState has not expired.
     */
    private void updateWallpaperViews() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.isUserOrGarmeraType()) {
                    if (!wallpaper.isFavorite()) {
                        if (!viewsState.isExpired()) {
                            ThreadHelper.startThread(WallpaperCard.this, commentThread, updateViewsHandler, viewsState);
                            commentThread = new Thread(updateViewsTask);
                            commentThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_wallpaperviews", e.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Counts rise locally before the background update runs. Example: getDownloadCount() of 0
     * shows "1 download", and 1 shows "2 downloads". The download total is only displayed here,
     * while the set-download count is written back to wallpaper and to the cache.
     */
    private void updateSetDownloadWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                int setDownloads = wallpaper.getSetDownloadCount() + 1;
                wallpaper.setSetDownloadCount(setDownloads);
                updateSetDownloadCache();

                // Premium users skip both the ad counter and the per-kind download counter. Garmera
                // wallpapers and user wallpapers are counted separately.
                if (!billingHelper.isPremium()) {
                    adState.recordAction(false);
                    if (wallpaper.isGarmeraType()) {
                        downloadRestriction.incrementGarmera();
                    } else {
                        downloadRestriction.incrementUser();
                    }
                }

                int downloads = wallpaper.getDownloadCount() + 1;
                String downloadsText = downloads == 1
                        ? ThousandsFormatter.format(WallpaperCard.this, downloads) + " " + getResources().getString(R.string.download)
                        : ThousandsFormatter.format(WallpaperCard.this, downloads) + " " + getResources().getString(R.string.downloads);
                downloadsTextView.setText(downloadsText);

                // The server update is skipped while downloadState is expired, but the local count
                // above has already been raised.
                if (!downloadState.isExpired()) {
                    ThreadHelper.startThread(WallpaperCard.this, setDownloadThread, downloadsUpdateHandler, downloadState);
                    setDownloadThread = new Thread(downloadsUpdateRunnable);
                    setDownloadThread.start();
                }

                // a signed-in user who has not liked the wallpaper yet likes it with the download
                if (session.isSignedIn() && !wallpaperValidator.isOwnWallpaper(wallpaper, commentsFetcher, session) && wallpaper.isUserOrGarmeraType()
                        && (wallpaper.getFavoriteCount() < getResources().getInteger(R.integer.favoritelike_limit) || session.isLimitExempt())
                        && !actionState.isExpired() && !wallpaper.isReported()) {
                    // The like icon and label switch to liked before the insert runs.
                    // wallpaper.getLikeCount() itself is left unchanged here.
                    Drawable drawable = ContextCompat.getDrawable(WallpaperCard.this, R.drawable.likes_select);
                    likeButton.setImageDrawable(drawable);

                    // This follows the download label rule. Example: 0 likes shows "1 like", and 4
                    // likes shows "5 likes".
                    int likes = wallpaper.getLikeCount() + 1;
                    String likesText = likes == 1
                            ? ThousandsFormatter.format(WallpaperCard.this, likes) + " " + getResources().getString(R.string.like)
                            : ThousandsFormatter.format(WallpaperCard.this, likes) + " " + getResources().getString(R.string.likes);
                    descriptionView.setText(likesText);

                    ThreadHelper.startThreadWithHandlers(WallpaperCard.this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), actionState);
                    likeThread = new Thread(insertLikeRunnable);
                    likeThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "update_setdownloadwallpaper", e.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * The refresh spinner stops first on every path, including when there are no comments.
     */
    private void initializeCommentLayout() {
        try {
            swipeRefresh.setRefreshing(false);

            if (comments != null && !comments.isEmpty()) {
                recyclerComments.setVisibility(View.VISIBLE);
                // Layout manager state is saved before the adapter is replaced and restored
                // afterwards, so the list keeps its scroll position.
                Parcelable layoutManager = null;
                if (recyclerComments.getLayoutManager() != null) {
                    layoutManager = recyclerComments.getLayoutManager().onSaveInstanceState();
                }

                wallpaperAdapter = new WallpaperCardCommentAdapter(comments, WallpaperCard.this);
                recyclerComments.setAdapter(wallpaperAdapter);

                if (layoutManager != null) {
                    recyclerComments.getLayoutManager().onRestoreInstanceState(layoutManager);
                }

                // commentPosted is cleared right after the delayed scroll is scheduled, so the
                // scroll happens once per posted comment.
                if (commentPosted) {
                    scrollView.postDelayed(() -> {
                        scrollView.w(130);
                    }, 100);

                    commentPosted = false;
                }
            } else {
                // With null or empty comments, an empty adapter is installed and the list is made
                // INVISIBLE. INVISIBLE keeps its layout space, unlike GONE.
                WallpaperCardCommentAdapter adapter = new WallpaperCardCommentAdapter(new ArrayList(), WallpaperCard.this);
                recyclerComments.setAdapter(adapter);
                recyclerComments.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_commentlayout", e.getMessage(), 0, true, wallpaperId);
        }
    }
}

/*
 * Shows one community post's images full screen in a ViewPager2 and lets the user download the
 * visible image, toggle a favorite and toggle a like, with ad gates for non-premium users. The
 * post arrives through intent extras, is first painted from the per-post PostCardCache, and is
 * refreshed from the server on resume when stale. Each network action runs a Runnable on a fresh
 * Thread that tries twice and then posts an "action" code, 0 for success and 1 for failure, to a
 * main-looper Handler that updates icons and refresh times. RefreshState objects are shared
 * between those workers and handlers and block overlapping starts. destroyThreads stops the five
 * worker threads, and a change of signed-in account rebuilds the post state before resuming.
 */
package com.garmera.creative.community;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.ScreenTracker;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import app.http.RequestParam;
import app.http.RequestService;

import app.notification3.NotificationData;
import app.notification3.NotificationUtility;

import app.post.Post;
import app.post.PostCardCache;
import app.post.PostCounter;
import app.post.PostImage;
import app.post.PostRefreshStore;
import app.post.PostUtility;

import app.purchase.Premium;

import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.OnBackPressedCallback;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;

import app.request.RequestBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import threads.RefreshState;
import threads.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate builds every collaborator and loads the post, onResume
 * starts refreshes through resumeThreads, and onDestroy stops worker threads before releasing the
 * sign-in, notification and ad managers. activityState follows that lifecycle and is read before
 * any toast or dialog is shown.
 */
public class CommunityFullscreenActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Created with the field, so it exists before onCreate; initializeClick registers it and
     * onDestroy unregisters it.
     */
    private final PageChangeListener pageChangeListener = new PageChangeListener(this);
    /**
     * Each Handler/Runnable pair is built once by the instance initializer. The Runnable is the
     * worker body started on a new Thread, and the Handler, bound to the main looper, receives the
     * worker's single result message.
     */
    private Handler postRefreshHandler;
    private Runnable postRefreshRunnable;
    private Handler favoriteRefreshHandler;
    private Runnable favoriteRefreshRunnable;
    private Handler insertFavoriteHandler;
    private Runnable insertFavoriteRunnable;
    private Handler removeFavoriteHandler;
    private Runnable removeFavoriteRunnable;
    private Handler insertLikeHandler;
    private Runnable insertLikeRunnable;
    private Handler removeLikeHandler;
    private Runnable removeLikeRunnable;
    private Handler downloadHandler;
    private Runnable downloadRunnable;
    private SettingsPreferences settings;
    /**
     * PageChangeListener reads premium, interstitialAds, interstitialRewardedCounter,
     * intentCounter and activityState directly, so these are not private.
     */
    public Premium premium;
    private SignInManager signInManager;
    private RequestService requestService;
    private PostUtility postUtility;
    private UserUtility userUtility;
    private NotificationUtility notificationUtility;
    private ProgressDialog progressDialog;
    /**
     * rewardedAds gates downloads and interstitialAds gates page swiping; each gets its own
     * success callback in initializeClick.
     */
    private AdsManager rewardedAds;
    AdsManager interstitialAds;
    /**
     * 0 while started or resumed, 1 while paused or stopped, 2 once onDestroy runs; handed to
     * every ErrorLogger call and checked before toasts and dialogs.
     */
    public int activityState;
    private RelativeLayout rootLayout;
    private ViewPager2 viewPager;
    private ImageButton downloadButton;
    private ImageButton favoriteButton;
    private ImageButton likeButton;
    /**
     * Index restored from saved state, or -1 when none is waiting; initializePostImage uses it
     * once and resets it to -1.
     */
    private int pendingPosition;
    /**
     * Raw list of PostImage entries from postUtility.getPostImages; entries are cast back to
     * PostImage wherever they are read.
     */
    private ArrayList postImages;
    private Post post;
    private PostImage postImage;
    /**
     * Account id the post state was built for, or an empty string when signed out;
     * checkLastSignInId compares it with the current id on every resume.
     */
    private String lastSignInId;
    private PostRefreshStore postRefreshStore;
    private PostCardCache postCardCache;
    private UserRefresh userRefresh;
    InterstitialRewardedCounter interstitialRewardedCounter;
    private PostCounter postCounter;
    /**
     * Each Thread/RefreshState pair works the same way: the thread is replaced on every start, the
     * state's refreshing flag blocks a second start while one runs, and its last-refresh time
     * drives the staleness checks in resumeThreads.
     */
    private Thread postRefreshThread;
    private RefreshState postRefreshState;
    private Thread favoriteRefreshThread;
    private RefreshState favoriteRefreshState;
    /**
     * favoriteThread runs either the insert or the remove favorite runnable, and likeThread does
     * the same for likes, so one thread and one state serve both directions of a toggle.
     */
    private Thread favoriteThread;
    private RefreshState favoriteState;
    private Thread likeThread;
    private RefreshState likeState;
    /**
     * Written by the download worker thread and read by downloadHandler on the main thread after
     * the worker's result message arrives.
     */
    private String fileName;
    private Uri imageUri;
    private Thread downloadThread;
    IntentCounter intentCounter;

    {
        //handlers and runnables are created once and reused for every thread start
        initializePostRefreshThread();
        initializeFavoriteRefreshThread();
        initializeInsertFavoriteThread();
        initializeRemoveFavoriteThread();
        initializeInsertLikeThread();
        initializeRemoveLikeThread();
        initializeDownloadPostImageThread();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            ThemeUtility.setFullscreenTheme(this, R.layout.fullscreen_community_activity);
            // initializeVar must run before initializeClick, which attaches listeners to the views
            // and ad managers that initializeVar creates.
            initializeVar();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onStart() {
        try{
            // Set to 0 here and again in onResume, so returning from the background allows toasts
            // and dialogs again.
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        try{
            activityState = 0;
            rewardedAds.resume();
            interstitialAds.resume();
            // resumeThreads may first rebuild everything if the account changed while the screen
            // was away, then starts any refresh whose data is stale.
            resumeThreads();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            // onRestoreInstanceState runs after onCreate has built postImages, so the saved index
            // can pick the PostImage and the background color right away.
            pendingPosition = savedInstanceState.getInt("viewpageritem");
            initializePostImage(true);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onRestoreInstanceState", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            // Saved under the same key that onRestoreInstanceState reads back.
            outState.putInt("viewpageritem", viewPager.getCurrentItem());
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onSaveInstanceState", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onPause() {
        try{
            activityState = 1;
            // Both ad managers pause while the screen is hidden and resume in onResume.
            rewardedAds.pauseBanner();
            interstitialAds.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try{
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try{
            activityState = 2;
            // Worker threads and their handlers are stopped before the managers below are
            // destroyed; activityState is already 2, so later callbacks skip toasts.
            destroyThreads();
            // Matches the registration in initializeClick.
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
            signInManager.destroy();
            notificationUtility.destroy();
            rewardedAds.destroy();
            interstitialAds.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // Only the write-storage request is handled. When it is granted, the download restarts
            // through requestDownloadPostImage, so the ad gate is applied again rather than
            // skipped.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionUtility.canWriteStorage(this)) {
                    requestDownloadPostImage();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar up arrow leaves through FinishUtility.finishToHome, the same exit the
            // back callback uses.
            if (item.getItemId() == android.R.id.home)
                FinishUtility.finishToHome(this);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here: lastSignInId is captured before checkIntent builds the post state, so
     * checkLastSignInId later compares against the account that state belongs to. checkIntent runs
     * after the refresh stores and the ad counters exist, and intentCounter is created after it.
     */
    private void initializeVar() {
        try {
            //preferences
            this.settings = new SettingsPreferences(this);
            //create premium
            this.premium = new Premium(this);
            //create signin manager
            this.signInManager = new SignInManager(this);
            //create request service
            this.requestService = new RequestService(this);
            //create post utility
            this.postUtility = new PostUtility(this);
            //create user utility
            this.userUtility = new UserUtility(this, signInManager);
            //create notification utility
            this.notificationUtility = new NotificationUtility(this);
            //create progress dialog
            this.progressDialog = new ProgressDialog(this, settings);
            //create ads
            this.rewardedAds = new AdsManager(this);
            this.interstitialAds = new AdsManager(this);
            // Starts at 0 so toasts raised while the post loads are allowed.
            activityState = 0;
            setSupportActionBar(findViewById(R.id.toolbar_fullscreencommunity));
            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            //create layout
            this.rootLayout = findViewById(R.id.relativelayout_fullscreencommunity);
            this.viewPager = findViewById(R.id.viewpager_fullscreencommunity);
            this.downloadButton = findViewById(R.id.imageviewdownload_fullscreencommunity);
            this.favoriteButton = findViewById(R.id.imageviewfavorite_fullscreencommunity);
            this.likeButton = findViewById(R.id.imageviewlike_fullscreencommunity);
            // -1 means no restored page is waiting.
            this.pendingPosition = -1;
            //create sharedpreferences lastsigninid
            setLastSignInId();
            //create post refresh store
            this.postRefreshStore = new PostRefreshStore(this);
            //create user refresh
            this.userRefresh = new UserRefresh(this);
            this.interstitialRewardedCounter = new InterstitialRewardedCounter(this);
            this.postCounter = new PostCounter(this);
            // checkIntent reads the extras and calls initializePost, which may finish the activity
            // when the post or its image is not usable.
            checkIntent();
            this.intentCounter = new IntentCounter(this);
            new ScreenTracker(this).trackScreen("CommunityFullscreenActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Builds everything that depends on the post and its opening image; checkLastSignInId also
     * calls it to rebuild after an account change. A valid post and a loaded postImage with a URL
     * are required, otherwise the screen closes.
     */
    private void initializePost() {
        try {
            // The URL is needed because initializeViewPager matches pages by URL and
            // runDownloadPostImage derives the file name from it.
            if (this.postUtility.isPostValid(this.post) && this.postImage != null && this.postImage.isLoaded() && this.postImage.hasUrl()) {
                //post images load
                postImages = postUtility.getPostImages(post);
                // The pager is set up before the background and icons so it can jump to the page
                // of the image that opened the screen.
                initializeViewPager();
                initializePostImage(false);
                initializePostFavoriteUserLayout();
                initializePostLikeUserLayout();
                //create cache
                this.postCardCache = new PostCardCache(this, this.post.getId(), this.signInManager);
                //create favoriterefresh thread
                this.favoriteRefreshThread = null;
                // The favorite and like flows get fresh states. postRefreshState is not reset
                // here; checkIntent creates it and seeds it with the intent's refresh time.
                this.favoriteRefreshState = new RefreshState();
                //create favorite thread
                this.favoriteThread = null;
                this.favoriteState = new RefreshState();
                //create like thread
                this.likeThread = null;
                this.likeState = new RefreshState();
                //cache post load
                initializeCachePost();
                //cache favoriteuser load
                initializeCachePostFavoriteUser();
                //cache insertremove post favorite user load
                initializeCacheInsertRemovePostFavoriteUser();
                //cache insertremove post like user load
                initializeCacheInsertRemovePostLikeUser();
                // Clears the previous download's name and Uri, so
                // showDownloadPostImageNotification has nothing to report until a new download
                // sets them.
                this.fileName = "";
                this.imageUri = null;
                this.downloadThread = null;
            } else {
                // Any failed check closes the screen instead of showing an empty pager.
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_post", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Picks the first page whose URL equals the opening image's URL and jumps to it without a
     * scroll animation. Example: images A, B and C opened from B select index 1. With no match the
     * pager stays where setAdapter left it.
     */
    private void initializeViewPager() {
        try {
            // With no images, the pager gets no adapter and no page is selected.
            if (this.postImages != null && !this.postImages.isEmpty()) {
                CommunityFullscreenAdapter communityFullscreenAdapter = new CommunityFullscreenAdapter(this.postImages, this);
                this.viewPager.setAdapter(communityFullscreenAdapter);

                for (int i = 0; i < this.postImages.size(); i++) {
                    // Compared by URL string with equals, so the opening PostImage and the list
                    // entry need not be the same object.
                    if (((PostImage)this.postImages.get(i)).getUrl().equals(this.postImage.getUrl())) {
                        this.viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_viewpager", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * With change false, only the background is repainted from the current postImage. With change
     * true, a new postImage is picked first: a pending restored index is preferred and used once,
     * otherwise the pager's current item. Package-private so PageChangeListener can call it.
     */
    final void initializePostImage(boolean change) {
        try {
            if (change && pendingPosition != -1) {
                postImage = (PostImage) postImages.get(pendingPosition);
                pendingPosition = -1;
            } else if (change) {
                postImage = (PostImage) postImages.get(viewPager.getCurrentItem());
            }
            // If the lookup throws, for example while postImages is still null, postImage and the
            // background keep their previous values.
            if (postImage != null && postImage.isLoaded() && postImage.hasUrl())
                this.rootLayout.setBackgroundColor(postImage.getColorPalette());
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_postimage", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * The icon follows post.isCommentUser(). The favorite handlers call this to undo an optimistic
     * icon after a failed request, since the post is changed only on success.
     */
    private void initializePostFavoriteUserLayout() {
        try {
            // An invalid post shows the unselected icon.
            if (this.postUtility.isPostValid(this.post) && this.post.isCommentUser())
                this.favoriteButton.setImageResource(R.drawable.favorite_select);
            else
                this.favoriteButton.setImageResource(R.drawable.favorite);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_postfavoriteuserlayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * The like icon follows post.isToBeApproved(). The like handlers call this after every
     * request, so an icon flipped before the request is redrawn from the post's actual state.
     */
    private void initializePostLikeUserLayout() {
        try {
            if (this.postUtility.isPostValid(this.post) && this.post.isToBeApproved())
                this.likeButton.setImageResource(R.drawable.likes_select);
            else
                this.likeButton.setImageResource(R.drawable.likes);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_postlikeuserlayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Only extras carrying "id" build the state: the post from the bundle, the opening image from
     * "postimagespanvalue", and postRefreshState seeded with the "refresh" time. A missing
     * "refresh" reads as 0, so the first resume fetches. Without the extras, post stays unset.
     */
    private void checkIntent() {
        try {
            Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                if (extras.getString("id") != null) {
                    this.post = this.postUtility.getPostFromBundle(extras, this.signInManager);
                    String span = extras.getString("postimagespanvalue");
                    this.postImage = new PostImage(this, span);
                    // postImages is filled later by initializePost from the post itself.
                    this.postImages = null;
                    this.postRefreshThread = null;
                    this.postRefreshState = new RefreshState();
                    this.postRefreshState.setLastRefresh(extras.getLong("refresh"));
                }
            }

            // Runs even when the extras are unusable, so a bad intent closes the screen there.
            initializePost();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "check_intent", e.getMessage(), 0, true, activityState);
        }
    }

    private void setLastSignInId() {
        try {
            if (this.signInManager.isSignedIn())
                this.lastSignInId = this.signInManager.getId();
            else
                this.lastSignInId = "";
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "set_lastsigninid", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Returns true when the account is unchanged. On a change it stops all threads, records the
     * new id, rebuilds the post state and calls resumeThreads, which re-enters here, sees matching
     * ids and does the real resume. The outer call then returns false, so its own resumeThreads
     * does not repeat that work.
     */
    private boolean checkLastSignInId() {
        try {
            String signinid = "";

            if (this.signInManager.isSignedIn())
                signinid = this.signInManager.getId();

            if (!this.lastSignInId.equals(signinid)) {
                destroyThreads();
                setLastSignInId();
                initializePost();
                resumeThreads();
                return false;
            } else
                return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
            // On error the caller carries on as if the account had not changed.
            return true;
        }
    }

    /**
     * Wires the views and both ad callbacks once per creation; everything used here was created by
     * initializeVar.
     */
    private void initializeClick() {
        try {
            // Back is routed through an OnBackPressedCallback, so both back and the toolbar up
            // arrow end in finishToHome.
            initializeOnBackPressedCallback();
            this.viewPager.registerOnPageChangeCallback(this.pageChangeListener);
            this.downloadButton.setOnClickListener(v -> {
                try {
                    requestDownloadPostImage();
                } catch (Exception e) {
                    new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });
            this.favoriteButton.setOnClickListener(v -> {
                try {
                    insertRemovePostFavoriteUser();
                } catch (Exception e) {
                    new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });
            this.likeButton.setOnClickListener(v -> {
                try {
                    insertRemovePostLikeUser();
                } catch (Exception e) {
                    new ErrorLogger().logError(this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });
            // Runs when the rewarded ad succeeds, or directly through sendCallback when the show
            // limit is exceeded. It records the show, clears the download counter that triggered
            // the gate, drops any loaded ad on both managers, and only then starts the download.
            rewardedAds.setCallback(() -> {
                try {
                    rewardedAds.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    interstitialRewardedCounter.recordShow();
                    postCounter.resetDownloadCount();
                    // Both managers drop their loaded ad; the load methods only load again when
                    // isAdReady() is false.
                    rewardedAds.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();
                    downloadPostImage();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "success", e.getMessage(), 2, true, activityState);
                }
            });
            // Interstitial success resets the page-open counter that gates swiping; no download
            // starts from here.
            interstitialAds.setCallback(() -> {
                try {
                    rewardedAds.sendTraceAdsStart();
                    interstitialAds.sendTraceAdsStart();
                    interstitialRewardedCounter.recordShow();
                    intentCounter.reset();
                    rewardedAds.destroyInterstitialRewarded();
                    interstitialAds.destroyInterstitialRewarded();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "success", e.getMessage(), 2, true, activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Enabled from creation, so every back press goes to finishToHome instead of the default back
     * behavior.
     */
    private void initializeOnBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try{
                    FinishUtility.finishToHome(CommunityFullscreenActivity.this);
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(callback);
    }

    /**
     * Preloads the rewarded ad under the same gate requestDownloadPostImage applies. Java binds &&
     * tighter than ||, so the test reads shouldShow() || (!isSkipNext() &&
     * isDownloadLimitReached()). It also needs a valid post and a loaded image with a URL.
     */
    private void loadInterstitialRewardedPrimary() {
        try {
            PostImage local = this.postImage;
            if (this.postUtility.isPostValid(this.post) && local != null && local.isLoaded() && local.hasUrl())
                if (!this.premium.isPremium())
                    if (this.interstitialRewardedCounter.shouldShow() || !this.interstitialRewardedCounter.isSkipNext() && this.postCounter.isDownloadLimitReached())
                        if (!rewardedAds.isAdReady())
                            rewardedAds.loadInterstitialRewarded();
        } catch (Exception e){
            new ErrorLogger().logError(this, "CommunityFullscreenActivity","load_interstitialrewardedprimary", e.getMessage(),0,true, activityState);
        }
    }


    /**
     * Preloads the interstitial for swipes under the gate PageChangeListener checks, with
     * intentCounter.shouldShow() in place of the download limit. It needs no valid post;
     * package-private because PageChangeListener calls it after each page selection.
     */
    final void loadInterstitialRewardedSecondary() {
        try {
            if (!this.premium.isPremium())
                if (this.interstitialRewardedCounter.shouldShow() || !this.interstitialRewardedCounter.isSkipNext() && this.intentCounter.shouldShow())
                    if (!interstitialAds.isAdReady())
                        interstitialAds.loadInterstitialRewarded();
        } catch (Exception e){
            new ErrorLogger().logError(this, "CommunityFullscreenActivity","load_interstitialrewardedsecondary", e.getMessage(),1,false, activityState);
        }
    }

    /**
     * The worker calls fetchPost, waits serverurl_sleep milliseconds and tries once more on
     * failure, then posts action 0 or 1. An exception also posts 1, so the handler always runs.
     * The handler stamps the success time and redraws the like icon from the post, which may have
     * been replaced.
     */
    private void initializePostRefreshThread() {
        this.postRefreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            // Only success moves lastRefresh forward; after a failure the old time
                            // stays, so the next resume tries again.
                            postRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activityState);
                            break;
                    }
                    // Redrawn on both outcomes because a successful fetchPost replaces post with
                    // server data.
                    initializePostLikeUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_initializepost", e.getMessage(), 1, true, activityState);

                }
                super.handleMessage(msg);
            }
        };

        this.postRefreshRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    // Set before the first attempt and cleared only after the message is sent, so
                    // resumeThreads will not start a second fetch meanwhile.
                    postRefreshState.setRefreshing(true);
                    if (fetchPost()) {
                        bundle.putInt("action", 0);
                    } else {
                        // Single retry after serverurl_sleep milliseconds; the sleep blocks only
                        // this worker, and an interruption lands in the catch as a failure.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchPost()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    // The message goes to the main looper, so the handler can touch views.
                    postRefreshHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Failure is still reported, so the handler redraws the icon.
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    postRefreshHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_initializepost", e.getMessage(), 1, false, activityState);

                }
                // Cleared after both the normal and the exception path.
                postRefreshState.setRefreshing(false);
            }
        };
    }

    /**
     * Same two-attempt pattern around runInitializePostFavoriteUser, tracked by
     * favoriteRefreshState; the handler redraws the favorite icon from the post on both outcomes.
     */
    private void initializeFavoriteRefreshThread() {
        this.favoriteRefreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            // Only a successful check advances the favorite refresh time that
                            // resumeThreads compares against.
                            favoriteRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_initializepostfavoriteuser", getResources().getString(R.string.handler_error), 1, true, activityState);
                            break;
                    }
                    initializePostFavoriteUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_initializepostfavoriteuser", e.getMessage(), 1, true, activityState);

                }
                super.handleMessage(msg);
            }
        };

        this.favoriteRefreshRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    favoriteRefreshState.setRefreshing(true);
                    if (runInitializePostFavoriteUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runInitializePostFavoriteUser()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    favoriteRefreshHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    favoriteRefreshHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_initializepostfavoriteuser", e.getMessage(), 1, false, activityState);

                }
                favoriteRefreshState.setRefreshing(false);
            }
        };
    }

    /**
     * The insert and remove favorite pairs share favoriteState, so insertRemovePostFavoriteUser
     * refuses a new toggle while either one runs. Their handlers stamp postRefreshState on
     * success, not favoriteRefreshState.
     */
    private void initializeInsertFavoriteThread() {
        this.insertFavoriteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            postRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_insertpostfavoriteuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                            break;
                    }
                    initializePostFavoriteUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_insertpostfavoriteuser", e.getMessage(), 2, true, activityState);
                }
                super.handleMessage(msg);
            }
        };

        this.insertFavoriteRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    favoriteState.setRefreshing(true);
                    // Each attempt sends a new request; the second follows serverurl_sleep
                    // milliseconds after a failed first.
                    if (runInsertPostFavoriteUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runInsertPostFavoriteUser()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    insertFavoriteHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    insertFavoriteHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_insertpostfavoriteuser", e.getMessage(), 2, false, activityState);
                }
                favoriteState.setRefreshing(false);
            }
        };
    }

    /**
     * Mirror of the insert pair around runRemovePostFavoriteUser, sharing the same favoriteState
     * and the same success and failure handling.
     */
    private void initializeRemoveFavoriteThread() {
        this.removeFavoriteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            postRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_removepostfavoriteuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                            break;
                    }
                    initializePostFavoriteUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_removepostfavoriteuser", e.getMessage(), 2, true, activityState);
                }
                super.handleMessage(msg);
            }
        };

        this.removeFavoriteRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    favoriteState.setRefreshing(true);
                    if (runRemovePostFavoriteUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runRemovePostFavoriteUser()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    removeFavoriteHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    removeFavoriteHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_removepostfavoriteuser", e.getMessage(), 2, false, activityState);
                }
                favoriteState.setRefreshing(false);
            }
        };
    }

    /**
     * The like pairs share likeState; their handlers stamp postRefreshState on success and redraw
     * the like icon from post.isToBeApproved() whichever way the request ended.
     */
    private void initializeInsertLikeThread() {
        this.insertLikeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            postRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_insertpostlikeuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                            break;
                    }
                    // After a failure the post is unchanged, so this redraw returns the icon to
                    // its state before the tap.
                    initializePostLikeUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_insertpostlikeuser", e.getMessage(), 2, true, activityState);
                }
                super.handleMessage(msg);
            }
        };

        this.insertLikeRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    likeState.setRefreshing(true);
                    if (runInsertPostLikeUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runInsertPostLikeUser()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    insertLikeHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    insertLikeHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_insertpostlikeuser", e.getMessage(), 2, false, activityState);
                }
                likeState.setRefreshing(false);
            }
        };
    }

    /**
     * Mirror of the insert like pair around runRemovePostLikeUser, sharing likeState.
     */
    private void initializeRemoveLikeThread() {
        this.removeLikeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    switch (action) {
                        case 0:
                            postRefreshState.setLastRefresh(System.currentTimeMillis());
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_removepostlikeuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                            break;
                    }
                    initializePostLikeUserLayout();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_removepostlikeuser", e.getMessage(), 2, true, activityState);
                }
                super.handleMessage(msg);
            }
        };

        this.removeLikeRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    likeState.setRefreshing(true);
                    if (runRemovePostLikeUser()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runRemovePostLikeUser()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    removeLikeHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    removeLikeHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_removepostlikeuser", e.getMessage(), 2, false, activityState);
                }
                likeState.setRefreshing(false);
            }
        };
    }

    /**
     * The download worker has no RefreshState. downloadPostImage calls ThreadHelper.stopThread on
     * the previous download thread before starting another one.
     */
    private void initializeDownloadPostImageThread() {
        this.downloadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int action = msg.getData().getInt("action");
                    // The progress dialog shown by downloadPostImage is dismissed on both
                    // outcomes.
                    progressDialog.dismiss();
                    switch (action) {
                        case 0:
                            // imageUri and fileName were set by runDownloadPostImage on the worker
                            // before it posted this message.
                            showDownloadPostImageNotification(imageUri);
                            //like the post automatically after a successful download
                            if (signInManager.isSignedIn() &&
                                    postUtility.isPostValid(post) &&
                                    userUtility.hasId(post.getUser()) &&
                                    !post.getUser().isSignedInUser() &&
                                    post.isApproved() &&
                                    (post.getLikeActionCount() < getResources().getInteger(R.integer.favoritelike_limit)|| signInManager.isAdmin()) &&
                                    !likeState.isRefreshing() &&
                                    !post.isToBeApproved()) {
                                // Same gates as a manual like, plus: the owner must have an id and
                                // must not be the signed-in user, and the post must not already
                                // read as liked. The icon flips first and the insert runs on
                                // likeThread, so likeState blocks a manual toggle until it
                                // finishes.
                                likeButton.setImageResource(R.drawable.likes_select);
                                // Any earlier like thread and both like handlers are stopped
                                // before the new insert starts.
                                ThreadHelper.stopThreadWithHandlers(CommunityFullscreenActivity.this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler,removeLikeHandler)),likeState);
                                likeThread = new Thread(insertLikeRunnable);
                                likeThread.start();
                            }
                            break;
                        case 1:
                            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_downloadpostimage", getResources().getString(R.string.handler_error), 2, true, activityState);
                            break;
                    }
                    // A download raises the download count, so the rewarded ad may now be due; it
                    // is preloaded here on both outcomes.
                    loadInterstitialRewardedPrimary();
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "handler_downloadpostimage", e.getMessage(), 2, true, activityState);
                }
                super.handleMessage(msg);
            }
        };

        this.downloadRunnable = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                try {
                    // The second attempt reruns the whole method, including the free-name search
                    // and a new MediaStore insert.
                    if (runDownloadPostImage()) {
                        bundle.putInt("action", 0);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (runDownloadPostImage()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    msg.setData(bundle);
                    downloadHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    downloadHandler.sendMessage(msg);
                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "runnable_downloadpostimage", e.getMessage(), 2, false, activityState);
                }
            }
        };
    }

    /**
     * Stops the two refresh threads, the favorite and like toggle threads with both of their
     * handlers each, and the download thread. Called from onDestroy and when checkLastSignInId
     * sees the account change.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(this, postRefreshThread, postRefreshHandler, postRefreshState);
            ThreadHelper.stopThread(this, favoriteRefreshThread, favoriteRefreshHandler, favoriteRefreshState);
            ThreadHelper.stopThreadWithHandlers(this, favoriteThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler,removeFavoriteHandler)),favoriteState);
            ThreadHelper.stopThreadWithHandlers(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler,removeLikeHandler)),likeState);
            // The download thread has no RefreshState, so none is passed.
            ThreadHelper.stopThread(this, downloadThread, downloadHandler, null);
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * A post refresh starts when none is running and the data is stale: older than
     * serverurl_refresh milliseconds, or older than a post edit or user block recorded in the
     * shared stores. Example: last refresh at T and an edit stored at T+5 start a fetch even right
     * after T. Both ad preloads run at the end.
     */
    private void resumeThreads() {
        try {
            if (checkLastSignInId()) {
                // When the post is no longer valid, the screen closes instead of resuming.
                if ( this.postUtility.isPostValid(this.post)) {
                    this.postCardCache.resume(this.post.getId());
                    if (!postRefreshState.isRefreshing() &&
                            (System.currentTimeMillis() - postRefreshState.getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                            postRefreshStore.getLastEditRefresh() > postRefreshState.getLastRefresh() ||
                            userRefresh.getLastBlockedRefresh() > postRefreshState.getLastRefresh())) {
                        // Any earlier refresh thread and its handler are stopped before the
                        // replacement starts.
                        ThreadHelper.stopThread(this, postRefreshThread, postRefreshHandler, postRefreshState);
                        postRefreshThread = new Thread(postRefreshRunnable);
                        postRefreshThread.start();
                    }
                    // The favorite check needs an approved post and a signed-in user; it also
                    // starts when a favorite change stored in postRefreshStore is newer than
                    // favoriteRefreshState's last refresh.
                    if (post.isApproved() && signInManager.isSignedIn() &&
                            !favoriteRefreshState.isRefreshing() &&
                            (System.currentTimeMillis() - favoriteRefreshState.getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) ||
                                    postRefreshStore.getLastEditRefresh() > favoriteRefreshState.getLastRefresh() ||
                                    postRefreshStore.getLastFavoriteRefresh() > favoriteRefreshState.getLastRefresh())) {
                        ThreadHelper.stopThread(this, favoriteRefreshThread, favoriteRefreshHandler, favoriteRefreshState);
                        favoriteRefreshThread = new Thread(favoriteRefreshRunnable);
                        favoriteRefreshThread.start();
                    }
                    // Both preloads run on every resume, so an ad may be ready before the first
                    // download or swipe.
                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                } else
                    FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * One get_post request for this post's id. The raw response is cached only after it parsed,
     * so the cache holds only bodies the parser accepted.
     */
    private boolean fetchPost() {
        try {
            if (this.postUtility.isPostValid(this.post)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_post"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                String response = requestService.executeRequest(requestBuilder.build(), true);

                // parsePostJsonArray replaces this.post as a side effect, on this worker thread,
                // before the body is cached.
                if (response != null && !response.isEmpty() && parsePostJsonArray(response)) {
                    this.updateCachePost(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "run_initializepost", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Does nothing without a Uri and a file name. The notification also needs notification
     * permission and the download-save setting; the toast needs neither, only an activityState
     * that BinaryUtility.isZeroOrOne accepts.
     */
    private void showDownloadPostImageNotification(Uri uri) {
        try{
            if(uri != null && fileName != null && !fileName.isEmpty()) {
                if (PermissionUtility.canPostNotifications(this) && this.settings.getNotificationDownloadSave()) {
                    NotificationData notificationData = new NotificationData();
                    notificationData.setTitle(fileName);
                    notificationData.setText(getResources().getString(R.string.downloadcompleted) + " (" + getResources().getString(R.string.image) + ")");
                    notificationData.setLargeIcon(null);
                    notificationData.setWhen(System.currentTimeMillis());
                    notificationData.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                    notificationData.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                    notificationData.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));
                    Intent intentCall = new Intent();
                    // Lets the viewer opened from the notification read the MediaStore Uri.
                    intentCall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentCall.setAction(Intent.ACTION_VIEW);
                    intentCall.setDataAndType(uri, "image/*");
                    notificationData.setContentIntent(intentCall);
                    notificationData.setShowActions(false);
                    // A time-based id, so successive downloads normally get separate notifications
                    // that share one summary id.
                    notificationData.setNotificationId((int) System.currentTimeMillis());
                    notificationData.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                    notificationUtility.showNotification(notificationData, uri);
                }
                // Shown whether or not a notification was posted.
                if (BinaryUtility.isZeroOrOne(activityState))
                    Toast.makeText(CommunityFullscreenActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "show_downloadpostimagenotification", e.getMessage(), 2, false, activityState);
        }
    }

    /**
     * Saves the current image to the shared Pictures collection under a name taken from its URL,
     * adding a counter until MediaStore has no entry with that display name. It then inserts a
     * row, streams the URL into it, and counts the download for non-premium users. Returns false
     * when the row cannot be opened or anything throws.
     */
    private boolean runDownloadPostImage() {
        try {
            final String relativePath = Environment.DIRECTORY_PICTURES;
            PostImage local = this.postImage;
            int count = 0;
            if (local != null && local.isLoaded() && local.hasUrl()) {
                // The name runs from after the last '/' to before the last '.', and the extension
                // keeps its dot. Example: .../photo.jpg gives photo and .jpg. A URL with no '.'
                // gives lastIndexOf -1, substring throws, and the attempt fails.
                String name = this.postImage.getUrl().substring(this.postImage.getUrl().lastIndexOf("/") + 1, this.postImage.getUrl().lastIndexOf("."));
                String extension = this.postImage.getUrl().substring(this.postImage.getUrl().lastIndexOf("."));
                this.fileName = name + extension;
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{this.fileName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    //add a numbered suffix until the display name is free
                    while (cursor != null && cursor.moveToFirst()) {
                        // count starts at 0, so the names tried are photo(1).jpg, then
                        // photo(2).jpg, until one is free.
                        count++;
                        this.fileName = name + "(" + count + ")" + extension;
                        try {
                            cursor.close();
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{this.fileName}, null);
                        } catch (Exception e) {
                            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "run_downloadpostimage", e.getMessage(), 2, false, activityState);
                            cursor.close();
                        }
                    }

                }

                if (cursor != null)
                    cursor.close();

                long timestamp = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, this.fileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
                // The MIME type is guessed from the final name's extension; an unknown extension
                // yields null.
                values.put(MediaStore.MediaColumns.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(this.fileName));
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timestamp);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
                // RELATIVE_PATH places the file in the Pictures directory of shared storage.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                // imageUri stays set even if a later step fails; the handler shows the
                // notification only on success.
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null stream skips the copy and the method returns false.
                OutputStream output = getContentResolver().openOutputStream(imageUri);
                if (output != null) {
                    URL url = new URL(this.postImage.getUrl());
                    url.openConnection().connect();
                    InputStream inputStream = new BufferedInputStream(url.openStream());
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    // read returns -1 at end of stream; only bytesRead bytes of each 1024-byte
                    // chunk are written, so a short last chunk is copied exactly.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    output.flush();
                    output.close();

                    // Non-premium downloads clear the skip flag and raise the download counter,
                    // which the rewarded-ad gate tests next time.
                    if (!premium.isPremium()) {
                        interstitialRewardedCounter.setSkipNext(false);
                        postCounter.addDownloadCount();
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "run_downloadpostimage", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Without write permission it shows a toast and requests it, and onRequestPermissionsResult
     * calls back here. Premium users download at once. Others pass the ad gate: with a ready
     * rewarded ad and a visible screen a dialog offers cancel, watch or buy; with no ad but the
     * show limit exceeded the rewarded callback runs directly; otherwise the download proceeds
     * without an ad.
     */
    public void requestDownloadPostImage() {
        try {
            if (PermissionUtility.canWriteStorage(this)) {
                if (premium.isPremium())
                    downloadPostImage();
                else if (interstitialRewardedCounter.shouldShow() || (!interstitialRewardedCounter.isSkipNext() && postCounter.isDownloadLimitReached())) {
                    // The dialog needs a loaded rewarded ad and an activityState of 0 or 1;
                    // otherwise the two branches below decide.
                    if (rewardedAds.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {
                        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if(inflater != null) {
                            View layout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button cancel = layout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button ok = layout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buy = layout.findViewById(R.id.buttonbuy_rewardedvideo);
                            // Cancel only closes the dialog; no download starts.
                            cancel.setOnClickListener(v -> {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            // Watching does not download here; the rewarded callback from
                            // initializeClick starts the download once the ad reports success.
                            ok.setOnClickListener(v -> {
                                try {
                                    rewardedAds.showInterstitialRewarded();
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            // Buying opens the billing screen and starts no download.
                            buy.setOnClickListener(v -> {
                                try {
                                    Intent purchaseintent = new Intent(CommunityFullscreenActivity.this, InAppBillingActivity.class);
                                    startActivity(purchaseintent);
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            alertDialog.setView(layout);
                            alertDialog.show();
                        }
                    } else if (postCounter.isShowLimitExceeded())
                        rewardedAds.sendCallback();
                    else
                        downloadPostImage();
                } else
                    downloadPostImage();
            } else {
                // The toast is skipped after onDestroy, but the permission request is made either
                // way.
                if (BinaryUtility.isZeroOrOne(activityState))
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                PermissionUtility.requestWriteStorage(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityPost", "initialize_downloadpostimage", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Shows the progress dialog when the screen is visible; downloadHandler dismisses it on both
     * outcomes.
     */
    private void downloadPostImage() {
        try {
            if (BinaryUtility.isZeroOrOne(activityState))
                progressDialog.show();
            // Any running download and its handler are stopped before the next one starts.
            ThreadHelper.stopThread(this, downloadThread, downloadHandler, null);
            downloadThread = new Thread(downloadRunnable);
            downloadThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "download_postimage", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Toggles the favorite. Signed-out users go to sign-in, and only valid, approved posts
     * qualify. The post's getFavoriteActionCount() must be under favoritelike_limit unless the
     * user is an admin. A toggle already in flight shows a toast instead. The icon flips before the
     * request, and the handler later redraws it from the post.
     */
    private void insertRemovePostFavoriteUser() {
        try {
            if (this.signInManager.isSignedIn()) {
                // Signed-in users on an invalid or unapproved post get no feedback.
                if (this.postUtility.isPostValid(this.post) && this.post.isApproved()) {
                    if ((this.post.getFavoriteActionCount() < getResources().getInteger(R.integer.favoritelike_limit) || signInManager.isAdmin())) {
                        if (!this.favoriteState.isRefreshing()) {
                            // Clears any earlier toggle thread together with both favorite
                            // handlers before the new one starts.
                            ThreadHelper.stopThreadWithHandlers(this, favoriteThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler,removeFavoriteHandler)),favoriteState);
                            // post.isCommentUser() is the current favorite state: true sends a
                            // remove, false sends an insert.
                            if (post.isCommentUser()) {
                                favoriteButton.setImageResource(R.drawable.favorite);
                                favoriteThread = new Thread(removeFavoriteRunnable);
                            } else {
                                favoriteButton.setImageResource(R.drawable.favorite_select);
                                favoriteThread = new Thread(insertFavoriteRunnable);
                            }
                            favoriteThread.start();
                        } else if (BinaryUtility.isZeroOrOne(activityState))
                            Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                    } else if (BinaryUtility.isZeroOrOne(activityState))
                        Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent switchActivityIntent = new Intent(this, SignInActivity.class);
                startActivity(switchActivityIntent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_insertremovepostfavoriteuser", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Asks the server whether the user has favorited this post. The body must apply as an integer
     * flag through applyFavoriteUser; only then is the raw body cached under the favorite-user
     * key, which initializeCachePostFavoriteUser reads on the next build.
     */
    private boolean runInitializePostFavoriteUser(){
        try {
            if(this.postUtility.isPostValid(post)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritepost"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                String response = requestService.executeRequest(requestBuilder.build(),true);
                if (response != null && !response.isEmpty() && applyFavoriteUser(response)) {
                    updateCachePostFavoriteUser(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "run_initializepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Applies the cached flag only when its timestamp is newer than favoriteRefreshState's last
     * refresh, then moves that time to the cache timestamp, so resumeThreads measures staleness
     * from it. The icon is redrawn even when the cached body did not apply.
     */
    private void initializeCachePostFavoriteUser(){
        try{
            TimestampedPreferences cache = this.postCardCache.getPostCardCache();
            if (cache != null) {
                String response = cache.getString3(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                if(response != null && !response.isEmpty() && timestamp > this.favoriteRefreshState.getLastRefresh()) {
                    if (this.applyFavoriteUser(response))
                        this.favoriteRefreshState.setLastRefresh(timestamp);
                    this.initializePostFavoriteUserLayout();
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this, "CommunityFullscreenActivity", "initialize_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * On a success body: sets the favorite state, writes the flag to the cache, copies the cache's
     * favorite timestamp into postRefreshStore, and raises the action count. resumeThreads starts
     * a favorite check whenever that stored time is newer than favoriteRefreshState's last
     * refresh.
     */
    private boolean runInsertPostFavoriteUser(){
        try{
            if(this.postUtility.isPostValid(post)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritepost"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                String response = requestService.executeRequest(requestBuilder.build(),true);

                // requestService.isSuccessResponse decides; any other body leaves the post
                // unchanged, and the runnable tries once more.
                if(response != null && !response.isEmpty() && requestService.isSuccessResponse(response)) {
                    post.setCommentUser(true);
                    updateCacheInsertRemovePostFavoriteUserFlag();
                    TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                    if (cache != null) {
                        long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                        postRefreshStore.setLastFavoriteRefresh(timestamp);
                    }

                    // The action count rises on inserts and removes alike, counting toggles
                    // against favoritelike_limit. Example: with a limit of 3, after insert, remove
                    // and insert the count is 3, and the next tap shows the too-many-actions toast
                    // unless the user is an admin.
                    int val = post.getFavoriteActionCount() + 1;
                    post.setFavoriteActionCount(val);
                    updateCacheInsertRemovePostFavoriteUserCount();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "run_insertpostfavoriteuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Mirror of the insert: clears the favorite state, stamps the favorite refresh time, and still
     * raises the action count.
     */
    private boolean runRemovePostFavoriteUser(){
        try{
            if(this.postUtility.isPostValid(post)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoritepost"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                String response = requestService.executeRequest(requestBuilder.build(),true);

                if (response != null && !response.isEmpty() && requestService.isSuccessResponse(response)) {
                    post.setCommentUser(false);
                    updateCacheInsertRemovePostFavoriteUserFlag();
                    TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                    if (cache != null) {
                        long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                        postRefreshStore.setLastFavoriteRefresh(timestamp);
                    }

                    int val = post.getFavoriteActionCount() + 1;
                    post.setFavoriteActionCount(val);
                    updateCacheInsertRemovePostFavoriteUserCount();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "run_removepostfavoriteuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Stores the body as an integer flag only when requestService.isSuccessCode accepts it; a body
     * that is not a plain integer makes parseInt throw, which is logged and returns false.
     */
    private boolean applyFavoriteUser(String response){
        try{
            if(this.postUtility.isPostValid(this.post) && response != null && !response.isEmpty()) {
                if (this.requestService.isSuccessCode(response)) {
                    post.setFavoriteUserFlag(Integer.parseInt(response));
                    return true;
                }
            }
        }catch (Exception e){
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_postfavoriteuserint", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Restores the toggle count from its cached decimal string; a malformed string is logged and
     * the count keeps its previous value.
     */
    private void applyFavoriteActionCount(String response){
        try {
            if(this.postUtility.isPostValid(this.post) && response != null && !response.isEmpty()) {
                post.setFavoriteActionCount(Integer.parseInt(response));
            }
        }catch (Exception e){
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_insertremovepostfavoriteuserint", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Same gates as the favorite toggle, using getLikeActionCount() against favoritelike_limit, and
     * isToBeApproved() to choose remove or insert.
     */
    private void insertRemovePostLikeUser() {
        try {
            if (this.signInManager.isSignedIn()) {
                if (this.postUtility.isPostValid(this.post) && this.post.isApproved()) {
                    if ((this.post.getLikeActionCount() < getResources().getInteger(R.integer.favoritelike_limit) || signInManager.isAdmin())) {
                        if (!this.likeState.isRefreshing()) {
                            ThreadHelper.stopThreadWithHandlers(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler,removeLikeHandler)),likeState);
                            if (post.isToBeApproved()) {
                                likeButton.setImageResource(R.drawable.likes);
                                likeThread = new Thread(removeLikeRunnable);
                            } else {
                                likeButton.setImageResource(R.drawable.likes_select);
                                likeThread = new Thread(insertLikeRunnable);
                            }
                            likeThread.start();
                        } else if (BinaryUtility.isZeroOrOne(activityState))
                            Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                    } else if (BinaryUtility.isZeroOrOne(activityState))
                        Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent switchActivityIntent = new Intent(this, SignInActivity.class);
                startActivity(switchActivityIntent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_insertremovepostlikeuser", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Needs the owner's id, sent as "postuser". On success it sets the like flag, raises
     * likeCount, rewrites the card cache, copies the card's timestamp into postRefreshStore's like
     * refresh time, records the signed-in user as the only liker when the count just reached 1,
     * and raises the like action count.
     */
    private boolean runInsertPostLikeUser(){
        try {
            if(this.postUtility.isPostValid(post) && this.userUtility.hasId(this.post.getUser())) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likepost"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                requestBuilder.add(new RequestParam("postuser", this.post.getUser().getUserId()));
                String response = requestService.executeRequest(requestBuilder.build(),true);

                if (response != null && !response.isEmpty() && requestService.isSuccessResponse(response)) {
                    post.setLikeUser(true);
                    int val = post.getLikeCount() + 1;
                    post.setLikeCount(val);
                    // The card cache gets the updated post stamped with the current time.
                    postCardCache.updateCache(post, System.currentTimeMillis(), false);
                    //post like cache time update
                    TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                    if (cache != null) {
                        // The postcard timestamp just written is copied into postRefreshStore as
                        // the latest like change.
                        long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                        postRefreshStore.setLastLikeRefresh(timestamp);
                    }
                    // Example: likeCount 0 before the request becomes 1, so the single-liker entry
                    // is written; going from 4 to 5 it is not.
                    if(post.getLikeCount() == 1)
                        updateCachePostLikeSingle();
                    int val2 = post.getLikeActionCount() + 1;
                    post.setLikeActionCount(val2);
                    updateCacheInsertRemovePostLikeUserCount();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "run_insertpostlikeuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Mirror of the insert, without the owner id: it lowers likeCount by one, rewrites the card
     * cache and stamps the like refresh time, leaving the single-liker entry alone. The action
     * count still rises, since every toggle counts toward favoritelike_limit.
     */
    private boolean runRemovePostLikeUser(){
        try{
            if(this.postUtility.isPostValid(post)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likepost"));
                requestBuilder.add(new RequestParam("post", this.post.getId()));
                String response = requestService.executeRequest(requestBuilder.build(),true);

                if (response != null && !response.isEmpty() && requestService.isSuccessResponse(response)) {
                    post.setLikeUser(false);
                    int val = post.getLikeCount() - 1;
                    post.setLikeCount(val);
                    postCardCache.updateCache(post, System.currentTimeMillis(), false);
                    //post like cache time update
                    TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                    if (cache != null) {
                        long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                        postRefreshStore.setLastLikeRefresh(timestamp);
                    }
                    int val2 = post.getLikeActionCount() + 1;
                    post.setLikeActionCount(val2);
                    updateCacheInsertRemovePostLikeUserCount();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "run_removepostlikeuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    /**
     * Restores the favorite toggle count only if it was cached within the last
     * insertremove_refresh milliseconds, so the count and the limit it feeds lapse after that
     * window. Example: cached at T with window W, a read at T+W-1 applies it and a read at T+W
     * does not.
     */
    private void initializeCacheInsertRemovePostFavoriteUser(){
        try{
            TimestampedPreferences cache = this.postCardCache.getPostCardCache();
            if (cache != null) {
                String response = cache.getString3(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key));
                if(response != null && !response.isEmpty() && timestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)) {
                    applyFavoriteActionCount(response);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "initialize_cacheinsertremovepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stored as a decimal string; applyFavoriteActionCount parses it back.
     */
    private void updateCacheInsertRemovePostFavoriteUserCount () {
        try {
            if(this.postUtility.isPostValid(post)) {
                TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key), String.valueOf(post.getFavoriteActionCount()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cacheinsertremovepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Same time window as the favorite count, applied to the like toggle count.
     */
    private void initializeCacheInsertRemovePostLikeUser(){
        try{
            TimestampedPreferences cache = this.postCardCache.getPostCardCache();
            if (cache != null) {
                String response = cache.getString3(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key));
                if(response != null && !response.isEmpty() && timestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)) {
                    applyLikeActionCount(response);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "initialize_cacheinsertremovepostlikeuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * A malformed cached string is logged and the like action count keeps its previous value.
     */
    private void applyLikeActionCount(String response){
        try {
            if(this.postUtility.isPostValid(this.post) && response != null && !response.isEmpty()) {
                post.setLikeActionCount(Integer.parseInt(response));
            }
        }catch (Exception e){
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_insertremovepostlikeuserint", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stored as a decimal string that applyLikeActionCount parses back.
     */
    private void updateCacheInsertRemovePostLikeUserCount() {
        try {
            if(this.postUtility.isPostValid(post)) {
                TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key), String.valueOf(post.getLikeActionCount()));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cacheinsertremovepostlikeuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Expects a JSON array and reads only its first object. An empty array or a body that is not
     * an array throws, is logged, and returns false with post unchanged.
     */
    private boolean parsePostJsonArray(String response) {
        try{
            if (response != null && !response.isEmpty()) {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonobj = jsonArray.getJSONObject(0);
                // getPostFromJson receives the current post along with the object, and its result
                // replaces this.post on whichever thread called.
                post = postUtility.getPostFromJson(jsonobj, post, signInManager);
                return true;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(this,"CommunityFullscreenActivity", "initialize_postjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    /**
     * Uses the cached server body only if it is newer than postRefreshState's last refresh, which
     * may come from the intent's "refresh" extra; after a successful parse the refresh time moves
     * to the cache timestamp.
     */
    private void initializeCachePost() {
        try {
            TimestampedPreferences cache = this.postCardCache.getPostCardCache();
            if (cache != null) {
                String response = cache.getString3(getResources().getString(R.string.sharedpreferences_postcard_key));
                long timestamp = cache.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                if(response != null && !response.isEmpty() && timestamp > postRefreshState.getLastRefresh()) {
                    if(parsePostJsonArray(response))
                        this.postRefreshState.setLastRefresh(timestamp);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "initialize_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stores the raw get_post body, not the parsed post, so initializeCachePost parses it again
     * later.
     */
    private void updateCachePost(String response) {
        try {
            if(response != null && !response.isEmpty()) {
                TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_postcard_key), response);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Writes the flag under the key the check response uses, so initializeCachePostFavoriteUser
     * reads both sources the same way.
     */
    private void updateCacheInsertRemovePostFavoriteUserFlag() {
        try {
            if(this.postUtility.isPostValid(post)) {
                TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), String.valueOf(post.getFavoriteUserFlag()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stores the raw check body only after applyFavoriteUser has accepted it.
     */
    private void updateCachePostFavoriteUser(String response) {
        try {
            if(response != null && !response.isEmpty()) {
                TimestampedPreferences cache = this.postCardCache.getPostCardCache();
                if (cache != null) {
                    cache.putString(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), response);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Caches a one-element JSON array holding the signed-in user as the liker list for a post
     * whose like count has just reached 1.
     */
    private void updateCachePostLikeSingle () {
        try {
            TimestampedPreferences cache = this.postCardCache.getPostCardCache();
            if (cache != null) {
                // The signed-in user is the account whose like just succeeded.
                User user = this.userUtility.getSignInUser();
                JSONArray jsonUsers = new JSONArray();
                jsonUsers.put(this.userUtility.toUserJson(user));
                cache.putString(getResources().getString(R.string.sharedpreferences_postcardlikesingle_key), jsonUsers.toString());
            }
        } catch(Exception e) {
            new ErrorLogger().logError(CommunityFullscreenActivity.this,"CommunityFullscreenActivity", "update_cachepostlikesingle", e.getMessage(), 1, false, activityState);
        }
    }

}

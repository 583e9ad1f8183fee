package com.garmera.creative.wallpaper;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.wallpaper.ui.CommentBottomSheetDialog;
import app.wallpaper.ui.WallpaperCardBottomsheet;

import cache.CacheStrategy;

import colorizer.Colorizer;
import colorizer.TextColorizer;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThousandsFormatter;
import app.core.TraceTags;

import de.hdodenhof.circleimageview.CircleImageView;

import helper.AnalyticsHelper;
import helper.RequestBuilder;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.http.MaintenanceManager;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.notification3.NotificationUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import app.purchase.Premium;

import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.LoadMoreState;
import threads.RefreshState;

import analytics.ScreenTracker;

/**
 * Screen for a single wallpaper. Each background load keeps a Thread and a RefreshState pair and
 * reports back to the main thread through a handler message whose "action" is 0 on success and 1
 * on failure.
 */
public class WallpaperCard extends AppCompatActivity {
    private TextView textViewText;
    private UserCache userCache;
    private MaterialCardView cardView;
    private UserRefresh cacheTimer;
    ImageView imageView;
    private Thread userThread;
    private TextView viewLikeText;
    private RefreshState userState;
    private Button setButton;
    private WallpaperCommentsAdapter wallpaperAdapter;
    private TextView sizeCounter;
    private ArrayList comments;
    private TextView viewCounter;
    private CommentRefreshStore commentPreference;
    private TextView downloadCounter;
    private Thread commentThread;
    private Button downloadButton;
    private RefreshState commentState;
    private Button setupButton;
    private Thread loadMoreCommentsThread;
    private ImageButton optionButton;
    private LoadMoreState loadMoreCommentsState;
    private RecyclerView recyclerComments;
    private CommentAction commentAdapter;
    private MultiAutoCompleteTextView commentInput;
    private DuplicateCommentCache commentHelper;
    private ImageButton replyButton;
    private Thread insertCommentThread;
    private ProgressBar progressBar;
    private RefreshState insertCommentState;
    private TextColorizer textColorizer;
    private Thread removeCommentThread;
    private TextColorizer commentColorizer;
    private TraceTags menuHelper;
    private int pendingAction;
    private FollowingNicknameManager adapter;
    private Thread mentionsThread;
    private RefreshState mentionsState;
    private Thread updateDownloadEnabledThread;
    private boolean imageLoaded;
    private Thread removeWallpaperThread;
    public SettingsPreferences settings;
    public Wallpaper wallpaper;
    private Thread updateViewsThread;
    private Premium premium;
    private int shareMode;
    public SignInManager signIn;
    private WallpaperCardCache preferences;
    private String commentsFilter;
    private RequestService httpClient;
    private WallpaperRefresh wallpaperRefresh;
    private String commentsCursor;
    public WallpaperUtility wallpaperValidator;
    private InterstitialRewardedCounter adState;
    private Uri wallpaperUri;
    private AnalyticsHelper analyticsHelper;
    private WallpaperCounter wallpaperCounter;
    private Thread downloadThread;
    private HomescreenUtility homescreenUtility;
    private Thread setWallpaperThread;
    public UserUtility userProvider;
    private RefreshState wallpaperState;
    private RefreshState setWallpaperState;
    public CommentSerializer commentJson;
    private HomescreenRefresh homescreenRefresh;
    public Intent intent;
    private MacTextViewUtility keyboardHelper;
    private Thread homescreensThread;
    public ActivityOptions transitionOptions;
    public Colorizer colorizer;
    private RefreshState homescreensState;
    private IntentCounter interstitialGate;
    private NotificationUtility dialogBuilder;
    private HomescreenCard2 homeScreenWallpaper;
    private boolean isRunning;
    private ProgressDialog progressDialog;
    private Thread homescreenSingleThread;
    private WallpaperCardBottomsheet shareHelper;
    private MaintenanceManager maintenanceManager;
    private RefreshState homescreenSingleState;
    public CommentBottomSheetDialog currentUser;
    private SignatureChecker signatureChecker;
    private Thread homescreensCountThread;
    private VersionChecker versionChecker;
    private RefreshState homescreensCountState;
    private BanManager banManager;
    private Thread commentsCountThread;
    private AdsManager downloadRewardedAd;
    private RefreshState commentsCountState;
    private AdsManager interstitialSecondary;
    private Thread favoriteThread;
    public int wallpaperId;
    private RefreshState favoriteState;
    private boolean resumed;
    private Thread favoriteSingleThread;
    private Handler mainHandler;
    private RefreshState favoriteSingleState;
    private SwipeRefreshLayout swipeRefresh;
    private Thread likesThread;
    NestedScrollView scrollView;
    private RefreshState likesState;
    private CircleImageView avatarView;
    private User likeUser;
    private TextView nameView;
    private Thread likeSingleThread;
    private TextView dateView;
    private RefreshState likeSingleState;
    private ImageButton favoriteButton;
    private Thread viewsThread;
    private ImageButton likeButton;
    private RefreshState viewsState;
    private TextView titleView;
    public User commentsFetcher;

    /**
     * Builds the helpers and binds the views. It must run before initializeWallpaper, because
     * everything there uses these fields. Any exception is logged and stops the remaining setup.
     */
    private void initialize_var() {
        try {
            settings = new SettingsPreferences(this);
            premium = new Premium(this);
            signIn = new SignInManager(this);
            httpClient = new RequestService(this);
            wallpaperValidator = new WallpaperUtility(this);
            analyticsHelper = new AnalyticsHelper(this);
            homescreenUtility = new HomescreenUtility(this);
            userProvider = new UserUtility(this, signIn);
            commentJson = new CommentSerializer(this);
            keyboardHelper = new MacTextViewUtility(this);
            colorizer = new Colorizer(this);
            dialogBuilder = new NotificationUtility(this);
            progressDialog = new ProgressDialog(this, settings);
            maintenanceManager = new MaintenanceManager(this);
            signatureChecker = new SignatureChecker(this);
            versionChecker = new VersionChecker(this);
            banManager = new BanManager(this);
            downloadRewardedAd = new AdsManager(this);
            interstitialSecondary = new AdsManager(this);
            // wallpaperId starts at 0, so an error logged in this method reports whatever value it
            // holds at that moment.
            wallpaperId = 0;
            resumed = false;
            // Handler bound to the main looper, so the Runnables it posts run on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_wallpapercard);
            scrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
            avatarView = (CircleImageView) findViewById(R.id.imageviewuser_post);
            nameView = (TextView) findViewById(R.id.textviewusernick_post);
            dateView = (TextView) findViewById(R.id.textviewdatetime_post);
            favoriteButton = (ImageButton) findViewById(R.id.button_favorite);
            likeButton = (ImageButton) findViewById(R.id.button_like);
            titleView = (TextView) findViewById(R.id.textviewtitle_wallpapercard);
            textViewText = (TextView) findViewById(R.id.textviewtext_wallpapercard);
            cardView = (MaterialCardView) findViewById(R.id.materialcardview_wallpapercard);
            imageView = (ImageView) findViewById(R.id.imageview_wallpapercard);
            viewLikeText = (TextView) findViewById(R.id.textview_viewlike);
            setButton = (Button) findViewById(R.id.button_set);
            sizeCounter = (TextView) findViewById(R.id.textviewcounter_size);
            viewCounter = (TextView) findViewById(R.id.textviewcounter_view);
            setupButton = (Button) findViewById(R.id.button_setup);
            downloadCounter = (TextView) findViewById(R.id.textviewcounter_download);
            downloadButton = (Button) findViewById(R.id.button_download);
            optionButton = (ImageButton) findViewById(R.id.button_option);
            // OR-ing the flag adds the underline and keeps the paint flags already set.
            viewLikeText.setPaintFlags(viewLikeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            recyclerComments = (RecyclerView) findViewById(R.id.recyclercomments_wallpapercard);
            recyclerComments.setHasFixedSize(true);
            // With no item animator, comment rows are not animated when they change.
            recyclerComments.setItemAnimator(null);
            recyclerComments.setLayoutManager(commentJson.getLayoutManager());
            commentInput = (MultiAutoCompleteTextView) findViewById(R.id.mactextviewcomment_card);
            // Mention suggestions start after a single typed character.
            commentInput.setThreshold(1);
            replyButton = (ImageButton) findViewById(R.id.imagebutton_reply);
            progressBar = (ProgressBar) findViewById(R.id.progressbar_card);
            textColorizer = new TextColorizer(this, textViewText, true, true, true, text -> {
                try {
                    colorizer.openText(text, 2);
                } catch (Exception ex) {
                    new ErrorLogger().logError(this, "WallpaperCard", "onColorizeClicked", ex.getMessage(), 2, true, wallpaperId);
                }
            });
            commentColorizer = new TextColorizer(this, commentInput, true, true, true, null);
            pendingAction = 0;
            wallpaperRefresh = new WallpaperRefresh(this);
            adState = new InterstitialRewardedCounter(this);
            wallpaperCounter = new WallpaperCounter(this);
            homescreenRefresh = new HomescreenRefresh(this);
            cacheTimer = new UserRefresh(this);
            commentPreference = new CommentRefreshStore(this);
            commentAdapter = new CommentAction(this);
            commentHelper = new DuplicateCommentCache(this, "wallpaper");
            menuHelper = new TraceTags(this);
            // The last sign-in id is loaded before checkIntent reads the incoming intent.
            loadLastSignInId();
            checkIntent(null);
            interstitialGate = new IntentCounter(this);
            shareHelper = null;
            currentUser = null;
            // The rewarded ad is loaded here, ahead of any download request.
            downloadRewardedAd.load();
            new ScreenTracker(this).track("WallpaperCard");
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_var", ex.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Reports one view of this wallpaper to the server. Only on a non-empty success response is
     * the wallpaper marked as viewed by this user and its count raised by one locally, without
     * refetching it. Returns false on an invalid wallpaper, a failed request or an exception.
     */
    private boolean runUpdateWallpaperViews() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBody = new RequestBuilder(this);
                requestBody.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),
                        "wallpaper/update_viewswallpaper"));
                requestBody.addParam(new RequestParam("wallpaper", wallpaper.getId()));
                String response = httpClient.executeRequest(requestBody.getBody(), true);
                if (response != null && !response.isEmpty() && httpClient.isSuccessCode(response)) {
                    // The user-view flag is set and saved before the count changes, so the saved
                    // state records that this user's view is already counted.
                    wallpaper.setUserView(true);
                    saveCachedWallpaperUserViews();
                    // Example: 41 stored views become 42 in memory and in the wallpaper cache.
                    int views = wallpaper.getViews() + 1;
                    wallpaper.setViews(views);
                    updateWallpaperCache();
                    return true;
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_updatewallpaperviews", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Prepares the screen for the current wallpaper, or finishes the activity if it is not valid.
     */
    private void initializeWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                // The layouts are drawn first from the wallpaper already held, so data is on
                // screen before any cache or network result.
                updateWallpaperLayout();
                updateFavoriteLayout();
                updateHomeScreenLayout();
                updateLikesLayout();
                refreshUserLayout();
                initializeLayoutState();
                // The per-wallpaper cache is keyed by wallpaper id and sign-in, so it must be
                // rebuilt whenever the wallpaper changes.
                preferences = new WallpaperCardCache(this, wallpaper.getId(), signIn);
                // Every thread and state is reset here before the cache initialisers run, so
                // nothing left over from an earlier wallpaper is reused.
                homescreensThread = null;
                homescreensState = new RefreshState();
                homeScreenWallpaper = null;
                homescreenSingleThread = null;
                homescreenSingleState = new RefreshState();
                homescreensCountThread = null;
                homescreensCountState = new RefreshState();
                commentsCountThread = null;
                commentsCountState = new RefreshState();
                favoriteThread = null;
                favoriteState = new RefreshState();
                favoriteSingleThread = null;
                favoriteSingleState = new RefreshState();
                likesThread = null;
                likesState = new RefreshState();
                likeUser = null;
                likeSingleThread = null;
                likeSingleState = new RefreshState();
                viewsThread = null;
                viewsState = new RefreshState();
                initializeWallpaperCache();
                initializeHomescreensCache();
                initializeHomescreenSingleCache();
                initializeLikesCache();
                initializeLikeSingleCache();
                initializeFavoriteCache();
                initializeViewsCache();
                initializeFavoriteSingleCache();
                initializeHomescreensCountCache();
                initializeCommentsCountCache();
                initializeDownloadCache();
                initializeUserViewCache();
                // The fields are cleared before their cache initialisers run, so a cache miss
                // leaves them null instead of holding an earlier wallpaper's data.
                commentsFetcher = null;
                userCache = new UserCache(this, signIn, wallpaper.getUserId(), null);
                userThread = null;
                userState = new RefreshState();
                initializeUserCache();
                wallpaperAdapter = null;
                comments = null;
                commentThread = null;
                commentState = new RefreshState();
                loadMoreCommentsThread = null;
                loadMoreCommentsState = new LoadMoreState();
                initializeCommentCache();
                insertCommentThread = null;
                insertCommentState = new RefreshState();
                removeCommentThread = null;
                // The mention manager receives the values commentsFetcher and comments hold after
                // the cache initialisers, so it must stay after them.
                adapter = new FollowingNicknameManager(this, commentsFetcher, comments);
                mentionsThread = null;
                mentionsState = new RefreshState();
                updateDownloadEnabledThread = null;
                removeWallpaperThread = null;
                updateViewsThread = null;
                shareMode = 0;
                commentsFilter = "";
                commentsCursor = "";
                wallpaperUri = null;
                downloadThread = null;
                setWallpaperThread = null;
                setWallpaperState = new RefreshState();
                intent = null;
                transitionOptions = null;
                isRunning = false;
                // The threads start last, after every state object and cache value above exists.
                startWallpaperThreads();
                return;
            }
            // An invalid wallpaper closes the screen, and nothing above runs for it.
            FinishUtility.finish(this);
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaper", ex.getMessage(), 0, true, wallpaperId);
        }
    }

    /** Runs the comment request, retrying once after a pause, and reports the outcome. */
    private Runnable runnableInitializeComment(boolean force) {
        // Retry rule shared by the load runnables: try once, sleep serverurl_sleep milliseconds,
        // try once more, then report 0 or 1.
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                commentState.setRunning(true);
                if (runInitializeComment(force)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeComment(force)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                initializeCommentHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initializeCommentHandler.sendMessage(message);
                new ErrorLogger().logError(this, "WallpaperCard", "runnable_initializecomment", ex.getMessage(), 1, true, wallpaperId);
            }
            // Outside the try, so the running flag is cleared on success, failure and exception
            // alike.
            commentState.setRunning(false);
        };
    }

    /**
     * Stores the comment count only when the response is numeric. A value beyond int range makes
     * parseInt throw, which is logged and returns false.
     */
    private boolean initializeWallpaperCommentsInt(String response) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && response != null && !response.isEmpty()
                    && httpClient.isNumeric(response)) {
                wallpaper.setComments(Integer.parseInt(response));
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpapercommentsint", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Same retry rule as the comment runnable. "force" is passed on unchanged so the handler can
     * tell a forced refresh from a normal one.
     */
    private Runnable runnableInitializeWallpaper(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                wallpaperState.setRunning(true);
                if (runInitializeWallpaper()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeWallpaper()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeWallpaperHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeWallpaperHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaper", ex.getMessage(), 1, false, wallpaperId);
            }
            // Runs after the handler message is sent, so the handler may still see the state as
            // running.
            wallpaperState.setRunning(false);
        };
    }

    /**
     * Only the first element of the response array is used. An empty array throws, which is logged
     * and returns false, leaving homeScreenWallpaper unchanged.
     */
    private boolean initializeWallpaperHomescreenSingleJsonArray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                homeScreenWallpaper = homescreenUtility.homescreenFromJson(jsonObject, null);
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger()
                    .logError(this, "WallpaperCard", "initialize_wallpaperhomescreensinglejsonarray", ex.getMessage(), 1,
                    false, wallpaperId);
        }
        return false;
    }

    /**
     * Loads the home screens with the same one-retry rule, and passes "force" on to its handler.
     */
    private Runnable runnableInitializeWallpaperHomescreens(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                homescreensState.setRunning(true);
                if (runInitializeHomescreens()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeHomescreens()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeHomescreensHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeHomescreensHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaperhomescreens", ex.getMessage(), 1, false,
                        wallpaperId);
            }
            homescreensState.setRunning(false);
        };
    }

    /**
     * Stores the home screen count only when the response is numeric. A parse failure is logged
     * and returns false.
     */
    private boolean initializeWallpaperHomescreensInt(String response) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper) && response != null && !response.isEmpty()
                    && httpClient.isNumeric(response)) {
                wallpaper.setHomescreens(Integer.parseInt(response));
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperhomescreensint", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Loads the likes with the same one-retry rule, and passes "force" on to its handler.
     */
    private Runnable runnableInitializeWallpaperLikes(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                likesState.setRunning(true);
                if (runInitializeLikes()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeLikes()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeLikesHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", force);
                message.setData(bundle);
                initializeLikesHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_initializewallpaperlikes", ex.getMessage(), 1, false,
                        wallpaperId);
            }
            likesState.setRunning(false);
        };
    }

    /**
     * The setup button is shown only when at least one home screen uses this wallpaper. A count of
     * 0 or an invalid wallpaper hides it.
     */
    private void updateHomeScreenLayout() {
        try {
            // Every layout update ends a pull-to-refresh, whatever the result.
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper) && wallpaper.getHomescreens() > 0) {
                setupButton.setVisibility(View.VISIBLE);
                return;
            }
            setupButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperhomescreenslayout", ex.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Removes a comment with one retry. Unlike the load runnables, it keeps no running state. The
     * position travels with the comment id into the request.
     */
    private Runnable runnableRemoveComment(int position, String commentId) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if (runRemoveComment(position, commentId)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runRemoveComment(position, commentId)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeCommentHandler.sendMessage(message);
                new ErrorLogger().logError(this, "WallpaperCard", "runnable_removecomment", ex.getMessage(), 2, false, wallpaperId);
            }
        };
    }

    /**
     * The first array element replaces the current wallpaper. An empty or unparsable response is
     * logged and returns false, leaving wallpaper unchanged.
     */
    private boolean initializeWallpaperJsonArray(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                wallpaper = wallpaperValidator.wallpaperFromJson(jsonObject, wallpaper);
                return true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperjsonarray", ex.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    /**
     * Changes whether downloads are enabled, with one retry. "enable" goes back in the message, so
     * the handler knows which value was requested, even on failure.
     */
    private Runnable runnableUpdateDownloadEnabledWallpaper(boolean enable) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if (runUpdateDownloadEnabled(enable)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runUpdateDownloadEnabled(enable)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                bundle.putBoolean("enable", enable);
                message.setData(bundle);
                updateDownloadEnabledHandler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                bundle.putBoolean("enable", enable);
                message.setData(bundle);
                updateDownloadEnabledHandler.sendMessage(message);
                new ErrorLogger()
                        .logError(this, "WallpaperCard", "runnable_updatedownloadenabledwallpaper", ex.getMessage(), 2, false,
                        wallpaperId);
            }
        };
    }

    /**
     * Fills the card from the current wallpaper. It does nothing for an invalid wallpaper, and an
     * exception here skips every step after it.
     */
    private void updateWallpaperLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                if (wallpaper.getTitle() != null && !wallpaper.getTitle().isEmpty()) {
                    titleView.setText(wallpaper.getTitle());
                } else {
                    // Empty strings clear text left from an earlier wallpaper, since these views
                    // are reused on refresh.
                    titleView.setText("");
                }
                if (wallpaper.getText() != null && !wallpaper.getText().isEmpty()) {
                    textViewText.setText(wallpaper.getText());
                } else if (wallpaper.getTags() != null && !wallpaper.getTags().isEmpty()) {
                    // Without a text, the tags are shown as hashtags
                    StringBuilder builder = new StringBuilder();
                    // Spaces are removed and empty entries skipped, so "sky, sea,,night" shows as
                    // "#sky #sea #night".
                    String[] tags = wallpaper.getTags().replace(" ", "").split(",");
                    for (String tag : tags) {
                        if (!tag.isEmpty()) {
                            builder.append("#");
                            builder.append(tag);
                            builder.append(" ");
                        }
                    }
                    textViewText.setText(builder.toString().trim());
                } else {
                    textViewText.setText("");
                }
                if (wallpaper.getDate() != null && !wallpaper.getDate().isEmpty()) {
                    // The stored date must be yyyy-MM-dd. Any other form throws, is logged, and
                    // the image and counters below are not updated.
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wallpaper.getDate());
                    if (date != null) {
                        // Example: 2021-03-05 shows in the device locale's medium style, such as
                        // "Mar 5, 2021" in US English.
                        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        dateView.setText(dateInstance.format(date));
                    } else {
                        dateView.setText("");
                    }
                } else {
                    dateView.setText("");
                }
                // The image loads only once per activity. A later refresh updates the text and
                // counters but does not reload the picture.
                if (!imageLoaded && wallpaper.getUrl() != null && !wallpaper.getUrl().isEmpty()) {
                    Glide.with(this)
                            .load(wallpaper.getUrl())
                            .o()
                            .n(CacheStrategy.DEFAULT)
                            .g()
                            .c0(R.drawable.ic_no_wallpaper)
                            .H0(new WallpaperImageListener(this))
                            .into(imageView);
                    // Set right after the request starts, not when the image arrives, so a refresh
                    // during a slow load does not start a second request.
                    imageLoaded = true;
                }
                // Only exactly 1 takes the singular string. Zero and every other count use the
                // plural.
                String downloads = wallpaper.getDownloads() == 1
                        ? ThousandsFormatter.format(this, wallpaper.getDownloads()) + " " + getResources().getString(R.string.download)
                        : ThousandsFormatter.format(this, wallpaper.getDownloads()) + " " + getResources().getString(R.string.downloads);
                downloadCounter.setText(downloads);
                String size = wallpaper.getSize() + " ";
                sizeCounter.setText(size);
                // The view count is refreshed with the rest of the card, so the views and the
                // downloads shown come from the same wallpaper data.
                updateViewsLayout();
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_wallpaperlayout", ex.getMessage(), 0, true, wallpaperId);
        }
    }
}

package com.garmera.creative.homescreen;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import app.core.TraceTags;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperCard;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

import app.purchase.Premium;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;
import app.http.MaintenanceManager;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.VersionChecker;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import bottomsheet.AuthorFragment;
import app.homescreen2.HomescreenCardBottomsheet;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import color.Colorizer;
import color.TextColorizer;
import analytics.AnalyticsHelper;
import app.notification3.NotificationUtility;
import analytics.ScreenTracker;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import comment.Comment;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one homescreen card. It loads its state from timestamped caches and runs
 * network work on background threads. Most methods log their own failures and never rethrow, so
 * callers get no failure signal.
 */
public class HomescreenCard extends AppCompatActivity {
    public SettingsPreferences settings;
    public SignInManager session;
    private NotificationUtility cardRenderer;
    private AdCounter homescreenSettings;
    private ProgressDialog adManager;
    private WallpaperUtility wallpaperValidator;
    private Wallpaper wallpaper;
    private WallpaperCardCache wallpaperCardCache;
    private Premium client;
    private MaintenanceManager contentView;
    private AnalyticsHelper cardInfo2;
    private AdsManager imageLoader, interstitialAds;
    private Handler mainHandler2;
    private RequestService apiClient;
    private MacTextViewUtility interstitialHelper;
    private TraceTags adsController;
    private InterstitialRewardedCounter adPolicy;
    private HomescreenCounter commentFactory;
    private WallpaperRefresh menuLoader;
    private UserRefresh cardInfo;
    public HomescreenUtility cardFactory;
    public UserUtility avatarStore;
    private HomescreenCardCache cacheStore;
    private VersionChecker layoutView;
    private SignatureChecker layoutAdapter;
    private BanManager categoryStore;
    public HomescreenCard2 homescreen;
    public CommentSerializer wallpaperCache;
    private HomescreenCardBottomsheet cardBottomsheet;
    public AuthorFragment authorFragment;
    public Colorizer colorPalette;
    private TextColorizer homescreenSource;
    private TextColorizer adsController2;
    private CircleImageView avatarView;
    private SwipeRefreshLayout refreshLayout;

    NestedScrollView scrollView;
    private TextView userNameView, dateTimeText, countView2;

    private ImageButton favoriteButton2, likeButton, replyButton;
    private RecyclerView commentsRecycler;
    private DuplicateCommentCache commentsAdapter;
    private MultiAutoCompleteTextView commentInput;
    private ProgressBar progressBar;
    private Thread avatarThread, progressThread, insertCommentThread;
    private RefreshState commentCache, cardCache, wallpaperRefreshState, cardLikes, insertCommentLock;
    private LoadMoreState moreComments;
    private CommentRefreshStore eventClock;
    private HomescreenRefresh homescreenTimestamp2;
    private CommentAction bannerController;
    private ArrayList comments;
    private User pendingLike;

    public int homescreenId;
    private int commentCounter;
    private boolean initialized;
    private int pendingAction, pendingAction2;

    private MaterialCardView cardView;
    ImageView cardImage;
    private TextView nameView, descriptionView, ratingView, iconsText, launcherBackupText, likesText, shareView;
    private MaterialDivider divider;
    private ImageButton favoriteButton;

    /**
     * Must run after the content view is set. Otherwise findViewById returns null and the first
     * use throws into the catch below, leaving every later field unset.
     */
    private void initializeVariables() {
        try {
            settings = new SettingsPreferences(HomescreenCard.this);
            client = new Premium(HomescreenCard.this);
            session = new SignInManager(HomescreenCard.this);
            apiClient = new RequestService(HomescreenCard.this);
            cardFactory = new HomescreenUtility(HomescreenCard.this);
            cardInfo2 = new AnalyticsHelper(HomescreenCard.this);
            wallpaperValidator = new WallpaperUtility(HomescreenCard.this);
            avatarStore = new UserUtility(HomescreenCard.this, session);
            wallpaperCache = new CommentSerializer(HomescreenCard.this);
            interstitialHelper = new MacTextViewUtility(HomescreenCard.this);
            colorPalette = new Colorizer(HomescreenCard.this);
            cardRenderer = new NotificationUtility(HomescreenCard.this);
            // settings is created above and is passed in here, so the two lines must stay in this
            // order.
            adManager = new ProgressDialog(HomescreenCard.this, settings);
            contentView = new MaintenanceManager(HomescreenCard.this);
            layoutView = new VersionChecker(HomescreenCard.this);
            layoutAdapter = new SignatureChecker(HomescreenCard.this);
            categoryStore = new BanManager(HomescreenCard.this);
            imageLoader = new AdsManager(HomescreenCard.this);
            interstitialAds = new AdsManager(HomescreenCard.this);

            // Reset before checkIntent so that errors logged during setup report 0 rather than a
            // stale id.
            homescreenId = 0;
            initialized = false;
            // Handler bound to the main looper, so anything posted to it runs on the UI thread.
            mainHandler2 = new Handler(Looper.getMainLooper());

            refreshLayout = findViewById(R.id.swiperefreshlayout_homescreencard);
            scrollView = findViewById(R.id.nestedscrollview);
            avatarView = findViewById(R.id.imageviewuser_post);
            userNameView = findViewById(R.id.textviewusernick_post);
            dateTimeText = findViewById(R.id.textviewdatetime_post);
            favoriteButton2 = findViewById(R.id.button_favorite);
            likeButton = findViewById(R.id.button_like);
            countView2 = findViewById(R.id.textviewtext_homescreencard);
            cardView = findViewById(R.id.materialcardview_homescreencard);
            cardImage = findViewById(R.id.imageview_homescreencard);
            nameView = findViewById(R.id.text_wallpaper);
            descriptionView = findViewById(R.id.text_launcher);
            ratingView = findViewById(R.id.text_widget);
            iconsText = findViewById(R.id.text_icons);
            launcherBackupText = findViewById(R.id.textviewlauncherbackup_homescreencard);
            divider = findViewById(R.id.linear);
            likesText = findViewById(R.id.textview_viewlike);
            shareView = findViewById(R.id.textviewcounter_view);
            favoriteButton = findViewById(R.id.button_option);

            // ORs in the underline flag so the paint flags already on the view are kept.
            likesText.setPaintFlags(likesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            commentsRecycler = findViewById(R.id.recyclercomments_homescreencard);
            commentsRecycler.setHasFixedSize(true);
            // A null animator turns off the change animations.
            commentsRecycler.setItemAnimator(null);
            commentsRecycler.setLayoutManager(wallpaperCache.createLayoutManager());

            commentInput = findViewById(R.id.mactextviewcomment_card);
            // A threshold of 1 is the lowest AutoCompleteTextView accepts.
            commentInput.setThreshold(1); //will start working from first character
            replyButton = findViewById(R.id.imagebutton_reply);
            progressBar = findViewById(R.id.progressbar_card);

            // A failure in the colorize callback is only logged, so a bad span never crashes the
            // activity.
            homescreenSource = new TextColorizer(HomescreenCard.this, countView2, true, true, true,
                    iColoredText -> {
                        try {
                            colorPalette.colorize(iColoredText, 4);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard",
                                    "onColorizeClicked", ex.getMessage(), 2, true, homescreenId);
                        }
                    });
            // Same colorizer as above, but with no click callback for the comment input.
            adsController2 = new TextColorizer(HomescreenCard.this, commentInput, true, true, true,
                    null);

            commentCounter = 0;

            homescreenTimestamp2 = new HomescreenRefresh(HomescreenCard.this);
            adPolicy = new InterstitialRewardedCounter(HomescreenCard.this);
            commentFactory = new HomescreenCounter(HomescreenCard.this);
            menuLoader = new WallpaperRefresh(HomescreenCard.this);
            cardInfo = new UserRefresh(HomescreenCard.this);
            eventClock = new CommentRefreshStore(HomescreenCard.this);
            bannerController = new CommentAction(HomescreenCard.this);
            commentsAdapter = new DuplicateCommentCache(HomescreenCard.this, "homescreen");
            adsController = new TraceTags(HomescreenCard.this);

            // The sign-in id is recorded before the intent is read.
            setLastSigninId();
            checkIntent(null);

            // Created after checkIntent, so that call cannot reach this counter yet.
            homescreenSettings = new AdCounter(HomescreenCard.this);
            cardBottomsheet = null;
            authorFragment = null;

            imageLoader.loadBanner();
            new ScreenTracker(HomescreenCard.this).trackScreen("HomescreenCard");
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_var", e.getMessage(),
                    0, true, homescreenId);
        }
    }

    /**
     * Null or empty input is skipped, so an empty response never overwrites cached comments.
     */
    private void updateCacheComments(String cacheHomescreenCommentsString) {
        try {
            if(cacheHomescreenCommentsString != null && !cacheHomescreenCommentsString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardcomments_key);
                    cardPrefs.putString(key, cacheHomescreenCommentsString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreencomments",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Shows the progress dialog only when BinaryUtility.isZeroOrOne(homescreenId) is true. The
     * backup download uses the avatarThread field.
     */
    private void downloadLauncherBackup() {
        try {
            if(BinaryUtility.isZeroOrOne(homescreenId)) adManager.show();
            // The previous thread held in the field is handed to ThreadHelper before the field is
            // replaced.
            ThreadHelper.runThread(HomescreenCard.this, avatarThread, backupHandler, null);
            avatarThread = new Thread(backupRunnable);
            avatarThread.start();
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "download_launcherbackuphomescreen",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * insertCommentLock keeps one comment insert in flight at a time. A second tap while locked
     * only shows a toast.
     */
    private void insertComment() {
        try {
            if(!insertCommentLock.isLocked()) {
                // Input and reply are disabled before the thread starts, so the same text cannot
                // be sent twice from the UI.
                commentInput.setEnabled(false);
                replyButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                ThreadHelper.runThread(HomescreenCard.this, insertCommentThread, insertCommentHandler, insertCommentLock);
                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();
            } else if(BinaryUtility.isZeroOrOne(homescreenId)) {
                Toast.makeText(HomescreenCard.this, getResources().
                                getString(R.string.error_severalactions), Toast.LENGTH_SHORT).
                        show();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "insert_comment", e.getMessage(),
                    2, true, homescreenId);
        }
    }

    /**
     * Stores getMinCount() as text under the likes key. Nothing is written for an invalid card.
     */
    private void updateCacheLikes() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencardlikes_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getMinCount()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikes",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Preloads the primary interstitial only for a valid card and a non-premium user, and only
     * when no ad is already ready.
     */
    private void loadInterstitialRewardedPrimary() {
        try {
            // && binds tighter than ||. This reads as shouldShow() || (!isSkipNext() &&
            // commentFactory.shouldShow()).
            if(cardFactory.isValid(homescreen) && !client.isPremium() &&
                    (adPolicy.shouldShow() || !adPolicy.isSkipNext() && commentFactory.shouldShow()) &&
                    !imageLoader.isAdReady()) {
                imageLoader.loadInterstitialRewarded();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "load_interstitialrewardedprimary",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    /**
     * Null or empty input is ignored, so existing cached likes survive an empty response.
     */
    private void updateCacheLikesString(String cacheHomescreenLikesString) {
        try {
            if(cacheHomescreenLikesString != null && !cacheHomescreenLikesString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencardlikes_key);
                    cardPrefs.putString(key, cacheHomescreenLikesString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikes",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * pendingAction selects the target. 2, 3 and 4 open a URL from the card. 1 opens the linked
     * wallpaper, or failing that the comment link. Any other value does nothing.
     */
    private void executeClick() {
        try {
            Intent intentView = null;

            if(pendingAction == 2 || pendingAction == 3 || pendingAction == 4) {
                String uri = "";

                if(pendingAction == 2) uri = homescreen.getImageUrl();
                else if(pendingAction == 3) uri = homescreen.getBodyText3();
                else if(pendingAction == 4) uri = homescreen.getUserImage();

                // A null or empty URL leaves intentView null, so no activity starts and the ad
                // counters are not touched.
                if(uri != null && !uri.isEmpty()) {
                    intentView = new Intent();
                    intentView.setData(Uri.parse(uri).normalizeScheme());
                    intentView.setAction(Intent.ACTION_VIEW);
                }
            } else if(pendingAction == 1) {
                if(wallpaperValidator.isValidWallpaper(wallpaper)) {
                    Bundle bundleExtra = wallpaperValidator.
                            wallpaperToBundle(wallpaper);
                    // Passes the wallpaper refresh time along so the next screen can judge its own
                    // cached data against it.
                    bundleExtra.putLong("refresh", wallpaperRefreshState.getLastRefresh());
                    bundleExtra.putBoolean("scrollcomment", false);
                    cardInfo2.logEvent(null, bundleExtra);

                    intentView = new Intent(HomescreenCard.this, WallpaperCard.class);
                    intentView.putExtras(bundleExtra);

                    // Records that the wallpaper screen was opened from here.
                    pendingAction2 = 3;
                } else if(cardFactory.isValid(homescreen) && homescreen.getCommentLink() != null &&
                        !homescreen.getCommentLink().isEmpty()) {
                    intentView = new Intent();
                    intentView.setData(Uri.parse(homescreen.getCommentLink()).
                                    normalizeScheme());
                    intentView.setAction(Intent.ACTION_VIEW);
                }
            }

            // startActivity can throw when no app handles the URI. The catch logs it, and the
            // counters below are then skipped.
            if(intentView != null) {
                startActivity(intentView);

                // Ad pacing is updated only after a successful launch, and never for premium
                // users.
                if(!client.isPremium()) {
                    adPolicy.setSkipNext(false);
                    commentFactory.recordShow();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "execute_click", e.getMessage(),
                    2, true, homescreenId);
        }
    }

    /**
     * Same rule as the primary loader, but it uses homescreenSettings as the counter. A valid card
     * is not required.
     */
    private void loadInterstitialRewardedSecondary() {
        try {
            if(!client.isPremium() &&
                    (adPolicy.shouldShow() || !adPolicy.isSkipNext() && homescreenSettings.shouldShow()) &&
                    !interstitialAds.isAdReady()) {
                interstitialAds.loadInterstitialRewarded();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "load_interstitialrewardedsecondary",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Writes a JSON array holding only pendingLike. Nothing is written when that user has no id.
     */
    private void updateCacheLikeSingle() {
        try {
            if(avatarStore.hasId(pendingLike)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardlikesingle_key);
                    JSONArray cacheLikes = new JSONArray();
                    cacheLikes.put(avatarStore.toUserJson(pendingLike));
                    cardPrefs.putString(key, cacheLikes.toString());
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikesingle",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Maps a URL to a display label, and falls back to the generic "link" label for null, empty or
     * unknown URLs.
     */
    private String getSiteName(String url) {
        String type = getResources().getString(R.string.link);

        try {
            if(url != null && !url.isEmpty()) {
                url = url.replace("http://", "https://").replace("www.", "").toLowerCase();

                if(url.startsWith("https://play.google.com/store/apps/details?id="))
                    type = getResources().getString(R.string.playstore);
                else if(url.startsWith("https://facebook.com/"))
                    type = getResources().getString(R.string.facebook);
                else if(url.startsWith("https://threads.net/@"))
                    type = getResources().getString(R.string.threads);
                else if(url.startsWith("https://twitter.com/") ||
                            url.startsWith("https://x.com/"))
                    type = getResources().getString(R.string.twitter);
                else if(url.startsWith("https://t.me/"))
                    type = getResources().getString(R.string.telegram);
                else if(url.startsWith("https://pinterest.") ||
                        url.startsWith("https://pin.it"))
                    type = getResources().getString(R.string.pinterest);
                else if(url.startsWith("https://unsplash.com/"))
                    type = getResources().getString(R.string.unsplash);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "get_serverurl", e.getMessage(),
                    0, true, homescreenId);
        }

        // On an exception the label from before the failure is returned, so the result is never
        // null.
        return type;
    }

    /**
     * Empty or null input is skipped, which keeps the cached single like intact.
     */
    private void updateCacheLikeSingleString(String cacheHomescreenLikeString) {
        try {
            if(cacheHomescreenLikeString != null && !cacheHomescreenLikeString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.
                            sharedpreferences_homescreencardlikesingle_key);
                    cardPrefs.putString(key, cacheHomescreenLikeString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenlikesingle",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Appends comments parsed from a JSON page. Returns true only when every entry was read
     * without meeting an id already in the list. Returns false for a null list, an empty string, a
     * parse error or a duplicate.
     */
    private boolean loadMoreComments(String cacheHomescreenCommentsString) {
        try {
            if(comments != null && cacheHomescreenCommentsString != null &&
                    !cacheHomescreenCommentsString.isEmpty()) {
                JSONArray arrayResponse = new JSONArray(cacheHomescreenCommentsString);
                for(int i = 0; i < arrayResponse.length(); i++) {
                    JSONObject objectComment = arrayResponse.getJSONObject(i);
                    Comment commentItem = wallpaperCache.
                            fromJson(objectComment, session, "homescreen");

                    if(wallpaperCache.isValid(commentItem)) {
                        // The whole list is scanned with no early break. One matching id is enough
                        // to mark the end of the pages.
                        for (int j = 0; j < comments.size(); j++) {
                            Comment comment2 = (Comment) comments.get(j);
                            if (wallpaperCache.isValid(comment2) && comment2.getId().equals(commentItem.getId()))
                                moreComments.setLimitReached(true);
                        }

                        // Stops at the first duplicate. Entries added earlier in this page stay in
                        // the list. If the limit was already reached before the call, the first
                        // valid entry returns false without adding anything.
                        if(moreComments.isLimitReached()) return false;

                        comments.add(commentItem);
                    }
                }

                // An empty JSON array also returns true.
                return true;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "loadmore_commentjsonarray", e.getMessage(), 1,
                    false, homescreenId);
        }

        return false;
    }

    /**
     * Stores getLikedValue() as text under the user-favorite key.
     */
    private void updateCacheUserFavorite() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getLikedValue()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserfavorite",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Loads cached comments only when the stored entry is non-empty and newer than the last
     * comment refresh.
     */
    private void initializeCacheComment() {
        try {
            TimestampedPreferences commentPrefs = cacheStore.getCommentPrefs();
            if(commentPrefs != null) {
                String key = getResources().getString(R.string.sharedpreferences_commenthomescreen_key);
                String cacheHomescreenCommentsString = commentPrefs.
                        getString(key);
                long timestamp = commentPrefs.
                        getTimestamp(key);
                if(cacheHomescreenCommentsString != null && !cacheHomescreenCommentsString.isEmpty() &&
                        timestamp > commentCache.getLastRefresh()) {
                    // The refresh time advances only for a valid cache. loadCacheComments still
                    // runs either way, so an invalid entry is retried on the next call.
                    if(isCommentCacheValid(cacheHomescreenCommentsString)) {
                        commentCache.setLastRefresh(timestamp);
                    }

                    loadCacheComments();
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachecomment",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Skips null or empty input so the cached favorite flag is not erased.
     */
    private void updateCacheUserFavoriteString(String cacheHomescreenUserFavoriteString) {
        try {
            if(cacheHomescreenUserFavoriteString != null && !cacheHomescreenUserFavoriteString.isEmpty()) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key);
                    cardPrefs.putString(key, cacheHomescreenUserFavoriteString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserfavorite",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Uses the cached backup only while it is within the setdownload_refresh window. The value is
     * in milliseconds because it is compared with currentTimeMillis. With a window of 3,600,000,
     * an entry written 2 hours ago is ignored.
     */
    private void initializeCacheDownloadLauncherBackup() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if(cardPrefs != null) {
                String key = getResources().getString(R.string.
                        sharedpreferences_homescreencarddownloadlauncherbackup_key);
                String cacheBackupString = cardPrefs.
                        getString(key);
                long timestamp = cardPrefs.
                        getTimestamp(key);
                if(cacheBackupString != null && !cacheBackupString.isEmpty() &&
                        timestamp > System.currentTimeMillis() - getResources().
                                getInteger(R.integer.setdownload_refresh)) {
                    applyLauncherBackup(cacheBackupString);
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachedownloadlauncherbackuphomescreen",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Shares the card image with a link to the card. Does nothing for an invalid card or a null
     * image URI.
     */
    private void openShareExternalIntent(Uri urlData) {
        try {
            if(cardFactory.isValid(homescreen) && urlData != null) {
                String shareData = "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getStatus();
                String shareMessage = getResources().getString(R.string.share_message_homescreen) + "\n\n" + shareData;

                // The same message is copied to the clipboard before the share sheet opens. A null
                // clipboard service only skips the copy.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), shareMessage);
                if(clipboardManager != null) clipboardManager.setPrimaryClip(clip);

                Intent intentShare = new Intent();
                // Lets the receiving app read the content URI passed in EXTRA_STREAM.
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.setType("image/*");
                intentShare.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intentShare.putExtra(Intent.EXTRA_STREAM, urlData);
                startActivity(intentShare);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "open_shareexternalhomescreenintent",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * Stores getFlaggedValue() as text under the user-like key.
     */
    private void updateCacheUserLike() {
        try {
            if(cardFactory.isValid(homescreen)) {
                TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
                if(cardPrefs != null) {
                    String key = getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key);
                    cardPrefs.putString(key, String.valueOf(homescreen.getFlaggedValue()));
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "update_cachehomescreenuserlike",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Same pattern as the comment cache: only a non-empty entry newer than the card's last refresh
     * is applied.
     */
    private void initializeCacheHomescreen() {
        try {
            TimestampedPreferences cardPrefs = cacheStore.getCardPrefs();
            if(cardPrefs != null) {
                String key = getResources().getString(R.string.sharedpreferences_homescreencard_key);
                String cacheHomescreenCardString = cardPrefs.
                        getString(key);
                long timestamp = cardPrefs.
                        getTimestamp(key);
                if(cacheHomescreenCardString != null && !cacheHomescreenCardString.isEmpty() &&
                        timestamp > cardCache.getLastRefresh()) {
                    // The refresh time advances only when the cache passes the check, but
                    // updateCacheHomescreen runs regardless.
                    if(checkHomescreenCache(cacheHomescreenCardString)) cardCache.setLastRefresh(timestamp);
                    updateCacheHomescreen();
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "initialize_cachehomescreen",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    /**
     * Shows the progress dialog only when BinaryUtility.isZeroOrOne(homescreenId) holds. The
     * position and key are captured by the runnable when it is created.
     */
    private void removeComment(int positionItem, String insertCommentKey) {
        try {
            if(BinaryUtility.isZeroOrOne(homescreenId)) adManager.show();
            ThreadHelper.runThread(HomescreenCard.this, progressThread, removeCommentHandler, null);
            progressThread = new Thread(removeCommentRunnable(positionItem, insertCommentKey));
            progressThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "remove_comment",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

}

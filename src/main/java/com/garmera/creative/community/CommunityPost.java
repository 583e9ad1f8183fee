/*
 * Drives the screen for one community post. It takes the post from a deep link or an extras
 * Bundle, then paints cached copies of the post, favorite, like and comment data from
 * PostCardCache at once. Next it starts workers that refetch from the server and write the answers
 * back into that cache. activityState is 0 after onStart and onResume, 1 after onPause and onStop,
 * and 2 after onDestroy, and toasts and dialogs appear only while
 * BinaryUtility.isZeroOrOne(activityState) holds. User actions such as like, favorite, comment,
 * approve, remove and share pass guards on sign-in, approval and per-post action limits before a
 * worker starts, and their handlers redraw the affected views. post, comments and the RefreshState
 * objects are shared between the main thread and the workers, and a change of signed-in account
 * rebuilds all of them through check_lastsigninid.
 */
package com.garmera.creative.community;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.BinaryUtility;
import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.ProgressDialog;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.core.TraceTags;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.ScreenTracker;

import community.ui.CommunityPostCardBottomSheet;
import community.ui.PostCommentBottomSheet;

import comment.Comment;
import com.garmera.creative.cls.comment.ClsTraceComment;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import androidx.core.content.ContextCompat;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.signin.SignInActivity;

import androidx.activity.OnBackPressedCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.RequestListener;

import app.request.RequestBuilder;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import app.notification3.NotificationUtility;

import app.post.BoldSpan;
import app.post.ColorSpan;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;
import app.post.PostImageSizer;
import app.post.PostImageSpan;
import app.post.PostRefreshStore;
import app.post.PostSizeSpan;
import app.post.PostTextSpan;
import app.post.PostUtility;

import app.purchase.Premium;

import com.bumptech.glide.load.engine.GlideException;

import app.http.InsertIdHelper;
import app.http.MaintenanceManager;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.TimeFormatter;
import app.http.VersionChecker;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one community post with its like, view and favorite state and its comments. Each network
 * call runs on its own worker Thread and reports back through a main-looper Handler. The message
 * Bundle carries an "action" int: 0 for success, 1 for failure. Most workers try twice, sleeping
 * serverurl_sleep between tries. Each fetch has a RefreshState. A fetch restarts only when it is
 * not already running and either its last refresh is older than the allowed duration or a shared
 * store (postRefreshStore, userRefresh, commentRefreshStore) holds a newer timestamp than its own.
 */
public class CommunityPost extends AppCompatActivity
{
    /**
     * Start offset of the mention token being typed in commentInput. onTextChanged stores the
     * value that mentionTokenizer.updateSuggestions returns, and findTokenStart reads it back, so
     * the suggestion list and the replaced range agree on where the token begins.
     */
    private int tokenStart;
    /**
     * Id of the account that was signed in when the post state was last built, or an empty string
     * when signed out. check_lastsigninid compares it with the live session to detect an account
     * switch between resumes.
     */
    private String lastSignInId;

    /**
     * Becomes true only after run_initializepost has parsed a server answer. When a later post
     * fetch fails, postHandler uses it to decide between logging the failure (post already shown)
     * and closing the screen (post never loaded).
     */
    private boolean postLoaded;
    /**
     * When true, the next initialize_commentlayout that has comments scrolls the page to the
     * bottom and clears the flag. It is set from the bundle key "scrollcomment" and after a
     * comment is posted successfully.
     */
    private boolean scrollToComment;

    /**
     * Worker that fetches the post itself. postState records whether that worker runs and when
     * data was last taken, and the like and comment handlers also stamp it so resume_threads does
     * not refetch right after a local change.
     */
    private Thread postThread;
    private RefreshState postState;

    /**
     * Background loader of inline images for posts whose extra type is 8. postSpannable keeps the
     * spans built last, and textSpanHandler applies them to postText when the loader reports back.
     */
    private Thread postSpanThread;
    private Spannable postSpannable;

    /**
     * Fetch of whether the signed-in user has favorited the post. favoriteState is stamped by this
     * fetch and by both favorite insert and remove handlers.
     */
    private Thread favoriteThread;
    private RefreshState favoriteState;

    /**
     * One thread slot serves both the favorite insert and the favorite remove request, so
     * destroy_threads and the click handler stop it with both handlers.
     */
    private Thread insertRemoveFavoriteThread;
    private RefreshState insertRemoveFavoriteState;

    /**
     * Like insert and like remove share this thread slot and likeState. A second like click is
     * refused while either request runs.
     */
    private Thread likeThread;
    private RefreshState likeState;

    /**
     * Fetch of the single liker's profile, used only when the post has exactly one like that is
     * not the signed-in user's. likeSingleUser holds the result, or null when it is unknown or not
     * needed.
     */
    private Thread likeSingleThread;
    private RefreshState likeSingleState;
    private User likeSingleUser;

    /**
     * Full load of the first comment page. A forced reload started by loadMoreHandler keeps the
     * current list size, and commentsLoadState also blocks load-more while it runs.
     */
    private Thread commentsLoadThread;
    public RefreshState commentsLoadState;

    /**
     * Worker that appends the next page of comments. loadMoreState carries its RefreshState plus
     * the loading and duplicate flags that loadmore_comment checks.
     */
    private Thread loadMoreThread;
    private LoadMoreState loadMoreState;

    /**
     * Worker that posts a new comment. insert_comment refuses to start another while
     * insertCommentState is running.
     */
    private Thread insertCommentThread;
    private RefreshState insertCommentState;

    /**
     * Remove-comment worker without a RefreshState. remove_comment stops any earlier one before
     * starting a new one.
     */
    private Thread removeCommentThread;

    /**
     * Worker that reports this user's view of the post once. update_postviews starts it only while
     * post.isViewUser() is false.
     */
    private Thread viewsThread;
    private RefreshState viewsState;

    /**
     * Approve and remove-post workers have no RefreshState. A new request stops the previous
     * thread through ThreadHelper before starting.
     */
    private Thread approveThread;

    private Thread removePostThread;

    /**
     * File path checked by delete_shareexternalpost. initialize_post and delete_shareexternalpost
     * set it to an empty string, and a non-empty value makes delete remove that file and rescan
     * it.
     */
    private String shareFilePath;
    /**
     * MediaStore row created by run_shareexternalpost for the share image. It is deleted before
     * the next share and in onDestroy.
     */
    private Uri shareUri;
    private Thread shareExternalThread;
    /**
     * Tells the next resume_threads which caches to reload: 1 after opening the fullscreen image
     * (post, favorite and like caches), 2 after opening the post editor (post cache only), and 0
     * for nothing.
     */
    private int pendingAction;

    /**
     * Main-looper Handler used only for the delayed start of the enter transition. onDestroy drops
     * its pending callbacks and sets it to null.
     */
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private CircleImageView userImage;
    private TextView postText, likesText, viewCountView;
    private TextView dateText, titleText, userNickText;
    private ImageButton likeButton, replyButton, favoriteButton, optionButton;
    private MultiAutoCompleteTextView commentInput;
    private ProgressBar progressBar;
    private RecyclerView commentList;
    /**
     * colorizeHelper works on postText and sends clicks to textHelper. mentionHelper works on
     * commentInput and is the source of the mentions and tags read before a comment is posted.
     */
    private ClsColorizeChars colorizeHelper, mentionHelper;
    /**
     * Raw list of Comment objects handed to CommunityPostCommentAdapter. A full load replaces it,
     * load-more and insert append to it, and remove deletes from it.
     */
    private ArrayList comments;
    /**
     * interstitialAds and intentCounter together decide in initialize_openintent and
     * load_interstitialrewarded whether an ad must come before opening another screen.
     */
    public InterstitialRewardedCounter interstitialAds;
    public IntentCounter intentCounter;
    /**
     * Options bottom sheet for the post. An open one is dismissed before a new one is shown, so at
     * most one is kept here.
     */
    private CommunityPostCardBottomSheet cardSheet;
    public PostCommentBottomSheet commentSheet;
    /**
     * Passed to every ErrorLogger call and checked by BinaryUtility.isZeroOrOne before any toast
     * or dialog is shown.
     */
    public int activityState;
    /**
     * Guards startPostponedEnterTransition so it runs once. Either the avatar pre-draw listener or
     * the 5000 ms fallback in initialize_click may run it first.
     */
    private boolean enterTransitionStarted;
    /**
     * Target screen and transition options kept until initialize_openintent or the ad callback
     * calls open_intent.
     */
    public Intent pendingIntent;
    public ActivityOptions pendingOptions;

    /**
     * The post on screen. Workers replace or mutate it while handlers on the main thread read it
     * for layout.
     */
    public Post post;
    /**
     * Cache for this post id and session, with separate preferences for card data and comments,
     * each entry carrying a write timestamp.
     */
    public PostCardCache postCache;
    /**
     * Shared refresh stores. Their timestamps, written by this or other screens, mark the local
     * data as stale when they are newer than a RefreshState.
     */
    public PostRefreshStore postRefreshStore;
    public UserRefresh userRefresh;
    public CommentRefreshStore commentRefreshStore;
    /**
     * Local records of recent comments. The insert path checks them, and the insert handler
     * reports their errors in a dialog.
     */
    private ClsTraceComment traceComment;
    private DuplicateCommentCache duplicateCommentCache;
    private TraceTags traceTags;

    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private BanManager banManager;

    /**
     * Format for the share image. run_shareexternalpost compresses it at quality 75.
     */
    private static final Bitmap.CompressFormat compressFormat  = Bitmap.CompressFormat.JPEG;
    public SettingsPreferences themeHelper;
    public Premium premiumCheck;
    public SignInManager signInSession;
    public RequestService networkClient;
    public PostUtility postFactory;
    public UserUtility userHelper;
    public CommentSerializer commentFactory;
    private MacTextViewUtility mentionTokenizer;
    public ClsColorizeCharsUtility textHelper;
    private DisplaySize displaySize;
    public FollowingNicknameManager nicknameManager;
    private NotificationUtility notificationHelper;
    private ProgressDialog loadingDialog;
    public AdsManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Errors anywhere in setup are logged through ErrorLogger instead of being thrown out of
        // onCreate.
        try
        {
            super.onCreate(savedInstanceState);

            // No other call here sets the content view, so the findViewById lookups in
            // initialize_var rely on this call having applied R.layout.forum_card.
            ThemeUtility.setTheme(this, R.layout.forum_card);
            // Keeps the keyboard hidden on entry even though commentInput is an editable field on
            // this screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Holds the shared-element enter transition until the avatar is about to draw
            // (initialize_imageviewtransition) or the 5000 ms fallback fires.
            supportPostponeEnterTransition();
            // initialize_var builds the helpers and loads the post. initialize_click then
            // registers listeners that use them, such as nicknameManager and mentionTokenizer.
            initialize_var();
            initialize_click();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onStart()
    {
        try
        {
            // Marks the screen as visible again so toasts and dialogs may show.
            activityState = 0;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            // Set before resume_threads so any toast raised while resuming is allowed.
            activityState = 0;
            // A normal resume uses the regular refresh duration. Only the swipe-to-refresh
            // listener passes true.
            resume_threads(false);

            // Background checkers resume with the screen and are paired with the destroy calls in
            // onDestroy.
            traceTags.resume();
            maintenanceManager.resume();
            signatureChecker.resume();
            banManager.resume();
            adManager.resume();

            // Preloads an ad when the next navigation will need one, so the choice dialog can
            // offer it right away.
            load_interstitialrewarded();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            // From here on, toasts and dialogs are still allowed (state 1), but lifecycle code can
            // tell that the screen is not in front.
            activityState = 1;
            adManager.pauseBanner();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    @Override
    public void onStop()
    {
        try
        {
            // State 1 again, as in onPause.
            activityState = 1;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Set first so that handler code still running during teardown logs with state 2 and
            // shows no toasts.
            activityState = 2;
            // Drops the pending 5000 ms transition fallback so it cannot run after destruction.
            if (handler != null) { handler.removeCallbacksAndMessages(null); handler = null; }
            // Stops every worker together with its handler before the helpers below are destroyed.
            destroy_threads();
            // Removes the share image from MediaStore so it does not outlive the screen.
            delete_shareexternalpost();
            signInSession.destroy();
            notificationHelper.destroy();
            traceComment.destroy();
            duplicateCommentCache.destroy();
            traceTags.destroy();
            nicknameManager.destroy();
            maintenanceManager.destroy();
            versionChecker.destroy();
            signatureChecker.destroy();
            banManager.destroy();
            adManager.destroy();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            // Only the write-storage request is handled. A denial does nothing, and the user can
            // start the share again to be asked once more.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage))
            {
                if (PermissionUtility.canWriteStorage(this))
                {
                    // Once permission is granted, the share that asked for it is started again
                    // from the beginning.
                    initialize_shareexternalpost();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_var()
    {
        try
        {
            // Helpers are built first because the listeners, check_intent and initialize_post all
            // call them.
            themeHelper = new SettingsPreferences(this);
            premiumCheck = new Premium(this);
            signInSession = new SignInManager(this);
            networkClient = new RequestService(this);
            postFactory = new PostUtility(this);
            userHelper = new UserUtility(this, signInSession);
            commentFactory = new CommentSerializer(this);
            mentionTokenizer = new MacTextViewUtility(this);
            textHelper = new ClsColorizeCharsUtility(this);
            displaySize = new DisplaySize(this);
            notificationHelper = new NotificationUtility(this);
            loadingDialog = new ProgressDialog(this, themeHelper);
            maintenanceManager = new MaintenanceManager(this);
            versionChecker = new VersionChecker(this);
            signatureChecker = new SignatureChecker(this);
            banManager = new BanManager(this);
            adManager = new AdsManager(this);

            // Starts at 0 so toasts raised during check_intent, such as the not-found message, are
            // allowed.
            activityState = 0;
            enterTransitionStarted = false;
            // Plain main-looper Handler, separate from the typed handlers, used only for the
            // delayed transition fallback.
            handler = new Handler(Looper.getMainLooper());
            refreshLayout = findViewById(R.id.swiperefreshlayout_forumcard);
            scrollView = findViewById(R.id.nestedscrollview);
            userImage = findViewById(R.id.imageviewuser_post);
            userNickText = findViewById(R.id.textviewusernick_post);
            dateText = findViewById(R.id.textviewdatetime_post);
            favoriteButton = findViewById(R.id.button_favorite);
            likeButton = findViewById(R.id.button_like);
            titleText = findViewById(R.id.text_title);
            postText = findViewById(R.id.textview_post);
            likesText = findViewById(R.id.textview_viewlike);
            viewCountView = findViewById(R.id.textviewcounter_view);
            optionButton = findViewById(R.id.button_option);
            // Underlines the like count because tapping it opens the liker's profile or the list
            // of likers.
            likesText.setPaintFlags(likesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            commentList = findViewById(R.id.recycler_post);
            // Fixed size lets the RecyclerView skip relayout of its own bounds when the adapter
            // changes.
            commentList.setHasFixedSize(true);
            // No item animator, because initialize_commentlayout swaps the whole adapter on each
            // update.
            commentList.setItemAnimator(null);
            commentList.setLayoutManager(commentFactory.createLayoutManager());
            commentInput = findViewById(R.id.mactextviewcomment_card);
            // Suggestions start after a single typed character of a mention token.
            commentInput.setThreshold(1);
            replyButton = findViewById(R.id.imagebutton_reply);
            progressBar = findViewById(R.id.progressbar_card);
            // Colorized parts of the post text, such as tags or mentions, are clickable, and the
            // click is passed to execute_colorizecharsclick with mode 1.
            colorizeHelper = new ClsColorizeChars(this, postText, true, true, true, text ->
            {
                try
                {
                    textHelper.execute_colorizecharsclick(text, 1);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(this, "CommunityPost", "onColorizeClicked", e.getMessage(), 2, true, activityState);
                }
            });
            // Second colorizer on the comment box with no click listener. reply_comment,
            // check_insertcomment and run_insertcomment read mentions and tags from it.
            mentionHelper = new ClsColorizeChars(this, commentInput, true, true, true, null);

            // No mention token exists before the user types.
            tokenStart = 0;

            // The refresh stores must exist before check_intent, because initialize_post ends in
            // calls that compare against them on the first resume.
            postRefreshStore = new PostRefreshStore(this);
            userRefresh = new UserRefresh(this);
            commentRefreshStore = new CommentRefreshStore(this);
            traceComment = new ClsTraceComment(this);
            // The duplicate-comment cache is scoped with "post", the same scope passed when
            // comments are parsed and serialized.
            duplicateCommentCache = new DuplicateCommentCache(this, "post");
            traceTags = new TraceTags(this);

            // Records the current account before the post is built, so the first resume_threads
            // sees no account change and does not rebuild.
            set_lastsigninid();
            // check_intent creates post and postState and then runs initialize_post. It comes
            // after the helpers above because that path uses postFactory, signInSession and
            // notificationHelper.
            check_intent();

            // No navigation is pending until a profile link is tapped.
            pendingIntent = null;
            pendingOptions = null;

            interstitialAds = new InterstitialRewardedCounter(this);
            intentCounter = new IntentCounter(this);
            cardSheet = null;
            commentSheet = null;
            // Starts loading an ad early so it may be ready when the first gated navigation
            // happens.
            adManager.loadInterstitialRewarded();

            ScreenTracker screenTracker = new ScreenTracker(this);
            // Reports the screen name to analytics once per creation.
            screenTracker.trackScreen("CommunityPost");
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_click()
    {
        try
        {
            // Fallback so the postponed enter transition still starts 5000 ms later if the avatar
            // never reaches a pre-draw.
            handler.postDelayed(() ->
            {
                try
                {
                    if (!enterTransitionStarted)
                    {
                        startPostponedEnterTransition();
                        enterTransitionStarted = true;
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "run", e.getMessage(), 0, true, activityState);
                }
            }, 5000);

            // Back always goes through FinishUtility.finishToHome, not the default back behavior.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        FinishUtility.finishToHome(CommunityPost.this);
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Swipe-to-refresh runs resume_threads with force set, which uses the shorter
            // serverurl_force_refresh duration.
            refreshLayout.setOnRefreshListener(() ->
            {
                try
                {
                    resume_threads(true);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });

            // The avatar opens the author's profile through the ad gate and animates the avatar as
            // a shared element named after the user id.
            userImage.setOnClickListener(v ->
            {
                try
                {
                    if (postFactory.isPostValid(post) && userHelper.hasId(post.getUser()))
                    {
                        pendingIntent = new Intent(this, AuthorActivity.class);
                        pendingIntent.putExtra("id", post.getUser().getUserId());
                        pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this, userImage, post.getUser().getUserId());
                        initialize_openintent();
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Favorite and like clicks go to guard methods that check sign-in, approval, action
            // limits and running requests before any request.
            favoriteButton.setOnClickListener(v ->
            {
                try
                {
                    initialize_insertremovepostfavoriteuser();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            likeButton.setOnClickListener(v ->
            {
                try
                {
                    initialize_insertremovepostlikeuser();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            likesText.setOnClickListener(v ->
            {
                try
                {
                    // getLikeCount() is the count shown in likesText. Zero likes does nothing. With
                    // exactly one like the profile opens directly: the signed-in user when
                    // isLikeUser(), otherwise likeSingleUser once fetched. Any other count, or a
                    // single like whose user is not loaded yet, opens CommunityPostLikesActivity.
                    if (postFactory.isPostValid(post) && post.getLikeCount() > 0)
                    {
                        Bundle data = null;
                        if (post.getLikeCount() == 1)
                        {
                            if (post.isLikeUser())
                            {
                                data = userHelper.putUserBundle(userHelper.getSignInUser(), null, false);
                                data.putLong("refresh", System.currentTimeMillis());
                            }
                            else
                            {
                                if (userHelper.hasId(likeSingleUser))
                                {
                                    data = userHelper.putUserBundle(likeSingleUser, null, false);
                                    data.putLong("refresh", likeSingleState.getRefresh());
                                    UserCache userCache = new UserCache(this, signInSession, likeSingleUser.getUserId(), likeSingleUser.getCreativeNickname());
                                    userCache.updateCache(likeSingleUser, likeSingleState.getRefresh(), false);
                                }
                            }
                        }
                        if (data != null)
                        {
                            pendingIntent = new Intent(this, AuthorActivity.class);
                            pendingIntent.putExtras(data);
                            pendingOptions = null;
                            initialize_openintent();
                        }
                        else
                        {
                            if (postFactory.isPostValid(post))
                            {
                                Bundle bundle = postFactory.toBundle(post);
                                Intent intent = new Intent(this, CommunityPostLikesActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The options sheet is created fresh on every tap after dismissing the old one.
            optionButton.setOnClickListener(view ->
            {
                try
                {
                    if (cardSheet != null) { cardSheet.dismiss(); }
                    cardSheet = new CommunityPostCardBottomSheet();
                    cardSheet.show(getSupportFragmentManager(), "CommunityPostCardBottomsheet");
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "WallpaperCard", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        // Each text change recomputes tokenStart from the text and the mention
                        // data in traceTags and nicknameManager.
                        tokenStart = mentionTokenizer.updateSuggestions(commentInput, tokenStart, traceTags, nicknameManager);
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost","onTextChanged",e.getMessage(), 0, false, activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {}
            });

            // The tokenizer delegates to mentionTokenizer. When a step fails, it falls back to
            // values that leave the text unchanged.
            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenStart(CharSequence text, int cursor)
                {
                    try
                    {
                        return mentionTokenizer.findTokenStart(text, cursor, tokenStart);
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "findTokenStart", e.getMessage(), 0, true, activityState);
                    }
                    // Returning the cursor makes the token start where it ends, so nothing before
                    // the cursor is replaced.
                    return cursor;
                }

                @Override
                public int findTokenEnd(CharSequence text, int cursor)
                {
                    try
                    {
                        return mentionTokenizer.findTokenEnd(text, cursor);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "findTokenEnd", e.getMessage(), 0, true, activityState);
                        // On failure, the token is taken to run to the end of the text.
                        return text.length();
                    }
                }

                @Override
                public CharSequence terminateToken(CharSequence text)
                {
                    try
                    {
                        return mentionTokenizer.appendTokenTerminator(text);
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "terminateToken", e.getMessage(), 0, true, activityState);
                    }
                    // On failure, the chosen suggestion is inserted without a terminator.
                    return text;
                }
            });

            replyButton.setOnClickListener(v ->
            {
                try
                {
                    // Validation and sign-in checks happen in check_insertcomment before any
                    // request.
                    check_insertcomment();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // After the ad callback fires, the used ad is released, the show is recorded, the
            // navigation counter restarts, the next ad starts loading, and the pending navigation
            // finally opens.
            adManager.setCallback(() ->
            {
                try
                {
                    adManager.destroyInterstitialRewarded();
                    interstitialAds.recordShow();
                    intentCounter.reset();
                    adManager.loadInterstitialRewarded();

                    open_intent();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "success", e.getMessage(), 2, true, activityState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    public void copy_linkpost()
    {
        try
        {
            // Nothing is copied when the post is not valid.
            if (postFactory.isPostValid(post))
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    String link = "https://" + getResources().getString(R.string.serverurl_cardpost) + post.getId();
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), link);
                    clipboard.setPrimaryClip(clip);

                    // The toast appears only while activityState is 0 or 1.
                    if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show(); }
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "copy_linkpost", e.getMessage(), 2, true, activityState);
        }
    }

    public void copy_textpost()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {

                    // Copies getText(true), the same text form the share path uses, while postText
                    // displays getText(false).
                    ClipData clip =ClipData.newPlainText(getResources().getString(R.string.app_name), post.getText(true));
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this,getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show(); }
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "copy_textpost", e.getMessage(), 2, true, activityState);
        }
    }

    public void report_post()
    {
        try
        {
            // Only approved posts can be reported.
            if (postFactory.isPostValid(post) && post.isApproved())
            {
                String subject = getResources().getString(R.string.app_name) + " - Report Post";
                // The message body holds the post link followed by three line breaks.
                String message = "Post: https://" + getResources().getString(R.string.serverurl_cardpost) + post.getId() + "\n\n\n";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // "message/rfc822" makes the chooser list mail apps for the report.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"report@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "report_post", e.getMessage(), 2, true, activityState);
        }
    }

    public void edit_post()
    {
        try
        {
            // Sends the whole post as a Bundle to CommunityAddPost. No validity check is made
            // here.
            Bundle data = postFactory.toBundle(post);
            Intent intent = new Intent(this, CommunityAddPost.class);
            intent.putExtras(data);
            // On return, resume_threads reloads the post card cache only, which picks up an edit
            // saved there.
            pendingAction = 2;
            startActivity(intent);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "edit_post", e.getMessage(), 2, true, activityState);
        }
    }

    public void initialize_approvepost()
    {
        try
        {
            // The confirmation dialog appears only while activityState is 0 or 1, themed for dark
            // or light mode.
            if (BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder builder;
                if (themeHelper.isDarkMode()) { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark); }
                else { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog); }
                builder.setTitle(getResources().getString(R.string.approve));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        // The request starts before the dialog closes. approveHandler reports the
                        // result.
                        approve_post();
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_approvepost", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * position and comment are captured by the OK lambda. Only the comment id and the position
     * reach remove_comment.
     */
    public void initialize_removecomment(int position, Comment comment)
    {
        try
        {
            if (BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder builder;
                if (themeHelper.isDarkMode()) { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark); }
                else { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog); }
                builder.setTitle(getResources().getString(R.string.delete));
                // The delete confirmation reuses the approve_message text.
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        // The position is a hint. run_removecomment checks it against the id
                        // before removing.
                        remove_comment(position, comment.getId());
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_removecomment", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Same confirmation pattern as approve, leading to remove_post and then removePostHandler.
     */
    public void initialize_removepost()
    {
        try
        {
            if (BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder builder;
                if (themeHelper.isDarkMode()) { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark); }
                else { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog); }
                builder.setTitle(getResources().getString(R.string.delete));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        remove_post();
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_removepost", e.getMessage(), 2, true, activityState);
        }
    }

    public void initialize_shareexternalpost()
    {
        try
        {
            // Any earlier share image is deleted first, so only one share image made by this
            // screen exists at a time.
            delete_shareexternalpost();
            if (PermissionUtility.canWriteStorage(this))
            {
                // With permission, the share image is written on a worker thread.
                shareexternal_post();
            }
            else
            {
                if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show(); }
                // Without permission, a toast explains why and the system dialog is shown. The
                // answer arrives in onRequestPermissionsResult.
                PermissionUtility.requestWriteStorage(this);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_shareexternalpost", e.getMessage(), 2, true, activityState);
        }
    }

    public void loadmore_comment()
    {
        try
        {
            // Load-more runs only when neither it nor a full comment load is running, and only
            // when its last stamp is older than serverurl_refresh or a shared store holds a newer
            // post, comment, profile or follower stamp. Example: with a 30000 ms duration and a
            // stamp 10000 ms old, it waits unless commentRefreshStore.getLastEditRefresh() is
            // newer than that stamp.
            if (!loadMoreState.getRefreshState().isRunning() && !commentsLoadState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || postRefreshStore.getLastEditRefresh() > loadMoreState.getRefreshState().getRefresh() || commentRefreshStore.getLastEditRefresh() > loadMoreState.getRefreshState().getRefresh() || userRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefresh() || userRefresh.getLastFollowerRefresh() > loadMoreState.getRefreshState().getRefresh()))
            {
                // A call made while loading is set or a duplicate was seen starts nothing. It only
                // clears loading, so a later call can go ahead as long as duplicate is not set.
                if (!loadMoreState.isLoading() && !loadMoreState.isDuplicate())
                {
                    // Both comment workers are stopped through ThreadHelper before the new
                    // load-more starts.
                    ThreadHelper.stopThread(this, commentsLoadThread, commentHandler, commentsLoadState);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    // Marked running before start, so a second scroll event right after this one
                    // sees the request in flight.
                    loadMoreState.getRefreshState().setRunning(true);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setLoading(false);
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "loadmore_comment", e.getMessage(), 0, true, activityState);
        }
    }

    public void open_intent()
    {
        try
        {
            if (pendingIntent != null)
            {
                // The transition bundle is used only when the options build one. Otherwise the
                // screen opens without animation.
                if (pendingOptions != null && pendingOptions.toBundle() != null)
                {
                    startActivity(pendingIntent, pendingOptions.toBundle());
                }
                else
                {
                    startActivity(pendingIntent);
                }

                // Each open by a non-premium user counts towards intentCounter and clears the
                // rewarded flag, so a later gate check can require an ad again.
                if (!premiumCheck.isPremium())
                {
                    interstitialAds.setSkipNext(false);
                    intentCounter.increase();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "open_intent", e.getMessage(), 2, true, activityState);
        }
    }

    public void reply_comment(Comment comment)
    {
        try
        {
            // The comment text is put into commentInput just long enough for mentionHelper, which
            // reads that field, to list its mentions. The field is then cleared.
            commentInput.setText(comment.getText());
            ArrayList mentions = textHelper.get_listmentions(mentionHelper);
            commentInput.setText("");

            // The comment's author is added to the mentions of that comment.
            mentions.add(comment.getAuthor().getCreativeNickname());
            // A HashSet removes repeated nicknames, so the order of the rebuilt mentions is not
            // kept.
            Set<String> hashSetResult = new HashSet<String>(mentions);
            ArrayList<String> list = new ArrayList<String>(hashSetResult);

            StringBuilder sb = new StringBuilder();
            for(String mention : list)
            {
                // The signed-in user's own nickname is left out, compared without regard to case.
                // Example: a comment by "ann" reading "@bob @me", answered by "me", gives "@bob
                // @ann " in some order.
                if (!signInSession.isSignedIn() || (signInSession.isSignedIn() && !signInSession.getCreativeNickname().equalsIgnoreCase(mention)))
                {
                    sb.append("@");
                    sb.append(mention);
                    sb.append(" ");
                }
            }
            commentInput.setText(sb);
            // The cursor moves to the end, after the trailing space, ready for the reply text.
            commentInput.setSelection(sb.length(), sb.length());
            mentionTokenizer.refocus(commentInput);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "reply_comment", e.getMessage(), 2, true, activityState);
        }
    }

    public void report_comment(Comment comment)
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                String subject = getResources().getString(R.string.app_name) + " - Report Comment";
                // The report body holds the post link, a link built from serverurl_cardaccount and
                // the author id, and the comment text.
                String message = "post: https://" + getResources().getString(R.string.serverurl_cardpost) + post.getId() + "\nComment User: https://" + getResources().getString(R.string.serverurl_cardaccount) + comment.getAuthor().getId() + "\nComment Text: " + comment.getText() + "\n\n\n";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"report@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "report_comment", e.getMessage(), 2, true, activityState);
        }
    }

    public void copy_textcomment(Comment comment)
    {
        try
        {
            // Comment copy has no post validity check. It needs only a clipboard service.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), comment.getText());
                clipboard.setPrimaryClip(clip);

                if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show(); }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "copy_textcomment", e.getMessage(), 2, true, activityState);
        }
    }

    private void check_insertcomment()
    {
        try
        {
            boolean error = false;

            // A signed-out user is sent to SignInActivity instead of getting an error.
            if (signInSession.isSignedIn())
            {
                // On a post that is not valid or not approved, the click does nothing.
                if (postFactory.isPostValid(post) && post.isApproved())
                {
                    // The text is trimmed, so input made only of spaces counts as empty.
                    String text = commentInput.getText().toString().trim();
                    if (text.isEmpty())
                    {
                        error = true;
                        commentInput.requestFocus();
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show(); }
                    }
                    else
                    {
                        // checkValidText is called with flags true, false, false, false. A
                        // rejected text shows the special-characters error.
                        if (!TextUtility.checkValidText(this, text, true, false, false, false))
                        {
                            commentInput.requestFocus();
                            if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show(); }
                            error = true;
                        }
                        else
                        {
                            // Tags and mentions come from mentionHelper. A comment is refused when
                            // either list repeats an entry.
                            ArrayList<String> following = textHelper.get_listtags(mentionHelper);
                            ArrayList<String> mentions = textHelper.get_listmentions(mentionHelper);
                            boolean duplicateFollowing = textHelper.check_duplicatetags(following);
                            boolean nicknameDuplicateFollowing = textHelper.check_duplicatementions(mentions);
                            if (duplicateFollowing || nicknameDuplicateFollowing)
                            {
                                error = true;
                                commentInput.requestFocus();
                                if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show(); }
                            }
                        }
                    }

                    // Only text that passed every check reaches insert_comment.
                    if (!error)
                    {
                        insert_comment();
                    }
                }
            }
            else
            {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "check_insertcomment", e.getMessage(), 2, true, activityState);
        }
    }

    private void initialize_post()
    {
        try
        {
            // An invalid post leaves the screen for home at once.
            if (postFactory.isPostValid(post))
            {
                // Clears the spans of any earlier post, so postText is not given stale spans.
                postSpanThread = null;
                postSpannable = null;
                // The views are drawn first from what the post already holds, before any cache is
                // read.
                initialize_postlayout();
                initialize_postfavoriteuserlayout();
                initialize_commentlayout();

                // The cache is keyed by post id and session, so a different account reads
                // different entries.
                postCache = new PostCardCache(this, post.getId(), signInSession);

                favoriteThread = null;
                // Each RefreshState is recreated before its cache reader runs. The readers accept
                // any entry newer than its stamp.
                favoriteState = new RefreshState();

                insertRemoveFavoriteThread = null;
                insertRemoveFavoriteState = new RefreshState();

                likeThread = null;
                likeState = new RefreshState();

                likeSingleUser = null;
                likeSingleThread = null;
                likeSingleState = new RefreshState();

                // postState comes from check_intent. A bundle "refresh" newer than the post
                // cache keeps that cache unused.
                initialize_cachepost();
                // The view flag is taken from the cache only within the views_refresh window,
                // checked against the current time.
                initialize_cachepostviewuser();

                initialize_cachepostfavoriteuser();
                initialize_cacheinsertremovepostfavoriteuser();

                initialize_cacheinsertremovepostlikeuser();
                initialize_cachepostlikesingle();

                // Comments are cleared before the comment cache is read, so only cached or fetched
                // comments appear.
                comments = null;
                commentsLoadThread = null;
                commentsLoadState = new RefreshState();

                loadMoreThread = null;
                // A fresh LoadMoreState resets paging, loading and duplicate flags for this post.
                loadMoreState = new LoadMoreState();

                initialize_cachecomment();

                insertCommentThread = null;
                insertCommentState = new RefreshState();

                removeCommentThread = null;

                // nicknameManager is built after the comment cache is read, so it starts with the
                // cached comments.
                if (nicknameManager != null) { nicknameManager.destroy(); }
                nicknameManager = new FollowingNicknameManager(this, post.getUser(), comments);

                viewsThread = null;
                viewsState = new RefreshState();

                approveThread = null;
                removePostThread = null;

                shareFilePath = "";
                shareUri = null;
                shareExternalThread = null;
                // Nothing is pending to reload when the post has just been set up.
                pendingAction = 0;

                // Counts this user's view once, if the post is approved and not yet viewed.
                update_postviews();
            }
            else
            {
                FinishUtility.finishToHome(this);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_post", e.getMessage(), 0, true, activityState);
        }
    }

    private boolean check_lastsigninid(boolean force)
    {
        try
        {
            // The signed-out case is compared as an empty id, matching set_lastsigninid.
            String id = "";
            if (signInSession.isSignedIn()) { id = signInSession.getId(); }
            // After an account switch, workers stop, the post state is rebuilt for the new session
            // and resume_threads runs again. That inner run finds matching ids, so there is no
            // loop.
            if (!lastSignInId.equals(id))
            {
                destroy_threads();
                set_lastsigninid();
                initialize_post();
                resume_threads(force);
                // false tells the caller that the resume already ran inside this method.
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "check_lastsigninid", e.getMessage(), 0, true, activityState);
        }
        return true;
    }

    private void resume_threads(boolean force)
    {
        try
        {
            if (check_lastsigninid(force))
            {
                boolean resume = false;
                if (postFactory.isPostValid(post))
                {
                    int duration;
                    // A forced refresh uses serverurl_force_refresh, so recent data is refetched
                    // after a swipe.
                    if (force) { duration = getResources().getInteger(R.integer.serverurl_force_refresh); }
                    else { duration = getResources().getInteger(R.integer.serverurl_refresh); }

                    // The post cache is rebound to post.getId() on every resume.
                    postCache.resume(post.getId());
                    // The nickname manager is refreshed with the author and current comments for
                    // mention checks.
                    nicknameManager.resume(post.getUser(), comments);

                    // pendingAction 1 reloads post, favorite and like caches. Any other non-zero
                    // value reloads only the post cache. Then the action is cleared.
                    if (pendingAction != 0)
                    {
                        initialize_cachepost();
                        if(pendingAction == 1)
                        {
                            initialize_cachepostfavoriteuser();
                            initialize_cacheinsertremovepostfavoriteuser();

                            initialize_cacheinsertremovepostlikeuser();
                            initialize_cachepostlikesingle();
                        }
                        pendingAction = 0;
                    }

                    // The post is refetched when no fetch is running and one of these holds: its
                    // own stamp is older than duration, or postRefreshStore or userRefresh carry a
                    // newer post or profile stamp. Example: last refresh 100000, now 130000
                    // restarts under a 5000 duration but not under 60000, unless
                    // postRefreshStore.getLastEditRefresh() is above 100000.
                    if (!postState.isRunning() && (System.currentTimeMillis() - postState.getRefresh() > duration || postRefreshStore.getLastEditRefresh() > postState.getRefresh() || userRefresh.getLastEditRefresh() > postState.getRefresh()))
                    {
                        ThreadHelper.stopThread(this, postThread, postHandler, postState);
                        postThread = new Thread(createPostRunnable(force));
                        postThread.start();
                        resume = true;
                    }

                    // Favorites, the single liker and comments are fetched only for approved
                    // posts.
                    if (post.isApproved())
                    {
                        if (signInSession.isSignedIn())
                        {
                            // Favorite state is fetched only for a signed-in user, and only when
                            // it is stale by time, by a post edit or by a favorite change recorded
                            // in postRefreshStore.
                            if (!favoriteState.isRunning() && (System.currentTimeMillis() - favoriteState.getRefresh() > duration || postRefreshStore.getLastEditRefresh() > favoriteState.getRefresh() || postRefreshStore.getLastFavoriteRefresh() > favoriteState.getRefresh()))
                            {
                                ThreadHelper.stopThread(this, favoriteThread, favoriteHandler, favoriteState);
                                favoriteThread = new Thread(favoriteRunnable);
                                favoriteThread.start();
                                resume = true;
                            }
                        }

                        // The single liker is fetched only when the post has one like that is not
                        // the signed-in user's.
                        if (post.getLikeCount() == 1 && !post.isLikeUser())
                        {
                            if (!likeSingleState.isRunning() && (System.currentTimeMillis() - likeSingleState.getRefresh() > duration || postRefreshStore.getLastEditRefresh() > likeSingleState.getRefresh() || postRefreshStore.getLastLikeRefresh() > likeSingleState.getRefresh() || userRefresh.getLastEditRefresh() > likeSingleState.getRefresh() || userRefresh.getLastFollowerRefresh() > likeSingleState.getRefresh()))
                            {
                                ThreadHelper.stopThread(this, likeSingleThread, likeSingleHandler, likeSingleState);
                                likeSingleThread = new Thread(likeSingleRunnable);
                                likeSingleThread.start();
                                resume = true;
                            }
                        }

                        // Comments are reloaded when stale by time or when a post, comment,
                        // profile or follower stamp is newer than their last load.
                        if (!commentsLoadState.isRunning() && (System.currentTimeMillis() - commentsLoadState.getRefresh() > duration || postRefreshStore.getLastEditRefresh() > commentsLoadState.getRefresh() || commentRefreshStore.getLastEditRefresh() > commentsLoadState.getRefresh() || userRefresh.getLastEditRefresh() > commentsLoadState.getRefresh() || userRefresh.getLastFollowerRefresh() > commentsLoadState.getRefresh()))
                        {
                            ThreadHelper.stopThread(this, commentsLoadThread, commentHandler, commentsLoadState);
                            // A running load-more is stopped as well, because the new first page
                            // replaces comments and resets loadMoreState.
                            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            // Flag 2 marks a forced reload from swipe. The message carries it as
                            // "force" so later fetches use the shorter duration.
                            int flag = 0;
                            if (force) { flag = 2; }
                            commentsLoadThread = new Thread(createCommentRunnable(flag));
                            commentsLoadThread.start();
                            resume = true;
                        }
                    }
                    // The version check runs on every resume, with the same force value.
                    versionChecker.resumeChecks(force);
                    // When a swipe started nothing, the spinner is stopped here. Otherwise the
                    // layout methods called by the handlers stop it.
                    if (!resume && force) { refreshLayout.setRefreshing(false); }
                }
                else
                {
                    FinishUtility.finishToHome(this);
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    private void destroy_threads()
    {
        try
        {
            // Every worker is stopped together with its handler. States are passed where they
            // exist, so their running flags can be handled by ThreadHelper.
            ThreadHelper.stopThread(this, postSpanThread, textSpanHandler, null);
            ThreadHelper.stopThread(this, postThread, postHandler, postState);
            ThreadHelper.stopThread(this, favoriteThread, favoriteHandler, favoriteState);
            // The favorite slot may hold either request, so both the insert and remove handlers
            // are given.
            ThreadHelper.stopThreadWithHandlers(this, insertRemoveFavoriteThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), insertRemoveFavoriteState);
            ThreadHelper.stopThreadWithHandlers(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeState);
            ThreadHelper.stopThread(this, likeSingleThread, likeSingleHandler, likeSingleState);
            ThreadHelper.stopThread(this, commentsLoadThread, commentHandler, commentsLoadState);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
            ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentState);
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            ThreadHelper.stopThread(this, viewsThread, viewsHandler, viewsState);
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);
            ThreadHelper.stopThread(this, removePostThread, removePostHandler, null);
            ThreadHelper.stopThread(this, shareExternalThread, shareHandler, null);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    private void check_intent()
    {
        try
        {
            // Defaults in case neither the link nor the bundle sets them.
            postLoaded = false;
            scrollToComment = false;

            Intent intentApp = getIntent();
            String data = "";
            // A link from the alternative host is rewritten to the main card post host, so one
            // contains test covers both.
            Uri uri = intentApp.getData();
            if (uri != null) { data = uri.toString(); data = data.replace(getResources().getString(R.string.serverurl_cardpost_alternative), getResources().getString(R.string.serverurl_cardpost)); }

            if (data.contains(getResources().getString(R.string.serverurl_cardpost)))
            {
                post = new Post(this, signInSession);
                // The id is everything after the last "?id=". Example: a link ending in "?id=ab12"
                // gives "ab12". When "?id=" is absent, lastIndexOf gives -1 and the id is
                // everything from the fourth character.
                post.setId(data.substring(data.lastIndexOf("?id=") + 4));
                postThread = null;
                // A link carries no refresh time, so the stamp stays 0 and any cached post counts
                // as newer.
                postState = new RefreshState();
            }
            else
            {
                // Other card links that are not post links send the user home.
                if (data.contains(getResources().getString(R.string.serverurl_cardgeneric)))
                {
                    FinishUtility.finishToHome(this);
                }
                else
                {
                    Bundle dataBundle = getIntent().getExtras();
                    // A bundle is accepted only when it holds a post id.
                    if (dataBundle != null && dataBundle.getString("id") != null)
                    {
                        post = postFactory.getPostFromBundle(dataBundle, signInSession);
                        postThread = null;
                        postState = new RefreshState();
                        // The caller's refresh time becomes the post stamp, so a cache entry older
                        // than the passed post is ignored. A missing key reads as 0.
                        postState.setRefresh(dataBundle.getLong("refresh"));
                        scrollToComment = dataBundle.getBoolean("scrollcomment");

                        // The source notification, if any, is marked as read. A missing key reads
                        // as 0.
                        long notificationId = dataBundle.getLong("notificationid");
                        notificationHelper.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));
                    }
                    else
                    {
                        // With neither a usable link nor a bundle, a not-found toast is shown
                        // before leaving.
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show(); }
                        FinishUtility.finishToHome(this);
                    }
                }
            }

            initialize_post();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "check_intent", e.getMessage(), 0, true, activityState);
        }
    }

    private void insert_comment()
    {
        try
        {
            // Only one comment post may run at a time. A second tap gets the several-actions
            // toast.
            if (!insertCommentState.isRunning())
            {
                // Input is locked and the send button swapped for a spinner. insertCommentHandler
                // restores both.
                commentInput.setEnabled(false);
                replyButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                ThreadHelper.stopThread(this, insertCommentThread, insertCommentHandler, insertCommentState);
                insertCommentThread = new Thread(insertCommentRunnable);
                insertCommentThread.start();
            }
            else
            {
                if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show(); }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "insert_comment", e.getMessage(), 2, true, activityState);
        }
    }

    private void set_lastsigninid()
    {
        try
        {
            // The empty string stands for signed out, in both this method and check_lastsigninid.
            if (signInSession.isSignedIn()) { lastSignInId = signInSession.getId(); }
            else { lastSignInId = ""; }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "set_lastsigninid", e.getMessage(), 0, true, activityState);
        }
    }

    private void load_interstitialrewarded()
    {
        try
        {
            // Premium users never need an ad, so nothing is preloaded for them.
            if (!premiumCheck.isPremium())
            {
                // This is the same gate used by initialize_openintent. An ad is due when
                // interstitialAds says so, or when the navigation limit is reached and the next
                // show was not waived.
                if (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && intentCounter.isLimitReached()))
                {
                    // Loading starts only when no ad is ready yet.
                    if (!adManager.isAdReady())
                    {
                        adManager.loadInterstitialRewarded();
                    }
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "load_interstitialrewarded", e.getMessage(), 1, false, activityState);
        }
    }

    public void initialize_openintent()
    {
        try
        {
            // Premium users open the target screen directly.
            if (premiumCheck.isPremium())
            {
                open_intent();
            }
            else
            {
                if (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && intentCounter.isLimitReached()))
                {
                    // With an ad ready, the user picks between cancel (stay), watch (the ad, then
                    // the adManager callback opens the target) and buy (billing screen).
                    if (adManager.isAdReady() && BinaryUtility.isZeroOrOne(activityState))
                    {
                        // The dialog is created before its layout, so each button lambda can
                        // dismiss it.
                        AlertDialog rewardedChoiceDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        if (inflater != null)
                        {
                            View dialogLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button buttonCancel = dialogLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button buttonWatch = dialogLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buttonBuy = dialogLayout.findViewById(R.id.buttonbuy_rewardedvideo);
                            buttonCancel.setOnClickListener(v ->
                            {
                                try
                                {
                                    rewardedChoiceDialog.dismiss();
                                }
                                catch(Exception e)
                                {
                                    new ErrorLogger().logError(this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            buttonWatch.setOnClickListener(v ->
                            {
                                try
                                {
                                    // The target opens only through the callback set in
                                    // initialize_click, after the ad.
                                    adManager.showInterstitialRewarded();
                                    rewardedChoiceDialog.dismiss();
                                }
                                catch(Exception e)
                                {
                                    new ErrorLogger().logError(this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            buttonBuy.setOnClickListener(v ->
                            {
                                try
                                {
                                    Intent intent = new Intent(this, InAppBillingActivity.class);
                                    startActivity(intent);
                                    rewardedChoiceDialog.dismiss();
                                }
                                catch(Exception e)
                                {
                                    new ErrorLogger().logError(this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                                }
                            });
                            rewardedChoiceDialog.setView(dialogLayout);
                            rewardedChoiceDialog.show();
                        }
                    }
                    else if (intentCounter.isRewardedRequired())
                    {
                        // Without a loaded rewarded ad, an interstitial is shown only when
                        // intentCounter.isRewardedRequired(). Otherwise the intent opens directly.
                        adManager.showInterstitialRewarded();
                    }
                    else
                    {
                        open_intent();
                    }
                }
                else
                {
                    // No ad is due, so the target opens at once and the counter advances inside
                    // open_intent.
                    open_intent();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_openintent", e.getMessage(), 2, true, activityState);
        }
    }

    private void initialize_cachepostfavoriteuser()
    {
        try
        {
            // Each cache reader takes the card preferences of the current post. A null preferences
            // object means nothing is read.
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                // The cached favorite flag is used only when present and newer than favoriteState.
                // The stamp moves only when parsing succeeds, but the button is redrawn either
                // way.
                if (value != null && !value.isEmpty() && timestamp > favoriteState.getRefresh())
                {
                    if (initialize_postfavoriteuserint(value)) { favoriteState.setRefresh(timestamp); }
                    initialize_postfavoriteuserlayout();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cacheinsertremovepostfavoriteuser()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key));
                // Action counters are trusted only while younger than insertremove_refresh.
                // Example: with a 3600000 ms window, an entry written 1000 ms ago is used, and one
                // written two hours ago leaves the counter as the post holds it.
                if (value != null && !value.isEmpty() && timestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))
                {
                    initialize_insertremovepostfavoriteuserint(value);
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cacheinsertremovepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cacheinsertremovepostlikeuser()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key));
                if (value != null && !value.isEmpty() && timestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh))
                {
                    initialize_insertremovepostlikeuserint(value);
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cacheinsertremovepostlikeuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cachepost()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcard_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                // The cached post is used only when newer than postState. This is how the stamp
                // from a bundle can rule out an older cache.
                if (value != null && !value.isEmpty() && timestamp > postState.getRefresh())
                {
                    if (initialize_postjsonarray(value)) { postState.setRefresh(timestamp); }
                    initialize_postlayout();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cachepostlikesingle()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcardlikesingle_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardlikesingle_key));
                // The single liker is restored from cache without a redraw. likesText reads
                // likeSingleUser only when tapped.
                if (value != null && !value.isEmpty() && timestamp > likeSingleState.getRefresh())
                {
                    if (initialize_postlikesinglejsonarray(value)) { likeSingleState.setRefresh(timestamp); }
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cachepostlikesingle", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cachepostviewuser()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_postcardviewuser_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardviewuser_key));
                // Like the action counters, the view flag has its own window, views_refresh.
                if (value != null && !value.isEmpty() && timestamp > System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh))
                {
                    initialize_postviewuserint(value);
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cachepostviewuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_cachecomment()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getCommentCache();
            if (prefs != null)
            {
                String value = prefs.getString(getResources().getString(R.string.sharedpreferences_commentpost_key));
                long timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_commentpost_key));
                // Cached comments replace the list only when newer than the last comment load.
                if (value != null && !value.isEmpty() && timestamp > commentsLoadState.getRefresh())
                {
                    if (initialize_commentjsonarray(value)) { commentsLoadState.setRefresh(timestamp); }
                    initialize_commentlayout();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_cachecomment", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean initialize_postjsonarray(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(json);
                // The server answers with an array, and only its first object is read as the post.
                JSONObject obj = jsonArray.getJSONObject(0);
                // The existing post is passed in, so fields the answer lacks may come from the
                // current object.
                post = postFactory.getPostFromJson(obj, post, signInSession);

                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    private boolean initialize_postfavoriteuserint(String json)
    {
        try
        {
            // The answer must be a success code in networkClient's terms before it is read as an
            // integer flag.
            if (postFactory.isPostValid(post) && json != null && !json.isEmpty() && networkClient.isSuccessCode(json))
            {
                post.setFavoriteUserFlag(Integer.parseInt(json));

                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postfavoriteuserint", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    private void initialize_insertremovepostfavoriteuserint(String json)
    {
        try
        {
            // The cached counter string is read as an integer. A non-numeric value throws and is
            // only logged.
            if (postFactory.isPostValid(post) && json != null && !json.isEmpty()) { post.setFavoriteActionCount(Integer.parseInt(json)); }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_insertremovepostfavoriteuserint", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_insertremovepostlikeuserint(String json)
    {
        try
        {
            if (postFactory.isPostValid(post) && json != null && !json.isEmpty())
            {
                post.setLikeActionCount(Integer.parseInt(json));
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_insertremovepostlikeuserint", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_postviewuserint(String json)
    {
        try
        {
            if (postFactory.isPostValid(post) && json != null && !json.isEmpty())
            {
                // The view flag is true when the number is above the booleantype_false value.
                post.setViewUser(Integer.parseInt(json) > getResources().getInteger(R.integer.booleantype_false));
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postviewuserint", e.getMessage(), 1, false, activityState);
        }
    }

    private void initialize_insertremovepostfavoriteuser()
    {
        try
        {
            // Favorites need a signed-in user. Otherwise the sign-in screen opens.
            if (signInSession.isSignedIn())
            {
                if (postFactory.isPostValid(post) && post.isApproved())
                {
                    // getFavoriteActionCount() counts favorite actions. Both insert and remove add
                    // one, and the value is kept in the cache for insertremove_refresh. At
                    // favoritelike_limit only moderators may go on. Example: with a limit of 10
                    // and a counter of 10, a non-moderator gets error_toomanyactions.
                    if (post.getFavoriteActionCount() < getResources().getInteger(R.integer.favoritelike_limit) || signInSession.isModerator())
                    {
                        if (!insertRemoveFavoriteState.isRunning())
                        {
                            // Leftover messages of an earlier favorite request are cleared before
                            // the new one starts.
                            ThreadHelper.stopThreadWithHandlers(this, insertRemoveFavoriteThread, new ArrayList<>(Arrays.asList(insertFavoriteHandler, removeFavoriteHandler)), insertRemoveFavoriteState);
                            Drawable drawable;
                            // The icon is flipped before the request. The worker changes
                            // post.isFavoriteUser() only on success, and every favorite handler
                            // redraws from post.isFavoriteUser(). So on failure the icon returns to
                            // the stored state.
                            if (post.isFavoriteUser())
                            {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
                                insertRemoveFavoriteThread = new Thread(removeFavoriteRunnable);
                            }
                            else
                            {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
                                insertRemoveFavoriteThread = new Thread(insertFavoriteRunnable);
                            }
                            // The icon shows the intended state at once. A failure redraws it from
                            // post.isFavoriteUser().
                            favoriteButton.setImageDrawable(drawable);
                            insertRemoveFavoriteThread.start();
                        }
                        else
                        {
                            if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show(); }
                        }
                    }
                    else
                    {
                        // The limit message is shown only to non-moderators, since moderators pass
                        // the check above.
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show(); }
                    }
                }
            }
            else
            {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_insertremovepostfavoriteuser", e.getMessage(), 2, true, activityState);
        }
    }

    private void show_duplicatecommenterrordialog()
    {
        try
        {
            // Shown after a failed post when duplicateCommentCache reports the text as already
            // posted.
            if (BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder builder;
                if (themeHelper.isDarkMode()) { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark); }
                else { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog); }
                builder.setTitle(getResources().getString(R.string.duplicatecommenterror_title));
                builder.setMessage(getResources().getString(R.string.duplicatecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "show_duplicatecommenterrordialog", e.getMessage(), 0, true, activityState);
        }
    }

    private void show_tracecommenterrordialog()
    {
        try
        {
            // Shown after a failed post when traceComment reports an error. That check comes
            // before the duplicate check in insertCommentHandler.
            if (BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder builder;
                if (themeHelper.isDarkMode()) { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark); }
                else { builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog); }
                builder.setTitle(getResources().getString(R.string.tracecommenterror_title));
                builder.setMessage(getResources().getString(R.string.tracecommenterror_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "show_tracecommenterrordialog", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_insertremovepostlikeuser()
    {
        try
        {
            // Likes follow the same sign-in, approval and action-limit rules as favorites.
            if (signInSession.isSignedIn())
            {
                if (postFactory.isPostValid(post) && post.isApproved())
                {
                    // This is the same action limit as for favorites, counted in
                    // getLikeActionCount(), which both like insert and like remove raise by one.
                    if (post.getLikeActionCount() < getResources().getInteger(R.integer.favoritelike_limit) || signInSession.isModerator())
                    {
                        if (!likeState.isRunning())
                        {
                            // Both like handlers are passed, since the slot may hold an insert or
                            // a remove.
                            ThreadHelper.stopThreadWithHandlers(this, likeThread, new ArrayList<>(Arrays.asList(insertLikeHandler, removeLikeHandler)), likeState);
                            Drawable drawable;
                            int likesValue = 0;
                            // isLikeUser() is set true by run_insertpostlikeuser and false by
                            // run_removepostlikeuser. A post not yet liked by this user goes to
                            // insert, a liked one to remove.
                            if (!post.isLikeUser())
                            {
                                drawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
                                // The shown count is updated before the request. Example: 4 likes
                                // become "5 likes" at once, and insertLikeHandler redraws from
                                // post.getLikeCount() when the answer comes.
                                likesValue = post.getLikeCount() + 1;
                                likeThread = new Thread(insertLikeRunnable);
                            }
                            else
                            {
                                drawable = ContextCompat.getDrawable(this, R.drawable.likes);
                                likesValue = post.getLikeCount() - 1;
                                // The shown count never goes below zero. Example: getLikeCount() of
                                // 0 while isLikeUser() is true shows 0, not -1.
                                likesValue = likesValue >= 0 ? likesValue : 0;
                                likeThread = new Thread(removeLikeRunnable);
                            }
                            likeButton.setImageDrawable(drawable);
                            String likesTextValue;
                            // A count of exactly 1 takes the singular string. Any other count,
                            // including 0, takes the plural.
                            if (likesValue == 1) { likesTextValue = ThousandsFormatter.formatThousands(this, likesValue) + " " + getResources().getString(R.string.like); }
                            else { likesTextValue = ThousandsFormatter.formatThousands(this, likesValue) + " " + getResources().getString(R.string.likes); }
                            likesText.setText(likesTextValue);
                            likeThread.start();
                        }
                        else
                        {
                            if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show(); }
                        }
                    }
                    else
                    {
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show(); }
                    }
                }
            }
            else
            {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_insertremovepostlikeuser", e.getMessage(), 2, true, activityState);
        }
    }

    private void shareexternal_post()
    {
        try
        {
            // The loading dialog is shown only while activityState is 0 or 1. shareHandler
            // dismisses it.
            if (BinaryUtility.isZeroOrOne(activityState)) { loadingDialog.show(); }
            ThreadHelper.stopThread(this, shareExternalThread, shareHandler, null);
            shareExternalThread = new Thread(shareRunnable);
            shareExternalThread.start();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "shareexternal_post", e.getMessage(), 2, true, activityState);
        }
    }

    private void delete_shareexternalpost()
    {
        try
        {
            if (shareUri != null)
            {
                // Removes the earlier MediaStore row, and with it the image, then forgets the uri.
                getContentResolver().delete(shareUri, null, null);
                shareUri = null;
            }

            if (shareFilePath != null && !shareFilePath.isEmpty())
            {
                File file = new File(shareFilePath);
                if (file.exists()) { file.delete(); }
                // A media scan of the removed path lets media indexes drop the file.
                MediaScannerConnection.scanFile(this,new String[] { file.toString() }, null, null);
                shareFilePath = "";
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "delete_shareexternalpost", e.getMessage(), 0, true, activityState);
        }
    }

    private void open_shareexternalpostintent(Uri uri)
    {
        try
        {
            // No share sheet opens without a valid post and a written image.
            if (postFactory.isPostValid(post) && uri != null)
            {
                String link = "https://" + getResources().getString(R.string.serverurl_cardpost) + post.getId();
                String message = post.getText(true) + "\n\n" + link;
                // The text and link go both to the clipboard and into EXTRA_TEXT of the send
                // intent.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), message);
                if (clipboard != null) { clipboard.setPrimaryClip(clip); }

                Intent intent = new Intent();
                // Grants the receiving app read access to the MediaStore uri in EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(intent);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "open_shareexternalpostintent", e.getMessage(), 2, true, activityState);
        }
    }

    private void initialize_commentlayout()
    {
        try
        {
            // Every comment redraw also stops the swipe spinner.
            refreshLayout.setRefreshing(false);
            if (comments != null && !comments.isEmpty())
            {
                commentList.setVisibility(View.VISIBLE);

                // The scroll position of the old adapter is saved and restored around the swap, so
                // a refresh keeps the reader's place.
                Parcelable recyclerViewState = null;
                if (commentList.getLayoutManager() != null) { recyclerViewState = commentList.getLayoutManager().onSaveInstanceState(); }
                CommunityPostCommentAdapter adapter = new CommunityPostCommentAdapter(comments, this);
                commentList.setAdapter(adapter);
                if (recyclerViewState != null) { commentList.getLayoutManager().onRestoreInstanceState(recyclerViewState); }

                if (scrollToComment)
                {
                    // The scroll is delayed 100 ms so the new rows are laid out before fullScroll
                    // measures the page.
                    scrollView.postDelayed(() ->
                    {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }, 100);
                    scrollToComment = false;
                }
            }
            else
            {
                // With no comments, the list gets an empty adapter and is hidden, keeping its
                // space in the layout.
                CommunityPostCommentAdapter adapter = new CommunityPostCommentAdapter(new ArrayList(), this);
                commentList.setAdapter(adapter);
                commentList.setVisibility(View.INVISIBLE);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_commentlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void approve_post()
    {
        try
        {
            // Approve, remove post and remove comment all show the loading dialog. Their handlers
            // dismiss it whatever the result.
            if (BinaryUtility.isZeroOrOne(activityState)) { loadingDialog.show(); }
            ThreadHelper.stopThread(this, approveThread, approveHandler, null);
            approveThread = new Thread(approveRunnable);
            approveThread.start();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "approve_post", e.getMessage(), 2, true, activityState);
        }
    }

    private void remove_post()
    {
        try
        {
            if (BinaryUtility.isZeroOrOne(activityState)) { loadingDialog.show(); }
            ThreadHelper.stopThread(this, removePostThread, removePostHandler, null);
            removePostThread = new Thread(removePostRunnable);
            removePostThread.start();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "remove_post", e.getMessage(), 2, true, activityState);
        }
    }

    private void remove_comment(int position, String id)
    {
        try
        {
            if (BinaryUtility.isZeroOrOne(activityState)) { loadingDialog.show(); }
            ThreadHelper.stopThread(this, removeCommentThread, removeCommentHandler, null);
            // The runnable is built with the position and id, because they differ on every call.
            removeCommentThread = new Thread(createRemoveCommentRunnable(position, id));
            removeCommentThread.start();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "remove_comment", e.getMessage(), 2, true, activityState);
        }
    }
    
    private void initialize_postfavoriteuserlayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);
            Drawable drawable;
            // The icon follows post.isFavoriteUser(), and an invalid post shows the unselected
            // icon.
            if (postFactory.isPostValid(post) && post.isFavoriteUser()) { drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select); }
            else { drawable = ContextCompat.getDrawable(this, R.drawable.favorite); }
            favoriteButton.setImageDrawable(drawable);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postfavoriteuserlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_postlikeuserlayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);
            Drawable drawable;
            // The like icon follows post.isLikeUser() in the same way.
            if (postFactory.isPostValid(post) && post.isLikeUser()) { drawable = ContextCompat.getDrawable(this, R.drawable.likes_select); }
            else { drawable = ContextCompat.getDrawable(this, R.drawable.likes); }
            likeButton.setImageDrawable(drawable);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postlikeuserlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_postlayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);
            if (postFactory.isPostValid(post))
            {
                // Without a user id, the avatar falls back to the default image and the nickname
                // is cleared.
                if (userHelper.hasId(post.getUser()))
                {
                    String photo = userHelper.getPublicPhoto(post.getUser());
                    if (!photo.isEmpty())
                    {
                        // The request is started with submit() and not bound to a view, so the
                        // listener sets the image itself and also arms the transition.
                        Glide.with(this).load(photo).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.img_login).listener(new RequestListener()
                        {
                            public boolean onResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                            {
                                try
                                {
                                    initialize_imageviewtransition();
                                    userImage.setImageDrawable(drawable);
                                }
                                catch (Exception e)
                                {
                                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onResourceReady", e.getMessage(), 0, false, activityState);
                                }
                                // Returning false lets Glide go on with its normal handling after
                                // the listener.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource)
                            {
                                try
                                {
                                    initialize_imageviewtransition();
                                    userImage.setImageResource(R.drawable.img_login);
                                }
                                catch (Exception e)
                                {
                                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onLoadFailed", e.getMessage(), 0, false, activityState);
                                }
                                return false;
                            }

                            // Raw-typed overload that casts to Drawable and defers to the typed
                            // method above.
                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                            {
                                return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                            }
                        }).submit();
                    }
                    else
                    {
                        initialize_imageviewtransition();
                        userImage.setImageResource(R.drawable.img_login);
                    }
                    // The nickname shown comes from getPublicNickname for the post's author.
                    userNickText.setText(userHelper.getPublicNickname(post.getUser()));
                }
                else
                {
                    initialize_imageviewtransition();
                    userImage.setImageResource(R.drawable.img_login);
                    userNickText.setText("");
                }
                // getTitle() supplies the title text, and an empty value clears it.
                if (post.getTitle() != null && !post.getTitle().isEmpty()) { titleText.setText(post.getTitle()); }
                else { titleText.setText(""); }
                // Plain text is shown first. Posts with extra type 8 then get spans once postText
                // has been laid out, since image sizes depend on that view.
                if (post.getText(false) != null && !post.getText(false).isEmpty())
                {
                    postText.setText(post.getText(false));
                    if (post.getExtraType() == 8) { postText.post(() -> { try { initialize_posttextspan(0); } catch (Exception e) { new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "run", e.getMessage(), 0, true, activityState); } }); }
                }
                else
                {
                    postText.setText("");
                }
                // Dates are parsed by TimeFormatter and shown in the device locale's medium date
                // form.
                if (post.getDateTime() != null && !post.getDateTime().isEmpty())
                {
                    Date date = new Date(TimeFormatter.parseDateTime(post.getDateTime()));
                    DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    dateText.setText(format.format(date));
                }
                else
                {
                    dateText.setText("");
                }
                // View and like counts are redrawn together with the rest of the post.
                initialize_postviewslayout();
                initialize_postlikeslayout();
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_imageviewtransition()
    {
        try
        {
            userImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    try
                    {
                        // The listener removes itself, so it runs on the first pre-draw only.
                        userImage.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (!enterTransitionStarted)
                        {
                            if (userHelper.hasId(post.getUser()))
                            {
                                // The transition name is the author's user id, the same name the
                                // avatar click uses when opening a profile.
                                userImage.setTransitionName(post.getUser().getUserId());
                            }
                            startPostponedEnterTransition();
                            enterTransitionStarted = true;
                        }
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onPreDraw", e.getMessage(), 0, true, activityState);
                    }
                    // true lets the pending frame draw.
                    return true;
                }
            });
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_imageviewtransition", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_postlikeslayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);
            if (postFactory.isPostValid(post))
            {
                String text = "";
                // Same singular rule as elsewhere: exactly one like reads "like".
                if (post.getLikeCount() == 1)
                {
                    text = ThousandsFormatter.formatThousands(this, post.getLikeCount()) + " " + getResources().getString(R.string.like);
                }
                else
                {
                    text = ThousandsFormatter.formatThousands(this, post.getLikeCount()) + " " + getResources().getString(R.string.likes);
                }
                likesText.setText(text);
            }
            // The like icon is redrawn even when the post is not valid, and then shows the
            // unselected icon.
            initialize_postlikeuserlayout();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postlikeslayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initialize_postviewslayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);
            if (postFactory.isPostValid(post))
            {
                String text = "";
                // Exactly one view reads "view". Any other count reads "views".
                if (post.getViewCount() == 1)
                {
                    text = ThousandsFormatter.formatThousands(this, post.getViewCount()) + " " + getResources().getString(R.string.view);
                }
                else
                {
                    text = ThousandsFormatter.formatThousands(this, post.getViewCount()) + " " + getResources().getString(R.string.views);
                }
                viewCountView.setText(text);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postviewslayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void update_postviews()
    {
        try
        {
            // The view is reported only for an approved post not yet viewed by this user.
            if (postFactory.isPostValid(post) && post.isApproved() && post.isViewUser() == false)
            {
                // A running view report is not started again.
                if (!viewsState.isRunning())
                {
                    ThreadHelper.stopThread(this, viewsThread, viewsHandler, viewsState);
                    viewsThread = new Thread(viewsRunnable);
                    viewsThread.start();
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_postviews", e.getMessage(), 0, true, activityState);
        }
    }

    private boolean initialize_postlikesinglejsonarray(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(json);
                // The liker answer is an array, and only its first object becomes likeSingleUser.
                JSONObject obj = jsonArray.getJSONObject(0);
                likeSingleUser = userHelper.getUserFromJson(obj);
                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_postlikesinglejsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private Runnable createPostRunnable(boolean force)
    {
        return () ->
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();

            try
            {
                // The running flag is set inside the worker and cleared after the message is sent.
                postState.setRunning(true);
                if (run_initializepost())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    // One retry after serverurl_sleep milliseconds. A second failure reports
                    // action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializepost())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }

                // force travels in the message, so postHandler resumes with the same refresh
                // duration.
                data.putBoolean("force", force);
                message.setData(data);
                postHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                // An exception counts as failure, and the handler still gets a message.
                data.putInt("action", 1);
                data.putBoolean("force", force);
                message.setData(data);
                postHandler.sendMessage(message);

                new ErrorLogger().logError(this, "CommunityPost", "runnable_initializepost", e.getMessage(), 1, false, activityState);
            }
            postState.setRunning(false);
        };
    }

    private Runnable createCommentRunnable(int flag)
    {
        return () ->
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();

            try
            {
                commentsLoadState.setRunning(true);
                // Flag 1 keeps the current list size when reloading. Example: with 35 comments
                // shown and a scroll limit of 20, flag 1 requests 35, while flags 0 and 2 request
                // 20.
                if (run_initializecomment(flag == 1))
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializecomment(flag == 1))
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }

                // Only flag 2, the swipe reload, is reported to the handler as forced.
                data.putBoolean("force",  flag == 2);
                message.setData(data);
                commentHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                data.putBoolean("force",  flag == 2);
                message.setData(data);
                commentHandler.sendMessage(message);

                new ErrorLogger().logError(this, "CommunityPost", "runnable_initializecomment", e.getMessage(), 1, true, activityState);
            }
            commentsLoadState.setRunning(false);
        };
    }

    private final Handler postHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                boolean force = data.getBoolean("force");

                switch (action)
                {
                    case 0:
                        // The stamp is the handling time, not the time the answer arrived.
                        postState.setRefresh(System.currentTimeMillis());
                        if (postFactory.isPostValid(post))
                        {
                            // With exactly one like that is the signed-in user's own
                            // (isLikeUser()), the single liker is already known, so its fetch is
                            // marked fresh instead of run.
                            if (post.getLikeCount() == 1 && post.isLikeUser()) { likeSingleState.setRefresh(System.currentTimeMillis()); }
                        }
                        // Runs resume_threads again because the favorite, single-like and comment
                        // fetches depend on post.isApproved() and getLikeCount(), which are only
                        // known after this fetch. It does not loop: the post state was stamped
                        // just above, so its own restart condition is false.
                        resume_threads(force);
                        break;

                    case 1:
                        // A failure after the post was shown once is only logged. A failure before
                        // that closes the screen with a not-found toast.
                        if (postLoaded && postFactory.isPostValid(post))
                        {
                            new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activityState);
                        }
                        else
                        {
                            if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityPost.this, getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show(); }
                            FinishUtility.finishToHome(CommunityPost.this);
                        }
                        break;
                }

                // The post is redrawn after success and after failure alike.
                initialize_postlayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepost", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler textSpanHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Failure is logged, but postSpannable is applied anyway, holding whatever spans
                // the last build produced.
                if (msg.getData().getInt("action") == 1) { new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializeposttextspan", getResources().getString(R.string.handler_error), 1, true, activityState); }
                if (postSpannable != null) { postText.setText(postSpannable); }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializeposttextspan", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler viewsHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // The view count is redrawn after success or failure.
                if (msg.getData().getInt("action") == 1) { new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_updatepostviews", getResources().getString(R.string.handler_error), 1, true, activityState); }
                initialize_postviewslayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_updatepostviews", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler favoriteHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        // Success stamps favoriteState. Both outcomes redraw the icon from the
                        // post's current flag.
                        favoriteState.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepostfavoriteuser", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                initialize_postfavoriteuserlayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepostfavoriteuser", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler insertFavoriteHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        // A completed insert stamps favoriteState, so resume_threads does not
                        // fetch the favorite flag again at once.
                        favoriteState.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertpostfavoriteuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                initialize_postfavoriteuserlayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertpostfavoriteuser", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler removeFavoriteHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        // A completed remove stamps favoriteState for the same reason.
                        favoriteState.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepostfavoriteuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                initialize_postfavoriteuserlayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepostfavoriteuser", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler insertLikeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        // The insert already updated and cached the post, so postState is stamped
                        // to skip a refetch.
                        postState.setRefresh(System.currentTimeMillis());
                        // A count of 1 after the insert means the signed-in user is the only
                        // liker, so that fetch counts as fresh too.
                        if (postFactory.isPostValid(post) && post.getLikeCount() == 1) { likeSingleState.setRefresh(System.currentTimeMillis()); }
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertpostlikeuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                initialize_postlikeslayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertpostlikeuser", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler removeLikeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        // Remove likewise stamps postState after updating the cache.
                        postState.setRefresh(System.currentTimeMillis());
                        // A count of 1 after the remove means another user is the single liker, so
                        // that profile is fetched. Example: 2 likes including the user's become 1,
                        // and the fetch starts.
                        if (postFactory.isPostValid(post) && post.getLikeCount() == 1 && !likeSingleState.isRunning())
                        {
                            ThreadHelper.stopThread(CommunityPost.this, likeSingleThread, likeSingleHandler, likeSingleState);
                            likeSingleThread = new Thread(likeSingleRunnable);
                            likeSingleThread.start();
                        }
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepostlikeuser", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                initialize_postlikeslayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepostlikeuser", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler likeSingleHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.getData().getInt("action"))
                {
                    case 0:
                        likeSingleState.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        // A failed fetch clears likeSingleUser, so tapping the like count opens
                        // the likers list.
                        likeSingleUser = null;
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepostlikesingle", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }
                // Stops the spinner, which may have been started by a forced refresh.
                refreshLayout.setRefreshing(false);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializepostlikesingle", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler commentHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                boolean force = data.getBoolean("force");

                switch (action)
                {
                    case 0:
                        commentsLoadState.setRefresh(System.currentTimeMillis());
                        // A successful full load resets load-more, clearing paging, loading and
                        // duplicate flags.
                        loadMoreState = new LoadMoreState();
                        int duration = 0;
                        if (force) { duration = getResources().getInteger(R.integer.serverurl_force_refresh); }
                        else { duration = getResources().getInteger(R.integer.serverurl_refresh); }
                        // The post is refetched when it is stale by the same rules as in
                        // resume_threads, so counts shown with the new comments stay current.
                        if (!postState.isRunning() && (System.currentTimeMillis() - postState.getRefresh() > duration || postRefreshStore.getLastEditRefresh() > postState.getRefresh() || userRefresh.getLastEditRefresh() > postState.getRefresh()))
                        {
                            ThreadHelper.stopThread(CommunityPost.this, postThread, postHandler, postState);
                            postThread = new Thread(createPostRunnable(force));
                            postThread.start();
                        }
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializecomment", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                }

                // nicknameManager learns the authors in comments on success and on failure. On
                // failure the list still holds the cached or earlier comments.
                nicknameManager.addCommentUsers(comments);
                initialize_commentlayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_initializecomment", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);

        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                // loading is set at the start of every load-more answer. Only a success with
                // comments present clears it again.
                loadMoreState.setLoading(true);
                switch (action)
                {
                    case 0:
                        if(comments != null && !comments.isEmpty())
                        {
                            int oldSize = data.getInt("commentsizebefore");
                            int newSize = comments.size();
                            // A page shorter than serverurl_scrolllimit means the end was reached,
                            // so load-more is stamped and waits for the refresh duration. Example:
                            // limit 20, 40 before and 52 after gives 12, so the stamp is set.
                            if (newSize - oldSize < getResources().getInteger(R.integer.serverurl_scrolllimit)) { loadMoreState.getRefreshState().setRefresh(System.currentTimeMillis()); }
                            loadMoreState.setLoading(false);
                        }
                        break;

                    case 1:
                        // A duplicate means the server pages shifted, so the whole list is
                        // reloaded with flag 1, keeping its current size.
                        if (loadMoreState.isDuplicate())
                        {
                            ThreadHelper.stopThread(CommunityPost.this, commentsLoadThread, commentHandler, commentsLoadState);
                            ThreadHelper.stopThread(CommunityPost.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            commentsLoadThread = new Thread(createCommentRunnable(1));
                            commentsLoadThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(CommunityPost.this, "CommunityHomeTab1", "handler_loadmorecomment", getResources().getString(R.string.handler_error), 1, true, activityState);
                        }
                        break;
                }

                initialize_commentlayout();
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_loadmorecomment", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler approveHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                // The dialog closes before the outcome is known to the user.
                loadingDialog.dismiss();
                switch (action)
                {
                    case 0:
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityPost.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show(); }
                        // After approval or removal the screen leaves for home. The shown id no
                        // longer matches a post on the server.
                        FinishUtility.finishToHome(CommunityPost.this);
                        break;

                    case 1:
                        // A failure caused by a mention that names no known user shows the
                        // not-found toast. Any other failure is logged.
                        if (nicknameManager.hasNotFoundNickname()) { nicknameManager.showNotFoundToast(null, activityState); }
                        else { new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_approvepost", getResources().getString(R.string.handler_error), 2, true, activityState); }
                        break;
                }
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_approvepost", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler removePostHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                loadingDialog.dismiss();
                switch (action)
                {
                    case 0:
                        // On success a toast appears and the screen leaves for home.
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityPost.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show(); }
                        FinishUtility.finishToHome(CommunityPost.this);
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepost", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removepost", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                // Input and the send button come back whatever the outcome.
                commentInput.setEnabled(true);
                replyButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switch (action)
                {
                    case 0:
                        // The new comment and the updated post were cached locally, so both stamps
                        // move to now and resume_threads does not refetch them.
                        commentsLoadState.setRefresh(System.currentTimeMillis());
                        postState.setRefresh(System.currentTimeMillis());
                        // The comment box is cleared only after a successful post.
                        mentionTokenizer.resetTextView(commentInput);
                        // The next comment redraw, a few lines below, scrolls to the new comment
                        // at the bottom.
                        scrollToComment = true;

                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityPost.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show(); }
                        break;

                    case 1:
                        // Failure reasons are checked in order: unknown mention, trace error,
                        // duplicate text. Anything else is logged.
                        if (nicknameManager.hasNotFoundNickname()) { nicknameManager.showNotFoundToast(commentInput, activityState); }
                        else
                        {
                            if (traceComment.check_tracecommenterror())
                            {
                                show_tracecommenterrordialog();
                            }
                            else
                            {
                                if (duplicateCommentCache.isDuplicate())
                                {
                                    show_duplicatecommenterrordialog();
                                }
                                else
                                {
                                    new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, activityState);
                                }
                            }
                        }
                        break;
                }

                initialize_commentlayout();
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_insertcomment", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");
                
                loadingDialog.dismiss();
                switch (action)
                {
                    case 0:
                        // Both stamps move, yet the post is fetched again below, since the
                        // server's post data may have changed after the removal.
                        commentsLoadState.setRefresh(System.currentTimeMillis());
                        postState.setRefresh(System.currentTimeMillis());
                        // This fetch is started only when none is running. No staleness test
                        // applies here.
                        if (!postState.isRunning())
                        {
                            ThreadHelper.stopThread(CommunityPost.this, postThread, postHandler, postState);
                            postThread = new Thread(createPostRunnable(false));
                            postThread.start();
                        }
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityPost.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show(); }
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removecomment", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                initialize_commentlayout();
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_removecomment", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Handler shareHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");
                
                loadingDialog.dismiss();
                switch (action)
                {
                    case 0:
                        // shareUri was set by the worker before it reported success.
                        open_shareexternalpostintent(shareUri);
                        break;

                    case 1:
                        new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_shareexternalpost", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "handler_shareexternalpost", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable textSpanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The first try uses flag 1 and stops at the first image that fails. The retry
                // uses flag 2, which keeps going and puts loading placeholders where images
                // failed.
                boolean result = run_initializeposttextspan(1);
                if (result) { data.putInt("action", 0); }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_initializeposttextspan(2);
                    if (result) { data.putInt("action", 0); }
                    else { data.putInt("action", 1); }
                }
                message.setData(data);
                textSpanHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                textSpanHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_initializeposttextspan", e.getMessage(), 1, false, activityState);
            }
        }
    };

    private final Runnable viewsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The running flag keeps update_postviews from starting a second report.
                viewsState.setRunning(true);

                if (run_updatepostviews())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_updatepostviews())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                viewsHandler.sendMessage(message);

            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                viewsHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_updatepostviews", e.getMessage(), 1, false, activityState);
            }
            viewsState.setRunning(false);
        }
    };

    private final Runnable favoriteRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The favorite fetch marks itself running so resume_threads does not start a
                // second one.
                favoriteState.setRunning(true);
                if (run_initializepostfavoriteuser())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializepostfavoriteuser())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                favoriteHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                favoriteHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_initializepostfavoriteuser", e.getMessage(), 1, false, activityState);
            }
            favoriteState.setRunning(false);
        }
    };

    private final Runnable insertFavoriteRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The insert and remove runnables share this flag. The click handler checks it
                // before a new request.
                insertRemoveFavoriteState.setRunning(true);
                if (run_insertpostfavoriteuser())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_insertpostfavoriteuser())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                insertFavoriteHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                insertFavoriteHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_insertpostfavoriteuser", e.getMessage(), 2, false, activityState);
            }
            insertRemoveFavoriteState.setRunning(false);
        }
    };

    private final Runnable removeFavoriteRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The remove runnable shares insertRemoveFavoriteState with the insert runnable.
                // The isRunning guard therefore blocks a second favorite request of either kind.
                insertRemoveFavoriteState.setRunning(true);
                if (run_removepostfavoriteuser())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_removepostfavoriteuser())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                removeFavoriteHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                removeFavoriteHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_removepostfavoriteuser", e.getMessage(), 2, false, activityState);
            }
            insertRemoveFavoriteState.setRunning(false);
        }
    };

    private final Runnable likeSingleRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // Running while the single liker is fetched. removeLikeHandler checks this before
                // starting another fetch.
                likeSingleState.setRunning(true);
                if (run_initializepostlikesingle())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializepostlikesingle())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                likeSingleHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                likeSingleHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_initializepostlikesingle", e.getMessage(), 1, false, activityState);
            }
            likeSingleState.setRunning(false);
        }
    };

    private final Runnable insertLikeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // Like insert and remove share likeState, so the like button refuses a second
                // request while either runs.
                likeState.setRunning(true);
                if (run_insertpostlikeuser())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_insertpostlikeuser())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                insertLikeHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                insertLikeHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_insertpostlikeuser", e.getMessage(), 2, false, activityState);
            }
            likeState.setRunning(false);
        }
    };

    private final Runnable removeLikeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                likeState.setRunning(true);
                if (run_removepostlikeuser())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_removepostlikeuser())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                removeLikeHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                removeLikeHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_removepostlikeuser", e.getMessage(), 2, false, activityState);
            }
            likeState.setRunning(false);
        }
    };

    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                loadMoreState.getRefreshState().setRunning(true);
                // With no comment list, nothing is fetched and no message is sent. Only the
                // running flag is cleared.
                if (comments != null)
                {
                    // The size before the page is sent along, so loadMoreHandler can tell whether
                    // a full page arrived.
                    int commentBeforeSize = comments.size();
                    if (run_loadmorecomment())
                    {
                        data.putInt("action", 0);
                        data.putInt("commentsizebefore", commentBeforeSize);
                    }
                    else
                    {
                        // After a duplicate, no retry is made. The handler reloads the whole list
                        // instead.
                        if (!loadMoreState.isDuplicate())
                        {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorecomment())
                            {
                                data.putInt("action", 0);
                                data.putInt("commentsizebefore", commentBeforeSize);
                            }
                            else
                            {
                                data.putInt("action", 1);
                            }
                        }
                        else
                        {
                            data.putInt("action", 1);
                        }
                    }

                    message.setData(data);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_loadmorecomment", e.getMessage(), 1, false, activityState);
            }
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    private final Runnable approveRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                if (run_approvepost())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    // When a mention named no known user, the retry is skipped and the failure
                    // goes straight to the handler.
                    if (!nicknameManager.hasNotFoundNickname())
                    {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_approvepost()) { data.putInt("action", 0); }
                        else { data.putInt("action", 1); }
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                approveHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                approveHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_approvepost", e.getMessage(), 2, false, activityState);
            }
        }
    };

    private final Runnable removePostRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                if (run_removepost())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_removepost())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                removePostHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                removePostHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_removepost", e.getMessage(), 2, false, activityState);
            }
        }
    };

    private final Runnable insertCommentRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                insertCommentState.setRunning(true);
                if (run_insertcomment())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    // The retry is skipped when the failure came from an unknown mention, a trace
                    // error or duplicate text. Each of these is checked locally and would come out
                    // the same again.
                    if (!nicknameManager.hasNotFoundNickname() && !traceComment.check_tracecommenterror() && !duplicateCommentCache.isDuplicate())
                    {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_insertcomment()) { data.putInt("action", 0); }
                        else { data.putInt("action", 1); }
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }

                message.setData(data);
                insertCommentHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                insertCommentHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_insertcomment", e.getMessage(), 2, false, activityState);
            }
            insertCommentState.setRunning(false);
        }
    };

    private Runnable createRemoveCommentRunnable(int position, String id)
    {
        return () ->
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // The remove request is tried twice, with the same position and id each time.
                if (run_removecomment(position, id))
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_removecomment(position, id))
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                removeCommentHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                removeCommentHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_removecomment", e.getMessage(), 2, false, activityState);
            }
        };
    }

    private final Runnable shareRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();
            try
            {
                // Writing the share image is tried twice. A second try queries the names again and
                // may insert another MediaStore row.
                if (run_shareexternalpost())
                {
                    data.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_shareexternalpost())
                    {
                        data.putInt("action", 0);
                    }
                    else
                    {
                        data.putInt("action", 1);
                    }
                }
                message.setData(data);
                shareHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                data.putInt("action", 1);
                message.setData(data);
                shareHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "runnable_shareexternalpost", e.getMessage(), 2, false, activityState);
            }
        }
    };

    private boolean run_initializeposttextspan(int flag)
    {
        try
        {
            // Wrapper that turns an exception into a failed result for textSpanRunnable.
            return initialize_posttextspan(flag);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_initializeposttextspan", e.getMessage(), 1, false, activityState);
            return false;
        }
    }

    // flag 0 shows placeholder images and starts the image loader; 1 and 2 load the images, 1 stops at the first failed image
    private boolean initialize_posttextspan(int flag)
    {
        boolean result = true;
        try
        {
            if (postFactory.isPostValid(post))
            {
                // Spans are rebuilt from the plain text on every call, into this call's own
                // builder, so earlier spans and a worker still running never pile up.
                Spannable spannable = new SpannableStringBuilder(post.getText(false));

                boolean imageFound = false;
                // The extra content holds span descriptions separated by "<;>". Each one is parsed
                // into a PostTextSpan, and entries that fail to parse are skipped.
                String[] extraEntries = post.getExtraContent().split("<;>");
                for (String item : extraEntries)
                {
                    PostTextSpan postTextSpan = new PostTextSpan(this, item);
                    if (postTextSpan.isParsed())
                    {
                        if (postTextSpan.isObjectImage())
                        {
                            PostImage postImage = new PostImage(this, postTextSpan.getValue());
                            if (postImage.isLoaded() && postImage.hasUrl())
                            {
                                Drawable drawable = null;
                                // Flag 0 runs on the main thread and never downloads. Flags 1 and
                                // 2 run on the span worker.
                                if (flag != 0)
                                {
                                    try
                                    {
                                        PostImageSizer sizer = new PostImageSizer(this, postImage.getWidth(), postImage.getHeight(), postImage.getSize(), postText);
                                        // get() blocks the worker until Glide returns a bitmap
                                        // sized by PostImageSizer from the image's width, height,
                                        // size and postText.
                                        Bitmap bitmap = Glide.with(this).asBitmap().load(postImage.getThumbUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).submit(sizer.getWidth(), sizer.getHeight()).get();
                                        if (bitmap != null)
                                        {
                                            drawable = new BitmapDrawable(getResources(), bitmap);
                                            // A failed setBounds is ignored. The drawable keeps
                                            // its default bounds.
                                            try { drawable.setBounds(0, 0, sizer.getWidth(), sizer.getHeight()); } catch(Exception e) {}
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        drawable = null;
                                    }
                                }
                                // A missing image marks the result failed for flags 1 and 2. Flag
                                // 1 leaves the loop, while flags 0 and 2 show a loading drawable
                                // sized for the image.
                                if (drawable == null)
                                {
                                    if (flag != 0) { result = false; }
                                    if (flag == 1) { break; }
                                    drawable = postFactory.getLoadingDrawable(this, postImage.getSize(), postText);
                                }
                                // The image span covers the span's text range, so the image
                                // replaces that text in postText.
                                spannable.setSpan(new PostImageSpan(drawable, postTextSpan.getValue()), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                                ClickableSpan span = new ClickableSpan()
                                {
                                    @Override
                                    public void onClick(@NonNull View view)
                                    {
                                        try
                                        {
                                            Bundle data = postFactory.toBundle(post);
                                            // The fullscreen screen receives the post, its refresh
                                            // stamp and the value of the tapped image span.
                                            data.putLong("refresh", postState.getRefresh());
                                            data.putString("postimagespanvalue", postTextSpan.getValue());

                                            Intent intent = new Intent(CommunityPost.this, CommunityFullscreenActivity.class);
                                            intent.putExtras(data);
                                            // On return, resume_threads reloads post, favorite and
                                            // like caches, which the fullscreen screen may have
                                            // changed.
                                            pendingAction = 1;
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            new ErrorLogger().logError(CommunityPost.this, "CommunityPost", "onClick", e.getMessage(), 2, true, activityState);
                                        }
                                    }
                                };
                                spannable.setSpan(span, postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                                imageFound = true;
                            }
                        }
                        else
                        {
                            if (postTextSpan.isObjectColor())
                            {
                                // A color span value is read as an int color and a size span value
                                // as a float. A bad number throws and ends the build through the
                                // catch below.
                                spannable.setSpan(new ColorSpan(Integer.parseInt(postTextSpan.getValue())), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());

                            }
                            else
                            {
                                if (postTextSpan.isObjectBold())
                                {
                                    spannable.setSpan(new BoldSpan(), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                                }
                                else
                                {
                                    if (postTextSpan.isObjectSize())
                                    {
                                        spannable.setSpan(new PostSizeSpan(Float.parseFloat(postTextSpan.getValue())), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                                    }
                                }
                            }
                        }
                    }
                }

                // The finished spans are kept even after a failed image, for textSpanHandler to
                // apply.
                postSpannable = spannable;
                if (flag == 0)
                {
                    // On the main-thread pass, an older image loader is stopped, the placeholder
                    // spans are shown, and a new loader starts only when the text has images.
                    ThreadHelper.stopThread(this, postSpanThread, textSpanHandler, null);
                    postText.setText(spannable);
                    if (imageFound)
                    {
                        postSpanThread = new Thread(textSpanRunnable);
                        postSpanThread.start();
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_posttextspan", e.getMessage(), 1, false, activityState);
        }
        return result;
    }

    private boolean run_updatepostviews()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/update_viewspost"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    // setViewUser(true) marks this user's view as counted. update_postviews skips
                    // posts where isViewUser() is true.
                    post.setViewUser(true);

                    update_cachepostviewuser();

                    // The local view count goes up by one, and the post cache is written so the
                    // next screen sees it.
                    int viewCount = post.getViewCount();
                    viewCount = viewCount + 1;
                    post.setViewCount(viewCount);

                    update_cachepost();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_updatepostviews", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private void update_cachepostviewuser()
    {
        try
        {
            TimestampedPreferences prefs = postCache.getPostCardCache();
            if (prefs != null)
            {
                // The cache stores the booleantype_true number, which initialize_postviewuserint
                // reads back as true.
                String value = String.valueOf(getResources().getInteger(R.integer.booleantype_true));
                prefs.putString(getResources().getString(R.string.sharedpreferences_postcardviewuser_key), value);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepostviewuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void update_cachepost()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                // The cache entry is stamped with the current time. That stamp is what later cache
                // readers compare against.
                postCache.updateCache(post, System.currentTimeMillis(), false);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_initializepostfavoriteuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritepost"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                // The raw answer is cached unchanged, so initialize_cachepostfavoriteuser parses
                // the same format as the network path.
                if (json != null && !json.isEmpty() && initialize_postfavoriteuserint(json))
                {
                    update_cachepostfavoriteuser(json);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_initializepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private void update_cachepostfavoriteuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    // The post's favorite flag value is written as its decimal string, the form
                    // initialize_postfavoriteuserint parses.
                    String value = String.valueOf(post.getFavoriteUserFlag());
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), value);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    private void update_cachepostfavoriteuser(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), json);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_insertpostfavoriteuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritepost"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    // The local flag changes only after the server confirms, and favoriteHandler
                    // redraws from it.
                    post.setFavoriteUser(true);

                    // The favorite cache is written first so its timestamp can be read back and
                    // published through postRefreshStore.setFavoriteRefresh. Any screen whose
                    // favorite state is older than that stamp refetches.
                    update_cachepostfavoriteuser();

                    long timestamp = 0;
                    TimestampedPreferences prefs = postCache.getPostCardCache();
                    if (prefs != null)
                    {
                        timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                        postRefreshStore.setLastFavoriteRefresh(timestamp);
                    }

                    // The action counter goes up on insert and on remove alike, and is cached so
                    // the limit survives leaving the screen.
                    int counter = post.getFavoriteActionCount();
                    counter = counter + 1;
                    post.setFavoriteActionCount(counter);

                    update_cacheinsertremovepostfavoriteuser();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_insertpostfavoriteuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private void update_cacheinsertremovepostfavoriteuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    String value = String.valueOf(post.getFavoriteActionCount());
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardinsertremovefavoriteuser_key), value);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cacheinsertremovepostfavoriteuser", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_removepostfavoriteuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoritepost"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    // Remove mirrors insert: flag false, cache, publish stamp, count one action.
                    post.setFavoriteUser(false);

                    update_cachepostfavoriteuser();

                    long timestamp = 0;
                    TimestampedPreferences prefs = postCache.getPostCardCache();
                    if (prefs != null)
                    {
                        timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key));
                        postRefreshStore.setLastFavoriteRefresh(timestamp);
                    }

                    int counter = post.getFavoriteActionCount();
                    counter = counter + 1;
                    post.setFavoriteActionCount(counter);

                    update_cacheinsertremovepostfavoriteuser();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_removepostfavoriteuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private boolean run_insertpostlikeuser()
    {
        try
        {
            if (postFactory.isPostValid(post) && userHelper.hasId(post.getUser()))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likepost"));
                builder.addParam(new RequestParam("post", post.getId()));
                // The post author's id is sent with the like.
                builder.addParam(new RequestParam("postuser", post.getUser().getUserId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    post.setLikeUser(true);

                    int likeCount = post.getLikeCount();
                    likeCount = likeCount + 1;
                    post.setLikeCount(likeCount);

                    // The post cache is written before its timestamp is read, so
                    // postRefreshStore.setLastLikeRefresh carries the time of this write.
                    postCache.updateCache(post, System.currentTimeMillis(), false);
                    long timestamp = 0;
                    TimestampedPreferences prefs = postCache.getPostCardCache();
                    if (prefs != null)
                    {
                        timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                        postRefreshStore.setLastLikeRefresh(timestamp);
                    }

                    // When the new like is the only one, the signed-in user is cached as the
                    // single liker.
                    if (post.getLikeCount() == 1)
                    {
                        likeSingleUser = userHelper.getSignInUser();
                        update_cachepostlikesingle();
                    }

                    // The like action counter counts this action toward favoritelike_limit.
                    int counter = post.getLikeActionCount();
                    counter = counter + 1;
                    post.setLikeActionCount(counter);

                    update_cacheinsertremovepostlikeuser();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_insertpostlikeuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private void update_cacheinsertremovepostlikeuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    String value = String.valueOf(post.getLikeActionCount());
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardinsertremovelikeuser_key), value);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cacheinsertremovepostlikeuser", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_removepostlikeuser()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likepost"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    post.setLikeUser(false);

                    int likeCount = post.getLikeCount();
                    // The server confirmed the removal, so the local count drops by one and the
                    // post cache is rewritten.
                    likeCount = likeCount - 1;
                    post.setLikeCount(likeCount);

                    postCache.updateCache(post, System.currentTimeMillis(), false);
                    long timestamp = 0;
                    TimestampedPreferences prefs = postCache.getPostCardCache();
                    if (prefs != null)
                    {
                        timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_postcard_key));
                        postRefreshStore.setLastLikeRefresh(timestamp);
                    }

                    int counter = post.getLikeActionCount();
                    counter = counter + 1;
                    post.setLikeActionCount(counter);

                    update_cacheinsertremovepostlikeuser();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_removepostlikeuser", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private void update_cachepostlikesingle()
    {
        try
        {
            if (userHelper.hasId(likeSingleUser))
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    // The single liker is cached as a one-element array, the same shape the server
                    // returns, so initialize_postlikesinglejsonarray reads it alike.
                    JSONArray array = new JSONArray();
                    array.put(userHelper.toUserJson(likeSingleUser));

                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardlikesingle_key), array.toString());
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepostlikesingle", e.getMessage(), 1, false, activityState);
        }
    }

    private void update_cachepostlikesingle(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcardlikesingle_key), json);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepostlikesingle", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_initializepostlikesingle()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                // A request is needed only when there is exactly one like and it is not the
                // signed-in user's. Every other case clears likeSingleUser and counts as success.
                if (post.getLikeCount() == 1 && !post.isLikeUser())
                {
                    RequestBuilder builder = new RequestBuilder(this);
                    builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserpost"));
                    builder.addParam(new RequestParam("post", post.getId()));
                    // Only one liker is requested, since this path runs only for posts with
                    // exactly one like.
                    builder.addParam(new RequestParam("limit", String.valueOf(1)));
                    String json = networkClient.executeRequest(builder.build(), true);
                    if (json != null && !json.isEmpty() && initialize_postlikesinglejsonarray(json))
                    {
                        update_cachepostlikesingle(json);
                        return true;
                    }
                }
                else
                {
                    likeSingleUser = null;
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_initializepostlikesingle", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private boolean run_initializepost()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_post"));
                builder.addParam(new RequestParam("post", post.getId()));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && initialize_postjsonarray(json))
                {
                    // postLoaded turns true only here, after a parsed server answer.
                    postLoaded = true;
                    // The raw answer is cached, so the cache reader parses it like a live answer.
                    update_cachepost(json);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_initializepost", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private void update_cachepost(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                TimestampedPreferences prefs = postCache.getPostCardCache();
                if (prefs != null)
                {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_postcard_key), json);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean run_initializecomment(boolean force)
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                // A forced reload of a list longer than one page asks for as many comments as are
                // shown, so a reload after a duplicate keeps them.
                if (comments != null && comments.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force) { limit = comments.size(); }

                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentspost"));
                builder.addParam(new RequestParam("post", post.getId()));
                builder.addParam(new RequestParam("limit", String.valueOf(limit)));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && initialize_commentjsonarray(json))
                {
                    // The raw first page is cached and read back by initialize_cachecomment.
                    update_cachecomment(json);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_initializecomment", e.getMessage(), 1, true, activityState);
        }
        return false;
    }

    private void update_cachecomment(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                TimestampedPreferences prefs = postCache.getCommentCache();
                if (prefs != null)
                {
                    prefs.putString(getResources().getString(R.string.sharedpreferences_commentpost_key), json);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachecomment", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean initialize_commentjsonarray(String json)
    {
        try
        {
            if (json != null && !json.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(json);
                // The list is replaced, not merged, so a full load drops comments appended
                // earlier.
                comments = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Comment comment = commentFactory.fromJson(obj, signInSession, "post");
                    comments.add(comment);
                }
                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "initialize_commentjsonarray", e.getMessage(), 1, true, activityState);
        }
        return false;
    }

    private boolean run_loadmorecomment()
    {
        try
        {
            if (postFactory.isPostValid(post) && comments != null && !comments.isEmpty())
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentspost"));
                builder.addParam(new RequestParam("post", post.getId()));
                // lastlimit is the number already shown. The server returns the next
                // serverurl_scrolllimit comments after that offset.
                builder.addParam(new RequestParam("lastlimit", String.valueOf(comments.size())));
                builder.addParam(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = networkClient.executeRequest(builder.build(), true);
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() ->
                {
                    boolean loaded = loadmore_commentjsonarray(json);
                    if (commentList.getAdapter() != null) { commentList.getAdapter().notifyDataSetChanged(); }
                    return loaded;
                });
                // runOnUiThread queues the parse on the main thread. get() below then blocks the
                // worker until it finishes.
                runOnUiThread(task_loadmore);
                if (json != null && !json.isEmpty() && task_loadmore.get())
                {
                    // After an append, the whole list is serialized into the comment cache.
                    update_cachecomment();
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_loadmorecomment", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    public void update_cachecomment()
    {
        try
        {
            if (comments != null)
            {
                TimestampedPreferences prefs = postCache.getCommentCache();
                if (prefs != null)
                {
                    // Each comment is serialized with the "post" scope, which matches how comments
                    // are parsed.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < comments.size(); i++)
                    {
                        Comment comment = (Comment) comments.get(i);
                        array.put(commentFactory.toJson(comment, "post"));
                    }
                    prefs.putString(getResources().getString(R.string.sharedpreferences_commentpost_key), array.toString());
                }
            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "update_cachecomment", e.getMessage(), 1, false, activityState);
        }
    }

    private boolean loadmore_commentjsonarray(String json)
    {
        try
        {
            if (comments != null && json != null && !json.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    Comment comment = commentFactory.fromJson(obj, signInSession, "post");
                    // Invalid comments in the page are skipped, not counted as duplicates.
                    if (commentFactory.isValid(comment))
                    {
                        for (int j = 0; j < comments.size(); j++)
                        {
                            Comment existingComment = (Comment) comments.get(j);
                            // A page item whose id is already listed sets the duplicate flag, and
                            // the rest of the page is not added.
                            if (commentFactory.isValid(existingComment) && existingComment.getId().equals(comment.getId())) { loadMoreState.setDuplicate(true); }
                        }

                        if (!loadMoreState.isDuplicate()) { comments.add(comment); }
                        else
                        {
                            // Items added before the duplicate stay in the list. Example: a page
                            // of a, b, c where b exists adds a, then returns false.
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "loadmore_commentjsonarray", e.getMessage(), 1, false, activityState);
        }
        return false;
    }

    private boolean run_insertcomment()
    {
        try
        {
            // Cleared first so hasNotFoundNickname() reflects only the mentions of this attempt.
            nicknameManager.clearNotFoundNickname();
            // traceComment.initialize_tracecomment must succeed before the post is attempted.
            if (postFactory.isPostValid(post) && userHelper.hasId(post.getUser()) && traceComment.initialize_tracecomment())
            {
                String text = commentInput.getText().toString().trim();
                // The comment goes on only when duplicateCommentCache.checkDuplicate accepts the
                // trimmed text.
                if (duplicateCommentCache.checkDuplicate(text))
                {
                    // Mentions are checked against known nicknames. getMentions returns the
                    // accepted ones, and a name it cannot match makes hasNotFoundNickname true.
                    ArrayList mentions = textHelper.get_listmentions(mentionHelper);
                    String validMentions = nicknameManager.getMentions(mentions);
                    if (!nicknameManager.hasNotFoundNickname())
                    {
                        // The comment id is the commenttype_approved string followed by an insert
                        // id. The request is made only when InsertIdHelper accepts that id.
                        int insertId = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(insertId))
                        {
                            User user = userHelper.getSignInUser();
                            Comment comment = new Comment(this, signInSession);
                            comment.setId(getResources().getString(R.string.commenttype_approved) + insertId);
                            comment.setAuthor(user);
                            comment.setParentId(post.getId());
                            comment.setDatetime(TimeFormatter.formatDateTime(System.currentTimeMillis()));
                            comment.setText(text);
                            // Tags are read from the same mentionHelper field as the mentions.
                            String tags = textHelper.get_tags(mentionHelper);

                            RequestBuilder builder = new RequestBuilder(this);
                            builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commentpost"));
                            builder.addParam(new RequestParam("comment", comment.getId()));
                            builder.addParam(new RequestParam("post", post.getId()));
                            builder.addParam(new RequestParam("postuser", post.getUser().getUserId()));
                            builder.addParam(new RequestParam("text", comment.getText()));
                            builder.addParam(new RequestParam("tags", tags));
                            builder.addParam(new RequestParam("mentions", validMentions));
                            String json = networkClient.executeRequest(builder.build(), true);
                            if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                            {
                                // The new comment is appended locally and cached, so it shows
                                // before any refetch.
                                if (comments == null) { comments = new ArrayList(); }
                                comments.add(comment);
                                update_cachecomment();

                                // The post's commentUser flag and getCommentCount() are updated
                                // locally and written to the post cache, so the screen does not
                                // wait for a refetch.
                                post.setCommentUser(true);
                                int commentCount = post.getCommentCount();
                                commentCount = commentCount + 1;
                                post.setCommentCount(commentCount);

                                postCache.updateCache(post, System.currentTimeMillis(), false);

                                // Both local records learn of the comment only after the server
                                // accepted it.
                                traceComment.add_tracecomment();
                                duplicateCommentCache.addComment(comment);

                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_insertcomment", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private boolean run_approvepost()
    {
        try
        {
            nicknameManager.clearNotFoundNickname();
            if (postFactory.isPostValid(post) && userHelper.hasId(post.getUser()))
            {
                // Mentions for approval come from the post text through colorizeHelper, not from
                // the comment box.
                ArrayList mentions = textHelper.get_listmentions(colorizeHelper);
                String validMentions = nicknameManager.getMentions(mentions);
                if (!nicknameManager.hasNotFoundNickname())
                {
                    int insertId = InsertIdHelper.getInsertId(this);
                    if (InsertIdHelper.isValidId(insertId))
                    {
                        // The approved post is a clone with a new id, the posttype_approved
                        // prefix followed by the insert id. The shown post keeps its old id,
                        // which is still sent as "post".
                        Post approvedPost = post.clone();
                        approvedPost.setId(getResources().getString(R.string.posttype_approved) + insertId);
                        long datetime = TimeFormatter.formatDateTime(System.currentTimeMillis());
                        approvedPost.setDateTime(datetime);
                        approvedPost.setEditDateTime(datetime);
                        // Every occurrence of the old id inside the extra content is replaced
                        // with the new id. Both the old and the new extra content are sent.
                        approvedPost.setExtraContent(post.getExtraContent().replace(post.getId(), approvedPost.getId()));

                        RequestBuilder builder = new RequestBuilder(this);
                        builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/approve_post"));
                        builder.addParam(new RequestParam("post", post.getId()));
                        builder.addParam(new RequestParam("extra", post.getExtraContent()));
                        builder.addParam(new RequestParam("newpost", approvedPost.getId()));
                        builder.addParam(new RequestParam("newextra", approvedPost.getExtraContent()));
                        // Author data sent with the approval comes from the clone, which carries
                        // the same user as the shown post.
                        builder.addParam(new RequestParam("postuser", approvedPost.getUser().getUserId()));
                        builder.addParam(new RequestParam("postuserdisplayname", userHelper.getPublicName(approvedPost.getUser())));
                        builder.addParam(new RequestParam("postuserphoto", userHelper.getPublicPhoto(approvedPost.getUser())));
                        builder.addParam(new RequestParam("text", approvedPost.getText(false)));
                        builder.addParam(new RequestParam("tags", approvedPost.getTags()));
                        builder.addParam(new RequestParam("mentions", validMentions));
                        String json = networkClient.executeRequest(builder.build(), true);
                        if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                        {
                            // A cache is created for the approved post under its new id.
                            postCache.createCache(approvedPost);
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_approvepost", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private boolean run_removecomment(int position, String id)
    {
        try
        {
            // An empty or null id sends no request.
            if (id  != null && !id.isEmpty())
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentpost"));
                builder.addParam(new RequestParam("comment", id));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    if (comments != null && !comments.isEmpty())
                    {
                        // The list position from the adapter is tried first. If it is out of range
                        // or holds another id, the list is searched for the id. Example: a stale
                        // position 3 after an insert falls back to the search.
                        Comment comment = position >= 0 && position < comments.size() ? (Comment) comments.get(position) : null;
                        if (comment != null && commentFactory.isValid(comment) && comment.getId().equals(id))
                        {
                            comments.remove(position);
                        }
                        else
                        {
                            for (int i = 0; i < comments.size(); i++)
                            {
                                Comment tempComment = (Comment) comments.get(i);
                                if (commentFactory.isValid(tempComment) && tempComment.getId().equals(id))
                                {
                                    comments.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The comment cache is rewritten before its timestamp is read and published.
                    update_cachecomment();

                    long timestamp = 0;
                    TimestampedPreferences prefs = postCache.getCommentCache();
                    if (prefs != null)
                    {
                        timestamp = prefs.getTimestamp(getResources().getString(R.string.sharedpreferences_commentpost_key));
                        // The comment cache timestamp is published through commentRefreshStore, so
                        // comment lists compared against it reload.
                        commentRefreshStore.setLastEditRefresh(timestamp);
                    }

                    // The server confirmed the removal, so the comment count drops by one and the
                    // post cache is rewritten.
                    int commentCount = post.getCommentCount();
                    commentCount = commentCount - 1;
                    post.setCommentCount(commentCount);

                    postCache.updateCache(post, System.currentTimeMillis(), false);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_removecomment", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private boolean run_removepost()
    {
        try
        {
            if (postFactory.isPostValid(post) && userHelper.hasId(post.getUser()))
            {
                RequestBuilder builder = new RequestBuilder(this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/remove_post"));
                builder.addParam(new RequestParam("post", post.getId()));
                builder.addParam(new RequestParam("extra", post.getExtraContent()));
                builder.addParam(new RequestParam("postuser", post.getUser().getUserId()));
                // The author's authorization value is sent as a string.
                builder.addParam(new RequestParam("postuserauthorization", String.valueOf(post.getUser().getAuthorization())));
                String json = networkClient.executeRequest(builder.build(), true);
                if (json != null && !json.isEmpty() && networkClient.isSuccessResponse(json))
                {
                    // Bumping the shared post stamp makes every fetch that compares against
                    // postRefreshStore.getLastEditRefresh() treat its data as stale.
                    postRefreshStore.setLastEditRefresh(System.currentTimeMillis());
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_removepost", e.getMessage(), 2, false, activityState);
        }
        return false;
    }

    private boolean run_shareexternalpost()
    {
        try
        {
            if (postFactory.isPostValid(post))
            {
                String[] selection = new String[1];
                // The file name is the share string, a space and the post id.
                String name = getResources().getString(R.string.share) + " " + post.getId();
                String fileName = name + ".jpg";
                selection[0] = fileName;
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", selection, null);
                // When that name exists in MediaStore, a counter is added until a free name is
                // found. Example: for a base name N, "N.jpg" taken and "N(1).jpg" taken gives
                // "N(2).jpg".
                if (cursor != null && cursor.moveToFirst())
                {
                    int counter = 1;
                    do
                    {
                        String[] selectionCounter = new String[1];
                        fileName = selectionCounter[0] = name + "(" + counter + ").jpg";
                        cursor.close();
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", selectionCounter, null);
                        counter++;
                    }
                    while (cursor != null && cursor.moveToFirst());
                }
                if (cursor != null) { cursor.close(); }

                long currentTimeMillis = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("description", getResources().getString(R.string.app_name));
                values.put("mime_type", "image/jpeg");
                values.put("date_added", currentTimeMillis);
                values.put("datetaken", currentTimeMillis);
                values.put("relative_path", Environment.DIRECTORY_PICTURES);
                // A new MediaStore row in Pictures is created first. Its uri is kept in shareUri
                // for writing now and deleting later.
                shareUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // The image is square, with a side equal to the smaller screen dimension, capped
                // at 1440 pixels.
                int size = displaySize.getSmallerSize();
                if (size >= 1440) { size = 1440; }
                // The bitmap is loaded from the serverurl_previewcardpost string, center-cropped
                // to the chosen size, and blocks this worker until it arrives.
                Bitmap bitmap = Glide.with(this).asBitmap().load(getResources().getString(R.string.serverurl_previewcardpost)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().submit(size, size).get();
                if (bitmap != null)
                {
                    OutputStream stream = getContentResolver().openOutputStream(shareUri);
                    if (stream != null)
                    {
                        try
                        {
                            // Written as JPEG at quality 75. The stream is closed in finally even
                            // when compress or flush fails.
                            bitmap.compress(compressFormat, 75, stream);
                            stream.flush();
                        }
                        finally
                        {
                            stream.close();
                        }
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "CommunityPost", "run_shareexternalpost", e.getMessage(), 2, false, activityState);
        }
        return false;
    }
}

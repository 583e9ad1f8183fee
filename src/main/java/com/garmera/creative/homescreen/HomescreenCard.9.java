package com.garmera.creative.homescreen;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import app.purchase.Premium;
import colorizer.Colorizer;
import colorizer.TextColorizer;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import comment.Comment;
import comment.CommentLimit;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;
import request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single homescreen card with its author, likes, favorites and comments. Each
 * background task pairs a Thread with a RefreshState or LoadMoreState, and initializeHomescreen
 * resets all of them for each card.
 */
public class HomescreenCard extends AppCompatActivity {

    public SettingsPreferences settings;
    private Premium client;
    public SignInManager session;

    private HomescreenCardCache cacheStore;
    private UserCache cardLoader;
    private WallpaperUtility wallpaperValidator;
    public HomescreenUtility homescreenUtility;

    private HomescreenRefresh homescreenTimestamp;

    private RequestService apiClient;

    private WallpaperCardCache cacheHelper;

    public CommentSerializer wallpaperCache;
    public UserUtility avatarStore;

    public TextColorizer commentStore;

    private Thread loadThread;
    private RefreshState backupCache;
    private Thread contentThread;

    private RefreshState favoriteTask;
    private Thread favoriteThread;
    private RefreshState favoriteActionTask;
    private Thread favoriteActionThread;

    private RefreshState insertLikeTask;

    private Thread commentsFetchThread;
    private RefreshState commentsRequest2;

    private Thread likeThread;
    private RefreshState likeTask;
    private User pendingLike;
    private Thread likeSingleThread;
    private RefreshState likeSingleTask;

    private Thread likeCountThread;
    private RefreshState likeCountTask;

    private Thread userThread;
    private RefreshState userTask;

    private Thread commentLoadThread;
    private RefreshState commentCache;

    private Thread commentMoreThread;
    private LoadMoreState commentLoaderState;

    private Thread insertCommentThread;
    private RefreshState insertCommentLock;
    private Thread progressThread;

    private FollowingNicknameManager billingManager;

    private Thread refreshThread;
    private RefreshState refreshTask;

    public User authorization;
    public HomescreenCard2 homescreen;
    public int homescreenId;
    NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView commentsRecycler;
    private HomescreenCardCommentAdapter homescreenStore;
    /**
     * Raw list whose elements are cast to Comment wherever it is read.
     */
    private ArrayList comments;
    private boolean loaded;

    private HomescreenCard2 approvedHomescreen;
    private Thread approveHomescreenThread;
    private Thread approveWallpaperThread;

    private Wallpaper wallpaper;

    private DuplicateCommentCache commentsAdapter;
    private CommentLimit commentLimit;

    private IntentCounter intentCounter;

    private AdsManager interstitialAds;
    private InterstitialRewardedCounter adPolicy;
    private HomescreenCounter commentFactory;

    private Thread pendingCommentThread;

    private Colorizer colorPalette;
    private Colorizer imageCache;

    private Thread avatarThread;
    private Thread pollThread;

    private Wallpaper approvedWallpaper;
    private TextView countView;

    public Intent pendingIntent;
    public ActivityOptions transitionOptions;
    private MultiAutoCompleteTextView commentInput;

    private int pendingAction;
    private int pendingAction2;
    private String pendingLabel;
    private String downloadPath;
    private Uri shareUri;

    /**
     * The refresh spinner is stopped first, so it ends on both the filled and the empty branch.
     */
    private void initializeCommentLayout() {
        try {
            refreshLayout.setRefreshing(false);

            if (comments!=null && !comments.isEmpty()) {
                commentsRecycler.setVisibility(View.VISIBLE);
                // Layout manager state is saved before the adapter is swapped and restored after.
                // Replacing the adapter would otherwise lose the list's scroll position.
                Parcelable recyclerViewState = null;
                if (commentsRecycler.getLayoutManager()!=null)
                    recyclerViewState = commentsRecycler.getLayoutManager().onSaveInstanceState();
                homescreenStore = new HomescreenCardCommentAdapter(comments, HomescreenCard.this);
                commentsRecycler.setAdapter(homescreenStore);
                if (recyclerViewState!=null)
                    commentsRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                // loaded is a one-shot flag: the delayed call is posted the first time a non-empty
                // list is shown after it is set, then cleared. Later refreshes therefore keep the
                // position restored above.
                if (loaded) {
                    scrollView.postDelayed(() -> scrollView.w(View.FOCUS_DOWN),100);
                    loaded = false;
                }
            } else {
                // A null or empty list still gets an empty adapter, so rows from an earlier set
                // are dropped. INVISIBLE keeps the view's space, unlike GONE.
                HomescreenCardCommentAdapter emptyAdapter = new HomescreenCardCommentAdapter(new ArrayList(), HomescreenCard.this);
                commentsRecycler.setAdapter(emptyAdapter);
                commentsRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_commentlayout",e.getMessage(),0,true,homescreenId);
        }
    }

    /**
     * Returns true when nothing further is needed. That is either a single liker was fetched,
     * parsed and cached, or the count/flag state means no single liker applies, and pendingLike is
     * cleared. The cache is written only after parsing succeeds, so a bad response never
     * overwrites it.
     */
    private boolean runInitializeHomescreenLikeSingle() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                if (homescreen.getMinCount()==1 && !homescreen.isFlagged()) {

                    RequestBuilder request = new RequestBuilder(this);
                    request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserhomescreen"));
                    request.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                    // Only one liker is requested; this branch runs only when getMinCount() is
                    // exactly 1.
                    request.addParam(new RequestParam("limit", String.valueOf(1)));
                    String response = apiClient.executeRequest(request.getBody(),true);

                    if (response!=null && !response.isEmpty() && initializeHomescreenLikeSingle(response)) {
                        updateCacheLikeSingleString(response);
                        return true;
                    }
                } else {
                    pendingLike = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenlikesingle",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Same pattern as the other run methods: a null, empty or unparsable response returns false
     * and leaves the cached value as it was.
     */
    private boolean runInitializeHomescreenUserFavorite() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeHomescreenUserFavorite(response)) {
                    updateCacheUserFavoriteString(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenuserfavorite",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * A null or empty response is skipped silently. A non-numeric one throws
     * NumberFormatException, which is caught and logged, and the stored count is left unchanged.
     */
    private void initializeDownloadLauncherBackupHomescreenInt(String response) {
        try {
            if (homescreenUtility.isValid(homescreen) && response!=null && !response.isEmpty()) {
                int responseInt = Integer.parseInt(response);
                homescreen.setViewCount(responseInt);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_downloadlauncherbackuphomescreenint",e.getMessage(),1,false,homescreenId);
        }
    }

    /**
     * The cache is updated only when initializeHomescreenUserLike accepted the response.
     */
    private boolean runInitializeHomescreenUserLike() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeHomescreenUserLike(response)) {
                    updateCachedUserLike(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenuserlike",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * The request id is wallpaper.getType(). It returns false whenever the validator rejects the
     * current wallpaper.
     */
    private boolean runInitializeHomescreenWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_wallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeHomescreenWallpaper(response)) {
                    updateCachedWallpaper(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializehomescreenwallpaper",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Layouts are drawn from the current homescreen before any per-card state is reset. Every
     * RefreshState is then recreated and every thread reference cleared, so state from a
     * previously shown card cannot leak into this one. An invalid homescreen finishes the activity
     * instead.
     */
    private void initializeHomescreen() {
        try {
            if (homescreenUtility.isValid(homescreen)) {

                initializeHomescreenLayout();
                initializeUserLayout();
                initializeLikeLayout();
                initializeWallpaperLayout();

                initializeCommentLayout();
                // cacheStore is created before the cache loaders and update methods run;
                // updateCacheComment and the favorite insert read their preferences through it.
                cacheStore = new HomescreenCardCache(HomescreenCard.this,homescreen.getStatus(),session);

                cacheHelper = null;

                wallpaper = null;

                loadThread = null;
                backupCache = new RefreshState();
                contentThread = null;
                favoriteTask = new RefreshState();
                favoriteThread = null;
                favoriteActionTask = new RefreshState();
                favoriteActionThread = null;
                insertLikeTask = new RefreshState();
                commentsFetchThread = null;
                commentsRequest2 = new RefreshState();
                likeThread = null;
                likeTask = new RefreshState();
                pendingLike = null;
                likeSingleThread = null;
                likeSingleTask = new RefreshState();
                likeCountThread = null;
                likeCountTask = new RefreshState();

                initializeCacheHomescreen();
                initializeHomescreenInfo(false);
                initializeCacheHomescreenWallpaper();
                initializeCacheHomescreenUserLike();
                initializeCacheHomescreenUserFavorite();
                initializeCacheHomescreenLikeSingle();
                initializeCacheHomescreenViews();
                initializeCacheHomescreenDownloads();
                initializeCacheHomescreenLikes();
                initializeCacheHomescreenComments();
                initializeCacheHomescreenFavorites();

                // The author is cleared before the user cache is rebuilt, so the previous card's
                // author is never shown while this one loads.
                authorization = null;

                // The user cache is keyed by homescreen.getTitle(), the same value
                // runInitializeUser sends as "id".
                cardLoader = new UserCache(HomescreenCard.this,session,homescreen.getTitle(),null);
                userThread = null;
                userTask = new RefreshState();
                initializeCacheUser();

                homescreenStore = null;
                comments = null;

                commentLoadThread = null;
                commentCache = new RefreshState();
                commentMoreThread = null;
                commentLoaderState = new LoadMoreState();
                initializeCacheComment();

                insertCommentThread = null;
                insertCommentLock = new RefreshState();
                progressThread = null;
                billingManager = new FollowingNicknameManager(this, authorization, comments);

                refreshThread = null;
                refreshTask = new RefreshState();

                approvedHomescreen = null;
                approveHomescreenThread = null;

                approvedWallpaper = null;
                countView = null;
                colorPalette = null;
                approveWallpaperThread = null;

                pendingCommentThread = null;

                pendingAction = 0;
                pendingLabel = "";
                downloadPath = "";
                shareUri = null;

                avatarThread = null;
                pollThread = null;
                pendingIntent = null;
                transitionOptions = null;
                pendingAction2 = 0;

                updateHomescreenViews();
            } else
                FinishUtility.finishToHome(HomescreenCard.this);
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreen",e.getMessage(),0,true,homescreenId);
        }
    }

    /**
     * If the card's author is the signed-in user, the local profile is used and cached with the
     * current time, and no request is sent. Otherwise the author is fetched by id. It returns
     * false when the card has no user or the response is rejected.
     */
    private boolean runInitializeUser() {
        try {
            if (homescreenUtility.isSignedInUser(homescreen,authorization,session)) {
                authorization = avatarStore.getSignInUser();
                cardLoader.updateCache(authorization,System.currentTimeMillis(),false);
                return true;
            } else if (homescreenUtility.hasUser(homescreen)) {
                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_user"));
                request.addParam(new RequestParam("id", homescreen.getTitle()));
                request.addParam(new RequestParam("creativenickname", ""));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty() && initializeUser(response)) {
                    updateCachedUser(response);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_initializeuser",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * The response must pass isSuccessCode before it is parsed as an int. A body that passes but
     * is not numeric throws, is logged, and returns false.
     */
    private boolean initializeHomescreenCommentsInt(String response) {
        try{
            if (homescreenUtility.isValid(homescreen)) {
                if (response!=null && !response.isEmpty()) {
                    boolean valid = apiClient.isSuccessCode(response);
                    if (valid) {
                        int responseInt = Integer.parseInt(response);
                        homescreen.setLikeCount(responseInt);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreencommentsint",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * Order of checks: not-found nicknames left from an earlier attempt are cleared first, so
     * hasNotFoundNickname reflects only this text's mentions. An unresolved mention stops the
     * insert before an id is taken or any request is sent.
     */
    private boolean runInsertComment() {
        try {
            billingManager.clearNotFoundNickname();
            if (homescreenUtility.isValid(homescreen) && homescreenUtility.hasUser(homescreen) && commentLimit.canInsert()) {
                String text = commentInput.getText().toString().trim();
                // Duplicates are checked on the trimmed text, so "hi " and "hi" count as the same
                // comment.
                boolean valid = commentsAdapter.checkDuplicate(text);
                if (valid) {
                    ArrayList tags = commentStore.getMentionList(imageCache);
                    String mentionParam = billingManager.getMentions(tags);

                    if (!billingManager.hasNotFoundNickname()) {
                        int commentId = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(commentId)) {
                            User authorizationUser = avatarStore.getSignInUser();

                            Comment insertComment = new Comment(this,session);
                            // The comment id is the approved-type resource string followed by the
                            // numeric insert id, e.g. commentId 42 gives that string with "42"
                            // appended.
                            insertComment.setId(getResources().getString(R.string.commenttype_approved) + commentId);
                            insertComment.setAuthor(authorizationUser);
                            insertComment.setParentId(homescreen.getStatus());
                            insertComment.setDatetime(TimeFormatter.formatDatetime(System.currentTimeMillis()));
                            insertComment.setText(text);

                            String tagParam = commentStore.getTagString(imageCache);

                            RequestBuilder request = new RequestBuilder(this);
                            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commenthomescreen"));
                            request.addParam(new RequestParam("comment", insertComment.getId()));
                            request.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                            request.addParam(new RequestParam("homescreenuser", homescreen.getTitle()));
                            request.addParam(new RequestParam("text", insertComment.getText()));
                            request.addParam(new RequestParam("tags", tagParam));
                            request.addParam(new RequestParam("mentions", mentionParam));
                            String response = apiClient.executeRequest(request.getBody(),true);

                            // Local state changes only after the server reports success. The
                            // comment is appended and the whole list re-cached, the insert limit
                            // timestamp is updated, and the duplicate cache records the text. A
                            // failed request leaves all of it untouched.
                            if (response!=null && !response.isEmpty()) {
                                boolean responseResult = apiClient.isSuccessResponse(response);
                                if (responseResult) {
                                    // The list is created lazily here because it can be null when
                                    // the card had no cached or loaded comments.
                                    if (comments==null)
                                        comments = new ArrayList();
                                    comments.add(insertComment);
                                    updateCacheComment();

                                    int likeCount = homescreen.getLikeCount() + 1;
                                    homescreen.setLikeCount(likeCount);
                                    updateCacheComments();

                                    commentLimit.updateLastInsert();
                                    commentsAdapter.addComment(insertComment);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_insertcomment",e.getMessage(),2,false,homescreenId);
        }
        return false;
    }

    /**
     * Only the first array element is read. An empty array throws JSONException, which is logged,
     * and false is returned.
     */
    private boolean initializeHomescreenJsonArray(String response) {
        try {
            if (response!=null && !response.isEmpty()) {
                JSONArray responseArray = new JSONArray(response);
                JSONObject responseJsonObject = responseArray.getJSONObject(0);
                homescreen = homescreenUtility.fromJson(responseJsonObject,homescreen);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_homescreenjsonarray",e.getMessage(),1,false,homescreenId);
        }
        return false;
    }

    /**
     * The local flag and count change only after a success response.
     */
    private boolean runInsertHomescreenUserFavorite() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                RequestBuilder request = new RequestBuilder(HomescreenCard.this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritehomescreen"));
                request.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                String response = apiClient.executeRequest(request.getBody(),true);

                if (response!=null && !response.isEmpty()) {
                    boolean responseBoolean = apiClient.isSuccessResponse(response);
                    if (responseBoolean) {
                        homescreen.setFavoriteLiked(true);
                        updateCacheUserFavorite();

                        // The timestamp is read after updateCacheUserFavorite has run, so the
                        // refresh tracker matches that call's write.
                        TimestampedPreferences cardPreferences = cacheStore.getCardPrefs();
                        if (cardPreferences!=null) {
                            long timestamp = cardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                            homescreenTimestamp.setLastFavoriteRefresh(timestamp);
                        }

                        int commentCount = homescreen.getCommentCount() + 1;
                        homescreen.setCommentCount(commentCount);

                        updateCachedInsertRemoveFavorite();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","run_inserthomescreenuserfavorite",e.getMessage(),2,false,homescreenId);
        }
        return false;
    }

    /**
     * Decision order: premium opens at once. Otherwise it opens when no reward is required and the
     * user is either rewarded or below the intent limit. Failing that, the reward/purchase dialog
     * is shown if an ad is ready, then an interstitial if the counter allows, and otherwise it
     * simply opens.
     */
    public void initializeOpenIntent() {
        try {
            if (client.isPremium()) {
                openIntent();
            } else if (!adPolicy.isRewardRequired() && (adPolicy.isRewarded() || !intentCounter.isLimitReached())) {
                openIntent();
            } else if (interstitialAds.isAdReady() && BinaryUtility.isZeroOrOne(homescreenId)) {
                // offer a rewarded video or the premium purchase before opening
                AlertDialog.Builder builder = new AlertDialog.Builder(HomescreenCard.this,R.style.CustomAlertDialog);
                // None of the dialog's buttons call openIntent, and if the inflater is null
                // nothing is shown and nothing opens.
                final AlertDialog dialog = builder.a();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater!=null) {
                    View dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button cancelButton = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button watchButton = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button buyButton = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                    cancelButton.setOnClickListener(v -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });
                    watchButton.setOnClickListener(v -> {
                        try {
                            interstitialAds.showRewardedVideo();
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });
                    buyButton.setOnClickListener(v -> {
                        try {
                            startActivity(new Intent(HomescreenCard.this, InAppBillingActivity.class));
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                        }
                    });

                    dialog.m(dialogView);
                    dialog.show();
                }
            } else if (intentCounter.canShowInterstitial()) {
                interstitialAds.showInterstitial();
            } else
                openIntent();
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_openintent",e.getMessage(),2,true,homescreenId);
        }
    }

    /**
     * The whole list is serialized into one JSON array string and replaces the previous cached
     * value. A null list leaves the cache untouched; an empty one writes "[]".
     */
    public void updateCacheComment() {
        try {
            if (comments!=null) {
                TimestampedPreferences cardPreferences = cacheStore.getCommentPrefs();
                if (cardPreferences!=null) {
                    JSONArray responseArray = new JSONArray();
                    for (int i = 0; i < comments.size(); i++) {
                        // Elements are cast to Comment. Anything else in the raw list throws
                        // ClassCastException, which is caught and logged, and nothing is written.
                        Comment comment = (Comment)comments.get(i);
                        JSONObject responseJsonObject = wallpaperCache.toJson(comment, "homescreen");
                        responseArray.put(responseJsonObject);
                    }
                    cardPreferences.putString(getResources().getString(R.string.sharedpreferences_commenthomescreen_key),responseArray.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","update_cachecomment",e.getMessage(),1,false,homescreenId);
        }
    }

    /**
     * Removal happens only from the OK button. position and comment are captured by the lambda and
     * used as they were when the dialog opened.
     */
    public void initializeRemoveComment(int position, Comment comment) {
        try {
            // Dialogs and toasts in this class are shown only when homescreenId passes
            // BinaryUtility.isZeroOrOne.
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;
                if (settings.isDarkMode())
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog_Dark);
                else
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog);
                dialogBuilder.o(getResources().getString(R.string.delete));
                dialogBuilder.h(getResources().getString(R.string.approve_message));
                dialogBuilder.l(getResources().getString(R.string.ok),(dialog, id) -> {
                    try {
                        removeComment(position, comment.getId());
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.i(getResources().getString(R.string.cancel),(dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_removecomment",e.getMessage(),2,true,homescreenId);
        }
    }

    public void copyLinkHomescreen() {
        try {
            if (homescreenUtility.isValid(homescreen)) {
                ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard!=null) {
                    String url = "https://" + getResources().getString(R.string.serverurl_cardhomescreen) + homescreen.getStatus();
                    ClipData clip = ClipData.newPlainText(this.getResources().getString(R.string.app_name),url);
                    clipboard.setPrimaryClip(clip);
                    if (BinaryUtility.isZeroOrOne(homescreenId))
                        Toast.makeText(this,this.getResources().getString(R.string.link_copied),Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "copy_linkhomescreen", e.getMessage(), 2, true, homescreenId);
        }
    }

    /**
     * The homescreen is removed only after the user confirms with OK; cancel just dismisses.
     */
    public void initializeRemoveHomescreen() {
        try {
            if (BinaryUtility.isZeroOrOne(homescreenId)) {
                AlertDialog.Builder dialogBuilder;
                if (settings.isDarkMode())
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog_Dark);
                else
                    dialogBuilder = new AlertDialog.Builder(HomescreenCard.this,R.style.AppTheme_Dialog);
                dialogBuilder.o(getResources().getString(R.string.delete));
                dialogBuilder.h(getResources().getString(R.string.approve_message));
                dialogBuilder.l(getResources().getString(R.string.ok),(dialog, id) -> {
                    try {
                        removeHomescreen();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.i(getResources().getString(R.string.cancel),(dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(HomescreenCard.this,"HomescreenCard","onClick",e.getMessage(),2,true,homescreenId);
                    }
                });
                dialogBuilder.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","initialize_removehomescreen",e.getMessage(),2,true,homescreenId);
        }
    }

    /**
     * The clip is labelled with the app name; the toast follows the same isZeroOrOne rule as the
     * other messages.
     */
    public void copyTextComment(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard!=null) {
                ClipData clip = ClipData.newPlainText(this.getResources().getString(R.string.app_name),comment.getText());
                clipboard.setPrimaryClip(clip);
                if (BinaryUtility.isZeroOrOne(homescreenId))
                    Toast.makeText(this,this.getResources().getString(R.string.text_copied),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this,"HomescreenCard","copy_textcomment",e.getMessage(),2,true,homescreenId);
        }
    }
}

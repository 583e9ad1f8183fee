package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.TimestampedPreferences;
import app.core.TraceTags;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import app.activity.BackPressedCallback;
import app.compat.DrawableUtil;
import app.hashtag.Colorizer;
import app.hashtag.TextColorizer;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;
import app.request.RequestBuilder;
import app.ringtones.RingtonesCardBottomSheet;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;
import threads.RefreshState;
import threads.ThreadHelper;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.signin.SignInActivity;
import comment.Comment;
import comment.CommentAction;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import de.hdodenhof.circleimageview.CircleImageView;
import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtoneCounter;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one ringtone. It loads the author, likes, favorites and comments through
 * blocking HTTP calls. Every step catches its own exceptions and logs them with ErrorLogger, so
 * one failure never ends the screen.
 */
public class RingtonesCard extends AppCompatActivity {

    public int cardId;
    public User currentUser;
    public Intent pendingIntent;
    private RefreshState favoriteCacheTime, commentCacheTime, cardCache, actionBusy, likeCounter;
    private RingtonesCardCommentAdapter commentAdapter;
    private ArrayList comments;
    private SwipeRefreshLayout refreshLayout;
    private RequestService httpClient;
    public Ringtone ringtone;
    public SignInManager session;
    private RingtonesCardBottomSheet optionsSheet;
    private RingtoneRefresh ringtoneRefresh;
    private RingtoneCounter commentCache2;
    private MacTextViewUtility dialogBuilder;
    public RingtonesUtility ringtoneValidator;
    public UserUtility authorizations;
    public Colorizer commentsList;
    private TextColorizer commentColorizer;
    public CommentSerializer commentParser;
    private Thread cacheThread, downloadThread2;
    private User favoriteRecord;
    private boolean isPlaying;
    private int ringtoneCategoryId;
    public ActivityOptions transitionOptions;
    private RingtoneCardCache cacheStore;
    private UserCache ratingData;
    private FollowingNicknameManager billingHelper;
    private DuplicateCommentCache commentValidator;
    private CommentAction commentPermission;
    private AdsManager primaryInterstitialAd, commentAdsHelper;
    private IntentCounter interstitialAd;
    private InterstitialRewardedCounter adController;
    private String downloadFileName;
    private NestedScrollView scrollView;
    private RecyclerView commentsRecycler;
    private TraceTags adsHelper;
    private CircleImageView avatarImage;
    private ImageView coverImage;
    private ImageButton favoriteButton2, likeButton2, optionsButton, sendCommentButton;
    private TextView artistView, likesText;
    private MultiAutoCompleteTextView commentInput;
    private Button primaryButton, playButton;

    /**
     * Returns true when nothing needs fetching as well as when the single liker was loaded. It
     * returns false for an invalid ringtone, an empty or unparsable response, or an exception.
     */
    private boolean loadLikeSingle() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                // The single liker is only fetched when exactly one other user liked the ringtone
                if (ringtone.getMinPosition() != 1 || ringtone.isVisible()) {
                    // Clearing the record makes a tap on the likes text open the full likes list
                    // instead of a stale single profile.
                    favoriteRecord = null;
                    return true;
                }

                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user" + "/get_likesuserringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getType()));
                // Only one liker is requested, because this path runs only when the count is
                // exactly one.
                requestBuilder.addParam(new RequestParam("limit", String.valueOf(1)));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (isValidLikeSingleJson(result)) {
                        storeRingtonesLikeSingle(result);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtoneslikesingle", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    /**
     * Chooses the author data source without a network call. When isSignInUser holds, the
     * signed-in user is used and stamped with the current time. Otherwise the shared-preferences
     * copy is used.
     */
    private void initializeCachedUser() {
        try {
            if (ringtoneValidator.isSignInUser(ringtone, currentUser, session)) {
                currentUser = authorizations.getSignInUser();
                ratingData.updateCache(currentUser, System.currentTimeMillis(), false);

                commentCacheTime.setRefresh(System.currentTimeMillis());

                initializeUserLayout();
            } else {
                // If there is no user cache, the layout is not initialized in this branch.
                TimestampedPreferences userCache = ratingData.getUserCache();
                if (userCache != null) {
                    String jsonResult = userCache.getString(getResources().getString(R.string.sharedpreferences_user_key));
                    long jsonTime = userCache.getTimestamp(getResources().getString(R.string.sharedpreferences_user_key));

                    if (jsonResult != null && !jsonResult.isEmpty()) {
                        // The comparison is strict, so a cached copy with the same timestamp is
                        // not parsed again. The refresh time moves forward only when parsing
                        // succeeds.
                        if (jsonTime > commentCacheTime.getRefresh()) {
                            if (loadUserFromJson(jsonResult))
                                commentCacheTime.setRefresh(jsonTime);
                        }
                    }

                    // This runs even when the cache is stale or empty, so the layout shows
                    // whatever user is already held.
                    initializeUserLayout();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_cacheuser", e.getMessage(), 1, false, cardId);
        }
    }

    /**
     * Asks the server whether the ringtone is a favorite. The raw response is stored only after it
     * parses, so the stored copy is always one that parsed once.
     */
    private boolean loadUserFavorite() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite" + "/check_favoriteringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getType()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (setFavoriteFromString(result)) {
                        storeRingtonesUserFavorite(result);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtonesuserfavorite", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    private void initializeClickListeners() {
        try {
            d().i(new BackPressedCallback(true) {
                @Override
                public void handleBackPressed() {
                    try {
                        FinishUtility.finishActivity(RingtonesCard.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(RingtonesCard.this, "RingtonesCard", "handleOnBackPressed", e.getMessage(), 2, true, cardId);
                    }
                }
            });

            // An explicit alias for the anonymous TextWatcher and Tokenizer below, where this
            // would mean the anonymous instance.
            RingtonesCard activity = this;

            refreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onRefresh", e.getMessage(), 2, true, cardId);
                }
            });

            avatarImage.setOnClickListener(view -> {
                try {
                    Bundle bundle = null;

                    // A fully loaded author is passed as a complete bundle together with its
                    // refresh time, and is written to the cache before the screen opens. Without
                    // it, only the id from the ringtone is sent. If neither is available, nothing
                    // opens.
                    if (authorizations.hasId(currentUser)) {
                        bundle = authorizations.putUserBundle(currentUser, null, false);
                        bundle.putLong("refresh", commentCacheTime.getRefresh());
                        // In both branches the transition name is the user id.
                        transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, avatarImage, currentUser.getId());

                        ratingData.updateCache(currentUser, commentCacheTime.getRefresh(), false);
                    } else {
                        if (ringtoneValidator.hasUser(ringtone)) {
                            bundle = new Bundle();
                            bundle.putString("id", ringtone.getUserId());
                            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, avatarImage, ringtone.getUserId());
                        }
                    }

                    if (bundle != null) {
                        pendingIntent = new Intent(activity, AuthorActivity.class);
                        pendingIntent.putExtras(bundle);

                        // initializeOpen takes no arguments, so pendingIntent and
                        // transitionOptions must be set before it is called.
                        initializeOpen();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            favoriteButton2.setOnClickListener(view -> {
                try {
                    toggleFavorite();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            likeButton2.setOnClickListener(view -> {
                try {
                    toggleLike();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            coverImage.setOnClickListener(view -> {
                try {
                    openCover();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            playButton.setOnClickListener(view -> {
                try {
                    setDownloadRingtones(2, false);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            likesText.setOnClickListener(view -> {
                try {
                    if (ringtoneValidator.isValid(ringtone)) {

                        // A count of zero makes the tap do nothing.
                        if (ringtone.getMinPosition() > 0) {
                            Intent intent;
                            Bundle bundle = null;

                            if (ringtone.getMinPosition() == 1) {
                                // When the count is one and isVisible holds, the lone liker is
                                // taken to be the signed-in user. This matches loadLikeSingle,
                                // which skips the fetch in that case.
                                if (ringtone.isVisible()) {
                                    User user = authorizations.getSignInUser();

                                    bundle = authorizations.putUserBundle(user, null, false);

                                    bundle.putLong("refresh", System.currentTimeMillis());
                                } else {
                                    // favoriteRecord stays null until loadLikeSingle succeeds.
                                    // Until then the bundle stays null and the full list opens
                                    // instead.
                                    if (authorizations.hasId(favoriteRecord)) {
                                        bundle = authorizations.putUserBundle(favoriteRecord, null, false);
                                        bundle.putLong("refresh", likeCounter.getRefresh());

                                        // The liker is cached under its own id and nickname with
                                        // the time it was fetched. The author screen then receives
                                        // the same refresh value as the bundle.
                                        new UserCache(activity, session, favoriteRecord.getId(), favoriteRecord.getNickname()).updateCache(favoriteRecord, likeCounter.getRefresh(), false);
                                    }
                                }
                            }

                            if (bundle != null) {
                                pendingIntent = new Intent(activity, AuthorActivity.class);
                                pendingIntent.putExtras(bundle);
                                // There is no shared element for this path, so any options left
                                // from an avatar tap are dropped.
                                transitionOptions = null;

                                initializeOpen();
                            } else {
                                bundle = ringtoneValidator.toBundle(ringtone);
                                intent = new Intent(activity, RingtonesLikesActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            primaryButton.setOnClickListener(view -> {
                try {
                    setDownloadRingtones(1, true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            optionsButton.setOnClickListener(view -> {
                try {
                    if (optionsSheet != null) {
                        optionsSheet.O1();
                    }

                    // Each tap creates a new sheet instance, and the field keeps only the latest
                    // one.
                    optionsSheet = new RingtonesCardBottomSheet();
                    optionsSheet.b2(getSupportFragmentManager(), "ringtonesCardBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    try {
                        // The returned value is kept and later handed to findTokenStart, so
                        // suggestion updates and token lookup share the same state.
                        ringtoneCategoryId = dialogBuilder.updateSuggestions(commentInput, ringtoneCategoryId, adsHelper, billingHelper);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "onTextChanged", e.getMessage(), 0, false, cardId);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenEnd(CharSequence charSequence, int i) {

                    try {
                        return dialogBuilder.findTokenEnd(charSequence, i);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "findTokenEnd", e.getMessage(), 0, true, cardId);
                    }
                    // If the helper fails, the token ends at the end of the text.
                    return charSequence.length();
                }

                @Override
                public int findTokenStart(CharSequence charSequence, int i) {

                    try {
                        return dialogBuilder.findTokenStart(charSequence, i, ringtoneCategoryId);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "findTokenStart", e.getMessage(), 0, true, cardId);
                    }
                    // If the helper fails, the start equals the cursor, which gives an empty
                    // token, so completion inserts nothing instead of crashing.
                    return i;
                }

                @Override
                public CharSequence terminateToken(CharSequence charSequence) {

                    try {
                        return dialogBuilder.appendTokenTerminator(charSequence);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesCard", "terminateToken", e.getMessage(), 0, true, cardId);
                    }
                    // If the helper fails, the text is returned without a terminator.
                    return charSequence;
                }
            });

            sendCommentButton.setOnClickListener(view -> {

                try {
                    checkInsertComment();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "onClick", e.getMessage(), 2, true, cardId);
                }
            });

            // Whichever ad succeeds, both helpers send their start trace and both are destroyed.
            // This success path resets the download counter and continues to the download.
            primaryInterstitialAd.setSuccessCallback(() -> {
                try {
                    primaryInterstitialAd.sendTraceAdsStart();
                    commentAdsHelper.sendTraceAdsStart();

                    adController.recordShow();
                    commentCache2.resetDownloadCount();

                    primaryInterstitialAd.destroyInterstitialRewarded();
                    commentAdsHelper.destroyInterstitialRewarded();

                    startRingtoneDownload();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "success", e.getMessage(), 2, true, cardId);
                }
            });

            // This success path resets the other counter and continues to the pending intent
            // instead of the download.
            commentAdsHelper.setSuccessCallback(() -> {
                try {
                    primaryInterstitialAd.sendTraceAdsStart();
                    commentAdsHelper.sendTraceAdsStart();

                    adController.recordShow();
                    interstitialAd.reset();

                    primaryInterstitialAd.destroyInterstitialRewarded();
                    commentAdsHelper.destroyInterstitialRewarded();

                    openIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesCard", "success", e.getMessage(), 2, true, cardId);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_click", e.getMessage(), 0, true, cardId);
        }
    }

    private boolean loadUserLike() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {

                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like" + "/check_likeringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getType()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (setUserLikeFromString(result)) {
                        saveUserLikeCache(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeringtonesuserlike", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    /**
     * Replaces the whole list on success. The input "[]" gives an empty list and returns true. A
     * null or empty string leaves the list untouched and returns false.
     */
    private boolean parseComments(String jsonResult) {
        try {
            if (jsonResult != null && !jsonResult.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                comments = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Comment comment = commentParser.fromJson(obj, session, "ringtones");
                    comments.add(comment);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_commentjsonarray", e.getMessage(), 1, true, cardId);
        }
        return false;
    }

    /**
     * The owner case needs no request and is stamped with the current time. Otherwise a request is
     * made only if the ringtone has a user id. The response is stored only after it parses.
     */
    private boolean loadUser() {
        try {
            if (ringtoneValidator.isSignInUser(ringtone, currentUser, session)) {
                currentUser = authorizations.getSignInUser();
                ratingData.updateCache(currentUser, System.currentTimeMillis(), false);
                return true;

            } else if (ringtoneValidator.hasUser(ringtone)) {

                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user" + "/get_user"));
                requestBuilder.addParam(new RequestParam("id", ringtone.getUserId()));
                requestBuilder.addParam(new RequestParam("creativenickname", ""));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (loadUserFromJson(result)) {
                        saveUserCache(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_initializeuser", e.getMessage(), 1, false, cardId);
        }
        return false;
    }

    /**
     * Rebuilds the adapter each time. It stops the refresh spinner first, so the spinner also
     * stops when the list is empty or an exception occurs.
     */
    private void updateCommentList() {
        try {
            refreshLayout.setRefreshing(false);

            if (comments != null && !comments.isEmpty()) {
                commentsRecycler.setVisibility(View.VISIBLE);
                // The layout manager state is saved before the adapter is swapped and restored
                // after, which keeps the scroll position across refreshes.
                Parcelable parcelable = null;

                if (commentsRecycler.getLayoutManager() != null) {
                    parcelable = commentsRecycler.getLayoutManager().onSaveInstanceState();
                }

                commentAdapter = new RingtonesCardCommentAdapter(comments, RingtonesCard.this);
                commentsRecycler.setAdapter(commentAdapter);

                if (parcelable != null) {
                    commentsRecycler.getLayoutManager().onRestoreInstanceState(parcelable);
                }

                // A one-shot action posted 100 ms after the new adapter is set. The flag is
                // cleared so later refreshes do not repeat it.
                if (isPlaying) {
                    RingtonesCard activity = this;
                    scrollView.postDelayed(() -> activity.scrollView.w(View.FOCUS_DOWN), 100);
                    isPlaying = false;
                }
            } else {
                // An empty adapter replaces the old one so stale comments are not kept. INVISIBLE
                // keeps the view's space in the layout, unlike GONE.
                RingtonesCardCommentAdapter emptyAdapter = new RingtonesCardCommentAdapter(new ArrayList(), RingtonesCard.this);
                commentsRecycler.setAdapter(emptyAdapter);

                commentsRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_commentlayout", e.getMessage(), 0, true, cardId);
        }
    }

    /**
     * Posts the text in the comment field as a new comment. Local state changes only after the
     * server reports success.
     */
    private boolean insertComment() {
        try {
            // Cleared first so that a nickname not found in an earlier attempt does not block this
            // one.
            billingHelper.clearNotFoundNickname();

            if (ringtoneValidator.isValid(ringtone) && ringtoneValidator.hasUser(ringtone) && commentPermission.isAllowed()) {

                String messageText = commentInput.getText().toString().trim();

                // The method continues only when checkDuplicate returns true for the trimmed text.
                if (commentValidator.checkDuplicate(messageText)) {

                    ArrayList commentList = commentsList.getMentionsList(commentColorizer);
                    String mentionList = billingHelper.getMentions(commentList);

                    // Any mentioned nickname that cannot be resolved aborts the insert before an
                    // id is taken.
                    if (!billingHelper.hasNotFoundNickname()) {

                        int id = InsertIdHelper.getInsertId(this);
                        if (InsertIdHelper.isValidId(id)) {
                            User user = authorizations.getSignInUser();

                            Comment comment = new Comment(this, session);
                            // The id is the approved-type prefix followed by the insert id. The
                            // same value is sent as "comment".
                            comment.setId(getResources().getString(R.string.commenttype_approved) + id);
                            comment.setAuthor(user);
                            comment.setParentId(ringtone.getType());
                            comment.setDatetime(TimeFormatter.formatDatetime(System.currentTimeMillis()));
                            comment.setText(messageText);

                            String hashList = commentsList.getTags(commentColorizer);

                            RequestBuilder requestBuilder = new RequestBuilder(this);

                            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment" + "/insert_commentringtones"));
                            requestBuilder.addParam(new RequestParam("comment", comment.getId()));
                            requestBuilder.addParam(new RequestParam("ringtones", ringtone.getType()));
                            requestBuilder.addParam(new RequestParam("ringtonesuser", ringtone.getUserId()));
                            requestBuilder.addParam(new RequestParam("text", comment.getText()));
                            requestBuilder.addParam(new RequestParam("tags", hashList));
                            requestBuilder.addParam(new RequestParam("mentions", mentionList));

                            String result = httpClient.executeRequest(requestBuilder.build(), true);

                            if (result != null && !result.isEmpty()) {
                                if (httpClient.isSuccessResponse(result)) {
                                    // The list is created lazily, because a failed or empty load
                                    // can leave it null.
                                    if (comments == null) {
                                        comments = new ArrayList();
                                    }

                                    comments.add(comment);
                                    updateCacheComment();

                                    int commentCount = ringtone.getComments();
                                    // The count is raised by one locally instead of being fetched
                                    // again. The cache is then written so other screens see the
                                    // new value.
                                    ringtone.setComments(commentCount + 1);
                                    cacheRingtonesComments();

                                    // The action is recorded only after success, so failed posts
                                    // do not count toward commentPermission.
                                    commentPermission.registerAction();
                                    commentValidator.addComment(comment);

                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_insertcomment", e.getMessage(), 2, false, cardId);
        }
        return false;
    }

    /**
     * Without a session this only opens sign-in. With one, an enabled, valid ringtone starts an
     * add or a remove on a background thread.
     */
    private void toggleFavorite() {
        try {
            if (session.isSignedIn()) {
                if (ringtoneValidator.isValid(ringtone)) {
                    if (ringtone.isEnabled()) {
                        // This limit check runs before the direction is known, so for non-premium
                        // users it blocks removing as well as adding.
                        if (ringtone.getFavorites() >= getResources().getInteger(R.integer.favoritelike_limit) && !session.isPremium()) {
                            // The toast is shown only when cardId is 0 or 1. The method then
                            // returns without a request.
                            if (BinaryUtility.isZeroOrOne(cardId))
                                Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        } else {
                            if (!actionBusy.isRunning()) {
                                // Any earlier favorite thread and its handlers are stopped before
                                // a new thread is assigned, so at most one change is in flight.
                                ThreadHelper.stopThread(this, cacheThread, new ArrayList<Handler>(Arrays.<Handler>asList(insertFavoriteHandler, removeFavoriteHandler)), actionBusy);

                                Drawable drawable;
                                if (ringtone.isFavorite()) {
                                    drawable = DrawableUtil.getDrawable(this, R.drawable.favorite);
                                    cacheThread = new Thread(removeFavoriteRunnable);
                                } else {
                                    drawable = DrawableUtil.getDrawable(this, R.drawable.favorite_select);
                                    cacheThread = new Thread(insertFavoriteRunnable);
                                }
                                // The icon switches before the request finishes, and it shows the
                                // state the request is trying to reach.
                                favoriteButton2.setImageDrawable(drawable);

                                cacheThread.start();
                            } else {
                                if (BinaryUtility.isZeroOrOne(cardId))
                                    Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_insertremoveringtonesuserfavorite", e.getMessage(), 2, true, cardId);
        }
    }

    /**
     * After a successful insert, the ringtone is marked as a favorite and cached.
     */
    private boolean insertFavorite() {
        try {
            if (ringtoneValidator.isValid(ringtone)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);

                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite" + "/insert_favoriteringtones"));
                requestBuilder.addParam(new RequestParam("ringtones", ringtone.getType()));

                String result = httpClient.executeRequest(requestBuilder.build(), true);

                if (result != null && !result.isEmpty()) {
                    if (httpClient.isSuccessResponse(result)) {

                        ringtone.setFavorite(true);
                        cacheRingtonesUserFavorite();
                        TimestampedPreferences userCache = cacheStore.getUserFavoriteCache();
                        if (userCache != null) {
                            // The in-memory refresh time is read back from the stored cache so the
                            // two match. If there is no cache, the refresh time keeps its old
                            // value.
                            long jsonTime = userCache.getTimestamp(getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key));
                            ringtoneRefresh.setLastFavoriteRefresh(jsonTime);
                        }

                        int itemCount = ringtone.getFavorites();
                        // The count is raised by one locally, for example 4 becomes 5, without
                        // asking the server again.
                        ringtone.setFavorites(itemCount + 1);
                        updateFavoriteLayout();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "run_insertringtonesuserfavorite", e.getMessage(), 2, false, cardId);
        }
        return false;
    }

    private void setFavoriteCount(String viewCount) {
        try {
            if (ringtoneValidator.isValid(ringtone) && viewCount != null && !viewCount.isEmpty()) {
                // Text that is not a number makes parseInt throw. The exception is logged and the
                // count keeps its previous value.
                ringtone.setFavorites(Integer.parseInt(viewCount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "RingtonesCard", "initialize_insertremoveringtonesuserfavoriteint", e.getMessage(), 1, false, cardId);
        }
    }

}

package com.garmera.creative.homescreen;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.IntentCounter;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.http.RequestParam;
import app.http.RequestService;
import request.RequestBuilder;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;
import app.session.User;
import app.session.UserUtility;
import comment.Comment;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import threads.RefreshState;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomescreenCard extends androidx.appcompat.app.d_2 {

    ////// Variables //////

    public int homescreenId;
    public HomescreenUtility cardFactory;
    public HomescreenCard2 homescreen;
    private TextView descriptionView;
    private TextView ratingView;
    private TextView countView2;
    private TextView dateTimeText;
    private TextView iconsText;
    private TextView launcherBackupText;
    private MaterialDivider divider;
    private FollowingNicknameManager billingManager;
    private Wallpaper approvedWallpaper;
    private User pendingLike;
    private ProgressDialog adManager;
    private CommentRefreshStore eventClock;
    private WallpaperCardCache cacheHelper;
    private HomescreenCounter commentFactory;
    private CommentAction bannerController;
    private WallpaperUtility wallpaperValidator;
    public CommentSerializer wallpaperCache;
    private HomescreenRefresh homescreenTimestamp;
    private RequestService apiClient;
    private HomescreenCardCache cacheStore;
    private RefreshState insertCommentLock;
    public UserUtility avatarStore;
    private DuplicateCommentCache commentsAdapter;
    private IntentCounter homescreenSettings;
    ImageView cardImage;
    private RefreshState cardCache;
    private RefreshState commentCache;
    private RefreshState commentsCache;
    private ProgressBar progressBar;
    private MultiAutoCompleteTextView commentInput;
    private ImageButton replyButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds Comment objects; the raw type means every read is cast.
     */
    private ArrayList comments;
    private RefreshState backupCache;
    private MacTextViewUtility interstitialHelper;
    private boolean loaded;
    NestedScrollView scrollView;
    private boolean openedFromShare;

    ////// Strings //////

    private final String TAG = "HomescreenCard";

    ////// Constants //////

    private final int APPROVEHOMESCREEN_SUCCESS = 0;
    private final int APPROVEHOMESCREEN_ERROR = 1;
    private final int REMOVEHOMESCREEN_SUCCESS = 0;
    private final int REMOVEHOMESCREEN_ERROR = 1;
    private final int INSERTCOMMENT_SUCCESS = 0;
    private final int INSERTCOMMENT_ERROR = 1;
    private final int REMOVECOMMENT_SUCCESS = 0;
    private final int REMOVECOMMENT_ERROR = 1;

    ////// Handlers //////

    private final Handler approveHomescreenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                // A Bundle without the "action" key yields 0, which is the SUCCESS value. Every
                // runnable therefore puts an action in both its normal path and its exception
                // path.
                int action = message.getData().getInt("action");
                switch (action) {
                    case APPROVEHOMESCREEN_SUCCESS:
                        // On success the progress dialog is left open when a valid wallpaper also
                        // needs approving, so approveWallpaper() continues under it;
                        // approveWallpaperHandler dismisses it on either outcome. Only the path
                        // without a wallpaper dismisses and finishes here.
                        if (wallpaperValidator.isValidWallpaper(approvedWallpaper)) {
                            approveWallpaper();
                        } else {
                            adManager.dismiss();
                            if (BinaryUtility.isZeroOrOne(homescreenId))
                                Toast.makeText(HomescreenCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                            FinishUtility.finishToHome(HomescreenCard.this);
                        }
                        break;
                    case APPROVEHOMESCREEN_ERROR:
                        adManager.dismiss();
                        if (billingManager.hasNotFoundNickname()) {
                            billingManager.showNotFoundToast(null, homescreenId);
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_approvehomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_approvehomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler approveWallpaperHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                // Dismissed before the switch because this is the last step on both outcomes,
                // unlike approveHomescreenHandler, which may hand off to the wallpaper step.
                adManager.dismiss();
                switch (action) {
                    case APPROVEHOMESCREEN_SUCCESS:
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(HomescreenCard.this);
                        break;
                    case APPROVEHOMESCREEN_ERROR:
                        if (billingManager.hasNotFoundNickname()) {
                            billingManager.showNotFoundToast(null, homescreenId);
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_approvewallpaperhomescreen", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_approvewallpaperhomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler removeHomescreenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                adManager.dismiss();
                switch (action) {
                    case REMOVEHOMESCREEN_SUCCESS:
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(HomescreenCard.this);
                        break;
                    case REMOVEHOMESCREEN_ERROR:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(HomescreenCard.this, TAG, "handler_removehomescreen", getResources().getString(R.string.handler_error),2, true, homescreenId);
                }
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_removehomescreen", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                // Input is re-enabled and the progress bar hidden before the switch, so the form
                // is usable again after both success and error.
                commentInput.setEnabled(true);
                replyButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switch (action) {
                    case INSERTCOMMENT_SUCCESS:
                        commentCache.setRefreshTime(System.currentTimeMillis());
                        commentsCache.setRefreshTime(System.currentTimeMillis());
                        interstitialHelper.resetTextView(commentInput);
                        loaded = true;
                        if (BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                        break;
                    case INSERTCOMMENT_ERROR:
                        if (billingManager.hasNotFoundNickname()) {
                            billingManager.showNotFoundToast(commentInput, homescreenId);
                        } else if (bannerController.hasAction()) {
                            showTraceCommentDialog();
                        } else if (commentsAdapter.isDuplicate()) {
                            showDuplicateCommentDialog();
                        } else {
                            ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(HomescreenCard.this, TAG, "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, homescreenId);
                        }
                }
                // Runs after every outcome, including errors, so the comment state always reflects
                // the finished request.
                updateCommentState();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_insertcomment", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                adManager.dismiss();
                switch (action) {
                    case REMOVECOMMENT_SUCCESS:
                        commentCache.setRefreshTime(System.currentTimeMillis());
                        commentsCache.setRefreshTime(System.currentTimeMillis());
                        if(BinaryUtility.isZeroOrOne(homescreenId))
                            Toast.makeText(HomescreenCard.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        break;
                    case REMOVECOMMENT_ERROR:
                        ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(HomescreenCard.this, TAG, "handler_removecomment", getResources().getString(R.string.handler_error),2, true, homescreenId);
                }
                updateCommentState();
            } catch (Exception e) {
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "handler_removecomment", e.getMessage(), 2, true, homescreenId);
            }
            super.handleMessage(message);
        }
    };

    ////// Runnables //////

    private final Runnable approveHomescreenRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            // The message is sent once, either from the try or, after an exception, from the catch
            // with an ERROR action.
            Message message = Message.obtain();
            try {
                if(approveHomescreen2()) {
                    bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                } else {
                    // A missing nickname is not retried; the handler shows the not-found toast
                    // instead. Any other failure gets one more attempt after the configured pause.
                    if(billingManager.hasNotFoundNickname()) {
                        bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(approveHomescreen2()) {
                            bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                        } else {
                            bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                approveHomescreenHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                message.setData(bundle);
                approveHomescreenHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_approvehomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable approveWallpaperRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                if(approveWallpaperHomescreen()) {
                    bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                } else {
                    if(billingManager.hasNotFoundNickname()) {
                        bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(approveWallpaperHomescreen()) {
                            bundle.putInt("action", APPROVEHOMESCREEN_SUCCESS);
                        } else {
                            bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                approveWallpaperHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", APPROVEHOMESCREEN_ERROR);
                message.setData(bundle);
                approveWallpaperHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_approvewallpaperhomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable removeHomescreenRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // Removal has no rejection check, so any failure is retried once after
                // serverurl_sleep.
                if(removeHomescreen()) {
                    bundle.putInt("action", REMOVEHOMESCREEN_SUCCESS);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(removeHomescreen()) {
                        bundle.putInt("action", REMOVEHOMESCREEN_SUCCESS);
                    } else {
                        bundle.putInt("action", REMOVEHOMESCREEN_ERROR);
                    }
                }
                message.setData(bundle);
                removeHomescreenHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", REMOVEHOMESCREEN_ERROR);
                message.setData(bundle);
                removeHomescreenHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_removehomescreen", e.getMessage(), 2, false, homescreenId);
            }
        }
    };

    private final Runnable insertCommentRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                insertCommentLock.setLocked(true);
                if(insertComment()) {
                    bundle.putInt("action", INSERTCOMMENT_SUCCESS);
                } else {
                    // These three rejections are not retried, since an identical second request
                    // would meet the same check. Any other failure gets one more attempt after
                    // serverurl_sleep milliseconds. insertCommentHandler tests the same three
                    // flags in the same order to pick its dialog.
                    if(billingManager.hasNotFoundNickname() || bannerController.hasAction() || commentsAdapter.isDuplicate()) {
                        bundle.putInt("action", INSERTCOMMENT_ERROR);
                    } else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if(insertComment()) {
                            bundle.putInt("action", INSERTCOMMENT_SUCCESS);
                        } else {
                            bundle.putInt("action", INSERTCOMMENT_ERROR);
                        }
                    }
                }
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", INSERTCOMMENT_ERROR);
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
                ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(HomescreenCard.this, TAG, "runnable_insertcomment", e.getMessage(), 2, false, homescreenId);
            }
            // The lock is cleared here, outside the try, so it is released after a success, after
            // a failed retry and after a caught exception alike.
            insertCommentLock.setLocked(false);
        }
    };

    ////// Activity Result Launcher //////

    private final f.c_2 activityResultLauncher = t0(new g.d_2(), new HomescreenResultHandler(this));

    ////// Layout //////

    private void initializeHomescreenLayout() {
        try {
            // The spinner is stopped first, so it also stops when homescreen is invalid or a later
            // step throws.
            refreshLayout.setRefreshing(false);
            if (cardFactory.isValid(homescreen)) {
                if(homescreen.getExtraLink() != null && !homescreen.getExtraLink().isEmpty()) {
                    countView2.setText(homescreen.getExtraLink());
                } else if(homescreen.getExtraText() != null && !homescreen.getExtraText().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    // Spaces are dropped and empty pieces skipped. For example, "art, dark,,min"
                    // becomes "#art #dark #min"; trim removes the trailing space the loop leaves.
                    String[] array = homescreen.getExtraText().replace(" ", "").split(",");
                    for(String s : array) {
                        if(!s.isEmpty()) {
                            sb.append("#");
                            sb.append(s);
                            sb.append(" ");
                        }
                    }
                    countView2.setText(sb.toString().trim());
                } else {
                    countView2.setText("");
                }
                if(homescreen.getUrl() != null && !homescreen.getUrl().isEmpty()) {
                    // A value not in yyyy-MM-dd form makes parse throw a ParseException. That ends
                    // this method in the catch, leaving the later fields and the wallpaper and
                    // views layout unset.
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(homescreen.getUrl());
                    if(date != null) {
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        dateTimeText.setText(dateFormat.format(date));
                    } else {
                        dateTimeText.setText("");
                    }
                } else {
                    dateTimeText.setText("");
                }
                // The image is requested at most once per instance. openedFromShare is set right
                // after, so later calls keep the image already shown.
                if (!openedFromShare && homescreen.getSubtitle() != null && !homescreen.getSubtitle().isEmpty()) {
                    com.bumptech.glide.b_2.u(this)
                            .t(homescreen.getSubtitle())
                            .o()
                            .n(q5.j_2.a)
                            .h()
                            .c0(R.drawable.ic_no_wallpaper)
                            .H0(new HomescreenWallpaperListener(this))
                            .F0(cardImage);
                    openedFromShare = true;
                }
                if(homescreen.getTitle() != null && !homescreen.getTitle().isEmpty()) {
                    descriptionView.setText(homescreen.getTitle());
                } else {
                    descriptionView.setText(getResources().getString(R.string.none));
                }
                if(homescreen.getBodyText1() != null && !homescreen.getBodyText1().isEmpty()) {
                    ratingView.setText(homescreen.getBodyText1());
                } else {
                    ratingView.setText(getResources().getString(R.string.none));
                }
                if(homescreen.getUserName() != null && !homescreen.getUserName().isEmpty()) {
                    iconsText.setText(homescreen.getUserName());
                } else {
                    iconsText.setText(getResources().getString(R.string.none));
                }
                // The footer text itself is not shown here; it only switches launcherBackupText
                // and its divider together.
                if(homescreen.getFooterText() != null && !homescreen.getFooterText().isEmpty()) {
                    launcherBackupText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    launcherBackupText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                initializeWallpaperLayout();
                initializeViewsLayout();
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlayout", e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean runInsertHomescreenUserLike() {
        try {
            // A like needs a valid homescreen that has a user; otherwise nothing is sent and false
            // is returned.
            if (cardFactory.isValid(homescreen) && cardFactory.hasUser(homescreen)) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likehomescreen"));
                requestBuilder.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                requestBuilder.addParam(new RequestParam("homescreenuser", homescreen.getUserId()));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                if (response != null && !response.isEmpty() && apiClient.isSuccessResponse(response)) {
                    homescreen.setFlagged(true);
                    updateCacheUserLike();
                    // After the cache write, the prefs timestamp for the user-like key is copied
                    // into homescreenTimestamp, so both hold the same value.
                    TimestampedPreferences cacheIndex = cacheStore.getCardPrefs();
                    if (cacheIndex != null) {
                        long timestamp = cacheIndex.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        homescreenTimestamp.setLastLikeRefresh(timestamp);
                    }
                    // Counts are changed in memory first and written to their cache right after
                    // each change.
                    int value = homescreen.getMinCount() + 1;
                    homescreen.setMinCount(value);
                    updateCacheLikes();
                    // A count of 1 right after this like means the signed-in user is the only
                    // liker, so pendingLike is set locally instead of fetched.
                    if (homescreen.getMinCount() == 1) {
                        pendingLike = avatarStore.getSignInUser();
                        updateCacheLikeSingle();
                    }
                    value = homescreen.getFavoriteCount() + 1;
                    homescreen.setFavoriteCount(value);
                    updateCachedInsertRemoveUserLike();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_inserthomescreenuserlike", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }

    private boolean initializeHomescreenLikeSingle(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                // Only the first element is read. An empty array makes getJSONObject(0) throw,
                // which returns false through the catch.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                pendingLike = avatarStore.getUserFromJson(jsonObject);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlikesinglejsonarray", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean runLoadMoreComments() {
        try {
            // More comments are requested only when some are already held; a null or empty list
            // returns false without a request.
            if (cardFactory.isValid(homescreen) && comments != null && !comments.isEmpty()) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentshomescreen"));
                requestBuilder.addParam(new RequestParam("homescreen", homescreen.getStatus()));
                // The number of comments already held is sent as lastlimit, next to the page size.
                // For example, with 20 loaded, lastlimit is "20" and limit is
                // serverurl_scrolllimit.
                requestBuilder.addParam(new RequestParam("lastlimit", String.valueOf(comments.size())));
                requestBuilder.addParam(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                if (response != null && !response.isEmpty() && loadMoreComments(response)) {
                    updateCommentsView();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_loadmorecomment", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean initializeHomescreenLikeCount(String response) {
        try {
            if (cardFactory.isValid(homescreen) && response != null && !response.isEmpty() && apiClient.isSuccessCode(response)) {
                // The success body is the like count itself. A non-numeric body throws
                // NumberFormatException, which returns false through the catch.
                homescreen.setMinCount(Integer.parseInt(response));
                return true;
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "initialize_homescreenlikesint", e.getMessage(), 1, false, homescreenId);
        }
        return false;
    }

    private boolean runRemoveComment(int position, String id) {
        try {
            // A null or empty id sends no request and returns false.
            if (id != null && !id.isEmpty()) {
                RequestBuilder requestBuilder = new RequestBuilder(this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commenthomescreen"));
                requestBuilder.addParam(new RequestParam("comment", id));
                String response = apiClient.executeRequest(requestBuilder.build(), true);
                if (response != null && !response.isEmpty() && apiClient.isSuccessResponse(response)) {
                    if (comments != null && !comments.isEmpty()) {
                        // position is tried first. If the item there is invalid or has another id,
                        // the list is searched and the first matching id is removed.
                        Comment comment = (Comment) comments.get(position);
                        if (wallpaperCache.isValid(comment) && comment.getId().equals(id)) {
                            comments.remove(position);
                        } else {
                            for(int i = 0; i < comments.size(); i++) {
                                comment = (Comment) comments.get(i);
                                if (wallpaperCache.isValid(comment) && comment.getId().equals(id)) {
                                    comments.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    updateCommentsView();
                    TimestampedPreferences cacheIndex = cacheStore.getCommentPrefs();
                    if (cacheIndex != null) {
                        long timestamp = cacheIndex.getTimestamp(getResources().getString(R.string.sharedpreferences_commenthomescreen_key));
                        eventClock.setLastEditRefresh(timestamp);
                    }
                    // The count drops by one whenever the server confirms the removal, even when
                    // the comment was not found in the local list.
                    int value = homescreen.getLikeCount() - 1;
                    homescreen.setLikeCount(value);
                    updateCacheComments();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(this, TAG, "run_removecomment", e.getMessage(), 2, false, homescreenId);
        }
        return false;
    }

}

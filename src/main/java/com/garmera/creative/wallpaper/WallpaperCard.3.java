package com.garmera.creative.wallpaper;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.ProgressDialog;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenRefresh;
import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.purchase.Premium;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import threads.LoadMoreState;
import threads.RefreshState;
import app.wallpaper.ui.WallpaperCardBottomsheet;
import comment.CommentAction;
import comment.DuplicateCommentCache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the activity for a single wallpaper card. Background runnables do the requests and
 * report to handlers on the main looper with "action" set to 0 for success or 1 for failure.
 */
public class WallpaperCard extends AppCompatActivity {

    public Wallpaper wallpaper;
    private WallpaperCardBottomsheet wallpaperBottomsheet;
    public SignInManager userLogin;
    private Premium premiumUtility;
    private WallpaperCardCache wallpaperCache;
    private RequestService httpRequest;
    private WallpaperCounter downloadDimension;
    public UserUtility userUtility;
    public WallpaperUtility wallpaperValidator;
    private FollowingNicknameManager userFollowingUtility;
    private MacTextViewUtility macTextViewUtility;
    private TextView nameTextView;
    private CircleImageView avatarImageView;
    private ProgressDialog progress;
    NestedScrollView nestedScrollView;
    private RefreshState commentsStamp;
    private RefreshState wallpaperStamp;
    private WallpaperRefresh wallpaperRefresh;
    private Thread removeWallpaperFavoriteThread;
    private Thread downloadWallpaperThread3;
    private Thread commentsThread;
    private ArrayList commentsArrayList;
    private RefreshState commentListStamp;
    private LoadMoreState commentAdapterLoadMore;
    private HomescreenRefresh homescreenRefresh;
    private CommentAction commentAction;
    private MaterialCardView wallpaperMaterialCardView;
    private MultiAutoCompleteTextView commentMultiAutoCompleteTextView;
    private ImageButton commentImageButton;
    private ProgressBar progressBar;
    private RefreshState commentPostStamp;

    //user data
    public User userData;

    public int wallpaperId;

    //comment
    private boolean commentPost;
    private DuplicateCommentCache duplicateCommentCache;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This does blocking requests and sleeps, so it runs off the main thread. It tries once, and
     * if that fails and more comments remain, it waits serverurl_sleep and tries one more time.
     */
    private final Runnable moreCommentRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                commentAdapterLoadMore.getState().setRunning(true);

                // If the list is null, no message is sent at all. Only the running flag below is
                // cleared.
                if (commentsArrayList != null) {
                    int count = commentsArrayList.size();
                    // The size is taken before loading, so if the list held 20 comments the
                    // message carries 20. This lets the receiver tell the existing comments from
                    // the ones the load added.
                    boolean load = loadMoreCommentRunnable2();

                    if (load) {
                        bundle.putInt("action", 0);
                        bundle.putInt("commentsizebefore", count);
                    } else {
                        // Once the end of the list is reached, a failed load is final and is not
                        // retried after the sleep.
                        if (!commentAdapterLoadMore.isEndReached()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            load = loadMoreCommentRunnable2();

                            if (load) {
                                bundle.putInt("action", 0);
                                bundle.putInt("commentsizebefore", count);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreCommentHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreCommentHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_loadmorecomment", e.getMessage(), 1, false, wallpaperId);
            }

            // This sits outside the try, so the running flag is cleared after success, after
            // failure and after an exception alike.
            commentAdapterLoadMore.getState().setRunning(false);
        }
    };

    /**
     * This handler is bound to the main looper so it can touch views and show toasts.
     */
    private final Handler approveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                // The dialog is dismissed before branching, so it closes on failure as well.
                progress.dismiss();

                if (action == 0) {
                    // The toast is shown only when BinaryUtility.isZeroOrOne(wallpaperId) holds.
                    // The other handlers gate their toasts the same way.
                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                    }

                    // After a successful approval the activity leaves this screen and returns
                    // home.
                    FinishUtility.finishToHome(WallpaperCard.this);
                } else if (action == 1) {
                    if (userFollowingUtility.hasNotFoundNickname()) {
                        userFollowingUtility.showNotFoundToast(null, wallpaperId);
                    } else {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_approvewallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_approvewallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };

    /**
     * The request is tried, and on failure retried once after serverurl_sleep. The result always
     * reaches approveHandler, including when an exception is thrown.
     */
    private final Runnable approveRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                boolean approve = approveRunnable2();

                if (approve) {
                    bundle.putInt("action", 0);
                } else {
                    // A missing nickname will not resolve on a second attempt, so the request is
                    // retried only for other failures.
                    if (!userFollowingUtility.hasNotFoundNickname()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        approve = approveRunnable2();

                        if (approve) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                approveHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                approveHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_approvewallpaper", e.getMessage(), 2, false, wallpaperId);
            }
        }
    };

    private final Handler updateDownloadEnabledHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                Bundle data = item.getData();
                // Data action {0=success;1=failed}
                int action = data.getInt("action");
                // "enable" chooses which toast to show. A missing key reads as false.
                boolean enable = data.getBoolean("enable");

                progress.dismiss();

                if (action == 0) {
                    // Only a successful update bumps the wallpaper refresh stamp. A failure leaves
                    // it unchanged.
                    wallpaperStamp.setRefresh(System.currentTimeMillis());

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        if (enable) {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.download_enabled), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WallpaperCard.this, getResources().getString(R.string.download_disabled), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatedownloadenabledwallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_updatedownloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };

    private final Handler removeWallpaperHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                progress.dismiss();

                if (action == 0) {
                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    }

                    // The removed wallpaper can no longer be shown, so success returns home.
                    FinishUtility.finishToHome(WallpaperCard.this);
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaper", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removewallpaper", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };

    /**
     * The result is always delivered to removeWallpaperHandler, with action 1 on any exception.
     */
    private final Runnable removeWallpaperRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                boolean remove = removeWallpaperRunnable2();

                if (remove) {
                    bundle.putInt("action", 0);
                } else {
                    // Unlike approve and comment insert, removal always retries once after the
                    // sleep, whatever caused the first failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    remove = removeWallpaperRunnable2();

                    if (remove) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                removeWallpaperHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeWallpaperHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_removewallpaper", e.getMessage(), 2, false, wallpaperId);
            }
        }
    };

    private final Handler insertCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                // The input is re-enabled and the spinner hidden before branching, so the form is
                // usable again after either outcome.
                commentMultiAutoCompleteTextView.setEnabled(true);
                commentImageButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (action == 0) {
                    commentsStamp.setRefresh(System.currentTimeMillis());
                    commentListStamp.setRefresh(System.currentTimeMillis());

                    macTextViewUtility.resetTextView(commentMultiAutoCompleteTextView);

                    // This is set only on a successful post and is never cleared in this handler.
                    commentPost = true;

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show();
                    }
                } else if (action == 1) {
                    // The checks run in order: missing nickname, then trace error, then duplicate,
                    // with the generic error logged only when none of them applies.
                    if (userFollowingUtility.hasNotFoundNickname()) {
                        userFollowingUtility.showNotFoundToast(commentMultiAutoCompleteTextView, wallpaperId);
                    } else if (commentAction.hasTraceError()) {
                        showTraceCommentErrorDialog();
                    } else if (duplicateCommentCache.isDuplicate()) {
                        showDuplicateCommentDialog();
                    } else {
                        new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertcomment", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                    }
                }

                // The comment state is refreshed after both success and failure.
                refreshCommentState();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_insertcomment", e.getMessage(), 2, true, wallpaperId);
            }

            super.handleMessage(item);
        }
    };

    /**
     * The running stamp brackets the whole attempt, including the retry and its sleep.
     */
    private final Runnable insertCommentRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                commentPostStamp.setRunning(true);

                boolean post = insertCommentRunnable2();

                if (post) {
                    bundle.putInt("action", 0);
                } else {
                    // A retry happens only when the failure is not a nickname, trace or duplicate
                    // error, because repeating the same comment would fail the same way. The
                    // handler checks these flags in the same order to choose the dialog.
                    if (!userFollowingUtility.hasNotFoundNickname() && !commentAction.hasTraceError() && !duplicateCommentCache.isDuplicate()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        post = insertCommentRunnable2();

                        if (post) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                insertCommentHandler.sendMessage(message);
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "runnable_insertcomment", e.getMessage(), 2, false, wallpaperId);
            }

            // This runs after the catch too, so a thrown exception cannot leave the post marked as
            // running.
            commentPostStamp.setRunning(false);
        }
    };

    private final Handler removeCommentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message item) {
            try {
                // Data action {0=success;1=failed}
                int action = item.getData().getInt("action");

                progress.dismiss();

                if (action == 0) {
                    // Both the comment stamp and the comment list stamp are bumped, so views that
                    // watch either one reload.
                    commentsStamp.setRefresh(System.currentTimeMillis());
                    commentListStamp.setRefresh(System.currentTimeMillis());

                    if (BinaryUtility.isZeroOrOne(wallpaperId)) {
                        Toast.makeText(WallpaperCard.this, WallpaperCard.this.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    }
                } else if (action == 1) {
                    new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removecomment", getResources().getString(R.string.handler_error), 2, true, wallpaperId);
                }

                refreshCommentState();
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "handler_removecomment", e.getMessage(), 2, true, wallpaperId);
            }
            super.handleMessage(item);
        }
    };

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherResultCallback(this));

    private final ActivityResultLauncher<Intent> setWallpaperLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                // Only RESULT_OK is handled. A cancelled or failed set screen changes nothing
                // here.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    handleSetWallpaperResult();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onActivityResult", e.getMessage(), 0, true, wallpaperId);
            }
        }
    });

    private void startSetWallpaper() {
        try {
            // An invalid wallpaper does nothing, with no dialog and no navigation.
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                // A wallpaper that is not visible can be set only by an admin.
                if (!wallpaper.isVisible() && !userLogin.isAdmin()) {
                    showSetDownloadDisabledDialog();
                } else {
                    // Non-admins are blocked once the rank reaches R.integer.setdownload_limit, so
                    // with a limit of 5 a rank of 5 is already refused. Admins pass this check and
                    // the visibility check above, but not the premium check below.
                    if (wallpaper.getRank() >= getResources().getInteger(R.integer.setdownload_limit) && !userLogin.isAdmin()) {
                        showSetDownloadDuplicateDialog();
                    } else {
                        // Only non-premium users on a garmera-type wallpaper are limited, and only
                        // when downloadDimension reports that no further set is allowed. Premium
                        // users and other types go straight to the set screen.
                        if (!premiumUtility.isPremium() && wallpaper.isGarmeraType() && !downloadDimension.canSetGarmera()) {
                            showSetDownloadLimitDialog(true);
                        } else {
                            Bundle wallpaperBundle = wallpaperValidator.wallpaperToBundle(wallpaper);

                            Intent intent = new Intent(WallpaperCard.this, WallpaperSetActivity.class);
                            intent.putExtras(wallpaperBundle);

                            // The shared element name is wallpaper.getType(). WallpaperSetActivity
                            // must give its card the same transition name, or the transition will
                            // not match.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WallpaperCard.this, wallpaperMaterialCardView, wallpaper.getType());

                            setWallpaperLauncher.launch(intent, options);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_setwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }

    private boolean removeFavoriteWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "favorite/remove_favoritewallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getType()));

                String stringHttp = httpRequest.executeRequest(requestBuilder.build(), true);

                // Local state and caches change only after a non-empty response that
                // isRemoveSuccessCode accepts. Any other reply leaves everything as it was.
                if (stringHttp != null && !stringHttp.isEmpty() && httpRequest.isRemoveSuccessCode(stringHttp)) {
                    wallpaper.setLiked(false);

                    saveCachedWallpaperUserFavorite();

                    // The in-memory refresh time is copied from the stored preference timestamp,
                    // keeping it in step with the cache just saved. If the preferences are null,
                    // this step is skipped.
                    TimestampedPreferences wallpaperCardPreferences = wallpaperCache.getCardPrefs();
                    if (wallpaperCardPreferences != null) {
                        long timestamp = wallpaperCardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        wallpaperRefresh.setLastFavoriteRefresh(timestamp);
                    }

                    wallpaper.setUserCount(wallpaper.getUserCount() + 1);

                    updateCacheUserFavorite();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_removewallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    private boolean removeLikeWallpaper() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "like/remove_likewallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getType()));

                String stringHttp = httpRequest.executeRequest(requestBuilder.build(), true);

                // Local fields and caches are touched only when the server confirms the removal.
                if (stringHttp != null && !stringHttp.isEmpty() && httpRequest.isRemoveSuccessCode(stringHttp)) {
                    wallpaper.setReported(false);

                    saveCachedWallpaperUserLike();

                    // The like refresh time is copied from the stored preference timestamp in the
                    // same way as for favorites, and skipped when the preferences are null.
                    TimestampedPreferences wallpaperCardPreferences = wallpaperCache.getCardPrefs();
                    if (wallpaperCardPreferences != null) {
                        long timestamp = wallpaperCardPreferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        wallpaperRefresh.setLastLikeRefresh(timestamp);
                    }

                    wallpaper.setMinViewCount(wallpaper.getMinViewCount() -1);

                    updateLikesCount();

                    wallpaper.setGarmeraCount(wallpaper.getGarmeraCount() + 1);
                    updateLikeCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_removewallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    private boolean loadUserArray(String userArray) {
        try {
            // A null or empty string returns false without logging. An empty JSON array throws on
            // getJSONObject(0), which is logged and also returns false.
            if (userArray != null && !userArray.isEmpty()) {
                JSONArray array = new JSONArray(userArray);
                // Only the first element of the array is read. Any further users are ignored.
                JSONObject jsonObject = array.getJSONObject(0);

                userData = userUtility.getUserFromJson(jsonObject);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_userjsonarray", e.getMessage(), 1, false, wallpaperId);
        }
        return false;
    }

    private boolean updateDownloadEnabledRunnable2(boolean enable) {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                int visiblebool;
                // The flag is sent as the integer from the booleantype_true or booleantype_false
                // resources, turned into a string, and the same integer is stored on the
                // wallpaper.
                if (enable) {
                    visiblebool = WallpaperCard.this.getResources().getInteger(R.integer.booleantype_true);
                } else {
                    visiblebool = WallpaperCard.this.getResources().getInteger(R.integer.booleantype_false);
                }

                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "wallpaper/update_downloadenabledwallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getType()));
                requestBuilder.add(new RequestParam("downloadenabled", String.valueOf(visiblebool)));

                String stringHttp = httpRequest.executeRequest(requestBuilder.build(), true);

                // Visibility is written locally only after the server accepts the change, and the
                // cache is stamped with the current time.
                if (stringHttp != null && !stringHttp.isEmpty() && httpRequest.isSuccessCode(stringHttp)) {
                    wallpaper.setVisibleInt(visiblebool);

                    wallpaperCache.updateCache(wallpaper, System.currentTimeMillis(), true);

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_updatedownloadenabledwallpaper", e.getMessage(), 2, false, wallpaperId);
        }
        return false;
    }

    private void refreshUserLayout() {
        try {
            // The swipe spinner is stopped before anything else, so it ends even if loading the
            // user fails.
            swipeRefreshLayout.setRefreshing(false);

            if (userUtility.hasId(userData)) {
                userUtility.loadPhoto(userData, avatarImageView);
                nameTextView.setText(userUtility.getPublicNickname(userData));
            } else {
                avatarImageView.setImageResource(R.drawable.img_login);

                nameTextView.setText("");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "initialize_userlayout", e.getMessage(), 0, true, wallpaperId);
        }
    }

    private boolean downloadWallpaperRunnable2() {
        try {
            if (wallpaperValidator.isValidWallpaper(wallpaper)) {
                RequestBuilder requestBuilder = new RequestBuilder(WallpaperCard.this);
                requestBuilder.add(new RequestParam(WallpaperCard.this.getResources().getString(R.string.httpbody_request), "wallpaper/update_downloadswallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", wallpaper.getType()));

                String stringHttp = httpRequest.executeRequest(requestBuilder.build(), true);

                // The local download count goes up by one only on a confirmed server update. A
                // failed call leaves it and the cache unchanged.
                if (stringHttp != null && !stringHttp.isEmpty() && httpRequest.isSuccessCode(stringHttp)) {
                    wallpaper.setDownloads(wallpaper.getDownloads() + 1);

                    updateWallpaperCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "run_updatewallpaperdownloads", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }
}

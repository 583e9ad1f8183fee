/*
 * Shows homescreen cards full-screen in a ViewPager2 and keeps the selected card's wallpaper,
 * favorite, like, like-count and view data in step with local caches and the server. The caller
 * passes a card and request parameters as intent extras. checkIntent and initializeHomescreen
 * first draw from timestamped caches, then resumeThreads starts background Runnables for stale
 * data. Each Runnable tries a request, retries once after serverurl_sleep, and posts an "action"
 * (0 success, 1 failure) and the card id to a main-looper Handler, which drops results for a card
 * no longer shown. Button taps pass through initializeExecuteClick, which may put a rewarded ad in
 * front of executeClick, and finishSetResult writes the card back to its cache and returns it to
 * the caller.
 */
package com.garmera.creative.homescreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import account.SignIn;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.ScreenAnalytics;

import billing.PremiumStatus;

import components.ActivityComponent;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.http.RequestParam;
import app.http.RequestService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request.RequestBuilder;
import analytics.AnalyticsHelper;

import threads.ThreadLoadMoreStatus;
import threads.ThreadStatus;
import threads.ThreadUtility;

import utility.ActivityStatusUtility;
import utility.ActivityUtility;
import core.AdCounter;
import app.core.TimestampedPreferences;
import app.core.ErrorHandler;
import utility.LayoutUtility;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

public class HomescreenFullscreenActivity extends AppCompatActivity
{

    /**
     * Checked before every ad decision: a premium user gets executeClick straight away, and no
     * interstitial is loaded for them.
     */
    PremiumStatus premium;
    private SignIn signIn;
    private RequestService serverConnection;
    /**
     * The validity test used throughout. Every handler and run method pairs
     * homescreenUtility.isValid(homescreen) with an id comparison before touching the card.
     */
    public HomescreenUtility homescreenUtility;
    private AnalyticsHelper requestParametersUtility;
    private WallpaperUtility wallpaperUtility;
    private UserUtility userUtility;
    private ActivityComponent activityComponent;
    /**
     * The primary ad gates button clicks. Its success callback in initializeClick ends by calling
     * executeClick, so the action chosen before the ad runs once the ad completes. The secondary
     * ad's callback resets adCounter and runs no click.
     */
    private AdsManager interstitialRewardedPrimary;
    AdsManager interstitialRewardedSecondary;
    /**
     * Lifecycle marker: 0 after onStart/onResume, 1 after onPause/onStop, 2 in onDestroy. It goes
     * to every ErrorHandler call, and ActivityStatusUtility.isActive(activityStatus) guards toasts
     * and the rewarded-video dialog so they appear only while the screen is in front.
     */
    public int activityStatus;
    /**
     * Read by the five-second fallback posted in initializeClick. Once it is true the fallback
     * does not call startPostponedEnterTransition a second time.
     */
    public boolean enterTransitionStarted;

    /**
     * Runs only the delayed enter-transition fallback. onDestroy removes its pending callbacks and
     * nulls it, so the fallback cannot fire on a destroyed activity.
     */
    private Handler transitionHandler;
    private ViewPager2 viewPager;
    private RelativeLayout relativeLayout;
    private ImageButton buttonLauncher;
    private ImageButton buttonIcon;
    private ImageButton buttonWidget;
    private ImageButton buttonWallpaper;
    private ImageButton buttonFavorite;
    private ImageButton buttonLike;
    /**
     * Pager position restored from saved state, or -1 for none. initializeHomescreen reads it once
     * when asked to refresh and then resets it to -1, so later page changes use the pager's live
     * position.
     */
    private int savedViewPagerItem;

    /**
     * Account id seen at the last check, or "" when signed out. checkLastSignInId compares it with
     * the current sign-in to detect an account switch while the screen was hidden.
     */
    private String lastSignInId;

    /**
     * The card on screen. Background results are applied only if this card's id still equals the
     * id captured when the thread started, so a page swipe during a request leaves the new card
     * untouched.
     */
    private HomescreenCard2 homescreen;
    /**
     * Raw list of HomescreenCard2 objects, cast on every read. A full load replaces it with a new
     * list, and load-more appends to it. The pager adapter is rebuilt from it by
     * initializeViewPager.
     */
    private ArrayList homescreens;
    /**
     * Request context received through the intent. It names the adapter cache file and key and
     * gives the base request parameters, which are cloned before a "limit" or "lastlimit" is added
     * so the base set stays unchanged.
     */
    private RequestBuilder requestParameters;
    private HomescreenCardCache homescreenCache;
    private HomescreenRefresh homescreenRefresh;
    /**
     * Shared ad state. shouldShow and isSkipNext decide, with the two counters, whether a click
     * must go through an ad. recordShow is called after an ad completes, and executeClick clears
     * skip-next after a URL or card is opened.
     */
    InterstitialRewardedCounter rewardState;
    /**
     * Counts opened URLs for the primary ad gate. executeClick adds to it, and the primary ad's
     * callback resets it.
     */
    private HomescreenCounter homescreenAdCounter;

    /**
     * Full reload of the card list. Interrupted and restarted whenever load-more finds a
     * duplicate, and in onDestroy.
     */
    private Thread threadInitializeAdapter;
    private ThreadStatus statusInitializeAdapter;
    private Thread threadLoadMoreAdapter;
    /**
     * Holds a ThreadStatus plus two flags. loadMoreLocked blocks paging while a page is applied or
     * after a failure. reloadRequired marks a duplicate card in a loaded page. A fresh instance
     * clears both after a full reload succeeds.
     */
    private ThreadLoadMoreStatus statusLoadMoreAdapter;
    /**
     * Refresh time of the current card's own data. It is seeded from the "refresh" extra, raised
     * when a newer card cache is read, and sent back in the result intent and to the card cache by
     * finishSetResult.
     */
    private ThreadStatus statusHomescreen;
    private UserRefresh userRefresh;
    private WallpaperCardCache wallpaperCache;
    private WallpaperRefresh wallpaperRefresh;
    private Wallpaper wallpaper;
    private Thread threadInitializeWallpaper;
    private ThreadStatus statusInitializeWallpaper;
    private Thread threadInitializeUserFavorite;
    private ThreadStatus statusInitializeUserFavorite;
    private Thread threadInsertRemoveUserFavorite;
    private ThreadStatus statusInsertRemoveUserFavorite;
    private Thread threadInitializeUserLike;
    private ThreadStatus statusInitializeUserLike;
    private Thread threadInsertRemoveUserLike;
    private ThreadStatus statusInsertRemoveUserLike;
    private Thread threadInitializeLikes;
    private ThreadStatus statusInitializeLikes;
    private Thread threadUpdateViews;
    private ThreadStatus statusUpdateViews;
    /**
     * Pending click target: 1 wallpaper, 2 launcher URL, 3 widget URL, 4 icon URL, 0 after a card
     * change. It is kept in a field because executeClick may run later from the ad callback, not
     * from the click itself.
     */
    private int clickAction;

    AdCounter adCounter;

    /**
     * Registered and unregistered together with viewPagerCallback, so both listen to the same page
     * changes for the activity's lifetime.
     */
    private final ViewPager2.OnPageChangeCallback rewardedVideoPageListener = new RewardedVideoPageListener(this);

    /**
     * Page changes re-point the screen at the selected card and start its stale loads.
     */
    private final ViewPager2.OnPageChangeCallback viewPagerCallback = new ViewPager2.OnPageChangeCallback()
    {

        @Override
        public void onPageSelected(int position)
        {
            try
            {
                // refresh=true makes initializeHomescreen read the card at the selected position.
                // reset=false leaves the previous card's threads running, and their handlers drop
                // the late results by id. Because reset is false initializeHomescreen does not
                // resume threads itself, so the next line must.
                initializeHomescreen(false, true);
                resumeThreads();
            }
            catch (Exception e)
            {
                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onPageSelected", e.getMessage(), 2, true, activityStatus);
            }
        }

    };

    public void surtic()
    {

    }

    /**
     * Runs on the main looper, so the list swap is seen by the pager on the UI thread. Both
     * outcomes rebuild the pager. On success the new list is shown; on failure the existing list
     * is shown again.
     */
    private final android.os.Handler handlerInitializeAdapter =
            new android.os.Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");

                        if (action == 0)
                        {
                            // Marks the list as fresh. initializeCacheHomescreenAdapter and
                            // initializeHomescreen compare cache and card timestamps against this
                            // value.
                            statusInitializeAdapter.setRefresh(System.currentTimeMillis());
                            // A new status clears loadMoreLocked and reloadRequired, so paging can
                            // start again from the freshly loaded list after a duplicate forced
                            // this reload.
                            statusLoadMoreAdapter = new ThreadLoadMoreStatus();
                        }
                        else if (action == 1)
                        {
                            new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenadapter", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                        }

                        initializeViewPager();
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenadapter", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Full list load on a worker thread. One retry after serverurl_sleep milliseconds; the outcome
     * is sent to handlerInitializeAdapter as action 0 or 1.
     */
    private final Runnable runnableInitializeAdapter =
            () ->
            {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try
                {
                    // loadMoreHomescreenAdapter refuses to start while this flag is set, so paging
                    // cannot append to a list that is being replaced.
                    statusInitializeAdapter.setRunning(true);

                    if (runInitializeHomescreenAdapter())
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        // An interrupt during this sleep throws InterruptedException, which lands
                        // in the catch below and still reports action 1.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (runInitializeHomescreenAdapter())
                        {
                            bundle.putInt("action", 0);
                        }
                        else
                        {
                            bundle.putInt("action", 1);
                        }
                    }

                    msg.setData(bundle);

                    handlerInitializeAdapter.sendMessage(msg);
                }
                catch (Exception e)
                {
                    // The catch sends the failure message itself, so the handler always gets a
                    // reply unless sending throws, and the pager is rebuilt either way.
                    bundle.putInt("action", 1);
                    msg.setData(bundle);
                    handlerInitializeAdapter.sendMessage(msg);

                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_initializehomescreenadapter", e.getMessage(), 1, false, activityStatus);
                }

                // Cleared outside the try so the flag drops on both paths, after the message is
                // already queued.
                statusInitializeAdapter.setRunning(false);
            };

    /**
     * Applies a load-more result on the main looper. Paging is locked first and reopened only when
     * a page was appended to a non-empty list. A failure leaves it locked until the next
     * loadMoreHomescreenAdapter call clears the lock without loading.
     */
    private final Handler handlerLoadMoreAdapter =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        statusLoadMoreAdapter.setLoadMoreLocked(true);

                        if (action == 0)
                        {
                            if (homescreens != null && !homescreens.isEmpty())
                            {
                                int homescreensizebefore = bundle.getInt("homescreensizebefore");

                                // A short page means the end of the list is near. Stamping refresh
                                // makes the time test in loadMoreHomescreenAdapter wait
                                // serverurl_refresh before trying again. With scrolllimit 20 and
                                // 40 cards before, 52 after gives 12 < 20 and is stamped; 60 after
                                // gives 20, not less, so no stamp and paging may continue at once.
                                if (homescreens.size() - homescreensizebefore < getResources().getInteger(R.integer.serverurl_scrolllimit))
                                {
                                    statusLoadMoreAdapter.getThreadStatus().setRefresh(System.currentTimeMillis());
                                }

                                statusLoadMoreAdapter.setLoadMoreLocked(false);
                            }
                        }
                        else if (action == 1)
                        {
                            // A duplicate card means the server list shifted. Both list threads
                            // are stopped and a full reload replaces the list, whose handler then
                            // resets the load-more status.
                            if (statusLoadMoreAdapter.isReloadRequired())
                            {
                                ThreadUtility.interruptThread(HomescreenFullscreenActivity.this, threadInitializeAdapter, handlerInitializeAdapter, statusInitializeAdapter);
                                ThreadUtility.interruptThread(HomescreenFullscreenActivity.this, threadLoadMoreAdapter, handlerLoadMoreAdapter, statusLoadMoreAdapter.getThreadStatus());
                                threadInitializeAdapter = new Thread(runnableInitializeAdapter);
                                threadInitializeAdapter.start();
                            }
                            else
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_loadmorehomescreenadapter", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                            }
                        }

                        // The pager is rebuilt in every case. initializeViewPager re-selects the
                        // current card by id, so appending pages does not move the user.
                        initializeViewPager();
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_loadmorehomescreenadapter", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Fetches the next page on a worker thread. No message is sent when homescreens is null, so in
     * that case the handler never runs.
     */
    private final Runnable runnableLoadMoreAdapter =
            new Runnable()
            {

                @Override
                public void run()
                {
                    Bundle bundle = new Bundle();
                    Message msg = Message.obtain();

                    try
                    {
                        statusLoadMoreAdapter.getThreadStatus().setRunning(true);

                        if (homescreens != null)
                        {
                            // The size before the request is passed on so the handler can work out
                            // how many cards this page added.
                            int homescreensizebefore = homescreens.size();

                            if (runLoadMoreHomescreenAdapter())
                            {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homescreensizebefore);
                            }
                            else if (!statusLoadMoreAdapter.isReloadRequired())
                            {
                                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                                if (runLoadMoreHomescreenAdapter())
                                {
                                    bundle.putInt("action", 0);
                                    bundle.putInt("homescreensizebefore", homescreensizebefore);
                                }
                                else
                                {
                                    bundle.putInt("action", 1);
                                }
                            }
                            else
                            {
                                bundle.putInt("action", 1);
                            }

                            msg.setData(bundle);

                            handlerLoadMoreAdapter.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        bundle.putInt("action", 1);
                        msg.setData(bundle);
                        handlerLoadMoreAdapter.sendMessage(msg);

                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_loadmorehomescreenadapter", e.getMessage(), 1, false, activityStatus);
                    }

                    // Cleared outside the try so a failed or interrupted page still frees the next
                    // load-more.
                    statusLoadMoreAdapter.getThreadStatus().setRunning(false);
                }

            };

    /**
     * Applies a wallpaper fetch only if the same card is still shown. The wallpaper button is
     * redrawn on both outcomes, and failures are not reported. A result for an older card triggers
     * resumeThreads to load data for the current card instead.
     */
    private final Handler handlerInitializeWallpaper =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                // Stamping on success keeps resumeThreads from refetching the
                                // wallpaper until serverurl_refresh passes or a newer edit,
                                // wallpaper or user refresh time appears.
                                statusInitializeWallpaper.setRefresh(System.currentTimeMillis());
                            }

                            initializeHomescreenWallpaperLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenwallpaper", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * The view counter changes nothing on screen, so only failures are reported. No refresh is
     * stamped; isUserView on the card is what prevents a second send.
     */
    private final Handler handlerUpdateViews =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_updatehomescreenviews", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                            }
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_updatehomescreenviews", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Favorite state check. Success stamps its status, failure is reported, and the star is
     * redrawn from homescreen.isUserFavorite() either way.
     */
    private final Handler handlerInitializeUserFavorite =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserFavorite.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenuserfavorite", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                            }

                            initializeHomescreenUserFavoriteLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenuserfavorite", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Insert success stamps statusInitializeUserFavorite, not the insert status, so resumeThreads
     * does not re-check a state that was just written. Redrawing from isUserFavorite() afterwards
     * undoes the star set on tap if the insert failed, since the run method changes the flag only
     * on success.
     */
    private final Handler handlerInsertUserFavorite =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserFavorite.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_inserthomescreenuserfavorite", getResources().getString(R.string.handler_error), 2, true, activityStatus);
                            }

                            initializeHomescreenUserFavoriteLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_inserthomescreenuserfavorite", e.getMessage(), 2, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Same as the insert handler. A failed removal redraws the selected star, because
     * isUserFavorite() is still true.
     */
    private final Handler handlerRemoveUserFavorite =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserFavorite.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_removehomescreenuserfavorite", getResources().getString(R.string.handler_error), 2, true, activityStatus);
                            }

                            initializeHomescreenUserFavoriteLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_removehomescreenuserfavorite", e.getMessage(), 2, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Like state check. It follows the favorite check handler but redraws the like icon.
     */
    private final Handler handlerInitializeUserLike =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserLike.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenuserlike", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                            }

                            initializeHomescreenUserLikeLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenuserlike", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * A successful like changes both the user's like flag and the card's like count, so both
     * statuses are stamped to hold back the two refetches in resumeThreads. The icon redraw
     * reverts the tap-time icon on failure.
     */
    private final Handler handlerInsertUserLike =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserLike.setRefresh(System.currentTimeMillis());
                                statusInitializeLikes.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_inserthomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, activityStatus);
                            }

                            initializeHomescreenUserLikeLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_inserthomescreenuserlike", e.getMessage(), 2, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * A removed like likewise changes both the flag and the count. On failure isUserLike() is
     * still true, so the selected like icon returns.
     */
    private final Handler handlerRemoveUserLike =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeUserLike.setRefresh(System.currentTimeMillis());
                                statusInitializeLikes.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_removehomescreenuserlike", getResources().getString(R.string.handler_error), 2, true, activityStatus);
                            }

                            initializeHomescreenUserLikeLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_removehomescreenuserlike", e.getMessage(), 2, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Total like count. Only the like icon is redrawn here; the count itself is stored on the card
     * by runInitializeHomescreenLikes.
     */
    private final Handler handlerInitializeLikes =
            new Handler(Looper.getMainLooper())
            {

                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        Bundle bundle = msg.getData();

                        int action = bundle.getInt("action");
                        String id = bundle.getString("id");

                        if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(id))
                        {
                            if (action == 0)
                            {
                                statusInitializeLikes.setRefresh(System.currentTimeMillis());
                            }
                            else if (action == 1)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenlikes", getResources().getString(R.string.handler_error), 1, true, activityStatus);
                            }

                            initializeHomescreenUserLikeLayout();
                        }
                        else
                        {
                            resumeThreads();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handler_initializehomescreenlikes", e.getMessage(), 1, true, activityStatus);
                    }

                    super.handleMessage(msg);
                }

            };

    /**
     * Builds helpers, views and statuses, then calls checkIntent. The order matters: checkIntent
     * uses the utilities, signIn, the views and statusInitializeAdapter, and lastSignInId must be
     * set before any resume compares against it. adCounter is built after checkIntent because only
     * ad loading and callbacks, which run later, read it.
     */
    private void initializeVar()
    {
        try
        {
            premium = new PremiumStatus(this);
            signIn = new SignIn(this);
            serverConnection = new RequestService(this);
            homescreenUtility = new HomescreenUtility(this);
            requestParametersUtility = new AnalyticsHelper(this);
            wallpaperUtility = new WallpaperUtility(this);
            userUtility = new UserUtility(this, signIn);
            activityComponent = new ActivityComponent(this);
            interstitialRewardedPrimary = new AdsManager(this);
            interstitialRewardedSecondary = new AdsManager(this);
            activityStatus = 0;
            enterTransitionStarted = false;

            transitionHandler = new Handler(Looper.getMainLooper());

            setSupportActionBar(findViewById(R.id.toolbar_fullscreenhomescreen));
            setTitle("");

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            viewPager = findViewById(R.id.viewpager_fullscreenhomescreen);
            relativeLayout = findViewById(R.id.relativelayout_fullscreenhomescreen);
            buttonLauncher = findViewById(R.id.imageviewlauncher_fullscreenhomescreen);
            buttonIcon = findViewById(R.id.imageviewicon_fullscreenhomescreen);
            buttonWidget = findViewById(R.id.imageviewwidget_fullscreenhomescreen);
            buttonWallpaper = findViewById(R.id.imageviewwallpaper_fullscreenhomescreen);
            buttonFavorite = findViewById(R.id.imageviewfavorite_fullscreenhomescreen);
            buttonLike = findViewById(R.id.imageviewlike_fullscreenhomescreen);

            // -1 means no restored position, so the first initializeHomescreen keeps the card from
            // the intent.
            savedViewPagerItem = -1;

            threadInitializeAdapter = null;
            statusInitializeAdapter = new ThreadStatus();
            threadLoadMoreAdapter = null;
            statusLoadMoreAdapter = new ThreadLoadMoreStatus();

            // Taken before checkIntent so the first resumeThreads sees no account change and does
            // not reinitialize the card.
            setLastSignInId();

            homescreenRefresh = new HomescreenRefresh(this);
            rewardState = new InterstitialRewardedCounter(this);
            homescreenAdCounter = new HomescreenCounter(this);

            userRefresh = new UserRefresh(this);
            wallpaperRefresh = new WallpaperRefresh(this);

            checkIntent();

            adCounter = new AdCounter(this);

            new ScreenAnalytics(this).logScreen("HomescreenFullscreenActivity");
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_var", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Wires the back action, pager listeners, buttons and ad callbacks. It runs after
     * initializeVar, so every view and helper it touches already exists.
     */
    private void initializeClick()
    {
        try
        {
            // start the postponed enter transition anyway if nothing started it within 5 seconds
            transitionHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Pairs with postponeEnterTransition in onCreate. Without this fallback a
                        // missing image load could leave the transition postponed.
                        if (!enterTransitionStarted)
                        {
                            startPostponedEnterTransition();
                            enterTransitionStarted = true;
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "run", e.getMessage(), 0, true, activityStatus);
                    }
                }

            }, 5000);

            // Back goes through finishSetResult so the caller receives the updated card.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        finishSetResult();
                    }
                    catch (Exception e)
                    {
                        new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityStatus);
                    }
                }

            });

            viewPager.registerOnPageChangeCallback(viewPagerCallback);
            viewPager.registerOnPageChangeCallback(rewardedVideoPageListener);

            // Each URL button checks the same non-empty URL test that initializeHomescreenLayout
            // uses for visibility, then stores its action code so executeClick knows the target
            // after any ad.
            buttonLauncher.setOnClickListener(view ->
            {
                try
                {
                    if (homescreenUtility.isValid(homescreen) && homescreen.getLauncherUrl() != null && !homescreen.getLauncherUrl().isEmpty())
                    {
                        clickAction = 2;
                        initializeExecuteClick();
                    }
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            buttonIcon.setOnClickListener(view ->
            {
                try
                {
                    if (homescreenUtility.isValid(homescreen) && homescreen.getIconUrl() != null && !homescreen.getIconUrl().isEmpty())
                    {
                        clickAction = 4;
                        initializeExecuteClick();
                    }
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            buttonWidget.setOnClickListener(view ->
            {
                try
                {
                    if (homescreenUtility.isValid(homescreen) && homescreen.getWidgetUrl() != null && !homescreen.getWidgetUrl().isEmpty())
                    {
                        clickAction = 3;
                        initializeExecuteClick();
                    }
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            // Acts when there is either a valid wallpaper object or a wallpaper URL on the card.
            // executeClick prefers the wallpaper card screen and falls back to the URL.
            buttonWallpaper.setOnClickListener(view ->
            {
                try
                {
                    if (!wallpaperUtility.isValid(wallpaper) && (!homescreenUtility.isValid(homescreen) || homescreen.getWallpaperUrl() == null || homescreen.getWallpaperUrl().isEmpty()))
                    {
                        return;
                    }

                    clickAction = 1;
                    initializeExecuteClick();
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            // Favorite and like taps skip the ad gate and go to the toggle methods, which handle
            // sign-in, limits and busy threads.
            buttonFavorite.setOnClickListener(view ->
            {
                try
                {
                    initializeInsertRemoveHomescreenUserFavorite();
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            buttonLike.setOnClickListener(view ->
            {
                try
                {
                    initializeInsertRemoveHomescreenUserLike();
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                }
            });

            // After the gating ad completes, both ads are destroyed and reloaded, the show is
            // recorded, the URL counter is reset, and executeClick opens the target stored in
            // clickAction.
            interstitialRewardedPrimary.setCallback(() ->
            {
                try
                {
                    interstitialRewardedPrimary.destroyInterstitialRewarded();
                    interstitialRewardedSecondary.destroyInterstitialRewarded();

                    rewardState.recordShow();

                    homescreenAdCounter.reset();

                    interstitialRewardedPrimary.loadInterstitialRewarded();
                    interstitialRewardedSecondary.loadInterstitialRewarded();

                    executeClick();
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "success", e.getMessage(), 2, true, activityStatus);
                }
            });

            // The secondary ad resets adCounter instead of the URL counter and opens nothing.
            interstitialRewardedSecondary.setCallback(() ->
            {
                try
                {
                    interstitialRewardedPrimary.destroyInterstitialRewarded();
                    interstitialRewardedSecondary.destroyInterstitialRewarded();

                    rewardState.recordShow();

                    adCounter.resetCount();

                    interstitialRewardedPrimary.loadInterstitialRewarded();
                    interstitialRewardedSecondary.loadInterstitialRewarded();
                }
                catch (Exception e)
                {
                    new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "success", e.getMessage(), 2, true, activityStatus);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_click", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Accepts the card only when the extras carry an "id". If no valid card results, the activity
     * finishes through finishSetResult.
     */
    private void checkIntent()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.getString("id") != null)
            {
                homescreen = homescreenUtility.fromBundle(bundle);

                statusHomescreen = new ThreadStatus();
                // The caller's refresh time is the baseline. A cached card copy is used only if it
                // is newer.
                statusHomescreen.setRefresh(bundle.getLong("refresh"));

                requestParameters = requestParametersUtility.fromBundle(bundle);
            }

            if (homescreenUtility.isValid(homescreen))
            {
                // The list is seeded with the one card so the pager can show it at once. A newer
                // cached list for the same request may replace it on the next line.
                homescreens = new ArrayList();
                homescreens.add(homescreen);

                initializeCacheHomescreenAdapter();

                // Selects the position of the intent's card by id, which matters when the cached
                // list replaced the seed list.
                initializeViewPager();

                // refresh=false keeps the card from the intent rather than reading one back from
                // the pager.
                initializeHomescreen(false, false);
            }
            else
            {
                finishSetResult();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "check_intent", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Makes the homescreen field the current card and rebuilds all per-card state. reset
     * interrupts per-card threads first and resumes loads at the end. refresh takes the card from
     * the pager, preferring a restored position once. With reset=false, the caller must start the
     * loads.
     */
    final void initializeHomescreen(boolean reset, boolean refresh)
    {
        try
        {
            if (reset)
            {
                // destroyThreads(false) leaves the list-load threads running, so a page change
                // does not cancel paging.
                destroyThreads(false);
            }

            if (refresh)
            {
                if (savedViewPagerItem != -1)
                {
                    homescreen = getHomescreen(savedViewPagerItem);
                    savedViewPagerItem = -1;
                }
                else
                {
                    homescreen = getHomescreen(viewPager.getCurrentItem());
                }
            }

            if (homescreenUtility.isValid(homescreen))
            {
                // Buttons are drawn from the card's current flags first. The cache readers below
                // redraw them if they find newer data.
                initializeHomescreenLayout();
                initializeHomescreenUserFavoriteLayout();
                initializeHomescreenUserLikeLayout();

                // The card cache is keyed by card id and account, so it is rebuilt for every card
                // change.
                homescreenCache = new HomescreenCardCache(this, homescreen.getId(), signIn);
                statusHomescreen = new ThreadStatus();
                // The card's baseline is the list's refresh time, so a cached card copy wins only
                // if it is newer than the list entry it came from.
                statusHomescreen.setRefresh(statusInitializeAdapter.getRefresh());
                // Fresh statuses have no refresh time, so any cached entry for the new card counts
                // as newer and every loader is seen as stale by the next resumeThreads.
                wallpaperCache = null;
                wallpaper = null;
                threadInitializeWallpaper = null;
                statusInitializeWallpaper = new ThreadStatus();
                threadInitializeUserFavorite = null;
                statusInitializeUserFavorite = new ThreadStatus();
                threadInsertRemoveUserFavorite = null;
                statusInsertRemoveUserFavorite = new ThreadStatus();
                threadInitializeUserLike = null;
                statusInitializeUserLike = new ThreadStatus();
                threadInsertRemoveUserLike = null;
                statusInsertRemoveUserLike = new ThreadStatus();
                threadInitializeLikes = null;
                statusInitializeLikes = new ThreadStatus();
                threadUpdateViews = null;
                statusUpdateViews = new ThreadStatus();
                clickAction = 0;

                // The card cache is read first because it may refresh the card's fields, including
                // the wallpaper id that initializeHomescreenWallpaperVars reads next.
                initializeCacheHomescreen();
                initializeHomescreenWallpaperVars();
                initializeCacheHomescreenUserView();
                initializeCacheHomescreenUserFavorite();
                initializeCacheInsertRemoveHomescreenUserFavorite();
                initializeCacheHomescreenUserLike();
                initializeCacheInsertRemoveHomescreenUserLike();
                initializeCacheHomescreenLikes();

                relativeLayout.setBackgroundColor(homescreen.getColorPalette());

                // Runs after the user-view cache has been read, so a recent cached view stops a
                // second report.
                updateHomescreenViews();
            }

            if (reset)
            {
                // With reset, this call restarts the loads for the new card, since the interrupted
                // ones are gone.
                resumeThreads();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreen", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Shows each link button only when its URL is non-empty. The wallpaper button follows its own
     * rule in initializeHomescreenWallpaperLayout.
     */
    private void initializeHomescreenLayout()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                if (homescreen.getLauncherUrl() != null && !homescreen.getLauncherUrl().isEmpty())
                {
                    buttonLauncher.setVisibility(View.VISIBLE);
                }
                else
                {
                    buttonLauncher.setVisibility(View.GONE);
                }

                if (homescreen.getIconUrl() != null && !homescreen.getIconUrl().isEmpty())
                {
                    buttonIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    buttonIcon.setVisibility(View.GONE);
                }

                if (homescreen.getWidgetUrl() != null && !homescreen.getWidgetUrl().isEmpty())
                {
                    buttonWidget.setVisibility(View.VISIBLE);
                }
                else
                {
                    buttonWidget.setVisibility(View.GONE);
                }

                initializeHomescreenWallpaperLayout();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenlayout", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Star icon from the card's favorite flag. With no valid card it shows the unselected star.
     */
    private void initializeHomescreenUserFavoriteLayout()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.isUserFavorite())
            {
                buttonFavorite.setImageResource(R.drawable.favorite_select);
            }
            else
            {
                buttonFavorite.setImageResource(R.drawable.favorite);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenuserfavoritelayout", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * The like icon follows homescreen.isUserLike(), the user-like flag, as the favorite icon
     * follows the user-favorite flag. With no valid homescreen it shows the unselected icon.
     */
    private void initializeHomescreenUserLikeLayout()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.isUserLike())
            {
                buttonLike.setImageResource(R.drawable.likes_select);
            }
            else
            {
                buttonLike.setImageResource(R.drawable.likes);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenuserlikelayout", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Reports a view once per approved card that this user has not viewed yet. A running report is
     * not restarted, and success sets isUserView so later calls skip it.
     */
    private void updateHomescreenViews()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.isApproved() && !homescreen.isUserView() && !statusUpdateViews.isRunning())
            {
                ThreadUtility.interruptThread(this, threadUpdateViews, handlerUpdateViews, statusUpdateViews);
                threadUpdateViews = new Thread(runnableUpdateHomescreenViews(homescreen.getId()));
                threadUpdateViews.start();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_homescreenviews", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Reuses the stored list for this request when it is newer than the current list. The refresh
     * time is adopted only if parsing succeeds. At startup the status refresh holds no time yet,
     * so any stored list is used.
     */
    private void initializeCacheHomescreenAdapter()
    {
        try
        {
            TimestampedPreferences cachefile = new TimestampedPreferences(this, requestParameters.getCacheFile());

            String cachedhomescreens = cachefile.getString(requestParameters.getCacheKey());
            long cachedhomescreensrefresh = cachefile.getTimestamp(requestParameters.getCacheKey());

            if (cachedhomescreens != null && !cachedhomescreens.isEmpty() && cachedhomescreensrefresh > statusInitializeAdapter.getRefresh())
            {
                if (initializeHomescreenAdapterJsonArray(cachedhomescreens))
                {
                    statusInitializeAdapter.setRefresh(cachedhomescreensrefresh);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenadapter", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * A cached "viewed" entry counts only while younger than views_refresh milliseconds. With
     * views_refresh 1000 and now 5000, an entry stamped 4500 sets the flag and one stamped 3900 is
     * ignored, so the view is reported again.
     */
    private void initializeCacheHomescreenUserView()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cacheduserviewhomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));
                    long cacheduserviewhomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key));

                    if (cacheduserviewhomescreen != null && !cacheduserviewhomescreen.isEmpty() && cacheduserviewhomescreenrefresh > (System.currentTimeMillis() - getResources().getInteger(R.integer.views_refresh)))
                    {
                        initializeHomescreenUserViewInt(cacheduserviewhomescreen, homescreen.getId());
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The stored toggle count is the number compared with favoritelike_limit. It is used only
     * within insertremove_refresh milliseconds of being written; an older entry is ignored and the
     * card keeps the count it already holds.
     */
    private void initializeCacheInsertRemoveHomescreenUserFavorite()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedcountinsertremoveuserfavoritehomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));
                    long cachedcountinsertremoveuserfavoritehomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key));

                    if (cachedcountinsertremoveuserfavoritehomescreen != null && !cachedcountinsertremoveuserfavoritehomescreen.isEmpty() &&
                            cachedcountinsertremoveuserfavoritehomescreenrefresh > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)))
                    {
                        initializeInsertRemoveHomescreenUserFavoriteInt(cachedcountinsertremoveuserfavoritehomescreen, homescreen.getId());
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Same time window as the favorite count. Like and favorite toggles are counted and limited
     * separately.
     */
    private void initializeCacheInsertRemoveHomescreenUserLike()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedcountinsertremoveuserlikehomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));
                    long cachedcountinsertremoveuserlikehomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key));

                    if (cachedcountinsertremoveuserlikehomescreen != null && !cachedcountinsertremoveuserlikehomescreen.isEmpty() &&
                            cachedcountinsertremoveuserlikehomescreenrefresh > (System.currentTimeMillis() - getResources().getInteger(R.integer.insertremove_refresh)))
                    {
                        initializeInsertRemoveHomescreenUserLikeInt(cachedcountinsertremoveuserlikehomescreen, homescreen.getId());
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Cached total likes. The stored refresh time is adopted only when the value passes the
     * success-code check and parses.
     */
    private void initializeCacheHomescreenLikes()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedcountlikeshomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));
                    long cachedcountlikeshomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key));

                    if (cachedcountlikeshomescreen != null && !cachedcountlikeshomescreen.isEmpty() && cachedcountlikeshomescreenrefresh > statusInitializeLikes.getRefresh())
                    {
                        if (initializeHomescreenLikesInt(cachedcountlikeshomescreen, homescreen.getId()))
                        {
                            statusInitializeLikes.setRefresh(cachedcountlikeshomescreenrefresh);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The star is redrawn even if the cached value fails the success-code check. The refresh time
     * moves only on a valid value, so resumeThreads still treats the state as stale.
     */
    private void initializeCacheHomescreenUserFavorite()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedisuserfavoritehomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                    long cachedisuserfavoritehomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));

                    if (cachedisuserfavoritehomescreen != null && !cachedisuserfavoritehomescreen.isEmpty() && cachedisuserfavoritehomescreenrefresh > statusInitializeUserFavorite.getRefresh())
                    {
                        if (initializeHomescreenUserFavoriteInt(cachedisuserfavoritehomescreen, homescreen.getId()))
                        {
                            statusInitializeUserFavorite.setRefresh(cachedisuserfavoritehomescreenrefresh);
                        }

                        initializeHomescreenUserFavoriteLayout();
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Mirrors the favorite cache reader for the like flag and like icon.
     */
    private void initializeCacheHomescreenUserLike()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedisuserlikehomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                    long cachedisuserlikehomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));

                    if (cachedisuserlikehomescreen != null && !cachedisuserlikehomescreen.isEmpty() && cachedisuserlikehomescreenrefresh > statusInitializeUserLike.getRefresh())
                    {
                        if (initializeHomescreenUserLikeInt(cachedisuserlikehomescreen, homescreen.getId()))
                        {
                            statusInitializeUserLike.setRefresh(cachedisuserlikehomescreenrefresh);
                        }

                        initializeHomescreenUserLikeLayout();
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Replaces the whole list with cards parsed from a JSON array. Returns false for a null or
     * empty string and on any parse error. An array with no elements still returns true and leaves
     * an empty list, which initializeViewPager then skips.
     */
    private boolean initializeHomescreenAdapterJsonArray(String adapterhomescreensarray)
    {
        try
        {
            if (adapterhomescreensarray != null && !adapterhomescreensarray.isEmpty())
            {
                JSONArray json = new JSONArray(adapterhomescreensarray);

                homescreens = new ArrayList();

                for (int j = 0; j < json.length(); j++)
                {
                    JSONObject jsonobject = json.getJSONObject(j);

                    HomescreenCard2 homescreenitem = homescreenUtility.fromJson(jsonobject, null);

                    homescreens.add(homescreenitem);
                }

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenadapterjsonarray", e.getMessage(), 1, true, activityStatus);
        }

        return false;
    }

    /**
     * Only the first element is used, and fromJson is given the existing card to fill in. An empty
     * array throws on index 0, and that is reported as false.
     */
    private boolean initializeHomescreenJsonArray(String homescreenjsonarray)
    {
        try
        {
            if (homescreenjsonarray != null && !homescreenjsonarray.isEmpty())
            {
                JSONArray json = new JSONArray(homescreenjsonarray);

                JSONObject jsonobject = json.getJSONObject(0);

                homescreen = homescreenUtility.fromJson(jsonobject, homescreen);

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * No validity check here: it relies on initializeHomescreen having just built homescreenCache
     * and statusHomescreen for a valid card.
     */
    private void initializeCacheHomescreen()
    {
        try
        {
            TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

            if (cachefile != null)
            {
                String cachedhomescreen = cachefile.getString(getResources().getString(R.string.sharedpreferences_homescreencard_key));
                long cachedhomescreenrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencard_key));

                // The card is updated only when the cached copy is newer than statusHomescreen,
                // and the timestamp moves only after a successful parse.
                if (cachedhomescreen != null && !cachedhomescreen.isEmpty() && cachedhomescreenrefresh > statusHomescreen.getRefresh() && initializeHomescreenJsonArray(cachedhomescreen))
                {
                    statusHomescreen.setRefresh(cachedhomescreenrefresh);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreen", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * A wallpaper object exists only when the card names a wallpaper id. Otherwise wallpaper stays
     * null and only the card's wallpaper URL can enable the button.
     */
    private void initializeHomescreenWallpaperVars()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getWallpaperId() != null && !homescreen.getWallpaperId().isEmpty())
            {
                wallpaperCache = new WallpaperCardCache(this, homescreen.getWallpaperId(), signIn);
                wallpaper = new Wallpaper(this);
                wallpaper.setId(homescreen.getWallpaperId());

                initializeCacheHomescreenWallpaper();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenwallpapervars", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Visible when a valid wallpaper object exists or the card has a wallpaper URL, which is the
     * same test the wallpaper click handler applies.
     */
    private void initializeHomescreenWallpaperLayout()
    {
        try
        {
            if (wallpaperUtility.isValid(wallpaper) || (homescreenUtility.isValid(homescreen) && homescreen.getWallpaperUrl() != null && !homescreen.getWallpaperUrl().isEmpty()))
            {
                buttonWallpaper.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonWallpaper.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenwallpaperlayout", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * wallpaperCache is non-null here because the only caller creates it just before calling.
     */
    private void initializeCacheHomescreenWallpaper()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                TimestampedPreferences cachefile = wallpaperCache.getCardPrefs();

                if (cachefile != null)
                {
                    String cachedwallpaper = cachefile.getString(getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                    long cachedwallpaperrefresh = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                    if (cachedwallpaper != null && !cachedwallpaper.isEmpty() && cachedwallpaperrefresh > statusInitializeWallpaper.getRefresh())
                    {
                        if (initializeHomescreenWallpaperJsonArray(cachedwallpaper, homescreen.getId()))
                        {
                            statusInitializeWallpaper.setRefresh(cachedwallpaperrefresh);
                        }

                        initializeHomescreenWallpaperLayout();
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_cachehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Parses only the first array element into the existing wallpaper, and only while the card
     * with the given id is still current.
     */
    private boolean initializeHomescreenWallpaperJsonArray(String wallpaperjsonarray, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && wallpaperjsonarray != null && !wallpaperjsonarray.isEmpty())
            {
                JSONArray json = new JSONArray(wallpaperjsonarray);

                JSONObject jsonobject = json.getJSONObject(0);

                wallpaper = wallpaperUtility.fromJson(jsonobject, wallpaper);

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenwallpaperjsonarray", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Toggles the favorite. Signed-out users go to sign-in. Approved cards are limited to
     * favoritelike_limit toggles unless the account has unlimited actions, and a running toggle
     * blocks a new one. Toasts appear only while the screen is active. With a limit of 10, a count
     * of 10 shows the too-many-actions toast.
     */
    private void initializeInsertRemoveHomescreenUserFavorite()
    {
        try
        {
            if (signIn.isSignedIn())
            {
                if (homescreenUtility.isValid(homescreen) && homescreen.isApproved())
                {
                    if (homescreen.getInsertRemoveFavorite() >= getResources().getInteger(R.integer.favoritelike_limit) && !signIn.hasUnlimitedActions())
                    {
                        if (ActivityStatusUtility.isActive(activityStatus))
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                    else if (!statusInsertRemoveUserFavorite.isRunning())
                    {
                        ThreadUtility.interruptThreadMultipleHandlers(this, threadInsertRemoveUserFavorite, new ArrayList(Arrays.asList(handlerInsertUserFavorite, handlerRemoveUserFavorite)), statusInsertRemoveUserFavorite);

                        // The star flips at once, before the request. The handler redraws from
                        // isUserFavorite() afterwards, which confirms it on success and reverts it
                        // on failure.
                        if (homescreen.isUserFavorite())
                        {
                            buttonFavorite.setImageResource(R.drawable.favorite);
                            threadInsertRemoveUserFavorite = new Thread(runnableRemoveHomescreenUserFavorite(homescreen.getId()));
                        }
                        else
                        {
                            buttonFavorite.setImageResource(R.drawable.favorite_select);
                            threadInsertRemoveUserFavorite = new Thread(runnableInsertHomescreenUserFavorite(homescreen.getId()));
                        }

                        threadInsertRemoveUserFavorite.start();
                    }
                    else if (ActivityStatusUtility.isActive(activityStatus))
                    {
                        Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_insertremovehomescreenuserfavorite", e.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Like toggle with the same rules as the favorite toggle, using the like toggle count and the
     * like icon.
     */
    private void initializeInsertRemoveHomescreenUserLike()
    {
        try
        {
            if (signIn.isSignedIn())
            {
                if (homescreenUtility.isValid(homescreen) && homescreen.isApproved())
                {
                    if (homescreen.getInsertRemoveLike() >= getResources().getInteger(R.integer.favoritelike_limit) && !signIn.hasUnlimitedActions())
                    {
                        if (ActivityStatusUtility.isActive(activityStatus))
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                    else if (!statusInsertRemoveUserLike.isRunning())
                    {
                        ThreadUtility.interruptThreadMultipleHandlers(this, threadInsertRemoveUserLike, new ArrayList(Arrays.asList(handlerInsertUserLike, handlerRemoveUserLike)), statusInsertRemoveUserLike);

                        if (homescreen.isUserLike())
                        {
                            buttonLike.setImageResource(R.drawable.likes);
                            threadInsertRemoveUserLike = new Thread(runnableRemoveHomescreenUserLike(homescreen.getId()));
                        }
                        else
                        {
                            buttonLike.setImageResource(R.drawable.likes_select);
                            threadInsertRemoveUserLike = new Thread(runnableInsertHomescreenUserLike(homescreen.getId()));
                        }

                        threadInsertRemoveUserLike.start();
                    }
                    else if (ActivityStatusUtility.isActive(activityStatus))
                    {
                        Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_insertremovehomescreenuserlike", e.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Applies a cached toggle count to the card only while it is still current. A value that is
     * not a number throws NumberFormatException, which is caught and reported, leaving the count
     * unchanged.
     */
    private void initializeInsertRemoveHomescreenUserFavoriteInt(String countinsertremoveuserfavoriteadapterhomescreen, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && countinsertremoveuserfavoriteadapterhomescreen != null && !countinsertremoveuserfavoriteadapterhomescreen.isEmpty())
            {
                homescreen.setInsertRemoveFavorite(Integer.parseInt(countinsertremoveuserfavoriteadapterhomescreen));
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_insertremovehomescreenuserfavoriteint", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void initializeInsertRemoveHomescreenUserLikeInt(String countinsertremoveuserlikeadapterhomescreen, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && countinsertremoveuserlikeadapterhomescreen != null && !countinsertremoveuserlikeadapterhomescreen.isEmpty())
            {
                homescreen.setInsertRemoveLike(Integer.parseInt(countinsertremoveuserlikeadapterhomescreen));
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_insertremovehomescreenuserlikeint", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The raw response must pass isSuccessCode before it is parsed as the favorite value, so an
     * error reply does not overwrite the flag.
     */
    private boolean initializeHomescreenUserFavoriteInt(String favoritehomescreenadapter, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && favoritehomescreenadapter != null && !favoritehomescreenadapter.isEmpty() && serverConnection.isSuccessCode(favoritehomescreenadapter))
            {
                homescreen.setUserFavorite(Integer.parseInt(favoritehomescreenadapter));

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenuserfavoriteint", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    private boolean initializeHomescreenUserLikeInt(String likehomescreenadapter, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && likehomescreenadapter != null && !likehomescreenadapter.isEmpty() && serverConnection.isSuccessCode(likehomescreenadapter))
            {
                homescreen.setUserLike(Integer.parseInt(likehomescreenadapter));

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenuserlikeint", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Any parsed value above booleantype_false counts as viewed. The value written by
     * updateCacheHomescreenUserView is booleantype_true.
     */
    private void initializeHomescreenUserViewInt(String userviewadapterhomescreen, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && userviewadapterhomescreen != null && !userviewadapterhomescreen.isEmpty())
            {
                homescreen.setUserView((Integer.parseInt(userviewadapterhomescreen) > getResources().getInteger(R.integer.booleantype_false)));
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenuserviewint", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Stores the server's total like count on the card. The result tells the cache reader and the
     * run method whether to adopt timestamps and write the cache.
     */
    private boolean initializeHomescreenLikesInt(String likehomescreenlikesadapter, String lasthomescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(lasthomescreenid) && likehomescreenlikesadapter != null && !likehomescreenlikesadapter.isEmpty() && serverConnection.isSuccessCode(likehomescreenlikesadapter))
            {
                homescreen.setLikeCount(Integer.parseInt(likehomescreenlikesadapter));

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_homescreenlikesint", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * After load-more the server reply holds only the new page, so the whole list is serialized
     * and stored instead. The next full or cached load then sees every card paged so far.
     */
    private void updateCacheHomescreenAdapter()
    {
        try
        {
            if (homescreens != null)
            {
                JSONArray homescreenjsonarray = new JSONArray();

                for (int i = 0; i < homescreens.size(); i++)
                {
                    HomescreenCard2 homescreenitem = (HomescreenCard2) homescreens.get(i);

                    JSONObject homescreenjsonobject = homescreenUtility.toJson(homescreenitem);
                    homescreenjsonarray.put(homescreenjsonobject);
                }

                TimestampedPreferences cachefileadapter = new TimestampedPreferences(this, requestParameters.getCacheFile());

                cachefileadapter.putString(requestParameters.getCacheKey(), homescreenjsonarray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenadapter", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Used after a full load, where the raw reply already is the whole list, so it is stored
     * without being parsed again.
     */
    private void saveCacheHomescreenAdapter(String homescreenadapter)
    {
        try
        {
            if (homescreenadapter != null && !homescreenadapter.isEmpty())
            {
                new TimestampedPreferences(this, requestParameters.getCacheFile()).putString(requestParameters.getCacheKey(), homescreenadapter);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenadapter", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Writes the count changed locally by a like or unlike. saveCacheHomescreenLikes stores the
     * raw server count instead.
     */
    private void updateCacheHomescreenLikes(String currentlikehomescreenadapter)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentlikehomescreenadapter))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key), String.valueOf(homescreen.getLikeCount()));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void saveCacheHomescreenLikes(String homescreenlikesadapter, String currenthomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreen) && homescreenlikesadapter != null && !homescreenlikesadapter.isEmpty())
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencardlikes_key), homescreenlikesadapter);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Stores a one-element array holding the signed-in user under the single-like key. Callers do
     * this only when the like count is exactly 1, where that user is the only liker.
     */
    private void updateCacheHomescreenLikeSingle(String currenthomescreensingle)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreensingle))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    User signedinuser = userUtility.getSignedInUser();

                    JSONArray homescreensinglejsonarray = new JSONArray();
                    homescreensinglejsonarray.put(userUtility.toJson(signedinuser));

                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencardlikesingle_key), homescreensinglejsonarray.toString());
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenlikesingle", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Stores the favorite value the card now holds after a toggle, in the same key the favorite
     * cache reader parses.
     */
    private void updateCacheHomescreenUserFavorite(String currentuserfavoritehomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentuserfavoritehomescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key), String.valueOf(homescreen.getUserFavoriteValue()));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void saveCacheHomescreenUserFavorite(String homescreenuserfavoriteadapter, String currenthomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreen) && homescreenuserfavoriteadapter != null && !homescreenuserfavoriteadapter.isEmpty())
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key), homescreenuserfavoriteadapter);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCacheHomescreenUserLike(String currentuserlikehomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentuserlikehomescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), String.valueOf(homescreen.getUserLikeValue()));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void saveCacheHomescreenUserLike(String homescreenuserlikeadapter, String currenthomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreen) && homescreenuserlikeadapter != null && !homescreenuserlikeadapter.isEmpty())
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), homescreenuserlikeadapter);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Marks the card viewed with booleantype_true. The user-view cache reader accepts it for
     * views_refresh milliseconds.
     */
    private void updateCacheHomescreenUserView(String currenthomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreen))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencarduserview_key), String.valueOf(getResources().getInteger(R.integer.booleantype_true)));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenuserview", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * The wallpaper reply is stored in the wallpaper's own cache, keyed by wallpaper id, not in
     * the card cache.
     */
    private void updateCacheHomescreenWallpaper(String homescreenwallpapervar, String currenthomescreen)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currenthomescreen) && homescreenwallpapervar != null && !homescreenwallpapervar.isEmpty())
            {
                TimestampedPreferences cachefile = wallpaperCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_wallpapercard_key), homescreenwallpapervar);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Persists the toggle count so the limit still applies while it lies within
     * insertremove_refresh of being written.
     */
    private void updateCacheInsertRemoveHomescreenUserFavorite(String currentid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentid))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserfavorite_key), String.valueOf(homescreen.getInsertRemoveFavorite()));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cacheinsertremovehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }
    }

    private void updateCacheInsertRemoveHomescreenUserLike(String currentid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentid))
            {
                TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                if (cachefile != null)
                {
                    cachefile.putString(getResources().getString(R.string.sharedpreferences_homescreencardinsertremoveuserlike_key), String.valueOf(homescreen.getInsertRemoveLike()));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cacheinsertremovehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Writes the whole card with the current time as its refresh time. Used after a view is
     * recorded so the new view count is cached.
     */
    public void updateCacheHomescreen(String currentid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(currentid))
            {
                homescreenCache.updateCache(homescreen, System.currentTimeMillis(), false);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "update_cachehomescreen", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Rebuilds the adapter from the list and re-selects the current card by id, so its position
     * follows it when the list changes. If the card left the list, the previous index is kept.
     * When a reload moves the card from index 3 to index 5, page 5 is selected without animation.
     */
    private void initializeViewPager()
    {
        try
        {
            if (homescreens != null && !homescreens.isEmpty())
            {
                int currentitem = viewPager.getCurrentItem();

                HomescreenFullscreenAdapter adapter = new HomescreenFullscreenAdapter(homescreens, this);
                viewPager.setAdapter(adapter);

                for (int i = 0; i < homescreens.size(); i++)
                {
                    HomescreenCard2 homescreenitem = (HomescreenCard2) homescreens.get(i);

                    if (homescreenUtility.isValid(homescreenitem) && homescreenitem.getId().equals(homescreen.getId()))
                    {
                        viewPager.setCurrentItem(i, false);
                        return;
                    }
                }

                viewPager.setCurrentItem(currentitem, false);
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_viewpager", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Starts each loader for the current card that is idle and stale. Stale means
     * serverurl_refresh has passed since its last refresh, or an edit, favorite, like, wallpaper
     * or user refresh time is newer than it. Favorite and like flags need sign-in; the like count
     * needs only approval. It ends by preloading ads, and finishes when no valid card remains.
     */
    private void resumeThreads()
    {
        try
        {
            // After an account switch, checkLastSignInId has already reinitialized with reset, and
            // that call resumes on its own, so this pass stops.
            if (checkLastSignInId())
            {
                if (homescreenUtility.isValid(homescreen))
                {
                    homescreenCache.resume(homescreen.getId());

                    if (wallpaperUtility.isValid(wallpaper))
                    {
                        wallpaperCache.resume(wallpaper.getId());
                    }

                    // Example with serverurl_refresh 1000: last wallpaper refresh at 5000 and now
                    // 6100 gives 1100 > 1000, so the wallpaper is refetched even with no newer
                    // refresh times.
                    if (wallpaperUtility.isValid(wallpaper) && !statusInitializeWallpaper.isRunning() && (System.currentTimeMillis() - statusInitializeWallpaper.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || homescreenRefresh.getLastEditRefresh() > statusInitializeWallpaper.getRefresh() || wallpaperRefresh.getLastRefresh() > statusInitializeWallpaper.getRefresh() || userRefresh.getRefresh() > statusInitializeWallpaper.getRefresh()))
                    {
                        ThreadUtility.interruptThread(this, threadInitializeWallpaper, handlerInitializeWallpaper, statusInitializeWallpaper);
                        threadInitializeWallpaper = new Thread(runnableInitializeHomescreenWallpaper(homescreen.getId()));
                        threadInitializeWallpaper.start();
                    }

                    // Favorite, like and count requests apply only to approved cards, which
                    // matches the approved check before the toggles.
                    if (homescreen.isApproved())
                    {
                        if (signIn.isSignedIn())
                        {
                            if (!statusInitializeUserFavorite.isRunning() && ((System.currentTimeMillis() - statusInitializeUserFavorite.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || homescreenRefresh.getLastEditRefresh() > statusInitializeUserFavorite.getRefresh() || homescreenRefresh.getLastFavoriteRefresh() > statusInitializeUserFavorite.getRefresh()))
                            {
                                ThreadUtility.interruptThread(this, threadInitializeUserFavorite, handlerInitializeUserFavorite, statusInitializeUserFavorite);
                                threadInitializeUserFavorite = new Thread(runnableInitializeHomescreenUserFavorite(homescreen.getId()));
                                threadInitializeUserFavorite.start();
                            }

                            if (!statusInitializeUserLike.isRunning() && ((System.currentTimeMillis() - statusInitializeUserLike.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || homescreenRefresh.getLastEditRefresh() > statusInitializeUserLike.getRefresh() || homescreenRefresh.getLastLikeRefresh() > statusInitializeUserLike.getRefresh()))
                            {
                                ThreadUtility.interruptThread(this, threadInitializeUserLike, handlerInitializeUserLike, statusInitializeUserLike);
                                threadInitializeUserLike = new Thread(runnableInitializeHomescreenUserLike(homescreen.getId()));
                                threadInitializeUserLike.start();
                            }
                        }

                        if (!statusInitializeLikes.isRunning() && ((System.currentTimeMillis() - statusInitializeLikes.getRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || homescreenRefresh.getLastEditRefresh() > statusInitializeLikes.getRefresh() || homescreenRefresh.getLastLikeRefresh() > statusInitializeLikes.getRefresh() || userRefresh.getLikeRefresh() > statusInitializeLikes.getRefresh() || userRefresh.getRefresh() > statusInitializeLikes.getRefresh()))
                        {
                            ThreadUtility.interruptThread(this, threadInitializeLikes, handlerInitializeLikes, statusInitializeLikes);
                            threadInitializeLikes = new Thread(runnableInitializeHomescreenLikes(homescreen.getId()));
                            threadInitializeLikes.start();
                        }
                    }

                    // Loaded on every resume so an ad is ready when the gate in
                    // initializeExecuteClick applies.
                    loadInterstitialRewardedPrimary();
                    loadInterstitialRewardedSecondary();
                }
                else
                {
                    finishSetResult();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "resume_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Starts the next page when neither list thread runs and the page data is stale by time, a
     * card edit or a wallpaper refresh. A locked or reload-pending status consumes this call only
     * to clear the lock, so paging resumes on the following call.
     */
    public void loadMoreHomescreenAdapter()
    {
        try
        {
            if (!statusLoadMoreAdapter.getThreadStatus().isRunning() && !statusInitializeAdapter.isRunning() && (System.currentTimeMillis() - statusLoadMoreAdapter.getThreadStatus().getRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || homescreenRefresh.getLastEditRefresh() > statusLoadMoreAdapter.getThreadStatus().getRefresh() || wallpaperRefresh.getLastRefresh() > statusLoadMoreAdapter.getThreadStatus().getRefresh()))
            {
                if (!statusLoadMoreAdapter.isLoadMoreLocked() && !statusLoadMoreAdapter.isReloadRequired())
                {
                    // The full-load thread is also stopped so its reply cannot replace the list
                    // while the page is being appended.
                    ThreadUtility.interruptThread(this, threadInitializeAdapter, handlerInitializeAdapter, statusInitializeAdapter);
                    ThreadUtility.interruptThread(this, threadLoadMoreAdapter, handlerLoadMoreAdapter, statusLoadMoreAdapter.getThreadStatus());

                    threadLoadMoreAdapter = new Thread(runnableLoadMoreAdapter);
                    threadLoadMoreAdapter.start();
                }
                else
                {
                    statusLoadMoreAdapter.setLoadMoreLocked(false);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "loadmore_homescreenadapter", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Preloads the gating ad only when initializeExecuteClick would need it: not premium,
     * shouldShow or (not skip-next and URL limit exceeded), and no ad already ready.
     */
    private void loadInterstitialRewardedPrimary()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && !premium.isPremium() && ((rewardState.shouldShow() || (!rewardState.isSkipNext() && homescreenAdCounter.isShowLimitExceeded())) && !interstitialRewardedPrimary.isAdReady()))
            {
                interstitialRewardedPrimary.loadInterstitialRewarded();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "load_interstitialrewardedprimary", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Same gate as the primary, but driven by adCounter.isAdRequired instead of the URL counter,
     * and with no card check.
     */
    private void loadInterstitialRewardedSecondary()
    {
        try
        {
            if (!premium.isPremium() && ((rewardState.shouldShow() || (!rewardState.isSkipNext() && adCounter.isAdRequired())) && !interstitialRewardedSecondary.isAdReady()))
            {
                interstitialRewardedSecondary.loadInterstitialRewarded();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "load_interstitialrewardedsecondary", e.getMessage(), 1, false, activityStatus);
        }
    }

    /**
     * Appends valid cards from a page and silently skips invalid ones. A card whose id is already
     * listed sets reloadRequired and returns false at once; cards before it stay appended.
     * Example: list A,B and page C,A appends C, then stops at A.
     */
    private boolean loadMoreHomescreenAdapterJsonArray(String adapterhomescreensarrayadded)
    {
        try
        {
            if (homescreens != null && adapterhomescreensarrayadded != null && !adapterhomescreensarrayadded.isEmpty())
            {
                JSONArray json = new JSONArray(adapterhomescreensarrayadded);

                for (int j = 0; j < json.length(); j++)
                {
                    JSONObject homescreenjsonobject = json.getJSONObject(j);

                    HomescreenCard2 currenthomescreenadded = homescreenUtility.fromJson(homescreenjsonobject, null);

                    if (homescreenUtility.isValid(currenthomescreenadded))
                    {
                        for (int i = 0; i < homescreens.size(); i++)
                        {
                            HomescreenCard2 currenthomescreen = (HomescreenCard2) homescreens.get(i);

                            if (homescreenUtility.isValid(currenthomescreen) && currenthomescreen.getId().equals(currenthomescreenadded.getId()))
                            {
                                statusLoadMoreAdapter.setReloadRequired(true);
                            }
                        }

                        if (!statusLoadMoreAdapter.isReloadRequired())
                        {
                            homescreens.add(currenthomescreenadded);
                        }
                        else
                        {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "loadmore_homescreenadapterjsonarray", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Full list request. The limit is the larger of the current size and the page size, so a
     * reload keeps every card already paged: 45 loaded with scrolllimit 20 asks for 45, 12 loaded
     * asks for 20.
     */
    private boolean runInitializeHomescreenAdapter()
    {
        try
        {
            int limit = homescreens != null && homescreens.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) ? homescreens.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList parameter = requestParameters.clone().build();
            parameter.add(new RequestParam("limit", String.valueOf(limit)));

            String adapterhomescreenarray = serverConnection.executeRequest(parameter, true);

            if (adapterhomescreenarray != null && !adapterhomescreenarray.isEmpty() && initializeHomescreenAdapterJsonArray(adapterhomescreenarray))
            {
                saveCacheHomescreenAdapter(adapterhomescreenarray);
                return true;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_initializehomescreenadapter", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Next page: "lastlimit" is the current list size and "limit" the page size. With 40 cards and
     * page size 20 it asks for 20 cards after the first 40.
     */
    private boolean runLoadMoreHomescreenAdapter()
    {
        try
        {
            if (homescreens != null && !homescreens.isEmpty())
            {
                ArrayList parameter = requestParameters.clone().build();
                parameter.add(new RequestParam("lastlimit", String.valueOf(homescreens.size())));
                parameter.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String adapterhomescreensarrayadded = serverConnection.executeRequest(parameter, true);

                if (adapterhomescreensarrayadded != null && !adapterhomescreensarrayadded.isEmpty() && loadMoreHomescreenAdapterJsonArray(adapterhomescreensarrayadded))
                {
                    updateCacheHomescreenAdapter();
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_loadmorehomescreenadapter", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Adds a favorite on the server, then updates the card flag, the cached flag, the shared
     * favorite refresh time and the toggle count. Returns false if the card changed or the reply
     * is not a success.
     */
    private boolean runInsertHomescreenUserFavorite(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder homescreeninsertfavorite = new RequestBuilder(this);
                homescreeninsertfavorite.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritehomescreen"));
                homescreeninsertfavorite.addParam(new RequestParam("homescreen", homescreenid));

                String favoritehomescreen = serverConnection.executeRequest(homescreeninsertfavorite.build(), true);

                if (favoritehomescreen != null && !favoritehomescreen.isEmpty() && serverConnection.isSuccessResponse(favoritehomescreen))
                {
                    homescreen.setUserFavorite(true);
                    updateCacheHomescreenUserFavorite(homescreenid);
                    TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                    if (cachefile != null)
                    {
                        // The timestamp the cache gave the written entry is published as the last
                        // favorite refresh, which is one of the times resumeThreads compares
                        // against.
                        long refreshuserfavoritehomescreen = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                        homescreenRefresh.setLastFavoriteRefresh(refreshuserfavoritehomescreen);
                    }

                    int countinsertremovefavoritehomescreen = homescreen.getInsertRemoveFavorite();
                    // Every successful toggle counts toward favoritelike_limit, whether it adds or
                    // removes.
                    homescreen.setInsertRemoveFavorite(countinsertremovefavoritehomescreen + 1);
                    updateCacheInsertRemoveHomescreenUserFavorite(homescreenid);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_inserthomescreenuserfavorite", e.getMessage(), 2, false, activityStatus);
        }

        return false;
    }

    private boolean runInsertHomescreenUserLike(String homescreenid)
    {
        try
        {
            // A like also needs the card's owner, who is sent as "homescreenuser" along with the
            // card id.
            if (homescreenUtility.isValid(homescreen) && homescreenUtility.hasUser(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder homescreeninsertlike = new RequestBuilder(this);
                homescreeninsertlike.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likehomescreen"));
                homescreeninsertlike.addParam(new RequestParam("homescreen", homescreenid));
                homescreeninsertlike.addParam(new RequestParam("homescreenuser", homescreen.getUser()));

                String likehomescreen = serverConnection.executeRequest(homescreeninsertlike.build(), true);

                if (likehomescreen != null && !likehomescreen.isEmpty() && serverConnection.isSuccessResponse(likehomescreen))
                {
                    homescreen.setUserLike(true);
                    updateCacheHomescreenUserLike(homescreenid);
                    TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                    if (cachefile != null)
                    {
                        long refreshuserlikehomescreen = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        homescreenRefresh.setLastLikeRefresh(refreshuserlikehomescreen);
                    }

                    int countlikehomescreen = homescreen.getLikeCount();
                    homescreen.setLikeCount(countlikehomescreen + 1);
                    updateCacheHomescreenLikes(homescreenid);

                    // A count that goes from 0 to 1 means the signed-in user is the only liker, so
                    // the single-like cache is filled with that user.
                    if (homescreen.getLikeCount() == 1)
                    {
                        updateCacheHomescreenLikeSingle(homescreenid);
                    }

                    int countinsertremovelikehomescreen = homescreen.getInsertRemoveLike();
                    homescreen.setInsertRemoveLike(countinsertremovelikehomescreen + 1);
                    updateCacheInsertRemoveHomescreenUserLike(homescreenid);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_inserthomescreenuserlike", e.getMessage(), 2, false, activityStatus);
        }

        return false;
    }

    /**
     * Removal mirrors the insert: the flag is cleared and cached, the favorite refresh time is
     * published, and the toggle count still rises by one. Insert then remove leaves a count of 2.
     */
    private boolean runRemoveHomescreenUserFavorite(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder homescreenremovefavorite = new RequestBuilder(this);
                homescreenremovefavorite.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/remove_favoritehomescreen"));
                homescreenremovefavorite.addParam(new RequestParam("homescreen", homescreenid));

                String favoritehomescreen = serverConnection.executeRequest(homescreenremovefavorite.build(), true);

                if (favoritehomescreen != null && !favoritehomescreen.isEmpty() && serverConnection.isSuccessResponse(favoritehomescreen))
                {
                    homescreen.setUserFavorite(false);
                    updateCacheHomescreenUserFavorite(homescreenid);
                    TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                    if (cachefile != null)
                    {
                        long refreshuserfavoritehomescreen = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                        homescreenRefresh.setLastFavoriteRefresh(refreshuserfavoritehomescreen);
                    }

                    int countinsertremovefavoritehomescreen = homescreen.getInsertRemoveFavorite();
                    homescreen.setInsertRemoveFavorite(countinsertremovefavoritehomescreen + 1);
                    updateCacheInsertRemoveHomescreenUserFavorite(homescreenid);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_removehomescreenuserfavorite", e.getMessage(), 2, false, activityStatus);
        }

        return false;
    }

    /**
     * Unlike lowers the like count by one and still adds one to the like toggle count. Unlike the
     * insert, it needs no card owner.
     */
    private boolean runRemoveHomescreenUserLike(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder homescreenremovelike = new RequestBuilder(this);
                homescreenremovelike.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/remove_likehomescreen"));
                homescreenremovelike.addParam(new RequestParam("homescreen", homescreenid));

                String likehomescreen = serverConnection.executeRequest(homescreenremovelike.build(), true);

                if (likehomescreen != null && !likehomescreen.isEmpty() && serverConnection.isSuccessResponse(likehomescreen))
                {
                    homescreen.setUserLike(false);
                    updateCacheHomescreenUserLike(homescreenid);
                    TimestampedPreferences cachefile = homescreenCache.getCardPrefs();

                    if (cachefile != null)
                    {
                        long refreshuserlikehomescreen = cachefile.getTimestamp(getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        homescreenRefresh.setLastLikeRefresh(refreshuserlikehomescreen);
                    }

                    int counthomescreenlike = homescreen.getLikeCount();
                    homescreen.setLikeCount(counthomescreenlike - 1);
                    updateCacheHomescreenLikes(homescreenid);

                    int countinsertremovelike = homescreen.getInsertRemoveLike();
                    homescreen.setInsertRemoveLike(countinsertremovelike + 1);
                    updateCacheInsertRemoveHomescreenUserLike(homescreenid);

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_removehomescreenuserlike", e.getMessage(), 2, false, activityStatus);
        }

        return false;
    }

    /**
     * Counts a view on the server. Success marks the card viewed, raises its view count by one and
     * rewrites the whole card cache with the current time.
     */
    private boolean runUpdateHomescreenViews(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder homescreenupdateviews = new RequestBuilder(this);
                homescreenupdateviews.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/update_viewshomescreen"));
                homescreenupdateviews.addParam(new RequestParam("homescreen", homescreenid));

                String updateviews = serverConnection.executeRequest(homescreenupdateviews.build(), true);

                if (updateviews != null && !updateviews.isEmpty() && serverConnection.isSuccessResponse(updateviews))
                {
                    homescreen.setUserView(true);
                    updateCacheHomescreenUserView(homescreenid);
                    int counthomescreenview = homescreen.getViewCount();
                    homescreen.setViewCount(counthomescreenview + 1);
                    updateCacheHomescreen(homescreenid);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_updatehomescreenviews", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Asks the server whether the user has favorited the card. The raw reply is stored as cached
     * only after it passes the success-code check and parses.
     */
    private boolean runInitializeHomescreenUserFavorite(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder userfavoritehomescreen = new RequestBuilder(this);
                userfavoritehomescreen.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritehomescreen"));
                userfavoritehomescreen.addParam(new RequestParam("homescreen", homescreenid));

                String adapterisuserfavoritehomescreen = serverConnection.executeRequest(userfavoritehomescreen.build(), true);

                if (adapterisuserfavoritehomescreen != null && !adapterisuserfavoritehomescreen.isEmpty() && initializeHomescreenUserFavoriteInt(adapterisuserfavoritehomescreen, homescreenid))
                {
                    saveCacheHomescreenUserFavorite(adapterisuserfavoritehomescreen, homescreenid);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_initializehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Like flag check. It mirrors the favorite check, with its own request and cache key.
     */
    private boolean runInitializeHomescreenUserLike(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder userlikehomescreen = new RequestBuilder(this);
                userlikehomescreen.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likehomescreen"));
                userlikehomescreen.addParam(new RequestParam("homescreen", homescreenid));

                String adapterisuserlikehomescreen = serverConnection.executeRequest(userlikehomescreen.build(), true);

                if (adapterisuserlikehomescreen != null && !adapterisuserlikehomescreen.isEmpty() && initializeHomescreenUserLikeInt(adapterisuserlikehomescreen, homescreenid))
                {
                    saveCacheHomescreenUserLike(adapterisuserlikehomescreen, homescreenid);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_initializehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Fetches the total like count. When it is 1 and the user is the one who liked, the
     * single-like cache is filled with the signed-in user.
     */
    private boolean runInitializeHomescreenLikes(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid))
            {
                RequestBuilder totallikehomescreen = new RequestBuilder(this);
                totallikehomescreen.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/get_likeshomescreen"));
                totallikehomescreen.addParam(new RequestParam("homescreen", homescreenid));

                String adapterhomescreentotallikes = serverConnection.executeRequest(totallikehomescreen.build(), true);

                if (adapterhomescreentotallikes != null && !adapterhomescreentotallikes.isEmpty() && initializeHomescreenLikesInt(adapterhomescreentotallikes, homescreenid))
                {
                    saveCacheHomescreenLikes(adapterhomescreentotallikes, homescreenid);

                    if (homescreen.getLikeCount() == 1 && homescreen.isUserLike())
                    {
                        updateCacheHomescreenLikeSingle(homescreenid);
                    }

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_initializehomescreenlikes", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Needs a valid wallpaper object, so it runs only for cards that name a wallpaper id. The
     * wallpaper is fetched by its own id, while the card id guards the result.
     */
    private boolean runInitializeHomescreenWallpaper(String homescreenid)
    {
        try
        {
            if (homescreenUtility.isValid(homescreen) && homescreen.getId().equals(homescreenid) && wallpaperUtility.isValid(wallpaper))
            {
                RequestBuilder homescreenwallpapersingle = new RequestBuilder(this);
                homescreenwallpapersingle.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_wallpaper"));
                homescreenwallpapersingle.addParam(new RequestParam("wallpaper", wallpaper.getId()));

                String adapterwallpaperarray = serverConnection.executeRequest(homescreenwallpapersingle.build(), true);

                if (adapterwallpaperarray != null && !adapterwallpaperarray.isEmpty() && initializeHomescreenWallpaperJsonArray(adapterwallpaperarray, homescreenid))
                {
                    updateCacheHomescreenWallpaper(adapterwallpaperarray, homescreenid);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "run_initializehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
        }

        return false;
    }

    /**
     * Detects an account change by comparing ids, with "" for signed out. On a change it records
     * the new id, reinitializes the card with reset, and returns false so resumeThreads stops. On
     * an exception it returns true so resuming goes ahead.
     */
    private boolean checkLastSignInId()
    {
        try
        {
            String currentid = "";

            if (signIn.isSignedIn())
            {
                currentid = signIn.getUserId();
            }

            if (!lastSignInId.equals(currentid))
            {
                setLastSignInId();
                initializeHomescreen(true, true);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "check_lastsigninid", e.getMessage(), 0, true, activityStatus);

            return true;
        }
    }

    /**
     * Stores "" when signed out, so signing out and signing in both count as changes.
     */
    private void setLastSignInId()
    {
        try
        {
            if (signIn.isSignedIn())
            {
                lastSignInId = signIn.getUserId();
            }
            else
            {
                lastSignInId = "";
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "set_lastsigninid", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Worker for the like count, following the same try, sleep, retry pattern as the others. The
     * card id is captured when created, so the handler can reject results for a card that is no
     * longer shown.
     */
    private Runnable runnableInitializeHomescreenLikes(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInitializeLikes.setRunning(true);

                if (runInitializeHomescreenLikes(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenLikes(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                // The id is added on success and failure alike, because every handler compares it
                // with the current card before acting.
                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerInitializeLikes.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                // Even on an exception the handler gets a failure with the id, so the icon is
                // redrawn and the error surfaced.
                handlerInitializeLikes.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_initializehomescreenlikes", e.getMessage(), 1, false, activityStatus);
            }

            statusInitializeLikes.setRunning(false);
        };
    }

    /**
     * Worker for the favorite check. Its running flag keeps resumeThreads from starting a second
     * check.
     */
    private Runnable runnableInitializeHomescreenUserFavorite(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInitializeUserFavorite.setRunning(true);

                if (runInitializeHomescreenUserFavorite(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenUserFavorite(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerInitializeUserFavorite.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerInitializeUserFavorite.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_initializehomescreenuserfavorite", e.getMessage(), 1, false, activityStatus);
            }

            statusInitializeUserFavorite.setRunning(false);
        };
    }

    /**
     * Worker for the like flag check, reporting to handlerInitializeUserLike.
     */
    private Runnable runnableInitializeHomescreenUserLike(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInitializeUserLike.setRunning(true);

                if (runInitializeHomescreenUserLike(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenUserLike(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerInitializeUserLike.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerInitializeUserLike.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_initializehomescreenuserlike", e.getMessage(), 1, false, activityStatus);
            }

            statusInitializeUserLike.setRunning(false);
        };
    }

    /**
     * Worker for the wallpaper fetch. The handler updates the wallpaper button only if the same
     * card is still current.
     */
    private Runnable runnableInitializeHomescreenWallpaper(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInitializeWallpaper.setRunning(true);

                if (runInitializeHomescreenWallpaper(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializeHomescreenWallpaper(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);

                msg.setData(bundle);

                handlerInitializeWallpaper.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerInitializeWallpaper.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_initializehomescreenwallpaper", e.getMessage(), 1, false, activityStatus);
            }

            statusInitializeWallpaper.setRunning(false);
        };
    }

    /**
     * Worker for adding a favorite. It shares statusInsertRemoveUserFavorite with the removal
     * worker, so one busy flag blocks both directions.
     */
    private Runnable runnableInsertHomescreenUserFavorite(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInsertRemoveUserFavorite.setRunning(true);

                if (runInsertHomescreenUserFavorite(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertHomescreenUserFavorite(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerInsertUserFavorite.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerInsertUserFavorite.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_inserthomescreenuserfavorite", e.getMessage(), 2, false, activityStatus);
            }

            statusInsertRemoveUserFavorite.setRunning(false);
        };
    }

    /**
     * Worker for adding a like. The like toggle status is shared with the removal worker.
     */
    private Runnable runnableInsertHomescreenUserLike(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInsertRemoveUserLike.setRunning(true);

                if (runInsertHomescreenUserLike(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInsertHomescreenUserLike(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerInsertUserLike.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerInsertUserLike.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_inserthomescreenuserlike", e.getMessage(), 2, false, activityStatus);
            }

            statusInsertRemoveUserLike.setRunning(false);
        };
    }

    /**
     * Worker for removing a favorite. It reports to its own handler, but the one interruption call
     * stops either direction through both handlers.
     */
    private Runnable runnableRemoveHomescreenUserFavorite(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInsertRemoveUserFavorite.setRunning(true);

                if (runRemoveHomescreenUserFavorite(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveHomescreenUserFavorite(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerRemoveUserFavorite.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerRemoveUserFavorite.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_removehomescreenuserfavorite", e.getMessage(), 2, false, activityStatus);
            }

            statusInsertRemoveUserFavorite.setRunning(false);
        };
    }

    /**
     * Worker for removing a like. One retry after serverurl_sleep, like every other worker.
     */
    private Runnable runnableRemoveHomescreenUserLike(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusInsertRemoveUserLike.setRunning(true);

                if (runRemoveHomescreenUserLike(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runRemoveHomescreenUserLike(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerRemoveUserLike.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerRemoveUserLike.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_removehomescreenuserlike", e.getMessage(), 2, false, activityStatus);
            }

            statusInsertRemoveUserLike.setRunning(false);
        };
    }

    /**
     * Worker for the view report. Its running flag keeps updateHomescreenViews from starting a
     * second report.
     */
    private Runnable runnableUpdateHomescreenViews(String homescreenid)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                statusUpdateViews.setRunning(true);

                if (runUpdateHomescreenViews(homescreenid))
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runUpdateHomescreenViews(homescreenid))
                    {
                        bundle.putInt("action", 0);
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putString("id", homescreenid);
                msg.setData(bundle);

                handlerUpdateViews.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putString("id", homescreenid);
                msg.setData(bundle);
                handlerUpdateViews.sendMessage(msg);

                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "runnable_updatehomescreenviews", e.getMessage(), 1, false, activityStatus);
            }

            statusUpdateViews.setRunning(false);
        };
    }

    /**
     * Returns the card at a pager position, or the current card when the list is empty. An index
     * outside the list throws, which is caught and reported, and null is returned.
     */
    private HomescreenCard2 getHomescreen(int position)
    {
        try
        {
            if (homescreens != null && !homescreens.isEmpty())
            {
                return (HomescreenCard2) homescreens.get(position);
            }
            else
            {
                return homescreen;
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "get_homescreen", e.getMessage(), 0, true, activityStatus);
        }

        return null;
    }

    /**
     * Stops per-card threads on every call. The two list threads are stopped only when onDestroy
     * is true, so a card change keeps paging alive.
     */
    private void destroyThreads(boolean onDestroy)
    {
        try
        {
            if (onDestroy)
            {
                ThreadUtility.interruptThread(this, threadInitializeAdapter, handlerInitializeAdapter, statusInitializeAdapter);
                ThreadUtility.interruptThread(this, threadLoadMoreAdapter, handlerLoadMoreAdapter, statusLoadMoreAdapter.getThreadStatus());
            }

            ThreadUtility.interruptThread(this, threadInitializeWallpaper, handlerInitializeWallpaper, statusInitializeWallpaper);
            ThreadUtility.interruptThread(this, threadUpdateViews, handlerUpdateViews, statusUpdateViews);
            ThreadUtility.interruptThread(this, threadInitializeUserFavorite, handlerInitializeUserFavorite, statusInitializeUserFavorite);
            ThreadUtility.interruptThreadMultipleHandlers(this, threadInsertRemoveUserFavorite, new ArrayList(Arrays.asList(handlerInsertUserFavorite, handlerRemoveUserFavorite)), statusInsertRemoveUserFavorite);
            ThreadUtility.interruptThread(this, threadInitializeUserLike, handlerInitializeUserLike, statusInitializeUserLike);
            ThreadUtility.interruptThreadMultipleHandlers(this, threadInsertRemoveUserLike, new ArrayList(Arrays.asList(handlerInsertUserLike, handlerRemoveUserLike)), statusInsertRemoveUserLike);
            ThreadUtility.interruptThread(this, threadInitializeLikes, handlerInitializeLikes, statusInitializeLikes);
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "destroy_threads", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Writes the card to its cache with statusHomescreen's refresh time and returns it, that time
     * and the request parameters as RESULT_OK. With no valid card no result is set, but the
     * activity still finishes.
     */
    private void finishSetResult()
    {
        try
        {
            if (homescreenUtility.isValid(homescreen))
            {
                HomescreenCardCache notifyhomescreen = new HomescreenCardCache(this, homescreen.getId(), signIn);
                notifyhomescreen.updateCache(homescreen, statusHomescreen.getRefresh(), false);

                Intent intenthomescreenresult = homescreenUtility.toIntent(homescreen);
                intenthomescreenresult.putExtra("refresh", statusHomescreen.getRefresh());

                requestParametersUtility.toIntent(requestParameters, intenthomescreenresult);

                setResult(RESULT_OK, intenthomescreenresult);
            }

            ActivityUtility.finishActivity(this);
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "finish_setresult", e.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * Decides whether a tap must pass an ad. Premium users, or a false gate, go to executeClick
     * directly. If the gate applies and the primary ad is ready while the screen is active, a
     * dialog offers cancel (nothing opens), watch (the ad callback runs executeClick) or buy
     * (billing screen). Otherwise shouldShow decides between showing the ad and opening the
     * target.
     */
    public void initializeExecuteClick()
    {
        try
        {
            if (premium.isPremium())
            {
                executeClick();
            }
            else if (rewardState.shouldShow() || (!rewardState.isSkipNext() && homescreenAdCounter.isShowLimitExceeded()))
            {
                if (interstitialRewardedPrimary.isAdReady() && ActivityStatusUtility.isActive(activityStatus))
                {
                    AlertDialog rewardedvideodialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (inflater != null)
                    {
                        View rewardedvideoiew = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                        Button buttoncancelrewardedvideo = rewardedvideoiew.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button buttonwatchrewardedvideo = rewardedvideoiew.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buttonbuyrewardedvideo = rewardedvideoiew.findViewById(R.id.buttonbuy_rewardedvideo);

                        buttoncancelrewardedvideo.setOnClickListener(view ->
                        {
                            try
                            {
                                rewardedvideodialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                            }
                        });

                        buttonwatchrewardedvideo.setOnClickListener(view ->
                        {
                            try
                            {
                                interstitialRewardedPrimary.showInterstitialRewarded();

                                rewardedvideodialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                            }
                        });

                        buttonbuyrewardedvideo.setOnClickListener(view ->
                        {
                            try
                            {
                                startActivity(new Intent(this, InAppBillingActivity.class));

                                rewardedvideodialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorHandler().handleError(HomescreenFullscreenActivity.this, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activityStatus);
                            }
                        });

                        rewardedvideodialog.setView(rewardedvideoiew);
                        rewardedvideodialog.show();
                    }
                }
                else if (homescreenAdCounter.shouldShow())
                {
                    interstitialRewardedPrimary.showInterstitialRewarded();
                }
                else
                {
                    executeClick();
                }
            }
            else
            {
                executeClick();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "initialize_executeclick", e.getMessage(), 2, true, activityStatus);
        }
    }

    private void executeClick()
    {
        try
        {
            Intent intent = null;

            if (clickAction == 2 || clickAction == 3 || clickAction == 4)
            {
                String url = "";

                if (clickAction == 2)
                {
                    url = homescreen.getLauncherUrl();
                }
                else if (clickAction == 3)
                {
                    url = homescreen.getWidgetUrl();
                }
                else if (clickAction == 4)
                {
                    url = homescreen.getIconUrl();
                }

                if (url != null && !url.isEmpty())
                {
                    intent = new Intent();
                    intent.setData(Uri.parse(url).normalizeScheme());
                    intent.setAction(Intent.ACTION_VIEW);
                }
            }
            else if (clickAction == 1)
            {
                if (wallpaperUtility.isValid(wallpaper))
                {
                    Bundle wallpapercardsharekeepbundle = wallpaperUtility.toBundle(wallpaper);
                    // The wallpaper's refresh time travels with it, so the card screen can compare
                    // it with its own caches.
                    wallpapercardsharekeepbundle.putLong("refresh", statusInitializeWallpaper.getRefresh());
                    wallpapercardsharekeepbundle.putBoolean("scrollcomment", false);

                    requestParametersUtility.putBundle(null, wallpapercardsharekeepbundle);

                    intent = new Intent(this, WallpaperCard.class);
                    intent.putExtras(wallpapercardsharekeepbundle);
                }
                else
                {
                    if (homescreenUtility.isValid(homescreen) && homescreen.getWallpaperUrl() != null && !homescreen.getWallpaperUrl().isEmpty())
                    {
                        intent = new Intent();
                        intent.setData(Uri.parse(homescreen.getWallpaperUrl()).normalizeScheme());
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                }
            }

            // Only an opened target counts toward the ad gate for non-premium users. When no
            // intent was built nothing is counted.
            if (intent != null)
            {
                startActivity(intent);

                if (!premium.isPremium())
                {
                    // Clears skip-next and adds one opened URL. Together these can make the gate
                    // in initializeExecuteClick fire on a later tap.
                    rewardState.setSkipNext(false);
                    homescreenAdCounter.addOpenUrlCount();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "execute_click", e.getMessage(), 2, true, activityStatus);
        }
    }

    /**
     * The enter transition is postponed before initialization, and released by other code or by
     * the five-second fallback that initializeClick posts. initializeVar may already finish the
     * activity through checkIntent when the intent lacks a valid card.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            LayoutUtility.setLayout(this, R.layout.fullscreen_homescreen_activity);
            postponeEnterTransition();

            initializeVar();

            initializeClick();
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onCreate", e.getMessage(), 0, true, activityStatus);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        try
        {
            // Saved so that restoring the state returns the pager to the same card.
            savedInstanceState.putInt("viewpageritem", viewPager.getCurrentItem());
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onSaveInstanceState", e.getMessage(), 0, true, activityStatus);

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        try
        {
            // Read once by the initializeHomescreen call below. reset=true restarts the per-card
            // threads for the restored card.
            savedViewPagerItem = savedInstanceState.getInt("viewpageritem");
            initializeHomescreen(true, true);
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onRestoreInstanceState", e.getMessage(), 0, true, activityStatus);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // The toolbar's up button behaves like back and returns the card through
            // finishSetResult.
            if (item.getItemId() == android.R.id.home)
            {
                finishSetResult();
            }
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityStatus);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        try
        {
            // Marked active before resumeThreads so toasts and dialogs triggered during the resume
            // are allowed.
            activityStatus = 0;
            interstitialRewardedPrimary.resume();
            interstitialRewardedSecondary.resume();

            // Returning from other screens refreshes whatever has gone stale, and an account
            // change is caught here.
            resumeThreads();
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onResume", e.getMessage(), 0, true, activityStatus);

        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            // After this, toasts and the rewarded-video dialog are suppressed until the next
            // onResume or onStart.
            activityStatus = 1;

            interstitialRewardedPrimary.pauseBanner();

            interstitialRewardedSecondary.pauseBanner();
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onPause", e.getMessage(), 0, true, activityStatus);

        }
        super.onPause();
    }

    @Override
    public void onStart()
    {
        try
        {
            activityStatus = 0;
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onStart", e.getMessage(), 0, true, activityStatus);

        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        try
        {
            activityStatus = 1;
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onStop", e.getMessage(), 0, true, activityStatus);
        }

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Set first so errors during teardown are reported with the destroyed state.
            activityStatus = 2;

            if (transitionHandler != null)
            {
                // Drops the pending transition fallback so it cannot run after destruction.
                transitionHandler.removeCallbacksAndMessages(null);
                transitionHandler = null;
            }

            // onDestroy=true also stops the two list threads, leaving no worker to message this
            // activity's handlers.
            destroyThreads(true);

            viewPager.unregisterOnPageChangeCallback(viewPagerCallback);
            viewPager.unregisterOnPageChangeCallback(rewardedVideoPageListener);

            signIn.destroy();

            activityComponent.destroy();

            interstitialRewardedPrimary.destroy();

            interstitialRewardedSecondary.destroy();
        }
        catch (Exception e)
        {
            new ErrorHandler().handleError(this, "HomescreenFullscreenActivity", "onDestroy", e.getMessage(), 0, true, activityStatus);
        }

        super.onDestroy();
    }

}

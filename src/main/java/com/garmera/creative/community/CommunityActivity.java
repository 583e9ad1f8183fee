/*
 * Shows the signed-in user's community feed as index-aligned lists of posts and their authors.
 * Four chips pick the feed, and on the last two, content-type filters kept in preferences narrow
 * it. A cache file per tab and filter set is read first; then a worker thread POSTs to the server,
 * swaps both lists and rewrites that file, and main-looper Handlers take the result and rebuild
 * the adapter in refreshLayout. lastUpdateTime is the shared freshness mark: cache files and
 * several shared cache objects are compared with it to decide when to reload. Returning from a
 * tapped post starts a worker that merges per-item cache files into that one post.
 */
package com.garmera.creative.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.analytics.AnalyticsTracker;
import com.garmera.creative.search.SearchActivity;

import core.lib.app.common.ActivityCache;
import app.core.ErrorLogger;
import core.lib.app.common.LikeCache;
import core.lib.app.common.NavState;
import core.lib.app.common.Preferences;
import core.lib.app.common.PostPositionHelper;
import core.lib.app.common.ShareHelper;
import core.lib.app.common.ThemeHelper;
import core.lib.app.common.CommunityPost;
import core.lib.app.common.billing.PremiumChecker;
import core.lib.app.common.device.DeviceControl;
import core.lib.app.common.user.CommunityUser;
import core.lib.app.common.user.ContentCache;
import core.lib.app.common.user.UserSession;
import core.lib.app.common.user.UserSync;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private ImageView searchImage;
    private Chip chipNew;
    private Chip chipContent;
    private Chip chipPopular;
    private Chip chipExplore;

    /**
     * Feed posts in data order, index-aligned with users so posts.get(i) is drawn with
     * users.get(i). Both stay null until a cache read or server response parses, and
     * parsePostArray swaps them only as a pair. refreshClickedPost later replaces single elements
     * in place with set, so the two sizes stay equal.
     */
    private List<CommunityPost> posts;
    /**
     * Author of each post: one CommunityUser per JSON element, built with this activity and
     * userSession. refreshLayout treats the feed as empty unless both this list and posts are
     * non-null and non-empty.
     */
    private List<CommunityUser> users;

    /**
     * True from the moment createLoadRunnable is called until loadPosts finishes on its worker
     * thread. Tab switches, filter changes, reinitializePost and onResume all refuse to start
     * another load while it is set.
     */
    public boolean loading;
    /**
     * Set while fetchPosts or saveCachePost writes the feed cache file. saveCachePost skips its
     * whole write when it finds the flag already set, so the list it would write is not saved on
     * that call.
     */
    public boolean cacheWriting;
    /**
     * False after every initRecyclerView. The first refreshLayout that has data sets it and
     * schedules scrollToTop; later rebuilds instead copy the old layout manager state onto the new
     * adapter.
     */
    private boolean initialScrollDone;
    /**
     * Milliseconds since the epoch for the data now in posts. It is the cache file's modification
     * time after loadCachePost, or the moment postHandler got a successful network result. Zero
     * means nothing is loaded for the current tab, so any existing cache file counts as newer and
     * every reload test passes.
     */
    public long lastUpdateTime;
    /**
     * 0 after initVariables, onStart or onResume; 1 after onPause or onStop; 2 once onDestroy
     * begins. Dialog and toast code checks lifecycleState < 2 so nothing is shown on a destroyed
     * activity, and every ErrorLogger call receives the current value.
     */
    public int lifecycleState;

    /**
     * Feed endpoint, fixed once in initVariables. Tab, filters and user travel in the request body
     * through queryParams, not in the URL.
     */
    public String serverUrl;
    /**
     * Form fields appended after the control field of the feed request, each starting with '&'.
     * buildQueryParams rebuilds it together with postCacheFile, so the request and the cache file
     * it fills describe the same tab and filters.
     */
    public String queryParams;
    /**
     * Selected chip, 0 to 3 for chipNew, chipContent, chipPopular and chipExplore as wired in
     * initClickListeners. It sets the filters and order in buildQueryParams and whether the filter
     * menu item is visible.
     */
    private int tabIndex;
    /**
     * Folder for the feed cache files, and for the per-post POST_ files read in
     * refreshClickedPost.
     */
    public String postCacheFolder;
    /**
     * Full path of the feed cache for the current user, order and filter string, for example
     * FOLLOWINGPOST_<user>_0_1000 on tab 0. It is null when initVariables ran without a signed-in
     * session.
     */
    public String postCacheFile;
    /**
     * The five shared objects from here to positionHelper each expose a last-update time, and the
     * reload tests start a server load when any of them is newer than lastUpdateTime. navState
     * also carries the position, post id and data of the last tapped post, which onResume reads
     * and then clears.
     */
    public NavState navState;
    public ContentCache followCache;
    public LikeCache commentCache;
    public ActivityCache sharedCache;
    public PostPositionHelper positionHelper;

    /**
     * Count parsed from the server or its cache file. A zero count with a non-zero
     * followingCountTime makes refreshLayout show the no-followings text instead of the generic
     * empty text.
     */
    private int followingCount;
    /**
     * Set by followingCountRunnable while it runs, so postHandler does not start a second count
     * request on top of a running one.
     */
    private boolean followingCountLoading;
    /**
     * Time the count was last known: the cache file's modification time, or the moment a server
     * fetch succeeded. It stays 0 until one of those happens, which keeps the no-followings text
     * hidden before any count is known.
     */
    private long followingCountTime;
    public String userCacheFolder;
    /**
     * Path of the cached following count, USERCOUNTFOLLOWING_ plus the user id. It is set in
     * initVariables only for a signed-in session.
     */
    private String followingCountFile;

    /**
     * Cache folders for the three content kinds. refreshClickedPost reads and rewrites their
     * per-item files when a tapped post refers to one of them.
     */
    public String wallpaperCacheFolder;
    public String ringtonesCacheFolder;
    public String homescreenCacheFolder;

    /**
     * Written by checkApprovePost on the approve worker thread and read by approveHandler on the
     * main thread. It is true only when the server reported a count above zero.
     */
    private boolean approvePending;

    /**
     * Queried for sign-in state, user id, community nickname and approve permission. Its user id
     * is part of every per-user cache file name used here.
     */
    public UserSession userSession;
    /**
     * Replaced with a new instance on each refreshLayout that has data, and set back to null by
     * initRecyclerView. refreshClickedPost and positionHandler use whichever instance is current.
     */
    private CommunityAdapter adapter;

    /**
     * Source of the dark-theme flag for dialogs, the list view mode, and the four content filters
     * that buildQueryParams reads on tabs 2 and 3.
     */
    public Preferences preferences;
    /**
     * Gates the view-mode toggle in the options menu.
     */
    public PremiumChecker premiumChecker;

    private RecyclerView recyclerView;

    /**
     * One try wraps setup, so a failure in layout or initialisation is logged instead of crashing.
     * initVariables must run before initClickListeners, because the listeners are attached to
     * views it looks up; it also performs the first feed cache read for a signed-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemedContentView(this, R.layout.community_activity);
            initVariables();
            initClickListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * The filter entry is visible only when tabIndex is 2 or 3, the only tabs whose query reads
     * the filter preferences. The chip handlers call invalidateOptionsMenu, so this runs again
     * after every tab switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.appbar_community, menu);
            for (int x = 0; x < menu.size(); x++) {
                if (menu.getItem(x).getItemId() == R.id.action_filtering) {
                    menu.getItem(x).setVisible(tabIndex > 1);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }
        // Returns true even after a logged failure, so the menu is still displayed.
        return true;
    }

    /**
     * Sets the destroyed state first, so callbacks still in flight skip their dialogs and toasts.
     * Then drops every queued message on the four handlers, so none of them rebuilds the list or
     * opens a dialog for this activity after it is gone.
     */
    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;
            postHandler.removeCallbacksAndMessages(null);
            followingCountHandler.removeCallbacksAndMessages(null);
            approveHandler.removeCallbacksAndMessages(null);
            positionHandler.removeCallbacksAndMessages(null);
            userSession.release();
            if (adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    /**
     * Handles the view-mode and filter entries; both dialogs take the dark or light dialog style
     * from preferences. The superclass result is returned for every item, including the two
     * handled here.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // For premium users the view mode flips between 0 and 1, then refreshLayout builds a
            // new adapter. Everyone else gets a dialog whose positive button leads to
            // InAppBillingActivity; the mode is left unchanged.
            if (menuItem.getItemId() == R.id.action_view) {
                if (premiumChecker.isPremium()) {
                    if (preferences.getViewMode() == 0) {
                        preferences.setViewMode(1);
                    } else {
                        preferences.setViewMode(0);
                    }
                    refreshLayout();
                } else {
                    AlertDialog.Builder builder;
                    if (preferences.isDarkTheme()) {
                        builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                    }
                    builder.setTitle(getResources().getString(R.string.premium));
                    builder.setMessage(getResources().getString(R.string.purchase_limit));
                    builder.setPositiveButton(getResources().getString(R.string.purchase), (dialog, which) -> onPurchaseClick(dialog, which));
                    builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onCancelClick(dialog, which));
                    builder.show();
                }
            } else if (menuItem.getItemId() == R.id.action_filtering) {
                // The filter dialog is built with create() rather than show(), so the custom
                // layout can be set on it and the same instance handed to the apply handler, which
                // closes it itself.
                AlertDialog.Builder builder;
                if (preferences.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                final AlertDialog dialog = builder.create();
                // getSystemService can return null here, and in that case no filter dialog
                // appears.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogLayout = inflater.inflate(R.layout.alertdialog_filtering, null);
                    RelativeLayout filteringPost = (RelativeLayout) dialogLayout.findViewById(R.id.filtering_post);
                    CheckBox checkPost = (CheckBox) dialogLayout.findViewById(R.id.checkbox_post);
                    RelativeLayout filteringWallpaper = (RelativeLayout) dialogLayout.findViewById(R.id.filtering_wallpaper);
                    CheckBox checkWallpaper = (CheckBox) dialogLayout.findViewById(R.id.checkbox_wallpaper);
                    RelativeLayout filteringRingtones = (RelativeLayout) dialogLayout.findViewById(R.id.filtering_ringtones);
                    CheckBox checkRingtones = (CheckBox) dialogLayout.findViewById(R.id.checkbox_ringtones);
                    RelativeLayout filteringHomescreen = (RelativeLayout) dialogLayout.findViewById(R.id.filtering_homescreen);
                    CheckBox checkHomescreen = (CheckBox) dialogLayout.findViewById(R.id.checkbox_homescreeen);

                    Button dialogButton = (Button) dialogLayout.findViewById(R.id.dialogButton);

                    // The checkboxes start from the saved preferences. Nothing is written back
                    // until the apply button passes validation in onFilterApplyClick.
                    checkPost.setChecked(preferences.isFilteringPost());
                    checkWallpaper.setChecked(preferences.isFilteringWallpaper());
                    checkRingtones.setChecked(preferences.isFilteringRingtones());
                    checkHomescreen.setChecked(preferences.isFilteringHomescreen());

                    // Each row listener toggles its own checkbox, so a tap anywhere on the row
                    // changes the selection.
                    filteringPost.setOnClickListener(view -> onFilterPostClick(checkPost, view));
                    filteringWallpaper.setOnClickListener(view -> onFilterWallpaperClick(checkWallpaper, view));
                    filteringRingtones.setOnClickListener(view -> onFilterRingtonesClick(checkRingtones, view));
                    filteringHomescreen.setOnClickListener(view -> onFilterHomescreenClick(checkHomescreen, view));
                    // The apply handler gets all four boxes and the dialog, so it can require at
                    // least one selection and decide whether to close.
                    dialogButton.setOnClickListener(view -> onFilterApplyClick(checkPost, checkWallpaper, checkRingtones, checkHomescreen, dialog, view));

                    // The layout is attached before show(), so the dialog opens with the four rows
                    // and the button.
                    dialog.setView(dialogLayout);
                    dialog.show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onOptionsItemSelected", e.getMessage(), 0, true, lifecycleState);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Only records state 1. Loads and worker threads started earlier keep running and still
     * deliver their results.
     */
    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    /**
     * Main refresh point whenever the screen returns. A signed-in user with a nickname gets a full
     * reload or a single-post resync; a user without a nickname goes to CommunityIntro, and a
     * signed-out user goes to SignInActivity. In both of those cases this activity finishes.
     */
    @Override
    public void onResume() {
        try {
            lifecycleState = 0;
            // The user sync runs before the sign-in and nickname checks below read the session.
            new UserSync(this, userSession).sync();
            if (userSession.isSignedIn()) {
                if (userSession.getCommunityNickname() != null && !userSession.getCommunityNickname().isEmpty()) {
                    // Rebuilds the request and cache path if either is missing, for example when
                    // initVariables ran before sign-in and left both null.
                    if (queryParams == null || queryParams.isEmpty() || postCacheFile == null || postCacheFile.isEmpty())
                        buildQueryParams();
                    // No new work is scheduled while a load is running; that load's result
                    // refreshes the list when it arrives.
                    if (!loading) {
                        // Reloads when the data is older than the serverurl_refresh interval, or
                        // when any shared cache changed after lastUpdateTime. Example: data loaded
                        // at lastUpdateTime 1000, and commentCache reports 5000; a network load
                        // starts even inside the interval.
                        if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                                navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                            new Thread(createLoadRunnable(false)).start();
                        } else {
                            // Otherwise only the tapped post is resynced, and only when navState
                            // holds a position of 0 or more and a non-empty post id.
                            if (navState.getClickPosition() >= 0 && navState.getClickPostId() != null && !navState.getClickPostId().isEmpty())
                                new Thread(createClickUpdateRunnable(navState.getClickPosition(), navState.getClickPostId(), navState.getClickData())).start();
                        }
                    }
                    // The click record is cleared whether or not it was used, so a later resume
                    // does not replay the same tap.
                    navState.setClickPosition(-1);
                    navState.setClickPostId("");
                    navState.setClickData("");
                    // The adapter's resume call runs on every signed-in resume with a nickname,
                    // including when no load was started.
                    if (adapter != null) {
                        adapter.resume();
                    }
                } else {
                    // Signed in but without a community nickname: opens CommunityIntro with
                    // launchcommunity set to true, then closes this screen so the back stack does
                    // not return to an unusable feed.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("launchcommunity", true);
                    Intent activity = new Intent(this, CommunityIntro.class);
                    activity.putExtras(bundle);
                    startActivity(activity);
                    finish();
                }
            } else {
                // Not signed in: sends the user to SignInActivity and finishes, so a signed-out
                // user never sees the feed.
                Intent activity = new Intent(this, SignInActivity.class);
                startActivity(activity);
                finish();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        // The superclass call runs after the redirects and the load scheduling, and also after a
        // logged failure.
        super.onResume();
    }

    /**
     * Marks state 0 again after a stop, so later dialogs and toasts are allowed.
     */
    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    /**
     * Marks state 1. The handlers still run while stopped; only onDestroy clears their queues.
     */
    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

    /**
     * Public reload that passes refresh as true, so fetchPosts asks for as many posts as are
     * already loaded instead of the default page size. Example: 60 posts shown gives limit=60.
     * Ignored while a load is running.
     */
    public void reinitializePost() {
        try {
            if (!loading) {
                new Thread(createLoadRunnable(true)).start();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "reinitialize_post", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Builds all state in dependency order: helpers, views, tab, URLs and cache paths, shared
     * cache objects and counters. Only then does a signed-in session get its query, first cache
     * read and optional approve check. Every freshness value starts at 0, so the first read of any
     * kind counts as newer.
     */
    private void initVariables() {
        try {
            // Preferences, premium check and session come first, because the view, query and cache
            // steps later in this method read them.
            preferences = new Preferences(this);
            premiumChecker = new PremiumChecker(this);
            userSession = new UserSession(this);
            lifecycleState = 0;

            // The top toolbar becomes the support action bar first, so the title and the display
            // settings below are applied to it through getSupportActionBar.
            toolbar = findViewById(R.id.toolbar_community);
            setSupportActionBar(toolbar);
            setTitle("Community");
            if (getSupportActionBar() != null) {
                getSupportActionBar().t(false);
                getSupportActionBar().r(true);
                getSupportActionBar().s(true);
            }
            // The second setSupportActionBar call makes the bottom app bar the action bar, so the
            // menu inflated in onCreateOptionsMenu lands there. The top toolbar keeps the
            // navigation listener set in initClickListeners.
            BottomAppBar bottomAppBar = findViewById(R.id.bottomappbar_community);
            setSupportActionBar(bottomAppBar);

            // Runs before progressBar and emptyTextView are looked up, so on this first call its
            // null checks skip them and only the RecyclerView is hidden.
            initRecyclerView();

            fab = findViewById(R.id.fab);

            progressBar = findViewById(R.id.progressbar_community);
            emptyTextView = findViewById(R.id.textviewempty_community);

            searchImage = findViewById(R.id.imageview_search);
            chipNew = findViewById(R.id.chipnew_community);
            chipContent = findViewById(R.id.chipcontent_community);
            chipPopular = findViewById(R.id.chippopular_community);
            chipExplore = findViewById(R.id.chipexplore_community);

            // Starts on tab 0; updateChips then checks only chipNew.
            tabIndex = 0;
            updateChips();

            // Base URL from resources plus the script name. The same base is reused in
            // checkApprovePost.
            serverUrl = getResources().getString(R.string.serverurl_phppost_old) + "get_followingpost.php";
            // Cache paths join getCacheDir() with a folder path resource. The code adds no
            // separator, so the resource string must supply it.
            postCacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_post);

            // Each shared cache object gets its own instance here; their getLastUpdate values feed
            // every reload test in this class.
            navState = new NavState(this);
            followCache = new ContentCache(this);
            commentCache = new LikeCache(this);
            sharedCache = new ActivityCache(this);
            positionHelper = new PostPositionHelper(this);
            // Flags and freshness times start cleared, so the first cache read, count read or
            // server load is accepted.
            loading = false;
            lastUpdateTime = 0;
            cacheWriting = false;
            followingCount = 0;
            followingCountLoading = false;
            followingCountTime = 0;
            userCacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_user);
            wallpaperCacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpaper);
            ringtonesCacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtones);
            homescreenCacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreen);
            approvePending = false;

            // Only a signed-in session gets a query, an immediate cache read and a following-count
            // path. Without one they stay null, and onResume redirects to sign-in before any load
            // can use them.
            if (userSession.isSignedIn()) {
                buildQueryParams();
                // Reads the tab-0 cache now, so cached posts can appear before onResume decides
                // whether a network load is needed.
                loadCachePost();

                followingCountFile = userCacheFolder + "USERCOUNTFOLLOWING_" + userSession.getUserId();

                // The approve check runs on its own thread only for sessions allowed to approve;
                // its result reaches approveHandler.
                if (userSession.canApprove())
                    new Thread(approveRunnable).start();
            } else {
                // Null marks the query and cache path as unbuilt, which onResume checks before
                // loading.
                queryParams = null;
                postCacheFile = null;
                followingCountFile = null;
            }

            // The screen view is logged once per creation, not on every resume.
            new AnalyticsTracker(this).logScreen("CommunityActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Connects every clickable view to its handler method. The lambdas ignore the view argument
     * apart from passing it on, and the handlers read the fields directly.
     */
    private void initClickListeners() {
        try {
            toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
            fab.setOnClickListener(view -> onAddPostClick(view));
            chipNew.setOnClickListener(view -> onNewClick(view));
            chipContent.setOnClickListener(view -> onContentClick(view));
            chipPopular.setOnClickListener(view -> onPopularClick(view));
            chipExplore.setOnClickListener(view -> onExploreClick(view));
            searchImage.setOnClickListener(view -> onSearchClick(view));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Resets the list to its loading state. Lists and adapter are cleared, initialScrollDone is
     * reset so the next data set scrolls to the top, and the progress bar shows while the list and
     * empty text are hidden. Callers follow it with a cache read or load that calls refreshLayout.
     */
    private void initRecyclerView() {
        try {
            posts = null;
            users = null;
            recyclerView = findViewById(R.id.recyclerview_community);
            // setHasFixedSize tells the RecyclerView that adapter content changes do not alter its
            // own size.
            recyclerView.setHasFixedSize(true);
            // With no item animator, single-item refreshes from positionHandler redraw in place
            // without the default change animation.
            recyclerView.setItemAnimator(null);
            // A single-column vertical StaggeredGridLayoutManager, whose saved state refreshLayout
            // carries across adapter rebuilds.
            StaggeredGridLayoutManager glm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(glm);
            adapter = null;
            initialScrollDone = false;

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "initialize_recyclerview", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Shows the data or the empty state. Each call with data builds a new CommunityAdapter over
     * the current lists, so view-mode changes, cache reads, load results and count updates all
     * pass through here. Callers run on the main thread: handlers, click handlers, and
     * loadCachePost when called from them.
     */
    private void refreshLayout() {
        try {
            progressBar.setVisibility(View.GONE);
            // Both lists must be present and non-empty. An empty JSON array from the server
            // therefore shows the empty text, not an empty list.
            if (posts != null && posts.size() > 0 && users != null && users.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                // The previous scroll state is captured only after the first scroll, and before
                // setAdapter replaces the adapter, so the restore below puts the user back where
                // they were.
                Parcelable recyclerViewState = null;
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                adapter = new CommunityAdapter(posts, users, CommunityActivity.this);
                recyclerView.setAdapter(adapter);
                // The first data set schedules scrollToTop 100 ms later, after the new adapter is
                // attached; later rebuilds restore the saved state instead.
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    recyclerView.postDelayed(() -> scrollToTop(), 100);
                } else {
                    if (recyclerViewState != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                // The no-followings text needs a count of zero that was actually loaded, signalled
                // by followingCountTime > 0. Before any count is known, the generic empty text is
                // shown.
                if (followingCount == 0 && followingCountTime > 0) {
                    emptyTextView.setText(getResources().getString(R.string.community_followingsempty));
                } else {
                    emptyTextView.setText(getResources().getString(R.string.community_empty));
                }
                recyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Runs only through the 100 ms postDelayed in refreshLayout, after the first adapter for the
     * current list state has been set.
     */
    private void scrollToTop() {
        recyclerView.h1(0);
    }

    /**
     * Switch to tab 0, ignored while loading or when already selected. Order matters:
     * initRecyclerView clears the lists, lastUpdateTime = 0 lets any cache file for the new tab
     * count as newer, buildQueryParams sets postCacheFile before loadCachePost reads it, and the
     * staleness test then uses the cache time just read.
     */
    private void onNewClick(View view) {
        try {
            if (tabIndex != 0 && !loading) {
                tabIndex = 0;
                initRecyclerView();
                lastUpdateTime = 0;
                buildQueryParams();
                loadCachePost();

                // With no cache file lastUpdateTime stays 0, so the elapsed time is the whole
                // epoch time and a network load starts. With a fresh cache file the load waits for
                // the interval or a shared-cache change.
                if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                        navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                    new Thread(createLoadRunnable(false)).start();
                }
            }
            // Runs even when the switch was refused, so the chips snap back to the real tab and
            // the filter menu item matches it.
            updateChips();
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Switch to tab 1 with the same sequence as onNewClick. buildQueryParams gives this tab order
     * 0 with the three content kinds and no plain posts.
     */
    private void onContentClick(View view) {
        try {
            if (tabIndex != 1 && !loading) {
                tabIndex = 1;
                initRecyclerView();
                lastUpdateTime = 0;
                buildQueryParams();
                loadCachePost();

                // Same reload test as the other tabs, checked against the lastUpdateTime that
                // loadCachePost may have just set from the tab-1 cache file.
                if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                        navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                    new Thread(createLoadRunnable(false)).start();
                }
            }
            // Resyncs the chips and menu after a successful or refused switch.
            updateChips();
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Switch to tab 2, which queries with order 1 and the four filter preferences. After the
     * switch the filter entry becomes visible through invalidateOptionsMenu.
     */
    private void onPopularClick(View view) {
        try {
            if (tabIndex != 2 && !loading) {
                tabIndex = 2;
                initRecyclerView();
                lastUpdateTime = 0;
                buildQueryParams();
                loadCachePost();

                // Reload test after the tab-2 cache read. Example: the cache file is newer than
                // the interval and no shared cache changed since; no network load starts, and the
                // cached list stays.
                if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                        navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                    new Thread(createLoadRunnable(false)).start();
                }
            }
            updateChips();
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Switch to tab 3, which queries with order 2 and the same filter preferences as tab 2, but
     * uses a separate cache file because the order is part of its name.
     */
    private void onExploreClick(View view) {
        try {
            if (tabIndex != 3 && !loading) {
                tabIndex = 3;
                initRecyclerView();
                lastUpdateTime = 0;
                buildQueryParams();
                loadCachePost();

                // Same reload test, against the tab-3 cache time.
                if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                        navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                    new Thread(createLoadRunnable(false)).start();
                }
            }
            updateChips();
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Opens SearchActivity with an empty search string and tab 1. This activity stays on the back
     * stack.
     */
    private void onSearchClick(View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("search", "");
            bundle.putInt("tab", 1);
            Intent activity = new Intent(this, SearchActivity.class);
            activity.putExtras(bundle);
            startActivity(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Up navigation is delegated to ShareHelper.navigateUp.
     */
    private void onNavigationClick(View view) {
        try {
            ShareHelper.navigateUp(this);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Opens CommunityAddPost with the ADDPOST_NEW action value from resources. This handler has no
     * try/catch of its own.
     */
    private void onAddPostClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", getResources().getInteger(R.integer.ADDPOST_NEW));
        Intent activity = new Intent(this, CommunityAddPost.class);
        activity.putExtras(bundle);
        startActivity(activity);
    }

    /**
     * Opens the billing screen and then dismisses the premium dialog.
     */
    private void onPurchaseClick(DialogInterface dialog, int which) {
        try {
            Intent activity = new Intent(this, InAppBillingActivity.class);
            startActivity(activity);
            dialog.dismiss();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Closes the premium dialog; the view mode stays as it was.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Toggles the post checkbox when its row is tapped; preferences change only on apply.
     */
    private void onFilterPostClick(CheckBox checkPost, View view) {
        try {
            checkPost.setChecked(!checkPost.isChecked());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Toggles the wallpaper checkbox for its row.
     */
    private void onFilterWallpaperClick(CheckBox checkWallpaper, View view) {
        try {
            checkWallpaper.setChecked(!checkWallpaper.isChecked());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Toggles the ringtones checkbox for its row.
     */
    private void onFilterRingtonesClick(CheckBox checkRingtones, View view) {
        try {
            checkRingtones.setChecked(!checkRingtones.isChecked());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Toggles the homescreen checkbox for its row.
     */
    private void onFilterHomescreenClick(CheckBox checkHomescreen, View view) {
        try {
            checkHomescreen.setChecked(!checkHomescreen.isChecked());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Validates and applies the filter dialog. At least one box must be checked; otherwise a toast
     * is shown and the dialog stays open. A changed selection is saved and, if no load is running,
     * the feed is rebuilt from the cache file and server for the new filter set.
     */
    private void onFilterApplyClick(CheckBox checkPost, CheckBox checkWallpaper, CheckBox checkRingtones, CheckBox checkHomescreen, AlertDialog dialog, View view) {
        try {
            if (checkPost.isChecked() || checkWallpaper.isChecked() || checkRingtones.isChecked() || checkHomescreen.isChecked()) {
                // Only a real change is saved and reloaded. Applying an unchanged selection just
                // closes the dialog, with no reset of the list.
                if (preferences.isFilteringPost() != checkPost.isChecked() || preferences.isFilteringWallpaper() != checkWallpaper.isChecked() || preferences.isFilteringRingtones() != checkRingtones.isChecked() || preferences.isFilteringHomescreen() != checkHomescreen.isChecked()) {
                    preferences.setFilteringPost(checkPost.isChecked());
                    preferences.setFilteringWallpaper(checkWallpaper.isChecked());
                    preferences.setFilteringRingtones(checkRingtones.isChecked());
                    preferences.setFilteringHomescreen(checkHomescreen.isChecked());
                    // While a load runs the new preferences are stored, but the list is not
                    // rebuilt here; buildQueryParams reads them on its next call.
                    if (!loading) {
                        initRecyclerView();
                        lastUpdateTime = 0;
                        buildQueryParams();
                        loadCachePost();

                        if (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) ||
                                navState.getLastUpdate() > lastUpdateTime || followCache.getLastUpdate() > lastUpdateTime || followCache.getFollowingLastUpdate() > lastUpdateTime || commentCache.getLastUpdate() > lastUpdateTime || sharedCache.getLastUpdate() > lastUpdateTime || positionHelper.getLastUpdate() > lastUpdateTime) {
                            new Thread(createLoadRunnable(false)).start();
                        }
                    }
                }
                // Dismissed after any valid selection, whether or not it differed from the saved
                // one.
                dialog.dismiss();
            } else {
                // The toast is skipped once the activity is destroyed.
                if (lifecycleState < 2) {
                    Toast.makeText(this, getResources().getString(R.string.community_filteringempty), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Background approve check: up to two attempts with a pause of serverurl_sleep ms between
     * them. The Bundle carries action 0 after a successful check and 1 after two failures or an
     * exception. approveHandler decides on the main thread whether to show the dialog.
     */
    private final Runnable approveRunnable = new Runnable() {
        @Override
        public void run() {
            final Bundle bundle = new Bundle();
            final Message message = Message.obtain();
            try {
                // checkApprovePost returns false only when the request or parse failed, so only
                // then is the second attempt made.
                boolean result = checkApprovePost();
                if (!result) {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    result = checkApprovePost();
                    if (!result) {
                        bundle.putInt("action", 1);
                    } else {
                        bundle.putInt("action", 0);
                    }
                } else {
                    bundle.putInt("action", 0);
                }
                // The message always carries the action key, because approveHandler reads it with
                // getInt and would otherwise see 0.
                message.setData(bundle);
                approveHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                approveHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "runnable_initializeapprovepost", e.getMessage(), 1, false, lifecycleState);
            }
        }
    };

    /**
     * Background following-count fetch with the same two-attempt pattern as approveRunnable.
     * followingCountLoading is cleared at the end on both paths, so postHandler can start it again
     * later.
     */
    private final Runnable followingCountRunnable = new Runnable() {
        @Override
        public void run() {
            final Bundle bundle = new Bundle();
            final Message message = Message.obtain();
            try {
                // Set on the worker thread when the run begins; postHandler reads it on the main
                // thread to avoid starting a duplicate.
                followingCountLoading = true;
                boolean result = fetchFollowingCount();
                if (!result) {
                    // The pause before the retry is the serverurl_sleep resource, in milliseconds.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    result = fetchFollowingCount();
                    if (!result) {
                        bundle.putInt("action", 1);
                    } else {
                        bundle.putInt("action", 0);
                    }
                } else {
                    bundle.putInt("action", 0);
                }
                message.setData(bundle);
                followingCountHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                followingCountHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "runnable_initializeusercountfollowing", e.getMessage(), 1, false, lifecycleState);
            }
            // Cleared after the message is sent, on both the success and the exception path.
            followingCountLoading = false;
        }
    };

    /**
     * Main-thread receiver for approveRunnable. It shows the approve dialog only when the check
     * succeeded, approvePending is true and the activity is not destroyed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler approveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int result = message.getData().getInt("action");
                switch (result) {
                    case 0:
                        // action 0 only means the check finished; the dialog also needs a positive
                        // pending count.
                        if (approvePending) {
                            if (lifecycleState < 2) {
                                AlertDialog.Builder builder;
                                if (preferences.isDarkTheme()) {
                                    builder = new AlertDialog.Builder(CommunityActivity.this, R.style.AppTheme_Dialog_Dark);
                                } else {
                                    builder = new AlertDialog.Builder(CommunityActivity.this, R.style.AppTheme_Dialog);
                                }
                                builder.setTitle(getResources().getString(R.string.approve));
                                builder.setMessage(getResources().getString(R.string.approve_content));
                                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> onApproveConfirm(dialog, which));
                                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onApproveCancel(dialog, which));
                                builder.show();
                            }
                        }
                        break;
                    case 1:
                        // action 1 is logged with the handler_error resource text as the message.
                        new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializeapprovepost", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializeapprovepost", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(message);
        }

        // Opens CommunityApprove, then dismisses the dialog.
        private void onApproveConfirm(DialogInterface dialog, int which) {
            try {
                Intent activity = new Intent(CommunityActivity.this, CommunityApprove.class);
                startActivity(activity);
                dialog.dismiss();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
            }
        }

        // Dismisses the approve dialog without opening anything.
        private void onApproveCancel(DialogInterface dialog, int which) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
            }
        }
    };

    /**
     * Main-thread receiver for loadPosts. On success it stamps lastUpdateTime and, when there is
     * data, refreshes the following count. On failure it only hides the progress bar and logs.
     * Both paths end in refreshLayout, so the empty text appears after a failed first load.
     */
    @SuppressLint("HandlerLeak")
    private final Handler postHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int result = message.getData().getInt("action");
                switch (result) {
                    case 0:
                        // The freshness mark is the receive time on the main thread, not the
                        // server response time. Shared caches updated before this moment stop
                        // counting as newer.
                        lastUpdateTime = System.currentTimeMillis();
                        if (posts != null && posts.size() > 0 && users != null && users.size() > 0) {
                            // The cached count is read first; a server fetch then follows only if
                            // the count is older than the refresh interval or followCache reports
                            // a newer following change.
                            loadCacheFollowingCount();
                            if (!followingCountLoading) {
                                if (System.currentTimeMillis() - followingCountTime > getResources().getInteger(R.integer.serverurl_refresh) || followCache.getFollowingLastUpdate() > followingCountTime)
                                    new Thread(followingCountRunnable).start();
                            }
                        }
                        break;
                    case 1:
                        // The progress bar is hidden explicitly on failure; refreshLayout below
                        // hides it again and shows either the old data or the empty text.
                        progressBar.setVisibility(View.GONE);
                        new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
                refreshLayout();
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializepost", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Receives the adapter position of a post that refreshClickedPost changed, and hands it to the
     * adapter's j method on the main thread. Failures, including a null adapter, are only logged.
     */
    @SuppressLint("HandlerLeak")
    private final Handler positionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int position = message.getData().getInt("position");
                adapter.j(position);
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_updateclickpost", e.getMessage(), 1, false, lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Main-thread receiver for followingCountRunnable. Success stamps followingCountTime with the
     * current time. refreshLayout then runs on both paths, so the empty text can switch to the
     * no-followings message.
     */
    @SuppressLint("HandlerLeak")
    private final Handler followingCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int result = message.getData().getInt("action");
                switch (result) {
                    case 0:
                        followingCountTime = System.currentTimeMillis();
                        break;
                    case 1:
                        new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializeusercountfollowing", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
                refreshLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "handler_initializeusercountfollowing", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Parses a feed JSON array, either a server response or a cache file, into new posts and users
     * lists. Each element must have every key read below. A missing key or wrong type throws, is
     * logged, and returns false. A null or empty string returns false without logging. On any
     * false result the current lists are left unchanged.
     */
    private boolean parsePostArray(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray parentArray = new JSONArray(jsonArray);
                // The lists are replaced, not appended to, once every element has parsed.
                List<CommunityPost> parsedPosts = new ArrayList<>();
                List<CommunityUser> parsedUsers = new ArrayList<>();
                for (int x = 0; x < parentArray.length(); x++) {
                    JSONObject parentObject = parentArray.getJSONObject(x);
                    CommunityPost post = new CommunityPost();
                    // One user per post from the same JSON object, so a user who wrote several
                    // posts appears as several CommunityUser instances.
                    CommunityUser user = new CommunityUser(CommunityActivity.this, userSession);
                    // getString and getInt throw when a key is missing, so one incomplete element
                    // rejects the whole array.
                    post.id = parentObject.getString("id");
                    post.user = parentObject.getString("user");
                    post.datetime = parentObject.getString("datetime");
                    post.editDatetime = parentObject.getString("editdatetime");
                    post.type = parentObject.getInt("type");
                    post.text = parentObject.getString("text");
                    post.extra = parentObject.getString("extra");
                    post.tags = parentObject.getString("tags");
                    post.likes = parentObject.getInt("likes");
                    post.comments = parentObject.getInt("comments");
                    post.shared = parentObject.getInt("shared");
                    post.likeUser = parentObject.getInt("likeuser");
                    post.commentUser = parentObject.getInt("commentuser");
                    post.sharedUser = parentObject.getInt("shareduser");
                    // The user id comes from the post's user key; there is no separate id key for
                    // the author.
                    user.setId(parentObject.getString("user"));
                    user.setDisplayName(parentObject.getString("displayname"));
                    user.setFamilyName(parentObject.getString("familyname"));
                    user.setGivenName(parentObject.getString("givenname"));
                    user.setPhoto(parentObject.getString("photo"));
                    user.setCreativeName(parentObject.getString("creativename"));
                    user.setCreativePhoto(parentObject.getString("creativephoto"));
                    user.setCreativeNickname(parentObject.getString("creativenickname"));
                    parsedPosts.add(post);
                    parsedUsers.add(user);
                }
                posts = parsedPosts;
                users = parsedUsers;
                // A JSON array of length 0 also returns true and leaves both lists empty, which
                // refreshLayout shows as the empty text.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_postjsonarray", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Requests one page of the feed and, when it parses, rewrites the feed cache file with the raw
     * response. It returns the parse result; I/O failures during the request are logged and return
     * false, while cache write failures are logged without changing the result.
     */
    private boolean fetchPosts(boolean refresh) {
        try {
            // Page size is the serverurl_scrolllimit resource, unless refresh is true and posts
            // are loaded; then the current count is requested. Example: 60 posts loaded and
            // refresh true gives limit=60.
            int scrollLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (posts != null && posts.size() > 0 && refresh)
                scrollLimit = posts.size();
            // Body fields in order: control (URI-encoded), the queryParams fields, then limit.
            // Example on tab 0:
            // control=...&user=<id>&filteringpost=1&filteringwallpaper=0&filteringringtones=0&filteringhomescreen=0&order=0&limit=60.
            String parameters = "control=" + Uri.encode(new DeviceControl(CommunityActivity.this).getControlCode()) + queryParams + "&limit=" + scrollLimit;
            URL url = new URL(serverUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            StringBuilder data = new StringBuilder();
            try {
                // Connect and read timeouts share the serverurl_timeout resource; a timeout throws
                // and lands in the outer catch.
                urlConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                // setDoOutput enables the request body, and the method is set to POST before the
                // output stream is opened.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(parameters);
                writer.flush();
                writer.close();
                // Opening the input stream sends the request. An HTTP error status throws here and
                // fails this attempt.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    String output;
                    // readLine drops line terminators, so a multi-line response is joined with no
                    // separators before parsing.
                    while ((output = reader.readLine()) != null) {
                        data.append(output);
                    }
                } finally {
                    reader.close();
                }
            } finally {
                // The connection is released in finally, even when writing or reading throws.
                urlConnection.disconnect();
            }
            // parsePostArray swaps posts and users on this worker thread before postHandler runs
            // refreshLayout on the main thread.
            boolean result = parsePostArray(data.toString());
            if (result) {
                try {
                    // cacheWriting marks the file as busy, so a concurrent saveCachePost skips its
                    // write instead of racing this one.
                    cacheWriting = true;
                    File directory = new File(postCacheFolder);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // The old file is deleted and recreated, so the file holds exactly the latest
                    // response; its new modification time is later than the lastUpdateTime
                    // postHandler will set only if the clocks allow.
                    File cacheFile = new File(postCacheFile);
                    if (cacheFile.exists())
                        cacheFile.delete();
                    if (cacheFile.createNewFile()) {
                        FileOutputStream fOut = new FileOutputStream(cacheFile);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        myOutWriter.append(data.toString());
                        myOutWriter.close();
                        fOut.flush();
                        fOut.close();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "run_initializepost", e.getMessage(), 1, false, lifecycleState);
                }
            }
            // Cleared after the write attempt, whether it succeeded or was logged.
            cacheWriting = false;
            return result;
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "run_initializepost", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Stores the parsed count in followingCount and returns true. Example: "12" gives 12. Empty or
     * non-numeric text throws NumberFormatException, is logged, returns false, and leaves
     * followingCount as it was.
     */
    private boolean parseFollowingCount(String count) {
        try {
            followingCount = Integer.parseInt(count);
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_usercountfollowingint", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Fetches the number of accounts the user follows and caches the raw response in
     * followingCountFile. It returns the parse result, and returns false after a logged request
     * failure.
     */
    private boolean fetchFollowingCount() {
        try {
            String link = getResources().getString(R.string.serverurl_phpfollower_old) + "check_countfollowing.php";
            // Body has only the control code and the URI-encoded user id.
            String parameters = "control=" + Uri.encode(new DeviceControl(CommunityActivity.this).getControlCode()) + "&user=" + Uri.encode(userSession.getUserId());
            URL url = new URL(link);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            StringBuilder data = new StringBuilder();
            try {
                urlConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(parameters);
                writer.flush();
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    String output;
                    while ((output = reader.readLine()) != null) {
                        data.append(output);
                    }
                } finally {
                    reader.close();
                }
            } finally {
                urlConnection.disconnect();
            }
            // The whole joined response must be a plain integer, or the result is false and no
            // cache is written.
            boolean result = parseFollowingCount(data.toString());
            if (result) {
                try {
                    File directory = new File(userCacheFolder);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // followingCountFile is set only for signed-in sessions, and this method runs
                    // only after a successful feed load.
                    File cacheFile = new File(followingCountFile);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    if (cacheFile.createNewFile()) {
                        FileOutputStream fOut = new FileOutputStream(cacheFile);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        myOutWriter.append(data.toString());
                        myOutWriter.close();
                        fOut.flush();
                        fOut.close();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "run_initializeusercountfollowing", e.getMessage(), 1, false, lifecycleState);
                }
            }
            return result;
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "run_initializeusercountfollowing", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Sets loading on the calling thread before the worker starts, so a second call made between
     * start and run already sees the flag. The refresh argument is captured for loadPosts.
     */
    private Runnable createLoadRunnable(boolean refresh) {
        loading = true;
        return () -> loadPosts(refresh);
    }

    /**
     * Worker body for feed loads: up to two fetchPosts attempts separated by serverurl_sleep ms.
     * It reports action 0 or 1 to postHandler, then clears loading.
     */
    private void loadPosts(boolean refresh) {
        final Bundle bundle = new Bundle();
        final Message message = Message.obtain();
        try {
            // Repeats the flag already set by createLoadRunnable, so the flag is set whichever way
            // this method is reached.
            loading = true;
            boolean result = fetchPosts(refresh);
            if (!result) {
                // The retry uses the same refresh flag, so the second attempt asks for the same
                // page size.
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                result = fetchPosts(refresh);
                if (!result) {
                    bundle.putInt("action", 1);
                } else {
                    bundle.putInt("action", 0);
                }
            } else {
                bundle.putInt("action", 0);
            }
            // The message is sent before loading is cleared, so postHandler may run while loading
            // is still true.
            message.setData(bundle);
            postHandler.sendMessage(message);
        } catch (Exception e) {
            // Any exception, such as an interrupted sleep, is reported as action 1, so postHandler
            // still hides the progress bar.
            bundle.putInt("action", 1);
            message.setData(bundle);
            postHandler.sendMessage(message);
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "runnable_initializepost", e.getMessage(), 1, false, lifecycleState);
        }
        // Reached on both paths, so a failed load never leaves loading stuck at true.
        loading = false;
    }

    /**
     * Captures position, post id and data at call time. onResume clears navState immediately after
     * starting the thread, so the worker must not read navState itself.
     */
    private Runnable createClickUpdateRunnable(int position, String postId, String intentData) {
        return () -> refreshClickedPost(intentData, position, postId);
    }

    /**
     * Worker that merges cache files written by other screens into the one tapped post. For each
     * cache file: if it is newer than lastUpdateTime, its value goes into the post; otherwise the
     * post's value is written back to the file. If anything changed, the list is saved and the
     * adapter is told the position. The actual lookup and merge happen only for non-empty
     * intentData.
     */
    private void refreshClickedPost(String intentData, int position, String postId) {
        try {
            // Empty intentData means there is no link to follow, and nothing is done.
            if (intentData != null && !intentData.isEmpty()) {
                CommunityPost post = null;
                CommunityUser user = null;

                // postVerify records that the post linked to a known content kind; update records
                // that at least one field was taken from a cache file.
                boolean postVerify = false;
                boolean update = false;

                //identifico il contenuto associati al post
                if (posts != null && posts.size() > 0) {
                    // Fast path: the data index the adapter maps the tapped position to is checked
                    // first. Only if that post's id differs, for example because the list was
                    // reloaded meanwhile, is the whole list searched by id.
                    if (!posts.get(adapter.getDataPosition(position)).id.equals(postId)) {
                        // Linear search by post id; post and user come from the same index,
                        // keeping the pair aligned. No match leaves both null.
                        for (int x = 0; x < posts.size(); x++) {
                            if (posts.get(x).id.equals(postId)) {
                                post = posts.get(x);
                                user = users.get(x);
                                break;
                            }
                        }
                    } else {
                        post = posts.get(adapter.getDataPosition(position));
                        user = users.get(adapter.getDataPosition(position));
                    }
                }

                // The three content branches need a post found in the list. The plain-post branch
                // below runs even when none was found.
                if (post != null) {
                    // The prefixes differ in their first character, so at most one of the three
                    // content branches runs for a given intentData.
                    if (intentData.startsWith("wallpaper?id=")) {
                        postVerify = true;

                        //check wallpaper text
                        String[] endData = intentData.split("<;>");
                        // The id is the text after the prefix in the part before the first <;>.
                        // Example: "wallpaper?id=42<;>more" splits to "wallpaper?id=42";
                        // lastIndexOf returns 0, and 0 + 13, the prefix length, gives "42".
                        String wallpaperId = endData[0].substring(endData[0].lastIndexOf("wallpaper?id=") + 13);
                        try {
                            // WALLPAPER_<id> holds a JSON array whose first object carries the
                            // text.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPER_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                FileInputStream fIn = new FileInputStream(cachedFile);
                                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                StringBuilder aDataRow = new StringBuilder();
                                String aBuffer = "";
                                while ((aBuffer = myReader.readLine()) != null) {
                                    aDataRow.append(aBuffer);
                                }
                                myReader.close();
                                fIn.close();

                                // An empty file is ignored and left in place.
                                if (!aDataRow.toString().isEmpty()) {
                                    JSONArray array = new JSONArray(aDataRow.toString());
                                    if (array.length() > 0) {
                                        JSONObject object = array.getJSONObject(0);
                                        long lastModified = cachedFile.lastModified();
                                        // Newer file wins, otherwise the post wins. Example:
                                        // lastUpdateTime 1000 and file time 2000 copy the file's
                                        // text into the post; file time 500 writes post.text into
                                        // the file instead. Empty text in a newer file is ignored.
                                        if (lastModified > lastUpdateTime) {
                                            String text = object.getString("text");
                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                update = true;
                                            }
                                        } else {
                                            // put(0, ...) replaces the first element, so the
                                            // rewritten array keeps its length.
                                            object.put("text", post.text);
                                            array.put(0, object);
                                            cachedFile.delete();
                                            if (cachedFile.createNewFile()) {
                                                FileOutputStream fOut = new FileOutputStream(cachedFile);
                                                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                                myOutWriter.append(array.toString());
                                                myOutWriter.close();
                                                fOut.flush();
                                                fOut.close();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper like
                        try {
                            // Per-user file, named with the signed-in user's id and the wallpaper
                            // id, that feeds post.likeUser. Its whole content must be an integer;
                            // anything else throws, and the empty catch leaves the field
                            // unchanged.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERLIKE_" + userSession.getUserId() + "_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                // Same newer-wins rule as the text check. Example: file containing
                                // "1" written after lastUpdateTime sets likeUser to 1 and marks
                                // the post for update.
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likeUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    // Older file: replaced with the post's current likeUser, so
                                    // the file's time moves past lastUpdateTime.
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likeUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper likes
                        try {
                            // Item-wide file WALLPAPERLIKES_<id> with no user id in its name; it
                            // feeds post.likes using the same newer-wins rule.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERLIKES_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likes = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likes));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper comment
                        try {
                            // Per-user WALLPAPERCOMMENT file that feeds post.commentUser. Each
                            // block has its own try, so a failure here does not stop the checks
                            // that follow.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERCOMMENT_" + userSession.getUserId() + "_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.commentUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.commentUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper comments
                        try {
                            // Item-wide WALLPAPERCOMMENTS file that feeds post.comments. Example:
                            // a newer file containing "5" sets comments to 5.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERCOMMENTS_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.comments = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.comments));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper shareduser
                        try {
                            // Per-user WALLPAPERSHAREDUSER file that feeds post.sharedUser.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERSHAREDUSER_" + userSession.getUserId() + "_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.sharedUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.sharedUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check wallpaper shared
                        try {
                            // Item-wide WALLPAPERSHARED file that feeds post.shared; it is the
                            // last wallpaper check.
                            String cacheFile = wallpaperCacheFolder + "WALLPAPERSHARED_" + wallpaperId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.shared = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.shared));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Ringtone-linked post: same sequence of checks as wallpapers, with RINGTONES
                    // file names in ringtonesCacheFolder.
                    if (intentData.startsWith("ringtones?id=")) {
                        postVerify = true;

                        //check ringtones text
                        String[] endData = intentData.split("<;>");
                        // The prefix "ringtones?id=" is also 13 characters, so
                        // "ringtones?id=7<;>x" yields "7".
                        String ringtonesId = endData[0].substring(endData[0].lastIndexOf("ringtones?id=") + 13);
                        try {
                            // RINGTONES_<id> holds the ringtone's JSON array; only the first
                            // object's text is used.
                            String cacheFile = ringtonesCacheFolder + "RINGTONES_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                FileInputStream fIn = new FileInputStream(cachedFile);
                                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                StringBuilder aDataRow = new StringBuilder();
                                String aBuffer = "";
                                while ((aBuffer = myReader.readLine()) != null) {
                                    aDataRow.append(aBuffer);
                                }
                                myReader.close();
                                fIn.close();

                                if (!aDataRow.toString().isEmpty()) {
                                    JSONArray array = new JSONArray(aDataRow.toString());
                                    if (array.length() > 0) {
                                        JSONObject object = array.getJSONObject(0);
                                        long lastModified = cachedFile.lastModified();
                                        // Same newer-wins rule for the text as in the wallpaper
                                        // branch, compared against lastUpdateTime.
                                        if (lastModified > lastUpdateTime) {
                                            String text = object.getString("text");
                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                update = true;
                                            }
                                        } else {
                                            object.put("text", post.text);
                                            array.put(object);
                                            cachedFile.delete();
                                            if (cachedFile.createNewFile()) {
                                                FileOutputStream fOut = new FileOutputStream(cachedFile);
                                                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                                myOutWriter.append(array.toString());
                                                myOutWriter.close();
                                                fOut.flush();
                                                fOut.close();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones like
                        try {
                            // Per-user RINGTONESLIKE file feeding post.likeUser.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESLIKE_" + userSession.getUserId() + "_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likeUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likeUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones likes
                        try {
                            // Item-wide RINGTONESLIKES file feeding post.likes.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESLIKES_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likes = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likes));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones comment
                        try {
                            // Per-user RINGTONESCOMMENT file feeding post.commentUser.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESCOMMENT_" + userSession.getUserId() + "_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.commentUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.commentUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones comments
                        try {
                            // Item-wide RINGTONESCOMMENTS file feeding post.comments.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESCOMMENTS_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.comments = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.comments));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones shareduser
                        try {
                            // Per-user RINGTONESSHAREDUSER file feeding post.sharedUser.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESSHAREDUSER_" + userSession.getUserId() + "_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.sharedUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.sharedUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check ringtones shared
                        try {
                            // Item-wide RINGTONESSHARED file feeding post.shared; it is the last
                            // ringtone check.
                            String cacheFile = ringtonesCacheFolder + "RINGTONESSHARED_" + ringtonesId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.shared = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.shared));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Homescreen-linked post: same checks again, with HOMESCREEN file names in
                    // homescreenCacheFolder.
                    if (intentData.startsWith("homescreen?id=")) {
                        postVerify = true;

                        //check homescreen text
                        String[] endData = intentData.split("<;>");
                        // "homescreen?id=" is 14 characters, hence the different offset. Example:
                        // "homescreen?id=9" yields "9".
                        String homescreenId = endData[0].substring(endData[0].lastIndexOf("homescreen?id=") + 14);
                        try {
                            // HOMESCREEN_<id> holds the JSON array whose first object carries the
                            // text.
                            String cacheFile = homescreenCacheFolder + "HOMESCREEN_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                FileInputStream fIn = new FileInputStream(cachedFile);
                                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                StringBuilder aDataRow = new StringBuilder();
                                String aBuffer = "";
                                while ((aBuffer = myReader.readLine()) != null) {
                                    aDataRow.append(aBuffer);
                                }
                                myReader.close();
                                fIn.close();

                                if (!aDataRow.toString().isEmpty()) {
                                    JSONArray array = new JSONArray(aDataRow.toString());
                                    if (array.length() > 0) {
                                        JSONObject object = array.getJSONObject(0);
                                        long lastModified = cachedFile.lastModified();
                                        if (lastModified > lastUpdateTime) {
                                            String text = object.getString("text");
                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                update = true;
                                            }
                                        } else {
                                            object.put("text", post.text);
                                            array.put(object);
                                            cachedFile.delete();
                                            if (cachedFile.createNewFile()) {
                                                FileOutputStream fOut = new FileOutputStream(cachedFile);
                                                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                                myOutWriter.append(array.toString());
                                                myOutWriter.close();
                                                fOut.flush();
                                                fOut.close();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen like
                        try {
                            // Per-user HOMESCREENLIKE file feeding post.likeUser.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENLIKE_" + userSession.getUserId() + "_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likeUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likeUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen likes
                        try {
                            // Item-wide HOMESCREENLIKES file feeding post.likes.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENLIKES_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.likes = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.likes));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen comment
                        try {
                            // Per-user HOMESCREENCOMMENT file feeding post.commentUser.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENCOMMENT_" + userSession.getUserId() + "_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.commentUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.commentUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen comments
                        try {
                            // Item-wide HOMESCREENCOMMENTS file feeding post.comments.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENCOMMENTS_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.comments = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.comments));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen shareduser
                        try {
                            // Per-user HOMESCREENSHAREDUSER file feeding post.sharedUser.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENSHAREDUSER_" + userSession.getUserId() + "_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.sharedUser = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.sharedUser));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        //check homescreen shared
                        try {
                            // Item-wide HOMESCREENSHARED file feeding post.shared; it is the last
                            // homescreen check.
                            String cacheFile = homescreenCacheFolder + "HOMESCREENSHARED_" + homescreenId;
                            File cachedFile = new File(cacheFile);
                            if (cachedFile.exists()) {
                                long lastModified = cachedFile.lastModified();
                                if (lastModified > lastUpdateTime) {
                                    FileInputStream fIn = new FileInputStream(cachedFile);
                                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                                    StringBuilder aDataRow = new StringBuilder();
                                    String aBuffer = "";
                                    while ((aBuffer = myReader.readLine()) != null) {
                                        aDataRow.append(aBuffer);
                                    }
                                    myReader.close();
                                    fIn.close();
                                    if (!aDataRow.toString().isEmpty()) {
                                        post.shared = Integer.parseInt(aDataRow.toString());
                                        update = true;
                                    }
                                } else {
                                    cachedFile.delete();
                                    if (cachedFile.createNewFile()) {
                                        FileOutputStream fOut = new FileOutputStream(cachedFile);
                                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                        myOutWriter.append(String.valueOf(post.shared));
                                        myOutWriter.close();
                                        fOut.flush();
                                        fOut.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Plain post with no known content prefix, or a link whose branch did not run
                // because no post was found. The per-post cache POST_<user>_<postId> is compared
                // instead.
                if (!postVerify) {
                    try {
                        // The file name uses the signed-in user's id together with the post id
                        // passed in, not the post's author.
                        String cacheFile = postCacheFolder + "POST_" + userSession.getUserId() + "_" + postId;
                        File cachedFile = new File(cacheFile);
                        if (cachedFile.exists()) {
                            FileInputStream fIn = new FileInputStream(cachedFile);
                            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                            StringBuilder aDataRow = new StringBuilder();
                            String aBuffer = "";
                            while ((aBuffer = myReader.readLine()) != null) {
                                aDataRow.append(aBuffer);
                            }
                            myReader.close();
                            fIn.close();

                            if (!aDataRow.toString().isEmpty()) {
                                JSONArray array = new JSONArray(aDataRow.toString());
                                if (array.length() > 0) {
                                    JSONObject object = array.getJSONObject(0);
                                    long lastModified = cachedFile.lastModified();
                                    // Newer file: a fresh CommunityPost built from all fourteen
                                    // keys replaces the local reference. The element in posts
                                    // changes only in the update step below.
                                    if (lastModified > lastUpdateTime) {
                                        post = new CommunityPost();
                                        post.id = object.getString("id");
                                        post.user = object.getString("user");
                                        post.datetime = object.getString("datetime");
                                        post.editDatetime = object.getString("editdatetime");
                                        post.type = object.getInt("type");
                                        post.text = object.getString("text");
                                        post.extra = object.getString("extra");
                                        post.tags = object.getString("tags");
                                        post.likes = object.getInt("likes");
                                        post.comments = object.getInt("comments");
                                        post.shared = object.getInt("shared");
                                        post.likeUser = object.getInt("likeuser");
                                        post.commentUser = object.getInt("commentuser");
                                        post.sharedUser = object.getInt("shareduser");
                                        update = true;
                                    } else {
                                        // Older file and a known post: every field is written back
                                        // and the file is recreated. With no post found, the file
                                        // is left alone.
                                        if (post != null) {
                                            object.put("id", post.id);
                                            object.put("user", post.user);
                                            object.put("datetime", post.datetime);
                                            object.put("editdatetime", post.editDatetime);
                                            object.put("type", post.type);
                                            object.put("text", post.text);
                                            object.put("extra", post.extra);
                                            object.put("tags", post.tags);
                                            object.put("likes", post.likes);
                                            object.put("comments", post.comments);
                                            object.put("shared", post.shared);
                                            object.put("likeuser", post.likeUser);
                                            object.put("commentuser", post.commentUser);
                                            object.put("shareduser", post.sharedUser);

                                            array.put(object);

                                            cachedFile.delete();
                                            if (cachedFile.createNewFile()) {
                                                FileOutputStream fOut = new FileOutputStream(cachedFile);
                                                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                                myOutWriter.append(array.toString());
                                                myOutWriter.close();
                                                fOut.flush();
                                                fOut.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Both references are set only when the post id was found in posts. A post read
                // from the POST_ file alone has no user, so it is neither stored nor announced.
                if (post != null && user != null) {
                    //comunico il contenuto associato all'utente
                    try {
                        // USER_<author id> holds the author's profile as the first object of a
                        // JSON array.
                        String cacheFile = userCacheFolder + "USER_" + user.getId();
                        File cachedFile = new File(cacheFile);
                        if (cachedFile.exists()) {
                            FileInputStream fIn = new FileInputStream(cachedFile);
                            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                            StringBuilder aDataRow = new StringBuilder();
                            String aBuffer = "";
                            while ((aBuffer = myReader.readLine()) != null) {
                                aDataRow.append(aBuffer);
                            }
                            myReader.close();
                            fIn.close();

                            if (!aDataRow.toString().isEmpty()) {
                                JSONArray array = new JSONArray(aDataRow.toString());
                                if (array.length() > 0) {
                                    JSONObject object = array.getJSONObject(0);
                                    long lastModified = cachedFile.lastModified();
                                    // Newer profile file: a new CommunityUser is built from it and
                                    // put into users. The user change on its own does not set
                                    // update, so it is saved only if a post field also changed.
                                    if (lastModified > lastUpdateTime) {
                                        user = new CommunityUser(CommunityActivity.this, userSession);
                                        user.setId(object.getString("id"));
                                        user.setDisplayName(object.getString("displayname"));
                                        user.setFamilyName(object.getString("familyname"));
                                        user.setGivenName(object.getString("givenname"));
                                        user.setPhoto(object.getString("photo"));
                                        user.setCreativeName(object.getString("creativename"));
                                        user.setCreativePhoto(object.getString("creativephoto"));
                                        user.setCreativeNickname(object.getString("creativenickname"));

                                        if (users != null && users.size() > 0) {
                                            // Same fast path as for posts: the mapped index is
                                            // used when its user id equals the cached id;
                                            // otherwise the post id is searched.
                                            if (!users.get(adapter.getDataPosition(position)).getId().equals(user.getId())) {
                                                for (int x = 0; x < posts.size(); x++) {
                                                    if (posts.get(x).id.equals(postId)) {
                                                        // Replaced only if the user at that index is still
                                                        // the post's author, so a reordered list cannot get
                                                        // the wrong author.
                                                        if (users.get(x).getId().equals(post.user))
                                                            users.set(x, user);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                users.set(adapter.getDataPosition(position), user);
                                            }
                                        }
                                    } else {
                                        // Older profile file: the in-memory author is written
                                        // back, with the id taken from post.user.
                                        object.put("id", post.user);
                                        object.put("displayname", user.getDisplayName());
                                        object.put("familyname", user.getFamilyName());
                                        object.put("givenname", user.getGivenName());
                                        object.put("photo", user.getPhoto());
                                        object.put("creativename", user.getCreativeName());
                                        object.put("creativephoto", user.getCreativePhoto());
                                        object.put("creativenickname", user.getCreativeNickname());

                                        array.put(object);

                                        cachedFile.delete();
                                        if (cachedFile.createNewFile()) {
                                            FileOutputStream fOut = new FileOutputStream(cachedFile);
                                            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                            myOutWriter.append(array.toString());
                                            myOutWriter.close();
                                            fOut.flush();
                                            fOut.close();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Something was taken from a cache file, so the list, the feed cache and the
                    // row are updated. Without it, nothing further happens.
                    if (update) {
                        if (posts != null && posts.size() > 0) {
                            // Puts the merged post back at the mapped index when the ids match,
                            // and otherwise at the index found by id; no match leaves posts
                            // unchanged.
                            if (!posts.get(adapter.getDataPosition(position)).id.equals(post.id)) {
                                for (int x = 0; x < posts.size(); x++) {
                                    if (posts.get(x).id.equals(post.id)) {
                                        posts.set(x, post);
                                        break;
                                    }
                                }
                            } else {
                                posts.set(adapter.getDataPosition(position), post);
                            }
                        }

                        // Persists the merged list into the current feed cache file, so a later
                        // loadCachePost shows the same values.
                        saveCachePost();

                        Bundle bundle = new Bundle();
                        final Message message = Message.obtain();

                        // The adapter position is sent, not the data index, because
                        // positionHandler passes it straight to the adapter.
                        bundle.putInt("position", position);

                        message.setData(bundle);
                        positionHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the per-file blocks, such as an index out of
            // range in the list lookups.
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "runnable_updateclickpost", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Asks the server whether posts await approval and stores the answer in approvePending. It
     * returns true when the check completed, or when the session may not approve. It returns false
     * only after an exception, which makes approveRunnable retry once.
     */
    private boolean checkApprovePost() {
        try {
            if (userSession.isSignedIn() && userSession.canApprove()) {
                String link = getResources().getString(R.string.serverurl_phppost_old) + "check_approvepost.php";
                // The body carries only the control code, with no user id.
                String parameters = "control=" + Uri.encode(new DeviceControl(CommunityActivity.this).getControlCode());
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder data = new StringBuilder();
                try {
                    urlConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(parameters);
                    writer.flush();
                    writer.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    try {
                        String output;
                        while ((output = reader.readLine()) != null) {
                            data.append(output);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    urlConnection.disconnect();
                }
                // The whole response must be an integer. Example: "3" sets approvePending true and
                // "0" sets it false; non-numeric text throws and ends in the catch.
                int approveCount = Integer.parseInt(data.toString());
                approvePending = approveCount > 0;

                return true;
            } else {
                // Not signed in or not allowed to approve: there is nothing to check, which counts
                // as a successful check with no pending posts.
                approvePending = false;
                return true;
            }
        } catch (Exception e) {
            // A failed check never leaves a stale true behind, so no dialog is shown.
            approvePending = false;
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "run_initializeapprovepost", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Serialises posts and users back into the feed cache file in the same shape the server sends.
     * It skips its write when another write is in progress.
     */
    private void saveCachePost() {
        boolean writing = false;
        try {
            // writing records that this call owns the flag, so the clearing step after the catch
            // does not clear a flag held by fetchPosts.
            if (!cacheWriting) {
                cacheWriting = true;
                writing = true;

                // With either list null nothing is written, but the flag is still released.
                if (posts != null && users != null) {
                    JSONArray array = new JSONArray();
                    for (int x = 0; x < posts.size(); x++) {
                        JSONObject object = new JSONObject();
                        // Post fields first, under the same keys parsePostArray reads, so the file
                        // can be parsed back unchanged.
                        object.put("id", posts.get(x).id);
                        object.put("user", posts.get(x).user);
                        object.put("datetime", posts.get(x).datetime);
                        object.put("editdatetime", posts.get(x).editDatetime);
                        object.put("type", posts.get(x).type);
                        object.put("text", posts.get(x).text);
                        object.put("extra", posts.get(x).extra);
                        object.put("tags", posts.get(x).tags);
                        object.put("likes", posts.get(x).likes);
                        object.put("comments", posts.get(x).comments);
                        object.put("shared", posts.get(x).shared);
                        object.put("likeuser", posts.get(x).likeUser);
                        object.put("commentuser", posts.get(x).commentUser);
                        object.put("shareduser", posts.get(x).sharedUser);
                        // Author fields go into the same object. There is no separate user id key;
                        // parsePostArray takes the id from the post's user key.
                        object.put("displayname", users.get(x).getDisplayName());
                        object.put("familyname", users.get(x).getFamilyName());
                        object.put("givenname", users.get(x).getGivenName());
                        object.put("photo", users.get(x).getPhoto());
                        object.put("creativename", users.get(x).getCreativeName());
                        object.put("creativephoto", users.get(x).getCreativePhoto());
                        object.put("creativenickname", users.get(x).getCreativeNickname());
                        array.put(object);
                    }

                    // The folder may not exist yet if no server load has written to it.
                    File directory = new File(postCacheFolder);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    // Delete and recreate, as in fetchPosts, so the file holds only this snapshot.
                    File cacheFile = new File(postCacheFile);
                    if (cacheFile.exists())
                        cacheFile.delete();
                    if (cacheFile.createNewFile()) {
                        FileOutputStream fOut = new FileOutputStream(cacheFile);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        myOutWriter.append(array.toString());
                        myOutWriter.close();
                        fOut.flush();
                        fOut.close();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "update_cachepost", e.getMessage(), 1, false, lifecycleState);
        }
        // Cleared on every path where this call set it, including after an exception during the write.
        if (writing)
            cacheWriting = false;
    }

    /**
     * Loads the current tab's cache file into the lists if it is newer than lastUpdateTime, then
     * refreshes the view. Callers reset lastUpdateTime to 0 before a tab or filter switch, so any
     * existing file is read then.
     */
    private void loadCachePost() {
        try {
            File cacheFile = new File(postCacheFile);
            if (cacheFile.exists()) {
                long lastModified = cacheFile.lastModified();
                // Older or equal files are skipped, so data already loaded from the server is not
                // replaced by an older cache.
                if (lastModified > lastUpdateTime) {
                    FileInputStream fIn = new FileInputStream(cacheFile);
                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                    StringBuilder aDataRow = new StringBuilder();
                    String aBuffer = "";
                    while ((aBuffer = myReader.readLine()) != null) {
                        aDataRow.append(aBuffer);
                    }
                    myReader.close();
                    fIn.close();
                    // On success lastUpdateTime becomes the file's time. Example: file written at
                    // 1000 with serverurl_refresh 500 and now 2000 makes the caller's staleness
                    // test start a network load.
                    boolean result = parsePostArray(aDataRow.toString());
                    if (result) {
                        lastUpdateTime = cacheFile.lastModified();
                    }
                    // Runs even when parsing failed. With no lists that shows the empty text while
                    // the network load is pending.
                    refreshLayout();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_cachepost", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Derives queryParams and postCacheFile from tabIndex and, on tabs 2 and 3, the filter
     * preferences. order and the four-character filter string also name the cache file, so each
     * combination caches separately.
     */
    private void buildQueryParams() {
        try {
            boolean filteringPost = false;
            boolean filteringWallpaper = false;
            boolean filteringRingtones = false;
            boolean filteringHomescreen = false;
            // Default order is the tab index; each branch below overrides it.
            int order = tabIndex;
            StringBuilder filters = new StringBuilder();
            // Tab 0: plain posts only, order 0, filter string "1000".
            if (tabIndex == 0) {
                filters.append("1000");
                order = 0;
                filteringPost = true;
                filteringWallpaper = false;
                filteringRingtones = false;
                filteringHomescreen = false;
            } else if (tabIndex == 1) {
                filters.append("0111");
                order = 0;
                filteringPost = false;
                filteringWallpaper = true;
                filteringRingtones = true;
                filteringHomescreen = true;
            } else if (tabIndex > 1) {
                // Tabs 2 and 3 map to orders 1 and 2, and the four preference flags each add a "1"
                // or "0" in the order post, wallpaper, ringtones, homescreen.
                order = tabIndex - 1;
                if (preferences.isFilteringPost()) {
                    filteringPost = true;
                    filters.append("1");
                } else {
                    filteringPost = false;
                    filters.append("0");
                }
                if (preferences.isFilteringWallpaper()) {
                    filteringWallpaper = true;
                    filters.append("1");
                } else {
                    filteringWallpaper = false;
                    filters.append("0");
                }
                if (preferences.isFilteringRingtones()) {
                    filteringRingtones = true;
                    filters.append("1");
                } else {
                    filteringRingtones = false;
                    filters.append("0");
                }
                if (preferences.isFilteringHomescreen()) {
                    filteringHomescreen = true;
                    filters.append("1");
                } else {
                    filteringHomescreen = false;
                    filters.append("0");
                }
            }
            // Example for tab 3 with post and ringtones on:
            // &user=<id>&filteringpost=1&filteringwallpaper=0&filteringringtones=1&filteringhomescreen=0&order=2.
            queryParams = "&user=" + Uri.encode(userSession.getUserId()) + "&filteringpost=" + (filteringPost ? 1 : 0) + "&filteringwallpaper=" + (filteringWallpaper ? 1 : 0) + "&filteringringtones=" + (filteringRingtones ? 1 : 0) + "&filteringhomescreen=" + (filteringHomescreen ? 1 : 0) + "&order=" + order;
            // Matching cache file for that example: FOLLOWINGPOST_<id>_2_1010 in postCacheFolder.
            postCacheFile = postCacheFolder + "FOLLOWINGPOST_" + userSession.getUserId() + "_" + order + "_" + filters;
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_servervar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Reads the cached following count into followingCount if the file is newer than
     * followingCountTime, then advances followingCountTime to the file's time. postHandler calls
     * it before deciding whether to fetch the count from the server.
     */
    private void loadCacheFollowingCount() {
        try {
            File cacheFile = new File(followingCountFile);
            if (cacheFile.exists()) {
                long lastModified = cacheFile.lastModified();
                // Skipped when the count in memory is as new as the file, for example right after
                // a server fetch set followingCountTime to the current time.
                if (lastModified > followingCountTime) {
                    FileInputStream fIn = new FileInputStream(cacheFile);
                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                    StringBuilder aDataRow = new StringBuilder();
                    String aBuffer = "";
                    while ((aBuffer = myReader.readLine()) != null) {
                        aDataRow.append(aBuffer);
                    }
                    myReader.close();
                    fIn.close();
                    boolean result = parseFollowingCount(aDataRow.toString());
                    if (result) {
                        // With the file's time as followingCountTime, the next staleness test in
                        // postHandler measures the age of the cached count.
                        followingCountTime = cacheFile.lastModified();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_cacheusercountfollowing", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Checks exactly the chip matching tabIndex and unchecks the other three. Values outside 0 to
     * 3 leave every chip as it is.
     */
    private void updateChips() {
        try {
            switch (tabIndex) {
                case 0:
                    chipNew.setChecked(true);
                    chipContent.setChecked(false);
                    chipPopular.setChecked(false);
                    chipExplore.setChecked(false);
                    break;
                case 1:
                    chipNew.setChecked(false);
                    chipContent.setChecked(true);
                    chipPopular.setChecked(false);
                    chipExplore.setChecked(false);
                    break;
                case 2:
                    chipNew.setChecked(false);
                    chipContent.setChecked(false);
                    chipPopular.setChecked(true);
                    chipExplore.setChecked(false);
                    break;
                case 3:
                    chipNew.setChecked(false);
                    chipContent.setChecked(false);
                    chipPopular.setChecked(false);
                    chipExplore.setChecked(true);
                    break;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(CommunityActivity.this, "CommunityActivity", "initialize_chipslayout", e.getMessage(), 0, true, lifecycleState);
        }
    }
}

/*
 * Lists the wallpapers returned by the wallpaper/get_approvewallpaper request to a signed-in admin
 * or moderator, and offers one action that sends wallpaper/remove_approvewallpaper and then
 * returns home. The list is first read from a timestamped preferences cache, then fetched from the
 * server on a background thread. Each worker (initial fetch, load-more, remove-all) sends an
 * integer "action" to its own main-looper handler, 0 for success and 1 for failure, and that
 * handler rebuilds the screen. The wallpapers list, the two refresh states and lifecycleState are
 * shared between the workers and the handlers. initializeVars must finish before any worker
 * starts, since the runnables and handlers use the request builders and state objects it creates.
 */
package com.garmera.creative.wallpaper;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.session.SignInManager;

import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import analytics.ScreenTracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anyone not signed in as admin or moderator is sent home, both during setup and on each resume.
 */
public class WallpaperApprove extends AppCompatActivity {

    private SettingsPreferences settings;
    private SignInManager signIn;
    private RequestService requestService;
    private ProgressDialog progressIndicator;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Holds the list request's body parameter and the preferences file and key for the cached list
     * response; the fetch methods add their limit parameters to the list that clone().getParams()
     * returns.
     */
    private RequestBuilder wallpaperCache;
    /**
     * Only its cache key is used: updateCache writes the list size under this key, in the file
     * opened with wallpaperCache's file name, which is set from the same string resource.
     */
    private RequestBuilder wallpaperCountCache;
    /**
     * Its last edit refresh is compared with both refresh states; a newer value lets a fetch or
     * load-more start before the normal age limit has passed.
     */
    private WallpaperRefresh wallpaperRefresh;

    private Thread initThread;
    /**
     * Holds the initial fetch's running flag and its last refresh time, stamped from
     * System.currentTimeMillis(); initializeCache, resumeThreads and loadMoreWallpapers all read
     * it.
     */
    public RefreshState initialLoadState;
    /**
     * Holds the load-more running flag and end-of-list stamp (through getRefreshState), plus a
     * lock flag and a duplicate flag; initHandler swaps in a new instance after each successful
     * fetch.
     */
    private LoadMoreState loadMoreState;
    private Thread loadMoreThread;
    private Thread removeThread;

    /**
     * Set each time the sign-in fields are reset and cleared by initHandler, so the first resume
     * fetches even when the cached list is recent.
     */
    private boolean needsRefresh;
    /**
     * Stays false until the first non-empty layout; after that, initializeLayout keeps the scroll
     * position when it swaps adapters.
     */
    private boolean initialScrollDone;
    /**
     * 0 while started or resumed, 1 after pause or stop, 2 once destroyed; every error log
     * receives it, and dialogs, progress and toasts are shown only when BinaryUtility.isZeroOrOne
     * accepts it.
     */
    public int lifecycleState;
    /**
     * Sign-in id saved when the sign-in fields were last reset; checkSignIn compares it with the
     * current id to detect a change of account.
     */
    private String lastSignInId;

    public WallpaperUtility wallpaperUtility;
    /**
     * Null until a cached or fetched list has been parsed; parseWallpapers replaces it,
     * parseMoreWallpapers appends to it, and the main-thread handlers read it.
     */
    private ArrayList<Wallpaper> wallpapers;

    public void surtic() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The layout goes to ThemeUtility.setTheme before initializeVars looks up views by id
            // in it.
            ThemeUtility.setTheme(this, R.layout.approve_wallpaper);

            initializeVars();
            initializeClick();
        } catch (Exception e) {
            // Setup errors are logged, not rethrown, so a failed setup leaves the activity open.
            new ErrorLogger().logError(this, "WallpaperApprove", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The delete action shows only while the list has items; initializeLayout calls
            // invalidateOptionsMenu after each rebuild, so this runs again whenever the list
            // changes.
            if(wallpapers != null) {
                if (!wallpapers.isEmpty()) {
                    getMenuInflater().inflate(R.menu.toolbar_menu_wallpaper_approve, menu);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Up navigation finishes to home like the back callback; the delete item opens the
            // confirmation dialog, and the superclass result is returned in every case.
            if(item.getItemId() == android.R.id.home){
                FinishUtility.finishToHome(this);
            }
            else if(item.getItemId() == R.id.action_delete) {
                showRemoveDialog();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        try {
            // Sets the value that lets dialogs and toasts show again.
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // 1 still lets the dialog, progress and toast show, because isZeroOrOne accepts it.
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        try {
            // Each resume checks the account again and may start a fetch, so returning to the
            // screen picks up an account change or a stale list.
            lifecycleState = 0;

            // forceRefresh false applies the normal serverurl_refresh age limit and the default
            // page size.
            resumeThreads(false);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // 2 is set before the threads are stopped, so messages logged during shutdown carry
            // the destroyed state.
            lifecycleState = 2;

            // Every worker thread is stopped before the sign-in manager is destroyed.
            destroyThreads();

            signIn.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    //private void
    private void initializeVars() {
        try {
            // Creates the helpers, looks up the views and then resets the sign-in state; the order
            // matters because initializeCache may call initializeLayout, which needs the views.
            settings = new SettingsPreferences(this);
            signIn = new SignInManager(this);
            requestService = new RequestService(this);
            wallpaperUtility = new WallpaperUtility(this);
            progressIndicator = new ProgressDialog(this, settings);

            lifecycleState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_approvewallpaper);
            setSupportActionBar(toolbar);
            setTitle(R.string.wallpapers);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefresh = findViewById(R.id.swiperefreshlayout_approvewallpaper);
            // The spinner stays on until initializeLayout turns it off after a cache hit or a
            // fetch result.
            swipeRefresh.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_approvewallpaper);
            recyclerView.setHasFixedSize(true);
            // With no item animator, rows do not animate when the adapter is replaced on every
            // rebuild.
            recyclerView.setItemAnimator(null);

            recyclerView.setLayoutManager(wallpaperUtility.createLayoutManager());
            initialScrollDone = false;

            emptyView = findViewById(R.id.textviewempty_approvewallpaper);

            wallpaperRefresh = new WallpaperRefresh(this);

            // Runs after the views and wallpaperRefresh exist, because it can read the cache and
            // draw the list straight away.
            initializeSignInVars();

            new ScreenTracker(this).trackScreen("WallpaperApprove");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeSignInVars() {
        try {
            // A user who is not signed in, or is neither admin nor moderator, is sent home, and
            // the fields below are left as they were.
            if (signIn.isSignedIn() && (signIn.isAdmin() || signIn.isModerator())) {

                lastSignInId = signIn.getSignInId();

                // Clears the list and all thread state so nothing from a previous account is
                // carried over.
                wallpapers = null;
                initThread = null;
                initialLoadState = new RefreshState();
                loadMoreThread = null;
                loadMoreState = new LoadMoreState();
                removeThread = null;
                // Makes the next resumeThreads fetch even when the cache is newer than
                // serverurl_refresh.
                needsRefresh = true;

                // The request builders must exist before initializeCache reads their file and key.
                initializeCacheVars();
                initializeCheckVars();
                initializeCache();
            }
            else
            {
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeCheckVars() {
        try {
            // Only a file and a key are set, with no request parameter, because only the key is
            // read, in updateCache.
            wallpaperCountCache = new RequestBuilder(this);
            wallpaperCountCache.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpaperapprove_file));
            wallpaperCountCache.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpaperapprovecheck_key));

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_wallpaperapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeCacheVars() {
        try {
            wallpaperCache = new RequestBuilder(this);
            // The body parameter selects the server action; every list and page request starts
            // from this builder's parameters.
            wallpaperCache.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/get_approvewallpaper"));
            wallpaperCache.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpaperapprove_file));
            wallpaperCache.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpaperapprove_key));

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_wallpaperapprovevars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeCache() {
        try
        {
            // Draws the cached list without a network call when it is non-empty and newer than the
            // last refresh.
            TimestampedPreferences timePreferences = new TimestampedPreferences(this, wallpaperCache.getCacheFile());
            String wallpaperApproveArrayCache = timePreferences.getString3(wallpaperCache.getCacheKey());
            long wallpaperApproveTimeCache = timePreferences.getTimestamp(wallpaperCache.getCacheKey());
            // With lastRefresh at 4000, a cache stamped 5000 is used and one stamped 3000 is
            // ignored.
            if(wallpaperApproveArrayCache != null && !wallpaperApproveArrayCache.isEmpty() && wallpaperApproveTimeCache > initialLoadState.getLastRefresh())
            {
                // lastRefresh moves forward only if parsing succeeds, but the layout is rebuilt
                // either way; if wallpapers is still null, the empty view shows.
                if(parseWallpapers(wallpaperApproveArrayCache)) initialLoadState.setLastRefresh(wallpaperApproveTimeCache);
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_cachewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private void initializeLayout() {
        try {
            // Every path into this method ends the spinner, whether from the cache, a fetch, a
            // load-more page or a failure.
            swipeRefresh.setRefreshing(false);

            if (wallpapers != null && !wallpapers.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // On later rebuilds, the layout manager's state is saved before the adapter swap
                // and restored after it, so the user keeps their place.
                Parcelable state = null;
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // A new adapter is created over the shared list on every rebuild, instead of
                // notifying the old one.
                WallpaperApproveAdapter adapter = new WallpaperApproveAdapter(wallpapers, this);
                recyclerView.setAdapter(adapter);

                // The first non-empty layout scrolls to the top instead, posted with a 100 ms
                // delay so it runs after the new adapter is attached.
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            }
            else {
                // An empty adapter replaces the old one so no stale rows stay bound while the list
                // is hidden.
                WallpaperApproveAdapter adapter = new WallpaperApproveAdapter(new ArrayList<>(), this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // Recreates the menu so the delete action matches whether the list is empty.
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeClick() {
        try {
            // Back always finishes to home, the same as the Up button.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(WallpaperApprove.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperApprove.this, "WallpaperApprove", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            swipeRefresh.setOnRefreshListener(
                    () -> {
                        try {
                            // A pull uses forceRefresh true: the serverurl_force_refresh age limit
                            // applies, and the request may ask for the whole current list size.
                            resumeThreads(true);
                        } catch (Exception e) {
                            new ErrorLogger().logError(WallpaperApprove.this, "WallpaperApprove", "onRefresh", e.getMessage(), 2, true, lifecycleState);
                        }
                    }
            );

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void removeAll() {
        try
        {
            // The progress dialog shows only while the activity is started or paused;
            // removeHandler dismisses it whatever the result.
            if (BinaryUtility.isZeroOrOne(lifecycleState)) progressIndicator.show();

            // Any earlier remove thread is stopped before a new one starts, so a second
            // confirmation does not run two removals at once.
            ThreadHelper.stopThread(this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "remove_wallpaperapprove", e.getMessage(), 2, true, lifecycleState);
        }
    }

    private void destroyThreads() {
        try {
            // Each fetch thread is stopped together with its refresh state; the remove thread has
            // none.
            ThreadHelper.stopThread(this, initThread, initHandler, initialLoadState);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
            ThreadHelper.stopThread(this, removeThread, removeHandler, null);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "destroy_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void resumeThreads(boolean forceRefresh) {
        try {
            // A false result means the account changed and reinitialize has already run
            // resumeThreads again, so nothing more happens here.
            if(checkSignIn(forceRefresh))
            {
                if(signIn.isSignedIn() && (signIn.isAdmin() || signIn.isModerator())) {
                    int maxAge = forceRefresh
                            ? getResources().getInteger(R.integer.serverurl_force_refresh)
                            : getResources().getInteger(R.integer.serverurl_refresh);
                    // A fetch starts only when none is running and at least one of these holds:
                    // needsRefresh is set, the last refresh is older than maxAge ms, or
                    // wallpaperRefresh reports a newer refresh. With maxAge 60000 and the last
                    // refresh 90000 ms ago, a fetch starts.
                    if (!initialLoadState.isRunning() && (needsRefresh || (System.currentTimeMillis() - initialLoadState.getLastRefresh() > maxAge) || wallpaperRefresh.getLastEditRefresh() > initialLoadState.getLastRefresh())) {
                        // Both fetch threads are stopped first, so a load-more cannot append to a
                        // list that the new fetch is about to replace.
                        ThreadHelper.stopThread(this, initThread, initHandler, initialLoadState);
                        ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        initThread = new Thread(createFetchRunnable(forceRefresh));
                        initThread.start();
                    }
                    else if (forceRefresh)
                    {
                        // A pull that starts no fetch must turn the spinner off here, since no
                        // handler will.
                        swipeRefresh.setRefreshing(false);
                    }
                }
                else
                {
                    FinishUtility.finishToHome(this);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void showRemoveDialog() {
        try {
            // The dialog is built only while the activity is started or paused; its theme follows
            // the dark-theme setting.
            if (BinaryUtility.isZeroOrOne(lifecycleState))
            {
                AlertDialog.Builder builder;
                if(settings.isDarkTheme())
                {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else
                {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.delete_all));
                builder.setMessage(getResources().getString(R.string.approve_message));
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            try {
                                // Confirming starts the background removal and closes the dialog;
                                // the result arrives later in removeHandler.
                                removeAll();

                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperApprove.this, "WallpaperApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperApprove.this, "WallpaperApprove", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });

                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "show_removewallpaperdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void updateCache() {
        try {
            // Writes the in-memory list back to the cache after a change made on the device; with
            // three wallpapers, it stores a three-element JSON array and the count "3". Nothing is
            // written while the list is null.
            if(wallpapers != null) {
                JSONArray wallpapersJSONArray = new JSONArray();

                for (int i = 0; i < wallpapers.size(); i++) {
                    JSONObject wallpaperObject = wallpaperUtility.wallpaperToJson(wallpapers.get(i));
                    wallpapersJSONArray.put(wallpaperObject);
                }

                TimestampedPreferences timePreferences = new TimestampedPreferences(this, wallpaperCache.getCacheFile());
                timePreferences.putString(wallpaperCache.getCacheKey(), wallpapersJSONArray.toString());
                // The count is stored under the second builder's key in the same preferences file
                // as the list.
                timePreferences.putString(wallpaperCountCache.getCacheKey(), String.valueOf(wallpapers.size()));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "update_cachewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private void saveCache(String result) {
        try {
            // Stores the server response exactly as received; it is called only after
            // parseWallpapers accepted that text, so the list cache holds only text that parsed.
            if(result != null && !result.isEmpty())
            {
                TimestampedPreferences timePreferences = new TimestampedPreferences(this, wallpaperCache.getCacheFile());
                timePreferences.putString(wallpaperCache.getCacheKey(), result);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "update_cachewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private boolean checkSignIn(boolean forceRefresh) {
        try {
            // A signed-out user counts as the empty string, so signing out or switching accounts
            // both differ from the saved id.
            String currentSignInId = signIn.isSignedIn() ? signIn.getSignInId() : "";

            // A change resets the whole screen for the new account and reports false so the caller
            // stops.
            if (!lastSignInId.equals(currentSignInId)) {
                reinitialize(forceRefresh);
                return false;
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            // When the check itself throws, the caller carries on as if the account were
            // unchanged.
            return true;
        }
    }

    private void reinitialize(boolean forceRefresh) {
        try {
            // Stops all workers, then clears the screen and shows the spinner before the new
            // account's state is loaded.
            destroyThreads();

            swipeRefresh.setRefreshing(true);

            // A new layout manager drops the previous account's scroll position.
            recyclerView.setLayoutManager(wallpaperUtility.createLayoutManager());

            WallpaperApproveAdapter adapter = new WallpaperApproveAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);

            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            // Once this saves the new account's id for an admin or moderator, the nested
            // resumeThreads passes checkSignIn and can fetch.
            initializeSignInVars();

            resumeThreads(forceRefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private boolean parseWallpapers(String jsonArrayString) {
        try {
            // Replaces the whole list; null, empty or unparsable text returns false. The text "[]"
            // gives an empty list and true, so the empty view shows.
            if(jsonArrayString != null && !jsonArrayString.isEmpty()) {
                JSONArray wallpapersJSONArray = new JSONArray(jsonArrayString);

                // The list is replaced before the loop, so an error partway through leaves only
                // the items parsed up to that point.
                wallpapers = new ArrayList<>();

                for (int i = 0; i < wallpapersJSONArray.length(); i++) {
                    JSONObject wallpaperObject = wallpapersJSONArray.getJSONObject(i);
                    Wallpaper wallpaper = wallpaperUtility.wallpaperFromJson(wallpaperObject, null);
                    wallpapers.add(wallpaper);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "initialize_wallpaperapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean parseMoreWallpapers(String jsonArrayString) {
        try {
            // Appends each valid parsed wallpaper whose id is not already in the list; returns
            // false for a null list or empty text.
            if(wallpapers != null) {
                if (jsonArrayString != null && !jsonArrayString.isEmpty()) {
                    JSONArray wallpapersJSONArray = new JSONArray(jsonArrayString);

                    for (int i = 0; i < wallpapersJSONArray.length(); i++) {
                        JSONObject wallpaperObject = wallpapersJSONArray.getJSONObject(i);
                        Wallpaper wallpaper = wallpaperUtility.wallpaperFromJson(wallpaperObject, null);

                        // Invalid wallpapers are skipped without being checked or added.
                        if (wallpaperUtility.isValidWallpaper(wallpaper)) {
                            for (int j = 0; j < wallpapers.size(); j++) {
                                Wallpaper checkWallpaper = wallpapers.get(j);
                                if (wallpaperUtility.isValidWallpaper(checkWallpaper)) {
                                    if (checkWallpaper.getId().equals(wallpaper.getId())) {
                                        loadMoreState.setDuplicateFound(true);
                                    }
                                }
                            }

                            // At the first duplicate it returns false, keeping what was appended
                            // before it. With ids 1 and 2 loaded and a page of 3 then 2, id 3 is
                            // added, id 2 sets the flag and the result is false. The flag stays
                            // set for this state object, so later calls also stop at their first
                            // valid item.
                            if (loadMoreState.isDuplicateFound()) {
                                return false;
                            } else {
                                wallpapers.add(wallpaper);
                            }
                        }
                    }

                    // A page containing only invalid or no items still counts as success.
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "loadmore_wallpaperapprovejsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean fetchWallpapers(boolean forceRefresh) {
        try {
            // Asks for the first page using the scroll limit; a forced refresh with more rows
            // loaded than that limit asks for all of them. With a limit of 20 and 45 loaded, the
            // request sends limit 45.
            int wallpaperLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            if (wallpapers != null && wallpapers.size() > wallpaperLimit && forceRefresh) {
                wallpaperLimit = wallpapers.size();
            }

            ArrayList<RequestParam> getWallpapersParams = wallpaperCache.clone().getParams();
            getWallpapersParams.add(new RequestParam("limit", String.valueOf(wallpaperLimit)));
            String wallpapersResult = requestService.executeRequest(getWallpapersParams, true);
            // The response is cached only after it parses, and the parsed list replaces the old
            // one.
            if (wallpapersResult != null && !wallpapersResult.isEmpty() && parseWallpapers(wallpapersResult)) {
                saveCache(wallpapersResult);

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "run_initializewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean fetchMoreWallpapers() {
        try {
            // Pages by count: with 40 loaded and a limit of 20, it sends lastlimit 40 and limit
            // 20. Nothing is requested while the list is null or empty.
            if (wallpapers != null && !wallpapers.isEmpty()) {
                ArrayList<RequestParam> getWallpapersParams = wallpaperCache.clone().getParams();
                getWallpapersParams.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                getWallpapersParams.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String wallpapersResult = requestService.executeRequest(getWallpapersParams, true);
                if (wallpapersResult != null && !wallpapersResult.isEmpty() && parseMoreWallpapers(wallpapersResult)) {
                    // A page that parses without a duplicate is written back as the whole list
                    // plus its new count.
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "run_loadmorewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean removeApprovedWallpapers() {
        try {
            // Uses its own builder rather than wallpaperCache, so the request carries only the
            // remove action.
            RequestBuilder removeWallpapersRequest = new RequestBuilder(this);
            removeWallpapersRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/remove_approvewallpaper"));
            String removeWallpapersResult = requestService.executeRequest(removeWallpapersRequest.getParams(), true);
            // Only a response accepted by isSuccessResponse empties the list and rewrites the
            // cache as an empty array with count "0".
            if (removeWallpapersResult != null && !removeWallpapersResult.isEmpty() && requestService.isSuccessResponse(removeWallpapersResult)) {
                wallpapers = new ArrayList<>();
                updateCache();

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "run_removewallpaperapprove", e.getMessage(), 2, false, lifecycleState);
        }

        return false;
    }

    //private final handler
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        // On the main looper, success stamps the refresh time and replaces loadMoreState with a
        // new instance, which drops any lock or duplicate flag; failure is logged. Either way the
        // layout is rebuilt and needsRefresh is cleared, so after a failure the next resume
        // fetches only once the age limit passes or an edit refresh is newer.
        @Override
        public void handleMessage(Message msg) {
            try {
                int result = msg.getData().getInt("action");
                switch (result) {
                    case 0:
                        initialLoadState.setLastRefresh(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        final ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_initializewallpaperapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }

                initializeLayout();
                needsRefresh = false;
            } catch (Exception e) {
                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_initializewallpaperapprove", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    private Runnable createFetchRunnable(boolean forceRefresh) {
        // Worker body: marks the initial load as running, tries the fetch, and after a failure
        // waits serverurl_sleep ms and tries once more; the result goes to initHandler as action 0
        // or 1.
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The running flag keeps resumeThreads and loadMoreWallpapers from starting
                // overlapping work until the thread ends.
                initialLoadState.setRunning(true);

                if (fetchWallpapers(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchWallpapers(forceRefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            } catch (Exception e) {
                // Any exception, including an InterruptedException from the sleep, still reports
                // action 1, so the handler rebuilds the layout and turns the spinner off.
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);

                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "runnable_initializewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
            }

            initialLoadState.setRunning(false);
        };
    }

    /**
     * Main-looper receiver for load-more results. The lock is set first and cleared only after a
     * success with a non-empty list, so after a failed page the next loadMoreWallpapers call
     * clears the lock instead of starting a thread.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                final Bundle bundle = msg.getData();
                int result = bundle.getInt("action");

                loadMoreState.setLocked(true);

                switch (result) {
                    case 0:
                        if(wallpapers != null && !wallpapers.isEmpty()) {
                            int wallpaperApproveSizeBefore = bundle.getInt("wallpaperapprovesizebefore");
                            // The difference is how many items this page added. With 40 before, 52
                            // after and a scroll limit of 20, 12 < 20 means the server had no full
                            // page left. Stamping lastRefresh then blocks further load-more until
                            // serverurl_refresh ms pass or wallpaperRefresh reports a newer
                            // refresh.
                            int wallpaperLeftSize = wallpapers.size() - wallpaperApproveSizeBefore;
                            int wallpaperLeftLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                            if (wallpaperLeftSize < wallpaperLeftLimit) {
                                loadMoreState.getRefreshState().setLastRefresh(System.currentTimeMillis());
                            }

                            loadMoreState.setLocked(false);
                        }

                        break;
                    case 1:
                        // A duplicate id starts a forced full fetch, which asks for at least the
                        // current list size and replaces the list; its handler then swaps in a new
                        // loadMoreState, which clears the duplicate flag.
                        if(loadMoreState.isDuplicateFound()) {
                            ThreadHelper.stopThread(WallpaperApprove.this, initThread, initHandler, initialLoadState);
                            ThreadHelper.stopThread(WallpaperApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initThread = new Thread(createFetchRunnable(true));
                            initThread.start();
                        }
                        else {
                            final ErrorLogger errorLogger = new ErrorLogger();
                            errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_loadmorewallpaperapprove", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        }
                        break;
                }

                // The screen is rebuilt in every case, putting newly appended rows on screen.
                initializeLayout();
            } catch (Exception e) {
                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_loadmorewallpaperapprove", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    //private final runnable
    private final Runnable loadMoreRunnable = new Runnable() {
        // Records the list size before fetching so the handler can count what the page added. A
        // duplicate skips the retry, because a second parse would return false at its first valid
        // item. If the list is null, no message is sent, so the handler does not run for that
        // call.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Marks load-more as running so loadMoreWallpapers and a second thread cannot
                // start until this one finishes.
                loadMoreState.getRefreshState().setRunning(true);

                if(wallpapers != null) {
                    int wallpaperApproveSizeBefore = wallpapers.size();

                    if (fetchMoreWallpapers()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpaperapprovesizebefore", wallpaperApproveSizeBefore);
                    } else if (!loadMoreState.isDuplicateFound()) {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreWallpapers()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpaperapprovesizebefore", wallpaperApproveSizeBefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else {
                        bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }

            } catch (Exception e) {
                // Errors report action 1; with no duplicate flag, the handler logs the failure and
                // leaves the lock set.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);

                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "runnable_loadmorewallpaperapprove", e.getMessage(), 1, false, lifecycleState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * On success, a toast shows only while the activity is started or paused, and the screen then
     * always finishes to home. On failure, the error is logged and the screen stays. The progress
     * dialog is dismissed in both cases.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int result = msg.getData().getInt("action");

                progressIndicator.dismiss();

                switch (result) {
                    case 0:
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) Toast.makeText(WallpaperApprove.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        FinishUtility.finishToHome(WallpaperApprove.this);
                        break;
                    case 1:
                        final ErrorLogger errorLogger = new ErrorLogger();
                        errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_removewallpaperapprove", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                        break;
                }
            } catch (Exception e) {
                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "handler_removewallpaperapprove", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    //private final runnable
    private final Runnable removeRunnable = new Runnable() {
        // Follows the same pattern as the fetch workers: one attempt, a serverurl_sleep ms pause,
        // then one more attempt. It sets no running flag; removeAll stops any earlier thread
        // instead.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                if(removeApprovedWallpapers()) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(removeApprovedWallpapers()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                removeHandler.sendMessage(message);

            } catch (Exception e) {
                // An exception, including an interrupt during the sleep, reports action 1 so the
                // progress dialog is still dismissed.
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeHandler.sendMessage(message);

                final ErrorLogger errorLogger = new ErrorLogger();
                errorLogger.logError(WallpaperApprove.this, "WallpaperApprove", "runnable_removewallpaperapprove", e.getMessage(), 2, false, lifecycleState);
            }
        }
    };

    //public
    public void loadMoreWallpapers() {
        // Public, so other code can ask for the next page; it does nothing while either fetch
        // thread is running.
        try {
            // Load-more runs only while neither fetch thread is running. It also needs the
            // end-of-list stamp to be older than serverurl_refresh ms, or wallpaperRefresh to
            // report something newer.
            if (!loadMoreState.getRefreshState().isRunning() && !initialLoadState.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh) || wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getLastRefresh()))) {
                // A locked or duplicate state starts no thread. The lock is cleared so the
                // following call can try, while the duplicate flag stays set until initHandler
                // replaces loadMoreState.
                if (!loadMoreState.isLocked() && !loadMoreState.isDuplicateFound()) {
                    // Both threads are stopped before the new load-more thread starts, matching
                    // how resumeThreads starts its fetch.
                    ThreadHelper.stopThread(this, initThread, initHandler, initialLoadState);
                    ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setLocked(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperApprove", "loadmore_wallpaperapprove", e.getMessage(), 0, true, lifecycleState);
        }
    }
}

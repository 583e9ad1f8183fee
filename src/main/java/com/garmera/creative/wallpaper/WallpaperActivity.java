/*
 * Hosts the wallpaper browser: a ViewPager2 whose pages are switched only by the bottom navigation
 * bar, a toolbar menu for search, layout, sort and an admin download list, and a button that opens
 * the upload screen. For signed-in moderators and admins it also asks the server on a background
 * thread whether wallpapers await approval. It caches each parsed answer in timestamped
 * preferences and shows or dismisses an approve dialog on the main thread. Screens opened from the
 * tabs go through initializeOpenIntent, which opens pendingIntent at once or first offers
 * non-premium users a rewarded ad, after which the adsManager callback opens it. The shared
 * lifecycleState gates every dialog, and methods wrap their bodies in try/catch and report
 * failures through ErrorLogger, so one failing step is logged while the activity keeps running.
 */
package com.garmera.creative.wallpaper;

import ads.BannerViewHolder;
import app.request.RequestBuilder;
import app.wallpaper.ui.WallpaperTab1Fragment;
import ui.WallpaperTab2Fragment;
import app.wallpaper.ui.WallpaperTabFragment;
import app.wallpaper.ui.WallpaperTabFragment2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.search.SearchActivity;

import java.util.List;

public class WallpaperActivity extends androidx.appcompat.app.AppCompatActivity
{
    /**
     * Built in initializeVar from the toolbar; back handling asks it to close first, and resume,
     * pause and destroy are forwarded to it from the matching lifecycle methods.
     */
    private app.core.NavigationDrawerController navigationDrawer;

    /**
     * These helpers are all built in initializeVar from this activity; any that come after a step
     * that throws there stay null.
     */
    public app.core.SettingsPreferences settings;
    public app.purchase.Premium premium;
    public app.session.SignInManager userSession;
    public app.http.RequestService serverRequest;
    public app.item.WallpaperUtility storageHelper;
    public analytics.AnalyticsHelper preferenceHelper;
    public ads.AdsManager adsManager;

    /**
     * Written only by initializeVar and the lifecycle callbacks.
     */
    public int lifecycleState;

    private NavigationBarView bottomNavigation;
    private ViewPager2 viewPager;
    private com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton fab;

    /**
     * Id of the user signed in when the sign-in state was last set up, or an empty string when
     * nobody was; checkLastSignInId compares it with the current session to spot an account
     * change.
     */
    private String lastSignInId;
    /**
     * 1 selects the recent order and 2 the popular one, matching the radio buttons in
     * showSortDialog; it starts at 1 and only that dialog changes it.
     */
    public int sortOrder;

    /**
     * Its getLastEditRefresh time is compared with the last approve result in resumeThreads, so a
     * newer edit starts a new check before the interval runs out.
     */
    public app.item.WallpaperRefresh updateTracker;
    public app.session.UserRefresh sessionHelper;
    /**
     * Last parsed answer, true when the approve dialog should show; it is written on the worker
     * thread in runInitializeWallpaperApproveCheck and read on the main thread when the handler
     * shows the dialog.
     */
    private boolean wallpaperApproveCheck;
    /**
     * Kept so a later negative answer can dismiss it and so a repeated positive answer does not
     * stack a second dialog.
     */
    private androidx.appcompat.app.AlertDialog approveDialog;

    /**
     * resumeThreads replaces it with a new thread only when approveCheckState is not marked
     * running, stopping the old one first.
     */
    private Thread approveCheckThread;
    /**
     * Holds the running flag and the time of the last handled result; a fresh instance is made
     * whenever the sign-in state is set up again, dropping the previous user's timing.
     */
    private threads.RefreshState approveCheckState;

    /**
     * Template for the approve query and the source of the preference file and key for its cache;
     * it is built only in the moderator or admin branch of initializeSignInVar, and the check and
     * cache methods read it.
     */
    public app.request.RequestBuilder approveCheckRequest;

    /**
     * The adsManager callback also reads these through openIntent, so they must still name the
     * target when that callback fires after an ad.
     */
    public Intent pendingIntent;
    public ActivityOptions transitionOptions;

    /**
     * Together with intentCounter this decides, for non-premium users, whether opening a screen
     * needs a rewarded ad; see initializeOpenIntent and loadInterstitialRewarded.
     */
    public ads.InterstitialRewardedCounter interstitialRewardedCounter;
    public app.core.IntentCounter intentCounter;

    public void surtic()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Each step below catches its own exceptions, so a failure inside initializeVar is
            // logged there and the later steps still run, possibly against null fields; this outer
            // catch mainly covers super.onCreate and the theme call, which runs before any view
            // lookup.
            super.onCreate(savedInstanceState);
            app.core.ThemeUtility.setTheme(this, R.layout.wallpaper_activity_drawer);
            initializeVar();
            initializeLayout();
            initializeClick();
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeClick()
    {
        try
        {
            // The callback is created enabled, so from onCreate on it takes over back presses for
            // the whole activity.
            getOnBackPressedDispatcher().addCallback(new androidx.activity.OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        // When closeDrawer returns true the press only closes the drawer;
                        // otherwise the activity leaves.
                        if(!navigationDrawer.closeDrawer())
                        {
                            // Back mode 1 ends this activity with its exit transition; any other
                            // value goes through FinishUtility.finishToHome.
                            if (settings.getBackNavigationMode() == 1)
                                finishAfterTransition();
                            else
                                app.core.FinishUtility.finishToHome(WallpaperActivity.this);
                        }
                    }
                    catch (Exception e)
                    {
                        new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            // Each menu id maps to a fixed page: premium 0, user 1, friends 2, favorite 3. The
            // page is only set when it differs, and the menu is rebuilt so the sort item matches
            // the new page. Returning true marks the item selected; an unknown id or an exception
            // returns false, so the bar does not show that item as selected.
            bottomNavigation.setOnItemSelectedListener(item ->
            {
                try
                {
                    if (item.getItemId() == R.id.page_wallpaper_premium)
                    {
                        if (viewPager.getCurrentItem() != 0)
                            viewPager.setCurrentItem(0);
                        invalidateOptionsMenu();
                        return true;
                    }
                    else if (item.getItemId() == R.id.page_wallpaper_user)
                    {
                        if (viewPager.getCurrentItem() != 1)
                            viewPager.setCurrentItem(1);
                        invalidateOptionsMenu();
                        return true;
                    }
                    else if (item.getItemId() == R.id.page_wallpaper_friends)
                    {
                        if (viewPager.getCurrentItem() != 2)
                            viewPager.setCurrentItem(2);
                        invalidateOptionsMenu();
                        return true;
                    }
                    else if (item.getItemId() == R.id.page_wallpaper_favorite)
                    {
                        if (viewPager.getCurrentItem() != 3)
                            viewPager.setCurrentItem(3);
                        invalidateOptionsMenu();
                        return true;
                    }
                }
                catch (Exception e)
                {
                    new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onNavigationItemSelected", e.getMessage(), 2, true, lifecycleState);
                }
                return false;
            });

            fab.setOnClickListener(v ->
            {
                try
                {
                    // The upload screen opens directly, without the ad gate used by
                    // initializeOpenIntent.
                    startActivity(new Intent(WallpaperActivity.this, WallpaperUploadActivity.class));
                }
                catch (Exception e)
                {
                    new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            // Order in the callback handed to adsManager: release the used ad, count the show,
            // reset the open counter, start loading the next ad, and only then open pendingIntent,
            // so openIntent's addOpenCount lands on the freshly reset counter.
            adsManager.setCallback(() ->
            {
                try
                {
                    adsManager.destroyInterstitialRewarded();
                    interstitialRewardedCounter.recordShow();
                    intentCounter.reset();
                    adsManager.loadInterstitialRewarded();
                    openIntent();
                }
                catch (Exception e)
                {
                    new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeLayout()
    {
        try
        {
            // The adapter is given the bottom menu's item count; swiping is turned off so only the
            // bar changes pages, and one page on either side of the current one is kept alive.
            viewPager.setAdapter(new app.wallpaper.ui.WallpaperPagerAdapter(this, bottomNavigation.getMenu().size()));
            viewPager.setUserInputEnabled(false);
            viewPager.setOffscreenPageLimit(1);
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeVar()
    {
        try
        {
            // Helpers come first because the back, menu, ad and approve code all read them.
            settings = new app.core.SettingsPreferences(this);
            premium = new app.purchase.Premium(this);
            userSession = new app.session.SignInManager(this);
            serverRequest = new app.http.RequestService(this);
            storageHelper = new app.item.WallpaperUtility(this);
            preferenceHelper = new analytics.AnalyticsHelper(this);
            adsManager = new ads.AdsManager(this);
            // lifecycleState is 0 while started or resumed, 1 after pause or stop, and 2 once
            // destroying. Every dialog here first passes it to BinaryUtility.isZeroOrOne.
            lifecycleState = 0;

            // The toolbar becomes the support action bar before the drawer controller is built
            // from it and before the home-button flags are set on it.
            Toolbar mToolbar = findViewById(R.id.toolbar_wallpaper);
            setSupportActionBar(mToolbar);
            navigationDrawer = new app.core.NavigationDrawerController(this, mToolbar, R.id.page_wallpapers);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            bottomNavigation = findViewById(R.id.bottom_navigation_wallpaper);
            viewPager = findViewById(R.id.viewpager_wallpaper);
            fab = findViewById(R.id.fab_wallpaper);

            // Starts in the recent order.
            sortOrder = 1;

            updateTracker = new app.item.WallpaperRefresh(this);
            sessionHelper = new app.session.UserRefresh(this);

            // This has to follow the creation of userSession and settings. With a cached approve result
            // it can already show a dialog during onCreate.
            initializeSignInVar();

            pendingIntent = null;
            transitionOptions = null;

            interstitialRewardedCounter = new ads.InterstitialRewardedCounter(this);
            intentCounter = new app.core.IntentCounter(this);

            // Records a screen view under this activity's name.
            new analytics.ScreenTracker(this).track("WallpaperActivity");
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeSignInVar()
    {
        try
        {
            // The empty string stands for signed out, the same value checkLastSignInId uses, so
            // signing out after a signed-in start counts as a change.
            if(userSession.isSignedIn())
                lastSignInId = userSession.getId();
            else
                lastSignInId = "";

            // Drops the previous user's answer and closes any approve dialog still on screen, so a
            // prompt cannot stay up after switching accounts.
            wallpaperApproveCheck = false;
            if(approveDialog != null && approveDialog.isShowing())
                approveDialog.dismiss();

            // The thread reference is cleared and a fresh state made; reinitialize stops the old
            // worker before calling here.
            approveDialog = null;
            approveCheckThread = null;
            approveCheckState = new threads.RefreshState();

            // Only moderators and admins get the request template and the cached answer; for other
            // users approveCheckRequest is not rebuilt and no check is set up.
            if(userSession.isSignedIn())
                if(userSession.isModerator() || userSession.isAdmin())
                {
                    initializeWallpaperApproveCheckVars();
                    // The cache is read right after the template exists, because its file and key
                    // come from the template.
                    initializeCacheWallpaperApproveCheck();
                }
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeWallpaperApproveCheckVars()
    {
        try
        {
            approveCheckRequest = new app.request.RequestBuilder(this);
            // The body param names the server route; the file and key name where
            // runInitializeWallpaperApproveCheck stores each accepted reply and where
            // initializeCacheWallpaperApproveCheck reads it back.
            approveCheckRequest.setRequestParam(new app.http.RequestParam(getResources().getString(R.string.httpbody_request),"wallpaper/check_approvewallpaper"));
            approveCheckRequest.setPreferencesFile(getResources().getString(R.string.sharedpreferences_wallpaperapprove_file));
            approveCheckRequest.setPreferencesKey(getResources().getString(R.string.sharedpreferences_wallpaperapprovecheck_key));
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_wallpaperapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Runs on the main looper so the worker's result reaches the dialog on the UI thread. Action 0
     * means a reply was parsed; action 1 means both attempts failed and is only logged.
     */
    private final android.os.Handler handlerApproveCheck = new android.os.Handler(android.os.Looper.getMainLooper())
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
                        // The refresh time is set only on success, so after a failure the
                        // elapsed-time test in resumeThreads still passes and a later resume
                        // retries.
                        approveCheckState.setRefreshTime(System.currentTimeMillis());
                        showWallpaperApproveCheckDialog();
                        break;
                    case 1:
                        new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "handler_initializewallpaperapprovecheck", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
            }
            catch(Exception e)
            {
                new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "handler_initializewallpaperapprovecheck", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable runnableApproveCheck = new Runnable()
    {
        @Override
        public void run()
        {
            // Worker body: tries the request once, and on failure waits serverurl_sleep
            // milliseconds and tries once more, then posts action 0 after either success or action
            // 1 after two failures. An exception, including an interrupted sleep, also posts
            // action 1.
            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try
            {
                // Marked running before the request so resumeThreads does not start another worker
                // while this one is busy.
                approveCheckState.setRunning(true);

                if(runInitializeWallpaperApproveCheck())
                    data.putInt("action",0);
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(runInitializeWallpaperApproveCheck())
                        data.putInt("action",0);
                    else
                        data.putInt("action",1);
                }
                msg.setData(data);
                handlerApproveCheck.sendMessage(msg);
            }
            catch(Exception e)
            {
                data.putInt("action",1);
                msg.setData(data);
                handlerApproveCheck.sendMessage(msg);

                new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "runnable_initializewallpaperapprovecheck", e.getMessage(), 1, false, lifecycleState);
            }

            // Cleared on both the normal and the exception path, after the message is posted.
            approveCheckState.setRunning(false);
        }
    };

    private boolean runInitializeWallpaperApproveCheck()
    {
        try
        {
            // Reset first, so a failed attempt leaves the flag false rather than holding an older
            // answer.
            wallpaperApproveCheck = false;

            // The request is built from a clone, not from the shared template.
            RequestBuilder check = approveCheckRequest.clone();
            String response = serverRequest.executeRequest(check.build(), true);
            // A null, empty or unparseable reply returns false, which makes the runnable retry;
            // only a parsed reply is written to the cache.
            if(response != null && !response.isEmpty())
                if(initializeWallpaperApproveCheckInt(response))
                {
                    updateCacheWallpaperApproveCheck(response);

                    return  true;
                }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "run_initializewallpaperapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    private boolean initializeWallpaperApproveCheckInt(String result)
    {
        try
        {
            if(result != null && !result.isEmpty())
            {
                // Any reply above the integer resource booleantype_false counts as pending
                // approval: with that resource at value F, a reply of F+1 sets the flag true and a
                // reply of F sets it false, and both return true because they parsed.
                wallpaperApproveCheck = Integer.parseInt(result) > getResources().getInteger(R.integer.booleantype_false);
                return true;
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_wallpaperapprovecheckint", e.getMessage(), 1, false, lifecycleState);
        }
        // Non-numeric text throws inside parseInt, is logged, and returns false with the flag left
        // as it was.
        return false;
    }

    private void showWallpaperApproveCheckDialog()
    {
        try
        {
            // A false flag takes the else branch and dismisses any open dialog, so a later
            // negative answer clears an earlier prompt.
            if(wallpaperApproveCheck)
            {
                // Shown only when lifecycleState passes BinaryUtility.isZeroOrOne and no approve
                // dialog is already on screen, so a repeated positive answer leaves the visible
                // dialog in place.
                if(app.core.BinaryUtility.isZeroOrOne(lifecycleState))
                    if(approveDialog == null || !approveDialog.isShowing())
                    {
                        androidx.appcompat.app.AlertDialog.Builder Builder;
                        // The dialog style follows the app's dark-mode setting.
                        if(settings.isDarkMode())
                            Builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AppTheme_Dialog_Dark);
                        else
                            Builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AppTheme_Dialog);

                        Builder.setTitle(getResources().getString(R.string.approve));
                        Builder.setMessage(getResources().getString(R.string.approve_content));
                        Builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                        {
                            try
                            {
                                // OK opens the approve screen; cancel only dismisses, and the
                                // dialog can come back on the next positive answer.
                                startActivity(new Intent(WallpaperActivity.this, WallpaperApprove.class));
                                dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        Builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                        {
                            try
                            {
                                dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        approveDialog = Builder.create();

                        approveDialog.show();
                    }
            }
            else
            {
                if(approveDialog != null)
                    if(approveDialog.isShowing())
                        approveDialog.dismiss();
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "show_wallpaperapprovecheckdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeCacheWallpaperApproveCheck()
    {
        try
        {
            // Reads the stored reply with its save time; it is applied only when that time is
            // newer than approveCheckState's refresh time, so a cache older than the last handled
            // result is ignored.
            app.core.TimestampedPreferences preferences = new app.core.TimestampedPreferences(this, approveCheckRequest.getPreferencesFile());
            String cachedResponse = preferences.getString(approveCheckRequest.getPreferencesKey());
            long timestamp = preferences.getTimestamp(approveCheckRequest.getPreferencesKey());
            if(cachedResponse != null && !cachedResponse.isEmpty())
                if(timestamp > approveCheckState.getRefreshTime())
                {
                    if(initializeWallpaperApproveCheckInt(cachedResponse))
                        approveCheckState.setRefreshTime(timestamp);

                    // The dialog call runs whether or not the cached reply parsed; an unparsed
                    // reply leaves the flag as initializeSignInVar set it.
                    showWallpaperApproveCheckDialog();
                }
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_cachewallpaperapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    private void updateCacheWallpaperApproveCheck(String response)
    {
        try
        {
            // Only non-empty replies are stored, under the key whose timestamp
            // initializeCacheWallpaperApproveCheck compares.
            if(response != null && !response.isEmpty())
            {
                app.core.TimestampedPreferences preferences = new app.core.TimestampedPreferences(this, approveCheckRequest.getPreferencesFile());
                preferences.putString(approveCheckRequest.getPreferencesKey(), response);
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "update_cachewallpaperapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    @Override
    public void onStart()
    {
        try
        {
            // Marks the activity as started before the framework call, for the dialog gate.
            lifecycleState = 0;
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            // resumeThreads(false) first checks for a sign-in change and then, with the normal
            // interval, may start an approve check.
            lifecycleState = 0;
            resumeThreads(false);
            // The menu is rebuilt because the admin item depends on the session, which may have
            // changed while away.
            invalidateOptionsMenu();
            adsManager.resume();
            navigationDrawer.resume();

            // Preloads an ad only when the next open would need one.
            loadInterstitialRewarded();
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            // adsManager.resume and navigationDrawer.resume in onResume undo the pauses below.
            lifecycleState = 1;
            adsManager.pauseBanner();
            navigationDrawer.pause();
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {
        try
        {
            lifecycleState = 1;
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            lifecycleState = 2;
            // The approve thread is stopped before userSession is destroyed, since the thread's request
            // runs through the signed-in state.
            stopThreads();
            userSession.destroy();
            adsManager.destroy();
            navigationDrawer.destroy();
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            getMenuInflater().inflate(R.menu.toolbar_menu_wallpaper, menu);

            for (int i = 0; i < menu.size(); i++)
            {
                // The download-disabled list is only offered to signed-in admins;
                // onOptionsItemSelected checks the same condition again before opening it.
                if (menu.getItem(i).getItemId() == R.id.action_downloaddisabled)
                    menu.getItem(i).setVisible(userSession.isSignedIn() && userSession.isAdmin());
                else if (menu.getItem(i).getItemId() == R.id.action_layout)
                {
                    // The icon shows the current layout: 1 gives change_layout2, 2 gives
                    // change_layout3, and 0 or any other value gives change_layout1.
                    int layout = settings.getWallpaperLayout();
                    Drawable drawable;
                    switch (layout)
                    {
                        case 1:
                            drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.change_layout2);
                            break;
                        case 2:
                            drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.change_layout3);
                            break;
                        default:
                        case 0:
                            drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.change_layout1);
                            break;
                    }

                    menu.getItem(i).setIcon(drawable);
                }
                else if (menu.getItem(i).getItemId() == R.id.action_sort)
                {
                    // Sort is hidden on page 3, the favorite page in the bottom-bar mapping; the
                    // bar's listener invalidates the menu so this reruns on every page change.
                    int current = viewPager.getCurrentItem();
                    boolean visible = (current != 3);

                    menu.getItem(i).setVisible(visible);
                }
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }
        // Returns true even after an exception, so the menu still shows with whatever items were
        // set up.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            if (item.getItemId() == R.id.action_downloaddisabled)
            {
                if(userSession.isSignedIn() && userSession.isAdmin())
                    startActivity(new Intent(this, WallpaperDownloadDisabledActivity.class));
            }
            else if (item.getItemId() == R.id.action_search)
            {
                // Opens search with an empty query and the tab extra set to 2.
                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 2);
                Intent i = new Intent(this, SearchActivity.class);
                i.putExtras(bundle);
                startActivity(i);
            }
            else if (item.getItemId() == R.id.action_layout)
            {
                // Changing layout is premium-only; others get the purchase dialog.
                if(premium.isPremium())
                {
                    // Cycles 0 to 1 to 2 to 0: from 2 the increment gives 3, which wraps to 0, and
                    // a stored value above 2 also wraps to 0.
                    int layout = settings.getWallpaperLayout();
                    layout++;
                    if(layout > 2)
                        layout = 0;
                    settings.setWallpaperLayout(layout);
                    // Tabs are rebuilt and the menu redrawn so the new layout icon appears.
                    reinitializeFragments();
                    invalidateOptionsMenu();
                }
                else
                    showPremiumDialog();
            }
            else if (item.getItemId() == R.id.action_sort)
                showSortDialog();
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        // Every branch falls through to the superclass call, so its result is what gets returned,
        // even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void showPremiumDialog()
    {
        try
        {
            // Same lifecycle gate as the other dialogs.
            if(app.core.BinaryUtility.isZeroOrOne(lifecycleState))
            {
                androidx.appcompat.app.AlertDialog.Builder Builder;
                if (settings.isDarkMode())
                    Builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else
                    Builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                Builder.setTitle(getResources().getString(R.string.premium));
                Builder.setMessage(getResources().getString(R.string.purchase_limit));
                Builder.setPositiveButton(getResources().getString(R.string.purchase), (dialog, which) ->
                {
                    try
                    {
                        // Purchase opens the billing screen and then dismisses; cancel only
                        // dismisses.
                        startActivity(new Intent(WallpaperActivity.this, InAppBillingActivity.class));
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });
                Builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new app.core.ErrorLogger().logError(WallpaperActivity.this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }
                });

                Builder.show();
            }

        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "show_premiumdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void showSortDialog()
    {
        try
        {
            if(app.core.BinaryUtility.isZeroOrOne(lifecycleState))
            {
                // Uses an inflated custom view; if the inflater service is missing, no dialog is
                // shown.
                androidx.appcompat.app.AlertDialog Dialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.CustomAlertDialog).create();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(inflater != null)
                {
                    View view = inflater.inflate(R.layout.alertdialog_sort, null);
                    Button dialogButton = view.findViewById(R.id.dialogButton);
                    RadioButton radioButtonRecent = view.findViewById(R.id.radioButtonRecent);
                    RadioButton radioButtonPopular = view.findViewById(R.id.radioButtonPopular);

                    // The radio buttons start from sortOrder: 1 checks recent, any other value
                    // checks popular.
                    if(sortOrder == 1)
                    {
                        radioButtonRecent.setChecked(true);
                        radioButtonPopular.setChecked(false);
                    }
                    else
                    {
                        radioButtonRecent.setChecked(false);
                        radioButtonPopular.setChecked(true);
                    }

                    dialogButton.setOnClickListener(v ->
                    {
                        try
                        {
                            // The button does nothing until one option is checked, so sortOrder
                            // keeps only 1 or 2.
                            if (radioButtonRecent.isChecked() || radioButtonPopular.isChecked())
                            {
                                if (radioButtonRecent.isChecked())
                                    sortOrder = 1;
                                else
                                    sortOrder = 2;

                                // Fragments are rebuilt with the new sortOrder before the dialog
                                // closes.
                                reinitializeFragments();

                                Dialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            new app.core.ErrorLogger().logError(WallpaperActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }
                    });

                    Dialog.setView(view);
                    Dialog.show();
                }
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "show_sortdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Callers set pendingIntent and transitionOptions first. Premium users always go straight through.
     * Others go through if no ad is required and the counter is disabled or under its limit.
     */
    public void initializeOpenIntent()
    {
        try
        {
            if(premium.isPremium())
                openIntent();
            else if(!interstitialRewardedCounter.shouldShow() && (interstitialRewardedCounter.isSkipNext() || !intentCounter.shouldShow()))
                openIntent();
            else
            {
                // With an ad ready and the lifecycle gate passed, the user chooses: cancel leaves
                // pendingIntent unopened, watch shows the ad and leaves opening to the adsManager
                // callback, and buy goes to billing without opening.
                if(adsManager.isAdReady() && app.core.BinaryUtility.isZeroOrOne(lifecycleState))
                {
                    androidx.appcompat.app.AlertDialog Dialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.CustomAlertDialog).create();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater != null)
                    {
                        View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button buttoncancel_rewardedvideo = view.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button buttonwatch_rewardedvideo = view.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buttonbuy_rewardedvideo = view.findViewById(R.id.buttonbuy_rewardedvideo);

                        buttoncancel_rewardedvideo.setOnClickListener(v ->
                        {
                            try
                            {
                                Dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        buttonwatch_rewardedvideo.setOnClickListener(v ->
                        {
                            try
                            {
                                adsManager.showInterstitialRewarded();
                                Dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        buttonbuy_rewardedvideo.setOnClickListener(v ->
                        {
                            try
                            {
                                startActivity(new Intent(WallpaperActivity.this, InAppBillingActivity.class));
                                Dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });

                        Dialog.setView(view);
                        Dialog.show();
                    }
                }
                else
                {
                    // No ready ad, or the gate failed: once the open count has hit its limit the
                    // ad is requested anyway; otherwise the screen opens without one.
                    if (intentCounter.isShowLimitReached())
                        adsManager.showInterstitialRewarded();
                    else
                        openIntent();
                }
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "initialize_openintent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    private void loadInterstitialRewarded()
    {
        try
        {
            // This test is the exact negation of initializeOpenIntent's pass-through test (A or
            // (not S and I), against not A and (S or not I)), so an ad is preloaded only when the
            // next open would need one, and not while one is already ready.
            if(!premium.isPremium())
                if(interstitialRewardedCounter.shouldShow() || (!interstitialRewardedCounter.isSkipNext() && intentCounter.shouldShow()))
                    if(!adsManager.isAdReady())
                        adsManager.loadInterstitialRewarded();
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "load_interstitialrewarded", e.getMessage(), 1, false, lifecycleState);
        }
    }

    public void openIntent()
    {
        try
        {
            // A null pendingIntent does nothing and leaves the counters untouched.
            if(pendingIntent != null)
            {
                // Transition options are used only when they yield a bundle.
                if(transitionOptions != null && transitionOptions.toBundle() != null)
                    startActivity(pendingIntent, transitionOptions.toBundle());
                else
                    startActivity(pendingIntent);

                // After each non-premium open the skip flag is cleared and the open is counted,
                // which feeds intentCounter.shouldShow for the next open.
                if(!premium.isPremium())
                {
                    interstitialRewardedCounter.setSkipNext(false);
                    intentCounter.addOpenCount();
                }
            }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "open_intent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    private void stopThreads()
    {
        try
        {
            // Stops the approve worker together with its handler and state; used by onDestroy and
            // reinitialize.
            threads.ThreadHelper.stopThreads(this, approveCheckThread, handlerApproveCheck, approveCheckState);
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
    }

    public void resumeThreads(boolean forceRefresh)
    {
        try
        {
            // checkLastSignInId returns false after it has already rebuilt the sign-in state and
            // come back here through reinitialize, so this outer pass stops instead of starting a
            // second check.
            if(checkLastSignInId(forceRefresh))
                if(userSession.isSignedIn())
                    if(userSession.isModerator() || userSession.isAdmin())
                    {
                        // forceRefresh selects serverurl_force_refresh as the interval instead of
                        // serverurl_refresh.
                        int refreshTime;
                        if (forceRefresh)
                            refreshTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                        else
                            refreshTime = getResources().getInteger(R.integer.serverurl_refresh);

                        // A new check starts when none is running and either the interval has
                        // passed since the last handled result or updateTracker reports an edit
                        // after it. Example: with interval R and the last result at time T, a
                        // resume at T+R+1 starts one, while a resume at T+R/2 starts one only if
                        // an edit was recorded after T.
                        if (!approveCheckState.isRunning())
                            if ((System.currentTimeMillis() - approveCheckState.getRefreshTime()) > refreshTime || (updateTracker.getLastEditRefresh() > approveCheckState.getRefreshTime()))
                            {
                                // The previous thread is stopped before its reference is replaced.
                                threads.ThreadHelper.stopThreads(this, approveCheckThread, handlerApproveCheck, approveCheckState);
                                approveCheckThread = new Thread(runnableApproveCheck);
                                approveCheckThread.start();
                            }
                    }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private boolean checkLastSignInId(boolean forceRefresh)
    {
        try
        {
            // A signed-out session compares as the empty string. Example: lastSignInId "u1" and a
            // session now signed out give "", so reinitialize runs and false comes back;
            // afterwards lastSignInId is "" and the next call returns true.
            String userId = "";

            if(userSession.isSignedIn())
                userId = userSession.getId();

            if(!lastSignInId.equals(userId))
            {
                reinitialize(forceRefresh);
                return false;
            }
            else
                return true;
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
        }
        // An exception returns true, letting resumeThreads continue with the current state.
        return true;
    }

    private void reinitialize(boolean forceRefresh)
    {
        try
        {
            // Order: stop the old worker, rebuild the sign-in state (which closes the old dialog
            // and may show a cached answer), then resume with the caller's forceRefresh; that
            // resumeThreads call finds matching ids and goes on.
            stopThreads();
            initializeSignInVar();
            resumeThreads(forceRefresh);
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void reinitializeFragments()
    {
        try
        {
            // Walks every fragment the support manager holds and calls reinitialize(false) on each
            // wallpaper tab type after the layout or sortOrder changes; other fragments are
            // skipped, and each gets at most one call because the instanceof chain stops at the
            // first match.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (!fragmentList.isEmpty())
                for (Fragment fragment : fragmentList)
                    if (fragment instanceof WallpaperTab1Fragment)
                        ((WallpaperTab1Fragment) fragment).reinitialize(false);
                    else if (fragment instanceof WallpaperTab2Fragment)
                        ((WallpaperTab2Fragment)fragment).reinitialize(false);
                    else if (fragment instanceof WallpaperTabFragment)
                        ((WallpaperTabFragment) fragment).reinitialize(false);
                    else if (fragment instanceof WallpaperTabFragment2)
                        ((WallpaperTabFragment2) fragment).reinitialize(false);
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "reinitialize_fragments", e.getMessage(), 1, false, lifecycleState);
        }
    }

    public void handleBannerViewHolders(RecyclerView recyclerView, int action)
    {
        try
        {
            // Applies an ad action to banner holders attached to recyclerView: 0 pauses, 1
            // destroys, 2 resumes, and any other value does nothing. Only attached children are
            // visited, since getChildCount counts attached views and not holders waiting in the
            // recycled pool; a null view is skipped.
            if(recyclerView != null)
                for(int i = 0; i < recyclerView.getChildCount(); i++)
                {
                    View child =  recyclerView.getChildAt(i);
                    if(child != null)
                    {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);

                        // Holders of other types are left alone.
                        if(viewHolder instanceof BannerViewHolder)
                        {
                            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;

                            switch (action)
                            {
                                case 0:
                                    bannerViewHolder.pause();
                                    break;
                                case 1:
                                    bannerViewHolder.destroy();
                                    break;
                                case 2:
                                    bannerViewHolder.resume();
                                    break;
                            }
                        }
                    }
                }
        }
        catch(Exception e)
        {
            new app.core.ErrorLogger().logError(this, "WallpaperActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
        }
    }

}

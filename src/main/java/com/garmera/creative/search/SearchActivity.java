/*
 * Runs a search screen with six tabs over a ViewPager2, plus a text box that filters what is typed
 * and suggests nicknames or tags. onCreate builds everything in a fixed order: initVariables
 * creates helpers, tabs and the starting query, setupViewPager attaches the page adapter, and
 * initClickListeners wires the tabs, the text box and the ad callback. A committed query lives in
 * the public searchQuery field and is pushed to every live search fragment through
 * refreshFragments. Other screens are opened through pendingIntent and openIntentWithAds, which
 * can put a rewarded ad in front of non-premium users.
 */
package com.garmera.creative.search;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.NavigationDrawerController;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TraceTags;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.homescreen.HomescreenRefresh;
import app.item.WallpaperRefresh;
import app.mockup2.MockupRefresh;
import app.post.PostRefreshStore;
import app.purchase.Premium;
import app.search.SearchHomescreenFragment;
import app.search.SearchMockupFragment;
import app.search.SearchPagerAdapter;
import app.search.SearchPostsFragment;
import app.search.SearchRingtonesFragment;
import app.search.SearchTabFragment;
import app.search.SearchUsersFragment;
import app.session.SignInManager;
import app.session.UserUtility;
import app.session.UserRefresh;
import app.http.RequestService;
import ringtones.RingtoneRefresh;

import analytics.ScreenTracker;

import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.BannedActivity;
import com.garmera.creative.author.VipActivity;

import androidx.activity.OnBackPressedCallback;

import analytics.AnalyticsHelper;

import java.util.List;

/**
 * Keeps per-screen state in public fields (refresh stores, helpers, searchQuery, pendingIntent),
 * so code holding this activity can read and set them directly.
 */
public class SearchActivity extends AppCompatActivity
{
    /**
     * Set to 0 in onStart, onResume and initVariables, to 1 in onPause and onStop, and to 2 in
     * onDestroy. It is passed to every error log and checked before the rewarded-ad dialog is
     * shown.
     */
    public int lifecycleState;
    public WallpaperRefresh wallpaperRefresh;
    public HomescreenRefresh homescreenRefresh;
    public RingtoneRefresh ringtoneRefresh;
    public PostRefreshStore postRefreshStore;
    public UserRefresh userRefresh;
    public MockupRefresh mockupRefresh;
    public SettingsPreferences settingsPreferences;
    public Premium billing;
    public SignInManager userSession;
    public RequestService requestService;
    public UserUtility userUtility;
    public InterstitialRewardedCounter rewardState;
    public AdCounter adCounter;
    public AnalyticsHelper analyticsHelper;
    public AdsManager adController;
    /**
     * The committed query. It starts as "" and is replaced only by a non-null intent extra, a
     * non-null restored value or the trimmed input in performSearch, so it stays non-null, which
     * the equals call in performSearch relies on.
     */
    public String searchQuery;
    /**
     * Target for launchPendingIntent, which does nothing while this is null. transitionOptions,
     * when set and giving a non-null bundle, is passed along as the start options.
     */
    public Intent pendingIntent;
    public ActivityOptions transitionOptions;
    private FollowingNicknameManager userSuggestions;
    private MultiAutoCompleteTextView searchInput;
    private MacTextViewUtility focusHelper;
    private NavigationDrawerController navigationDrawerController;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private int initialTab;
    /**
     * The order fixes tab positions: 0 users, 1 threads, 2 wallpaper, 3 ringtones, 4 homescreen, 5
     * mockup. updateSuggestions treats position 0 as the user tab, and the tab mediator labels
     * pages by indexing this array.
     */
    private final int[] tabTitles = { R.string.users, R.string.threads, R.string.wallpaper, R.string.ringtones, R.string.homescreen, R.string.mockup };
    private TraceTags tagSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.search_activity_drawer);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // The order matters. setupViewPager sizes its adapter from tabLayout.getTabCount(),
            // which is six only after initVariables has added the tabs. initClickListeners
            // attaches a TabLayoutMediator, which needs the ViewPager2 to already have an adapter.
            initVariables();
            setupViewPager();
            initClickListeners();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onCreate", error.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // The admin menu (banned and VIP screens) is inflated only for signed-in admins.
            // Returning true either way lets the menu show, empty for everyone else. Because
            // onResume calls invalidateOptionsMenu, this runs again on each resume and follows
            // sign-in changes.
            if(userSession.isSignedIn() && userSession.isAdmin())
            {
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.menu_search, menu);
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onCreateOptionsMenu", error.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        try
        {
            if(menuItem.getItemId() == R.id.action_banned)
            {
                // Admin status is checked again on selection, so a menu built before the session
                // changed opens nothing.
                if(userSession.isSignedIn() && userSession.isAdmin())
                    startActivity(new Intent(this, BannedActivity.class));
            }
            else if(menuItem.getItemId() == R.id.action_vipuser)
            {
                if(userSession.isSignedIn() && userSession.isAdmin())
                    startActivity(new Intent(this, VipActivity.class));
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onOptionsItemSelected", error.getMessage(), 2, true, lifecycleState);
        }

        // Passing the item to super lets items not matched here still get the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        try
        {
            // The query is stored under "search", the same key the launching intent uses, so a
            // recreated activity can put it back.
            savedInstanceState.putString("search", this.searchQuery);
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onSaveInstanceState", error.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        try
        {
            // This runs after onCreate, so a saved query overrides the "" or intent value set by
            // initVariables. refreshFragments then makes the restored fragments search for it
            // again.
            if(savedInstanceState.getString("search") != null)
            {
                this.searchQuery = savedInstanceState.getString("search");
                this.refreshFragments();
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onRestoreInstanceState", error.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onStart()
    {
        try
        {
            lifecycleState = 0;
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onStart", error.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            lifecycleState = 0;

            // The suggestion sources are resumed each time the screen returns, and
            // invalidateOptionsMenu below rebuilds the admin menu for the current session.
            tagSuggestions.resume();
            userSuggestions.resume(null, null);

            invalidateOptionsMenu();

            //Ads
            adController.resume();

            navigationDrawerController.resume();

            // Preloads a rewarded ad while the screen is visible, so openIntentWithAds is more
            // likely to find one ready.
            loadInterstitialRewarded();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onResume", error.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            lifecycleState = 1;

            adController.pauseBanner();

            navigationDrawerController.pause();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onPause", error.getMessage(), 0, true, lifecycleState);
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
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onStop", error.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            lifecycleState = 2;

            userSession.destroy();
            tagSuggestions.destroy();
            userSuggestions.destroy();
            adController.destroy();

            navigationDrawerController.destroy();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "onDestroy", error.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    private void initClickListeners()
    {
        try
        {
            // This enabled callback replaces the default back handling. A press first closes an
            // open drawer, and the activity leaves through FinishUtility.finishToHome only when
            // closeDrawer reports false.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        if(!navigationDrawerController.closeDrawer()) //Close NavigationDrawer if it's open
                            FinishUtility.finishToHome(SearchActivity.this);
                    }
                    catch(Exception error)
                    {
                        new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "handleOnBackPressed", error.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            // Selecting a tab runs performSearch. performSearch refreshes only when the text
            // differs from searchQuery, so switching tabs with an unchanged query just hides the
            // keyboard and the dropdown.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                    //Do nothing
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    try
                    {
                        performSearch();
                    }
                    catch(Exception error)
                    {
                        new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "onTabSelected", error.getMessage(), 2, true, lifecycleState);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                    //Do nothing
                }
            });

            // attach() rebuilds the tab list from the adapter, replacing the tabs added in
            // initVariables, and labels each page from tabTitles. autoRefresh true keeps the tabs
            // in step if the adapter changes. setCurrentItem then opens the tab passed in the
            // intent, which is 0 by default.
            new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, true, (tab, position) ->
            {
                try
                {
                    tab.setText(tabTitles[position]);
                }
                catch(Exception error)
                {
                    new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "onConfigureTab", error.getMessage(), 2, true, lifecycleState);
                }
            }).attach();
            viewPager.setCurrentItem(initialTab);

            searchInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Do nothing */ }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    try
                    {
                        // Suggestions are rebuilt on every edit from the currently selected tab,
                        // so they follow whichever tab is open at the time of typing.
                        updateSuggestions();

                        String inputText = searchInput.getText().toString();
                        // Keeps only ASCII letters, digits, underscore and space. Commas are
                        // removed too, including the one CommaTokenizer appends after a chosen
                        // suggestion.
                        String sanitizedText = inputText.replaceAll("[^a-zA-Z0-9_ ]+", "");
                        if(!inputText.equals(sanitizedText))
                        {
                            // The caret moves back by the number of removed characters and is
                            // clamped into the new text. Example: "ab#" with the caret at 0 gives
                            // 0 - 1 = -1, clamped to 0. "ab#c" with the caret at 4 gives 3, which
                            // is the end of "abc".
                            int selectionIndex = searchInput.getSelectionEnd() - (inputText.length() - sanitizedText.length());
                            if(selectionIndex > sanitizedText.length())
                                selectionIndex = sanitizedText.length();
                            else if(selectionIndex < 0)
                                selectionIndex = 0;
                            // setText calls this watcher again, but the second pass finds the text
                            // already clean. That pass skips this branch, so the recursion stops
                            // after one level.
                            searchInput.setText(sanitizedText);
                            searchInput.setSelection(selectionIndex);
                        }
                    }
                    catch(Exception error)
                    {
                        new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "onTextChanged", error.getMessage(), 0, false, lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { /* Do nothing */ }
            });

            // With CommaTokenizer, a suggestion completes only the text after the last comma
            // instead of replacing the whole box.
            searchInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

            // Any editor action, such as the keyboard's search key, commits the query. Returning
            // false leaves the event to the default handling as well.
            searchInput.setOnEditorActionListener((textView, i, keyEvent) ->
            {
                try
                {
                    performSearch();
                }
                catch(Exception error)
                {
                    new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "onEditorAction", error.getMessage(), 0, true, lifecycleState);
                }

                return false;
            });

            // Picking a suggestion commits it at once. The space left behind after the watcher
            // strips the tokenizer's comma is dropped by the trim in performSearch.
            searchInput.setOnItemClickListener((parent, view, position, id) ->
            {
                try
                {
                    performSearch();
                }
                catch(Exception error)
                {
                    new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "onItemClick", error.getMessage(), 0, true, lifecycleState);
                }
            });

            //Ads
            adController.setCallback(() ->
            {
                try
                {
                    // The callback given to adController ends by launching pendingIntent, and this
                    // is how the watch button in openIntentWithAds reaches the target screen. The
                    // used ad is destroyed before the launch. launchPendingIntent then advances
                    // adCounter once after the reset here.
                    adController.sendTraceAdsStart();
                    rewardState.recordShow();
                    adCounter.reset();

                    adController.destroyInterstitialRewarded();
                    launchPendingIntent();
                }
                catch (Exception error)
                {
                    new ErrorLogger().logError(SearchActivity.this, "SearchActivity", "success", error.getMessage(), 2, true, lifecycleState);
                }
            });
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_click", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void applyIntentSearch()
    {
        try
        {
            // An intent query fills the box; otherwise focus goes to the empty box. This runs
            // inside initVariables, before initClickListeners adds the TextWatcher, so this
            // setText neither filters characters nor builds suggestions.
            if(searchQuery != null && !searchQuery.isEmpty())
                searchInput.setText(searchQuery);
            else
                this.focusHelper.refocus(searchInput);
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_intentsearch", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void setupViewPager()
    {
        try
        {
            // tabLayout.getTabCount() is six here only because initVariables added one tab per
            // tabTitles entry.
            SearchPagerAdapter viewPagerAdapter = new SearchPagerAdapter(this, tabLayout.getTabCount());
            viewPager.setAdapter(viewPagerAdapter);
            // Swiping is off, so pages change only through the tabs and their listener. The
            // offscreen limit of 1 keeps one neighbouring page on each side alive.
            viewPager.setUserInputEnabled(false);
            viewPager.setOffscreenPageLimit(1);
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_var", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void updateSuggestions()
    {
        try
        {
            List<String> data;

            // Position 0 is the users tab, which suggests nicknames; every other tab suggests
            // tags.
            if(tabLayout.getSelectedTabPosition() == 0)
                data = userSuggestions.getNicknames();
            else
                data = tagSuggestions.getTags();

            // A null or empty list clears the adapter, so no dropdown from the previous source
            // stays behind.
            if(data != null && !data.isEmpty())
            {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, data);
                searchInput.setAdapter(adapter);
            }
            else
                searchInput.setAdapter(null);
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_mactextviewadapter", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void performSearch()
    {
        try
        {
            // The text is trimmed before the comparison, so "cat " typed after "cat" counts as the
            // same query and does not refresh. The keyboard and the dropdown are closed in either
            // case.
            String searchValue = searchInput.getText().toString().trim();
            if(!this.searchQuery.equals(searchValue))
            {
                this.searchQuery = searchValue;
                this.refreshFragments();
            }

            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null)
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.dismissDropDown();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_search", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initVariables()
    {
        try
        {
            this.settingsPreferences = new SettingsPreferences(this);
            this.billing = new Premium(this);
            this.userSession = new SignInManager(this);
            this.requestService = new RequestService(this);
            this.userUtility = new UserUtility(this, userSession);
            this.analyticsHelper = new AnalyticsHelper(this);
            this.focusHelper = new MacTextViewUtility(this);

            //Ads
            this.adController = new AdsManager(this);

            this.lifecycleState = 0;

            Toolbar appToolBar = (Toolbar) findViewById(R.id.toolbar_searchactivity);
            this.setSupportActionBar(appToolBar);
            if(this.getSupportActionBar() != null)
                this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.navigationDrawerController = new NavigationDrawerController(this, appToolBar, R.id.page_search);

            this.searchInput = findViewById(R.id.mactextview_searchactivity);
            // Suggestions appear from the first typed character.
            this.searchInput.setThreshold(1);
            this.tabLayout = findViewById(R.id.tablayout_searchactivity);
            for(int tabTitle : tabTitles)
                this.tabLayout.addTab(this.tabLayout.newTab().setText(tabTitle));
            this.tabLayout.setTabIndicatorFullWidth(false);
            this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            this.viewPager = findViewById(R.id.viewpager_searchactivity);
            // These are the defaults when no intent extra is present; the extras below can
            // override initialTab and searchQuery.
            this.initialTab = 0;

            this.searchQuery = "";

            this.wallpaperRefresh = new WallpaperRefresh(this);
            this.homescreenRefresh = new HomescreenRefresh(this);
            this.ringtoneRefresh = new RingtoneRefresh(this);
            this.postRefreshStore = new PostRefreshStore(this);
            this.userRefresh = new UserRefresh(this);
            this.mockupRefresh = new MockupRefresh(this);
            this.tagSuggestions = new TraceTags(this);
            this.userSuggestions = new FollowingNicknameManager(this, null, null);

            //Intent Ads
            this.pendingIntent = null;
            this.transitionOptions = null;
            this.rewardState = new InterstitialRewardedCounter(this);
            this.adCounter = new AdCounter(this);

            Bundle extra = this.getIntent().getExtras();
            if(extra != null)
            {
                // The null check keeps searchQuery at "" when the extra is missing. getInt returns
                // 0 when "tab" is absent, which opens the users tab.
                if(extra.getString("search") != null)
                    this.searchQuery = extra.getString("search");

                this.initialTab = extra.getInt("tab");
            }

            //Initialize data
            applyIntentSearch();

            ScreenTracker metric = new ScreenTracker(this);
            metric.trackScreen("SearchActivity");
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_var", error.getMessage(), 0, true, lifecycleState);
        }
    }

    private void loadInterstitialRewarded()
    {
        try
        {
            // Uses the same condition as openIntentWithAds. An ad is therefore preloaded only for
            // non-premium users who would be shown one, and only when none is ready yet.
            if(!this.billing.isPremium())
            {
                // An ad is due when rewardState says to show one, or when the skip flag is clear
                // and adCounter says to show one.
                if(rewardState.shouldShow() || (!rewardState.isSkipNext() && adCounter.shouldShow()))
                {
                    if(!this.adController.isAdReady())
                        this.adController.loadInterstitialRewarded();
                }
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "load_interstitialrewarded", error.getMessage(), 1, false, lifecycleState);
        }
    }

    private void refreshFragments()
    {
        try
        {
            // getFragments returns the fragments the manager currently holds, so only pages that
            // exist right now are reinitialized. Fragments of other types are passed over, and
            // with no fragments nothing happens.
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty())
            {
                for(Fragment fragment : fragments)
                {
                    if(fragment instanceof SearchUsersFragment)
                        ((SearchUsersFragment)fragment).reinitialize(false);
                    else if(fragment instanceof SearchPostsFragment)
                        ((SearchPostsFragment)fragment).reinitialize(false);
                    else if(fragment instanceof SearchTabFragment)
                        ((SearchTabFragment)fragment).reinitialize(false);
                    else if(fragment instanceof SearchRingtonesFragment)
                        ((SearchRingtonesFragment)fragment).reinitialize(false);
                    else if(fragment instanceof SearchHomescreenFragment)
                        ((SearchHomescreenFragment)fragment).reinitialize(false);
                    else if(fragment instanceof SearchMockupFragment)
                        ((SearchMockupFragment)fragment).reinitialize(false);
                }
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "reinitialize_fragments", error.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Applies one action to every banner row currently attached to the list: 0 resumes, 1 pauses
     * and 2 destroys. Other codes and non-banner rows are ignored. Only the laid-out children are
     * visited, not holders waiting in the recycled pool.
     */
    public void handleBannerViewHolders(RecyclerView recyclerView, int action)
    {
        if(recyclerView != null)
        {
            try
            {
                for(int i = 0; i < recyclerView.getChildCount(); i++)
                {
                    View listItem = recyclerView.getChildAt(i);
                    if(listItem != null)
                    {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(listItem);
                        if(viewHolder instanceof BannerViewHolder)
                        {
                            BannerViewHolder bannerViewHolder = (BannerViewHolder)viewHolder;
                            switch(action)
                            {
                                case 0 -> bannerViewHolder.resume();
                                case 1 -> bannerViewHolder.pause();
                                case 2 -> bannerViewHolder.destroy();
                            }
                        }
                    }
                }
            }
            catch(Exception error)
            {
                new ErrorLogger().logError(this, "SearchActivity", "handle_viewholderbanner", error.getMessage(), 0, true, lifecycleState);
            }
        }
    }

    /**
     * Opens pendingIntent, possibly behind a rewarded ad. Premium users and users with no ad due
     * go straight through. When an ad is due and ready, a dialog offers cancel, watch or buy. When
     * an ad is due but none is ready, the intent opens only if adCounter's show limit is not
     * reached.
     */
    public void openIntentWithAds()
    {
        try
        {
            // Premium users skip all ad checks and go straight to the launch.
            if(billing.isPremium())
                launchPendingIntent();
            else if(rewardState.shouldShow() || (!rewardState.isSkipNext() && adCounter.shouldShow()))
            {
                // The dialog is offered only when an ad is ready and lifecycleState passes
                // BinaryUtility.isZeroOrOne. lifecycleState is 2 only after onDestroy.
                if(this.adController.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this, R.style.CustomAlertDialog);
                    AlertDialog dialog = builder.create();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater != null)
                    {
                        // If the inflater is null, nothing is shown and the intent is not
                        // launched.
                        View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton = (Button) view.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = (Button) view.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = (Button) view.findViewById(R.id.buttonbuy_rewardedvideo);

                        // Cancel only closes the dialog, and pendingIntent stays unlaunched.
                        cancelButton.setOnClickListener(v ->
                        {
                            try
                            {
                                dialog.dismiss();
                            }
                            catch(Exception error)
                            {
                                new ErrorLogger().logError(SearchActivity.this,"SearchActivity", "onClick", error.getMessage(), 2, true, lifecycleState);
                            }
                        });

                        watchButton.setOnClickListener(v ->
                        {
                            try
                            {
                                // The watch button does not launch the intent itself. The callback
                                // set in initClickListeners does that after the ad.
                                adController.showInterstitialRewarded();
                                dialog.dismiss();
                            }
                            catch(Exception error)
                            {
                                new ErrorLogger().logError(SearchActivity.this,"SearchActivity", "onClick", error.getMessage(), 2, true, lifecycleState);
                            }
                        });

                        buyButton.setOnClickListener(v ->
                        {
                            try
                            {
                                // Buy opens the billing screen instead of the target, and
                                // pendingIntent is not launched.
                                startActivity(new Intent(SearchActivity.this, InAppBillingActivity.class));
                                dialog.dismiss();
                            }
                            catch(Exception error)
                            {
                                new ErrorLogger().logError(SearchActivity.this,"SearchActivity", "onClick", error.getMessage(), 2, true, lifecycleState);
                            }
                        });

                        dialog.setView(view);
                        dialog.show();
                    }
                }
                else if(adCounter.isShowLimitReached())
                    adController.sendTraceAdsStop();
                else
                    launchPendingIntent();
            }
            else
                launchPendingIntent();
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "initialize_openintent", error.getMessage(), 2, true, lifecycleState);
        }
    }

    public void launchPendingIntent()
    {
        try
        {
            if(this.pendingIntent != null)
            {
                // toBundle is checked for null before use; without a bundle the intent starts with
                // no options.
                if (this.transitionOptions != null && this.transitionOptions.toBundle() != null)
                    startActivity(this.pendingIntent, this.transitionOptions.toBundle());
                else
                    startActivity(pendingIntent);

                // Each launch by a non-premium user clears the skip flag and advances adCounter
                // toward the next ad.
                if(!billing.isPremium())
                {
                    rewardState.setSkipNext(false);
                    adCounter.increment();
                }
            }
        }
        catch(Exception error)
        {
            new ErrorLogger().logError(this, "SearchActivity", "open_intent", error.getMessage(), 2, true, lifecycleState);
        }
    }

    public void surtic()
    {

    }
}

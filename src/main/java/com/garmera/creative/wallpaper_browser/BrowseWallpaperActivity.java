package com.garmera.creative.wallpaper_browser;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.garmera.creative.R;

import ads.BannerViewHolder;
import analytics.ScreenTracker;
import app.core.ErrorLogger;
import app.core.ThemeUtility;
import app.http.RequestService;
import app.item.BrowseWallpaperStore;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.session.SignInManager;
import app.session.UserRefresh;
import app.wallpaper.browse.BrowseWallpaperAdapter;

/**
 * Screen that browses wallpapers in five tabs (official, all, following, favourites, own uploads)
 * for a caller that needs one. Picking a wallpaper caches it as the card cache does, stores its id
 * through BrowseWallpaperStore and closes the screen; the caller reads the id back when it
 * resumes. Written from its callers (the app.wallpaper.browse tabs and adapters, and
 * HomescreenUploadActivity), after BrowseHomescreenActivity.
 */
public class BrowseWallpaperActivity extends AppCompatActivity {

    private static final int TABS = 5;

    public int activityStatus;     //0 = onResume; 1 = onPause; 2 = onDestroy

    public SignInManager signIn;
    public WallpaperUtility wallpaperUtility;
    public WallpaperRefresh wallpaperRefresh;
    public UserRefresh userRefresh;
    public RequestService httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.wallpaper_browse_activity);

            initializeVar();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "BrowseWallpaperActivity", "onCreate", e.getMessage(), 0, true, activityStatus);
        }
    }

    @Override
    public void onPause() {
        activityStatus = 1;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        activityStatus = 2;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        activityStatus = 0;
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            if (item.getItemId() == android.R.id.home) {
                finish();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "BrowseWallpaperActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityStatus);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeVar() {
        try {

            activityStatus = 0;

            // the tabs read these when they attach, so they are built before the pager
            signIn = new SignInManager(this);
            wallpaperUtility = new WallpaperUtility(this);
            wallpaperRefresh = new WallpaperRefresh(this);
            userRefresh = new UserRefresh(this);
            httpClient = new RequestService(this);

            Toolbar toolbar = findViewById(R.id.toolbar_browsewallpaper);
            setTitle(getResources().getString(R.string.browsewallpaper_title));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            ViewPager2 viewPager = findViewById(R.id.viewpager_browsewallpaper);
            viewPager.setAdapter(new BrowseWallpaperAdapter(this, TABS));
            TabLayout tabLayout = findViewById(R.id.tablayout_browsewallpaper);
            String[] titles = getResources().getStringArray(R.array.browsewallpaper_tabs);
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();

            new ScreenTracker(this).track("BrowseWallpaperActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "BrowseWallpaperActivity", "initialize_var", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Called by the tab adapters when a card is tapped, with the refresh time of the tab's list.
     * If caching or storing the id throws, finish() is skipped and the screen stays open.
     */
    public void openWallpaper(Wallpaper wallpaper, long refresh) {
        try {

            if (wallpaperUtility.isValidWallpaper(wallpaper)) {
                new WallpaperCardCache(this, wallpaper.getId(), signIn).updateCache(wallpaper, refresh, false);
                new BrowseWallpaperStore(this).setWallpaperId(wallpaper.getId());
                finish();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "BrowseWallpaperActivity", "set_browsewallpaper", e.getMessage(), 0, true, activityStatus);
        }
    }

    /**
     * Action 0 pauses, 1 destroys and 2 resumes the banners among the list's attached rows.
     */
    public void handleBannerViewHolders(RecyclerView recyclerView, int action) {
        try {
            if (recyclerView != null) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof BannerViewHolder) {
                            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                            switch (action) {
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
        } catch (Exception e) {
            new ErrorLogger().logError(this, "BrowseWallpaperActivity", "handle_viewholderbanner", e.getMessage(), 0, true, activityStatus);
        }
    }

}

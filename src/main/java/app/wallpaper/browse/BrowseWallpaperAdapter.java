/*
 * Supplies the pages of a ViewPager2 in the wallpaper browser: each page position builds a new tab
 * fragment on demand, and the page count is whatever the caller passes in.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

public class BrowseWallpaperAdapter extends FragmentStateAdapter {

    private final BrowseWallpaperActivity activity;
    private final int count;

    public BrowseWallpaperAdapter(FragmentActivity activity, int count) {
        super(activity);
        // The host must be a BrowseWallpaperActivity or this cast throws; its activityStatus is
        // read whenever an error is logged.
        this.activity = (BrowseWallpaperActivity) activity;
        this.count = count;
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            // Positions 0 to 4 each map to one tab class, and any other position yields null.
            switch (position) {
                default:
                    return null;
                case 0:
                    return new BrowseWallpaperTabFragment();
                case 1:
                    return new WallpaperBrowseTab();
                case 2:
                    return new FollowingWallpaperTab();
                case 3:
                    return new BrowseWallpaperTabFragment2();
                case 4:
                    return new BrowseWallpaperTab();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"BrowseWallpaperAdapter","createFragment",e.getMessage(),0,true,activity.activityStatus);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The count is taken as given and is not checked against the five mapped positions.
        return count;
    }
}

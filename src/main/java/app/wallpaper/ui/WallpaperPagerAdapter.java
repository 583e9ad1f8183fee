/*
 * Supplies the ViewPager2 with a fresh fragment for each tab position: 0 to 3 each map to a
 * different wallpaper tab fragment class, and the page count is the number passed to the
 * constructor. The host activity is kept so that an exception while building a fragment can be
 * logged with its lifecycle state. Any other position, or a failure, returns null.
 */
package app.wallpaper.ui;

import app.core.ErrorLogger;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.wallpaper.WallpaperActivity;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import ui.WallpaperTab2Fragment;

public class WallpaperPagerAdapter extends FragmentStateAdapter {

    private final WallpaperActivity activity;
    private final int tabCount;

    public WallpaperPagerAdapter(@NonNull FragmentActivity fm, int tabCount) {
        super(fm);
        // The cast requires the host to be a WallpaperActivity; passing any other FragmentActivity
        // throws ClassCastException here.
        activity = (WallpaperActivity) fm;
        this.tabCount = tabCount;
    }

    @Override
    public Fragment createFragment(int position) {

        try {

            switch (position) {

                case 0:
                    return new WallpaperTab1Fragment();

                case 1:
                    return new WallpaperTab2Fragment();

                case 2:
                    return new WallpaperTabFragment();

                case 3:
                    return new WallpaperTabFragment2();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperAdapter","createFragment", e.getMessage(),0,true, activity.lifecycleState);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return tabCount;
    }

}

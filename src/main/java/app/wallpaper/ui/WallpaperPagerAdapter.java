package app.wallpaper.ui;

import app.core.ErrorLogger;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.wallpaper.WallpaperActivity;

import p4.a_2;

/**
 * Maps pager positions 0 to 3 to the four wallpaper tab fragments.
 */
public class WallpaperPagerAdapter extends a_2 {

    private final WallpaperActivity activity;
    private final int tabCount;

    public WallpaperPagerAdapter(@NonNull FragmentActivity fm, int tabCount) {
        super(fm);
        // The host must be a WallpaperActivity.
        activity = (WallpaperActivity) fm;
        this.tabCount = tabCount;
    }

    @Override
    public Fragment B(int position) {

        try {

            // Positions outside 0 to 3, or an exception, return null.
            switch (position) {

                case 0:
                    return new WallpaperTab1Fragment();

                case 1:
                    return new WallpaperTab2Fragment();

                case 2:
                    return new WallpaperTab3Fragment();

                case 3:
                    return new WallpaperTab4Fragment();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperAdapter","createFragment", e.getMessage(),0,true, activity.lifecycleState);
        }

        return null;
    }

    @Override
    public int f() {
        return tabCount;
    }

}

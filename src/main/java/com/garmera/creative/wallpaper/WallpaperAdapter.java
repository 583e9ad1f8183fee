/*
 * Feeds a ViewPager2 with wallpaper tab fragments. Positions 0 to 3 map to WallpaperTab1 through
 * WallpaperTab4, and the page count is the tabs value passed to the constructor. The host must be
 * a WallpaperActivity, because the constructor casts it to reach activitystatus for error reports.
 */
package com.garmera.creative.wallpaper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class WallpaperAdapter extends FragmentStateAdapter {

    private final int tabs;
    private final WallpaperActivity wallpaperactivity;

    public WallpaperAdapter(FragmentActivity fa, int tabs) {
        super(fa);
        // Throws ClassCastException when fa is not a WallpaperActivity.
        wallpaperactivity = (WallpaperActivity) fa;
        this.tabs = tabs;
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            if (position == 0) {
                return new WallpaperTab1();
            } else if (position == 1) {
                return new WallpaperTab2();
            } else if (position == 2) {
                return new WallpaperTab3();
            } else if (position == 3) {
                return new WallpaperTab4();
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperAdapter", "createFragment", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        // Reached for any position outside 0 to 3, or after a caught error, so the result is null
        // in those cases.
        return null;
    }

    @Override
    public int getItemCount() {
        return tabs;
    }

}

/*
 * Supplies the pages of a ViewPager2 in BrowseWallpaperActivity: positions 0 through 4 each get a
 * new browse tab fragment with the matching number, and the page count is the tabs value given at
 * construction.
 */
package com.garmera.creative.wallpaper_browser;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class BrowseWallpaperAdapter extends FragmentStateAdapter {

    private final int tabs;
    private final BrowseWallpaperActivity browsewallpaperactivity;

    public BrowseWallpaperAdapter(@NonNull FragmentActivity fragmentactivity, int tabs){
        super(fragmentactivity);
        // The cast means the adapter must be built from a BrowseWallpaperActivity; any other
        // FragmentActivity throws ClassCastException here.
        this.browsewallpaperactivity = (BrowseWallpaperActivity) fragmentactivity;
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        try{
            // Each call builds a fresh fragment; FragmentStateAdapter calls this when a page needs
            // one.
            switch (position) {
                case 0:
                    return new BrowseWallpaperTab1();
                case 1:
                    return new BrowseWallpaperTab2();
                case 2:
                    return new BrowseWallpaperTab3();
                case 3:
                    return new BrowseWallpaperTab4();
                case 4:
                    return new BrowseWallpaperTab5();
            }
        }catch (Exception e){
            ClsError error = new ClsError();
            error.add_error(browsewallpaperactivity, "BrowseWallpaperAdapter", "createFragment", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
            return null;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return tabs;
    }
}

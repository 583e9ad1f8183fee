/*
 * Feeds a tabbed pager by building a new fragment for each of the four tab positions, with the
 * page count given at construction.
 */
package com.garmera.creative.wallpaper_browser;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class BrowseWallpaperTab extends FragmentPagerAdapter {

    /**
     * Page count reported to the pager; only positions 0 to 3 map to fragments, and any other
     * position gets null.
     */
    private final int tabs;

    //costruttore
    public BrowseWallpaperTab(FragmentManager fm, int tabs){
        super(fm);
        this.tabs = tabs;
    }

    //metodi
    @Override
    public Fragment getItem(int position) {
        // An exception thrown while building a fragment also returns null instead of propagating.
        try{
            switch (position) {
                case 0: return new BrowseWallpaperTab1();
                case 1: return new BrowseWallpaperTab2();
                case 2: return new BrowseWallpaperTab3();
                case 3: return new BrowseWallpaperTab4();
                default: return null;
            }
        }
        catch(Exception e) { return null; }
    }

    @Override
    public int getCount() { return tabs; }
}

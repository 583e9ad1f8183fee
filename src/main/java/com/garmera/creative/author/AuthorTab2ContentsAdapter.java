/*
 * Supplies the pages of the author contents pager: FragmentStateAdapter asks for one new fragment
 * per position when needed and saves and restores their state. The page count is fixed when the
 * adapter is constructed.
 */
package com.garmera.creative.author;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class AuthorTab2ContentsAdapter extends FragmentStateAdapter {
    private AuthorActivity authoractivity;
    private final int tabs;

    public AuthorTab2ContentsAdapter(Fragment fragment, int tabs_param) {
        super(fragment);
        // Number of pages; AuthorTab2Contents passes its tab count, five.
        tabs = tabs_param;

        try {
            // Host activity, kept so errors can be reported with it.
            authoractivity = (AuthorActivity) fragment.requireActivity();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2ContentsAdapter", "AuthorActivityAdapter", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;

        try {
            // Positions 0 to 4 follow the same order as the tab titles; for example, position 2
            // gives the ringtones page.
            switch (position) {
                case 0: {
                    fragment = new AuthorContentsTab1Post();
                    break;
                }
                case 1: {
                    fragment = new AuthorContentsTab2Wallpaper();
                    break;
                }
                case 2: {
                    fragment = new AuthorContentsTab3Ringtones();
                    break;
                }
                case 3: {
                    fragment = new AuthorContentsTab4Homescreen();
                    break;
                }
                case 4: {
                    fragment = new AuthorContentsTab5Mockup();
                    break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // ViewPager2 asks only for positions below this count.
        return tabs;
    }

}

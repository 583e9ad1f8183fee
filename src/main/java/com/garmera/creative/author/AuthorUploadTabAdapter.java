/*
 * Supplies the upload tab fragments to a view pager by position, with the page count fixed by the
 * constructor.
 */
package com.garmera.creative.author;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;

public class AuthorUploadTabAdapter extends FragmentStatePagerAdapter {

    private final AuthorActivity authoractivity;
    private final int tabs;

    public AuthorUploadTabAdapter(@NonNull FragmentManager fm, int tabs, AuthorActivity authoractivity) {
        // With this behavior, only the visible page is moved to the resumed state, so a tab's
        // onResume runs when that tab is shown.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.authoractivity = authoractivity;
    }

    @Override
    public Fragment getItem(int position) {

        try {
            switch (position) {
                case 0:
                    return new AuthorUploadTab1();
                case 1:
                    return new AuthorUploadTab2();
                case 2:
                    return new AuthorUploadTab3();
                case 3:
                    return new AuthorUploadTab4();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTabAdapter", "getItem", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return null;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor; a count above four would ask for positions that
        // return null.
        return this.tabs;
    }
}

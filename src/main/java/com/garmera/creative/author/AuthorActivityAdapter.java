/*
 * Supplies the author screen's ViewPager2 with its tab pages, building the profile fragment for
 * position 0 and the contents fragment for position 1. The page count is the value given to the
 * constructor.
 */
package com.garmera.creative.author;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class AuthorActivityAdapter extends FragmentStateAdapter {

    /**
     * Host activity. It is kept only so that failures can be reported through ClsError with its
     * status.
     */
    private AuthorActivity authoractivity;

    private final int tabs;

    /**
     * The activity passed in must be an AuthorActivity. If it is not, the cast fails and the error
     * is logged.
     */
    public AuthorActivityAdapter(FragmentActivity fragmentactivity, int tabs) {

        super(fragmentactivity);

        this.tabs = tabs;

        try {

            authoractivity = (AuthorActivity) fragmentactivity;

        }
        catch (Exception e) {

            new ClsError().add_error(authoractivity,"AuthorActivityAdapter", "AuthorActivityAdapter", e.getMessage(), 0, true, authoractivity.activitystatus);

        }

    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        try {

            // The page index maps directly to a tab: 0 is the profile and 1 is the contents. Any
            // other index falls through to the final return.
            if (position == 0) {
                return new AuthorTab1Profile();
            }
            else if (position == 1) {
                return new AuthorTab2Contents();
            }

        }
        catch (Exception e) {

            new ClsError().add_error(authoractivity, "AuthorActivityAdapter", "createFragment", e.getMessage(), 0, true, authoractivity.activitystatus);

        }

        return null;

    }

    @Override
    public int getItemCount() {
        // The pager asks for this many pages. Each one is built on demand by createFragment.
        return tabs;
    }

}

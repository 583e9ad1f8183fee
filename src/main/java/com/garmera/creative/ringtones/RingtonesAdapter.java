/*
 * Supplies the fragment for each page of a ViewPager2 in a RingtonesActivity, building one of four
 * tab fragments from the page position and reporting the page count given at construction.
 */
package com.garmera.creative.ringtones;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class RingtonesAdapter extends FragmentStateAdapter {

    private final RingtonesActivity ringtonesactivity;
    private final int tabs;

    public RingtonesAdapter(FragmentActivity fragmentactivity, int tabs) {
        super(fragmentactivity);
        // The cast requires the host to be a RingtonesActivity; any other FragmentActivity throws
        // a ClassCastException here.
        ringtonesactivity = (RingtonesActivity) fragmentactivity;
        this.tabs = tabs;
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            // Positions 0 to 3 map to the four tabs in order; any other position, or a failure
            // while constructing a tab that is logged below, falls through to return null.
            switch (position) {
                case 0:
                    return new RingtonesTab1();

                case 1:
                    return new RingtonesTab2();

                case 2:
                    return new RingtonesTab3();

                case 3:
                    return new RingtonesTab4();
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesAdapter", "createFragment", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return tabs;
    }

}

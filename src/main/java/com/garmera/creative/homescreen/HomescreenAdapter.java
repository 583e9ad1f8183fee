/*
 * Supplies the home screen pager with one fragment per tab: positions 0, 1 and 2 become
 * HomescreenTab1, HomescreenTab2 and HomescreenTab3. The page count is whatever tab count the
 * caller passes in. The host activity is kept so that failures are logged against its status.
 */
package com.garmera.creative.homescreen;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class HomescreenAdapter extends FragmentStateAdapter {

    private final HomescreenActivity homescreenactivity;
    private final int tabs;

    public HomescreenAdapter(FragmentActivity fragmentactivity, int tabs) {
        super(fragmentactivity);
        // The cast means this adapter must be built from a HomescreenActivity; any other activity
        // throws ClassCastException here.
        this.homescreenactivity = (HomescreenActivity) fragmentactivity;
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        try {
            switch (position) {
                case  0:
                    return new HomescreenTab1();
                case  1:
                    return new HomescreenTab2();
                case  2:
                    return new HomescreenTab3();
            }
        } catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenAdapter", "createFragment", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The pager asks createFragment for positions 0 through tabs minus one, so this value
        // bounds which cases are reached.
        return this.tabs;
    }

}

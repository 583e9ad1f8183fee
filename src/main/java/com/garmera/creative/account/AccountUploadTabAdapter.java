/*
 * Supplies the fragments for an upload tab pager: the pager reads getCount for the page total and
 * calls getItem to build a new fragment for each position, reporting any construction failure
 * through ClsError with the activity's status.
 */
package com.garmera.creative.account;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;

public class AccountUploadTabAdapter extends FragmentStatePagerAdapter {

    private final int tabs;
    private final AccountActivity accountactivity;

    public AccountUploadTabAdapter(FragmentManager fm, int tabs, AccountActivity accountactivity) {
        // Only the visible page reaches the resumed state, so offscreen tab fragments stay started
        // and do not get onResume.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.accountactivity = accountactivity;
    }

    @Override
    public Fragment getItem(int position) {
        try {

            switch (position) {

                case 0:
                    return new AccountUploadTab1();
                case 1:
                    return new AccountUploadTab2();
                case 2:
                    return new AccountUploadTab3();
                case 3:
                    return new AccountUploadTab4();
                // Positions four and up yield null, so a tabs value above four makes the pager
                // receive a null fragment.
                default:
                    return null;
            }

        }catch(Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTabAdapter", "getItem", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return null;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor, not from the switch in getItem.
        return tabs;
    }

}

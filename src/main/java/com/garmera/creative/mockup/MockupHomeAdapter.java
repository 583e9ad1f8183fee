/*
 * Supplies a ViewPager2 in MockupHomeActivity with one fragment per tab. Positions 0, 1 and 2 map
 * to MockupHomeTab1, MockupHomeTab2 and MockupHomeTab3, and the page count is the tab count given
 * to the constructor.
 */
package com.garmera.creative.mockup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class MockupHomeAdapter extends FragmentStateAdapter {

    private final MockupHomeActivity mockuphomeactivity;
    private final int tabs;

    public MockupHomeAdapter(@NonNull FragmentActivity fragmentActivity, int tabs) {
        super(fragmentActivity);
        // The activity must be a MockupHomeActivity; it is used only for error reporting.
        this.mockuphomeactivity = (MockupHomeActivity) fragmentActivity;
        this.tabs = tabs;

    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        Fragment mockupfragment = null;

        switch (position) {
            case 0:
                try {
                    mockupfragment = new MockupHomeTab1();
                }
                catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeAdapter", "createFragment", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
                break;
            case 1:
                try {
                    mockupfragment = new MockupHomeTab2();
                }
                catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeAdapter", "createFragment", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
                break;
            case 2:
                try {
                    mockupfragment = new MockupHomeTab3();
                }
                catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeAdapter", "createFragment", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
                break;
        }

        // The value stays null when the position is not 0, 1 or 2 or when a constructor threw.
        return mockupfragment;
    }

    /**
     * Only positions 0 to 2 build a fragment, so the tab count passed in must not exceed three.
     */
    @Override
    public int getItemCount() { return this.tabs; }
}

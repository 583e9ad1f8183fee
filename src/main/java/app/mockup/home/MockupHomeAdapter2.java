/*
 * Supplies the pages of a ViewPager2 on MockupHomeActivity: position 0 is MockupHomeFragment, 1 is
 * MockupHomeTab and 2 is MockupHomeTab2, while getItemCount reports the count given to the
 * constructor. Any other position, or a failure while creating, returns null.
 */
package app.mockup.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.core.ErrorLogger;

import com.garmera.creative.mockup.MockupHomeActivity;

public class MockupHomeAdapter2 extends FragmentStateAdapter {

    private final MockupHomeActivity activity;
    private final int pageCount;

    public MockupHomeAdapter2(FragmentActivity fm, int pageCount) {
        super(fm);
        // The cast requires the host to be a MockupHomeActivity, whose activityState goes to the
        // error logger.
        this.activity = (MockupHomeActivity) fm;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment createFragment(int position) {

        try {

            switch (position) {

                case 0:
                    return new MockupHomeFragment();
                case 1:

                    return new MockupHomeTab();
                case 2:

                    return new MockupHomeTab2();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "MockupHomeAdapter", "createFragment", e.getMessage(), 0, true, this.activity.activityState);
        }

        return null;

    }

    @Override
    public int getItemCount() {
        return this.pageCount;
    }

}

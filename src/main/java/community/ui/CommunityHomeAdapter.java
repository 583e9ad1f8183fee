/*
 * Supplies the pages of a ViewPager2 on CommunityHomeActivity: positions 0 to 3 each create a new
 * instance of one of four tab fragments, and the page count is whatever the caller passes.
 * Positions outside 0 to 3 produce null.
 */
package community.ui;

import app.core.ErrorLogger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.community.CommunityHomeActivity;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class CommunityHomeAdapter extends FragmentStateAdapter {

    private final CommunityHomeActivity activity;
    private final int tabCount;

    public CommunityHomeAdapter(FragmentActivity fa, int tabCount) {
        super(fa);
        // The cast requires the host to be a CommunityHomeActivity; its lifecycleState is passed
        // to each error report.
        this.activity = ((CommunityHomeActivity) fa);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            // A constructor failure is logged and yields null instead of a fragment.
            case 0: try {
                return new CommunityHomeTab();
            } catch (Exception e) {
                new ErrorLogger().logError(this.activity, "CommunityHomeAdapter", "createFragment", e.getMessage(), 0, true, this.activity.lifecycleState);
                return null;
            }

            case 1: try {
                return new CommunityHomeTab2();
            } catch (Exception e) {
                new ErrorLogger().logError(this.activity, "CommunityHomeAdapter", "createFragment", e.getMessage(), 0, true, this.activity.lifecycleState);
                return null;
            }

            case 2: try {
                return new CommunityHomeTab3();
            } catch (Exception e) {
                new ErrorLogger().logError(this.activity, "CommunityHomeAdapter", "createFragment", e.getMessage(), 0, true, this.activity.lifecycleState);
                return null;
            }

            case 3: try {
                return new CommunityHomeTabFragment();
            } catch (Exception e) {
                new ErrorLogger().logError(this.activity, "CommunityHomeAdapter", "createFragment", e.getMessage(), 0, true, this.activity.lifecycleState);
                return null;
            }

            default: return null;
        }
    }

    @Override
    public int getItemCount() {
        // Set once in the constructor; only positions 0 to 3 have a fragment, and any higher
        // position gets null.
        return tabCount;
    }
}

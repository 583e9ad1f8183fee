/*
 * Supplies the homescreen screen's ViewPager2 pages as fragments, with the number of pages fixed
 * by the caller when the adapter is built.
 */
package app.homescreen2;

import app.core.ErrorLogger;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.homescreen.HomescreenActivity;

public class HomescreenPagerAdapter extends FragmentStateAdapter {

    private final HomescreenActivity activity;

    private final int count;

    /**
     * The activity passed in has to be a HomescreenActivity, because the cast throws for any other
     * type; it is kept only for error logging.
     */
    public HomescreenPagerAdapter(@NonNull FragmentActivity fragmentActivity, int count) {
        super(fragmentActivity);
        this.activity = (HomescreenActivity) fragmentActivity;
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // The order of the case labels does not matter: page 0 is HomescreenTabFragment, 1 is
        // HomescreenTabFragment2 and 2 is HomescreenTab. Any other position, or a constructor that
        // throws, breaks out of the switch and returns null.
        switch (position) {

            case 0:
                try {
                    return new HomescreenTabFragment();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
                    break;
                }

            case 2:
                try {
                    return new HomescreenTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
                    break;
                }
            case 1:
                try {
                    return new HomescreenTabFragment2();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
                    break;
                }

        }

        return null;
    }

    @Override
    public int getItemCount() {
        return count;
    }

}

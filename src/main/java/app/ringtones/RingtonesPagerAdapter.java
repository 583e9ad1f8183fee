/*
 * Supplies the fragment for each ViewPager2 tab: positions 0 to 3 each create a new instance of
 * their own fragment class, with position 2 creating RingtonesFollowingTab. The tab count is fixed
 * by the constructor, and any other position returns null.
 */
package app.ringtones;

import app.core.ErrorLogger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.ringtones.RingtonesActivity;

public class RingtonesPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    private final int itemCount;
    private final RingtonesActivity activity;

    public RingtonesPagerAdapter(FragmentActivity fragmentActivity, int itemCount) {
        super(fragmentActivity);
        // The cast requires a RingtonesActivity; the activity is used only for error logging.
        activity = (RingtonesActivity) fragmentActivity;
        this.itemCount = itemCount;
    }

    //Create the fragment for the given tab position
    @Override
    public Fragment createFragment(int position) {
        try {
            switch (position) {
                case 0:
                    return new RingtonesTab();
                case 1:
                    return new RingtonesTabFragment();
                case 2:
                    return new RingtonesFollowingTab();
                case 3:
                    return new ringtones.RingtonesTab4Fragment();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    //Number of tabs
    @Override
    public int getItemCount() {
        return itemCount;
    }
}

package app.ringtones;

import app.core.ErrorLogger;

import androidx.fragment.app.i_2;
import androidx.fragment.app.j_2;

import com.garmera.creative.ringtones.RingtonesActivity;

/**
 * Pager that builds the ringtone tabs by position; the caller supplies the tab count.
 */
public class RingtonesPagerAdapter extends p4.a_2 {

    private final int itemCount;
    private final RingtonesActivity activity;

    public RingtonesPagerAdapter(j_2 fragmentActivity, int itemCount) {
        super(fragmentActivity);
        activity = (RingtonesActivity) fragmentActivity;
        this.itemCount = itemCount;
    }

    //Create the fragment for the given tab position
    @Override
    public i_2 B(int position) {
        // Position 2 is RingtonesFollowingTab; any position outside 0 to 3 returns null.
        try {
            switch (position) {
                case 0:
                    return new RingtonesTab();
                case 1:
                    return new RingtonesTabFragment();
                case 2:
                    return new RingtonesFollowingTab();
                case 3:
                    return new RingtonesTab2();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    //Number of tabs
    @Override
    public int f() {
        return itemCount;
    }
}

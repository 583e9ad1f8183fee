/*
 * Supplies a ViewPager2 with the author screen's pages: a profile tab at position 0 and an upload
 * tab at position 1. The page count is whatever the caller passes in, and the host is kept as an
 * AuthorActivity so that failures can be logged with its state.
 */
package app.author;

import app.core.ErrorLogger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.author.AuthorTab1Profile;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class AuthorActivityAdapter extends FragmentStateAdapter {

    private final int count;
    private AuthorActivity activity;

    public AuthorActivityAdapter(FragmentActivity fragmentActivity, int count) {
        super(fragmentActivity);

        this.count = count;
        try {
            activity = (AuthorActivity) fragmentActivity;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorActivityAdapter", "AuthorActivityAdapter", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Each call builds a new fragment instance, because the state adapter asks for one whenever a
     * page has to be recreated.
     */
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                try {
                    return new AuthorTab1Profile();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorActivityAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
                }
                break;
            case 1:
                try {
                    return new AuthorUploadFragment();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorActivityAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
                }
                break;
        }
        // Positions other than 0 and 1 fall through the switch and get no fragment.
        return null;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at construction and is not tied to the two positions that
        // createFragment handles.
        return count;
    }
}

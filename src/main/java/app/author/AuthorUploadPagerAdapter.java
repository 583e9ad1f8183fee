/*
 * Supplies the upload pages to the ViewPager2 in AuthorUploadFragment, creating a new fragment for
 * each position on demand. The page count is fixed at construction from the caller's tab count,
 * and the host activity is kept only for error logging.
 */
package app.author;

import app.core.ErrorLogger;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.author.AuthorActivity;

public class AuthorUploadPagerAdapter extends FragmentStateAdapter {

    private final int pageCount;
    /**
     * Taken from the host fragment's activity and used only for error logging.
     */
    private AuthorActivity activity;

    public AuthorUploadPagerAdapter(@NonNull Fragment fragment, int pageCount) {
        super(fragment);

        this.pageCount = pageCount;

        try {
            // requireActivity throws when the fragment is not attached, and the cast fails when
            // the host is a different activity; either is caught here.
            this.activity = (AuthorActivity) fragment.requireActivity();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorTab2ContentsAdapter", "AuthorActivityAdapter", e.getMessage(), 0, true, this.activity.activityState);
        }

    }

    @Override
    public Fragment createFragment(int position) {

        // Positions 0 to 4 map to the posts, wallpapers, ringtones, homescreen and mockup tabs,
        // matching the fragment's tab titles; any other position, or a constructor that throws,
        // returns null.
        if (position == 0) {
            try {
                return new AuthorPostsTab();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
            }
        } else if (position == 1) {
            try {
                return new AuthorWallpapersFragment();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
            }
        } else if (position == 2) {
            try {
                return new AuthorRingtonesTab();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
            }
        } else if (position == 3) {
            try {
                return new AuthorHomescreenTab();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
            }
        } else if (position == 4) {
            try {
                return new AuthorMockupFragment();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorTab2ContentsAdapter", "createFragment", e.getMessage(), 0, true, activity.activityState);
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Must not exceed 5, since createFragment builds pages only for positions 0 to 4.
        return pageCount;
    }

}

/*
 * Supplies the pages of the search screen's ViewPager2. Each position from 0 to 5 gets a new
 * instance of one fixed fragment class, and the page count given to the constructor sets how many
 * positions the pager asks for.
 */
package app.search;

import app.core.ErrorLogger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmera.creative.search.SearchActivity;

public class SearchPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    private final int pageCount;
    private final SearchActivity activity;

    public SearchPagerAdapter(FragmentActivity fragmentActivity, int pageCount) {
        super(fragmentActivity);
        // The cast means this adapter can only be built with a SearchActivity. Its lifecycleState
        // is read when an error is logged.
        this.activity = (SearchActivity) fragmentActivity;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            switch (position) {
                case 0:
                    return new SearchUsersFragment();
                case 1:
                    return new SearchPostsFragment();
                case 2:
                    return new SearchTabFragment();
                case 3:
                    return new SearchRingtonesFragment();
                case 4:
                    return new SearchHomescreenFragment();
                case 5:
                    return new SearchMockupFragment();

            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchAdapter", "createFragment", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The pager builds every position below this count through createFragment, so the count is
        // meant to match the six cases there.
        return pageCount;
    }
}

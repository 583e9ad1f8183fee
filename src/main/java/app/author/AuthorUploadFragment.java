/*
 * Hosts the author's upload section: a TabLayout above a ViewPager2 whose pages come from
 * AuthorUploadPagerAdapter. onCreateView inflates the layout and then runs bindViews,
 * setupViewPager and setupTabs in that order, as each step uses the views or tab count set by the
 * step before. The activity reference taken in onAttach is used for error logging throughout.
 */
package app.author;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.core.ErrorLogger;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

public class AuthorUploadFragment extends Fragment {

    private AuthorActivity activity;

    private View rootView;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * The order must match the page order in AuthorUploadPagerAdapter.createFragment, since the
     * mediator labels page n with tabTitles[n].
     */
    private final int[] tabTitles = new int[]{R.string.threads, R.string.wallpaper, R.string.ringtones, R.string.homescreen, R.string.mockup};

    private void bindViews() {

        try {

            tabLayout = rootView.findViewById(R.id.tabs_upload);

            // These tabs size the pager through getTabCount(); TabLayoutMediator.attach later
            // removes all tabs and rebuilds one per page.
            for (int titleResId : tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(titleResId));
            }

            tabLayout.setTabIndicatorFullWidth(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewPager = rootView.findViewById(R.id.viewpager_upload);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab2Contents", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }

    }

    private void setupViewPager() {

        try {

            // The page count comes from the tabs added in bindViews, so bindViews must run first;
            // with five titles the pager gets five pages.
            viewPager.setAdapter(new AuthorUploadPagerAdapter(this, tabLayout.getTabCount()));
            // Swiping is disabled, so pages change only through tab selection or setCurrentItem;
            // one page on each side of the current one is kept alive.
            viewPager.setUserInputEnabled(false);
            viewPager.setOffscreenPageLimit(1);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab2Contents", "initialize_layout", e.getMessage(), 0, true, activity.activityState);
        }

    }

    private void setupTabs() {

        try {

            // The true argument makes the mediator rebuild the tabs whenever the adapter's data
            // changes, and each tab takes its title from tabTitles by position.
            new TabLayoutMediator(tabLayout, viewPager, true, (tab, position) -> {

                try {
                    tab.setText(tabTitles[position]);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "AuthorTab2Contents", "onConfigureTab", e.getMessage(), 2, true, activity.activityState);
                }

            }).attach();

            viewPager.setCurrentItem(0);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab2Contents", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {
            // The host context is cast to AuthorActivity so the setup methods and their error
            // logging can reach it.
            activity = (AuthorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab2Contents", "onAttach", e.getMessage(), 0, true, activity.activityState);
        }

        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {

            // If any step throws, the error is logged and null is returned, leaving the fragment
            // without a view.
            rootView = inflater.inflate(R.layout.author_tab2_contents, container, false);

            bindViews();
            setupViewPager();
            setupTabs();

            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab2Contents", "onCreateView", e.getMessage(), 0, true, activity.activityState);
        }

        return null;
    }

}

/*
 * Shows the author's contents as a row of tabs over a ViewPager2 whose pages come from
 * AuthorTab2ContentsAdapter. onCreateView inflates the layout, then runs initialize_var,
 * initialize_layout and initialize_click in that order: the adapter needs the views and tab count
 * from the first step, and the mediator needs the adapter from the second. Each step catches its
 * own exceptions and passes them to ClsError along with the host AuthorActivity.
 */
package com.garmera.creative.author;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class AuthorTab2Contents extends Fragment {
    private AuthorActivity authoractivity;
    private View view;
    private static final int TAB_POST = 0;
    /**
     * Tab titles in page order; index i must match the fragment the adapter builds for position i.
     */
    private final int[] TABS = new int[]{R.string.threads, R.string.wallpaper, R.string.ringtones, R.string.homescreen, R.string.mockup};
    private ViewPager2 viewpager;
    private TabLayout tablayout;

    @Override
    public void onAttach(Context context) {
        try {
            // The host is expected to be an AuthorActivity, and its activitystatus goes with every
            // error report.
            authoractivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2Contents", "onAttach", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.author_tab2_contents, container, false);

            initialize_var();
            initialize_layout();
            initialize_click();

            result = view;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2Contents", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        return result;
    }


    private void initialize_var() {
        try {
            tablayout = view.findViewById(R.id.tabs_upload);
            // Adds the five tabs here so getTabCount can size the adapter; the mediator later
            // rebuilds these tabs from the adapter.
            for (int TAB : TABS) {
                tablayout.addTab(tablayout.newTab().setText(TAB));
            }

            tablayout.setTabIndicatorFullWidth(false);
            tablayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewpager = view.findViewById(R.id.viewpager_upload);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2Contents", "initialize_var", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            viewpager.setAdapter(new AuthorTab2ContentsAdapter(this, tablayout.getTabCount()));
            // Swiping is off, so the page changes only when a tab is selected.
            viewpager.setUserInputEnabled(false);
            // Keeps one page on each side of the current one created ahead of time.
            viewpager.setOffscreenPageLimit(1);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2Contents", "initialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Links tab selection and pager position both ways, with smooth scrolling on tab
            // clicks, and titles each rebuilt tab from TABS by its position.
            new TabLayoutMediator(tablayout, viewpager, true, (tab, position) -> {
                try {
                    tab.setText(TABS[position]);
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity, "AuthorTab2Contents", "onConfigureTab", e.getMessage(), 2, true, authoractivity.activitystatus);
                }
            }).attach();
            // Opens on the first tab.
            viewpager.setCurrentItem(TAB_POST);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorTab2Contents", "initialize_click", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }
}

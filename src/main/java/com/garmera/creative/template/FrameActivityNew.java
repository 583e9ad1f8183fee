/*
 * Hosts a swipeable pager with a background page and a frame page, plus a tab strip linked to it.
 * onCreate inflates the layout, fills the pager through setupViewPager, then binds and styles the
 * tabs.
 */
package com.garmera.creative.template;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.List;

public class FrameActivityNew extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Builds the adapter, registers the pages, and attaches the adapter to the given pager; the
     * order in which pages are added is the page order.
     */
    private void setupViewPager(ViewPager _pager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(I());

        adapter.addFragment(new BackgroundFragment(), "Background");
        adapter.addFragment(new FrameFragment(), "Frame");

        _pager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index p in either list describes the
     * same page.
     */
    class ViewPagerAdapter extends j_2 {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(g_2 fm) {
            super(fm);
        }

        // number of pages
        @Override
        public int d() {
            return fragments.size();
        }

        // title of the page at the given position
        @Override
        public CharSequence f(int p) {
            return titles.get(p);
        }

        // fragment of the page at the given position
        @Override
        public Fragment t(int p) {
            return fragments.get(p);
        }

        /**
         * Appends to both lists together so they stay the same length and the lookups by position
         * stay aligned.
         */
        public void addFragment(Fragment f , String t) {
            fragments.add(f);
            titles.add(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.frame_activity_new);

        this.viewPager = findViewById(R.id.pager_frame);
        this.setupViewPager(this.viewPager);

        // The tabs are linked only after the pager has its adapter, so the pager already holds
        // both registered pages when the tabs are set up.
        this.tabLayout = findViewById(R.id.tablayout_frame);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabIndicatorFullWidth(false);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
}

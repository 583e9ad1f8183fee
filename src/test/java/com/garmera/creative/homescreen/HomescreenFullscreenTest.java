package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.homescreen2.HomescreenTabFragment;
import server.TestServer;

/**
 * From the home list to a card and on to its fullscreen pager, which pages through the list the
 * card was opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenFullscreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static RecyclerView firstTabList(HomescreenActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomescreenTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_homescreentab);
            }
        }
        return null;
    }

    @Test
    public void theCardsImageOpensAPagerOverTheListItCameFrom() throws Exception {
        HomescreenScreens.store("approved_1", "1", "Older", 100);
        HomescreenScreens.store("approved_2", "1", "Newer", 200);

        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(firstTabList(home)) > 0);
        RecyclerView list = firstTabList(home);
        View first = null;
        for (int position = 0; first == null && position < HomescreenScreens.count(list); position++) {
            if (list.getAdapter().getItemViewType(position) == 1) first = HomescreenScreens.bound(list, position).findViewById(R.id.materialcardview_homescreen);
        }
        first.performClick();
        Intent cardIntent = home.pendingIntent;

        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, cardIntent).setup().get();
        HomescreenScreens.waitFor(() -> false);
        card.findViewById(R.id.imageview_homescreencard).performClick();
        Intent pagerIntent = shadowOf(card).getNextStartedActivity();
        assertNotNull(pagerIntent);
        assertEquals(HomescreenFullscreenActivity.class.getName(), pagerIntent.getComponent().getClassName());

        HomescreenFullscreenActivity pager = Robolectric.buildActivity(HomescreenFullscreenActivity.class, pagerIntent).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.viewpager_fullscreenhomescreen);
        HomescreenScreens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        assertEquals(2, pages.getAdapter().getItemCount());
    }
}

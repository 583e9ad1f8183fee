package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.homescreen2.HomescreenTabFragment;
import server.TestServer;

/** The homescreen section: its first tab lists the server's approved homescreens, newest first. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenHomeTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The list of the first tab. */
    private static RecyclerView firstTabList(HomescreenActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomescreenTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_homescreentab);
            }
        }
        return null;
    }

    @Test
    public void firstTabShowsTheApprovedHomescreensNewestFirstAndOpensTheTappedOne() throws Exception {
        HomescreenScreens.store("approved_1", "1", "Older", 100);
        HomescreenScreens.store("approved_2", "1", "Newer", 200);
        HomescreenScreens.store("tobeapproved_3", "2", "Waiting", 300);

        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(firstTabList(activity)) > 0);

        RecyclerView list = HomescreenScreens.laidOut(firstTabList(activity));
        // the homescreen rows (a best-homescreens row, when there is one, comes first)
        int rows = 0;
        View first = null;
        for (int position = 0; position < HomescreenScreens.count(list); position++) {
            View card = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.materialcardview_homescreen);
            if (card != null) {
                rows++;
                if (first == null) first = card;
            }
        }
        assertEquals(2, rows);

        first.performClick();
        assertEquals("approved_2", activity.pendingIntent.getStringExtra("id"));
    }
}

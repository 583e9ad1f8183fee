/*
 * Runs BrowseHomescreenActivity under Robolectric against a TestServer that is started before each
 * test and stopped after it. Each test stores homescreen rows on that server first, then builds
 * the activity and polls until its list fills, because the rows arrive from background work and
 * not during setup. One test taps a row and reads the pick back from the activity, and the other
 * switches to the uploads tab and counts that tab's rows.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBrowseHomescreen;
import com.garmera.creative.homescreen_browser.BrowseHomescreenActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** The homescreen browser lists the published homescreens from the server and hands the tapped one back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHomescreenTest {

    @Before
    public void start() {
        TestServer.start();
        // Picasso's provider, which the system creates at the app's start from Picasso's manifest, hands Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void listsThePublishedHomescreensAndReturnsThePick() throws Exception {
        // Of the three rows, only the two with an approved_ id are expected in the list, as the
        // assertion of 2 below shows.
        HomescreenScreens.store("approved_1", "creative1", "Dawn", 100);
        HomescreenScreens.store("approved_2", "creative1", "Dusk", 200);
        HomescreenScreens.store("tobeapproved_3", "creative1", "Waiting", 300);

        BrowseHomescreenActivity activity = Robolectric.buildActivity(BrowseHomescreenActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_browsehomescreentab);
        // The list fills only after the server answers, so a count taken right after setup would
        // still be zero.
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(list) > 0);
        assertEquals(2, HomescreenScreens.count(list));

        // The first position is expected to hold approved_2, stored with 200 against approved_1's
        // 100, so the list is expected to put the larger value first; laidOut is needed so that
        // view holders exist to click.
        HomescreenScreens.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_homescreen).performClick();

        // The pick is read back through ClsBrowseHomescreen from the activity, which must also be
        // finishing, so the caller gets the pick through the activity's result.
        ClsBrowseHomescreen pick = new ClsBrowseHomescreen(activity);
        assertEquals("approved_2", pick.get_homescreenid());
        assertEquals("http://127.0.0.1/files/homescreen/approved_2.jpg", pick.get_homescreenurl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUploadsTabListsOnlyTheSignedInUsersPublishedHomescreens() throws Exception {
        HomescreenScreens.store("approved_1", "creative4", "Mine", 100);
        HomescreenScreens.store("approved_2", "creative1", "Theirs", 200);
        HomescreenScreens.store("tobeapproved_3", "creative4", "Mine, waiting", 300);
        // Signing in as creative4 is what separates its two rows from creative1's row on the
        // uploads tab.
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);

        BrowseHomescreenActivity activity = Robolectric.buildActivity(BrowseHomescreenActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_browserhomescreen)).setSelectedItemId(R.id.action_upload);
        // Lets the tab switch's pending work on the main looper run, so the tab's fragment exists
        // when it is looked up by tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("BrowseHomescreenTab3").getView().findViewById(R.id.recyclerview_browsehomescreentab);
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(list) > 0);

        // Of creative4's two rows only approved_1 is expected, since the tobeapproved_ one is not
        // yet published.
        assertEquals(1, HomescreenScreens.count(list));
    }
}

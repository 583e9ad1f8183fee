package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBrowseRingtones;
import com.garmera.creative.ringtones_browser.BrowseRingtonesActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** The ringtones browser lists the published ringtones or tones (ringtones/get_typeringtones.php), and hands the picked one to its caller. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesBrowserTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The list of the tab now shown. */
    private static RecyclerView shownList(BrowseRingtonesActivity activity) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_browseringtones);
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.recyclerview_browseringtonestab);
    }

    @Test
    public void theToneTabListsTheTonesAndAPickedOneGoesBackToTheCaller() throws Exception {
        RingtonesScreens.store("ringtone_1", "7", "Bells", 1, 100);
        RingtonesScreens.store("ringtone_2", "7", "Chimes", 1, 200);
        RingtonesScreens.store("tone_3", "7", "Ping", 2, 300);
        RingtonesScreens.store("tobeapproved_4", "7", "Waiting", 2, 400);

        BrowseRingtonesActivity activity = Robolectric.buildActivity(BrowseRingtonesActivity.class).setup().get();
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity)) == 2);
        assertEquals(2, RingtonesScreens.count(shownList(activity)));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_browserringtones)).setSelectedItemId(R.id.action_tone);
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity)) == 1);
        assertEquals(1, RingtonesScreens.count(shownList(activity)));

        RecyclerView list = RingtonesScreens.laidOut(shownList(activity));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_small).performClick();
        ClsBrowseRingtones picked = new ClsBrowseRingtones(activity);
        assertEquals("tone_3", picked.get_ringtonesid());
        assertEquals("Ping", picked.get_ringtonestitle());
        assertTrue(activity.isFinishing());
    }
}

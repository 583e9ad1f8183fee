/*
 * Robolectric tests of BrowseRingtonesActivity against rows stored on TestServer. The bottom bar
 * swaps the fragment in framelayout_browseringtones, and each tab's RecyclerView is counted once
 * it holds the expected rows. A tap on a row's rv_small view is checked by reading the pick back
 * through ClsBrowseRingtones and by the activity finishing. shownList returns null while the
 * wanted tab is not in the frame or has no view yet, which keeps the waits polling through a tab
 * switch. The last test recreates the activity to check that the chosen tab survives.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBrowseRingtones;
import com.garmera.creative.ringtones_browser.BrowseRingtonesActivity;
import com.garmera.creative.ringtones_browser.BrowseRingtonesTab1;
import com.garmera.creative.ringtones_browser.BrowseRingtonesTab2;
import com.garmera.creative.ringtones_browser.BrowseRingtonesTab3;
import com.garmera.creative.ringtones_browser.BrowseRingtonesTab4;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    /** The list of the tab shown, once it is that tab. */
    private static RecyclerView shownList(BrowseRingtonesActivity activity, Class<? extends Fragment> type) {
        // The fragment that currently fills the frame, whichever tab that is.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_browseringtones);
        // Null while a different tab is still shown or the wanted one has not made its view, so a
        // wait on the count keeps polling instead of reading the old tab's list.
        return !type.isInstance(tab) || tab.getView() == null ? null : tab.getView().findViewById(R.id.recyclerview_browseringtonestab);
    }

    @Test
    public void theToneTabListsTheTonesAndAPickedOneGoesBackToTheCaller() throws Exception {
        // Two rows with 1 as the fourth argument, which the first tab is expected to list, and two
        // with 2, of which only tone_3 should reach the tone tab.
        RingtonesScreens.store("ringtone_1", "7", "Bells", 1, 100);
        RingtonesScreens.store("ringtone_2", "7", "Chimes", 1, 200);
        RingtonesScreens.store("tone_3", "7", "Ping", 2, 300);
        // The tobeapproved_ row has the tone type too but must stay out of the tone tab, which is
        // why the count there is 1, not 2.
        RingtonesScreens.store("tobeapproved_4", "7", "Waiting", 2, 400);

        BrowseRingtonesActivity activity = Robolectric.buildActivity(BrowseRingtonesActivity.class).setup().get();
        // The first tab is what the activity shows after setup, so no tab is selected before this
        // wait.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity, BrowseRingtonesTab1.class)) == 2);
        assertEquals(2, RingtonesScreens.count(shownList(activity, BrowseRingtonesTab1.class)));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_browserringtones)).setSelectedItemId(R.id.action_tone);
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity, BrowseRingtonesTab2.class)) == 1);
        assertEquals(1, RingtonesScreens.count(shownList(activity, BrowseRingtonesTab2.class)));

        // The list goes through laidOut before a row's holder is asked for, since RecyclerView
        // holds view holders only for rows that are laid out.
        RecyclerView list = RingtonesScreens.laidOut(shownList(activity, BrowseRingtonesTab2.class));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_small).performClick();
        // A fresh ClsBrowseRingtones on the activity reads back the id and title that the tap
        // stored for the caller.
        ClsBrowseRingtones picked = new ClsBrowseRingtones(activity);
        assertEquals("tone_3", picked.get_ringtonesid());
        assertEquals("Ping", picked.get_ringtonestitle());
        // Finishing after the pick is how the result is handed back to the screen that opened the
        // browser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFavouriteAndUploadTabsListTheSignedInUsersRingtones() throws Exception {
        // User 9 needs a users row as well as the sign-in below for the signed-in tabs to have a
        // user to load for.
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "9").put("email", "nine@example.org")
                .put("creativename", "Nine").put("banned", 0).put("authorization", 0));
        // Signing in is done by setting the id through ClsSignIn before the activity is built, so
        // the tabs read it when they load.
        new com.garmera.creative.cls.user.ClsSignIn(org.robolectric.RuntimeEnvironment.getApplication()).set_id("9");
        RingtonesScreens.store("ringtone_1", "7", "Bells", 1, 100);
        RingtonesScreens.store("ringtone_2", "9", "Mine", 1, 200);
        RingtonesScreens.store("tobeapproved_3", "9", "Mine too", 2, 300);
        RingtonesScreens.store("tone_4", "7", "Ping", 2, 400);
        // One favourite of each type, ringtone_1 and tone_4; the favourite tab is expected to list
        // both, so it does not split them by type.
        for (String liked : new String[]{"ringtone_1", "tone_4"}) {
            TestServer.store().table("favoriteringtones").insert(new org.json.JSONObject().put("ringtones", liked).put("user", "9").put("datetime", 1));
        }

        BrowseRingtonesActivity activity = Robolectric.buildActivity(BrowseRingtonesActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_browserringtones);
        tabs.setSelectedItemId(R.id.action_favorite);
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity, BrowseRingtonesTab3.class)) == 2);
        assertEquals(2, RingtonesScreens.count(shownList(activity, BrowseRingtonesTab3.class)));

        // the user's own uploads, the waiting one too
        tabs.setSelectedItemId(R.id.action_upload);
        // User 9 owns ringtone_2 and tobeapproved_3, so the two expected rows are exactly that
        // user's uploads, waiting or not.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(activity, BrowseRingtonesTab4.class)) == 2);
        RecyclerView list = RingtonesScreens.laidOut(shownList(activity, BrowseRingtonesTab4.class));
        assertEquals(2, RingtonesScreens.count(list));
        // Position 0 is expected to hold tobeapproved_3, so the pick checked below is the waiting
        // upload rather than ringtone_2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_small).performClick();
        assertEquals("tobeapproved_3", new ClsBrowseRingtones(activity).get_ringtonesid());
    }

    @Test
    public void theChosenTabStaysShownWhenTheScreenIsRotated() throws Exception {
        RingtonesScreens.store("tone_3", "7", "Ping", 2, 300);

        // The controller is kept so that the same screen can be recreated later.
        ActivityController<BrowseRingtonesActivity> screen = Robolectric.buildActivity(BrowseRingtonesActivity.class).setup();
        ((BottomNavigationView) screen.get().findViewById(R.id.bottom_browserringtones)).setSelectedItemId(R.id.action_tone);
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(shownList(screen.get(), BrowseRingtonesTab2.class)) == 1);

        // recreate destroys the activity and builds a new one, as a rotation would.
        screen.recreate();
        // The new instance has to be fetched again; the one from before recreate is destroyed.
        BrowseRingtonesActivity activity = screen.get();
        // The condition never becomes true, so the wait only lets the recreated screen's pending
        // work run before the checks.
        RingtonesScreens.waitFor(() -> false);

        // the bar still marks the tone tab, and the tone tab is what it shows
        assertEquals(R.id.action_tone, ((BottomNavigationView) activity.findViewById(R.id.bottom_browserringtones)).getSelectedItemId());
        // Both the bar's selection and the fragment in the frame are checked, because either could
        // reset to the first tab on its own.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_browseringtones) instanceof BrowseRingtonesTab2);
    }
}

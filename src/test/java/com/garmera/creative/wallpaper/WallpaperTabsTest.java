/*
 * Stores wallpapers, opens the wallpaper home and checks two lists. The first tab must list only
 * the official rows, newest first. The users' tab, once sorted by Popular, must put the most
 * downloaded first. Each test taps the top row and reads its id from the home's pendingIntent to
 * confirm the order.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.wallpaper.ui.WallpaperTab1Fragment;
import server.TestServer;
import ui.WallpaperTab2Fragment;

/** The wallpaper home: its first tab lists the server's official wallpapers, newest first; the users' tab sorts by Popular. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTabsTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The list of the first tab (the official wallpapers). */
    private static RecyclerView officialList(WallpaperActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperTab1Fragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_wallpapertab);
            }
        }
        return null;
    }

    /** The list of the second tab (the users' wallpapers). */
    private static RecyclerView usersList(WallpaperActivity activity) {
        // Both tabs use the same list id, so the fragment's class tells the two lists apart.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperTab2Fragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_wallpapertab);
            }
        }
        return null;
    }

    @Test
    public void usersTabSortedByPopularShowsAllWallpapersTheMostDownloadedFirst() throws Exception {
        WallpaperScreens.store("user_1", "2", "Harbour", 100).put("downloads", 4);
        WallpaperScreens.store("user_2", "2", "Fog", 200).put("downloads", 9);
        // Downloads of 4, 9 and 2 give the Popular order user_2, user_1, user_3, while by datetime
        // user_3 is the newest.
        WallpaperScreens.store("user_3", "2", "Market", 300).put("downloads", 2);

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_wallpaper)).setSelectedItemId(R.id.page_wallpaper_user);
        // the best-wallpapers row and the three wallpapers, newest first
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(usersList(activity)) == 4);
        // The recent list's adapter is kept so the wait can tell when sorting has swapped in a new
        // one.
        RecyclerView.Adapter recent = usersList(activity).getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonPopular).performClick();
        // Popular is picked and then applied with the dialog's button.
        dialog.findViewById(R.id.dialogButton).performClick();
        WallpaperScreens.waitFor(() -> usersList(activity).getAdapter() != recent && WallpaperScreens.count(usersList(activity)) > 0);

        RecyclerView list = WallpaperScreens.laidOut(usersList(activity));
        // Sorted by Popular, the list holds just the three wallpapers, without the extra row the
        // recent view had.
        assertEquals(3, WallpaperScreens.count(list));
        // the first row opens the most downloaded one's card
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        // user_2, with 9 downloads, is the first row.
        assertEquals("user_2", activity.pendingIntent.getStringExtra("id"));
    }

    @Test
    public void officialTabShowsTheStoredOfficialWallpapersNewestFirst() throws Exception {
        WallpaperScreens.store("official_1", "1", "Older", 100);
        WallpaperScreens.store("official_2", "1", "Newer", 200);
        WallpaperScreens.store("user_3", "2", "Not official", 300);
        // These two are newer than both official rows but must be left out, so a count of two
        // shows the tab filters as well as sorts.
        WallpaperScreens.store("tobeapproved_4", "2", "Waiting", 400);

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(officialList(activity)) > 0);

        RecyclerView list = WallpaperScreens.laidOut(officialList(activity));
        // Only official_1 and official_2 are counted.
        assertEquals(2, WallpaperScreens.count(list));

        // the first row opens the newest one's card
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        // official_2, at datetime 200, is newer than official_1 at 100.
        assertEquals("official_2", activity.pendingIntent.getStringExtra("id"));
    }
}

package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.wallpaper.ui.WallpaperTab1Fragment;
import server.TestServer;

/** The wallpaper home: its first tab lists the server's official wallpapers, newest first. */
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

    @Test
    public void officialTabShowsTheStoredOfficialWallpapersNewestFirst() throws Exception {
        WallpaperScreens.store("official_1", "1", "Older", 100);
        WallpaperScreens.store("official_2", "1", "Newer", 200);
        WallpaperScreens.store("user_3", "2", "Not official", 300);
        WallpaperScreens.store("tobeapproved_4", "2", "Waiting", 400);

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(officialList(activity)) > 0);

        RecyclerView list = WallpaperScreens.laidOut(officialList(activity));
        assertEquals(2, WallpaperScreens.count(list));

        // the first row opens the newest one's card
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        assertEquals("official_2", activity.pendingIntent.getStringExtra("id"));
    }
}

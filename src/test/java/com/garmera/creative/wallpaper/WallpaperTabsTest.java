package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void officialTabShowsTheStoredOfficialWallpapersNewestFirst() throws Exception {
        WallpaperScreens.store("official_1", "1", "Older", 100);
        WallpaperScreens.store("official_2", "1", "Newer", 200);
        WallpaperScreens.store("user_3", "2", "Not official", 300);
        WallpaperScreens.store("tobeapproved_4", "2", "Waiting", 400);

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(activity.findViewById(R.id.recyclerview_wallpapertab)) > 0);

        RecyclerView list = WallpaperScreens.laidOut(activity.findViewById(R.id.recyclerview_wallpapertab));
        assertEquals(2, WallpaperScreens.count(list));

        // the first row opens the newest one's card
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        assertEquals("official_2", activity.pendingIntent.getStringExtra("id"));
    }
}

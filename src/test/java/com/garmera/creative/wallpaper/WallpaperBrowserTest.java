/*
 * Checks that picking a wallpaper in the browser's first tab records the pick for the caller and
 * closes the screen. A TestServer is started before each test and stopped after it. The test
 * stores one wallpaper, waits until the tab lists it and taps its card. It then reads the pick
 * back through new BrowseWallpaperStore and WallpaperCardCache instances and checks that the
 * activity is finishing.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.item.BrowseWallpaperStore;
import app.item.WallpaperCardCache;
import app.wallpaper.browse.BrowseWallpaperTabFragment;
import server.TestServer;

/** The wallpaper browser hands the picked wallpaper to the screen that opened it, and closes. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBrowserTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The list of the browser's first tab (the official wallpapers). */
    private static RecyclerView officialList(BrowseWallpaperActivity activity) {
        // Returns the list of the first tab fragment whose view exists, and null while no tab has
        // a view yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowseWallpaperTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_browsewallpapertab);
            }
        }
        return null;
    }

    @Test
    public void tappingAWallpaperStoresItForTheCallerAndCloses() throws Exception {
        // The only stored wallpaper, so position 0 of the list is this one.
        WallpaperScreens.store("official_7", "1", "Dunes", 100);

        BrowseWallpaperActivity activity = Robolectric.buildActivity(BrowseWallpaperActivity.class).setup().get();
        // The tab loads from the server in the background, so the test polls until a row shows.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(officialList(activity)) > 0);

        // Laying the list out creates the holder at position 0, which the click needs.
        RecyclerView list = WallpaperScreens.laidOut(officialList(activity));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();

        // Fresh store and cache instances read what the tap left behind, so the test checks stored
        // state and not fields of the activity.
        assertEquals("official_7", new BrowseWallpaperStore(activity).getWallpaperId());
        assertTrue(new WallpaperCardCache(activity, "official_7", activity.signIn).getCardPrefs()
                .getString(activity.getString(R.string.sharedpreferences_wallpapercard_key)).contains("official_7"));
        // isFinishing is true once the activity has called finish.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks that opening a wallpaper's card loads the wallpaper from the server, counts one view
 * there and then stops working. Each test builds the card from a bundle made from a copy of the
 * stored row, starting with an empty TestServer. One test reads the view count from the server
 * table. The other records the existing threads before creating the card, waits for the card's own
 * threads to end and checks that a homescreen made from the wallpaper makes the set-up button
 * visible.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garmera.creative.R;

import app.item.WallpaperUtility;
import server.TestServer;

import java.util.HashSet;
import java.util.Set;

/** Opening a wallpaper's card loads it from the server, counts the view there and then rests. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCardTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void openingTheCardCountsOneViewOnTheServer() throws Exception {
        // The returned row is the stored object, so its views field changes when the server counts
        // the view.
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100);
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        // Builds the card's extras the way the app does: the row is parsed into a wallpaper, then
        // turned into a bundle.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));

        // setup runs create, start and resume, which triggers the card's loads.
        Robolectric.buildActivity(WallpaperCard.class, open).setup();
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);

        // Exactly 1 in the table: a single opening counts a single view.
        assertEquals(1, TestServer.store().table("wallpaper").first("id", "user_5").optInt("views"));
    }

    @Test
    public void anOpenCardRunsItsLoadsOnceAndThenRests() throws Exception {
        JSONObject row = WallpaperScreens.store("user_6", "2", "Harbour", 100);
        // A homescreen by user 3 that uses user_6; the card is expected to find it and show the
        // set-up button.
        TestServer.store().table("homescreen").insert(new JSONObject().put("id", "approved_1").put("user", "3").put("wallpaperid", "user_6").put("datetime", 100));
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));

        // Records the threads that exist before the card starts, so settled looks only at the
        // card's own threads.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        // Polls until every thread the card started has ended.
        WallpaperScreens.waitFor(() -> WallpaperScreens.settled(WallpaperCard.class, earlier));

        assertTrue(WallpaperScreens.settled(WallpaperCard.class, earlier));
        // the homescreen made with the wallpaper was counted: the set-up button shows
        assertEquals(View.VISIBLE, card.findViewById(R.id.button_setup).getVisibility());
    }
}

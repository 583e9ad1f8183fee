package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.item.WallpaperUtility;
import server.TestServer;

/** Opening a wallpaper's card loads it from the server and counts the view there. */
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
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100);
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));

        Robolectric.buildActivity(WallpaperCard.class, open).setup();
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);

        assertEquals(1, TestServer.store().table("wallpaper").first("id", "user_5").optInt("views"));
    }
}

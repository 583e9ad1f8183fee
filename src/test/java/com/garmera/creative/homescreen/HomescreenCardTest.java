package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.homescreen.HomescreenUtility;
import server.TestServer;

/** Opening a homescreen's card loads it from the server and counts the view there. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenCardTest {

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
        JSONObject row = HomescreenScreens.store("approved_5", "2", "Harbour", 100);
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));

        Robolectric.buildActivity(HomescreenCard.class, open).setup();
        HomescreenScreens.waitFor(() -> row.optInt("views") > 0);

        assertEquals(1, TestServer.store().table("homescreen").first("id", "approved_5").optInt("views"));
    }
}

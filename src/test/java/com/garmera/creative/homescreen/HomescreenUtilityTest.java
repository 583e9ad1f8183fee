/*
 * Round-trips one fully filled homescreen through HomescreenUtility: fromJson turns the server
 * JSON into a HomescreenCard2, toBundle and fromBundle carry it through the extras form, and
 * toJson turns it back into JSON. The result is then compared key by key with the input.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenUtility;

/**
 * A homescreen goes from the server's JSON into the card's Bundle (the extras that open the card,
 * the likes and the upload screens) and back with every key, the launcher's link included.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenUtilityTest {

    @Test
    public void everyKeySurvivesJsonToBundleAndBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomescreenUtility utility = new HomescreenUtility(context);
        JSONObject json = new JSONObject().put("id", "approved_3").put("user", "creative1").put("url", "http://h/3.jpg")
                .put("date", "2024-05-01").put("launchername", "Nova").put("launcherurl", "https://launcher.example")
                .put("widgetname", "Clock").put("widgetprovider", "p").put("widgeturl", "https://widget.example")
                .put("iconname", "Whicons").put("iconurl", "https://icons.example").put("wallpaperid", "user_4")
                .put("wallpaperurl", "https://wall.example").put("launcherbackup", "http://h/3.nbk").put("colorpalette", 7)
                .put("tags", "dark,blue").put("text", "#dark #blue").put("views", 12);

        Bundle bundle = utility.toBundle(utility.fromJson(json, null));
        HomescreenCard2 back = utility.fromBundle(bundle);
        JSONObject again = utility.toJson(back);

        // Every string key is compared, each assertion named by its key; the two numbers are
        // checked apart as ints.
        for (String key : new String[]{"id", "user", "url", "date", "launchername", "launcherurl", "widgetname", "widgetprovider",
                "widgeturl", "iconname", "iconurl", "wallpaperid", "wallpaperurl", "launcherbackup", "tags", "text"}) {
            assertEquals(key, json.getString(key), again.getString(key));
        }
        // Both numbers are nonzero, so an integer that came back as zero would fail.
        assertEquals(7, again.getInt("colorpalette"));
        assertEquals(12, again.getInt("views"));
    }
}

/*
 * Signs in as the wallpaper's owner, opens its card and follows the edit action into the upload
 * screen. There it changes the title and text and sends them. The stored row must then hold the
 * new title, the new text, and tags taken from the text's hashtags.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.WallpaperUtility;
import server.TestServer;

/** Its owner opens the edit screen from the wallpaper's card and changes title and text; the server keeps the new ones and the tags read from the text. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEditTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void ownerEditsTheTitleAndTagsFromTheCard() throws Exception {
        // The signed-in id matches the stored row's user, creative4, and authorization 0 is a
        // normal user, so the edit rests on ownership alone.
        WallpaperScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        JSONObject row = WallpaperScreens.store("user_5", "creative4", "Harbour", 100);
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        // Opening the card raises the row's views on the server, and waiting for that lets the
        // card's own request finish before the edit starts.
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);

        card.editWallpaper();
        // The card starts the upload screen instead of editing in place, so the test takes that
        // intent and builds the screen from it.
        Intent edit = shadowOf(card).getNextStartedActivity();
        assertEquals(WallpaperUploadActivity.class.getName(), edit.getComponent().getClassName());
        WallpaperUploadActivity upload = Robolectric.buildActivity(WallpaperUploadActivity.class, edit).setup().get();
        // A condition that never holds runs all 200 rounds of 25 ms, about five seconds, so the
        // upload screen finishes loading before its fields are overwritten.
        WallpaperScreens.waitFor(() -> false);
        ((EditText) upload.findViewById(R.id.edittexttitle_wallpaperupload)).setText("Harbour at night");
        ((EditText) upload.findViewById(R.id.mactextviewtext_wallpaperupload)).setText("lights on the water #sea #night");
        upload.findViewById(R.id.button_send).performClick();
        WallpaperScreens.waitFor(() -> "Harbour at night".equals(row.optString("title")));

        assertEquals("Harbour at night", row.optString("title"));
        assertEquals("lights on the water #sea #night", row.optString("text"));
        // The hashtags #sea and #night are stored as sea,night, with a comma after each tag,
        // replacing the stored sea,blue.
        assertEquals("sea,night,", row.optString("tags"));
    }
}

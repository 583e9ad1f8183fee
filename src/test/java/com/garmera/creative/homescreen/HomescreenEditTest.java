package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import app.homescreen.HomescreenUtility;
import server.TestServer;

/** The owner opens the edit screen from a homescreen's card, changes the widget and text, and saves: the server's row changes. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenEditTest {

    private static final String PLAY = "https://play.google.com/store/apps/details?id=org.example.";

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The owner's stored homescreen approved_9. */
    private static JSONObject owned() throws Exception {
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        return HomescreenScreens.store("approved_9", "creative4", "Dusk #sea", 100)
                .put("launcherurl", PLAY + "nova").put("iconurl", PLAY + "whicons").put("widgeturl", PLAY + "clock").put("wallpaperurl", PLAY + "walls");
    }

    /** The edit screen as the card's edit opens it. */
    private static HomescreenUploadActivity openEdit(JSONObject row) throws Exception {
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, open).setup().get();
        HomescreenScreens.waitFor(() -> card.authorization != null);

        card.editHomescreen();
        Intent edit = shadowOf(card).getNextStartedActivity();
        assertNotNull(edit);
        return Robolectric.buildActivity(HomescreenUploadActivity.class, edit).setup().get();
    }

    @Test
    public void savesTheEditedFieldsOfTheOwnersHomescreen() throws Exception {
        JSONObject row = owned();
        HomescreenUploadActivity upload = openEdit(row);
        ((EditText) upload.findViewById(R.id.edittextwidgetname_homescreenupload)).setText("Weather");
        ((EditText) upload.findViewById(R.id.edittextwidgeturl_homescreenupload)).setText(PLAY + "weather");
        ((EditText) upload.findViewById(R.id.mactextviewtext_homescreenupload)).setText("Dusk at sea #sea");
        upload.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomescreenScreens.waitFor(() -> row.optString("widgetname").equals("Weather"));

        assertEquals("Weather", row.optString("widgetname"));
        assertEquals(PLAY + "weather", row.optString("widgeturl"));
        assertEquals("Dusk at sea #sea", row.optString("text"));
        assertEquals("Nova", row.optString("launchername"));
    }

    @Test
    public void anEditThatChangesNothingIsNotSent() throws Exception {
        HomescreenUploadActivity upload = openEdit(owned());
        upload.findViewById(R.id.button_send).performClick();

        assertEquals(upload.getString(R.string.upload_editerror), ShadowToast.getTextOfLatestToast());
    }
}

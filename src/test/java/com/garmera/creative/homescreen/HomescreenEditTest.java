/*
 * Checks that the owner can edit a homescreen from its card, against a TestServer that is
 * restarted around each test. owned signs the owner in and stores a wallpaper and an approved
 * homescreen with launcher, icon and widget store links. openEdit opens that homescreen's card,
 * follows the Edit of its option sheet and builds HomescreenUploadActivity from the recorded
 * intent. One test changes fields and waits for the live server row to change, and the other saves
 * with nothing changed and expects an error toast.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

/** The owner opens the edit screen from his homescreen's card, changes the widget and text, and saves: the server's row changes. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenEditTest {

    /**
     * Store links are this prefix followed by an app name, so, for example, PLAY + "nova" gives
     * the launcher link.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=org.example.";

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The owner's homescreen approved_9 as the server keeps it once uploaded with its wallpaper and approved. */
    private static JSONObject owned() throws Exception {
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        // The homescreen's wallpaperid refers to this wallpaper row, which belongs to the same
        // user.
        TestServer.store().table("wallpaper").insert(new JSONObject().put("id", "user_10").put("user", "creative4").put("title", "Dusk").put("datetime", 100));
        // The extra fields are put on the live row after it is stored, so the server keeps them
        // too.
        return HomescreenScreens.store("approved_9", "creative4", "Dusk #sea", 100)
                .put("launcherurl", PLAY + "nova").put("iconurl", PLAY + "whicons").put("widgeturl", PLAY + "clock").put("wallpaperid", "user_10");
    }

    /** The edit screen as the Edit of the card's option sheet opens it. */
    private static HomescreenUploadActivity openEdit(JSONObject row) throws Exception {
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, open).setup().get();
        // The option sheet is opened only after the author has loaded, because the Edit entry is
        // checked for being visible to the owner.
        HomescreenScreens.waitFor(() -> card.author != null);

        View edit = HomescreenScreens.sheet(card).findViewById(R.id.textviewedit_homescreencardbottomsheet);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // The Edit click is recorded rather than launched, and the edit screen is built from that
        // recorded intent.
        Intent next = shadowOf(card).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(HomescreenUploadActivity.class, next).setup().get();
    }

    @Test
    public void savesTheEditedFieldsOfTheOwnersHomescreen() throws Exception {
        JSONObject row = owned();
        HomescreenUploadActivity upload = openEdit(row);
        ((EditText) upload.findViewById(R.id.edittextwidgetname_homescreenupload)).setText("Weather");
        ((EditText) upload.findViewById(R.id.edittextwidgeturl_homescreenupload)).setText(PLAY + "weather");
        ((EditText) upload.findViewById(R.id.mactextviewtext_homescreenupload)).setText("Dusk at sea #sea");
        upload.findViewById(R.id.button_send).performClick();
        // Idles the main looper so the send's main-thread work runs, and then polls the live row
        // for the server's change.
        shadowOf(Looper.getMainLooper()).idle();
        HomescreenScreens.waitFor(() -> row.optString("widgetname").equals("Weather"));

        assertEquals("Weather", row.optString("widgetname"));
        assertEquals(PLAY + "weather", row.optString("widgeturl"));
        assertEquals("Dusk at sea #sea", row.optString("text"));
        // The launcher name was not edited and is expected to read Nova after the save.
        assertEquals("Nova", row.optString("launchername"));
    }

    @Test
    public void anEditThatChangesNothingIsNotSent() throws Exception {
        HomescreenUploadActivity upload = openEdit(owned());
        // Sending without changing any field must not reach the server and must show the
        // upload_editerror toast instead.
        upload.findViewById(R.id.button_send).performClick();

        assertEquals(upload.getString(R.string.upload_editerror), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Opens a card for a stored wallpaper whose url points at an image file held by the test server,
 * taps set, and confirms the choice dialog in the set screen. The test checks that the system
 * wallpaper was given a bitmap and that the set screen returned RESULT_OK. It then hands that
 * result back to the card by hand and expects the stored row's downloads to reach one.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.item.WallpaperUtility;
import server.TestServer;

/** Set as wallpaper from a card: the set screen loads the wallpaper's image from the server, sets it on the home screen, and the card counts the set as a download there. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSetTest {

    @Before
    public void start() {
        TestServer.start();
        // as the app's start (IntroActivity) leaves it: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void setFromTheCardPutsTheServedImageOnTheHomeScreen() throws Exception {
        String files = RuntimeEnvironment.getApplication().getString(R.string.serverurl_httpwallpaper);
        // The url is replaced with the app's own wallpaper file address plus the file name, so the
        // set screen requests the image from the test server.
        JSONObject row = WallpaperScreens.store("user_5", "creative4", "Harbour", 100).put("url", files + "user_5.jpg");
        // The file goes under the test server's files folder at wallpaper/user_5.jpg, the name the
        // url ends with.
        File image = new File(TestServer.store().files(), "wallpaper/user_5.jpg");
        image.getParentFile().mkdirs();
        // A blank 108×192 image is enough to give the set screen a bitmap to load.
        ImageIO.write(new BufferedImage(108, 192, BufferedImage.TYPE_INT_RGB), "png", image);
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);

        card.findViewById(R.id.button_set).performClick();
        // The card starts the set screen for a result, and the same intent is used at the end to
        // send that result back.
        Intent set = shadowOf(card).getNextStartedActivityForResult().intent;
        WallpaperSetActivity screen = Robolectric.buildActivity(WallpaperSetActivity.class, set).setup().get();
        // The set button is polled until it is visible, the sign that the screen is ready.
        WallpaperScreens.waitFor(() -> screen.findViewById(R.id.set_wallpaper).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.set_wallpaper).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.buttonok_wallpapercardset).performClick();
        ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
        // FLAG_SYSTEM is the home screen's wallpaper, and the shadow keeps the bitmap that was set
        // there.
        WallpaperScreens.waitFor(() -> manager.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Robolectric does not pass the result back on its own, so the card is given RESULT_OK
        // explicitly.
        shadowOf(card).receiveResult(set, Activity.RESULT_OK, new Intent());
        WallpaperScreens.waitFor(() -> row.optInt("downloads") > 0);
        // One set counts as exactly one download.
        assertEquals(1, row.optInt("downloads"));
    }
}

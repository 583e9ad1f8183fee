/*
 * An admin opens the card for one of two stored wallpapers and confirms switching its download
 * off. The test waits until the server's stored row shows downloadenabled 0, then opens the
 * download-disabled screen and counts its rows. The second wallpaper stays enabled, so a count of
 * one shows the screen lists only the switched-off one.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import app.item.WallpaperUtility;
import server.TestServer;

/** An admin switches a wallpaper's download off from its card; the download-disabled screen then lists that wallpaper only. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDownloadDisabledTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void wallpaperWhoseDownloadTheAdminSwitchedOffIsListed() throws Exception {
        // The returned row is kept because the later wait and assertions read its downloadenabled
        // value.
        JSONObject row = WallpaperScreens.store("user_5", "creative4", "Harbour", 100);
        WallpaperScreens.store("user_6", "creative4", "Dunes", 200);
        // Authorization 3 signs the app in as an admin, the role this flow runs as.
        WallpaperScreens.signIn(RuntimeEnvironment.getApplication(), "creative1", "admin", 3);
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        // The card gets a copy parsed from the row's text, so its extras are a snapshot, while row
        // is the one the server's update is expected to change.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();

        // Switching off opens a confirmation dialog, and the change goes out once its positive
        // button is clicked.
        card.updateDownloadEnabledWallpaper(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WallpaperScreens.waitFor(() -> row.optInt("downloadenabled") == 0);

        WallpaperDownloadDisabledActivity screen = Robolectric.buildActivity(WallpaperDownloadDisabledActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_downloaddisabledwallpaper);
        // The screen loads on its own thread, so its list is polled until rows arrive.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(list) > 0);

        assertEquals(0, row.optInt("downloadenabled"));
        assertEquals(1, WallpaperScreens.count(list));
    }
}

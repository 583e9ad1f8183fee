/*
 * Runs one upload through WallpaperUploadActivity against the local TestServer. The user is signed
 * in and a blank 1080x1920 PNG is written to the cache folder. The activity's picker request is
 * answered with that file's Uri; then title and text are typed and sending is confirmed in the
 * dialog that appears. Once the server's wallpaper table has a row, the test checks the row's
 * fields, which the server derives from the text's hashtags and the image's size. It also checks
 * that the image file and its thumbnail both exist under the store's files folder.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.TestServer;

/** A signed-in user picks an image, gives it a title and tagged text, and uploads it: the server keeps both files and a wallpaper waiting for approval. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperUploadTest {

    @Before
    public void start() {
        // Started before the test and stopped after it, so the upload goes to the local server.
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void pickedImageIsUploadedAsAWallpaperWaitingForApproval() throws Exception {
        // Signs in as creative4, the name later expected in the row's user column.
        WallpaperScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        // A new TYPE_INT_RGB image is all black; only its 1080x1920 size matters, as it comes back
        // as the row's resolution.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dunes.png");
        ImageIO.write(new BufferedImage(1080, 1920, BufferedImage.TYPE_INT_RGB), "png", png);
        // Read access to media images is granted up front, as a user would have allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        WallpaperUploadActivity upload = Robolectric.buildActivity(WallpaperUploadActivity.class).setup().get();
        upload.findViewById(R.id.button_select).performClick();
        // The started intent is kept so receiveResult can hand the answer to the request that
        // started it.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The condition never becomes true, so this call only lets pending work from the picked
        // image run for as long as waitFor allows before the form is filled.
        WallpaperScreens.waitFor(() -> false);

        ((EditText) upload.findViewById(R.id.edittexttitle_wallpaperupload)).setText("Dunes");
        ((EditText) upload.findViewById(R.id.mactextviewtext_wallpaperupload)).setText("evening sand #desert #orange");
        upload.findViewById(R.id.button_send).performClick();
        // Idling the main looper lets the confirmation dialog show before its positive button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // where(r -> true) matches every row, so the wait ends as soon as any wallpaper row is
        // stored.
        WallpaperScreens.waitFor(() -> !TestServer.store().table("wallpaper").where(r -> true).isEmpty());

        List<JSONObject> rows = TestServer.store().table("wallpaper").where(r -> true);
        assertEquals(1, rows.size());
        JSONObject row = rows.get(0);
        // A new upload gets an id starting with tobeapproved_ rather than a published id.
        assertTrue(row.optString("id").startsWith("tobeapproved_"));
        assertEquals("Dunes", row.optString("title"));
        assertEquals("creative4", row.optString("user"));
        // Tags come from the hashtags in text order, each followed by a comma: "#desert #orange"
        // gives "desert,orange,", while the plain words evening and sand are left out.
        assertEquals("desert,orange,", row.optString("tags"));
        assertEquals("1080x1920", row.optString("resolution"));
        // Keeps the part of the url after "/files/", e.g. ".../files/a/b.jpg" gives "a/b.jpg",
        // which is then resolved under the store's files folder.
        String path = row.optString("url").substring(row.optString("url").indexOf("/files/") + "/files/".length());
        assertTrue(new File(TestServer.store().files(), path).isFile());
        // The thumbnail's name puts "_thumb" before ".jpg", e.g. "a/b.jpg" becomes
        // "a/b_thumb.jpg".
        assertTrue(new File(TestServer.store().files(), path.replace(".jpg", "_thumb.jpg")).isFile());
    }
}

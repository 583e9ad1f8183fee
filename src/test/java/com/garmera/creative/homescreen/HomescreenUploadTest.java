/*
 * Drives HomescreenUploadActivity as a signed-in user, with native graphics so real PNG files can
 * be written and read. Pictures are written to the cache directory and handed back as picker
 * results, the form's fields are filled, send is pressed, and the confirmation dialog's positive
 * button is clicked. The test then checks the server's homescreen and wallpaper tables and the
 * stored backup file. A second test shows that a template under 1080 pixels is refused with a
 * toast and that nothing is stored.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import server.TestServer;

/** A signed-in user uploads a homescreen: template, new wallpaper, launcher, icons, widget and launcher backup all reach the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomescreenUploadTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** A picked file: a 1080x1920 PNG the test writes. */
    static Uri picture(String name, int color) throws Exception {
        return picture(name, color, 1080, 1920);
    }

    /**
     * The bitmap is filled with one color and written at full size, so the width and height are
     * what the upload screen measures.
     */
    static Uri picture(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument does not change PNG output, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the free-entry option of a provider list, as a tap on its first row does. */
    static void freeEntry(AutoCompleteTextView provider) {
        // setText with filtering off keeps the drop-down from opening; it does not fire the item
        // listener, so the next line calls it for position 0.
        provider.setText(provider.getAdapter().getItem(0).toString(), false);
        provider.getOnItemClickListener().onItemClick(null, provider, 0, 0);
    }

    static void pick(HomescreenUploadActivity upload, int button, Uri uri) {
        // The button starts a picker for a result; the shadow returns that intent, delivers
        // RESULT_OK with the file's Uri as data, and idling runs what the result posts.
        upload.findViewById(button).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadsTheHomescreenWithItsNewWallpaperAndLauncherBackup() throws Exception {
        // Authorization 0: an ordinary user uploads here.
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        // The image permission is granted up front, as for a user who has already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nova.backup");
        // This text is compared with the server's stored file at the end.
        Files.write(backup.toPath(), "launcher backup".getBytes("UTF-8"));

        HomescreenUploadActivity upload = Robolectric.buildActivity(HomescreenUploadActivity.class).setup().get();
        pick(upload, R.id.button_select_template, picture("template.png", Color.DKGRAY));
        pick(upload, R.id.button_upload_wallpaper, picture("wallpaper.png", Color.BLUE));
        ((EditText) upload.findViewById(R.id.edittextwallpapertitle_homescreenupload)).setText("Blue");
        ((EditText) upload.findViewById(R.id.mactextviewwallpapertext_homescreenupload)).setText("plain blue #blue");
        // The free entry lets the typed launcher name and link below be used.
        freeEntry(upload.findViewById(R.id.actextviewlauncherprovider_homescreenupload));
        ((EditText) upload.findViewById(R.id.edittextlaunchername_homescreenupload)).setText("Nova");
        ((EditText) upload.findViewById(R.id.edittextlauncherurl_homescreenupload)).setText("https://play.google.com/store/apps/details?id=org.example.nova");
        freeEntry(upload.findViewById(R.id.actextviewiconprovider_homescreenupload));
        ((EditText) upload.findViewById(R.id.edittexticonname_homescreenupload)).setText("Whicons");
        ((EditText) upload.findViewById(R.id.edittexticonurl_homescreenupload)).setText("https://play.google.com/store/apps/details?id=org.example.whicons");
        ((EditText) upload.findViewById(R.id.edittextwidgetname_homescreenupload)).setText("Clock");
        ((EditText) upload.findViewById(R.id.edittextwidgeturl_homescreenupload)).setText("https://play.google.com/store/apps/details?id=org.example.clock");
        // The backup goes through the same picker path as the images.
        pick(upload, R.id.textuploadbackup, Uri.fromFile(backup));
        ((EditText) upload.findViewById(R.id.mactextviewtext_homescreenupload)).setText("my dark home #dark");

        // Send shows a confirmation dialog after the looper idles; its positive button starts the
        // upload, and the wait runs until any homescreen row is stored.
        upload.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomescreenScreens.waitFor(() -> !TestServer.store().table("homescreen").where(r -> true).isEmpty());

        List<JSONObject> rows = TestServer.store().table("homescreen").where(r -> true);
        assertEquals(1, rows.size());
        JSONObject row = rows.get(0);
        // A new upload is stored under a tobeapproved_ id, the prefix the home tests use for rows
        // awaiting approval.
        assertTrue(row.optString("id").startsWith("tobeapproved_"));
        assertEquals("creative4", row.optString("user"));
        assertEquals("Nova", row.optString("launchername"));
        assertEquals("Whicons", row.optString("iconname"));
        assertEquals("Clock", row.optString("widgetname"));
        assertEquals("my dark home #dark", row.optString("text"));
        // The new wallpaper is linked from the homescreen row by wallpaperid.
        JSONObject wallpaper = TestServer.store().table("wallpaper").first("id", row.optString("wallpaperid"));
        assertEquals("Blue", wallpaper.optString("title"));
        // The stored value is a URL; the part after "/files/" is a path under the store's files
        // directory, so ".../files/a/b.nbk" is read from "a/b.nbk" there.
        String stored = row.optString("launcherbackup");
        String path = stored.substring(stored.indexOf("/files/") + "/files/".length());
        assertEquals("launcher backup", new String(Files.readAllBytes(new File(TestServer.store().files(), path).toPath()), "UTF-8"));
    }

    @Test
    public void aTemplateUnder1080PixelsIsRefusedAndNothingIsSent() throws Exception {
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HomescreenUploadActivity upload = Robolectric.buildActivity(HomescreenUploadActivity.class).setup().get();

        // 720x1280 is under the 1080-pixel width.
        pick(upload, R.id.button_select_template, picture("small.png", Color.DKGRAY, 720, 1280));
        // The toast is the resource text followed by " 1080px".
        assertEquals(upload.getString(R.string.uploadhomescreen_templateresolutionerror) + " 1080px", ShadowToast.getTextOfLatestToast());

        // With the template refused, send shows the template error and stores no row.
        upload.findViewById(R.id.button_send).performClick();
        assertEquals(upload.getString(R.string.uploadhomescreen_templateerror), ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.store().table("homescreen").all().isEmpty());
    }
}

/*
 * Runs the ringtone upload screen against the in-process test server. A normal user signs in, and
 * the picker's result is answered with a cached audio file that the media shadow knows. The form
 * is then filled, sent and confirmed, and the single stored row is checked. Each wait lets the
 * screen's threads finish before the next step reads state.
 */
package com.garmera.creative.ringtones;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.TestServer;

/** A signed-in user picks an audio file, gives it a title and tags, and uploads it: the server keeps the file and a ringtone waiting for approval. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesUploadTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void pickedAudioIsUploadedAsARingtoneWaitingForApproval() throws Exception {
        // Authorization 0 is a normal user, and the stored session becomes "5554": 555 followed by
        // the digits of creative4.
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 0);
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        // A short file in the app's cache dir gives the picker result a real path to read.
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bell.mp3");
        Files.write(audio.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6});
        Uri uri = Uri.fromFile(audio);
        // The media shadow reports a duration of 12000 ms and no preparation delay for this uri,
        // so a player the screen opens on it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(12000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        RingtonesUploadActivity upload = Robolectric.buildActivity(RingtonesUploadActivity.class).setup().get();
        upload.findViewById(R.id.button_select).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // A condition that never holds runs the full wait, 5 × 40 rounds of 25 ms or about five
        // seconds, so the picked file is handled before the fields are filled.
        RingtonesScreens.waitFor(() -> false);

        ((EditText) upload.findViewById(R.id.edittexttitle_uploadringtones)).setText("Bell");
        ((EditText) upload.findViewById(R.id.edittextauthor_uploadringtones)).setText("Me");
        ((EditText) upload.findViewById(R.id.mactextviewtext_ringtonesupload)).setText("a bell #bell");
        upload.findViewById(R.id.button_send).performClick();
        // Running the looper lets the send tap's confirmation dialog show, so the next line finds
        // it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting stops once any ringtone row exists, or after five seconds. If no upload arrives,
        // the assertions below fail instead of hanging.
        RingtonesScreens.waitFor(() -> !TestServer.store().table("ringtones").where(r -> true).isEmpty());

        List<JSONObject> rows = TestServer.store().table("ringtones").where(r -> true);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).optString("id").startsWith("tobeapproved_"));
        assertEquals("Bell", rows.get(0).optString("title"));
        assertEquals("creative4", rows.get(0).optString("user"));
    }
}

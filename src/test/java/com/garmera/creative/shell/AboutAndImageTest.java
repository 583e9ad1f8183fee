/*
 * Two Robolectric tests drive app screens and check what those screens start or show. The first
 * builds the about screen and clicks, in turn, its terms link, its developer row and one entry in
 * that dialog, its translator row, and its e-mail action. It reads each started intent or the
 * latest dialog from Robolectric's shadows right after the click that produced it. The second
 * starts the test server and writes a PNG into its "post" folder. It opens the fullscreen viewer
 * on that image's URL and polls the main looper until the bitmap arrives, then checks that a
 * viewer started without an image finishes at once.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.activity.AboutActivity;
import com.garmera.creative.activity.FullscreenImageActivity;
import com.ortiz.touchview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.TestServer;

/** About: version, links and the developer/translator dialogs. Fullscreen image: the server's image in the zoom view. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndImageTest {

    @Test
    public void aboutShowsVersionOpensLinksAndDialogs() {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist before anything is clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version: 1.3.0.0", ((TextView) about.findViewById(R.id.textviewversion_information)).getText().toString());

        about.findViewById(R.id.textview_terms).performClick();
        // getNextStartedActivity pops the oldest recorded start, so each read must follow its own
        // click; a read placed later would return an earlier intent.
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().contains("terms-of-service"));

        about.findViewById(R.id.relativelayout_developer).performClick();
        // getLatestDialog returns the most recently shown dialog, which lets the translator check
        // below tell its dialog apart from this one.
        Dialog developers = ShadowDialog.getLatestDialog();
        assertTrue(developers.isShowing());
        developers.findViewById(R.id.linearlayout_morgan).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        about.findViewById(R.id.relativelayout_translate).performClick();
        Dialog translators = ShadowDialog.getLatestDialog();
        // The reference comparison proves a second dialog was shown rather than the developer
        // dialog being shown again.
        assertTrue(translators != developers && translators.isShowing());

        about.findViewById(R.id.action_email).performClick();
        Intent feedback = shadowOf(about).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT
        // extra.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Info"));
    }

    @Test
    public void fullscreenShowsTheServersImageAndFinishesWithoutOne() throws Exception {
        TestServer.start();
        try {
            // The image is written under the server's files folder in "post", with the same file
            // name that the URL below appends to serverurl_httppost.
            File folder = new File(TestServer.store().files(), "post");
            folder.mkdirs();
            // A blank 64 by 48 RGB image is enough, because the test checks only that a
            // BitmapDrawable is set, not its pixels.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "shown.png"));

            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FullscreenImageActivity.class);
            intent.putExtra("image", org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.serverurl_httppost) + "shown.png");
            FullscreenImageActivity shown = Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
            TouchImageView image = shown.findViewById(R.id.touchimageview_fullscreenimage);
            // This allows up to 500 rounds of 50 ms looper time plus a 20 ms real sleep, so the
            // download on its own thread can progress and its posted result can run. The loop ends
            // as soon as the drawable is a bitmap.
            for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
                // the download's batch is delivered after a delay, so the clock moves on too
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
            // With an image to show, the viewer stays open.
            assertTrue(!shown.isFinishing());

            // This viewer is built with no intent, so it receives no "image" extra.
            FullscreenImageActivity empty = Robolectric.buildActivity(FullscreenImageActivity.class).setup().get();
            assertTrue(empty.isFinishing());
        } finally {
            // The server is stopped in finally even when an assertion fails, so the next test can
            // start it again.
            TestServer.stop();
        }
    }
}

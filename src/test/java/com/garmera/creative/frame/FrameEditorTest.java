/*
 * Drives the frame editor from picking a picture to saving it, with a test server started and
 * stopped around each test. The picture comes through a registered content URI and a faked
 * activity result. The screen builds resultBitmap on its own thread, which waitFor polls for. The
 * frame tab's thickness button re-renders that bitmap. The save then writes a JPEG, after the
 * rewarded-video dialog, into an output stream registered for the images store. Native graphics
 * mode gives real pixels, so the rendered and saved pictures can be compared.
 */
package com.garmera.creative.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.frame.FrameFragment;
import server.TestServer;

/** The frame editor (the drawer's frame page): pick a screenshot, thicken its border, save the framed picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {

    @Before
    public void start() throws Exception {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, about 10 seconds in all, running the main looper each
        // round so posted results are delivered. It returns without failing, so the asserts after
        // each call carry the check.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] pixels(Bitmap bitmap) {
        // One int per pixel, row by row, with the width as the row stride; a 720x1280 picture
        // gives 921600 entries.
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    @Test
    public void framesAPickedScreenshotAndSavesIt() throws Exception {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();

        // a 720x1280 screenshot, picked through the editor's add button
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.garmera.creative.test/screenshot.png");
        // The resolver serves the PNG bytes afresh each time the picked URI is opened. The
        // image-read permission is granted before the add button is pressed.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The picked URI comes back as the result of the GET_CONTENT request, in the form a picker
        // returns it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> activity.resultBitmap != null);
        assertNotNull(activity.resultBitmap);
        // the border starts at a third of its maximum, a tenth of the fitted shorter side
        int border = activity.frameSettings.getBorderWidth();
        // The width is bounded on both sides only, since the exact starting value depends on the
        // fitted size.
        assertTrue(border > 0 && border < activity.frameSettings.getBorderWidthMax());

        // the frame tab: one step thicker re-renders the picture
        int[] before = pixels(activity.resultBitmap);
        // Idling lets the fragment transaction commit before the fragments are searched.
        activity.showFragmentFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        FrameFragment frameTab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof FrameFragment) frameTab = (FrameFragment) fragment;
        assertNotNull(frameTab);
        frameTab.getView().findViewById(R.id.imageButton_thickness_more).performClick();
        // One click adds exactly one to the border width. The pixels change only once the redraw
        // has run, hence the wait that follows.
        assertEquals(border + 1, activity.frameSettings.getBorderWidth());
        waitFor(() -> !Arrays.equals(before, pixels(activity.resultBitmap)));
        assertFalse(Arrays.equals(before, pixels(activity.resultBitmap)));
        frameTab.getView().findViewById(R.id.image_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // save: a JPEG of the framed picture goes to the pictures store under the frame's name
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The test expects the first insert into the images store to return row 1, so the JPEG is
        // written into saved.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // a free user is offered the rewarded video first; the save follows it
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        waitFor(() -> saved.size() > 0 && activity.isFinishing());
        Bitmap savedBitmap = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertNotNull(savedBitmap);
        // The saved picture has the same size as the framed bitmap, so the save writes
        // resultBitmap at its own size.
        assertEquals(activity.resultBitmap.getWidth(), savedBitmap.getWidth());
        assertEquals(activity.resultBitmap.getHeight(), savedBitmap.getHeight());
        assertEquals(activity.getString(R.string.frame) + ".jpg",
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // a plain save goes back to the home screen
        assertTrue(activity.isFinishing());
    }
}

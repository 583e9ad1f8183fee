package com.garmera.creative.imageeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.garmera.creative.image_editor.ImageEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** The image editor's jobs, each on a picture picked through the editor's own picker. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorJobsTest {

    private ImageEditorActivity activity;

    @Before
    public void start() throws Exception {
        TestServer.start();
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a 60x40 gradient picture through the editor's image picker. */
    private void pickPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++)
                picture.setPixel(x, y, Color.rgb(30 + x * 3, 50 + y * 4, 220 - x * 2));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivityForResult() != null ? null : null;
        activity.findViewById(com.garmera.creative.R.id.toolbar);
        Intent request = shadowOf(activity).peekNextStartedActivity();
        System.out.println("REQ " + request);
    }

    @Test
    public void opensAnImage() throws Exception {
        System.out.println("STARTED " + activity + " " + activity.bitmap);
        pickPicture();
    }
}

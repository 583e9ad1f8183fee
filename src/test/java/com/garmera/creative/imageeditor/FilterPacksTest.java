/*
 * Checks under Robolectric that each filter pack FilterPacks builds for an activity alters a
 * generated gradient picture. It also checks that a CurveFilter maps pixels through the control
 * points of its RGB tone curve. Each check compares raw ARGB pixel arrays, so any difference in
 * any pixel counts as a change.
 */
package com.garmera.creative.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.curve.ControlPoint;
import app.filter.FilterChain;
import app.image.filter.CurveFilter;
import app.settings.FilterPacks;

@RunWith(RobolectricTestRunner.class)
public class FilterPacksTest {

    private static Bitmap picture() {
        // Red rises and blue falls with x, and green rises with y. For example, pixel (10,5) is
        // rgb(80, 85, 170). No channel leaves 0..255: red peaks at 196, green at 205, and blue
        // falls no lower than 83.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++)
                bitmap.setPixel(x, y, Color.rgb(40 + x * 4, 60 + y * 5, 200 - x * 3));
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        // Reads every pixel row by row, with a stride equal to the width, into width*height packed
        // ARGB ints that Arrays.equals can compare.
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    /** The filters tab's sixteen packs: each one changes the picture's pixels. */
    @Test
    public void everyFilterPackChangesThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The reference pixels come from their own bitmap, and each pack below gets a fresh
        // picture(). A pack that writes into its input therefore cannot change the reference or
        // the next pack's input.
        int[] original = pixels(picture());

        // The list is raw, so each element is cast to FilterChain where it is used.
        ArrayList packs = FilterPacks.getFilterPacks(activity);

        assertEquals(16, packs.size());
        for (int i = 0; i < packs.size(); i++) {
            Bitmap result = ((FilterChain) packs.get(i)).applyFilters(picture());
            assertFalse("pack " + i + " left the picture as it was", Arrays.equals(original, pixels(result)));
        }
    }

    /** A tone curve through (128,200) lifts mid-grey to 200 and keeps black and white. */
    @Test
    public void toneCurvePassesThroughItsControlPoints() {
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(0, 0, 0));
        bitmap.setPixel(1, 0, Color.rgb(128, 128, 128));
        bitmap.setPixel(2, 0, Color.rgb(255, 255, 255));
        ControlPoint[] rgb = {new ControlPoint(0f, 0f), new ControlPoint(128f, 200f), new ControlPoint(255f, 255f)};

        // Only the first curve is given. The other three arguments are null, so the expected
        // values below assume the RGB curve alone acts.
        Bitmap out = new CurveFilter(rgb, null, null, null).apply(bitmap);

        assertEquals(Color.rgb(0, 0, 0), out.getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 200), out.getPixel(1, 0));
        assertEquals(Color.rgb(255, 255, 255), out.getPixel(2, 0));
    }
}

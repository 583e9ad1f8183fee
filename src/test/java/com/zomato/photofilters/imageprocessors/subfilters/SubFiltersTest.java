package com.zomato.photofilters.imageprocessors.subfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubFiltersTest {

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int after(Filter filter, int color) {
        Bitmap bitmap = filled(1, 1, color);
        filter.processFilter(bitmap);
        return bitmap.getPixel(0, 0);
    }

    private static Filter of(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter s : subFilters) {
            filter.addSubFilter(s);
        }
        return filter;
    }

    @Test
    public void colourSubFiltersChangePixelsAsDocumentedAndKeepAlpha() {
        int c = Color.argb(200, 100, 150, 250);
        assertEquals(Color.argb(200, 130, 180, 255), after(of(new BrightnessSubFilter(30)), c));
        assertEquals(Color.argb(200, 72, 172, 255), after(of(new ContrastSubFilter(2f)), c));
        assertEquals(c, after(of(new ContrastSubFilter(1f)), c));
        int grey = after(of(new SaturationSubFilter(-100f)), Color.rgb(255, 0, 0));
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.rgb(120, 120, 110), after(of(new ColorOverlaySubFilter(100, 0.2f, 0.2f, 0.1f)), Color.rgb(100, 100, 100)));
        // Sub-filters run in the order added: clamping at 255 first makes the two orders differ.
        assertEquals(Color.rgb(128, 128, 128), after(of(new BrightnessSubFilter(200), new ContrastSubFilter(0f)), Color.rgb(100, 100, 100)));
        assertEquals(Color.rgb(255, 255, 255), after(of(new ContrastSubFilter(0f), new BrightnessSubFilter(200)), Color.rgb(100, 100, 100)));
    }

    @Test
    public void vignetteDarkensTheCornersOnly() {
        Bitmap bitmap = filled(5, 5, Color.WHITE);
        of(new VignetteSubFilter(null, 255)).processFilter(bitmap);
        assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        int edge = Color.red(bitmap.getPixel(2, 0));
        assertTrue(edge > 0 && edge < 255);
    }

    @Test
    public void toneCurvePassesThroughItsKnotsWithoutOvershootAndTouchesOnlyItsChannel() {
        Point[] knots = {new Point(0, 0), new Point(165, 114), new Point(255, 255)};
        int[] curve = ToneCurveSubFilter.curve(knots);
        assertEquals(0, curve[0]);
        assertEquals(114, curve[165]);
        assertEquals(255, curve[255]);
        for (int i = 1; i < 256; i++) {
            assertTrue("monotone at " + i, curve[i] >= curve[i - 1]);
        }
        assertNull(ToneCurveSubFilter.curve(null));
        // Flat beyond the outer knots.
        int[] inner = ToneCurveSubFilter.curve(new Point[]{new Point(50, 20), new Point(200, 220)});
        assertEquals(20, inner[10]);
        assertEquals(220, inner[250]);

        int blueOnly = after(of(new ToneCurveSubFilter(null, null, null, knots)), Color.rgb(165, 165, 165));
        assertEquals(Color.rgb(165, 165, 114), blueOnly);
        int rgb = after(of(new ToneCurveSubFilter(knots, null, null, null)), Color.rgb(165, 0, 255));
        assertEquals(Color.rgb(114, 0, 255), rgb);
    }
}

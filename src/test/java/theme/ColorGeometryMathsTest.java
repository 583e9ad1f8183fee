package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import geometry.GeometryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorGeometryMathsTest {

    @Test
    public void alphaScalingAndBlending() {
        int color = Color.argb(200, 10, 20, 30);
        int scaled = ThemeColors.withAlpha(color, 128);
        assertEquals(100, Color.alpha(scaled));
        assertEquals(Color.rgb(10, 20, 30), scaled | 0xFF000000);
        // half of an opaque white over opaque black: the white's alpha becomes round(127.5) = 128
        assertEquals(Color.rgb(128, 128, 128), ThemeColors.blendColor(Color.BLACK, Color.WHITE, 0.5f));
        assertTrue(ThemeColors.isLightColor(Color.WHITE));
        assertFalse(ThemeColors.isLightColor(Color.TRANSPARENT));
        assertFalse(ThemeColors.isLightColor(Color.DKGRAY));
    }

    @Test
    public void geometry() {
        assertEquals(5f, GeometryUtils.distance(1, 1, 4, 5), 0f);
        assertTrue(GeometryUtils.areAllEqual(new float[0]));
        assertTrue(GeometryUtils.areAllEqual(new float[]{Float.NaN}));
        assertTrue(GeometryUtils.areAllEqual(new float[]{2f, 2f, 2f}));
        assertFalse(GeometryUtils.areAllEqual(new float[]{2f, 2f, 3f}));
        assertFalse(GeometryUtils.areAllEqual(new float[]{Float.NaN, Float.NaN}));
    }
}

package com.ortiz.touchview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private static float[] values(TouchImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void zoomAndPanStayWithinTheirLimitsAndResetFitsTheImage() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);

        // Fitted: scale 2, centred horizontally (100 wide in 200).
        float[] v = values(view);
        assertEquals(2f, v[Matrix.MSCALE_X], 1e-4);
        assertEquals(50f, v[Matrix.MTRANS_X], 1e-4);
        assertEquals(0f, v[Matrix.MTRANS_Y], 1e-4);

        view.zoomBy(10f, 100, 100);
        v = values(view);
        assertEquals(2f * TouchImageView.MAX_ZOOM, v[Matrix.MSCALE_X], 1e-4);
        // 300x600 image: the height covers the view, so a pan stops at the edges.
        view.panBy(0, 10000);
        assertEquals(0f, values(view)[Matrix.MTRANS_Y], 1e-3);
        view.panBy(0, -10000);
        assertEquals(200f - 600f, values(view)[Matrix.MTRANS_Y], 1e-3);
        view.panBy(-10000, 0);
        assertEquals(200f - 300f, values(view)[Matrix.MTRANS_X], 1e-3);

        view.zoomBy(0.01f, 0, 0);
        v = values(view);
        assertEquals(2f, v[Matrix.MSCALE_X], 1e-4);
        // Narrower than the view again, so it is centred.
        assertEquals(50f, v[Matrix.MTRANS_X], 1e-3);
        assertEquals(0f, v[Matrix.MTRANS_Y], 1e-3);

        view.zoomBy(1.5f, 0, 0);
        view.resetZoom();
        v = values(view);
        assertEquals(2f, v[Matrix.MSCALE_X], 1e-4);
        assertEquals(50f, v[Matrix.MTRANS_X], 1e-4);
    }
}

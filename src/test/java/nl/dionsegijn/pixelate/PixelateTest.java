package nl.dionsegijn.pixelate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PixelateTest {

    /** A 4x2 image: left half columns 0-1 black and white, right half all red. */
    private static Bitmap source() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new int[]{
                Color.BLACK, Color.WHITE, Color.RED, Color.RED,
                Color.WHITE, Color.BLACK, Color.RED, Color.RED}, 0, 4, 0, 0, 4, 2);
        return bitmap;
    }

    @Test
    public void eachBlockTakesItsAverageColourOnTheMainThread() throws Exception {
        Bitmap source = source();
        AtomicReference<Bitmap> result = new AtomicReference<>();
        AtomicInteger density = new AtomicInteger();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // Density 2: two blocks across a 4-pixel width, so 2x2 blocks.
        new Pixelate(source).setDensity(2).setListener((bitmap, d) -> {
            thread.set(Thread.currentThread());
            density.set(d);
            result.set(bitmap);
        }).make();
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap out = result.get();
        assertEquals(2, density.get());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertNotSame(source, out);
        assertEquals(Color.rgb(128, 128, 128), out.getPixel(0, 0));
        assertEquals(Color.rgb(128, 128, 128), out.getPixel(1, 1));
        assertEquals(Color.RED, out.getPixel(3, 1));
        // The source is left as it was.
        assertEquals(Color.BLACK, source.getPixel(0, 0));

        // Density 4 on a 4-pixel width leaves every pixel its own block.
        Bitmap fine = Pixelate.pixelate(source, 4);
        assertEquals(Color.WHITE, fine.getPixel(1, 0));
        // Density 1: one block as wide as the image (the last row of blocks is cut at the edge).
        assertEquals(Color.rgb(191, 64, 64), Pixelate.pixelate(source, 1).getPixel(0, 0));
    }
}

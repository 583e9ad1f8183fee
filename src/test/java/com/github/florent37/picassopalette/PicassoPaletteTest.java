package com.github.florent37.picassopalette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PicassoPaletteTest {

    @Test
    public void theCallbackGetsThePaletteOfTheBitmapTheViewShows() throws Exception {
        // Three quarters blue, one quarter white.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(bitmap);
        AtomicReference<Palette> result = new AtomicReference<>();

        // Picasso calls onSuccess once it has put the loaded bitmap into the view.
        PicassoPalette.with("http://127.0.0.1/image.png", view).use(PicassoPalette.Profile.MUTED)
                .intoCallBack(result::set).onSuccess();
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Palette palette = result.get();
        assertNotNull(palette);
        int dominant = palette.getDominantColor(Color.BLACK);
        // The palette quantizes to 5 bits a channel, so blue comes back as 0xF8.
        assertTrue(Color.blue(dominant) >= 0xF8);
        assertEquals(0, Color.red(dominant));
        assertEquals(1600 * 3 / 4, palette.getDominantSwatch().getPopulation());
    }
}

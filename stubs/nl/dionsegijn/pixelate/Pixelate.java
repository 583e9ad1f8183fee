/*
 * Stand-in for pixelate (the pixelate library is not served by the registry). make() pixelates a
 * copy of the bitmap off the main thread and hands it to the listener on the main thread; the
 * source bitmap is left as it is. The density is the number of blocks across the image's width:
 * the image is cut into square blocks of width/density pixels (at least 1), and every pixel of a
 * block gets the block's average colour, so a lower density gives coarser blocks.
 */
package nl.dionsegijn.pixelate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Pixelate {

    private final Bitmap bitmap;
    private int density = 1;
    private OnPixelateListener listener;

    public Pixelate(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Pixelate setDensity(int density) {
        this.density = density;
        return this;
    }

    public Pixelate setListener(OnPixelateListener listener) {
        this.listener = listener;
        return this;
    }

    public void make() {
        Handler main = new Handler(Looper.getMainLooper());
        int d = density;
        OnPixelateListener l = listener;
        new Thread(() -> {
            Bitmap result = pixelate(bitmap, d);
            if (l != null) {
                main.post(() -> l.onPixelated(result, d));
            }
        }, "Pixelate").start();
    }

    static Bitmap pixelate(Bitmap source, int density) {
        int width = source.getWidth();
        int height = source.getHeight();
        int block = Math.max(1, Math.round(width / (float) Math.max(1, density)));
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                int bottom = Math.min(top + block, height);
                int right = Math.min(left + block, width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * width + x];
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                }
                int count = (bottom - top) * (right - left);
                int average = (int) ((a + count / 2) / count) << 24 | (int) ((r + count / 2) / count) << 16
                        | (int) ((g + count / 2) / count) << 8 | (int) ((b + count / 2) / count);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}

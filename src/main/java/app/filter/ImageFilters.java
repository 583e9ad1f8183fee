/*
 * Static pixel operations on Android bitmaps: each method copies every pixel into an int array,
 * passes that array with width and height to the native processor, then writes the array back into
 * the same bitmap and returns it. Rows are packed with a stride equal to the width, so the array
 * holds exactly w*h entries; for example, 1920x1080 gives 2,073,600 ints.
 */
package app.filter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public abstract class ImageFilters {

    public static Bitmap applyCurves(int[] rgbCurve, int[] redCurve, int[] greenCurve, int[] blueCurve, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // The combined RGB curve runs first, then the per-channel curves run on its result. Either
        // stage is skipped when its curves are null, and with all four null the pixels are written
        // back unchanged.
        if (rgbCurve != null)
            pix = NativeImageProcessor.applyRGBCurve(pix, rgbCurve, w, h);

        if (redCurve != null || greenCurve != null || blueCurve != null)
            pix = NativeImageProcessor.applyChannelCurves(pix, redCurve, greenCurve, blueCurve, w, h);

        // setPixels throws IllegalStateException on an immutable bitmap. It is caught here, but
        // the brightness, overlay, contrast and saturation methods let it reach the caller.
        try {
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        } catch (IllegalStateException e) {
            // an immutable bitmap is returned unchanged
        }

        return bitmap;
    }

    public static Bitmap applyBrightness(int brightness, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // The return value is not used, so only changes the processor makes inside pix reach the
        // bitmap.
        NativeImageProcessor.doBrightness(pix, brightness, w, h);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap applyColorOverlay(int depth, float red, float green, float blue, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        NativeImageProcessor.doColorOverlay(pix, depth, red, green, blue, w, h);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap applyContrast(float contrast, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        NativeImageProcessor.doContrast(pix, contrast, w, h);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Unlike the other methods, this one takes the bitmap first and the amount second.
     */
    public static Bitmap applySaturation(Bitmap src, float level) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        NativeImageProcessor.doSaturation(pixels, level, width, height);
        src.setPixels(pixels, 0, width, 0, 0, width, height);
        return src;
    }
}

/*
 * Stand-in for photofilters' NativeImageProcessor (the photofilters library is not served by the
 * registry), written in plain Java, so no native library is loaded. Each method works on ARGB
 * pixels (w*h ints); alpha is kept, and every colour channel is clamped to 0..255.
 */
package com.zomato.photofilters.imageprocessors;

public final class NativeImageProcessor {

    private NativeImageProcessor() {
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }

    private static int argb(int pixel, float r, float g, float b) {
        return (pixel & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /** Maps the red, green and blue of every pixel through one 256-entry curve. */
    public static int[] applyRGBCurve(int[] pixels, int[] rgb, int width, int height) {
        return applyChannelCurves(pixels, rgb, rgb, rgb, width, height);
    }

    /** Maps each channel through its own 256-entry curve; a null curve leaves that channel. */
    public static int[] applyChannelCurves(int[] pixels, int[] red, int[] green, int[] blue, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            pixels[i] = argb(p, red == null ? r : red[r], green == null ? g : green[g], blue == null ? b : blue[b]);
        }
        return pixels;
    }

    /** Adds the value (e.g. -128..128) to each channel. */
    public static void doBrightness(int[] pixels, int value, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            pixels[i] = argb(p, ((p >> 16) & 0xFF) + value, ((p >> 8) & 0xFF) + value, (p & 0xFF) + value);
        }
    }

    /** Scales each channel's distance from mid grey (128) by the factor: 1 keeps the image. */
    public static void doContrast(int[] pixels, float contrast, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            pixels[i] = argb(p, (((p >> 16) & 0xFF) - 128) * contrast + 128, (((p >> 8) & 0xFF) - 128) * contrast + 128, ((p & 0xFF) - 128) * contrast + 128);
        }
    }

    /**
     * Scales each channel's distance from the pixel's luma by the level: 1 keeps the image, 0 or
     * less gives grey, above 1 gives stronger colours.
     */
    public static void doSaturation(int[] pixels, float level, int width, int height) {
        float s = Math.max(0f, level);
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            float luma = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = argb(p, luma + (r - luma) * s, luma + (g - luma) * s, luma + (b - luma) * s);
        }
    }

    /** Adds depth times the colour's share (0..1) to each channel. */
    public static void doColorOverlay(int[] pixels, int depth, float red, float green, float blue, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            pixels[i] = argb(p, ((p >> 16) & 0xFF) + depth * red, ((p >> 8) & 0xFF) + depth * green, (p & 0xFF) + depth * blue);
        }
    }
}

/*
 * Stand-in for photofilters' ToneCurveSubFilter (not served by the registry). Each set of knots
 * (input level -> output level, 0..255) becomes a smooth curve through the knots (monotone cubic
 * interpolation, flat beyond the first and last knot), used as a lookup table. The RGB curve is
 * applied to all three channels first, then the red, green and blue curves to their own channel;
 * null knots leave that curve out.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubFilter extends PixelSubFilter {

    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        redCurve = curve(redKnots);
        greenCurve = curve(greenKnots);
        blueCurve = curve(blueKnots);
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        if (rgbCurve != null) {
            pixels = NativeImageProcessor.applyRGBCurve(pixels, rgbCurve, width, height);
        }
        if (redCurve != null || greenCurve != null || blueCurve != null) {
            pixels = NativeImageProcessor.applyChannelCurves(pixels, redCurve, greenCurve, blueCurve, width, height);
        }
        return pixels;
    }

    /** The 256-entry table of the curve through the knots, or null for no knots. */
    static int[] curve(Point[] knots) {
        if (knots == null || knots.length == 0) {
            return null;
        }
        Point[] k = knots.clone();
        Arrays.sort(k, Comparator.comparingDouble(p -> p.x));
        int n = k.length;
        // Slopes of the segments, then tangents at the knots (Fritsch-Carlson), which keep the
        // curve from overshooting between knots.
        float[] delta = new float[Math.max(n - 1, 0)];
        for (int i = 0; i < n - 1; i++) {
            float dx = k[i + 1].x - k[i].x;
            delta[i] = dx == 0 ? 0 : (k[i + 1].y - k[i].y) / dx;
        }
        float[] m = new float[n];
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                m[i] = n > 1 ? delta[0] : 0;
            } else if (i == n - 1) {
                m[i] = delta[n - 2];
            } else if (delta[i - 1] * delta[i] <= 0) {
                m[i] = 0;
            } else {
                m[i] = (delta[i - 1] + delta[i]) / 2;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            if (delta[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
            } else {
                float a = m[i] / delta[i];
                float b = m[i + 1] / delta[i];
                float s = a * a + b * b;
                if (s > 9) {
                    float t = 3 / (float) Math.sqrt(s);
                    m[i] = t * a * delta[i];
                    m[i + 1] = t * b * delta[i];
                }
            }
        }
        int[] table = new int[256];
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= k[0].x) {
                y = k[0].y;
            } else if (x >= k[n - 1].x) {
                y = k[n - 1].y;
            } else {
                while (x > k[seg + 1].x) {
                    seg++;
                }
                float h = k[seg + 1].x - k[seg].x;
                float t = (x - k[seg].x) / h;
                float t2 = t * t;
                float t3 = t2 * t;
                y = (2 * t3 - 3 * t2 + 1) * k[seg].y + (t3 - 2 * t2 + t) * h * m[seg]
                        + (-2 * t3 + 3 * t2) * k[seg + 1].y + (t3 - t2) * h * m[seg + 1];
            }
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}

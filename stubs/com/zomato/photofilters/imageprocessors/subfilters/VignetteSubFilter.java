/*
 * Stand-in for photofilters' VignetteSubFilter (not served by the registry): darkens the image
 * towards its corners. The centre is kept; at a corner each channel is scaled by 1 - alpha/255,
 * so alpha 255 makes the corners black. In between the darkening grows with the square of the
 * distance from the centre.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

public class VignetteSubFilter extends PixelSubFilter {

    private final float strength;

    public VignetteSubFilter(Context context, int alpha) {
        this.strength = Math.max(0, Math.min(255, alpha)) / 255f;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        float corner = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = corner == 0 ? 0 : ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / corner;
                float f = 1 - strength * d;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = (p & 0xFF000000) | (Math.round(((p >> 16) & 0xFF) * f) << 16) | (Math.round(((p >> 8) & 0xFF) * f) << 8) | Math.round((p & 0xFF) * f);
            }
        }
        return pixels;
    }
}

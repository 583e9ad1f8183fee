/*
 * Stand-in for photofilters' SaturationSubFilter (not served by the registry): scales the colour
 * of each pixel around its grey (1 keeps the image, 0 or less gives greyscale).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public class SaturationSubFilter extends PixelSubFilter {

    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        NativeImageProcessor.doSaturation(pixels, level, width, height);
        return pixels;
    }
}

/*
 * Stand-in for photofilters' ContrastSubFilter (not served by the registry): scales each channel's
 * distance from mid grey by the factor (1 keeps the image, below 1 flattens, above 1 sharpens).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public class ContrastSubFilter extends PixelSubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        NativeImageProcessor.doContrast(pixels, contrast, width, height);
        return pixels;
    }
}

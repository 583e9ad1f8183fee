/*
 * Stand-in for photofilters' ColorOverlaySubFilter (not served by the registry): tints the image
 * by adding depth times each colour share (0..1) to the matching channel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public class ColorOverlaySubFilter extends PixelSubFilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        NativeImageProcessor.doColorOverlay(pixels, depth, red, green, blue, width, height);
        return pixels;
    }
}

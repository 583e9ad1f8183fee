/*
 * Stand-in for photofilters' BrightnessSubFilter (not served by the registry): adds the value
 * (e.g. -128..128) to every colour channel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public class BrightnessSubFilter extends PixelSubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        NativeImageProcessor.doBrightness(pixels, brightness, width, height);
        return pixels;
    }
}

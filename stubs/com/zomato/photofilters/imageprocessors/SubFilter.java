/*
 * Stand-in for photofilters' SubFilter (the photofilters library is not served by the registry):
 * one step of a Filter, which changes the bitmap's pixels in place and returns it.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap bitmap);
}

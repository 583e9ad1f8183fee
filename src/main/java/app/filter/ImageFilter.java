package app.filter;

import android.graphics.Bitmap;

/**
 * One step of a FilterChain: changes the bitmap's pixels and returns the result.
 */
public interface ImageFilter {
    Bitmap apply(Bitmap bitmap);
}

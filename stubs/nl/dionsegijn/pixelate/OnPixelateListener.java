/*
 * Stand-in for pixelate's OnPixelateListener (the pixelate library is not served by the
 * registry): receives the pixelated bitmap and the density it was made with.
 */
package nl.dionsegijn.pixelate;

import android.graphics.Bitmap;

public interface OnPixelateListener {
    void onPixelated(Bitmap bitmap, int density);
}

/*
 * Wraps one float and, on apply, returns what ImageFilters.applySaturation gives for the passed
 * bitmap and that float.
 */
package app.image.filter;

import app.filter.ImageFilter;
import app.filter.ImageFilters;

import android.graphics.Bitmap;

public class ContrastFilter implements ImageFilter {

    private float amount;

    public ContrastFilter(final float amount){
        this.amount = amount;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return ImageFilters.applySaturation(bitmap, amount);
    }
}

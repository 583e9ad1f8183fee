/*
 * Keeps one float and, on apply, returns what ImageFilters.applyContrast gives for that float and
 * the passed bitmap.
 */
package app.image.filter;

import app.filter.ImageFilter;
import app.filter.ImageFilters;

import android.graphics.Bitmap;

public class FloatValueFilter implements ImageFilter {
    private float amount;

    public FloatValueFilter(final float amount){
        this.amount = amount;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return ImageFilters.applyContrast(amount, bitmap);
    }
}

/*
 * Keeps one int and, on apply, returns what ImageFilters.applyBrightness gives for that int and
 * the passed bitmap.
 */
package app.image.filter;

import app.filter.ImageFilter;
import app.filter.ImageFilters;

import android.graphics.Bitmap;

public class IntValueFilter implements ImageFilter {
    private int value;

    public IntValueFilter(final int value){
        this.value = value;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return ImageFilters.applyBrightness(value, bitmap);
    }
}

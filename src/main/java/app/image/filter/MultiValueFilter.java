/*
 * Holds an int level and three floats and, on apply, passes them with the bitmap to
 * ImageFilters.applyColorOverlay.
 */
package app.image.filter;

import app.filter.ImageFilter;
import app.filter.ImageFilters;

import android.graphics.Bitmap;

public class MultiValueFilter implements ImageFilter {

    private final int level;
    private final float first;
    private final float third;
    private final float second;

    public MultiValueFilter(final int level, final float first, final float second, final float third){
        this.level = level;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        // The floats go in constructor order, first, second, third, not in the order the fields
        // are declared.
        return ImageFilters.applyColorOverlay(level, first, second, third, bitmap);
    }
}

/*
 * Runs a bitmap through the added filters in insertion order, each taking the previous result, and
 * returns a null bitmap untouched. A filter that runs out of memory is retried once after a
 * garbage-collection request; if it fails again, the chain moves on with the prior bitmap.
 */
package app.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {

    private List<ImageFilter> filters = new ArrayList<ImageFilter>();

    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    public Bitmap applyFilters(Bitmap bitmap) {
        if (bitmap != null) {
            for (ImageFilter filter : filters) {
                try {
                    bitmap = filter.apply(bitmap);
                } catch (OutOfMemoryError ex) {
                    // retry once after asking for memory to be freed
                    System.gc();

                    try {
                        bitmap = filter.apply(bitmap);
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }

        return bitmap;
    }
}

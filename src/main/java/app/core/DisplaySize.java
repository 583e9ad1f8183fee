/*
 * Captures the activity's full display size in pixels once, at construction, using getRealMetrics,
 * which includes the system bar areas. If getDisplay returns null or throws, the metrics stay zero
 * and every getter returns 0.
 */
package app.core;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplaySize {
    private final DisplayMetrics metrics;

    public DisplaySize(Activity activity) {
        metrics = new DisplayMetrics();

        try {
            if (activity.getDisplay() != null) activity.getDisplay().getRealMetrics(metrics);
        } catch (Exception e) {new ErrorLogger().logError(activity, "ClsDisplaySize", "ClsDisplaySize", e.getMessage(), 0, false, 3);}
    }

    public int getHeight() {
        return this.metrics.heightPixels;
    }

    public int getLargerSize() {
        return Math.max(this.getWidth(), this.getHeight());
    }

    public int getSmallerSize() {
        return Math.min(this.getWidth(), this.getHeight());
    }

    public int getWidth() {
        return this.metrics.widthPixels;
    }
}

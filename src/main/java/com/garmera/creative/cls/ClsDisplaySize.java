/*
 * Reads an activity's display size in pixels once, at construction, and exposes the width, the
 * height and the shorter and longer side. On Android R and later with an attached display it uses
 * getRealMetrics, otherwise the default display's getMetrics; if reading fails, every getter
 * returns 0.
 */
package com.garmera.creative.cls;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

@SuppressWarnings("deprecation")
public class ClsDisplaySize {

    private final DisplayMetrics displaymetrics = new DisplayMetrics();

    public ClsDisplaySize(Activity activity){
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity.getDisplay() != null) {
                activity.getDisplay().getRealMetrics(displaymetrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsDisplaySize", "ClsDisplaySize", e.getMessage(), 0, false, 3);
        }
    }

    public int get_width(){
        return displaymetrics.widthPixels;
    }

    public int get_height(){
        return displaymetrics.heightPixels;
    }

    /**
     * Independent of orientation: a 1080x2400 display gives 1080 here and 2400 from get_maxsize.
     */
    public int get_minsize(){
        return Math.min(get_width(), get_height());
    }

    public int get_maxsize(){
        return Math.max(get_width(), get_height());
    }

}

/*
 * Holds a shape layer's fill settings, a gradient code and start and end colour ints, with plain
 * getters and setters and no range checks.
 */
package com.garmera.creative.cls.widget;

import android.content.Context;

public class ClsWidgetShape {

    private final Context context;
    private int gradient;
    private int colorstart;
    private int colorend;

    /**
     * Starts with gradient 0 and both colour ints equal.
     */
    public ClsWidgetShape(Context activity_context) {
        context = activity_context;
        gradient = 0;
        colorstart = -16777216;
        colorend = -16777216;
    }

    public int get_colorend() { return colorend; }

    public int get_colorstart() { return colorstart; }

    public int get_gradient() { return gradient; }

    public void set_colorend(int arg_colorend) { colorend = arg_colorend; }

    public void set_colorstart(int arg_colorstart) { colorstart = arg_colorstart; }

    public void set_gradient(int arg_gradient) { gradient = arg_gradient; }

}

/*
 * A StyleSpan preset to the bold typeface, needing no arguments.
 */
package com.garmera.creative.cls.post;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ClsPostBoldSpan extends StyleSpan {

    public ClsPostBoldSpan() {
        super(Typeface.BOLD);
    }

}

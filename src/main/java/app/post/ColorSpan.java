/*
 * Text span that draws its characters in the color passed to the constructor.
 */
package app.post;

import android.text.style.ForegroundColorSpan;

public class ColorSpan extends ForegroundColorSpan {

    public ColorSpan(int color) {
        super(color);
    }

}

/*
 * Draws a drawable inline with its source string, sitting on the text baseline.
 */
package app.post;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PostImageSpan extends ImageSpan {

    public PostImageSpan(Drawable drawable, String source) {
        super(drawable, source, ALIGN_BASELINE);
    }

}

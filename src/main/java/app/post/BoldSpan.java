/*
 * Text span that sets the bold typeface on the characters it covers.
 */
package app.post;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldSpan extends StyleSpan {

    public BoldSpan() {
        super(Typeface.BOLD);
    }

}

package com.garmera.creative.cls.post;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class ClsPostImageSpan extends ImageSpan {

    /*classe utilizzata per impostare l'immagine nel textview con la modifica da post editor*/

    public ClsPostImageSpan(Drawable d, String source) {
        // ALIGN_BASELINE places the bottom of the image on the text baseline. The source string
        // stays available through getSource().
        super(d, source, DynamicDrawableSpan.ALIGN_BASELINE);
    }

}

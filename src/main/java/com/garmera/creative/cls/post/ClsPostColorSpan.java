package com.garmera.creative.cls.post;

import android.text.style.ForegroundColorSpan;

/**
 * A distinct type for text colour set from the post editor; all behaviour is inherited unchanged
 * from ForegroundColorSpan.
 */
public class ClsPostColorSpan extends ForegroundColorSpan {

    /*classe utilizzata per impostare il colore del testo con la modifica da post editor*/

    public ClsPostColorSpan(int color) {
        super(color);
    }

}

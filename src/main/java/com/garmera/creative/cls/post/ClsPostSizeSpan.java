package com.garmera.creative.cls.post;

import android.text.style.RelativeSizeSpan;

public class ClsPostSizeSpan extends RelativeSizeSpan {

    /*classe utilizzata per impostare la dimensione del testo con la modifica da post editor*/

    public ClsPostSizeSpan(float proportion) {
        super(proportion);
    }

}

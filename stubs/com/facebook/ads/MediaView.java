/*
 * Stand-in for Facebook Audience Network's MediaView (the Audience Network SDK is not served by
 * the registry): an empty FrameLayout.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

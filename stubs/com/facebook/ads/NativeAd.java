/*
 * Stand-in for Facebook Audience Network's NativeAd (the Audience Network SDK is not served by the
 * registry): the plain placeholder ad of NativeAdBase, with no clicks to take, so registering views
 * for interaction does nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
    }
}

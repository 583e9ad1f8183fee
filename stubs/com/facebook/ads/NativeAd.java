/*
 * Stand-in for Facebook Audience Network's NativeAd (the Audience Network SDK is not served by the
 * registry). No ad ever loads, so there is nothing to register views for.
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

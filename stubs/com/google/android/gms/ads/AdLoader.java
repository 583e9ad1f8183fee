/*
 * Stand-in for Google Mobile Ads' native AdLoader (the ads SDK is not served by the registry): each
 * load hands the native-ad listener the code gave, on the main thread, a plain placeholder native
 * ad: a headline, a body and a call to action, no icon, image or media.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {

    private static final String HEADLINE = "Ad";
    private static final String BODY = "A plain placeholder ad";
    private static final String CALL_TO_ACTION = "Learn more";

    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoaded;

    AdLoader(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoaded) {
        this.onNativeAdLoaded = onNativeAdLoaded;
        this.onUnifiedNativeAdLoaded = onUnifiedNativeAdLoaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onNativeAdLoaded != null) {
                onNativeAdLoaded.onNativeAdLoaded(new PlaceholderNativeAd());
            } else if (onUnifiedNativeAdLoaded != null) {
                onUnifiedNativeAdLoaded.onUnifiedNativeAdLoaded(new PlaceholderUnifiedNativeAd());
            }
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoaded;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
            this.onNativeAdLoaded = onNativeAdLoaded;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoaded) {
            this.onUnifiedNativeAdLoaded = onUnifiedNativeAdLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onNativeAdLoaded, onUnifiedNativeAdLoaded);
        }
    }

    private static class PlaceholderNativeAd extends NativeAd {

        @Override
        public String getHeadline() {
            return HEADLINE;
        }

        @Override
        public String getBody() {
            return BODY;
        }

        @Override
        public String getCallToAction() {
            return CALL_TO_ACTION;
        }

        @Override
        public Image getIcon() {
            return null;
        }

        @Override
        public List<Image> getImages() {
            return Collections.emptyList();
        }

        @Override
        public MediaContent getMediaContent() {
            return null;
        }
    }

    private static class PlaceholderUnifiedNativeAd extends UnifiedNativeAd {

        @Override
        public String getHeadline() {
            return HEADLINE;
        }

        @Override
        public String getBody() {
            return BODY;
        }

        @Override
        public String getCallToAction() {
            return CALL_TO_ACTION;
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public MediaContent getMediaContent() {
            return null;
        }
    }
}

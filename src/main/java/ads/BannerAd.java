/*
 * Drives the Google Mobile Ads AdView found in the Activity's layout. A failed load hides the
 * view, and a successful load shows it. load binds the view and sends a single request the first
 * time. pause and resume forward to the view while it is bound. destroy hides the view, destroys
 * it and unbinds it, so the next load looks the view up and requests again.
 */
package ads;

import app.core.ErrorLogger;
import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.garmera.creative.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

//BannerAd
class BannerAd {

    private final Activity activity;
    /**
     * Null until the first load and again after destroy; it refers to the layout's view, which
     * this class does not create.
     */
    private AdView adView;

    public BannerAd(Activity activity) { this.activity = activity; }

    private void loadGoogle() {
        try {
            // The null check makes repeated loads do nothing: while the view is bound, the
            // listener is not registered again and no new ad is requested.
            if (this.adView == null) {
                this.adView = this.activity.findViewById(R.id.googleadview_adsbanner);
                // Visibility follows the latest load result: a failed banner takes no layout space
                // (GONE), and a successful one is revealed.
                this.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        try {
                            if (adView != null) {
                                adView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsBanner", "onAdFailedToLoad", e.getMessage(), 0, false, 3);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        try {
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsBanner", "onAdLoaded", e.getMessage(), 0, false, 3);
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanner", "load_google", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            if (this.adView != null) {
                // The view is hidden before it is destroyed, so no empty banner area stays on
                // screen.
                this.adView.setVisibility(View.GONE);
                this.adView.destroy();
                this.adView = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanner", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public void load() {
        try {
            loadGoogle();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanner", "load", e.getMessage(), 0, false, 3);
        }
    }

    public void pause() {
        try {
            if (this.adView != null) {
                // Forwarded only while the view is bound; before the first load or after destroy,
                // this call does nothing.
                this.adView.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanner", "pause", e.getMessage(), 0, false, 3);
        }
    }

    public void resume() {
        try {
            if (this.adView != null) {
                this.adView.resume();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanner", "resume", e.getMessage(), 0, false, 3);
        }
    }
}

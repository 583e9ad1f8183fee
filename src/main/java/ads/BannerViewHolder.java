/*
 * Drives a banner ad inside a RecyclerView row, loading it only when Premium does not report the
 * user as premium and tearing it down otherwise. loadBanner looks up the AdView in the row once,
 * attaches a listener that hides the view on failure and shows it on success, and then requests an
 * ad. destroy hides and releases the view and clears the field, so the next load looks the view up
 * again. pause and resume forward lifecycle calls, and resume destroys the banner instead once the
 * user is premium; each method logs exceptions through ErrorLogger rather than throwing them.
 */
package ads;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.garmera.creative.R;

import app.core.ErrorLogger;

import app.purchase.Premium;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    private final Activity activity;
    private final View view;
    private AdView adView;
    private Premium purchaseChecker;

    /**
     * Keeps the row's root view so loadBanner can find the AdView in it later; if creating the
     * Premium checker fails, the failure is logged and the holder is still constructed.
     */
    public BannerViewHolder(Activity activity, View viewRoot) {
        super(viewRoot);
        this.activity = activity;
        this.view = viewRoot;
        try {
            this.purchaseChecker = new Premium(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "ClsViewHolderBanner", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Premium status is checked on every call, so a holder reused after a purchase destroys its
     * banner instead of requesting another. The view lookup and listener setup run only while
     * adView is null, meaning on the first load or after destroy, but a new AdRequest is sent on
     * every non-premium call.
     */
    public void loadBanner() {
        try {
            if (!purchaseChecker.isPremium()) {
                if (this.adView == null) {
                    this.adView = view.findViewById(R.id.googleadview_recycleradsbanner);

                    this.adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            try {
                                if (adView != null) {
                                    adView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "ClsViewHolderBanner", "onAdFailedToLoad", e.getMessage(), 0, false, 3);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            try {
                                // Premium status is checked again because the user may have
                                // purchased while the request was in flight; in that case the
                                // freshly loaded ad is destroyed rather than shown.
                                if (purchaseChecker.isPremium() || adView == null) {
                                    destroy();
                                } else {
                                    adView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "ClsViewHolderBanner", "onAdLoaded", e.getMessage(), 0, false, 3);
                            }
                        }

                    });
                }
                this.adView.loadAd(new AdRequest.Builder().build());
            } else {
                destroy();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "load", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Clearing the field after AdView.destroy makes repeated calls do nothing and forces the next
     * loadBanner to look the view up and attach a new listener.
     */
    public void destroy() {
        try {
            if (this.adView != null) {
                this.adView.setVisibility(View.GONE);
                this.adView.destroy();
                this.adView = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Wraps loadBanner in its own catch, which gives a second logging layer around a method that
     * already catches its own exceptions.
     */
    public void load() {
        try {
            loadBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "load", e.getMessage(), 0, false, 3);
        }
    }

    public void pause() {
        try {
            if (this.adView != null) {
                this.adView.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "pause", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Destroys instead of resuming when the user is now premium or no banner exists; with a null
     * adView, destroy does nothing.
     */
    public void resume() {
        try {
            if (purchaseChecker.isPremium() || this.adView == null) {
                destroy();
            } else {
                this.adView.resume();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsViewHolderBanner", "resume", e.getMessage(), 0, false, 3);
        }
    }

}

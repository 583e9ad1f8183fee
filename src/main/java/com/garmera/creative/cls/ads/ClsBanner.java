/*
 * Drives a banner AdView that is already part of the activity layout: load looks the view up once,
 * attaches a listener that shows it when an ad arrives and hides it when loading fails, then
 * requests an ad. pause, resume and destroy pass the activity lifecycle on to the view and do
 * nothing before load has found it. destroy clears the field, so a later load looks the view up
 * again and sends a fresh request. Each exception is caught and handed to ClsError, so none of
 * these methods throws to the caller.
 */
package com.garmera.creative.cls.ads;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

class ClsBanner {

    private final Activity activity;

    /**
     * Null until load_google finds the view, and null again after destroy; the lifecycle methods
     * and both listener callbacks check it before use.
     */
    private AdView googleadview;

    public ClsBanner(Activity activity) {
        this.activity = activity;
    }

    public void pause() {
        try {
            if (googleadview != null) {
                googleadview.pause();
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsBanner.class.getSimpleName(), "pause", e.getMessage(), 0,false, 3);
        }
    }

    public void destroy() {
        try {
            if (googleadview != null) {
                // Set to GONE before destroying so the emptied view stops taking layout space.
                googleadview.setVisibility(View.GONE);

                googleadview.destroy();

                // Clearing the reference is what lets a later load look the view up again and send
                // a new request.
                googleadview = null;
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsBanner.class.getSimpleName(), "destroy", e.getMessage(), 0,false, 3);
        }
    }

    public void resume() {
        try {
            if (googleadview != null) {
                googleadview.resume();
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsBanner.class.getSimpleName(), "resume", e.getMessage(), 0,false, 3);
        }
    }

    public void load() {
        try {
            load_google();
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsBanner.class.getSimpleName(), "load", e.getMessage(), 0,false, 3);
        }
    }

    private void load_google()
    {
        try {
            // While a view is held, repeated load calls do nothing, so one request is made per
            // lookup.
            if (googleadview == null) {
                // If the layout has no view with this id the field becomes null, the next call
                // throws, and the outer catch logs it with the field left null.
                googleadview = this.activity.findViewById(R.id.googleadview_adsbanner);

                // The listener is attached before loadAd so neither result callback can be missed.
                googleadview.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            // Checked again because destroy may have cleared the field before the
                            // result arrives.
                            if (googleadview != null) {
                                googleadview.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            ClsError error = new ClsError();
                            error.add_error(activity, ClsBanner.class.getSimpleName(), "onAdLoaded", e.getMessage(), 0,false, 3);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        try {
                            if (googleadview != null) {
                                googleadview.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ClsError error = new ClsError();
                            error.add_error(activity, ClsBanner.class.getSimpleName(), "onAdFailedToLoad", e.getMessage(), 0,false, 3);
                        }
                    }
                });

                // A default request with no extra options.
                AdRequest request = new AdRequest.Builder().build();
                googleadview.loadAd(request);
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsBanner.class.getSimpleName(), "load_google", e.getMessage(), 0,false, 3);
        }
    }

}

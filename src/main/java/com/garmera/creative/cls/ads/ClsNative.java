/*
 * Loads one Google native ad and draws it into a FrameLayout found inside a view supplied by the
 * caller, using one of three view arrangements chosen by a layout type. A caller may register a
 * callback, then calls load, which stores the view, the type and the layout resource and starts an
 * AdLoader request. When the ad arrives, the success handler clears any earlier ad and inflates
 * the given NativeAdView layout. It then fills the asset views, attaches the ad view, marks the
 * instance loaded and runs the callback. A failed request empties and hides the container, and
 * images go through Glide with a placeholder drawable as the fallback.
 */
package com.garmera.creative.cls.ads;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import ads.AdsManager;

class ClsNative {

    /**
     * Used for the AdLoader, resource lookups, Glide requests and every ClsError report.
     */
    private final Activity activity;
    /**
     * Container passed to load; load_google searches it for R.id.framelayoutgoogle_ad on each
     * call.
     */
    private View view;
    private LayoutInflater layoutinflater;
    /**
     * 0 binds the full layout with media, image and call-to-action; 1 binds the compact ids; 2
     * binds the notification ids. Any other value leaves the asset views null, so the ad is never
     * attached and the callback never runs.
     */
    private int layouttype;

    /**
     * The ad view currently attached, or null after destroy; is_loaded needs it to be non-null.
     */
    private NativeAdView googlenativeadview;
    private FrameLayout googleframelayout;
    /**
     * Layout resource inflated for each ad. Its root must be a NativeAdView, or the cast in the
     * success handler throws and the error goes to ClsError.
     */
    private int googleresource;
    /**
     * True only from a finished render until the next destroy, load or failed request.
     */
    private boolean googleloaded;

    /**
     * Runs once after each ad is drawn; it starts as a no-op.
     */
    private AdsManager.Callback nativecallback;

    /**
     * Starts with a no-op callback so the callback can run even if add_nativecallback is never
     * called.
     */
    public ClsNative(Activity activity) {

        // Assigned before the try, so the final field is set even if the inflater lookup throws
        // and the catch can still pass it to ClsError.
        this.activity = activity;

        try {

            this.layoutinflater = LayoutInflater.from(this.activity);
            this.googleloaded = false;
            this.nativecallback = () -> {};

        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsNative", "ClsNative", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Replaces any earlier callback; null is tolerated because the success handler checks for it
     * before running.
     */
    public void add_nativecallback(AdsManager.Callback nativecallback) {
        this.nativecallback = nativecallback;
    }

    /**
     * Empties and hides the container, then destroys the ad view and drops it. Each part is behind
     * a null check, so repeated calls do nothing extra. The success handler calls this first, so a
     * new ad replaces the old one instead of stacking views.
     */
    public void destroy() {

        try {

            if (this.googleframelayout != null) {
                this.googleframelayout.removeAllViews();
                this.googleframelayout.setVisibility(View.GONE);
            }

            if (this.googlenativeadview != null) {
                this.googlenativeadview.destroy();
                this.googlenativeadview = null;
            }

            this.googleloaded = false;

        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsNative", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Both conditions are needed: after destroy the view is null, so the result is false whatever
     * the flag holds.
     */
    public boolean is_loaded() {

        if (googleloaded && googlenativeadview != null) {
            return(true);
        } else {
            return(false);
        }
    }

    /**
     * The type and resource are read only when the ad arrives, so calling load again before the
     * first ad returns changes how that first ad is drawn. The flag is reset so is_loaded reports
     * false while a request is in flight.
     */
    public void load(View view, int layouttype, int facebookresource, int googleresource) {

        try {

            this.view = view;
            this.layouttype = layouttype;
            this.googleresource = googleresource;
            this.googleloaded = false;

            this.load_google();

        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsNative", "load", e.getMessage(), 0, false, 3);
        }
    }

    private void load_google() {

        try {

            // Looked up on every load, so each new view gets its own container; if the id is
            // absent the null container makes the later steps throw into the catch blocks.
            this.googleframelayout = (FrameLayout) this.view.findViewById(R.id.framelayoutgoogle_ad);
            this.googleloaded = false;

            // The ad unit id comes from the string resource nativeadvanced.
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, this.activity.getResources().getString(R.string.nativeadvanced));

            builder.forNativeAd(nativeAd -> {

                try {

                    // Clears the old ad, resets the flag and hides the container; the container
                    // becomes visible again only once the new view is attached.
                    this.destroy();
                    // Inflated with attachToParent false, so the container supplies layout params
                    // but the view is added only after every asset is filled.
                    this.googlenativeadview =  (NativeAdView) this.layoutinflater.inflate(this.googleresource, this.googleframelayout, false);

                    ImageView imageviewicon = null;
                    TextView textviewheadline = null;
                    TextView textviewbody = null;

                    // Only type 0 registers a media view and a call-to-action button; types 1 and
                    // 2 bind just icon, headline and body, from ids with the _compact or
                    // _notification suffix.
                    switch (this.layouttype) {

                        case 0:

                            MediaView mediaview = null;
                            ImageView imageviewimage = null;
                            MaterialButton materialbutton = null;

                            imageviewicon = (ImageView) this.googlenativeadview.findViewById(R.id.imageviewicon_nativeadgoogle);
                            textviewheadline = (TextView) this.googlenativeadview.findViewById(R.id.textviewheadline_nativeadgoogle);
                            textviewbody = (TextView) this.googlenativeadview.findViewById(R.id.textviewbody_nativeadgoogle);

                            mediaview = (MediaView) this.googlenativeadview.findViewById(R.id.mediaview_nativeadgoogle);
                            imageviewimage = (ImageView) this.googlenativeadview.findViewById(R.id.imageview_nativeadgoogle);
                            materialbutton = (MaterialButton) this.googlenativeadview.findViewById(R.id.materialbutton_nativeadgoogle);

                            this.googlenativeadview.setMediaView(mediaview);
                            this.googlenativeadview.setCallToActionView(materialbutton);

                            // Media content wins. Otherwise the plain ImageView is shown with the
                            // first image, or with the placeholder when the list is empty. For
                            // example, an ad without media content that has two images shows the
                            // first image's URI.
                            if (nativeAd.getMediaContent() != null) {

                                mediaview.setMediaContent(nativeAd.getMediaContent());
                                mediaview.setVisibility(View.VISIBLE);
                                imageviewimage.setVisibility(View.GONE);

                            } else {

                                mediaview.setVisibility(View.GONE);
                                imageviewimage.setVisibility(View.VISIBLE);

                                if (nativeAd.getImages().size() > 0) {
                                    this.load_glide(nativeAd.getImages().get(0).getUri(), imageviewimage);
                                } else {
                                    imageviewimage.setImageResource(R.drawable.ic_no_wallpaper);
                                }
                            }

                            if (nativeAd.getCallToAction() != null) {

                                materialbutton.setText(nativeAd.getCallToAction());
                                materialbutton.setVisibility(View.VISIBLE);

                            } else {
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout, so the other views do not shift.
                                materialbutton.setVisibility(View.INVISIBLE);
                            }
                            break;

                        case 1:

                            imageviewicon = (ImageView) this.googlenativeadview.findViewById(R.id.imageviewicon_nativeadgoogle_compact);
                            textviewheadline = (TextView) this.googlenativeadview.findViewById(R.id.textviewheadline_nativeadgoogle_compact);
                            textviewbody = (TextView) this.googlenativeadview.findViewById(R.id.textviewbody_nativeadgoogle_compact);
                            break;

                        case 2:

                            imageviewicon = (ImageView) this.googlenativeadview.findViewById(R.id.imageviewicon_nativeadgoogle_notification);
                            textviewheadline = (TextView) this.googlenativeadview.findViewById(R.id.textviewheadline_nativeadgoogle_notification);
                            textviewbody = (TextView) this.googlenativeadview.findViewById(R.id.textviewbody_nativeadgoogle_notification);
                            break;
                    }

                    // If the chosen layout lacks any of the three ids, nothing is attached, the
                    // flag stays false and the callback does not run.
                    if (imageviewicon != null && textviewheadline != null && textviewbody != null) {

                        this.googlenativeadview.setIconView(imageviewicon);
                        this.googlenativeadview.setHeadlineView(textviewheadline);
                        this.googlenativeadview.setBodyView(textviewbody);

                        // A missing icon, headline or body falls back to the placeholder drawable
                        // or an empty string, not to whatever the layout defines.
                        if (nativeAd.getIcon() != null) {
                            this.load_glide(nativeAd.getIcon().getUri(), imageviewicon);
                        } else {
                            imageviewicon.setImageResource(R.drawable.ic_no_wallpaper);
                        }


                        if (nativeAd.getHeadline() != null) {
                            textviewheadline.setText(nativeAd.getHeadline());
                        } else {
                            textviewheadline.setText("");
                        }

                        if (nativeAd.getBody() != null) {
                            textviewbody.setText(nativeAd.getBody());
                        } else {
                            textviewbody.setText("");
                        }

                        // Called after all asset views are set, so the ad is bound to the views
                        // just filled.
                        this.googlenativeadview.setNativeAd(nativeAd);

                        this.googleframelayout.addView(this.googlenativeadview);
                        this.googleframelayout.setVisibility(View.VISIBLE);
                        // Set before the callback, so is_loaded() already returns true inside
                        // the callback.
                        this.googleloaded = true;

                        if (this.nativecallback != null) {
                            this.nativecallback.run();
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(this.activity, "ClsNative", "onNativeAdLoaded", e.getMessage(), 0, false, 3);
                }

            });


            AdListener adlistener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {

                    try {

                        // Only the container is cleared here; the ad view field is kept and the
                        // callback is not run on failure.
                        googleframelayout.removeAllViews();
                        googleframelayout.setVisibility(View.GONE);
                        googleloaded = false;

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ClsNative", "onAdFailedToLoad", e.getMessage(), 0, false, 3);
                    }
                }
            };

            AdLoader adloader = builder.withAdListener(adlistener).build();

            AdRequest adrequest = new AdRequest.Builder().build();

            // Returns at once; the outcome arrives later through the two handlers set up above.
            adloader.loadAd(adrequest);

        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsNative", "load_google", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Loads a remote image URI into the given ImageView, caching it on disk with
     * DiskCacheStrategy.ALL and cropping it to fill. The view parameter is the target ImageView,
     * not the field of the same name.
     */
    private void load_glide(Uri imageuri, ImageView view) {

        try {

            Glide.with(this.activity)
                    .load(imageuri)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {
                                // Sets the placeholder drawable explicitly when the download
                                // fails.
                                view.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception exception) {
                                new ClsError().add_error(activity, "ClsNative", "onLoadFailed", exception.getMessage(), 0, false, 3);
                            }

                            return false; //con 'true' no pinta el placeholder
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false;

                        }
                    })
                    .into(view);

        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsNative", "load_glide", e.getMessage(), 0, false, 3);
        }
    }

}

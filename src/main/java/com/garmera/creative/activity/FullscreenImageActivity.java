/*
 * Shows one image full screen in a zoomable view, using the image URL and background colour passed
 * as intent extras, and finishes at once when the extras or the URL are missing or empty. The
 * theme and status bar are set from saved settings before the layout is built; when
 * premium.get_silver() is false, a Facebook banner is requested and the Google banner is used only
 * after the Facebook banner reports an error. Lifecycle callbacks record the state in
 * activitystatus and pause, resume or destroy whichever banners exist. Each method catches its own
 * exceptions and reports them through ClsError instead of letting them propagate.
 */
package com.garmera.creative.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.AnalyticsApplication;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class FullscreenImageActivity extends AppCompatActivity {

    /**
     * Lifecycle state passed as the last argument of every add_error call: 0 after start, resume
     * or initialisation, 1 after pause or stop, 2 after destroy.
     */
    private int activitystatus;

    private ClsPremium premium;

    private LinearLayout linearlayoutbannerfacebook;
    private AdView adbannerfacebook;
    private com.google.android.gms.ads.AdView adbannergoogle;

    /**
     * Static, so one Picasso instance built on the first image load is reused by every later
     * instance of this activity; it is built on the application context, not the activity.
     */
    private static Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        try{

            // Must run before super.onCreate and setContentView so the dark theme applies to the
            // views that are inflated.
            set_theme();

            super.onCreate(savedInstanceState);

            setContentView(R.layout.fullscreen_image_activity);

            // Lets the layout extend behind the status bar; on Lollipop and later the bar is also
            // made transparent so the image shows through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            inizialize_var();

        }catch (Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onClick", e.getMessage(), 0, true, activitystatus);
        }

    }

    @Override
    public void onPause(){

        try{

            activitystatus = 1;

            if (adbannergoogle != null) {
                adbannergoogle.pause();
            }

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        // Called outside the try so the superclass call still happens when pausing the banner
        // throws; onDestroy, onResume, onStart and onStop follow the same pattern.
        super.onPause();

    }

    @Override
    public void onDestroy(){

        try{

            activitystatus = 2;

            if (adbannerfacebook != null) {
                adbannerfacebook.destroy();
            }
            if (adbannergoogle != null) {
                adbannergoogle.destroy();
            }

        }catch (Exception e) {
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }

        super.onDestroy();

    }

    @Override
    public void onResume(){

        try{

            activitystatus = 0;

            if (adbannergoogle != null) {
                adbannergoogle.resume();
            }

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }

        super.onResume();

    }

    @Override
    public void onStart(){

        try{

            activitystatus = 0;

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }

        super.onStart();

    }

    @Override
    public void onStop(){

        try{

            activitystatus = 1;

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }

        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {

        try{

            int id = menuitem.getItemId();

            // The toolbar's up arrow closes the viewer; the item is still passed to the superclass
            // afterwards.
            if (id == android.R.id.home) {
                finish();
            }

        }catch (Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }

        return super.onOptionsItemSelected(menuitem);

    }

    private void set_theme(){

        try{

            ClsSettings settings = new ClsSettings(getBaseContext());

            if (settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }

            // With the status bar setting on, only versions below M get the dark surface colour;
            // with it off, FLAG_FULLSCREEN hides the status bar entirely.
            if (settings.get_statusbar()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorSurfaceDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "set_theme", e.getMessage(), 0, true, activitystatus);
        }

    }

    private void inizialize_var(){

        try{

            activitystatus = 0;

            premium = new ClsPremium(this);

            // When get_silver is true, no banner is created and the window may draw outside its
            // normal limits; otherwise the Facebook banner is set up before the image is handled.
            if (premium.get_silver()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                inizialize_ad();
            }

            // The screen view is sent before the extras are checked, so it is recorded even when
            // the activity then finishes for missing input.
            inizialize_analytics();

            Toolbar toolbar_fullscreenimage = findViewById(R.id.toolbar_fullscreenimage);
            setTitle("");
            setSupportActionBar(toolbar_fullscreenimage);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            RelativeLayout relativelayout_fullscreenimage = findViewById(R.id.relativelayout_fullscreenimage);
            TouchImageView touchimageview_fullscreenimage = findViewById(R.id.touchimageview_fullscreenimage);

            Bundle bundle = getIntent().getExtras();

            // Three separate checks end in finish(): no extras at all, no "image" string, or an
            // empty one.
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, which is a fully transparent colour.
                int background = bundle.getInt("background");
                String strimage =  bundle.getString("image");
                if (strimage != null) {
                    if (!strimage.isEmpty()) {

                        getWindow().setNavigationBarColor(background);

                        // The banner container is assigned only inside inizialize_ad, so it is
                        // null here when get_silver is true.
                        if (linearlayoutbannerfacebook != null) {
                            linearlayoutbannerfacebook.setBackgroundColor(background);
                        }

                        // adbannergoogle is assigned only in the Facebook error callback, so it is
                        // non-null here only if that callback has already run.
                        if (adbannergoogle != null) {
                            adbannergoogle.setBackgroundColor(background);
                        }

                        relativelayout_fullscreenimage.setBackgroundColor(background);

                        // Lazily creates the shared Picasso instance with an OkHttp-backed
                        // downloader the first time any instance loads an image.
                        if (picasso == null) {
                            OkHttpClient picassoClient = new OkHttpClient();
                            picasso = new Picasso.Builder(getApplicationContext()).downloader(new OkHttp3Downloader(picassoClient)).build();
                        }

                        // Width 1440 with height 0 keeps the aspect ratio, and onlyScaleDown
                        // leaves smaller images alone: a 2880x1620 image is decoded at 1440x810,
                        // while a 1080x1920 image stays at its own size.
                        picasso.load(strimage).resize(1440, 0).onlyScaleDown().noFade().placeholder(R.drawable.ic_no_wallpaper).into(touchimageview_fullscreenimage);

                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }catch(Exception e){
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "inizialize_var", e.getMessage(), 0, true, activitystatus);
        }

    }

    private void inizialize_ad(){

        try {

            // In the get_silver branch, any existing banners are destroyed, hidden and their
            // fields cleared so later lifecycle calls skip them.
            if (premium.get_silver()){
                if (adbannerfacebook != null) {
                    adbannerfacebook.destroy();
                    adbannerfacebook = null;
                }
                if (linearlayoutbannerfacebook != null) {
                    linearlayoutbannerfacebook.setVisibility(View.GONE);
                }
                if (adbannergoogle != null) {
                    adbannergoogle.destroy();
                    adbannergoogle.setVisibility(View.GONE);
                    adbannergoogle = null;
                }
            } else {
                // The null check keeps the Facebook banner from being created and loaded more than
                // once.
                if (adbannerfacebook == null) {
                    AudienceNetworkAds.initialize(this);
                    // Creates a 50-dp-high banner using the placement id stored in the
                    // facebook_banner string resource.
                    adbannerfacebook = new AdView(this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
                    AdListener adlistener = new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            try {
                                // Facebook banner failed: fall back to the Google banner
                                if (adbannergoogle == null) {
                                    // The Google banner is taken from the layout and kept hidden
                                    // until its own listener reports a loaded ad.
                                    adbannergoogle = findViewById(R.id.adbannergoogle_fullscreenimage);
                                    adbannergoogle.setVisibility(View.GONE);
                                    adbannergoogle.setAdListener(new com.google.android.gms.ads.AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            try {
                                                if (adbannergoogle != null) {
                                                    adbannergoogle.setVisibility(View.VISIBLE);
                                                }
                                                if (linearlayoutbannerfacebook != null) {
                                                    linearlayoutbannerfacebook.setVisibility(View.GONE);
                                                }
                                            }catch(Exception e) {
                                                new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            try {
                                                if (adbannergoogle != null) {
                                                    adbannergoogle.setVisibility(View.GONE);
                                                }
                                                if (linearlayoutbannerfacebook != null) {
                                                    linearlayoutbannerfacebook.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                                            }
                                        }
                                    });

                                    // Requests the fallback ad only once, since this block runs
                                    // only while adbannergoogle is still null.
                                    AdRequest adrequest = new AdRequest.Builder().build();
                                    adbannergoogle.loadAd(adrequest);
                                }
                                // The Facebook container is hidden after every error, even when
                                // the Google fallback was already set up by an earlier error.
                                if (linearlayoutbannerfacebook != null) {
                                    linearlayoutbannerfacebook.setVisibility(View.GONE);
                                }
                            }catch(Exception e) {
                                new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onError", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            try {
                                if (linearlayoutbannerfacebook != null) {
                                    linearlayoutbannerfacebook.setVisibility(View.VISIBLE);
                                }
                                if (adbannergoogle != null) {
                                    adbannergoogle.setVisibility(View.GONE);
                                }
                            }catch(Exception e) {
                                new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    };

                    // The container is looked up only once and reused by later calls.
                    if (linearlayoutbannerfacebook == null) {
                        linearlayoutbannerfacebook = findViewById(R.id.linearlayoutbannerfacebook_fullscreenimage);
                    }

                    // The container is shown before the load result is known; the listener above
                    // hides it again on error.
                    linearlayoutbannerfacebook.addView(adbannerfacebook);
                    linearlayoutbannerfacebook.setVisibility(View.VISIBLE);
                    // The listener is attached through the load config rather than on the view, so
                    // callbacks only arrive for this load.
                    AdView.AdViewLoadConfig loadaonfig = adbannerfacebook.buildLoadAdConfig().withAdListener(adlistener).build();
                    adbannerfacebook.loadAd(loadaonfig);
                }
            }
        }catch(Exception e) {
            new ClsError().add_error(this, "FullscreenImageActivity", "inizialize_ad", e.getMessage(), 0, false, activitystatus);
        }

    }

    private void inizialize_analytics(){

        try{

            // Assumes the application object is an AnalyticsApplication; otherwise the cast throws
            // and the error is logged, and no screen view is sent.
            Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            tracker.setScreenName("FullscreenImageActivity");
            // Sends one screen view hit under the name set on the line before, each time this
            // method runs.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        }catch (Exception e) {
            new ClsError().add_error(FullscreenImageActivity.this, "FullscreenImageActivity", "inizialize_analytics", e.getMessage(), 0, true, activitystatus);
        }

    }

}

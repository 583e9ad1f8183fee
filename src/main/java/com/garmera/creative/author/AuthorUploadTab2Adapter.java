/*
 * Shows a user's uploaded wallpapers in a RecyclerView and pages in more of them as the last row
 * is bound. For users without the silver premium level, a native ad row is mixed in at every
 * seventh position. Binding the last row can start a background thread that POSTs the current list
 * size as an offset. That thread has the returned JSON page parsed on the main thread, appends new
 * items to the shared list, and rewrites a JSON cache file of the whole list. The thread reports
 * to a main-thread Handler, which updates the failed, duplicate and end-of-list state that decides
 * whether the next load may start. Tapping a wallpaper opens WallpaperCard with the wallpaper's
 * fields and the tab's server and cache settings.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.florent37.picassopalette.PicassoPalette;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call destroy() when the list is discarded so that pending loader messages and the created ads
 * are released.
 */
public class AuthorUploadTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the caller passed in. The adapter appends loaded pages to it on
     * the main thread, so the caller sees the growth and the row count follows its size.
     */
    private final List<ClsWallpaper> list_wallpaper;
    private final AuthorActivity authoractivity;
    private final AuthorUploadTab2 authoruploadtab2;
    private ClsPremium premium;
    private Picasso picasso;
    /**
     * Set on the main thread before the loader thread starts and cleared by that thread when it
     * ends. It is volatile so onBindViewHolder sees the worker's reset.
     */
    private volatile boolean running_loadmorewallpaper;
    /**
     * Time in milliseconds when a page last came back with less than a full page. It starts at 0,
     * so the elapsed-time check passes on the first scroll to the end.
     */
    private long lastresult_loadmorewallpaper;
    /**
     * The handler sets this at the start of every result. It is cleared again only for a
     * successful result with a non-empty list.
     */
    private boolean failed_loadmorewallpaper;
    /**
     * Set when a loaded page holds an id already in the list. While it is true, onBindViewHolder
     * starts no new load, and only the loader thread resets it.
     */
    private boolean duplicated_loadmorewallpaper;
    /**
     * The most recently created Facebook ad. onAdLoaded renders an ad only if it is still this
     * one.
     */
    private NativeAd nativeadfacebook;
    /**
     * Every Facebook ad created by ad holders, kept so that destroy() can release them.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    /**
     * The Google fallback ad view from the latest successful load; each load replaces it.
     */
    private UnifiedNativeAdView adviewgoogle;
    private static final int VIEWTYPEWALLPAPER = 0;
    private static final int VIEWTYPEAD = 1;
    /**
     * Ad rows sit at positions 7, 14, 21 and so on; position 0 never holds an ad.
     */
    private static final int SHOWPOSITIONAD = 7;

    AuthorUploadTab2Adapter(List<ClsWallpaper> list_wallpaper, AuthorActivity authoractivity, AuthorUploadTab2 authoruploadtab2) {

        this.list_wallpaper = list_wallpaper;
        this.authoractivity = authoractivity;
        this.authoruploadtab2 = authoruploadtab2;

        try {

            this.premium = new ClsPremium(authoractivity);

            OkHttpClient okHttpClient = new OkHttpClient();

            // A dedicated Picasso instance that downloads through OkHttp and is used for every
            // thumbnail in this adapter.
            this.picasso = new Picasso.Builder(authoractivity)
                    .downloader(new OkHttp3Downloader(okHttpClient))
                    .build();

            // The load-more flags start cleared so the first scroll to the end can start a load.
            this.running_loadmorewallpaper = false;

            this.lastresult_loadmorewallpaper = 0;

            this.failed_loadmorewallpaper = false;

            this.duplicated_loadmorewallpaper = false;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "AuthorUploadTab2Adapter", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Drops queued loader messages, then destroys every Facebook ad created and the latest Google
     * ad view.
     */
    public void destroy() {
        try {

            this.handler_loadmorewallpaper.removeCallbacksAndMessages(null);

            // The current ad is also in the list, so it is skipped here and destroyed once below
            // instead of twice.
            for (NativeAd nativead : this.list_nativeadfacebook) {
                if (nativead != this.nativeadfacebook) {
                    nativead.destroy();
                }
            }
            this.list_nativeadfacebook.clear();

            if (this.nativeadfacebook != null) {
                this.nativeadfacebook.destroy();
            }

            if (this.adviewgoogle != null) {
                this.adviewgoogle.destroy();
            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "destroy", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }
    }

    /**
     * Example: positions 7 and 14 are ads, while 6 and 8 are wallpapers. Silver users get only
     * wallpaper rows, and if the premium check throws, the row falls back to a wallpaper.
     */
    @Override
    public int getItemViewType(int position){
        try {
            if (!this.premium.get_silver()) {
                if (position > 0 && position % SHOWPOSITIONAD == 0) {
                    return VIEWTYPEAD;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "getItemViewType", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }

        return VIEWTYPEWALLPAPER;
    }

    /**
     * Maps an adapter position to a list index by subtracting the ads before it: position 8 gives
     * 8 - 1 = 7, and position 15 gives 15 - 2 = 13. Ad positions never reach this method because
     * onBindViewHolder calls it only for wallpaper rows.
     */
    private int get_reallistposition(int position) {
        try {
            if (!this.premium.get_silver()) {
                if (position >= SHOWPOSITIONAD) {
                    return position - position / SHOWPOSITIONAD;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "get_reallistposition", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }
        return position;
    }

    /**
     * Ad holders start loading their ad when they are created, so a recycled ad holder keeps the
     * ad it already shows.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) {
                View view = LayoutInflater.from(this.authoractivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            } else {
                View view;
                // The layout setting is read each time a holder is created: 0 picks
                // recycler_wallpaper_one, and any other value picks recycler_wallpaper_two.
                // Existing holders keep the layout they were built with.
                if (this.authoractivity.settings.get_wallpaperlayout() == 0)
                    view = LayoutInflater.from(this.authoractivity).inflate(R.layout.recycler_wallpaper_one, parent, false);
                else
                    view = LayoutInflater.from(this.authoractivity).inflate(R.layout.recycler_wallpaper_two, parent, false);
                return new ViewHolder(view);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }
        return null;
    }

    /**
     * Binding the last row may start a page load. Wallpaper rows also get their thumbnail, palette
     * and click handler here, while ad rows need nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // Load-more gate. The list size must be a whole number of pages, because a size that
            // is not a multiple of the page limit shows the last page came back short. No load or
            // initial fill may be running. Either the refresh interval has passed since the last
            // short page, or the activity has recorded an edit newer than it. Example with a page
            // limit of 20: 40 items passes the first check, and 45 does not.
            if (position == getItemCount() - 1) {
                if (this.list_wallpaper.size()%this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    if (!this.running_loadmorewallpaper && !this.authoruploadtab2.running_inizializewallpaper) {
                        long timerefresh = this.authoractivity.getResources().getInteger(R.integer.serverurl_refresh);
                        if ((System.currentTimeMillis() - this.lastresult_loadmorewallpaper) > timerefresh || this.authoractivity.wallpaperrefresh.get_lasteditrefresh() > this.lastresult_loadmorewallpaper) {
                            // A duplicate stays blocked, because only the loader thread clears
                            // that flag and the thread is not started while the flag is set.
                            if (!this.failed_loadmorewallpaper && !this.duplicated_loadmorewallpaper) {
                                this.running_loadmorewallpaper = true;
                                new Thread(runnable_loadmorewallpaper).start();
                            } else {
                                // Clearing only the failed flag means the next bind of the last
                                // row retries the load.
                                this.failed_loadmorewallpaper = false;
                            }
                        }
                    }
                }

            }

            // Ad rows skip all the binding below.
            if (getItemViewType(position) == VIEWTYPEWALLPAPER) {
                ViewHolder viewholder = (ViewHolder) holder;
                // The index is shifted past the ad rows above this position.
                ClsWallpaper wallpaper = this.list_wallpaper.get(get_reallistposition(position));

                // A colorpalette of 0 marks a wallpaper whose color is not known yet. Only then is
                // a palette computed after the thumbnail loads, and the result is stored on the
                // wallpaper so later binds and the WallpaperCard extras reuse it.
                if (wallpaper.colorpalette == 0) {
                    picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            try {
                                // create palette asynchronously
                                PicassoPalette.with(wallpaper.thumb, viewholder.imageview).use(3)
                                        .intoCallBack(new PicassoPalette.CallBack() {
                                            @Override
                                            public void onPaletteLoaded(Palette palette) {
                                                try {
                                                    // pick the first color dark enough, falling back to the dominant one
                                                    int color = authoractivity.getResources().getColor(R.color.colorPrimary);
                                                    // Example: a dominant luminance of 0.8 is too light,
                                                    // so a vibrant color at 0.3 is kept. If dominant,
                                                    // vibrant and muted are all 0.5 or above, the
                                                    // dominant color is used after all. Each getter
                                                    // returns colorPrimary when the palette lacks that
                                                    // swatch.
                                                    wallpaper.colorpalette = palette.getDominantColor(color);
                                                    if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                        wallpaper.colorpalette = palette.getVibrantColor(color);
                                                        if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                            wallpaper.colorpalette = palette.getMutedColor(color);
                                                            if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                                wallpaper.colorpalette = palette.getDominantColor(color);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onPaletteLoaded", e.getMessage(), 0, true, authoractivity.activitystatus);
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onSuccess", e.getMessage(), 0, true, authoractivity.activitystatus);
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                // On a failed thumbnail the placeholder is set again and
                                // colorpalette stays 0, so the next bind tries the palette again.
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                            }
                        }

                    });
                } else {
                    // The color is already known, so the thumbnail is loaded without a palette
                    // pass.
                    picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            try {
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                            }
                        }

                    });
                }

                // The click handler captures this bind's wallpaper, and rebinding the holder
                // replaces the listener.
                viewholder.rvlarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Bundle bundle = new Bundle();

                            bundle.putString("id", wallpaper.id);
                            bundle.putString("user", wallpaper.user);
                            bundle.putString("url", wallpaper.url);
                            bundle.putString("tags", wallpaper.tags);
                            bundle.putString("date", wallpaper.date);
                            bundle.putString("thumb", wallpaper.thumb);
                            bundle.putString("resolution", wallpaper.resolution);
                            bundle.putString("title", wallpaper.title);
                            bundle.putString("credit", wallpaper.credit);
                            bundle.putString("size", wallpaper.size);
                            bundle.putInt("downloads", wallpaper.downloads);
                            bundle.putInt("colorpalette", wallpaper.colorpalette);
                            bundle.putString("text", wallpaper.text);
                            // Besides the wallpaper fields, the intent carries the tab's refresh
                            // time, server URL, post data and cache paths.
                            bundle.putLong("refresh", authoruploadtab2.refresh_inizializewallpaper);
                            bundle.putString("serverurl", authoruploadtab2.SERVERURL_WALLPAPER);
                            bundle.putString("serverpost", authoruploadtab2.SERVERPOST_WALLPAPER);
                            bundle.putString("cachefolderpath", authoruploadtab2.CACHEFOLDERPATH_USERWALLPAPER);
                            bundle.putString("cachefilepath", authoruploadtab2.CACHEFILEPATH_USERWALLPAPER);

                            authoruploadtab2.wallpapercardclick = true;
                            Intent intent = new Intent(authoractivity, WallpaperCard.class);
                            intent.putExtras(bundle);
                            authoractivity.startActivity(intent);

                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
                        }
                    }
                });

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "onBindViewHolder", e.getMessage(), 0, false, this.authoractivity.activitystatus);
        }
    }

    /**
     * Adds one row for each ad position that has a wallpaper after it. Example: 8 wallpapers give
     * 8 + 6 / 6 = 9 rows with an ad at 7. 13 wallpapers give 13 + 11 / 6 = 14 rows, still with one
     * ad, since an ad at 14 would be the last row. 14 wallpapers give 14 + 12 / 6 = 16 rows with
     * ads at 7 and 14. Seven or fewer wallpapers get no ad.
     */
    @Override
    public int getItemCount() {
        try {
            if (!this.premium.get_silver()) {
                if ((this.list_wallpaper.size() - 1) >=SHOWPOSITIONAD) {
                    // one ad every SHOWPOSITIONAD positions, never after the last wallpaper
                    return this.list_wallpaper.size() + (this.list_wallpaper.size() - 2) / (SHOWPOSITIONAD - 1);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }
        return this.list_wallpaper.size();
    }

    /**
     * Holds the card and thumbnail views of a wallpaper row; both are looked up once when the
     * holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView rvlarge;
        private ImageView imageview;

        private ViewHolder(View view) {
            super(view);
            try {
                this.rvlarge = view.findViewById(R.id.rv_large);
                this.imageview = view.findViewById(R.id.imageview_rv);
            } catch (Exception e) {
                new ClsError().add_error(AuthorUploadTab2Adapter.this.authoractivity, "AuthorUploadTab2Adapter", "ViewHolder", e.getMessage(), 0, false, AuthorUploadTab2Adapter.this.authoractivity.activitystatus);
            }
        }

    }

    /**
     * Each ad holder creates its own Facebook native ad and starts loading it as soon as it is
     * constructed. It falls back to a Google native ad if that load fails.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {
            super(view);
            try {

                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                // Audience Network is initialized on every ad holder creation, before the ad is
                // built.
                AudienceNetworkAds.initialize(AuthorUploadTab2Adapter.this.authoractivity);

                // The new ad replaces the adapter-wide current ad and is also kept in the list for
                // destroy(). An older holder whose ad finishes loading after this point hides its
                // layout in onAdLoaded.
                nativeadfacebook = new NativeAd(AuthorUploadTab2Adapter.this.authoractivity, AuthorUploadTab2Adapter.this.authoractivity.getResources().getString(R.string.facebook_native));
                list_nativeadfacebook.add(nativeadfacebook);

                NativeAdListener nativeadlistener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {

                            // On a Facebook failure, its layout is hidden and a Google native ad
                            // is requested for the same row.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(authoractivity, authoractivity.getResources().getString(R.string.nativeadvanced));

                            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeadgoogle) {
                                    try {

                                        LayoutInflater inflater = LayoutInflater.from(authoractivity);

                                        // The Google ad view is inflated against this holder's
                                        // frame without being attached. It is attached below only
                                        // after every asset is filled.
                                        adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);

                                        adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                        adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                        adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                        adviewgoogle.setMediaView((MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                        adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                        // A missing icon falls back to a local drawable, so the
                                        // icon slot always shows an image.
                                        if (nativeadgoogle.getIcon() != null) {
                                            ((ImageView) adviewgoogle.getIconView()).setImageDrawable(nativeadgoogle.getIcon().getDrawable());
                                        } else {
                                            ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                        }

                                        ((TextView) adviewgoogle.getHeadlineView()).setText(nativeadgoogle.getHeadline());

                                        // A missing body collapses its view with GONE, while a
                                        // missing call to action below only turns INVISIBLE and
                                        // keeps its space.
                                        if (nativeadgoogle.getBody() != null) {
                                            ((TextView) adviewgoogle.getBodyView()).setText(nativeadgoogle.getBody());
                                            adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                        } else {
                                            adviewgoogle.getBodyView().setVisibility(View.GONE);
                                        }

                                        adviewgoogle.getMediaView().setMediaContent(nativeadgoogle.getMediaContent());

                                        if (nativeadgoogle.getCallToAction() != null) {
                                            adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                            ((Button) adviewgoogle.getCallToActionView()).setText(nativeadgoogle.getCallToAction());
                                        } else {
                                            adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                        }

                                        // The ad is set on the view only after the asset views are
                                        // registered and filled.
                                        adviewgoogle.setNativeAd(nativeadgoogle);

                                        // Anything already in the frame is removed first, so the
                                        // frame holds a single ad view.
                                        framelayoutgoogle.removeAllViews();
                                        framelayoutgoogle.addView(adviewgoogle);
                                        framelayoutgoogle.setVisibility(View.VISIBLE);

                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, authoractivity.activitystatus);
                                    }
                                }

                            });

                            AdListener adlistener = new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // When the Google ad also fails, both ad containers of
                                        // this row are hidden.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, authoractivity.activitystatus);
                                    }
                                }
                            };

                            // The request starts only after both the loaded and the failure
                            // listeners are attached.
                            builder.withAdListener(adlistener).build().loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onError", e.getMessage(), 0, false, authoractivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {

                            // Only the current ad is rendered; a holder whose ad was superseded by
                            // a newer holder hides its Facebook layout instead.
                            if (AuthorUploadTab2Adapter.this.nativeadfacebook == ad) {

                                // Any earlier view registration of this ad is removed before new
                                // views are registered below.
                                AuthorUploadTab2Adapter.this.nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(AuthorUploadTab2Adapter.this.authoractivity);

                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(adView);

                                ImageView imageviewicon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView textviewadvertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView textviewbody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaview = adView.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton materialbutton = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                                if (AuthorUploadTab2Adapter.this.nativeadfacebook.getAdvertiserName() != null) {
                                    textviewadvertiser.setText(AuthorUploadTab2Adapter.this.nativeadfacebook.getAdvertiserName());
                                } else {
                                    // A missing advertiser name leaves an empty text view, which
                                    // stays in the clickable list below.
                                    textviewadvertiser.setText("");
                                }

                                if (AuthorUploadTab2Adapter.this.nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(AuthorUploadTab2Adapter.this.nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // The button shows only when the ad has a call to action and that
                                // text is not null.
                                if (AuthorUploadTab2Adapter.this.nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    materialbutton.setText(AuthorUploadTab2Adapter.this.nativeadfacebook.getAdCallToAction());
                                    materialbutton.setVisibility(View.VISIBLE);
                                } else {
                                    materialbutton.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the button take clicks. The media
                                // and icon views are passed to registerViewForInteraction
                                // separately.
                                List<View> clickables = new ArrayList<>();
                                clickables.add(textviewadvertiser);
                                clickables.add(materialbutton);

                                AuthorUploadTab2Adapter.this.nativeadfacebook.registerViewForInteraction(adView, mediaview, imageviewicon, clickables);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "onAdLoaded", e.getMessage(), 0, false, authoractivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                };

                NativeAdBase.NativeLoadAdConfig nativeadloadconfig = AuthorUploadTab2Adapter.this.nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();

                // Loading starts in the constructor, so it runs once per holder, not on every
                // bind.
                AuthorUploadTab2Adapter.this.nativeadfacebook.loadAd(nativeadloadconfig);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab2Adapter", "ViewHolderAd", e.getMessage(), 0, true, authoractivity.activitystatus);
            }
        }
    }

    /**
     * Runs on the main thread with the loader thread's result: action 0 is a successful page, and
     * action 1 is a failure or a duplicate.
     */
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle b = message.getData();
                int action = b.getInt("action");

                // Failure is assumed first; only action 0 with a non-empty list clears it below.
                AuthorUploadTab2Adapter.this.failed_loadmorewallpaper = true;

                switch (action) {
                    case 0:
                        if (AuthorUploadTab2Adapter.this.list_wallpaper != null && AuthorUploadTab2Adapter.this.list_wallpaper.size()>0) {
                            int limit = AuthorUploadTab2Adapter.this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                            int wallpapersizebefore = b.getInt("wallpapersizebefore");
                            // A page that adds fewer than a full limit of new items marks the end
                            // of the list by storing the time. Example with a limit of 20: a size
                            // of 40 before and 45 after adds 5, so the time is stored. An empty
                            // page adds 0 and is stored too, while a full page adds 20 and is not.
                            if ((list_wallpaper.size() - wallpapersizebefore) < limit) {
                                AuthorUploadTab2Adapter.this.lastresult_loadmorewallpaper = System.currentTimeMillis();
                            }
                            AuthorUploadTab2Adapter.this.failed_loadmorewallpaper = false;
                        }
                        break;
                    case 1:
                        // A duplicate id makes the activity reinitialize the wallpapers; any other
                        // failure is only logged.
                        if (AuthorUploadTab2Adapter.this.duplicated_loadmorewallpaper) {
                            AuthorUploadTab2Adapter.this.authoractivity.reinizialize_wallpaper();
                        } else {
                            new ClsError().add_error(authoractivity, "authoractivityAuthorUploadTab2Adapter", "handler_loadmorewallpaper", "Handler received error from runnable", 1, true, authoractivity.activitystatus);
                        }
                        break;
                    default:
                        break;
                }
                // The row count is refreshed for every action, so ad rows follow the new list
                // size.
                AuthorUploadTab2Adapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "authoractivityAuthorUploadTab2Adapter", "handler_loadmorewallpaper", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on a plain thread started from onBindViewHolder. It tries one page, and on an ordinary
     * failure it waits serverurl_sleep milliseconds and tries once more. It then posts the result
     * to the handler and clears the running flag.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message message = Message.obtain();
            try {
                // Also set by onBindViewHolder before the thread starts, so a second bind cannot
                // start another thread before this line runs.
                AuthorUploadTab2Adapter.this.running_loadmorewallpaper = true;

                // Cleared on each run so that only a duplicate found in this run counts.
                AuthorUploadTab2Adapter.this.duplicated_loadmorewallpaper = false;

                // With a null list no message is sent at all, and the handler state stays as it
                // was.
                if (AuthorUploadTab2Adapter.this.list_wallpaper != null) {
                    // The size before loading is sent so the handler can count how many items this
                    // page added.
                    int wallpapersizebefore = list_wallpaper.size();
                    if (run_loadmorewallpaper()) {
                        b.putInt("action", 0);
                        b.putInt("wallpapersizebefore", wallpapersizebefore);
                    } else {
                        // A duplicate skips the retry and goes straight to action 1.
                        if (!AuthorUploadTab2Adapter.this.duplicated_loadmorewallpaper) {
                            Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorewallpaper()) {
                                b.putInt("action", 0);
                                b.putInt("wallpapersizebefore", wallpapersizebefore);
                            } else {
                                b.putInt("action", 1);
                            }
                        } else {
                            b.putInt("action", 1);
                        }
                    }
                    message.setData(b);
                    AuthorUploadTab2Adapter.this.handler_loadmorewallpaper.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, reports action 1 so the handler
                // still records the failure.
                b.putInt("action", 1);
                message.setData(b);
                AuthorUploadTab2Adapter.this.handler_loadmorewallpaper.sendMessage(message);
                new ClsError().add_error(authoractivity, "authoractivityAuthorUploadTab2Adapter", "runnable_loadmorewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // Cleared after the message is posted, on both the normal and the exception path.
            AuthorUploadTab2Adapter.this.running_loadmorewallpaper = false;
        }
    };

    /**
     * Fetches the next page on the calling thread and returns true only when the page parsed
     * without a duplicate. It blocks on the network and on the main-thread parse, so it runs on
     * the loader thread.
     */
    private boolean run_loadmorewallpaper() {
        try {
            // Nothing is requested for an empty list or when no user id is known. Both cases
            // return false, which the caller treats like a failed load.
            if (this.list_wallpaper != null && this.list_wallpaper.size()>0 && this.authoractivity.user != null && this.authoractivity.user.get_id() != null && !this.authoractivity.user.get_id().isEmpty()) {

                // The control value is URI-encoded, and the tab's post fragment is appended as it
                // is. lastlimit sends the current size as the offset, and limit sends the page
                // size; for example, 40 items and a limit of 20 append lastlimit=40&limit=20.
                String postdata = "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) + this.authoruploadtab2.SERVERPOST_WALLPAPER + "&lastlimit=" + this.list_wallpaper.size() + "&limit=" + this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(this.authoruploadtab2.SERVERURL_WALLPAPER);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                try {
                // The connect timeout and the read timeout both use serverurl_timeout, in
                // milliseconds.
                httpURLConnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpURLConnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postdata);
                writer.flush();
                writer.close();

                // Response lines are joined without separators, which JSON parsing tolerates.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringbuilder.append(line);
                }
                reader.close();
                httpURLConnection.disconnect();

                // An empty JSON array counts as success with nothing added. The handler then sees
                // 0 new items and records the end of the list.
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_wallpaperjsonarray(stringbuilder.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                this.authoractivity.runOnUiThread(task_loadmore);
                // get() blocks this thread until the main thread has run the parse. An exception
                // inside the task comes back here wrapped, ends in the catch below, and returns
                // false.
                boolean itemsadded = task_loadmore.get();

                // The cache file is rewritten on this background thread only when the page was
                // added without a duplicate.
                if (itemsadded) {
                    update_cachewallpaper();
                }

                return itemsadded;
                } finally {
                    // disconnect() runs again here so the connection is closed on every path,
                    // including a failed write or read.
                    httpURLConnection.disconnect();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "authoractivitywallpapersAdapter", "run_loadmorewallpaper", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Parses a JSON array of wallpaper objects and appends each one to the list in order,
     * returning true when the whole array was added. A null or empty string returns false. A
     * missing key throws, is logged and returns false, while the objects before it remain
     * appended.
     */
    private boolean loadmore_wallpaperjsonarray(String message) {
        try {
            if (this.list_wallpaper != null && message != null && !message.isEmpty()) {

                JSONArray jsonarray = new JSONArray(message);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsWallpaper wallpaper = new ClsWallpaper();

                    wallpaper.id = jsonobject.getString("id");
                    wallpaper.user = jsonobject.getString("user");
                    wallpaper.url = jsonobject.getString("url");
                    wallpaper.tags = jsonobject.getString("tags");
                    wallpaper.date = jsonobject.getString("date");
                    wallpaper.thumb = jsonobject.getString("thumb");
                    wallpaper.resolution = jsonobject.getString("resolution");
                    wallpaper.title = jsonobject.getString("title");
                    wallpaper.credit = jsonobject.getString("credit");
                    wallpaper.size = jsonobject.getString("size");
                    wallpaper.downloads = jsonobject.getInt("downloads");
                    wallpaper.colorpalette = jsonobject.getInt("colorpalette");
                    wallpaper.text = jsonobject.getString("text");

                    // Each new id is compared with every item in the list, including ones appended
                    // earlier from this same page. A page that repeats an id within itself
                    // therefore also counts as a duplicate.
                    for (int y = 0; y < this.list_wallpaper.size(); y++) {
                        if (this.list_wallpaper.get(y).id.equals(wallpaper.id)) {
                            this.duplicated_loadmorewallpaper = true;
                        }
                    }

                    // The method stops with false at the first duplicate. Items appended before it
                    // stay in the list, and the flag stays set for the loader thread and the
                    // handler.
                    if (!this.duplicated_loadmorewallpaper) {
                        this.list_wallpaper.add(wallpaper);
                    } else {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "authoractivityAuthorUploadTab2Adapter", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Writes the whole list, not just the new page, as a JSON array to the tab's cache file,
     * replacing any older file. The tab's flag keeps two writes from overlapping, and the finally
     * block clears it on every path.
     */
    private void update_cachewallpaper() {
        try {
            // If another write is under way, this call returns without writing.
            if (!this.authoruploadtab2.running_updatecachewallpaper) {
                this.authoruploadtab2.running_updatecachewallpaper = true;
                try {

                if (this.list_wallpaper != null) {

                    JSONArray jsonarraywallpaper = new JSONArray();
                    for (int y = 0; y < list_wallpaper.size(); y++) {
                        JSONObject jsonobjectwallpaper = new JSONObject();

                        // The keys match the ones the page parser reads, so the file has the same
                        // shape as a server page.
                        jsonobjectwallpaper.put("id", this.list_wallpaper.get(y).id);
                        jsonobjectwallpaper.put("user", this.list_wallpaper.get(y).user);
                        jsonobjectwallpaper.put("url", this.list_wallpaper.get(y).url);
                        jsonobjectwallpaper.put("tags", this.list_wallpaper.get(y).tags);
                        jsonobjectwallpaper.put("date", this.list_wallpaper.get(y).date);
                        jsonobjectwallpaper.put("thumb", this.list_wallpaper.get(y).thumb);
                        jsonobjectwallpaper.put("resolution", this.list_wallpaper.get(y).resolution);
                        jsonobjectwallpaper.put("title", this.list_wallpaper.get(y).title);
                        jsonobjectwallpaper.put("credit", this.list_wallpaper.get(y).credit);
                        jsonobjectwallpaper.put("size", this.list_wallpaper.get(y).size);
                        jsonobjectwallpaper.put("downloads", this.list_wallpaper.get(y).downloads);
                        jsonobjectwallpaper.put("colorpalette", this.list_wallpaper.get(y).colorpalette);
                        jsonobjectwallpaper.put("text", this.list_wallpaper.get(y).text);

                        jsonarraywallpaper.put(jsonobjectwallpaper);
                    }

                    File folderwallpaper = new File(this.authoruploadtab2.CACHEFOLDERPATH_USERWALLPAPER);
                    // mkdirs also creates any missing parent folders.
                    if (!folderwallpaper.exists()) {
                        folderwallpaper.mkdirs();
                    }

                    File cachewallpaper = new File(this.authoruploadtab2.CACHEFILEPATH_USERWALLPAPER);
                    // The old file is deleted and a new one is created; if createNewFile returns
                    // false, nothing is written.
                    if (cachewallpaper.exists()) {
                        cachewallpaper.delete();
                    }

                    if (cachewallpaper.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(cachewallpaper);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarraywallpaper.toString());
                        // Closing the writer first flushes its buffered text into the stream
                        // before the stream itself is closed.
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }

                } finally {
                    this.authoruploadtab2.running_updatecachewallpaper = false;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab2Adapter", "update_cachewallpaper", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }

    }

}

/*
 * Shows a user's uploaded wallpapers in a RecyclerView, inserts a native ad row at a fixed
 * interval for users without the silver premium level, and fetches more wallpapers from the server
 * when the last row is bound. Row positions map to list indexes through getItemCount,
 * getItemViewType and get_reallistposition, which share one interval and one premium check. Paging
 * runs on a worker thread. The runnable posts a form request, hands the response to the main
 * thread to parse into the shared list, and rewrites the JSON cache file. It then reports to a
 * main-looper handler, which sets the flags that gate the next load. Ad rows try an Audience
 * Network native ad first and fall back to an AdMob native ad on error, and destroy must be called
 * to drop queued messages and release the ads and the Picasso instance.
 */
package com.garmera.creative.account;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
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
 * The adapter keeps the list reference it is given, not a copy: run_loadmorewallpaper appends
 * pages to it so the owning tab sees them, and every count and index here is recomputed from its
 * current size.
 */
public class AccountUploadTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than VIEWTYPEAD inflates a wallpaper row.
     */
    private final static int VIEWTYPEWALLPAPER = 0;
    private final static int VIEWTYPEAD = 1;
    /**
     * Ad interval: every position that is a positive multiple of 7 is an ad for non-silver users,
     * so seven wallpapers come before the first ad and six sit between each later pair.
     */
    private final static int SHOWPOSITIONAD = 7;

    /**
     * Shared with the owning tab; this adapter appends fetched pages to it and writes all of it to
     * the cache file.
     */
    private final List<ClsWallpaper> list_wallpaper;
    private final AccountActivity accountactivity;
    private final AccountUploadTab2 accountuploadtab2;
    /**
     * Audience Network ad requested by the most recently created ad holder; onAdLoaded fills a
     * layout only when the loaded ad is still this one.
     */
    private NativeAd nativeadfacebook;
    /**
     * Earlier ads displaced from nativeadfacebook, kept only so destroy can release them.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    /**
     * Last AdMob view inflated by a fallback load; each fallback overwrites it, so destroy reaches
     * only the latest one.
     */
    private UnifiedNativeAdView adviewgoogle;
    private ClsPremium premium;
    private Picasso picasso;
    /**
     * Set before the worker thread starts and cleared when it ends, so binding the last row again
     * meanwhile does not start a second load.
     */
    private boolean running_loadmorewallpaper;
    /**
     * Time of the last load that added less than a full page; it stays 0 until then, which lets
     * the first load pass the refresh-interval check.
     */
    private long lastresult_loadmorewallpaper;
    /**
     * Set by the handler for every result except a successful load into a non-empty list.
     */
    private boolean failed_loadmorewallpaper;
    /**
     * Set when a fetched wallpaper's id is already in the list; while set, onBindViewHolder starts
     * no thread and the runnable skips its retry, and only the runnable clears it when it starts.
     */
    private boolean duplicated_loadmorewallpaper;

    /**
     * Builds a Picasso instance owned by this adapter on its own OkHttp client, so the shutdown in
     * destroy affects only these thumbnails. A failure here is logged and leaves premium or
     * picasso null.
     */
    AccountUploadTab2Adapter(List<ClsWallpaper> list_wallpaper, AccountActivity accountactivity, AccountUploadTab2 accountuploadtab2) {
        this.list_wallpaper = list_wallpaper;
        this.accountactivity = accountactivity;
        this.accountuploadtab2 = accountuploadtab2;

        try {
            this.premium = new ClsPremium(this.accountactivity);
            OkHttpClient okhttpclient = new OkHttpClient();
            this.picasso = new Picasso.Builder(this.accountactivity).downloader(new OkHttp3Downloader(okhttpclient)).build();
            this.running_loadmorewallpaper = false;
            this.lastresult_loadmorewallpaper = 0;
            this.failed_loadmorewallpaper = false;
            this.duplicated_loadmorewallpaper = false;
        } catch (Exception e) {
            // Errors are logged through ClsError instead of being thrown, and every method in this
            // adapter follows that pattern.
            new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "AccountUploadTab2Adapter", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    /**
     * Call when the owning screen goes away. Removing the handler's queued messages drops load
     * results not yet handled. A worker thread that is still running is not stopped and can still
     * post afterwards.
     */
    public void destroy() {
        try {
            this.handler_loadmorewallpaper.removeCallbacksAndMessages(null);

            // Releases the displaced ads as well as the current one; each new ad holder adds at
            // most one entry, so the list grows with the number of ad holders created.
            for (NativeAd nativead : this.list_nativeadfacebook) {
                nativead.destroy();
            }

            // The null checks cover screens where no ad row was ever created, no AdMob fallback
            // ever loaded, or the constructor failed before building Picasso.
            if (this.nativeadfacebook != null) {
                this.nativeadfacebook.destroy();
            }

            if (this.picasso != null) {
                this.picasso.shutdown();
            }

            if (this.adviewgoogle != null) {
                this.adviewgoogle.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "destroy", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    /**
     * Wallpaper row: rvlarge takes the click that opens the detail screen and imageview shows the
     * thumbnail. Both layouts chosen in onCreateViewHolder must contain these ids, otherwise the
     * fields stay null and binding fails inside onBindViewHolder's catch.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView rvlarge;
        private ImageView imageview;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            try
            {
                this.rvlarge = itemView.findViewById(R.id.rv_large);
                this.imageview = itemView.findViewById(R.id.imageview_rv);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "ViewHolder", e.getMessage(), 0, false, accountactivity.activitystatus);
            }
        }
    }

    /**
     * Starts an ad load when the holder is built, not when it is bound, so each new ad holder
     * requests one ad and a recycled ad holder keeps whatever it already shows.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(@NonNull View itemView) {
            super(itemView);

            try {
                NativeAdLayout nativeadlayoutfacebook = itemView.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = itemView.findViewById(R.id.framelayoutgoogle_ad);

                // Audience Network initialization runs for each ad holder, before its NativeAd is
                // built.
                AudienceNetworkAds.initialize(accountactivity);

                // The previous ad is parked in the list before the shared field is replaced, so
                // destroy can still release it.
                if (nativeadfacebook != null) {
                    list_nativeadfacebook.add(nativeadfacebook);
                }

                // Each holder requests a new ad using the id string from resources.
                nativeadfacebook = new NativeAd(accountactivity, accountactivity.getResources().getString(R.string.facebook_native));
                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // A holder created later replaces the shared field, so an older
                            // holder's ad that finishes loading fails this check and that holder's
                            // layout is hidden instead.
                            if(nativeadfacebook == ad) {
                                // Clears any earlier view registration before the ad is bound to
                                // freshly inflated views.
                                nativeadfacebook.unregisterView();

                                LinearLayout linearadview = (LinearLayout) LayoutInflater.from(accountactivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(linearadview);

                                ImageView ImageViewIcon = linearadview.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView TextViewAdvertiser = linearadview.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView TextViewBody = linearadview.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView MediaView = linearadview.findViewById(R.id.mediaview_nativeadfacebook);
                                com.google.android.material.button.MaterialButton MaterialButton = linearadview.findViewById(R.id.materialbutton_nativeadfacebook);

                                // Missing text is handled per field: an absent advertiser name
                                // becomes empty text, while an absent body or call to action hides
                                // its view.
                                if(nativeadfacebook.getAdvertiserName() != null) {
                                    TextViewAdvertiser.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    TextViewAdvertiser.setText("");
                                }

                                if(nativeadfacebook.getAdBodyText() != null) {
                                    TextViewBody.setText(nativeadfacebook.getAdBodyText());
                                    TextViewBody.setVisibility(View.VISIBLE);
                                } else {
                                    TextViewBody.setVisibility(View.GONE);
                                }

                                if(nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    MaterialButton.setText(nativeadfacebook.getAdCallToAction());
                                    MaterialButton.setVisibility(View.VISIBLE);
                                } else {
                                    MaterialButton.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the button are registered as
                                // clickable; the media and icon views are passed separately to
                                // registerViewForInteraction.
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(TextViewAdvertiser);
                                clickableviews.add(MaterialButton);

                                nativeadfacebook.registerViewForInteraction(linearadview, MediaView, ImageViewIcon, clickableviews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }
                    }

                    // Any Audience Network failure switches this holder to an AdMob native ad in
                    // framelayoutgoogle, after first hiding the Audience Network layout.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(accountactivity, accountactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                                try {
                                    // Each fallback load replaces the shared adviewgoogle field
                                    // with a fresh view for this holder's frame.
                                    adviewgoogle = (UnifiedNativeAdView) LayoutInflater.from(accountactivity).inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);
                                    // Asset views are registered with the ad view before they are
                                    // filled, and setNativeAd binds the ad to them only after all
                                    // of them are set.
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView(adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // A missing icon shows a local drawable instead.
                                    if(unifiedNativeAd.getIcon() != null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if(unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    // A missing call to action is made INVISIBLE and keeps its
                                    // space, whereas a missing body above is made GONE.
                                    if(unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // Clears any earlier ad view from the frame so only one is
                                    // shown.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                                }
                            });

                            AdLoader adloader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // If AdMob also fails, both ad containers in this row end
                                        // up hidden.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }
                                }
                            }).build();

                            // Sent with a default AdRequest; the result arrives on the ad callback
                            // or the listener above.
                            adloader.loadAd(new AdRequest.Builder().build());
                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                };

                // The listener is attached through the load config, and the load result arrives on
                // its callbacks.
                NativeAdBase.NativeLoadAdConfig nativeadconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(nativeadconfig);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "ViewHolderAd", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

    /**
     * Position 0 is never an ad; for a non-silver user positions 7, 14, 21 and so on are. The
     * premium status is read again on every call, and any exception falls back to the wallpaper
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if(premium.get_silver() == false && position > 0 && (position % SHOWPOSITIONAD) == 0) {
                return VIEWTYPEAD;
            } else {
                return VIEWTYPEWALLPAPER;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "getItemViewType", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return VIEWTYPEWALLPAPER;
    }

    /**
     * Turns an adapter position into a list index by subtracting the ad rows before it. For
     * example, position 8 has one ad before it, at 7, so it maps to index 7, and position 16 maps
     * to 16 - 2 = 14. Only wallpaper positions should be passed, because an ad position maps onto
     * the same index as the row before it (7 gives 6).
     */
    private int get_reallistposition(int position) {
        try
        {
            if(premium.get_silver() == false && position >= SHOWPOSITIONAD) {
                return (position - (position / SHOWPOSITIONAD));
            } else {
                return position;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "get_reallistposition", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {
            if(viewType == VIEWTYPEAD) {
                View view = LayoutInflater.from(this.accountactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            } else {
                View view;

                if (this.accountactivity.settings.get_wallpaperlayout() == 0) {
                    view = LayoutInflater.from(this.accountactivity).inflate(R.layout.recycler_wallpaper_one, parent, false);
                } else {
                    view = LayoutInflater.from(this.accountactivity).inflate(R.layout.recycler_wallpaper_two, parent, false);
                }

                return new ViewHolder(view);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }

        return null;
    }

    /**
     * Binding the last row triggers paging. After that check, a wallpaper row gets its thumbnail,
     * its palette colour if it has none yet, and its click handler.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // A new page is fetched only when all of these hold: this is the last row; the list
            // size is a whole number of pages; neither this adapter nor the tab's initial load is
            // running; and either the refresh interval has passed since the last short page or the
            // tab refreshed after it. For example, if the page size were 20, a list of 40
            // qualifies but a list of 52 does not.
            if (position == (getItemCount() - 1) && ((list_wallpaper.size() % this.accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) && this.running_loadmorewallpaper == false && this.accountuploadtab2.running_inizializewallpaper == false && ((System.currentTimeMillis() - this.lastresult_loadmorewallpaper) > this.accountactivity.getResources().getInteger(R.integer.serverurl_refresh) || this.accountuploadtab2.wallpaperrefresh.get_lasteditrefresh() > this.lastresult_loadmorewallpaper)) {
                // After a failure, the flag is cleared here and the following qualifying bind
                // starts the thread, so one bind is spent before a retry; while a duplicate is
                // flagged no thread starts.
                if (this.failed_loadmorewallpaper == false && this.duplicated_loadmorewallpaper == false) {
                    // Set here on the main thread before the thread starts, so a rebind of the
                    // last row in between cannot start a second load.
                    this.running_loadmorewallpaper = true;
                    new Thread(this.runnable_loadmorewallpaper).start();
                } else {
                    this.failed_loadmorewallpaper = false;
                }
            }

            if(getItemViewType(position) == VIEWTYPEWALLPAPER) {
                ViewHolder viewholder = (ViewHolder) holder;
                // The row position is converted to a list index because each ad row shifts every
                // later wallpaper by one.
                ClsWallpaper wallpaper = list_wallpaper.get(get_reallistposition(position));

                // A colorpalette of 0 means no colour yet, so it is computed once from the loaded
                // thumbnail and stored on the wallpaper object, where later binds, the detail
                // screen's bundle and the cache file pick it up.
                if (wallpaper.colorpalette == 0) {
                    picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                PicassoPalette.with(wallpaper.thumb, viewholder.imageview).use(3).intoCallBack(
                                        palette -> {
                                            try {
                                                int defaultcolor = accountactivity.getResources().getColor(R.color.colorPrimary);
                                                // Picks the first of the dominant, vibrant and muted
                                                // colours whose luminance is below 0.5, and falls
                                                // back to the dominant colour when all three are
                                                // light. For example, luminances of 0.8, 0.6 and 0.3
                                                // give the muted colour, and 0.8, 0.6 and 0.7 give
                                                // the dominant one.
                                                wallpaper.colorpalette = palette.getDominantColor(defaultcolor);

                                                if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                    wallpaper.colorpalette = palette.getVibrantColor(defaultcolor);

                                                    if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                        wallpaper.colorpalette = palette.getMutedColor(defaultcolor);

                                                        if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                                            wallpaper.colorpalette = palette.getDominantColor(defaultcolor);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onPaletteLoaded", e.getMessage(), 0, true, accountactivity.activitystatus);
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onSuccess", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                // A failed thumbnail load shows the placeholder drawable.
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }
                        }
                    });
                } else {
                    // A stored colour skips palette extraction; only the error fallback remains.
                    picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            try {
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }
                        }
                    });
                }

                // The listener captures this bind's wallpaper and is set again on every bind, so a
                // recycled card opens the item it currently shows.
                viewholder.rvlarge.setOnClickListener(v -> {
                    try {
                        // The detail screen receives every wallpaper field plus the tab's refresh
                        // time, server URL, POST string and cache paths, which gives it the same
                        // server and cache settings this list uses.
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
                        bundle.putLong("refresh", this.accountuploadtab2.refresh_inizializewallpaper);
                        bundle.putString("serverurl", this.accountuploadtab2.SERVERURL_WALLPAPER);
                        bundle.putString("serverpost", this.accountuploadtab2.SERVERPOST_WALLPAPER);
                        bundle.putString("cachefolderpath", this.accountuploadtab2.CACHEFOLDERPATH_USERWALLPAPER);
                        bundle.putString("cachefilepath", this.accountuploadtab2.CACHEFILEPATH_USERWALLPAPER);

                        this.accountuploadtab2.wallpapercardclick = true;

                        Intent intent = new Intent(this.accountactivity, WallpaperCard.class);
                        intent.putExtras(bundle);
                        this.accountactivity.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "onClick", e.getMessage(), 2, true, this.accountactivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "onBindViewHolder", e.getMessage(), 0, false, this.accountactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Non-silver users get an ad slot at every SHOWPOSITIONAD-th row, with none
            // before the first wallpaper. For example, 15 wallpapers give 15 + (13 / 6) = 17 rows,
            // with ads at positions 7 and 14. This formula, get_reallistposition and
            // getItemViewType must all use the same premium check and the same interval, or
            // positions stop lining up with list indexes.
            if(premium.get_silver() == false && (list_wallpaper.size() - 1) >= SHOWPOSITIONAD) {
                return (list_wallpaper.size() + ((list_wallpaper.size() - 2) / (SHOWPOSITIONAD - 1)));
            } else {
                return list_wallpaper.size();
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab2Adapter", "getItemCount", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return list_wallpaper.size();
    }

    /**
     * Runs on the main looper, so the flag updates, reinizialize_wallpaper and
     * notifyDataSetChanged happen on the UI thread whichever thread sent the message. Messages
     * carry action 0 for a successful load, together with the list size before it, and action 1
     * for a failure.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int wallpapersizebefore;
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Failure is assumed first and cleared only for a successful load into a non-empty
                // list, so action 1, any other action and an empty list all leave it set.
                failed_loadmorewallpaper = true;

                switch (action) {
                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {
                            wallpapersizebefore = bundle.getInt("wallpapersizebefore");

                            // A load that added fewer items than the page size records its time,
                            // and onBindViewHolder then waits for the refresh interval, or a newer
                            // tab refresh, before paging again. For example, with a page size of
                            // 20, growing from 40 to 52 sets the time, while growing from 40 to 60
                            // does not.
                            if ((list_wallpaper.size() - wallpapersizebefore) < (accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))) {
                                lastresult_loadmorewallpaper = System.currentTimeMillis();
                            }

                            failed_loadmorewallpaper = false;
                        }

                        break;

                    case 1:
                        // A duplicate id makes the activity reload the wallpapers; any other
                        // failure is only logged.
                        if (duplicated_loadmorewallpaper) {
                            accountactivity.reinizialize_wallpaper();
                        } else {
                            new ClsError().add_error(accountactivity, "accountactivityAccountUploadTab2Adapter", "handler_loadmorewallpaper", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        }

                        break;
                }

                // Runs for every action, so the rows reflect the list and flags as they now stand.
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "accountactivityAccountUploadTab2Adapter", "handler_loadmorewallpaper", e.getMessage(), 1, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the worker thread started by onBindViewHolder and reports to the handler except when
     * the list is null; running_loadmorewallpaper is cleared at the end in every case.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                int wallpapersizebefore;

                running_loadmorewallpaper = true;
                duplicated_loadmorewallpaper = false;

                if(list_wallpaper != null) {
                    // Captured before fetching so the handler can work out how many items this
                    // load added.
                    wallpapersizebefore = list_wallpaper.size();

                    // On a first failure the worker sleeps and tries once more, unless that
                    // failure was a duplicate id, which reports action 1 at once.
                    if(run_loadmorewallpaper()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                    } else if(duplicated_loadmorewallpaper == false) {
                        //non riesce al primo tentativo, attendo e ritento
                        Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if(run_loadmorewallpaper()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", wallpapersizebefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);
                }
            } catch (Exception e) {
                // An exception, including an interrupted sleep, still reports a failure so the
                // handler updates the flags.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);
                new ClsError().add_error(accountactivity, "accountactivityAccountUploadTab2Adapter", "runnable_loadmorewallpaper", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared outside the try so that a thrown exception cannot leave paging blocked.
            running_loadmorewallpaper = false;
        }
    };

    /**
     * Fetches the next page with a form POST and returns true only if the page was parsed into the
     * list without a duplicate; any failure is logged and returns false, and an empty list sends
     * no request.
     */
    private boolean run_loadmorewallpaper() {

        boolean loaded = false;

        try {
            if(list_wallpaper != null && list_wallpaper.size() > 0) {
                ClsServerControl serverControl = new ClsServerControl(this.accountactivity);
                StringBuilder stringbuilder = null;
                BufferedReader bufferedreader = null;
                HttpURLConnection httpurlconnection;
                OutputStreamWriter outputstreamwriter = null;

                // The body is the URL-encoded control value, followed directly by the tab's POST
                // string and the paging parameters: lastlimit is the current list size and limit
                // is the page size. For example, 40 items and a page size of 20 append
                // &lastlimit=40&limit=20.
                String controlencode = Uri.encode(serverControl.get_control());
                String encode = this.accountuploadtab2.SERVERPOST_WALLPAPER + "&lastlimit=" + list_wallpaper.size() + "&limit=" + this.accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                String postParams = "control=" + controlencode + encode;

                URL url = new URL(this.accountuploadtab2.SERVERURL_WALLPAPER);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                try {
                    // The same timeout resource bounds both the connect and each read.
                    httpurlconnection.setConnectTimeout(this.accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(this.accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    // The writer is closed before the response is read; the finally block closes
                    // both streams again and disconnects whether or not the exchange succeeded.
                    outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    outputstreamwriter.write(postParams);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                    stringbuilder = new StringBuilder();

                    String line = null;
                    // Lines are joined without separators, which leaves the JSON content unchanged
                    // for the parser.
                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuilder.append(line);
                    }

                    bufferedreader.close();
                    httpurlconnection.disconnect();
                } finally {
                    try {
                        if (outputstreamwriter != null) {
                            outputstreamwriter.close();
                        }
                        if (bufferedreader != null) {
                            bufferedreader.close();
                        }
                    } finally {
                        httpurlconnection.disconnect();
                    }
                }

                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                final String data = stringbuilder.toString();
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean result = loadmore_wallpaperjsonarray(data);
                    notifyDataSetChanged();
                    return result;
                });
                this.accountactivity.runOnUiThread(task_loadmore);
                // get blocks this worker until the main thread has run the task, so the result,
                // and any duplicate flag it set, are known before the runnable decides whether to
                // retry.
                loaded = task_loadmore.get();

                // The cache file is rewritten only after a page was added, and the write runs on
                // this worker thread.
                if(loaded) {
                    update_cachewallpaper();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "accountactivitywallpapersAdapter", "run_loadmorewallpaper", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

        return loaded;
    }

    /**
     * Parses a JSON array of wallpaper objects and appends them in order. It returns true when the
     * whole array was added, including an empty array. Null or empty text, a parse error, a
     * missing key, or an id already in the list returns false, and objects appended before that
     * failure stay in the list.
     */
    private boolean loadmore_wallpaperjsonarray(String result) {

        boolean loaded = false;

        try {
            if(list_wallpaper != null && result != null && result.isEmpty() == false) {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonobject;
                ClsWallpaper clswallpaper;

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonobject = jsonArray.getJSONObject(i);

                    clswallpaper = new ClsWallpaper();
                    clswallpaper.id = jsonobject.getString("id");
                    clswallpaper.user = jsonobject.getString("user");
                    clswallpaper.url = jsonobject.getString("url");
                    clswallpaper.tags = jsonobject.getString("tags");
                    clswallpaper.date = jsonobject.getString("date");
                    clswallpaper.thumb = jsonobject.getString("thumb");
                    clswallpaper.resolution = jsonobject.getString("resolution");
                    clswallpaper.title = jsonobject.getString("title");
                    clswallpaper.credit = jsonobject.getString("credit");
                    clswallpaper.size = jsonobject.getString("size");
                    clswallpaper.downloads = jsonobject.getInt("downloads");
                    clswallpaper.colorpalette = jsonobject.getInt("colorpalette");
                    clswallpaper.text = jsonobject.getString("text");

                    // Each id is compared with the whole list, including items added earlier from
                    // this same array, so a repeat within one page also counts as a duplicate.
                    for(int y = 0; y < list_wallpaper.size(); y++) {
                        if(list_wallpaper.get(y).id.equals(clswallpaper.id)) {
                            duplicated_loadmorewallpaper = true;
                        }
                    }

                    // The flag stays set after returning, which makes the runnable skip its retry
                    // and the handler ask the activity for a full reload.
                    if(duplicated_loadmorewallpaper) {
                        return false;
                    }

                    list_wallpaper.add(clswallpaper);
                }

                loaded = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "accountactivityAccountUploadTab2Adapter", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

        return loaded;
    }

    /**
     * Writes the whole list, not just the new page, to the tab's cache file as a JSON array with
     * the same keys the parser reads. The tab's running_updatecachewallpaper flag prevents
     * overlapping writes; when it is already set, this write is skipped, not queued.
     */
    private void update_cachewallpaper() {
        try {
            if(this.accountuploadtab2.running_updatecachewallpaper == false) {
                this.accountuploadtab2.running_updatecachewallpaper = true;

                if(this.list_wallpaper != null) {
                    JSONArray cachearray = new JSONArray();
                    JSONObject cacheobject;

                    for(int i = 0; i < this.list_wallpaper.size(); i++) {

                        cacheobject = new JSONObject();
                        cacheobject.put("id", this.list_wallpaper.get(i).id);
                        cacheobject.put("user", this.list_wallpaper.get(i).user);
                        cacheobject.put("url", this.list_wallpaper.get(i).url);
                        cacheobject.put("tags", this.list_wallpaper.get(i).tags);
                        cacheobject.put("date", this.list_wallpaper.get(i).date);
                        cacheobject.put("thumb", this.list_wallpaper.get(i).thumb);
                        cacheobject.put("resolution", this.list_wallpaper.get(i).resolution);
                        cacheobject.put("title", this.list_wallpaper.get(i).title);
                        cacheobject.put("credit", this.list_wallpaper.get(i).credit);
                        cacheobject.put("size", this.list_wallpaper.get(i).size);
                        cacheobject.put("downloads", this.list_wallpaper.get(i).downloads);
                        cacheobject.put("colorpalette", this.list_wallpaper.get(i).colorpalette);
                        cacheobject.put("text", this.list_wallpaper.get(i).text);

                        cachearray.put(cacheobject);
                    }

                    // The folder is created if missing, then the old file is deleted and
                    // recreated; if createNewFile returns false, nothing is written.
                    File accountcachefolder = new File(this.accountuploadtab2.CACHEFOLDERPATH_USERWALLPAPER);

                    if(!accountcachefolder.exists()){
                        accountcachefolder.mkdirs();
                    }

                    File accountcachefile = new File(this.accountuploadtab2.CACHEFILEPATH_USERWALLPAPER);

                    if(accountcachefile.exists()){
                        accountcachefile.delete();
                    }

                    if(accountcachefile.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(accountcachefile);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        try {
                            outputstreamwriter.append(cachearray.toString());

                            outputstreamwriter.close();
                            fileoutputstream.flush();
                            fileoutputstream.close();
                        } finally {
                            outputstreamwriter.close();
                        }
                    }
                }

                this.accountuploadtab2.running_updatecachewallpaper = false;
            }
        } catch (Exception e) {
            // The flag is reset on failure too, so one error does not block every later cache
            // write.
            this.accountuploadtab2.running_updatecachewallpaper = false;
            new ClsError().add_error(this.accountactivity, "AccountUploadTab2Adapter", "update_cachewallpaper", e.getMessage(), 1, false, this.accountactivity.activitystatus);
        }
    }

}

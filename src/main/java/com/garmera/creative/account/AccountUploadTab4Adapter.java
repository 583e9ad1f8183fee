/*
 * Feeds a RecyclerView with an account's uploaded homescreens. For users without the silver
 * premium level it mixes in native ad rows, and it fetches further pages from the server when the
 * last row is bound. Binding the last row starts runnable_loadmorehomescreen on a worker thread,
 * which posts to the server and has the JSON page parsed and appended on the main thread. After a
 * clean page it writes the whole list to the tab's cache file and reports to
 * handler_loadmorehomescreen, whose flags then gate the next fetch. Ad rows try a Facebook native
 * ad first and fall back to a Google unified native ad; destroy releases them and drops pending
 * handler messages.
 */
package com.garmera.creative.account;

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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.homescreen.HomescreenCard;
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
 * The list is held as passed, not copied, so pages appended here change the caller's list. Once
 * ads are interleaved, row positions and list indexes differ, so getItemViewType,
 * get_reallistposition and getItemCount must keep the same spacing.
 */
public class AccountUploadTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    final private List<ClsHomescreen> list_homescreen;
    final private AccountActivity accountactivity;
    final private AccountUploadTab4 accountuploadtab4;
    /**
     * A separate Picasso instance built with an OkHttp downloader, used for every homescreen
     * image.
     */
    private Picasso picasso;

    /**
     * Checked on every call that decides whether ad rows exist; silver users see only homescreens.
     */
    private ClsPremium premium;
    /**
     * The ad of the most recently built ad holder; onAdLoaded renders a loaded ad only while it
     * still matches this field.
     */
    private NativeAd nativeadfacebook;
    /**
     * Every Facebook ad created by any ad holder, kept so destroy can release those no longer
     * referenced by nativeadfacebook.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    /**
     * The Google view inflated by the latest fallback load; only this one is destroyed in destroy.
     */
    private UnifiedNativeAdView adviewgoogle;
    private final static int VIEWTYPEHOMESCREEN = 0;
    private final static int VIEWTYPEAD = 1;
    /**
     * A row is an ad when its index is a positive multiple of 7, leaving six homescreens between
     * ads after the first seven.
     */
    private final static int SHOWPOSITIONAD = 7; //posizione per visualizzare un banner nella lista

    /**
     * Exceptions here are logged through ClsError rather than thrown, as elsewhere in the adapter.
     */
    AccountUploadTab4Adapter(List<ClsHomescreen> list, AccountActivity accountactivity, AccountUploadTab4 accountuploadtab4) {
        this.list_homescreen = list;
        this.accountactivity = accountactivity;
        this.accountuploadtab4 = accountuploadtab4;

        try {

            premium = new ClsPremium(accountactivity);

            OkHttpClient okhttpclient = new OkHttpClient();
            this.picasso = new Picasso.Builder(accountactivity)
                    .downloader(new OkHttp3Downloader(okhttpclient))
                    .build();

            // Starts with no fetch running, no end-of-list time stamp and no pending failure or
            // duplicate, so the first bind of the last row may fetch.
            running_loadmorehomescreen = false;
            lastresult_loadmorehomescreen = 0;
            failed_loadmorehomescreen = false;
            duplicated_loadmorehomescreen = false;

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "AccountUploadTab4Adapter", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

    }

    /**
     * Call when the host goes away: removing queued messages keeps handleMessage from refreshing a
     * torn-down adapter. A worker already running is not stopped, and a message it sends later is
     * still delivered.
     */
    public void destroy() {
        try {

            handler_loadmorehomescreen.removeCallbacksAndMessages(null);

            if (this.nativeadfacebook != null) {
                this.nativeadfacebook.destroy();
            }

            // The current ad was destroyed above, so it is skipped here to avoid destroying it
            // twice.
            for (NativeAd nativead : this.list_nativeadfacebook) {
                if (nativead != this.nativeadfacebook) {
                    nativead.destroy();
                }
            }

            if (this.adviewgoogle != null) {
                this.adviewgoogle.destroy();
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "destroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    @Override
    public int getItemViewType(int position) {

        try {

            // Without silver, rows 7, 14, 21 and so on are ads; any exception falls through to the
            // homescreen type.
            if (!premium.get_silver()) {
                // Excludes row 0, which would otherwise pass the modulo test.
                if (position > 0) {
                    if (position % SHOWPOSITIONAD == 0) {
                        return VIEWTYPEAD;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "getItemViewType", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return VIEWTYPEHOMESCREEN;
    }

    /**
     * Maps a homescreen row to its list index by subtracting one ad row for every full 7 rows
     * above it. Row 15 has 15 / 7 = 2 ads above it and shows list item 13. Ad rows must not be
     * passed in: row 7 would map to item 6, which row 6 already shows.
     */
    private int get_reallistposition(int position) {

        try {
            if (!premium.get_silver()) {
                if (position >= SHOWPOSITIONAD) {
                    return position - (position / SHOWPOSITIONAD);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "get_reallistposition", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            // Inflates the ad layout or the homescreen card by view type; ViewHolderAd starts its
            // ad load as soon as it is built.
            if (viewType == VIEWTYPEAD) {
                View adView = LayoutInflater.from(accountactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(adView);
            } else {
                View view = LayoutInflater.from(accountactivity).inflate(R.layout.recycler_homescreen, parent, false);
                return new ViewHolder(view);
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Binding the final row is the load-more trigger.
            if (position == (getItemCount()-1)) {
                // Fetches only if four things hold: the list size is a whole multiple of the page
                // size, no fetch is running, the tab is not initializing, and either
                // serverurl_refresh ms have passed since the last short page or the tab refreshed
                // after it. With a page size of 20, a list of 40 qualifies and 45 does not.
                if (list_homescreen.size() % accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !this.running_loadmorehomescreen && !this.accountuploadtab4.running_inizializehomescreen && ((System.currentTimeMillis() - lastresult_loadmorehomescreen) > accountactivity.getResources().getInteger(R.integer.serverurl_refresh) || accountuploadtab4.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorehomescreen)) {
                    // A failed or duplicate result skips this trigger. Clearing the failure flag
                    // lets the next bind of the last row try again, while the duplicate flag is
                    // cleared only when a worker starts.
                    if (this.failed_loadmorehomescreen || this.duplicated_loadmorehomescreen) {
                        this.failed_loadmorehomescreen = false;
                    } else {
                        // Set before the thread starts, so another bind in the meantime cannot
                        // start a second worker.
                        this.running_loadmorehomescreen = true;
                        new Thread(runnable_loadmorehomescreen).start();
                    }
                }
            }

            if (getItemViewType(position) == VIEWTYPEHOMESCREEN) {

                final ViewHolder viewholder = (ViewHolder)holder;
                // Positions are translated because ad rows shift every later homescreen down.
                final ClsHomescreen homescreen = list_homescreen.get(get_reallistposition(position));

                // A colorpalette of 0 means no color is known yet, from the server or an earlier
                // bind, so one is extracted after the image loads.
                if (homescreen.colorpalette == 0) {

                    this.picasso.load(homescreen.url)
                            .centerInside()
                            .noFade()
                            .fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {

                            try {

                                PicassoPalette.with(homescreen.url, viewholder.imageview).use(3).intoCallBack(new PicassoPalette.CallBack() {

                                    @Override
                                    public void onPaletteLoaded(Palette palette) {

                                        try {

                                            // colorPrimary is the fallback for any swatch the
                                            // palette lacks.
                                            int government_color = accountactivity.getResources().getColor(R.color.colorPrimary);
                                            homescreen.colorpalette = palette.getDominantColor(government_color);

                                            // Looks for a dark color: dominant first, then
                                            // vibrant, then muted, each kept only if its luminance
                                            // is below 0.5. If all three are light, the dominant
                                            // color is used anyway. The result is stored on the
                                            // model, so later binds take the other branch, and the
                                            // click bundle and the cache carry it.
                                            if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                homescreen.colorpalette = palette.getVibrantColor(government_color);
                                                if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                    homescreen.colorpalette = palette.getMutedColor(government_color);
                                                    if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                        homescreen.colorpalette = palette.getDominantColor(government_color);
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onPaletteLoaded", e.getMessage(), 0, true, accountactivity.activitystatus);
                                        }

                                    }
                                });

                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onSuccess", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }

                        }

                        @Override
                        public void onError() {

                            try {
                                // Shows the placeholder drawable in place of an image that failed
                                // to download.
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }

                        }
                    });

                } else {

                    // Color already known: only the image is loaded.
                    this.picasso.load(homescreen.url)
                            .centerInside()
                            .noFade()
                            .fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            try {
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                            }

                        }
                    });

                }

                // Each bind replaces the listener, so a recycled card opens the homescreen it now
                // shows.
                viewholder.cardviewhomescreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // Passes every model field plus the tab's refresh time, server URL,
                            // post data and cache paths to HomescreenCard; the field keys match
                            // those of the JSON page and the cache.
                            Bundle data = new Bundle();
                            data.putString("id", homescreen.id);
                            data.putString("user", homescreen.user);
                            data.putString("url", homescreen.url);
                            data.putString("date", homescreen.date);
                            data.putString("launchername", homescreen.launchername);
                            data.putString("launcherurl", homescreen.launcherurl);
                            data.putString("widgetname", homescreen.widgetname);
                            data.putString("widgetprovider", homescreen.widgetprovider);
                            data.putString("widgeturl", homescreen.widgeturl);
                            data.putString("iconname", homescreen.iconname);
                            data.putString("iconurl", homescreen.iconurl);
                            data.putString("wallpaperid", homescreen.wallpaperid);
                            data.putString("wallpaperurl", homescreen.wallpaperurl);
                            data.putString("info", homescreen.info);
                            data.putString("launcherbackup", homescreen.launcherbackup);
                            data.putInt("colorpalette", homescreen.colorpalette);
                            data.putString("tags", homescreen.tags);
                            data.putString("text", homescreen.text);
                            data.putLong("refresh", accountuploadtab4.refresh_inizializehomescreen);
                            data.putString("serverurl", accountuploadtab4.SERVERURL_HOMESCREEN);
                            data.putString("serverpost", accountuploadtab4.SERVERPOST_HOMESCREEN);
                            data.putString("cachefolderpath", accountuploadtab4.CACHEFOLDERPATH_USERHOMESCREEN);
                            data.putString("cachefilepath", accountuploadtab4.CACHEFILEPATH_USERHOMESCREEN);

                            Intent intent = new Intent(accountactivity, HomescreenCard.class);
                            intent.putExtras(data);
                            accountactivity.startActivity(intent);

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                        }

                    }
                });

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onBindViewHolder", e.getMessage(), 0, false, accountactivity.activitystatus);
        }

    }

    @Override
    public int getItemCount() {

        try {

            // Adds an ad row before list item 7 and before every sixth item after it. A list of 8
            // gives 8 + 1 + 0 / 6 = 9 rows, with the ad at row 7 and list item 7 at row 8. Silver users and lists of 7
            // or fewer get no ad rows.
            if (!premium.get_silver() && (list_homescreen.size() - 1) >= SHOWPOSITIONAD) {
                // One ad at row 7 plus one per further 6 items: 14 items give 14 + 1 + 6 / 6 = 16
                // rows, with the second ad at row 14 and item 13 at row 15.
                return list_homescreen.size() + 1 + ((list_homescreen.size() - 1 - SHOWPOSITIONAD) / (SHOWPOSITIONAD - 1));
            } else {
                return list_homescreen.size();
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "getItemCount", e.getMessage(), 0, true, accountactivity.activitystatus);
            // On error the count falls back to the plain list size, leaving ad rows out.
            return list_homescreen.size();
        }

    }

    /**
     * Holds the card and image views, looked up once per inflated homescreen row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardviewhomescreen;
        private ImageView imageview;

        private ViewHolder(View itemView) {
            super(itemView);
            try {

                this.cardviewhomescreen = itemView.findViewById(R.id.cardview_homescreen);
                this.imageview = itemView.findViewById(R.id.imageview_homescreen);

            } catch (Exception e) {
                new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "ViewHolder", e.getMessage(), 0, false, accountactivity.activitystatus);
            }
        }
    }

    /**
     * Each ad holder creates and loads its own Facebook ad when constructed. Since
     * onBindViewHolder does nothing for ad rows, a recycled ad holder keeps whatever ad it got
     * first.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View adView) {
            super(adView);
            try {

                final NativeAdLayout nativeadlayoutfacebook = adView.findViewById(R.id.nativeadlayoutfacebook_ad);
                final FrameLayout framelayoutgoogle = adView.findViewById(R.id.framelayoutgoogle_ad);

                // Runs for every ad holder, before its ad is created.
                AudienceNetworkAds.initialize(accountactivity);

                // Overwrites the adapter-wide field, so it points at the newest holder's ad; the
                // list keeps older ones for destroy.
                nativeadfacebook = new NativeAd(accountactivity, accountactivity.getResources().getString(R.string.facebook_native));
                list_nativeadfacebook.add(nativeadfacebook);

                NativeAdListener nativeadlistener = new NativeAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        try {

                            // Facebook failed: its layout is hidden and a Google native ad is
                            // requested for the frame instead.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(accountactivity, accountactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    try {

                                        LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                        // Inflated with the frame as parent for layout parameters,
                                        // but not attached until the end.
                                        adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);

                                        // Asset views are registered and filled first; setNativeAd
                                        // is called only after all of them are set.
                                        adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                        adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                        adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                        adviewgoogle.setMediaView(adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                        adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                        // A missing icon falls back to a local drawable rather
                                        // than leaving the view empty.
                                        if (unifiedNativeAd.getIcon() != null) {
                                            ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                        } else {
                                            ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                        }

                                        ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                        if (unifiedNativeAd.getBody() != null) {
                                            ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                            adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                        } else {
                                            adviewgoogle.getBodyView().setVisibility(View.GONE);
                                        }

                                        adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                        // INVISIBLE keeps the button's space, so the layout does
                                        // not shift when there is no call to action.
                                        if (unifiedNativeAd.getCallToAction() != null) {
                                            adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                            ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                        } else {
                                            adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                        }

                                        adviewgoogle.setNativeAd(unifiedNativeAd);

                                        // Clears any earlier Google view so the frame holds only
                                        // this one.
                                        framelayoutgoogle.removeAllViews();
                                        framelayoutgoogle.addView(adviewgoogle);
                                        framelayoutgoogle.setVisibility(View.VISIBLE);

                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }

                                }
                            });

                            AdListener adlistener = new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // Both networks failed, so the ad row shows nothing.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }
                                }
                            };

                            builder.withAdListener(adlistener).build().loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        try {

                            // The field may already point at a newer holder's ad; a result for any
                            // other ad hides this holder's layout instead of being shown.
                            if (nativeadfacebook == ad) {

                                // Releases views registered for this ad before new ones are
                                // registered below.
                                nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                LinearLayout nativeadview = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(nativeadview);

                                ImageView advertiserimageviewfacebook = nativeadview.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView advertisertextviewfacebook = nativeadview.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView bodytextviewfacebook = nativeadview.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaviewfacebook = nativeadview.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton materialbuttonfacebook = nativeadview.findViewById(R.id.materialbutton_nativeadfacebook);

                                // An empty string is shown when the advertiser name is missing.
                                if (nativeadfacebook.getAdvertiserName() != null) {
                                    advertisertextviewfacebook.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    advertisertextviewfacebook.setText("");
                                }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    bodytextviewfacebook.setText(nativeadfacebook.getAdBodyText());
                                    bodytextviewfacebook.setVisibility(View.VISIBLE);
                                } else {
                                    bodytextviewfacebook.setVisibility(View.GONE);
                                }

                                // The button is shown only when the ad has a call to action and
                                // its text is not null.
                                if (!nativeadfacebook.hasCallToAction() || nativeadfacebook.getAdCallToAction() == null) {
                                    materialbuttonfacebook.setVisibility(View.GONE);
                                } else {
                                    materialbuttonfacebook.setText(nativeadfacebook.getAdCallToAction());
                                    materialbuttonfacebook.setVisibility(View.VISIBLE);
                                }

                                // Only the advertiser name and the button take clicks; the media
                                // view and icon are passed to registerViewForInteraction
                                // separately.
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(advertisertextviewfacebook);
                                clickableviews.add(materialbuttonfacebook);

                                nativeadfacebook.registerViewForInteraction(nativeadview, mediaviewfacebook, advertiserimageviewfacebook, clickableviews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "onAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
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

                // Load ad into Native Ad Layout
                NativeAdBase.NativeLoadAdConfig nativeloadadconfig = nativeadfacebook.buildLoadAdConfig()
                        .withAdListener(nativeadlistener)
                        .build();

                // Loading is asynchronous; the listener above runs when it finishes.
                nativeadfacebook.loadAd(nativeloadadconfig);

            } catch (Exception e) {
                new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "ViewHolderAd", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

    /**
     * True from the moment a fetch is started until its worker finishes; blocks a second fetch.
     */
    private boolean running_loadmorehomescreen;
    /**
     * Time in ms of the last page that added fewer rows than a full page; 0 until then.
     */
    private long lastresult_loadmorehomescreen;
    /**
     * Set by every handler message and cleared again only on a successful page; the next trigger
     * clears it without fetching.
     */
    private boolean failed_loadmorehomescreen;
    /**
     * Set when a fetched page holds an id already in the list; the handler then has the activity
     * rebuild the homescreens.
     */
    private boolean duplicated_loadmorehomescreen;
    /**
     * Runs on a worker thread. It makes one attempt, then one retry after serverurl_sleep ms
     * unless the first attempt hit a duplicate. It reports action 0 with the size before loading,
     * or action 1.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Repeats the flag set by onBindViewHolder and clears the duplicate mark left by
                // any earlier run.
                running_loadmorehomescreen = true;
                duplicated_loadmorehomescreen = false;

                if (list_homescreen != null) {

                    // Size before the fetch, so the handler can tell how many rows the page added.
                    int homescreenbefore = list_homescreen.size();

                    if (run_loadmorehomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreenbefore);
                    } else {
                        // A duplicate is not retried.
                        if (!duplicated_loadmorehomescreen) {
                            Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorehomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homescreenbefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(message);

                }

            } catch (Exception e) {
                // An exception still sends action 1, so the handler hears of the failure.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorehomescreen.sendMessage(message);
                new ClsError().add_error(accountactivity,"accountactivityAccountUploadTab4Adapter", "runnable_loadmorehomescreen", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared after the message is sent, so the handler may run before this line.
            running_loadmorehomescreen = false;

        }
    };

    /**
     * Runs on the main looper, so flag updates from results and notifyDataSetChanged happen on the
     * UI thread.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Assumed failed until the success branch below clears it.
                failed_loadmorehomescreen = true;

                switch (action) {

                    case 1:
                        // A duplicate id leads to reinizialize_homescreen on the activity; any
                        // other failure is logged.
                        if (duplicated_loadmorehomescreen) {
                            accountactivity.reinizialize_homescreen();
                        } else {
                            new ClsError().add_error(accountactivity,"accountactivityAccountUploadTab4Adapter", "handler_loadmorehomescreen", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        }
                        break;
                    case 0:
                        if (list_homescreen != null && list_homescreen.size() > 0) {
                            int homescreensizebefore = bundle.getInt("homescreensizebefore");
                            // Fewer new rows than a page marks the end of the list. With a page of
                            // 20, going from 40 to 52 rows stamps the time, which delays the next
                            // fetch by serverurl_refresh ms.
                            if ((list_homescreen.size() - homescreensizebefore) < accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorehomescreen = System.currentTimeMillis();
                            }
                            failed_loadmorehomescreen = false;
                        }
                        break;

                }

                // Refreshes rows for both outcomes, including ad rows, whose count depends on the
                // list size.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(accountactivity,"accountactivityAccountUploadTab4Adapter", "handler_loadmorehomescreen", e.getMessage(), 1, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);

        }
    };

    /**
     * Fetches one page after the rows already held and appends it; returns true only if the page
     * parsed with no duplicate. Called on the worker thread, it blocks until the main thread has
     * parsed the page.
     */
    private boolean run_loadmorehomescreen() {

        try {

            // An empty list returns false without a request.
            if (list_homescreen != null && list_homescreen.size() > 0) {

                //estraggo il token dal server per validare la richiesta
                String servercontrol= new ClsServerControl(accountactivity).get_control();

                String line;
                // The form body is the URL-encoded control token, then SERVERPOST_HOMESCREEN
                // appended as is, then the current size as offset and the page size as limit. With
                // 40 rows and a page of 20 it sends lastlimit=40&limit=20.
                String postdata = "control=" + Uri.encode(servercontrol) + accountuploadtab4.SERVERPOST_HOMESCREEN + "&lastlimit=" + list_homescreen.size() + "&limit=" + accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(accountuploadtab4.SERVERURL_HOMESCREEN);
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try {
                    // Both timeouts use serverurl_timeout ms; a stalled server ends the attempt
                    // with an exception, and the method returns false.
                    httpcon.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    httpcon.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    httpcon.setDoInput(true);
                    httpcon.setDoOutput(true);
                    httpcon.setRequestMethod("POST");

                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpcon.getOutputStream());

                    outputstreamwriter.write(postdata);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    // Response lines are joined without separators, which JSON parsing does not
                    // need.
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));

                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuilder.append(line);
                    }
                    bufferedreader.close();
                } finally {
                    // Disconnects even when writing or reading throws.
                    httpcon.disconnect();
                }

                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                final String data = stringbuilder.toString();
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_homescreenjsonarray(data);
                    notifyDataSetChanged();
                    return loaded;
                });
                // Posts the task to the main thread; get blocks this worker until it has run and
                // rethrows any exception from it.
                accountactivity.runOnUiThread(task_loadmore);
                boolean result = task_loadmore.get();

                if (result) {
                    // The cache is written on the worker thread, and only after a clean page.
                    update_cachehomescreen();
                }

                return result;

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"accountactivityhomescreensAdapter", "run_loadmorehomescreen", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

        return false;

    }

    /**
     * Parses a JSON array of homescreen objects and appends each; a missing key throws and stops
     * parsing. Items added before a duplicate or a bad object stay appended, because the return
     * comes mid-loop. An empty array returns true and adds nothing; a null or empty string returns
     * false.
     */
    private boolean loadmore_homescreenjsonarray(String jsonreceived) {

        try {

            if (list_homescreen != null && jsonreceived != null && !jsonreceived.isEmpty()) {

                JSONArray jsonhomescreenarray = new JSONArray(jsonreceived);
                for (int homescreen = 0; homescreen < jsonhomescreenarray.length(); homescreen ++) {

                    JSONObject json = jsonhomescreenarray.getJSONObject(homescreen);

                    ClsHomescreen clshomescreen = new ClsHomescreen();
                    clshomescreen.id = json.getString("id");
                    clshomescreen.user = json.getString("user");
                    clshomescreen.url = json.getString("url");
                    clshomescreen.date = json.getString("date");
                    clshomescreen.launchername = json.getString("launchername");
                    clshomescreen.launcherurl = json.getString("launcherurl");
                    clshomescreen.widgetname = json.getString("widgetname");
                    clshomescreen.widgetprovider = json.getString("widgetprovider");
                    clshomescreen.widgeturl = json.getString("widgeturl");
                    clshomescreen.iconname = json.getString("iconname");
                    clshomescreen.iconurl = json.getString("iconurl");
                    clshomescreen.wallpaperid = json.getString("wallpaperid");
                    clshomescreen.wallpaperurl = json.getString("wallpaperurl");
                    clshomescreen.info = json.getString("info");
                    clshomescreen.launcherbackup = json.getString("launcherbackup");
                    clshomescreen.colorpalette = json.getInt("colorpalette");
                    clshomescreen.tags = json.getString("tags");
                    clshomescreen.text = json.getString("text");

                    // Compares against the whole list, including items appended earlier from this
                    // page, so an id repeated within one page counts too.
                    for (int check = 0; check < list_homescreen.size(); check++) {
                        if (list_homescreen.get(check).id.equals(clshomescreen.id)) {
                            duplicated_loadmorehomescreen = true;
                        }
                    }

                    // Stops at the first duplicate, which is not added.
                    if (duplicated_loadmorehomescreen) {
                        return false;
                    }

                    list_homescreen.add(clshomescreen);

                }

                return true;

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"accountactivityAccountUploadTab4Adapter", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

        return false;

    }

    /**
     * Rewrites the tab's cache file with the whole list as a JSON array, using the keys the parser
     * reads. The running_updatecachehomescreen flag is shared with the tab, so a write already in
     * progress makes this call return without writing.
     */
    private void update_cachehomescreen() {

        try {

            if (!accountuploadtab4.running_updatecachehomescreen) {

                accountuploadtab4.running_updatecachehomescreen = true;
                // The inner finally resets the shared flag even when serialization or file writes
                // throw.
                try {

                if (list_homescreen != null) {

                    JSONArray jsonhomescreenarray = new JSONArray();

                    for (int homescreen = 0; homescreen < list_homescreen.size(); homescreen++) {

                        JSONObject json = new JSONObject();

                        json.put("id", list_homescreen.get(homescreen).id);
                        json.put("user", list_homescreen.get(homescreen).user);
                        json.put("url", list_homescreen.get(homescreen).url);
                        json.put("date", list_homescreen.get(homescreen).date);
                        json.put("launchername", list_homescreen.get(homescreen).launchername);
                        json.put("launcherurl", list_homescreen.get(homescreen).launcherurl);
                        json.put("widgetname", list_homescreen.get(homescreen).widgetname);
                        json.put("widgetprovider", list_homescreen.get(homescreen).widgetprovider);
                        json.put("widgeturl", list_homescreen.get(homescreen).widgeturl);
                        json.put("iconname", list_homescreen.get(homescreen).iconname);
                        json.put("iconurl", list_homescreen.get(homescreen).iconurl);
                        json.put("wallpaperid", list_homescreen.get(homescreen).wallpaperid);
                        json.put("wallpaperurl", list_homescreen.get(homescreen).wallpaperurl);
                        json.put("info", list_homescreen.get(homescreen).info);
                        json.put("launcherbackup", list_homescreen.get(homescreen).launcherbackup);
                        json.put("colorpalette", list_homescreen.get(homescreen).colorpalette);
                        json.put("tags", list_homescreen.get(homescreen).tags);
                        json.put("text", list_homescreen.get(homescreen).text);

                        jsonhomescreenarray.put(json);

                    }

                    File folder = new File(accountuploadtab4.CACHEFOLDERPATH_USERHOMESCREEN);
                    if(!folder.exists()) {
                        // Creates missing folders on the cache path before the file is made.
                        folder.mkdirs();
                    }

                    File cachefile = new File(accountuploadtab4.CACHEFILEPATH_USERHOMESCREEN);
                    // The old file is deleted first so createNewFile can succeed; if createNewFile
                    // returns false, nothing is written.
                    if (cachefile.exists()) {
                        cachefile.delete();
                    }

                    if (cachefile.createNewFile()) {
                        FileOutputStream fileoutputstream= new FileOutputStream(cachefile);
                        try {
                            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                            outputstreamwriter.append(jsonhomescreenarray.toString());
                            // Closing the writer flushes its buffer into the stream; the finally
                            // closes the stream even if writing fails.
                            outputstreamwriter.close();
                            fileoutputstream.flush();
                        } finally {
                            fileoutputstream.close();
                        }
                    }

                }

                } finally {
                    accountuploadtab4.running_updatecachehomescreen = false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab4Adapter", "update_cachehomescreen", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

}

/*
 * Feeds a RecyclerView with homescreen items from a list shared with the owning tab, loading each
 * item's image through Picasso and, when get_silver is false, placing a native ad row at every
 * seventh adapter position. getItemViewType, getItemCount and get_reallistposition share one
 * mapping, so ad rows never shift which list item a row shows. Binding the last row can start a
 * worker thread that posts for the next page, parses it on the main thread, appends it to the list
 * and rewrites the cache file. The worker then reports to a main-looper handler that updates the
 * paging flags. Tapping an item opens HomescreenCard with the item's fields and the tab's server
 * and cache settings.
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

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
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
import com.google.android.material.button.MaterialButton;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.homescreen.HomescreenCard;
import com.squareup.picasso.Callback;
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
 * Two kinds of view holder come out of onCreateViewHolder, chosen by getItemViewType, so
 * onBindViewHolder casts only after checking the type; ad holders need no binding because
 * ViewHolderAd requests its ad in its constructor.
 */
public class AuthorUploadTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a homescreen row, returned whenever no ad row applies, including when the
     * premium check throws.
     */
    private static final int VIEWTYPEHOMESCREEN = 0;
    private static final int VIEWTYPEAD = 1;
    /**
     * Spacing of ad rows: positions 7, 14, 21 and so on become ads, and getItemCount and
     * get_reallistposition derive their offsets from the same number, so all three must stay
     * consistent.
     */
    private static final int SHOWPOSITIONAD = 7;
    /**
     * Shared with the tab that created the adapter; this class appends fetched pages to it, and
     * its size doubles as the paging offset sent to the server.
     */
    private final List<ClsHomescreen> list_homescreen;
    private final AuthorActivity authoractivity;
    private final AuthorUploadTab4 authoruploadtab4;
    /**
     * get_silver is called on every mapping call rather than cached here.
     */
    private ClsPremium premium;
    /**
     * Set by the load-more thread while it runs and cleared when it ends, so onBindViewHolder does
     * not start a second fetch.
     */
    private boolean running_loadmorehomescreen;
    /**
     * Time in milliseconds of the last page that came back short; zero at start, which lets the
     * first trigger pass the refresh-interval test at once.
     */
    private long lastresult_loadmorehomescreen;
    /**
     * Set by the handler for every result and cleared only on a successful load into a non-empty
     * list; while set, the next qualifying bind clears it instead of fetching, so a failure costs
     * one trigger before a retry.
     */
    private boolean failed_loadmorehomescreen;
    /**
     * Set by loadmore_homescreenjsonarray when the server returns an id already in the list; it
     * makes the handler call the activity's reinizialize_homescreen and keeps onBindViewHolder
     * from starting fetches for as long as it stays set.
     */
    private boolean duplicated_loadmorehomescreen;
    private Picasso picasso;
    /**
     * Each ViewHolderAd overwrites this field with its own ad, so it refers to the most recently
     * created one; onAdLoaded compares against it and destroy releases only it.
     */
    private NativeAd nativeadfacebook;
    /**
     * Last Google native ad view inflated by any ad holder, kept so destroy can release it.
     */
    private UnifiedNativeAdView adviewgoogle;

    /**
     * Builds the premium checker and a Picasso loader with its own OkHttpClient and clears the
     * paging flags; an exception is logged and leaves any field not yet assigned null.
     */
    AuthorUploadTab4Adapter(List<ClsHomescreen> list_homescreen, AuthorActivity authoractivity,AuthorUploadTab4 authoruploadtab4) {
        this.list_homescreen = list_homescreen;
        this.authoractivity = authoractivity;
        this.authoruploadtab4 = authoruploadtab4;
        try {
            this.premium = new ClsPremium(authoractivity);
            OkHttpClient builder = new OkHttpClient();
            this.picasso = new Picasso.Builder(authoractivity).downloader(new OkHttp3Downloader(builder)).build();
            this.running_loadmorehomescreen = false;
            this.lastresult_loadmorehomescreen = 0;
            this.failed_loadmorehomescreen = false;
            this.duplicated_loadmorehomescreen = false;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","AuthorUploadTab4Adapter",e.getMessage(),0,true,authoractivity.activitystatus);
        }
    }

    /**
     * Holds the card that takes clicks and the image that shows the homescreen picture, both from
     * recycler_homescreen.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardviewhomescreen;
        private ImageView imageview;

        private ViewHolder(View view) {
            super(view);
            try {
                this.cardviewhomescreen = view.findViewById(R.id.cardview_homescreen);
                this.imageview = view.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","ViewHolder",e.getMessage(),0,false,authoractivity.activitystatus);
            }
        }
    }

    /**
     * Ad row that starts loading a Facebook native ad as soon as it is constructed and, if that ad
     * reports an error, requests a Google native ad for a second container instead.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {
        ViewHolderAd(View view) {
            super(view);
            try {
                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);
                // The Audience Network SDK is initialized before the NativeAd is built, on every
                // ad holder creation.
                AudienceNetworkAds.initialize(authoractivity);
                // Assigned to the shared adapter field rather than a holder field, so a newer ad
                // holder replaces the reference set here.
                nativeadfacebook = new NativeAd(authoractivity,authoractivity.getResources().getString(R.string.facebook_native));
                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            nativeadlayoutfacebook.setVisibility(View.GONE);
                            AdLoader.Builder adloaderbuilder = new AdLoader.Builder(authoractivity, authoractivity.getResources().getString(R.string.nativeadvanced));
                            // Runs once the Google ad arrives: inflates the ad layout, registers
                            // each asset view with the UnifiedNativeAdView, fills them, then
                            // attaches the ad and swaps the view into the frame.
                            adloaderbuilder.forUnifiedNativeAd(un -> {
                                try {
                                    LayoutInflater layoutinflater = LayoutInflater.from(authoractivity);
                                    // Inflated without attaching so the frame can be cleared and
                                    // the view added once, after all assets are bound.
                                    adviewgoogle = (UnifiedNativeAdView) layoutinflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle,false);
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView(adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));
                                    // A missing icon falls back to a local drawable so the icon
                                    // slot is not left empty.
                                    if (un.getIcon() != null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(un.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }
                                    ((TextView) adviewgoogle.getHeadlineView()).setText(un.getHeadline());
                                    if (un.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(un.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }
                                    adviewgoogle.getMediaView().setMediaContent(un.getMediaContent());
                                    // Without a call to action the button is made INVISIBLE, not
                                    // GONE, so it still holds its space in the layout, unlike the
                                    // body above.
                                    if (un.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(un.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }
                                    // setNativeAd comes after every asset view is registered and
                                    // filled, so the SDK receives the final views.
                                    adviewgoogle.setNativeAd(un);
                                    // Clearing first keeps a second delivered ad from stacking
                                    // another view in the frame.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onUnifiedNativeAdLoaded",e.getMessage(),0,false,authoractivity.activitystatus);
                                }
                            });
                            adloaderbuilder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // When the Google fallback also fails, its frame is hidden
                                        // too, leaving the row with no visible ad.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onAdFailedToLoad",e.getMessage(),0,false,authoractivity.activitystatus);
                                    }
                                }
                            }).build().loadAd(new AdRequest.Builder().build());
                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onError",e.getMessage(),0,false,authoractivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // An ad that is not the one in the shared field belongs to a holder
                            // created earlier; its container is hidden instead of being filled.
                            if (nativeadfacebook != ad) { nativeadlayoutfacebook.setVisibility(View.GONE); return; }
                            // Drops any earlier view registration before the new views are
                            // registered below.
                            nativeadfacebook.unregisterView();
                            LinearLayout adchoicescontainerfacebook = (LinearLayout) LayoutInflater.from(authoractivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                            nativeadlayoutfacebook.addView(adchoicescontainerfacebook);
                            ImageView adiconfacebook = adchoicescontainerfacebook.findViewById(R.id.imageviewicon_nativeadfacebook);
                            TextView adtitlefacebook = adchoicescontainerfacebook.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                            TextView adbodyfacebook = adchoicescontainerfacebook.findViewById(R.id.textviewbody_nativeadfacebook);
                            MediaView adveriewfacebook = adchoicescontainerfacebook.findViewById(R.id.mediaview_nativeadfacebook);
                            MaterialButton adcalltofacebook = adchoicescontainerfacebook.findViewById(R.id.materialbutton_nativeadfacebook);
                            // A missing advertiser name becomes an empty title rather than leaving
                            // the layout's own text.
                            if (nativeadfacebook.getAdvertiserName() != null) { adtitlefacebook.setText(nativeadfacebook.getAdvertiserName()); } else { adtitlefacebook.setText(""); }
                            if (nativeadfacebook.getAdBodyText() != null) { adbodyfacebook.setText(nativeadfacebook.getAdBodyText()); adbodyfacebook.setVisibility(View.VISIBLE); } else { adbodyfacebook.setVisibility(View.GONE); }
                            // The button shows only when the ad says it has a call to action and
                            // also supplies its text.
                            if (nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) { adcalltofacebook.setText(nativeadfacebook.getAdCallToAction()); adcalltofacebook.setVisibility(View.VISIBLE); } else { adcalltofacebook.setVisibility(View.GONE); }
                            // Only the title and the button are handed to the SDK as clickable
                            // views.
                            List<View> clickviews = new ArrayList<>();
                            clickviews.add(adtitlefacebook);
                            clickviews.add(adcalltofacebook);
                            nativeadfacebook.registerViewForInteraction(adchoicescontainerfacebook, adveriewfacebook, adiconfacebook, clickviews);
                            // The container is shown only after registration; an exception before
                            // this leaves its visibility unchanged.
                            nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onAdLoaded",e.getMessage(),0,false,authoractivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {}

                    @Override
                    public void onLoggingImpression(Ad ad) {}

                    @Override
                    public void onMediaDownloaded(Ad ad) {}
                };
                // The listener is attached through the load config, so it must be fully defined
                // before loadAd starts.
                NativeAdBase.NativeLoadAdConfig config = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(config);
            } catch (Exception e) {
                new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","ViewHolderAd",e.getMessage(),0,true,authoractivity.activitystatus);
            }
        }
    }

    /**
     * Example: positions 7 and 14 are ads and position 0 never is; with get_silver true every
     * position is a homescreen row, and if the check throws the row also falls back to homescreen.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (!this.premium.get_silver()) { if (position > 0 && position % SHOWPOSITIONAD == 0) { return VIEWTYPEAD; } }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","getItemViewType",e.getMessage(),0,true,this.authoractivity.activitystatus);
        }
        return VIEWTYPEHOMESCREEN;
    }

    /**
     * Subtracts the number of ad rows at or before the position: 8 maps to index 7, 15 to 13 (ads
     * at 7 and 14 skipped), 22 to 19. It is only called for homescreen positions, so it never has
     * to map an ad slot; with get_silver true it returns the position unchanged.
     */
    private int get_reallistposition(int position) {
        try {
            if (!this.premium.get_silver()) { if (position >= SHOWPOSITIONAD) { return position - (position / SHOWPOSITIONAD); } }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","get_reallistposition",e.getMessage(),0,true,this.authoractivity.activitystatus);
        }
        return position;
    }

    /**
     * Picks the layout by view type; because an ad holder starts its ad request in its
     * constructor, every ad holder created triggers one load.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) { return new ViewHolderAd(LayoutInflater.from(this.authoractivity).inflate(R.layout.recycler_ad, parent, false)); }
            else {
                return new ViewHolder(LayoutInflater.from(this.authoractivity).inflate(R.layout.recycler_homescreen, parent, false));
            }
        } catch (Exception e){
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","onCreateViewHolder",e.getMessage(),0,true,this.authoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Does two jobs: on the last adapter position it may start the next page fetch, and for
     * homescreen rows it loads the image, fills in a missing color palette and sets the click that
     * opens HomescreenCard.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        try {
            // A fetch starts only when all hold: this is the last position, the list size is an
            // exact multiple of serverurl_scrolllimit (45 items with a limit of 20 never qualify,
            // 40 do), no fetch is running, the tab is not initializing its own list, and either
            // serverurl_refresh milliseconds have passed since the last short page or the
            // activity's last edit refresh is newer than that page.
            if (position == getItemCount() -1 && (list_homescreen.size() % this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) &&
                    !this.running_loadmorehomescreen && !this.authoruploadtab4.running_inizializehomescreen && ((System.currentTimeMillis() -
                    this.lastresult_loadmorehomescreen > this.authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                    (this.authoractivity.homescreenrefresh.get_lasteditrefresh() > this.lastresult_loadmorehomescreen))) {
                // After a failed result this trigger only clears the failure flag, so the
                // following qualifying bind retries; the duplicate flag is not touched here.
                if (this.failed_loadmorehomescreen || this.duplicated_loadmorehomescreen) {
                    this.failed_loadmorehomescreen = false;
                } else {
                    // The network call runs on a plain thread; its result returns through
                    // handler_loadmorehomescreen.
                    new Thread(this.runnable_loadmorehomescreen).start();
                }
            }
            if (getItemViewType(position) == VIEWTYPEHOMESCREEN) {
                ViewHolder homescreensholder = (ViewHolder) viewholder;
                // Maps the adapter position past any ad rows before indexing the list.
                final ClsHomescreen homescreen = list_homescreen.get(get_reallistposition(position));
                // A colorpalette of 0 is treated as not yet computed, so the palette is derived
                // from the loaded image once and stored on the item, where the click bundle and
                // the cache file pick it up.
                if (homescreen.colorpalette == 0) {
                    picasso.load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(homescreensholder.imageview, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                PicassoPalette.with(homescreen.url, homescreensholder.imageview).use(3).intoCallBack(palette -> {
                                    try {
                                        // Each swatch getter returns colorPrimary when the image
                                        // has no such swatch.
                                        int defaultcolor = authoractivity.getResources().getColor(R.color.colorPrimary);
                                        homescreen.colorpalette = palette.getDominantColor(defaultcolor);
                                        // Moves from the dominant color toward darker choices:
                                        // luminance 0.5 or more tries the vibrant color, then the
                                        // muted one, and if all are light the last step returns to
                                        // the dominant color. Example: dominant 0.8 and vibrant
                                        // 0.3 keeps vibrant; dominant 0.8, vibrant 0.6 and muted
                                        // 0.7 end on dominant.
                                        if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= .5) { homescreen.colorpalette = palette.getVibrantColor(defaultcolor); }
                                        if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= .5) { homescreen.colorpalette = palette.getMutedColor(defaultcolor); }
                                        if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= .5) { homescreen.colorpalette = palette.getDominantColor(defaultcolor); }
                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onPaletteLoaded",e.getMessage(),0,true,authoractivity.activitystatus);
                                    }
                                });
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onSuccess",e.getMessage(),0,true,authoractivity.activitystatus);
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                homescreensholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onError",e.getMessage(),0,true,authoractivity.activitystatus);
                            }
                        }
                    });
                } else {
                    // The palette is already known, so success needs no extra work; only a failed
                    // load swaps in the placeholder drawable.
                    picasso.load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(homescreensholder.imageview, new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError() {
                            try {
                                homescreensholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onError",e.getMessage(),0,true,authoractivity.activitystatus);
                            }
                        }
                    });
                }
                // The listener is set on every bind, replacing the one from the row's previous
                // item, so a recycled card opens the item it now shows.
                homescreensholder.cardviewhomescreen.setOnClickListener(v -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homescreen.id);
                        bundle.putString("user", homescreen.user);
                        bundle.putString("url", homescreen.url);
                        bundle.putString("date", homescreen.date);
                        bundle.putString("launchername", homescreen.launchername);
                        bundle.putString("launcherurl", homescreen.launcherurl);
                        bundle.putString("widgetname", homescreen.widgetname);
                        bundle.putString("widgetprovider", homescreen.widgetprovider);
                        bundle.putString("widgeturl", homescreen.widgeturl);
                        bundle.putString("iconname", homescreen.iconname);
                        bundle.putString("iconurl", homescreen.iconurl);
                        bundle.putString("wallpaperid", homescreen.wallpaperid);
                        bundle.putString("wallpaperurl", homescreen.wallpaperurl);
                        bundle.putString("info", homescreen.info);
                        bundle.putString("launcherbackup", homescreen.launcherbackup);
                        // Passed as an int; for an item whose palette is still being computed this
                        // is 0.
                        bundle.putInt("colorpalette", homescreen.colorpalette);
                        bundle.putString("tags", homescreen.tags);
                        bundle.putString("text", homescreen.text);
                        // Besides the item fields, the tab's refresh stamp, server url, post
                        // parameters and cache paths are passed along.
                        bundle.putLong("refresh", this.authoruploadtab4.refresh_inizializehomescreen);
                        bundle.putString("serverurl", this.authoruploadtab4.SERVERURL_HOMESCREEN);
                        bundle.putString("serverpost", this.authoruploadtab4.SERVERPOST_HOMESCREEN);
                        bundle.putString("cachefolderpath", this.authoruploadtab4.CACHEFOLDERPATH_USERHOMESCREEN);
                        bundle.putString("cachefilepath", this.authoruploadtab4.CACHEFILEPATH_USERHOMESCREEN);
                        // Marks on the tab that a card was opened, before the activity starts.
                        this.authoruploadtab4.homescreencardclick = true;
                        Intent intent = new Intent(authoractivity, HomescreenCard.class);
                        intent.putExtras(bundle);
                        authoractivity.startActivity(intent);
                    } catch (Exception e) {
                       new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onClick",e.getMessage(),2,true,authoractivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab4Adapter","onBindViewHolder",e.getMessage(),0,false,authoractivity.activitystatus);
        }
    }

    /**
     * With get_silver false and at least eight items, rows are size plus (size − 2) / 6: 8 items
     * give 9 rows (ad at 7), 14 give 16 (ads at 7 and 14), 20 give 23 (ads at 7, 14, 21). The last
     * row then always maps back to the last list index through get_reallistposition and is never
     * an ad. Otherwise the count is the list size.
     */
    @Override
    public int getItemCount() {
        try {
            if (!this.premium.get_silver()) { if ((list_homescreen.size() - 1) >= SHOWPOSITIONAD) { return list_homescreen.size() + (list_homescreen.size() - 2) / (SHOWPOSITIONAD - 1); } }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","getItemCount",e.getMessage(),0,true,this.authoractivity.activitystatus);
        }
        return list_homescreen.size();
    }
    
    /**
     * Dropping messages already queued on the handler keeps a pending load result from updating
     * flags or notifying the adapter, and the two stored ads are released.
     */
    public void destroy() {
        try {
            this.handler_loadmorehomescreen.removeCallbacksAndMessages(null);
            if (nativeadfacebook != null) { nativeadfacebook.destroy(); }
            if (adviewgoogle != null) { adviewgoogle.destroy(); }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","destroy",e.getMessage(),0,true,this.authoractivity.activitystatus);
        }
    }

    /**
     * Runs on the main looper, so the flags and notifyDataSetChanged it touches are updated on the
     * UI thread after each fetch attempt.
     */
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                // action 0 means a page was loaded; action 1 means the attempt failed or hit a
                // duplicate.
                int action = bundle.getInt("action");
                // Failure is assumed first and cleared only in the success branch below.
                failed_loadmorehomescreen = true;
                if (action== 0) {
                    if (list_homescreen != null && list_homescreen.size() > 0) {
                        int listsize = bundle.getInt("homescreensizebefore");
                        // A short page, e.g. 7 new items against a limit of 20, stamps the time so
                        // onBindViewHolder waits serverurl_refresh milliseconds, or for a newer
                        // edit refresh, before asking again; a full page leaves the stamp as is.
                        if (((list_homescreen.size() - listsize) < authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))){
                            lastresult_loadmorehomescreen = System.currentTimeMillis();
                        }
                        failed_loadmorehomescreen = false;
                    }
                } else if (action == 1) {
                    if (duplicated_loadmorehomescreen) {
                        // A duplicate id hands recovery to the activity's reinizialize_homescreen
                        // instead of logging an error.
                        authoractivity.reinizialize_homescreen();
                    } else {
                        new ClsError().add_error(authoractivity,"authoractivityAuthorUploadTab4Adapter","handler_loadmorehomescreen","Handler received error from runnable",1,true,authoractivity.activitystatus);
                    }
                }
                // Notifies on every message, success or not, so rows are rebound against the
                // current list.
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity,"authoractivityAuthorUploadTab4Adapter","handler_loadmorehomescreen",e.getMessage(),1,true,authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the worker thread: one fetch and, if that fails for a reason other than a duplicate,
     * one more after sleeping serverurl_sleep milliseconds; the outcome goes to the handler as
     * action 0 with the pre-fetch list size, or as action 1.
     */
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                running_loadmorehomescreen = true;
                // Cleared before each run so only a duplicate seen in this run decides the
                // outcome.
                duplicated_loadmorehomescreen = false;
                if (list_homescreen != null) {
                    // List size before the fetch; the handler subtracts it from the new size to
                    // count how many items arrived.
                    int listsize = list_homescreen.size();
                    if (run_loadmorehomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore",listsize);
                    } else {
                        // A duplicate skips the retry and reports failure at once.
                        if (duplicated_loadmorehomescreen) {
                            bundle.putInt("action", 1);
                        } else {
                            Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorehomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore",listsize);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        }
                    }
                    // When the list is null no message is sent and only the running flag changes.
                    msg.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, still reports action 1 so the
                // handler sets the failure flag.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmorehomescreen.sendMessage(msg);
                new ClsError().add_error(authoractivity,"authoractivityAuthorUploadTab4Adapter","runnable_loadmorehomescreen",e.getMessage(),1,false,authoractivity.activitystatus);
            }
            // Cleared after the message is sent, so until this line runs a new bind cannot start a
            // second fetch.
            running_loadmorehomescreen = false;
        }
    };

    /**
     * Performs one POST for the next page, hands the body to the main thread for parsing and, on
     * success, rewrites the cache; returns false without a request when the list is empty or the
     * activity has no user id.
     */
    private boolean run_loadmorehomescreen() {
        try {
            if (list_homescreen != null && list_homescreen.size() > 0 && authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity.user.get_id().isEmpty()) {
                // lastlimit is the current list size and limit the page size; the tab's
                // SERVERPOST_HOMESCREEN string is appended unchanged after the encoded control
                // value. Example: 40 items and a limit of 20 send lastlimit=40&limit=20.
                String parameters = "control=" + Uri.encode(new ClsServerControl(authoractivity).get_control()) + authoruploadtab4.SERVERPOST_HOMESCREEN + "&lastlimit=" + list_homescreen.size()
                        + "&limit=" + authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(this.authoruploadtab4.SERVERURL_HOMESCREEN).openConnection();
                // The same configured timeout bounds both connecting and reading.
                httpurlconnection.setConnectTimeout(authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write((parameters));
                outputstreamwriter.flush();
                outputstreamwriter.close();
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Line breaks are dropped as the body is read, and the joined text is parsed as
                // one JSON array.
                while ((line = bufferedreader.readLine()) != null) { sb.append(line); }
                bufferedreader.close();
                httpurlconnection.disconnect();
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_homescreenjsonarray(sb.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                authoractivity.runOnUiThread(task_loadmore);
                // get blocks this worker until the main thread has run the task, so the cache
                // write below sees the list with the new page; an exception thrown inside the task
                // surfaces here and is caught below.
                boolean jsonresult = task_loadmore.get();
                // Only a page parsed completely with no duplicate rewrites the cache.
                if (jsonresult) { update_cachehomescreen(); }
                return jsonresult;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"authoractivityhomescreensAdapter","run_loadmorehomescreen",e.getMessage(),1,false,this.authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Appends each object in the array to the list in order; returns false, keeping items already
     * appended, if a field is missing or an id is already in the list. An empty array returns true
     * with nothing added.
     */
    private boolean loadmore_homescreenjsonarray(String jsonresponse) {
        try {
            if (list_homescreen != null && jsonresponse != null && !jsonresponse.isEmpty()) {
                JSONArray jsonarray = new JSONArray(jsonresponse);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsHomescreen homescreen = new ClsHomescreen();
                    homescreen.id = jsonobject.getString("id");
                    homescreen.user = jsonobject.getString("user");
                    homescreen.url = jsonobject.getString("url");
                    homescreen.date = jsonobject.getString("date");
                    homescreen.launchername = jsonobject.getString("launchername");
                    homescreen.launcherurl = jsonobject.getString("launcherurl");
                    homescreen.widgetname = jsonobject.getString("widgetname");
                    homescreen.widgetprovider = jsonobject.getString("widgetprovider");
                    homescreen.widgeturl = jsonobject.getString("widgeturl");
                    homescreen.iconname = jsonobject.getString("iconname");
                    homescreen.iconurl = jsonobject.getString("iconurl");
                    homescreen.wallpaperid = jsonobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jsonobject.getString("wallpaperurl");
                    homescreen.info = jsonobject.getString("info");
                    homescreen.launcherbackup = jsonobject.getString("launcherbackup");
                    homescreen.colorpalette = jsonobject.getInt("colorpalette");
                    homescreen.tags = jsonobject.getString("tags");
                    homescreen.text = jsonobject.getString("text");
                    // Compared against the whole list, including items added earlier from this
                    // same response, so a response that repeats an id is caught too.
                    for (int y = 0; y < list_homescreen.size(); y++) {
                        if (list_homescreen.get(y).id.equals(homescreen.id)) {
                            duplicated_loadmorehomescreen = true;
                        }
                    }
                    // Stops at the first duplicate; objects after it are not read.
                    if (duplicated_loadmorehomescreen) {
                        return false;
                    }
                    list_homescreen.add(homescreen);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"authoractivityAuthorUploadTab4Adapter","loadmore_homescreenjsonarray",e.getMessage(),1,false,authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Writes the whole list, not only the new page, as one JSON array to the tab's cache file,
     * replacing any existing file; the tab's running flag keeps two writes from overlapping.
     */
    private void update_cachehomescreen() {
        try {
            // If the tab flag is already set, this call writes nothing and returns.
            if (!this.authoruploadtab4.running_updatecachehomescreen) {
                this.authoruploadtab4.running_updatecachehomescreen = true;
                // Each item is written under the same keys loadmore_homescreenjsonarray reads, so
                // a cached array has the server's shape.
                if (this.list_homescreen != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < this.list_homescreen.size(); i++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id",this.list_homescreen.get(i).id);
                        jsonobject.put("user",this.list_homescreen.get(i).user);
                        jsonobject.put("url",this.list_homescreen.get(i).url);
                        jsonobject.put("date",this.list_homescreen.get(i).date);
                        jsonobject.put("launchername",this.list_homescreen.get(i).launchername);
                        jsonobject.put("launcherurl",this.list_homescreen.get(i).launcherurl);
                        jsonobject.put("widgetname",this.list_homescreen.get(i).widgetname);
                        jsonobject.put("widgetprovider",this.list_homescreen.get(i).widgetprovider);
                        jsonobject.put("widgeturl",this.list_homescreen.get(i).widgeturl);
                        jsonobject.put("iconname",this.list_homescreen.get(i).iconname);
                        jsonobject.put("iconurl",this.list_homescreen.get(i).iconurl);
                        jsonobject.put("wallpaperid",this.list_homescreen.get(i).wallpaperid);
                        jsonobject.put("wallpaperurl",this.list_homescreen.get(i).wallpaperurl);
                        jsonobject.put("info",this.list_homescreen.get(i).info);
                        jsonobject.put("launcherbackup",this.list_homescreen.get(i).launcherbackup);
                        jsonobject.put("colorpalette",this.list_homescreen.get(i).colorpalette);
                        jsonobject.put("tags",this.list_homescreen.get(i).tags);
                        jsonobject.put("text",this.list_homescreen.get(i).text);
                        jsonArray.put(jsonobject);
                    }
                    File cachefolder = new File(this.authoruploadtab4.CACHEFOLDERPATH_USERHOMESCREEN);
                    if (!cachefolder.exists()) { cachefolder.mkdirs(); }
                    File cachefile = new File(this.authoruploadtab4.CACHEFILEPATH_USERHOMESCREEN);
                    // The old file is deleted and a new one created, so a false return from
                    // createNewFile leaves no cache file at all.
                    if (cachefile.exists()) { cachefile.delete(); }
                    if (cachefile.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonArray.toString());
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }
                this.authoruploadtab4.running_updatecachehomescreen = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity,"AuthorUploadTab4Adapter","update_cachehomescreen",e.getMessage(),1,false,this.authoractivity.activitystatus);
        }
    }

}

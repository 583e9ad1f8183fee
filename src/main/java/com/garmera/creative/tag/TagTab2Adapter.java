/*
 * Feeds a RecyclerView with the wallpapers of one tag, putting a native ad row at every fifth
 * position for users without the silver tier, and grows the list a page at a time as the last row
 * is bound. When that row binds and the list size is a whole multiple of the page limit, a worker
 * thread posts the tag and the current size to a PHP endpoint. The reply is parsed on the main
 * thread into the list shared with TagTab2, the tab's JSON cache file is rewritten, and the result
 * is reported through a main-looper handler. Flags shared by the bind code, the runnable, the
 * handler and the tab stop a second page request from starting while one runs. A duplicate id
 * makes the tab reload from scratch, and tapping a wallpaper opens WallpaperCard with all of its
 * fields.
 */
package com.garmera.creative.tag;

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
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.cls.ClsWallpaperRefresh;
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
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The tab passes this list in and the load-more path appends to it in place, so the tab and
     * the adapter see the same list. Ad rows are never stored here; adapter positions are mapped
     * onto list indexes.
     */
    private final List<ClsWallpaper> list_wallpaper;

    /**
     * Not used for layout or loading; it is passed through unchanged to WallpaperCard in the click
     * bundle.
     */
    private final long refresh;
    private ClsSettings settings;
    private final TagActivity tagactivity;
    private final TagTab2 tagtab2;

    private Picasso picasso;

    /**
     * Each new ad row overwrites this with its own ad. onAdLoaded compares the callback's ad
     * against it, and destroy releases whatever it holds at that time.
     */
    private NativeAd nativeadfacebook;
    private UnifiedNativeAdView adviewgoogle;
    /**
     * Adapter positions 5, 10, 15 and so on become ad rows. The same constant drives getItemCount
     * and get_reallistposition, so all three must change together.
     */
    private static final int SHOWPOSITIONAD = 5;
    private static final int VIEWTYPEAD = 1;
    private static final int VIEWTYPEWALLPAPER = 0;
    private ClsPremium premium;

    /**
     * Hash of the current day of the month, computed once in the constructor and sent as the
     * control field of each page request.
     */
    private String CONTROL;

    private ClsWallpaperRefresh wallpaperrefresh;

    /**
     * True while the worker runnable is active. The bind code reads it so it does not start a
     * second request, and to decide whether the spinner on the last row is shown.
     */
    private boolean running_loadmorewallpaper;
    /**
     * Time of the last page that came back with fewer than the limit. It starts at 0, so the first
     * time check in onBindViewHolder always passes.
     */
    private long lastresult_loadmorewallpaper;
    /**
     * The handler sets this at the start of every result and clears it only after a successful
     * non-empty one. The next trigger in onBindViewHolder then skips one request and clears it.
     */
    private boolean failed_loadmorewallpaper;
    /**
     * Set by the JSON parser when a received id is already in the list, and reset at the start of
     * each runnable run. The handler uses it to ask the tab for a full reload.
     */
    private boolean duplicated_loadmorewallpaper;

    //costruttore
    TagTab2Adapter(List<ClsWallpaper> list_wallpaper, long refresh, TagActivity tagactivity, TagTab2 tagtab2) {
        this.list_wallpaper = list_wallpaper;
        this.refresh = refresh;
        this.tagactivity = tagactivity;
        this.tagtab2 = tagtab2;

        //test se va tutto ok
        try {

            this.settings = new ClsSettings(tagactivity);

            this.premium = new ClsPremium(tagactivity);

            // Calendar.DATE is the day of the month. The hash is not recomputed, so it keeps the
            // day on which the adapter was built.
            this.CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

            OkHttpClient okHttpClient = new OkHttpClient();
            // Every thumbnail this adapter binds goes through this Picasso instance, which
            // downloads with an OkHttp client.
            this.picasso = new Picasso.Builder(this.tagactivity).downloader(new OkHttp3Downloader(okHttpClient)).build();

            this.wallpaperrefresh = new ClsWallpaperRefresh(this.tagactivity);

            // All flags start clear and the last-result time starts at 0, so the first load-more
            // trigger is not held back by the refresh interval.
            this.running_loadmorewallpaper = false;
            this.lastresult_loadmorewallpaper = 0;
            this.failed_loadmorewallpaper = false;
            this.duplicated_loadmorewallpaper = false;

        } catch (Exception e) {
            // After a failure here, the fields not yet set stay null. Methods that then use them,
            // such as getItemViewType, throw and fall back through their own catch blocks.
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "TagTab2Adapter", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }


    //public void destroy
    public void destroy() {
        // Releases the ad objects currently held. Either one may be null when no ad row was
        // created or the fallback ad never loaded.
        try {
            if (this.nativeadfacebook != null)
                this.nativeadfacebook.destroy();

            if (this.adviewgoogle != null)
                this.adviewgoogle.destroy();

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "destroy", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }


    //public int getItemViewType
    @Override
    public int getItemViewType(int position) {
        try {
            // Silver users get no ad rows. For everyone else, positions 5, 10, 15 and so on are
            // ads; position 0 is excluded explicitly, because 0 % 5 would also match.
            if (!this.premium.get_silver())
                if (position > 0 && position % TagTab2Adapter.SHOWPOSITIONAD == 0)
                    return TagTab2Adapter.VIEWTYPEAD;

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "getItemViewType", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return TagTab2Adapter.VIEWTYPEWALLPAPER;
    }


    //private int get_reallistposition
    private int get_reallistposition(int position) {
        try {
            // This removes the ad rows that come before the position. Positions 0–4 map to indexes
            // 0–4, positions 6–9 map to 5–8, and position 11 maps to 11 - 11/5 = 9. It is only
            // called for wallpaper rows, never for the ad positions themselves.
            if (!this.premium.get_silver())
                if (position >= TagTab2Adapter.SHOWPOSITIONAD)
                    return position - position / TagTab2Adapter.SHOWPOSITIONAD;

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "get_reallistposition", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return position;
    }


    //public RecyclerView.ViewHolder onCreateViewHolder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Ad rows get their own layout; the ViewHolderAd constructor starts loading the ad
            // right away.
            if (viewType == TagTab2Adapter.VIEWTYPEAD) {
                View view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_ad, parent, false);
                return new TagTab2Adapter.ViewHolderAd(view);

            } else {
                View view = null;
                // A wallpaper layout setting of 0 picks the single-column row layout, and any
                // other value picks the second layout. The setting is read each time a holder is
                // created.
                if (this.settings.get_wallpaperlayout() == 0)
                    view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_wallpaper_one, parent, false);

                else
                    view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_wallpaper_two, parent, false);

                return new TagTab2Adapter.ViewHolder(view);
            }

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.tagactivity.activitystatus);
            return null;
        }
    }


    //public class ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Card that receives the click opening the detail screen.
         */
        private CardView rvlarge;

        private ImageView imageview;

        /**
         * Visible only on the last row while a page request or the tab's initial load is running.
         */
        private CircularProgressView circularprogressbar;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            try {
                this.rvlarge = itemView.findViewById(R.id.rv_large);

                this.imageview = itemView.findViewById(R.id.imageview_rv);

                this.circularprogressbar = itemView.findViewById(R.id.circularprogressbar_wallpaper);

            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab2Adapter", "ViewHolder", e.getMessage(), 0, false, tagactivity.activitystatus);
            }
        }

    }


    //public class ViewHolderAd
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(@NonNull View itemView) {
            super(itemView);

            try {
                // Both containers live in recycler_ad. Only one is shown at a time: the Audience
                // Network layout first, and the Google frame only after it fails.
                NativeAdLayout nativeadlayoutfacebook = itemView.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = itemView.findViewById(R.id.framelayoutgoogle_ad);

                // Loading starts once per created holder, in this constructor. onBindViewHolder
                // does nothing for ad rows, so a recycled ad holder keeps its first ad.
                AudienceNetworkAds.initialize(tagactivity);
                nativeadfacebook = new NativeAd(tagactivity, tagactivity.getResources().getString(R.string.facebook_native));
                NativeAdListener nativeadfacebooklaistener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // When the Audience Network ad fails, its layout is hidden and a
                            // Google native ad is requested for the frame in the same row.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(tagactivity, tagactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                                try {
                                    LayoutInflater inflater = LayoutInflater.from(tagactivity);
                                    // The view is inflated against the frame for its layout
                                    // parameters but not attached; it is added after its asset
                                    // views are filled.
                                    adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView(adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));
                                    // If the ad has no icon, a bundled drawable is shown so the
                                    // icon slot is never empty.
                                    if (unifiedNativeAd.getIcon() != null)
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    else
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                                    // With no body text the body view is removed entirely, so the
                                    // layout closes up around it.
                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
                                    // With no call to action the button is made invisible rather
                                    // than removed, so it keeps its space.
                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);

                                    // The ad is attached only after every asset view has been
                                    // assigned and filled.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // The frame is cleared first so it holds only this ad view if
                                    // the callback fires more than once.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    new ClsError().add_error(tagactivity, "TagTab2Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                                }
                            });

                            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    try {
                                        // When both networks fail, both containers are hidden and
                                        // the row shows no ad content.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e2) {
                                        new ClsError().add_error(tagactivity, "TagTab2Adapter", "onAdFailedToLoad", e2.getMessage(), 0, false, tagactivity.activitystatus);
                                    }
                                }
                            }).build();

                            // The request goes out from onError, so Google is asked only after
                            // Audience Network has failed.
                            adLoader.loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity, "TagTab2Adapter", "onError", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        try {
                            // The adapter field may already point at a newer row's ad. Only the
                            // callback whose ad is still the current field fills this layout;
                            // otherwise the layout is hidden.
                            if (nativeadfacebook == ad) {
                                // Any earlier registration is cleared before the ad is registered
                                // again against the new views below.
                                nativeadfacebook.unregisterView();

                                LinearLayout adView = (LinearLayout) LayoutInflater.from(tagactivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(adView);

                                ImageView imageviewicon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView textviewadvertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView textviewbody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaview = adView.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton materialbutton = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                                // A missing advertiser name gives an empty label rather than
                                // leaving earlier text in place.
                                if (nativeadfacebook.getAdvertiserName() != null)
                                    textviewadvertiser.setText(nativeadfacebook.getAdvertiserName());
                                else
                                    textviewadvertiser.setText("");

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else
                                    textviewbody.setVisibility(View.GONE);

                                // The button is shown only when the ad both has a call to action
                                // and supplies its text.
                                if (nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    materialbutton.setText(nativeadfacebook.getAdCallToAction());
                                    materialbutton.setVisibility(View.VISIBLE);
                                } else
                                    materialbutton.setVisibility(View.GONE);

                                // Only the advertiser label and the button are registered as
                                // clickable; the media and icon views are passed to the
                                // registration separately.
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(textviewadvertiser);
                                clickableviews.add(materialbutton);

                                nativeadfacebook.registerViewForInteraction(adView, mediaview, imageviewicon, clickableviews);

                                // The layout is shown only once it has been filled and registered.
                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else
                                nativeadlayoutfacebook.setVisibility(View.GONE);

                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity, "TagTab2Adapter", "onAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // The listener is attached through the load config and loading starts at once.
                // Results arrive later through the callbacks above.
                NativeAdBase.NativeLoadAdConfig load = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadfacebooklaistener).build();
                nativeadfacebook.loadAd(load);
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab2Adapter", "ViewHolderAd", e.getMessage(), 0, true, tagactivity.activitystatus);
            }
        }

    }


    //public void onBindViewHolder
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            // A page request starts only when all of these hold: the last row is binding; the list
            // size is a whole multiple of the page limit, so a short last page ends paging;
            // neither this adapter nor the tab is already loading; and the refresh interval has
            // passed or a refresh edit is newer. For a page limit N, a list of 2N asks for more,
            // while 2N-3 does not. When a failed or duplicate flag blocks the request, the else
            // branch clears only the failed flag.
            if (position == getItemCount() - 1)                          //controllo se sono arrivato alla fine della lista
                if (list_wallpaper.size() % this.tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)       //controllo se mi sono arrivati la quantita' piena di wallpaper (quindioltre a quelli riempiti globalmente e' possibile ricevere altre n serverurl_scrolllimit wallpaper)
                    if (!this.running_loadmorewallpaper && !this.tagtab2.running_inizializewallpaper)                   //controllo se non sto gia' ricevendo altri wallpaper
                        if (System.currentTimeMillis() - this.lastresult_loadmorewallpaper >= this.tagactivity.getResources().getInteger(R.integer.serverurl_refresh) || this.wallpaperrefresh.get_lasteditrefresh() >= this.lastresult_loadmorewallpaper)    //controllo se dall'ultimo risultato e' passato almeno serverurl_refresh o se c'e' stata una modifica successiva, in questo caso ricarico altri wallpaper
                            if (!this.failed_loadmorewallpaper && !this.duplicated_loadmorewallpaper)     //controllo se la richiesta fossa fallita
                                new Thread(this.runnable_loadmorewallpaper).start();             //lancio run_loadmorewallpaper
                            else
                                this.failed_loadmorewallpaper = false;

            // Ad rows need nothing here, since their holder filled itself when it was created.
            if (getItemViewType(position) == TagTab2Adapter.VIEWTYPEWALLPAPER) {

                final ViewHolder holderwallpaper = (ViewHolder) holder;

                // The last row shows the spinner while more wallpapers may still arrive, either
                // from this adapter's request or from the tab's initial load.
                if (position == getItemCount() - 1) {
                    if (this.running_loadmorewallpaper || this.tagtab2.running_inizializewallpaper) //controllo se ci sono altri wallpaper in fase di caricamento
                        holderwallpaper.circularprogressbar.setVisibility(View.VISIBLE);
                    else
                        holderwallpaper.circularprogressbar.setVisibility(View.GONE);
                } else
                    holderwallpaper.circularprogressbar.setVisibility(View.GONE);

                // Adapter positions include ad rows, so the position is mapped back to a list
                // index first.
                final ClsWallpaper wallpaper = list_wallpaper.get(get_reallistposition(position));

                // A color palette of 0 means no color is known yet. The palette is extracted once
                // and stored on the wallpaper object, so later binds, the click bundle and the
                // cache file reuse it.
                if (wallpaper.colorpalette==0)
                    this.picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holderwallpaper.imageview, PicassoPalette.with(wallpaper.thumb, holderwallpaper.imageview).use(3).intoCallBack(palette -> {

                        try {

                        // This color is the default each palette getter returns when it has no
                        // swatch of that kind.
                        int color = this.tagactivity.getResources().getColor(R.color.colorPrimary);
                        wallpaper.colorpalette = palette.getDominantColor(color);

                        // Luminance runs from 0 to 1, and 0.5 or more counts as light. The code
                        // tries the dominant color, then vibrant, then muted, and keeps the first
                        // one below 0.5. If all three are light, colorPrimary is used whatever its
                        // luminance.
                        if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                            wallpaper.colorpalette = palette.getVibrantColor(color);

                            if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5) {
                                wallpaper.colorpalette = palette.getMutedColor(color);

                                if (ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5)
                                    wallpaper.colorpalette = this.tagactivity.getResources().getColor(R.color.colorPrimary);
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "onPaletteLoaded", e.getMessage(), 0, false, this.tagactivity.activitystatus);
                    }
                    }));
                else
                    this.picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holderwallpaper.imageview);

                // The listener captures this row's wallpaper, so rebinding a recycled holder
                // replaces it with the new one.
                holderwallpaper.rvlarge.setOnClickListener(v -> {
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
                        // Besides the wallpaper's fields, the detail screen gets the refresh
                        // value, the tab's cache file path and "Tag" as the screen it came from.
                        bundle.putLong("refresh", refresh);
                        bundle.putString("listfilepath", tagtab2.CACHEFILEPATH_WALLPAPER);
                        bundle.putString("adapterclick", "Tag");

                        Intent intent = new Intent(tagactivity, WallpaperCard.class);
                        intent.putExtras(bundle);
                        tagactivity.startActivity(intent);

                    } catch (Exception e) {
                        new ClsError().add_error(tagactivity, "TagTab2Adapter", "onClick", e.getMessage(), 2, true, tagactivity.activitystatus);
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "onBindViewHolder", e.getMessage(), 0, false, this.tagactivity.activitystatus);
        }
    }


    //public int getItemCount
    @Override
    public int getItemCount() {
        try {
            // Each full group of five wallpapers after the first adds one ad row. With 6
            // wallpapers there are 6 + 4/4 = 7 rows, and with 11 wallpapers there are 11 + 9/4 =
            // 13 rows. Below 6 wallpapers no ad row is added.
            if (!this.premium.get_silver())
                if (this.list_wallpaper.size() - 1 >= TagTab2Adapter.SHOWPOSITIONAD)
                    return this.list_wallpaper.size() + (this.list_wallpaper.size() - 2) / (TagTab2Adapter.SHOWPOSITIONAD - 1);

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        // Silver users, lists of five or fewer wallpapers, and any exception all fall through to
        // the plain list size.
        return this.list_wallpaper.size();
    }


    //private final Runnable runnable_loadmorewallpaper
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            // The bundle and message are created before the try block, so the catch can still send
            // a failure result.
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                // The flag is set on the worker thread, after the thread has started.
                running_loadmorewallpaper = true;     //setto running_loadmorewallpaper a true per segnalare che il thread e' avviato
                // Cleared here so a duplicate from an earlier run does not affect this one. The
                // parser sets it again if a repeated id arrives.
                duplicated_loadmorewallpaper = false;

                // With a null list, no message is sent and the handler never runs.
                if (list_wallpaper != null) {

                    // The size before loading lets the handler count how many wallpapers this page
                    // added.
                    int wallpapersizebefore = list_wallpaper.size();
                    // Action 0 means a page was added and action 1 means it failed. A duplicate
                    // fails at once without a retry.
                    if (run_loadmorewallpaper()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpapersizebefore);

                    } else if (!duplicated_loadmorewallpaper) {
                        // After a plain failure, the runnable waits this long and tries exactly
                        // once more.
                        Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));     //aspetto serverurl_sleep prima di riprovare

                        if (run_loadmorewallpaper()) {

                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", wallpapersizebefore);

                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    // Results are always delivered through the main-looper handler; this thread
                    // never touches the views directly.
                    msg.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(msg);     //chiamo il thread 2 che carica la lista dei wallpaper ricevuti
                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is reported as action 1.
                bundle.putInt("action", 1);

                msg.setData(bundle);
                handler_loadmorewallpaper.sendMessage(msg);     //chiamo il thread 2 che carica la lista dei wallpaper ricevuti

                new ClsError().add_error(tagactivity, "TagTab2Adapter", "runnable_loadmorewallpaper", e.getMessage(), 1, false, tagactivity.activitystatus);
            }

            // Cleared after the message is queued, on both the success and the failure path.
            running_loadmorewallpaper = false;    //setto running_loadmorewallpaper a false perche' il thread e' concluso
        }
    };


    //private final Handler handler_loadmorewallpaper
    private final Handler handler_loadmorewallpaper =  new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();

                int action = bundle.getInt("action");

                // The handler assumes failure first; only case 0 with a non-empty list clears the
                // flag again.
                failed_loadmorewallpaper = true;

                switch (action) {
                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {

                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");
                            // For a limit of 20, growing from 40 to 55 adds 15, which is a short
                            // page. The time is stamped, so further requests wait for the refresh
                            // interval or a newer refresh edit.
                            if (list_wallpaper.size() - wallpapersizebefore < tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))         //controllo se la lunghezza sia dei wallpaper richiesti
                                lastresult_loadmorewallpaper = System.currentTimeMillis();   //setto lastresult_loadmorewallpaper al tempo attuale perche' la lunghezza dei wallpaper ricevuti e' minore del limite

                            failed_loadmorewallpaper = false;
                        }
                        break;

                    case 1:
                        // A repeated id means the server's paging no longer lines up with the
                        // local list, so the tab rebuilds the list instead of appending.
                        if (duplicated_loadmorewallpaper) {
                            tagtab2.reinizialize_wallpaper();     //se i dati ricevuti sono duplicati faccio un inizializzazione resettata completa
                        } else
                            new ClsError().add_error(tagactivity, "TagTab2Adapter", "handler_loadmorewallpaper", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                        break;
                }

                // Refreshes every row, which also hides or shows the spinner on the last row.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab2Adapter", "handler_loadmorewallpaper", e.getMessage(), 1, true, tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };


    //private boolean run_loadmorewallpaper
    private boolean run_loadmorewallpaper() {
        try {
            // Without a non-empty list and tag, no request is made and the method returns false.
            if (list_wallpaper != null && list_wallpaper.size() > 0)
                if (this.tagtab2.tag != null && !this.tagtab2.tag.isEmpty()) {
                    String urlserver = this.tagactivity.getResources().getString(R.string.serverurl_phpwallpaper) + "get_tagwallpaper.php";
                    // lastlimit is the current list size, used as the offset of the next page, and
                    // limit is the page size. Only the tag is URL-encoded.
                    String data = "control=" + this.CONTROL + "&tag=" + Uri.encode(this.tagtab2.tag) + "&lastlimit=" + list_wallpaper.size() + "&limit=" + this.tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                    URL url = new URL(urlserver);
                    HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                    // The same timeout is used for both connecting and reading.
                    urlconnection.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    urlconnection.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    urlconnection.setDoInput(true);
                    urlconnection.setDoOutput(true);
                    urlconnection.setRequestMethod("POST");

                    OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // readLine drops line breaks, so the body is joined into one string before it
                    // is parsed as JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder stringbuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringbuilder.append(line);
                    }
                    reader.close();
                    urlconnection.disconnect();

                    // The page is parsed on the main thread, where the adapter reads the list, and
                    // the adapter is told of the new rows in the same step.
                    FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                        boolean loaded = loadmore_wallpaperjsonarray(stringbuilder.toString());
                        notifyDataSetChanged();
                        return loaded;
                    });
                    // The task is posted from this worker thread, and get() below blocks the
                    // worker until the main thread has parsed and appended the page.
                    this.tagactivity.runOnUiThread(task_loadmore);

                    if (task_loadmore.get()) {
                        // The cache file is rewritten only after a page was parsed without a
                        // duplicate or an error.
                        update_cachewallpaper();
                        return true;
                    }
                }

        } catch (Exception e) {
            // Network, HTTP and parse failures all end here and return false, which lets the
            // runnable retry or report.
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "run_loadmorewallpaper", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }

        return false;
    }


    //private boolean loadmore_wallpaperjsonarray
    private boolean loadmore_wallpaperjsonarray(String data) {
        try {
            // Null or empty data returns false. An empty JSON array passes this check and returns
            // true with nothing added.
            if (list_wallpaper != null && data != null && !data.isEmpty()) {
                JSONArray wallpaperjsonarray = new JSONArray(data);

                for (int x = 0; x < wallpaperjsonarray.length(); x++) {

                    JSONObject jsonobject = wallpaperjsonarray.getJSONObject(x);
                    ClsWallpaper wallpaper = new ClsWallpaper();

                    // getString and getInt throw on a missing key. That lands in the catch and
                    // returns false, while wallpapers already added from this page stay in the
                    // list.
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

                    // Each received id is compared against every id already in the list, including
                    // ones added earlier in this same page.
                    for (int y = 0; y < list_wallpaper.size(); y++)
                        if (list_wallpaper.get(y).id.equals(wallpaper.id))
                            duplicated_loadmorewallpaper = true;

                    // Returning at the first duplicate leaves the earlier wallpapers of this page
                    // in the list.
                    if (duplicated_loadmorewallpaper)      //se un wallpaper ricevuto e' gia' presente nella lista esco subito
                        return false;

                    list_wallpaper.add(wallpaper);     //inserisco il wallpaper nella lista
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }

        return false;
    }


    //private void update_cachewallpaper
    private void update_cachewallpaper() {
        try {
            // The tab shares this flag, so the tab and the adapter never write the cache file at
            // the same time.
            if (!this.tagtab2.running_updatecachewallpaper) {
                this.tagtab2.running_updatecachewallpaper = true;

                if (list_wallpaper != null) {

                    // The whole list is written each time, not just the new page, so the cache
                    // file mirrors the list exactly.
                    JSONArray jsonarray = new JSONArray();

                    for (int x = 0; x < list_wallpaper.size(); x++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", list_wallpaper.get(x).id);
                        jsonobject.put("user", list_wallpaper.get(x).user);
                        jsonobject.put("url", list_wallpaper.get(x).url);
                        jsonobject.put("tags", list_wallpaper.get(x).tags);
                        jsonobject.put("date", list_wallpaper.get(x).date);
                        jsonobject.put("thumb", list_wallpaper.get(x).thumb);
                        jsonobject.put("resolution", list_wallpaper.get(x).resolution);
                        jsonobject.put("title", list_wallpaper.get(x).title);
                        jsonobject.put("credit", list_wallpaper.get(x).credit);
                        jsonobject.put("size", list_wallpaper.get(x).size);
                        jsonobject.put("downloads", list_wallpaper.get(x).downloads);
                        jsonobject.put("colorpalette", list_wallpaper.get(x).colorpalette);
                        jsonobject.put("text", list_wallpaper.get(x).text);

                        jsonarray.put(jsonobject);
                    }

                    // If the tab has not set a path yet, one is derived from the tag and stored
                    // back on the tab for later calls.
                    if (this.tagtab2.CACHEFILEPATH_WALLPAPER == null || this.tagtab2.CACHEFILEPATH_WALLPAPER.isEmpty())
                        this.tagtab2.CACHEFILEPATH_WALLPAPER = this.tagtab2.CACHEFOLDERPATH_WALLPAPERTAG + "WALLPAPER_" + this.tagtab2.tag;

                    File cachefolder_main = new File(this.tagtab2.CACHEFOLDERPATH_WALLPAPERTAG);
                    if (!cachefolder_main.exists())
                        cachefolder_main.mkdirs();

                    // Any old file is deleted first. If createNewFile returns false, nothing is
                    // written.
                    File cachefile_main = new File(this.tagtab2.CACHEFILEPATH_WALLPAPER);
                    if (cachefile_main.exists())
                        cachefile_main.delete();

                    if (cachefile_main.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(cachefile_main);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarray.toString());
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }

                // Reached only when the write path ran without an exception.
                this.tagtab2.running_updatecachewallpaper = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab2Adapter", "update_cachewallpaper", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }
}

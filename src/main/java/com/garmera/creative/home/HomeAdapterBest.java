/*
 * Fills a fixed three-card home row: position 0 is a wallpaper, 1 a homescreen and 2 a ringtone,
 * and each card opens its own detail activity when tapped. The two image cards load through one
 * Picasso instance shared by every adapter. On the first successful load they derive a palette
 * color from the picture and store it back in the model object, so later binds skip the extraction
 * and the color is passed on to the detail screen. Each tap also raises the home activity's open
 * counter. Errors at every step are reported through ClsError with the activity's status instead
 * of being thrown.
 */
package com.garmera.creative.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.picassopalette.PicassoPalette;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * Holds no dataset list. The three models passed to the constructor map one to one onto adapter
 * positions, and any of them may be null.
 */
public class HomeAdapterBest extends RecyclerView.Adapter<HomeAdapterBest.ViewHolder> {

    private final ClsWallpaper wallpaper;
    private final ClsHomescreen homescreen;
    private final ClsRingtones ringtones;
    private final HomeActivity homeactivity;
    /**
     * Per-instance reference to the shared loader; it stays null if building the shared one
     * failed.
     */
    private Picasso picasso;
    /**
     * Static, so it outlives a single adapter and is reused by every later instance. It is built
     * from the application context, so the static field keeps no activity reference.
     */
    private static Picasso picassoshared;

    public HomeAdapterBest(ClsWallpaper dataset_wallpaper, ClsHomescreen dataset_homescreen, ClsRingtones dataset_ringtone, HomeActivity activity) {
        wallpaper = dataset_wallpaper;
        homescreen = dataset_homescreen;
        ringtones = dataset_ringtone;
        homeactivity = activity;
        try {
            // A single Picasso instance backed by its own OkHttp client is built once and serves
            // every image in every instance of this adapter.
            if (picassoshared == null) {
                OkHttpClient okhttpclientwallpaper = new OkHttpClient();
                picassoshared = new Picasso.Builder(homeactivity.getApplicationContext()).downloader(new OkHttp3Downloader(okhttpclientwallpaper)).build();
            }
            picasso = picassoshared;
        } catch (Exception e) {
            // If building the client fails, the static field stays null and the next adapter
            // constructed tries again.
            new ClsError().add_error(homeactivity, "HomeAdapterBest", "HomeAdapterBest", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewholder = null;
        try {
            // Every position inflates the same card layout; only the bound content differs.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home_exclusive, parent, false);
            viewholder = new ViewHolder(view);
        } catch (Exception e) {
            new ClsError().add_error(homeactivity, "HomeAdapterBest", "onCreateViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Cases follow the fixed order wallpaper, homescreen, ringtone, and getItemCount returning
        // 3 keeps positions inside these cases.
        switch (position) {
            case 0:
                try {
                    // A null wallpaper leaves the image unloaded, but the click listener below is
                    // still attached; it does nothing because it checks for null again.
                    if(wallpaper != null) {
                        // Zero means no palette color has been stored yet, so this branch also
                        // runs extraction after the image loads. A non-zero value means an earlier
                        // bind already computed the color.
                        if (wallpaper.colorpalette == 0) {
                            picasso.load(wallpaper.thumb)
                                    .centerCrop()
                                    .noFade()
                                    .fit()
                                    .placeholder(R.drawable.ic_no_wallpaper)
                                    .into(holder.imageview, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                // PicassoPalette works on the bitmap loaded for the
                                                // same thumb path into this ImageView and reports
                                                // the palette asynchronously.
                                                PicassoPalette.with(wallpaper.thumb, holder.imageview)
                                                        .use(3).intoCallBack(palette -> {
                                                    try {
                                                        // colorPrimary is the fallback passed to every
                                                        // swatch lookup below, returned when the palette
                                                        // lacks that swatch.
                                                        int defaultcolor = homeactivity.getResources().getColor(R.color.colorPrimary);
                                                        // Looks for a dark accent: dominant first, then
                                                        // vibrant, then muted, keeping the first with
                                                        // luminance below 0.5. If all three are 0.5 or
                                                        // above, the dominant color is used after all. For
                                                        // example, dominant 0.8, vibrant 0.6 and muted 0.3
                                                        // keep the muted color.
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
                                                        new ClsError().add_error(homeactivity, "HomeAdapterBest", "onPaletteLoaded", e.getMessage(), 0, true, homeactivity.activitystatus);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onSuccess", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            try {
                                                // Replaces the placeholder with the same fallback
                                                // drawable when the download fails.
                                                holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }
                                    });
                        } else {
                            // The color is already known, so a successful load needs no palette
                            // work.
                            picasso.load(wallpaper.thumb)
                                    .centerCrop()
                                    .noFade()
                                    .fit()
                                    .placeholder(R.drawable.ic_no_wallpaper)
                                    .into(holder.imageview, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            try {
                                                holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }
                                    });
                        }
                    }

                    // The listener is set on every bind, replacing the one left from the holder's
                    // previous position, since holders are recycled.
                    holder.rvhome.setOnClickListener(v -> {
                        try {
                            if (wallpaper != null) {
                                Bundle b = new Bundle();
                                b.putString("id", wallpaper.id);
                                b.putString("user", wallpaper.user);
                                b.putString("url", wallpaper.url);
                                b.putString("tags", wallpaper.tags);
                                b.putString("date", wallpaper.date);
                                b.putString("thumb", wallpaper.thumb);
                                b.putString("resolution", wallpaper.resolution);
                                b.putString("title", wallpaper.title);
                                b.putString("credit", wallpaper.credit);
                                b.putString("size", wallpaper.size);
                                b.putInt("downloads", wallpaper.downloads);
                                // Sends the stored palette color; a tap before the palette
                                // callback has run passes 0.
                                b.putInt("colorpalette", wallpaper.colorpalette);
                                b.putString("text", wallpaper.text);

                                // The home activity's refresh value for the wallpaper section goes
                                // along to the detail screen.
                                b.putLong("refresh", homeactivity.refresh_inizializebestwallpaper);

                                // These four keys are always sent as empty strings from this row.
                                b.putString("serverurl", "");
                                b.putString("serverpost", "");
                                b.putString("cachefolderpath", "");
                                b.putString("cachefilepath", "");

                                Intent intent = new Intent(homeactivity, WallpaperCard.class);
                                intent.putExtras(b);
                                homeactivity.startActivity(intent);

                                // Counts every detail screen opened from this row, shared across
                                // all three cards.
                                int visitindex = homeactivity.homecounter.get_opencount() + 1;
                                homeactivity.homecounter.set_opencount(visitindex);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(homeactivity, "HomeAdapterBest", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                        }
                    });
                } catch (Exception e) {
                    new ClsError().add_error(homeactivity, "HomeAdapterBest", "onBindViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
                }
                break;
            case 1:
                try {
                    if(homescreen != null) {
                        // Same palette flow as the wallpaper card, but the image and the palette
                        // are both keyed on the homescreen's url field, because this model has no
                        // thumbnail.
                        if (homescreen.colorpalette == 0) {
                            picasso.load(homescreen.url)
                                    .centerCrop()
                                    .noFade()
                                    .fit()
                                    .placeholder(R.drawable.ic_no_wallpaper)
                                    .into(holder.imageview, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                PicassoPalette.with(homescreen.url, holder.imageview)
                                                        .use(3).intoCallBack(palette -> {
                                                    try {
                                                        int defaultcolor = homeactivity.getResources().getColor(R.color.colorPrimary);
                                                        // Same ordering as the wallpaper card: dominant,
                                                        // vibrant, muted, then dominant again if none has
                                                        // luminance below 0.5.
                                                        homescreen.colorpalette = palette.getDominantColor(defaultcolor);
                                                        if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                            homescreen.colorpalette = palette.getVibrantColor(defaultcolor);
                                                            if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                                homescreen.colorpalette = palette.getMutedColor(defaultcolor);
                                                                if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                                    homescreen.colorpalette = palette.getDominantColor(defaultcolor);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        new ClsError().add_error(homeactivity, "HomeAdapterBest", "onPaletteLoaded", e.getMessage(), 0, true, homeactivity.activitystatus);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onSuccess", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            try {
                                                holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }
                                    });
                        } else {
                            // Color already stored, so nothing runs on success.
                            picasso.load(homescreen.url)
                                    .centerCrop()
                                    .noFade()
                                    .fit()
                                    .placeholder(R.drawable.ic_no_wallpaper)
                                    .into(holder.imageview, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            try {
                                                holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception e) {
                                                new ClsError().add_error(homeactivity, "HomeAdapterBest", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                                            }
                                        }
                                    });
                        }
                    }

                    // The bundle carries the homescreen's launcher, widget, icon and wallpaper
                    // references plus its palette color, which is 0 if extraction has not
                    // finished.
                    holder.rvhome.setOnClickListener(v -> {
                        try {
                            if (homescreen != null) {
                                Bundle b = new Bundle();
                                b.putString("id", homescreen.id);
                                b.putString("user", homescreen.user);
                                b.putString("url", homescreen.url);
                                b.putString("date", homescreen.date);
                                b.putString("launchername", homescreen.launchername);
                                b.putString("launcherurl", homescreen.launcherurl);
                                b.putString("widgetname", homescreen.widgetname);
                                b.putString("widgetprovider", homescreen.widgetprovider);
                                b.putString("widgeturl", homescreen.widgeturl);
                                b.putString("iconname", homescreen.iconname);
                                b.putString("iconurl", homescreen.iconurl);
                                b.putString("wallpaperid", homescreen.wallpaperid);
                                b.putString("wallpaperurl", homescreen.wallpaperurl);
                                b.putString("info", homescreen.info);
                                b.putString("launcherbackup", homescreen.launcherbackup);
                                b.putInt("colorpalette", homescreen.colorpalette);
                                b.putString("tags", homescreen.tags);
                                b.putString("text", homescreen.text);

                                // The homescreen section's refresh value, passed on as with the
                                // wallpaper card.
                                b.putLong("refresh", homeactivity.refresh_inizializebesthomescreen);

                                b.putString("serverurl", "");
                                b.putString("serverpost", "");
                                b.putString("cachefolderpath", "");
                                b.putString("cachefilepath", "");

                                Intent intent = new Intent(homeactivity, HomescreenCard.class);
                                intent.putExtras(b);
                                homeactivity.startActivity(intent);

                                // Raises the same open counter as the other two cards.
                                int visitindex = homeactivity.homecounter.get_opencount() + 1;
                                homeactivity.homecounter.set_opencount(visitindex);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(homeactivity, "HomeAdapterBest", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                        }
                    });
                } catch (Exception e) {
                    new ClsError().add_error(homeactivity, "HomeAdapterBest", "onBindViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
                }
            break;
            case 2:
                try {
                    // The ringtone card has no image to load, so it always shows a fixed play
                    // drawable and never computes a palette.
                    holder.imageview.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ic_preview_home_play));
                    holder.rvhome.setOnClickListener(v -> {
                        try {
                            // The drawable is shown even with a null ringtone, but the tap then
                            // does nothing.
                            if (ringtones != null) {
                                Bundle b = new Bundle();
                                b.putString("id", ringtones.id);
                                b.putString("title", ringtones.title);
                                b.putString("author", ringtones.author);
                                b.putString("user", ringtones.user);
                                b.putString("url", ringtones.url);
                                b.putString("tags", ringtones.tags);
                                b.putString("date", ringtones.date);
                                b.putString("duration", ringtones.duration);
                                b.putString("size", ringtones.size);
                                b.putInt("downloads", ringtones.downloads);
                                b.putString("text", ringtones.text);

                                b.putLong("refresh", homeactivity.refresh_inizializebestringtones);
                                // Instead of a palette color, the ringtone screen gets a fixed
                                // teal start and end pair from resources.
                                b.putInt("colorstart", homeactivity.getResources().getColor(R.color.teal_200));
                                b.putInt("colorend", homeactivity.getResources().getColor(R.color.teal_700));

                                Intent intent = new Intent(homeactivity, RingtonesCard.class);
                                intent.putExtras(b);
                                homeactivity.startActivity(intent);

                                // Raises the same open counter as the other two cards.
                                int visitindex = homeactivity.homecounter.get_opencount() + 1;
                                homeactivity.homecounter.set_opencount(visitindex);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(homeactivity, "HomeAdapterBest", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                        }
                    });
                } catch (Exception e) {
                    new ClsError().add_error(homeactivity, "HomeAdapterBest", "onBindViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
                }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three whatever models are null, so all three cards are always present in the
        // row.
        return 3;
    }

    /**
     * An inner class, not a static nested one, so its error path can reach the adapter's
     * homeactivity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageview;
        private CardView rvhome;

        public ViewHolder(View view) {
            super(view);
            try {
                // Both views are looked up once per holder and reused across rebinds.
                imageview = view.findViewById(R.id.imageview_home);
                rvhome = view.findViewById(R.id.rv_home);
            } catch (Exception e) {
                new ClsError().add_error(homeactivity, "HomeAdapterBest", "ViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
            }
        }
    }
}

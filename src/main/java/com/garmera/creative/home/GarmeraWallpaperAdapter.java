/*
 * Feeds a RecyclerView with wallpaper thumbnails from list_wallpaper, loading each one through a
 * Picasso instance that the constructor builds with an OkHttp3 downloader. When an item whose
 * colorpalette is still 0 loads successfully, a palette is taken from its thumbnail and a color is
 * written back onto that item, so later binds take the simpler load path. Tapping a card copies
 * the item's fields into a Bundle, opens WallpaperCard with it and increments the home activity's
 * open counter. Each step catches its own exceptions and reports them through ClsError with the
 * home activity.
 */
package com.garmera.creative.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.picassopalette.PicassoPalette;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.OkHttpClient;

public class GarmeraWallpaperAdapter extends RecyclerView.Adapter<GarmeraWallpaperAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and each bind read this list directly, so the
     * caller must notify the adapter after changing it.
     */
    private final List<ClsWallpaper> list_wallpaper;
    private final HomeActivity homeactivity;
    /**
     * Not final because it is assigned inside a try. If building fails it stays null, and each
     * bind then fails at the load call, which onBindViewHolder's catch reports.
     */
    private Picasso picasso;

    public GarmeraWallpaperAdapter(List<ClsWallpaper> parlistwallpaper, HomeActivity phomeactivity){
        list_wallpaper = parlistwallpaper;
        homeactivity = phomeactivity;
        try{
            OkHttpClient okhttpclient = new OkHttpClient();
            // Each adapter instance gets its own Picasso and its own OkHttpClient.
            picasso = new Picasso.Builder(homeactivity).downloader(new OkHttp3Downloader(okhttpclient)).build();
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "GarmeraWallpaperAdapter", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try{
            // Inflated with attachToRoot false because RecyclerView attaches the row itself. The
            // layout must contain imageview_home and rv_home for ViewHolder to find.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home_exclusive, parent, false);
            return new ViewHolder(view);
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onCreateViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try{
            // Captured as an effectively final local, so the load callback and the click lambda
            // below act on this exact item even when they run later.
            ClsWallpaper wallpaper = list_wallpaper.get(position);

            // A colorpalette of 0 marks an item whose color has not been derived yet. Once the
            // palette callback stores a nonzero color, rebinding takes the else branch and skips
            // extraction.
            if (wallpaper.colorpalette == 0){
                // centerCrop needs a target size, which fit supplies from the ImageView's measured
                // bounds. noFade skips the fade-in, and the placeholder shows until the thumbnail
                // arrives.
                picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview, new Callback() {
                    @Override
                    public void onSuccess() {
                        try{
                            // Palette work starts only after the bitmap has reached the ImageView,
                            // and it reads the same thumb URL.
                            PicassoPalette.with(wallpaper.thumb, holder.imageview).use(3).intoCallBack(palette -> {
                                try{
                                    // colorPrimary is the fallback each palette getter returns
                                    // when that swatch is missing.
                                    int defaultcolor = homeactivity.getResources().getColor(R.color.colorPrimary);
                                    wallpaper.colorpalette = palette.getDominantColor(defaultcolor);
                                    // Prefers a color with luminance below 0.5 on the 0 to 1
                                    // scale, trying dominant, then vibrant, then muted. For
                                    // example, a dominant of 0.8 moves on to vibrant, and a
                                    // vibrant of 0.3 is kept. If all three are 0.5 or brighter,
                                    // dominant is restored, so a bright vibrant or muted color is
                                    // never the result.
                                    if(ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5){
                                        wallpaper.colorpalette = palette.getVibrantColor(defaultcolor);
                                        if(ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5){
                                            wallpaper.colorpalette = palette.getMutedColor(defaultcolor);
                                            if(ColorUtils.calculateLuminance(wallpaper.colorpalette) >= 0.5){
                                                wallpaper.colorpalette = palette.getDominantColor(defaultcolor);
                                            }
                                        }
                                    }
                                }
                                catch(Exception e){
                                    new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onPaletteLoaded", e.getMessage(), 0, true, homeactivity.activitystatus);
                                }
                            });
                        }
                        catch(Exception e){
                            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onSuccess", e.getMessage(), 0, true, homeactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onError() {
                        try{
                            // A failed load shows the no-wallpaper drawable and leaves
                            // colorpalette at 0, so the next bind of this item tries extraction
                            // again.
                            holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                        }
                        catch(Exception e){
                            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                        }
                    }
                });
            }
            else{
                // The color is already known, so this is the same load with an empty success
                // handler.
                picasso.load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview,  new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        try{
                            holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                        }
                        catch(Exception e){
                            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onError", e.getMessage(), 0, true, homeactivity.activitystatus);
                        }
                    }
                });
            }

            // Set on every bind, replacing the listener left by the holder's previous item.
            holder.rvhome.setOnClickListener(view -> {
                try{
                    Bundle bwallpaper = new Bundle();
                    bwallpaper.putString("id", wallpaper.id);
                    bwallpaper.putString("user", wallpaper.user);
                    bwallpaper.putString("url", wallpaper.url);
                    bwallpaper.putString("tags", wallpaper.tags);
                    bwallpaper.putString("date", wallpaper.date);
                    bwallpaper.putString("thumb", wallpaper.thumb);
                    bwallpaper.putString("resolution", wallpaper.resolution);
                    bwallpaper.putString("title", wallpaper.title);
                    bwallpaper.putString("credit", wallpaper.credit);
                    bwallpaper.putString("size", wallpaper.size);
                    bwallpaper.putInt("downloads", wallpaper.downloads);
                    bwallpaper.putInt("colorpalette", wallpaper.colorpalette);
                    bwallpaper.putString("text", wallpaper.text);
                    // refresh is read from the home activity's refresh_inizializekubixwallpaper
                    // field, not from the item.
                    bwallpaper.putLong("refresh", homeactivity.refresh_inizializekubixwallpaper);
                    bwallpaper.putString("serverurl", "");
                    bwallpaper.putString("serverpost", "");
                    bwallpaper.putString("cachefolderpath", "");
                    bwallpaper.putString("cachefilepath", "");

                    Intent intent = new Intent(homeactivity, WallpaperCard.class);
                    intent.putExtras(bwallpaper);
                    homeactivity.startActivity(intent);

                    // Counted only after startActivity returns. If building the Bundle or starting
                    // the activity throws, the catch runs and the counter stays unchanged.
                    homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);
                }
                catch(Exception e){
                    new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "onBindViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        return list_wallpaper.size();
    }

    /**
     * Inner, non-static class so that its constructor's catch can reach homeactivity for error
     * reporting.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageview;
        private CardView rvhome;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try{
                // findViewById returns null instead of throwing when an id is missing, so a
                // mismatched layout shows up later as a failure in onBindViewHolder rather than
                // here.
                imageview = itemView.findViewById(R.id.imageview_home);
                rvhome = itemView.findViewById(R.id.rv_home);
            }
            catch(Exception e){
                new ClsError().add_error(homeactivity, "GarmeraWallpaperAdapter", "ViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
            }
        }
    }
}

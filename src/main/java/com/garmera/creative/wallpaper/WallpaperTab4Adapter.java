/*
 * Feeds a RecyclerView grid of wallpaper thumbnails for a tab of WallpaperActivity, reading from a
 * list held by the caller. Each bind loads the thumbnail with Glide. When the last item is bound,
 * the bind may ask the tab to fetch another page. A tap writes the item into a card cache, packs
 * it and the tab's initialization state into a Bundle, and hands an Intent for WallpaperCard to
 * the activity to open. The tab's refresh value from threadstatusinitializewallpaper goes both to
 * the cache and into the bundle, so both get the same number.
 */
package com.garmera.creative.wallpaper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperCardCache;

import java.util.ArrayList;

public class WallpaperTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept by reference and not copied. The adapter reads it on every count and bind and never
     * changes it, so changes made elsewhere show once the adapter is notified.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final WallpaperActivity wallpaperactivity;
    /**
     * Receives the paging request and supplies the refresh value, the initialization vars and the
     * showingwallpapercard flag used on tap.
     */
    private final WallpaperTab4 wallpapertab4;

    WallpaperTab4Adapter(ArrayList<ClsWallpaper> list_wallpaper, WallpaperActivity wallpaperactivity, WallpaperTab4 wallpapertab4) {
        this.list_wallpaper = list_wallpaper;
        this.wallpaperactivity = wallpaperactivity;
        this.wallpapertab4 = wallpapertab4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView adds the item view itself; passing parent
            // still lets the layout's own layout params apply.
            View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            return new ViewHolderWallpaper(view);
        }catch (Exception e){
            ClsError error = new ClsError();
            error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true,wallpaperactivity.activitystatus);
            // After logging, the error is rethrown wrapped, so this method never hands back a null
            // holder.
            throw new RuntimeException(e);}
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // last item bound and the list holds only full pages: request the next page
            if (position == this.getItemCount() - 1) {
                // Worked example: with a scroll limit of 20, sizes 20 and 40 trigger
                // loadmore_wallpaper while 37 does not, since 37 leaves a partial page. An empty
                // list never reaches this check, because getItemCount is 0 and nothing is bound.
                if (list_wallpaper.size() % wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    wallpapertab4.loadmore_wallpaper();
                }}

            ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;
            ClsWallpaper wallpaper = list_wallpaper.get(position);

            // dontAnimate skips the crossfade, DiskCacheStrategy.ALL keeps both the fetched and
            // the transformed image on disk, and centerCrop fills the cell by cropping the
            // overflow. The placeholder shows while the load runs.
            Glide.with(wallpaperactivity).load(wallpaper.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).
                    listener(new RequestListener<Drawable>() {
                                 @Override
                                 public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {try{
                                     // On failure the view shows the placeholder icon; returning
                                     // false still lets Glide run its usual failure handling on
                                     // the target.
                                     viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);}catch(Exception ex){
                                     ClsError error = new ClsError();
                                     error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "onLoadFailed", ex.getMessage(), 0, true, wallpaperactivity.activitystatus);} return false;}
                                 // Returning false lets Glide put the loaded drawable into the
                                 // ImageView itself.
                                 @Override
                                 public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {return false;}
                             }).into(viewholderwallpaper.imageview);

            // The lambda captures this bind's wallpaper, so each rebind of a recycled holder
            // replaces the listener with one for the new item.
            viewholderwallpaper.cardview.setOnClickListener(view -> {
                try{
                    ClsWallpaperCardCache wallpapercardcache = new ClsWallpaperCardCache(wallpaperactivity, wallpaper.get_id(), wallpaperactivity.signin);
                    // The cache is updated before the bundle is built, with the same refresh value
                    // that is put into the bundle below.
                    wallpapercardcache.update_cache(wallpaper, wallpapertab4.threadstatusinitializewallpaper.get_refresh(), false);

                    Bundle b = wallpaperactivity.wallpaperutility.set_wallpaperbundle(wallpaper);
                    b.putLong("refresh", wallpapertab4.threadstatusinitializewallpaper.get_refresh());
                    b.putBoolean("scrollcomment", false);

                    // Adds the tab's initialization vars to the same bundle, so the extras
                    // attached next carry both the wallpaper fields and that state.
                    wallpaperactivity.initializecontentvarsutility.set_initializecontentvarsbundle(wallpapertab4.initializewallpapervars, b);

                    wallpaperactivity.intentclick = new Intent(wallpaperactivity, WallpaperCard.class);
                    // putExtras copies the bundle's entries as they are now, so every value must
                    // be added before this line; later writes to b would not reach the intent.
                    wallpaperactivity.intentclick.putExtras(b);

                    wallpapertab4.showingwallpapercard = true;

                    // Called last, once intentclick and the showingwallpapercard flag are both in
                    // place.
                    wallpaperactivity.initialize_openintent();
                }catch (Exception e){
                    ClsError error = new ClsError();
                error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);}
            });

        }catch (Exception e){
            ClsError error = new ClsError();
        error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);}
    }

    @Override
    public int getItemCount() {
        int itemcount = 0;
        try{
            // If reading the size throws, the error is logged and 0 is returned, so the grid shows
            // no items.
            itemcount = list_wallpaper.size();
        }catch (Exception e){
            ClsError error = new ClsError();
        error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "getItemCount", e.getMessage(), 0, true, wallpaperactivity.activitystatus);}

        return itemcount;
    }

    /**
     * An inner class rather than a static one, because it reaches the enclosing adapter's activity
     * for error logging.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder{

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(View view){
            super(view);
            try{
                // Looks up the card and the image inside this item's view, using ids from
                // recycler_wallpaper_grid.
                cardview = (CardView) view.findViewById(R.id.rv_large);
                imageview = (ImageView) view.findViewById(R.id.imageview_rv);
            }catch (Exception e){
                ClsError error = new ClsError();
                error.add_error(wallpaperactivity, "WallpaperTab4Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);}
        }

    }
}

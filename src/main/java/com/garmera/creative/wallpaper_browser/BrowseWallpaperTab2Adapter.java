/*
 * Feeds a RecyclerView grid of wallpaper thumbnails for the second browse tab, reading from a list
 * held by the caller. Each bind loads its thumbnail with Glide, fitted inside the cell. Binding
 * the last item may ask the tab for another page. A tap hands the item and the tab's current
 * refresh value from threadstatusinitializewallpaper to the activity's set_browsewallpaper.
 */
package com.garmera.creative.wallpaper_browser;

import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

public class BrowseWallpaperTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference and only read: every count and bind sees its current contents.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final BrowseWallpaperActivity browsewallpaperactivity;
    /**
     * Gets the paging request and provides the refresh value passed along on tap.
     */
    private final BrowseWallpaperTab2 browsewallpapertab2;

    BrowseWallpaperTab2Adapter(ArrayList<ClsWallpaper> list_wallpaper, BrowseWallpaperActivity browsewallpaperactivity, BrowseWallpaperTab2 browsewallpapertab2) {
        this.list_wallpaper = list_wallpaper;
        this.browsewallpaperactivity = browsewallpaperactivity;
        this.browsewallpapertab2 = browsewallpapertab2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // RecyclerView attaches the item itself, hence attachToRoot false; parent is still
            // passed so the layout's params are used.
            View view = LayoutInflater.from(browsewallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            return new ViewHolderWallpaper(view);
        }catch (Exception e){
            ClsError error = new ClsError();
        error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true,browsewallpaperactivity.activitystatus);
            return null;}
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // last item bound and the list holds only full pages: request the next page
            if (position == this.getItemCount() - 1) {
                // Worked example: with a scroll limit of 20, binding item 39 of a 40-item list
                // calls loadmore_wallpaper, but item 32 of a 33-item list does not, because that
                // last page is partial. Empty lists bind nothing and never reach this check.
                if (list_wallpaper.size() % browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    browsewallpapertab2.loadmore_wallpaper();
                }}

            ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;
            ClsWallpaper wallpaper = list_wallpaper.get(position);

            // centerInside fits the whole thumbnail in the cell without cropping;
            // DiskCacheStrategy.ALL keeps source and transformed copies on disk, and dontAnimate
            // turns off the crossfade.
            Glide.with(browsewallpaperactivity).load(wallpaper.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).
                    listener(new RequestListener<Drawable>() {
                                 @Override
                                 public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {try{
                                     // Shows the placeholder icon on failure; returning false
                                     // leaves Glide's usual failure handling on the target in
                                     // place.
                                     viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);}catch(Exception ex){
                                     ClsError error = new ClsError();
                                     error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "onLoadFailed", ex.getMessage(), 0, true, browsewallpaperactivity.activitystatus);} return false;}
                                 // Returning false lets Glide place the loaded drawable into the
                                 // view.
                                 @Override
                                 public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {return false;}
                             }).into(viewholderwallpaper.imageview);

            // Captures this bind's wallpaper; rebinding a recycled holder swaps in a listener for
            // the new item.
            viewholderwallpaper.cardview.setOnClickListener(view -> {
                try {
                    browsewallpaperactivity.set_browsewallpaper(wallpaper, browsewallpapertab2.threadstatusinitializewallpaper.get_refresh());
                }catch (Exception e){
                    ClsError error = new ClsError();
            error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "onClick", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);}
            });

        }catch (Exception e){
            ClsError error = new ClsError();
        error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);}
    }

    @Override
    public int getItemCount() {
        int itemcount = 0;
        try{
            // If this throws, the error is logged and 0 is returned, leaving the grid empty.
            itemcount = list_wallpaper.size();
        }catch (Exception e){
            ClsError error = new ClsError();
        error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "getItemCount", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);}

        return itemcount;
    }

    /**
     * An inner class so that its error logging can use the enclosing adapter's activity.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder{

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(View view){
            super(view);
            try{
                // Looks up the card and image inside this item's recycler_wallpaper_grid view.
                cardview = (CardView) view.findViewById(R.id.rv_large);
                imageview = (ImageView) view.findViewById(R.id.imageview_rv);
            }catch (Exception e){
                ClsError error = new ClsError();
                error.add_error(browsewallpaperactivity, "BrowseWallpaperTab2Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);}
        }

    }

}

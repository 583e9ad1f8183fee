/*
 * Shows wallpaper search results as thumbnail-only grid cells and asks the tab for the next page
 * when the last cell binds and the list size is a multiple of the scroll limit. Tapping a cell
 * caches the wallpaper with the tab's refresh time and builds a bundle from wallpaperutility plus
 * refresh, scrollcomment and the tab's initialize vars. It then marks the tab as showing a card
 * and opens WallpaperCard through the activity's shared intentclick. Errors are logged through
 * ClsError.
 */
package com.garmera.creative.search;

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
import com.garmera.creative.wallpaper.WallpaperCard;

import java.util.ArrayList;

public class SearchTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter only reads this list. Its size drives getItemCount and the paging check.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final SearchActivity searchactivity;
    private final SearchTab3 searchtab3;

    SearchTab3Adapter(ArrayList<ClsWallpaper> list_wall, SearchActivity activity, SearchTab3 tab3) {
        this.list_wallpaper = list_wall;
        this.searchactivity = activity;
        this.searchtab3 = tab3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewgroup, int type) {

        try{
            // Every cell uses the grid layout because the view type argument is ignored. After a
            // logged error the method returns null.
            return new ViewHolderWallpaper(LayoutInflater.from(searchactivity).inflate(R.layout.recycler_wallpaper_grid, viewgroup, false));
        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        try {

            // For example, with a scroll limit of 20, binding index 59 of 60 wallpapers calls
            // loadmore_wallpaper. A 45-item list is taken as complete and is not extended.
            if (position == (getItemCount()-1) && ((list_wallpaper.size() % searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {
                searchtab3.loadmore_wallpaper();
            }

            ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) viewholder;
            // Wallpapers are bound straight from the list, without the card cache lookup that
            // reads the cache before binding.
            ClsWallpaper wallpaper = list_wallpaper.get(position);

            // No reset is needed before loading, because Glide replaces any earlier request on a
            // recycled image view when into is called.
            Glide.with(searchactivity)
                    .load(wallpaper.get_thumb())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try{
                                // A failed thumbnail shows the placeholder drawable instead of an
                                // empty cell.
                                viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            }catch (Exception exc){
                                new ClsError().add_error(searchactivity, "SearchTab3Adapter", "onLoadFailed", exc.getMessage(), 0, true, searchactivity.activitystatus);
                            }
                            // Returning false from either callback leaves the normal handling of
                            // the target to Glide.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewholderwallpaper.imageview);

            viewholderwallpaper.cardview.setOnClickListener(view -> {
                try {

                    // The cache is updated before the bundle is built, stamped with the tab's
                    // current refresh time.
                    new ClsWallpaperCardCache(searchactivity, wallpaper.get_id(), searchactivity.signin).update_cache(wallpaper, searchtab3.threadstatusinitializewallpaper.get_refresh(), false);
                    Bundle bundle = searchtab3.wallpaperutility.set_wallpaperbundle(wallpaper);
                    bundle.putLong("refresh", searchtab3.threadstatusinitializewallpaper.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    // The tab's initializewallpapervars are added to the bundle before it is
                    // attached to the intent.
                    searchactivity.initializecontentvarsutility.set_initializecontentvarsbundle(searchtab3.initializewallpapervars, bundle);
                    searchactivity.intentclick = new Intent(searchactivity, WallpaperCard.class);
                    searchactivity.intentclick.putExtras(bundle);
                    // The flag is set before initialize_openintent, so the tab has already
                    // recorded the open card when the card screen starts.
                    searchtab3.showingwallpapercard = true;
                    searchactivity.initialize_openintent();
                }catch (Exception e){
                    new ClsError().add_error(searchactivity, "SearchTab3Adapter", "onClick", e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });

        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        int itemCount;
        try{
            itemCount = list_wallpaper.size();
        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab3Adapter", "getItemCount", e.getMessage(), 0, true, searchactivity.activitystatus);
            // If the size cannot be read, zero is returned and no cells are bound.
            itemCount = 0;
        }
        return itemCount;
    }

    /**
     * Holds the two views of one grid cell. A failed lookup is logged and leaves the fields null.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder{

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(View itemView) {
            super(itemView);

            try {
                cardview = itemView.findViewById(R.id.rv_large);
                imageview = itemView.findViewById(R.id.imageview_rv);
            }catch (Exception e){
                new ClsError().add_error(searchactivity, "SearchTab3Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, searchactivity.activitystatus);
            }
        }
    }

}

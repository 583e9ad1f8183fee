/*
 * Feeds a staggered-grid RecyclerView with an optional full-width header row, followed by one grid
 * cell per wallpaper. When the best-wallpaper list is non-empty, position 0 becomes the header.
 * That header hosts a nested carousel RecyclerView driven by WallpaperTab2BestAdapter, and every
 * later position is shifted down by one to index list_wallpaper. Binding the last row asks the
 * owning tab for more wallpapers when the list size is a multiple of the configured scroll limit.
 * Tapping a cell stores the wallpaper in the card cache, builds a bundle and opens WallpaperCard
 * through the activity, while getItemCount tracks the previous count and schedules a full refresh
 * when it changes.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperCardCache;

import java.util.ArrayList;

public class WallpaperTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sentinel meaning getItemCount has not recorded a count yet; -1 keeps it distinct from a real
     * count of 0.
     */
    private static final int RECYCLERVIEW_EMPTY = -1;
    private static final int VIEWTYPE_BESTWALLPAPER = 0;
    private static final int VIEWTYPE_WALLPAPER = 1;
    /**
     * Last count seen by getItemCount, compared with the freshly computed size to notice list
     * changes made outside the adapter.
     */
    private int recyclerviewcount = RECYCLERVIEW_EMPTY;

    /**
     * Both lists are stored by reference, so changes made through the same list objects show up in
     * the next getItemCount call.
     */
    private final ArrayList<ClsWallpaper> list_bestwallpaper;
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final WallpaperActivity wallpaperactivity;
    private final WallpaperTab2 wallpapertab2;

    WallpaperTab2Adapter(ArrayList<ClsWallpaper> list_bestwallpaper, ArrayList<ClsWallpaper> list_wallpaper, WallpaperActivity wallpaperactivity, WallpaperTab2 wallpapertab2) {
        this.list_bestwallpaper = list_bestwallpaper;
        this.list_wallpaper = list_wallpaper;
        this.wallpaperactivity = wallpaperactivity;
        this.wallpapertab2 = wallpapertab2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with a non-empty best list is the header; a null or empty best list, any
        // other position, or a logged exception all fall through to the wallpaper type.
        try {
            if (list_bestwallpaper != null && list_bestwallpaper.size() > 0 && position == 0) {
                return VIEWTYPE_BESTWALLPAPER;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "getItemViewType", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return VIEWTYPE_WALLPAPER;
    }

    /**
     * Maps an adapter position to a list_wallpaper index: with 3 best wallpapers the header takes
     * slot 0, so position 1 becomes index 0 and position 5 becomes index 4; without best
     * wallpapers positions pass through unchanged.
     */
    private int get_reallistposition(int position) {
        try {
            //Get the real position of the wallpaper item (the best wallpaper header takes the first slot).
            if (list_bestwallpaper != null && list_bestwallpaper.size() > 0) {
                --position;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "get_reallistposition", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // The header layout holds the carousel RecyclerView, while every other row uses the
            // same grid cell layout as the tab 3 adapter.
            if (viewType == VIEWTYPE_BESTWALLPAPER) {
                View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_best_top, parent,false);
                return new WallpaperTab2Adapter.ViewHolderBestWallpaper(view);
            } else if (viewType == VIEWTYPE_WALLPAPER) {
                View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent,false);
                return new WallpaperTab2Adapter.ViewHolderWallpaper(view);
            } else {
                return null;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            return  null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            //If the viewholder is the last one then download more wallpaper from server.
            if (position == (getItemCount() - 1) && list_wallpaper.size() % wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // Runs only when the last adapter row is bound and the list size is an exact
                // multiple of serverurl_scrolllimit; with a limit of 20, sizes 20 and 40 request
                // more while 37 does not, and an empty list also passes the modulo test.
                wallpapertab2.loadmore_wallpaper();
            }

            if (getItemViewType(position) == WallpaperTab2Adapter.VIEWTYPE_BESTWALLPAPER) {
                WallpaperTab2Adapter.ViewHolderBestWallpaper viewholderbestwallpaper = (ViewHolderBestWallpaper) holder;

                //Assign full span to the bestwallpaper view.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewholderbestwallpaper.itemView.getLayoutParams();
                // Full span stretches the header across every column of the staggered grid instead
                // of occupying a single column.
                layoutParams.setFullSpan(true);

                // Set up the RecyclerView
                WallpaperTab2BestAdapter wallpapertab2bestadapter = new WallpaperTab2BestAdapter(list_bestwallpaper, wallpaperactivity, wallpapertab2);
                // A new inner adapter is built on every bind of the header, so the carousel shows
                // the current contents of list_bestwallpaper each time it is rebound.
                viewholderbestwallpaper.recyclerview.setAdapter(wallpapertab2bestadapter);

            } else if (getItemViewType(position) == WallpaperTab2Adapter.VIEWTYPE_WALLPAPER) {
                WallpaperTab2Adapter.ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;

                //Load and show a wallpaper item.
                final ClsWallpaper wallpaper = list_wallpaper.get(get_reallistposition(position));
                // centerInside fits the whole thumbnail in the cell without cropping, and
                // DiskCacheStrategy.ALL keeps both the fetched data and the transformed result on
                // disk.
                Glide.with(wallpaperactivity).load(wallpaper.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            // On failure the placeholder drawable is set explicitly, so the cell
                            // shows it rather than staying blank.
                            viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception er) {
                            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "onLoadFailed", er.getMessage(), 0, true, wallpaperactivity.activitystatus);
                        }
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                }).into(viewholderwallpaper.imageview);

                //Preparing the OnClickListener for the wallpaper card view.
                viewholderwallpaper.cardview.setOnClickListener(view -> {
                    // The listener captures the wallpaper bound right now, and each bind replaces
                    // it, so a recycled cell opens its current item rather than an earlier one.
                    try {
                        // Insert the wallpaper card content datas inside the cache.
                        new ClsWallpaperCardCache(wallpaperactivity, wallpaper.get_id(), wallpaperactivity.signin).update_cache(wallpaper, wallpapertab2.threadstatusinitializewallpaper.get_refresh(), false);

                        //Prepare the wallpaper bundle and start the wallpaper card activity.
                        Bundle bundle = wallpaperactivity.wallpaperutility.set_wallpaperbundle(wallpaper);
                        // The same refresh value from the tab's thread status is used for the
                        // cache update and sent to the card.
                        bundle.putLong("refresh", wallpapertab2.threadstatusinitializewallpaper.get_refresh());
                        bundle.putBoolean("scrollcomment", false);
                        // Grid cells pass the tab's initializewallpapervars, whereas the carousel
                        // adapter passes initializebestwallpapervars.
                        wallpaperactivity.initializecontentvarsutility.set_initializecontentvarsbundle(wallpapertab2.initializewallpapervars, bundle);

                        //Initialize an intent with the bundle and launch it.
                        wallpaperactivity.intentclick = new Intent(wallpaperactivity, WallpaperCard.class);
                        wallpaperactivity.intentclick.putExtras(bundle);
                        // Set before the intent opens, so the tab can tell that a card is being
                        // shown from its grid.
                        wallpapertab2.showingwallpapercard = true;
                        wallpaperactivity.initialize_openintent();

                    } catch (Exception e) {
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Count is one header row when best wallpapers exist plus one row per wallpaper: 3 best
        // and 40 wallpapers give 41, and no best wallpapers with 40 wallpapers give 40.
        int listsize = 0;
        try {
            if (list_bestwallpaper != null && list_bestwallpaper.size() > 0) {
                listsize++;
            }

            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                listsize = listsize + list_wallpaper.size();
            }

            // The first call only records the count, so no refresh is scheduled for the initial
            // layout.
            if (recyclerviewcount == RECYCLERVIEW_EMPTY) {
                recyclerviewcount = listsize;
            }

            //If the size differs from the current recyclerview item count, notify the change on the next frame.
            if (recyclerviewcount != listsize) {
                recyclerviewcount = listsize;
                wallpapertab2.recyclerview.post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "getItemCount", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return listsize;
    }

    /**
     * Holder for the header row; its carousel is configured once here, and only its adapter is
     * swapped on bind.
     */
    public class ViewHolderBestWallpaper extends RecyclerView.ViewHolder {

        private RecyclerView recyclerview;

        private ViewHolderBestWallpaper(@NonNull View itemView) {
            super(itemView);
            try {
                //Generate the recyclerview holder.
                recyclerview = itemView.findViewById(R.id.recyclerview_best);
                recyclerview.setHasFixedSize(true);
                // With no item animator, the carousel does not animate item changes when it
                // receives a new adapter.
                recyclerview.setItemAnimator(null);
                // CarouselLayoutManager from Material Components arranges the best wallpapers as a
                // horizontal carousel.
                recyclerview.setLayoutManager(new CarouselLayoutManager());

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "ViewHolderBestWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            }
        }
    }

    /**
     * Holder for a grid cell that looks up the card and image views once, so binding only loads
     * the image and sets the listener.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(@NonNull View itemView) {
            super(itemView);

            try {
                //Generate the recyclerview holder.
                cardview = itemView.findViewById(R.id.rv_large);
                imageview = itemView.findViewById(R.id.imageview_rv);

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab2Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            }
        }
    }
}

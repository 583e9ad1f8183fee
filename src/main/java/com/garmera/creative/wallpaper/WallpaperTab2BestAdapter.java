/*
 * Supplies the carousel items inside WallpaperTab2Adapter's header row, one masked card per entry
 * in list_bestwallpaper. Each card shows a center-cropped thumbnail and a label chosen by
 * comparing its position with the integer resources for the day, week and month periods. A tap
 * caches the wallpaper, builds the card bundle with the tab's best-wallpaper init vars and opens
 * WallpaperCard through the activity. Unlike the grid adapters it does no paging and does not set
 * the tab's showingwallpapercard flag.
 */
package com.garmera.creative.wallpaper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperCardCache;

import java.util.ArrayList;

public class WallpaperTab2BestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the header adapter received; if it is null, getItemCount logs the exception
     * and reports 0 items.
     */
    private final ArrayList<ClsWallpaper> list_bestwallpaper;
    private final WallpaperActivity wallpaperactivity;
    private final WallpaperTab2 wallpapertab2;

    WallpaperTab2BestAdapter(ArrayList<ClsWallpaper> list_bestwallpaper, WallpaperActivity wallpaperactivity, WallpaperTab2 wallpapertab2) {
        this.list_bestwallpaper = list_bestwallpaper;
        this.wallpaperactivity = wallpaperactivity;
        this.wallpapertab2 = wallpapertab2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // There is a single view type, so every item uses the best-wallpaper layout with its
            // mask, image and label.
            View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_best_wallpaper, parent,false);
            return new ViewHolderBestWallpaper(view);
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2BestAdapter", "onCreateViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            return  null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolderBestWallpaper viewholderbestwallpaper = (ViewHolderBestWallpaper) holder;

            //Load and show a wallpaper item.
            final ClsWallpaper wallpaper = list_bestwallpaper.get(position);
            // centerCrop fills the masked frame completely, cropping the thumbnail edges rather
            // than leaving empty space.
            Glide.with(wallpaperactivity).load(wallpaper.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        // On failure the placeholder drawable is set explicitly, so the card does
                        // not stay blank.
                        viewholderbestwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception er) {
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab2BestAdapter", "onLoadFailed", er.getMessage(), 0, true, wallpaperactivity.activitystatus);
                    }
                    // Returning false keeps Glide's normal failure handling for the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the drawable into the ImageView itself.
                    return false;
                }
            }).into(viewholderbestwallpaper.imageview);

            //Set the best wallpaper text depending on the best period.
            String besttext = "";
            // The label depends only on the position matching a period resource; if the day
            // resource were 0, item 0 would get the day label, and positions matching no resource
            // keep the empty string.
            if (position == wallpaperactivity.getResources().getInteger(R.integer.bestcontentperiod_day)) {
                besttext = wallpaperactivity.getResources().getString(R.string.best_day_wallpaper);
            } else if (position == wallpaperactivity.getResources().getInteger(R.integer.bestcontentperiod_week)) {
                besttext = wallpaperactivity.getResources().getString(R.string.best_week_wallpaper);
            } else if (position == wallpaperactivity.getResources().getInteger(R.integer.bestcontentperiod_month)) {
                besttext = wallpaperactivity.getResources().getString(R.string.best_month_wallpaper);
            }
            // setText runs on every bind, so a recycled card with no matching period has its
            // previous label cleared.
            viewholderbestwallpaper.textview.setText(besttext);

            //Preparing the OnClickListener for the best wallpaper item view.
            viewholderbestwallpaper.maskableframelayout.setOnClickListener(view -> {
                // The listener sits on the masked frame and captures the wallpaper from this bind,
                // so a recycled card opens its current item.
                try {
                    // Insert the wallpaper card content datas inside the cache.
                    new ClsWallpaperCardCache(wallpaperactivity, wallpaper.get_id(), wallpaperactivity.signin).update_cache(wallpaper, wallpapertab2.threadstatusinitializewallpaper.get_refresh(), false);

                    //Prepare the wallpaper bundle and start the wallpaper card activity.
                    Bundle bundle = wallpaperactivity.wallpaperutility.set_wallpaperbundle(wallpaper);
                    bundle.putLong("refresh", wallpapertab2.threadstatusinitializewallpaper.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    // Best-wallpaper cards pass initializebestwallpapervars, unlike the grid cells
                    // of WallpaperTab2Adapter, which pass initializewallpapervars.
                    wallpaperactivity.initializecontentvarsutility.set_initializecontentvarsbundle(wallpapertab2.initializebestwallpapervars, bundle);

                    //Initialize an intent with the bundle and launch it.
                    wallpaperactivity.intentclick = new Intent(wallpaperactivity, WallpaperCard.class);
                    wallpaperactivity.intentclick.putExtras(bundle);
                    // The intent is opened without setting wallpapertab2.showingwallpapercard,
                    // unlike the grid cell click.
                    wallpaperactivity.initialize_openintent();


                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab2BestAdapter", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2BestAdapter", "onBindViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int listsize = 0;
        try {
            // The item count is simply the list size; there is no header row or change tracking
            // here.
            listsize = list_bestwallpaper.size();
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab2BestAdapter", "getItemCount", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return listsize;
    }

    public class ViewHolderBestWallpaper extends RecyclerView.ViewHolder {

        private MaskableFrameLayout maskableframelayout;
        private TextView textview;
        private ImageView imageview;

        /**
         * Looks up the masked frame, image and label views once per holder, so binding only fills
         * them in.
         */
        private ViewHolderBestWallpaper(@NonNull View itemView) {
            super(itemView);
            try {
                //Generate the recyclerview holder.
                maskableframelayout = itemView.findViewById(R.id.maskableframelayout);
                imageview = itemView.findViewById(R.id.imageview);
                textview = itemView.findViewById(R.id.textview_best);
            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "ViewHolderBestWallpaper", "ViewHolderWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            }
        }
    }
}

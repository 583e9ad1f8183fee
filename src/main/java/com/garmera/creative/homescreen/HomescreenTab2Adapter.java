/*
 * Feeds the second tab's RecyclerView with one row per homescreen item, with no header, so adapter
 * positions equal list indexes. Binding the last row asks the tab to load more when the list size
 * is a multiple of the scroll limit resource. Clicking a row updates the card cache, builds a
 * bundle and stores an intent on the activity, which then opens it. Exceptions are logged through
 * ClsError.
 */
package com.garmera.creative.homescreen;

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
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenCardCache;

import java.util.ArrayList;

public class HomescreenTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The tab's own list object, not a copy, so items the tab appends are read on the next bind.
     */
    private final ArrayList<ClsHomescreen> list_homescreen;
    private final HomescreenActivity homescreenactivity;
    private final HomescreenTab2 homescreentab2;

    HomescreenTab2Adapter(ArrayList<ClsHomescreen> arraylist_homescreen, HomescreenActivity activity, HomescreenTab2 tab2) {
        list_homescreen = arraylist_homescreen;
        homescreenactivity = activity;
        homescreentab2 = tab2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // There is only one row layout, so viewType is ignored.
            View view = LayoutInflater.from(homescreenactivity).inflate(R.layout.recycler_homescreen, parent, false);
            return new ViewHolderHomescreen(view);
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Paging check: with a limit of 10, reaching the last of 30 rows loads more, but the
            // last of 25 does not.
            if (position == getItemCount() - 1) {
                if ((list_homescreen.size() % homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)
                    homescreentab2.loadmore_homescreen();
            }

            ViewHolderHomescreen viewholderhomescreen = (ViewHolderHomescreen) holder;
            ClsHomescreen homescreen = list_homescreen.get(position);
            // Images are disk-cached and fitted whole with centerInside; on failure the
            // placeholder is set again, and returning false keeps Glide's normal handling.
            Glide.with(homescreenactivity).load(homescreen.get_url()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        viewholderhomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception ex) {
                        new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "onLoadFailed", ex.getMessage(), 0, true, homescreenactivity.activitystatus);
                    }
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(viewholderhomescreen.imageview);

            viewholderhomescreen.cardview.setOnClickListener (view -> {
                try {
                    ClsHomescreenCardCache homescreencardcache = new ClsHomescreenCardCache(homescreenactivity, homescreen.get_id(), homescreenactivity.signin);
                    // The cache is written with the current refresh value before the bundle is
                    // built, and the bundle carries that same value.
                    homescreencardcache.update_cache(homescreen, homescreentab2.threadstatusinitializehomescreen.get_refresh(), false);

                    Bundle bundle = homescreenactivity.homescreenutility.set_homescreenbundle(homescreen);
                    bundle.putLong("refresh", homescreentab2.threadstatusinitializehomescreen.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    homescreenactivity.initializecontentvarsutility.set_initializecontentvarsbundle(homescreentab2.initializehomescreenvars, bundle);
                    // The intent is kept on the activity for initialize_openintent to read rather
                    // than started here.
                    homescreenactivity.intentclick = new Intent(homescreenactivity, HomescreenCard.class);
                    homescreenactivity.intentclick.putExtras(bundle);
                    // The tab is marked as showing a card before the activity opens the intent.
                    homescreentab2.showinghomescreencard = true;
                    homescreenactivity.initialize_openintent();
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int item_number = 0;
        try {
            // A null list throws here; the exception is logged and the method returns 0.
            return list_homescreen.size();
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "getItemCount", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return item_number;
    }

    /**
     * Holder for one row: the card receives clicks and the image view receives the loaded picture.
     */
    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderHomescreen (@NonNull View itemView) {
            super(itemView);

            try {
                cardview = itemView.findViewById(R.id.cardview_homescreen);
                imageview = itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ClsError().add_error (homescreenactivity, "HomescreenTab2Adapter", "ViewHolderHomescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            }
        }
    }

}

/*
 * Shows the best items inside the header carousel, one cell per item, using the list's own
 * positions with no offset and no paging. Each cell shows a cropped image and a period label
 * chosen by comparing its position with the day, week and month resource integers. Tapping a cell
 * opens the same card screen as the main list does, through the activity's intentclick and
 * initialize_openintent. Exceptions are logged through ClsError.
 */
package com.garmera.creative.homescreen;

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
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenCardCache;

import java.util.ArrayList;

public class HomescreenTab1BestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list instance that the outer adapter holds, so both adapters read the same items.
     */
    private final ArrayList<ClsHomescreen> list_besthomescreen;
    private final HomescreenActivity homescreenactivity;
    private final HomescreenTab1 homescreentab1;

    HomescreenTab1BestAdapter(ArrayList<ClsHomescreen> arraylist_besthomescreen, HomescreenActivity activity, HomescreenTab1 tab1) {
        list_besthomescreen = arraylist_besthomescreen;
        homescreenactivity = activity;
        homescreentab1 = tab1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // There is only one cell layout, so viewType is ignored.
            View view = LayoutInflater.from(homescreenactivity).inflate(R.layout.recycler_best_homescreen, parent, false);
            return new ViewHolderBestHomescreen(view);
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1BestAdapter", "onCreateViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolderBestHomescreen viewholderbesthomescreen = (ViewHolderBestHomescreen) holder;
            ClsHomescreen homescreen = list_besthomescreen.get(position);
            // centerCrop fills the whole masked cell, while the main list fits whole images with
            // centerInside.
            Glide.with(homescreenactivity).load(homescreen.get_url()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        viewholderbesthomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception ex) {
                        new ClsError().add_error (homescreenactivity, "HomescreenTab1BestAdapter", "onLoadFailed", ex.getMessage(), 0, true, homescreenactivity.activitystatus);
                    }
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(viewholderbesthomescreen.imageview);

            // The item position matches the best content period (day, week, month)
            String periodText = "";
            // If the position matches none of the three period values, the label stays empty. The
            // text is set on every bind, so a recycled cell never keeps an earlier label. For
            // example, if the week resource were 1, the second cell would show the week text.
            if (position == homescreenactivity.getResources().getInteger(R.integer.bestcontentperiod_day)) periodText = homescreenactivity.getResources().getString(R.string.best_day_homescreen);
            else if (position == homescreenactivity.getResources().getInteger(R.integer.bestcontentperiod_week)) periodText = homescreenactivity.getResources().getString(R.string.best_week_homescreen);
            else if (position == homescreenactivity.getResources().getInteger(R.integer.bestcontentperiod_month)) periodText = homescreenactivity.getResources().getString(R.string.best_month_homescreen);
            viewholderbesthomescreen.textview.setText(periodText);

            // The click flow matches the main list, but it passes the tab's best-item vars to
            // set_initializecontentvarsbundle and leaves showinghomescreencard unchanged.
            viewholderbesthomescreen.maskableframelayout.setOnClickListener (view -> {
                try {
                    ClsHomescreenCardCache homescreencardcache = new ClsHomescreenCardCache(homescreenactivity, homescreen.get_id(), homescreenactivity.signin);
                    // The cache is written with the tab's current refresh value before the bundle
                    // is built, and that value goes into the bundle as well.
                    homescreencardcache.update_cache(homescreen, homescreentab1.threadstatusinitializehomescreen.get_refresh(), false);

                    Bundle bundle = homescreenactivity.homescreenutility.set_homescreenbundle(homescreen);
                    bundle.putLong("refresh", homescreentab1.threadstatusinitializehomescreen.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    homescreenactivity.initializecontentvarsutility.set_initializecontentvarsbundle(homescreentab1.initializebesthomescreenvars, bundle);
                    homescreenactivity.intentclick = new Intent(homescreenactivity, HomescreenCard.class);
                    homescreenactivity.intentclick.putExtras(bundle);
                    homescreenactivity.initialize_openintent();
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab1BestAdapter", "onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1BestAdapter", "onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int item_number = 0;
        try {
            // A null list throws here; the exception is logged and the method falls back to
            // returning 0.
            return list_besthomescreen.size();
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1BestAdapter", "getItemCount", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return item_number;
    }

    /**
     * Holder for one carousel cell: the masked frame takes clicks, the image view shows the
     * picture and the text view shows the period label.
     */
    public class ViewHolderBestHomescreen extends RecyclerView.ViewHolder {

        private MaskableFrameLayout maskableframelayout;
        private ImageView imageview;
        private TextView textview;

        private ViewHolderBestHomescreen (@NonNull View itemView) {
            super(itemView);
            try {
                maskableframelayout = itemView.findViewById(R.id.maskableframelayout);
                imageview = itemView.findViewById(R.id.imageview);
                textview = itemView.findViewById(R.id.textview_best);
            } catch (Exception e) {
                new ClsError().add_error (homescreenactivity, "ViewHolderBestHomescreen", "ViewHolderHomescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            }
        }
    }

}

/*
 * Binds a list of homescreen items to image cards in a RecyclerView and opens the card screen when
 * one is tapped. The adapter reads the list it shares with the owning tab by reference. It loads
 * each item's image with Glide into the holder's image view, and asks the tab for the next page
 * when the last row of a full page is bound. A tap refreshes the item's card cache, builds a
 * bundle from the item, the tab's refresh stamp and its vars, and stores the intent on the
 * activity for the activity to open. Each step catches its own exceptions and reports them through
 * ClsError.
 */
package com.garmera.creative.homescreen;

import android.annotation.SuppressLint;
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

public class HomescreenTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so items the tab adds to this list are what getItemCount and
     * onBindViewHolder read.
     */
    private final ArrayList<ClsHomescreen> list_homescreen;

    private final HomescreenActivity homescreenactivity;
    private final HomescreenTab3 homescreentab3;

    HomescreenTab3Adapter(ArrayList<ClsHomescreen> list_homescreen, HomescreenActivity homescreenactivity, HomescreenTab3 homescreentab3) {
        this.list_homescreen = list_homescreen;
        this.homescreenactivity = homescreenactivity;
        this.homescreentab3 = homescreentab3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(homescreenactivity).inflate(R.layout.recycler_homescreen, parent,false);
            return new ViewHolderHomescreen(view);
        }
        catch (Exception e) {
            // On failure the error is logged and null is returned in place of a holder.
            new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter","onCreateViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            return null;
        }
    }

    /**
     * The lint check on using the bound position inside a listener is silenced; the click listener
     * captures the item object read at bind time, not the position.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // Last item of a full page bound: request the next page
            if (position == (getItemCount() - 1) && (list_homescreen.size() % homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {
                // Example: with a scroll limit of 20, binding position 39 of a 40-item list calls
                // loadmore_homescreen, while a 45-item list gives 45 % 20 = 5 and asks for nothing
                // more; an empty list never matches because its last position would be -1.
                homescreentab3.loadmore_homescreen();
            }

            ViewHolderHomescreen viewholderhomescreen = (ViewHolderHomescreen) holder;

            ClsHomescreen homescreen = list_homescreen.get(position);

            // The placeholder shows while loading, DiskCacheStrategy.ALL keeps both the downloaded
            // data and the resized result on disk, and centerInside scales the image to fit whole
            // inside the view.
            Glide.with(homescreenactivity).load(homescreen.get_url()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        // On a failed load the no-wallpaper drawable is set directly; returning
                        // false leaves Glide's own failure handling in place.
                        viewholderhomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    }
                    catch (Exception exc) {
                        new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter", "onLoadFailed", exc.getMessage(), 0, true, homescreenactivity.activitystatus);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded drawable into the image view
                    // itself.
                    return false;
                }
            }).into(viewholderhomescreen.imageview);

            viewholderhomescreen.cardview.setOnClickListener(view -> {
                try {
                    // The cache is updated before the bundle is built, using the same refresh
                    // stamp that the bundle carries.
                    new ClsHomescreenCardCache(homescreenactivity, homescreen.get_id(), homescreenactivity.signin).update_cache(homescreen, homescreentab3.threadstatusinitializehomescreen.get_refresh(), false);

                    Bundle bundle = homescreenactivity.homescreenutility.set_homescreenbundle(homescreen);
                    bundle.putLong("refresh", homescreentab3.threadstatusinitializehomescreen.get_refresh());
                    // scrollcomment is always false for taps from this list.
                    bundle.putBoolean("scrollcomment", false);
                    homescreenactivity.initializecontentvarsutility.set_initializecontentvarsbundle(homescreentab3.initializehomescreenvars, bundle);

                    homescreenactivity.intentclick = new Intent(homescreenactivity, HomescreenCard.class);
                    homescreenactivity.intentclick.putExtras(bundle);

                    // The tab's flag and the activity's intentclick field are both set before
                    // initialize_openintent is called.
                    homescreentab3.showinghomescreencard = true;
                    homescreenactivity.initialize_openintent();
                }
                catch (Exception e) {
                    new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter","onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                }
            });
        }
        catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter","onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        try {
            // If reading the size throws, as it would for a null list, the error is logged and 0
            // is returned, so the list shows empty.
            count = list_homescreen.size();
        }
        catch (Exception e) {
            new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter","getItemCount", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }

        return count;
    }

    /**
     * Not static, so the holder can reach the adapter's activity when it logs a lookup failure;
     * the two views are found once per holder and reused on every bind.
     */
    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {
        private CardView cardview;
        private ImageView imageview;

        private ViewHolderHomescreen(@NonNull View itemView) {
            super(itemView);

            try {
                cardview = (CardView) itemView.findViewById(R.id.cardview_homescreen);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_homescreen);
            }
            catch (Exception e) {
                new ClsError().add_error(homescreenactivity, "HomescreenTab3Adapter","ViewHolderHomescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            }
        }

    }

}

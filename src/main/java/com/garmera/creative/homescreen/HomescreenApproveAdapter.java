/*
 * Grid adapter that shows homescreen cards as cropped images and loads the next page when the last
 * row of a full page is bound. A tapped card opens in HomescreenCard with a shared-element
 * transition. Items come from a raw list owned by the HomescreenApprove activity. The activity
 * also supplies the converter that validates items and turns them into bundles, the refresh state,
 * and the lifecycle state passed to every error log. Rows whose item fails validation get the
 * placeholder and no click action.
 */
package com.garmera.creative.homescreen;

import analytics.AnalyticsHelper;

import app.core.ErrorLogger;

import app.homescreen.HomescreenCard2;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;

import java.util.ArrayList;

public class HomescreenApproveAdapter extends RecyclerView.Adapter {

    /**
     * Raw list shared with the activity. Elements are cast to HomescreenCard2 on bind, so any
     * other element type throws a ClassCastException that the bind's catch logs.
     */
    private final ArrayList items;
    private final HomescreenApprove activity;

    HomescreenApproveAdapter(ArrayList items, HomescreenApprove activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // If items is null, the exception is logged and 0 is returned, so the list shows as empty.
        try {
            return this.items.size();
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "getItemCount", ex.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderclient, int position) {

        try {

            // last item of a full page reached: load the next page
            if (position == getItemCount() -1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) {
                // Paging example: with a scroll limit of 20 and 40 items, binding position 39
                // calls loadMoreHomescreen. With 45 items the remainder is 5, so the last page was
                // partial and nothing more is requested.
                activity.loadMoreHomescreen();
            }

            ViewHolderHomescreen holder = (ViewHolderHomescreen) holderclient;

            HomescreenCard2 item = (HomescreenCard2)items.get(position);
            if (activity.homescreenConverter.isValid(item)) {

                // The request caches both source and transformed data on disk, skips Glide's fade,
                // and shows the placeholder until the image arrives. The listener only swaps in
                // the placeholder on failure, and both callbacks return false so Glide still
                // updates the target itself.
                Glide.with(activity).load(item.getUrl())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    holder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception ex) {
                                    new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        }).into(holder.imageView);

                holder.cardView.setOnClickListener(view -> {
                    try {
                        // The card's bundle gains a refresh value and scrollcomment=false before
                        // the same bundle goes to analytics and into the intent's extras.
                        Bundle bundle = activity.homescreenConverter.toBundle(item);
                        bundle.putLong("refresh", activity.refreshState.getRefresh());
                        bundle.putBoolean("scrollcomment", false);

                        new AnalyticsHelper(activity).update(null, bundle);

                        Intent intent = new Intent(activity, HomescreenCard.class);
                        intent.putExtras(bundle);
                        ActivityOptions options;
                        // item.getId() is the shared-element transition name for the card
                        // view.
                        options = ActivityOptions.makeSceneTransitionAnimation(activity, holder.cardView, item.getId());
                        activity.startActivity(intent, options.toBundle());
                    } catch (Exception ex) {
                        new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "onClick", ex.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            } else {
                // Holders are recycled, so the pending Glide request and the click listener are
                // cleared here. Without this, a late load or a tap could still show or open the
                // item previously bound to this holder.
                Glide.with(activity).clear(holder.imageView);
                holder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                holder.cardView.setOnClickListener(null);
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "onBindViewHolder", ex.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen, parent, false);
            return new ViewHolderHomescreen(view);
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "onCreateViewHolder", ex.getMessage(), 0, true, activity.lifecycleState);
        }
        // Reached only when inflation or holder creation threw; the error has already been logged
        // and null is returned.
        return null;
    }

    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;

        /**
         * Views are looked up once per holder. If a lookup or cast throws, the fields stay null
         * and the error is logged.
         */
        private ViewHolderHomescreen(View itemView) {
            super(itemView);

            try {
                cardView = (CardView) itemView.findViewById(R.id.materialcardview_homescreen);
                imageView = (ImageView) itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception ex) {
                new ErrorLogger().logError(activity, HomescreenApproveAdapter.class.getSimpleName(), "ViewHolderHomescreen", ex.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}

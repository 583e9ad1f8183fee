/*
 * Fills the carousel of best homescreens that sits in the top row of the homescreen tab list, with
 * one card per period. Each bind loads the card image with Glide and picks a day, week or month
 * label by the row's position. It also sets a click handler that caches the card, stores an intent
 * and transition on the activity and calls openIntentOrRewarded.
 */
package app.homescreen2;

import app.core.ErrorLogger;

import android.app.ActivityOptions;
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

import com.google.android.material.carousel.MaskableFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.homescreen.HomescreenCard;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

import java.util.ArrayList;

public class HomescreenBestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed in by the enclosing tab adapter as its own best list, not a copy; each entry is cast
     * to HomescreenCard2.
     */
    private final ArrayList items;

    private final HomescreenActivity activity;

    private final HomescreenTabFragment fragment;

    HomescreenBestAdapter(ArrayList items, HomescreenActivity activity, HomescreenTabFragment fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {

        try {

            return items.size();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1BestAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            BestHomescreenViewHolder viewHolder = (BestHomescreenViewHolder) holder;
            HomescreenCard2 homescreenCard = (HomescreenCard2) items.get(position);

            // dontAnimate shows the loaded image without a transition. The failure listener puts
            // the placeholder back and returns false, so Glide still completes its normal failure
            // handling.
            Glide.with(activity).load(homescreenCard.getUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception e1) {
                        new ErrorLogger().logError(activity, "HomescreenTab1BestAdapter", "onLoadFailed", e1.getMessage(), 0, true, activity.lifecycleState);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(viewHolder.imageView);

            // The label comes from matching the position against the bestcontentperiod resource
            // values, so the list order has to follow those values. A position that matches none
            // of them keeps this empty label.
            String bestText = "";

            if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_day))
                bestText = activity.getResources().getString(R.string.best_day_homescreen);
            else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_week))
                bestText = activity.getResources().getString(R.string.best_week_homescreen);
            else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_month))
                bestText = activity.getResources().getString(R.string.best_month_homescreen);

            viewHolder.titleView.setText(bestText);

            // The whole mask layout is the tap target. The cache update and the bundle's "refresh"
            // entry use the same fetch-state refresh time, and the bundle goes to analyticsHelper
            // together with the fragment's bestRequest.
            viewHolder.maskLayout.setOnClickListener(view -> {

                try {

                    new HomescreenCardCache(activity, homescreenCard.getId(), activity.userSession).updateCache(homescreenCard, fragment.homescreenFetchState.getRefreshTime(), false);
                    Bundle open = activity.homescreenUtility.toBundle(homescreenCard);

                    open.putLong("refresh", fragment.homescreenFetchState.getRefreshTime());
                    open.putBoolean("scrollcomment", false);
                    activity.analyticsHelper.putBundle(fragment.bestRequest, open);

                    activity.pendingIntent = new Intent(activity, HomescreenCard.class);
                    activity.pendingIntent.putExtras(open);
                    // The mask layout is the shared element, named by the card's id. The card
                    // screen must use that name for the transition to pair up.
                    activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.maskLayout, homescreenCard.getId());

                    activity.openIntentOrRewarded();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenTab1BestAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1BestAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    /**
     * There is only one row type, so type is ignored and every row inflates
     * recycler_best_homescreen.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        try {

            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_best_homescreen, parent, false);
            return new BestHomescreenViewHolder(view);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1BestAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }

    /**
     * An inner class, so its constructor can log through the adapter's activity; the mask layout,
     * image and label are looked up once per inflated row.
     */
    public class BestHomescreenViewHolder extends RecyclerView.ViewHolder {

        private MaskableFrameLayout maskLayout;

        private ImageView imageView;

        private TextView titleView;

        private BestHomescreenViewHolder(View view) {
            super(view);

            try {

                maskLayout = view.findViewById(R.id.maskableframelayout);
                imageView = view.findViewById(R.id.imageview);
                titleView = view.findViewById(R.id.textview_best);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ViewHolderBestHomescreen", "ViewHolderHomescreen", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }
    }

}

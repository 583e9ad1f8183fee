/*
 * Shows each list item as a card whose image Glide loads. On a tap, it caches the item, packs the
 * item and the tab's request into one bundle, and hands an intent for HomescreenCard to the
 * activity. State is shared in both directions: it reads tab.cacheState and tab.homescreenRequest,
 * sets tab.refreshPending, and writes activity.pendingIntent before calling
 * activity.openIntentOrRewarded. Every callback catches its own exceptions and logs them with the
 * activity's lifecycleState, so a failing row stays blank instead of stopping the list.
 */
package app.homescreen2;

import app.core.ErrorLogger;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.homescreen.HomescreenCard;

import java.util.ArrayList;

/**
 * Grid adapter of the third tab (HomescreenTab), written from its callers: the tab builds it with
 * its list, the activity and itself, as HomescreenTab3Adapter does for HomescreenTab3. The list is
 * kept by reference; the last row of a whole page asks the tab for the next one.
 */
public class HomescreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list shared with the tab, not copied. Each element is cast to HomescreenCard2 on bind,
     * so any other type makes that row's bind fail into its catch.
     */
    private final ArrayList items;
    private final HomescreenActivity activity;
    private final HomescreenTab tab;

    HomescreenAdapter(ArrayList items, HomescreenActivity activity, HomescreenTab tab) {
        this.items = items;
        this.activity = activity;
        this.tab = tab;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen, parent, false);
            return new HomescreenCardHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Paging check: this runs only when the last row is bound and the list size is a whole
            // multiple of the page-size resource. With a page size of 30, 60 items ask for more;
            // 55 items mean the last page was short, so nothing more is asked.
            if (position == getItemCount() - 1 && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                tab.loadMoreHomescreen();
            }

            HomescreenCardHolder cardholder = (HomescreenCardHolder) holder;
            // The holder comes from onCreateViewHolder, and the item cast throws into the outer
            // catch if the list holds another type.
            final HomescreenCard2 item = (HomescreenCard2) items.get(position);

            // Glide caches both the source and the resized result on disk, skips the fade, and
            // fits the image inside the view. The placeholder shows while loading.
            Glide.with(activity).load(item.getUrl()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        // On failure, the no-wallpaper drawable is set directly on the view.
                        cardholder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception exception) {
                        new ErrorLogger().logError(activity, "HomescreenAdapter", "onLoadFailed", exception.getMessage(), 0, true, activity.lifecycleState);
                    }
                    // Returning false lets Glide go on with its normal failure handling after this
                    // listener.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded drawable into the view itself.
                    return false;
                }
            }).into(cardholder.imageView);

            // The listener captures this bind's item, and each bind replaces it, so a recycled
            // holder opens its current item.
            cardholder.cardView.setOnClickListener(view -> {
                try {
                    // The tapped item is written to its per-id cache with the tab's current
                    // refresh time before anything is opened.
                    new HomescreenCardCache(activity, item.getId(), activity.userSession).updateCache(item, tab.cacheState.getRefreshTime(), false);

                    Bundle bundle = activity.homescreenUtility.toBundle(item);
                    // The bundle carries the same refresh time that was just written to the cache.
                    bundle.putLong("refresh", tab.cacheState.getRefreshTime());
                    bundle.putBoolean("scrollcomment", false);
                    // save is toBundle, so the tab's request params, cache file and key join the
                    // item's fields in this one bundle.
                    activity.analyticsHelper.save(tab.homescreenRequest, bundle);

                    // The intent is stored on the activity rather than started here; opening it is
                    // left to openIntentOrRewarded.
                    activity.pendingIntent = new Intent(activity, HomescreenCard.class);
                    activity.pendingIntent.putExtras(bundle);

                    // Set before the open call, so the flag stays set even if that call throws.
                    tab.refreshPending = true;
                    activity.openIntentOrRewarded();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws, after logging it.
        int count = 0;
        try {
            count = items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return count;
    }

    /**
     * Inner, not static, so its constructor can log with the adapter's activity.
     */
    public class HomescreenCardHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;

        private HomescreenCardHolder(@NonNull View itemView) {
            super(itemView);
            try {
                // Either view can be null if the layout lacks its id; a later bind then fails into
                // its catch.
                cardView = itemView.findViewById(R.id.materialcardview_homescreen);
                imageView = itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenAdapter", "HomescreenCardHolder", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }

}

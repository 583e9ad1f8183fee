/*
 * Feeds a RecyclerView with homescreen cards for the author screen and places an ad banner row
 * after every run of cards, with the run length read from the viewholderbanner_large_show integer
 * resource. getItemCount, getItemViewType and onBindViewHolder each derive banner placement from
 * that same resource, so they stay consistent only while they share it: view type 1 is a banner, 0
 * is a card. Binding the last row asks the owning tab to load more when the last page came back
 * full. Tapping a card caches it and hands an Intent plus shared-element options to the activity
 * to open.
 */
package app.author;

import app.core.ErrorLogger;

import android.app.ActivityOptions;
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

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.homescreen.HomescreenCard;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

import java.util.ArrayList;

public class AuthorHomescreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is only read here; banner rows are not stored in it and exist only in the position
     * arithmetic.
     */
    private final ArrayList<HomescreenCard2> items;
    private final AuthorActivity activity;
    private final AuthorHomescreenTab fragment;

    AuthorHomescreenAdapter(ArrayList<HomescreenCard2> items, AuthorActivity activity, AuthorHomescreenTab fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {

        // With an interval of 5 and 12 cards this gives 12 + 12/5 = 14 rows, with banners at
        // positions 5 and 11. Integer division means a trailing partial run gets no banner after
        // it. If reading the resource throws, including a division by a zero interval, the error
        // is logged and the list reports 0 rows.
        try {
            // one banner slot is added for every viewholderbanner_large_show items
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Shifting to a 1-based count makes every (interval + 1)-th row a banner: with an interval
        // of 5, positions 5, 11 and 17 become 6, 12 and 18, all multiples of 6.
        int pos=position+1;

        try {

            if (pos % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        try {

            // Paging is requested only when the last row is bound and the list length is an exact
            // multiple of the scroll limit, meaning the last page was full; with a limit of 20, 40
            // cards request more but 35 do not.
            if (position == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    fragment.loadMore();
                }
            }

            // The cast relies on onCreateViewHolder having built a BannerViewHolder for view type
            // 1; banner rows load their own content.
            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();
            } else {

                // convert the adapter position into an index of the item list, skipping banner slots
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                final HomescreenViewHolder holderItem = (HomescreenViewHolder) holder;

                // After the conversion above, position is a list index: with an interval of 5,
                // adapter position 7 maps to 7 - 7/6 = 6.
                final HomescreenCard2 card = items.get(position);

                // The placeholder shows while loading, and on failure the listener sets the same
                // drawable; both callbacks return false so Glide still updates the target as
                // usual.
                Glide.with(activity)
                        .load(card.getUrl())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    holderItem.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e1) {
                                    new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "onLoadFailed", e1.getMessage(), 0, true, activity.activityState);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holderItem.imageView);

                holderItem.cardView.setOnClickListener(view -> {

                    try {

                        // The card is written to its id's cache, stamped with the tab's current
                        // refresh time, before the detail screen is opened.
                        new HomescreenCardCache(activity, card.getId(), activity.accountManager).updateCache(card, fragment.refreshState.getRefreshTime(), false);

                        // The bundle carries the card plus that refresh time and a false
                        // scrollcomment flag, and the same bundle is saved through the analytics
                        // helper with the tab's request builder.
                        Bundle bundle = fragment.contentsHelper.toBundle(card);
                        bundle.putLong("refresh", fragment.refreshState.getRefreshTime());
                        bundle.putBoolean("scrollcomment", false);
                        activity.analyticsHelper.saveBundle(fragment.requestBuilder, bundle);

                        // The Intent and options are stored on the activity rather than started
                        // here; activity.openIntent() launches them.
                        activity.pendingIntent = new Intent(activity, HomescreenCard.class);
                        activity.pendingIntent.putExtras(bundle);

                        // The card's id string is used as the shared-element transition name.
                        activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holderItem.cardView, card.getId());

                        // Raised on the tab before openIntent runs, so it is already set when the
                        // card screen starts.
                        fragment.cacheRestorePending = true;

                        activity.openIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            // View type 1 gets the banner layout and every other type a homescreen card; if
            // inflation throws, the error is logged and null is returned.
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen, parent, false);
                return new HomescreenViewHolder(view);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

        return null;
    }

    /**
     * As an inner class it uses the outer adapter's activity for error logging; onBindViewHolder
     * reads its private view fields directly.
     */
    public class HomescreenViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;

        private HomescreenViewHolder(@NonNull View itemView) {
            super(itemView);

            try {
                cardView = itemView.findViewById(R.id.materialcardview_homescreen);
                imageView = itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab4HomescreenAdapter", "ViewHolderHomescreen", e.getMessage(), 0, true, activity.activityState);
            }

        }

    }

}

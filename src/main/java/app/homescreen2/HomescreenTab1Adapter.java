/*
 * Builds the homescreen tab's main grid. An optional full-width row at position 0 holds a carousel
 * of best homescreens, and it is followed by homescreen cards with an ad banner after every
 * viewholderbanner_large_show cards. getItemCount, getItemViewType and getHomescreenPosition all
 * derive this layout from whether bestItems is non-empty and from that one resource value, so they
 * must change together. getItemCount also notices when the count moves between calls and posts a
 * full refresh. Binding the last row asks the fragment for more homescreens, and tapping a card
 * caches it and hands an intent to the activity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.BannerViewHolder;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.carousel.CarouselLayoutManager;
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

public class HomescreenTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final HomescreenActivity activity;

    private final ArrayList homescreenItems;

    private final ArrayList bestItems;

    private final HomescreenTabFragment fragment;

    /**
     * Holds the count from the previous getItemCount call; -1 means there was none yet, so the
     * first call only records it.
     */
    private int itemCount = -1;

    HomescreenTab1Adapter(ArrayList bestItems, ArrayList homescreenItems, HomescreenActivity activity, HomescreenTabFragment fragment) {
        this.bestItems = bestItems;
        this.homescreenItems = homescreenItems;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {

        // Counts one row for a non-empty best list, plus the cards and their banners. With the
        // value 4, a best list and ten cards give 1 + 10 + 10 / 4 = 13. A null list counts as
        // empty.
        int count = 0;

        try {

            if (bestItems != null && !bestItems.isEmpty()) {
                ++count;
            }

            if (homescreenItems != null && !homescreenItems.isEmpty()) {

                count += homescreenItems.size() + homescreenItems.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);

            }

            if (itemCount == -1)
                itemCount = count;

            // When the count differs from the last call, notifyDataSetChanged is posted rather
            // than called directly, because RecyclerView throws if it is notified while computing
            // a layout, and that is when it queries getItemCount.
            if (itemCount != count) {

                itemCount = count;

                fragment.recyclerView.post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ignored) { }
                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        // If the resource lookup throws, the error is logged and the count built up to that point
        // is returned.
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        try {

            // A best row at position 0 shifts the banners one place later. With the value 4,
            // banners sit at 5 and 10 when there is a best row, and the + 1 offset moves them to 4
            // and 9 when there is none.
            if (bestItems != null && !bestItems.isEmpty() && position == 0)
                return 0; // BestViewHolder
            else if ((position + (bestItems != null && !bestItems.isEmpty() ? 0 : 1)) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0)
                return 2; // BannerViewHolder
            else
                return 1; // HomescreenViewHolder

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "getItemViewType", e.getMessage(), 0, true, activity.lifecycleState);
            return 1; // HomescreenViewHolder
        }

    }

    /**
     * Maps a card row to its index in homescreenItems by removing the banners before it and then
     * the best row. With the value 4 and a best row, position 6 gives 6 - 6 / 5 = 5 and then 4, so
     * rows 1 to 4 are cards 0 to 3, row 5 is a banner and row 6 is card 4.
     */
    private int getHomescreenPosition(int position) {

        try {

            position -= position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

            if (bestItems != null && !bestItems.isEmpty())
                --position;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "get_homescreenposition", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // Paging starts on the last row only when homescreenItems.size() is a multiple of
            // serverurl_scrolllimit, meaning every page so far came back full: with a limit of 20,
            // forty cards call loadMoreHomescreen and thirty-nine do not.
            if (position == getItemCount() - 1 && homescreenItems.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                fragment.loadMoreHomescreen();

            switch (getItemViewType(position)) {

                case 0: {

                    BestViewHolder viewHolder = (BestViewHolder) holder;

                    // The best row spans every column of the grid; the cast requires the parent
                    // list to use a StaggeredGridLayoutManager.
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                    layoutParams.setFullSpan(true);

                    // A new inner adapter is made on each bind, and it shares the bestItems
                    // reference.
                    HomescreenBestAdapter adapter = new HomescreenBestAdapter(bestItems, activity, fragment);
                    viewHolder.recyclerView.setAdapter(adapter);

                    break;
                }

                case 1: {

                    HomescreenViewHolder viewHolder = (HomescreenViewHolder) holder;
                    HomescreenCard2 homescreenCard = (HomescreenCard2) homescreenItems.get(getHomescreenPosition(position));

                    // getUrl is the value loaded as the card image.
                    Glide.with(activity).load(homescreenCard.getUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e1) {
                                new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "onLoadFailed", e1.getMessage(), 0, true, activity.lifecycleState);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(viewHolder.imageView);

                    // The cache update and the bundle's "refresh" entry use the same refresh time
                    // from the fragment's homescreenFetchState.
                    viewHolder.cardView.setOnClickListener(view -> {

                        try {

                            new HomescreenCardCache(activity, homescreenCard.getId(), activity.userSession).updateCache(homescreenCard, fragment.homescreenFetchState.getRefreshTime(), false);
                            Bundle open = activity.homescreenUtility.toBundle(homescreenCard);

                            open.putLong("refresh", fragment.homescreenFetchState.getRefreshTime());
                            open.putBoolean("scrollcomment", false);
                            activity.analyticsHelper.putBundle(fragment.homescreenRequest, open);

                            // The intent and transition wait in activity fields for
                            // openIntentOrRewarded. The card's id is the shared-element name
                            // the card screen has to match.
                            activity.pendingIntent = new Intent(activity, HomescreenCard.class);
                            activity.pendingIntent.putExtras(open);
                            activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, homescreenCard.getId());

                            // Only this card path raises the fragment's signInChanged flag; the
                            // carousel clicks in HomescreenBestAdapter do not set it.
                            fragment.signInChanged = true;
                            activity.openIntentOrRewarded();

                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }

                    });
                    break;
                }

                case 2: {

                    BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    viewHolder.load();
                    break;
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        try {

            // Type numbers match getItemViewType: 0 is the best carousel row, 1 a homescreen card
            // and 2 a banner; any other type returns null.
            switch (type) {

                case 0: {
                    View view = LayoutInflater.from(activity).inflate(R.layout.recycler_best_top, parent, false);
                    return new BestViewHolder(view);
                }

                case 1: {
                    View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen, parent, false);
                    return new HomescreenViewHolder(view);
                }

                case 2: {
                    View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                    return new BannerViewHolder(activity, view);
                }

                default:
                    return null;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Each inflated best row is set up once, with fixed size and no item animator, so attaching a
     * fresh adapter on every bind runs no change animations; a CarouselLayoutManager lays out the
     * inner cards.
     */
    public class BestViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        private BestViewHolder(View view) {
            super(view);

            try {

                recyclerView = view.findViewById(R.id.recyclerview_best);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(null);

                CarouselLayoutManager layoutManager = new CarouselLayoutManager();
                recyclerView.setLayoutManager(layoutManager);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "ViewHolderBestHomescreen", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }
    }

    /**
     * Card rows show only an image, with no title view, unlike the carousel cards.
     */
    public class HomescreenViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;

        private ImageView imageView;

        private HomescreenViewHolder(View view) {
            super(view);

            try {

                cardView = view.findViewById(R.id.materialcardview_homescreen);
                imageView = view.findViewById(R.id.imageview_homescreen);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "HomescreenTab1Adapter", "ViewHolderHomescreen", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }
    }

}

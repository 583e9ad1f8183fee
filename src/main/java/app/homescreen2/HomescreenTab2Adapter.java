/*
 * Feeds a RecyclerView with wallpaper cards from a shared list and puts a banner ad row after
 * every run of cards. The run length comes from the viewholderbanner_large_show resource.
 * getItemCount and getItemViewType use that interval to size the list and place the banners, and
 * onBindViewHolder maps each card row back to its list index. Binding the last row may ask the
 * owning tab to load more. A card tap caches the item, fills pending launch fields on the activity
 * and hands off to the activity. Each step catches its own exceptions and reports them through
 * ErrorLogger.
 */
package app.homescreen2;

import app.core.ErrorLogger;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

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

import ads.BannerViewHolder;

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
 * Rows come in two view types: 1 for a banner and 0 for a card.
 */
public class HomescreenTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose entries are cast to HomescreenCard2 when bound, so it should hold only cards.
     * Banner rows are never stored here; they exist only in the position arithmetic.
     */
    private final ArrayList items;
    private final HomescreenActivity activity;
    /**
     * Owning tab, used for paging, for the refresh value in cacheState, for the analytics request
     * and for the cacheLoadPending flag.
     */
    private final HomescreenTabFragment2 tab;

    HomescreenTab2Adapter(ArrayList items, HomescreenActivity activity, HomescreenTabFragment2 tab) {
        this.items = items;
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            RecyclerView.ViewHolder viewholder;
            // Type 1 gets the banner layout and any other type gets a card layout. If inflation
            // throws, null is returned after the error is reported.
            if (viewType == 1) {
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                viewholder = new BannerViewHolder(this.activity, view);
            } else {
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_homescreen, parent, false);
                viewholder = new HomescreenTab2Adapter.HomescreenCardHolder(view);
            }
            return viewholder;
        } catch (Exception e) {
            new ErrorLogger().report(this.activity, "HomescreenTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Paging fires only while the last row is being bound and the item count is an exact
            // multiple of the scroll limit. With a limit of 20, 40 items trigger loadMore and 35
            // do not.
            if ((position == this.getItemCount() - 1) && ((this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {
                this.tab.loadMore();
            }

            if (this.getItemViewType(position) == 1) {
                BannerViewHolder viewholder = (BannerViewHolder) holder;
                viewholder.load();
            } else {
                // skip the banner rows placed before this position
                int newposition = position - (position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                HomescreenTab2Adapter.HomescreenCardHolder cardholder = (HomescreenTab2Adapter.HomescreenCardHolder) holder;

                // With an interval of 5, position 6 maps to 6 - 6/6 = 5, the sixth item, because
                // position 5 is a banner.
                final HomescreenCard2 item = (HomescreenCard2) this.items.get(newposition);

                // Each returned false lets Glide go on handling the target normally. On failure
                // the card is also set to the no-wallpaper drawable.
                Glide.with(this.activity).load(item.getUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            cardholder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception exception) {
                            new ErrorLogger().report(activity, "HomescreenTab2Adapter", "onLoadFailed", exception.getMessage(), 0, true, activity.lifecycleState);
                        }
                        return false;
                    }

                }).into(cardholder.imageView);

                // The listener captures this bind's item and holder, so a recycled holder gets a
                // new listener on each bind.
                cardholder.cardView.setOnClickListener(view1 -> {
                    try {
                        // The item is written to the cache under its id before launch, with the
                        // tab's current refresh value.
                        HomescreenCardCache cachewriter = new HomescreenCardCache(this.activity, item.getId(), this.activity.userSession);
                        cachewriter.updateCache(item, this.tab.cacheState.getRefresh(), false);

                        Bundle args = this.activity.homescreenUtility.toBundle(item);
                        args.putLong("refresh", this.tab.cacheState.getRefresh());
                        args.putBoolean("scrollcomment", false);
                        this.activity.analyticsHelper.save(this.tab.request, args);

                        // The intent and its options are stored on the activity rather than
                        // started here. openIntentOrRewarded is called only after both are set.
                        this.activity.pendingIntent = new Intent(this.activity, HomescreenCard.class);
                        this.activity.pendingIntent.putExtras(args);
                        // The tapped card view is the shared element of the transition, keyed by
                        // the item's id.
                        this.activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, cardholder.cardView, item.getId());
                        // Set before the hand-off, so the tab can tell that a card launch is under
                        // way.
                        this.tab.cacheLoadPending = true;
                        this.activity.openIntentOrRewarded();
                    } catch (Exception e) {
                        new ErrorLogger().report(this.activity, "HomescreenTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().report(this.activity, "HomescreenTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // One banner per full run of cards. With an interval of 5, 10 items give 2 banners and
            // 12 rows (banners at positions 5 and 11), and 4 items give no banner.
            int bannerCount = (items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
            return items.size() + bannerCount;
        } catch (Exception e) {
            new ErrorLogger().report(this.activity, "HomescreenTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            // On failure the list reports as empty, so nothing is bound.
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Works on 1-based positions so that the first banner follows a full run. With an interval
        // of 5, position 5 gives boundary 6, which is divisible by 6.
        int boundary = position + 1;
        try {
            int interval = this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
            // every (interval + 1)-th row is a banner
            return (boundary % (interval + 1) == 0) ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().report(this.activity, "HomescreenTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            // On failure the row is treated as a card.
            return 0;
        }
    }

    /**
     * Holds the clickable card and the image view for one card row.
     */
    public class HomescreenCardHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;

        private HomescreenCardHolder(View itemview) {
            super(itemview);
            // If the lookup throws, either field can stay null, and binding that holder then fails
            // inside onBindViewHolder's catch.
            try {
                cardView = itemview.findViewById(R.id.materialcardview_homescreen);
                imageView = itemview.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ErrorLogger().report(HomescreenTab2Adapter.this.activity, "HomescreenTab2Adapter", "ViewHolderHomescreen", e.getMessage(), 0, true, HomescreenTab2Adapter.this.activity.lifecycleState);
            }
        }

    }

}

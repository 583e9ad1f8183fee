/*
 * Displays mockup search results in a RecyclerView and inserts an ad banner row after every block
 * of items, where the block size is the viewholderbanner_large_show integer resource.
 * getItemCount, getItemViewType and onBindViewHolder all use the same banner arithmetic, so each
 * row position maps either to a banner or to an index in the items list. Binding the last row asks
 * the SearchMockupFragment for more results. Tapping a mockup caches it, tracks the click and
 * hands a MockupCard intent to the SearchActivity.
 */
package app.search;

import app.core.ErrorLogger;
import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;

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
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.search.SearchActivity;

import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class SearchMockupAdapter extends RecyclerView.Adapter {

    private final SearchMockupFragment tabFragment;
    private final SearchActivity activity;
    /**
     * Holds Mockup objects, which are cast per row on bind; the reference given to the constructor
     * is kept, and every row count is recomputed from its current size.
     */
    private final ArrayList items;

    SearchMockupAdapter(ArrayList i, SearchActivity a, SearchMockupFragment fragment) {
        this.items = i;
        this.activity = a;
        this.tabFragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        try {
            if (viewType == 1) {
                View v = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);
                return new BannerViewHolder(this.activity, v);
            } else {
                View v = LayoutInflater.from(this.activity).inflate(R.layout.recycler_mockup, viewGroup, false);
                return new MockupViewHolder(v);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab6Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            int bannerInterval = this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
            if ((position + 1) % (bannerInterval + 1) == 0) return 1;
            else return 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab6Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (position == this.getItemCount() - 1 && this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                this.tabFragment.loadMoreMockups();
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                bannerViewHolder.load();
            } else {
                int bannerInterval = this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
                // Subtracts the banners above this row to get the list index. With N = 5, row 6
                // has one banner above it and maps to item 5; row 13 has two and maps to item 11.
                position = position - (position / (bannerInterval + 1));
                MockupViewHolder mockupViewHolder = (MockupViewHolder) viewHolder;
                Mockup mockup = (Mockup) this.items.get(position);

                // Each bind starts a new Glide request into the same ImageView, and the
                // placeholder shows until the thumbnail arrives. Both listener methods return
                // false, so Glide still updates the target itself; a failure also sets the
                // placeholder drawable again.
                Glide.with(this.activity)
                        .load(mockup.getThumbnail())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFromMemoryCache) {
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    mockupViewHolder.mockupImage.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception ex) {
                                    new ErrorLogger().logError(SearchMockupAdapter.this.activity, "SearchTab6Adapter", "onLoadFailed", ex.getMessage(), 0, true, SearchMockupAdapter.this.activity.lifecycleState);
                                }
                                return false;
                            }
                        })
                        .into(mockupViewHolder.mockupImage);

                // Holders are recycled, so a missing or empty title must set empty text, or the
                // previous row's title would remain.
                if (mockup.getTitle() != null && !mockup.getTitle().isEmpty()) mockupViewHolder.titleText.setText(mockup.getTitle());
                else mockupViewHolder.titleText.setText("");

                // The lambda captures the mockup and holder of this bind. Each bind of a recycled
                // card replaces the earlier listener.
                mockupViewHolder.mockupCard.setOnClickListener(view -> {
                    try {
                        // The cache is updated and the bundle is built before anything is opened.
                        // The analyticsHelper and the pending intent both receive the same bundle.
                        new MockupCardCache(this.activity, mockup.getMockupId(), this.activity.userSession).updateCache(mockup, this.tabFragment.refreshState.getRefreshTime(),false);
                        Bundle b = this.tabFragment.mockupHelper.mockupToBundle(mockup);
                        b.putLong("refresh", this.tabFragment.refreshState.getRefreshTime());
                        b.putBoolean("scrollcomment", false);
                        this.activity.analyticsHelper.track(this.tabFragment.requestBuilder, b);
                        this.activity.pendingIntent = new Intent(this.activity, MockupCard.class);
                        this.activity.pendingIntent.putExtras(b);
                        // The tapped card is the shared element of the scene transition, and the
                        // mockup id is its transition name.
                        this.activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, mockupViewHolder.mockupCard, mockup.getMockupId());
                        // cacheLoadPending, pendingIntent and transitionOptions are all set on the
                        // fragment or activity before openIntentWithAds, which takes no arguments.
                        this.tabFragment.cacheLoadPending = true;
                        this.activity.openIntentWithAds();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "SearchTab6Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab6Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Adds one banner row per full block of N items. With N = 5, 12 items give 12 + 2 = 14
            // rows and 4 items give 4 rows; a failure to read the resource reports 0 rows.
            return this.items.size() + (this.items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab6Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    public class MockupViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView mockupCard;
        private ImageView mockupImage;
        private TextView titleText;

        /**
         * Looks up the card, image and title views once per inflated layout. If a lookup or cast
         * throws, the error is logged and the remaining fields stay null.
         */
        private MockupViewHolder(View view) {
            super(view);
            try {
                this.mockupCard = (MaterialCardView) view.findViewById(R.id.materialcardview_mockup);
                this.mockupImage = (ImageView) view.findViewById(R.id.imageview_mockup);
                this.titleText = (TextView) view.findViewById(R.id.textview_title);

            } catch (Exception e) {
                new ErrorLogger().logError(SearchMockupAdapter.this.activity, "SearchTab6Adapter", "ViewHolderMockup", e.getMessage(), 0, true, SearchMockupAdapter.this.activity.lifecycleState);
            }
        }
    }

}

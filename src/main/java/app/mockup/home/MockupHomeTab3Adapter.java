/*
 * Feeds a RecyclerView of mockup cards, with an ad banner slotted in after every run of
 * viewholderbanner_large_show mockups. getItemCount, getItemViewType and onBindViewHolder share
 * the same arithmetic on that resource to convert between adapter positions and indexes in items.
 * onCreateViewHolder builds a BannerViewHolder or a ViewHolderMockup from the view type. Binding
 * the last position can ask the MockupHomeTab2 listener to load more. Tapping a card caches the
 * mockup, packs it into a bundle and hands an intent with a shared-element transition to the
 * activity for MockupCard.
 */
package app.mockup.home;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;

import ads.BannerViewHolder;

import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.mockup.MockupHomeActivity;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

public class MockupHomeTab3Adapter extends RecyclerView.Adapter {

    /**
     * The list reference is kept as given, so changes made by its owner show up on the next count
     * or bind.
     */
    private final ArrayList<Mockup> items;
    private final MockupHomeActivity activity;
    /**
     * Owner tab, used for loadMore, the cacheState refresh time, requestBuilder and the
     * refreshPending flag.
     */
    private final MockupHomeTab2 listener;

    MockupHomeTab3Adapter(ArrayList<Mockup> items, MockupHomeActivity activity, MockupHomeTab2 listener) {

        this.items = items;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {

        try {
            // Adds one banner slot per full group of mockups, by integer division. Example with
            // the resource at 5: 10 mockups give 10 + 2 = 12 positions, and 7 give 7 + 1 = 8. A
            // zero resource throws, and the catch reports 0.
            return this.items.size() + (this.items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "MockupHomeTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.activityState);
            return 0;
        }

    }

    // Every (viewholderbanner_large_show + 1)-th position holds a banner (view type 1)
    @Override
    public int getItemViewType(int position) {

        try {
            // Example with the resource at 5: positions 5 and 11 give (p + 1) % 6 == 0 and are
            // banners, and all others are mockups.
            return (position + 1) % (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "MockupHomeTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.activityState);
            return 0;
        }

    }

    // This method is called when binding the data to the views being created in RecyclerView
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // loadMore runs only when binding the final position, and only when the list length is
            // an exact multiple of serverurl_scrolllimit.
            if (position == (getItemCount() - 1) && (this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) {
                listener.loadMore();
            }

            if (getItemViewType(position) == 1) {

                ((BannerViewHolder) holder).load();

            } else {

                // Subtracts the banners that precede this position to get the index in items.
                // Example with the resource at 5: position 6 becomes 6 - 1 = 5, and position 10
                // becomes 9.
                position -= (position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                ViewHolderMockup viewHolder = (ViewHolderMockup) holder;

                final Mockup mockup = this.items.get(position);

                // Loads the thumbnail center-cropped, with full disk caching and the no-wallpaper
                // drawable as placeholder. The listener acts only on failure.
                Glide.with(this.activity).load(mockup.getThumbnail()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(com.garmera.creative.R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        try {
                            // On failure the no-wallpaper drawable is set directly. Returning
                            // false then lets Glide go on with its own failure handling for the
                            // target.
                            viewHolder.imageView.setImageResource(com.garmera.creative.R.drawable.ic_no_wallpaper);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(MockupHomeTab3Adapter.this.activity, "MockupHomeTab3Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.activityState);
                        }
                        return false;
                    }

                }).into(viewHolder.imageView);

                if (mockup.getTitle() != null && !mockup.getTitle().isEmpty()) {
                    viewHolder.titleView.setText(mockup.getTitle());
                } else {
                    // Cleared explicitly so a recycled holder does not keep the previous mockup's
                    // title.
                    viewHolder.titleView.setText("");
                }

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // Stores this mockup in the card cache with the tab's refresh time
                            // before the next screen opens.
                            MockupCardCache mockupCardCache = new MockupCardCache(MockupHomeTab3Adapter.this.activity, mockup.getMockupId(), MockupHomeTab3Adapter.this.activity.accountManager);
                            mockupCardCache.updateCache(mockup, MockupHomeTab3Adapter.this.listener.cacheState.getRefreshTime(), false);

                            // The bundle carries the mockup, the same refresh time and
                            // scrollcomment set to false.
                            Bundle bundle = MockupHomeTab3Adapter.this.activity.mockupUtility.toBundle(mockup);
                            bundle.putLong("refresh", MockupHomeTab3Adapter.this.listener.cacheState.getRefreshTime());
                            bundle.putBoolean("scrollcomment", false);

                            // The same bundle goes into analyticsHelper under the listener's
                            // requestBuilder and into the intent extras.
                            MockupHomeTab3Adapter.this.activity.analyticsHelper.put(MockupHomeTab3Adapter.this.listener.requestBuilder, bundle);
                            MockupHomeTab3Adapter.this.activity.nextIntent = new Intent(MockupHomeTab3Adapter.this.activity, MockupCard.class);
                            MockupHomeTab3Adapter.this.activity.nextIntent.putExtras(bundle);
                            // The mockup id is used as the shared-element transition name.
                            MockupHomeTab3Adapter.this.activity.nextActivityOptions = ActivityOptions.makeSceneTransitionAnimation(MockupHomeTab3Adapter.this.activity, viewHolder.cardView, mockup.getMockupId());
                            // The intent, the transition options and refreshPending are all set
                            // before openNextOrShowRewarded, so they are in place when that call
                            // runs.
                            MockupHomeTab3Adapter.this.listener.refreshPending = true;
                            MockupHomeTab3Adapter.this.activity.openNextOrShowRewarded();

                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupHomeTab3Adapter.this.activity, "MockupHomeTab3Adapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                        }

                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "MockupHomeTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.activityState);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            // View type 1 from getItemViewType builds a banner holder, and any other value builds
            // a mockup card holder. On failure, null is returned after logging.
            if (viewType == 1) {
                View viewFooter = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, viewFooter);
            } else {
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_mockup, parent, false);
                return new ViewHolderMockup(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "MockupHomeTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.activityState);
            return null;
        }

    }

    // The class below defines the UI elements of each views which are being created
    public class ViewHolderMockup extends RecyclerView.ViewHolder {

        /**
         * Card, thumbnail and title views are looked up once here and reused on every bind.
         */
        private MaterialCardView cardView;
        private ImageView imageView;
        private TextView titleView;


        private ViewHolderMockup(View view) {

            super(view);

            try {
                this.cardView = (MaterialCardView) view.findViewById(R.id.materialcardview_mockup);
                this.imageView = (ImageView) view.findViewById(R.id.imageview_mockup);
                this.titleView = (TextView) view.findViewById(R.id.textview_title);
            } catch (Exception e) {
                new ErrorLogger().logError(MockupHomeTab3Adapter.this.activity, "MockupHomeTab3Adapter", "ViewHolderMockup", e.getMessage(), 0, true, MockupHomeTab3Adapter.this.activity.activityState);
            }

        }

    }

}

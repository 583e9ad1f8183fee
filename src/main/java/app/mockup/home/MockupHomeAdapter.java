/*
 * Feeds a RecyclerView with a list of mockups and inserts one banner ad row after every group of x
 * mockups, where x is the viewholderbanner_large_show resource integer. The item count, the view
 * type and the mix of mockup indexes all rest on that same x, so they stay in step. Binding the
 * last row may ask the fragment to load more mockups. Tapping a mockup card updates its cache,
 * builds the launch bundle and hands the intent and transition to the activity. Failures in each
 * callback are logged through ErrorLogger and a neutral value is returned.
 */
package app.mockup.home;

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

import ads.BannerViewHolder;

import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.mockup.MockupHomeActivity;

import java.util.ArrayList;

public class MockupHomeAdapter extends RecyclerView.Adapter {

    // ----- Declaration ---->

        private final ArrayList<Mockup> mockups;
        /**
         * Supplies resources, logging state and the nextIntent and nextActivityOptions fields that
         * the click handler fills in before navigating.
         */
        private final MockupHomeActivity activity;
        /**
         * Fragment that is asked for more mockups and that holds the request, mockupCache and
         * cacheStale values used when a card is tapped.
         */
        private final MockupHomeFragment listener;

    // <---- Declaration -----

    // ----- Constructor ---->

        MockupHomeAdapter(ArrayList<Mockup> mockups, MockupHomeActivity mockupHomeActivity, MockupHomeFragment listener) {
            // The adapter keeps this same list, so the count and binding always read its current
            // contents.
            this.mockups = mockups;
            this.activity = mockupHomeActivity;
            this.listener = listener;
        }

    // <---- Constructor -----

    // ----- Get count ---->

        @Override
        public int getItemCount() {
            try {
                // Adds one banner for each full group of x mockups, using integer division; for
                // example, 12 mockups with x = 5 give 12 + 2 = 14 rows.
                return mockups.size() + (mockups.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));     //Show 1 banner every x mockups
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
                return 0;
            }
        }

    // <---- Get count -----

    // ----- Get type ----

        @Override
        public int getItemViewType(int position) {
            try {
                // Each group holds x mockups plus one banner, so every (x+1)th row is a banner;
                // with x = 5, rows 5, 11 and 17 get type 1 and all others get type 0.
                return ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1)) == 0 ? 1 : 0;     //for banner show condition is the same and value higher by 1 (that's why + 1)
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
                return 0;
            }
        }

    // <---- Get type -----

    // ----- On bind viewholder ----

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            try {

                // Only the last row checks for paging. The next page is requested when the list
                // size is an exact multiple of serverurl_scrolllimit; with a limit of 20, 40
                // loaded triggers a request but 37 does not.
                if (position == getItemCount() - 1) {
                    if (mockups.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                        listener.loadMoreMockups();
                    }
                }

                if (getItemViewType(position) == 1) {
                    ((BannerViewHolder) holder).load();
                } else {

                    // Removes the banners that come before this row to find the list index; with x
                    // = 5, row 13 maps to 13 - 13/6 = 11.
                    int mockupCompensation = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                    MockupViewHolder viewHolder = (MockupViewHolder) holder;
                    Mockup mockup = mockups.get(mockupCompensation);

                    // The thumbnail is centre-cropped and cached on disk, and ic_no_wallpaper is
                    // shown while the image loads.
                    Glide.with(activity).load(mockup.getThumbnail()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception logE) {
                                new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "onLoadFailed", logE.getMessage(), 0, true, activity.activityState);
                            }
                            // Returning false leaves Glide's own handling of the target in place
                            // after the fallback image is set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(viewHolder.imageView);

                    // A missing or empty title is set to an empty string, so a recycled holder
                    // does not keep the previous mockup's title.
                    if (mockup.getTitle() != null && !mockup.getTitle().isEmpty()) {
                        viewHolder.titleView.setText(mockup.getTitle());
                    } else {
                        viewHolder.titleView.setText("");
                    }

                    // The handler captures this row's mockup and holder, so each tap acts on the
                    // mockup bound at that time.
                    viewHolder.cardView.setOnClickListener(v -> {
                        try {

                            //Update the local card cache
                            new MockupCardCache(activity, mockup.getMockupId(), activity.accountManager).updateCache(mockup, listener.mockupCache.getRefresh(), false);

                            // The bundle carries the cache refresh value and scrollcomment=false
                            // alongside the mockup data, then analytics data for the fragment's
                            // request.
                            Bundle bundle = activity.mockupUtility.getBundle(mockup);
                            bundle.putLong("refresh", listener.mockupCache.getRefresh());
                            bundle.putBoolean("scrollcomment", false);
                            activity.analyticsHelper.putBundle(listener.request, bundle);

                            // The intent and the shared-element options are stored on the activity
                            // rather than started here, and openNextOrShowRewarded is called last,
                            // after both are set.
                            activity.nextIntent = new Intent(activity, MockupCard.class);
                            activity.nextIntent.putExtras(bundle);
                            // The mockup id is used as the shared-element transition name for
                            // the card.
                            activity.nextActivityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, mockup.getMockupId());
                            // Marks the fragment's cache as stale before leaving, since the card
                            // screen may change the cached mockup.
                            listener.cacheStale = true;
                            activity.openNextOrShowRewarded();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                        }
                    });

                }

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
            }

        }

    // <---- On bind viewholder -----

    // ----- On create viewholder ----

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                // Type 1 matches the banner rows chosen in getItemViewType, and any other type
                // inflates a mockup card.
                if (viewType == 1) {    //banner
                    View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner,  parent, false);
                    return new BannerViewHolder(activity, view);
                } else {
                    View view = LayoutInflater.from(activity).inflate(R.layout.recycler_mockup, parent, false);
                    return new MockupViewHolder(view);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
                // After a logged failure the method returns null despite the NonNull annotation.
                return null;
            }
        }

    // <---- On create viewholder -----

    // ----- ViewHolderMockup ----

        public class MockupViewHolder extends RecyclerView.ViewHolder {

            /**
             * The views are looked up once per holder and reused on every bind. Because the class
             * is inner, its error logging can use the adapter's activity.
             */
            private MaterialCardView cardView;
            private ImageView imageView;
            private TextView titleView;

            private MockupViewHolder(View view) {

                super(view);

                try {

                    cardView = view.findViewById(R.id.materialcardview_mockup);
                    imageView = view.findViewById(R.id.imageview_mockup);
                    titleView = view.findViewById(R.id.textview_title);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "MockupHomeTab1Adapter", "ViewHolderMockup", e.getMessage(), 0, true, activity.activityState);
                }

            }

        }

    // <---- ViewHolderMockup -----

}

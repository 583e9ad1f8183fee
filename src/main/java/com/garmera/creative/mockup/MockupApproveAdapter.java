/*
 * RecyclerView adapter for the mockup approval list. Each row shows a Glide-loaded thumbnail and a
 * title inside a card. Tapping the card logs an analytics event and opens MockupCard with a
 * shared-element animation on that card. Binding the last row asks the activity for another page
 * when the list length is a whole multiple of the scroll-limit resource. Every callback catches
 * its own exceptions and reports them through ErrorLogger rather than throwing.
 */
package com.garmera.creative.mockup;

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

import androidx.recyclerview.widget.RecyclerView;

import app.mockup2.Mockup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

import analytics.AnalyticsHelper;

import java.util.ArrayList;

public class MockupApproveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so the adapter sees whatever the caller
     * puts in it once the adapter is notified.
     */
    private final ArrayList<Mockup> items;
    private final MockupApprove activity;

    MockupApproveAdapter(ArrayList<Mockup> _items, MockupApprove _activity) {
        items = _items;
        activity = _activity;
    }

    @Override
    public int getItemCount() {

        try {

            // A null list throws here and is reported as 0 rows by the catch below.
            return items.size();

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupApproveAdapter", "getItemCount",
                    e.getMessage(), 0, true, activity.state);
            return 0;

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // With a limit of 20, 40 items and position 39 call loadMore, while 35 items give 35 %
            // 20 = 15, read as a short last page, so nothing more is requested. Rebinding the last
            // row repeats the check.
            if ((position == getItemCount() - 1) && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMore();

            MockupViewHolder viewHolder = (MockupViewHolder) holder;
            Mockup mockup = items.get(position);

            // The placeholder fills the image while the thumbnail loads, so a recycled row does
            // not keep showing the previous mockup's picture.
            Glide.with(activity)
                    .load(mockup.getThumbnail())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {

                                // The image is set explicitly on failure, and returning false
                                // still lets Glide finish its own failure handling on the same
                                // view.
                                viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                return false;

                            } catch (Exception err) {

                                new ErrorLogger().logError(activity, "MockupApproveAdapter", "onLoadFailed",
                                        err.getMessage(), 0, true, activity.state);
                                return false;

                            }

                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Nothing extra happens on success; false lets Glide set the
                            // thumbnail.
                            return false;

                        }
                    })
                    .into(viewHolder.imageView);

            // The title is cleared when it is absent, because a recycled row would otherwise keep
            // the title of the mockup it showed before.
            if (mockup.getTitle() != null && !mockup.getTitle().isEmpty()) viewHolder.titleView.setText(mockup.getTitle());
                else viewHolder.titleView.setText("");

            viewHolder.cardView.setOnClickListener(view -> {

                try {

                    // The same bundle carries the mockup fields, the refresh time and
                    // scrollcomment=false into both the analytics call and the MockupCard extras.
                    Bundle bundle = activity.serializer.toBundle(mockup);
                    bundle.putLong("refresh", activity.refreshState.getRefreshTime());
                    bundle.putBoolean("scrollcomment", false);

                    AnalyticsHelper analyticsHelper = new AnalyticsHelper(activity);
                    analyticsHelper.logEvent(null, bundle);

                    Intent mockupcardIntent = new Intent(activity, MockupCard.class);
                    mockupcardIntent.putExtras(bundle);

                    // The transition name is the mockup id. The receiving screen must give its
                    // view that same name for the card to animate across.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, mockup.getMockupId());
                    activity.startActivity(mockupcardIntent, options.toBundle());

                } catch (Exception e) {

                    new ErrorLogger().logError(activity, "MockupApproveAdapter", "onClick",
                            e.getMessage(), 2, true, activity.state);

                }

            });

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupApproveAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, activity.state);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_mockup, parent, false);
            // Inflating with parent but attachToRoot=false gives the card the parent's layout
            // params and leaves attaching to RecyclerView.
            return new MockupViewHolder(view);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupApproveAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, activity.state);
            // After a logged failure, null is handed back to RecyclerView in place of a holder.
            return null;

        }

    }

    /**
     * Inner, not static, so it can reach the adapter's activity when it logs errors.
     */
    public class MockupViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;
        private TextView titleView;

        private MockupViewHolder(View v) {

            super(v);

            try {

                // The ids come from recycler_mockup; a missing id leaves the field null, and the
                // bind's outer catch then absorbs the resulting failure.
                cardView = (MaterialCardView) v.findViewById(R.id.materialcardview_mockup);
                imageView = (ImageView) v.findViewById(R.id.imageview_mockup);
                titleView = (TextView) v.findViewById(R.id.textview_title);

            } catch (Exception e) {

                new ErrorLogger().logError(activity, "MockupApproveAdapter", "ViewHolderMockup",
                        e.getMessage(), 0, true, activity.state);

            }

        }

    }

}

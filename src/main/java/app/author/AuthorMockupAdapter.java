/*
 * Shows an author's mockups in a RecyclerView, with an ad banner row after every run of
 * viewholderbanner_large_show mockups. getItemCount, getItemViewType and the index mapping in
 * onBindViewHolder all derive the banner slots from that one integer, so they must change
 * together. Binding the last row asks the fragment for another page. Tapping a card caches the
 * mockup, stores an intent and transition on the activity and then calls activity.openIntent().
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;

import com.google.android.material.card.MaterialCardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.mockup.MockupCard;

import java.util.ArrayList;

public class AuthorMockupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only Mockup objects, since each bound entry is cast to Mockup; banner rows are never
     * stored here but computed from positions.
     */
    private final ArrayList items;

    private final AuthorActivity activity;

    private final AuthorMockupFragment fragment;

    AuthorMockupAdapter(ArrayList items, AuthorActivity activity, AuthorMockupFragment fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Adds one banner row per full group of viewholderbanner_large_show mockups, using integer
     * division: with the value 4, ten mockups give 10 + 10 / 4 = 12 rows. Any failure, including a
     * zero value dividing by zero, is logged and reports an empty list.
     */
    @Override
    public int getItemCount() {

        try {

            return items.size() + items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
            return 0;
        }

    }

    /**
     * Type 1 is a banner and type 0 a mockup; every (value + 1)th row is a banner, so with the
     * value 4, positions 4 and 9 are banners.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0)
                return 1;
            else
                return 0;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // On the last row, loads more only when the list length is an exact multiple of
            // serverurl_scrolllimit, meaning every page so far came back full: with a limit of 20,
            // forty items call loadMore but thirty-seven do not.
            if (position == getItemCount() - 1 && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                fragment.loadMore();

            if (getItemViewType(position) == 1) {

                ((BannerViewHolder) holder).load();

            } else {

                // Removes the banners that come before this row: with the value 4, position 6
                // minus 6 / 5 = 1 gives index 5.
                position = position - position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);
                MockupViewHolder viewHolder = (MockupViewHolder) holder;
                Mockup item = (Mockup) items.get(position);

                // On failure the listener puts the placeholder back itself, and both callbacks
                // return false, so Glide still carries out its normal handling.
                Glide.with(activity).load(item.getThumbnail()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception e1) {
                            new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "onLoadFailed", e1.getMessage(), 0, true, activity.activityState);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.imageView);

                // A missing or empty title is cleared so that a recycled holder never keeps the
                // previous card's title.
                if (item.getTitle() == null || item.getTitle().isEmpty())
                    viewHolder.titleView.setText("");
                else
                    viewHolder.titleView.setText(item.getTitle());

                // The cache update and the bundle's "refresh" entry use the same refresh time from
                // the fragment's cacheTimer.
                viewHolder.cardView.setOnClickListener(view -> {

                    try {

                        new MockupCardCache(activity, item.getMockupId(), activity.accountManager).updateCache(item, fragment.cacheTimer.getRefreshTime(), false);
                        Bundle open = fragment.mockupJsonHelper.mockupToBundle(item);

                        open.putLong("refresh", fragment.cacheTimer.getRefreshTime());
                        open.putBoolean("scrollcomment", false);
                        activity.analyticsHelper.putBundle(fragment.serverRequest, open);

                        activity.pendingIntent = new Intent(activity, MockupCard.class);
                        activity.pendingIntent.putExtras(open);
                        // The intent and options are stored on the activity rather than started
                        // here, with the mockup id as the transition name of the shared card view.
                        activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, item.getMockupId());

                        fragment.cacheLoadPending = true;
                        activity.openIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

    }

    /**
     * Type values must match getItemViewType: 1 inflates the banner layout, and anything else
     * inflates a mockup card.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        try {

            if (type == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_mockup, parent, false);
                return new MockupViewHolder(view);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
            return null;
        }

    }

    /**
     * An inner class, so its constructor can log through the adapter's activity; the three views
     * are looked up once per inflated row and reused on every rebind.
     */
    public class MockupViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;

        private ImageView imageView;

        private TextView titleView;

        private MockupViewHolder(View view) {
            super(view);
            try {

                cardView = (MaterialCardView) view.findViewById(R.id.materialcardview_mockup);
                imageView = (ImageView) view.findViewById(R.id.imageview_mockup);
                titleView = (TextView) view.findViewById(R.id.textview_title);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab5MockupAdapter", "ViewHolderMockup", e.getMessage(), 0, true, activity.activityState);
            }
        }
    }

}

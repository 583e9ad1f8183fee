/*
 * Feeds a RecyclerView with mockup cards from a list owned by the caller, inserting a banner ad
 * row after each group of mockups sized by the viewholderbanner_large_show integer resource.
 * Positions map to view type 1 for banners and 0 for mockups, and onBindViewHolder converts a
 * mockup position back to a list index by subtracting the banners before it. Binding the last row
 * asks the MockupHomeTab callback for another page when the list size is a whole multiple of the
 * scroll limit. Tapping a card caches the mockup, stores extras and a shared-element transition on
 * the activity, and asks it to open MockupCard.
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
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.mockup.MockupHomeActivity;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class MockupHomeTab2Adapter extends RecyclerView.Adapter
{
    /**
     * Holds the same list reference the caller passed, so mockups the caller appends are counted
     * on the next getItemCount call.
     */
    private final ArrayList items;
    private final MockupHomeActivity activity;
    /**
     * Supplies loadMoreMockups, refreshState, request and the cacheLoadPending flag used during
     * binding and card clicks.
     */
    private final MockupHomeTab callback;

    MockupHomeTab2Adapter(ArrayList<Mockup> newItems, MockupHomeActivity context, MockupHomeTab newCallback)
    {
        items = newItems;
        activity = context;
        callback = newCallback;
    }

    @Override
    public int getItemCount()
    {
        // Example with the integer at 4: 10 mockups give 10 + 10/4 = 12 rows, so two banners; a
        // list shorter than the integer gets no banner.
        try
        {
            // one banner row is added for every viewholderbanner_large_show items
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }
        catch (Exception e1)
        {
            new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "getItemCount", e1.getMessage(), 0, true, activity.activityState);
        }

        // Returns 0 rows when reading the resource throws, so the list shows empty.
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        try
        {
            // A position is a banner when position + 1 is a multiple of the integer plus one. With
            // the integer at 4, positions 4 and 9 give (4+1) % 5 and (9+1) % 5, both 0, so type 1;
            // every other position is type 0.
            int value = (position+1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

            if(value == 0)
                return 1;
        }
        catch (Exception e1)
        {
            new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "getItemCount", e1.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // Paging triggers only on the last row, and only when the list size is an exact
            // multiple of serverurl_scrolllimit. With a limit of 20, 40 mockups request more,
            // while 37 do not.
            if (position == getItemCount() - 1 && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                callback.loadMoreMockups();

            if(getItemViewType(position) == 1)
            {
                BannerViewHolder viewHolder = (BannerViewHolder)holder;
                viewHolder.load();
            }
            else
            {
                // skip the banner rows placed before this position
                int positionActual = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                // Example with the integer at 4: position 11 gives 11 - 11/5 = 9, the tenth
                // mockup, after the banners at positions 4 and 9.
                ViewHolderMockup holderMockup = (ViewHolderMockup)holder;

                Mockup mockup = (Mockup) items.get(positionActual);

                // Thumbnails are disk-cached in both original and transformed form under
                // DiskCacheStrategy.ALL, and the no-wallpaper drawable shows while loading.
                Glide.with(activity).load(mockup.getThumbnail()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, @NonNull Target<Drawable> target, boolean isFirstResource)
                    {
                        try
                        {
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target after the image is set to the fallback drawable.
                            holderMockup.image.setImageResource(R.drawable.ic_no_wallpaper);

                            return false;
                        }
                        catch (Exception e1)
                        {
                            new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "onLoadFailed", e1.getMessage(), 0, true, activity.activityState);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        // Returning false lets Glide put the loaded drawable into the image view
                        // itself.
                        return false;
                    }
                }).into(holderMockup.image);

                // The else branch clears any text left from a recycled holder when the title is
                // null or empty.
                if (mockup.getTitle() != null && !mockup.getTitle().isEmpty())
                    holderMockup.title.setText(mockup.getTitle());
                else
                    holderMockup.title.setText("");

                // The refresh time is read from callback.refreshState both for the cache entry and
                // for the extras, so both carry the same value. The card and mockup.getMockupId()
                // are passed as the shared element and its transition name.
                holderMockup.card.setOnClickListener(v ->
                {
                    try
                    {
                        MockupCardCache cache = new MockupCardCache(activity, mockup.getMockupId(), activity.accountManager);
                        cache.saveMockup(mockup, callback.refreshState.getRefreshTime(), false);

                        Bundle extras = activity.mockupUtility.getBundle(mockup);
                        extras.putLong("refresh", callback.refreshState.getRefreshTime());
                        extras.putBoolean("scrollcomment", false);

                        activity.analyticsHelper.putBundle(callback.request, extras);

                        // The intent and transition options are stored on the activity before
                        // openNextOrShowRewarded is called, so they are in place when that call
                        // runs.
                        activity.nextIntent = new Intent(activity, MockupCard.class);
                        activity.nextIntent.putExtras(extras);
                        activity.nextActivityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holderMockup.card, mockup.getMockupId());

                        callback.cacheLoadPending = true;

                        activity.openNextOrShowRewarded();
                    }
                    catch (Exception e1)
                    {
                        // Click failures are logged with level 2, while binding and creation
                        // failures use level 0.
                        new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "onClick", e1.getMessage(), 2, true, activity.activityState);
                    }
                });
            }
        }
        catch (Exception e1)
        {
            new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "onBindViewHolder", e1.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * This is an inner class so that its constructor can log through the adapter's activity. In
     * this code only onCreateViewHolder builds it, through the private constructor.
     */
    public class ViewHolderMockup extends RecyclerView.ViewHolder
    {
        private MaterialCardView card;
        private ImageView image;
        private TextView title;

        private ViewHolderMockup(View view)
        {
            super(view);

            try
            {
                card = (MaterialCardView)view.findViewById(R.id.materialcardview_mockup);
                image = (ImageView)view.findViewById(R.id.imageview_mockup);
                title = (TextView)view.findViewById(R.id.textview_title);
            }
            catch (Exception e1)
            {
                new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "ViewHolderMockup", e1.getMessage(), 0, true, activity.activityState);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        try
        {
            // View type 1 comes from getItemViewType for banner rows and inflates the ad layout,
            // while any other type gets a mockup card.
            if(viewType == 1)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);

                return new BannerViewHolder(activity, view);
            }
            else
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_mockup, viewGroup, false);

                return new ViewHolderMockup(view);
            }
        }
        catch (Exception e1)
        {
            new ErrorLogger().logError(activity, "MockupHomeTab2Adapter", "onCreateViewHolder", e1.getMessage(), 0, true, activity.activityState);
        }

        // Reached only when inflation or holder creation threw, after the error has been logged.
        return null;
    }
}

/*
 * Feeds a RecyclerView with an optional header row, followed by one row per regular homescreen
 * item. The header row holds a horizontal carousel of the best items. getItemViewType decides
 * which kind each position is, and get_reallistposition turns an adapter position into an index in
 * the regular list. Binding the last row may ask the tab to load more items, and clicking a
 * regular item fills a card cache, builds an intent and has the activity open it. Both lists are
 * held by reference, so items the tab adds show up once getItemCount sees the count change and
 * posts a full refresh. Exceptions in each step are logged through ClsError instead of being
 * thrown.
 */
package com.garmera.creative.homescreen;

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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenCardCache;

import java.util.ArrayList;

public class HomescreenTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEWTYPE_BESTHOMESCREEN = 0;
    private static final int VIEWTYPE_HOMESCREEN = 1;
    /**
     * Sentinel for recyclerviewcount meaning no item count has been recorded yet, so the first
     * getItemCount call only stores its result.
     */
    private static final int RECYCLERVIEW_EMPTY = -1;

    private final ArrayList<ClsHomescreen> list_besthomescreen;
    private final ArrayList<ClsHomescreen> list_homescreen;
    private final HomescreenActivity homescreenactivity;
    private final HomescreenTab1 homescreentab1;
    /**
     * Item count returned by the previous getItemCount call, compared on each later call to detect
     * lists that changed outside the adapter.
     */
    private int recyclerviewcount = RECYCLERVIEW_EMPTY;

    /**
     * Stores the caller's list objects themselves, not copies, so additions made by the tab reach
     * this adapter without passing new lists.
     */
    HomescreenTab1Adapter(ArrayList<ClsHomescreen> arraylist_besthomescreen, ArrayList<ClsHomescreen> arraylist_homescreen, HomescreenActivity activity, HomescreenTab1 tab1) {
        list_besthomescreen = arraylist_besthomescreen;
        list_homescreen = arraylist_homescreen;
        homescreenactivity = activity;
        homescreentab1 = tab1;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if (list_besthomescreen != null) {
                // Only position 0 is the header, and only while the best list has items; with a
                // null or empty best list every position is a regular row.
                if (list_besthomescreen.size() > 0 && position == 0) return VIEWTYPE_BESTHOMESCREEN;
            }
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "getItemViewType", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return VIEWTYPE_HOMESCREEN;
    }

    // The best homescreen row takes position 0 when present, shifting the list by one
    private int get_reallistposition (int position) {
        try {
            if (list_besthomescreen != null) {
                // For example, with a non-empty best list, adapter position 1 becomes list index 0
                // and position 5 becomes index 4; with no best items the position is returned
                // unchanged.
                if (list_besthomescreen.size() > 0) position = position - 1;
            }
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "get_reallistposition", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type picks the layout; if inflation throws, the error is logged and the switch
        // falls through to the final return.
        switch (viewType) {
            case VIEWTYPE_BESTHOMESCREEN:
                try {
                    View view = LayoutInflater.from(homescreenactivity).inflate(R.layout.recycler_best_top, parent, false);
                    return new ViewHolderBestHomescreen(view);
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
                }
                break;
            case VIEWTYPE_HOMESCREEN:
                try {
                    View view = LayoutInflater.from(homescreenactivity).inflate(R.layout.recycler_homescreen, parent, false);
                    return new ViewHolderHomescreen(view);
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
                }
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Binding the last row triggers loading when the regular list size is a multiple of
            // the scroll limit resource. For example, with a limit of 10, a list of 20 loads more
            // but a list of 17 does not. An empty regular list also passes the test, because 0
            // modulo any limit is 0.
            if (position == getItemCount() - 1) {
                if ((list_homescreen.size() % homescreenactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)
                    homescreentab1.loadmore_homescreen();
            }
            if (getItemViewType(position) == VIEWTYPE_BESTHOMESCREEN) {
                try {
                    ViewHolderBestHomescreen viewholderbesthomescreen = (ViewHolderBestHomescreen) holder;
                    // The cast expects the RecyclerView to use a StaggeredGridLayoutManager; full
                    // span makes the header stretch across every column instead of sitting in one.
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewholderbesthomescreen.itemView.getLayoutParams();
                    lp.setFullSpan(true);
                    // A new inner adapter is built on every bind, and it shares the same best list
                    // instance.
                    HomescreenTab1BestAdapter adapter = new HomescreenTab1BestAdapter(list_besthomescreen, homescreenactivity, homescreentab1);
                    viewholderbesthomescreen.recyclerview.setAdapter(adapter);
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
                }
            } else if (getItemViewType(position) == VIEWTYPE_HOMESCREEN) {
                try {
                    ViewHolderHomescreen viewholderhomescreen = (ViewHolderHomescreen) holder;
                    // The index is shifted past the header; for example, with a header present,
                    // position 3 reads list index 2.
                    ClsHomescreen homescreen = list_homescreen.get(get_reallistposition(position));
                    // Images are disk-cached with DiskCacheStrategy.ALL and fitted whole with
                    // centerInside. The placeholder shows while loading. Returning false from both
                    // listener methods leaves Glide's normal handling in place, and on failure the
                    // placeholder image is set again.
                    Glide.with(homescreenactivity).load(homescreen.get_url()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed (@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                viewholderhomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception ex) {
                                new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onLoadFailed", ex.getMessage(), 0, true, homescreenactivity.activitystatus);
                            }
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(viewholderhomescreen.imageview);

                    // The listener captures the item bound at this moment, so a recycled holder
                    // gets a new listener on its next bind.
                    viewholderhomescreen.cardview.setOnClickListener (view -> {
                        try {
                            ClsHomescreenCardCache homescreencardcache = new ClsHomescreenCardCache(homescreenactivity, homescreen.get_id(), homescreenactivity.signin);
                            // The cache is updated with the tab's current refresh value before the
                            // bundle is built, and that same value is also put into the bundle.
                            homescreencardcache.update_cache(homescreen, homescreentab1.threadstatusinitializehomescreen.get_refresh(), false);

                            Bundle bundle = homescreenactivity.homescreenutility.set_homescreenbundle(homescreen);
                            bundle.putLong("refresh", homescreentab1.threadstatusinitializehomescreen.get_refresh());
                            bundle.putBoolean("scrollcomment", false);
                            homescreenactivity.initializecontentvarsutility.set_initializecontentvarsbundle(homescreentab1.initializehomescreenvars, bundle);
                            // The intent is stored on the activity, not started here, because
                            // initialize_openintent reads it from intentclick.
                            homescreenactivity.intentclick = new Intent(homescreenactivity, HomescreenCard.class);
                            homescreenactivity.intentclick.putExtras(bundle);
                            // The tab is marked as showing a card before the activity opens the
                            // intent.
                            homescreentab1.showinghomescreencard = true;
                            homescreenactivity.initialize_openintent();
                        } catch (Exception e) {
                            new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onClick", e.getMessage(), 2, true, homescreenactivity.activitystatus);
                        }
                    });
                } catch (Exception e) {
                    new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // The count is 1 for the header when the best list has items, plus the regular list size;
        // null lists count as zero. For example, 3 best items and 10 regular items give 11 rows.
        int item_number = 0;
        try {
            boolean isbest_available = false;
            if (list_besthomescreen != null) {
                if (list_besthomescreen.size() > 0) {
                    isbest_available = true;
                }
            }
            if (isbest_available) item_number = 1;
            if (list_homescreen != null) {
                if (list_homescreen.size() > 0) {
                    item_number = item_number + list_homescreen.size();
                }
            }
            // Refresh the whole list on the next frame when the item count has changed
            if (recyclerviewcount == RECYCLERVIEW_EMPTY) recyclerviewcount = item_number;
            if (recyclerviewcount != item_number) {
                recyclerviewcount = item_number;
                // Posting defers the refresh until after the current pass, since RecyclerView
                // rejects change notifications while it is computing a layout and getItemCount
                // runs during layout.
                homescreentab1.recyclerview.post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ignored) {}
                });
            }
        } catch (Exception e) {
            new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "getItemCount", e.getMessage(), 0, true, homescreenactivity.activitystatus);
        }
        return item_number;
    }

    /**
     * Holder for the header row; its inner RecyclerView gets a carousel layout once, at creation,
     * and a new adapter on each bind.
     */
    public class ViewHolderBestHomescreen extends RecyclerView.ViewHolder {

        private RecyclerView recyclerview;

        private ViewHolderBestHomescreen (@NonNull View itemView) {
            super(itemView);
            try {
                recyclerview = itemView.findViewById(R.id.recyclerview_best);
                recyclerview.setHasFixedSize(true);
                // A fixed size and no item animator mean the carousel is not re-measured or
                // animated when its contents change.
                recyclerview.setItemAnimator(null);
                recyclerview.setLayoutManager(new CarouselLayoutManager());
            } catch (Exception e) {
                new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "ViewHolderBestHomescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            }
        }
    }

    /**
     * Holder for a regular row: the card receives clicks and the image view receives the loaded
     * picture.
     */
    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderHomescreen (@NonNull View itemView) {
            super(itemView);
            try {
                cardview = itemView.findViewById(R.id.cardview_homescreen);
                imageview = itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ClsError().add_error (homescreenactivity, "HomescreenTab1Adapter", "ViewHolderHomescreen", e.getMessage(), 0, true, homescreenactivity.activitystatus);
            }
        }
    }

}

/*
 * Shows the mockups of one tab of the mockup home screen as a scrolling list of cards, each with a
 * Glide-loaded thumbnail and a title. onCreateViewHolder inflates recycler_mockup rows,
 * onBindViewHolder fills each row from the shared list and asks the tab for the next page when the
 * last row is bound, and a tap on a card caches that mockup, packs it into a Bundle and gives the
 * activity an Intent for MockupCard to open. Each method catches its own exceptions and passes
 * them to ClsError instead of letting them propagate.
 */
package com.garmera.creative.mockup;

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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.mockup.ClsMockupCardCache;

import java.util.ArrayList;

public class MockupHomeTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MockupHomeActivity mockuphomeactivity;
    private final MockupHomeTab2 mockuphometab2;
    /**
     * The caller's list itself is stored, so whatever the tab adds to it is what getItemCount and
     * onBindViewHolder read.
     */
    private final ArrayList<ClsMockup> list_mockup;

    MockupHomeTab2Adapter(ArrayList<ClsMockup> list_mockup, MockupHomeActivity mockuphomeactivity, MockupHomeTab2 mockuphometab2) {
        this.list_mockup = list_mockup;
        this.mockuphomeactivity = mockuphomeactivity;
        this.mockuphometab2 = mockuphometab2;
    }

    public class ViewHolderMockup extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;
        private TextView textview;

        /**
         * Looks up the row's card, image and title views once so later binds reuse them; if a
         * lookup throws, the fields stay null and the error is logged.
         */
        private ViewHolderMockup(View view) {
            super(view);
            try {
                cardview = view.findViewById(R.id.cardview_mockup);
                imageview = view.findViewById(R.id.imageview_mockup);
                textview = view.findViewById(R.id.textview_title);
            } catch (Exception e) {
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","ViewHolderMockup", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View view_row;
            LayoutInflater layoutinflater = LayoutInflater.from(mockuphomeactivity);
            // attachToRoot is false because RecyclerView adds the row itself; passing the parent
            // still lets the row's layout params be resolved against it.
            view_row = layoutinflater.inflate(R.layout.recycler_mockup, parent, false);
            return new ViewHolderMockup(view_row);
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","onCreateViewHolder", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // Paging check runs only when the last row binds. With serverurl_scrolllimit at 20, a
            // list of 40 gives 40 % 20 == 0 and another page is requested, while a list of 35
            // leaves a remainder of 15 and nothing more is asked for.
            if (position == getItemCount() - 1) {
                if (list_mockup.size() % mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    mockuphometab2.loadmore_mockup();
                }
            }

            // The cast holds because onCreateViewHolder creates no other holder type.
            ViewHolderMockup viewholdermockup = (ViewHolderMockup) holder;
            final ClsMockup mockup = list_mockup.get(position);

            // The placeholder is shown while the thumbnail loads, and the disk cache keeps both
            // the source and the decoded image for later binds.
            Glide.with(mockuphomeactivity).load(mockup.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                viewholdermockup.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e2) {
                                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","onLoadFailed", e2.getMessage(),0,true, mockuphomeactivity.activitystatus);
                            }
                            // Returning false lets Glide carry on with its normal failure handling
                            // after the placeholder is set.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
            }).into(viewholdermockup.imageview);

            // Both branches set the text because rows are recycled; without the else, a row would
            // keep the title of the mockup it showed before.
            if (mockup.get_title() != null && !mockup.get_title().isEmpty()) {
                viewholdermockup.textview.setText(mockup.get_title());
            }
            else {
                viewholdermockup.textview.setText("");
            }

            // The lambda captures this row's mockup, so a tap always opens the item bound at that
            // moment.
            viewholdermockup.cardview.setOnClickListener(view -> {
                try {
                    ClsMockupCardCache mockupcardcache = new ClsMockupCardCache(mockuphomeactivity, mockup.get_id(), mockuphomeactivity.signin);
                    // The mockup is written to the card cache with the tab's current refresh value
                    // before the card opens.
                    mockupcardcache.update_cache(mockup, mockuphometab2.threadstatusinitializemockup.get_refresh(), false);

                    Bundle bundle = mockuphomeactivity.mockuputility.set_mockupbundle(mockup);
                    bundle.putLong("refresh", mockuphometab2.threadstatusinitializemockup.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    mockuphomeactivity.initializecontentvarsutility.set_initializecontentvarsbundle(mockuphometab2.initializemockupvars, bundle);

                    mockuphomeactivity.intentclick = new Intent(mockuphomeactivity, MockupCard.class);
                    mockuphomeactivity.intentclick.putExtras(bundle);
                    // The tab is marked as showing a card before the activity opens the stored
                    // intent.
                    mockuphometab2.showingmockupcard = true;
                    mockuphomeactivity.initialize_openintent();
                } catch (Exception e) {
                    new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","onClick", e.getMessage(),2,true, mockuphomeactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","onBindViewHolder", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 0 so a failing size call reports an empty list.
        int item_count = 0;
        try {
            item_count = list_mockup.size();
        } catch (Exception e) {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab2Adapter","getItemCount", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
        }
        return item_count;
    }
}

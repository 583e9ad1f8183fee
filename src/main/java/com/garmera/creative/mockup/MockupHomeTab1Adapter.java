/*
 * Binds the mockup list held by MockupHomeTab1 to card rows that show a thumbnail and a title.
 * Binding the last row asks the tab for more items when the list length is a whole multiple of the
 * server page size. Tapping a card updates the card cache and builds a bundle with the mockup, the
 * tab's refresh stamp and its init vars. It then stores an intent to MockupCard on the activity
 * and asks the activity to open it.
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

public class MockupHomeTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; the tab adds pages to this same list.
     */
    private final ArrayList<ClsMockup> list_mockup;
    private final MockupHomeActivity mockuphomeactivity;
    private final MockupHomeTab1 mockuphometab1;

    MockupHomeTab1Adapter(ArrayList<ClsMockup> list_mockup, MockupHomeActivity mockuphomeactivity, MockupHomeTab1 mockuphometab1) {
        this.list_mockup = list_mockup;
        this.mockuphomeactivity = mockuphomeactivity;
        this.mockuphometab1 = mockuphometab1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            LayoutInflater layoutinflater = LayoutInflater.from(mockuphomeactivity);
            // The parent is passed with attachToRoot false so the row gets the parent's layout
            // params, while RecyclerView does the attaching itself.
            View view = layoutinflater.inflate(R.layout.recycler_mockup, parent, false);

            return new ViewHolderMockup(view);

        }
        catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }

        // Reached only if inflation or holder creation threw.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // A full last page suggests more may follow. For example, with a limit of 20, binding
            // row 39 of 40 gives 40 % 20 == 0 and loads more, while a list of 35 means the last
            // page was partial and nothing is requested.
            if(position == getItemCount() - 1 && list_mockup.size() % mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) mockuphometab1.loadmore_mockup();

            ViewHolderMockup viewholder = (ViewHolderMockup) holder;

            ClsMockup mockup = list_mockup.get(position);

            // The thumbnail is cached on disk as both source and transformed image, with a
            // placeholder shown while it loads.
            Glide.with(mockuphomeactivity)
                    .load(mockup.get_thumb())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                // On failure the placeholder is set again, so a recycled row does
                                // not keep a previous thumbnail.
                                viewholder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            }
                            catch (Exception ex) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "onLoadFailed", ex.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
                            // Returning false leaves Glide's normal failure handling in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }
                    })
                    .into(viewholder.imageview);

            if(mockup.get_title() != null && !mockup.get_title().isEmpty()) viewholder.textview.setText(mockup.get_title());
            else viewholder.textview.setText("");

            viewholder.cardview.setOnClickListener(v -> {

                try {

                    // The card cache is updated with the tab's refresh stamp before the card
                    // opens, and the bundle below carries the same stamp.
                    new ClsMockupCardCache(mockuphomeactivity, mockup.get_id(), mockuphomeactivity.signin).update_cache(mockup, mockuphometab1.threadstatusinitializemockup.get_refresh(), false);

                    Bundle bundle = mockuphomeactivity.mockuputility.set_mockupbundle(mockup);
                    bundle.putLong("refresh", mockuphometab1.threadstatusinitializemockup.get_refresh());
                    bundle.putBoolean("scrollcomment", false);

                    // Copies the tab's initialize vars into the bundle so the card starts from the
                    // same list state.
                    mockuphomeactivity.initializecontentvarsutility.set_initializecontentvarsbundle(mockuphometab1.initializemockupvars,bundle);

                    // The intent is stored on the activity before initialize_openintent is called,
                    // which runs last and is left to open it.
                    mockuphomeactivity.intentclick = new Intent(mockuphomeactivity, MockupCard.class);
                    mockuphomeactivity.intentclick.putExtras(bundle);
                    // Marks on the tab that a card is being opened from this list.
                    mockuphometab1.showingmockupcard = true;
                    mockuphomeactivity.initialize_openintent();

                }
                catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "onClick", e.getMessage(), 2, true, mockuphomeactivity.activitystatus); }
            });

        }
        catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
    }

    @Override
    public int getItemCount() {

        int count_list = 0;
        try {
            // If reading the list fails, the count stays 0 and the list shows no rows.
            count_list = list_mockup.size();
        }
        catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "getItemCount", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }

        return count_list;
    }

    /**
     * Holds the card, thumbnail and title views of one recycler_mockup row, looked up once per
     * holder.
     */
    public class ViewHolderMockup extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;
        private TextView textview;

        private ViewHolderMockup(View itemView) {
            super(itemView);

            try {

                cardview = (CardView) itemView.findViewById(R.id.cardview_mockup);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_mockup);
                textview = (TextView) itemView.findViewById(R.id.textview_title);

            }
            catch (Exception e) { new ClsError().add_error(mockuphomeactivity, "MockupHomeTab1Adapter", "ViewHolderMockup", e.getMessage(), 0, true, mockuphomeactivity.activitystatus); }
        }
    }
}

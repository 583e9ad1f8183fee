/*
 * Binds mockup items into card rows for the third tab of the mockup home screen, loading each
 * thumbnail with Glide and showing its title underneath. Rows come from the recycler_mockup
 * layout. Binding the final row may trigger loadmore_mockup on the tab, which grows the same list
 * this adapter reads. Tapping a card updates ClsMockupCardCache, builds a Bundle with the tab's
 * refresh value and its initializemockupvars, stores an Intent for MockupCard in the activity's
 * intentclick field and calls initialize_openintent. Exceptions in construction, binding, counting
 * and clicks are logged through ClsError rather than thrown.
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

public class MockupHomeTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final MockupHomeActivity mockuphomeactivity;
        private final MockupHomeTab3 mockuphometab3;
        /**
         * Not copied; items appended by the tab become visible here through getItemCount.
         */
        private final ArrayList<ClsMockup> list_mockup;

        MockupHomeTab3Adapter(ArrayList<ClsMockup> list_mockup, MockupHomeActivity mockuphomeactivity, MockupHomeTab3 mockuphometab3) {
                this.list_mockup = list_mockup;
                this.mockuphomeactivity = mockuphomeactivity;
                this.mockuphometab3 = mockuphometab3;
        }

        public class ViewHolderMockup extends RecyclerView.ViewHolder {

                private CardView cardview;
                private ImageView imageview;
                private TextView textview;

                /**
                 * Finds the card, image and title views of a row a single time; a failed lookup
                 * leaves them null and is reported to ClsError.
                 */
                private ViewHolderMockup(View view) {
                        super(view);
                        try {
                                cardview = view.findViewById(R.id.cardview_mockup);
                                imageview = view.findViewById(R.id.imageview_mockup);
                                textview = view.findViewById(R.id.textview_title);
                        } catch (Exception e) {
                                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","ViewHolderMockup", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
                        }
                }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                try {
                        View view_row;
                        LayoutInflater layoutinflater = LayoutInflater.from(mockuphomeactivity);
                        // The row is not attached here, since RecyclerView handles that, but the
                        // parent supplies its layout params.
                        view_row = layoutinflater.inflate(R.layout.recycler_mockup, parent, false);
                        return new ViewHolderMockup(view_row);
                } catch (Exception e) {
                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","onCreateViewHolder", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
                }
                return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                try {

                        // When the last visible item binds, a further page is requested only if
                        // the list size divides evenly by serverurl_scrolllimit. For example, with
                        // a limit of 20, a size of 60 triggers loadmore_mockup, while a size of 47
                        // does not, since 47 % 20 is 7.
                        if (position == getItemCount() - 1) {
                                if (list_mockup.size() % mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                                        mockuphometab3.loadmore_mockup();
                                }
                        }

                        // Only ViewHolderMockup instances come from onCreateViewHolder, so this
                        // cast cannot meet another holder type.
                        ViewHolderMockup viewholdermockup = (ViewHolderMockup) holder;
                        final ClsMockup mockup = list_mockup.get(position);

                        // DiskCacheStrategy.ALL keeps both original and transformed thumbnails on
                        // disk, and dontAnimate skips the crossfade when a cached image replaces
                        // the placeholder.
                        Glide.with(mockuphomeactivity).load(mockup.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper)
                                .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                try {
                                                        // On failure the row shows the same drawable that
                                                        // serves as placeholder.
                                                        viewholdermockup.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception e2) {
                                                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","onLoadFailed", e2.getMessage(),0,true, mockuphomeactivity.activitystatus);
                                                }
                                                return false;
                                        }
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // False lets Glide put the loaded drawable into the
                                                // ImageView itself.
                                                return false;
                                        }
                                }).into(viewholdermockup.imageview);

                        // A null or empty title clears the text, so a reused row does not show a
                        // stale title.
                        if (mockup.get_title() != null && !mockup.get_title().isEmpty()) {
                                viewholdermockup.textview.setText(mockup.get_title());
                        }
                        else {
                                viewholdermockup.textview.setText("");
                        }

                        // The listener is replaced on every bind and closes over the mockup for
                        // this position.
                        viewholdermockup.cardview.setOnClickListener(view -> {
                                try {
                                        ClsMockupCardCache mockupcardcache = new ClsMockupCardCache(mockuphomeactivity, mockup.get_id(), mockuphomeactivity.signin);
                                        // Stores the mockup under its id with the tab's refresh
                                        // value; the final argument is passed as false.
                                        mockupcardcache.update_cache(mockup, mockuphometab3.threadstatusinitializemockup.get_refresh(), false);

                                        Bundle bundle = mockuphomeactivity.mockuputility.set_mockupbundle(mockup);
                                        // The refresh value and scrollcomment false are added
                                        // after set_mockupbundle, then the tab's
                                        // initializemockupvars are packed into the same bundle.
                                        bundle.putLong("refresh", mockuphometab3.threadstatusinitializemockup.get_refresh());
                                        bundle.putBoolean("scrollcomment", false);
                                        mockuphomeactivity.initializecontentvarsutility.set_initializecontentvarsbundle(mockuphometab3.initializemockupvars, bundle);

                                        mockuphomeactivity.intentclick = new Intent(mockuphomeactivity, MockupCard.class);
                                        mockuphomeactivity.intentclick.putExtras(bundle);
                                        // The flag is set before initialize_openintent runs.
                                        mockuphometab3.showingmockupcard = true;
                                        mockuphomeactivity.initialize_openintent();
                                } catch (Exception e) {
                                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","onClick", e.getMessage(),2,true, mockuphomeactivity.activitystatus);
                                }
                        });

                } catch (Exception e) {
                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","onBindViewHolder", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
                }
        }

        @Override
        public int getItemCount() {
                // Zero is returned when size throws, for instance if the list is null.
                int item_count = 0;
                try {
                        item_count = list_mockup.size();
                } catch (Exception e) {
                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab3Adapter","getItemCount", e.getMessage(),0,true, mockuphomeactivity.activitystatus);
                }
                return item_count;
        }
}

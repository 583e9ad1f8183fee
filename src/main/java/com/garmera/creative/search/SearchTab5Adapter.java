/*
 * Shows homescreen search results as image cards loaded by Glide. When the last card of a full
 * page is bound, it asks the tab for the next page. A card tap saves the item to the card cache,
 * builds the bundle for HomescreenCard and opens it through the activity. Before opening, it also
 * marks on the tab that a card is showing. Failures are reported through ClsError instead of being
 * thrown.
 */
package com.garmera.creative.search;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenCardCache;
import com.garmera.creative.homescreen.HomescreenCard;

import java.util.ArrayList;

public class SearchTab5Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is read here, never changed; getItemCount and each bind read it directly.
     */
    private final ArrayList<ClsHomescreen> list_homescreen;
    private final SearchActivity searchactivity;
    private final SearchTab5 searchtab5;

    //COSTRUTTORE
    SearchTab5Adapter (ArrayList<ClsHomescreen> homescreen, SearchActivity activity, SearchTab5 tab5) {

        this.list_homescreen = homescreen;
        this.searchactivity = activity;
        this.searchtab5 = tab5;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;

        try {

            View view = LayoutInflater.from(this.searchactivity).inflate(R.layout.recycler_homescreen, parent, false);
            viewholder = new ViewHolderHomescreen(view);

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab5Adapter", "onCreateViewHolder", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {

            //VERIFICO SE E' STATO SUPERATO L'ULTIMO ELEMENTO DI SCROLL
            if (position == getItemCount() - 1 && this.list_homescreen.size() % this.searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {

                // Uses the same rule as the ringtone tab: more items are loaded only when the last
                // position is bound and the size is an exact multiple of the scroll limit. For
                // example, with a limit of 20, binding position 59 of 60 loads more, while 59
                // items do not.
                this.searchtab5.loadmore_homescreen();

            }

            // The cast holds because onCreateViewHolder only ever builds ViewHolderHomescreen.
            final ViewHolderHomescreen viewholderhomescreen = (ViewHolderHomescreen) holder;
            final ClsHomescreen homescreen = this.list_homescreen.get(position);

            // Glide loads the item URL without a fade and caches both the source and the resized
            // result on disk. It fits the image inside the view and shows the no-wallpaper
            // drawable while loading.
            Glide
                    .with(this.searchactivity)
                    .load(homescreen.get_url())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {

                                // On failure, the view gets the no-wallpaper drawable directly.
                                // Returning false then lets Glide carry on with its own failure
                                // handling on the target.
                                viewholderhomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);

                            } catch (Exception ex) {
                                new ClsError().add_error(searchactivity,"SearchTab5Adapter", "onLoadFailed", ex.getMessage(),0, true, searchactivity.activitystatus);
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves it to Glide to put the loaded drawable into
                            // the image view.
                            return false;
                        }
                    })
                    .into(viewholderhomescreen.imageview);

            // A card tap writes this item and the tab's refresh value into the card cache before
            // it builds the bundle for HomescreenCard.
            viewholderhomescreen.cardview.setOnClickListener(v -> {

                try {

                    //AGGIORNO LA CACHE
                    new ClsHomescreenCardCache(this.searchactivity, homescreen.get_id(), this.searchactivity.signin).update_cache(homescreen, this.searchtab5.threadstatusinitializehomescreen.get_refresh(), false);

                    //PASSO IL BUNDLE CON GLI ARGOMENTI ALL'ACTIVITY SUCCESSIVA
                    Bundle bundle = this.searchtab5.homescreenutility.set_homescreenbundle(homescreen);
                    bundle.putLong("refresh", this.searchtab5.threadstatusinitializehomescreen.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    // The tab's initializehomescreenvars go into the bundle before putExtras
                    // copies it into the intent.
                    this.searchactivity.initializecontentvarsutility.set_initializecontentvarsbundle(this.searchtab5.initializehomescreenvars, bundle);

                    this.searchactivity.intentclick = new Intent(this.searchactivity, HomescreenCard.class);
                    this.searchactivity.intentclick.putExtras(bundle);

                    //INDICO CHE SI STA CARICANDO IL CARD
                    this.searchtab5.showinghomescreencard = true;

                    // The intent is stored and showinghomescreencard is set before
                    // initialize_openintent runs, so both are in place when the open begins.
                    this.searchactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(this.searchactivity,"SearchTab5Adapter", "onClick", e.getMessage(),2, true, this.searchactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab5Adapter", "onBindViewHolder", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        try {

            // The count comes from the live list, so the owner of that list must tell RecyclerView
            // about any change to it.
            count = this.list_homescreen.size();

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab5Adapter", "getItemCount", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }

        return count;
    }

    /**
     * Holds the card, which takes taps, and its image view, which is Glide's target. Both are
     * looked up once per inflated layout.
     */
    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderHomescreen(View view) {
            super(view);

            try {

                this.cardview = (CardView) view.findViewById(R.id.cardview_homescreen);
                this.imageview = (ImageView) view.findViewById(R.id.imageview_homescreen);

            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab5Adapter", "ViewHolderHomescreen", e.getMessage(),0, true, searchactivity.activitystatus);
            }
        }
    }
}

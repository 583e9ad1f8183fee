/*
 * Shows a list of ClsMockup records as cards in a RecyclerView, each with a Glide-loaded thumbnail
 * and a title. When the last item is bound and the list size is an exact multiple of the page-size
 * resource, the owner's loadmore_mockup is asked for the next page, which gives endless scrolling.
 * Clicking a card updates the mockup card cache, builds a bundle and an intent for MockupCard, and
 * hands the intent to the activity to open. Each callback catches its own exceptions and reports
 * them through ClsError instead of throwing.
 */
package com.garmera.creative.author;

import android.annotation.SuppressLint;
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
import com.garmera.creative.mockup.MockupCard;

import java.util.ArrayList;

public class AuthorContentsTab5MockupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed, not copied, so item count and binding always read the list's current
     * contents.
     */
    private final ArrayList<ClsMockup> list_mockup;
    private final AuthorActivity authoractivity;
    private final AuthorContentsTab5Mockup authorcontentstab5mockup;

    AuthorContentsTab5MockupAdapter(ArrayList<ClsMockup> list_mockup, AuthorActivity authoractivity, AuthorContentsTab5Mockup authorcontentstab5mockup){
        this.list_mockup = list_mockup;
        this.authoractivity = authoractivity;
        this.authorcontentstab5mockup = authorcontentstab5mockup;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            // The activity is used as the inflation context; inflating with attachToRoot false
            // lets RecyclerView attach the view itself.
            LayoutInflater inflater = LayoutInflater.from(this.authoractivity);
            View view = inflater.inflate(R.layout.recycler_mockup, parent, false);
            ViewHolderMockup viewholdermockup = new ViewHolderMockup(view);
            return viewholdermockup;

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorContentsTab5MockupAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }

        return null;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // request the next page when the last item of a full page is bound
            if (position == getItemCount() - 1) {
                // A short last page means the server has no more items. With a limit of 20, a list
                // of 40 items calls loadmore_mockup when position 39 binds, but a list of 45 items
                // does not.
                if ((this.list_mockup.size() % this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {
                    this.authorcontentstab5mockup.loadmore_mockup();
                }
            }

            ViewHolderMockup viewholdermockup = (ViewHolderMockup) holder;
            ClsMockup mockup = this.list_mockup.get(position);

            // The thumbnail is cached on disk in both source and transformed forms, and the
            // placeholder shows until the load finishes.
            Glide.with(this.authoractivity).load(mockup.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        // On failure the fallback image is set by hand; returning false still lets
                        // Glide run its own failure handling afterwards.
                        viewholdermockup.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception e2) {
                        new ClsError().add_error(authoractivity, "AuthorContentsTab5MockupAdapter", "onLoadFailed", e2.getMessage(), 0, true, authoractivity.activitystatus);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded drawable into the ImageView as
                    // usual.
                    return false;
                }
            })
                    .into(viewholdermockup.imageview);

            // The title is cleared when it is null or empty, so a recycled holder never keeps the
            // previous item's title.
            if (mockup.get_title() != null && !mockup.get_title().isEmpty()) {
                viewholdermockup.textview.setText(mockup.get_title());
            } else {
                viewholdermockup.textview.setText("");
            }

            // The listener is replaced on every bind and captures this position's mockup, so a
            // recycled card always opens its current item.
            viewholdermockup.cardview.setOnClickListener((View v) -> {
                try {
                    // The cache is written before the bundle is built, and the refresh value from
                    // the same thread status also goes into the bundle.
                    new ClsMockupCardCache(this.authoractivity, mockup.get_id(), this.authoractivity.signin).update_cache(mockup, this.authorcontentstab5mockup.threadstatusinitializemockup.get_refresh(), false);
                    Bundle b = this.authorcontentstab5mockup.mockuputility.set_mockupbundle(mockup);
                    b.putLong("refresh", this.authorcontentstab5mockup.threadstatusinitializemockup.get_refresh());
                    b.putBoolean("scrollcomment", false);
                    this.authoractivity.initializecontentvarsutility.set_initializecontentvarsbundle(this.authorcontentstab5mockup.initializemockupvars, b);
                    // The intent is stored on the activity rather than started here.
                    this.authoractivity.intentclick = new Intent(this.authoractivity, MockupCard.class);
                    this.authoractivity.intentclick.putExtras(b);
                    this.authorcontentstab5mockup.showingmockupcard = true;
                    // Called last, after intentclick and showingmockupcard have both been set.
                    this.authoractivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(this.authoractivity, "AuthorContentsTab5MockupAdapter", "onClick", e.getMessage(), 2, true, this.authoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorContentsTab5MockupAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if reading the list size throws, so the RecyclerView then shows no items.
        int count = 0;

        try {

            count = this.list_mockup.size();

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorContentsTab5MockupAdapter", "getItemCount", e.getMessage(), 0, true, this.authoractivity.activitystatus);
        }

        return count;
    }

    /**
     * An inner, non-static class, so its error reporting can reach the adapter's authoractivity.
     * It looks up the three views once, when the holder is created. If the lookup throws, the
     * fields stay null and later binds fail inside the bind's catch.
     */
    public class ViewHolderMockup extends RecyclerView.ViewHolder {
        private CardView cardview;
        private ImageView imageview;
        private TextView textview;

        private ViewHolderMockup(View view) {
            super(view);

            try {

                this.cardview = view.findViewById(R.id.cardview_mockup);
                this.imageview = view.findViewById(R.id.imageview_mockup);
                this.textview = view.findViewById(R.id.textview_title);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab5MockupAdapter", "ViewHolderMockup", e.getMessage(), 0, true, authoractivity.activitystatus);
            }
        }
    }
}

/*
 * Fills a RecyclerView with homescreen cards from a list of ClsHomescreen. Each card shows the
 * item's image, loaded with Picasso from its url. Tapping a card passes the item's id and url to
 * BrowseHomescreenActivity.set_browsehomescreen, so the context given to the constructor must be
 * that activity for taps to work.
 */
package com.garmera.creative.homescreen_browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrowseHomescreenAdapter extends RecyclerView.Adapter<BrowseHomescreenAdapter.ViewHolder> {

    /**
     * Keeps the caller's list reference. The count and bindings follow that list, so it must not
     * be null.
     */
    private List<ClsHomescreen> list_homescreen;
    private Context context;

    public BrowseHomescreenAdapter(List<ClsHomescreen> listhomescreen, Context ctx) {
        this.list_homescreen = listhomescreen;
        this.context = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardviewbesthomescreen;
        public ImageView imageview;

        public ViewHolder(View view) {
            super(view);

            try {

                cardviewbesthomescreen = (CardView) view.findViewById(R.id.cardview_homescreen);
                imageview = (ImageView) view.findViewById(R.id.imageview_homescreen);

            } catch (Exception e) {
                new ClsError().add_error(context, "BrowseHomescreenAdapter", "ViewHolder", e.getMessage(), 0,false, 3);
            }
        }
    }

    @Override
    public BrowseHomescreenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            // Inflates the card without attaching it, because RecyclerView attaches rows itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_homescreen, parent, false);
            return new BrowseHomescreenAdapter.ViewHolder(itemView);

        } catch (Exception e) {
            new ClsError().add_error(context, "BrowseHomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0,false, 3);
        }
        // Reached only after an inflation failure has been reported.
        return null;
    }

    @Override
    public void onBindViewHolder(final BrowseHomescreenAdapter.ViewHolder holder, final int position) {

        try {

            final ClsHomescreen homescreen = list_homescreen.get(position);

            // fit() waits until the image view has its size, then centerInside scales the picture
            // to fit within it. The placeholder shows while the image loads.
            Picasso.get().load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview);

            // Each bind replaces the listener. The captured homescreen is the item at this
            // position when bound, so a recycled card always opens its current item.
            holder.cardviewbesthomescreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        ((BrowseHomescreenActivity) context).set_browsehomescreen(homescreen.id, homescreen.url);

                    } catch (Exception e) {
                        new ClsError().add_error(context, "BrowseHomescreenAdapter", "onClick", e.getMessage(), 2,true, 0);
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(context, "BrowseHomescreenAdapter", "onBindViewHolder", e.getMessage(), 0,false, 3);
        }
    }

    @Override
    public int getItemCount() {
        return list_homescreen.size();
    }

}

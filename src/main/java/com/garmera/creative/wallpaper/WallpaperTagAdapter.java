/*
 * Fills a RecyclerView with tag cells, each showing a centre-cropped image loaded by Picasso and
 * the tag's name. Tapping a cell starts WallpaperTag with the tag's id and name as the "tagid" and
 * "tagname" extras; WallpaperTag finishes at once if either is empty. Failures are reported
 * through ClsError.
 */
package com.garmera.creative.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsWallpaperTag;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WallpaperTagAdapter extends RecyclerView.Adapter<WallpaperTagAdapter.ViewHolder> {

    private List<ClsWallpaperTag> list_tag;
    private Context context;

    /**
     * Looks up the cell's root layout, image and label once, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageview;
        public TextView textview;
        public RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            try {
                layout = (RelativeLayout) itemView.findViewById(R.id.layout_tag);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_tag);
                textview = (TextView)itemView.findViewById(R.id.textview_tag);
            } catch (Exception e) {
                // Uses the adapter's context, which is set in the constructor before any holder is
                // created.
                new ClsError().add_error(context, "WallpaperTagAdapter", "ViewHolder", e.getMessage(), 0, false, 3);
            }
        }
    }

    public WallpaperTagAdapter(List<ClsWallpaperTag> tag, Context ctx) {
        list_tag = tag;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_tag, parent, false);
            ViewHolder viewholder = new ViewHolder(view);
            return viewholder;
        } catch (Exception e) {
            new ClsError().add_error(context, "WallpaperTagAdapter", "onCreateViewHolder", e.getMessage(), 0, false, 3);
        }
        // Reached only if inflating the cell failed.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final ClsWallpaperTag tag = list_tag.get(position);
            // Shows the ic_no_wallpaper placeholder until the image loads; fit() sizes the request
            // to the ImageView's measured size.
            Picasso.with(context).load(tag.url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview);
            holder.textview.setText(tag.name);
            // The listener captures this position's tag, and each bind replaces it, so a recycled
            // cell always opens its current tag.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, WallpaperTag.class);
                        intent.putExtra("tagid", tag.id);
                        intent.putExtra("tagname", tag.name);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "WallpaperTagAdapter", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "WallpaperTagAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount() {
        return list_tag.size();
    }
}

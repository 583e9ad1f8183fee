/*
 * Shows a list of wallpaper thumbnails. Tapping one opens WallpaperCard with that wallpaper's
 * fields as intent extras. Each holder picks its card background from the night mode setting when
 * it is created, and each bind loads the thumbnail and attaches the click handler for the
 * wallpaper at that position.
 */
package com.garmera.creative.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AccountUploadAdapter extends RecyclerView.Adapter<AccountUploadAdapter.MyViewHolder> {

    /**
     * Held by reference, without a copy. Row i shows element i of this list.
     */
    private List<ClsWallpaper> list_wallpaper;
    private Context context;

    public AccountUploadAdapter(List<ClsWallpaper> list_wallpaper, Context context) {
        this.list_wallpaper = list_wallpaper;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wallpaper, parent, false);
            return new MyViewHolder(itemView);
        } catch (Exception e) {
            new ClsError().add_error(context, "AccountUploadAdapter", "onCreateViewHolder", e.getMessage());
            // Returns null after logging if inflation or holder creation throws.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final ClsWallpaper wallpaper = list_wallpaper.get(position);
            // Unlike the ranking rows, the default Picasso caching is kept here, so thumbnails can
            // be served from memory on rebind.
            Picasso.get()
                    .load(wallpaper.thumb)
                    .centerCrop()
                    .noFade()
                    .fit()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .into(holder.imageview);
            // The listener captures this bind's final wallpaper, so recycled cards open the
            // wallpaper they currently display.
            holder.rvlarge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each string field goes under a key of the same name, and downloads is
                        // added as an int. WallpaperCard has to read them back with these keys and
                        // types.
                        Bundle extras = new Bundle();
                        extras.putString("id", wallpaper.id);
                        extras.putString("user", wallpaper.user);
                        extras.putString("url", wallpaper.url);
                        extras.putString("tags", wallpaper.tags);
                        extras.putString("date", wallpaper.date);
                        extras.putString("thumb", wallpaper.thumb);
                        extras.putString("resolution", wallpaper.resolution);
                        extras.putString("size", wallpaper.size);
                        extras.putInt("downloads", wallpaper.downloads);
                        Intent intent = new Intent(context, WallpaperCard.class);
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "AccountUploadAdapter", "onClick", e.getMessage());
                    }
                }
                public void citrus() {}
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "AccountUploadAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // One row per wallpaper in the list.
        return list_wallpaper.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageview;
        public CardView rvlarge;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                rvlarge = (CardView) itemView.findViewById(R.id.rv_large);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_rv);
                // The setting is read once per holder. A holder created before night mode changes
                // keeps its old background.
                ClsSettings settings = new ClsSettings(itemView.getContext());
                if (settings.get_nightmode()) {
                    // In day mode no colour is set, so the card keeps its layout background.
                    rvlarge.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.darkColorPrimary));
                }
            } catch (Exception e) {
                // Errors are logged with the outer adapter's context. If rv_large is missing, the
                // night mode colour step throws and ends up here.
                new ClsError().add_error(context, "AccountUploadAdapter", "MyViewHolder", e.getMessage());
            }
        }
    }

    public void citrus() {}
}

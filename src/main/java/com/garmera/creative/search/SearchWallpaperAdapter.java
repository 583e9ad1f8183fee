/*
 * Shows wallpaper thumbnails in a RecyclerView and opens WallpaperCard for the tapped one.
 * onCreateViewHolder picks one of two row layouts from a stored setting, and onBindViewHolder
 * loads the thumbnail with Picasso. The first time a wallpaper is bound, a palette is taken from
 * the thumbnail and a dark accent colour is chosen and written back into the wallpaper object, so
 * later binds and the click extras reuse it. The list, a refresh value and the Context are shared
 * by all methods, and failures in creation, binding, palette handling and clicks are caught and
 * reported through ClsError.
 */
package com.garmera.creative.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.picassopalette.PicassoPalette;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchWallpaperAdapter extends RecyclerView.Adapter<SearchWallpaperAdapter.ViewHolder>
{
    /**
     * Inner class so that it can reach the adapter's context when a view lookup fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        private CardView rvlarge;
        private ImageView imageview;

        private ViewHolder(View view)
        {
            super(view);

            try
            {
                // rv_large is the tap target and imageview_rv is the thumbnail; both row layouts
                // must define these IDs.
                rvlarge = view.findViewById(R.id.rv_large);
                imageview = view.findViewById(R.id.imageview_rv);
            }
            catch (Exception e)
            {
                ClsError clserror = new ClsError();
                clserror.add_error(context, "SearchWallpaperAdapter", "ViewHolder", e.getMessage(), 0, false, 3);
            }
        }

    }

    /**
     * Held by reference; onBindViewHolder writes colorpalette into its elements, so the caller's
     * objects carry the chosen colour afterwards.
     */
    private List<ClsWallpaper> list_wallpaper;
    /**
     * Only forwarded to WallpaperCard under the "refresh" extra.
     */
    private long refresh;
    private Context context;

    public SearchWallpaperAdapter(List<ClsWallpaper> list_wallpaper, long refresh, Context context)
    {
        this.list_wallpaper = list_wallpaper;
        this.refresh = refresh;
        this.context = context;
    }

    @Override
    public SearchWallpaperAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Null is returned if reading the setting or inflating throws.
        ViewHolder viewHolder = null;

        try
        {
            // Read on every holder creation, so a changed setting affects only rows created
            // afterwards. A value of 0 picks recycler_wallpaper_one and any other value picks
            // recycler_wallpaper_two.
            int layout = (new ClsSettings(context)).get_wallpaperlayout();

            View view = null;

            if(layout == 0)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wallpaper_one, parent, false);
            }
            else
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wallpaper_two, parent, false);
            }

            viewHolder = new ViewHolder(view);
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(context, "SearchWallpaperAdapter", "onCreateViewHolder", e.getMessage(), 0, false, 3);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchWallpaperAdapter.ViewHolder holder, int position)
    {
        try
        {
            final ClsWallpaper wallpaper = list_wallpaper.get(position);

            // Zero marks a colour not yet computed; any other value means an earlier bind already
            // stored one, so the palette pass is skipped.
            if(wallpaper.colorpalette == 0)
            {
                Picasso.with(context).load(wallpaper.thumb).centerCrop().noFade().fit().
                        placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview, PicassoPalette.with(wallpaper.thumb, holder.imageview)
                        .use(3).intoCallBack(new PicassoPalette.CallBack() {
                    @Override
                    public void onPaletteLoaded(Palette palette)
                    {
                        try
                        {
                            // colorPrimary serves both as the default when a swatch is missing and
                            // as the last resort below.
                            int def = context.getResources().getColor(R.color.colorPrimary);
                            wallpaper.colorpalette = palette.getDominantColor(def);

                            // Keeps the first colour below half luminance, trying dominant, then
                            // vibrant, then muted; for example, a white dominant swatch (luminance
                            // 1.0) is rejected and a black vibrant swatch (0.0) is kept.
                            double luminance = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                            if(luminance >= 0.5)
                            {
                                wallpaper.colorpalette = palette.getVibrantColor(def);

                                luminance = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                                if(luminance >= 0.5)
                                {
                                    wallpaper.colorpalette = palette.getMutedColor(def);

                                    luminance = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                                    if(luminance >= 0.5)
                                    {
                                        // Assigned without a further luminance check, so this
                                        // colour is kept whatever its brightness.
                                        wallpaper.colorpalette = context.getResources().getColor(R.color.colorPrimary);
                                    }
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            ClsError clserror = new ClsError();
                            clserror.add_error(context, "SearchWallpaperAdapter", "onPaletteLoaded", exception.getMessage(), 0, false, 3);
                        }
                    }
                }));
            }
            else
            {
                // Plain load with no palette callback, because colorpalette already holds the
                // stored colour.
                Picasso.with(context).load(wallpaper.thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview);
            }

            // Replaced on each bind; the listener captures the final wallpaper for this position.
            holder.rvlarge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", wallpaper.id);
                        bundle.putString("user", wallpaper.user);
                        bundle.putString("url", wallpaper.url);
                        bundle.putString("tags", wallpaper.tags);
                        bundle.putString("date", wallpaper.date);
                        bundle.putString("thumb", wallpaper.thumb);
                        bundle.putString("resolution", wallpaper.resolution);
                        bundle.putString("title", wallpaper.title);
                        bundle.putString("credit", wallpaper.credit);
                        bundle.putString("size", wallpaper.size);
                        bundle.putInt("downloads", wallpaper.downloads);
                        // If the row is tapped before the palette callback has run, this is still
                        // 0.
                        bundle.putInt("colorpalette", wallpaper.colorpalette);
                        bundle.putString("text", wallpaper.text);
                        bundle.putLong("refresh", refresh);

                        Intent intent = new Intent(context, WallpaperCard.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(context, "SearchWallpaperAdapter", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(context, "SearchWallpaperAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount()
    {
        // The row count is the size of the list, which must not be null.
        return list_wallpaper.size();
    }

}

/*
 * Shows a horizontal strip of wallpaper thumbnails loaded with Picasso and opens WallpaperCard
 * with the tapped wallpaper's details. When a wallpaper has no accent color yet (colorpalette 0),
 * binding also extracts a Palette from the thumbnail and stores a dark enough color back on the
 * ClsWallpaper object, so later binds of that item only load the image. The click handler copies
 * the wallpaper's fields, that stored color and the refresh value given to the constructor into
 * the intent extras. Errors in each step are passed to ClsError.
 */
package com.garmera.creative.home;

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
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAdapterHorizontal extends RecyclerView.Adapter<HomeAdapterHorizontal.ViewHolder> {

    /**
     * Items are changed in place when a palette color is computed, so the caller's objects carry
     * that color afterwards.
     */
    private List<ClsWallpaper> list_wallpaper;
    /**
     * Not used for display; it is only forwarded unchanged as the refresh extra on each click.
     */
    private long refresh;
    private Context context;

    public HomeAdapterHorizontal(List<ClsWallpaper> list_wallpaper, long refresh, Context context) {
        this.list_wallpaper = list_wallpaper;
        this.refresh = refresh;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        /**
         * Finds the card, which receives the clicks, and the image the thumbnail is loaded into.
         */
        private ViewHolder(View itemView) {
            super(itemView);

            try {
                cardview = (CardView) itemView.findViewById(R.id.card);
                imageview = (ImageView) itemView.findViewById(R.id.imageviewbigpreview_post);
            }catch (Exception ex) {
                new ClsError().add_error(context, "HomeAdapterHorizontal", "ViewHolder", ex.getMessage(),0, false, 3);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewholder = null;

        try {
            // Every row uses the same layout, whatever the viewType.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home_orizontal,parent,false);

            viewholder = new ViewHolder(view);
        }catch (Exception ex) {
            new ClsError().add_error(context, "HomeAdapterHorizontal", "onCreateViewHolder", ex.getMessage(),0, false, 3);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            final ClsWallpaper wallpaper = list_wallpaper.get(position);

            // Zero marks a color not yet computed; both branches load the thumbnail the same way,
            // centre-cropped to fit the view, with a placeholder and no fade.
            if(wallpaper.colorpalette == 0) {
                Picasso.with(context)
                        .load(wallpaper.thumb)
                        .centerCrop()
                        .noFade()
                        .fit()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .into(holder.imageview, PicassoPalette.with(wallpaper.thumb, holder.imageview)
                                .use(PicassoPalette.Profile.MUTED)
                                .intoCallBack(new PicassoPalette.CallBack() {
                                    @Override
                                    public void onPaletteLoaded(Palette palette) {
                                        try {
                                            // The accent color from resources is the fallback for
                                            // every palette lookup and the last resort below.
                                            int holo_red_light = context.getResources().getColor(R.color.colorAccent);

                                            // Writing to the shared ClsWallpaper makes later binds
                                            // of this item take the plain load path instead of
                                            // extracting the palette again.
                                            wallpaper.colorpalette = palette.getDominantColor(holo_red_light);

                                            // Luminance runs from 0 for black to 1 for white; a
                                            // value of 0.5 or more counts as too light, and each
                                            // too-light candidate is replaced by the next swatch.
                                            double ldominant = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                                            // fall back to darker swatches when the color is too light
                                            if(ldominant >= 0.5d) {
                                                // Example: a dominant color at luminance 0.8 is
                                                // rejected and a vibrant color at 0.3 is kept; if
                                                // the vibrant and muted colors are also at 0.5 or
                                                // more, the accent color is stored without being
                                                // checked itself.
                                                wallpaper.colorpalette = palette.getVibrantColor(holo_red_light);

                                                double lvibrant = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                                                if(lvibrant >= 0.5d) {
                                                    wallpaper.colorpalette = palette.getMutedColor(holo_red_light);

                                                    double lmuted = ColorUtils.calculateLuminance(wallpaper.colorpalette);

                                                    if(lmuted >= 0.5d) {
                                                        wallpaper.colorpalette = context.getResources().getColor(R.color.colorAccent);
                                                    }
                                                }
                                            }
                                        }catch (Exception ex) {
                                            new ClsError().add_error(context, "HomeAdapterHorizontal", "onPaletteLoaded", ex.getMessage(),0, false, 3);
                                        }
                                    }
                                }));
            }else{
                Picasso.with(context)
                        .load(wallpaper.thumb)
                        .centerCrop()
                        .noFade()
                        .fit()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .into(holder.imageview);
            }

            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the card is tapped before the palette callback has run, colorpalette
                        // is still 0 and is sent as 0.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", wallpaper.id);
                        bundle.putString("user",wallpaper.user);
                        bundle.putString("url",wallpaper.url);
                        bundle.putString("tags",wallpaper.tags);
                        bundle.putString("date",wallpaper.date);
                        bundle.putString("thumb",wallpaper.thumb);
                        bundle.putString("resolution",wallpaper.resolution);
                        bundle.putString("title",wallpaper.title);
                        bundle.putString("credit",wallpaper.credit);
                        bundle.putString("size",wallpaper.size);
                        bundle.putInt("downloads",wallpaper.downloads);
                        bundle.putInt("colorpalette",wallpaper.colorpalette);
                        bundle.putLong("refresh",refresh);

                        Intent intent = new Intent(context, WallpaperCard.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }catch (Exception ex) {
                        new ClsError().add_error(context, "HomeAdapterHorizontal", "onClick", ex.getMessage(),2, true, 0);
                    }
                }
            });
        }catch (Exception ex) {
            new ClsError().add_error(context, "HomeAdapterHorizontal", "onBindViewHolder", ex.getMessage(),0, false, 3);
        }
    }

    @Override
    public int getItemCount() {
        return list_wallpaper.size();
    }
}

/*
 * A RecyclerView adapter that shows homescreen search results as image cards. Each row inflates a
 * card layout and loads the entry's image with Picasso. When the entry has no stored color
 * (colorpalette is 0), a palette is taken from the loaded image and a dark enough color is written
 * back onto that ClsHomescreen object. Tapping a card copies the entry's fields and the refresh
 * value into a Bundle and starts HomescreenCard. Exceptions in each step are passed to ClsError
 * rather than thrown out of the adapter.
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
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.homescreen.HomescreenCard;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchHomescreenAdapter extends RecyclerView.Adapter<SearchHomescreenAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so palette colors written in onBindViewHolder change the
     * objects in the caller's list and survive rebinding.
     */
    private List<ClsHomescreen> list_homescreen;
    /**
     * Not used here except to be forwarded unchanged to the detail screen under the "refresh" key.
     */
    private long refresh;
    /**
     * Used for Picasso, resource lookups, error reporting and starting the detail activity.
     */
    private Context context;

    public SearchHomescreenAdapter(List<ClsHomescreen> list_homescreen, long refresh, Context context) {
        this.list_homescreen = list_homescreen;
        this.refresh = refresh;
        this.context = context;

    }

    /**
     * An inner class rather than a static one so its error handler can reach the adapter's
     * context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardviewbesthomescreen;
        public ImageView imageview;

        public ViewHolder(View view) {
            super(view);
            try  {

                cardviewbesthomescreen = view.findViewById(R.id.cardview_homescreen);
                imageview = view.findViewById(R.id.imageview_homescreen);

            }
            catch (Exception e) {
                new ClsError().add_error(context,"SearchHomescreenAdapter", "ViewHolder", e.getMessage(), 0, false, 3);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            // Passing false for attachToRoot leaves attaching the row view to RecyclerView, which
            // adds it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_homescreen, parent, false);
            return new ViewHolder(view);
        }
        catch (Exception e) {
            new ClsError().add_error(context,"SearchHomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0, false, 3);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {

            //get homescreen at position
            final ClsHomescreen homescreen = list_homescreen.get(position);

            //bind data to imageview
            if (homescreen.colorpalette == 0) {

                // The palette is built from the same url once the image has loaded, so the color
                // is written after this bind call returns, not during it.
                Picasso.with(context).load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview, PicassoPalette.with(homescreen.url, holder.imageview).use(3).intoCallBack(new PicassoPalette.CallBack(){
                    @Override
                    public void onPaletteLoaded(Palette palette) {

                        try {

                            int color_primary = context.getResources().getColor(R.color.colorPrimary);

                            // Tries the dominant, then the vibrant, then the muted color, moving
                            // on only while the luminance is 0.5 or more. Each getter returns
                            // colorPrimary when that swatch is missing. For example, a white
                            // dominant color (luminance 1.0) is skipped, and a dark red vibrant
                            // color (about 0.05) is kept.
                            homescreen.colorpalette = palette.getDominantColor(color_primary);

                            if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {

                                homescreen.colorpalette = palette.getVibrantColor(color_primary);

                                if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {

                                    homescreen.colorpalette = palette.getMutedColor(color_primary);

                                    if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {

                                        // The last fallback is colorPrimary itself, stored
                                        // whatever its luminance, so the value is nonzero and the
                                        // palette is not computed again for this entry.
                                        homescreen.colorpalette = context.getResources().getColor(R.color.colorPrimary);

                                    }

                                }

                            }

                        }
                        catch (Exception e) {
                            new ClsError().add_error(context,"SearchHomescreenAdapter", "onPaletteLoaded", e.getMessage(), 0, false, 3);
                        }

                    }
                }));

            }
            else {

                // The color is already known, so the image is loaded without any palette work.
                Picasso.with(context).load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview);
            }

            //bind click event to cardview
            holder.cardviewbesthomescreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // homescreen is the final object captured at bind time, and its
                        // colorpalette is read at click time. A color found after binding is
                        // therefore included, while a click before the palette loads still sends
                        // 0.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homescreen.id);
                        bundle.putString("user", homescreen.user);
                        bundle.putString("url", homescreen.url);
                        bundle.putString("date", homescreen.date);
                        bundle.putString("launchername", homescreen.launchername);
                        bundle.putString("launcherurl", homescreen.launcherurl);
                        bundle.putString("widgetname", homescreen.widgetname);
                        bundle.putString("widgetprovider", homescreen.widgetprovider);
                        bundle.putString("widgeturl", homescreen.widgeturl);
                        bundle.putString("iconname", homescreen.iconname);
                        bundle.putString("iconurl", homescreen.iconurl);
                        bundle.putString("wallpaperid", homescreen.wallpaperid);
                        bundle.putString("wallpaperurl", homescreen.wallpaperurl);
                        bundle.putString("info", homescreen.info);
                        bundle.putString("launcherbackup", homescreen.launcherbackup);
                        bundle.putInt("colorpalette", homescreen.colorpalette);
                        bundle.putString("tags", homescreen.tags);
                        bundle.putString("text", homescreen.text);
                        // A long, matching the field, so the receiver must read it with getLong.
                        bundle.putLong("refresh", refresh);

                        Intent intent = new Intent(context, HomescreenCard.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                    catch (Exception e) {
                        // Unlike the other handlers, this call passes different numeric and
                        // boolean arguments to add_error.
                        new ClsError().add_error(context,"SearchHomescreenAdapter", "onClick", e.getMessage(), 2, true, 0);
                    }

                }
            });


        }
        catch (Exception e) {
            new ClsError().add_error(context,"SearchHomescreenAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }

    }

    @Override
    public int getItemCount() {
        // Read on every call, so the adapter follows the list's current size.
        return list_homescreen.size();
    }

}

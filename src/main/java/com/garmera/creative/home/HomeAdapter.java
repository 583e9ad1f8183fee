/*
 * Fills a RecyclerView with one tappable row per ClsCustomButton, showing its icon and title and
 * opening a screen when the row is tapped. onCreateViewHolder picks one of two row layouts from
 * the stored home layout setting, the ViewHolder looks up the three views, and onBindViewHolder
 * fills them and attaches a click listener. The destination is chosen by comparing the button's
 * title with localized string resources, so a title must match that text exactly. Failures in each
 * step are caught and passed to ClsError instead of being rethrown.
 */
package com.garmera.creative.home;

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
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.template.TemplateActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list itself rather than a copy; it is read by position in
     * onBindViewHolder and sized in getItemCount.
     */
    private List<ClsCustomButton> list_custombutton;
    /**
     * Used for settings, resource strings and starting activities; the constructor accepts only a
     * HomeActivity, so the activities here are started from an activity context.
     */
    private Context context;

    public HomeAdapter(List<ClsCustomButton> list_custombutton, HomeActivity context) {
        this.list_custombutton = list_custombutton;
        this.context = context;
    }

    /**
     * Non-static inner class, so its error handler can reach the adapter's context field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rvhome;
        private ImageView imageview;
        private TextView textview;

        public ViewHolder(View itemView) {
            super(itemView);

            try {
                rvhome = itemView.findViewById(R.id.rv_home);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_home);
                textview = (TextView) itemView.findViewById(R.id.textview_home);

                new ClsSettings(itemView.getContext()).get_nightmode();
            }catch (Exception ex) {
                new ClsError().add_error(context, "HomeAdapter", "ViewHolder", ex.getMessage(),0, false, 3);
            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewholder = null;

        try {
            View view = null;

            // Read on every view creation, so a changed setting only affects rows created
            // afterwards; 0 selects recycler_home and any other value selects recycler_home_two.
            int layout = new ClsSettings(context).get_homelayout();

            if(layout == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home, parent,false);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home_two, parent,false);
            }

            viewholder = new ViewHolder(view);
        }catch (Exception ex) {
            new ClsError().add_error(context, "HomeAdapter", "onCreateViewHolder", ex.getMessage(),0, false, 3);
        }

        // Stays null if inflation or the view lookup threw, after the error has been recorded.
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // Declared final so the click listener below can capture this row's button.
            final ClsCustomButton custombutton = list_custombutton.get(position);

            // icon is used as a drawable resource id, and title is both the displayed text and the
            // key for the click routing below.
            holder.imageview.setImageResource(custombutton.icon);
            holder.textview.setText(custombutton.title);

            holder.rvhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Titles are checked against the current resource strings in three
                        // independent groups; a title that matches none of them starts nothing.
                        if(custombutton.title.equals(context.getResources().getString(R.string.wallpapers))) {
                            Intent intent = new Intent(context, WallpaperActivity.class);
                            context.startActivity(intent);
                        }else if(custombutton.title.equals(context.getResources().getString(R.string.ringtones))) {
                            Intent intent = new Intent(context, RingtonesActivity.class);
                            context.startActivity(intent);
                        }

                        if(custombutton.title.equals(context.getResources().getString(R.string.homescreen))) {
                            Intent intent = new Intent(context, HomescreenActivity.class);
                            context.startActivity(intent);
                        }

                        if(custombutton.title.equals(context.getResources().getString(R.string.template))) {
                            Intent intent = new Intent(context, TemplateActivity.class);
                            context.startActivity(intent);
                        }else if(custombutton.title.equals(context.getResources().getString(R.string.imageeditor))) {
                            Intent intent = new Intent(context, ImageEditorActivity.class);
                            context.startActivity(intent);
                        }
                    }catch (Exception ex) {
                        new ClsError().add_error(context, "HomeAdapter", "onClick", ex.getMessage(),2, true, 0);
                    }
                }
            });
        }catch (Exception ex) {
            new ClsError().add_error(context, "HomeAdapter", "onBindViewHolder", ex.getMessage(),0, false, 3);
        }
    }

    @Override
    public int getItemCount() {
        return list_custombutton.size();
    }
}

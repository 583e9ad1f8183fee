/*
 * RecyclerView adapter for the home screen's grid of editor tools. Each ClsCustomButton supplies
 * the icon and title of one card, and tapping a card starts the activity whose string resource
 * matches that title. The list and the HomeActivity context come in through the constructor, and
 * every bind and click reads them. Errors in holder creation, binding and clicks are logged
 * through ClsError rather than thrown. Click errors pass the arguments 2, true, 0; the other paths
 * pass 0, false, 3.
 */
package com.garmera.creative.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.adaptive_icons.AdaptiveIconsActivity;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.editor_wallpaper_creation.EditorWallpaperCreationActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.template.TemplateActivity;

import java.util.List;

public class HomeAdapterEditor extends RecyclerView.Adapter<HomeAdapterEditor.ViewHolder> {

    /**
     * Used for resource lookups when matching titles, for starting the tool activities and for
     * error logging.
     */
    private Context context;
    private List<ClsCustomButton> list_custombutton;

    /**
     * The list is kept by reference, not copied. Later changes the caller makes to it show up on
     * the next bind and in getItemCount.
     */
    public HomeAdapterEditor(List<ClsCustomButton> listcustombutton, HomeActivity homeactivity)
    {
        list_custombutton = listcustombutton;
        context = homeactivity;
    }

    /**
     * Declared as an inner class so that its catch block can reach the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rvhome;
        private ImageView imageview;
        private CardView cardview;
        private TextView textview;

        public ViewHolder(final View itemView)
        {
            super(itemView);
            try{
                // Each cast throws if the layout id names a different view type. The catch then
                // logs the error and leaves the remaining fields null.
                rvhome = (ConstraintLayout) itemView.findViewById(R.id.rv_home);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_home);
                cardview = (CardView) itemView.findViewById(R.id.cardview);
                textview =(TextView) itemView.findViewById(R.id.textview_home);
            } catch (Exception e) {
                new ClsError().add_error(context,  "HomeAdapterEditor", "ViewHolder", e.getMessage(), 0, false, 3);
            }
        }

    }

    @Override
    public HomeAdapterEditor.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        try {
            // Inflates against the parent so its layout params apply. Passing attachToRoot false
            // leaves the attaching to RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_home, viewGroup, false);
            HomeAdapterEditor.ViewHolder holder = new HomeAdapterEditor.ViewHolder(view);
            return holder;
        } catch (Exception e) {
            new ClsError().add_error(context,  "HomeAdapterEditor", "onCreateViewHolder", e.getMessage(), 0, false, 3);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(HomeAdapterEditor.ViewHolder viewHolder, final int i){
        try {

            // i is the adapter position, which RecyclerView keeps below getItemCount.
            final ClsCustomButton custombutton = list_custombutton.get(i);

            viewHolder.imageview.setImageResource(custombutton.icon);
            viewHolder.textview.setText(custombutton.title);

            // A new listener is set on every bind, so a recycled card always opens the tool for
            // the item it now shows. The final custombutton is captured for the click.
            viewHolder.cardview.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try {

                        // Titles are compared with the localized resource strings, one after
                        // another. For example, a title equal to the text of R.string.template
                        // opens TemplateActivity. A title that matches none of the five strings
                        // does nothing when tapped.
                        if(custombutton.title.equals(context.getResources().getString(R.string.template)))
                        {
                            Intent intent = new Intent(context, TemplateActivity.class);
                            context.startActivity(intent);
                        }
                        else if(custombutton.title.equals(context.getResources().getString(R.string.imageeditor)))
                        {
                            Intent intent = new Intent(context, ImageEditorActivity.class);
                            context.startActivity(intent);
                        }
                        else if(custombutton.title.equals(context.getResources().getString(R.string.editor_ringtones)))
                        {
                            Intent intent = new Intent(context, EditorRingtonesActivity.class);
                            context.startActivity(intent);
                        }
                        else if(custombutton.title.equals(context.getResources().getString(R.string.editor_wallpaper_creation)))
                        {
                            Intent intent = new Intent(context, EditorWallpaperCreationActivity.class);
                            context.startActivity(intent);
                        }
                        else if(custombutton.title.equals(context.getResources().getString(R.string.adaptive_icons)))
                        {
                            Intent intent = new Intent(context, AdaptiveIconsActivity.class);
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        // An exception while starting an activity is logged, so the tap doesn't
                        // crash the list.
                        new ClsError().add_error(context,  "HomeAdapterEditor", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(context,  "HomeAdapterEditor", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount()
    {
        // Unlike the other methods, this one has no try block, so a null list would throw here.
        return list_custombutton.size();
    }
}

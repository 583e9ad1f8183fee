/*
 * Adapter for the three effect icons of ImageEditorGrungeTabEffect. Each row shows its icon
 * drawable and is marked selected when its position equals the tab's effect field. A tap stores
 * the position in that field, reconfigures the slider through initialize_sliderlayout, and then
 * posts notifyDataSetChanged on the tab's RecyclerView so every row rebinds and only the tapped
 * icon stays highlighted.
 */
package com.garmera.creative.image_editor_utility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class ImageEditorGrungeTabEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the list it is given and the tab itself, which it reads and writes after a tap.
     */
    ImageEditorGrungeTabEffectAdapter(ArrayList<ClsCustomButton> param_arraylist, ImageEditorActivity param_context, ImageEditorGrungeTabEffect param_imageeditorgrungetabeffect) {
        list_effect = param_arraylist;
        imageeditoractivity = param_context;
        imageeditorgrungetabeffect = param_imageeditorgrungetabeffect;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Each row reuses the shared recycler_icons layout, which must contain an ImageButton
            // with id image_button.
            View view = LayoutInflater.from(imageeditoractivity).inflate(R.layout.recycler_icons, parent, false);
            return new ViewHolderImageEditorGrungeTabEffect(view);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffectAdapter", "onCreateViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            ViewHolderImageEditorGrungeTabEffect viewholderimageeditorgrungetabeffect = (ViewHolderImageEditorGrungeTabEffect) holder;

            ClsCustomButton clscustombutton = list_effect.get(position);

            viewholderimageeditorgrungetabeffect.imagebutton.setImageDrawable(ContextCompat.getDrawable(imageeditoractivity, clscustombutton.icon));
            // Selection is derived from position, so the list order must match the EFFECT_
            // constants.
            viewholderimageeditorgrungetabeffect.imagebutton.setSelected(position == imageeditorgrungetabeffect.effect);

            viewholderimageeditorgrungetabeffect.imagebutton.setOnClickListener(view -> {
                try {

                    // position is captured at bind time; the list never changes after
                    // construction, so it stays valid for this row.
                    imageeditorgrungetabeffect.effect = position;
                    // The tapped button is highlighted at once, before the posted refresh clears
                    // the highlight on the previous icon.
                    viewholderimageeditorgrungetabeffect.imagebutton.setSelected(true);
                    imageeditorgrungetabeffect.initialize_sliderlayout();
                    // The refresh is posted to the RecyclerView rather than run inside the click,
                    // so it happens on a later pass of the main thread; a failure there is
                    // ignored.
                    imageeditorgrungetabeffect.recyclerview.post(() -> {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignored) {

                        }
                    });

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffectAdapter", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffectAdapter", "onBindViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if the list cannot be read, so an empty row is shown instead of an error.
        int count = 0;

        try {
            count = list_effect.size();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffectAdapter", "getItemCount", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        return count;
    }


    /**
     * An inner class, not static, so it can reach the activity when reporting a lookup failure.
     */
    public class ViewHolderImageEditorGrungeTabEffect extends RecyclerView.ViewHolder {
        private ImageButton imagebutton;

        public ViewHolderImageEditorGrungeTabEffect(View view) {
            super(view);

            try {
                imagebutton = (ImageButton) view.findViewById(R.id.image_button);
            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffectAdapter", "ViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }
        }
    }

    private final ImageEditorActivity imageeditoractivity;
    private final ArrayList<ClsCustomButton> list_effect;
    private final ImageEditorGrungeTabEffect imageeditorgrungetabeffect;
}

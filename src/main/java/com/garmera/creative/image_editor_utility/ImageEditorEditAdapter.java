/*
 * Shows the edit tools as a row of icon buttons in a RecyclerView and keeps one of them
 * highlighted. The selected row is not held here: it is the effect index on the ImageEditorEdit
 * passed in, compared with each row position at bind time. A click writes its position into that
 * index, asks ImageEditorEdit to rebuild its slider layout, then schedules a full rebind so the
 * old highlight is cleared. Failures in any step are reported through ClsError with the activity
 * status instead of being thrown.
 */
package com.garmera.creative.image_editor_utility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class ImageEditorEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //variable
    private final ArrayList<ClsCustomButton> list_edit;
    private final ImageEditorActivity imageeditoractivity;
    /**
     * Owner of the shared effect index and of the recyclerview whose message queue the refresh is
     * posted to.
     */
    private final ImageEditorEdit imageeditoredit;

    ImageEditorEditAdapter(ArrayList<ClsCustomButton> list, ImageEditorActivity iea, ImageEditorEdit imageeditoredit) {
        list_edit = list;
        this.imageeditoractivity = iea;
        this.imageeditoredit = imageeditoredit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView attaches the row view itself; the parent
            // is passed only so the row's layout params are resolved.
            View view = LayoutInflater.from(imageeditoractivity).inflate(R.layout.recycler_icons, parent, false);
            return new ViewHolderImageEditorEdit(view);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditAdapter", "onCreateViewHolder", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }
        // Reached only after an inflate or holder error, so RecyclerView receives null in that
        // case.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolderImageEditorEdit ivh = (ViewHolderImageEditorEdit) holder;
            ClsCustomButton ccb = list_edit.get(position);

            ivh.imagebutton.setImageDrawable(ContextCompat.getDrawable(imageeditoractivity, ccb.icon));

            // A recycled holder may still be selected from an earlier row, so the state is set on
            // every bind, to true or false.
            ivh.imagebutton.setSelected(position == imageeditoredit.effect);

            ivh.imagebutton.setOnClickListener(v -> {
                try {
                    imageeditoredit.effect = position;

                    // Highlights the tapped button at once; the previously selected one stays lit
                    // until the posted rebind below runs.
                    ivh.imagebutton.setSelected(true);

                    imageeditoredit.initialize_sliderlayout();

                    // Posting runs notifyDataSetChanged after this click returns, so every row
                    // rebinds against the new effect and click listeners holding old positions are
                    // replaced.
                    imageeditoredit.recyclerview.post(() -> {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    });
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditAdapter", "onClick", e.getMessage(), 2,
                            true, imageeditoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditAdapter", "onBindViewHolder", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int ret = 0;

        try {
            ret = list_edit.size();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditAdapter", "getItemCount", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }

        return ret;
    }

    public class ViewHolderImageEditorEdit extends RecyclerView.ViewHolder {
        private ImageButton imagebutton;

        public ViewHolderImageEditorEdit(View view) {
            super(view);

            try {
                imagebutton = view.findViewById(R.id.image_button);
            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorEditAdapter", "ViewHolder", e.getMessage(), 0,
                        true, imageeditoractivity.activitystatus);
            }
        }
    }

}

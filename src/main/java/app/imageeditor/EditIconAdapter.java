/*
 * Shows a row of icon buttons, one for each IntBox in items, and keeps the edit fragment's
 * editType in step with the tapped row. Each IntBox value is a drawable resource. A button's
 * selected look comes only from comparing its position with editorTab.editType at bind time. A tap
 * therefore writes editType, reinitialises the fragment's slider and then asks for a full rebind
 * so that the previously selected button clears. Each callback catches its own exceptions and
 * reports them through ErrorLogger instead of letting them reach RecyclerView.
 */
package app.imageeditor;

import androidx.core.content.ContextCompat;
import app.core.IntBox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class EditIconAdapter extends RecyclerView.Adapter {

    /**
     * Elements must be IntBox instances: onBindViewHolder casts each one, and a wrong type ends in
     * its logged catch.
     */
    private final ArrayList items;
    private final ImageEditorActivity activity;
    private final ImageEditorEditFragment editorTab;

    EditIconAdapter(ArrayList items, ImageEditorActivity activity, ImageEditorEditFragment editorTab) {
        this.items = items;
        this.activity = activity;
        this.editorTab = editorTab;
    }

    @Override
    public int getItemCount() {
        // A null list throws here, and the catch logs it and reports zero rows.
        try {
            return this.items.size();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorEditAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final EditViewHolder holderEdit = (EditViewHolder) holder;
            IntBox item = (IntBox) this.items.get(position);
            holderEdit.imageButton.setImageDrawable(ContextCompat.getDrawable(this.activity, item.value));
            // Exactly one row matches when editType is a valid position; for example, editType 3
            // highlights only the fourth button.
            holderEdit.imageButton.setSelected((position == this.editorTab.editType));

            holderEdit.imageButton.setOnClickListener(v -> {
                try {
                    this.editorTab.editType = position;
                    // Highlights the tapped button at once, before the rebind posted below runs.
                    holderEdit.imageButton.setSelected(true);
                    // Called only after editType already holds the new position.
                    this.editorTab.initSlider();
                    //refresh the selection state of all items
                    this.editorTab.effectList.post(() -> {
                        try {
                            // Posting defers the full refresh until the click handler has
                            // returned. Rebinding every row is what clears the old highlight:
                            // tapping row 4 while editType is 2 leaves row 2 unselected once this
                            // runs.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    });
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(this.activity, "ImageEditorEditAdapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorEditAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_icons, parent, false);
            return new EditViewHolder(view);
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorEditAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            // After logging, a null holder is returned when inflation fails.
            return null;
        }
    }

    public class EditViewHolder extends RecyclerView.ViewHolder {

        /**
         * The single button in each row carries both the icon and the selected state.
         */
        private ImageButton imageButton;

        public EditViewHolder(View view) {
            super(view);
            try {
                this.imageButton = view.findViewById(R.id.image_button);
            } catch (Exception e) {
                new app.core.ErrorLogger().logError(activity, "ImageEditorEditAdapter", "ViewHolderImageEditorEdit", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }

}

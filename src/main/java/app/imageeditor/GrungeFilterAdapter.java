/*
 * Lists grunge textures as thumbnail cards and lets the user choose one for GrungeEditorFragment.
 * A quarter-size copy of the activity's scaled bitmap is made once and shared by all rows. Each
 * bind shows that copy plain and starts a GrungePreviewLoader, which composites the row's texture
 * over a new bitmap in the background. The loader is tracked through the image view's tag so that
 * only the latest one for a row updates it. A tap on a texture other than the current one gives
 * the fragment fresh Geometry settings carrying that texture and calls addGrunge(true).
 */
package app.imageeditor;

import app.core.IntBox;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import app.settings.Geometry;

import java.util.ArrayList;

/**
 * Adapter for the grunge overlays. Each item is an IntBox whose value is passed to the preview
 * loader as the drawable resource and is also stored as the grunge settings texture.
 */
public class GrungeFilterAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private final ImageEditorActivity activity;
    private final GrungeEditorFragment editorTab;
    /**
     * Null when the activity had no scaled bitmap or scaling failed. Rows then keep their layout
     * image, and each loader reports failure with code 1.
     */
    private Bitmap previewBitmap;

    GrungeFilterAdapter(ArrayList items, ImageEditorActivity activity, GrungeEditorFragment editorTab) {
        this.items = items;
        this.activity = activity;
        this.editorTab = editorTab;
        try {
            // Integer division by 4: 1000 x 800 gives 250 x 200. A side under 4 becomes 0,
            // createScaledBitmap throws, the catch logs it and previewBitmap stays null.
            if (this.activity.scaledBitmap != null) {
                //preview bitmap is scaled down to a quarter of the image size
                this.previewBitmap = Bitmap.createScaledBitmap(this.activity.scaledBitmap, (this.activity.scaledWidth / 4), (this.activity.scaledHeight / 4), true);
            }
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrungeAdapter", "ImageEditorGrungeTabGrungeAdapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return this.items.size();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrungeAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final GrungeViewHolder holderGrunge = (GrungeViewHolder) holder;
            IntBox item = (IntBox) this.items.get(position);
            // All rows share this one bitmap. The loader draws into a new bitmap, so the shared
            // one is never altered.
            if (this.previewBitmap != null) {
                holderGrunge.imagePreview.setImageBitmap(this.previewBitmap);
            }

            //build the thumbnail in the background
            holderGrunge.imagePreview.setTag(new GrungePreviewLoader(this.activity, this.previewBitmap, holderGrunge.imagePreview, item.value));

            // The click lambda captures this row's item, so a recycled row gets a new listener on
            // each bind.
            holderGrunge.layoutFilter.setOnClickListener(v -> {
                try {
                    // Compares resource ids, so re-tapping the texture already in use does nothing
                    // and leaves the current settings untouched.
                    if (this.editorTab.grungeSettings != null) {
                        if (item.value == this.editorTab.grungeSettings.getTexture()) {
                            return;
                        }
                    }
                    // A new Geometry replaces the old object, and nothing from the previous
                    // settings object is copied across here.
                    this.editorTab.grungeSettings = new Geometry();
                    this.editorTab.grungeSettings.setTexture(item.value);
                    // Runs only after the new texture is stored on the fresh settings.
                    this.editorTab.addGrunge(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrungeAdapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrungeAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_filter, parent, false);
            return new GrungeViewHolder(view);
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrungeAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            // After logging, a null holder is returned when inflation fails.
            return null;
        }
    }

    /**
     * Uses the same layout and view ids as the filter rows.
     */
    public class GrungeViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutFilter;
        private ImageView imagePreview;

        public GrungeViewHolder(View view) {
            super(view);
            try {
                this.layoutFilter = view.findViewById(R.id.layout_filter);
                this.imagePreview = view.findViewById(R.id.imagepreview_filter);
            } catch (Exception e) {
                new app.core.ErrorLogger().logError(activity, "ImageEditorGrungeTabGrungeAdapter", "ViewHolderImageEditorGrungeTabGrunge", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}

/*
 * Lists FilterChain objects as thumbnail cards and lets the user pick one for the filters
 * fragment. The constructor makes one half-size copy of the activity's scaled bitmap, and every
 * row shares it. Binding shows that copy unfiltered right away and starts a FilterPreviewLoader,
 * which filters its own copy on a background thread and swaps it in later. The loader is stored as
 * the image view's tag, so a recycled row accepts only the result of its latest loader. Tapping a
 * card hands that chain to the fragment and calls addFilter(true), unless it is already the
 * current one.
 */
package app.imageeditor;

import app.filter.FilterChain;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private final ImageEditorActivity activity;
    private final ImageEditorFiltersFragment editorTab;
    /**
     * Null when the activity had no scaled bitmap or scaling failed. Rows then keep their layout
     * image, and each loader reports failure.
     */
    private Bitmap previewBitmap;

    FilterAdapter(ArrayList items, ImageEditorActivity activity, ImageEditorFiltersFragment editorTab) {
        this.items = items;
        this.activity = activity;
        this.editorTab = editorTab;
        try {
            // Integer division: a 1001 x 801 image yields a 500 x 400 preview. A side below 2
            // becomes 0, which createScaledBitmap rejects with an exception; the catch logs it and
            // previewBitmap stays null.
            if (this.activity.scaledBitmap != null) {
                //preview bitmap is scaled down to half the image size
                this.previewBitmap = Bitmap.createScaledBitmap(this.activity.scaledBitmap, (this.activity.scaledWidth / 2), (this.activity.scaledHeight / 2), true);
            }
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorFilterAdapter", "ImageEditorFilterAdapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return this.items.size();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorFilterAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final FilterViewHolder holderFilter = (FilterViewHolder) holder;
            // Elements must be FilterChain instances; the same object is both filtered for the
            // thumbnail and handed to the fragment on tap.
            FilterChain filter = (FilterChain) this.items.get(position);
            if (this.previewBitmap != null) {
                // Every row starts from the same unfiltered image. The filtered thumbnail replaces
                // it only when its loader finishes and still owns the tag.
                holderFilter.imagePreview.setImageBitmap(this.previewBitmap);
            }

            //build the thumbnail in the background
            holderFilter.imagePreview.setTag(new FilterPreviewLoader(this.activity, this.previewBitmap, holderFilter.imagePreview, filter));

            holderFilter.layoutFilter.setOnClickListener(v -> {
                try {
                    if (this.editorTab.filterOperation != null) {
                        // Reference comparison: tapping the same FilterChain object again does
                        // nothing, while a different object with equal settings is still applied.
                        if (filter == this.editorTab.filterOperation) {
                            return;
                        }
                    }
                    this.editorTab.filterOperation = filter;
                    // Reached only when the selection actually changed, so repeated taps on one
                    // card do not trigger addFilter again.
                    this.editorTab.addFilter(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(this.activity, "ImageEditorFilterAdapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorFilterAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_filter, parent, false);
            return new FilterViewHolder(view);
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorFilterAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            // After logging, a null holder is returned when inflation fails.
            return null;
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutFilter;
        /**
         * Receives the shared preview first and the loader's filtered bitmap later; it also holds
         * that loader as its tag.
         */
        private ImageView imagePreview;

        public FilterViewHolder(View view) {
            super(view);
            try {
                this.layoutFilter = view.findViewById(R.id.layout_filter);
                this.imagePreview = view.findViewById(R.id.imagepreview_filter);
            } catch (Exception e) {
                new app.core.ErrorLogger().logError(activity, "ImageEditorFilterAdapter", "ViewHolderImageEditorFilter", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}

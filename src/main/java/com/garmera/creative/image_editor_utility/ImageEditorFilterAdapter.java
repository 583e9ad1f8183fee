/*
 * Fills a RecyclerView with one tappable preview card per photo filter and hands the tapped filter
 * to ImageEditorFilters. The constructor makes one reduced copy of the activity's resized bitmap.
 * Each row shows that copy first, then gets an ImageEditorFilterAdapterPreview that replaces it
 * with a filtered version produced on a background thread. A tap stores the filter on
 * ImageEditorFilters and calls add_filter only when the choice changes, so repeated taps on the
 * already chosen card do no work.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;

public class ImageEditorFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Divisor for both thumbnail sides: a 1200 by 900 resize gives 600 by 450, a quarter of the
     * pixels to filter per row.
     */
    private static final int BITMAP_SCALED = 2;

    //variable
    private final ArrayList<Filter> list_filter;
    private final ImageEditorActivity imageeditoractivity;
    private final ImageEditorFilters imageeditorfilters;
    /**
     * Shared by all rows and never filtered itself; stays null when the activity has no resized
     * bitmap or scaling fails.
     */
    private Bitmap bitmapscaled;

    ImageEditorFilterAdapter(ArrayList<Filter> list, ImageEditorActivity iea, ImageEditorFilters imageeditorfilters) {
        list_filter = list;
        this.imageeditoractivity = iea;
        this.imageeditorfilters = imageeditorfilters;
        try {
            if (imageeditoractivity.bitmapresize != null) {
                // Integer division rounds down, so 801 wide becomes 400; a side of 1 becomes 0,
                // which createScaledBitmap rejects with an exception that lands in the catch
                // below.
                bitmapscaled = Bitmap.createScaledBitmap(imageeditoractivity.bitmapresize,
                        imageeditoractivity.resizewidth / BITMAP_SCALED, imageeditoractivity.resizeheight / BITMAP_SCALED, true);
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "ImageEditorFilterAdapter", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(imageeditoractivity).inflate(R.layout.recycler_filter, parent, false);
            return new ViewHolderImageEditorFilter(view);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "onCreateViewHolder", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolderImageEditorFilter ivh = (ViewHolderImageEditorFilter) holder;
            Filter filter = list_filter.get(position);

            // Shows the unfiltered thumbnail until the preview thread finishes, replacing whatever
            // a recycled holder was still showing.
            if (bitmapscaled != null) {
                ivh.imageview.setImageBitmap(bitmapscaled);
            }

            // Each bind starts its own preview thread; with a null bitmapscaled the preview ends
            // with an error report and the image is left unchanged.
            new ImageEditorFilterAdapterPreview(imageeditoractivity, bitmapscaled, ivh.imageview, filter);

            ivh.layout.setOnClickListener(v -> {
                try {
                    // Filters are compared by reference, so only a different object from the list
                    // counts as a new choice.
                    if (imageeditorfilters.filter == null || filter != imageeditorfilters.filter) {
                        imageeditorfilters.filter = filter;
                        imageeditorfilters.add_filter(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "onClick", e.getMessage(), 2,
                            true, imageeditoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "onBindViewHolder", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if the size cannot be read, which shows an empty list.
        int ret = 0;

        try {
            ret = list_filter.size();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "getItemCount", e.getMessage(), 0,
                    true, imageeditoractivity.activitystatus);
        }

        return ret;
    }

    public class ViewHolderImageEditorFilter extends RecyclerView.ViewHolder {
        private CardView layout;
        private ImageView imageview;

        public ViewHolderImageEditorFilter(View view) {
            super(view);

            try {
                layout = view.findViewById(R.id.layout_filter);
                imageview = view.findViewById(R.id.imagepreview_filter);
            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorFilterAdapter", "ViewHolder", e.getMessage(), 0,
                        true, imageeditoractivity.activitystatus);
            }
        }
    }

}

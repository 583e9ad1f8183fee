/*
 * Shows a row of filter previews for the image editor. The constructor halves the activity's
 * bitmapscaled once, and every row starts with that half-size image. Each bind then starts a
 * background task that applies the row's Filter to a private copy and swaps the result into the
 * row's ImageView. The view's tag holds the latest task, so a result for a view that has since
 * been rebound is dropped. Tapping a row stores its Filter on the activity and calls
 * inizialize_filter. Each step sends exceptions to ClsError instead of throwing them.
 */
package com.garmera.creative.image_editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public class ImageEditorFilterAdapter extends RecyclerView.Adapter<ImageEditorFilterAdapter.ViewHolder> {

    private ImageEditorActivity activity;
    private List<Filter> list_filter;

    private Bitmap bitmapscaled;
    /**
     * Divisor for both sides of the preview, with integer truncation: 1080x720 becomes 540x360,
     * and a width of 1081 also becomes 540.
     */
    private static final int SCALED = 2;

    public ImageEditorFilterAdapter(ImageEditorActivity activity, List<Filter> list_filter) {

        this.activity = activity;
        this.list_filter = list_filter;

        try {

            // Built once and shared by all rows. If this fails the field stays null, and every
            // later bind or task fails and is logged.
            bitmapscaled = Bitmap.createScaledBitmap(activity.bitmapscaled, (int) activity.bitmapscaled.getWidth() / SCALED,  (int) activity.bitmapscaled.getHeight() / SCALED, true);

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorFilterAdapter", "ImageEditorFilterAdapter", e.getMessage());
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_filter, parent, false);
            ViewHolder viewholder = new ViewHolder(view);
            return viewholder;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorFilterAdapter", "onCreateViewHolder", e.getMessage());
            // The failure is logged and null is returned in place of a holder.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {

            Filter filter = list_filter.get(position);

            // Shows the unfiltered preview at once, which also replaces a recycled view's old
            // thumbnail until the new task finishes.
            holder.imageview.setImageBitmap(bitmapscaled);

            inizialize_thumbfilter task_thumbfilter = new inizialize_thumbfilter(filter, holder.imageview);
            // The tag is set before execute so that onPostExecute can tell whether this task is
            // still the latest one for the view.
            holder.imageview.setTag(task_thumbfilter);
            task_thumbfilter.execute();

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The listener is set again on every bind, so a recycled row selects the
                        // filter it shows now, not one from an earlier position.
                        activity.filter = filter;
                        activity.inizialize_filter();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorFilterAdapter", "onClick", e.getMessage());
                    }
                }
            });

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorFilterAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    /**
     * doInBackground builds the bitmap off the UI thread, and onPostExecute applies it on the UI
     * thread. The error string carries a failure's message from one to the other.
     */
    private class inizialize_thumbfilter extends AsyncTask<Void, Integer, Void> {

        private Filter filter;
        private ImageView imageview;
        private Bitmap bitmapfilter;
        private String error;

        private inizialize_thumbfilter(Filter filter, ImageView imageview) {
            this.filter = filter;
            this.imageview = imageview;
        }

        @Override
        protected Void doInBackground(final Void ... params) {
            try {

                // Filtering a mutable copy leaves the shared bitmapscaled unchanged for other
                // rows. The return value of processFilter is ignored, so the result is read from
                // bitmapfilter.
                bitmapfilter = bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                filter.processFilter(bitmapfilter);

            } catch (Exception e) {
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            try {

                // On error the row keeps the unfiltered placeholder.
                if (error != null) {

                    new ClsError().add_error(activity, "ImageEditorFilterAdapter", "inizialize_thumbfilter", error);

                }
                else {

                    if (bitmapfilter != null && imageview.getTag() == this) {

                        imageview.setImageBitmap(bitmapfilter);
                        // The ImageView now holds the bitmap, so the task drops its own reference.
                        bitmapfilter = null;

                    }

                }

            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorFilterAdapter", "inizialize_thumbfilter", e.getMessage());
            }

        }

    }

    @Override
    public int getItemCount() {
        return list_filter.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private CardView layout;
        private ImageView imageview;

        public ViewHolder(View view){
            super(view);

            try {

                layout = view.findViewById(R.id.layout_filter);
                imageview = view.findViewById(R.id.imagepreview_filter);

            }  catch (Exception e){
                new ClsError().add_error(activity, "ImageEditorFilterAdapter", "ViewHolder", e.getMessage());
            }
        }
    }
}

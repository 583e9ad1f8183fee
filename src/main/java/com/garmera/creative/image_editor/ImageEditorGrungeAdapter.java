/*
 * Shows a row of grunge overlay previews: each ClsCustomButton's icon is a drawable resource id
 * drawn over a half-size copy of the activity's image. The constructor scales the image once. Each
 * bind shows the plain preview and starts a background task that composes base and overlay into a
 * new bitmap. As in the filter row, the view's tag holds the latest task so that stale results are
 * dropped. Tapping a row writes the icon into activity.grunge.resource and calls
 * inizialize_grunge, so activity.grunge must already exist; otherwise the click logs an exception.
 */
package com.garmera.creative.image_editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class ImageEditorGrungeAdapter extends RecyclerView.Adapter<ImageEditorGrungeAdapter.ViewHolder> {

    private ImageEditorActivity activity;
    private ClsSettings settings;
    private List<ClsCustomButton> list_custombutton;

    private Bitmap bitmapscaled;
    /**
     * Halves both sides with integer truncation, for example 720x1280 to 360x640.
     */
    private static final int SCALED = 2;

    public ImageEditorGrungeAdapter(List<ClsCustomButton> list_custombutton, ImageEditorActivity activity){

        this.list_custombutton = list_custombutton;
        this.activity = activity;
        try{
            settings = new ClsSettings(activity);
            // This one half-size bitmap serves as each row's placeholder and as the base of every
            // composed thumbnail.
            bitmapscaled = Bitmap.createScaledBitmap(activity.bitmapscaled, (int) activity.bitmapscaled.getWidth() / SCALED,  (int) activity.bitmapscaled.getHeight() / SCALED, true);

        }catch (Exception e){
            new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "ImageEditorFilterAdapter", e.getMessage());
        }
    }

    @Override
    public ImageEditorGrungeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try{
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_filter, parent, false);
            ViewHolder viewholder = new ViewHolder(view);
            return viewholder;
        }catch (Exception e){
            new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "onCreateViewHolder", e.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try{
            final ClsCustomButton custombutton = list_custombutton.get(position);

            // The plain preview stands in until the composed thumbnail arrives, and it replaces
            // whatever a recycled view showed.
            holder.imageview.setImageBitmap(bitmapscaled);

            // Only the resource id goes to the task, which decodes the drawable itself.
            inizialize_thumbgrunge task_grunge = new inizialize_thumbgrunge(custombutton.icon, holder.imageview);
            // Tagging before execute lets onPostExecute check whether the view still belongs to
            // this task.
            holder.imageview.setTag(task_grunge);
            task_grunge.execute();

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        activity.grunge.resource = custombutton.icon;

                        activity.inizialize_grunge();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "onClick", e.getMessage());
                    }
                }
            });

        }
        catch (Exception e){
            new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    private class inizialize_thumbgrunge extends AsyncTask<Void, Integer, Void> {

        /**
         * A drawable resource id, passed to BitmapFactory.decodeResource below.
         */
        private int grunge;
        private ImageView imageview;
        private Bitmap bitmapgrunge;
        private String error;

        private inizialize_thumbgrunge(int grunge, ImageView imageview) {
            this.grunge = grunge;
            this.imageview = imageview;
        }

        @Override
        protected Void doInBackground(final Void ... params) {
            try {

                // A new mutable bitmap of the preview's size. The base image is drawn first at the
                // origin, so the overlay lands on top of it.
                bitmapgrunge = Bitmap.createBitmap(bitmapscaled.getWidth(), bitmapscaled.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapgrunge);
                canvas.drawBitmap(bitmapscaled, 0f, 0f, null);

                // grunge overlay is a square of the larger side, centered on the image
                int offsetX;
                int offsetY;
                int image_width = bitmapscaled.getWidth();
                int image_height = bitmapscaled.getHeight();
                int resource_size;
                // Example for a 540x360 preview: resource_size is 540, offsetX is 0 and offsetY is
                // (360 - 540) / 2 = -90. The overlay then spans y from -90 to 450, and 90 pixels
                // are cut off at the top and at the bottom.
                if (image_width >= image_height) {
                    resource_size = image_width;
                }
                else {
                    resource_size = image_height;
                }
                // Offsets are zero or negative. Division truncates toward zero, so a difference of
                // -181 gives -90.
                offsetX = (image_width - resource_size) / 2;
                offsetY = (image_height - resource_size) / 2;
                // This local hides the field of the same name, so below this line bitmapscaled is
                // the scaled overlay. The resource is decoded and scaled again on every bind.
                Bitmap bitmapscaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(),grunge), resource_size, resource_size, true);

                // With a null Paint the overlay is drawn with default blending, so its own alpha
                // decides how much of the base shows through.
                canvas.drawBitmap(bitmapscaled, offsetX, offsetY, null);

            } catch (Exception e) {
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            try {

                // On error the row keeps the plain preview.
                if (error != null) {

                    new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "inizialize_thumbgrunge", error);

                }
                else {

                    // A recycled view holds a newer task in its tag; this result is then stale.
                    if (bitmapgrunge != null && imageview.getTag() == this) {

                        imageview.setImageBitmap(bitmapgrunge);
                        // The ImageView now owns the composed bitmap, so the task drops its
                        // reference.
                        bitmapgrunge = null;

                    }

                }

            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "inizialize_thumbgrunge", e.getMessage());
            }

        }

    }

    @Override
    public int getItemCount() {
        return list_custombutton.size();
    }

    /**
     * The holder is an inner class, so its constructor can pass the adapter's activity to
     * ClsError.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private CardView layout;
        private ImageView imageview;

        public ViewHolder(View view){
            super(view);

            try {
                layout = view.findViewById(R.id.layout_filter);
                imageview = view.findViewById(R.id.imagepreview_filter);
            } catch(Exception e){
                new ClsError().add_error(activity, "ImageEditorGrungeAdapter", "ViewHolder", e.getMessage());
            }
        }
    }
}

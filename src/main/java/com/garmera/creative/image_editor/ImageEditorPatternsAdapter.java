/*
 * Shows one preview cell per pattern drawable and applies the one the user taps. The constructor
 * makes a single half-size copy of the activity's bitmapscaled, and every cell and background task
 * shares it. On bind, a cell first shows that plain copy. An AsyncTask then draws the pattern's
 * vector drawable over a fresh bitmap off the main thread and swaps the result in on the main
 * thread. A tap stores the drawable id in activity.patterns.resource and then calls
 * activity.inizialize_patterns().
 */
package com.garmera.creative.image_editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class ImageEditorPatternsAdapter extends RecyclerView.Adapter<ImageEditorPatternsAdapter.ViewHolder> {

    private ImageEditorActivity activity;
    private List<ClsCustomButton> list_custombutton;
    private Bitmap bitmapscaled;
    private ClsSettings settings;

    /**
     * Both dimensions are divided by this using integer division. For example, 1080x1920 becomes
     * 540x960, and 1081 wide also becomes 540. A side under 2 pixels gives 0, createScaledBitmap
     * throws, the error is logged, and bitmapscaled stays null.
     */
    private final static int SCALED = 2;

    public ImageEditorPatternsAdapter(List<ClsCustomButton> list, ImageEditorActivity activity) {
        this.list_custombutton = list;
        this.activity = activity;

        try {

            settings = new ClsSettings(activity);

            bitmapscaled = Bitmap.createScaledBitmap(activity.bitmapscaled, activity.bitmapscaled.getWidth()/SCALED, activity.bitmapscaled.getHeight()/SCALED, true);

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorFilterAdapter", "ImageEditorFilterAdapter", e.getMessage());
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imageview;

        public ViewHolder(View view) {
            super(view);

            try {

                // These ids come from the recycler_filter layout inflated in onCreateViewHolder.
                layout = (RelativeLayout) view.findViewById(R.id.layout_filter);
                imageview = (ImageView) view.findViewById(R.id.imagepreview_filter);

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "ViewHolder", e.getMessage());
            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            // Inflating with the parent but attachToRoot false lets the RecyclerView attach the
            // row itself while the parent's layout params still apply.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_filter, parent, false);
            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "onCreateViewHolder", e.getMessage());
        }

        return null;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {

            final ClsCustomButton custombutton = list_custombutton.get(position);

            // The plain scaled bitmap is set first, so a reused cell never keeps the previous
            // position's thumbnail while the new task runs.
            holder.imageview.setImageBitmap(bitmapscaled);

            // A new task is started on every bind, including rebinding after scrolling.
            new inizialize_thumbvector(custombutton.icon, holder.imageview).execute();

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // The resource is assigned before inizialize_patterns is called. The
                        // chosen icon id is therefore in place when that method runs.
                        activity.patterns.resource = custombutton.icon;

                        activity.inizialize_patterns();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "onClick", e.getMessage());
                    }

                }
                public void citrus() {}
            });

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "onBindViewHolder", e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return list_custombutton.size();
    }

    /**
     * The result reaches onPostExecute through the bitmapvector and error fields rather than the
     * return value. Exactly one of them is meant to be set when the task finishes.
     */
    private class inizialize_thumbvector extends AsyncTask<Void, Integer, Void> {

        private ImageView imageview;
        private int vector;
        private String error;
        private Bitmap bitmapvector;

        private inizialize_thumbvector(int vector, ImageView imageview) {
            this.vector = vector;
            this.imageview = imageview;
        }

        @Override
        protected Void doInBackground(Void... Void) {

            try {

                bitmapvector = Bitmap.createBitmap(bitmapscaled.getWidth(), bitmapscaled.getHeight(), Bitmap.Config.ARGB_8888);
                // The cast requires the resource to be a VectorDrawable. Any other drawable type
                // throws ClassCastException, which is stored in error.
                VectorDrawable drawablevector = (VectorDrawable) activity.getResources().getDrawable(vector);
                Canvas canvas = new Canvas(bitmapvector);

                // The square side is the larger dimension, so the pattern covers the whole bitmap.
                // A 540x960 bitmap gives a side of 960.
                int widthheight = bitmapvector.getWidth() >= bitmapvector.getHeight() ? bitmapvector.getWidth() : bitmapvector.getHeight();

                drawablevector.setBounds(0, 0, widthheight, widthheight);

                // The background is drawn before the translate, so it stays at the origin and is
                // not shifted.
                canvas.drawBitmap(bitmapscaled, 0, 0, null);

                // This translate centres the square. For 540x960 it is ((540-960)/2, 0) = (-210,
                // 0), so the overflow is cropped equally from the left and right.
                canvas.translate((bitmapvector.getWidth()-widthheight)/2, (bitmapvector.getHeight()-widthheight)/2);

                drawablevector.draw(canvas);

            } catch (Exception e) {
                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                // On error the placeholder from onBindViewHolder stays in the cell.
                if (error != null) {
                    new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "inizialize_thumbvector", error);
                } else {

                    if (bitmapvector != null) {

                        imageview.setImageBitmap(bitmapvector);

                        // The field is cleared once the ImageView holds the bitmap, so the task no
                        // longer references it.
                        bitmapvector = null;

                    }

                }

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorPatternsAdapter", "inizialize_thumbvector", e.getMessage());
            }

        }

        public void citrus() {}

    }

    public void citrus() {}

}

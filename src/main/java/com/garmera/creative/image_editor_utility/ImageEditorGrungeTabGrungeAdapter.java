/*
 * Adapter that shows each grunge texture as a preview over a reduced copy of the edited image and
 * applies the tapped texture. The constructor makes one scaled bitmap that all rows share. Each
 * bind shows that bitmap and creates an ImageEditorGrungeTabGrungeAdapterPreview with it, the
 * row's image view and the texture id. A tap replaces the grunge fragment's grunge with a new
 * ClsGrunge for that texture and calls add_grunge(true), unless that texture is already the
 * current one.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsGrunge;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class ImageEditorGrungeTabGrungeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageEditorGrungeTabGrungeAdapter(ArrayList<ClsCustomButton> param_arraylist, ImageEditorActivity param_context, ImageEditorGrunge param_imageeditorgrunge) {
        list_grunge = param_arraylist;
        imageeditoractivity = param_context;
        imageeditorgrunge = param_imageeditorgrunge;

        try {
            // With no resized bitmap in the activity, bitmapscaled stays null and rows get no base
            // image from this adapter.
            if (imageeditoractivity.bitmapresize != null) {
                // Both sides use integer division by BITMAP_SCALED: a 1200 by 800 image gives a
                // 300 by 200 preview. A side under 4 pixels becomes 0, which createScaledBitmap
                // rejects with an exception that is caught here, leaving bitmapscaled null.
                bitmapscaled = Bitmap.createScaledBitmap(imageeditoractivity.bitmapresize, imageeditoractivity.resizewidth / BITMAP_SCALED, imageeditoractivity.resizeheight / BITMAP_SCALED, true);
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "ImageEditorGrungeTabGrungeAdapter", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Rows use the recycler_filter layout, which must contain a CardView layout_filter and
            // an ImageView imagepreview_filter.
            View view = LayoutInflater.from(imageeditoractivity).inflate(R.layout.recycler_filter, parent, false);
            return new ViewHolderImageEditorGrungeTabGrunge(view);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "onCreateViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            ViewHolderImageEditorGrungeTabGrunge viewholderimageeditorgrungetabgrunge = (ViewHolderImageEditorGrungeTabGrunge) holder;

            ClsCustomButton clscustombutton = list_grunge.get(position);

            // When there is no scaled bitmap the image view is not set here, so it keeps whatever
            // it showed before.
            if (bitmapscaled != null) {
                viewholderimageeditorgrungetabgrunge.imageview.setImageBitmap(bitmapscaled);
            }

            // A preview object is created on every bind, even when bitmapscaled is null, and the
            // adapter keeps no reference to it.
            new ImageEditorGrungeTabGrungeAdapterPreview(imageeditoractivity, bitmapscaled, viewholderimageeditorgrungetabgrunge.imageview, clscustombutton.icon);

            viewholderimageeditorgrungetabgrunge.layout.setOnClickListener(view -> {
                try {

                    // A new ClsGrunge is made only when no grunge exists or a different texture is
                    // tapped; tapping the current texture does nothing. Because the object is new,
                    // transparency, emboss and hue values set on the effect tab are not carried
                    // over to the new texture.
                    if (imageeditorgrunge.grunge == null || clscustombutton.icon != imageeditorgrunge.grunge.get_resource()) {
                        imageeditorgrunge.grunge = new ClsGrunge();
                        imageeditorgrunge.grunge.set_resource(clscustombutton.icon);
                        imageeditorgrunge.add_grunge(true);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "onBindViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        try {
            // Returns 0 if the list cannot be read.
            count = list_grunge.size();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "getItemCount", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        return count;
    }

    public class ViewHolderImageEditorGrungeTabGrunge extends RecyclerView.ViewHolder {
        private CardView layout;
        private ImageView imageview;

        public ViewHolderImageEditorGrungeTabGrunge(View view) {
            super(view);

            try {
                layout = (CardView) view.findViewById(R.id.layout_filter);
                imageview = (ImageView) view.findViewById(R.id.imagepreview_filter);
            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrungeAdapter", "ViewHolder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }
        }
    }

    /**
     * Divisor applied to both the width and height of the resized image to get the preview size.
     */
    private final static int BITMAP_SCALED = 4;
    private final ImageEditorActivity imageeditoractivity;
    private final ArrayList<ClsCustomButton> list_grunge;
    private final ImageEditorGrunge imageeditorgrunge;
    /**
     * Not final because it is assigned inside the constructor's try block and may stay null.
     */
    private Bitmap bitmapscaled;
}

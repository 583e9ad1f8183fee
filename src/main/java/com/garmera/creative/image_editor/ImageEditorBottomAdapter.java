/*
 * Adapter for the image editor's bottom toolbar. Each ClsCustomButton becomes a cell with an icon
 * and a title, tinted when night mode is on. A tap goes by title to one of ImageEditorActivity's
 * show_fragment methods. Every tool first checks that activity.bitmap is non-null; when it is
 * null, the tap shows a short toast with the imageeditor_errorbitmap string instead. The crop tool
 * also swaps the activity's views before opening its fragment. Errors are logged through
 * ClsError's four-argument form.
 */
package com.garmera.creative.image_editor;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class ImageEditorBottomAdapter extends RecyclerView.Adapter<ImageEditorBottomAdapter.ViewHolder>  {

    /**
     * The click handlers read and change the activity's state at tap time: bitmap, bitmapscaled,
     * cropimageview and imageview.
     */
    private ImageEditorActivity activity;
    /**
     * Kept by reference. getItemCount and each bind read whatever the list holds at that moment.
     */
    private List<ClsCustomButton> list_custombutton;

    public ImageEditorBottomAdapter(ImageEditorActivity ImageEditorActivity, List<ClsCustomButton> listcustombutton)
    {
        activity = ImageEditorActivity;
        list_custombutton = listcustombutton;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imageview;
        private TextView textviewtitle;
        private TextView textviewpro;

        /**
         * Declared as an inner class so that the catch can pass the adapter's activity to
         * ClsError.
         */
        public ViewHolder(final View itemView)
        {
            super(itemView);
            try{
                layout = itemView.findViewById(R.id.layout_bottom);
                imageview = itemView.findViewById(R.id.imageview_bottom);
                textviewtitle = itemView.findViewById(R.id.textviewtitle_bottom);
                textviewpro = itemView.findViewById(R.id.textviewpro_bottom);
            } catch (Exception e) {
                new ClsError().add_error(activity,  "ImageEditorBottomAdapter", "ViewHolder", e.getMessage());
            }
        }

    }

    @Override
    public ImageEditorBottomAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        try {
            // The activity is used as the inflater context, so the inflated cell takes the
            // activity's theme.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_image_editor_bottom, viewGroup, false);
            ImageEditorBottomAdapter.ViewHolder holder = new ImageEditorBottomAdapter.ViewHolder(view);
            return holder;
        } catch (Exception e) {
            new ClsError().add_error(activity,  "ImageEditorBottomAdapter", "onCreateViewHolder", e.getMessage());
            // On failure, the error is logged and no holder is built.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, final int i){
        try {

            // i comes from RecyclerView and stays below getItemCount, so get(i) stays within the
            // list.
            final ClsCustomButton custombutton = list_custombutton.get(i);

            viewholder.imageview.setImageResource(custombutton.icon);
            viewholder.textviewtitle.setText(custombutton.title);

            if(custombutton.pro) { viewholder.textviewpro.setVisibility(View.GONE); }
            else{ viewholder.textviewpro.setVisibility(View.GONE); }

            // A new ClsSettings is built on every bind, so the current night-mode setting is read
            // each time.
            if(new ClsSettings(activity).get_nightmode())
            {
                // SRC_ATOP keeps the icon's alpha shape and paints its visible pixels in the
                // dark-theme primary text color.
                viewholder.imageview.setColorFilter(activity.getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                viewholder.textviewtitle.setTextColor(activity.getResources().getColor(R.color.dark_text_color_primary));
            }

            // The listener is replaced on every bind and captures this position's custombutton, so
            // a recycled cell acts for the item it now shows.
            viewholder.layout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try{

                        // The branches are tried in order, and the first title that equals a
                        // localized string wins. For example, a title equal to R.string.blur's
                        // text reaches the blur branch, then the bitmap check, then
                        // show_fragmentblur.
                        if(custombutton.title.equals(activity.getResources().getString(R.string.filters)))
                        {
                            // A null bitmap turns the tap into a short toast instead of opening
                            // the tool. Every branch below repeats this same guard.
                            if(activity.bitmap != null) { activity.show_fragmentfilters(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.crop)))
                        {
                            if(activity.bitmap != null){
                                // The guard tests only bitmap, while the crop view is given
                                // bitmapscaled as it stands.
                                activity.cropimageview.setImageBitmap(activity.bitmapscaled);
                                // Shows the crop view and hides the main image view before the
                                // crop fragment opens, so only the crop view is visible while
                                // cropping.
                                activity.cropimageview.setVisibility(View.VISIBLE);
                                activity.imageview.setVisibility(View.GONE);
                                activity.show_fragmentcrop();
                            }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.asix)))
                        {
                            // asix follows the same pattern: it opens its fragment only when a
                            // bitmap is present.
                            if(activity.bitmap != null) { activity.show_fragmentasix();}
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.blur)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentblur(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.color)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentcolor(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.brightness)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentbrightness(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.contrast)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentcontrast(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.saturation)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentsaturation(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.vignette)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentvignette(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.pixelate)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentpixelate(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.grunge)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentgrunge(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.text)))
                        {
                            // The text tool is gated on the bitmap too, even though it adds text
                            // rather than filtering pixels.
                            if(activity.bitmap != null) { activity.show_fragmenttext(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.sepia)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentsepia(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.gamma)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentgamma(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.emboss)))
                        {
                            if(activity.bitmap != null) { activity.show_fragmentemboss(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }
                        else if(custombutton.title.equals(activity.getResources().getString(R.string.hue)))
                        {
                            // Hue is the last title checked. A title that matches none of the
                            // sixteen strings ends the chain without any action or toast.
                            if(activity.bitmap != null) { activity.show_fragmenthue(); }
                            else{ Toast.makeText(activity, activity.getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show(); }
                        }

                    }
                    catch (Exception e){
                        // An exception thrown while opening a tool is logged under onClick, so the
                        // toolbar stays usable.
                        new ClsError().add_error(activity,  "ImageEditorBottomAdapter", "onClick", e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // A bind failure is logged. Whatever the holder got before the failing step stays on
            // screen.
            new ClsError().add_error(activity,  "ImageEditorBottomAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount()
    {
        // The toolbar shows exactly as many cells as the list holds. An empty list shows an empty
        // bar.
        return list_custombutton.size();
    }

}

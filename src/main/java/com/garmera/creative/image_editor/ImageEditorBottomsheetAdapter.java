/*
 * Shows the image editor's tool buttons as a list inside a bottom sheet and starts the chosen tool
 * on the hosting ImageEditorActivity. onCreateViewHolder inflates one row per item,
 * onBindViewHolder fills it from a ClsCustomButton and attaches a click listener, and getItemCount
 * reports the list length. A tap compares the button's title with localized string resources to
 * pick the activity method that shows that tool's fragment. A tool opens only when the activity
 * already holds a bitmap, and the sheet is dismissed after any recognized tap. Every failure is
 * caught and logged through ClsError instead of being thrown.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class ImageEditorBottomsheetAdapter  extends RecyclerView.Adapter<ImageEditorBottomsheetAdapter.ViewHolder> {

    /**
     * Keeps the caller's list by reference, not as a copy, and builds ClsSettings once so every
     * bind reads night mode from the same object.
     */
    public ImageEditorBottomsheetAdapter(List<ClsCustomButton> list_custombutton, ImageEditorActivity activity, BottomSheetDialogFragment bottomsheet){

        this.list_custombutton = list_custombutton;
        this.activity = activity;
        this.bottomsheet = bottomsheet;
        this.settings = new ClsSettings(activity);

    }

    /**
     * Holds the four row views found once by id in the recycler_bottomsheet layout, so binding
     * does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imageview;
        private TextView textview, textviewpro;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // If a lookup throws, the error is logged and the remaining fields stay null; the
            // exception that bind then hits is caught by onBindViewHolder's own handler.
            try{

                layout = (RelativeLayout) itemView.findViewById(R.id.layout_bottomsheet);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_bottomsheet);
                textview = (TextView) itemView.findViewById(R.id.textview_bottomsheet);
                textviewpro = (TextView) itemView.findViewById(R.id.textview_pro);

            } catch (Exception e){
                new ClsError().add_error(ImageEditorBottomsheetAdapter.this.activity, "ImageEditorBottomsheetAdapter", "ViewHolder", e.getMessage());
            }
        }

    }

    /**
     * List order is the on-screen order of the buttons; each entry supplies the icon, the title
     * and the pro flag used during binding.
     */
    private List<ClsCustomButton> list_custombutton;
    /**
     * Serves both as the inflation context and as the target of the tool calls; its bitmap,
     * bitmapscaled, cropimageview and imageview fields are read and changed directly.
     */
    private ImageEditorActivity activity;
    /**
     * Dismissed after a tap whose title matches a known tool.
     */
    private BottomSheetDialogFragment bottomsheet;
    private ClsSettings settings;

    @NonNull
    @Override
    public ImageEditorBottomsheetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {

            //---create view
            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_bottomsheet, parent, false);
            return new ViewHolder(view);

        } catch (Exception e){
            new ClsError().add_error(this.activity, "ImageEditorBottomsheetAdapter", "onCreateViewHolder", e.getMessage());
        }
        // Reached only after a logged inflation failure.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageEditorBottomsheetAdapter.ViewHolder holder, int position) {
        try {

            // Declared final so the click listener below can capture the item bound at this
            // position.
            final ClsCustomButton custombutton = list_custombutton.get(position);
            holder.imageview.setImageResource(custombutton.icon);
            holder.textview.setText(custombutton.title);
            if (custombutton.pro){
                holder.textviewpro.setVisibility(View.GONE);
            } else {
                holder.textviewpro.setVisibility(View.GONE);
            }
            // With night mode on, the icon is tinted with SRC_ATOP and the title recolored to
            // dark_text_color_primary; with it off no color is set here, so the layout's own
            // colors apply.
            if (settings.get_nightmode()){
                holder.imageview.setColorFilter(activity.getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                holder.textview.setTextColor(activity.getResources().getColor(R.color.dark_text_color_primary));
            }

            // A new listener is set on every bind, replacing the one left on a recycled holder.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The chain of equals checks routes by the displayed title, and the first
                        // matching branch wins, so a title must equal one of these strings
                        // exactly. For example, a title equal to R.string.blur fails the crop and
                        // asix checks and opens the blur tool. A title that matches none does
                        // nothing and leaves the sheet open.
                        if (custombutton.title.equals(activity.getResources().getString(R.string.crop))){
                            // Crop is the only branch that prepares views itself: it loads
                            // bitmapscaled into cropimageview and swaps its visibility with
                            // imageview before showing the fragment. The guard still checks
                            // bitmap, not bitmapscaled.
                            if (activity.bitmap != null){
                                activity.cropimageview.setImageBitmap(activity.bitmapscaled);
                                activity.cropimageview.setVisibility(View.VISIBLE);
                                activity.imageview.setVisibility(View.GONE);
                                activity.show_fragmentcrop();
                            } else {
                                // With no bitmap loaded, only a short toast appears and no tool
                                // fragment is shown.
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            // Runs whether or not the tool opened, so a recognized tap always
                            // closes the sheet.
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.asix))){
                            // Each remaining branch follows the same pattern: it shows its
                            // fragment only when activity.bitmap is non-null, otherwise it shows
                            // the error toast, and then it dismisses the sheet.
                            if (activity.bitmap != null){
                                activity.show_fragmentasix();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.blur))){
                            if (activity.bitmap != null){
                                activity.show_fragmentblur();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.color))){
                            if (activity.bitmap != null){
                                activity.show_fragmentcolor();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.brightness))){
                            if (activity.bitmap != null){
                                activity.show_fragmentbrightness();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.contrast))){
                            if (activity.bitmap != null){
                                activity.show_fragmentcontrast();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.saturation))){
                            if (activity.bitmap != null){
                                activity.show_fragmentsaturation();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.vignette))){
                            if (activity.bitmap != null){
                                activity.show_fragmentvignette();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.pixelate))){
                            if (activity.bitmap != null){
                                activity.show_fragmentpixelate();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.grunge))){
                            if (activity.bitmap != null){
                                activity.show_fragmentgrunge();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.patterns))){
                            if (activity.bitmap != null){
                                activity.show_fragmentpatterns();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.text))){
                            if (activity.bitmap != null){
                                activity.show_fragmenttext();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.sepia))){
                            if (activity.bitmap != null){
                                activity.show_fragmentsepia();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.gamma))){
                            if (activity.bitmap != null){
                                activity.show_fragmentgamma();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.emboss))){
                            if (activity.bitmap != null){
                                activity.show_fragmentemboss();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.hue))){
                            if (activity.bitmap != null){
                                activity.show_fragmenthue();
                            } else {
                                Toast.makeText(activity,activity.getResources().getString(R.string.imageeditor_errorbitmap),Toast.LENGTH_SHORT).show();
                            }
                            bottomsheet.dismiss();
                        }

                    } catch (Exception e){
                        // Exceptions from the activity's fragment methods are logged here under
                        // the "onClick" method name, so the tap fails quietly.
                        new ClsError().add_error(ImageEditorBottomsheetAdapter.this.activity, "ImageEditorBottomsheetAdapter", "onClick", e.getMessage());
                    }
                }
            });

        } catch (Exception e){
            new ClsError().add_error(this.activity, "ImageEditorBottomsheetAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size from the shared list, so an empty list shows no buttons, and a null list
        // makes this call throw.
        return list_custombutton.size();
    }
}

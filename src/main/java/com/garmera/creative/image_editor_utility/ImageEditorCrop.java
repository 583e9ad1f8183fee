/*
 * Lets the user pick an aspect ratio for the host activity's crop view and apply the crop to the
 * editor's image. The chosen mode lives in crop, which a constructor sets and initialize_crop
 * changes. For each known mode, initialize_crop marks one of five ratio buttons as selected,
 * configures the activity's cropimageview and shows the undo icon for any fixed ratio.
 * onCreateView finds the views, lays them out from the stored mode and then wires the clicks, in
 * that order. Saving keeps a copy of the current bitmap as the undo image, replaces it with the
 * cropped result and asks the activity to resize; back hands control to the activity's
 * initialize_layout.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsDisplaySize;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorCrop extends Fragment {

    /**
     * Filled in onAttach and shared by every handler; it holds the bitmaps and the crop view this
     * fragment works on.
     */
    private ImageEditorActivity imageeditoractivity;

    /**
     * Mode values for crop and for the switch in initialize_crop; a value outside 0 to 4 matches
     * no case, so no button is selected and the crop view keeps its previous ratio.
     */
    private static final int CROP_CUSTOM = 0;
    private static final int CROP_DISPLAY = 1;
    private static final int CROP_916 = 2;
    private static final int CROP_34 = 3;
    private static final int CROP_SQUARE = 4;

    /**
     * Current mode; CROP_CUSTOM is the only mode that hides the undo icon.
     */
    private int crop;

    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textview;
    private Button imagebuttoncropcustom;
    private Button imagebuttoncropdisplay;
    private Button imagebuttoncrop916;
    private Button imagebuttoncrop34;
    private Button imagebuttoncropsquare;

    /**
     * The no-argument constructor lets the fragment framework re-create this fragment; it starts
     * in free-form custom mode.
     */
    public ImageEditorCrop() {
        try {
            this.crop = CROP_CUSTOM;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "ImageEditorCrop", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Takes the starting mode unchecked; it is applied to the buttons and crop view only when
     * onCreateView runs.
     */
    public ImageEditorCrop(int crop) {
        try {
            this.crop = crop;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "ImageEditorCrop", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Copies only the mode into a new fragment; the views and the activity reference are set again
     * when that copy is attached and its view is created.
     */
    @Override
    public ImageEditorCrop clone() {
        return new ImageEditorCrop(this.crop);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Throws ClassCastException unless the fragment is attached to ImageEditorActivity.
            imageeditoractivity = (ImageEditorActivity) context;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.image_editor_crop, container,false);

            // initialize_var must run first because initialize_layout and initialize_click use the
            // views it fills in.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        return null;
    }

    private void initialize_var(View view) {
        try {
            imageviewback = (ImageView) view.findViewById(R.id.image_back);
            imageviewremove = (ImageView) view.findViewById(R.id.image_remove);
            imageviewundo = (ImageView) view.findViewById(R.id.image_undo);
            imageviewsave = (ImageView) view.findViewById(R.id.image_done);
            // These ids come from the image_editor_crop layout; a missing id leaves its field
            // null, which makes the later layout or click setup throw into its own catch.
            textview = (TextView) view.findViewById(R.id.textView);
            imagebuttoncropcustom = (Button) view.findViewById(R.id.imagebuttoncropcustom_imageeditor);
            imagebuttoncropdisplay = (Button) view.findViewById(R.id.imagebuttoncropdisplay_imageeditor);
            imagebuttoncrop916 = (Button) view.findViewById(R.id.imagebuttoncrop916_imageeditor);
            imagebuttoncrop34 = (Button) view.findViewById(R.id.imagebuttoncrop34_imageeditor);
            imagebuttoncropsquare = (Button) view.findViewById(R.id.imagebuttoncropsquare_imageeditor);
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // The remove icon is hidden here and the title is set to the crop string.
            imageviewremove.setVisibility(View.GONE);
            textview.setText(getResources().getString(R.string.crop));

            initialize_imagelayout();
            // Applies the mode given to the constructor, so a fragment built with CROP_SQUARE
            // opens with the square button selected and a 1:1 box.
            initialize_crop(crop);
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            imageviewback.setOnClickListener(view -> {
                try {
                    execute_back();
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Undo here resets the ratio to free-form custom mode, which also hides the undo icon
            // again; it does not restore bitmapundo.
            imageviewundo.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_CUSTOM);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imageviewsave.setOnClickListener(view -> {
                try {
                    // The copy must be taken before bitmapimage is replaced; it is a mutable
                    // ARGB_8888 copy, and when there is no current image bitmapundo keeps whatever
                    // it held before.
                    if (imageeditoractivity.bitmapimage != null) {
                        imageeditoractivity.bitmapundo = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // The cropped area of the crop view becomes the new working image, then the
                    // activity's resize step runs on it.
                    imageeditoractivity.bitmapimage = imageeditoractivity.cropimageview.getCroppedImage();
                    imageeditoractivity.initialize_bitmapresize();
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Each ratio button only switches the mode; the crop itself is applied only by the
            // save icon.
            imagebuttoncropcustom.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_CUSTOM);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncropdisplay.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_DISPLAY);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncrop916.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_916);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncrop34.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_34);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncropsquare.setOnClickListener(view -> {
                try {
                    initialize_crop(CROP_SQUARE);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Undo is visible only while a fixed-ratio mode is active, for example after choosing 3:4, and
     * hidden in custom mode.
     */
    private void initialize_imagelayout() {
        try {
            if (crop != CROP_CUSTOM) {
                imageviewundo.setVisibility(View.VISIBLE);
            }
            else {
                imageviewundo.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "initialize_imagelayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Public, so code outside the fragment can run the same back step as the back icon; it passes
     * false and null to the activity's initialize_layout and changes nothing in this fragment.
     */
    public void execute_back() {
        try {
            imageeditoractivity.initialize_layout(false, null);
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "execute_back", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_crop(int crop) {
        try {
            // The field is stored first because initialize_imagelayout, called at the end, reads
            // it to set the undo icon.
            this.crop = crop;

            switch (crop) {

                case CROP_CUSTOM:
                    imagebuttoncropcustom.setSelected(true);
                    imagebuttoncropdisplay.setSelected(false);
                    imagebuttoncrop916.setSelected(false);
                    imagebuttoncrop34.setSelected(false);
                    imagebuttoncropsquare.setSelected(false);
                    // Custom mode turns the fixed ratio off, so the crop box can be dragged to any
                    // shape.
                    imageeditoractivity.cropimageview.setFixedAspectRatio(false);
                    break;

                case CROP_DISPLAY:
                    imagebuttoncropcustom.setSelected(false);
                    imagebuttoncropdisplay.setSelected(true);
                    imagebuttoncrop916.setSelected(false);
                    imagebuttoncrop34.setSelected(false);
                    imagebuttoncropsquare.setSelected(false);
                    // The ratio follows the screen: a 1080 by 2400 display gives a width to height
                    // ratio of 1080:2400, which is 9:20.
                    ClsDisplaySize displaysize = new ClsDisplaySize(imageeditoractivity);
                    imageeditoractivity.cropimageview.setAspectRatio(displaysize.get_width(), displaysize.get_height());
                    break;

                case CROP_916:
                    imagebuttoncropcustom.setSelected(false);
                    imagebuttoncropdisplay.setSelected(false);
                    imagebuttoncrop916.setSelected(true);
                    imagebuttoncrop34.setSelected(false);
                    imagebuttoncropsquare.setSelected(false);
                    // Width 9 to height 16, so a 900-pixel-wide box is 1600 pixels tall.
                    imageeditoractivity.cropimageview.setAspectRatio(9, 16);
                    break;

                case CROP_34:
                    imagebuttoncropcustom.setSelected(false);
                    imagebuttoncropdisplay.setSelected(false);
                    imagebuttoncrop916.setSelected(false);
                    imagebuttoncrop34.setSelected(true);
                    imagebuttoncropsquare.setSelected(false);
                    // Width 3 to height 4, for example 600 by 800.
                    imageeditoractivity.cropimageview.setAspectRatio(3, 4);
                    break;

                case CROP_SQUARE:
                    imagebuttoncropcustom.setSelected(false);
                    imagebuttoncropdisplay.setSelected(false);
                    imagebuttoncrop916.setSelected(false);
                    imagebuttoncrop34.setSelected(false);
                    imagebuttoncropsquare.setSelected(true);
                    // Square: width equals height.
                    imageeditoractivity.cropimageview.setAspectRatio(1, 1);
                    break;

            }

            // Runs after the switch so the undo icon matches the new mode.
            initialize_imagelayout();
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorCrop", "initialize_crop", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }
}

/*
 * Lets the user edit the background of the frame held by the host FrameActivity. The user can
 * choose a solid or gradient color through a shared color picker bottom sheet, pick an image from
 * the gallery, or set a blur level that is shown only while an image is enabled. Every change is
 * written directly into frameactivity.frame and followed by frameactivity.initialize_frame(1) so
 * the host re-renders. A clone of the frame, taken when the views are first built, is kept in
 * frameback; undo and back restore from it, while save and remove return to the host's bottom
 * fragment and keep the current frame.
 */
package com.garmera.creative.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFrame;
import com.garmera.creative.cls.ClsPermissionUtility;
import com.garmera.creative.utility.ColorPickerBottomsheet;
import com.garmera.creative.utility.slider.Slider;

/**
 * Fragment for the background step of the frame editor; its views must be inflated through
 * onCreateView before any listener or refresh helper runs, since those helpers dereference the
 * view fields directly.
 */
public class FrameBackground extends Fragment {

        /**
         * Host activity, set in onAttach by casting the context; it owns the frame being edited,
         * the shared colorpicker state and the bottom-fragment navigation.
         */
        private FrameActivity frameactivity;

        /**
         * True once the user has changed something since opening or since the last undo;
         * initialize_imagelayout shows the undo and save buttons only while it is true.
         */
        private boolean edit;
        /**
         * Baseline frame used by undo and back; it is filled in initialize_var only when still
         * null, so a value passed through the constructor is kept.
         */
        private ClsFrame frameback;
        /**
         * Color picker sheet currently tied to this fragment, replaced each time open_colorpicker
         * runs.
         */
        private ColorPickerBottomsheet colorpickerbottomsheet;

        //VIEW
        private ImageView imageviewback;
        private ImageView imageviewremove;
        private ImageView imageviewundo;
        private ImageView imageviewsave;
        private TextView textviewtitle;

        private RelativeLayout relativelayoutcolorstart;
        private CardView cardviewcolorstart;
        private TextView textviewcolorstart;
        private RelativeLayout relativelayoutcolorend;
        private CardView cardviewcolorend;
        private TextView textviewcolorend;
        private ConstraintLayout layoutWallpaper;
        private LinearLayout linearlayoutbackgroundblur;
        private Slider sliderbackgroundblur;

        /**
         * Registered as a field initializer so registration happens while the fragment is being
         * created, as AndroidX requires before the fragment reaches the started state; the
         * callback runs when the image picker returns.
         */
        private final ActivityResultLauncher<Intent> arl_imagepicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    // A cancelled pick or one with no returned Uri leaves the frame and the edit
                    // flag untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        if (frameactivity.frame != null && data != null && data.getData() != null) {
                            edit = true;

                            // The returned content Uri becomes the background image, then the
                            // remove/undo/save buttons and the blur section are refreshed, because
                            // an image is what makes the blur slider appear.
                            frameactivity.frame.set_backgroundimage(data.getData());
                            initialize_imagelayout();
                            initialize_backgroundblurlayout();

                            frameactivity.initialize_frame(1);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameBackground", "onActivityResult", e.getMessage(), 0, true, frameactivity.activitystatus);
                }
            }
        });

        /**
         * No-argument constructor, which the framework uses when it re-creates the fragment; it
         * starts unedited, with no baseline and no sheet.
         */
        public FrameBackground() {
            try {
                this.edit = false;
                this.frameback = null;
                this.colorpickerbottomsheet = null;
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "FrameBackground", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        /**
         * Carries over edit state, baseline frame and open color sheet, so a new instance
         * continues the same editing session; clone() uses it.
         */
        public FrameBackground(boolean edit, ClsFrame frameback, ColorPickerBottomsheet colorpickerbottomsheet) {
            try {
                this.edit = edit;
                this.frameback = frameback;
                this.colorpickerbottomsheet = colorpickerbottomsheet;
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "FrameBackground", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        @Override
        public FrameBackground clone() {
            // The new instance shares the same frameback and colorpickerbottomsheet references
            // rather than creating new ones.
            return new FrameBackground(this.edit, this.frameback, this.colorpickerbottomsheet);
        }

        @Override
        public void onAttach(@NonNull Context context) {

            try {
                // A host that is not a FrameActivity throws ClassCastException here, which is
                // caught and reported, leaving frameactivity null.
                this.frameactivity = (FrameActivity) context;
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
            }

            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            try {
                // Order matters: initialize_var binds the views and seeds frameback,
                // initialize_layout fills them from the current frame, and initialize_click wires
                // listeners last. On any exception the method returns null instead of a view.
                View view = inflater.inflate(R.layout.frame_background, container, false);
                //VAR AFTER VIEW INFLATE
                initialize_var(view);
                initialize_layout();
                initialize_click();

                return view;
            } catch(Exception e){
                new ClsError().add_error(frameactivity, "FrameBackground", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            }

            return null;
        }

        private void initialize_var(View view) {

            try {
                //VIEW
                imageviewback = (ImageView) view.findViewById(R.id.image_back);
                imageviewremove = (ImageView) view.findViewById(R.id.image_remove);
                imageviewundo = (ImageView) view.findViewById(R.id.image_undo);
                imageviewsave = (ImageView) view.findViewById(R.id.image_done);
                textviewtitle = (TextView) view.findViewById(R.id.textView);
                relativelayoutcolorstart = (RelativeLayout) view.findViewById(R.id.relativelayout_colorstart);
                cardviewcolorstart = (CardView) view.findViewById(R.id.cardview_colorstart);
                textviewcolorstart = (TextView) view.findViewById(R.id.textview_colorstart);
                relativelayoutcolorend = (RelativeLayout) view.findViewById(R.id.relativelayout_colorend);
                cardviewcolorend = (CardView) view.findViewById(R.id.cardview_colorend);
                textviewcolorend = (TextView) view.findViewById(R.id.textview_colorend);
                layoutWallpaper = (ConstraintLayout) view.findViewById(R.id.layout_wallpaper_background);
                linearlayoutbackgroundblur = (LinearLayout) view.findViewById(R.id.linearlayout_blur);
                sliderbackgroundblur = (Slider) view.findViewById(R.id.slider_blur);

                // Seeds the undo/back baseline from the host's current frame only on first
                // creation; if frameback came in through the constructor, the older baseline
                // survives so undo still goes back to the state from when editing began.
                if (frameback == null && frameactivity.frame != null) {
                    frameback = frameactivity.frame.clone(frameactivity);
                }

            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
            }

        }

        private void initialize_layout() {
            try {
                textviewtitle.setText(getResources().getString(R.string.background));

                // initialize_backgroundlayout sets the slider's range before
                // initialize_backgroundblurlayout sets its value, so the stored blur is applied
                // within the frame's own min/step/max.
                initialize_imagelayout();
                initialize_backgroundlayout();
                initialize_backgroundblurlayout();
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        private void initialize_click() {
            try {
                // Re-attaches the save listener to a sheet passed in through the constructor, so a
                // picker already on screen still reports to this instance.
                set_onsavelistenercolorpickerbottomsheet();

                imageviewback.setOnClickListener(v -> {
                    try {
                        execute_back();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                // Remove clears the image and resets blur to the frame's minimum, then leaves this
                // fragment at once, without touching edit or frameback.
                imageviewremove.setOnClickListener(v -> {
                    try {
                        if (frameactivity.frame != null) {
                            frameactivity.frame.set_backgroundimage(null);
                            frameactivity.frame.set_backgroundblur(frameactivity.frame.get_backgroundblurmin());
                        }

                        frameactivity.show_fragmentbottom();
                        frameactivity.initialize_frame(1);
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                // Undo stays in this fragment: it clears edit, restores the frame from the
                // baseline clone and refreshes every section so buttons, swatches and slider match
                // the restored frame.
                imageviewundo.setOnClickListener(v -> {
                    try {
                        edit = false;
                        if (frameback != null) {
                            frameactivity.frame = frameback.clone(frameactivity);
                        }
                        initialize_imagelayout();
                        initialize_backgroundlayout();
                        initialize_backgroundblurlayout();

                        frameactivity.initialize_frame(1);
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                // Save only navigates away. The edits are already in frameactivity.frame, so
                // returning without restoring frameback is what keeps them.
                imageviewsave.setOnClickListener(v -> {
                    try {
                        frameactivity.show_fragmentbottom();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                // All four color targets, start and end alike, open the same picker; the sheet
                // edits gradient, start and end together.
                relativelayoutcolorstart.setOnClickListener(v -> {
                    try {
                        open_colorpicker();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                cardviewcolorstart.setOnClickListener(v -> {
                    try {
                        open_colorpicker();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                relativelayoutcolorend.setOnClickListener(v -> {
                    try {
                        open_colorpicker();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                cardviewcolorend.setOnClickListener(v -> {
                    try {
                        open_colorpicker();
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                layoutWallpaper.setOnClickListener(v -> {
                    try {
                        // When read permission is missing, a toast is shown only while the
                        // activity is running and permission is requested; the picker is not
                        // launched, so the user must tap again after granting.
                        if (ClsPermissionUtility.check_readimages(frameactivity)) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            arl_imagepicker.launch(intent);
                        } else {
                            if (ClsActivityStatus.is_running(frameactivity.activitystatus)) {
                                Toast.makeText(frameactivity, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                            }
                            ClsPermissionUtility.request_readimages(frameactivity);
                        }
                    } catch (Exception e){
                        new ClsError().add_error(frameactivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });

                sliderbackgroundblur.setLabelFormatter(value -> {

                    // The label is the integer part of the value, so 3.7 shows "3"; any value
                    // below 1, such as 0 or 0.5, shows the disabled text instead.
                    String newvalue = String.valueOf((int) value);

                    if (value < 1) {
                        try {
                            newvalue = getResources().getString(R.string.disabled);
                        } catch (Exception e) {
                            new ClsError().add_error(frameactivity, "FrameBackground", "getFormattedValue", e.getMessage(), 0, true, frameactivity.activitystatus);
                        }
                    }

                    return newvalue;
                });

                sliderbackgroundblur.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(@NonNull Slider slider) {

                    }

                    // Blur is committed only when the finger lifts, not during the drag, so the
                    // frame re-renders once per gesture.
                    @Override
                    public void onStopTrackingTouch(@NonNull Slider slider) {
                        try {
                            if (frameactivity.frame != null) {
                                // The value is truncated to an int and compared with the stored
                                // blur; releasing at 5.0 when 5 is stored changes nothing and
                                // leaves edit as it was.
                                int value = (int) slider.getValue();

                                int previous = frameactivity.frame.get_backgroundblur();

                                if (previous != value) {
                                    edit = true;

                                    frameactivity.frame.set_backgroundblur(value);
                                    // Only the button row needs refreshing here; the slider
                                    // already shows the new value and the blur section stays
                                    // visible.
                                    initialize_imagelayout();

                                    frameactivity.initialize_frame(1);
                                }
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(frameactivity, "FrameBackground", "onStopTrackingTouch", e.getMessage(), 2, true, frameactivity.activitystatus);
                        }
                    }
                });
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        /**
         * The remove button is hidden only when a frame exists and has no image; with no frame at
         * all it stays visible.
         */
        private void initialize_imagelayout() {
            try {
                if (frameactivity.frame != null && frameactivity.frame.get_backgroundimage() == null) {
                    imageviewremove.setVisibility(View.GONE);
                } else {
                    imageviewremove.setVisibility(View.VISIBLE);
                }

                if (edit) {
                    imageviewundo.setVisibility(View.VISIBLE);
                    imageviewsave.setVisibility(View.VISIBLE);
                } else {
                    imageviewundo.setVisibility(View.GONE);
                    imageviewsave.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_imagelayout", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        /**
         * Draws the start and end swatches from the frame's gradient and colors through the shared
         * colorpicker, and sets the blur slider's range and step from the frame. Nothing happens
         * if either colorpicker or frame is null.
         */
        private void initialize_backgroundlayout() {
            try {
                if (frameactivity.colorpicker != null && frameactivity.frame != null) {
                    // Only the end color's container is passed along with both swatches, unlike
                    // the start color, whose container is not given to the colorpicker.
                    frameactivity.colorpicker.initialize_colorlayout(
                            frameactivity.frame.get_backgroundgradient(),
                            frameactivity.frame.get_backgroundcolorstart(),
                            frameactivity.frame.get_backgroundcolorend(),
                            cardviewcolorstart, textviewcolorstart,
                            relativelayoutcolorend, cardviewcolorend, textviewcolorend);

                    sliderbackgroundblur.drawProgressFromCenter(false);
                    sliderbackgroundblur.setValueFrom(frameactivity.frame.get_backgroundblurmin());
                    sliderbackgroundblur.setStepSize(frameactivity.frame.get_backgroundblurstep());
                    sliderbackgroundblur.setValueTo(frameactivity.frame.get_backgroundblurmax());
                }
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_backgroundlayout", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        /**
         * The blur section is shown only when the frame reports an enabled background image;
         * otherwise it is hidden and the slider value is left as it was.
         */
        private void initialize_backgroundblurlayout() {
            try {
                if (frameactivity.frame != null && frameactivity.frame.backgroundimage_enabled()) {
                    linearlayoutbackgroundblur.setVisibility(View.VISIBLE);

                    sliderbackgroundblur.setValue(frameactivity.frame.get_backgroundblur());
                } else {
                    linearlayoutbackgroundblur.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "initialize_backgroundblurlayout", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }

        /**
         * Discards the session's edits by restoring the baseline clone, then returns to the host's
         * bottom fragment and re-renders. If no baseline exists, the current frame is kept as is.
         */
        public void execute_back() {
            try {
                if (frameback != null) {
                    frameactivity.frame = frameback.clone(frameactivity);
                }

                frameactivity.show_fragmentbottom();
                frameactivity.initialize_frame(1);
            } catch (Exception e){
                new ClsError().add_error(frameactivity, "FrameBackground", "execute_back", e.getMessage(), 2, true, frameactivity.activitystatus);
            }
        }

        /**
         * Loads the shared colorpicker state with the frame's current background before showing
         * the sheet: reset first, then alpha slider off, gradient layout on, and gradient, start
         * and end copied from the frame.
         */
        private void open_colorpicker() {
            try {
                if (frameactivity.colorpicker != null && frameactivity.frame != null) {
                    frameactivity.colorpicker.reset();
                    frameactivity.colorpicker.set_alphaslider(false);
                    frameactivity.colorpicker.set_gradientlayout(true);
                    frameactivity.colorpicker.set_gradient(frameactivity.frame.get_backgroundgradient());
                    frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_backgroundcolorstart());
                    frameactivity.colorpicker.set_colorend(frameactivity.frame.get_backgroundcolorend());

                    // Any earlier sheet is dismissed so that only one picker for this fragment is
                    // on screen and only the newest one holds the save listener.
                    if (colorpickerbottomsheet != null) {
                        colorpickerbottomsheet.dismiss();
                    }

                    colorpickerbottomsheet = new ColorPickerBottomsheet();
                    // The listener must be attached to the new sheet before show, otherwise its
                    // save would not reach this fragment.
                    set_onsavelistenercolorpickerbottomsheet();

                    colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
                }
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "open_colorpicker", e.getMessage(), 2, true, frameactivity.activitystatus);
            }
        }

        private void set_onsavelistenercolorpickerbottomsheet() {
            try {
                if (colorpickerbottomsheet != null) {
                    colorpickerbottomsheet.setOnSaveListener(() -> {
                        try {
                            if (frameactivity.colorpicker != null) {
                                // get_saved tells a confirmed choice from a dismissal; only a
                                // confirmed choice is applied, but reset further down runs in both
                                // cases.
                                if (frameactivity.colorpicker.get_saved()) {
                                    if (frameactivity.frame != null) {
                                        int gradient = frameactivity.colorpicker.get_gradient();
                                        int color_start = frameactivity.colorpicker.get_colorstart();
                                        int color_end = frameactivity.colorpicker.get_colorend();

                                        // The choice is applied when anything differs or when an
                                        // image is set. For example, with an image set and
                                        // identical colors chosen, the color still replaces the
                                        // image; with no image and identical colors, nothing
                                        // changes.
                                        if (frameactivity.frame.backgroundimage_enabled() || frameactivity.frame.get_backgroundgradient() != gradient || frameactivity.frame.get_backgroundcolorstart() != color_start || frameactivity.frame.get_backgroundcolorend() != color_end) {
                                            edit = true;
                                            frameactivity.frame.set_backgroundgradient(gradient);
                                            frameactivity.frame.set_backgroundcolorstart(color_start);
                                            frameactivity.frame.set_backgroundcolorend(color_end);
                                            // A color background replaces the image, so the image
                                            // is cleared and blur returns to the minimum, and all
                                            // three sections are refreshed, which hides the blur
                                            // section.
                                            frameactivity.frame.set_backgroundimage(null);
                                            frameactivity.frame.set_backgroundblur(frameactivity.frame.get_backgroundblurmin());
                                            initialize_imagelayout();
                                            initialize_backgroundlayout();
                                            initialize_backgroundblurlayout();

                                            frameactivity.initialize_frame(1);
                                        }
                                    }
                                }

                                // Clears the shared picker state after every save callback,
                                // whether or not the choice was applied, so the next open starts
                                // from the frame's values.
                                frameactivity.colorpicker.reset();
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(frameactivity, "FrameBackground", "onSave", e.getMessage(), 2, true, frameactivity.activitystatus);
                        }
                    });
                }
            } catch (Exception e) {
                new ClsError().add_error(frameactivity, "FrameBackground", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameactivity.activitystatus);
            }
        }


}

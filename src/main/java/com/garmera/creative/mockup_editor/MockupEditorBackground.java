/*
 * Fragment that edits the mockup background held by the hosting MockupEditorActivity: the user
 * picks a solid or gradient colour through a shared colour picker, picks an image from the device,
 * removes that image, or sets a blur level for it. Each change is written straight into the
 * activity's live mockupeditor and followed by initialize_mockup(false) to redraw.
 * mockupeditorback keeps a clone taken when the view is first built, so undo and back can restore
 * it. The edit flag tracks applied changes and drives the undo and save buttons. The activity is
 * captured in onAttach and must be set before onCreateView runs, since every later step reads it.
 */
package com.garmera.creative.mockup_editor;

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
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPermissionUtility;
import com.garmera.creative.cls.mockup.ClsMockupEditor;
import com.garmera.creative.utility.ColorPickerBottomsheet;
import com.garmera.creative.utility.slider.Slider;

public class MockupEditorBackground extends Fragment {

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
     * Hosting activity, set in onAttach. It owns the live mockupeditor and the shared colorpicker
     * that the methods here read and write.
     */
    private MockupEditorActivity mockupeditoractivity;

    /**
     * True once a colour, image or blur change has been applied since the last undo.
     * initialize_imagelayout uses it to show or hide the undo and save buttons.
     */
    private boolean edit;
    /**
     * Snapshot of the mockup before editing started. Undo and back replace the live editor with a
     * clone of it, so the snapshot itself is never handed out and can be restored more than once.
     */
    private ClsMockupEditor mockupeditorback;
    /**
     * Colour picker sheet that is currently open, if any. open_colorpicker dismisses and replaces
     * it, and initialize_click reattaches its save listener when one was passed in.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * Starts with no snapshot, so initialize_var takes one from the activity's current mockup when
     * the view is built.
     */
    public MockupEditorBackground() {
        try {

            edit = false;
            mockupeditorback = null;
            colorpickerbottomsheet = null;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "MockupEditorBackground", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Carries the edit state, the snapshot and the open picker sheet into a new instance, as clone
     * does. A fragment built this way keeps its existing restore point instead of taking a fresh
     * one.
     */
    public MockupEditorBackground(boolean edit, ClsMockupEditor mockupeditorback, ColorPickerBottomsheet colorpickerbottomsheet) {
        try {

            this.edit = edit;
            this.mockupeditorback = mockupeditorback;
            this.colorpickerbottomsheet = colorpickerbottomsheet;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "MockupEditorBackground", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Returns a new fragment that shares the same snapshot and sheet references. View fields and
     * the attached activity are not copied; they are set again by onAttach and onCreateView.
     */
    @Override
    public MockupEditorBackground clone() {
        return new MockupEditorBackground(edit, mockupeditorback, colorpickerbottomsheet);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {

            // The cast requires the host to be a MockupEditorActivity.
            mockupeditoractivity = (MockupEditorActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onAttach", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        try {

            View view = inflater.inflate(R.layout.frame_background, container, false);

            // Views and the snapshot are set first because both the layout and the click setup
            // read them.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onCreateView", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
            // A null view is returned when setup fails, after the error is logged.
            return null;
        }
    }

    private void initialize_var(View view) {
        try {

            imageviewback = view.findViewById(R.id.image_back);
            imageviewremove = view.findViewById(R.id.image_remove);
            imageviewundo = view.findViewById(R.id.image_undo);
            imageviewsave = view.findViewById(R.id.image_done);
            textviewtitle = view.findViewById(R.id.textView);

            relativelayoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            relativelayoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            textviewcolorend = view.findViewById(R.id.textview_colorend);
            layoutWallpaper = view.findViewById(R.id.layout_wallpaper_background);

            linearlayoutbackgroundblur = view.findViewById(R.id.linearlayout_blur);
            sliderbackgroundblur = view.findViewById(R.id.slider_blur);

            // The snapshot is taken only once per instance, and only when the activity already has
            // a mockup. A snapshot passed through the constructor is kept as it is.
            if (mockupeditorback == null) {
                if (mockupeditoractivity.mockupeditor != null) {
                    // Stores a clone rather than the live object, so later edits to the activity's
                    // mockup do not alter the restore point.
                    mockupeditorback = mockupeditoractivity.mockupeditor.clone(mockupeditoractivity);
                }
            }


        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_var", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {

            textviewtitle.setText(getResources().getString(R.string.background));

            // initialize_backgroundlayout runs before initialize_backgroundblurlayout, so the
            // slider's range and step are set before its value is.
            initialize_imagelayout();
            initialize_backgroundlayout();
            initialize_backgroundblurlayout();

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_layout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            // Lets a sheet handed over through the constructor report its saves to this instance.
            // When no sheet is open, this call does nothing.
            set_onsavelistenercolorpickerbottomsheet();

            imageviewback.setOnClickListener(view -> {
                try {

                    execute_back();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // Removing the image takes effect at once and leaves the editor: the image is cleared
            // and blur goes back to its minimum. The snapshot is not restored here, so the removal
            // is kept.
            imageviewremove.setOnClickListener(view -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null) {
                        mockupeditoractivity.mockupeditor.set_backgroundimage(null);
                        mockupeditoractivity.mockupeditor.set_backgroundblur(mockupeditoractivity.mockupeditor.get_backgroundblurmin());
                    }

                    mockupeditoractivity.show_fragmentbottom();

                    mockupeditoractivity.initialize_mockup(false);

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // Undo clears edit and restores a fresh clone of the snapshot. It then refreshes all
            // three sections so the buttons, swatches and blur slider match the restored mockup
            // while the fragment stays open.
            imageviewundo.setOnClickListener(view -> {
                try {

                    edit = false;

                    if (mockupeditorback != null) {
                        mockupeditoractivity.mockupeditor = mockupeditorback.clone(mockupeditoractivity);
                    }

                    initialize_imagelayout();
                    initialize_backgroundlayout();
                    initialize_backgroundblurlayout();

                    mockupeditoractivity.initialize_mockup(false);

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }

            });

            // Save keeps the live mockup as edited and only returns to the bottom menu.
            imageviewsave.setOnClickListener(view -> {
                try {

                    mockupeditoractivity.show_fragmentbottom();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // All four colour swatch views open the same picker, which edits the gradient and both
            // colours together.
            relativelayoutcolorstart.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            cardviewcolorstart.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            relativelayoutcolorend.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            cardviewcolorend.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // With read permission, the system content picker opens for any image type and its
            // result arrives in arl_imagepicker. Without permission, a toast is shown (only while
            // the activity is running) and permission is requested. The user then has to tap again
            // after granting it.
            layoutWallpaper.setOnClickListener(view -> {
                try {

                    if (ClsPermissionUtility.check_readimages(mockupeditoractivity)) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        arl_imagepicker.launch(intent);
                    } else {
                        if (ClsActivityStatus.is_running(mockupeditoractivity.activitystatus)) {
                            Toast.makeText(mockupeditoractivity, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }
                        ClsPermissionUtility.request_readimages(mockupeditoractivity);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // The label shows the integer part of the value, or the disabled string below 1. For
            // example, 0.5 shows that string and 3.7 shows 3.
            sliderbackgroundblur.setLabelFormatter(value -> {
                String formavalue = String.valueOf((int) value);

                if (value < 1f) {
                    try {

                        formavalue = getResources().getString(R.string.disabled);

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "getFormattedValue", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
                    }
                }

                return formavalue;
            });

            sliderbackgroundblur.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    try {

                        if (mockupeditoractivity.mockupeditor != null) {
                            int backgroundblur = (int) slider.getValue();
                            if (mockupeditoractivity.mockupeditor.get_backgroundblur() != backgroundblur) {
                                edit = true;
                                mockupeditoractivity.mockupeditor.set_backgroundblur(backgroundblur);
                                initialize_imagelayout();
                                mockupeditoractivity.initialize_mockup(false);
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onStopTrackingTouch", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_click", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Sets button visibility from the current mockup and the edit flag.
     */
    private void initialize_imagelayout() {
        try {

            if (mockupeditoractivity.mockupeditor != null) {
                // The remove button is shown only when a background image is set. When there is no
                // mockup at all, it stays visible.
                if (mockupeditoractivity.mockupeditor.get_backgroundimage() == null) {
                    imageviewremove.setVisibility(View.GONE);
                } else {
                    imageviewremove.setVisibility(View.VISIBLE);
                }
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
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_imagelayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Fills the colour swatches from the mockup's gradient, start colour and end colour through
     * the shared colorpicker. It also sets the blur slider's range from the mockup's minimum, step
     * and maximum. Nothing changes when either the picker or the mockup is missing.
     */
    private void initialize_backgroundlayout() {
        try {

            if (mockupeditoractivity.colorpicker != null) {
                if (mockupeditoractivity.mockupeditor != null) {
                    mockupeditoractivity.colorpicker.initialize_colorlayout(mockupeditoractivity.mockupeditor.get_backgroundgradient(), mockupeditoractivity.mockupeditor.get_backgroundcolorstart(), mockupeditoractivity.mockupeditor.get_backgroundcolorend(), cardviewcolorstart, textviewcolorstart, relativelayoutcolorend, cardviewcolorend, textviewcolorend);

                    sliderbackgroundblur.drawProgressFromCenter(false);
                    sliderbackgroundblur.setValueFrom(mockupeditoractivity.mockupeditor.get_backgroundblurmin());
                    sliderbackgroundblur.setStepSize(mockupeditoractivity.mockupeditor.get_backgroundblurstep());
                    sliderbackgroundblur.setValueTo(mockupeditoractivity.mockupeditor.get_backgroundblurmax());
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_backgroundlayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * The blur row is shown only when the mockup reports its background image as enabled, and only
     * then is the slider moved to the stored blur value.
     */
    private void initialize_backgroundblurlayout() {
        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.backgroundimage_enabled()) {
                linearlayoutbackgroundblur.setVisibility(View.VISIBLE);
                sliderbackgroundblur.setValue(mockupeditoractivity.mockupeditor.get_backgroundblur());
            } else {
                linearlayoutbackgroundblur.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "initialize_backgroundblurlayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Registered as a field initializer, because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. A cancelled pick, or a result without a URI, changes
     * nothing. Otherwise the URI becomes the background image, edit is set, and the buttons, blur
     * row and mockup are refreshed.
     */
    private final ActivityResultLauncher<Intent> arl_imagepicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {

                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    if (mockupeditoractivity.mockupeditor != null) {
                        if (data != null && data.getData() != null) {

                            edit = true;

                            mockupeditoractivity.mockupeditor.set_backgroundimage(data.getData());

                            initialize_imagelayout();
                            initialize_backgroundblurlayout();

                            mockupeditoractivity.initialize_mockup(false);
                        }
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onActivityResult", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
            }
        }
    });

    /**
     * Discards changes: if a snapshot was taken, the live mockup is replaced by a clone of it. The
     * fragment then returns to the bottom menu and redraws.
     */
    public void execute_back() {
        try {

            if (mockupeditorback != null) {
                mockupeditoractivity.mockupeditor = mockupeditorback.clone(mockupeditoractivity);
            }

            mockupeditoractivity.show_fragmentbottom();

            mockupeditoractivity.initialize_mockup(false);

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "execute_back", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Seeds the shared colorpicker from the mockup before showing a new sheet: it resets the
     * picker, turns the alpha slider off, turns the gradient section on, then loads the current
     * gradient and both colours. Does nothing if the picker or the mockup is missing.
     */
    private void open_colorpicker() {
        try {

            if (mockupeditoractivity.colorpicker != null) {
                if (mockupeditoractivity.mockupeditor != null) {
                    mockupeditoractivity.colorpicker.reset();
                    mockupeditoractivity.colorpicker.set_alphaslider(false);
                    mockupeditoractivity.colorpicker.set_gradientlayout(true);
                    mockupeditoractivity.colorpicker.set_gradient(mockupeditoractivity.mockupeditor.get_backgroundgradient());
                    mockupeditoractivity.colorpicker.set_colorstart(mockupeditoractivity.mockupeditor.get_backgroundcolorstart());
                    mockupeditoractivity.colorpicker.set_colorend(mockupeditoractivity.mockupeditor.get_backgroundcolorend());

                    // Any open sheet is dismissed first, so only one is shown and the field always
                    // points at the sheet that will report saves.
                    if (colorpickerbottomsheet != null) {
                        colorpickerbottomsheet.dismiss();
                    }
                    colorpickerbottomsheet = new ColorPickerBottomsheet();

                    // The new sheet starts with no listener, so the listener is attached here
                    // before the sheet is shown.
                    set_onsavelistenercolorpickerbottomsheet();

                    colorpickerbottomsheet.show(mockupeditoractivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "open_colorpicker", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Registers the callback that applies picked colours to the live mockup when the sheet saves.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {
        try {

            if (colorpickerbottomsheet != null) {
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {

                        if (mockupeditoractivity.colorpicker != null) {
                            // Nothing is applied unless the picker reports a save.
                            if (mockupeditoractivity.colorpicker.get_saved()) {
                                if (mockupeditoractivity.mockupeditor != null) {
                                    int gradient = mockupeditoractivity.colorpicker.get_gradient();
                                    int colorstart = mockupeditoractivity.colorpicker.get_colorstart();
                                    int colorend = mockupeditoractivity.colorpicker.get_colorend();
                                    // Applies when any colour setting differs or when an image is
                                    // set. For example, with the same gradient and colours but an
                                    // image present, saving still removes the image, because
                                    // choosing a colour here always clears the image.
                                    if (mockupeditoractivity.mockupeditor.backgroundimage_enabled() || mockupeditoractivity.mockupeditor.get_backgroundgradient() != gradient || mockupeditoractivity.mockupeditor.get_backgroundcolorstart() != colorstart || mockupeditoractivity.mockupeditor.get_backgroundcolorend() != colorend) {

                                        edit = true;

                                        mockupeditoractivity.mockupeditor.set_backgroundgradient(gradient);
                                        mockupeditoractivity.mockupeditor.set_backgroundcolorstart(colorstart);
                                        mockupeditoractivity.mockupeditor.set_backgroundcolorend(colorend);
                                        // The colour choice replaces any image, and blur returns
                                        // to its minimum, the same as on remove.
                                        mockupeditoractivity.mockupeditor.set_backgroundimage(null);
                                        mockupeditoractivity.mockupeditor.set_backgroundblur(mockupeditoractivity.mockupeditor.get_backgroundblurmin());

                                        initialize_imagelayout();
                                        initialize_backgroundlayout();
                                        initialize_backgroundblurlayout();

                                        mockupeditoractivity.initialize_mockup(false);
                                    }
                                }
                            }

                            // The picker is reset after every save callback, whether or not
                            // anything was applied.
                            mockupeditoractivity.colorpicker.reset();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "onSave", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBackground", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

}

/*
 * Shows a bottom sheet where the user picks one solid color or the two end colors of a gradient,
 * and stores the result through ColorPicker. onCreate chooses the theme and captures the context.
 * setupDialog inflates the layout, then calls initializeViews, loadLayout and setupListeners in
 * that order, because each needs what the previous one built. Four slider bars in one PickerGroup,
 * three hex text fields and four gradient buttons all read and write the shared fields
 * start_color, end_color, gradient_type and editing_end. saveColors writes these back to the
 * preferences, notifies the registered OnSaveListener when its alpha check passes, and closes the
 * sheet.
 */
package app.colorpicker;

import app.core.ColorPicker;
import app.core.ErrorLogger;
import app.core.SettingsPreferences;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;

import codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar;
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;
import codes.side.andcolorpicker.view.picker.ColorSeekBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;

import codes.side.andcolorpicker.group.PickerGroup;

import codes.side.andcolorpicker.model.IntegerHSLColor;

public class ColorPickerBottomSheet extends BottomSheetDialogFragment {

    /**
     * Captured in onCreate from requireContext, and used for inflation, toasts, preferences and
     * every error log call.
     */
    private Context context;

    /**
     * Preference store that supplies the colors, gradient type and layout switches on load and
     * receives them on save; it also formats colors as hex text for the fields.
     */
    private ColorPicker colorPrefs;

    private ImageView dismissButton;
    private ImageView saveButton;

    /**
     * Kept as a field, unlike the other three bars, because loadLayout shows or hides it depending
     * on the alpha slider preference.
     */
    private HSLAlphaColorPickerSeekBar alphaSeekBar;

    private RelativeLayout colorLayout;
    private CardView colorCard;
    private EditText colorEdit;

    private ImageButton horizontalButton;
    private ImageButton verticalButton;
    private ImageButton diagonalButton;
    private ImageButton radialButton;

    private LinearLayout gradientEditLayout;
    private LinearLayout gradientColorLayout;
    private RelativeLayout gradientStartLayout;
    private CardView gradientStartCard;
    private EditText gradientStartEdit;
    private RelativeLayout gradientEndLayout;
    private CardView gradientEndCard;
    private EditText gradientEndEdit;

    /**
     * Group of the four slider bars; setColor on it positions all of them, and its single listener
     * reports the color built from them.
     */
    private PickerGroup colorPicker;

    /**
     * Start color of a gradient, and the single color when gradient_type is 0; in that case the
     * picker and the main field also set end_color to the same value.
     */
    private int start_color;
    private int end_color;
    /**
     * 0 means a solid color; 1 to 4 match the horizontal, vertical, diagonal and radial buttons
     * wired in setupListeners.
     */
    private int gradient_type;
    /**
     * True while the sliders drive end_color instead of start_color; it only changes which color
     * is updated when a gradient type is selected.
     */
    private boolean editing_end;

    /**
     * Callback for the host; saveColors calls it only after the colors have been written to the
     * preferences.
     */
    public interface OnSaveListener {
        void onSave();
    }

    private OnSaveListener saveListener;

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Attached to the sheet's BottomSheetBehavior in setupDialog. Swiping the sheet away ends in
     * STATE_HIDDEN, which dismisses the fragment. Every other state change, and every slide step,
     * resets the sheet view's background to transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            try {

                switch(newState) {

                    case BottomSheetBehavior.STATE_HIDDEN:

                        dismiss();

                        break;

                    default:

                        bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                        break;

                }

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onStateChanged", e.getMessage(), 0, true, 3);
            }

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try {

                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onSlide", e.getMessage(), 0, true, 3);
            }

        }
    };

    /**
     * Converts a packed ARGB int into the picker library's HSL model so the slider group can be
     * positioned. ColorUtils.RGBToHSL fills hue in degrees and saturation and lightness from 0 to
     * 1. For example, opaque pure red 0xFFFF0000 gives H 0, S 1, L 0.5 and alpha 255. If
     * conversion throws, the error is logged and the new IntegerHSLColor is returned without the
     * values of color.
     */
    private IntegerHSLColor createHslColor(final int color) {

        IntegerHSLColor hslColor = new IntegerHSLColor();

        try {

            float[] hls = new float[3];

            ColorUtils.RGBToHSL(Color.red(color), Color.green(color), Color.blue(color), hls);

            hslColor.setFloatH(hls[0]);
            hslColor.setFloatS(hls[1]);
            hslColor.setFloatL(hls[2]);
            hslColor.setIntA(Color.alpha(color));

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","get_hslcolor", e.getMessage(), 0, true, 3);
        }

        return hslColor;
    }

    /**
     * Looks up every view of the inflated sheet and builds the slider group; loadLayout and
     * setupListeners both dereference these fields, so this has to run first.
     */
    private void initializeViews(@NonNull View view) {

        try {

            colorPrefs = new ColorPicker(this.context);

            dismissButton = view.findViewById(R.id.imageview_dismiss);
            saveButton = view.findViewById(R.id.imageview_save);
            // The hue, saturation and lightness bars stay local because after registration they
            // are reached only through colorPicker.
            HSLColorPickerSeekBar hueSeekBar = view.findViewById(R.id.colorpickerseekbar_hue);
            HSLColorPickerSeekBar saturationSeekBar = view.findViewById(R.id.colorpickerseekbar_saturation);
            HSLColorPickerSeekBar lightnessSeekBar = view.findViewById(R.id.colorpickerseekbar_lightness);
            alphaSeekBar = view.findViewById(R.id.colorpickerseekbar_alpha);

            colorLayout = view.findViewById(R.id.relativelayoutcolor_colorpicker);
            colorCard = view.findViewById(R.id.cardviewcolor_colorpicker);
            colorEdit = view.findViewById(R.id.edittextcolor_colorpicker);

            horizontalButton = view.findViewById(R.id.button_horizontal);
            verticalButton = view.findViewById(R.id.button_vertical);
            diagonalButton = view.findViewById(R.id.button_diagonal);
            radialButton = view.findViewById(R.id.button_radial);

            gradientEditLayout = view.findViewById(R.id.linearlayoutgradient_editcolor);
            gradientColorLayout = view.findViewById(R.id.linearlayoutgradientcolor_editcolor);
            gradientStartLayout = view.findViewById(R.id.relativelayoutgradientstart_colorpicker);
            gradientStartCard = view.findViewById(R.id.cardviewgradientstart_colorpicker);
            gradientStartEdit = view.findViewById(R.id.edittextgradientstart_colorpicker);
            gradientEndLayout = view.findViewById(R.id.relativelayoutgradientend_colorpicker);
            gradientEndCard = view.findViewById(R.id.cardviewgradientend_colorpicker);
            gradientEndEdit = view.findViewById(R.id.edittextgradientend_colorpicker);

            // Registering the four bars lets colorPicker.setColor and the one listener added in
            // setupListeners act on all of them together.
            colorPicker = new PickerGroup();

            colorPicker.registerPicker(hueSeekBar);
            colorPicker.registerPicker(saturationSeekBar);
            colorPicker.registerPicker(lightnessSeekBar);
            colorPicker.registerPicker(alphaSeekBar);

            // Placeholder values that loadLayout replaces from the preferences straight away;
            // editing_end false means the sliders start on the start color.
            start_color = Color.BLACK;
            end_color = Color.BLACK;
            gradient_type = 0;
            editing_end = false;

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","initialize_var", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Wires every control to the shared state. The three hex fields follow one pattern: a tap
     * chooses which color the sliders edit, a text watcher keeps a leading '#', and the keyboard
     * Done action parses the typed hex. This runs after loadLayout, so the initial texts are set
     * before any watcher is attached.
     */
    private void setupListeners() {

        try {

            dismissButton.setOnClickListener(v -> {

                try {

                    dismiss();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Saving also closes the sheet, since saveColors ends with dismiss whether or not the
            // colors pass its check.
            saveButton.setOnClickListener(v -> {

                try {

                    saveColors();

                } catch (Exception e) {
                    new ErrorLogger().logError(this.context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Only onColorPicked acts; the picking and changed callbacks are left empty.
            colorPicker.addListener(new ColorSeekBar.OnColorPickListener() {
                @Override
                public void onColorPicking(@NonNull ColorSeekBar picker, @NonNull codes.side.andcolorpicker.model.Color selectedColor, int colorSeeds, boolean isActivelyPicked) {

                }

                @Override
                public void onColorChanged(@NonNull ColorSeekBar picker, @NonNull codes.side.andcolorpicker.model.Color selectedColor, int colorSeeds) {

                }

                @Override
                public void onColorPicked(@NonNull ColorSeekBar picker, @NonNull codes.side.andcolorpicker.model.Color selectedColor, int colorSeeds, boolean isActivelyPicked) {

                    try {

                        // Only picks flagged as active are applied, so events reported with the
                        // flag false leave start_color and end_color unchanged.
                        if (isActivelyPicked) {

                            // The group holds only HSL bars, so the color model arriving here is
                            // cast to IntegerHSLColor.
                            IntegerHSLColor hslColor = (IntegerHSLColor) selectedColor;

                            // The reverse of createHslColor: HSL gives the RGB part and
                            // setAlphaComponent puts the alpha bar's 0 to 255 value in the top
                            // byte. For example, H 0, S 1, L 0.5 with alpha 128 gives 0x80FF0000.
                            int new_color = ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(new float[] {hslColor.getFloatH(), hslColor.getFloatS(), hslColor.getFloatL()}), hslColor.getIntA());

                            // The main card and field always follow the sliders, whichever
                            // gradient end is being edited.
                            updateColorView(new_color, colorCard, colorEdit);

                            // With a gradient selected, only the end chosen by editing_end
                            // changes. With a solid color, both ends are set to the same value, so
                            // switching to a gradient later starts from two equal colors.
                            if (gradient_type != 0) {

                                if (editing_end) {

                                    end_color = new_color;

                                    updateColorView(end_color, gradientEndCard, gradientEndEdit);

                                } else {

                                    start_color = new_color;

                                    updateColorView(start_color, gradientStartCard, gradientStartEdit);

                                }

                            } else {

                                start_color = new_color;

                                end_color = new_color;

                                updateColorView(start_color, gradientStartCard, gradientStartEdit);

                                updateColorView(end_color, gradientEndCard, gradientEndEdit);

                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onColorPicked", e.getMessage(), 2, true, 3);
                    }

                }
            });

            // Taps on the surrounding layout and on the card are forwarded to the field, so the
            // whole row behaves like the field.
            colorLayout.setOnClickListener(v -> {

                try {

                    colorEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            colorCard.setOnClickListener(v -> {

                try {

                    colorEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Tapping the main field puts the sliders back on the start color if they were on the
            // end color; they are only repositioned when the target actually changes.
            colorEdit.setOnClickListener(v -> {

                try {

                    if (editing_end) {

                        editing_end = false;

                        colorPicker.setColor(createHslColor(start_color));

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Calls performClick on ACTION_UP so the click logic runs on every tap, including one
            // that only gives the field focus. Returning false leaves the touch to the field
            // itself for focus and cursor placement.
            colorEdit.setOnTouchListener((v, event) -> {

                try {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        colorEdit.performClick();

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            colorEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        // Forces a leading '#'. Setting the text from inside the watcher calls
                        // onTextChanged again, but the text then starts with '#', so it stops
                        // after one pass. The caret moves right by one for the inserted character:
                        // typing F into an empty field gives F with caret 1, which becomes #F with
                        // caret 2.
                        if (!s.toString().startsWith("#")) {

                            int position = colorEdit.getSelectionEnd();

                            s = "#" + s;

                            colorEdit.setText(s);
                            colorEdit.setSelection(position + 1);

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Only the Done action is handled, and false is returned so the default handling of
            // the action still runs.
            colorEdit.setOnEditorActionListener((textView, actionId, event) -> {

                //keyboard action button - action done
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    try {

                        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws for anything
                        // else, which lands in the catch below. For example, #80FF0000 gives red
                        // at alpha 128.
                        int new_color = Color.parseColor(colorEdit.getText().toString());

                        // The main field stands for the solid color, so a new value replaces both
                        // ends and is pushed to the sliders and to all three displays.
                        if (new_color != start_color) {

                            start_color = new_color;
                            end_color = new_color;

                            colorPicker.setColor(createHslColor(new_color));

                            updateColorView(start_color, colorCard, colorEdit);

                            updateColorView(start_color, gradientStartCard, gradientStartEdit);

                            updateColorView(end_color, gradientEndCard, gradientEndEdit);

                        }

                    } catch (Exception e) {

                        // Invalid input keeps focus on the field and shows an error toast instead
                        // of changing any color.
                        try {

                            colorEdit.requestFocus();

                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();

                        } catch (Exception f) {
                            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet", "onEditorAction", f.getMessage(), 0, true, 3);
                        }

                    }

                }

                return false;
            });

            // Each button passes its own type to setGradientType; pressing the button of the type
            // already selected switches back to a solid color.
            horizontalButton.setOnClickListener(v -> {

                try {

                    setGradientType(1);

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            verticalButton.setOnClickListener(v -> {

                try {

                    setGradientType(2);

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            diagonalButton.setOnClickListener(v -> {

                try {

                    setGradientType(3);

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            radialButton.setOnClickListener(v -> {

                try {

                    setGradientType(4);

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            gradientStartLayout.setOnClickListener(v -> {

                try {

                    gradientStartEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            gradientStartCard.setOnClickListener(v -> {

                try {

                    gradientStartEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Same as the main field: it puts the sliders on the start color only when they were
            // on the end color.
            gradientStartEdit.setOnClickListener(v -> {

                try {

                    if (editing_end) {

                        editing_end = false;

                        colorPicker.setColor(createHslColor(start_color));

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            gradientStartEdit.setOnTouchListener((v, event) -> {

                try {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        gradientStartEdit.performClick();

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            gradientStartEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (!s.toString().startsWith("#")) {

                            int position = gradientStartEdit.getSelectionEnd();

                            s = "#" + s;

                            // Same '#' guard as the main field; the nested onTextChanged call
                            // caused by setText finds the '#' and does nothing.
                            gradientStartEdit.setText(s);
                            gradientStartEdit.setSelection(position + 1);

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Any editor action on this field, not only Done, points editing_end at the start
            // color, without moving the sliders.
            gradientStartEdit.setOnEditorActionListener((textView, actionId, event) -> {

                try {

                    editing_end = false;

                    //keyboard action button - action done
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        try {

                            int new_color = Color.parseColor(gradientStartEdit.getText().toString());

                            // Only start_color changes here, so a gradient keeps its end. The main
                            // card is updated too because it mirrors what the sliders now show.
                            if (new_color != start_color) {

                                start_color = new_color;

                                colorPicker.setColor(createHslColor(new_color));

                                updateColorView(start_color, colorCard, colorEdit);

                                updateColorView(start_color, gradientStartCard, gradientStartEdit);

                            }

                        } catch (Exception e) {

                            // Invalid input refocuses the field and shows the error toast; a
                            // failure while doing so reaches the outer catch and is logged.
                            gradientStartEdit.requestFocus();

                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();

                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this.context, "ColorPickerBottomsheet", "onEditorAction", e.getMessage(), 0, true, 3);
                }

                return false;
            });

            gradientEndLayout.setOnClickListener(v -> {

                try {

                    gradientEndEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            gradientEndCard.setOnClickListener(v -> {

                try {

                    gradientEndEdit.performClick();

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Mirror of the start field: it switches the sliders to end_color and loads that color
            // into them, but only when they were on the start color.
            gradientEndEdit.setOnClickListener(v -> {

                try {

                    if (!editing_end) {

                        editing_end = true;

                        colorPicker.setColor(createHslColor(end_color));

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }

            });

            gradientEndEdit.setOnTouchListener((v, event) -> {

                try {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        gradientEndEdit.performClick();

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            gradientEndEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (!s.toString().startsWith("#")) {

                            int position = gradientEndEdit.getSelectionEnd();

                            s = "#" + s;

                            gradientEndEdit.setText(s);
                            gradientEndEdit.setSelection(position + 1);

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            gradientEndEdit.setOnEditorActionListener((textView, actionId, event) -> {

                try {

                    // Any editor action on this field makes the sliders target the end color.
                    editing_end = true;

                    //keyboard action button - action done
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        try {

                            int new_color = Color.parseColor(gradientEndEdit.getText().toString());

                            // Only end_color changes; the main card shows the end color because
                            // the sliders now hold it.
                            if (new_color != end_color) {

                                end_color = new_color;

                                colorPicker.setColor(createHslColor(new_color));

                                updateColorView(end_color, colorCard, colorEdit);

                                updateColorView(end_color, gradientEndCard, gradientEndEdit);

                            }

                        } catch (Exception e) {

                            gradientEndEdit.requestFocus();

                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();

                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this.context, "ColorPickerBottomsheet", "onEditorAction", e.getMessage(), 0, true, 3);
                }

                // As in the other fields, returning false leaves the default handling of the
                // action in place.
                return false;
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","initialize_click", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Fills the sheet from the stored preferences. It shows or hides the alpha bar and the
     * gradient section, loads both colors, puts the sliders on the start color and applies the
     * stored gradient type.
     */
    private void loadLayout() {

        try {

            if (colorPrefs.isAlphaSliderEnabled()) {
                alphaSeekBar.setVisibility(View.VISIBLE);
            } else {
                alphaSeekBar.setVisibility(View.GONE);
            }

            if (colorPrefs.isGradientLayout()) {
                gradientEditLayout.setVisibility(View.VISIBLE);
            } else {
                gradientEditLayout.setVisibility(View.GONE);
            }

            start_color = colorPrefs.getColorStart();

            end_color = colorPrefs.getColorEnd();

            // The sliders start on the start color, matching the editing_end false set in
            // initializeViews.
            colorPicker.setColor(createHslColor(start_color));

            updateColorView(start_color, colorCard, colorEdit);

            updateColorView(start_color, gradientStartCard, gradientStartEdit);

            updateColorView(end_color, gradientEndCard, gradientEndEdit);

            // gradient_type is still 0 here, so a stored 0 toggles 0 to 0 and a stored 1 to 4 is
            // taken as is; either way the button states and the visible color row are set.
            setGradientType(colorPrefs.getGradient());

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","initialize_layout", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Selects a gradient type and updates the buttons and the visible color row. Pressing the
     * current type again turns it off: with type 2 selected, setGradientType(2) sets 0, while
     * setGradientType(1) sets 1. A value outside 0 to 4 is stored but matches no case, so the
     * views keep their previous state.
     */
    private void setGradientType(int type) {

        try {

            if (gradient_type == type) {

                gradient_type = 0;

                // Leaving gradient mode while editing the end color puts the sliders and main card
                // back on start_color, since a solid color is held in start_color.
                if (editing_end) {

                    editing_end = false;

                    colorPicker.setColor(createHslColor(start_color));

                    updateColorView(start_color, colorCard, colorEdit);

                }

            } else {
                gradient_type = type;
            }

            // For types 1 to 4 exactly one button is selected, and for 0 none is. Solid mode shows
            // the single color row, while gradient modes show the start and end row instead.
            switch (gradient_type) {

                case 0:

                    horizontalButton.setSelected(false);
                    verticalButton.setSelected(false);
                    diagonalButton.setSelected(false);
                    radialButton.setSelected(false);
                    colorLayout.setVisibility(View.VISIBLE);
                    gradientColorLayout.setVisibility(View.GONE);

                    break;

                case 1:

                    horizontalButton.setSelected(true);
                    verticalButton.setSelected(false);
                    diagonalButton.setSelected(false);
                    radialButton.setSelected(false);
                    colorLayout.setVisibility(View.GONE);
                    gradientColorLayout.setVisibility(View.VISIBLE);

                    break;

                case 2:

                    horizontalButton.setSelected(false);
                    verticalButton.setSelected(true);
                    diagonalButton.setSelected(false);
                    radialButton.setSelected(false);
                    colorLayout.setVisibility(View.GONE);
                    gradientColorLayout.setVisibility(View.VISIBLE);

                    break;

                case 3:

                    horizontalButton.setSelected(false);
                    verticalButton.setSelected(false);
                    diagonalButton.setSelected(true);
                    radialButton.setSelected(false);
                    colorLayout.setVisibility(View.GONE);
                    gradientColorLayout.setVisibility(View.VISIBLE);

                    break;

                case 4:

                    horizontalButton.setSelected(false);
                    verticalButton.setSelected(false);
                    diagonalButton.setSelected(false);
                    radialButton.setSelected(true);
                    colorLayout.setVisibility(View.GONE);
                    gradientColorLayout.setVisibility(View.VISIBLE);

                    break;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","initialize_gradientbutton", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Shows one color in a card and its hex field. The caret index is saved before setText and
     * restored after it.
     */
    private void updateColorView(int color, CardView card, EditText edit) {

        try {

            card.setCardBackgroundColor(color);

            int position = edit.getSelectionEnd();

            edit.setText(colorPrefs.getHexColor(color));
            edit.setSelection(position);

            // Black text for light or mostly transparent colors, white otherwise. White has
            // luminance 1 and gets black text; opaque pure red has luminance about 0.21 and gets
            // white; any color with alpha 128 or less gets black regardless of luminance.
            if (ColorUtils.calculateLuminance(color) >= 0.5 || Color.alpha(color) <= 128) {

                edit.setTextColor(Color.BLACK);

            } else {

                edit.setTextColor(Color.WHITE);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","initialize_colorlayout", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Writes the chosen colors and gradient type to the preferences and notifies the listener,
     * then closes the sheet whether or not anything was saved.
     */
    private void saveColors() {

        try {

            // Saving needs the alpha slider to be enabled or both colors to be fully opaque. For
            // example, with the slider disabled, start alpha 255 and end alpha 200 fail the test,
            // so nothing is stored and only the error toast shows.
            if (colorPrefs.isAlphaSliderEnabled() || (!colorPrefs.isAlphaSliderEnabled() && Color.alpha(start_color) == 255 && Color.alpha(end_color) == 255)) {

                colorPrefs.setColorStart(start_color);

                colorPrefs.setColorEnd(end_color);

                colorPrefs.setGradient(gradient_type);

                colorPrefs.setSaved(true);

                if (saveListener != null) {
                    saveListener.onSave();
                }

            } else {
                Toast.makeText(this.context, getResources().getString(R.string.colorpicker_templatebackgroundcolorerror), Toast.LENGTH_SHORT).show();
            }

            dismiss();

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","save_colors", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Builds the dialog content: it inflates the layout, hooks up the sheet callback, expands the
     * sheet once it is shown, then fills and wires the views. The context used for inflation comes
     * from onCreate.
     */
    @Override
    public void setupDialog(final Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        try {

            View contentView = View.inflate(this.context, R.layout.colorpicker_bottomsheet, null);
            dialog.setContentView(contentView);

            // The inflated view's parent is the sheet container inside the dialog's
            // CoordinatorLayout, and its layout params carry the BottomSheetBehavior that controls
            // dragging and sheet state.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

            CoordinatorLayout.Behavior<?> behavior = layoutParams.getBehavior();

            if( behavior instanceof BottomSheetBehavior ) {
                ((BottomSheetBehavior<?>) behavior).addBottomSheetCallback(sheetCallback);
            }

            // Expanding on show opens the sheet at full height instead of its collapsed peek
            // height.
            dialog.setOnShowListener(dialogInterface -> {

                try {

                    if( behavior instanceof BottomSheetBehavior ) {
                        ((BottomSheetBehavior<?>) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(context, "ColorPickerBottomsheet", "onShow", e.getMessage(), 0, true, 3);
                }

            });

            // Order matters: initializeViews creates the fields, loadLayout fills them, and
            // setupListeners attaches the listeners last.
            initializeViews(contentView);

            loadLayout();

            setupListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","setupDialog", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Captures the context and chooses the dark or light bottom sheet theme from the app settings;
     * setStyle has to be called here, before the fragment creates its dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            this.context = requireContext();

            SettingsPreferences settings = new SettingsPreferences(this.context);

            if (settings.isDarkMode()) {
                setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ColorPickerBottomsheet","onCreate", e.getMessage(), 0, true, 3);
        }

    }

}

/*
 * Shows a bottom sheet where the user picks one solid color or a two-color gradient, using hue,
 * saturation, lightness and optional alpha sliders or typed hex codes, then writes the result back
 * to a ClsColorPicker. setupDialog inflates the layout, then calls initialize_var to bind views
 * and group the four sliders, initialize_layout to load the stored colors and gradient type, and
 * initialize_click to wire every listener, in that order. Slider picks and hex entries update the
 * shared fields colorstart, colorend, gradient and editgradientend, and the preview cards and text
 * boxes are redrawn from them. Saving stores those fields, calls the OnSaveListener and closes the
 * sheet.
 */
package com.garmera.creative.utility;

import android.annotation.SuppressLint;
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
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar;
import codes.side.andcolorpicker.group.PickerGroup;
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;
import codes.side.andcolorpicker.model.IntegerHSLColor;
import codes.side.andcolorpicker.view.picker.ColorSeekBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

/**
 * Opening values are read from a ClsColorPicker built from the context, and save_colors writes
 * results to that same object, so whatever that object reports decides what the sheet shows first.
 */
public class ColorPickerBottomsheet extends BottomSheetDialogFragment {

    /**
     * Optional; save_colors calls it only when it is non-null, and only after the colors have been
     * written to ClsColorPicker.
     */
    private OnSaveListener savelistener;
    /**
     * Taken from getContext() in onCreate and used for settings, inflation, toasts and error
     * reports; it stays null until onCreate has run.
     */
    private Context context;

    /**
     * Source of the opening colors, gradient type and visibility settings, and target of
     * save_colors.
     */
    private ClsColorPicker colorpicker;
    /**
     * Holds the hue, saturation, lightness and alpha bars, so one setColor call moves all four and
     * one listener sees picks from any of them.
     */
    private PickerGroup<IntegerHSLColor> pickergroup;
    private ImageView imageviewdismiss;
    private ImageView imageviewsave;
    private HSLAlphaColorPickerSeekBar colorpickerseekbaralpha;
    private RelativeLayout relativelayoutcolor;
    private CardView cardviewcolor;
    private EditText edittextcolor;
    private ImageButton buttonhorizontal;
    private ImageButton buttonvertical;
    private ImageButton buttondiagonal;
    private ImageButton buttonradial;
    private LinearLayout layoutgradient;
    private LinearLayout layoutgradientcolor;
    private RelativeLayout relativelayoutgradientstart;
    private CardView cardviewgradientstart;
    private EditText edittextgradientstart;
    private RelativeLayout relativelayoutgradientend;
    private CardView cardviewgradientend;
    private EditText edittextgradientend;

    /**
     * colorstart is the solid color or the first gradient color, colorend the second gradient
     * color; both are ARGB ints, and while gradient is 0 each slider pick writes both, keeping
     * them equal.
     */
    private int colorstart;
    private int colorend;
    /**
     * Gradient type as set by the buttons: 0 none, 1 horizontal, 2 vertical, 3 diagonal, 4 radial.
     */
    private int gradient;
    /**
     * True when slider picks go to colorend, false when they go to colorstart; it only routes
     * picks while gradient is not 0.
     */
    private boolean editgradientend;

    /**
     * Attached to the sheet's BottomSheetBehavior in setupDialog. When the sheet reaches
     * STATE_HIDDEN, for example after a swipe down, the fragment is dismissed; every other state
     * change and every slide frame resets the sheet view's background to transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            try {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                // Failures are handed to ClsError with the class name, method name and exception
                // message instead of propagating out of the callback.
                new ClsError().add_error(context, "ColorPickerBottomsheet", "onStateChanged", e.getMessage(), 0, true, 3);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ClsError().add_error(context, "ColorPickerBottomsheet", "onSlide", e.getMessage(), 0, true, 3);
            }
        }
    };

    /**
     * Picks the dark or light bottom sheet theme from the ClsSettings night mode flag; setStyle
     * has to run here, before the dialog is built, for the theme to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getContext();
            ClsSettings settings = new ClsSettings(context);
            if (settings.get_nightmode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "onCreate", e.getMessage(), 0, true, 3);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // Inflated without a parent and then given to the dialog, which places it inside the
            // bottom sheet container; that container is the parent read on the next line.
            View contentview = View.inflate(context, R.layout.colorpicker_bottomsheet, null);
            dialog.setContentView(contentview);

            // The container's layout params come from the dialog's CoordinatorLayout and carry the
            // sheet's behavior; the cast relies on that parent type.
            final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentview.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            // The callback is attached only when the behavior is a BottomSheetBehavior; otherwise
            // the sheet runs without the hide-to-dismiss handling.
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
            }

            // Open the sheet fully expanded
            dialog.setOnShowListener(dialogInterface -> {
                try {
                    if (behavior != null && behavior instanceof BottomSheetBehavior) {
                        ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onShow", e.getMessage(), 0, true, 3);
                }
            });

            // Order matters: views and the slider group must exist before initialize_layout fills
            // them, and listeners are attached last, so the first setText and setColor calls do
            // not run the text watchers or the pick listener.
            initialize_var(contentview);
            initialize_layout();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "setupDialog", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * Binds every view by id, puts the four sliders into one PickerGroup and resets the working
     * state to opaque black, no gradient and start color targeted. The hue, saturation and
     * lightness bars are reachable only through pickergroup afterwards.
     */
    private void initialize_var(View contentview) {
        try {
            colorpicker = new ClsColorPicker(context);
            imageviewdismiss = contentview.findViewById(R.id.imageview_dismiss);
            imageviewsave = contentview.findViewById(R.id.imageview_save);
            HSLColorPickerSeekBar colorpickerseekbarhue = contentview.findViewById(R.id.colorpickerseekbar_hue);
            HSLColorPickerSeekBar colorpickerseekbarsaturation = contentview.findViewById(R.id.colorpickerseekbar_saturation);
            HSLColorPickerSeekBar colorpickerseekbarlightness = contentview.findViewById(R.id.colorpickerseekbar_lightness);
            colorpickerseekbaralpha = contentview.findViewById(R.id.colorpickerseekbar_alpha);
            relativelayoutcolor = contentview.findViewById(R.id.relativelayoutcolor_colorpicker);
            cardviewcolor = contentview.findViewById(R.id.cardviewcolor_colorpicker);
            edittextcolor = contentview.findViewById(R.id.edittextcolor_colorpicker);
            buttonhorizontal = contentview.findViewById(R.id.button_horizontal);
            buttonvertical = contentview.findViewById(R.id.button_vertical);
            buttondiagonal = contentview.findViewById(R.id.button_diagonal);
            buttonradial = contentview.findViewById(R.id.button_radial);
            layoutgradient = contentview.findViewById(R.id.linearlayoutgradient_editcolor);
            layoutgradientcolor = contentview.findViewById(R.id.linearlayoutgradientcolor_editcolor);
            relativelayoutgradientstart = contentview.findViewById(R.id.relativelayoutgradientstart_colorpicker);
            cardviewgradientstart = contentview.findViewById(R.id.cardviewgradientstart_colorpicker);
            edittextgradientstart = contentview.findViewById(R.id.edittextgradientstart_colorpicker);
            relativelayoutgradientend = contentview.findViewById(R.id.relativelayoutgradientend_colorpicker);
            cardviewgradientend = contentview.findViewById(R.id.cardviewgradientend_colorpicker);
            edittextgradientend = contentview.findViewById(R.id.edittextgradientend_colorpicker);

            // Registering the four bars in one group lets a single pickergroup.setColor move them
            // together and lets one listener cover all of them.
            pickergroup = new PickerGroup<>();
            pickergroup.registerPicker(colorpickerseekbarhue);
            pickergroup.registerPicker(colorpickerseekbarsaturation);
            pickergroup.registerPicker(colorpickerseekbarlightness);
            pickergroup.registerPicker(colorpickerseekbaralpha);

            // These defaults remain if initialize_layout fails before reading the stored values.
            colorstart = Color.BLACK;
            colorend = Color.BLACK;
            gradient = 0;
            editgradientend = false;
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "initialize_var", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * Applies the ClsColorPicker settings: shows or hides the alpha slider and the gradient
     * section, loads both colors, sets the sliders to colorstart, fills the solid, start and end
     * previews and applies the stored gradient type.
     */
    private void initialize_layout() {
        try {
            if (colorpicker.get_alphaslider()) {
                colorpickerseekbaralpha.setVisibility(View.VISIBLE);
            } else {
                colorpickerseekbaralpha.setVisibility(View.GONE);
            }

            if (colorpicker.get_gradientlayout()) {
                layoutgradient.setVisibility(View.VISIBLE);
            } else {
                layoutgradient.setVisibility(View.GONE);
            }

            colorstart = colorpicker.get_colorstart();
            colorend = colorpicker.get_colorend();

            // The sliders start on colorstart, which matches editgradientend being false.
            pickergroup.setColor(get_hslcolor(colorstart));
            initialize_colorlayout(colorstart, cardviewcolor, edittextcolor);
            initialize_colorlayout(colorstart, cardviewgradientstart, edittextgradientstart);
            initialize_colorlayout(colorend, cardviewgradientend, edittextgradientend);
            // gradient is still 0 here. A stored type of 0 hits the toggle branch in
            // initialize_gradientbutton, stays 0 and shows the single color box; a stored 2
            // instead sets gradient to 2, selects the vertical button and shows the start and end
            // boxes.
            initialize_gradientbutton(colorpicker.get_gradient());
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "initialize_layout", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * Paints a preview card with color, writes its hex text from get_hexcolor into the paired box
     * and picks a readable text color. The caret end position is saved before setText and restored
     * afterwards, so a redraw while the user types does not send the caret to the start.
     */
    private void initialize_colorlayout(int color, CardView cardviewcolorlayout, EditText edittextcolorlayout) {
        try {
            cardviewcolorlayout.setCardBackgroundColor(color);
            int p = edittextcolorlayout.getSelectionEnd();
            edittextcolorlayout.setText(colorpicker.get_hexcolor(color));
            edittextcolorlayout.setSelection(p);
            // Black text when luminance is at least 0.5 or alpha is 128 or less, white otherwise.
            // For example, opaque black has luminance 0 and alpha 255, so it gets white text,
            // while 0x80000000 has alpha 128, so it gets black text.
            if (ColorUtils.calculateLuminance(color) >= 0.5 || Color.alpha(color) <= 128) {
                edittextcolorlayout.setTextColor(Color.BLACK);
            } else {
                edittextcolorlayout.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "initialize_colorlayout", e.getMessage(), 0, true, 3);
        }
    }

    private void initialize_click() {
        try {
            imageviewdismiss.setOnClickListener(view -> {
                try {
                    dismiss();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // Saving goes through save_colors, which may refuse the colors but closes the sheet
            // either way.
            imageviewsave.setOnClickListener(view -> {
                try {
                    save_colors();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // One listener for all four bars through the group; only onColorPicked does any work,
            // and only when its last argument is true.
            pickergroup.addListener(new ColorSeekBar.OnColorPickListener() {
                @Override
                public void onColorPicked(ColorSeekBar colorSeekBar, codes.side.andcolorpicker.model.Color color, int integer, boolean b) {
                    try {
                        if (b) {
                            IntegerHSLColor hslcolor = (IntegerHSLColor) color;
                            // HSLToColor always yields an opaque color, so the alpha bar's value
                            // is put back with setAlphaComponent. For example, H 0, S 1, L 0.5 and
                            // alpha 128 give 0x80FF0000.
                            int value = ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(new float[]{hslcolor.getFloatH(), hslcolor.getFloatS(), hslcolor.getFloatL()}), hslcolor.getIntA());

                            // The solid preview always shows the current slider color, including
                            // in gradient mode.
                            initialize_colorlayout(value, cardviewcolor, edittextcolor);
                            // With a gradient, the pick goes to whichever end editgradientend
                            // selects. Without one, both ends get it, so switching to a gradient
                            // later starts with the same color at both ends.
                            if (gradient != 0) {
                                if (editgradientend) {
                                    colorend = value;
                                    initialize_colorlayout(colorend, cardviewgradientend, edittextgradientend);
                                } else {
                                    colorstart = value;
                                    initialize_colorlayout(colorstart, cardviewgradientstart, edittextgradientstart);
                                }
                            } else {
                                // Writing both fields here is what keeps start and end equal while
                                // no gradient is chosen.
                                colorstart = value;
                                colorend = value;
                                initialize_colorlayout(colorstart, cardviewgradientstart, edittextgradientstart);
                                initialize_colorlayout(colorend, cardviewgradientend, edittextgradientend);
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(context, "ColorPickerBottomsheet", "onColorPicked", e.getMessage(), 2, true, 3);
                    }
                }

                @Override
                public void onColorChanged(ColorSeekBar colorSeekBar, codes.side.andcolorpicker.model.Color color, int integer) {
                    //Unused method
                }

                @Override
                public void onColorPicking(ColorSeekBar colorSeekBar, codes.side.andcolorpicker.model.Color color, int integer, boolean b) {
                    //Unused method
                }
            });

            // Taps on the card or its surrounding layout are forwarded to the text box's click
            // handler, so all three areas select the color the same way.
            relativelayoutcolor.setOnClickListener(view -> {
                try {
                    edittextcolor.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            cardviewcolor.setOnClickListener(view -> {
                try {
                    edittextcolor.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // Moves the sliders back to colorstart only if they were editing the end color;
            // otherwise they are left alone, so a tap does not reset a pick in progress.
            edittextcolor.setOnClickListener(view -> {
                try {
                    if (editgradientend) {
                        editgradientend = false;
                        pickergroup.setColor(get_hslcolor(colorstart));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // Calls performClick when a touch ends, so the click handler also runs on the tap that
            // only focuses the box; returning false still lets the EditText handle the touch for
            // the caret and keyboard.
            edittextcolor.setOnTouchListener((view, motionEvent) -> {
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        edittextcolor.performClick();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            edittextcolor.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    //Unused method
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //Unused method
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Keeps a leading '#'. The setText call runs this watcher again, but the
                        // new text then starts with '#', so the second pass changes nothing. The
                        // caret moves one place right to allow for the added character: deleting
                        // the '#' from '#FF0000' leaves 'FF0000' with the caret at 0, which
                        // becomes '#FF0000' with the caret at 1.
                        String hex = charSequence.toString();
                        if (!hex.startsWith("#")) {
                            int p = edittextcolor.getSelectionEnd() + 1;
                            hex = "#" + hex;
                            edittextcolor.setText(hex);
                            edittextcolor.setSelection(p);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }
                }
            });

            // On the Done key the text is parsed with Color.parseColor, which accepts forms such
            // as #RRGGBB and #AARRGGBB; '#80FF0000' gives red at alpha 128. A new value replaces
            // both colorstart and colorend, moves the sliders and redraws all three previews.
            edittextcolor.setOnEditorActionListener((textView, i, keyEvent) -> {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    try {
                        int value = Color.parseColor(edittextcolor.getText().toString());
                        // A value equal to colorstart skips the updates entirely.
                        if (value != colorstart) {
                            colorstart = value;
                            colorend = value;
                            pickergroup.setColor(get_hslcolor(value));
                            initialize_colorlayout(colorstart, cardviewcolor, edittextcolor);
                            initialize_colorlayout(colorstart, cardviewgradientstart, edittextgradientstart);
                            initialize_colorlayout(colorend, cardviewgradientend, edittextgradientend);
                        }
                    } catch (Exception e) {
                        // Text that parseColor rejects keeps focus in the box and shows an error
                        // toast; the stored colors stay unchanged.
                        try {
                            edittextcolor.requestFocus();
                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            new ClsError().add_error(context, "ColorPickerBottomsheet", "onEditorAction", e1.getMessage(), 0, true, 3);
                        }
                    }

                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for it still runs.
                return false;
            });

            // Each gradient button passes its type to initialize_gradientbutton; tapping the
            // button that is already selected turns the gradient off.
            buttonhorizontal.setOnClickListener(view -> {
                try {
                    initialize_gradientbutton(1);
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            buttonvertical.setOnClickListener(view -> {
                try {
                    initialize_gradientbutton(2);
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            buttondiagonal.setOnClickListener(view -> {
                try {
                    initialize_gradientbutton(3);
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            buttonradial.setOnClickListener(view -> {
                try {
                    initialize_gradientbutton(4);
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // The start box uses the same tap forwarding, touch handling and '#' prefix rule as
            // the solid color box, and its click also targets colorstart.
            relativelayoutgradientstart.setOnClickListener(view -> {
                try {
                    edittextgradientstart.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            cardviewgradientstart.setOnClickListener(view -> {
                try {
                    edittextgradientstart.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            edittextgradientstart.setOnClickListener(view -> {
                try {
                    if (editgradientend) {
                        editgradientend = false;
                        pickergroup.setColor(get_hslcolor(colorstart));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            edittextgradientstart.setOnTouchListener((view, motionEvent) -> {
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        edittextgradientstart.performClick();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            edittextgradientstart.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    //Unused method
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //Unused method
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        String hex = charSequence.toString();
                        if (!hex.startsWith("#")) {
                            int p = edittextgradientstart.getSelectionEnd() + 1;
                            hex = "#" + hex;
                            edittextgradientstart.setText(hex);
                            edittextgradientstart.setSelection(p);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }
                }
            });

            // Any editor action first sets the sliders' target back to the start color. On Done, a
            // new parsed value replaces only colorstart, moves the sliders and updates the solid
            // and start previews, while colorend is kept.
            edittextgradientstart.setOnEditorActionListener((textView, i, keyEvent) -> {
                try {
                    editgradientend = false;
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        try {
                            int value = Color.parseColor(edittextgradientstart.getText().toString());
                            // Compared with colorstart only, since this box edits only the
                            // gradient's first color.
                            if (value != colorstart) {
                                colorstart = value;
                                pickergroup.setColor(get_hslcolor(value));
                                initialize_colorlayout(colorstart, cardviewcolor, edittextcolor);
                                initialize_colorlayout(colorstart, cardviewgradientstart, edittextgradientstart);
                            }
                        } catch (Exception e) {
                            // Text that parseColor rejects keeps focus here and shows the same
                            // error toast as the solid color box.
                            edittextgradientstart.requestFocus();
                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onEditorAction", e.getMessage(), 0, true, 3);
                }

                return false;
            });

            relativelayoutgradientend.setOnClickListener(view -> {
                try {
                    edittextgradientend.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            cardviewgradientend.setOnClickListener(view -> {
                try {
                    edittextgradientend.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            // Tapping the end box is what switches slider picks to colorend: the sliders jump to
            // that color. A further tap while the end is already targeted does nothing.
            edittextgradientend.setOnClickListener(view -> {
                try {
                    if (!editgradientend) {
                        editgradientend = true;
                        pickergroup.setColor(get_hslcolor(colorend));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onClick", e.getMessage(), 2, true, 3);
                }
            });

            edittextgradientend.setOnTouchListener((view, motionEvent) -> {
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        edittextgradientend.performClick();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onTouch", e.getMessage(), 2, true, 3);
                }

                return false;
            });

            edittextgradientend.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    //Unused method
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //Unused method
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        String hex = charSequence.toString();
                        if (!hex.startsWith("#")) {
                            int p = edittextgradientend.getSelectionEnd() + 1;
                            hex = "#" + hex;
                            edittextgradientend.setText(hex);
                            edittextgradientend.setSelection(p);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(context, "ColorPickerBottomsheet", "onTextChanged", e.getMessage(), 0, true, 3);
                    }
                }
            });

            // Works like the start box but for the end color: any editor action targets the end,
            // and on Done a new value replaces colorend, moves the sliders and is shown in both
            // the solid preview and the end preview.
            edittextgradientend.setOnEditorActionListener((textView, i, keyEvent) -> {
                try {
                    editgradientend = true;
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        try {
                            int value = Color.parseColor(edittextgradientend.getText().toString());
                            if (value != colorend) {
                                colorend = value;
                                pickergroup.setColor(get_hslcolor(value));
                                initialize_colorlayout(colorend, cardviewcolor, edittextcolor);
                                initialize_colorlayout(colorend, cardviewgradientend, edittextgradientend);
                            }
                        } catch (Exception e) {
                            edittextgradientend.requestFocus();
                            Toast.makeText(context, getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    new ClsError().add_error(context, "ColorPickerBottomsheet", "onEditorAction", e.getMessage(), 0, true, 3);
                }

                return false;
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "initialize_click", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * Switches or toggles the gradient type and updates the buttons and layouts to match. Choosing
     * the current type sets gradient to 0, and if the sliders were on the end color they return to
     * colorstart and the solid preview shows it. For example, with gradient 1, a tap on horizontal
     * gives 0, while a tap on radial gives 4.
     */
    private void initialize_gradientbutton(int gradienttype) {
        try {
            if (gradient == gradienttype) {
                gradient = 0;
                if (editgradientend) {
                    editgradientend = false;
                    pickergroup.setColor(get_hslcolor(colorstart));
                    initialize_colorlayout(colorstart, cardviewcolor, edittextcolor);
                }
            } else {
                gradient = gradienttype;
            }

            // Types 1 to 4 select only their own button and show the start and end boxes in place
            // of the single color box; 0 clears all four buttons and shows the single box. Any
            // other value matches no case and leaves the views unchanged.
            switch (gradient) {
                case 1:
                    buttonhorizontal.setSelected(true);
                    buttonvertical.setSelected(false);
                    buttondiagonal.setSelected(false);
                    buttonradial.setSelected(false);
                    relativelayoutcolor.setVisibility(View.GONE);
                    layoutgradientcolor.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    buttonhorizontal.setSelected(false);
                    buttonvertical.setSelected(true);
                    buttondiagonal.setSelected(false);
                    buttonradial.setSelected(false);
                    relativelayoutcolor.setVisibility(View.GONE);
                    layoutgradientcolor.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    buttonhorizontal.setSelected(false);
                    buttonvertical.setSelected(false);
                    buttondiagonal.setSelected(true);
                    buttonradial.setSelected(false);
                    relativelayoutcolor.setVisibility(View.GONE);
                    layoutgradientcolor.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    buttonhorizontal.setSelected(false);
                    buttonvertical.setSelected(false);
                    buttondiagonal.setSelected(false);
                    buttonradial.setSelected(true);
                    relativelayoutcolor.setVisibility(View.GONE);
                    layoutgradientcolor.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    buttonhorizontal.setSelected(false);
                    buttonvertical.setSelected(false);
                    buttondiagonal.setSelected(false);
                    buttonradial.setSelected(false);
                    relativelayoutcolor.setVisibility(View.VISIBLE);
                    layoutgradientcolor.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "initialize_gradientbutton", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * If the alpha slider is hidden, a start or end color with alpha below 255 is refused with a
     * toast and nothing is stored; for example, colorstart 0x80FF0000 has alpha 128. Otherwise the
     * colors, the gradient type and the saved flag are written to ClsColorPicker and then the
     * listener runs. The sheet closes in both cases.
     */
    private void save_colors() {
        try {
            if (!colorpicker.get_alphaslider() && (Color.alpha(colorstart) < 255 || Color.alpha(colorend) < 255)) {
                Toast.makeText(context, getResources().getString(R.string.colorpicker_templatebackgroundcolorerror), Toast.LENGTH_SHORT).show();
            } else {
                colorpicker.set_colorstart(colorstart);
                colorpicker.set_colorend(colorend);
                colorpicker.set_gradient(gradient);
                // This class calls set_saved(true) only in this branch, after all three values are
                // written.
                colorpicker.set_saved(true);
                if (savelistener != null) {
                    savelistener.onSave();
                }
            }
            dismiss();
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "save_colors", e.getMessage(), 0, true, 3);
        }
    }

    /**
     * Converts an ARGB int into the slider model. RGBToHSL reads only red, green and blue, so
     * alpha is copied separately; opaque red gives H 0, S 1, L 0.5 and alpha 255. If a setter
     * throws, the partly filled object is still returned.
     */
    private IntegerHSLColor get_hslcolor(int color) {
        IntegerHSLColor hslcolor = new IntegerHSLColor();
        try {
            float[] hsl = new float[3];
            ColorUtils.RGBToHSL(Color.red(color), Color.green(color), Color.blue(color), hsl);
            hslcolor.setFloatH(hsl[0]);
            hslcolor.setFloatS(hsl[1]);
            hslcolor.setFloatL(hsl[2]);
            hslcolor.setIntA(Color.alpha(color));
        } catch (Exception e) {
            new ClsError().add_error(context, "ColorPickerBottomsheet", "get_hslcolor", e.getMessage(), 0, true, 3);
        }
        return hslcolor;
    }

    /**
     * Replaces any earlier listener; passing null makes save_colors skip the callback.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        savelistener = listener;
    }

    /**
     * onSave runs after a successful save, once the values are in ClsColorPicker, and before the
     * sheet is dismissed.
     */
    public interface OnSaveListener {
        void onSave();
    }
}

/*
 * Builds the shadow tab of the text editor and keeps its controls in step with the shadow settings
 * of the text object held by the host activity's text fragment (imageeditortext.text). onAttach
 * fetches that fragment, and onCreateView then binds the views, fills them from the stored values
 * and only after that attaches listeners. Every listener follows one pattern: read the stored
 * value, change it, compare, and only on a real change refresh the matching view and call
 * imageeditortext.add_text(true). Colour edits go through the activity's shared colorpicker object
 * and a ColorPickerBottomsheet whose save callback writes the chosen gradient and colours back.
 * The four toggle flags outlive the view so that clone() and the second constructor can carry them
 * into a new instance.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPickerBottomsheet;

/**
 * A Fragment whose state beyond the views is only the sheet reference and four toggle flags;
 * everything it edits lives on imageeditortext.text, so all handlers test that for null first and
 * do nothing when no text is loaded.
 */
public class ImageEditorTextTabShadow extends Fragment {

    /**
     * Set in onAttach; every handler and every error report reads the activity through this field.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * The text fragment taken from the activity; its public field text is the object all shadow
     * values are read from and written to.
     */
    private ImageEditorText imageeditortext;
    /**
     * The sheet opened last by open_colorpicker, or one handed in by the second constructor; kept
     * so a new open can dismiss the old sheet and so its save listener can be rebound to this
     * instance.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;
    /**
     * These four flags copy the selected state of the four toggle TextViews; the click handlers
     * keep them current, and initialize_layout pushes them back onto the views when a view is
     * created.
     */
    private boolean textviewrotatex10selected;
    private boolean textviewblurx10selected;
    private boolean textviewblurxx10selected;
    private boolean textviewbluryx10selected;

    private TextView textshadowblur;
    private TextView textshadowlong;
    private ConstraintLayout layoutcolor;
    private RelativeLayout layoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout layoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;
    private ConstraintLayout layoutshadowlong;
    private EditText edittextrotate;
    private ImageButton imagebuttonrotatenext;
    private ImageButton imagebuttonrotateback;
    private TextView textviewrotatex10;
    private LinearLayout layoutshadowblur;
    private EditText edittextblur;
    private ImageButton imagebuttonblurnext;
    private ImageButton imagebuttonblurback;
    private TextView textviewblurx10;
    private EditText edittextblurx;
    private ImageButton imagebuttonblurxnext;
    private ImageButton imagebuttonblurxback;
    private TextView textviewblurxx10;
    private EditText edittextblury;
    private ImageButton imagebuttonblurynext;
    private ImageButton imagebuttonbluryback;
    private TextView textviewbluryx10;

    /**
     * Starts with no sheet and every toggle off; the constructor Android uses when it recreates
     * the fragment.
     */
    public ImageEditorTextTabShadow() {
        try {
            this.colorpickerbottomsheet = null;
            this.textviewrotatex10selected = false;
            this.textviewblurx10selected = false;
            this.textviewblurxx10selected = false;
            this.textviewbluryx10selected = false;
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "ImageEditorTextTabShadow", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Lets a new instance start with a sheet and toggle states taken from another one, as clone()
     * does; the sheet's save listener is rebound to this instance once its view is created,
     * through initialize_click.
     */
    public ImageEditorTextTabShadow(ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewrotatex10selected, boolean textviewblurx10selected, boolean textviewblurxx10selected, boolean textviewbluryx10selected) {
        try {
            this.colorpickerbottomsheet = colorpickerbottomsheet;
            this.textviewrotatex10selected = textviewrotatex10selected;
            this.textviewblurx10selected = textviewblurx10selected;
            this.textviewblurxx10selected = textviewblurxx10selected;
            this.textviewbluryx10selected = textviewbluryx10selected;
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "ImageEditorTextTabShadow", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Returns a fresh instance holding the same sheet reference and the four toggle flags; views,
     * activity and text fragment are not carried over and get set again when the new instance is
     * attached and its view created.
     */
    @Override
    public ImageEditorTextTabShadow clone() {
        return new ImageEditorTextTabShadow(this.colorpickerbottomsheet, this.textviewrotatex10selected, this.textviewblurx10selected, this.textviewblurxx10selected, this.textviewbluryx10selected);
    }

    /**
     * Resolves the activity and text fragment before onCreateView runs, since initialize_layout
     * already reads imageeditortext.text.
     */
    @Override
    public void onAttach(Context context) {

        try {
            // The host must be an ImageEditorActivity; any other context makes this cast throw and
            // leaves both fields unset.
            this.imageeditoractivity = (ImageEditorActivity) context;
            // get_fragmenttext() is read once at attach time, so this tab keeps that fragment
            // until it is attached again.
            this.imageeditortext = this.imageeditoractivity.get_fragmenttext();
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onAttach", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

        // The super call comes after the fields are set, so they are in place before the
        // framework's own attach handling continues.
        super.onAttach(context);
    }

    /**
     * On any exception the error is recorded and null is returned, which leaves the fragment
     * without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The layout is inflated with attachToRoot false, so the framework adds it to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_shadow, container, false);

            // The three steps must stay in this order: initialize_layout and initialize_click both
            // use the fields bound here, and filling the edit texts before their watchers exist
            // keeps that first setText from firing the watchers and calling add_text.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onCreateView", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Binds each view field to its id in the inflated layout; a missing id gives null and the
     * first use of that field throws inside whichever method uses it.
     */
    private void initialize_var(View view) {

        try {
            this.textshadowblur = (TextView) view.findViewById(R.id.text_shadow);
            this.textshadowlong = (TextView) view.findViewById(R.id.text_long_shadow);

            this.layoutcolor = (ConstraintLayout) view.findViewById(R.id.layout_color);

            this.layoutcolorstart = (RelativeLayout) view.findViewById(R.id.relativelayout_colorstart);
            this.cardviewcolorstart = (CardView) view.findViewById(R.id.cardview_colorstart);
            this.textviewcolorstart = (TextView) view.findViewById(R.id.textview_colorstart);

            this.layoutcolorend = (RelativeLayout) view.findViewById(R.id.relativelayout_colorend);
            this.cardviewcolorend = (CardView) view.findViewById(R.id.cardview_colorend);
            this.textviewcolorend = (TextView) view.findViewById(R.id.textview_colorend);

            this.layoutshadowlong = (ConstraintLayout) view.findViewById(R.id.layout_long_shadow);
            this.edittextrotate = (EditText) view.findViewById(R.id.edittext_rotate);
            this.imagebuttonrotatenext = (ImageButton) view.findViewById(R.id.imagebutton_next_rotate);
            this.imagebuttonrotateback = (ImageButton) view.findViewById(R.id.imagebutton_back_rotate);
            this.textviewrotatex10 = (TextView) view.findViewById(R.id.textview_x10_rotate);

            this.layoutshadowblur = (LinearLayout) view.findViewById(R.id.layout_shadow);
            this.edittextblur = (EditText) view.findViewById(R.id.edittext_blur);
            this.imagebuttonblurnext = (ImageButton) view.findViewById(R.id.imagebutton_next_blur);
            this.imagebuttonblurback = (ImageButton) view.findViewById(R.id.imagebutton_back_blur);
            this.textviewblurx10 = (TextView) view.findViewById(R.id.textview_x10_blur);

            // The blurx and blury field groups are bound to the editText_move_x and
            // editText_move_y views and their buttons and toggles, not to views named blur.
            this.edittextblurx = (EditText) view.findViewById(R.id.editText_move_x);
            this.imagebuttonblurxnext = (ImageButton) view.findViewById(R.id.imageButton_next_x);
            this.imagebuttonblurxback = (ImageButton) view.findViewById(R.id.imageButton_back_x);
            this.textviewblurxx10 = (TextView) view.findViewById(R.id.textmovex10);

            this.edittextblury = (EditText) view.findViewById(R.id.editText_move_y);
            this.imagebuttonblurynext = (ImageButton) view.findViewById(R.id.imageButton_next_y);
            this.imagebuttonbluryback = (ImageButton) view.findViewById(R.id.imageButton_back_y);
            this.textviewbluryx10 = (TextView) view.findViewById(R.id.textmovey10);

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_var", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Shows the stored state: shadow type panels, colour swatches, the four numbers, then the four
     * toggles restored from the flags.
     */
    private void initialize_layout() {

        try {
            initialize_shadowtypelayout();

            initialize_colorlayout();

            initialize_edittextrotate();

            initialize_edittextblur();

            initialize_edittextblurx();

            initialize_edittextblury();

            // Restores each toggle from its flag so a clone or a recreated view shows the same
            // toggle state as before.
            this.textviewrotatex10.setSelected(this.textviewrotatex10selected);

            this.textviewblurx10.setSelected(this.textviewblurx10selected);

            this.textviewblurxx10.setSelected(this.textviewblurxx10selected);

            this.textviewbluryx10.setSelected(this.textviewbluryx10selected);
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_layout", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Attaches every listener; runs after initialize_layout so the first fill of the edit texts
     * does not reach the watchers.
     */
    private void initialize_click() {

        try {
            // Needed for a sheet passed to the second constructor, whose callback would otherwise
            // still point at the instance it came from; with no sheet yet it does nothing.
            set_onsavelistenercolorpickerbottomsheet();

            // Tapping blur turns the blur shadow on, or off if it is already the active type; for
            // example type 2 becomes 1, and type 1 becomes 0.
            this.textshadowblur.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        if (this.imageeditortext.text.get_shadowtype() == 1) {
                            this.imageeditortext.text.set_shadowtype(0);
                        }else {
                            this.imageeditortext.text.set_shadowtype(1);
                        }

                        // The panels are refreshed before add_text so the visible controls match
                        // the new type.
                        initialize_shadowtypelayout();

                        // add_text(true) is called after every change the tab makes to the text
                        // object.
                        this.imageeditortext.add_text(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Same toggle as the blur button but for type 2: type 2 goes back to 0, and 0 or 1
            // becomes 2.
            this.textshadowlong.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        if (this.imageeditortext.text.get_shadowtype() == 2) {
                            this.imageeditortext.text.set_shadowtype(0);
                        } else {
                            this.imageeditortext.text.set_shadowtype(2);
                        }

                        initialize_shadowtypelayout();

                        this.imageeditortext.add_text(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Both swatches open the same picker, which carries the gradient setting and both
            // colours at once, so the start and end swatches behave alike.
            this.layoutcolorstart.setOnClickListener(view -> {

                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.layoutcolorend.setOnClickListener(view -> {

                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Parses the typed number into the long shadow value; the rotate edit text is bound to
            // the shadowlong getters and setters.
            this.edittextrotate.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                // Runs on every keystroke and also when initialize_edittextrotate writes the field
                // back; in that second call the text is the stored value, so value equals
                // new_value and the handler stops, which ends the loop after one nested call.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        if (ImageEditorTextTabShadow.this.imageeditortext.text != null) {
                            // value is the stored number before the edit; new_value starts equal
                            // to it so a failed parse reads as "no change".
                            int value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowlong();
                            int new_value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowlong();

                            try {
                                // An empty field or a lone minus sign fails to parse, so clearing
                                // the field changes nothing and the empty text stays until the
                                // value is next written back.
                                new_value = Integer.parseInt(ImageEditorTextTabShadow.this.edittextrotate.getText().toString());
                            } catch (Exception ignored) { /* non-numeric input keeps the current value */ }

                            // Example: stored 1, the user types 5 after the 1; the text is "15",
                            // new_value 15, so 15 is stored, the field is rewritten as "15" with
                            // the caret kept at 2, and add_text runs.
                            if (value != new_value) {
                                ImageEditorTextTabShadow.this.imageeditortext.text.set_shadowlong(new_value);

                                // Writes back what set_shadowlong actually kept, so if the setter
                                // changes the number the field shows the stored one and not what
                                // was typed.
                                initialize_edittextrotate();

                                // Compared against the stored value after the set, not new_value,
                                // so add_text runs only if the stored value really moved.
                                if (value != ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowlong()) {
                                    ImageEditorTextTabShadow.this.imageeditortext.add_text(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ImageEditorTextTabShadow.this.imageeditoractivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, ImageEditorTextTabShadow.this.imageeditoractivity.activitystatus);
                    }
                }
            });

            // Steps the long shadow up by way of increase_shadowlong, passing the x10 toggle state
            // as its flag; if the stored value does not move, the field and add_text are left
            // alone.
            this.imagebuttonrotatenext.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowlong();

                        // The toggle's current selected state, not the flag field, is read here;
                        // the two are kept equal by the toggle's click handler.
                        this.imageeditortext.text.increase_shadowlong(this.textviewrotatex10.isSelected());

                        // The field rewrite below fires the watcher once, which finds the text
                        // equal to the stored value and returns without a second add_text.
                        if (value != this.imageeditortext.text.get_shadowlong()) {
                            initialize_edittextrotate();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imagebuttonrotateback.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowlong();

                        this.imageeditortext.text.decrease_shadowlong(this.textviewrotatex10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowlong()) {
                            initialize_edittextrotate();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Flips the toggle and copies the result into its flag, so clone() and a later view
            // creation see the same state.
            this.textviewrotatex10.setOnClickListener(view -> {

                try {
                    this.textviewrotatex10.setSelected(!this.textviewrotatex10.isSelected());

                    this.textviewrotatex10selected = this.textviewrotatex10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Same parse, compare, store and write-back cycle as the rotate watcher, applied to
            // the shadowblur value.
            this.edittextblur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        if (ImageEditorTextTabShadow.this.imageeditortext.text != null) {
                            int value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblur();
                            int new_value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblur();

                            try {
                                new_value = Integer.parseInt(ImageEditorTextTabShadow.this.edittextblur.getText().toString());
                            } catch (Exception ignored) { /* non-numeric input keeps the current value */ }

                            if (value != new_value) {
                                ImageEditorTextTabShadow.this.imageeditortext.text.set_shadowblur(new_value);

                                initialize_edittextblur();

                                if (value != ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblur()) {
                                    ImageEditorTextTabShadow.this.imageeditortext.add_text(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ImageEditorTextTabShadow.this.imageeditoractivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, ImageEditorTextTabShadow.this.imageeditoractivity.activitystatus);
                    }
                }
            });

            // The blur step buttons mirror the rotate buttons, using increase_shadowblur and
            // decrease_shadowblur with the blur toggle's state.
            this.imagebuttonblurnext.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblur();

                        this.imageeditortext.text.increase_shadowblur(this.textviewblurx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblur()) {
                            initialize_edittextblur();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imagebuttonblurback.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblur();

                        this.imageeditortext.text.decrease_shadowblur(this.textviewblurx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblur()) {
                            initialize_edittextblur();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Keeps the blur toggle and its flag in step, as the rotate toggle does.
            this.textviewblurx10.setOnClickListener(view -> {

                try {
                    this.textviewblurx10.setSelected(!this.textviewblurx10.isSelected());

                    this.textviewblurx10selected = this.textviewblurx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Same watcher cycle for shadowblurx, driven by the editText_move_x field; input that
            // fails to parse leaves the stored value as it was.
            this.edittextblurx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        if (ImageEditorTextTabShadow.this.imageeditortext.text != null) {
                            int value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblurx();
                            int new_value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblurx();

                            try {
                                new_value = Integer.parseInt(ImageEditorTextTabShadow.this.edittextblurx.getText().toString());
                            } catch (Exception ignored) { /* non-numeric input keeps the current value */ }

                            if (value != new_value) {
                                ImageEditorTextTabShadow.this.imageeditortext.text.set_shadowblurx(new_value);

                                initialize_edittextblurx();

                                if (value != ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblurx()) {
                                    ImageEditorTextTabShadow.this.imageeditortext.add_text(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ImageEditorTextTabShadow.this.imageeditoractivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, ImageEditorTextTabShadow.this.imageeditoractivity.activitystatus);
                    }
                }
            });

            // Step buttons for shadowblurx; the textmovex10 toggle's state is the flag passed to
            // increase_shadowblurx and decrease_shadowblurx.
            this.imagebuttonblurxnext.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblurx();

                        this.imageeditortext.text.increase_shadowblurx(this.textviewblurxx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblurx()) {
                            initialize_edittextblurx();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imagebuttonblurxback.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblurx();

                        this.imageeditortext.text.decrease_shadowblurx(this.textviewblurxx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblurx()) {
                            initialize_edittextblurx();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Flips the textmovex10 toggle and records it in textviewblurxx10selected.
            this.textviewblurxx10.setOnClickListener(view -> {

                try {
                    this.textviewblurxx10.setSelected(!this.textviewblurxx10.isSelected());

                    this.textviewblurxx10selected = this.textviewblurxx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Same watcher cycle for shadowblury through the editText_move_y field.
            this.edittextblury.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        if (ImageEditorTextTabShadow.this.imageeditortext.text != null) {
                            int value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblury();
                            int new_value = ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblury();

                            try {
                                new_value = Integer.parseInt(ImageEditorTextTabShadow.this.edittextblury.getText().toString());
                            } catch (Exception ignored) { /* non-numeric input keeps the current value */ }

                            if (value != new_value) {
                                ImageEditorTextTabShadow.this.imageeditortext.text.set_shadowblury(new_value);

                                initialize_edittextblury();

                                if (value != ImageEditorTextTabShadow.this.imageeditortext.text.get_shadowblury()) {
                                    ImageEditorTextTabShadow.this.imageeditortext.add_text(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ImageEditorTextTabShadow.this.imageeditoractivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, ImageEditorTextTabShadow.this.imageeditoractivity.activitystatus);
                    }
                }
            });

            // Step buttons for shadowblury, using the textmovey10 toggle's state as the flag.
            this.imagebuttonblurynext.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblury();

                        this.imageeditortext.text.increase_shadowblury(this.textviewbluryx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblury()) {
                            initialize_edittextblury();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imagebuttonbluryback.setOnClickListener(view -> {

                try {
                    if (this.imageeditortext.text != null) {
                        int value = this.imageeditortext.text.get_shadowblury();

                        this.imageeditortext.text.decrease_shadowblury(this.textviewbluryx10.isSelected());

                        if (value != this.imageeditortext.text.get_shadowblury()) {
                            initialize_edittextblury();

                            this.imageeditortext.add_text(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            // Flips the textmovey10 toggle and records it in textviewbluryx10selected.
            this.textviewbluryx10.setOnClickListener(view -> {

                try {
                    this.textviewbluryx10.setSelected(!this.textviewbluryx10.isSelected());

                    this.textviewbluryx10selected = this.textviewbluryx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_click", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Shows the colour row and only the controls for the active shadow type: 0 hides the colour
     * row and both panels, 1 shows colour and the blur panel, 2 shows colour and the long panel;
     * the matching type button is marked selected.
     */
    private void initialize_shadowtypelayout() {

        try {
            // Any type other than 0, 1 or 2 matches no case, so selection and visibility stay as
            // they were.
            if (this.imageeditortext.text != null) {
                // 0 = no shadow, 1 = blur shadow, 2 = long shadow
                switch (this.imageeditortext.text.get_shadowtype()) {
                    case 0:
                        this.textshadowblur.setSelected(false);
                        this.textshadowlong.setSelected(false);
                        this.layoutcolor.setVisibility(View.GONE);
                        this.layoutshadowlong.setVisibility(View.GONE);
                        this.layoutshadowblur.setVisibility(View.GONE);
                        break;
                    case 2:
                        this.textshadowblur.setSelected(false);
                        this.textshadowlong.setSelected(true);
                        this.layoutcolor.setVisibility(View.VISIBLE);
                        this.layoutshadowlong.setVisibility(View.VISIBLE);
                        this.layoutshadowblur.setVisibility(View.GONE);
                        break;
                    case 1:
                        this.textshadowblur.setSelected(true);
                        this.textshadowlong.setSelected(false);
                        this.layoutcolor.setVisibility(View.VISIBLE);
                        this.layoutshadowlong.setVisibility(View.GONE);
                        this.layoutshadowblur.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_shadowtypelayout", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * The start and end swatches are filled by the activity's colorpicker helper from the stored
     * gradient and colours; nothing is drawn while the helper or the text is null.
     */
    private void initialize_colorlayout() {

        try {
            if (this.imageeditoractivity.colorpicker != null && this.imageeditortext.text != null) {
                // The end swatch's container is passed along with its card and label, while the
                // start swatch's container is not.
                this.imageeditoractivity.colorpicker.initialize_colorlayout(this.imageeditortext.text.get_shadowgradient(), this.imageeditortext.text.get_shadowcolorstart(), this.imageeditortext.text.get_shadowcolorend(), this.cardviewcolorstart, this.textviewcolorstart, this.layoutcolorend, this.cardviewcolorend, this.textviewcolorend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_colorlayout", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Writes the stored long shadow value into its field and keeps the user's selection, clamped
     * to the new length.
     */
    private void initialize_edittextrotate() {

        try {
            if (this.imageeditortext.text != null) {
                // The selection is read before setText, because setText moves the caret.
                int selection_start = this.edittextrotate.getSelectionStart();
                int selection_end = this.edittextrotate.getSelectionEnd();

                // This setText fires the rotate watcher when listeners are attached; the watcher
                // sees the stored value and returns at once.
                this.edittextrotate.setText(String.valueOf(this.imageeditortext.text.get_shadowlong()));

                // Clamping stops setSelection from throwing when the new text is shorter; for
                // example a caret at 3 in "100" becomes 2 once the field shows "50".
                if (selection_start > this.edittextrotate.getText().length()) {selection_start = this.edittextrotate.getText().length();}
                if (selection_end > this.edittextrotate.getText().length()) {selection_end = this.edittextrotate.getText().length();}

                // With a caret and no selection the two ends are equal, so this only puts the
                // caret back.
                this.edittextrotate.setSelection(selection_start, selection_end);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_edittextrotate", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Same write-back and clamped selection as initialize_edittextrotate, for the blur field.
     */
    private void initialize_edittextblur() {

        try {
            if (this.imageeditortext.text != null) {
                int selection_start = this.edittextblur.getSelectionStart();
                int selection_end = this.edittextblur.getSelectionEnd();

                this.edittextblur.setText(String.valueOf(this.imageeditortext.text.get_shadowblur()));

                if (selection_start > this.edittextblur.getText().length()) {selection_start = this.edittextblur.getText().length();}
                if (selection_end > this.edittextblur.getText().length()) {selection_end = this.edittextblur.getText().length();}

                this.edittextblur.setSelection(selection_start, selection_end);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_edittextblur", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Same write-back for the move x field holding shadowblurx.
     */
    private void initialize_edittextblurx() {

        try {
            if (this.imageeditortext.text != null) {
                int selection_start = this.edittextblurx.getSelectionStart();
                int selection_end = this.edittextblurx.getSelectionEnd();

                this.edittextblurx.setText(String.valueOf(this.imageeditortext.text.get_shadowblurx()));

                if (selection_start > this.edittextblurx.getText().length()) {selection_start = this.edittextblurx.getText().length();}
                if (selection_end > this.edittextblurx.getText().length()) {selection_end = this.edittextblurx.getText().length();}

                this.edittextblurx.setSelection(selection_start, selection_end);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_edittextblurx", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Same write-back for the move y field holding shadowblury.
     */
    private void initialize_edittextblury() {

        try {
            if (this.imageeditortext.text != null) {
                int selection_start = this.edittextblury.getSelectionStart();
                int selection_end = this.edittextblury.getSelectionEnd();

                this.edittextblury.setText(String.valueOf(this.imageeditortext.text.get_shadowblury()));

                if (selection_start > this.edittextblury.getText().length()) {selection_start = this.edittextblury.getText().length();}
                if (selection_end > this.edittextblury.getText().length()) {selection_end = this.edittextblury.getText().length();}

                this.edittextblury.setSelection(selection_start, selection_end);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "initialize_edittextblury", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Loads the stored shadow gradient and colours into the activity's shared colorpicker and
     * opens a new sheet; nothing opens while the picker or the text is null.
     */
    private void open_colorpicker() {

        try {
            if (this.imageeditoractivity.colorpicker != null && this.imageeditortext.text != null) {
                // reset() runs first so settings left by an earlier use of the shared picker do
                // not carry into this one.
                this.imageeditoractivity.colorpicker.reset();

                this.imageeditoractivity.colorpicker.set_alphaslider(true);
                this.imageeditoractivity.colorpicker.set_gradientlayout(true);
                this.imageeditoractivity.colorpicker.set_gradient(this.imageeditortext.text.get_shadowgradient());
                this.imageeditoractivity.colorpicker.set_colorstart(this.imageeditortext.text.get_shadowcolorstart());
                this.imageeditoractivity.colorpicker.set_colorend(this.imageeditortext.text.get_shadowcolorend());

                // Only one sheet stays open: a sheet this instance still holds is dismissed before
                // the new one is made.
                if (this.colorpickerbottomsheet != null) {
                    this.colorpickerbottomsheet.dismiss();
                }

                // A new sheet is built for each open, so the listener must be set on it again
                // below.
                this.colorpickerbottomsheet = new ColorPickerBottomsheet();
                // The listener is set before show() so the sheet can never be saved without a
                // callback in place.
                set_onsavelistenercolorpickerbottomsheet();
                // Shown through the activity's fragment manager under the tag
                // "ColorPickerBottomsheet".
                this.colorpickerbottomsheet.show(this.imageeditoractivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "open_colorpicker", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Binds the save callback of the sheet held now; with no sheet it does nothing, which is the
     * usual case when initialize_click calls it on a new instance.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {

        try {
            // The callback reads the result from the activity's colorpicker, not from the sheet,
            // so it must not reset that picker before reading.
            if (this.colorpickerbottomsheet != null) {
                this.colorpickerbottomsheet.setOnSaveListener(() -> {

                    try {
                        if (this.imageeditoractivity.colorpicker != null) {
                            // get_saved() decides whether the choice is applied; if it is false
                            // the picker is only reset below.
                            if (this.imageeditoractivity.colorpicker.get_saved() && this.imageeditortext.text != null) {
                                int gradient = this.imageeditoractivity.colorpicker.get_gradient();
                                int colorstart = this.imageeditoractivity.colorpicker.get_colorstart();
                                int colorend = this.imageeditoractivity.colorpicker.get_colorend();

                                // The three values are written together, and only if at least one
                                // differs, so saving an unchanged choice does not call add_text.
                                if (gradient != this.imageeditortext.text.get_shadowgradient() || colorstart != this.imageeditortext.text.get_shadowcolorstart() || colorend != this.imageeditortext.text.get_shadowcolorend()) {
                                    this.imageeditortext.text.set_shadowgradient(gradient);
                                    this.imageeditortext.text.set_shadowcolorstart(colorstart);
                                    this.imageeditortext.text.set_shadowcolorend(colorend);

                                    initialize_colorlayout();

                                    this.imageeditortext.add_text(true);
                                }
                            }
                            // The picker is reset whether or not the choice was saved, so the next
                            // opener starts from reset state.
                            this.imageeditoractivity.colorpicker.reset();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "onSave", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

}

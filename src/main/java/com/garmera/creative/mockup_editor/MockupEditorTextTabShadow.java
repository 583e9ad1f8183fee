/*
 * Fragment tab that edits the shadow of the text currently selected in the mockup editor. It
 * covers a shadow type switch, start and end shadow colors picked in a bottom sheet, a long-shadow
 * value, and a blur amount with x and y offsets. Each handler that changes a value reaches the
 * text object through the host activity's mockupeditor and takes an undo snapshot with
 * initialize_textundo before writing. It then redraws through initialize_mockup(true).
 * onCreateView binds the views and fills them from the model before attaching any listener, so the
 * initial fills never write back. The four step-size toggles and the open color sheet live in
 * fields so that clone can hand them to a new instance.
 */
package com.garmera.creative.mockup_editor;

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
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class MockupEditorTextTabShadow extends Fragment {

    /**
     * Host activity, set in onAttach and null before that. It owns the editor model, the shared
     * colorpicker state and the activitystatus passed with each error report, and the handlers
     * reach the text being edited only through it.
     */
    private MockupEditorActivity mockupeditoractivity;

    /**
     * Shadow type buttons. Tapping one selects its type, or turns the shadow off (type 0) if that
     * type is already active; initialize_shadowtypelayout keeps their selected state in step with
     * the model.
     */
    private TextView textshadowblur;
    private TextView textshadowlong;
    /**
     * Color panel holding the start and end swatches. It is shown for shadow types 1 and 2 and
     * hidden for type 0.
     */
    private ConstraintLayout layoutcolor;
    private RelativeLayout layoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout layoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;

    /**
     * Long-shadow group with a value field, step buttons and a step-size toggle. It is visible
     * only while the shadow type is 2.
     */
    private ConstraintLayout layoutshadowlong;
    private EditText edittextrotate;
    private ImageButton imagebuttonrotatenext;
    private ImageButton imagebuttonrotateback;
    private TextView textviewrotatex10;

    /**
     * Blur panel with three value/step/toggle groups for blur amount, x offset and y offset. It is
     * visible only while the shadow type is 1.
     */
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
     * Color picker sheet last opened from this tab, or null if none has been opened.
     * open_colorpicker dismisses the old sheet before this field is pointed at a new one.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;
    /**
     * These four flags mirror the selected state of the four x10 toggles, so that clone can carry
     * them and initialize_layout can put them back on the views. The step buttons read the view
     * state itself and pass it as the flag to the matching increase or decrease call.
     */
    private boolean textviewrotatex10selected;
    private boolean textviewblurx10selected;
    private boolean textviewblurxx10selected;
    private boolean textviewbluryx10selected;

    /**
     * Starts with no picker sheet and every step toggle off. Android recreates fragments through a
     * public no-argument constructor, so this one must stay.
     */
    public MockupEditorTextTabShadow() {

        try {

            colorpickerbottomsheet = null;
            textviewrotatex10selected = false;
            textviewblurx10selected = false;
            textviewblurxx10selected = false;
            textviewbluryx10selected = false;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "MockupEditorTextTabShadow", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Used by clone to carry a picker sheet and the four toggle states into a new instance. The
     * fields are set before any view exists, so initialize_layout later copies the toggles onto
     * the views and initialize_click re-binds the save listener of a carried sheet.
     */
    public MockupEditorTextTabShadow(ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewrotatex10selected,
                               boolean textviewblurx10selected, boolean textviewblurxx10selected, boolean textviewbluryx10selected) {

        try {

            this.colorpickerbottomsheet = colorpickerbottomsheet;
            this.textviewrotatex10selected = textviewrotatex10selected;
            this.textviewblurx10selected = textviewblurx10selected;
            this.textviewblurxx10selected = textviewblurxx10selected;
            this.textviewbluryx10selected = textviewbluryx10selected;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "MockupEditorTextTabShadow", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Builds a fresh fragment holding the same sheet reference and toggle flags. Views and the
     * host activity are not copied; the new fragment gets them in onAttach and onCreateView.
     */
    public MockupEditorTextTabShadow clone() {
        return new MockupEditorTextTabShadow(colorpickerbottomsheet, textviewrotatex10selected,
                textviewblurx10selected, textviewblurxx10selected, textviewbluryx10selected);
    }

    @Override
    public void onAttach(Context context){

        try {

            // The host must be a MockupEditorActivity. With any other context the cast throws and
            // the catch runs, and the field is not assigned.
            mockupeditoractivity = (MockupEditorActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onAttach", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

        // The superclass call comes after the try block, so it runs whether or not the cast
        // succeeded.
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try {

            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container itself.
            View view = inflater.inflate(R.layout.image_editor_text_shadow, container, false);
            // Order matters here. Views must be looked up before they are filled. Filling comes
            // before initialize_click, so the setText calls that populate the four edit fields run
            // while no TextWatcher is attached yet, and they neither write to the model nor take
            // undo snapshots.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onCreateView", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
            // If any step throws, the error is reported and null is returned, so the fragment
            // shows no view.
            return null;
        }

    }

    /**
     * Looks up each control by id in the freshly inflated layout. The fill helpers and the
     * listeners in initialize_click dereference these fields directly, so this must run first.
     */
    private void initialize_var(View view) {

        try {

            textshadowblur = view.findViewById(R.id.text_shadow);
            textshadowlong = view.findViewById(R.id.text_long_shadow);
            layoutcolor = view.findViewById(R.id.layout_color);
            layoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            layoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            textviewcolorend = view.findViewById(R.id.textview_colorend);
            layoutshadowlong = view.findViewById(R.id.layout_long_shadow);
            edittextrotate = view.findViewById(R.id.edittext_rotate);
            imagebuttonrotatenext = view.findViewById(R.id.imagebutton_next_rotate);
            imagebuttonrotateback = view.findViewById(R.id.imagebutton_back_rotate);
            textviewrotatex10 = view.findViewById(R.id.textview_x10_rotate);
            layoutshadowblur = view.findViewById(R.id.layout_shadow);
            edittextblur = view.findViewById(R.id.edittext_blur);
            imagebuttonblurnext = view.findViewById(R.id.imagebutton_next_blur);
            imagebuttonblurback = view.findViewById(R.id.imagebutton_back_blur);
            textviewblurx10 = view.findViewById(R.id.textview_x10_blur);
            // The offset controls use the editText_move_x, imageButton_next_x, imageButton_back_x
            // and textmovex10 ids and are bound here as the blur x group. The y group below
            // follows the same pattern.
            edittextblurx = view.findViewById(R.id.editText_move_x);
            imagebuttonblurxnext = view.findViewById(R.id.imageButton_next_x);
            imagebuttonblurxback = view.findViewById(R.id.imageButton_back_x);
            textviewblurxx10 = view.findViewById(R.id.textmovex10);
            edittextblury = view.findViewById(R.id.editText_move_y);
            imagebuttonblurynext = view.findViewById(R.id.imageButton_next_y);
            imagebuttonbluryback = view.findViewById(R.id.imageButton_back_y);
            textviewbluryx10 = view.findViewById(R.id.textmovey10);

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_var", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Fills every control from the current text's shadow settings, then restores the step toggles.
     * Each helper checks the model for null itself, so with no text selected the value controls
     * keep their layout defaults.
     */
    private void initialize_layout() {

        try {

            initialize_shadowtypelayout();
            initialize_colorlayout();
            initialize_edittextrotate();
            initialize_edittextblur();
            initialize_edittextblurx();
            initialize_edittextblury();
            // Toggle states come from this fragment's flags, not from the text model, so they stay
            // the same when another text is selected, and a cloned tab starts with the same step
            // sizes.
            textviewrotatex10.setSelected(textviewrotatex10selected);
            textviewblurx10.setSelected(textviewblurx10selected);
            textviewblurxx10.setSelected(textviewblurxx10selected);
            textviewbluryx10.setSelected(textviewbluryx10selected);

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_layout", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

    }

    private void initialize_click() {

        try {

            // Binds the save callback to a sheet passed in through the constructor. In a fresh
            // fragment the sheet is null, so this does nothing until open_colorpicker creates one.
            set_onsavelistenercolorpickerbottomsheet();

            // Type 1 works as an on/off switch. From 1 it goes to 0, and from 0 or 2 it goes to 1.
            // For example, with the long shadow active (2), a tap here sets 1, and the panels
            // switch from long to blur.
            textshadowblur.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        // The snapshot is taken before the type changes, so undo returns to the
                        // previous type.
                        mockupeditoractivity.initialize_textundo();

                        if (mockupeditoractivity.mockupeditor.get_text().get_shadowtype() == 1) {
                            mockupeditoractivity.mockupeditor.get_text().set_shadowtype(0);
                        } else {
                            mockupeditoractivity.mockupeditor.get_text().set_shadowtype(1);
                        }

                        // Panel visibility is refreshed from the new type before the mockup is
                        // redrawn.
                        initialize_shadowtypelayout();
                        mockupeditoractivity.initialize_mockup(true);

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // The same switch for type 2. From 2 it goes to 0, and from 0 or 1 it goes to 2.
            textshadowlong.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        mockupeditoractivity.initialize_textundo();

                        if (mockupeditoractivity.mockupeditor.get_text().get_shadowtype() == 2) {
                            mockupeditoractivity.mockupeditor.get_text().set_shadowtype(0);
                        } else {
                            mockupeditoractivity.mockupeditor.get_text().set_shadowtype(2);
                        }

                        initialize_shadowtypelayout();
                        mockupeditoractivity.initialize_mockup(true);

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Both swatches open the same picker, which edits the gradient flag and the start and
            // end colors together.
            layoutcolorstart.setOnClickListener(view -> {

                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            layoutcolorend.setOnClickListener(view -> {

                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Applies typed long-shadow values on every keystroke. afterTextChanged and
            // beforeTextChanged are left empty because all the work happens in onTextChanged.
            edittextrotate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                            // Both locals start at the stored value, so if parsing fails they stay
                            // equal and the edit is ignored.
                            int shadowlongold = mockupeditoractivity.mockupeditor.get_text().get_shadowlong();
                            int shadowlongnew = mockupeditoractivity.mockupeditor.get_text().get_shadowlong();

                            try {
                                // Empty text, a lone minus sign, non-digits or a number outside
                                // int range throw here. The exception is swallowed, and the model
                                // keeps its value while the field keeps the text the user typed.
                                shadowlongnew = Integer.parseInt(edittextrotate.getText().toString());
                            } catch (Exception e) { }

                            // Only a number that differs from the stored one takes an undo
                            // snapshot and writes the model. This comparison also ends the
                            // re-entry described below.
                            if (shadowlongold != shadowlongnew) {

                                mockupeditoractivity.initialize_textundo();

                                mockupeditoractivity.mockupeditor.get_text().set_shadowlong(shadowlongnew);
                                // Rewrites the field from the stored value, which fires this
                                // watcher again because setText notifies TextWatchers. On that
                                // second pass the parsed text equals the stored value, so it stops
                                // at the comparison above. If the setter stores something other
                                // than the typed number, the field shows the stored number
                                // instead.
                                initialize_edittextrotate();

                                // The redraw runs only if the stored value really moved from where
                                // it started. For example, stored 10 and typed 15: if the setter
                                // keeps 15, the field is rewritten to "15" and the mockup is
                                // redrawn.
                                if (shadowlongold != mockupeditoractivity.mockupeditor.get_text().get_shadowlong()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(),
                                0, true, mockupeditoractivity.activitystatus );
                    }

                }

                @Override
                public void afterTextChanged(Editable s) { }

            });

            // Steps the long-shadow value up. The x10 toggle's current selected state is passed to
            // increase_shadowlong as its flag.
            imagebuttonrotatenext.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowlongold = mockupeditoractivity.mockupeditor.get_text().get_shadowlong();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().increase_shadowlong(textviewrotatex10.isSelected());

                        // The field and mockup are refreshed only when the stored value changed,
                        // so a step that leaves it where it was causes no redraw.
                        if (shadowlongold != mockupeditoractivity.mockupeditor.get_text().get_shadowlong()) {
                            initialize_edittextrotate();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Mirror of the next button, stepping down through decrease_shadowlong with the same
            // x10 flag.
            imagebuttonrotateback.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowlongold = mockupeditoractivity.mockupeditor.get_text().get_shadowlong();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().decrease_shadowlong(textviewrotatex10.isSelected());

                        if (shadowlongold != mockupeditoractivity.mockupeditor.get_text().get_shadowlong()) {
                            initialize_edittextrotate();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Flips the step-size toggle and copies the new state into its flag so a clone keeps
            // it. The step buttons read the view's selected state at click time, so the change
            // takes effect on the next click.
            textviewrotatex10.setOnClickListener(view -> {

                try {

                    textviewrotatex10.setSelected(!textviewrotatex10.isSelected());
                    textviewrotatex10selected = textviewrotatex10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Blur amount field, using the same parse, compare, write and rewrite cycle as the
            // long-shadow field.
            edittextblur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                            int shadowblurold = mockupeditoractivity.mockupeditor.get_text().get_shadowblur();
                            // Both locals start at the stored blur, so a failed parse leaves them
                            // equal and nothing is written.
                            int shadowblurnew = mockupeditoractivity.mockupeditor.get_text().get_shadowblur();

                            try {
                                // Text that is not a valid int is ignored here and shadowblurnew
                                // keeps the stored value.
                                shadowblurnew = Integer.parseInt(edittextblur.getText().toString());
                            } catch (Exception e) { }

                            if (shadowblurold != shadowblurnew) {

                                mockupeditoractivity.initialize_textundo();

                                mockupeditoractivity.mockupeditor.get_text().set_shadowblur(shadowblurnew);
                                // Rewriting the field re-enters this watcher once, and on that
                                // pass the parsed value equals the stored one.
                                initialize_edittextblur();

                                // Redraws only if the stored blur ended up different from its
                                // value before the edit.
                                if (shadowblurold != mockupeditoractivity.mockupeditor.get_text().get_shadowblur()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(),
                                0, true, mockupeditoractivity.activitystatus );
                    }

                }

                @Override
                public void afterTextChanged(Editable s) { }

            });

            // Steps the blur amount up, with the blur x10 toggle's state passed as the flag.
            imagebuttonblurnext.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowblurold = mockupeditoractivity.mockupeditor.get_text().get_shadowblur();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().increase_shadowblur(textviewblurx10.isSelected());

                        // If the blur did not move, neither the field nor the mockup is refreshed.
                        if (shadowblurold != mockupeditoractivity.mockupeditor.get_text().get_shadowblur()) {
                            initialize_edittextblur();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Steps the blur amount down with the same flag.
            imagebuttonblurback.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowblurold = mockupeditoractivity.mockupeditor.get_text().get_shadowblur();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().decrease_shadowblur(textviewblurx10.isSelected());

                        if (shadowblurold != mockupeditoractivity.mockupeditor.get_text().get_shadowblur()) {
                            initialize_edittextblur();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Flips the blur step-size toggle and mirrors it into its flag.
            textviewblurx10.setOnClickListener(view -> {

                try {

                    textviewblurx10.setSelected(!textviewblurx10.isSelected());
                    textviewblurx10selected = textviewblurx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Blur x offset field, using the same parse, compare, write and rewrite cycle as the
            // other value fields.
            edittextblurx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                            int shadowblurxold = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();
                            // Seeding the new value with the stored one makes an unparsable entry
                            // a no-op.
                            int shadowblurxnew = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();

                            try {
                                // An empty or non-numeric entry throws here and is ignored,
                                // leaving the model unchanged.
                                shadowblurxnew = Integer.parseInt(edittextblurx.getText().toString());
                            } catch (Exception e) {
                            }

                            if (shadowblurxold != shadowblurxnew) {

                                mockupeditoractivity.initialize_textundo();

                                mockupeditoractivity.mockupeditor.get_text().set_shadowblurx(shadowblurxnew);
                                // The rewrite fires this watcher once more, and the comparison
                                // above stops that second pass.
                                initialize_edittextblurx();

                                // Redraws only when the stored x offset differs from its value
                                // before the edit.
                                if (shadowblurxold != mockupeditoractivity.mockupeditor.get_text().get_shadowblurx()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(),
                                0, true, mockupeditoractivity.activitystatus );
                    }

                }

                @Override
                public void afterTextChanged(Editable s) { }

            });

            // Steps the x offset up using the x group's own x10 toggle.
            imagebuttonblurxnext.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowblurxold = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().increase_shadowblurx(textviewblurxx10.isSelected());

                        // An unchanged x offset skips both the field rewrite and the redraw.
                        if (shadowblurxold != mockupeditoractivity.mockupeditor.get_text().get_shadowblurx()) {
                            initialize_edittextblurx();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Steps the x offset down using the same toggle.
            imagebuttonblurxback.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowblurxold = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().decrease_shadowblurx(textviewblurxx10.isSelected());

                        if (shadowblurxold != mockupeditoractivity.mockupeditor.get_text().get_shadowblurx()) {
                            initialize_edittextblurx();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Flips the x offset step-size toggle and mirrors it into its flag.
            textviewblurxx10.setOnClickListener(view -> {

                try {

                    textviewblurxx10.setSelected(!textviewblurxx10.isSelected());
                    textviewblurxx10selected = textviewblurxx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Blur y offset field, using the same parse, compare, write and rewrite cycle.
            edittextblury.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                            int shadowbluryold = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();
                            // Holds the candidate y offset and starts at the stored one, so a
                            // failed parse leaves nothing to apply.
                            int shadowbluryknew = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();

                            try {
                                // An entry that does not parse as an int is ignored here.
                                shadowbluryknew = Integer.parseInt(edittextblury.getText().toString());
                            } catch (Exception e) { }

                            if (shadowbluryold != shadowbluryknew) {

                                mockupeditoractivity.initialize_textundo();

                                mockupeditoractivity.mockupeditor.get_text().set_shadowblury(shadowbluryknew);
                                // The rewrite re-enters this watcher once, and the equal values
                                // stop that pass at the comparison above.
                                initialize_edittextblury();

                                // Redraws only if the stored y offset actually moved.
                                if (shadowbluryold != mockupeditoractivity.mockupeditor.get_text().get_shadowblury()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(),
                                0, true, mockupeditoractivity.activitystatus );
                    }

                }

                @Override
                public void afterTextChanged(Editable s) { }

            });

            // Steps the y offset up with the y group's x10 toggle as the flag.
            imagebuttonblurynext.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowbluryold = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().increase_shadowblury(textviewbluryx10.isSelected());

                        // Field and mockup are refreshed only when the stored y offset changed.
                        if (shadowbluryold != mockupeditoractivity.mockupeditor.get_text().get_shadowblury()) {
                            initialize_edittextblury();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Steps the y offset down with the same toggle.
            imagebuttonbluryback.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                        int shadowbluryold = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().decrease_shadowblury(textviewbluryx10.isSelected());

                        if (shadowbluryold != mockupeditoractivity.mockupeditor.get_text().get_shadowblury()) {
                            initialize_edittextblury();
                            mockupeditoractivity.initialize_mockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

            // Flips the y offset step-size toggle and mirrors it into its flag.
            textviewbluryx10.setOnClickListener(view -> {

                try {

                    textviewbluryx10.setSelected(!textviewbluryx10.isSelected());
                    textviewbluryx10selected = textviewbluryx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(),
                            2, true, mockupeditoractivity.activitystatus );
                }

            });

        } catch (Exception e) {
            // All listeners are attached inside one try block, so an exception part-way through
            // leaves the remaining controls without listeners.
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_click", e.getMessage(),
                    0, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Maps the shadow type to button selection and panel visibility. Type 1 selects blur and shows
     * the color and blur panels. Type 2 selects long and shows the color and long panels. Type 0
     * clears both buttons and hides all three panels. Any other value matches no case and leaves
     * the views as they were.
     */
    private void initialize_shadowtypelayout() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                switch (mockupeditoractivity.mockupeditor.get_text().get_shadowtype()) {

                    case 1 : {

                        textshadowblur.setSelected(true);
                        textshadowlong.setSelected(false);
                        layoutcolor.setVisibility(View.VISIBLE);
                        layoutshadowlong.setVisibility(View.GONE);
                        layoutshadowblur.setVisibility(View.VISIBLE);

                        break;

                    }

                    case 2 : {

                        textshadowblur.setSelected(false);
                        textshadowlong.setSelected(true);
                        layoutcolor.setVisibility(View.VISIBLE);
                        layoutshadowlong.setVisibility(View.VISIBLE);
                        layoutshadowblur.setVisibility(View.GONE);

                        break;

                    }

                    case 0 : {

                        textshadowblur.setSelected(false);
                        textshadowlong.setSelected(false);
                        layoutcolor.setVisibility(View.GONE);
                        layoutshadowlong.setVisibility(View.GONE);
                        layoutshadowblur.setVisibility(View.GONE);

                        break;

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_shadowtypelayout", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Hands the swatch drawing to the activity's shared colorpicker, passing the text's shadow
     * gradient, start color and end color along with the start swatch views and the end container,
     * card and label. Nothing happens if the picker, the editor or the text is missing.
     */
    private void initialize_colorlayout() {

        try {

            if (mockupeditoractivity.colorpicker != null && mockupeditoractivity.mockupeditor != null &&
                    mockupeditoractivity.mockupeditor.get_text() != null) {

                mockupeditoractivity.colorpicker.initialize_colorlayout(mockupeditoractivity.mockupeditor.get_text().get_shadowgradient(),
                        mockupeditoractivity.mockupeditor.get_text().get_shadowcolorstart(),
                        mockupeditoractivity.mockupeditor.get_text().get_shadowcolorend(), cardviewcolorstart, textviewcolorstart,
                        layoutcolorend, cardviewcolorend, textviewcolorend);

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_colorlayout", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Writes the stored long-shadow value into its field without losing the cursor. The selection
     * is read first because setText resets it, and then it is clamped to the new text length
     * before being restored.
     */
    private void initialize_edittextrotate() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                int edittextrotatestart = edittextrotate.getSelectionStart();
                int edittextrotateend = edittextrotate.getSelectionEnd();

                edittextrotate.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_shadowlong()));

                // Clamping keeps setSelection inside the text. For example, with text "100" and
                // the cursor at 3, a stored value of 5 gives "5" of length 1, so start and end
                // both become 1 and the cursor sits at the end.
                edittextrotatestart = (edittextrotatestart > edittextrotate.getText().length()) ? edittextrotate.getText().length() : edittextrotatestart;
                edittextrotateend = (edittextrotateend > edittextrotate.getText().length()) ? edittextrotate.getText().length() : edittextrotateend;

                edittextrotate.setSelection(edittextrotatestart, edittextrotateend);

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_edittextrotate", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Same selection-preserving rewrite for the blur amount field. It is called from
     * initialize_layout, the blur watcher and the blur step buttons.
     */
    private void initialize_edittextblur() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                int edittextblurstart = edittextblur.getSelectionStart();
                int edittextblurend = edittextblur.getSelectionEnd();

                edittextblur.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_shadowblur()));

                edittextblurstart = (edittextblurstart > edittextblur.getText().length()) ? edittextblur.getText().length() : edittextblurstart;
                edittextblurend = (edittextblurend > edittextblur.getText().length()) ? edittextblur.getText().length() : edittextblurend;

                edittextblur.setSelection(edittextblurstart, edittextblurend);

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_edittextblur", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Same selection-preserving rewrite for the blur x offset field.
     */
    private void initialize_edittextblurx() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                int edittextblurxstart = edittextblurx.getSelectionStart();
                int edittextblurxend = edittextblurx.getSelectionEnd();

                edittextblurx.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_shadowblurx()));

                edittextblurxstart = (edittextblurxstart > edittextblurx.getText().length()) ? edittextblurx.getText().length() : edittextblurxstart;
                edittextblurxend = (edittextblurxend > edittextblurx.getText().length()) ? edittextblurx.getText().length() : edittextblurxend;

                edittextblurx.setSelection(edittextblurxstart, edittextblurxend);

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_edittextblurx", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Same selection-preserving rewrite for the blur y offset field.
     */
    private void initialize_edittextblury() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {

                int edittextbluryystart = edittextblury.getSelectionStart();
                int edittextbluryend = edittextblury.getSelectionEnd();

                edittextblury.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_shadowblury()));

                edittextbluryystart = (edittextbluryystart > edittextblury.getText().length()) ? edittextblury.getText().length() : edittextbluryystart;
                edittextbluryend = (edittextbluryend > edittextblury.getText().length()) ? edittextblury.getText().length() : edittextbluryend;

                edittextblury.setSelection(edittextbluryystart, edittextbluryend);

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "initialize_edittextblury", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Loads this tab's shadow colors into the activity's shared colorpicker state, then opens a
     * new picker sheet. Nothing opens if the picker, the editor or the text is missing.
     */
    private void open_colorpicker() {

        try {

            if (mockupeditoractivity.colorpicker != null && mockupeditoractivity.mockupeditor != null &&
                    mockupeditoractivity.mockupeditor.get_text() != null) {

                // Reset clears what an earlier use of the shared picker left behind before alpha,
                // gradient mode and the current shadow gradient and colors are loaded.
                mockupeditoractivity.colorpicker.reset();
                mockupeditoractivity.colorpicker.set_alphaslider(true);
                mockupeditoractivity.colorpicker.set_gradientlayout(true);
                mockupeditoractivity.colorpicker.set_gradient(mockupeditoractivity.mockupeditor.get_text().get_shadowgradient());
                mockupeditoractivity.colorpicker.set_colorstart(mockupeditoractivity.mockupeditor.get_text().get_shadowcolorstart());
                mockupeditoractivity.colorpicker.set_colorend(mockupeditoractivity.mockupeditor.get_text().get_shadowcolorend());

                // Dismissing the earlier sheet means at most one sheet opened from this tab is
                // showing when the new one appears.
                if (colorpickerbottomsheet != null) {
                    colorpickerbottomsheet.dismiss();
                }

                colorpickerbottomsheet = new ColorPickerBottomsheet();

                // The save callback is bound before show, so a save on the new sheet reaches this
                // tab.
                set_onsavelistenercolorpickerbottomsheet();

                colorpickerbottomsheet.show(mockupeditoractivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "open_colorpicker", e.getMessage(),
                    2, true, mockupeditoractivity.activitystatus );
        }

    }

    /**
     * Registers the callback that applies the picker's result to the text's shadow. It does
     * nothing while no sheet exists, and it is called both from initialize_click and from
     * open_colorpicker.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {

        try {

            if (colorpickerbottomsheet != null) {

                colorpickerbottomsheet.setOnSaveListener(() -> {

                    try {

                        if (mockupeditoractivity.colorpicker != null) {

                            // Changes are applied only when get_saved reports a confirmed choice.
                            // Otherwise the model is left as it was and only the reset below runs.
                            if (mockupeditoractivity.colorpicker.get_saved()) {

                                if (mockupeditoractivity.mockupeditor != null &&
                                        mockupeditoractivity.mockupeditor.get_text() != null) {

                                    int gradientnew = mockupeditoractivity.colorpicker.get_gradient();
                                    int colorstartnew = mockupeditoractivity.colorpicker.get_colorstart();
                                    int colorendnew = mockupeditoractivity.colorpicker.get_colorend();

                                    // All three values are written together if any one of them
                                    // differs, behind a single undo snapshot. If all three match
                                    // the model, the snapshot and the redraw are skipped.
                                    if (gradientnew != mockupeditoractivity.mockupeditor.get_text().get_shadowgradient() ||
                                            colorstartnew != mockupeditoractivity.mockupeditor.get_text().get_shadowcolorstart() ||
                                            colorendnew != mockupeditoractivity.mockupeditor.get_text().get_shadowcolorend()) {

                                        mockupeditoractivity.initialize_textundo();

                                        mockupeditoractivity.mockupeditor.get_text().set_shadowgradient(gradientnew);
                                        mockupeditoractivity.mockupeditor.get_text().set_shadowcolorstart(colorstartnew);
                                        mockupeditoractivity.mockupeditor.get_text().set_shadowcolorend(colorendnew);

                                        // Swatches are refreshed from the new model values before
                                        // the mockup is redrawn.
                                        initialize_colorlayout();
                                        mockupeditoractivity.initialize_mockup(true);

                                    }

                                }

                            }

                            // Reset runs whether or not a choice was saved, so this tab's values
                            // are not left in the shared picker for its next use.
                            mockupeditoractivity.colorpicker.reset();

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "onSave", e.getMessage(),
                                2, true, mockupeditoractivity.activitystatus );
                    }

                });

            }

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabShadow", "set_onsavelistenercolorpickerbottomsheet",
                    e.getMessage(), 0, true, mockupeditoractivity.activitystatus );
        }

    }

}

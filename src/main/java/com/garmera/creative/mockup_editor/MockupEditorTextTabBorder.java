/*
 * Builds the border tab for the selected text in the mockup editor, where the user sets the border
 * colour and the border thickness. Every edit reads and writes the text object held by the host
 * activity's mockupeditor, and the colour picker state is shared through the activity's
 * colorpicker. Each change records an undo step through initialize_textundo before it mutates the
 * text, then redraws through initialize_mockup(true) only when the stored value really changed.
 * Android calls onAttach first, which stores the host; onCreateView then binds the views, fills
 * them from the model and wires the listeners, in that order.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class MockupEditorTextTabBorder extends Fragment {

    /**
     * Host activity, cast in onAttach; every handler reaches the editor model and the shared
     * colour picker through it, so it must be set before any view callback runs.
     */
    private MockupEditorActivity mockupeditoractivity;

    private CardView cardviewcolor;

    private TextView textviewcolor;

    private EditText edittextthickness;

    private ImageButton imagebuttonthicknessnext;

    private ImageButton imagebuttonthicknessback;

    private TextView textviewthicknessx10;

    private LinearLayout layoutedge;

    /**
     * Sheet currently showing the colour picker; it may come in through the constructor so that a
     * sheet opened by an earlier instance still sends its save to this instance.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * Remembers whether steps of ten are active; it is copied by clone and pushed onto the toggle
     * view in initialize_layout, because a new view starts unselected.
     */
    private boolean textviewthicknessx10selected;

    public MockupEditorTextTabBorder() {

        try {

            colorpickerbottomsheet = null;
            this.textviewthicknessx10selected = false;

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "MockupEditorTextTabBorder", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    /**
     * Used by clone to carry the open sheet and the x10 choice into a new instance; views and the
     * host are not carried over and are set again by onAttach and onCreateView.
     */
    public MockupEditorTextTabBorder(ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewthicknessx10selected) {

        try {

            this.colorpickerbottomsheet = colorpickerbottomsheet;
            this.textviewthicknessx10selected = textviewthicknessx10selected;

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "MockupEditorTextTabBorder", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    public MockupEditorTextTabBorder clone() {

        return new MockupEditorTextTabBorder(colorpickerbottomsheet, this.textviewthicknessx10selected);

    }

    @Override
    public void onAttach(Context context) {

        try {

            // A host that is not a MockupEditorActivity throws ClassCastException here, and the
            // fragment then has no host.
            this.mockupeditoractivity = (MockupEditorActivity) context;

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onAttach", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // The three setup steps must run in this order: views are looked up first, then filled
            // from the model, then given listeners, so a listener never sees an unbound view.
            View view = inflater.inflate(R.layout.image_editor_text_border, container, false);

            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onCreateView", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
            // Returning null gives the fragment no view when setup fails.
            return null;

        }

    }

    private void initialize_var(View view) {

        try {

            cardviewcolor = view.findViewById(R.id.cardview_color);
            textviewcolor = view.findViewById(R.id.textview_color);
            edittextthickness = view.findViewById(R.id.editText_thickness);
            imagebuttonthicknessnext = view.findViewById(R.id.imageButton_thickness_more);
            imagebuttonthicknessback = view.findViewById(R.id.imageButton_thickness_less);
            textviewthicknessx10 = view.findViewById(R.id.thicknessx10);
            layoutedge = view.findViewById(R.id.layout_edge);

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "initialize_var", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    private void initialize_layout() {

        try {

            initialize_colorlayout();

            initialize_edittextthickness();

            // Restores the x10 toggle from the field, since a freshly inflated view is always
            // unselected.
            textviewthicknessx10.setSelected(this.textviewthicknessx10selected);

            // The edge row of the shared layout has no use in this tab, so it is hidden every time
            // the view is built.
            layoutedge.setVisibility(View.GONE);

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "initialize_layout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    private void initialize_click() {

        try {

            // Reattaches the save handler to a sheet passed in through the constructor; it does
            // nothing when no sheet exists yet.
            set_onsavelistenercolorpickerbottomsheet();

            cardviewcolor.setOnClickListener(view -> {

                try {

                    open_colorpicker();

                } catch (Exception e) {

                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

                }

            });

            // Fires on every edit, including the rewrite done by initialize_edittextthickness;
            // that nested call sees text equal to the stored border and so changes nothing, which
            // stops the loop.
            edittextthickness.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    try {

                        if (mockupeditoractivity.mockupeditor != null) {

                            if (mockupeditoractivity.mockupeditor.get_text() != null) {

                                // Both values start as the stored border, so text that cannot be
                                // parsed (empty, or "-" alone) leaves them equal and the edit is
                                // ignored.
                                int oldthicknesstext = mockupeditoractivity.mockupeditor.get_text().get_border();
                                int newthicknesstext = mockupeditoractivity.mockupeditor.get_text().get_border();

                                // keep the current border when the text is not a valid number
                                try {
                                    newthicknesstext = Integer.parseInt(edittextthickness.getText().toString());
                                } catch (Exception e) {
                                }

                                // Example: border 5, user types "12": the parsed value 12 differs,
                                // so an undo step is recorded, set_border(12) runs and the field
                                // is rewritten from the stored value.
                                if (oldthicknesstext != newthicknesstext) {

                                    mockupeditoractivity.initialize_textundo();
                                    mockupeditoractivity.mockupeditor.get_text().set_border(newthicknesstext);
                                    // Rewrites the field with whatever set_border actually kept,
                                    // so the field shows the stored value rather than the raw
                                    // input.
                                    initialize_edittextthickness();

                                    // The redraw runs only when the stored border moved from its
                                    // old value; the undo step above has already been recorded
                                    // either way.
                                    if (oldthicknesstext != mockupeditoractivity.mockupeditor.get_text().get_border()) {

                                        mockupeditoractivity.initialize_mockup(true);

                                    }

                                }

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onTextChanged", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            imagebuttonthicknessnext.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null) {

                        if (mockupeditoractivity.mockupeditor.get_text() != null) {

                            int oldthicknesstext = mockupeditoractivity.mockupeditor.get_text().get_border();

                            // The undo step is recorded before the change, even when
                            // increase_border leaves the value as it was.
                            mockupeditoractivity.initialize_textundo();
                            // The toggle state decides the step size; whether it is 1 or 10 is
                            // handled inside increase_border.
                            mockupeditoractivity.mockupeditor.get_text().increase_border(textviewthicknessx10.isSelected());

                            // Field and preview are refreshed only when the border actually moved.
                            if (oldthicknesstext != mockupeditoractivity.mockupeditor.get_text().get_border()) {

                                initialize_edittextthickness();
                                mockupeditoractivity.initialize_mockup(true);

                            }

                        }

                    }

                } catch (Exception e) {

                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

                }

            });

            imagebuttonthicknessback.setOnClickListener(view -> {

                try {

                    if (mockupeditoractivity.mockupeditor != null) {

                        if (mockupeditoractivity.mockupeditor.get_text() != null) {

                            int oldthicknesstext = mockupeditoractivity.mockupeditor.get_text().get_border();

                            mockupeditoractivity.initialize_textundo();
                            // Mirrors the increase button, with the same undo-first order and the
                            // same check that the value moved.
                            mockupeditoractivity.mockupeditor.get_text().decrease_border(textviewthicknessx10.isSelected());

                            if (oldthicknesstext != mockupeditoractivity.mockupeditor.get_text().get_border()) {

                                initialize_edittextthickness();
                                mockupeditoractivity.initialize_mockup(true);

                            }

                        }

                    }

                } catch (Exception e) {

                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

                }

            });

            textviewthicknessx10.setOnClickListener(view -> {

                try {

                    // Flips the toggle and copies the new state into the field, so clone and a
                    // rebuilt view keep it.
                    textviewthicknessx10.setSelected(!textviewthicknessx10.isSelected());
                    this.textviewthicknessx10selected = textviewthicknessx10.isSelected();

                } catch (Exception e) {

                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

                }

            });

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "initialize_click", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    private void initialize_colorlayout() {

        try {

            if (mockupeditoractivity.colorpicker != null) {

                if (mockupeditoractivity.mockupeditor != null) {

                    if (mockupeditoractivity.mockupeditor.get_text() != null) {

                        // Paints the swatch and its label from the text's current border colour;
                        // it is skipped when the picker or the text is missing.
                        mockupeditoractivity.colorpicker.initialize_colorlayout(mockupeditoractivity.mockupeditor.get_text().get_bordercolor(), cardviewcolor, textviewcolor);

                    }

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "initialize_colorlayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    /**
     * Rewrites the thickness field from the model while keeping the user's cursor or selection in
     * place.
     */
    private void initialize_edittextthickness() {

        try {

            if (mockupeditoractivity.mockupeditor != null) {

                if (mockupeditoractivity.mockupeditor.get_text() != null) {

                    int edittextcursorstart = edittextthickness.getSelectionStart();
                    int edittextcursorend = edittextthickness.getSelectionEnd();

                    edittextthickness.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_border()));

                    // setSelection throws when an index passes the text length, so both ends are
                    // clamped. Example: cursor at 3 in "100", border becomes 99, length 2, cursor
                    // moves to 2.
                    edittextcursorstart = edittextcursorstart > edittextthickness.getText().length() ? edittextthickness.getText().length() : edittextcursorstart;
                    edittextcursorend = edittextcursorend > edittextthickness.getText().length() ? edittextthickness.getText().length() : edittextcursorend;

                    edittextthickness.setSelection(edittextcursorstart, edittextcursorend);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "initialize_edittextthickness", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

    private void open_colorpicker() {

        try {

            if (mockupeditoractivity.colorpicker != null) {

                if (mockupeditoractivity.mockupeditor != null) {

                    if (mockupeditoractivity.mockupeditor.get_text() != null) {

                        // The shared picker is cleared and set for a single solid colour with no
                        // alpha and no gradient, starting and ending on the current border colour.
                        mockupeditoractivity.colorpicker.reset();
                        mockupeditoractivity.colorpicker.set_alphaslider(false);
                        mockupeditoractivity.colorpicker.set_gradientlayout(false);
                        mockupeditoractivity.colorpicker.set_gradient(0);
                        mockupeditoractivity.colorpicker.set_colorstart(mockupeditoractivity.mockupeditor.get_text().get_bordercolor());
                        mockupeditoractivity.colorpicker.set_colorend(mockupeditoractivity.mockupeditor.get_text().get_bordercolor());

                        // Dismisses an earlier sheet so only one picker is shown at a time.
                        if (this.colorpickerbottomsheet != null) {

                            colorpickerbottomsheet.dismiss();

                        }

                        this.colorpickerbottomsheet = new ColorPickerBottomsheet();

                        // The save handler is attached before show so a save can never reach a
                        // sheet that has no listener.
                        set_onsavelistenercolorpickerbottomsheet();

                        this.colorpickerbottomsheet.show(mockupeditoractivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

                    }

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "open_colorpicker", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

        }

    }

    private void set_onsavelistenercolorpickerbottomsheet() {

        try {

            if (this.colorpickerbottomsheet != null) {

                // Runs when the sheet saves; it reads the result from the activity's shared
                // colorpicker rather than from the sheet.
                this.colorpickerbottomsheet.setOnSaveListener(() -> {

                    try {

                        if (mockupeditoractivity.colorpicker != null) {

                            if (mockupeditoractivity.colorpicker.get_saved()) {

                                if (mockupeditoractivity.mockupeditor != null) {

                                    if (mockupeditoractivity.mockupeditor.get_text() != null) {

                                        // Only the start colour is used, since gradients were
                                        // turned off when the picker was opened.
                                        int border_color = mockupeditoractivity.colorpicker.get_colorstart();

                                        // Saving the colour already in use records no undo step
                                        // and causes no redraw.
                                        if (border_color != mockupeditoractivity.mockupeditor.get_text().get_bordercolor()) {

                                            mockupeditoractivity.initialize_textundo();
                                            mockupeditoractivity.mockupeditor.get_text().set_bordercolor(border_color);

                                            // The swatch is refreshed from the model after the
                                            // set, so it shows the stored colour.
                                            initialize_colorlayout();

                                            mockupeditoractivity.initialize_mockup(true);

                                        }

                                    }

                                }

                            }

                            // Cleared whether or not the user saved, so the next use of the shared
                            // picker starts from defaults.
                            mockupeditoractivity.colorpicker.reset();

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "onSave", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);

                    }

                });

            }

        } catch (Exception e) {

            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabBorder", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);

        }

    }

}

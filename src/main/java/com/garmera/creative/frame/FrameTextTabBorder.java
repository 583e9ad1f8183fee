/*
 * Fragment for the border tab of the text editor on a FrameActivity. It shows the text's border
 * colour and thickness and writes the user's changes back to frameactivity.frame.get_text().
 * Thickness can change in three ways: typed digits, the two step buttons, or an x10 toggle that
 * picks the step size. Each way records undo through initialize_textundo before the value changes,
 * then rewrites the field and calls initialize_frame(4). Colour goes through the activity's shared
 * colorpicker and a ColorPickerBottomsheet whose save listener applies the picked start colour.
 * onAttach must run before onCreateView, because every handler reads frameactivity.
 */
package com.garmera.creative.frame;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class FrameTextTabBorder extends Fragment {

    /**
     * Host activity, set in onAttach. It holds the frame, the shared colorpicker and the undo and
     * refresh calls used throughout this tab.
     */
    private FrameActivity frameactivity;
    /**
     * The sheet handed in by the constructor or opened last. open_colorpicker dismisses it and
     * replaces it with a new one each time.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;
    /**
     * Copy of the x10 label's selected state, kept so clone can pass it on. initialize_layout
     * applies it to the view, and the label's click handler updates it.
     */
    private boolean textviewthicknessx10selected;

    private CardView cardviewcolor;
    private TextView textviewcolor;
    private EditText edittextthickness;
    private ImageButton imagebuttonthicknessnext;
    private ImageButton imagebuttonthicknessback;
    private TextView textviewthicknessx10;
    private LinearLayout layoutedge;

    /**
     * The fragment framework uses the no-argument constructor when it recreates the fragment, so a
     * recreated tab starts with no sheet and the x10 toggle off.
     */
    public FrameTextTabBorder() {
        try {
            this.colorpickerbottomsheet = null;
            this.textviewthicknessx10selected = false;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "FrameTextTabBorder", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Used by clone to carry the current sheet and the x10 state into a new instance.
     */
    public FrameTextTabBorder(ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewthicknessx10selected) {
        try {
            this.colorpickerbottomsheet = colorpickerbottomsheet;
            this.textviewthicknessx10selected = textviewthicknessx10selected;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "FrameTextTabBorder", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Builds a new fragment from the two carried values rather than copying views; the new
     * instance binds its own views in onCreateView.
     */
    @NonNull
    @Override
    public FrameTextTabBorder clone() {
        return new FrameTextTabBorder(colorpickerbottomsheet, textviewthicknessx10selected);
    }

    /**
     * The host must be a FrameActivity. Any other context fails the cast, which is reported
     * through ClsError and leaves frameactivity null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        try {
            frameactivity = (FrameActivity) context;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        super.onAttach(context);
    }

    /**
     * Inflates the border layout, then binds views, fills them and attaches handlers. The order
     * matters because the later steps use the fields set by initialize_var. On any exception the
     * error is logged and null is returned, so the tab gets no view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, @Nullable Bundle savedInstanceState) {
        View view = null;

        try {
            view = layoutinflater.inflate(R.layout.image_editor_text_border, viewgroup, false);

            initialize_var(view);
            initialize_layout();
            initialize_click();
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            return null;
        }

        return view;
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
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Fills the controls from the current text: colour swatch, thickness field and x10 state. The
     * edge row is always hidden in this tab.
     */
    private void initialize_layout() {
        try {
            initialize_colorlayout();
            initialize_edittextthickness();
            textviewthicknessx10.setSelected(textviewthicknessx10selected);

            layoutedge.setVisibility(View.GONE);
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * The save listener is bound first so that a sheet handed in through the constructor still
     * updates this fragment when it saves.
     */
    private void initialize_click() {
        try {
            set_onsavelistenercolorpickerbottomsheet();

            cardviewcolor.setOnClickListener(v -> {
                try {
                    open_colorpicker();
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Every edit of the thickness field arrives here, including the setText done by
            // initialize_edittextthickness.
            edittextthickness.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                            int oldValue = frameactivity.frame.get_text().get_border();
                            // Starting newValue at oldValue turns unparsable text into a no-op. An
                            // empty field throws in parseInt, the catch leaves newValue equal to
                            // oldValue, and nothing is recorded or redrawn.
                            int newValue = oldValue;

                            try {
                                newValue = Integer.parseInt(edittextthickness.getText().toString());
                            }catch(Exception ignored){ }

                            if (oldValue != newValue) {
                                // Undo is recorded before set_border so it holds the thickness
                                // from before the edit. Example: with border 5, typing "12" makes
                                // undo capture 5 and the border become 12.
                                frameactivity.initialize_textundo();

                                frameactivity.frame.get_text().set_border(newValue);

                                // Rewriting the field re-enters onTextChanged. The text then
                                // parses to the stored border, so the nested call finds no change
                                // and returns.
                                initialize_edittextthickness();

                                // The redraw compares the stored border with oldValue, not
                                // newValue, so a set_border that leaves the border as it was
                                // causes no redraw.
                                if (oldValue != frameactivity.frame.get_text().get_border())
                                    frameactivity.initialize_frame(4);
                            }
                        }
                    }catch(Exception e){
                        new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            imagebuttonthicknessnext.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        int oldValue = frameactivity.frame.get_text().get_border();

                        // Undo is recorded with the previous thickness only when the step moved the
                        // border. The x10 toggle state decides the step passed to increase_border.
                        frameactivity.frame.get_text().increase_border(textviewthicknessx10.isSelected());
                        int newValue = frameactivity.frame.get_text().get_border();

                        if (oldValue != newValue) {
                            // The border is set back to oldValue around initialize_textundo so the
                            // undo entry sees the thickness from before the step. The stepped
                            // value is restored right after.
                            frameactivity.frame.get_text().set_border(oldValue);
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().set_border(newValue);

                            initialize_edittextthickness();
                            frameactivity.initialize_frame(4);
                        }
                    }
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            imagebuttonthicknessback.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        int oldValue = frameactivity.frame.get_text().get_border();

                        // Same steps as the increase handler: same undo order and refresh, with
                        // decrease_border taking the step chosen by the x10 toggle.
                        frameactivity.frame.get_text().decrease_border(textviewthicknessx10.isSelected());
                        int newValue = frameactivity.frame.get_text().get_border();

                        if (oldValue != newValue) {
                            frameactivity.frame.get_text().set_border(oldValue);
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().set_border(newValue);

                            initialize_edittextthickness();
                            frameactivity.initialize_frame(4);
                        }
                    }
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Flips the x10 label and copies its new state into the field so clone and a rebuilt
            // view keep it. The border itself does not change here.
            textviewthicknessx10.setOnClickListener(v -> {
                try {
                    textviewthicknessx10.setSelected(!textviewthicknessx10.isSelected());
                    textviewthicknessx10selected = textviewthicknessx10.isSelected();
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Paints the colour swatch and its label from the text's border colour. Skipped when the
     * picker, frame or text is null.
     */
    private void initialize_colorlayout() {
        try {
            if (frameactivity.colorpicker != null && frameactivity.frame != null && frameactivity.frame.get_text() != null)
                frameactivity.colorpicker.initialize_colorlayout(frameactivity.frame.get_text().get_bordercolor(), cardviewcolor, textviewcolor);
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "initialize_colorlayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Rewrites the field from the stored border while keeping the caret. Selection bounds are
     * clamped to the new length because setSelection rejects positions past the end. Example: with
     * the caret at 3 in "100" and the border now 99, the caret moves to 2.
     */
    private void initialize_edittextthickness() {
        try {
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                int cursorStart = edittextthickness.getSelectionStart();
                int cursorEnd = edittextthickness.getSelectionEnd();

                edittextthickness.setText(String.valueOf(frameactivity.frame.get_text().get_border()));

                if (cursorStart > edittextthickness.getText().length()) cursorStart = edittextthickness.getText().length();
                if (cursorEnd > edittextthickness.getText().length()) cursorEnd = edittextthickness.getText().length();

                edittextthickness.setSelection(cursorStart, cursorEnd);
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "initialize_edittextthickness", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Sets up the shared picker for one solid colour. reset clears earlier state, the alpha and
     * gradient controls are turned off, gradient is 0, and both start and end get the border
     * colour. Any open sheet is dismissed first so only one exists, and the save listener is
     * attached before show.
     */
    private void open_colorpicker() {
        try {
            if (frameactivity.colorpicker != null && frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                frameactivity.colorpicker.reset();
                frameactivity.colorpicker.set_alphaslider(false);
                frameactivity.colorpicker.set_gradientlayout(false);
                frameactivity.colorpicker.set_gradient(0);
                frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_text().get_bordercolor());
                frameactivity.colorpicker.set_colorend(frameactivity.frame.get_text().get_bordercolor());

                if (colorpickerbottomsheet != null) colorpickerbottomsheet.dismiss();

                colorpickerbottomsheet = new ColorPickerBottomsheet();
                set_onsavelistenercolorpickerbottomsheet();
                colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "open_colorpicker", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Attaches the save handler to the current sheet; does nothing when there is no sheet.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {
        try {
            if (colorpickerbottomsheet != null) {
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {
                        if (frameactivity.colorpicker != null) {
                            // Only a confirmed save applies the colour. Only colorstart is read,
                            // because the picker was opened with start and end set to the same
                            // single colour.
                            if (frameactivity.colorpicker.get_saved()) {
                                if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                                    int oldC = frameactivity.frame.get_text().get_bordercolor();
                                    int newC = frameactivity.colorpicker.get_colorstart();

                                    if (oldC != newC) {
                                        // Undo is recorded before set_bordercolor so it keeps the
                                        // old colour. An unchanged colour records nothing and
                                        // skips the redraw.
                                        frameactivity.initialize_textundo();

                                        frameactivity.frame.get_text().set_bordercolor(newC);

                                        initialize_colorlayout();
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }

                            // The shared picker is reset after every save callback, saved or not,
                            // so its state does not carry over to the next tab that opens it.
                            frameactivity.colorpicker.reset();
                        }
                    }catch(Exception e){
                        new ClsError().add_error(frameactivity, "FrameTextTabBorder", "onSave", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabBorder", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

}

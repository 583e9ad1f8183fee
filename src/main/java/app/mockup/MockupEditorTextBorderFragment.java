/*
 * Shows and edits the border colour and thickness of the text currently selected in the host
 * MockupEditorActivity's mockupEditor. onAttach keeps the host, and onCreateView then runs
 * initializeVar, initializeLayout and initializeClick in that order, because each step uses the
 * view fields the one before it filled. The thickness field, the more and less buttons and the
 * colour sheet's save listener check for an editor and a selected text and record an undo step
 * with initializeTextUndo before changing it. The more and less buttons and the save listener
 * redraw through initializeMockup(true) only when the stored value changed, and the typed path
 * redraws only if the value setBorderThickness kept differs from the old one. Colour picking
 * shares the activity's colorPicker with a ColorPickerBottomSheet, and the sheet plus the toggle
 * state carry over through clone().
 */
package app.mockup;

import app.colorpicker.ColorPickerBottomSheet;
import app.core.ErrorLogger;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

public class MockupEditorTextBorderFragment extends Fragment {

    /**
     * Set in onAttach, and every handler reaches mockupEditor, colorPicker and the undo and redraw
     * calls through it.
     */
    private MockupEditorActivity mockupEditorActivity;

    private CardView colorCardView;
    private TextView colorTextView;

    private TextView thicknessToggle;

    private EditText thicknessEditText;

    private Button thicknessMoreButton;
    private Button thicknessLessButton;

    private ConstraintLayout edgeLayout;

    /**
     * Holds the sheet last opened from this panel, or null; openColorPicker replaces it on each
     * opening.
     */
    private ColorPickerBottomSheet colorPickerSheet;

    /**
     * Mirrors the toggle's selected state so that clone() and a freshly created view can restore
     * it.
     */
    private boolean thicknessToggleSelected;

    /**
     * Starts with no colour sheet and the toggle unselected.
     */
    public MockupEditorTextBorderFragment() {
        try {
            colorPickerSheet = null;

            thicknessToggleSelected = false;

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "MockupEditorTextTabBorder", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Carries an existing sheet and the toggle state into a new instance, as clone() does.
     */
    public MockupEditorTextBorderFragment(ColorPickerBottomSheet colorPickerSheet, boolean thicknessToggleSelected) {
        try {

            this.colorPickerSheet = colorPickerSheet;

            this.thicknessToggleSelected = thicknessToggleSelected;

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "MockupEditorTextTabBorder", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Only the sheet and the toggle state are copied; the host and the views are set again on
     * attach and view creation.
     */
    @Override
    public MockupEditorTextBorderFragment clone() {

        return new MockupEditorTextBorderFragment( colorPickerSheet, thicknessToggleSelected);
    }

    @Override
    public void onAttach(Context context) {
        try {

            // The host must be a MockupEditorActivity, since every later step reads its fields.
            mockupEditorActivity = (MockupEditorActivity)context;

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onAttach", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_border, container, false);

            initializeVar(view);

            initializeLayout();

            initializeClick();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onCreateView", e.getMessage(), 0, true, mockupEditorActivity.activityState);
            // On failure the fragment has no view.
            return null;
        }
    }

    private void initializeVar(View view)
    {
        try {

            colorCardView = view.findViewById(R.id.cardview_color);
            colorTextView = view.findViewById(R.id.textview_color);

            thicknessEditText = view.findViewById(R.id.editText_thickness);

            thicknessMoreButton = view.findViewById(R.id.imageButton_thickness_more);
            thicknessLessButton = view.findViewById(R.id.imageButton_thickness_less);

            thicknessToggle = view.findViewById(R.id.thicknessx10);

            edgeLayout = view.findViewById(R.id.layout_edge);

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "initialize_var", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    private void initializeLayout()
    {
        try {

            initializeColorLayout();
            initializeEditTextThickness();

            // Restores the toggle from the field, so a clone or a recreated view keeps the user's
            // choice.
            thicknessToggle.setSelected(thicknessToggleSelected);

            // The edge controls in the shared layout are hidden for this panel.
            edgeLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "initialize_layout", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    private void initializeClick()
    {
        try {

            // Re-attaches the save listener to a sheet passed in through the constructor, so a
            // sheet opened before the view was recreated still writes its colour back.
            setOnSaveListenerColorPickerSheet();

            colorCardView.setOnClickListener(view -> {
                try {

                    openColorPicker();

                } catch (Exception e) {
                    new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            thicknessEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {

                        // This also fires when initializeEditTextThickness calls setText, but then
                        // the parsed value equals the stored one and nothing more happens.
                        if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                            int oldThickness = mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness();
                            // Starts equal to the old value, so input that does not parse leaves
                            // the thickness as it is.
                            int newThickness = mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness();

                            // Non-numeric input keeps the current thickness
                            try {
                                newThickness = Integer.parseInt(thicknessEditText.getText().toString());
                            }
                            catch (Exception e) {
                            }


                            // Example: thickness 10, user types 12, so old 10 and new 12 differ;
                            // undo is recorded, 12 is stored, and the field is rewritten with
                            // whatever value setBorderThickness kept, which re-enters this method
                            // with equal values and stops.
                            if(oldThickness != newThickness) {

                                mockupEditorActivity.initializeTextUndo();

                                mockupEditorActivity.mockupEditor.getSelectedText().setBorderThickness(newThickness);

                                initializeEditTextThickness();

                                // The redraw happens only if the stored thickness really moved,
                                // even though the undo step is already recorded.
                                if(oldThickness != mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness())
                                    mockupEditorActivity.initializeMockup(true);
                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onTextChanged", e.getMessage(), 0, true, mockupEditorActivity.activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            thicknessMoreButton.setOnClickListener(view -> {
                try {

                    if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                        // Snapshot taken before the change, so the refresh below can be skipped
                        // when the call leaves the thickness as it was.
                        int thickness = mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness();

                        // The undo step is recorded before the call, whether or not the thickness
                        // then changes.
                        mockupEditorActivity.initializeTextUndo();

                        // The toggle's current selected state is passed as the flag for the step.
                        mockupEditorActivity.mockupEditor.getSelectedText().increaseBorderThickness(thicknessToggle.isSelected());

                        if(thickness != mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness()) {
                            initializeEditTextThickness();

                            mockupEditorActivity.initializeMockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            thicknessLessButton.setOnClickListener(view -> {
                try {

                    if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                        int thickness = mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness();

                        mockupEditorActivity.initializeTextUndo();

                        // Mirrors the more button, passing the same toggle flag to the decrease
                        // call.
                        mockupEditorActivity.mockupEditor.getSelectedText().decreaseBorderThickness(thicknessToggle.isSelected());

                        if(thickness != mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness()) {
                            initializeEditTextThickness();

                            mockupEditorActivity.initializeMockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            thicknessToggle.setOnClickListener(view -> {
                try {

                    // Flips the toggle and copies the new state into the field that clone() and
                    // initializeLayout read.
                    thicknessToggle.setSelected(!thicknessToggle.isSelected());

                    thicknessToggleSelected = thicknessToggle.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });


        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "initialize_click", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    private void openColorPicker()
    {
        try {

            // Nothing opens unless the shared picker, the editor and a selected text all exist.
            if(mockupEditorActivity.colorPicker != null && mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                // Resets the shared picker, then sets gradient and alpha off and both start and
                // end colours to the current border colour, so it opens on the present value.
                mockupEditorActivity.colorPicker.reset();
                mockupEditorActivity.colorPicker.setGradientEnabled(false);
                mockupEditorActivity.colorPicker.setAlphaEnabled(false);
                mockupEditorActivity.colorPicker.setMode(0);
                mockupEditorActivity.colorPicker.setColorStart(mockupEditorActivity.mockupEditor.getSelectedText().getBorderColor());
                mockupEditorActivity.colorPicker.setColorEnd(mockupEditorActivity.mockupEditor.getSelectedText().getBorderColor());

                // Dismisses the previous sheet so this panel never has two open at once.
                if (colorPickerSheet != null)
                    colorPickerSheet.dismiss();

                colorPickerSheet = new ColorPickerBottomSheet();

                // The new sheet gets its save listener before it is shown.
                setOnSaveListenerColorPickerSheet();

                colorPickerSheet.show(mockupEditorActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "open_colorpicker", e.getMessage(), 2, true, mockupEditorActivity.activityState);
        }
    }

    private void initializeColorLayout()
    {
        try {

            // Paints the card and its label with the selected text's border colour.
            if(mockupEditorActivity.colorPicker != null && mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
                mockupEditorActivity.colorPicker.showColor(mockupEditorActivity.mockupEditor.getSelectedText().getBorderColor(),  colorCardView, colorTextView);

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "initialize_colorlayout", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    private void setOnSaveListenerColorPickerSheet()
    {
        try {

            if(colorPickerSheet != null) {
                colorPickerSheet.setOnSaveListener(() -> {
                    try {

                        if (mockupEditorActivity.colorPicker != null) {

                            // Only a saved pick is written back; closing without saving changes
                            // nothing.
                            if (mockupEditorActivity.colorPicker.isSaved()) {

                                if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                                    int color = mockupEditorActivity.colorPicker.getColorStart();

                                    // Picking the same colour records no undo step and skips the
                                    // redraw.
                                    if (color != mockupEditorActivity.mockupEditor.getSelectedText().getBorderColor()) {
                                        mockupEditorActivity.initializeTextUndo();

                                        mockupEditorActivity.mockupEditor.getSelectedText().setBorderColor(color);

                                        initializeColorLayout();

                                        mockupEditorActivity.initializeMockup(true);
                                    }
                                }

                            }

                            // The shared picker is reset after every save callback, saved or not,
                            // so the next opening starts clean.
                            mockupEditorActivity.colorPicker.reset();
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "onSave", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                    }
                });
            }

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    private void initializeEditTextThickness()
    {
        try {

            if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null) {

                // The selection is saved because setText moves the cursor, and the user may be
                // typing in this field.
                int start = thicknessEditText.getSelectionStart();
                int end = thicknessEditText.getSelectionEnd();

                // setText re-enters the TextWatcher; since the text now matches the stored value,
                // that call changes nothing.
                thicknessEditText.setText(String.valueOf(mockupEditorActivity.mockupEditor.getSelectedText().getBorderThickness()));

                // Clamps the old selection to the new text length, e.g. a cursor at 3 in "100"
                // becomes 1 when the text turns into "5", because setSelection beyond the length
                // throws.
                if(start > thicknessEditText.getText().length())
                    start = thicknessEditText.getText().length();

                if(end > thicknessEditText.getText().length())
                    end = thicknessEditText.getText().length();

                thicknessEditText.setSelection(start, end);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(mockupEditorActivity, "MockupEditorTextTabBorder", "initialize_edittextthickness", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }
}

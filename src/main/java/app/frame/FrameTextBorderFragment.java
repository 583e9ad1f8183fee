/*
 * Builds the border tab of the frame text editor. It inflates the border layout and shows the text
 * layer's color and thickness from the hosting FrameActivity's frameSettings. It wires up a color
 * swatch, a thickness field, more and less buttons, and a toggle whose state is passed to the
 * thickness steps. Each handler reads and writes activity.frameSettings.getTextLayer() and does
 * nothing when frameSettings or the layer is null. Color edits use activity.colorPicker to hold
 * the picker state, while this fragment owns the ColorPickerBottomSheet that is shown and listened
 * to. The toggle state and the sheet pass to a copy made by clone.
 */
package app.frame;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Edits the text layer's border in activity.frameSettings: the color through a color picker, and
 * thickness through a text field and buttons. Each effective change sets an undo point with
 * initializeTextUndo and redraws with initializeFrame(4).
 */
public class FrameTextBorderFragment extends Fragment {

    /**
     * The sheet this fragment showed last, or one handed in through the constructor.
     * openColorPicker replaces it, and setColorPickerSaveListener attaches the save callback to
     * it.
     */
    private ColorPickerBottomSheet colorPicker;
    private CardView colorCard;
    private TextView colorText;
    private EditText thicknessEdit;
    private Button moreButton;
    private Button lessButton;
    private TextView thicknessX10Toggle;
    private ConstraintLayout edgeLayout;
    /**
     * Holds the selected state of thicknessX10Toggle. initializeLayout copies it onto the toggle
     * and the toggle's click handler writes it back, which lets clone carry the step choice over.
     */
    private boolean colorSelected;
    /**
     * Set in onAttach from the context. All handlers reach frameSettings, colorPicker, the undo
     * point and the redraw through it.
     */
    private FrameActivity activity;

    /**
     * Starts with no sheet and the toggle off.
     */
    public FrameTextBorderFragment() {

        try {

            this.colorPicker = null;
            this.colorSelected = false;

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "FrameTextTabBorder", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    /**
     * Used by clone to carry the current sheet and toggle state into a new fragment. The view
     * fields are filled later, in onCreateView.
     */
    public FrameTextBorderFragment(ColorPickerBottomSheet colorPicker, boolean colorSelected) {

        try {

            this.colorPicker = colorPicker;
            this.colorSelected = colorSelected;

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "FrameTextTabBorder", e.getMessage(), 0, true, activity.lifecycleState);

        }

    }

    /**
     * Makes a new fragment rather than copying this one, so only colorPicker and colorSelected
     * carry over. activity and the views are set again when the copy is attached and its view is
     * created.
     */
    @Override
    public FrameTextBorderFragment clone() {

        return new FrameTextBorderFragment(colorPicker, colorSelected);

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // If the host is not a FrameActivity, the cast throws and lands in the catch.
            // super.onAttach still runs afterwards.
            this.activity = (FrameActivity) context;

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);

        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        try {

            View root = inflater.inflate(R.layout.image_editor_text_border, container, false);

            // Order matters here. initializeViews fills the fields the next two calls use, and the
            // initial thickness text is written before the text watcher is added, so it does not
            // count as an edit.
            initializeViews(root);
            initializeLayout();
            initializeClickListeners();

            return root;

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);

            // After a failure, returning null leaves the fragment without a view.
            return null;

        }
    }

    private void initializeViews(@NonNull View root) {

        try {

            this.colorCard = root.findViewById(R.id.cardview_color);
            this.colorText = root.findViewById(R.id.textview_color);
            this.thicknessEdit = root.findViewById(R.id.editText_thickness);
            this.moreButton = root.findViewById(R.id.imageButton_thickness_more);
            this.lessButton = root.findViewById(R.id.imageButton_thickness_less);
            this.thicknessX10Toggle = root.findViewById(R.id.thicknessx10);
            this.edgeLayout = root.findViewById(R.id.layout_edge);

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    private void initializeLayout() {

        try {

            initializeColorLayout();
            updateThicknessText();
            // Restores the toggle from colorSelected, so a fragment made by clone keeps the
            // previous step choice.
            thicknessX10Toggle.setSelected(colorSelected);
            // The edge options are always hidden in this tab.
            edgeLayout.setVisibility(View.GONE);

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    private void initializeClickListeners() {

        try {

            // Attaches the save callback to a sheet handed in through the constructor, if there is
            // one. openColorPicker attaches it again to each new sheet.
            setColorPickerSaveListener();

            colorCard.setOnClickListener(v -> {

                try {

                    openColorPicker();

                }
                catch (Exception e) {

                    new ErrorLogger().logError(activity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, activity.lifecycleState);

                }
            });

            thicknessEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    try {

                        int currentThickness;
                        int newThickness;

                        if (activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                            currentThickness = activity.frameSettings.getTextLayer().getThickness();
                            newThickness = activity.frameSettings.getTextLayer().getThickness();
                            try {

                                // An empty field, a non-number or a value beyond int range makes
                                // parseInt throw. The catch then keeps the current thickness, so
                                // such text changes nothing.
                                newThickness = Integer.parseInt(thicknessEdit.getText().toString());

                            } catch (Exception e) {

                                newThickness = currentThickness;

                            }
                            // Example: the thickness is 10 and the field now reads 12. The undo
                            // point is taken while the layer still holds 10, then 12 is stored,
                            // the field is rewritten and the frame is redrawn.
                            if (currentThickness!=newThickness) {

                                activity.initializeTextUndo();
                                activity.frameSettings.getTextLayer().setThickness(newThickness);
                                // setThickness may store a different value, so the field is
                                // rewritten from the text layer. That setText fires onTextChanged
                                // again, but the parsed text then equals the stored thickness,
                                // which ends the recursion.
                                updateThicknessText();
                                // Redraws only when the thickness read back after setThickness
                                // differs from the value before the edit.
                                if (currentThickness!=activity.frameSettings.getTextLayer().getThickness()) {

                                    activity.initializeFrame(4);

                                }
                            }
                        }

                    } catch (Exception e) {

                        new ErrorLogger().logError(activity, "FrameTextTabBorder", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            moreButton.setOnClickListener(v -> {

                try {

                    int currentThickness;
                    if (activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                        currentThickness = activity.frameSettings.getTextLayer().getThickness();
                        // Passes the toggle's selected state. The step size is up to the
                        // text layer.
                        activity.frameSettings.getTextLayer().increaseThickness(thicknessX10Toggle.isSelected());
                        // At a limit the thickness stays the same, so no undo point is set and the
                        // text and the frame are left untouched.
                        if (currentThickness!=activity.frameSettings.getTextLayer().getThickness()) {

                            int newThickness = activity.frameSettings.getTextLayer().getThickness();
                            // The layer is set back to the old thickness before
                            // initializeTextUndo, so the undo point records the value from before
                            // the click, and then the new value is restored. Example: a step from
                            // 5 to 6 is reset to 5, the undo point is saved, and 6 is stored
                            // again.
                            activity.frameSettings.getTextLayer().setThickness(currentThickness);
                            activity.initializeTextUndo();
                            activity.frameSettings.getTextLayer().setThickness(newThickness);
                            // Rewriting the field fires the text watcher. The watcher parses the
                            // same value the layer already holds, so it makes no second undo point
                            // and no second redraw.
                            updateThicknessText();
                            activity.initializeFrame(4);

                        }
                    }

                }
                catch (Exception e) {

                    new ErrorLogger().logError(activity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, activity.lifecycleState);

                }
            });

            lessButton.setOnClickListener(v -> {

                try {

                    int currentThickness;
                    if (activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                        currentThickness = activity.frameSettings.getTextLayer().getThickness();
                        // Works like the more button, including setting the old value back around
                        // initializeTextUndo.
                        activity.frameSettings.getTextLayer().decreaseThickness(thicknessX10Toggle.isSelected());
                        if (currentThickness!=activity.frameSettings.getTextLayer().getThickness()) {

                            int newThickness = activity.frameSettings.getTextLayer().getThickness();
                            activity.frameSettings.getTextLayer().setThickness(currentThickness);
                            activity.initializeTextUndo();
                            activity.frameSettings.getTextLayer().setThickness(newThickness);
                            updateThicknessText();
                            activity.initializeFrame(4);

                        }
                    }

                }
                catch (Exception e) {

                    new ErrorLogger().logError(activity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, activity.lifecycleState);

                }
            });

            thicknessX10Toggle.setOnClickListener(view -> {

                try {

                    // Only flips the step choice. The thickness does not change until more or less
                    // is pressed.
                    thicknessX10Toggle.setSelected(!thicknessX10Toggle.isSelected());
                    this.colorSelected = thicknessX10Toggle.isSelected();

                }
                catch (Exception e) {

                    new ErrorLogger().logError(activity, "FrameTextTabBorder", "onClick", e.getMessage(), 2, true, activity.lifecycleState);

                }
            });

        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    private void initializeColorLayout() {

        try {

            if (activity.colorPicker!=null && activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                // Lets activity.colorPicker paint the swatch card and its label with the text
                // layer's color. Nothing is painted if the picker or the layer is missing.
                activity.colorPicker.initializeColor(activity.frameSettings.getTextLayer().getColor(), colorCard, colorText);

            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "initialize_colorlayout", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    private void updateThicknessText() {

        try {

            int start;
            int end;

            if (activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                // The selection is saved before setText, which moves the cursor, and restored
                // afterwards.
                start = thicknessEdit.getSelectionStart();
                end = thicknessEdit.getSelectionEnd();
                thicknessEdit.setText(String.valueOf(activity.frameSettings.getTextLayer().getThickness()));
                // Both ends are clamped to the new text length so setSelection stays in range.
                // Example: with the cursor at 3 in 100, the new text 99 has length 2, so both ends
                // become 2.
                start = start > thicknessEdit.getText().length() ? thicknessEdit.getText().length() : start;
                end = end > thicknessEdit.getText().length() ? thicknessEdit.getText().length() : end;
                thicknessEdit.setSelection(start, end);

            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "initialize_edittextthickness", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }

    private void openColorPicker() {

        try {

            if (activity.colorPicker!=null && activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                // Seeds colorPicker with the text layer color as both start and end, with gradient
                // and alpha turned off. The save listener reads the start color back.
                activity.colorPicker.reset();
                activity.colorPicker.setAlphaSlider(false);
                activity.colorPicker.setGradientLayout(false);
                activity.colorPicker.setGradient(0);
                activity.colorPicker.setColorStart(activity.frameSettings.getTextLayer().getColor());
                activity.colorPicker.setColorEnd(activity.frameSettings.getTextLayer().getColor());

                // A previous picker gets dismiss() before being replaced.
                if (colorPicker != null) {

                    colorPicker.dismiss();

                }
                colorPicker = new ColorPickerBottomSheet();
                // The listener is attached before show, so the new sheet already has it when the
                // user saves.
                setColorPickerSaveListener();
                // Shown on the activity's fragment manager rather than this fragment's child
                // manager, under a fixed tag.
                colorPicker.show(activity.getSupportFragmentManager(), "ColorPickerBottomsheet");

            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "open_colorpicker", e.getMessage(), 2, true, activity.lifecycleState);

        }
    }

    private void setColorPickerSaveListener() {

        try {

            if (colorPicker!=null) {

                // The sheet's save only signals that a save happened. The color is read from
                // activity.colorPicker, and nothing changes unless its isSaved returns true.
                colorPicker.setOnSaveListener(() -> {

                    try {

                        int color175;

                        if (activity.colorPicker!=null) {

                            if (activity.colorPicker.isSaved()) {

                                if (activity.frameSettings!=null && activity.frameSettings.getTextLayer()!=null) {

                                    color175 = activity.colorPicker.getColorStart();
                                    // An unchanged color skips the undo point and the redraw.
                                    // Otherwise the undo point is taken before setColor so it
                                    // keeps the old color, then the swatch is refreshed and the
                                    // frame redrawn.
                                    if (color175!=activity.frameSettings.getTextLayer().getColor()) {

                                        activity.initializeTextUndo();
                                        activity.frameSettings.getTextLayer().setColor(color175);
                                        initializeColorLayout();
                                        activity.initializeFrame(4);

                                    }
                                }
                            }
                            // colorPicker is reset after every save callback, whether or not
                            // anything was saved.
                            activity.colorPicker.reset();

                        }
                    }
                    catch (Exception e) {

                        new ErrorLogger().logError(activity, "FrameTextTabBorder", "onSave", e.getMessage(), 2, true, activity.lifecycleState);

                    }
                });
            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "FrameTextTabBorder", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, activity.lifecycleState);

        }
    }
}

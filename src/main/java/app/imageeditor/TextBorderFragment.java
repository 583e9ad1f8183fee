/*
 * Edits the color and thickness of the text item held by the editor's text fragment. onAttach
 * stores the host activity and fetches that text fragment from it. onCreateView then finds the
 * views, fills them from the current text item and wires the listeners. A thickness change from
 * typing or from the more and less buttons is written to the text item and echoed back into the
 * field. applyText(true) runs only when the stored value actually changed. Color is chosen in a
 * bottom sheet backed by the host's shared color picker, whose save callback copies the picked
 * start color to the text item.
 */
package app.imageeditor;

import app.core.ErrorLogger;
import app.colorpicker.ColorPickerBottomSheet;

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

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class TextBorderFragment extends androidx.fragment.app.Fragment {

    private ImageEditorActivity editorActivity;
    /**
     * The host's text fragment; each handler reads its textItem and does nothing when that is
     * null.
     */
    private ImageEditorTextFragment2 editorState;

    private CardView colorCardView;
    private TextView colorTextView;
    private EditText thicknessEditText;
    private Button thicknessMoreButton, thicknessLessButton;
    /**
     * Its selected state is passed to increaseThickness and decreaseThickness; x10Selected mirrors
     * it so clone can carry it over.
     */
    private TextView thicknessX10Toggle;
    private ConstraintLayout edgeLayout;

    /**
     * The currently open picker sheet, if any. It is kept so its save listener can be
     * re-registered on a recreated view, and so an older sheet is dismissed before a new one
     * opens.
     */
    private ColorPickerBottomSheet colorPickerSheet;

    private boolean x10Selected;

    public TextBorderFragment() {
        try {
            colorPickerSheet = null;
            x10Selected = false;
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "ImageEditorTextTabBorder", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone to hand an existing sheet and the x10 state to a new instance.
     */
    public TextBorderFragment(ColorPickerBottomSheet sheet, boolean x10) {
        try {
            colorPickerSheet = sheet;
            x10Selected = x10;
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "ImageEditorTextTabBorder", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        try {
            view = inflater.inflate(R.layout.image_editor_text_border, container, false);

            initializeViews(view);
            initializeLayout();
            initializeClick();
        }
        catch (Exception e) {
            view = null;
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onCreateView", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        return view;
    }

    private void initializeViews(View view) {
        try {
            colorCardView = view.findViewById(R.id.cardview_color);
            colorTextView = view.findViewById(R.id.textview_color);

            thicknessEditText = view.findViewById(R.id.editText_thickness);
            thicknessMoreButton = view.findViewById(R.id.imageButton_thickness_more);
            thicknessLessButton = view.findViewById(R.id.imageButton_thickness_less);
            thicknessX10Toggle = view.findViewById(R.id.thicknessx10);

            edgeLayout = view.findViewById(R.id.layout_edge);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "initialize_var", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeLayout() {
        try {
            initializeColorLayout();
            refreshThicknessText();
            // Restores the toggle from x10Selected, so a cloned fragment keeps the user's x10
            // choice.
            thicknessX10Toggle.setSelected(x10Selected);
            // The edge settings in this layout are always hidden on this screen.
            edgeLayout.setVisibility(View.GONE);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "initialize_layout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeClick() {
        try {
            // Re-registers the save listener on a sheet carried over through clone, so saving in
            // that sheet updates this instance.
            setOnSaveListenerColorPicker();

            colorCardView.setOnClickListener(view -> {
                try {
                    openColorPicker();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            thicknessEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editorState.textItem != null) {
                            // temp holds the old value and current starts equal to it; empty or
                            // non-numeric input leaves them equal, so nothing below runs.
                            int temp = editorState.textItem.getThickness();
                            int current = editorState.textItem.getThickness();
                            try {
                                current = Integer.parseInt(thicknessEditText.getText().toString());
                            }
                            catch (Exception e) {
                                // non-numeric input keeps the current thickness
                            }

                            // The stored value is read back rather than assuming current was kept.
                            // Example: with 5 stored and "12" typed, 12 is passed to setThickness,
                            // the field shows whatever is stored, and the text is redrawn only if
                            // that differs from 5.
                            if (temp != current) {
                                editorState.textItem.setThickness(current);

                                // Setting the text fires this watcher again, but the parsed value
                                // then equals the stored one, so the nested call stops at the temp
                                // != current check.
                                refreshThicknessText();
                                if (temp != editorState.textItem.getThickness()) editorState.applyText(true);
                            }
                        }
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onTextChanged", e.getMessage(), 0, true, editorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            thicknessMoreButton.setOnClickListener(view -> {
                try {
                    if (editorState.textItem != null) {
                        int temp = editorState.textItem.getThickness();
                        // A button press that leaves the thickness unchanged skips both the field
                        // refresh and the redraw.
                        editorState.textItem.increaseThickness(thicknessX10Toggle.isSelected());
                        if (temp != editorState.textItem.getThickness()) {
                            refreshThicknessText();
                            editorState.applyText(true);
                        }
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            thicknessLessButton.setOnClickListener(view -> {
                try {
                    if (editorState.textItem != null) {
                        int temp = editorState.textItem.getThickness();
                        // Mirrors the more button: the x10 state picks the step, and the field and
                        // text update only if the value changed.
                        editorState.textItem.decreaseThickness(thicknessX10Toggle.isSelected());
                        if (temp != editorState.textItem.getThickness()) {
                            refreshThicknessText();
                            editorState.applyText(true);
                        }
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            thicknessX10Toggle.setOnClickListener(view -> {
                try {
                    // Flipping the toggle changes only the step size of later more and less
                    // presses; the current thickness stays as it is.
                    thicknessX10Toggle.setSelected(!thicknessX10Toggle.isSelected());
                    x10Selected = thicknessX10Toggle.isSelected();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "initialize_click", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void refreshThicknessText() {
        try {
            if (editorState.textItem != null) {
                // The cursor is kept across setText and clamped to the new length. Example: a
                // selection at 3 in "120" becomes 2 when the text changes to "12".
                int start = thicknessEditText.getSelectionStart();
                int end = thicknessEditText.getSelectionEnd();
                thicknessEditText.setText(String.valueOf(editorState.textItem.getThickness()));
                if (start > thicknessEditText.getText().length()) start = thicknessEditText.getText().length();
                if (end > thicknessEditText.getText().length()) end = thicknessEditText.getText().length();
                thicknessEditText.setSelection(start, end);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "initialize_edittextthickness", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeColorLayout() {
        try {
            // Shows the item's color in the card and label through the shared picker; nothing
            // happens without a picker or a text item.
            if (editorActivity.colorPicker != null) {
                if (editorState.textItem != null) editorActivity.colorPicker.initializeColor(editorState.textItem.getColor(), colorCardView, colorTextView);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "initialize_colorlayout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void openColorPicker() {
        try {
            if (editorActivity.colorPicker != null) {
                if (editorState.textItem != null) {
                    // The shared picker is reset and set to one solid color, with no alpha slider
                    // and no gradient, and both ends are set to the item's current color.
                    editorActivity.colorPicker.reset();
                    editorActivity.colorPicker.setAlphaSlider(false);
                    editorActivity.colorPicker.setGradientLayout(false);
                    editorActivity.colorPicker.setGradient(0);

                    editorActivity.colorPicker.setColorStart(editorState.textItem.getColor());
                    editorActivity.colorPicker.setColorEnd(editorState.textItem.getColor());

                    // Only one sheet is kept at a time: any earlier sheet is dismissed, and the
                    // new one gets its save listener before it is shown.
                    if (colorPickerSheet != null) colorPickerSheet.dismiss();
                    colorPickerSheet = new ColorPickerBottomSheet();
                    setOnSaveListenerColorPicker();
                    colorPickerSheet.show(editorActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "open_colorpicker", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    private void setOnSaveListenerColorPicker() {
        try {
            if (colorPickerSheet != null) {
                // The picked start color is applied only when the picker reports a save and the
                // color differs from the item's. The picker is reset afterwards either way, so the
                // next open does not inherit this session's state.
                colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if (editorActivity.colorPicker != null) {
                            if (editorActivity.colorPicker.isSaved() && editorState.textItem != null) {
                                int temp = editorActivity.colorPicker.getColorStart();
                                if (temp != editorState.textItem.getColor()) {
                                    editorState.textItem.setColor(temp);
                                    initializeColorLayout();
                                    editorState.applyText(true);
                                }
                            }
                            editorActivity.colorPicker.reset();
                        }
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onSave", e.getMessage(), 2, true, editorActivity.lifecycleState);
                    }
                });
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Carries over the picker sheet and the x10 state. Views and editor references are not copied;
     * onAttach and onCreateView assign them on the new instance.
     */
    @Override
    public TextBorderFragment clone() {
        TextBorderFragment fragment;
        fragment = new TextBorderFragment(colorPickerSheet, x10Selected);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        try {
            editorActivity = (ImageEditorActivity) context;
            // The text fragment is fetched here because onAttach runs before onCreateView, so
            // editorState is set before the views read textItem.
            editorState = editorActivity.getTextFragment();
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabBorder", "onAttach", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
        super.onAttach(context);
    }
}

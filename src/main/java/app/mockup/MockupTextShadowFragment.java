/*
 * Edits the shadow of the mockup editor's current text layer from a tab inside
 * MockupEditorActivity. onAttach keeps the host activity. onCreateView inflates the layout, binds
 * the views and copies the layer's shadow type, colors, rotate, blur and move values into them,
 * and only after that attaches listeners. Every edit takes one path: check that mockupEditor and
 * its text layer exist, call initializeTextUndo, change the layer, rewrite the affected view from
 * the layer, then call initializeMockup(true). The four x10 step toggles and the color picker
 * sheet live in fields that clone() hands to a new instance.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

/**
 * Holds no shadow values of its own. The text layer reached through editorActivity.mockupEditor is
 * the single source, and the views are refilled from it after each change.
 */
public class MockupTextShadowFragment extends Fragment {

    /**
     * Host activity, set in onAttach. Every handler and every error log reads mockupEditor,
     * colorPicker and activityState through it, so it stays null until the fragment is attached.
     */
    private MockupEditorActivity editorActivity;

    private ConstraintLayout longShadowLayout;
    private ConstraintLayout colorLayout;
    /**
     * Sheet shown by the latest openColorPicker call, or the one passed to the five-argument
     * constructor. Each new opening dismisses and replaces it.
     */
    private ColorPickerBottomSheet colorPickerSheet;
    private RelativeLayout colorStartLayout;
    private RelativeLayout colorEndLayout;
    private TextView shadowTextView;
    private TextView longShadowTextView;

    private EditText rotateEdit;
    private Button rotateNextButton;
    private Button rotateBackButton;
    private TextView rotateX10Text;
    /**
     * Mirrors the selected state of rotateX10Text so it survives clone() and is reapplied by
     * refreshLayout. The other three x10 flags below work the same way for their own toggles.
     */
    private boolean rotateX10Selected;
    private LinearLayout shadowLayout;

    private EditText blurEdit;
    private Button blurNextButton;
    private Button blurBackButton;
    private TextView blurX10Text;
    private boolean blurX10Selected;

    /**
     * Swatch card and label pairs that colorPicker.initializeColorLayout fills for the start and
     * end colors.
     */
    private CardView colorStartCard;
    private TextView colorStartText;
    private CardView colorEndCard;
    private TextView colorEndText;

    private EditText moveXEdit;
    private Button moveXNextButton;
    private Button moveXBackButton;
    private TextView moveX10Text;
    private boolean moveX10Selected;

    private EditText moveYEdit;
    private Button moveYNextButton;
    private Button moveYBackButton;
    private TextView moveY10Text;
    private boolean moveY10Selected;

    /**
     * Starts with no picker sheet and every x10 step toggle off.
     */
    public MockupTextShadowFragment() {
        try { colorPickerSheet = null; rotateX10Selected = false; blurX10Selected = false; moveX10Selected = false; moveY10Selected = false; } catch (Exception e) { new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "MockupEditorTextTabShadow", e.getMessage(), 0, true, editorActivity.activityState); }
    }

    /**
     * Carries an existing picker sheet and the four x10 toggle states into a new instance. Views
     * and the host activity are not taken; they are bound again in onAttach and onCreateView.
     */
    public MockupTextShadowFragment(ColorPickerBottomSheet colorPickerSheet, boolean rotateX10Selected, boolean blurX10Selected, boolean moveX10Selected, boolean moveY10Selected) {
        try { this.colorPickerSheet = colorPickerSheet; this.rotateX10Selected = rotateX10Selected; this.blurX10Selected = blurX10Selected; this.moveX10Selected = moveX10Selected; this.moveY10Selected = moveY10Selected; } catch (Exception e) { new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "MockupEditorTextTabShadow", e.getMessage(), 0, true, editorActivity.activityState); }
    }

    /**
     * Copies only the constructor state. The new fragment rebuilds its views from the text layer
     * when created and refers to the same picker sheet object.
     */
    @Override
    public MockupTextShadowFragment clone() {
        return new MockupTextShadowFragment(colorPickerSheet, rotateX10Selected, blurX10Selected, moveX10Selected, moveY10Selected);
    }

    /**
     * The cast runs before super.onAttach. If the context is not a MockupEditorActivity, the
     * ClassCastException goes to the catch and editorActivity keeps its earlier value.
     */
    @Override
    public void onAttach(Context context) {
        try { editorActivity = (MockupEditorActivity) context; } catch (Exception e) { new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onAttach", e.getMessage(), 0, true, editorActivity.activityState); }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.image_editor_text_shadow, container, false);
            // bindViews must run first, because every refresh and listener method dereferences the
            // bound fields.
            bindViews(view);
            // The fields are filled before initClickListeners runs, so the setText calls here
            // reach no TextWatcher, and opening the tab creates no undo step and no redraw.
            refreshLayout();
            initClickListeners();
            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onCreateView", e.getMessage(), 0, true, editorActivity.activityState);
            // On any failure the tab gets no view; the error is logged and not rethrown.
            return null;
        }
    }

    /**
     * Wires every control to the text layer. Called once per onCreateView, after refreshLayout.
     */
    private void initClickListeners() {
        try {
            //set the save listener of the color picker
            setColorPickerSaveListener();

            //initialize the shadow text click listener
            shadowTextView.setOnClickListener(v -> {
                try {
                    // Tapping Shadow toggles between type 1 and none: from 0 or 2 it becomes 1,
                    // and from 1 it becomes 0. initializeTextUndo is called while the layer still
                    // holds the old type.
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        editorActivity.initializeTextUndo();
                        if (editorActivity.mockupEditor.getTextLayer().getShadowType() == 1) {
                            editorActivity.mockupEditor.getTextLayer().setShadowType(0);
                        } else {
                            editorActivity.mockupEditor.getTextLayer().setShadowType(1);
                        }
                        // refreshShadowTypeLayout shows or hides the color and value panels for
                        // the new type, then initializeMockup(true) redraws.
                        refreshShadowTypeLayout();
                        editorActivity.initializeMockup(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            //initialize the long shadow text click listener
            longShadowTextView.setOnClickListener(v -> {
                try {
                    // Same toggle for the long shadow: 0 or 1 becomes 2, and 2 becomes 0. Because
                    // both buttons write one shared type, at most one of them ends up selected.
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        editorActivity.initializeTextUndo();
                        if (editorActivity.mockupEditor.getTextLayer().getShadowType() == 2) {
                            editorActivity.mockupEditor.getTextLayer().setShadowType(0);
                        } else {
                            editorActivity.mockupEditor.getTextLayer().setShadowType(2);
                        }
                        refreshShadowTypeLayout();
                        editorActivity.initializeMockup(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // The start swatch opens the picker, which edits the gradient, start color and end
            // color together.
            colorStartLayout.setOnClickListener(v -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Same action as the start swatch; nothing here tells the picker which swatch was
            // tapped.
            colorEndLayout.setOnClickListener(v -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Typed rotate values go straight to the layer on each keystroke.
            rotateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                            // Both values start as the layer's rotate. Text that does not parse,
                            // such as an empty field or a lone minus sign, leaves editTextValue
                            // equal to layerValue and changes nothing.
                            int layerValue = editorActivity.mockupEditor.getTextLayer().getRotate();
                            int editTextValue = editorActivity.mockupEditor.getTextLayer().getRotate();
                            try { editTextValue = Integer.parseInt(rotateEdit.getText().toString()); } catch (Exception e) {}
                            // Example: the layer holds 40 and the user types 45. setRotate(45)
                            // runs, then refreshRotateEdit writes the layer's value back. That
                            // setText fires this watcher again, but now text and layer agree, so
                            // the nested call stops at this check instead of looping.
                            if (layerValue != editTextValue) {
                                editorActivity.initializeTextUndo();
                                editorActivity.mockupEditor.getTextLayer().setRotate(editTextValue);
                                refreshRotateEdit();
                                // Redraws only when the layer really kept a different value. If
                                // setRotate stored the old value again, the field has just been
                                // reset to it and nothing is redrawn.
                                if (layerValue != editorActivity.mockupEditor.getTextLayer().getRotate()) {
                                    editorActivity.initializeMockup(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Steps rotate once, passing the x10 toggle's selected state as the argument of
            // nextRotate.
            rotateNextButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        // layerValue is read before the step so that an unchanged result skips the
                        // refresh and the redraw. initializeTextUndo still runs in that case.
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getRotate();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().nextRotate(rotateX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getRotate()) {
                            refreshRotateEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Mirror of the next button, using backRotate.
            rotateBackButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getRotate();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().backRotate(rotateX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getRotate()) {
                            refreshRotateEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Flips the toggle and copies its new state into rotateX10Selected, which only
            // refreshLayout and clone() read. The step buttons read the view's selected state
            // directly.
            rotateX10Text.setOnClickListener(v -> {
                try {
                    rotateX10Text.setSelected(!rotateX10Text.isSelected());
                    rotateX10Selected = rotateX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Blur uses the same keystroke handling as rotate. Unparseable text is ignored; a
            // changed value is stored and written back, and the mockup is redrawn only if the
            // layer kept it.
            blurEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                            int layerValue = editorActivity.mockupEditor.getTextLayer().getBlur();
                            int editTextValue = editorActivity.mockupEditor.getTextLayer().getBlur();
                            try { editTextValue = Integer.parseInt(blurEdit.getText().toString()); } catch (Exception e) {}
                            // Example: layer blur is 5 and the field is cleared to empty. Parsing
                            // fails, editTextValue stays 5, and the empty field is left as it is
                            // until the next valid entry.
                            if (layerValue != editTextValue) {
                                editorActivity.initializeTextUndo();
                                editorActivity.mockupEditor.getTextLayer().setBlur(editTextValue);
                                refreshBlurEdit();
                                if (layerValue != editorActivity.mockupEditor.getTextLayer().getBlur()) {
                                    editorActivity.initializeMockup(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Same step pattern as rotate, on the blur value with blurX10Text's state as the
            // argument.
            blurNextButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getBlur();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().nextBlur(blurX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getBlur()) {
                            refreshBlurEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Mirror of the blur next button, using backBlur.
            blurBackButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getBlur();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().backBlur(blurX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getBlur()) {
                            refreshBlurEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Same toggle mirroring as rotateX10Text, for the blur step.
            blurX10Text.setOnClickListener(v -> {
                try {
                    blurX10Text.setSelected(!blurX10Text.isSelected());
                    blurX10Selected = blurX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Horizontal move field, handled like rotate and blur.
            moveXEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                            int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveX();
                            int editTextValue = editorActivity.mockupEditor.getTextLayer().getMoveX();
                            // Integer.parseInt accepts a leading minus, so negative offsets can be
                            // typed. Text beyond int range throws and is ignored like any other
                            // unparseable text.
                            try { editTextValue = Integer.parseInt(moveXEdit.getText().toString()); } catch (Exception e) {}
                            if (layerValue != editTextValue) {
                                editorActivity.initializeTextUndo();
                                editorActivity.mockupEditor.getTextLayer().setMoveX(editTextValue);
                                refreshMoveXEdit();
                                if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveX()) {
                                    editorActivity.initializeMockup(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Steps moveX with moveX10Text's state as the argument. An unchanged result skips the
            // refresh and the redraw.
            moveXNextButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveX();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().nextMoveX(moveX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveX()) {
                            refreshMoveXEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Mirror of the moveX next button, using backMoveX.
            moveXBackButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveX();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().backMoveX(moveX10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveX()) {
                            refreshMoveXEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Same toggle mirroring as the other x10 texts, for the horizontal move step.
            moveX10Text.setOnClickListener(v -> {
                try {
                    moveX10Text.setSelected(!moveX10Text.isSelected());
                    moveX10Selected = moveX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Vertical move field, with the same flow as moveXEdit on getMoveY and setMoveY.
            moveYEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                            int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveY();
                            int editTextValue = editorActivity.mockupEditor.getTextLayer().getMoveY();
                            try { editTextValue = Integer.parseInt(moveYEdit.getText().toString()); } catch (Exception e) {}
                            // Example: layer moveY is 0 and the user types 12. setMoveY(12) runs,
                            // refreshMoveYEdit rewrites "12" keeping the caret at 2, and if the
                            // layer kept 12 the mockup is redrawn once.
                            if (layerValue != editTextValue) {
                                editorActivity.initializeTextUndo();
                                editorActivity.mockupEditor.getTextLayer().setMoveY(editTextValue);
                                refreshMoveYEdit();
                                if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveY()) {
                                    editorActivity.initializeMockup(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Steps moveY with moveY10Text's state as the argument. An unchanged result skips the
            // refresh and the redraw.
            moveYNextButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveY();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().nextMoveY(moveY10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveY()) {
                            refreshMoveYEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Mirror of the moveY next button, using backMoveY.
            moveYBackButton.setOnClickListener(v -> {
                try {
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                        int layerValue = editorActivity.mockupEditor.getTextLayer().getMoveY();
                        editorActivity.initializeTextUndo();
                        editorActivity.mockupEditor.getTextLayer().backMoveY(moveY10Text.isSelected());
                        if (layerValue != editorActivity.mockupEditor.getTextLayer().getMoveY()) {
                            refreshMoveYEdit();
                            editorActivity.initializeMockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

            // Same toggle mirroring as the other x10 texts, for the vertical move step.
            moveY10Text.setOnClickListener(v -> {
                try {
                    moveY10Text.setSelected(!moveY10Text.isSelected());
                    moveY10Selected = moveY10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }
            });

        } catch (Exception e) {
            // All wiring shares this one try block, so an exception here leaves every control
            // after the failing one without a listener.
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_click", e.getMessage(), 0, true, editorActivity.activityState);
        }
    }

    /**
     * Shows the layer's gradient and both colors in the start and end swatches. Nothing happens if
     * colorPicker or the layer is missing.
     */
    private void refreshColorLayout() {
        // The layer's gradient and both colors are handed with the swatch views to
        // initializeColorLayout, which fills them; this method reads nothing back.
        try {
            if (editorActivity.colorPicker != null && editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                editorActivity.colorPicker.initializeColorLayout(editorActivity.mockupEditor.getTextLayer().getGradient(), editorActivity.mockupEditor.getTextLayer().getColorStart(), editorActivity.mockupEditor.getTextLayer().getColorEnd(),
                        colorStartCard, colorStartText, colorEndLayout, colorEndCard, colorEndText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_colorlayout", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Rewrites the blur field from the layer, keeping the caret or selection where it was as far
     * as the new text allows.
     */
    private void refreshBlurEdit() {
        try {
            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                // The selection is read before setText, because replacing the text also resets the
                // cursor position.
                int selectionStart = blurEdit.getSelectionStart();
                int selectionEnd = blurEdit.getSelectionEnd();
                blurEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getBlur()));
                // Example: caret at 3 in "120" and the layer now holds 5. The new text "5" has
                // length 1, so both ends are clamped to 1; without this, setSelection would throw
                // for an index past the end.
                if (selectionStart > blurEdit.getText().length()) selectionStart = blurEdit.getText().length();
                if (selectionEnd > blurEdit.getText().length()) selectionEnd = blurEdit.getText().length();
                blurEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_edittextblur", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Same rewrite and selection clamping as refreshBlurEdit, for moveX.
     */
    private void refreshMoveXEdit() {
        try {
            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                int selectionStart = moveXEdit.getSelectionStart();
                int selectionEnd = moveXEdit.getSelectionEnd();
                moveXEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getMoveX()));
                if (selectionStart > moveXEdit.getText().length()) selectionStart = moveXEdit.getText().length();
                if (selectionEnd > moveXEdit.getText().length()) selectionEnd = moveXEdit.getText().length();
                moveXEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_edittextblurx", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Same rewrite and selection clamping as refreshBlurEdit, for moveY.
     */
    private void refreshMoveYEdit() {
        try {
            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                int selectionStart = moveYEdit.getSelectionStart();
                int selectionEnd = moveYEdit.getSelectionEnd();
                moveYEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getMoveY()));
                if (selectionStart > moveYEdit.getText().length()) selectionStart = moveYEdit.getText().length();
                if (selectionEnd > moveYEdit.getText().length()) selectionEnd = moveYEdit.getText().length();
                moveYEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_edittextblury", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Same rewrite for rotate. It is also called from the rotate watcher, where its setText
     * re-enters that watcher, which then finds text and layer equal.
     */
    private void refreshRotateEdit() {
        try {
            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                int selectionStart = rotateEdit.getSelectionStart();
                int selectionEnd = rotateEdit.getSelectionEnd();
                rotateEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getRotate()));
                if (selectionStart > rotateEdit.getText().length()) selectionStart = rotateEdit.getText().length();
                if (selectionEnd > rotateEdit.getText().length()) selectionEnd = rotateEdit.getText().length();
                rotateEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_edittextrotate", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Copies the full layer state and the four x10 flags into the views. Run once from
     * onCreateView, before any listener exists.
     */
    private void refreshLayout() {
        try {
            refreshShadowTypeLayout();
            refreshColorLayout();
            refreshRotateEdit();
            refreshBlurEdit();
            refreshMoveXEdit();
            refreshMoveYEdit();
            // The toggles come from the fields, not the layer, so a cloned or recreated fragment
            // shows the step modes it was constructed with.
            rotateX10Text.setSelected(rotateX10Selected);
            blurX10Text.setSelected(blurX10Selected);
            moveX10Text.setSelected(moveX10Selected);
            moveY10Text.setSelected(moveY10Selected);
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_layout", e.getMessage(), 0, true, editorActivity.activityState);
        }
    }

    /**
     * Selects the button for the current type and shows the matching panels: none hides all three,
     * type 1 shows colorLayout and shadowLayout, type 2 shows colorLayout and longShadowLayout.
     * Any other value leaves the views as they were.
     */
    private void refreshShadowTypeLayout() {
        try {
            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                //shadow type: 0 = none, 1 = shadow, 2 = long shadow
                switch (editorActivity.mockupEditor.getTextLayer().getShadowType()) {
                    case 0:
                        shadowTextView.setSelected(false);
                        longShadowTextView.setSelected(false);
                        colorLayout.setVisibility(View.GONE);
                        longShadowLayout.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        shadowTextView.setSelected(true);
                        longShadowTextView.setSelected(false);
                        colorLayout.setVisibility(View.VISIBLE);
                        longShadowLayout.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        shadowTextView.setSelected(false);
                        longShadowTextView.setSelected(true);
                        colorLayout.setVisibility(View.VISIBLE);
                        longShadowLayout.setVisibility(View.VISIBLE);
                        shadowLayout.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_shadowtypelayout", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Looks up every control by id and must run before any refresh or listener method. A missing
     * id leaves its field null, and the resulting exception surfaces in the catch of whichever
     * method touches that field.
     */
    private void bindViews(View view) {
        try {
            shadowTextView = view.findViewById(R.id.text_shadow);
            longShadowTextView = view.findViewById(R.id.text_long_shadow);
            colorLayout = view.findViewById(R.id.layout_color);
            colorStartLayout = view.findViewById(R.id.relativelayout_colorstart);
            colorStartCard = view.findViewById(R.id.cardview_colorstart);
            colorStartText = view.findViewById(R.id.textview_colorstart);
            colorEndLayout = view.findViewById(R.id.relativelayout_colorend);
            colorEndCard = view.findViewById(R.id.cardview_colorend);
            colorEndText = view.findViewById(R.id.textview_colorend);

            longShadowLayout = view.findViewById(R.id.layout_long_shadow);
            rotateEdit = view.findViewById(R.id.edittext_rotate);
            rotateNextButton = view.findViewById(R.id.imagebutton_next_rotate);
            rotateBackButton = view.findViewById(R.id.imagebutton_back_rotate);
            rotateX10Text = view.findViewById(R.id.textview_x10_rotate);
            shadowLayout = view.findViewById(R.id.layout_shadow);
            blurEdit = view.findViewById(R.id.edittext_blur);
            blurNextButton = view.findViewById(R.id.imagebutton_next_blur);
            blurBackButton = view.findViewById(R.id.imagebutton_back_blur);
            blurX10Text = view.findViewById(R.id.textview_x10_blur);

            moveXEdit = view.findViewById(R.id.editText_move_x);
            moveXNextButton = view.findViewById(R.id.imageButton_next_x);
            moveXBackButton = view.findViewById(R.id.imageButton_back_x);
            moveX10Text = view.findViewById(R.id.textmovex10);

            moveYEdit = view.findViewById(R.id.editText_move_y);
            moveYNextButton = view.findViewById(R.id.imageButton_next_y);
            moveYBackButton = view.findViewById(R.id.imageButton_back_y);
            moveY10Text = view.findViewById(R.id.textmovey10);
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "initialize_var", e.getMessage(), 0, true, editorActivity.activityState);
        }
    }

    /**
     * Loads the layer's gradient and colors into the shared colorPicker and shows a fresh picker
     * sheet. Nothing happens without colorPicker or a current layer.
     */
    private void openColorPicker() {
        try {
            if (editorActivity.colorPicker != null && editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                // reset clears whatever an earlier session left in the shared colorPicker before
                // the layer's values are loaded into it.
                editorActivity.colorPicker.reset();
                editorActivity.colorPicker.setAlphaSlider(true);
                editorActivity.colorPicker.setGradientLayout(true);
                editorActivity.colorPicker.setGradient(editorActivity.mockupEditor.getTextLayer().getGradient());
                editorActivity.colorPicker.setColorStart(editorActivity.mockupEditor.getTextLayer().getColorStart());
                editorActivity.colorPicker.setColorEnd(editorActivity.mockupEditor.getTextLayer().getColorEnd());
                // Any sheet still open is dismissed first, so only one picker sheet is shown at a
                // time.
                if (colorPickerSheet != null) colorPickerSheet.dismiss();
                colorPickerSheet = new ColorPickerBottomSheet();
                // The listener must be attached to the new sheet before show, because the old
                // sheet's listener does not carry over to a new object.
                setColorPickerSaveListener();
                colorPickerSheet.show(editorActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "open_colorpicker", e.getMessage(), 2, true, editorActivity.activityState);
        }
    }

    /**
     * Attaches the save handler to colorPickerSheet and does nothing while no sheet exists. The
     * call from initClickListeners therefore only affects a sheet handed in through the
     * constructor, and openColorPicker calls it again for each new sheet.
     */
    private void setColorPickerSaveListener() {
        try {
            if (colorPickerSheet != null) {
                colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if (editorActivity.colorPicker != null) {
                            if (editorActivity.colorPicker.isSaved()) {
                                // Changes are applied only when the picker reports a save and a
                                // text layer exists.
                                if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {
                                    int gradientValue = editorActivity.colorPicker.getGradient();
                                    int colorStartValue = editorActivity.colorPicker.getColorStart();
                                    int colorEndValue = editorActivity.colorPicker.getColorEnd();
                                    // All three values are compared, so saving unchanged colors
                                    // creates no undo step and no redraw. If any one differs, all
                                    // three are written.
                                    if (gradientValue != editorActivity.mockupEditor.getTextLayer().getGradient() || colorStartValue != editorActivity.mockupEditor.getTextLayer().getColorStart() || colorEndValue != editorActivity.mockupEditor.getTextLayer().getColorEnd()) {
                                        editorActivity.initializeTextUndo();
                                        editorActivity.mockupEditor.getTextLayer().setGradient(gradientValue);
                                        editorActivity.mockupEditor.getTextLayer().setColorStart(colorStartValue);
                                        editorActivity.mockupEditor.getTextLayer().setColorEnd(colorEndValue);
                                        refreshColorLayout();
                                        editorActivity.initializeMockup(true);
                                    }
                                }
                            }
                            // The shared picker is reset after every save callback, saved or not,
                            // so no leftover picker state carries into the next opening.
                            editorActivity.colorPicker.reset();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "onSave", e.getMessage(), 2, true, editorActivity.activityState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, editorActivity.activityState);
        }
    }

}

/*
 * Lets the user move the current text layer along X and Y, rotate it and mirror it, from a
 * fragment hosted by MockupEditorActivity. onAttach stores the activity; onCreateView then binds
 * the views, fills the two number fields and the toggle labels from the layer and the saved flags,
 * and attaches the listeners only after that. Each listener that edits the layer works on
 * editorActivity.mockupEditor.getTextLayer(), calls initializeTextUndo before changing it,
 * rewrites the X and Y fields from the layer and asks for a redraw through initializeMockup(true).
 * The two toggle flags are the only state the fragment keeps outside its views, and clone copies
 * just those.
 */
package app.mockup;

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
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

import app.core.ErrorLogger;

/**
 * Tab of the mockup editor that moves, rotates and reflects the current text layer; every edit
 * goes through editorActivity.mockupEditor.getTextLayer() and ends in a redraw.
 */
public class TextPositionTab extends Fragment {

    /**
     * Set in onAttach by casting the host context. Every handler reaches the mockup editor and its
     * text layer through it, and passes its activityState when logging errors.
     */
    private MockupEditorActivity editorActivity;

    /**
     * Shows the layer's X as text. Typing a whole number here moves the layer, and
     * refreshMoveXField rewrites the field after any change to X.
     */
    private EditText moveXEdit;
    private Button moveXNextButton;
    private Button moveXBackButton;
    /**
     * Clickable label whose selected state serves as a toggle; the two X buttons pass that state
     * to moveXNext and moveXBack as their argument.
     */
    private TextView moveX10Label;

    /**
     * Counterpart of moveXEdit for the layer's Y, kept in step by refreshMoveYField.
     */
    private EditText moveYEdit;
    private Button moveYNextButton;
    private Button moveYBackButton;
    /**
     * Toggle label for Y; its selected state is passed to moveYNext and moveYBack.
     */
    private TextView moveY10Label;

    /**
     * Rotation buttons. Each one turns the orientation one step, clears the X/Y offsets and turns
     * the shadow blur offsets with it.
     */
    private Button rotateLeftButton;
    private Button rotateRightButton;
    /**
     * Mirror buttons. Each one toggles one flip value of the orientation, clears the offsets and
     * negates one shadow blur offset.
     */
    private Button reflectHorizontalButton;
    private Button reflectVerticalButton;

    /**
     * Hold the toggle states so they outlive a view. refreshLayout applies them to the labels, the
     * label click listeners update them, and clone passes them to the copy.
     */
    private boolean moveX10Selected;
    private boolean moveY10Selected;


    /**
     * No-argument constructor, which the Fragment framework uses when it recreates the tab; both
     * toggles start unselected.
     */
    public TextPositionTab() {

        try {

            this.moveX10Selected = false;
            this.moveY10Selected = false;

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "MockupEditorTextTabPosition", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Used by clone to build a fresh tab that keeps the two toggle states.
     */
    public TextPositionTab(boolean moveX10Selected, boolean moveY10Selected) {

        try {

            this.moveX10Selected = moveX10Selected;
            this.moveY10Selected = moveY10Selected;

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "MockupEditorTextTabPosition", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Attaches one listener to each control. It runs after bindViews and refreshLayout, so the
     * fields' initial setText calls do not reach the watchers.
     */
    private void setupListeners() {

        try {

            moveXEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    try {

                        // Nothing happens until the activity has a mockup editor with a text
                        // layer.
                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                            int oldX = editorActivity.mockupEditor.getTextLayer().getX();
                            // newX starts equal to the current X. Text that fails to parse, such
                            // as an empty field, a lone minus sign or a number beyond int range
                            // like 99999999999, therefore leaves oldX == newX, and nothing
                            // changes.
                            int newX = editorActivity.mockupEditor.getTextLayer().getX();

                            try {
                                newX = Integer.parseInt(moveXEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // This check also ends the loop that refreshMoveXField starts. Its
                            // setText fires this watcher again, but by then the text equals the
                            // layer's X. Example: X is 30 and the user types 35, so setX(35) runs,
                            // the field is rewritten to "35", and the re-entered call sees 35 ==
                            // 35 and stops.
                            if (oldX != newX) {

                                // Runs before setX so that the undo step sees the layer as it was
                                // before the edit.
                                editorActivity.initializeTextUndo();

                                editorActivity.mockupEditor.getTextLayer().setX(newX);

                                // Rewrites the field with the X the layer actually stored, keeping
                                // the cursor where the user left it.
                                refreshMoveXField();

                                // X is read again after setX, so the redraw runs only if the
                                // stored value differs from oldX.
                                if (oldX != editorActivity.mockupEditor.getTextLayer().getX())
                                    editorActivity.initializeMockup(true);

                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Steps X through moveXNext, passing the toggle state. The field refresh and the
            // redraw run only if X changed.
            moveXNextButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                        int oldX = editorActivity.mockupEditor.getTextLayer().getX();

                        // initializeTextUndo runs before the step even when X ends up unchanged.
                        editorActivity.initializeTextUndo();

                        editorActivity.mockupEditor.getTextLayer().moveXNext(moveX10Label.isSelected());

                        if (oldX != editorActivity.mockupEditor.getTextLayer().getX()) {
                            refreshMoveXField();
                            editorActivity.initializeMockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Mirror of the next-X handler, using moveXBack.
            moveXBackButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                        int oldX = editorActivity.mockupEditor.getTextLayer().getX();

                        editorActivity.initializeTextUndo();

                        editorActivity.mockupEditor.getTextLayer().moveXBack(moveX10Label.isSelected());

                        if (oldX != editorActivity.mockupEditor.getTextLayer().getX()) {
                            refreshMoveXField();
                            editorActivity.initializeMockup(true);
                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Flips the label's selected state and copies it into moveX10Selected, so a later
            // refreshLayout or clone keeps it.
            moveX10Label.setOnClickListener(view -> {

                try {

                    moveX10Label.setSelected(!moveX10Label.isSelected());
                    moveX10Selected = moveX10Label.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Same flow as the X watcher, applied to Y. The oldY != newY check likewise ends the
            // re-entry caused by refreshMoveYField's setText.
            moveYEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    try {

                        if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                            int oldY = editorActivity.mockupEditor.getTextLayer().getY();
                            // Starting from the current Y means unparsable text leaves the layer
                            // untouched.
                            int newY = editorActivity.mockupEditor.getTextLayer().getY();

                            try {
                                newY = Integer.parseInt(moveYEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            if (oldY != newY) {

                                editorActivity.initializeTextUndo();

                                editorActivity.mockupEditor.getTextLayer().setY(newY);

                                refreshMoveYField();

                                // Y is read back after setY, so the redraw runs only if the stored
                                // Y changed.
                                if (oldY != editorActivity.mockupEditor.getTextLayer().getY())
                                    editorActivity.initializeMockup(true);

                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onTextChanged", e.getMessage(), 0, true, editorActivity.activityState);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Unlike the X buttons, the Y buttons refresh the field and redraw without comparing Y
            // before and after the step.
            moveYNextButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                        editorActivity.initializeTextUndo();

                        editorActivity.mockupEditor.getTextLayer().moveYNext(moveY10Label.isSelected());

                        refreshMoveYField();

                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Mirror of the next-Y handler, using moveYBack.
            moveYBackButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                        editorActivity.initializeTextUndo();

                        editorActivity.mockupEditor.getTextLayer().moveYBack(moveY10Label.isSelected());

                        refreshMoveYField();

                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Flips the Y toggle and stores its new state in moveY10Selected.
            moveY10Label.setOnClickListener(view -> {

                try {

                    moveY10Label.setSelected(!moveY10Label.isSelected());
                    moveY10Selected = moveY10Label.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Turns the layer one step through its orientation object, then clears the offsets and
            // turns the shadow blur offsets a quarter turn, mapping (x, y) to (y, -x).
            rotateLeftButton.setOnClickListener(view -> {

                try {

                    // Needs an orientation object as well as the layer; without one the click does
                    // nothing.
                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null && editorActivity.mockupEditor.getTextLayer().getOrientation() != null) {

                        // Taken before the orientation changes, so the undo step holds the
                        // unrotated state.
                        editorActivity.initializeTextUndo();

                        // with exactly one axis flipped the rotation direction is inverted
                        if ((editorActivity.mockupEditor.getTextLayer().getOrientation().getHorizontalFlip() == -1 && editorActivity.mockupEditor.getTextLayer().getOrientation().getReflection() == 1) || (editorActivity.mockupEditor.getTextLayer().getOrientation().getReflection() == -1 && editorActivity.mockupEditor.getTextLayer().getOrientation().getHorizontalFlip() == 1))
                            editorActivity.mockupEditor.getTextLayer().getOrientation().rotateLeft(editorActivity);
                        else
                            editorActivity.mockupEditor.getTextLayer().getOrientation().rotateRight(editorActivity);

                        // The X/Y offsets are cleared, so after a rotation only the shadow blur
                        // offsets below carry over.
                        editorActivity.mockupEditor.getTextLayer().setX(0);
                        editorActivity.mockupEditor.getTextLayer().setY(0);

                        // The shadow blur offsets are read after the orientation has changed.
                        final int shadowX = editorActivity.mockupEditor.getTextLayer().getShadowBlurX();
                        final int shadowY = editorActivity.mockupEditor.getTextLayer().getShadowBlurY();

                        // Shadow X and Y swap roles. For shadow X 200 and Y 50: shadow X = 50,
                        // shadow Y = -200.
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurX(shadowY);
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurY(-shadowX);

                        // Both fields are rewritten because both offsets are now 0. The setText
                        // calls fire the watchers, which parse 0, find it equal to the layer's
                        // value and do nothing.
                        refreshMoveXField();
                        refreshMoveYField();

                        // Always redraws, since the orientation and offsets were changed without
                        // checking whether they differed before.
                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Same sequence as the left rotation with the opposite choices: in the branch above,
            // rotateRight and rotateLeft swap places, and the shadow offsets map (x, y) to (-y,
            // x).
            rotateRightButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null && editorActivity.mockupEditor.getTextLayer().getOrientation() != null) {

                        editorActivity.initializeTextUndo();

                        // with exactly one axis flipped the rotation direction is inverted
                        if ((editorActivity.mockupEditor.getTextLayer().getOrientation().getHorizontalFlip() == -1 && editorActivity.mockupEditor.getTextLayer().getOrientation().getReflection() == 1) || (editorActivity.mockupEditor.getTextLayer().getOrientation().getReflection() == -1 && editorActivity.mockupEditor.getTextLayer().getOrientation().getHorizontalFlip() == 1))
                            editorActivity.mockupEditor.getTextLayer().getOrientation().rotateRight(editorActivity);
                        else
                            editorActivity.mockupEditor.getTextLayer().getOrientation().rotateLeft(editorActivity);

                        // As in the left rotation, the offsets are cleared before the shadow
                        // offsets are turned.
                        editorActivity.mockupEditor.getTextLayer().setX(0);
                        editorActivity.mockupEditor.getTextLayer().setY(0);

                        // Both values are read before either setter runs, so the swap uses the old
                        // pair and not a half-updated one.
                        final int shadowX = editorActivity.mockupEditor.getTextLayer().getShadowBlurX();
                        final int shadowY = editorActivity.mockupEditor.getTextLayer().getShadowBlurY();

                        // Mirror of the left rotation. For shadow X 200 and Y 50: shadow X =
                        // -50, shadow Y = 200.
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurX(-shadowY);
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurY(shadowX);

                        refreshMoveXField();
                        refreshMoveYField();

                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Toggles the horizontal flip of the orientation, then clears the offsets and mirrors
            // the shadow.
            reflectHorizontalButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null && editorActivity.mockupEditor.getTextLayer().getOrientation() != null) {

                        editorActivity.initializeTextUndo();

                        // Only -1 turns into 1; any other value, 1 included, turns into -1.
                        if (editorActivity.mockupEditor.getTextLayer().getOrientation().getHorizontalFlip() == -1)
                            editorActivity.mockupEditor.getTextLayer().getOrientation().setHorizontalFlip(1);
                        else
                            editorActivity.mockupEditor.getTextLayer().getOrientation().setHorizontalFlip(-1);

                        // The offsets are reset here too, so a mirrored layer starts at 0, 0.
                        editorActivity.mockupEditor.getTextLayer().setX(0);
                        editorActivity.mockupEditor.getTextLayer().setY(0);

                        // Only shadow X is mirrored (120 gives -120); shadow Y keeps its value
                        // while both offsets are cleared.
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurX(-editorActivity.mockupEditor.getTextLayer().getShadowBlurX());

                        // Both fields are refreshed to show the reset offsets; the watchers see
                        // equal values and stop.
                        refreshMoveXField();
                        refreshMoveYField();

                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

            // Toggles the reflection value of the orientation, then clears the offsets and mirrors
            // the shadow's Y.
            reflectVerticalButton.setOnClickListener(view -> {

                try {

                    if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null && editorActivity.mockupEditor.getTextLayer().getOrientation() != null) {

                        editorActivity.initializeTextUndo();

                        // Only -1 turns into 1; every other value turns into -1.
                        if (editorActivity.mockupEditor.getTextLayer().getOrientation().getReflection() == -1)
                            editorActivity.mockupEditor.getTextLayer().getOrientation().setReflection(1);
                        else
                            editorActivity.mockupEditor.getTextLayer().getOrientation().setReflection(-1);

                        editorActivity.mockupEditor.getTextLayer().setX(0);
                        editorActivity.mockupEditor.getTextLayer().setY(0);

                        // Only shadow Y is mirrored (40 gives -40).
                        editorActivity.mockupEditor.getTextLayer().setShadowBlurY(-editorActivity.mockupEditor.getTextLayer().getShadowBlurY());

                        // Rewrites both fields to 0 after the reset; the watchers see no change.
                        refreshMoveXField();
                        refreshMoveYField();

                        editorActivity.initializeMockup(true);

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onClick", e.getMessage(), 2, true, editorActivity.activityState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "initialize_click", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Writes the layer's X into the field while keeping the cursor or selection. The new text can
     * be shorter, so both ends are clamped to its length: a cursor at 4 in "1234" becomes 2 once
     * the text turns into "12".
     */
    private void refreshMoveXField() {

        try {

            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                int start_selection = moveXEdit.getSelectionStart();
                int end_selection = moveXEdit.getSelectionEnd();

                // setText fires the X watcher, which finds the text equal to the layer's X and
                // makes no change.
                moveXEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getX()));

                if (start_selection > moveXEdit.getText().length())
                    start_selection = moveXEdit.getText().length();

                if (end_selection > moveXEdit.getText().length())
                    end_selection = moveXEdit.getText().length();

                // Start and end are clamped on their own, so a selection past the end collapses to
                // a cursor at the end.
                moveXEdit.setSelection(start_selection, end_selection);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "initialize_edittextsize", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Same as refreshMoveXField, for Y and moveYEdit, including the clamping of the selection to
     * the new text length.
     */
    private void refreshMoveYField() {

        try {

            if (editorActivity.mockupEditor != null && editorActivity.mockupEditor.getTextLayer() != null) {

                int start_selection = moveYEdit.getSelectionStart();
                int end_selection = moveYEdit.getSelectionEnd();

                moveYEdit.setText(String.valueOf(editorActivity.mockupEditor.getTextLayer().getY()));

                if (start_selection > moveYEdit.getText().length())
                    start_selection = moveYEdit.getText().length();

                if (end_selection > moveYEdit.getText().length())
                    end_selection = moveYEdit.getText().length();

                moveYEdit.setSelection(start_selection, end_selection);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "initialize_edittexty", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Fills both fields from the layer and applies the saved toggle flags to the labels.
     * onCreateView calls it once, after bindViews has set the views.
     */
    private void refreshLayout() {

        try {

            refreshMoveXField();

            refreshMoveYField();

            // The labels' selected state is what the buttons read, so restoring it here makes the
            // steps match the saved flags.
            moveX10Label.setSelected(moveX10Selected);

            moveY10Label.setSelected(moveY10Selected);

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "initialize_layout", e.getMessage(), 0, true, editorActivity.activityState);
        }


    }

    /**
     * Looks up every control in the inflated layout. A missing id leaves its field null, and the
     * first call on it throws into the nearest catch, which logs the error and skips the rest of
     * that block.
     */
    private void bindViews(View view) {

        try {

            moveXEdit = (EditText) view.findViewById(R.id.editText_move_x);
            moveXNextButton = (Button) view.findViewById(R.id.imageButton_next_x);
            moveXBackButton = (Button) view.findViewById(R.id.imageButton_back_x);
            moveX10Label = (TextView) view.findViewById(R.id.textmovex10);
            moveYEdit = (EditText) view.findViewById(R.id.editText_move_y);
            moveYNextButton = (Button) view.findViewById(R.id.imageButton_next_y);
            moveYBackButton = (Button) view.findViewById(R.id.imageButton_back_y);
            moveY10Label = (TextView) view.findViewById(R.id.textmovey10);
            rotateLeftButton = (Button) view.findViewById(R.id.button_rotate_left);
            rotateRightButton = (Button) view.findViewById(R.id.button_rotate_right);
            reflectHorizontalButton = (Button) view.findViewById(R.id.button_reflect_horizontal);
            reflectVerticalButton = (Button) view.findViewById(R.id.button_reflect_vertical);

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "initialize_var", e.getMessage(), 0, true, editorActivity.activityState);
        }

    }

    /**
     * Builds a new tab carrying only the two toggle flags. The activity and the views are filled
     * in again by onAttach and onCreateView when the copy is attached.
     */
    @NonNull
    @Override
    public TextPositionTab clone() {
        return new TextPositionTab(moveX10Selected, moveY10Selected);
    }

    /**
     * Keeps the host, cast to MockupEditorActivity, before super.onAttach runs; every later method
     * depends on this field.
     */
    @Override
    public void onAttach(@NonNull Context context) {

        try {

            editorActivity = (MockupEditorActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onAttach", e.getMessage(), 0, true, editorActivity.activityState);
        }

        super.onAttach(context);
    }

    /**
     * Inflates the layout, binds the views, fills them and then attaches the listeners. If any
     * step throws, the error is logged and null is returned, leaving the tab without a view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_position, container, false);

            bindViews(view);

            // Must come before setupListeners so that the initial fill of the fields does not
            // reach the watchers.
            refreshLayout();

            setupListeners();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "MockupEditorTextTabPosition", "onCreateView", e.getMessage(), 0, true, editorActivity.activityState);
        }

        return null;
    }

}

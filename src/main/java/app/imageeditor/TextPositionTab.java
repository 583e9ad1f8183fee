/*
 * Provides the position controls for the text item held by the host activity's text fragment: X
 * and Y number fields, step buttons, two step-mode toggles, two rotate buttons and two mirror
 * buttons. Every handler reads editorFragment.textItem at the time of the event, changes it
 * through ColorSettings, rewrites the affected fields with updateXInput or updateYInput, and then
 * asks the fragment to redraw with applyText(true). onCreateView binds the views first, fills them
 * next and attaches listeners last. The toggle states are kept in boolean fields as well as in the
 * views, so clone() can carry them into a new instance that has no views yet. Most steps are
 * wrapped in try blocks that hand failures to ErrorLogger rather than throwing.
 */
package app.imageeditor;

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

import com.garmera.creative.image_editor.ImageEditorActivity;

import app.core.ErrorLogger;
import app.settings.ColorSettings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class TextPositionTab extends Fragment {

    /**
     * Copies of the two toggles' selected state. They are set by the constructors, pushed into the
     * toggle views by refreshLayout, and updated whenever a toggle is clicked, so they stay valid
     * while no view exists.
     */
    private boolean x10Selected, y10Selected;
    /**
     * Both set in onAttach. The text item itself is never cached here: handlers read
     * editorFragment.textItem on each event and skip their work when it is null.
     */
    private ImageEditorActivity editorActivity;
    private ImageEditorTextFragment2 editorFragment;
    private EditText xInput, yInput;
    private Button nextXButton, backXButton, nextYButton, backYButton, rotateLeftButton, rotateRightButton, reflectVerticalButton, reflectHorizontalButton;
    private TextView x10Toggle, y10Toggle;

    /**
     * The public no-argument constructor is what the Android framework calls when it recreates a
     * fragment, and it starts with both step toggles off.
     */
    public TextPositionTab() {
        try {
            x10Selected = false;
            y10Selected = false;
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "ImageEditorTextTabPosition",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone() to start a new tab with the same step-mode toggles as this one.
     */
    public TextPositionTab(boolean oldX10Selected, boolean oldY10Selected) {
        try {
            x10Selected = oldX10Selected;
            y10Selected = oldY10Selected;
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "ImageEditorTextTabPosition",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The cast requires the hosting activity to be an ImageEditorActivity.
            editorActivity = (ImageEditorActivity)context;
            // The fragment is fetched once per attach. Its textItem is read again inside each
            // handler, so the controls act on whichever item the fragment holds at that moment.
            editorFragment = editorActivity.getTextFragment();
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onAttach",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the Fragment machinery adds the returned view to the
            // container itself.
            View layout = inflater.inflate(com.garmera.creative.R.layout.image_editor_text_position, container, false);
            bindViews(layout);
            // refreshLayout runs before bindListeners so that its setText calls on the X and Y
            // fields do not reach the text watchers and trigger a redraw while the view is still
            // being built.
            refreshLayout();
            bindListeners();
            return layout;
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onCreateView",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        // Reached only after an exception above, in which case the fragment has no view.
        return null;
    }

    @Override
    public TextPositionTab clone() {
        // The copy has only the two toggle states. Its activity, fragment and views are filled in
        // later by onAttach and onCreateView.
        return new TextPositionTab(x10Selected, y10Selected);
    }

    private void bindListeners() {
        try {
            xInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // With no text item, typing in the field changes nothing and the text is
                        // left as typed.
                        if (editorFragment.textItem != null) {
                            // newValue starts at the current X so that text that does not parse as
                            // an int, such as an empty field or a lone minus sign, leaves the two
                            // values equal and the item untouched.
                            int oldValue = editorFragment.textItem.getX();
                            int newValue = editorFragment.textItem.getX();
                            try {
                                newValue = Integer.parseInt(xInput.getText().toString());
                            } catch (Exception ex) {
                                // not a number: keep the current value
                            }

                            // Example: X is 10 and the user types "105". The parse gives 105,
                            // setX(105) runs, and the field is rewritten from getX.
                            if (oldValue != newValue) {
                                editorFragment.textItem.setX(newValue);
                                // updateXInput calls setText, which fires this watcher again. By
                                // then the field shows getX, so the parsed value equals oldValue
                                // and the nested call stops without further changes.
                                updateXInput();

                                // If setX left X where it was, the field has still been rewritten
                                // to show the kept value, but no redraw is requested.
                                if (oldValue != editorFragment.textItem.getX()) {
                                    editorFragment.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onTextChanged",
                                e.getMessage(), 0, true, editorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The step size chosen by moveXForward depends on whether the x10 toggle is selected.
            // The field and the image are refreshed only when X actually moved.
            nextXButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        int oldValue = textItem.getX();
                        textItem.moveXForward(x10Toggle.isSelected());
                        if (oldValue != textItem.getX()) {
                            updateXInput();
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Mirror of the forward button. It uses moveXBack with the same toggle and the same
            // redraw-only-on-change check.
            backXButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        int oldValue = textItem.getX();
                        textItem.moveXBack(x10Toggle.isSelected());
                        if (oldValue != textItem.getX()) {
                            updateXInput();
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition","onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Flips the view's selected state and copies it into x10Selected so that a later clone
            // or refreshLayout keeps it.
            x10Toggle.setOnClickListener(view -> {
                try {
                    x10Toggle.setSelected(!x10Toggle.isSelected());
                    x10Selected = x10Toggle.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Same logic as the X watcher, applied to Y through getY and setY.
            yInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if (editorFragment.textItem != null) {
                            int oldValue = editorFragment.textItem.getY();
                            int newValue = editorFragment.textItem.getY();
                            try {
                                newValue = Integer.parseInt(yInput.getText().toString());
                            } catch (Exception ex) {
                                // not a number: keep the current value
                            }

                            if (oldValue != newValue) {
                                editorFragment.textItem.setY(newValue);
                                updateYInput();

                                if (oldValue != editorFragment.textItem.getY()) {
                                    editorFragment.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onTextChanged",
                                e.getMessage(), 0, true, editorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Unlike the X buttons, the Y step buttons rewrite the field and redraw even when the
            // move leaves Y unchanged.
            nextYButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        textItem.moveYForward(y10Toggle.isSelected());
                        updateYInput();
                        editorFragment.applyText(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            backYButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        textItem.moveYBack(y10Toggle.isSelected());
                        updateYInput();
                        editorFragment.applyText(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition","onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Flips the Y toggle and copies its state into y10Selected, as the X toggle does.
            y10Toggle.setOnClickListener(view -> {
                try {
                    y10Toggle.setSelected(!y10Toggle.isSelected());
                    y10Selected = y10Toggle.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            rotateLeftButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        // Without a transform, rotation does nothing and nothing is redrawn.
                        if (textItem.getTransform() != null) {
                            // with exactly one axis mirrored the rotation direction is reversed
                            if ((editorFragment.textItem.getTransform().getAxisX() == -1 && editorFragment.textItem.getTransform().getAxisY() == 1) || (editorFragment.textItem.getTransform().getAxisY() == -1 && editorFragment.textItem.getTransform().getAxisX() == 1)) {
                                editorFragment.textItem.getTransform().rotateLeft(editorActivity);
                            } else {
                                editorFragment.textItem.getTransform().rotateRight(editorActivity);
                            }

                            // After any rotation the text position is reset to 0,0. The later
                            // updateXInput and updateYInput then re-enter the watchers with values
                            // already equal to the item's, so they add no extra redraw.
                            editorFragment.textItem.setX(0);
                            editorFragment.textItem.setY(0);

                            // The shadow blur offsets are read after the transform has been
                            // rotated and are swapped to turn with it: for shadow X 200 and Y 50
                            // this gives shadow offset (50, -200).
                            int shadowX = editorFragment.textItem.getShadowBlurX();
                            int shadowY = editorFragment.textItem.getShadowBlurY();
                            editorFragment.textItem.setShadowBlurX(shadowY);
                            editorFragment.textItem.setShadowBlurY(-shadowX);

                            updateXInput();
                            updateYInput();
                            // A single redraw covers the rotation, the position reset and the
                            // shadow change together.
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            rotateRightButton.setOnClickListener(view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        // Same structure as rotate-left, with the two transform calls swapped in
                        // each branch.
                        if (textItem.getTransform() != null) {
                            // with exactly one axis mirrored the rotation direction is reversed
                            if ((editorFragment.textItem.getTransform().getAxisX() == -1 && editorFragment.textItem.getTransform().getAxisY() == 1) || (editorFragment.textItem.getTransform().getAxisY() == -1 && editorFragment.textItem.getTransform().getAxisX() == 1)) {
                                editorFragment.textItem.getTransform().rotateRight(editorActivity);
                            } else {
                                editorFragment.textItem.getTransform().rotateLeft(editorActivity);
                            }

                            // As with rotate-left, the position is reset to the origin before the
                            // fields are refreshed.
                            editorFragment.textItem.setX(0);
                            editorFragment.textItem.setY(0);

                            // The shadow offset is the mirror of rotate-left's: for shadow X 200
                            // and Y 50 this gives shadow offset (-50, 200).
                            int shadowX = editorFragment.textItem.getShadowBlurX();
                            int shadowY = editorFragment.textItem.getShadowBlurY();
                            editorFragment.textItem.setShadowBlurX(-shadowY);
                            editorFragment.textItem.setShadowBlurY(shadowX);

                            updateXInput();
                            updateYInput();
                            // One redraw after the rotation, reset and shadow change.
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Mirrors the text left-to-right by flipping the transform's X axis and resets the
            // position.
            reflectHorizontalButton.setOnClickListener((view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        if (textItem.getTransform() != null) {
                            // Toggles the axis between -1 and 1. Any value other than -1 becomes
                            // -1, so a start value of 1 gives -1 and a second click gives 1 again.
                            if (editorFragment.textItem.getTransform().getAxisX() == -1) {
                                editorFragment.textItem.getTransform().setAxisX(1);
                            } else {
                                editorFragment.textItem.getTransform().setAxisX(-1);
                            }

                            // The position goes back to the origin after mirroring, just as it
                            // does after rotation.
                            editorFragment.textItem.setX(0);
                            editorFragment.textItem.setY(0);

                            // Only the shadow's horizontal offset is mirrored. Shadow Y is left as
                            // it was.
                            editorFragment.textItem.setShadowBlurX(-editorFragment.textItem.getShadowBlurX());


                            updateXInput();
                            updateYInput();
                            // One redraw after the axis flip, the reset and the shadow change.
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            }));

            // Mirrors the text top-to-bottom by flipping the transform's Y axis, with the same
            // reset and redraw steps as the horizontal button.
            reflectVerticalButton.setOnClickListener((view -> {
                try {
                    ColorSettings textItem = editorFragment.textItem;
                    if (textItem != null) {
                        if (textItem.getTransform() != null) {
                            // Toggles the Y axis between -1 and 1. Any value other than -1 becomes
                            // -1.
                            if (editorFragment.textItem.getTransform().getAxisY() == -1) {
                                editorFragment.textItem.getTransform().setAxisY(1);
                            } else {
                                editorFragment.textItem.getTransform().setAxisY(-1);
                            }

                            // Resets the position to the origin after the vertical flip.
                            editorFragment.textItem.setX(0);
                            editorFragment.textItem.setY(0);

                            // Only the shadow's vertical offset is mirrored. Shadow X is left as it
                            // was.
                            editorFragment.textItem.setShadowBlurY(-editorFragment.textItem.getShadowBlurY());


                            updateXInput();
                            updateYInput();
                            editorFragment.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "onClick",
                            e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            }));

        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "initialize_click",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Writes the item's current X into the field while keeping the user's cursor or selection
     * where possible. This is what keeps the watcher loop short and the caret stable while the
     * user types.
     */
    private void updateXInput() {
        try {
            if (editorFragment.textItem != null) {
                // The selection is read before setText replaces the contents, so it can be put
                // back afterwards.
                int cursorStart = xInput.getSelectionStart();
                int cursorEnd = xInput.getSelectionEnd();
                xInput.setText(String.valueOf(editorFragment.textItem.getX()));
                // Clamp to the new text length. Example: the caret sits at 3 in "100" and X
                // becomes 7. The new text "7" has length 1, so the caret is placed at 1.
                if (cursorStart > xInput.getText().length()) cursorStart = xInput.getText().length();
                if (cursorEnd > xInput.getText().length()) cursorEnd = xInput.getText().length();
                xInput.setSelection(cursorStart, cursorEnd);
            }

        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "initialize_edittextsize",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Y counterpart of updateXInput. It is called by the Y handlers, the rotate and mirror
     * buttons, and refreshLayout.
     */
    private void updateYInput() {
        try {
            if (editorFragment.textItem != null) {
                // Saves the selection before setText, as in updateXInput.
                int cursorStart = yInput.getSelectionStart();
                int cursorEnd = yInput.getSelectionEnd();
                yInput.setText(String.valueOf(editorFragment.textItem.getY()));
                // Clamps the saved selection to the new text length so setSelection receives a
                // valid range.
                if (cursorStart > yInput.getText().length()) cursorStart = yInput.getText().length();
                if (cursorEnd > yInput.getText().length()) cursorEnd = yInput.getText().length();
                yInput.setSelection(cursorStart, cursorEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "initialize_edittexty",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Fills the fields from the current text item and restores both toggles from the stored
     * booleans. It must run after bindViews and before bindListeners.
     */
    private void refreshLayout() {
        try {
            // These setText calls happen while no watcher is attached, so they only display the
            // values.
            updateXInput();
            updateYInput();
            // Restores step modes carried over from the constructor or a clone.
            x10Toggle.setSelected(x10Selected);
            y10Toggle.setSelected(y10Selected);
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "initialize_layout",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Looks up every control in the layout inflated by onCreateView. All other methods use these
     * fields, so this has to run first.
     */
    private void bindViews(View layout) {
        try {
            xInput =  layout.findViewById(com.garmera.creative.R.id.editText_move_x);
            nextXButton = layout.findViewById(com.garmera.creative.R.id.imageButton_next_x);
            backXButton = layout.findViewById(com.garmera.creative.R.id.imageButton_back_x);
            x10Toggle = layout.findViewById(com.garmera.creative.R.id.textmovex10);
            yInput = layout.findViewById(com.garmera.creative.R.id.editText_move_y);
            nextYButton = layout.findViewById(com.garmera.creative.R.id.imageButton_next_y);
            backYButton = layout.findViewById(com.garmera.creative.R.id.imageButton_back_y);
            y10Toggle = layout.findViewById(com.garmera.creative.R.id.textmovey10);
            rotateLeftButton = layout.findViewById(com.garmera.creative.R.id.button_rotate_left);
            rotateRightButton = layout.findViewById(com.garmera.creative.R.id.button_rotate_right);
            reflectHorizontalButton = layout.findViewById(com.garmera.creative.R.id.button_reflect_horizontal);
            reflectVerticalButton = layout.findViewById(com.garmera.creative.R.id.button_reflect_vertical);
        } catch (Exception e) {
            new ErrorLogger().log(editorActivity, "ImageEditorTextTabPosition", "initialize_var",
                    e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }
}

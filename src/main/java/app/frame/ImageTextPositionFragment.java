/*
 * Lets the user move, rotate and mirror the text layer of the frame being edited, working on the
 * FrameActivity the fragment is attached to. The fragment lifecycle runs onAttach first, which
 * stores the activity, then onCreateView, which inflates the layout and calls findViews,
 * restoreLayout and setupClickListeners in that order. Typing in an offset field and pressing a
 * step button both lead to the same stored value: each path takes an undo snapshot, writes the
 * text layer, then calls refreshEditX or refreshEditY to copy the stored number back into the
 * field. That write-back fires the field's text watcher again, which stops because the text now
 * parses to the stored value. Each handler that edits the layer first checks that frameSettings
 * and its text layer exist, and does nothing otherwise.
 */
package app.frame;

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

import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Editor tab with move, rotate and reflect controls. Every control changes
 * activity.frameSettings.getTextLayer() and then redraws with activity.initializeFrame(4).
 * xSelected and ySelected are the only state kept outside the views, so they are what
 * restoreLayout and clone carry over.
 */
public class ImageTextPositionFragment extends Fragment {

    /**
     * Host activity, assigned in onAttach and null before that. Every handler reads frameSettings,
     * the undo snapshot and the redraw through it, so no listener can do useful work until the
     * fragment is attached.
     */
    private FrameActivity activity;
    private EditText editMoveX;
    private Button nextXButton;
    private Button backXButton;
    private TextView textMoveX10;
    private EditText editMoveY;
    private Button nextYButton;
    private Button backYButton;
    private TextView textMoveY10;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    private Button reflectHorizontalButton;
    private Button reflectVerticalButton;

    /**
     * Copy of textMoveX10's selected state. The toggle listener keeps it in step with the view, so
     * restoreLayout and clone can carry it over when the views are rebuilt.
     */
    private boolean xSelected;
    private boolean ySelected;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * fragment. Both toggles start unselected.
     */
    public ImageTextPositionFragment() {
        try {
            xSelected = false;
            ySelected = false;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "FrameTextTabPosition", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry the two toggle states into a new instance; the views and activity are
     * filled in later by the lifecycle.
     */
    public ImageTextPositionFragment(boolean select_x, boolean select_y) {
        try {
            xSelected = select_x;
            ySelected = select_y;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "FrameTextTabPosition", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Order matters here: findViews must run first because both later steps use the cached views.
     * restoreLayout runs before the watchers are added, so its setText calls write the stored
     * offsets without triggering onTextChanged. If any step throws, the error is logged and null
     * is returned, so the tab shows no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            View view = inflater.inflate(R.layout.image_editor_text_position, container, false);

            findViews(view);
            restoreLayout();
            setupClickListeners();

            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    @Override
    public ImageTextPositionFragment clone()
    {
        // Copies only the two toggle flags. The views are found again in findViews, and onAttach
        // assigns activity again.
        return new ImageTextPositionFragment(xSelected, ySelected);
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so activity is already set when the
     * views are wired. A host that is not a FrameActivity makes the cast throw, and the catch
     * handles it.
     */
    @Override
    public void onAttach(Context context) {

        try {
            activity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        // super.onAttach runs after the assignment attempt, whether or not the cast succeeded.
        super.onAttach(context);
    }

    /**
     * Caches each widget from the inflated layout. findViewById returns null for an id that is not
     * in the layout, and the later calls on that field then throw inside restoreLayout or
     * setupClickListeners.
     */
    private void findViews(View view) {
        try {
            editMoveX = view.findViewById(R.id.editText_move_x);
            nextXButton = view.findViewById(R.id.imageButton_next_x);
            backXButton = view.findViewById(R.id.imageButton_back_x);
            textMoveX10 = view.findViewById(R.id.textmovex10);
            editMoveY = view.findViewById(R.id.editText_move_y);
            nextYButton = view.findViewById(R.id.imageButton_next_y);
            backYButton = view.findViewById(R.id.imageButton_back_y);
            textMoveY10 = view.findViewById(R.id.textmovey10);
            rotateLeftButton = view.findViewById(R.id.button_rotate_left);
            rotateRightButton = view.findViewById(R.id.button_rotate_right);
            reflectHorizontalButton = view.findViewById(R.id.button_reflect_horizontal);
            reflectVerticalButton = view.findViewById(R.id.button_reflect_vertical);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Fills both offset fields from the text layer, then applies the saved toggle flags to the two
     * toggle views. With no text layer yet the fields keep their layout text, but the toggles are
     * still set.
     */
    private void restoreLayout() {
        try {
            refreshEditX();
            refreshEditY();
            textMoveX10.setSelected(xSelected);
            textMoveY10.setSelected(ySelected);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void setupClickListeners() {
        try {
            // Typed X offset goes straight into the text layer on every change, not only when
            // editing ends.
            editMoveX.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // With no settings or text layer the typed text stays in the field and
                        // nothing is stored.
                        if (activity.frameSettings != null)
                            if (activity.frameSettings.getTextLayer() != null) {

                                // Both start at the stored value. newX is replaced only when the
                                // text parses.
                                int oldX = activity.frameSettings.getTextLayer().getTranslateX();
                                int newX = activity.frameSettings.getTextLayer().getTranslateX();
                                // keep the current value when the text is not a number
                                try { newX = Integer.parseInt(editMoveX.getText().toString()); } catch (Exception ignored) { }

                                // Acts only when the typed number differs from the stored one.
                                // This also ends the loop caused by refreshEditX: its setText
                                // calls onTextChanged again, the text then parses to the stored
                                // value, and nothing happens. Example: stored 10, text "105" leads
                                // to undo, set, refresh. Text "" or "-" fails to parse, so newX
                                // stays 10 and nothing changes.
                                if (oldX != newX) {

                                    // The snapshot is taken before setTranslateX, so undo returns
                                    // to oldX. It is taken whenever the parsed number differs,
                                    // even if the set then leaves the stored value unchanged.
                                    activity.initializeTextUndo();
                                    activity.frameSettings.getTextLayer().setTranslateX(newX);
                                    // Rewrites the field with whatever the text layer holds after
                                    // the set, so the field never keeps a value the text layer did
                                    // not take.
                                    refreshEditX();

                                    // Redraws only if the stored value really moved. If
                                    // setTranslateX left it at oldX, the field has still been
                                    // rewritten to oldX, but the frame is not redrawn.
                                    if (oldX != activity.frameSettings.getTextLayer().getTranslateX()) activity.initializeFrame(4);
                                }
                            }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabPosition", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Undo snapshot comes first. The field and the frame are refreshed only if
            // getTranslateX changed, so a step that changes nothing leaves the view alone. The
            // toggle state is passed as the argument.
            nextXButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null)
                        if (activity.frameSettings.getTextLayer() != null) {
                            int oldX = activity.frameSettings.getTextLayer().getTranslateX();
                            activity.initializeTextUndo();
                            // The toggle's selected state is passed to increaseOffsetX. It is read
                            // from the view, which always matches xSelected.
                            activity.frameSettings.getTextLayer().increaseOffsetX(textMoveX10.isSelected());
                            if (oldX != activity.frameSettings.getTextLayer().getTranslateX()) {
                                refreshEditX();
                                activity.initializeFrame(4);
                            }
                        }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Same pattern as nextXButton: snapshot, step, then refresh only on a change in
            // getTranslateX.
            backXButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null)
                        if (activity.frameSettings.getTextLayer() != null) {
                            int oldX = activity.frameSettings.getTextLayer().getTranslateX();
                            activity.initializeTextUndo();
                            activity.frameSettings.getTextLayer().decreaseOffsetX(textMoveX10.isSelected());
                            if (oldX != activity.frameSettings.getTextLayer().getTranslateX()) {
                                refreshEditX();
                                activity.initializeFrame(4);
                            }
                        }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Flips the toggle and saves the new state in xSelected. Nothing in the layer changes
            // and nothing is redrawn; the flag only affects the next X step.
            textMoveX10.setOnClickListener(v -> {
                try {
                    textMoveX10.setSelected(!textMoveX10.isSelected());
                    xSelected = textMoveX10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Y counterpart of the X watcher, reading getTranslateY and writing through
            // setOffsetY.
            editMoveY.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Same guards as the X field. Text is ignored until a text layer exists.
                        if (activity.frameSettings != null)
                            if (activity.frameSettings.getTextLayer() != null) {

                                int oldY = activity.frameSettings.getTextLayer().getTranslateY();
                                int newY = activity.frameSettings.getTextLayer().getTranslateY();
                                // keep the current value when the text is not a number
                                try { newY = Integer.parseInt(editMoveY.getText().toString()); } catch (Exception ignored) { }

                                // Same rule as the X field: act only on a parsed number that
                                // differs from getTranslateY. refreshEditY then writes back the
                                // stored value, so the re-entered call stops.
                                if (oldY != newY) {
                                    // As in the X field, the undo snapshot comes before the write,
                                    // and the redraw below happens only if getTranslateY actually
                                    // changed.
                                    activity.initializeTextUndo();
                                    activity.frameSettings.getTextLayer().setOffsetY(newY);
                                    refreshEditY();
                                    if (oldY != activity.frameSettings.getTextLayer().getTranslateY()) activity.initializeFrame(4);
                                }
                            }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabPosition", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Unlike the X buttons, the Y steps refresh the field and redraw on every click, with
            // no check for a change. The refreshEditY call re-enters the Y watcher, which finds
            // the text equal to getTranslateY and does nothing.
            nextYButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null)
                        if (activity.frameSettings.getTextLayer() != null) {
                            // The snapshot is taken unconditionally, so a step that leaves the
                            // value unchanged still records an undo entry.
                            activity.initializeTextUndo();
                            activity.frameSettings.getTextLayer().increaseTranslateY(textMoveY10.isSelected());
                            refreshEditY();
                            activity.initializeFrame(4);
                        }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            backYButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null)
                        if (activity.frameSettings.getTextLayer() != null) {
                            activity.initializeTextUndo();
                            activity.frameSettings.getTextLayer().decreaseTranslateY(textMoveY10.isSelected());
                            refreshEditY();
                            activity.initializeFrame(4);
                        }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Same as the X toggle: flips the selected state and saves it in ySelected, so it
            // survives restoreLayout and clone; nothing is redrawn.
            textMoveY10.setOnClickListener(v -> {
                try {
                    textMoveY10.setSelected(!textMoveY10.isSelected());
                    ySelected = textMoveY10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Rotates the text a quarter step through the rotation object, then resets the
            // position and rewrites both fields. The undo snapshot is taken only after all three
            // null checks pass, so an ignored click leaves no undo entry.
            rotateLeftButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null) {
                        if (activity.frameSettings.getTextLayer() != null) {
                            // Rotate and reflect need getRotation. When it or an outer value is
                            // null the click does nothing, with no undo snapshot and no redraw.
                            if (activity.frameSettings.getTextLayer().getRotation() != null) {

                                activity.initializeTextUndo();
                                // with exactly one axis mirrored the rotation direction is swapped
                                if ((activity.frameSettings.getTextLayer().getRotation().getHorizontalFlip() == -1 && activity.frameSettings.getTextLayer().getRotation().getVerticalFlip() == 1) || (activity.frameSettings.getTextLayer().getRotation().getVerticalFlip() == -1 && activity.frameSettings.getTextLayer().getRotation().getHorizontalFlip() == 1))
                                    activity.frameSettings.getTextLayer().getRotation().rotateLeft(activity);
                                else
                                    activity.frameSettings.getTextLayer().getRotation().rotateRight(activity);
                                // After a rotation the text goes back to offset 0 on both axes.
                                // The refresh calls below write "0" into both fields. The watchers
                                // then parse 0, which matches the stored value, so they add no
                                // second undo entry and no extra redraw.
                                activity.frameSettings.getTextLayer().setTranslateX(0);
                                activity.frameSettings.getTextLayer().setOffsetY(0);
                                int shadowX = activity.frameSettings.getTextLayer().getShadowMoveX();
                                int shadowY = activity.frameSettings.getTextLayer().getShadowMoveY();
                                activity.frameSettings.getTextLayer().setShadowBlurX(shadowY);
                                activity.frameSettings.getTextLayer().setShadowMoveY(-shadowX);
                                refreshEditX();
                                refreshEditY();
                                activity.initializeFrame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Picks the rotation direction from the flip state. Normally it calls rotateLeft, but
            // with exactly one flip at -1 and the other at 1 it calls rotateRight. Example:
            // horizontal -1, vertical 1 gives rotateRight; both -1 gives rotateLeft.
            rotateRightButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null) {
                        if (activity.frameSettings.getTextLayer() != null) {
                            if (activity.frameSettings.getTextLayer().getRotation() != null) {

                                activity.initializeTextUndo();
                                if ((activity.frameSettings.getTextLayer().getRotation().getHorizontalFlip() == -1 && activity.frameSettings.getTextLayer().getRotation().getVerticalFlip() == 1) || (activity.frameSettings.getTextLayer().getRotation().getVerticalFlip() == -1 && activity.frameSettings.getTextLayer().getRotation().getHorizontalFlip() == 1))
                                    activity.frameSettings.getTextLayer().getRotation().rotateRight(activity);
                                else
                                    activity.frameSettings.getTextLayer().getRotation().rotateLeft(activity);
                                // Position is reset here just as in rotate left, so a rotated
                                // layer always starts at offset 0.
                                activity.frameSettings.getTextLayer().setTranslateX(0);
                                activity.frameSettings.getTextLayer().setOffsetY(0);
                                // Mirror of rotate left. Shadow move X 30, Y 20 gives
                                // setShadowBlurX(-20) and setShadowMoveY(30).
                                int shadowX = activity.frameSettings.getTextLayer().getShadowMoveX();
                                int shadowY = activity.frameSettings.getTextLayer().getShadowMoveY();
                                activity.frameSettings.getTextLayer().setShadowBlurX(-shadowY);
                                activity.frameSettings.getTextLayer().setShadowMoveY(shadowX);
                                refreshEditX();
                                refreshEditY();
                                activity.initializeFrame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Toggles the horizontal flip. A stored -1 becomes 1, and any other value, including
            // 0, becomes -1. Example: 1 gives -1, and a second click gives 1 again.
            reflectHorizontalButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null) {
                        if (activity.frameSettings.getTextLayer() != null) {
                            if (activity.frameSettings.getTextLayer().getRotation() != null) {

                                activity.initializeTextUndo();
                                if (activity.frameSettings.getTextLayer().getRotation().getHorizontalFlip() == -1)
                                    activity.frameSettings.getTextLayer().getRotation().setHorizontalFlip(1);
                                else
                                    activity.frameSettings.getTextLayer().getRotation().setHorizontalFlip(-1);
                                // Mirroring also resets both offsets to 0. Both fields are
                                // rewritten before the redraw so they match the layer that is
                                // drawn.
                                activity.frameSettings.getTextLayer().setTranslateX(0);
                                activity.frameSettings.getTextLayer().setOffsetY(0);
                                // Example: shadow move X 30 gives setShadowBlurX(-30).
                                activity.frameSettings.getTextLayer().setShadowBlurX(-activity.frameSettings.getTextLayer().getShadowMoveX());
                                refreshEditX();
                                refreshEditY();
                                activity.initializeFrame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Toggles the vertical flip with the same rule: -1 becomes 1, and any other value
            // becomes -1.
            reflectVerticalButton.setOnClickListener(v -> {
                try {
                    if (activity.frameSettings != null) {
                        if (activity.frameSettings.getTextLayer() != null) {
                            if (activity.frameSettings.getTextLayer().getRotation() != null) {

                                activity.initializeTextUndo();
                                if (activity.frameSettings.getTextLayer().getRotation().getVerticalFlip() == -1)
                                    activity.frameSettings.getTextLayer().getRotation().setVerticalFlip(1);
                                else
                                    activity.frameSettings.getTextLayer().getRotation().setVerticalFlip(-1);
                                // As with the horizontal mirror, both offsets are reset to 0
                                // before the fields are refreshed and the frame is redrawn.
                                activity.frameSettings.getTextLayer().setTranslateX(0);
                                activity.frameSettings.getTextLayer().setOffsetY(0);
                                // Example: shadow move Y 20 gives setShadowMoveY(-20).
                                activity.frameSettings.getTextLayer().setShadowMoveY(-activity.frameSettings.getTextLayer().getShadowMoveY());
                                refreshEditX();
                                refreshEditY();
                                activity.initializeFrame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            // The listeners are attached one after another inside one try. If an earlier call
            // throws, for example on a null view, every listener after that point is left
            // unattached and only this entry is logged.
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Copies getTranslateX into the X field while keeping the cursor or selection where it was.
     * setText fires the X watcher, which stops because the new text parses to the stored value.
     */
    private void refreshEditX() {
        try {
            if (activity.frameSettings != null)
                if (activity.frameSettings.getTextLayer() != null) {

                    int start = editMoveX.getSelectionStart();
                    int end = editMoveX.getSelectionEnd();
                    editMoveX.setText(String.valueOf(activity.frameSettings.getTextLayer().getTranslateX()));
                    // Clamps the old selection to the new text length, because setSelection throws
                    // for an index past the end. Example: cursor at 3 in "125", rotate resets the
                    // text to "0", so start and end become 1.
                    if (start > editMoveX.getText().length()) start = editMoveX.getText().length();
                    if (end > editMoveX.getText().length()) end = editMoveX.getText().length();
                    editMoveX.setSelection(start, end);
                }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "initialize_edittextsize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Same as refreshEditX, for the Y field and getTranslateY.
     */
    private void refreshEditY() {
        try {
            if (activity.frameSettings != null)
                if (activity.frameSettings.getTextLayer() != null) {

                    int start = editMoveY.getSelectionStart();
                    int end = editMoveY.getSelectionEnd();
                    // Writes the value the Y watcher compares against, so the re-entered
                    // onTextChanged sees no difference and returns without changing the layer.
                    editMoveY.setText(String.valueOf(activity.frameSettings.getTextLayer().getTranslateY()));
                    if (start > editMoveY.getText().length()) start = editMoveY.getText().length();
                    if (end > editMoveY.getText().length()) end = editMoveY.getText().length();
                    editMoveY.setSelection(start, end);
                }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameTextTabPosition", "initialize_edittexty", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }
}

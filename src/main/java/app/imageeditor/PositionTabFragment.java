/*
 * Edits the shadow settings of the text item that the editor's text fragment holds: shadow type,
 * gradient colours, rotate, blur, and X and Y move. onAttach takes the hosting activity and its
 * text fragment. onCreateView inflates the layout, binds the views, fills them from the item
 * through refreshLayout, and only then installs the listeners, so the first fill triggers no
 * edits. Each handler writes the new value to the item, rewrites its field through the matching
 * refresh method, and calls applyText(true) only when the stored value really changed. Colours go
 * through the activity's shared colorPicker and a ColorPickerBottomSheet whose save listener
 * copies the picked values back. The four toggle flags and the sheet reference are carried across
 * clone() and pushed back onto the views by the next refreshLayout.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import app.core.ErrorLogger;

import app.colorpicker.ColorPickerBottomSheet;

/**
 * Every method wraps its body in try/catch and reports failures through ErrorLogger with the
 * activity, so a failing step is logged rather than thrown to the caller. The later steps of that
 * same method are skipped.
 */
public class PositionTabFragment extends Fragment {

    /**
     * Set in onAttach from the hosting context and null before that; it supplies the shared
     * colorPicker, the fragment manager and the lifecycle state passed to every log call.
     */
    private ImageEditorActivity imageEditorActivity;
    /**
     * Gives access to textItem, which holds every edited value, and to applyText, which re-renders
     * it. Every handler checks textItem for null first and does nothing when it is null.
     */
    private ImageEditorTextFragment2 editorState;
    /**
     * Either the sheet received through the constructor or the one most recently shown;
     * openColorPicker replaces it with a new instance each time it runs.
     */
    private ColorPickerBottomSheet colorPickerSheet = null;
    /**
     * Selected state of the four toggle labels, kept outside the views so clone() can carry it and
     * refreshLayout can restore it. colorStartSelected is the field that holds the state of
     * textRotateX10.
     */
    private boolean colorStartSelected = false, blurSelected = false, moveXSelected = false, moveYSelected = false;

    private Button textShadowButton, longShadowButton;
    private ConstraintLayout layoutColor;
    private RelativeLayout relativeColorStart;
    private CardView cardColorStart;
    private TextView textColorStart;
    private RelativeLayout relativeColorEnd;
    private CardView cardColorEnd;
    private TextView textColorEnd;
    private ConstraintLayout layoutLongShadow;
    private EditText editRotate;
    private Button nextRotateButton, backRotateButton;
    private TextView textRotateX10;
    private LinearLayout layoutShadow;
    private EditText editBlur;
    private Button nextBlurButton, backBlurButton;
    private TextView textBlurX10;
    private EditText editMoveX;
    private Button nextMoveXButton, backMoveXButton;
    private TextView textMoveX10;
    private EditText editMoveY;
    private Button nextMoveYButton, backMoveYButton;
    private TextView textMoveY10;


    /**
     * Leaves every field at its default: colorPickerSheet stays null and all four flags stay false
     * until the user toggles a label.
     */
    public PositionTabFragment() {
        try {

        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "ImageEditorTextTabShadow", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone() to carry the sheet and the toggle flags into a new instance. The activity,
     * the editor state and the views are bound later, in onAttach and onCreateView.
     */
    public PositionTabFragment(ColorPickerBottomSheet colorPickerBottomSheet, boolean colorStartSelected, boolean blurSelected, boolean moveXSelected, boolean moveYSelected) {
        try {
            this.colorPickerSheet = colorPickerBottomSheet;
            this.colorStartSelected = colorStartSelected;
            this.blurSelected = blurSelected;
            this.moveXSelected = moveXSelected;
            this.moveYSelected = moveYSelected;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "ImageEditorTextTabShadow", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Must run after bindViews, because each listener is attached to a bound view, and after
     * refreshLayout, so that the initial setText calls do not reach the text watchers and start
     * re-renders.
     */
    private void initListeners() {
        try {

            // Reattaches the save listener to a sheet received through the constructor, so that a
            // sheet kept across clone() writes its result into this fragment's item.
            setColorPickerSaveListener();

            // Toggles type 1. Pressing while the item already has type 1 resets it to 0; any other
            // type becomes 1, which also replaces type 2. Example: type 2, press gives 1, press
            // again gives 0.
            this.textShadowButton.setOnClickListener(View -> {
                try {
                    if(this.editorState.textItem != null) {

                        if(this.editorState.textItem.getShadowType() == 1) {
                            this.editorState.textItem.setShadowType(0);
                        } else {
                            this.editorState.textItem.setShadowType(1);
                        }

                        // The panels are updated before the re-render, so the visible controls
                        // match the new type when the text is redrawn.
                        updateShadowTypeLayout();
                        this.editorState.applyText(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Same toggle for type 2: type 0 or 1 becomes 2, and type 2 goes back to 0.
            this.longShadowButton.setOnClickListener(View -> {
                try {
                    if(this.editorState.textItem != null) {

                        if(this.editorState.textItem.getShadowType() == 2) {
                            this.editorState.textItem.setShadowType(0);
                        } else {
                            this.editorState.textItem.setShadowType(2);
                        }

                        updateShadowTypeLayout();
                        this.editorState.applyText(true);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Both colour swatches open the same picker, which edits gradient, start colour and
            // end colour together, so the start and end swatches need no separate paths.
            this.relativeColorStart.setOnClickListener(View -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            this.relativeColorEnd.setOnClickListener(View -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Fires on every change to the rotate field, including the setText inside
            // refreshRotateText, so this watcher re-enters itself once after each accepted edit.
            this.editRotate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(editorState.textItem != null) {
                            // Both values start from the stored one, so a field that cannot be
                            // parsed leaves newRotate equal to rotate and nothing is written.
                            int rotate = editorState.textItem.getRotate();
                            int newRotate = editorState.textItem.getRotate();

                            // Text that is not a number keeps the current value
                            try{
                                // Empty text, a lone minus sign, or a number beyond int range
                                // throws here and keeps the stored value. The field keeps showing
                                // what was typed until it parses.
                                newRotate = Integer.parseInt(editRotate.getText().toString());
                            } catch (Exception ignored) {}

                            // This check ends the re-entrant pass: after refreshRotateText writes
                            // the stored value back, parsing gives that same number, so the second
                            // call stops here.
                            if(rotate != newRotate) {
                                editorState.textItem.setRotate(newRotate);
                                // Rewrites the field from what setRotate stored, so if the setter
                                // keeps a value other than the typed one, the field shows the
                                // stored value.
                                refreshRotateText();

                                // applyText runs only when the stored value really moved. If
                                // setRotate left it unchanged, the field is rewritten but the text
                                // is not re-rendered.
                                if(rotate != editorState.textItem.getRotate()) {
                                    editorState.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps rotate forward, passing the selected state of textRotateX10 to increaseRotate
            // as it stands. The value is read before and after the step to detect a change.
            this.nextRotateButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int rotate = this.editorState.textItem.getRotate();

                        this.editorState.textItem.increaseRotate(this.textRotateX10.isSelected());

                        // A step that leaves the value unchanged skips both the rewrite and the
                        // re-render. The rewrite triggers the watcher, which parses the same
                        // stored value and stops.
                        if(rotate != this.editorState.textItem.getRotate()) {
                            refreshRotateText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Mirror of the forward button, using decreaseRotate with the same selected state and
            // the same before-and-after comparison.
            this.backRotateButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int rotate = this.editorState.textItem.getRotate();

                        this.editorState.textItem.decreaseRotate(this.textRotateX10.isSelected());

                        if(rotate != this.editorState.textItem.getRotate()) {
                            refreshRotateText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Flips the label and records its new state in colorStartSelected, which refreshLayout
            // applies back to textRotateX10 on the next view creation.
            this.textRotateX10.setOnClickListener(View -> {
                try {
                    this.textRotateX10.setSelected(!this.textRotateX10.isSelected());
                    this.colorStartSelected = this.textRotateX10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Follows the rotate watcher's pattern (parse, compare, store, rewrite, re-render on a
            // real change), applied to blur through refreshBlurText; it also re-enters once on the
            // rewrite.
            this.editBlur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(editorState.textItem != null) {
                            int blur = editorState.textItem.getBlur();
                            int newBlur = editorState.textItem.getBlur();

                            // Unparsable text keeps the stored blur, exactly as in the rotate
                            // watcher.
                            try{
                                newBlur = Integer.parseInt(editBlur.getText().toString());
                            } catch (Exception ignored) {}

                            if(blur != newBlur) {
                                editorState.textItem.setBlur(newBlur);
                                refreshBlurText();

                                if(blur != editorState.textItem.getBlur()) {
                                    editorState.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps blur forward with the selected state of textBlurX10; the field and the text
            // are updated only when getBlur reports a different value afterwards.
            this.nextBlurButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int blur = this.editorState.textItem.getBlur();

                        this.editorState.textItem.increaseBlur(this.textBlurX10.isSelected());

                        if(blur != this.editorState.textItem.getBlur()) {
                            refreshBlurText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Steps blur back through decreaseBlur, with the same change check before refreshing
            // and re-rendering.
            this.backBlurButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int blur = this.editorState.textItem.getBlur();

                        this.editorState.textItem.decreaseBlur(this.textBlurX10.isSelected());

                        if(blur != this.editorState.textItem.getBlur()) {
                            refreshBlurText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Flips the blur label and keeps its state in blurSelected for clone() and
            // refreshLayout.
            this.textBlurX10.setOnClickListener(View -> {
                try {
                    this.textBlurX10.setSelected(!this.textBlurX10.isSelected());
                    this.blurSelected = this.textBlurX10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Move X watcher with the same parse, compare, store, rewrite and re-render sequence;
            // empty or non-numeric text leaves getMoveX unchanged.
            this.editMoveX.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(editorState.textItem != null) {
                            int moveX = editorState.textItem.getMoveX();
                            int newMoveX = editorState.textItem.getMoveX();

                            try{
                                newMoveX = Integer.parseInt(editMoveX.getText().toString());
                            } catch (Exception ignored) {}

                            if(moveX != newMoveX) {
                                editorState.textItem.setMoveX(newMoveX);
                                refreshMoveXText();

                                if(moveX != editorState.textItem.getMoveX()) {
                                    editorState.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps move X forward with the selected state of textMoveX10, and re-renders only if
            // getMoveX changed.
            this.nextMoveXButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int moveX = this.editorState.textItem.getMoveX();

                        this.editorState.textItem.increaseMoveX(this.textMoveX10.isSelected());

                        if(moveX != this.editorState.textItem.getMoveX()) {
                            refreshMoveXText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Steps move X back through decreaseMoveX with the same change check.
            this.backMoveXButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int moveX = this.editorState.textItem.getMoveX();

                        this.editorState.textItem.decreaseMoveX(this.textMoveX10.isSelected());

                        if(moveX != this.editorState.textItem.getMoveX()) {
                            refreshMoveXText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Keeps the move X label state in moveXSelected.
            this.textMoveX10.setOnClickListener(View -> {
                try {
                    this.textMoveX10.setSelected(!this.textMoveX10.isSelected());
                    this.moveXSelected = this.textMoveX10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Move Y watcher, following the move X one, writing through setMoveY and
            // refreshMoveYText.
            this.editMoveY.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(editorState.textItem != null) {
                            int moveY = editorState.textItem.getMoveY();
                            int newMoveY = editorState.textItem.getMoveY();

                            try{
                                newMoveY = Integer.parseInt(editMoveY.getText().toString());
                            } catch (Exception ignored) {}

                            if(moveY != newMoveY) {
                                editorState.textItem.setMoveY(newMoveY);
                                refreshMoveYText();

                                if(moveY != editorState.textItem.getMoveY()) {
                                    editorState.applyText(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(imageEditorActivity, "ImageEditorTextTabShadow", "onTextChanged", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps move Y forward with the selected state of textMoveY10; an unchanged value
            // skips the refresh and applyText.
            this.nextMoveYButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int moveY = this.editorState.textItem.getMoveY();

                        this.editorState.textItem.increaseMoveY(this.textMoveY10.isSelected());

                        if(moveY != this.editorState.textItem.getMoveY()) {
                            refreshMoveYText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Steps move Y back through decreaseMoveY with the same change check.
            this.backMoveYButton.setOnClickListener(View -> {
                try {
                    if (this.editorState.textItem != null) {
                        int moveY = this.editorState.textItem.getMoveY();

                        this.editorState.textItem.decreaseMoveY(this.textMoveY10.isSelected());

                        if(moveY != this.editorState.textItem.getMoveY()) {
                            refreshMoveYText();
                            this.editorState.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

            // Keeps the move Y label state in moveYSelected.
            this.textMoveY10.setOnClickListener(View -> {
                try {
                    this.textMoveY10.setSelected(!this.textMoveY10.isSelected());
                    this.moveYSelected = this.textMoveY10.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onClick", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_click", e.getMessage(), 0, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Hands the item's gradient and colours, together with the swatch views, to the shared
     * colorPicker to fill. It does nothing when the activity has no colorPicker or there is no
     * text item.
     */
    private void updateColorLayout() {
        try{
            if(this.imageEditorActivity.colorPicker != null && this.editorState.textItem != null) {
                this.imageEditorActivity.colorPicker.initializeColorLayout(
                        this.editorState.textItem.getGradient(),
                        this.editorState.textItem.getColorStart(),
                        this.editorState.textItem.getColorEnd(),
                        this.cardColorStart,
                        this.textColorStart,
                        this.relativeColorEnd,
                        this.cardColorEnd,
                        this.textColorEnd
                );
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_colorlayout", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    // Rewrites the value while keeping the cursor inside the new text
    private void refreshBlurText() {
        try {
            if(this.editorState.textItem != null) {
                // The selection is saved before setText replaces the content, so it can be
                // restored afterwards within the new length.
                int startText = this.editBlur.getSelectionStart();
                int endText = this.editBlur.getSelectionEnd();
                // setText also fires the blur watcher, which parses this same stored value, finds
                // it equal and returns without writing.
                this.editBlur.setText(String.valueOf(this.editorState.textItem.getBlur()));

                // Clamps the saved positions to the new length, since setSelection throws past the
                // end. Example: the cursor is at 3 in "100" and the new text "99" has length 2, so
                // the cursor becomes 2.
                if(startText > this.editBlur.getText().length())
                    startText = this.editBlur.getText().length();

                if(endText > this.editBlur.getText().length())
                    endText = this.editBlur.getText().length();

                this.editBlur.setSelection(startText, endText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_edittextblur", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Same save, rewrite, clamp and restore sequence as refreshBlurText, applied to the move X
     * field and getMoveX.
     */
    private void refreshMoveXText() {
        try {
            if(this.editorState.textItem != null) {
                int startText = this.editMoveX.getSelectionStart();
                int endText = this.editMoveX.getSelectionEnd();
                this.editMoveX.setText(String.valueOf(this.editorState.textItem.getMoveX()));

                if(startText > this.editMoveX.getText().length())
                    startText = this.editMoveX.getText().length();

                if(endText > this.editMoveX.getText().length())
                    endText = this.editMoveX.getText().length();

                this.editMoveX.setSelection(startText, endText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_edittextblurx", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Same sequence for the move Y field and getMoveY; the rewrite re-enters the move Y watcher,
     * which stops on equal values.
     */
    private void refreshMoveYText() {
        try {
            if(this.editorState.textItem != null) {
                int startText = this.editMoveY.getSelectionStart();
                int endText = this.editMoveY.getSelectionEnd();
                this.editMoveY.setText(String.valueOf(this.editorState.textItem.getMoveY()));

                if(startText > this.editMoveY.getText().length())
                    startText = this.editMoveY.getText().length();

                if(endText > this.editMoveY.getText().length())
                    endText = this.editMoveY.getText().length();

                this.editMoveY.setSelection(startText, endText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_edittextblury", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Same sequence for the rotate field; it is also called from inside the rotate watcher, so its
     * setText causes that watcher's second, no-op pass.
     */
    private void refreshRotateText() {
        try {
            if(this.editorState.textItem != null) {
                int startText = this.editRotate.getSelectionStart();
                int endText = this.editRotate.getSelectionEnd();
                this.editRotate.setText(String.valueOf(this.editorState.textItem.getRotate()));

                if(startText > this.editRotate.getText().length())
                    startText = this.editRotate.getText().length();

                if(endText > this.editRotate.getText().length())
                    endText = this.editRotate.getText().length();

                this.editRotate.setSelection(startText, endText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_edittextrotate", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Pushes every stored value and flag onto the views. It is called from onCreateView before any
     * listener exists, so nothing here triggers applyText.
     */
    private void refreshLayout() {
        try {
            // The shadow type panels and colour swatches are set first, then the four numeric
            // fields from the item.
            updateShadowTypeLayout();
            updateColorLayout();
            refreshRotateText();
            refreshBlurText();
            refreshMoveXText();
            refreshMoveYText();

            // Restores toggle states that may have come through the constructor; textRotateX10
            // takes its state from colorStartSelected.
            this.textRotateX10.setSelected(this.colorStartSelected);
            this.textBlurX10.setSelected(this.blurSelected);
            this.textMoveX10.setSelected(this.moveXSelected);
            this.textMoveY10.setSelected(this.moveYSelected);

        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_layout", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Type 1 selects textShadowButton and shows the colour panel and layoutShadow. Type 2 selects
     * longShadowButton and shows the colour panel and layoutLongShadow. Type 0 hides all three and
     * deselects both buttons. Any other value leaves the views as they were.
     */
    private void updateShadowTypeLayout() {
        try {
            if(this.editorState.textItem != null) {
                switch (this.editorState.textItem.getShadowType()) {
                    case 1: {
                        this.textShadowButton.setSelected(true);
                        this.longShadowButton.setSelected(false);

                        this.layoutColor.setVisibility(View.VISIBLE);
                        this.layoutLongShadow.setVisibility(View.GONE);
                        this.layoutShadow.setVisibility(View.VISIBLE);

                        break;
                    }
                    case 2: {
                        this.textShadowButton.setSelected(false);
                        this.longShadowButton.setSelected(true);

                        this.layoutColor.setVisibility(View.VISIBLE);
                        this.layoutLongShadow.setVisibility(View.VISIBLE);
                        this.layoutShadow.setVisibility(View.GONE);

                        break;
                    }
                    case 0: {
                        this.textShadowButton.setSelected(false);
                        this.longShadowButton.setSelected(false);

                        this.layoutColor.setVisibility(View.GONE);
                        this.layoutLongShadow.setVisibility(View.GONE);
                        this.layoutShadow.setVisibility(View.GONE);

                        break;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_shadowtypelayout", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Looks up each view in the inflated layout; must run before refreshLayout and initListeners,
     * which both use these fields without their own null checks.
     */
    private void bindViews(View view) {
        try {
            this.textShadowButton = view.findViewById(R.id.text_shadow);
            this.longShadowButton = view.findViewById(R.id.text_long_shadow);

            this.layoutColor = view.findViewById(R.id.layout_color);
            this.relativeColorStart = view.findViewById(R.id.relativelayout_colorstart);
            this.cardColorStart = view.findViewById(R.id.cardview_colorstart);
            this.textColorStart = view.findViewById(R.id.textview_colorstart);
            this.relativeColorEnd = view.findViewById(R.id.relativelayout_colorend);
            this.cardColorEnd = view.findViewById(R.id.cardview_colorend);
            this.textColorEnd = view.findViewById(R.id.textview_colorend);

            this.layoutLongShadow = view.findViewById(R.id.layout_long_shadow);

            this.editRotate = view.findViewById(R.id.edittext_rotate);
            this.nextRotateButton = view.findViewById(R.id.imagebutton_next_rotate);
            this.backRotateButton = view.findViewById(R.id.imagebutton_back_rotate);
            this.textRotateX10 = view.findViewById(R.id.textview_x10_rotate);

            this.layoutShadow = view.findViewById(R.id.layout_shadow);

            this.editBlur = view.findViewById(R.id.edittext_blur);
            this.nextBlurButton = view.findViewById(R.id.imagebutton_next_blur);
            this.backBlurButton = view.findViewById(R.id.imagebutton_back_blur);
            this.textBlurX10 = view.findViewById(R.id.textview_x10_blur);

            this.editMoveX = view.findViewById(R.id.editText_move_x);
            this.nextMoveXButton = view.findViewById(R.id.imageButton_next_x);
            this.backMoveXButton = view.findViewById(R.id.imageButton_back_x);
            this.textMoveX10 = view.findViewById(R.id.textmovex10);

            this.editMoveY = view.findViewById(R.id.editText_move_y);
            this.nextMoveYButton = view.findViewById(R.id.imageButton_next_y);
            this.backMoveYButton = view.findViewById(R.id.imageButton_back_y);
            this.textMoveY10 = view.findViewById(R.id.textmovey10);

        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "initialize_var", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Loads the item's gradient and colours into the shared colorPicker after reset, so no earlier
     * picker state remains, with the alpha slider and gradient layout turned on.
     */
    private void openColorPicker() {
        try {
            if(this.imageEditorActivity.colorPicker != null && this.editorState.textItem != null) {

                this.imageEditorActivity.colorPicker.reset();
                this.imageEditorActivity.colorPicker.setAlphaSlider(true);
                this.imageEditorActivity.colorPicker.setGradientLayout(true);
                this.imageEditorActivity.colorPicker.setGradient(this.editorState.textItem.getGradient());
                this.imageEditorActivity.colorPicker.setColorStart(this.editorState.textItem.getColorStart());
                this.imageEditorActivity.colorPicker.setColorEnd(this.editorState.textItem.getColorEnd());

                // Dismisses any earlier sheet so that only one is shown. The new sheet gets its
                // save listener before show, so a save can never happen without it.
                if(this.colorPickerSheet != null)
                    this.colorPickerSheet.dismiss();

                this.colorPickerSheet = new ColorPickerBottomSheet();
                setColorPickerSaveListener();
                // The sheet is shown through the activity's fragment manager under a fixed tag.
                this.colorPickerSheet.show(this.imageEditorActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "open_colorpicker", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
        }
    }

    /**
     * On save, copies the picker's values into the item only if any of the three differ. All three
     * are then written together, the swatches are refreshed, and the text is re-rendered.
     */
    private void setColorPickerSaveListener() {
        try{
            if(this.colorPickerSheet != null) {
                this.colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if(this.imageEditorActivity.colorPicker != null) {
                            // When isSaved is false, nothing is copied, but the picker is still
                            // reset below.
                            if(this.imageEditorActivity.colorPicker.isSaved() && this.editorState.textItem != null) {

                                int gradient = this.imageEditorActivity.colorPicker.getGradient();
                                int colorStart = this.imageEditorActivity.colorPicker.getColorStart();
                                int colorEnd = this.imageEditorActivity.colorPicker.getColorEnd();

                                // Example: only the end colour changed, so the condition holds and
                                // gradient and start colour are rewritten with their unchanged
                                // values as well.
                                if(gradient != this.editorState.textItem.getGradient() || colorStart != this.editorState.textItem.getColorStart() || colorEnd != this.editorState.textItem.getColorEnd()) {
                                    this.editorState.textItem.setGradient(gradient);
                                    this.editorState.textItem.setColorStart(colorStart);
                                    this.editorState.textItem.setColorEnd(colorEnd);

                                    updateColorLayout();
                                    this.editorState.applyText(true);
                                }
                            }

                            // The reset runs after every save callback, saved or not, so picker
                            // state does not linger between openings; openColorPicker also resets
                            // before loading.
                            this.imageEditorActivity.colorPicker.reset();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onSave", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, this.imageEditorActivity.lifecycleState);
        }
    }

    @Override
    public PositionTabFragment clone() {
        return new PositionTabFragment(this.colorPickerSheet, this.colorStartSelected, this.blurSelected, this.moveXSelected, this.moveYSelected);
    }

    @Override
    public void onAttach(Context context) {
        try {
            this.imageEditorActivity = (ImageEditorActivity) context;
            this.editorState = this.imageEditorActivity.getTextFragment();

        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onAttach", e.getMessage(), 0, true, this.imageEditorActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // Passes false for attachToRoot because the fragment manager adds the returned view to
            // its container itself.
            View RootView = layoutInflater.inflate(R.layout.image_editor_text_shadow, viewGroup, false);

            bindViews(RootView);

            // refreshLayout runs before initListeners so that filling the fields triggers no
            // watcher and no applyText.
            refreshLayout();
            initListeners();

            return RootView;
        } catch (Exception e) {
            new ErrorLogger().logError(this.imageEditorActivity, "ImageEditorTextTabShadow", "onCreateView", e.getMessage(), 2, true, this.imageEditorActivity.lifecycleState);
            // On failure the fragment returns null and has no view of its own.
            return null;
        }
    }

}

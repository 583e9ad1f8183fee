/*
 * Edits the shadow of the text layer held by a FrameActivity: a plain or long shadow type, a
 * gradient with start and end colors, and integer rotate, blur and x and y offset values. onAttach
 * stores the activity. onCreateView then inflates the layout, binds the views, fills them from the
 * layer, and adds listeners and watchers last. Every handler reads and writes
 * activity.frameSettings' text layer directly. The shared activity.colorPicker carries colors
 * between this fragment and a ColorPickerBottomSheet. The four x10 choices are kept both as view
 * selection states and as boolean fields, so clone can hand them to a new instance and initLayout
 * can put them back on the views.
 */
package app.frame;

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
import com.garmera.creative.frame.FrameActivity;

import app.colorpicker.ColorPickerBottomSheet;

/**
 * This is the shadow tab of the text editor. It reads and writes the shadow settings of
 * activity.frameSettings' text layer. Each edit follows one order: initializeTextUndo, then the
 * setter, then refresh the affected field, then initializeFrame(4). Every step is skipped while
 * frameSettings or its text layer is null.
 */
public class TextShadowFragment extends Fragment {

    /**
     * This is assigned in onAttach and is null before that runs. Every handler reaches
     * frameSettings and colorPicker through it.
     */
    private FrameActivity activity;
    /**
     * The sheet most recently opened for picking shadow colors, or one handed in by the second
     * constructor. It is null after the no-arg constructor until openColorPicker creates one.
     * setColorPickerListener attaches the save handler to whatever sheet this field holds at the
     * time it is called.
     */
    private ColorPickerBottomSheet colorPickerSheet;
    /**
     * These mirror the selected state of the four x10 views. The toggle handlers write them,
     * initLayout copies them back onto the views, and clone passes them on. The step buttons read
     * the views' isSelected state, not these fields, so the two must be kept equal.
     */
    private boolean rotateX10Selected, blurX10Selected, moveXX10Selected, moveYX10Selected;
    /**
     * Every view field from here down is assigned by bindViews and stays null until onCreateView
     * has run. Any method that touches one earlier throws, and its catch block handles the
     * exception.
     */
    private TextView textShadow, textLongShadow, colorStartText, colorEndText, rotateX10Text, blurX10Text, moveXX10Text, moveYX10Text;
    /**
     * colorLayout, longShadowLayout and shadowLayout are the three panels that
     * updateShadowTypeLayout shows or hides according to the shadow type.
     */
    private ConstraintLayout colorLayout, longShadowLayout;
    private LinearLayout shadowLayout;
    private EditText rotateEdit, blurEdit, moveXEdit, moveYEdit;
    /**
     * The swatch cards and texts, with colorEndLayout, are handed to
     * colorPicker.initializeColorLayout by refreshColors.
     */
    private CardView colorStartCard, colorEndCard;
    /**
     * Tapping either layout opens the same picker, which edits the start color, the end color and
     * the gradient together in one sheet.
     */
    private RelativeLayout colorStartLayout, colorEndLayout;
    /**
     * Each Next and Back pair steps one value up or down through the text layer. The pair passes
     * along the selected state of its matching x10 view.
     */
    private Button rotateNextButton, rotateBackButton, blurNextButton, blurBackButton, moveXNextButton, moveXBackButton, moveYNextButton, moveYBackButton;

    /**
     * No-arg constructor with no picker sheet and every x10 flag off. A Fragment needs a public
     * constructor without arguments so the framework can re-create it. An instance made this way
     * gets no save handler until openColorPicker creates its first sheet.
     */
    public TextShadowFragment() {
        try {
            this.colorPickerSheet = null;
            this.rotateX10Selected = false;
            this.blurX10Selected = false;
            this.moveXX10Selected = false;
            this.moveYX10Selected = false;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "FrameTextTabShadow", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * This carries the picker sheet and x10 flags into a new instance. The view fields stay unset
     * until onCreateView binds them.
     */
    public TextShadowFragment(ColorPickerBottomSheet colorPickerSheet, boolean rotateX10Selected, boolean blurX10Selected, boolean moveXX10Selected, boolean moveYX10Selected) {
        try {
            this.colorPickerSheet = colorPickerSheet;
            this.rotateX10Selected = rotateX10Selected;
            this.blurX10Selected = blurX10Selected;
            this.moveXX10Selected = moveXX10Selected;
            this.moveYX10Selected = moveYX10Selected;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "FrameTextTabShadow", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Adds every click listener and text watcher. onCreateView calls it after initLayout, so the
     * setText calls made while filling the fields at creation reach no watcher. The save handler
     * is attached first so that a sheet passed in by the constructor responds to this instance.
     */
    private void setClickListeners() {
        try {
            this.setColorPickerListener();

            // Plain shadow toggle. Type 1 goes to 0, and any other type goes to 1. For example, a
            // long shadow (2) becomes a plain shadow (1) with one tap. initializeTextUndo is
            // called before the type is written. updateShadowTypeLayout runs before
            // initializeFrame(4) so the panels already match the new type.
            this.textShadow.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {
                        this.activity.initializeTextUndo();

                        if (this.activity.frameSettings.getTextLayer().getShadowType() == 1) {
                            this.activity.frameSettings.getTextLayer().setShadowType(0);
                        } else {
                            this.activity.frameSettings.getTextLayer().setShadowType(1);
                        }

                        this.updateShadowTypeLayout();

                        this.activity.initializeFrame(4);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Long shadow toggle, the mirror of the one above. Type 2 goes to 0 and anything else
            // goes to 2, so a plain shadow (1) switches straight to a long shadow without passing
            // through 0.
            this.textLongShadow.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {
                        this.activity.initializeTextUndo();

                        if (this.activity.frameSettings.getTextLayer().getShadowType() == 2) {
                            this.activity.frameSettings.getTextLayer().setShadowType(0);
                        } else {
                            this.activity.frameSettings.getTextLayer().setShadowType(2);
                        }

                        this.updateShadowTypeLayout();

                        this.activity.initializeFrame(4);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Opens the shared picker. The start layout and the end layout below do the same
            // thing, because the picker edits both colors at once.
            this.colorStartLayout.setOnClickListener((v) -> {
                try {
                    this.openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.colorEndLayout.setOnClickListener((v) -> {
                try {
                    this.openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Watches typed rotate text. beforeTextChanged and afterTextChanged do nothing, and
            // all work happens in onTextChanged. onTextChanged also runs when refreshRotateEdit
            // calls setText on this same field.
            this.rotateEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (activity.frameSettings != null && activity.frameSettings.getTextLayer() != null) {
                            // old and rotate both start at the stored value. Text that fails to
                            // parse therefore leaves rotate equal to old, and the edit is ignored.
                            int old = activity.frameSettings.getTextLayer().getShadowRotate();
                            int rotate = activity.frameSettings.getTextLayer().getShadowRotate();

                            try {
                                // Integer.parseInt throws on empty text, a lone minus sign, or
                                // digits beyond the int range, so clearing the field or typing "-"
                                // changes nothing. Typing "45" parses to 45.
                                rotate = Integer.parseInt(rotateEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // Only a real change goes on from here. This check also ends the loop
                            // that refreshRotateEdit starts. Its setText re-enters this method
                            // with text that parses to the value just stored, so old equals rotate
                            // on the second pass and nothing more happens.
                            if (old != rotate) {
                                activity.initializeTextUndo();

                                activity.frameSettings.getTextLayer().setShadowRotate(rotate);

                                // Writes the stored value back into the field with the cursor
                                // kept. If setShadowRotate keeps a value other than the one typed,
                                // the field then shows what was kept.
                                refreshRotateEdit();

                                // The frame is redrawn only when the stored rotate actually moved.
                                // initializeTextUndo has already run by this point either way.
                                if (old != activity.frameSettings.getTextLayer().getShadowRotate()) {
                                    activity.initializeFrame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabShadow", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // old is read before the increase so the handler can tell whether increaseShadowRotate
            // moved the value. The field and the frame are refreshed only if it did. The step mode
            // comes from rotateX10Text's selected state at the moment of the click.
            this.rotateNextButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowRotate();

                        // initializeTextUndo is called before increaseShadowRotate on every click,
                        // whether or not the value then changes.
                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().increaseShadowRotate(this.rotateX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowRotate()) {

                            this.refreshRotateEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Mirror of the Next handler, using decreaseShadowRotate. The same old-value check
            // decides whether the field and the frame are refreshed.
            this.rotateBackButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowRotate();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().decreaseShadowRotate(this.rotateX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowRotate()) {

                            this.refreshRotateEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Flips the x10 view's selection and copies the result into rotateX10Selected. This
            // keeps the field equal to the view, so clone and initLayout carry the choice forward.
            this.rotateX10Text.setOnClickListener((v) -> {
                try {
                    this.rotateX10Text.setSelected(!this.rotateX10Text.isSelected());
                    this.rotateX10Selected = this.rotateX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Same steps as the rotate watcher, applied to the shadow blur. It parses the text and
            // compares it with the stored blur. On a difference it calls initializeTextUndo and
            // setShadowBlur, rewrites the field, and redraws only if the stored blur moved.
            this.blurEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (activity.frameSettings != null && activity.frameSettings.getTextLayer() != null) {
                            // Both start at the stored blur, so unparsable text leaves blur equal
                            // to old and nothing is written.
                            int old = activity.frameSettings.getTextLayer().getShadowBlur();
                            int blur = activity.frameSettings.getTextLayer().getShadowBlur();

                            try {
                                blur = Integer.parseInt(blurEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // This check also stops the re-entry caused by refreshBlurEdit's
                            // setText, whose text parses back to the stored blur.
                            if (old != blur) {
                                activity.initializeTextUndo();

                                activity.frameSettings.getTextLayer().setShadowBlur(blur);

                                refreshBlurEdit();

                                if (old != activity.frameSettings.getTextLayer().getShadowBlur()) {
                                    activity.initializeFrame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabShadow", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps the blur up through increaseShadowBlur, using blurX10Text's selection as the
            // step mode. The field and the frame are refreshed only when the stored blur changed.
            this.blurNextButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowBlur();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().increaseShadowBlur(this.blurX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowBlur()) {

                            this.refreshBlurEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Steps the blur down through decreaseShadowBlur. As with the other buttons,
            // initializeTextUndo runs before the change whether or not the value moves.
            this.blurBackButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowBlur();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().decreaseShadowBlur(this.blurX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowBlur()) {

                            this.refreshBlurEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Keeps blurX10Selected equal to blurX10Text's new selected state after each tap.
            this.blurX10Text.setOnClickListener((v) -> {
                try {
                    this.blurX10Text.setSelected(!this.blurX10Text.isSelected());
                    this.blurX10Selected = this.blurX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Same watcher steps for the horizontal shadow offset. A leading minus sign parses, so
            // "-12" is accepted, while "-" alone is ignored.
            this.moveXEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (activity.frameSettings != null && activity.frameSettings.getTextLayer() != null) {
                            // Both start at the stored x offset, so text that fails to parse
                            // changes nothing.
                            int old = activity.frameSettings.getTextLayer().getShadowX();
                            int movex = activity.frameSettings.getTextLayer().getShadowX();

                            try {
                                movex = Integer.parseInt(moveXEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // Stops the re-entry from refreshMoveXEdit, whose rewritten text
                            // parses back to the stored x offset.
                            if (old != movex) {
                                activity.initializeTextUndo();

                                activity.frameSettings.getTextLayer().setShadowX(movex);

                                refreshMoveXEdit();

                                if (old != activity.frameSettings.getTextLayer().getShadowX()) {
                                    activity.initializeFrame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabShadow", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps the x offset up through increaseShadowX, with moveXX10Text's selection as the
            // step mode. The field and the frame are refreshed only on a change.
            this.moveXNextButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowX();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().increaseShadowX(this.moveXX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowX()) {

                            this.refreshMoveXEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Steps the x offset down through decreaseShadowX under the same old-value check.
            this.moveXBackButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowX();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().decreaseShadowX(this.moveXX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowX()) {

                            this.refreshMoveXEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Keeps moveXX10Selected equal to moveXX10Text's new selected state.
            this.moveXX10Text.setOnClickListener((v) -> {
                try {
                    this.moveXX10Text.setSelected(!this.moveXX10Text.isSelected());
                    this.moveXX10Selected = this.moveXX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Same watcher steps for the vertical shadow offset, with the same handling of empty,
            // partial or out-of-range text.
            this.moveYEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (activity.frameSettings != null && activity.frameSettings.getTextLayer() != null) {
                            // Both start at the stored y offset, so unparsable text leaves movey
                            // equal to old.
                            int old = activity.frameSettings.getTextLayer().getShadowY();
                            int movey = activity.frameSettings.getTextLayer().getShadowY();

                            try {
                                movey = Integer.parseInt(moveYEdit.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // Stops the re-entry from refreshMoveYEdit's setText, whose text
                            // parses back to the stored y offset.
                            if (old != movey) {
                                activity.initializeTextUndo();

                                activity.frameSettings.getTextLayer().setShadowY(movey);

                                refreshMoveYEdit();

                                if (old != activity.frameSettings.getTextLayer().getShadowY()) {
                                    activity.initializeFrame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameTextTabShadow", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Steps the y offset up through increaseShadowY, with moveYX10Text's selection as the
            // step mode, and refreshes only on a change.
            this.moveYNextButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowY();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().increaseShadowY(this.moveYX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowY()) {

                            this.refreshMoveYEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Steps the y offset down through decreaseShadowY under the same old-value check.
            this.moveYBackButton.setOnClickListener((v) -> {
                try {
                    if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                        int old = this.activity.frameSettings.getTextLayer().getShadowY();

                        this.activity.initializeTextUndo();

                        this.activity.frameSettings.getTextLayer().decreaseShadowY(this.moveYX10Text.isSelected());

                        if (old != activity.frameSettings.getTextLayer().getShadowY()) {

                            this.refreshMoveYEdit();
                            this.activity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Keeps moveYX10Selected equal to moveYX10Text's new selected state.
            this.moveYX10Text.setOnClickListener((v) -> {
                try {
                    this.moveYX10Text.setSelected(!this.moveYX10Text.isSelected());
                    this.moveYX10Selected = this.moveYX10Text.isSelected();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_click", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Passes the stored shadow gradient, start color and end color, together with the swatch views
     * and colorEndLayout, to colorPicker.initializeColorLayout. When colorPicker, frameSettings or
     * the text layer is null, nothing is called and the swatches keep what they showed before.
     */
    private void refreshColors() {
        try {
            if (this.activity.colorPicker != null && this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {
                this.activity.colorPicker.initializeColorLayout(
                        this.activity.frameSettings.getTextLayer().getShadowGradient(),
                        this.activity.frameSettings.getTextLayer().getShadowColorStart(),
                        this.activity.frameSettings.getTextLayer().getShadowColorEnd(),
                        this.colorStartCard, this.colorStartText, this.colorEndLayout, this.colorEndCard, this.colorEndText);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_colorlayout", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Rewrites blurEdit from the stored blur while keeping the user's cursor. The blur watcher and
     * both blur buttons call this after a change, and initLayout calls it once at creation.
     */
    private void refreshBlurEdit() {
        try {
            if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                // The selection is read before setText, because setText replaces the content and
                // the old cursor position would be lost.
                int selectionStart = this.blurEdit.getSelectionStart();
                int selectionEnd = this.blurEdit.getSelectionEnd();

                // Once the watcher is attached, this setText runs the blur watcher again. The
                // watcher finds text equal to the stored blur and stops.
                this.blurEdit.setText(String.valueOf(this.activity.frameSettings.getTextLayer().getShadowBlur()));

                // EditText.setSelection throws IndexOutOfBoundsException for a position past the
                // text length, so each end is clamped. For example, a cursor at 3 in "120" stays
                // at 3 if the text is still "120", but drops to 2 when the stored value is written
                // as "45".
                if (selectionStart > this.blurEdit.getText().length() ) {
                    selectionStart = this.blurEdit.getText().length();
                }

                if (selectionEnd > this.blurEdit.getText().length() ) {
                    selectionEnd = this.blurEdit.getText().length();
                }

                // Puts the clamped selection back, so typing continues where it was instead of at
                // the position setText left.
                this.blurEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_edittextblur", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Same steps as refreshBlurEdit for the x offset. A minus sign counts in the length, so "-12"
     * allows a cursor up to 3.
     */
    private void refreshMoveXEdit() {
        try {
            if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                int selectionStart = this.moveXEdit.getSelectionStart();
                int selectionEnd = this.moveXEdit.getSelectionEnd();

                // When the watcher is attached, this setText re-enters the x watcher, which stops
                // because the text matches the stored value.
                this.moveXEdit.setText(String.valueOf(this.activity.frameSettings.getTextLayer().getShadowX()));

                if (selectionStart > this.moveXEdit.getText().length() ) {
                    selectionStart = this.moveXEdit.getText().length();
                }

                if (selectionEnd > this.moveXEdit.getText().length() ) {
                    selectionEnd = this.moveXEdit.getText().length();
                }

                this.moveXEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_edittextblurx", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Same steps as refreshBlurEdit for the y offset, with the same clamping of both selection
     * ends to the new text length.
     */
    private void refreshMoveYEdit() {
        try {
            if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                int selectionStart = this.moveYEdit.getSelectionStart();
                int selectionEnd = this.moveYEdit.getSelectionEnd();

                // When the watcher is attached, this setText re-enters the y watcher, which stops
                // because the text matches the stored value.
                this.moveYEdit.setText(String.valueOf(this.activity.frameSettings.getTextLayer().getShadowY()));

                if (selectionStart > this.moveYEdit.getText().length() ) {
                    selectionStart = this.moveYEdit.getText().length();
                }

                if (selectionEnd > this.moveYEdit.getText().length() ) {
                    selectionEnd = this.moveYEdit.getText().length();
                }

                this.moveYEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_edittextblury", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Same steps as refreshBlurEdit for the rotate value. It is called from the rotate watcher,
     * both rotate buttons and initLayout.
     */
    private void refreshRotateEdit() {
        try {
            if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                int selectionStart = this.rotateEdit.getSelectionStart();
                int selectionEnd = this.rotateEdit.getSelectionEnd();

                // When the watcher is attached, this setText re-enters the rotate watcher, which
                // stops because the text matches the stored value.
                this.rotateEdit.setText(String.valueOf(this.activity.frameSettings.getTextLayer().getShadowRotate()));

                if (selectionStart > this.rotateEdit.getText().length() ) {
                    selectionStart = this.rotateEdit.getText().length();
                }

                if (selectionEnd > this.rotateEdit.getText().length() ) {
                    selectionEnd = this.rotateEdit.getText().length();
                }

                this.rotateEdit.setSelection(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_edittextrotate", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Fills every control from the text layer and restores the x10 selections. It runs before
     * setClickListeners, so the setText calls in the four refresh methods fire no watcher and
     * cannot call initializeTextUndo or initializeFrame at creation.
     */
    private void initLayout() {
        try {
            this.updateShadowTypeLayout();
            this.refreshColors();
            this.refreshRotateEdit();
            this.refreshBlurEdit();
            this.refreshMoveXEdit();
            this.refreshMoveYEdit();

            // The x10 views take their state from the fields, which the constructor set, possibly
            // from values carried by clone.
            this.rotateX10Text.setSelected(this.rotateX10Selected);
            this.blurX10Text.setSelected(this.blurX10Selected);
            this.moveXX10Text.setSelected(this.moveXX10Selected);
            this.moveYX10Text.setSelected(this.moveYX10Selected);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_layout", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Called from initLayout and from both type toggles. In the toggles it runs after the new type
     * is written and before initializeFrame(4).
     */
    private void updateShadowTypeLayout() {
        try {
            if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {
                // Type 0 selects neither tab and hides all three panels. Type 1 selects textShadow
                // and shows colorLayout and shadowLayout. Type 2 selects textLongShadow and shows
                // colorLayout and longShadowLayout. Any other value matches no case and leaves the
                // views as they were.
                switch (this.activity.frameSettings.getTextLayer().getShadowType()) {
                    case 0:
                        this.textShadow.setSelected(false);
                        this.textLongShadow.setSelected(false);

                        this.colorLayout.setVisibility(View.GONE);
                        this.longShadowLayout.setVisibility(View.GONE);
                        this.shadowLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        this.textShadow.setSelected(true);
                        this.textLongShadow.setSelected(false);

                        this.colorLayout.setVisibility(View.VISIBLE);
                        this.longShadowLayout.setVisibility(View.GONE);
                        this.shadowLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        this.textShadow.setSelected(false);
                        this.textLongShadow.setSelected(true);

                        this.colorLayout.setVisibility(View.VISIBLE);
                        this.longShadowLayout.setVisibility(View.VISIBLE);
                        this.shadowLayout.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_shadowtypelayout", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Looks up every view in the inflated layout, and every later method reads these fields, so
     * onCreateView must call this first. findViewById returns null for an id that is not in the
     * layout. A cast to the wrong type throws, which stops the remaining lookups and leaves the
     * later fields null.
     */
    private void bindViews(View v) {
        try {
            this.textShadow = (TextView) v.findViewById(R.id.text_shadow);
            this.textLongShadow = (TextView) v.findViewById(R.id.text_long_shadow);
            this.colorLayout = (ConstraintLayout) v.findViewById(R.id.layout_color);
            this.colorStartLayout = (RelativeLayout) v.findViewById(R.id.relativelayout_colorstart);
            this.colorStartCard = (CardView) v.findViewById(R.id.cardview_colorstart);
            this.colorStartText = (TextView) v.findViewById(R.id.textview_colorstart);
            this.colorEndLayout = (RelativeLayout) v.findViewById(R.id.relativelayout_colorend);
            this.colorEndCard = (CardView) v.findViewById(R.id.cardview_colorend);
            this.colorEndText = (TextView) v.findViewById(R.id.textview_colorend);
            this.longShadowLayout = (ConstraintLayout) v.findViewById(R.id.layout_long_shadow);
            this.rotateEdit = (EditText) v.findViewById(R.id.edittext_rotate);
            this.rotateNextButton = (Button) v.findViewById(R.id.imagebutton_next_rotate);
            this.rotateBackButton = (Button) v.findViewById(R.id.imagebutton_back_rotate);
            this.rotateX10Text = (TextView) v.findViewById(R.id.textview_x10_rotate);
            this.shadowLayout = (LinearLayout) v.findViewById(R.id.layout_shadow);
            this.blurEdit = (EditText) v.findViewById(R.id.edittext_blur);
            this.blurNextButton = (Button) v.findViewById(R.id.imagebutton_next_blur);
            this.blurBackButton = (Button) v.findViewById(R.id.imagebutton_back_blur);
            this.blurX10Text = (TextView) v.findViewById(R.id.textview_x10_blur);
            this.moveXEdit = (EditText) v.findViewById(R.id.editText_move_x);
            this.moveXNextButton = (Button) v.findViewById(R.id.imageButton_next_x);
            this.moveXBackButton = (Button) v.findViewById(R.id.imageButton_back_x);
            this.moveXX10Text = (TextView) v.findViewById(R.id.textmovex10);
            this.moveYEdit = (EditText) v.findViewById(R.id.editText_move_y);
            this.moveYNextButton = (Button) v.findViewById(R.id.imageButton_next_y);
            this.moveYBackButton = (Button) v.findViewById(R.id.imageButton_back_y);
            this.moveYX10Text = (TextView) v.findViewById(R.id.textmovey10);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "initialize_var", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * This loads the current shadow gradient and both colors into colorPicker after a reset, so the
     * picker opens on the stored values and not on whatever a previous picker left behind. Any
     * sheet still referenced gets dismiss called on it before a fresh one replaces it.
     */
    private void openColorPicker() {
        try {
            if (this.activity.colorPicker != null && this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {
                this.activity.colorPicker.reset();

                // Shadow colors are picked with both the alpha slider and the gradient layout
                // turned on.
                this.activity.colorPicker.setAlphaSlider(true);
                this.activity.colorPicker.setGradientLayout(true);
                this.activity.colorPicker.setGradient(this.activity.frameSettings.getTextLayer().getShadowGradient());
                this.activity.colorPicker.setColorStart(this.activity.frameSettings.getTextLayer().getShadowColorStart());
                this.activity.colorPicker.setColorEnd(this.activity.frameSettings.getTextLayer().getShadowColorEnd());

                if (this.colorPickerSheet != null) {
                    this.colorPickerSheet.dismiss();
                }

                this.colorPickerSheet = new ColorPickerBottomSheet();
                // The save handler must be attached to the new sheet. The handler set earlier
                // belongs to the sheet that was just dismissed.
                this.setColorPickerListener();
                // The sheet is shown through the activity's fragment manager under a fixed tag.
                this.colorPickerSheet.show(this.activity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "open_colorpicker", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * The save handler applies the picker's result only when colorPicker reports it saved, and only
     * if at least one of gradient, start or end color differs from the text layer. All three
     * values are written together after the undo call.
     */
    private void setColorPickerListener() {
        try {
            if (this.colorPickerSheet != null) {
                // Runs when the sheet reports a save. It reads the picked values back from the
                // shared activity.colorPicker, not from the sheet itself.
                this.colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if (this.activity.colorPicker != null) {
                            if (this.activity.colorPicker.isSaved()) {
                                if (this.activity.frameSettings != null && this.activity.frameSettings.getTextLayer() != null) {

                                    int gradient = this.activity.colorPicker.getGradient();
                                    int colorStart = this.activity.colorPicker.getColorStart();
                                    int colorEnd = this.activity.colorPicker.getColorEnd();

                                    // For example, confirming the same gradient and colors calls
                                    // neither initializeTextUndo nor initializeFrame. Changing
                                    // only the end color is enough to write all three values.
                                    if (gradient != this.activity.frameSettings.getTextLayer().getShadowGradient() ||
                                            colorStart != this.activity.frameSettings.getTextLayer().getShadowColorStart() ||
                                            colorEnd != this.activity.frameSettings.getTextLayer().getShadowColorEnd()) {

                                        this.activity.initializeTextUndo();

                                        this.activity.frameSettings.getTextLayer().setShadowGradient(gradient);
                                        this.activity.frameSettings.getTextLayer().setShadowColorStart(colorStart);
                                        this.activity.frameSettings.getTextLayer().setShadowColorEnd(colorEnd);

                                        // The swatches are redrawn from the values just stored
                                        // before the frame is rebuilt.
                                        this.refreshColors();
                                        this.activity.initializeFrame(4);
                                    }
                                }
                            }
                            // The reset runs whether or not the picker saved, so a cancelled pick
                            // leaves no values in colorPicker for the next opener.
                            this.activity.colorPicker.reset();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onSave", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /*** ANDROID METHODS ***/

    @Override
    public TextShadowFragment clone() {
        // Only the picker sheet and the x10 flags are passed on. Views, watchers and the activity
        // are set again when the copy goes through onAttach and onCreateView.
        return new TextShadowFragment(this.colorPickerSheet, this.rotateX10Selected, this.blurX10Selected, this.moveXX10Selected, this.moveYX10Selected);
    }

    /**
     * Casts the host context to FrameActivity. A host of any other type makes the cast throw and
     * leaves activity null. super.onAttach runs after the assignment in both cases.
     */
    @Override
    public void onAttach(Context context) {
        try {
            this.activity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onAttach", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates without attaching to the container, since the framework adds the returned view
     * itself. It then binds, fills and wires listeners, in that order, because each step needs the
     * one before it. If any step throws, null is returned, which a Fragment treats as having no
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View result = null;
        try {
            result = inflater.inflate(R.layout.image_editor_text_shadow, container, false);
            this.bindViews(result);
            this.initLayout();
            this.setClickListeners();
        } catch (Exception e) {
            result = null;
            new ErrorLogger().logError(this.activity, "FrameTextTabShadow", "onCreateView", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
        return result;
    }

}

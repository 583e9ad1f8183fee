/*
 * Edits the shadow part of the frame settings held by FrameActivity: shadow type, gradient colors,
 * long-shadow angle, blur radius and the X and Y offsets. The type buttons, step buttons, text
 * fields and color sheet write straight into frameActivity.frameSettings. They then mark
 * settingsChanged, refresh the header icons and their own field, and call
 * frameActivity.initializeFrame(3). A snapshot of the settings is taken the first time the view is
 * built, and undo and back restore from it. Colors pass through the activity's shared colorPicker
 * and a ColorPickerBottomSheet whose save callback copies the picked values back. clone() carries
 * the snapshot, the open sheet and the x10 toggles into a new instance.
 */
package app.frame;

import app.core.ErrorLogger;
import app.core.FrameSettings;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Holds only views and session state; the settings being edited live on
 * frameActivity.frameSettings, and undo and back replace that object as a whole.
 */
public class FrameShadowFragment extends Fragment {

    /**
     * Host activity, bound in onAttach; it owns frameSettings, colorPicker and showFragmentBottom,
     * and the methods below dereference it without a null check.
     */
    private FrameActivity frameActivity;

    private ImageView backImage;

    private ImageView removeImage;

    private ImageView undoImage;

    private ImageView shadowImageDone;

    private TextView titleText;

    /**
     * The two type toggles; initializeShadowTypeLayout sets their selected state from the stored
     * shadow type, so at most one is selected.
     */
    private Button shadowTypeButton;

    private Button longShadowTypeButton;

    private ConstraintLayout colorLayout;

    private RelativeLayout colorStartLayout;

    private CardView colorStartCard;

    private TextView colorStartText;

    private RelativeLayout colorEndLayout;

    private CardView colorEndCard;

    private TextView colorEndText;

    private ConstraintLayout longShadowLayout;

    /**
     * Shows the stored angle; the watcher added in initializeClick writes typed values back into
     * frameSettings on each keystroke.
     */
    private EditText rotateEdit;

    private Button rotateNextButton;

    private Button rotateBackButton;

    /**
     * The x10 toggles hold their on/off state in isSelected(), which the step buttons pass as the
     * boolean argument of the increase and decrease calls.
     */
    private TextView rotateX10Text;

    private LinearLayout shadowLayout;

    private EditText blurEdit;

    private Button blurNextButton;

    private Button blurBackButton;

    private TextView blurX10Text;

    private EditText moveXEdit;

    private Button moveXNextButton;

    private Button moveXBackButton;

    private TextView moveXX10Text;

    private EditText moveYEdit;

    private Button moveYNextButton;

    private Button moveYBackButton;

    private TextView moveYX10Text;

    /**
     * True once a control has changed a shadow setting in this session; initializeImageLayout
     * shows undo and done from it, and within this class only undo sets it back to false.
     */
    private boolean settingsChanged;

    /**
     * Snapshot taken in initializeVars and carried by clone(); undo and back restore frameSettings
     * from it. It stays null if frameSettings was null at that time, and then undo and back leave
     * frameSettings as it is.
     */
    private FrameSettings originalSettings;

    /**
     * Last sheet shown by openColorPicker; kept so a new open can dismiss it, and so clone() can
     * hand it to a new instance that reattaches the save listener.
     */
    private ColorPickerBottomSheet colorPickerSheet;

    /**
     * Mirrors rotateX10Text's selected state so clone() and initializeLayout can restore the
     * toggle after the view is rebuilt; the three fields below do the same for blur, move X and
     * move Y.
     */
    private boolean rotateX10Selected;

    private boolean blurX10Selected;

    private boolean moveXX10Selected;

    private boolean moveYX10Selected;

    //constructor
    public FrameShadowFragment() {
        // Fresh-open state: no change yet, no snapshot (initializeVars takes it), no sheet, and
        // all x10 toggles off.
        try {
            settingsChanged = false;
            originalSettings = null;
            colorPickerSheet = null;
            rotateX10Selected = false;
            blurX10Selected = false;
            moveXX10Selected = false;
            moveYX10Selected = false;
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "FrameShadow", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }
    /**
     * Used by clone() to rebuild the fragment with its carried state; no views exist yet, since
     * onCreateView binds them later.
     */
    public FrameShadowFragment(boolean settingsChanged, FrameSettings originalSettings, ColorPickerBottomSheet colorPickerSheet, boolean rotateX10Selected, boolean blurX10Selected, boolean moveXX10Selected, boolean moveYX10Selected) {
        try {
            this.settingsChanged = settingsChanged;
            this.originalSettings = originalSettings;
            this.colorPickerSheet = colorPickerSheet;
            this.rotateX10Selected = rotateX10Selected;
            this.blurX10Selected = blurX10Selected;
            this.moveXX10Selected = moveXX10Selected;
            this.moveYX10Selected = moveYX10Selected;
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "FrameShadow", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    //ini layout
    private void initializeLayout() {
        try {
            // The title is set from resources here. The fill calls below read frameSettings and
            // the mirror fields, so they need initializeVars to have bound every view first.
            titleText.setText(getResources().getString(R.string.shadow));

            initializeImageLayout();
            initializeShadowTypeLayout();
            initializeColorLayout();
            initializeRotateEdit();
            initializeBlurEdit();
            initializeMoveXEdit();
            initializeMoveYEdit();

            //text option
            rotateX10Text.setSelected(rotateX10Selected);
            // With the rotate line above, these restore each toggle from its mirror field; the
            // fields become true only through the second constructor, which clone() uses, or
            // through the toggle listeners.
            blurX10Text.setSelected(blurX10Selected);
            moveXX10Text.setSelected(moveXX10Selected);
            moveYX10Text.setSelected(moveYX10Selected);
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_layout", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini shadow type layout
    private void initializeShadowTypeLayout() {
        try {
            // With null settings the type buttons and the three groups keep the state they have in
            // the layout file.
            if (frameActivity.frameSettings!= null) {
                // The shadow type: 0 is none, 1 is a normal shadow and 2 is a long shadow. Colors show for both shadow types. Rotate shows only for the
                // long shadow, and blur and move only for the normal one. Any other value leaves
                // the views as they are.
                switch (frameActivity.frameSettings.getShadowType()) {
                    case 0://frame has not shadow
                        shadowTypeButton.setSelected(false);
                        longShadowTypeButton.setSelected(false);
                        colorLayout.setVisibility(View.GONE);
                        longShadowLayout.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                        shadowTypeButton.setSelected(true);
                        longShadowTypeButton.setSelected(false);
                        colorLayout.setVisibility(View.VISIBLE);
                        longShadowLayout.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        shadowTypeButton.setSelected(false);
                        longShadowTypeButton.setSelected(true);
                        colorLayout.setVisibility(View.VISIBLE);
                        longShadowLayout.setVisibility(View.VISIBLE);
                        shadowLayout.setVisibility(View.GONE);
                        break;
                }
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_shadowtypelayout", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini vars
    private void initializeVars(View view) {
        try {
            // Ids refer to R.layout.frame_shadow, inflated in onCreateView; findViewById returns
            // null for an id it cannot find, and the later calls on that field then end in their
            // catch blocks.
            backImage = view.findViewById(R.id.image_back);
            removeImage = view.findViewById(R.id.image_remove);
            undoImage = view.findViewById(R.id.image_undo);
            shadowImageDone = view.findViewById(R.id.image_done);
            titleText = view.findViewById(R.id.textView);
            shadowTypeButton = view.findViewById(R.id.text_shadow);
            longShadowTypeButton = view.findViewById(R.id.text_long_shadow);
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
            moveXX10Text = view.findViewById(R.id.textmovex10);
            moveYEdit = view.findViewById(R.id.editText_move_y);
            moveYNextButton = view.findViewById(R.id.imageButton_next_y);
            moveYBackButton = view.findViewById(R.id.imageButton_back_y);
            moveYX10Text = view.findViewById(R.id.textmovey10);

            // The snapshot is taken only when none exists yet. After clone() the first snapshot
            // survives, so undo and back return to the state before any edit in the chain, not to
            // the state at recreation.
            if (originalSettings == null && frameActivity.frameSettings != null) originalSettings = frameActivity.frameSettings.cloneFrame(frameActivity);
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_var", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //open the colorpicker dialog
    private void openColorPicker() {
        try {
            // Needs both the shared picker and the settings; if either is missing the swatch tap
            // does nothing.
            if (frameActivity.colorPicker != null && frameActivity.frameSettings != null) {
                //reset color picker
                frameActivity.colorPicker.reset();
                // Configured for the shadow: alpha slider and gradient layout on, then seeded with
                // the stored gradient, start color and end color.
                frameActivity.colorPicker.setAlphaSlider(true);
                frameActivity.colorPicker.setGradientLayout(true);
                frameActivity.colorPicker.setGradient(frameActivity.frameSettings.getShadowGradient());
                frameActivity.colorPicker.setColorStart(frameActivity.frameSettings.getShadowColorStart());
                frameActivity.colorPicker.setColorEnd(frameActivity.frameSettings.getShadowColorEnd());

                // Any earlier sheet is dismissed before the reference is replaced, so repeated
                // taps do not stack sheets from this fragment.
                if (colorPickerSheet != null) colorPickerSheet.dismiss();

                colorPickerSheet = new ColorPickerBottomSheet();
                // The listener goes on the new sheet before show(), since it is the only path that
                // copies the picked colors back into frameSettings.
                setColorPickerListener();
                colorPickerSheet.show(frameActivity.getSupportFragmentManager(),"ColorPickerBottomsheet");
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "open_colorpicker", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //set the onSave listener for colorpickerbottomsheet
    private void setColorPickerListener() {
        try {
            // Runs when the sheet reports a save. Values are written only when isSaved() is true
            // and at least one of gradient, start or end differs, so saving an unchanged pick
            // neither marks the session changed nor redraws.
            if (colorPickerSheet != null) colorPickerSheet.setOnSaveListener(() -> {
                try {
                    if (frameActivity.colorPicker != null) {
                        if (frameActivity.colorPicker.isSaved() && frameActivity.frameSettings != null) {
                            int gradient = frameActivity.colorPicker.getGradient();
                            int colorStart = frameActivity.colorPicker.getColorStart();
                            int colorEnd = frameActivity.colorPicker.getColorEnd();
                            // Example: start and end match the stored colors but the gradient
                            // differs, so all three are written, undo and done appear, the
                            // swatches are redrawn and the frame is redrawn.
                            if (gradient != frameActivity.frameSettings.getShadowGradient() || colorStart != frameActivity.frameSettings.getShadowColorStart() || colorEnd != frameActivity.frameSettings.getShadowColorEnd()) {
                                settingsChanged = true;
                                frameActivity.frameSettings.setShadowGradient(gradient);
                                frameActivity.frameSettings.setShadowColorStart(colorStart);
                                frameActivity.frameSettings.setShadowColorEnd(colorEnd);

                                initializeImageLayout();
                                initializeColorLayout();

                                frameActivity.initializeFrame(3);
                            }
                        }
                        // Reset runs after every callback, whether or not anything was written.
                        frameActivity.colorPicker.reset();
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onSave", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    //ini the click event
    private void initializeClick() {
        try {
            // Reattaches the save listener to a sheet carried over by clone(); on a fresh instance
            // colorPickerSheet is null and this does nothing.
            setColorPickerListener();

            backImage.setOnClickListener(v -> {
                try {
                    // Back discards the session's edits; see executeBack.
                    executeBack();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameFrame", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            removeImage.setOnClickListener(v -> {
                try {
                    // Remove resets only the shadow fields, then calls showFragmentBottom and
                    // redraws. settingsChanged is not set here, and the remove icon is visible
                    // only while the shadow type is not 0.
                    if (frameActivity.frameSettings != null) frameActivity.frameSettings.resetShadow();
                    frameActivity.showFragmentBottom();

                    frameActivity.initializeFrame(3);
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameFrame", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            undoImage.setOnClickListener(v -> {
                try {
                    settingsChanged = false;
                    // Restores by way of cloneFrame rather than handing originalSettings over
                    // directly, which keeps the snapshot available for a later undo or back.
                    if (originalSettings != null) frameActivity.frameSettings = originalSettings.cloneFrame(frameActivity);

                    // Each view is refilled from the restored settings. The text watchers fire on
                    // every setText but find the parsed value equal to the stored one, so they
                    // neither set settingsChanged nor redraw; the single redraw comes last.
                    initializeImageLayout();
                    initializeShadowTypeLayout();
                    initializeColorLayout();
                    initializeRotateEdit();
                    initializeBlurEdit();
                    initializeMoveXEdit();
                    initializeMoveYEdit();

                    frameActivity.initializeFrame(3);
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameFrame", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            shadowImageDone.setOnClickListener(v -> {
                try {
                    // Done keeps the edited settings and does not apply the snapshot.
                    frameActivity.showFragmentBottom();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameFrame", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            shadowTypeButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        // Marked changed on every tap, because each tap does change the type: 1
                        // becomes 0, and any other value becomes 1.
                        settingsChanged = true;

                        // Tapping the active type turns the shadow off, and tapping the other type
                        // switches to it. For example, shadow type 2 becomes 1 and shadow type 1
                        // becomes 0.
                        if (frameActivity.frameSettings.getShadowType() == 1) {
                            frameActivity.frameSettings.setShadowType(0);
                        }else {
                            frameActivity.frameSettings.setShadowType(1);
                        }
                        // After a type change, the header icons and group visibility are redone;
                        // colors and numbers are not touched by the type, so their views are left
                        // alone.
                        initializeImageLayout();
                        initializeShadowTypeLayout();
                        frameActivity.initializeFrame(3);
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            longShadowTypeButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        settingsChanged = true;

                        // Same toggle for the long shadow: shadow type 2 becomes 0, and 0 or 1
                        // becomes 2.
                        if (frameActivity.frameSettings.getShadowType() == 2) {
                            frameActivity.frameSettings.setShadowType(0);
                        }else {
                            frameActivity.frameSettings.setShadowType(2);
                        }
                        // Example: from type 1 a tap here sets 2, which hides blur and move, shows
                        // rotate, and keeps the colors visible.
                        initializeImageLayout();
                        initializeShadowTypeLayout();
                        frameActivity.initializeFrame(3);
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Both swatches open the same picker, which edits the gradient and both colors
            // together.
            colorStartLayout.setOnClickListener(v -> {
                try {
                    openColorPicker();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            colorEndLayout.setOnClickListener(v -> {
                try {
                    openColorPicker();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Parses the field on each edit. Text that is not an int, such as an empty field or a
            // lone minus sign, leaves newAngle equal to the stored angle, so nothing is written
            // and the field keeps what was typed.
            rotateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameActivity.frameSettings != null) {
                            int oldAngle = frameActivity.frameSettings.getAngle();

                            // newAngle starts as the stored angle so that a failed parse reads as
                            // no change.
                            int newAngle = frameActivity.frameSettings.getAngle();
                            try {
                                newAngle = Integer.parseInt(rotateEdit.getText().toString());
                            }catch (Exception ignored) {}

                            // This check also ends the loop begun by initializeRotateEdit: its
                            // setText fires this watcher again, but by then the parsed text equals
                            // the stored angle.
                            if (oldAngle != newAngle) {
                                frameActivity.frameSettings.setAngle(newAngle);
                                // The flag compares old with getAngle after the set rather than
                                // with newAngle, so only a value that setAngle really stored
                                // counts. Example: stored 30, typed 45, stored 45, so the flag
                                // turns true and the frame redraws.
                                settingsChanged = settingsChanged || oldAngle != frameActivity.frameSettings.getAngle();
                                initializeImageLayout();
                                // Rewriting the text shows the value actually stored and keeps the
                                // saved cursor position.
                                initializeRotateEdit();

                                if (oldAngle != frameActivity.frameSettings.getAngle()) frameActivity.initializeFrame(3);
                            }
                        }
                    }catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameActivity.lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // The x10 state is passed to increaseAngle. Flag, refresh and redraw happen only if
            // the angle moved, so a step that leaves it unchanged shows nothing.
            rotateNextButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldAngle = frameActivity.frameSettings.getAngle();
                        frameActivity.frameSettings.increaseAngle(rotateX10Text.isSelected());

                        if (oldAngle != frameActivity.frameSettings.getAngle()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeRotateEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            rotateBackButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldAngle = frameActivity.frameSettings.getAngle();
                        frameActivity.frameSettings.decreaseAngle(rotateX10Text.isSelected());

                        if (oldAngle != frameActivity.frameSettings.getAngle()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeRotateEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Flips the toggle and mirrors it into the field for clone(); the step buttons read
            // isSelected() directly, not the field.
            rotateX10Text.setOnClickListener(v -> {
                try {
                    rotateX10Text.setSelected(!rotateX10Text.isSelected());
                    rotateX10Selected = rotateX10Text.isSelected();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Same parse-and-compare flow as the rotate field, for the blur radius; the early
            // compare ends the re-entry caused by initializeBlurEdit's setText.
            blurEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameActivity.frameSettings != null) {
                            int oldBlurRadius = frameActivity.frameSettings.getBlurRadius();

                            int newBlurRadius = frameActivity.frameSettings.getBlurRadius();
                            try {
                                newBlurRadius = Integer.parseInt(blurEdit.getText().toString());
                            }catch (Exception ignored) {}

                            if (oldBlurRadius != newBlurRadius) {
                                frameActivity.frameSettings.setBlurRadius(newBlurRadius);
                                // Example: stored 5, field edited to 12, so setBlurRadius(12)
                                // runs. The flag turns true if getBlurRadius now differs from 5,
                                // the text is rewritten with the stored value and the frame
                                // redraws.
                                settingsChanged = settingsChanged || oldBlurRadius != frameActivity.frameSettings.getBlurRadius();
                                initializeImageLayout();
                                initializeBlurEdit();

                                if (oldBlurRadius != frameActivity.frameSettings.getBlurRadius()) frameActivity.initializeFrame(3);
                            }
                        }
                    }catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameActivity.lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // One step with the x10 state as argument; if the radius is unchanged, there is no
            // flag and no redraw.
            blurNextButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldBlurRadius = frameActivity.frameSettings.getBlurRadius();
                        frameActivity.frameSettings.increaseBlurRadius(blurX10Text.isSelected());

                        if (oldBlurRadius != frameActivity.frameSettings.getBlurRadius()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeBlurEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            blurBackButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldBlurRadius = frameActivity.frameSettings.getBlurRadius();
                        frameActivity.frameSettings.decreaseBlurRadius(blurX10Text.isSelected());

                        if (oldBlurRadius != frameActivity.frameSettings.getBlurRadius()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeBlurEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Same toggle-and-mirror pattern as the rotate x10 toggle.
            blurX10Text.setOnClickListener(v -> {
                try {
                    blurX10Text.setSelected(!blurX10Text.isSelected());
                    blurX10Selected = blurX10Text.isSelected();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            moveXEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameActivity.frameSettings != null) {
                            int oldMoveX = frameActivity.frameSettings.getShadowOffsetX();

                            int newMoveX = frameActivity.frameSettings.getShadowOffsetX();
                            try {
                                // This field reads and writes the shadow offset X of frameSettings.
                                // Text that does not parse leaves it unchanged.
                                newMoveX = Integer.parseInt(moveXEdit.getText().toString());
                            }catch (Exception ignored) {}

                            // Example: stored 0, field reads -8, which parses, so
                            // setShadowOffsetX(-8) runs, the flag is set, the field is rewritten
                            // and the frame redraws.
                            if (oldMoveX != newMoveX) {
                                frameActivity.frameSettings.setShadowOffsetX(newMoveX);
                                settingsChanged = settingsChanged || oldMoveX != frameActivity.frameSettings.getShadowOffsetX();
                                initializeImageLayout();
                                initializeMoveXEdit();

                                if (oldMoveX != frameActivity.frameSettings.getShadowOffsetX()) frameActivity.initializeFrame(3);
                            }
                        }
                    }catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameActivity.lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            moveXNextButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldMoveX = frameActivity.frameSettings.getShadowOffsetX();
                        // Step the shadow offset X. Nothing happens unless it moves.
                        frameActivity.frameSettings.increaseShadowOffsetX(moveXX10Text.isSelected());

                        if (oldMoveX != frameActivity.frameSettings.getShadowOffsetX()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeMoveXEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            moveXBackButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldMoveX = frameActivity.frameSettings.getShadowOffsetX();
                        frameActivity.frameSettings.decreaseShadowOffsetX(moveXX10Text.isSelected());

                        if (oldMoveX != frameActivity.frameSettings.getShadowOffsetX()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeMoveXEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Same toggle-and-mirror pattern, for the move X step size.
            moveXX10Text.setOnClickListener(v -> {
                try {
                    moveXX10Text.setSelected(!moveXX10Text.isSelected());
                    moveXX10Selected = moveXX10Text.isSelected();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            moveYEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameActivity.frameSettings != null) {
                            int oldMoveY = frameActivity.frameSettings.getShadowOffsetY();

                            int newMoveY = frameActivity.frameSettings.getShadowOffsetY();
                            try {
                                // This field reads and writes the shadow offset Y of frameSettings.
                                // Text that does not parse leaves it unchanged.
                                newMoveY = Integer.parseInt(moveYEdit.getText().toString());
                            }catch (Exception ignored) {}

                            // Each keystroke writes. Example: stored 10, and the user deletes the
                            // 0, so the parsed 1 differs and the offset becomes 1 on the way to
                            // typing a new number.
                            if (oldMoveY != newMoveY) {
                                frameActivity.frameSettings.setShadowOffsetY(newMoveY);
                                settingsChanged = settingsChanged || oldMoveY != frameActivity.frameSettings.getShadowOffsetY();
                                initializeImageLayout();
                                initializeMoveYEdit();

                                if (oldMoveY != frameActivity.frameSettings.getShadowOffsetY()) frameActivity.initializeFrame(3);
                            }
                        }
                    }catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameActivity.lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            moveYNextButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldMoveY = frameActivity.frameSettings.getShadowOffsetY();
                        // Step the shadow offset Y. Nothing happens unless it moves.
                        frameActivity.frameSettings.increaseShadowOffsetY(moveYX10Text.isSelected());

                        if (oldMoveY != frameActivity.frameSettings.getShadowOffsetY()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeMoveYEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            moveYBackButton.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        int oldMoveY = frameActivity.frameSettings.getShadowOffsetY();
                        frameActivity.frameSettings.decreaseShadowOffsetY(moveYX10Text.isSelected());

                        if (oldMoveY != frameActivity.frameSettings.getShadowOffsetY()) {
                            settingsChanged = true;
                            initializeImageLayout();
                            initializeMoveYEdit();
                            frameActivity.initializeFrame(3);
                        }
                    }
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Same toggle-and-mirror pattern, for the move Y step size.
            moveYX10Text.setOnClickListener(v -> {
                try {
                    moveYX10Text.setSelected(!moveYX10Text.isSelected());
                    moveYX10Selected = moveYX10Text.isSelected();
                }catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameShadow", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_click", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    //ini colorstartcard, colorendcard and colorendlayout
    private void initializeColorLayout() {
        // Swatch drawing is delegated to the shared picker with the four views; nothing is drawn
        // if either the picker or the settings is null.
        try {
            // The three values are given in the same order as in openColorPicker: gradient,
            // start color, end color.
            if (frameActivity.colorPicker != null && frameActivity.frameSettings != null) frameActivity.colorPicker.initializeColorLayout(frameActivity.frameSettings.getShadowGradient(), frameActivity.frameSettings.getShadowColorStart(), frameActivity.frameSettings.getShadowColorEnd(), colorStartCard, colorStartText, colorEndLayout, colorEndCard, colorEndText);
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_colorlayout", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini the blur edittext
    private void initializeBlurEdit() {
        try {
            // With null settings the field keeps its current text.
            if (frameActivity.frameSettings != null) {
                //save cursor start/end position
                int start = blurEdit.getSelectionStart();
                int end = blurEdit.getSelectionEnd();

                // This setText fires the blur watcher, which sees no change because the text now
                // holds the stored value.
                blurEdit.setText(String.valueOf(frameActivity.frameSettings.getBlurRadius()));

                // The saved selection is clamped to the new text length, since setSelection throws
                // when an index is past the end. Example: cursor at 3 in "120", radius now 12, so
                // the cursor moves to 2.
                if (start > blurEdit.getText().length()) start = blurEdit.getText().length();
                if (end > blurEdit.getText().length()) end = blurEdit.getText().length();

                //back to cursor start/end position
                blurEdit.setSelection(start, end);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_edittextblur", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini the moveX edittext
    private void initializeMoveXEdit() {
        try {
            if (frameActivity.frameSettings != null) {
                //save cursor start/end position
                int start = moveXEdit.getSelectionStart();
                int end = moveXEdit.getSelectionEnd();

                // Same cursor handling as the blur field, for the shadow offset X.
                moveXEdit.setText(String.valueOf(frameActivity.frameSettings.getShadowOffsetX()));

                // Example: a selection of 0 to 2 over "-5" is kept as it is when the new text "-6"
                // also has two characters.
                if (start > moveXEdit.getText().length()) start = moveXEdit.getText().length();
                if (end > moveXEdit.getText().length()) end = moveXEdit.getText().length();

                //back to cursor start/end position
                moveXEdit.setSelection(start, end);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_edittextblurx", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini the moveY edittext
    private void initializeMoveYEdit() {
        try {
            if (frameActivity.frameSettings != null) {
                //save cursor start/end position
                int start = moveYEdit.getSelectionStart();
                int end = moveYEdit.getSelectionEnd();

                // Same cursor handling as the blur field, for the shadow offset Y.
                moveYEdit.setText(String.valueOf(frameActivity.frameSettings.getShadowOffsetY()));

                // Example: cursor at 2 after "15", value now 5, so the text length is 1 and the
                // cursor goes to 1.
                if (start > moveYEdit.getText().length()) start = moveYEdit.getText().length();
                if (end > moveYEdit.getText().length()) end = moveYEdit.getText().length();

                //back to cursor start/end position
                moveYEdit.setSelection(start, end);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_edittextblury", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini the rotate edittext
    private void initializeRotateEdit() {
        try {
            if (frameActivity.frameSettings != null) {
                //save cursor start/end position
                int start = rotateEdit.getSelectionStart();
                int end = rotateEdit.getSelectionEnd();

                // The angle is written as a decimal int, which Integer.parseInt in the rotate
                // watcher reads back to the same value.
                rotateEdit.setText(String.valueOf(frameActivity.frameSettings.getAngle()));

                if (start > rotateEdit.getText().length()) start = rotateEdit.getText().length();
                if (end > rotateEdit.getText().length()) end = rotateEdit.getText().length();

                //back to cursor start/end position
                rotateEdit.setSelection(start, end);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_edittextrotate", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    //ini the image layout visibility
    private void initializeImageLayout() {
        try {
            // The remove icon shows only while settings exist and the shadow type is not 0.
            if (frameActivity.frameSettings!= null && frameActivity.frameSettings.getShadowType() != 0) {
                removeImage.setVisibility(View.VISIBLE);
            }else {
                removeImage.setVisibility(View.GONE);
            }

            // Undo and done are shown together and only after a change; before any edit, both stay
            // hidden.
            if (settingsChanged) {
                undoImage.setVisibility(View.VISIBLE);
                shadowImageDone.setVisibility(View.VISIBLE);
            }else {
                undoImage.setVisibility(View.GONE);
                shadowImageDone.setVisibility(View.GONE);

            }
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "initialize_imagelayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a FrameActivity; this cast binds frameActivity before onCreateView,
            // and the init methods rely on it.
            frameActivity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "onAttach", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    //restore fragment with saved value
    @Override
    public FrameShadowFragment clone() {
        // Carries the session state but neither frameActivity nor the views, which the new
        // instance gets from onAttach and onCreateView. Because originalSettings is non-null, the
        // new instance keeps the same snapshot.
        return new FrameShadowFragment(settingsChanged, originalSettings, colorPickerSheet, rotateX10Selected, blurX10Selected, moveXX10Selected, moveYX10Selected);
    }

    public void executeBack() {
        try {
            // Back restores the snapshot, then leaves and redraws; with no snapshot, frameSettings
            // stays as edited.
            if (originalSettings != null) frameActivity.frameSettings = originalSettings.cloneFrame(frameActivity);

            frameActivity.showFragmentBottom();
            frameActivity.initializeFrame(3);
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "execute_back", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        try {
            // initializeVars needs the inflated views. initializeClick runs last, so the first
            // fill of the text fields in initializeLayout happens before any watcher is attached.
            View view = inflater.inflate(R.layout.frame_shadow, container, false);

            initializeVars(view);
            initializeLayout();
            initializeClick();

            return view;
        }catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameShadow", "onCreateView", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

        // Reached only when a step above threw; the fragment then has no view.
        return null;
    }
}

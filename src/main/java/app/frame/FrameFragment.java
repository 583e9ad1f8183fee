/*
 * Edits the border colour, border width and corner radius held in the host FrameActivity's
 * frameSettings, and keeps a snapshot from when the view was first built. onAttach stores the
 * host, and onCreateView binds the views, takes the snapshot if none is held, fills the controls
 * from the live settings and then wires the listeners. Each edit path (text boxes, more/less
 * buttons, colour sheet) writes the live settings, sets changed when the stored value moved and
 * calls initializeFrame(2). Undo and executeBack rebuild the live settings from the snapshot.
 * clone hands the snapshot, toggles, changed flag and sheet to a new instance.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Editor panel for the frame border: colour, thickness and edge corner radius. Edits go straight
 * into the activity's settings, while a private copy serves undo and back.
 */
public class FrameFragment extends Fragment {

    /**
     * Host set in onAttach; every other method reads and writes the live settings, colour picker
     * and frame through it.
     */
    private FrameActivity activity;
    private ImageView backImage, removeImage, undoImage, doneImage;
    private TextView titleText, colorText, thicknessX10Text, edgeX10Text;
    private CardView colorCard;
    private EditText thicknessEdit, edgeEdit;
    private Button thicknessMoreButton, thicknessLessButton, edgeMoreButton, edgeLessButton;
    /**
     * True once any edit has moved a stored value; it decides whether undo and done are shown, and
     * only undo resets it.
     */
    private boolean changed;
    /**
     * Snapshot of the host settings, taken once in bindViews when still null; undo and back
     * restore from it.
     */
    private FrameSettings frameSettings;
    private ColorPickerBottomSheet colorPickerSheet;
    /**
     * Mirror the x10 toggles so that a rebuilt view or a clone starts with the same step size.
     */
    private boolean thicknessSelected, edgeSelected;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; every field
     * starts empty or false, so the snapshot is taken later in bindViews.
     */
    public FrameFragment() {
        try {
            this.changed = false;
            this.frameSettings = null;
            this.colorPickerSheet = null;
            this.thicknessSelected = false;
            this.edgeSelected = false;

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "FrameFrame",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry the editing state into a new instance; the view fields and activity
     * are filled again by onAttach and onCreateView.
     */
    public FrameFragment(boolean changed, FrameSettings frameSettings, ColorPickerBottomSheet colorPickerSheet, boolean thicknessSelected, boolean edgeSelected) {
        try {
            this.changed = changed;
            this.frameSettings = frameSettings;
            this.colorPickerSheet = colorPickerSheet;
            this.thicknessSelected = thicknessSelected;
            this.edgeSelected = edgeSelected;

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "FrameFrame",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = layoutInflater.inflate(R.layout.frame_frame, viewGroup, false);
            // The order matters: initLayout reads the fields bound here, and setClickListeners
            // runs last so the first setText calls on the two boxes happen before any TextWatcher
            // exists and are not taken as user edits.
            this.bindViews(view);

            this.initLayout();

            this.setClickListeners();

            return view;

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "onCreateView",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }

        // Reached only when a step above threw, so the fragment then has no view.
        return null;
    }

    /**
     * Looks up every control; the snapshot is taken only while none is held, so a clone or a
     * rebuilt view keeps the first snapshot rather than one that already has edits in it.
     */
    private void bindViews(View view) {
        try {
            this.backImage = view.findViewById(R.id.image_back);
            this.removeImage = view.findViewById(R.id.image_remove);
            this.undoImage = view.findViewById(R.id.image_undo);
            this.doneImage = view.findViewById(R.id.image_done);
            this.titleText = view.findViewById(R.id.textView);
            this.colorCard = view.findViewById(R.id.cardview_color);
            this.colorText = view.findViewById(R.id.textview_color);
            this.thicknessEdit = view.findViewById(R.id.editText_thickness);
            this.thicknessMoreButton = view.findViewById(R.id.imageButton_thickness_more);
            this.thicknessLessButton = view.findViewById(R.id.imageButton_thickness_less);
            this.thicknessX10Text = view.findViewById(R.id.thicknessx10);
            this.edgeEdit = view.findViewById(R.id.editText_edge);
            this.edgeMoreButton = view.findViewById(R.id.imageButton_edge_more);
            this.edgeLessButton = view.findViewById(R.id.imageButton_edge_less);
            this.edgeX10Text = view.findViewById(R.id.edgex10);

            // Keep a copy of the starting settings for undo and back
            if(this.frameSettings == null && this.activity.frameSettings != null)
                this.frameSettings = this.activity.frameSettings.cloneFrame(this.activity);

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_var",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    private void initLayout() {
        try {
            // This panel has no remove action, so that control is hidden.
            this.removeImage.setVisibility(View.GONE);

            this.titleText.setText(this.getResources().getString(R.string.frame));

            // Restores undo/done visibility from changed, which matters when the view is rebuilt
            // after edits.
            this.updateImageLayout();

            this.updateColorLayout();

            this.updateThicknessEdit();

            this.updateEdgeEdit();

            // Puts back the x10 toggle states from the fields, as the views themselves start
            // unselected.
            this.thicknessX10Text.setSelected(this.thicknessSelected);

            this.edgeX10Text.setSelected(this.edgeSelected);

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_layout",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Undo and done are shown only while changed is true; undo sets it to false and this hides
     * both again.
     */
    private void updateImageLayout() {
        try {
            if(this.changed) {
                this.undoImage.setVisibility(View.VISIBLE);
                this.doneImage.setVisibility(View.VISIBLE);
            }else {
                this.undoImage.setVisibility(View.GONE);
                this.doneImage.setVisibility(View.GONE);
            }

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_imagelayout",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Rewrites the box from the stored width and keeps the cursor, clamped to the new text.
     * Example: cursor at 3 in "120" and a stored width of 12 gives text "12" and cursor 2. Nothing
     * happens while the host has no settings.
     */
    private void updateThicknessEdit() {
        try {
            if(this.activity.frameSettings != null) {
                // Read before setText, which replaces the text and so loses the old cursor.
                int selectionStart = this.thicknessEdit.getSelectionStart();
                int selectionEnd = this.thicknessEdit.getSelectionEnd();

                this.thicknessEdit.setText(String.valueOf(this.activity.frameSettings.getBorderWidth()));

                // setSelection needs positions inside the text, so both ends are cut to the new
                // length.
                if(selectionStart > this.thicknessEdit.getText().length())
                    selectionStart = this.thicknessEdit.getText().length();
                if(selectionEnd > this.thicknessEdit.getText().length())
                    selectionEnd = this.thicknessEdit.getText().length();

                this.thicknessEdit.setSelection(selectionStart, selectionEnd);
            }

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_edittextthickness",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Same steps as updateThicknessEdit but for the corner radius box and its stored value.
     */
    private void updateEdgeEdit() {
        try {
            if(this.activity.frameSettings != null) {
                int selectionStart = this.edgeEdit.getSelectionStart();
                int selectionEnd = this.edgeEdit.getSelectionEnd();

                this.edgeEdit.setText(String.valueOf(this.activity.frameSettings.getCornerRadius()));

                if(selectionStart > this.edgeEdit.getText().length())
                    selectionStart = this.edgeEdit.getText().length();
                if(selectionEnd > this.edgeEdit.getText().length())
                    selectionEnd = this.edgeEdit.getText().length();

                this.edgeEdit.setSelection(selectionStart, selectionEnd);
            }

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_edittextedge",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * The host colour picker draws the stored border colour into the card and its label; skipped
     * if either the picker or the settings are missing.
     */
    private void updateColorLayout() {
        try {
            if(this.activity.colorPicker != null && this.activity.frameSettings != null)
                this.activity.colorPicker.showColor(this.activity.frameSettings.getBorderColor(), this.colorCard, this.colorText);

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_colorlayout",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Wires every control; all write to the host settings and call initializeFrame(2) only when a
     * stored value really moved.
     */
    private void setClickListeners() {
        try {
            // When a sheet was carried over by clone, its save listener is registered again here
            // so a later save updates this instance rather than the old one.
            this.setColorPickerListener();

            this.backImage.setOnClickListener(view -> {
                try {
                    // Back throws away the edits, as executeBack restores the snapshot.
                    this.executeBack();

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Undo restores the snapshot but stays on this panel, unlike back.
            this.undoImage.setOnClickListener(view -> {
                try {
                    this.changed = false;

                    // With no snapshot, the live settings are left as they are and only the flag
                    // and controls are reset.
                    if(this.frameSettings != null)
                        this.activity.frameSettings = this.frameSettings.cloneFrame(this.activity);

                    this.updateImageLayout();

                    this.updateColorLayout();

                    // setText here fires the thickness watcher, but the box now holds the stored
                    // width, so the watcher sees no difference and changed stays false; the edge
                    // box behaves the same.
                    this.updateThicknessEdit();

                    this.updateEdgeEdit();

                    // The frame is redrawn once, after all controls show the restored values.
                    this.activity.initializeFrame(2);

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            this.doneImage.setOnClickListener(view -> {
                try {
                    // Done keeps the live edits and only switches to the bottom panel; the
                    // snapshot is not touched.
                    this.activity.showFragmentBottom();

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            this.colorCard.setOnClickListener(view -> {
                try {
                    this.openColorPicker();

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Parses every change in the thickness box and writes it to the settings as it is
            // typed.
            this.thicknessEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(activity.frameSettings != null) {
                            int oldThickness = activity.frameSettings.getBorderWidth();
                            // Starts equal to the old width so a failed parse leaves nothing to
                            // apply.
                            int thickness = activity.frameSettings.getBorderWidth();

                            try {
                                // An empty box, a lone "-" or a number outside the int range
                                // throws here, is swallowed, and leaves the width as it was.
                                thickness = Integer.parseInt(thicknessEdit.getText().toString());

                            }catch (Exception eint){}

                            if(oldThickness != thickness) {
                                activity.frameSettings.setBorderWidth(thickness);
                                // Compared with the stored value after the setter ran, so the flag
                                // is set only when the stored width moved, and once true it stays
                                // true.
                                changed = changed || oldThickness != activity.frameSettings.getBorderWidth();
                                updateImageLayout();
                                // The box is rewritten with whatever the setter stored; that
                                // setText runs this watcher again, which parses the same number as
                                // stored and stops. Example: width 5, user types 0, so "50" is
                                // parsed, 50 is stored, the box is rewritten "50" and the second
                                // pass ends.
                                updateThicknessEdit();

                                // Redraws only if the stored width differs from before, not merely
                                // from the typed text.
                                if(oldThickness != activity.frameSettings.getBorderWidth())
                                    activity.initializeFrame(2);
                            }
                        }

                    }catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameFrame", "onTextChanged",
                                e.getMessage(), 0, true,
                                activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The x10 toggle's state is passed as the step flag; the settings decide the new
            // width.
            this.thicknessMoreButton.setOnClickListener(view -> {
                try {
                    if(this.activity.frameSettings != null) {
                        int oldThickness = this.activity.frameSettings.getBorderWidth();

                        this.activity.frameSettings.increaseBorderWidth(this.thicknessX10Text.isSelected());

                        // If the call left the width as it was, nothing is marked, rewritten or
                        // redrawn.
                        if(oldThickness != this.activity.frameSettings.getBorderWidth()) {
                            this.changed = true;
                            this.updateImageLayout();
                            this.updateThicknessEdit();
                            this.activity.initializeFrame(2);
                        }
                    }

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            this.thicknessLessButton.setOnClickListener(view -> {
                try {
                    if(this.activity.frameSettings != null) {
                        int oldThickness = this.activity.frameSettings.getBorderWidth();

                        // Same flow as the more button, using the decrease call.
                        this.activity.frameSettings.decreaseBorderWidth(this.thicknessX10Text.isSelected());

                        if(oldThickness != this.activity.frameSettings.getBorderWidth()) {
                            this.changed = true;
                            this.updateImageLayout();
                            this.updateThicknessEdit();
                            this.activity.initializeFrame(2);
                        }
                    }

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Flips the toggle and copies it to the field so clone and initLayout keep it.
            this.thicknessX10Text.setOnClickListener(view -> {
                try {
                    this.thicknessX10Text.setSelected(!this.thicknessX10Text.isSelected());
                    this.thicknessSelected = this.thicknessX10Text.isSelected();

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Mirrors the thickness watcher for the corner radius; rewriting the box re-enters
            // this watcher, which then finds the parsed and stored values equal and stops.
            this.edgeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(activity.frameSettings != null) {
                            int oldEdge = activity.frameSettings.getCornerRadius();
                            int edge = activity.frameSettings.getCornerRadius();

                            // An unparsable or empty edge entry keeps the current corner radius,
                            // so clearing the box changes nothing.
                            try {
                                edge = Integer.parseInt(edgeEdit.getText().toString());

                            }catch (Exception eint){}

                            if(oldEdge != edge) {
                                activity.frameSettings.setCornerRadius(edge);
                                // As with thickness, the flag follows the stored radius after the
                                // setter, not the typed number.
                                changed = changed || oldEdge != activity.frameSettings.getCornerRadius();
                                updateImageLayout();
                                updateEdgeEdit();

                                // Rebuild only when the stored corner radius really changed after
                                // the setter ran.
                                if(oldEdge != activity.frameSettings.getCornerRadius())
                                    activity.initializeFrame(2);
                            }
                        }

                    }catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameFrame", "onTextChanged",
                                e.getMessage(), 0, true,
                                activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            this.edgeMoreButton.setOnClickListener(view -> {
                try {
                    if(this.activity.frameSettings != null) {
                        int oldEdge = this.activity.frameSettings.getCornerRadius();

                        // The x10 toggle is passed through to set the step size. Only an actual
                        // change in corner radius marks the fragment as changed.
                        this.activity.frameSettings.increaseCornerRadius(this.edgeX10Text.isSelected());

                        if(oldEdge != this.activity.frameSettings.getCornerRadius()) {
                            this.changed = true;
                            this.updateImageLayout();
                            this.updateEdgeEdit();
                            this.activity.initializeFrame(2);
                        }
                    }

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Passes the edge x10 toggle as the step flag, as the more button does.
            this.edgeLessButton.setOnClickListener(view -> {
                try {
                    if(this.activity.frameSettings != null) {
                        int oldEdge = this.activity.frameSettings.getCornerRadius();

                        // A decrease that leaves the corner radius unchanged is ignored.
                        this.activity.frameSettings.decreaseCornerRadius(this.edgeX10Text.isSelected());

                        if(oldEdge != this.activity.frameSettings.getCornerRadius()) {
                            this.changed = true;
                            this.updateImageLayout();
                            this.updateEdgeEdit();
                            this.activity.initializeFrame(2);
                        }
                    }

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

            // Same toggle handling as thickness x10, kept in edgeSelected.
            this.edgeX10Text.setOnClickListener(view -> {
                try {
                    this.edgeX10Text.setSelected(!this.edgeX10Text.isSelected());
                    this.edgeSelected = this.edgeX10Text.isSelected();

                }catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameFrame", "onClick",
                            e.getMessage(), 2, true,
                            this.activity.lifecycleState);
                }
            });

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "initialize_click",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Prepares the host's shared colour picker for a solid colour (reset, no alpha, no gradient,
     * mode 0) with both the starting and current colour set to the stored border colour, then
     * opens a fresh bottom sheet for it.
     */
    private void openColorPicker() {
        try {
            if(this.activity.colorPicker != null && this.activity.frameSettings != null) {
                this.activity.colorPicker.reset();
                this.activity.colorPicker.setAlphaEnabled(false);
                this.activity.colorPicker.setGradientEnabled(false);
                this.activity.colorPicker.setMode(0);

                // The initial colour and the working colour both start at the current border
                // colour.
                this.activity.colorPicker.setInitialColor(this.activity.frameSettings.getBorderColor());

                this.activity.colorPicker.setColor(this.activity.frameSettings.getBorderColor());

                // A previously created sheet has dismiss called on it before being replaced, so at
                // most one sheet is held by this fragment.
                if (this.colorPickerSheet != null)
                    this.colorPickerSheet.dismiss();

                // A new sheet is created on every open, so the listener below has to be attached
                // to it again.
                this.colorPickerSheet = new ColorPickerBottomSheet();

                // The listener must be attached to the new sheet before show is called, or a save
                // could arrive with no listener set.
                this.setColorPickerListener();

                // Shown through the host's support fragment manager under a fixed tag.
                this.colorPickerSheet.show(this.activity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "open_colorpicker",
                    e.getMessage(), 2, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Does nothing until a sheet exists; openColorPicker calls it after each new sheet is made.
     */
    private void setColorPickerListener() {
        try {
            if(this.colorPickerSheet != null) {
                this.colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if(this.activity.colorPicker != null) {
                            // Only a pick the picker reports as saved is applied; any other close
                            // leaves the border colour alone.
                            if(this.activity.colorPicker.isSaved()) {
                                if(this.activity.frameSettings != null) {
                                    int color = this.activity.colorPicker.getColor();

                                    // Picking the colour already stored marks nothing and skips
                                    // the redraw.
                                    if(color != this.activity.frameSettings.getBorderColor()) {
                                        this.changed = true;
                                        this.activity.frameSettings.setBorderColor(color);
                                        this.updateImageLayout();
                                        this.updateColorLayout();
                                        this.activity.initializeFrame(2);
                                    }
                                }
                            }

                            // The shared picker is reset after every save callback, saved or not,
                            // so the next user of it starts clean.
                            this.activity.colorPicker.reset();
                        }

                    }catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "FrameFrame", "onSave",
                                e.getMessage(), 2, true,
                                this.activity.lifecycleState);
                    }
                });
            }

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "set_onsavelistenercolorpickerbottomsheet",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * Builds a new instance from the same snapshot reference, sheet, changed flag and toggle
     * states; the views and activity are not carried over and are set again when the clone is
     * attached and its view built.
     */
    @Override
    public FrameFragment clone() {
        return new FrameFragment(this.changed, this.frameSettings, this.colorPickerSheet, this.thicknessSelected, this.edgeSelected);
    }

    /**
     * Restores the snapshot into the host, switches to the bottom panel and redraws; it does this
     * even when nothing was edited. Being public, the host can also call it.
     */
    public void executeBack() {
        try {
            if(this.frameSettings != null)
                this.activity.frameSettings = this.frameSettings.cloneFrame(this.activity);

            this.activity.showFragmentBottom();

            this.activity.initializeFrame(2);

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "execute_back",
                    e.getMessage(), 2, true,
                    this.activity.lifecycleState);
        }
    }

    /**
     * The host must be a FrameActivity; the cast result is what every other method uses as
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        try {
            this.activity = (FrameActivity) context;

        }catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameFrame", "onAttach",
                    e.getMessage(), 0, true,
                    this.activity.lifecycleState);
        }

        // Called after the cast, so the host is already stored by the time the base class runs its
        // attach steps.
        super.onAttach(context);
    }
}

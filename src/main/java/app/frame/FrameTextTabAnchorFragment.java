/*
 * Nine-button anchor grid for the text layer, bound to the host activity's frameSettings.
 * onCreateView inflates the grid, finds the buttons, marks the stored anchor as selected and then
 * wires the clicks, in that order, because the later steps use the button fields that the first
 * step fills. A tap on any position other than the current one records an undo point, writes the
 * new anchor into the text layer, refreshes the grid's selection and then calls the host's
 * initializeFrame. The host's frameSettings is shared state that this fragment reads and changes
 * directly.
 */
package app.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Anchor picker for text layer: a 3x3 grid of buttons. It reads the current anchor from the
 * host's frame settings and writes the chosen one back.
 */
public class FrameTextTabAnchorFragment extends Fragment {

    /**
     * Host activity, taken from the context in onAttach; its frameSettings holds the anchor this
     * grid shows and edits.
     */
    private FrameActivity frameActivity;

    /**
     * Grid buttons named by row, then by column. initViews fills them and they stay null until it
     * runs, so initLayout and initClickListeners must come after it.
     */
    private Button topLeftButton;
    private Button topCenterButton;
    private Button topRightButton;
    private Button centerLeftButton;
    private Button centerCenterButton;
    private Button centerRightButton;
    private Button bottomLeftButton;
    private Button bottomCenterButton;
    private Button bottomRightButton;

    @Override
    public void onAttach (@NonNull Context context) {

        try {
            // Cast before super.onAttach; a context that is not a FrameActivity throws
            // ClassCastException here, which is caught and logged instead of reaching the fragment
            // manager.
            this.frameActivity = (FrameActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onAttach", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.layout_anchor, container, false);

            // Order matters here: initViews fills the button fields that initLayout and
            // initClickListeners both dereference.
            this.initViews(view);

            // Runs before any listener exists, so the grid opens with the stored anchor already
            // selected.
            this.initLayout();

            this.initClickListeners();

            return view;
        }
        catch (Exception e) {
            // A failure anywhere in this block returns null, which leaves the fragment with no
            // view.
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onCreateView", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
            return null;
        }

    }

    private void initViews(View view) {

        try {
            // findViewById returns null for an id that layout_anchor lacks. A null field then
            // makes the later setSelected or setOnClickListener calls throw, and their own catch
            // blocks log it.
            this.topLeftButton = view.findViewById(R.id.imageButton_top_left);
            this.topCenterButton = view.findViewById(R.id.imageButton_top_center);
            this.topRightButton = view.findViewById(R.id.imageButton_top_right);
            this.centerLeftButton = view.findViewById(R.id.imageButton_center_left);
            this.centerCenterButton = view.findViewById(R.id.imageButton_center_center);
            this.centerRightButton = view.findViewById(R.id.imageButton_center_right);
            this.bottomLeftButton = view.findViewById(R.id.imageButton_bottom_left);
            this.bottomCenterButton = view.findViewById(R.id.imageButton_bottom_center);
            this.bottomRightButton = view.findViewById(R.id.imageButton_bottom_right);
        }
        catch (Exception e) {
            // The tag strings in these catch blocks differ from the Java method names
            // ("initialize_var" here), so log searches must use the strings and not the method
            // names.
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "initialize_var", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

    }

    private void initLayout() {

        try {
            // Delegates to the same routine the click handlers call after each change, so creation
            // and taps use one mapping from anchor to button.
            this.updateButtonSelection();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

    }

    /**
     * Every case writes all nine buttons, so exactly one stays selected. An anchor outside 0 to 8
     * matches no case and leaves the buttons as they were. Null settings or a null text layer also
     * leave them untouched. Called both at creation and after each click.
     */
    private void updateButtonSelection() {

        try {
            // Both checks are needed because the switch below dereferences getTextLayer() to read
            // the anchor.
            if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null)) {
                // anchor 0 is the center; 1 to 8 are the other positions, row by row
                switch (this.frameActivity.frameSettings.getTextLayer().getAnchor()) {
                    case 0:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(true);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 1:
                        this.topLeftButton.setSelected(true);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 2:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(true);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 3:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(true);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    // Worked example: a stored anchor of 4 lands in this case, which selects
                    // centerLeft, the first button of the middle row, and clears the other eight.
                    case 4:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(true);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 5:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(true);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 6:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(true);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 7:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(true);
                        this.bottomRightButton.setSelected(false);
                        break;
                    case 8:
                        this.topLeftButton.setSelected(false);
                        this.topCenterButton.setSelected(false);
                        this.topRightButton.setSelected(false);
                        this.centerLeftButton.setSelected(false);
                        this.centerCenterButton.setSelected(false);
                        this.centerRightButton.setSelected(false);
                        this.bottomLeftButton.setSelected(false);
                        this.bottomCenterButton.setSelected(false);
                        this.bottomRightButton.setSelected(true);
                        break;
                }
            }
        }
        catch (Exception e) {
            // Any failure while setting the selection, such as a null button field, is logged here
            // and not rethrown, so a click handler that calls this still goes on to
            // initializeFrame.
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

    }

    /**
     * Registers nine handlers that share one shape and differ only in the anchor they compare and
     * write. An exception here stops registration at that button, so the buttons after it get no
     * handler.
     */
    private void initClickListeners() {

        try {
            this.topLeftButton.setOnClickListener(v -> {

                try {
                    // The whole sequence is skipped when the tapped anchor is already current, so
                    // re-tapping a selected button adds no undo point and causes no rebuild.
                    // Example: with anchor 1 stored, tapping topLeft makes 1 != 1 false and
                    // nothing happens.
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 1)) {
                        // Called before setAnchor, so whatever the host records for undo is taken
                        // while the old anchor is still in place.
                        this.frameActivity.initializeTextUndo();

                        // The second argument is true in all nine handlers.
                        this.frameActivity.frameSettings.getTextLayer().setAnchor(1,true);

                        // Refreshes the grid from the value read back from the layer rather than
                        // selecting the tapped button directly.
                        this.updateButtonSelection();

                        // The host call comes last, after the layer holds the new anchor; all nine
                        // handlers pass 4.
                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    // Click failures use code 2, unlike the 0 used during setup, and are swallowed
                    // so the grid stays usable.
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            // Each handler from here on repeats the topLeft steps with its own anchor: topCenter
            // 2, topRight 3, centerLeft 4, center 0, centerRight 5, bottomLeft 6, bottomCenter 7,
            // bottomRight 8. The guard value and the setAnchor value must match, or every tap
            // would pass the guard and write again.
            this.topCenterButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 2)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(2,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.topRightButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 3)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(3,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.centerLeftButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 4)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(4,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.centerCenterButton.setOnClickListener(v -> {

                try {
                    // The center button writes 0, not 5; 5 belongs to centerRight below, so
                    // copying a neighbouring handler's number would select the wrong cell.
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 0)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(0,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.centerRightButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 5)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(5,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.bottomLeftButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 6)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(6,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.bottomCenterButton.setOnClickListener(v -> {

                try {
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 7)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(7,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            this.bottomRightButton.setOnClickListener(v -> {

                try {
                    // Worked example: with anchor 3 stored, a tap on bottomRight passes the guard
                    // because 3 != 8. The anchor becomes 8, and updateButtonSelection takes case
                    // 8, leaving only bottomRight selected.
                    if ((this.frameActivity.frameSettings != null) && (this.frameActivity.frameSettings.getTextLayer() != null) && (this.frameActivity.frameSettings.getTextLayer().getAnchor() != 8)) {
                        this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setAnchor(8,true);

                        this.updateButtonSelection();

                        this.frameActivity.initializeFrame(4);
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });
        }
        catch (Exception e) {
            // Reached only when wiring itself fails, for example on a null button. Errors inside a
            // handler are caught within its lambda at tap time and never arrive here.
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabAnchor", "initialize_click", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

    }

}

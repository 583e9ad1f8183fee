/*
 * Shows and edits the text layer's color settings for a FrameActivity host, reading and writing
 * the text layer held in the host's frame settings. After attach binds the host, view creation
 * looks up the views, paints the swatches and the inverted switch from the text layer, then wires
 * the listeners. Tapping either color row loads the host's shared color picker helper from the
 * text layer and shows a new bottom sheet, whose save callback copies changed values back. Edits
 * that change the layer call the host's initializeTextUndo first and initializeFrame with argument
 * 4 afterwards, and each method catches its exceptions and logs them through ErrorLogger.
 */
package app.frame;

import app.core.ErrorLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

import app.colorpicker.ColorPickerBottomSheet;

/**
 * Settings tab for the text layer colors: a start and end color shown as swatches, and an
 * inverted switch made of two image buttons. It needs a FrameActivity host, which is bound on
 * attach.
 */
public class TextColorFragment extends Fragment {

    /**
     * Host activity, null until onAttach runs; most methods reach the settings, the text layer and
     * the shared picker helper through it.
     */
    private FrameActivity frameActivity;

    /**
     * Sheet that receives this fragment's save listener; it may come from the constructor and is
     * replaced by a new sheet each time openColorPicker runs.
     */
    private ColorPickerBottomSheet colorPickerSheet;

    private RelativeLayout colorStartLayout;

    private CardView colorStartCard;

    private TextView colorStartText;

    /**
     * Only the end row layout is passed to the helper's initializeColorLayout; the start row
     * layout is used just for its click listener.
     */
    private RelativeLayout colorEndLayout;

    private CardView colorEndCard;

    private TextView colorEndText;

    /**
     * The two inverted buttons act as one switch; initializeImageButtonColorLayout sets which of
     * them is selected.
     */
    private ImageButton invertedNoButton;

    private ImageButton invertedYesButton;


    /**
     * Leaves the sheet null, so no save listener exists until openColorPicker creates a sheet.
     */
    public TextColorFragment() {

        try {

            this.colorPickerSheet = null;

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "FrameTextTabColor", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    /**
     * Keeps the given sheet so initializeClickListeners can register the save listener on it when
     * the view is built; a null argument behaves like the no-argument constructor.
     */
    public TextColorFragment(ColorPickerBottomSheet colorPickerSheet) {

        try {

            this.colorPickerSheet = colorPickerSheet;

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "FrameTextTabColor", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    @Override
    public TextColorFragment clone() {

        // The copy shares this fragment's sheet reference only; host and view fields are not
        // carried over and are set again when the copy attaches and builds its view.
        return new TextColorFragment(this.colorPickerSheet);

    }

    // Called when the fragment is attached to its activity.
    @Override
    public void onAttach(Context context) {

        try {

            // The host must be a FrameActivity, because the layout, listener and picker code all
            // read its settings and picker helper.
            this.frameActivity = (FrameActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onAttach", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

        super.onAttach(context);

    }

    // Creates the fragment's view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // Inflated without attaching to the container, since the fragment framework adds the
            // returned view itself.
            View view = inflater.inflate(R.layout.image_editor_text_color, container, false);

            // Must run first, because initializeLayout and the click listeners use the view fields
            // it sets.
            this.initializeVariables(view);

            this.initializeLayout();

            this.initializeClickListeners();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onCreateView", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

        // Reached only after an exception, and the fragment then has no view.
        return null;

    }

    private void initializeVariables(View view) {

        try {

            // A missing id gives a null field, and later calls on that field throw inside the
            // callers' try blocks.
            this.colorStartLayout = view.findViewById(R.id.relativelayout_colorstart);

            this.colorStartCard = view.findViewById(R.id.cardview_colorstart);

            this.colorStartText = view.findViewById(R.id.textview_colorstart);

            this.colorEndLayout = view.findViewById(R.id.relativelayout_colorend);

            this.colorEndCard = view.findViewById(R.id.cardview_colorend);

            this.colorEndText = view.findViewById(R.id.textview_colorend);

            this.invertedNoButton = view.findViewById(R.id.button_inverted_no);

            this.invertedYesButton = view.findViewById(R.id.button_inverted_yes);

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "initialize_var", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    private void initializeLayout() {

        try {

            // Swatches first, then the inverted switch; neither step depends on the other.
            this.initializeColorLayout();

            this.initializeImageButtonColorLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "initialize_layout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    /**
     * Also called after a save is applied, so the swatches follow the layer's new values.
     */
    private void initializeColorLayout() {

        try {

            // If the helper, settings or text layer is missing, the swatches keep their inflated
            // appearance.
            if (this.frameActivity.colorPicker != null && this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null)
                this.frameActivity.colorPicker.initializeColorLayout(this.frameActivity.frameSettings.getTextLayer().getGradient(), this.frameActivity.frameSettings.getTextLayer().getColorStart(), this.frameActivity.frameSettings.getTextLayer().getColorEnd(), this.colorStartCard, this.colorStartText, this.colorEndLayout, this.colorEndCard, this.colorEndText);

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    /**
     * Each inverted button calls this again after writing the flag, so the selection follows the
     * stored value.
     */
    private void initializeImageButtonColorLayout() {

        try {

            // Exactly one of the two buttons is selected at any time. A missing settings object or
            // text layer shows the "no" button as selected.
            if (this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null && this.frameActivity.frameSettings.getTextLayer().isInverted()) {

                this.invertedNoButton.setSelected(false);

                this.invertedYesButton.setSelected(true);

            } else {

                this.invertedNoButton.setSelected(true);

                this.invertedYesButton.setSelected(false);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    private void initializeClickListeners() {

        try {

            // Covers a sheet given to the constructor; with no sheet yet this does nothing and
            // openColorPicker registers the listener later.
            this.setOnSaveListenerColorPicker();

            // Both rows open the same picker, which edits the gradient and both colors together.
            this.colorStartLayout.setOnClickListener(view -> {

                try {

                    this.openColorPicker();

                } catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }

            });

            this.colorEndLayout.setOnClickListener(view -> {

                try {

                    this.openColorPicker();

                } catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }

            });

            this.invertedNoButton.setOnClickListener(view -> {

                try {

                    // Without settings or a text layer the tap does nothing, and the buttons keep
                    // their last selection.
                    if (this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null) {

                        // The local named gradient holds the inverted flag as it was before the
                        // tap.
                        boolean gradient = this.frameActivity.frameSettings.getTextLayer().isInverted();

                        // The undo snapshot is taken before the write and only when the tap
                        // changes the flag. With inverted true, a tap calls initializeTextUndo,
                        // stores false, reselects the buttons and redraws; a second tap finds
                        // false and skips both undo and redraw.
                        if (gradient) this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setInverted(false);

                        this.initializeImageButtonColorLayout();

                        // The redraw happens only when the stored flag changed, so tapping the
                        // already selected button costs nothing.
                        if (gradient != this.frameActivity.frameSettings.getTextLayer().isInverted()) {

                            this.frameActivity.initializeFrame(4);

                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }

            });

            this.invertedYesButton.setOnClickListener(view -> {

                try {

                    // Mirrors the no button: undo and redraw happen only when the stored flag was
                    // false before the tap.
                    if (this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null) {

                        boolean gradient = this.frameActivity.frameSettings.getTextLayer().isInverted();

                        if (!gradient) this.frameActivity.initializeTextUndo();

                        this.frameActivity.frameSettings.getTextLayer().setInverted(true);

                        this.initializeImageButtonColorLayout();

                        if (gradient != this.frameActivity.frameSettings.getTextLayer().isInverted()) {

                            this.frameActivity.initializeFrame(4);

                        }

                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "initialize_click", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

    private void openColorPicker() {

        try {

            // The picker opens only when the current text layer can seed it.
            if (this.frameActivity.colorPicker != null && this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null) {

                // The shared helper is cleared and then loaded with the text layer's values, so
                // the picker opens on the current gradient and colors.
                this.frameActivity.colorPicker.reset();

                // Both are turned on after the reset; the save callback applies values only while
                // isGradientLayout reports true.
                this.frameActivity.colorPicker.setAlphaSlider(true);

                this.frameActivity.colorPicker.setGradientLayout(true);

                this.frameActivity.colorPicker.setGradient(this.frameActivity.frameSettings.getTextLayer().getGradient());

                this.frameActivity.colorPicker.setColorStart(this.frameActivity.frameSettings.getTextLayer().getColorStart());

                this.frameActivity.colorPicker.setColorEnd(this.frameActivity.frameSettings.getTextLayer().getColorEnd());

                // The previous sheet gets dismiss before its reference is replaced.
                if (this.colorPickerSheet != null) this.colorPickerSheet.dismiss();

                // Each open creates a new sheet instead of reusing the old one.
                this.colorPickerSheet = new ColorPickerBottomSheet();

                // The listener is registered on the new sheet before show is called, so a save on
                // this sheet is never missed.
                this.setOnSaveListenerColorPicker();

                this.colorPickerSheet.show(this.frameActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "open_colorpicker", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }

    }

    // Applies the colors chosen in the picker to the text layer when they changed.
    private void setOnSaveListenerColorPicker() {

        try {

            // With no sheet there is nothing to register on.
            if (this.colorPickerSheet != null) {

                this.colorPickerSheet.setOnSaveListener(() -> {

                    try {

                        if (this.frameActivity.colorPicker != null) {

                            // Values are applied only when the helper still reports the gradient
                            // layout and the text layer exists; otherwise the save changes nothing
                            // on the layer.
                            if (this.frameActivity.colorPicker.isGradientLayout() && this.frameActivity.frameSettings != null && this.frameActivity.frameSettings.getTextLayer() != null) {

                                int gradient = this.frameActivity.colorPicker.getGradient();

                                int colorstart = this.frameActivity.colorPicker.getColorStart();

                                int colorend = this.frameActivity.colorPicker.getColorEnd();

                                // Any one differing value causes all three to be written. If only
                                // the start color changed, the condition holds, the undo snapshot
                                // is taken, gradient and end are rewritten with their same values,
                                // the swatches are repainted and the frame is redrawn; if all
                                // three match, only the reset below runs.
                                if (this.frameActivity.frameSettings.getTextLayer().getGradient() != gradient || this.frameActivity.frameSettings.getTextLayer().getColorStart() != colorstart || this.frameActivity.frameSettings.getTextLayer().getColorEnd() != colorend) {

                                    // Taken before the setters run, so the snapshot holds the old
                                    // gradient and colors.
                                    this.frameActivity.initializeTextUndo();

                                    this.frameActivity.frameSettings.getTextLayer().setGradient(gradient);

                                    this.frameActivity.frameSettings.getTextLayer().setColorStart(colorstart);

                                    this.frameActivity.frameSettings.getTextLayer().setColorEnd(colorend);

                                    this.initializeColorLayout();

                                    this.frameActivity.initializeFrame(4);

                                }

                            }

                            // Runs after each save while the helper exists, whether or not values
                            // were applied, leaving the shared helper reset.
                            this.frameActivity.colorPicker.reset();

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "onSave", e.getMessage(), 2, true, frameActivity.lifecycleState);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameTextTabColor", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

    }

}

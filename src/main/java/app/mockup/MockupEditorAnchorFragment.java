/*
 * Shows a three-by-three grid of buttons for choosing where the text layer of the host activity's
 * mockup editor is anchored, and keeps the grid's selected state matching that layer. onAttach
 * stores the host activity. onCreateView then inflates the layout, looks up the nine buttons,
 * highlights the current anchor and installs the click handlers, in that order. Each click
 * compares the layer's anchor with its button's value, and only on a change prepares undo, stores
 * the new anchor, refreshes the grid and redraws the mockup. Every read goes through the
 * activity's mockupEditor, and nothing happens when that editor or its text layer is null.
 */
package app.mockup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

import app.core.ErrorLogger;

/**
 * Keeps no anchor value of its own: the text layer is the only source, read again on every click
 * and refresh, so the grid cannot drift from the layer through this class.
 */
public class MockupEditorAnchorFragment extends Fragment {

    /**
     * Host activity, set in onAttach. Every handler reaches the editor, undo and redraw through
     * it, so it has to be set before onCreateView wires the buttons.
     */
    private MockupEditorActivity activity;

    /**
     * The nine grid buttons are filled by initializeViews and stay null until onCreateView has
     * run. Both initializeClick and updateAnchorButtons dereference all nine.
     */
    private Button anchorTopLeftButton;
    private Button anchorTopCenterButton;
    private Button anchorTopRightButton;
    private Button anchorCenterLeftButton;
    private Button anchorCenterButton;
    private Button anchorCenterRightButton;
    private Button anchorBottomLeftButton;
    private Button anchorBottomCenterButton;
    private Button anchorBottomRightButton;

    //initialization all interface clicks
    private void initializeClick() {
        // Wires one listener per button. All nine follow the same steps and differ only in the
        // anchor value: top-left 1, top-center 2, top-right 3, center-left 4, center 0,
        // center-right 5, bottom-left 6, bottom-center 7, bottom-right 8. These values must match
        // the cases in updateAnchorButtons, or a click would highlight a different button from the
        // one pressed.
        try
        {
            // The lambda reads this.activity when the button is pressed, not when it is wired, so
            // it acts on whatever mockupEditor the activity holds at click time.
            this.anchorTopLeftButton.setOnClickListener(v ->
            {
                try
                {
                    // With no editor, or no text layer, the click does nothing and records no
                    // undo.
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            // Pressing the anchor that is already set is a no-op, so repeated taps
                            // add no undo entries and cause no redraws.
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 1)
                            {
                                // initializeTextUndo runs before setAnchor, so anything it
                                // captures reflects the layer before the change. Swapping these
                                // two lines would capture the new anchor instead.
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(1, true);
                                // The grid is refreshed from the layer rather than by selecting
                                // this button directly, so the highlight shows the value setAnchor
                                // actually stored.
                                this.updateAnchorButtons();
                                // The redraw comes last, after both the layer and the buttons are
                                // up to date.
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps as top-left, using anchor value 2.
            this.anchorTopCenterButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 2)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(2, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps, using value 3. updateAnchorButtons selects only this button for 3.
            this.anchorTopRightButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 3)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(3, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps, using value 4, the left cell of the middle row.
            this.anchorCenterLeftButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 4)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(4, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // The center cell uses value 0 rather than its position in grid order. Case 0 in
            // updateAnchorButtons is the one that selects this button.
            this.anchorCenterButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 0)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(0, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps, using value 5. Because 0 is taken by the center cell, the numbering
            // skips from 4 on the left straight to 5 on the right.
            this.anchorCenterRightButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 5)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(5, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps, using value 6, the first cell of the bottom row.
            this.anchorBottomLeftButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 6)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(6, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Same steps, using value 7.
            this.anchorBottomCenterButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 7)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(7, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            // Last of the nine, using value 8, which matches the final case of
            // updateAnchorButtons.
            this.anchorBottomRightButton.setOnClickListener(v ->
            {
                try
                {
                    if(this.activity.mockupEditor != null)
                    {
                        if(this.activity.mockupEditor.getTextLayer() != null)
                        {
                            if(this.activity.mockupEditor.getTextLayer().getAnchor() != 8)
                            {
                                this.activity.initializeTextUndo();
                                this.activity.mockupEditor.getTextLayer().setAnchor(8, true);
                                this.updateAnchorButtons();
                                this.activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "initialize_click", e.getMessage(),0, true, this.activity.activityState);}
    }

    //update text anchor buttons style
    private void updateAnchorButtons() {
        // Selects exactly one button according to the layer's current anchor and clears the other
        // eight, so the grid never shows two highlights. An anchor outside 0 to 8 matches no case
        // and leaves the previous selection untouched. Example: anchor 4 leaves only
        // anchorCenterLeftButton selected. It is called both from initializeLayout and after every
        // successful click.
        try
        {
            if(this.activity.mockupEditor != null)
            {
                if(this.activity.mockupEditor.getTextLayer() != null)
                {
                    // Each case sets all nine buttons rather than only the changed one, so the
                    // result does not depend on which button was selected before.
                    switch(this.activity.mockupEditor.getTextLayer().getAnchor())
                    {
                        // Case 0 highlights the center button. Cases 1 to 8 run across the grid
                        // from top-left to bottom-right, skipping the center cell.
                        case 0:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(true);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 1:
                            this.anchorTopLeftButton.setSelected(true);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 2:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(true);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 3:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(true);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 4:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(true);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 5:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(true);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 6:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(true);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 7:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(true);
                            this.anchorBottomRightButton.setSelected(false);
                            break;
                        case 8:
                            this.anchorTopLeftButton.setSelected(false);
                            this.anchorTopCenterButton.setSelected(false);
                            this.anchorTopRightButton.setSelected(false);
                            this.anchorCenterLeftButton.setSelected(false);
                            this.anchorCenterButton.setSelected(false);
                            this.anchorCenterRightButton.setSelected(false);
                            this.anchorBottomLeftButton.setSelected(false);
                            this.anchorBottomCenterButton.setSelected(false);
                            this.anchorBottomRightButton.setSelected(true);
                            break;
                    }
                }
            }
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(),0, true, this.activity.activityState);}
    }

    //initialization general layout
    private void initializeLayout() {
        // Only brings the grid in line with the layer. Listeners are attached afterwards, in
        // initializeClick.
        try
        {
            this.updateAnchorButtons();
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "initialize_layout", e.getMessage(),0, true, this.activity.activityState);}
    }

    //initialize all interface views
    private void initializeViews(View v) {
        // Binds the nine fields to views in the inflated layout. It must run before anything else
        // touches the buttons.
        try
        {
            // Each lookup needs the id to exist in the inflated layout. findViewById returns null
            // for a missing id, and the later setSelected or setOnClickListener call then throws
            // inside the callers' try blocks.
            this.anchorTopLeftButton = v.findViewById(R.id.imageButton_top_left);
            this.anchorTopCenterButton = v.findViewById(R.id.imageButton_top_center);
            this.anchorTopRightButton = v.findViewById(R.id.imageButton_top_right);
            this.anchorCenterLeftButton = v.findViewById(R.id.imageButton_center_left);
            this.anchorCenterButton = v.findViewById(R.id.imageButton_center_center);
            this.anchorCenterRightButton = v.findViewById(R.id.imageButton_center_right);
            this.anchorBottomLeftButton = v.findViewById(R.id.imageButton_bottom_left);
            this.anchorBottomCenterButton = v.findViewById(R.id.imageButton_bottom_center);
            this.anchorBottomRightButton = v.findViewById(R.id.imageButton_bottom_right);
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "initialize_var", e.getMessage(),0, true, this.activity.activityState);}
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try
        {
            // The cast requires the host to be a MockupEditorActivity, because every handler reads
            // its mockupEditor field and calls its undo and redraw methods. It is stored before
            // onCreateView, which the framework calls after attach.
            this.activity = (MockupEditorActivity)context;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onAttach", e.getMessage(),0, true, this.activity.activityState);}
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            // Passing false means the view is not attached to container here, because the fragment
            // manager adds the returned view itself.
            View v = inflater.inflate(R.layout.layout_anchor, container, false);
            // The order matters: views are bound first because initializeLayout and
            // initializeClick both use the button fields, and the highlight is set before
            // listeners exist.
            this.initializeViews(v);
            this.initializeLayout();
            this.initializeClick();
            return v;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabAnchor", "onCreateView", e.getMessage(),0, true, this.activity.activityState);}
        // Reached only when inflation or setup threw, and the fragment then has no view.
        return null;
    }
}

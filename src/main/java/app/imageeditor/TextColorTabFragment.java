/*
 * Edits the color and inversion of the text item held by ImageEditorTextFragment2, fetched from
 * the activity in onAttach. Opening the picker loads the item's gradient and both colors into the
 * shared ColorPicker and shows a fresh bottom sheet. Its save callback copies the values back into
 * textItem, redraws the swatches, calls applyText(true) only when something changed, then resets
 * the picker. The inversion buttons set the flag directly and likewise call applyText(true) only
 * on a real change.
 */
package app.imageeditor;

import app.core.ColorPicker;
import app.core.ErrorLogger;
import app.colorpicker.ColorPickerBottomSheet;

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
import com.garmera.creative.image_editor.ImageEditorActivity;

/**
 * Tab for text color. It has start and end swatches that open a color picker sheet, and a no/yes
 * pair that sets the text item's inverted flag. Picked values pass through
 * activity.colorPicker, a ColorPicker the sheet and this tab both read and write.
 */
public class TextColorTabFragment extends Fragment{

    //Instance variables
    private ImageEditorActivity activity;
    private ImageEditorTextFragment2 editorState;
    private RelativeLayout colorStartLayout;
    private CardView colorStartCard;
    private TextView colorStartText;
    private RelativeLayout colorEndLayout;
    private CardView colorEndCard;
    private TextView colorEndText;
    /**
     * The sheet last shown, or null; it is replaced on each open, and its save listener is the one
     * set by this tab.
     */
    private ColorPickerBottomSheet colorPicker;
    private ImageButton invertedNoButton;
    private ImageButton invertedYesButton;
    //End instance variables

    public TextColorTabFragment()
    {
        try
        {
            this.colorPicker = null;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "ImageEditorTextTabColor", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A sheet given here gets this tab's save listener when the view is created, so a sheet
     * already showing can report back to the new tab.
     */
    public TextColorTabFragment(ColorPickerBottomSheet colorPicker)
    {
        try
        {
            this.colorPicker = colorPicker;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "ImageEditorTextTabColor", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public TextColorTabFragment clone()
    {
        // The copy refers to the same sheet instance, so both tabs may set listeners on it.
        return new TextColorTabFragment(this.colorPicker);
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            this.activity = (ImageEditorActivity) context;

            // Host must be an ImageEditorActivity; the text fragment it returns holds the textItem
            // edited here.
            this.editorState = this.activity.getTextFragment();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.image_editor_text_color, container, false);

            // initialize_var must run first, because the layout and click steps use the views it
            // looks up.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "onCreateView", e.getMessage(), 0, true, this.activity.lifecycleState);

            return null;
        }
    }

    private void initialize_click()
    {
        try
        {
            // Attaches the save listener to a sheet handed in through the constructor; with none,
            // this does nothing until openColorPicker creates one.
            setOnSaveListenerColorPicker();

            this.colorStartLayout.setOnClickListener(view -> {
                try
                {
                    openColorPicker();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Both swatches open the same picker with both colors loaded; which swatch was tapped
            // is not passed on.
            this.colorEndLayout.setOnClickListener(view -> {
                try
                {
                    openColorPicker();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            this.invertedNoButton.setOnClickListener(view -> {
                try
                {
                    if(editorState.textItem != null)
                    {
                        // The old flag is kept so applyText runs only when the flag actually
                        // flips; tapping the already selected button just refreshes the button
                        // states.
                        boolean oldInvert = editorState.textItem.isTextInverted();

                        editorState.textItem.setTextInverted(false);

                        // Button states are refreshed before the redraw so they already match the
                        // new flag.
                        initialize_imagebuttoncolorlayout();

                        if(oldInvert != editorState.textItem.isTextInverted())
                        {
                            editorState.applyText(true);
                        }
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            this.invertedYesButton.setOnClickListener(view -> {
                try
                {
                    if(editorState.textItem != null)
                    {
                        boolean oldInvert = editorState.textItem.isTextInverted();

                        editorState.textItem.setTextInverted(true);

                        initialize_imagebuttoncolorlayout();

                        if(oldInvert != editorState.textItem.isTextInverted())
                        {
                            editorState.applyText(true);
                        }
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorTextTabColor", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "initialize_click", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_var(View view)
    {
        try
        {
            this.colorStartLayout = view.findViewById(R.id.relativelayout_colorstart);
            this.colorStartCard = view.findViewById(R.id.cardview_colorstart);
            this.colorStartText = view.findViewById(R.id.textview_colorstart);
            this.colorEndLayout = view.findViewById(R.id.relativelayout_colorend);
            this.colorEndCard = view.findViewById(R.id.cardview_colorend);
            this.colorEndText = view.findViewById(R.id.textview_colorend);
            this.invertedNoButton = view.findViewById(R.id.button_inverted_no);
            this.invertedYesButton = view.findViewById(R.id.button_inverted_yes);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "initialize_var", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_layout()
    {
        try
        {
            initialize_colorlayout();

            initialize_imagebuttoncolorlayout();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "initialize_layout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_imagebuttoncolorlayout()
    {
        try
        {
            // A null text item is shown the same as not inverted, with No selected.
            if(this.editorState.textItem != null && this.editorState.textItem.isTextInverted())
            {
                this.invertedNoButton.setSelected(false);
                this.invertedYesButton.setSelected(true);
            }
            else
            {
                this.invertedNoButton.setSelected(true);
                this.invertedYesButton.setSelected(false);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_colorlayout()
    {
        try
        {
            // Skipped when colorPicker or the text item is null, leaving the swatches as inflated.
            ColorPicker colorPicker =  this.activity.colorPicker;

            if(colorPicker != null && this.editorState.textItem != null)
            {
                colorPicker.initializeColorLayout(this.editorState.textItem.getGradient(), this.editorState.textItem.getColorStart(), this.editorState.textItem.getColorEnd(), this.colorStartCard, this.colorStartText, this.colorEndLayout, this.colorEndCard, this.colorEndText);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void openColorPicker()
    {
        try
        {
            ColorPicker cp =  this.activity.colorPicker;

            if(cp != null && this.editorState.textItem != null)
            {
                // The shared picker is reset, then loaded with the item's gradient, start and end
                // colors, with the alpha slider and gradient layout turned on.
                cp.reset();

                this.activity.colorPicker.setAlphaSlider(true);

                this.activity.colorPicker.setGradientLayout(true);

                this.activity.colorPicker.setGradient(this.editorState.textItem.getGradient());

                this.activity.colorPicker.setColorStart(this.editorState.textItem.getColorStart());

                this.activity.colorPicker.setColorEnd(this.editorState.textItem.getColorEnd());

                // An earlier sheet still held here is dismissed before the new one replaces it, so
                // only one sheet is tracked.
                if(this.colorPicker != null)
                {
                    this.colorPicker.dismiss();
                }
                this.colorPicker = new ColorPickerBottomSheet();

                // Must come after the new sheet is created, because the listener goes on whatever
                // colorPicker holds at that moment.
                setOnSaveListenerColorPicker();

                this.colorPicker.show(this.activity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "open_colorpicker", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    private void setOnSaveListenerColorPicker()
    {
        try
        {
            if(this.colorPicker != null)
            {
                this.colorPicker.setOnSaveListener(() -> {
                    try
                    {
                        ColorPicker colorPicker =  this.activity.colorPicker;

                        if(colorPicker != null)
                        {
                            // isSaved false means the picker closed without a save. The item is
                            // left untouched, but colorPicker is still reset below.
                            if(colorPicker.isSaved() && this.editorState.textItem != null)
                            {
                                // The values read back here are whatever the sheet left in the
                                // shared picker on save.
                                int newGradient = this.activity.colorPicker.getGradient();

                                int newColorStart = this.activity.colorPicker.getColorStart();

                                int newColorEnd = this.activity.colorPicker.getColorEnd();

                                // A difference in any one of the three values writes all three and
                                // applies the text once; identical values skip both the swatch
                                // refresh and the redraw.
                                if(this.editorState.textItem.getGradient() != newGradient || this.editorState.textItem.getColorStart() != newColorStart || this.editorState.textItem.getColorEnd() != newColorEnd)
                                {
                                    this.editorState.textItem.setGradient(newGradient);

                                    this.editorState.textItem.setColorStart(newColorStart);

                                    this.editorState.textItem.setColorEnd(newColorEnd);

                                    // Swatches are redrawn from the item's new values before the
                                    // text is applied.
                                    initialize_colorlayout();

                                    this.editorState.applyText(true);
                                }
                            }
                            this.activity.colorPicker.reset();
                        }
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "onSave", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorTextTabColor", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }
}

/*
 * Runs the text-color tab of the mockup editor. It shows the selected text's gradient start and
 * end colors and an inverted yes/no toggle, and writes changes back to that text. Tapping either
 * color row loads the text's current values into the host activity's shared colorPicker and shows
 * a fresh ColorPickerBottomSheet. Its save callback compares the picker's values with the text
 * and, on a change, pushes an undo step, copies them over and redraws the mockup. All state is
 * reached through the host activity, so onAttach must run before onCreateView and before any
 * click.
 */
package app.mockup;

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
import com.garmera.creative.mockup_editor.MockupEditorActivity;

public class TextColorFragment extends Fragment
{
    /**
     * Host editor, set in onAttach; every handler reaches mockupEditor, colorPicker, the undo push
     * and the mockup redraw through this field.
     */
    private MockupEditorActivity mockupEditorActivity;

    private RelativeLayout colorStartLayout;
    private CardView colorStartCard;
    private TextView colorStartText;
    private RelativeLayout colorEndLayout;
    private CardView colorEndCard;
    private TextView colorEndText;

    private ImageButton invertedNoButton;
    private ImageButton invertedYesButton;

    /**
     * Sheet whose save callback writes colors back. It may arrive through the constructor and is
     * replaced on each openColorPicker call. With the no-argument constructor it stays null until
     * the first color row tap.
     */
    private ColorPickerBottomSheet colorPickerSheet;

    /**
     * Leaves the sheet null, so initializeClick registers no save listener until openColorPicker
     * creates a sheet.
     */
    public TextColorFragment()
    {
        try
        {
            colorPickerSheet = null;
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "MockupEditorTextTabColor", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Keeps the caller's sheet so initializeClick can attach the save listener to it when the view
     * is created; openColorPicker later dismisses and replaces it.
     */
    public TextColorFragment(ColorPickerBottomSheet colorPickerSheet)
    {
        try
        {
            this.colorPickerSheet = colorPickerSheet;
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "MockupEditorTextTabColor", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * The three setup steps run in this order because the views must be looked up before they are
     * filled from the selected text and before listeners are attached. Any exception is logged and
     * null is returned in place of a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            /* Set actual layout */
            View view = inflater.inflate(R.layout.image_editor_text_color, container, false);
            /* Initialize var */
            initializeVar(view);
            /* Initialize layout */
            initializeLayout();
            /* Initialize click */
            initializeClick();

            return view;
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onCreateView", e.getMessage(), 0, true, mockupEditorActivity.activityState);
            return null;
        }
    }

    /**
     * The cast ties this fragment to MockupEditorActivity as its host; the field must be set here,
     * before onCreateView reads it.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            /* Load reference to host activity */
            mockupEditorActivity = (MockupEditorActivity) context;
        }
        catch(Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onAttach", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
        super.onAttach(context);
    }

    /**
     * Returns a new fragment holding the same sheet reference; the host and views are not carried
     * over and are set again by onAttach and onCreateView.
     */
    @Override
    public TextColorFragment clone()
    {
        return new TextColorFragment(colorPickerSheet);
    }

    /**
     * Caches the two color rows, each a container, swatch card and label, plus the two inverted
     * toggle buttons.
     */
    private void initializeVar(View view)
    {
        try
        {
            /* Initialize layout */
            colorStartLayout = view.findViewById(R.id.relativelayout_colorstart);
            colorStartCard = view.findViewById(R.id.cardview_colorstart);
            colorStartText = view.findViewById(R.id.textview_colorstart);
            colorEndLayout = view.findViewById(R.id.relativelayout_colorend);
            colorEndCard = view.findViewById(R.id.cardview_colorend);
            colorEndText = view.findViewById(R.id.textview_colorend);

            invertedNoButton = view.findViewById(R.id.button_inverted_no);
            invertedYesButton = view.findViewById(R.id.button_inverted_yes);
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "initialize_var", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Syncs both widget groups with the selected text. With no selection the swatches keep their
     * inflated look and the No button is marked selected.
     */
    private void initializeLayout()
    {
        try
        {
            initializeColorLayout();
            initializeImageButtonColorLayout();
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "initialize_layout", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * The save callback is attached first so a sheet passed to the constructor already handles
     * saves; then both color rows and both inverted buttons are wired.
     */
    private void initializeClick()
    {
        try
        {
            /* Set listener on save for ColorPickerBottomSheet */
            setOnSaveListenerColorPicker();

            // Start and end rows open the same picker, which edits gradient, start and end color
            // together.
            colorStartLayout.setOnClickListener(view -> {
                try
                {
                    /* Open ColorPickerBottomSheet */
                    openColorPicker();
                }
                catch (Exception e)
                {
                    new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            colorEndLayout.setOnClickListener(view -> {
                try
                {
                    /* Open ColorPickerBottomSheet */
                    openColorPicker();
                }
                catch (Exception e)
                {
                    new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            // Clears the inverted flag. The mockup is redrawn only when the flag really changed.
            // Example: inverted true pushes undo, sets false, swaps the buttons and redraws;
            // inverted false only refreshes the buttons.
            invertedNoButton.setOnClickListener(view -> {
                try
                {
                    if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
                    {
                        boolean oldBackgroundInverted = mockupEditorActivity.mockupEditor.getSelectedText().isColorInverted();

                        // Undo is pushed only when the flag was true, so tapping No on
                        // non-inverted text adds no undo step.
                        if (oldBackgroundInverted)
                        {
                            // Called before the setter, while the text still holds its old flag.
                            mockupEditorActivity.initializeTextUndo();
                        }
                        mockupEditorActivity.mockupEditor.getSelectedText().setColorInverted(false);
                        initializeImageButtonColorLayout();

                        if (oldBackgroundInverted != mockupEditorActivity.mockupEditor.getSelectedText().isColorInverted())
                        {
                            mockupEditorActivity.initializeMockup(true);
                        }
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });

            // Same steps as the No handler with true: redraw happens only on a false-to-true
            // change, so repeated taps only refresh the buttons.
            invertedYesButton.setOnClickListener(view -> {
                try
                {
                    if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
                    {
                        boolean oldBackgroundInverted = mockupEditorActivity.mockupEditor.getSelectedText().isColorInverted();

                        // The undo state is pushed before the flag is set, only when the text is
                        // not already inverted.
                        if (!oldBackgroundInverted)
                        {
                            mockupEditorActivity.initializeTextUndo();
                        }
                        mockupEditorActivity.mockupEditor.getSelectedText().setColorInverted(true);
                        initializeImageButtonColorLayout();

                        if (oldBackgroundInverted != mockupEditorActivity.mockupEditor.getSelectedText().isColorInverted())
                        {
                            mockupEditorActivity.initializeMockup(true);
                        }
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "initialize_click", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Hands the selected text's gradient and two colors to the activity's colorPicker, which fills
     * the swatch cards and labels. Nothing happens if the picker, editor or selection is missing.
     */
    private void initializeColorLayout()
    {
        try
        {
            if(mockupEditorActivity.colorPicker != null && mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
            {
                mockupEditorActivity.colorPicker.initializeColorLayout(mockupEditorActivity.mockupEditor.getSelectedText().getGradient(), mockupEditorActivity.mockupEditor.getSelectedText().getColorStart(), mockupEditorActivity.mockupEditor.getSelectedText().getColorEnd(), colorStartCard, colorStartText, colorEndLayout, colorEndCard, colorEndText);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Exactly one button ends up selected: Yes only when a selected text reports inverted, No in
     * every other case, including a null editor or selection.
     */
    private void initializeImageButtonColorLayout()
    {
        try
        {
            if(mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null && mockupEditorActivity.mockupEditor.getSelectedText().isColorInverted())
            {
                invertedNoButton.setSelected(false);
                invertedYesButton.setSelected(true);
            }
            else
            {
                invertedNoButton.setSelected(true);
                invertedYesButton.setSelected(false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Prepares the shared colorPicker before showing a sheet. Reset clears earlier values, then
     * the alpha slider and gradient layout are enabled and the text's gradient and colors are
     * loaded, so the sheet opens on the current values. Nothing opens when the picker, editor or
     * selection is missing.
     */
    private void openColorPicker()
    {
        try
        {
            if(mockupEditorActivity.colorPicker != null && mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
            {
                mockupEditorActivity.colorPicker.reset();
                mockupEditorActivity.colorPicker.setAlphaSlider(true);
                mockupEditorActivity.colorPicker.setGradientLayout(true);
                mockupEditorActivity.colorPicker.setGradient(mockupEditorActivity.mockupEditor.getSelectedText().getGradient());
                mockupEditorActivity.colorPicker.setColorStart(mockupEditorActivity.mockupEditor.getSelectedText().getColorStart());
                mockupEditorActivity.colorPicker.setColorEnd(mockupEditorActivity.mockupEditor.getSelectedText().getColorEnd());

                // Any earlier sheet gets dismiss before the field is replaced by a fresh sheet.
                if(colorPickerSheet != null)
                {
                    colorPickerSheet.dismiss();
                }
                // A new sheet has no listener yet, so setOnSaveListenerColorPicker must run after
                // this assignment and before show.
                colorPickerSheet = new ColorPickerBottomSheet();
                setOnSaveListenerColorPicker();
                colorPickerSheet.show(mockupEditorActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "open_colorpicker", e.getMessage(), 2, true, mockupEditorActivity.activityState);
        }
    }

    /**
     * Registers the callback on the current sheet only and does nothing while it is null, which is
     * why openColorPicker calls it again after creating a sheet.
     */
    private void setOnSaveListenerColorPicker()
    {
        try
        {
            if(colorPickerSheet != null)
            {
                colorPickerSheet.setOnSaveListener(() -> {
                    try
                    {
                        if(mockupEditorActivity.colorPicker != null)
                        {
                            // Changes are applied only when the picker reports a save; the reset
                            // below runs either way.
                            if (mockupEditorActivity.colorPicker.isSaved())
                            {
                                if (mockupEditorActivity.mockupEditor != null && mockupEditorActivity.mockupEditor.getSelectedText() != null)
                                {
                                    // The new values are read from the activity's shared
                                    // colorPicker, not from the sheet object.
                                    int textGradient = mockupEditorActivity.colorPicker.getGradient();
                                    int textColorStart = mockupEditorActivity.colorPicker.getColorStart();
                                    int textColorEnd = mockupEditorActivity.colorPicker.getColorEnd();

                                    // Only a real difference in one of the three values pushes
                                    // undo and redraws, so saving unchanged colors leaves the
                                    // history alone. Example: gradient and start kept but end
                                    // changed makes this true and all three setters run.
                                    if (mockupEditorActivity.mockupEditor.getSelectedText().getGradient() != textGradient ||
                                        mockupEditorActivity.mockupEditor.getSelectedText().getColorStart() != textColorStart ||
                                            mockupEditorActivity.mockupEditor.getSelectedText().getColorEnd() != textColorEnd)
                                    {
                                        // Pushed before the three setters, while the text still
                                        // holds its old colors.
                                        mockupEditorActivity.initializeTextUndo();
                                        mockupEditorActivity.mockupEditor.getSelectedText().setGradient(textGradient);
                                        mockupEditorActivity.mockupEditor.getSelectedText().setColorStart(textColorStart);
                                        mockupEditorActivity.mockupEditor.getSelectedText().setColorEnd(textColorEnd);
                                        // Swatches are refreshed from the text after the setters,
                                        // then the mockup is redrawn with the new colors.
                                        initializeColorLayout();
                                        mockupEditorActivity.initializeMockup(true);
                                    }
                                }
                            }

                            // This runs whenever colorPicker is present, whether the sheet was
                            // saved or not, so no values carry over into the next opening.
                            mockupEditorActivity.colorPicker.reset();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "onSave", e.getMessage(), 2, true, mockupEditorActivity.activityState);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().log(mockupEditorActivity, "MockupEditorTextTabColor", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, mockupEditorActivity.activityState);
        }
    }
}

/*
 * A fragment tab that edits the colour settings of the mockup editor's text item: its gradient
 * mode, its start and end colours, and an inverted flag. All of that state lives on the hosting
 * MockupEditorActivity, which onAttach captures, so every handler here depends on attachment
 * having happened first. onCreateView inflates the layout, looks up the views, paints them from
 * the current text values and then wires the clicks. Tapping a colour row seeds the activity's
 * shared colorpicker from the text and shows a fresh ColorPickerBottomsheet. Its save listener
 * writes the picked values back, records an undo step and redraws only when something changed, and
 * the two image buttons set the inverted flag in the same way.
 */
package com.garmera.creative.mockup_editor;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class MockupEditorTextTabColor extends Fragment
{

    /**
     * Host activity, assigned in onAttach; it owns the mockupeditor whose text is edited, the
     * shared colorpicker state, the undo snapshot and the redraw call used throughout.
     */
    private MockupEditorActivity mockupeditoractivity;

    private RelativeLayout relativelayoutcolorstart, relativelayoutcolorend;
    private CardView cardviewcolorstart, cardviewcolorend;
    private TextView textviewcolorstart, textviewcolorend;
    private ImageButton imagebuttoncolornormal, imagebuttoncolorinverted;

    /**
     * The sheet that was handed in or last opened. It is kept so a later open can dismiss it
     * before showing a new one, and so its save listener can be re-bound when the view is built
     * again.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * The framework recreates fragments through a public no-argument constructor; this one starts
     * with no bottom sheet, so the listener binding in initialize_click does nothing until a
     * picker is opened.
     */
    public MockupEditorTextTabColor()
    {
        try
        {
            this.colorpickerbottomsheet = null;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "MockupEditorTextTabColor", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Accepts a sheet that already exists, so that initialize_click can point that sheet's save
     * listener at this new instance.
     */
    public MockupEditorTextTabColor(ColorPickerBottomsheet loccolorpickerbottomsheet)
    {
        try
        {
            this.colorpickerbottomsheet = loccolorpickerbottomsheet;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "MockupEditorTextTabColor", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    @Override
    public MockupEditorTextTabColor clone()
    {
        return new MockupEditorTextTabColor(colorpickerbottomsheet);
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The cast fails with ClassCastException if the host is any other activity; the catch
            // below then logs the error.
            this.mockupeditoractivity = (MockupEditorActivity) context;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onAttach", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_color, container, false);

            // Order matters: the views must be looked up first, because both the layout painting
            // and the click wiring read these fields.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onCreateView", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        // Reached only after a logged failure; a null return leaves the tab without a view.
        return null;
    }

    private void initialize_var(View view)
    {
        try
        {
            this.relativelayoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            this.cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            this.textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            this.relativelayoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            this.cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            this.textviewcolorend = view.findViewById(R.id.textview_colorend);
            this.imagebuttoncolornormal = view.findViewById(R.id.button_inverted_no);
            this.imagebuttoncolorinverted = view.findViewById(R.id.button_inverted_yes);
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "initialize_var", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {
            // Paints the colour swatches first, then marks which of the normal or inverted buttons
            // is selected.
            initialize_colorlayout();

            initialize_imagebuttoncolorlayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "initialize_layout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try
        {
            // Re-binds the save listener of a sheet passed in through the constructor, so that
            // saving on a sheet that outlived an earlier view still updates this tab.
            set_onsavelistenercolorpickerbottomsheet();

            // Both the start and end rows open the same picker, which edits the gradient and both
            // colours together.
            relativelayoutcolorstart.setOnClickListener(v ->
            {
                try
                {
                    open_colorpicker();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            relativelayoutcolorend.setOnClickListener(v ->
            {
                try
                {
                    open_colorpicker();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttoncolornormal.setOnClickListener(v ->
            {
                try
                {
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null)
                    {
                        // The old flag is read before the setter runs so the mockup is redrawn
                        // only on a real change. For example, if the flag is already false,
                        // tapping normal refreshes the button selection but skips
                        // initialize_mockup.
                        boolean loccolorinverted = mockupeditoractivity.mockupeditor.get_text().get_colorinverted();

                        // The undo snapshot is taken before the flag is changed, so undoing
                        // restores the previous state.
                        mockupeditoractivity.initialize_textundo();

                        mockupeditoractivity.mockupeditor.get_text().set_colorinverted(false);

                        initialize_imagebuttoncolorlayout();

                        if (loccolorinverted != mockupeditoractivity.mockupeditor.get_text().get_colorinverted())
                        {
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            // Mirrors the normal button, setting the flag to true instead.
            imagebuttoncolorinverted.setOnClickListener(v ->
            {
                try
                {
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null)
                    {
                        boolean loccolorinverted = mockupeditoractivity.mockupeditor.get_text().get_colorinverted();

                        mockupeditoractivity.initialize_textundo();

                        mockupeditoractivity.mockupeditor.get_text().set_colorinverted(true);

                        initialize_imagebuttoncolorlayout();

                        if (loccolorinverted != mockupeditoractivity.mockupeditor.get_text().get_colorinverted())
                        {
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "initialize_click", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_colorlayout()
    {
        try
        {
            // Nothing is painted when the picker or the text item is missing. Otherwise the shared
            // picker helper fills the swatches and labels from the text's gradient, start colour
            // and end colour.
            if (mockupeditoractivity.colorpicker != null && mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null)
            {
                mockupeditoractivity.colorpicker.initialize_colorlayout(mockupeditoractivity.mockupeditor.get_text().get_gradient(), mockupeditoractivity.mockupeditor.get_text().get_colorstart(), mockupeditoractivity.mockupeditor.get_text().get_colorend(), cardviewcolorstart, textviewcolorstart, relativelayoutcolorend, cardviewcolorend, textviewcolorend);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_imagebuttoncolorlayout()
    {
        try
        {
            // The inverted button is selected only when a text item exists and its flag is set. In
            // every other case, including a missing editor or text, the normal button is shown as
            // selected.
            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_colorinverted())
            {
                imagebuttoncolornormal.setSelected(false);
                imagebuttoncolorinverted.setSelected(true);
            }
            else
            {
                imagebuttoncolornormal.setSelected(true);
                imagebuttoncolorinverted.setSelected(false);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void open_colorpicker()
    {
        try
        {
            if (mockupeditoractivity.colorpicker != null && mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null)
            {
                // Clears any state left over from an earlier use before the picker is seeded with
                // this text's values; seeding must finish before the sheet is shown.
                mockupeditoractivity.colorpicker.reset();

                // Turns on the alpha slider and the gradient controls, since text colours here may
                // be translucent and may be gradients.
                mockupeditoractivity.colorpicker.set_alphaslider(true);

                mockupeditoractivity.colorpicker.set_gradientlayout(true);

                mockupeditoractivity.colorpicker.set_gradient(mockupeditoractivity.mockupeditor.get_text().get_gradient());

                mockupeditoractivity.colorpicker.set_colorstart(mockupeditoractivity.mockupeditor.get_text().get_colorstart());

                mockupeditoractivity.colorpicker.set_colorend(mockupeditoractivity.mockupeditor.get_text().get_colorend());

                // Dismisses any previous sheet so that only one picker is visible at a time.
                if (colorpickerbottomsheet != null) { colorpickerbottomsheet.dismiss(); }

                colorpickerbottomsheet = new ColorPickerBottomsheet();

                // The listener has to be bound to the new instance before show; the instance
                // created just above has none.
                set_onsavelistenercolorpickerbottomsheet();

                // The sheet is shown through the activity's support fragment manager, under a
                // fixed tag.
                colorpickerbottomsheet.show(mockupeditoractivity.getSupportFragmentManager(),"ColorPickerBottomsheet");
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "open_colorpicker", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
        }
    }

    private void set_onsavelistenercolorpickerbottomsheet()
    {
        try
        {
            if (colorpickerbottomsheet != null)
            {
                colorpickerbottomsheet.setOnSaveListener(() ->
                {
                    try
                    {
                        if (mockupeditoractivity.colorpicker != null)
                        {
                            // get_saved separates a real save from a close without saving. In
                            // either case the picker is reset further down.
                            if (mockupeditoractivity.colorpicker.get_saved() && mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null)
                            {
                                int loccolorgradient = mockupeditoractivity.colorpicker.get_gradient();
                                int loccolorstart = mockupeditoractivity.colorpicker.get_colorstart();
                                int loccolorend = mockupeditoractivity.colorpicker.get_colorend();

                                // Applies the picked values if any of the three differs. For
                                // example, a gradient and start colour that match but an end
                                // colour that differs still records undo and rewrites all three.
                                if (mockupeditoractivity.mockupeditor.get_text().get_gradient() != loccolorgradient || mockupeditoractivity.mockupeditor.get_text().get_colorstart() != loccolorstart || mockupeditoractivity.mockupeditor.get_text().get_colorend() != loccolorend)
                                {
                                    mockupeditoractivity.initialize_textundo();

                                    mockupeditoractivity.mockupeditor.get_text().set_gradient(loccolorgradient);

                                    mockupeditoractivity.mockupeditor.get_text().set_colorstart(loccolorstart);

                                    mockupeditoractivity.mockupeditor.get_text().set_colorend(loccolorend);

                                    // Repaints this tab's swatches before the mockup is redrawn
                                    // with the new colours.
                                    initialize_colorlayout();

                                    mockupeditoractivity.initialize_mockup(true);
                                }
                            }

                            // Resets the shared picker after every save callback, whether or not
                            // anything was applied, so the next open starts from a clean state.
                            mockupeditoractivity.colorpicker.reset();
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "onSave", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabColor", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

}

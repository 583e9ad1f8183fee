/*
 * Provides the text editor tab for a text item's fill colors: gradient mode, start color, end
 * color, and an inverted flag, all stored on the text fragment's text object. It follows the same
 * lifecycle as the border tab. onAttach caches the activity and text fragment, and onCreateView
 * binds the views, fills them, and wires the listeners. Both color areas open the activity's
 * shared color picker with the alpha slider and gradient layout enabled. The bottom sheet's save
 * listener writes gradient, start and end together. The normal and inverted buttons act as a
 * two-way choice whose selection always mirrors get_colorinverted.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class ImageEditorTextTabColor extends Fragment {

    private ImageEditorActivity imageeditoractivity;

    /**
     * The sheet currently shown, or null; it is replaced on every open and passed on by clone().
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * Text fragment from the activity; its text field holds the colors edited by this tab.
     */
    private ImageEditorText imageeditortext;

    private RelativeLayout relativelayoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout relativelayoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;
    private ImageButton imagebuttoncolornormal;
    private ImageButton imagebuttoncolorinverted;

    public ImageEditorTextTabColor()
    {
        try
        {
            colorpickerbottomsheet = null;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"ImageEditorTextTabColor", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Used by clone() so that an open bottom sheet carries over to the new instance.
     */
    public ImageEditorTextTabColor(ColorPickerBottomsheet colorpickerbottomsheet)
    {
        try
        {
            this.colorpickerbottomsheet = colorpickerbottomsheet;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"ImageEditorTextTabColor", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Copies only the bottom sheet reference; the activity, the text fragment and the views are
     * set again on attach and view creation.
     */
    public ImageEditorTextTabColor clone()
    {
        return new ImageEditorTextTabColor(colorpickerbottomsheet);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        try
        {
            // Throws, and the error is logged, when the host is not an ImageEditorActivity.
            imageeditoractivity = (ImageEditorActivity)context;
            imageeditortext = imageeditoractivity.get_fragmenttext();
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        // Called after the try, so it runs even if caching failed.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View RootView = inflater.inflate(R.layout.image_editor_text_color, container,false);
            // Must run before the layout and click setup, which use the bound view fields.
            initialize_var(RootView);
            initialize_layout();
            initialize_click();
            return RootView;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        // Returned only when inflation or setup threw.
        return null;
    }

    private void initialize_var(View RootView)
    {
        try
        {
            relativelayoutcolorstart = RootView.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = RootView.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = RootView.findViewById(R.id.textview_colorstart);
            relativelayoutcolorend = RootView.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = RootView.findViewById(R.id.cardview_colorend);
            textviewcolorend = RootView.findViewById(R.id.textview_colorend);
            imagebuttoncolornormal = RootView.findViewById(R.id.button_inverted_no);
            imagebuttoncolorinverted = RootView.findViewById(R.id.button_inverted_yes);
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {
            initialize_colorlayout();
            // Selects one of the two inversion buttons to match the text's current flag.
            initialize_imagebuttoncolorlayout();
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try
        {
            // Re-points the save listener of a sheet passed in through the constructor, so a
            // result from a sheet opened before cloning reaches this instance.
            set_onsavelistenercolorpickerbottomsheet();

            relativelayoutcolorstart.setOnClickListener(view -> {
                try
                {
                    open_colorpicker();
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Both areas open the same picker, which edits gradient, start and end in one session,
            // so the end area does not pick the end color alone.
            relativelayoutcolorend.setOnClickListener(view -> {
                try
                {
                    open_colorpicker();
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncolornormal.setOnClickListener(view -> {
                try
                {
                    if (imageeditortext.text != null)
                    {
                        // The previous flag is read before setting it to false, and the buttons
                        // are refreshed either way. add_text runs only on a real change, so
                        // tapping the already-selected button does not redraw the text.
                        boolean colorinvereted = imageeditortext.text.get_colorinverted();
                        imageeditortext.text.set_colorinverted(false);
                        initialize_imagebuttoncolorlayout();

                        if (colorinvereted != imageeditortext.text.get_colorinverted()) { imageeditortext.add_text(true); }
                    }
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttoncolorinverted.setOnClickListener(view -> {
                try
                {
                    if (imageeditortext.text != null)
                    {
                        boolean colorinvereted = imageeditortext.text.get_colorinverted();
                        // Same pattern with true; the comparison keeps a repeated tap from
                        // redrawing the text.
                        imageeditortext.text.set_colorinverted(true);
                        initialize_imagebuttoncolorlayout();

                        if (colorinvereted != imageeditortext.text.get_colorinverted()) { imageeditortext.add_text(true); }
                    }
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_colorlayout()
    {
        try
        {
            if (imageeditoractivity.colorpicker != null && imageeditortext.text != null)
            {
                // The picker helper receives the gradient, both colors, the start swatch views,
                // and the whole end container with its swatch, so it can fill every element from
                // the text's values.
                imageeditoractivity.colorpicker.initialize_colorlayout(imageeditortext.text.get_gradient(), imageeditortext.text.get_colorstart(), imageeditortext.text.get_colorend(), cardviewcolorstart, textviewcolorstart, relativelayoutcolorend, cardviewcolorend, textviewcolorend);
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"initialize_colorlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_imagebuttoncolorlayout()
    {
        try
        {
            // A null text falls into the else branch, so the normal button shows as selected.
            if (imageeditortext.text != null && imageeditortext.text.get_colorinverted())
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
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void open_colorpicker()
    {
        try
        {
            if (imageeditoractivity.colorpicker != null && imageeditortext.text != null)
            {
                // The picker is reset first and then loaded with the text's current values, with
                // alpha and gradient controls enabled, unlike the border tab, which picks a single
                // opaque color.
                imageeditoractivity.colorpicker.reset();
                imageeditoractivity.colorpicker.set_alphaslider(true);
                imageeditoractivity.colorpicker.set_gradientlayout(true);
                imageeditoractivity.colorpicker.set_gradient(imageeditortext.text.get_gradient());
                imageeditoractivity.colorpicker.set_colorstart(imageeditortext.text.get_colorstart());
                imageeditoractivity.colorpicker.set_colorend(imageeditortext.text.get_colorend());

                // The previous sheet is dismissed so that only one is open; the new sheet gets its
                // save listener before it is shown.
                if (colorpickerbottomsheet != null) { colorpickerbottomsheet.dismiss(); }
                colorpickerbottomsheet = new ColorPickerBottomsheet();

                set_onsavelistenercolorpickerbottomsheet();

                colorpickerbottomsheet.show(imageeditoractivity.getSupportFragmentManager(), ColorPickerBottomsheet.class.getSimpleName());
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"open_colorpicker", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    private void set_onsavelistenercolorpickerbottomsheet()
    {
        try
        {
            if (colorpickerbottomsheet != null)
            {
                // The listener reads the result from the activity's shared colorpicker.
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try
                    {
                        // The picker is reset further down even when nothing was saved, so the
                        // next opener starts from a clean state.
                        if (imageeditoractivity.colorpicker != null)
                        {
                            //if the result is saved
                            if (imageeditoractivity.colorpicker.get_saved() && imageeditortext.text != null)
                            {
                                //colors
                                int gradient = imageeditoractivity.colorpicker.get_gradient();
                                int colorstart = imageeditoractivity.colorpicker.get_colorstart();
                                int colorend = imageeditoractivity.colorpicker.get_colorend();

                                // If any of the three values differs, all three are written
                                // together. For example, changing only the end color still
                                // rewrites gradient and start with their existing values, followed
                                // by one swatch refresh and one add_text.
                                if (imageeditortext.text.get_gradient() != gradient || imageeditortext.text.get_colorstart() != colorstart || imageeditortext.text.get_colorend() != colorend)
                                {
                                    imageeditortext.text.set_gradient(gradient);
                                    imageeditortext.text.set_colorstart(colorstart);
                                    imageeditortext.text.set_colorend(colorend);
                                    initialize_colorlayout();
                                    imageeditortext.add_text(true);
                                }
                            }

                            //reset the color picker
                            imageeditoractivity.colorpicker.reset();
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"onSave", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                });
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabColor.class.getSimpleName(),"set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }
}

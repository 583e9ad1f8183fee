/*
 * Provides the text editor tab for a text item's border thickness and border color, editing the
 * object held in the text fragment's text field. onAttach caches the host activity and its text
 * fragment. onCreateView inflates the layout, binds the views, fills them from the text, and then
 * wires the listeners. Thickness comes from typed input or from plus and minus buttons, which
 * receive the x10 toggle state. Color goes through the activity's shared color picker and a bottom
 * sheet whose save listener copies the picked start color into the border color. Each handler
 * calls add_text(true) only when the stored value actually changed.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPickerBottomsheet;

/**
 * The tab keeps no border data of its own; every read and write goes through imageeditortext.text,
 * which can be null, so each handler checks it before touching it.
 */
public class ImageEditorTextTabBorder extends Fragment {

    private ImageEditorActivity imageeditoractivity;

    /**
     * The bottom sheet currently shown, or null; it is replaced each time the picker opens and is
     * passed on by clone().
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;
    /**
     * Mirrors the x10 toggle's selected state so that a rebuilt view and clone() can restore it;
     * the view's own selected flag is what the buttons actually read.
     */
    private boolean textviewthicknessx10selected;

    /**
     * Text fragment taken from the activity in onAttach; its text field is the object whose border
     * is edited here.
     */
    private ImageEditorText imageeditortext;

    private CardView cardviewcolor;
    private TextView textviewcolor;
    private EditText edittextthickness;
    private ImageButton imagebuttonthicknessnext;
    private ImageButton imagebuttonthicknessback;
    private TextView textviewthicknessx10;
    private LinearLayout layoutedge;

    public ImageEditorTextTabBorder()
    {
        try
        {
            colorpickerbottomsheet = null;
            textviewthicknessx10selected = false;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"ImageEditorTextTabBorder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Used by clone() to carry the open bottom sheet and the x10 state into a fresh instance.
     */
    public ImageEditorTextTabBorder(ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewthicknessx10selected)
    {
        try
        {
            this.colorpickerbottomsheet = colorpickerbottomsheet;
            this.textviewthicknessx10selected = textviewthicknessx10selected;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"ImageEditorTextTabBorder", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Only the bottom sheet reference and the x10 flag are copied; the activity, the text fragment
     * and all view fields are filled again when the new instance attaches and creates its view.
     */
    public ImageEditorTextTabBorder clone()
    {
        return new ImageEditorTextTabBorder(colorpickerbottomsheet, textviewthicknessx10selected);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        try
        {
            // The host must be an ImageEditorActivity; any other context makes the cast throw, and
            // the error is logged instead of propagated.
            imageeditoractivity = (ImageEditorActivity)context;
            imageeditortext = imageeditoractivity.get_fragmenttext();
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        // The framework call sits outside the try, so it runs even when caching the activity or
        // fragment failed.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View RootView = inflater.inflate(R.layout.image_editor_text_border, container,false);
            // The order matters: the layout and click setup dereference the view fields that
            // initialize_var binds.
            initialize_var(RootView);
            initialize_layout();
            initialize_click();
            return RootView;
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        // Reached only when inflation or setup threw, so the fragment then has no view.
        return null;
    }

    private void initialize_var(View RootView)
    {
        try
        {
            cardviewcolor= RootView.findViewById(R.id.cardview_color);
            textviewcolor = RootView.findViewById(R.id.textview_color);
            edittextthickness = RootView.findViewById(R.id.editText_thickness);
            imagebuttonthicknessnext = RootView.findViewById(R.id.imageButton_thickness_more);
            imagebuttonthicknessback = RootView.findViewById(R.id.imageButton_thickness_less);
            textviewthicknessx10 = RootView.findViewById(R.id.thicknessx10);
            layoutedge = RootView.findViewById(R.id.layout_edge);
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {
            initialize_colorlayout();
            initialize_edittextthickness();
            // Restores the toggle from the flag, so a cloned tab keeps the x10 choice its
            // predecessor had.
            textviewthicknessx10.setSelected(textviewthicknessx10selected);
            layoutedge.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try
        {
            // If a bottom sheet came in through the constructor, the save listener is re-pointed
            // at this instance, so a sheet still open delivers its result here.
            set_onsavelistenercolorpickerbottomsheet();

            cardviewcolor.setOnClickListener(view -> {
                try
                {
                    open_colorpicker();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            edittextthickness.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        if (imageeditortext.text != null)
                        {
                            int border = imageeditortext.text.get_border();
                            // The value defaults to the current border, so text that does not
                            // parse as an int (empty, a lone minus sign, or beyond int range)
                            // leaves border equal to value and nothing changes; for example,
                            // clearing the field keeps the stored border.
                            int value = imageeditortext.text.get_border();

                            try
                            {
                                value = Integer.parseInt(edittextthickness.getText().toString());
                            }
                            catch (Exception ignored) { }

                            if (border != value)
                            {
                                // After storing, the field is rewritten from get_border. That
                                // setText fires this watcher again, but the parsed text then
                                // equals the stored border, so the nested call stops at the
                                // comparison.
                                imageeditortext.text.set_border(value);
                                initialize_edittextthickness();

                                // Compared against the stored value rather than the typed one: if
                                // set_border leaves the border where it was, the text is not
                                // redrawn.
                                if (border != imageeditortext.text.get_border()) { imageeditortext.add_text(true); }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onTextChanged", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            imagebuttonthicknessnext.setOnClickListener(view -> {
                try
                {
                    if (imageeditortext.text != null)
                    {
                        int border = imageeditortext.text.get_border();
                        // The toggle's selected state is passed as the flag for the step. When the
                        // call leaves the border unchanged, neither the field nor the text is
                        // updated.
                        imageeditortext.text.increase_border(textviewthicknessx10.isSelected());

                        if (border != imageeditortext.text.get_border())
                        {
                            initialize_edittextthickness();
                            imageeditortext.add_text(true);
                        }

                    }
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonthicknessback.setOnClickListener(view -> {
                try
                {
                    if (imageeditortext.text != null)
                    {
                        int border = imageeditortext.text.get_border();
                        // Mirrors the increase handler, with the same before-and-after comparison
                        // guarding the refresh and add_text.
                        imageeditortext.text.decrease_border(textviewthicknessx10.isSelected());

                        if (border != imageeditortext.text.get_border())
                        {
                            initialize_edittextthickness();
                            imageeditortext.add_text(true);
                        }
                    }
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            textviewthicknessx10.setOnClickListener(view -> {
                try
                {
                    textviewthicknessx10.setSelected(!textviewthicknessx10.isSelected());
                    // Keeps the flag in step with the view so that clone() and the next
                    // onCreateView see the latest choice.
                    textviewthicknessx10selected = textviewthicknessx10.isSelected();
                }
                catch (Exception e)
                {
                     new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_colorlayout()
    {
        try
        {
            // When either the picker or the text is missing, the swatch and label keep whatever
            // the layout defines.
            if (imageeditoractivity.colorpicker != null && imageeditortext.text  != null)
            {
                imageeditoractivity.colorpicker.initialize_colorlayout(imageeditortext.text.get_bordercolor(), cardviewcolor, textviewcolor);
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"initialize_colorlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_edittextthickness()
    {
        try
        {
            if (imageeditortext.text != null)
            {
                // The selection is saved before setText, which moves the cursor, and then clamped
                // to the new length. For example, a cursor at 3 in "120" becomes 2 when the text
                // becomes "12", so setSelection never gets an index past the end.
                int selectionstart = edittextthickness.getSelectionStart();
                int selectionend = edittextthickness.getSelectionEnd();

                edittextthickness.setText(String.valueOf(imageeditortext.text.get_border()));
                selectionstart = selectionstart > edittextthickness.getText().length() ? edittextthickness.getText().length() : selectionstart;
                selectionend = selectionend > edittextthickness.getText().length() ? edittextthickness.getText().length() : selectionend;
                edittextthickness.setSelection(selectionstart, selectionend);
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"initialize_edittextthickness", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void open_colorpicker()
    {
        try
        {
            if (imageeditoractivity.colorpicker != null && imageeditortext.text != null)
            {
                // The shared picker is reset and then set up for one opaque color: no alpha
                // slider, no gradient layout, gradient 0, and start and end both set to the
                // current border color.
                imageeditoractivity.colorpicker.reset();
                imageeditoractivity.colorpicker.set_alphaslider(false);
                imageeditoractivity.colorpicker.set_gradientlayout(false);
                imageeditoractivity.colorpicker.set_gradient(0);
                imageeditoractivity.colorpicker.set_colorstart(imageeditortext.text.get_bordercolor());
                imageeditoractivity.colorpicker.set_colorend(imageeditortext.text.get_bordercolor());

                // Any previous sheet is dismissed so that only one is open. The new sheet needs
                // its save listener attached before show.
                if (colorpickerbottomsheet != null) { colorpickerbottomsheet.dismiss(); }
                colorpickerbottomsheet = new ColorPickerBottomsheet();

                set_onsavelistenercolorpickerbottomsheet();

                colorpickerbottomsheet.show(imageeditoractivity.getSupportFragmentManager(), ColorPickerBottomsheet.class.getSimpleName());
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"open_colorpicker", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    private void set_onsavelistenercolorpickerbottomsheet()
    {
        try
        {
            if (colorpickerbottomsheet != null)
            {
                // The listener reads the result from the activity's shared colorpicker, not from
                // the sheet itself.
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try
                    {
                        // The reset further down runs whether or not the user saved, so the next
                        // tab that opens the picker starts from a cleared state.
                        if (imageeditoractivity.colorpicker != null)
                        {
                            //if the result is saved
                            if (imageeditoractivity.colorpicker.get_saved() && imageeditortext.text != null)
                            {
                                //border color
                                int colorstart = imageeditoractivity.colorpicker.get_colorstart();
                                // Only the start color is used, because the picker was opened
                                // without a gradient; an unchanged color skips both the swatch
                                // refresh and add_text.
                                if (colorstart != imageeditortext.text.get_bordercolor())
                                {
                                    imageeditortext.text.set_bordercolor(colorstart);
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
                        new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"onSave", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                });
            }
        }
        catch (Exception e)
        {
             new ClsError().add_error(imageeditoractivity, ImageEditorTextTabBorder.class.getSimpleName(),"set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }
}

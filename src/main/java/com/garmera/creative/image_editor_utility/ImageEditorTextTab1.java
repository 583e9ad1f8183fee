/*
 * Fragment tab that edits the styling of one text item kept by the host ImageEditorTextActivity:
 * the string, fill color or gradient, gradient percent, size, font, alignment, edge size, edge
 * color and edge filter. Every control writes straight into the host's shared text object, calls
 * inizialize_text so the host redraws, and then refreshes its own label or selection. Colors and
 * fonts are chosen in separate activities: before launching one, the tab sets a flag (the host's
 * colorclick or its own fontclick) and prepares the shared state, and onResume reads the result
 * back and clears the flag. Exceptions in each step are passed to ClsError rather than thrown.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.editor_font.FontActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPicker;

public class ImageEditorTextTab1 extends Fragment {

    /**
     * Host fragment whose text object this tab edits; also holds the shared color picker state and
     * the colorclick flag read in onResume.
     */
    private ImageEditorTextActivity imageeditortextactivity;
    /**
     * Activity hosting the editor; used as the context for settings, intents and error logging.
     */
    private ImageEditorActivity imageeditoractivity;
    private EditText edittext;
    private TextView textviewtextcolor;
    private TextView textviewtextgradientpercent;
    private TextView textviewtextsize;
    private TextView textviewtextfont;
    private TextView textviewedgesize;
    private TextView textviewedgecolor;
    private RelativeLayout relativelayouttextgradientpercent;
    /**
     * Settings store through which the font picker activity returns its choice (temp font index,
     * name and path).
     */
    private ClsSettings settings;
    /**
     * 1 while the font picker has been launched from this tab, 0 otherwise; onResume applies the
     * font result only when this is above 0 and no color result is pending.
     */
    private int fontclick;
    private ColorPanelView colorpaneltextcolor;
    private ColorPanelView colorpaneledgecolor;

    /**
     * Used when the host creates the tab directly, so the host reference is known before
     * onCreateView.
     */
    ImageEditorTextTab1(ImageEditorTextActivity _imageeditortextactivity){
        imageeditortextactivity = _imageeditortextactivity;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorTextTab1(){}

    /**
     * Inflates the layout, resolves both hosts, fills every control from the host's text object
     * and wires the listeners; if any step throws, the error is logged and null is returned in
     * place of a view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup contain, Bundle savedinstancestate){
        try {
            View view = layoutinflater.inflate(R.layout.image_editor_text_tab1, contain, false);

            // A tab created through the no-argument constructor has no host reference yet, so it
            // looks up the first ImageEditorTextActivity among the activity's fragments; the loop
            // stops at the first match.
            imageeditoractivity = (ImageEditorActivity) getActivity();
            if (imageeditortextactivity == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorTextActivity) {
                        imageeditortextactivity = (ImageEditorTextActivity) fragment;
                        break;
                    }
                }
            }
            edittext = view.findViewById(R.id.edittext_imageeditortexttab1);
            textviewtextcolor = view.findViewById(R.id.textviewtextcolor_imageeditortexttab1);
            colorpaneltextcolor = view.findViewById(R.id.colorpaneltextcolor_imageeditortexttab1);
            relativelayouttextgradientpercent = view.findViewById(R.id.relativelayouttextgradientpercent_imageeditortexttab1);
            textviewtextgradientpercent = view.findViewById(R.id.textviewtextgradientpercent_imageeditortexttab1);
            ImageButton imagebuttontextgradientpercentlower = view.findViewById(R.id.imagebuttontextgradientpercentlower_imageeditortexttab1);
            ImageButton imagebuttontextgradientpercentgreater = view.findViewById(R.id.imagebuttontextgradientpercentgreater_imageeditortexttab1);
            textviewtextsize = view.findViewById(R.id.textviewtextsize_imageeditortexttab1);
            ImageButton imagebuttontextsizelower = view.findViewById(R.id.imagebuttontextsizelower_imageeditortexttab1);
            ImageButton imagebuttontextsizegreater = view.findViewById(R.id.imagebuttontextsizegreater_imageeditortexttab1);
            textviewtextfont = view.findViewById(R.id.textviewtextfont_imageeditortexttab1);
            ImageView imageviewtextfont = view.findViewById(R.id.imageviewtextfont_imageeditortexttab1);
            ImageView imagebuttontextalignmentleft = view.findViewById(R.id.imagebuttontextalignmentleft_imageeditortexttab1);
            ImageView imagebuttontextalignmentcenter = view.findViewById(R.id.imagebuttontextalignmentcenter_imageeditortexttab1);
            ImageView imagebuttontextalignmentright = view.findViewById(R.id.imagebuttontextalignmentright_imageeditortexttab1);
            textviewedgesize = view.findViewById(R.id.textviewedgesize_imageeditortexttab1);
            ImageButton imagebuttonedgesizelower = view.findViewById(R.id.imagebuttonedgesizelower_imageeditortexttab1);
            ImageButton imagebuttonedgesizegreater = view.findViewById(R.id.imagebuttonedgesizegreater_imageeditortexttab1);
            textviewedgecolor = view.findViewById(R.id.textviewedgecolor_imageeditortexttab1);
            colorpaneledgecolor = view.findViewById(R.id.colorpaneledgecolor_imageeditortexttab1);
            ImageButton imagebuttonedgefilternormal = view.findViewById(R.id.imagebuttonedgefilternormal_imageeditortexttab1);
            ImageButton imagebuttonedgefilterinverted = view.findViewById(R.id.imagebuttonedgefilterinverted_imageeditortexttab1);

            // The three font temp values are cleared here so that a pick left over from an earlier
            // session is not read as a new choice; onResume treats an empty path together with
            // font 0 as "nothing chosen".
            settings = new ClsSettings(imageeditoractivity);

            settings.set_fontpickertemp(0);
            settings.set_fontnamepickertemp("");
            settings.set_fontpathpickertemp("");

            fontclick = 0;

            // The edit field starts from the stored string; the watcher is attached afterwards, so
            // this initial setText does not trigger a redraw.
            edittext.setText(imageeditortextactivity.text.string);

            // Label shows the start color as hex and, only when gradient is above 0, appends " - "
            // and the end color; with gradient 0 the end color is ignored.
            textviewtextcolor.setText(imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.colorstart) + (imageeditortextactivity.text.gradient > 0 ? " - " + imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.colorend) : ""));

            // The swatch always shows the start color, even for a gradient.
            colorpaneltextcolor.setColor(imageeditortextactivity.text.colorstart);

            // Sets the percent label and shows the percent row only if a gradient is active.
            inizialize_layouttextgradientpercent();

            textviewedgesize.setText(String.valueOf(imageeditortextactivity.text.edge));

            textviewtextsize.setText(String.valueOf(imageeditortextactivity.text.size));

            textviewtextfont.setText(imageeditortextactivity.text.fonttitle);

            // Alignment codes are 0 left, 1 center, 2 right; exactly one button is marked
            // selected, and any other value leaves the selection states untouched.
            switch (imageeditortextactivity.text.alignment) {
                case 0:
                    imagebuttontextalignmentleft.setSelected(true);
                    imagebuttontextalignmentcenter.setSelected(false);
                    imagebuttontextalignmentright.setSelected(false);
                    break;

                case 1:
                    imagebuttontextalignmentleft.setSelected(false);
                    imagebuttontextalignmentcenter.setSelected(true);
                    imagebuttontextalignmentright.setSelected(false);
                    break;

                case 2:
                    imagebuttontextalignmentleft.setSelected(false);
                    imagebuttontextalignmentcenter.setSelected(false);
                    imagebuttontextalignmentright.setSelected(true);
                    break;

            }

            textviewedgesize.setText(String.valueOf(imageeditortextactivity.text.edge));

            textviewedgecolor.setText(imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.edgecolorstart) + (imageeditortextactivity.text.edgegradient > 0 ? " - " + imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.edgecolorend) : ""));

            colorpaneledgecolor.setColor(imageeditortextactivity.text.edgecolorstart);

            // edgefilter 0 selects the normal button; every other value selects the inverted one.
            if (imageeditortextactivity.text.edgefilter == 0) {
                imagebuttonedgefilternormal.setSelected(true);
                imagebuttonedgefilterinverted.setSelected(false);
            } else {
                imagebuttonedgefilternormal.setSelected(false);
                imagebuttonedgefilterinverted.setSelected(true);
            }

            // Only afterTextChanged does work, so each edit updates the model and redraws once.
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {

                        // The stored string is trimmed while the field keeps what was typed, so "
                        // hi " is saved as "hi"; trailing spaces never reach the drawn text.
                        imageeditortextactivity.text.string = edittext.getText().toString().trim();

                        imageeditortextactivity.inizialize_text();

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "afterTextChanged", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                    }
                }
            });

            // colorclick = 1 tells onResume that the result belongs to the fill color; the shared
            // picker is reset and then preloaded with alpha slider, gradient layout and the
            // current gradient and colors before ColorPicker opens, and onResume reads the chosen
            // values back from the same object.
            textviewtextcolor.setOnClickListener(v -> {
                try {

                    imageeditortextactivity.colorclick = 1;

                    imageeditortextactivity.colorpicker.reset();

                    imageeditortextactivity.colorpicker.set_alphaslider(true);
                    imageeditortextactivity.colorpicker.set_gradientlayout(true);
                    imageeditortextactivity.colorpicker.set_gradient(imageeditortextactivity.text.gradient);
                    imageeditortextactivity.colorpicker.set_colorstart(imageeditortextactivity.text.colorstart);
                    imageeditortextactivity.colorpicker.set_colorend(imageeditortextactivity.text.colorend);

                    startActivity(new Intent(imageeditoractivity, ColorPicker.class));

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Tapping the swatch behaves exactly like tapping the color label.
            colorpaneltextcolor.setOnClickListener(v -> {
                try {

                    textviewtextcolor.performClick();

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Lowers the gradient percent by 1, never below 0; at 0 the tap does nothing, so no
            // redraw happens.
            imagebuttontextgradientpercentlower.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.gradientpercent > 0) {
                        imageeditortextactivity.text.gradientpercent--;

                        imageeditortextactivity.inizialize_text();
                        // Refreshes the percent label, e.g. 35 becomes "35%".
                        inizialize_layouttextgradientpercent();
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });


            // Raises the gradient percent by 1, capped at 100.
            imagebuttontextgradientpercentgreater.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.gradientpercent < 100) {
                        imageeditortextactivity.text.gradientpercent++;

                        imageeditortextactivity.inizialize_text();
                        inizialize_layouttextgradientpercent();
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Text size is kept between 1 and 50 by these two buttons; at a limit a tap changes
            // nothing and skips the redraw.
            imagebuttontextsizelower.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.size > 1) {

                        imageeditortextactivity.text.size--;

                        imageeditortextactivity.inizialize_text();

                        textviewtextsize.setText(String.valueOf(imageeditortextactivity.text.size));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });


            imagebuttontextsizegreater.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.size < 50) {

                        imageeditortextactivity.text.size++;

                        imageeditortextactivity.inizialize_text();

                        textviewtextsize.setText(String.valueOf(imageeditortextactivity.text.size));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Sets fontclick so that the next onResume applies whatever FontActivity stores in the
            // font temp settings.
            textviewtextfont.setOnClickListener(v -> {
                try {

                    fontclick = 1;

                    startActivity(new Intent(getActivity(), FontActivity.class));

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The font icon forwards to the font label's click.
            imageviewtextfont.setOnClickListener(v -> {
                try {

                    textviewtextfont.performClick();

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Each alignment button acts only if its code differs from the current one, so
            // repeated taps cause no extra redraw; it then selects itself and deselects the other
            // two.
            imagebuttontextalignmentleft.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.alignment != 0) {

                        imageeditortextactivity.text.alignment = 0;

                        imageeditortextactivity.inizialize_text();

                        imagebuttontextalignmentleft.setSelected(true);
                        imagebuttontextalignmentcenter.setSelected(false);
                        imagebuttontextalignmentright.setSelected(false);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextalignmentcenter.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.alignment != 1) {

                        imageeditortextactivity.text.alignment = 1;

                        imageeditortextactivity.inizialize_text();

                        imagebuttontextalignmentleft.setSelected(false);
                        imagebuttontextalignmentcenter.setSelected(true);
                        imagebuttontextalignmentright.setSelected(false);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextalignmentright.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.alignment != 2) {

                        imageeditortextactivity.text.alignment = 2;

                        imageeditortextactivity.inizialize_text();

                        imagebuttontextalignmentleft.setSelected(false);
                        imagebuttontextalignmentcenter.setSelected(false);
                        imagebuttontextalignmentright.setSelected(true);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Edge size is kept between 0 and 10 by this pair of buttons.
            imagebuttonedgesizelower.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.edge > 0) {

                        imageeditortextactivity.text.edge--;

                        imageeditortextactivity.inizialize_text();

                        textviewedgesize.setText(String.valueOf(imageeditortextactivity.text.edge));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonedgesizegreater.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.edge < 10) {

                        imageeditortextactivity.text.edge++;

                        imageeditortextactivity.inizialize_text();

                        textviewedgesize.setText(String.valueOf(imageeditortextactivity.text.edge));
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Same flow as the fill color, but colorclick = 2 makes onResume write the picker's
            // result into the edge gradient and colors.
            textviewedgecolor.setOnClickListener(v -> {
                try {

                    imageeditortextactivity.colorclick = 2;

                    imageeditortextactivity.colorpicker.reset();

                    imageeditortextactivity.colorpicker.set_alphaslider(true);
                    imageeditortextactivity.colorpicker.set_gradientlayout(true);
                    imageeditortextactivity.colorpicker.set_gradient(imageeditortextactivity.text.edgegradient);
                    imageeditortextactivity.colorpicker.set_colorstart(imageeditortextactivity.text.edgecolorstart);
                    imageeditortextactivity.colorpicker.set_colorend(imageeditortextactivity.text.edgecolorend);

                    startActivity(new Intent(imageeditoractivity, ColorPicker.class));

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The edge swatch forwards to the edge color label's click.
            colorpaneledgecolor.setOnClickListener(v -> {
                try {

                    textviewedgecolor.performClick();

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The two filter buttons set edgefilter to 0 or 1 and redraw only when the value
            // actually changes.
            imagebuttonedgefilternormal.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.edgefilter != 0) {

                        imageeditortextactivity.text.edgefilter = 0;

                        imageeditortextactivity.inizialize_text();

                        imagebuttonedgefilternormal.setSelected(true);
                        imagebuttonedgefilterinverted.setSelected(false);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonedgefilterinverted.setOnClickListener(v -> {
                try {

                    if (imageeditortextactivity.text.edgefilter != 1) {

                        imageeditortextactivity.text.edgefilter = 1;

                        imageeditortextactivity.inizialize_text();

                        imagebuttonedgefilternormal.setSelected(false);
                        imagebuttonedgefilterinverted.setSelected(true);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            return view;
        }catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Runs on every resume, including the return from ColorPicker or FontActivity; a pending color
     * result is checked first, so a single resume applies at most one of the two results.
     */
    @Override
    public void onResume(){
        try{
            if(imageeditortextactivity.colorclick > 0){

                switch (imageeditortextactivity.colorclick){

                    // Fill color result: copy gradient and both colors from the picker into the
                    // model, redraw, then refresh label, swatch and percent row, since a gradient
                    // switched on or off shows or hides that row.
                    case 1:

                        imageeditortextactivity.text.gradient = imageeditortextactivity.colorpicker.get_gradient();
                        imageeditortextactivity.text.colorstart = imageeditortextactivity.colorpicker.get_colorstart();
                        imageeditortextactivity.text.colorend = imageeditortextactivity.colorpicker.get_colorend();

                        imageeditortextactivity.inizialize_text();

                        String textcolor;

                        String startcolortext = imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.colorstart);

                        if (imageeditortextactivity.text.gradient > 0){
                            startcolortext = startcolortext + " - " + imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.colorend);
                        }

                        textcolor = startcolortext;

                        textviewtextcolor.setText(textcolor);

                        colorpaneltextcolor.setColor(imageeditortextactivity.text.colorstart);

                        inizialize_layouttextgradientpercent();

                        // Resetting the picker and clearing colorclick afterwards stops a later
                        // resume from applying the same result again.
                        imageeditortextactivity.colorpicker.reset();

                        imageeditortextactivity.colorclick = 0;
                        break;

                    // Edge color result: same steps as the fill color, but there is no percent row
                    // to refresh.
                    case 2:

                        imageeditortextactivity.text.edgegradient = imageeditortextactivity.colorpicker.get_gradient();
                        imageeditortextactivity.text.edgecolorstart = imageeditortextactivity.colorpicker.get_colorstart();
                        imageeditortextactivity.text.edgecolorend = imageeditortextactivity.colorpicker.get_colorend();

                        imageeditortextactivity.inizialize_text();

                        String textedgecolor;

                        String startcolortextedge = imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.edgecolorstart);

                        if (imageeditortextactivity.text.edgegradient > 0){
                            startcolortextedge = startcolortextedge + " - " + imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.edgecolorend);
                        }

                        textedgecolor = startcolortextedge;

                        textviewedgecolor.setText(textedgecolor);

                        colorpaneledgecolor.setColor(imageeditortextactivity.text.edgecolorstart);

                        imageeditortextactivity.colorpicker.reset();

                        imageeditortextactivity.colorclick = 0;
                        break;

                }
            }else if(fontclick > 0){

                // A non-empty font path means a font loaded from a file, so the index is set to 0;
                // otherwise a non-zero index picks a built-in font with an empty path. If both are
                // empty the user chose nothing and the font stays unchanged.
                if(!settings.get_fontpathpickertemp().isEmpty()){

                    imageeditortextactivity.text.fonttitle = settings.get_fontnamepickertemp();
                    imageeditortextactivity.text.font = 0;
                    imageeditortextactivity.text.fontpath = settings.get_fontpathpickertemp();

                    imageeditortextactivity.inizialize_text();

                    textviewtextfont.setText(imageeditortextactivity.text.fonttitle);

                }else if(settings.get_fontpickertemp() != 0) {

                    imageeditortextactivity.text.fonttitle = settings.get_fontnamepickertemp();
                    imageeditortextactivity.text.font = settings.get_fontpickertemp();
                    imageeditortextactivity.text.fontpath = "";

                    imageeditortextactivity.inizialize_text();

                    textviewtextfont.setText(imageeditortextactivity.text.fonttitle);
                }

                // Temp values and fontclick are cleared whether or not a font was chosen, so the
                // next resume does not apply anything.
                settings.set_fontpickertemp(0);
                settings.set_fontnamepickertemp("");
                settings.set_fontpathpickertemp("");

                fontclick = 0;
            }
        }catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "onDestroy", e.getMessage(),0, true, imageeditoractivity.activitystatus);
        }

        // The base class resume runs after the results have been applied.
        super.onResume();

    }

    /**
     * Writes the gradient percent with a trailing "%" and hides the whole percent row while
     * gradient is 0, since the percent means nothing without a gradient.
     */
    private void inizialize_layouttextgradientpercent(){
        try{

            String text = imageeditortextactivity.text.gradientpercent + "%";
            textviewtextgradientpercent.setText(text);

            if (imageeditortextactivity.text.gradient == 0){
                relativelayouttextgradientpercent.setVisibility(View.GONE);
            }else {
                relativelayouttextgradientpercent.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab1", "inizialize_layouttextgradientpercent", e.getMessage(),0, true, imageeditoractivity.activitystatus);
        }
    }
}

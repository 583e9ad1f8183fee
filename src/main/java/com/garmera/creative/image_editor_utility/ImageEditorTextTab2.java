/*
 * Edits the drop shadow of the text being placed on an image: its shadow value (kept between 0 and
 * 25), its x and y offsets, and its colour or colour gradient. Each button changes a field of the
 * shared text model owned by the ImageEditorTextActivity fragment, asks that fragment to redraw
 * through inizialize_text(), then refreshes the matching label. Colour editing is a round trip:
 * tapping the colour label loads the shared colorpicker with the current values, sets colorclick
 * to 3 and opens the ColorPicker activity. onResume later copies the picked values back, but only
 * while colorclick is still 3. Every handler catches its own exceptions and reports them through
 * ClsError, so a failing click never leaves the handler.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPicker;

public class ImageEditorTextTab2 extends Fragment {

    /**
     * Hosting activity, set in onCreateView. It is the context for every ClsError report and for
     * starting ColorPicker, and it supplies the activitystatus passed with each report.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * Owner of the text model and the shared colour picker state. It is the activity passed to the
     * constructor, or the one found in onCreateView when the framework recreated this fragment.
     */
    private ImageEditorTextActivity imageeditortextactivity;

    /**
     * Labels and the colour swatch are kept as fields because the click handlers and onResume
     * rewrite them after onCreateView has returned.
     */
    private TextView textviewshadow;
    private TextView textviewshadowx;
    private TextView textviewshadowy;
    private TextView textviewshadowcolor;
    private ColorPanelView colorpanelshadowcolor;

    /**
     * State arrives only through this reference, never through a Bundle. A fragment rebuilt by the
     * framework finds this reference again in onCreateView.
     */
    ImageEditorTextTab2(ImageEditorTextActivity Imageeditortextactivity) {
        imageeditortextactivity = Imageeditortextactivity;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorTextTab2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the tab, finds the text fragment if the framework rebuilt this tab, fills the
     * labels from the text model and wires every button. If any step throws, the exception is
     * reported through ClsError and the method returns null instead of a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.image_editor_text_tab2, container, false);

            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Only a tab made by the no-arg constructor reaches this search, and it takes the
            // first ImageEditorTextActivity among the host's fragments. If none is found the field
            // stays null, so the first read of text below throws and the outer catch reports it.
            if (imageeditortextactivity == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorTextActivity) {
                        imageeditortextactivity = (ImageEditorTextActivity) fragment;
                        break;
                    }
                }
            }

            textviewshadow = v.findViewById(R.id.textviewshadow_imageeditortexttab2);
            ImageButton imagebuttonshadowlower = v.findViewById(R.id.imagebuttonshadowlower_imageeditortexttab2);
            ImageButton imagebuttonshadowlower10 = v.findViewById(R.id.imagebuttonshadowlower10_imageeditortexttab2);
            ImageButton imagebuttonshadowgreater = v.findViewById(R.id.imagebuttonshadowgreater_imageeditortexttab2);
            ImageButton imagebuttonshadowgreater10 = v.findViewById(R.id.imagebuttonshadowgreater10_imageeditortexttab2);
            textviewshadowx = v.findViewById(R.id.textviewshadowx_imageeditortexttab2);
            ImageButton imagebuttonshadowxlower = v.findViewById(R.id.imagebuttonshadowxlower_imageeditortexttab2);
            ImageButton imagebuttonshadowxlower10 = v.findViewById(R.id.imagebuttonshadowxlower10_imageeditortexttab2);
            ImageButton imagebuttonshadowxgreater = v.findViewById(R.id.imagebuttonshadowxgreater_imageeditortexttab2);
            ImageButton imagebuttonshadowxgreater10 = v.findViewById(R.id.imagebuttonshadowxgreater10_imageeditortexttab2);
            textviewshadowy = v.findViewById(R.id.textviewshadowy_imageeditortexttab2);
            ImageButton imagebuttonshadowylower = v.findViewById(R.id.imagebuttonshadowylower_imageeditortexttab2);
            ImageButton imagebuttonshadowylower10 = v.findViewById(R.id.imagebuttonshadowylower10_imageeditortexttab2);
            ImageButton imagebuttonshadowygreater = v.findViewById(R.id.imagebuttonshadowygreater_imageeditortexttab2);
            ImageButton imagebuttonshadowygreater10 = v.findViewById(R.id.imagebuttonshadowygreater10_imageeditortexttab2);
            textviewshadowcolor = v.findViewById(R.id.textviewshadowcolor_imageeditortexttab2);
            colorpanelshadowcolor = v.findViewById(R.id.colorpanelshadowcolor_imageeditortexttab2);

            // The labels start from the current model values, so reopening the tab shows what
            // earlier clicks set.
            textviewshadow.setText(String.valueOf(imageeditortextactivity.text.shadow));
            inizialize_layoutshadowx();
            inizialize_layoutshadowy();
            // At creation the colour label holds only the start colour, while onResume also
            // appends the end colour when a gradient is set.
            textviewshadowcolor.setText(imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.shadowcolorstart));
            colorpanelshadowcolor.setColor(imageeditortextactivity.text.shadowcolorstart);

            // Every shadow step button checks the bound before changing anything. At 0 the lower
            // buttons do nothing, at 25 the greater buttons do nothing, and in both cases there is
            // no redraw.
            imagebuttonshadowlower.setOnClickListener(v1 -> {
                try {
                    if (imageeditortextactivity.text.shadow > 0) {
                        imageeditortextactivity.text.shadow -= 1;
                        imageeditortextactivity.inizialize_text();
                        textviewshadow.setText(String.valueOf(imageeditortextactivity.text.shadow));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Steps down by 10, guarded by the same check as the single step.
            imagebuttonshadowlower10.setOnClickListener(v1 -> {
                try {
                    if (imageeditortextactivity.text.shadow > 0) {
                        imageeditortextactivity.text.shadow -= 10;
                        // Clamp after the step. For example, from 7, 7 - 10 = -3 becomes 0 and the
                        // label shows 0.
                        if (imageeditortextactivity.text.shadow < 0) { imageeditortextactivity.text.shadow = 0; }

                        imageeditortextactivity.inizialize_text();
                        textviewshadow.setText(String.valueOf(imageeditortextactivity.text.shadow));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The upper bound is 25, which matches the clamp used by the step of 10.
            imagebuttonshadowgreater.setOnClickListener(v1 -> {
                try {
                    if (imageeditortextactivity.text.shadow < 25) {
                        imageeditortextactivity.text.shadow += 1;
                        imageeditortextactivity.inizialize_text();
                        textviewshadow.setText(String.valueOf(imageeditortextactivity.text.shadow));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowgreater10.setOnClickListener(v1 -> {
                try {
                    if (imageeditortextactivity.text.shadow < 25) {
                        imageeditortextactivity.text.shadow += 10;
                        // For example, from 20, 20 + 10 = 30 becomes 25.
                        if (imageeditortextactivity.text.shadow > 25) { imageeditortextactivity.text.shadow = 25; }

                        imageeditortextactivity.inizialize_text();
                        textviewshadow.setText(String.valueOf(imageeditortextactivity.text.shadow));
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The x and y offsets have no bounds and may go negative. Each click changes the
            // model, redraws the text, then rewrites the label. For example, x at 3 after the
            // lower-by-10 button becomes -7 and reads "-7 px".
            imagebuttonshadowxlower.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowx -= 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowxlower10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowx -= 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowxgreater.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowx += 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowxgreater10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowx += 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The y offset follows the same order as x: model first, then redraw, then label.
            imagebuttonshadowylower.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowy -= 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowy();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowylower10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowy -= 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowy();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowygreater.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowy += 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowy();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonshadowygreater10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.shadowy += 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layoutshadowy();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Starts the colour round trip. Setting colorclick to 3 marks the values that will
            // come back through the shared picker as belonging to this tab's shadow colour.
            textviewshadowcolor.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.colorclick = 3;
                    // The picker is configured entirely through the shared colorpicker object
                    // before the activity starts; the Intent carries no extras. Here it is reset,
                    // the alpha slider and gradient layout are enabled, and the current gradient
                    // mode and start and end colours are loaded.
                    imageeditortextactivity.colorpicker.reset();
                    imageeditortextactivity.colorpicker.set_alphaslider(true);
                    imageeditortextactivity.colorpicker.set_gradientlayout(true);
                    imageeditortextactivity.colorpicker.set_gradient(imageeditortextactivity.text.shadowgradient);
                    imageeditortextactivity.colorpicker.set_colorstart(imageeditortextactivity.text.shadowcolorstart);
                    imageeditortextactivity.colorpicker.set_colorend(imageeditortextactivity.text.shadowcolorend);
                    // Nothing is read back here; the results are applied in onResume once this
                    // fragment resumes after ColorPicker closes.
                    startActivity(new Intent(imageeditoractivity, ColorPicker.class));
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The swatch reuses the label's handler, so both open the picker with the same setup.
            colorpanelshadowcolor.setOnClickListener(v1 -> {
                try {
                    textviewshadowcolor.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            return v;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Runs on every resume, including the return from ColorPicker, but applies picked values only
     * when this tab made the request (colorclick == 3).
     */
    @Override
    public void onResume() {
        try{
            if (imageeditortextactivity.colorclick == 3) {
                // The gradient mode and both colours are copied into the model and the text is
                // redrawn before the labels are updated.
                imageeditortextactivity.text.shadowgradient = imageeditortextactivity.colorpicker.get_gradient();
                imageeditortextactivity.text.shadowcolorstart = imageeditortextactivity.colorpicker.get_colorstart();
                imageeditortextactivity.text.shadowcolorend = imageeditortextactivity.colorpicker.get_colorend();
                imageeditortextactivity.inizialize_text();

                String colortextview = imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.shadowcolorstart);
                // When shadowgradient is above 0 the label shows both colours joined by " - ".
                // Otherwise it shows only the start colour.
                if (imageeditortextactivity.text.shadowgradient > 0) { colortextview = colortextview + " - " + imageeditortextactivity.get_hexcolor(imageeditortextactivity.text.shadowcolorend); }
                textviewshadowcolor.setText(colortextview);
                colorpanelshadowcolor.setColor(imageeditortextactivity.text.shadowcolorstart);

                // Resetting the picker and clearing colorclick keeps a later resume, such as a
                // return from the background, from applying the same values again.
                imageeditortextactivity.colorpicker.reset();
                imageeditortextactivity.colorclick = 0;
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "onDestroy", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        // Because the catch above handles any failure, super.onResume() still runs even when
        // applying the colour fails.
        super.onResume();
    }

    /**
     * Writes the shadow x offset with a " px" suffix, so 12 reads "12 px". It is called once at
     * view creation and after each x button.
     */
    private void inizialize_layoutshadowx() {
        try {
            String text = imageeditortextactivity.text.shadowx + " px";
            textviewshadowx.setText(text);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "inizialize_layoutshadowx", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Writes the y offset the same way. It is called at view creation and after each y button.
     */
    private void inizialize_layoutshadowy() {
        try {
            String text = imageeditortextactivity.text.shadowy + " px";
            textviewshadowy.setText(text);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab2", "inizialize_layoutshadowx", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

}

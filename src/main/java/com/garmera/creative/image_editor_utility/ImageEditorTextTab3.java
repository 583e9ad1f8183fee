/*
 * Moves and orients the text being placed on an image. Buttons shift the text's x and y position
 * by 1 or 10, turn its rotation in quarter steps among -180, -90, 0, 90 and 180, and flip the
 * horizontal and vertical reflection between 1 and -1. Each change goes straight into the text
 * model owned by the ImageEditorTextActivity fragment, then inizialize_text() redraws the text.
 * Only the two position labels are refreshed, because the tab shows no rotation or reflection
 * value. Every handler reports its own exceptions through ClsError.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorTextTab3 extends Fragment {

    /**
     * Host activity, set in onCreateView before anything else uses it.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * Owner of the text model and of inizialize_text(). It comes from the constructor, or from the
     * search in onCreateView after the framework rebuilt the tab.
     */
    private ImageEditorTextActivity imageeditortextactivity;

    /**
     * Kept as fields so the click handlers can rewrite the position labels after onCreateView
     * returns.
     */
    private TextView textviewtextx;
    private TextView textviewtexty;

    /**
     * The fragment gets its state only from this reference (or the one onCreateView finds), not
     * from a Bundle.
     */
    ImageEditorTextTab3(ImageEditorTextActivity Imageeditortextactivity){
        imageeditortextactivity = Imageeditortextactivity;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorTextTab3(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the inflated tab with every button wired, or null if a step outside the label
     * helpers throws; that exception is reported through ClsError.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.image_editor_text_tab3, container, false);

            // The host activity serves as the context for error reports here, and to find the text
            // activity of a recreated tab.
            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Runs only when no reference came through the constructor, and takes the first
            // ImageEditorTextActivity fragment the host holds. If none exists, the label helpers
            // below catch and report the failure themselves, so onCreateView still wires the
            // buttons and returns the view.
            if (imageeditortextactivity == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorTextActivity) {
                        imageeditortextactivity = (ImageEditorTextActivity) fragment;
                        break;
                    }
                }
            }

            textviewtextx = v.findViewById(R.id.textviewtextx_imageeditortexttab3);
            ImageButton imagebuttontextxlower = v.findViewById(R.id.imagebuttontextxlower_imageeditortexttab3);
            ImageButton imagebuttontextxlower10 = v.findViewById(R.id.imagebuttontextxlower10_imageeditortexttab3);
            ImageButton imagebuttontextxgreater = v.findViewById(R.id.imagebuttontextxgreater_imageeditortexttab3);
            ImageButton imagebuttontextxgreater10 = v.findViewById(R.id.imagebuttontextxgreater10_imageeditortexttab3);
            textviewtexty = v.findViewById(R.id.textviewtexty_imageeditortexttab3);
            ImageButton imagebuttontextylower = v.findViewById(R.id.imagebuttontextylower_imageeditortexttab3);
            ImageButton imagebuttontextylower10 = v.findViewById(R.id.imagebuttontextylower10_imageeditortexttab3);
            ImageButton imagebuttontextygreater = v.findViewById(R.id.imagebuttontextygreater_imageeditortexttab3);
            ImageButton imagebuttontextygreater10 = v.findViewById(R.id.imagebuttontextygreater10_imageeditortexttab3);
            ImageButton imagebuttontextrotateleft = v.findViewById(R.id.imagebuttontextrotateleft_imageeditortexttab3);
            ImageButton imagebuttontextrotateright = v.findViewById(R.id.imagebuttontextrotateright_imageeditortexttab3);
            ImageButton imagebuttontexthorizontalreflection = v.findViewById(R.id.imagebuttontexthorizontalreflection_imageeditortexttab3);
            ImageButton imagebuttontextverticalreflection = v.findViewById(R.id.imagebuttontextverticalreflection_imageeditortexttab3);

            // The labels start from the model's current position, so reopening the tab shows what
            // earlier clicks set.
            inizialize_layouttextx();
            inizialize_layouttexty();

            // Position has no bounds on either axis and may go negative. Each click updates the
            // model, redraws, then rewrites the label. For example, x at 5 after the lower-by-10
            // button becomes -5 and reads "-5 px".
            imagebuttontextxlower.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.x -= 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttextx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextxlower10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.x -= 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttextx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextxgreater.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.x += 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttextx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextxgreater10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.x += 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttextx();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The y position works the same way as x, in the same order of model, redraw, then
            // label.
            imagebuttontextylower.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.y -= 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttexty();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextylower10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.y -= 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttexty();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextygreater.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.y += 1;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttexty();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextygreater10.setOnClickListener(v1 -> {
                try {
                    imageeditortextactivity.text.y += 10;
                    imageeditortextactivity.inizialize_text();
                    inizialize_layouttexty();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Rotates by minus 90 and keeps the value within -180 to 180. So 0 goes to -90, 90 to
            // 0 and -90 to -180. Both 180 and -180 go to 90, since -270 and 90 are the same angle.
            imagebuttontextrotateleft.setOnClickListener(v1 -> {
                try {
                    // A value outside the five listed cases matches nothing and stays as it is,
                    // though the text is still redrawn.
                    switch (imageeditortextactivity.text.rotate) {
                        case -90:
                            imageeditortextactivity.text.rotate = -180;
                            break;
                        case 0:
                            imageeditortextactivity.text.rotate = -90;
                            break;
                        case 90:
                            imageeditortextactivity.text.rotate = 0;
                            break;
                        case 180:
                            imageeditortextactivity.text.rotate = 90;
                            break;
                        case -180:
                            imageeditortextactivity.text.rotate = 90;
                            break;
                    }

                    // No label changes here, so only the redraw follows the rotation.
                    imageeditortextactivity.inizialize_text();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Rotates by plus 90 within the same range. So 0 goes to 90, 90 to 180 and -90 to 0.
            // Both 180 and -180 go to -90, since 270 and -90 are the same angle.
            imagebuttontextrotateright.setOnClickListener(v1 -> {
                try {
                    switch (imageeditortextactivity.text.rotate) {
                        case -90:
                            imageeditortextactivity.text.rotate = 0;
                            break;
                        case 0:
                            imageeditortextactivity.text.rotate = 90;
                            break;
                        case 90:
                            imageeditortextactivity.text.rotate = 180;
                            break;
                        case 180:
                            imageeditortextactivity.text.rotate = -90;
                            break;
                        case -180:
                            imageeditortextactivity.text.rotate = -90;
                            break;
                    }

                    imageeditortextactivity.inizialize_text();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Toggles the horizontal reflection between 1 and -1. Any other value is left
            // unchanged, and the text is redrawn either way.
            imagebuttontexthorizontalreflection.setOnClickListener(v1 -> {
                try {
                    switch (imageeditortextactivity.text.reflectionhorizontal) {
                        case 1:
                            imageeditortextactivity.text.reflectionhorizontal = -1;
                            break;
                        case -1:
                            imageeditortextactivity.text.reflectionhorizontal = 1;
                            break;
                    }

                    imageeditortextactivity.inizialize_text();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Same toggle for the vertical reflection, independent of the horizontal one, so both
            // can be -1 at once.
            imagebuttontextverticalreflection.setOnClickListener(v1 -> {
                try {
                    switch (imageeditortextactivity.text.reflectionvertical) {
                        case 1:
                            imageeditortextactivity.text.reflectionvertical = -1;
                            break;
                        case -1:
                            imageeditortextactivity.text.reflectionvertical = 1;
                            break;
                    }

                    imageeditortextactivity.inizialize_text();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The view is returned only after every listener is set, so no button is ever shown
            // without its handler.
            return v;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Writes x with a " px" suffix. If the text fragment is missing, the exception is caught and
     * reported here instead of ending onCreateView.
     */
    private void inizialize_layouttextx() {
        try {
            String text = imageeditortextactivity.text.x + " px";
            textviewtextx.setText(text);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "inizialize_layouttextx", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Writes y with the same " px" suffix and the same local error handling. It is called at
     * creation and after each y button.
     */
    private void inizialize_layouttexty() {
        try {
            String text = imageeditortextactivity.text.y + " px";
            textviewtexty.setText(text);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTab3", "inizialize_layouttextx", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

}

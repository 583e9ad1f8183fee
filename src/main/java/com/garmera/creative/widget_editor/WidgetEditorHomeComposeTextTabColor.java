/*
 * Fragment tab for editing the color of the widget's text layer: a start and end color pair with a
 * gradient setting, plus a normal or inverted toggle. onAttach takes the host activity and its
 * text fragment. onCreateView inflates the layout, binds the views, paints the current state and
 * wires the clicks. Color edits go through the activity's colorpicker object and a
 * ColorPickerBottomsheet kept on the activity, and the save callback writes the results into the
 * text fragment's widgettext before asking the activity to redraw. Every method and listener
 * catches its exceptions and reports them through ClsError instead of throwing.
 */
package com.garmera.creative.widget_editor;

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

public class WidgetEditorHomeComposeTextTabColor extends Fragment {

    /**
     * Host activity, set in onAttach; it supplies the colorpicker, the bottom sheet slot,
     * draw_widget and the activitystatus passed to each error report.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Text fragment whose widgettext is the model this tab edits; widgettext may be null, so every
     * use checks it first.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    private RelativeLayout layoutcolorstart, layoutcolorend;
    private CardView cardviewcolorstart, cardviewcolorend;
    private TextView textviewcolorstart, textviewcolorend;
    private ImageButton imagebuttoncolornormal, imagebuttoncolorinverted;

    @Override
    public void onAttach(Context context) {

        try {

            // The cast requires the fragment to be hosted by WidgetEditorHomeComposeActivity.
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
            // The text fragment is looked up once here, so this tab keeps the reference it got at
            // attach time.
            widgeteditorhomecomposetext = widgeteditorhomecomposeactivity.get_fragmenttext();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

        // super.onAttach runs after the catch, so it is still called when the lookup above fails.
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {

        try {

            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            View view = layoutinflater.inflate(R.layout.image_editor_text_color, viewgroup, false);

            // Order matters: the views must be bound before initialize_layout paints them and
            // before initialize_click sets listeners on them.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            // Returning null leaves the fragment with no view when inflation or setup throws.
            return null;
        }

    }

    private void initialize_var(View view) {

        try {

            layoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            layoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            textviewcolorend = view.findViewById(R.id.textview_colorend);
            // The "normal" button is bound to the button_inverted_no id and the "inverted" button
            // to button_inverted_yes.
            imagebuttoncolornormal = view.findViewById(R.id.button_inverted_no);
            imagebuttoncolorinverted = view.findViewById(R.id.button_inverted_yes);

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_layout() {

        try {

            // Paints the color swatches first, then the selection state of the normal and inverted
            // toggle.
            initialize_colorlayout();
            initialize_imagebuttoncolorlayout();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            // The start and end rows both open the same picker, which edits the gradient, start
            // color and end color together.
            layoutcolorstart.setOnClickListener(view -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            layoutcolorend.setOnClickListener(view -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            imagebuttoncolornormal.setOnClickListener(view -> {
                try {

                    // The model is changed only when the state actually flips, so tapping the
                    // button that is already selected causes no redraw.
                    if (widgeteditorhomecomposetext.widgettext != null) {
                        if (widgeteditorhomecomposetext.widgettext.get_colorinverted()) {
                            widgeteditorhomecomposetext.widgettext.set_colorinverted(false);
                            // Selection highlight is refreshed before the widget is redrawn so the
                            // buttons match the new state.
                            initialize_imagebuttoncolorlayout();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            imagebuttoncolorinverted.setOnClickListener(view -> {
                try {

                    if (widgeteditorhomecomposetext.widgettext != null) {
                        if (!widgeteditorhomecomposetext.widgettext.get_colorinverted()) {
                            widgeteditorhomecomposetext.widgettext.set_colorinverted(true);
                            initialize_imagebuttoncolorlayout();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "initialize_click", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_colorlayout() {

        try {

            // Without a picker or a text model nothing is painted, and the views keep their layout
            // defaults.
            if (widgeteditorhomecomposeactivity.colorpicker != null && widgeteditorhomecomposetext.widgettext != null) {
                // The picker helper paints the swatches from the text's gradient and colors. The
                // end row's layout is passed along with its card and label, while the start row's
                // layout is not.
                widgeteditorhomecomposeactivity.colorpicker.initialize_colorlayout(widgeteditorhomecomposetext.widgettext.get_gradient(), widgeteditorhomecomposetext.widgettext.get_colorstart(),
                        widgeteditorhomecomposetext.widgettext.get_colorend(), cardviewcolorstart, textviewcolorstart, layoutcolorend, cardviewcolorend, textviewcolorend);
            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_imagebuttoncolorlayout() {

        try {

            // A null widgettext falls to the else branch, so "normal" shows as selected.
            if (widgeteditorhomecomposetext.widgettext != null && widgeteditorhomecomposetext.widgettext.get_colorinverted()) {
                imagebuttoncolornormal.setSelected(false);
                imagebuttoncolorinverted.setSelected(true);
            } else {
                imagebuttoncolornormal.setSelected(true);
                imagebuttoncolorinverted.setSelected(false);
            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void open_colorpicker() {

        try {

            if (widgeteditorhomecomposeactivity.colorpicker != null && widgeteditorhomecomposetext.widgettext != null) {

                // The picker is reset, then the alpha slider and the gradient layout are enabled.
                // It is then loaded with the text's current gradient and colors so the sheet opens
                // on them.
                widgeteditorhomecomposeactivity.colorpicker.reset();
                widgeteditorhomecomposeactivity.colorpicker.set_alphaslider(true);
                widgeteditorhomecomposeactivity.colorpicker.set_gradientlayout(true);
                widgeteditorhomecomposeactivity.colorpicker.set_gradient(widgeteditorhomecomposetext.widgettext.get_gradient());
                widgeteditorhomecomposeactivity.colorpicker.set_colorstart(widgeteditorhomecomposetext.widgettext.get_colorstart());
                widgeteditorhomecomposeactivity.colorpicker.set_colorend(widgeteditorhomecomposetext.widgettext.get_colorend());

                // Any earlier sheet is dismissed before a new one is created, which keeps only
                // this tab's sheet showing.
                if (widgeteditorhomecomposeactivity.colorpickerbottomsheet != null) {
                    widgeteditorhomecomposeactivity.colorpickerbottomsheet.dismiss();
                }
                widgeteditorhomecomposeactivity.colorpickerbottomsheet = new ColorPickerBottomsheet();
                // Runs when the sheet reports a save; it reads the results from the activity's
                // colorpicker, not from the sheet.
                widgeteditorhomecomposeactivity.colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {

                        if (widgeteditorhomecomposeactivity.colorpicker != null) {

                            // get_saved separates a confirmed save from a close without saving;
                            // only a confirmed save can change the text.
                            if (widgeteditorhomecomposeactivity.colorpicker.get_saved()) {
                                if (widgeteditorhomecomposetext.widgettext != null) {

                                    int gradienteedited = widgeteditorhomecomposeactivity.colorpicker.get_gradient();
                                    int colorstartedited = widgeteditorhomecomposeactivity.colorpicker.get_colorstart();
                                    int colorendedited = widgeteditorhomecomposeactivity.colorpicker.get_colorend();

                                    // All three values are written if any one differs. For
                                    // example, if only the end color changed, the gradient and
                                    // start color are rewritten unchanged, the swatches are
                                    // repainted and the widget is redrawn once. If none changed,
                                    // no redraw happens.
                                    if (gradienteedited != widgeteditorhomecomposetext.widgettext.get_gradient() || colorstartedited != widgeteditorhomecomposetext.widgettext.get_colorstart() || colorendedited != widgeteditorhomecomposetext.widgettext.get_colorend()) {
                                        widgeteditorhomecomposetext.widgettext.set_gradient(gradienteedited);
                                        widgeteditorhomecomposetext.widgettext.set_colorstart(colorstartedited);
                                        widgeteditorhomecomposetext.widgettext.set_colorend(colorendedited);
                                        initialize_colorlayout();
                                        widgeteditorhomecomposeactivity.draw_widget();
                                    }

                                }
                            }

                            // The picker is reset after every callback, saved or not, so its
                            // values do not carry into the next open.
                            widgeteditorhomecomposeactivity.colorpicker.reset();

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onSave", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                });
                // The sheet is shown through the activity's fragment manager under the tag
                // "ColorPickerBottomsheet".
                widgeteditorhomecomposeactivity.colorpickerbottomsheet.show(widgeteditorhomecomposeactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "open_colorpicker", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

}

/*
 * Fragment tab that edits the border of the text item held by the compose screen's text fragment.
 * A numeric field and plus/minus buttons change the border thickness, a toggle sets the activity's
 * x10 flag used by those buttons, and a color swatch opens the activity's shared color picker for
 * the border color. Each change is written to widgettext, the field or swatch is refreshed from
 * the stored value, and draw_widget on the activity redraws the preview. The activity and text
 * fragment are resolved in onAttach, before onCreateView builds and wires the views. Each border
 * handler does nothing while widgettext is null.
 */
package com.garmera.creative.widget_editor;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class WidgetEditorHomeComposeTextTabThickness extends Fragment {

    /**
     * Host activity, cast from the attach context; it also owns the shared colorpicker, the x10
     * flag and the activitystatus passed to every error report.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Text fragment whose widgettext is the item this tab edits; widgettext may be null, and each
     * border handler checks it first.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    private CardView cardviewcolor;
    private TextView textviewcolor;
    private EditText edittextthickness;
    private ImageButton imagebuttonthicknessnext;
    private ImageButton imagebuttonthicknessback;
    /**
     * Toggle that shows the activity's x10 flag through its selected state.
     */
    private TextView textviewthicknessx10;
    private LinearLayout layoutedge;

    /**
     * Resolves the host and its text fragment before super.onAttach, so both are set by the time
     * onCreateView runs; the context must be a WidgetEditorHomeComposeActivity for the cast to
     * succeed.
     */
    @Override
    public void onAttach(Context context) {

        try {

            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;

            widgeteditorhomecomposetext = widgeteditorhomecomposeactivity.get_fragmenttext();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabThickness", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

        super.onAttach(context);

    }

    /**
     * Inflates layout_thickness, then looks up views, fills them from the current item and
     * attaches listeners, in that order, since each step uses fields set by the one before. On
     * failure the error is reported and null is returned, leaving the tab without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.layout_thickness, container, false);

            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onCreateView", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

        return null;
    }

    private void initialize_var(View view) {

        try {

            cardviewcolor = (CardView) view.findViewById(R.id.cardview_color);
            textviewcolor = (TextView) view.findViewById(R.id.textview_color);
            edittextthickness = (EditText) view.findViewById(R.id.editText_thickness);
            imagebuttonthicknessnext = (ImageButton) view.findViewById(R.id.imageButton_thickness_more);
            imagebuttonthicknessback = (ImageButton) view.findViewById(R.id.imageButton_thickness_less);
            textviewthicknessx10 = (TextView) view.findViewById(R.id.thicknessx10);
            layoutedge = (LinearLayout) view.findViewById(R.id.layout_edge);

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","initialize_var", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_layout() {

        try {

            initialize_colorlayout();
            initialize_edittextthickness();
            // The toggle is restored from the activity's flag rather than kept in the fragment, so
            // a rebuilt view shows the same mode.
            textviewthicknessx10.setSelected(widgeteditorhomecomposeactivity.fragmenttexttabthicknessthicknessx10);
            // The edge row is hidden in this tab whatever the item's state.
            layoutedge.setVisibility(View.GONE);

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","initialize_layout", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            cardviewcolor.setOnClickListener(view -> {

                try {

                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onClick", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // Typing updates the border live. Example: with border 5, typing "12" parses to 12,
            // which differs, so set_border(12) runs, the field is rewritten from get_border() and
            // the widget is redrawn. That rewrite fires onTextChanged again, and the cycle stops
            // once the text parses to the stored border.
            edittextthickness.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    try {

                        if (widgeteditorhomecomposetext.widgettext != null) {

                            // Starts from the current border, so empty or non-numeric text
                            // (parseInt throws) leaves the value equal and nothing is saved or
                            // redrawn; the field keeps what the user typed.
                            int widgettextdata = widgeteditorhomecomposetext.widgettext.get_border();

                            try {
                                widgettextdata = Integer.parseInt(edittextthickness.getText().toString());
                            } catch (Exception ignored) {}

                            if (widgettextdata != widgeteditorhomecomposetext.widgettext.get_border()) {

                                widgeteditorhomecomposetext.widgettext.set_border(widgettextdata);
                                // Rewrites the field from get_border(), so the user sees what
                                // set_border stored; for example, typed "07" is shown as "7" when
                                // the border changes to 7.
                                initialize_edittextthickness();
                                widgeteditorhomecomposeactivity.draw_widget();

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onTextChanged", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps the border up, passing the activity's x10 flag to increase_border. The field
            // and preview refresh only when the border actually changed, so a step that leaves the
            // value as it was does nothing visible.
            imagebuttonthicknessnext.setOnClickListener(view -> {

                try {

                    if (widgeteditorhomecomposetext.widgettext != null) {

                        int widgettextdata = widgeteditorhomecomposetext.widgettext.get_border();

                        widgeteditorhomecomposetext.widgettext.increase_border(widgeteditorhomecomposeactivity.fragmenttexttabthicknessthicknessx10);

                        if (widgettextdata != widgeteditorhomecomposetext.widgettext.get_border()) {

                            initialize_edittextthickness();
                            widgeteditorhomecomposeactivity.draw_widget();

                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onClick", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // Same as the plus button, but through decrease_border.
            imagebuttonthicknessback.setOnClickListener(view -> {

                try {

                    if (widgeteditorhomecomposetext.widgettext != null) {

                        int widgettextdata = widgeteditorhomecomposetext.widgettext.get_border();

                        widgeteditorhomecomposetext.widgettext.decrease_border(widgeteditorhomecomposeactivity.fragmenttexttabthicknessthicknessx10);

                        if (widgettextdata != widgeteditorhomecomposetext.widgettext.get_border()) {

                            initialize_edittextthickness();
                            widgeteditorhomecomposeactivity.draw_widget();

                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onClick", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // Flips the toggle and stores the new state on the activity, where the plus and minus
            // handlers read it on their next click; the border itself is not changed here.
            textviewthicknessx10.setOnClickListener(view -> {

                try {

                    textviewthicknessx10.setSelected(!textviewthicknessx10.isSelected());
                    widgeteditorhomecomposeactivity.fragmenttexttabthicknessthicknessx10 = textviewthicknessx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onClick", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","initialize_click", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    /**
     * Paints the swatch and its label from the item's border color through the activity's
     * colorpicker. It does nothing until both the picker and widgettext exist.
     */
    private void initialize_colorlayout() {

        try {

            if (widgeteditorhomecomposeactivity.colorpicker != null) {

                if (widgeteditorhomecomposetext.widgettext != null) {

                    widgeteditorhomecomposeactivity.colorpicker.initialize_colorlayout(widgeteditorhomecomposetext.widgettext.get_bordercolor(), cardviewcolor, textviewcolor);

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","initialize_colorlayout", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    /**
     * Writes the stored border into the field while keeping the user's caret or selection. Both
     * ends are read before setText and clamped to the new length, since setSelection throws on an
     * index past the end; for example, a caret at 3 in "120" becomes 2 if the field now reads
     * "12".
     */
    private void initialize_edittextthickness() {

        try {

            if (widgeteditorhomecomposetext.widgettext != null) {

                int selectionstart = edittextthickness.getSelectionStart();
                int selectionend = edittextthickness.getSelectionEnd();

                edittextthickness.setText(String.valueOf(widgeteditorhomecomposetext.widgettext.get_border()));

                if (selectionstart > edittextthickness.getText().length()) {
                    selectionstart = edittextthickness.getText().length();
                }

                if (selectionend > edittextthickness.getText().length()) {
                    selectionend = edittextthickness.getText().length();
                }

                edittextthickness.setSelection(selectionstart, selectionend);

            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","initialize_edittextthickness", e.getMessage(),0, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    /**
     * Sets up the activity's shared colorpicker for one solid color: reset, no alpha slider, no
     * gradient, and both start and end set to the current border color. It then opens a new
     * ColorPickerBottomsheet on it.
     */
    private void open_colorpicker() {

        try {

            if (widgeteditorhomecomposeactivity.colorpicker != null) {

                if (widgeteditorhomecomposetext.widgettext != null) {

                    widgeteditorhomecomposeactivity.colorpicker.reset();
                    widgeteditorhomecomposeactivity.colorpicker.set_alphaslider(false);
                    widgeteditorhomecomposeactivity.colorpicker.set_gradientlayout(false);
                    widgeteditorhomecomposeactivity.colorpicker.set_gradient(0);
                    widgeteditorhomecomposeactivity.colorpicker.set_colorstart(widgeteditorhomecomposetext.widgettext.get_bordercolor());
                    widgeteditorhomecomposeactivity.colorpicker.set_colorend(widgeteditorhomecomposetext.widgettext.get_bordercolor());

                    // Any sheet already open is dismissed before the field is replaced, so only
                    // the new one stays on screen.
                    if (widgeteditorhomecomposeactivity.colorpickerbottomsheet != null) {
                        widgeteditorhomecomposeactivity.colorpickerbottomsheet.dismiss();
                    }

                    widgeteditorhomecomposeactivity.colorpickerbottomsheet = new ColorPickerBottomsheet();

                    // On save, the chosen color is read from colorstart only when get_saved() is
                    // true, and an unchanged color skips the write and redraw. The picker is reset
                    // afterwards in either case, so this selection does not carry over to the next
                    // use of the shared picker.
                    widgeteditorhomecomposeactivity.colorpickerbottomsheet.setOnSaveListener(() -> {

                        try {

                            if (widgeteditorhomecomposeactivity.colorpicker != null) {

                                if (widgeteditorhomecomposeactivity.colorpicker.get_saved()) {

                                    if (widgeteditorhomecomposetext.widgettext != null) {

                                        int colordata = widgeteditorhomecomposeactivity.colorpicker.get_colorstart();

                                        if (colordata != widgeteditorhomecomposetext.widgettext.get_bordercolor()) {

                                            widgeteditorhomecomposetext.widgettext.set_bordercolor(colordata);
                                            initialize_colorlayout();
                                            widgeteditorhomecomposeactivity.draw_widget();

                                        }

                                    }

                                }

                                widgeteditorhomecomposeactivity.colorpicker.reset();

                            }

                        } catch (Exception e) {
                            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","onSave", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
                        }

                    });

                    widgeteditorhomecomposeactivity.colorpickerbottomsheet.show(widgeteditorhomecomposeactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity,"WidgetEditorHomeComposeTextTabThickness","open_colorpicker", e.getMessage(),2, true,widgeteditorhomecomposeactivity.activitystatus);
        }

    }

}

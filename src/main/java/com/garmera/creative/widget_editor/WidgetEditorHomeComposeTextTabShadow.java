/*
 * Provides the shadow tab of the text editor as a fragment that edits the shadow settings of the
 * text object held by the sibling text fragment. Every control reads and writes that object's
 * getters and setters directly, re-renders its own field or panel from the stored value, and then
 * asks the host activity to redraw the widget. The host activity supplies the redraw call, the
 * shared color picker and bottom sheet, and four boolean flags that keep the step-toggle state
 * while the view is recreated. Setup must run in order: find views, fill them from the model, then
 * attach listeners.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

/**
 * Holds no shadow data of its own, so every value shown is re-read from the text fragment's
 * widgettext, and every handler does nothing while widgettext is null.
 */
public class WidgetEditorHomeComposeTextTabShadow extends Fragment {

    /**
     * Host activity, set in onAttach by casting the context; it supplies draw_widget, colorpicker,
     * colorpickerbottomsheet, the x10 flags and activitystatus for error reports.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Sibling text fragment taken from the activity once at attach time; its widgettext field is
     * read again on every use, so handlers always act on whatever text object it points to at that
     * moment.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    //layout
    private TextView textshadowblur;
    /**
     * The two shadow-type buttons; their selected states are set from get_shadowtype in
     * initialize_shadowtypelayout, with at most one of them selected.
     */
    private TextView textshadowlong;
    /**
     * Color panel shared by both shadow types, hidden only when the shadow type is 0.
     */
    private ConstraintLayout layoutcolor;

    //color
    private RelativeLayout layoutcolorstart;
    /**
     * These color views are handed to the color picker's initialize_colorlayout, which fills them
     * from the stored gradient and start and end colors.
     */
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout layoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;

    //shadow long
    private ConstraintLayout layoutshadowlong;
    /**
     * Long-shadow controls: the field and the next and back buttons all edit get_shadowlong.
     */
    private EditText edittextrotate;
    private ImageButton imagebuttonrotatenext;
    private ImageButton imagebuttonrotateback;
    /**
     * Its selected state is copied into the activity's fragmenttexttabshadowrotatex10 flag, and
     * that flag is passed to increase_shadowlong and decrease_shadowlong.
     */
    private TextView textviewrotatex10;

    //shadow blur
    private LinearLayout layoutshadowblur;
    /**
     * Blur controls edit get_shadowblur; the step toggle below it is stored in
     * fragmenttexttabshadowblurx10.
     */
    private EditText edittextblur;
    private ImageButton imagebuttonblurnext;
    private ImageButton imagebuttonblurback;
    private TextView textviewblurx10;
    /**
     * Controls for get_shadowblurx; the step toggle is stored in fragmenttexttabshadowblurxx10.
     */
    private EditText edittextblurx;
    private ImageButton imagebuttonblurxnext;
    private ImageButton imagebuttonblurxback;
    private TextView textviewblurxx10;
    /**
     * Controls for get_shadowblury; the step toggle is stored in fragmenttexttabshadowbluryx10.
     */
    private EditText edittextblury;
    private ImageButton imagebuttonblurynext;
    private ImageButton imagebuttonbluryback;
    private TextView textviewbluryx10;

    /**
     * Resolves the host activity and the text fragment before any view is built, because every
     * later method dereferences both. If the cast or lookup throws, the error is reported and both
     * references may stay null.
     */
    @Override
    public void onAttach(Context context) {
        try {
            // The cast throws ClassCastException when the fragment is attached to any other
            // activity type; the catch below reports it.
            this.widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
            // get_fragmenttext must already return the text fragment when this tab attaches,
            // otherwise widgeteditorhomecomposetext stays null and the handlers fail with their
            // errors caught.
            this.widgeteditorhomecomposetext = this.widgeteditorhomecomposeactivity.get_fragmenttext();
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onAttach", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }

        // The superclass call runs after the references are resolved and also runs when resolution
        // failed.
        super.onAttach(context);
    }

    /**
     * Builds the tab's view and wires it; any exception during setup is reported and null is
     * returned in place of the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = null;

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            layout = inflater.inflate(R.layout.layout_shadow, container, false);

            // Order matters: initialize_layout and initialize_click use the fields that
            // initialize_var fills. Filling the fields before the text watchers exist keeps the
            // initial setText calls from firing the watchers.
            this.initialize_var(layout);
            this.initialize_layout();
            this.initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onCreateView", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
            // A partly built layout is dropped, so the fragment shows no view instead of one with
            // unwired controls.
            layout = null;
        }

        return layout;
    }

    /**
     * Looks up every control in the inflated layout; a missing id leaves that field null, and
     * later use of it throws inside a caught block.
     */
    private void initialize_var(View layout) {
        try {

            //layout
            this.textshadowblur = layout.findViewById(R.id.text_shadow);
            this.textshadowlong = layout.findViewById(R.id.text_long_shadow);
            this.layoutcolor = layout.findViewById(R.id.layout_color);

            //color
            this.layoutcolorstart = layout.findViewById(R.id.relativelayout_colorstart);
            this.cardviewcolorstart = layout.findViewById(R.id.cardview_colorstart);
            this.textviewcolorstart = layout.findViewById(R.id.textview_colorstart);
            this.layoutcolorend = layout.findViewById(R.id.relativelayout_colorend);
            this.cardviewcolorend = layout.findViewById(R.id.cardview_colorend);
            this.textviewcolorend = layout.findViewById(R.id.textview_colorend);

            //shadow long
            this.layoutshadowlong = layout.findViewById(R.id.layout_long_shadow);
            this.edittextrotate = layout.findViewById(R.id.edittext_rotate);
            this.imagebuttonrotatenext = layout.findViewById(R.id.imagebutton_next_rotate);
            this.imagebuttonrotateback = layout.findViewById(R.id.imagebutton_back_rotate);
            this.textviewrotatex10 = layout.findViewById(R.id.textview_x10_rotate);

            //shadow blur
            this.layoutshadowblur = layout.findViewById(R.id.layout_shadow);
            this.edittextblur = layout.findViewById(R.id.edittext_blur);
            this.imagebuttonblurnext = layout.findViewById(R.id.imagebutton_next_blur);
            this.imagebuttonblurback = layout.findViewById(R.id.imagebutton_back_blur);
            this.textviewblurx10 = layout.findViewById(R.id.textview_x10_blur);
            this.edittextblurx = layout.findViewById(R.id.editText_move_x);
            this.imagebuttonblurxnext = layout.findViewById(R.id.imageButton_next_x);
            this.imagebuttonblurxback = layout.findViewById(R.id.imageButton_back_x);
            this.textviewblurxx10 = layout.findViewById(R.id.textmovex10);
            this.edittextblury = layout.findViewById(R.id.editText_move_y);
            this.imagebuttonblurynext = layout.findViewById(R.id.imageButton_next_y);
            this.imagebuttonbluryback = layout.findViewById(R.id.imageButton_back_y);
            this.textviewbluryx10 = layout.findViewById(R.id.textmovey10);

        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_var", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Fills the type buttons, color panel and four number fields from the current text object. It
     * runs before any listener is attached, so these writes cause no redraw and no model update.
     */
    private void initialize_layout() {
        try {

            this.initialize_shadowtypelayout();
            this.initialize_colorlayout();
            this.initialize_edittextrotate();
            this.initialize_edittextblur();
            this.initialize_edittextblurx();
            this.initialize_edittextblury();

            // Restores each step toggle from the activity flags, so a toggle set before the view
            // was destroyed shows the same state after it is recreated.
            this.textviewrotatex10.setSelected(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowrotatex10);
            this.textviewblurx10.setSelected(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurx10);
            this.textviewblurxx10.setSelected(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurxx10);
            this.textviewbluryx10.setSelected(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowbluryx10);

        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_layout", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Attaches every listener. Each handler follows the same cycle: change the model, re-render
     * only the affected control from the model, then call draw_widget. Each handler catches and
     * reports its own exceptions.
     */
    private void initialize_click() {
        try {

            // Tapping a type that is already active turns the shadow off: type 1 becomes 0, while
            // type 0 or 2 becomes 1. The long-shadow button below does the same with type 2.
            this.textshadowblur.setOnClickListener(text -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        if (this.widgeteditorhomecomposetext.widgettext.get_shadowtype() == 1) {
                            this.widgeteditorhomecomposetext.widgettext.set_shadowtype(0);
                        } else {
                            this.widgeteditorhomecomposetext.widgettext.set_shadowtype(1);
                        }
                        // The panels are re-rendered before the redraw so that the visible
                        // controls always match the type that was just stored.
                        this.initialize_shadowtypelayout();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.textshadowlong.setOnClickListener(text -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        if (this.widgeteditorhomecomposetext.widgettext.get_shadowtype() == 2) {
                            this.widgeteditorhomecomposetext.widgettext.set_shadowtype(0);
                        } else {
                            this.widgeteditorhomecomposetext.widgettext.set_shadowtype(2);
                        }
                        this.initialize_shadowtypelayout();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // The start and end color rows open the same picker, which edits the gradient mode and
            // both colors together.
            this.layoutcolorstart.setOnClickListener(text -> {
                try {
                    this.open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.layoutcolorend.setOnClickListener(text -> {
                try {
                    this.open_colorpicker();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Pushes typed text into the shadow-long value. Only onTextChanged does work; the
            // other two callbacks are empty.
            this.edittextrotate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (widgeteditorhomecomposetext.widgettext != null) {

                            // Starts from the stored value so that unparsable text leaves value
                            // equal to the model and nothing changes.
                            int value = widgeteditorhomecomposetext.widgettext.get_shadowlong();

                            try {
                                // Empty text, a lone "-" or a number beyond int range throws
                                // NumberFormatException, which is ignored. For example, clearing
                                // the field leaves the model unchanged until a digit is typed.
                                value = Integer.parseInt(edittextrotate.getText().toString());
                            } catch (Exception ignored) { }

                            // This guard also stops recursion: the setText in
                            // initialize_edittextrotate fires this watcher again, and the reparsed
                            // text then equals the stored value, so the second pass does nothing.
                            // Equal values such as "07" against a stored 7 keep the text as typed.
                            if (value != widgeteditorhomecomposetext.widgettext.get_shadowlong()) {
                                widgeteditorhomecomposetext.widgettext.set_shadowlong(value);
                                // Rewrites the field from the model after the setter, so the field
                                // shows what set_shadowlong actually stored, for example "05"
                                // becomes "5".
                                initialize_edittextrotate();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }

                        }
                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Compares before and after so that the field refresh and the redraw happen only when
            // increase_shadowlong actually changed the value.
            this.imagebuttonrotatenext.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        int value = this.widgeteditorhomecomposetext.widgettext.get_shadowlong();
                        // Passes the current step-toggle flag from the activity; the same flag is
                        // read by the back button.
                        this.widgeteditorhomecomposetext.widgettext.increase_shadowlong(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowrotatex10);
                        if (value != this.widgeteditorhomecomposetext.widgettext.get_shadowlong()) {
                            this.initialize_edittextrotate();
                            this.widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.imagebuttonrotateback.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        int value = this.widgeteditorhomecomposetext.widgettext.get_shadowlong();
                        this.widgeteditorhomecomposetext.widgettext.decrease_shadowlong(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowrotatex10);
                        if (value != this.widgeteditorhomecomposetext.widgettext.get_shadowlong()) {
                            this.initialize_edittextrotate();
                            this.widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Flips the toggle and stores the new state on the activity, where the step buttons
            // and initialize_layout read it.
            this.textviewrotatex10.setOnClickListener(text -> {
                try {
                    this.textviewrotatex10.setSelected(!this.textviewrotatex10.isSelected());
                    this.widgeteditorhomecomposeactivity.fragmenttexttabshadowrotatex10 = this.textviewrotatex10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Same parse, compare, store and refresh cycle as the rotate field, applied to
            // get_shadowblur and set_shadowblur.
            this.edittextblur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (widgeteditorhomecomposetext.widgettext != null) {

                            int value = widgeteditorhomecomposetext.widgettext.get_shadowblur();

                            try {
                                value = Integer.parseInt(edittextblur.getText().toString());
                            } catch (Exception ignored) { }

                            // The equality check ends the re-entry caused by
                            // initialize_edittextblur's setText.
                            if (value != widgeteditorhomecomposetext.widgettext.get_shadowblur()) {
                                widgeteditorhomecomposetext.widgettext.set_shadowblur(value);
                                initialize_edittextblur();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }

                        }
                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Refreshes and redraws only when increase_shadowblur changed the stored blur.
            this.imagebuttonblurnext.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        int value = this.widgeteditorhomecomposetext.widgettext.get_shadowblur();
                        this.widgeteditorhomecomposetext.widgettext.increase_shadowblur(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurx10);
                        if (value != this.widgeteditorhomecomposetext.widgettext.get_shadowblur()) {
                            this.initialize_edittextblur();
                            this.widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.imagebuttonblurback.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        int value = this.widgeteditorhomecomposetext.widgettext.get_shadowblur();
                        this.widgeteditorhomecomposetext.widgettext.decrease_shadowblur(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurx10);
                        if (value != this.widgeteditorhomecomposetext.widgettext.get_shadowblur()) {
                            this.initialize_edittextblur();
                            this.widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Stores the blur step toggle in the activity's fragmenttexttabshadowblurx10 flag.
            this.textviewblurx10.setOnClickListener(text -> {
                try {
                    this.textviewblurx10.setSelected(!this.textviewblurx10.isSelected());
                    this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurx10 = this.textviewblurx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Same cycle for the horizontal value, using get_shadowblurx and set_shadowblurx.
            this.edittextblurx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (widgeteditorhomecomposetext.widgettext != null) {

                            int value = widgeteditorhomecomposetext.widgettext.get_shadowblurx();

                            try {
                                value = Integer.parseInt(edittextblurx.getText().toString());
                            } catch (Exception ignored) { }

                            // The guard ends the second, re-entrant call fired by
                            // initialize_edittextblurx's setText.
                            if (value != widgeteditorhomecomposetext.widgettext.get_shadowblurx()) {
                                widgeteditorhomecomposetext.widgettext.set_shadowblurx(value);
                                initialize_edittextblurx();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }

                        }
                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Unlike the rotate and blur buttons, this one refreshes the field and redraws even
            // when increase_shadowblurx leaves the value unchanged.
            this.imagebuttonblurxnext.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        this.widgeteditorhomecomposetext.widgettext.increase_shadowblurx(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurxx10);
                        this.initialize_edittextblurx();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.imagebuttonblurxback.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        this.widgeteditorhomecomposetext.widgettext.decrease_shadowblurx(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurxx10);
                        this.initialize_edittextblurx();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Stores the horizontal step toggle in fragmenttexttabshadowblurxx10.
            this.textviewblurxx10.setOnClickListener(text -> {
                try {
                    this.textviewblurxx10.setSelected(!this.textviewblurxx10.isSelected());
                    this.widgeteditorhomecomposeactivity.fragmenttexttabshadowblurxx10 = this.textviewblurxx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Same cycle for the vertical value, using get_shadowblury and set_shadowblury.
            this.edittextblury.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (widgeteditorhomecomposetext.widgettext != null) {

                            int value = widgeteditorhomecomposetext.widgettext.get_shadowblury();

                            try {
                                value = Integer.parseInt(edittextblury.getText().toString());
                            } catch (Exception ignored) { }

                            // The guard ends the re-entrant call fired by
                            // initialize_edittextblury's setText.
                            if (value != widgeteditorhomecomposetext.widgettext.get_shadowblury()) {
                                widgeteditorhomecomposetext.widgettext.set_shadowblury(value);
                                initialize_edittextblury();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }

                        }
                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Refreshes the field and redraws after every tap, with no before-and-after
            // comparison.
            this.imagebuttonblurynext.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        this.widgeteditorhomecomposetext.widgettext.increase_shadowblury(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowbluryx10);
                        this.initialize_edittextblury();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            this.imagebuttonbluryback.setOnClickListener(image -> {
                try {
                    if (this.widgeteditorhomecomposetext.widgettext != null) {
                        this.widgeteditorhomecomposetext.widgettext.decrease_shadowblury(this.widgeteditorhomecomposeactivity.fragmenttexttabshadowbluryx10);
                        this.initialize_edittextblury();
                        this.widgeteditorhomecomposeactivity.draw_widget();
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Stores the vertical step toggle in fragmenttexttabshadowbluryx10.
            this.textviewbluryx10.setOnClickListener(text -> {
                try {
                    this.textviewbluryx10.setSelected(!this.textviewbluryx10.isSelected());
                    this.widgeteditorhomecomposeactivity.fragmenttexttabshadowbluryx10 = this.textviewbluryx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "onClick", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_click", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Maps the stored shadow type onto button states and panel visibility. Type 1 shows the blur
     * panel and type 2 shows the long-shadow panel; the color panel appears for both.
     */
    private void initialize_shadowtypelayout() {
        try {
            if (this.widgeteditorhomecomposetext.widgettext != null) {
                switch (this.widgeteditorhomecomposetext.widgettext.get_shadowtype()) {
                    // Type 0: neither button is selected and all three panels are hidden.
                    case 0:
                        this.textshadowblur.setSelected(false);
                        this.textshadowlong.setSelected(false);
                        this.layoutcolor.setVisibility(View.GONE);
                        this.layoutshadowlong.setVisibility(View.GONE);
                        this.layoutshadowblur.setVisibility(View.GONE);
                        break;

                    // Type 1: the blur button is selected and the color and blur panels are shown.
                    case 1:
                        this.textshadowblur.setSelected(true);
                        this.textshadowlong.setSelected(false);
                        this.layoutcolor.setVisibility(View.VISIBLE);
                        this.layoutshadowlong.setVisibility(View.GONE);
                        this.layoutshadowblur.setVisibility(View.VISIBLE);
                        break;

                    // Type 2: the long button is selected and the color and long-shadow panels are
                    // shown.
                    case 2:
                        this.textshadowblur.setSelected(false);
                        this.textshadowlong.setSelected(true);
                        this.layoutcolor.setVisibility(View.VISIBLE);
                        this.layoutshadowlong.setVisibility(View.VISIBLE);
                        this.layoutshadowblur.setVisibility(View.GONE);
                        break;

                    // Any other type leaves the views exactly as they were.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_shadowtypelayout", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Refreshes the color swatches from the model through the shared picker; it does nothing when
     * the activity has no picker or there is no text object.
     */
    private void initialize_colorlayout() {
        try {
            if (this.widgeteditorhomecomposeactivity.colorpicker != null && this.widgeteditorhomecomposetext.widgettext != null) {
                // Passes the end-color row layout but not the start row, alongside the start and
                // end card and text views.
                this.widgeteditorhomecomposeactivity.colorpicker.initialize_colorlayout(this.widgeteditorhomecomposetext.widgettext.get_shadowgradient(), this.widgeteditorhomecomposetext.widgettext.get_shadowcolorstart(), this.widgeteditorhomecomposetext.widgettext.get_shadowcolorend(), this.cardviewcolorstart, this.textviewcolorstart, this.layoutcolorend, this.cardviewcolorend, this.textviewcolorend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_colorlayout", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Writes the stored shadow-long value into its field while keeping the cursor where it was,
     * clamped to the new text length.
     */
    private void initialize_edittextrotate() {
        try {
            if (this.widgeteditorhomecomposetext.widgettext != null) {
                int selectionstart = this.edittextrotate.getSelectionStart();
                int selectionend = this.edittextrotate.getSelectionEnd();
                // setText fires the rotate watcher once this runs after initialize_click; that
                // watcher finds the same value and stops.
                this.edittextrotate.setText(String.valueOf(this.widgeteditorhomecomposetext.widgettext.get_shadowlong()));
                // Clamps against the new length, for example a cursor at 2 in "05" becomes 1 after
                // the text is replaced with "5"; positions within range are kept.
                selectionstart = (selectionstart > this.edittextrotate.getText().length()) ? this.edittextrotate.getText().length() : selectionstart;
                selectionend = (selectionend > this.edittextrotate.getText().length()) ? this.edittextrotate.getText().length() : selectionend;
                this.edittextrotate.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_edittextrotate", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Same refresh with cursor clamping for the blur field and get_shadowblur.
     */
    private void initialize_edittextblur() {
        try {
            if (this.widgeteditorhomecomposetext.widgettext != null) {
                int selectionstart = this.edittextblur.getSelectionStart();
                int selectionend = this.edittextblur.getSelectionEnd();
                this.edittextblur.setText(String.valueOf(this.widgeteditorhomecomposetext.widgettext.get_shadowblur()));
                selectionstart = (selectionstart > this.edittextblur.getText().length()) ? this.edittextblur.getText().length() : selectionstart;
                selectionend = (selectionend > this.edittextblur.getText().length()) ? this.edittextblur.getText().length() : selectionend;
                this.edittextblur.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_edittextblur", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Same refresh with cursor clamping for the horizontal field and get_shadowblurx.
     */
    private void initialize_edittextblurx() {
        try {
            if (this.widgeteditorhomecomposetext.widgettext != null) {
                int selectionstart = this.edittextblurx.getSelectionStart();
                int selectionend = this.edittextblurx.getSelectionEnd();
                this.edittextblurx.setText(String.valueOf(this.widgeteditorhomecomposetext.widgettext.get_shadowblurx()));
                selectionstart = (selectionstart > this.edittextblurx.getText().length()) ? this.edittextblurx.getText().length() : selectionstart;
                selectionend = (selectionend > this.edittextblurx.getText().length()) ? this.edittextblurx.getText().length() : selectionend;
                this.edittextblurx.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_edittextblurx", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Same refresh with cursor clamping for the vertical field and get_shadowblury.
     */
    private void initialize_edittextblury() {
        try {
            if (this.widgeteditorhomecomposetext.widgettext != null) {
                int selectionstart = this.edittextblury.getSelectionStart();
                int selectionend = this.edittextblury.getSelectionEnd();
                this.edittextblury.setText(String.valueOf(this.widgeteditorhomecomposetext.widgettext.get_shadowblury()));
                selectionstart = (selectionstart > this.edittextblury.getText().length()) ? this.edittextblury.getText().length() : selectionstart;
                selectionend = (selectionend > this.edittextblury.getText().length()) ? this.edittextblury.getText().length() : selectionend;
                this.edittextblury.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabShadow", "initialize_edittextblury", e.getMessage(), 0, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Loads the shadow's gradient and colors into the activity's shared picker and shows a fresh
     * bottom sheet. On save, the sheet writes the picker's result back to the text object. It does
     * nothing unless both the picker and the text object exist.
     */
    private void open_colorpicker() {
        try {
            if (this.widgeteditorhomecomposeactivity.colorpicker != null && this.widgeteditorhomecomposetext.widgettext != null) {
                // reset runs first, because the picker is shared with other tabs and may still
                // hold their settings.
                this.widgeteditorhomecomposeactivity.colorpicker.reset();
                this.widgeteditorhomecomposeactivity.colorpicker.set_alphaslider(true);
                this.widgeteditorhomecomposeactivity.colorpicker.set_gradientlayout(true);
                this.widgeteditorhomecomposeactivity.colorpicker.set_gradient(this.widgeteditorhomecomposetext.widgettext.get_shadowgradient());
                this.widgeteditorhomecomposeactivity.colorpicker.set_colorstart(this.widgeteditorhomecomposetext.widgettext.get_shadowcolorstart());
                this.widgeteditorhomecomposeactivity.colorpicker.set_colorend(this.widgeteditorhomecomposetext.widgettext.get_shadowcolorend());

                // Dismisses any sheet that is still open, so that only one bottom sheet is active
                // at a time.
                if (this.widgeteditorhomecomposeactivity.colorpickerbottomsheet != null) {
                    this.widgeteditorhomecomposeactivity.colorpickerbottomsheet.dismiss();
                }

                // The new sheet replaces the activity's reference, and its save listener is tied
                // to this tab's text object.
                this.widgeteditorhomecomposeactivity.colorpickerbottomsheet = new ColorPickerBottomsheet();
                this.widgeteditorhomecomposeactivity.colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {
                        if (this.widgeteditorhomecomposeactivity.colorpicker != null) {
                            // get_saved decides whether the picker's result is applied; when it
                            // returns false, nothing in the model changes.
                            if (this.widgeteditorhomecomposeactivity.colorpicker.get_saved() && this.widgeteditorhomecomposetext.widgettext != null) {
                                int gradient = this.widgeteditorhomecomposeactivity.colorpicker.get_gradient();
                                int colorstart = this.widgeteditorhomecomposeactivity.colorpicker.get_colorstart();
                                int colorend = this.widgeteditorhomecomposeactivity.colorpicker.get_colorend();
                                // All three values are written when any one of them differs, so a
                                // change to only the end color still rewrites the gradient mode
                                // and the start color with their current values.
                                if (gradient != this.widgeteditorhomecomposetext.widgettext.get_shadowgradient() || colorstart != this.widgeteditorhomecomposetext.widgettext.get_shadowcolorstart() || colorend != this.widgeteditorhomecomposetext.widgettext.get_shadowcolorend()) {
                                    this.widgeteditorhomecomposetext.widgettext.set_shadowgradient(gradient);
                                    this.widgeteditorhomecomposetext.widgettext.set_shadowcolorstart(colorstart);
                                    this.widgeteditorhomecomposetext.widgettext.set_shadowcolorend(colorend);
                                    this.initialize_colorlayout();
                                    this.widgeteditorhomecomposeactivity.draw_widget();
                                }
                            }
                            // The picker is reset after every save callback, whether or not
                            // anything was applied, so the next user starts clean.
                            this.widgeteditorhomecomposeactivity.colorpicker.reset();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "onSave", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
                    }
                });
                // Shown through the activity's support fragment manager, so the sheet belongs to
                // the activity and not to this fragment.
                this.widgeteditorhomecomposeactivity.colorpickerbottomsheet.show(this.widgeteditorhomecomposeactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ClsError().add_error(this.widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabColor", "open_colorpicker", e.getMessage(), 2, true, this.widgeteditorhomecomposeactivity.activitystatus);
        }
    }

}

/*
 * Edits the text layer of a widget being composed: its content through a text options activity,
 * its font through a font activity, its size through a number field and step buttons, and its
 * alignment through three toggle buttons. Every edit goes to the widgettext object held by the
 * host activity's text fragment, and each accepted change is followed by a call to the host's
 * draw_widget. When an activity result arrives while widgettext is null, the result is parked in
 * fields on the host activity instead. initialize_var applies those parked values the next time
 * the view is built and then clears them. onAttach must run before any other method here, because
 * every method reads the two references it sets.
 */
package com.garmera.creative.widget_editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFontPicker;
import com.garmera.creative.editor_font.FontActivity;

public class WidgetEditorHomeComposeTextTabText extends Fragment {

    /**
     * Host activity, cast from the context in onAttach; it starts activities, redraws the widget,
     * holds parked results and receives error reports.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Text fragment taken from the host; its widgettext field is the object every control edits
     * and may be null, so each handler checks it first.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    /**
     * Opens the text options activity when clicked.
     */
    private TextView textviewcompose;
    /**
     * Opens the font activity when clicked.
     */
    private TextView textviewfont;

    /**
     * Shows the stored size and parses typed digits back into it.
     */
    private EditText edittextsize;

    private Button imagebuttonnext;
    private Button imagebuttonback;

    private Button imagebuttonalignmentleft;
    private Button imagebuttonalignmentcenter;
    private Button imagebuttonalignmentright;

    /**
     * Created in initialize_var; its resource and path are read when the font activity returns OK,
     * and it is reset after every result.
     */
    private ClsFontPicker fontpicker;

    // *** ACTIVITY RESULT *** //

    private final ActivityResultLauncher<Intent> arl_widgeteditorhomecomposetextoptionsactivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Receives the result of the text options activity started from textviewcompose.
        @Override
        public void onActivityResult(ActivityResult result) {
            try {

                // Only RESULT_OK with a non-null, non-empty "text" extra is used; a cancel,
                // missing extras, or null or empty text changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {

                    Intent data = result.getData();
                    if (data != null) {
                        if (data.getExtras() != null) {
                            String extra_text = data.getExtras().getString("text");
                            if (extra_text != null) {
                                if (!extra_text.isEmpty()) {

                                    // With a text object present, the new text is written only
                                    // when it differs from the current text.
                                    if (widgeteditorhomecomposetext.widgettext != null) {
                                        if (!extra_text.equals(widgeteditorhomecomposetext.widgettext.get_text())) {

                                            widgeteditorhomecomposetext.widgettext.set_text(extra_text);

                                        }
                                    } else {
                                        // With no text object yet, the text is parked on the host,
                                        // where initialize_var picks it up and clears it.
                                        widgeteditorhomecomposeactivity.fragmenttexttabtextresulttextoptionactivity = Activity.RESULT_OK;
                                        widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity = extra_text;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onActivityResult", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            }
        }
    });

    /**
     * Receives the result of the font activity opened by open_fontpicker, reading the chosen font
     * from fontpicker rather than from the returned intent.
     */
    private final ActivityResultLauncher<Intent> arl_fontpicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {

                if (result.getResultCode() == Activity.RESULT_OK) {

                    // Both the text object and its font object must exist to update in place;
                    // otherwise the choice is parked on the host.
                    if (widgeteditorhomecomposetext.widgettext != null && widgeteditorhomecomposetext.widgettext.get_font() != null) {

                        // Updates when the resource ids differ, or when both paths are non-null
                        // and unequal; with equal resources and a null picker path, for example,
                        // nothing is written even if the stored path differs.
                        if ((fontpicker.get_resource() != widgeteditorhomecomposetext.widgettext.get_font().get_resource()) ||
                                ((fontpicker.get_path() != null && widgeteditorhomecomposetext.widgettext.get_font().get_path() != null && !fontpicker.get_path().equals(widgeteditorhomecomposetext.widgettext.get_font().get_path())))) {

                            // Resource and path are copied together, so the font never mixes a new
                            // resource with an old path.
                            widgeteditorhomecomposetext.widgettext.get_font().set_resource(fontpicker.get_resource());
                            widgeteditorhomecomposetext.widgettext.get_font().set_path(fontpicker.get_path());

                        }
                    } else {
                        // Parked for initialize_var; the path may be null here, and initialize_var
                        // skips a parked font whose path is null.
                        widgeteditorhomecomposeactivity.fragmenttexttabtextresultfontactivity = Activity.RESULT_OK;
                        widgeteditorhomecomposeactivity.fragmenttexttabtextresourcefontactivity = fontpicker.get_resource();
                        widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity = fontpicker.get_path();
                    }

                }

                // Runs after OK and non-OK results alike, as long as nothing above threw.
                fontpicker.reset();

            } catch (Exception e) {
                new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onActivityResult", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            }
        }
    });

    // *** FRAGMENT METHOD *** //

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // Throws ClassCastException if the fragment sits in any other activity; the catch
            // reports it and attaching continues.
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
            widgeteditorhomecomposetext = widgeteditorhomecomposeactivity.get_fragmenttext();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
        // Called after the setup attempt, so the framework attach still happens when the cast or
        // lookup failed.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {

        View view = null;
        try {

            // Inflated without attaching to the container; the fragment manager adds the returned
            // view itself.
            view = layoutinflater.inflate(R.layout.image_editor_text_text, viewgroup, false);

            // initialize_var must come first, since the layout and click setup use the view
            // references it assigns.
            initialize_var(view);
            initialize_layout();
            initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            // On any failure the fragment returns no view.
            return null;
        }
        return view;
    }

    private void initialize_var(View view) {

        try {

            // Recreated each time the view is built, so a picker state from an earlier view is not
            // reused.
            fontpicker = new ClsFontPicker(widgeteditorhomecomposeactivity);

            textviewcompose = view.findViewById(R.id.text_content_text);
            textviewfont = view.findViewById(R.id.text_family_font);

            edittextsize = view.findViewById(R.id.edittext_size);

            imagebuttonnext = view.findViewById(R.id.imagebutton_size_next);
            imagebuttonback = view.findViewById(R.id.imagebutton_size_back);

            imagebuttonalignmentleft = view.findViewById(R.id.imageButton_alignment_left);
            imagebuttonalignmentcenter = view.findViewById(R.id.imageButton_alignment_center);
            imagebuttonalignmentright = view.findViewById(R.id.imageButton_alignment_right);

            // Parked results are applied only when a text object exists; otherwise they stay on
            // the host untouched.
            if (widgeteditorhomecomposetext.widgettext != null) {

                // Collects both parked updates so the widget is drawn at most once.
                boolean is_widgettext_changed = false;

                // *** Tab text - Text option *** //

                if (widgeteditorhomecomposeactivity.fragmenttexttabtextresulttextoptionactivity == Activity.RESULT_OK && widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity != null) {
                    // Parked text is applied only when its result was OK and it differs from the
                    // current text.
                    if (!widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity.equals(widgeteditorhomecomposetext.widgettext.get_text())) {

                        widgeteditorhomecomposetext.widgettext.set_text(widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity);
                        is_widgettext_changed = true;
                    }
                }
                // Cleared whether or not it was applied, so parked text is used at most once.
                widgeteditorhomecomposeactivity.fragmenttexttabtextresulttextoptionactivity = Activity.RESULT_CANCELED;
                widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity = "";

                // *** Tab text - Font *** //

                if (widgeteditorhomecomposetext.widgettext.get_font() != null) {

                    // A parked path is required to be non-null; open_fontpicker clears it to "",
                    // which passes this test.
                    if (widgeteditorhomecomposeactivity.fragmenttexttabtextresultfontactivity == Activity.RESULT_OK && widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity != null) {
                        // Applies when resources differ, or when the stored path is non-null and
                        // not equal to the parked one; e.g. parked resource 0 against a stored
                        // nonzero resource always applies.
                        if ((widgeteditorhomecomposeactivity.fragmenttexttabtextresourcefontactivity != widgeteditorhomecomposetext.widgettext.get_font().get_resource()) ||
                                ((widgeteditorhomecomposetext.widgettext.get_font().get_path() != null && !widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity.equals(widgeteditorhomecomposetext.widgettext.get_font().get_path())))) {

                            widgeteditorhomecomposetext.widgettext.get_font().set_resource(widgeteditorhomecomposeactivity.fragmenttexttabtextresourcefontactivity);
                            widgeteditorhomecomposetext.widgettext.get_font().set_path(widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity);

                            is_widgettext_changed = true;
                        }
                    }
                    // Reset to the same values open_fontpicker uses as the empty state.
                    widgeteditorhomecomposeactivity.fragmenttexttabtextresultfontactivity = Activity.RESULT_CANCELED;
                    widgeteditorhomecomposeactivity.fragmenttexttabtextresourcefontactivity = 0;
                    widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity = "";
                }

                if (is_widgettext_changed) {

                    // One redraw after applying parked text, font, or both.
                    widgeteditorhomecomposeactivity.draw_widget();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_layout() {

        try {

            // edit text

            initialize_edittextsize();

            // imagebutton

            initialize_imagebuttonalignment();

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_click() {

        try {

            // *** TEXT *** //

            textviewcompose.setOnClickListener(view -> {

                try {

                    // Does nothing while no text object exists; the current text goes to the
                    // options activity as the "text" extra.
                    if (widgeteditorhomecomposetext.widgettext != null) {

                        Intent intent = new Intent(widgeteditorhomecomposeactivity, WidgetEditorHomeComposeTextOptionsActivity.class);
                        intent.putExtra("text", widgeteditorhomecomposetext.widgettext.get_text());

                        // launch returns immediately; the chosen text arrives later through
                        // arl_widgeteditorhomecomposetextoptionsactivity.
                        arl_widgeteditorhomecomposetextoptionsactivity.launch(intent);

                        // Drops any older parked text, so only the result of this launch can be
                        // parked.
                        widgeteditorhomecomposeactivity.fragmenttexttabtextresulttextoptionactivity = Activity.RESULT_CANCELED;
                        widgeteditorhomecomposeactivity.fragmenttexttabtexttexttextoptionactivity = "";

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // *** FONT *** //

            textviewfont.setOnClickListener(view -> {

                try {

                    // Errors inside open_fontpicker are reported there; this catch covers anything
                    // it lets through.
                    open_fontpicker();

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // *** EDIT TEXT - SIZE *** //

            edittextsize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (widgeteditorhomecomposetext.widgettext != null) {

                            // Starts from the stored size, so an empty or non-numeric field keeps
                            // it unchanged.
                            int size = widgeteditorhomecomposetext.widgettext.get_size();
                            try {
                                // Parse failures, such as "" after the field is cleared or an
                                // out-of-range number, are swallowed and leave size at its
                                // default.
                                size = Integer.parseInt(edittextsize.getText().toString());
                            } catch (Exception e) {
                            }

                            // Field "12" with stored 12 does nothing; typing "120" stores 120,
                            // rewrites the field and redraws.
                            if (size != widgeteditorhomecomposetext.widgettext.get_size()) {

                                widgeteditorhomecomposetext.widgettext.set_size(size);
                                // Rewrites the field from the stored size; this fires the watcher
                                // again, but the parsed value then equals the stored size, so the
                                // recursion stops after one pass.
                                initialize_edittextsize();

                                widgeteditorhomecomposeactivity.draw_widget();

                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // *** ImageButton - Size - NEXT *** //

            imagebuttonnext.setOnClickListener(view -> {

                try {

                    if (widgeteditorhomecomposetext.widgettext != null) {

                        // The old size is kept so the redraw happens only if set_size really
                        // changed the stored value.
                        int size = widgeteditorhomecomposetext.widgettext.get_size();
                        widgeteditorhomecomposetext.widgettext.set_size(widgeteditorhomecomposetext.widgettext.get_size() + 1);

                        // If the stored size reads back the same after set_size, the field and
                        // widget are left alone.
                        if (size != widgeteditorhomecomposetext.widgettext.get_size()) {

                            initialize_edittextsize();
                            widgeteditorhomecomposeactivity.draw_widget();

                        }

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // *** ImageButton - Size - BACK *** //

            imagebuttonback.setOnClickListener(view -> {

                try {

                    if (widgeteditorhomecomposetext.widgettext != null) {

                        // Same scheme as the increase button, stepping down by one.
                        int size = widgeteditorhomecomposetext.widgettext.get_size();
                        widgeteditorhomecomposetext.widgettext.set_size(widgeteditorhomecomposetext.widgettext.get_size() - 1);

                        if (size != widgeteditorhomecomposetext.widgettext.get_size()) {

                            initialize_edittextsize();
                            widgeteditorhomecomposeactivity.draw_widget();

                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // *** ImageButton - Alignment - LEFT *** //

            imagebuttonalignmentleft.setOnClickListener(view -> {

                try {

                    // Value 1 is left, per the mapping noted in initialize_imagebuttonalignment;
                    // clicking the already-active side does nothing.
                    if (widgeteditorhomecomposetext.widgettext != null && widgeteditorhomecomposetext.widgettext.get_alignment() != 1) {

                        widgeteditorhomecomposetext.widgettext.set_alignment(1);
                        // Refreshes the selected state of all three buttons from the model, not
                        // just this one.
                        initialize_imagebuttonalignment();

                        widgeteditorhomecomposeactivity.draw_widget();

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // *** ImageButton - Alignment - CENTER *** //

            imagebuttonalignmentcenter.setOnClickListener(view -> {

                try {

                    // Value 0 is center.
                    if (widgeteditorhomecomposetext.widgettext != null && widgeteditorhomecomposetext.widgettext.get_alignment() != 0) {

                        widgeteditorhomecomposetext.widgettext.set_alignment(0);
                        initialize_imagebuttonalignment();

                        widgeteditorhomecomposeactivity.draw_widget();

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

            // *** ImageButton - Alignment - RIGHT *** //

            imagebuttonalignmentright.setOnClickListener(view -> {

                try {

                    // Value 2 is right.
                    if (widgeteditorhomecomposetext.widgettext != null && widgeteditorhomecomposetext.widgettext.get_alignment() != 2) {

                        widgeteditorhomecomposetext.widgettext.set_alignment(2);
                        initialize_imagebuttonalignment();

                        widgeteditorhomecomposeactivity.draw_widget();

                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "initialize_click", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_edittextsize() {

        try {

            if (widgeteditorhomecomposetext.widgettext != null) {

                // The cursor range is saved, since setText below moves the cursor.
                int startselection = edittextsize.getSelectionStart();
                int endselection = edittextsize.getSelectionEnd();

                // Triggers onTextChanged, which finds the parsed text equal to the stored size and
                // stops there.
                edittextsize.setText(String.valueOf(widgeteditorhomecomposetext.widgettext.get_size()));

                // Clamps to the new length; a cursor at 3 in "100" becomes 2 once the text reads
                // "99".
                startselection = startselection > edittextsize.getText().length() ? edittextsize.getText().length() : startselection;
                endselection = endselection > edittextsize.getText().length() ? edittextsize.getText().length() : endselection;
                edittextsize.setSelection(startselection, endselection);

            }
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "initialize_edittextsize", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_imagebuttonalignment() {

        try {

            if (widgeteditorhomecomposetext.widgettext != null) {

                // alignment: 0 = center, 1 = left, 2 = right
                switch (widgeteditorhomecomposetext.widgettext.get_alignment()) {
                    // Exactly one button is selected for 0, 1 or 2; any other value leaves all
                    // three as they were.
                    case 1:

                        imagebuttonalignmentleft.setSelected(true);
                        imagebuttonalignmentcenter.setSelected(false);
                        imagebuttonalignmentright.setSelected(false);

                        break;
                    case 0:

                        imagebuttonalignmentleft.setSelected(false);
                        imagebuttonalignmentcenter.setSelected(true);
                        imagebuttonalignmentright.setSelected(false);

                        break;
                    case 2:

                        imagebuttonalignmentleft.setSelected(false);
                        imagebuttonalignmentcenter.setSelected(false);
                        imagebuttonalignmentright.setSelected(true);

                        break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "initialize_imagebuttonalignment", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void open_fontpicker() {

        try {

            // The chosen font comes back through arl_fontpicker, which reads it from fontpicker.
            Intent intent = new Intent(widgeteditorhomecomposeactivity, FontActivity.class);

            arl_fontpicker.launch(intent);

            // Clears any parked font so that a result from this launch cannot mix with an older
            // one; these are the empty values initialize_var also restores.
            widgeteditorhomecomposeactivity.fragmenttexttabtextresultfontactivity = Activity.RESULT_CANCELED;
            widgeteditorhomecomposeactivity.fragmenttexttabtextresourcefontactivity = 0;
            widgeteditorhomecomposeactivity.fragmenttexttabtextpathfontactivity = "";

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabText", "open_fontpicker", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

}

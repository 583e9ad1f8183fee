/*
 * Shows a three-by-three grid of buttons that picks where the text element being edited in the
 * compose activity is anchored, and keeps the grid's selected state in step with that element's
 * stored anchor code. On attach it keeps the host activity and fetches the text fragment from it,
 * whose widgettext holds the anchor. When the view is created it looks up the nine buttons, marks
 * the one matching the current code, then wires the click listeners, in that order. A click writes
 * a new code into widgettext only when it differs, refreshes the selection, and asks the activity
 * to redraw the widget. Each method catches its own exceptions and reports them through ClsError
 * with the activity and its activitystatus.
 */
package com.garmera.creative.widget_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class WidgetEditorHomeComposeTextTabAnchor extends Fragment {

    /**
     * Host activity, set in onAttach; it receives every error report and its draw_widget is called
     * after each anchor change.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Text fragment taken from the host activity; its widgettext field is the object whose anchor
     * this tab reads and writes, and every access checks that widgettext is not null first.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    /**
     * One button per grid cell; the selected state acts as the indicator, and after
     * initialize_imagebuttonanchor runs with a code from 0 to 8 exactly one of the nine is
     * selected.
     */
    private Button imagebuttonanchortopleft;
    private Button imagebuttonanchortopcenter;
    private Button imagebuttonanchortopright;
    private Button imagebuttonanchorcenterleft;
    private Button imagebuttonanchorcenter;
    private Button imagebuttonanchorcenterright;
    private Button imagebuttonanchorbottomleft;
    private Button imagebuttonanchorbottomcenter;
    private Button imagebuttonanchorbottomright;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in the lifecycle callbacks instead.
     */
    public WidgetEditorHomeComposeTextTabAnchor() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a WidgetEditorHomeComposeActivity; get_fragmenttext is
        // read only here, so this tab keeps the same text fragment reference until it is attached
        // again.
        try {
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
            widgeteditorhomecomposetext = widgeteditorhomecomposeactivity.get_fragmenttext();
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
        // Called after the try block, so the framework's own attach work runs whether or not the
        // lookups above succeeded.
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The three setup calls must run in this order: initialize_var fills the button fields
        // that initialize_layout and initialize_click both dereference.
        try {
            View view;

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = layoutInflater.inflate(R.layout.layout_anchor, viewGroup,false);

            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            // Returning null leaves the fragment with no view after a failure during inflation or
            // setup.
            return null;
        }
    }

    private void initialize_var(View view){
        // Each lookup searches the freshly inflated view; an id missing from the layout leaves its
        // field null, and the later setSelected or setOnClickListener call on it throws and is
        // reported by that method's handler.
        try {
            imagebuttonanchortopleft = view.findViewById(R.id.imageButton_top_left);
            imagebuttonanchortopcenter = view.findViewById(R.id.imageButton_top_center);
            imagebuttonanchortopright = view.findViewById(R.id.imageButton_top_right);
            imagebuttonanchorcenterleft = view.findViewById(R.id.imageButton_center_left);
            imagebuttonanchorcenter = view.findViewById(R.id.imageButton_center_center);
            imagebuttonanchorcenterright = view.findViewById(R.id.imageButton_center_right);
            imagebuttonanchorbottomleft = view.findViewById(R.id.imageButton_bottom_left);
            imagebuttonanchorbottomcenter = view.findViewById(R.id.imageButton_bottom_center);
            imagebuttonanchorbottomright = view.findViewById(R.id.imageButton_bottom_right);
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_layout(){
        // Only syncs the grid to the anchor already stored, so the correct cell shows as selected
        // before any click.
        try {
            initialize_imagebuttonanchor();
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_click(){
        // All nine listeners share one pattern and differ only in the anchor code they write: 1,
        // 2, 3 across the top row, 4 and 5 for the left and right cells of the middle row, 0 for
        // the middle cell, and 6, 7, 8 across the bottom row.
        try {
            imagebuttonanchortopleft.setOnClickListener(view -> {
                try {

                    // Nothing happens while no text element is loaded into widgettext, so clicks
                    // before one exists change nothing.
                    if(widgeteditorhomecomposetext.widgettext != null){
                        // Skipping an unchanged code avoids a redundant selection refresh and
                        // redraw; for example, with the anchor at 0, tapping top-left sets 1,
                        // selects top-left, clears the center and redraws, while a second tap
                        // finds 1 already set and does nothing.
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 1){
                            widgeteditorhomecomposetext.widgettext.set_anchor(1);
                            // Refreshes the selection from the value just stored rather than from
                            // the tapped button, so the grid always mirrors the model.
                            initialize_imagebuttonanchor();
                            // Redraws last so the preview uses the anchor that was just stored.
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    // Failures inside a listener are reported with level 2, while the setup
                    // methods pass 0.
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Top-center writes code 2.
            imagebuttonanchortopcenter.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 2){
                            widgeteditorhomecomposetext.widgettext.set_anchor(2);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Top-right writes code 3.
            imagebuttonanchortopright.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 3){
                            widgeteditorhomecomposetext.widgettext.set_anchor(3);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Center-left writes code 4.
            imagebuttonanchorcenterleft.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 4){
                            widgeteditorhomecomposetext.widgettext.set_anchor(4);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // The middle cell writes 0, not the next number in row order, which is why
            // center-right below uses 5.
            imagebuttonanchorcenter.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 0){
                            widgeteditorhomecomposetext.widgettext.set_anchor(0);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Center-right writes code 5.
            imagebuttonanchorcenterright.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 5){
                            widgeteditorhomecomposetext.widgettext.set_anchor(5);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Bottom-left writes code 6.
            imagebuttonanchorbottomleft.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 6){
                            widgeteditorhomecomposetext.widgettext.set_anchor(6);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Bottom-center writes code 7.
            imagebuttonanchorbottomcenter.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 7){
                            widgeteditorhomecomposetext.widgettext.set_anchor(7);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Bottom-right writes code 8, the last code the switch below recognises.
            imagebuttonanchorbottomright.setOnClickListener(view -> {
                try {

                    if(widgeteditorhomecomposetext.widgettext != null){
                        if(widgeteditorhomecomposetext.widgettext.get_anchor() != 8){
                            widgeteditorhomecomposetext.widgettext.set_anchor(8);
                            initialize_imagebuttonanchor();
                            widgeteditorhomecomposeactivity.draw_widget();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            // Reached only if attaching a listener fails, such as a button field left null by
            // initialize_var; listeners attached before that point stay in place.
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "initialize_click", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Maps the stored anchor code onto the nine buttons, using the same code table as the
     * listeners; it is called once at view creation and again after each change.
     */
    private void initialize_imagebuttonanchor(){
        try {

            // With no text element the buttons keep whatever selected state they already had.
            if(widgeteditorhomecomposetext.widgettext != null) {

                // Every case sets all nine buttons explicitly, so the previously selected cell is
                // cleared without tracking which one it was; a code outside 0 to 8 matches no case
                // and leaves the grid as it was.
                switch (widgeteditorhomecomposetext.widgettext.get_anchor()) {
                    // Code 0 selects only the middle cell.
                    case 0:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(true);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 1 selects only the top-left cell.
                    case 1:
                        imagebuttonanchortopleft.setSelected(true);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 2 selects only the top-center cell.
                    case 2:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(true);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 3 selects only the top-right cell.
                    case 3:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(true);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 4 selects only the center-left cell.
                    case 4:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(true);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 5 selects only the center-right cell.
                    case 5:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(true);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 6 selects only the bottom-left cell.
                    case 6:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(true);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 7 selects only the bottom-center cell.
                    case 7:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(true);
                        imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 8 selects only the bottom-right cell.
                    case 8:
                        imagebuttonanchortopleft.setSelected(false);
                        imagebuttonanchortopcenter.setSelected(false);
                        imagebuttonanchortopright.setSelected(false);
                        imagebuttonanchorcenterleft.setSelected(false);
                        imagebuttonanchorcenter.setSelected(false);
                        imagebuttonanchorcenterright.setSelected(false);
                        imagebuttonanchorbottomleft.setSelected(false);
                        imagebuttonanchorbottomcenter.setSelected(false);
                        imagebuttonanchorbottomright.setSelected(true);
                        break;
                }

            }

        } catch (Exception e) {
            // A failure partway through a case can leave some buttons updated and others not,
            // until the next successful refresh sets all nine again.
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

}

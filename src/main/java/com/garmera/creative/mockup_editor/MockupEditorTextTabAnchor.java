/*
 * Shows a three-by-three grid of buttons that picks where the editor's current text is anchored,
 * and keeps the grid's selected state in step with that anchor. The fragment gets the host
 * MockupEditorActivity in onAttach. onCreateView then inflates the layout, binds the nine buttons,
 * marks the button that matches the text's current anchor and installs the click handlers. A click
 * compares the button's anchor code with the text's code, and only on a change calls the
 * activity's initialize_textundo, writes the new code with set_anchor, reselects the buttons and
 * calls the activity's initialize_mockup. Each step wraps its work in try/catch and reports
 * failures through ClsError, passing the activity and its activitystatus.
 */
package com.garmera.creative.mockup_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class MockupEditorTextTabAnchor extends Fragment {

    /**
     * Host activity, cast from the Context in onAttach. Every method reads the editor model
     * through its mockupeditor field and hands the activity and its activitystatus to ClsError. It
     * stays null until onAttach assigns it.
     */
    private MockupEditorActivity mockupeditoractivity;

    /**
     * The nine buttons form a three-by-three grid, and each maps to one integer anchor code on the
     * text: top row 1, 2, 3; middle row 4, 0, 5; bottom row 6, 7, 8. A reordered or extended grid
     * must keep this mapping in both the click handlers and the switch in
     * initialize_imagebuttonanchor.
     */
    private Button imagebuttonanchortopleft;
    private Button imagebuttonanchortopcenter;
    private Button imagebuttonanchortopright;
    private Button imagebuttonanchorcenterleft;
    /**
     * The center cell uses code 0, not 5; code 5 belongs to the center-right button below it.
     */
    private Button imagebuttonanchorcenter;
    private Button imagebuttonanchorcenterright;
    private Button imagebuttonanchorbottomleft;
    private Button imagebuttonanchorbottomcenter;
    private Button imagebuttonanchorbottomright;

    /**
     * Stores the host as MockupEditorActivity before calling super, so the field is set before
     * onCreateView runs later in the fragment lifecycle. The cast is the only way this fragment
     * reaches the editor, so it must be hosted by that activity.
     */
    @Override
    public void onAttach(Context context) {
        try {

            mockupeditoractivity = (MockupEditorActivity) context;

        }catch (Exception e){
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onAttach", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        // Runs whether or not the cast above succeeded.
        super.onAttach(context);
    }

    /**
     * Builds the view in a fixed order: the layout is inflated, the buttons are looked up, the
     * grid selection is set from the model, and only then are listeners attached, since both later
     * steps use the button fields filled by initialize_var. Each helper catches its own
     * exceptions, so the outer catch mainly sees a failure of the inflate call; in that case the
     * error is reported and the method falls through to return null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View root = inflater.inflate(R.layout.layout_anchor, container, false);

            initialize_var(root);

            initialize_layout();

            initialize_click();

            return root;

        }catch (Exception e){
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onCreateView", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        // Reached only after the catch above; a null return leaves the fragment without a view.
        return null;
    }

    /**
     * Must run before initialize_layout and initialize_click, which call methods on these fields.
     * If a lookup throws part way, the fields after that point stay unassigned and the error is
     * reported here rather than in the callers.
     */
    private void initialize_var(View root) {
        try {

            imagebuttonanchortopleft = root.findViewById(R.id.imageButton_top_left);
            imagebuttonanchortopcenter = root.findViewById(R.id.imageButton_top_center);
            imagebuttonanchortopright = root.findViewById(R.id.imageButton_top_right);
            imagebuttonanchorcenterleft = root.findViewById(R.id.imageButton_center_left);
            imagebuttonanchorcenter = root.findViewById(R.id.imageButton_center_center);
            imagebuttonanchorcenterright = root.findViewById(R.id.imageButton_center_right);
            imagebuttonanchorbottomleft = root.findViewById(R.id.imageButton_bottom_left);
            imagebuttonanchorbottomcenter = root.findViewById(R.id.imageButton_bottom_center);
            imagebuttonanchorbottomright = root.findViewById(R.id.imageButton_bottom_right);

        }catch (Exception e){
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "initialize_var", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Sets the grid's selection from the text's stored anchor each time the view is created, so
     * the tab opens showing the anchor already in effect.
     */
    private void initialize_layout() {
        try {

            initialize_imagebuttonanchor();

        }catch (Exception e){
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Installs one listener per button. All nine follow the same pattern and differ only in the
     * anchor code they compare and write, which matches the mapping on the field declarations.
     * Errors raised while a listener runs are caught inside that listener, so the outer catch only
     * covers the setOnClickListener calls.
     */
    private void initialize_click() {
        try {

            imagebuttonanchortopleft.setOnClickListener(v -> {
                try {

                    // Does nothing when the activity has no editor or the editor has no text, so
                    // clicks made before a text exists leave both the model and the grid
                    // unchanged.
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Clicking the button that is already selected (anchor already 1) skips
                        // the whole block, so initialize_textundo is not called and
                        // initialize_mockup does not run.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 1) {
                            // Called before set_anchor so it runs while the text still holds the
                            // old anchor; moving it after the change would let it see only the new
                            // value.
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(1, true);

                            // Reselects the grid from the model rather than from the clicked
                            // button, so the highlight follows whatever value get_anchor now
                            // returns.
                            initialize_imagebuttonanchor();

                            // Runs last, after both the model and the grid have been updated.
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    // A failure inside any handler is reported under the method name onClick, so
                    // all nine handlers share that label when passed to ClsError.
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchortopcenter.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Top-center writes code 2, using the same guard, call order and refresh
                        // as the top-left handler.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 2) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(2, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchortopright.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Top-right uses code 3.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 3) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(3, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorcenterleft.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Center-left uses code 4.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 4) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(4, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorcenter.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // The center button uses code 0, so a text whose anchor is still 0 ignores
                        // this click. For example, with anchor 3 set, a click here calls
                        // initialize_textundo, stores 0 and moves the highlight from top-right to
                        // center.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 0) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(0, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorcenterright.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Center-right uses code 5, which falls between 4 and 6 because the center
                        // has taken 0.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 5) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(5, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorbottomleft.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Bottom-left uses code 6.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 6) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(6, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorbottomcenter.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Bottom-center uses code 7.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 7) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(7, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonanchorbottomright.setOnClickListener(v -> {
                try {

                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        // Bottom-right uses code 8, the highest code the switch in
                        // initialize_imagebuttonanchor handles.
                        if (mockupeditoractivity.mockupeditor.get_text().get_anchor() != 8) {
                            mockupeditoractivity.initialize_textundo();

                            mockupeditoractivity.mockupeditor.get_text().set_anchor(8, true);

                            initialize_imagebuttonanchor();

                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }

                }catch (Exception e){
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

        }catch (Exception e){
            // Reached only if attaching a listener fails, for example when a button lookup left a
            // field null.
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "initialize_click", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Marks exactly one grid button as selected, the one whose code equals the text's current
     * anchor, and clears the other eight, so the grid behaves like a radio group. It is called
     * once when the view is built and again by each click handler after set_anchor.
     */
    private void initialize_imagebuttonanchor() {
        try {

            // Without an editor or a text, the buttons keep whatever selected state they already
            // had.
            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                // Codes outside 0 to 8 match no case, so the buttons are left as they were rather
                // than all cleared; for example, an anchor of 9 keeps the previous highlight.
                switch (mockupeditoractivity.mockupeditor.get_text().get_anchor()) {
                    // Top-left cell. Each case sets one button to true and the remaining eight to
                    // false.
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
                    // Code 0 is the center cell; its case sits between 4 and 5 to follow the
                    // grid's reading order.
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

        }catch (Exception e){
            // Any exception here, such as one from a button field that initialize_var left
            // unassigned, is reported with this method's name.
            new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
    }

}

/*
 * Shows a 3x3 grid of buttons that sets the anchor of the text object held by the editor's text
 * fragment. onAttach takes the host activity and asks it for that fragment, and onCreateView then
 * inflates the layout, binds the nine buttons, highlights the one matching the current anchor and
 * installs the click listeners, in that order. Each click writes an anchor code from 0 to 8 into
 * the shared text object, re-highlights the grid from that value and asks the text fragment to
 * redraw through add_text(true). Every step catches its own exceptions and reports them through
 * ClsError instead of letting them reach the framework.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorTextTabAnchor extends Fragment {

    /**
     * Host activity, set in onAttach; it is also the target of every error report and supplies
     * activitystatus for it.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * Text fragment taken from the host; its text field is read again on every click, so the
     * buttons always act on whatever text object it holds at that moment.
     */
    private ImageEditorText imageeditortext;

    /**
     * Nine grid buttons, one per anchor code; they are bound in initialize_var and must be set
     * before initialize_imagebuttonanchor or any listener dereferences them.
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

    @Override
    public void onAttach(Context context) {

        try {

            // The host must be an ImageEditorActivity, since the context is cast to it; a
            // different host makes the cast throw into the catch below.
            this.imageeditoractivity = (ImageEditorActivity)context;

            // The text fragment reference is captured once here and reused by the listeners for
            // the fragment's lifetime.
            this.imageeditortext = this.imageeditoractivity.get_fragmenttext();

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onAttach", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

        // Called after the try block, so the superclass attach still runs even when reading the
        // host failed.
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself; attaching here as well would give the view two parents.
            View view = layoutinflater.inflate(R.layout.layout_anchor, viewgroup, false);

            // Binding must come first: the highlight and listener steps that follow both
            // dereference the button fields.
            this.initialize_var(view);

            // Highlights the button for the current anchor before any click can happen, so the
            // grid opens showing the text's existing setting.
            this.initialize_layout();

            this.initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onCreateView", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

        // Mostly reached when inflation throws, since the three helper calls catch their own
        // exceptions; returning null leaves the fragment with no view.
        return null;

    }

    /**
     * Looks up each button by id in the inflated view and keeps it in a field; an id missing from
     * the layout leaves that field null, which later shows up as exceptions caught in the
     * highlight or click code.
     */
    private void initialize_var(View view) {

        try {

            this.imagebuttonanchortopleft = (Button) view.findViewById(R.id.imageButton_top_left);
            this.imagebuttonanchortopcenter = (Button) view.findViewById(R.id.imageButton_top_center);
            this.imagebuttonanchortopright = (Button) view.findViewById(R.id.imageButton_top_right);
            this.imagebuttonanchorcenterleft = (Button) view.findViewById(R.id.imageButton_center_left);
            this.imagebuttonanchorcenter = (Button) view.findViewById(R.id.imageButton_center_center);
            this.imagebuttonanchorcenterright = (Button) view.findViewById(R.id.imageButton_center_right);
            this.imagebuttonanchorbottomleft = (Button) view.findViewById(R.id.imageButton_bottom_left);
            this.imagebuttonanchorbottomcenter = (Button) view.findViewById(R.id.imageButton_bottom_center);
            this.imagebuttonanchorbottomright = (Button) view.findViewById(R.id.imageButton_bottom_right);

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "initialize_var", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

    }

    /**
     * Delegates to initialize_imagebuttonanchor; kept separate so the same highlight routine
     * serves both first display and each click.
     */
    private void initialize_layout() {

        try {

            this.initialize_imagebuttonanchor();

        } catch (Exception e) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

    }

    /**
     * Installs nine listeners that share one pattern and differ only in the anchor code they
     * write.
     */
    private void initialize_click() {

        try {

            // Top-left writes code 1. A click does nothing when no text object exists or when the
            // anchor already equals 1, which avoids a redundant redraw; otherwise the anchor is
            // set first, because the highlight step reads it back with get_anchor, and the redraw
            // comes last so it uses the new anchor.
            this.imagebuttonanchortopleft.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 1) {

                            this.imageeditortext.text.set_anchor(1, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    // Click failures pass level 2 to add_error, while setup failures in this class
                    // pass 0.
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Top-center writes code 2, under the same null and unchanged-anchor guards.
            this.imagebuttonanchortopcenter.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 2) {

                            this.imageeditortext.text.set_anchor(2, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Top-right writes code 3, completing the top row as 1, 2, 3 from left to right.
            this.imagebuttonanchortopright.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 3) {

                            this.imageeditortext.text.set_anchor(3, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);
                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Center-left writes code 4.
            this.imagebuttonanchorcenterleft.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 4) {

                            this.imageeditortext.text.set_anchor(4, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // The middle button writes code 0 rather than following the row order, so the
            // center-row codes read 4, 0, 5 from left to right.
            this.imagebuttonanchorcenter.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 0) {

                            this.imageeditortext.text.set_anchor(0, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Center-right writes code 5.
            this.imagebuttonanchorcenterright.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 5) {

                            this.imageeditortext.text.set_anchor(5, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Bottom-left writes code 6; the bottom row runs 6, 7, 8 from left to right.
            this.imagebuttonanchorbottomleft.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 6) {

                            this.imageeditortext.text.set_anchor(6, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Bottom-center writes code 7.
            this.imagebuttonanchorbottomcenter.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 7) {

                            this.imageeditortext.text.set_anchor(7, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });


            // Bottom-right writes code 8, the highest code the grid produces.
            this.imagebuttonanchorbottomright.setOnClickListener(view -> {

                try {

                    if(this.imageeditortext.text != null) {

                        if(this.imageeditortext.text.get_anchor() != 8) {

                            this.imageeditortext.text.set_anchor(8, true);

                            this.initialize_imagebuttonanchor();

                            this.imageeditortext.add_text(true);

                        }

                    }

                }catch (Exception e) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }

            });

        } catch (Exception e) {
            // Reached if attaching a listener throws, for example when a button field stayed null;
            // listeners attached before that point stay active.
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "initialize_click", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

    }

    /**
     * Sets the selected state of all nine buttons from the text's anchor so that exactly one is
     * marked, which a selector background can render as highlighted. With anchor 5, for example,
     * only center-right becomes selected and the other eight are cleared. With no text object
     * nothing changes, and an anchor outside 0 to 8 matches no case, so the buttons keep their
     * previous states.
     */
    private void initialize_imagebuttonanchor() {

        try {

            if(this.imageeditortext.text != null) {

                switch (this.imageeditortext.text.get_anchor()) {

                    // Code 0 marks the middle button, matching the center listener.
                    case 0:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(true);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 1 marks top-left.
                    case 1:
                        this.imagebuttonanchortopleft.setSelected(true);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 2 marks top-center.
                    case 2:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(true);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 3 marks top-right.
                    case 3:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(true);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 4 marks center-left.
                    case 4:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(true);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 5 marks center-right.
                    case 5:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(true);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 6 marks bottom-left.
                    case 6:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(true);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 7 marks bottom-center.
                    case 7:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(true);
                        this.imagebuttonanchorbottomright.setSelected(false);
                        break;
                    // Code 8 marks bottom-right.
                    case 8:
                        this.imagebuttonanchortopleft.setSelected(false);
                        this.imagebuttonanchortopcenter.setSelected(false);
                        this.imagebuttonanchortopright.setSelected(false);
                        this.imagebuttonanchorcenterleft.setSelected(false);
                        this.imagebuttonanchorcenter.setSelected(false);
                        this.imagebuttonanchorcenterright.setSelected(false);
                        this.imagebuttonanchorbottomleft.setSelected(false);
                        this.imagebuttonanchorbottomcenter.setSelected(false);
                        this.imagebuttonanchorbottomright.setSelected(true);
                        break;

                }

            }

        } catch (Exception e) {
            // Reports failures from the highlight step, such as an unbound button, with level 0;
            // it is called from setup and also from inside click listeners, and the same tag is
            // used in both cases.
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

    }

}

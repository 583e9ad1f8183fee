/*
 * Shows a three-by-three grid of buttons that chooses where the current frame's text is anchored,
 * and keeps the grid's selected state matched to that anchor. onAttach stores the host
 * FrameActivity. onCreateView inflates the grid and runs three setup steps in a fixed order: bind
 * the buttons, highlight the current anchor, then register click listeners. Each click reads and
 * writes the anchor through frameactivity.frame.get_text(), re-highlights the grid and asks the
 * activity to redraw. Every step catches its own exceptions and reports them through ClsError
 * instead of letting them propagate.
 */
package com.garmera.creative.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

/**
 * Holds no anchor value of its own: the anchor is read from the activity's current frame each
 * time, so the highlighted button follows whatever text the activity holds when a refresh runs.
 */
public class FrameTextTabAnchor extends Fragment {

    /**
     * Host activity, assigned in onAttach and used afterwards for the frame, the undo and redraw
     * calls, and the activitystatus passed with every error report.
     */
    private FrameActivity frameactivity;

    /**
     * The nine grid buttons, assigned in initialize_var. Anchor values by button: top-left 1,
     * top-center 2, top-right 3, center-left 4, center 0, center-right 5, bottom-left 6,
     * bottom-center 7, bottom-right 8.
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

            // The cast requires the fragment to be attached to a FrameActivity, because every
            // later step reaches frame, undo and redraw through this reference.
            frameactivity = (FrameActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup group, Bundle savedInstanceState) {

        View view = null;

        try {

            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            view = layoutinflater.inflate(R.layout.layout_anchor, group, false);

            // Order matters: initialize_layout and initialize_click call methods on the button
            // fields, so the fields must be bound first or those calls throw on null and are only
            // reported.
            initialize_var(view);
            initialize_layout();
            initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            // On any setup failure the fragment returns no view rather than a partly wired one.
            view = null;
        }

        return view;
    }

    /**
     * Looks up each button by id in the inflated view. If an id is absent the field stays null,
     * and the later setSelected or setOnClickListener calls on it throw inside their own try
     * blocks.
     */
    private void initialize_var(View v) {
        try {

            imagebuttonanchortopleft = (Button) v.findViewById(R.id.imageButton_top_left);
            imagebuttonanchortopcenter = (Button) v.findViewById(R.id.imageButton_top_center);
            imagebuttonanchortopright = (Button) v.findViewById(R.id.imageButton_top_right);
            imagebuttonanchorcenterleft = (Button) v.findViewById(R.id.imageButton_center_left);
            imagebuttonanchorcenter = (Button) v.findViewById(R.id.imageButton_center_center);
            imagebuttonanchorcenterright = (Button) v.findViewById(R.id.imageButton_center_right);
            imagebuttonanchorbottomleft = (Button) v.findViewById(R.id.imageButton_bottom_left);
            imagebuttonanchorbottomcenter = (Button) v.findViewById(R.id.imageButton_bottom_center);
            imagebuttonanchorbottomright = (Button) v.findViewById(R.id.imageButton_bottom_right);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Initial layout pass; it only applies the current anchor highlight, so the grid is correct
     * before the user taps anything.
     */
    private void initialize_layout() {
        try {

            initialize_imagebuttonanchor();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Registers one listener per button. All nine share the same steps and differ only in the
     * anchor value they compare against and set.
     */
    private void initialize_click() {
        try {

            // Example: the text's anchor is 0 and the user taps this button; 0 != 1, so undo runs,
            // the anchor becomes 1, case 1 in initialize_imagebuttonanchor selects this button and
            // clears the center one, and the frame is redrawn. A second tap finds the anchor
            // already 1 and does nothing.
            imagebuttonanchortopleft.setOnClickListener(view -> {
                try {

                    // Skips the tap when there is no frame or text, and when the anchor already
                    // equals this button's value, so repeated taps add no undo step and trigger no
                    // redraw.
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 1) {
                        // Runs before set_anchor, so it executes while the text still holds the
                        // previous anchor.
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(1, true);
                        // Refreshes the highlight only after the new value is stored, because the
                        // refresh reads the anchor back from the text.
                        initialize_imagebuttonanchor();
                        // Asks the activity to redraw the frame so the new anchor becomes visible.
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    // Caught inside the listener, so a failure during a click is reported under
                    // "onClick" and does not escape into the click handling.
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps as top-left, with anchor value 2.
            imagebuttonanchortopcenter.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 2) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(2, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 3.
            imagebuttonanchortopright.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 3) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(3, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 4.
            imagebuttonanchorcenterleft.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 4) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(4, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // The middle button uses value 0, not 5, so the values do not run in grid order; 5
            // belongs to the button right of it.
            imagebuttonanchorcenter.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 0) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(0, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 5.
            imagebuttonanchorcenterright.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 5) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(5, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 6.
            imagebuttonanchorbottomleft.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 6) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(6, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 7.
            imagebuttonanchorbottomcenter.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 7) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(7, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps, with anchor value 8.
            imagebuttonanchorbottomright.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_anchor() != 8) {
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_anchor(8, true);
                        initialize_imagebuttonanchor();
                        frameactivity.initialize_frame(4);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            // This catch covers only the registration of listeners; exceptions thrown later during
            // a tap are handled inside each listener.
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Makes the grid behave like a single choice: for each known anchor it sets exactly one button
     * selected and all eight others unselected, so the previous highlight is always cleared.
     * Called once during layout and again after every anchor change.
     */
    private void initialize_imagebuttonanchor() {
        try {

            // With no frame or no text, the buttons keep whatever selected state they already had.
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                // Handles the values 0 to 8 explicitly; the case order follows the grid positions,
                // which is why 0 sits between 4 and 5.
                switch (frameactivity.frame.get_text().get_anchor()) {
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
                    // Value 0 selects the middle button of the grid.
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

                    // Any other value leaves all nine buttons unchanged, so a previous highlight
                    // stays visible instead of being cleared.
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Reported under this method's own name, so a failure here is distinguishable from one
            // in the click handlers that call it.
            new ClsError().add_error(frameactivity, "FrameTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

}

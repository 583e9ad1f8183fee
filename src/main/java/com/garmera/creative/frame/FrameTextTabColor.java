/*
 * Fragment for the fill colour tab of the text editor on a FrameActivity. It shows the text's
 * gradient start and end colours and two buttons that choose normal or inverted colouring. Both
 * colour rows open one ColorPickerBottomsheet through the activity's shared colorpicker, and its
 * save listener writes gradient, start and end back as one undoable step. Each change calls
 * initialize_textundo before changing the text and initialize_frame(4) after, then refreshes this
 * tab's controls. frameactivity is set in onAttach, so the handlers work only once the fragment is
 * attached.
 */
package com.garmera.creative.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class FrameTextTabColor extends Fragment {

    /**
     * Host activity, set in onAttach. It supplies the frame, the shared colorpicker, undo
     * recording and the frame refresh.
     */
    private FrameActivity frameactivity;
    /**
     * The sheet handed in by the constructor or opened last. Each open_colorpicker call dismisses
     * it and creates a new one.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;
    private RelativeLayout relativelayoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout relativelayoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;
    private ImageButton imagebuttoncolornormal;
    private ImageButton imagebuttoncolorinverted;

    /**
     * The fragment framework uses the no-argument constructor when it recreates the fragment, so a
     * recreated tab starts without a sheet.
     */
    public FrameTextTabColor() {
        try {
            this.colorpickerbottomsheet = null;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "FrameTextTabColor", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Used by clone to carry the current sheet into a new instance.
     */
    public FrameTextTabColor(ColorPickerBottomsheet colorpickerbottomsheet) {
        try {
            this.colorpickerbottomsheet = colorpickerbottomsheet;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "FrameTextTabColor", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Builds a new fragment that shares only the sheet reference; views are bound again in the new
     * instance's onCreateView.
     */
    @NonNull
    @Override
    public FrameTextTabColor clone() {
        return new FrameTextTabColor(colorpickerbottomsheet);
    }

    /**
     * The host must be a FrameActivity. Any other context fails the cast, which is reported
     * through ClsError and leaves frameactivity null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        try {
            frameactivity = (FrameActivity) context;
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        super.onAttach(context);
    }

    /**
     * Inflates the colour layout, then binds views, fills them and attaches handlers, in that
     * order because each step relies on the fields set before it. Any failure is logged and null
     * is returned, so the tab has no view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, @Nullable Bundle savedInstanceState) {
        View view = null;

        try {
            view = layoutinflater.inflate(R.layout.image_editor_text_color, viewgroup, false);

            initialize_var(view);
            initialize_layout();
            initialize_click();
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            return null;
        }

        return view;
    }

    private void initialize_var(View view) {
        try {
            relativelayoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            relativelayoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            textviewcolorend = view.findViewById(R.id.textview_colorend);
            imagebuttoncolornormal = view.findViewById(R.id.button_inverted_no);
            imagebuttoncolorinverted = view.findViewById(R.id.button_inverted_yes);
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Fills the colour rows from the text's gradient and colours, and marks which of the normal
     * and inverted buttons is selected.
     */
    private void initialize_layout() {
        try {
            initialize_colorlayout();
            initialize_imagebuttoncolorlayout();
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Binding first covers a sheet handed in through the constructor, so its save still
            // updates this fragment.
            set_onsavelistenercolorpickerbottomsheet();

            // Tapping either row opens the same picker, which edits start, end and gradient
            // together.
            relativelayoutcolorstart.setOnClickListener(v -> {
                try {
                    open_colorpicker();
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            relativelayoutcolorend.setOnClickListener(v -> {
                try {
                    open_colorpicker();
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            imagebuttoncolornormal.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        boolean oldValue = frameactivity.frame.get_text().get_colorinverted();

                        // Undo is recorded before the flag is set, only if the flag will change.
                        // The buttons are refreshed every time, but the frame is redrawn only if
                        // the flag actually changed.
                        if (oldValue) frameactivity.initialize_textundo();

                        frameactivity.frame.get_text().set_colorinverted(false);

                        initialize_imagebuttoncolorlayout();

                        if (oldValue != frameactivity.frame.get_text().get_colorinverted())
                            frameactivity.initialize_frame(4);
                    }
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same steps as the normal button: undo is recorded only when the flag is off, the
            // buttons are always refreshed, and the frame is redrawn only on a real change.
            imagebuttoncolorinverted.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        boolean oldValue = frameactivity.frame.get_text().get_colorinverted();

                        if (!oldValue) frameactivity.initialize_textundo();

                        frameactivity.frame.get_text().set_colorinverted(true);

                        initialize_imagebuttoncolorlayout();

                        if (oldValue != frameactivity.frame.get_text().get_colorinverted())
                            frameactivity.initialize_frame(4);
                    }
                }catch(Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabColor", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Passes the gradient, both colours and the end row's container, card and label to the shared
     * picker, which paints the swatches. Skipped when the picker, frame or text is null.
     */
    private void initialize_colorlayout() {
        try {
            if (frameactivity.colorpicker != null && frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                frameactivity.colorpicker.initialize_colorlayout(frameactivity.frame.get_text().get_gradient(), frameactivity.frame.get_text().get_colorstart(),
                        frameactivity.frame.get_text().get_colorend(), cardviewcolorstart, textviewcolorstart, relativelayoutcolorend, cardviewcolorend, textviewcolorend);
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "initialize_colorlayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Keeps the two buttons mutually exclusive. When the frame or text is null, the normal button
     * is shown as selected.
     */
    private void initialize_imagebuttoncolorlayout() {
        try {
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_colorinverted()) {
                imagebuttoncolornormal.setSelected(false);
                imagebuttoncolorinverted.setSelected(true);
            }else {
                imagebuttoncolornormal.setSelected(true);
                imagebuttoncolorinverted.setSelected(false);
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Loads the picker with the text's gradient, start and end colours, with the alpha slider and
     * gradient layout on. reset runs first so nothing carries over from an earlier use. Any open
     * sheet is dismissed so only one exists, and the save listener is attached before show.
     */
    private void open_colorpicker() {
        try {
            if (frameactivity.colorpicker != null && frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                frameactivity.colorpicker.reset();
                frameactivity.colorpicker.set_alphaslider(true);
                frameactivity.colorpicker.set_gradientlayout(true);
                frameactivity.colorpicker.set_gradient(frameactivity.frame.get_text().get_gradient());
                frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_text().get_colorstart());
                frameactivity.colorpicker.set_colorend(frameactivity.frame.get_text().get_colorend());

                if (colorpickerbottomsheet != null) colorpickerbottomsheet.dismiss();

                colorpickerbottomsheet = new ColorPickerBottomsheet();
                set_onsavelistenercolorpickerbottomsheet();
                colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "open_colorpicker", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Attaches the save handler to the current sheet; does nothing when there is no sheet.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {
        try {
            if (colorpickerbottomsheet != null) {
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {
                        if (frameactivity.colorpicker != null) {
                            // Only a confirmed save changes the text. A cancelled sheet falls
                            // through to the reset below.
                            if (frameactivity.colorpicker.get_saved()) {
                                if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                                    int oldGradient = frameactivity.frame.get_text().get_gradient();
                                    int oldColorstart = frameactivity.frame.get_text().get_colorstart();
                                    int oldColorend = frameactivity.frame.get_text().get_colorend();

                                    int newGradient = frameactivity.colorpicker.get_gradient();
                                    int newColorstart = frameactivity.colorpicker.get_colorstart();
                                    int newColorend = frameactivity.colorpicker.get_colorend();

                                    // One undo entry covers all three values, recorded before any
                                    // setter runs. Example: changing only the end colour still
                                    // records undo once and writes all three, while an unchanged
                                    // trio records nothing and skips the redraw.
                                    if (oldGradient != newGradient || oldColorstart != newColorstart || oldColorend != newColorend) {
                                        frameactivity.initialize_textundo();

                                        frameactivity.frame.get_text().set_gradient(newGradient);
                                        frameactivity.frame.get_text().set_colorstart(newColorstart);
                                        frameactivity.frame.get_text().set_colorend(newColorend);

                                        initialize_colorlayout();
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }

                            // The shared picker is reset after every save callback so the next tab
                            // that opens it starts clean.
                            frameactivity.colorpicker.reset();
                        }
                    }catch(Exception e){
                        new ClsError().add_error(frameactivity, "FrameTextTabColor", "onSave", e.getMessage(), 2, true, frameactivity.activitystatus);
                    }
                });
            }
        }catch(Exception e){
            new ClsError().add_error(frameactivity, "FrameTextTabColor", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }
}

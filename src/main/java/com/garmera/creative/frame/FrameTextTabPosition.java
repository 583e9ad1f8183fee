/*
 * Fragment for moving, rotating and mirroring the text of the frame owned by the host
 * FrameActivity, reached through frameactivity.frame.get_text(). onAttach stores the host, and
 * onCreateView then binds the views, fills the two fields from the text's x and y, and attaches
 * the listeners, in that order. Each handler checks that the frame and text exist, calls
 * initialize_textundo, changes the text, rewrites the x and y fields from the model and calls
 * initialize_frame(4). The two toggle flags live in fields as well as in the views' selected
 * state, so clone() can carry them into a new fragment.
 */
package com.garmera.creative.frame;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class FrameTextTabPosition extends Fragment {

    /**
     * Default constructor: both toggles start unselected. frameactivity is still null here because
     * onAttach has not run.
     */
    public FrameTextTabPosition(){
        try {
            this.textviewxx10selected = false;
            this.textviewyx10selected = false;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "FrameTextTabPosition", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Host activity, set in onAttach. Every handler reads frame, its text and activitystatus
     * through it, so it must be set before onCreateView runs.
     */
    private FrameActivity frameactivity;

    private TextView textviewxx10;
    private TextView textviewyx10;
    private EditText edittextx;
    private ImageButton imagebuttonxnext;
    private ImageButton imagebuttonxback;
    private EditText edittexty;
    private ImageButton imagebuttonynext;
    private ImageButton imagebuttonyback;
    /**
     * Mirror of textviewxx10.isSelected(). It is kept in a field so the state survives into
     * clone() and is applied again by initialize_layout when the view is rebuilt.
     */
    private boolean textviewxx10selected;
    private boolean textviewyx10selected;
    private ImageButton imagebuttontextrotateleft;
    private ImageButton imagebuttontextrotateright;
    private ImageButton imagebuttontexthorizontalreflection;
    private ImageButton imagebuttontextverticalreflection;

    /**
     * Builds a fragment whose toggles start in the given states. clone() uses it, and
     * initialize_layout copies the flags onto the views once they exist.
     */
    public FrameTextTabPosition(boolean textviewxx10selected, boolean textviewyx10selected){
        try {
            this.textviewxx10selected = textviewxx10selected;
            this.textviewyx10selected = textviewyx10selected;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "FrameTextTabPosition", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Only the two toggle flags are copied. Views and the host activity are not, so the copy gets
     * them from its own onAttach and onCreateView.
     */
    public FrameTextTabPosition clone(){
        FrameTextTabPosition frametextorderclone = new FrameTextTabPosition(this.textviewxx10selected, this.textviewyx10selected);
        return frametextorderclone;
    }

    @Override
    public void onAttach(Context context){
        try {
            // The cast needs the host context to be a FrameActivity. Any other host goes to the
            // catch, and frameactivity stays null.
            this.frameactivity = (FrameActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition","onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // The layout is inflated with attachToRoot false, so the fragment framework adds the
            // returned view to the container itself.
            View view = layoutInflater.inflate(R.layout.image_editor_text_position, viewGroup, false);

            // Order matters: initialize_var sets the view fields that the next two calls use.
            // initialize_layout runs before initialize_click, so setting the field text at
            // start-up does not reach the TextWatchers and triggers no undo step or redraw.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        // Only reached after an exception, so the fragment then has no view.
        return null;
    }

    /**
     * Looks up every control by id. A missing id leaves its field null, and the later calls that
     * use it end in their catch blocks.
     */
    private void initialize_var(View view) {
        try {
            this.edittextx = (EditText) view.findViewById(R.id.editText_move_x);
            this.imagebuttonxnext = (ImageButton) view.findViewById(R.id.imageButton_next_x);
            this.imagebuttonxback = (ImageButton) view.findViewById(R.id.imageButton_back_x);
            this.textviewxx10 = (TextView) view.findViewById(R.id.textmovex10);
            this.edittexty = (EditText) view.findViewById(R.id.editText_move_y);
            this.imagebuttonynext = (ImageButton) view.findViewById(R.id.imageButton_next_y);
            this.imagebuttonyback = (ImageButton) view.findViewById(R.id.imageButton_back_y);
            this.textviewyx10 = (TextView) view.findViewById(R.id.textmovey10);
            this.imagebuttontextrotateleft = (ImageButton) view.findViewById(R.id.button_rotate_left);
            this.imagebuttontextrotateright = (ImageButton) view.findViewById(R.id.button_rotate_right);
            this.imagebuttontexthorizontalreflection = (ImageButton) view.findViewById(R.id.button_reflect_horizontal);
            this.imagebuttontextverticalreflection = (ImageButton) view.findViewById(R.id.button_reflect_vertical);
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition","initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Fills both fields from the current text position and applies the stored toggle flags, so a
     * fragment made by clone() shows the same toggles.
     */
    private void initialize_layout(){
        try {
            initialize_edittextx();
            initialize_edittexty();
            textviewxx10.setSelected(textviewxx10selected);
            textviewyx10.setSelected(textviewyx10selected);
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition","initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Attaches one listener per control. Each handler is wrapped in its own try, so a failure in
     * one handler is logged without removing the others.
     */
    private void initialize_click(){
        try {
            edittextx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if(frameactivity.frame != null){
                            if(frameactivity.frame.get_text() != null){
                                int x = frameactivity.frame.get_text().get_x();
                                // editx starts as the stored x. If parsing fails, for example on
                                // an empty field or a lone "-", it stays equal to x and the edit
                                // changes nothing.
                                int editx = frameactivity.frame.get_text().get_x();
                                try {
                                    editx = Integer.parseInt(edittextx.getText().toString());
                                } catch (Exception e) {}
                                // Only a real difference records undo and writes the model. For
                                // example, typing "12" while x is 10 calls set_x(12), while
                                // retyping "10" does nothing.
                                if(x != editx){
                                    frameactivity.initialize_textundo();
                                    frameactivity.frame.get_text().set_x(editx);
                                    // Rewrites the field from the model, so it shows what set_x
                                    // actually stored. The frame is redrawn only if the stored x
                                    // moved away from its old value.
                                    initialize_edittextx();
                                    if(x != frameactivity.frame.get_text().get_x())
                                        frameactivity.initialize_frame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            // The toggle's selected state is passed straight to increase_x. The field is rewritten
            // and the frame redrawn only when x actually changed.
            imagebuttonxnext.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null){
                            int x = frameactivity.frame.get_text().get_x();
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().increase_x(textviewxx10.isSelected());
                            if(x != frameactivity.frame.get_text().get_x()){
                                initialize_edittextx();
                                frameactivity.initialize_frame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition","onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same as the next-x button, but calls decrease_x.
            imagebuttonxback.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null){
                            int x = frameactivity.frame.get_text().get_x();
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().decrease_x(textviewxx10.isSelected());
                            if(x != frameactivity.frame.get_text().get_x()){
                                initialize_edittextx();
                                frameactivity.initialize_frame(4);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Flips the toggle and copies the new state into the field, so clone() and a rebuilt
            // view keep it.
            textviewxx10.setOnClickListener(view -> {
                try {
                    textviewxx10.setSelected(!textviewxx10.isSelected());
                    this.textviewxx10selected = textviewxx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same flow as the x watcher, using get_y/set_y and initialize_edittexty.
            edittexty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if(frameactivity.frame != null){
                            if(frameactivity.frame.get_text() != null){
                                int y = frameactivity.frame.get_text().get_y();
                                int edity = frameactivity.frame.get_text().get_y();
                                try {
                                    edity = Integer.parseInt(edittexty.getText().toString());
                                } catch (Exception e) {}
                                if(y != edity){
                                    frameactivity.initialize_textundo();
                                    frameactivity.frame.get_text().set_y(edity);
                                    initialize_edittexty();
                                    if(y != frameactivity.frame.get_text().get_y())
                                        frameactivity.initialize_frame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            // Unlike the x buttons, the y buttons do not compare old and new values. The field is
            // rewritten and initialize_frame(4) is called on every click.
            imagebuttonynext.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null){
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().increase_y(textviewyx10.isSelected());
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same as the next-y button, but calls decrease_y.
            imagebuttonyback.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null){
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().decrease_y(textviewyx10.isSelected());
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Same as the x toggle, for the y flag.
            textviewyx10.setOnClickListener(view -> {
                try {
                    textviewyx10.setSelected(!textviewyx10.isSelected());
                    this.textviewyx10selected = textviewyx10.isSelected();
                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            imagebuttontextrotateleft.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        // Also requires a rotation object, since both the reflection check and the
                        // rotation call go through it.
                        if(frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_rotation() != null){
                            frameactivity.initialize_textundo();
                            // When exactly one axis is mirrored (one reflection is -1 and the
                            // other is 1), rotate_right is called instead of rotate_left. With
                            // neither or both axes mirrored, the left rotation is used as
                            // labelled.
                            if((frameactivity.frame.get_text().get_rotation().get_reflectionhorizontal() == -1 && frameactivity.frame.get_text().get_rotation().get_reflectionvertical() == 1)
                                    || (frameactivity.frame.get_text().get_rotation().get_reflectionvertical() == -1 && frameactivity.frame.get_text().get_rotation().get_reflectionhorizontal() == 1))
                                frameactivity.frame.get_text().get_rotation().rotate_right(frameactivity);
                            else
                                frameactivity.frame.get_text().get_rotation().rotate_left(frameactivity);
                            // After any rotation the text position goes back to 0, 0, and both
                            // fields are rewritten below to show it.
                            frameactivity.frame.get_text().set_x(0);
                            frameactivity.frame.get_text().set_y(0);
                            // Turns the shadow offset a quarter turn with the text: (bx, by)
                            // becomes (by, -bx). For example, (3, 5) becomes (5, -3). Both values
                            // are read before either is written so the swap uses the old pair.
                            int shadowblurx = frameactivity.frame.get_text().get_shadowblurx();
                            int shadowblury = frameactivity.frame.get_text().get_shadowblury();
                            frameactivity.frame.get_text().set_shadowblurx(shadowblury);
                            frameactivity.frame.get_text().set_shadowblury(-shadowblurx);
                            initialize_edittextx();
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            // Mirror of the rotate-left handler: the same one-axis reflection test picks
            // rotate_left over rotate_right.
            imagebuttontextrotateright.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_rotation() != null){
                            frameactivity.initialize_textundo();
                            if((frameactivity.frame.get_text().get_rotation().get_reflectionhorizontal() == -1 && frameactivity.frame.get_text().get_rotation().get_reflectionvertical() == 1)
                                    || (frameactivity.frame.get_text().get_rotation().get_reflectionvertical() == -1 && frameactivity.frame.get_text().get_rotation().get_reflectionhorizontal() == 1))
                                frameactivity.frame.get_text().get_rotation().rotate_left(frameactivity);
                            else
                                frameactivity.frame.get_text().get_rotation().rotate_right(frameactivity);
                            frameactivity.frame.get_text().set_x(0);
                            frameactivity.frame.get_text().set_y(0);
                            // Quarter turn the other way: (bx, by) becomes (-by, bx). For example,
                            // (3, 5) becomes (-5, 3). Four presses bring the offset back to where
                            // it started.
                            int shadowblurx = frameactivity.frame.get_text().get_shadowblurx();
                            int shadowblury = frameactivity.frame.get_text().get_shadowblury();
                            frameactivity.frame.get_text().set_shadowblurx(-shadowblury);
                            frameactivity.frame.get_text().set_shadowblury(shadowblurx);
                            initialize_edittextx();
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            imagebuttontexthorizontalreflection.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_rotation() != null){
                            frameactivity.initialize_textundo();
                            // Toggles between the two values. Any value other than -1, including
                            // 0, becomes -1, and -1 becomes 1.
                            if(frameactivity.frame.get_text().get_rotation().get_reflectionhorizontal() == -1)
                                frameactivity.frame.get_text().get_rotation().set_reflectionhorizontal(1);
                            else
                                frameactivity.frame.get_text().get_rotation().set_reflectionhorizontal(-1);
                            // Mirroring also resets the position to 0, 0, as rotation does.
                            frameactivity.frame.get_text().set_x(0);
                            frameactivity.frame.get_text().set_y(0);
                            // A horizontal flip negates only the horizontal shadow offset. For
                            // example, bx 4 becomes -4 and by is unchanged.
                            int shadowblurx = frameactivity.frame.get_text().get_shadowblurx();
                            frameactivity.frame.get_text().set_shadowblurx(-shadowblurx);
                            initialize_edittextx();
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

            imagebuttontextverticalreflection.setOnClickListener(view -> {
                try {
                    if(frameactivity.frame != null){
                        if(frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_rotation() != null){
                            frameactivity.initialize_textundo();
                            // Same toggle rule as the horizontal flip, applied to the vertical
                            // reflection.
                            if(frameactivity.frame.get_text().get_rotation().get_reflectionvertical() == -1)
                                frameactivity.frame.get_text().get_rotation().set_reflectionvertical(1);
                            else
                                frameactivity.frame.get_text().get_rotation().set_reflectionvertical(-1);
                            frameactivity.frame.get_text().set_x(0);
                            frameactivity.frame.get_text().set_y(0);
                            // A vertical flip negates only the vertical shadow offset and leaves
                            // bx as it is.
                            int shadowblury = frameactivity.frame.get_text().get_shadowblury();
                            frameactivity.frame.get_text().set_shadowblury(-shadowblury);
                            initialize_edittextx();
                            initialize_edittexty();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e){
                    new ClsError().add_error(frameactivity, "FrameTextTabPosition", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Writes the stored x into the field while keeping the cursor. setText moves the selection, so
     * it is saved first and then cut down to the new length. For example, a cursor at 3 in "100"
     * becomes 1 when the text becomes "5". This setText also fires the x TextWatcher, which then
     * finds no difference.
     */
    private void initialize_edittextx(){
        try {
            if(frameactivity.frame != null){
                if(frameactivity.frame.get_text() != null){
                    int selectionstart = edittextx.getSelectionStart();
                    int selectionend = edittextx.getSelectionEnd();
                    edittextx.setText(String.valueOf(frameactivity.frame.get_text().get_x()));
                    if(selectionstart > edittextx.getText().length())
                        selectionstart = edittextx.getText().length();
                    if(selectionend > edittextx.getText().length())
                        selectionend = edittextx.getText().length();
                    edittextx.setSelection(selectionstart, selectionend);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "initialize_edittextsize", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same as initialize_edittextx, for the y field and the stored y.
     */
    private void initialize_edittexty(){
        try {
            if(frameactivity.frame != null){
                if(frameactivity.frame.get_text() != null){
                    int selectionstart = edittexty.getSelectionStart();
                    int selectionend = edittexty.getSelectionEnd();
                    edittexty.setText(String.valueOf(frameactivity.frame.get_text().get_y()));
                    if(selectionstart > edittexty.getText().length())
                        selectionstart = edittexty.getText().length();
                    if(selectionend > edittexty.getText().length())
                        selectionend = edittexty.getText().length();
                    edittexty.setSelection(selectionstart, selectionend);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabPosition", "initialize_edittexty", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }
}

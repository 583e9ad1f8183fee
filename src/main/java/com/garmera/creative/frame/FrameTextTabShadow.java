/*
 * Runs the shadow tab of the text editor inside FrameActivity. It reads and writes the shadow
 * settings of the text item held by frameactivity.frame, and redraws the frame after each real
 * change. onCreateView inflates the layout, binds the views in initialize_var, fills them from the
 * text item in initialize_layout, then wires the listeners in initialize_click; this order matters
 * because the later steps read the view fields. Every edit follows one pattern: check that the
 * frame and its text exist, take an undo snapshot with initialize_textundo, apply a setter or a
 * step, refresh the matching widget, and call initialize_frame(4) only when the stored value
 * actually moved. Colour editing goes through the activity's shared colorpicker and a
 * ColorPickerBottomsheet, whose save callback writes the picked values back.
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
 * Holds no shadow values itself; the text item on the activity's frame owns them. The fragment
 * keeps only the open colour sheet and the four x10 step modes, and these are what clone carries
 * over.
 */
public class FrameTextTabShadow extends Fragment {

    /**
     * Set in onAttach, never in the constructors or in clone, so it is null until the fragment is
     * attached. Every handler reaches the frame, the colorpicker and the undo snapshot through it.
     */
    private FrameActivity frameactivity;
    /**
     * The sheet last opened by open_colorpicker, or one handed in by the second constructor.
     * open_colorpicker dismisses it before replacing it, so this tab shows at most one of its own
     * sheets at a time.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * These mirror the selected state of the four x10 toggle views. A copy made by clone, or a
     * view rebuilt by onCreateView, therefore restores the same step mode. The click handlers
     * update each flag right after toggling its view.
     */
    private boolean textviewrotatex10selected;
    private boolean textviewblurx10selected;
    private boolean textviewblurxx10selected;
    private boolean textviewbluryx10selected;

    /**
     * Views bound in initialize_var. They are null before onCreateView runs, which is why
     * initialize_layout and initialize_click must come after initialize_var.
     */
    private TextView textshadowblur;
    private TextView textshadowlong;
    private ConstraintLayout layoutcolor;
    private RelativeLayout layoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout layoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;
    private ConstraintLayout layoutshadowlong;
    private EditText edittextrotate;
    private ImageButton imagebuttonrotatenext;
    private ImageButton imagebuttonrotateback;
    private TextView textviewrotatex10;
    private LinearLayout layoutshadowblur;
    private EditText edittextblur;
    private ImageButton imagebuttonblurnext;
    private ImageButton imagebuttonblurback;
    private TextView textviewblurx10;
    private EditText edittextblurx;
    private ImageButton imagebuttonblurxnext;
    private ImageButton imagebuttonblurxback;
    private TextView textviewblurxx10;
    private EditText edittextblury;
    private ImageButton imagebuttonblurynext;
    private ImageButton imagebuttonbluryback;
    private TextView textviewbluryx10;

    /**
     * Default state: no colour sheet and all four x10 toggles off.
     */
    public FrameTextTabShadow(){
        try {

            this.colorpickerbottomsheet = null;

            this.textviewrotatex10selected = false;
            this.textviewblurx10selected = false;
            this.textviewblurxx10selected = false;
            this.textviewbluryx10selected = false;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","FrameTextTabShadow",
                    e.getMessage(),0,true,frameactivity.activitystatus);
        }
    }

    /**
     * Used by clone to carry the colour sheet and the four toggle states into a new instance;
     * frameactivity still has to come from onAttach.
     */
    public FrameTextTabShadow(ColorPickerBottomsheet colorpickerbottomsheet,
                              boolean textviewrotatex10selected,
                              boolean textviewblurx10selected,
                              boolean textviewblurxx10selected,
                              boolean textviewbluryx10selected) {
        try {

            this.colorpickerbottomsheet = colorpickerbottomsheet;

            this.textviewrotatex10selected = textviewrotatex10selected;
            this.textviewblurx10selected = textviewblurx10selected;
            this.textviewblurxx10selected = textviewblurxx10selected;
            this.textviewbluryx10selected = textviewbluryx10selected;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","FrameTextTabShadow",
                    e.getMessage(),0,true,frameactivity.activitystatus);
        }
    }

    /**
     * Builds the copy through the five-argument constructor, so it gets only the sheet reference
     * and the four toggle flags. It gets no views and no activity; the copy obtains its own in
     * onAttach and onCreateView. super.clone is not called.
     */
    @Override
    public FrameTextTabShadow clone() {

        FrameTextTabShadow frametexttabshadow = new FrameTextTabShadow(this.colorpickerbottomsheet,
                                                                       this.textviewrotatex10selected,
                                                                       this.textviewblurx10selected,
                                                                       this.textviewblurxx10selected,
                                                                       this.textviewbluryx10selected);

        return frametexttabshadow;
    }

    @Override
    public void onAttach(Context context) {
        try {

            // The host must be a FrameActivity. A failed cast is caught and logged, and
            // super.onAttach still runs afterwards.
            frameactivity = (FrameActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","onAttach",
                    e.getMessage(),0,true,frameactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_shadow, container, false);

            // initialize_var must run first: initialize_layout and initialize_click both
            // dereference the view fields it fills.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","onCreateView",
                    e.getMessage(),2,true,frameactivity.activitystatus);
            // If any step throws, no view is returned and the tab shows no content.
            return null;
        }
    }

    private void initialize_var(View view) {
        try {

            // The blur x and y offset views are taken from the move_x and move_y ids and from the
            // textmovex10 and textmovey10 toggles. The rotate views feed the long shadow value.
            textshadowblur = view.findViewById(R.id.text_shadow);
            textshadowlong = view.findViewById(R.id.text_long_shadow);
            layoutcolor = view.findViewById(R.id.layout_color);
            layoutcolorstart = view.findViewById(R.id.relativelayout_colorstart);
            cardviewcolorstart = view.findViewById(R.id.cardview_colorstart);
            textviewcolorstart = view.findViewById(R.id.textview_colorstart);
            layoutcolorend = view.findViewById(R.id.relativelayout_colorend);
            cardviewcolorend = view.findViewById(R.id.cardview_colorend);
            textviewcolorend = view.findViewById(R.id.textview_colorend);
            layoutshadowlong = view.findViewById(R.id.layout_long_shadow);
            edittextrotate = view.findViewById(R.id.edittext_rotate);
            imagebuttonrotatenext = view.findViewById(R.id.imagebutton_next_rotate);
            imagebuttonrotateback = view.findViewById(R.id.imagebutton_back_rotate);
            textviewrotatex10 = view.findViewById(R.id.textview_x10_rotate);
            layoutshadowblur = view.findViewById(R.id.layout_shadow);
            edittextblur = view.findViewById(R.id.edittext_blur);
            imagebuttonblurnext = view.findViewById(R.id.imagebutton_next_blur);
            imagebuttonblurback = view.findViewById(R.id.imagebutton_back_blur);
            textviewblurx10 = view.findViewById(R.id.textview_x10_blur);
            edittextblurx = view.findViewById(R.id.editText_move_x);
            imagebuttonblurxnext = view.findViewById(R.id.imageButton_next_x);
            imagebuttonblurxback = view.findViewById(R.id.imageButton_back_x);
            textviewblurxx10 = view.findViewById(R.id.textmovex10);
            edittextblury = view.findViewById(R.id.editText_move_y);
            imagebuttonblurynext = view.findViewById(R.id.imageButton_next_y);
            imagebuttonbluryback = view.findViewById(R.id.imageButton_back_y);
            textviewbluryx10 = view.findViewById(R.id.textmovey10);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_var",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {

            // Shows the panel that matches the current shadow type before the colour swatches and
            // number fields are filled.
            initialize_shadowtypelayout();

            initialize_colorlayout();

            // Each of these calls setText, which fires no watcher yet because initialize_click has
            // not attached any.
            initialize_edittextrotate();

            initialize_edittextblur();

            initialize_edittextblurx();

            initialize_edittextblury();

            // Reapplies the stored flags, so a rebuilt view keeps the step mode chosen earlier.
            textviewrotatex10.setSelected(textviewrotatex10selected);

            textviewblurx10.setSelected(textviewblurx10selected);

            textviewblurxx10.setSelected(textviewblurxx10selected);

            textviewbluryx10.setSelected(textviewbluryx10selected);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_layout",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            // Reattaches the save callback to a sheet that already exists, such as one passed in
            // by clone, so that its result reaches this instance. When no sheet exists yet this
            // does nothing, and open_colorpicker attaches the callback later.
            set_onsavelistenercolorpickerbottomsheet();

            // Tapping blur toggles between type 1 and type 0: from 0 or 2 it selects 1, and from 1
            // it clears to 0. The snapshot is taken before the change, so undo restores the
            // previous type.
            textshadowblur.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            frameactivity.initialize_textundo();

                            if (frameactivity.frame.get_text().get_shadowtype() == 1) {
                                frameactivity.frame.get_text().set_shadowtype(0); // CANCEL shadow
                            } else {
                                frameactivity.frame.get_text().set_shadowtype(1); // BLUR shadow
                            }

                            // Updates which panels are visible to match the new type, then
                            // redraws.
                            initialize_shadowtypelayout();

                            frameactivity.initialize_frame(4);
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Same toggle logic for type 2: from 0 or 1 it selects 2, and from 2 it returns to 0.
            textshadowlong.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            frameactivity.initialize_textundo();

                            if (frameactivity.frame.get_text().get_shadowtype() == 2) {
                                frameactivity.frame.get_text().set_shadowtype(0); // CANCEL shadow
                            } else {
                                frameactivity.frame.get_text().set_shadowtype(2); // LONG shadow
                            }

                            initialize_shadowtypelayout();

                            frameactivity.initialize_frame(4);
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Both the start and the end swatch open the same picker, which edits the start
            // colour, the end colour and the gradient together.
            layoutcolorstart.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            layoutcolorend.setOnClickListener(view -> {
                try {

                    open_colorpicker();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Typing a number sets the long shadow value directly instead of stepping it.
            edittextrotate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {

                        if (frameactivity.frame != null) {
                            if (frameactivity.frame.get_text() != null) {

                                // Both variables start as the stored value. When parsing fails
                                // (empty field, a lone minus sign, letters, or a number beyond int
                                // range), rotatenew stays equal to rotateold, so nothing is stored
                                // or redrawn and the field keeps what the user typed.
                                int rotateold = frameactivity.frame.get_text().get_shadowlong();
                                int rotatenew = frameactivity.frame.get_text().get_shadowlong();

                                try {
                                    rotatenew = Integer.parseInt(edittextrotate.getText().toString());
                                } catch (Exception e) {
                                    //nothing to do
                                }

                                // Worked case: the stored value is 5 and the user types 12. Old 5
                                // and new 12 differ, so a snapshot is taken, 12 is stored, the
                                // field is rewritten and the frame is redrawn.
                                if (rotateold != rotatenew) {

                                    frameactivity.initialize_textundo();

                                    frameactivity.frame.get_text().set_shadowlong(rotatenew);

                                    // Rewrites the field with the value the text item now holds.
                                    // setText fires this watcher again, but in that nested call
                                    // the parsed text equals the stored value, so the comparison
                                    // fails and the recursion stops there.
                                    initialize_edittextrotate();

                                    // Compares with the stored value rather than with rotatenew.
                                    // If the setter leaves the old value in place, the field is
                                    // reset to it and no redraw happens.
                                    if (rotateold != frameactivity.frame.get_text().get_shadowlong()) {
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity,"FrameTextTabShadow","onTextChanged",
                                e.getMessage(),0,true,frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps the long shadow value up. The current selection of the x10 toggle is passed to
            // increase_shadowlong, which decides the step size.
            imagebuttonrotatenext.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int rotateold = frameactivity.frame.get_text().get_shadowlong();

                            // The snapshot is taken before it is known whether the step changes
                            // anything; the check comes after the call.
                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().increase_shadowlong(textviewrotatex10.isSelected());

                            // The field is refreshed and the frame redrawn only if the stored
                            // value moved.
                            if (rotateold != frameactivity.frame.get_text().get_shadowlong()) {

                                initialize_edittextrotate();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Mirror of the next button, stepping down with decrease_shadowlong and the same x10
            // flag.
            imagebuttonrotateback.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int rotateold = frameactivity.frame.get_text().get_shadowlong();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().decrease_shadowlong(textviewrotatex10.isSelected());

                            if (rotateold != frameactivity.frame.get_text().get_shadowlong()) {

                                initialize_edittextrotate();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Flips the x10 mode used by the long shadow buttons. No shadow value changes here, so
            // there is no snapshot and no redraw.
            textviewrotatex10.setOnClickListener(view -> {
                try {

                    textviewrotatex10.setSelected(!textviewrotatex10.isSelected());

                    // Copies the view state into the field so that clone and initialize_layout see
                    // it.
                    textviewrotatex10selected = textviewrotatex10.isSelected();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Same parse, compare, store and rewrite cycle as the long shadow field, applied to
            // the blur value.
            edittextblur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {

                        if (frameactivity.frame != null) {
                            if (frameactivity.frame.get_text() != null) {

                                // Both variables start as the stored value, so unparsable text
                                // such as an empty field leaves blurnew equal to blurold and skips
                                // the update.
                                int blurold = frameactivity.frame.get_text().get_shadowblur();
                                int blurnew = frameactivity.frame.get_text().get_shadowblur();

                                try {
                                    blurnew = Integer.parseInt(edittextblur.getText().toString());
                                } catch (Exception e) {
                                    //nothing to do
                                }

                                if (blurold != blurnew) {

                                    frameactivity.initialize_textundo();

                                    frameactivity.frame.get_text().set_shadowblur(blurnew);

                                    // The nested watcher call caused by setText finds the parsed
                                    // text equal to the stored blur and does nothing more.
                                    initialize_edittextblur();

                                    // Redraws only when the stored blur really differs from the
                                    // value before the edit.
                                    if (blurold != frameactivity.frame.get_text().get_shadowblur()) {
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity,"FrameTextTabShadow","onTextChanged",
                                e.getMessage(),0,true,frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps blur up, with the step size chosen from the blur x10 toggle.
            imagebuttonblurnext.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int blurold = frameactivity.frame.get_text().get_shadowblur();

                            // The snapshot precedes the step, so undo returns to blurold.
                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().increase_shadowblur(textviewblurx10.isSelected());

                            if (blurold != frameactivity.frame.get_text().get_shadowblur()) {

                                initialize_edittextblur();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Steps blur down with the same x10 flag as the next button.
            imagebuttonblurback.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int blurold = frameactivity.frame.get_text().get_shadowblur();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().decrease_shadowblur(textviewblurx10.isSelected());

                            if (blurold != frameactivity.frame.get_text().get_shadowblur()) {

                                initialize_edittextblur();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Flips the blur step mode and records it in textviewblurx10selected.
            textviewblurx10.setOnClickListener(view -> {
                try {

                    textviewblurx10.setSelected(!textviewblurx10.isSelected());

                    textviewblurx10selected = textviewblurx10.isSelected();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Typed x offset of the blur shadow. Integer.parseInt accepts a leading minus sign, so
            // a value such as -4 is passed to set_shadowblurx as typed.
            edittextblurx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {

                        if (frameactivity.frame != null) {
                            if (frameactivity.frame.get_text() != null) {

                                // Both variables start equal, so text that does not parse leaves
                                // movenew unchanged and the block below is skipped.
                                int moveold = frameactivity.frame.get_text().get_shadowblurx();
                                int movenew = frameactivity.frame.get_text().get_shadowblurx();

                                try {
                                    movenew = Integer.parseInt(edittextblurx.getText().toString());
                                } catch (Exception e) {
                                    //nothing to do
                                }

                                if (moveold != movenew) {

                                    frameactivity.initialize_textundo();

                                    frameactivity.frame.get_text().set_shadowblurx(movenew);

                                    // The rewrite re-enters this watcher, which stops because the
                                    // parsed text now matches the stored x offset.
                                    initialize_edittextblurx();

                                    // No redraw when the setter leaves the x offset at its old
                                    // value.
                                    if (moveold != frameactivity.frame.get_text().get_shadowblurx()) {
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity,"FrameTextTabShadow","onTextChanged",
                                e.getMessage(),0,true,frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps the x offset up, with the step size chosen from the x offset's own x10 toggle.
            imagebuttonblurxnext.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int moveold = frameactivity.frame.get_text().get_shadowblurx();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().increase_shadowblurx(textviewblurxx10.isSelected());

                            if (moveold != frameactivity.frame.get_text().get_shadowblurx()) {

                                initialize_edittextblurx();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Steps the x offset down with the same toggle.
            imagebuttonblurxback.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int moveold = frameactivity.frame.get_text().get_shadowblurx();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().decrease_shadowblurx(textviewblurxx10.isSelected());

                            if (moveold != frameactivity.frame.get_text().get_shadowblurx()) {

                                initialize_edittextblurx();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Flips the x offset step mode and keeps the flag in step with the view.
            textviewblurxx10.setOnClickListener(view -> {
                try {

                    textviewblurxx10.setSelected(!textviewblurxx10.isSelected());

                    textviewblurxx10selected = textviewblurxx10.isSelected();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Typed y offset of the blur shadow, handled with the same cycle as the x offset.
            edittextblury.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {

                        if (frameactivity.frame != null) {
                            if (frameactivity.frame.get_text() != null) {

                                // Both variables start equal, so text that does not parse leaves
                                // movenew unchanged and the block below is skipped.
                                int moveold = frameactivity.frame.get_text().get_shadowblury();
                                int movenew = frameactivity.frame.get_text().get_shadowblury();

                                try {
                                    movenew = Integer.parseInt(edittextblury.getText().toString());
                                } catch (Exception e) {
                                    //nothing to do
                                }

                                if (moveold != movenew) {

                                    frameactivity.initialize_textundo();

                                    frameactivity.frame.get_text().set_shadowblury(movenew);

                                    // The rewrite fires this watcher once more, and that nested
                                    // call ends at the comparison because the text matches the
                                    // stored value.
                                    initialize_edittextblury();

                                    // No redraw when the setter leaves the y offset at its old
                                    // value.
                                    if (moveold != frameactivity.frame.get_text().get_shadowblury()) {
                                        frameactivity.initialize_frame(4);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity,"FrameTextTabShadow","onTextChanged",
                                e.getMessage(),0,true,frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps the y offset up, with the step size chosen from the y offset's x10 toggle.
            imagebuttonblurynext.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int moveold = frameactivity.frame.get_text().get_shadowblury();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().increase_shadowblury(textviewbluryx10.isSelected());

                            if (moveold != frameactivity.frame.get_text().get_shadowblury()) {

                                initialize_edittextblury();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Steps the y offset down with the same toggle.
            imagebuttonbluryback.setOnClickListener(view -> {
                try {

                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_text() != null) {

                            int moveold = frameactivity.frame.get_text().get_shadowblury();

                            frameactivity.initialize_textundo();

                            frameactivity.frame.get_text().decrease_shadowblury(textviewbluryx10.isSelected());

                            if (moveold != frameactivity.frame.get_text().get_shadowblury()) {

                                initialize_edittextblury();

                                frameactivity.initialize_frame(4);
                            }
                        }
                    }

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

            // Flips the y offset step mode and records it in textviewbluryx10selected.
            textviewbluryx10.setOnClickListener(view -> {
                try {

                    textviewbluryx10.setSelected(!textviewbluryx10.isSelected());

                    textviewbluryx10selected = textviewbluryx10.isSelected();

                } catch (Exception exception) {
                    new ClsError().add_error(frameactivity,"FrameTextTabShadow","onClick",
                            exception.getMessage(),2,true,frameactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_click",
                    e.getMessage(),0,true,frameactivity.activitystatus);
        }
    }

    /**
     * Maps the shadow type to panels. Type 1 selects the blur label and shows the colour and blur
     * panels. Type 2 selects the long label and shows the colour and long panels. Type 0 clears
     * both labels and hides all three panels. Any other value matches no case and leaves the views
     * as they were.
     */
    private void initialize_shadowtypelayout() {
        try {

            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_text() != null) {

                    switch (frameactivity.frame.get_text().get_shadowtype()) {

                        case 1:
                            textshadowblur.setSelected(true);
                            textshadowlong.setSelected(false);

                            layoutcolor.setVisibility(View.VISIBLE);

                            layoutshadowlong.setVisibility(View.GONE);
                            layoutshadowblur.setVisibility(View.VISIBLE);

                            break;

                        case 2:
                            textshadowblur.setSelected(false);
                            textshadowlong.setSelected(true);

                            layoutcolor.setVisibility(View.VISIBLE);

                            layoutshadowlong.setVisibility(View.VISIBLE);
                            layoutshadowblur.setVisibility(View.GONE);

                            break;

                        case 0:
                            textshadowblur.setSelected(false);
                            textshadowlong.setSelected(false);

                            layoutcolor.setVisibility(View.GONE);

                            layoutshadowlong.setVisibility(View.GONE);
                            layoutshadowblur.setVisibility(View.GONE);

                            break;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_shadowtypelayout",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Hands the stored gradient, the start and end colours and the swatch views to the activity's
     * colorpicker, which paints the previews. Only the end container is passed, not the start one.
     */
    private void initialize_colorlayout() {
        try {

            if (frameactivity.colorpicker != null) {
                if (frameactivity.frame != null) {
                    if (frameactivity.frame.get_text() != null) {

                        frameactivity.colorpicker.initialize_colorlayout(frameactivity.frame.get_text().get_shadowgradient(), frameactivity.frame.get_text().get_shadowcolorstart(), frameactivity.frame.get_text().get_shadowcolorend(), cardviewcolorstart, textviewcolorstart, layoutcolorend, cardviewcolorend, textviewcolorend);

                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_colorlayout",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Writes the stored long shadow value into its field while keeping the cursor where it was,
     * clamped to the new text.
     */
    private void initialize_edittextrotate() {
        try {
            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_text() != null) {

                    // The selection is read before setText, because setText replaces the text the
                    // selection refers to.
                    int cursorstart = edittextrotate.getSelectionStart();
                    int cursorend = edittextrotate.getSelectionEnd();

                    edittextrotate.setText(String.valueOf(frameactivity.frame.get_text().get_shadowlong()));

                    // setSelection throws when an index exceeds the text length, so both ends are
                    // clamped. Example: the cursor sits at 3 in "100" and the value becomes 99;
                    // the new length is 2, so the cursor moves to 2.
                    cursorstart = cursorstart > edittextrotate.getText().length() ? edittextrotate.getText().length() : cursorstart;
                    cursorend = cursorend > edittextrotate.getText().length() ? edittextrotate.getText().length() : cursorend;

                    edittextrotate.setSelection(cursorstart, cursorend);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_edittextrotate",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Same save, rewrite and clamp of the cursor for the blur field.
     */
    private void initialize_edittextblur() {
        try {
            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_text() != null) {

                    int cursorstart = edittextblur.getSelectionStart();
                    int cursorend = edittextblur.getSelectionEnd();

                    edittextblur.setText(String.valueOf(frameactivity.frame.get_text().get_shadowblur()));

                    // Clamping keeps both selection ends within the new text length, for example
                    // when 10 becomes 9.
                    cursorstart = cursorstart > edittextblur.getText().length() ? edittextblur.getText().length() : cursorstart;
                    cursorend = cursorend > edittextblur.getText().length() ? edittextblur.getText().length() : cursorend;

                    edittextblur.setSelection(cursorstart, cursorend);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_edittextblur",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Same save, rewrite and clamp of the cursor for the x offset field.
     */
    private void initialize_edittextblurx() {
        try {

            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_text() != null) {

                    int cursorstart = edittextblurx.getSelectionStart();
                    int cursorend = edittextblurx.getSelectionEnd();

                    edittextblurx.setText(String.valueOf(frameactivity.frame.get_text().get_shadowblurx()));

                    cursorstart = cursorstart > edittextblurx.getText().length() ? edittextblurx.getText().length() : cursorstart;
                    cursorend = cursorend > edittextblurx.getText().length() ? edittextblurx.getText().length() : cursorend;

                    edittextblurx.setSelection(cursorstart, cursorend);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_edittextblurx",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Same save, rewrite and clamp of the cursor for the y offset field.
     */
    private void initialize_edittextblury() {
        try {

            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_text() != null) {

                    int cursorstart = edittextblury.getSelectionStart();
                    int cursorend = edittextblury.getSelectionEnd();

                    edittextblury.setText(String.valueOf(frameactivity.frame.get_text().get_shadowblury()));

                    cursorstart = cursorstart > edittextblury.getText().length() ? edittextblury.getText().length() : cursorstart;
                    cursorend = cursorend > edittextblury.getText().length() ? edittextblury.getText().length() : cursorend;

                    edittextblury.setSelection(cursorstart, cursorend);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","initialize_edittextblury",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Loads the shared picker with this text item's shadow colours, then shows a new sheet.
     * Nothing opens when the picker, the frame or the text item is missing.
     */
    private void open_colorpicker () {
        try {
            if (frameactivity.colorpicker != null) {
                if (frameactivity.frame != null) {
                    if (frameactivity.frame.get_text() != null) {

                        // Called before the setters below, so this tab's settings are applied on
                        // top of a reset picker.
                        frameactivity.colorpicker.reset();

                        // Turns on the alpha slider and the gradient layout, so the shadow can be
                        // translucent and have a start and an end colour.
                        frameactivity.colorpicker.set_alphaslider(true);
                        frameactivity.colorpicker.set_gradientlayout(true);

                        frameactivity.colorpicker.set_gradient(frameactivity.frame.get_text().get_shadowgradient());
                        frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_text().get_shadowcolorstart());
                        frameactivity.colorpicker.set_colorend(frameactivity.frame.get_text().get_shadowcolorend());

                        // Dismisses an earlier sheet from this tab before a new one replaces the
                        // reference.
                        if (colorpickerbottomsheet != null) {
                            colorpickerbottomsheet.dismiss();
                        }
                        colorpickerbottomsheet = new ColorPickerBottomsheet();

                        // The callback must be attached to the new sheet before show; the earlier
                        // attachment only reached the previous sheet.
                        set_onsavelistenercolorpickerbottomsheet();

                        // Shown on the activity's fragment manager under a fixed tag.
                        colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","open_colorpicker",
                    e.getMessage(),2,true,frameactivity.activitystatus);
        }
    }

    /**
     * Registers the callback that copies the picker result into the text item. It does nothing
     * when no sheet exists, so it must be called after colorpickerbottomsheet is assigned.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {
        try {

            if (colorpickerbottomsheet != null) {

                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {

                        if (frameactivity.colorpicker != null) {
                            // Only a saved result is applied. When get_saved is false, control
                            // falls through to the reset below.
                            if (frameactivity.colorpicker.get_saved()) {

                                if (frameactivity.frame != null) {
                                    if (frameactivity.frame.get_text() != null) {

                                        // New values come from the picker and old ones from the
                                        // text item; the three pairs are compared together.
                                        int gradientnew = frameactivity.colorpicker.get_gradient();
                                        int colorstartnew = frameactivity.colorpicker.get_colorstart();
                                        int colorendnew = frameactivity.colorpicker.get_colorend();

                                        int gradientold = frameactivity.frame.get_text().get_shadowgradient();
                                        int colorstartold = frameactivity.frame.get_text().get_shadowcolorstart();
                                        int colorendold = frameactivity.frame.get_text().get_shadowcolorend();

                                        // One differing value is enough to apply the change. All
                                        // three are written under a single snapshot, so one undo
                                        // restores them together.
                                        if (gradientnew != gradientold || colorstartnew != colorstartold ||
                                                colorendnew != colorendold) {

                                            frameactivity.initialize_textundo();

                                            frameactivity.frame.get_text().set_shadowgradient(gradientnew);
                                            frameactivity.frame.get_text().set_shadowcolorstart(colorstartnew);
                                            frameactivity.frame.get_text().set_shadowcolorend(colorendnew);

                                            // Repaints the swatches from the stored values before
                                            // the frame is redrawn.
                                            initialize_colorlayout();

                                            frameactivity.initialize_frame(4);
                                        }
                                    }
                                }
                            }

                            // Reset runs whether or not anything was saved, so the next
                            // open_colorpicker starts from a cleared picker.
                            frameactivity.colorpicker.reset();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity,"FrameTextTabShadow","onSave",
                                e.getMessage(),2,true,frameactivity.activitystatus);
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity,"FrameTextTabShadow","set_onsavelistenercolorpickerbottomsheet",
                    e.getMessage(),0,true,frameactivity.activitystatus);
        }
    }
}

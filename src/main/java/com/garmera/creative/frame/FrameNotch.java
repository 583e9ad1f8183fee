/*
 * Provides a panel that picks and adjusts a notch shape on the frame held by the host
 * FrameActivity, editing that activity's shared frame object in place. On view creation it
 * snapshots the current frame, binds the layout's controls, paints them from the frame, and only
 * then wires the listeners. Each listener changes the frame's notch type, size, x or y, refreshes
 * the affected controls and asks the activity to redraw through initialize_frame(2). An edit flag
 * reveals undo and save once something has changed; undo and back restore a clone of the snapshot,
 * while save and remove leave through show_fragmentbottom. Three x10 toggles choose the step used
 * by the plus and minus buttons, and their state is kept in fields so clone() can carry it.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFrame;

public class FrameNotch extends Fragment {

    /**
     * Host activity, set in onAttach. Every handler reads and replaces its public frame field, so
     * nothing here works before attachment.
     */
    private FrameActivity frameactivity;
    /**
     * True once any control has changed the frame since the panel opened or since the last undo;
     * initialize_imagelayout shows undo and save only while it is set.
     */
    private boolean edit;
    /**
     * Snapshot of the frame taken the first time the view is built. Undo and back each copy a
     * clone of it into the activity, so the snapshot itself is never handed out and stays reusable
     * for any number of undos.
     */
    private ClsFrame frameback;
    /**
     * Mirrors of the three x10 toggles' selected state, kept outside the views so they survive
     * view recreation and clone(). Each toggle handler writes its mirror right after flipping the
     * view.
     */
    private boolean textviewnotchsizex10selected;
    private boolean textviewnotchxx10selected;
    private boolean textviewnotchyx10selected;
    /**
     * The view fields below are assigned only in initialize_var, so they are null until
     * onCreateView has run.
     */
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textviewtitle;
    private ImageButton imagebuttonnotchrounded;
    private ImageButton imagebuttonnotchoval;
    private ImageButton imagebuttonnotchdrop;
    private ImageButton imagebuttonnotchsquare;
    private ConstraintLayout layoutnotchsize;
    private EditText edittextnotchsize;
    private ImageButton imagebuttonnotchsizenext;
    private ImageButton imagebuttonnotchsizeback;
    private TextView textviewnotchsizex10;
    private ConstraintLayout layoutnotchx;
    private EditText edittextnotchx;
    private ImageButton imagebuttonnotchxnext;
    private ImageButton imagebuttonnotchxback;
    private TextView textviewnotchxx10;
    private ConstraintLayout layoutnotchy;
    private EditText edittextnotchy;
    private ImageButton imagebuttonnotchynext;
    private ImageButton imagebuttonnotchyback;
    private TextView textviewnotchyx10;

    /**
     * The framework recreates fragments through the public no-argument constructor, so an instance
     * built this way starts with no edit, no snapshot and every x10 toggle off, and it takes its
     * snapshot later in initialize_var.
     */
    public FrameNotch() {
        try {
            this.edit = false;
            this.frameback = null;
            this.textviewnotchsizex10selected = false;
            this.textviewnotchxx10selected = false;
            this.textviewnotchyx10selected = false;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "FrameNotch", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Builds a new fragment carrying the edit flag, the same snapshot reference and the toggle
     * states, but no views or activity; those are set again when the copy is attached and its view
     * is created. When frameback is non-null the copy keeps that old snapshot instead of taking a
     * new one.
     */
    public FrameNotch clone() {
        return new FrameNotch(this.edit, this.frameback, this.textviewnotchsizex10selected, this.textviewnotchxx10selected, this.textviewnotchyx10selected);
    }

    /**
     * Used by clone(). Passing a non-null frameback here stops initialize_var from snapshotting
     * the frame again.
     */
    public FrameNotch(boolean edit, ClsFrame frameback, boolean textviewnotchsizex10selected, boolean textviewnotchxx10selected, boolean textviewnotchyx10selected) {
        try {
            this.edit = edit;
            this.frameback = frameback;
            this.textviewnotchsizex10selected = textviewnotchsizex10selected;
            this.textviewnotchxx10selected = textviewnotchxx10selected;
            this.textviewnotchyx10selected = textviewnotchyx10selected;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "FrameNotch", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast requires the host to be a FrameActivity, because every handler reads
            // frameactivity.frame and calls activity methods such as show_fragmentbottom and
            // initialize_frame.
            this.frameactivity = (FrameActivity)context;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the container adds the returned view itself.
            View view = layoutinflater.inflate(R.layout.frame_notch, viewgroup,false);
            // Order matters: initialize_var binds the views and takes the snapshot that the next
            // two steps read. initialize_layout also runs before initialize_click, so the setText
            // calls that fill the three number fields happen before any TextWatcher is attached
            // and cannot set the edit flag.
            this.initialize_var(view);
            this.initialize_layout();
            this.initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            return null;
        }
    }

    private void initialize_var(View view) {
        try {
            this.imageviewback = view.findViewById(R.id.image_back);
            this.imageviewremove = view.findViewById(R.id.image_remove);
            this.imageviewundo = view.findViewById(R.id.image_undo);
            this.imageviewsave = view.findViewById(R.id.image_done);
            this.textviewtitle = view.findViewById(R.id.textView);
            this.imagebuttonnotchrounded = view.findViewById(R.id.button_notch_rounded);
            this.imagebuttonnotchoval = view.findViewById(R.id.button_notch_oval);
            this.imagebuttonnotchdrop = view.findViewById(R.id.button_notch_drop);
            this.imagebuttonnotchsquare = view.findViewById(R.id.button_notch_square);
            this.layoutnotchsize = view.findViewById(R.id.linearlayout_size);
            this.edittextnotchsize = view.findViewById(R.id.edittext_size);
            this.imagebuttonnotchsizenext = view.findViewById(R.id.imageButton_resize_more);
            this.imagebuttonnotchsizeback  = view.findViewById(R.id.imageButton_resize_less);
            this.textviewnotchsizex10 = view.findViewById(R.id.textsize_x10);
            this.layoutnotchx = view.findViewById(R.id.layout_position_movex);
            this.edittextnotchx = view.findViewById(R.id.editText_move_x);
            this.imagebuttonnotchxnext = view.findViewById(R.id.imageButton_next_x);
            this.imagebuttonnotchxback = view.findViewById(R.id.imageButton_back_x);
            this.textviewnotchxx10 = view.findViewById(R.id.textmovex10);
            this.layoutnotchy = view.findViewById(R.id.layout_position_movey);
            this.edittextnotchy = view.findViewById(R.id.editText_move_y);
            this.imagebuttonnotchynext = view.findViewById(R.id.imageButton_next_y);
            this.imagebuttonnotchyback = view.findViewById(R.id.imageButton_back_y);
            this.textviewnotchyx10 = view.findViewById(R.id.textmovey10);
            // The snapshot is taken only once per instance. A fragment from clone() or the
            // five-argument constructor keeps the snapshot it was given, so undo still returns to
            // the state before the first notch edit. If the activity has no frame yet, frameback
            // stays null, and undo and back then leave the frame untouched.
            if (this.frameback == null) {
                if (frameactivity.frame != null) {
                    this.frameback = frameactivity.frame.clone(frameactivity);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_var", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            this.textviewtitle.setText(getResources().getString(R.string.notch));
            this.initialize_imagelayout();
            this.initialize_notchtypelayout();
            this.initialize_edittextnotchsize();
            this.initialize_edittextnotchx();
            this.initialize_edittextnotchy();
            // Restore the x10 toggles from the mirror fields. This matters for a fragment built by
            // clone(), where they may already be true.
            this.textviewnotchsizex10.setSelected(this.textviewnotchsizex10selected);
            this.textviewnotchxx10.setSelected(this.textviewnotchxx10selected);
            this.textviewnotchyx10.setSelected(this.textviewnotchyx10selected);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_layout", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            this.imageviewback.setOnClickListener(v -> {
                try {
                    this.execute_back();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Remove clears the notch: type 0 hides every notch control, the size goes back to the
            // activity's screenshotnotchsize rather than to zero, and the position goes to 0,0.
            // Unlike undo, it touches neither the edit flag nor the snapshot.
            this.imageviewremove.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        frameactivity.frame.set_notchtype(0);
                        frameactivity.frame.set_notchsize(frameactivity.screenshotnotchsize);
                        frameactivity.frame.set_notchx(0);
                        frameactivity.frame.set_notchy(0);
                    }
                    // The frame is reset before switching and redrawing, so the redraw sees the
                    // cleared notch. Without a frame there is nothing to clear, but the panel
                    // still switches and redraws.
                    frameactivity.show_fragmentbottom();
                    frameactivity.initialize_frame(2);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Undo replaces the activity's frame with a fresh clone of the snapshot, clears edit
            // so undo and save hide, and repaints every control from the restored frame. The
            // setText calls in the field refreshes do fire the watchers, but each watcher finds
            // its text equal to the restored value and changes nothing, so edit stays false. With
            // no snapshot, only the flag and the controls are reset.
            this.imageviewundo.setOnClickListener(v -> {
                try {
                    this.edit = false;
                    if (this.frameback != null) {
                        frameactivity.frame = this.frameback.clone(frameactivity);
                    }
                    this.initialize_imagelayout();
                    this.initialize_notchtypelayout();
                    this.initialize_edittextnotchsize();
                    this.initialize_edittextnotchx();
                    this.initialize_edittextnotchy();
                    frameactivity.initialize_frame(2);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Save keeps the edited frame as it is and only switches through show_fragmentbottom;
            // the snapshot is not updated.
            this.imageviewsave.setOnClickListener(v -> {
                try {
                    frameactivity.show_fragmentbottom();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Each type button acts only when the frame's notch type differs, so tapping the
            // already selected shape neither marks an edit nor redraws. Types 1 to 4 belong to the
            // rounded, oval, drop and square buttons. initialize_notchtypelayout then decides from
            // the new type which of the size, x and y rows appear.
            this.imagebuttonnotchrounded.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_notchtype() != 1) {
                            this.edit = true;
                            frameactivity.frame.set_notchtype(1);
                            this.initialize_imagelayout();
                            this.initialize_notchtypelayout();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            this.imagebuttonnotchoval.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_notchtype() != 2) {
                            this.edit = true;
                            frameactivity.frame.set_notchtype(2);
                            this.initialize_imagelayout();
                            this.initialize_notchtypelayout();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            this.imagebuttonnotchdrop.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_notchtype() != 3) {
                            this.edit = true;
                            frameactivity.frame.set_notchtype(3);
                            this.initialize_imagelayout();
                            this.initialize_notchtypelayout();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            this.imagebuttonnotchsquare.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        if (frameactivity.frame.get_notchtype() != 4) {
                            this.edit = true;
                            frameactivity.frame.set_notchtype(4);
                            this.initialize_imagelayout();
                            this.initialize_notchtypelayout();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // onTextChanged also fires for the setText done by initialize_edittextnotchsize,
            // including the one inside this handler. The re-entry is harmless because the field
            // then holds exactly String.valueOf of the stored size, which parses back to the same
            // number and so skips the update.
            this.edittextnotchsize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int notchsize = frameactivity.frame.get_notchsize();
                            // value starts as the stored size, so text that cannot be parsed, such
                            // as an empty field or a lone minus sign, yields no change. Clearing
                            // the field therefore leaves both the size and the empty text as they
                            // are until a number is typed.
                            int value = frameactivity.frame.get_notchsize();

                            try {
                                value = Integer.parseInt(edittextnotchsize.getText().toString());
                            } catch (Exception e) {
                            }

                            // edit and the redraw depend on whether the stored size actually moved
                            // after set_notchsize, not on the typed value. The field is rewritten
                            // either way, so it always ends up showing what the frame holds.
                            // Example: stored 40, typed 45; if get_notchsize then returns 45, edit
                            // is set and the frame redraws, otherwise the text returns to the
                            // stored value with no redraw.
                            if (notchsize != value) {
                                frameactivity.frame.set_notchsize(value);
                                if (notchsize != frameactivity.frame.get_notchsize()) {
                                    edit = true;
                                }
                                initialize_imagelayout();
                                initialize_edittextnotchsize();

                                if (notchsize != frameactivity.frame.get_notchsize()) {
                                    frameactivity.initialize_frame(2);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Plus and minus compare the size before and after the call and refresh only when it
            // moved, so a press that leaves the size unchanged touches neither edit nor the
            // display. The x10 toggle's current selected state is passed to increase_notchsize,
            // and ClsFrame decides what step that means.
            this.imagebuttonnotchsizenext.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchsize = frameactivity.frame.get_notchsize();
                        frameactivity.frame.increase_notchsize(textviewnotchsizex10.isSelected());
                        if (notchsize != frameactivity.frame.get_notchsize()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchsize();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Same before-and-after check as the plus button, using decrease_notchsize.
            this.imagebuttonnotchsizeback.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchsize = frameactivity.frame.get_notchsize();
                        frameactivity.frame.decrease_notchsize(textviewnotchsizex10.isSelected());
                        if (notchsize != frameactivity.frame.get_notchsize()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchsize();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Flip the x10 step for size, then copy the new state into its mirror field so clone()
            // and view recreation keep it.
            this.textviewnotchsizex10.setOnClickListener(v -> {
                try {
                    this.textviewnotchsizex10.setSelected(!this.textviewnotchsizex10.isSelected());
                    this.textviewnotchsizex10selected = this.textviewnotchsizex10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Same re-entry as the size field: the refresh writes String.valueOf of the stored x,
            // which parses back to it, so the nested call does nothing.
            this.edittextnotchx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int notchx = frameactivity.frame.get_notchx();
                            int value = frameactivity.frame.get_notchx();

                            try {
                                value = Integer.parseInt(edittextnotchx.getText().toString());
                            } catch (Exception e) {
                            }

                            // Unlike the size field, edit is set as soon as the parsed text
                            // differs from the stored x, before set_notchx runs; only the redraw
                            // waits until the stored value has actually changed. Example: stored
                            // 10, text "12": edit becomes true, x is set, the field is rewritten,
                            // and the redraw happens if get_notchx no longer returns 10.
                            if (notchx != value) {
                                edit = true;
                                frameactivity.frame.set_notchx(value);
                                initialize_imagelayout();
                                initialize_edittextnotchx();

                                if (notchx != frameactivity.frame.get_notchx()) {
                                    frameactivity.initialize_frame(2);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Same before-and-after comparison as the size buttons, stepping x by the amount
            // chosen from the x10 toggle for x.
            this.imagebuttonnotchxnext.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchx = frameactivity.frame.get_notchx();
                        frameactivity.frame.increase_notchx(textviewnotchxx10.isSelected());

                        if (notchx != frameactivity.frame.get_notchx()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchx();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            this.imagebuttonnotchxback.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchx = frameactivity.frame.get_notchx();
                        frameactivity.frame.decrease_notchx(textviewnotchxx10.isSelected());

                        if (notchx != frameactivity.frame.get_notchx()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchx();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Same toggle-and-mirror pattern as the size x10 toggle, for the x step.
            this.textviewnotchxx10.setOnClickListener(v -> {
                try {
                    this.textviewnotchxx10.setSelected(!this.textviewnotchxx10.isSelected());
                    this.textviewnotchxx10selected = this.textviewnotchxx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Mirrors the x watcher for y. The y row is hidden for drop and square types, but this
            // watcher stays attached.
            this.edittextnotchy.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int notchy = frameactivity.frame.get_notchy();
                            int value = frameactivity.frame.get_notchy();

                            try {
                                value = Integer.parseInt(edittextnotchy.getText().toString());
                            } catch (Exception e) {
                            }

                            // As with x, edit is set on any difference between the parsed text and
                            // the stored y, before set_notchy runs.
                            if (notchy != value) {
                                edit = true;
                                frameactivity.frame.set_notchy(value);
                                initialize_imagelayout();
                                initialize_edittextnotchy();

                                if (notchy != frameactivity.frame.get_notchy()) {
                                    frameactivity.initialize_frame(2);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Same before-and-after comparison for y, with the step taken from the y x10 toggle.
            this.imagebuttonnotchynext.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchy = frameactivity.frame.get_notchy();
                        frameactivity.frame.increase_notchy(textviewnotchyx10.isSelected());

                        if (notchy != frameactivity.frame.get_notchy()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchy();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            this.imagebuttonnotchyback.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null) {
                        int notchy = frameactivity.frame.get_notchy();
                        frameactivity.frame.decrease_notchy(textviewnotchyx10.isSelected());

                        if (notchy != frameactivity.frame.get_notchy()) {
                            edit = true;
                            initialize_imagelayout();
                            initialize_edittextnotchy();
                            frameactivity.initialize_frame(2);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Same toggle-and-mirror pattern, for the y step.
            this.textviewnotchyx10.setOnClickListener(v -> {
                try {
                    this.textviewnotchyx10.setSelected(!this.textviewnotchyx10.isSelected());
                    this.textviewnotchyx10selected = this.textviewnotchyx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameNotch", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Remove is shown only while a non-zero notch type is set, and it is hidden when there is no
     * frame. Undo and save follow the edit flag alone. Handlers call this after every change,
     * because either input may have moved.
     */
    private void initialize_imagelayout() {
        try {
            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_notchtype() != 0) {
                    this.imageviewremove.setVisibility(View.VISIBLE);
                } else {
                    this.imageviewremove.setVisibility(View.GONE);
                }
            } else {
                this.imageviewremove.setVisibility(View.GONE);
            }

            if (this.edit) {
                this.imageviewundo.setVisibility(View.VISIBLE);
                this.imageviewsave.setVisibility(View.VISIBLE);
            } else {
                this.imageviewundo.setVisibility(View.GONE);
                this.imageviewsave.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_imagelayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * For types 1 to 4 exactly one type button is selected, and for type 0 none is. The size and x
     * rows appear for every non-zero type, while the y row appears only for rounded and oval. A
     * type outside 0 to 4, or a missing frame, matches no case and leaves the controls as they
     * were.
     */
    private void initialize_notchtypelayout() {
        try {
            if (frameactivity.frame != null) {
                switch (frameactivity.frame.get_notchtype()) {
                    case 0:
                        this.imagebuttonnotchrounded.setSelected(false);
                        this.imagebuttonnotchoval.setSelected(false);
                        this.imagebuttonnotchdrop.setSelected(false);
                        this.imagebuttonnotchsquare.setSelected(false);
                        this.layoutnotchsize.setVisibility(View.GONE);
                        this.layoutnotchx.setVisibility(View.GONE);
                        this.layoutnotchy.setVisibility(View.GONE);
                        break;
                    case 1:
                        this.imagebuttonnotchrounded.setSelected(true);
                        this.imagebuttonnotchoval.setSelected(false);
                        this.imagebuttonnotchdrop.setSelected(false);
                        this.imagebuttonnotchsquare.setSelected(false);
                        this.layoutnotchsize.setVisibility(View.VISIBLE);
                        this.layoutnotchx.setVisibility(View.VISIBLE);
                        this.layoutnotchy.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        this.imagebuttonnotchrounded.setSelected(false);
                        this.imagebuttonnotchoval.setSelected(true);
                        this.imagebuttonnotchdrop.setSelected(false);
                        this.imagebuttonnotchsquare.setSelected(false);
                        this.layoutnotchsize.setVisibility(View.VISIBLE);
                        this.layoutnotchx.setVisibility(View.VISIBLE);
                        this.layoutnotchy.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        this.imagebuttonnotchrounded.setSelected(false);
                        this.imagebuttonnotchoval.setSelected(false);
                        this.imagebuttonnotchdrop.setSelected(true);
                        this.imagebuttonnotchsquare.setSelected(false);
                        this.layoutnotchsize.setVisibility(View.VISIBLE);
                        this.layoutnotchx.setVisibility(View.VISIBLE);
                        this.layoutnotchy.setVisibility(View.GONE);
                        break;
                    case 4:
                        this.imagebuttonnotchrounded.setSelected(false);
                        this.imagebuttonnotchoval.setSelected(false);
                        this.imagebuttonnotchdrop.setSelected(false);
                        this.imagebuttonnotchsquare.setSelected(true);
                        this.layoutnotchsize.setVisibility(View.VISIBLE);
                        this.layoutnotchx.setVisibility(View.VISIBLE);
                        this.layoutnotchy.setVisibility(View.GONE);
                        break;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_notchtypelayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    private void initialize_edittextnotchsize() {
        try {
            if (frameactivity.frame != null) {
                // The selection is read before setText, which resets it. Example: the text was
                // "150" with the cursor at 3, and the stored value is written as "15". The length
                // is now 2, so both ends are pulled back to 2; setSelection would otherwise throw
                // for an index past the end.
                int cursorposstart = this.edittextnotchsize.getSelectionStart();
                int cursorposend = this.edittextnotchsize.getSelectionEnd();
                this.edittextnotchsize.setText(String.valueOf(frameactivity.frame.get_notchsize()));

                if (cursorposstart > this.edittextnotchsize.getText().length()) {
                    cursorposstart = this.edittextnotchsize.getText().length();
                }

                if (cursorposend > this.edittextnotchsize.getText().length()) {
                    cursorposend = this.edittextnotchsize.getText().length();
                }

                this.edittextnotchsize.setSelection(cursorposstart, cursorposend);
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_edittextnotchsize", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same selection-preserving rewrite as initialize_edittextnotchsize, for the x field.
     */
    private void initialize_edittextnotchx() {
        try {
            if (frameactivity.frame != null) {
                int cursorposstart = this.edittextnotchx.getSelectionStart();
                int cursorposend = this.edittextnotchx.getSelectionEnd();
                this.edittextnotchx.setText(String.valueOf(frameactivity.frame.get_notchx()));

                if (cursorposstart > this.edittextnotchx.getText().length()) {
                    cursorposstart = this.edittextnotchx.getText().length();
                }

                if (cursorposend > this.edittextnotchx.getText().length()) {
                    cursorposend = this.edittextnotchx.getText().length();
                }

                this.edittextnotchx.setSelection(cursorposstart, cursorposend);
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_edittextnotchx", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same selection-preserving rewrite as initialize_edittextnotchsize, for the y field.
     */
    private void initialize_edittextnotchy() {
        try {
            if (frameactivity.frame != null) {
                int cursorposstart = this.edittextnotchy.getSelectionStart();
                int cursorposend = this.edittextnotchy.getSelectionEnd();
                this.edittextnotchy.setText(String.valueOf(frameactivity.frame.get_notchy()));

                if (cursorposstart > this.edittextnotchy.getText().length()) {
                    cursorposstart = this.edittextnotchy.getText().length();
                }

                if (cursorposend > this.edittextnotchy.getText().length()) {
                    cursorposend = this.edittextnotchy.getText().length();
                }

                this.edittextnotchy.setSelection(cursorposstart, cursorposend);
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "initialize_edittextnotchy", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Back discards every change made in this panel by putting a clone of the snapshot into the
     * activity, then switches through show_fragmentbottom and redraws. Unlike the other helpers it
     * is public, so it can be invoked from outside the fragment. With no snapshot, the current
     * frame is kept as it is.
     */
    public void execute_back() {
        try {
            if (this.frameback != null) {
                frameactivity.frame = this.frameback.clone(frameactivity);
            }
            frameactivity.show_fragmentbottom();
            frameactivity.initialize_frame(2);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameNotch", "execute_back", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

}

/*
 * Fragment that edits the shadow of the frame held by FrameActivity: it switches between two
 * shadow types, sets the numeric shadow values through text fields and step buttons, and picks the
 * shadow colours through the activity's shared colour picker. Every control writes straight into
 * frameactivity.frame and then calls the activity's initialize_frame(3), while the edit flag
 * records whether anything changed so the undo and save icons can appear. A copy of the frame
 * taken when the view is first built is the backup that undo and back restore. onAttach must run
 * before onCreateView, which binds the views, fills them from the frame and only then attaches
 * listeners. The argument constructor and clone carry the edit flag, backup, picker sheet and x10
 * toggles over to a new instance.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFrame;
import com.garmera.creative.utility.ColorPickerBottomsheet;

/**
 * Editor screen for the frame's shadow; it holds no shadow values of its own and reads and writes
 * them through frameactivity.frame.
 */
public class FrameShadow extends Fragment {

    /**
     * Host activity, set in onAttach; it owns the frame being edited (frame), the shared colour
     * picker model (colorpicker) and the bottom fragment that show_fragmentbottom brings back.
     * Every method here reaches the frame through it, so it has to be set before any view code
     * runs.
     */
    private FrameActivity frameactivity;
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textviewtitle;
    private TextView textshadowblur;
    private TextView textshadowlong;
    /**
     * Sections shown or hidden by initialize_shadowtypelayout: the colour section for either
     * nonzero shadow type, layoutshadowlong only for type 2 and layoutshadowblur only for type 1.
     */
    private ConstraintLayout layoutcolor;
    private RelativeLayout layoutcolorstart;
    private CardView cardviewcolorstart;
    private TextView textviewcolorstart;
    private RelativeLayout layoutcolorend;
    private CardView cardviewcolorend;
    private TextView textviewcolorend;
    private ConstraintLayout layoutshadowlong;
    /**
     * Each numeric setting has a text field, a next and a back step button and an x10 toggle whose
     * selected state is passed as the flag to the frame's increase and decrease methods.
     */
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
     * True once a control has changed the frame since this editor opened or since the last undo;
     * initialize_imagelayout shows the undo and save icons only while it is true.
     */
    private boolean edit;

    /**
     * Snapshot of the frame taken the first time the view is built; undo and back copy it into
     * frameactivity.frame again. It stays null if the activity had no frame at that moment, and
     * then undo and back leave the frame as it is.
     */
    private ClsFrame frameback;
    /**
     * Colour picker sheet currently shown, or null; open_colorpicker dismisses the old sheet
     * before creating a new one, so at most one sheet from this editor is open.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * Mirrors of the four x10 toggles' selected state, kept in fields so clone and the argument
     * constructor can hand them to a new instance, which reapplies them in initialize_layout.
     */
    private boolean textviewrotatex10selected;
    private boolean textviewblurx10selected;
    private boolean textviewblurxx10selected;
    private boolean textviewbluryx10selected;

    /**
     * Fresh editor: no edits yet, no backup (initialize_var takes it later), no picker sheet and
     * every x10 toggle off.
     */
    public FrameShadow () {

        try {

            edit = false;

            frameback = null;

            colorpickerbottomsheet = null;

            textviewrotatex10selected = false;
            textviewblurx10selected = false;
            textviewblurxx10selected = false;
            textviewbluryx10selected = false;

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "FrameShadow", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

    }

    /**
     * Rebuilds an editor from carried-over state. When frameback is non-null, initialize_var keeps
     * it instead of taking a new snapshot, so undo and back still return to the frame as it was
     * before the first edit rather than to the edited one.
     */
    public FrameShadow (boolean edit, ClsFrame frameback, ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewrotatex10selected, boolean textviewblurx10selected, boolean textviewblurxx10selected, boolean textviewbluryx10selected) {

        try {

            this.edit = edit;

            this.frameback = frameback;

            this.colorpickerbottomsheet = colorpickerbottomsheet;

            this.textviewrotatex10selected = textviewrotatex10selected;
            this.textviewblurx10selected = textviewblurx10selected;
            this.textviewblurxx10selected = textviewblurxx10selected;
            this.textviewbluryx10selected = textviewbluryx10selected;

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "FrameShadow", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

    }

    /**
     * Returns a new fragment carrying the edit flag, backup frame, picker sheet and x10
     * selections; the activity reference and views are not copied and are bound again when the
     * copy is attached and builds its view.
     */
    @Override
    public FrameShadow clone(){
        return new FrameShadow(edit, frameback, colorpickerbottomsheet, textviewrotatex10selected, textviewblurx10selected, textviewblurxx10selected, textviewbluryx10selected);
    }

    /**
     * Casts the context to FrameActivity, so any other host makes the cast throw and frameactivity
     * stays null; super.onAttach runs after the cast.
     */
    @Override
    public void onAttach(Context context) {
        try {
            frameactivity = (FrameActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "onAttach", e.getMessage(), 0,true, frameactivity.activitystatus);
        }
        super.onAttach(context);
    }

    /**
     * Order matters: initialize_var binds views and takes the backup, initialize_layout fills
     * those views from the frame, and initialize_click attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.frame_shadow, container, false);

            // Listeners are attached last, so the setText calls that fill the fields in
            // initialize_layout happen before any TextWatcher exists and the initial fill is never
            // treated as user input.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "onCreateView", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

        // Reached only when a step above threw; the error has already been logged, and the
        // fragment is left with no view.
        return null;
    }

    /**
     * Looks up every view from the inflated layout and, on the first build only, takes the backup
     * of the frame that undo and back restore.
     */
    private void initialize_var(View view) {

        try {

            imageviewback = view.findViewById(R.id.image_back);
            imageviewremove = view.findViewById(R.id.image_remove);
            imageviewundo = view.findViewById(R.id.image_undo);
            imageviewsave = view.findViewById(R.id.image_done);
            textviewtitle = view.findViewById(R.id.textView);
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

            // The snapshot is skipped when a backup was carried in through the argument
            // constructor, which keeps the pre-edit state across a rebuild; it is stored via
            // clone(frameactivity) rather than as the live frame reference.
            if (frameback == null) {
                if (frameactivity.frame != null) {
                    frameback = frameactivity.frame.clone(frameactivity);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_var", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Fills every part of the screen from the frame's current values and the saved toggle states;
     * it needs initialize_var to have bound the views first.
     */
    private void initialize_layout() {

        try {

            textviewtitle.setText(getResources().getString(R.string.shadow));

            initialize_imagelayout();
            initialize_shadowtypelayout();
            initialize_colorlayout();
            initialize_edittextrotate();
            initialize_edittextblur();
            initialize_edittextblurx();
            initialize_edittextblury();

            // x10 toggles are restored from the fields last, so a rebuilt editor steps by the same
            // amount the user had chosen before.
            textviewrotatex10.setSelected(textviewrotatex10selected);
            textviewblurx10.setSelected(textviewblurx10selected);
            textviewblurxx10.setSelected(textviewblurxx10selected);
            textviewbluryx10.setSelected(textviewbluryx10selected);

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_layout", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Attaches every listener; each one edits frameactivity.frame directly, refreshes only the
     * parts of the screen it affects and calls initialize_frame(3) when the stored value really
     * changed.
     */
    private void initialize_click() {

        try {

            // A sheet carried over from an earlier instance still points its save listener at that
            // instance, so it is pointed at this one before anything else; with no sheet this does
            // nothing.
            set_onsavelistenercolorpickerbottomsheet();

            // Back discards the edits: execute_back restores the backup before closing.
            imageviewback.setOnClickListener(view -> {
                try {
                    execute_back();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameFrame", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Clears the shadow on the live frame and closes the editor without restoring
            // frameback, so the removal is kept; the icon is only visible while the shadow type is
            // nonzero.
            imageviewremove.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        frameactivity.frame.reset_shadow();
                    }

                    frameactivity.show_fragmentbottom();
                    frameactivity.initialize_frame(3);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameFrame", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Undo restores the backup but keeps the editor open, so every section is refreshed
            // from the restored frame.
            imageviewundo.setOnClickListener(view -> {
                try {
                    // edit is cleared before the refreshes so initialize_imagelayout hides undo
                    // and save again. The field refreshes below rewrite each text field, which
                    // fires its TextWatcher; the text then equals the restored frame's value, so
                    // each watcher finds no change and does not set edit again.
                    edit = false;

                    if (frameback != null) {
                        frameactivity.frame = frameback.clone(frameactivity);
                    }

                    initialize_imagelayout();
                    initialize_shadowtypelayout();
                    initialize_colorlayout();
                    initialize_edittextrotate();
                    initialize_edittextblur();
                    initialize_edittextblurx();
                    initialize_edittextblury();
                    frameactivity.initialize_frame(3);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameFrame", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Save only closes the editor; the changes already live in frameactivity.frame, so
            // nothing is copied and the backup is simply dropped with this fragment.
            imageviewsave.setOnClickListener(view -> {
                try {

                    frameactivity.show_fragmentbottom();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameFrame", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Tapping the active type turns the shadow off, otherwise type 1 is selected: type 1
            // goes to 0, while type 0 or 2 goes to 1. Only the icons and the type sections are
            // refreshed, since the numeric fields and colours do not depend on the type.
            textshadowblur.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        edit = true;

                        if (frameactivity.frame.get_shadowtype() == 1) {
                            frameactivity.frame.set_shadowtype(0);
                        }
                        else {
                            frameactivity.frame.set_shadowtype(1);
                        }

                        initialize_imagelayout();
                        initialize_shadowtypelayout();
                        frameactivity.initialize_frame(3);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Same toggle for type 2: type 2 goes to 0, while type 0 or 1 goes to 2.
            textshadowlong.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        edit = true;

                        if (frameactivity.frame.get_shadowtype() == 2) {
                            frameactivity.frame.set_shadowtype(0);
                        }
                        else {
                            frameactivity.frame.set_shadowtype(2);
                        }

                        initialize_imagelayout();
                        initialize_shadowtypelayout();
                        frameactivity.initialize_frame(3);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Both colour swatches open the same picker, which edits gradient, start and end
            // colours together.
            layoutcolorstart.setOnClickListener(view -> {
                try {
                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            layoutcolorend.setOnClickListener(view -> {
                try {
                    open_colorpicker();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Lets the user type the value for get_shadowlong/set_shadowlong; it runs on every
            // keystroke and also whenever the code itself rewrites the field.
            edittextrotate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            // lastnum and num start equal, so text that does not parse leaves
                            // nothing to do.
                            int lastnum = frameactivity.frame.get_shadowlong();
                            int num = frameactivity.frame.get_shadowlong();

                            // Empty text, a lone minus sign or a number beyond int range fails to
                            // parse; num keeps the current value and the field is left as typed
                            // until a valid number is entered.
                            try {
                                num = Integer.parseInt(edittextrotate.getText().toString());
                            } catch (Exception ignored) {}

                            if (lastnum != num) {
                                // The stored value is read back rather than assumed, so edit is
                                // set and initialize_frame(3) called only if the setter actually
                                // changed it.
                                frameactivity.frame.set_shadowlong(num);

                                if (lastnum != frameactivity.frame.get_shadowlong()) {
                                    edit = true;
                                }

                                initialize_imagelayout();
                                // Rewrites the field with the stored value, which re-enters
                                // onTextChanged; text and frame now agree, so the nested call
                                // stops at the lastnum != num check. If the frame stored something
                                // other than what was typed, the field shows the stored value,
                                // e.g. typing "007" with 7 stored changes nothing and keeps "007".
                                initialize_edittextrotate();

                                if (lastnum != frameactivity.frame.get_shadowlong()) {
                                    frameactivity.initialize_frame(3);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Steps the value through the frame's own increase method with the x10 toggle's state
            // as the flag; if the stored value comes out unchanged, nothing is marked, refreshed
            // or redrawn.
            imagebuttonrotatenext.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowlong();

                        frameactivity.frame.increase_shadowlong(textviewrotatex10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowlong()) {
                            edit = true;

                            initialize_imagelayout();
                            // Rewriting the field fires the TextWatcher, which finds the text
                            // equal to the frame value and returns without acting.
                            initialize_edittextrotate();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Mirror of the next button using decrease_shadowlong, with the same change check.
            imagebuttonrotateback.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowlong();

                        frameactivity.frame.decrease_shadowlong(textviewrotatex10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowlong()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextrotate();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Only flips the toggle and copies its state into the field used by clone; the value
            // itself moves on the next step press.
            textviewrotatex10.setOnClickListener(view -> {
                try {
                    textviewrotatex10.setSelected(!textviewrotatex10.isSelected());
                    textviewrotatex10selected = textviewrotatex10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Same parse, compare, write-back and redraw flow as the rotate field, applied to
            // get_shadowblur/set_shadowblur.
            edittextblur.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int lastnum = frameactivity.frame.get_shadowblur();
                            int num = frameactivity.frame.get_shadowblur();

                            try {
                                num = Integer.parseInt(edittextblur.getText().toString());
                            } catch (Exception ignored) {}

                            if (lastnum != num) {
                                frameactivity.frame.set_shadowblur(num);

                                if (lastnum != frameactivity.frame.get_shadowblur()) {
                                    edit = true;
                                }

                                initialize_imagelayout();
                                initialize_edittextblur();

                                if (lastnum != frameactivity.frame.get_shadowblur()) {
                                    frameactivity.initialize_frame(3);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Step buttons for shadowblur, gated on the stored value changing exactly like the
            // rotate buttons, with textviewblurx10 as the x10 flag.
            imagebuttonblurnext.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblur();

                        frameactivity.frame.increase_shadowblur(textviewblurx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblur()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblur();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            imagebuttonblurback.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblur();

                        frameactivity.frame.decrease_shadowblur(textviewblurx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblur()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblur();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // x10 toggle for the blur step buttons; stored in textviewblurx10selected for clone.
            textviewblurx10.setOnClickListener(view -> {
                try {
                    textviewblurx10.setSelected(!textviewblurx10.isSelected());
                    textviewblurx10selected = textviewblurx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Same typed-value flow for get_shadowblurx/set_shadowblurx; a rejected or unparseable
            // entry leaves the frame untouched.
            edittextblurx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int lastnum = frameactivity.frame.get_shadowblurx();
                            int num = frameactivity.frame.get_shadowblurx();

                            try {
                                num = Integer.parseInt(edittextblurx.getText().toString());
                            } catch (Exception ignored) {}

                            if (lastnum != num) {
                                frameactivity.frame.set_shadowblurx(num);

                                if (lastnum != frameactivity.frame.get_shadowblurx()) {
                                    edit = true;
                                }

                                initialize_imagelayout();
                                initialize_edittextblurx();

                                if (lastnum != frameactivity.frame.get_shadowblurx()) {
                                    frameactivity.initialize_frame(3);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Step buttons for shadowblurx, using textviewblurxx10 as the x10 flag and the same
            // change check.
            imagebuttonblurxnext.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblurx();

                        frameactivity.frame.increase_shadowblurx(textviewblurxx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblurx()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblurx();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            imagebuttonblurxback.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblurx();

                        frameactivity.frame.decrease_shadowblurx(textviewblurxx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblurx()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblurx();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // x10 toggle for the shadowblurx step buttons, copied into textviewblurxx10selected.
            textviewblurxx10.setOnClickListener(view -> {
                try {
                    textviewblurxx10.setSelected(!textviewblurxx10.isSelected());
                    textviewblurxx10selected = textviewblurxx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // Same typed-value flow for get_shadowblury/set_shadowblury.
            edittextblury.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null) {
                            int lastnum = frameactivity.frame.get_shadowblury();
                            int num = frameactivity.frame.get_shadowblury();

                            try {
                                num = Integer.parseInt(edittextblury.getText().toString());
                            } catch (Exception ignored) {}

                            if (lastnum != num) {
                                frameactivity.frame.set_shadowblury(num);

                                if (lastnum != frameactivity.frame.get_shadowblury()) {
                                    edit = true;
                                }

                                initialize_imagelayout();
                                initialize_edittextblury();

                                if (lastnum != frameactivity.frame.get_shadowblury()) {
                                    frameactivity.initialize_frame(3);
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameShadow", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Step buttons for shadowblury, using textviewbluryx10 as the x10 flag and the same
            // change check.
            imagebuttonblurynext.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblury();

                        frameactivity.frame.increase_shadowblury(textviewbluryx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblury()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblury();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            imagebuttonbluryback.setOnClickListener(view -> {
                try {
                    if (frameactivity.frame != null) {
                        int lastnum = frameactivity.frame.get_shadowblury();

                        frameactivity.frame.decrease_shadowblury(textviewbluryx10.isSelected());

                        if (lastnum != frameactivity.frame.get_shadowblury()) {
                            edit = true;

                            initialize_imagelayout();
                            initialize_edittextblury();
                            frameactivity.initialize_frame(3);
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

            // x10 toggle for the shadowblury step buttons, copied into textviewbluryx10selected.
            textviewbluryx10.setOnClickListener(view -> {
                try {
                    textviewbluryx10.setSelected(!textviewbluryx10.isSelected());
                    textviewbluryx10selected = textviewbluryx10.isSelected();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameShadow", "onClick", e.getMessage(), 2,true, frameactivity.activitystatus);
                }
            });

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_click", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

    }

    /**
     * Sets the header icons from the current state: remove shows only when a frame exists and its
     * shadow type is nonzero, undo and save show only while edit is true.
     */
    private void initialize_imagelayout() {

        try {

            if (frameactivity.frame != null) {
                if (frameactivity.frame.get_shadowtype() != 0) {
                    imageviewremove.setVisibility(View.VISIBLE);
                }
                else {
                    imageviewremove.setVisibility(View.GONE);
                }
            }
            else {
                imageviewremove.setVisibility(View.GONE);
            }

            if (edit) {
                imageviewundo.setVisibility(View.VISIBLE);
                imageviewsave.setVisibility(View.VISIBLE);
            }
            else {
                imageviewundo.setVisibility(View.GONE);
                imageviewsave.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_imagelayout", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

    }

    /**
     * Marks the active type button and shows the sections for that type. A null frame, or a type
     * other than 0, 1 or 2, matches no branch and leaves every view as it was.
     */
    private void initialize_shadowtypelayout() {

        try {

            if (frameactivity.frame != null) {
                switch (frameactivity.frame.get_shadowtype()) {
                    case 0: {
                        textshadowblur.setSelected(false);
                        textshadowlong.setSelected(false);
                        layoutcolor.setVisibility(View.GONE);
                        layoutshadowlong.setVisibility(View.GONE);
                        layoutshadowblur.setVisibility(View.GONE);
                        break;
                    }

                    case 1: {
                        textshadowblur.setSelected(true);
                        textshadowlong.setSelected(false);
                        layoutcolor.setVisibility(View.VISIBLE);
                        layoutshadowlong.setVisibility(View.GONE);
                        layoutshadowblur.setVisibility(View.VISIBLE);
                        break;
                    }

                    case 2: {
                        textshadowblur.setSelected(false);
                        textshadowlong.setSelected(true);
                        layoutcolor.setVisibility(View.VISIBLE);
                        layoutshadowlong.setVisibility(View.VISIBLE);
                        layoutshadowblur.setVisibility(View.GONE);
                        break;
                    }

                }
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_shadowtypelayout", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Lets the activity's colour picker paint the start and end swatches from the frame's gradient
     * setting and colours; nothing is drawn when either the picker or the frame is missing.
     */
    private void initialize_colorlayout () {

        try {

            if (frameactivity.colorpicker != null && frameactivity.frame != null) {
                frameactivity.colorpicker.initialize_colorlayout(frameactivity.frame.get_shadowgradient(), frameactivity.frame.get_shadowcolorstart(), frameactivity.frame.get_shadowcolorend(),
                        cardviewcolorstart, textviewcolorstart, layoutcolorend, cardviewcolorend, textviewcolorend);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_colorlayout", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Writes the frame's shadowlong into its field while keeping the user's cursor. Reached from
     * initialize_layout, undo, the step buttons and the TextWatcher itself.
     */
    private void initialize_edittextrotate () {

        try {

            if (frameactivity.frame != null) {
                // The selection is saved before setText replaces it and clamped to the new length
                // afterwards, since the new text can be shorter: a cursor at 3 in "100" when the
                // value becomes 5 gives length 1, so the cursor goes to 1.
                int selectionstart = edittextrotate.getSelectionStart();
                int selectionend = edittextrotate.getSelectionEnd();

                edittextrotate.setText(String.valueOf(frameactivity.frame.get_shadowlong()));

                if (selectionstart > edittextrotate.getText().length()) {
                    selectionstart = edittextrotate.getText().length();
                }

                if (selectionend > edittextrotate.getText().length()) {
                    selectionend = edittextrotate.getText().length();
                }

                edittextrotate.setSelection(selectionstart, selectionend);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_edittextrotate", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Same save, rewrite, clamp and restore refresh as initialize_edittextrotate, for shadowblur.
     */
    private void initialize_edittextblur () {

        try {

            if (frameactivity.frame != null) {
                int selectionstart = edittextblur.getSelectionStart();
                int selectionend = edittextblur.getSelectionEnd();

                edittextblur.setText(String.valueOf(frameactivity.frame.get_shadowblur()));

                if (selectionstart > edittextblur.getText().length()) {
                    selectionstart = edittextblur.getText().length();
                }

                if (selectionend > edittextblur.getText().length()) {
                    selectionend = edittextblur.getText().length();
                }

                edittextblur.setSelection(selectionstart, selectionend);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_edittextblur", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Same refresh as initialize_edittextrotate, for shadowblurx.
     */
    private void initialize_edittextblurx () {

        try {

            if (frameactivity.frame != null) {
                int selectionstart = edittextblurx.getSelectionStart();
                int selectionend = edittextblurx.getSelectionEnd();

                edittextblurx.setText(String.valueOf(frameactivity.frame.get_shadowblurx()));

                if (selectionstart > edittextblurx.getText().length()) {
                    selectionstart = edittextblurx.getText().length();
                }

                if (selectionend > edittextblurx.getText().length()) {
                    selectionend = edittextblurx.getText().length();
                }

                edittextblurx.setSelection(selectionstart, selectionend);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_edittextblurx", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Same refresh as initialize_edittextrotate, for shadowblury.
     */
    private void initialize_edittextblury () {

        try {

            if (frameactivity.frame != null) {
                int selectionstart = edittextblury.getSelectionStart();
                int selectionend = edittextblury.getSelectionEnd();

                edittextblury.setText(String.valueOf(frameactivity.frame.get_shadowblury()));

                if (selectionstart > edittextblury.getText().length()) {
                    selectionstart = edittextblury.getText().length();
                }

                if (selectionend > edittextblury.getText().length()) {
                    selectionend = edittextblury.getText().length();
                }

                edittextblury.setSelection(selectionstart, selectionend);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "initialize_edittextblury", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Leaves the editor and throws away the edits by copying the backup back into
     * frameactivity.frame; with no backup the frame keeps its edits. The activity is then told to
     * show the bottom fragment and initialize_frame(3) runs.
     */
    public void execute_back(){

        try {

            if (frameback != null) {
                frameactivity.frame = frameback.clone(frameactivity);
            }

            frameactivity.show_fragmentbottom();
            frameactivity.initialize_frame(3);

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "execute_back", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Opens a new picker sheet seeded with the frame's shadow gradient and colours; the result
     * comes back through the save listener, not through this method.
     */
    private void open_colorpicker() {

        try {

            if (frameactivity.colorpicker != null && frameactivity.frame != null) {
                // The shared picker is reset before being configured, so settings left by another
                // editor do not leak into this one; alpha and gradient controls are turned on for
                // shadows.
                frameactivity.colorpicker.reset();

                frameactivity.colorpicker.set_alphaslider(true);
                frameactivity.colorpicker.set_gradientlayout(true);

                frameactivity.colorpicker.set_gradient(frameactivity.frame.get_shadowgradient());
                frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_shadowcolorstart());
                frameactivity.colorpicker.set_colorend(frameactivity.frame.get_shadowcolorend());

                // An earlier sheet from this editor is dismissed first so two pickers are never
                // stacked.
                if (colorpickerbottomsheet != null) {
                    colorpickerbottomsheet.dismiss();
                }

                colorpickerbottomsheet = new ColorPickerBottomsheet();
                // The listener is attached before show so a save from the new sheet always reaches
                // this editor.
                set_onsavelistenercolorpickerbottomsheet();
                colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "open_colorpicker", e.getMessage(), 2,true, frameactivity.activitystatus);
        }

    }

    /**
     * Connects the current sheet's save event to the frame; with no sheet it does nothing, and
     * open_colorpicker calls it again for each new sheet.
     */
    private void set_onsavelistenercolorpickerbottomsheet() {

        try {

            if (colorpickerbottomsheet != null) {
                colorpickerbottomsheet.setOnSaveListener(() -> {
                    try {
                        if (frameactivity.colorpicker != null) {
                            // The values are applied only when the picker reports a save and the
                            // frame exists.
                            if (frameactivity.colorpicker.get_saved() && frameactivity.frame != null) {
                                int shadowgradient = frameactivity.colorpicker.get_gradient();
                                int shadowcolorstart = frameactivity.colorpicker.get_colorstart();
                                int shadowcolorend = frameactivity.colorpicker.get_colorend();

                                // All three values are written together, but only when at least
                                // one differs from the frame, so saving an unchanged colour
                                // neither sets edit nor calls initialize_frame(3).
                                if (shadowgradient != frameactivity.frame.get_shadowgradient() || shadowcolorstart != frameactivity.frame.get_shadowcolorstart() || shadowcolorend != frameactivity.frame.get_shadowcolorend()) {
                                    edit = true;

                                    frameactivity.frame.set_shadowgradient(shadowgradient);
                                    frameactivity.frame.set_shadowcolorstart(shadowcolorstart);
                                    frameactivity.frame.set_shadowcolorend(shadowcolorend);

                                    initialize_imagelayout();
                                    initialize_colorlayout();
                                    frameactivity.initialize_frame(3);
                                }
                            }

                            // The shared picker is reset after every save event, whether or not
                            // anything was applied, so its state is not carried to the next use.
                            frameactivity.colorpicker.reset();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameShadow", "onSave", e.getMessage(), 2,true, frameactivity.activitystatus);
                    }
                });
            }

        }
        catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameShadow", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0,true, frameactivity.activitystatus);
        }

    }

}

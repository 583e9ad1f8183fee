/*
 * Editing panel for the frame border of the ClsFrame shared through FrameActivity.frame. Thickness
 * (border), corner (edge) and border colour are changed directly on that shared frame, and after
 * each change that actually alters a value the panel refreshes its controls and asks the activity
 * to redraw with initialize_frame(2). When the view is first built, a clone of the current frame
 * is kept in frameback as the restore point. Undo copies it back and keeps the panel open, back
 * copies it back and returns to the bottom menu, and save returns to the bottom menu keeping the
 * edits. The edit flag decides whether undo and save are shown. The state constructor and clone()
 * carry the whole panel state into a new instance.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFrame;
import com.garmera.creative.utility.ColorPickerBottomsheet;

public class FrameFrame extends Fragment {

    /**
     * Host activity, set in onAttach. Its frame and colorpicker fields are the shared state that
     * every handler reads and changes.
     */
    private FrameActivity frameactivity;

    /**
     * True once a value of the frame has changed since the panel opened or since the last undo.
     * initialize_imagelayout shows undo and save only while it is true.
     */
    private boolean edit;
    /**
     * Restore point for undo and back. When it is null, neither restores anything and the current
     * frame stays as it is.
     */
    private ClsFrame frameback;

    /**
     * Colour picker sheet last shown, or null. It is kept so that reopening the picker can dismiss
     * the old sheet, and so that a new instance can re-attach the save listener to it.
     */
    private ColorPickerBottomsheet colorpickerbottomsheet;

    /**
     * Stored states of the two x10 toggles. They are written whenever a toggle is clicked and
     * restored onto the toggle views in initialize_layout, so a cloned fragment keeps the same
     * step mode.
     */
    private boolean textviewthicknessx10selected;
    private boolean textviewedgex10selected;

    /**
     * Header actions: back, remove, undo and save, with save bound to the image_done view.
     */
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;

    private TextView textviewtitle;

    private CardView cardviewcolor;
    private TextView textviewcolor;

    /**
     * Thickness controls: a numeric field, plus and minus buttons, and the x10 toggle whose
     * selected state is passed to the step calls.
     */
    private EditText edittextthickness;
    private ImageButton imagebuttonthicknessnext;
    private ImageButton imagebuttonthicknessback;
    private TextView textviewthicknessx10;

    /**
     * Corner controls, laid out the same way as the thickness controls but acting on the frame's
     * corner value.
     */
    private EditText edittextedge;
    private ImageButton imagebuttonedgenext;
    private ImageButton imagebuttonedgeback;
    private TextView textviewedgex10;

    /**
     * Starts a fresh panel with no edits, no restore point, no picker sheet and both toggles off.
     */
    public FrameFrame() {

        try {

            edit = false;
            frameback = null;

            colorpickerbottomsheet = null;

            textviewthicknessx10selected = false;
            textviewedgex10selected = false;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "FrameFrame", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    /**
     * Rebuilds a panel from existing state, so the replacement keeps its unsaved-edit flag, its
     * original restore point, its open picker sheet and its toggle states.
     */
    public FrameFrame(boolean edit, ClsFrame frameback, ColorPickerBottomsheet colorpickerbottomsheet, boolean textviewthicknessx10selected, boolean textviewedgex10selected) {

        try {

            this.edit = edit;
            this.frameback = frameback;

            this.colorpickerbottomsheet = colorpickerbottomsheet;

            this.textviewthicknessx10selected = textviewthicknessx10selected;
            this.textviewedgex10selected = textviewedgex10selected;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "FrameFrame", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    /**
     * Builds a new fragment with this one's state. The restore point and the picker sheet are
     * passed by reference, so both fragments hold the same objects.
     */
    @Override
    public FrameFrame clone() {

        return new FrameFrame(this.edit, this.frameback, this.colorpickerbottomsheet, this.textviewthicknessx10selected, this.textviewedgex10selected);

    }

    @Override
    public void onAttach(Context context) {

        try {

            // Throws ClassCastException if the host is not a FrameActivity; that case is handled
            // by the catch below.
            frameactivity = (FrameActivity)context;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            final View view = inflater.inflate(R.layout.frame_frame, container, false);

            // The order matters. initialize_var binds the views and takes the snapshot,
            // initialize_layout fills them from the frame, and initialize_click adds the listeners
            // last. Because of this, the text watchers are not triggered by the first setText
            // calls.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            return null;

        }

    }

    private void initialize_var(View view) {

        try {

            imageviewback = (ImageView)view.findViewById(R.id.image_back);
            imageviewremove = (ImageView)view.findViewById(R.id.image_remove);
            imageviewundo = (ImageView)view.findViewById(R.id.image_undo);
            imageviewsave = (ImageView)view.findViewById(R.id.image_done);

            textviewtitle = (TextView)view.findViewById(R.id.textView);

            cardviewcolor = (CardView)view.findViewById(R.id.cardview_color);
            textviewcolor = (TextView)view.findViewById(R.id.textview_color);

            edittextthickness = (EditText)view.findViewById(R.id.editText_thickness);
            imagebuttonthicknessnext = (ImageButton)view.findViewById(R.id.imageButton_thickness_more);
            imagebuttonthicknessback = (ImageButton)view.findViewById(R.id.imageButton_thickness_less);
            textviewthicknessx10 = (TextView)view.findViewById(R.id.thicknessx10);

            edittextedge = (EditText)view.findViewById(R.id.editText_edge);
            imagebuttonedgenext = (ImageButton)view.findViewById(R.id.imageButton_edge_more);
            imagebuttonedgeback = (ImageButton)view.findViewById(R.id.imageButton_edge_less);
            textviewedgex10 = (TextView)view.findViewById(R.id.edgex10);

            // A snapshot is taken only when none was passed in. A fragment built through the state
            // constructor therefore keeps the original restore point, not the frame as already
            // edited.
            if (frameback == null) {

                if (frameactivity.frame != null) {

                    // The snapshot is made with clone(frameactivity), the same call that undo and
                    // back use when they restore it.
                    frameback = frameactivity.frame.clone(frameactivity);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_layout() {

        try {

            // Remove is always hidden in this panel; only back, undo and save are offered.
            imageviewremove.setVisibility(View.GONE);

            textviewtitle.setText(getResources().getString(R.string.frame));

            initialize_imagelayout();
            initialize_colorlayout();

            initialize_edittextthickness();
            initialize_edittextedge();

            // Copies the stored toggle states onto the new views, so a re-created view shows the
            // same step mode.
            textviewthicknessx10.setSelected(textviewthicknessx10selected);
            textviewedgex10.setSelected(textviewedgex10selected);

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_click() {

        try {

            // Re-attaches the save listener to a picker sheet carried over from an earlier
            // instance. It does nothing when there is no sheet.
            set_onsavelistenercolorpickerbottomsheet();

            imageviewback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        execute_back();

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            imageviewundo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // The flag is cleared first so that initialize_imagelayout below hides
                        // undo and save again.
                        edit = false;

                        if (frameback != null) {

                            // A fresh clone is installed and frameback is left untouched, so undo
                            // can be pressed again after further edits.
                            frameactivity.frame = frameback.clone(frameactivity);

                        }

                        // Every control is refreshed from the restored frame and then the activity
                        // redraws. The setText calls here fire the text watchers, but each watcher
                        // finds the field equal to the frame value and does nothing.
                        initialize_imagelayout();
                        initialize_colorlayout();
                        initialize_edittextthickness();
                        initialize_edittextedge();
                        frameactivity.initialize_frame(2);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            imageviewsave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Save keeps the edited frame and only returns to the bottom menu.
                        // frameback is not restored.
                        frameactivity.show_fragmentbottom();

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            cardviewcolor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        open_colorpicker();

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            edittextthickness.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (frameactivity.frame != null) {

                            // border holds the value before this change, and cbutton starts equal
                            // to it. If the text cannot be parsed (for example the field is
                            // cleared to empty, or only "-" is typed), cbutton falls back to
                            // border, nothing changes, and the field is left as typed.
                            int border = frameactivity.frame.get_border();
                            int cbutton = frameactivity.frame.get_border();

                            try {

                                cbutton = Integer.parseInt(edittextthickness.getText().toString());

                            } catch (Exception ecbutton) {

                                cbutton = frameactivity.frame.get_border();

                            }

                            if (border != cbutton) {

                                // The frame is read again after set_border. edit and the redraw
                                // depend on whether the stored value now differs from border, not
                                // on the value that was typed.
                                frameactivity.frame.set_border(cbutton);

                                if (border != frameactivity.frame.get_border()) {

                                    edit = true;

                                }

                                initialize_imagelayout();
                                // The field is rewritten with the stored value. For example, if
                                // "12" becomes "123" and set_border stores 123, the field shows
                                // "123"; if it stores another number, the field shows that number
                                // instead. This setText re-enters the watcher, which then sees
                                // equal values and stops.
                                initialize_edittextthickness();

                                if (border != frameactivity.frame.get_border()) {

                                    frameactivity.initialize_frame(2);

                                }

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            imagebuttonthicknessnext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (frameactivity.frame != null) {

                            // The old value is kept so that nothing is refreshed or marked edited
                            // when the step leaves the border unchanged.
                            int border = frameactivity.frame.get_border();

                            // The x10 toggle's selected state goes to increase_border as its
                            // argument; decrease_border below gets the same argument.
                            frameactivity.frame.increase_border(textviewthicknessx10.isSelected());

                            if (border != frameactivity.frame.get_border()) {

                                edit = true;

                                initialize_imagelayout();
                                initialize_edittextthickness();
                                frameactivity.initialize_frame(2);

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            imagebuttonthicknessback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (frameactivity.frame != null) {

                            int border = frameactivity.frame.get_border();

                            frameactivity.frame.decrease_border(textviewthicknessx10.isSelected());

                            if (border != frameactivity.frame.get_border()) {

                                edit = true;

                                initialize_imagelayout();
                                initialize_edittextthickness();
                                frameactivity.initialize_frame(2);

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewthicknessx10.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Flips the toggle and copies its new state into the field, so cloned
                        // instances keep it.
                        textviewthicknessx10.setSelected(!textviewthicknessx10.isSelected());
                        textviewthicknessx10selected = textviewthicknessx10.isSelected();

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            edittextedge.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        if (frameactivity.frame != null) {

                            // Mirrors the thickness watcher using get_corner and set_corner. An
                            // unparsable entry falls back to the current corner value, and an
                            // actual change sets edit and triggers a redraw.
                            int corner = frameactivity.frame.get_corner();
                            int cbutton = frameactivity.frame.get_corner();

                            try {

                                cbutton = Integer.parseInt(edittextedge.getText().toString());

                            } catch (Exception ecbutton) {

                                cbutton = frameactivity.frame.get_corner();

                            }

                            if (corner != cbutton) {

                                frameactivity.frame.set_corner(cbutton);

                                if (corner != frameactivity.frame.get_corner()) {

                                    edit = true;

                                }
                                // The field is rewritten here, and the re-entered watcher stops
                                // because text and frame now match.
                                initialize_imagelayout();
                                initialize_edittextedge();

                                if (corner != frameactivity.frame.get_corner()) {

                                    frameactivity.initialize_frame(2);

                                }

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            imagebuttonedgenext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (frameactivity.frame != null) {

                            // Same step logic as for thickness, using the edge x10 toggle state as
                            // the argument.
                            int corner = frameactivity.frame.get_corner();

                            frameactivity.frame.increase_corner(textviewedgex10.isSelected());

                            if (corner != frameactivity.frame.get_corner()) {

                                edit = true;

                                initialize_imagelayout();
                                initialize_edittextedge();
                                frameactivity.initialize_frame(2);

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            imagebuttonedgeback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (frameactivity.frame != null) {

                            int corner = frameactivity.frame.get_corner();

                            frameactivity.frame.decrease_corner(textviewedgex10.isSelected());

                            if (corner != frameactivity.frame.get_corner()) {

                                edit = true;

                                initialize_imagelayout();
                                initialize_edittextedge();
                                frameactivity.initialize_frame(2);

                            }

                        }

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewedgex10.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        textviewedgex10.setSelected(!textviewedgex10.isSelected());
                        textviewedgex10selected = textviewedgex10.isSelected();

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameFrame", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_imagelayout() {

        try {

            // Undo and save appear only while there are unsaved edits; otherwise both are removed
            // from the layout.
            if (edit) {

                imageviewundo.setVisibility(View.VISIBLE);
                imageviewsave.setVisibility(View.VISIBLE);

            } else {

                imageviewundo.setVisibility(View.GONE);
                imageviewsave.setVisibility(View.GONE);

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_imagelayout", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_colorlayout() {

        try {

            // Both the shared colour picker and a frame are required; if either is missing, the
            // colour swatch keeps its previous look.
            if (frameactivity.colorpicker != null) {

                if (frameactivity.frame != null) {

                    frameactivity.colorpicker.initialize_colorlayout(frameactivity.frame.get_bordercolor(), cardviewcolor, textviewcolor);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_colorlayout", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_edittextthickness () {

        try {

            if (frameactivity.frame != null) {

                // The selection is read before setText, because setText moves it, and then clamped
                // to the new length. Example: with the caret at 3 in "100", a new value of 99
                // gives text "99" of length 2, so the caret is placed at 2.
                int start = edittextthickness.getSelectionStart();
                int end = edittextthickness.getSelectionEnd();

                edittextthickness.setText(String.valueOf(frameactivity.frame.get_border()));

                start = ((start > edittextthickness.getText().length()) ? edittextthickness.getText().length() : start);
                end = ((end > edittextthickness.getText().length()) ? edittextthickness.getText().length() : end);

                edittextthickness.setSelection(start, end);

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_edittextthickness", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    private void initialize_edittextedge () {

        try {

            if (frameactivity.frame != null) {

                // Same selection handling as the thickness field, applied to the corner value.
                int start = edittextedge.getSelectionStart();
                int end = edittextedge.getSelectionEnd();

                edittextedge.setText(String.valueOf(frameactivity.frame.get_corner()));

                start = ((start > edittextedge.getText().length()) ? edittextedge.getText().length() : start);
                end = ((end > edittextedge.getText().length()) ? edittextedge.getText().length() : end);

                edittextedge.setSelection(start, end);

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "initialize_edittextedge", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

    /**
     * Discards the panel's edits. It restores a clone of the snapshot if one exists, switches to
     * the bottom menu, then asks the activity to redraw the restored frame. With no snapshot, the
     * current frame stays as it is.
     */
    public void execute_back() {

        try {

            if (frameback != null) {

                frameactivity.frame = frameback.clone(frameactivity);

            }

            frameactivity.show_fragmentbottom();

            frameactivity.initialize_frame(2);

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "execute_back", e.getMessage(), 2, true, frameactivity.activitystatus);

        }

    }

    private void open_colorpicker () {

        try {

            // The shared picker is reset and set up for one solid colour: the alpha slider and
            // gradient layout are off, gradient is 0, and both the start and end colours are the
            // current border colour.
            if (frameactivity.colorpicker != null) {

                if (frameactivity.frame != null) {

                    frameactivity.colorpicker.reset();

                    frameactivity.colorpicker.set_alphaslider(false);
                    frameactivity.colorpicker.set_gradientlayout(false);
                    frameactivity.colorpicker.set_gradient(0);
                    frameactivity.colorpicker.set_colorstart(frameactivity.frame.get_bordercolor());
                    frameactivity.colorpicker.set_colorend(frameactivity.frame.get_bordercolor());

                    // A sheet still open from an earlier call is dismissed, so only one exists at
                    // a time. The new sheet gets its save listener before it is shown under the
                    // "ColorPickerBottomsheet" tag.
                    if (colorpickerbottomsheet != null) {

                        colorpickerbottomsheet.dismiss();

                    }

                    colorpickerbottomsheet = new ColorPickerBottomsheet();
                    set_onsavelistenercolorpickerbottomsheet();
                    colorpickerbottomsheet.show(frameactivity.getSupportFragmentManager(), "ColorPickerBottomsheet");

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "open_colorpicker", e.getMessage(), 2, true, frameactivity.activitystatus);

        }

    }

    private void set_onsavelistenercolorpickerbottomsheet() {

        try {

            if (colorpickerbottomsheet != null) {

                colorpickerbottomsheet.setOnSaveListener(new ColorPickerBottomsheet.OnSaveListener() {

                    @Override
                    public void onSave() {
                        try {

                            // The colour is applied only when the picker reports a save and the
                            // chosen start colour differs from the border colour. Only then is
                            // edit set and the frame redrawn.
                            if (frameactivity.colorpicker != null) {

                                if (frameactivity.colorpicker.get_saved()) {

                                    if (frameactivity.frame != null) {

                                        int colorstart = frameactivity.colorpicker.get_colorstart();

                                        if (colorstart != frameactivity.frame.get_bordercolor()) {

                                            edit = true;

                                            frameactivity.frame.set_bordercolor(colorstart);
                                            initialize_imagelayout();
                                            initialize_colorlayout();
                                            frameactivity.initialize_frame(2);

                                        }

                                    }

                                }

                                // Reset runs whether or not a colour was applied, so the picker's
                                // state does not carry over to its next use.
                                frameactivity.colorpicker.reset();

                            }

                        } catch (Exception e) {

                            new ClsError().add_error(frameactivity,"FrameFrame", "onSave", e.getMessage(), 2, true, frameactivity.activitystatus);

                        }

                    }

                });

            }

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameFrame", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

    }

}

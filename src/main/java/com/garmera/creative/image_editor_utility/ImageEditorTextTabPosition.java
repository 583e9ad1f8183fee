/*
 * Runs the position tab of the text editor. Two numeric fields and their step buttons move the
 * edited text along x and y, and four buttons rotate or mirror it. Every control reads and writes
 * the text object held by the text fragment that the host activity returns, and calls
 * add_text(true) on that fragment after a change. onAttach must run before onCreateView.
 * onCreateView looks up the views, fills the fields and toggle states from the current text, and
 * only then registers the listeners. The two step-size toggle states are kept in fields so a clone
 * or a rebuilt view keeps them.
 */
package com.garmera.creative.image_editor_utility;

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
import com.garmera.creative.image_editor.ImageEditorActivity;

/**
 * Holds no position data of its own. The coordinates, rotation and shadow blur all live in
 * imageeditortext.text. This fragment keeps only the view references and the two toggle flags.
 */
public class ImageEditorTextTabPosition extends Fragment {

    /**
     * Host activity, set in onAttach. It is passed to ClsError with every reported exception and
     * to the rotation calls.
     */
    private ImageEditorActivity imageeditoractivity;

    /**
     * Text fragment fetched from the host in onAttach. Its text field is the object every listener
     * edits, and each listener checks that field for null before touching it.
     */
    private ImageEditorText imageeditortext;

    private EditText edittextx;

    private ImageButton imagebuttonxnext;

    private ImageButton imagebuttonxback;

    private TextView textviewxx10;

    /**
     * Mirrors the selected state of the x step toggle so clone() and a rebuilt view can restore
     * it. The step buttons read the view's own selected state, not this flag.
     */
    private boolean textviewxx10selected;

    private EditText edittexty;

    private ImageButton imagebuttonynext;

    private ImageButton imagebuttonyback;

    private TextView textviewyx10;

    /**
     * Same role as textviewxx10selected, for the y step toggle.
     */
    private boolean textviewyx10selected;

    private ImageButton imagebuttontextrotateleft;

    private ImageButton imagebuttontextrotateright;

    private ImageButton imagebuttontexthorizontalreflection;

    private ImageButton imagebuttontextverticalreflection;

    /**
     * Starts with both step toggles off.
     */
    public ImageEditorTextTabPosition () {
        try {
            textviewxx10selected = false;
            textviewyx10selected = false;
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "ImageEditorTextTabPosition", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Used by clone() to carry the two toggle states into the copy.
     */
    public ImageEditorTextTabPosition (boolean textviewxx10selected, boolean textviewyx10selected) {
        try {
            this.textviewxx10selected = textviewxx10selected;
            this.textviewyx10selected = textviewyx10selected;
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "ImageEditorTextTabPosition", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Copies only the toggle flags. The view references, activity and text fragment stay unset
     * until the copy is attached and its view is created.
     */
    @Override
    public ImageEditorTextTabPosition clone() {
        return new ImageEditorTextTabPosition (textviewxx10selected, textviewyx10selected);
    }

    @Override
    public void onAttach (Context context) {
        try {
            // Requires the host to be an ImageEditorActivity. The text fragment is fetched once
            // here and used by every listener afterwards.
            imageeditoractivity = (ImageEditorActivity) context;
            imageeditortext = imageeditoractivity.get_fragmenttext();
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The order matters. initialize_var must run first because the other two steps use the
            // found views. initialize_layout runs before initialize_click, so filling the fields
            // with setText happens before the watchers exist and does not fire onTextChanged or
            // push the text again.
            View view = inflater.inflate(R.layout.image_editor_text_position, container, false);
            initialize_var(view);
            initialize_layout();
            initialize_click();
            return view;
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
        // Reached only after an exception, in which case the fragment has no view.
        return null;
    }

    private void initialize_var (View view) {
        try {
            // Every later method relies on these lookups. A missing id leaves its field null, and
            // the first method that uses it ends in its catch block.
            edittextx = view.findViewById(R.id.editText_move_x);
            imagebuttonxnext = view.findViewById(R.id.imageButton_next_x);
            imagebuttonxback = view.findViewById(R.id.imageButton_back_x);
            textviewxx10 = view.findViewById(R.id.textmovex10);
            edittexty = view.findViewById(R.id.editText_move_y);
            imagebuttonynext = view.findViewById(R.id.imageButton_next_y);
            imagebuttonyback = view.findViewById(R.id.imageButton_back_y);
            textviewyx10 = view.findViewById(R.id.textmovey10);
            imagebuttontextrotateleft = view.findViewById(R.id.button_rotate_left);
            imagebuttontextrotateright = view.findViewById(R.id.button_rotate_right);
            imagebuttontexthorizontalreflection = view.findViewById(R.id.button_reflect_horizontal);
            imagebuttontextverticalreflection = view.findViewById(R.id.button_reflect_vertical);
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout () {
        try {
            initialize_edittextx();
            initialize_edittexty();
            // Restores the step toggles from the flags, so a clone or a rebuilt view shows the
            // same step mode as before.
            textviewxx10.setSelected(textviewxx10selected);
            textviewyx10.setSelected(textviewyx10selected);
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click () {
        try {
            edittextx.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int before) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (imageeditortext.text != null) {
                                    int valueold = imageeditortext.text.get_x();
                                    int value = imageeditortext.text.get_x();
                                    try {
                                        // Input that cannot be parsed leaves value equal to the
                                        // old x, so nothing is written and the field keeps what
                                        // the user typed. Examples are an empty field, a lone
                                        // minus sign or a number beyond int range.
                                        value = Integer.parseInt(edittextx.getText().toString());
                                    }catch (Exception ignored) {}
                                    // This check ends the recursion caused by initialize_edittextx
                                    // calling setText. For example, with x at 12 the user types 3
                                    // to get "123": 123 differs from 12, so set_x(123) runs and
                                    // the field is rewritten to "123". That rewrite fires this
                                    // method again, and 123 now equals get_x, so it stops.
                                    if (valueold != value) {
                                        imageeditortext.text.set_x(value);
                                        // Rewrites the field with whatever get_x now returns, so
                                        // the field shows the stored value rather than the raw
                                        // input.
                                        initialize_edittextx();
                                        // add_text is called only if the stored x actually moved
                                        // after set_x.
                                        if (valueold != imageeditortext.text.get_x()) {
                                            imageeditortext.add_text(true);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onTextChanged", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {}
                    }
            );

            // Steps x through increase_x, passing whether the x10 toggle is on. The field and the
            // fragment are refreshed only when x really changed.
            imagebuttonxnext.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null) {
                        int valueold = imageeditortext.text.get_x();
                        imageeditortext.text.increase_x(textviewxx10.isSelected());
                        if (valueold != imageeditortext.text.get_x()) {
                            initialize_edittextx();
                            imageeditortext.add_text(true);
                        }
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Mirror of the x next button, stepping through decrease_x instead.
            imagebuttonxback.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null) {
                        int valueold = imageeditortext.text.get_x();
                        imageeditortext.text.decrease_x(textviewxx10.isSelected());
                        if (valueold != imageeditortext.text.get_x()) {
                            initialize_edittextx();
                            imageeditortext.add_text(true);
                        }
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Flips the x step toggle and copies the new state into textviewxx10selected, so
            // clone() and initialize_layout use the current choice.
            textviewxx10.setOnClickListener(v -> {
                try {
                    textviewxx10.setSelected(!textviewxx10.isSelected());
                    textviewxx10selected = textviewxx10.isSelected();
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Same flow as the x watcher, using the y field, get_y and set_y. The equality check
            // likewise stops the loop caused by initialize_edittexty rewriting the field.
            edittexty.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int before) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (imageeditortext.text != null) {
                                    int valueold = imageeditortext.text.get_y();
                                    int value = imageeditortext.text.get_y();
                                    try {
                                        value = Integer.parseInt(edittexty.getText().toString());
                                    }catch (Exception ignored) {}
                                    if (valueold != value) {
                                        imageeditortext.text.set_y(value);
                                        initialize_edittexty();
                                        if (valueold != imageeditortext.text.get_y()) {
                                            imageeditortext.add_text(true);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onTextChanged", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {}
                    }
            );

            // Unlike the x buttons, the y step buttons refresh the field and call add_text without
            // checking whether y changed.
            imagebuttonynext.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null) {
                        imageeditortext.text.increase_y(textviewyx10.isSelected());
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonyback.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null) {
                        imageeditortext.text.decrease_y(textviewyx10.isSelected());
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Flips the y step toggle and keeps textviewyx10selected in step with it.
            textviewyx10.setOnClickListener(v -> {
                try {
                    textviewyx10.setSelected(!textviewyx10.isSelected());
                    textviewyx10selected = textviewyx10.isSelected();
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextrotateleft.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null && imageeditortext.text.get_rotation() != null) {
                        // The condition is true when exactly one reflection is -1, that is, when
                        // the text is mirrored on one axis only. In that case the turn direction
                        // is swapped, and this button calls rotate_right. With both reflections at
                        // 1 or both at -1, the normal rotate_left runs.
                        if ((imageeditortext.text.get_rotation().get_reflectionhorizontal() == -1
                                        && imageeditortext.text.get_rotation().get_reflectionvertical() == 1)
                                || (imageeditortext.text.get_rotation().get_reflectionvertical() == -1
                                && imageeditortext.text.get_rotation().get_reflectionhorizontal() == 1))
                        {
                            imageeditortext.text.get_rotation().rotate_right(imageeditoractivity);
                        } else {
                            imageeditortext.text.get_rotation().rotate_left(imageeditoractivity);
                        }
                        // After a rotation the position is reset to zero on both axes. The two
                        // fields are refreshed below to match.
                        imageeditortext.text.set_x(0);
                        imageeditortext.text.set_y(0);
                        // Turns the shadow blur offset a quarter turn: the new x is the old y and
                        // the new y is the negated old x. For example, (3, 5) becomes (5, -3).
                        int blurxix = imageeditortext.text.get_shadowblurx();
                        int blurxiy = imageeditortext.text.get_shadowblury();
                        imageeditortext.text.set_shadowblurx(blurxiy);
                        imageeditortext.text.set_shadowblury(-blurxix);
                        initialize_edittextx();
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextrotateright.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null && imageeditortext.text.get_rotation() != null) {
                        // Same one-axis-mirrored test as the left button. Here it swaps the turn
                        // back to rotate_left, so the two buttons stay opposite to each other.
                        if ((imageeditortext.text.get_rotation().get_reflectionhorizontal() == -1
                                        && imageeditortext.text.get_rotation().get_reflectionvertical() == 1)
                                || (imageeditortext.text.get_rotation().get_reflectionvertical() == -1
                                && imageeditortext.text.get_rotation().get_reflectionhorizontal() == 1))
                        {
                            imageeditortext.text.get_rotation().rotate_left(imageeditoractivity);
                        } else {
                            imageeditortext.text.get_rotation().rotate_right(imageeditoractivity);
                        }
                        imageeditortext.text.set_x(0);
                        imageeditortext.text.set_y(0);
                        // Turns the blur offset the opposite way from the left button: the new x
                        // is the negated old y and the new y is the old x. For example, (3, 5)
                        // becomes (-5, 3), so a left turn followed by a right turn returns the
                        // original offset.
                        int blurxix = imageeditortext.text.get_shadowblurx();
                        int blurxiy = imageeditortext.text.get_shadowblury();
                        imageeditortext.text.set_shadowblurx(-blurxiy);
                        imageeditortext.text.set_shadowblury(blurxix);
                        initialize_edittextx();
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontexthorizontalreflection.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null && imageeditortext.text.get_rotation() != null) {
                        // Toggles the horizontal reflection. A value of -1 becomes 1, and any
                        // other value becomes -1.
                        if (imageeditortext.text.get_rotation().get_reflectionhorizontal() == -1) {
                            imageeditortext.text.get_rotation().set_reflectionhorizontal(1);
                        } else {
                            imageeditortext.text.get_rotation().set_reflectionhorizontal(-1);
                        }
                        // Like the rotations, a reflection resets the position to zero on both
                        // axes.
                        imageeditortext.text.set_x(0);
                        imageeditortext.text.set_y(0);
                        // Negates only the x blur offset, so (4, 2) becomes (-4, 2). Reflecting
                        // twice restores it.
                        imageeditortext.text.set_shadowblurx(-imageeditortext.text.get_shadowblurx());
                        initialize_edittextx();
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttontextverticalreflection.setOnClickListener(v -> {
                try {
                    if (imageeditortext.text != null && imageeditortext.text.get_rotation() != null) {
                        // Toggles the vertical reflection with the same rule: -1 becomes 1, and
                        // anything else becomes -1.
                        if (imageeditortext.text.get_rotation().get_reflectionvertical() == -1) {
                            imageeditortext.text.get_rotation().set_reflectionvertical(1);
                        } else {
                            imageeditortext.text.get_rotation().set_reflectionvertical(-1);
                        }
                        imageeditortext.text.set_x(0);
                        imageeditortext.text.set_y(0);
                        // Negates only the y blur offset, so (4, 2) becomes (4, -2).
                        imageeditortext.text.set_shadowblury(-imageeditortext.text.get_shadowblury());
                        initialize_edittextx();
                        initialize_edittexty();
                        imageeditortext.add_text(true);
                    }
                }catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Shows the current x in its field without moving the caret past the end. Because setText
     * fires the x watcher, that watcher relies on its equality check to stop after this call.
     */
    private void initialize_edittextx () {
        try {
            if (imageeditortext.text != null) {
                // The selection is read before setText, which replaces the content, so it can be
                // put back afterwards.
                int start = edittextx.getSelectionStart();
                int end = edittextx.getSelectionEnd();
                edittextx.setText(String.valueOf(imageeditortext.text.get_x()));
                // Clamps the old caret positions to the new length so setSelection gets no index
                // past the end. For example, a caret at 3 in "123" becomes 1 when the text is
                // rewritten to "5".
                start = start > edittextx.getText().length() ? edittextx.getText().length() : start;
                end = end > edittextx.getText().length() ? edittextx.getText().length() : end;
                edittextx.setSelection(start, end);
            }
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "initialize_edittextsize", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Same as initialize_edittextx, for y. The clamping keeps setSelection within the new text
     * when the number gets shorter.
     */
    private void initialize_edittexty () {
        try {
            if (imageeditortext.text != null) {
                int start = edittexty.getSelectionStart();
                int end = edittexty.getSelectionEnd();
                edittexty.setText(String.valueOf(imageeditortext.text.get_y()));
                start = start > edittexty.getText().length() ? edittexty.getText().length() : start;
                end = end > edittexty.getText().length() ? edittexty.getText().length() : end;
                edittexty.setSelection(start, end);
            }
        }catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabPosition", "initialize_edittexty", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

}

/*
 * Builds the text tab of the frame editor, where the user changes the frame text's content, font,
 * size and alignment, writing every change into frameactivity.frame.get_text(). Views are bound
 * and filled from the current text in onCreateView, and the listeners then edit that shared text
 * object in place. Each edit that changes a value follows the same order:
 * frameactivity.initialize_textundo() first, then the setter, then this tab's controls are
 * refreshed and frameactivity.initialize_frame(4) is called. Font choice goes through
 * FontActivity, and the result callback copies the ClsFontPicker selection into the text's font.
 */
package com.garmera.creative.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFontPicker;
import com.garmera.creative.editor_font.FontActivity;

public class FrameTextTabText extends Fragment {

    /**
     * Host activity, cast from the Context in onAttach; every handler reads and writes the shared
     * frame text through it, so it must be set before onCreateView runs.
     */
    private FrameActivity frameactivity;

    private TextView textviewcompose;
    private TextView textviewfont;
    private ImageButton imagebuttonalignmentleft;
    private ImageButton imagebuttonalignmentcenter;
    private ImageButton imagebuttonalignmentright;
    private ImageButton imagebuttonnext;
    private ImageButton imagebuttonback;
    private EditText edittextsize;

    /**
     * Holds the font chosen in FontActivity until set_font copies it into the text, after which it
     * is reset.
     */
    private ClsFontPicker fontpicker;
    /**
     * True from the moment FontActivity is launched until its result is handled; a fragment
     * created with true applies the picker's selection as soon as its views are bound.
     */
    private boolean showingfontpicker;

    /**
     * Launcher for FontActivity; its callback decides between applying the picked font and
     * discarding it.
     */
    private ActivityResultLauncher<Intent> arl_fontpicker;

    public FrameTextTabText() {
        try {
            this.showingfontpicker = false;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "FrameTextTabText", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Used by clone so a copied tab keeps whether a font pick was in progress.
     */
    public FrameTextTabText(boolean showingfontpicker) {
        try {
            this.showingfontpicker = showingfontpicker;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "FrameTextTabText", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Carries over only the pending-pick flag; the views, picker and host are set up again when
     * the copy is attached and inflated.
     */
    @Override
    public FrameTextTabText clone() {
        return new FrameTextTabText(this.showingfontpicker);
    }

    @Override
    public void onAttach(Context context) {
        try {
            this.frameactivity = (FrameActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
        super.onAttach(context);
    }

    /**
     * Order matters: initialize_var binds the views that initialize_layout fills and
     * initialize_click attaches listeners to. On any failure the error is logged and null is
     * returned, so no view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.image_editor_text_text, container, false);
            initialize_var(view);
            initialize_layout();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            view = null;
        }
        return view;
    }

    private void initialize_var(View view) {
        try {
            this.fontpicker = new ClsFontPicker(frameactivity);
            this.textviewcompose = view.findViewById(R.id.text_content_text);
            this.textviewfont = view.findViewById(R.id.text_family_font);
            this.edittextsize = view.findViewById(R.id.edittext_size);
            this.imagebuttonnext = view.findViewById(R.id.imagebutton_size_next);
            this.imagebuttonback = view.findViewById(R.id.imagebutton_size_back);
            this.imagebuttonalignmentleft = view.findViewById(R.id.imageButton_alignment_left);
            this.imagebuttonalignmentcenter = view.findViewById(R.id.imageButton_alignment_center);
            this.imagebuttonalignmentright = view.findViewById(R.id.imageButton_alignment_right);
            // A pick that was still pending when this fragment was created is applied here, after
            // fontpicker exists and before the controls are filled, so the size and alignment
            // shown reflect the updated text.
            if (this.showingfontpicker) {
                set_font();
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "initialize_var", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            this.initialize_edittextsize();
            this.initialize_imagebuttonalignment();
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "initialize_layout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // RESULT_OK applies the picked font. Any other result, such as a back press in
            // FontActivity, clears the picker and the pending flag so nothing stale is applied
            // later.
            this.arl_fontpicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                try {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        this.set_font();
                    } else {
                        this.fontpicker.reset();
                        this.showingfontpicker = false;
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onActivityResult", e1.getMessage(), 0, true, frameactivity.activitystatus);
                }
            });
            this.textviewcompose.setOnClickListener(v -> {
                try {
                    frameactivity.show_writetextdialog();
                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            this.textviewfont.setOnClickListener(v -> {
                try {
                    open_fontpicker();
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            // Only onTextChanged does work; it fires on each keystroke and also on the
            // programmatic setText inside initialize_edittextsize.
            this.edittextsize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                            // The size before this edit, kept so the later checks can tell whether
                            // anything actually changed.
                            int secondarytextsize = frameactivity.frame.get_text().get_size();
                            int edittextsize = frameactivity.frame.get_text().get_size();
                            // Text that is empty or not a number, such as "" after deleting every
                            // digit, leaves edittextsize equal to the current size, so nothing
                            // changes and the field stays as typed.
                            try { edittextsize = Integer.parseInt(FrameTextTabText.this.edittextsize.getText().toString()); } catch (Exception ignored) { }
                            // Example: stored 18, user types "20", so 18 != 20 and the edit goes
                            // ahead; typing the same value again is a no-op and adds no undo step.
                            if (secondarytextsize != edittextsize) {
                                frameactivity.initialize_textundo();
                                frameactivity.frame.get_text().set_size(edittextsize);
                                // Rewrites the field from the stored size, which calls
                                // onTextChanged again; that nested call parses the same value it
                                // now reads back from the text, finds no difference and returns.
                                initialize_edittextsize();
                                // Compared against what set_size actually stored, so if the text
                                // does not take the new value, initialize_frame is not called.
                                if (secondarytextsize != frameactivity.frame.get_text().get_size()) { frameactivity.initialize_frame(4); }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(frameactivity, "FrameTextTabText", "onTextChanged", e.getMessage(), 0, true, frameactivity.activitystatus);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) { }
            });
            this.imagebuttonnext.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        int secondarytextsize = frameactivity.frame.get_text().get_size();
                        // One step up from the stored size, not from the field text, so partly
                        // typed input does not affect the step.
                        int edittextsize = frameactivity.frame.get_text().get_size() + 1;
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_size(edittextsize);
                        // The undo snapshot is taken before this check, so a step that set_size
                        // does not apply still records an undo entry but skips the refresh.
                        if (secondarytextsize != frameactivity.frame.get_text().get_size()) {
                            initialize_edittextsize();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            this.imagebuttonback.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        int secondarytextsize = frameactivity.frame.get_text().get_size();
                        // One step down from the stored size; whatever limits apply are left to
                        // set_size, and the check below only reacts if the stored value moved.
                        int edittextsize = frameactivity.frame.get_text().get_size() - 1;
                        frameactivity.initialize_textundo();
                        frameactivity.frame.get_text().set_size(edittextsize);
                        if (secondarytextsize != frameactivity.frame.get_text().get_size()) {
                            initialize_edittextsize();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            // Alignment codes used by these three buttons: 1 is left, 0 is center, 2 is right.
            // Pressing the button that is already active does nothing and records no undo.
            this.imagebuttonalignmentleft.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        if (frameactivity.frame.get_text().get_alignment() != 1) {
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().set_alignment(1);
                            initialize_imagebuttonalignment();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            this.imagebuttonalignmentcenter.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        if (frameactivity.frame.get_text().get_alignment() != 0) {
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().set_alignment(0);
                            initialize_imagebuttonalignment();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
            this.imagebuttonalignmentright.setOnClickListener(v -> {
                try {
                    if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                        if (frameactivity.frame.get_text().get_alignment() != 2) {
                            frameactivity.initialize_textundo();
                            frameactivity.frame.get_text().set_alignment(2);
                            initialize_imagebuttonalignment();
                            frameactivity.initialize_frame(4);
                        }
                    }
                } catch (Exception e1) {
                    new ClsError().add_error(frameactivity, "FrameTextTabText", "onClick", e1.getMessage(), 2, true, frameactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Replaces the field text with the stored size while keeping the user's cursor or selection
     * where possible.
     */
    private void initialize_edittextsize() {
        try {
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                int selectionstart = edittextsize.getSelectionStart();
                int selectionend = edittextsize.getSelectionEnd();
                edittextsize.setText(String.valueOf(frameactivity.frame.get_text().get_size()));
                // setText can shorten the text, so the old selection is clamped to the new length;
                // example: caret at 3 in "100", new text "99" of length 2, caret moves to 2.
                // Without this, setSelection would get an index past the end.
                selectionstart = selectionstart > edittextsize.getText().length() ? edittextsize.getText().length() : selectionstart;
                selectionend = selectionend > edittextsize.getText().length() ? edittextsize.getText().length() : selectionend;
                edittextsize.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "initialize_edittextsize", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Marks exactly one of the three buttons as selected for codes 1, 0 and 2; for any other code
     * nothing is changed, so the previous selection states remain.
     */
    private void initialize_imagebuttonalignment() {
        try {
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null) {
                switch (frameactivity.frame.get_text().get_alignment()) {
                    case 1:
                        imagebuttonalignmentleft.setSelected(true);
                        imagebuttonalignmentcenter.setSelected(false);
                        imagebuttonalignmentright.setSelected(false);
                        break;
                    case 0:
                        imagebuttonalignmentleft.setSelected(false);
                        imagebuttonalignmentcenter.setSelected(true);
                        imagebuttonalignmentright.setSelected(false);
                        break;
                    case 2:
                        imagebuttonalignmentleft.setSelected(false);
                        imagebuttonalignmentcenter.setSelected(false);
                        imagebuttonalignmentright.setSelected(true);
                        break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "initialize_imagebuttonalignment", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * The flag is set only after launch returns without throwing, so a failed launch leaves no
     * pick pending.
     */
    private void open_fontpicker() {
        try {
            Intent intent = new Intent(frameactivity, FontActivity.class);
            this.arl_fontpicker.launch(intent);
            this.showingfontpicker = true;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "open_fontpicker", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    /**
     * Copies the picker's resource and path into the text's font when they differ, then always
     * clears the picker and the pending flag, whether or not anything was applied.
     */
    private void set_font() {
        try {
            if (frameactivity.frame != null && frameactivity.frame.get_text() != null && frameactivity.frame.get_text().get_font() != null) {
                // A different resource is enough to count as a change; a path difference counts
                // only when both paths are non-null. Example: equal resources, picker path "a",
                // font path "b" leads to an update, but picker path null and font path "b" does
                // not.
                if (fontpicker.get_resource() != frameactivity.frame.get_text().get_font().get_resource() || (fontpicker.get_path() != null && frameactivity.frame.get_text().get_font().get_path() != null && !fontpicker.get_path().equals(frameactivity.frame.get_text().get_font().get_path()))) {
                    frameactivity.initialize_textundo();
                    frameactivity.frame.get_text().get_font().set_resource(fontpicker.get_resource());
                    // Resource and path are copied together, so a null path from the picker also
                    // clears the font's stored path.
                    frameactivity.frame.get_text().get_font().set_path(fontpicker.get_path());
                    frameactivity.initialize_frame(4);
                }
            }
            // Runs even when frame, text or font is null, so a result that cannot be applied is
            // still discarded rather than kept for a later call.
            fontpicker.reset();
            this.showingfontpicker = false;
        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameTextTabText", "set_font", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }
}

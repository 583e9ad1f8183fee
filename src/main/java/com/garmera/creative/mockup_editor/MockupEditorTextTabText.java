/*
 * Lets the user edit the text layer of a mockup owned by the host MockupEditorActivity: its
 * content (through the activity's write dialog), its font (through FontActivity), its size and its
 * alignment. Size, alignment and font edits first check that mockupeditor and its text exist, call
 * initialize_textundo before changing anything, change the value through get_text(), and call
 * initialize_mockup(true) once the stored value differs. onAttach has to run before onCreateView,
 * because every handler reads the host field it sets. The showingfontpicker flag survives clone()
 * and the constructor, so a fragment built while the picker is open applies the font when its view
 * is created. Exceptions are logged through ClsError and not rethrown.
 */
package com.garmera.creative.mockup_editor;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFontPicker;
import com.garmera.creative.editor_font.FontActivity;

public class MockupEditorTextTabText extends Fragment  {

    /**
     * Host activity, set by casting the context in onAttach; every handler reaches the mockup
     * editor, undo and redraw through it.
     */
    private MockupEditorActivity mockupeditoractivity;

    private TextView textviewcompose;
    private TextView textviewfont;
    private EditText edittextsize;
    private ImageButton imagebuttonnext;
    private ImageButton imagebuttonback;
    private ImageButton imagebuttonalignmentleft;
    private ImageButton imagebuttonalignmentcenter;
    private ImageButton imagebuttonalignmentright;


    /**
     * Built per view in initialize_var; set_font reads its resource and path and then resets it.
     */
    private ClsFontPicker fontpicker;
    /**
     * Registered in initialize_click during onCreateView, which comes before the fragment starts,
     * as the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> arl_fontpicker;
    /**
     * True from the moment the font picker is launched until its result is handled; it is passed
     * to clones and checked when the view is built.
     */
    private boolean showingfontpicker;

    public MockupEditorTextTabText() {
        try {
            showingfontpicker = false;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "MockupEditorTextTabText", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Lets a new instance keep whether the font picker was open; clone() relies on this.
     */
    public MockupEditorTextTabText(boolean ShowingFontPicker) {
        try {
            showingfontpicker = ShowingFontPicker;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "MockupEditorTextTabText", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public MockupEditorTextTabText clone() {
        // Only the picker flag is copied; the host, views and launcher are set again by onAttach
        // and onCreateView on the new instance.
        return new MockupEditorTextTabText(showingfontpicker);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        try {
            // Throws ClassCastException if the host is not a MockupEditorActivity; that is caught
            // and logged, which leaves the field null.
            mockupeditoractivity = (MockupEditorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onAttach", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view;
        try
        {
            // Views are bound first because initialize_layout and initialize_click use the fields
            // that initialize_var fills; if any step throws, null is returned as the view.
            view = inflater.inflate(R.layout.image_editor_text_text, container, false);

            initialize_var(view);
            initialize_layout();
            initialize_click();
        }
        catch (Exception e) {
            view = null;
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onCreateView", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }

        return view;
    }

    private void initialize_var(@NonNull View View) {
        try {
            fontpicker = new ClsFontPicker(mockupeditoractivity);

            textviewcompose = View.findViewById(R.id.text_content_text);
            textviewfont = View.findViewById(R.id.text_family_font);
            edittextsize = View.findViewById(R.id.edittext_size);
            imagebuttonnext = View.findViewById(R.id.imagebutton_size_next);
            imagebuttonback = View.findViewById(R.id.imagebutton_size_back);
            imagebuttonalignmentleft = View.findViewById(R.id.imageButton_alignment_left);
            imagebuttonalignmentcenter = View.findViewById(R.id.imageButton_alignment_center);
            imagebuttonalignmentright = View.findViewById(R.id.imageButton_alignment_right);

            // When the fragment was created with the picker marked open, the pending font is
            // applied now through set_font, which also clears the flag.
            if (showingfontpicker) {
                set_font();
            }
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "initialize_var", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try{
            initialize_edittextsize();
            initialize_imagebuttonalignment();
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "initialize_layout", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            //activity result FontPicker
            arl_fontpicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result-> {
                        try
                        {
                            // A confirmed pick is applied from fontpicker; any other result
                            // discards the picker's state and clears the flag without touching the
                            // text.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                set_font();
                            } else {
                                fontpicker.reset();
                                showingfontpicker = false;
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onActivityResult", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
                        }

                    });

            textviewcompose.setOnClickListener(view->{
                try {
                    // Content editing goes through the host's dialog; this tab changes no state
                    // itself.
                    mockupeditoractivity.show_writetextdialog();
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            textviewfont.setOnClickListener(view->{
                try {
                    open_fontpicker();
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            // Commits the size on every keystroke, not only when focus is lost.
            edittextsize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            // Current stored size, kept to decide whether anything changed.
                            int textsize = mockupeditoractivity.mockupeditor.get_text().get_size();
                            int newsize = mockupeditoractivity.mockupeditor.get_text().get_size();

                            // An empty field, non-digits or a number too large for int makes
                            // parseInt throw, so newsize keeps the stored size and the edit is a
                            // no-op; e.g. clearing "12" leaves size 12.
                            try {
                                newsize = Integer.parseInt(edittextsize.getText().toString());
                            } catch (Exception ignored) { }

                            if (textsize != newsize) {
                                // The undo snapshot is taken before set_size so that undo restores
                                // the old size.
                                mockupeditoractivity.initialize_textundo();
                                mockupeditoractivity.mockupeditor.get_text().set_size(newsize);
                                // setText here fires this watcher again, but the field then holds
                                // the stored size, so textsize equals newsize and the recursion
                                // stops after one pass.
                                initialize_edittextsize();

                                // The size is read again instead of assuming newsize was stored,
                                // and the mockup is rebuilt only when the stored value really
                                // moved.
                                if (textsize != mockupeditoractivity.mockupeditor.get_text().get_size()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onTextChanged", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            // Steps the size up by one; e.g. 12 becomes 13, then the field is refreshed and the
            // mockup is redrawn.
            imagebuttonnext.setOnClickListener(view->{
                try {
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        int textsize = mockupeditoractivity.mockupeditor.get_text().get_size();
                        int newsize = mockupeditoractivity.mockupeditor.get_text().get_size() + 1;

                        // The undo snapshot is taken even if set_size ends up not changing the
                        // value.
                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().set_size(newsize);

                        // The field is refreshed only on a real change; its setText triggers the
                        // watcher, which finds matching values and does nothing.
                        if (textsize != mockupeditoractivity.mockupeditor.get_text().get_size()) {
                            initialize_edittextsize();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            // Same flow as the next button, stepping the size down by one; e.g. 13 becomes 12.
            imagebuttonback.setOnClickListener(view->{
                try {
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                        int textsize = mockupeditoractivity.mockupeditor.get_text().get_size();
                        int newsize = mockupeditoractivity.mockupeditor.get_text().get_size() - 1;

                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().set_size(newsize);

                        if (textsize != mockupeditoractivity.mockupeditor.get_text().get_size()) {
                            initialize_edittextsize();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            // alignment values: 0 center, 1 left, 2 right
            imagebuttonalignmentleft.setOnClickListener(view->{
                try {
                    // Nothing happens when the text is already left-aligned, so repeated taps add
                    // no undo entries and no redraws.
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_alignment() != 1) {
                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().set_alignment(1);
                        // The button states are updated before the redraw, so the tab shows the
                        // new alignment straight away.
                        initialize_imagebuttonalignment();
                        mockupeditoractivity.initialize_mockup(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonalignmentcenter.setOnClickListener(view->{
                try {
                    // Same guard for center, value 0.
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_alignment() != 0) {
                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().set_alignment(0);
                        initialize_imagebuttonalignment();
                        mockupeditoractivity.initialize_mockup(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

            imagebuttonalignmentright.setOnClickListener(view->{
                try {
                    // Same guard for right, value 2.
                    if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_alignment() != 2) {
                        mockupeditoractivity.initialize_textundo();
                        mockupeditoractivity.mockupeditor.get_text().set_alignment(2);
                        initialize_imagebuttonalignment();
                        mockupeditoractivity.initialize_mockup(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "onClick", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "initialize_click", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Rewrites the size field from the stored size while keeping the cursor or selection where it
     * was. Positions are clamped to the new length because setSelection throws past the end; e.g.
     * a cursor at 3 in "120" becomes 2 when the text becomes "99".
     */
    private void initialize_edittextsize() {
        try{
            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                int selectionstart = edittextsize.getSelectionStart();
                int selectionend = edittextsize.getSelectionEnd();
                edittextsize.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_size()));
                // Clamping is needed because the new text can be shorter than the old one.
                if (selectionstart > edittextsize.getText().length()) {
                    selectionstart = edittextsize.getText().length();
                }
                if (selectionend > edittextsize.getText().length()) {
                    selectionend = edittextsize.getText().length();
                }
                edittextsize.setSelection(selectionstart, selectionend);
            }
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "initialize_edittextsize", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Marks exactly one alignment button as selected, using 1 left, 0 center and 2 right.
     */
    private void initialize_imagebuttonalignment() {
        try {
            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                // Any other alignment value leaves all three button states as they were.
                switch (mockupeditoractivity.mockupeditor.get_text().get_alignment()) {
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
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "initialize_imagebuttonalignment", e.getMessage(),0, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Opens FontActivity; the chosen font comes back through arl_fontpicker and is applied in
     * set_font.
     */
    private void open_fontpicker() {
        try {
            Intent intent = new Intent(mockupeditoractivity, FontActivity.class);

            arl_fontpicker.launch(intent);
            // Set after launch, so the flag is true while the picker is showing, including when
            // this fragment is cloned.
            showingfontpicker = true;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "open_fontpicker", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Copies the font held by fontpicker onto the text's font, then clears the picker either way.
     */
    private void set_font() {
        try {
            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_font() != null) {
                // Counts as a change when the resource values differ, or when both paths are
                // non-null and not equal; with equal resources and either path null, nothing is
                // written and no undo entry is made.
                if ((fontpicker.get_resource() != mockupeditoractivity.mockupeditor.get_text().get_font().get_resource()) || (fontpicker.get_path() != null && mockupeditoractivity.mockupeditor.get_text().get_font().get_path() != null && !fontpicker.get_path().equals(mockupeditoractivity.mockupeditor.get_text().get_font().get_path()))){
                    // The snapshot comes before both setters, so a single undo restores resource
                    // and path together.
                    mockupeditoractivity.initialize_textundo();
                    mockupeditoractivity.mockupeditor.get_text().get_font().set_resource(fontpicker.get_resource());
                    mockupeditoractivity.mockupeditor.get_text().get_font().set_path(fontpicker.get_path());
                    mockupeditoractivity.initialize_mockup(true);
                }
            }

            // Reset and flag clearing also run when the guard fails or nothing changed, so a stale
            // pick is never applied later.
            fontpicker.reset();
            showingfontpicker = false;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity,"MockupEditorTextTabText", "set_font", e.getMessage(),2, true, mockupeditoractivity.activitystatus);
        }
    }

}

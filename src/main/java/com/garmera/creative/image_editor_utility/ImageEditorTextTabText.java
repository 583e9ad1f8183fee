/*
 * Fragment for the text tab of the image editor, where the user edits the text object held by the
 * owning ImageEditorText fragment. It edits the text's content through that fragment's dialog, its
 * font through FontActivity launched for a result, its size through an EditText and plus/minus
 * buttons, and its alignment through three buttons. Each change is written into
 * imageeditortext.text, and add_text(true) is then called on the owning fragment. onAttach must
 * run before onCreateView, because every view setup step and listener reads imageeditortext. The
 * showingfontpicker flag is carried through clone, so a recreated fragment can apply a pending
 * font pick when its view is built.
 */
package com.garmera.creative.image_editor_utility;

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
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorTextTabText extends Fragment {

    /**
     * Host activity, set in onAttach; each error report passes it and its activitystatus.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * Owning text fragment, fetched from the activity; its text field is the object every control
     * edits, and it is checked for null before each use.
     */
    private ImageEditorText imageeditortext;

    /**
     * Registered in initialize_click; an OK result goes to set_font, and any other result resets
     * the picker.
     */
    private ActivityResultLauncher<Intent> arl_fontpicker;
    /**
     * Bound to the activity; set_font reads its resource and path, then resets it.
     */
    private ClsFontPicker fontpicker;
    private TextView textviewcompose;
    private TextView textviewfont;
    private EditText edittextsize;
    private ImageButton imagebuttonnext;
    private ImageButton imagebuttonback;
    private ImageButton imagebuttonalignmentleft;
    private ImageButton imagebuttonalignmentcenter;
    private ImageButton imagebuttonalignmentright;
    /**
     * True from launching the font picker until its result is handled; when it is true at view
     * creation, initialize_var applies the font at once.
     */
    private boolean showingfontpicker;



    /**
     * Starts with no pending font pick.
     */
    public ImageEditorTextTabText()
    {
        try {

            showingfontpicker = false;

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "ImageEditorTextTabText", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * Takes the pending-pick flag, which lets clone carry it into the copy.
     */
    public ImageEditorTextTabText(boolean showingfontpicker)
    {
        try {

            this.showingfontpicker = showingfontpicker;

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "ImageEditorTextTabText", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * The copy keeps only showingfontpicker; its views, launcher and references are rebuilt when
     * it is attached and its view is created.
     */
    @Override
    public ImageEditorTextTabText clone()
    {
        return new ImageEditorTextTabText(showingfontpicker);
    }


    /**
     * Resolves the activity and text fragment before calling super.onAttach; a host that is not an
     * ImageEditorActivity fails the cast and is reported through ClsError.
     */
    @Override
    public void onAttach(Context context) {
        try {

            imageeditoractivity = (ImageEditorActivity) context;

            imageeditortext = imageeditoractivity.get_fragmenttext();

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);

    }


    /**
     * The order matters, because layout and click setup use the views found in initialize_var; on
     * any failure the error is reported and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            View view = inflater.inflate(R.layout.image_editor_text_text, container, false);

            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;

        }
        catch(Exception e){

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

            return null;

        }
    }


    /**
     * Finds the views, then applies a pending font pick before any listener exists, using whatever
     * the picker holds.
     */
    private void initialize_var(View view)
    {
        try {

            fontpicker = new ClsFontPicker(imageeditoractivity);

            textviewcompose = (TextView) view.findViewById(R.id.text_content_text);
            textviewfont = (TextView) view.findViewById(R.id.text_family_font);
            edittextsize = (EditText) view.findViewById(R.id.edittext_size);
            imagebuttonnext = (ImageButton) view.findViewById(R.id.imagebutton_size_next);
            imagebuttonback = (ImageButton) view.findViewById(R.id.imagebutton_size_back);
            imagebuttonalignmentleft = (ImageButton)view.findViewById(R.id.imageButton_alignment_left);
            imagebuttonalignmentcenter = (ImageButton)view.findViewById(R.id.imageButton_alignment_center);
            imagebuttonalignmentright = (ImageButton)view.findViewById(R.id.imageButton_alignment_right);

            if (showingfontpicker)
            {
                set_font();
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * Brings the size field and the alignment buttons in line with the current text.
     */
    private void initialize_layout()
    {
        try {

            initialize_edittextsize();

            initialize_imagebuttonalignment();

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * Runs during onCreateView, before the fragment is started, which registerForActivityResult
     * requires for its launcher.
     */
    private void initialize_click()
    {
        try {

            arl_fontpicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

                    try {

                        // An OK result means a font was chosen; otherwise the picker is reset and
                        // the flag is cleared without touching the text.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            set_font();
                        } else {

                            fontpicker.reset();

                            showingfontpicker = false;
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onActivityResult", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                    }

            });

            // Content editing is handed entirely to the text fragment's dialog.
            textviewcompose.setOnClickListener(v -> {

                    try {

                        imageeditortext.show_writetextdialog();

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            textviewfont.setOnClickListener(v -> {

                    try {

                        open_fontpicker();

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            edittextsize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        // Both sizes start at the stored value, so unparsable input leaves newsize
                        // equal to oldsize and nothing changes. Such input includes an empty
                        // field, a lone minus sign, or a number beyond int range. For example,
                        // clearing "24" leaves the size at 24.
                        if (imageeditortext.text != null) {

                            //get old value
                            int oldsize = imageeditortext.text.get_size();

                            //get edittext value
                            int newsize = imageeditortext.text.get_size();
                            try{
                                newsize = Integer.parseInt(edittextsize.getText().toString());
                            }
                            catch (Exception ignored){ }

                            if (oldsize != newsize){

                                // set_size may store something other than newsize, so
                                // initialize_edittextsize rewrites the field with the stored
                                // value. That setText fires this listener again, but the second
                                // pass parses the stored size, finds it equal and stops.
                                imageeditortext.text.set_size(newsize);

                                initialize_edittextsize();

                                // Renders only when the stored size really moved, so a value that
                                // set_size does not take changes nothing on screen.
                                if(oldsize != imageeditortext.text.get_size()) {
                                    imageeditortext.add_text(true);
                                }

                            }

                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onTextChanged", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Adds one to the size, for example 24 becomes 25. The field and the text are
            // refreshed only if the stored size actually changed.
            imagebuttonnext.setOnClickListener(v -> {

                    try {

                        if (imageeditortext.text != null)
                        {
                            //get old value
                            int oldsize = imageeditortext.text.get_size();

                            int newsize = imageeditortext.text.get_size() + 1;

                            imageeditortext.text.set_size(newsize);

                            if (oldsize != imageeditortext.text.get_size()) {
                                initialize_edittextsize();
                                imageeditortext.add_text(true);
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            // Mirror of the next button, subtracting one, for example 24 becomes 23, with the same
            // check that the stored size changed.
            imagebuttonback.setOnClickListener(v -> {

                    try {

                        if (imageeditortext.text != null)
                        {
                            //get old value
                            int oldsize = imageeditortext.text.get_size();

                            int newsize = imageeditortext.text.get_size() - 1;

                            imageeditortext.text.set_size(newsize);

                            if (oldsize != imageeditortext.text.get_size()) {
                                initialize_edittextsize();
                                imageeditortext.add_text(true);
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            //alignment values: 1 = left, 0 = center, 2 = right
            imagebuttonalignmentleft.setOnClickListener(v -> {

                    try {

                        if (imageeditortext.text != null) {

                            if (imageeditortext.text.get_alignment() != 1) {

                                imageeditortext.text.set_alignment(1);

                                initialize_imagebuttonalignment();

                                imageeditortext.add_text(true);

                            }

                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            imagebuttonalignmentcenter.setOnClickListener(v -> {

                    try {

                        if (imageeditortext.text != null) {

                            if (imageeditortext.text.get_alignment() != 0) {

                                imageeditortext.text.set_alignment(0);

                                initialize_imagebuttonalignment();

                                imageeditortext.add_text(true);

                            }

                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

            imagebuttonalignmentright.setOnClickListener(v -> {

                    try {

                        if (imageeditortext.text != null) {

                            if (imageeditortext.text.get_alignment() != 2) {

                                imageeditortext.text.set_alignment(2);

                                initialize_imagebuttonalignment();

                                imageeditortext.add_text(true);

                            }

                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

            });

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }



    /**
     * Rewrites the field with the stored size while keeping the cursor, clamping both selection
     * ends to the new length. For example, with the cursor at 3 in "100", a size of 99 moves it to
     * 2. The setText call also fires the size listener.
     */
    private void initialize_edittextsize()
    {
        try {

            if (imageeditortext.text != null) {

                int selectionstart = edittextsize.getSelectionStart();
                int selectionend = edittextsize.getSelectionEnd();

                edittextsize.setText(String.valueOf(imageeditortext.text.get_size()));

                final int newposstart = selectionstart > edittextsize.getText().length()? edittextsize.getText().length() : selectionstart;
                final int newposend = selectionend > edittextsize.getText().length()? edittextsize.getText().length() : selectionend;

                edittextsize.setSelection(newposstart, newposend);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "initialize_edittextsize", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * Marks one button selected for alignment 1, 0 or 2; any other value leaves the buttons as
     * they were.
     */
    private void initialize_imagebuttonalignment()
    {
        try {

            if (imageeditortext.text != null)
            {
                switch (imageeditortext.text.get_alignment())
                {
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
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "initialize_imagebuttonalignment", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * The flag is set after the launch, so a fragment recreated while FontActivity is open knows
     * that a result is pending.
     */
    private void open_fontpicker(){
        try {

            Intent intent_fontpicker = new Intent(imageeditoractivity, FontActivity.class);

            arl_fontpicker.launch(intent_fontpicker);

            showingfontpicker = true;

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "open_fontpicker", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }


    /**
     * Copies the picker's font into the text's font only when they differ, then resets the picker
     * and clears the flag.
     */
    private void set_font()
    {
        try {

            if(imageeditortext.text != null){

                if(imageeditortext.text.get_font() != null){

                    // Differing means a different resource, or two non-null paths that are not
                    // equal. With the same resource and one of the paths null, nothing is copied.
                    if(
                            ((fontpicker.get_resource() != imageeditortext.text.get_font().get_resource()) || (
                                    (fontpicker.get_path() != null) && (imageeditortext.text.get_font().get_path() != null) && (!fontpicker.get_path().equals(imageeditortext.text.get_font().get_path()))
                            ))
                    ){

                        imageeditortext.text.get_font().set_resource(fontpicker.get_resource());

                        imageeditortext.text.get_font().set_path(fontpicker.get_path());

                        imageeditortext.add_text(true);

                    }

                }
            }

            // Runs even when the text is null or the font is unchanged, so the next pick starts
            // from a reset picker.
            fontpicker.reset();

            showingfontpicker = false;

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabText", "set_font", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }

    }


}

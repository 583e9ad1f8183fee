/*
 * Edits the text layer of the host activity's mockup editor. Content goes through a dialog on the
 * activity, the font through a separate picker activity, size through a number field plus increase
 * and decrease buttons, and alignment through three toggle buttons. onAttach stores the host, and
 * onCreateView inflates the layout, binds views, shows the current size and alignment, then
 * registers the picker launcher and listeners. Each edit prepares undo before changing the layer
 * and redraws only when a stored value actually changed. The picked font is read from a
 * FontHelper, and fontPickerPending marks an open picker so an instance built with it set applies
 * the font in initializeViews.
 */
package app.mockup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.editor_font.FontActivity;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

import app.core.ErrorLogger;

import androidx.activity.result.ActivityResultLauncher;

import font.FontHelper;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Size and alignment are always read back from the text layer and never cached here, so the
 * widgets show whatever the layer holds.
 */
public class MockupEditorTextFragment extends Fragment {

    private MockupEditorActivity activity;

    private EditText editTextSize;
    private Button nextSizeButton;
    private Button backSizeButton;
    private Button alignLeftButton;
    private Button alignCenterButton;
    private Button alignRightButton;
    private Button textContentButton;
    private Button fontFamilyButton;

    /**
     * Created in initializeViews. setFont compares its index and name with the layer's font and
     * then resets it.
     */
    private FontHelper fontHelper;
    /**
     * Assigned in initializeClick, and openFontPicker relies on it being set.
     */
    private ActivityResultLauncher<Intent> fontPickerLauncher;
    /**
     * True from a successful launch until setFont or a non-OK result clears it. clone copies this
     * flag into the new instance.
     */
    private boolean fontPickerPending;

    /**
     * The no-argument constructor starts with no picker pending.
     */
    public MockupEditorTextFragment() {
        try
        {
            this.fontPickerPending = false;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "MockupEditorTextTabText", e.getMessage(),0, true, this.activity.activityState);}
    }

    /**
     * Lets clone carry an open picker over to a new instance, whose initializeViews then calls
     * setFont.
     */
    public MockupEditorTextFragment(boolean fontpickerpending) {
        try
        {
            this.fontPickerPending = fontpickerpending;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "MockupEditorTextTabText", e.getMessage(),0, true, this.activity.activityState);}
    }

    //initialization all interface clicks
    private void initializeClick() {
        try
        {
            // The result callback checks only the result code. It never reads the returned intent,
            // so the chosen font has to reach setFont through fontHelper.
            fontPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
            {
                try
                {
                    // On RESULT_OK the font held in fontHelper is applied. Any other code discards
                    // it and clears the pending flag without touching the layer.
                    if(result.getResultCode() == Activity.RESULT_OK)
                    {
                        setFont();
                    }
                    else
                    {
                        this.fontHelper.reset();
                        this.fontPickerPending = false;
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onActivityResult", e.getMessage(),0, true, this.activity.activityState);}
            });

            this.textContentButton.setOnClickListener(v ->
            {
                try
                {
                    // This fragment only opens the activity's dialog and does not edit the text
                    // content itself.
                    this.activity.showWriteTextDialog();
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.fontFamilyButton.setOnClickListener(v ->
            {
                try
                {
                    this.openFontPicker();
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.editTextSize.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try
                    {
                        // Runs on every change to the field, including the setText done by
                        // updateEditTextSize, so it must do nothing when the field already matches
                        // the stored size.
                        if(activity.mockupEditor != null)
                        {
                            if(activity.mockupEditor.getTextLayer() != null)
                            {
                                int originalsize = activity.mockupEditor.getTextLayer().getTextSize();
                                int newsize = activity.mockupEditor.getTextLayer().getTextSize();

                                // An empty field, or one that is not an integer, makes parseInt
                                // throw. The exception is swallowed and newsize keeps the stored
                                // size, so the edit is ignored. Example: clearing the field leaves
                                // the layer's size as it was.
                                try
                                {
                                    newsize = Integer.parseInt(editTextSize.getText().toString());
                                }
                                catch(Exception e) { }

                                // Example with stored size 20 and input "24": undo is prepared and
                                // 24 is stored. updateEditTextSize then writes "24", which
                                // re-enters this method, parses 24, finds no change and returns.
                                // Finally the mockup redraws, since 20 differs from 24.
                                if(originalsize != newsize)
                                {
                                    activity.initializeTextUndo();
                                    activity.mockupEditor.getTextLayer().setTextSize(newsize);
                                    // Rewrites the field from the layer. If the layer stores a
                                    // value other than newsize, the field shows the stored value
                                    // rather than the typed text.
                                    updateEditTextSize();
                                    // The redraw depends on the stored size, not on newsize, so it
                                    // only happens if the layer really moved.
                                    if(originalsize != activity.mockupEditor.getTextLayer().getTextSize())
                                    {
                                        activity.initializeMockup(true);
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e) {new ErrorLogger().logError(activity, "MockupEditorTextTabText", "onTextChanged", e.getMessage(),0, true, activity.activityState); }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            this.nextSizeButton.setOnClickListener(v ->
            {
                try
                {
                    if(activity.mockupEditor != null)
                    {
                        if(activity.mockupEditor.getTextLayer() != null)
                        {
                            int originalsize = activity.mockupEditor.getTextLayer().getTextSize();
                            // Asks for one more than the current size, so size 12 requests 13.
                            int newsize = activity.mockupEditor.getTextLayer().getTextSize() + 1;

                            activity.initializeTextUndo();
                            activity.mockupEditor.getTextLayer().setTextSize(newsize);
                            // The check runs after setTextSize. When the stored size did not move,
                            // neither the field nor the mockup is refreshed.
                            if(originalsize != activity.mockupEditor.getTextLayer().getTextSize())
                            {
                                updateEditTextSize();
                                activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.backSizeButton.setOnClickListener(v ->
            {
                try
                {
                    if(activity.mockupEditor != null)
                    {
                        if(activity.mockupEditor.getTextLayer() != null)
                        {
                            int originalsize = activity.mockupEditor.getTextLayer().getTextSize();
                            // Mirror of the increase button, with one subtracted, so size 12
                            // requests 11.
                            int newsize = activity.mockupEditor.getTextLayer().getTextSize() - 1;

                            activity.initializeTextUndo();
                            activity.mockupEditor.getTextLayer().setTextSize(newsize);
                            if(originalsize != activity.mockupEditor.getTextLayer().getTextSize())
                            {
                                updateEditTextSize();
                                activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.alignLeftButton.setOnClickListener(v ->
            {
                try
                {
                    if(activity.mockupEditor != null)
                    {
                        if(activity.mockupEditor.getTextLayer() != null)
                        {
                            // Alignment values are 1 for left, 0 for center and 2 for right,
                            // matching updateAlignmentButtons. Pressing the current alignment does
                            // nothing.
                            if(activity.mockupEditor.getTextLayer().getAlignment() != 1)
                            {
                                activity.initializeTextUndo();
                                activity.mockupEditor.getTextLayer().setAlignment(1);
                                // Refreshes the buttons from the layer before the redraw, as the
                                // anchor grid does.
                                updateAlignmentButtons();
                                activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.alignCenterButton.setOnClickListener(v ->
            {
                try
                {
                    if(activity.mockupEditor != null)
                    {
                        if(activity.mockupEditor.getTextLayer() != null)
                        {
                            if(activity.mockupEditor.getTextLayer().getAlignment() != 0)
                            {
                                activity.initializeTextUndo();
                                activity.mockupEditor.getTextLayer().setAlignment(0);
                                updateAlignmentButtons();
                                activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });

            this.alignRightButton.setOnClickListener(v ->
            {
                try
                {
                    if(activity.mockupEditor != null)
                    {
                        if(activity.mockupEditor.getTextLayer() != null)
                        {
                            if(activity.mockupEditor.getTextLayer().getAlignment() != 2)
                            {
                                activity.initializeTextUndo();
                                activity.mockupEditor.getTextLayer().setAlignment(2);
                                updateAlignmentButtons();
                                activity.initializeMockup(true);
                            }
                        }
                    }
                }
                catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onClick", e.getMessage(),2, true, this.activity.activityState);}
            });
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "initialize_click", e.getMessage(),0, true, this.activity.activityState);}
    }

    //update text size value and selection
    private void updateEditTextSize() {
        // Copies the stored size into the field while keeping the cursor where it was as far as
        // the new text allows.
        try
        {
            if(this.activity.mockupEditor != null)
            {
                if(this.activity.mockupEditor.getTextLayer() != null)
                {
                    // The selection is saved before setText, which resets the cursor, and is
                    // clamped to the new length afterwards, because setSelection throws for an
                    // index past the end. Example: a cursor at 3 in "100" is moved to 2 after a
                    // decrease to "99".
                    int selectionstart = this.editTextSize.getSelectionStart();
                    int selectionend = this.editTextSize.getSelectionEnd();

                    this.editTextSize.setText(String.valueOf(this.activity.mockupEditor.getTextLayer().getTextSize()));

                    if(selectionstart > this.editTextSize.getText().length()) { selectionstart = this.editTextSize.getText().length(); }
                    if(selectionend > this.editTextSize.getText().length()) { selectionend = this.editTextSize.getText().length(); }

                    this.editTextSize.setSelection(selectionstart, selectionend);
                }
            }
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "initialize_edittextsize", e.getMessage(),0, true, this.activity.activityState);}
    }

    //update text alignment buttons style
    private void updateAlignmentButtons() {
        try
        {
            if(this.activity.mockupEditor != null)
            {
                if(this.activity.mockupEditor.getTextLayer() != null)
                {
                    // 0 selects center, 1 selects left and 2 selects right. Any other value leaves
                    // all three buttons unchanged.
                    switch(this.activity.mockupEditor.getTextLayer().getAlignment())
                    {
                        case 0:
                            this.alignLeftButton.setSelected(false);
                            this.alignCenterButton.setSelected(true);
                            this.alignRightButton.setSelected(false);
                            break;
                        case 1:
                            this.alignLeftButton.setSelected(true);
                            this.alignCenterButton.setSelected(false);
                            this.alignRightButton.setSelected(false);
                            break;
                        case 2:
                            this.alignLeftButton.setSelected(false);
                            this.alignCenterButton.setSelected(false);
                            this.alignRightButton.setSelected(true);
                            break;
                    }
                }
            }
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "initialize_imagebuttonalignment", e.getMessage(),0, true, this.activity.activityState);}
    }

    //initialization general layout
    private void initializeLayout() {
        try
        {
            // Both calls only read the layer, so their order does not matter. They must follow
            // initializeViews, which binds the widgets they set.
            updateEditTextSize();
            updateAlignmentButtons();
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "initialize_layout", e.getMessage(),0, true, this.activity.activityState); }
    }

    //initialize all interface views
    private void initializeViews(View v) {
        try
        {
            // FontHelper is built before the pending check below, because setFont uses it.
            fontHelper = new FontHelper(this.activity);
            this.textContentButton = v.findViewById(R.id.text_content_text);
            this.fontFamilyButton = v.findViewById(R.id.text_family_font);
            this.editTextSize = v.findViewById(R.id.edittext_size);
            this.nextSizeButton = v.findViewById(R.id.imagebutton_size_next);
            this.backSizeButton = v.findViewById(R.id.imagebutton_size_back);
            this.alignLeftButton = v.findViewById(R.id.imageButton_alignment_left);
            this.alignCenterButton = v.findViewById(R.id.imageButton_alignment_center);
            this.alignRightButton = v.findViewById(R.id.imageButton_alignment_right);

            // When this instance was built with a picker pending, the font is applied now. setFont
            // touches only the layer and fontHelper, not the views bound above.
            if(this.fontPickerPending)
            {
                this.setFont();
            }
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "initialize_var", e.getMessage(),0, true, this.activity.activityState);}
    }

    //open font picker
    private void openFontPicker() {
        try
        {
            //open fontpicker activity
            Intent intent = new Intent(this.activity, FontActivity.class);
            // The flag is set only after launch returns, so a launch that throws leaves it false.
            this.fontPickerLauncher.launch(intent);
            this.fontPickerPending = true;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "open_fontpicker", e.getMessage(),2, true, this.activity.activityState);}
    }

    //set new selected font
    private void setFont() {
        // Applies the font held in fontHelper to the text layer when it differs, then always
        // clears the helper and the pending flag.
        try
        {
            if(this.activity.mockupEditor != null)
            {
                if(this.activity.mockupEditor.getTextLayer() != null)
                {
                    if(this.activity.mockupEditor.getTextLayer().getFont() != null)
                    {
                        // A change is either a different font index, or different names when both
                        // names are non-null. Example: the same index with names "A" and "B"
                        // applies, but the same index with either name null does not.
                        if( this.fontHelper.getFontIndex() != this.activity.mockupEditor.getTextLayer().getFont().getFontIndex() ||
                            ((   this.fontHelper.getFontName() != null) && (this.activity.mockupEditor.getTextLayer().getFont().getFontName() != null) && (!(this.fontHelper.getFontName().equals(this.activity.mockupEditor.getTextLayer().getFont().getFontName())) ) ) )
                        {
                            // Undo is prepared once, before both setters, so index and name change
                            // together after it.
                            this.activity.initializeTextUndo();
                            this.activity.mockupEditor.getTextLayer().getFont().setFontIndex(this.fontHelper.getFontIndex());
                            this.activity.mockupEditor.getTextLayer().getFont().setFontName(this.fontHelper.getFontName());
                            this.activity.initializeMockup(true);
                        }
                    }
                }
            }
            // Runs whether or not the font changed, so every call that does not throw clears the
            // helper and the flag.
            this.fontHelper.reset();
            this.fontPickerPending = false;
        }
        catch(Exception e) { new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "set_font", e.getMessage(), 2, true, this.activity.activityState);}
    }

    @NonNull
    @Override
    public MockupEditorTextFragment clone() {
        // The copy carries only fontPickerPending. Its views, helper, launcher and activity are
        // set up again by its own attach and create calls.
        final MockupEditorTextFragment clone = new MockupEditorTextFragment(this.fontPickerPending);
        return clone;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try
        {
            // The host must be a MockupEditorActivity, since every handler reads mockupEditor and
            // its undo and redraw methods.
            this.activity = (MockupEditorActivity)context;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onAttach", e.getMessage(),0, true, this.activity.activityState);}
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            // Views must exist before initializeLayout and initializeClick, and the picker
            // launcher is registered during initializeClick.
            View v = inflater.inflate(R.layout.image_editor_text_text, container, false);
            initializeViews(v);
            initializeLayout();
            initializeClick();
            return v;
        }
        catch(Exception e) {new ErrorLogger().logError(this.activity, "MockupEditorTextTabText", "onCreateView", e.getMessage(),0, true, this.activity.activityState);}
        // Reached only when inflation or setup threw.
        return null;
    }
}

/*
 * Edits the text settings of the item held by the text panel obtained from the activity: content,
 * font, size and alignment. Every control writes to editorPanel.textItem (a ColorSettings) and
 * calls applyText(true) only when the stored value actually changed, so the setters decide what
 * takes effect. Fonts are picked in FontActivity through an activity-result launcher; awaitingFont
 * marks a pick in progress and is the only state clone carries, so a recreated instance applies a
 * pending font while its views are set up. onAttach must run first because every handler goes
 * through editorPanel.
 */
package app.imageeditor;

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

import app.settings.ColorSettings;

import app.core.ErrorLogger;

import font.FontHelper;

import com.garmera.creative.R;
import com.garmera.creative.editor_font.FontActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

public class ImageEditorTextFragment extends androidx.fragment.app.Fragment {

    /**
     * Host assigned in onAttach; it is also the source of editorPanel.
     */
    private ImageEditorActivity editorActivity;
    /**
     * Registered in initializeClickListeners; openFontPicker uses it to start FontActivity.
     */
    private ActivityResultLauncher<Intent> fontPickerLauncher;
    /**
     * Owner of textItem, applyText and the write-text dialog; taken from the activity in onAttach.
     */
    private ImageEditorTextFragment2 editorPanel;

    /**
     * Source of the picked font type and name for setFont; it is reset after every pick, whether
     * applied or cancelled.
     */
    private FontHelper fontSelection;
    /**
     * True from the moment the picker is launched until setFont finishes or the pick is cancelled.
     */
    private boolean awaitingFont;

    private Button buttonContent;
    private Button buttonFont;
    private EditText editTextSize;
    private Button buttonSizeNext;
    private Button buttonSizeBack;
    private Button buttonAlignmentLeft;
    private Button buttonAlignmentCenter;
    private Button buttonAlignmentRight;

    public ImageEditorTextFragment() {
        try {
            awaitingFont = false;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "ImageEditorTextTabText", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone to pass on a pending font pick.
     */
    public ImageEditorTextFragment(boolean awaitingFont) {
        try {
            this.awaitingFont = awaitingFont;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "ImageEditorTextTabText", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeClickListeners() {
        try {
            fontPickerLauncher =
                    registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                try {
                                    // -1 is Activity.RESULT_OK. Any other result, including a
                                    // cancel, discards the selection without touching the item.
                                    if (result.getResultCode() == -1) {
                                        setFont();
                                    } else {
                                        fontSelection.reset();
                                        awaitingFont = false;
                                    }
                                } catch (Exception e) {
                                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onActivityResult", e.getMessage(), 0, true, editorActivity.lifecycleState);
                                }
                            });

            buttonContent.setOnClickListener(view -> {
                try {
                    editorPanel.showWriteTextDialog();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            buttonFont.setOnClickListener(view -> {
                try {
                    openFontPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            editTextSize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: size 20 and the user types "24", so the size is set to 24, the
                    // field is rewritten from the stored value, and applyText runs. Text that does
                    // not parse ("" or "abc") keeps newTextSize equal to the old size, so nothing
                    // happens. The setText inside updateSizeText fires this listener again, and
                    // that second pass parses the stored size, finds no change and stops.
                    try {

                        if (editorPanel.textItem != null) {
                            int oldTextSize = editorPanel.textItem.getTextSize();
                            int newTextSize = editorPanel.textItem.getTextSize();

                            try {
                                newTextSize = Integer.parseInt(editTextSize.getText().toString());
                            } catch (Exception ignored) {
                            }

                            if (oldTextSize != newTextSize) {
                                editorPanel.textItem.setTextSize(newTextSize);
                                updateSizeText();

                                // Compared with what the setter actually stored, so applyText is
                                // skipped when the setter does not take the typed value.
                                if (oldTextSize != editorPanel.textItem.getTextSize()) {
                                    editorPanel.applyText(true);
                                }
                            }

                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onTextChanged", e.getMessage(), 0, true, editorActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            buttonSizeNext.setOnClickListener(view -> {
                try {
                    ColorSettings textItemConfig = editorPanel.textItem;
                    if (textItemConfig != null) {
                        int oldValue = textItemConfig.getTextSize();
                        // Step up by one; the refresh and applyText run only if the setter stored
                        // the new value.
                        int newValue = oldValue + 1;
                        textItemConfig.setTextSize(newValue);

                        if (oldValue != textItemConfig.getTextSize()) {
                            updateSizeText();
                            editorPanel.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            buttonSizeBack.setOnClickListener(view -> {
                try {
                    ColorSettings textItemConfig = editorPanel.textItem;
                    if (textItemConfig != null) {
                        int oldValue = textItemConfig.getTextSize();
                        // Step down by one, under the same rule as step up.
                        int newValue = oldValue - 1;
                        textItemConfig.setTextSize(newValue);

                        if (oldValue != textItemConfig.getTextSize()) {
                            updateSizeText();
                            editorPanel.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            buttonAlignmentLeft.setOnClickListener(view -> {
                try {
                    ColorSettings textItemConfig = editorPanel.textItem;
                    if (textItemConfig != null) {
                        // Alignment codes as used here: 1 is left, 0 is center, 2 is right,
                        // matching updateAlignmentButtons.
                        if (textItemConfig.getAlignment() != 1) {
                            editorPanel.textItem.setAlignment(1);
                            updateAlignmentButtons();
                            editorPanel.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            buttonAlignmentCenter.setOnClickListener(view -> {
                try {
                    ColorSettings textItemConfig = editorPanel.textItem;
                    if (textItemConfig != null) {
                        if (textItemConfig.getAlignment() != 0) {
                            editorPanel.textItem.setAlignment(0);
                            updateAlignmentButtons();
                            editorPanel.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            buttonAlignmentRight.setOnClickListener(view -> {
                try {
                    ColorSettings textItemConfig = editorPanel.textItem;
                    if (textItemConfig != null) {
                        if (textItemConfig.getAlignment() != 2) {
                            editorPanel.textItem.setAlignment(2);
                            updateAlignmentButtons();
                            editorPanel.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "initialize_click", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Rewrites the field with the stored size and keeps the cursor or selection, clamped to the
     * new length. Example: cursor at 3 in "100" with the new text "99" moves to 2.
     */
    private void updateSizeText() {
        try {
            if (editorPanel.textItem != null) {
                int startSelection = editTextSize.getSelectionStart();
                int endSelection = editTextSize.getSelectionEnd();
                editTextSize.setText(String.valueOf(editorPanel.textItem.getTextSize()));

                if (startSelection > editTextSize.getText().length())
                    startSelection = editTextSize.getText().length();

                if (endSelection > editTextSize.getText().length())
                    endSelection = editTextSize.getText().length();

                editTextSize.setSelection(startSelection, endSelection);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "initialize_edittextsize", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void updateAlignmentButtons() {
        try {
            ColorSettings textContainer = editorPanel.textItem;
            if (textContainer != null) {
                // Values other than 0, 1 and 2 match no case and leave all three buttons as they
                // were.
                switch (textContainer.getAlignment()) {
                    case 1:
                        buttonAlignmentLeft.setSelected(true);
                        buttonAlignmentCenter.setSelected(false);
                        buttonAlignmentRight.setSelected(false);
                        break;

                    case 0:
                        buttonAlignmentLeft.setSelected(false);
                        buttonAlignmentCenter.setSelected(true);
                        buttonAlignmentRight.setSelected(false);

                        break;

                    case 2:
                        buttonAlignmentLeft.setSelected(false);
                        buttonAlignmentCenter.setSelected(false);
                        buttonAlignmentRight.setSelected(true);

                        break;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "initialize_imagebuttonalignment", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeLayout() {
        try {
            updateSizeText();
            updateAlignmentButtons();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "initialize_layout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeViews(View view) {
        try {
            // Created before the awaitingFont check below, because setFont reads it.
            fontSelection = new FontHelper(editorActivity);

            buttonContent = view.findViewById(R.id.text_content_text);
            buttonFont = view.findViewById(R.id.text_family_font);
            editTextSize = view.findViewById(R.id.edittext_size);
            buttonSizeNext = view.findViewById(R.id.imagebutton_size_next);
            buttonSizeBack = view.findViewById(R.id.imagebutton_size_back);
            buttonAlignmentLeft = view.findViewById(R.id.imageButton_alignment_left);
            buttonAlignmentCenter = view.findViewById(R.id.imageButton_alignment_center);
            buttonAlignmentRight = view.findViewById(R.id.imageButton_alignment_right);

            // A pending pick carried over by clone is applied here, before the layout and
            // listeners are set up.
            if (awaitingFont)
                setFont();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "initialize_var", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void openFontPicker() {
        try {
            Intent intent = new Intent(editorActivity, FontActivity.class);
            fontPickerLauncher.launch(intent);
            // Set after launch() returns, so an exception from launch leaves the flag false.
            awaitingFont = true;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "open_fontpicker", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    private void setFont() {
        try {
            if (editorPanel.textItem != null) {
                if (editorPanel.textItem.getFont() != null) {
                    // Applies when the font type differs, or when both names are non-null and
                    // unequal. Example: the same type with either name null counts as no change,
                    // so applyText is not called.
                    if ((fontSelection.getFontType() != editorPanel.textItem.getFont().getFontType()) || ((fontSelection.getFontName() != null) && (editorPanel.textItem.getFont().getFontName() != null) && (!fontSelection.getFontName().equals(editorPanel.textItem.getFont().getFontName())))) {
                        editorPanel.textItem.getFont().setFontType(fontSelection.getFontType());
                        editorPanel.textItem.getFont().setFontName(fontSelection.getFontName());
                        editorPanel.applyText(true);
                    }
                }
            }

            // Runs whether or not the font was applied, so every pick ends with the selection
            // cleared and the flag false.
            fontSelection.reset();
            awaitingFont = false;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "set_font", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            editorActivity = (ImageEditorActivity) context;
            // All later handlers read editorPanel, so it must be resolved here before onCreateView
            // runs.
            editorPanel = editorActivity.getTextFragment();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onAttach", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The order matters: views first, then the size and alignment state, then the
            // listeners and the font launcher. On any exception the method returns null.
            View view = inflater.inflate(R.layout.image_editor_text_text, container, false);

            initializeViews(view);
            initializeLayout();
            initializeClickListeners();

            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorTextTabText", "onCreateView", e.getMessage(), 0, true, editorActivity.lifecycleState);
            return null;
        }
    }

    @Override
    public ImageEditorTextFragment clone() {
        // Only the pending-font flag is carried; views and editorPanel are set up again by the new
        // instance's own lifecycle.
        return new ImageEditorTextFragment(awaitingFont);
    }

}

/*
 * Provides a tab that edits the text layer held in the host FrameActivity's frameSettings through
 * buttons, a size field and a font picker. onCreateView finds the views, fills them from the
 * current layer and then wires the listeners. Each edit follows the same order: check that the
 * layer exists, call initializeTextUndo, change the layer, refresh the matching control, then call
 * initializeFrame(4). The font choice comes from a separate activity launched for a result, and
 * the openFont flag and the FontHelper carry the pick until set_font copies it into the layer's
 * font. Each method catches its own exceptions and passes them to ErrorLogger instead of
 * rethrowing.
 */
package frame;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.editor_font.FontActivity;
import com.garmera.creative.frame.FrameActivity;

import font.FontHelper;

public class TextTabFragment extends Fragment {

    /**
     * Host activity, assigned in onAttach; every listener reads and changes the text layer through
     * it, so the views built here need attachment first.
     */
    private FrameActivity frameActivity;

    /**
     * Created in initialize_var; set_font compares its font id and path with the layer's font,
     * copies them across and then resets it.
     */
    private FontHelper fontHelper;
    /**
     * Registered in initialize_click; on RESULT_OK the callback applies the pick through set_font,
     * otherwise it resets the helper and clears openFont.
     */
    private ActivityResultLauncher launcherFont;
    /**
     * True from the moment the font picker is launched until set_font or a cancelled result clears
     * it; clone() passes it on so a rebuilt fragment can still apply the pick when its view is
     * created.
     */
    private boolean openFont;
    private Button textText;
    private Button textFamilyFont;
    private EditText editTextSize;
    private Button imagebuttonSizeNext;
    private Button imagebuttonSizeBack;
    private Button imagebuttonAlignmentLeft;
    private Button imagebuttonAlignmentCenter;
    private Button imagebuttonAlignmentRight;

    /**
     * Starts with no pending font pick.
     */
    public TextTabFragment() {
        try {
            openFont = false;
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "FrameTextTabText", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Lets clone() carry a pending font pick into a new instance; passing true makes
     * initialize_var call set_font as soon as the view is built.
     */
    public TextTabFragment(boolean font) {
        try {
            openFont = font;
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "FrameTextTabText", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Registers the font result callback and attaches listeners to the controls found by
     * initialize_var, so it must run after that method; all registrations share one try block, so
     * an exception part way leaves the later controls without listeners.
     */
    private void initialize_click() {
        try {

            launcherFont = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                try {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        set_font();
                    } else {
                        fontHelper.reset();
                        openFont = false;
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onActivityResult", e.getMessage(), 0, true, frameActivity.lifecycleState);
                }
            });

            // The text content is edited through the host's dialog, not inside this fragment.
            textText.setOnClickListener(v -> {
                try {
                    frameActivity.showWriteTextDialog();
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            textFamilyFont.setOnClickListener(v -> {
                try {
                    open_fontpicker();
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Runs on every change to the size field, including the changes that
            // updateSizeEditText makes itself.
            editTextSize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                            int textSizeOld = frameActivity.frameSettings.getTextLayer().getSize();
                            int textSizeNew = frameActivity.frameSettings.getTextLayer().getSize();

                            // text that is not a number keeps the current size
                            try {
                                // Empty or non-numeric text throws here and is ignored, so
                                // textSizeNew stays equal to the old value and nothing changes.
                                textSizeNew =Integer.parseInt(editTextSize.getText().toString());
                            } catch (Exception e) {}

                            // The change is applied only when the parsed number differs from the
                            // layer's size. Example: the layer holds 24 and the field becomes
                            // "30", so the parsed 30 differs, undo is recorded and the size is
                            // set; updateSizeEditText then writes the stored size back, which
                            // re-enters this method, but old and new are now equal, so the
                            // recursion stops.
                            if (textSizeOld != textSizeNew) {
                                frameActivity.initializeTextUndo();

                                frameActivity.frameSettings.getTextLayer().setTextSize(textSizeNew);

                                updateSizeEditText();

                                // Compares with what the layer reports after setTextSize rather
                                // than with the typed value, so the frame is rebuilt only if the
                                // stored size really changed.
                                if (textSizeOld != frameActivity.frameSettings.getTextLayer().getSize()) {
                                    frameActivity.initializeFrame(4);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onTextChanged", e.getMessage(), 0, true, frameActivity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Steps up by one. Example: size 12 becomes 13, and because getSize now differs from
            // 12 the field is rewritten to "13", which re-enters onTextChanged with equal values
            // and stops there.
            imagebuttonSizeNext.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                        int textSizeOld = frameActivity.frameSettings.getTextLayer().getSize();
                        int textSizeNew = frameActivity.frameSettings.getTextLayer().getSize() + 1;

                        frameActivity.initializeTextUndo();

                        frameActivity.frameSettings.getTextLayer().setTextSize(textSizeNew);

                        if (textSizeOld != frameActivity.frameSettings.getTextLayer().getSize()) {
                            updateSizeEditText();

                            frameActivity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Steps down by one; the same check after setTextSize decides whether the field and
            // the frame are refreshed, so if the layer keeps its old size neither is touched.
            imagebuttonSizeBack.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                        int textSizeOld = frameActivity.frameSettings.getTextLayer().getSize();
                        int textSizeNew = frameActivity.frameSettings.getTextLayer().getSize() - 1;

                        frameActivity.initializeTextUndo();

                        frameActivity.frameSettings.getTextLayer().setTextSize(textSizeNew);

                        if (textSizeOld != frameActivity.frameSettings.getTextLayer().getSize()) {
                            updateSizeEditText();

                            frameActivity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Each alignment button acts only when the layer's current alignment differs from its
            // own code, so tapping the button that is already selected records no undo and does
            // not rebuild the frame.
            imagebuttonAlignmentLeft.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                        if (frameActivity.frameSettings.getTextLayer().getAlignment() != 1) {
                            frameActivity.initializeTextUndo();

                            frameActivity.frameSettings.getTextLayer().setAlignment(1);

                            // The buttons are re-marked from the value the layer now reports, not
                            // from the button that was clicked.
                            updateAlignmentButtons();

                            frameActivity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            imagebuttonAlignmentCenter.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                        if (frameActivity.frameSettings.getTextLayer().getAlignment() != 0) {
                            frameActivity.initializeTextUndo();

                            frameActivity.frameSettings.getTextLayer().setAlignment(0);

                            updateAlignmentButtons();

                            frameActivity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            imagebuttonAlignmentRight.setOnClickListener(v -> {
                try {
                    if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                        if (frameActivity.frameSettings.getTextLayer().getAlignment() != 2) {
                            frameActivity.initializeTextUndo();

                            frameActivity.frameSettings.getTextLayer().setAlignment(2);

                            updateAlignmentButtons();

                            frameActivity.initializeFrame(4);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "initialize_click", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Writes the layer's size into the field and keeps the cursor where it was: setText replaces
     * the text and its selection, so the old indices are saved first and then clamped to the new
     * length. Example: the cursor is at 3 in "100" and the size becomes 99, so the new text "99"
     * has length 2 and both indices drop to 2.
     */
    private void updateSizeEditText() {
        try {
            if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                int indexStart = editTextSize.getSelectionStart();
                int indexEnd = editTextSize.getSelectionEnd();

                editTextSize.setText(String.valueOf(frameActivity.frameSettings.getTextLayer().getSize()));

                if (indexStart > editTextSize.getText().length()) {
                    indexStart = editTextSize.getText().length();
                }

                if (indexEnd > editTextSize.getText().length()) {
                    indexEnd = editTextSize.getText().length();
                }

                editTextSize.setSelection(indexStart, indexEnd);
            }
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "initialize_edittextsize", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Marks exactly one of the three buttons as selected for alignment codes 0, 1 or 2; any other
     * value leaves the buttons as they were.
     */
    private void updateAlignmentButtons() {
        try {
            if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null) {
                // 0 = center, 1 = left, 2 = right
                switch (frameActivity.frameSettings.getTextLayer().getAlignment()) {
                    case 1:
                        imagebuttonAlignmentLeft.setSelected(true);
                        imagebuttonAlignmentCenter.setSelected(false);
                        imagebuttonAlignmentRight.setSelected(false);
                        break;

                    case 0:
                        imagebuttonAlignmentLeft.setSelected(false);
                        imagebuttonAlignmentCenter.setSelected(true);
                        imagebuttonAlignmentRight.setSelected(false);
                        break;

                    case 2:
                        imagebuttonAlignmentLeft.setSelected(false);
                        imagebuttonAlignmentCenter.setSelected(false);
                        imagebuttonAlignmentRight.setSelected(true);
                        break;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "initialize_imagebuttonalignment", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Fills the controls from the current layer; onCreateView calls it before initialize_click
     * adds the TextWatcher, so this first setText does not reach onTextChanged.
     */
    private void initialize_layout() {
        try {
            updateSizeEditText();
            updateAlignmentButtons();
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "initialize_layout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Needs frameActivity from onAttach to build the FontHelper, and must run before
     * initialize_layout and initialize_click, which use the views it finds.
     */
    private void initialize_var(View view) {
        try {
            // Holds the font picked in FontActivity until set_font copies it into the text layer.
            fontHelper = new FontHelper(frameActivity);

            textText = view.findViewById(R.id.text_content_text);
            textFamilyFont = view.findViewById(R.id.text_family_font);
            editTextSize = view.findViewById(R.id.edittext_size);
            imagebuttonSizeNext = view.findViewById(R.id.imagebutton_size_next);
            imagebuttonSizeBack = view.findViewById(R.id.imagebutton_size_back);
            imagebuttonAlignmentLeft = view.findViewById(R.id.imageButton_alignment_left);
            imagebuttonAlignmentCenter = view.findViewById(R.id.imageButton_alignment_center);
            imagebuttonAlignmentRight = view.findViewById(R.id.imageButton_alignment_right);

            // the font picker was opened before the view was recreated: apply its choice
            if (openFont) {
                set_font();
            }
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "initialize_var", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * openFont is set only once launch returns without an exception, so a failed launch leaves no
     * pending pick.
     */
    private void open_fontpicker() {
        try {

            Intent intent = new Intent(frameActivity, FontActivity.class);
            launcherFont.launch(intent);

            openFont = true;

        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "open_fontpicker", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Copies the helper's font into the layer only when it differs: a different id is enough,
     * while paths are compared only when both are non-null. Example: equal ids with one path null
     * count as no change and add no undo entry. Unless an exception is thrown, the helper is then
     * reset and the pending flag cleared, so the same pick is not applied again the next time the
     * view is created.
     */
    private void set_font() {
        try {
            if (frameActivity.frameSettings != null && frameActivity.frameSettings.getTextLayer() != null && frameActivity.frameSettings.getTextLayer().getFont() != null) {
                if (fontHelper.getFontId() != frameActivity.frameSettings.getTextLayer().getFont().getFontId() || (fontHelper.getFontPath() != null && frameActivity.frameSettings.getTextLayer().getFont().getFontPath() != null && !fontHelper.getFontPath().equals(frameActivity.frameSettings.getTextLayer().getFont().getFontPath()))) {
                    frameActivity.initializeTextUndo();

                    frameActivity.frameSettings.getTextLayer().getFont().setFontId(fontHelper.getFontId());
                    frameActivity.frameSettings.getTextLayer().getFont().setFontPath(fontHelper.getFontPath());

                    frameActivity.initializeFrame(4);
                }
            }

            fontHelper.reset();

            openFont = false;
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "set_font", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Returns a new fragment that carries only the pending-pick flag; the views, the helper and
     * the launcher are built again when the new instance creates its view.
     */
    @Override
    public TextTabFragment clone() {
        return new TextTabFragment(openFont);
    }

    /**
     * The cast requires the host to be a FrameActivity; frameActivity is assigned before
     * super.onAttach runs.
     */
    @Override
    public void onAttach(Context context) {
        try {
            frameActivity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onAttach", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates the layout and runs the three setup steps in a fixed order; on failure it logs the
     * exception and returns null, so the fragment has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.image_editor_text_text, container, false);

            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        } catch (Exception e) {
            new ErrorLogger().recordException(frameActivity, "FrameTextTabText", "onCreateView", e.getMessage(), 0, true, frameActivity.lifecycleState);
            return null;
        }
    }

}

/*
 * Shows a three-by-three grid of buttons that reflects and changes the anchor code of the text
 * item held by the host activity's text fragment. onAttach casts the host context and fetches that
 * text fragment. onCreateView then inflates the layout, looks up the nine buttons, marks the one
 * matching the current anchor as selected, and wires a click listener to each. A click writes a
 * new anchor code to the text item, refreshes the selection and asks the text fragment to re-apply
 * the text. Every step catches its own exceptions and reports them through ErrorLogger, so a
 * failure in one setup helper does not stop the later ones from running.
 */
package app.imageeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import app.core.ErrorLogger;

public class ImageEditorTextAnchorFragment extends Fragment {

    /**
     * Host activity, set by the cast in onAttach; it is passed to every ErrorLogger call together
     * with its lifecycleState field.
     */
    private ImageEditorActivity imageEditorActivity;
    /**
     * Captured once in onAttach, while textItem is read from it fresh on every refresh and every
     * click, so the item can change between calls but the controller reference does not.
     */
    private ImageEditorTextFragment2 editorController;

    /**
     * Grid positions mapped to anchor codes: topLeft 1, topCenter 2, topRight 3, centerLeft 4,
     * center 0, centerRight 5, bottomLeft 6, bottomCenter 7, bottomRight 8.
     */
    private Button topLeftButton, topCenterButton, topRightButton, centerLeftButton, centerButton, centerRightButton, bottomLeftButton, bottomCenterButton, bottomRightButton;

    /**
     * The host context must be an ImageEditorActivity; the controller is looked up here, before
     * any view exists, so onCreateView and the click listeners can use it once attach has
     * succeeded.
     */
    @Override
    public void onAttach(Context context) {

        try {

            imageEditorActivity = (ImageEditorActivity)context;

            editorController = imageEditorActivity.getTextFragment();

        } catch (Exception e) {
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onAttach", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }

        super.onAttach(context);

    }

    /**
     * Order matters: initializeVar must fill the button fields before initializeLayout and
     * initializeClick dereference them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {

            // attachToRoot is false because a fragment's view is added to the container by the
            // fragment manager, not by the inflater.
            View v = inflater.inflate(R.layout.layout_anchor, container, false);

            initializeVar(v);
            initializeLayout();
            initializeClick();

            return v;

        } catch (Exception e) {
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onCreateView", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
            // Reached only when inflation or the return itself throws, since each helper catches
            // its own errors; the fragment then has no view.
            return null;
        }

    }

    /**
     * findViewById returns null rather than throwing when an id is absent from layout_anchor, so a
     * missing button shows up later as a caught exception in updateButtonStates or
     * initializeClick, not here.
     */
    private void initializeVar(View view) {

        try {

            topLeftButton = view.findViewById(R.id.imageButton_top_left);
            topCenterButton = view.findViewById(R.id.imageButton_top_center);
            topRightButton = view.findViewById(R.id.imageButton_top_right);
            centerLeftButton = view.findViewById(R.id.imageButton_center_left);
            centerButton = view.findViewById(R.id.imageButton_center_center);
            centerRightButton = view.findViewById(R.id.imageButton_center_right);
            bottomLeftButton = view.findViewById(R.id.imageButton_bottom_left);
            bottomCenterButton = view.findViewById(R.id.imageButton_bottom_center);
            bottomRightButton = view.findViewById(R.id.imageButton_bottom_right);

        } catch (Exception e) {
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "initialize_var", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }

    }

    /**
     * Syncs the grid with the anchor the text item already has when the view is created, so the
     * current position is highlighted before any tap.
     */
    private void initializeLayout() {

        try {

            updateButtonStates();

        } catch (Exception e) {
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "initialize_layout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }

    }

    /**
     * Each case sets all nine buttons, one selected and eight cleared; clearing the others is what
     * removes the previous highlight after the anchor moves. Example: anchor 7 selects only
     * bottomCenterButton. With no text item nothing is touched, and a code outside 0 to 8 matches
     * no case, so the earlier selection states stay as they were.
     */
    private void updateButtonStates() {
        try {
            if (editorController.textItem != null) {
                // Anchor codes: 0 center, 1-3 top row, 4 center left, 5 center right, 6-8 bottom row
                switch (editorController.textItem.getAnchor()) {
                    case 0:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(true);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 1:
                        topLeftButton.setSelected(true);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 2:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(true);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 3:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(true);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 4:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(true);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 5:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(true);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 6:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(true);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(false);
                        break;
                    case 7:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(true);
                        bottomRightButton.setSelected(false);
                        break;
                    case 8:
                        topLeftButton.setSelected(false);
                        topCenterButton.setSelected(false);
                        topRightButton.setSelected(false);
                        centerLeftButton.setSelected(false);
                        centerButton.setSelected(false);
                        centerRightButton.setSelected(false);
                        bottomLeftButton.setSelected(false);
                        bottomCenterButton.setSelected(false);
                        bottomRightButton.setSelected(true);
                        break;
                }
            }
        } catch (Exception e) {
            // The tag passed here differs from the method name; keep it as is if logs are searched
            // by that string.
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "initialize_imagebuttonanchor", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * All nine listeners follow one pattern and differ only in the code they write. The inequality
     * guard means tapping the already-selected position calls neither setAnchor nor applyText.
     * updateButtonStates runs after setAnchor and reads the code back through getAnchor, so the
     * highlight shows whatever value the item actually stored.
     */
    private void initializeClick() {

        try {

            // Example: with anchor 0, tapping top-left sees 0 != 1, stores 1, updateButtonStates
            // selects only topLeftButton, and applyText re-applies the text with the new anchor.
            topLeftButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 1) {
                            editorController.textItem.setAnchor(1, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    // Errors inside click handlers are reported with 2 as the integer argument,
                    // while the setup steps pass 0.
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            topCenterButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 2) {
                            editorController.textItem.setAnchor(2, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            topRightButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 3) {
                            editorController.textItem.setAnchor(3, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            centerLeftButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 4) {
                            editorController.textItem.setAnchor(4, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            // The centre button writes code 0, not 5, because the codes do not follow reading
            // order: centre is 0 and the eight outer slots take 1 to 8, skipping it.
            centerButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 0) {
                            editorController.textItem.setAnchor(0, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            centerRightButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 5) {
                            editorController.textItem.setAnchor(5, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            bottomLeftButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 6) {
                            editorController.textItem.setAnchor(6, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            bottomCenterButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 7) {
                            editorController.textItem.setAnchor(7, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            bottomRightButton.setOnClickListener(v -> {
                try {
                    if (editorController.textItem != null) {
                        if (editorController.textItem.getAnchor() != 8) {
                            editorController.textItem.setAnchor(8, true);
                            updateButtonStates();
                            editorController.applyText(true);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

        } catch (Exception e) {
            // This outer catch covers only the registration of the listeners; exceptions raised
            // later by a tap are caught inside each listener's own try block.
            new ErrorLogger().reportError(imageEditorActivity, "ImageEditorTextTabAnchor", "initialize_click", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }

    }

}

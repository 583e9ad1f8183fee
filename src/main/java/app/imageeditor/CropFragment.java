/*
 * Shows crop controls over the host editor's crop view and turns the chosen crop mode into
 * settings on that view. onAttach stores the host activity, which every other method reads.
 * onCreateView then inflates the layout, looks up the views, applies the starting mode and wires
 * the clicks, in that order because the later steps use the views found first. Mode buttons and
 * the undo icon all go through setCropMode, which marks one button selected, sets the ratio and
 * shows undo only outside custom mode. The done icon keeps a copy of the current bitmap as the
 * undo image, replaces the bitmap with the cropped image and asks the host to resize it.
 */
package app.imageeditor;

import app.core.DisplaySize;
import app.core.ErrorLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class CropFragment extends androidx.fragment.app.Fragment {

    /**
     * Host activity, assigned in onAttach and null before that; the crop view, the bitmaps and the
     * resize step are all reached through it, so those calls belong after attachment.
     */
    private ImageEditorActivity editorActivity;

    private ImageView backImage, removeImage, undoImage, doneImage;

    private TextView titleText;

    private Button customCropButton, displayCropButton, crop916Button, crop34Button, squareCropButton;

    // 0 custom, 1 display, 2 9:16, 3 3:4, 4 square
    private int cropMode;

    public CropFragment() {
        try {
            cropMode = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "ImageEditorCrop", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Starts the fragment in the given mode, which setCropMode applies once the views exist. A
     * value outside 0 to 4 matches no case, so no button is selected and no ratio is set, but the
     * undo icon is still shown because the mode is not 0.
     */
    public CropFragment(int mode) {
        try {
            cropMode = mode;
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "ImageEditorCrop", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.image_editor_crop, container, false);

            // The views must be found before layout and click setup, since both read the view
            // fields. If inflation throws, the error is logged and null is returned, so the
            // fragment has no view.
            initializeViews(view);
            initializeLayout();
            initializeClick();
        }
        catch (Exception e) {
            view = null;
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onCreateView", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        return view;
    }

    private void initializeViews(View view) {
        try {
            backImage = view.findViewById(R.id.image_back);
            removeImage = view.findViewById(R.id.image_remove);
            undoImage = view.findViewById(R.id.image_undo);
            doneImage = view.findViewById(R.id.image_done);

            titleText = view.findViewById(R.id.textView);

            customCropButton = view.findViewById(R.id.imagebuttoncropcustom_imageeditor);
            displayCropButton = view.findViewById(R.id.imagebuttoncropdisplay_imageeditor);
            crop916Button = view.findViewById(R.id.imagebuttoncrop916_imageeditor);
            crop34Button = view.findViewById(R.id.imagebuttoncrop34_imageeditor);
            squareCropButton = view.findViewById(R.id.imagebuttoncropsquare_imageeditor);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "initialize_var", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeLayout() {
        try {

            // This screen offers no remove action, so that icon is hidden.
            removeImage.setVisibility(View.GONE);

            titleText.setText(getResources().getString(R.string.crop));

            updateUndoVisibility();

            // Applies the mode given at construction, 0 by default, selecting its button and
            // ratio; setCropMode also refreshes the undo icon a second time.
            setCropMode(cropMode);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "initialize_layout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeClick() {
        try {
            backImage.setOnClickListener(view -> {
                try {
                    executeBack();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            undoImage.setOnClickListener(view -> {
                try {
                    // Undo on this screen only returns to custom mode; it does not touch any
                    // bitmap.
                    setCropMode(0);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            doneImage.setOnClickListener(view -> {
                try {
                    // A mutable ARGB_8888 copy is taken before the bitmap is replaced, so the undo
                    // image is a separate bitmap from the one being overwritten. With no current
                    // bitmap, the undo image is left as it was.
                    if (editorActivity.bitmap != null) editorActivity.undoBitmap = editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // Whatever region the crop view currently frames becomes the editor bitmap,
                    // and the host then resizes it.
                    editorActivity.bitmap = editorActivity.cropImageView.getCroppedImage();

                    editorActivity.resizeBitmap();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            customCropButton.setOnClickListener(view -> {
                try {
                    setCropMode(0);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            displayCropButton.setOnClickListener(view -> {
                try {
                    setCropMode(1);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            crop916Button.setOnClickListener(view -> {
                try {
                    setCropMode(2);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            crop34Button.setOnClickListener(view -> {
                try {
                    setCropMode(3);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            squareCropButton.setOnClickListener(view -> {
                try {
                    setCropMode(4);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "initialize_click", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Each case selects exactly one of the five buttons and then configures the crop view.
     * Example: mode 3 selects the 3:4 button and sets the ratio to width 3 by height 4. Mode 0
     * calls setFixedAspectRatio(false) instead of setting a ratio.
     */
    private void setCropMode(int mode) {
        try {
            cropMode = mode;

            switch (cropMode) {
                case 0:
                    customCropButton.setSelected(true);
                    displayCropButton.setSelected(false);
                    crop916Button.setSelected(false);
                    crop34Button.setSelected(false);
                    squareCropButton.setSelected(false);
                    editorActivity.cropImageView.setFixedAspectRatio(false);
                    break;
                case 1:
                    customCropButton.setSelected(false);
                    displayCropButton.setSelected(true);
                    crop916Button.setSelected(false);
                    crop34Button.setSelected(false);
                    squareCropButton.setSelected(false);
                    // The display mode takes its ratio from the width and height DisplaySize
                    // reports for the host. For example, values of 1080 and 2400 give a 1080:2400
                    // frame.
                    DisplaySize displaySize;
                    displaySize = new DisplaySize(editorActivity);
                    editorActivity.cropImageView.setAspectRatio(displaySize.getWidth(), displaySize.getHeight());
                    break;
                case 2:
                    customCropButton.setSelected(false);
                    displayCropButton.setSelected(false);
                    crop916Button.setSelected(true);
                    crop34Button.setSelected(false);
                    squareCropButton.setSelected(false);
                    editorActivity.cropImageView.setAspectRatio(9, 16);
                    break;
                case 3:
                    customCropButton.setSelected(false);
                    displayCropButton.setSelected(false);
                    crop916Button.setSelected(false);
                    crop34Button.setSelected(true);
                    squareCropButton.setSelected(false);
                    editorActivity.cropImageView.setAspectRatio(3, 4);
                    break;
                case 4:
                    customCropButton.setSelected(false);
                    displayCropButton.setSelected(false);
                    crop916Button.setSelected(false);
                    crop34Button.setSelected(false);
                    squareCropButton.setSelected(true);
                    editorActivity.cropImageView.setAspectRatio(1, 1);
                    break;
            }

            // Runs after every mode change, so the undo icon always matches the mode that was just
            // set.
            updateUndoVisibility();
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "initialize_crop", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    private void updateUndoVisibility() {
        try {
            // Undo only means a return to custom mode, so it is hidden while custom mode is
            // already active.
            if (cropMode != 0) undoImage.setVisibility(View.VISIBLE);
            else undoImage.setVisibility(View.GONE);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "initialize_imagelayout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Returns a new fragment that carries only the crop mode. It does not call super.clone. The
     * new instance gets its host reference in onAttach and its views in onCreateView.
     */
    @Override
    public CropFragment clone() {
        CropFragment fragment;
        fragment = new CropFragment(cropMode);
        return fragment;
    }

    /**
     * Hands control back to the host by calling its initializeLayout with false and null; what
     * that shows is up to the host.
     */
    public void executeBack() {
        try {
            editorActivity.initializeLayout(false, null);
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "execute_back", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast requires the hosting context to be an ImageEditorActivity.
            editorActivity = (ImageEditorActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorCrop", "onAttach", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
        super.onAttach(context);
    }
}

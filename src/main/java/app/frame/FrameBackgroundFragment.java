/*
 * Lets the user edit the frame background stored in the host activity's shared frameSettings: a
 * gradient or two colors through a color picker bottom sheet, an image through the system content
 * picker, and an image blur through a slider. The host reference is stored in onAttach, and
 * onCreateView then binds the views, fills them from the settings and attaches the listeners, in
 * that order. A snapshot of the settings, taken when the views are bound, lets undo and back
 * restore the starting state. Each accepted edit sets the modified flag, refreshes the affected
 * views and calls initializeFrame(1) on the host.
 */
package app.frame;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FrameSettings;
import app.core.PermissionUtility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;
import com.garmera.creative.utility.slider.Slider;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import app.colorpicker.ColorPickerBottomSheet;


/**
 * Handlers read and write frameActivity.frameSettings directly rather than a local copy, so every
 * edit lands in the activity's settings at once.
 */
public class FrameBackgroundFragment extends Fragment {

    private FrameActivity frameActivity;
    private ImageView backImage;
    private ImageView removeImage;
    private ImageView undoImage;
    private ImageView doneImage;
    private TextView titleText;
    private RelativeLayout colorStartLayout;
    private CardView colorStartCard;
    private TextView colorStartText;
    private RelativeLayout colorEndLayout;
    private CardView colorEndCard;
    private TextView colorEndText;
    private ConstraintLayout wallpaperLayout;
    private LinearLayout blurLayout;
    private Slider blurSlider;
    /**
     * Snapshot of the settings on entry. It is set in bindViews only when still null, so a value
     * passed through the three-argument constructor survives view recreation; undo and back
     * install a cloneFrame of it rather than the snapshot itself.
     */
    private FrameSettings initialBackground;
    /**
     * Replaced on every openColorPicker; kept so the previous sheet can be dismissed and so clone
     * can pass it on.
     */
    private ColorPickerBottomSheet colorPickerSheet;
    /**
     * Set by each accepted image, color or blur change and cleared only by undo; updateImageLayout
     * uses it to show or hide the undo and done buttons.
     */
    private boolean modified;
    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it reaches the created state as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            handleResult(o);
        }

        // Acts only on RESULT_OK with a non-null data URI; a cancelled pick or an empty result
        // leaves the settings and views unchanged. Once the URI is stored, hasImageUri is true, so
        // updateBlurLayout shows the blur row.
        public void handleResult(ActivityResult result) {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (frameActivity.frameSettings != null && intent != null && intent.getData() != null) {
                        modified = true;
                        frameActivity.frameSettings.setImageUri(intent.getData());
                        updateImageLayout();
                        updateBlurLayout();
                        frameActivity.initializeFrame(1);
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(frameActivity, "FrameBackground", "onActivityResult", e.getMessage(), 0, true, frameActivity.lifecycleState);
            }
        }
    });

    /**
     * Default Frame Background Fragment constructor.
     */
    public FrameBackgroundFragment() {
        try {
            modified = false;
            initialBackground = null;
            colorPickerSheet = null;
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "FrameBackground", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Frame Background Fragment constructor.
     *
     * @param modified boolean.
     * @param initialBackground frame settings.
     * @param colorPickerSheet bottom sheet.
     */
    public FrameBackgroundFragment(boolean modified, FrameSettings initialBackground, ColorPickerBottomSheet colorPickerSheet) {
        // Used by clone to carry the modified flag, the snapshot and the open sheet into a new
        // instance.
        try {
            this.modified = modified;
            this.initialBackground = initialBackground;
            this.colorPickerSheet = colorPickerSheet;
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "FrameBackground", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Update the background blur layout.
     */
    private void updateBlurLayout() {
        // The blur row is shown only when the settings hold an image URI, and the slider is then
        // synced to the stored blur; otherwise the row is hidden and the slider is left untouched.
        try {
            if (frameActivity.frameSettings != null && frameActivity.frameSettings.hasImageUri()) {
                blurLayout.setVisibility(View.VISIBLE);
                blurSlider.setValue(frameActivity.frameSettings.getBackgroundBlur());
            } else
                blurLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_backgroundblurlayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Update the background color layout.
     */
    private void updateBackgroundLayout() {
        // Besides filling the color swatches, this sets the blur slider's range and step.
        // setupLayout and undo call it before updateBlurLayout, so the slider value is set only
        // after its range is configured.
        try {
            if (frameActivity.colorPicker != null && frameActivity.frameSettings != null) {
                frameActivity.colorPicker.initializeColorLayout(
                        frameActivity.frameSettings.getBackgroundGradient(),
                        frameActivity.frameSettings.getBackgroundColorStart(),
                        frameActivity.frameSettings.getBackgroundColorEnd(),
                        colorStartCard,
                        colorStartText,
                        colorEndLayout,
                        colorEndCard,
                        colorEndText);

                blurSlider.setTickVisible(false);
                blurSlider.setValueFrom(frameActivity.frameSettings.getMinBackgroundBlur());
                blurSlider.setStepSize(frameActivity.frameSettings.getBackgroundBlurStep());
                blurSlider.setValueTo(frameActivity.frameSettings.getMaxBackgroundBlur());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_backgroundlayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Set the call back for the color picker bottom sheet.
     */
    private void setColorPickerSaveListener() {
        // Does nothing when no sheet exists. The callback compares the picker's values with the
        // settings and applies them only if something differs or an image is present, because
        // choosing colors always drops the image and resets the blur to its minimum. Example: with
        // an image set, saving unchanged colors still counts as a change, since the image is
        // removed.
        try {
            if (colorPickerSheet != null) {
                colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if (frameActivity.colorPicker != null) {
                            if (frameActivity.colorPicker.isSaved() && frameActivity.frameSettings != null) {
                                // The values from the picker are stored in the settings fields as
                                // named here: getGradient into backgroundGradient, getColorStart
                                // into backgroundColorStart, and getColorEnd into
                                // backgroundColorEnd.
                                // updateBackgroundLayout and openColorPicker read them back in the
                                // same order.
                                int gradient = frameActivity.colorPicker.getGradient();
                                int colorStart = frameActivity.colorPicker.getColorStart();
                                int colorEnd = frameActivity.colorPicker.getColorEnd();

                                // Any one differing value, or a present image, is enough to apply
                                // all three values.
                                if (frameActivity.frameSettings.hasImageUri()
                                        || frameActivity.frameSettings.getBackgroundGradient() != gradient
                                        || frameActivity.frameSettings.getBackgroundColorStart() != colorStart
                                        || frameActivity.frameSettings.getBackgroundColorEnd() != colorEnd) {
                                    modified = true;
                                    frameActivity.frameSettings.setBackgroundGradient(gradient);
                                    frameActivity.frameSettings.setBackgroundColorStart(colorStart);
                                    frameActivity.frameSettings.setBackgroundColorEnd(colorEnd);
                                    // Clearing the URI makes updateImageLayout hide the remove
                                    // button and updateBlurLayout hide the blur row.
                                    frameActivity.frameSettings.setImageUri(null);
                                    frameActivity.frameSettings.setBackgroundBlur(frameActivity.frameSettings.getMinBackgroundBlur());
                                    updateImageLayout();
                                    updateBackgroundLayout();
                                    updateBlurLayout();
                                    frameActivity.initializeFrame(1);
                                }
                            }

                            // The shared picker is reset after every save callback, whether or not
                            // anything was saved or applied.
                            frameActivity.colorPicker.reset();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameBackground", "onSave", e.getMessage(), 2, true, frameActivity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Open the color picker bottom sheet.
     */
    private void openColorPicker() {
        // Seeds the shared picker from the current settings with the alpha slider off and the
        // gradient layout on. It then closes any earlier sheet and shows a new one, so at most one
        // sheet from this fragment is shown at a time.
        try {
            if (frameActivity.colorPicker != null && frameActivity.frameSettings != null) {
                frameActivity.colorPicker.reset();
                frameActivity.colorPicker.setAlphaSlider(false);
                frameActivity.colorPicker.setGradientLayout(true);
                frameActivity.colorPicker.setGradient(frameActivity.frameSettings.getBackgroundGradient());
                frameActivity.colorPicker.setColorStart(frameActivity.frameSettings.getBackgroundColorStart());
                frameActivity.colorPicker.setColorEnd(frameActivity.frameSettings.getBackgroundColorEnd());
                if (colorPickerSheet != null)
                    colorPickerSheet.dismiss();

                colorPickerSheet = new ColorPickerBottomSheet();
                // The save listener is attached before show runs, so the new sheet never exists
                // without it.
                setColorPickerSaveListener();
                colorPickerSheet.show(frameActivity.getSupportFragmentManager(), "ColorPickerBottomsheet");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "open_colorpicker", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Update the image action buttons.
     */
    private void updateImageLayout() {
        // The remove button is hidden only when the settings exist and have no image URI; with
        // null settings it stays visible.
        try {
            if (frameActivity.frameSettings != null && frameActivity.frameSettings.getImageUri() == null)
                removeImage.setVisibility(View.GONE);
            else
                removeImage.setVisibility(View.VISIBLE);

            if (modified) {
                undoImage.setVisibility(View.VISIBLE);
                doneImage.setVisibility(View.VISIBLE);
            } else {
                undoImage.setVisibility(View.GONE);
                doneImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_imagelayout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Set frame background layout.
     */
    private void setupLayout() {
        try {
            // setupLayout refreshes the buttons, then the colors and slider range, then the blur
            // row, matching the order that undo uses.
            titleText.setText(getResources().getString(R.string.background));
            updateImageLayout();
            updateBackgroundLayout();
            updateBlurLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_layout", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Bind the views.
     *
     * @param view root view.
     */
    private void bindViews(View view) {
        try {
            // A view of the wrong type throws ClassCastException here; the exception is logged,
            // and this field and the later ones stay null.
            backImage = (ImageView) view.findViewById(R.id.image_back);
            removeImage = (ImageView) view.findViewById(R.id.image_remove);
            undoImage = (ImageView) view.findViewById(R.id.image_undo);
            doneImage = (ImageView) view.findViewById(R.id.image_done);
            titleText = (TextView) view.findViewById(R.id.textView);
            colorStartLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_colorstart);
            colorStartCard = (CardView) view.findViewById(R.id.cardview_colorstart);
            colorStartText = (TextView) view.findViewById(R.id.textview_colorstart);
            colorEndLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_colorend);
            colorEndCard = (CardView) view.findViewById(R.id.cardview_colorend);
            colorEndText = (TextView) view.findViewById(R.id.textview_colorend);
            wallpaperLayout = (ConstraintLayout) view.findViewById(R.id.layout_wallpaper_background);
            blurLayout = (LinearLayout) view.findViewById(R.id.linearlayout_blur);
            blurSlider = (Slider) view.findViewById(R.id.slider_blur);

            // The snapshot is taken only once, through cloneFrame, and only when the host already
            // has settings.
            if (initialBackground == null && frameActivity.frameSettings != null)
                initialBackground = frameActivity.frameSettings.cloneFrame(frameActivity);
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_var", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Set on click listener in fragment.
     */
    private void setupClickListeners() {
        try {
            // Reattaches the save listener to a sheet carried in through the constructor, such as
            // one passed by clone.
            setColorPickerSaveListener();
            // Back discards the edits through navigateBack.
            backImage.setOnClickListener(view -> {
                try {
                    navigateBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Clears the image, resets the blur to its minimum, then leaves through
            // showFragmentBottom and redraws without refreshing this fragment's own buttons.
            removeImage.setOnClickListener(view -> {
                try {
                    if (frameActivity.frameSettings != null) {
                        frameActivity.frameSettings.setImageUri(null);
                        frameActivity.frameSettings.setBackgroundBlur(frameActivity.frameSettings.getMinBackgroundBlur());
                    }

                    frameActivity.showFragmentBottom();
                    frameActivity.initializeFrame(1);
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Undo installs a fresh clone of the snapshot and refreshes all three sections,
            // updating the colors before the blur so the slider range exists before its value is
            // set.
            undoImage.setOnClickListener(view -> {
                try {
                    modified = false;

                    // Without a snapshot the settings stay as they are, but modified is still
                    // cleared and the views are refreshed.
                    if (initialBackground != null)
                        frameActivity.frameSettings = initialBackground.cloneFrame(frameActivity);

                    updateImageLayout();
                    updateBackgroundLayout();
                    updateBlurLayout();
                    frameActivity.initializeFrame(1);
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // Done keeps the edited settings and only switches back to the bottom fragment.
            doneImage.setOnClickListener(view -> {
                try {
                    frameActivity.showFragmentBottom();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // All four color views open the same picker, seeded with both colors and the gradient.
            colorStartLayout.setOnClickListener(view -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            colorStartCard.setOnClickListener(view -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            colorEndLayout.setOnClickListener(view -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            colorEndCard.setOnClickListener(view -> {
                try {
                    openColorPicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // With read permission, opens the image content picker, whose result arrives in
            // imagePickerLauncher. Without it, the permission is requested and nothing is
            // launched, so the user must tap again after granting it.
            wallpaperLayout.setOnClickListener(view -> {
                try {
                    if (PermissionUtility.canReadImages(frameActivity)) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        imagePickerLauncher.launch(intent);
                    } else {
                        // The toast appears only when BinaryUtility.isZeroOrOne accepts the host's
                        // lifecycleState; the permission request is made either way.
                        if (BinaryUtility.isZeroOrOne(frameActivity.lifecycleState))
                            Toast.makeText(frameActivity, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();

                        PermissionUtility.requestReadImages(frameActivity);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "onClick", e.getMessage(), 2, true, frameActivity.lifecycleState);
                }
            });

            // The label shows the value truncated to an int, and any value below 1 shows the
            // disabled text instead. Example: 0.0 shows the disabled string, and 3.7 shows "3".
            blurSlider.setLabelFormatter(value -> {
                String formattedValue = String.valueOf((int)value);

                try {
                    if (value < 1)
                        formattedValue = getResources().getString(R.string.disabled);
                } catch (Exception e) {
                    new ErrorLogger().logError(frameActivity, "FrameBackground", "getFormattedValue", e.getMessage(), 0, true, frameActivity.lifecycleState);
                }

                return formattedValue;
            });

            blurSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {}

                // The blur is applied only when the thumb is released, not while dragging, so the
                // frame is rebuilt at most once per gesture.
                @Override
                public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                    try {
                        if (frameActivity.frameSettings != null) {
                            // The cast truncates, so a release that maps to the stored value
                            // changes nothing and leaves modified as it is.
                            int backgroundBlur = (int)slider.getValue();

                            if (frameActivity.frameSettings.getBackgroundBlur() != backgroundBlur) {
                                modified = true;
                                frameActivity.frameSettings.setBackgroundBlur(backgroundBlur);
                                updateImageLayout();
                                frameActivity.initializeFrame(1);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(frameActivity, "FrameBackground", "onStopTrackingTouch", e.getMessage(), 2, true, frameActivity.lifecycleState);
                    }
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "initialize_click", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Restore the initial background and go back.
     */
    public void navigateBack() {
        // Installs the snapshot clone before showFragmentBottom and initializeFrame, so the redraw
        // uses the restored settings; without a snapshot, the current settings are kept.
        try {
            if (initialBackground != null)
                frameActivity.frameSettings = initialBackground.cloneFrame(frameActivity);

            frameActivity.showFragmentBottom();
            frameActivity.initializeFrame(1);
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "execute_back", e.getMessage(), 2, true, frameActivity.lifecycleState);
        }
    }

    /**
     * Clone this fragment.
     *
     * @return fragment clone.
     */
    @Override
    public FrameBackgroundFragment clone() {
        // The new instance shares this one's snapshot and sheet references and copies the modified
        // flag; its views are bound again in its own onCreateView.
        return new FrameBackgroundFragment(modified, initialBackground, colorPickerSheet);
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a FrameActivity. Every handler in this class reads frameSettings,
            // colorPicker and lifecycleState from it. The reference is stored before super.onAttach
            // runs.
            frameActivity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "onAttach", e.getMessage(), 0, true, frameActivity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation or setup throws, the error is logged and null is returned, so the fragment
        // shows no view.
        View view = null;

        try {
            // Views must be bound before setupLayout and setupClickListeners read them; binding
            // also takes the snapshot that undo and back rely on.
            view = inflater.inflate(R.layout.frame_background, container, false);
            bindViews(view);
            setupLayout();
            setupClickListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(frameActivity, "FrameBackground", "onCreateView", e.getMessage(), 0, true, frameActivity.lifecycleState);
            view = null;
        }

        return view;
    }
}

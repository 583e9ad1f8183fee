/*
 * Edits the host activity's mockupEditor background and keeps a baseline copy so the edits can be
 * undone. Each edit path changes the editor in place: the image picker result, the blur slider
 * release, the color sheet save and the remove button. Each then refreshes the buttons, color
 * views and blur row, and passes the editor to the activity through initializeMockup(false). The
 * baseline snapshot is taken once, when the view is first built and no snapshot exists yet. Back
 * and undo replace the activity's editor with a copy of that snapshot. Back, remove and done
 * return to the activity's bottom fragment through showFragmentBottom().
 */
package app.mockup;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.PermissionUtility;
import app.colorpicker.ColorPickerBottomSheet;
import app.mockup2.MockupEditor;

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
import com.garmera.creative.mockup_editor.MockupEditorActivity;
import com.garmera.creative.utility.slider.Slider;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Edits the background of the activity's mockupEditor: an image with a blur level, or start/end
 * colors with a gradient. A snapshot taken when the view is built lets back and undo restore the
 * prior state.
 */
public class MockupBackgroundFragment extends Fragment {

    /**
     * Host activity, set in onAttach. Its mockupEditor and colorPicker fields are read and written
     * directly by every handler, so edits here are visible to the activity at once.
     */
    private MockupEditorActivity mockupActivity;

    /**
     * Snapshot of mockupEditor restored by back and undo. It is only ever handed out as a copy, so
     * later edits never reach it.
     */
    private MockupEditor originalBackground;
    /**
     * The one sheet this fragment tracks. open_colorpicker dismisses it and replaces it on each
     * open.
     */
    private ColorPickerBottomSheet colorPickerSheet;
    /**
     * True once any edit has been applied since the view was built or undo was pressed.
     * updateImageButtons uses it to show or hide undo and done together.
     */
    private boolean hasChanges;

    private ImageView backButton;
    private ImageView removeButton;
    private ImageView undoButton;
    private ImageView doneButton;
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
     * Registered in a field initializer because a fragment must register result launchers before
     * it is created. Registering inside a click handler would throw.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult resultActivity) {
            try {
                if(resultActivity.getResultCode() == Activity.RESULT_OK)
                {
                    Intent returnIntent = resultActivity.getData();

                    // A cancelled pick, a null editor or a result without a URI leaves everything
                    // untouched, and hasChanges keeps its old value.
                    if(mockupActivity.mockupEditor != null && returnIntent != null && returnIntent.getData() != null)
                    {
                        hasChanges = true;
                        mockupActivity.mockupEditor.setImage(returnIntent.getData());
                        updateImageButtons();
                        updateBlurVisibility();
                        // Blur visibility is refreshed before the activity update, so the blur row
                        // appears as soon as an image is set.
                        mockupActivity.initializeMockup(false);
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onActivityResult", e.getMessage(),0,true, mockupActivity.activityState);
            }
        }
    });

    /**
     * Starts with no changes, no snapshot and no sheet, so the first onCreateView takes the
     * snapshot from the current editor.
     */
    public MockupBackgroundFragment() {
        try {
            this.hasChanges = false;
            this.originalBackground = null;
            this.colorPickerSheet = null;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "MockupEditorBackground", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
    }

    /**
     * Carries the change flag, snapshot and sheet into a new instance. Because the snapshot is
     * already non-null, initialize_var will not overwrite it with the edited state.
     */
    public MockupBackgroundFragment(boolean hasChanges, MockupEditor originalBackground, ColorPickerBottomSheet colorPickerSheet) {
        try {
            this.hasChanges = hasChanges;
            this.originalBackground = originalBackground;
            this.colorPickerSheet = colorPickerSheet;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "MockupEditorBackground", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host context must be a MockupEditorActivity. Every handler here reads
            // mockupEditor and colorPicker from it.
            this.mockupActivity = (MockupEditorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onAttach", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v  = null;

        try {

            // The three steps run in this order because the layout and click setup both use the
            // view fields found by initialize_var. The snapshot taken there must also exist before
            // undo or back can use it. If any step throws, null is returned as the view.
            v = inflater.inflate(R.layout.frame_background, container, false);

            initialize_var(v);
            initialize_layout();
            initialize_click();

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onCreateView", e.getMessage(),0,true, this.mockupActivity.activityState);
            v = null;
        }

        return v;
    }

    @Override
    public MockupBackgroundFragment clone() {
        // The new fragment shares the same snapshot object and sheet reference. Its baseline
        // therefore stays the one taken for this fragment, not the editor's current state.
        return new MockupBackgroundFragment(this.hasChanges, this.originalBackground, this.colorPickerSheet);
    }

    private void initialize_var(View v) {
        try {

            backButton = v.findViewById(R.id.image_back);
            removeButton = v.findViewById(R.id.image_remove);
            undoButton = v.findViewById(R.id.image_undo);
            doneButton = v.findViewById(R.id.image_done);
            titleText = v.findViewById(R.id.textView);
            colorStartLayout = v.findViewById(R.id.relativelayout_colorstart);
            colorStartCard = v.findViewById(R.id.cardview_colorstart);
            colorStartText = v.findViewById(R.id.textview_colorstart);
            colorEndLayout = v.findViewById(R.id.relativelayout_colorend);
            colorEndCard = v.findViewById(R.id.cardview_colorend);
            colorEndText = v.findViewById(R.id.textview_colorend);
            wallpaperLayout = v.findViewById(R.id.layout_wallpaper_background);
            blurLayout = v.findViewById(R.id.linearlayout_blur);
            blurSlider = v.findViewById(R.id.slider_blur);

            // Only the first view build takes the snapshot. Later rebuilds, and fragments made
            // through clone, keep the earlier baseline. If the editor is null here, back and undo
            // have nothing to restore.
            if(this.originalBackground == null && this.mockupActivity.mockupEditor != null)
                this.originalBackground = this.mockupActivity.mockupEditor.copy(mockupActivity);

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "initialize_var", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
    }

    private void initialize_layout() {
        try {
            // updateColorViews sets the slider range before updateBlurVisibility gives the slider
            // its value.
            titleText.setText(this.getResources().getString(R.string.background));

            updateImageButtons();
            updateColorViews();
            updateBlurVisibility();

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "initialize_layout", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
    }

    private void initialize_click() {
        try {
            // Reattaches the save listener to a sheet passed in through the constructor, so a save
            // from it reaches this fragment's handlers.
            set_onsavelistenercolorpickerbottomsheet();

            // Back discards every edit made here. executeBack restores the snapshot before
            // leaving.
            backButton.setOnClickListener((View v) -> {
                try {
                    executeBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            removeButton.setOnClickListener((View v) -> {
                try {
                    // Clearing the image also resets blur to its minimum, so a later image starts
                    // unblurred. The fragment then closes without touching hasChanges or the
                    // snapshot.
                    if(this.mockupActivity.mockupEditor != null)
                    {
                        this.mockupActivity.mockupEditor.setImage(null);
                        this.mockupActivity.mockupEditor.setBackgroundBlur(this.mockupActivity.mockupEditor.getBlurMin());
                    }
                    mockupActivity.showFragmentBottom();
                    mockupActivity.initializeMockup(false);
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            undoButton.setOnClickListener((View v) -> {
                try {
                    // Undo keeps the fragment open. It clears the flag so undo and done hide
                    // again, and installs a fresh copy of the snapshot. The snapshot itself stays
                    // unmodified, so undo can be used again.
                    this.hasChanges = false;
                    if(this.originalBackground != null)
                        this.mockupActivity.mockupEditor = this.originalBackground.copy(this.mockupActivity);
                    updateImageButtons();
                    updateColorViews();
                    updateBlurVisibility();
                    this.mockupActivity.initializeMockup(false);
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            doneButton.setOnClickListener((View v) -> {
                try {
                    // Done keeps the editor as it is and only returns to the bottom fragment.
                    mockupActivity.showFragmentBottom();
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            // All four start and end targets open the same sheet, which loads both colors and the
            // gradient at once.
            colorStartLayout.setOnClickListener((View v) -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, this.mockupActivity.activityState);
                }
            });

            colorStartCard.setOnClickListener((View v) -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, this.mockupActivity.activityState);
                }
            });

            colorEndLayout.setOnClickListener((View v) -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, this.mockupActivity.activityState);
                }
            });

            colorEndCard.setOnClickListener((View v) -> {
                try {
                    open_colorpicker();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, this.mockupActivity.activityState);
                }
            });

            wallpaperLayout.setOnClickListener((View v) -> {
                try {
                   // Without read permission no picker opens. The permission request runs instead,
                   // and the user has to tap the wallpaper row again once it is granted.
                   if(PermissionUtility.canReadImages(mockupActivity))
                   {
                       Intent intent = new Intent();
                       intent.setType("image/*");
                       intent.setAction(Intent.ACTION_GET_CONTENT);

                       pickImageLauncher.launch(intent);
                   }
                   else
                   {
                       // The toast is shown only when BinaryUtility.isZeroOrOne accepts the
                       // activity's activityState. The permission request is made either way.
                       if(BinaryUtility.isZeroOrOne(mockupActivity.activityState))
                           Toast.makeText(mockupActivity, this.getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();

                       PermissionUtility.requestReadImages(mockupActivity);
                   }
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            // Labels show the integer part of the value, so 3.7 reads "3". Any value below 1, such
            // as 0.0 or 0.5, shows the disabled string instead.
            blurSlider.setLabelFormatter((float value) -> {
                String formattedValue = String.valueOf((int) value);

                if(value < 1)
                {
                    try {
                        formattedValue = this.getResources().getString(R.string.disabled);
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "getFormattedValue", e.getMessage(),0,true, mockupActivity.activityState);
                    }
                }

                return formattedValue;
            });

            // Blur is applied only when the thumb is released, not while it is dragged, so the
            // mockup is updated once per gesture.
            blurSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                    try {
                        if(mockupActivity.mockupEditor != null)
                        {
                            // The cast truncates, so 4.9 becomes 4. That integer is both the value
                            // compared and the value stored.
                            int value = (int) slider.getValue();
                            // Releasing on the current blur value changes nothing and leaves
                            // hasChanges untouched.
                            if(mockupActivity.mockupEditor.getBackgroundBlur() != value)
                            {
                                hasChanges = true;
                                mockupActivity.mockupEditor.setBackgroundBlur(value);
                                updateImageButtons();
                                mockupActivity.initializeMockup(false);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onStopTrackingTouch", e.getMessage(),2,true, mockupActivity.activityState);
                    }
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "initialize_click", e.getMessage(),0,true, this.mockupActivity.activityState);
        }
    }

    /**
     * Needs both colorPicker and mockupEditor. It loads the current gradient and colors into
     * colorPicker, with alpha hidden and the gradient layout shown.
     */
    private void open_colorpicker() {
        try {

            // Missing either the picker state or the editor makes the tap do nothing.
            if(this.mockupActivity.colorPicker == null || this.mockupActivity.mockupEditor == null)
                return;

            // reset() runs before the editor's values are loaded, so it cannot wipe them. The
            // alpha slider is hidden because only the start and end colors and the gradient are
            // edited.
            this.mockupActivity.colorPicker.reset();
            this.mockupActivity.colorPicker.setAlphaSlider(false);
            this.mockupActivity.colorPicker.setGradientLayout(true);
            this.mockupActivity.colorPicker.setGradient(this.mockupActivity.mockupEditor.getGradient());
            this.mockupActivity.colorPicker.setColorStart(this.mockupActivity.mockupEditor.getColorStart());
            this.mockupActivity.colorPicker.setColorEnd(this.mockupActivity.mockupEditor.getColorEnd());

            // Any previous sheet gets dismiss called before a new one replaces it. The listener
            // must be set after the replacement, because it attaches to the current field.
            if(this.colorPickerSheet != null)
                this.colorPickerSheet.dismiss();
            this.colorPickerSheet = new ColorPickerBottomSheet();

            set_onsavelistenercolorpickerbottomsheet();

            this.colorPickerSheet.show(this.mockupActivity.getSupportFragmentManager(),"ColorPickerBottomsheet");

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBackground", "open_colorpicker", e.getMessage(),2,true, this.mockupActivity.activityState);
        }
    }

    private void updateImageButtons() {
        try {

            // The remove button hides only when an editor exists and has no image. With a null
            // editor it stays visible.
            if(this.mockupActivity.mockupEditor != null && this.mockupActivity.mockupEditor.getImage() == null)
                removeButton.setVisibility(View.GONE);
            else
                removeButton.setVisibility(View.VISIBLE);

            if(this.hasChanges)
            {
                undoButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
            else
            {
                undoButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "initialize_imagelayout", e.getMessage(),0,true,mockupActivity.activityState);
        }
    }

    /**
     * Sets the slider range from the blur's minimum, step and maximum. Callers run this before
     * updateBlurVisibility assigns a value.
     */
    private void updateColorViews() {
        try {
            // With a null picker or editor, neither the color views nor the slider range are set
            // up.
            if(this.mockupActivity.colorPicker != null && this.mockupActivity.mockupEditor != null)
            {
                this.mockupActivity.colorPicker.initializeColorLayout(this.mockupActivity.mockupEditor.getGradient(), this.mockupActivity.mockupEditor.getColorStart(), this.mockupActivity.mockupEditor.getColorEnd(), colorStartCard, colorStartText, colorEndLayout, colorEndCard, colorEndText);

                // drawProgressFromCenter(false) makes the slider draw its progress from the start
                // rather than from the center, since blur runs upward from getBlurMin().
                blurSlider.drawProgressFromCenter(false);
                blurSlider.setValueFrom(this.mockupActivity.mockupEditor.getBlurMin());
                blurSlider.setStepSize(this.mockupActivity.mockupEditor.getBlurStep());
                blurSlider.setValueTo(this.mockupActivity.mockupEditor.getBlurMax());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "initialize_backgroundlayout", e.getMessage(),0,true,mockupActivity.activityState);
        }
    }

    private void updateBlurVisibility() {
        try {

            // The blur row and its value apply only to an image background. Color backgrounds hide
            // the row and leave the slider value as it was.
            if(this.mockupActivity.mockupEditor != null && this.mockupActivity.mockupEditor.hasImage())
            {
                blurLayout.setVisibility(View.VISIBLE);
                // This runs after the slider range has been set by updateColorViews. The stored
                // blur therefore has to lie within getBlurMin() to getBlurMax() on getBlurStep().
                blurSlider.setValue(this.mockupActivity.mockupEditor.getBackgroundBlur());
            }
            else
                blurLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "initialize_backgroundblurlayout", e.getMessage(),0,true,mockupActivity.activityState);
        }
    }

    private void set_onsavelistenercolorpickerbottomsheet() {
        try {
            // With no sheet yet, nothing is attached. open_colorpicker calls this again after
            // creating one.
            if(this.colorPickerSheet != null)
            {
                this.colorPickerSheet.setOnSaveListener(() -> {
                    try {
                        if(mockupActivity.colorPicker != null)
                        {
                            // A save without a selected color makes no edit, but the reset below
                            // still runs.
                            if(mockupActivity.colorPicker.isColorSelected() && mockupActivity.mockupEditor != null)
                            {
                                int gradient = mockupActivity.colorPicker.getGradient();
                                int startColor = mockupActivity.colorPicker.getColorStart();
                                int endColor = mockupActivity.colorPicker.getColorEnd();

                                // Picking colors replaces an image background or any changed gradient
                                if(mockupActivity.mockupEditor.hasImage() || mockupActivity.mockupEditor.getGradient() != gradient || mockupActivity.mockupEditor.getColorStart() != startColor || mockupActivity.mockupEditor.getColorEnd() != endColor)
                                {
                                    hasChanges = true;
                                    mockupActivity.mockupEditor.setGradient(gradient);
                                    mockupActivity.mockupEditor.setColorStart(startColor);
                                    mockupActivity.mockupEditor.setColorEnd(endColor);
                                    // Picking colors turns the background into a color background.
                                    // The image is cleared and blur returns to its minimum, so
                                    // updateBlurVisibility then hides the blur row.
                                    mockupActivity.mockupEditor.setImage(null);
                                    mockupActivity.mockupEditor.setBackgroundBlur(mockupActivity.mockupEditor.getBlurMin());

                                    updateImageButtons();
                                    updateColorViews();
                                    updateBlurVisibility();
                                    mockupActivity.initializeMockup(false);
                                }
                            }
                            // Resets colorPicker after every save, whether or not a color was
                            // picked.
                            mockupActivity.colorPicker.reset();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "onSave", e.getMessage(),2,true,mockupActivity.activityState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "set_onsavelistenercolorpickerbottomsheet", e.getMessage(),0,true,mockupActivity.activityState);
        }
    }

    public void executeBack() {
        try {

            // With no snapshot, because the editor was null when the view was built, back leaves
            // the current editor in place.
            if(this.originalBackground != null)
                this.mockupActivity.mockupEditor = this.originalBackground.copy(this.mockupActivity);

            // The bottom fragment is shown before the activity gets the restored editor through
            // initializeMockup(false), the same order remove uses.
            mockupActivity.showFragmentBottom();
            mockupActivity.initializeMockup(false);

        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorBackground", "execute_back", e.getMessage(),2,true, mockupActivity.activityState);
        }
    }
}

/*
 * Offers four buttons that rotate or mirror the current grunge texture through the rotation object
 * of GrungeEditorFragment's grungeSettings. onAttach takes the hosting ImageEditorActivity and
 * fetches the grunge fragment from it. onCreateView inflates the layout, looks up the buttons and
 * only then wires their listeners, since the listeners are set on those fields. Each handler
 * returns quietly when no settings or no rotation exist yet. Otherwise it changes the rotation
 * state and then calls addGrunge(true) on the grunge fragment.
 */
package app.imageeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class RotateTabFragment extends Fragment {

    /**
     * Taken from the activity in onAttach. All four handlers read grungeSettings through it at
     * click time, so a newly chosen texture is picked up without rewiring the buttons.
     */
    private GrungeEditorFragment editorTab;
    private ImageEditorActivity activity;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    private Button reflectHorizontalButton;
    private Button reflectVerticalButton;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be an ImageEditorActivity; any other context fails this cast, and the
            // grunge fragment is never fetched.
            this.activity = (ImageEditorActivity) context;

            this.editorTab = this.activity.getGrungeFragment();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.activity, "ImageEditorGrungeTabRotate", "onAttach", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        try {
            view = inflater.inflate(R.layout.image_editor_grunge_tabrotate, container, false);

            this.initializeViews(view);

            // Must follow initializeViews, because the listeners are attached to the button fields
            // it fills in.
            this.initializeClicks();

        } catch (Exception e) {
            new app.core.ErrorLogger().logError(activity, "ImageEditorGrungeTabRotate", "onCreateView", e.getMessage(), 0, true, this.activity.lifecycleState);
            // After logging, a null view is returned when inflation or setup throws.
            view = null;
        }

        return view;
    }

    private void initializeClicks() {
        try {

            // Alias of this, used only to reach activity inside the lambdas.
            final RotateTabFragment fragment = this;

            this.rotateLeftButton.setOnClickListener(v -> {
                try {
                    // There is nothing to rotate until a texture has been picked, which is when
                    // the grunge adapter creates grungeSettings.
                    if (this.editorTab.grungeSettings == null) {
                        return;
                    }
                    if (this.editorTab.grungeSettings.getRotation() == null) {
                        return;
                    }
                    // With exactly one axis mirrored (one at -1, the other at 1), a turn looks
                    // reversed on screen, so the opposite call keeps this button turning the image
                    // left as seen. With both axes at -1, which equals a half turn, or both at 1,
                    // no swap is needed. Example: horizontal -1 and vertical 1 leads to a
                    // rotateRight call.
                    if ((this.editorTab.grungeSettings.getRotation().getReflectHorizontal() == -1 && this.editorTab.grungeSettings.getRotation().getReflectVertical() == 1) ||
                            (this.editorTab.grungeSettings.getRotation().getReflectVertical() == -1 && this.editorTab.grungeSettings.getRotation().getReflectHorizontal() == 1)) {
                        //counter if in negative reflection
                        this.editorTab.grungeSettings.getRotation().rotateRight(fragment.activity);
                    } else {
                        //normal if not in negative reflection
                        this.editorTab.grungeSettings.getRotation().rotateLeft(fragment.activity);
                    }
                    // Reached only after the rotation call returns. An exception before this skips
                    // it and goes to the log instead.
                    this.editorTab.addGrunge(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(fragment.activity, "ImageEditorGrungeTabRotate", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.rotateRightButton.setOnClickListener(v -> {
                try {
                    if (this.editorTab.grungeSettings == null) {
                        return;
                    }
                    if (this.editorTab.grungeSettings.getRotation() == null) {
                        return;
                    }
                    // Mirror of the left button: with exactly one axis at -1, rotateLeft is called
                    // so that the turn still looks like a right turn on screen.
                    if ((this.editorTab.grungeSettings.getRotation().getReflectHorizontal() == -1 && this.editorTab.grungeSettings.getRotation().getReflectVertical() == 1) ||
                            (this.editorTab.grungeSettings.getRotation().getReflectVertical() == -1 && this.editorTab.grungeSettings.getRotation().getReflectHorizontal() == 1)) {
                        //counter if in negative reflection
                        this.editorTab.grungeSettings.getRotation().rotateLeft(fragment.activity);
                    } else {
                        //normal if not in negative reflection
                        this.editorTab.grungeSettings.getRotation().rotateRight(fragment.activity);
                    }
                    this.editorTab.addGrunge(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(fragment.activity, "ImageEditorGrungeTabRotate", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.reflectHorizontalButton.setOnClickListener(v -> {
                try {
                    if (this.editorTab.grungeSettings == null) {
                        return;
                    }
                    if (this.editorTab.grungeSettings.getRotation() == null) {
                        return;
                    }
                    //toggle the horizontal reflection between -1 and 1
                    switch (this.editorTab.grungeSettings.getRotation().getReflectHorizontal()) {
                        case -1:
                            // Flipping one axis also changes whether the rotate buttons swap
                            // direction. Going from 1,1 to -1,1, for example, makes the left
                            // button call rotateRight.
                            this.editorTab.grungeSettings.getRotation().setReflectHorizontal(1);
                            break;
                        case 1:
                            this.editorTab.grungeSettings.getRotation().setReflectHorizontal(-1);
                            break;
                    }
                    // Also runs when the value was neither -1 nor 1 and so was left unchanged.
                    this.editorTab.addGrunge(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(fragment.activity, "ImageEditorGrungeTabRotate", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.reflectVerticalButton.setOnClickListener(v -> {
                try {
                    if (this.editorTab.grungeSettings == null) {
                        return;
                    }
                    if (this.editorTab.grungeSettings.getRotation() == null) {
                        return;
                    }
                    //toggle the vertical reflection between -1 and 1
                    switch (this.editorTab.grungeSettings.getRotation().getReflectVertical()) {
                        case -1:
                            // As with the horizontal axis, this toggle decides, together with that
                            // axis, whether the rotate buttons swap direction.
                            this.editorTab.grungeSettings.getRotation().setReflectVertical(1);
                            break;
                        case 1:
                            this.editorTab.grungeSettings.getRotation().setReflectVertical(-1);
                            break;
                    }
                    // Also runs when the value was neither -1 nor 1 and so was left unchanged.
                    this.editorTab.addGrunge(true);
                } catch (Exception e) {
                    new app.core.ErrorLogger().logError(fragment.activity, "ImageEditorGrungeTabRotate", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new app.core.ErrorLogger().logError(activity, "ImageEditorGrungeTabRotate", "initialize_click", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Any id absent from the layout leaves its field null. initializeClicks then throws on that
     * button, logs it, and sets no listener on the buttons wired after it.
     */
    private void initializeViews(View view) {
        try {
            this.rotateLeftButton = view.findViewById(R.id.button_rotate_left);
            this.rotateRightButton = view.findViewById(R.id.button_rotate_right);
            this.reflectHorizontalButton = view.findViewById(R.id.button_reflect_horizontal);
            this.reflectVerticalButton = view.findViewById(R.id.button_reflect_vertical);
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(activity, "ImageEditorGrungeTabRotate", "initialize_var", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }
}

/*
 * Shows one tab of the grunge editor: a single horizontal row of three effect icons (transparency,
 * emboss, hue) above a slider that edits the chosen effect on the grunge held by the
 * ImageEditorGrunge fragment. onAttach takes the activity and that grunge fragment, and
 * onCreateView then finds the views, fills the icon list, sets up the slider for the current
 * effect and installs the slider listeners, in that order. The public effect field is the shared
 * selection: the adapter writes the tapped position into it and calls initialize_sliderlayout,
 * which reloads range, step, value and title from the grunge. Releasing the slider writes the
 * whole-number value back into the grunge and calls add_grunge(true), but only when the value
 * actually changed.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.slider.Slider;

import java.util.ArrayList;

public class ImageEditorGrungeTabEffect extends Fragment {

    /**
     * With no argument the tab starts with transparency selected.
     */
    public ImageEditorGrungeTabEffect() {
        try {
            effect = EFFECT_TRANSPARENCY;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect","ImageEditorGrungeTabEffect", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * param_effect should be one of the EFFECT_ constants; any other value matches no case in the
     * slider switches, so the slider is left unconfigured and its label shows the plain number.
     */
    public ImageEditorGrungeTabEffect(int param_effect) {
        try {
            effect = param_effect;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect","ImageEditorGrungeTabEffect", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * The copy carries only the effect selection; its activity, grunge fragment and views are
     * filled in again by its own onAttach and onCreateView.
     */
    @NonNull
    public ImageEditorGrungeTabEffect clone() {
        return new ImageEditorGrungeTabEffect(effect);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be an ImageEditorActivity; any other context fails this cast, and the
            // exception is caught and reported through ClsError.
            imageeditoractivity = ((ImageEditorActivity) context);
            // The grunge fragment is fetched here, before onCreateView, because
            // initialize_sliderlayout and the slider listener both read its grunge field.
            imageeditorgrunge = imageeditoractivity.get_fragmentgrunge();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View root = inflater.inflate(R.layout.image_editor_grunge_tabeffect, container, false);

            // initialize_var must run first: initialize_layout and initialize_click both use
            // recyclerview and slidereffect, which it assigns.
            initialize_var(root);
            initialize_layout();
            initialize_click();

            return root;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            // On any failure the fragment returns no view, so the tab stays empty.
            return null;
        }
    }

    private void initialize_var(View view) {
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_effect);
            recyclerview.setHasFixedSize(true);
            // With no item animator, the adapter's notifyDataSetChanged after a tap redraws the
            // icons without change animations.
            recyclerview.setItemAnimator(null);
            // SPAN_COUNT of 1 with HORIZONTAL orientation gives a single row of icons that scrolls
            // sideways.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(imageeditoractivity, SPAN_COUNT, RecyclerView.HORIZONTAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);

            slidereffect = (Slider) view.findViewById(R.id.slider_effect);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            initialize_recyclerviewlayout();
            initialize_sliderlayout();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // The label is built from the truncated value and the effect at the time it is drawn,
            // so it follows the current selection. For example, transparency at 0.6 shows the
            // disabled string and at 45 shows "45%"; emboss or hue below 1 show the disabled
            // string, otherwise just the number, such as "30".
            slidereffect.setLabelFormatter(value -> {
                int labelValue = (int) value;
                String labelText = String.valueOf(labelValue);

                try {

                    switch (effect) {
                        case EFFECT_TRANSPARENCY:
                            if (value < 1) {
                                labelText = getResources().getString(R.string.disabled);
                            } else {
                                labelText = labelValue + "%";
                            }

                            break;
                        case EFFECT_EMBOSS:
                        case EFFECT_HUE:
                            if (value < 1) {
                                labelText = getResources().getString(R.string.disabled);
                            }

                            break;
                    }

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "getFormattedValue", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                }

                return labelText;
            });

            slidereffect.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    try {

                        // Until a grunge texture has been picked on the other tab there is no
                        // grunge, so slider moves change nothing.
                        if (imageeditorgrunge.grunge != null) {

                            // The cast drops any fraction, so a value of 12.7 is stored as 12.
                            int value = (int) slider.getValue();

                            switch (effect) {
                                case EFFECT_TRANSPARENCY:
                                    // Comparing first skips add_grunge when the thumb is released
                                    // on the value the grunge already holds.
                                    if (imageeditorgrunge.grunge.get_transparency() != value) {
                                        imageeditorgrunge.grunge.set_transparency(value);
                                        imageeditorgrunge.add_grunge(true);
                                    }

                                    break;
                                case EFFECT_EMBOSS:
                                    if (imageeditorgrunge.grunge.get_emboss() != value) {
                                        imageeditorgrunge.grunge.set_emboss(value);
                                        imageeditorgrunge.add_grunge(true);
                                    }

                                    break;
                                case EFFECT_HUE:
                                    if (imageeditorgrunge.grunge.get_hue() != value) {
                                        imageeditorgrunge.grunge.set_hue(value);
                                        imageeditorgrunge.add_grunge(true);
                                    }

                                    break;
                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "onStopTrackingTouch", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * The icons are added as opacity, emboss, hue so that their positions 0, 1, 2 equal
     * EFFECT_TRANSPARENCY, EFFECT_EMBOSS and EFFECT_HUE; the adapter relies on this when it copies
     * a tapped position into effect.
     */
    private void initialize_recyclerviewlayout() {
        try {
            ArrayList<ClsCustomButton> arraylist_effect = new ArrayList<>();
            arraylist_effect.add(new ClsCustomButton(R.drawable.opacity));
            arraylist_effect.add(new ClsCustomButton(R.drawable.emboss));
            arraylist_effect.add(new ClsCustomButton(R.drawable.hue));

            ImageEditorGrungeTabEffectAdapter imageeditorgrungetabeffectadapter = new ImageEditorGrungeTabEffectAdapter(arraylist_effect, imageeditoractivity, this);
            recyclerview.setAdapter(imageeditorgrungetabeffectadapter);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_recyclerviewlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Public because the adapter calls it each time a different effect icon is tapped.
     */
    public void initialize_sliderlayout() {
        try {
            // When no grunge exists yet the slider and title are left as they are.
            if (imageeditorgrunge.grunge != null) {

                switch (effect) {
                    case EFFECT_TRANSPARENCY:
                        slidereffect.drawProgressFromCenter(false);
                        // The lower bound, step and upper bound come from the grunge before its
                        // current value is applied, so that value is set against the selected
                        // effect's range and not the previous one's.
                        slidereffect.setValueFrom(imageeditorgrunge.grunge.get_mintransparency());
                        slidereffect.setStepSize(imageeditorgrunge.grunge.get_steptransparency());
                        slidereffect.setValueTo(imageeditorgrunge.grunge.get_maxtransparency());
                        slidereffect.setValue(imageeditorgrunge.grunge.get_transparency());

                        // Besides the slider, each case also replaces the title text shown by the
                        // grunge fragment.
                        imageeditorgrunge.textview.setText(getResources().getString(R.string.transparency));

                        break;
                    case EFFECT_EMBOSS:
                        slidereffect.drawProgressFromCenter(false);
                        slidereffect.setValueFrom(imageeditorgrunge.grunge.get_minemboss());
                        slidereffect.setStepSize(imageeditorgrunge.grunge.get_stepemboss());
                        slidereffect.setValueTo(imageeditorgrunge.grunge.get_maxemboss());
                        slidereffect.setValue(imageeditorgrunge.grunge.get_emboss());

                        imageeditorgrunge.textview.setText(getResources().getString(R.string.emboss));

                        break;
                    case EFFECT_HUE:
                        slidereffect.drawProgressFromCenter(false);
                        slidereffect.setValueFrom(imageeditorgrunge.grunge.get_minhue());
                        slidereffect.setStepSize(imageeditorgrunge.grunge.get_stephue());
                        slidereffect.setValueTo(imageeditorgrunge.grunge.get_maxhue());
                        slidereffect.setValue(imageeditorgrunge.grunge.get_hue());

                        imageeditorgrunge.textview.setText(getResources().getString(R.string.hue));

                        break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabEffect", "initialize_sliderlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Both references are set in onAttach and stay null if the host cast fails.
     */
    private ImageEditorActivity imageeditoractivity;
    private ImageEditorGrunge imageeditorgrunge;

    /**
     * Public because the adapter posts its refresh onto this RecyclerView.
     */
    public RecyclerView recyclerview;
    private Slider slidereffect;
    /**
     * Public and written by the adapter; holds one of the EFFECT_ constants and is also read by
     * the label formatter and touch listener.
     */
    public int effect;
    private final static int SPAN_COUNT = 1;
    public final static int EFFECT_TRANSPARENCY = 0;
    public final static int EFFECT_EMBOSS = 1;
    public final static int EFFECT_HUE = 2;
}

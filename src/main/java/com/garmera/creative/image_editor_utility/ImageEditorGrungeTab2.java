/*
 * Builds the adjustment page of the grunge editor: three sliders and four buttons, each of which
 * changes one field of the host ImageEditorGrunge's grunge object and then calls
 * inizialize_grunge(true) on that host. The host is shared with ImageEditorGrungeTab1 through
 * ImageEditorGrungeTabsAdapter. When the framework recreated this tab with the no-argument
 * constructor, the host is looked up among the activity's fragments instead. The sliders map their
 * progress onto transparency, emboss and hue, the rotate buttons step the angle through -180, -90,
 * 0, 90 and 180, and the reflection buttons flip a sign between -1 and 1. Every handler catches
 * its own exceptions and reports them through ClsError, so none escapes the callback.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorGrungeTab2 extends Fragment {

    /**
     * Called by ImageEditorGrungeTabsAdapter so the tab starts with the shared host already set.
     */
    ImageEditorGrungeTab2(ImageEditorGrunge imageeditorgrunge) {

        this.imageeditorgrunge = imageeditorgrunge;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorGrungeTab2() {}

    private ImageEditorActivity imageeditoractivity;
    private ImageEditorGrunge imageeditorgrunge;

    /**
     * Each slider drives one field of imageeditorgrunge.grunge: trasparent, emboss and hue.
     */
    private SeekBar seekbartrasparent, seekbaremboss, seekbarhue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {

            View view = layoutinflater.inflate(R.layout.image_editor_grunge_tab2, container, false);

            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Same fallback as in ImageEditorGrungeTab1: it takes the first ImageEditorGrunge
            // among the activity's fragments, and the field stays null if there is none.
            if (imageeditorgrunge == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorGrunge) {
                        imageeditorgrunge = (ImageEditorGrunge) fragment;
                        break;
                    }
                }
            }

            seekbartrasparent = view.findViewById(R.id.seekbartrasparent_imageeditorgrungetab2);

            seekbaremboss = view.findViewById(R.id.seekbaremboss_imageeditorgrungetab2);

            seekbarhue = view.findViewById(R.id.seekbarhue_imageeditorgrungetab2);

            ImageButton imagebuttonrotateleft = view.findViewById(R.id.imagebuttontextrotateleft_imageeditorgrungetab2);
            ImageButton imagebuttonrotateright = view.findViewById(R.id.imagebuttontextrotateright_imageeditorgrungetab2);
            ImageButton imagebuttonhorizontalreflection = view.findViewById(R.id.imagebuttontexthorizontalreflection_imageeditorgrungetab2);
            ImageButton imagebuttonverticalreflection = view.findViewById(R.id.imagebuttontextverticalreflection_imageeditorgrungetab2);

            // The ranges are 0..255 for transparency, to fit the stored alpha, 0..40 for emboss
            // and 0..360 for hue. Every slider starts at 0 whatever the grunge currently holds.
            // The listeners are attached only afterwards, so these setProgress calls write nothing
            // to the grunge.
            seekbartrasparent.setMax(255);
            seekbartrasparent.setProgress(0);

            seekbaremboss.setMax(40);
            seekbaremboss.setProgress(0);

            seekbarhue.setMax(360);
            seekbarhue.setProgress(0);

            seekbartrasparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so any progress change after setup updates the
                    // grunge, not only a drag. Worked values: progress 0 stores 255, progress 200
                    // stores 55, and progress 255 stores 0.
                    try {

                        // the slider raises transparency, so the stored alpha goes down
                        imageeditorgrunge.grunge.trasparent = 255 - progress;
                        // Runs after the field is written so inizialize_grunge sees the new value;
                        // every handler below keeps the same order.
                        imageeditorgrunge.inizialize_grunge(true);

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onProgressChanged", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            seekbaremboss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {

                        // Progress is stored unchanged, in the range 0..40.
                        imageeditorgrunge.grunge.emboss = progress;
                        imageeditorgrunge.inizialize_grunge(true);

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onProgressChanged", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            seekbarhue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {

                        // Hue is stored in the slider's 0..360 range, so both 0 and 360 can be
                        // stored.
                        imageeditorgrunge.grunge.hue = progress;
                        imageeditorgrunge.inizialize_grunge(true);

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onProgressChanged", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            imagebuttonrotateleft.setOnClickListener(view1 -> {
                try {

                    // Rotate left subtracts 90 degrees and wraps past -180: 0 becomes -90, -90
                    // becomes -180, and -180 becomes 90. 180 also becomes 90, since it names the
                    // same angle as -180. A stored value with no case stays as it is, yet
                    // inizialize_grunge still runs.
                    switch (imageeditorgrunge.grunge.rotate) {
                        case -180:

                            imageeditorgrunge.grunge.rotate = 90;
                            break;

                        case -90:

                            imageeditorgrunge.grunge.rotate = -180;
                            break;

                        case 0:

                            imageeditorgrunge.grunge.rotate = -90;
                            break;

                        case 90:

                            imageeditorgrunge.grunge.rotate = 0;
                            break;

                        case 180:

                            imageeditorgrunge.grunge.rotate = 90;
                            break;
                    }

                    imageeditorgrunge.inizialize_grunge(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonrotateright.setOnClickListener(view1 -> {
                try {

                    // Rotate right adds 90 degrees: -90 becomes 0, 0 becomes 90 and 90 becomes
                    // 180. Both 180 and -180 move on to -90, so repeated presses cycle 0, 90, 180,
                    // -90, and -180 only arises from rotate left.
                    switch (imageeditorgrunge.grunge.rotate) {
                        case -180:

                            imageeditorgrunge.grunge.rotate = -90;
                            break;

                        case -90:

                            imageeditorgrunge.grunge.rotate = 0;
                            break;

                        case 0:

                            imageeditorgrunge.grunge.rotate = 90;
                            break;

                        case 90:

                            imageeditorgrunge.grunge.rotate = 180;
                            break;

                        case 180:

                            imageeditorgrunge.grunge.rotate = -90;
                            break;
                    }

                    imageeditorgrunge.inizialize_grunge(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonhorizontalreflection.setOnClickListener(view1 -> {
                try {

                    // Toggles the sign between -1 and 1; any other value, such as 0, is left as it
                    // is, but inizialize_grunge is still called.
                    switch (imageeditorgrunge.grunge.reflectionhorizontal) {
                        case -1:

                            imageeditorgrunge.grunge.reflectionhorizontal = 1;
                            break;

                        case 1:

                            imageeditorgrunge.grunge.reflectionhorizontal = -1;
                            break;
                    }

                    imageeditorgrunge.inizialize_grunge(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonverticalreflection.setOnClickListener(view1 -> {
                try {

                    // Same toggle as the horizontal reflection, applied to reflectionvertical.
                    switch (imageeditorgrunge.grunge.reflectionvertical) {
                        case -1:

                            imageeditorgrunge.grunge.reflectionvertical = 1;
                            break;

                        case 1:

                            imageeditorgrunge.grunge.reflectionvertical = -1;
                            break;
                    }

                    imageeditorgrunge.inizialize_grunge(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            return view;

        } catch (Exception e) {

            // If building the view fails, the error is reported through ClsError and null is
            // returned, so the tab shows nothing.
            new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab2", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

}

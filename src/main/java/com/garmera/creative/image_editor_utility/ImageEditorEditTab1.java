/*
 * Builds the first tab of the image edit screen: ten sliders, each with a fixed range and starting
 * position, whose changes are written into matching progress fields of the edit fragment.
 * onCreateView does all the work in order: it inflates the layout, resolves the host activity and
 * the edit fragment, sets each slider's range and start, and then attaches the listeners. The tab
 * keeps no slider values of its own; the edit fragment's fields are the shared state. After every
 * change, inizialize_edit(true) is called on the edit fragment. Any exception is passed to
 * ClsError together with the host's activitystatus.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorEditTab1 extends Fragment {

    /**
     * Receiver of every slider value. It is set by the package-private constructor, or found among
     * the host's fragments in onCreateView when the tab was built by the no-argument constructor.
     */
    private ImageEditorEditActivity imageeditoreditactivity;
    /**
     * Assigned from getActivity() in onCreateView and used only for error reports. The catch
     * blocks read its activitystatus, so they depend on this assignment having happened.
     */
    private ImageEditorActivity imageeditoractivity;

    /**
     * Each slider feeds exactly one progress field of the edit fragment. All their ranges are set
     * in onCreateView; a SeekBar's minimum stays at its default of 0.
     */
    private SeekBar seekbarcontrast;
    private SeekBar seekbargamma;
    private SeekBar seekbarbrightness;
    private SeekBar seekbarpixelate;
    private SeekBar seekbarhue;
    private SeekBar seekbarsaturation;
    private SeekBar seekbarsepia;
    private SeekBar seekbarblur;
    private SeekBar seekbarvignette;
    private SeekBar seekbaremboss;

    /**
     * Used when the caller already holds the edit fragment. Being package-private, it can only be
     * called from this package, and no lookup is needed in onCreateView.
     */
    ImageEditorEditTab1(ImageEditorEditActivity imageeditoreditactivity){
        this.imageeditoreditactivity = imageeditoreditactivity;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorEditTab1(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
        try {
            View view = inflater.inflate(R.layout.image_editor_edit_tab1, container, false);

            // The host must be an ImageEditorActivity. It is used for error reporting, including
            // from the listeners, and to find the edit activity of a recreated tab.
            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Runs only when no edit fragment was passed in. It takes the first
            // ImageEditorEditActivity in the host's fragment list. If none is found the field
            // stays null, so each listener's write throws and is reported through its own catch
            // block.
            if (imageeditoreditactivity == null) {
                // Only fragments registered with the activity's own support fragment manager are
                // searched. An edit fragment held by a child fragment manager would not be found
                // here.
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorEditActivity) {
                        imageeditoreditactivity = (ImageEditorEditActivity) fragment;
                        break;
                    }
                }
            }

            seekbarcontrast = view.findViewById(R.id.seekbarcontrast_imageeditoredittab1);
            seekbargamma = view.findViewById(R.id.seekbargamma);
            seekbarbrightness = view.findViewById(R.id.seekbarbrightness_imageeditoredittab1);
            seekbarpixelate = view.findViewById(R.id.seekbarpixelate_imageeditoredittab1);
            seekbarhue = view.findViewById(R.id.seekbarhue_imageeditoredittab1);
            seekbarsaturation = view.findViewById(R.id.seekbarsaturation_imageeditoredittab1);
            seekbarsepia = view.findViewById(R.id.seekbarsepia_imageeditoredittab1);
            seekbarblur = view.findViewById(R.id.seekbarblur_imageeditoredittab1);
            seekbarvignette = view.findViewById(R.id.seekbarvignette_imageeditoredittab1);
            seekbaremboss = view.findViewById(R.id.seekbaremboss_imageeditoredittab1);

            // Contrast runs from 0 to 18 and starts at 9, the midpoint. Every setProgress call
            // here happens before any listener is attached, so no callback fires during setup and
            // the edit fragment's fields are not set from these starting positions.
            seekbarcontrast.setMax(18);
            seekbarcontrast.setProgress(9);

            // Gamma runs from 0 to 29 and starts at 9, so the starting position is not the
            // midpoint of this slider.
            seekbargamma.setMax(29);
            seekbargamma.setProgress(9);

            // Brightness runs from 0 to 256 and starts at 128. Its listener subtracts 128, giving
            // stored values from -128 to 128, with the start equal to 0.
            seekbarbrightness.setMax(256);
            seekbarbrightness.setProgress(128);

            // Pixelate runs from 0 to 118 and starts at 0. Its listener stores 128 minus progress,
            // so the stored range is 128 at the left end down to 10 at the right end.
            seekbarpixelate.setMax(118);
            seekbarpixelate.setProgress(0);

            // Hue starts at 0 and runs to 360, and the raw progress is stored unchanged.
            seekbarhue.setMax(360);
            seekbarhue.setProgress(0);

            seekbarsaturation.setMax(18);
            seekbarsaturation.setProgress(9);

            // Sepia, blur, vignette and emboss all start at 0. Their maxima are 10, 25, 255 and
            // 40, and each listener stores the raw progress.
            seekbarsepia.setMax(10);
            seekbarsepia.setProgress(0);

            seekbarblur.setMax(25);
            seekbarblur.setProgress(0);

            seekbarvignette.setMax(255);
            seekbarvignette.setProgress(0);

            seekbaremboss.setMax(40);
            seekbaremboss.setProgress(0);

            // All ten listeners share one pattern: store the value, either raw or mapped, then
            // call inizialize_edit(true). The fromUser flag is ignored, so programmatic progress
            // changes trigger an edit just as drags do. The start and stop tracking callbacks are
            // empty, so the edit reruns on every step of a drag, not only at release.
            seekbarcontrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 18.
                        imageeditoreditactivity.contrastprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        // Each listener has its own catch, so a failed update is reported and the
                        // slider keeps working. All ten report the name "onProgressChanged", so
                        // the log entry does not say which slider failed.
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbargamma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 29.
                        imageeditoreditactivity.gammaprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarbrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // centre the slider so the middle position means no change
                        imageeditoreditactivity.brightnessprogress = progress - 128;
                        // Worked example: progress 200 stores 72, and progress 40 stores -88.
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarpixelate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // inverted: moving the slider right lowers the stored value
                        imageeditoreditactivity.pixelateprogress = 128 - progress;
                        // Worked example: progress 50 stores 78, and the maximum of 118 stores 10.
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarhue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {
                        // Stored raw, from 0 to 360.
                        imageeditoreditactivity.hueprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarsaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 18, the same range and start as contrast.
                        imageeditoreditactivity.saturationprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarsepia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 10.
                        imageeditoreditactivity.sepiaprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarblur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 25.
                        imageeditoreditactivity.blurprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbarvignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 255.
                        imageeditoreditactivity.vignetteprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });
            seekbaremboss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {

                        // Stored raw, from 0 to 40.
                        imageeditoreditactivity.embossprogress = progress;
                        imageeditoreditactivity.inizialize_edit(true);

                    }catch (Exception e){
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onProgressChanged", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });

            // Returned only after every slider has its range, start and listener. An exception
            // thrown partway through skips this return.
            return view;

        }catch (Exception e){
            // Setup failure is reported and null is returned, so the fragment has no view. Sliders
            // configured before the failure keep their settings but are never shown.
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab1", "onCreateView", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
            return null;
        }
    }

}

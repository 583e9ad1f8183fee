/*
 * Lets the user change image contrast with an 18-step seekbar. Changes are previewed on the
 * activity's scaled bitmap and committed to its full-size bitmap. Each seekbar change starts a
 * background pass unless one is already running. The running flag and contrastprogress are shared
 * between the UI callbacks and the pass, so a finishing pass runs again if the slider moved in the
 * meantime. Cancel and save store their choice in userclick and act at once when idle; otherwise
 * the finishing pass reads userclick and completes the action. Saving runs a full-resolution pass,
 * keeps the previous bitmap for undo, replaces the bitmap and its scaled copy, and returns to the
 * bottom fragment.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;

public class ImageEditorContrast extends Fragment {

    /**
     * Host editor; its bitmap, bitmapscaled, bitmapundo, imageview and progress view are read and
     * replaced by this fragment.
     */
    private ImageEditorActivity activity;
    private SeekBar seekbar;

    /**
     * Latest seekbar position, from 0 to 18, where 9 means unchanged contrast. The listener writes
     * it, and a finishing pass compares it with the value it captured.
     */
    private int contrastprogress;
    /**
     * True from the moment a pass is constructed until a preview pass finishes with an up-to-date
     * value or a pass reports an error. While it is true, slider moves and button presses only
     * update fields.
     */
    private boolean running;
    /**
     * 0 while previewing, 1 after cancel, 2 after save; once nonzero, a finishing pass performs
     * that action instead of only showing a preview.
     */
    private int userclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View v = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            // The cast requires the host to be ImageEditorActivity; any other host throws here,
            // and the catch below logs the error and returns null.
            activity = (ImageEditorActivity)getActivity();

            seekbar = v.findViewById(R.id.seekbar);

            ImageButton imagebuttonSeekbarLower = v.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton imagebuttonSeekbarGreater = v.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView buttoncancel = v.findViewById(R.id.button_cancel);
            ImageView buttonsave = v.findViewById(R.id.button_save);

            ClsSettings clssettings = new ClsSettings(activity);
            // Tints the four controls with the primary text color of the active theme, so they
            // stay visible in night mode.
            if (clssettings.get_nightmode()) {
                imagebuttonSeekbarLower.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imagebuttonSeekbarGreater.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttoncancel.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttonsave.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                imagebuttonSeekbarLower.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imagebuttonSeekbarGreater.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttoncancel.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttonsave.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }


            // Eighteen steps centered on 9, so the slider starts at the neutral value and each
            // step changes the factor by 0.1 (see get_convertedcontrast).
            seekbar.setMax(18);
            seekbar.setProgress(9);
            // Set directly because the listener is attached after setProgress, so that call could
            // not update the field.
            contrastprogress = 9;

            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {
                        contrastprogress = progress;

                        // While a pass runs, only the field changes; that pass sees the difference
                        // when it finishes and starts one more, so fast dragging folds into a
                        // single pending pass.
                        if (!running) {
                            // true selects the scaled bitmap for a quick preview without the
                            // progress view.
                            new inizialize_contrast(true).execute();
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorContrast", "onProgressChanged", e.getMessage());
                    }
                }

                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                public void onStopTrackingTouch(SeekBar seekbar) {

                }
            });

            imagebuttonSeekbarLower.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // SeekBar clamps the value to 0..18, so pressing at either end stays at
                        // the limit; a real change goes through the listener above, just like a
                        // drag.
                        int value = seekbar.getProgress() - 1;
                        seekbar.setProgress(value);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorContrast", "onClick", e.getMessage());
                    }
                }
            });

            imagebuttonSeekbarGreater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int value = seekbar.getProgress() + 1;
                        seekbar.setProgress(value);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorContrast", "onClick", e.getMessage());
                    }
                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The choice is recorded before execute_click, so a running pass can still
                        // carry out the cancel if execute_click does nothing.
                        userclick = 1;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorContrast", "onClick", e.getMessage());
                    }
                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Same as cancel: if a pass is running, that pass later sees 2 and handles
                        // the save.
                        userclick = 2;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorContrast", "onClick", e.getMessage());
                    }
                }
            });
            return v;
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorContrast", "onCreateView", e.getMessage());
            return null;
        }
    }

    /**
     * Maps a seekbar position p to the contrast factor (p + 1) / 10: 0 gives 0.1, 12 gives 1.3, 18
     * gives 1.9. Position 9, and any value not listed, falls to the 1.0 default, which leaves the
     * image unchanged.
     */
    private float get_convertedcontrast(int contrastprogress) {
        float contrastconverted = (float) 1.0;

        switch (contrastprogress) {
            case 0:
                contrastconverted = (float) 0.1;
                break;
            case 1:
                contrastconverted = (float) 0.2;
                break;
            case 2:
                contrastconverted = (float) 0.3;
                break;
            case 3:
                contrastconverted = (float) 0.4;
                break;
            case 4:
                contrastconverted = (float) 0.5;
                break;
            case 5:
                contrastconverted = (float) 0.6;
                break;
            case 6:
                contrastconverted = (float) 0.7;
                break;
            case 7:
                contrastconverted = (float) 0.8;
                break;
            case 8:
                contrastconverted = (float) 0.9;
                break;
            case 10:
                contrastconverted = (float) 1.1;
                break;
            case 11:
                contrastconverted = (float) 1.2;
                break;
            case 12:
                contrastconverted = (float) 1.3;
                break;
            case 13:
                contrastconverted = (float) 1.4;
                break;
            case 14:
                contrastconverted = (float) 1.5;
                break;
            case 15:
                contrastconverted = (float) 1.6;
                break;
            case 16:
                contrastconverted = (float) 1.7;
                break;
            case 17:
                contrastconverted = (float) 1.8;
                break;
            case 18:
                contrastconverted = (float) 1.9;
                break;
        }

        return contrastconverted;
    }

    /**
     * Background pass that applies the captured contrast to a fresh mutable copy of either the
     * scaled bitmap (thumb true) or the full bitmap (thumb false). onPostExecute then shows a
     * preview, chains another pass, or finishes a pending cancel or save.
     */
    private class inizialize_contrast extends AsyncTask<Void, Integer, Void> {

        private boolean thumb;
        /**
         * Message of the first failure in the constructor or doInBackground; when it is non-null,
         * onPostExecute logs it and clears running.
         */
        private String error;

        private int contrast;

        private Bitmap bitmapcontrast;

        public inizialize_contrast(boolean thumb) {
            try {
                // Set on the thread that builds the task, before execute, so callbacks arriving
                // meanwhile do not start a second pass.
                running = true;

                this.thumb = thumb;
                // Only full-resolution passes show the progress view; preview passes run without
                // it.
                if (!thumb) {
                    activity.circularprogressview.setVisibility(View.VISIBLE);
                }

                // Snapshot of the slider position, compared in onPostExecute with contrastprogress
                // to detect moves made during the pass.
                contrast = contrastprogress;
            }
            catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                //image elaboration
                if (thumb) {
                    // The filter works in place, so it gets a mutable ARGB_8888 copy and the
                    // activity's bitmaps stay untouched.
                    bitmapcontrast = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                }
                else {
                    bitmapcontrast = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Position 9 is neutral, so the copy is used as it is and no filter runs.
                if (contrast != 9) {
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new ContrastSubFilter(get_convertedcontrast(contrast)));
                    myFilter.processFilter(bitmapcontrast);
                }
            }
            catch (Exception e) {
                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (error != null) {
                    new ClsError().add_error(activity, "ImageEditorContrast", "inizialize_contrast", error);
                    running = false;
                }
                else {
                    // No button pressed: show the preview, then stop or run again with the newest
                    // value. For example, if this pass captured 12 and the slider is now at 14, a
                    // new thumbnail pass starts with 14, and its constructor keeps running true.
                    if (userclick == 0) {
                        //show preview image
                        if (bitmapcontrast != null) {
                            activity.imageview.setImageBitmap(bitmapcontrast);
                        }

                        if (contrast == contrastprogress) {
                            running = false;
                        }
                        else {
                            new inizialize_contrast(true).execute();
                        }
                    }
                    else {
                        switch (userclick) {
                            case 1:
                                // Cancel: the activity's bitmap was never changed, so the
                                // unmodified scaled bitmap is shown again and the tool closes.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);

                                activity.show_fragmentbottom();

                                break;

                            case 2:
                                //show image elaboration
                                if (bitmapcontrast != null) {
                                    activity.imageview.setImageBitmap(bitmapcontrast);
                                }

                                // Save was pressed during a preview pass, whose result is only
                                // thumbnail size, so a full-resolution pass starts. Returning here
                                // skips hiding the progress view that the new pass just showed.
                                if (thumb) {
                                    new inizialize_contrast(false).execute();
                                    bitmapcontrast = null;
                                    return;
                                }
                                else {
                                    // The current full bitmap becomes the undo target before it is
                                    // replaced.
                                    activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    if (bitmapcontrast != null) {
                                        activity.bitmap = bitmapcontrast.copy(Bitmap.Config.ARGB_8888, true);
                                        // Rebuilds the preview copy by dividing each side by
                                        // activity.scaled; for example, 4000x3000 with scaled 4
                                        // gives 1000x750.
                                        activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                    }

                                    activity.show_fragmentbottom();

                                    // Asks the activity to rebuild its options menu after the
                                    // bitmaps change.
                                    activity.invalidateOptionsMenu();
                                }

                                break;
                        }
                    }
                }

                //release memory
                bitmapcontrast = null;
            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorContrast", "inizialize_contrast", e.getMessage());
            }

            // Reached on every path except the early return above, including the path where a
            // chained preview pass was just started.
            activity.circularprogressview.setVisibility(View.GONE);
        }
    }

    private void execute_click() {
        try {
            // If a pass is running, nothing happens here; that pass reads userclick in
            // onPostExecute and carries out the cancel or save.
            if (!running) {
                switch (userclick) {
                    case 1:
                        activity.imageview.setImageBitmap(activity.bitmapscaled);

                        activity.show_fragmentbottom();

                        break;

                    case 2:
                        // An idle save always starts a full-resolution pass from the current
                        // slider value; the last preview result is not reused.
                        new inizialize_contrast(false).execute();

                        break;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorContrast", "execute_click", e.getMessage());
        }
    }
}

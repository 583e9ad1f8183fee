/*
 * Lets the user apply an emboss effect, with its strength chosen on a 0 to 40 seekbar and rendered
 * with GPUImage on the activity's full-size bitmap. Each seekbar change starts a background pass
 * unless one is running. A finishing pass compares its captured value with embossprogress and runs
 * again if the slider moved. Cancel shows the scaled bitmap again and returns to the bottom
 * fragment. Save works only when ClsPremium reports silver; otherwise a dialog offers the purchase
 * screen. Both buttons act through userclick, either at once when idle or from the running pass,
 * and save keeps the old bitmap for undo before replacing the bitmap and its scaled copy.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;

public class ImageEditorEmboss extends Fragment {

    /**
     * Host editor whose bitmaps, imageview and progress view are read and replaced by this
     * fragment.
     */
    private ImageEditorActivity activity;
    private SeekBar seekbar;

    /**
     * Latest slider position, from 0 to 40, where 0 means no emboss; the listener writes it, and
     * finishing passes compare it with their snapshot.
     */
    private int embossprogress;
    /**
     * True from a pass's construction until a preview pass finishes with the slider unchanged or a
     * pass reports an error. While it is true, slider moves and button presses only update fields.
     */
    private boolean running;
    /**
     * 0 while previewing, 1 for cancel, 2 for save; a nonzero value makes the finishing pass
     * perform that action instead of only previewing.
     */
    private int userclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View v = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            // The cast requires the host to be ImageEditorActivity; any other host throws, and the
            // catch below logs the error and returns null.
            activity = (ImageEditorActivity)getActivity();

            seekbar = v.findViewById(R.id.seekbar);

            ImageButton imagebuttonSeekbarLower = v.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton imagebuttonSeekbarGreater = v.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView buttoncancel = v.findViewById(R.id.button_cancel);
            ImageView buttonsave = v.findViewById(R.id.button_save);

            ClsSettings clssettings = new ClsSettings(activity);
            // Tints the controls with the primary text color of the active theme, so they stay
            // visible in night mode.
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

            // Starts at 0, which gives an unfiltered copy; each step adds 0.1 to the filter
            // intensity, up to 4.0 at the top.
            seekbar.setMax(40);
            seekbar.setProgress(0);
            // Set directly because the listener is attached only after setProgress.
            embossprogress = 0;

            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    try {
                        embossprogress = progress;

                        // While a pass runs, only the field changes; that pass runs again with the
                        // newest value when it finishes, so fast dragging folds into one pending
                        // pass.
                        if (!running) {
                            new inizialize_emboss().execute();
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorEmboss", "onProgressChanged", e.getMessage());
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
                        // SeekBar clamps the value to 0..40; a real change reaches the listener
                        // above and starts a pass, just like a drag.
                        int value = seekbar.getProgress() - 1;
                        seekbar.setProgress(value);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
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
                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
                    }
                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Recorded before execute_click, so a running pass can still complete the
                        // cancel if execute_click does nothing.
                        userclick = 1;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
                    }
                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        ClsPremium clspremium = new ClsPremium(activity);
                        // Save is gated on the silver flag; without it, userclick stays as it was
                        // and the dialog below is shown instead, so no pass is started.
                        if (clspremium.get_silver()) {
                            userclick = 2;
                            execute_click();
                        }
                        else {
                            AlertDialog.Builder dialog;
                            ClsSettings clssettings = new ClsSettings(activity);
                            // The dialog theme follows night mode, like the control tints.
                            if (clssettings.get_nightmode()) {
                                dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            dialog.setTitle(getResources().getString(R.string.premium));
                            dialog.setMessage(getResources().getString(R.string.purchase_limit));

                            dialog.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                public void onClick (DialogInterface dialog, int which) {
                                    try {
                                        // Opens the purchase screen in a new task and closes the
                                        // dialog; the pending edit is neither saved nor discarded.
                                        Intent inappbilling = new Intent(activity, InAppBillingActivity.class);
                                        inappbilling.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(inappbilling);

                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
                                    }
                                }
                            });
                            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick (DialogInterface dialog, int which) {
                                    try {
                                        // Closing the dialog leaves the fragment in preview mode
                                        // with the current effect still shown.
                                        dialog.dismiss();
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorEmboss", "onClick", e.getMessage());
                    }
                }
            });
            return v;
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorEmboss", "onCreateView", e.getMessage());
            return null;
        }
    }

    /**
     * Background pass that works on a copy of the full-size bitmap, so every preview is full
     * resolution and shows the progress view. onPostExecute shows a preview, runs again, or
     * completes a pending cancel or save.
     */
    private class inizialize_emboss extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Message of the first failure in the constructor or doInBackground; when it is non-null,
         * onPostExecute logs it and clears running.
         */
        private String error;
        private int emboss;
        private Bitmap bitmapemboss;

        public inizialize_emboss() {
            try {
                // Set on the constructing thread before execute, so a change arriving meanwhile
                // does not start a parallel pass.
                running = true;

                activity.circularprogressview.setVisibility(View.VISIBLE);

                // Snapshot of the slider position, compared in onPostExecute with embossprogress
                // to detect moves made during the pass.
                emboss = embossprogress;
            }
            catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                //elaboration
                if (emboss > 0) {
                    // GPUImage gets its own mutable copy, so activity.bitmap is not handed to the
                    // filter.
                    Bitmap originalbitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    GPUImage mGPUImage = new GPUImage(activity);
                    mGPUImage.setImage(originalbitmap);
                    // Intensity is the slider value over 10, and the float cast keeps the
                    // fraction: 25 gives 2.5, 40 gives 4.0.
                    mGPUImage.setFilter(new GPUImageEmbossFilter((float)emboss / 10));
                    bitmapemboss = mGPUImage.getBitmapWithFilterApplied();
                }
                else {
                    // Slider at 0: the unfiltered copy serves as the preview and, on save, as the
                    // committed image.
                    bitmapemboss = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
            catch (Exception e)
            {
                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (error != null) {
                    new ClsError().add_error(activity, "ImageEditorEmboss", "inizialize_emboss", error);
                    running = false;
                }
                else {
                    // No button pressed: show the result, then stop if the slider is still where
                    // this pass started.
                    if (userclick == 0) {
                        //show preview image
                        if (bitmapemboss != null) {
                            activity.imageview.setImageBitmap(bitmapemboss);
                        }

                        if (emboss == embossprogress) {
                            running = false;
                        }
                        else {
                            // Dropped before the next pass starts, since that pass makes its own
                            // copy.
                            bitmapemboss = null;
                            new inizialize_emboss().execute();
                            // The chained pass keeps the progress view shown.
                            return;
                        }
                    }
                    else {
                        // Cancel or save was pressed while this pass ran; execute_click ignored
                        // the press, so it is completed here. This pass is already full
                        // resolution, so save commits its result directly, unless the seekbar
                        // moved during the pass: then one more pass runs with the latest value.
                        switch (userclick) {
                            case 1:
                                // Cancel: the activity's bitmap was never changed, so the scaled
                                // copy is shown again and the tool closes.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);

                                activity.show_fragmentbottom();

                                break;

                            case 2:
                                // For example, if this pass rendered 20 but the slider now reads
                                // 24, committing would save a stale strength, so the pass runs
                                // again with 24.
                                if (emboss != embossprogress) {
                                    bitmapemboss = null;
                                    new inizialize_emboss().execute();
                                    // The chained pass keeps the progress view shown.
                                    return;
                                }

                                //show image elaboration
                                if (bitmapemboss != null) {
                                    activity.imageview.setImageBitmap(bitmapemboss);
                                }

                                // The current full bitmap becomes the undo target before it is
                                // replaced.
                                activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                if (bitmapemboss != null) {
                                    activity.bitmap = bitmapemboss.copy(Bitmap.Config.ARGB_8888, true);
                                    // The scaled copy is rebuilt from the new bitmap by dividing
                                    // each side by activity.scaled; for example, 4000x3000 with
                                    // scaled 4 gives 1000x750.
                                    activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                }

                                activity.show_fragmentbottom();

                                // Asks the activity to rebuild its options menu after the bitmaps
                                // change.
                                activity.invalidateOptionsMenu();

                                break;
                        }
                    }
                }

                //release memory
                bitmapemboss = null;
            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorEmboss", "inizialize_emboss", e.getMessage());
            }

            // Reached on every path except the early returns above, which leave the progress view
            // to the chained pass.
            activity.circularprogressview.setVisibility(View.GONE);
        }
    }

    private void execute_click() {
        try {
            // If a pass is running, nothing happens here; that pass reads userclick in
            // onPostExecute and carries out the action.
            if (!running) {
                switch (userclick) {
                    case 1:
                        activity.imageview.setImageBitmap(activity.bitmapscaled);

                        activity.show_fragmentbottom();

                        break;

                    case 2:
                        // An idle save starts a fresh full-resolution pass with the current slider
                        // value; its onPostExecute commits the result.
                        new inizialize_emboss().execute();

                        break;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorEmboss", "execute_click", e.getMessage());
        }
    }
}

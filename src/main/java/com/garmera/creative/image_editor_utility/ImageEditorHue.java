/*
 * Fragment that previews and applies a hue rotation to the editor activity's full-size bitmap,
 * using a 0–360 seek bar, one-step buttons, and cancel and save icons. Slider changes store the
 * newest value in hueprogress and, when no render is in flight, start an inizialize_hue task that
 * filters a copy of activity.bitmap in the background. A finished render starts another if the
 * slider moved in the meantime. The listeners and the task share running, hueprogress and
 * userclick, and the task's onPostExecute decides whether to keep previewing, restore the scaled
 * image on cancel or commit with an undo copy on save. Saving goes ahead only when ClsPremium
 * reports silver; otherwise a dialog offers the purchase screen.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;

public class ImageEditorHue extends Fragment {

    private ImageEditorActivity activity;
    private SeekBar seekbar;
    /**
     * True from task construction until a preview render finds its value current or a render
     * fails; while set, slider changes only record hueprogress and execute_click does nothing.
     */
    private boolean running;
    /**
     * Latest slider position, written even while a render runs; each task compares its snapshot
     * with it to detect a stale render.
     */
    private int hueprogress;
    /**
     * 0 while previewing, 1 after cancel, 2 after a permitted save; the finished render reads it
     * to pick preview, restore or commit.
     */
    private int userclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            this.activity = (ImageEditorActivity) getActivity();

            this.seekbar = (SeekBar) view.findViewById(R.id.seekbar);
            final ImageButton imagebuttonlower = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_lower);
            final ImageButton imagebuttongreater = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView buttoncancel = (ImageView) view.findViewById(R.id.button_cancel);
            ImageView buttonsave = (ImageView) view.findViewById(R.id.button_save);

            this.seekbar.setMax(360);
            // Set before the listener is attached, so creating the view starts no render; 0 is
            // also the value that skips the filter.
            this.seekbar.setProgress(0);

            this.hueprogress = 0;
            this.running = false;
            this.userclick = 0;

            this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {

                        hueprogress = progress;

                        // A move during a render only updates hueprogress; the running task
                        // notices the change when it finishes and renders again, so intermediate
                        // positions are skipped.
                        if (running == false) {
                            new inizialize_hue().execute();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorHue", "onProgressChanged", e.getMessage());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            imagebuttonlower.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // SeekBar clamps to 0..360, so at an end the value stays the same and no
                        // render starts.
                        int progress = seekbar.getProgress() - 1;
                        seekbar.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                    }
                }
            });

            imagebuttongreater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        int progress = seekbar.getProgress() + 1;
                        seekbar.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                    }
                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // While a render runs, execute_click ignores this and the running task
                        // handles userclick 1 when it ends.
                        userclick = 1;
                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                    }
                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // Only saving is gated; preview and cancel work without silver. Without
                        // it, no render starts and userclick keeps its previous value.
                        ClsPremium premium = new ClsPremium(activity);
                        boolean silver = premium.get_silver();

                        if (silver == true) {
                            userclick = 2;
                            execute_click();
                        } else {

                            AlertDialog.Builder alertdialogbuilder;

                            ClsSettings settings = new ClsSettings(activity);
                            boolean nightmode = settings.get_nightmode();

                            // The dialog theme follows the night-mode setting.
                            if (nightmode == true) {
                                alertdialogbuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                alertdialogbuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            alertdialogbuilder.setTitle(getResources().getString(R.string.premium));
                            alertdialogbuilder.setMessage(getResources().getString(R.string.purchase_limit));

                            alertdialogbuilder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {

                                        // Opens the purchase screen and closes the dialog; the
                                        // preview stays uncommitted.
                                        Intent intent = new Intent(activity, InAppBillingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                                    }
                                }
                            });

                            alertdialogbuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                                    }
                                }
                            });

                            alertdialogbuilder.show();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorHue", "onClick", e.getMessage());
                    }
                }
            });

            return view;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorHue", "onCreateView", e.getMessage());

            return null;
        }
    }

    /**
     * Acts only when idle, otherwise leaving the click in userclick for the running task. Cancel
     * restores bitmapscaled, and save starts a render whose onPostExecute commits it.
     */
    private void execute_click() {
        try {

            if (this.running == false) {

                switch(userclick) {

                    case 1:

                        this.activity.imageview.setImageBitmap(this.activity.bitmapscaled);
                        this.activity.show_fragmentbottom();

                        break;

                    case 2:

                        new inizialize_hue().execute();

                        break;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorHue", "execute_click", e.getMessage());
        }
    }

    /**
     * One render: the constructor runs on the UI thread, doInBackground filters, and onPostExecute
     * shows, chains or commits on the UI thread.
     */
    private class inizialize_hue extends AsyncTask<Void, Integer, Void> {

        private String error;
        private Bitmap bitmaphue;
        private int hue;

        public inizialize_hue() {
            try {

                // Set before execute, so the next slider callback sees a render in flight and
                // starts no second task.
                running = true;
                activity.circularprogressview.setVisibility(View.VISIBLE);

                // Snapshot of the slider, so later moves cannot change the value being rendered.
                this.hue = hueprogress;

            } catch (Exception e) {
                this.error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Hue 0 skips GPUImage and returns a plain copy, so a save still gives
                // activity.bitmap a separate bitmap.
                if (hue > 0) {

                    Bitmap bitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuimage = new GPUImage(activity);
                    gpuimage.setImage(bitmap);
                    // The progress value goes to the filter as is; for example, progress 90 gives
                    // GPUImageHueFilter(90).
                    GPUImageHueFilter huefilter = new GPUImageHueFilter(hue);
                    gpuimage.setFilter(huefilter);
                    bitmaphue = gpuimage.getBitmapWithFilterApplied();

                } else {

                    bitmaphue = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                }

            } catch (Exception e) {
                this.error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                if (this.error != null) {
                    running = false;
                    new ClsError().add_error(activity, "ImageEditorHue", "inizialize_hue", this.error);
                } else {
                    // Handles previewing, and a save clicked while this render's value was stale:
                    // the result is shown and one more render starts for hueprogress. With a save
                    // pending, that next render finds its value current and reaches the commit
                    // below; for example, save pressed while rendering 40 with the slider at 55
                    // shows 40, renders 55, then commits 55.
                    if (userclick == 0 || (userclick == 2 && hue != hueprogress)) {

                        if (bitmaphue != null) {
                            activity.imageview.setImageBitmap(bitmaphue);
                        }

                        // With userclick 0 and a current value, the chain ends here; the save case
                        // cannot reach this with equal values.
                        if (hue == hueprogress) {
                            running = false;
                        } else {
                            // The return skips the spinner hiding at the end, which would
                            // otherwise hide the spinner the new task just showed.
                            bitmaphue = null;
                            new inizialize_hue().execute();
                            return;
                        }

                    } else {

                        switch (userclick) {
                            case 1:

                                // Cancel during the render discards the result and brings back the
                                // uncommitted scaled image.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();

                                break;

                            case 2:

                                if (bitmaphue != null) {
                                    activity.imageview.setImageBitmap(bitmaphue);
                                }

                                // Taken before activity.bitmap is replaced, so undo returns to the
                                // image as it was before this hue edit.
                                activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                if (bitmaphue != null) {
                                    activity.bitmap = bitmaphue.copy(Bitmap.Config.ARGB_8888, true);
                                    // Integer-divides both sides by activity.scaled; for example,
                                    // 3000x2000 with scaled 2 gives 1500x1000.
                                    activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                }

                                activity.show_fragmentbottom();
                                activity.invalidateOptionsMenu();

                                break;
                        }

                    }
                }

                // Releases this task's reference to the result; after a commit the activity keeps
                // its own copy.
                bitmaphue = null;

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorHue", "inizialize_hue", e.getMessage());
            }

            // Outside the try, so the spinner is hidden whatever happened above, unless a
            // follow-up render was started.
            activity.circularprogressview.setVisibility(View.GONE);

        }
    }
}

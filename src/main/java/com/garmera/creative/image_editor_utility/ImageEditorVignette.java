/*
 * Lets the user set a vignette strength from 0 to 255 with a seekbar, previews it on the
 * activity's scaled bitmap, and on save applies it to the full bitmap. Each seekbar change starts
 * a background task on a copy of the scaled bitmap. The shared running flag keeps a single task
 * chain alive, and a finished task restarts itself if the seekbar moved in the meantime. Cancel
 * and save set userclick: when no task is running, execute_click acts at once; otherwise the
 * running task's onPostExecute handles the click. Save is gated by a premium check, runs a
 * full-size pass, keeps the old bitmap for undo and rebuilds the scaled bitmap.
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
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

public class ImageEditorVignette extends Fragment {

    /**
     * Host activity, cast in onCreateView; every bitmap, the image view and the progress view are
     * read and replaced through it.
     */
    private ImageEditorActivity activity;

    private SeekBar seekbar;

    /**
     * Set when a task is constructed and cleared only when a chain finishes with no newer progress
     * or fails; while true, seekbar changes start no task and clicks are deferred to
     * onPostExecute.
     */
    private boolean running;
    /**
     * Latest seekbar value; each task snapshots it when constructed and compares it again when
     * finished.
     */
    private int vignetteprogress;
    /**
     * Pending click: 0 none, 1 cancel, 2 save; only the error path resets it to 0.
     */
    private int userclick;

    /**
     * When thumb is true the task previews on the scaled bitmap; when false it filters the full
     * bitmap and shows the progress view while it works.
     */
    private class inizialize_vignette extends AsyncTask<Void, Integer, Void> {

        private boolean thumb;
        private int vignette;
        private Bitmap bitmapvignette;
        private String error;

        /**
         * Runs on the caller's thread before execute, so running is already true when the next
         * seekbar event arrives.
         */
        public inizialize_vignette(boolean thumb) {

            try {

                running = true;

                this.thumb = thumb;
                if (!thumb)
                    activity.circularprogressview.setVisibility(View.VISIBLE);
                // Snapshot of the value, so seekbar moves during the run don't change what this
                // task renders.
                this.vignette = vignetteprogress;

            } catch (Exception e) {
                error = e.getMessage();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The filter works on a mutable copy, so the activity's bitmaps are never written
                // by a preview.
                if (thumb)
                    bitmapvignette = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                else {
                    bitmapvignette = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // A strength of 0 skips the filter, so sliding back to 0 shows the untouched copy.
                if (vignette > 0) {

                    Filter filter = new Filter();
                    filter.addSubFilter(new VignetteSubFilter(activity, vignette));
                    filter.processFilter(bitmapvignette);

                }

            } catch (Exception e) {
                error = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                // On failure the chain stops and any pending click is dropped, so the user has to
                // press cancel or save again.
                if (error != null) {
                    new ClsError().add_error(activity, "ImageEditorVignette", "inizialize_vignette", error);
                    running = false;
                    userclick = 0;
                } else {

                    // No click pending: show the preview, then chase the latest value. Example: a
                    // task started at 40, the user slid to 90; 40 differs from 90, so a new thumb
                    // task runs at 90 while running stays true.
                    if (userclick == 0) {

                        if (bitmapvignette != null)
                            activity.imageview.setImageBitmap(bitmapvignette);

                        if (vignette == vignetteprogress)
                            running = false;
                        else
                            new inizialize_vignette(true).execute();

                    } else {

                        // With a click pending, running is never cleared here; the flow ends with
                        // the bottom fragment shown.
                        switch (userclick) {

                            case 1: {
                                // Cancel discards the preview by showing the unfiltered scaled
                                // bitmap again.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();
                            }
                            break;

                            case 2: {

                                if (bitmapvignette != null)
                                    activity.imageview.setImageBitmap(bitmapvignette);

                                // A save that arrives during a preview chains a full-size pass;
                                // that task snapshots the current seekbar value and, since
                                // userclick is still 2, ends up in the branch below.
                                if (thumb)
                                    new inizialize_vignette(false).execute();
                                else {

                                    // The undo copy is taken before the full bitmap is replaced.
                                    activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    if (bitmapvignette != null) {

                                        activity.bitmap = bitmapvignette.copy(Bitmap.Config.ARGB_8888, true);

                                        // The preview bitmap is rebuilt by integer division; for
                                        // example, 4000 by 3000 with a scale of 4 gives 1000 by
                                        // 750.
                                        activity.bitmapscaled = Bitmap.createScaledBitmap(
                                                activity.bitmap, activity.bitmap.getWidth() / activity.scaled,
                                                activity.bitmap.getHeight() / activity.scaled, true);

                                    }

                                    activity.show_fragmentbottom();

                                    activity.invalidateOptionsMenu();

                                }

                            }
                            break;

                        }

                    }

                }

                // Drop the task's bitmap; the activity keeps its own copies.
                bitmapvignette = null;

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorVignette", "inizialize_vignette", e.getMessage());
            }

            // Hidden after every completion, including thumb runs that never showed it.
            activity.circularprogressview.setVisibility(View.GONE);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // Inflates the seekbar layout, resets the state fields and wires the listeners;
            // returns null if any step throws.
            View view = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            activity = (ImageEditorActivity) getActivity();

            seekbar = (SeekBar) view.findViewById(R.id.seekbar);

            ImageButton imagebutton_lower = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton imagebutton_greater = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_greater);

            ImageView button_cancel = (ImageView) view.findViewById(R.id.button_cancel);
            ImageView button_save = (ImageView) view.findViewById(R.id.button_save);

            // The range 0 to 255 is passed unchanged to VignetteSubFilter as the strength.
            seekbar.setMax(255);
            seekbar.setProgress(0);

            vignetteprogress = 0;

            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    try {

                        // The value is always recorded; if a task is running, it picks this value
                        // up when it finishes.
                        vignetteprogress = i;

                        if (!running)
                            new inizialize_vignette(true).execute();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorVignette", "onProgressChanged", e.getMessage());
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            imagebutton_lower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Steps by one; SeekBar clamps the value to 0 to 255, so pressing at
                        // either end changes nothing.
                        int value = seekbar.getProgress() - 1;
                        seekbar.setProgress(value);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                    }

                }
            });

            imagebutton_greater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        int value = seekbar.getProgress() + 1;
                        seekbar.setProgress(value);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                    }

                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        userclick = 1;
                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                    }

                }
            });

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Only silver premium users can save; others get a dialog offering the
                        // purchase screen instead.
                        boolean premium_silver = new ClsPremium(activity).get_silver();

                        if (premium_silver) {

                            userclick = 2;
                            execute_click();

                        } else {

                            AlertDialog.Builder builder;
                            // The dialog theme follows the night mode setting.
                            if (new ClsSettings(activity).get_nightmode())
                                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            else
                                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);

                            builder.setTitle(getResources().getString(R.string.premium));
                            builder.setMessage(getResources().getString(R.string.purchase_limit));
                            builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        Intent intent = new Intent(activity, InAppBillingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                                    }

                                }

                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                                    }

                                }
                            });
                            builder.show();

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorVignette", "onClick", e.getMessage());
                    }

                }
            });

            return view;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorVignette", "onCreateView", e.getMessage());
            return null;
        }

    }

    /**
     * Acts only when no task is running; otherwise the running task's onPostExecute reads
     * userclick. Example: save pressed during a preview at 120 sets userclick to 2, nothing
     * happens here, and the task then shows its preview and starts the full-size pass.
     */
    private void execute_click () {

        try {

            if (!running) {

                switch (userclick) {

                    case 1: {
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();
                    }
                    break;

                    case 2: {
                        new inizialize_vignette(false).execute();
                    }
                    break;

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorVignette", "execute_click", e.getMessage());
        }

    }

}

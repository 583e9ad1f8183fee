/*
 * Fragment that previews and applies a gamma adjustment to the editor activity's full-size bitmap,
 * using a 0–29 seek bar, one-step buttons, and cancel and save icons. Each slider change stores
 * the newest value. When no render is in flight, it also starts an inizialize_gamma task that
 * filters a copy of activity.bitmap off the UI thread and shows the result. The listeners and the
 * task share the running flag, gammaprogress and userclick, so at most one render runs at a time,
 * and a finished render starts another if the slider moved in the meantime. Cancel and save set
 * userclick, and the last render reads it to restore the scaled image or commit the result with an
 * undo copy.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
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

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;

public class ImageEditorGamma extends Fragment {

    private ImageEditorActivity activity;
    private SeekBar seekbar;
    /**
     * True from the moment a task is constructed until a preview render finds its value current or
     * a render fails. While it is set, slider changes only update gammaprogress and execute_click
     * does nothing, so the in-flight task picks up the newest value and the pending click.
     */
    private boolean running;
    /**
     * Latest slider position, written on every change even while a render runs; each task
     * snapshots it and compares it afterwards to detect that it rendered a stale value.
     */
    private int gammaprogress;
    /**
     * 0 while previewing, 1 after cancel, 2 after save; execute_click and each finished render
     * read it to decide whether to keep previewing, restore or commit.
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

            ClsSettings settings = new ClsSettings(this.activity);
            boolean nightmode = settings.get_nightmode();

            // Tints all four controls with the night or day primary text colour; SRC_ATOP keeps
            // each icon's shape and replaces only its colour.
            if (nightmode == true) {
                imagebuttonlower.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                imagebuttongreater.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                buttoncancel.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                buttonsave.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
            } else {
                imagebuttonlower.setColorFilter(getResources().getColor(R.color.text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                imagebuttongreater.setColorFilter(getResources().getColor(R.color.text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                buttoncancel.setColorFilter(getResources().getColor(R.color.text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
                buttonsave.setColorFilter(getResources().getColor(R.color.text_color_primary), android.graphics.PorterDuff.Mode.SRC_ATOP );
            }

            // progress 9 maps to gamma 1.0, the unchanged image
            this.seekbar.setMax(29);
            // Set before the listener is attached below, so opening the fragment does not start a
            // render.
            this.seekbar.setProgress(9);

            this.gammaprogress = 9;
            this.running = false;
            this.userclick = 0;

            this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {

                        gammaprogress = progress;

                        // A drag during a render starts no new task; the running task compares its
                        // snapshot with gammaprogress when done and renders again, so rapid moves
                        // skip intermediate values instead of queueing one task each.
                        if (running == false) {
                            new inizialize_gamma().execute();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGamma", "onProgressChanged", e.getMessage());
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

                        // SeekBar clamps the value to 0..29, so at an end nothing changes and no
                        // render starts; any real change goes through onProgressChanged above.
                        int progress = seekbar.getProgress() - 1;
                        seekbar.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGamma", "onClick", e.getMessage());
                    }
                }
            });

            imagebuttongreater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        int progress = seekbar.getProgress() + 1;
                        seekbar.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGamma", "onClick", e.getMessage());
                    }
                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // If a render is running, execute_click does nothing, and that render sees
                        // userclick 1 when it finishes and restores the image there.
                        userclick = 1;
                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGamma", "onClick", e.getMessage());
                    }
                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // Save does not reuse the preview on screen: when idle, execute_click
                        // starts a fresh render whose onPostExecute commits it, and when busy, the
                        // running render commits once its value matches gammaprogress.
                        userclick = 2;
                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorGamma", "onClick", e.getMessage());
                    }
                }
            });

            return view;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorGamma", "onCreateView", e.getMessage());

            return null;
        }
    }

    /**
     * Acts only when no render is running, otherwise leaving the click in userclick for the
     * running task. Cancel puts back bitmapscaled, the scaled copy of the uncommitted image, which
     * drops any preview.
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

                        new inizialize_gamma().execute();

                        break;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorGamma", "execute_click", e.getMessage());
        }
    }

    /**
     * One render: the constructor runs on the calling UI thread, doInBackground filters, and
     * onPostExecute, back on the UI thread, shows, chains or commits the result.
     */
    private class inizialize_gamma extends AsyncTask<Void, Integer, Void> {

        private String error;
        private Bitmap bitmapgamma;
        private int gamma;

        public inizialize_gamma() {
            try {

                // Set synchronously here, before execute, so the very next slider callback already
                // sees a render in flight and does not start a second one.
                running = true;
                activity.circularprogressview.setVisibility(View.VISIBLE);

                // Snapshot of the slider, so later moves cannot change the value being rendered.
                this.gamma = gammaprogress;

            } catch (Exception e) {
                this.error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // At the neutral position the filter is skipped and a plain copy is returned, so a
                // save still yields a bitmap separate from activity.bitmap.
                if (gamma != 9) {

                    // Filters a mutable ARGB_8888 copy of the full-size bitmap rather than
                    // bitmapscaled, so the preview and the committed result have full resolution.
                    Bitmap bitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuimage = new GPUImage(activity);
                    gpuimage.setImage(bitmap);
                    // Progress p becomes gamma (p + 1) / 10 in float arithmetic: 0 gives 0.1, 4
                    // gives 0.5 and 29 gives 3.0.
                    GPUImageGammaFilter gammafilter = new GPUImageGammaFilter(((float)gamma + 1) / 10);
                    gpuimage.setFilter(gammafilter);
                    bitmapgamma = gpuimage.getBitmapWithFilterApplied();

                } else {

                    bitmapgamma = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                }

            } catch (Exception e) {
                // The message is kept for onPostExecute, which logs it on the UI thread and clears
                // running.
                this.error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Before the try, so the spinner is hidden even after an exception below. A follow-up
            // render started below shows it again.
            activity.circularprogressview.setVisibility(View.GONE);
            try {

                // On failure nothing is shown or committed, and running is cleared so the next
                // slider change or click can start a new render.
                if (this.error != null) {
                    running = false;
                    new ClsError().add_error(activity, "ImageEditorGamma", "inizialize_gamma", this.error);
                } else {
                    // Previewing shows the result even if it is stale, then either ends the chain
                    // or renders once more; for example, rendering 12 while the slider reached 15
                    // shows 12, then renders 15.
                    if (userclick == 0) {

                        if (bitmapgamma != null) {
                            activity.imageview.setImageBitmap(bitmapgamma);
                        }

                        if (gamma == gammaprogress) {
                            running = false;
                        } else {
                            new inizialize_gamma().execute();
                        }

                    } else {

                        switch (userclick) {
                            case 1:

                                // Cancel was pressed during the render: the result is discarded
                                // and the uncommitted scaled image comes back.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();

                                break;

                            case 2:

                                // A stale result is never committed; a render for the current
                                // slider value starts instead, and this case runs again when it
                                // ends.
                                if (gamma != gammaprogress) {
                                    new inizialize_gamma().execute();
                                    break;
                                }

                                if (bitmapgamma != null) {
                                    activity.imageview.setImageBitmap(bitmapgamma);
                                }

                                // The undo copy is taken before activity.bitmap is replaced, so it
                                // holds the image as it was before this gamma edit.
                                activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                if (bitmapgamma != null) {
                                    activity.bitmap = bitmapgamma.copy(Bitmap.Config.ARGB_8888, true);
                                    // Rebuilds the working preview from the new bitmap by
                                    // integer-dividing both sides by activity.scaled; for example,
                                    // 4000x3000 with scaled 4 gives 1000x750.
                                    activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                }

                                activity.show_fragmentbottom();
                                // Makes the activity recompute its options menu after the bitmap
                                // and undo copy changed.
                                activity.invalidateOptionsMenu();

                                break;
                        }

                    }
                }

                // Drops this task's reference to the result; after a commit the activity holds its
                // own copy.
                bitmapgamma = null;

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorGamma", "inizialize_gamma", e.getMessage());
            }

        }
    }

}

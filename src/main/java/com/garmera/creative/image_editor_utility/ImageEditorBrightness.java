/*
 * Provides the brightness panel of the image editor: a seekbar from 0 to 256, starting at 128,
 * maps to an offset from -128 to 128 applied with the photofilters BrightnessSubFilter. Previews
 * run on the activity's scaled bitmap with no spinner; a single running flag allows one task at a
 * time, and each finished preview starts another if the seekbar moved. Saving needs a
 * full-resolution run: a save handled when a thumbnail result arrives starts a full-size task,
 * which stores an undo copy and replaces the activity's full and scaled bitmaps. Cancel shows the
 * scaled bitmap and returns to the bottom panel without changing the image.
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
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

public class ImageEditorBrightness extends Fragment {

    private ImageEditorActivity activity;

    private SeekBar seekbar;
    /**
     * Offset from the seekbar midpoint, -128..128; the initial 0 matches the progress of 128,
     * which is set before the listener is attached.
     */
    private int brightnessprogress;
    /**
     * Guards a single task in flight; while true, seekbar moves only update the offset and clicks
     * wait for that task.
     */
    private boolean running;
    /**
     * 0 previewing, 1 cancel, 2 save; read by execute_click and by the task when it finishes.
     */
    private int userclick;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View root = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            this.activity = (ImageEditorActivity) getActivity();

            this.seekbar = root.findViewById(R.id.seekbar);
            ImageButton imagebuttonlower = root.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton imagebuttongreater = root.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView imageviewcancel = root.findViewById(R.id.button_cancel);
            ImageView imageviewsave = root.findViewById(R.id.button_save);

            ClsSettings sessionsettings = new ClsSettings(this.activity);

            if (sessionsettings.get_nightmode()) {
                imagebuttonlower.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imagebuttongreater.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewcancel.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewsave.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            } else {
                imagebuttonlower.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imagebuttongreater.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewcancel.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewsave.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }

            this.seekbar.setMax(256);
            this.seekbar.setProgress(128);

            this.brightnessprogress = 0;

            this.running = false;

            this.userclick = 0;

            //listener
            this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        // For example, progress 100 gives -28 and progress 256 gives +128; a task
                        // starts only when idle, and a busy one chains to the new value.
                        brightnessprogress = progress - 128;

                        if (running == false) {
                            new inizialize_brightness(true).execute();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBrightness", "onProgressChanged", e.getMessage());
                    }

                }
            });

            imagebuttonlower.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        // SeekBar clamps to 0..256, and only a real change triggers
                        // onProgressChanged.
                        seekbar.setProgress(seekbar.getProgress() - 1);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBrightness", "onClick", e.getMessage());
                    }

                }
            });

            imagebuttongreater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        seekbar.setProgress(seekbar.getProgress() + 1);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBrightness", "onClick", e.getMessage());
                    }

                }
            });

            imageviewcancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        userclick = 1;

                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBrightness", "onClick", e.getMessage());
                    }

                }
            });

            imageviewsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        userclick = 2;

                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBrightness", "onClick", e.getMessage());
                    }

                }
            });

            return root;
        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorBrightness", "onCreateView", e.getMessage());
            return null;
        }

    }

    /**
     * When idle, cancel restores the scaled bitmap and save starts a full-resolution run directly;
     * when busy, the running task acts on userclick as it finishes.
     */
    private void execute_click() {

        try {

            if (running == false) {

                if (userclick == 1) {

                    activity.imageview.setImageBitmap(activity.bitmapscaled);

                    activity.show_fragmentbottom();

                } else if (userclick == 2) {

                    new inizialize_brightness(false).execute();

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorBrightness", "execute_click", e.getMessage());
        }

    }

    private class inizialize_brightness extends AsyncTask<Void, Integer, Void> {

        private String error;
        /**
         * True renders on bitmapscaled for preview; false renders on the full bitmap, and only
         * that result is committed.
         */
        private boolean thumb;
        private int brightness;
        private Bitmap bitmapbrightness;

        /**
         * The spinner is shown only for full-resolution runs, leaving the frequent thumbnail
         * previews without it.
         */
        public inizialize_brightness(boolean thumb) {

            try {

                running = true;

                this.thumb = thumb;

                if (thumb == false) {
                    activity.circularprogressview.setVisibility(View.VISIBLE);
                }

                brightness = brightnessprogress;

            } catch (Exception e) {
                this.error = e.getMessage();
            }

        }

        protected Void doInBackground(Void... param) {

            try {

                // The filter works on a mutable ARGB_8888 copy, so the activity's bitmaps are only
                // replaced at commit.
                if (thumb) {
                    bitmapbrightness = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    bitmapbrightness = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // An offset of 0 skips the filter and leaves the copy identical to the source.
                if (brightness != 0) {

                    Filter filter = new Filter();

                    filter.addSubFilter(new BrightnessSubFilter(brightness));

                    filter.processFilter(bitmapbrightness);

                }

            } catch (Exception e) {
                this.error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {

                if (this.error != null) {

                    new ClsError().add_error(activity, "ImageEditorBrightness", "inizialize_brightness", this.error);

                    // Clearing running lets the next seekbar move start a new task.
                    running = false;

                } else {

                    switch (userclick) {

                        case 0:

                            if (bitmapbrightness != null) {
                                activity.imageview.setImageBitmap(bitmapbrightness);
                            }

                            // Chains one more preview when the seekbar moved during this run;
                            // running stays true until a run matches the current offset.
                            if (brightness == brightnessprogress) {
                                running = false;
                            } else {
                                new inizialize_brightness(true).execute();
                            }

                            break;
                        case 1:

                            activity.imageview.setImageBitmap(activity.bitmapscaled);

                            activity.show_fragmentbottom();

                            break;
                        case 2:

                            if (bitmapbrightness != null) {
                                activity.imageview.setImageBitmap(bitmapbrightness);
                            }

                            // A thumbnail result is only shown; the full-size task copies
                            // brightnessprogress afresh, so it saves the latest offset. The return
                            // skips the clearing and spinner hiding below, and the new task shows
                            // the spinner itself.
                            if (thumb) {

                                new inizialize_brightness(false).execute();

                                return;

                            } else {

                                // A full-resolution run commits the offset it captured, keeping
                                // the previous image as undo.
                                activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                if (bitmapbrightness != null) {
                                    activity.bitmap = bitmapbrightness.copy(Bitmap.Config.ARGB_8888, true);
                                    // For example, if scaled is 4, a 2000×1000 result gets a
                                    // 500×250 scaled copy for later previews and cancels.
                                    activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                }

                                activity.show_fragmentbottom();

                                activity.invalidateOptionsMenu();

                            }

                            break;
                    }

                }

                bitmapbrightness = null;

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorBrightness", "inizialize_brightness", e.getMessage());
            }

            // Sits after the try, so it also runs when the catch has handled an exception; only
            // the thumbnail-save hand-off above returns before it.
            activity.circularprogressview.setVisibility(View.GONE);
        }
    }
}

/*
 * Runs the saturation step of the image editor as a fragment with a slider, two step buttons,
 * cancel and save. Slider moves start inizialize_saturation background tasks that copy the scaled
 * preview bitmap, apply a SaturationSubFilter at the factor from get_convertedsaturation and show
 * the result. The running flag, set in each task's constructor, keeps one task at a time. A
 * finishing task starts another if the slider has moved since, or acts on a pending cancel or
 * save. Saving runs the filter again on the full-resolution bitmap and then replaces the bitmaps
 * held by ImageEditorActivity, keeping the old one for undo.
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
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

public class ImageEditorSaturation extends Fragment {

    private ImageEditorActivity activity;
    /**
     * 0 none, 1 cancel, 2 save; read both by execute_click and by a finishing task, which takes
     * over any click made while it ran.
     */
    private int userclick;

    private SeekBar seekbar;
    /**
     * Latest slider position 0..18, where 9 is neutral; each task captures it when created.
     */
    private int saturationprogress;
    /**
     * True from a task's construction until the last task of a chain clears it; slider moves made
     * meanwhile only update saturationprogress.
     */
    private boolean running;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = null;

        try {

            rootView = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            activity = (ImageEditorActivity) getActivity();

            seekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
            ImageButton lowerbutton = (ImageButton) rootView.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton greaterbutton = (ImageButton) rootView.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView cancelbutton = (ImageView) rootView.findViewById(R.id.button_cancel);
            ImageView savebutton = (ImageView) rootView.findViewById(R.id.button_save);

            // progress 9 is the unchanged saturation
            seekbar.setMax(18);
            seekbar.setProgress(9);
            saturationprogress = 9;
            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        saturationprogress = progress;

                        // The task constructor sets running on this UI thread before execute, so
                        // the next change, which also arrives here, sees it set and starts no
                        // parallel task.
                        if (!running) new inizialize_saturation(true).execute();
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorSaturation", "onProgressChanged", e.getMessage());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            lowerbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Steps one position; SeekBar clamps to 0..18, and a real change then goes
                        // through onProgressChanged just as a drag does.
                        int progress = seekbar.getProgress() - 1;
                        seekbar.setProgress(progress);
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorSaturation", "onClick", e.getMessage());
                    }
                }
            });

            greaterbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        int progress = seekbar.getProgress() + 1;
                        seekbar.setProgress(progress);
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorSaturation", "onClick", e.getMessage());
                    }
                }
            });

            cancelbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // If a preview task is running, execute_click does nothing and that task's
                        // onPostExecute carries out the cancel instead.
                        userclick = 1;
                        execute_click();
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorSaturation", "onClick", e.getMessage());
                    }
                }
            });

            savebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // No premium check here; save either starts the full-size task now or is
                        // handed over to the running preview task.
                        userclick = 2;
                        execute_click();
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorSaturation", "onClick", e.getMessage());
                    }
                }
            });

            return rootView;
        } catch (Exception e) {

            new ClsError().add_error(activity, "ImageEditorSaturation", "onCreateView", e.getMessage());
            return null;
        }
    }

    /**
     * Acts on the pressed button only when no task runs. Save starts a full-resolution task (thumb
     * false) instead of committing the preview, because the preview was filtered on the scaled
     * bitmap.
     */
    private void execute_click() {

        try {

            if(!running) {

                switch (userclick) {

                    case 1:

                        // Cancel shows the unfiltered scaled bitmap; activity.bitmap is never
                        // changed before save.
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();
                        break;

                    case 2: new inizialize_saturation(false).execute();
                        break;
                }
            }
        } catch (Exception e) {

            new ClsError().add_error(activity, "ImageEditorSaturation", "execute_click", e.getMessage());
        }
    }

    /**
     * Maps a slider step s in 0..18 to the factor (s+1)/10, e.g. 0 gives 0.1, 14 gives 1.5 and 18
     * gives 1.9. Step 9 has no case and keeps the starting 1, which matches the same formula; any
     * value outside 0..18 also returns 1.
     */
    private float get_convertedsaturation(int saturation) {

        float convertedsaturation = 1;

        switch (saturation) {

            case 0: convertedsaturation = 0.1f;
                break;
            case 1: convertedsaturation = 0.2f;
                break;
            case 2: convertedsaturation = 0.3f;
                break;
            case 3: convertedsaturation = 0.4f;
                break;
            case 4: convertedsaturation = 0.5f;
                break;
            case 5: convertedsaturation = 0.6f;
                break;
            case 6: convertedsaturation = 0.7f;
                break;
            case 7: convertedsaturation = 0.8f;
                break;
            case 8: convertedsaturation = 0.9f;
                break;
            case 10: convertedsaturation = 1.1f;
                break;
            case 11: convertedsaturation = 1.2f;
                break;
            case 12: convertedsaturation = 1.3f;
                break;
            case 13: convertedsaturation = 1.4f;
                break;
            case 14: convertedsaturation = 1.5f;
                break;
            case 15: convertedsaturation = 1.6f;
                break;
            case 16: convertedsaturation = 1.7f;
                break;
            case 17: convertedsaturation = 1.8f;
                break;
            case 18: convertedsaturation = 1.9f;
                break;
        }

        return convertedsaturation;
    }

    /**
     * Filters one copy of either the scaled preview (thumb true) or the full bitmap in the
     * background, then on the UI thread shows it, chains a follow-up task or commits the save.
     */
    private class inizialize_saturation extends AsyncTask<Void, Integer, Void> {

        /**
         * Message of a failure in the constructor or the background step; when set, onPostExecute
         * only logs it and clears running.
         */
        private String error;
        /**
         * Slider value captured at creation, compared later with saturationprogress to detect
         * moves made while the task ran.
         */
        private int saturation;
        private Bitmap bitmapsaturation;
        private boolean thumb;

        public inizialize_saturation(boolean thumb) {

            try {

                // The constructor runs on the caller's UI thread, so the flag is up before execute
                // is even called.
                running = true;
                this.thumb = thumb;

                // Spinner is shown only for full-resolution work; previews run without it.
                if (!thumb) activity.circularprogressview.setVisibility(View.VISIBLE);

                saturation = saturationprogress;

            } catch (Exception e) {

                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                if (thumb) {

                    // Work is done on a mutable ARGB_8888 copy, so the activity's bitmaps stay
                    // unfiltered until save commits.
                    bitmapsaturation = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                } else {

                    bitmapsaturation = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Step 9 is neutral, so filtering is skipped and the plain copy is the result.
                if (saturation != 9) {

                    Filter filter = new Filter();
                    filter.addSubFilter(new SaturationSubFilter(get_convertedsaturation(saturation)));
                    filter.processFilter(bitmapsaturation);
                }
            } catch (Exception e) {

                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);

            try {

                if (error != null) {

                    new ClsError().add_error(activity, "ImageEditorSaturation", "inizialize_saturation", error);
                    running = false;
                } else {

                    // No button pressed yet, so this was a preview task.
                    if (userclick == 0) {

                        if (bitmapsaturation != null) activity.imageview.setImageBitmap(bitmapsaturation);

                        // Example: a task made at 12 while the slider now reads 15 starts one more
                        // preview for 15; the chain ends when a task's captured value matches the
                        // slider.
                        if (saturation != saturationprogress) {

                            new inizialize_saturation(true).execute();
                        } else {

                            running = false;
                        }
                    } else {

                        switch (userclick) {

                            // Cancel arrived while this task ran; its result is dropped and the
                            // unfiltered scaled bitmap is shown.
                            case 1:

                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();
                                break;

                            case 2:

                                if (bitmapsaturation != null) activity.imageview.setImageBitmap(bitmapsaturation);

                                // A save that arrived during a preview task still needs the
                                // full-resolution pass, so one is started, and running stays true
                                // through it.
                                if (thumb) {

                                    new inizialize_saturation(false).execute();
                                } else {

                                    // Undo copy is taken before the full bitmap is replaced.
                                    activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    if (bitmapsaturation != null) {

                                        activity.bitmap = bitmapsaturation.copy(Bitmap.Config.ARGB_8888, true);
                                        // Preview is rebuilt with integer division by
                                        // activity.scaled, e.g. 3000x2000 with scaled 2 gives
                                        // 1500x1000.
                                        activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                                    }

                                    activity.show_fragmentbottom();
                                    activity.invalidateOptionsMenu();
                                }
                                break;
                        }
                    }
                }

                // Drops this task's reference to the result bitmap once it has been shown or
                // copied.
                bitmapsaturation = null;
            } catch (Exception e) {

                new ClsError().add_error(activity, "ImageEditorSaturation", "inizialize_saturation", e.getMessage());
            }
        }
    }

}
